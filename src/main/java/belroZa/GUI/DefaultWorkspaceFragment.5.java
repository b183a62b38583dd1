package belroZa.GUI;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import de.ralretra.trijektapplication.R;
import java.util.ArrayList;
import java.util.List;

import ixveVio.AlertTool;
import ixveVio.GUI.AlertListItem;
import ixveVio.GUI.AlertToolPropertieDialog;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Components.RalretraDialog;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.ConnectionAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import belneRia.OldSerialConverter;
import belneRia.Typen.DataObject;
import belneRia.Typen.FilteredArrayAdapter;
import ralneNix.GUI.PageCollectionSlider;

import quadeLix.SerialApplicationManager;

import belroZa.WorkspaceSwitchingTool;

public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Alerts of the tool whose dialog is open. The list is reloaded after a delete or a save.
     */
    private ArrayList<AlertListItem> alertListValues = null;
    /**
     * The selected Tool.
     */
    private IVisualTool selectedTool;
    /**
     * The module connector of this fragment.
     */
    private Connector moduleConnector;

    /**
     * The SwitchingTool of this Fragment.
     */
    private WorkspaceSwitchingTool switchingTool;
    /**
     * -1 means no list item has been picked yet.
     */
    private int selectedConnectionItemId = -1;
    private DataObject selectedItem = null;

    /**
     * Fills the memo tool's property dialog from the tool's pins, and wires cancel and save. Save
     * writes the edited values back to the same pins.
     */
    private void fillGeneralMemoToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        TextView
                textHeight = (TextView) dialogProperties.findViewById(R.id.editHeight),
                textWidth = (TextView) dialogProperties.findViewById(R.id.editWidth),
                textPercentageX = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageX),
                textPercentageY = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageY),
                textWebsiteLink = (TextView) dialogProperties.findViewById(R.id.editWebsiteLink),
                textHtmlText = (TextView) dialogProperties.findViewById(R.id.editHtmlText),
                textOnlyText = (TextView) dialogProperties.findViewById(R.id.editOnlyText),
                textFontSize = (TextView) dialogProperties.findViewById(R.id.editFontSize);
        IPin
                pinWidth = toolConnector.getPin(268474625L),
                pinHeight = toolConnector.getPin(268474369L),
                pinPositionXPercentage = toolConnector.getPin(268473857L),
                pinPositionYPercentage = toolConnector.getPin(268474113L),
                pinWebsiteLink = toolConnector.getPin(268644866L),
                pinHtmlText = toolConnector.getPin(268645378L),
                pinOnlyText = toolConnector.getPin(268439554L),
                pinFontSize = toolConnector.getPin(268440577L);
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton),
                saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        String
                webLink = pinWebsiteLink.getValue().toString(),
                htmlText = pinHtmlText.getValue().toString(),
                onlyText = pinOnlyText.getValue().toString();
        // A multi-line value arrives as a String[]. Its toString() above is replaced by the lines
        // joined into one text.
        if (pinOnlyText.getValue() instanceof String[]) {
            onlyText = Extras.multilineArrayToString(pinOnlyText.getValue());
        }
        // a single blank stands for an empty value in the pins
        if (webLink.equals(" "))webLink = "";
        if (htmlText.equals(" "))htmlText = "";
        if (onlyText.equals(" "))onlyText = "";
        textHtmlText.setText(htmlText);
        textOnlyText.setText(onlyText);
        textHeight.setText(pinHeight.getValue().toString());
        textWidth.setText(pinWidth.getValue().toString());
        textPercentageX.setText(pinPositionXPercentage.getValue().toString());
        textPercentageY.setText(pinPositionYPercentage.getValue().toString());
        textWebsiteLink.setText(webLink);
        textFontSize.setText(pinFontSize.getValue().toString());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing back to the pins and only restores the tool's normal
                // background.
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }// click cancel
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double
                        width = 0,
                        height = 0,
                        positionPercentageX = 0,
                        positionPercentageY = 0;
                int fontSize = 12;
                // Each field is parsed on its own. Text that cannot be parsed stores 0 for that
                // field and does not stop the save.
                try {
                    width = Double.parseDouble(textWidth.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    height = Double.parseDouble(textHeight.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    positionPercentageX = Double.parseDouble(textPercentageX.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    positionPercentageY = Double.parseDouble(textPercentageY.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    fontSize = Integer.parseInt(textFontSize.getText().toString());
                } catch (Exception ex) {
                }
                pinHeight.setValue(height);
                pinWidth.setValue(width);
                pinPositionXPercentage.setValue(positionPercentageX);
                pinPositionYPercentage.setValue(positionPercentageY);
                String
                        htmlText = textHtmlText.getText().toString(),
                        onlyText = textOnlyText.getText().toString(),
                        webLink = textWebsiteLink.getText().toString();
                // An empty field is stored as a single blank, the reverse of the mapping done when
                // loading. An emptied field therefore shows as empty again next time.
                if (htmlText.isEmpty()) htmlText = " ";
                if (onlyText.isEmpty()) onlyText = " ";
                if (webLink.isEmpty()) webLink = " ";
                // The font size is clamped to 6..100, for example "3" becomes 6 and "250" becomes
                // 100. Text that cannot be parsed keeps the default 12.
                if (fontSize < 6) fontSize = 6;
                if (fontSize > 100) fontSize = 100;
                pinHtmlText.setValue(htmlText);
                pinOnlyText.setValue(onlyText);
                pinWebsiteLink.setValue(webLink);
                pinFontSize.setValue(fontSize);
                // The tool's normal background is restored before the dialog closes, as on cancel.
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                // The workspace is flagged as having unsaved changes, and the page currently shown
                // in the pager is registered as changed.
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                dialogProperties.dismiss();
            }// click save
        });
    }

    /**
     * Fills the connection dialog with the data objects that are shown in the GUI, sorted, and
     * keeps the check mark on the chosen source while the list is filtered. The first entry of
     * connections, if any, gives the source checked by default.
     */
    private void setupConnectionList(final android.app.Dialog connectionDialog, final List<ConnectionAttributeObject> connections) {
        List<DataObject> dataObjectsList = null;
        // A ButtonTool is offered the sender list; every other tool gets the general list.
        if (selectedTool.getToolPath().equals("evdaTor.ButtonTool")) {
            dataObjectsList = new ArrayList<>(OldSerialConverter.instance.GetDataObjectListSender());
        } else {
            dataObjectsList = new ArrayList<>(OldSerialConverter.instance.GetDataObjectList(true));
        }
        final ListView listView = (ListView) connectionDialog.findViewById(R.id.listView);
        final TextView editTextFilter = (TextView) connectionDialog.findViewById(R.id.editSearchText);
        // Hidden entries are removed from this copy only. Stepping i back re-examines the element
        // that shifted into the removed slot, so two hidden neighbours are both removed.
        for (int i = 0; i < dataObjectsList.size(); i++) {
            if (dataObjectsList.get(i).ShowInGUI == false) {
                dataObjectsList.remove(i);
                i--;
            }
        }
        final FilteredArrayAdapter aa = new FilteredArrayAdapter(WorkspaceSwitchingToolActivity.instance.getApplicationContext(), R.layout.activity_ralretra_simple_list_item, dataObjectsList);
        aa.sort(aa);
        // The selection is reset each time the dialog is built, so a pick from an earlier dialog
        // is not carried over.
        selectedConnectionItemId = -1;
        selectedItem = null;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                DataObject obj = (DataObject) listView.getItemAtPosition(position);
                // The selection is kept as a pin identifier because list positions change whenever
                // the filter text changes.
                selectedConnectionItemId = obj.PinIdentifier;
                selectedItem = (DataObject) a.getAdapter().getItem(position);
            }
        });
        editTextFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (aa != null) {
                    if (connections.size() > 0) {
                        // Filtering runs asynchronously and changes item positions. Check marks
                        // are therefore set again in the callback, matched by pin identifier
                        // rather than by position.
                        aa.getFilter().filter(cs, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int i) {
                                ConnectionAttributeObject attr = connections.get(0);
                                // An identifier of 0 or less means the user has not picked
                                // anything yet, so the first existing connection's source stays
                                // checked. Once a different item is picked, that item is checked
                                // instead.
                                if (selectedConnectionItemId <= 0 || selectedConnectionItemId == attr.SourcePinId) {
                                    for (int j = 0; j < aa.getCount(); j++) {
                                        DataObject obj = (DataObject) aa.getItem(j);
                                        if (obj.PinIdentifier == attr.SourcePinId) {
                                            listView.setAdapter(aa);
                                            listView.setItemChecked(j, true);
                                        } else {
                                            listView.setItemChecked(j, false);
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < aa.getCount(); j++) {
                                        DataObject obj = (DataObject) aa.getItem(j);
                                        if (obj.PinIdentifier == selectedConnectionItemId) {
                                            listView.setAdapter(aa);
                                            listView.setItemChecked(j, true);
                                        } else {
                                            listView.setItemChecked(j, false);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        aa.getFilter().filter(cs, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int i) {
                                for (int j = 0; j < aa.getCount(); j++) {
                                    DataObject obj = (DataObject) aa.getItem(j);
                                    if (obj.PinIdentifier == selectedConnectionItemId) {
                                        listView.setAdapter(aa);
                                        listView.setItemChecked(j, true);
                                    } else {
                                        listView.setItemChecked(j, false);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable cs) {
            }
        });
        listView.setTextFilterEnabled(true);
        listView.setAdapter(aa);
        connectionDialog.show();
        // The dialog is sized after show(): full display width, and display height minus the
        // status bar.
        connectionDialog.getWindow().setLayout(Extras.GetDisplayResolution(null, true).x, Extras.GetDisplayResolution(null, true).y - (Extras.getStatusHeight()));
        listView.deferNotifyDataSetChanged();
        if (connections.size() > 0) {
            ConnectionAttributeObject attr = connections.get(0);
            if (selectedConnectionItemId <= 0 || selectedConnectionItemId == attr.SourcePinId) {
                for (int j = 0; j < aa.getCount(); j++) {
                    DataObject obj = (DataObject) aa.getItem(j);
                    if (obj.PinIdentifier == attr.SourcePinId) {
                        listView.setAdapter(aa);
                        listView.setItemChecked(j, true);
                    } else {
                        listView.setItemChecked(j, false);
                    }
                }
            } else {
                for (int j = 0; j < aa.getCount(); j++) {
                    DataObject obj = (DataObject) aa.getItem(j);
                    if (obj.PinIdentifier == selectedConnectionItemId) {
                        listView.setAdapter(aa);
                        listView.setItemChecked(j, true);
                    } else {
                        listView.setItemChecked(j, false);
                    }
                }
            }
        } else {
            listView.setAdapter(aa);
        }
    }

    private void setToolBackgroundToDefault(IConnector connector, View view) {
        // With no view there is nothing to repaint. The connector must be a Connector, since it is
        // cast without a check.
        if (view != null) {
            Connector toolConnector = (Connector) connector;
            IVisualTool tool = toolConnector.getTool();
            setToolBackgroundToDefault(tool, view);
        }
    }

    /**
     * Repaints the tool's view in its configured background, or tint for a button. This removes
     * any highlight shown while its dialog was open.
     */
    private void setToolBackgroundToDefault(IVisualTool tool, View view) {

        if (view != null && tool != null) {
            if (tool.getToolPath().equals("brataTor.LabelTool")) {
                IPin pinBackground = tool.getModuleConnector().getPin(268441602L);
                int color = 0;
                try {
                    // A missing or unparseable colour leaves 0, a fully transparent background.
                    color = Color.parseColor(pinBackground.getValue().toString());
                } catch (Exception ex) {
                }
                view.setBackgroundColor(color);
            } else if (tool.getToolPath().equals("lorviLio.ImageTool")) {
                IPin pinBackground = tool.getModuleConnector().getPin(268441602L);
                int color = 0;
                try {
                    color = Color.parseColor(pinBackground.getValue().toString());
                } catch (Exception ex) {
                }
                view.setBackgroundColor(color);
            } else if (tool.getToolPath().equals("alreDex.MemoTool")) {
                IPin pinBackground = tool.getModuleConnector().getPin(268632578L);
                int color = 0;
                try {
                    color = Color.parseColor(pinBackground.getValue().toString());
                } catch (Exception ex) {
                }
                view.setBackgroundColor(color);
            } else if (tool.getToolPath().equals("evdaTor.ButtonTool")) {
                IConnector moduleConector = tool.getModuleConnector();
                IPin pinButtonState = moduleConector.getPin(268650496L);
                IPin pinButtonColor = moduleConector.getPin(268632578L);
                IPin pinButtonOffColor = moduleConector.getPin(268632834L);
                String hexValue = pinButtonColor.getValue().toString().replace("#", "");
                // The pin holds the colour as hex without alpha, so "FF" is put in front to make
                // it opaque. It is parsed as a long because such values exceed Integer.MAX_VALUE.
                // Example: "#3366CC" becomes "FF3366CC", which is 0xFF3366CC and casts to the int
                // -13408564. If the pin already holds eight hex digits, the cast keeps only the
                // low 32 bits, so the pin's own alpha is used. Unlike the other branches, a
                // non-hex value throws out of this method.
                int buttonColorOn = (int) Long.parseLong("FF" + hexValue, 16);
                hexValue = pinButtonOffColor.getValue().toString().replace("#", "");
                int buttonColorOff = (int) Long.parseLong("FF" + hexValue, 16);
                // The state pin must hold a Number, or this cast throws.
                int buttonState = ((Number) pinButtonState.getValue()).intValue();
                // Any state of 1 or more counts as on, and 0 or less as off.
                if (buttonState == 1 || buttonState > 1) {
                    // MULTIPLY tints the button's existing background drawable instead of
                    // replacing it, so the view must already have a background.
                    view.getBackground().setColorFilter(buttonColorOn, PorterDuff.Mode.MULTIPLY);
                } else if (buttonState == 0 || buttonState < 0) {
                    view.getBackground().setColorFilter(buttonColorOff, PorterDuff.Mode.MULTIPLY);
                }
            } else {
                // Tools without a known background pin get a transparent background.
                view.setBackgroundColor(0);
            }
        }
    }

    /**
     * Lists the tool's alerts and lets the user add, edit or delete them. Adding saves the
     * application to a file in the workspace directory.
     */
    private void fillAlertToolData(final RalretraDialog dialogProperties, final Connector toolConnector, View mView) {
        Button buttonAddAlert;
        final ListView listViewAlerts;
        buttonAddAlert = (Button) dialogProperties.findViewById(R.id.buttonAddAlert);
        listViewAlerts = (ListView) dialogProperties.findViewById(R.id.listViewAlerts);
        alertListValues = AlertTool.getAllAlertToolConnections(toolConnector, alertListValues);
        final ArrayAdapter<AlertListItem> adapter = new ArrayAdapter<AlertListItem>(dialogProperties.getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, alertListValues);
        listViewAlerts.setAdapter(adapter);
        listViewAlerts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final android.app.Dialog dialog = new android.app.Dialog(WorkspaceSwitchingToolActivity.instance);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_list_context_menu);
                dialog.show();
                Button deleteAlert = (Button) dialog.findViewById(R.id.buttonDeleteAlert);
                deleteAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position was captured at the long click, and the item is read again
                        // when delete is pressed.
                        AlertListItem item = alertListValues.get(position);
                        AlertTool.deleteAlertToolConnection(item.toolAppId, item.ownerConnectorId);
                        // The alert list is reloaded after the delete and the adapter is told to
                        // redraw.
                        alertListValues = AlertTool.getAllAlertToolConnections(toolConnector, alertListValues);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                Button editAlert = (Button) dialog.findViewById(R.id.buttonEditAlert);
                editAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DefaultWorkspaceFragment.this.itemClickedMethod(position, toolConnector, dialogProperties, adapter);
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        listViewAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View aview, int position, long id) {
                DefaultWorkspaceFragment.this.itemClickedMethod(position, toolConnector, dialogProperties, adapter);
            }
        });
        buttonAddAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IPin onePin = null;
                // the pin the alert watches depends on the kind of tool
                switch (toolConnector.getModuleName()) {
                    case "brataTor.LabelTool":
                        onePin = toolConnector.getPin(268439554L);
                        break;
                    case "albeRel.CircularGaugeTool":
                        onePin = toolConnector.getPin(7233L);
                        break;
                    case "peldaRix.BarDisplayTool":
                        onePin = toolConnector.getPin(268439554L);
                        break;
                    case "peldaRix.BarLabelTool":
                        onePin = toolConnector.getPin(268439554L);
                        break;
                }
                // For a tool kind not listed in the switch, the add button does nothing.
                if (onePin != null) {
                    final SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(DefaultWorkspaceFragment.this.moduleConnector, 90, 175L);
                    AlertToolPropertieDialog atpd = new AlertToolPropertieDialog(dialogProperties.getContext(),
                            toolConnector, DefaultWorkspaceFragment.this.switchingTool.getModuleConnector(), onePin);
                    atpd.show();
                    atpd.onSaveEvent = new EventHandler() {
                        @Override
                        public void run(Object sender, EventArgs args) {
                            Application toolApplication = SystemApplicationManager.GetApplicationId(toolConnector.getAppIdentifier());
                            final ApplicationAttributeObject application = new ApplicationAttributeObject(toolApplication);
                            String stringValue = (String) (CommunicationFunctions.ReadPinValue(DefaultWorkspaceFragment.this.moduleConnector, 80, 4096L, 268613122))[1];
                            final String[] t = stringValue.split(";");
                            // Saving to file runs on its own thread. The list below is refreshed
                            // straight away, without waiting for the save to finish.
                            Thread saveThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The third ';'-separated part is replaced by the device code
                                    // of the unit selected in the page slider. The path is built
                                    // as <external storage>/ralretra/workspaces/<part 0>/<part
                                    // 1>/<device code>.
                                    t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;
                                    String directoryPath = Environment.getExternalStorageDirectory().toString();
                                    serialApplicationManager.SaveApplicationToFile(directoryPath + "/" + "ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2], application);
                                }
                            });
                            saveThread.start();
                            alertListValues = AlertTool.getAllAlertToolConnections(toolConnector, alertListValues);
                            adapter.notifyDataSetChanged();
                        }//run onSaveEvent
                    };//onSaveEvent
                }
            }
        });

    }

}
