/*
 * Describes one link from a source pin on a source connector to a destination pin, held in public
 * fields that callers fill in directly; a source Pin keeps these links and copies its value to
 * DestinationPin according to ConnectionType.
 */
package selroVia.Typen;

import jalviRex.Typen.ConnectionType;
import jalviRex.Typen.PinType;

public class Connection
{
	public Connection()
	{
		int i=0;
		i++;
	}
	
	private void InitEvents()
	{
		if(DestinationPin != null)
		{
			DestinationPin.setValue(SourcePin.getValue());
		}
	}
	
	/**
	 * Equality ignores object identity and matches app, connector and pin identifiers of both ends
	 * plus ConnectionType, so Pin finds and removes links by these values.
	 */
	@Override
	public boolean equals(Object obj)
	{
		Connection con = (Connection) obj;
		
		if(SourceConnector.getAppIdentifier() == con.SourceConnector.getAppIdentifier() &&
		     SourceConnector.getIdentifier() == con.SourceConnector.getIdentifier() &&
		  	 SourcePin.getIdentifier() == con.SourcePin.getIdentifier() &&
		  	 DestinationConnector.getAppIdentifier() == con.DestinationConnector.getAppIdentifier() &&
		  	 DestinationConnector.getIdentifier() == con.DestinationConnector.getIdentifier() &&
		  	 DestinationPin.getIdentifier() == con.DestinationPin.getIdentifier() &&
		  	 ConnectionType == con.ConnectionType)
		{
			return true;
		}
		
		return false;
	}
	
	public long SourcePinIdentifier;
	
	public long DestinationPinIdentifier;
	
	public long SourceConnectorIdentifier;
	
	public Pin DestinationPin;
	
	public Pin SourcePin;
	
	public Connector DestinationConnector;
	
	public Connector SourceConnector;
	
	public ConnectionType ConnectionType;
	
	public PinType Type;
}
