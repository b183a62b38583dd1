/*
 * Checks the button tool against its pins: clicks write the click pin, the state pin chooses
 * between the off and on texts and text colours, and the text box and check box tools show their
 * text pin. The first test adds a button to an opened page and closes a loop through a counter
 * tool, with CLICK feeding the counter's pin 268457216 and the counter's pin 7216 feeding STATE.
 * The second test creates the tools directly after launching the host and sets their pins by hand.
 */
package evdaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.widget.Button;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import belroZa.GUI.DefaultWorkspaceFragment;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Typen.ConnectionType;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app from its launcher and logs in
public class ButtonToolTest {

    /**
     * Pin ids named after their role in the asserts; TEXT has the same id that LabelToolTest uses
     * as the label's VALUE pin.
     */
    private static final long CLICK = 268445697L, STATE = 268650496L, TEXT_OFF = 268649987L, TEXT_ON = 268650243L, TEXT = 268439554L;

    private static String text(Connector tool) {
        return ((TextView) tool.getTool().getToolContainer()).getText().toString();
    }

    @Test
    public void aButtonOnAPageWritesEachClickAndShowsTheStateItGetsBack() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.com", "geheim", "evdaTor.ButtonTool");
        host.logIn("anna@example.com", "geheim");
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        Connector button = AppHost.addTool(page, R.id.buttonAddButton);
        Button view = (Button) button.getTool().getToolContainer();
        assertSame(page.getRootView().findViewById(R.id.mainGrid), view.getParent());
        // A newly added button starts with its default text in the off form.
        assertEquals("Neuer Button (aus)", text(button));

        // the click pin drives a counter 0..1 whose value comes back as the button's state
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(300, "Zähler", 4096L, "garriTra.CounterTool");
        Connector counter = (Connector) SystemApplicationManager.GetConnectorId(300, 4096L);
        // The counter's pin 268456961 is set to 1 before either connection exists.
        counter.getPin(268456961L).setValue(1L);
        // From the button to the counter: app 100000, the button's connector, pin CLICK into app
        // 300, connector 4096, pin 268457216, passed on immediately after each change.
        CommunicationFunctions.CreatePinConnection(button, 100000, (int) button.getIdentifier(), (int) CLICK, 300, 4096, 268457216, ConnectionType.ImmediatelyAfterChange);
        // Back from the counter: its pin 7216 into the button's STATE, so the button's text
        // follows the counter.
        CommunicationFunctions.CreatePinConnection(button, 300, 4096, 7216, 100000, (int) button.getIdentifier(), (int) STATE, ConnectionType.ImmediatelyAfterChange);

        // making the connection hands the click pin's value on, which the counter takes as its first step
        assertEquals("Neuer Button (an)", text(button));
        // Starting from "an", each click changes CLICK and the counter's answer flips the text, so
        // it reads off, on, off.
        for (String expected : new String[] { "Neuer Button (aus)", "Neuer Button (an)", "Neuer Button (aus)" }) {
            int before = ((Number) button.getPin(CLICK).getValue()).intValue();
            view.performClick();
            // The click pin must take a new value on every click, since both connections pass
            // values on only after a change.
            assertNotEquals(before, ((Number) button.getPin(CLICK).getValue()).intValue());
            assertEquals(expected, text(button));
        }
        host.stop();
    }

    @Test
    public void buttonTextsFollowTheStateAndTextBoxAndCheckBoxShowTheirText() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(301, "Taster", 4096L, "evdaTor.ButtonTool");
        Connector button = (Connector) SystemApplicationManager.GetConnectorId(301, 4096L);
        button.getPin(TEXT_OFF).setValue("Pumpe ein");
        button.getPin(TEXT_ON).setValue("Pumpe aus");
        // With STATE not yet written, the off text is shown.
        assertEquals("Pumpe ein", text(button));
        button.getPin(STATE).setValue(2);
        // State 2 also shows the on text, not only state 1.
        assertEquals("Pumpe aus", text(button));
        button.getPin(TEXT_OFF).setValue("Start");
        // Changing the off text while the button is on leaves the shown text alone; the new off
        // text only appears once STATE returns to 0.
        assertEquals("Pumpe aus", text(button));
        button.getPin(STATE).setValue(0);
        assertEquals("Start", text(button));
        // the "aus" text colour shows in state 0, the "an" colour from state 1 on
        Button view = (Button) button.getTool().getToolContainer();
        // Pin 268633346 takes the off colour and 268633602 the on colour as #RRGGBB strings;
        // "#00FF00" reads back as 0xFF00FF00, with full alpha.
        button.getPin(268633346L).setValue("#00FF00");
        button.getPin(268633602L).setValue("#FF0000");
        assertEquals(0xFF00FF00, view.getCurrentTextColor());
        button.getPin(STATE).setValue(1);
        assertEquals(0xFFFF0000, view.getCurrentTextColor());

        SystemApplicationManager.CreateNewAppWithConnectorAndModule(302, "Eingabe", 4096L, "evdaTor.TextBoxTool");
        Connector textBox = (Connector) SystemApplicationManager.GetConnectorId(302, 4096L);
        textBox.getPin(TEXT).setValue("Sollwert 20");
        // The text box and the check box both show the value of the same TEXT pin id exactly as it
        // was set.
        assertEquals("Sollwert 20", text(textBox));
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(303, "Auswahl", 4096L, "evdaTor.CheckBoxTool");
        Connector checkBox = (Connector) SystemApplicationManager.GetConnectorId(303, 4096L);
        checkBox.getPin(TEXT).setValue("Heizung");
        assertEquals("Heizung", text(checkBox));
        host.stop();
    }
}
