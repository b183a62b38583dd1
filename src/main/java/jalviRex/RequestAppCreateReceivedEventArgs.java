/*
 * Event arguments with two public long ids, AppId and DestinationAppId, and no logic.
 */
package jalviRex;

public class RequestAppCreateReceivedEventArgs implements EventArgs
{
	public long AppId;
	public long DestinationAppId;
}
