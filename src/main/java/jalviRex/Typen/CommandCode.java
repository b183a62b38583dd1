/*
 * Protocol command codes, each carrying a raw numeric value. getValue maps a raw value back to its
 * constant by scanning all seventeen constants.
 */
package jalviRex.Typen;

public enum CommandCode {
    COM_SET_APPLICATION_CONNECTOR_IDS(0x0),

    COM_RETURN_APPLICATION_CONNECTOR_IDS(0x1),

    COM_SET_COMMAND_BLOCK_END(0x2),

    COM_RETURN_COMMAND_BLOCK_END(0x3),

    COM_COMMAND_READ(0x4),

    COM_RETURN_READ(0x5),

    COM_COMMAND_READ_ARRAY(0x6),

    COM_RETURN_READ_ARRAY(0x7),

    COM_RETURN_READ_ERROR(0x8),

    COM_COMMAND_READ_ARRAY_LENGTH(0x9),

    COM_RETURN_READ_ARRAY_LENGTH(0xA),

    COM_COMMAND_WRITE(0xB),

    COM_RETURN_WRITE_OK(0xC),

    COM_RETURN_WRITE_ERROR(0xD),

    COM_COMMAND_WRITE_ARRAY(0xE),

    /**
     * No constant holds 0xF, so getValue(0xF) returns null, as does any other unlisted value.
     */
    COM_COMMAND_COPY_VALUE_OF_PIN_TO_PIN(0x10),

    COM_RETURN_COPY_VALUE_OF_PIN_TO_PIN(0x11);

    private int value;

    private CommandCode(int value) {
        this.value = value;
    }

    public static CommandCode getValue(int value) {
        for (CommandCode commandCode : values()
        ) {
            if (commandCode.value == value) {
                return commandCode;
            }
        }
        // A null return means the raw value matched no constant, so callers must check for it.
        return null;
    }
}
