/*
 * Loads an XML app file through the loader module and checks how its values are parsed, then loads
 * a changed copy a second time. loadXmlFolder opens the loader as app 211 and walks the chooser to
 * ralretra/xml. The second load in the test reuses the loader and only confirms, since the chooser
 * opens on that folder.
 */
package pelleLix.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import taldeVio.TestModule;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderModuleTest {

    /**
     * Connector 6 carries the app pins with app id 160, and connector 1000 names its module. As
     * the asserts read them, Type 0 gives Integer values, 1 gives Long, 2 Float, 3 Double and 4
     * String.
     */
    static final String XML = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Root><ConnectorList>"
            + "<Connector ShowName=\"Application - Einstellungen\" ModuleName=\"\" Identifier=\"6\">"
            + "<Pin ShowName=\"Application ID\" Identifier=\"4177\" Type=\"0\" Value=\"160\" />"
            + "<Pin ShowName=\"Application Hersteller Code\" Identifier=\"268470274\" Type=\"0\" Value=\"1\" />"
            + "<Pin ShowName=\"Application Type\" Identifier=\"268470530\" Type=\"0\" Value=\"1\" />"
            + "<Pin ShowName=\"Application Version\" Identifier=\"268470786\" Type=\"4\" Value=\"1.00 R0\" />"
            + "<Pin ShowName=\"Application Beschreibung\" Identifier=\"268471042\" Type=\"4\" Value=\"\" />"
            + "</Connector>"
            + "<Connector ShowName=\"\" ModuleName=\"taldeVio.TestModule\" Identifier=\"1000\">"
            + "<Pin ShowName=\"Liste\" Identifier=\"268632321\" Type=\"0\" Value=\"{1;2;3;}\" />"
            + "<Pin ShowName=\"Leer\" Identifier=\"268632577\" Type=\"0\" Value=\"{}\" />"
            + "<Pin ShowName=\"Komma\" Identifier=\"268632833\" Type=\"3\" Value=\"1,5\" />"
            + "<Pin ShowName=\"Kommas\" Identifier=\"268633089\" Type=\"2\" Value=\"{0,5;-1,25}\" />"
            + "<Pin ShowName=\"Grosse\" Identifier=\"268633345\" Type=\"1\" Value=\"{1099511627776;-2}\" />"
            + "<Pin ShowName=\"Worte\" Identifier=\"268633601\" Type=\"4\" Value=\"{ab;cd}\" />"
            + "</Connector></ConnectorList></Root>";

    /** The XML rules: the five app pins, arrays in braces with ';' (a trailing one too, or none), decimal commas,
     * the connector's module by its ModuleName. */
    @Test
    public void loaderReadsArraysDecimalCommasAndTheModuleNameOfTheXmlFile() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // Takes the activity the launch started off the queue, so the next startNext in
        // loadXmlFolder returns the loader.
        host.startNext();
        File dir = new File(host.storage, "ralretra/xml");
        dir.mkdirs();
        Files.write(new File(dir, "app.cfg").toPath(), XML.getBytes(StandardCharsets.UTF_8));

        ApplicationLoaderModule loader = loadXmlFolder(host);

        Connector loaded = (Connector) SystemApplicationManager.GetConnectorId(160, 1000);
        assertTrue(loaded.getTool() instanceof TestModule);
        // The trailing ';' in {1;2;3;} adds no fourth element.
        assertArrayEquals(new Integer[] {1, 2, 3}, (Object[]) loaded.getPin(268632321).getValue());
        // An empty pair of braces gives the number 0, not an empty array.
        assertEquals(0, loaded.getPin(268632577).getValue());
        // The decimal comma in 1,5 is read as 1.5.
        assertEquals(1.5, loaded.getPin(268632833).getValue());
        assertArrayEquals(new Float[] {0.5f, -1.25f}, (Object[]) loaded.getPin(268633089).getValue());
        // 1099511627776 is 1 << 40, beyond the Integer range, so the Long type keeps it whole.
        assertArrayEquals(new Long[] {1L << 40, -2L}, (Object[]) loaded.getPin(268633345).getValue());
        assertArrayEquals(new String[] {"ab", "cd"}, (Object[]) loaded.getPin(268633601).getValue());

        // loading again, now app 170 from the folder the chooser opens on, adds only app 170
        Files.write(new File(dir, "app.cfg").toPath(), XML.replace("Value=\"160\"", "Value=\"170\"").getBytes(StandardCharsets.UTF_8));
        AppHost.findByText(loader.getWindow().getDecorView(), "Laden").performClick();
        // Confirms the chooser, which opens on ralretra/xml, so no folder needs picking.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        assertTrue(((Connector) SystemApplicationManager.GetConnectorId(170, 1000)).getTool() instanceof TestModule);
        assertNull(SystemApplicationManager.GetApplicationId(161));
        host.stop();
    }

    /** Opens the loader module (app 211), loads the folder ralretra/xml of the storage and gives the loader. */
    public static ApplicationLoaderModule loadXmlFolder(AppHost host) throws Exception {
        // Creating app 211 starts the loader activity that the next startNext returns.
        SystemApplicationManager.CreateNewApp(211);
        ApplicationLoaderModule loader = (ApplicationLoaderModule) host.startNext();
        AppHost.findByText(loader.getWindow().getDecorView(), "Laden").performClick();
        AppHost.choose("ralretra");
        AppHost.choose("xml");
        // Confirms the chosen folder; the run then gives the load time to finish before the caller
        // reads the apps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        return loader;
    }
}
