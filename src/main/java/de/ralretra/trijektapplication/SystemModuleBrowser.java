/*
 * Activity for browsing applications, connectors and pins through three linked spinners, and for
 * editing the selected pin's value. Applications come from the system application manager. The
 * connector and pin lists start with one placeholder each and are refilled whenever the selection
 * above them changes. Each change handler clears its child list, notifies the adapter, selects
 * position 0 and calls the child's listener directly. So one application choice updates the
 * connectors, the pins and the value field in turn. The confirm button parses the edited text back
 * into the selected pin.
 */
package de.ralretra.trijektapplication;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import jalviRex.IApplication;
import jalviRex.IPin;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

public class SystemModuleBrowser extends ActionBarActivity {
    private ArrayAdapter<Application> appAdapter;
    private ArrayAdapter<Connector> connectorAdapter;
    private ArrayAdapter<Pin> pinAdapter;

    /**
     * These lists back the adapters. The handlers change them in place and then call
     * notifyDataSetChanged, so the adapters only see the changes if these same list objects are
     * kept.
     */
    private ArrayList<Application> appListItems = new ArrayList<Application>();
    private ArrayList<Connector> connectorListItems = new ArrayList<Connector>();
    private ArrayList<Pin> pinListItems = new ArrayList<Pin>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_module_browser);

        List<IApplication> temp = SystemApplicationManager.GetApplicationList();
        for (IApplication tempApp : temp) {
            // The cast needs every IApplication from the manager to be an Application; any other
            // implementation throws ClassCastException here.
            Application app = (Application)tempApp;
            appListItems.add(app);
        }

        // The placeholder entries give the connector and pin spinners one item each before an
        // application's lists are loaded.
        Connector connectorDummy = new Connector();
        connectorListItems.add(connectorDummy);

        Pin pinDummy = new Pin();
        // A value is needed because the pin listener calls getValue().getClass() on whatever pin
        // it shows.
        pinDummy.setValue(0);
        pinListItems.add(pinDummy);

        // With simple_list_item_1, each spinner row shows the entry's toString() text.
        appAdapter = new ArrayAdapter<Application>(this, android.R.layout.simple_list_item_1 ,appListItems);
        connectorAdapter = new ArrayAdapter<Connector>(this, android.R.layout.simple_list_item_1 ,connectorListItems);
        pinAdapter = new ArrayAdapter<Pin>(this,  android.R.layout.simple_list_item_1, pinListItems);

        // Declared final so the anonymous application listener below can use it.
        final Spinner connectorSpinner = (Spinner)findViewById(R.id.spinner_connectors);
        connectorSpinner.setAdapter(connectorAdapter);

        final Spinner pinSpinner = (Spinner)findViewById(R.id.spinner_pins);
        pinSpinner.setAdapter(pinAdapter);

        Spinner spinner = (Spinner)findViewById(R.id.spinner_applications);
        spinner.setAdapter(appAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes appListItems directly, because appAdapter was built on that
                // same list.
                Application selectedApp = appListItems.get(position);
                connectorListItems.clear();
                // Connectors are copied by index from the selected application, replacing the
                // previous contents.
                for (int i = 0; i < selectedApp.getConnectorList().size(); i++) {
                    Connector connector = (Connector )selectedApp.getConnectorByIndex(i);
                    connectorListItems.add(connector);
                }
                connectorAdapter.notifyDataSetChanged();
                // The spinner reports no selection when its position stays the same, so the pins
                // of the connector now at that position are listed here.
                connectorSpinner.setSelection(0);
                // This calls the connector listener registered further down in this method. That
                // listener must be registered before any application selection arrives, or
                // getOnItemSelectedListener returns null here.
                connectorSpinner.getOnItemSelectedListener().onItemSelected(connectorSpinner, null, 0, 0);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        connectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Connector selectedConnector = connectorListItems.get(position);
                pinListItems.clear();
                // The PinList entries are cast to Pin, the concrete type the pin adapter holds.
                for (IPin tempPin : selectedConnector.PinList()) {
                    Pin pin = (Pin)tempPin;
                    pinListItems.add(pin);
                }
                pinAdapter.notifyDataSetChanged();
                pinSpinner.setSelection(0);
                // This is the same direct call as for connectors, so the value field shows the
                // first pin even when the pin spinner's position did not change.
                pinSpinner.getOnItemSelectedListener().onItemSelected(pinSpinner, null, 0, 0);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the current pin list are ignored and the value field is left
                // as it was.
                if ((position < pinListItems.size()) && (position >= 0)) {
                    Pin pin = pinListItems.get(position);
                    EditText textValue = (EditText)findViewById(R.id.pinValue);
                    // Array values are joined with a ';' after every element. For example,
                    // int[]{1, 2, 3} becomes "1;2;3;".
                    String str = "";
                    // The element type is chosen by pin type and then checked against both the
                    // primitive and the boxed array. An unlisted pin type, or an array of another
                    // element type, leaves the field empty.
                    if (pin.getValue().getClass().isArray()) {
                        switch (pin.getPinType()) {
                            case Int32 :
                                if (pin.getValue() instanceof int[]) {
                                    int[] t = (int[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                else if (pin.getValue() instanceof Integer[]) {
                                    Integer[] t = (Integer[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                break;

                            case Int64 :
                                if (pin.getValue() instanceof long[]) {
                                    long[] t = (long[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                else if (pin.getValue() instanceof Long[]) {
                                    Long[] t = (Long[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                break;

                            case Float32 :
                                if (pin.getValue() instanceof float[]) {
                                    float[] t = (float[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                else if (pin.getValue() instanceof Float[]) {
                                    Float[] t = (Float[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                break;

                            case Float64 :
                                if (pin.getValue() instanceof double[]) {
                                    double[] t = (double[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                else if (pin.getValue() instanceof Double[]) {
                                    Double[] t = (Double[])pin.getValue();
                                    for (int i = 0; i < t.length; i++) {
                                        str += t[i] + ";";
                                    }
                                }
                                break;

                            case String :
                                String[] t = (String[])pin.getValue();
                                for (int i = 0; i < t.length; i++) {
                                    str += t[i] + ";";
                                }
                                break;

                        }
                        textValue.setText(str);
                    } else {
                        // Non-array values, including the placeholder pin's 0, are shown through
                        // toString().
                        textValue.setText(pin.getValue().toString());
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button saveButton = (Button)findViewById(R.id.confirmButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is parsed as one scalar of the pin's type and stored. A pin type not listed
                // here, or text that does not parse, leaves the pin unchanged.
                Pin pin = (Pin) pinSpinner.getSelectedItem();
                EditText textValue = (EditText)findViewById(R.id.pinValue);
                String newValueString = textValue.getText().toString();
                // The text is stored as one scalar and is not split on ';'. For example, saving
                // "1;2;3;" on an Int32 pin throws NumberFormatException, which is caught, so the
                // pin keeps its array.
                try {
                    switch (pin.getPinType()) {
                        case Int32 :
                            pin.setValue(Integer.parseInt(newValueString));
                            break;

                        case Int64 :
                            pin.setValue(Long.parseLong(newValueString));
                            break;

                        case Float32 :
                            // Float.valueOf(...).floatValue() gives the same float as
                            // Float.parseFloat; for example, "2.5" stores 2.5f.
                            pin.setValue(Float.valueOf(newValueString).floatValue());
                            break;

                        case Float64 :
                            pin.setValue(Double.parseDouble(newValueString));
                            break;

                        case String :
                            // String pins take the text as it is, with no parsing, so their input
                            // is never rejected.
                            pin.setValue(newValueString);
                            break;
                    }
                } catch (NumberFormatException e) {
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_system_module_browser, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action; other items go to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
