/*
 * Checks that start rewrites an app file saved with the old pin ids into the new ids and loads it.
 * The test writes four command blocks that create app 150, its connector 1000 and an Int32 pin,
 * then set that pin to 4711. Afterwards it reads the file and the pin.
 */
package obdelin.ralretra;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import jalviRex.Typen.AppCommand;
import jalviRex.Typen.ConnectorCommand;
import jalviRex.Typen.PinCommand;
import jalviRex.Typen.PinType;
import selroVia.SystemApplicationManager;

@RunWith(RobolectricTestRunner.class)
public class LoadSystemTest {

    /** A .tbx record: key and value, each 32 bits, low byte first. */
    static void record(ByteArrayOutputStream out, int key, int value) {
        // Key 0x1002A201 is written as the bytes 01 A2 02 10, then the value the same way, eight
        // bytes per record.
        out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(key).putInt(value).array());
    }

    /** The id as files written before the id change carry it (Extras.convertOldIdToNewId turns it back). */
    static int oldId(int id) {
        // Ids up to 0xffff stay as they are; larger ones keep their top and bottom hex digits and
        // shift the rest right by one digit, so 0x1002A201 becomes 0x10002A21.
        return id <= 0xffff ? id : (id & 0xf000000f) | ((id >>> 4) & 0x00fffff0);
    }

    /** One command block from connector 175 of app 90 to the given connector, its pairs as Int32 writes, keys in the old ids. */
    static void block(ByteArrayOutputStream out, int app, int connector, int... pairs) {
        record(out, oldId(0x1002A201), 1);
        record(out, oldId(0x10020101), 90);
        record(out, oldId(0x10020301), 175);
        record(out, oldId(0x10020501), app);
        record(out, oldId(0x10020701), connector);
        // pairs holds an id and a value in turn, so an odd count would read past the end at
        // pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            record(out, oldId(0x1002A401), PinType.Int32.ordinal());
            record(out, oldId(pairs[i]), pairs[i + 1]);
        }
        record(out, oldId(0x1002A301), 1);
    }

    @Test
    public void startConvertsAnOldSavedAppAndLoadsTheAppsSavedInUsr() throws Exception {
        AppHost host = new AppHost();
        int pinId = 0x10030101;
        ByteArrayOutputStream old = new ByteArrayOutputStream();
        block(old, 1, 3, 0x1051, 150, 0x1080, AppCommand.CreateAdd.ordinal());
        block(old, 150, 1, 0x1031, 1000, 0x1020, ConnectorCommand.CreateAdd.ordinal());
        block(old, 150, 2, 0x1031, 1000, 0x1B70, PinType.Int32.ordinal(), 0x1B21, pinId, 0x1B10, PinCommand.CreateAdd.ordinal());
        block(old, 150, 1000, pinId, 4711);
        File saved = new File(host.storage, "ralretra/usr/app_150.tbx");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), old.toByteArray());

        host.launch();
        ByteBuffer converted = ByteBuffer.wrap(Files.readAllBytes(saved.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The conversion rewrites the keys in place: the file keeps its length, and the first two
        // keys now carry the new ids.
        assertEquals(old.size(), converted.capacity());
        assertEquals(0x1002A201, converted.getInt(0));
        assertEquals(0x10020101, converted.getInt(8));
        assertEquals(4711, SystemApplicationManager.GetConnectorId(150, 1000).getPin(pinId).getValue());
        host.stop();
    }
}
