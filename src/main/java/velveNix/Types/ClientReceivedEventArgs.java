/*
 * Carries a receive buffer and how many of its bytes hold received data.
 */
package velveNix.Types;

import jalviRex.Event.EventArgs.EventArgs;

public class ClientReceivedEventArgs implements EventArgs {

	public byte[] data;
	public int length;
	
	public ClientReceivedEventArgs(byte[] data, int aktReadLen) 
	{
		this.data = data;
		this.length = aktReadLen;
	}

}
