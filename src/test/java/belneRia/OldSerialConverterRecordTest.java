package belneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import unit.ControlUnit;
import unit.UnitAdapterShadow;
import unit.UnitDeviceShadow;

/** The rules the unit link rests on: stream records unpacked through the LOG03/tril03 files (bit fields across words, sign,
 *  scaling by leading zeros), 16-bit logger types, 0x6A blocks joined. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnitDeviceShadow.class, UnitAdapterShadow.class})
public class OldSerialConverterRecordTest {

    @Test
    public void recordsAreUnpackedSignedAndScaledAsTheDefinitionFilesSay() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // the logger definitions of type 1 come with the app-data stand-in's data.zip
        Path definitions = host.storage.toPath().resolve("ralretra/etc/com/de");
        assertTrue(host.waitFor(() -> Files.exists(definitions.resolve("tril031.txt")), 10000));
        // a type with a 16-bit number (300 = 0x012C): its first field is the type's high byte
        Files.write(definitions.resolve("LOG03300.txt"), "1 0 7F00 \"reserviert\"\n2 0 7F01 \"Zaehler\"\n3 3 7F02 \"Druck\"\n".getBytes());
        Files.write(definitions.resolve("tril03300.txt"), "1 8 0 1 ;Typ\n2 20 1 1 ;Zaehler\n3 24 0 1 ;Druck\n".getBytes());
        ControlUnit unit = new ControlUnit("00:11:22:33:44:55", "Steuergeraet", 4711);
        unit.pair();
        unit.engineRunning = false;
        unit.values = new int[] {65535, -2048, 4095, -1};
        Connector osc = (Connector) SystemApplicationManager.GetConnectorId(80L, 4096L);
        osc.getPin(268612354L).setValue(unit.address);
        osc.getPin(268473088L).setValue(1);

        // type 1: 16 bits unsigned, 12 bits signed across the word boundary, 12 unsigned, 12 signed; 0, 1, 2, 1 zeros
        assertTrue(host.waitFor(() -> osc.getPin(384L) != null && value(osc, 384L) == -0.1, 60000));
        assertEquals(65535, value(osc, 274L), 0);
        assertEquals(-204.8, value(osc, 374L), 1e-9);
        assertEquals(40.95, value(osc, 376L), 1e-9);
        unit.values = new int[] {0, 2047, 0, -2048};
        assertTrue(host.waitFor(() -> value(osc, 384L) == -204.8, 10000));
        assertEquals(204.7, value(osc, 374L), 1e-9);
        assertEquals(0, value(osc, 376L), 0);

        // type 300 in 0x6A blocks of 3 bytes: joined, the type read from block 0, a 20-bit and a 24-bit field
        unit.bits = new int[] {8, 20, 24};
        unit.values = new int[] {1, -300000, 12345678};
        unit.loggerType = 300;
        unit.blockSize = 3;
        assertTrue(host.waitFor(() -> osc.getPin(0x7F01L) != null && value(osc, 0x7F01L) == -300000, 10000));
        assertEquals(12345.678, value(osc, 0x7F02L), 1e-9);
        // the same type in one 0x69 record: its number is read from bytes 6 and 7
        unit.blockSize = 0;
        unit.values = new int[] {1, 524287, 1};
        assertTrue(host.waitFor(() -> value(osc, 0x7F01L) == 524287, 10000));
        assertEquals(0.001, value(osc, 0x7F02L), 1e-12);
        unit.on = false;
        host.stop();
    }

    private static double value(Connector connector, long pin) {
        return ((Number) connector.getPin(pin).getValue()).doubleValue();
    }
}
