/*
 * Starts with a stored account whose password hash the server rejects. It checks that start
 * empties the stored email and password and opens the login page.
 */
package obdelin.ralretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import jalviRex.MD5;
import telveTo.GUI.AuthentificationModuleLoginPage;

/** The automatic login with a stored password the server no longer takes. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowStoredAccountTest {

    @Test
    public void startWithAnOutdatedPasswordClearsTheAccountAndShowsTheLoginPage() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.org", "geheim1", "");
        SharedPreferences auth = RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", 0);
        auth.edit().putString("Email", "anna@example.org").putString("Password", MD5.getMD5("altes1")).commit();
        host.launch();
        // Email must end as an empty string: if start removed the key, getString would return null
        // and isEmpty would throw.
        assertTrue(host.waitFor(() -> auth.getString("Email", null).isEmpty(), 30000));
        assertEquals("", auth.getString("Password", null));
        assertEquals(AuthentificationModuleLoginPage.class, host.startNext().getClass());
        host.stop();
    }
}
