package jalleTo.Drivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalviRex.Event.EventArgs.DataRecordReceivedEventArgs;
import jalviRex.RalretraActivity;
import unit.ControlUnit;
import unit.UnitAdapterShadow;
import unit.UnitDeviceShadow;

/** The type-1 framing the unit link rests on: [LEN][ID][payload][CHK], byte sum 0 mod 256. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnitDeviceShadow.class, UnitAdapterShadow.class})
public class BluetoothModuleTest {

    private final List<Byte[]> frames = new ArrayList<>();

    @Test
    public void framesAreJoinedFromChunksAndDroppedOnABadChecksumOrZeroLength() throws Exception {
        ControlUnit unit = new ControlUnit("00:11:22:33:44:55", "Steuergeraet", 4711);
        unit.pair();
        unit.answering = false;
        BluetoothModule port = new BluetoothModule(new RalretraActivity());
        port.SetType(1);
        port.SetMACAddress(unit.address);
        port.addDataRecordReceivedListener((sender, args) -> frames.add(((DataRecordReceivedEventArgs) args).DataRecordByte));
        assertTrue(port.Connect());

        // a frame in two chunks is delivered once, whole
        unit.transmit(new byte[] {4, 0x75, 0x10});
        unit.transmit(new byte[] {0x77});
        assertArrayEquals(new Byte[] {4, 0x75, 0x10, 0x77}, next());
        // a bad checksum drops the frame; the next one comes through
        unit.transmit(new byte[] {3, 0x75, (byte) 0x87});
        unit.transmit(new byte[] {3, 0x75, (byte) 0x88});
        assertArrayEquals(new Byte[] {3, 0x75, (byte) 0x88}, next());
        // a length of 0 clears what was buffered
        unit.transmit(new byte[] {0, 4, 0x75});
        unit.transmit(new byte[] {3, 0x64, (byte) 0x99});
        assertArrayEquals(new Byte[] {3, 0x64, (byte) 0x99}, next());
        assertEquals(0, frames.size());
        unit.on = false;
    }

    /** The next frame the port delivered, waiting for it at most 5 s. */
    private Byte[] next() throws InterruptedException {
        for (int i = 0; i < 500 && frames.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return frames.remove(0);
    }
}
