/*
 * Requests a password-reset mail. The button sends the encoded email to the reset endpoint through
 * ReceiveAppDataInformation, and the handler shows the outcome in a dialog on the UI thread. A
 * reply starting with "OK", or with "ERROR" and a code other than 1, offers an OK button that
 * writes 1 to AuthentificationModule.connector, while "ERROR;1" only reports an unknown address.
 * Pressing back sets closeApp, and onDestroy then writes the same value.
 */
package telveTo.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import de.ralretra.trijektapplication.R;

import telveTo.AuthentificationModule;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;

import ralneNix.ReceiveAppDataInformation;

public class AuthentificationModuleLostPassword extends Activity {

	/**
	 * Self reference that the handler and its Runnable use to reach this activity.
	 */
	private AuthentificationModuleLostPassword instance = null;

	// used to shut down the application
	private boolean closeApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		// Cleared on creation, so only a back press during this instance triggers the write in
		// onDestroy.
		this.closeApp = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentification_module_lost_password);
	}

	@Override
	public void onDestroy() {
		// Notify the connector if the user has navigated back
		if (closeApp) {
			// Same value that the dialogs' OK buttons write, so leaving with back and confirming a
			// dialog reach the connector the same way.
			CommunicationFunctions.WritePinValue(
					AuthentificationModule.connector, 50, 175L, 268441344L, 1);
		}
		super.onDestroy();
	}

	/**
	 * Marks the page to be closed when the back key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeApp = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClickCallNewPassword(View v) {
		EditText text = (EditText) findViewById(R.id.editEmail);
		String email = text.getText().toString();

		EventHandler event = new EventHandler() {

			@Override
			public void run(Object sender, EventArgs args) {
				// The cast requires the reply object to be a String; a null reply passes the cast
				// and is dropped on the UI thread below.
				final String rec = (String) sender;
				instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (rec == null || instance.isFinishing()) {
							return;
						}
						// For example, "OK" gives resultCode 0, "ERROR;1" gives 1 with errorCode
						// 1, "ERROR;5" gives 1 with the generic error dialog, and anything else
						// gives -1, which shows nothing.
						String[] t = rec.split(";");
						if (t == null || t.length == 0) {
							return;
						}

						AlertDialog.Builder dialog = new AlertDialog.Builder(instance);

						String code = t[0];
						int resultCode = 0;
						switch (code) {
						case "OK":
							resultCode = 0;
							break;
						case "ERROR":
							resultCode = 1;
							break;

						default:
							resultCode = -1;
							break;
						}
						switch (resultCode) {
						case 0:

							dialog = new AlertDialog.Builder(instance);
							dialog.setTitle("Passwort ändern - Email versendet.");
							dialog.setMessage("Die Email mit den Informationen zum Ändern des Passwortes wurde versendet. Sollten Sie keine Email erhalten, dann prüfen Sie bitte auch Ihren SPAM Ordner.");
							dialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Close the password page
											CommunicationFunctions
													.WritePinValue(
															AuthentificationModule.connector,
															50, 175L,
															268441344L, 1);
										}
									});
							dialog.show();
							break;
						case 1:
							// An "ERROR" reply must carry a numeric second field; only 1 means the
							// address is unknown, and that dialog's button leaves the page open.
							int errorCode = Integer.parseInt(t[1]);
							if (errorCode == 1) {
								dialog = new AlertDialog.Builder(instance);
								dialog.setTitle("Passwort ändern - E-Mail-Adresse unbekannt.");
								dialog.setMessage("Die eingegebene E-Mail-Adresse ist uns nicht bekannt.");
								dialog.setPositiveButton("OK", null);
								dialog.show();
							} else {
								dialog = new AlertDialog.Builder(instance);
								dialog.setTitle("Passwort ändern - Unbekannter Fehler");
								dialog.setMessage("Ein unbekannter Fehler ist aufgetreten. Bitte wenden Sie sich an den Acme App Support (support@acme.example)");
								dialog.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Close the password page
												CommunicationFunctions
														.WritePinValue(
																AuthentificationModule.connector,
																50, 175L,
																268441344L, 1);
											}
										});
								dialog.show();
							}

							break;
						default:
							break;
						}
					}
				});
			}

		};

		// A new download object and handler are created for each click, so repeated clicks send
		// separate requests, each answered by its own handler.
		ReceiveAppDataInformation download = new ReceiveAppDataInformation(
				instance, event);

		download.execute("https://appdata.acme.example/register/index.php?action=newPasswordCall&email="
				+ Uri.encode(email));
	}

}
