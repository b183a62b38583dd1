/*
 * Runs one HTTP download on AsyncTask's worker thread and reports on the UI thread. onPreExecute
 * shows the dialog. doInBackground copies the response body into savePath in 4 KB chunks and
 * publishes percent values. onPostExecute turns its null-or-error result into a toast. setSavePath
 * must be called before execute, since the file is built from it outside the try.
 */
package jalviRex.Typen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ralneNix.ReceiveAppDataInformation;

/**
 * Downloads the URL given to execute into the save path, making its folders. The progress dialog
 * is shown meanwhile, counts up in percent when the size is known and is dismissed at the end; a
 * cancelled download leaves no file.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private final Context context;
    private final ProgressDialog progressDialog;
    private String savePath;

    public DownloadTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    /**
     * Gives null when the file is saved, else the reason it is not.
     */
    @Override
    protected String doInBackground(String... urls) {
        File file = new File(savePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ReceiveAppDataInformation.serverUrl(urls[0])).openConnection();
            // Only 200 counts; any other answer returns before a file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server antwortet " + connection.getResponseCode() + " " + connection.getResponseMessage();

            // This is -1 when the server sends no length, and then no progress is published.
            int length = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            OutputStream output;
            try {
                output = new FileOutputStream(file);
            } catch (Exception e) {
                input.close();
                connection.disconnect();
                throw e;
            }
            byte[] buffer = new byte[4096];
            long total = 0;
            int count;
            try {
                while ((count = input.read(buffer)) != -1) {
                    // Checked after a read, so a chunk read at cancel time is dropped unwritten.
                    if (isCancelled())
                        break;
                    output.write(buffer, 0, count);
                    total += count;
                    // total is a long, so total * 100 can't overflow: 3,000,000 of 4,000,000 bytes
                    // gives 75.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            } finally {
                output.close();
                input.close();
                connection.disconnect();
            }
            // A cancelled task gets onCancelled instead of onPostExecute, so this text is not
            // shown.
            if (isCancelled()) {
                file.delete();
                return "abgebrochen";
            }
            return null;
        } catch (Exception e) {
            // Any failure, including a save path without a parent folder, removes the partial file
            // and returns the exception text for the toast.
            file.delete();
            Log.d("DownloadTask", "Download fehlgeschlagen: " + e.getMessage());
            return e.toString();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread; the dialog becomes a 0 to 100 bar only once a first percent
        // arrives.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String error) {
        progressDialog.dismiss();
        Toast.makeText(context, error == null ? "Datei geladen" : "Fehler beim Laden: " + error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
    }
}
