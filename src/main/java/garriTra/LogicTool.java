/*
 * Acts as a logic-gate module on a connector: it combines the values of its input pins (ids 0xFFF0
 * upward) with the operation stored on pin 0x10003200 and writes 0 or 1 to pin 0x10001002.
 * setModuleConnector stores the connector and creates the configuration and control pins,
 * registering callbacks through CallbackWrapper adapters. Changing the operation pin recomputes
 * the output. Writing 1 to run pin 0x10006900 recomputes it and copies the result to pin
 * 0x10006A01. Changing count pin 0x10003300 deletes and recreates the output and input pins,
 * carrying their connections over. Every handler reads and writes through the shared
 * ModuleConnector field.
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

import garriTra.Typen.LogicToolOperation;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class LogicTool implements IVisualTool
{
	private Context mContext;

	/**
	 * Connector that all pin reads and writes go through; every handler casts it to Connector, so
	 * it must be that implementation and must be set through setModuleConnector before pins are
	 * created or callbacks run.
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
		// ModuleConnector; calling this again runs pin creation again on the new connector.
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
	public void setContext(Context c)
	{
		mContext = c;
	}

	@Override
	public Context getContext()
	{
		return mContext;
	}

	public LogicTool()
	{
		ShowName = "LogicTool";
		
		ToolPath = "garriTra.LogicTool";
	}

	@Override
	public void AddInitMethod()
	{

	}

    /**
     * Adapter registered on the run pin in InitModulePins; the pin framework calls run with the
     * changed pin, and the private handler's return value is passed back to it.
     */
    private CallbackWrapper pinRunMethod_PropertyChanged = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinRunMethod_PropertyChanged(pin);
        }
    };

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

    /**
     * Dispatches a method id written to the run pin: id 0 writes 0 to the return pin, id 1
     * evaluates the inputs and writes the result there, and any other id does nothing except reset
     * the run pin.
     */
    private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod)
    {
        // Defaults used when reading fails: -1 matches no case below, and 0 means the tool is not
        // marked inactive.
        int methodId = -1;
        int methodInactive = 0;

        Connector moduleConnector = (Connector) ModuleConnector;

        IPin pinRunMethodReturnValue = moduleConnector.getPin(0x10006A01L);
        IPin pinValue = moduleConnector.getPin(0x10001002L);
        IPin pinMethodInactive = moduleConnector.getPin(0x10007A00L);

        // If the run id cannot be read as a Number, both values keep their defaults; if only the
        // inactive pin fails, the run id already read is kept and the tool stays active.
        try
        {
            methodId = ((Number) pinRunMethod.getValue()).intValue();
            methodInactive = ((Number) pinMethodInactive.getValue()).intValue();
        }
        catch (Exception ex)
        {

        }

        // When the inactive flag is exactly 1, nothing runs and the run pin keeps whatever value
        // was written.
        if (methodInactive != 1)
        {
            switch (methodId)
            {
                case 0:
                    pinRunMethodReturnValue.setValue(0);
                    break;
                case 1:
                    // Evaluating also writes pin 0x10001002, so the output pin and the return pin
                    // end up holding the same 0 or 1.
                    pinRunMethodReturnValue.setValue((int) CalcOperation());
                    break;
                default:
                    break;
            }

            // Puts the run pin back to -1, the value it is created with, so the pin no longer
            // holds a method id.
            pinRunMethod.setValue(-1);
        }

        return pinRunMethod;
    }

    /**
     * Reads the operation, folds the values of the pins from GetInputPinList into one boolean,
     * writes it as 1 or 0 to pin 0x10001002 and returns the same number.
     */
    private long CalcOperation()
    {
        Connector moduleConnector = (Connector) ModuleConnector;
        IPin pinLogicOperation = moduleConnector.getPin((int) 0x10003200);
        int intOperation = 0;
        try
        {
            intOperation = ((Number) pinLogicOperation.getValue()).intValue();
        }
        catch (Exception ex)
        {

        }
		
		// The stored number is used as an ordinal of LogicToolOperation, so a value outside its
		// range throws here rather than falling back to a default.
		LogicToolOperation operation = LogicToolOperation.values()[intOperation];


        boolean value = false;
        IPin pinValue = moduleConnector.getPin(0x10001002L);

        List<PinAttributeObject> temp = new ArrayList<PinAttributeObject>();
        temp = GetInputPinList();

        int pinValueInt = 0;

        // NOT looks only at the first listed input and inverts it; with no inputs it returns 0
        // without writing the output pin.
        if(operation == LogicToolOperation.NOT)
        {
            if (temp.size() == 0)
            {
                return 0;
            }
            try
            {
                // Any Number is accepted here; a value that is not a Number leaves 0, so the NOT
                // result is 1.
                pinValueInt = ((Number) temp.get(0).Value).intValue();
            }
            catch (Exception ex)
            {

            }

            boolean boolValue = false;

            if (pinValueInt == 0)
            {
                boolValue = false;
            }
            else
            {
                boolValue = true;
            }

            if (!boolValue)
            {
                value = true;
            }
            else
            {
                value = false;
            }
        }
        else
        {
            // Counts inputs seen so that the first one seeds the accumulator instead of being
            // combined with the initial false.
            int processedCount = 0;

            for (PinAttributeObject p : temp)
            {
                pinValueInt = 0;
                try
                {
                    // Only an Integer value is accepted here; any other value type throws, the
                    // exception is swallowed, and the input counts as false.
                    pinValueInt = (Integer) p.Value;
                }
                catch (Exception ex)
                {

                }

                boolean valueBool = false;

                if (pinValueInt == 0)
                {
                    valueBool = false;
                }
                else
                {
                    valueBool = true;
                }

                // Example with XOR and inputs 1, 0, 1: the first sets true, then true^false gives
                // true, then true^true gives false, so the result is 0.
                if (processedCount == 0)
                {
                    value = valueBool;

                    processedCount++;

                    continue;
                }

                switch (operation)
                {
                    case OR:
                    case NOR:
                        value |= valueBool;
                        break;
                    case AND:
                    case NAND:
                        value &= valueBool;
                        break;
                    case XOR:
                    case XNOR:
                        value ^= valueBool;
                        break;
                    default:
                        break;
                }
            }

            // operations after the first three are the negated variants
            if (operation.ordinal() > 2)
            {
                // With no inputs the loop leaves value false, so a negated operation yields 1 and
                // a plain one yields 0.
                if (!value)
                {
                    value = true;
                }
                else
                {
                    value = false;
                }
            }
        }

        // Any nonzero result is normalised here: both the output pin and the return value get 1
        // for true and 0 for false.
        if (value)
        {
            pinValue.setValue(1);
            return 1;
        }
        else
        {
            pinValue.setValue(0);
            return 0;
        }
    }
	
	/**
	 * Adapter registered on the operation pin 0x10003200 in InitModulePins.
	 */
	private CallbackWrapper pinLogicOperation_PropertyChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin pin)
		{
			return pinLogicOperation_PropertyChanged(pin);
		}
	};
	
	private IPin pinLogicOperation_PropertyChanged(IPin pin)
	{
        // Recomputes so the output pin follows a change of operation at once; the returned 0 or 1
        // is not needed here.
        CalcOperation();

		return pin;
	}

    private CallbackWrapper pinCountInputValues_PropertyChanged = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinCountInputValues_PropertyChanged(pin);
        }
    };

    /**
     * Rebuilds the output pin and the input pins to match the new count, saving their connections
     * first and reconnecting them after the pins are recreated.
     */
    private IPin pinCountInputValues_PropertyChanged(IPin pinCountInputValues)
    {
        // Read outside any try, so a value that is not a Number throws before any pin is touched.
        long countInputValues = ((Number) pinCountInputValues.getValue()).longValue();

        Connector moduleConnector = (Connector) ModuleConnector;

        // Counts the current inputs before anything is deleted; the deletion loop then walks ids
        // from 0xFFF0 upward that many times.
        long countExPins = GetInputPinList().size();

        IPin pinValue = moduleConnector.getPin(0x10001002L);
        // Connections are collected before DeletePin, because they are recreated afterwards from
        // these lists.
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

        // The output pin is recreated as Int32 with value 0 and saved as Data, and only then are
        // its old connections restored onto it.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), 0x10001002L, PinType.Int32, 0, "Ausgangswert", jalviRex.Typen.SaveFileType.Data);

        for (ConnectionAttributeObject connection : tempOutputPinConnections)
        {
            CommunicationFunctions.CreatePinConnection(moduleConnector, connection.SourceAppId, connection.SourceConnectorId, connection.SourcePinId, connection.DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, connection.ConnectionType);
        }

        // Stops at id 0xFFFF, so at most 16 inputs exist: a count of 20 creates 0xFFF0 through
        // 0xFFFF, and a count of 0 creates none.
        for (long i = 0; i < countInputValues && 0xFFF0L + i <= 0xFFFFL; i++)
        {
            CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), 0xFFF0L + i, PinType.Int32, 0, "Eingang #" + i, jalviRex.Typen.SaveFileType.Data);

            functionNames.add("Funktion #" + i);

            returnValues.add(1);
        }

        // Old input connections are restored only after the new inputs exist, using the saved pin
        // ids unchanged.
        for (ConnectionAttributeObject connection : tempFunctionPinConnections)
        {
            CommunicationFunctions.CreatePinConnection(moduleConnector, connection.SourceAppId, connection.SourceConnectorId, connection.SourcePinId, connection.DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, connection.ConnectionType);
        }

        return pinCountInputValues;
    }

    /**
     * Returns a snapshot of the attributes of the pins whose id shifted right by 8 equals 0xFF, in
     * the order the connector reports them; for example 0xFFF3 is kept, while 0x10001002 and the
     * workspace pin 0xFF are not.
     */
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

    @Override
    public void setLayout()
    {

    }

	/**
	 * Each callback is attached right after its pin is created, since getPin looks the pin up on
	 * the connector. The count pin starts at 2 and the run pin at -1. No input pins are created
	 * here; they are created only by the count pin's handler.
	 */
	@Override
	public void InitModulePins()
	{
		Connector moduleConnector = (Connector) ModuleConnector;

		CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0xFFL, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
		
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (int) 0x10003300, PinType.Int32, 2, "Anzahl Funktionsausgänge", SaveFileType.Configuration, PinSaveType.DataOnly);
        ModuleConnector.getPin((int) 0x10003300).addCallback(pinCountInputValues_PropertyChanged);
		
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (int) 0x10003200, PinType.Int32, 0, "Logikfunktion", jalviRex.Typen.SaveFileType.Configuration, PinSaveType.DataOnly);
		ModuleConnector.getPin((int) 0x10003200).addCallback(pinLogicOperation_PropertyChanged);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10001002L, PinType.Int32, 0, "Eingangswert", SaveFileType.Configuration, PinSaveType.DataOnly);

        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (int) 0x10006900, PinType.Int32, -1, "Methode Ausführen", jalviRex.Typen.SaveFileType.None, PinSaveType.DataOnly);
        moduleConnector.getPin((int) 0x10006900).addCallback(pinRunMethod_PropertyChanged);
        // Return pin written by the run handler with 0 for id 0 or the evaluated result for id 1.
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10006A01L, PinType.Int32, 0, "Rückgabewert", jalviRex.Typen.SaveFileType.None, PinSaveType.DataOnly);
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
