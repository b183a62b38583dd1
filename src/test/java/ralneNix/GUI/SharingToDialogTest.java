/*
 * Runs a full share between two accounts on one device. The demo account creates a collection,
 * opens the sharing dialog from the collection's long-click menu and tries three receiver
 * addresses. Screens.told matches each server answer, shown as an alert dialog. The demo account
 * then logs out and a second account, registered on the test server, logs in. The new-collections
 * notice, the shared list entry, its download into the local list and its deletion are checked in
 * that order.
 */
package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import ralneNix.PageItem;
import telveTo.GUI.AuthentificationModuleLoginPage;

/**
 * A collection shared with another user: the receiver is looked up, the collection uploaded for him; logged
 * in, he is told of it, finds it in his shared list, downloads and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingToDialogTest {


    /**
     * Fills the receiver field and presses the add button. The server's answer comes later, so
     * callers wait with told.
     */
    static void share(Screens screens, Dialog sharing, String email) {
        ((EditText) sharing.findViewById(R.id.editEmailAdress)).setText(email);
        sharing.findViewById(R.id.buttonAddSharing).performClick();
    }

    @Test
    public void sharedCollectionReachesTheReceiversSharedList() throws Exception {
        Screens screens = new Screens();
        screens.host.server.addAccount("bob@example.org", "geheim1", "");
        screens.next(PageCollectionNotFound.class).finish();
        WorkspaceSwitchingToolActivity workspace = screens.create("Geteilt");
        screens.back(workspace);
        ListView mine = screens.list(PageCollectionListFragment.class);
        // The long click is sent through the list's listener at position 0. Item 0 of the dialog
        // it opens starts sharing.
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The sharing dialog stays open, so the three attempts below reuse it.
        Dialog sharing = ShadowDialog.getLatestDialog();

        // the server's answers on the receiver: oneself, nobody, then a user
        share(screens, sharing, Screens.DEMO);
        // told only looks at dialogs shown since its last match, so the three answers must appear
        // as new dialogs in this order.
        assertTrue(screens.told("Fehler beim Teilen: Sie können eine Sammlung nicht mit sich selbst teilen. Bitte geben Sie die E-Mail Adresse eines anderen Benutzers ein."));
        share(screens, sharing, "niemand@example.org");
        assertTrue(screens.told("Fehler beim Teilen: Es konnte kein Benutzer mit dieser E-Mail Adresse gefunden werden."));
        ((EditText) sharing.findViewById(R.id.editTextMessage)).setText("Zum Ausprobieren");
        share(screens, sharing, "bob@example.org");
        assertTrue(screens.told("Erfolgreich: Die Sammlung wurde erfolgreich geteilt!"));

        // the receiver logs in on this device
        Menu menu = new RoboMenu(screens.slider);
        screens.slider.onCreateOptionsMenu(menu);
        screens.slider.onOptionsItemSelected(menu.findItem(R.id.accountLogout));
        // Confirming the logout starts the login page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AuthentificationModuleLoginPage login = screens.next(AuthentificationModuleLoginPage.class);
        ((EditText) login.findViewById(R.id.editEmail)).setText("bob@example.org");
        ((EditText) login.findViewById(R.id.editPassword)).setText("geheim1");
        AppHost.findByText(login.getWindow().getDecorView(), "Anmelden").performClick();
        // The login opens a new slider, which replaces the old one so show and list work on the
        // screen now in front.
        screens.slider = screens.next(PageCollectionSlider.class);
        assertTrue(screens.told("Neue Sammlungen verfügbar: Jetzt unter \"geteilte Inhalte\" nachsehen."));

        ListView shared = screens.show(3, PageCollectionSharing.class);
        assertEquals("Geteilt", Screens.titles(shared));
        PageItem item = (PageItem) shared.getAdapter().getItem(0);
        // The text after "am " varies, so only the prefix naming the sharer is compared.
        assertTrue(item.shortText.startsWith("geteilt von Demo Nutzer\nam "));
        assertEquals("Zum Ausprobieren", item.description);
        shared.performItemClick(null, 0, 0);
        // The download runs in the background, so the local list is polled next.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonStartDownload).performClick();
        // this device's collections: the one made here before and the downloaded one
        ListView bobs = screens.list(PageCollectionListFragment.class);
        // Two entries with the same title: the collection created before the logout and the
        // downloaded copy.
        assertTrue(screens.until(() -> Screens.titles(bobs).equals("Geteilt|Geteilt")));

        shared.getOnItemLongClickListener().onItemLongClick(shared, null, 0, 0);
        // The long click on the shared item opens a dialog with a delete button.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
        assertTrue(screens.told("Erfolgreich: Die Sammlung konnte erfolgreich gelöscht werden!"));
        // The server's confirmation comes before the list is read again, so the empty list is
        // waited for separately.
        assertTrue(screens.until(() -> shared.getCount() == 0));
        screens.host.stop();
    }
}
