/*
 * Contract for an application: its id, type, version, description, manufacture code and
 * connectors, plus exit.
 */
package jalviRex;

import java.util.Hashtable;

public interface IApplication 
{
	public long getAppId();
	
	public int getAppType();
	
	public String getAppVersion();
	
	public String getAppDescription();
	
	public String getManufactureCode();
	
	public Hashtable getConnectorList();
	
	public IConnector getConnector(long l);
	
	public void exit();	
}
