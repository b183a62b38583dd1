/*
 * Value types a pin can hold, from integers and floats to strings.
 */
package jalviRex.Typen;

public enum PinType {
    Int32,
    Int64,
    Float32,
    Float64,
    String,
    Object,
    Byte,
    Int16,
}
