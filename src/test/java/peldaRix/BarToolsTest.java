/*
 * Checks the scaling, decimals, max hold and smoothing of the bar display and bar label tools,
 * which share the same pin ids. The first test adds both tools to a page after login. The second
 * creates each as a module in its own app, 300 or 301, and reads back the texts the tool draws.
 * The display's texts carry a °C unit and the label's do not.
 */
package peldaRix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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

/**
 * Native graphics mode lets drawn really draw the tool and collect its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app from its launcher and logs in
public class BarToolsTest {

    private static final long VALUE = 268439554L, FACTOR = 268451585L, OFFSET = 268451329L, DECIMALS = 268612352L,
            SMOOTHING = 268639745L, MAX_ONLY = 268652033L, RESET_MAX = 268652289L;

    /**
     * Texts the tool container draws when laid out at 300 by 400.
     */
    private static List<String> drawn(Connector tool) {
        return AppHost.drawnTexts(tool.getTool().getToolContainer(), 300, 400);
    }

    @Test
    public void barDisplayAndBarLabelOnAPageShowTheirValueScaled() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.com", "geheim", "peldaRix.BarDisplayTool;peldaRix.BarLabelTool");
        host.logIn("anna@example.com", "geheim");
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        for (int button : new int[] { R.id.buttonAddBarDisplay, R.id.buttonAddBarLabel }) {
            Connector bar = AppHost.addTool(page, button);
            String shown = button == R.id.buttonAddBarDisplay ? "41.0 °C" : "41.0";
            View grid = page.getRootView().findViewById(R.id.mainGrid);
            assertTrue(grid == bar.getTool().getToolContainer().getParent());
            bar.getPin(FACTOR).setValue(2.0);
            bar.getPin(OFFSET).setValue(1.0);
            bar.getPin(DECIMALS).setValue(1);
            // Scaled as value times factor plus offset: 20 * 2 + 1 = 41, shown with one decimal as
            // 41.0.
            bar.getPin(VALUE).setValue(20f);
            host.run(300);
            List<String> texts = drawn(bar);
            assertTrue(texts.toString(), texts.contains(shown));
        }
        host.stop();
    }

    @Test
    public void maxHoldIsResetToTheCurrentScaledValueAndSmoothingApproachesIt() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        for (String toolClass : new String[] { "peldaRix.BarDisplayTool", "peldaRix.BarLabelTool" }) {
            // Separate app ids let both tools exist at once in one host.
            long appId = toolClass.endsWith("DisplayTool") ? 300 : 301;
            SystemApplicationManager.CreateNewAppWithConnectorAndModule(appId, "Anzeige", 4096L, toolClass);
            Connector bar = (Connector) SystemApplicationManager.GetConnectorId(appId, 4096L);
            bar.getPin(FACTOR).setValue(2.0);
            bar.getPin(OFFSET).setValue(1.0);
            bar.getPin(MAX_ONLY).setValue(1);
            bar.getPin(VALUE).setValue(30f);
            // With max only set, 30 scales to 61, and the lower 10, scaled to 21, does not replace
            // it.
            bar.getPin(VALUE).setValue(10f);
            host.run(300);
            assertTrue(toolClass + drawn(bar), drawn(bar).contains(toolClass.endsWith("DisplayTool") ? "61 °C" : "61"));
            // Resetting sets the held maximum to the current scaled value, 21.
            bar.getPin(RESET_MAX).setValue(1);
            host.run(300);
            assertTrue(toolClass + drawn(bar), drawn(bar).contains(toolClass.endsWith("DisplayTool") ? "21 °C" : "21"));

            bar.getPin(MAX_ONLY).setValue(0);
            bar.getPin(SMOOTHING).setValue(4.0);
            bar.getPin(DECIMALS).setValue(2);
            bar.getPin(VALUE).setValue(30f);
            // Advances the main looper clock by 10 ms. Each step moves the shown value a quarter
            // of the way from 21 to 61: 21 + 40 / 4 = 31.00, then 31 + 30 / 4 = 38.50.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertTrue(toolClass + drawn(bar), drawn(bar).contains(toolClass.endsWith("DisplayTool") ? "31.00 °C" : "31.00"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertTrue(toolClass + drawn(bar), drawn(bar).contains(toolClass.endsWith("DisplayTool") ? "38.50 °C" : "38.50"));
        }
        host.stop();
    }
}
