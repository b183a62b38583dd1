/*
 * Transport kinds available for communication: Bluetooth or Ethernet.
 */
package jalviRex.Typen;

public enum CommunicationType {
    Bluetooth,
    Ethernet
}
