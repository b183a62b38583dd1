/*
 * Event data identifying an added pin by application, connector and pin id.
 */
package jalviRex.Event.EventArgs;

public class PinAddedEventArgs implements jalviRex.Event.EventArgs.EventArgs {
    public long ConnectorId;
    public long PinId;
    public long AppId;

    /**
     * Arguments come in application, connector, pin order.
     */
    public PinAddedEventArgs(long appId, long connectorId, long pinId) {
        ConnectorId = connectorId;
        PinId = pinId;
        AppId = appId;
    }
}
