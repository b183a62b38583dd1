/*
 * Checks through AppHost under Robolectric what a circular gauge tool draws. The gauge scales its
 * value by factor and offset and shows the set decimals. It eases towards a new value on each 10
 * ms tick, and in maximum-only mode it holds the highest value until the reset pin clears it.
 * shown picks the value text out of the texts drawn for the gauge's view, so the tests can compare
 * plain strings.
 */
package albeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import java.time.Duration;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import belroZa.GUI.DefaultWorkspaceFragment;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app from its launcher and logs in
public class CircularGaugeToolTest {

    private static final long VALUE = 7233L, FACTOR = 268451585L, OFFSET = 268451329L, DECIMALS = 268612352L,
            MAX_ONLY = 268652033L, RESET_MAX = 268652289L;

    /** The value text the gauge draws: the texts after its scale labels, before the unit. */
    private static String shown(Connector gauge) {
        List<String> texts = AppHost.drawnTexts(gauge.getTool().getToolContainer(), 400, 400);
        // Takes the second-to-last drawn text, because the unit is drawn last.
        return texts.get(texts.size() - 2);
    }

    @Test
    public void aGaugeOnAPageShowsItsValueScaled() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.com", "geheim", "albeRel.CircularGaugeTool");
        host.logIn("anna@example.com", "geheim");
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        Connector gauge = AppHost.addTool(page, R.id.buttonAddCircularGauge);
        assertSame(page.getRootView().findViewById(R.id.mainGrid), gauge.getTool().getToolContainer().getParent());
        gauge.getPin(FACTOR).setValue(20.0);
        gauge.getPin(OFFSET).setValue(100.0);
        gauge.getPin(DECIMALS).setValue(1);
        gauge.getPin(VALUE).setValue(50f);
        host.run(500);
        // 50 × 20 + 100 = 1100, with one decimal gives "1100.0".
        assertEquals("1100.0", shown(gauge));
        // a layout that leaves it no height does not fail
        View view = gauge.getTool().getToolContainer();
        // An exact height of 0 followed by layout only has to complete without throwing.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 0);
        host.stop();
    }

    @Test
    public void itSmoothsTowardsTheValueAndHoldsTheMaximumUntilReset() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(300, "Anzeige", 4096L, "albeRel.CircularGaugeTool");
        Connector gauge = (Connector) SystemApplicationManager.GetConnectorId(300, 4096L);
        gauge.getPin(VALUE).setValue(1000f);
        host.run(500);
        // Without factor, offset or decimals set, the value appears unchanged as "1000".
        assertEquals("1000", shown(gauge));
        // the default smoothing of 2 halves the gap on each 10 ms tick
        gauge.getPin(VALUE).setValue(3000f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The gap of 2000 is halved to give 2000; the next tick halves the remaining 1000 to give
        // 2500.
        assertEquals("2000", shown(gauge));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("2500", shown(gauge));
        // beyond the scale the text goes on
        gauge.getPin(VALUE).setValue(7500f);
        host.run(500);
        assertEquals("7500", shown(gauge));

        gauge.getPin(FACTOR).setValue(2.0);
        gauge.getPin(OFFSET).setValue(1.0);
        gauge.getPin(MAX_ONLY).setValue(1);
        gauge.getPin(VALUE).setValue(300f);
        gauge.getPin(VALUE).setValue(100f);
        host.run(500);
        // In maximum-only mode 300 is held although 100 came later: 300 × 2 + 1 = 601.
        assertEquals("601", shown(gauge));
        gauge.getPin(RESET_MAX).setValue(1);
        host.run(500);
        // After the reset the maximum restarts from the current 100: 100 × 2 + 1 = 201. The reset
        // pin then reads 0 again.
        assertEquals("201", shown(gauge));
        assertTrue(((Number) gauge.getPin(RESET_MAX).getValue()).intValue() == 0);
        host.stop();
    }
}
