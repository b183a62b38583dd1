/*
 * Dialog where the user types another user's e-mail address and an optional message to share a
 * collection. The add button reads the stored login from the "AuthInfo" preferences and sends it,
 * along with the searched address, to a server lookup through ReceiveAppDataInformation. The reply
 * goes to a handler that splits it on semicolons. Error codes 2 and 3 show an alert. An OK reply
 * starts a CloudSaveDialog upload of the chosen item to the returned address, then closes this
 * dialog.
 */
package ralneNix.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;

import ralneNix.PageItem;
import ralneNix.ReceiveAppDataInformation;

public class SharingToDialog extends Dialog {

	private PageCollectionSlider pageCollectionSlider = null;	// referenz auf slider
	private Button buttonAddSharing = null;						// add button
	private TextView textViewEmailAdress = null;				// textview mit email adresse
	private PageItem selectedItem = null;						// ausgewählte sammlung die geteilt werden soll
	private EventHandler lookForEmailReceive;					// handler für email empfängt
	private EditText editTextMessage;							// textview für kommentar

	public SharingToDialog(Context context, int themeResId) {
		super(context, themeResId);
		// The context is cast to PageCollectionSlider, so any other context type throws
		// ClassCastException during construction.
		this.pageCollectionSlider = (PageCollectionSlider) context;
		init();
	}

	/**
	 * This is the only constructor that sets selectedItem; the other two leave it null, and that
	 * null is what reaches startUploadAndShowDialog.
	 */
	public SharingToDialog(Context context, PageItem itemToShare) {
		super(context);
		this.pageCollectionSlider = (PageCollectionSlider) context;
		this.selectedItem = itemToShare;
		init();
	}

	protected SharingToDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.pageCollectionSlider = (PageCollectionSlider) context;
		init();
	}

	private void init() {
		
		// layout zuweisen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		this.setContentView(R.layout.activity_sharing_to_dialog);
		
		buttonAddSharing = (Button) this.findViewById(R.id.buttonAddSharing);
		buttonAddSharing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				addSharing();
			}
		});
		
		textViewEmailAdress = (TextView) this.findViewById(R.id.editEmailAdress);
		editTextMessage = (EditText) this.findViewById(R.id.editTextMessage);
		
		lookForEmailReceive = new EventHandler() {
			@Override
			public void run(Object sender, EventArgs args) {
				
				String response = (String)sender; 
				// The reply is expected as "STATUS;code-or-value;..." and is split on ';', so
				// "ERROR;3" gives ["ERROR","3"].
				final String[] t = response.split(";");
				
					// A reply with fewer than two fields is ignored, and nothing is shown to the
					// user.
					if (t.length >= 2){
						
						boolean error = false;
						
						if (t[0].contains("ERROR")){
							// Code 1 is matched with contains, not equals, and only sets the flag
							// with no alert. For "ERROR;3", contains("1") is false and equals("3")
							// is true, which shows the user-not-found alert.
							if (t[1].contains("1")){
								error = true;
							} else if (t[1].equals("2")){		// Fehler 2, Benutzer und sharing Adresse identisch
								error = true;
								
								// The handler may run off the UI thread, so dialogs are posted
								// through the activity's runOnUiThread.
								pageCollectionSlider.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
										AlertDialog.Builder dialog = new AlertDialog.Builder(pageCollectionSlider);
										dialog.setMessage("Sie können eine Sammlung nicht mit sich selbst teilen. Bitte geben Sie die E-Mail Adresse eines anderen Benutzers ein.");
										dialog.setTitle("Fehler beim Teilen");
										dialog.setPositiveButton("OK", null);
										dialog.show();	
									}	 
								});

							} else if (t[1].equals("3")){ 		// Fehler 3, Benutzer konnte nicht gefunden werden
								error = true;
								
								pageCollectionSlider.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
										AlertDialog.Builder dialog = new AlertDialog.Builder(pageCollectionSlider);
										dialog.setMessage("Es konnte kein Benutzer mit dieser E-Mail Adresse gefunden werden.");
										dialog.setTitle("Fehler beim Teilen");
										dialog.setPositiveButton("OK", null);
										dialog.show();
									}	 
								});
							}
						} else if (t[0].contains("OK")){ 		// Alles OK, E-Mail Benutzer ist vorhanden.
							
							pageCollectionSlider.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									
									// Newlines in the message become ";;" before it is passed on,
									// so "Hi\nBye" is sent as "Hi;;Bye".
									String textMsg = editTextMessage.getText().toString().replace("\n",";;");
									// The OK branch reads t[2] as the recipient, so an OK reply
									// must carry at least three fields.
									CloudSaveDialog cloudSaveDialog = new CloudSaveDialog(pageCollectionSlider, true, t[2], textMsg);
									cloudSaveDialog.startUploadAndShowDialog(selectedItem);
									dismiss();
									
								}	 
							});
						}
					}
			}
		};
	}
	
	/*
	 * Hinzufügen des Teilens. Es wird beim Server nachgefragt ob die Adresse vorhanden ist.
	 */
	private void addSharing(){
		String searchEmail = textViewEmailAdress.getText().toString();
		// Missing preference keys default to empty strings, so an unsaved login sends empty
		// credentials.
		SharedPreferences settings = PageCollectionSlider.instance.getSharedPreferences("AuthInfo", 0);
		settings.edit();
		
		String email = settings.getString("Email", "").toString();
		String pass = settings.getString("Password", "").toString();
		
		// Asynchron EMail überprüfen
		ReceiveAppDataInformation r = new ReceiveAppDataInformation(PageCollectionSlider.instance, lookForEmailReceive);
		// Each query value is URL-encoded so characters such as '&', '+' or '@' cannot break the
		// query. For example, "a+b@x" becomes "a%2Bb%40x".
		r.execute(new String[]{"https://appdata.vendor.example/?command=lookForEmail&e=" + urlEncode(email) + "&p=" + urlEncode(pass) + "&search=" + urlEncode(searchEmail)});
	}

	// Parameterwert für die Übergabe in der URL kodieren
	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this raw-value fallback is
			// not expected to run.
			return value;
		}
	}

	@Override
	public void show() {
		super.show();
	}
}
