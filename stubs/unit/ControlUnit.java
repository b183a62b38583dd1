/*
 * Stand-in for the control unit (the engine controller with its Bluetooth serial-port module) that
 * belneRia.OldSerialConverter talks to, for the tests. It is a Bluetooth device of Robolectric's shadowed
 * adapter: pair() puts it among the bonded devices, a discovery (UnitAdapterShadow) finds it while it is not
 * paired, and each RFCOMM socket the app opens to its address (UnitDeviceShadow) is served by a thread of its
 * own that reads the app's bytes from the socket's output sink and writes its answers into the input feeder.
 * Frames: [LEN][ID][payload][CHK], LEN counts every byte, the byte sum is 0 mod 256,
 * numbers little-endian. It answers the info request 0x64 with its identity, starts / stops its logger stream
 * on 0x69 (state 2 / 0) and streams records of its logger type (0x69, or 0x6A blocks when blockSize is set)
 * with its current values, the engine speed moving on every record; it takes the merker bits of a 0x75
 * frame and acknowledges it. Everything it sends is built from these fields.
 */
package unit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ControlUnit {

	private static final Map<String, ControlUnit> units = new HashMap<>();

	public final String address, name;
	public volatile int serial, unitType = 3, manufacturer = 1, typeNo = 1, hardwareType = 2, bootloader = 5,
			softwareType = 1, hardwareVariant = 1, versionNo = 207, revision = 3;
	public volatile boolean smartPhoneEnabled = true;
	public volatile String versionDate = "2016-03-14";

	/** Logger type and the widths in bits of its fields with their raw values (two's complement when negative), as
	 *  its definition files LOG03<t>/tril03<t> describe them; type 1: speed [1/min], engine temp [0.1 C, signed],
	 *  battery [0.01 V], air temp [0.1 C, signed]. */
	public volatile int loggerType = 1;
	public volatile int[] bits = {16, 12, 12, 12};
	public volatile int[] values = {850, 853, 1380, -52};
	/** The engine runs: the speed (field 0) moves on every record. */
	public volatile boolean engineRunning = true;
	/** Split each record into 0x6A blocks of this many payload bytes (0: one 0x69 frame). */
	public volatile int blockSize = 0;
	/** The unit answers and streams (false: silent, the link stays). */
	public volatile boolean answering = true;

	/** The merker bits last set by the app; every frame the app sent. */
	public volatile int merker;
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
	/** The logger stream runs (0x69 state 2 received). */
	public volatile boolean streaming;

	/** The unit is switched on: it takes links (false: it ends its links and takes no new one). */
	public volatile boolean on = true;
	private int records;
	private volatile OutputStream link;

	public ControlUnit(String address, String name, int serial) {
		this.address = address;
		this.name = name;
		this.serial = serial;
		BluetoothDevice device = device();
		shadowOf(device).setName(name);
		// a serial-port module reports the "uncategorized" class of device
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(0x1F00);
		parcel.setDataPosition(0);
		shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
		parcel.recycle();
		synchronized (units) {
			units.put(address, this);
		}
	}

	static ControlUnit at(String address) {
		synchronized (units) {
			return units.get(address);
		}
	}

	static List<ControlUnit> all() {
		synchronized (units) {
			return new ArrayList<>(units.values());
		}
	}

	public BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	/** Paired with the phone before: among the adapter's bonded devices. */
	public void pair() {
		shadowOf(device()).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		bonded.add(device());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
	}

	/** Serves one RFCOMM link on the socket the app created for this unit, once the app has connected it. */
	void serve(BluetoothSocket socket) {
		Thread thread = new Thread(() -> {
			try {
				for (int i = 0; i < 2000 && on && !socket.isConnected(); i++)
					Thread.sleep(5);
				InputStream in = shadowOf(socket).getOutputStreamSink();
				OutputStream out = shadowOf(socket).getInputStreamFeeder();
				link = out;
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				long next = 0;
				while (on && socket.isConnected()) {
					int n = in.available();
					for (int i = 0; i < n; i++) {
						frame.write(in.read());
						byte[] f = frame.toByteArray();
						if ((f[0] & 0xFF) == 0 || f.length == (f[0] & 0xFF)) {
							frame.reset();
							if (sum(f, f.length) == 0 && f.length > 1)
								answer(f, out);
						}
					}
					if (streaming && answering && System.currentTimeMillis() >= next) {
						sendRecord(out);
						next = System.currentTimeMillis() + 100;
					}
					Thread.sleep(5);
				}
			} catch (IOException | InterruptedException e) {
				// the link is gone
			}
			if (!on)
				streaming = false;
		}, "control unit " + address);
		thread.setDaemon(true);
		thread.start();
	}

	/** Puts bytes on the current link as they are (a test's own frames, line noise); waits up to 5 s for a link. */
	public void transmit(byte[] bytes) throws IOException, InterruptedException {
		for (int i = 0; i < 500 && link == null; i++)
			Thread.sleep(10);
		send(link, bytes);
	}

	private void answer(byte[] f, OutputStream out) throws IOException {
		received.add(f);
		if (!answering)
			return;
		int id = f[1] & 0xFF;
		if (id == 0x64 && f.length == 3)
			send(out, infoFrame());
		else if (id == 0x69 && f.length == 5)
			streaming = f[2] == 2;
		else if (id == 0x75 && f.length == 5) {
			merker = (f[2] & 0xFF) | (f[3] & 0xFF) << 8;
			send(out, frame(0x75, new byte[0]));
		}
	}

	/** The 0x64 unit info: 69 bytes, offsets from the length byte. */
	private byte[] infoFrame() {
		byte[] d = new byte[69];
		put(d, 2, serial, 4);
		put(d, 6, unitType, 2);
		put(d, 8, manufacturer, 2);
		put(d, 10, typeNo, 2);
		d[12] = 1;
		d[13] = 0;
		put(d, 14, hardwareType, 2);
		put(d, 16, bootloader, 2);
		put(d, 24, softwareType, 2);
		put(d, 26, hardwareVariant, 2);
		d[28] = (byte) (smartPhoneEnabled ? 1 : 0);
		System.arraycopy(versionDate.getBytes(StandardCharsets.US_ASCII), 0, d, 43, 10);
		put(d, 64, versionNo, 2);
		put(d, 66, revision, 2);
		return close(d, 0x64);
	}

	/** One record of the logger stream: the type byte, then each field LSB-first from bit 8, in 32-bit LE words. */
	private void sendRecord(OutputStream out) throws IOException {
		int[] bits = this.bits, values = this.values;
		int blockSize = this.blockSize;
		if (engineRunning)
			values[0] = 800 + (records * 37) % 2000;
		records++;
		long packed = loggerType & 0xFF;
		int bit = 8;
		List<Byte> payload = new ArrayList<>();
		for (int i = 0; i < bits.length; i++) {
			packed |= (values[i] & ((1L << bits[i]) - 1)) << bit;
			bit += bits[i];
			while (bit >= 32) {
				for (int b = 0; b < 4; b++)
					payload.add((byte) (packed >> 8 * b));
				packed >>>= 32;
				bit -= 32;
			}
		}
		if (bit > 0)
			for (int b = 0; b < 4; b++)
				payload.add((byte) (packed >> 8 * b));
		byte[] p = new byte[payload.size()];
		for (int i = 0; i < p.length; i++)
			p[i] = payload.get(i);
		if (blockSize == 0) {
			byte[] head = {2, 0, 0, 0};
			send(out, frame(0x69, concat(head, p)));
			return;
		}
		// blocks: [more][number] then, in block 0, four bytes before the payload
		for (int start = 0, number = 0; start < p.length; start += blockSize, number++) {
			int end = Math.min(p.length, start + blockSize);
			byte[] head = number == 0 ? new byte[] {1, 0, 0, 0, 0, 0} : new byte[] {1, (byte) number};
			head[0] = (byte) (end < p.length ? 1 : 0);
			byte[] chunk = new byte[end - start];
			System.arraycopy(p, start, chunk, 0, chunk.length);
			send(out, frame(0x6A, concat(head, chunk)));
		}
	}

	/** Writes one frame and flushes, which wakes the app's reader at once; then keeps the line quiet for 10 ms, as a
	 *  serial link paces its frames (the app takes at most one frame from each chunk it reads). */
	private static void send(OutputStream out, byte[] frame) throws IOException {
		out.write(frame);
		out.flush();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static byte[] frame(int id, byte[] payload) {
		byte[] d = new byte[payload.length + 3];
		System.arraycopy(payload, 0, d, 2, payload.length);
		return close(d, id);
	}

	private static byte[] close(byte[] d, int id) {
		d[0] = (byte) d.length;
		d[1] = (byte) id;
		d[d.length - 1] = (byte) -sum(d, d.length - 1);
		return d;
	}

	private static int sum(byte[] d, int count) {
		int s = 0;
		for (int i = 0; i < count; i++)
			s += d[i] & 0xFF;
		return s & 0xFF;
	}

	private static void put(byte[] d, int at, int value, int count) {
		for (int i = 0; i < count; i++)
			d[at + i] = (byte) (value >> 8 * i);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
