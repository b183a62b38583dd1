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

public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

  /**
   * This fills the properties dialog of a colour-bar display tool. Each colour pin is shown as a
   * swatch, and each swatch has a button that opens a colour picker. Save writes all swatches back
   * to their pins, while cancel leaves the pins as they were. The view is the tool's view, whose
   * background is reset when the dialog closes either way.
   */
  private void fillColorBarDisplayToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view){
    final ImageView lowRangeColorField = (ImageView)dialogProperties.findViewById(R.id.lowRangeColorField);
    final ImageView optimalRangeColorField = (ImageView)dialogProperties.findViewById(R.id.optimalRangeColorField);
    final ImageView highRangeColorField = (ImageView)dialogProperties.findViewById(R.id.highRangeColorField);
    ImageView textColorField = (ImageView)dialogProperties.findViewById(R.id.textColorField);
    ImageView backgroundColorField1 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField1);
    ImageView backgroundColorField2 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField2);
    ImageView balkColorField = (ImageView)dialogProperties.findViewById(R.id.balkColorField);
    ImageView frameColorField = (ImageView)dialogProperties.findViewById(R.id.frameColorField);
    ImageView skalaColorField = (ImageView)dialogProperties.findViewById(R.id.skalaColorField);

    Button buttonLowRangeColor = (Button)dialogProperties.findViewById(R.id.buttonLowRangeColor);
    Button buttonOptimalRangeColor = (Button)dialogProperties.findViewById(R.id.buttonOptimalRangeColor);
    Button buttonHighRangeColor = (Button)dialogProperties.findViewById(R.id.buttonHighRangeColor);
    Button buttonBackgroundColor1 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor1);
    Button buttonBackgroundColor2 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor2);
    Button buttonTextColor = (Button)dialogProperties.findViewById(R.id.buttonTextColor);
    Button buttonBalkColor = (Button)dialogProperties.findViewById(R.id.buttonBalkColor);
    Button buttonFrameColor = (Button)dialogProperties.findViewById(R.id.buttonFrameColor);
    Button buttonSkalaColor = (Button)dialogProperties.findViewById(R.id.buttonSkalaColor);

    // colour pins of the tool, looked up by their pin ids
    IPin pinLowRangeColor = toolConnector.getPin(268619778L);
    IPin pinOptimalRangeColor = toolConnector.getPin(268617986L);
    IPin pinHighRangeColor = toolConnector.getPin(268620034L);
    IPin pinBackgroundColor1 = toolConnector.getPin(268632578L);
    IPin pinBackgroundColor2 = toolConnector.getPin(268632834L);
    IPin pinTextColor = toolConnector.getPin(268633346L);
    IPin pinBalkColor = toolConnector.getPin(268633602L);
    IPin pinFrameColor = toolConnector.getPin(268633090L);
    IPin pinSkalaColor = toolConnector.getPin(268640002L);

    // Each colour starts at 0, which Android reads as fully transparent black. A swatch whose pin
    // value cannot be parsed keeps this 0 as its picker's starting colour.
    int lowRangeColor=0,optimalRangeColor=0,highRangeColor=0,backgroundColor1=0,backgroundColor2=0,textColor=0,balkColor=0,frameColor=0,skalaColor=0;
    // Each pin is parsed in its own try. A null value or a string Color.parseColor rejects then
    // skips only that swatch, and the remaining colours still load.
    try {
      // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of colour names, and throws
      // IllegalArgumentException for anything else. The catch below absorbs that.
      lowRangeColor = Color.parseColor(pinLowRangeColor.getValue().toString());
      lowRangeColorField.setBackgroundColor(lowRangeColor);
    }catch(Exception e){}

    try {
      optimalRangeColor = Color.parseColor(pinOptimalRangeColor.getValue().toString());
      optimalRangeColorField.setBackgroundColor(optimalRangeColor);
    }catch(Exception e){}

    try {
      highRangeColor = Color.parseColor(pinHighRangeColor.getValue().toString());
      highRangeColorField.setBackgroundColor(highRangeColor);
    }catch(Exception e){}

    try {
      backgroundColor1 = Color.parseColor(pinBackgroundColor1.getValue().toString());
      backgroundColorField1.setBackgroundColor(backgroundColor1);
    }catch(Exception e){}

    try {
      backgroundColor2 = Color.parseColor(pinBackgroundColor2.getValue().toString());
      backgroundColorField2.setBackgroundColor(backgroundColor2);
    }catch(Exception e){}

    try {
      frameColor = Color.parseColor(pinFrameColor.getValue().toString());
      frameColorField.setBackgroundColor(frameColor);
    }catch(Exception e){}

    try {
      textColor = Color.parseColor(pinTextColor.getValue().toString());
      textColorField.setBackgroundColor(textColor);
    }catch(Exception e){}

    try {
      balkColor = Color.parseColor(pinBalkColor.getValue().toString());
      balkColorField.setBackgroundColor(balkColor);
    }catch(Exception e){}

    try {
      skalaColor = Color.parseColor(pinSkalaColor.getValue().toString());
      skalaColorField.setBackgroundColor(skalaColor);
    }catch (Exception e){}

    // These copies exist because the anonymous listeners below can only capture final locals. They
    // are fixed when the dialog is filled, so a picker always opens on the colour loaded from the
    // pin, not on the colour last confirmed for that swatch.
    final int lowRangeColorFinal=lowRangeColor,optimalRangeColorFinal=optimalRangeColor,highRangeColorFinal=highRangeColor,backgroundColorFinal1=backgroundColor1,backgroundColorFinal2=backgroundColor2,textColorFinal=textColor,balkColorFinal=balkColor, frameColorFinal=frameColor,skalaColorFinal=skalaColor;
    buttonLowRangeColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new picker is built on every click, attached to the activity's static instance, so
        // that instance must be set while this dialog is open.
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        // The picker opens on the colour read from the pin when the dialog was filled, or on 0 if
        // that read failed.
        colorDialog.setColor(lowRangeColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        // Cancel closes only the picker. The swatch keeps its previous colour.
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            // Confirming only recolours the swatch. The pin itself is written in the save handler,
            // so cancelling the properties dialog drops every picked colour.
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
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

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
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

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
    buttonBackgroundColor1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(backgroundColorFinal1);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            backgroundColorField1.setBackgroundColor(selectedColor);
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
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            backgroundColorField2.setBackgroundColor(selectedColor);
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
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            frameColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonTextColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(textColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            textColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonBalkColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(balkColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            balkColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonSkalaColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(skalaColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            skalaColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });

    // The layout's confirmButton serves as the save button for the whole dialog.
    final Button cancelButton = (Button)dialogProperties.findViewById(R.id.cancelButton);
    final Button saveButton = (Button)dialogProperties.findViewById(R.id.confirmButton);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tool background is reset on cancel as well as on save. Both ways of leaving the
        // dialog therefore restore it.
        setToolBackgroundToDefault(toolConnector, view);
        dialogProperties.dismiss();
      }
    });


    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Every pin is written in its own try, so one failing swatch or setValue does not stop the
        // others from being saved.
        try {
          // The swatch background holds the pending colour between picker and save. The cast
          // expects a ColorDrawable, which setBackgroundColor installs. If a swatch was never
          // coloured because its parse failed, its background may be another drawable or null, so
          // the cast or getColor throws and that pin keeps its old value.
          int lowRangeColor = ((ColorDrawable) lowRangeColorField.getBackground()).getColor();
          // Integer.toHexString gives the ARGB int as unsigned hex without leading zeros. For
          // example, 0xFF00FF00 gives "ff00ff00", 0x000000FF gives "ff", and a colour of 0 gives
          // "0". Whatever padding or format the pin needs is left to Extras.convertColorStr.
          String lowRangeColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor));
          pinLowRangeColor.setValue(lowRangeColorStr);
        }catch(Exception e){}
        try {
          int optimalRangeColor = ((ColorDrawable) optimalRangeColorField.getBackground()).getColor();
          String optimalRangeColorStr = Extras.convertColorStr(Integer.toHexString(optimalRangeColor));
          pinOptimalRangeColor.setValue(optimalRangeColorStr);
        }catch(Exception e){}
        try {
          int highRangeColor = ((ColorDrawable) highRangeColorField.getBackground()).getColor();
          String highRangeColorStr = Extras.convertColorStr(Integer.toHexString(highRangeColor));
          pinHighRangeColor.setValue(highRangeColorStr);
        }catch(Exception e){}
        try{
          int background1Color = ((ColorDrawable) backgroundColorField1.getBackground()).getColor();
          String background1ColorStr = Extras.convertColorStr(Integer.toHexString(background1Color));
          pinBackgroundColor1.setValue(background1ColorStr);
        }catch(Exception e){}
        try{
          int background2Color = ((ColorDrawable) backgroundColorField2.getBackground()).getColor();
          String background2ColorStr=Extras.convertColorStr(Integer.toHexString(background2Color));
          pinBackgroundColor2.setValue(background2ColorStr);
        }catch(Exception e){}
        try{
          int frameColor = ((ColorDrawable) frameColorField.getBackground()).getColor();
          String frameColorStr=Extras.convertColorStr(Integer.toHexString(frameColor));
          pinFrameColor.setValue(frameColorStr);
        }catch(Exception e){}
        try{
          // The text swatch is written to the text colour pin, matching the pairing used when
          // loading.
          int skalarColor = ((ColorDrawable) textColorField.getBackground()).getColor();
          String skalarColorStr= Extras.convertColorStr(Integer.toHexString(skalarColor));
          pinTextColor.setValue(skalarColorStr);
        }catch (Exception e){}
        try{
          int balkColor = ((ColorDrawable) balkColorField.getBackground()).getColor();
          String balkColorStr = Extras.convertColorStr(Integer.toHexString(balkColor));
          pinBalkColor.setValue(balkColorStr);
        }catch (Exception e){}
        try{
          int skalaColor= ((ColorDrawable) skalaColorField.getBackground()).getColor();
          String skalaColorStr = Extras.convertColorStr(Integer.toHexString(skalaColor));
          pinSkalaColor.setValue(skalaColorStr);
        }catch (Exception e){}
        // The pins are written first, then the change is flagged and the current page is queued.
        // The cast requires the adapter's current primary item to be a DefaultWorkspaceFragment,
        // or a ClassCastException escapes this handler.
        WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
        WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
        // The background is reset after the pins are written and the change is registered, and
        // only then is the dialog dismissed.
        setToolBackgroundToDefault(toolConnector, view);
        dialogProperties.dismiss();
      }
    });
  }

}
