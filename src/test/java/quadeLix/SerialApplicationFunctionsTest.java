/*
 * Checks the byte layout that SaveApplication and SavePinValue write, and the helpers that read an
 * app id, a file name and a version code from .tbx files. words() turns any file into its 32-bit
 * words, which both tests compare against expected arrays. The second test writes a file with old
 * keys by hand and sees version code 0. It then converts the file in place and sees 100, the same
 * code a freshly saved file gives.
 */
package quadeLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalviRex.Typen.AppCommand;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.PinAttributeObject;
import quadeLix.GUI.SerialApplicationManagerView;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/** The .tbx file: (key, value) records of two 32-bit words, each low byte first, and the readers of it. */
@RunWith(RobolectricTestRunner.class)
public class SerialApplicationFunctionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the whole file and splits it into little-endian ints: a 144-byte file gives 36 words,
     * and the integer division drops any trailing bytes beyond a multiple of four.
     */
    static int[] words(File file) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int[] w = new int[b.capacity() / 4];
        for (int i = 0; i < w.length; i++)
            w[i] = b.getInt();
        return w;
    }

    @Test
    public void savedRecordsAreLowByteFirstPairsAndNameTheirApp() throws Exception {
        Connector sender = new Connector(175);
        sender.setAppIdentifier(90);
        ApplicationAttributeObject app = new ApplicationAttributeObject();
        app.Id = 150;
        PinAttributeObject pin = new PinAttributeObject();
        pin.AppId = 150;
        pin.ConnectorId = 1000;
        pin.Id = 0x10030101;
        pin.Value = -2;
        File file = new File(folder.getRoot(), "app_150.tbx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            SerialApplicationFunctions.SaveApplication(sender, out, app);
            SerialApplicationFunctions.SavePinValue(sender, out, pin);
        }
        int create = AppCommand.CreateAdd.ordinal();
        // Each save adds a block that opens with the record (0x1002A201, 1) and closes with
        // (0x1002A301, 1). The app block has ten records: the sender's 90 and 175, the app Id 150
        // under 0x1051 and the CreateAdd ordinal under 0x1080. The pin block has eight records:
        // 150 and 1000 as its app and connector, then the pin's Id as key with -2 as value.
        assertArrayEquals(new int[] {
                0x1002A201, 1, 0x10020101, 90, 0x10020301, 175, 0x10020501, 1, 0x10020701, 3,
                0x1002A401, 0, 0x1051, 150, 0x1002A401, 0, 0x1080, create, 0x1002A301, 1,
                0x1002A201, 1, 0x10020101, 90, 0x10020301, 175, 0x10020501, 150, 0x10020701, 1000,
                0x1002A401, 0, 0x10030101, -2, 0x1002A301, 1}, words(file));

        assertEquals(150, SerialApplicationManagerView.GetAppIdOfFile(file.getPath()));
        assertEquals(150, SystemApplicationManager.GetAppIdOfFileName(file.getPath()));
        assertEquals(file.getAbsolutePath(), SystemApplicationManager.GetFileNameOfAppId(150, folder.getRoot().getPath()));
        assertEquals(100, SystemApplicationManager.GetVersionsCodeOfFileName(file));
    }

    @Test
    public void conversionGivesOldKeysAndTheConnectionPinIdsTheirNewIds() throws Exception {
        // old ids: 0x10002A21 is 0x1002A201, 0x10002011 is 0x10020101; 0xFA91 holds a pin id, 0xFA41 an app id
        int[] old = {0x10002A21, 1, 0x10002011, 90, 0xFA41, 0x10001101, 0xFA91, 0x10003011, 0x1051, 150};
        int[] converted = {0x1002A201, 1, 0x10020101, 90, 0xFA41, 0x10001101, 0xFA91, 0x10030101, 0x1051, 150};
        File file = new File(folder.getRoot(), "app_150.tbx");
        ByteBuffer b = ByteBuffer.allocate(old.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int w : old)
            b.putInt(w);
        Files.write(file.toPath(), b.array());
        assertEquals(0, SystemApplicationManager.GetVersionsCodeOfFileName(file));

        // convertTbxFile rewrites the file in place. The keys and the value under 0xFA91 change,
        // while the value 0x10001101 under 0xFA41 is left as it was.
        SystemApplicationManager.convertTbxFile(file);
        assertArrayEquals(converted, words(file));
        assertEquals(100, SystemApplicationManager.GetVersionsCodeOfFileName(file));
    }
}
