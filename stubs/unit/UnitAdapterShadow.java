/*
 * Stand-in for the phone's Bluetooth discovery, for the tests: Robolectric's shadow of BluetoothAdapter, extended
 * so that startDiscovery() announces what the system would: ACTION_DISCOVERY_STARTED, ACTION_FOUND for every
 * control unit (ControlUnit) that is switched on and not paired, and ACTION_DISCOVERY_FINISHED after the 12 s an
 * inquiry takes (main looper time), unless cancelDiscovery() ended it before.
 */
package unit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class UnitAdapterShadow extends ShadowBluetoothAdapter {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finished = () -> {
		super.cancelDiscovery();
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	};

	@Implementation
	@Override
	protected boolean startDiscovery() {
		super.startDiscovery();
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		for (ControlUnit unit : ControlUnit.all())
			if (unit.on && unit.device().getBondState() != BluetoothDevice.BOND_BONDED)
				send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unit.device())
						.putExtra(BluetoothDevice.EXTRA_NAME, unit.name));
		handler.postDelayed(finished, 12000);
		return true;
	}

	@Implementation
	@Override
	protected boolean cancelDiscovery() {
		if (isDiscovering()) {
			handler.removeCallbacks(finished);
			finished.run();
		}
		return true;
	}

	private static void send(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent);
	}
}
