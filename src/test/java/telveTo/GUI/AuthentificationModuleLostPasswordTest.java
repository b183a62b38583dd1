/*
 * Tests the page that asks for a new password. ask types an address and presses the request
 * button, and the alert title then tells a known address from an unknown one. The server's
 * newPasswordCall only checks whether find locates the address and sends no mail. After the
 * success alert, the login page returns.
 */
package telveTo.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.ralretra.trijektapplication.R;
import host.AppHost;

/** Asking for a new password. */
@RunWith(RobolectricTestRunner.class)
public class AuthentificationModuleLostPasswordTest {

    /**
     * The field is filled before the click, because the request reads the address when the button
     * is pressed.
     */
    static void ask(Activity page, String email) {
        ((EditText) page.findViewById(R.id.editEmail)).setText(email);
        AppHost.findByText(page.getWindow().getDecorView(), "Neues Passwort anfordern").performClick();
    }

    @Test
    public void aKnownAddressGetsTheMailAndTheLoginPageReturns() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity login = host.startNext();
        AppHost.findByText(login.getWindow().getDecorView(), "Passwort vergessen").performClick();
        Activity page = host.startNext();
        assertEquals(AuthentificationModuleLostPassword.class, page.getClass());
        ask(page, "demo@example.org");
        assertTrue(host.waitFor(() -> "Passwort ändern - Email versendet.".equals(AppHost.alertTitle()), 30000));
        // Accepting the alert leads back: after host.run(200), the login page is the next started
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(200);
        assertEquals(AuthentificationModuleLoginPage.class, host.startNext().getClass());
        host.stop();
    }

    @Test
    public void anUnknownAddressIsNamed() throws Exception {
        AppHost host = new AppHost();
        // Built directly, without launch or login, since the request needs no account.
        Activity page = Robolectric.buildActivity(AuthentificationModuleLostPassword.class).setup().get();
        ask(page, "niemand@example.org");
        // The server's newPasswordCall answers ERROR;1 when find locates no account with this
        // address.
        assertTrue(host.waitFor(() -> "Passwort ändern - E-Mail-Adresse unbekannt.".equals(AppHost.alertTitle()), 30000));
        host.stop();
    }
}
