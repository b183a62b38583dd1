package ralneNix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jalviRex.EventHandler;

/**
 * Reads the reply of an app-data server call as text and hands it to the handler as sender, on the
 * background thread. When the server can't be reached, connectionLost runs instead.
 */
public class ReceiveAppDataInformation extends AsyncTask<String, Integer, String> {

	/**
	 * Setting: the system property "ralretra.appdata" (e.g. http://127.0.0.1:8080) takes the place of
	 * the server hosts that the code names. Unset, the code's hosts stay.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("ralretra.appdata");
		if (server == null || server.isEmpty())
			return url;
		return url.replaceFirst("^https://appdata\\.([a-z]+\\.)?example/?", server + "/");
	}

	public EventHandler connectionLost;
	private EventHandler receiveComplete;
	private Context context;
	private boolean showProgress;
	private ProgressDialog progressDialog;

	public ReceiveAppDataInformation(Context context, EventHandler receiveComplete) {
		this(context, receiveComplete, true);
	}

	public ReceiveAppDataInformation(Context context, EventHandler receiveComplete, boolean showProgress) {
		this.context = context;
		this.receiveComplete = receiveComplete;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = ProgressDialog.show(context, "", "Daten werden geladen...", true);
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		String reply;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(urls[0])).openConnection();
			try {
				connection.setConnectTimeout(5000);
				InputStream input = connection.getInputStream();
				try {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count;
					while ((count = input.read(buffer)) != -1)
						data.write(buffer, 0, count);
					reply = data.toString("UTF-8");
				}
				finally {
					input.close();
				}
			}
			finally {
				connection.disconnect();
			}
		}
		catch (Exception e) {
			Log.d("ReceiveAppData", "Server nicht erreichbar: " + e.getMessage());
			if (connectionLost != null)
				connectionLost.run(this, null);
			return null;
		}
		if (receiveComplete != null)
			receiveComplete.run(reply, null);
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		dismissProgress();
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
