/*
 * Drives the pager of a Collection only through the page-list pin of the last switching-tool
 * connector, and checks the adapter after each write. Every write is followed by a 200 ms host run
 * before the adapter is read. The three writes check, in turn, that ids without an app are
 * dropped, that already built fragments are reordered, and that a plain Long works like an array.
 */
package belroZa.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jalviRex.IPin;
import selroVia.SystemApplicationManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageListPinTest {

    @Test
    public void thePagerShowsTheListedPageAppsOnlyAndKeepsThePagesAlreadyShown() throws Exception {
        Collection c = new Collection("*");
        IPin pages = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector.getPin(268611841L);
        WorkspaceSwitchingToolActivity.CollectionPagerAdapter adapter = c.activity.collectionPagerAdapter;
        DefaultWorkspaceFragment first = c.page();
        long page1 = first.getWorkspaceConnector().getAppIdentifier();
        // App 100001 is registered with module belroZa.WorkspaceTool, so it gets a page, while
        // 555555 is never created; that is why only two of the four ids end up in the adapter.
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(100001L, "ralretra Seite", 4096L, "belroZa.WorkspaceTool");

        // ids without an app (0 among them) have no page
        pages.setValue(new Long[] { 0L, page1, 555555L, 100001L });
        c.host.run(200);
        assertEquals(2, adapter.getCount());
        // assertSame rather than assertEquals: the fragment that existed before the write is kept,
        // not rebuilt.
        assertSame(first, adapter.getItem(0));
        DefaultWorkspaceFragment second = (DefaultWorkspaceFragment) adapter.getItem(1);
        assertEquals(100001L, second.getWorkspaceConnector().getAppIdentifier());

        // the order of the list is the order of the pages
        pages.setValue(new Long[] { 100001L, page1 });
        c.host.run(200);
        // Both fragments keep their identity when the list is reversed, so reordering ids moves
        // the pages instead of replacing them.
        assertSame(second, adapter.getItem(0));
        assertSame(first, adapter.getItem(1));

        // a single id is a list of one
        pages.setValue(100001L);
        c.host.run(200);
        assertEquals(1, adapter.getCount());
        assertSame(second, adapter.getItem(0));
        // Once page1's id leaves the list its fragment is no longer in the adapter, and the
        // current page becomes the one that remains.
        assertNull(adapter.getFragmentByAppId(page1));
        assertSame(second, c.page());
        c.host.stop();
    }
}
