/*
 * Holds two direction values, Up and Down, with no fields or behaviour.
 */
package garriTra.Typen;

public enum CounterToolDirection {
    Up,
    Down
}
