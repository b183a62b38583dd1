/*
 * Drives the collection screens through a cloud round trip. A collection created as "Anzeige" is
 * uploaded from the long-click menu of the user's list and shows on the cloud tab with today's
 * upload date. It is then renamed there and downloaded into the local list as a second entry. A
 * rename sent with a wrong stored password must show the error message, after which the password
 * is restored and the cloud list reloaded. Finally the entry is deleted and the cloud list
 * empties; each step is checked by the message shown or a condition on the lists.
 */
package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import ralneNix.PageItem;

/** A collection uploaded to the user's cloud, renamed there, downloaded under its new name, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PageCollectionRalretraCloudTest {


    @Test
    public void uploadRenameDownloadAndDeleteOfACloudCollection() throws Exception {
        Screens screens = new Screens();
        // The new unit has no collection yet, so the not-found page opens first and is closed to
        // reach the workspace.
        screens.next(PageCollectionNotFound.class).finish();
        WorkspaceSwitchingToolActivity workspace = screens.create("Anzeige");
        screens.back(workspace);
        ListView mine = screens.list(PageCollectionListFragment.class);
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        // Item 1 of the collection's long-click menu is the upload, as the success message
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(screens.told("Erfolgreich: Die Sammlung wurde erfolgreich in Ihre Cloud hochgeladen!"));

        ListView cloud = screens.show(2, PageCollectionRalretraCloud.class);
        assertEquals("Anzeige", Screens.titles(cloud));
        // The short text carries today's date in dd.MM.yyyy. The time after "um" is not compared,
        // since it can change while the test runs.
        assertTrue(((PageItem) cloud.getAdapter().getItem(0)).shortText
                .startsWith("hochgeladen am " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + " um "));

        // rename: the name goes to the server as UTF-8 byte values, a line break as ";;"
        cloud.getOnItemLongClickListener().onItemLongClick(cloud, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Prüfstand\nNeu");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screens.told("Erfolgreich: Die Sammlung konnte erfolgreich umbenannt werden!"));
        assertTrue(screens.until(() -> Screens.titles(cloud).equals("Prüfstand\nNeu")));

        cloud.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonStartDownload).performClick();
        // The downloaded copy joins the original "Anzeige", so the local list grows to two
        // entries.
        assertTrue(screens.until(() -> mine.getCount() == 2 && Screens.titles(mine).contains("Prüfstand\nNeu")));

        // an error answer of the server (here: a wrong password) is shown
        String password = screens.slider.getSharedPreferences("AuthInfo", 0).getString("Password", "");
        // A stored password of "0" makes the server refuse the next rename.
        screens.slider.getSharedPreferences("AuthInfo", 0).edit().putString("Password", "0").commit();
        cloud.getOnItemLongClickListener().onItemLongClick(cloud, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRename).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screens.told("Es ist ein Fehler aufgetreten: Die Sammlung konnte nicht umbenannt werden!"));
        screens.slider.getSharedPreferences("AuthInfo", 0).edit().putString("Password", password).commit();
        // Switching to tab 0 and back to the cloud tab reloads the cloud list; the failed rename
        // left its single entry in place.
        screens.show(0, PageCollectionListFragment.class);
        screens.show(2, PageCollectionRalretraCloud.class);
        assertTrue(screens.until(() -> cloud.getCount() == 1));

        cloud.getOnItemLongClickListener().onItemLongClick(cloud, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screens.told("Löschen erfolgreich: Die Sammlung konnte erfolgreich gelöscht werden!"));
        // After the confirmed delete, the cloud list must empty once the server's answer has been
        // applied.
        assertTrue(screens.until(() -> cloud.getCount() == 0));
        screens.host.stop();
    }
}
