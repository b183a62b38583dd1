/*
 * Which parts of a pin are saved: nothing, structure, data, or both.
 */
package jalviRex.Typen;

public enum PinSaveType {
    None,
    StructureOnly,
    DataOnly,
    DataOnlyCompleteArray,
    StructureAndData
}
