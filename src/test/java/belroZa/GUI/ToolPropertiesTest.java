/*
 * Exercises the properties dialog of several tools tab by tab, checking that Save writes the
 * tool's pins and redraws its view while Cancel writes nothing. The properties helper opens the
 * dialog from a tool's menu, can switch to a tab, and runs the host for 100 ms. type fills a text
 * field, and pin reads a value back through the tool's connector. The single test moves from the
 * general tab of each tool kind to the image chooser, then to the colour picker with its
 * favourites, and finally to the alert list, all on the Collection held in the field.
 */
package belroZa.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.ralretra.trijektapplication.R;
import selroVia.SystemApplicationManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolPropertiesTest {

    /**
     * Set at the start of the test so that the properties helper can reach the host.
     */
    private Collection c;

    @Test
    public void theTabsWriteThePinsOnSaveAndTheToolsRedraw() throws Exception {
        c = new Collection("*");

        // general tab of each tool: Save writes the width, Cancel writes nothing
        View label = c.addTool(R.id.buttonAddLabel, 10, 10);
        Dialog props = properties(label, 0);
        // left and resumed with the dialog open, the page holds the orientation it was left in
        c.controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.activity.getRequestedOrientation());
        type(props, R.id.editLabelText, "Drehzahl");
        type(props, R.id.editLabelWidth, "30");
        props.findViewById(R.id.confirmButton).performClick();
        assertEquals("Drehzahl", ((TextView) label).getText().toString());
        // Pin 268474625 holds the width here, and the loop below reads the same pin for every
        // other tool kind.
        assertEquals(30f, ((Number) pin(label, 268474625L)).floatValue(), 0.01);
        props = properties(label, 0);
        type(props, R.id.editLabelText, "Verworfen");
        props.findViewById(R.id.cancelButton).performClick();
        // After Cancel the text pin still holds the value saved earlier, not "Verworfen".
        assertEquals("Drehzahl", pin(label, 268439554L));
        // Each row pairs an add-tool button with the size field of that tool's dialog; the gauge
        // uses editSize instead of editWidth, yet its value lands in the same pin 268474625.
        int[][] tools = { { R.id.buttonAddBarDisplay, R.id.editWidth }, { R.id.buttonAddBarLabel, R.id.editWidth },
                { R.id.buttonAddCircularGauge, R.id.editSize }, { R.id.buttonAddButton, R.id.editWidth } };
        for (int[] tool : tools) {
            View view = c.addTool(tool[0], 10, 100);
            props = properties(view, 0);
            type(props, tool[1], "22");
            props.findViewById(R.id.confirmButton).performClick();
            assertEquals(22f, ((Number) pin(view, 268474625L)).floatValue(), 0.01);
        }
        // no Tools entry shows the memo's button in the add-tool dialog: made as that button does
        c.page().CreateNewTool("alreDex.MemoTool");
        // The memo view is taken as the grid's last child, read right after CreateNewTool.
        View memo = c.grid().getChildAt(c.grid().getChildCount() - 1);
        props = properties(memo, 0);
        type(props, R.id.editOnlyText, "Ölstand prüfen");
        props.findViewById(R.id.confirmButton).performClick();
        assertEquals("Ölstand prüfen", pin(memo, 268439554L));

        // image: the picture chosen in the gallery is stored in the tool and shown
        View image = c.addTool(R.id.buttonAddImageTool, 10, 200);
        props = properties(image, 0);
        props.findViewById(R.id.buttonChooseImage).performClick();
        // The choose button starts an ACTION_PICK activity for result, and the shadow hands back
        // that intent so the result below can be delivered against it.
        Intent pick = shadowOf(c.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The 40 by 30 size is what the shown bitmap is checked against after the picture is
        // decoded from the PNG bytes.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on each call, so the URI can be opened more than once.
        shadowOf(c.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(c.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        props.findViewById(R.id.confirmButton).performClick();
        // The picture is stored in the pin as an Integer array, not as a Bitmap or a URI.
        assertTrue(pin(image, 268616451L) instanceof Integer[]);
        Bitmap shown = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        // colour tab: a colour picked, kept as favourite (app 73) and loaded from there again
        props = properties(label, R.id.buttonColor);
        props.findViewById(R.id.buttonColorText).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        c.host.run(100);
        View hue = picker.findViewById(R.id.top);
        // The down event has downTime, eventTime and metaState 0, and its x is a third of the hue
        // view's width, e.g. 100 for a view 300 pixels wide.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hue.getWidth() / 3f, 0, 0));
        int picked = ((ColorPickerDialog) picker).getSelectedColor();
        // The picked colour must differ from the current text colour; otherwise the final asserts
        // could pass without the picker having any effect.
        assertNotEquals(((TextView) label).getCurrentTextColor(), picked);
        // Favourite field 2 is selected before Save, and the same field is selected before Load
        // below, so both address the same slot.
        picker.findViewById(R.id.favColorField2).performClick();
        picker.findViewById(R.id.buttonSaveColor).performClick();
        // The favourites are read from app 73, connector 175, pin 268633346 as a single string
        // that splits on ';' into five entries.
        String favourites = (String) SystemApplicationManager.GetConnectorId(73L, 175L).getPin(268633346L).getValue();
        assertEquals(5, favourites.split(";").length);
        picker.findViewById(R.id.buttonConfirm).performClick();
        props.findViewById(R.id.buttonColorBackground).performClick();
        // The background button opens a new picker, so it is fetched again as the latest dialog.
        picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.favColorField2).performClick();
        picker.findViewById(R.id.buttonLoadColor).performClick();
        // Loading field 2 restores the saved colour even though this picker was opened for the
        // background.
        assertEquals(picked, ((ColorPickerDialog) picker).getSelectedColor());
        picker.findViewById(R.id.buttonConfirm).performClick();
        props.findViewById(R.id.confirmButton).performClick();
        assertEquals(picked, ((TextView) label).getCurrentTextColor());
        // Confirming the properties applies both choices: the text colour and the ColorDrawable
        // background both equal picked.
        assertEquals(picked, ((ColorDrawable) label.getBackground()).getColor());

        // alerts tab: a new alert on the label's value is listed
        props = properties(label, R.id.buttonAlerts);
        props.findViewById(R.id.buttonAddAlert).performClick();
        // The alert editor is the latest dialog after the add button is pressed; only its title
        // and From field are filled.
        Dialog alert = ShadowDialog.getLatestDialog();
        type(alert, R.id.editTextAlarmTitle, "Zu schnell");
        type(alert, R.id.editTextFrom, "6000");
        alert.findViewById(R.id.saveButton).performClick();
        ListView alerts = (ListView) props.findViewById(R.id.listViewAlerts);
        assertEquals(1, alerts.getAdapter().getCount());
        // The list item's toString gives the alert title.
        assertEquals("Zu schnell", alerts.getAdapter().getItem(0).toString());
        c.host.stop();
    }

    private Dialog properties(View tool, int tab) {
        Collection.menu(tool).findViewById(R.id.buttonShowProperties).performClick();
        Dialog props = ShadowDialog.getLatestDialog();
        // Tab 0 means no tab is clicked, so the dialog stays on the tab it opens with.
        if (tab != 0)
            props.findViewById(tab).performClick();
        c.host.run(100);
        return props;
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static Object pin(View tool, long pin) {
        // Reads through the tool's connector, so the value comes from the stored pin rather than
        // from the view.
        return Collection.connector(tool).getPin(pin).getValue();
    }
}
