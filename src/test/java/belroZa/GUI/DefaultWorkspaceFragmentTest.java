/*
 * Checks tool handling on a page whose account allows only the label and bar display tools. The
 * add-tool dialog shows just those, and a tool is placed where the grid was touched. Dragging
 * moves a tool and marks the page for saving. Sending a tool to the background reorders both the
 * page's tool list pin and the grid's children, and deleting removes the tool's connector. Pin
 * 2561 of the page holds the tool ids in drawing order throughout.
 */
package belroZa.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.ralretra.trijektapplication.R;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultWorkspaceFragmentTest {

    @Test
    public void addsTheAllowedToolsAtTheTouchMovesReordersAndDeletesThem() throws Exception {
        Collection c = new Collection("brataTor.LabelTool;peldaRix.BarDisplayTool");
        Connector workspace = c.page().getWorkspaceConnector();

        // the add-tool dialog offers the tools of the account's Tools list only
        c.grid().dispatchTouchEvent(Collection.touch(MotionEvent.ACTION_DOWN, 60, 80));
        c.grid().performLongClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, add.findViewById(R.id.buttonAddLabel).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.buttonAddBarDisplay).getVisibility());
        for (int hidden : new int[] { R.id.buttonAddBarLabel, R.id.buttonAddCircularGauge, R.id.buttonAddImageTool, R.id.buttonAddButton, R.id.buttonAddMemoText, R.id.buttonAddGoogleMapsTool })
            assertEquals(View.GONE, add.findViewById(hidden).getVisibility());
        add.findViewById(R.id.buttonAddLabel).performClick();
        View label = c.grid().getChildAt(1);
        Connector labelConnector = Collection.connector(label);
        // Pin 2 of a tool holds its class path.
        assertEquals("brataTor.LabelTool", labelConnector.getPin(2L).getValue());
        assertEquals(60f, label.getX(), 1);
        assertEquals(80f, label.getY(), 1);
        View bar = c.addTool(R.id.buttonAddBarDisplay, 150, 200);
        long labelId = labelConnector.getIdentifier(), barId = Collection.connector(bar).getIdentifier();
        assertArrayEquals(new Long[] { labelId, barId }, (Long[]) workspace.getPin(2561L).getValue());

        // move the label by drag
        Collection.menu(label).findViewById(R.id.buttonSetMovable).performClick();
        // The drag keeps the finger's offset from the label's corner. Down at 70,90 is 10,10 from
        // the label's 60,80 place, so up at 130,190 gives 120,180, and the earlier move does not
        // decide the end position.
        label.dispatchTouchEvent(Collection.touch(MotionEvent.ACTION_DOWN, 70, 90));
        label.dispatchTouchEvent(Collection.touch(MotionEvent.ACTION_MOVE, 120, 150));
        label.dispatchTouchEvent(Collection.touch(MotionEvent.ACTION_UP, 130, 190));
        assertEquals(120f, ((Number) labelConnector.getPin(268439809L).getValue()).floatValue(), 0.01);
        assertEquals(180f, ((Number) labelConnector.getPin(268440065L).getValue()).floatValue(), 0.01);
        assertEquals(120f, label.getX(), 1);
        // The moved tool's page is looked up by its app id among the pages to save.
        assertSame(c.page(), c.activity.getPagesToSaveList().get(workspace.getAppIdentifier()));

        // send the bar to the background: it is listed and drawn first
        Collection.menu(bar).findViewById(R.id.buttonSetToBackground).performClick();
        c.answerYes();
        assertArrayEquals(new Long[] { barId, labelId }, (Long[]) workspace.getPin(2561L).getValue());
        // Grid children follow the list: the bar now comes first, at index 1, before the label.
        assertSame(bar, c.grid().getChildAt(1));
        assertSame(label, c.grid().getChildAt(2));

        // delete the label
        Collection.menu(label).findViewById(R.id.buttonToolDelete).performClick();
        c.answerYes();
        assertArrayEquals(new Long[] { barId }, (Long[]) workspace.getPin(2561L).getValue());
        // Deleting also removes the label's connector from the page app.
        assertNull(SystemApplicationManager.GetConnectorId(workspace.getAppIdentifier(), labelId));
        // Two children remain: the view at index 0 and the bar.
        assertEquals(2, c.grid().getChildCount());

        // Leaving waits until the changed page is saved again.
        c.leaveAndWaitSaved(workspace.getAppIdentifier());
        c.host.stop();
    }
}
