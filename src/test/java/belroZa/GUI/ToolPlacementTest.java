/*
 * Checks where tools land when they are added and how a drag moves them on the grid. Tools are
 * added at given touch points, and the private drag helper then sends down, move and up events to
 * a view. After each drag, the label's pins 268439809 and 268440065 are compared with x and y
 * positions. A drag only moves the tool after the menu's movable button has been pressed, and the
 * movable button is pressed again before the second moving drag.
 */
package belroZa.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.ralretra.trijektapplication.R;
import jalviRex.Extras;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolPlacementTest {

    @Test
    public void toolsArePlacedAtTheLastTouchAndDraggedOnlyWhenMovableAndHalfOutAtMost() throws Exception {
        Collection c = new Collection("*");
        View label = c.addTool(R.id.buttonAddLabel, 200, 300);
        View bar = c.addTool(R.id.buttonAddBarDisplay, 30, 40);
        Connector labelPins = Collection.connector(label);
        assertEquals(200f, label.getX(), 1);
        assertEquals(300f, label.getY(), 1);
        assertEquals(30f, bar.getX(), 1);
        assertEquals(40f, bar.getY(), 1);
        // the position is kept as a share of the display too
        assertEquals(200.0 / Extras.GetDisplayResolutionWidth() * 100, ((Number) labelPins.getPin(268473857L).getValue()).doubleValue(), 0.01);

        // not marked movable: a drag leaves it where it is
        drag(label, 210, 310, 100, 100);
        assertEquals(200f, label.getX(), 1);
        // The stored x also stays at 200, so the pin follows the unmoved view and not the end
        // point of the drag.
        assertEquals(200f, ((Number) labelPins.getPin(268439809L).getValue()).floatValue(), 0.01);

        // dragged far past the right and bottom edges half of it stays inside
        int gridWidth = c.grid().getWidth(), gridHeight = c.grid().getHeight();
        int w = label.getWidth(), h = label.getHeight();
        Collection.menu(label).findViewById(R.id.buttonSetMovable).performClick();
        drag(label, 210, 310, 2000, 3000);
        // Integer halves: a label 75 wide on a grid 1000 wide stops at 1000 - 37 = 963, which
        // leaves 75 - 37 = 38 pixels past the right edge.
        assertEquals(gridWidth - w / 2, ((Number) labelPins.getPin(268439809L).getValue()).floatValue(), 0.01);
        assertEquals(gridHeight - h / 2, ((Number) labelPins.getPin(268440065L).getValue()).floatValue(), 0.01);
        // The tool is not selected after the released drag, and the next drag is preceded by
        // another press of the movable button.
        assertFalse(labelPins.getTool().isSelected());

        // and past the left and top edges
        Collection.menu(label).findViewById(R.id.buttonSetMovable).performClick();
        // The drag starts 5 pixels past the corner where the previous drag left the tool.
        drag(label, gridWidth - w / 2 + 5, gridHeight - h / 2 + 5, -2000, -3000);
        // Mirrored limit: with w = 75, -(w / 2) = -37, so 37 pixels lie past the left edge; the
        // view's own x matches the pin.
        assertEquals(-(w / 2), ((Number) labelPins.getPin(268439809L).getValue()).floatValue(), 0.01);
        assertEquals(-(h / 2), ((Number) labelPins.getPin(268440065L).getValue()).floatValue(), 0.01);
        assertEquals(-(w / 2), label.getX(), 1);
        c.host.stop();
    }

    /**
     * One move event at the midpoint: drag(label, 210, 310, 2000, 3000) passes through 1105, 1655
     * before the up event at 2000, 3000.
     */
    private static void drag(View tool, float fromX, float fromY, float toX, float toY) {
        tool.dispatchTouchEvent(Collection.touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        tool.dispatchTouchEvent(Collection.touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2));
        tool.dispatchTouchEvent(Collection.touch(MotionEvent.ACTION_UP, toX, toY));
    }
}
