/*
 * Shows a configurable Android Button whose look and layout are driven by pins on a module
 * connector. setModuleConnector stores the connector and calls InitModulePins, which creates the
 * pins and attaches most of them to callback wrappers built in the constructor. Each callback
 * reads its pin, and sometimes sibling pins fetched by id, then updates the button. The Int32
 * state pin picks between two texts, text colors and background tints: 1 or more counts as on, 0
 * or below as off. Positions and sizes are kept as percentages, and setLayout reapplies the
 * current pin values to the view.
 */
package evdaTor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

/**
 * The view is the Button itself, which getToolContainer returns, so positioning and sizing act
 * directly on the button.
 */
public class ButtonTool implements IVisualTool
{
    /**
     * Only stored and returned here; the button is built from the application's main context, not
     * from this one.
     */
    private Context mContext;

    public void setContext(Context c)
    {
        mContext = c;
    }

    public Context getContext()
    {
        return this.mContext;
    }

    public void OnDelete()
    {

    }

    /**
     * Stays null until setModuleConnector runs, and every pin callback reads pins through it, so
     * no callback may fire before a connector is set.
     */
    IConnector ModuleConnector = null;
    /**
     * Set to this class's fully qualified name in the constructor; setToolPath can overwrite it.
     */
    String ToolPath = "";

    /**
     * Set to "Button" in the constructor and exposed through getShowName and setShowName.
     */
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;

    /**
     * Public event slots that nothing in this class raises; outside code may assign them.
     */
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

    /**
     * Builds the button and all callback wrappers up front, because InitModulePins registers these
     * wrapper fields and they must not be null at that point.
     */
    public ButtonTool()
    {
        ShowName = "Button";
        ToolPath = "evdaTor.ButtonTool";


        // Uses the static main context of SystemApplicationManager, which must already be set
        // before any ButtonTool is constructed.
        button = new Button(SystemApplicationManager.MainContextInstance);
        button.setText("Neuer Button");
        // A 12 px starting size that lasts only until the font-size pin callback or setLayout
        // applies the pin value, which defaults to 20.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        button.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A click does not pass on a fixed value. It writes a changed number to the click-event
        // pin, so pin listeners see a value change on every click.
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The click-event pin is created in InitModulePins, so a click before a connector
                // is set would find no connector.
                IPin pinEventFired = getModuleConnector().getPin(268445697L);

                // The pin is Int32 and starts at -10, so the first click can never collide with
                // the stored value.
                int eventValue = ((Number)pinEventFired.getValue()).intValue();

                // neuer Zufallswert, der sich vom alten unterscheidet, damit das Event auslöst.
                int val = (int)( Math.random() * 30.0d + 2.0d);

                // The random value falls in 2..31 because the cast truncates. If it equals the
                // previous value, for example 17 and 17, it becomes 18. The result therefore
                // always differs from the old value and can reach 32.
                if(eventValue == val)
                {
                    val++;
                }

                pinEventFired.setValue(val);
            }
        });

        // Each wrapper forwards run(pin) to the private handler of the same name, which gives the
        // pin system an object it can hold as a callback.
        pinText_PropertyChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinText_PropertyChanged(pin);
            }
        };

        pinPositionX_ValueChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinPositionX_ValueChanged(pin);
            }
        };

        pinPositionY_ValueChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinPositionY_ValueChanged(pin);
            }
        };

        pinFontSize_PropertyChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinFontSize_PropertyChanged(pin);
            }
        };

        pinHeight_PropertyChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinHeight_PropertyChanged(pin);
            }
        };

        pinWidth_PropertyChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinWidth_PropertyChanged(pin);
            }
        };

        pinPositionXPercentage_ValueChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinPositionXPercentage_ValueChanged(pin);
            }
        };

        pinPositionYPercentage_ValueChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinPositionYPercentage_ValueChanged(pin);
            }
        };

        pinWorkspaceModuleIdentifier_ValueChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinWorkspaceModuleIdentifier_ValueChanged(pin);
            }
        };

        pinHeightPercentage_ValueChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinHeightPercentage_ValueChanged(pin);
            }
        };

        pinWidthPercentage_ValueChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinWidthPercentage_ValueChanged(pin);
            }
        };

        pinTextColor_PropertyChanged = new CallbackWrapper()
        {
            @Override
            public IPin run(IPin pin)
            {
                return pinTextColor_PropertyChanged(pin);
            }
        };

        pinTextAlignmentChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinTextAlignmentChanged(pin);
            }
        };

        pinButtonStateChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinButtonStateChanged(pin);
            }
        };

        pinButtonText0Changed = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinButtonText0Changed(pin);
            }
        };

        pinButtonText1Changed = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinButtonText1Changed(pin);
            }
        };

        pinTextColorChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinTextColorChanged(pin);
            }
        };

        pinBackgroundColorChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinBackgroundColorChanged(pin);
            }
        };
    }

    /**
     * The first two wrappers are never assigned, so they stay null. The others are filled in by
     * the constructor and registered in InitModulePins.
     */
    private CallbackWrapper pinBackground_PropertyChanged;
    private CallbackWrapper pinFontFamily_PropertyChanged;
    private CallbackWrapper pinText_PropertyChanged;
    private CallbackWrapper pinPositionX_ValueChanged;
    private CallbackWrapper pinPositionY_ValueChanged;
    private CallbackWrapper pinFontSize_PropertyChanged;
    private CallbackWrapper pinHeight_PropertyChanged;
    private CallbackWrapper pinWidth_PropertyChanged;
    private CallbackWrapper pinPositionXPercentage_ValueChanged;
    private CallbackWrapper pinPositionYPercentage_ValueChanged;
    private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
    private CallbackWrapper pinHeightPercentage_ValueChanged;
    private CallbackWrapper pinWidthPercentage_ValueChanged;
    private CallbackWrapper pinTextColor_PropertyChanged;
    private CallbackWrapper pinTextAlignmentChanged;
    private CallbackWrapper pinButtonStateChanged;
    private CallbackWrapper pinButtonText0Changed;
    private CallbackWrapper pinButtonText1Changed;
    private CallbackWrapper pinTextColorChanged;
    private CallbackWrapper pinBackgroundColorChanged;

    /**
     * Registered on both background color pins and called from pinButtonStateChanged, so the tint
     * follows both the colors and the state. It reads both colors every time and applies the one
     * for the current state.
     */
    private IPin pinBackgroundColorChanged(IPin pin)
    {
        IPin pinBackgroundColor1 = getModuleConnector().getPin(268632834L);
        IPin pinBackgroundColor2 = getModuleConnector().getPin(268632578L);

        // Colors are stored as "#RRGGBB" strings. After the '#' is stripped, "FF" is prefixed for
        // full alpha, and the value is parsed as a long because it exceeds the int range. For
        // example, "#c0c0c0" becomes "FFc0c0c0", which parses to 0xFFC0C0C0, and the cast to int
        // gives the negative ARGB int -4144960.
        String color1 = pinBackgroundColor1.getValue().toString().replace("#", "");
        int i_color1 = (int) Long.parseLong("FF" + color1, 16);

        String color2 = pinBackgroundColor2.getValue().toString().replace("#", "");
        int i_color2 = (int) Long.parseLong("FF" + color2, 16);

        // The state pin is read here rather than taken from the argument, because this method is
        // also triggered by color pins.
        IPin pinState = getModuleConnector().getPin(268650496L);

        int state = ((Number)pinState.getValue()).intValue();

        // A state of 1 or more uses the "on" color pin, and 0 or below uses the "off" pin, so
        // every int value gets one of the two tints.
        if(state == 1 || state > 1)
        {
            // MULTIPLY tints the existing background drawable instead of replacing it, so the
            // button keeps its shape and the color blends with the drawable's own shading.
            button.getBackground().setColorFilter(i_color1, PorterDuff.Mode.MULTIPLY);
        }
        else if(state == 0 || state < 0)
        {
            button.getBackground().setColorFilter(i_color2, PorterDuff.Mode.MULTIPLY);
        }

        return pin;
    }

    /**
     * Works like the background handler, but sets the text color. Both text color pins call it,
     * and the state pin's handler calls it too.
     */
    private IPin pinTextColorChanged(IPin pin)
    {
        IPin pinTextColor1 = getModuleConnector().getPin(268633602L);
        IPin pinTextColor2 = getModuleConnector().getPin(268633346L);

        String color1 = pinTextColor1.getValue().toString().replace("#", "");
        int i_color1 = (int) Long.parseLong("FF" + color1, 16);

        String color2 = pinTextColor2.getValue().toString().replace("#", "");
        int i_color2 = (int) Long.parseLong("FF" + color2, 16);

        // As with the background, the state pin decides which of the two parsed colors is shown;
        // for example, state 0 shows the "off" color pin's value.
        IPin pinState = getModuleConnector().getPin(268650496L);

        int state = ((Number)pinState.getValue()).intValue();

        if(state == 1 || state > 1)
        {
            button.setTextColor(i_color1);
        }
        else if(state == 0 || state < 0)
        {
            button.setTextColor(i_color2);
        }

        return pin;
    }

    /**
     * Fires when the "on" text changes; the new text is shown only if the button is currently in
     * an on state of 1 or more.
     */
    private IPin pinButtonText1Changed(IPin pin)
    {
        String txt = pin.getValue().toString();

        IPin pinState = getModuleConnector().getPin(268650496L);

        int state = ((Number)pinState.getValue()).intValue();

        // In an off state the stored text changes but the visible label does not; it appears later
        // when pinButtonStateChanged switches the state.
        if(state == 1 || state > 1)
        {
            button.setText(txt);
        }

        return pin;
    }

    /**
     * Fires when the "off" text changes; the new text is shown right away only while the state is
     * 0 or below.
     */
    private IPin pinButtonText0Changed(IPin pin)
    {
        String txt = pin.getValue().toString();

        IPin pinState = getModuleConnector().getPin(268650496L);

        int state = ((Number)pinState.getValue()).intValue();

        if(state == 0 || state < 0)
        {
            button.setText(txt);
        }
        else if(state > 1)
        {
            IPin pinButtonText1 = getModuleConnector().getPin(268650243L);
            button.setText(pinButtonText1.getValue().toString());
        }

        return pin;
    }

    /**
     * Applies a new state by refreshing the tint, the text color and the label from their pins, so
     * all three always match the state.
     */
    private IPin pinButtonStateChanged(IPin pin)
    {

        // ändert den Button Text je nach Zustand.
        int state = ((Number)pin.getValue()).intValue();

        IPin pinButtonText0 = getModuleConnector().getPin(268649987L);
        IPin pinButtonText1 = getModuleConnector().getPin(268650243L);

        // The state pin is passed only as a return value; both color handlers fetch the state pin
        // themselves.
        pinBackgroundColorChanged(pin);
        pinTextColorChanged(pin);

        // Uses the same split as the color handlers: 0 or below shows the off text, and 1 or more
        // shows the on text.
        if(state == 0 || state < 0)
        {
            button.setText(pinButtonText0.getValue().toString());
        }
        else if(state == 1 || state > 1)
        {
            button.setText(pinButtonText1.getValue().toString());
        }

        return pin;
    }

    /**
     * Maps the alignment pin to Android gravity, keeping vertical centering in every case.
     */
    private IPin pinTextAlignmentChanged(IPin pin)
    {
        // 0 = links, 1 = zentriert, 2 = rechts.
        int alignment = ((Number)pin.getValue()).intValue();

        // Values other than 0, 1 or 2 match no branch and leave the previous gravity in place.
        if(alignment == 0)
        {
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        else if(alignment == 1)
        {
            button.setGravity(Gravity.CENTER);
        }
        else if(alignment == 2)
        {
            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        return pin;
    }

    /**
     * Sets a single text color from a "#RRGGBB" pin using the same "FF"-prefix parsing as the
     * state-based color handlers. No pin created in InitModulePins has this callback attached.
     */
    private IPin pinTextColor_PropertyChanged(IPin pin)
    {
        String color = pin.getValue().toString().replace("#", "");

        // For example, "#000000" becomes "FF000000", which is 0xFF000000 and opaque black as an
        // int.
        int i_color = (int) Long.parseLong("FF" + color, 16);

        button.setTextColor(i_color);
        return pin;
    }

    /**
     * Converts a width percentage of the display width into whole pixels.
     */
    private IPin pinWidthPercentage_ValueChanged(IPin pin)
    {
        // Breite Prozent

        int workspaceWidth = Extras.GetDisplayResolutionWidth();

        // The pin is Float32, so its text form parses directly; the default is 30.0.
        float widthPercentage = Float.parseFloat(pin.getValue().toString());

        // For a 1080 px wide display at 30 %, this gives 1080 / 100 * 30 = 324.0.
        float width = (float) (((double)workspaceWidth / 100.0d) * (double)widthPercentage);

        // runden.
        width = Math.round(width);

        // Math.round on a float returns an int, which is stored back into the float; the final
        // cast therefore loses nothing.
        button.setWidth((int)width);

        return pin;
    }

    /**
     * Unlike the width, the height is measured against the workspace connector's own height pin,
     * not the display, so it needs a valid workspace id in pin 255.
     */
    private IPin pinHeightPercentage_ValueChanged(IPin pin)
    {
        // Höhe in Prozent der Workspace-Höhe, umgerechnet in Pixel.

        Connector moduleConnector = ((Connector)ModuleConnector);
        // The casts to Connector and Pin assume these concrete types from selroVia; another
        // IConnector implementation would throw ClassCastException here.
        Pin pinWorkspaceModule = (Pin)moduleConnector.getPin(255L);
        long workspaceId = Long.parseLong(pinWorkspaceModule.getValue().toString());

        // Looks up the workspace connector by this module's app identifier together with the
        // stored workspace id.
        Connector workspaceConnector = (Connector)SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), workspaceId);

        // If no workspace matches, for example while the id pin still holds its default 0, the
        // height is left as it is.
        if(workspaceConnector != null)
        {
            // Workspace Höhe.
            IPin pinWorkspaceHeight = workspaceConnector.getPin(268440833L);
            // The workspace height pin must hold an integer string; a value like "600.5" would
            // make Integer.parseInt throw.
            int workspaceHeight = Integer.parseInt(pinWorkspaceHeight.getValue().toString());

            float heightPercentage = Float.parseFloat(((IPin) pin).getValue().toString());

            // The division is done in double because of the cast. For a 600 px workspace at the
            // default 10 %, this gives 6.0 * 10 = 60, so the button is 60 px tall.
            float height = (float) (((double)workspaceHeight / 100) * (double)heightPercentage);

            int h = Math.round(height);

            button.setHeight(h);
        }

        return pin;
    }

    private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin)
    {
        return null;
    }

    /**
     * Places the view vertically at a percentage of the display height.
     */
    private IPin pinPositionYPercentage_ValueChanged(IPin pin)
    {
        int workspaceHeight = Extras.GetDisplayResolutionHeight();

        // The value is read as a Number here, not parsed from text, so the pin must hold a numeric
        // object.
        float yPercentage = ((Number)pin.getValue()).floatValue();

        // For a 1920 px display at 25 %, this gives 19.2 * 25 = 480 px from the top of the parent.
        float y = (float) (((double)workspaceHeight / 100.0d) * (double)yPercentage);

        // setY positions the view through translation inside its parent, without changing its
        // layout parameters.
        getToolContainer().setY(y);

        return pin;
    }

    /**
     * The horizontal counterpart of the Y handler; it moves the button to a percentage of the
     * display width.
     */
    private IPin pinPositionXPercentage_ValueChanged(IPin pin)
    {
        int workspaceWidth = Extras.GetDisplayResolutionWidth();

        float xPercentage = ((Number)pin.getValue()).floatValue();

        // For example, 50 % of a 1080 px display gives x = 540.
        float x = (float) (((double)workspaceWidth / 100.0d) * (double)xPercentage);

        getToolContainer().setX(x);

        return pin;
    }

    private IPin pinWidth_PropertyChanged(IPin pin)
    {
        float width = Float.parseFloat(pin.getValue().toString());

        return pin;
    }

    private IPin pinHeight_PropertyChanged(IPin pin)
    {
        float height = Float.parseFloat(pin.getValue().toString());

        return pin;
    }

    /**
     * Applies the font-size pin as a raw pixel size, matching the unit used in the constructor.
     */
    private IPin pinFontSize_PropertyChanged(IPin pin)
    {
        // The pin is Int32 but is parsed from its string form, so 20 becomes 20.0f.
        float size = Float.parseFloat(pin.getValue().toString());

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        return pin;
    }

    /**
     * This handler does not move the view. It converts a pixel X into the percentage pin, and that
     * pin's own callback does the positioning.
     */
    private IPin pinPositionX_ValueChanged(IPin pin)
    {
        Connector moduleConnector = (Connector)ModuleConnector;

        int workspaceWidth = Extras.GetDisplayResolutionWidth();

        // Fetches the X percentage pin that InitModulePins creates, so this handler depends on
        // those pins already existing.
        IPin pinXPercentage = moduleConnector.getPin(268473857L);

        float x = ((Number)pin.getValue()).floatValue();

        // For x = 270 on a 1080 px display, this gives 270 / 1080 * 100 = 25.0 %. A display width
        // of 0 would give Infinity or NaN.
        float xPercentage = (float) (((double)x / (double)workspaceWidth) * 100.0d);

        // Writing the percentage hands the change to pinPositionXPercentage_ValueChanged, which is
        // registered on that pin.
        pinXPercentage.setValue(xPercentage);

        return pin;
    }

    /**
     * Mirrors the X handler: it converts a pixel Y on the display height into the Y percentage
     * pin.
     */
    private IPin pinPositionY_ValueChanged(IPin pin)
    {
        Connector moduleConnector = (Connector)ModuleConnector;

        int workspaceHeight = Extras.GetDisplayResolutionHeight();

        IPin pinYPercentage = moduleConnector.getPin(268474113L);

        float y = ((Number)pin.getValue()).floatValue();

        // For example, y = 960 on a 1920 px display gives 50.0 %.
        float yPercentage = (float) (((double)y / (double)workspaceHeight) * 100.0d);

        pinYPercentage.setValue(yPercentage);

        return pin;
    }

    /**
     * Sets the button label directly from a text pin. No pin created in InitModulePins has this
     * callback attached.
     */
    private IPin pinText_PropertyChanged(IPin pin)
    {
        // A double semicolon is the line-break marker, so "Start;;Stop" shows as two lines.
        String text = pin.getValue().toString().replace(";;", "\n");

        button.setText(text);

        return pin;
    }
    /**
     * Created once in the constructor and never replaced, so every handler and getToolContainer
     * work on the same view.
     */
    private Button button;

    @Override
    public boolean ShowView()
    {
        return false;
    }

    /**
     * Creates the pins on this module's connector and attaches handlers. It runs from
     * setModuleConnector, so the connector is always set first.
     */
    @Override
    public void InitModulePins()
    {
        Connector moduleConnector = (Connector) ModuleConnector;

        // Every pin is created with the connector's app id, cast to int, and the module id, then
        // looked up again by its id to attach the callback.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268649987L, PinType.String,
                "Neuer Button (aus)", "Button Text bei Zustand 0",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        // Registering the callback after CreatePin is needed because getPin would find nothing
        // before creation.
        moduleConnector.getPin(268649987L).addCallback(pinButtonText0Changed);


        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268650243L, PinType.String,
                "Neuer Button (an)", "Button Text bei Zustand 1",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268650243L).addCallback(pinButtonText1Changed);


        // The state and click-event pins use PinSaveType.None, while the other pins here use
        // DataOnly.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268650496L, PinType.Int32,
                0, "Button Zustand",
                SaveFileType.Configuration, PinSaveType.None);
        moduleConnector.getPin(268650496L).addCallback(pinButtonStateChanged);


        // The pixel position pins only write into the percentage pins below; the percentage pins
        // are what actually move the view.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268439809L, PinType.Float32,
                0.0f, "Button Position X",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268439809L).addCallback(pinPositionX_ValueChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268440065L, PinType.Float32,
                0.0f, "Button Position Y",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268440065L).addCallback(pinPositionY_ValueChanged);

        // Percentage position pins default to 0.0, which puts the button at the top-left corner.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268473857L, PinType.Float32,
                0.0f, "Button Position X %",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268473857L).addCallback(pinPositionXPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268474113L, PinType.Float32,
                0.0f, "Button Position Y %",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268474113L).addCallback(pinPositionYPercentage_ValueChanged);

        // Default size is 10 % of the workspace height and 30 % of the display width.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268474369L, PinType.Float32,
                10.0f, "Button Hoehe %",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268474369L).addCallback(pinHeightPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268474625L, PinType.Float32,
                30.0f, "Button Breite %",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268474625L).addCallback(pinWidthPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268440322L, PinType.String,
                "", "Button Schriftart",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268440322L).addCallback(pinFontFamily_PropertyChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268440577L, PinType.Int32,
                20, "Button Schriftgroe\u00dfe",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268440577L).addCallback(pinFontSize_PropertyChanged);

        // Both text color pins are created before either callback is attached, because the handler
        // reads both pins and a change to one must find the other.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268633346L, PinType.String,
                "#000000", "Button Textfarbe aus",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268633602L, PinType.String,
                "#000000", "Button Textfarbe an",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        // Both color pins share one handler, which always re-evaluates both colors against the
        // current state.
        moduleConnector.getPin(268633346L).addCallback(pinTextColorChanged);
        moduleConnector.getPin(268633602L).addCallback(pinTextColorChanged);


        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268632578L, PinType.String,
                "#c0c0c0", "Button Hintergrundfarbe aus",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268632834L, PinType.String,
                "#c0c0c0", "Button Hintergrundfarbe an",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        // The same pairing as the text colors: the off and on background pins feed one state-aware
        // handler.
        moduleConnector.getPin(268632578L).addCallback(pinBackgroundColorChanged);
        moduleConnector.getPin(268632834L).addCallback(pinBackgroundColorChanged);


        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268443905L, PinType.Float32,
                14.0f, "Button Hoehe",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268443905L).addCallback(pinHeight_PropertyChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268444161L, PinType.Float32,
                54.0f, "Button Breite",
                SaveFileType.Configuration, PinSaveType.DataOnly);

        moduleConnector.getPin(268444161L).addCallback(pinWidth_PropertyChanged);

        // Defaults to 1, which matches the centered branch in pinTextAlignmentChanged.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268639488L, PinType.Int32,
                1, "Textausrichtung",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin(268639488L).addCallback(pinTextAlignmentChanged);

        // These four typed value pins get no callback here; they are only created and saved.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 7200L, PinType.Int32,
                0, "Button Wert Integer_32",
                SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 7216L, PinType.Int64,
                0, "Button Wert Integer_64",
                SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 7233L, PinType.Float32,
                0, "Button Wert Float_32",
                SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 7249L, PinType.Float64,
                0, "Button Wert Float_64",
                SaveFileType.Configuration, PinSaveType.DataOnly);

        // Starts at -10, outside the 2..32 range the click listener writes, so the first click
        // always changes the value.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 268445697L, PinType.Int32,
                -10, "Button Klick Event",
                SaveFileType.Configuration, PinSaveType.None);

        // Holds the workspace id that pinHeightPercentage_ValueChanged uses to find the workspace
        // connector.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),
                moduleConnector.getIdentifier(), 255L, PinType.Int64,
                0L, "Workspace Id",
                SaveFileType.Configuration, PinSaveType.DataOnly);

        moduleConnector.getPin(255L).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);
    }

    @Override
    public boolean IsDeletable()
    {
        return false;
    }

    @Override
    public void AddInitMethod()
    {

    }

    /**
     * Returns the button itself, so the position handlers call setX and setY on it.
     */
    @Override
    public View getToolContainer()
    {
        return button;
    }

    @Override
    public String getToolPath()
    {
        return ToolPath;
    }

    @Override
    public void setToolPath(String path)
    {
        ToolPath = path;
    }

    @Override
    public IConnector getModuleConnector()
    {
        return ModuleConnector;
    }

    /**
     * Creating the pins is part of setting the connector, so calling this a second time would run
     * pin creation again on the new connector.
     */
    @Override
    public void setModuleConnector(IConnector connector)
    {
        ModuleConnector = connector;

        InitModulePins();
    }

    @Override
    public String getShowName()
    {
        return ShowName;
    }

    @Override
    public void setShowName(String showName) {
        ShowName = showName;
    }

    @Override
    public boolean isShowInToolBox()
    {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean val)
    {

    }

    private boolean isSelected;

    @Override
    public boolean isSelected()
    {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean val)
    {
        isSelected = val;
    }

    /**
     * Syncs the view with the stored pin values, for example after loading. It needs the connector
     * set and the pins created.
     */
    @Override
    public void setLayout()
    {
        // Only the percentage pins are applied, not the pixel ones, because the percentages are
        // what position and size the view.
        IPin pinXPercentage = ModuleConnector.getPin(268473857L);
        IPin pinYPercentage = ModuleConnector.getPin(268474113L);
        IPin pinFontSize = ModuleConnector.getPin(268440577L);
        IPin pinWidthPercentage = ModuleConnector.getPin(268474625L);
        IPin pinHeightPercentage = ModuleConnector.getPin(268474369L);
        IPin pinState = ModuleConnector.getPin(268650496L);

        // Anzeige an die aktuellen Pin-Werte angleichen.
        pinPositionXPercentage_ValueChanged(pinXPercentage);
        pinPositionYPercentage_ValueChanged(pinYPercentage);
        pinFontSize_PropertyChanged(pinFontSize);
        pinWidthPercentage_ValueChanged(pinWidthPercentage);
        pinHeightPercentage_ValueChanged(pinHeightPercentage);

        // Applied last, so the state decides the final text, text color and background tint.
        pinButtonStateChanged(pinState);
    }

    @Override
    public void OnStop()
    {

    }
}
