/*
 * Lets the user choose the background of a workspace page, either a color or an image. onCreate
 * reads the current page's app id through pins of the switching tool's module connector, finds
 * that app's "belroZa.WorkspaceTool" connector and keeps it in the static workspaceConnector, then
 * previews the stored color and image. The button handlers write the color pin or the image pin,
 * then set unsafeChange and call addPageForChange on WorkspaceSwitchingToolActivity.instance. A
 * picked image first goes through compressImage, which downsamples it, scales it to the display,
 * rotates it by EXIF and writes a JPEG, and then through setImageToBackground, which packs that
 * file's bytes into an Integer array for the pin.
 */
package belroZa.GUI;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import jalviRex.BitConverter;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Extras;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import ralneNix.GUI.PageCollectionSlider;

import belroZa.WorkspaceSwitchingTool;

/**
 * Screen opened from the workspace switching tool; it reads that activity's shared state in
 * onCreate and writes its changes back to the same pins and flags.
 */
public class BackgroundImagePicker extends ActionBarActivity
{

    private final static int SELECT_COLOR = 200;
    private final static int SELECT_PHOTO = 100;
    private WorkspaceSwitchingTool switchingTool;
    /**
     * Static, so the chosen connector is shared by all instances. It stays null when no connector
     * named "belroZa.WorkspaceTool" is found, and the handlers below then change nothing.
     */
    public static Connector workspaceConnector;
    private boolean unsafeChange;
    private DefaultWorkspaceFragment currentPage;
    // WorkspaceSwitchingTool connector
    private Connector moduleConnector;

    // Pages which needs to be saved
    private Hashtable<Long, DefaultWorkspaceFragment> pagesToSaveList;
    /**
     * App ids of the pages, in reversed pin order, filled once in onCreate and reused by
     * buttonSetColorToAllPagesOfCollectionClicked to reach every page.
     */
    private List<Long> currentAppIds = new ArrayList<Long>();
    private Connector lastSwitchingToolConnector = null;
    /**
     * Used only by compressImage to take the display size as the largest size for a picked image.
     */
    private WindowManager winMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_image_picker);

        // These lines need MainWindow.currentTool to be a WorkspaceSwitchingTool and
        // WorkspaceSwitchingToolActivity.instance to be set, otherwise the casts or dereferences
        // throw before any view is filled.
        switchingTool = (WorkspaceSwitchingTool) MainWindow.currentTool;
        lastSwitchingToolConnector = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector;
        unsafeChange = WorkspaceSwitchingToolActivity.instance.unsafeChange;
        pagesToSaveList = WorkspaceSwitchingToolActivity.instance.getPagesToSaveList();

        currentPage = (DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem;

        moduleConnector = (Connector) ((WorkspaceSwitchingTool) switchingTool).getModuleConnector();
        winMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // ###########################################################################################################
        // Check the correct connector of the current application
        // ###########################################################################################################
        // AppId of this workspace switching tool
        int switchingToolAppId = (Integer) CommunicationFunctions.ReadPinValue(this.moduleConnector, 60, 175L, 6689)[1];

        // Each ReadPin call returns an array whose element [1] holds the value, so only that
        // element is examined below.
        Object[] curAppId_object = CommunicationFunctions.ReadPinArray(moduleConnector, switchingToolAppId, 0xAF, 0x1002B101, 0x00000000, -1);

        // On known error, abort execution
        if (curAppId_object[1] instanceof String || curAppId_object[1] instanceof String[]) { return; }

        // Array of Integer or int
        else if (curAppId_object[1] instanceof Integer[] || curAppId_object[1] instanceof int[])
        {
            // Each id is widened to long so both branches fill the same List<Long>.
            for (Integer id : (Integer[]) curAppId_object[1])
                currentAppIds.add((long) id);
        }
        // Otherwise an Object array of Long ids
        else
        {
            // Only this branch skips zero entries, so a Long array like {5, 0, 7} yields the ids 5
            // and 7.
            for (Object idObject : (Object[]) curAppId_object[1])
            {
                long id = (Long) idObject;
                if (id != 0)
                    currentAppIds.add(id);
            }
        }

        // AppId @ position
        int appPos = (Integer) CommunicationFunctions.ReadPinValue(this.moduleConnector, switchingToolAppId, 0xAFL, 0x1A10)[1];

        // Reversing makes appPos count from the other end of the pin array; with ids [5, 7, 9] and
        // appPos 0 the chosen id is 9.
        Collections.reverse(currentAppIds);
        // An empty list leaves no page to edit, so the screen closes at once.
        if (currentAppIds.size() == 0)
        {
            finish();
            return;
        }

        long currentAppId = currentAppIds.get(appPos).longValue();
        Application app = SystemApplicationManager.GetApplicationId(currentAppId);

        // Only the first connector named "belroZa.WorkspaceTool" is taken, because of the break
        // below; an app without one leaves workspaceConnector as it was and shows nothing.
        for (int i = 0; i < app.ConnectorCount(); i++)
        {
            Connector connector = (Connector) app.getConnectorByIndex(i);
            if ((connector != null) && (connector.getModuleName() != null) && (connector.getModuleName().equals("belroZa.WorkspaceTool")))
            {
                workspaceConnector = connector;

                IPin pinBackgroundColor = workspaceConnector.getPin(0x10001802L);

                if (pinBackgroundColor != null)
                {

                    RelativeLayout colorGrid = (RelativeLayout) findViewById(R.id.colorGrid);
                    // The pin holds a hex color with an optional '#'. "FF" is put in front so a
                    // 6-digit value becomes opaque: "#336699" becomes 0xFF336699. An 8-digit
                    // value, as written by setColorToBackground, gives 10 digits, and the int cast
                    // keeps the low 32 bits: "ff336699" parses to 0xFFFF336699 and ends as
                    // 0xFF336699.
                    String color_string = pinBackgroundColor.getValue().toString().replace("#", "");
                    int i_color = (int) Long.parseLong("FF" + color_string, 16);

                    colorGrid.setBackgroundColor(i_color);

                    IPin pinBackgroundImage = workspaceConnector.getPin(0x1002C303L);
                    ImageView imageView = (ImageView) findViewById(R.id.imagePreview);
                    Integer[] imageData = null;
                    try
                    {
                        // A value that is not an Integer array throws here and is ignored, leaving
                        // imageData null so no preview is drawn.
                        imageData = (Integer[]) pinBackgroundImage.getValue();
                    }
                    catch (Exception e)
                    {
                    }

                    // An empty array is how buttonRemoveImageClicked marks "no image", so it is
                    // not decoded.
                    if ((imageData != null) && (imageData.length != 0))
                    {
                        Bitmap img = readImage(imageData);

                        if (img != null)
                            imageView.setImageBitmap(img);
                    }
                }
                break;
            }
        }
    }

    /**
     * Reverses the packing done in setImageToBackground: each stored int is split into bytes by
     * BitConverter, and the joined bytes are decoded as an image file.
     */
    private Bitmap readImage(Integer[] fileData)
    {
        // Transfer Integer to byte array
        List<Byte> byteList = new ArrayList<Byte>();
        try
        {
            // A conversion error stops the loop and leaves the bytes gathered so far, so a partly
            // converted array still reaches the decoder.
            for (int value : fileData)
            {
                byte[] byteArray = BitConverter.getBytes(value);
                for (byte parsedByte : byteArray)
                    byteList.add(parsedByte);
            }
        }
        catch (Exception e)
        {

        }

        Byte[] temp = new Byte[byteList.size()];
        temp = byteList.toArray(temp);

        byte[] Bytearray = CommunicationFunctions.ConvertByteArray(temp);
        Bitmap img = null;

        // Returns null when the bytes are not a format BitmapFactory can decode; onCreate then
        // leaves the preview empty.
        img = android.graphics.BitmapFactory.decodeByteArray(Bytearray, 0, temp.length);

        return img;

    }

    @Override
    public void onDestroy()
    {

        IPin pageBackgroundImagePin = lastSwitchingToolConnector.getPin(0x10001700L);

        super.onDestroy();
    }

    public void onCloseButtonClicked(View view)
    {
        finish();
    }

    public void buttonSelectImagePressed(View view)
    {
        // ACTION_PICK with an image MIME type lets the user choose an image; the chosen URI comes
        // back in onActivityResult under SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode)
        {

            case SELECT_PHOTO:
                if ((imageReturnedIntent != null) && (requestCode == SELECT_PHOTO))
                {
                    String path = imageReturnedIntent.getDataString();

                    if (path != null)
                    {
                        // compressImage writes a scaled JPEG and returns its file path, or null.
                        // setImageToBackground loads that file.
                        String compressedImagePath = compressImage(path);
                        setImageToBackground(compressedImagePath);
                    }
                }
                break;
        }
    }

    public void buttonOpenColorPickerPressed(View view)
    {
        // Without a workspace connector there is no color pin, so the picker is not opened.
        if (workspaceConnector == null)
            return;

        IPin pinBackgroundColor = workspaceConnector.getPin(0x10001802L);

        final int backgroundColor = Color.parseColor(Extras.convertColorStr(pinBackgroundColor.getValue().toString()));

        final ColorPickerDialog colorDialog = new ColorPickerDialog(this);
        // The dialog starts on the page's current color. Cancel only dismisses it, while Confirm
        // writes the chosen color through setColorToBackground before dismissing.
        colorDialog.setColor(backgroundColor);

        // Connects the buttons
        Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                colorDialog.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final int selectedColor = colorDialog.getSelectedColor();

                setColorToBackground(selectedColor);
                colorDialog.dismiss();
            }
        });

        colorDialog.show();

    }

    /**
     * Copies the current page's color string as it is to the color pin of every page in
     * currentAppIds that has a "belroZa.WorkspaceTool" connector, and hands each of those pages to
     * addPageForChange.
     */
    public void buttonSetColorToAllPagesOfCollectionClicked(View view)
    {
        if (workspaceConnector == null)
            return;

        IPin pinBackground = workspaceConnector.getPin(0x10001802L);
        String color_string = pinBackground.getValue().toString();

        for (long appId : currentAppIds)
        {
            Application app = SystemApplicationManager.GetApplicationId(appId);

            // No break here, so each matching connector of an app gets the color, not only the
            // first one.
            for (int i = 0; i < app.ConnectorCount(); i++)
            {
                Connector connector = (Connector) app.getConnectorByIndex(i);
                if ((connector != null) && (connector.getModuleName() != null) && (connector.getModuleName().equals("belroZa.WorkspaceTool")))
                {
                    // A local one: the static field keeps the shown page for the later handlers.
                    Connector workspaceConnector = connector;
                    IPin pinBackgroundColor = workspaceConnector.getPin(0x10001802L);
                    pinBackgroundColor.setValue(color_string);

                    String[] t = ((String) CommunicationFunctions.ReadPinValue(this.moduleConnector, 80, 0x1000L, 0x1002B602)[1]).split(";");

                    ApplicationAttributeObject attribute = new ApplicationAttributeObject(app);
                    t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;

                    // The page's fragment is looked up by the connector's app id, so pages other
                    // than the one shown are also passed to addPageForChange.
                    Fragment fragment = WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.getFragmentByAppId(workspaceConnector.getAppIdentifier());
                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) fragment);

                }
            }
        }

        Toast.makeText(this, "Hintergrund Farbe wurde für alle Seiten übernommen.", Toast.LENGTH_LONG).show();
    }

    /**
     * An empty Integer array is written as the image value, which onCreate's length check treats
     * as "no image".
     */
    public void buttonRemoveImageClicked(View view)
    {
        Integer[] dataArray = new Integer[0];
        if (workspaceConnector == null)
            return;

        IPin backgroundImagePin = workspaceConnector.getPin(0x1002C303L);
        backgroundImagePin.setValue(dataArray);

        // The rest runs on a worker thread. Any exception there, for example from a pin read, is
        // swallowed, and the pin has already been cleared by then.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {

                    String[] t = ((String) CommunicationFunctions.ReadPinValue(moduleConnector, 80, 0x1000L, 0x1002B602)[1]).split(";");

                    // Views may only be touched on the UI thread
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            ImageView imageView = (ImageView) findViewById(R.id.imagePreview);
                            imageView.setImageBitmap(null);
                        }
                    });
                    Application app = SystemApplicationManager.GetApplicationId(workspaceConnector.getAppIdentifier());
                    ApplicationAttributeObject attribute = new ApplicationAttributeObject(app);
                    t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;

                    // The page passed on is the one shown by the pager when the thread runs.
                    DefaultWorkspaceFragment fragment = (DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem;
                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) fragment);

                }
                catch (Exception e)
                {
                }

            }
        }).start();
    }

    /**
     * Shows the JPEG written by compressImage as a preview and stores its bytes in the image pin,
     * packed four bytes per int. A null path, meaning nothing was written, changes nothing.
     */
    private void setImageToBackground(final String compressedImagePath)
    {
        if (compressedImagePath == null) { return; }

        Bitmap img = android.graphics.BitmapFactory.decodeFile(compressedImagePath);
        ImageView imagePreview = (ImageView) findViewById(R.id.imagePreview);
        imagePreview.setImageBitmap(img);

        InputStream in = null;
        File file = new File(compressedImagePath);

        // The buffer is sized from the file length, so the whole file is expected to fit in one
        // int-sized array.
        byte[] byteBuffer = new byte[(int) file.length()];
        try
        {
            in = new FileInputStream(file);
            in.read(byteBuffer);
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {

                }
            }
        }

        // currentValue collects one int, byteCounter is the position 0 to 3 inside it, and
        // byteIndex counts all bytes read so the last partial group can be detected.
        int currentValue = 0;
        int byteCounter = 0;
        int byteIndex = 0;

        // Create an integer array
        List<Integer> listData = new ArrayList<Integer>();

        // Int shift distances are taken modulo 32, so the first byte of each group ends up highest (big-endian)
        for (byte parsedByte : byteBuffer)
        {
            byteIndex++;

            if (byteCounter == 3)
            {
                currentValue |= (((int) parsedByte & 0xFF) << 32);
            }
            else if (byteCounter == 2)
            {
                currentValue |= (((int) parsedByte & 0xFF) << 40);
            }
            else if (byteCounter == 1)
            {
                currentValue |= (((int) parsedByte & 0xFF) << 48);
            }
            else if (byteCounter == 0)
            {
                currentValue |= (((int) parsedByte & 0xFF) << 56);
            }

            // Every 4 bytes - add to the integer list
            if (byteCounter == 3 || byteIndex == byteBuffer.length)
            {
                // Bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678. If the length is not a multiple of
                // four, the leftover bytes are still stored in the high positions: a fifth byte
                // 0xAB alone gives 0xAB000000.
                listData.add(currentValue);

                byteCounter = 0;
                currentValue = 0;
            }
            else
                byteCounter++;
        }

        Integer[] dataArray = new Integer[listData.size()];
        listData.toArray(dataArray);

        // The preview above is shown even when there is no workspace connector, but the pin and
        // page flags are only set when one exists.
        if (workspaceConnector != null)
        {
            workspaceConnector.getPin(0x1002C303L).setValue(dataArray);

            String[] t = ((String) CommunicationFunctions.ReadPinValue(this.moduleConnector, 80, 0x1000L, 0x1002B602)[1]).split(";");

            Application app = SystemApplicationManager.GetApplicationId(workspaceConnector.getAppIdentifier());

            ApplicationAttributeObject attribute = new ApplicationAttributeObject(app);
            t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;

            WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
            WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

        }

    }

    /**
     * Stores the color as "#" plus lowercase hex of the ARGB int, so 0xFF336699 is saved as
     * "#ff336699". Leading zeros are dropped, so a fully transparent 0x00336699 is saved as
     * "#336699" and is shown opaque by the "FF" prefix below.
     */
    private void setColorToBackground(int color)
    {
        IPin pin = workspaceConnector.getPin(0x10001802L);
        if (pin != null)
        {
            pin.setValue("#" + Integer.toHexString(color));

            String[] t = ((String) CommunicationFunctions.ReadPinValue(this.moduleConnector, 80, 0x1000L, 0x1002B602)[1]).split(";");

            Application app = SystemApplicationManager.GetApplicationId(workspaceConnector.getAppIdentifier());

            ApplicationAttributeObject attribute = new ApplicationAttributeObject(app);
            RelativeLayout colorGrid = (RelativeLayout) findViewById(R.id.colorGrid);
            String color_string = pin.getValue().toString().replace("#", "");
            int i_color = (int) Long.parseLong("FF" + color_string, 16);

            colorGrid.setBackgroundColor(i_color);
            t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;

            WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
            WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
        }
    }

    /**
     * Decodes the image twice. The first pass reads only its size, and the second decodes a
     * subsampled copy. The result is scaled to fit the display, rotated by EXIF, and saved as a
     * JPEG. Returns the path of the written file, or null when it could not be written.
     */
    private String compressImage(String pathURI)
    {

        String filePath = "";
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = null;

        if (pathURI.startsWith("content://"))
        {
            InputStream is = null;
            try
            {
                is = getContentResolver().openInputStream(Uri.parse(pathURI));
                // In this first pass bmp stays null; only options.outWidth and options.outHeight
                // are filled.
                bmp = BitmapFactory.decodeStream(is, null, options);
            }
            catch (Exception e)
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (Exception e1)
                    {
                    }
                }
            }
        }
        else if (pathURI.contains("http"))
        {
            // A web address has no local file, so it is downloaded from the address itself.
            filePath = pathURI;

            DownloadImageTask task = new DownloadImageTask(options);
            task.execute(filePath);

            // The caller waits here until the download thread sets the volatile flag; task.img is
            // only read after that.
            while (!task.finished)
            {

            }

            bmp = task.img;
        }
        else
        {
            // Any other URI is resolved to a file path through the content resolver before it is
            // decoded.
            filePath = getRealPathFromURI(pathURI);

            bmp = BitmapFactory.decodeFile(filePath, options);
        }

        // The original size from the bounds-only pass; the next steps fit it inside the display
        // while keeping its aspect ratio.
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // max height and width of the compressed image are taken from the display size

        float maxHeight = winMgr.getDefaultDisplay().getHeight();
        float maxWidth = winMgr.getDefaultDisplay().getWidth();
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth)
        {
            // A relatively taller image is fitted to the display height. Example: 3000x4000 on a
            // 1080x1920 display has ratio 0.75 against 0.5625, so it takes the width branch
            // instead; 4000x3000 goes there too and fits to 1080 wide.
            if (imgRatio < maxRatio)
            {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            }
            else if (imgRatio > maxRatio)
            {
                // Example: 4000x3000 on 1080x1920 gives a scale of 1080/4000 = 0.27, so the target
                // becomes 1080x810.
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            }
            else
            {
                // Same aspect ratio as the display, so the target is exactly the display size.
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The same options object is reused for the second pass, now with inSampleSize set and
        // inJustDecodeBounds off.
        options.inTempStorage = new byte[16 * 1024];

        try
        {
            // Second pass, decoding real pixels by the same three routes as the first; errors are
            // swallowed and leave bmp as the first pass set it.
            if (pathURI.startsWith("content://"))
            {
                InputStream is = null;
                try
                {
                    is = getContentResolver().openInputStream(Uri.parse(pathURI));
                    bmp = BitmapFactory.decodeStream(is, null, options);
                }
                catch (Exception e)
                {
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (Exception e1)
                        {
                        }
                    }
                }
            }
            else if (filePath.contains("http"))
            {
                DownloadImageTask task = new DownloadImageTask(options);
                task.execute(filePath);

                while (!task.finished)
                {

                }

                bmp = task.img;
            }
            else
            {
                bmp = BitmapFactory.decodeFile(filePath, options);
            }
        }
        catch (Exception exception)
        {
        }
        try
        {
            // Empty ARGB canvas at the target size; the decoded sample is drawn into it below.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        }
        catch (Exception exception)
        {
        }

        // After the second decode, outWidth and outHeight hold the sampled size, so these ratios
        // stretch the sample to the target. Example: a 4000x3000 image with inSampleSize 4 decodes
        // to 1000x750, and the ratio to 1080x810 is 1.08.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The sample is drawn centered on the canvas, and the scale around that center makes it
        // fill the whole target.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try
        {
            // A picked content URI has no file path, so its EXIF data is read from its stream.
            exif = pathURI.startsWith("content://") ? new ExifInterface(getContentResolver().openInputStream(Uri.parse(pathURI))) : new ExifInterface(filePath);

            // Standard EXIF orientation values: 6 means rotate 90°, 3 means 180° and 8 means 270°.
            // Any other value keeps the identity matrix, and a same-sized copy is made.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6)
            {
                matrix.postRotate(90);
            }
            else if (orientation == 3)
            {
                matrix.postRotate(180);
            }
            else if (orientation == 8)
            {
                matrix.postRotate(270);
            }
            // An IOException while reading EXIF skips the rotation and keeps the unrotated bitmap.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        }
        catch (IOException e)
        {
        }

        FileOutputStream out = null;
        // The JPEG is written at quality 80 to a new file under external storage, and its path is
        // handed to setImageToBackground.
        String filename = getFileName();
        try
        {
            out = new FileOutputStream(filename);

            // write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        }
        catch (Exception e)
        {
            // Nothing was written, so no path is returned and the background stays as it was.
            return null;
        }

        return filename;

    }

    /**
     * With no cursor the URI's path part is used as is. Otherwise the first row's MediaStore DATA
     * column is taken as the file path.
     */
    private String getRealPathFromURI(String contentURI)
    {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null)
        {
            return contentUri.getPath();
        }
        else
        {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Creates "MyFolder/Images" under external storage when it is missing, and names each file by
     * the current time in milliseconds with a ".jpg" extension.
     */
    private String getFileName()
    {
        File mediaStorage = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!mediaStorage.exists())
        {
            mediaStorage.mkdirs();
        }
        String uriString = (mediaStorage.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        return uriString;

    }

    /**
     * Picks the sampling factor for the second decode from the original size in options and the
     * target size.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Takes the smaller of the two rounded ratios. Example: 4000x3000 against 1080x810 gives
        // round(3.70) = 4 for both, so the factor is 4.
        if (height > reqHeight || width > reqWidth)
        {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelCap = reqWidth * reqHeight * 2;
        // Raises the factor until the sampled pixel count is at most twice the target's. With
        // 12,000,000 pixels and a cap of 1080·810·2 = 1,749,600, factor 4 gives 750,000 and the
        // loop does not run.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelCap)
        {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Fetches an image from a web address on AsyncTask's background thread, decoding with the
     * options passed in, so a bounds-only pass fills just the size.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        public Bitmap img;
        /**
         * Volatile so the thread waiting in compressImage sees the change made by the background
         * thread.
         */
        public volatile boolean finished = false;
        BitmapFactory.Options options;

        public DownloadImageTask(BitmapFactory.Options op)
        {
            options = op;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            String url = params[0];
            try
            {
                InputStream in = new URL(url).openStream();
                // A failed download or decode leaves img null, and finished is still set, so the
                // waiting loop ends either way.
                img = BitmapFactory.decodeStream(in, null, options);
            }
            catch (Exception e)
            {
            }
            finished = true;
            return img;
        }
    }
}
