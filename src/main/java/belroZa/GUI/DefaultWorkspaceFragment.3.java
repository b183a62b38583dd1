package belroZa.GUI;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import de.ralretra.trijektapplication.R;
import java.util.Locale;
import jalviRex.Components.RalretraDialog;
import jalviRex.Extras;
import jalviRex.IPin;
import selroVia.Typen.Connector;

/**
 * Fragment for a workspace page. The methods shown fill the properties dialog of a tool from the
 * pins of its connector and write edited values back to those pins on save.
 */
public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

    /**
     * Wires the two-color properties dialog of a button tool. Four color pins are loaded into
     * preview fields, each can be changed through its own picker, and the pins are written only
     * when the dialog is saved.
     */
    private void fillColorButtonTool(RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final ImageView backgroundColorField1 = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField1);
        final ImageView foregroundColorField1 = (ImageView) dialogProperties.findViewById(R.id.foregroundColorField1);
        final ImageView backgroundColorField2 = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField2);
        final ImageView foregroundColorField2 = (ImageView) dialogProperties.findViewById(R.id.foregroundColorField2);
        Button buttonBackgroundColor1 = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor1);
        Button buttonForegroundColor1 = (Button) dialogProperties.findViewById(R.id.buttonForegroundColor1);
        Button buttonBackgroundColor2 = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor2);
        Button buttonForegroundColor2 = (Button) dialogProperties.findViewById(R.id.buttonForegroundColor2);
        // Each pin is paired with one preview field. The save handler writes every field back to
        // the same pin, so the pairs must match in both places.
        final IPin pinBackgroundColor1 = toolConnector.getPin(268632578L);
        final IPin pinBackgroundColor2 = toolConnector.getPin(268632834L);
        final IPin pinForegroundColor1 = toolConnector.getPin(268633346L);
        final IPin pinForegroundColor2 = toolConnector.getPin(268633602L);
        // 0 is kept when a pin does not parse. As a color int that is fully transparent black, and
        // the picker then starts from it.
        int backgroundColor1 = 0;
        int backgroundColor2 = 0;
        int foregroundColor1 = 0;
        int foregroundColor2 = 0;
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name. Anything else, or
        // a null pin value, throws and leaves the field without a loaded color. Each pin has its
        // own try, so one bad value does not block the others.
        try {
            backgroundColor1 = Color.parseColor(pinBackgroundColor1.getValue().toString());
            backgroundColorField1.setBackgroundColor(backgroundColor1);
        } catch (Exception e) {
        }
        try {
            foregroundColor1 = Color.parseColor(pinForegroundColor1.getValue().toString());
            foregroundColorField1.setBackgroundColor(foregroundColor1);
        } catch (Exception e2) {
        }
        try {
            backgroundColor2 = Color.parseColor(pinBackgroundColor2.getValue().toString());
            backgroundColorField2.setBackgroundColor(backgroundColor2);
        } catch (Exception e3) {
        }
        try {
            foregroundColor2 = Color.parseColor(pinForegroundColor2.getValue().toString());
            foregroundColorField2.setBackgroundColor(foregroundColor2);
        } catch (Exception e4) {
        }
        // Anonymous listeners can only capture effectively final locals, so the parsed colors are
        // copied here.
        final int backgroundColorFinal1 = backgroundColor1;
        final int foregroundColorFinal1 = foregroundColor1;
        final int backgroundColorFinal2 = backgroundColor2;
        final int foregroundColorFinal2 = foregroundColor2;
        buttonBackgroundColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal1);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        // Confirming in the picker only updates the preview field. The pin is
                        // written when the properties dialog is saved, so cancelling that dialog
                        // drops the choice.
                        int chosenColor = colorDialog.getSelectedColor();
                        backgroundColorField1.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        buttonForegroundColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(foregroundColorFinal1);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        foregroundColorField1.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        buttonBackgroundColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal2);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        backgroundColorField2.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        buttonForegroundColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(foregroundColorFinal2);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        foregroundColorField2.setBackgroundColor(chosenColor);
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
                // Cancel and save both call this, so the tool view is reset however the dialog is
                // closed.
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field without a color background throws here and leaves its pin unchanged
                try {
                    ColorDrawable colorDrawable = (ColorDrawable) backgroundColorField1.getBackground();
                    int backgroundColor = colorDrawable.getColor();
                    // toHexString gives ARGB digits with no '#' and no leading zeros. Opaque red
                    // 0xFFFF0000 becomes "ffff0000", while 0x0000FF00 becomes only "ff00".
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(backgroundColor));
                    pinBackgroundColor1.setValue(backgroundColorStr);
                } catch (Exception e) {
                }
                try {
                    ColorDrawable colorDrawable2 = (ColorDrawable) foregroundColorField1.getBackground();
                    int foregroundColor = colorDrawable2.getColor();
                    String foregroundColorStr = Extras.convertColorStr(Integer.toHexString(foregroundColor));
                    pinForegroundColor1.setValue(foregroundColorStr);
                } catch (Exception e2) {
                }
                try {
                    ColorDrawable colorDrawable3 = (ColorDrawable) backgroundColorField2.getBackground();
                    int backgroundColor2 = colorDrawable3.getColor();
                    String backgroundColorStr2 = Extras.convertColorStr(Integer.toHexString(backgroundColor2));
                    pinBackgroundColor2.setValue(backgroundColorStr2);
                } catch (Exception e3) {
                }
                try {
                    ColorDrawable colorDrawable4 = (ColorDrawable) foregroundColorField2.getBackground();
                    int foregroundColor2 = colorDrawable4.getColor();
                    String foregroundColorStr2 = Extras.convertColorStr(Integer.toHexString(foregroundColor2));
                    pinForegroundColor2.setValue(foregroundColorStr2);
                } catch (Exception e4) {
                }
                // This runs even if every color write above failed, so the page is registered as
                // changed either way. The cast requires the current primary item to be a
                // DefaultWorkspaceFragment, or it throws ClassCastException.
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
    }

    /**
     * Wires the general properties dialog of a button tool: width, position percentages, font
     * size, click value and the two button texts. The values are shown as text and parsed back
     * into pins on save.
     */
    private void fillGeneralButtonToolData(RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final TextView textWidth = (TextView) dialogProperties.findViewById(R.id.editWidth);
        final TextView textPercentageX = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageX);
        final TextView textPercentageY = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageY);
        final TextView textClickValue = (TextView) dialogProperties.findViewById(R.id.editClickValue);
        final TextView textFontSize = (TextView) dialogProperties.findViewById(R.id.editFontSize);
        final TextView textButtonText0 = (TextView) dialogProperties.findViewById(R.id.editButtonText0);
        final TextView textButtonText1 = (TextView) dialogProperties.findViewById(R.id.editButtonText1);
        final IPin pinWidth = toolConnector.getPin(268474625L);
        final IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        final IPin pinPositionYPercentage = toolConnector.getPin(268474113L);
        final IPin pinButtonText0 = toolConnector.getPin(268649987L);
        final IPin pinButtonText1 = toolConnector.getPin(268650243L);
        final IPin pinClickValue = toolConnector.getPin(7200L);
        final IPin pinFontSize = toolConnector.getPin(268440577L);
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        // These pins must hold numeric text. The parses here are not guarded, so a bad or null
        // value throws before any button listener is attached.
        double xPercentage = Double.parseDouble(pinPositionXPercentage.getValue().toString());
        // Locale.ENGLISH keeps '.' as the decimal separator, so Double.parseDouble on save can
        // read the text back. Values are rounded to two places: 33.333 shows as "33.33", and save
        // writes that rounded value even if the field was not edited.
        textPercentageX.setText(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(xPercentage)));
        double yPercentage = Double.parseDouble(pinPositionYPercentage.getValue().toString());
        textPercentageY.setText(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(yPercentage)));
        double width = Double.parseDouble(pinWidth.getValue().toString());
        textWidth.setText(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(width)));
        // Font size and click value are shown as stored. On save they must be plain integers, so
        // "12.5" fails Integer.parseInt.
        textFontSize.setText(pinFontSize.getValue().toString());
        // Pins store line breaks as ";;"
        String textButton0 = pinButtonText0.getValue().toString().replace(";;", "\n");
        textButtonText0.setText(textButton0);
        String textButton1 = pinButtonText1.getValue().toString().replace(";;", "\n");
        textButtonText1.setText(textButton1);
        textClickValue.setText(pinClickValue.getValue().toString());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field that fails to parse writes 0 to its pin, not the previous value. For
                // example, an empty width field stores 0.0f.
                float newWidth = 0.0f;
                double newPositionXPercentage = 0.0d;
                double newPositionYPercentage = 0.0d;
                int newButtonValue = 0;
                int newFontSize = 0;
                try {
                    newWidth = Float.parseFloat(textWidth.getText().toString());
                } catch (Exception e) {
                }
                try {
                    newPositionXPercentage = Double.parseDouble(textPercentageX.getText().toString());
                } catch (Exception e2) {
                }
                try {
                    newPositionYPercentage = Double.parseDouble(textPercentageY.getText().toString());
                } catch (Exception e3) {
                }
                try {
                    newButtonValue = Integer.parseInt(textClickValue.getText().toString());
                } catch (Exception e4) {
                }
                try {
                    newFontSize = Integer.parseInt(textFontSize.getText().toString());
                } catch (Exception e5) {
                }
                pinWidth.setValue(newWidth);
                pinPositionXPercentage.setValue(newPositionXPercentage);
                pinPositionYPercentage.setValue(newPositionYPercentage);
                // This reverses the load step: "A\nB" is stored as "A;;B". A ";;" typed by the
                // user therefore comes back as a line break the next time the dialog opens.
                String changedButtonText0 = textButtonText0.getText().toString().replace("\n", ";;");
                pinButtonText0.setValue(changedButtonText0);
                String changedButtonText1 = textButtonText1.getText().toString().replace("\n", ";;");
                pinButtonText1.setValue(changedButtonText1);
                pinClickValue.setValue(newButtonValue);
                pinFontSize.setValue(newFontSize);
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                dialogProperties.dismiss();
            }
        });
    }

    /**
     * Wires the single-color properties dialog of an image tool. It follows the same load, pick
     * and save-on-confirm pattern as the two-color button dialog.
     */
    private void fillColorImageTool(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final ImageView backgroundColorField = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField);
        Button buttonBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor);
        final IPin pinBackgroundColor = toolConnector.getPin(268441602L);
        int backgroundColor = 0;
        try {
            backgroundColor = Color.parseColor(pinBackgroundColor.getValue().toString());
            backgroundColorField.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        // The copy lets the listener capture the color. The picker opens with the loaded color, or
        // with 0 if the pin did not parse.
        final int backgroundColor2 = backgroundColor;
        buttonBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColor2);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        backgroundColorField.setBackgroundColor(chosenColor);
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
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the two-color dialog, a field without a ColorDrawable background throws
                // here and leaves the pin unchanged. The page is still registered as changed
                // below.
                try {
                    ColorDrawable colorDrawable = (ColorDrawable) backgroundColorField.getBackground();
                    int backgroundColor3 = colorDrawable.getColor();
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(backgroundColor3));
                    pinBackgroundColor.setValue(backgroundColorStr);
                } catch (Exception e) {
                }
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
    }
}
