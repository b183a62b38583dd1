/*
 * Operations that can be requested on an application, with None for none.
 */
package jalviRex.Typen;

public enum AppCommand {
    None,
    SearchIndex,
    SearchId,
    OpenRead,
    OpenWrite,
    Close,
    CreateAdd,
    CreateInsert,
    Clear,
    Delete
}
