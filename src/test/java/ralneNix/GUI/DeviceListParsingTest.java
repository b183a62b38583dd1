package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import ralneNix.PageItem;

/**
 * The XML rules of the device lists, on the offline pages' reader: items count only after
 * the command, an item without attributes adds nothing, an image link that is no URL ends the whole list,
 * an image that cannot be loaded does not.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListParsingTest {

    static String units(Spinner spinner) {
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            units.append(i == 0 ? "" : "|").append(((PageItem) spinner.getAdapter().getItem(i)).deviceCode);
        return units.toString();
    }

    @Test
    public void itemsCountAfterTheCommandAndABadImageLinkEndsTheList() throws Exception {
        Screens screens = new Screens();
        screens.next(PageCollectionNotFound.class).finish();
        WorkspaceSwitchingToolActivity workspace = screens.create("Anzeige");
        Menu menu = new RoboMenu(workspace);
        workspace.onCreateOptionsMenu(menu);
        workspace.onOptionsItemSelected(menu.findItem(72));
        PageManagerOfflinePageList offline = screens.next(PageManagerOfflinePageList.class);
        Spinner spinner = (Spinner) offline.findViewById(R.id.spinner);
        // the slider's unit, then the one of the server's device list
        assertTrue(screens.until(() -> units(spinner).equals("400|400")));

        offline.onReceiveComplete("<list><item id=\"9\" code=\"900\"/><command>get devices</command><item/>"
                + "<item id=\"3\" code=\"500\" title=\"Neu\"/></list>");
        screens.host.run(500);
        assertEquals("400|400|500", units(spinner));
        offline.onReceiveComplete("<list><command>GET DEVICES</command><item id=\"4\" code=\"501\" img=\"kein Link\"/>"
                + "<item id=\"5\" code=\"502\"/></list>");
        screens.host.run(500);
        assertEquals("400|400|500", units(spinner));
        // an image that cannot be loaded leaves the device in the list
        offline.onReceiveComplete("<list><command>GET DEVICES</command><item id=\"6\" code=\"503\" img=\""
                + screens.host.server.baseUrl() + "/files/fehlt.png\"/></list>");
        screens.host.run(500);
        assertEquals("400|400|500|503", units(spinner));
        screens.host.stop();
    }
}
