/*
 * Presents an Android activity that reads applications saved as XML files in a chosen directory
 * and recreates them in the system through the tool's connector. onCreate fetches the
 * ApplicationLoader from MainWindow.currentTool and keeps its Connector. The load button opens a
 * directory dialog; on a choice, LookForApplications parses every file in that directory into one
 * list of connectors and one of pins. The callback picks five identifying pins out of the pin list
 * to build an ApplicationAttributeObject, and AddLoadApplicationsToSystem creates the application,
 * its connectors and its pins. chosenDir and loadApplicationList carry state between these steps.
 */
package pelleLix.GUI;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import pelleLix.ApplicationLoader;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.DirectoryChooserDialog;
import jalviRex.Extras;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.ConnectorAttributeObject;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinType;

import selroVia.Typen.Connector;

public class ApplicationLoaderModule extends ActionBarActivity {

    /**
     * The dialog callback stores the chosen path here, LookForApplications lists its entries, and
     * the next dialog opens at it.
     */
    private String chosenDir = "";
    /**
     * Toggled after every load click, so successive dialogs alternate between allowing and
     * disallowing new folder creation, starting with allowed.
     */
    private boolean newFolderEnabled = true;
    /**
     * Both this and moduleConnector stay null if the current tool is not an ApplicationLoader;
     * AddLoadApplicationsToSystem passes moduleConnector to every creation call.
     */
    private ApplicationLoader tool = null;
    private Connector moduleConnector = null;


    /**
     * Buffer of applications waiting to be added; it holds at most the one found by the latest
     * load because it is cleared after each add.
     */
    private List<ApplicationAttributeObject> loadApplicationList = new ArrayList<ApplicationAttributeObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_loader_module);

        // The activity reaches its tool only through this static field, which ApplicationLoader
        // sets just before showing this view.
        if (MainWindow.currentTool instanceof ApplicationLoader)
        {
            tool = (ApplicationLoader)MainWindow.currentTool;
            moduleConnector = (Connector) tool.getModuleConnector();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_application_loader_module, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void buttonSaveClicked(View view) {
    }

    /**
     * Bound to the load button. The dialog runs the listener later, so all the loading work
     * happens in onChosenDir, not in this method.
     */
    public void buttonLoadClicked(View view) {

        DirectoryChooserDialog directoryChooserDialog =
                new DirectoryChooserDialog(this,
                        new DirectoryChooserDialog.ChosenDirectoryListener() {
                            @Override
                            public void onChosenDir(String chosenDir) {
                                ApplicationLoaderModule.this.chosenDir = chosenDir;

                                ApplicationAttributeObject applicationAttributeObject = new ApplicationAttributeObject();
                                // searchResult holds the connector list at index 0 and the pin
                                // list at index 1, matching the array LookForApplications returns.
                                Object[] searchResult = LookForApplications();
                                List<ConnectorAttributeObject> connectorList = (List<ConnectorAttributeObject>) searchResult[0];
                                List<PinAttributeObject> pinList = (List<PinAttributeObject>) searchResult[1];

                                for (ConnectorAttributeObject conAttr : connectorList)
                                {
                                    if (conAttr.Identifier == 6)
                                    {
                                        break;
                                    }
                                }

                                PinAttributeObject pinManufactureCode = null;
                                PinAttributeObject pinApplicationType = null;
                                PinAttributeObject pinApplicationVesion = null;
                                PinAttributeObject pinApplicationDescription = null;
                                PinAttributeObject pinApplicationIdentifiere = null;

                                // If several files contain the same pin id, the last one parsed
                                // wins, because each match overwrites the variable set earlier.
                                for(PinAttributeObject pinAttr : pinList)
                                {
                                    if (pinAttr.Id == 268470274)
                                        pinManufactureCode = pinAttr;
                                    else if (pinAttr.Id == 268470530)
                                        pinApplicationType = pinAttr;
                                    else if (pinAttr.Id == 268470786)
                                        pinApplicationVesion = pinAttr;
                                    else if (pinAttr.Id == 268471042)
                                        pinApplicationDescription = pinAttr;
                                    else if (pinAttr.Id == 4177)
                                        pinApplicationIdentifiere = pinAttr;
                                }

                                // Nothing is added unless all five identifying pins were found; a
                                // directory without them produces no application and no message.
                                if (pinManufactureCode != null && pinApplicationType != null && pinApplicationVesion != null && pinApplicationDescription != null && pinApplicationIdentifiere != null)
                                {
                                    applicationAttributeObject.ManufactureCode = pinManufactureCode.Value.toString();
                                    // The type and identifier pin values must print as decimal
                                    // integers, or Integer.parseInt throws NumberFormatException
                                    // out of the listener.
                                    int applicationType = Integer.parseInt(pinApplicationType.Value.toString());
                                    int applicationIdentifiere = Integer.parseInt(pinApplicationIdentifiere.Value.toString());
                                    applicationAttributeObject.Type = applicationType;
                                    applicationAttributeObject.Version = pinApplicationVesion.Value.toString();
                                    applicationAttributeObject.Description = pinApplicationDescription.Value.toString();
                                    // The counts cover everything parsed from the whole directory:
                                    // two files holding three connectors and ten pins in total
                                    // give ConnectorCount 3 and PinCount 10.
                                    applicationAttributeObject.ConnectorCount = connectorList.size();
                                    applicationAttributeObject.PinCount = pinList.size();
                                    applicationAttributeObject.Id = applicationIdentifiere;
                                    applicationAttributeObject.ConnectorList = connectorList;
                                    applicationAttributeObject.PinList = pinList;

                                    //Applikation wieder zu aktuellem Workspace hinzufuegen
                                    if (!loadApplicationList.contains(applicationAttributeObject))
                                        loadApplicationList.add(applicationAttributeObject);

                                    // The list is emptied after adding, so each load adds only the
                                    // application found now.
                                    AddLoadApplicationsToSystem();
                                    loadApplicationList.clear();
                                }
                            }
                        });
        directoryChooserDialog.setNewFolderEnabled(newFolderEnabled);
        // Opens the dialog at the directory chosen on the previous load.
        directoryChooserDialog.chooseDirectory(chosenDir);
        newFolderEnabled = !newFolderEnabled;
    }

    /**
     * Connectors and pins are created under the id that CreateApplication returns for each
     * buffered application, while their own connector and pin ids are reused as they were saved.
     */
    private void AddLoadApplicationsToSystem()
    {
        int c = 0;
        int p = 0;

        for (ApplicationAttributeObject item : loadApplicationList)
        {
            int newAppId = CommunicationFunctions.CreateApplication(moduleConnector, item.Id);

            for (ConnectorAttributeObject connectorAttributeObject : item.ConnectorList)
            {
                // All connectors are created before any pin, so each pin's ConnectorId can refer
                // to a connector that already exists in the new application.
                CommunicationFunctions.CreateConnector(moduleConnector, newAppId, connectorAttributeObject.Identifier);

                // Connector 6 gets no name write; every other connector has its saved ModuleName
                // written to its pin 2.
                if (connectorAttributeObject.Identifier != 6L)
                    CommunicationFunctions.WritePinValue(moduleConnector, newAppId, connectorAttributeObject.Identifier, 2l, connectorAttributeObject.ModuleName);

                c++;
            }

            for (PinAttributeObject pinAttributeObject : item.PinList)
            {
                CommunicationFunctions.CreatePin(moduleConnector, newAppId, pinAttributeObject.ConnectorId, pinAttributeObject.Id, pinAttributeObject.Type, pinAttributeObject.Value, pinAttributeObject.Name);
                p++;
            }
        }
    }

    /**
     * Reads every entry of chosenDir as XML and collects all Connector and Pin elements into two
     * lists, returned as an Object array with connectors at index 0 and pins at index 1. One
     * parser is reused across files by resetting its input. Entries that cannot be opened are
     * skipped. A parse error in one file stops reading that file but keeps what was already
     * collected.
     */
    private Object[] LookForApplications() {

        List<ConnectorAttributeObject> connectorList = new ArrayList<ConnectorAttributeObject>();
        List<PinAttributeObject> pinList = new ArrayList<PinAttributeObject>();
        // Holds the most recent Connector element; each Pin takes its ConnectorId from it, so a
        // Connector must appear before its pins. It is not reset between files.
        ConnectorAttributeObject consAttr = null;

        XmlPullParser parser = null;
        InputStream in = null;

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        File f = new File(chosenDir);
        File file[] = f.listFiles();

        for (File entry : file)
        {
            try {
                in = new BufferedInputStream(new FileInputStream(entry));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                in = null;
            }

            if (in != null) {

                try {
                    parser.setInput(in, null);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                int event = 0;
                try {
                    event = parser.getEventType();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                // getName is read for every event, but it is used only in the START_TAG case,
                // where it names the element.
                while (event != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();

                    // Reset on every event, so a Connector's identifier comes only from its own
                    // attributes and defaults to 0 when absent.
                    long conIdentifier = 0;

                    switch (event) {
                        case XmlPullParser.START_TAG:

                            // Defaults for attributes an element omits: a Pin without Identifier
                            // gets id -1, without Type gets Int32, and without MinValue or
                            // MaxValue gets "0".
                            String modulName = "";
                            String showName = "";
                            String minValue = "0";
                            String maxValue = "0";
                            String value = "";
                            long identifier = -1;
                            PinType type = PinType.Int32;

                            switch (name) {
                                case "Connector":
                                    // Elements without attributes are skipped entirely, so a bare
                                    // Connector tag neither adds a list entry nor replaces
                                    // consAttr.
                                    if (parser.getAttributeCount() != 0) {
                                        for (int j = 0; j < parser.getAttributeCount(); j++)
                                        {
                                            String attrName = parser.getAttributeName(j);
                                            switch(attrName)
                                            {
                                                case "Identifier":
                                                    // Long.parseLong throws NumberFormatException on a
                                                    // non-numeric Identifier, and it propagates out of
                                                    // this method.
                                                    conIdentifier = Long.parseLong(parser.getAttributeValue(j));
                                                    break;
                                                case "ShowName":
                                                    showName = parser.getAttributeValue(j);
                                                    break;
                                                case "ModuleName":
                                                    modulName = parser.getAttributeValue(j);
                                                    break;
                                            }
                                        }

                                        consAttr = new ConnectorAttributeObject();
                                        consAttr.Identifier = conIdentifier;
                                        consAttr.ModuleName = modulName;
                                        consAttr.ShowName = showName;

                                        // Every Connector element with attributes is added, even
                                        // one without an Identifier.
                                        connectorList.add(consAttr);
                                    }
                                    break;
                                case "Pin":
                                    if (parser.getAttributeCount() != 0) {

                                        for (int j = 0; j < parser.getAttributeCount(); j++)
                                        {
                                            String attrName = parser.getAttributeName(j);
                                            switch(attrName)
                                            {
                                                case "Identifier":
                                                    identifier = Long.parseLong(parser.getAttributeValue(j));
                                                    break;
                                                case "ShowName":
                                                    showName = parser.getAttributeValue(j);
                                                    break;
                                                case "MinValue":
                                                    minValue = parser.getAttributeValue(j);
                                                    break;
                                                case "MaxValue":
                                                    maxValue = parser.getAttributeValue(j);
                                                    break;
                                                case "Type":
                                                    int temp = Integer.parseInt(parser.getAttributeValue(j));
                                                    // Type is an ordinal into PinType.values(), so 0
                                                    // selects the first constant; a number out of range
                                                    // throws ArrayIndexOutOfBoundsException, which
                                                    // propagates out of this method.
                                                    type = PinType.values()[temp];
                                                    break;
                                                case "Value":
                                                    value = parser.getAttributeValue(j);
                                                    break;
                                            }
                                        }

                                        PinAttributeObject pinAttributeObject = new PinAttributeObject();
                                        pinAttributeObject.ConnectorId = consAttr.Identifier;
                                        // Narrowing the long identifier to int keeps only its low
                                        // 32 bits.
                                        pinAttributeObject.Id = (int)identifier;
                                        pinAttributeObject.MinValue = minValue;
                                        pinAttributeObject.MaxValue = maxValue;
                                        pinAttributeObject.Name = showName;
                                        pinAttributeObject.Type = type;

                                        // Decimal commas become points before parsing, so "1,5"
                                        // turns into "1.5" and "{1,5;2,5}" into "{1.5;2.5}".
                                        // String values are left as they are.
                                        if (type != PinType.String)
                                            value = value.replace(",", ".");

                                        // A value in braces is an array with ';' separators:
                                        // "{1;2;3;}" loses its braces and trailing ';' to become
                                        // "1;2;3", which splits into three elements, and "{}"
                                        // becomes an empty string and so an empty array.
                                        if (value.contains("{") && value.contains("}"))
                                        {
                                            pinAttributeObject.IsArray = true;

                                            value = value.replace("{", "");
                                            value = value.replace("}", "");

                                            StringBuilder builder = new StringBuilder(value);

                                            if (value.endsWith(";"))
                                                builder.deleteCharAt(value.length()-1);

                                            value = builder.toString();

                                            String tempArray[] = value.isEmpty() ? new String[0] : value.split(";");

                                            // Each numeric array goes through the matching Extras
                                            // converter and then a CommunicationFunctions
                                            // converter; String arrays keep the raw split parts. A
                                            // PinType outside these five cases leaves Value unset.
                                            switch(type)
                                            {
                                                case Int32:
                                                    int[] intArray = Extras.convertStringArrayToInt(tempArray);
                                                    pinAttributeObject.Value = CommunicationFunctions.ConvertIntArray(intArray);
                                                    break;
                                                case Int64:
                                                    long[] longArray = Extras.convertStringArrayToLong(tempArray);
                                                    pinAttributeObject.Value = CommunicationFunctions.ConvertLongArray(longArray);
                                                    break;
                                                case Float32:
                                                    float[] floatArray = Extras.convertStringArrayToFloat(tempArray);
                                                    pinAttributeObject.Value = CommunicationFunctions.ConvertFloatArray(floatArray);
                                                    break;
                                                case Float64:
                                                    double[] doubleArray = Extras.convertStringArrayToDouble(tempArray);
                                                    pinAttributeObject.Value = CommunicationFunctions.ConvertDoubleArray(doubleArray);
                                                    break;
                                                case String:
                                                    pinAttributeObject.Value = tempArray;
                                            }

                                        }
                                        else {
                                            // Scalar values are parsed by type, so an empty or
                                            // non-numeric value for a numeric type throws
                                            // NumberFormatException: an Int32 pin with no Value
                                            // attribute parses "" and fails.
                                            pinAttributeObject.IsArray = false;

                                            switch(type)
                                            {
                                                case Int32:
                                                    pinAttributeObject.Value = Integer.parseInt(value);
                                                    break;
                                                case Int64:
                                                    pinAttributeObject.Value = Long.parseLong(value);
                                                    break;
                                                case Float32:
                                                    pinAttributeObject.Value = Float.parseFloat(value);
                                                    break;
                                                case Float64:
                                                    pinAttributeObject.Value = Double.parseDouble(value);
                                                    break;
                                                case String:
                                                    pinAttributeObject.Value = value;
                                                    break;
                                            }
                                        }

                                        pinList.add(pinAttributeObject);
                                    }
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }

                    // Besides END_DOCUMENT, the loop ends only here: a parse or I/O error breaks
                    // out, so the file is still closed and the next entry is read.
                    try {
                        event = parser.next();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                try {
                    // Each stream is closed before the next entry is opened; only streams that
                    // were opened reach this point.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new Object[]{connectorList, pinList};
    }
}
