package jalviRex.Communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.AppHost;
import jalviRex.IConnector;
import jalviRex.Typen.AppCommand;
import jalviRex.Typen.PinType;
import obdelin.ralretra.MainWindow;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
public class CommunicationFunctionsTest {

    /** A pin created with a value holds it, and reading it back through the module system gives it again. */
    @Test
    public void everyPinTypeAndArrayRoundTripsThroughWriteAndRead() throws Exception {
        AppHost host = new AppHost();
        MainWindow main = host.launch();
        Connector m = main.ModuleConnector;
        SystemApplicationManager.CreateNewAppWithConnector(120, "Werte", 1000);
        Connector c = (Connector) SystemApplicationManager.GetConnectorId(120, 1000);
        Object[][] cases = {
            {PinType.Int32, -123456789}, {PinType.Int64, -1234567890123L}, {PinType.Float32, -1.5e7f},
            {PinType.Float64, -3.25e100}, {PinType.String, "Grüße;x"},
            {PinType.Int32, new Integer[] {1, -2, 300000}}, {PinType.Int64, new Long[] {1L, -2L, 1L << 40}},
            {PinType.Float32, new Float[] {1.5f, -2.25f, 3e9f}}, {PinType.Float64, new Double[] {1.5, -2.25, 3e100}},
            {PinType.String, new String[] {"ab", "", "cdefg", "h"}},
        };
        int id = 0x10030001;
        for (Object[] k : cases) {
            id += 256;
            CommunicationFunctions.CreatePin(m, 120, 1000, id, (PinType) k[0], k[1], "Wert");
            if (k[1] instanceof Object[]) {
                assertArrayEquals(k[0] + " stored", (Object[]) k[1], (Object[]) c.getPin(id).getValue());
                assertArrayEquals(k[0] + " read", (Object[]) k[1], (Object[]) CommunicationFunctions.ReadPinArray(m, 120, 1000, id, 0, 65535)[1]);
                // the reply carries the values under the id of the pin read
                assertTrue(k[0] + " reply", Arrays.asList((Integer[]) m.getPin(268469761L).getValue()).contains(id));
            } else {
                assertEquals(k[0] + " stored", k[1], c.getPin(id).getValue());
                assertEquals(k[0] + " read", k[1], CommunicationFunctions.ReadPinValue(m, 120, 1000L, id)[1]);
            }
        }
        host.stop();
    }

    /** An index search after a failed one reports success; a connector's external receive pin takes the int[]
     * it starts with and looks up the application it names. */
    @Test
    public void aSearchAfterAFailedOneSucceedsAndTheExternalReceivePinTakesAnIntArray() throws Exception {
        AppHost host = new AppHost();
        Connector m = host.launch().ModuleConnector;
        for (int index : new int[] {9999, 0}) {
            CommunicationFunctions.WritePinValue(m, 1, 3L, 7472L, index);
            CommunicationFunctions.WritePinValue(m, 1, 3L, 4224L, AppCommand.SearchIndex.ordinal());
        }
        assertEquals(1, CommunicationFunctions.ReadPinValue(m, 1, 3L, 7488)[1]);

        SystemApplicationManager.CreateNewAppWithConnector(121, "Werte", 1000);
        SystemApplicationManager.GetConnectorId(121, 1000).getPin(0x10009B01L).setValue(new int[] {0x10020501, 7777, 0x10020701, 5});
        assertTrue(ShadowLog.getLogsForTag("System").stream().anyMatch(log -> log.msg.contains("\"7777\"")));
        host.stop();
    }

    /** A connector made without an id takes the next free one and leaves the system connector in place. */
    @Test
    public void aConnectorWithoutAnIdTakesAFreeOne() {
        Application app = new Application(130);
        IConnector system = app.getConnector(1);
        assertNotEquals(1L, ((Connector) app.CreateConnector()).getIdentifier());
        assertSame(system, app.getConnector(1));
    }

    /** Each Create sent to the connection manager (app 5, connector 7) gets a connector of its own. */
    @Test
    public void eachCreateOfTheConnectionManagerGetsItsOwnConnector() throws Exception {
        AppHost host = new AppHost();
        Connector m = host.launch().ModuleConnector;
        CommunicationFunctions.WritePinValue(m, 5, 7L, 268472065L, 6);
        Object first = CommunicationFunctions.ReadPinValue(m, 5, 7L, 268471809)[1];
        CommunicationFunctions.WritePinValue(m, 5, 7L, 268472065L, 0xA);
        CommunicationFunctions.WritePinValue(m, 5, 7L, 268472065L, 6);
        Object second = CommunicationFunctions.ReadPinValue(m, 5, 7L, 268471809)[1];
        assertNotEquals(first, second);
        host.stop();
    }
}
