/*
 * Clicks the main window's Test button and checks that app 200 then has a serial manager as its
 * tool. Next it creates connector 1001 in that app and writes a module class name to its pin 2,
 * which must make that module. The new module sets its show pin to 1 and starts its view. Setting
 * the pin to 0 and then to 1 must start the view again. Last, the test view activity is built
 * directly and must be shown.
 */
package taldeVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import jalviRex.Communication.CommunicationFunctions;
import obdelin.ralretra.MainWindow;
import quadeLix.SerialApplicationManager;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import taldeVio.GUI.TestModuleView;
import taldeVio.MainView.TestView;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {

    @Test
    public void testButtonCreatesTheTestAppAndTheTestModuleOpensItsViews() throws Exception {
        AppHost host = new AppHost();
        MainWindow main = host.launch();
        // Takes the activity the launch started, so the later startNext calls return the
        // activities the module starts.
        host.startNext();
        AppHost.findByText(main.getWindow().getDecorView(), "Test").performClick();
        Connector testConnector = (Connector) SystemApplicationManager.GetConnectorId(200, 1000);
        assertTrue(testConnector.getTool() instanceof SerialApplicationManager);

        // a module made by its class name in pin 2 of a new connector of the test app
        CommunicationFunctions.CreateConnector(main.ModuleConnector, 200, 1001L);
        CommunicationFunctions.WritePinValue(main.ModuleConnector, 200, 1001L, 2L, "taldeVio.TestModule");
        Connector moduleConnector = (Connector) SystemApplicationManager.GetConnectorId(200, 1001);
        assertTrue(moduleConnector.getTool() instanceof TestModule);
        // Right after creation the module has already set its show pin to 1.
        assertEquals(1, moduleConnector.getPin(268441344).getValue());
        assertEquals(TestModuleView.class, host.startNext().getClass());
        // the show pin opens the view each time it is set to 1 again
        moduleConnector.getPin(268441344).setValue(0);
        moduleConnector.getPin(268441344).setValue(1);
        assertEquals(TestModuleView.class, host.startNext().getClass());

        // Built by Robolectric from an explicit intent, outside the app's own activity flow.
        TestView view = Robolectric.buildActivity(TestView.class, new Intent(main, TestView.class)).setup().get();
        assertTrue(view.getWindow().getDecorView().isShown());
        host.stop();
    }
}
