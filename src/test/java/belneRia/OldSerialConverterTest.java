/*
 * Runs the control-unit link (app 80) end to end. A logged-in user connects to a paired unit
 * through connector pins, and the test checks the frames the unit received, the info pins and the
 * status notification. It then places a label and a button on a page and connects them through the
 * long-press dialog. It ends by silencing the unit and checking that the link reports the loss and
 * connects again once the unit answers. Frames and flags are read from the ControlUnit object the
 * link talks to.
 */
package belneRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belroZa.GUI.DefaultWorkspaceFragment;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import unit.ControlUnit;
import unit.UnitAdapterShadow;
import unit.UnitDeviceShadow;

/** The link to the control unit (app 80) against the stand-in unit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnitDeviceShadow.class, UnitAdapterShadow.class})
public class OldSerialConverterTest {

    @Test
    public void unitLinkShowsTheStreamOnAPageTakesMerkerBitsAndTellsWhenTheUnitIsLost() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("fahrer@example.org", "geheim1", "");
        ControlUnit unit = new ControlUnit("00:11:22:33:44:55", "Steuergeraet", 4711);
        unit.pair();
        host.logIn("fahrer@example.org", "geheim1");

        // connect to the stored unit: stream stopped, info asked and answered, stream started
        Connector osc = (Connector) SystemApplicationManager.GetConnectorId(80L, 4096L);
        osc.getPin(268612354L).setValue(unit.address);
        osc.getPin(268473088L).setValue(1);
        assertTrue(host.waitFor(() -> OldSerialConverter.instance.unitFound, 60000));
        // Frames are checked by their position in unit.received: the first frame sent, the second,
        // and the latest one once the unit is found.
        assertArrayEquals(new byte[] {5, 0x69, 0, 1, (byte) 0x91}, unit.received.get(0));
        assertArrayEquals(new byte[] {3, 0x64, (byte) 0x99}, unit.received.get(1));
        assertArrayEquals(new byte[] {5, 0x69, 2, 1, (byte) 0x8F}, unit.received.get(unit.received.size() - 1));
        // 4711 is the number the ControlUnit was built with, so this pin reports the unit's own
        // number.
        assertEquals(4711, osc.getPin(268616961L).getValue());
        assertEquals(1, osc.getPin(268616704L).getValue());
        assertEquals("1;1;400", osc.getPin(268613122L).getValue());
        assertEquals("Verbindung hergestellt", notice());
        // the clock pins give the date with its month counted from 1
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1. The parts are joined with dots and no zero
        // padding.
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR),
                osc.getPin(268648963L).getValue());

        // a label on a page, connected to the engine temperature, shows the unit's value as it changes
        RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", Context.MODE_PRIVATE).edit()
                .putString("Tools", "brataTor.LabelTool;evdaTor.ButtonTool").commit();
        DefaultWorkspaceFragment page = host.openPage(300, 301);
        Connector label = AppHost.addTool(page, R.id.buttonAddLabel);
        connect(label, "Motortemperatur");
        TextView text = (TextView) label.getTool().getToolContainer();
        assertTrue(host.waitFor(() -> text.getText().toString().equals("85"), 10000));
        unit.values[1] = 904;
        // 904 is expected to read "90", so the label shows the value scaled by 0.1 with no
        // decimals.
        assertTrue(host.waitFor(() -> text.getText().toString().equals("90"), 10000));

        // a button connected to merker bit 1 toggles the bit; the unit gets it as a 0x75 frame and acknowledges it
        Connector button = AppHost.addTool(page, R.id.buttonAddButton);
        connect(button, "Merker Bit #01");
        View press = (View) button.getTool().getToolContainer();
        press.performClick();
        // The wait also requires the stream to run again. The 0x75 frame is then expected second
        // to last, so one more frame follows it.
        assertTrue(host.waitFor(() -> unit.merker == 1 && unit.streaming, 20000));
        assertArrayEquals(new byte[] {5, 0x75, 1, 0, (byte) 0x85}, unit.received.get(unit.received.size() - 2));
        // The button's pin follows the bit: 1 after the first press, 0 after the second.
        assertEquals(1, button.getPin(268650496L).getValue());
        press.performClick();
        assertTrue(host.waitFor(() -> unit.merker == 0 && unit.streaming, 20000));
        assertEquals(0, button.getPin(268650496L).getValue());

        // the stream stops: the unit is lost (notice and popup); it answers again: found again
        unit.answering = false;
        assertTrue(host.waitFor(() -> !OldSerialConverter.instance.unitFound, 20000));
        assertEquals("Verbindung getrennt", notice());
        assertEquals("Verbindung zum Steuergerät wurde getrennt.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        unit.answering = true;
        // Reconnecting is given the same 60 seconds as the first connect.
        assertTrue(host.waitFor(() -> OldSerialConverter.instance.unitFound, 60000));
        assertEquals("Verbindung hergestellt", notice());
        unit.on = false;
        host.stop();
    }

    /** Connects a tool as a user does: long press, "Verbinden mit...", pick the value, confirm. */
    private static void connect(Connector tool, String value) {
        View view = (View) tool.getTool().getToolContainer();
        // The long-click listener is called directly rather than through a touch sequence.
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSetupConnection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // Every item whose text equals value is clicked. If none matches, nothing is picked and
        // confirm is still pressed.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(value))
                list.performItemClick(null, i, i);
        dialog.findViewById(R.id.buttonConfirm).performClick();
    }

    private static String notice() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The connected and the lost state are both read from notification id 200, so each new
        // state replaces the title shown before.
        return shadowOf(manager).getNotification(200).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
