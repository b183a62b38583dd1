/*
 * Whether passing on happens before or after the callback.
 */
package jalviRex.Typen;

public enum PassOnType{
    BeforeCallback,
    AfterCallback
}
