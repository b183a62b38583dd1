package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import jalviRex.Extras;
import jalviRex.MD5;
import ralneNix.PageItem;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/** A collection of the models list and one of the shared list downloaded: unzipped (inside the tmp folder
 * only), given free app ids, loaded, rescaled, saved, listed, whichever order the tmp folder lists the files in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    @Test
    public void modelAndSharedCollectionAreInstalledUnderNewAppIdsAndShowInMyCollections() throws Exception {
        Screens screens = new Screens();
        screens.next(PageCollectionNotFound.class).finish();
        WorkspaceSwitchingToolActivity workspace = screens.create("Vorlage");
        screens.back(workspace);
        // a model on the server: the zip of a collection this app saved (switching tool 200, page 100000), with an
        // entry that would climb out of the app's tmp folder. The shared collection below has the same two names
        // made in the same order, the collection's and the page's swapped: one of the two lists its page first.
        screens.host.server.addFile("files/models/3/5.zip", zip(screens, "app_201.tbx", "app_100000.tbx", "app_100001.tbx", "app_200.tbx", "../usr/app_200.tbx", "app_200.tbx"));
        screens.host.server.addFile("files/models/3/5.txt", "Pruefstand;;Motor\nkurz\nAlle Werte\n0".getBytes("UTF-8"));

        ListView models = screens.show(1, PageCollectionRalretraModels.class);
        assertEquals("Pruefstand\nMotor", Screens.titles(models));
        models.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonStartDownload).performClick();

        ListView mine = screens.list(PageCollectionListFragment.class);
        assertTrue(screens.until(() -> mine.getCount() == 2 && Screens.titles(mine).contains("Pruefstand\nMotor")));
        PageItem model = (PageItem) mine.getAdapter().getItem(Screens.titles(mine).startsWith("Vorlage") ? 1 : 0);
        // ids 200 and 100000 are taken: the files got the next free ids from 200 on
        Connector tool = (Connector) SystemApplicationManager.GetConnectorId(model.appId, 175L);
        List<Long> pages = Screens.ids(tool.getPin(268611841L).getValue());
        assertEquals(1, pages.size());
        long pageId = pages.get(0);
        assertEquals(Arrays.asList(201L, 202L), Arrays.asList(Math.min(model.appId, pageId), Math.max(model.appId, pageId)));
        Connector page = (Connector) SystemApplicationManager.GetConnectorId(pageId, 4096L);
        assertEquals("Seite 1", page.getPin(268444930L).getValue());
        // rescaled to this display
        assertEquals(Extras.GetDisplayResolution().x, ((Number) page.getPin(0x10001601L).getValue()).intValue());
        assertTrue(new File(screens.collections, "app_" + pageId + ".tbx").exists());
        // the entry outside the tmp folder was not written
        assertFalse(new File(screens.host.storage, "ralretra/usr/app_200.tbx").exists());
        // the original collection stays as it was
        assertEquals(Arrays.asList(0L, 100000L), Screens.ids(SystemApplicationManager.GetConnectorId(200, 175L).getPin(268611841L).getValue()));

        // another user shares a collection, its page saved as app_100001.tbx
        screens.host.server.addAccount("bob@example.org", "geheim1", "");
        HttpURLConnection upload = (HttpURLConnection) new URL(screens.host.server.baseUrl() + "/cloud/?action=uploadCollection&device=3&e=bob@example.org&a="
                + MD5.getMD5("geheim1") + "&name=Geteilt&target=" + Screens.DEMO).openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(zip(screens, "app_201.tbx", "app_200.tbx", "app_100001.tbx", "app_100000.tbx"));
        assertTrue(new String(upload.getInputStream().readAllBytes(), "UTF-8").startsWith("OK;"));
        ListView shared = screens.show(3, PageCollectionSharing.class);
        shared.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonStartDownload).performClick();
        assertTrue(screens.until(() -> mine.getCount() == 3 && Screens.titles(mine).contains("Geteilt")));
        PageItem sharedItem = null;
        for (int i = 0; i < mine.getCount(); i++)
            if (((PageItem) mine.getAdapter().getItem(i)).title.equals("Geteilt"))
                sharedItem = (PageItem) mine.getAdapter().getItem(i);
        long sharedPage = Screens.ids(SystemApplicationManager.GetConnectorId(sharedItem.appId, 175L).getPin(268611841L).getValue()).get(0);
        assertEquals("Seite 1", SystemApplicationManager.GetConnectorId(sharedPage, 4096L).getPin(268444930L).getValue());
        // the page is among the apps the collection includes, which load with it
        assertTrue(Screens.ids(SystemApplicationManager.GetConnectorId(sharedItem.appId, 6L).getPin(0x1002C001L).getValue()).contains(sharedPage));
        screens.host.stop();
    }

    /** A zip of this app's saved collection files: pairs of an entry's name and the file it holds, in that order. */
    private static byte[] zip(Screens screens, String... entries) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(Files.readAllBytes(new File(screens.collections, entries[i + 1]).toPath()));
            }
        }
        return zip.toByteArray();
    }
}
