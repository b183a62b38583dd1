/*
 * Stand-in for the phone's Bluetooth stack towards the control unit (ControlUnit), for the tests: Robolectric's
 * shadow of BluetoothDevice, extended so that an insecure RFCOMM socket to a unit's address reaches that unit
 * (a unit switched off or unknown refuses the connect), and that pairing / unpairing a unit bonds it with the
 * adapter and announces it with ACTION_BOND_STATE_CHANGED as the system does. Tests name it in
 * @Config(shadows = {UnitDeviceShadow.class, UnitAdapterShadow.class}).
 */
package unit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class UnitDeviceShadow extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ControlUnit unit = ControlUnit.at(device.getAddress());
		if (unit == null || !unit.on) {
			// connect() of a closed shadow socket throws this
			shadowOf(socket).setConnectException(new IOException("no answer from " + device.getAddress()));
			socket.close();
		} else
			unit.serve(socket);
		return socket;
	}

	@Implementation
	@Override
	protected boolean createBond() {
		if (ControlUnit.at(device.getAddress()) == null || getBondState() == BluetoothDevice.BOND_BONDED)
			return false;
		bond(true);
		return true;
	}

	@Implementation
	@Override
	protected boolean removeBond() {
		if (getBondState() != BluetoothDevice.BOND_BONDED)
			return false;
		bond(false);
		return true;
	}

	private void bond(boolean bonded) {
		setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
		if (bonded)
			devices.add(device);
		else
			devices.remove(device);
		shadowOf(adapter).setBondedDevices(devices);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, getBondState()));
	}
}
