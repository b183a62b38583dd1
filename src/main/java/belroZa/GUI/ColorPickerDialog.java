/*
 * Dialog form of the colour picker, with three chained pickers and five favourite-colour slots
 * that persist through one pin of a connector from SystemApplicationManager. A change in the top
 * picker is pushed into the bottom and opacity pickers, and a change in the bottom one into the
 * opacity picker, so the opacity picker holds the final colour that getSelectedColor returns. One
 * slot is selected at a time. Save copies the current colour into that slot and rewrites all five
 * slots to the pin as one ';'-separated string; Load pushes the slot's colour into every picker.
 */
package belroZa.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import de.ralretra.trijektapplication.R;

import jalviRex.Extras;
import jalviRex.IPin;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class ColorPickerDialog extends Dialog {
	
	private ColorPicker mTop;
	private ColorPicker mBottom;
	private ColorPicker mOpacity;
	private Connector moduleConnector;
	/**
	 * Last colour passed to setColor or reported by any picker; getSelectedColor reads the opacity
	 * picker instead of this field.
	 */
	private int mSelectedColor;
	private Button buttonLoadColor;
	private Button buttonSaveColor;
	private ImageView favColorField1;
	private ImageView favColorField2;
	private ImageView favColorField3;
	private ImageView favColorField4;
	private ImageView favColorField5;
	/**
	 * Slot that Save and Load act on; init selects favColorField1 during construction, so it is
	 * set before any button can be clicked.
	 */
	private ImageView selectedFavField;
	private ScrollView mMainview;
	
	
	
	
	
	/**
	 * Each constructor must set the content view before init, because init finds every view by id;
	 * only this constructor also gives the window a transparent ColorDrawable background.
	 */
	public ColorPickerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_color_picker);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		init();
	}// public ColorPickerDialog(Context context)
	
	public ColorPickerDialog(Context context, int theme) {
		super(context, theme);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_color_picker);
		
		init();	
	}// public ColorPickerDialog(Context context, int theme)
	
	protected ColorPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) { 
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_color_picker);
		
		init();
	}// protected ColorPickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
	

	/**
	 * Finds the views, chains the pickers, marks the first slot, registers listeners and finally
	 * loads the favourites, which needs the slot views already found.
	 */
	private void init() {		
		mMainview = (ScrollView)findViewById(R.id.mainGrid);
		mTop = (ColorPicker)findViewById(R.id.top);
		mBottom = (ColorPicker)findViewById(R.id.bottom);
		mOpacity = (ColorPicker)findViewById(R.id.opacity);
		
		mTop.setBrightnessGradientView(mBottom);
		mTop.setOpacity(mOpacity);
		mTop.setPointerWidth(40);
		mTop.setPointerHeight(40);
		
		buttonLoadColor = (Button)findViewById(R.id.buttonLoadColor);
		buttonSaveColor = (Button)findViewById(R.id.buttonSaveColor);
		favColorField1 = (ImageView)findViewById(R.id.favColorField1);
		favColorField2 = (ImageView)findViewById(R.id.favColorField2);
		favColorField3 = (ImageView)findViewById(R.id.favColorField3);
		favColorField4 = (ImageView)findViewById(R.id.favColorField4);
		favColorField5 = (ImageView)findViewById(R.id.favColorField5);		
		// Called directly, before the click listeners exist, so one slot shows the selection frame
		// from the start.
		favColorFieldClicked(favColorField1);
		
		favColorField1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { favColorFieldClicked(v); }	});
		favColorField2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { favColorFieldClicked(v); } });
		favColorField3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { favColorFieldClicked(v); } });
		favColorField4.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { favColorFieldClicked(v); } });
		favColorField5.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { favColorFieldClicked(v); } });
				
		buttonLoadColor.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonLoadColorClicked(); }	});
		buttonSaveColor.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonSaveColorClicked(); } });
		
		mTop.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			public void onColorChanged(ColorPicker view, int color) {				
				mMainview.setBackgroundColor(color);
				// Passing the top colour down keeps all three pickers and the background in step;
				// the bottom listener does the same for the opacity picker only.
				mBottom.setColor(color);
				mOpacity.setColor(color);
				mSelectedColor = color;
			}
		});	
		
		mBottom.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			public void onColorChanged(ColorPicker view, int color) {				
				mMainview.setBackgroundColor(color);
				mOpacity.setColor(color);
				mSelectedColor = color;
			}
		});	
		
		mOpacity.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			public void onColorChanged(ColorPicker view, int color) {				
				mMainview.setBackgroundColor(color);
				mSelectedColor = color;
			}
		});
		
		// LoadFavColorsFromConnector uses this connector at once, so a failed lookup throws during
		// construction.
		moduleConnector = (Connector) SystemApplicationManager.GetConnectorId(0x49,0xaf);	
		LoadFavColorsFromConnector();
	}// private void init()
	
	/**
	 * Expects five colours in a string like "#FF0000;#00FF00;#0000FF;#FFFFFF;#000000" and gives
	 * each slot its colour as both background and tag. A non-String value leaves the slots
	 * unchanged. With fewer than five parts or a part Color.parseColor rejects, the exception
	 * stops loading at that slot: earlier slots keep their new colours and later ones keep their
	 * layout defaults.
	 */
	private void LoadFavColorsFromConnector() {    
        IPin pinColorStr = moduleConnector.getPin(268633346L);
        String colorStr = pinColorStr.getValue().toString();
        
        if(pinColorStr.getValue() instanceof String) {
        	String[] colorStrs = colorStr.split(";");
        	
        	if(colorStrs == null || colorStrs.length == 0){
        		return;
        	}
        	
        	try{        		
                favColorField1.setBackgroundColor(Color.parseColor(colorStrs[0]));
                favColorField1.setTag(Color.parseColor(colorStrs[0]));
                
                favColorField2.setBackgroundColor(Color.parseColor(colorStrs[1]));
                favColorField2.setTag(Color.parseColor(colorStrs[1]));
                
                favColorField3.setBackgroundColor(Color.parseColor(colorStrs[2]));
                favColorField3.setTag(Color.parseColor(colorStrs[2]));
                
                favColorField4.setBackgroundColor(Color.parseColor(colorStrs[3]));
                favColorField4.setTag(Color.parseColor(colorStrs[3]));
                
                favColorField5.setBackgroundColor(Color.parseColor(colorStrs[4]));
                favColorField5.setTag(Color.parseColor(colorStrs[4]));
            }catch(Exception ex){	
            	return;
            }            		             
        }        
    }// private void LoadFavColorsFromConnector()
	
	/**
	 * Reads each slot's colour back from its background, so each slot must hold a ColorDrawable,
	 * as setBackgroundColor gives. Integer.toHexString drops leading zeros, so opaque red gives
	 * "ffff0000" but fully transparent red gives "ff0000"; the text then goes through
	 * Extras.convertColorStr. The results are joined with ';' in slot order, the format the loader
	 * splits.
	 */
	private void SaveFavColorsToConnector() {    
        IPin pinColorStr = moduleConnector.getPin(268633346L);        
        
        int color1 = ((ColorDrawable)favColorField1.getBackground()).getColor();
        int color2 = ((ColorDrawable)favColorField2.getBackground()).getColor();
        int color3 = ((ColorDrawable)favColorField3.getBackground()).getColor();
        int color4 = ((ColorDrawable)favColorField4.getBackground()).getColor();
        int color5 = ((ColorDrawable)favColorField5.getBackground()).getColor();        
        
        String colorStr1 = Extras.convertColorStr(Integer.toHexString(color1));        
        String colorStr2 = Extras.convertColorStr(Integer.toHexString(color2));
        String colorStr3 = Extras.convertColorStr(Integer.toHexString(color3));
        String colorStr4 = Extras.convertColorStr(Integer.toHexString(color4));
        String colorStr5 = Extras.convertColorStr(Integer.toHexString(color5));
        String[] colorStrs = { colorStr1, colorStr2, colorStr3, colorStr4, colorStr5 };
        
        String colorStr = colorStr1 + ";" + colorStr2 + ";" + colorStr3 + ";" + colorStr4 + ";" + colorStr5; 
        
        pinColorStr.setValue(colorStr);                    
    }// private void SaveFavColorsToConnector()
	
	/**
	 * Removes the selection frame from all five slots and draws it on the clicked one, which
	 * becomes the target of Save and Load; v must be one of the slot ImageViews because of the
	 * cast.
	 */
	private void favColorFieldClicked(View v){			
		int id = v.getId();		
		ImageView img = (ImageView) v;	
		
		favColorField1.setImageResource(R.drawable.noselection_frame);
		favColorField2.setImageResource(R.drawable.noselection_frame);
		favColorField3.setImageResource(R.drawable.noselection_frame);
		favColorField4.setImageResource(R.drawable.noselection_frame);
		favColorField5.setImageResource(R.drawable.noselection_frame);
		
		img.setImageResource(R.drawable.selection_frame);
		selectedFavField = img;
	}
	
	/**
	 * Stores the opacity picker's colour, alpha included, as the selected slot's background and
	 * tag, then writes all five slots to the pin together.
	 */
	private void buttonSaveColorClicked(){
		selectedFavField.setBackgroundColor(getSelectedColor());
		getSelectedColor();
		selectedFavField.setTag(getSelectedColor());		
		SaveFavColorsToConnector();
	}
	
	/**
	 * Uses -1, which as an ARGB int is opaque white (0xFFFFFFFF), if the slot's background is not
	 * a ColorDrawable.
	 */
	private void buttonLoadColorClicked(){
		int color = -1;
		try{
			color = ((ColorDrawable)selectedFavField.getBackground()).getColor();
		}catch(Exception ex){
			color = -1;
		}
		setColor(color);
	}
	
	 @Override
	 public void onCreate(Bundle saveInstanceState) {		 
		 super.onCreate(saveInstanceState);
	 }// public void onCreate(Bundle saveInstanceState)

	 /**
	  * Sets all three pickers with the extra true argument and records the colour in
	  * mSelectedColor.
	  */
	 public void setColor(int color) {
		 mSelectedColor = color;
		 mTop.setColor(color, true);
		 mBottom.setColor(color, true);
		 mOpacity.setColor(color, true);
	 }// public void setColor(int color)
	    
	 /**
	  * The opacity picker is the end of the chain, so its colour carries hue, brightness and
	  * alpha.
	  */
	 public int getSelectedColor() {
		 int test = Color.alpha(mOpacity.getSelectedColor());
		 return mOpacity.getSelectedColor(); 
	 }// public int getSelectedColor()	      
	 
	 private class FavColorFieldContainer{
		 public boolean isSelected;
		 public int selectedColor;
		 
		 public FavColorFieldContainer(){
			 isSelected = false;
			 selectedColor = 0;
		 }
	 }
}
