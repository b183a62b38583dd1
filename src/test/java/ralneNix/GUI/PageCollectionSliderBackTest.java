/*
 * Presses back on the page-collection slider twice. The first time the exit question is declined,
 * and no app file may appear. The second time it is confirmed, and three app files must be written
 * under the user folder before the app exits with status 0. A temporary security manager records
 * that status instead of letting the JVM stop, and the previous manager is put back in finally.
 */
package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back on the slider asks, saves the apps 75, 73 and 80, logs the app id out and ends the app. */
@RunWith(RobolectricTestRunner.class)
public class PageCollectionSliderBackTest {

    @Test
    public void backAsksThenSavesTheSystemAppsAndExits() throws Exception {
        Screens screens = new Screens();
        // After login the slider starts PageCollectionNotFound. Finishing it leaves the slider on
        // top to take the back press.
        screens.next(PageCollectionNotFound.class).finish();
        File usr = new File(screens.host.storage, "ralretra/usr");

        screens.slider.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Soll die App jetzt beendet werden?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the looper for 500 ms so a save started by the answer would have had time to write
        // its file.
        screens.host.run(500);
        assertFalse(new File(usr, "app_75.tbx").exists());

        // the app ends with System.exit once the server answered the logout: the test's JVM must stay
        int[] exit = { -1 };
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty check lets every other permission pass, including the setSecurityManager
            // call in finally.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status is stored before the throw. The throw stops Runtime.exit from halting
                // the JVM.
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            screens.slider.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // exit starts at -1, so this waits until checkExit has actually seen status 0.
            assertTrue(screens.until(() -> exit[0] == 0));
            for (String app : new String[] { "app_75.tbx", "app_73.tbx", "app_80.tbx" })
                assertTrue(app, new File(usr, app).exists());
            assertTrue(screens.slider.isFinishing());
        }
        finally {
            // Restored even when an assertion fails, so later tests can exit normally.
            System.setSecurityManager(system);
        }
        screens.host.stop();
    }
}
