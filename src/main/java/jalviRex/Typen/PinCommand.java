/*
 * Operations that can be requested on a pin, with None for none.
 */
package jalviRex.Typen;

public enum PinCommand {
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
