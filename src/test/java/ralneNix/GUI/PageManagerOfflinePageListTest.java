package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.Menu;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;

/** A downloaded page, from the workspace menu's offline pages, added to the open collection and saved. */
@RunWith(RobolectricTestRunner.class)
public class PageManagerOfflinePageListTest {

    @Test
    public void downloadedPageIsAddedToTheOpenCollectionAndSaved() throws Exception {
        Screens screens = new Screens();
        screens.next(PageCollectionNotFound.class).finish();
        WorkspaceSwitchingToolActivity workspace = screens.create("Anzeige");
        // a page downloaded from the store before: a page this app saved
        File downloads = new File(screens.host.storage, "ralretra/workspaces/download/1/1/400");
        downloads.mkdirs();
        Files.copy(new File(screens.collections, "app_100000.tbx").toPath(), new File(downloads, "page_7.tbx").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        Menu menu = new RoboMenu(workspace);
        workspace.onCreateOptionsMenu(menu);
        workspace.onOptionsItemSelected(menu.findItem(72));
        PageManagerOfflinePageList offline = screens.next(PageManagerOfflinePageList.class);
        ListView pages = (ListView) offline.findViewById(R.id.itemList);
        assertTrue(screens.until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1));
        pages.performItemClick(null, 0, 0);

        PageManagerOfflinePageDetails details = screens.next(PageManagerOfflinePageDetails.class);
        AppHost.findByText(details.getWindow().getDecorView(), "Links einfügen").performClick();
        // loaded under the next free page id, appended to the collection, both saved, the collection shown again
        workspace = screens.next(WorkspaceSwitchingToolActivity.class);
        List<Long> ids = Screens.ids(SystemApplicationManager.GetConnectorId(200, 175L).getPin(268611841L).getValue());
        assertEquals(2, ids.size());
        assertEquals(100000L, (long) ids.get(0));
        assertTrue(ids.get(1) > 100000L);
        assertEquals("Seite 1", SystemApplicationManager.GetConnectorId(ids.get(1), 4096L).getPin(268444930L).getValue());
        assertTrue(screens.until(() -> new File(screens.collections, "app_" + ids.get(1) + ".tbx").exists()));
        assertEquals(2, workspace.collectionPagerAdapter.getCount());
        // the slider's unit list stays as it was
        assertEquals(1, screens.slider.unitList.size());
        // the finished details screen, once destroyed, no longer hears of new applications
        Screens.stop(details);
        new Instrumentation().callActivityOnDestroy(details);
        assertTrue(SystemApplicationManager.ApplicationAdded.isEmpty());
        assertNull(SystemApplicationManager.AppAlreadyExists);
        screens.host.stop();
    }
}
