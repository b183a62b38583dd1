package belroZa.GUI;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import de.ralretra.trijektapplication.R;
import java.util.Locale;
import jalviRex.Components.RalretraDialog;
import jalviRex.IPin;
import selroVia.Typen.Connector;

public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener,View.OnLongClickListener {

    /**
     * Fills the bar label tool's properties dialog from the connector's pins and wires its
     * buttons. Save writes every field back to the pins, while Cancel writes nothing. Both buttons
     * restore the tool's background before closing. The view is only passed on to
     * setToolBackgroundToDefault.
     */
    private void fillGeneralBarLabelToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        final EditText editOptimalRangeStartValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeStartValue);
        final EditText editOptimalRangeEndValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeEndValue);
        final EditText editHeight = (EditText) dialogProperties.findViewById(R.id.editSize);
        final EditText editWidth = (EditText) dialogProperties.findViewById(R.id.editWidth);
        final EditText editUnit = (EditText) dialogProperties.findViewById(R.id.editUnit);
        final EditText editTitle = (EditText) dialogProperties.findViewById(R.id.editTitle);
        final EditText editMinValue = (EditText) dialogProperties.findViewById(R.id.editMinValue);
        final EditText editMaxValue = (EditText) dialogProperties.findViewById(R.id.editMaxValue);
        final EditText editFactor = (EditText) dialogProperties.findViewById(R.id.editFactor);
        final EditText editOffset = (EditText) dialogProperties.findViewById(R.id.editOffset);
        final EditText editLeadingZeros = (EditText) dialogProperties.findViewById(R.id.editLeadingZeros);
        final RadioButton radioButtonValueColorDynamic = (RadioButton) dialogProperties.findViewById(R.id.radioButtonValueColorDynamic);
        final RadioButton radioButtonValueColorStatic = (RadioButton) dialogProperties.findViewById(R.id.radioButtonValueColorStatic);
        final EditText editSmoothValue = (EditText) dialogProperties.findViewById(R.id.editSmoothValue);
        final TextView editPositionX = (TextView) dialogProperties.findViewById(R.id.editPositionX);
        final TextView editPositionY= (TextView) dialogProperties.findViewById(R.id.editPositionY);

        final RadioButton radioButtonAlignmentLeft = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentLeft);
        final RadioButton radioButtonAlignmentCenter = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentCenter);
        final RadioButton radioButtonAlignmentRight = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentRight);
        final CheckBox checkBoxShowMaxValueOnly = (CheckBox)dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);


        final Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        final Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);


        // pin ids of the bar label tool's properties
        final IPin pinWidth = toolConnector.getPin(268474625L);
        final IPin pinHeight = toolConnector.getPin(268474369L);
        final IPin pinOptimalRangeStartValue = toolConnector.getPin(268617217L);
        final IPin pinOptimalRangeEndValue = toolConnector.getPin(268617473L);
        final IPin pinUnit = toolConnector.getPin(268443394L);
        final IPin pinTitle = toolConnector.getPin(268444930L);
        final IPin pinMinValue = toolConnector.getPin(268442881L);
        final IPin pinMaxValue = toolConnector.getPin(268443137L);
        final IPin pinFactor = toolConnector.getPin(268451585L);
        final IPin pinOffset = toolConnector.getPin(268451329L);
        final IPin pinLeadingZeros = toolConnector.getPin(268612352L);
        final IPin pinValueStyle = toolConnector.getPin(268638208L);
        final IPin pinSmoothValue = toolConnector.getPin(268639745L);
        final IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        final IPin pinPositionYPercentage = toolConnector.getPin(268474113L);
        final IPin pinTextAlignment = toolConnector.getPin(268639488L);
        final IPin pinShowMaxValueOnly = toolConnector.getPin(268652033L);

        // Only 1 checks the box. Any other number leaves it unchecked and is saved back as 0. The
        // pin value must be a Number or this cast throws.
        final int showMaxValueInt = ((Number)pinShowMaxValueOnly.getValue()).intValue();
        checkBoxShowMaxValueOnly.setChecked((showMaxValueInt==1)?true:false);

        double positionXPercentage = Double.parseDouble(pinPositionXPercentage.getValue().toString());
        double positionYPercentage = Double.parseDouble(pinPositionYPercentage.getValue().toString());

        // Locale.ENGLISH keeps '.' as the decimal separator so Double.parseDouble can read the
        // text back on save. A comma from another locale would fail to parse and the position
        // would fall back to 0. Two decimals means saving without edits rounds the value, e.g.
        // 33.3333 is stored as 33.33.
        editPositionX.setText(String.format(Locale.ENGLISH,"%.2f",positionXPercentage));
        editPositionY.setText(String.format(Locale.ENGLISH,"%.2f",positionYPercentage));


        // Height and width get the same two-decimal rounding on an unedited save.
        editHeight.setText(String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(pinHeight.getValue().toString())));
        editWidth.setText(String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(pinWidth.getValue().toString())));
        editOptimalRangeStartValue.setText(pinOptimalRangeStartValue.getValue().toString());
        editOptimalRangeEndValue.setText(pinOptimalRangeEndValue.getValue().toString());
        editTitle.setText(pinTitle.getValue().toString());
        editMinValue.setText(pinMinValue.getValue().toString());
        editMaxValue.setText(pinMaxValue.getValue().toString());
        editFactor.setText(pinFactor.getValue().toString());
        editOffset.setText(pinOffset.getValue().toString());
        editLeadingZeros.setText(pinLeadingZeros.getValue().toString());
        editSmoothValue.setText(pinSmoothValue.getValue().toString());


        int alignment = ((Number)pinTextAlignment.getValue()).intValue();

        // Values outside 0..2 leave no alignment button checked, and saving then writes 0.
        if(alignment == 0){
            radioButtonAlignmentLeft.setChecked(true);
        }
        else if(alignment == 1){
            radioButtonAlignmentCenter.setChecked(true);
        }
        else if (alignment == 2){
            radioButtonAlignmentRight.setChecked(true);
        }



        // An empty unit is stored as a single space (see save), so it is shown blank here to keep
        // the round trip blank.
        String unitText = pinUnit.getValue().toString();
        if (unitText.equals(" ")){
            unitText="";
        }
        editUnit.setText(unitText);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves all pins as they were and only undoes the background change.
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });


        int valueStyle = ((Number)pinValueStyle.getValue()).intValue();
        // A style other than 0 or 1 checks neither button, and saving then writes 0.
        radioButtonValueColorDynamic.setChecked((valueStyle==0)?true:false);
        radioButtonValueColorStatic.setChecked((valueStyle==1)?true:false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float newHeigh, newWidth;
                float optimalRangeStart , optimalRangeEnd;
                String unit;
                String title;
                float minValue , maxValue;
                double factor, smoothVal;
                double offset;
                int leadingZeros;
                double positionX=0;
                double positionY=0;
                int textAlignment=0;

                // Fallbacks for fields whose text fails to parse are 0, except factor and
                // smoothing, which fall back to 1. Each field is parsed in its own try so one bad
                // entry does not discard the others.
                newHeigh = newWidth = optimalRangeStart = optimalRangeEnd = minValue = maxValue = 0f;
                offset = 0d;
                factor = smoothVal = 1d;
                leadingZeros = 0;

                try {
                    newHeigh = Float.parseFloat(editHeight.getText().toString());
                } catch (Exception e) {
                }

                try {
                    newWidth = Float.parseFloat(editWidth.getText().toString());
                } catch (Exception e) {
                }

                try {
                    optimalRangeStart = Float.parseFloat(editOptimalRangeStartValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    optimalRangeEnd = Float.parseFloat(editOptimalRangeEndValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    minValue = Float.parseFloat(editMinValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    maxValue = Float.parseFloat(editMaxValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    offset = Double.parseDouble(editOffset.getText().toString());
                } catch (Exception e) {
                }

                try {
                    factor = Double.parseDouble(editFactor.getText().toString());
                } catch (Exception e) {
                }

                try {
                    leadingZeros = Integer.parseInt(editLeadingZeros.getText().toString());
                } catch (Exception e) {
                }

                try {
                    smoothVal = Double.parseDouble(editSmoothValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    positionX = Double.parseDouble(editPositionX.getText().toString());
                } catch (Exception e) {
                }

                try {
                    positionY = Double.parseDouble(editPositionY.getText().toString());
                } catch (Exception e) {
                }

                try {
                    if(radioButtonAlignmentLeft.isChecked()){
                        textAlignment=0;
                    }
                    else if(radioButtonAlignmentCenter.isChecked()){
                        textAlignment=1;
                    }
                    else if(radioButtonAlignmentRight.isChecked()){
                        textAlignment=2;
                    }
                } catch (Exception e) {
                }

                // Position is a percentage and is clamped to 0..100.
                if(positionX>100)positionX=100;
                if(positionX<0)positionX=0;
                if(positionY>100)positionY=100;
                if(positionY<0)positionY=0;


                unit = editUnit.getText().toString();
                // The unit is never stored empty. An empty entry becomes a single space, which
                // loading turns back into blank.
                if(unit.isEmpty()){
                    unit = " ";
                }



                title = editTitle.getText().toString();

                // Width and height are clamped to 5..100 after parsing, so an unparseable entry
                // (0) becomes 5.
                if (newWidth < 5) {
                    newWidth = 5;
                }
                if (newWidth > 100) {
                    newWidth = 100;
                }

                if (newHeigh < 5) {
                    newHeigh = 5;
                }
                if (newHeigh > 100) {
                    newHeigh = 100;
                }

                // Only the end of the optimal range is raised to the minimum. The start and the
                // maximum are not checked against the other values, so e.g. min 50 with max 10 is
                // saved as entered.
                if (optimalRangeEnd < minValue){
                    optimalRangeEnd=minValue;
                }

                // Smoothing is clamped to 1..100, so the fallback of 1 is also the lower bound.
                if (smoothVal < 1){
                    smoothVal=1;
                }

                if (smoothVal > 100){
                    smoothVal=100;
                }


                // If neither color button is checked, the style stays 0.
                int valueStyle = 0;
                if(radioButtonValueColorDynamic.isChecked()){
                    valueStyle = 0;
                }
                else if(radioButtonValueColorStatic.isChecked()){
                    valueStyle = 1;
                }

                int showMaxValueOnly = 0;

                if(checkBoxShowMaxValueOnly.isChecked()){
                    showMaxValueOnly = 1;
                }
                // Pins are written only after every value has been parsed and clamped, so a failed
                // parse never leaves some pins half updated.
                pinShowMaxValueOnly.setValue(showMaxValueOnly);

                pinHeight.setValue(newHeigh);
                pinWidth.setValue(newWidth);
                pinOptimalRangeStartValue.setValue(optimalRangeStart);
                pinOptimalRangeEndValue.setValue(optimalRangeEnd);
                pinUnit.setValue(unit);
                pinTitle.setValue(title);
                pinMinValue.setValue(minValue);
                pinMaxValue.setValue(maxValue);
                pinFactor.setValue(factor);
                pinOffset.setValue(offset);
                pinLeadingZeros.setValue(leadingZeros);
                pinValueStyle.setValue(valueStyle);
                pinSmoothValue.setValue(smoothVal);
                pinPositionXPercentage.setValue(positionX);
                pinPositionYPercentage.setValue(positionY);
                pinTextAlignment.setValue(textAlignment);


                setToolBackgroundToDefault(toolConnector, view);


                // Flags unsaved changes and registers the page that is currently primary in the
                // pager adapter. The cast requires that page to be a DefaultWorkspaceFragment.
                WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange( (DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                // The dialog is dismissed last, after the pins, the background and the change flag
                // are updated.
                dialogProperties.dismiss();
            }
        });
    }

}
