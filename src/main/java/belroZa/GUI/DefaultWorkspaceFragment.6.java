package belroZa.GUI;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import de.ralretra.trijektapplication.R;
import java.util.ArrayList;

import ixveVio.AlertTool;
import ixveVio.GUI.AlertListItem;
import ixveVio.GUI.AlertToolPropertieDialog;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Components.RalretraDialog;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;
import ralneNix.GUI.PageCollectionSlider;

import quadeLix.SerialApplicationManager;

import belroZa.WorkspaceSwitchingTool;

/**
 * A fragment which represents a workspace with tool objects.
 */
public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener{

    private Connector moduleConnector;
    private WorkspaceSwitchingTool switchingTool;
    /**
     * Null until filled. itemClickedMethod indexes it by list position, so it must hold the same
     * items, in the same order, that the adapter shows.
     */
    private ArrayList<AlertListItem> alertListValues=null;

    /**
     * Opens the alert tool property dialog for the selected alert list item.
     * @param position index of the selected alert list item
     * @param toolConnector
     * @param dialogProperties
     * @param adapter
     */
    private void itemClickedMethod(int position, Connector toolConnector, RalretraDialog dialogProperties,
                                   final ArrayAdapter<AlertListItem> adapter)
    {
        // search for the right pin (depending on the tool type)
        IPin pin = null;
        // The three label and bar tools share one pin id and the circular gauge uses another. For
        // any other module name, pin stays null and null is handed to the dialog.
        switch (toolConnector.getModuleName()){
            case "brataTor.LabelTool": pin = toolConnector.getPin(268439554L); break;
            case "peldaRix.BarLabelTool": pin = toolConnector.getPin(268439554L); break;
            case "peldaRix.BarDisplayTool": pin = toolConnector.getPin(268439554L); break;
            case "albeRel.CircularGaugeTool": pin = toolConnector.getPin(7233L); break;
        }
        final IPin pinval = pin;
        // position must be a valid index into alertListValues, or get throws
        // IndexOutOfBoundsException.
        AlertListItem listItem = alertListValues.get(position);

        // This is looked up once, before the dialog opens, and captured by the save handler below.
        // The cast throws ClassCastException if the returned tool is not a
        // SerialApplicationManager.
        final SerialApplicationManager serialApplicationManager = (SerialApplicationManager)
                CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector,
                        90,175L);


        AlertToolPropertieDialog dialog = new AlertToolPropertieDialog(dialogProperties.getContext(), toolConnector, switchingTool.getModuleConnector(),
                pinval,listItem);
        dialog.show();

        // Assigning here replaces any earlier handler on this dialog, so each save runs exactly
        // this block.
        dialog.onSaveEvent = new EventHandler() {
            @Override
            public void run(Object sender, EventArgs args) {
                Application toolApp = SystemApplicationManager.GetApplicationId(toolConnector.getAppIdentifier());
                final ApplicationAttributeObject toolAttr = new ApplicationAttributeObject(toolApp);
                // Element 1 of the result holds a ';'-separated string. When it is null, nothing
                // is written to file and the alert list is not refreshed.
                Object[] resultLastUnit = CommunicationFunctions.ReadPinValue(moduleConnector,
                        80, 4096L, 268613122);
                if(resultLastUnit[1]!=null) {
                    // t must have at least three fields because t[2] is overwritten on the worker
                    // thread. With fewer fields that thread dies with
                    // ArrayIndexOutOfBoundsException and no file is written. t is a final array so
                    // the Runnable can replace one of its elements.
                    final String[] t = ((String) resultLastUnit[1]).split(";");

                    // save the tool application into the workspace directory of the selected unit
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The selected unit is read when the thread runs, not when save was
                            // pressed, so a unit switch in between changes the target directory.
                            t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;
                            String locFiles = Environment.getExternalStorageDirectory().toString();

                            // Worked example: a pin value "a;b;c" with selected device code "X1"
                            // gives <external storage>/ralretra/workspaces/a/b/X1. The third field
                            // read from the pin is never used.
                            serialApplicationManager.SaveApplicationToFile(locFiles + "/ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2] , toolAttr);
                        }}).start();
                    // The field is reassigned with the returned list before the adapter is
                    // notified.
                    alertListValues = AlertTool.getAllAlertToolConnections(toolConnector,alertListValues);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Fills the color fields of the bar label tool dialog from the tool pins and writes the chosen colors back on save.
     * @param dialogProperties
     * @param toolConnector
     * @param view
     */
    private void fillColorBarLabelToolData(final RalretraDialog dialogProperties, Connector toolConnector, final View view)
    {
        final ImageView lowRangeColorField = (ImageView) dialogProperties.findViewById(R.id.lowRangeColorField);
        final ImageView optimalRangeColorField = (ImageView) dialogProperties.findViewById(R.id.optimalRangeColorField);
        final ImageView highRangeColorField = (ImageView) dialogProperties.findViewById(R.id.highRangeColorField);
        final ImageView titleTextColorField = (ImageView) dialogProperties.findViewById(R.id.titleTextColorField);
        final ImageView unitTextColorField = (ImageView) dialogProperties.findViewById(R.id.unitTextColorField);
        final ImageView titleBackgroundColorField = (ImageView) dialogProperties.findViewById(R.id.titleBackgroundColorField);
        final ImageView backgroundColorField = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField);
        final ImageView valueColorField = (ImageView) dialogProperties.findViewById(R.id.valueColorField);
        Button buttonLowRangeColor = (Button) dialogProperties.findViewById(R.id.buttonLowRangeColor);
        Button buttonOptimalRangeColor = (Button) dialogProperties.findViewById(R.id.buttonOptimalRangeColor);
        Button buttonHighRangeColor = (Button) dialogProperties.findViewById(R.id.buttonHighRangeColor);
        Button buttonBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor);
        Button buttonTitleBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonTitleBackgroundColor);
        Button buttonTitleTextColor = (Button) dialogProperties.findViewById(R.id.buttonTitleTextColor);
        Button buttonUnitTextColor = (Button) dialogProperties.findViewById(R.id.buttonUnitTextColor);
        Button buttonValueTextColor = (Button) dialogProperties.findViewById(R.id.buttonValueColor);

        final IPin pinLowRangeColor = toolConnector.getPin(268619778L);
        final IPin pinOptimalRangeColor = toolConnector.getPin(268617986L);
        final IPin pinHighRangeColor = toolConnector.getPin(268620034L);
        final IPin pinBackgroundColor = toolConnector.getPin(268632834L);
        final IPin pinTitleBackgroundColor = toolConnector.getPin(268632578L);
        final IPin pinTitleTextColor = toolConnector.getPin(268633346L);
        final IPin pinUnitTextColor = toolConnector.getPin(268633602L);
        final IPin pinValueTextColor = toolConnector.getPin(268633858L);

        int lowRangeColor = 0;
        int optimalRangeColor = 0;
        int highRangeColor = 0;
        int backgroundColor = 0;
        int titleBackgroundColor = 0;
        int titleTextColor = 0;
        int unitTextColor = 0;
        int valueTextColor = 0;

        // Each color is read in its own try block. A missing pin, a null value, or a string that
        // Color.parseColor rejects leaves only that color at 0 and its field without a new
        // background. The other colors are still read.
        try {
            lowRangeColor = Color.parseColor(pinLowRangeColor.getValue().toString());
            lowRangeColorField.setBackgroundColor(lowRangeColor);
        } catch (Exception ex) {
        }

        try {
            optimalRangeColor = Color.parseColor(pinOptimalRangeColor.getValue().toString());
            optimalRangeColorField.setBackgroundColor(optimalRangeColor);
        } catch (Exception ex) {
        }

        try {
            highRangeColor = Color.parseColor(pinHighRangeColor.getValue().toString());
            highRangeColorField.setBackgroundColor(highRangeColor);
        } catch (Exception ex) {
        }

        try {
            backgroundColor = Color.parseColor(pinBackgroundColor.getValue().toString());
            backgroundColorField.setBackgroundColor(backgroundColor);
        } catch (Exception ex) {
        }
        try {
            titleBackgroundColor = Color.parseColor(pinTitleBackgroundColor.getValue().toString());
            titleBackgroundColorField.setBackgroundColor(titleBackgroundColor);
        } catch (Exception ex) {
        }
        try {
            titleTextColor = Color.parseColor(pinTitleTextColor.getValue().toString());
            titleTextColorField.setBackgroundColor(titleTextColor);
        } catch (Exception ex) {
        }
        try {
            unitTextColor = Color.parseColor(pinUnitTextColor.getValue().toString());
            unitTextColorField.setBackgroundColor(unitTextColor);
        } catch (Exception ex) {
        }
        try {
            valueTextColor = Color.parseColor(pinValueTextColor.getValue().toString());
            valueColorField.setBackgroundColor(valueTextColor);
        } catch (Exception ex) {
        }
        // These final copies exist because the originals are assigned inside try blocks and so
        // cannot be captured by the anonymous listeners.
        final int lowRangeColorFinal = lowRangeColor;
        final int optimalRangeColorFinal = optimalRangeColor;
        final int highRangeColorFinal = highRangeColor;
        final int backgroundColorFinal = backgroundColor;
        final int titleBackgroundColorFinal = titleBackgroundColor;
        final int titleTextColorFinal = titleTextColor;
        final int unitTextColorFinal = unitTextColor;
        final int valueTextColorFinal = valueTextColor;

        // All eight color buttons follow one pattern. The picker uses
        // WorkspaceSwitchingToolActivity.instance as its context. It always starts at the color
        // read when this dialog was filled, not at a color confirmed earlier. Confirm only
        // recolors the preview field, and pins are written only by the save button.
        buttonLowRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                // If this pin could not be parsed, the picker starts at 0.
                colorDialog.setColor(lowRangeColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel leaves the preview field as it was.
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        lowRangeColorField.setBackgroundColor(selectedColor);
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
                        optimalRangeColorField.setBackgroundColor(selectedColor);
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
                        highRangeColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal);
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
                        backgroundColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonTitleBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(titleBackgroundColorFinal);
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
                        titleBackgroundColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonTitleTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(titleTextColorFinal);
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
                        titleTextColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonUnitTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(unitTextColorFinal);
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
                        unitTextColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonValueTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(valueTextColorFinal);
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
                        valueColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        // dialog buttons
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        // Pins are untouched until save, so cancelling discards every color picked in this dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cancel and save call setToolBackgroundToDefault for the tool view before
                // dismissing.
                setToolBackgroundToDefault(toolConnector,view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save reads the colors back from the preview fields' backgrounds, not from the
                // picker. If a field's background is not a ColorDrawable, or is null, the cast or
                // getColor throws. That exception is caught and the pin keeps its old value. Each
                // pin is handled independently.
                try {
                    int lowRangeColor_i = ((ColorDrawable)lowRangeColorField.getBackground()).getColor();
                    // Integer.toHexString gives lowercase ARGB with no leading zeros. For example,
                    // 0xFFFF0000 gives "ffff0000" and 0x0000FF00 gives "ff00". The result goes
                    // through Extras.convertColorStr before it is written to the pin.
                    String lowRangeColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor_i));
                    pinLowRangeColor.setValue(lowRangeColorStr);
                } catch (Exception ex) {
                }
                try {
                    int optimalRangeColor_i = ((ColorDrawable)optimalRangeColorField.getBackground()).getColor();
                    String optimalRangeColorStr = Extras.convertColorStr(Integer.toHexString(optimalRangeColor_i));
                    pinOptimalRangeColor.setValue(optimalRangeColorStr);
                } catch (Exception ex) {
                }
                try {
                    int highRangeColor_i = ((ColorDrawable)highRangeColorField.getBackground()).getColor();
                    String highRangeColorStr = Extras.convertColorStr(Integer.toHexString(highRangeColor_i));
                    pinHighRangeColor.setValue(highRangeColorStr);
                } catch (Exception ex) {
                }
                try {
                    int backgroundColor_i = ((ColorDrawable)backgroundColorField.getBackground()).getColor();
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(backgroundColor_i));
                    pinBackgroundColor.setValue(backgroundColorStr);
                } catch (Exception ex) {
                }
                try {
                    int titleBackgroundColor_i = ((ColorDrawable)titleBackgroundColorField.getBackground()).getColor();
                    String titleBackgroundColorStr = Extras.convertColorStr(Integer.toHexString(titleBackgroundColor_i));
                    pinTitleBackgroundColor.setValue(titleBackgroundColorStr);
                } catch (Exception ex) {
                }
                try {
                    int titleTextColor_i = ((ColorDrawable)titleTextColorField.getBackground()).getColor();
                    String titleTextColorStr = Extras.convertColorStr(Integer.toHexString(titleTextColor_i));
                    pinTitleTextColor.setValue(titleTextColorStr);
                } catch (Exception ex) {
                }
                try {
                    int unitTextColor_i = ((ColorDrawable)unitTextColorField.getBackground()).getColor();
                    String unitTextColorStr = Extras.convertColorStr(Integer.toHexString(unitTextColor_i));
                    pinUnitTextColor.setValue(unitTextColorStr);
                } catch (Exception ex) {
                }
                try {
                    int valueTextColor_i = ((ColorDrawable)valueColorField.getBackground()).getColor();
                    String valueTextColorStr = Extras.convertColorStr(Integer.toHexString(valueTextColor_i));
                    pinValueTextColor.setValue(valueTextColorStr);
                } catch (Exception ex) {
                }
                // This marks the workspace as having unsaved changes and registers the current
                // page for saving. The cast requires the pager's current primary item to be a
                // DefaultWorkspaceFragment, otherwise it throws ClassCastException after the pins
                // are already written.
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                setToolBackgroundToDefault(toolConnector,view);
                dialogProperties.dismiss();
            }
        });
    }
}
