/*
 * Logs a fresh account into the in-process host, opens the unlock page from the slider's menu,
 * enters a code and clicks start; the server's answer must then show as an alert with the asserted
 * title.
 */
package pelneVel.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.ralretra.trijektapplication.R;
import host.AppHost;

/** Entering an unlock code. */
@RunWith(RobolectricTestRunner.class)
public class UnlockToolEnterKeyCodeTest {

    @Test
    public void theCodeIsSentAndTheRefusalShown() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.org", "geheim1", "");
        Activity slider = host.logIn("anna@example.org", "geheim1");
        shadowOf(slider).clickMenuItem(R.id.unlookPage);
        Activity page = host.startNext();
        assertEquals(UnlockToolEnterKeyCode.class, page.getClass());
        ((EditText) page.findViewById(R.id.editTextUnlockCode)).setText("ABCD-1234-EFGH");
        page.findViewById(R.id.buttonStartUnlock).performClick();
        // The answer arrives asynchronously, so waitFor polls until the alert title matches or
        // 30000 ms pass; it returns false on timeout, which fails the assert.
        assertTrue(host.waitFor(() -> "Freischaltcode fehlerhaft".equals(AppHost.alertTitle()), 30000));
        host.stop();
    }
}
