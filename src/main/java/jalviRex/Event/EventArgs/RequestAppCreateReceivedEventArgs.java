/*
 * Event data holding an application id and a destination application id.
 */
package jalviRex.Event.EventArgs;

public class RequestAppCreateReceivedEventArgs implements EventArgs {
    public long AppId;
    public long DestinationAppId;
}
