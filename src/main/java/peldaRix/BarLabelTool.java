/*
 * Feeds a BarLabelView from module pins: it creates configuration pins on the module connector,
 * turns their changes into calls on the view, and animates the shown value towards a target. Pin
 * changes reach the private handler methods through CallbackWrapper fields, which InitModulePins
 * attaches when setModuleConnector runs. The value pin is scaled by the factor and offset pins,
 * optionally held at its peak, and stored as the target. A main-looper Handler task runs every 10
 * ms, smooths towards that target and pushes changed values to the view. setLayout replays most
 * stored pin values onto the view and restarts the smoothing task if OnDelete had stopped it.
 */
package peldaRix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import peldaRix.View.BarLabelView;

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

public class BarLabelTool implements IVisualTool {

	/**
	 * Set by setModuleConnector. Every pin read and write here goes through it, and the code casts
	 * it to Connector, so it must be that concrete type.
	 */
	IConnector ModuleConnector = null;

	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;

	public EventHandler GotFocus = null;

	private float displayWidth = 0;
	private float displayHeight = 0;
	private Context mContext;

	private float value;
	private float tempValue;

    /**
     * The single view this tool drives. It is returned as the tool container, so the position
     * handlers move it directly.
     */
    private BarLabelView mBarLabelView;

    private int layoutWidh;
    private int layoutHeight;

    /**
     * Displayed value scaled by 1000, carried from one tick of the smoothing task to the next.
     */
    private double smoothValue;
    /**
     * Divisor for each smoothing step, set from the smoothing pin. Values below 1 are raised to 1
     * before use.
     */
    private double tau=1;

    /**
     * Posts to the main looper, so the smoothing task and its view updates run on the UI thread.
     */
    private Handler smoothHandler= new Handler(Looper.getMainLooper());

    /**
     * Set by OnDelete to end the reposting loop. setLayout clears it and starts the loop again.
     */
    private boolean handlerStop=false;

    // Periodically moves the displayed value towards the target value until stopped
    private final Runnable handlerMethod = new Runnable() {
        @Override
        public void run() {
            handleSmoothValue();
            // The task reposts itself 10 ms later, so it runs until handlerStop is seen. The tick
            // that sees the flag still runs handleSmoothValue once.
            if (!handlerStop){
                smoothHandler.postDelayed(this, 10);
            }
        }
    };
    /**
     * Last value handed to the view. Each tick compares against it so the view is only updated
     * when the smoothed value changes.
     */
    private double lastValue=0;

    /**
     * Peak of the scaled input while show-max-only mode is on. A value of 0 means no peak is held
     * yet.
     */
    private double maxValue = 0.0;


	/**
	 * Builds the view with the application-wide context and starts the smoothing loop at once,
	 * before any connector or pin exists. Until a value arrives, the loop smooths towards the
	 * initial 0 and makes no view calls.
	 */
	public BarLabelTool() {
		displayWidth = Extras.GetDisplayResolutionWidth();
		displayHeight = Extras.GetDisplayResolutionHeight();

		this.ShowName = "horizontale Balkenanzeige";
		this.ToolPath = "peldaRix.BarLabelTool";
        mBarLabelView = new BarLabelView(SystemApplicationManager.MainContextInstance);

        smoothHandler.postDelayed(handlerMethod, 10);
	}

	@Override
	public boolean ShowView() {
		return false;
	};

	@Override
	public View getToolContainer() {
		return mBarLabelView;
	}

	@Override
	public String getToolPath() {
		return ToolPath;
	}

	@Override
	public void setToolPath(String Value) {
		this.ToolPath = Value;
	}

	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	@Override
	public void setModuleConnector(IConnector Value) {
		// Pins are created and their callbacks attached right here, so a connector must be set
		// before setLayout reads any pin.
		this.ModuleConnector = Value;
		InitModulePins();

	}

	@Override
	public String getShowName() {
		return ShowName;
	}

	@Override
	public void setShowName(String Value) {
		this.ShowName = Value;
	}

	@Override
	public boolean isShowInToolBox() {
		// Returns true whatever setShowInToolBox was given; the setter below stores nothing.
		return true;
	}

	@Override
	public void setShowInToolBox(boolean Value) {
	}

	@Override
	public boolean isSelected() {
		return IsSelected;
	}

	@Override
	public void setIsSelected(boolean Value) {
		this.IsSelected = Value;
	}

	/**
	 * Any non-zero value on the reset pin acts as a one-shot trigger. The last scaled input is
	 * turned back into a raw value, the peak is cleared, and that raw value is fed through
	 * pinTextValueChanged again.
	 */
	private IPin pinResetMaxValueChanged(IPin pin) {
	    int resetMaxValue = ((Number)pin.getValue()).intValue();

        if (resetMaxValue!=0){
            float factor = 1.0F;
            float offset = 0.0F;

            // Factor and offset fall back to 1 and 0 when their pins are absent, the same defaults
            // pinTextValueChanged uses.
            IPin pinFactor = getModuleConnector().getPin(268451585L);
            IPin pinOffset = getModuleConnector().getPin(268451329L);

            if (pinFactor != null)
            {
                factor = ((Number)pinFactor.getValue()).floatValue();
            }

            if (pinOffset != null)
            {
                offset = ((Number)pinOffset.getValue()).floatValue();
            }

            // Revert factor and offset before the value is processed again
            tempValue=(tempValue - offset)/factor;

            // Clearing the peak before the replay lets the last sample become the new target. In
            // show-max-only mode any scaled value above 0 wins the comparison; otherwise, if the
            // reset pin still holds 1, the second branch applies.
            maxValue=0;

            IPin pinValue=getModuleConnector().getPin(268439554L);

            // Example: factor 2, offset 10 and a last scaled value of 50 give a raw 20 here, which
            // pinTextValueChanged scales back to 50.
            pinValue.setValue(tempValue);
            pinTextValueChanged(pinValue);

            // Writing 0 back makes the reset one-shot. A later call with 0 skips the whole block.
            pin.setValue(0);

        }

        return pin;
    }

	private IPin pinTextAlignment(IPin pin){
        int alignment =((Number)pin.getValue()).intValue();
        mBarLabelView.setValueAlignment(alignment);
        return pin;
    }


	/**
	 * Only stores the new divisor. The next tick of handleSmoothValue uses it after clamping it to
	 * at least 1.
	 */
	private IPin pinSmoothValueChanged(IPin pin){

        double value=((Number)pin.getValue()).doubleValue();
        tau=value;

        return pin;
    }

	/**
	 * Exponential smoothing run every 10 ms. Each tick closes 1/tau of the gap between smoothValue
	 * and the target, with both kept scaled by 1000.
	 */
	private void handleSmoothValue(){
        // The clamp keeps each step from moving past the target, and keeps a tau of 0 or less from
        // being used as the divisor.
        if (tau<1){
            tau=1;
        }

        // Example with tau 2, target 10 and smoothValue 0: the first tick gives 5000 (shown as 5),
        // the next gives 7500 (shown as 7.5). With tau 1 the target is reached in a single tick.
        smoothValue=smoothValue+(value*1000-smoothValue)/tau;

        double currentValue=smoothValue/1000;

        if (currentValue!=lastValue){
            lastValue=currentValue;

            mBarLabelView.setCurrentValue(currentValue);
        }

    }

	private IPin pinValueTextColorChanged(IPin pin){
        // Colour pins pass their value as text; whatever toString returns is handed to the view
        // unchanged.
        String color=pin.getValue().toString();
        mBarLabelView.setValueColor(color);
        return pin;
    }

	private IPin pinValueStyle(IPin pin){
        int style =((Number)pin.getValue()).intValue();
        mBarLabelView.setValueStyle(style);
        return pin;
    }

	/**
	 * Values above 6 are capped, and the capped value is written back to the pin so the stored
	 * configuration matches what the view shows. Lower values pass through unchanged.
	 */
	private IPin pinLeadingZerosChanged(IPin pin){

        int leadingZeros=((Number)pin.getValue()).intValue();

        if (leadingZeros>6){
            leadingZeros=6;
            pin.setValue(leadingZeros);
        }

        mBarLabelView.setLeadingZeros(leadingZeros);

        return pin;
    }

	private IPin pinBackgroundChanged(IPin pin){
        String backgroundColor=pin.getValue().toString();
        mBarLabelView.setBackgroundColor(backgroundColor);
        return pin;
    }

	private IPin pinTitleBackgroundChanged(IPin pin){
        String backgroundColor=pin.getValue().toString();
        mBarLabelView.setTitleBackground(backgroundColor);
        return pin;
    }

	private IPin pinUnitTextColorChanged(IPin pin){
        String color=pin.getValue().toString();
        mBarLabelView.setUnitTextColor(color);
        return pin;
    }

	private IPin pinTitleTextColorChanged(IPin pin){
        String color=pin.getValue().toString();
        mBarLabelView.setTitleTextColor(color);
        return pin;
    }

	private IPin pinMaxValue_PropertyChanged(IPin pin){

        float value = ((Number)pin.getValue()).floatValue();
        mBarLabelView.setMaxValue(value);

        return pin;
    }

	private IPin pinMinValue_PropertyChanged(IPin pin){

        float value = ((Number)pin.getValue()).floatValue();
        mBarLabelView.setMinValue(value);

        return pin;
    }

	private IPin pinTitleChange(IPin pin){

        String title=pin.getValue().toString();
        mBarLabelView.setTitle(title);

        return pin;
    }

	/**
	 * Turns a raw input into the target value: scaled = raw × factor + offset, with 1 and 0 used
	 * when those pins are missing. With show-max-only on, a sample only replaces the target when
	 * it beats the stored peak, so the display holds the highest value. Otherwise each sample
	 * becomes the target and the peak is cleared.
	 */
	private IPin pinTextValueChanged(IPin pin){

		tempValue=((Number)pin.getValue()).floatValue();

        float factor = 1.0F;
        float offset = 0.0F;
        boolean showMaxValueOnly=false;

        IPin pinFactor = getModuleConnector().getPin(268451585L);
        IPin pinOffset = getModuleConnector().getPin(268451329L);
        IPin pinShowMaxValueOnly = getModuleConnector().getPin(268652033L);

        if ((pinFactor != null))
        {
            factor = ((Number)pinFactor.getValue()).floatValue();
        }

        if ((pinOffset != null) )
        {
            offset = ((Number)pinOffset.getValue()).floatValue();
        }

        // Only a pin value of exactly 1 turns show-max-only on; any other number counts as off.
        if (pinShowMaxValueOnly!=null){
           int value = ((Number)pinShowMaxValueOnly.getValue()).intValue();
           if (value==1){
               showMaxValueOnly=true;
           }else{
               showMaxValueOnly=false;
           }

        }

        // Example: raw 20, factor 2 and offset 10 give 50.
        tempValue = tempValue * factor + offset;

        // Read without a null check, so this pin must exist before the first value arrives.
        // InitModulePins creates it.
        IPin pinResetMaxValue=getModuleConnector().getPin(268652289L);
        int isReset = ((Number)pinResetMaxValue.getValue()).intValue();

        // Example in show-max-only mode with a peak of 50: a sample of 70 becomes both target and
        // peak. A sample of 30 leaves both at 50 unless the reset pin holds 1; in that case 30 is
        // shown and the peak goes back to 0.
        if ((showMaxValueOnly) && (tempValue > maxValue)) {
            maxValue=tempValue;
            value=tempValue;
        }else if ((!showMaxValueOnly)||(isReset==1)){
            value=tempValue;
            maxValue=0;
        }

        return pin;
    }

	private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin){
        return pin;
    }

	/**
	 * Converts a percentage of the display width into a pixel X. For example, 25 % of 1920 gives
	 * 480.
	 */
	private IPin pinPositionXPercentage_ValueChanged(IPin pin){

        Pin pinWorkspaceModule=(Pin)((Connector)ModuleConnector).getPin(255L);
        ((Number)pinWorkspaceModule.getValue()).longValue();

        int workspaceWidth=Extras.GetDisplayResolutionWidth();

        float x= ((Number) pin.getValue()).floatValue();

        x=(float)(workspaceWidth/100.0*x);

        getToolContainer().setX(x);

        return pin;
    }

	/**
	 * Same conversion for Y against the display height: 10 % of 1080 gives 108.
	 */
	private IPin pinPositionYPercentage_ValueChanged(IPin pin){

        int workspaceHeight=Extras.GetDisplayResolutionHeight();
        float y= ((Number) pin.getValue()).floatValue();

        y=(float)(workspaceHeight/100.0*y);

        getToolContainer().setY(y);

        return pin;
    }

	/**
	 * Converts a percentage of the display width into a pixel width, rounded to the nearest
	 * integer; for example, 35 % of 1920 gives 672. Parsing through toString accepts numeric and
	 * text pin values alike.
	 */
	private IPin pinWidthPercentage_ValueChanged(IPin pin){

        int workspaceWidth=Extras.GetDisplayResolutionWidth();
        float x= Float.parseFloat(pin.getValue().toString());

        x=(float)(workspaceWidth/100.0*x);

        layoutWidh=(int)Math.round(x);

        // The new layout params combine this width with the last stored height, so the width and
        // height handlers can run in either order.
        mBarLabelView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));

        return pin;
    }

	/**
	 * Example: 20 % of 1080 gives a height of 216 pixels.
	 */
	private IPin pinHeightPercentage_ValueChanged(IPin pin){

        int workspaceHeight=Extras.GetDisplayResolutionHeight();
        float y= Float.parseFloat(pin.getValue().toString());

        y=(float)(workspaceHeight/100.0*y);

        layoutHeight=(int)Math.round(y);

        mBarLabelView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));

        return pin;
    }

	private IPin pinOptimalRangeEndValue(IPin pin){
        double endValue=((Number) pin.getValue()).doubleValue();
        mBarLabelView.setOptimalRangeEnd(endValue);
        return pin;
    }

	private IPin pinOptimalRangeStartValue(IPin pin){
        double startValue=((Number) pin.getValue()).doubleValue();
        mBarLabelView.setOptimalRangeStart(startValue);
        return pin;
    }

	private IPin pinHighRangeColor(IPin pin){
       String color = pin.getValue().toString();
       mBarLabelView.setHighRangeColor(color);
       return pin;
    }

	private IPin pinLowRangeColor(IPin pin){
        String color = pin.getValue().toString();
        mBarLabelView.setLowRangeColor(color);
        return null;
    }

	private IPin pinOptimalRangeColor(IPin pin){
        String color = pin.getValue().toString();
        mBarLabelView.setOptimalRangeColor(color);
        return pin;
    }

	/**
	 * Turns a pixel X into a percentage of the display width and stores it on the percentage pin;
	 * for example, 480 on a 1920-wide display gives 25. This method does not move the view itself.
	 */
	private IPin pinPositionX_ValueChanged(IPin pin){
        Connector con = (Connector) this.ModuleConnector;

        int workspaceWidth=Extras.GetDisplayResolutionWidth();

        IPin pinPositionXPercentage = con.getPin(268473857L);

        float valuex=((Number) pin.getValue()).floatValue();
        float percentage=(float)((double)valuex/(double)workspaceWidth*100.0);

        pinPositionXPercentage.setValue(percentage);


        return pin;
    }

	/**
	 * Same conversion for Y against the display height, written to the Y percentage pin.
	 */
	private IPin pinPositionY_ValueChanged(IPin pin) {
		Connector con = (Connector) this.ModuleConnector;

        int workspaceHeight=Extras.GetDisplayResolutionHeight();

       	IPin pinPositionYPercentage = con.getPin(268474113L);

       	float valuey=((Number) pin.getValue()).floatValue();
        float percentage=(float)((double)valuey/(double)workspaceHeight*100.0);

        pinPositionYPercentage.setValue(percentage);

       	return pin;
    }

	private IPin pinPinUnit_ValueChanged(IPin pin){
        String unit=pin.getValue().toString();
		mBarLabelView.setUnit(unit);
        return pin;
    }

	/**
	 * Creates the tool's pins on the connector, each with its type, default and label, then
	 * attaches the matching CallbackWrapper so later value changes reach the handlers. The wrapper
	 * fields are instance initializers, so they already exist when this runs from
	 * setModuleConnector. The factor, offset, show-max-only and alarm-list pins get no callback.
	 * Factor, offset and show-max-only are instead read each time the value pin changes.
	 */
	@Override
	public void InitModulePins() {
		// The cast requires the connector to be a Connector. Its app and module identifiers are
		// passed to each CreatePin call.
		Connector Con = (Connector) this.ModuleConnector;

		// Create position x pin
		CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(), 268439809L,
                PinType.Float32, 0F, "Position X", SaveFileType.Configuration, PinSaveType.DataOnly);
		Con.getPin(268439809L).addCallback(pinPositionX_ValueChanged);

		// Create position y pin
		CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(), 268440065L,
                PinType.Float32, 0F, "Position Y", SaveFileType.Configuration, PinSaveType.DataOnly);
		Con.getPin(268440065L).addCallback(pinPositionY_ValueChanged);

		// Create position x pin in %
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268473857L, PinType.Float32, 0F, "Position X %", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268473857L).addCallback(pinPositionXPercentage_ValueChanged);

        // Create position y pin in %
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268474113L, PinType.Float32, 0F, "Position Y %", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268474113L).addCallback(pinPositionYPercentage_ValueChanged);

        // Create heigh pin in %
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268474369L, PinType.Float32, 20F, "Hoehe %", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268474369L).addCallback(pinHeightPercentage_ValueChanged);

        // Create width pin in %
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268474625L, PinType.Float32, 35F, "Breite %", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268474625L).addCallback(pinWidthPercentage_ValueChanged);

		// Create max value pin
		CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268443137L, PinType.Float32, 1000F, "max. Anzeigewert", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268443137L).addCallback(pinMaxValue_PropertyChanged);

        // Create min value pin
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268442881L, PinType.Float32, 0F, "min. Anzeigewert", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268442881L).addCallback(pinMinValue_PropertyChanged);

		// Create workspace pin
		CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                255L, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(255L).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);

		// Create value pin of type Float32
		CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268439554L, PinType.Float32, 0F, "Anzeige Wert", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268439554L).addCallback(pinTextValueChanged);

        // Create optimal start value pin of type Int32
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268617217L, PinType.Int32, 20, "Optimaler Bereich Start", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268617217L).addCallback(pinOptimalRangeStartValue);

        // Create optimal end value pin of type Int32
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268617473L, PinType.Int32, 60, "Optimaler Bereich Ende", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268617473L).addCallback(pinOptimalRangeEndValue);

        // Create optimal color of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268617986L, PinType.String, "#006400", "Farbe des optimaler Bereich", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268617986L).addCallback(pinOptimalRangeColor);

        // Create low range color pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268619778L, PinType.String, "#FF8C00", "Farbe des unteren Bereichs", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268619778L).addCallback(pinLowRangeColor);

        // Create high value color pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268620034L, PinType.String, "#8B0000", "Farbe des oberen Bereichs", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268620034L).addCallback(pinHighRangeColor);

        // Create title text color pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268633346L, PinType.String, "#FFFFFF", "Farbe Texttitel", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268633346L).addCallback(pinTitleTextColorChanged);

        // Create unit text color pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268633602L, PinType.String, "#FFFF00", "Farbe Einheit", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268633602L).addCallback(pinUnitTextColorChanged);

        // Create value text color pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268633858L, PinType.String, "#FFFFFFFF", "Farbe Wert", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268633858L).addCallback(pinValueTextColorChanged);

        // Value alignment
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268639488L, PinType.Int32, 2, "Textausrichtung Wert", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268639488L).addCallback(pinTextAlignment);

        // Create title background color pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268632578L, PinType.String, "#444444", "Farbe Hintergrund Titel", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268632578L).addCallback(pinTitleBackgroundChanged);

        // Create background color pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268632834L, PinType.String, "#000000", "Farbe Hintergrund", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268632834L).addCallback(pinBackgroundChanged);

        // Create engineering units pin
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268451585L, PinType.Float64, 1.0D, "Faktor", SaveFileType.Configuration, PinSaveType.DataOnly);

        // Create engineering offset pin
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268451329L, PinType.Float64, 0.0D, "Offset", SaveFileType.Configuration, PinSaveType.DataOnly);

        // Create unit pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268443394L, PinType.String, "rpm", "Wert Einheit", SaveFileType.Configuration, PinSaveType.DataOnly);
        // The unit pin is wired through the pinPinUnit wrapper, which calls
        // pinPinUnit_ValueChanged.
        Con.getPin(268443394L).addCallback(pinPinUnit);

	    // Create title pin of type string
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268444930L, PinType.String, "Titel", "Titel Text", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268444930L).addCallback(pinTitleChange);

        // Create leading zeros pin of type Int32
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268612352L, PinType.Int32, 0, "Nachkommastellen", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268612352L).addCallback(pinLeadingZerosChanged);

        // Create alarm list pin of type Int32
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268637441L, PinType.Int32, (Object)new Integer[]{}, "Liste der Alarme", SaveFileType.Configuration, PinSaveType.DataOnly);

        // Create value style pin of type Int32
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268638208L, PinType.Int32, 0, "Anzeigewert Style", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268638208L).addCallback(pinValueStyle);

        // Create value smoothing pin of type Float64
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268639745L, PinType.Float64, 2.0D, "Glättung", SaveFileType.Configuration, PinSaveType.DataOnly);
        Con.getPin(268639745L).addCallback(pinSmoothValueChanged);

        // Create show max value only pin of type Int32
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268652033L, PinType.Int32, 0, "nur max. Wert anzeigen an/aus", SaveFileType.Configuration, PinSaveType.DataOnly);

        // Create reset max value pin of type Int32
        CommunicationFunctions.CreatePin(Con, (int) Con.getAppIdentifier(), Con.getIdentifier(),
                268652289L, PinType.Int32, 0, "max. Wert zurücksetzen", SaveFileType.Configuration, PinSaveType.DataOnly);
        // pinTextValueChanged also reads this pin directly on every value change, so it is created
        // here together with its reset callback.
        Con.getPin(268652289L).addCallback(pinResetMaxValueChanged);
	}

	@Override
	public void AddInitMethod() {

	}

	@Override
	public boolean IsDeletable() {
		return false;
	}

    @Override
    public void OnDelete() {
        // Stops the smoothing loop after its next tick. The view and the pins are left in place.
        handlerStop=true;

    }

    @Override
    public void OnStop(){

    }

	/**
	 * Replays the stored pin values onto the view by calling the handlers directly, as if each pin
	 * had just changed, then redraws. Min and max value, optimal-range bounds, leading zeros and
	 * value style are not replayed here; they reach the view only through their callbacks.
	 * Requires setModuleConnector to have created the pins first.
	 */
	@Override
	public void setLayout(){
        IPin pinXPercentage=ModuleConnector.getPin(268473857L);
        IPin pinYPercentage=ModuleConnector.getPin(268474113L);
        IPin pinHeightPercentage=ModuleConnector.getPin(268474369L);
        IPin pinWidthPercentage=ModuleConnector.getPin(268474625L);
        IPin pinUnit=ModuleConnector.getPin(268443394L);
        IPin pinTitle=ModuleConnector.getPin(268444930L);

        IPin pinBackgroundColor=ModuleConnector.getPin(268632834L);
        IPin pinTitleBackgroundColor=ModuleConnector.getPin(268632578L);
        IPin pinTitleTextColor=ModuleConnector.getPin(268633346L);
        IPin pinUnitTextColor=ModuleConnector.getPin(268633602L);
        IPin pinValueTextColor=ModuleConnector.getPin(268633858L);

        IPin pinLowRangeColor=ModuleConnector.getPin(268619778L);
        IPin pinOptimalRangeColor=ModuleConnector.getPin(268617986L);
        IPin pinHighRangeColor=ModuleConnector.getPin(268620034L);

        IPin pinTextAlignment = ModuleConnector.getPin(268639488L);

        IPin pinValue=ModuleConnector.getPin(268439554L);

        pinLowRangeColor(pinLowRangeColor);
        pinOptimalRangeColor(pinOptimalRangeColor);
        pinHighRangeColor(pinHighRangeColor);

        pinTextAlignment(pinTextAlignment);

        pinTitleTextColorChanged(pinTitleTextColor);

        pinUnitTextColorChanged(pinUnitTextColor);

        pinValueTextColorChanged(pinValueTextColor);

        pinBackgroundChanged(pinBackgroundColor);
        pinTitleBackgroundChanged(pinTitleBackgroundColor);

        pinPositionXPercentage_ValueChanged(pinXPercentage);
        pinPositionYPercentage_ValueChanged(pinYPercentage);
        // Height is applied before width, so the first of the two builds layout params with
        // whatever width was stored before. The width call then corrects it.
        pinHeightPercentage_ValueChanged(pinHeightPercentage);
        pinWidthPercentage_ValueChanged(pinWidthPercentage);

        pinTitleChange(pinTitle);


        pinPinUnit_ValueChanged(pinUnit);
        pinSmoothValueChanged(ModuleConnector.getPin(268639745L));
        // Feeding the value pin through the normal path sets the target that the smoothing loop
        // then animates towards.
        pinTextValueChanged(pinValue);

        mBarLabelView.invalidate();

        // Restarts the loop only if OnDelete stopped it. Removing pending callbacks first keeps a
        // single copy of the task queued.
        if (handlerStop){
            handlerStop=false;
            smoothHandler.removeCallbacks(handlerMethod);
            smoothHandler.postDelayed(handlerMethod, 10);
        }
    }


    /**
     * The page context goes to the view and is kept for getContext. The view itself was built with
     * the application-wide context.
     */
    @Override
    public void   setContext(Context pageContext){
        mBarLabelView.setPageContext(pageContext);
        mContext = pageContext;
    }

    @Override
    public Context getContext(){
        return mContext;
    }


    /**
     * Each CallbackWrapper field shares its name with the handler method it calls, so the handlers
     * can be passed as objects. InitModulePins hands these fields to addCallback.
     */
    private CallbackWrapper pinResetMaxValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinResetMaxValueChanged(pin);
        }
    };

    private CallbackWrapper pinPositionXPercentage_ValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinPositionXPercentage_ValueChanged(pin);
        }
    };

    private CallbackWrapper pinPositionYPercentage_ValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinPositionYPercentage_ValueChanged(pin);
        }
    };

    private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
           return pinWorkspaceModuleIdentifier_ValueChanged(pin);
        }
    };

    private CallbackWrapper pinHeightPercentage_ValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinHeightPercentage_ValueChanged(pin);
        }
    };

    private CallbackWrapper pinWidthPercentage_ValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinWidthPercentage_ValueChanged(pin);
        }
    };

    private CallbackWrapper pinTextValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinTextValueChanged(pin);
        }
    };

    private CallbackWrapper pinOptimalRangeStartValue = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinOptimalRangeStartValue(pin);
        }
    };

    private CallbackWrapper pinOptimalRangeEndValue = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinOptimalRangeEndValue(pin);
        }
    };

    private CallbackWrapper pinOptimalRangeColor = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinOptimalRangeColor(pin);
        }
    };

    private CallbackWrapper pinLowRangeColor = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinLowRangeColor(pin);
        }
    };

    private CallbackWrapper pinHighRangeColor = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinHighRangeColor(pin);
        }
    };

    private CallbackWrapper pinPositionX_ValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinPositionX_ValueChanged(pin);
        }
    };

    private CallbackWrapper pinPositionY_ValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinPositionY_ValueChanged(pin);
        }
    };

    /**
     * Named differently from its target: pinPinUnit calls pinPinUnit_ValueChanged.
     */
    private CallbackWrapper pinPinUnit = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinPinUnit_ValueChanged(pin);
        }
    };

    private CallbackWrapper pinTitleChange = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinTitleChange(pin);
        }
    };

    private CallbackWrapper pinMinValue_PropertyChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinMinValue_PropertyChanged(pin);
        }
    };

    private CallbackWrapper pinMaxValue_PropertyChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinMaxValue_PropertyChanged(pin);
        }
    };


    private CallbackWrapper pinTitleTextColorChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinTitleTextColorChanged(pin);
        }
    };


    private CallbackWrapper pinUnitTextColorChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinUnitTextColorChanged(pin);
        }
    };

    private CallbackWrapper pinTitleBackgroundChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinTitleBackgroundChanged(pin);
        }
    };

    private CallbackWrapper pinBackgroundChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinBackgroundChanged(pin);
        }
    };


    private CallbackWrapper pinLeadingZerosChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinLeadingZerosChanged(pin);
        }
    };

    private CallbackWrapper pinValueStyle = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinValueStyle(pin);
        }
    };

    private CallbackWrapper pinValueTextColorChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinValueTextColorChanged(pin);
        }
    };

    private CallbackWrapper pinSmoothValueChanged = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinSmoothValueChanged(pin);
        }
    };

    private CallbackWrapper pinTextAlignment = new CallbackWrapper() {
        public IPin run(IPin pin) {
            return pinTextAlignment(pin);
        }
    };


}
