/*
 * Modes that set how a connection passes its values on.
 */
package jalviRex.Typen;

public enum ConnectionType
{
    ImmediatelyOneTime,
    ImmediatelyAfterChange,
    FiFo,
}
