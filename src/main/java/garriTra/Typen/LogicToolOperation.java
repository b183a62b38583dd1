/*
 * Lists seven boolean operations, AND through XNOR plus NOT, with no behaviour attached.
 */
package garriTra.Typen;

public enum LogicToolOperation {
    AND,
    OR,
    XOR,
    NAND,
    NOR,
    XNOR,
    NOT
}
