/*
 * Contract for a connector that holds pins, which can be looked up by id or by instance.
 */
package jalviRex;

public interface IConnector 
{
	public boolean containsPin(long id);
	
	public boolean containsPin(IPin pin);
	
	public IPin getPin(long id);
}
