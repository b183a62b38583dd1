/*
 * Runs the account-settings e-mail change through each alert title it can end in. It reuses the
 * settings helpers of AuthentificationModuleAccountSettingsMainViewTest against the AppHost's
 * server. The order of steps is needed: a malformed address, then a taken one, then a change that
 * is accepted and left pending, then a second change refused while the first waits. After
 * host.server.confirm, the address stored on the device no longer logs in.
 */
package telveTo.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** The answers to a change of the e-mail address. */
@RunWith(RobolectricTestRunner.class)
public class AuthentificationModuleAccountSettingsEmailTest {

    @Test
    public void emailChangeAnswers() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.org", "geheim1", "");
        host.launch();	// the change dialog takes its size from the app's main window
        // settingsOf stores the account in the AuthInfo preferences and starts the settings, and
        // confirm must come next because it answers the password question that is the latest
        // dialog.
        Activity settings = AuthentificationModuleAccountSettingsMainViewTest.settingsOf("anna@example.org", "geheim1");
        AuthentificationModuleAccountSettingsMainViewTest.confirm("geheim1");
        // The address has no dot-suffix; the title is asserted at once, without waitFor, so this
        // answer is expected without waiting on the server.
        AuthentificationModuleAccountSettingsMainViewTest.changeEmail(settings, "anna@example");
        assertEquals("Email ändern - Falsches Format", AppHost.alertTitle());
        // The server's account:changeEmail answers ERROR;4 for a new address that find already
        // locates, and this address is expected to be taken.
        AuthentificationModuleAccountSettingsMainViewTest.changeEmail(settings, "demo@example.org");
        assertTrue(host.waitFor(() -> "E-Mail-Adresse - Email vorhanden".equals(AppHost.alertTitle()), 30000));

        AuthentificationModuleAccountSettingsMainViewTest.changeEmail(settings, "anna.neu@example.org");
        assertTrue(host.waitFor(() -> "E-Mail Adresse ändern".equals(AppHost.alertTitle()), 30000));
        // The earlier change still waits in the server's newEmail, and changeEmail answers ERROR;2
        // while it is set.
        AuthentificationModuleAccountSettingsMainViewTest.changeEmail(settings, "anna.zwei@example.org");
        assertTrue(host.waitFor(() -> "E-Mail-Adresse - Anfrage bereits vorhanden".equals(AppHost.alertTitle()), 30000));
        // once the change is confirmed, the address this device keeps is outdated
        host.server.confirm("anna@example.org");
        AuthentificationModuleAccountSettingsMainViewTest.changeEmail(settings, "anna.drei@example.org");
        assertTrue(host.waitFor(() -> "E-Mail-Adresse - Fehlerhafter Login".equals(AppHost.alertTitle()), 30000));
        host.stop();
    }
}
