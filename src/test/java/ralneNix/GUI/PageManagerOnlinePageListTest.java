/*
 * Publishes a saved page and its text file on the test server, opens the online store from the
 * workspace menu, and checks the listing, the details screen and the download. The store shows the
 * text file's first line as title, its third as description and its fourth as price, as the
 * assertions show. The downloaded file must match the published bytes exactly.
 */
package ralneNix.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import host.AppHost;

/** The online page store, opened from the workspace menu: the unit's pages, their details, a page downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PageManagerOnlinePageListTest {

    @Test
    public void pageOfTheStoreIsSavedUnderWorkspacesDownload() throws Exception {
        Screens screens = new Screens();
        screens.next(PageCollectionNotFound.class).finish();
        WorkspaceSwitchingToolActivity workspace = screens.create("Anzeige");
        // a page in the store of unit 2: a page this app saved
        byte[] page = Files.readAllBytes(new File(screens.collections, "app_100000.tbx").toPath());
        // The page file and the text file share the base name 7, which comes back in the saved
        // name page_7.tbx.
        screens.host.server.addFile("files/pages/3/7.tbx", page);
        screens.host.server.addFile("files/pages/3/7.txt", "Motordaten\nDrehzahl;;Temperatur\nAlle Werte des Motors\n4,99".getBytes("UTF-8"));

        Menu menu = new RoboMenu(workspace);
        workspace.onCreateOptionsMenu(menu);
        workspace.onOptionsItemSelected(menu.findItem(71));
        // next waits up to 30 s for the store activity the menu item starts.
        PageManagerOnlinePageList store = screens.next(PageManagerOnlinePageList.class);
        ListView pages = (ListView) store.findViewById(R.id.itemList);
        // The listing arrives from the server in the background, so the test waits for an adapter
        // with exactly one item.
        assertTrue(screens.until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1));
        assertEquals("Motordaten", Screens.titles(pages));
        pages.performItemClick(null, 0, 0);

        PageManagerOnlinePageDetails details = screens.next(PageManagerOnlinePageDetails.class);
        assertEquals("Alle Werte des Motors", ((TextView) details.findViewById(R.id.textViewDescription)).getText().toString());
        assertEquals("4,99", ((TextView) details.findViewById(R.id.textPriceValue)).getText().toString());
        // The button is found by its label, because the test has no id for it.
        AppHost.findByText(details.getWindow().getDecorView(), "Herunterladen").performClick();
        File saved = new File(screens.host.storage, "ralretra/workspaces/download/1/1/400/page_7.tbx");
        // The file grows while it is written. Waiting for the full length comes before comparing
        // bytes, so a partial file is not read.
        assertTrue(screens.until(() -> saved.length() == page.length));
        assertArrayEquals(page, Files.readAllBytes(saved.toPath()));
        screens.host.stop();
    }
}
