/*
 * Shows the page chosen in PageManagerOnlinePageList and downloads it into the selected unit's
 * folder. onCreate reads the page and unit from that list's static fields and fills the image,
 * title, description and price views. onButtonDownloadPressed builds the save path, checks with
 * isInsideFolder that it stays under the download folder, and starts a DownloadTask that reports
 * to the shared progress dialog; cancelling the dialog cancels the task.
 */
package ralneNix.GUI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.io.File;
import java.io.IOException;

import jalviRex.Typen.DownloadTask;

import ralneNix.PageItem;

public class PageManagerOnlinePageDetails extends ActionBarActivity {
    private ProgressDialog mProgressDialog;
    private PageItem pageItem;
    private PageItem selectedUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_manager_online_page_details);

        pageItem = PageManagerOnlinePageList.selectedPageItem;
        selectedUnit = PageManagerOnlinePageList.selectedUnit;

        ImageView image = (ImageView)findViewById(R.id.imageView);
        // Without a bitmap the layout's default image remains.
        if (pageItem.img != null) {
            image.setImageBitmap(pageItem.img);
        }

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
        TextView textViewPriceValue = (TextView) findViewById(R.id.textPriceValue);

        textViewTitle.setText(pageItem.title);
        textViewDescription.setText(pageItem.description);
        textViewDescription.setMovementMethod(new ScrollingMovementMethod());
        textViewPriceValue.setText(pageItem.price);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Lade Datei...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelable, so closing the dialog reaches the cancel listener set when a download starts
        // and stops the task.
        mProgressDialog.setCancelable(true);
    }

    public void onButtonDownloadPressed(View v) {
        String path = Environment.getExternalStorageDirectory().toString();
        String downloadFolder = path + "/ralretra/workspaces/download/";
        // E.g. manufacture 3, unitType 7, deviceCode D1 and id 42 give
        // download/3/7/D1/page_42.tbx.
        String savePath = downloadFolder + pageItem.manufacture + "/" + pageItem.unitType + "/" + selectedUnit.deviceCode + "/" + "page_" + pageItem.id + ".tbx";
        // A path that resolves outside the download folder, such as one with ".." in a field,
        // returns without downloading.
        if (!isInsideFolder(new File(downloadFolder), new File(savePath))) {
            return;
        }

        final DownloadTask downloadTask = new DownloadTask(this, mProgressDialog);
        downloadTask.setSavePath(savePath);
        downloadTask.execute(pageItem.download);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling such as download2 from passing the prefix
            // match; an IOException counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    public void buttonCancelPressed(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
