/*
 * Identifies an external client by application id and connector id, together with its connection
 * module ids.
 */
package jalviRex.Typen;

public class CommunicationExternClient {

    public long ConnectorId;
    public long AppId;
    public long[] ConnectionModuleIds;

    /**
     * The module id array is kept as passed, so later changes by the caller show through.
     */
    public CommunicationExternClient(long appId, long connectorId, long[] connectionModuleIds) {
        ConnectorId = connectorId;
        AppId = appId;
        ConnectionModuleIds = connectionModuleIds;
    }
}
