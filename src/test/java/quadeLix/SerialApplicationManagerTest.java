/*
 * Round-trips an app through the serial application manager. After the stored account has logged
 * in, app 150 gets connector 1000 with one pin per entry of VALUES; it is saved to ralretra/usr
 * through the manager tool and then deleted. Writing a pin of the connector module opens the
 * manager's view, whose load dialog is walked to the same folder. Afterwards connector 1000 of app
 * 150 must hold every pin again with its type, name and value, so the create loop and the check
 * loop must step the pin ids the same way.
 */
package quadeLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;
import obdelin.ralretra.MainWindow;
import quadeLix.GUI.SerialApplicationManagerView;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

@RunWith(RobolectricTestRunner.class)
public class SerialApplicationManagerTest {

    /**
     * Pairs of a pin type and the value stored under it: a scalar and an array for each of the
     * five types. They include a string with an umlaut and a semicolon, and an empty string inside
     * an array.
     */
    static final Object[][] VALUES = {
        {PinType.Int32, -123456789}, {PinType.Int64, -1234567890123L}, {PinType.Float32, -1.5e7f},
        {PinType.Float64, -3.25e100}, {PinType.String, "Grüße;x"},
        {PinType.Int32, new Integer[] {1, -2, 300000}}, {PinType.Int64, new Long[] {1L, -2L, 1L << 40}},
        {PinType.Float32, new Float[] {1.5f, -2.25f, 3e9f}}, {PinType.Float64, new Double[] {1.5, -2.25, 3e100}},
        {PinType.String, new String[] {"ab", "", "cdefg", "h"}},
    };

    /** App 150 with a pin of every type is saved to ralretra/usr, deleted, and loaded back through the view. */
    @Test
    public void savesAnAppAndItsViewLoadsItBackFromTheChosenFolder() throws Exception {
        AppHost host = new AppHost();
        // The app logs in in the background with the credentials stored under AuthInfo before
        // launch, so no login screen is driven here.
        RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", 0).edit()
                .putString("Email", "demo@example.org").putString("Password", "6e5e58f45bda5be953e63b78503d02f3").commit();
        MainWindow main = host.launch();
        // the stored account logs in in the background, then the slider opens
        assertTrue(host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000));
        host.startNext();
        Connector m = main.ModuleConnector;
        SystemApplicationManager.CreateNewAppWithConnector(150, "Speichertest", 1000);
        // Each pass adds 256 before use, so the ten pins get ids 0x10030101, 0x10030201 up to
        // 0x10030A01. Their names carry the decimal id, such as "Wert 268632321".
        int id = 0x10030001;
        for (Object[] k : VALUES)
            CommunicationFunctions.CreatePin(m, 150, 1000, id += 256, (PinType) k[0], k[1], "Wert " + id,
                    SaveFileType.Configuration, PinSaveType.StructureAndData);

        SerialApplicationManager manager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(m, 90, 175);
        File usr = new File(host.storage, "ralretra/usr");
        manager.SaveApplicationToFile(usr + "/", new ApplicationAttributeObject(SystemApplicationManager.GetApplicationId(150)));
        assertTrue(new File(usr, "app_150.tbx").length() > 0);
        SystemApplicationManager.DeleteApplication(150);
        assertNull(SystemApplicationManager.GetApplicationId(150));

        // Writing 1 to pin 0x10001700 of the connector module is followed by the start of the
        // SerialApplicationManagerView that startNext returns.
        CommunicationFunctions.WritePinValue(m, 90, 175, 0x10001700, 1);
        SerialApplicationManagerView view = (SerialApplicationManagerView) host.startNext();
        AppHost.findByText(view.getWindow().getDecorView(), "Laden").performClick();
        AppHost.choose("ralretra");
        AppHost.choose("usr");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);

        Connector loaded = (Connector) SystemApplicationManager.GetConnectorId(150, 1000);
        id = 0x10030001;
        for (Object[] k : VALUES) {
            Pin pin = (Pin) loaded.getPin(id += 256);
            assertEquals(k[0], pin.getPinType());
            assertEquals("Wert " + id, pin.getShowName());
            // Arrays come back as object arrays and are compared element by element, since equals
            // on arrays compares only identity.
            if (k[1] instanceof Object[])
                assertArrayEquals((Object[]) k[1], (Object[]) pin.getValue());
            else
                assertEquals(k[1], pin.getValue());
        }
        host.stop();
    }
}
