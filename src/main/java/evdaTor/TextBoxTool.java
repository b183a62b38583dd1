/*
 * Wraps an Android EditText as a visual tool whose text, look and layout are driven by pins on a
 * module connector. Attaching a connector through setModuleConnector stores it and runs
 * InitModulePins, which creates each pin with a starting value and registers one of the
 * CallbackWrapper objects built in the constructor. After that, changes to a pin's value reach the
 * matching private handler. The style handlers write text, typeface, size and colours straight
 * onto the EditText. The percentage handlers use the id held in pin 255 to find a second
 * connector, then scale that connector's size pins into pixels for position and size. setLayout
 * reruns those four handlers from the current pin values, so it needs a connector to be set first.
 */
package evdaTor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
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
 * Each instance owns exactly one EditText. Every handler writes to it, and getToolContainer hands
 * that same view to the host.
 */
public class TextBoxTool implements IVisualTool{ 
	
	/**
	 * Wrappers like this are built once in the constructor and later passed to addCallback in
	 * InitModulePins. Each forwards run(pin) to the private method with the same name as its
	 * field.
	 */
	private CallbackWrapper pinBackground_PropertyChanged;
	private CallbackWrapper pinFontFamily_PropertyChanged;
	private CallbackWrapper pinTextColor_PropertyChanged;
	private Context mContext;

	/**
	 * Only setModuleConnector assigns this. InitModulePins, every percentage handler and setLayout
	 * dereference it, and the handlers and InitModulePins cast it to Connector, so another
	 * IConnector implementation throws ClassCastException there.
	 */
	IConnector ModuleConnector=null;
    String ToolPath = ""; 
    String ShowName = ""; 
    boolean ShowInToolBox = true; 
    boolean IsSelected = false;
    public EventHandler GotFocus = null; 
    public EventHandler LostFocus = null; 
	
	
	private EditText textBox;
	
	
	/**
	 * Builds the view and all fourteen callback wrappers but creates no pins. Pins exist only
	 * after setModuleConnector has run.
	 */
	public TextBoxTool(){
		ShowName = "TextBox";
		ToolPath = "evdaTor.TextBoxTool";
        
		
		// The view is built with SystemApplicationManager.MainContextInstance rather than
		// mContext, so calling setContext later does not change the context the EditText uses.
		textBox = new EditText(SystemApplicationManager.MainContextInstance);
		// The size is set in raw pixels. InitModulePins seeds the font size pin from getTextSize,
		// which reports pixels, and pinFontSize_PropertyChanged applies values with the same unit,
		// so a value of 12 read back and written again stays 12.
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
		
		
		// Java keeps field and method names in separate namespaces, so
		// pinFontFamily_PropertyChanged(pin) inside run calls the private method, not this wrapper
		// field.
		pinFontFamily_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinFontFamily_PropertyChanged(pin);
            }
        };
        
        pinBackground_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinBackground_PropertyChanged(pin);
            }
        };
        
        pinTextColor_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinTextColor_PropertyChanged(pin);
            }
        };
        
		pinText_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinText_PropertyChanged(pin);
            }
        };
        
        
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
		
        pinFontSize_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinFontSize_PropertyChanged(pin);
            }
        };
		
        pinHeight_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinHeight_PropertyChanged(pin);
            }
        };
		
        pinWidth_PropertyChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinWidth_PropertyChanged(pin);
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
		
        pinWorkspaceModuleIdentifier_ValueChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                return pinWorkspaceModuleIdentifier_ValueChanged(pin);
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
		
	}
	
	@Override
	public void setContext(Context c) {
		// Only getContext reads this value back. The EditText keeps the context it was built with.
		mContext = c;
	}
	
	@Override
	public Context getContext() {
		return mContext;
	}
	
	
	@Override
	public void OnDelete()
	{ 
		
	}
	
	
	/**
	 * Reads the pin value as a family name and builds a normal-style typeface from it. If getValue
	 * returns null, the toString call throws NullPointerException before the view changes.
	 */
	private IPin pinFontFamily_PropertyChanged(IPin pin)
	{
		textBox.setTypeface(Typeface.create(pin.getValue().toString(), Typeface.NORMAL));
		return pin;
	}
	
	private IPin pinBackground_PropertyChanged(IPin pin)
	{
		// An empty value skips parseColor and leaves the current background in place. Any other
		// value must be a colour that Color.parseColor accepts, such as #RRGGBB, or it throws
		// IllegalArgumentException.
		String value = pin.getValue().toString();
		if (value.length() > 0)
		{
			textBox.setBackgroundColor(Color.parseColor(value));
		}
		return pin;
	}
	
	private IPin pinTextColor_PropertyChanged(IPin pin)
	{
		// This handler has no empty check, so the pin must hold a colour that Color.parseColor
		// accepts. Its starting value #000000 is one.
		textBox.setTextColor(Color.parseColor(pin.getValue().toString()));
		return pin;
	}
	
	
	private CallbackWrapper pinText_PropertyChanged;
	private IPin pinText_PropertyChanged(IPin pin)
	{
		// Replaces the whole text. Nothing in this class listens to the EditText, so text the user
		// types is not written back to this pin.
		textBox.setText(pin.getValue().toString());
		return pin;
	}
	
	
	private CallbackWrapper pinPositionX_ValueChanged;
	/**
	 * Returns the pin without moving the view. In this class, only the percentage handlers call
	 * setX or setY.
	 */
	private IPin pinPositionX_ValueChanged(IPin pin) 
    {  
		
		return pin;
    } 	
	
	private CallbackWrapper pinPositionY_ValueChanged;
	private IPin pinPositionY_ValueChanged(IPin pin) 
    {  
		
		return pin;
    }
	
	
	private CallbackWrapper pinFontSize_PropertyChanged;
	private IPin pinFontSize_PropertyChanged(IPin pin)
    { 
        // Float.parseFloat accepts values such as 18 or 18.5, which become setTextSize(PX, 18.5).
        // A non-numeric string throws NumberFormatException before the size changes.
        float size = Float.parseFloat(pin.getValue().toString()); 
        textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, size); 
        return pin;
    } 
	
	
	private CallbackWrapper pinHeight_PropertyChanged;
	/**
	 * Returns the pin unchanged. The view's height is set only by
	 * pinHeightPercentage_ValueChanged.
	 */
	private IPin pinHeight_PropertyChanged(IPin pin)
    {
        return pin;
    } 
	
	
	
	private CallbackWrapper pinWidth_PropertyChanged;
	/**
	 * Returns the pin unchanged. The view's width is set only by pinWidthPercentage_ValueChanged.
	 */
	private IPin pinWidth_PropertyChanged(IPin pin)
    {
        return pin;
    } 
	
	
	
	private CallbackWrapper pinPositionXPercentage_ValueChanged;
	
	private IPin pinPositionXPercentage_ValueChanged(IPin pin)
    {
		Connector moduleConnector = (Connector)ModuleConnector; 
		// Pin 255 is the one InitModulePins creates with the label Workspace Id and 0L as its
		// value. It holds the id of a second connector in the same app.
		Pin pinWorkspaceModule = (Pin)moduleConnector.getPin(255); 
		// Long.parseLong throws NumberFormatException if the pin holds text that is not a whole
		// number, so the view is not moved.
		long workspace_WorkspaceModuleIdentifier = Long.parseLong(pinWorkspaceModule.getValue().toString()); 
		// GetConnectorId looks up the second connector by this connector's app id and the parsed
		// id. When it returns null, the view stays where it is and the pin is still returned.
		Connector workspace_Connector = (Connector)SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), 
		                                                                                                        workspace_WorkspaceModuleIdentifier); 
		
		if(workspace_Connector != null) 
		{
		    IPin pinWorkspaceWidth = workspace_Connector.getPin(268441089); 
		    // The second connector's pin 268441089 must hold an integer string. A value such as
		    // 800.5 makes Integer.parseInt throw.
		    int workspaceWidth = Integer.parseInt(pinWorkspaceWidth.getValue().toString()); 
		    float percentage = Float.parseFloat(pin.getValue().toString()); 
		    // Dividing by 100f makes the whole expression float, so small widths are not truncated
		    // to zero. For example, width 800 at 25 percent gives 800 / 100f * 25 = 200.0, passed
		    // to setX in pixels.
		    float position = workspaceWidth / 100f * percentage; 
		    textBox.setX(position); 
		}
		
	    return pin;
    }
	
	
	private CallbackWrapper pinPositionYPercentage_ValueChanged;
	
	/**
	 * Does the same lookup as the X handler but reads pin 268440833 of the second connector and
	 * sets Y. Height 600 at 50 percent gives 600 / 100f * 50 = 300.0.
	 */
	private IPin pinPositionYPercentage_ValueChanged(IPin pin)
	{ 
	    Connector moduleConnector = (Connector)ModuleConnector; 
	    Pin pinWorkspaceModule = (Pin)moduleConnector.getPin(255); 
	    long workspace_WorkspaceModuleIdentifier = Long.parseLong(pinWorkspaceModule.getValue().toString());
	    Connector workspace_Connector = (Connector)SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(),
	                                                                                                            workspace_WorkspaceModuleIdentifier);
	    
	    if(workspace_Connector != null) 
	    {         
	        IPin pinWorkspaceHeight = workspace_Connector.getPin(268440833); 
	        int workspaceHeight = Integer.parseInt(pinWorkspaceHeight.getValue().toString());
	        
	        float percentage = Float.parseFloat(pin.getValue().toString()); 
	        float position = workspaceHeight / 100f * percentage;
	        
	        // setY takes the float directly with no rounding, so fractional results such as 60.1
	        // keep their fraction.
	        textBox.setY(position);
	    }
	    return pin;
	}
	 
	 
	
	
	private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
	
	/**
	 * Returns the pin without any layout. Changing the id in pin 255 only takes effect when a
	 * percentage pin changes or setLayout runs.
	 */
	private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin)
    {
        return pin;
    }
	
	

	
	
	private CallbackWrapper pinHeightPercentage_ValueChanged;
	
	/**
	 * Repeats the lookup and scales the second connector's pin 268440833 by this pin's percentage.
	 */
	private IPin pinHeightPercentage_ValueChanged(IPin pin)
    {  
        Connector moduleConnector = (Connector)ModuleConnector; 
        Pin pinWorkspaceModule = (Pin)moduleConnector.getPin(255); 
        long workspace_WorkspaceModuleIdentifier = Long.parseLong(pinWorkspaceModule.getValue().toString()); 
        Connector workspace_Connector = (Connector)SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), 
                                                                                                                workspace_WorkspaceModuleIdentifier);
        
        if(workspace_Connector != null) 
        {
            IPin pinWorkspaceHeight = workspace_Connector.getPin(268440833); 
            int workspaceHeight = Integer.parseInt(pinWorkspaceHeight.getValue().toString()); 
            float percentage = Float.parseFloat(pin.getValue().toString()); 
            float height = workspaceHeight / 100f * percentage; 
            // setHeight takes whole pixels, so the float is rounded rather than cut off. For
            // example, 600 at 12.5 percent gives 75.0, giving 75, and 601 at 10 percent gives
            // 60.1, giving 60.
            int h = Math.round(height);
            textBox.setHeight(h);
        }
        
        return pin;
    }
	
	
	
	private CallbackWrapper pinWidthPercentage_ValueChanged;

	
	/**
	 * Works like the height handler but reads pin 268441089 of the second connector and calls
	 * setWidth instead.
	 */
	private IPin pinWidthPercentage_ValueChanged(IPin pin)
    {
        Connector moduleConnector = (Connector)ModuleConnector; 
        Pin pinWorkspaceModule = (Pin)moduleConnector.getPin(255); 
        long workspace_WorkspaceModuleIdentifier = Long.parseLong(pinWorkspaceModule.getValue().toString());
        Connector workspace_Connector = (Connector)SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), 
                                                                                                                workspace_WorkspaceModuleIdentifier);
        
        if(workspace_Connector != null) 
        { 
            IPin pinWorkspaceWidth = workspace_Connector.getPin(268441089); 
            int workspaceWidth = Integer.parseInt(pinWorkspaceWidth.getValue().toString());
            float percentage = Float.parseFloat(pin.getValue().toString()); 
            float width = workspaceWidth / 100f * percentage; 
            // Rounding works the same way as for height. For example, 810 at 33 percent gives
            // about 267.3, giving 267, and 800 at 50 percent gives 400.
            int w = Math.round(width);
            textBox.setWidth(w);
        } 
        return pin;
    } 
	
	

	@Override
	public boolean ShowView()
	{
		
		return false;
	}
	
	
	
	@Override
	public void InitModulePins() {
		// Casting lets the CreatePin calls pass the concrete Connector. A null ModuleConnector
		// fails on getAppIdentifier with NullPointerException.
		Connector moduleConnector = (Connector) ModuleConnector;

		// The app id is narrowed to int for CreatePin, while the pin id is passed as a long
		// literal and later read back with an int literal of the same value.
		CommunicationFunctions.CreatePin(moduleConnector,
	            (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
	            268439554L, PinType.String, textBox.getText().toString(),
	            "TextBox Text", SaveFileType.Configuration,
	            PinSaveType.DataOnly);
		moduleConnector.getPin(268439554).addCallback(pinText_PropertyChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268439809L, PinType.Float32, 0.0f,
		          "TextBox Position X", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268439809).addCallback(pinPositionX_ValueChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268440065L, PinType.Float32, 0.0f,
		          "TextBox Position Y", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268440065).addCallback(pinPositionY_ValueChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268473857L, PinType.Float32, 0.0f,
		          "TextBox Position X %", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		// The four percentage pins registered from here on are the ones setLayout reads back by
		// the same ids.
		moduleConnector.getPin(268473857).addCallback(pinPositionXPercentage_ValueChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268474113L, PinType.Float32, 0.0f,
		          "TextBox Position Y %", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268474113).addCallback(pinPositionYPercentage_ValueChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268474369L, PinType.Float32, 0.0f,
		          "TextBox Hoehe %", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268474369).addCallback(pinHeightPercentage_ValueChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268474625L, PinType.Float32, 0.0f,
		          "TextBox Breite %", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268474625).addCallback(pinWidthPercentage_ValueChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268440322L, PinType.String, "",
		          "TextBox Schriftart", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268440322).addCallback(pinFontFamily_PropertyChanged);

		// The pin's first value is textBox.getTextSize(), which is 12 after the constructor, so
		// the stored size matches the view until the pin changes.
		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268440577L, PinType.Float32, textBox.getTextSize(),
		          "TextBox Schriftgroeße", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268440577).addCallback(pinFontSize_PropertyChanged);
		
		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268441602L, PinType.String, "",
		          "TextBox Hintergrundfarbe", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268441602).addCallback(pinBackground_PropertyChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268441858L, PinType.String, "#000000",
		          "Button Textfarbe", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268441858).addCallback(pinTextColor_PropertyChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268443905L, PinType.Float32, 14.0f,
		          "Button Hoehe", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268443905).addCallback(pinHeight_PropertyChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          268444161L, PinType.Float32, 54.0f,
		          "Button Breite", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(268444161).addCallback(pinWidth_PropertyChanged);

		// The four pins from 7200 to 7249 get no callback, so setting them changes nothing on the
		// view. They only hold Int32, Int64, Float32 and Float64 values.
		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          7200L, PinType.Int32, 0,
		          "Button Wert Integer_32", SaveFileType.Configuration,
		          PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          7216L, PinType.Int64, 0,
		          "Button Wert Integer_64", SaveFileType.Configuration,
		          PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          7233L, PinType.Float32, 0,
		          "Button Wert Float_32", SaveFileType.Configuration,
		          PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          7249L, PinType.Float64, 0,
		          "Button Wert Float_64", SaveFileType.Configuration,
		          PinSaveType.DataOnly);

		// This is the pin every percentage handler reads to find the second connector. Its
		// starting value 0L is what Long.parseLong sees until something else is written.
		CommunicationFunctions.CreatePin(moduleConnector,
		          (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(),
		          255L, PinType.Int64, 0L,
		          "Workspace Id", SaveFileType.Configuration,
		          PinSaveType.DataOnly);
		moduleConnector.getPin(255).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);
		
	} 
	
	@Override
	public boolean IsDeletable() { 
        // Returns false for every instance.
        return false;
	}
	
	
	
	@Override
	public void AddInitMethod() {
	}
	
	@Override
	public View getToolContainer() {
		return textBox;
	}
	
	
	@Override
	public String getToolPath() { 
		return null;
	} 
	@Override
	public void setToolPath(String val) { 
        
	} 
	
	 
    @Override
    public IConnector getModuleConnector() { 
        return null;
    }
    
    @Override
    public void setModuleConnector(IConnector val) { 
    	ModuleConnector = val;
    	InitModulePins();
    }
    
    
    
	@Override
    public String getShowName() {
		return null;
	} 
	@Override
    public void setShowName(String value) { 
    }
	
	
	@Override
	public boolean isShowInToolBox() {
		return false;
	} 
	@Override
	public void setShowInToolBox(boolean value) {
		
	}
	
	@Override
	public boolean isSelected() {
		return false;
	} 
	@Override
	public void setIsSelected(boolean value) {
		
	}

	
	
	@Override
	public void setLayout() {
		
		IPin pinXPercentage = ModuleConnector.getPin(268473857);
		IPin pinYPercentage = ModuleConnector.getPin(268474113);
		
		IPin pinHeightPercentage = ModuleConnector.getPin(268474369);
		IPin pinWidthPercentage = ModuleConnector.getPin(268474625);
		
		ModuleConnector.getPin(268440577);
		// X position, Y position, height and width are applied one after another. Each handler
		// reads its own pin, so none depends on the result of another.
		pinPositionXPercentage_ValueChanged(pinXPercentage);
		
		pinPositionYPercentage_ValueChanged(pinYPercentage);
		pinHeightPercentage_ValueChanged(pinHeightPercentage);
		pinWidthPercentage_ValueChanged(pinWidthPercentage);
	}
	
	
	@Override
	public void OnStop() {
		
	}


}
