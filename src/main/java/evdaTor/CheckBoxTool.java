/*
 * Shows an Android CheckBox as a visual tool whose look is driven by pins on a module connector.
 * setModuleConnector stores the connector and calls InitModulePins, which creates each pin and
 * attaches the private handler that copies the pin's value onto the checkbox. The percentage
 * handlers find the workspace connector through this tool's own Workspace Id pin and scale their
 * value by the workspace width or height, so position and size follow the workspace. setLayout
 * replays those four percentage handlers, so it must run only after setModuleConnector has set
 * ModuleConnector.
 */
package evdaTor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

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

public class CheckBoxTool implements IVisualTool 
{
	/**
	 * Assigned only in setModuleConnector; the percentage handlers, InitModulePins and setLayout
	 * all cast or dereference it without a null check.
	 */
	IConnector ModuleConnector = null;
	
	String ToolPath = "";
	
	String ShowName = "";
	
	boolean ShowInToolBox = true;
	
	boolean IsSelected = false;
	
	public EventHandler GotFocus = null;
	
	public EventHandler LostFocus = null;
	
	/**
	 * Kept only for setContext and getContext; the checkbox itself is built from
	 * SystemApplicationManager.MainContextInstance, not from this context.
	 */
	private Context mContext;
	
	/**
	 * The checkbox and every CallbackWrapper field are created here, before any connector exists,
	 * because InitModulePins reads the checkbox's text and text size as pin defaults and passes
	 * these wrapper fields to addCallback.
	 */
	public CheckBoxTool() 
	{
		ShowName = "TextBox";
		
		ToolPath = "evdaTor.TextBoxTool";
		
		checkBox = new CheckBox(SystemApplicationManager.MainContextInstance);
		
		// Raw pixels, so getTextSize later returns 12 and the font-size pin starts at 12 in the
		// same unit its handler applies.
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
		
		// Each wrapper forwards run(p) to the private method of the same name, so a pin callback
		// reaches the matching handler and gets the same pin back.
		pinBackground_PropertyChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinBackground_PropertyChanged(p);
			}
		};
		pinFontFamily_PropertyChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinFontFamily_PropertyChanged(p);
			}
		};
		pinTextColor_PropertyChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinTextColor_PropertyChanged(p);
			}
		};
		pinText_PropertyChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinText_PropertyChanged(p);
			}
		};
		pinPositionX_ValueChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinPositionX_ValueChanged(p);
			}
		};
		pinPositionY_ValueChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinPositionY_ValueChanged(p);
			}
		};
		pinFontSize_PropertyChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinFontSize_PropertyChanged(p);
			}
		};
		pinHeight_PropertyChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinHeight_PropertyChanged(p);
			}
		};
		pinWidth_PropertyChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinWidth_PropertyChanged(p);
			}
		}; 
		pinPositionXPercentage_ValueChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinPositionXPercentage_ValueChanged(p);
			}
		};
		pinPositionYPercentage_ValueChanged =new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinPositionYPercentage_ValueChanged(p);
			}
		};
		pinWorkspaceModuleIdentifier_ValueChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinWorkspaceModuleIdentifier_ValueChanged(p);
			}
		};
		pinHeightPercentage_ValueChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinHeightPercentage_ValueChanged(p);
			}
		};
		pinWidthPercentage_ValueChanged = new CallbackWrapper()
		{
			public IPin run(IPin p) {
				return pinWidthPercentage_ValueChanged(p);
			}
		}; 
	}
	
	@Override
	public void setContext(Context c) {
		mContext = c;
	}

	@Override
	public Context getContext() {
		return mContext;
	}
	
	@Override
	public void OnDelete() {
	}
	/**
	 * The single view this tool owns; every handler mutates it, and getToolContainer returns it.
	 */
	private CheckBox checkBox;
	
	private CallbackWrapper pinBackground_PropertyChanged;
	/**
	 * An empty value leaves the background untouched, which covers the pin's "" default; any other
	 * text goes to Color.parseColor, such as "#FF0000", which throws IllegalArgumentException for
	 * a string it cannot parse.
	 */
	private IPin pinBackground_PropertyChanged(IPin pin) 
	{
		String value = pin.getValue().toString();
		if (!value.isEmpty())
		{
			checkBox.setBackgroundColor(Color.parseColor(value));
		}
		return pin;
	}
	
	private CallbackWrapper pinFontFamily_PropertyChanged;
	/**
	 * The pin's text is used as the font family name with normal style; the empty default is
	 * passed through unchanged.
	 */
	private IPin pinFontFamily_PropertyChanged(IPin pin) 
	{
		checkBox.setTypeface(Typeface.create(pin.getValue().toString(), Typeface.NORMAL));
		return pin;
	}
	
	private CallbackWrapper pinTextColor_PropertyChanged;
	/**
	 * Same empty-string guard as the background handler; the pin starts at "#000000", so a
	 * configured tool shows black text.
	 */
	private IPin pinTextColor_PropertyChanged(IPin pin) 
	{
		String value = pin.getValue().toString();
		if (!value.isEmpty())
		{
			checkBox.setTextColor(Color.parseColor(value));
		}
		return pin;
	}
	
	private CallbackWrapper pinText_PropertyChanged;
	private IPin pinText_PropertyChanged(IPin pin) 
	{
		checkBox.setText(pin.getValue().toString());
		return pin;
	}
	
	/**
	 * Hands the pin back without touching the view; horizontal placement is applied through the X
	 * percentage pin instead.
	 */
	private CallbackWrapper pinPositionX_ValueChanged;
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
	/**
	 * Float.parseFloat throws NumberFormatException on non-numeric text; the size is set in pixels
	 * to match the unit used in the constructor.
	 */
	private IPin pinFontSize_PropertyChanged(IPin pin) 
	{
		float size = Float.parseFloat(pin.getValue().toString());
		
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		
		return pin;
	}

	private CallbackWrapper pinHeight_PropertyChanged;
	private IPin pinHeight_PropertyChanged(IPin pin) 
	{
		return pin;
	}
	

	private CallbackWrapper pinWidth_PropertyChanged;
	private IPin pinWidth_PropertyChanged(IPin pin) 
	{
		return pin;
	}
	
	private CallbackWrapper pinPositionXPercentage_ValueChanged;
	/**
	 * The pin 0x000000FF, created in InitModulePins as "Workspace Id", names the workspace whose
	 * connector is looked up under this tool's app identifier. If no connector is found, the
	 * checkbox keeps its current X. Dividing by 100f keeps the math in float; integer division
	 * would turn any width below 100 into 0. Example: width 800, value 25 gives 8.0 * 25 = 200 px.
	 */
	private IPin pinPositionXPercentage_ValueChanged(IPin pin0) 
	{
		Connector connector = (Connector)ModuleConnector;
		
		Pin pin = (Pin)connector.getPin(0x000000FF);
		
		//workspace-identifier
		
		long workspaceIdentifier = (Long.parseLong(pin.getValue().toString()));
		
		Connector workspaceConnector = (Connector)SystemApplicationManager.GetConnectorId(connector.getAppIdentifier() , workspaceIdentifier);
		
		if(workspaceConnector != null)
		{
			// The workspace width pin is parsed with Integer.parseInt, so a value such as "800.5"
			// would throw NumberFormatException.
			IPin pin1 = workspaceConnector.getPin(0x10001601);
			
			int workspaceWidth = Integer.parseInt(pin1.getValue().toString());
			
			float positionXPercentage = Float.parseFloat(pin0.getValue().toString());
			
			float positionX = (workspaceWidth/100f) * positionXPercentage;
			
			checkBox.setX(positionX);
		}
		else
		{
			//keine Workspace - Position von Links.
		}
		
		return pin0;
	}
	
	private CallbackWrapper pinPositionYPercentage_ValueChanged;
	/**
	 * Mirrors the X handler but reads the workspace height pin and calls setY. Example: height
	 * 600, value 50 gives 6.0 * 50 = 300 px from the top.
	 */
	private IPin pinPositionYPercentage_ValueChanged(IPin pin0) 
	{
		Connector connector = (Connector)ModuleConnector;
		
		Pin pin = (Pin)connector.getPin(0x000000FF);
		
		//workspace-identifier
		
		long workspaceIdentifier = (Long.parseLong(pin.getValue().toString()));
		
		Connector workspaceConnector = (Connector)SystemApplicationManager.GetConnectorId(connector.getAppIdentifier() , workspaceIdentifier);
		
		if(workspaceConnector != null)
		{
			IPin pin1 = workspaceConnector.getPin(0x10001501);
			
			int workspaceHeight = Integer.parseInt(pin1.getValue().toString());
			
			float positionYPercentage = Float.parseFloat(pin0.getValue().toString());
			
			float positionY = (workspaceHeight/100f) * positionYPercentage;
			
			checkBox.setY(positionY);
		}
		else
		{
			//keine Workspace - Position von Oben.
		}
		
		return pin0;
	}

	private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
	/**
	 * Hands the pin back without acting, so changing the workspace id does not move or resize the
	 * view until a percentage pin changes or setLayout runs.
	 */
	private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin) 
	{
		return pin;
	}

	private CallbackWrapper pinHeightPercentage_ValueChanged;
	/**
	 * Scales by the workspace height like the Y handler, then rounds because setHeight takes whole
	 * pixels. Example: height 333, value 10 gives 33.3, rounded to 33.
	 */
	private IPin pinHeightPercentage_ValueChanged(IPin pin0) 
	{
Connector connector = (Connector)ModuleConnector;
		
		Pin pin = (Pin)connector.getPin(0x000000FF);
		
		//workspace-identifier
		
		long workspaceIdentifier = (Long.parseLong(pin.getValue().toString()));
		
		Connector workspaceConnector = (Connector)SystemApplicationManager.GetConnectorId(connector.getAppIdentifier() , workspaceIdentifier);
		
		if(workspaceConnector != null)
		{
			IPin pin1 = workspaceConnector.getPin(0x10001501);
			
			int workspaceHeight = Integer.parseInt(pin1.getValue().toString());
			
			float heightPercentage = Float.parseFloat(pin0.getValue().toString());
			
			float height = (workspaceHeight/100f) * heightPercentage;
			
			int dp = Math.round(height);
			
			checkBox.setHeight(dp);
		}
		else
		{
			//keine Workspace - setze Objekt nicht.
		}
		
		return pin0;
	}
	
	private CallbackWrapper pinWidthPercentage_ValueChanged;
	/**
	 * Width counterpart of the height handler. Example: width 250, value 30 gives 2.5 * 30 = 75.0,
	 * rounded to 75 and passed to setWidth.
	 */
	private IPin pinWidthPercentage_ValueChanged(IPin pin0) 
	{
		Connector connector = (Connector)ModuleConnector;
		
		Pin pin = (Pin)connector.getPin(0x000000FF);
		
		//workspace-identifier
		
		long workspaceIdentifier = (Long.parseLong(pin.getValue().toString()));
		
		Connector workspaceConnector = (Connector)SystemApplicationManager.GetConnectorId(connector.getAppIdentifier() , workspaceIdentifier);
		
		if(workspaceConnector != null)
		{
			IPin pin1 = workspaceConnector.getPin(0x10001601);
			
			int workspaceWidth = Integer.parseInt(pin1.getValue().toString());
			
			float widthPercentage = Float.parseFloat(pin0.getValue().toString());
			
			float width = (workspaceWidth/100f) * widthPercentage;
			
			int dp = Math.round(width);
			
			checkBox.setWidth(dp);
		}
		else
		{
			//keine Workspace - setze Objekt nicht.
		}
		
		return pin0;
	}
	
	
	@Override
	public boolean ShowView() {
		return false;
	}

	@Override
	public void InitModulePins() {
		Connector connector = (Connector)ModuleConnector;
		
		//Text
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10001002,PinType.String,checkBox.getText().toString(), "CheckBox Text",SaveFileType.Configuration,PinSaveType.DataOnly); 
		
		// The Text and Font Size defaults come from the live checkbox, so the pins start out
		// matching what the constructor set.
		connector.getPin(0x10001002).addCallback(pinText_PropertyChanged);
		
		//PositionX
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10001101,PinType.Float32,(float)0,"CheckBox Position X" , SaveFileType.Configuration,PinSaveType.DataOnly);
		
		connector.getPin(0x10001101).addCallback(pinPositionX_ValueChanged);

		//Position Y
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10001201,PinType.Float32,(float)0,"CheckBox Position Y" , SaveFileType.Configuration,PinSaveType.DataOnly);
		
		connector.getPin(0x10001201).addCallback(pinPositionY_ValueChanged);
		
		//PositionXPercentrage
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10009601,PinType.Float32,(float)0,"CheckBox Position X %", SaveFileType.Configuration,PinSaveType.DataOnly);

		// The four percentage pins all start at 0; when no workspace connector is found, their
		// handlers leave the view as it is.
		connector.getPin(0x10009601).addCallback(pinPositionXPercentage_ValueChanged);
		
		//PositionYPercentrage
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(), 0x10009701, PinType.Float32,(float)0,"CheckBox Position Y %", SaveFileType.Configuration,PinSaveType.DataOnly);
		
		connector.getPin(0x10009701).addCallback(pinPositionYPercentage_ValueChanged);
		
		//Hoehe in %
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(), 0x10009801, PinType.Float32,(float)0,"CheckBox Hoehe %", SaveFileType.Configuration,PinSaveType.DataOnly);
		
		connector.getPin(0x10009801).addCallback(pinHeightPercentage_ValueChanged);
		
		//Breite in %
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(), 0x10009901, PinType.Float32,(float)0,"CheckBox Breite %", SaveFileType.Configuration,PinSaveType.DataOnly);
				
		connector.getPin(0x10009901).addCallback(pinWidthPercentage_ValueChanged);
		
		//Schriftart: 
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10001302,PinType.String,"", "CheckBox Schriftart",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		connector.getPin(0x10001302).addCallback(pinFontFamily_PropertyChanged);
				
		// Schriftgröße:
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10001401,PinType.Float32,(float)checkBox.getTextSize(), "CheckBox Schriftgroeße",SaveFileType.Configuration,PinSaveType.DataOnly);
					
		connector.getPin(0x10001401).addCallback(pinFontSize_PropertyChanged);
		
		//Hintergrundfarbe
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10001802,PinType.String,"", "CheckBox Hintergrundfarbe",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		connector.getPin(0x10001802).addCallback(pinBackground_PropertyChanged);
		
		//Textfarbe
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10001902,PinType.String,"#000000", "CheckBox Textfarbe",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		connector.getPin(0x10001902).addCallback(pinTextColor_PropertyChanged);
		
		//Hoehe
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10002101,PinType.Float32,14f, "CheckBox Hoehe" ,SaveFileType.Configuration, PinSaveType.DataOnly); 
		
		connector.getPin(0x10002101).addCallback(pinHeight_PropertyChanged);
		
		// Breite 
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x10002201,PinType.Float32,54f, "CheckBox Breite" ,SaveFileType.Configuration, PinSaveType.DataOnly); 
						
		connector.getPin(0x10002201).addCallback(pinWidth_PropertyChanged);
		
		//Debug Pins
		
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x00001C20,PinType.Int32,0, "CheckBox Wert Integer_32",SaveFileType.Configuration,PinSaveType.DataOnly);
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x00001C30,PinType.Int64,0, "CheckBox Wert Integer_64",SaveFileType.Configuration,PinSaveType.DataOnly);
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x00001C41,PinType.Float32,0, "CheckBox Wert Float_32",SaveFileType.Configuration,PinSaveType.DataOnly);
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x00001C51,PinType.Float64,0, "CheckBox Wert Float_64",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		
		
		// Created last, after the handlers that read it are registered; those handlers look it up
		// only when they run. Its Int64 default of 0 keeps Long.parseLong on its value working
		// until a real id is set.
		CommunicationFunctions.CreatePin(connector,(int)connector.getAppIdentifier(),connector.getIdentifier(),0x000000FF,PinType.Int64, (long)0 , "Workspace Id", SaveFileType.Configuration , PinSaveType.DataOnly);
		
		connector.getPin(0x000000FF).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);
	}

	@Override
	public boolean IsDeletable() {
		return false;
	}

	@Override
	public void AddInitMethod() {
		
	}

	/**
	 * Returns the same instance each time, so callers see every change the pin handlers make.
	 */
	@Override
	public View getToolContainer() {
		return checkBox;
	}

	@Override
	public String getToolPath() {
		return null;
	}

	@Override
	public void setToolPath(String path) {
		
	}

	@Override
	public IConnector getModuleConnector() {
		return null;
	}

	/**
	 * The field is assigned before InitModulePins runs because that method reads ModuleConnector
	 * rather than taking the connector as a parameter.
	 */
	@Override
	public void setModuleConnector(IConnector connector) {
		ModuleConnector = connector;
		
		InitModulePins();
	}

	@Override
	public String getShowName() {
		return null;
	}

	@Override
	public void setShowName(String showName) {
		
	}

	@Override
	public boolean isShowInToolBox() {
		return false;
	}

	@Override
	public void setShowInToolBox(boolean val) {
		
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setIsSelected(boolean val) {
		
	}

	/**
	 * Fetches the current percentage pins and calls their handlers directly, so the view is
	 * refitted to the present workspace size even when no pin value has changed.
	 */
	@Override
	public void setLayout() {
		//Get Connector Pins
		
		IPin pinPositionXPercentage = ModuleConnector.getPin(0x10009601);

		IPin pinPositionYPercentage = ModuleConnector.getPin(0x10009701);
		
		//Höhe in %
		
		IPin pinHeightPercentage = ModuleConnector.getPin(0x10009801);
		
		//Breite in %
		
		IPin pinWidthPercentage = ModuleConnector.getPin(0x10009901);
		
		//Schriftgröße 
		
		ModuleConnector.getPin(0x10001401);
		
		//Positionen Setzen
		
		pinPositionXPercentage_ValueChanged(pinPositionXPercentage);
		
		// Position is applied before size, but each handler sets only its own property, so
		// swapping the order gives the same end state.
		pinPositionYPercentage_ValueChanged(pinPositionYPercentage);
		
		//Höhe Setzen
		
		pinHeightPercentage_ValueChanged(pinHeightPercentage);
		
		//Breite Setzen
		
		pinWidthPercentage_ValueChanged(pinWidthPercentage);
		
	}

	@Override
	public void OnStop() {
		
	}

}
