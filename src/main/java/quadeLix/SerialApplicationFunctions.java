/*
 * Writes application, connector, pin and connection definitions to a FileOutputStream as command
 * records. Each method starts from an empty CommunicationBox array and passes it through
 * CommunicationFunctions helpers. These frame a command block, address it with application and
 * connector ids and append command writes. Every resulting box is then written as eight bytes: its
 * Id fills the low 32 bits and its Value the high 32 bits of one long, whose bytes from
 * BitConverter are reversed before writing. The methods keep no state and never close the stream,
 * so records appear in the file in the order the caller invokes them.
 */
package quadeLix;

import java.io.FileOutputStream;

import jalviRex.BitConverter;
import jalviRex.Communication.CommunicationBox;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Typen.AppCommand;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.ConnectionAttributeObject;
import jalviRex.Typen.ConnectionCommand;
import jalviRex.Typen.ConnectorAttributeObject;
import jalviRex.Typen.ConnectorCommand;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinCommand;

import selroVia.Typen.Connector;

public class SerialApplicationFunctions {
    /**
     * Writes one block that creates an application, addressed with the module connector's ids and
     * the fixed pair 1, 3; command 4177 carries Application.Id and 4224 the ordinal of
     * AppCommand.CreateAdd, so reordering AppCommand constants changes the bytes written.
     */
    public static void SaveApplication(Connector ModuleConnector, FileOutputStream writer, ApplicationAttributeObject Application) {
        // Each helper receives the array built so far and its return value replaces result, so
        // boxes end up in the order the helpers are called.
        CommunicationBox[] result = new CommunicationBox[0];
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(result);
        // Both module identifiers are narrowed by an int cast, keeping only their low 32 bits.
        result = CommunicationFunctions.COM_SET_APPLICATION_CONNECTOR_IDS(result, (int) ModuleConnector.getAppIdentifier(),
                (int) ModuleConnector.getIdentifier(), 1, 3);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result, 4177,
                Application.Id);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                4224, AppCommand.CreateAdd.ordinal());
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(result);

        CommunicationBox.ToArray(result);
        for (CommunicationBox o : result) {
            // For a box with Id 5 and Value 1 the long is 0x0000000100000005; Value is widened
            // before the shift, so its 32 bits move into the upper half instead of being lost in
            // int arithmetic.
            byte[] bytes = BitConverter.getBytes(((long) o.Id) | ((long) o.Value << 32));
            // The byte order returned by getBytes is flipped, and anything reading the file has to
            // expect this reversed order.
            bytes = CommunicationFunctions.ReverseArray(bytes);
            try {
                writer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                // The write error is printed and rethrown unchecked, which ends the loop; boxes
                // already written stay in the stream.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Same framing as SaveApplication, addressed with Connector.AppId and 1; command 4145 carries
     * Connector.Identifier and 4128 the ConnectorCommand.CreateAdd ordinal.
     */
    public static void SaveConnector(Connector ModuleConnector, FileOutputStream writer, ConnectorAttributeObject Connector) {
        CommunicationBox[] result = new CommunicationBox[0];
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(result);
        result = CommunicationFunctions.COM_SET_APPLICATION_CONNECTOR_IDS(result, (int) ModuleConnector.getAppIdentifier(),
                (int) ModuleConnector.getIdentifier(), Connector.AppId, 1);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                4145, Connector.Identifier);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                4128, ConnectorCommand.CreateAdd.ordinal());
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(result);

        CommunicationBox.ToArray(result);
        for (CommunicationBox o : result) {
            byte[] bytes = BitConverter.getBytes(((long) o.Id) | ((long) o.Value << 32));
            bytes = CommunicationFunctions.ReverseArray(bytes);
            try {
                writer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Writes only the value command, with no block start, block end or application and connector
     * ids, so the record carries no addressing of its own. A failed write is only printed here:
     * the loop goes on with the next box and the caller is not told.
     */
    public static void SavePinValueSimple(FileOutputStream writer, PinAttributeObject Pin) {
        CommunicationBox[] result = new CommunicationBox[0];
        result = CommunicationFunctions.COM_COMMAND_WRITE(result, Pin.Id, Pin.Value);

        for (CommunicationBox o : result) {
            byte[] bytes = BitConverter.getBytes(((long) o.Id) | ((long) o.Value << 32));
            bytes = CommunicationFunctions.ReverseArray(bytes);
            try {
                writer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frames a single value write for the pin, addressed by Pin.AppId and Pin.ConnectorId narrowed
     * to int.
     */
    public static void SavePinValue(Connector ModuleConnector, FileOutputStream writer, PinAttributeObject Pin) {
        CommunicationBox[] result = new CommunicationBox[0];
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(result);
        result = CommunicationFunctions.COM_SET_APPLICATION_CONNECTOR_IDS(result, (int) ModuleConnector.getAppIdentifier(),
                (int) ModuleConnector.getIdentifier(), Pin.AppId, (int) Pin.ConnectorId);
        result = CommunicationFunctions.COM_COMMAND_WRITE(result, Pin.Id, Pin.Value);
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(result);


        for (CommunicationBox o : result) {
            byte[] bytes = BitConverter.getBytes(((long) o.Id) | ((long) o.Value << 32));
            bytes = CommunicationFunctions.ReverseArray(bytes);
            try {
                writer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Same as the three-argument overload, except that SmallBox is forwarded to COM_COMMAND_WRITE.
     */
    public static void SavePinValue(Connector ModuleConnector, FileOutputStream writer, PinAttributeObject Pin, boolean SmallBox) {
        CommunicationBox[] result = new CommunicationBox[0];
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(result);
        result = CommunicationFunctions.COM_SET_APPLICATION_CONNECTOR_IDS(result, (int) ModuleConnector.getAppIdentifier(),
                (int) ModuleConnector.getIdentifier(), Pin.AppId, (int) Pin.ConnectorId);
        result = CommunicationFunctions.COM_COMMAND_WRITE(result, Pin.Id, Pin.Value, SmallBox);
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(result);


        for (CommunicationBox o : result) {
            byte[] bytes = BitConverter.getBytes(((long) o.Id) | ((long) o.Value << 32));
            bytes = CommunicationFunctions.ReverseArray(bytes);
            try {
                writer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds two blocks in one array and writes both in a single loop, so the pin's creation block
     * always comes before its value block in the file.
     */
    public static void SavePinComplete(Connector ModuleConnector, FileOutputStream writer, PinAttributeObject Pin) {
        CommunicationBox[] result = new CommunicationBox[0];
        //Create Pin
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(result);
        // The creation block is addressed with Pin.AppId and 2; the value block below uses
        // Pin.ConnectorId instead.
        result = CommunicationFunctions.COM_SET_APPLICATION_CONNECTOR_IDS(result, (int) ModuleConnector.getAppIdentifier(),
                (int) ModuleConnector.getIdentifier(), Pin.AppId, 2);

        // Command 4145 holds the owning connector id, 7024 the PinType ordinal, 6945 the pin id
        // cast to int, 7426 the name and 6928 the PinCommand.CreateAdd ordinal.
        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                4145, Pin.ConnectorId);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                7024, Pin.Type.ordinal());

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                6945, (int) Pin.Id);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                7426, Pin.Name);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                6928,
                PinCommand.CreateAdd.ordinal());

        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(result);


        // result is not reset, so this second block is appended after the first.
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(result);
        //Write Value

        result = CommunicationFunctions.COM_SET_APPLICATION_CONNECTOR_IDS(result, (int) ModuleConnector.getAppIdentifier(),
                (int) ModuleConnector.getIdentifier(),
                Pin.AppId, (int) Pin.ConnectorId);
        result = CommunicationFunctions.COM_COMMAND_WRITE(result, Pin.Id, Pin.Value);
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(result);

        for (CommunicationBox o : result) {
            byte[] bytes = BitConverter.getBytes(((long) o.Id) | ((long) o.Value << 32));
            bytes = CommunicationFunctions.ReverseArray(bytes);
            try {
                writer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Addressed with the module's app id and the fixed values 2, 1, 7; the module connector's own
     * identifier is not used here.
     */
    public static void SaveConnection(Connector ModuleConnector, FileOutputStream writer, ConnectionAttributeObject Connection) {
        CommunicationBox[] result = new CommunicationBox[0];
        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(result);
        result = CommunicationFunctions.COM_SET_APPLICATION_CONNECTOR_IDS(result, (int) ModuleConnector.getAppIdentifier(),
                2, 1, 7);

        // Commands 64065 to 64145, spaced by 16, carry the source app, connector and pin ids and
        // then the destination ones, each cast to int; 64160 carries the ConnectionType ordinal
        // and 64048 the create command.
        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                64065, (int) Connection.SourceAppId);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result, 64081,
                (int) Connection.SourceConnectorId);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result, 64097,
                (int) Connection.SourcePinId);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                64113, (int) Connection.DestinationAppId);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                64129,
                (int) Connection.DestinationConnectorId);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                64145, (int) Connection.DestinationPinId);

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                64160, Connection.ConnectionType.ordinal());

        result = CommunicationFunctions.COM_COMMAND_WRITE(result,
                64048, ConnectionCommand.CreateAdd.ordinal());

        result = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(result);

        for (CommunicationBox o : result) {
            byte[] bytes = BitConverter.getBytes(((long) o.Id) | ((long) o.Value << 32));
            bytes = CommunicationFunctions.ReverseArray(bytes);
            try {
                writer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

}
