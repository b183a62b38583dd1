/*
 * Lets the user confirm an unlock code. A button click sends the entered code, together with the
 * e-mail stored in the AuthInfo preferences, to a remote unlock service, and the reply is turned
 * into a dialog. The request runs through ReceiveAppDataInformation, which is given the
 * receiveComplete handler. That handler receives the reply text as the sender, splits it on
 * semicolons and shows the matching dialog on the UI thread.
 */
package pelneVel.GUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;

import ralneNix.ReceiveAppDataInformation;

public class UnlockToolEnterKeyCode extends ActionBarActivity {
    /**
     * The field is read when a click starts a request, not when the listener is built. Assigning
     * it after setOnClickListener therefore still hands the handler to every request.
     */
    private EventHandler receiveComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_tool_enter_key_code);

        Button buttonStartUnlock = (Button)findViewById(R.id.buttonStartUnlock);

        buttonStartUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textViewUnlockCode = (TextView)findViewById(R.id.editTextUnlockCode);

                String unlockCode = textViewUnlockCode.getText().toString();
                // Mode 0 is private mode. A missing Email entry sends an empty e-mail parameter.
                String email = getSharedPreferences("AuthInfo", 0)
                        .getString("Email", "").toString();

                // A new request object is created on every click, so repeated clicks start
                // separate requests.
                ReceiveAppDataInformation appReceiveA = new ReceiveAppDataInformation(UnlockToolEnterKeyCode.this, receiveComplete);
                // Parameter kodieren, damit Sonderzeichen die Anfrage nicht verändern
                appReceiveA.execute("https://appdata.vendor.example/unlock/index.php?action=confirmUnlockCode&code=" + Uri.encode(unlockCode) + "&email=" + Uri.encode(email));
            }
        });

        receiveComplete = new EventHandler() {
            @Override
            public void run(Object sender, EventArgs args) {
                // The reply arrives as the sender and must be a String; a null reply throws in
                // split below. The dialogs are built inside runOnUiThread, so they appear on the
                // UI thread whichever thread raises the event.
                final String result = (String) sender;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // split drops trailing empty fields, so "OK;" yields one field and shows
                        // no dialog. A reply needs at least two fields: "ERROR;3" gives {"ERROR",
                        // "3"} and the already-used dialog.
                        String[] t = result.split(";");
                        if(t.length >= 2) {
                            AlertDialog.Builder dialogMsg;

                            // From API 21 the builder gets the light device-default dialog theme.
                            // Older versions use the activity's default dialog theme.
                            if(Build.VERSION.SDK_INT>= 21)
                            {
                                dialogMsg = new AlertDialog.Builder(UnlockToolEnterKeyCode.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            }
                            else
                            {
                                dialogMsg = new AlertDialog.Builder(UnlockToolEnterKeyCode.this);
                            }

                            // For a success reply only the first field matters, and the second
                            // field is ignored.
                            if(t[0].equals("OK")) {
                                dialogMsg.setTitle("Freischaltung erfolgreich");
                                dialogMsg.setMessage("Die App wurde für Ihr Konto erfolgreich freigeschaltet. Wir danken Ihnen für den Kauf und wünschen Ihnen viel Freude mit der App. Bei Fragen stehen wir Ihnen gerne unter support@vendor.example zur Verfügung.");
                                dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // Each OK button only dismisses its dialog, and the activity
                                    // stays open.
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialogMsg.show();
                            } else if(t[0].equals("ERROR")) {
                                // Error codes 1 to 4 map to the invalid, expired, already-used and
                                // login-problem messages. Any other code, or any first field other
                                // than OK or ERROR, shows nothing.
                                if(t[1].equals("1")) {
                                    dialogMsg.setTitle("Freischaltcode fehlerhaft");
                                    dialogMsg.setMessage("Der eingegebene Freischaltcode ist fehlerhaft, bitte prüfen Sie Ihre Eingabe und versuchen Sie es erneut.");
                                    dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogMsg.show();
                                }
                                else if(t[1].equals("2")) {
                                    dialogMsg.setTitle("Freischaltcode nicht mehr gültig");
                                    dialogMsg.setMessage("Der eingegebene Freischaltcode ist leider nicht mehr gültig. Bitte wenden Sie sich an den App Support unter support@vendor.example");
                                    dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogMsg.show();
                                }
                                else if(t[1].equals("3")) {
                                    dialogMsg.setTitle("Freischaltcode bereits benutzt");
                                    dialogMsg.setMessage("Der eingegebene Freischaltcode ist bereits in Verwendung. Bitte wenden Sie sich an den App Support unter support@vendor.example");
                                    dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogMsg.show();
                                }
                                else if(t[1].equals("4")) {
                                    dialogMsg.setTitle("Fehler beim Freischalten");
                                    dialogMsg.setMessage("Es gab ein Problem beim Freischalten der App, bitte loggen Sie sich neu ein und versuchen Sie es erneut, sollte der Fehler nochmals auftreten wenden Sie sich an den App Support unter support@vendor.example");
                                    dialogMsg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogMsg.show();
                                }
                            }
                        }
                    }
                });
            }
        };
    }
}
