/*
 * Shows an image in an Android ImageView whose position, size, background color, picture and scale
 * type are driven by pins on a module connector. Assigning the connector creates the pins and
 * registers a CallbackWrapper on most of them, and each wrapper forwards to a private handler that
 * reads the pin value and updates the view. Position and size are applied as percentages of the
 * display resolution. The absolute X/Y pins only convert their values into the percentage pins.
 * setLayout reapplies the current pin values in one pass, and getToolContainer returns the same
 * ImageView that every handler changes.
 */
package lorviLio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalviRex.BitConverter;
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

/**
 * The host gets the view through getToolContainer and hands over the connector through
 * setModuleConnector, which must happen before any pin handler or setLayout can run.
 */
public class ImageTool implements IVisualTool {

    private boolean isSelected;

    /**
     * Assigned only in setModuleConnector; InitModulePins and the absolute position handlers cast
     * it to Connector, so it must hold a Connector instance.
     */
    IConnector ModuleConnector = null;
    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

    /**
     * One wrapper per handled pin, each named after the private method it forwards to
     * (pinBackgroundImage forwards to pinBackgroundImageChanged), so it can be passed to
     * addCallback.
     */
    private CallbackWrapper pinPositionX_ValueChanged, pinPositionY_ValueChanged, pinPositionXPercentage_ValueChanged,
            pinPositionYPercentage_ValueChanged,pinHeightPercentage_ValueChanged,pinWidthPercentage_ValueChanged,
            pinBackground_PropertyChanged,pinBackgroundImage,pinImageScaleTypeChanged;

    /**
     * Last computed pixel size; the width and height handlers each rebuild the layout params from
     * both fields, so whichever runs first sees the other as 0 until it is set.
     */
    private int layoutWidh, layoutHeight;

    /**
     * The single view for this tool, created in the constructor, changed directly by the handlers
     * and returned by getToolContainer.
     */
    ImageView imageView;

    /**
     * The view is built at construction time from SystemApplicationManager.MainContextInstance, so
     * that context must exist before the tool is created; the background stays black until the
     * color pin is applied.
     */
    public ImageTool() {
        this.ShowName = "Bild";
        this.ToolPath = "lorviLio.ImageTool";

        imageView = new ImageView(SystemApplicationManager.MainContextInstance);
        imageView.setBackgroundColor(Color.BLACK);

        // Each anonymous wrapper captures this instance; run returns what the handler returns, and
        // every handler returns the pin it was given.
        pinPositionX_ValueChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinPositionX_ValueChanged(pin);
            }
        };
        pinPositionY_ValueChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinPositionY_ValueChanged(pin);
            }
        };
        pinPositionXPercentage_ValueChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinPositionXPercentage_ValueChanged(pin);
            }
        };
        pinPositionYPercentage_ValueChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinPositionYPercentage_ValueChanged(pin);
            }
        };
        pinHeightPercentage_ValueChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinHeightPercentage_ValueChanged(pin);
            }
        };
        pinWidthPercentage_ValueChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinWidthPercentage_ValueChanged(pin);
            }
        };
        pinBackground_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinBackground_PropertyChanged(pin);
            }
        };
        pinBackgroundImage = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinBackgroundImageChanged(pin);
            }
        };
        pinImageScaleTypeChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinImageScaleTypeChanged(pin);
            }
        };
    }

    private IPin pinImageScaleTypeChanged(IPin pin)
    {
        // The pin value must be a Number; for example 1 selects ScaleType.values()[1], which is
        // FIT_XY, while an index at or past the number of scale types, such as 8, is ignored like
        // -1.
        int num = ((Number)pin.getValue()).intValue();
        // -1 (the pin default) means no scale type has been chosen
        if (num >= 0 && num < ImageView.ScaleType.values().length) {
            imageView.setScaleType(ImageView.ScaleType.values()[num]);
        }
        return pin;
    }

    // Image data arrives as an array of ints; each one is expanded into its bytes before decoding
    private Bitmap readImage(Integer[] bitmap)
    {
        Bitmap bm = null;
        int count = 0;
        // The buffer holds four bytes per int, so 3 ints give 12 bytes, filled by count in the
        // order BitConverter.getBytes returns them.
        byte[] bytes = new byte[bitmap.length * 4];
        try {
            for (Integer i : bitmap) {
                byte[] newBytes = BitConverter.getBytes(i);
                for (byte b : newBytes) {
                    bytes[count] = b;
                    count++;
                }
            }
        }
        catch (Exception ex)
        {
            count++;
        }
        catch (OutOfMemoryError ex)
        {
            // If memory runs out while the buffer is filled, null is returned and the caller keeps
            // the picture already shown.
            return bm;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // decodeByteArray returns null when the bytes are not a decodable image, as with the empty
        // default array of the image pin, so the result must be checked.
        bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
        return bm;
    }

    private IPin pinBackgroundImageChanged(IPin pin)
    {
        if(imageView != null)
        {
            // A single Integer clears the picture; any other value must be an Integer[] of packed
            // image data, or the cast below throws.
            if(pin.getValue() instanceof Integer)
            {
                imageView.setImageBitmap(null);
            }else {
                Integer[] bytes = (Integer[]) pin.getValue();
                Bitmap img = readImage(bytes);
                // A null bitmap leaves the previous image in place rather than clearing it.
                if(img != null)
                {
                    imageView.setImageBitmap(img);
                }
            }
        }
        return pin;
    }

    private IPin pinBackground_PropertyChanged(IPin pin)
    {
        // Color.parseColor accepts strings such as the default "#000000" and throws
        // IllegalArgumentException for an unknown color, which propagates out of the callback.
        String backgroundColor = pin.getValue().toString();
        int i_color = Color.parseColor(backgroundColor);
        imageView.setBackgroundColor(i_color);
        return pin;
    }

    private IPin pinWidthPercentage_ValueChanged(IPin pin)
    {
        int dwidth = Extras.GetDisplayResolutionWidth();
        // The value is parsed from its string form, so both a number and a numeric string are
        // accepted.
        float percent =Float.parseFloat(pin.getValue().toString()) ;
        // Example: on a 1080-pixel-wide display, 20 percent gives 1080 / 100.0 * 20 = 216 pixels.
        float width = (float)(dwidth / 100.0 * percent);
        layoutWidh = Math.round(width);
        // Fresh RelativeLayout params replace the old ones on each call and carry the last stored
        // height.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));
        return pin;
    }

    private IPin pinHeightPercentage_ValueChanged(IPin pin)
    {
        int dheight = Extras.GetDisplayResolutionHeight();
        float percent = Float.parseFloat(pin.getValue().toString()) ;
        // Example: 10 percent of a 1920-pixel-high display gives 1920 / 100.0 * 10 = 192 pixels.
        float height = (float)(dheight / 100.0 * percent);
        layoutHeight = Math.round(height);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));
        return pin;
    }

    private IPin pinPositionXPercentage_ValueChanged(IPin pin) {
        int dwidth = Extras.GetDisplayResolutionWidth();
        float x  = ((Number)pin.getValue()).floatValue();
        // Example: 25 percent of a 1080-pixel width gives 270, passed to setX of the container
        // view.
        float x_new  = (float)(dwidth / 100.0 * x);
        getToolContainer().setX(x_new);
        return pin;
    }

    private IPin pinPositionYPercentage_ValueChanged(IPin pin) {
        int dheight = Extras.GetDisplayResolutionHeight();
        float y  = ((Number)pin.getValue()).floatValue();
        // Example: 50 percent of a 1920-pixel height gives 960, passed to setY.
        float y_new = (float)(dheight / 100.0 * y);
        getToolContainer().setY(y_new);
        return pin;
    }

    private IPin pinPositionX_ValueChanged(IPin pin) {
        // The absolute value is not applied to the view here; it is converted and written to the X
        // % pin, and moving the view is left to pinPositionXPercentage_ValueChanged.
        Connector con = (Connector)ModuleConnector;
        int dwidth = Extras.GetDisplayResolutionWidth();
        IPin xPercentagePin = con.getPin(268473857L);
        float x  = ((Number)pin.getValue()).floatValue();
        // Example: x = 540 on a 1080-pixel display gives 540 / 1080 * 100 = 50 percent.
        float x_percentage = (float)(((double) x / dwidth) * 100.0);
        xPercentagePin.setValue(x_percentage);
        return pin;
    }

    private IPin pinPositionY_ValueChanged(IPin pin) {
        Connector con = (Connector)ModuleConnector;
        int dheight = Extras.GetDisplayResolutionHeight();
        IPin yPercentagePin = con.getPin(268474113L);
        float y  = ((Number)pin.getValue()).floatValue();
        // Example: y = 480 on a 1920-pixel display gives 480 / 1920 * 100 = 25 percent.
        float y_percentage = (float)(((double) y / dheight) * 100.0);
        yPercentagePin.setValue(y_percentage);
        return pin;
    }

    @Override
    public boolean ShowView() {
        return false;
    }

    @Override
    public void InitModulePins() {
        // Each pin is created before it is looked up by ID to attach its callback, because getPin
        // relies on the pin already being on the connector.
        Connector con = (Connector)ModuleConnector;
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268439809L,
                PinType.Float32,
                new Float(0.0f),
                "Position X", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268439809L).addCallback(pinPositionX_ValueChanged);
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268440065L,
                PinType.Float32,
                new Float(0.0f),
                "Position Y", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268440065L).addCallback(pinPositionY_ValueChanged);
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268473857L,
                PinType.Float32,
                new Float(0.0f),
                "Position X %", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268473857L).addCallback(pinPositionXPercentage_ValueChanged);
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268474113L,
                PinType.Float32,
                new Float(0.0f),
                "Position Y %", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268474113L).addCallback(pinPositionYPercentage_ValueChanged);
        // Height and width default to 10 and 20 percent of the display, while the four position
        // pins default to 0.
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268474369L,
                PinType.Float32,
                new Float(10.0f),
                "Hoehe %", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268474369L).addCallback(pinHeightPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268474625L,
                PinType.Float32,
                new Float(20.0f),
                "Breite %", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268474625L).addCallback(pinWidthPercentage_ValueChanged);

        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268441602L,
                PinType.String,
                "#000000",
                "Hintergrundfarbe", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268441602L).addCallback(pinBackground_PropertyChanged);

        // The default is an empty Integer[]; the image handler treats a lone Integer as a request
        // to clear and an array as image data.
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268616451L,
                PinType.Int32,
                new Integer[]{},
                "Hintergrund Bild", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268616451L).addCallback(pinBackgroundImage);

        // The default -1 leaves the ImageView's scale type unchanged until a valid index arrives.
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268646656L,
                PinType.Int32,
                Integer.valueOf(-1),
                "Skalierungstyp Bild", SaveFileType.Configuration, PinSaveType.DataOnly);
        con.getPin(268646656L).addCallback(pinImageScaleTypeChanged);

        // This pin and the two original-size pins below get no callback, so changing them does not
        // alter the view.
        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                255L,
                PinType.Int64,
                new Long(0),
                "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268646913L,
                PinType.Float32,
                (float) 0.0,
                "Original Breite des Bildes", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(con,(int)con.getAppIdentifier(),
                con.getIdentifier(),
                268647169L,
                PinType.Float32,
                (float) 0.0,
                "Original H\u00f6he des Bildes", SaveFileType.Configuration, PinSaveType.DataOnly);

    }

    @Override
    public boolean IsDeletable() {
        return false;
    }

    @Override
    public void AddInitMethod() {

    }

    @Override
    public View getToolContainer() {
        return imageView;
    }

    @Override
    public String getToolPath() {
        return ToolPath;
    }

    /**
     * The argument is ignored; getToolPath keeps returning the path set in the constructor.
     */
    @Override
    public void setToolPath(String path) {

    }

    @Override
    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    @Override
    public void setModuleConnector(IConnector connector) {
        // Pins are created as soon as the connector is assigned, so this has to run before
        // setLayout or any pin change.
        ModuleConnector = connector;
        InitModulePins();
    }

    @Override
    public String getShowName() {
        return ShowName;
    }

    /**
     * The argument is ignored; ShowName stays as set in the constructor.
     */
    @Override
    public void setShowName(String showName) {

    }

    @Override
    public boolean isShowInToolBox() {
        // Returns true whatever setShowInToolBox was given.
        return true;
    }

    @Override
    public void setShowInToolBox(boolean val) {

    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean val) {
            isSelected = val;
    }

    @Override
    public void OnDelete() {

    }

    @Override
    public void OnStop() {

    }

    /**
     * Reapplies stored pin values by calling the handlers directly: picture first, then position,
     * height, width and background color. Height runs before width, so on the first call its
     * params briefly use a width of 0 until the width call rebuilds them with both values.
     */
    @Override
    public void setLayout() {
        IPin pinXPercentage = ModuleConnector.getPin(268473857L);
        IPin pinYPercentage = ModuleConnector.getPin(268474113L);
        IPin pinHeightPercentage = ModuleConnector.getPin(268474369L);
        IPin pinWidthPercentage = ModuleConnector.getPin(268474625L);
        IPin pinBackgroundColor = ModuleConnector.getPin(268441602L);
        IPin pinBackgroundImage = ModuleConnector.getPin(268616451L);
        pinBackgroundImageChanged(pinBackgroundImage);
        pinPositionXPercentage_ValueChanged(pinXPercentage);
        pinPositionYPercentage_ValueChanged(pinYPercentage);
        pinHeightPercentage_ValueChanged(pinHeightPercentage);
        pinWidthPercentage_ValueChanged(pinWidthPercentage);
        pinBackground_PropertyChanged(pinBackgroundColor);
    }

    @Override
    public void setContext(Context c) {

    }

    /**
     * Returns null; setContext ignores its argument and the view keeps the context it was built
     * with.
     */
    @Override
    public Context getContext() { return null; }

}
