package ralneNix.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/** A new collection from the "not found" page: switching tool app with its first page, saved and opened. */
@RunWith(RobolectricTestRunner.class)
public class PageCollectionCreateNewTest {

    @Test
    public void notFoundPageCreatesASavedCollectionWithItsFirstPageAndOpensIt() throws Exception {
        Screens screens = new Screens();
        // the unit has no collection yet
        PageCollectionNotFound notFound = screens.next(PageCollectionNotFound.class);
        AppHost.findByText(notFound.getWindow().getDecorView(), "OK").performClick();
        PageCollectionCreateNew create = screens.next(PageCollectionCreateNew.class);
        Screens.stop(notFound);
        ((EditText) create.findViewById(R.id.collectionName)).setText("Werkstatt\nHalle 2");
        AppHost.findByText(create.getWindow().getDecorView(), "Erstellen").performClick();
        WorkspaceSwitchingToolActivity workspace = screens.next(WorkspaceSwitchingToolActivity.class);

        // the first free id from the unit's base app id (200 in the device list)
        Connector collection = (Connector) SystemApplicationManager.GetConnectorId(200, 175L);
        assertEquals(collection, WorkspaceSwitchingToolActivity.LastSwitchingToolConnector);
        assertEquals("belroZa.WorkspaceSwitchingTool", collection.getPin(2L).getValue());
        assertEquals("Werkstatt;;Halle 2", collection.getPin(268444930L).getValue());
        assertTrue(screens.until(() -> screens.saved(200)));
        // the pin's first value, 0, stays in front (the pages' readers skip it)
        assertArrayEquals(new Long[] { 0L, 100000L }, (Long[]) collection.getPin(268611841L).getValue());
        assertEquals("Seite 1", SystemApplicationManager.GetConnectorId(100000, 4096L).getPin(268444930L).getValue());
        assertEquals(1, workspace.collectionPagerAdapter.getCount());
        assertTrue(new File(screens.collections, "app_200.tbx").exists());

        screens.back(workspace, create, notFound);
        assertEquals("Werkstatt\nHalle 2", Screens.titles(screens.list(PageCollectionListFragment.class)));
        screens.host.stop();
    }
}
