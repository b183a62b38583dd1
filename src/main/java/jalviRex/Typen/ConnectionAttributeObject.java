/*
 * Describes a connection between a source and a destination. Each end is given by application,
 * sub-application, connector, pin and owner ids, and the connection carries a transfer type.
 */
package jalviRex.Typen;

public class ConnectionAttributeObject {
    public int DestinationAppId;
    public int SourceAppId;

    public int DestinationSubAppId;
    public int SourceSubAppId;

    public int DestinationConnectorId;
   public  int SourceConnectorId;

    public int DestinationPinId;
    public int SourcePinId;

    public int DestinationOwnerId;
    public int SourceOwnerId;


    public ConnectionType ConnectionType;
}
