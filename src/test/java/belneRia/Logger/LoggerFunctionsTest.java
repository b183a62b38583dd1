/*
 * Drives the control-unit link against a paired unit and checks that one pin starts and stops a
 * log file under ralretra/logs. Values written while logging is on reach the file, and values
 * written after it is switched off do not. A second session adds a second file in the same day
 * folder and leaves the first file unchanged. The log is read back as 8-byte little-endian boxes
 * to find a time stamp and the logged values.
 */
package belneRia.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import belneRia.OldSerialConverter;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import unit.ControlUnit;
import unit.UnitAdapterShadow;
import unit.UnitDeviceShadow;

/** Pin logging of the unit's values to ralretra/logs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnitDeviceShadow.class, UnitAdapterShadow.class})
public class LoggerFunctionsTest {

    @Test
    public void loggerPinLogsTheUnitsValuesUntilItIsSwitchedOff() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // the logger definitions of type 1 come with the app-data stand-in's data.zip
        assertTrue(host.waitFor(() -> new File(host.storage, "ralretra/etc/com/de/tril031.txt").exists(), 10000));
        ControlUnit unit = new ControlUnit("00:11:22:33:44:55", "Steuergeraet", 4711);
        unit.pair();
        Connector osc = (Connector) SystemApplicationManager.GetConnectorId(80L, 4096L);
        osc.getPin(268612354L).setValue(unit.address);
        osc.getPin(268473088L).setValue(1);
        assertTrue(host.waitFor(() -> OldSerialConverter.instance.unitFound, 60000));

        osc.getPin(268649472L).setValue(1);
        unit.values[1] = 777;
        // getValue() is compared with Double.equals, so the pin must hold a Double of exactly 777
        // * 0.1. The wait also makes sure the value reached the pin before logging is switched
        // off.
        assertTrue(host.waitFor(() -> osc.getPin(374L).getValue().equals(777 * 0.1), 10000));
        osc.getPin(268649472L).setValue(0);
        File[] days = new File(host.storage, "ralretra/logs").listFiles();
        assertEquals(1, days.length);
        File log = days[0].listFiles()[0];
        // The size taken right after switching off is the reference. The change to 555 that
        // follows must not grow the file.
        long size = log.length();
        unit.values[1] = 555;
        assertTrue(host.waitFor(() -> osc.getPin(374L).getValue().equals(555 * 0.1), 10000));
        assertEquals(size, log.length());

        // 8-byte boxes (id, value; little-endian): a time stamp box, and a Float64 value as two words
        ByteBuffer boxes = ByteBuffer.wrap(Files.readAllBytes(log.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        List<Double> engineTemps = new ArrayList<>();
        boolean stamped = false;
        // One box is read per pass unless a value box is found. The 16-byte check leaves room for
        // the second box that holds the value's high word, and a lone trailing box is ignored.
        while (boxes.remaining() >= 16) {
            int id = boxes.getInt(), value = boxes.getInt();
            stamped |= id == 268649217;
            if (id == 374) {
                // Skips the id of the box that holds the high word.
                boxes.getInt();
                int high = boxes.getInt();
                // Each word is stored byte-reversed against the buffer's order, so both are
                // reversed back. The first box's value gives the low 32 bits, masked so it is not
                // sign-extended, and the second box's value gives the high 32 bits.
                engineTemps.add(Double.longBitsToDouble(Integer.reverseBytes(value) & 0xFFFFFFFFL | (long) Integer.reverseBytes(high) << 32));
            }
        }
        assertTrue(stamped);
        assertTrue(engineTemps.contains(777 * 0.1));
        assertTrue(!engineTemps.contains(555 * 0.1));

        // a second session writes a log of its own and leaves the first as it was
        osc.getPin(268649472L).setValue(1);
        unit.values[1] = 666;
        assertTrue(host.waitFor(() -> osc.getPin(374L).getValue().equals(666 * 0.1), 10000));
        osc.getPin(268649472L).setValue(0);
        // Listing the same day folder again finds two files, and the first log keeps its size.
        assertEquals(2, days[0].listFiles().length);
        assertEquals(size, log.length());
        unit.on = false;
        host.stop();
    }
}
