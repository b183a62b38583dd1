package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import ralneNix.PageItem;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/** J9: a collection of the models list downloaded: unzipped (inside the tmp folder only), given free app ids,
 * loaded, rescaled, saved, listed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    @Test
    public void modelIsInstalledUnderNewAppIdsAndShowsInMyCollections() throws Exception {
        Screens screens = new Screens();
        screens.next(PageCollectionNotFound.class).finish();
        WorkspaceSwitchingToolActivity workspace = screens.create("Vorlage");
        screens.back(workspace);
        // a model on the server: the zip of a collection this app saved (switching tool 200, page 100000), with an
        // entry that would climb out of the app's tmp folder
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[] { "app_200.tbx", "app_100000.tbx", "../usr/app_200.tbx" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(new File(screens.collections, name.substring(name.lastIndexOf('/') + 1)).toPath()));
            }
        }
        screens.host.server.addFile("files/models/2/5.zip", zip.toByteArray());
        screens.host.server.addFile("files/models/2/5.txt", "Pruefstand;;Motor\nkurz\nAlle Werte\n0".getBytes("UTF-8"));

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
        screens.host.stop();
    }
}
