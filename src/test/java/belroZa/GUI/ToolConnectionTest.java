/*
 * Connects a label tool to a unit value through the tool's connection dialog, then checks both the
 * stored connection and what the label shows. The connect button in the label's menu opens a
 * dialog whose list is narrowed by search text. Confirming the single match creates one connection
 * whose source is app 80, connector 4096 and the chosen object's pin. A value written to that
 * source pin must then reach the label, and the button caption changes from "Verbinden mit..." to
 * "Verbunden mit...".
 */
package belroZa.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import belneRia.Typen.DataObject;
import de.ralretra.trijektapplication.R;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Typen.ConnectionAttributeObject;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolConnectionTest {

    @Test
    public void connectsTheToolToTheUnitValueChosenInTheFilteredList() throws Exception {
        Collection c = new Collection("*");
        View label = c.addTool(R.id.buttonAddLabel, 40, 60);
        Connector tool = Collection.connector(label);
        Button connect = (Button) Collection.menu(label).findViewById(R.id.buttonSetupConnection);
        assertEquals("Verbinden mit...", connect.getText().toString());
        connect.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        c.host.run(300);

        // the unit's data objects, filtered by text
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // More than ten entries before filtering, so the later count of one shows that the search
        // text really narrowed the list.
        assertTrue(list.getAdapter().getCount() > 10);
        ((TextView) dialog.findViewById(R.id.editSearchText)).setText("drehz");
        c.host.run(300);
        // The lower-case search "drehz" finds "Drehzahl", so the filter matches regardless of
        // case.
        assertEquals(1, list.getAdapter().getCount());
        DataObject speed = (DataObject) list.getAdapter().getItem(0);
        assertEquals("Drehzahl", speed.Name);
        // Position 0 is the single entry left after filtering, and it is selected before the
        // confirm button is pressed.
        list.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.buttonConfirm).performClick();

        // Exactly one connection is expected on the label's pin, so confirming the dialog once
        // must not create duplicates.
        List<ConnectionAttributeObject> connections = SystemApplicationManager.GetAllConnectionsOfPin(tool.getPin(268439554L));
        assertEquals(1, connections.size());
        assertEquals(80, connections.get(0).SourceAppId);
        assertEquals(4096, connections.get(0).SourceConnectorId);
        assertEquals(speed.PinIdentifier, connections.get(0).SourcePinId);

        // the label shows the unit's value
        CommunicationFunctions.WritePinValue(tool, 80, 4096L, (long) speed.PinIdentifier, 2500);
        // contains rather than equals, so any formatting around 2500 is accepted; the check is
        // retried through waitFor for up to 2000 ms instead of being made once.
        assertTrue(c.host.waitFor(() -> ((TextView) label).getText().toString().contains("2500"), 2000));
        assertEquals("Verbunden mit...", ((Button) Collection.menu(label).findViewById(R.id.buttonSetupConnection)).getText().toString());
        c.host.stop();
    }
}
