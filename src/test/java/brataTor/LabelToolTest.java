/*
 * Checks how a label tool turns its value pin into shown text: scaling by factor and offset,
 * decimals, smoothing towards new values, max hold with reset, the refresh switch, and plain text.
 * The first test builds the label the way a user does, by logging in and adding it to an opened
 * page. The second test creates one directly through SystemApplicationManager after launching the
 * host. label, shown and ticks are shared helpers; ticks advances the main looper by 10 ms per
 * tick so that single smoothing steps can be observed.
 */
package brataTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import belroZa.GUI.DefaultWorkspaceFragment;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app from its launcher and logs in
public class LabelToolTest {

    /**
     * Pin ids, named after the role each one plays in the asserts below.
     */
    private static final long VALUE = 268439554L, FACTOR = 268451585L, OFFSET = 268451329L, DECIMALS = 268612352L,
            SMOOTHING = 268639745L, MAX_ONLY = 268652033L, RESET_MAX = 268652289L, REFRESH = 268455936L;

    /** A label added to the page of an open collection, as a user adds it. */
    private static Connector label(AppHost host) throws Exception {
        host.server.addAccount("anna@example.com", "geheim", "brataTor.LabelTool");
        host.logIn("anna@example.com", "geheim");
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        Connector label = AppHost.addTool(page, R.id.buttonAddLabel);
        // The tool's container must sit in the page's mainGrid, which shows the label was placed
        // on that page.
        assertSame(page.getRootView().findViewById(R.id.mainGrid), label.getTool().getToolContainer().getParent());
        return label;
    }

    private static String shown(Connector label) {
        return ((TextView) label.getTool().getToolContainer()).getText().toString();
    }

    private static void ticks(int count) {
        // Example: ticks(2) idles the main looper for 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10L * count));
    }

    @Test
    public void aLabelOnAPageShowsItsValueScaledWithTheSetDecimals() throws Exception {
        AppHost host = new AppHost();
        Connector label = label(host);
        // Factor 2 and offset 1 map value 5 to 5 * 2 + 1 = 11, which one decimal shows as "11.0".
        label.getPin(FACTOR).setValue(2f);
        label.getPin(OFFSET).setValue(1f);
        label.getPin(DECIMALS).setValue(1);
        label.getPin(VALUE).setValue(5);
        // a new label smooths (2): each 10 ms tick moves halfway, so it has not reached 11 yet
        ticks(1);
        // The shown text is passed as the failure message, so a wrong value appears in the report.
        assertTrue(shown(label), Double.parseDouble(shown(label)) < 11);
        host.run(200);
        assertEquals("11.0", shown(label));
        // 2.25 * 2 + 1 = 5.5, shown with the one decimal set earlier.
        label.getPin(VALUE).setValue(2.25);
        host.run(200);
        assertEquals("5.5", shown(label));
        host.stop();
    }

    @Test
    public void smoothingMaxHoldRefreshAndTextFollowTheirPins() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // Created directly as app 300 with connector 4096, not through a page.
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(300, "Anzeige", 4096L, "brataTor.LabelTool");
        Connector label = (Connector) SystemApplicationManager.GetConnectorId(300, 4096L);
        label.getPin(VALUE).setValue(10);
        host.run(200);
        // With no factor or decimals set, the value 10 is shown as "10", without a decimal point.
        assertEquals("10", shown(label));

        // smoothing 4: each 10 ms tick closes a quarter of the gap
        label.getPin(SMOOTHING).setValue(4.0);
        label.getPin(DECIMALS).setValue(2);
        label.getPin(VALUE).setValue(30);
        ticks(1);
        // From 10 towards 30 the gap is 20, and a quarter of it is 5, giving 15.00; the next tick
        // closes a quarter of the remaining 15, i.e. 3.75, giving 18.75.
        assertEquals("15.00", shown(label));
        ticks(1);
        assertEquals("18.75", shown(label));
        host.run(1000);
        assertEquals("30.00", shown(label));

        // max-hold keeps the highest value until it is reset, then shows the current one
        label.getPin(SMOOTHING).setValue(1.0);
        label.getPin(DECIMALS).setValue(0);
        label.getPin(FACTOR).setValue(2f);
        label.getPin(MAX_ONLY).setValue(1);
        label.getPin(VALUE).setValue(7);
        label.getPin(VALUE).setValue(4);
        host.run(200);
        // 7 and then 4 with factor 2: the higher result, 7 * 2 = 14, stays shown.
        assertEquals("14", shown(label));
        label.getPin(RESET_MAX).setValue(1);
        host.run(200);
        // After the reset the current value appears, 4 * 2 = 8, and the reset pin has gone back to
        // 0 without being written.
        assertEquals("8", shown(label));
        assertEquals(0, ((Number) label.getPin(RESET_MAX).getValue()).intValue());

        // decimals are capped at 6; with refresh off values wait until it is on again; text is shown as it is
        label.getPin(DECIMALS).setValue(9);
        label.getPin(MAX_ONLY).setValue(0);
        label.getPin(VALUE).setValue(3);
        host.run(200);
        // Factor 2 still applies, so 3 * 2 = 6 is shown with six decimals, and the decimals pin
        // itself is rewritten from 9 to 6.
        assertEquals("6.000000", shown(label));
        assertEquals(6, ((Number) label.getPin(DECIMALS).getValue()).intValue());
        label.getPin(REFRESH).setValue(0);
        label.getPin(VALUE).setValue(50);
        host.run(200);
        assertEquals("6.000000", shown(label));
        label.getPin(REFRESH).setValue(1);
        host.run(200);
        // Once refresh is on again the waiting value 50 appears as 50 * 2 = 100 with six decimals.
        assertEquals("100.000000", shown(label));
        label.getPin(VALUE).setValue("Pumpe aus");
        host.run(200);
        assertEquals("Pumpe aus", shown(label));
        host.stop();
    }
}
