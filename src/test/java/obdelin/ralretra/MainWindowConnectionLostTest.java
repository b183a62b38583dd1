/*
 * Starts with a stored account while the app-data address points at a closed port. It then points
 * the address at the host's server and checks that the login goes through and the slider opens
 * only once.
 */
package obdelin.ralretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import jalviRex.MD5;
import ralneNix.GUI.PageCollectionSlider;

/** The automatic login while the app-data server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowConnectionLostTest {

    @Test
    public void startRetriesTheLoginUntilTheServerAnswersAndThenOpensTheSliderOnce() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.org", "geheim1", "");
        SharedPreferences auth = RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", 0);
        auth.edit().putString("Email", "anna@example.org").putString("Password", MD5.getMD5("geheim1")).commit();
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("ralretra.appdata", "http://127.0.0.1:" + closedPort);
        host.launch();
        host.run(3000);
        assertNull(host.startNext());
        // The failed attempts keep the stored password.
        assertEquals(MD5.getMD5("geheim1"), auth.getString("Password", null));

        System.setProperty("ralretra.appdata", host.server.baseUrl());
        assertTrue(host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000));
        assertEquals(PageCollectionSlider.class, host.startNext().getClass());
        // Waits again so that any further retry would have started another activity, which the
        // loop checks is never a second slider.
        host.run(3000);
        for (Activity next = host.startNext(); next != null; next = host.startNext())
            assertNotEquals(PageCollectionSlider.class, next.getClass());
        host.stop();
    }
}
