/*
 * Makes a module into a limiter that clamps an input value between a minimum pin and a maximum pin
 * and writes the result plus two exceeded flags. InitModulePins creates Int32 pins and hooks
 * Update to changes of the input, minimum and maximum pins. Changing the data type pin deletes and
 * recreates those four value pins with the new type, presetting the limits to that type's full
 * range, while String and Object are refused. Update compares through compareNumbers and sets the
 * output and both flags in one pass.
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

import selroVia.Typen.Connector;

public class LimiterTool 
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
	 * Wrappers adapting the private handlers to CallbackWrapper; the value wrapper is shared by
	 * the input, minimum and maximum pins, so a change to any of them reruns Update.
	 */
	private CallbackWrapper pinDataType_PropertyChanged = new CallbackWrapper() {
        public IPin run(IPin pinDataType)
        {
        	return pinDataType_PropertyChanged(pinDataType);
        }
	};
	
	private CallbackWrapper pinValueChanged = new CallbackWrapper() {
        public IPin run(IPin pinValue)
        {
        	return pinValueChanged(pinValue);
        }
	};
	
	
	/**
     * Methode, die ausgeführt wird, wenn der Eingangswert sich ändert.
     */
    private IPin pinValueChanged(IPin pin)
    {
    	// The status code Update returns is dropped; the pin is handed back unchanged.
    	Update();
    	return pin;
    }
    
    /**
     * Methode, die ausgeführt wird, wenn der Datentyp des Begrenzers sich ändert.
     */
    private IPin pinDataType_PropertyChanged(IPin pinDataType)
    {
    	 // A null or non-Number value makes the cast or unboxing throw, so the handler returns
    	 // without touching any pin; the int result is boxed as an Integer.
    	 Number pinDataTypeValue;
         try
         {
        	 pinDataTypeValue = ((Number)pinDataType.getValue()).intValue();
         }
         catch (Exception ex)
         {
             return pinDataType;
         }
         // The value is used as a PinType ordinal and must lie within PinType.values(), or this
         // line throws.
         PinType pinType = PinType.values()[pinDataTypeValue.intValue()];
    	ChangePinType(pinType);
    	return pinDataType;
    }
    
    private void ChangePinType(PinType type)
    {
    	Connector moduleConnector = (Connector)ModuleConnector;
    	IPin pinDataType = moduleConnector.getPin(268466944L);
        
        // Non-numeric types cannot be clamped, so instead of rebuilding pins the type pin is
        // written back to 2.
        if (type != PinType.String && type != PinType.Object)
        {
        	Number minValue = 0;
        	Number maxValue = 0;
        	// Types not listed keep 0 for both limits. For Int16 the limits become -32768 and
        	// 32767; for floating types the minimum is the negated MAX_VALUE, because MIN_VALUE of
        	// Float and Double is the smallest positive value, not the most negative.
        	switch (type)
        	{
        	case Byte:
        		minValue = Byte.MIN_VALUE;
        		maxValue = Byte.MAX_VALUE;
        		break;
        	case Int16:
        		minValue = Short.MIN_VALUE;
        		maxValue = Short.MAX_VALUE;
        		break;
        	case Int32:
        		minValue = Integer.MIN_VALUE;
        		maxValue = Integer.MAX_VALUE;
        		break;
        	case Int64:
        		minValue = Long.MIN_VALUE;
        		maxValue = Long.MAX_VALUE;
        		break;
        	case Float32:
        		minValue = -Float.MAX_VALUE;
        		maxValue = Float.MAX_VALUE;
        		break;
        	case Float64:
        		minValue = -Double.MAX_VALUE;
        		maxValue = Double.MAX_VALUE;
        		break;
        	default:
        		break;
        	}
        	
        	// The old value pins are deleted before being recreated under the same ids with the
        	// new type, and callbacks are attached again to the new input, minimum and maximum
        	// pins so Update keeps running; the two flag pins are not rebuilt and stay Int32.
        	CommunicationFunctions.DeletePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), 7200);
        	CommunicationFunctions.DeletePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), 268467456);
        	CommunicationFunctions.DeletePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), 268442881);
        	CommunicationFunctions.DeletePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier(), 268443137);
        	
        	CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 7200L, type, 0, "Eingangswert");
            moduleConnector.getPin(7200L).addCallback(pinValueChanged);
            
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268467456L, type, 0, "Ausgangswert");
            // The limits start at the extremes chosen above, so a fresh limiter of any listed type
            // passes every value through until the limits are narrowed.
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268442881L, type, minValue, "min. Begrenzung");
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268443137L, type, maxValue, "max. Begrenzung");
            moduleConnector.getPin(268442881L).addCallback(pinValueChanged);
            moduleConnector.getPin(268443137L).addCallback(pinValueChanged);
            
        	moduleConnector.getPin(268464128L);
        }
        else
        {
        	pinDataType.setValue(2);
        }
    }
    
    
    private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin)
    {
    	return null;
    }
	
	public LimiterTool()
    {
        ShowName = "LimiterTool";
        ToolPath = "garriTra.LimiterTool";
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
    	
		    CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 255L, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
            
            //Inputpins for the limiter
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 7200L, PinType.Int32, 0, "Eingangswert", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(7200L).addCallback(pinValueChanged);
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268467456L, PinType.Int32, 0, "Ausgangswert", SaveFileType.Configuration, PinSaveType.DataOnly);
            // Both limits start at 0 as Int32, so until they or the data type change, an input of
            // 5 is clamped to 0 with the upper flag set, and -5 to 0 with the lower flag set.
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268442881L, PinType.Int32, 0, "min. Begrenzung", SaveFileType.Configuration, PinSaveType.DataOnly);
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268443137L, PinType.Int32, 0, "max. Begrenzung", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(268442881L).addCallback(pinValueChanged);
            moduleConnector.getPin(268443137L).addCallback(pinValueChanged);
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268468481L, PinType.Int32, 0, "oberes Limit wurde überschritten", SaveFileType.Configuration, PinSaveType.DataOnly);
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268468737L, PinType.Int32, 0, "unteres Limit wurde unterschritten", SaveFileType.Configuration, PinSaveType.DataOnly);
            
            //Types
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 268466944L, PinType.Int32, 0, "Datentype des Begrenzers", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(268466944L).addCallback(pinDataType_PropertyChanged);
    }

    /**
     * Returns 2 when the input is above the maximum, 0 when below the minimum and 1 when within;
     * with min 0 and max 10, input 15 gives output 10, upper flag 1, lower flag 0 and result 2,
     * while input 5 is copied and both flags cleared.
     */
    private int Update()
    {
    	Connector moduleConnector = (Connector)ModuleConnector;
    	
    	//Pins holen
    	IPin pinMinLimit = moduleConnector.getPin(268442881L);
    	IPin pinMaxLimit = moduleConnector.getPin(268443137L);
    	IPin pinInputValue = moduleConnector.getPin(7200L);
    	IPin pinOutputValue = moduleConnector.getPin(268467456L);
    	IPin pinIsMaxLimitExceeded = moduleConnector.getPin(268468481L);
    	IPin pinIsMinLimitExceeded = moduleConnector.getPin(268468737L);
    	
    	//Werte holen
    	Number min = (Number)pinMinLimit.getValue();
    	// Comparisons use double values when a float or double is involved, otherwise long values.
    	Number max = (Number)pinMaxLimit.getValue();
    	Number input = (Number)pinInputValue.getValue();
    	
    	//Eingangswert mit den Grenzen vergleichen und handeln
    	if (compareNumbers(input, max) > 0)
    	{
    		// The clamped output is written as the limit value, keeping its type.
    		pinOutputValue.setValue(max);
    		pinIsMaxLimitExceeded.setValue(1);
    		pinIsMinLimitExceeded.setValue(0);
    		return 2;
    	}
    	else if (compareNumbers(input, min) < 0)
    	{
    		pinOutputValue.setValue(min);
    		pinIsMinLimitExceeded.setValue(1);
    		pinIsMaxLimitExceeded.setValue(0);
    		return 0;
    	}
    	else
    	{
    		pinIsMaxLimitExceeded.setValue(0);
    		pinIsMinLimitExceeded.setValue(0);
    		// Within range the input pin's own value object is copied, so the output keeps the
    		// input's type.
    		pinOutputValue.setValue(pinInputValue.getValue());
    		return 1;
    	}
    }
    
    /**
     * Any Float or Double on either side switches to Double.compare, which orders NaN above every
     * number and -0.0 below 0.0; all other Numbers are compared as long values.
     */
    private static int compareNumbers(Number a, Number b)
    {
    	if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double)
    	{
    		return Double.compare(a.doubleValue(), b.doubleValue());
    	}
    	long x = a.longValue();
    	long y = b.longValue();
    	// Explicit comparisons avoid subtracting, which would overflow for operands such as
    	// Long.MIN_VALUE and Long.MAX_VALUE.
    	return x < y ? -1 : (x > y ? 1 : 0);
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
     * Cast to Connector by every method that uses it; null until setModuleConnector runs.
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
        // Assigned before InitModulePins, which reads it to create the pins.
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
