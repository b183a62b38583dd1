package belroZa.GUI;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import de.ralretra.trijektapplication.R;
import jalviRex.Components.RalretraDialog;
import jalviRex.Extras;
import jalviRex.IPin;
import selroVia.Typen.Connector;

/**
 * Workspace page fragment that also acts as its own touch and long-click listener. The method
 * shown builds the color properties dialog for a circular gauge tool.
 */
public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

    /**
     * Fills the circular gauge properties dialog with the colors stored on the tool's pins and
     * wires one picker per color. The colored ImageViews act as the working state until the user
     * saves. dialogProperties, toolConnector and view are captured by the listeners, so they must
     * not be reassigned in this method.
     */
    private void fillColorCircularGaugeTool(RalretraDialog dialogProperties, final Connector toolConnector, View view) {
        // The properties layout must provide every id looked up below. A missing button makes
        // setOnClickListener throw. A missing field is tolerated only inside the try blocks.
        final ImageView lowRangeColorField = (ImageView)dialogProperties.findViewById(R.id.lowRangeColorField);
        final ImageView optimalRangeColorField = (ImageView)dialogProperties.findViewById(R.id.optimalRangeColorField);
        final ImageView highRangeColorField = (ImageView)dialogProperties.findViewById(R.id.highRangeColorField);
        final ImageView backgroundColorField1 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField1);
        final ImageView backgroundColorField2 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField2);
        final ImageView backgroundColorField3 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField3);
        final ImageView skalarColorField = (ImageView)dialogProperties.findViewById(R.id.skalarColorField);
        final ImageView captionColorField = (ImageView)dialogProperties.findViewById(R.id.captionColorField);
        final ImageView frameColorField = (ImageView)dialogProperties.findViewById(R.id.frameColorField);
        final ImageView leftNeedleColorField = (ImageView)dialogProperties.findViewById(R.id.leftNeedleColorField);
        final ImageView rightNeedleColorField = (ImageView)dialogProperties.findViewById(R.id.rightNeedleColorField);
        Button buttonLowRangeColor = (Button)dialogProperties.findViewById(R.id.buttonLowRangeColor);
        Button buttonOptimalRangeColor = (Button)dialogProperties.findViewById(R.id.buttonOptimalRangeColor);
        Button buttonHighRangeColor = (Button)dialogProperties.findViewById(R.id.buttonHighRangeColor);
        Button buttonBackgroundColor1 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor1);
        Button buttonBackgroundColor2 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor2);
        Button buttonBackgroundColor3 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor3);
        Button buttonSkalarColor = (Button)dialogProperties.findViewById(R.id.buttonSkalarColor);
        Button buttonCaptionColor = (Button)dialogProperties.findViewById(R.id.buttonCaptionColor);
        Button buttonFrameColor = (Button)dialogProperties.findViewById(R.id.buttonFrameColor);
        Button buttonLeftNeedleColor = (Button)dialogProperties.findViewById(R.id.buttonLeftNeedleColor);
        Button buttonRightNeedleColor = (Button)dialogProperties.findViewById(R.id.buttonRightNeedleColor);

        // Every pin is resolved once here and captured by the save listener, so loading and saving
        // always address the same pin objects.
        final IPin pinLowRangeColor = toolConnector.getPin(268619778L);
        final IPin pinOptimalRangeColor = toolConnector.getPin(268617986L);
        final IPin pinHighRangeColor = toolConnector.getPin(268620034L);
        final IPin pinBackgroundColor1 = toolConnector.getPin(268632578L);
        final IPin pinBackgroundColor2 = toolConnector.getPin(268632834L);
        final IPin pinBackgroundColor3 = toolConnector.getPin(268633090L);
        final IPin pinBackgroundColor4 = toolConnector.getPin(268640002L);
        final IPin pinBackgroundColor5 = toolConnector.getPin(268640258L);
        final IPin pinSkalarColor = toolConnector.getPin(268633346L);
        final IPin pinCaptionColor = toolConnector.getPin(268633602L);
        final IPin pinFrameColor = toolConnector.getPin(268637698L);

        // 0 is the fallback color for any pin whose value cannot be parsed. As a color int it
        // means fully transparent black.
        int lowRangeColor = 0, optimalRangeColor = 0, highRangeColor = 0, backgroundColor1 = 0, backgroundColor2 = 0,
                backgroundColor3 = 0, skalarColor = 0, captionColor = 0, frameColor = 0, leftNeedleColor = 0, rightNeedleColor = 0;
        // Parsing throws when the pin value is null or Color.parseColor rejects the text. In that
        // case the color stays 0 and the field keeps its layout background. The same rule holds
        // for each of the lines below.
        try {lowRangeColor = Color.parseColor(pinLowRangeColor.getValue().toString()); lowRangeColorField.setBackgroundColor(lowRangeColor);} catch (Exception e) {}
        try {optimalRangeColor = Color.parseColor(pinOptimalRangeColor.getValue().toString()); optimalRangeColorField.setBackgroundColor(optimalRangeColor);} catch (Exception e) {}
        try {highRangeColor = Color.parseColor(pinHighRangeColor.getValue().toString()); highRangeColorField.setBackgroundColor(highRangeColor);} catch (Exception e) {}
        try {backgroundColor1 = Color.parseColor(pinBackgroundColor1.getValue().toString()); backgroundColorField1.setBackgroundColor(backgroundColor1);} catch (Exception e) {}
        try {backgroundColor2 = Color.parseColor(pinBackgroundColor2.getValue().toString()); backgroundColorField2.setBackgroundColor(backgroundColor2);} catch (Exception e) {}
        try {backgroundColor3 = Color.parseColor(pinBackgroundColor3.getValue().toString()); backgroundColorField3.setBackgroundColor(backgroundColor3);} catch (Exception e) {}
        // The left needle field is filled from pinBackgroundColor4, and at save it is written back
        // to the same pin.
        try {leftNeedleColor = Color.parseColor(pinBackgroundColor4.getValue().toString()); leftNeedleColorField.setBackgroundColor(leftNeedleColor);} catch (Exception e) {}
        // The right needle field is filled from pinBackgroundColor5, and at save it is written
        // back to the same pin.
        try {rightNeedleColor = Color.parseColor(pinBackgroundColor5.getValue().toString()); rightNeedleColorField.setBackgroundColor(rightNeedleColor);} catch (Exception e) {}
        try {skalarColor = Color.parseColor(pinSkalarColor.getValue().toString()); skalarColorField.setBackgroundColor(skalarColor);} catch (Exception e) {}
        try {captionColor = Color.parseColor(pinCaptionColor.getValue().toString()); captionColorField.setBackgroundColor(captionColor);} catch (Exception e) {}
        try {frameColor = Color.parseColor(pinFrameColor.getValue().toString()); frameColorField.setBackgroundColor(frameColor);} catch (Exception e) {}

        // Anonymous listener classes can capture only final or effectively final locals. The ints
        // above are reassigned inside the try blocks, so these final copies are what the pickers
        // receive.
        final int lowRangeColorFinal = lowRangeColor, optimalRangeColorFinal = optimalRangeColor, highRangeColorFinal = highRangeColor, backgroundColorFinal1 = backgroundColor1,
        backgroundColorFinal2 = backgroundColor2, backgroundColorFinal3 = backgroundColor3, skalarColorFinal = skalarColor, captionColorFinal = captionColor,
                frameColorFinal = frameColor, leftNeedleColorFinal = leftNeedleColor, rightNeedleColorFinal = rightNeedleColor;

        buttonLowRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is created on every click, so no selection carries over between
                // openings.
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                // The picker starts from the value read when this properties dialog was filled, or
                // 0 if parsing failed. A color confirmed earlier in the same dialog is kept only
                // on the field, not in this value.
                colorDialog.setColor(lowRangeColorFinal);

                // The picker layout must contain buttonCancel and buttonConfirm. If findViewById
                // returns null, setting the listener throws outside any try.
                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                // Cancel in the picker only closes it and leaves the preview field as it was.
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen color only recolors the preview field. That field's
                        // background becomes the value the save button writes to the pin.
                        int color = colorDialog.getSelectedColor();
                        lowRangeColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonOptimalRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(optimalRangeColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        optimalRangeColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonHighRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(highRangeColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        highRangeColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonBackgroundColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal1);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        backgroundColorField1.setBackgroundColor(color);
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

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        backgroundColorField2.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonBackgroundColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal3);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        backgroundColorField3.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonLeftNeedleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(leftNeedleColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        leftNeedleColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonRightNeedleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(rightNeedleColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        rightNeedleColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonSkalarColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(skalarColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        skalarColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonCaptionColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(captionColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        captionColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonFrameColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(frameColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        frameColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        // The properties layout must contain cancelButton and confirmButton, because a null result
        // here throws when the listener is set.
        Button cancelButton = (Button)dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button)dialogProperties.findViewById(R.id.confirmButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing to the pins. It only resets the tool background and closes
                // the properties dialog.
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        // Saving is the only step that writes to the pins. Each field's current background color
        // is read back, turned into a string and stored on its pin. Confirming in a picker only
        // recolors a field, so closing through Cancel or dismissing the dialog otherwise leaves
        // every pin untouched.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pin is written inside its own try, so a failure on one field does not stop
                // the remaining pins from being saved.
                try {
                    // If the field's background is null or is not a ColorDrawable, the cast or
                    // getColor throws. The catch below then skips this pin, and it keeps its
                    // previous value.
                    int lowRangeColor_i = ((ColorDrawable) lowRangeColorField.getBackground()).getColor();
                    // Integer.toHexString prints the full 32-bit ARGB int without leading zeros.
                    // For example, 0xFF00FF00 gives "ff00ff00", but 0x000000FF gives only "ff".
                    // Extras.convertColorStr receives that raw text.
                    String lowRangeColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor_i));
                    pinLowRangeColor.setValue(lowRangeColorStr);
                } catch (Exception e) {

                }
                try {
                    int optimalRangeColor_i = ((ColorDrawable) optimalRangeColorField.getBackground()).getColor();
                    String optimalRangeColorStr = Extras.convertColorStr(Integer.toHexString(optimalRangeColor_i));
                    pinOptimalRangeColor.setValue(optimalRangeColorStr);
                } catch (Exception e) {

                }
                try {
                    int highRangeColor_i = ((ColorDrawable) highRangeColorField.getBackground()).getColor();
                    String highRangeColorStr = Extras.convertColorStr(Integer.toHexString(highRangeColor_i));
                    pinHighRangeColor.setValue(highRangeColorStr);
                } catch (Exception e) {

                }
                try {
                    int background1Color_i = ((ColorDrawable) backgroundColorField1.getBackground()).getColor();
                    String background1ColorStr = Extras.convertColorStr(Integer.toHexString(background1Color_i));
                    pinBackgroundColor1.setValue(background1ColorStr);
                } catch (Exception e) {

                }
                try {
                    int background2Color_i = ((ColorDrawable) backgroundColorField2.getBackground()).getColor();
                    String background2ColorStr = Extras.convertColorStr(Integer.toHexString(background2Color_i));
                    pinBackgroundColor2.setValue(background2ColorStr);
                } catch (Exception e) {

                }
                try {
                    int background3Color_i = ((ColorDrawable) backgroundColorField3.getBackground()).getColor();
                    String background3ColorStr = Extras.convertColorStr(Integer.toHexString(background3Color_i));
                    pinBackgroundColor3.setValue(background3ColorStr);
                } catch (Exception e) {

                }
                try {
                    int leftNeedleColor_i = ((ColorDrawable) leftNeedleColorField.getBackground()).getColor();
                    String leftNeedleColorStr = Extras.convertColorStr(Integer.toHexString(leftNeedleColor_i));
                    pinBackgroundColor4.setValue(leftNeedleColorStr);
                } catch (Exception e) {

                }
                try {
                    int rightNeedleColor_i = ((ColorDrawable) rightNeedleColorField.getBackground()).getColor();
                    String rightNeedleColorStr = Extras.convertColorStr(Integer.toHexString(rightNeedleColor_i));
                    pinBackgroundColor5.setValue(rightNeedleColorStr);
                } catch (Exception e) {

                }
                try {
                    int skalarColor_i = ((ColorDrawable) skalarColorField.getBackground()).getColor();
                    String skalarColorStr = Extras.convertColorStr(Integer.toHexString(skalarColor_i));
                    pinSkalarColor.setValue(skalarColorStr);
                } catch (Exception e) {

                }
                try {
                    int captionColor_i = ((ColorDrawable) captionColorField.getBackground()).getColor();
                    String captionColorStr = Extras.convertColorStr(Integer.toHexString(captionColor_i));
                    pinCaptionColor.setValue(captionColorStr);
                } catch (Exception e) {

                }
                try {
                    int frameColor_i = ((ColorDrawable) frameColorField.getBackground()).getColor();
                    String frameColorStr = Extras.convertColorStr(Integer.toHexString(frameColor_i));
                    pinFrameColor.setValue(frameColorStr);
                } catch (Exception e) {

                }

                // Marks the workspace as changed and queues the current page. currentPrimaryItem
                // must be a DefaultWorkspaceFragment, because this cast sits outside any try. If
                // the cast throws, the tool background is not reset and the dialog stays open.
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                // Both save and cancel reset the tool background before dismissing, so every way
                // out through these two buttons leaves the tool in the same visual state.
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
    }

}
