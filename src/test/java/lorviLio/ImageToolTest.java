/*
 * Checks that the image tool shows the PNG bytes written to its image pin, both on a page opened
 * after login and as a module created directly in the system. png draws a PNG and packs it into
 * ints, and shown reads the bitmap back off the tool's ImageView. Bytes that do not decode keep
 * the last image, and a plain number clears it.
 */
package lorviLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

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
 * Native graphics mode makes Bitmap encode real PNG data and return real pixels, which png and the
 * pixel check rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app from its launcher and logs in
public class ImageToolTest {

    private static final long IMAGE = 268616451L;

    /** A PNG packed four bytes to an int, first byte highest, as the page's image picker packs a file. */
    private static Integer[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        // Rounds up to whole ints: 69 bytes give 18 ints, the last holding one byte and three zero
        // bytes of padding.
        Integer[] data = new Integer[(bytes.length + 3) / 4];
        for (int i = 0; i < data.length; i++) {
            int v = 0;
            for (int b = 0; b < 4; b++)
                v |= (4 * i + b < bytes.length ? bytes[4 * i + b] & 0xFF : 0) << (24 - 8 * b);
            data[i] = v;
        }
        return data;
    }

    private static Bitmap shown(Connector image) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) image.getTool().getToolContainer()).getDrawable();
        // Null when the view has no drawable, which the clearing test expects.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void anImageToolOnAPageShowsTheImageBytesOfItsPin() throws Exception {
        AppHost host = new AppHost();
        host.server.addAccount("anna@example.com", "geheim", "lorviLio.ImageTool");
        host.logIn("anna@example.com", "geheim");
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        Connector image = AppHost.addTool(page, R.id.buttonAddImageTool);
        assertSame(page.getRootView().findViewById(R.id.mainGrid), image.getTool().getToolContainer().getParent());
        image.getPin(IMAGE).setValue(png(40, 30, Color.RED));
        host.run(200);
        assertEquals(40, shown(image).getWidth());
        assertEquals(30, shown(image).getHeight());
        // Reads the centre of the 40 by 30 image to check that the colour survived encoding and
        // decoding.
        assertEquals(Color.RED, shown(image).getPixel(20, 15));
        host.stop();
    }

    @Test
    public void undecodableBytesKeepTheImageAndANumberClearsIt() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(300, "Bild", 4096L, "lorviLio.ImageTool");
        Connector image = (Connector) SystemApplicationManager.GetConnectorId(300, 4096L);
        image.getPin(IMAGE).setValue(png(8, 6, Color.BLUE));
        // Two ints that are not a PNG; the 8 pixel wide image stays shown.
        image.getPin(IMAGE).setValue(new Integer[] { 0x01020304, 0x05060708 });
        assertEquals(8, shown(image).getWidth());
        image.getPin(IMAGE).setValue(0);
        assertNull(shown(image));
        host.stop();
    }
}
