/*
 * Uploads a page collection to the cloud as one zip. startUploadAndShowDialog collects the
 * collection's tbx file and the page files whose ids the loaded switching tool lists. It then
 * builds the upload URL from the stored account settings, shows this dialog and hands files and
 * URL to a Worker. The Worker zips the files in memory on a background thread and posts the bytes
 * in buffer-sized chunks while moving the progress bar. In onPostExecute it replaces this dialog
 * with an alert for success or failure. The fields set in the constructor are read later by the
 * inner Worker class.
 */
package ralneNix.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import selroVia.SystemApplicationManager;

import ralneNix.PageItem;
import ralneNix.ReceiveAppDataInformation;

/**
 * Laedt eine Sammlung in die Cloud hoch (bei shared fuer den Benutzer target freigegeben) und zeigt
 * Fortschritt und Ergebnis an. Hochgeladen wird ein Zip mit der tbx-Datei des Switching Tools und den
 * tbx-Dateien seiner Seiten, flach im Wurzelverzeichnis, wie DownloadDialog es entpackt.
 */
public class CloudSaveDialog extends Dialog {

	private PageCollectionSlider pageCollectionSlider = null;
	/**
	 * Decides whether target and message are sent and which success text the result alert shows.
	 */
	private boolean shared = false;
	private String target = "";
	private String message = "";
	private ProgressBar progressBar = null;
	private TextView statusText = null;

	public CloudSaveDialog(PageCollectionSlider pageCollectionSlider, boolean shared, String target, String message) {
		super(pageCollectionSlider);
		this.pageCollectionSlider = pageCollectionSlider;
		this.shared = shared;
		this.target = target;
		this.message = message;

		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page_collection_download_dialog);
		// Not cancelable, so the dialog stays up for the whole upload; only onPostExecute
		// dismisses it.
		setCancelable(false);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		statusText = (TextView) findViewById(R.id.textStatus);
	}

	/**
	 * The collection must be loaded: its page ids are read from the switching tool's pin 268611841.
	 */
	public void startUploadAndShowDialog(PageItem pi) {
		File collectionFile = new File(pi.filePath);
		List<File> files = new ArrayList<File>();
		files.add(collectionFile);

		// The pin may hold one id or an array, and the loop treats a single value as a one-element
		// array. For example, value 12 becomes app_12.tbx in the collection's folder, and a null
		// value becomes the name app_null.tbx.
		Object ids = SystemApplicationManager.GetConnectorId(pi.appId, 175L).getPin(268611841L).getValue();
		for (Object id : ids instanceof Object[] ? (Object[]) ids : new Object[] { ids }) {
			File pageFile = new File(collectionFile.getParent(), "app_" + id + ".tbx");
			// Pages without a file are left out without notice, so the zip holds only files that
			// exist.
			if (pageFile.exists())
				files.add(pageFile);
		}

		// Account email and password are sent as query parameters e and a, each URL-encoded so
		// that characters like & or = cannot split the query.
		SharedPreferences settings = pageCollectionSlider.getSharedPreferences("AuthInfo", 0);
		String url = "https://appdata.cloudapp.example/cloud/?action=uploadCollection"
				+ "&device=" + pi.deviceId
				+ "&manufacture=1"
				+ "&e=" + encodeParam(settings.getString("Email", ""))
				+ "&a=" + encodeParam(settings.getString("Password", ""))
				+ "&name=" + encodeParam(pi.title.replace("\n", ";;"));
		// Only a shared upload sends target and message.
		if (shared)
			url += "&target=" + encodeParam(target) + "&message=" + encodeParam(message);

		statusText.setText("Sammlung wird hochgeladen...");
		// The dialog is shown before the task starts, so it is visible when the first progress
		// update arrives.
		show();

		new Worker(files).execute(url);
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the fallback that returns the raw
	 * value is only there to satisfy the checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Takes the upload URL, reports the percentage sent and returns the server's reply.
	 */
	private class Worker extends AsyncTask<String, Integer, String> {

		/**
		 * The collection file comes first, followed by its page files.
		 */
		private List<File> files;

		public Worker(List<File> files) {
			this.files = files;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			try {
				// The whole zip is built in memory so that its exact length is known before
				// fixed-length streaming starts.
				ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(zipBytes);
				byte[] buffer = new byte[4096];
				int count;

				for (File file : files) {
					// Entries carry only the file name, so all files land flat at the zip root.
					// Two files with the same name make putNextEntry throw, and the upload ends
					// with an ERROR reply.
					zos.putNextEntry(new ZipEntry(file.getName()));
					FileInputStream fis = new FileInputStream(file);
					while ((count = fis.read(buffer)) != -1)
						zos.write(buffer, 0, count);
					fis.close();
					zos.closeEntry();
				}
				zos.close();

				byte[] data = zipBytes.toByteArray();
				// serverUrl swaps the host for the ralretra.appdata system property when that
				// property is set.
				HttpURLConnection connection = (HttpURLConnection) new URL(ReceiveAppDataInformation.serverUrl(sUrl[0])).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/zip");
				// Fixed-length mode streams the body without buffering it and needs the exact byte
				// count in advance.
				connection.setFixedLengthStreamingMode(data.length);

				try {
					OutputStream output = connection.getOutputStream();
					// The data is sent in 4096-byte steps, and progress is bytes sent times 100
					// divided by the total. For 10000 bytes the steps report 40, 81 and 100. The
					// 100L makes the product long, so large zips do not overflow int.
					for (int offset = 0; offset < data.length; offset += buffer.length) {
						count = Math.min(buffer.length, data.length - offset);
						output.write(data, offset, count);
						publishProgress((int) ((offset + count) * 100L / data.length));
					}
					output.close();

					// Reply lines are joined without separators, so a multi-line reply becomes one
					// string.
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					String inputLine;
					String reply = "";
					while ((inputLine = in.readLine()) != null)
						reply += inputLine;
					in.close();

					return reply;
				} finally {
					// The connection is disconnected on success and on exceptions alike.
					connection.disconnect();
				}
			} catch (Exception e) {
				// Every failure becomes a reply starting with ERROR, which onPostExecute reports
				// as failure.
				return "ERROR;" + e;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The first update switches the bar out of indeterminate mode and sets its range to 0
			// to 100.
			progressBar.setIndeterminate(false);
			progressBar.setMax(100);
			progressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String reply) {
			dismiss();

			AlertDialog.Builder resultDialog = new AlertDialog.Builder(pageCollectionSlider);
			// Only a reply whose text before the first ';' is exactly OK counts as success.
			// "OK;17" succeeds; "ERROR;..." and an empty reply fail.
			if (reply.split(";")[0].equals("OK")) {
				resultDialog.setTitle("Erfolgreich");
				resultDialog.setMessage(shared ? "Die Sammlung wurde erfolgreich geteilt!" : "Die Sammlung wurde erfolgreich in Ihre Cloud hochgeladen!");
			} else {
				resultDialog.setTitle("Es ist ein Fehler aufgetreten");
				resultDialog.setMessage("Die Sammlung konnte nicht hochgeladen werden!");
			}
			resultDialog.setPositiveButton("OK", null);
			resultDialog.show();
		}
	}
}
