/*
 * Event data naming a connector, its application, and the kind of list change.
 */
package jalviRex.Event.EventArgs;

import jalviRex.Typen.ConnectorListChangedType;

public class ConnectorListChangedEventArgs implements EventArgs {
    public long ConnectorId;
    public long AppId;
    public ConnectorListChangedType Type;
}
