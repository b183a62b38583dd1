package rensaTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Typen.PinType;
import obdelin.ralretra.MainWindow;
import pelleLix.GUI.ApplicationLoaderModuleTest;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import taldeVio.TestModule;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSaverTest {

    /** The saver module writes app 150 to the XML file of a folder; the loader module reads it back as a new app. */
    @Test
    public void savedAppIsLoadedBackFromTheXmlFile() throws Exception {
        AppHost host = new AppHost();
        MainWindow main = host.launch();
        host.startNext();
        Connector m = main.ModuleConnector;
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(150, "Werte", 1000, "taldeVio.TestModule");
        host.startNext();
        CommunicationFunctions.CreatePin(m, 150, 1000, 0x10030101, PinType.Int32, 4711, "Zahl");
        CommunicationFunctions.CreatePin(m, 150, 1000, 0x10030201, PinType.Float64, new Double[] {1.5, -2.5}, "Reihe");
        CommunicationFunctions.CreatePin(m, 150, 1000, 0x10030301, PinType.String, "Text", "Name");
        CommunicationFunctions.CreatePin(m, 150, 1000, 0x10030401, PinType.Float32, 2.5f, "Komma");

        // the saver, a module made by its class name: the app's id, the folder, then the save pin
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(210, "Speichern", 1000, "rensaTec.ApplicationSaver");
        File dir = new File(host.storage, "ralretra/xml");
        dir.mkdirs();
        CommunicationFunctions.WritePinValue(m, 210, 1000, 0x10009F01L, 150L);
        CommunicationFunctions.WritePinValue(m, 210, 1000, 0x10005902L, dir.getPath());
        CommunicationFunctions.WritePinValue(m, 210, 1000, 0x10009E01L, 1);
        String xml = new String(Files.readAllBytes(new File(dir, "test.cfg").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<Connector ShowName=\"\" ModuleName=\"\" Identifier=\"1000\">"));
        assertTrue(xml, xml.contains("Identifier=\"268632577\" Type=\"3\" Value=\"{1.5;-2.5}\""));
        assertTrue(xml, xml.contains("Identifier=\"268475137\" Type=\"0\" Value=\"{}\""));
        // the send and receive buffers are not saved: loaded back, their commands would run again
        assertFalse(xml, xml.contains("Identifier=\"268469505\"") || xml.contains("Identifier=\"268469761\""));

        // the loader opens its window; its load button lets the user choose the folder
        ApplicationLoaderModuleTest.loadXmlFolder(host);

        // 150 is taken, so the app comes back as the next free id
        Connector loaded = (Connector) SystemApplicationManager.GetConnectorId(151, 1000);
        assertTrue(loaded.getTool() instanceof TestModule);
        assertEquals(4711, loaded.getPin(0x10030101).getValue());
        assertArrayEquals(new Double[] {1.5, -2.5}, (Object[]) loaded.getPin(0x10030201).getValue());
        assertEquals("Text", loaded.getPin(0x10030301).getValue());
        assertEquals(2.5f, loaded.getPin(0x10030401).getValue());
        host.stop();
    }
}
