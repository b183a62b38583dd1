/*
 * Opens the system module browser from the launcher's options menu, uses its three spinners to
 * select app 77, its connector 175 and pin 0x10001700, and then edits that pin. The browser and
 * each later activity are taken from host.startNext in the order they are started. Confirming a
 * numeric value writes it to the pin, and writing 10 starts the logger window; text that is not a
 * number leaves the pin unchanged.
 */
package de.ralretra.trijektapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import host.AppHost;
import obdelin.ralretra.MainWindow;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import velveNix.GUI.LoggerMainWindow;

@RunWith(RobolectricTestRunner.class)
public class SystemModuleBrowserTest {

    @Test
    public void launcherMenuOpensTheBrowserThatShowsAndEditsAPin() throws Exception {
        AppHost host = new AppHost();
        MainWindow main = host.launch();
        host.startNext();
        // onCreateOptionsMenu fills a RoboMenu so that the browser item can be found and passed to
        // onOptionsItemSelected like a real selection.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.system_module_browser));
        SystemModuleBrowser browser = (SystemModuleBrowser) host.startNext();

        // app 77 (the logger tool), its connector 175, the show pin of its window
        Spinner apps = (Spinner) browser.findViewById(R.id.spinner_applications);
        Spinner connectors = (Spinner) browser.findViewById(R.id.spinner_connectors);
        Spinner pins = (Spinner) browser.findViewById(R.id.spinner_pins);
        // The spinner position is app 77's index in GetApplicationList, so this relies on the
        // spinner listing apps in that order.
        apps.setSelection(SystemApplicationManager.GetApplicationList().indexOf(SystemApplicationManager.GetApplicationId(77)));
        host.run(200);
        // the connector spinner stays at its place, the pins listed are those of the new app's connector there
        assertSame(((Connector) connectors.getSelectedItem()).PinList().get(0), pins.getItemAtPosition(0));
        Connector connector = (Connector) SystemApplicationManager.GetConnectorId(77, 175);
        // App 77 has four connectors, and index 3 is the one equal to connector 175.
        assertEquals(4, connectors.getCount());
        connectors.setSelection(3);
        host.run(200);
        assertEquals(connector, connectors.getSelectedItem());
        assertEquals(connector.PinList().size(), pins.getCount());
        // The pin is selected by its index in PinList, which relies on the pin spinner listing
        // pins in that order.
        pins.setSelection(connector.PinList().indexOf(connector.getPin(0x10001700)));
        host.run(200);
        EditText value = (EditText) browser.findViewById(R.id.pinValue);
        // The pin's current value 1 is shown as the text "1".
        assertEquals("1", value.getText().toString());

        // 10 is the value that shows the logger window
        value.setText("10");
        browser.findViewById(R.id.confirmButton).performClick();
        assertEquals(10, connector.getPin(0x10001700).getValue());
        assertEquals(LoggerMainWindow.class, host.startNext().getClass());
        // text that is no number leaves the pin as it is
        value.setText("zehn");
        browser.findViewById(R.id.confirmButton).performClick();
        assertEquals(10, connector.getPin(0x10001700).getValue());
        host.stop();
    }
}
