/*
 * Tests the logger window end to end against a LoggerHost started for the test, whose host and
 * port the app gets through two system properties. A stored account logs in at launch and opens
 * the slider, and the Tools preference is then set to the logger tool so that the menu offers the
 * logger item. The window connects, sends one test byte and disconnects. A second connection ends
 * with an alert naming EOFException once the host stops, and the properties are cleared at the
 * end.
 */
package velveNix.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import de.ralretra.trijektapplication.R;
import host.AppHost;
import logger.LoggerHost;

@RunWith(RobolectricTestRunner.class)
public class LoggerMainWindowTest {

    @Test
    public void loggerMenuOpensTheWindowThatConnectsSendsTheTestByteAndDisconnects() throws Exception {
        LoggerHost logger = LoggerHost.start();
        // Set before the app is launched.
        System.setProperty("ralretra.logger.host", logger.host());
        System.setProperty("ralretra.logger.port", String.valueOf(logger.port()));
        AppHost host = new AppHost();
        // Only an address and a stored hash are seeded, with no addAccount, so this account has to
        // come from the server's own data.
        RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", 0).edit()
                .putString("Email", "demo@example.org").putString("Password", "6e5e58f45bda5be953e63b78503d02f3").commit();
        host.launch();
        // the stored account logs in in the background, then the slider opens
        assertTrue(host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000));
        Activity slider = host.startNext();
        // the logger item is offered only to accounts whose tools list holds the logger: set once the
        // account's own (empty) list is stored
        assertTrue(host.waitFor(() -> slider.getSharedPreferences("AuthInfo", 0).contains("Tools"), 30000));
        slider.getSharedPreferences("AuthInfo", 0).edit().putString("Tools", "velveNix.LoggerTool").commit();
        // The slider's own onCreateOptionsMenu fills the RoboMenu, so the item's visibility
        // reflects the Tools value just written.
        Menu menu = new RoboMenu(slider);
        slider.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.loggerMain).isVisible());
        // Selecting the item queues LoggerMainWindow, which startNext builds.
        slider.onOptionsItemSelected(menu.findItem(R.id.loggerMain));
        LoggerMainWindow window = (LoggerMainWindow) host.startNext();

        window.findViewById(R.id.buttonLoggerConnect).performClick();
        // The host counts accepted connections, so 1 means the button opened exactly one.
        assertTrue(host.waitFor(() -> logger.connections() == 1, 30000));
        window.findViewById(R.id.buttonSendTest).performClick();
        assertTrue(host.waitFor(() -> logger.received().length == 1, 30000));
        // The test button sends the single byte 1.
        assertArrayEquals(new byte[] {1}, logger.received());
        window.findViewById(R.id.buttonLoggerDisconnect).performClick();
        assertTrue(host.waitFor(() -> logger.closed() == 1, 30000));
        // Disconnecting sends nothing more.
        assertEquals(1, logger.received().length);
        // the host closing the connection ends it with the error shown
        host.run(500);
        // This second connection, counted as 2, is the one the stopped host ends.
        window.findViewById(R.id.buttonLoggerConnect).performClick();
        assertTrue(host.waitFor(() -> logger.connections() == 2, 30000));
        logger.stop();
        // The alert may not exist yet, hence the null check inside the wait.
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("EOFException"), 30000));
        System.clearProperty("ralretra.logger.host");
        System.clearProperty("ralretra.logger.port");
        host.stop();
    }
}
