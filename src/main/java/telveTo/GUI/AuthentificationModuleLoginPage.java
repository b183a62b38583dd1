/*
 * Logs a user in. The login button hashes the entered password with MD5.getMD5, stores the email
 * and the hash in fields, and sends both to the login endpoint through ReceiveAppDataInformation;
 * the reply reaches the receiveComplete handler built in onCreate. That handler splits the reply
 * on semicolons and, on the UI thread, shows a dialog for a disabled, unconfirmed or rejected
 * account. For an active account it saves the credentials to the "AuthInfo" preferences, fetches
 * group settings into the same preferences and writes values to AuthentificationModule.connector.
 * A back key press sets closeApp, so onDestroy then shuts the whole application down.
 */
package telveTo.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import telveTo.AuthentificationModule;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.MD5;

import ralneNix.ReceiveAppDataInformation;

public class AuthentificationModuleLoginPage extends Activity {

	/**
	 * Self reference set in onCreate; the anonymous handlers and runnables use it to reach this
	 * activity's views and fields.
	 */
	private AuthentificationModuleLoginPage instance = null;
	/**
	 * Holds the credentials from the latest login click, which receiveComplete reads later, so a
	 * second click before the reply arrives replaces what gets stored.
	 */
	private String email = "";
	private String md5Password = ""; // MD5 Value of the password
	// used to shut down the application
	boolean closeApp = false;

	/**
	 * Event handler called when the login response has been received
	 */
	private EventHandler receiveComplete;

	/**
	 * Method is called with a new configuration rotation is active
	 * 
	 * @param newConfig
	 *            New configuration data
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates a fresh copy of the layout for the new configuration, replacing the views
		// created before.
		setContentView(R.layout.activity_authentification_module_login_page);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentification_module_login_page);

		// Store the instance of the current Activity
		instance = this;

		// Built once per onCreate and run for each login reply; every view change below is posted
		// through runOnUiThread.
		receiveComplete = new EventHandler() {

			@Override
			public void run(final Object sender, EventArgs args) {
				// Test the status of the received login response
				String[] rec = sender.toString().split(";");
				if (rec == null || rec.length == 0) {
					return;
				}

				// Only the first field selects the outcome. For example, "LOGIN TRUE;1;42" gives
				// resultCode 0, status 1 and owner id "42", "LOGIN FALSE" gives 1, and anything
				// else gives -1, which the second switch ignores.
				String code = rec[0];
				int resultCode = 0;
				switch (code) {
				case "LOGIN TRUE":
					resultCode = 0;
					break;
				case "LOGIN FALSE":
					resultCode = 1;
					break;

				default:
					resultCode = -1;
					break;
				}

				// Final copy so that the anonymous Runnable can capture the reply fields.
				final String[] trec = rec;

				switch (resultCode) {
				case 0:
					// Expected behavior
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A success reply must carry fields 1 and 2, and field 1 must parse as
							// an integer; a status below zero, equal to zero or above zero chooses
							// one of the three branches.
							int status = Integer.parseInt(trec[1]);
							String ownerId = trec[2];
							TextView view = (TextView) instance
									.findViewById(R.id.textMessage);
							AlertDialog.Builder dialog = new AlertDialog.Builder(instance);

							if (status < 0) {
								dialog.setTitle("Account deaktiviert.");
								dialog.setMessage("Ihre Account wurde deaktiviert, bitte wenden Sie sich an den Acme App Support per Email unter support@acme.example.");
								dialog.setPositiveButton("OK", null);
								dialog.show();
							} else if (status == 0) {
								dialog.setTitle("Account noch nicht aktiviert");
								dialog.setMessage("Ihre E-Mail-Adresse wurde noch nicht bestätigt. Bitte warten Sie auf unsere Bestätigungsemail. Sollten Sie innerhalb von 24 Stunden nach Registrierung noch keine Email erhalten haben, dann wenden Sie sich bitte an den Acme App-Support (support@acme.example). Bitte schauen Sie auch in Ihrem SPAM Ordner nach.");
								dialog.setPositiveButton("OK", null);
								dialog.show();
							} else {

								// Only an account with a positive status reaches this branch; the
								// email and password hash are stored under "AuthInfo" before the
								// group-settings request is made.
								SharedPreferences settings = AuthentificationModuleLoginPage.this
										.getSharedPreferences("AuthInfo", 0);

								final SharedPreferences.Editor editor = settings
										.edit();

								editor.putString(
										"Email",
										instance.email);
								editor.putString(
										"Password",
										instance.md5Password);
								// commit writes synchronously, so the credentials are persisted
								// before the group-settings request starts.
								editor.commit();

								// Read out the group settings of the account
								new ReceiveAppDataInformation(instance,
										new EventHandler() {

											@Override
											public void run(Object sender,
													EventArgs args) {
												String authInformation = sender
														.toString();
												// Limit -1 keeps trailing empty fields, so "x|y|"
												// still yields three entries, although its empty
												// third field fails the "OK" check below.
												String[] message = authInformation
														.split("\\|",-1);
												// Check whether a valid string
												// arrived
												if (message.length >= 3) {
													String status = message[2] == null ? ""
															: message[2];

													if (status.contains("OK")) {

														// Reuses the editor captured from the outer branch,
														// so Tools and Units land in the same "AuthInfo"
														// preferences as the credentials.
														editor.putString(
																"Tools","" + message[0]
														);
														editor.putString(
																"Units","" + message[1]
														);
														editor.commit();

													}
												}
											}

										}, false).execute(
										"https://appdata.acme.example/account/index.php?action=getGroupSettings&email="
												+ Uri.encode(instance.email)
												+ "&password="
												+ instance.md5Password);

								view.setText("Login erfolgreich! ID: "
										+ ownerId);
								// These three writes to AuthentificationModule.connector run in
								// this order right after the success text is set; they follow the
								// call that starts the group-settings request rather than its
								// reply.
								CommunicationFunctions
										.WritePinValue(
												AuthentificationModule.connector,
												80, 4096L, 268613122L, "0");
								CommunicationFunctions
										.WritePinValue(
												AuthentificationModule.connector,
												80, 4096L, 268613122L,
												"1;1;400;");
								CommunicationFunctions
										.WritePinValue(
												AuthentificationModule.connector,
												60, 175L, 268441344L, 30);
							}
						}

					});
					break;
				case 1:
					// Email or password incorrect
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Skips both the dialog and the message text when the activity is
							// already finishing.
							if (instance.isFinishing()) {
								return;
							}

							AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
							dialog.setTitle("Login nicht erfolgreich.");
							dialog.setMessage("Die Email oder das Passwort waren nicht korrekt.");
							dialog.setPositiveButton("OK", null);
							dialog.show();

							TextView view = (TextView) instance
									.findViewById(R.id.textMessage);
							view.setText("Login war nicht erfolgreich. Die Email oder das Passwort waren nicht korrekt.");
						}
					});
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no options menu items are added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Consumes the settings item without any action; all other items fall through to the
			// default handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes 3 with the same connector arguments that the new-account button uses with 2; neither
	 * click does anything else in this activity.
	 */
	public void onPasswortLostClick(View v) {
		CommunicationFunctions.WritePinValue(AuthentificationModule.connector,
				50, 175L, 268441344L, 3);
	}

	public void onCreateNewAccountClick(View v) {
		CommunicationFunctions.WritePinValue(AuthentificationModule.connector,
				50, 175L, 268441344L, 2);
	}

	/**
	 * Reads both fields on each click; the request carries the encoded email and the password
	 * hash, and its reply is delivered to receiveComplete.
	 */
	public void onLoginButtonClick(View v) {
		// Read out the content of the email
		TextView view = (TextView) findViewById(R.id.editEmail);
		String txtEmail = view.getText().toString();

		// Read out the MD5 Value of the password
		view = (TextView) findViewById(R.id.editPassword);
		// Only the hash returned by MD5.getMD5 is kept and sent; the typed text is used for
		// nothing else.
		String txtPasswordMd5 = MD5.getMD5(view.getText().toString());

		this.email = txtEmail;
		this.md5Password = txtPasswordMd5;

		new ReceiveAppDataInformation(instance, receiveComplete)
				.execute("https://appdata.acme.example/auth/index.php?action=login&email="
						+ Uri.encode(txtEmail) + "&password=" + txtPasswordMd5);
	}

	/**
	 * Marks the application to be closed when the back key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back press marks closeApp, so when this activity is destroyed afterwards, onDestroy
		// stops the whole application rather than just this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stopp the application
			closeApp = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Close the application when required
		if (closeApp) {

			// Stop the application
			MainWindow.shutdownApplication();

			// MainWindow.shutdownApplication runs first, then finish and System.exit(0) end the
			// process; because System.exit does not return, super.onDestroy below is not reached
			// on this path.
			this.finish();
			System.exit(0);
		}
		super.onDestroy();
	}
}
