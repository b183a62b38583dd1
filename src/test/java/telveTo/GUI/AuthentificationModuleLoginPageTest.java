/*
 * Drives the login page twice against the AppHost's server. A wrong password must leave the
 * AuthInfo preferences empty and start no activity. The right one must store the e-mail, the MD5
 * of the password and the account's tools and units, show the success message and open
 * PageCollectionSlider.
 */
package telveTo.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.ralretra.trijektapplication.R;
import host.AppHost;
import jalviRex.MD5;
import ralneNix.GUI.PageCollectionSlider;

/** Logging in on the login page. */
@RunWith(RobolectricTestRunner.class)
public class AuthentificationModuleLoginPageTest {

    @Test
    public void wrongPasswordStoresNothingThenLoginStoresTheAccountAndOpensTheSlider() throws Exception {
        AppHost host = new AppHost();
        // The server's getGroupSettings hands back this tools string before the units, and the
        // test expects it unchanged in the Tools key.
        host.server.addAccount("anna@example.org", "geheim1", "welleNix.AdderTool;garriTra.LogicTool");
        host.launch();
        Activity login = host.startNext();
        EditText email = login.findViewById(R.id.editEmail), password = login.findViewById(R.id.editPassword);
        email.setText("anna@example.org");
        password.setText("geheim2");
        AppHost.findByText(login.getWindow().getDecorView(), "Anmelden").performClick();
        assertTrue(host.waitFor(() -> "Login nicht erfolgreich.".equals(AppHost.alertTitle()), 30000));
        SharedPreferences auth = login.getSharedPreferences("AuthInfo", 0);
        assertTrue(auth.getAll().isEmpty());
        // A failed login queues no activity, so startNext gives null.
        assertNull(host.startNext());

        password.setText("geheim1");
        AppHost.findByText(login.getWindow().getDecorView(), "Anmelden").performClick();
        // The test waits only for Tools and then reads the other keys at once, so they are
        // expected to be stored by the time Tools is.
        assertTrue(host.waitFor(() -> auth.contains("Tools"), 30000));
        assertEquals("anna@example.org", auth.getString("Email", null));
        assertEquals(MD5.getMD5("geheim1"), auth.getString("Password", null));
        assertEquals("welleNix.AdderTool;garriTra.LogicTool", auth.getString("Tools", null));
        // addAccount gives the account empty units, and they are stored as the empty string.
        assertEquals("", auth.getString("Units", null));
        // Only the prefix is fixed; the server's login reply carries the account id, and the text
        // after the prefix is not checked.
        assertTrue(((TextView) login.findViewById(R.id.textMessage)).getText().toString().startsWith("Login erfolgreich! ID: "));
        assertEquals(PageCollectionSlider.class, host.startNext().getClass());
        host.stop();
    }
}
