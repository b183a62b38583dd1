/*
 * Logs in, opens the energy setup page from the settings dialog, changes both choices and saves
 * them. It then checks that they reached two pins of connector 175 of app 74 and the app's .tbx
 * file. Battery broadcasts with different plug states then show which wake-lock level is held for
 * each stored value.
 */
package quaroRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.widget.RadioButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import de.ralretra.trijektapplication.R;
import host.AppHost;
import quaroRio.GUI.EnergieSetupPage;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
public class EnergieManagerToolTest {

    /** The battery state the system sends (sticky) when the charger is plugged in or out. */
    private static void plug(AppHost host, int plugged) {
        // The broadcast is sent sticky, so a receiver registered later still gets the latest
        // state. Running the host for 200 ms lets the receiver react before the lock is read.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        host.run(200);
    }

    private static int wakeLockLevel() {
        // The latest wake lock created must still be held. Its level is read from the private
        // mFlags field by reflection and masked so that only the level bits remain.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        return (int) ReflectionHelpers.getField(lock, "mFlags") & PowerManager.WAKE_LOCK_LEVEL_MASK;
    }

    @Test
    public void theSetupPageStoresTheChoiceAndTheSwitchingToolTakesTheMatchingWakeLock() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.com", "geheim", "");
        Activity slider = host.logIn("anna@example.com", "geheim");
        shadowOf(slider).clickMenuItem(R.id.settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEnergieSetup).performClick();
        Activity page = host.startNext();
        assertTrue(page instanceof EnergieSetupPage);
        Connector energy = (Connector) SystemApplicationManager.GetConnectorId(74, 175);
        // Before anything is changed, the accu choice defaults to shutdown.
        assertTrue(((RadioButton) page.findViewById(R.id.radioButtonShutdownAccu)).isChecked());
        ((RadioButton) page.findViewById(R.id.radioButtonDimmDisplayAccu)).setChecked(true);
        ((RadioButton) page.findViewById(R.id.radioButtonAlwaysOnDC)).setChecked(true);
        page.findViewById(R.id.buttonSave).performClick();
        host.run(300);
        assertTrue(page.isFinishing());
        // The dim-display choice for accu is stored as 1, and the always-on choice for DC is
        // stored as 2.
        assertEquals(1, ((Number) energy.getPin(268638464L).getValue()).intValue());
        assertEquals(2, ((Number) energy.getPin(268638720L).getValue()).intValue());
        assertTrue(new File(host.storage, "ralretra/usr/app_74.tbx").isFile());

        // With DC value 2, AC power gives a full wake lock. Unplugged (0), the accu value 1 gives
        // screen-dim. After the DC pin is set to 0, USB power gives a partial lock.
        plug(host, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(PowerManager.FULL_WAKE_LOCK, wakeLockLevel());
        plug(host, 0);
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockLevel());
        energy.getPin(268638720L).setValue(0);
        plug(host, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, wakeLockLevel());
        host.stop();
    }
}
