/*
 * Drives the Bluetooth device list the way a user reaches it: log in, open the slider's settings,
 * tap the connection setup button, then tap "Gerät wählen" on the status page. One control unit
 * starts paired, and a second one is found only by a search. The test pairs and unpairs that
 * second unit through the list and its context menu. It then taps the paired unit twice, first
 * with an empty MAC allow-list and then with the unit on it, and checks that only the allowed tap
 * stores the address in the connector pin, the serial port and the app data file.
 */
package jalleTo.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belneRia.OldSerialConverter;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import unit.ControlUnit;
import unit.UnitAdapterShadow;
import unit.UnitDeviceShadow;

/** The Bluetooth device list, from the slider's settings and the device status page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnitDeviceShadow.class, UnitAdapterShadow.class})
public class CommunicationMainActivityTest {

    @Test
    public void deviceListPairsUnpairsAndStoresAnAllowedDeviceForTheUnit() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("fahrer@example.org", "geheim1", "");
        // The unit is paired before the list opens, so it is the one entry of the paired list; the
        // second unit stays unpaired and shows up only after a search.
        ControlUnit unit = new ControlUnit("00:11:22:33:44:55", "Steuergeraet", 4711);
        unit.pair();
        ControlUnit nearby = new ControlUnit("00:11:22:33:44:66", "Zweitgeraet", 4712);
        Activity slider = host.logIn("fahrer@example.org", "geheim1");
        slider.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConnectionSetup).performClick();
        Activity status = host.startNext();
        AppHost.findByText(status.getWindow().getDecorView(), "Gerät wählen").performClick();
        CommunicationMainActivity list = (CommunicationMainActivity) host.startNext();
        ListView paired = (ListView) list.findViewById(R.id.deviceListView);
        ListView found = (ListView) list.findViewById(R.id.discoveredBTDeviceListView);
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals("Steuergeraet\n00:11:22:33:44:55", paired.getAdapter().getItem(0).toString());

        // a search finds the unit in range; tapping it pairs it, and it moves to the paired devices
        list.findViewById(R.id.search_device_button).performClick();
        // Gives the search time to report the unit in range before the found list is read.
        host.run(100);
        assertEquals("Zweitgeraet\n00:11:22:33:44:66", found.getAdapter().getItem(0).toString());
        found.performItemClick(null, 0, 0);
        // Lets the pairing complete before the lists and the bond state are checked.
        host.run(600);
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(2, paired.getAdapter().getCount());
        assertEquals(BluetoothDevice.BOND_BONDED, nearby.device().getBondState());

        // its context menu unpairs it again
        int row = paired.getAdapter().getItem(0).toString().contains(nearby.address) ? 0 : 1;
        // Gives the menu item an AdapterContextMenuInfo whose position and id are that row, as a
        // long press on the row would.
        list.onContextItemSelected(new RoboMenuItem(R.id.action_unpair_device) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, row);
            }
        });
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals(BluetoothDevice.BOND_NONE, nearby.device().getBondState());

        // a device neither on the MAC allow-list nor unlocked by Tools "*" is refused
        Connector osc = (Connector) SystemApplicationManager.GetConnectorId(80L, 4096L);
        // An empty allow-list, so the address in row 0, the only paired unit left, cannot be on
        // it.
        SystemApplicationManager.MacList = new HashSet<>();
        paired.performItemClick(null, 0, 0);
        assertEquals("Das ausgewählte Gerät ist nicht kompatibel.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused tap leaves the connector pin without the unit's address.
        assertNotEquals(unit.address, osc.getPin(268612354L).getValue());
        // on the allow-list (set here, behind the check) its address is stored for the unit
        SystemApplicationManager.MacList = new HashSet<>(Collections.singleton("001122334455"));
        paired.performItemClick(null, 0, 0);
        assertEquals(unit.address, osc.getPin(268612354L).getValue());
        assertEquals(unit.address, OldSerialConverter.instance.getSerialPort().GetMACAddress());
        assertTrue(new File(host.storage, "ralretra/workspaces/appData.ini").length() > 0);

        // closing the list shows the status page with the chosen device
        AppHost.findByText(list.getWindow().getDecorView(), "Schließen").performClick();
        Activity again = host.startNext();
        assertEquals("Steuergeraet", ((TextView) again.findViewById(R.id.textViewDeviceName)).getText().toString());
        // Switches both units off before the host stops.
        unit.on = false;
        nearby.on = false;
        host.stop();
    }
}
