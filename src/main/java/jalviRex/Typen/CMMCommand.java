/*
 * Connection-management command codes, with a lookup from a raw code to its constant.
 */
package jalviRex.Typen;

//Verbindungsmanagment
public enum CMMCommand {
    Create(0x6),
    Delete(0xA);

    private int value;

    private CMMCommand(int value) {
        this.value = value;
    }

    /**
     * Linear search over the constants; an unknown code such as 0x7 yields null.
     */
    public static CMMCommand getValue(int value) {
        for (CMMCommand command : values()
        ) {
            if (command.value == value) {
                return command;
            }
        }
        return null;
    }
}
