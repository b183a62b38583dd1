/*
 * Tests the account-settings activity and supplies helpers that the e-mail test reuses. settingsOf
 * seeds the AuthInfo preferences and starts the activity, confirm answers its opening password
 * question, and change opens the dialog behind a button found by its text, fills fields and
 * presses OK. Each helper works on ShadowDialog.getLatestDialog, so the calls must come in that
 * order with no other dialog in between. The tests cover entry through the slider's menu with
 * changes and logout, a wrong confirming password, and each answer a password change can get.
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
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.ralretra.trijektapplication.R;
import host.AppHost;
import jalviRex.MD5;

/** The account settings. */
@RunWith(RobolectricTestRunner.class)
public class AuthentificationModuleAccountSettingsMainViewTest {

    /** Answers the password question the settings open with. */
    static void confirm(String password) {
        // Takes the newest dialog, so this must run right after the settings start and before
        // anything else opens a dialog.
        Dialog question = ShadowDialog.getLatestDialog();
        ((EditText) question.findViewById(R.id.editPassword)).setText(password);
        question.findViewById(R.id.okButton).performClick();
    }

    /** Opens the change dialog behind this button, fills its fields and presses OK; gives the dialog. */
    static Dialog change(Activity settings, String button, int[] fields, String value) {
        AppHost.findByText(settings.getWindow().getDecorView(), button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every id gets the same value, which is how both new-password fields end up equal; a
        // mismatch has to be typed by hand.
        for (int field : fields)
            ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.okButton).performClick();
        // The dialog is returned so a caller can check afterwards whether it closed.
        return dialog;
    }

    static Dialog changePassword(Activity settings, String password) {
        return change(settings, "Passwort ändern", new int[] {R.id.editNewPassword1, R.id.editNewPassword2}, password);
    }

    static Dialog changeEmail(Activity settings, String email) {
        return change(settings, "E-Mail ändern", new int[] {R.id.editEmail}, email);
    }

    static Activity settingsOf(String email, String password) {
        SharedPreferences auth = RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", 0);
        // The password is stored as its MD5 hash, the same form the login test finds after a real
        // login, so the settings see a logged-in account without the login page.
        auth.edit().putString("Email", email).putString("Password", MD5.getMD5(password)).commit();
        // setup() runs the activity's start-up, which shows the password question that confirm
        // then answers.
        return Robolectric.buildActivity(AuthentificationModuleAccountSettingsMainView.class).setup().get();
    }

    @Test
    public void settingsAskThePasswordChangeEmailAndPasswordAndLogOut() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.org", "geheim1", "");
        // logIn gives the slider; its account-settings menu item queues the settings activity,
        // which startNext builds.
        Activity slider = host.logIn("anna@example.org", "geheim1");
        shadowOf(slider).clickMenuItem(R.id.accountSettings);
        Activity settings = host.startNext();
        assertEquals(AuthentificationModuleAccountSettingsMainView.class, settings.getClass());
        confirm("geheim1");
        // The right password closes the question, and the settings then show the stored address.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("anna@example.org", ((TextView) settings.findViewById(R.id.textEmail)).getText().toString());

        changeEmail(settings, "anna.neu@example.org");
        // Only the alert title is checked; the server keeps the new address pending in newEmail
        // until confirm.
        assertTrue(host.waitFor(() -> "E-Mail Adresse ändern".equals(AppHost.alertTitle()), 30000));
        Dialog dialog = changePassword(settings, "geheim2");
        assertTrue(host.waitFor(() -> "Passwort ändern".equals(AppHost.alertTitle()), 30000));
        // Once the change is accepted, the password dialog is closed.
        assertFalse(dialog.isShowing());

        AppHost.findByText(settings.getWindow().getDecorView(), "Ausloggen").performClick();
        assertEquals("Ausloggen?", AppHost.alertTitle());
        // The positive button of the logout question confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // host.run(200) lets the logout finish before its effects are checked.
        host.run(200);
        SharedPreferences auth = settings.getSharedPreferences("AuthInfo", 0);
        // Logout leaves the keys present but empty, so getString gives the empty string and not
        // the null default.
        assertEquals("", auth.getString("Email", null));
        assertEquals("", auth.getString("Password", null));
        // Both the slider and the settings finish, and the login page is the next activity.
        assertTrue(slider.isFinishing() && settings.isFinishing());
        assertEquals(AuthentificationModuleLoginPage.class, host.startNext().getClass());
        host.stop();
    }

    @Test
    public void aWrongPasswordKeepsTheSettingsShut() throws Exception {
        AppHost host = new AppHost();
        // No account is added to the server and the message is asserted at once, without waitFor,
        // so a wrong password is expected to be refused without a server answer.
        settingsOf("anna@example.org", "geheim1");
        confirm("geheim2");
        assertEquals("Das eingegebene Passwort war nicht korrekt.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.stop();
    }

    @Test
    public void passwordChangeAnswers() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.org", "geheim1", "");
        Activity settings = settingsOf("anna@example.org", "geheim1");
        confirm("geheim1");
        AppHost.findByText(settings.getWindow().getDecorView(), "Passwort ändern").performClick();
        // Filled by hand, since change would write one value into both fields.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editNewPassword1)).setText("geheim2");
        ((EditText) dialog.findViewById(R.id.editNewPassword2)).setText("geheim3");
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("Passwort ändern - Passwörter stimmen nicht überein", AppHost.alertTitle());
        // geheim1 equals the current password, and kurz below has only four characters; like the
        // mismatch, these answers are asserted without waiting.
        changePassword(settings, "geheim1");
        assertEquals("Passwort ändern - Passwort stimmt mit altem Passwort überein", AppHost.alertTitle());
        changePassword(settings, "kurz");
        assertEquals("Passwort ändern - Passwort zu kurz", AppHost.alertTitle());

        // A valid new password goes to the server, which keeps its hash in newMd5 until confirm.
        changePassword(settings, "geheim2");
        assertTrue(host.waitFor(() -> "Passwort ändern".equals(AppHost.alertTitle()), 30000));
        // Asking again for the same password: the server's changePassword answers ERROR;2 when the
        // new hash equals the pending one.
        changePassword(settings, "geheim2");
        assertTrue(host.waitFor(() -> "Passwort ändern - Anfrage bereits vorhanden".equals(AppHost.alertTitle()), 30000));
        // once the change is confirmed, the password this device keeps is outdated
        host.server.confirm("anna@example.org");
        // After confirm the server holds the hash of geheim2, so the geheim1 hash stored on the
        // device no longer logs in.
        changePassword(settings, "geheim3");
        assertTrue(host.waitFor(() -> "Passwort ändern - Fehlerhafter Login".equals(AppHost.alertTitle()), 30000));
        host.stop();
    }
}
