/*
 * Runs the app's start-up: it creates working folders on external storage, then loads the main
 * system on the main thread and handles the start-up login. LoadSystem initialises
 * SystemApplicationManager and registers a fixed set of apps by id and class name. It then drives
 * them by writing pin values through the module connector, using the credentials saved in the
 * "AuthInfo" preferences. When online, it starts asynchronous requests for login, group settings,
 * a logger data archive and a list that is installed as SystemApplicationManager.MacList. The
 * nested Worker and MacWorker tasks do those two downloads, and the lifecycle methods run
 * callbacks that other code registers through the Add*Callback methods.
 */
package obdelin.ralretra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import de.ralretra.trijektapplication.R;
import de.ralretra.trijektapplication.SystemModuleBrowser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IVisualTool;
import jalviRex.RalretraActivity;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import ralneNix.ReceiveAppDataInformation;

public class MainWindow extends RalretraActivity {
	
	/**
	 * Set in onCreate and returned by getInstance; stays null until the first onCreate has run.
	 */
	public static MainWindow Instance;
    public static IVisualTool currentTool = null;
    public Connector lastWindowConnector = null;
    /**
     * Assigned partway through LoadSystem, so onResume does nothing with pins until loading has
     * reached that step.
     */
    public Connector ModuleConnector = null;
    /**
     * Created in onCreate; the login request's connection-lost handler calls it to run the whole
     * LoadSystem again 500 ms later.
     */
    public EventHandler loadingError;
    private MapView mapView;
    private Runnable loadSystemRun;
    /**
     * Both start false in onCreate and are set only by the asynchronous login and user-settings
     * callbacks, or directly on the offline path with saved credentials.
     */
    private boolean loginSuccessfull, userSettingSuccessfull;
    private boolean systemLoadedComplete = false;
    private boolean createDone = false;
    private int error;
    /**
     * Created in onCreate, so the Add*Callback methods throw if they are called earlier; create
     * callbacks run inside LoadSystem and pause callbacks in onPause.
     */
    private List<CallbackWrapper> onPauseCallback, onResumeCallback, onCreateCallback;
    /**
     * Bound to the main looper, so the first load and every retry run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_main_window);
         // The load flags are reset here, so a recreated activity starts from "nothing loaded"
         // until LoadSystem finishes again.
         createDone = true;
         loginSuccessfull = false;
         userSettingSuccessfull = false;
         systemLoadedComplete = false;
         TextView textVersionInfo = (TextView) findViewById(R.id.textVersionInfo);
         // If the package info cannot be read, the exception is swallowed and the label keeps the
         // text from the layout.
         try {
         	String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
         	textVersionInfo.setText("Version: " + version);
         }
         catch (Exception ex) {
         	
         }
         
         Instance = this;
         onResumeCallback = new ArrayList<CallbackWrapper>();
         onCreateCallback = new ArrayList<CallbackWrapper>();
         onPauseCallback = new ArrayList<CallbackWrapper>();        
         // The workspaces and usr folders are created up front; mkdirs also creates the missing
         // ralretra parent.
         String path = Environment.getExternalStorageDirectory().toString();               
         File f = new File(path + "/ralretra/workspaces");
         if (!f.isDirectory())
         	f.mkdirs();
         f = new File(path + "/ralretra/usr");
         if (!f.isDirectory())
         	f.mkdirs();
         
         // On any exception from LoadSystem, the runnable logs the error and posts itself again
         // 500 ms later while error is under 10.
         loadSystemRun = new Runnable(){
        	 public void run() {
         		try {
         			error = 0;
         			Log.d("System", "lade Hauptsystem...");
         			LoadSystem();
         		}
         		catch (Exception ex) {
         			Log.d("SystemFehler", "Fehler beim Laden des Hauptsystems: " + ex.getMessage());
         			ex.printStackTrace();
         			error++;
         			if (error < 10)
         				handler.postDelayed(this, 500);
         		}
         		
         	}
         };
         // Reposts the same loader, so a lost login connection repeats every LoadSystem step,
         // including the app registrations.
         loadingError = new EventHandler () {
         	public void run(Object sender, EventArgs e) {
         		Log.d("System laden fehlgeschlagen", "Neustart...");
         		handler.postDelayed(loadSystemRun, 500);
         	}
         };
         // The first load is delayed by 500 ms after the layout is set, instead of running inside
         // onCreate.
         handler.postDelayed(loadSystemRun, 500);
     }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    public void StopApplication() {
    	this.finish();
    }
    
    /**
     * Any exception thrown in here, for example from CheckTbxFiles, goes to loadSystemRun, which
     * retries; both normal exits return true. Init has to come before the tbx check and the
     * application scan, and the registered create callbacks run after the scan but before the apps
     * below are created.
     */
    private boolean LoadSystem() {
    	Extras.convertOldIdToNewId(536871361);
    	SystemApplicationManager.Init(this);
    	CheckTbxFiles();
    	SystemApplicationManager.LookForApplications();
    	for (CallbackWrapper callback : onCreateCallback)
        	if (callback != null) callback.run(null);
    	Extras.GetDisplayResolution();
    	// Every later pin write in this method and in onResume goes through this connector.
    	final Connector moduleConnector = (Connector) SystemApplicationManager.GetConnectorId(1L, 4369L);
    	this.ModuleConnector = moduleConnector;
    	// Each call gives an app id, a name, connector 175 and a fully qualified module class;
    	// later pin writes address these apps by the same ids, for example 50 and 60.
    	SystemApplicationManager.CreateNewAppWithConnectorAndModule(50L, "AuthentificationModule", 175L, "telveTo.AuthentificationModule");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(60L, "Page Collection", 175L, "ralneNix.PageCollectionManager");
		// the switching tool takes the energy manager of app 74 when it is built
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(74L, "EnergieManager", 175L, "quaroRio.EnergieManagerTool");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(70L, "Workspace Switching", 175L, "belroZa.WorkspaceSwitchingTool");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(71L, "OnlinePageList", 175L, "ralneNix.OnlinePageList");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(72L, "OfflinePageList", 175L, "ralneNix.OfflinePageList");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(73L, "ColorPicker", 175L, "belroZa.ColorPickerTool");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(75L, "CollectionAutoStarter", 175L, "ralneNix.CollectionAutoStarter");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(76L, "UnlockTool", 175L, "pelneVel.UnlockTool");
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(77L, "UnlockTool", 175L, "velveNix.LoggerTool");
		CommunicationFunctions.WritePinValue (moduleConnector, 70, 175L, 268611841L, new java.lang.Long[] {100L});
		
		// Missing keys read as empty strings, so a device that never stored credentials counts as
		// not logged in.
		final SharedPreferences settings = this.getSharedPreferences("AuthInfo", this.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit(); 
		String email = settings.getString("Email","").toString();
		final String pass = settings.getString("Password","").toString();
		// Writes -1 to app 60's pin before the login outcome is known; the status-1 and offline
		// paths write -1 again and then 30.
		CommunicationFunctions.WritePinValue (moduleConnector, 60, 175L, 268441344L, -1);
		boolean loginOk = false;
		// loginOk depends only on stored credentials, not on connectivity, so the no-internet
		// dialog below appears only when nothing is stored.
		if (!email.isEmpty() && !pass.isEmpty()) {
			loginOk = true;
			if (SystemApplicationManager.IsInternetAvailable(3000)) {
				this.loginSuccessfull = false;
				this.userSettingSuccessfull = false;
				// The logger data and list checks start before the login request, and each runs
				// its own request.
				this.checkLoggerFileData();
				this.checkMacList();
				Extras.checkGlobalAppId(this);
		   		// The reply is split on ';' into "LOGIN TRUE;status;session" or "LOGIN FALSE". For
		   		// example, "LOGIN TRUE;1;abc" gives status 1 and the page-collection sequence. A
		   		// negative status clears the credentials like LOGIN FALSE does, and statuses 0 or
		   		// above 1 only set the flag.
		   		final ReceiveAppDataInformation loginData = new ReceiveAppDataInformation(this, new EventHandler() {
		   			public void run(Object sender, EventArgs eArgs) {
		   				String rec = sender.toString();
		   				// A missing reply gets the same pin sequence as a status-1 login.
		   				if (rec == null) {
		   					CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "0");
			   				CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "1;1;400;");
			   				CommunicationFunctions.WritePinValue (moduleConnector, 60, 175L, 268441344L, 30);
		   				}
		   				else {
		   					String[] t = rec.split(";");
			   				if (t == null || t.length == 0) {
			   					CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "0");
				   				CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "1;1;400;");
				   				CommunicationFunctions.WritePinValue (moduleConnector, 60, 175L, 268441344L, 30);
			   				}
			   				else switch (t[0]) {
			   					case "LOGIN TRUE":{
			   						int status = Integer.parseInt(t[1]);
			   						String session = t[2];
			   						if (status < 0) {
			   							editor.putString("Email", "");
			   							editor.putString("Password", "");
			   							editor.commit();
			   							// Writes 1 to the pin of app 50, the app registered as
			   							// AuthentificationModule; the no-credentials online path
			   							// below writes the same value.
			   							CommunicationFunctions.WritePinValue (moduleConnector, 50, 175L, 268441344L, 1);
			   						}
			   						else if (status == 1) {
			   							CommunicationFunctions.WritePinValue (moduleConnector, 60, 175L, 268441344L, -1);
				   						CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "0");
				   		   				CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "1;1;400;");
				   		   				CommunicationFunctions.WritePinValue (moduleConnector, 60, 175L, 268441344L, 30);
			   						}
			   						loginSuccessfull = true;
			   						break;
			   					}
			   					// Rejected credentials are wiped, so the next start takes the
			   					// no-credentials path; any reply other than these two cases leaves
			   					// loginSuccessfull false and writes no pins.
			   					case "LOGIN FALSE":{
			   						editor.putString("Email", "");
		   							editor.putString("Password", "");
		   							editor.commit();
		   							CommunicationFunctions.WritePinValue (moduleConnector, 50, 175L, 268441344L, 1);
		   							loginSuccessfull = true;
			   						break;
			   					}
			   				}
		   				}
		   				
		   				
		   			}
		   		});
		   		
		   		// Triggers a full reload through loadingError and then cancels this request.
		   		loginData.connectionLost = new EventHandler() {
		   			public void run(Object sender, EventArgs eArgs) {
		   				if (MainWindow.this.loadingError != null)
		   					MainWindow.this.loadingError.run(this, null);
		   				loginData.cancel(true);
		   				
		   			}
		   		};
		   		// Both credentials pass through encodeParam before they go into the query string.
		   		loginData.execute(new String[] { "https://appdata.vendor.example/auth/index.php?action=login&email=" + encodeParam(email) +"&password=" + encodeParam(pass) });
		   		// The reply is split on '|' with limit -1 so empty fields are kept; "t1|u1|OK"
		   		// stores Tools="t1" and Units="u1". Replies with fewer than three fields, or
		   		// without OK in the third, change nothing.
		   		final ReceiveAppDataInformation userData = new ReceiveAppDataInformation(this, new EventHandler() {
		   			public void run(Object sender, EventArgs eArgs) {
		   				String msg = (String) sender;
		   				String[] m = msg.split("\\|", -1);
		   				if (m.length >= 3) {
		   					if (m[2].contains("OK")) {
		   						userSettingSuccessfull = true;
		   						editor.putString("Tools", m[0]);
		   						editor.putString("Units", m[1]);
			   					editor.commit(); 
		   					}
		   				}
		   			}
		   		}, false);
		   		// Unlike the login request, losing this connection only cancels it and does not
		   		// reload the system.
		   		userData.connectionLost = new EventHandler() {
		   			public void run(Object sender, EventArgs eArgs) {
		   				userData.cancel(true);
		   			}
		   		};
		   		// Started right after the login request, with no ordering between the two
		   		// callbacks.
		   		userData.execute(new String[] { "https://appdata.vendor.example/account/index.php?action=getGroupSettings&email=" + encodeParam(email) +"&password=" + encodeParam(pass) });
			}
			else {
				 // The list check still runs; it installs the cached list before its own
				 // connectivity check.
				 this.checkMacList();
				 this.systemLoadedComplete = true;
				 this.userSettingSuccessfull = true;
				CommunicationFunctions.WritePinValue (moduleConnector, 60, 175L, 268441344L, -1);
				CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "0");
   				CommunicationFunctions.WritePinValue (moduleConnector, 80, 4096L, 268613122L, "1;1;400;");
   				CommunicationFunctions.WritePinValue (moduleConnector, 60, 175L, 268441344L, 30);
			}
		}
		if (!loginOk) {
			// With no stored credentials and no connection, the method shows the dialog and
			// returns early, so the usr path pins below are never written and systemLoadedComplete
			// stays false.
			if (!SystemApplicationManager.IsInternetAvailable(3000)) {

				
				AlertDialog.Builder dialog;
				// The device-default light dialog theme is used only on API 21 and later.
				if (Build.VERSION.SDK_INT >= 21)
					dialog =  new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
				else
					dialog = new AlertDialog.Builder(this);
			    dialog.setTitle("Internetverbindung erforderlich.");
			    dialog.setMessage("Für die erste Anmeldung müssen Sie einmalig mit dem Internet verbunden sein. Bitte stellen Sie eine Verbindung mit dem Internet her und starten Sie die App erneut.");
			    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// System.exit ends the whole process after the activity finishes.
						finish();
						System.exit(0);
					}
				});
			    dialog.show();
			    Log.d("System", "keine Internetverbindung vorhanden. App wird beendet.");
			    return true;
			}
			else {
				this.checkLoggerFileData();
				this.checkMacList();
				// With no credentials but a connection, this writes 1 to app 50's pin, the same
				// value a rejected login writes.
				CommunicationFunctions.WritePinValue (moduleConnector, 50, 175L, 268441344L, 1);
			}
	
		}
		
		String path = Environment.getExternalStorageDirectory().toString();     
		// Writes an empty string first and then the usr directory path to app 90's pin.
		CommunicationFunctions.WritePinValue(moduleConnector, 90, 175L, 268458242L, "");
		CommunicationFunctions.WritePinValue(moduleConnector, 90, 175L, 268458242L, path + "/ralretra/usr");
    	
		// Set even though the requests started above may still be running.
		systemLoadedComplete = true;
		return true;
    }

    // URL-encodes a value for use as a query parameter
    private static String encodeParam(String value) {
    	// For example, "a b@c" becomes "a+b%40c". The fallback that returns the raw value is only
    	// used if the platform rejects the name "UTF-8".
    	try {
    		return URLEncoder.encode(value, "UTF-8");
    	}
    	catch (UnsupportedEncodingException e) {
    		return value;
    	}
    }
    
    /**
     * Each file name without "log" is parsed as prefix_ID.tbx; "app_120.tbx" becomes "app_120",
     * then ID 120. IDs of 100 or more with a version code of 0 or less are converted in place, and
     * smaller IDs are left alone. A name without '_' or with a non-numeric ID throws, which fails
     * LoadSystem and triggers a retry.
     */
    private void CheckTbxFiles() {
    	String path = Environment.getExternalStorageDirectory().toString();     
        File f = new File(path + "/ralretra/");
		List<File> fileList = Extras.scanFileDir(f);
		for (File file : fileList) {
			// The match is a substring test, so any name containing "log", such as
			// "catalog_5.tbx", is skipped.
			if (!file.getName().contains("log")) {
				int ID = Integer.parseInt(file.getName().replace(".tbx", "").split("_")[1]);
				if (ID >= 100) {
					int versionCode = SystemApplicationManager.GetVersionsCodeOfFileName(file);
					if (versionCode <= 0) {
						SystemApplicationManager.convertTbxFile(file);
					}
				}
				
			}
		}
    }
    
    
    /**
     * Compares the stored hash with the server's hash and, when they differ, downloads and unpacks
     * the archive into etc/com/de, storing the new hash and change marker only if Worker reports
     * "ok".
     */
    private void checkLoggerFileData() {
    	final SharedPreferences settings = this.getSharedPreferences("LoggerFileData", this.MODE_PRIVATE);
    	final SharedPreferences.Editor editor = settings.edit(); 
    	String md5hash = settings.getString("hash","").toString();
    	String lastChange = settings.getString("lastChange","").toString();
    	
    	String path = Environment.getExternalStorageDirectory().toString();     
        File loggerDataFile = new File(path + "/ralretra/etc/com/de");
        // The target and temp folders must exist before the callback lists the target folder and
        // Worker writes into tmp.
        if (!loggerDataFile.isDirectory()) {
        	loggerDataFile.mkdirs();
        }
   
        File tmpDir = new File(path + "/ralretra/tmp");
        if (!tmpDir.isDirectory())
        	tmpDir.mkdirs();
        
   		final ReceiveAppDataInformation worker = new ReceiveAppDataInformation(this, new EventHandler() {
   			public void run(Object sender, EventArgs eArgs) {
   				String res = (String) sender;
   				// The server reply is read as "hash;lastChange".
   				String[] s = res.split(";");
   				String md5hashOnline = s[0];
   				String lastChangeOnline = s[1];
   				
   				String path = Environment.getExternalStorageDirectory().toString();     
   		        File loggerDataFile = new File(path + "/ralretra/etc/com/de");
   		        
   		        // An empty target folder forces a mismatch; for example, a stored "ab" against an
   		        // online "ab" becomes "00" against "ab", so the archive is downloaded again.
   		        if (loggerDataFile.listFiles().length == 0) {
   		        	md5hashOnline = "00";
   		        }
   		        
   		        if (!md5hashOnline.equals(md5hash)) {
        			Worker worker = new Worker();
        			// doInBackground is called directly, so the download and unpack run on the
        			// thread that delivers this callback, not as a separate task.
        			String res1 = worker.doInBackground("https://appdata.vendor.example/comData/data.zip");
        		   	if (res1.equals("ok")) {
        		   		editor.putString("hash", md5hashOnline);
        		   		editor.putString("lastChange", lastChangeOnline);
        		   		editor.commit();
        		   	}
        		}
   			}
   		});
   		worker.execute(new String[] { "https://appdata.vendor.example/comData/index.php?action=getHash" });	        		

    }
    
    private void checkMacList() {
    	// The stored ';'-separated list is installed into SystemApplicationManager.MacList before
    	// any network check, so a cached list is in use even offline.
    	final SharedPreferences settings = this.getSharedPreferences("fd6F1A", this.MODE_PRIVATE);
    	final SharedPreferences.Editor editor = settings.edit(); 
    	String md5hash = settings.getString("hash","").toString();
    	String lastChange = settings.getString("lastChange","").toString();
    	String[] s = settings.getString("list","").split(";");
        
    	HashSet<String> hashListLocal = new HashSet<String>();
        hashListLocal.addAll(java.util.Arrays.asList(s));
        SystemApplicationManager.MacList = hashListLocal;		
		
        // Only with a connection does it fetch "hash;lastChange" and, when the hash differs,
        // download a fresh list.
        if (SystemApplicationManager.IsInternetAvailable(1000)){
	        final ReceiveAppDataInformation workerApp = new ReceiveAppDataInformation(this, new EventHandler() {
	   			public void run(Object sender, EventArgs eArgs) {
	   				String res = (String) sender;
	   				String[] s = res.split(";");
	   				String md5hashOnline = s[0];
	   				String lastChangeOnline = s[1]; 			
	   				        
	   		        if (!md5hashOnline.equals(md5hash)) {
	        			MacWorker worker = new MacWorker();
	        			// Lines come back already stripped of // comments and tabs; ["aa","bb"] is
	        			// joined as "aa;bb;" and stored as "aa;bb".
	        			String[] str = worker.doInBackground("https://appdata.vendor.example/macList/list.txt");
	        		   	String sList = "";
	        		   	for (String str1 : str) {
	        		   		sList += str1 + ";";
	        		   	}
	        		   	// drop the trailing separator
	        		   	if (!sList.isEmpty())
	        		   		sList = sList.substring(0, sList.length() - 1);
	        		   	editor.putString("list", sList);
	        		   	editor.putString("hash", md5hashOnline);
	        		   	editor.putString("lastChange", lastChangeOnline);
		   				editor.commit(); 
		   				// A new set replaces MacList instead of changing the cached one.
		   				HashSet<String> hashList = new HashSet<String>();
		   			    hashList.addAll(java.util.Arrays.asList(str));
		   			    SystemApplicationManager.MacList = hashList;
	   		       }
	   		}
        });
        workerApp.execute(new String[] { "https://appdata.vendor.example/macList/index.php?action=getList" });
        }
    }
     	
	public static MainWindow getInstance() {
		return Instance;
	}
	@Override
	public void onResume() {
		// Reads app 50's pin, taking element 1 as the value; a missing or non-numeric value leaves
		// val at 0. When the value is 1 or more, it is written again as 0 and then 1, before
		// super.onResume.
		if (ModuleConnector != null) {
			Object[] returnValue = CommunicationFunctions.ReadPinValue(ModuleConnector, 50, 175L, 268441344);
			int val = 0;
			try {
				val = ((Number)returnValue[1]).intValue();
			}
			catch (Exception e) {}
			if (val >= 1) {
				CommunicationFunctions.WritePinValue (ModuleConnector, 50, 175L, 268441344L, 0);
				CommunicationFunctions.WritePinValue (ModuleConnector, 50, 175L, 268441344L, 1);
			}
		}
		super.onResume();
	}
	@Override
	public void onPause () {
		// Pause callbacks run after super.onPause, each with a null argument, and null entries are
		// skipped.
		super.onPause();
		for (CallbackWrapper call : onPauseCallback) {
        	if (call != null) call.run(null);
    	}
	}
	@Override
	public void onDestroy() {
		// The notification is closed before the activity's own teardown.
		Extras.closeNotification();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int aua = 0;
		aua++;
		 
	}
	
	public static void shutdownApplication() {
		 // Ends the process at once, so no further lifecycle methods such as onDestroy run.
		 android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	

	@Override
	public void AddOnPauseCallback(CallbackWrapper callback) {
		// Appending to a list that onCreate creates; calling this before onCreate throws.
		onPauseCallback.add(callback);
	}

	@Override
	public void AddOnResumeCallback(CallbackWrapper callback) {
		onResumeCallback.add(callback);
	}
	
	@Override
	public void AddOnCreateCallback(CallbackWrapper callback) {
		// A callback runs only if it is added before LoadSystem walks this list, about 500 ms
		// after onCreate, or before a later reload.
		onCreateCallback.add(callback);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.menu_main_window, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Opens the module browser activity, and the item is still passed on to the
			// superclass, whose result is returned.
			case R.id.system_module_browser:
				Intent browser = new Intent(this, SystemModuleBrowser.class);
				startActivity(browser);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Methode zum testen des Serial Application Managers
	 */
	public void onClickButton(View view) {
		Button button = (Button) view;
		// Each click registers app 200 with connector 1000 and the named module class.
		SystemApplicationManager.CreateNewAppWithConnectorAndModule(200L, "Test App", 1000L, "quadeLix.SerialApplicationManager");
	}
	
	/**
	 * Downloads a ZIP archive to ralretra/tmp/data.zip and unpacks it into ralretra/etc/com/de/,
	 * returning "ok", "error", or null if cancelled mid-download.
	 */
	private class Worker extends AsyncTask<String, Integer, String> {
		private PowerManager.WakeLock mWakeLock;

		public Worker() {
		}

	    @Override
	    protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            // The given URL is first passed through ReceiveAppDataInformation.serverUrl.
	            URL url = new URL(ReceiveAppDataInformation.serverUrl(sUrl[0]));
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();

	            // expect HTTP 200 OK, so we don't mistakenly save error report
	            // instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	                return "error";

	            connection.getContentLength();

	            // download the file
	            String path = Environment.getExternalStorageDirectory().toString();
	            input = connection.getInputStream();
	            output = new FileOutputStream(path + "/ralretra/tmp/data.zip");

	            byte data[] = new byte[4096];
	            int count;
	            // Copies in 4096-byte chunks and checks for cancellation before writing each
	            // chunk.
	            while ((count = input.read(data)) != -1) {
	                // stop if the task was cancelled
	                if (isCancelled()) {
	                    input.close();
	                    return null;
	                }
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) {
	            return "error";
	        } finally {
	            // A failed close returns "error" from the finally block, which replaces any value
	            // the try block returned.
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (Exception e) {
	                return "error";
	            }

	            if (connection != null)
	                connection.disconnect();
	        }
	        // Reached only after a full download; the temp archive is deleted whether or not
	        // unpacking succeeds.
	        String path = Environment.getExternalStorageDirectory().toString();
	        boolean unpacked = unpackZip(path + "/ralretra/tmp/", "data.zip", path + "/ralretra/etc/com/de/");
	        File f = new File(path + "/ralretra/tmp/data.zip");
	        f.delete();
	        return unpacked ? "ok" : "error";
	    }

	    /**
	     * Opens the archive twice: the first pass sums the declared entry sizes for progress, and
	     * the second extracts the entries. A missing archive makes the FileInputStream throw, and
	     * the catch returns false.
	     */
	    private boolean unpackZip(String path, String zipname, String output)
	    {
	        publishProgress(0, 1);
	       InputStream is;
	       ZipInputStream zis = null;
	       try 
	       {
	           String filename;
	           is = new FileInputStream(path + zipname);
	           zis = new ZipInputStream(new BufferedInputStream(is));          
	           ZipEntry ze;
	           byte[] buffer = new byte[1024];
	           int count;
	           File zipfile = new File(path + zipname);
	           if (zipfile.exists() == true) {
		           long complSize = 0, i = 0;
		           while ((ze = zis.getNextEntry()) != null) {
		        	   long l = ze.getSize();
		        	   complSize += l;	        	   
		           }
		           zis.close();
	        	   is = new FileInputStream(path + zipname);
		           zis = new ZipInputStream(new BufferedInputStream(is));          
		           while ((ze = zis.getNextEntry()) != null) 
		           {
		                filename = ze.getName();
		                if (ze.isDirectory()) {
		                   File fmd = new File(path + filename);
		                   if (isInsideDir(new File(path), fmd))
		                	   fmd.mkdirs();
		                   continue;
		                }
		                File outFile = new File(output + filename);
		                // File entries whose canonical path falls outside the output folder, such
		                // as "../x", are skipped without being written.
		                if (!isInsideDir(new File(output), outFile)) {
		                	zis.closeEntry();
		                	continue;
		                }
		                FileOutputStream fout = new FileOutputStream(outFile);             
	
		                try {
		                    while ((count = zis.read(buffer)) != -1) 
			                      {
			                         fout.write(buffer, 0, count);             
			                         i += count;
			                         // Progress is bytes written over the summed sizes; 500 of
			                         // 2000 bytes reports 25.
			                         publishProgress((int)((100 * i) / complSize), 1);
			                      }      
		                } finally {
		                    fout.close();
		                }
		                zis.closeEntry();
		           }
		           
		           zis.close();
		           
		           return true;
	           }
	           return false;
	       }
	       catch(Exception e)
	       {
	    	   e.printStackTrace();
	    	   
	          return false;
	       }
	       finally
	       {
	    	   if (zis != null) {
	    		   try { zis.close(); } catch (Exception ignored) { }
	    	   }
	       }

	  }

	    /**
	     * Compares canonical paths; a target equal to the base, or starting with the base plus a
	     * separator, counts as inside, so "/a/bc" is not inside "/a/b".
	     */
	    private boolean isInsideDir(File baseDir, File target) throws IOException {
	        String basePath = baseDir.getCanonicalPath();
	        String targetPath = target.getCanonicalPath();
	        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	    }
	}
	
	
	
	/**
	 * Downloads a text list to a temp file, returns its cleaned entries, and returns {"error"} on
	 * failure or null if cancelled.
	 */
	private class MacWorker extends AsyncTask<String, Integer, String[]> {
		public MacWorker() {
		}

	    @Override
	    protected String[] doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(ReceiveAppDataInformation.serverUrl(sUrl[0]));
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();

	            // expect HTTP 200 OK, so we don't mistakenly save error report
	            // instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	                return new String[]{"error"};

	            connection.getContentLength();

	            // download the file
	            String path = Environment.getExternalStorageDirectory().toString();
	            input = connection.getInputStream();
	            output = new FileOutputStream(path + "/ralretra/tmp/53FF99A5");

	            byte data[] = new byte[4096];
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // stop if the task was cancelled
	                if (isCancelled()) {
	                    input.close();
	                    return null;
	                }
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) {
	            return new String[]{"error"};
	        } finally {
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (Exception e) {
	                return new String[]{"error"};
	            }

	            if (connection != null)
	                connection.disconnect();
	        }
	        
	        String path = Environment.getExternalStorageDirectory().toString();
	        File macFile = new File(path + "/ralretra/tmp/53FF99A5");
	        FileInputStream fisTargetFile = null;
	        List<String> temp = new ArrayList<String>();
	        try {
	        fisTargetFile = new FileInputStream(macFile);
	       
	        BufferedReader reader = new BufferedReader(new InputStreamReader(fisTargetFile));
	        String readData;
	       
	        // Lines starting with "//" and empty lines are dropped. Other lines are cut at their
	        // first "//" and have their tabs removed, so "\tAA:BB // x" yields "AA:BB " with its
	        // trailing space kept.
	        while ((readData = reader.readLine()) != null) {
	        	if (!readData.startsWith("//") && (!readData.isEmpty())) {
	        		if (readData.contains("//")) {
	        			int pos = readData.indexOf("//");
	        			readData = readData.substring(0, pos);
	        			readData = readData.replace("\t", "");
		        		temp.add(readData);
	        		}
	        		else {
	        			readData = readData.replace("\t", "");
	        			temp.add(readData);
	        		}
	        	}
	        	
	        }
	        }
	        catch (Exception ex) {
	        	return new String[]{"error"};
	        }
	        finally {
	            try {
	                if (fisTargetFile != null)
	                	fisTargetFile.close();
	            } catch (Exception ignored) {
	            	return new String[]{"error"};
	            }        
	        }
	        // The temp file is deleted only when reading succeeded; the error returns above leave
	        // it in place.
	        macFile.delete();
	        String[] strings = new String[temp.size()];
	        temp.toArray(strings);
	        return strings;
	    }
	}
}
