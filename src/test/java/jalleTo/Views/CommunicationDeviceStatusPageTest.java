package jalleTo.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import belneRia.OldSerialConverter;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import jalleTo.Drivers.BluetoothModule;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import unit.ControlUnit;
import unit.UnitAdapterShadow;
import unit.UnitDeviceShadow;

/** The device status page, from the slider's settings, against the stand-in unit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnitDeviceShadow.class, UnitAdapterShadow.class})
public class CommunicationDeviceStatusPageTest {

    @Test
    public void statusPageConnectsReconnectsByItselfAndDisconnects() throws Exception {
        AppHost host = new AppHost();
        // An empty tool list, since this test adds no tools.
        host.server.addAccount("fahrer@example.org", "geheim1", "");
        ControlUnit unit = new ControlUnit("00:11:22:33:44:55", "Steuergeraet", 4711);
        // Paired before the app starts.
        unit.pair();
        Activity slider = host.logIn("fahrer@example.org", "geheim1");
        // the unit's address, as the device list stores it
        Connector osc = (Connector) SystemApplicationManager.GetConnectorId(80L, 4096L);
        osc.getPin(268612354L).setValue(unit.address);
        // The slider's settings menu item opens the dialog that holds the connection setup button.
        slider.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConnectionSetup).performClick();
        // Creates the activity that the setup button started.
        Activity page = host.startNext();
        assertEquals("Steuergeraet", text(page, R.id.textViewDeviceName));
        assertEquals("Bluetooth Gerät: getrennt", text(page, R.id.textViewConnectionStatus1));
        assertEquals("Steuergerät: getrennt", text(page, R.id.textViewConnectionStatus2));

        // connect: the link, then the unit; auto-connect is on
        page.findViewById(R.id.buttonConnectionState).performClick();
        assertTrue(host.waitFor(() -> text(page, R.id.textViewConnectionStatus1).equals("Bluetooth Gerät: verbunden"), 10000));
        // The unit stage is given up to 60 s, far longer than the link.
        assertTrue(host.waitFor(() -> text(page, R.id.textViewConnectionStatus2).equals("Steuergerät: verbunden"), 60000));
        assertEquals("Verbindung trennen", text(page, R.id.buttonConnectionState));
        // This pin of app 80's connector reads 1 while connected and 0 after disconnecting.
        assertEquals(1, osc.getPin(268612096L).getValue());

        // the unit is switched off: the page shows the search; switched on again, the link comes back by itself
        unit.on = false;
        // With the unit off, the page reports a running search and its button offers to stop it.
        assertTrue(host.waitFor(() -> text(page, R.id.textViewConnectionStatus1).equals("Bluetooth Gerät: getrennt - Suche läuft..."), 30000));
        assertEquals("Suche deaktivieren", text(page, R.id.buttonConnectionState));
        unit.on = true;
        assertTrue(host.waitFor(() -> text(page, R.id.textViewConnectionStatus1).equals("Bluetooth Gerät: verbunden"), 60000));

        // disconnect: auto-connect off
        page.findViewById(R.id.buttonConnectionState).performClick();
        assertTrue(host.waitFor(() -> text(page, R.id.textViewConnectionStatus1).equals("Bluetooth Gerät: getrennt"), 10000));
        assertEquals("Verbindung herstellen", text(page, R.id.buttonConnectionState));
        // Disconnecting leaves the port unconnected and sets the converter status to 0.
        assertFalse(OldSerialConverter.instance.getSerialPort().IsConnected());
        assertEquals(0, osc.getPin(268612096L).getValue());
        assertEquals(0, OldSerialConverter.ConnectionStatus);
        // Switched off before the listener checks.
        unit.on = false;

        // a page opened and closed leaves no listener behind on the port or the converter
        BluetoothModule port = (BluetoothModule) OldSerialConverter.instance.getSerialPort();
        // Counts taken after the earlier page, so any listener the new page leaves behind shows as
        // a difference.
        int connected = port.Connected.size(), found = OldSerialConverter.instance.UnitFound.size();
        Robolectric.buildActivity(CommunicationDeviceStatusPage.class).setup().destroy();
        assertEquals(connected, port.Connected.size());
        assertEquals(found, OldSerialConverter.instance.UnitFound.size());
        host.stop();
    }

    // Also reads a button's label, since a Button is a TextView.
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
