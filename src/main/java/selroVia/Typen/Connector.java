/*
 * Holds a set of pins keyed by identifier, kept in a Hashtable for lookup and a list for ordered
 * access, and builds pins through a chain of addPin overloads that fill in default range, save
 * types and callback. A pin with identifier 2 (or 7442) gets a callback so that writing a class
 * name to it loads that class by reflection as the connector's IVisualTool. The new tool is then
 * stored into pin 3, which therefore has to exist by then. Deleting a pin raises PinDeleted, and
 * Dispose tells the tool it is being removed.
 */
package selroVia.Typen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jalviRex.CallbackWrapper;
import jalviRex.Event.EventArgs.PinAddedEventArgs;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IDisposable;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

public class Connector implements IConnector, IDisposable
{
	public Connector()
	{

	}
	
	/**
	 * The field initializer for pinModuleNameChanged runs first and is then replaced here by a
	 * version that also copies the pin value into moduleName before loading; the no-argument
	 * constructor keeps the version that loads without updating the name.
	 */
	public Connector(long identifier)
	{
		this.identifier = identifier;
		
		pinModuleNameChanged = new CallbackWrapper()
		{
			@Override
			public IPin run(IPin sender)
			{
				// The name must be stored before ModuleChange, which reads it through
				// getModuleName.
				setModuleName(sender.getValue().toString());
				ModuleChange();
				
				return sender;
			}
		};
	}
	
	/**
	 * Liste an Pins
	 */
	private List<IPin> pinList = new ArrayList<IPin>();
	public List<IPin> PinList()
	{
		return pinList;
	}
	
	/**
	 * Name des Debug-Anzeige
	 */
	private String showName;
	public void setShowName(String p_showName)
	{
		showName = p_showName;
	}
	public String getShowName()
	{
		return showName;
	}
	
	/**
	 * Identifier der Application
	 */
	private long appIdentifier;
	public void setAppIdentifier(long p_appIdentifier)
	{
		appIdentifier = p_appIdentifier;
	}
	public long getAppIdentifier()
	{
		return appIdentifier;
	}
	
	private int ownerId;
	public int getOwnerId()
	{
		return ownerId;
	}
	
	private int subAppIdentifier;
	public int getSubAppIdentifier()
	{
		return subAppIdentifier;
	}
	
	/**
	 * Keys are the pin identifiers boxed to Long; every add and delete updates this table and
	 * pinList together so both hold the same pins.
	 */
	private Hashtable hash = new Hashtable();
	
	private long identifier;
	public long getIdentifier()
	{
		return identifier;
	}
	public void setIdentifier(long identifier)
	{
		this.identifier = identifier;
	}
	
	/**
	 * Pin identifier 2 triggers the module load, and 3 receives the created tool object.
	 */
	final int IdentifierConnectorId = 1;
	final int IdentifierModuleName = 2;
	final int IdentifierModuleObject = 3;

	private String moduleName;
	public String getModuleName()
	{
		return moduleName;
	}
	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}
	
	private IVisualTool Tool;
	public IVisualTool getTool()
	{
		return Tool;
	}
	
	/**
	 * Class.forName needs a fully qualified name and newInstance a public no-argument constructor;
	 * any of the three caught failures leaves Tool as it was without notice.
	 */
	private void ModuleChange()
	{
		IVisualTool iVisualTool = null;
		Class<?> c;
				
		try
		{
			c = Class.forName(getModuleName());
			iVisualTool = (IVisualTool) c.newInstance();
		}
		catch (ClassNotFoundException e) { }
		catch(IllegalAccessException e) { }
		catch (InstantiationException e) { }
		
		if(iVisualTool != null)
		{
			Tool = iVisualTool;
			Tool.setModuleConnector(this);
			
			// getPin returns null if pin 3 was never added, so it has to be added before a module
			// name is set.
			Pin pin = (Pin) getPin(IdentifierModuleObject);
			pin.setValue(iVisualTool);
		}
	}
	
	private CallbackWrapper pinModuleNameChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin sender)
		{
			ModuleChange();
			
			return sender;
		}
	};
	
	/**
	 * Without explicit limits every pin gets the range -10000 to 10000.
	 */
	public IPin addPin(long identifier, PinType type, Object value, String name)
	{
		return addPin(identifier, type, value, name, Integer.valueOf(-10000), Integer.valueOf(10000));
	}
	
	public IPin addPin(long identifier, PinType type, Object value, String name, PinSaveType pinSaveType)
	{
		return addPin(identifier, type, value, name, Integer.valueOf(-10000), Integer.valueOf(10000), pinSaveType);
	}
	
	public IPin addPin(long identifier, PinType type, Object value, String name, Object minValue, Object maxValue, PinSaveType pinSaveType)
	{
		return addPin(identifier, type, value, name, minValue, maxValue, SaveFileType.None, pinSaveType);
	}
	
	public IPin addPin(long identifier, PinType type, Object value, String name, Object minValue, Object maxValue)
	{
		return addPin(identifier, type, value, name, minValue, maxValue, SaveFileType.None);
	}
	
	public IPin addPin(long identifier, PinType type, Object value, String name, Object minValue, Object maxValue, SaveFileType saveFileType, CallbackWrapper callback)
	{
		return addPin(identifier, type, value, name, minValue, maxValue, saveFileType, PinSaveType.None, callback);
	}
	
	public IPin addPin(long identifier, PinType type, Object value, String name, Object minValue, Object maxValue, SaveFileType saveFileType, PinSaveType pinSaveType)
	{
		return addPin(identifier, type, value, name, minValue, maxValue, saveFileType, pinSaveType, null);
	}

	/**
	 * For an existing identifier only the callback is added; type, value, name, limits and save
	 * types passed here are ignored and the stored pin is returned.
	 */
	public IPin addPin(long identifier, PinType type, Object value, String name, Object minValue, Object maxValue, SaveFileType saveFileType, PinSaveType pinSaveType, CallbackWrapper callback)
	{
		Pin p;
		
		if(containsPin(identifier))
		{
			p = (Pin) getPin(identifier);
			
			if(callback != null)
			{
				p.addCallback(callback);
			}
		}
		else
		{
			p = new Pin();
			p.setType(type); //Type
			p.setShowName(name);
			p.setIdentifier(identifier);
			p.setConnector(this);
			// The value is set before any callback is attached, so the initial value fires no
			// callback of this pin.
			p.setValue(value);
			p.setMinValue(minValue);
			p.setMaxValue(maxValue);
			p.setSaveFileType(saveFileType);
			p.setPinSaveType(pinSaveType);
			// A null callback is accepted here because Pin.addCallback ignores null.
			p.addCallback(callback);

			if(p.getIdentifier() == IdentifierModuleName || p.getIdentifier() == 7442)
			{
				p.addCallback(pinModuleNameChanged);
			}
			
			// The long identifier boxes to Long, the same key type that containsPin, getPin and
			// DeletePin look up with.
			hash.put(identifier, p);
			pinList.add((IPin) p);
		}
		
		return p;
	}

	public IPin addPin(long identifier, PinType type, Object value, String name, Object minValue, Object maxValue, SaveFileType saveFileType)
	{
		return addPin(identifier, type, value, name, minValue, maxValue, saveFileType, PinSaveType.None, null);
	}
	
	/**
	 * Der Pin wird der Datenstruktur (Hashtable) hinzugefügt, falls noch keiner mit diesem Identifier vorhanden ist
	 */
	public IPin addPin(IPin p)
	{
		IPin pin;
		Pin realPin = (Pin) p;
		
		if(containsPin(p.getIdentifier()))
		{
			pin = p;
		}
		else
		{
			hash.put(realPin.getIdentifier(), realPin);
			pinList.add((IPin) realPin);

			pin = realPin;
		}
		
		return pin;
	}
	
	public EventHandler PinDeleted;
	/**
	 * Returns false if no pin has the identifier; otherwise removes it from both collections and
	 * reports app, connector and pin identifier to PinDeleted.
	 */
	public boolean DeletePin(long identifier)
	{
		Pin p = (Pin) getPin(identifier);
		boolean ret = true;
		
		if(p == null)
		{
			ret = false;
		}
		else
		{
			pinList.remove(p);
			hash.remove(identifier);
			
			if(PinDeleted != null)
			{
				PinDeleted.run(this, new PinAddedEventArgs(p.getConnector().getAppIdentifier(), getIdentifier(), identifier));
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean containsPin(long identifier)
	{
		return hash.containsKey(identifier);
	}
	
	/**
	 * Matches by identifier only, so a different pin object with the same identifier counts as
	 * contained.
	 */
	@Override
	public boolean containsPin(IPin p)
	{
		boolean b;
		
		if(hash.containsKey(p.getIdentifier()))
		{
			b = true;
		}
		else
		{
			b = false;
		}

		return b;
	}
	
	/**
	 * Without a non-empty show name the identifier is printed as at least four hex digits, e.g. 26
	 * gives "Connector 0x001A".
	 */
	public String toString()
	{
		String name;
		
		if(showName != null)
		{
			if(!showName.equals(""))
			{
				name = showName;
			}
			else
			{
				name = "Connector 0x" + String.format("%04X", identifier);
			}
		}
		else
		{
			name = "Connector 0x" + String.format("%04X", identifier);
		}
		
		return name;
	} 
	
	@Override
	public IPin getPin(long identifier)
	{
		IPin p = (IPin) hash.get(identifier);
		return p;
	}
	
	/**
	 * The tool gets OnDelete before the reference is dropped; pins stay in place.
	 */
	public void Dispose()
	{
		if(Tool != null)
		{
			Tool.OnDelete();
		}
		
		Tool = null;
	}
}
