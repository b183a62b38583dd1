/*
 * Provides a subtraction module that works entirely through pins on a module connector. Once a
 * connector is set, pins are created for the output, input count, data type, run command and
 * return value, and callbacks are attached to three of them. Writing 1 to the run pin subtracts
 * each later input pin's value from the first and writes the result to the output pin, then
 * reports 1 on the return pin. Writing 0 reports 0 instead. The connector must be set before any
 * pin-based method runs, because each one casts it to Connector and uses it.
 */
package welleNix;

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
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.Typen.Connector;

public class SubstractorTool implements IVisualTool
{
	private Context mContext = null;
	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;
	/**
	 * Only this initializer assigns it in this class, so CalcOperation takes the Int32 branch.
	 */
	private PinType pinType = PinType.Int32;
	
	public SubstractorTool()
	{
		ShowName = "Subtrahierer";
		ToolPath = "welleNix.SubstractorTool";
	}
	
	public void setContext(Context c)
	{
		mContext = c;
	}
	public Context getContext()
	{
		return mContext;
	}
	@Override
	public View getToolContainer()
	{
		return null;
	}
	
	/**
	 * Handles a change of the run-command pin by reading the command and the inactive flag and
	 * carrying out the command unless the module is inactive. It then returns the same pin to the
	 * callback.
	 */
	private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod)
	{
		int methodId = -1;
		int methodInactive = 0;
    	IPin  pinRunMethodReturnValue, pinRunMethodId,pinMethodInactive;
    	Connector moduleConnector = (Connector)this.ModuleConnector;
    	pinRunMethodReturnValue = moduleConnector.getPin((long)0x10006A01L ); // Datendefinition für Rückgabewert
    	pinRunMethodId =moduleConnector.getPin((long)0x10001002L ); // Ausgangswert Pin
    	pinMethodInactive =moduleConnector.getPin((long)0x10007A00L ); // inaktiv Pin
    	// If either value is null or not a Number, the exception is swallowed and the defaults
    	// stay: methodId -1 matches no case, and methodInactive 0 means active.
    	try
    	{
    		methodId = ((Number)pinRunMethod.getValue()).intValue();
    		methodInactive = ((Number)pinMethodInactive.getValue()).intValue();
        	 
    	}
    	catch(Exception e){}
        	
    	// When inactive is 1, neither the return pin nor the run pin is touched, so the command
    	// value stays on the run pin.
    	switch (methodInactive)
    	{
    	case 1:// Methode inaktiv -> ignorieren
    		break;
    	default:
    		switch(methodId)
    		{
    		case 0://Abbruch
    			pinRunMethodReturnValue.setValue((int)0);
    			break;
    		case 1:// Methode: Berechne Differenz
    			long rueckgabe = 0;
    			rueckgabe = this.CalcOperation();
    			// CalcOperation returns 1 on every path, so the return pin gets 1 after a
    			// calculation.
    			pinRunMethodReturnValue.setValue((int)rueckgabe);            		
    			break;
    		}
    		//am Ende Ausführ - Pin zurücksetzen
    		pinRunMethod.setValue(-1);
    	} 
		
		
		return pinRunMethod;
	}
	/**
	 * Walks the input pins in list order. The first value seeds the running result, each later one
	 * is subtracted from it, and the output pin is rewritten after every step, so it ends with the
	 * full difference. For example, Int32 inputs 10, 3 and 2 make the output 10, then 7, then 5.
	 * With no input pins, the output pin is left unchanged.
	 */
	private long CalcOperation()
	{
		Byte valueByte =  (byte)0;
		short valueInt16 = 0;
		int valueInt32 = 0;
		long valueInt64 = 0;
		float valueFloat32 = 0;
		double valueFloat64 = 0;
		Connector moduleConnector = (Connector)ModuleConnector;
		IPin pinValue = moduleConnector.getPin((long)0x10001002L); // Ausgang Pin
		// Counts the processed pins, so c==0 marks the first input, which is copied rather than
		// subtracted.
		int c=0;
		for(PinAttributeObject pin: this.GetInputPinList())
		{
			switch(this.pinType)
			{
			case Byte:
				Byte pinValueByte = (byte)0;
				// A value that is null or not a Number throws here and is treated as 0.
				try
				{
					pinValueByte = ((Number)pin.Value).byteValue();
				}
				catch(Exception e){}
				if(c==0)
				{
					valueByte = pinValueByte;
				}
				else
				{
					// Byte subtraction is done in int, and the cast wraps the result back into
					// -128..127; for example, -100 - 100 = -200 becomes 56.
					valueByte = (byte)(valueByte - pinValueByte);		
				}
				pinValue.setValue(valueByte);
				break;
			case Int16:
				short pinValueInt16 = 0;
				try
				{
					pinValueInt16 = ((Number)pin.Value).shortValue();
				}
				catch(Exception e){}
				if(c==0)
				{
					valueInt16 = pinValueInt16;
				}
				else
				{
					valueInt16 = (short)(valueInt16 - pinValueInt16);		
				}
				pinValue.setValue(valueInt32);
				break;
			case Int32:
				int pinValueInt32 = 0;
				try
				{
					pinValueInt32 = ((Number)pin.Value).intValue();
				}
				catch(Exception e){}
				if(c==0)
				{
					valueInt32 = pinValueInt32;
				}
				else
				{
					// Int subtraction wraps on overflow, so Integer.MIN_VALUE - 1 gives
					// Integer.MAX_VALUE.
					valueInt32 = (int)(valueInt32 - pinValueInt32);		
				}
				pinValue.setValue(valueInt32);
				break;
			case Int64:
				long pinValueInt64 = 0;
				try
				{
					pinValueInt64 = ((Number)pin.Value).longValue();
				}
				catch(Exception e){}
				if(c==0)
				{
					valueInt64 = pinValueInt64;
				}
				else
				{
					valueInt64 = (long)(valueInt64 - pinValueInt64);		
				}
				pinValue.setValue(valueInt64);
				break;
			case Float32:
				float pinValueFloat32 = 0;
				try
				{
					pinValueFloat32 = ((Number)pin.Value).floatValue();
				}
				catch(Exception e){}
				if(c==0)
				{
					valueFloat32 = pinValueFloat32;
				}
				else
				{
					valueFloat32 = (float)(valueFloat32 - pinValueFloat32);		
				}
				pinValue.setValue(valueFloat32);
				break;
			case Float64:
				double pinValueFloat64 = 0;
				try
				{
					pinValueFloat64 = ((Number)pin.Value).floatValue();
				}
				catch(Exception e){}
				if(c==0)
				{
					valueFloat64 = pinValueFloat64;
				}
				else
				{
					valueFloat64 = (double)(valueFloat64 - pinValueFloat64);		
				}
				pinValue.setValue(valueFloat64);
				break;
			}
			c++;
		}
		return 1;
	}
	/**
	 * These wrapper objects let the pins call back into this tool. Each run delegates to the
	 * private method of the same name, which Java allows because fields and methods live in
	 * separate namespaces.
	 */
	private CallbackWrapper pinCountInputValues_PropertyChanged = new CallbackWrapper() 
    	{
			public IPin run(IPin currentIPin)
			{
				return pinCountInputValues_PropertyChanged(currentIPin);
			}
    	};
    	
	/**
	 * Returns the pin unchanged, so a new input count changes no state here.
	 */
	private IPin pinCountInputValues_PropertyChanged(IPin currentIPin)
	{
		return currentIPin;
	}
	private CallbackWrapper pinDataType_PropertyChanged = new CallbackWrapper() 
		{
			public IPin run(IPin currentIPin)
			{
				return pinDataType_PropertyChanged(currentIPin);
			}
		};
	/**
	 * Returns the pin unchanged, so changing the data-type pin does not update pinType.
	 */
	private IPin pinDataType_PropertyChanged(IPin currentIPin)
	{
		return currentIPin;
	}
	/**
	 * Registered on the run-command pin in InitModulePins.
	 */
	private CallbackWrapper pinRunMethod_PropertyChanged = new CallbackWrapper() 
	{
		public IPin run(IPin currentIPin)
		{
			return pinRunMethod_PropertyChanged(currentIPin);
		}
	};
	
	@Override
	public boolean ShowView()
	{
		return false;
	}

	public String getToolPath()
	{
		return null;
	}

	public void setToolPath(String toolPath)
	{
	}

	public IConnector getModuleConnector()
	{
		return this.ModuleConnector;
	}

	/**
	 * Assigning a connector creates the module's pins on it at once. Passing null fails when
	 * InitModulePins dereferences it.
	 */
	public void setModuleConnector(IConnector connector)
	{
		this.ModuleConnector = connector;
		this.InitModulePins();
	}

	public String getShowName()
	{
		return null;
	}

	public void setShowName(String showName)
	{
	}

	public boolean isShowInToolBox()
	{
		return false;
	}

	public void setShowInToolBox(boolean showInToolBox)
	{
	}

	public boolean isSelected()
	{
		return false;
	}

	public void setIsSelected(boolean isSelected)
	{
	}

	/**
	 * Each callback is attached right after its pin is created, looking the pin up by the same id.
	 * The run pin starts at -1, which matches no command. The run and return pins use
	 * SaveFileType.None, while the others use Configuration.
	 */
	@Override
	public void InitModulePins()
	{
		Connector moduleConnector = (Connector)this.ModuleConnector; 
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)0x000000FF ,PinType.Int64 , (double)0, "Workspace Id",SaveFileType.Configuration,PinSaveType.DataOnly);
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)0x10001002 ,PinType.Int32 , (int)0, "Ausgangswert",SaveFileType.Configuration,PinSaveType.DataOnly);
    	CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)0x10003300 ,PinType.Int32 , (int)0, "Anzahl Logikeingänge",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin((long)0x10003300).addCallback(this.pinCountInputValues_PropertyChanged);
    	CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)0x10007B00 ,PinType.Int32 , (int)0, "Datentype",SaveFileType.Configuration,PinSaveType.DataOnly);
    	moduleConnector.getPin((long)0x10007B00).addCallback(this.pinDataType_PropertyChanged);
    	CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)0x10006900 ,PinType.Int32 , (int)-1, "Methode Ausführen",SaveFileType.None,PinSaveType.DataOnly);
    	moduleConnector.getPin((long)0x10006900).addCallback(this.pinRunMethod_PropertyChanged);
    	CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(),(long)0x10006A01 ,PinType.Int32 , (int)0, "Rückgabewert",SaveFileType.None,PinSaveType.DataOnly);
	}
	
	/**
	 * Keeps only pins whose id lies between 0xFF00 and 0xFFFF. For example, 0xFF03 >> 8 = 0xFF is
	 * kept, while 0x10001002 >> 8 = 0x100010 and the workspace pin 0xFF >> 8 = 0 are dropped. The
	 * order of the returned array decides which input is the starting value.
	 */
	private List<PinAttributeObject> GetInputPinList()
	{
		List<PinAttributeObject> pinList = new ArrayList<PinAttributeObject>();
		Connector moduleConnector = (Connector)ModuleConnector;
		PinAttributeObject[] temp = CommunicationFunctions.GetAttributesOfAllPinsInConnector(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)moduleConnector.getIdentifier());
		
		// Eingangspins haben 0xFF im Byte oberhalb der Pinnummer
		for(PinAttributeObject p : temp)
		{
			if(p.Id>>8 == 0xFF ) pinList.add(p);
		}
		return pinList;
	}
	@Override
	public boolean IsDeletable() {
		return false;
	}
	/**
	 * The stop, delete, init and layout hooks do nothing for this tool.
	 */
	@Override
	public void OnStop(){}
	@Override
	public void OnDelete(){}
	@Override
	public void AddInitMethod(){}
	@Override
	public void setLayout() {
	}
}
