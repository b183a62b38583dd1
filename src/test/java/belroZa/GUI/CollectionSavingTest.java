/*
 * Builds a collection whose one page holds a label and a bar display, and saves it by leaving the
 * screen. It then deletes the collection through the app command and checks that its page app goes
 * with it. Opened again from "my collections", the page must load from its saved files with the
 * same page id, tool ids, tool types, label text and positions.
 */
package belroZa.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.ralretra.trijektapplication.R;
import jalviRex.Communication.CommunicationFunctions;
import ralneNix.GUI.PageCollectionListFragment;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionSavingTest {

    @Test
    public void aDeletedCollectionTakesItsPagesAndIsShownWithItsEditsWhenLoadedAgain() throws Exception {
        Collection c = new Collection("*");
        Connector switching = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector;
        int collection = (int) switching.getAppIdentifier();
        long page = c.page().getWorkspaceConnector().getAppIdentifier();
        View label = c.addTool(R.id.buttonAddLabel, 40, 60);
        // The text set on this label pin is what the reloaded label shows.
        Collection.connector(label).getPin(268439554L).setValue("Drehzahl");
        View bar = c.addTool(R.id.buttonAddBarDisplay, 100, 150);
        // Leaving waits for the page file to be written anew, so the deletion below comes after
        // the save.
        c.leaveAndWaitSaved(page);

        // deleting the collection through the app command deletes its page app too
        CommunicationFunctions.DeleteApplication(switching, collection);
        assertNull(SystemApplicationManager.GetApplicationId(collection));
        assertNull(SystemApplicationManager.GetApplicationId(page));

        // opened again from "my collections", it is loaded from its files
        PageCollectionListFragment.instance.notifyDataChanged();
        c.host.run(200);
        ListView list = (ListView) PageCollectionListFragment.instance.getView().findViewById(R.id.itemList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        c.host.run(500);
        c.open();
        assertEquals(page, c.page().getWorkspaceConnector().getAppIdentifier());
        // The saved tool ids come back in the order the tools were added.
        assertArrayEquals(new Long[] { 4097L, 4098L }, (Long[]) c.page().getWorkspaceConnector().getPin(2561L).getValue());
        // Tools start at child 1 of the grid, after the view at index 0.
        View labelAgain = c.grid().getChildAt(1), barAgain = c.grid().getChildAt(2);
        assertEquals("brataTor.LabelTool", Collection.connector(labelAgain).getTool().getToolPath());
        assertEquals("Drehzahl", ((android.widget.TextView) labelAgain).getText().toString());
        // Positions are compared with a one-pixel tolerance, and for the bar only X is checked.
        assertEquals(40f, labelAgain.getX(), 1);
        assertEquals(60f, labelAgain.getY(), 1);
        assertEquals("peldaRix.BarDisplayTool", Collection.connector(barAgain).getTool().getToolPath());
        assertEquals(100f, barAgain.getX(), 1);
        c.host.stop();
    }
}
