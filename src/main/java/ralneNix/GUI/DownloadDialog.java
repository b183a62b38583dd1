/*
 * Downloads a zipped collection of .tbx application files from a page item's URL, installs it
 * under new app IDs and saves the adapted apps into the selected unit's workspace folder, while
 * the dialog shows progress. The Worker task holds a wake lock and, in the background, downloads
 * into the tmp folder, unpacks the archive and assigns IDs, publishing percent and phase pairs
 * that onProgressUpdate shows. On the UI thread it then rescales each loaded app's layout pins to
 * the display ratio, remaps stored ID lists, saves the apps, renames the collection and dismisses
 * the dialog. Static lists in SerialApplicationManagerView carry box data and old and new IDs
 * between these steps.
 */
package ralneNix.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.ralretra.trijektapplication.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jalviRex.Communication.CommunicationBox;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.DisplayOrientation;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

import ralneNix.PageItem;

import quadeLix.GUI.SerialApplicationManagerView;
import quadeLix.SerialApplicationManager;

/**
 * Zeigt den Fortschritt des Downloads und der Installation einer Sammlung an.
 *
 */
public class DownloadDialog extends Dialog {
	/**
	 * Looked up in init from the dialog layout. The worker's progress updates write to it and to
	 * statusText even when the dialog was never shown.
	 */
	private ProgressBar progressBar = null;
	private TextView statusText = null;
	private final Handler mHandler = new Handler();
	private String newCollectionName = "";
	/**
	 * Set by both start methods before the worker runs. renameCollection reads its title after
	 * installation, so it must stay set until then.
	 */
	private PageItem pageItem = null;
	
	/**
	 * Every constructor ends in init, so the layout views exist before any download can start.
	 */
	public DownloadDialog(Context context) {
		super(context);
		init();
	}
	
	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		
		init();
	}

	protected DownloadDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		init();
	}
	
	private void init() {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page_collection_download_dialog);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		statusText = (TextView) findViewById(R.id.textStatus);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Shows the dialog, then starts a new worker on the item's download URL. The worker dismisses
	 * the dialog when it finishes or fails.
	 */
	public void startDownloadAndShowDialog(PageItem pi, String savePath) {
		this.pageItem = pi;
		final String url = pi.download;
		
		show();
		
		Worker downloadWorker = new Worker(getContext());
		
		downloadWorker.execute(url);
	}
	
	/**
	 * Runs the same worker without showing the dialog. Progress still updates the hidden views,
	 * and the worker still calls dismiss at the end.
	 */
	public void startDownloadInBackground(PageItem pi) {
		this.pageItem = pi;
		final String url = pi.download;
		
		Worker downloadWorker = new Worker(getContext());
		
		downloadWorker.execute(url);
	}
	
	
	/**
	 * Takes the download URL as its parameter and publishes progress as pairs of percent and
	 * phase. It returns null on success and an error text on failure.
	 */
	private class Worker extends AsyncTask<String, Integer, String> {

		/**
		 * Held from onPreExecute until onPostExecute, so the CPU keeps running through download
		 * and unpacking while the screen is off.
		 */
		private PowerManager.WakeLock mWakeLock;
		private Context mContext;
		
		public Worker(Context context) {
			mContext = context;
		}
		
		private void renameCollection(String filePath, long appId) {
			File f = new File(filePath);
			// Nothing happens unless the file exists.
			if (f.exists()) {
				
				String newName = DownloadDialog.this.pageItem.title;

				// Anwendung mit der Bezeichnung laden
				final Connector moduleConnector = SystemApplicationManager.PseudoModuleConnector;
				
				
				// An empty title becomes "ohne Name" and line breaks become ";;", so
				// "Pumps\nNorth" is stored as "Pumps;;North".
				if(newName.equals(""))
					newName = "ohne Name";
				
				if (newName.contains("\n")) {
					String str[] = newName.split("\n");

					newName = newName.replace("\n", ";;");
				}

				CommunicationFunctions.WritePinValue(moduleConnector, 90, 175, 0x10005902L, "");
				CommunicationFunctions.WritePinValue(moduleConnector, 90, 175, 0x10005902L, filePath);
				Connector switchingToolConnector = null;
				final Application switchingToolApp = SystemApplicationManager.GetApplicationId(appId);

				// The loop scans every connector without stopping, so if several carry the
				// WorkspaceSwitchingTool module, the last one is used.
				for (int connectorIndex = 0; connectorIndex < switchingToolApp.ConnectorCount(); connectorIndex++) {
					Connector connector = (Connector) switchingToolApp.getConnectorByIndex(connectorIndex);

					if (connector.getModuleName() != null
							&& connector.getModuleName().equals("belroZa.WorkspaceSwitchingTool")) {
						switchingToolConnector = connector;
					}
				}
				
				// Without such a connector, the title is not set and nothing is saved.
				if (switchingToolConnector != null) {
					final IPin pinTitle = switchingToolConnector.getPin(268444930);
					
					pinTitle.setValue(newName);
					
					
					// Neue Sammlung im Dateisystem abspeichern
					new Thread(new Runnable() {
						// Runs off the UI thread. It reads the unit string from pin 0x1002B602,
						// which needs at least three ';'-separated fields, and replaces the third
						// with the selected unit's device code to form the target folder.
						public void run() {
							Object[] result = CommunicationFunctions.ReadPinValue(moduleConnector, 80, 4096, 0x1002B602);
							String[] t = ((String) result[1]).split(";");
							t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;

							ApplicationAttributeObject app = new ApplicationAttributeObject(switchingToolApp);
							SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions
									.GetVisualToolOfConnectorModule(moduleConnector, 90, 175);
							
							String storagePath = Environment.getExternalStorageDirectory().toString();
							
							serialApplicationManager.SaveApplicationToFile(storagePath + "/ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2], app);

							PageCollectionListFragment.instance.notifyDataChanged();
						}
					}).start();
				}
				
			}
		}
		
		
		
		/**
		 * Removes every file directly in the folder whose name contains ".tbx" anywhere, so
		 * "a.tbx.old" goes too. The folder must exist, because listFiles returns null for a
		 * missing one and the loop would then throw.
		 */
		private void deleteUnpackZipFiles(String path) {
			File f = new File(path);
			
			File[] files = f.listFiles(new FileFilter() {
			    public boolean accept(File pathname) {
			        return (pathname.getName().contains(".tbx"));
			    }
			});
			
			for (File file : files) {
				file.delete();
			}
		}
		
		

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // Partial wake lock, tagged with the task's class name. Both branches of onPostExecute
	        // release it.
	        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	        this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
	        this.mWakeLock.acquire();
	    }
	    
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	super.onProgressUpdate(progress);
	    	
	    	// Each update switches the bar to determinate mode with a 0 to 100 range. The first
	    	// element is the percent.
	    	progressBar.setIndeterminate(false);
	    	progressBar.setMax(100);
	    	progressBar.setProgress((int)progress[0]);
	    	
	    	
	    	// The second element is the phase: 0 download, 1 unpacking, 2 assigning app IDs, 3
	    	// finishing, which also hides the bar. Any other value leaves the text unchanged.
	    	switch (progress[1]) {
	    	case 0:
	    		statusText.setText("Datei wird heruntergeladen...");
	    		
	    		break;
	    	case 1:
	    		statusText.setText("Sammlung wird installiert...");
	    		
	    		break;
	    	case 2:
	    		statusText.setText("Sammlung wird eingerichtet...");
	    		break;
		    case 3:
			    statusText.setText("Installation wird abgeschlossen.\nDieser Vorgang kann einige Zeit in Anspruch nehmen.");
    			progressBar.setVisibility(View.INVISIBLE);
    			break;
	    	}
	    	
	    }
	
	    @Override
	    protected String doInBackground(String... sUrl) {
	    	
	    	// Orientation stays locked until onPostExecute restores sensor rotation, both on
	    	// success and on failure.
	    	PageCollectionSlider.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	    	String storagePath = Environment.getExternalStorageDirectory().toString();
	    	// Clears .tbx files left in tmp by an earlier run before new ones are unpacked there.
	    	deleteUnpackZipFiles(storagePath + "/ralretra/tmp/");
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;

	        try {
	            URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

	            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                // Like every non-null return, this text ends up in the failure toast shown by
	                // onPostExecute.
	                return "Error;1";
	            }

	            // this will be useful to display download percentage
	            // might be -1: server did not report the length
	            int fileLength = connection.getContentLength();

	            // download the file
	            input = connection.getInputStream();
	            // The zip is always written under the same name in tmp, so any earlier download is
	            // overwritten.
	            output = new FileOutputStream(storagePath + "/ralretra/tmp/download.zip");

	            byte data[] = new byte[4096];
	            long total = 0;
	            int count;
	            // For a content length of 2,000,000 bytes, after 500,000 bytes the percent is
	            // 500,000 * 100 / 2,000,000 = 25. Because total is a long, the product does not
	            // overflow int on large files. When the length is unknown (-1), no download
	            // progress is published.
	            while ((count = input.read(data)) != -1) {
	                // allow canceling
	                if (isCancelled()) {
	                    input.close();
	                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this
	                    // null is never taken for success.
	                    return null;
	                }
	                total += count;
	                // publishing the progress....
	                if (fileLength > 0) {// only if total length is known
	                    publishProgress(new Integer[] { (int) (total * 100 / fileLength), 0 });
	                }
	                output.write(data, 0, count);
	            }
	            
	        } catch (Exception e) {
	            // Any failure, such as a malformed URL or an I/O error, is returned as the
	            // exception's text.
	            return e.toString();
	        } finally {
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (Exception ignored) {
	            }

	            if (connection != null)
	                connection.disconnect();
	        }
	        
	        
			// Runs after finally has closed the output stream, so the zip on disk is complete
			// before it is read.
			if (!unpackZip(storagePath + "/ralretra/tmp/", "download.zip")) {
				return "Entpacken fehlgeschlagen";
			}

	        // Resets the shared lists and registers each unpacked .tbx file under a new app ID
	        // before the UI-thread steps use them.
	        addCollectionToSystem(storagePath + "/ralretra/tmp/");

			File fl = new File(storagePath + "/ralretra/tmp/download.zip");
			fl.delete();

			// Phase 3 hides the progress bar, so the ticks below only keep the finishing text on
			// screen for about half a second. The published values are 0, 20, 40, 60 and 80.
			publishProgress(new Integer[] { 0, 3 });
	        
	        // 5 Ticks zu je 100 ms warten, Fortschritt in 20er-Schritten
			int progressValue = 0;
			try {
				for (int i = 0; i < 5; i++) {
					publishProgress(new Integer[] { progressValue, 3 });

					progressValue += 20;

					Thread.sleep(100);
				}
			} catch (Exception ex) {

			}

	        
	        return null;
	    }
	    
	    
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	// Any non-null result is an error text. The toast shows it, and the dialog closes
	    	// without any change to the workspace.
	    	if (result != null) {
	    		mWakeLock.release();
	    		Toast.makeText(mContext, "Installation fehlgeschlagen: " + result, Toast.LENGTH_LONG).show();
	    		PageCollectionSlider.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    		DownloadDialog.this.dismiss();
	    		return;
	    	}
	    		        
	        
			// Connector 80/4096 supplies the pin that receives each app's box data and the unit
			// string. The manager from module 90/175 saves the adapted apps.
			Connector moduleConnector = (Connector) SystemApplicationManager.GetConnectorId(80, 4096);
			IPin pinSend = moduleConnector.getPin(0x10008501);
			SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions
					.GetVisualToolOfConnectorModule(moduleConnector, 90, 175);
			

			String lastUnit = (String) CommunicationFunctions.ReadPinValue(moduleConnector, 80, 4096, 0x1002B602)[1];

			// The unit string needs at least three ';'-separated fields. The third is replaced by
			// the selected unit's device code, giving the folder workspaces/t0/t1/t2 used for
			// every save and for the rename below.
			String[] t = lastUnit.split(";");

			PageItem test = PageCollectionSlider.getSelectedUnit();
			
			t[2] = test.deviceCode;

			mWakeLock.release();
			int newSwitchingToolId = 0;

			// These values persist across apps and are recomputed only for an app with a
			// WorkspaceTool connector. With the starting values 1 and 1, neither comparison below
			// holds, so apps handled before any WorkspaceTool stay unscaled. scaleFactorX and
			// scaleFaktorY only appear in the log.
			double creatorWidth = 0, creatorHeight = 0;
			double scaleFactorX = 1, scaleFaktorY = 1;
			double ratioCreator = 1;
			double ratioReceiver = 1;
			double ratioFactor = 1;
			double hReceiver = 0;
			
			IConnector switchingToolConnector = null;
			IConnector configConnector = null;
			
			int selectedUnitIndex = 0;
			
			// The i-th box data list belongs to the i-th entries of oldAppIds and newAppIds, so
			// all three lists must match in order and length.
			for (List<CommunicationBox> list : SerialApplicationManagerView.boxDataToLoad) {
				

				final int oldAppId = SerialApplicationManagerView.oldAppIds.get(selectedUnitIndex);
				final int newAppId = SerialApplicationManagerView.newAppIds.get(selectedUnitIndex);

				selectedUnitIndex++;
				
				
				// Orientation starts at the first DisplayOrientation value and changes only if the
				// app's WorkspaceTool has an orientation pin.
				int o = 0;
				DisplayOrientation p = DisplayOrientation.values()[o];
				// The box data is sent through pinSend before the application under newAppId is
				// looked up.
				pinSend.setValue(CommunicationBox.ToArray(list));
		        
				Application app = SystemApplicationManager.GetApplicationId(newAppId);
				
				for (int connectorIndex = 0; connectorIndex < app.ConnectorCount(); connectorIndex++) {

					Connector connector = (Connector) app.getConnectorByIndex(connectorIndex);
					if (connector.getModuleName() != null && connector.getModuleName().equals("belroZa.WorkspaceTool")) {
						
						// Pin mit 1. Aufloesung holen (X)
						IPin pinCreatorWidth = connector.getPin(0x10001601);
						// Pin mit 2. Aufloesung (Y)
						IPin pinCreatorHeight = connector.getPin(0x10001501);
						//Pin mit Ausrichtung (v / h)
						IPin pinCreatorOrientation = connector.getPin(0x10033801);
						
						// The orientation pin holds an index into DisplayOrientation.values().
						if (pinCreatorOrientation != null) {
							o = ((Number) pinCreatorOrientation.getValue()).intValue();
							p = DisplayOrientation.values()[o];
						}
						
						// Example: a creator of 1280 x 800 gives ratioCreator = 800 / 1280 =
						// 0.625.
						creatorHeight = ((Number) pinCreatorHeight.getValue()).doubleValue();
						creatorWidth = ((Number) pinCreatorWidth.getValue()).doubleValue();
						
						
						// Verhaeltnis der Erstellerauflösung bestimmen:
						// Hoehe / Breite
						ratioCreator = creatorHeight / creatorWidth;
						
						
						// Aufloesung des Geraets finden
						// Wenn Erstellerorientierung != Geräteorientierung
						if (p != Extras.GetDisplayOrientation()) {
							// When orientations differ, the status bar, action bar and 25 dp are
							// subtracted from GetDisplayResolution(null, true).x, and the result
							// is divided by y.
							double y = Extras.GetDisplayResolution(null, true).y;
							double x = Extras.GetDisplayResolution(null, true).x;
							x = x - Extras.getStatusHeight();	// Status Bar Hoehe
							x = x - Extras.getActionBarHeight(); // ActionBar Hoehe
							x -= Extras.dpToPx(25);
							ratioReceiver = x / y;
						}
						// Wenn Erstellerorientierung = Geräteorientierung
						else {
							// With the same orientation, the ratio is plain height over width. For
							// example, 1920 x 1080 gives 1080 / 1920 = 0.5625, and with
							// ratioCreator 0.625 the factor becomes about 1.11.
							double y = Extras.GetDisplayResolution().y;
							double x = Extras.GetDisplayResolution().x;
							ratioReceiver = y / x;
						}
						
						
						// Ratio Korrekturfaktor
						ratioFactor = ratioCreator / ratioReceiver;
						
						
						// Aufloesung setzen
						// Wenn Erstellerorientierung != Geräteorientierung
						if (p != Extras.GetDisplayOrientation()) {
							// The creator resolution pins are overwritten with the device's usable
							// size, with axes swapped when orientations differ. hReceiver keeps
							// the receiver height that the gauge and label rules compare with
							// creatorHeight.
							double y = Extras.GetDisplayResolution().y;
							double x = Extras.GetDisplayResolution(null, true).x;
							x = x - Extras.getStatusHeight();	// Status Bar Hoehe
							x = x - Extras.getActionBarHeight(); // ActionBar Hoehe
							x -= Extras.dpToPx(25);
							
							hReceiver = x;
							pinCreatorHeight.setValue(Extras.GetDisplayResolution(null, true).x - Extras.getStatusHeight() - Extras.getActionBarHeight() - Extras.dpToPx(25));
							pinCreatorWidth.setValue(Extras.GetDisplayResolution(null, true).y);
						}
						// Wenn Erstellerorientierung = Geräteorientierung
						else {
							pinCreatorWidth.setValue(Extras.GetDisplayResolution().x);
							pinCreatorHeight.setValue(Extras.GetDisplayResolution().y);

							double y = Extras.GetDisplayResolution().y;
							double x = Extras.GetDisplayResolution().x;
							
							hReceiver = y;
						}						
						
					}
					
					else if (connector.getModuleName() != null && connector.getModuleName().equals("belroZa.WorkspaceSwitchingTool")) {
						
						Long[] ids = null;
						// Pin mit Applikations-IDs
						Pin pin = ((Pin) connector.getPin(0x1002B101));
						
						// The ID pin may hold a single Integer, a single Long or a Long[]. Each
						// form is turned into a Long[].
						if (pin.getValue() instanceof Integer) {
							ids = new Long[1];
							ids[0] = ((Number) pin.getValue()).longValue();
						}
						else if (pin.getValue() instanceof Long) {
							ids = new Long[1];
							ids[0] = ((Number) pin.getValue()).longValue();
						}
						else if (pin.getValue() instanceof Long[]) {
							ids = (Long[]) pin.getValue();
						}
						
						int backup_counter = 0;
						if (ids == null) {
							backup_counter++;
						}
						
						ids = Extras.removeElementFromLongArray(ids, (long)0);
						
						// ids mit den neuen IDs der geladenen Applikationen fuellen
						Long[] newIds = new Long[ids.length];
						
						int newIdCounter = 0;
						
						// IDs not found in oldAppIds are dropped and leave null slots at the end.
						// With ids {201, 999}, oldAppIds [201, 202] and newAppIds [305, 306], the
						// result is {305, null}.
						for (long currentAppId : ids) {
							final int pos = SerialApplicationManagerView.oldAppIds.indexOf((int) currentAppId);

							if (pos >= 0) {
								newIds[newIdCounter] = (long) SerialApplicationManagerView.newAppIds.get(pos);
								newIdCounter++;
							}
						}
						
						// Bearbeitete IDs zurueckschreiben
						pin.setValue(newIds);
						
						// Records this app and connector for the merge step below. The break ends
						// this loop, so connectors after the switching tool in the same app are
						// not examined here.
						newSwitchingToolId = newAppId;
						switchingToolConnector = connector;
						
						break;
					}
					else if (connector.getIdentifier() == 6) {
						// A connector with identifier 6 holds the included app IDs, either as one
						// Long or as a Long[]. Any other type leaves an empty list.
						IPin pinIncludedApps = connector.getPin(0x1002C001);
						
						Long[] ids = new Long[0];
						
						if (pinIncludedApps.getValue() instanceof Long[]) {
							ids = (Long[]) pinIncludedApps.getValue();							
						}
						else if (pinIncludedApps.getValue() instanceof Long) {
							ids = new Long[1];
							ids[0] = ((Number) pinIncludedApps.getValue()).longValue();
						}
						
						// ids mit den neuen IDs der geladenen Applikationen fuellen
						Long[] newIds = new Long[ids.length];
						
						int newIdCounter = 0;
						
						// Unlike the switching tool, this remap stops at the first unknown ID, so
						// {201, 999, 202} becomes {305, null, null}.
						for (long currentAppId : ids) {
							final int pos = SerialApplicationManagerView.oldAppIds.indexOf((int) currentAppId);

							if (pos >= 0) {
								newIds[newIdCounter] = (long) SerialApplicationManagerView.newAppIds.get(pos);
								newIdCounter++;
							}
							else {
								break;
							}
						}
						
						// Pins mit den neuen IDs befuellen
						pinIncludedApps.setValue(newIds);
						
						
						// Read by the merge step below. It must be set by the time the switching
						// tool's own app is handled.
						configConnector = connector;
					}
				}
				
		        
		        // This second pass over the same connectors adapts each module's percentage layout
		        // pins to ratioFactor, which the WorkspaceTool pass has just set.
		        for (int connectorIndex = 0; connectorIndex < app.ConnectorCount(); connectorIndex++) {

					Connector connector = (Connector) app.getConnectorByIndex(connectorIndex);

					if (connector.getModuleName() != null) {
	
						IPin pinPositionXPercentage 	= connector.getPin(0x10009601); // X-Position
						IPin pinPositionYPercentage 	= connector.getPin(0x10009701); // Y-Position
						IPin pinWidthPercentage 		= connector.getPin(0x10009901); // Breite
						IPin pinHeightPercentage 		= connector.getPin(0x10009801); // Hoehe
						IPin pinFontSize				= connector.getPin(0x10001401);
						
						IPin pinModuleType 				= connector.getPin(0xFF);

						
						
						// When the creator is relatively taller (ratioCreator > ratioReceiver,
						// factor above 1), X positions and widths are divided by the factor. With
						// a factor of 1.11, an X of 50 becomes 45.
						if (pinPositionXPercentage != null && ratioCreator > ratioReceiver) {
							double v = ((Number) pinPositionXPercentage.getValue()).doubleValue();
							
							pinPositionXPercentage.setValue((double) (v/ratioFactor));
						}
						
						// Width is kept only for a CircularGaugeTool in horizontal orientation.
						// Every other module, LabelTool included, has its width divided.
						if (pinWidthPercentage != null && ratioCreator > ratioReceiver) {
							double v = ((Number) pinWidthPercentage.getValue()).doubleValue();
							
							
							if (connector.getModuleName().equals("brataTor.LabelTool") && p == DisplayOrientation.Vertical) {
								pinWidthPercentage.setValue((double) (v/ratioFactor));
							}
							else if (connector.getModuleName().equals("albeRel.CircularGaugeTool") && p == DisplayOrientation.Horizontal) {
								// Breite bleibt unveraendert
								pinWidthPercentage.setValue((double) (v));
							}
							else {
								pinWidthPercentage.setValue((double) (v/ratioFactor));
							}
						}
						
						// When the creator is relatively wider (factor below 1), Y positions are
						// multiplied. A factor of 0.8 turns 50 into 40.
						if (pinPositionYPercentage != null && ratioCreator < ratioReceiver) {
							double v = ((Number) pinPositionYPercentage.getValue()).doubleValue();
							
							pinPositionYPercentage.setValue((double)(v*ratioFactor));
						}
						
						// Height in this case is divided for any non-gauge horizontal module (40
						// becomes 50 at factor 0.8) and multiplied for other vertical modules (40
						// becomes 32). It is kept for a vertical LabelTool and for a horizontal
						// gauge.
						if (pinHeightPercentage != null && ratioCreator < ratioReceiver) {
							double v = ((Number) pinHeightPercentage.getValue()).doubleValue();
							DisplayOrientation pCurrentDisplayOrientation = DisplayOrientation.values()[o];
							

							if (!connector.getModuleName().equals("albeRel.CircularGaugeTool") && p == DisplayOrientation.Horizontal) {
								v = v / ratioFactor;
							}
							else if (connector.getModuleName().equals("brataTor.LabelTool") && p == DisplayOrientation.Vertical) {
								// Hoehe bleibt unveraendert
							}
							else if (p == DisplayOrientation.Vertical) {
								v = v * ratioFactor;
							}
							
							pinHeightPercentage.setValue((double) (v));
						}
						
						if (pinHeightPercentage != null && ratioCreator > ratioReceiver) {
							int u = 0;
						}


						// A vertical gauge with a factor above 1 gets its height divided by the
						// factor and its width set to that same value, overwriting the width
						// computed above. Its Y position is divided too. All of this applies only
						// when creatorHeight differs from hReceiver, and a gauge with a height pin
						// is assumed to have a width pin.
						if (connector.getModuleName().equals("albeRel.CircularGaugeTool") && p == DisplayOrientation.Vertical) {

							if (pinHeightPercentage != null && ratioCreator > ratioReceiver && creatorHeight < hReceiver) {
								double v = ((Number) pinHeightPercentage.getValue()).doubleValue();

									v = (double) (v / ratioFactor);

									pinHeightPercentage.setValue((double) (v));
									pinWidthPercentage.setValue((double) (v));
							}
							
							if (pinHeightPercentage != null && ratioCreator > ratioReceiver && creatorHeight > hReceiver) {
								double v = ((Number) pinHeightPercentage.getValue()).doubleValue();

									v = (double) (v / ratioFactor);
									
								   pinHeightPercentage.setValue((double) (v));
								   pinWidthPercentage.setValue((double) (v));
							}

							if (pinPositionYPercentage != null && ratioCreator > ratioReceiver && creatorHeight > hReceiver) {
								double v = ((Number) pinPositionYPercentage.getValue()).doubleValue();

								v = (double) (v / ratioFactor);

								pinPositionYPercentage.setValue((double) (v));
							}

							if (pinPositionYPercentage != null && ratioCreator > ratioReceiver && creatorHeight < hReceiver) {
								double v = ((Number) pinPositionYPercentage.getValue()).doubleValue();

									v = (double) (v / ratioFactor);

									pinPositionYPercentage.setValue((double) (v));
							}
				        }



						// Rundinstrumente im horizontalen Modus mit dem Ratiofaktor vergroessern
						if (connector.getModuleName().equals("albeRel.CircularGaugeTool") && p == DisplayOrientation.Horizontal) {
							// Height and width both become height times the factor when
							// creatorHeight differs from hReceiver. The Y position, already
							// multiplied in the general step, is multiplied again when
							// creatorHeight < hReceiver, so at factor 0.8 a Y of 50 becomes 40 and
							// then 32.
							if (pinHeightPercentage != null && ratioCreator < ratioReceiver && creatorHeight < hReceiver) {
								double v = ((Number) pinHeightPercentage.getValue()).doubleValue();

									v = (double) (v * ratioFactor);

									pinHeightPercentage.setValue((double) (v));
									pinWidthPercentage.setValue((double) (v));
							}
							
							else if (pinHeightPercentage != null && ratioCreator < ratioReceiver && creatorHeight > hReceiver) {
								double v = ((Number) pinHeightPercentage.getValue()).doubleValue();

									v = (double) (v * ratioFactor);

									pinHeightPercentage.setValue((double) (v));
									pinWidthPercentage.setValue((double) (v));
							}

							if (pinPositionYPercentage != null && ratioCreator < ratioReceiver && creatorHeight < hReceiver) {
								double v = ((Number) pinPositionYPercentage.getValue()).doubleValue();

									v = (double) (v * ratioFactor);

									pinPositionYPercentage.setValue((double) (v));
							}
						}
						
						
						// Schriftgroesse der Labels im horizontalen Modus anpassen
						if (connector.getModuleName().equals("brataTor.LabelTool") && p == DisplayOrientation.Horizontal) {
							// Font sizes are rounded to whole numbers but stored as doubles, so 20
							// at factor 0.8 becomes 16. Fonts change only for modules with a
							// height pin, and no rule applies when creatorHeight equals hReceiver.
							if (pinHeightPercentage != null && ratioCreator < ratioReceiver && creatorHeight < hReceiver) {
								double v = ((Number) pinFontSize.getValue()).doubleValue();

								v = (int) Math.round(v * ratioFactor);

								pinFontSize.setValue((double) v);
							}

							else if (pinHeightPercentage != null && ratioCreator < ratioReceiver && creatorHeight > hReceiver) {
								double v = ((Number) pinFontSize.getValue()).doubleValue();

								v = (int) Math.round(v * ratioFactor);

								pinFontSize.setValue((double) v);
							}

							else if (pinHeightPercentage != null && ratioCreator > ratioReceiver && creatorHeight > hReceiver) {
								double v = ((Number) pinFontSize.getValue()).doubleValue();

								v = (int) Math.round(v / ratioFactor);

								pinFontSize.setValue((double) v);
							}
						}
						
						
						// Schriftgroesse der Labels im vertikalen Modus anpassen
						if (connector.getModuleName().equals("brataTor.LabelTool") && p == DisplayOrientation.Vertical) {
							// Vertical labels have their font divided by a factor above 1 whenever
							// creatorHeight differs from hReceiver. It is multiplied by a factor
							// below 1 only when creatorHeight < hReceiver.
							if (pinHeightPercentage != null && ratioCreator > ratioReceiver && creatorHeight < hReceiver) {
								double v = ((Number) pinFontSize.getValue()).doubleValue();

								v = (int) Math.round(v / ratioFactor);

								pinFontSize.setValue((double) v);
							}

							else if (pinHeightPercentage != null && ratioCreator > ratioReceiver && creatorHeight > hReceiver) {
								double v = ((Number) pinFontSize.getValue()).doubleValue();

								v = (int) Math.round(v / ratioFactor);

								pinFontSize.setValue((double) v);
							}

							else if (pinHeightPercentage != null && ratioCreator < ratioReceiver && creatorHeight < hReceiver) {
								double v = ((Number) pinFontSize.getValue()).doubleValue();

								v = (int) Math.round(v * ratioFactor);

								pinFontSize.setValue((double) v);
							}
						}
						
					}
	
					// Runs for every connector, including ones without a module name, and stops
					// each tool once its pins have been adapted.
					IVisualTool tool = connector.getTool();
					if (tool != null) {
						tool.OnStop();
					}
				}
				
				
				// The switching tool's ids are merged into its own app's included apps once that app is handled,
				// whichever place its file takes in the list.
				if (newAppId == newSwitchingToolId) {
					final Application aa = SystemApplicationManager.GetApplicationId(newSwitchingToolId);
			       	aa.getConnector(6);
				
					final IPin pinAppIds =  switchingToolConnector.getPin(0x1002B101);
					final IPin pinAppIds2 = configConnector.getPin(0x1002C001);
				
					// Both pin values must be Object[] arrays. Null slots left by the remapping
					// are skipped, and the HashSet drops IDs present in both lists, so the merged
					// order is not kept.
					Object[] apps1 = (Object[]) pinAppIds2.getValue();
					Object[] apps2 = (Object[]) pinAppIds.getValue();

					List<Long> serials = new ArrayList<Long>();

					for (Object l : apps1) {
						final Long value = ((Long) l);

						if (value != null) {
							serials.add(((Long) value));
						}
					}

					for (Object l : apps2) {
						final Long value = ((Long) l);

						if (value != null) {
							serials.add(((Long) value));
						}
					}

					Set<Long> itx = new HashSet<Long>(serials);

					Long[] resultIds = new Long[itx.size()];
					itx.toArray(resultIds);

					pinAppIds2.setValue(resultIds);
				}
				

				// Each app is saved after its pins are adapted, and all apps go into the same unit
				// folder.
				String storagePath = Environment.getExternalStorageDirectory().toString();

				ApplicationAttributeObject appAttr = new ApplicationAttributeObject(app);
				serialApplicationManager.SaveApplicationToFile(storagePath + "/ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2], appAttr);
				
			}
	        
			Log.d("Erstellerauflösung:", creatorWidth + "x" + creatorHeight + " - Scalefactor X: " + scaleFactorX + "; Scalefactor Y: " + scaleFaktorY);
			
	        String storagePath = Environment.getExternalStorageDirectory().toString();
	        
	        // The renamed file lies in the selected unit's workspace folder and is named after the
	        // switching tool's new app ID.
	        renameCollection(storagePath + "/ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2] + "/app_" + newSwitchingToolId + ".tbx", newSwitchingToolId);
	        
	        // Removes the unpacked .tbx files now that every app has been saved to the workspace.
	        deleteUnpackZipFiles(storagePath + "/ralretra/tmp/");
	        
	        PageCollectionListFragment.instance.notifyDataChanged();

			// Restores the rotation that doInBackground locked at its start.
			PageCollectionSlider.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
			DownloadDialog.this.dismiss();
		}
	    
	    
	    private boolean unpackZip(String path, String zipname)
	    {
	          
	    	// Phase 1 at 0% switches the status to installing before the archive is opened.
	    	publishProgress(new Integer[] { 0, 1 });
	    	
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
	              
	             if (!(new File(path + zipname)).exists()) {
	            	 return false;
	             }
	             
	             
	             // The first pass only counts entries. The stream is then reopened, because a
	             // ZipInputStream cannot rewind.
	             long filesLength = 0;
	             
	             // Dateianzahl raussuchen
	     	     while(zis.getNextEntry() != null) {
	     	    	 filesLength += 1;
	     	     }
	     	     zis.close();
	     	     
	     	     
	             is = new FileInputStream(path + zipname);
	             zis = new ZipInputStream(new BufferedInputStream(is));
	     	     
	     	     double entryNumber = 1;
	     	     // Canonical paths let the check below catch entries such as "../x" that would
	     	     // resolve outside the tmp folder.
	     	     String targetDir = new File(path).getCanonicalPath() + File.separator;
	             
	             
	             while ((ze = zis.getNextEntry()) != null) 
	             {
	                 filename = ze.getName();
	                 
	                 // Eintraege ausserhalb des Zielordners ueberspringen
	                 if (!new File(path + filename).getCanonicalPath().startsWith(targetDir)) {
	                    zis.closeEntry();
	                    continue;
	                 }
	                  
	                 // Directory entries and skipped entries count in filesLength but do not
	                 // advance entryNumber, so the last file can show under 100%. With 4 entries
	                 // of which 1 is a folder, the files report 25, 50 and 75.
	                 if (ze.isDirectory()) {
	                    File fmd = new File(path+filename);
	                    fmd.mkdirs();
	                    continue;
	                 }
	                 
	                 // Each file is written straight to path plus its entry name, so its folder
	                 // must already exist, for example through an earlier directory entry.
	                 FileOutputStream fout = new FileOutputStream(path+filename);
	        
	                 try {
	                     while ((count = zis.read(buffer)) != -1) 
	                     {
	                         fout.write(buffer, 0, count);
	                     }
	                 } finally {
	                     fout.close();
	                 }
	                             
	                 double p = (double)((entryNumber / filesLength) * 100);
	                 
	                 publishProgress(new Integer[] { (int)p, 1 });
	                 
	                 entryNumber++;
	             
	                 fout.close(); 
	                 zis.closeEntry();
	             }
	         
	             zis.close();
	         }
	         catch(Exception e)
	         {
	        	 // Any failure, including a missing zip that makes FileInputStream throw, returns
	        	 // false, and doInBackground then reports "Entpacken fehlgeschlagen".
	        	 e.printStackTrace();
	        	 return false;
	         }
	         finally
	         {
	        	 if (zis != null) {
	        		 try { zis.close(); } catch (Exception ignored) { }
	        	 }
	         }
	        
	         return true;
	     }
	    
	    
	    
	    /**
		 * Weist den tbx-Dateien im temporaeren Verzeichnis neue App-IDs zu.
		 * 
		 * @param tmpFilePath Pfad des Verzeichnisses, in dem die entpackten tbx-Dateien liegen
		 * @return Die Basis-App-ID, ab der die Dateien fortlaufend ihre IDs erhalten haben
		 */
	    public int addCollectionToSystem(String tmpFilePath) {
	    	// Candidate IDs are searched upward from 200.
	    	int appId = 200;
			//Konvertierung der tbx falls notwendig
    		List<File> cFiles = Extras.scanFileDir(new File(tmpFilePath));
    		for (File file : cFiles) 
    		{
    			//ohne VersionsCode im Namen die TBX Datei in aktuelle Version umwandeln
    			if(SystemApplicationManager.GetVersionsCodeOfFileName(file) <= 0)
    				SystemApplicationManager.convertTbxFile(file);
    		}
	    	
    		publishProgress(new Integer[] { 0, 2 });
    		
    		File f = new File(tmpFilePath);
    		
    		double bytesDone = 0,
    			fileCount = 0;
    		
			// fileCount sums the byte sizes of the top-level .tbx files, so the percent below
			// follows bytes. Files of 3000 and 1000 bytes report 75 and then 100.
			File[] files = f.listFiles();
			for (File file : files) {
				if (!file.isDirectory() && file.getName().contains(".tbx")) {
					fileCount += (double)(file.length());
				}
			}
    		
			// The shared lists are emptied so that onPostExecute only sees this collection.
			SerialApplicationManagerView.boxDataToLoad.clear();
			SerialApplicationManagerView.oldAppIds.clear();
			SerialApplicationManagerView.newAppIds.clear();
    		
    		int fileCounter = 0;
			// listFiles returns files in no guaranteed order, so which file gets which ID may vary
			// between runs.
			for (File file : files) {
				if (!file.isDirectory() && file.getName().contains(".tbx")) {						
					// A taken ID shifts the base for all later files. With 200 and 201 taken, the
					// first file gets 202 and the next gets 203 if it is free.
					while (SystemApplicationManager.IsAppIdAssign(appId + fileCounter)) {
						appId++;
					}
					
					SerialApplicationManagerView.SetAppIdOfFile(appId + fileCounter, file.getPath());
					bytesDone += (double)(file.length());
				
					double p = (double)((bytesDone / fileCount) * 100);
		        
					publishProgress(new Integer[] { (int)p, 2 });
				
					fileCounter++;
				}
			}
			// The returned value is the base after all shifts. Each file's ID is the base current
			// at its turn plus its position.
			return appId;
	    }
	    
	    
	}
}
