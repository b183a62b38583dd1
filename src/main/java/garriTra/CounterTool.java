/*
 * Implements a counter tool that keeps all of its state in connector pins rather than in fields.
 * setModuleConnector stores the connector and then creates the pins, registering the callbacks
 * that the constructor prepared. Each change of the input pin runs Count, which reads the range,
 * current-value and direction pins, steps the value by one, wraps or clamps it into the range,
 * writes it back, and sets the overflow pin on an upward wrap. Most view-related interface methods
 * are empty or return fixed values.
 */
package garriTra;

import android.content.Context;
import android.view.View;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import garriTra.Typen.CounterToolDirection;

import selroVia.Typen.Connector;

public class CounterTool implements IVisualTool  {

	private Context mContext = null;
	IConnector ModuleConnector = null;

	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;

	/**
	 * Wraps the private handlers in CallbackWrapper objects so InitModulePins can register them;
	 * they must exist before a connector is set.
	 */
	public CounterTool()
	{
		ShowName = "CounterTool";
		ToolPath = "garriTra.CounterTool";
		
		pinToggleIn_PropertyChanged =  new CallbackWrapper(){
			public IPin run(IPin sender)
			{
				return pinToggleIn_PropertyChanged(sender);
			}
			};
		pinRunMethod_PropertyChanged =  new CallbackWrapper(){
			public IPin run(IPin sender)
			{
				return pinRunMethod_PropertyChanged(sender);
			}
			};
	}

	@Override
	public boolean IsDeletable() {
		return false;
	}

	@Override
	public void InitModulePins()
	{
		// Assumes the connector is a selroVia Connector; any other IConnector makes this cast
		// throw ClassCastException. The input, overflow and run pins are created with
		// SaveFileType.None, unlike the range, value and direction pins.
		Connector connector = (Connector) ModuleConnector;
		
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 255L, PinType.Int64, (long)0, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 268457216L, PinType.Int32, (int)0, "Zähler Eingang", SaveFileType.None, PinSaveType.DataOnly);
		// Every change of this input pin triggers exactly one Count step through the wrapped
		// callback.
		connector.getPin(268457216L).addCallback(pinToggleIn_PropertyChanged);
		
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 268456705L, PinType.Int64, 0, "Zählbereich Start", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 268456961L, PinType.Int64, 0, "Zählbereich Ende", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 7216L, PinType.Int64, 0, "Zähler Wert", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 268463872L, PinType.Int64, 0, "Zähler Überlauf Ereignis", SaveFileType.None, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 268457472L, PinType.Int32, (int)0, "Zählrichtung Rauf/Runter", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 268462336L, PinType.Int32, (int)-1, "Methode Ausführen", SaveFileType.None, PinSaveType.DataOnly);
		connector.getPin(268462336L).addCallback(pinRunMethod_PropertyChanged);
	}
	


	private IPin pinRunMethod_PropertyChanged(IPin sender) 
	{
		return sender;
	}

	private IPin pinToggleIn_PropertyChanged(IPin sender) 
	{
		// Runs one counting step; the sender pin is returned unchanged.
		int countErg = this.Count();
		
		return sender;
	}

	
	/**
	 * Returns 0 for a normal step, 1 when the value passed max and 2 when it fell below min; every
	 * path writes the new value to the current-value pin. Pin values are read through Number, so
	 * any boxed numeric type works. Example for Up with min 0, max 9 and value 9: the value
	 * becomes 10, exceeds max, wraps to 0, the overflow pin is set to 1 and 1 is returned.
	 */
	private int Count()
	{
		Connector connector = (Connector) ModuleConnector;
		
		IPin pinMinValue = connector.getPin(268456705L);
		IPin pinMaxValue = connector.getPin(268456961L);
		IPin pinCurrentValue = connector.getPin(7216L);
		IPin pinRichtung = connector.getPin(268457472L);
		IPin pinCounterEvent = connector.getPin(268463872L);
		
		long min = ((Number) pinMinValue.getValue()).longValue();
		long max = ((Number) pinMaxValue.getValue()).longValue();
		long value = ((Number) pinCurrentValue.getValue()).longValue();
		int richtung = ((Number) pinRichtung.getValue()).intValue();
		
		// The direction pin holds an enum ordinal, so a value outside CounterToolDirection's range
		// throws ArrayIndexOutOfBoundsException. If the direction is neither Up nor Down, the
		// value is written back unchanged and 0 is returned.
		if (CounterToolDirection.values()[richtung] == CounterToolDirection.Up)
		{
			//Hochzählen
			value += 1;
			// Clears the overflow pin on every upward step, so it reads 1 only right after a wrap.
			pinCounterEvent.setValue(0);
			
			// Reached when the stored value was already below min; for example, with min 5 a value
			// of 2 becomes 3 and snaps to 5.
			if (value < min)
			{
				//vor dem Zählbereich
				//Wert zieht sich auf den minimalen Wert zurueck
				value = min;
				
				pinCurrentValue.setValue(value);
				return 2;
			}
			else if (value > max)
			{
				//faellt aus dem Zaehlbereich
				//zaehler beginnt von vorne
				value = min;
				
				pinCounterEvent.setValue(1);
				pinCurrentValue.setValue(value);
				return 1;
			}
		}
		else if (CounterToolDirection.values()[richtung] == CounterToolDirection.Down)
		{
			//Runterzaehlen
			value -= 1;
			
			// Counting down never touches the overflow pin. With min 0 and max 9, a value of 0
			// becomes -1 and wraps to 9. A value above the range, such as 12, becomes 11 and is
			// clamped to 9.
			if (value < min)
			{
				//vor dem Zaehlbereich
				//Wert zaehlt von hinten weiter
				value = max;
				
				pinCurrentValue.setValue(value);
				return 2;
			}
			else if (value > max)
			{
				//faellt aus dem Zaehlbereich
				//Wert zieht sich auf den maximalen Wert zurueck
				value = max;
				
				pinCurrentValue.setValue(value);
				return 1;
			}
		}
		
		pinCurrentValue.setValue(value);
		return 0;
	}
	
	private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin sender) 
	{
		return null;
	}

	private CallbackWrapper pinToggleIn_PropertyChanged;
	private CallbackWrapper pinRunMethod_PropertyChanged;
	
	@Override
	public void AddInitMethod() {

	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public View getToolContainer() {
		return null;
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
		return ModuleConnector;
	}

	@Override
	public void setModuleConnector(IConnector connector) {
		
		// The connector must be stored before InitModulePins runs, because that method reads it
		// from this field; each call creates the pins again on the given connector.
		ModuleConnector = connector;
			
		this.InitModulePins();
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


	@Override
	public void OnStop() 
	{
		
	}

	@Override
	public boolean ShowView() {
		return false;
	}
	@Override
	public void OnDelete() 
	{
	}

	@Override
	public void setLayout() {
	}


	@Override
	public void setContext(Context c) {
		this.mContext = c;
	}
	
}
