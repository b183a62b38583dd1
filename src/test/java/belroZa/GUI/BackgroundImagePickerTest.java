/*
 * Checks the page-background picker opened from the collection screen's menu. A colour from the
 * colour dialog goes to the shown page only, or to all pages. A gallery or web image becomes the
 * shown page's background, turned upright, and a failed image write leaves the background
 * unchanged. A landscape page shows a message until the screen is turned. A second page is added
 * first so that "shown page" and "all pages" differ, and every step works on that page and the
 * same picker.
 */
package belroZa.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import de.ralretra.trijektapplication.R;
import host.AppHost;
import jalviRex.DisplayOrientation;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundImagePickerTest {

    @Test
    public void setsTheColourOrImageOfTheShownPageOrTheColourOfAllPages() throws Exception {
        Collection c = new Collection("*");
        Connector switching = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector;
        DefaultWorkspaceFragment page1 = c.page();
        // Creates a second page app with id 100001. Writing both ids to the switching tool's pin
        // adds it to the collection after the first page.
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(100001L, "ralretra Seite", 4096L, "belroZa.WorkspaceTool");
        switching.getPin(268611841L).setValue(new Long[] { page1.getWorkspaceConnector().getAppIdentifier(), 100001L });
        c.host.run(300);
        // Swiping makes the new page the shown one, which the picker must then target.
        c.swipe(true);
        DefaultWorkspaceFragment page2 = c.page();

        // the collection screen's menu opens the picker for the page shown
        RoboMenu menu = new RoboMenu(c.activity);
        c.activity.onCreateOptionsMenu(menu);
        assertEquals("Seitenhintergrund", menu.getItem(0).getTitle());
        c.activity.onOptionsItemSelected(menu.getItem(0));
        BackgroundImagePicker picker = (BackgroundImagePicker) c.host.startNext();
        // The picker takes its page from a static field, here the shown second page.
        assertEquals(100001L, BackgroundImagePicker.workspaceConnector.getAppIdentifier());

        AppHost.findByText(picker.getWindow().getDecorView(), "Farbe wählen").performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        // Letting the dialog lay out first gives the hue view its width, so the touch lands at its
        // middle instead of at 0.
        c.host.run(100);
        View hue = colours.findViewById(R.id.top);
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, 0, 0));
        int picked = ((ColorPickerDialog) colours).getSelectedColor();
        colours.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(picked, background(page2));
        // Until "all pages" is pressed, the first page keeps its own colour.
        assertNotEquals(picked, background(page1));
        AppHost.findByText(picker.getWindow().getDecorView(), "Farbe für alle Seiten").performClick();
        assertEquals(picked, background(page1));
        // Both pages now count as changed and are listed to be saved.
        assertEquals(2, c.activity.getPagesToSaveList().size());

        // an image from the gallery becomes the shown page's background, turned upright as its EXIF data says
        AppHost.findByText(picker.getWindow().getDecorView(), "Bild wählen").performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The same 60 by 40 picture is kept as PNG for the web address case and written as JPEG
        // for the gallery case.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF20A040);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        File photo = new File(c.host.storage, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 means the stored image must be turned 90 degrees clockwise to stand
        // upright. The 60 by 40 picture is therefore expected back as 40 wide and 60 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        Uri uri = Uri.parse("content://media/external/images/media/8");
        // The supplier makes a new stream on each read, so the same content address can be used
        // again in the failing case further down.
        shadowOf(picker.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Once an image is set, the page's background pin holds an Integer[].
        assertTrue(page2.getWorkspaceConnector().getPin(268616451L).getValue() instanceof Integer[]);
        ImageView shown = (ImageView) page2.getRootView().findViewById(R.id.backgroundImage);
        Bitmap upright = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(40, upright.getWidth());
        assertEquals(60, upright.getHeight());
        AppHost.findByText(picker.getWindow().getDecorView(), "Bild entfernen").performClick();
        assertNull(shown.getDrawable());
        // so does one picked by its web address
        c.host.server.addFile("files/bild.png", png.toByteArray());
        AppHost.findByText(picker.getWindow().getDecorView(), "Bild wählen").performClick();
        pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // This result carries an http address on the host's server instead of a content address.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(c.host.server.baseUrl() + "/files/bild.png")));
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        // an image that cannot be written (its folder is a file) leaves the background as it was
        File images = new File(c.host.storage, "MyFolder/Images");
        for (File f : images.listFiles())
            f.delete();
        images.delete();
        images.createNewFile();
        Object before = page2.getWorkspaceConnector().getPin(268616451L).getValue();
        AppHost.findByText(picker.getWindow().getDecorView(), "Bild wählen").performClick();
        pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // assertSame requires the very same pin value object, so a failed write must leave the pin
        // untouched.
        assertSame(before, page2.getWorkspaceConnector().getPin(268616451L).getValue());
        AppHost.findByText(picker.getWindow().getDecorView(), "Bild entfernen").performClick();
        AppHost.findByText(picker.getWindow().getDecorView(), "Schließen").performClick();
        assertTrue(picker.isFinishing());

        // a landscape page held upright says it cannot be shown, turned it shows its tools again
        View label = c.addTool(R.id.buttonAddLabel, 40, 60);
        // Setting the page's orientation pin to Horizontal while the screen is upright hides the
        // tools behind a message.
        page2.getWorkspaceConnector().getPin(268646401L).setValue(DisplayOrientation.Horizontal.ordinal());
        TextView message = (TextView) c.grid().findViewById(R.id.textViewMessage);
        assertTrue(message.getText().toString().contains("Hochformat"));
        assertNull(label.getParent());
        // Display rotation, the resource qualifiers and the configuration change together turn the
        // device. The page then drops the message and puts the label back in its grid.
        shadowOf(c.activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RuntimeEnvironment.setQualifiers("+land");
        c.controller.configurationChange(c.activity.getResources().getConfiguration());
        assertNull(c.grid().findViewById(R.id.textViewMessage));
        assertSame(c.grid(), label.getParent());
        c.host.stop();
    }

    /**
     * Fails with a ClassCastException if the grid's background is not a plain colour.
     */
    private static int background(DefaultWorkspaceFragment page) {
        return ((ColorDrawable) page.getRootView().findViewById(R.id.mainGrid).getBackground()).getColor();
    }
}
