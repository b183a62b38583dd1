package belroZa.GUI;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;
import java.util.Locale;
import jalviRex.Components.RalretraDialog;
import jalviRex.IPin;
import selroVia.Typen.Connector;

import belroZa.WorkspaceSwitchingTool;

/**
 * Workspace page fragment. It fills the property dialogs of bar display and label tools from the
 * tool's connector pins, and writes the edited values back when the user confirms.
 */
public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

    private WorkspaceSwitchingTool switchingTool;
    private Connector moduleConnector;

    /**
     * Loads every bar display property from its pin into the dialog and wires the buttons. Save
     * validates and clamps the input before it writes the pins. Cancel writes nothing and only
     * restores the tool's outline.
     */
    private void fillGeneralBarDisplayToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        // get the fields in the dialog
        final EditText editOptimalRangeStartValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeStartValue);
        final EditText editOptimalRangeEndValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeEndValue);
        final EditText editMaxValue = (EditText) dialogProperties.findViewById(R.id.editMaxValue);
        final EditText editMajorDivisionsCount = (EditText) dialogProperties.findViewById(R.id.editMajorDivisionsCount);
        final EditText editMinValue = (EditText) dialogProperties.findViewById(R.id.editMinValue);
        final EditText editHeight = (EditText) dialogProperties.findViewById(R.id.editSize);
        final EditText editWidth = (EditText) dialogProperties.findViewById(R.id.editWidth);
        final EditText editUnit = (EditText) dialogProperties.findViewById(R.id.editUnit);
        final EditText editFactor = (EditText) dialogProperties.findViewById(R.id.editFactor);
        final EditText editOffset = (EditText) dialogProperties.findViewById(R.id.editOffset);
        final EditText editLeadingZeros = (EditText) dialogProperties.findViewById(R.id.editLeadingZeros);
        final RadioButton radioButtonBalkColorDynamic = (RadioButton) dialogProperties.findViewById(R.id.radioButtonBalkColorDynamic);
        final RadioButton radioButtonBalkColorSolid = (RadioButton) dialogProperties.findViewById(R.id.radioButtonBalkColorSolid);
        final CheckBox checkBoxShowValueText = (CheckBox) dialogProperties.findViewById(R.id.checkBoxShowValueText);
        final CheckBox checkBoxShowMaxValueOnly = (CheckBox) dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);
        final EditText editSmoothValue = (EditText) dialogProperties.findViewById(R.id.editSmoothValue);
        final TextView editPositionX = (TextView) dialogProperties.findViewById(R.id.editPositionX);
        final TextView editPositionY = (TextView) dialogProperties.findViewById(R.id.editPositionY);
        final Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        final Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);

        // get all data from the tool's connector
        IPin pinWidth = toolConnector.getPin(268474625L);
        // Width, position, factor, offset, leading zeros, smooth value and show-max-only use the
        // same pin ids as in fillGeneralLabelData.
        IPin pinHeight = toolConnector.getPin(268474369L);

        IPin pinOptimalRangeStartValue = toolConnector.getPin(268617217L);
        IPin pinOptimalRangeEndValue = toolConnector.getPin(268617473L);
        IPin pinMajorDivisionCount = toolConnector.getPin(268617729L);
        IPin pinMinValue = toolConnector.getPin(268442881L);
        IPin pinMaxValue = toolConnector.getPin(268443137L);
        IPin pinUnit = toolConnector.getPin(268443394L);
        IPin pinFactor = toolConnector.getPin(268451585L);
        IPin pinOffset = toolConnector.getPin(268451329L);
        IPin pinLeadingZeros = toolConnector.getPin(268612352L);
        IPin pinBalkStyle = toolConnector.getPin(268638208L);
        IPin pinShowValueText = toolConnector.getPin(268637952L);
        IPin pinSmoothValue = toolConnector.getPin(268639745L);

        IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        IPin pinPositionYPercentage = toolConnector.getPin(268474113L);

        IPin pinShowMaxValueOnly = toolConnector.getPin(268652033L);
        // The pin value must be a Number, otherwise the cast throws ClassCastException. Any value
        // other than 1 leaves the box unchecked.
        final int showMaxValueInt = ((Number) pinShowMaxValueOnly.getValue()).intValue();
        checkBoxShowMaxValueOnly.setChecked(showMaxValueInt == 1);

        // Locale.ENGLISH always writes '.' as the decimal separator, so the parse on save can read
        // the text back. Under a German locale "12,50" would fail to parse and fall back to 0.
        editPositionX.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionXPercentage.getValue().toString())));
        editPositionY.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionYPercentage.getValue().toString())));

        editHeight.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinHeight.getValue().toString())));
        editWidth.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinWidth.getValue().toString())));

        // The optimal range, min, max, unit, factor, offset and leading zeros are shown exactly as
        // the pin's toString gives them, without rounding.
        editOptimalRangeStartValue.setText(pinOptimalRangeStartValue.getValue().toString());
        editOptimalRangeEndValue.setText(pinOptimalRangeEndValue.getValue().toString());

        editMaxValue.setText(pinMaxValue.getValue().toString());
        editMinValue.setText(pinMinValue.getValue().toString());
        // Unlike min and max, the division value is shown rounded to two decimals.
        editMajorDivisionsCount.setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(pinMajorDivisionCount.getValue().toString())));
        editUnit.setText(pinUnit.getValue().toString());
        editFactor.setText(pinFactor.getValue().toString());
        editOffset.setText(pinOffset.getValue().toString());
        editLeadingZeros.setText(pinLeadingZeros.getValue().toString());


        editSmoothValue.setText(pinSmoothValue.getValue().toString());


        // 0 = dynamic bar color, 1 = solid bar color
        int balkStyle = ((Number) pinBalkStyle.getValue()).intValue();
        // A stored style other than 0 or 1 leaves both radio buttons unchecked, and saving then
        // writes 0.
        if (balkStyle == 0) {
            radioButtonBalkColorDynamic.setChecked(true);
        } else if (balkStyle == 1) {
            radioButtonBalkColorSolid.setChecked(true);
        }

        int showValueText = ((Number) pinShowValueText.getValue()).intValue();

        checkBoxShowValueText.setChecked(showValueText == 1);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes no pin and does not mark the page as changed.
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // read data from GUI-Fields
                float newHeigh = 0, newWidth = 0, optimalRangeStart = 0, optimalRangeEnd = 0, majorDivisionsCount = 0, maxValue = 0, minValue = 0;
                double factor = 1, offset = 0;
                int leadingZero = 0;
                double smoothValue = 1;
                double positionX = 0;
                double positionY = 0;

                try {
                    newHeigh = Float.parseFloat(editHeight.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    newWidth = Float.parseFloat(editWidth.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    optimalRangeStart = Float.parseFloat(editOptimalRangeStartValue.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    optimalRangeEnd = Float.parseFloat(editOptimalRangeEndValue.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    majorDivisionsCount = Float.parseFloat(editMajorDivisionsCount.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    maxValue = Float.parseFloat(editMaxValue.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    minValue = Float.parseFloat(editMinValue.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    offset = Double.parseDouble(editOffset.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    factor = Double.parseDouble(editFactor.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    leadingZero = Integer.parseInt(editLeadingZeros.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    smoothValue = Double.parseDouble(editSmoothValue.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    positionX = Double.parseDouble(editPositionX.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    positionY = Double.parseDouble(editPositionY.getText().toString());
                } catch (Exception ex) {
                }

                // Range is min to max of the values just entered. It is negative if min is larger
                // than max.
                double range = maxValue - minValue;

                // at most 20 divisions over the range; otherwise the step size is corrected
                if (range / majorDivisionsCount > 20) {
                    majorDivisionsCount = (float) ((range) / 20.0F);

                    // Final copy for the Runnable, because majorDivisionsCount may still be
                    // reassigned below.
                    final float mDivisionsCount = majorDivisionsCount;

                    WorkspaceSwitchingToolActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WorkspaceSwitchingToolActivity.instance, "Die Schrittweite des Tools wurde automatisch auf " + mDivisionsCount + " korrigiert, da die gewählte Schrittweite für den Bereich zu klein war.", Toast.LENGTH_LONG).show();
                        }
                    });
                }


                // Positions are percentages and are kept within 0..100.
                if (positionX > 100) {
                    positionX = 100;
                }

                if (positionX < 0) {
                    positionX = 0;
                }

                if (positionY > 100) {
                    positionY = 100;
                }

                if (positionY < 0) {
                    positionY = 0;
                }


                String unit = editUnit.getText().toString();

                // validate the data -> these numbers have to be within a reasonable range
                if (newWidth < 5) newWidth = 5;
                if (newWidth > 100) newWidth = 100;
                if (newHeigh < 5) newHeigh = 5;
                if (newHeigh > 100) newHeigh = 100;
                // The smooth value is kept within 1..100 and defaults to 1 if the field is
                // unreadable.
                if (smoothValue < 1) smoothValue = 1;
                if (smoothValue > 100) smoothValue = 100;
                // This catches a zero or negative value that the 20-step check left unchanged.
                if (majorDivisionsCount <= 0) majorDivisionsCount = 1;


                // If neither radio button is checked, the style written is 0.
                int balkStyle = 0;
                if (radioButtonBalkColorSolid.isChecked()) {
                    balkStyle = 1;
                } else if (radioButtonBalkColorDynamic.isChecked()) {
                    balkStyle = 0;
                }

                int showTextValue = 0;
                int showMaxValueOnly = 0;
                if (checkBoxShowValueText.isChecked()) {
                    showTextValue = 1;
                }
                if (checkBoxShowMaxValueOnly.isChecked()) {
                    showMaxValueOnly = 1;
                }


                // Start and end are each moved into [min, max] on their own. Start may still end
                // up greater than end. If min is greater than max, the max test runs second and
                // wins.
                if (optimalRangeStart < minValue) {
                    optimalRangeStart = minValue;
                }

                if (optimalRangeStart > maxValue) {
                    optimalRangeStart = maxValue;
                }

                if (optimalRangeEnd > maxValue) {
                    optimalRangeEnd = maxValue;
                }

                if (optimalRangeEnd < minValue) {
                    optimalRangeEnd = minValue;
                }


                // write the new data into the tool
                pinShowMaxValueOnly.setValue(showMaxValueOnly);
                pinHeight.setValue(newHeigh);
                pinWidth.setValue(newWidth);

                pinOptimalRangeStartValue.setValue(optimalRangeStart);
                pinOptimalRangeEndValue.setValue(optimalRangeEnd);
                pinMajorDivisionCount.setValue(majorDivisionsCount);
                pinMaxValue.setValue(maxValue);
                pinMinValue.setValue(minValue);
                pinUnit.setValue(unit);
                pinFactor.setValue(factor);
                pinOffset.setValue(offset);
                pinLeadingZeros.setValue(leadingZero);


                pinBalkStyle.setValue(balkStyle);
                pinShowValueText.setValue(showTextValue);

                pinSmoothValue.setValue(smoothValue);

                pinPositionXPercentage.setValue(positionX);
                pinPositionYPercentage.setValue(positionY);

                // The outline is reset before the page is marked as changed and the dialog is
                // dismissed.
                setToolBackgroundToDefault(toolConnector, view);

                // mark the current page as changed
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                // The page registered for change is the pager adapter's current primary item, cast
                // to this fragment type.
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                dialogProperties.dismiss();
            }
        });

    }

    /**
     * Loads the label properties into the dialog and wires the buttons. Confirm validates the
     * input and writes every pin. Cancel writes nothing. Text, font size and width are filled in
     * at the end of the method.
     */
    private void fillGeneralLabelData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        // get the fields of the dialog
        final TextView editLabelText = (TextView) dialogProperties.findViewById(R.id.editLabelText);
        final TextView editLabelFontSize = (TextView) dialogProperties.findViewById(R.id.editLabelFontSize);
        final TextView editLabelWidth = (TextView) dialogProperties.findViewById(R.id.editLabelWidth);
        final TextView editLabelFactor = (TextView) dialogProperties.findViewById(R.id.editFactor);
        final TextView editLabelOffset = (TextView) dialogProperties.findViewById(R.id.editOffset);
        final TextView editLeadingZeros = (TextView) dialogProperties.findViewById(R.id.editLeadingZeros);
        final RadioButton radioButtonAlignmentLeft = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentLeft);
        final RadioButton radioButtonAlignmentCenter = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentCenter);
        final RadioButton radioButtonAlignmentRight = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentRight);
        final TextView editPositionX = (TextView) dialogProperties.findViewById(R.id.editPositionX);
        final TextView editPositionY = (TextView) dialogProperties.findViewById(R.id.editPositionY);
        final TextView editSmoothValue = (TextView) dialogProperties.findViewById(R.id.editSmoothValue);
        final CheckBox checkboxShowMaxValueOnly = (CheckBox) dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);
        final Button buttonConfirm = (Button) dialogProperties.findViewById(R.id.confirmButton);
        final Button buttonCancel = (Button) dialogProperties.findViewById(R.id.cancelButton);

        // get all data that we can have into the dialog
        IPin pinLabelText = toolConnector.getPin(268439554L);
        // getValue() must not return null here or in the other toString reads, or opening the
        // dialog throws.
        String text = pinLabelText.getValue().toString();

        IPin pinLabelFontSize = toolConnector.getPin(268440577L);
        String fontSize = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinLabelFontSize.getValue().toString()));

        IPin pinLabelWidth = toolConnector.getPin(268474625L);
        // The width is parsed as a float first, so it is rounded to float precision before the
        // two-decimal formatting.
        String widthStr = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(String.valueOf(Float.parseFloat(pinLabelWidth.getValue().toString()))));

        IPin pinFactor = toolConnector.getPin(268451585L);
        IPin pinOffset = toolConnector.getPin(268451329L);
        IPin pinLeadingZeros = toolConnector.getPin(268612352L);
        IPin pinTextAlignment = toolConnector.getPin(268639488L);

        IPin pinShowMaxValueOnly = toolConnector.getPin(268652033L);
        // As in the bar dialog, only a stored 1 checks the box.
        final int showMaxValueOnlyInt = ((Number) pinShowMaxValueOnly.getValue()).intValue();
        checkboxShowMaxValueOnly.setChecked(showMaxValueOnlyInt == 1);

        editLabelFactor.setText(pinFactor.getValue().toString());
        editLabelOffset.setText(pinOffset.getValue().toString());
        editLeadingZeros.setText(pinLeadingZeros.getValue().toString());

        IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        IPin pinPositionYPercentage = toolConnector.getPin(268474113L);

        // English locale again, so the '.' separator parses back on confirm.
        editPositionX.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionXPercentage.getValue().toString())));
        editPositionY.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionYPercentage.getValue().toString())));


        IPin pinSmoothValue = toolConnector.getPin(268639745L);
        // The label dialog shows the smooth value with one decimal. The bar dialog shows the raw
        // pin text.
        editSmoothValue.setText(String.format(Locale.ENGLISH, "%.1f", Double.parseDouble(pinSmoothValue.getValue().toString())));

        // 0 = left, 1 = center, 2 = right
        int alignment = ((Number) pinTextAlignment.getValue()).intValue();

        // An alignment outside 0..2 leaves all three radio buttons unchecked, and confirming then
        // writes 0.
        if (alignment == 0) {
            radioButtonAlignmentLeft.setChecked(true);
        } else if (alignment == 1) {
            radioButtonAlignmentCenter.setChecked(true);
        } else if (alignment == 2) {
            radioButtonAlignmentRight.setChecked(true);
        }


        // set the button functions
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // read new values from editText-Fields
                String labelText = editLabelText.getText().toString();


                // replace "\n" by " "
                labelText = labelText.replace("\n", " ");


                String fontSizeStr = editLabelFontSize.getText().toString();
                float width = 0;

                double factor = 1;
                double offset = 0;
                int leadingZeros = 0;
                int alignment = 0;
                double positionX = 0;
                double positionY = 0;
                // Unlike the bar dialog, this defaults to 0 and is written without any range
                // clamp.
                double smoothValue = 0;

                try {
                    width = Float.parseFloat(editLabelWidth.getText().toString());
                } catch (Exception ex) {
                }

                // An unreadable width becomes 0 and is then raised to 5. The upper limit is 100.
                if (width < 5) width = 5;
                if (width > 100) width = 100;

                // An unreadable font size keeps 20, and any smaller value is raised to 20 below.
                float fontSize = 20;

                try {
                    fontSize = Float.parseFloat(fontSizeStr);
                } catch (Exception ex) {
                }

                try {
                    offset = Double.parseDouble(editLabelOffset.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    factor = Double.parseDouble(editLabelFactor.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    leadingZeros = Integer.parseInt(editLeadingZeros.getText().toString());
                } catch (Exception ex) {
                }


                // If no alignment button is checked, alignment stays 0.
                try {
                    if (radioButtonAlignmentLeft.isChecked()) {
                        alignment = 0;
                    } else if (radioButtonAlignmentCenter.isChecked()) {
                        alignment = 1;
                    } else if (radioButtonAlignmentRight.isChecked()) {
                        alignment = 2;
                    }
                } catch (Exception ex) {
                }

                try {
                    positionX = Double.parseDouble(editPositionX.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    positionY = Double.parseDouble(editPositionY.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    smoothValue = Double.parseDouble(editSmoothValue.getText().toString());
                } catch (Exception ex) {
                }


                if (positionX > 100) {
                    positionX = 100;
                }

                if (positionX < 0) {
                    positionX = 0;
                }

                if (positionY > 100) {
                    positionY = 100;
                }

                if (positionY < 0) {
                    positionY = 0;
                }

                // clip the font size to its minimum value
                if (fontSize < 20) fontSize = 20;


                int showMaxValueOnly = 0;

                if (checkboxShowMaxValueOnly.isChecked()) {
                    showMaxValueOnly = 1; // check marked -> true
                }


                // assign new values to pins in module connector
                pinShowMaxValueOnly.setValue(showMaxValueOnly);
                // The Float fontSize from this handler shadows the String of the same name in the
                // enclosing method.
                pinLabelFontSize.setValue(fontSize);
                pinLabelText.setValue(labelText);
                pinLabelWidth.setValue(width);
                pinFactor.setValue(factor);
                pinOffset.setValue(offset);
                pinLeadingZeros.setValue(leadingZeros);
                pinTextAlignment.setValue(alignment);
                pinPositionXPercentage.setValue(positionX);
                pinPositionYPercentage.setValue(positionY);
                pinSmoothValue.setValue(smoothValue);

                // set this tool's outline to the "not selected" style
                setToolBackgroundToDefault(toolConnector, view);

                // dismiss this dialog
                dialogProperties.dismiss();

                // mark the current page as changed
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);


            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set this tool's outline back to the "not selected" style
                setToolBackgroundToDefault(toolConnector, view);
                // dismiss this dialog
                dialogProperties.dismiss();
            }
        });

        // assign the old values to the textfields (so that they actually contain data)
        editLabelText.setText(text);
        // This is the formatted String from pinLabelFontSize. It is assigned after the listeners
        // are attached, which is fine because they read the fields only when clicked.
        editLabelFontSize.setText(fontSize);
        editLabelWidth.setText(widthStr);

    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // get a reference to the currently used tool
        if (MainWindow.currentTool instanceof WorkspaceSwitchingTool) {
            switchingTool = (WorkspaceSwitchingTool) MainWindow.currentTool;
        } else if (MainWindow.lastTool instanceof WorkspaceSwitchingTool) {
            switchingTool = (WorkspaceSwitchingTool) MainWindow.lastTool;
        }
        if (switchingTool != null) {
            moduleConnector = (Connector) switchingTool.getModuleConnector();
        }

    }

}
