/*
 * Wraps a GaugeView as a configurable round gauge whose settings and displayed value live in pins
 * on a module connector. The constructor builds the view, starts a 10 ms smoothing loop on the
 * main looper and creates one callback wrapper per pin handler. setModuleConnector then runs
 * InitModulePins, which creates every pin with its default and attaches the wrappers. setLayout
 * later replays the stored pin values into the view. A new reading flows through pinValueChanged
 * (factor, offset and max-mode logic) into the value field, and handleSmoothValue low-pass filters
 * that field into gaugeView.setTargetValue on each tick. The pin handlers and CalcRangeArray read
 * ModuleConnector, so they only work after setModuleConnector has created the pins.
 */
package albeRel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import albeRel.View.GaugeView;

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

public class CircularGaugeTool implements IVisualTool{

	/**
	 * Stays null until setContext is called; the view itself is built earlier with the
	 * application's main context.
	 */
	private Context mContext;
	IConnector ModuleConnector=null;
	String ToolPath="";
	String ShowName="";
	boolean ShowInToolBox=true;
	boolean IsSelected=false;
	
	public EventHandler GotFocus=null;
	public EventHandler LostFocus=null;
	
	/**
	 * Side length in pixels of the square gauge view. It starts at 100 and is replaced by
	 * pinWidthPercentage_ValueChanged.
	 */
	private int layoutWidh = 100;
	private int layoutHeight = 100;
	/**
	 * Backs isSelected() and setIsSelected(); the capitalised IsSelected field above is not read
	 * by either.
	 */
	private boolean isSelected=false;
	private GaugeView gaugeView;
	private CharSequence [] colorArray;
	private float displayWidth=0;
	private float displayHeight=0;
	/**
	 * Running maximum of the scaled value while the "nur max. Wert anzeigen" flag is 1. It is
	 * reset to 0 whenever max mode is off, when the reset flag is 1, or by
	 * pinResetMaxValueChanged.
	 */
	private float maxValue=0;
	/**
	 * Filtered value scaled by 1000, advanced by handleSmoothValue on every tick. Dividing by 1000
	 * gives the value that is shown.
	 */
	private double smoothValue;
	/**
	 * Smoothing divisor taken from the "Glättung" pin. Each tick closes 1/tau of the gap, and
	 * values below 1 are raised to 1 before use.
	 */
	private double tau;
	/**
	 * Last value pushed to the view. Starting at -1 means the first tick always pushes, because
	 * the filtered value starts at 0.
	 */
	private double lastValue=-1;
	/**
	 * Target the smoothing loop moves towards: the scaled reading, or the held maximum in max
	 * mode.
	 */
	private float value;
	/**
	 * Most recent reading after factor and offset. pinResetMaxValueChanged reverses those two
	 * steps on it to recover the raw reading.
	 */
	private float tempValue;
	/**
	 * Bound to the main looper, so handleSmoothValue and every view update it makes run on the UI
	 * thread.
	 */
	private Handler smoothHandler=new Handler(Looper.getMainLooper());
	/**
	 * When true, handlerMethod stops re-posting itself after its next run. setLayout clears it and
	 * restarts the loop.
	 */
	private boolean handlerStop=false;
	private boolean maxValueModeEnabled=true;
	
	/**
	 * The wrappers are kept in fields so the same instances can be attached to pins in
	 * InitModulePins. Several pins share one wrapper; the three range-colour pins, for example,
	 * all use pinRangeColorChanged.
	 */
	private CallbackWrapper pinPositionXPercentage_ValueChanged;
	private CallbackWrapper pinPositionYPercentage_ValueChanged;
	private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
	private CallbackWrapper pinHeightPercentage_ValueChanged;
	private CallbackWrapper pinWidthPercentage_ValueChanged;
	private CallbackWrapper pinValueChanged;
	private CallbackWrapper pinIdentifierPinUnit_ValueChanged;
	private CallbackWrapper pinOptimalRangeStartValueChanged;
	private CallbackWrapper pinOptimalRangeEndValueChanged;
	private CallbackWrapper pinIdentifierPinMaxValueChanged;
	private CallbackWrapper pinMajorDivisionsCountChanged;
	private CallbackWrapper pinPositionX_ValueChanged;
	private CallbackWrapper pinPositionY_ValueChanged;
	private CallbackWrapper pinRangeColorChanged;
	private CallbackWrapper pinCaptionColorChanged;
	private CallbackWrapper pinSkalarColorChanged;
	private CallbackWrapper pinBackgroundColor1Changed;
	private CallbackWrapper pinBackgroundColor2Changed;
	private CallbackWrapper pinBackgroundColor3Changed;
	private CallbackWrapper pinBackgroundColor4Changed;
	private CallbackWrapper pinBackgroundColor5Changed;
	private CallbackWrapper pinFrameColorChanged;
	private CallbackWrapper pinShowValueAsTextChanged;
	private CallbackWrapper pinIdentifierPinMinValueChanged;
	private CallbackWrapper pinFaktorOffsetChanged;
	private CallbackWrapper pinLeadingZerosChanged;
	private CallbackWrapper pinSmoothValueChanged;
	private CallbackWrapper pinSkalarAngleStartChanged;
	private CallbackWrapper pinSkalarAngleEndChanged;
	private CallbackWrapper pinResetMaxValueChanged;
	
	/**
	 * The show name and tool path set here are not what getShowName returns; that method returns a
	 * fixed string.
	 */
	public CircularGaugeTool(){
		ShowName="GaugeTool";
		ToolPath = "albeRel.CircularGaugeTool";
		displayWidth = Extras.GetDisplayResolutionWidth();
		displayHeight = Extras.GetDisplayResolutionHeight();
        // The view is built against the application-wide context because setContext is only called
        // after construction. setContext later hands the page context to the view.
        gaugeView = new GaugeView(SystemApplicationManager.MainContextInstance);
        gaugeView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh,layoutHeight));
        // Starts the smoothing loop. handlerMethod is a field initializer, so it has already been
        // assigned when the constructor body runs and posts it.
        smoothHandler.postDelayed(handlerMethod, 10);
        
        // Each wrapper forwards run to the outer instance's private handler of the same name. It
        // returns what that handler returns, which in every handler below is the incoming pin
        // itself.
        pinPositionXPercentage_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinPositionXPercentage_ValueChanged(pin);
        	}
        };
        pinPositionYPercentage_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinPositionYPercentage_ValueChanged(pin);
        	}
        };
        pinWorkspaceModuleIdentifier_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinWorkspaceModuleIdentifier_ValueChanged(pin);
        	}
        };
        pinHeightPercentage_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinHeightPercentage_ValueChanged(pin);
        	}
        };
        pinWidthPercentage_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinWidthPercentage_ValueChanged(pin);
        	}
        };
        pinValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinValueChanged(pin);
        	}
        };
        pinIdentifierPinUnit_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinIdentifierPinUnit_ValueChanged(pin);
        	}
        };
        pinOptimalRangeStartValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinOptimalRangeStartValueChanged(pin);
        	}
        };
        pinOptimalRangeEndValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinOptimalRangeEndValueChanged(pin);
        	}
        };
        pinIdentifierPinMaxValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinIdentifierPinMaxValueChanged(pin);
        	}
        };
        pinMajorDivisionsCountChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinMajorDivisionsCountChanged(pin);
        	}
        };
        pinPositionX_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinPositionX_ValueChanged(pin);
        	}
        };
        pinPositionY_ValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinPositionY_ValueChanged(pin);
        	}
        };
        pinRangeColorChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinRangeColorChanged(pin);
        	}
        };
        pinCaptionColorChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinCaptionColorChanged(pin);
        	}
        };
        pinSkalarColorChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinSkalarColorChanged(pin);
        	}
        };
        pinBackgroundColor1Changed = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinBackgroundColor1Changed(pin);
        	}
        };
        pinBackgroundColor2Changed = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinBackgroundColor2Changed(pin);
        	}
        };
        pinBackgroundColor3Changed = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinBackgroundColor3Changed(pin);
        	}
        };
        pinBackgroundColor4Changed = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinBackgroundColor4Changed(pin);
        	}
        };
        pinBackgroundColor5Changed = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinBackgroundColor5Changed(pin);
        	}
        };
        pinFrameColorChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinFrameColorChanged(pin);
        	}
        };
        pinShowValueAsTextChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinShowValueAsTextChanged(pin);
        	}
        };
        pinIdentifierPinMinValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinIdentifierPinMinValueChanged(pin);
        	}
        };
        pinFaktorOffsetChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinFaktorOffsetChanged(pin);
        	}
        };
        pinLeadingZerosChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinLeadingZerosChanged(pin);
        	}
        };
        pinSmoothValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinSmoothValueChanged(pin);
        	}
        };
        pinSkalarAngleStartChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinSkalarAngleStartChanged(pin);
        	}
        };
        pinSkalarAngleEndChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinSkalarAngleEndChanged(pin);
        	}
        };
        pinResetMaxValueChanged = new CallbackWrapper() {
        	@Override
        	public IPin run(IPin pin) {
        		return CircularGaugeTool.this.pinResetMaxValueChanged(pin);
        	}
        };
	}
	
	/**
	 * Self-re-posting tick: each run performs one smoothing step and, unless stopped, schedules
	 * the next one 10 ms later. Only one chain should be pending at a time, which is why setLayout
	 * removes callbacks before posting again.
	 */
	private final Runnable handlerMethod = new Runnable() {
        @Override
        public void run() {
        	handleSmoothValue();
        	// The flag is only checked after the step, so one further step still runs after OnStop
        	// or OnDelete before the chain ends.
        	if(!handlerStop)
        		smoothHandler.postDelayed(this, 10);
        }
	};

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#setContext(android.content.Context)
	 */
	@Override
	public void  setContext(Context c){
		// The view gets the page context first, then the tool keeps its own copy for getContext.
		gaugeView.setPageContext(c);
		mContext=c;
    
	}
	
	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#getContext()
	 */
	@Override
	public Context getContext(){
		return mContext;
	}
	
	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#ShowView()
	 */
	@Override
	public boolean ShowView() {
		return false;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#IsDeletable()
	 */
	@Override
	public boolean IsDeletable() {
		return false;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#getToolContainer()
	 */
	@Override
	public TView getToolContainer() {
		
		// The view itself is the container. The position handlers move the gauge by calling setX
		// and setY on it.
		return gaugeView;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#AddInitMethod()
	 */
	@Override
	public void AddInitMethod() {
		
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#InitModulePins()
	 */
	@Override
	public void InitModulePins() {
		
		// ModuleConnector must be a selroVia Connector, or this cast throws ClassCastException. It
		// must also have been set, which setModuleConnector does just before calling here.
		Connector moduleConnector = (Connector)ModuleConnector;
     
		// The measured-value pin is the only one created with PinSaveType.None; every other pin
		// here uses DataOnly.
		CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)7233,PinType.Float32,(float)0f,(String)"Wert",SaveFileType.Configuration,PinSaveType.None);
    	// Each addCallback relies on getPin returning the pin that the CreatePin call just before
    	// it made under the same id.
    	moduleConnector.getPin(7233).addCallback(pinValueChanged);
    	
    	// Position X and Y in pixels; their handlers do not move the view, they convert the pixels
    	// into the percentage pins below.
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268439809,PinType.Float32,(float)0f,(String)"Position X",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268439809).addCallback(pinPositionX_ValueChanged);
    	
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268440065,PinType.Float32,(float)0f,(String)"Position Y",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268440065).addCallback(pinPositionY_ValueChanged);
    	
    	// Percentage positions are what actually move the view, as fractions of the display
    	// resolution.
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268473857,PinType.Float32,(float)0f,(String)"Position X %",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268473857).addCallback(pinPositionXPercentage_ValueChanged);
    	
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268474113,PinType.Float32,(float)0f,(String)"Position Y %",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268474113).addCallback(pinPositionYPercentage_ValueChanged);
    	
    	// Height and width default to 50 percent. Only the width handler changes the layout, and
    	// it keeps the view square.
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268474369,PinType.Float32,(float)50f,(String)"Hoehe %",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268474369).addCallback(pinHeightPercentage_ValueChanged);
    	
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268474625,PinType.Float32,(float)50f,(String)"Breite %",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268474625).addCallback(pinWidthPercentage_ValueChanged);
    	
    	// The workspace id is stored as Int64, and its handler leaves everything unchanged.
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)255,PinType.Int64,(long)0,(String)"Workspace Id",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(255).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);
    	
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268443394,PinType.String,"rpm","Einheit",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268443394).addCallback(pinIdentifierPinUnit_ValueChanged);
    	
    	// The three range colours, optimal, lower and upper, all go through pinRangeColorChanged.
    	// That handler rereads all three in CalcRangeArray, so their order of arrival does not
    	// matter.
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268617986,PinType.String,"#006400", "Farbe des optimaler Bereich",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268617986).addCallback(pinRangeColorChanged);
    	
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268619778,PinType.String, "#FF8C00","Farbe des unteren Bereichs", SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268619778).addCallback(pinRangeColorChanged);
    	
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268620034, PinType.String,"#8B0000","Farbe des oberen Bereichs", SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin(268620034).addCallback(pinRangeColorChanged);
    	
    	// The three background colours are passed straight to the view as strings by their own
    	// handlers.
    	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268632578,PinType.String,"#CCCCCC",(String)"Hintergrundfarbe 1",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268632578).addCallback(pinBackgroundColor1Changed);
	   	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268632834,PinType.String,"#888888",(String)"Hintergrundfarbe 2",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268632834).addCallback(pinBackgroundColor2Changed);
	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268633090,PinType.String,"#444444",(String)"Hintergrundfarbe 3",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268633090).addCallback(pinBackgroundColor3Changed);
	   
	   	
	   	// The left and right needle colours are routed to the handlers named
	   	// pinBackgroundColor4Changed and pinBackgroundColor5Changed, which set needle colours on
	   	// the view.
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268640002,PinType.String,"#B00A13",(String)"Zeigerfarbe links",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268640002).addCallback(pinBackgroundColor4Changed);
	   	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268640258,PinType.String,"#FC121E",(String)"Zeigerfarbe rechts",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268640258).addCallback(pinBackgroundColor5Changed);
	   	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268637698,PinType.String,"#FF000000",(String)"Rahmenfarbe",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268637698).addCallback(pinFrameColorChanged);
	  	
	  	// Int32 flag where exactly 1 turns the text readout on; pinShowValueAsTextChanged treats
	  	// any other integer as off.
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268637952,PinType.Int32,(int)1,(String)"Wert als Text anzeigen",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268637952).addCallback(pinShowValueAsTextChanged);
	  	
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268633346,PinType.String,"#FFFFFFFF",(String)"Skalarfarbe",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268633346).addCallback(pinSkalarColorChanged);
	  	
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268633602,PinType.String,"#FFFFFFFF",(String)"Beschriftungsfarbe",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268633602).addCallback(pinCaptionColorChanged);
	  
	   	// Scale defaults: optimal range 800 to 5000, display range 0 to 6000 and step size 1000.
	   	// These are passed as int literals to pins typed Float32.
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268617217,PinType.Float32,800,(String)"optimaler Bereich Start",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268617217).addCallback(pinOptimalRangeStartValueChanged);
	    
	    CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268617473,PinType.Float32,5000,(String)"optimaler Bereich Ende",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268617473).addCallback(pinOptimalRangeEndValueChanged);
	   	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268443137,PinType.Float32,6000,(String)"max. Wert der Anzeige",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268443137).addCallback(pinIdentifierPinMaxValueChanged);
	   	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268442881,PinType.Float32,0,(String)"min. Wert der Anzeige",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268442881).addCallback(pinIdentifierPinMinValueChanged);
	   	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268617729,PinType.Float32, 1000,(String)"Schrittweite",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268617729).addCallback(pinMajorDivisionsCountChanged);
	   	
	   	// Factor and offset have a no-op handler because pinValueChanged and
	   	// pinResetMaxValueChanged read both pins afresh on every call.
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268451585,PinType.Float64,1d,"Faktor",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268451585).addCallback(pinFaktorOffsetChanged);
	   	
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268451329,PinType.Float64,0d,"Offset",SaveFileType.Configuration,PinSaveType.DataOnly);
	   	moduleConnector.getPin(268451329).addCallback(pinFaktorOffsetChanged);
	  	
	   	// Number of decimal places; pinLeadingZerosChanged caps it at 6.
	   	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268612352,PinType.Int32,0,"Anzahl d. Nachkommastellen",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268612352).addCallback(pinLeadingZerosChanged);
	  	
	  	// The smoothing default of 2 halves the remaining gap to the target on each 10 ms tick.
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268639745,PinType.Float64,2d,"Glättung",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268639745).addCallback(pinSmoothValueChanged);
	  	
	  	// Start and end angles of the scale, 30 and 330 by default, are passed to the view
	  	// unchanged.
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268644353,PinType.Float32,30f,"Startwinkel der Skalar",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268644353).addCallback(pinSkalarAngleStartChanged);
	  	
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268644609,PinType.Float32,330f,"Endwinkel der Skalar",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268644609).addCallback(pinSkalarAngleEndChanged);
		  	
	  	// The alarm list starts as an empty Integer array and gets no callback here.
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268637441,PinType.Int32,new Integer[] { }, "Liste der Alarme",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	
	  	// The max-mode flag gets no callback; pinValueChanged reads it on every new reading
	  	// instead.
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268652033,PinType.Int32,0,"nur max. Wert anzeigen an/aus",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	
	  	CommunicationFunctions.CreatePin(moduleConnector,(int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)268652289,PinType.Int32,0,"max. Wert zurücksetzen",SaveFileType.Configuration,PinSaveType.DataOnly);
	  	moduleConnector.getPin(268652289).addCallback(pinResetMaxValueChanged);
	  	
     	// Gives the view a unit and a zero target before any pin handler has run.
     	gaugeView.setTextUnit("rpm");
     	gaugeView.setTargetValue(0);
     	// The view receives the same connector, cast to Connector.
     	gaugeView.setModuleConnector((Connector)ModuleConnector);
     	// Replaying the step-size pin also runs CalcRangeArray. That must happen last, because it
     	// reads the range, colour and min/max pins created above.
     	IPin tempPin = moduleConnector.getPin(268617729);
     	pinMajorDivisionsCountChanged(tempPin);
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#getToolPath()
	 */
	@Override
	public String getToolPath() {
		
		return ToolPath;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#setToolPath(java.lang.String)
	 */
	@Override
	public void setToolPath(String val) {
	

	}

	@Override
	public IConnector getModuleConnector() {
		
		return ModuleConnector;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#setModuleConnector(jalviRex.IConnector)
	 */
	@Override
	public void setModuleConnector(IConnector Connector) {
		// Assigning the connector immediately creates and wires all pins. Every handler that reads
		// ModuleConnector depends on this call having happened.
		ModuleConnector=Connector;
		InitModulePins();
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#getShowName()
	 */
	@Override
	public String getShowName() {
		
		// Returns a fixed display name; setShowName leaves it unchanged.
		return "Rundinstrument";
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#setShowName(java.lang.String)
	 */
	@Override
	public void setShowName(String val) {
		

	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#isShowInToolBox()
	 */
	@Override
	public boolean isShowInToolBox() {
		
		return false;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#setShowInToolBox(boolean)
	 */
	@Override
	public void setShowInToolBox(boolean val) {
		

	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#isSelected()
	 */
	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#setIsSelected(boolean)
	 */
	@Override
	public void setIsSelected(boolean val) {
		isSelected=val;
	}

	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#OnDelete()
	 */
	@Override
	public void OnDelete() {
		// Only stops the smoothing loop after its next tick. The view and the pin callbacks stay
		// as they are.
		handlerStop=true;
    	
	}
	
	
	/* (non-Javadoc)
	 * @see jalviRex.IVisualTool#OnStop()
	 */
	@Override
	public void OnStop() {
		handlerStop=true;
    	
	}
	
	/**
	 * Sets both sides of the square view from the width percentage of the display's short or long
	 * side, chosen by orientation.
	 */
	private IPin pinWidthPercentage_ValueChanged(IPin pin){
		
    	int tempSize=0;
		    	
    	int displayWidth = Extras.GetDisplayResolutionWidth();
    	// In vertical orientation the display width is the base; otherwise the display height is
    	// used.
    	if(Extras.GetDisplayOrientation()==DisplayOrientation.Vertical)
    		displayWidth = Extras.GetDisplayResolutionWidth();
    	else
    		displayWidth = Extras.GetDisplayResolutionHeight();
    	
    	// Parsing the value's text form accepts any pin value whose toString is a number. Any
    	// other text makes parseFloat throw NumberFormatException.
    	float fWidth = Float.parseFloat(pin.getValue().toString());
    	// Example: on a base of 1080 px, 50 percent gives 540.0, which rounds to a 540 px square.
    	float fFinalWidth = (float)((double)displayWidth*fWidth/100.0);
    	tempSize=Math.round(fFinalWidth);
    	layoutWidh=tempSize;
    	// the gauge is kept square
    	RelativeLayout.LayoutParams borderParam =new RelativeLayout.LayoutParams(layoutWidh,layoutWidh);    	
    	gaugeView.setLayoutParams(borderParam);
		
		return pin; 
	}
	
	/**
	 * Height is not applied on its own because the width handler already sets both sides.
	 */
	private IPin pinHeightPercentage_ValueChanged(IPin pin){
		return pin; 
	}
	
	private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin){
		return pin; 
	}

	
	/**
	 * Example: 25 percent of a 1080 px display width gives setX(270). The width is used whatever
	 * the orientation.
	 */
	private IPin pinPositionXPercentage_ValueChanged(IPin pin){
    	int WorkspaceWidth=Extras.GetDisplayResolutionWidth();
    	float fPos = ((Number) pin.getValue()).floatValue();
    	float fFinal = (float)(((WorkspaceWidth/100.0)*fPos));
    	getToolContainer().setX(fFinal);
    	return pin;
	}
	
	/**
	 * Same as the X case but against the display height, applied with setY.
	 */
	private IPin pinPositionYPercentage_ValueChanged(IPin pin){
    	int WorkspaceHeight=Extras.GetDisplayResolutionHeight();
    	float fPos = ((Number) pin.getValue()).floatValue();
    	float fFinal = (float)(((WorkspaceHeight/100.0)*fPos));
    	getToolContainer().setY(fFinal);
    	return pin;
	}
	
	
	/**
	 * Converts a pixel X into the percentage pin. Example: 270 px on a 1080 px width gives 25.0.
	 * The view only moves when the percentage handler runs.
	 */
	private IPin pinPositionX_ValueChanged(IPin pin){
		Connector moduleConnector = (Connector)ModuleConnector;
		int WorkspaceWidth=Extras.GetDisplayResolutionWidth();
		IPin progPin=moduleConnector.getPin(268473857);
	   	float fPos = ((Number) pin.getValue()).floatValue(); 
	   	double fFinal = (double)(((double)fPos/WorkspaceWidth)*100f);
	   	progPin.setValue((float)fFinal);
	   	return pin;
	}
	
	private IPin pinPositionY_ValueChanged(IPin pin){
		Connector moduleConnector = (Connector)ModuleConnector;
		int WorkspaceHeight=Extras.GetDisplayResolutionHeight();
		IPin progPin=moduleConnector.getPin(268474113);
	   	float fPos = ((Number) pin.getValue()).floatValue(); 
	   	double fFinal = (double)(((double)fPos/WorkspaceHeight)*100f);
	   	progPin.setValue((float)fFinal);
	   	return pin;
	}
	
	/**
	 * Sets the scale step on the view, then refreshes colours and scale limits through
	 * CalcRangeArray.
	 */
	private IPin pinMajorDivisionsCountChanged(IPin pin){
		float val = Float.parseFloat(pin.getValue().toString());
		gaugeView.setStepSize(val);
		CalcRangeArray();
		return pin;
	}
	
	/**
	 * The new maximum itself is not used here; CalcRangeArray rereads it from its pin along with
	 * the minimum.
	 */
	private IPin pinIdentifierPinMaxValueChanged(IPin pin){
		CalcRangeArray();
		return pin;
	}
	
	private IPin pinIdentifierPinMinValueChanged(IPin pin){
		CalcRangeArray();
		return pin;
	}
	
	/**
	 * The optimal bound goes to the view directly and is then re-applied along with colours and
	 * scale limits.
	 */
	private IPin pinOptimalRangeStartValueChanged(IPin pin){
		double val = Double.valueOf(pin.getValue().toString());
		gaugeView.setOptimalRangeStart(val);
		CalcRangeArray();
		return pin;
	}
	
	private IPin pinOptimalRangeEndValueChanged(IPin pin){
		double val = Double.valueOf(pin.getValue().toString());
		gaugeView.setOptimalRangeEnd(val);
		CalcRangeArray();
		return pin;
	}
	
	/**
	 * Rereads the range colours and the min/max display values from their pins and pushes them to
	 * the view. Every pin it reads must already exist, or getPin's result is dereferenced on null.
	 */
	private void CalcRangeArray(){
		
		IPin tempPin=ModuleConnector.getPin(268617217);
		IPin tempPin2=ModuleConnector.getPin(268617473);
		IPin tempPin3=ModuleConnector.getPin(268443137);
		IPin tempPin4=ModuleConnector.getPin(268442881);
		
		ModuleConnector.getPin(268617729);
		IPin colorPin1=ModuleConnector.getPin(268617986);
		IPin colorPin2=ModuleConnector.getPin(268620034);
		IPin colorPin3=ModuleConnector.getPin(268619778);
		String mystr1 = colorPin1.getValue().toString();
		String mystr2 = colorPin2.getValue().toString();
		String mystr3 = colorPin3.getValue().toString();
		
		// The lower-range colour comes from the "Farbe des unteren Bereichs" pin and the
		// upper-range colour from "Farbe des oberen Bereichs".
		gaugeView.setLowRangeColor(mystr3);
		gaugeView.setHighRangeColor(mystr2);
		gaugeView.setOptimalRangeColor(mystr1);
		 
		float tempStart = ((Number) tempPin.getValue()).floatValue();
		float tempEnd = ((Number) tempPin2.getValue()).floatValue();
		float maxDisplayValue =((Number) tempPin3.getValue()).floatValue();
		float minDisplayValue =((Number) tempPin4.getValue()).floatValue();
		// The display minimum and maximum become the scale's start and end values.
		gaugeView.setScaleStartValueOriginal(minDisplayValue);
		gaugeView.setScaleEndValueOriginal(maxDisplayValue);
	}
	
	private IPin pinRangeColorChanged(IPin pin){
		CalcRangeArray();
		return pin;
	}
	
	/**
	 * Nothing is cached, because factor and offset are read on demand for each reading.
	 */
	private IPin pinFaktorOffsetChanged(IPin pin){
		return pin;
	}

	
	private IPin pinCaptionColorChanged(IPin pin){
		gaugeView.setCaptionColor(pin.getValue().toString());
		return pin;
	}
	
	private IPin pinSkalarColorChanged(IPin pin){
		gaugeView.setScaleTextColor(pin.getValue().toString());
		return pin;
	}
	
	private IPin pinBackgroundColor1Changed(IPin pin){
		gaugeView.setBackground1(pin.getValue().toString());
		return pin;
	}
	
	private IPin pinBackgroundColor2Changed(IPin pin){
		gaugeView.setBackground2(pin.getValue().toString());
		return pin;
	}
	
	private IPin pinBackgroundColor3Changed(IPin pin){
		gaugeView.setBackground3(pin.getValue().toString());
		return pin;
	}
	
	private IPin pinBackgroundColor4Changed(IPin pin){
		gaugeView.setLeftNeedleColor(pin.getValue().toString());
		return pin;
	}
	
	private IPin pinBackgroundColor5Changed(IPin pin){
		gaugeView.setRightNeedleColor(pin.getValue().toString());
		return pin;
	}
	private IPin pinFrameColorChanged(IPin pin){
		gaugeView.setFrameColor(pin.getValue().toString());
		return pin;
	}
	
	/**
	 * Turns the Int32 flag into the view's show-text switch: exactly 1 shows the text, any other
	 * integer hides it.
	 */
	private IPin pinShowValueAsTextChanged(IPin pin){
		boolean istvar;
		String mystr102 = pin.getValue().toString();
		// Integer.valueOf on the text form throws NumberFormatException if the value is not a
		// plain integer, for example "1.0".
		int jj=Integer.valueOf(mystr102);
		if(jj==1)
			istvar=true;
		else
			istvar=false;
		gaugeView.setShowValueAsText(istvar);
		return pin;
	}
	
	/**
	 * Scales each new reading and decides what the smoothing loop should move towards. It only
	 * sets the value field; the view is updated later by handleSmoothValue.
	 */
	private IPin pinValueChanged(IPin pin){
	
		tempValue=((Number) pin.getValue()).floatValue();
		
		float factor =1;
		float offset=0;
		boolean maxMode=false;

		// A missing factor, offset or max-mode pin falls back to factor 1, offset 0 and max mode
		// off.
		IPin progPin1=getModuleConnector().getPin(268451585); //Faktor
		IPin progPin2=getModuleConnector().getPin(268451329); //Offset
		IPin progPin3=getModuleConnector().getPin(268652033); //nur max. Wert anzeigen
		if(progPin1!=null)
			factor = ((Number)progPin1.getValue()).floatValue();
		
	    if(progPin2!=null)
			offset =((Number) progPin2.getValue()).floatValue();

	    if(progPin3!=null){
	    	int tempFlag=((Number)progPin3.getValue()).intValue();
	    	if(tempFlag==1)
	    		maxMode=true;
	    	else
	    		maxMode=false;
	    }
		
	    // Example: a raw 50 with factor 2 and offset 10 becomes 50*2+10 = 110.
	    tempValue=tempValue*factor+offset;
	    
	    IPin resetPin=getModuleConnector().getPin(268652289);
		// A reset flag of 1 at this point forces the reading through even in max mode.
		int resetFlag=((Number)resetPin.getValue()).intValue();
		// In max mode the target only changes on a new maximum. Example: 110 is above the initial
		// maximum of 0, so it is stored and shown. A following 90 leaves 110 in place unless the
		// reset flag is 1.
		if(maxMode && tempValue>maxValue){
	    	maxValue=tempValue;
	    	value=tempValue;
	    }
		else if(!maxMode || resetFlag==1) {
			value=tempValue;
			maxValue=0;
		}
		
		return pin;
	}
	
	/**
	 * Clamps the decimal count to at most 6 and writes the clamped value back to the pin. Values
	 * below 6, including negatives, pass through unchanged.
	 */
	private IPin pinLeadingZerosChanged(IPin pin){
		int tempVal = ((Number)pin.getValue()).intValue();
	   	if(tempVal>6) {
	   		tempVal=6;
	   		pin.setValue(6);
	   	}
		gaugeView.setLeadingZeros(tempVal);
		return pin;
	}
	
	/**
	 * Only stores the divisor. The lower limit of 1 is applied on each tick in handleSmoothValue.
	 */
	private IPin pinSmoothValueChanged(IPin pin){
		double tempVal = ((Number)pin.getValue()).doubleValue();
	   	tau = tempVal;
		return pin;
	}
	
	/**
	 * Both angle handlers pass the pin value to the view unchanged; no ordering between start and
	 * end is enforced.
	 */
	private IPin pinSkalarAngleStartChanged(IPin pin){
		float tempVal = ((Number)pin.getValue()).floatValue();
		gaugeView.setStartAngle(tempVal);
		return pin;
	}
	
	private IPin pinSkalarAngleEndChanged(IPin pin){
		float tempVal = ((Number)pin.getValue()).floatValue();
		gaugeView.setEndAngle(tempVal);
		return pin;
	}
	
	/**
	 * A nonzero pin value clears the held maximum and replays the last reading, after which the
	 * pin is set back to 0.
	 */
	private IPin pinResetMaxValueChanged(IPin pin){
		int tempVal = ((Number)pin.getValue()).intValue();
		if(tempVal!=0){
			float factor =1;
			float offset =0;
			IPin tempPin1=getModuleConnector().getPin(268451585); //Faktor
			IPin tempPin2=getModuleConnector().getPin(268451329); //Offset

			if(tempPin1!=null)
				factor = ((Number)tempPin1.getValue()).floatValue();
			
			// The same factor/offset defaults as pinValueChanged are used, so the reverse step
			// matches the forward one. A factor of 0 makes the division below give an infinite or
			// NaN float.
			if(tempPin2!=null)
				offset =((Number) tempPin2.getValue()).floatValue();

			// back to the raw value, pinValueChanged applies factor and offset again
			tempValue = (tempValue-offset)/factor;
			// Clearing the maximum first means the replayed reading is compared against 0 in max
			// mode. Example: 110 becomes both the new maximum and the target.
			maxValue=0;
			IPin valuePin=getModuleConnector().getPin(7233);
			// Example: a last scaled value of 110 with factor 2 and offset 10 writes (110-10)/2 =
			// 50 back to the value pin.
			valuePin.setValue(tempValue);
			// Called directly so the replay happens now, whatever setValue does with callbacks.
			pinValueChanged(valuePin);
			// Clearing the pin lets the next nonzero write trigger another reset.
			pin.setValue(0);
		
		}
		return pin;
	}
		
	/**
	 * Passes the unit text to the view as is; an empty string is passed through as well.
	 */
	private IPin pinIdentifierPinUnit_ValueChanged(IPin pin){
		
		String mystr1 = pin.getValue().toString();
    	gaugeView.setTextUnit(mystr1);
    	return pin;
	}
	
	// moves the displayed value towards the target value, tau sets the smoothing
	private void handleSmoothValue(){
		// A divisor below 1 would overshoot the target, so it is raised to 1, which makes the
		// display jump straight to the target.
		if(tau<1)
			tau=1;
		
		// Example with tau 2 and value 100: 0 becomes 50000, then 75000, then 87500, which shows
		// as 50, 75 and 87.5.
		smoothValue+=(value*1000-smoothValue)/tau;
		
		double newVal = smoothValue/1000;
    	// The view is only updated when the filtered value changes, so it is not redrawn on idle
    	// ticks.
    	if(newVal!=lastValue){
    		lastValue=newVal;
    		gaugeView.setTargetValue((float)(newVal));
    	}
	}
	
	
	/**
	 * Pushes the stored pin values back into the view and restarts the smoothing loop if it was
	 * stopped. It needs the pins that InitModulePins creates.
	 */
	@Override
	public void setLayout(){
		IPin tempPin1=ModuleConnector.getPin(268473857);
		IPin tempPin2=ModuleConnector.getPin(268474113);
		IPin tempPin3=ModuleConnector.getPin(268474369);
		IPin tempPin4=ModuleConnector.getPin(268474625);
		IPin tempPin5=ModuleConnector.getPin(268617217); //optimalRangeStart
		IPin tempPin6=ModuleConnector.getPin(268617473); //optimalRangeEnd
		IPin tempPin7=ModuleConnector.getPin(268644353);
		IPin tempPin8=ModuleConnector.getPin(268644609);
		ModuleConnector.getPin(268440577);
		IPin tempPin10=ModuleConnector.getPin(268443394); //Einheit
		IPin tempPin11=ModuleConnector.getPin(268612352); //LeadingZeros
		IPin tempPin12=ModuleConnector.getPin(268639745); //Glättung
		
		// The unit, position, size, decimals, optimal range, smoothing and angles are replayed
		// through the same handlers that pin changes use.
		pinIdentifierPinUnit_ValueChanged(tempPin10);
		pinPositionXPercentage_ValueChanged(tempPin1);
		pinPositionYPercentage_ValueChanged(tempPin2);
		pinHeightPercentage_ValueChanged(tempPin3);
		pinWidthPercentage_ValueChanged(tempPin4);
		pinLeadingZerosChanged(tempPin11);
		pinOptimalRangeStartValueChanged(tempPin5);
		pinOptimalRangeEndValueChanged(tempPin6);
		pinSmoothValueChanged(tempPin12);
		pinSkalarAngleStartChanged(tempPin7);
		pinSkalarAngleEndChanged(tempPin8);
		
		// removeCallbacks drops any tick still pending from the stopped chain. Without it, that
		// tick would see handlerStop false again and re-post itself next to the new post, giving
		// two chains.
		if(handlerStop){
			handlerStop=false;
			smoothHandler.removeCallbacks(handlerMethod);
			smoothHandler.postDelayed(handlerMethod, 10);
		}
	}
	
	
}
