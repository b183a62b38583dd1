/*
 * Checks the alert tool end to end under Robolectric. A registered notification sound and a media
 * player listener let the test see playback. The shadows of the notification manager, vibrator and
 * alert dialog show each signal, while values are set straight into a label tool's value pin. The
 * first test logs in, builds the alert through the tool menu, properties and alerts tab, and
 * follows its range and hysteresis. The second makes alerts per type with
 * createAlertToolConnection and checks that auto reset clears a notification or closes a dialog.
 */
package ixveVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import belroZa.GUI.DefaultWorkspaceFragment;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app from its launcher and logs in
public class AlertToolTest {

    /**
     * The label tool's value pin and its scale factor pin.
     */
    private static final long VALUE = 268439554L, FACTOR = 268451585L;

    /**
     * Shadows of each media player the app creates, filled by the create listener, so a test can
     * look for one that has started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The phone's notification sound, which the alert's ringtone plays, and its ringer volume. */
    private void notificationSound() {
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Media info for the default notification URI, 500 ms long with no preparation delay, so a
        // player on that source can prepare and start under the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Whether the newest dialog on screen is the alert with this title. */
    private static boolean alertShowing(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be absent, closed or untitled, so each case is checked before the
        // title is compared.
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getTitle() != null && title.equals(shadowOf(dialog).getTitle().toString());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void anAlertSetUpInTheAlertsTabFiresWhenTheScaledValueEntersItsRange() throws Exception {
        notificationSound();
        AppHost host = new AppHost();
        // The account's tool list names the label tool, which makes the add dialog offer its
        // button.
        host.server.addAccount("anna@example.com", "geheim", "brataTor.LabelTool");
        host.logIn("anna@example.com", "geheim");
        // Collection app 500 with page app 100000.
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        Connector label = AppHost.addTool(page, R.id.buttonAddLabel);
        // With factor 2 the value is doubled before it is compared with the alert range of 10 to
        // 20.
        label.getPin(FACTOR).setValue(2f);

        // tool menu -> properties -> alerts tab -> add
        label.getTool().getToolContainer().performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonShowProperties).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAlerts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAddAlert).performClick();
        Dialog setup = ShadowDialog.getLatestDialog();
        ((Spinner) setup.findViewById(R.id.spinnerAlarmType)).setSelection(AlertTool.AlertType.ALL.ordinal());
        ((Spinner) setup.findViewById(R.id.spinnerAlarmSound)).setSelection(AlertTool.AlertSound.ONE_PIEP.ordinal());
        ((CheckBox) setup.findViewById(R.id.checkBoxVibrationEnabled)).setChecked(true);
        ((EditText) setup.findViewById(R.id.editTextFrom)).setText("10");
        ((EditText) setup.findViewById(R.id.editTextTo)).setText("20");
        ((EditText) setup.findViewById(R.id.editTextHysteresisFrom)).setText("2");
        ((EditText) setup.findViewById(R.id.editTextHysteresisTo)).setText("2");
        ((EditText) setup.findViewById(R.id.editTextAlarmTitle)).setText("Kessel");
        ((EditText) setup.findViewById(R.id.editTextAlarmText)).setText("Temperatur\nzu hoch");
        // After saving, values written to the label's value pin are checked against this alert.
        setup.findViewById(R.id.saveButton).performClick();

        // 4 × 2 = 8 lies below 10, so there is no notification and no dialog.
        label.getPin(VALUE).setValue(4);
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(alertShowing("Kessel"));
        // 6 × 2 = 12 enters the range and opens the dialog with the alert's text, along with a
        // notification.
        label.getPin(VALUE).setValue(6);
        assertTrue(alertShowing("Kessel"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Temperatur\nzu hoch", shadowOf(alert).getMessage().toString());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Kessel", shadowOf(notification).getContentTitle().toString());
        Vibrator vibrator = (Vibrator) SystemApplicationManager.MainContextInstance.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration and playback are awaited by running the looper for up to 3 s each.
        assertTrue(host.waitFor(() -> shadowOf(vibrator).getMilliseconds() > 0, 3000));
        assertTrue(host.waitFor(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED), 3000));

        // inside the range and inside the hysteresis band it stays quiet; below it the alert is armed again
        label.getPin(VALUE).setValue(9);
        label.getPin(VALUE).setValue(4);
        assertEquals(1, shadowOf(notifications()).size());
        // 3 × 2 = 6 falls below the band and rearms the alert; 5 × 2 = 10 enters the range again
        // and gives the second notification.
        label.getPin(VALUE).setValue(3);
        label.getPin(VALUE).setValue(5);
        assertEquals(2, shadowOf(notifications()).size());
        host.stop();
    }

    @Test
    public void eachTypeRaisesOnlyItsSignalAndAutoResetClearsItOutsideTheBand() throws Exception {
        notificationSound();
        AppHost host = new AppHost();
        host.launch();
        host.openPage(501, 100001);
        // The label is made directly in app 300; no login is needed because no tool is added
        // through the dialog.
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(300, "Anzeige", 4096L, "brataTor.LabelTool");
        Connector label = (Connector) SystemApplicationManager.GetConnectorId(300, 4096L);

        // Notification type with no sound, no vibration and auto reset on: value 1 gives one
        // notification and no dialog, and value 2 clears it.
        AlertTool.createAlertToolConnection(null, 300, label.getPin(VALUE), "Druck", "zu niedrig", AlertTool.AlertType.NOTIFICATION,
                AlertTool.AlertSound.NONE, false, 0, 1, 0, 0, true);
        label.getPin(VALUE).setValue(1);
        assertEquals(1, shadowOf(notifications()).size());
        assertFalse(alertShowing("Druck"));
        label.getPin(VALUE).setValue(2);
        assertEquals(0, shadowOf(notifications()).size());

        // Dialog type: 5 opens the dialog without a notification, 9 leaves it open, and 10 closes
        // it.
        AlertTool.createAlertToolConnection(null, 300, label.getPin(VALUE), "Druck", "zu hoch", AlertTool.AlertType.DIALOG,
                AlertTool.AlertSound.NONE, false, 5, 8, 0, 1, true);
        label.getPin(VALUE).setValue(5);
        assertTrue(alertShowing("Druck"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, shadowOf(notifications()).size());
        label.getPin(VALUE).setValue(9);
        assertTrue(alert.isShowing());
        label.getPin(VALUE).setValue(10);
        assertFalse(alert.isShowing());
        host.stop();
    }
}
