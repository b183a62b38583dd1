package belroZa.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.ralretra.trijektapplication.R;
import jalviRex.Communication.CommunicationFunctions;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkspaceSwitchingToolActivityTest {

    @Test
    public void showsOnePagePerPageAppPagesThroughAndSavesTheChangedPages() throws Exception {
        Collection c = new Collection("*");
        Connector switching = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector;
        // the new collection's list holds its first page after the 0 the pin started with
        Long[] ids = (Long[]) switching.getPin(268611841L).getValue();
        long page1 = ids[ids.length - 1];
        assertEquals(1, c.activity.collectionPagerAdapter.getCount());
        DefaultWorkspaceFragment first = c.page();
        assertEquals(page1, first.getWorkspaceConnector().getAppIdentifier());
        assertSame(switching, first.getModuleConnector());
        assertSame(c.activity, switching.getTool().getContext());
        assertEquals((int) switching.getAppIdentifier(), CommunicationFunctions.ReadPinValue(switching, 60, 175L, 6689)[1]);

        // a second page app written into the page list is shown at once
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(100001L, "ralretra Seite", 4096L, "belroZa.WorkspaceTool");
        switching.getPin(268611841L).setValue(new Long[] { page1, 100001L });
        c.host.run(300);
        assertEquals(2, c.activity.collectionPagerAdapter.getCount());
        assertSame(first, c.page());

        // swipe to it
        c.swipe(true);
        assertEquals(100001L, c.page().getWorkspaceConnector().getAppIdentifier());
        assertEquals(0, switching.getPin(6672L).getValue());

        // while a tool is moved the pager does not swipe back
        View label = c.addTool(R.id.buttonAddLabel, 40, 60);
        Collection.menu(label).findViewById(R.id.buttonSetMovable).performClick();
        c.swipe(false);
        assertEquals(100001L, c.page().getWorkspaceConnector().getAppIdentifier());

        // leaving the collection saves the changed page
        c.leaveAndWaitSaved(100001L);
        assertEquals(0, switching.getPin(268441344L).getValue());
        c.host.stop();
    }
}
