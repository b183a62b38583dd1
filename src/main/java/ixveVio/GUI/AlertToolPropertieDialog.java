/*
 * Dialog for creating or editing one alert connection for a pin. onCreate binds the form widgets,
 * wires the cancel and save buttons, and adds focus listeners that push From and To back into
 * order. When an AlertListItem was passed, onCreate also fills the form from it. save() reads the
 * form, using defaults for unparsable numbers, then edits the existing alert if an item is present
 * or creates a new one otherwise. It then fires onSaveEvent and dismisses the dialog.
 */
package ixveVio.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import de.ralretra.trijektapplication.R;

import ixveVio.AlertTool;

import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;

import selroVia.Typen.Connector;

public class AlertToolPropertieDialog extends Dialog {
    /**
     * Set only by the two constructors that take connectors; save() reads its app identifier.
     */
    private Connector toolConnector = null;
    private Connector switchingToolConnector = null;
    private IPin pin = null;

    private EditText editTextFrom = null;
    private EditText editTextTo = null;
    private EditText editTextHysterisisFrom = null;
    private EditText editTextHysterisisTo = null;
    private EditText editTextAlarmTitle = null;
    private EditText editTextAlarmText = null;
    private CheckBox checkBoxAutoReset = null;
    private CheckBox checkBoxVibrationEnabled = null;
    private Button cancelButton = null;
    private Button saveButton = null;
    private Spinner spinnerAlarmType = null;
    private Spinner spinnerAlarmSound = null;

    /**
     * Optional callback, run after saving with this dialog as sender and null as data.
     */
    public EventHandler onSaveEvent = null;
    /**
     * A non-null item puts the dialog in edit mode: onCreate prefills the form from it, and save()
     * edits instead of creating.
     */
    public AlertListItem alertListItem = null;

    public AlertToolPropertieDialog(Context context, int theme) {
        super(context, theme);
    }

    public AlertToolPropertieDialog(Context context, Connector toolConnector, IConnector switchingToolConnector, IPin selectedPin) {
        super(context);
        pin = selectedPin;
        this.toolConnector = toolConnector;
        // The cast needs the given IConnector to be a Connector, or it throws ClassCastException.
        this.switchingToolConnector = (Connector)switchingToolConnector;
    }

    public AlertToolPropertieDialog(Context context, Connector toolConnector, IConnector switchingToolConnector, IPin selectedPin, AlertListItem listItem) {
        super(context);
        pin = selectedPin;
        this.toolConnector = toolConnector;
        this.switchingToolConnector = (Connector)switchingToolConnector;
        alertListItem = listItem;
    }

    protected AlertToolPropertieDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which follows on the
        // next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_alert_tool_propertie);
        cancelButton = (Button)findViewById(R.id.cancelButton);
        saveButton = (Button)findViewById(R.id.saveButton);
        spinnerAlarmType = (Spinner)findViewById(R.id.spinnerAlarmType);
        spinnerAlarmSound = (Spinner)findViewById(R.id.spinnerAlarmSound);
        checkBoxAutoReset = (CheckBox)findViewById(R.id.checkBoxAutoReset);
        checkBoxVibrationEnabled = (CheckBox)findViewById(R.id.checkBoxVibrationEnabled);
        editTextFrom = (EditText)findViewById(R.id.editTextFrom);
        editTextTo = (EditText)findViewById(R.id.editTextTo);
        editTextHysterisisFrom = (EditText)findViewById(R.id.editTextHysteresisFrom);
        editTextHysterisisTo = (EditText)findViewById(R.id.editTextHysteresisTo);
        editTextAlarmTitle = (EditText)findViewById(R.id.editTextAlarmTitle);
        editTextAlarmText = (EditText)findViewById(R.id.editTextAlarmText);

        editTextTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When To loses focus and is below From, To becomes From + 1; for example, From 10
                // and To 5 gives To 11.0. If either field is empty or does not parse, the
                // exception is swallowed and nothing changes.
                if (!hasFocus) {
                    double fromValue;
                    try {
                        fromValue = Double.valueOf(editTextFrom.getText().toString());
                        if (Double.valueOf(editTextTo.getText().toString()) < fromValue) {
                            editTextTo.setText(String.valueOf(fromValue + 1));
                        }
                    }catch (Exception ex) {

                    }
                }
            }
        });

        editTextFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When From loses focus and is above To, From becomes To − 1; for example, From 20
                // and To 15 gives From 14.0. If either field does not parse, both are left as they
                // are.
                if (!hasFocus) {
                    double fromValue;
                    double toValue;
                    try {
                        fromValue = Double.valueOf(editTextFrom.getText().toString());
                        toValue = Double.valueOf(editTextTo.getText().toString());
                        if (fromValue > toValue) {
                            editTextFrom.setText(String.valueOf(toValue - 1));
                        }
                    }catch (Exception ex){

                    }
                }
            }
        });


        spinnerAlarmSound = (Spinner)findViewById(R.id.spinnerAlarmSound);
        checkBoxAutoReset = (CheckBox)findViewById(R.id.checkBoxAutoReset);
        checkBoxVibrationEnabled = (CheckBox)findViewById(R.id.checkBoxVibrationEnabled);

        //Cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        //Save
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Infinite bounds stand for an open range and are shown as empty fields. save() turns
        // empty fields back into the same infinities.
        if (alertListItem != null) {
            if (alertListItem.rangeTo == Double.POSITIVE_INFINITY) {
                editTextTo.setText("");
            }
            else {
                editTextTo.setText(String.valueOf(alertListItem.rangeTo));
            }
            if (alertListItem.rangeFrom == Double.NEGATIVE_INFINITY) {
                editTextFrom.setText("");
            }
            else {
                editTextFrom.setText(String.valueOf(alertListItem.rangeFrom));
            }
            editTextHysterisisFrom.setText(String.valueOf(alertListItem.hysterisisFrom));
            editTextHysterisisTo.setText(String.valueOf(alertListItem.hysterisisTo));
            editTextAlarmTitle.setText(alertListItem.title);
            String m = alertListItem.message;
            // Messages are stored with ';;' in place of line breaks, so ';;' is turned back into
            // newlines for editing.
            m = m.replace(";;", "\n");
            editTextAlarmText.setText(m);
            // Spinner positions are enum ordinals, so the spinner entries must be in the same
            // order as the AlertType and AlertSound constants; save() maps them back through
            // values().
            spinnerAlarmType.setSelection(alertListItem.type.ordinal());
            spinnerAlarmSound.setSelection(alertListItem.sound.ordinal());
            checkBoxAutoReset.setChecked(alertListItem.autoReset);
            checkBoxVibrationEnabled.setChecked(alertListItem.vibration);
        }
    }

    private void save() {
        String title = editTextAlarmTitle.getText().toString();
        String message = editTextAlarmText.getText().toString();
        // Line breaks become ';;', the stored form; for example, "a\nb" is saved as "a;;b".
        message = message.replace("\n", ";;");
        AlertTool.AlertType type = AlertTool.AlertType.DIALOG;
        // These defaults apply when a field is empty or does not parse: an open range from
        // negative to positive infinity, and zero hysteresis.
        double rangeFrom = Double.NEGATIVE_INFINITY;
        double rangeTo = Double.POSITIVE_INFINITY;
        double hysterisisFrom = 0;
        double hysterisisTo = 0;

        // The selected position picks the enum constant with that ordinal.
        AlertTool.AlertSound alertSound = AlertTool.AlertSound.values()[spinnerAlarmSound.getSelectedItemPosition()];
        AlertTool.AlertType alertType = AlertTool.AlertType.values()[spinnerAlarmType.getSelectedItemPosition()];

        // Each field is parsed in its own try block, so one bad value falls back to its default
        // without affecting the others.
        try{rangeFrom = Double.parseDouble(editTextFrom.getText().toString());}catch (Exception ex){}
        try{rangeTo = Double.parseDouble(editTextTo.getText().toString());}catch (Exception ex){}
        try{hysterisisFrom = Double.parseDouble(editTextHysterisisFrom.getText().toString());}catch (Exception ex){}
        try{hysterisisTo = Double.parseDouble(editTextHysterisisTo.getText().toString());}catch (Exception ex){}

        if (alertListItem != null) {
            // Edit mode addresses the alert by the tool's app identifier, cast to int, and the
            // item's owner connector id.
            AlertTool.editAlertToolConnection((int)toolConnector.getAppIdentifier(),
                    alertListItem.ownerConnectorId,
                    pin,
                    title,
                    message,
                    alertType,
                    alertSound,
                    checkBoxVibrationEnabled.isChecked(),
                    rangeFrom,
                    rangeTo,
                    hysterisisFrom,
                    hysterisisTo,
                    checkBoxAutoReset.isChecked());
            }
            else {
                // Without an item, a new connection is created from the form values.
                AlertTool.createAlertToolConnection(alertListItem,
                    (int)toolConnector.getAppIdentifier(),
                    pin,
                    title, message,
                    alertType,
                    alertSound,
                    checkBoxVibrationEnabled.isChecked(),
                    rangeFrom, rangeTo, hysterisisFrom, hysterisisTo, checkBoxAutoReset.isChecked());
            }
        // The save listener is notified before dismiss, while the dialog is still showing.
        if (onSaveEvent != null) {
            onSaveEvent.run(this, null);
        }
        dismiss();
    }
}
