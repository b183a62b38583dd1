/*
 * Contract for a pin: a long identifier, an untyped value, and callback registration.
 */
package jalviRex;

public interface IPin 
{
	public long getIdentifier();
	
	public Object getValue();
	
	public void setValue(Object value);
	
	public void addCallback(CallbackWrapper eH); 
	
	public void addOnPinConnectionAddedCallback(CallbackWrapper eH);
}
