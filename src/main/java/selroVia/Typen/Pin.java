/*
 * Holds one typed value of a connector and reacts to each change: setValue checks the type,
 * records the previous value, passes the new value to connected destination pins and runs the
 * registered callbacks, in the order given by passOnType. Destination pins receive the value
 * through their own setValue, so changes spread along chains of connections. A chain that leads
 * back to an earlier pin stops there, because an equal value returns early. Links are Connection
 * objects found by Connection.equals, and a second callback list is notified whenever a connection
 * is added.
 */
package selroVia.Typen;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jalviRex.CallbackWrapper;
import jalviRex.IPin;
import jalviRex.Typen.PassOnType;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

public class Pin implements IPin
{
	/**
	 * Value before the last accepted change, readable through getOldValue.
	 */
	private Object oldValue;
	
	private long identifier;
	private String showName;
	private PinType type;
	private PinSaveType pinSaveType;
	
	private Object value;
	/**
	 * Set when setValue receives null; the stored value is then the string "null".
	 */
	private boolean valueIsNull = false;
	
	private Object minValue;
	private Object maxValue;
	
	private Connector connector;
	
	private boolean isArray;
	private SaveFileType saveFileType;
	
	/**
	 * While callbacks run this is true, so a nested setValue on the same pin stores and passes on
	 * the value but skips the callbacks.
	 */
	private boolean callBackActive = false;
	
	/**
	 * When true, a value equal to the current one still goes through type check, passing on and
	 * callbacks.
	 */
	private boolean forceEvent = false;

	
	/**
	 * Defaults are an Int32 pin with range 0 to 0; Connector overwrites type and range after
	 * creating the pin.
	 */
	public Pin()
	{
		type = PinType.Int32;
		forceEvent = false;
		
		minValue = 0;
		maxValue = 0;
		
		pinConnections = new ArrayList<Connection>();
		callbackWrapperList = new ArrayList<CallbackWrapper>();
		pinConnectionAdded = new ArrayList<CallbackWrapper>();
	}

	public boolean IsArray()
	{
		return value != null && value.getClass().isArray();
	}
	
	private CallbackWrapper callback = null;
	
	@Override
	public Object getValue()
	{
		return value;
	}
	
	/**
	 * Example: with value 5, setValue(5) returns at once and fires nothing; setValue(6) sets
	 * oldValue to 5, passes 6 on and runs the callbacks; a value rejected by checkValueType is
	 * only logged and the old value stays.
	 */
	@Override
	public void setValue(Object v)
	{
		if(v == null)
		{
			valueIsNull = true;
			v = "null";
		}
		
		if(v instanceof Float)
		{
			Float f = (Float) v;
			
			if(Float.isNaN(f.floatValue()))
			{
				int i = 1;
				i++;
			}
		}
		
		// Captured before the assignment below, because afterwards getValue already returns the
		// new value.
		Object oldValue = (Object) getValue();
		
		// Uses the new value's equals, so Integer 5 and Long 5 differ, and arrays compare by
		// identity, so a new array instance always counts as a change.
		if(v.equals(getValue()))
		{
			callBackActive = false;

			if(!forceEvent)
			{
				return;
			}
		}
		if(!checkValueType(v))
		{
			Log.d("Fehler", "Falscher Typ für Pin ID 0x" + String.format("%04X", getIdentifier()));
			
			callBackActive = false;
		}
		else
		{
			this.oldValue = oldValue;
			
			this.value = v;

			// With the default BeforeCallback, destination pins already hold the new value when
			// this pin's callbacks run.
			if(passOnType == PassOnType.BeforeCallback)
			{
				CheckForConnections();
			}
			
			// Callbacks run in registration order, and the size is read on every pass, so
			// callbacks added during the loop also run; an exception from one is swallowed and the
			// next still runs.
			if(callbackWrapperList.size() > 0 && !callBackActive)
			{
				for(int i=0;i<callbackWrapperList.size();i++)
				{
					CallbackWrapper temp = (CallbackWrapper) callbackWrapperList.get(i);

					if(temp == null)
					{
						callBackActive = false;
					}
					else
					{
						callBackActive = true;
						try
						{
							temp.run(this);
						}
						catch(Exception e)
						{
							callBackActive = false;
						}

						callBackActive = false;
					}
				}
				
				callBackActive = false;
			}
			else if(callBackActive)
			{

			}
			
			// With AfterCallback, destinations are only updated once every callback has finished.
			if(passOnType == PassOnType.AfterCallback)
			{
				CheckForConnections();
			}
		}
	}
		
	/**
	 * Copies the current value to each linked destination pin. Links whose destination is this pin
	 * itself (same app, connector and pin identifier) are skipped. ImmediatelyAfterChange links
	 * copy on every change, ImmediatelyOneTime links copy once and are then dropped, and other
	 * types do nothing. One-time links are removed after the loop, because removing while
	 * iterating would throw ConcurrentModificationException.
	 */
	private void CheckForConnections()
	{
		List<Connection> connectionDelete = new ArrayList<Connection>();
		
		for(Connection connection : pinConnections)
		{
			if(connection == null)
			{
				continue;
			}
			
			try
			{
				if(connection.DestinationConnector.getAppIdentifier() == getConnector().getAppIdentifier() && connection.DestinationConnector.getIdentifier() == getConnector().getIdentifier() && connection.DestinationPin.getIdentifier() == getIdentifier())
				{
					int i = 0;
					i++;
					
					continue;
				}
				
				Pin p;

				switch(connection.ConnectionType)
				{
					case ImmediatelyAfterChange:
	
						p = (Pin) connection.DestinationPin;
						p.setValue(value);
					
						break;
	
					case ImmediatelyOneTime:
	
						p = (Pin) connection.DestinationPin;
						p.setValue(value);
					
						connectionDelete.add(connection);
	
						break;
	
					default:
						break;
				}
			}
			catch(Exception e)
			{
				Log.d("CheckForConnections()", "Fehlerhafte Verbindung in Pin: \n");
				e.printStackTrace();
			}
		}
		
		for(Connection deleteConnection : connectionDelete)
		{
			pinConnections.remove(deleteConnection);
		}
	}

	@Override
	public long getIdentifier()
	{
		return identifier;
	}
	
	/**
	 * Scalars always pass, since their casts are guarded by instanceof. Arrays must fit the type,
	 * and the number cases fall through to wider types, so an Int32 pin accepts any int, long,
	 * float or double array, primitive or boxed. If no number array matches, the value must be a
	 * String[]: a Float32 pin given int[] falls through to the String[] cast, which throws and
	 * yields false. Types outside the listed ones accept any array.
	 */
	public boolean checkValueType(Object val)
	{
		boolean ret = true;
		
		try
		{
			if(val.getClass().isArray())
			{
				Object o1;
				int[] i32;
				Integer[] i32a;
				long[] i64;
				Long[] i64a;
				float[] f32;
				Float[] f32a;
				double[] f64;
				Double[] f64a;
				String[] str;
				boolean checkStringArray = true;
				
				// Zahlen-Typen fallen bei nicht passendem Array zum nächsten Typ und zuletzt zur String-Prüfung durch
				switch(type)
				{
					case Int32:
	
						if(val instanceof int[])
						{
							o1 = (int[]) val;
							i32 = (int[]) o1;
							
							return i32 != null;
						}
						if(val instanceof Integer[])
						{
							o1 = (Integer[]) val;
							i32a = (Integer[]) o1;
							
							return i32a != null;
						}
						
					case Int64:
						
						if(val instanceof long[])
						{
							o1 = (long[]) val;
							i64 = (long[]) o1;
							
							return i64 != null;
						}
						if(val instanceof Long[])
						{
							o1 = (Long[]) val;
							i64a = (Long[]) o1;
							
							return i64a != null;
						}
						
					case Float32:
						
						if(val instanceof float[])
						{
							o1 = (float[]) val;
							f32 = (float[]) o1;
							
							return f32 != null;
						}
						if(val instanceof Float[])
						{
							o1 = (Float[]) val;
							f32a = (Float[]) o1;
							
							return f32a != null;
						}
						
					case Float64:
						
						if(val instanceof double[])
						{
							o1 = (double[]) val;
							f64 = (double[]) o1;
							
							return f64 != null;
						}
						if(val instanceof Double[])
						{
							o1 = (Double[]) val;
							f64a = (Double[]) o1;
							
							return f64a != null;
						}
						
						break;
						
					case String:
						
						break;
						
					default:
						checkStringArray = false;
						break;
				}
				
				if(checkStringArray)
				{
					o1 = (String[]) val;
					str = (String[]) o1;
					
					return str != null;
				}
			}
			else
			{
				if(val instanceof Integer)
				{
					Integer temp = (Integer) val;
					int t;
					
					t = temp.intValue();
				}
				else if(val instanceof Long)
				{
					Long temp = (Long) val;
					long t;
					
					t = temp.longValue();
				}
				else if(val instanceof Float)
				{
					Float temp = (Float) val;
					float t;
					
					t = temp.floatValue();
				}
				else if(val instanceof Double)
				{
					Double temp = (Double) val;
					double t;
					
					t = temp.doubleValue();
				}
			}
		}
		catch(Exception e)
		{
			ret = false;
		}
			
		return ret;
	}
	
	/**
	 * Null and callbacks already in the list (by equals) are ignored, so each callback runs at
	 * most once per change.
	 */
	@Override
	public void addCallback(CallbackWrapper callback)
	{
		if(callback != null)
		{
			if(!callbackWrapperList.contains(callback))
			{
				callbackWrapperList.add(callback);
				
			}
		}
	}
	
	public void removeCallback(CallbackWrapper callback)
	{
		if(callback != null)
		{
			if(callbackWrapperList.contains(callback))
			{
				callbackWrapperList.remove(callback);
			}
		}
	}
	
	/**
	 * Add Callback
	 */
	@Override
	public void addOnPinConnectionAddedCallback(CallbackWrapper callback)
	{
		if(callback != null)
		{
			if(!pinConnectionAdded.contains(callback))
			{
			    pinConnectionAdded.add(callback);
            }
		}
	}
	
	/**
	 * Wraps a scalar into a one-element primitive array of the pin type; the value must be
	 * non-null and of the matching boxed type, or the cast throws.
	 */
	private void ConvertValueToArray()
	{
		if(value.getClass().isArray())
		{
			return;
		}
		else
		{
			switch(type)
			{
				case Int32:
	
					int[] i32 = new int[1];
					i32[0] = ((Integer) value).intValue();
					value = i32;
					
					break;
					
				case Int64:
					
					long[] i64 = new long[1];
					i64[0] = ((Long) value).longValue();
					value = i64;
					
					break;
					
				case Float32:
					
					float[] f32 = new float[1];
					f32[0] = ((Float) value).floatValue();
					value = f32;
					
					break;
					
				case Float64:
					
					double[] f64 = new double[1];
					f64[0] = ((Double) value).doubleValue();
					value = f64;
					
					break;
					
				case String:
					
					String[] str = new String[1];
					str[0] = (String) value;
					value = str;
					
					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * Keeps only the first element; an empty number array becomes Integer 0 whatever the numeric
	 * type, an empty String[] becomes "" and an empty Object[] null.
	 */
	private void ConvertArrayToValue()
	{
		int[] i32;
		long[] i64;
		float[] f32;
		double[] f64;
		String[] str;
		
		switch(type)
		{
			case Int32:

				i32 = (int[]) value;
				
				if(i32 != null)
				{
					if(i32.length == 0)
					{
						value = Integer.valueOf(0);
					}
					else
					{
						value = Integer.valueOf(i32[0]);
					}
				}
				
				break;
				
			case Int64:
				
				i64 = (long[]) value;
				
				if(i64 != null)
				{
					if(i64.length == 0)
					{
						value = Integer.valueOf(0);
					}
					else
					{
						value = Long.valueOf(i64[0]);
					}
				}
				
				break;
				
			case Float32:
				
				f32 = (float[]) value;
				
				if(f32 != null)
				{
					if(f32.length == 0)
					{
						value = Integer.valueOf(0);
					}
					else
					{
						value = Float.valueOf(f32[0]);
					}
				}
				
				break;
				
			case Float64:
				
				f64 = (double[]) value;
				
				if(f64.length == 0)
				{
					value = Integer.valueOf(0);
				}
				else
				{
					value = Double.valueOf(f64[0]);
				}
				
				break;
				
			case String:
				
				str = (String[]) value;
				
				if(str.length == 0)
				{
					value = "";
				}
				else
				{
					value = str[0];
				}
				
				break;
				
			case Object:
				
				Object[] obj = (Object[]) value;
				
				if(obj.length == 0)
				{
					value = null;
				}
				else
				{
					value = obj[0];
				}
			
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Unlike checkValueType, this accepts every value.
	 */
	public boolean CheckValueType(Object val)
	{
		return true;
	}
	
	/**
	 * Example: identifier 255, name "Speed" and value 6 give "Pin 0x00FF - Speed - Value: 6".
	 */
	public String toString()
	{
		String s = "Pin" + " 0x" + String.format("%04X", identifier) + " - " + getShowName() + " - Value: " + getValue().toString();
		
		return s;
	}
	
	private String ArrayToString(boolean showType)
	{
		return "";
	}
	
	/**
	 * Array von Connektionen
	 */
	private List<Connection> pinConnections;

	/**
	 * Callbacks bei Wertänderung
	 */
	private List<CallbackWrapper> callbackWrapperList;
	
	/**
	 * Cllbacks bei Neuer Verbindung
	 */
	private List<CallbackWrapper> pinConnectionAdded;


	/**
	 * Duplicates are detected through Connection.equals; the added-callbacks run even when the
	 * link was already present.
	 */
	public void AddConnection(Connection connection)
	{
		if(!pinConnections.contains(connection))
		{
			pinConnections.add(connection);
		}

		for(CallbackWrapper c : pinConnectionAdded)
		{
			if(c != null)
			{
				c.run(this);
			}
		}

	}
	
	public void DeleteConnection(Connection connection)
	{
		pinConnections.remove(connection);
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect which pins receive values.
	 */
	public List<Connection> GetConnectionList()
	{
		return pinConnections;
	}
	
	public void RemoveConnection(Connection connection)
	{
		pinConnections.remove(connection);
	}
	
	public void setType(PinType type)
	{
		this.type = type;
	}
	
	public void setShowName(String showName)
	{
		this.showName = showName;
	}
	
	public void setIdentifier(long identifier)
	{
		this.identifier = identifier;
	}
	
	public void setConnector(Connector connector)
	{
		this.connector = connector;
	}
	
	public void setMinValue(Object minValue)
	{
		this.minValue = minValue;
	}
	
	public void setMaxValue(Object maxValue)
	{
		this.maxValue = maxValue;
	}
	
	public void setSaveFileType(SaveFileType saveFileType)
	{
		this.saveFileType = saveFileType;
	}
	
	public SaveFileType getSaveFileType()
	{
		return this.saveFileType;
	}

	public Connector getConnector()
	{
		return connector;
	}
	
	public String getShowName()
	{
		return showName == null ? "" : showName; 
	}

	public PinType getPinType()
	{
		return type;
	}
	
	public void setPinType(PinType pinType)
	{
		this.type = pinType;
	}
	
	public Object getMinValue()
	{
		return minValue;
	}

	public Object getMaxValue()
	{
		return maxValue;
	}
	
	public Object getOldValue()
	{
		return oldValue;
	}
	
	public PassOnType getPassOnType()
	{
		return passOnType;
	}
	
	/**
	 * BeforeCallback unless changed; decides whether setValue passes the value on before or after
	 * its callbacks.
	 */
	private PassOnType passOnType = PassOnType.BeforeCallback;

	public PinSaveType getPinSaveType()
	{
		return pinSaveType;
	}
	
	public void setPinSaveType(PinSaveType p)
	{
		pinSaveType = p;
	}
}
