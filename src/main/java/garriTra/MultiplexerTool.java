/*
 * Acts as a multiplexer module on a connector: writing an index to run pin 0x10006900 copies the
 * value of that input pin to pin 0x10001002. setModuleConnector stores the connector and creates
 * the pins, attaching callbacks to the count pin 0x10003300, the type pin 7024 and the run pin. A
 * change of either the count or the type deletes and recreates the value pin and up to 16 input
 * pins with ids from 0xFFF0, using the PinType held on pin 7024, and reconnects their saved
 * connections. All handlers share the ModuleConnector field, and the count handler also records
 * the last count it applied.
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

public class MultiplexerTool implements IVisualTool
{
	private Context mContext;
	
	/**
	 * Connector shared by all handlers; several of them cast it to Connector, so it must be that
	 * implementation and must be set before any callback runs.
	 */
	IConnector ModuleConnector = null;
	
	String ToolPath = "";
	String ShowName = "";
	@Override
	public String getShowName()
	{
		return null;
	}
	@Override
	public void setShowName(String showName)
	{

	}
	

	boolean ShowInToolBox = true;
	@Override
	public boolean isShowInToolBox()
	{
		return false;
	}
	@Override
	public void setShowInToolBox(boolean val)
	{

	}
	
	@Override
	public IConnector getModuleConnector()
	{
		return ModuleConnector;
	}
	@Override
	public void setModuleConnector(IConnector value)
	{
		ModuleConnector = value;
		// Pins are created only after the field is assigned, because InitModulePins reads
		// ModuleConnector.
		InitModulePins();
	}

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
    @Override
    public boolean IsDeletable()
    {
        return false;
    }
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

	@Override
	public void setContext(Context c) {
		mContext = c;
	}
	
	@Override
	public Context getContext() {
		return mContext;
	}
	
	public MultiplexerTool()
	{
		ShowName = "MultiplexerTool";
		
		ToolPath = "garriTra.MultiplexerTool";
	}
	
	@Override
	public void AddInitMethod()
	{
		
	}

    /**
     * Adapter registered on the type pin 7024 in InitModulePins.
     */
    private CallbackWrapper pinTypeChanged = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin) {
            return pinTypeChanged(pin);
        }
    };

    private CallbackWrapper pinCountInputValues_PropertyChanged = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin) {
            return pinCountInputValues_PropertyChanged(pin);
        }
    };

    /**
     * Count last applied by the count handler; it is set only after the rebuild has finished.
     */
    private long countPinsOldValue;

    private CallbackWrapper pinRunMethod_PropertyChanged = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinRunMethod_PropertyChanged(pin);
        }
    };

    private CallbackWrapper pinInputValue_PropertyChanged = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinInputValue_PropertyChanged(pin);
        }
    };

    private IPin pinInputValue_PropertyChanged(IPin pin)
    {
        return pin;
    }

    private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod)
    {
        // -1 stays when the value is not a Number, and the range check below then rejects it.
        int runMethod = -1;

        try
        {
            runMethod = ((Number) pinRunMethod.getValue()).intValue();
        }
        catch (Exception ex)
        {

        }

        IPin pinReturnValue = ModuleConnector.getPin(0x10006A01L);

        IPin pinValue = ModuleConnector.getPin(0x10001002L);

        List<PinAttributeObject> inputFunctionPinList = GetInputPinList();

        // forward the value of the selected input to the value pin
        if(runMethod <= inputFunctionPinList.size() - 1 && runMethod >= 0)
        {
            // The index is a position in GetInputPinList's order, not a pin id: with two inputs, 1
            // picks the second listed pin and 2 is ignored.
            PinAttributeObject p = inputFunctionPinList.get(runMethod);

            // Copies the value as it is; the count handler creates the value pin with the same
            // type as the inputs, so the types match after a rebuild.
            pinValue.setValue(p.Value);

            // Reset to -1 only for a valid index; an out-of-range index stays on the run pin.
            pinRunMethod.setValue(-1);
        }

        return pinRunMethod;
    }

    private List<PinAttributeObject> GetInputPinList()
    {
        List<PinAttributeObject> pinList = new ArrayList<PinAttributeObject>();

        Connector moduleConnector = (Connector) ModuleConnector;

        PinAttributeObject[] temp = CommunicationFunctions.GetAttributesOfAllPinsInConnector(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier());

        // input pins use the id range 0xFF00..0xFFFF
        for (PinAttributeObject p : temp)
        {
            if ((p.Id >> 8) == 0xFF)
            {
                pinList.add(p);
            }
        }

        return pinList;
    }

    /**
     * Reruns the count handler with the current count so that the value pin and every input are
     * recreated with the new type.
     */
    private IPin pinTypeChanged(IPin pin)
    {
        IPin pinCountInput = ModuleConnector.getPin((int) 0x10003300);

        pinCountInputValues_PropertyChanged(pinCountInput);

        return pin;
    }

    private IPin pinCountInputValues_PropertyChanged(IPin pinCountInputValues)
    {
        // Read outside any try, so a value that is not a Number throws before any pin is deleted.
        long countInputValues = ((Number) pinCountInputValues.getValue()).longValue();

        Connector moduleConnector = (Connector) ModuleConnector;

        // Pin 7024 holds an ordinal of PinType; a value outside PinType.values() throws here, also
        // before any deletion.
        IPin pinTypePin = ModuleConnector.getPin(7024);
        int pinTypInt32 = ((Number)pinTypePin.getValue()).intValue();
        PinType pinType = PinType.values()[pinTypInt32];

        long countExPins = GetInputPinList().size();

        IPin pinValue = ModuleConnector.getPin(0x10001002L);
        // Connections are saved before DeletePin so they can be recreated on the new pins
        // afterwards.
        List<ConnectionAttributeObject> tempOutputPinConnections = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);

        CommunicationFunctions.DeletePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), 0x10001002);

        List<ConnectionAttributeObject> tempFunctionPinConnections = new ArrayList<ConnectionAttributeObject>();

        IPin p = null;

        for (long i = 0; i < countExPins; i++)
        {
            p = moduleConnector.getPin(0xFFF0L + i);

            tempFunctionPinConnections.addAll(SystemApplicationManager.GetAllConnectionsOfPin(p));

            CommunicationFunctions.DeletePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), (int) (0xFFF0L + i));
        }


        List<String> functionNames = new ArrayList<String>();

        List<Integer> returnValues = new ArrayList<Integer>();


        functionNames.add("Init");

        returnValues.add(1);

        // The value pin is recreated with the chosen type and value 0 before its saved connections
        // are restored onto it.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), 0x10001002L, pinType, 0, "Eingangswert", jalviRex.Typen.SaveFileType.Data);

        for (ConnectionAttributeObject connection : tempOutputPinConnections)
        {
            CommunicationFunctions.CreatePinConnection(moduleConnector, connection.SourceAppId, connection.SourceConnectorId, connection.SourcePinId, connection.DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, connection.ConnectionType);
        }

        // Capped at 16 inputs with ids 0xFFF0 through 0xFFFF; a count of 3 creates 0xFFF0, 0xFFF1
        // and 0xFFF2, and a count of 0 creates none.
        for (long i = 0; i < countInputValues && i < 16; i++)
        {
            CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), 0xFFF0L + i, pinType, 0, "Ausgangsfunktion #" + i, jalviRex.Typen.SaveFileType.Data);

            functionNames.add("Funktion #" + i);

            returnValues.add(1);
        }

        // Old input connections are restored only after the new inputs exist, using the saved pin
        // ids unchanged.
        for (ConnectionAttributeObject connection : tempFunctionPinConnections)
        {
            CommunicationFunctions.CreatePinConnection(moduleConnector, connection.SourceAppId, connection.SourceConnectorId, connection.SourcePinId, connection.DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, connection.ConnectionType);
        }

        countPinsOldValue = countInputValues;

        return pinCountInputValues;
    }

    private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin)
    {
        return null;
    }

    @Override
    public boolean ShowView()
    {
        return false;
    }

    @Override
    public View getToolContainer()
    {
        return null;
    }

    @Override
    public String getToolPath()
    {
        return null;
    }

    @Override
    public void setToolPath(String path)
    {

    }

    @Override
    public void setLayout()
    {

    }

	@Override
	public void InitModulePins()
	{
		// Each callback is attached right after its pin is created, since getPin looks the pin up
		// on the connector. No input pins are created here; they are created only by the count and
		// type handlers.
		Connector moduleConnector = (Connector) ModuleConnector;

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0xFFL, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (int) 0x10003300, PinType.Int32, 2, "Anzahl Funktionsausgänge", SaveFileType.Configuration, PinSaveType.DataOnly);
        ModuleConnector.getPin((int) 0x10003300).addCallback(pinCountInputValues_PropertyChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10001002L, PinType.Int32, 0, "Eingangswert", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 7024, PinType.Int32, 0, "Pin Type", SaveFileType.Configuration, PinSaveType.DataOnly);
        // The type pin starts at 0, used as a PinType ordinal; every change to it rebuilds all
        // pins through pinTypeChanged.
        ModuleConnector.getPin(7024).addCallback(pinTypeChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (int) 0x10006900, PinType.Int32, -1, "Methode Ausführen", jalviRex.Typen.SaveFileType.None, PinSaveType.DataOnly);
        moduleConnector.getPin((int) 0x10006900).addCallback(pinRunMethod_PropertyChanged);
	}

    @Override
    public void OnStop()
    {

    }

    @Override
    public void OnDelete()
    {

    }
}
