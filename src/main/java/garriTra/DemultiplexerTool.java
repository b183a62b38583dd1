/*
 * Turns a module into a demultiplexer: writing an index to the run pin copies the current input
 * value to the output function pin at that position. setModuleConnector stores the connector and
 * creates the fixed pins, registering wrapper callbacks on the count, type and run pins. A change
 * of the count pin or the type pin deletes the input pin and every output function pin, recreates
 * them with the type read from the type pin, and restores their saved connections. Output function
 * pins live at ids 65520 + i, and both the run handler and the rebuild find them through
 * GetInputPinList.
 */
package garriTra;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ConnectionAttributeObject;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class DemultiplexerTool 
      	implements IVisualTool
{
	    
    private Context mContext;
    
    @Override
    public void setContext(Context context) {
        mContext = context;
    }
    
	@Override
	public Context getContext()
	{
		return mContext;
	}

	 /**
     * Methode, die ausgeführt wird, wenn der Pin "Methode Ausführen" gesetzt wird.
     * Schreibt den Eingangswert auf die gewählte Ausgangsfunktion.
     */
    private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod)
    {
    	// Starts at -1 so that a value that is not an Integer, which makes the cast below throw,
    	// falls outside the range check and nothing is written.
    	int runMethod = -1;
    	try
    	{
            runMethod = (Integer)pinRunMethod.getValue();
    	}
    	catch (Exception e)
    	{}
    	Connector moduleConnector = (Connector)ModuleConnector;
    	
    	//Pins holen
    	IPin pinRunMethodReturnValue = moduleConnector.getPin(268462593L);
    	IPin pinValue = moduleConnector.getPin(268439554L);
    	List<PinAttributeObject> outputFunctionPinList = GetInputPinList();
    	
    	// The index is a position in the list as GetInputPinList returns it, not a pin id; with
    	// three output pins, 2 selects the third entry, while 3 or -1 does nothing.
    	if (runMethod <= outputFunctionPinList.size() - 1 && runMethod >= 0)
    	{
    		//Pin für die Methode Ausführen auswählen
    		PinAttributeObject p = outputFunctionPinList.get(runMethod);
    		IPin pinOutValue = moduleConnector.getPin(p.Id);
    		
    		//Methode ausführen und Rückgabewert auf 0, also aus, setzen
    		pinRunMethodReturnValue.setValue(0);
    		pinOutValue.setValue(pinValue.getValue());
    		// Resetting the run pin to -1 leaves it ready for the next index; if this write fires
    		// the callback again, -1 fails the range check, so the re-entry writes nothing.
    		pinRunMethod.setValue(-1);
    	}
    	return pinRunMethod;
    }
    
    /**
     * Despite its name, this collects the output function pins: those whose id shifted right by 8
     * equals 0xFF, which is ids 65280 to 65535, plus ids from 65520 up to below 0x10000000, where
     * the other module pins start. Output pins are created at 65520 + i.
     */
    private List<PinAttributeObject> GetInputPinList()
    {
    	List<PinAttributeObject> pinList = new ArrayList<PinAttributeObject>();
    	Connector moduleConnector = (Connector)ModuleConnector;
		PinAttributeObject[] temp = CommunicationFunctions.GetAttributesOfAllPinsInConnector(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier());
		for (PinAttributeObject p : temp)
		{
			if (p.Id >> 8 == 0xFF || (p.Id >= 65520L && p.Id < 0x10000000L))
				pinList.add(p);
		}
		return pinList;
    }
    
    
    
    /**
     * Methode, die ausgeführt wird, wenn sich der Pin-Typ ändert; legt die Pins mit dem neuen Typ an.
     */
    private IPin pinTypeChanged(IPin pin)
    {
    	// Rebuilding is left entirely to the count handler, which reads the type pin itself, so a
    	// type change recreates the same number of pins with the new type.
    	IPin pinCountInput = ModuleConnector.getPin(268448512L);
    	pinCountInputValues_PropertyChanged(pinCountInput);
    	return pin;
    }
    
    /**
     * Adapts the private count handler to the CallbackWrapper form that addCallback takes; field
     * initializers run before the constructor body, so all three wrappers exist by the time
     * setModuleConnector calls InitModulePins.
     */
    private CallbackWrapper pinCountInputValues_PropertyChanged = new CallbackWrapper() {
        public IPin run(IPin pinCountInputValues)
        {
        	return pinCountInputValues_PropertyChanged(pinCountInputValues);
        }
	};
    
    
    private CallbackWrapper pinTypeChanged = new CallbackWrapper() {
        public IPin run(IPin pinTypeChanged)
        {
        	return pinTypeChanged(pinTypeChanged);
        }
	};
	
	
	private CallbackWrapper pinRunMethod_PropertyChanged = new CallbackWrapper() {
        public IPin run(IPin pinRunMethodPropertyChanged)
        {
        	return pinRunMethod_PropertyChanged(pinRunMethodPropertyChanged);
        }
	};
    
    /**
     * Methode, die ausgeführt wird, wenn sich die Anzahl der Funktionsausgänge ändert.
     * Legt Eingangs- und Ausgangspins neu an und stellt deren Verbindungen wieder her.
     */
    private long countPinsOldValue;
    private IPin pinCountInputValues_PropertyChanged(IPin pinCountInputValues)
    {
        // The count pin may hold any Number, so it is read through longValue; the type pin value
        // is used as a PinType ordinal and must lie within PinType.values(), or the lookup throws.
        long countInputValues = ((Number)pinCountInputValues.getValue()).longValue();
        Connector moduleConnector = (Connector)ModuleConnector;
        IPin pinTypePin = ModuleConnector.getPin(7024L);
        Number pinTypeValue = (Number)pinTypePin.getValue();
        PinType pinType = PinType.values()[pinTypeValue.intValue()];
        // The old number of output pins is taken from the pins actually present, not from
        // countPinsOldValue, so the first run after InitModulePins, which creates no output
        // function pins, deletes nothing in the loop below.
        long countExPins = GetInputPinList().size();
        IPin pinValue = ModuleConnector.getPin(268439554L);
        // The input pin's connections are read before the pin is deleted so they can be recreated
        // once the replacement pin exists.
        List<ConnectionAttributeObject> tempOutputPinConnections = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);
        CommunicationFunctions.DeletePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), 268439554);
        List<ConnectionAttributeObject> tempFunctionPinConnections = new ArrayList<ConnectionAttributeObject>(); 
        // Deletes ids 65520 to 65520 + countExPins - 1, collecting their connections first; this
        // relies on the found output pins occupying that contiguous range.
        for (long i = 0; i < countExPins; i++)
        {
        	IPin p = moduleConnector.getPin(65520L + i);
        	tempFunctionPinConnections.addAll(SystemApplicationManager.GetAllConnectionsOfPin(p));
        	CommunicationFunctions.DeletePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), (int)(65520L + i));
        }
        List<String> functionNames = new ArrayList<String>();
        List<Integer> returnValues = new ArrayList<Integer>();
        functionNames.add("Init");
        returnValues.add(1);
        // The input pin is recreated with the type from the type pin and default 0, using
        // SaveFileType.Data where InitModulePins used Configuration.
        CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), 268439554L, pinType, 0, "Eingangswert", SaveFileType.Data);
        for (ConnectionAttributeObject connection : tempOutputPinConnections)
        {
        	CommunicationFunctions.CreatePinConnection(moduleConnector, connection.SourceAppId, connection.SourceConnectorId, connection.SourcePinId, connection.DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, connection.ConnectionType);
        }
        // Creates the new set of output pins at 65520 + i; going from 2 to 3 deletes 65520 and
        // 65521, then creates 65520, 65521 and 65522, named Ausgangsfunktion #0 to #2.
        for (long i = 0; i < countInputValues; i++)
        {
        	CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), 65520L + i, pinType, 0, "Ausgangsfunktion #" + i, SaveFileType.Data);
        	functionNames.add("Funktion #" + i);
        	returnValues.add(1);
        }
        // Saved output connections are replayed only after every new output pin has been created,
        // so a connection to any of them finds its pin.
        for (ConnectionAttributeObject connection : tempFunctionPinConnections)
        {
        	CommunicationFunctions.CreatePinConnection(moduleConnector, connection.SourceAppId, connection.SourceConnectorId, connection.SourcePinId, connection.DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, connection.ConnectionType);
        }
        
        countPinsOldValue = countInputValues;
        return pinCountInputValues;
    }
    
    private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
    
    
    private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin)
    {
    	return null;
    }
	
	public DemultiplexerTool()
    {
        ShowName = "DemultiplexerTool";
        ToolPath = "garriTra.DemultiplexerTool";
    }

    @Override
    public boolean ShowView()
    {
        return false;
    }

    @Override
    public void InitModulePins()
    {
    	Connector moduleConnector = (Connector)ModuleConnector;
    	
		    // Pins are created before their callbacks are added because getPin must find them; the
		    // count pin starts at 2, but output function pins are created only when the count or
		    // type handler runs.
		    CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 255L, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268448512L, PinType.Int32, 2, "Anzahl Funktionsausgänge", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(268448512L).addCallback(pinCountInputValues_PropertyChanged);
            
            //Inputpins for Demultiplexerfunktions
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268439554L, PinType.Int32, 0, "Eingangswert", SaveFileType.Configuration, PinSaveType.DataOnly);
            
            //Types
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 7024L, PinType.Int32, 0, "Pin Type", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(7024L).addCallback(pinTypeChanged);
            
            //RunMethod
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268462336L, PinType.Int32, -1, "Methode Ausführen", SaveFileType.None, PinSaveType.DataOnly);
            moduleConnector.getPin(268462336L).addCallback(pinRunMethod_PropertyChanged);
            // Created with SaveFileType.None like the run pin; the run handler sets it to 0 each
            // time it copies a value.
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268462593L, PinType.Int32, 0, "Rückgabewert", SaveFileType.None, PinSaveType.DataOnly);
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

    @Override
    public View getToolContainer()
    {
        return null;
    }

    String ToolPath = "";
    @Override
    public String getToolPath()
    {
        return null;
    }

    @Override
    public void setToolPath(String value)
    {
    }

    /**
     * Every handler casts this field to Connector, so the tool works only with that IConnector
     * implementation; it stays null until setModuleConnector runs.
     */
    IConnector ModuleConnector = null;
    @Override
    public IConnector getModuleConnector()
    {
        return ModuleConnector;
    }

    @Override
    public void setModuleConnector(IConnector value)
    {
        // The field is assigned before InitModulePins because that method reads it to create the
        // pins.
        ModuleConnector = value;
        InitModulePins();
    }

    String ShowName = "";
    @Override
    public String getShowName()
    {
        return null;
    }

    @Override
    public void setShowName(String value)
    {
    }

    boolean ShowInToolBox = true;
    @Override
    public boolean isShowInToolBox()
    {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean value)
    {
    }

    @Override
    public void setLayout(){}

    boolean IsSelected = false;
    @Override
    public boolean isSelected()
    {
        return false;
    }

    @Override
    public void setIsSelected(boolean value)
    {
    }
    
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

    @Override
    public void OnDelete()
    {
    }

    @Override
    public void OnStop()
    {
    }

}
