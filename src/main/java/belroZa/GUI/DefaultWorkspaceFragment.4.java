package belroZa.GUI;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import de.ralretra.trijektapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import jalviRex.Components.RalretraDialog;
import jalviRex.Extras;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import selroVia.Typen.Connector;

public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

    private int imgWidth, imgHeight;
    private Bitmap img;
    private Integer[] imgData;
    private String compressedImagePath;
    private IVisualTool selectedTool;

    private void fillGeneralImageToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final TextView textHeight = (TextView) dialogProperties.findViewById(R.id.editHeight);
        final TextView textWidth = (TextView) dialogProperties.findViewById(R.id.editWidth);
        final TextView textPercentageX = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageX);
        final TextView textPercentageY = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageY);

        final CheckBox checkBoxAspectRatio = (CheckBox) dialogProperties.findViewById(R.id.checkBoxAspectRatio);
        final RadioButton radioButtonStreched = (RadioButton) dialogProperties.findViewById(R.id.radioButtonStreched);
        final RadioButton radioButtonCenter = (RadioButton) dialogProperties.findViewById(R.id.radioButtonCenter);
        Button buttonChooseImage = (Button) dialogProperties.findViewById(R.id.buttonChooseImage);
        Button buttonRemoveImage = (Button) dialogProperties.findViewById(R.id.buttonRemoveImage);

        final IPin pinWidth = toolConnector.getPin(268474625L);
        final IPin pinHeight = toolConnector.getPin(268474369L);
        final IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        final IPin pinPositionYPercentage = toolConnector.getPin(268474113L);

        final IPin pinBackgroundImage = toolConnector.getPin(268616451L);
        final IPin pinOriginalImageWidth = toolConnector.getPin(268646913L);
        final IPin pinOriginalImageHeight = toolConnector.getPin(268647169L);
        final IPin pinImageScaleType = toolConnector.getPin(268646656L);

        final ImageView selectedImageView = (ImageView) dialogProperties.findViewById(R.id.imageSelectedImage);

        // The preview starts at the tool's current on-screen pixel size. The tool container must
        // be an ImageView for this cast.
        ImageView tool = (ImageView) selectedTool.getToolContainer();
        final int width = tool.getWidth();
        final int height = tool.getHeight();
        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // The pin value must be a Number. Any value other than 1, 3 or -1 leaves both radio
        // buttons unchecked, and save then stores 1.
        int imageScaleType = ((Number) pinImageScaleType.getValue()).intValue();

        // 1 = stretched, 3 = centered, -1 = not set (shown as stretched)
        switch (imageScaleType) {
            case 1:
                // The stored number is used as an index into the platform enum's declaration
                // order, and the same number is written back to the pin on save.
                selectedImageView.setScaleType(ImageView.ScaleType.values()[1]);
                radioButtonStreched.setChecked(true);
                break;

            case 3:
                selectedImageView.setScaleType(ImageView.ScaleType.values()[3]);
                radioButtonCenter.setChecked(true);
                break;

            case -1:
                selectedImageView.setScaleType(ImageView.ScaleType.values()[1]);
                radioButtonStreched.setChecked(true);
                break;

            default:
                break;
        }

        radioButtonStreched.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    selectedImageView.setScaleType(ImageView.ScaleType.values()[1]);
                }
            }
        });

        radioButtonCenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    selectedImageView.setScaleType(ImageView.ScaleType.values()[3]);
                }
            }
        });

        TextWatcher twWidth = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the field being edited recalculates. The setText on the other field fires
                // that field's watcher, but the focus check stops it from writing back, which
                // would otherwise loop.
                if (textWidth.isFocused()) {
                    String txtWidthStr = textWidth.getText().toString();
                    String txtHeightStr = textHeight.getText().toString();

                    // With no image loaded both sizes are 0, so the ratio is NaN and the linked
                    // height is set to 0.0. For example, an 800x400 image gives ratio 2, so a
                    // width of 60 gives a height of 30.0.
                    double ratio = (double) imgWidth / (double) imgHeight;
                    float heightPercentage;
                    float widthPercentage;
                    try {
                        heightPercentage = Float.parseFloat(txtHeightStr);
                        widthPercentage = Float.parseFloat(txtWidthStr);
                    } catch (Exception ex) {
                        // Partial input such as an empty field or a lone "." leaves the preview as
                        // it was.
                        return;
                    }

                    if (checkBoxAspectRatio.isChecked()) {
                        double h = Math.round(widthPercentage / ratio);
                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        // The clamp to 100 only limits the preview size. The typed text is left as
                        // is, and the save handler stores that text.
                        if (widthPercentage > 100) {
                            widthPercentage = 100;
                        }
                        if (h > 100) {
                            h = 100;
                        }

                        textHeight.setText(String.valueOf(h));

                        // Percent of the display resolution in pixels. For example, 30 percent of
                        // a height of 1000 gives a 300 px preview.
                        float height = (float) ((workspaceHeight / (double) 100) * h);
                        float width = (float) ((workspaceWidth / (double) 100) * widthPercentage);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));

                    } else {
                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        if (heightPercentage > 100) {
                            heightPercentage = 100;
                        }
                        if (widthPercentage > 100) {
                            widthPercentage = 100;
                        }

                        float height = (float) ((workspaceHeight / (double) 100) * heightPercentage);
                        float width = (float) ((workspaceWidth / (double) 100) * widthPercentage);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        TextWatcher twHeight = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (textHeight.isFocused()) {
                    String txtWidthStr = textWidth.getText().toString();
                    String txtHeightStr = textHeight.getText().toString();

                    double ratio = (double) imgWidth / (double) imgHeight;
                    float heightPercentage;
                    float widthPercentage;
                    try {
                        heightPercentage = Float.parseFloat(txtHeightStr);
                        widthPercentage = Float.parseFloat(txtWidthStr);
                    } catch (Exception ex) {
                        return;
                    }

                    if (checkBoxAspectRatio.isChecked()) {
                        // Mirror of the width watcher: the width is derived from the typed height
                        // and the image ratio.
                        double w = Math.round(heightPercentage * ratio);

                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        if (heightPercentage > 100) {
                            heightPercentage = 100;
                        }
                        if (w > 100) {
                            w = 100;
                        }

                        textWidth.setText(String.valueOf(w));

                        float height = (float) ((workspaceHeight / (double) 100) * heightPercentage);
                        float width = (float) ((workspaceWidth / (double) 100) * w);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));

                    } else {
                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        if (heightPercentage > 100) {
                            heightPercentage = 100;
                        }
                        if (widthPercentage > 100) {
                            widthPercentage = 100;
                        }

                        float height = (float) ((workspaceHeight / (double) 100) * heightPercentage);
                        float width = (float) ((workspaceWidth / (double) 100) * widthPercentage);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        textHeight.addTextChangedListener(twHeight);
        textWidth.addTextChangedListener(twWidth);

        // An Integer[] value means an image is stored. Any other value, such as the 0 written on
        // removal, is treated as no image.
        if (pinBackgroundImage.getValue() instanceof Integer[]) {
            imgData = (Integer[]) pinBackgroundImage.getValue();
            img = Extras.readImage(imgData);

            if (img != null) {
                imgWidth = img.getWidth();
                imgHeight = img.getHeight();

                selectedImageView.setImageBitmap(img);
                // Clearing the path makes save reuse the already loaded data unless a new file
                // path is set.
                compressedImagePath = null;
            }
        }
        if(imgWidth > 0 && imgHeight > 0){
            pinOriginalImageHeight.setValue(imgHeight);
            pinOriginalImageWidth.setValue(imgWidth);
        }

        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);

        // The dialog can only be closed through cancel or save, and both restore the tool
        // background.
        dialogProperties.setCancelable(false);

        buttonChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // Request code 1000 identifies this pick when its result comes back to the
                // fragment.
                startActivityForResult(photoPickerIntent, 1000);
            }
        });

        buttonRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageView.setImageBitmap(null);
                // After removal, save finds neither a path nor a bitmap and stores 0 as the
                // background image.
                imgHeight = 0;
                imgWidth = 0;
                compressedImagePath = null;
                img = null;
                imgData = null;
            }
        });

        // The fields are filled after the watchers are attached. The watchers only act on a
        // focused field.
        textHeight.setText(pinHeight.getValue().toString());
        textWidth.setText(pinWidth.getValue().toString());
        textPercentageX.setText(pinPositionXPercentage.getValue().toString());
        textPercentageY.setText(pinPositionYPercentage.getValue().toString());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field that fails to parse is stored as 0.
                double width = 0, height = 0, xPositionPercentage = 0, yPositionPercentage = 0;
                int imageScaleType = 1;

                try {
                    width = Double.parseDouble(textWidth.getText().toString());
                } catch (Exception ex) { }

                try {
                    height = Double.parseDouble(textHeight.getText().toString());
                } catch (Exception ex) { }

                try {
                    xPositionPercentage = Double.parseDouble(textPercentageX.getText().toString());
                } catch (Exception ex) { }

                try {
                    yPositionPercentage = Double.parseDouble(textPercentageY.getText().toString());
                } catch (Exception ex) { }

                if(radioButtonStreched.isChecked()){
                    imageScaleType = 1;
                }
                else if(radioButtonCenter.isChecked()) {
                    imageScaleType = 3;
                }

                pinHeight.setValue(height);
                pinWidth.setValue(width);
                pinPositionXPercentage.setValue(xPositionPercentage);
                pinPositionYPercentage.setValue(yPositionPercentage);
                pinImageScaleType.setValue(imageScaleType);

                // Save order: a newly compressed file wins, then the loaded image data, else 0 for
                // no image.
                if (compressedImagePath != null) {
                    File imgFile = new File(compressedImagePath);
                    Integer[] data = createBytesFromImage(imgFile);
                    pinBackgroundImage.setValue(data);

                } else if (img != null) {
                    pinBackgroundImage.setValue(imgData);

                } else {
                    pinBackgroundImage.setValue(0);
                }

                setToolBackgroundToDefault(toolConnector, view);
                // Flags unsaved work and queues the currently shown page for saving.
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                dialogProperties.dismiss();

            }
        });
    }

    // Packs the file's bytes big-endian into ints, four bytes per int
    private Integer[] createBytesFromImage(File imgFile) {

        if (imgFile == null) {
            return null;
        }

        // The buffer is sized to the whole file. A failed open or read is swallowed, and any bytes
        // not filled stay zero.
        byte[] byteBuffer = new byte[(int) imgFile.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(imgFile);
            in.read(byteBuffer);
        } catch (Exception ex) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }

        int i = 0, v = 0, c = 0;
        List<Integer> listData = new ArrayList<>();

        for (byte b : byteBuffer) {
            c++;
            if (i == 3) {
                // Java masks an int shift distance to its low five bits, so shifts of 32, 40, 48
                // and 56 act as 0, 8, 16 and 24. Bytes 12 34 56 78 therefore pack to 0x12345678.
                v |= (b & 0xFF) << 32;
            } else if (i == 2) {
                v |= (b & 0xFF) << 40;
            } else if (i == 1) {
                v |= (b & 0xFF) << 48;
            } else if (i == 0) {
                v |= (b & 0xFF) << 56;
            }

            // A group is flushed after its fourth byte or at the last byte of the file. A short
            // final group keeps its bytes in the high positions, so bytes 01 02 03 04 05 give
            // 0x01020304 and 0x05000000. An empty file gives an empty array.
            if (i == 3 || c == byteBuffer.length) {
                listData.add(v);
                v = 0;
                i = 0;
            } else {
                i++;
            }
        }

        Integer[] dataArray = new Integer[listData.size()];
        listData.toArray(dataArray);
        return dataArray;
    }

    private void fillColorMemoTool(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        final ImageView backgroundColorField = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField);
        Button buttonBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor);
        final IPin pinBackgroundColor = toolConnector.getPin(268632578L);

        // If the pin value is not a parseable color, the swatch shows 0, which is fully
        // transparent.
        int backgroundColor = 0;

        try {
            backgroundColor = Color.parseColor(pinBackgroundColor.getValue().toString());
            backgroundColorField.setBackgroundColor(backgroundColor);

        } catch (Exception e) {
        }
        backgroundColorField.setBackgroundColor(backgroundColor);

        // The picker always opens on the color read at dialog start, not on a colour confirmed
        // earlier in the same dialog.
        final int backgroundColorStatic = backgroundColor;

        buttonBackgroundColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog((WorkspaceSwitchingToolActivity.instance));
                colorDialog.setColor(backgroundColorStatic);

                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        // Confirming only updates the swatch. The pin is written on save, read
                        // back from the swatch.
                        backgroundColorField.setBackgroundColor(selectedColor);

                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // This cast relies on the background being the ColorDrawable set by
                    // setBackgroundColor. If it fails, the pin keeps its old value, but the change
                    // is still flagged.
                    int lowRangeColor_i = ((ColorDrawable) backgroundColorField.getBackground()).getColor();
                    // toHexString gives ARGB without leading zeros, so 0xFF00FF00 becomes
                    // "ff00ff00".
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor_i));
                    pinBackgroundColor.setValue(backgroundColorStr);

                } catch (Exception e) {
                }

                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;

                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();

            }
        });
    }
}
