/*
 * Single-method contract for objects that release their resources through Dispose.
 */
package jalviRex;

public interface IDisposable 
{
	public void Dispose();
}
