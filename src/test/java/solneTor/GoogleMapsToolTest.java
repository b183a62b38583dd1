/*
 * Places a map tool on a workspace page and checks that four pins set as shares of the display
 * give the map view's position and size. A value in pixels written to another pin is turned back
 * into a share. For example, on a display 480 px wide, 25 gives x 120, and 48 px written later
 * gives 10 and x 48.
 */
package solneTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.RelativeLayout;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belroZa.GUI.DefaultWorkspaceFragment;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import jalviRex.Extras;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsToolTest {

    @Test
    public void aMapToolOnAPageShowsItsMapWhereAndAsLargeAsItsPinsSay() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        page.CreateNewTool("solneTor.GoogleMapsTool");
        // The page's pin holds its tool ids as Long[], and the new tool's id is the last one.
        Long[] ids = (Long[]) page.getWorkspaceConnector().getPin(2561L).getValue();
        Connector map = (Connector) SystemApplicationManager.GetConnectorId(100000, ids[ids.length - 1]);
        MapView view = (MapView) map.getTool().getToolContainer();
        // The tool's container is the map view itself, added directly to the page's main grid.
        assertSame(page.getRootView().findViewById(R.id.mainGrid), view.getParent());

        int width = Extras.GetDisplayResolutionWidth(), height = Extras.GetDisplayResolutionHeight();
        map.getPin(0x10009601L).setValue(25f);
        map.getPin(0x10009701L).setValue(50f);
        map.getPin(0x10009801L).setValue(40f);
        map.getPin(0x10009901L).setValue(60f);
        // A tolerance of half a pixel allows for the rounding of fractional positions.
        assertEquals(width / 4f, view.getX(), 0.5f);
        assertEquals(height / 2f, view.getY(), 0.5f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Math.round(width * 0.6), params.width);
        assertEquals(Math.round(height * 0.4), params.height);
        // a position in pixels is kept as a share of the display
        map.getPin(0x10001101L).setValue(width / 10f);
        assertEquals(10f, ((Number) map.getPin(0x10009601L).getValue()).floatValue(), 0.01f);
        assertEquals(width / 10f, view.getX(), 0.5f);
        host.stop();
    }
}
