/*
 * Describes one value: where it sits (byte position, bit position, byte count), how it is scaled
 * (Factor, Offset), its type, name and pin identifier, plus an optional target given by three
 * connect-to ids. Identity rests on the name alone, since equals compares only Name and toString
 * returns it.
 */
package belneRia.Typen;

public class DataObject
{
	public int BytePos;
	public int BitPos;
	public int ByteCount;

	public boolean isNegative;

	public double Factor;
	public double Offset;

	public int Type;
	public int LeadingZeros;

	public String Name;

	public int PinIdentifier;
	public boolean ShowInGUI;
	
	public double ConnectToAppId;
	public double ConnectToConnectorId;
	public double ConnectToPinId;

	/**
	 * Factor and Offset arrive as int and widen to double, so a fractional scale cannot be passed
	 * here; the three connect-to fields keep their default 0.0.
	 */
	public DataObject(String name, int type, int bytePos, int bitPos,
			int byteCount, int factor, int offset, int pinIdentifier,
			boolean showInGUI)
	{
		Name = name;
		Type = type;
		BytePos = bytePos;
		BitPos = bitPos;
		ByteCount = byteCount;
		Factor = factor;
		Offset = offset;
		PinIdentifier = pinIdentifier;
		ShowInGUI = showInGUI;
	}

	public DataObject(String name, int type, int bytePos, int bitPos,
			int byteCount, int factor, int offset, int pinIdentifier,
			boolean showInGUI, double connectToAppId, double connectToConnectorId, double connectToPinId)
	{
		Name = name;
		Type = type;
		BytePos = bytePos;
		BitPos = bitPos;
		ByteCount = byteCount;
		Factor = factor;
		Offset = offset;
		PinIdentifier = pinIdentifier;
		ShowInGUI = showInGUI;
		
		ConnectToAppId = connectToAppId;
		ConnectToConnectorId = connectToConnectorId;
		ConnectToPinId = connectToPinId;
	}

	/**
	 * Returns BytePos widened to long, so objects sharing a byte position report the same id.
	 */
	public long getId()
	{
		return BytePos;
	}

	@Override
	public String toString()
	{
		return Name;
	}
	
	/**
	 * Objects with the same Name are equal even when position, type or scaling differ; Name must
	 * be non-null on this side.
	 */
	@Override
	public boolean equals(Object o) {
	    return (o instanceof DataObject) && (Name.equals(((DataObject)o).Name));    
	}
}
