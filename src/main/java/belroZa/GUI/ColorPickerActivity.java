/*
 * Lets the user pick a workspace background colour and returns it to the caller as an activity
 * result. onCreate reads the current colour from a pin on a connector taken from a static field,
 * seeds the top picker with it, and then updates selectedColor from the bottom picker's change
 * events. Cancel returns RESULT_CANCELED with an empty intent. Confirm returns RESULT_OK with the
 * colour under the extra key "selectedColor".
 */
package belroZa.GUI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import de.ralretra.trijektapplication.R;

import jalviRex.IPin;

import selroVia.Typen.Connector;

public class ColorPickerActivity extends Activity {
	
	private ColorPicker mTop;
	private ColorPicker mBottom;
	private Drawable mIcon;
	private Connector workspaceConnector;
	/**
	 * Colour sent back on confirm: seeded from the pin in onCreate, then overwritten by each
	 * change the bottom picker reports.
	 */
	private int selectedColor = 0; 
	private Connector lastSwitchingToolConnector = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 	
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_color_picker, null);
		setContentView(view);
		// Both connectors come from static fields of other activities, so those must be set before
		// this activity starts; workspaceConnector is dereferenced below with no null check.
		workspaceConnector = BackgroundImagePicker.workspaceConnector;
		lastSwitchingToolConnector = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector;
		
		final ScrollView mainview = (ScrollView) findViewById(R.id.mainGrid);
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancleButtonClicked(v);
			}
		});
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveButtonClicked(v);
			}
		});
		
		mIcon = getResources().getDrawable(R.drawable.ic_launcher);
		mTop = (ColorPicker) findViewById(R.id.top);
		mBottom = (ColorPicker) findViewById(R.id.bottom);
		
		// Links the bottom picker to the top one as its brightness view; only the bottom picker
		// gets a listener here, so selectedColor follows what that picker reports.
		mTop.setBrightnessGradientView(mBottom);
		mTop.setPointerWidth(40);
		mTop.setPointerHeight(40);
		
		mBottom.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			public void onColorChanged(ColorPicker view, int color) {				
				mainview.setBackgroundColor(color);
				selectedColor = color;
			}
		});	
		IPin pinBackgroundColor = workspaceConnector.getPin(268441602L);
		String color_string = pinBackgroundColor.getValue().toString().replace("#", "");
		// Parsed as a long because an opaque value such as 0xFF336699 is beyond int range:
		// "#336699" becomes "FF336699", then 4281558681, then -13408615 after the cast. An
		// eight-digit value keeps only its low 32 bits, so its own alpha survives and the FF is
		// dropped.
		int i_color = (int)Long.parseLong("FF" + color_string, 16);		
		
		int color = i_color;
		selectedColor = color;
		mTop.setColor(color);
	}
	
	public void onCancleButtonClicked(View view){
		Intent result = new Intent();		
		setResult(Activity.RESULT_CANCELED, result);
		finish();	
	}
	
	public void onSaveButtonClicked(View view){
		Intent result = new Intent();					
		// Holds the initial workspace colour unless the bottom picker has reported a change.
		result.putExtra("selectedColor", selectedColor);
		setResult(Activity.RESULT_OK, result);
		finish();	
	}
}
