/*
 * Runs the account registration screen, which takes an email, the password twice, a first and last
 * name, and two consent checkboxes, then sends a registration request. Ticking either checkbox
 * while online opens a dialog that downloads the matching text from the server and shows it; going
 * offline or cancelling the dialog unticks the box. createNewAccount checks the fields in a fixed
 * order, hashes the password and starts the request through ReceiveAppDataInformation, whose reply
 * reaches the receiveComplete handler built in onCreate. That handler parses a "status;code" reply
 * on the UI thread and shows a result dialog. Several dialog buttons, and onDestroy, write values
 * through CommunicationFunctions.WritePinValue on AuthentificationModule.connector.
 */
package telveTo.GUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telveTo.AuthentificationModule;
import telveTo.AuthentificationModuleDialog;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.MD5;

import selroVia.SystemApplicationManager;

import ralneNix.ReceiveAppDataInformation;

public class AuthentificationModuleRegisterAccount extends ActionBarActivity
{
	/**
	 * Holds this activity so the anonymous handlers can call runOnUiThread and build dialogs on
	 * it; it stays null until onCreate sets it.
	 */
	private AuthentificationModuleRegisterAccount instance = null;
	/**
	 * Callback handed to the registration request in createNewAccount; it is created in onCreate,
	 * so it is in place before any button click can send a request.
	 */
	private EventHandler receiveComplete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before anything else so the handlers created below can reach the activity.
		instance = this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentification_module_register_account);
		
		receiveComplete = new EventHandler()
		{
			
			@Override
			public void run(Object sender, EventArgs args)
			{
				// The sender carries the raw server reply as a String; args is not read.
				final String rec = (String)sender;
								
				// Dialog work is posted to the UI thread, where views and dialogs may be touched;
				// the reply is captured as the final rec for the Runnable.
				instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A null or empty reply shows nothing, and so does a reply that arrives
						// while the activity is finishing, so no dialog is raised over a closing
						// window.
						if(rec == null || rec.isEmpty() || instance.isFinishing())
							return;
						
						// The reply has the form status;code, so "ERROR;1" splits into ["ERROR",
						// "1"]; a reply with fewer than two parts, such as a bare "OK", is
						// ignored.
						String[] t = rec.split(";");
						
						if(t == null || t.length < 2)
							return;
						
						AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
						
						// The code is parsed for every reply, including success, so the second
						// field must be numeric, e.g. "OK;0".
						int errorCode = Integer.parseInt(t[1]);
						
						String s = t[0];
						// Maps the status text to 1 for OK and 0 for ERROR; any other status keeps
						// -1, which matches no case below, so no dialog appears.
						int s2 = -1;
					        	switch(s)
					        	{
					        		case "OK":
					        			s2 = 1;
					        			break;
					        			
					        		case "ERROR":
					        			s2 = 0;
					        			break;					        		
						}
								        	
						switch(s2)
						{
							case 1: // Client valid
							{
								dialog.setTitle("Registrierung erfolgreich.");
								dialog.setMessage("Ihr Konto konnte erfolgreich registriert werden. Sie erhalten an Ihre E-Mail-Adresse einen Bestätigungslink. Erst nachdem Sie Ihre E-Mail-Adresse durch Klicken auf diesen Link bestätigt haben, können Sie sich einloggen.");
								dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
								{
									
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Success path: the same target gets two writes in
										// sequence, first -10 and then 1, before finish();
										// finish() then leads to onDestroy, which writes 1 once
										// more.
										CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175, 268441344, -10);
										CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175, 268441344, 1);
										
										AuthentificationModuleRegisterAccount.this.finish();
									}
								});
								
								dialog.show();
								break;
							}
							
							case 0: // Error or not valid
							{
								// Code 1 is the already-registered case; code 2 and every other
								// code show a retry-later message, and their OK buttons write 1
								// through the connector.
								if(errorCode == 1)
								{
									dialog.setTitle("Registrierung - E-Mail-Adresse bereits vorhanden");
									dialog.setMessage("Die eingegebene E-Mail-Adresse ist bereits registriert. Wenn Sie Ihr Passwort vergessen haben, dann nutzen Sie bitte unsere \"Passwort vergessen\" - Funktion.");
									// A null listener makes OK only close the dialog, with no
									// connector write, leaving the user on the form to enter
									// another address.
									dialog.setPositiveButton("OK", null);
								}
								else if(errorCode == 2)
								{
									dialog.setTitle("Registrierung - Datenbankfehler");
									dialog.setMessage("Bei der Registrierung Ihres Kontos ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
									dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
									{
										
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175, 268441344, 1);
										}
									});
								}
								else
								{
									dialog.setTitle("Registrierung nicht erfolgreich.");
									dialog.setMessage("Bei der Registrierung Ihres Kontos ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
									dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
									{
										
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175, 268441344, 1);
										}
									});
								}
								
								dialog.show();
								break;
							}
						}
					}
				});
				
			}
		};
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	public void onDestroy() 
	{
		// Writes 1 through the connector each time this activity is destroyed, however the screen
		// was closed.
		CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 175, 268441344, 1);
		
		super.onDestroy();
	}
	
	/**
	 * Called with the clicked terms checkbox, both when ticking and unticking; the connectivity
	 * check runs first either way.
	 */
	public void onClickCheckBoxTerms(View view)
	{
		final CheckBox box = (CheckBox)view;
		
		// Check internet connectivity.
		if(!SystemApplicationManager.IsInternetAvailable(1000))
		{
			// Device is offline.
			AlertDialog.Builder dialog;
			// API 21 and later get the device-default light dialog theme; older versions use the
			// default builder.
			if(Build.VERSION.SDK_INT >= 21)
				dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
			else
				dialog = new AlertDialog.Builder(this);
			
			dialog.setTitle("Internetverbindung erforderlich.");
			dialog.setMessage("Für die Anmeldung müssen Sie mit dem Internet verbunden sein. Bitte stellen Sie eine Verbindung mit dem Internet her und versuchen Sie es erneut.");
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
			// After the message is shown the tick is undone, so the box cannot stay checked while
			// the device is offline.
			dialog.show();
			
			// Checkbox deactivation.
			box.setChecked(false);
			return;
		}
		
		// Only a box that is now ticked opens the text dialog; unticking ends here.
		if(box.isChecked())
		{
			final AuthentificationModuleDialog dialog = new AuthentificationModuleDialog(this, "terms");
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_authentification_module_show_text_dialog);
			
			// Cancelling with back or an outside touch unticks the box just like the cancel
			// button; only the accept button keeps the tick.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					box.setChecked(false);
				}
			});
			
			// Set buttons.
			Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
			Button acceptButton = (Button) dialog.findViewById(R.id.acceptButton);
			final TextView loadingTextView = (TextView) dialog.findViewById(R.id.textViewLoading);
			// The loading label stays visible until the text arrives; on a failed load it is
			// replaced by an error message and the content stays empty.
			loadingTextView.setVisibility(View.VISIBLE);
			
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					box.setChecked(false);
					dialog.dismiss();
				}
			});
			
			// Accept only dismisses the dialog and leaves the box ticked; the button is enabled
			// after a successful load.
			acceptButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
			});
			
			// Final copy so the callback below can capture the button.
			final Button acceptButton_ = acceptButton;
			
			// Perform load of terms.
			ReceiveAppDataInformation receiveData = new ReceiveAppDataInformation(this, new EventHandler()
			{
				@Override
				public void run(Object sender, EventArgs args)
				{
					// A null result is treated as a failed download.
					String result = (String)sender;
					if(result == null)
						loadingTextView.setText("Beim Laden ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
					else
					{
						// Parts are split on ";;;", so "OK;;;Title;;;<p>Body</p>" gives the
						// status, the title and an HTML body in res[0], res[1] and res[2]; a
						// status other than OK or ERROR leaves the loading label unchanged.
						String[] res = result.split(";;;");
						if(res == null || res.length == 0)
							loadingTextView.setText("Beim Laden ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
						else
						{
							String resCode = res[0];
							if(resCode.equals("ERROR"))
								loadingTextView.setText("Beim Laden ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
							else if(resCode.equals("OK"))
							{
								final String title = res[1];
								final String text = res[2];
								
								// The view updates are posted to the UI thread.
								instance.runOnUiThread(new Runnable()
								{		
									@Override
									public void run()
									{
										loadingTextView.setVisibility(View.GONE);
										
										// Fill the dialog with the loaded terms.
										TextView textView = (TextView)dialog.findViewById(R.id.textContent);
										// Lifts any line limit the layout sets so the whole text
										// can show; the data-protection dialog does not make this
										// call.
										textView.setMaxLines(Integer.MAX_VALUE);
										// Html.fromHtml turns the HTML body into styled text.
										textView.setText(Html.fromHtml(text));
										
										TextView textViewTitle = (TextView)dialog.findViewById(R.id.textTitle);
										textViewTitle.setText(title);
										
										acceptButton_.setEnabled(true);
									}
								});
							}
						}
					}
				}
			});
			
			// The load starts before show(), so the dialog opens with the loading label while the
			// text is fetched.
			receiveData.execute("https://appdata.vendor.example/text/index.php?action=show&name=agb");
			
			dialog.show();
		}
	}
	
	/**
	 * Works like onClickCheckBoxTerms but for the data-protection checkbox: it opens the dialog
	 * with the "dataProtections" argument and fetches name=dataprotect.
	 */
	public void onClickCheckBoxDataProtection(View view)
	{
		final CheckBox box = (CheckBox)view;
		
		// Check internet connectivity.
		if(!SystemApplicationManager.IsInternetAvailable(1000))
		{
			// Device is offline.
			AlertDialog.Builder dialog;
			if(Build.VERSION.SDK_INT >= 21)
				dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
			else
				dialog = new AlertDialog.Builder(this);
			
			dialog.setTitle("Internetverbindung erforderlich.");
			dialog.setMessage("Für die Anmeldung müssen Sie mit dem Internet verbunden sein. Bitte stellen Sie eine Verbindung mit dem Internet her und versuchen Sie es erneut.");
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
			dialog.show();
			
			// Checkbox deactivation.
			box.setChecked(false);
			return;
		}
		
		if(box.isChecked())
		{
			final AuthentificationModuleDialog dialog = new AuthentificationModuleDialog(this, "dataProtections");
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_authentification_module_show_text_dialog);
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					box.setChecked(false);
				}
			});
			
			// Set buttons.
			final TextView loadingTextView = (TextView) dialog.findViewById(R.id.textViewLoading);
			loadingTextView.setVisibility(View.VISIBLE);
			
			Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
			Button acceptButton = (Button) dialog.findViewById(R.id.acceptButton);
			
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					box.setChecked(false);
					dialog.dismiss();
				}
			});
			
			acceptButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
			});
			
			final Button acceptButton_ = acceptButton;
			
			// Perform load of the data protection text.
			ReceiveAppDataInformation receiveData = new ReceiveAppDataInformation(this, new EventHandler()
			{
				@Override
				public void run(Object sender, EventArgs args)
				{
					String result = (String)sender;
					if(result == null)
						loadingTextView.setText("Beim Laden ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
					else
					{
						String[] res = result.split(";;;");
						if(res == null || res.length == 0)
							loadingTextView.setText("Beim Laden ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
						else
						{
							String resCode = res[0];
							
							if(resCode.equals("ERROR"))
								loadingTextView.setText("Beim Laden ist ein Fehler aufgetreten. Bitte versuchen Sie es später nochmal.");
							else if(resCode.equals("OK"))
							{
								final String title = res[1];
								final String text = res[2];
								
								instance.runOnUiThread(new Runnable()
								{		
									@Override
									public void run()
									{
										// Fill the dialog with the loaded data protection text.
										loadingTextView.setVisibility(View.GONE);
										
										TextView textView = (TextView)dialog.findViewById(R.id.textContent);
										textView.setText(Html.fromHtml(text));
										
										TextView textViewTitle = (TextView)dialog.findViewById(R.id.textTitle);
										textViewTitle.setText(title);
										
										acceptButton_.setEnabled(true);
									}
								});
							}
						}
					}	
				}
			});
			
			receiveData.execute("https://appdata.vendor.example/text/index.php?action=show&name=dataprotect");
			
			dialog.show();
		}
	}
	
	/**
	 * Reads all inputs, validates them, and either shows one error dialog or sends the
	 * registration request.
	 */
	public void createNewAccount(View view)
	{
		EditText editEmail = (EditText)findViewById(R.id.editEmail);
		EditText editPassword1 = (EditText)findViewById(R.id.editPassword1);
		EditText editPassword2 = (EditText)findViewById(R.id.editPassword2);
		EditText editFirstName = (EditText)findViewById(R.id.editFirstName);
		EditText editLastName = (EditText)findViewById(R.id.editLastName);
		CheckBox checkBoxDataProtection = (CheckBox)findViewById(R.id.checkBoxDataProtection);
		CheckBox checkBoxTerms = (CheckBox)findViewById(R.id.checkBoxTerms);
		
		String email = editEmail.getText().toString();
		String password1 = editPassword1.getText().toString();
		String password2 = editPassword2.getText().toString();
		String firstName = editFirstName.getText().toString();
		String lastName = editLastName.getText().toString();
		boolean dataProtectionChecked = checkBoxDataProtection.isChecked();
		boolean termsChecked = checkBoxTerms.isChecked();
		
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		
		// Check the inputs.
		String errorMsg = "";
		boolean error = false;
		
		// The checks run in order and only the first failure is reported; e.g. a valid email with
		// "abc12" typed twice passes the equality check, then fails the length check because 5 <
		// 6, while six characters pass.
		if(email.isEmpty())
		{
			error = true;
			errorMsg = "Bitte geben Sie Ihre E-Mail-Adresse ein.";
		}
		else if(!isValidEmailAddress(email))
		{
			error = true;
			errorMsg = "Bitte geben Sie eine gültige E-Mail-Adresse ein.";
		}
		else if(!password1.equals(password2))
		{
			error = true;
			errorMsg = "Die Passwort-Wiederholung ist nicht gleich der ersten Eingabe.";
		}
		else if(password1.length() < 6)
		{
			error = true;
			errorMsg = "Bitte geben Sie ein Passwort ein, das mehr als 6 Zeichen hat.";
		}
		else if(!dataProtectionChecked)
		{
			error = true;
			errorMsg = "Bitte lesen und akzeptieren Sie unsere Datenschutzbedingungen.";
		}
		else if(!termsChecked)
		{
			error = true;
			errorMsg = "Bitte lesen und akzeptieren Sie unsere Allgemeinen Geschäftsbedingungen.";
		}
		
		// On an error the method returns after the dialog, so no request is sent.
		if(error)
		{
			// Error
			errorDialog.setTitle("Fehlerhafte Eingabe");
			errorDialog.setPositiveButton("OK", null);
			errorDialog.setMessage(errorMsg);
			
			errorDialog.show();
			return;
		}
		
		// Register the user.
		// Hash password.
		String passwordMD5 = MD5.getMD5(password1);
		
		// The password goes out only as the value from MD5.getMD5; email and names are URL-encoded
		// with Uri.encode, and the digest is appended unchanged. The server reply is delivered to
		// receiveComplete.
		ReceiveAppDataInformation receiveData = new ReceiveAppDataInformation(this, receiveComplete);
		receiveData.execute("https://appdata.vendor.example/register/index.php?action=register&email=" + Uri.encode(email) + "&password=" + passwordMD5 + "&firstname=" + Uri.encode(firstName) + "&lastname=" + Uri.encode(lastName));
	}
	
	public boolean isValidEmailAddress(String email)
	{
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		// The pattern is compiled on every call, and matches() requires the whole string to fit
		// it.
		Pattern p = Pattern.compile(ePattern);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
