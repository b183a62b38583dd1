/*
 * Shows the signed-in user's email from the private "AuthInfo" preferences and lets the user
 * request an email change, request a password change or log out. On creation a modal dialog first
 * asks for the password again; the typed text is MD5-hashed and compared with the stored hash, and
 * a wrong entry or a cancel ends the app. The email and password dialogs check input locally, then
 * pass a request URL to ReceiveAppDataInformation, whose reply string ("OK" or "ERROR;code") is
 * turned into an alert on the UI thread. The static instance is shared by these callbacks as their
 * context, and onDestroy clears it so replies that come later are ignored. The closeApp flag is
 * set by the back key and read in onDestroy.
 */
package telveTo.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import telveTo.AuthentificationModule;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.MD5;

import ralneNix.GUI.PageCollectionSlider;
import ralneNix.ReceiveAppDataInformation;

/**
 * Shows details of the logged in user.
 * The user can change the email address and the password here.
 * The user can also log out here.
 */
public class AuthentificationModuleAccountSettingsMainView extends ActionBarActivity
{

    /**
     * Instance of this class.
     */
    private static AuthentificationModuleAccountSettingsMainView instance;

    /**
     * If this is true, we allow a shutdown of the software.
     */
    private boolean closeApp;

    /**
     * Replacing the content view builds a fresh view tree, so the email text set earlier is gone
     * and init must run again to refill it. The password confirmation dialog is a separate window
     * and is not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration)
    {
        super.onConfigurationChanged(newConfiguration);

        // Inflating again after the change lets Android pick the layout resource variant that
        // matches the new configuration, such as a landscape layout.
        setContentView(R.layout.activity_authentification_module_account_settings_main_view);

        // Initialize values.
        init();
    }

    /**
     * Order matters here: instance is set first because the dialogs and network callbacks use it
     * as their context, the layout is set before init looks up its views, and the confirmation
     * dialog is shown over the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Always points at the newest created page; onDestroy only clears it if it still refers to
        // this object.
        instance = this;
        // Starts false so that exits through the close button or the confirmation dialog, which
        // already send the close call themselves, do not send it a second time from onDestroy.
        closeApp = false;

        setContentView(R.layout.activity_authentification_module_account_settings_main_view);

        final SharedPreferences settings = getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
        String email = settings.getString("Email", "").toString();
        // Stored hash from login, captured as final so the OK listener below can compare against
        // it.
        final String password = settings.getString("Password", "").toString();

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Not cancelable, so the back key and touches outside the dialog cannot skip the password
        // check; only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_authentification_module_account_settings_confirm_dialog);

        Button cancleButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before finish so it is not still showing when the
                // activity window goes away.
                dialog.dismiss();

                // Close the application.
                CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175l, 268441344l, -1);
                finish();
            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The typed password is hashed with the same MD5 helper and the hash strings are
                // compared, so the stored value never has to be plaintext. A correct entry
                // produces the stored hash and falls to the else branch.
                final TextView passwordInput = (TextView) dialog.findViewById(R.id.editPassword);
                String md5Password = MD5.getMD5(passwordInput.getText().toString());
                if (md5Password.equals(password) == false)
                {
                    // A wrong password gets no retry: the confirmation dialog is replaced by an
                    // alert that cannot be cancelled and whose only button ends the app.
                    dialog.dismiss();

                    // Show error message dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            dialog.getContext());
                    builder.setMessage("Das eingegebene Passwort war nicht korrekt.");
                    builder.setCancelable(false);
                    // Inside this listener the parameter named dialog shadows the confirmation
                    // dialog, so the dismiss below closes the alert.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Close the application.
                            CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175l, 268441344l, -1);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                }else {
                    // Correct password: only the dialog is removed, and the already filled page
                    // stays usable.
                    dialog.dismiss();
                }
            }
        });

        // show does not block, so init below still runs at once and the page behind the dialog
        // already shows the email.
        dialog.show();

        // Initialize values.
        init();
    }

    /**
     * Shows the currently logged in user information.
     */
    private void init()
    {
        // Same preferences file and key as login and logout; after a logout the key holds an empty
        // string, so an empty line is shown.
        SharedPreferences settings = getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
        String emailAddress = settings.getString("Email", "").toString();

        // Looks up the view in the activity's content view, so both callers set the layout before
        // calling this.
        TextView emailText = (TextView) findViewById(R.id.textEmail);
        emailText.setText(emailAddress);
    }

    @Override
    public void onDestroy()
    {
        // Only true after the back key, because every other exit in this class sends the close
        // call itself before finishing.
        if (closeApp)
        {
            // Close the application.
            CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175l, 268441344l, -1);
        }

        // A newer page may already have replaced instance; comparing first stops an older page
        // being destroyed late from nulling the newer one's reference.
        if (instance == this)
        {
            instance = null;
        }

        super.onDestroy();
    }

    /**
     * Only records the back key; the default handling that follows closes the activity, and
     * onDestroy then sends the close call because the flag is set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Other keys leave the flag alone and go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Close the application when this view gets destroyed.
            closeApp = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes this module.
     */
    public void closeButtonClicked(View view)
    {
        // Close the application.
        CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175l, 268441344l, -1);
        // closeApp is still false here, so onDestroy does not send the close call again.
        finish();
    }

    /**
     * Shows the interface for changeing the email address.
     */
    public void onChangeEmailButtonClicked(View view)
    {

        // Each click builds a new dialog with fresh listeners; nothing is kept between openings.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_authentification_module_change_email_address);
        // A cancel listener fires only on cancel(), not on dismiss(), so the cancel and OK paths
        // below restore the orientation themselves before dismissing.
        dialog.setCancelable(false);

        // SCREEN_ORIENTATION_SENSOR is 4 and SCREEN_ORIENTATION_FULL_SENSOR is 10, so the OR gives
        // 14, the value of SCREEN_ORIENTATION_LOCKED, which holds the current orientation while
        // the dialog is open. Every way out sets SENSOR again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR | ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        dialog.setOnCancelListener(new Dialog.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // Release the orientation lock.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

        // Looked up from the dialog's own view and captured as final for the OK listener.
        final EditText editEmail = (EditText) dialog.findViewById(R.id.editEmail);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Release the orientation lock.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Orientation is released before dismissing, matching the order used on the
                // success path.
                dialog.dismiss();
            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Old email and password hash are read at click time, so the values currently
                // stored are the ones sent.
                final SharedPreferences settings = getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
                String oldEmail = settings.getString("Email", "");
                String md5PassHash = settings.getString("Password", "");
                String newEmail = editEmail.getText().toString();
                // Checked locally before any request; on failure the edit dialog stays open with
                // the orientation still locked so the address can be corrected.
                if (isValidEmailAddress(newEmail) == false)
                {
                    // Show error message.
                    AlertDialog.Builder dialogMsg;
                    // From API level 21 the alert uses the light device-default dialog theme;
                    // older versions use the context's default theme. Every alert in this flow
                    // makes the same choice.
                    if (android.os.Build.VERSION.SDK_INT >= 21)
                    {
                        dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    }else {
                        dialogMsg = new AlertDialog.Builder(instance);
                    }
                    dialogMsg.setTitle("Email ändern - Falsches Format");
                    dialogMsg.setMessage("Die eingegebene E-Mail-Adresse ist ungültig.");
                    // A null listener still shows the button; pressing it just closes the alert.
                    dialogMsg.setPositiveButton("OK", null);
                    dialogMsg.show();
                }else {
                    // The handler receives the server reply as sender; it hands all work to the UI
                    // thread because the dialogs it builds must be created there.
                    ReceiveAppDataInformation dataProvider = new ReceiveAppDataInformation(AuthentificationModuleAccountSettingsMainView.this, new EventHandler() {
                        @Override
                        public void run(java.lang.Object sender, EventArgs args) {
                            // The reply is expected as a status word, optionally followed by a
                            // semicolon and a number, such as "OK" or "ERROR;4".
                            final String res = (String) sender;
                            // onDestroy clears instance, so a reply that comes after the page is closed is dropped.
                            if (AuthentificationModuleAccountSettingsMainView.instance == null) {
                                return;
                            }

                            // instance was checked just above, so it is the live page whose UI
                            // thread runs the alerts.
                            AuthentificationModuleAccountSettingsMainView.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty reply does nothing at all: no message, and
                                    // the edit dialog stays open with the orientation still
                                    // locked.
                                    if (res != null && res.isEmpty() == false) {
                                        // Example: "ERROR;4" splits into ["ERROR", "4"], while
                                        // "OK" gives ["OK"].
                                        String[] t = res.split(";");
                                        // split drops trailing empty parts, so a reply made only
                                        // of semicolons, such as ";;", gives zero parts and is
                                        // ignored here.
                                        if (t.length != 0) {
                                            // Sended.
                                            AlertDialog.Builder dialogMsg;
                                            // This first builder is only a starting value; each
                                            // branch below builds its own before use.
                                            if (android.os.Build.VERSION.SDK_INT >= 21)
                                            {
                                                dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                            }else {
                                                dialogMsg = new AlertDialog.Builder(instance);
                                            }

                                            // Every error branch only shows an alert, so the edit
                                            // dialog stays open and locked and the user can retry
                                            // or cancel. Example: "ERROR;2" selects the
                                            // pending-request message.
                                            if (t[0].equals("ERROR")) {
                                                // The code is the second part of the reply; for
                                                // "ERROR;3" it is 3, the database error case.
                                                int errorCode = Integer.parseInt(t[1]);
                                                // Display a message for the current failor code.
                                                switch (errorCode) {
                                                    // Code 1: authentication failed on the server; the
                                                    // message tells the user to log out, log in again
                                                    // and retry.
                                                    case 1:
                                                        // Show error message.
                                                        if (android.os.Build.VERSION.SDK_INT >= 21)
                                                        {
                                                            dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                                        }else {
                                                            dialogMsg = new AlertDialog.Builder(instance);
                                                        }
                                                        dialogMsg.setTitle("E-Mail-Adresse - Fehlerhafter Login");
                                                        dialogMsg.setMessage("Ihre E-Mail-Adresse konnte nicht geändert werden: Es gab ein Problem bei der Authentifizierung, bitte loggen Sie sich aus und anschließend neu ein. Versuchen Sie es anschließend erneut.");
                                                        dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialogMsg.show();
                                                        break;

                                                    // Code 2: a change request for this address is
                                                    // already stored but not yet confirmed by the user
                                                    // through the confirmation email.
                                                    case 2:
                                                        // Show error message.
                                                        if (android.os.Build.VERSION.SDK_INT >= 21)
                                                        {
                                                            dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                                        }else {
                                                            dialogMsg = new AlertDialog.Builder(instance);
                                                        }
                                                        dialogMsg.setTitle("E-Mail-Adresse - Anfrage bereits vorhanden");
                                                        dialogMsg.setMessage("Ihre E-Mail-Adresse konnte nicht geändert werden: Eine Anfrage mit dieser E-Mail-Adresse wurde bereits gespeichert aber noch nicht durch Sie bestätigt. Bitte prüfen Sie Ihr Emailpostfach auf unsere Bestätigungsemail, schauen Sie auch im Spam Ordner nach. Sollten Sie innerhalb von 24 Stunden noch immer keine E-Mail erhalten haben, dann wenden Sie sich bitte an den Support (info@vendor.example).");
                                                        dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialogMsg.show();
                                                        break;

                                                    // Code 3: database error on the server; the user is
                                                    // asked to try again later.
                                                    case 3:
                                                        // Show error message.
                                                        if (android.os.Build.VERSION.SDK_INT >= 21)
                                                        {
                                                            dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                                        }else {
                                                            dialogMsg = new AlertDialog.Builder(instance);
                                                        }
                                                        dialogMsg.setTitle("E-Mail-Adresse - Datenbankfehler");
                                                        dialogMsg.setMessage("Ihre E-Mail-Adresse konnte nicht geändert werden: Bitte versuchen Sie es später erneut.");
                                                        dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialogMsg.show();
                                                        break;

                                                    // Code 4: another account already uses the new
                                                    // address.
                                                    case 4:
                                                        // Show error message.
                                                        if (android.os.Build.VERSION.SDK_INT >= 21)
                                                        {
                                                            dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                                        }else {
                                                            dialogMsg = new AlertDialog.Builder(instance);
                                                        }
                                                        dialogMsg.setTitle("E-Mail-Adresse - Email vorhanden");
                                                        dialogMsg.setMessage("Ihre E-Mail-Adresse konnte nicht geändert werden: Es gibt bereits ein Konto mit dieser E-Mail-Adresse.");
                                                        dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialogMsg.show();
                                                        break;

                                                    // Any other code gets a generic unknown-error
                                                    // message.
                                                    default:
                                                        // Unknown error code.
                                                        // Show error message.
                                                        if (android.os.Build.VERSION.SDK_INT >= 21)
                                                        {
                                                            dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                                        }else {
                                                            dialogMsg = new AlertDialog.Builder(instance);
                                                        }
                                                        dialogMsg.setTitle("E-Mail-Adresse - Unbekannter Fehler");
                                                        dialogMsg.setMessage("Ihre E-Mail-Adresse konnte nicht geändert werden: Ein unbekannter Fehler ist aufgetreten.");
                                                        dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialogMsg.show();
                                                        break;
                                                }
                                            } else if (t[0].equals("OK")) {
                                                // Show confirmation message dialog here.
                                                // Set dialog message.
                                                if (android.os.Build.VERSION.SDK_INT >= 21)
                                                {
                                                    // Success means only that the request was accepted:
                                                    // the message explains that the change takes effect
                                                    // after the link sent to the new address is clicked.
                                                    // The stored Email preference is not changed here.
                                                    dialogMsg = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                                }else {
                                                    dialogMsg = new AlertDialog.Builder(instance);
                                                }       dialogMsg.setCancelable(false);
                                        

                                                // The alert cannot be cancelled, so it stays until
                                                // its OK button is pressed.
                                                dialogMsg.setTitle("E-Mail Adresse ändern");
                                                dialogMsg.setMessage("Ihre Anfrage auf Änderung der E-Mail-Adresse wurde erfolgreich übermittelt. Sie erhalten nun eine Nachricht mit einem Bestätigungslink an Ihre neue E-Mail-Adresse. Durch Klick auf diesen Link wird die Änderung der E-Mail-Adresse aktiv. Sollten Sie keine Nachricht erhalten, dann prüfen Sie bitte auch den Spam Ordner Ihres Postfaches, wenn Sie auch nach 24 Stunden keine Nachricht empfangen haben, dann wenden Sie sich bitte an den Support (info@vendor.example). ");
                                                dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                // The alert is shown before the edit dialog is
                                                // dismissed, so the user always sees the result.
                                                dialogMsg.show();

                                                // Release the orientation lock and close dialog now.
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                                // Here dialog means the email edit dialog captured
                                                // from the enclosing method, since no
                                                // DialogInterface parameter shadows it inside this
                                                // Runnable.
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });

                    dataProvider.execute("https://appdata.vendor.example/account/index.php?action=changeEmail&old=" + encodeParameter(oldEmail) + "&new=" + encodeParameter(newEmail) + "&hash=" + md5PassHash);
                }
            }
        });
        // The size is set after show, once the dialog's window is attached. Width is the full
        // display width and height is 90 percent of the display height minus the status bar: with
        // 1920 and 75 it is (1920 - 75) * 0.9 = 1660.5, truncated to 1660.
        dialog.show();

        // Set size of the window.
        dialog.getWindow().setLayout(Extras.GetDisplayResolution(null, true).x, (int)(((double)(Extras.GetDisplayResolution(null, true).y-Extras.getStatusHeight())) * 0.9));
    }

    /**
     * Shows the interface for changing the password.
     */
    public void onPasswordChangeButtonClicked(View view)
    {

        // Unlike the email dialog, this one does not lock the screen orientation.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_authentification_module_change_password);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Nothing is sent or stored on cancel.
                dialog.dismiss();
            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Email and current hash are read at click time; both are part of the request.
                final SharedPreferences settings = getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
                String email = settings.getString("Email", "");
                String passwordHash = settings.getString("Password", "");
                EditText editNewPassword1 = (EditText) dialog.findViewById(R.id.editNewPassword1);
                EditText editNewPassword2 = (EditText) dialog.findViewById(R.id.editNewPassword2);
                // Both fields are read as plain text; only their hash ever leaves the device.
                String newPassword1 = editNewPassword1.getText().toString();
                String newPassword2 = editNewPassword2.getText().toString();

                // Check if the both passwords match each other.
                if (newPassword1.equals(newPassword2) == false)
                {
                    // The passwords don't match each other, notify the user about this.
                    // Initialize the alert manager.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                    // Prepare the interface for showing informations about the user state.
                    builder = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                    // Shown on top of the password dialog, which stays open for a new attempt.
                    builder.setTitle("Passwort ändern - Passwörter stimmen nicht überein");
                    builder.setMessage("Die wiederholte Eingabe Ihres neuen Passwortes stimmt nicht mit der ersten Eingabe überein.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }else {
                    // Hashed with the same helper as at login, so it can be compared with the
                    // stored hash.
                    String newPasswordHash = MD5.getMD5(newPassword1);
                    // Comparing hashes finds reuse of the current password without knowing its
                    // plaintext.
                    if (newPasswordHash.equals(passwordHash) == true)
                    {
                        // The new password equals the old one, notify the user about this.
                        // Initialize the alert manager.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                        // Prepare the interface for showing informations about the user state.
                        builder = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                        builder.setTitle("Passwort ändern - Passwort stimmt mit altem Passwort überein");
                        builder.setMessage("Das eingegebene Passwort ist bereits als Passwort gesetzt. Eine Änderung ist also nicht nötig. Bitte vergeben Sie ein anderes Passwort.");
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }else {
                        // The checks run in order: mismatch, then same as the old password, then
                        // length. A length of exactly 6 passes. Example: "abc12" typed twice and
                        // different from the old password stops here, since its length is 5.
                        if (newPassword1.length() < 6)
                        {
                            // The new password is too short, notify the user about this.
                            // Initialize the alert manager.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                            // Prepare the interface for showing informations about the user state.
                            builder = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                            builder.setTitle("Passwort ändern - Passwort zu kurz");
                            builder.setMessage("Bitte geben Sie ein Passwort ein, das mehr als 6 Zeichen hat.");
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        }else {
                            // Same reply handling as the email flow, but without the API-level
                            // theme choice, and only codes 1 to 3 have messages.
                            ReceiveAppDataInformation dataProvider = new ReceiveAppDataInformation(AuthentificationModuleAccountSettingsMainView.this, new EventHandler() {
                                @Override
                                public void run(java.lang.Object sender, EventArgs args) {
                                    final String res = (String) sender;
                                    // onDestroy clears instance, so a reply that comes after the page is closed is dropped.
                                    if (AuthentificationModuleAccountSettingsMainView.instance == null) {
                                        return;
                                    }

                                    AuthentificationModuleAccountSettingsMainView.instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null or empty reply shows nothing and leaves the
                                            // password dialog open.
                                            if (res != null && res.isEmpty() == false) {
                                                // Example: "ERROR;1" gives ["ERROR", "1"] and leads
                                                // to the login-problem message.
                                                String[] t = res.split(";");
                                                // Zero parts is possible only for replies made of
                                                // semicolons, since split drops trailing empty
                                                // parts.
                                                if (t.length != 0) {
                                                    // Sended.
                                                    AlertDialog.Builder dialogMsg = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                                                    // Error branches leave the password dialog open so
                                                    // the user can try again.
                                                    if (t[0].equals("ERROR")) {
                                                        // For "ERROR;3" this gives 3, the database error
                                                        // case.
                                                        int errorCode = Integer.parseInt(t[1]);
                                                        // Display a message for the current failor code.
                                                        switch (errorCode) {
                                                            // Code 1: authentication failed on the server; the
                                                            // user should log in again and retry.
                                                            case 1:
                                                                // Show error message.
                                                                dialogMsg = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                                                                dialogMsg.setTitle("Passwort ändern - Fehlerhafter Login");
                                                                dialogMsg.setMessage("Ihr Passwort konnte nicht geändert werden: Es gab ein Problem bei der Authentifizierung, bitte loggen Sie sich aus und anschließend neu ein. Versuchen Sie es anschließend erneut.");
                                                                dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                                dialogMsg.show();
                                                                break;

                                                            // Code 2: an unconfirmed change request is already
                                                            // pending for this account.
                                                            case 2:
                                                                // Show error message.
                                                                dialogMsg = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                                                                dialogMsg.setTitle("Passwort ändern - Anfrage bereits vorhanden");
                                                                dialogMsg.setMessage("Ihr Passwort konnte nicht geändert werden: Eine Anfrage mit diesem Passwort wurde bereits gespeichert aber noch nicht durch Sie bestätigt. Bitte prüfen Sie Ihr Emailpostfach auf unsere Bestätigungsemail, schauen Sie auch im Spam Ordner nach. Sollten Sie innerhalb von 24 Stunden noch immer keine Email erhalten haben, dann wenden Sie sich bitte an den Support (info@vendor.example).");
                                                                dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                                dialogMsg.show();
                                                                break;

                                                            // Code 3: database error; the user should try again
                                                            // later.
                                                            case 3:
                                                                // Show error message.
                                                                dialogMsg = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                                                                dialogMsg.setTitle("Passwort ändern - Datenbankfehler");
                                                                dialogMsg.setMessage("Ihr Passwort konnte nicht geändert werden: Bitte versuchen Sie es später erneut.");
                                                                dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                                dialogMsg.show();
                                                                break;

                                                            // Any other code, including 4, shows no message, and
                                                            // the password dialog stays open.
                                                            default:
                                                                // Unknown error code.
                                                                break;
                                                        }
                                                    } else if (t[0].equals("OK")) {
                                                        // Show confirmation message dialog here.
                                                        // Set dialog message.
                                                        dialogMsg = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.instance);
                                                        // Cannot be cancelled, so the user has to
                                                        // acknowledge the result with OK.
                                                        dialogMsg.setCancelable(false);
                                        

                                                        dialogMsg.setTitle("Passwort ändern");
                                                        dialogMsg.setMessage("Ihre Anfrage auf Änderung des Passwortes wurde erfolgreich übermittelt. Sie erhalten nun eine Nachricht mit einem Bestätigungslink an Ihre eingetragene E-Mail-Adresse. Durch Klick auf diesen Link wird die Änderung des Passwortes aktiv. Sollten Sie keine Nachricht erhalten, dann prüfen Sie bitte auch den Spam Ordner Ihres Postfaches, wenn Sie auch nach 24 Stunden keine Nachricht empfangen haben, dann wenden Sie sich bitte an den Support (info@vendor.example).");
                                                        dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        // The stored Password hash is not updated here; the
                                                        // change takes effect only after the emailed link is
                                                        // used.
                                                        dialogMsg.show();

                                                        // Close dialog now.
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            // Only the email is percent-encoded; the current and new hashes are
                            // appended as they are.
                            dataProvider.execute("https://appdata.vendor.example/account/index.php?action=changePassword&email=" + encodeParameter(email) + "&hash=" + passwordHash + "&new=" + newPasswordHash);
                        }
                    }
                }
            }
        });
        // The dialog keeps its layout's default size, unlike the email dialog, which is resized
        // after show.
        dialog.show();

    }

    /**
     * Logout the user from this device.
     */
    public void onLogoutButtonClicked(View view)
    {
        // Logout the user from this device.
        // Prepare the interface for showing informations about the user state.
        AlertDialog.Builder builder = new AlertDialog.Builder(AuthentificationModuleAccountSettingsMainView.this);
        // Asks first, because logging out clears the stored credentials.
        builder.setTitle("Ausloggen?");
        builder.setMessage("Möchten Sie sich wirklich jetzt ausloggen?");
        // Both keys are set to empty strings rather than removed; readers here use "" as their
        // default, so the result is the same. commit writes synchronously, before the calls that
        // follow.
        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SharedPreferences settings = getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Email", "");
                editor.putString("Password", "");
                editor.commit();

                // Three writes in a fixed order: 0 and then 1 to the value numbered 50, then -1 to
                // the one numbered 60. This differs from the single close call used elsewhere in
                // this class, which writes -1 to 50.
                CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175l, 268441344l, 0);
                CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175l, 268441344l, 1);
                CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 60, 175l, 268441344l, -1);

                // Close the page collection slider.
                PageCollectionSlider.instance.finish();

                // Close this module now.
                finish();
            }
        });
        // A null listener means "Nein" just closes the question and changes nothing.
        builder.setNegativeButton("Nein", null);
        // The question alert is cancelable, so the back key also dismisses it without logging out.
        builder.show();
    }

    /**
     * Checks if a given email address is valide.
     * @param email
     * @return true if the email is valide else false.
     */
    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        // The pattern is compiled anew on each call.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        // matches() must cover the whole input, so leading or trailing spaces make the address
        // invalid.
        return m.matches();
    }

    /**
     * Encodes a value for use as a query parameter.
     */
    private static String encodeParameter(String value)
    {
        try
        {
            // Form encoding: a space becomes "+", and reserved characters such as "@" become
            // escapes like "%40".
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice; it returns the value unencoded.
            return value;
        }
    }

}
