/*
 * Operations that can be requested on a connector; unlike the others, this list includes
 * CreateApp.
 */
package jalviRex.Typen;

public enum ConnectorCommand{
    None,
    SearchIndex,
    SearchId,
    OpenRead,
    OpenWrite,
    Close,
    CreateAdd,
    CreateInsert,
    CreateApp,
    Clear,
    Delete
}
