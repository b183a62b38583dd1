package belroZa.GUI;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import de.ralretra.trijektapplication.R;
import java.util.Locale;
import jalviRex.Components.RalretraDialog;
import jalviRex.IPin;
import selroVia.Typen.Connector;

public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

		/**
		 * Fills the colour section of the properties dialog from the tool's text and background
		 * colour pins and writes both back as "#aarrggbb" strings on save.
		 */
		private void fillColorLabelData(final RalretraDialog dialogProperties, final Connector toolConnector, View view) {
			final ImageView colorText=(ImageView) dialogProperties.findViewById(R.id.colorText);
			final ImageView colorBackground=(ImageView) dialogProperties.findViewById(R.id.colorBackground);
			IPin pinTextColor=toolConnector.getPin(268441858L);

			IPin pinBackgroundColor=toolConnector.getPin(268441602L);
			// A missing or unparsable pin value leaves 0, which shows as fully transparent in the
			// preview and is saved as "#0" plus nothing else unless a colour is picked.
			int textColor=0; int backgroundColor=0;
			try {
				String s1 = pinTextColor.getValue().toString();
				textColor = Color.parseColor(s1);
			} catch(Exception e){}
			try
			{
				String s2 = pinBackgroundColor.getValue().toString();
				backgroundColor = Color.parseColor(s2);
			} catch(Exception e){}

			colorText.setBackgroundColor(textColor);
			colorBackground.setBackgroundColor(backgroundColor);
			Button buttonColorText=(Button) dialogProperties.findViewById(R.id.buttonColorText);
			final Button buttonColorBackground=(Button) dialogProperties.findViewById(R.id.buttonColorBackground);

			// The picker always opens on the colour read when this dialog was filled, not on a
			// colour confirmed since.
			final int textColorFinal = textColor;
			buttonColorText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
					colorDialog.setColor(textColorFinal);
					Button buttonCancel= (Button) colorDialog.findViewById(R.id.buttonCancel);
					Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {colorDialog.dismiss();}});
					buttonConfirm.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {int selectedColor=colorDialog.getSelectedColor();
							// Confirming only updates the preview; the pin is written on save, so
							// cancelling the outer dialog discards the choice.
							colorText.setBackgroundColor(selectedColor);colorDialog.dismiss();}});
					colorDialog.show();
				}
			});
			final int backgroundColorFinal = backgroundColor;
			buttonColorBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
					colorDialog.setColor(backgroundColorFinal);
					Button buttonCancel= (Button) colorDialog.findViewById(R.id.buttonCancel);
					Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
					buttonCancel.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {colorDialog.dismiss();}});
					buttonConfirm.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {int selectedColor=colorDialog.getSelectedColor();
						colorBackground.setBackgroundColor(selectedColor);colorDialog.dismiss();}});
					colorDialog.show();
				}
			});
			Button cancelButton=(Button)dialogProperties.findViewById(R.id.cancelButton);
			Button saveButton=(Button)dialogProperties.findViewById(R.id.confirmButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Cancel restores the tool background and writes no pins.
					setToolBackgroundToDefault(toolConnector, view);
					dialogProperties.dismiss();
				}});
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Both previews only ever get colours through setBackgroundColor, which leaves
					// a ColorDrawable as the background, so these casts hold as long as nothing
					// else sets a different drawable on them.
					int colorText_i = ((ColorDrawable)colorText.getBackground()).getColor();
					int colorBackground_i = ((ColorDrawable)colorBackground.getBackground()).getColor();
					// pad to eight hex digits when the alpha byte has a leading zero
					String colorTextStr= Integer.toHexString(colorText_i);
					// toHexString drops leading zeros, so an alpha below 0x10 gives seven digits:
					// 0x0AFF8800 becomes "aff8800" and is stored as "#0aff8800".
					if (colorTextStr.length()==7) colorTextStr = "#0" + colorTextStr; else colorTextStr = "#" + colorTextStr;
					String colorBackgroundStr= Integer.toHexString(colorBackground_i);
					if (colorBackgroundStr.length()==7) colorBackgroundStr = "#0" + colorBackgroundStr; else colorBackgroundStr = "#" + colorBackgroundStr;

					pinTextColor.setValue(colorTextStr);
					pinBackgroundColor.setValue(colorBackgroundStr);
					setToolBackgroundToDefault(toolConnector,view);
					WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
					// Marks the workspace as changed and registers the shown page; the current
					// primary item must be a DefaultWorkspaceFragment or the cast throws.
					WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
					dialogProperties.dismiss();
				}
			});
		}

		/**
		 * Fills the circular gauge dialog from the tool's pins, and on save parses every field,
		 * keeps each value in range, writes all pins and flags the page as changed.
		 */
		private void fillGeneralCircularGaugeToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view)
		{
			final EditText editOptimalRangeStartValue=(EditText)dialogProperties.findViewById(R.id.editOptimalRangeStartValue);
			final EditText editOptimalRangeEndValue=(EditText)dialogProperties.findViewById(R.id.editOptimalRangeEndValue);
			final EditText editMaxValue=(EditText)dialogProperties.findViewById(R.id.editMaxValue);
			final EditText editMajorDivisionsCount=(EditText)dialogProperties.findViewById(R.id.editMajorDivisionsCount);
			final EditText editMinValue=(EditText)dialogProperties.findViewById(R.id.editMinValue);
			final EditText editSize=(EditText)dialogProperties.findViewById(R.id.editSize);
			final EditText editUnit=(EditText)dialogProperties.findViewById(R.id.editUnit);
			final EditText editFactor=(EditText)dialogProperties.findViewById(R.id.editFactor);
			final EditText editOffset=(EditText)dialogProperties.findViewById(R.id.editOffset);

			final CheckBox checkBoxShowValueAsText=(CheckBox)dialogProperties.findViewById(R.id.checkBoxShowValueAsText);
			final CheckBox checkBoxShowMaxValueOnly=(CheckBox)dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);
			final EditText editLeadingZeros=(EditText)dialogProperties.findViewById(R.id.editLeadingZeros);
			final EditText editSmoothValue=(EditText)dialogProperties.findViewById(R.id.editSmoothValue);
			final TextView editPositionX=(TextView)dialogProperties.findViewById(R.id.editPositionX);
			final TextView editPositionY=(TextView)dialogProperties.findViewById(R.id.editPositionY);
			final TextView editSkalarAngleStart=(TextView)dialogProperties.findViewById(R.id.editSkalarAngleStart);
			final TextView editSkalarAngleEnd=(TextView)dialogProperties.findViewById(R.id.editSkalarAngleEnd);

			Button cancelButton=(Button)dialogProperties.findViewById(R.id.cancelButton);
			Button saveButton=(Button)dialogProperties.findViewById(R.id.confirmButton);

			final IPin pinWidth=toolConnector.getPin(268474625L); //size
			final IPin pinHeight=toolConnector.getPin(268474369L);
			final IPin pinUnit=toolConnector.getPin(268443394L);
			final IPin pinOptimalRangeStartValue=toolConnector.getPin(268617217L);
			final IPin pinOptimalRangeEndValue=toolConnector.getPin(268617473L);
			final IPin pinMaxValue=toolConnector.getPin(268443137L);
			final IPin pinMinValue=toolConnector.getPin(268442881L);
			final IPin pinMajorDivisionCount=toolConnector.getPin(268617729L);
			final IPin pinShowValueAsText=toolConnector.getPin(268637952L);
			final IPin pinFactor=toolConnector.getPin(268451585L);
			final IPin pinOffset=toolConnector.getPin(268451329L);
			final IPin pinLeadingZeros=toolConnector.getPin(268612352L);
			final IPin pinSmoothValue=toolConnector.getPin(268639745L);
			final IPin pinPositionXPercentage=toolConnector.getPin(268473857L);
			final IPin pinPositionYPercentage=toolConnector.getPin(268474113L);
			final IPin pinSkalarStartAngle=toolConnector.getPin(268644353L);
			final IPin pinSkalarEndAngle=toolConnector.getPin(268644609L);
			final IPin pinShowMaxValueOnly=toolConnector.getPin(268652033L);

			// Locale.ENGLISH keeps the decimal point a dot, so the text reads back with
			// Float.parseFloat and Double.parseDouble on save. A non-numeric pin value throws here
			// and stops the dialog from being filled.
			editPositionX.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionXPercentage.getValue().toString())));
			editPositionY.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionYPercentage.getValue().toString())));
			editSize.setText(String.format(Locale.ENGLISH, "%.2f",  Double.parseDouble(pinWidth.getValue().toString())));
			String unit=pinUnit.getValue().toString();
			// A single space in the pin stands for "no unit"; save writes it back when the field
			// is empty.
			if (unit.equals(" ")) unit="";
			editUnit.setText(unit);
			// Integer.valueOf throws on text such as "1.0", so these pins must hold whole numbers;
			// only 1 checks the box.
			int showValueAsText=Integer.valueOf(pinShowValueAsText.getValue().toString()).intValue();
			int showMaxValueOnly=Integer.valueOf(pinShowMaxValueOnly.getValue().toString()).intValue();
			checkBoxShowValueAsText.setChecked(showValueAsText==1);
			checkBoxShowMaxValueOnly.setChecked(showMaxValueOnly == 1);
			editOptimalRangeStartValue.setText(pinOptimalRangeStartValue.getValue().toString());
			editOptimalRangeEndValue.setText(pinOptimalRangeEndValue.getValue().toString());
			editMinValue.setText(pinMinValue.getValue().toString());
			editMaxValue.setText(pinMaxValue.getValue().toString());
			// The pin value must be a Number, or this cast throws.
			float majorDivisionCount=((Number)pinMajorDivisionCount.getValue()).floatValue();
			editMajorDivisionsCount.setText(String.format(Locale.ENGLISH, "%.2f", majorDivisionCount));
			editFactor.setText(pinFactor.getValue().toString());
			editOffset.setText(pinOffset.getValue().toString());
			editLeadingZeros.setText(pinLeadingZeros.getValue().toString());
			editSmoothValue.setText(pinSmoothValue.getValue().toString());
			editSkalarAngleStart.setText(pinSkalarStartAngle.getValue().toString());
			editSkalarAngleEnd.setText(pinSkalarEndAngle.getValue().toString());
			cancelButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {setToolBackgroundToDefault(toolConnector, view);dialogProperties.dismiss();}});
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					float height2, pointer2, gradientStart2, majorDivisionStepSize2, min2, max2;
					double skaleFactor2, skaleOffset2, roundSuffix2;
					int fractionCount2;
					double positionX2, positionY2; float skalarStartAngle2,skalarEndAngle2;

					// These defaults survive when a field fails to parse, e.g. an empty size stays
					// 0 and is then raised to 5.
					height2=0.0f; pointer2=0.0f; gradientStart2=0.0f; majorDivisionStepSize2=0.0f; min2=0.0f; max2=0.0f; skaleFactor2=0.0; skaleOffset2=0.0; fractionCount2=0; roundSuffix2=1.0;
					positionX2=0.0; positionY2=0.0; skalarStartAngle2=0; skalarEndAngle2=0;
					try { height2 = Float.parseFloat(editSize.getText().toString()); } catch(Exception e) { }
					try { pointer2 = Float.parseFloat(editOptimalRangeStartValue.getText().toString()); } catch(Exception e) { }
					try { gradientStart2 = Float.parseFloat(editOptimalRangeEndValue.getText().toString()); } catch(Exception e) { }
					try { majorDivisionStepSize2 = Float.parseFloat(editMajorDivisionsCount.getText().toString()); } catch(Exception e) { }
					try { max2 = Float.parseFloat(editMaxValue.getText().toString()); } catch(Exception e) { }
					try { min2 = Float.parseFloat(editMinValue.getText().toString()); } catch(Exception e) { }
					try { skaleOffset2 = Double.parseDouble(editOffset.getText().toString()); } catch(Exception e) { }
					try { skaleFactor2 = Double.parseDouble(editFactor.getText().toString()); } catch(Exception e) { }
					try { fractionCount2 = Integer.parseInt(editLeadingZeros.getText().toString()); } catch(Exception e) { }
					try { roundSuffix2 = Double.parseDouble(editSmoothValue.getText().toString()); } catch(Exception e) { }
					try { positionX2 = Double.parseDouble(editPositionX.getText().toString()); } catch(Exception e){ }
					try { positionY2 = Double.parseDouble(editPositionY.getText().toString()); } catch(Exception e){ }
					try { skalarStartAngle2 = Float.parseFloat(editSkalarAngleStart.getText().toString()); } catch(Exception e){ }
					try { skalarEndAngle2 = Float.parseFloat(editSkalarAngleEnd.getText().toString()); } catch(Exception e){ }
					// Position is a percentage kept in 0..100, size in 5..100 and smoothing in
					// 1..100.
					if (positionX2 > 100.0) positionX2 = 100.0; if (positionX2 < 0) positionX2 = 0;
					if (positionY2 > 100.0) positionY2 = 100.0; if (positionY2 < 0) positionY2 = 0;
					if (height2 < 5.0f) height2 = 5.0f; if (height2 > 100.0f) height2 = 100.0f;
					// The optimal range start is not allowed below the minimum.
					if (pointer2 < min2) pointer2 = min2;
					if (roundSuffix2 < 1.0) roundSuffix2 = 1.0; if (roundSuffix2 > 100.0) roundSuffix2 = 100.0;
					// Keeps the step positive so the division below never divides by zero.
					if (majorDivisionStepSize2 <= 0.0f) majorDivisionStepSize2 = 1.0f;


					// Angles are kept at or above zero before the start is compared with the end.
					if ((skalarStartAngle2 < 0)) skalarStartAngle2 = 0; if (skalarEndAngle2<0) skalarEndAngle2=0;
					if (skalarStartAngle2 > skalarEndAngle2) skalarStartAngle2=skalarEndAngle2-10.0f;
					// limit the scale to at most 20 divisions
					double range = (max2-min2);
					// Example: min 0, max 1000, step 10 gives 100 divisions, so the step becomes
					// 50. A zero or negative range never triggers this.
					if ((range / majorDivisionStepSize2) > 20.0) {
						majorDivisionStepSize2 = (float)(range / 20.0);
						final float mDivisionsCount=majorDivisionStepSize2;
						// The toast is posted to the UI thread of the activity.
						WorkspaceSwitchingToolActivity.instance.runOnUiThread(new Runnable() {@Override public void run() {Toast.makeText(WorkspaceSwitchingToolActivity.instance, "Die Schrittweite des Rundinstrumentes wurde automatisch auf "+mDivisionsCount+" korrigiert, da die gewählte Schrittweite für den Bereich zu klein war.", Toast.LENGTH_LONG).show();}});
					}
					// Width and height both take the one size value, so the gauge stays square.
					pinHeight.setValue(height2);
					pinWidth.setValue(height2);
					String unit=editUnit.getText().toString();
					if (unit.isEmpty()) unit=" ";
					pinUnit.setValue(unit);
					pinOptimalRangeStartValue.setValue(pointer2);
					pinOptimalRangeEndValue.setValue(gradientStart2);
					pinMajorDivisionCount.setValue(majorDivisionStepSize2);
					pinMaxValue.setValue(max2);
					pinMinValue.setValue(min2);
					pinFactor.setValue(skaleFactor2);
					pinOffset.setValue(skaleOffset2);
					pinLeadingZeros.setValue(fractionCount2);
					pinSmoothValue.setValue(roundSuffix2);
					pinPositionXPercentage.setValue(positionX2);
					pinPositionYPercentage.setValue(positionY2);
					pinSkalarStartAngle.setValue(skalarStartAngle2);
					pinSkalarEndAngle.setValue(skalarEndAngle2);
					// Stored as 1 or 0, matching the comparison with 1 used when filling the
					// boxes.
					int value1 = (checkBoxShowValueAsText.isChecked()) ? 1 : 0;
					int value2 = (checkBoxShowMaxValueOnly.isChecked()) ? 1 : 0;
					pinShowValueAsText.setValue(value1);
					pinShowMaxValueOnly.setValue(value2);
					// Pins are written first, then the tool background is restored, the change is
					// flagged and the dialog closed.
					setToolBackgroundToDefault(toolConnector,view);
					WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
					WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
					dialogProperties.dismiss();
				}});
			}
	}
