/*
 * Connects a set of connector pins to a bar display view and keeps the view in step with them.
 * InitModulePins creates each pin with a default value and attaches a callback, and each callback
 * pushes its pin's value into BarDisplayView or into the view's position and size. Readings on the
 * "Anzeige Wert" pin are scaled by the "Faktor" and "Offset" pins, optionally held as a peak, and
 * stored in value. A main-looper Handler ticks every 10 ms and eases the shown number toward that
 * target. setModuleConnector must run first because it builds the pins; setLayout then replays the
 * current pin values and enables smoothing. OnStop and OnDelete end the tick loop, and setLayout
 * restarts it.
 */
package peldaRix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import peldaRix.View.BarDisplayView;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.DisplayOrientation;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;
import jalviRex.Typen.TView;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class BarDisplayTool implements  IVisualTool
{
    /**
     * Cast to Connector in InitModulePins and the absolute-position callbacks, so it must be a
     * Connector instance there or those casts throw ClassCastException.
     */
    IConnector ModuleConnector = null;
    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

    private float displayWidth = 0;
    private float displayHeight = 0;

    /**
     * Width and height in pixels, shared by the two size callbacks; each callback rebuilds the
     * layout params from both fields, so until the other callback has run its dimension is still
     * 0.
     */
    private int layoutWidh;
    private int layoutHeight;
    /**
     * Target value the smoothing loop eases toward, already scaled by factor and offset; written
     * only by pinTextValueChanged.
     */
    private float value;
    /**
     * Last scaled reading; pinResetMaxValueChanged turns it back into a raw reading by undoing
     * factor and offset.
     */
    private float tempValue;
    /**
     * Peak held while "nur max. Wert anzeigen" is 1; set back to 0.0 whenever max mode is off or a
     * reset occurs.
     */
    private double maxValue = 0.0;
    private BarDisplayView mDisplayView;

    /**
     * Smoothed value stored multiplied by 1000; handleSmoothValue divides by 1000 before
     * displaying it.
     */
    private double smoothValue;
    /**
     * Smoothing divisor taken from the "Glättung" pin: each tick moves smoothValue by 1/tau of the
     * remaining distance, and values below 1.0 are raised to 1.0 on use.
     */
    private double tau = 1.0;
    private Handler smoothHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, the tick runnable stops re-posting itself after its current run; set by OnStop
     * and OnDelete, cleared again in setLayout.
     */
    private boolean handlerStop = false;
    /**
     * Last number sent to the view, so the view is only updated when the smoothed value actually
     * changes.
     */
    private double lastValue = 0.0;
    /**
     * Stays false until setLayout has finished, so ticks from the constructor onward do nothing
     * before the view has been set up.
     */
    private boolean isInitiaized = false;
    /**
     * A single runnable instance is kept so setLayout can remove pending posts of exactly this
     * runnable before restarting the loop.
     */
    private final Runnable handlerMethod;
    private Context mContext;

    private CallbackWrapper pinResetMaxValueChanged;
    private CallbackWrapper pinPositionXPercentage_ValueChanged;
    private CallbackWrapper pinPositionYPercentage_ValueChanged;
    private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
    private CallbackWrapper pinHeightPercentage_ValueChanged;
    private CallbackWrapper pinWidthPercentage_ValueChanged;
    private CallbackWrapper pinTextValueChanged;
    private CallbackWrapper pinMaxValue_PropertyChanged;
    private CallbackWrapper pinMinValue_PropertyChanged;
    private CallbackWrapper pinOptimalRangeStartValue;
    private CallbackWrapper pinOptimalRangeEndValue;
    private CallbackWrapper pinMajorDivisionsCountChanged;
    private CallbackWrapper pinOptimalRangeColor;
    private CallbackWrapper pinLowRangeColor;
    private CallbackWrapper pinHighRangeColor;
    private CallbackWrapper pinPositionX_ValueChanged;
    private CallbackWrapper pinPositionY_ValueChanged;
    private CallbackWrapper pinPinUnit;
    private CallbackWrapper pinBackgroundColor1Changed;
    private CallbackWrapper pinTextColorChanged;
    private CallbackWrapper pinBackgroundColor2Changed;
    private CallbackWrapper pinLeadingZeroChanged;
    private CallbackWrapper pinBalkStyle;
    private CallbackWrapper pinBalkColorChanged;
    private CallbackWrapper pinShowValueAsText;
    private CallbackWrapper pinBackgroundColor3Changed;
    private CallbackWrapper pinSmoothValueChanged;
    private CallbackWrapper pinBackgroundColor4Changed;

    /**
     * Konstruktor
     */
    public BarDisplayTool()
    {
        displayWidth = Extras.GetDisplayResolutionWidth();
        displayHeight = Extras.GetDisplayResolutionHeight();

        ShowName = "vertikale Balkenanzeige";
        ToolPath = "peldaRix.BarDisplayTool";
        // The view is built from the application-wide context at construction; setContext later
        // hands it the page context.
        mDisplayView = new BarDisplayView(SystemApplicationManager.MainContextInstance);

        // Self-re-posting runnable: each run smooths one step and posts itself again 10 ms later
        // unless handlerStop is set, which gives a roughly 100 Hz loop on the main thread.
        handlerMethod = new Runnable(){
            @Override
            public void run(){
                handleSmoothValue();
                if(!handlerStop){
                    smoothHandler.postDelayed(this,10);
                }

            }
        };
        // The loop starts as soon as the tool is constructed, but handleSmoothValue does nothing
        // until isInitiaized is set by setLayout.
        smoothHandler.postDelayed(handlerMethod,10);

        //Callbacks der Pins
        pinResetMaxValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinResetMaxValueChanged(pin);
            }
        };
        pinPositionXPercentage_ValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinPositionXPercentage_ValueChanged(pin);
            }
        };
        pinPositionYPercentage_ValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinPositionYPercentage_ValueChanged(pin);
            }
        };
        pinWorkspaceModuleIdentifier_ValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinWorkspaceModuleIdentifier_ValueChanged(pin);
            }
        };
        pinHeightPercentage_ValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinHeightPercentage_ValueChanged(pin);
            }
        };
        pinWidthPercentage_ValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinWidthPercentage_ValueChanged(pin);
            }
        };
        pinTextValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinTextValueChanged(pin);
            }
        };
        pinMaxValue_PropertyChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinMaxValue_PropertyChanged(pin);
            }
        };
        pinMinValue_PropertyChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinMinValue_PropertyChanged(pin);
            }
        };
        pinOptimalRangeStartValue = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinOptimalRangeStartValue(pin);
            }
        };
        pinOptimalRangeEndValue = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinOptimalRangeEndValue(pin);
            }
        };
        pinMajorDivisionsCountChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinMajorDivisionsCountChanged(pin);
            }
        };
        pinOptimalRangeColor = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinOptimalRangeColor(pin);
            }
        };
        pinLowRangeColor = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinLowRangeColor(pin);
            }
        };
        pinHighRangeColor = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinHighRangeColor(pin);
            }
        };
        pinPositionX_ValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinPositionX_ValueChanged(pin);
            }
        };
        pinPositionY_ValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinPositionY_ValueChanged(pin);
            }
        };
        pinPinUnit = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinPinUnit_ValueChanged(pin);
            }
        };
        pinBackgroundColor1Changed = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinBackgroundColor1Changed(pin);
            }
        };
        pinTextColorChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinTextColorChanged(pin);
            }
        };
        pinBackgroundColor2Changed = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinBackgroundColor2Changed(pin);
            }
        };
        pinLeadingZeroChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinLeadingZeroChanged(pin);
            }
        };
        pinBalkStyle = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinBalkStyleChanged(pin);
            }
        };
        pinBalkColorChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinBalkColorChanged(pin);
            }
        };
        pinShowValueAsText = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinShowValueAsText(pin);
            }
        };
        pinBackgroundColor3Changed = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinBackgroundColor3Changed(pin);
            }
        };
        pinSmoothValueChanged = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinSmoothValueChanged(pin);
            }
        };
        pinBackgroundColor4Changed = new CallbackWrapper(){
            @Override
            public IPin run(IPin pin){
                return BarDisplayTool.this.pinBackgroundColor4Changed(pin);
            }
        };

    }



    /**
     * Performs one smoothing step per tick. It moves smoothValue a 1/tau fraction of the way
     * toward value*1000 and pushes the result to the view only when it differs from the previous
     * one.
     */
    private void handleSmoothValue()
    {
        if(isInitiaized) {
            // Clamping to 1.0 keeps the step from overshooting the target; with tau 1.0 the
            // display jumps straight to the target on the next tick.
            if (tau < 1.0) {

                tau = 1.0;

            }

            // Example with tau 2.0, value 10 and smoothValue 0: the first tick gives 5000 (shown
            // as 5.0), the next gives 7500 (7.5), then 8750 (8.75), approaching 10 geometrically.
            smoothValue += (value * 1000 - smoothValue) / tau;

            // This local shadows the field value; from here on, value means the smoothed,
            // unscaled-by-1000 number.
            double value = smoothValue / 1000.0;

            // Exact double comparison: once smoothValue stops changing, no further setValue calls
            // reach the view.
            if (value != this.lastValue) {

                this.lastValue = value;
                mDisplayView.setValue(String.valueOf(value));

            }
        }
    }
    /**
     * Stores the context for getContext and also hands it to the view.
     */
    @Override
    public void setContext(Context c) {
        mDisplayView.setPageContext(c);
        mContext = c;
    }
    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean ShowView() {
        return false;
    }
    /**
     * Methode, welche die Pins des Moduls initialisiert.
     */
    @Override
    public void InitModulePins()
    {
        // Default height and width in percent of the display: 35/20 when the orientation is
        // vertical, 40/8 otherwise; these become the defaults of the "Hoehe %" and "Breite %"
        // pins.
        float cHeight = 0;
        float cWidth = 0;
        if(Extras.GetDisplayOrientation() == DisplayOrientation.Vertical)
        {
            cHeight = 35;
            cWidth = 20;
        }
        else
        {
            cHeight = 40;
            cWidth = 8;
        }
        // Every pin below is created with its type, default value and label, and most get a
        // callback that applies later value changes; the view is only given the connector after
        // all pins exist.
        Connector connector = (Connector)ModuleConnector;

        //Position der View
        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268439809L, PinType.Float32, (float)0, "Position X", SaveFileType.Configuration, PinSaveType.DataOnly);
        // The absolute "Position X"/"Position Y" callbacks convert pixels into the percentage
        // pins; the percentage callbacks are what actually move the view.
        connector.getPin(268439809L).addCallback(pinPositionX_ValueChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268440065L, PinType.Float32, (float)0, "Position Y", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268440065L).addCallback(pinPositionY_ValueChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268473857L, PinType.Float32, (float)0, "Position X %", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268473857L).addCallback(pinPositionXPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268474113L, PinType.Float32, (float)0, "Position Y %", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268474113L).addCallback(pinPositionYPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268474369L, PinType.Float32, cHeight, "Hoehe %", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268474369L).addCallback(pinHeightPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268474625L, PinType.Float32, cWidth, "Breite %", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268474625L).addCallback(pinWidthPercentage_ValueChanged);

        //Workspace Identifier
        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 255L, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(255L).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);

        // "Anzeige Wert" is the only pin here created with PinSaveType.None rather than DataOnly;
        // its callback feeds the scaling and peak logic rather than the view directly.
        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268439554L, PinType.Float32, (float)0, "Anzeige Wert", SaveFileType.Configuration, PinSaveType.None);
        connector.getPin(268439554L).addCallback(pinTextValueChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268443137L, PinType.Float32, 100.0f, "max. Anzeigewert", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268443137L).addCallback(pinMaxValue_PropertyChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268442881L, PinType.Float32, -20.0f, "min. Anzeigewert", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268442881L).addCallback(pinMinValue_PropertyChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268617729L, PinType.Float32, 10.0f, "Skala Bereich", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268617729L).addCallback(pinMajorDivisionsCountChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268617217L, PinType.Float64, 20.0, "Optimaler Bereich Start", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268617217L).addCallback(pinOptimalRangeStartValue);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268617473L, PinType.Float64, 60.0, "Optimaler Bereich Ende", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268617473L).addCallback(pinOptimalRangeEndValue);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268617986L, PinType.String, "#006400", "Farbe des optimaler Bereich", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268617986L).addCallback(pinOptimalRangeColor);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268619778L, PinType.String, "#FF8C00", "Farbe des unteren Bereichs", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268619778L).addCallback(pinLowRangeColor);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268620034L, PinType.String, "#8B0000", "Farbe des oberen Bereichs", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268620034L).addCallback(pinHighRangeColor);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268632578L, PinType.String, "#888888", "Farbe Hintergrund #1", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268632578L).addCallback(pinBackgroundColor1Changed);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268632834L, PinType.String, "#000000", "Farbe Hintergrund #2", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268632834L).addCallback(pinBackgroundColor2Changed);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268633090L, PinType.String, "#000000", "Rahmenfarbe", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268633090L).addCallback(pinBackgroundColor3Changed);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268640002L, PinType.String, "#FFCCCCCC", "Skala Farbe", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268640002L).addCallback(pinBackgroundColor4Changed);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268633346L, PinType.String, "#FFFFFF", "Farbe Text", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268633346L).addCallback(pinTextColorChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268633602L, PinType.String, "#FFFFFF", "Farbe Balken", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268633602L).addCallback(pinBalkColorChanged);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268637952L, PinType.Int32, 1, "Zeige Wert als Text", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268637952L).addCallback(pinShowValueAsText);

        // "Liste der Alarme" gets no callback in this class.
        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268637441L, PinType.Int32, new Integer[0], "Liste der Alarme", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268443394L, PinType.String, "°C", "Wert Einheit", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268443394L).addCallback(pinPinUnit);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268638208L, PinType.Int32, 0, "Balken Style", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268638208L).addCallback(pinBalkStyle);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268639745L, PinType.Float64, 2.0, "Glättung", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268639745L).addCallback(pinSmoothValueChanged);

        // "nur max. Wert anzeigen an/aus" has no callback; pinTextValueChanged reads it on each
        // new reading, so switching it takes effect with the next value.
        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268652033L, PinType.Int32, 0, "nur max. Wert anzeigen an/aus", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268652289L, PinType.Int32, 0, "max. Wert zurücksetzen", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268652289L).addCallback(pinResetMaxValueChanged);

        // "Faktor" and "Offset" have no callbacks either; both are read on demand by
        // pinTextValueChanged and pinResetMaxValueChanged.
        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268451585L, PinType.Float64, 1.0, "Faktor", SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268451329L, PinType.Float64, 0.0, "Offset", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(connector, (int)connector.getAppIdentifier(), connector.getIdentifier(), 268612352L, PinType.Int32, 0, "Anzahl d. Nachkommastellen", SaveFileType.Configuration, PinSaveType.DataOnly);
        connector.getPin(268612352L).addCallback(pinLeadingZeroChanged);

        // The view gets the connector only after every pin is created, and Init runs after that,
        // so the view can read any of these pins during Init.
        mDisplayView.setModuleConnector(connector);
        mDisplayView.Init();
    }
    /**
     * Gibt den Container/View zurueck, welches das Tool beinhaltet.
     **/
    @Override
    public TView getToolContainer() {
        // Returns the same view instance created in the constructor; the position callbacks move
        // it through this getter.
        return (TView)mDisplayView;
    }
    /**
     * Gibt den Pfad des Tools zurueck
     *
     **/
    @Override
    public String getToolPath() {

        return this.ToolPath;
    }
    /**
     * Setzt den Pfad des Tools
     *
     **/
    @Override
    public void setToolPath(String path) {
        this.ToolPath = path;

    }
    /**
     * Gibt den ModuleConnector des Tools zurueck
     *
     *
     **/
    @Override
    public IConnector getModuleConnector() {

        return this.ModuleConnector;
    }
    /**
     * Setzt den ModuleConnector des Tools
     *
     **/
    @Override
    public void setModuleConnector(IConnector connector) {
        this.ModuleConnector = connector;
        // Assigning the connector first is required because InitModulePins reads ModuleConnector
        // and registers all pins on it; calling setLayout before this would find no pins.
        this.InitModulePins();
    }


    /**
     * Gibt den Anzeige-Namen des Tools zurueck
     **/
    @Override
    public String getShowName() {
        return this.ShowName;
    }
    /**
     * Setzt den Anzeige-Namen des Tools
     **/
    @Override
    public void setShowName(String showName) {
        this.ShowName = showName;
    }

    /**
     * Gibt an, ob das Tool auf der Toolbox angezeigt wird oder nicht
     *
     **/
    @Override
    public boolean isShowInToolBox() {
        return false;
    }
    /**
     * Setzt den ShowInToolBox Wert (siehe isShowInToolBox())
     *
     **/
    @Override
    public void setShowInToolBox(boolean val) {

    }
    /**
     * Gibt an, ob das Tool aktuell selektiert ist
     *
     **/
    @Override
    public boolean isSelected() {

        return this.IsSelected;
    }
    /**
     * Setzt, ob das Tool selektiert ist oder nicht
     *
     **/
    @Override
    public void setIsSelected(boolean val) {

        this.IsSelected = val;
    }
    /**
     *  Bevor Tool gelöscht wird
     *
     */
    @Override
    public void OnDelete() {

        // Stops the tick loop after its next run; it can be started again only through setLayout.
        handlerStop = true;

    }
    /**
     * Ruft die Callback-Methoden der Pins an Hand deren Startwerte auf
     * und startet die Glättung erneut, falls sie gestoppt wurde.
     **/
    @Override
    public void setLayout() {
        // Looks up the pins whose current values are replayed below; the callbacks dereference the
        // pin, so these pins must already exist (created by InitModulePins).
        IPin pXposition = ModuleConnector.getPin(268473857L);
        IPin pYposition = ModuleConnector.getPin(268474113L);
        IPin pHeight = ModuleConnector.getPin(268474369L);
        IPin pWidth = ModuleConnector.getPin(268474625L);
        ModuleConnector.getPin(268440577L);
        IPin pBackgroundColor1 = ModuleConnector.getPin(268632578L);
        IPin pBackgroundColor2 = ModuleConnector.getPin(268632834L);
        IPin pBackgroundColor3 = ModuleConnector.getPin(268633090L);
        IPin pTextColor = ModuleConnector.getPin(268633346L);
        IPin pMaxValue = ModuleConnector.getPin(268443137L);
        IPin pMinValue = ModuleConnector.getPin(268442881L);
        IPin pMajorDivisionsCount = ModuleConnector.getPin(268617729L);
        IPin pSkalaColor =  ModuleConnector.getPin(268640002L);
        IPin pValue = ModuleConnector.getPin(268439554L);

        // Replays scale limits and step size before colors, position and size, then calls the
        // view's Init, and applies smoothing and the current reading only after that.
        pinMinValue_PropertyChanged(pMinValue);
        pinMaxValue_PropertyChanged(pMaxValue);
        pinMajorDivisionsCountChanged(pMajorDivisionsCount);
        pinBackgroundColor1Changed(pBackgroundColor1);
        pinBackgroundColor2Changed(pBackgroundColor2);

        pinBackgroundColor3Changed(pBackgroundColor3);
        pinTextColorChanged(pTextColor);
        pinBackgroundColor4Changed(pSkalaColor);
        pinPositionXPercentage_ValueChanged(pXposition);
        pinPositionYPercentage_ValueChanged(pYposition);
        pinHeightPercentage_ValueChanged(pHeight);
        pinWidthPercentage_ValueChanged(pWidth);
        // Init runs a second time here, after limits, colors and size have been pushed, so it sees
        // the current pin values instead of the defaults used during InitModulePins.
        mDisplayView.Init();
        pinSmoothValueChanged(ModuleConnector.getPin(268639745L));
        // Replaying the current reading sets value before isInitiaized turns true, so the first
        // active tick already has a target.
        pinTextValueChanged(pValue);
        // The loop only needs restarting if OnStop or OnDelete ended it; otherwise it is still
        // running from the constructor.
        if(handlerStop == true)
        {
            handlerStop = false;
            // Removing pending posts first makes sure only one chain of this runnable runs, even
            // if a post queued before the stop is still waiting.
            smoothHandler.removeCallbacks(handlerMethod);
            smoothHandler.postDelayed(handlerMethod,10);
        }
        // Set last so that no smoothing tick updates the view while the steps above are still
        // being applied.
        isInitiaized = true;
    }
    @Override
    public void AddInitMethod() {
    }

    /**
     * Setzt den Maximalwert zurueck und berechnet den Anzeigewert neu.
     **/
    private IPin pinResetMaxValueChanged(IPin pin) {
        // Acts as a one-shot trigger: any non-zero value starts a reset, and the pin is set back
        // to 0 at the end.
        final int value = ((Number) pin.getValue()).intValue();
        // Factor defaults to 1 and offset to 0 if their pins are missing, matching the defaults
        // used in pinTextValueChanged.
        if(value != 0) {
            float calculationValue = 1;
            float additionValue = 0;
            IPin pinCalculationValue = getModuleConnector().getPin(268451585L);
            IPin pinAddValue = getModuleConnector().getPin(268451329L);
            if(pinCalculationValue!=null)
            {
                calculationValue = ((Number) pinCalculationValue.getValue()).floatValue();
            }
            if(pinAddValue!=null)
            {
                additionValue = ((Number) pinAddValue.getValue()).floatValue();
            }
            // Turns the last scaled reading back into a raw one so pinTextValueChanged can apply
            // factor and offset again; for example, tempValue 6 with offset 1 and factor 2 gives
            // (6-1)/2 = 2.5, which rescales to 6.
            tempValue = (tempValue-additionValue)/calculationValue;
            // Clearing the peak before re-running the reading lets the current value become the
            // new peak when max mode is on and that value is above 0.
            maxValue = 0.0;
            IPin pinTemp = getModuleConnector().getPin(268439554L);
            pinTemp.setValue(tempValue);
            // Calls the handler directly rather than relying on setValue, so value and maxValue
            // are updated immediately.
            pinTextValueChanged(pinTemp);
            // Writes 0 back so the trigger is ready for the next reset.
            pin.setValue(0);
        }
        return pin;
    }
    private IPin pinBackgroundColor4Changed(IPin pin)
    {
        this.mDisplayView.setSkalaColor(pin.getValue().toString());
        return pin;
    }


    /**
     * Only stores the divisor; handleSmoothValue applies it and raises values below 1.0 to 1.0 at
     * use time.
     */
    private IPin pinSmoothValueChanged(IPin pin)
    {
        final double value = ((Number) pin.getValue()).doubleValue();
        tau = value;
        return pin;
    }

    private IPin pinBackgroundColor3Changed(IPin pin)
    {
        this.mDisplayView.setBackgroundColor3(pin.getValue().toString());
        return pin;
    }

    private IPin pinShowValueAsText(IPin pin)
    {
        final int val = ((Number) pin.getValue()).intValue();
        // Only exactly 1 shows the value as text; 0 and any other value hide it.
        if(val==1)
        {
            this.mDisplayView.setShowTextValue(true);
        }
        else
        {
            this.mDisplayView.setShowTextValue(false);
        }
        return  null;
    }

    private IPin pinBalkColorChanged(IPin pin)
    {
        this.mDisplayView.setBalkColor(pin.getValue().toString());
        return pin;
    }

    private IPin pinBalkStyleChanged(IPin pin)
    {
        final int balkStyle = ((Number) pin.getValue()).intValue();
        this.mDisplayView.setBalkStyle(balkStyle);
        return pin;
    }

    private IPin pinLeadingZeroChanged(IPin pin)
    {
        // Caps the count at 6, writes the capped value back to the pin so it shows the effective
        // setting, and passes it to the view; values below 0 are not changed here.
        int value = ((Number) pin.getValue()).intValue();
        if(value>6)
        {
            value=6;
            pin.setValue(6);
        }
        this.mDisplayView.setLeadingZeros(value);
        return pin;

    }


    private IPin pinBackgroundColor2Changed(IPin pin)
    {
        this.mDisplayView.setBackgroundColor1(pin.getValue().toString());
        return pin;
    }

    private IPin pinTextColorChanged(IPin pin)
    {
        this.mDisplayView.setTextColor(pin.getValue().toString());
        return pin;
    }

    private IPin pinBackgroundColor1Changed(IPin pin)
    {
        this.mDisplayView.setBackgroundColor2(pin.getValue().toString());
        return pin;
    }

    private IPin pinPinUnit_ValueChanged(IPin pin)
    {
        final String value = pin.getValue().toString();
        this.mDisplayView.setUnit(value);
        return pin;
    }


    /**
     * Converts an absolute X position in pixels into a percentage of the display width and stores
     * it on the "Position X %" pin.
     */
    private IPin pinPositionX_ValueChanged(IPin pin)
    {

        Connector moduleconnector = (Connector)this.ModuleConnector;
        final int workspaceWidth = Extras.GetDisplayResolutionWidth();
        IPin pXPositionPercentage = moduleconnector.getPin(268473857L);
        float value = ((Number) pin.getValue()).floatValue();
        // Example: 540 on a 1080-pixel-wide display gives 540/1080*100 = 50.0; both operands are
        // widened to double before dividing, so the result is not truncated by integer division.
        float percentage = (float) ((((double)value)/ (double)workspaceWidth) * 100 );
        pXPositionPercentage.setValue(percentage);
        return pin;
    }

    /**
     * Same conversion as for X, using the display height and the "Position Y %" pin.
     */
    private IPin pinPositionY_ValueChanged(IPin pin)
    {

        Connector moduleconnector = (Connector)this.ModuleConnector;
        final int workspaceHeight = Extras.GetDisplayResolutionHeight();
        IPin pYPositionPercentage = moduleconnector.getPin(268474113L);
        float value = ((Number) pin.getValue()).floatValue();
        float percentage = (float) ((((double)value)/ (double)workspaceHeight) * 100 );
        pYPositionPercentage.setValue(percentage);
        return pin;
    }

    private IPin pinHighRangeColor(IPin pin)
    {
        this.mDisplayView.setHighRangeColor(pin.getValue().toString());
        return pin;
    }

    private IPin pinLowRangeColor(IPin pin)
    {
        this.mDisplayView.setLowRangeColor(pin.getValue().toString());
        return null;
    }

    private IPin pinOptimalRangeColor(IPin pin)
    {
        this.mDisplayView.setOptimalRangeColor(pin.getValue().toString());
        return pin;
    }

    private IPin pinMajorDivisionsCountChanged(IPin pin)
    {
        final double value = ((Number) pin.getValue()).doubleValue();
        this.mDisplayView.setStepSize((float)value);
        return pin;
    }

    private IPin pinOptimalRangeEndValue(IPin pin)
    {
        final double value = ((Number) pin.getValue()).doubleValue();
        this.mDisplayView.setOptimalRangeEnd(value);
        return pin;
    }

    private IPin pinOptimalRangeStartValue(IPin pin)
    {
        final double value = ((Number) pin.getValue()).doubleValue();
        this.mDisplayView.setOptimalRangeStart(value);
        return pin;
    }

    private IPin pinMinValue_PropertyChanged(IPin pin)
    {
        final float value = ((Number) pin.getValue()).floatValue();
        this.mDisplayView.setScaleStartValueOriginal(value);
        return pin;
    }


    private IPin pinMaxValue_PropertyChanged(IPin pin)
    {
        final double value = ((Number) pin.getValue()).doubleValue();
        this.mDisplayView.setScaleEndValueOriginal(value);
        return pin;
    }


    /**
     * Handles a new reading: scales it by factor and offset, then decides whether it replaces the
     * displayed target or whether a held peak is kept.
     */
    private IPin pinTextValueChanged(IPin pin)
    {
        // Accepts any Number pin value; the raw value is replaced by the scaled one a few lines
        // below.
        tempValue = ((Number) pin.getValue()).floatValue();
        boolean showMaxValue = false;
        float calculationValue = 1;
        float additionValue = 0;

        IPin pinCalculationValue = getModuleConnector().getPin(268451585L);
        IPin pinAddValue = getModuleConnector().getPin(268451329L);
        // This pin switches peak-hold mode: 1 means on, and any other value or a missing pin means
        // off.
        IPin pinMaxValue = getModuleConnector().getPin(268652033L);

        if(pinMaxValue!=null)
        {
            if(((Number) pinMaxValue.getValue()).intValue()==1)
            {
                showMaxValue = true;
            }
            else
            {
                showMaxValue = false;
            }
        }

        if(pinCalculationValue!=null)
        {
            calculationValue = ((Number) pinCalculationValue.getValue()).floatValue();
        }
        if(pinAddValue!=null)
        {
            additionValue = ((Number) pinAddValue.getValue()).floatValue();
        }

        // Example: raw 2.5, factor 2 and offset 1 give 2.5*2+1 = 6.0; with missing factor and
        // offset pins the defaults 1 and 0 leave the reading unchanged.
        tempValue =  tempValue * calculationValue + additionValue;

        // The reset pin is read here as well; a value of 1 takes the lower branch below whenever
        // the peak branch does not apply.
        IPin pinResetMaxValue = getModuleConnector().getPin(268652289L);
        final int rstMaxValue = ((Number) pinResetMaxValue.getValue()).intValue();


        // In peak mode a higher reading becomes both the peak and the target. Otherwise, when peak
        // mode is off or the reset pin reads 1, the reading becomes the target and the peak goes
        // back to 0.0. In peak mode with no reset, a reading at or below the held peak leaves
        // value unchanged, so the display keeps showing the peak.
        if(showMaxValue == true && tempValue > maxValue) {
            {
                maxValue = tempValue;
                value = tempValue;
            }
        }
        else if(showMaxValue == false||rstMaxValue==1) {
            value = tempValue;
            maxValue = 0.0;
        }

        return pin;
    }

    /**
     * Setzt die X-Position der View in Relation zu der Workspacebreite
     * an Hand des Prozentwerts des Pins.
     */
    private IPin pinPositionXPercentage_ValueChanged(IPin pin)
    {
        // Moves the view to a percentage of the display width: 25 on a 1080-pixel display gives
        // 1080/100.0*25 = 270.0 pixels.
        final int workspaceWidth = Extras.GetDisplayResolutionWidth();
        float percentage = ((Number) pin.getValue()).floatValue();
        float position = (float) ((workspaceWidth/100.0)*percentage);
        getToolContainer().setX(position);
        return pin;
    }

    /**
     * Setzt die Y-Position der View in Relation zu der Workspacehöhe
     * an Hand des Prozentwerts des Pins.
     */
    private IPin pinPositionYPercentage_ValueChanged(IPin pin)
    {
        // Same as for X, using the display height and setY.
        final int workspaceHeight = Extras.GetDisplayResolutionHeight();
        float percentage = ((Number) pin.getValue()).floatValue();
        float position = (float) ((workspaceHeight/100.0)*percentage);
        getToolContainer().setY(position);
        return pin;
    }

    /**
     * Sets the view width from a percentage of the display width and keeps the stored height, so
     * the height callback's last result is preserved.
     */
    private IPin pinWidthPercentage_ValueChanged(IPin pin)
    {
        int workspaceWidth = Extras.GetDisplayResolutionWidth();
        // The value is parsed through toString, so a pin holding either a float or a numeric
        // string works.
        float percentage = Float.parseFloat(pin.getValue().toString());
        float newWidth = (float) ((workspaceWidth/100.0) * percentage);
        this.layoutWidh = Math.round(newWidth);
        // Example: 20 percent on a 1080-pixel display gives 216.0, rounded to 216; the height
        // passed is whatever layoutHeight holds now, which is 0 before the height callback has
        // run.
        this.mDisplayView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));
        return pin;
    }

    /**
     * Mirror of the width callback: 35 percent of a 1920-pixel height gives 672, combined with the
     * stored width.
     */
    private IPin pinHeightPercentage_ValueChanged(IPin pin)
    {
        int workspaceHeight = Extras.GetDisplayResolutionHeight();
        float percentage = Float.parseFloat(pin.getValue().toString());
        float newHeight = (float) ((workspaceHeight/100.0) * percentage);
        this.layoutHeight = Math.round(newHeight);
        this.mDisplayView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));
        return pin;
    }

    /**
     * Attached to the "Workspace Id" pin; returns the pin without changing anything.
     */
    private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin)
    {
        return  pin;
    }




    /**
     * Gibt an, ob das Tool gelöscht werden darf oder nicht
     *
     **/
    @Override
    public boolean IsDeletable() {

        return false;
    }

    /**
     * Bevor Tool gestoppt wird
     *
     */
    @Override
    public void OnStop() {

        // Ends the tick loop after its next run; setLayout restarts it when the tool is laid out
        // again.
        handlerStop = true;
    }





}
