/*
 * Tests registration. fill types fixed names with a chosen address and two password entries, and
 * acceptText ticks a legal-text box, waits for the text to load into its dialog and accepts it.
 * The first test registers through the login page, finds the new account refused until
 * host.server.confirm activates it, and then logs in. The second runs the input checks one at a
 * time and ends on an address the server already holds.
 */
package telveTo.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.ralretra.trijektapplication.R;
import host.AppHost;
import jalviRex.MD5;
import ralneNix.GUI.PageCollectionSlider;

/** Registering an account. */
@RunWith(RobolectricTestRunner.class)
public class AuthentificationModuleRegisterAccountTest {

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Leaves both check boxes alone, so the form checks are reached before the legal-text checks.
     */
    static void fill(Activity page, String email, String password1, String password2) {
        ((EditText) page.findViewById(R.id.editFirstName)).setText("Berta");
        ((EditText) page.findViewById(R.id.editLastName)).setText("Neu");
        ((EditText) page.findViewById(R.id.editEmail)).setText(email);
        ((EditText) page.findViewById(R.id.editPassword1)).setText(password1);
        ((EditText) page.findViewById(R.id.editPassword2)).setText(password2);
    }

    /** Ticks the box and accepts the legal text it shows once loaded; gives the text's title. */
    static String acceptText(AppHost host, Activity page, int box) {
        // Clicking the box opens the text dialog; the box is ticked only after acceptance, as the
        // caller checks.
        page.findViewById(box).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.textTitle);
        // The title stays empty until the text has loaded; the waitFor result is not asserted, so
        // a timeout shows up as a failure of the length check below.
        host.waitFor(() -> title.getText().length() > 0, 30000);
        // More than 100 characters of content is taken as the loaded body.
        assertTrue(((TextView) dialog.findViewById(R.id.textContent)).getText().length() > 100);
        dialog.findViewById(R.id.acceptButton).performClick();
        // Accepting closes the dialog.
        assertFalse(dialog.isShowing());
        return title.getText().toString();
    }

    @Test
    public void registeringCreatesTheAccountAndReturnsToTheLoginPage() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity login = host.startNext();
        AppHost.findByText(login.getWindow().getDecorView(), "Registrieren").performClick();
        Activity page = host.startNext();
        assertEquals(AuthentificationModuleRegisterAccount.class, page.getClass());
        fill(page, "berta@example.org", "geheim1", "geheim1");
        // The server's text:show returns the first line of the text file as the title and the rest
        // as content; both boxes must be accepted before registering.
        assertEquals("Allgemeine Geschäftsbedingungen", acceptText(host, page, R.id.checkBoxTerms));
        assertEquals("Datenschutzerklärung", acceptText(host, page, R.id.checkBoxDataProtection));
        assertTrue(((CheckBox) page.findViewById(R.id.checkBoxTerms)).isChecked());
        AppHost.findByText(page.getWindow().getDecorView(), "Registrieren").performClick();
        // The server's register call answers OK with the new account's id and stores it with
        // status 0.
        assertTrue(host.waitFor(() -> "Registrierung erfolgreich.".equals(AppHost.alertTitle()), 30000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(200);
        // Accepting the success alert finishes the page, and the login page is started next.
        assertTrue(page.isFinishing());
        login = host.startNext();
        assertEquals(AuthentificationModuleLoginPage.class, login.getClass());

        // the account works once the link of the confirmation mail is followed
        ((EditText) login.findViewById(R.id.editEmail)).setText("berta@example.org");
        ((EditText) login.findViewById(R.id.editPassword)).setText("geheim1");
        AppHost.findByText(login.getWindow().getDecorView(), "Anmelden").performClick();
        // For a status-0 account the server's login still answers LOGIN TRUE;0;id; the test
        // expects this alert and nothing stored.
        assertTrue(host.waitFor(() -> "Account noch nicht aktiviert".equals(AppHost.alertTitle()), 30000));
        SharedPreferences auth = login.getSharedPreferences("AuthInfo", 0);
        assertTrue(auth.getAll().isEmpty());
        // confirm sets the status to 1, so the same filled fields now log in.
        host.server.confirm("berta@example.org");
        AppHost.findByText(login.getWindow().getDecorView(), "Anmelden").performClick();
        assertTrue(host.waitFor(() -> auth.contains("Tools"), 30000));
        // The stored password is the MD5 of geheim1, matching the hash the register call left with
        // the server.
        assertEquals(MD5.getMD5("geheim1"), auth.getString("Password", null));
        assertEquals(PageCollectionSlider.class, host.startNext().getClass());
        host.stop();
    }

    @Test
    public void wrongInputsAndAKnownAddressAreRefused() throws Exception {
        AppHost host = new AppHost();
        Activity page = Robolectric.buildActivity(AuthentificationModuleRegisterAccount.class).setup().get();
        // Each row holds the address, the password, the repeat and the expected message, in the
        // order the checks run: an empty address, one without a dot-suffix, a differing repeat, a
        // four-character password, then valid input with no ticked data-protection box. Each row
        // passes the earlier checks and fails only the next one.
        String[][] cases = {
                {"", "geheim1", "geheim1", "Bitte geben Sie Ihre E-Mail-Adresse ein."},
                {"berta@example", "geheim1", "geheim1", "Bitte geben Sie eine gültige E-Mail-Adresse ein."},
                {"berta@example.org", "geheim1", "geheim2", "Die Passwort-Wiederholung ist nicht gleich der ersten Eingabe."},
                {"berta@example.org", "kurz", "kurz", "Bitte geben Sie ein Passwort ein, das mehr als 6 Zeichen hat."},
                {"berta@example.org", "geheim1", "geheim1", "Bitte lesen und akzeptieren Sie unsere Datenschutzbedingungen."}};
        for (String[] c : cases) {
            fill(page, c[0], c[1], c[2]);
            AppHost.findByText(page.getWindow().getDecorView(), "Registrieren").performClick();
            // Every refusal shares this title; only the message tells them apart.
            assertEquals("Fehlerhafte Eingabe", AppHost.alertTitle());
            assertEquals(c[3], message(ShadowAlertDialog.getLatestAlertDialog()));
        }
        ((CheckBox) page.findViewById(R.id.checkBoxDataProtection)).setChecked(true);
        // setChecked bypasses the text dialog; with data protection ticked, the terms box is the
        // check that fails next.
        AppHost.findByText(page.getWindow().getDecorView(), "Registrieren").performClick();
        assertEquals("Bitte lesen und akzeptieren Sie unsere Allgemeinen Geschäftsbedingungen.", message(ShadowAlertDialog.getLatestAlertDialog()));

        ((CheckBox) page.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // With both boxes ticked and valid input, only the server can refuse, and its register
        // call answers ERROR;1 for an address find already locates.
        fill(page, "demo@example.org", "geheim1", "geheim1");
        AppHost.findByText(page.getWindow().getDecorView(), "Registrieren").performClick();
        assertTrue(host.waitFor(() -> "Registrierung - E-Mail-Adresse bereits vorhanden".equals(AppHost.alertTitle()), 30000));
        host.stop();
    }
}
