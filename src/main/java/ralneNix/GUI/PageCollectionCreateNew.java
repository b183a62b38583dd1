/*
 * Creates a new page collection when the user submits a name. It reads details through the shared
 * module connector, builds a storage folder under external storage, registers a switching-tool
 * application on the first free id from the selected unit's base id, names it and saves it to that
 * folder. Half a second later, on the main thread, createPage adds a page application, appends its
 * id to the switching tool's id list pin and hands off to SavePage, which writes both applications
 * to disk on a background thread. moduleConnector is copied in onCreate, so it must be set in
 * PageCollectionManager before this screen opens.
 */
package ralneNix.GUI;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import ralneNix.PageCollectionManager;

import quadeLix.SerialApplicationManager;

public class PageCollectionCreateNew extends ActionBarActivity {

    /**
     * Copied from PageCollectionManager in onCreate; every pin read and write in this class goes
     * through it.
     */
    private Connector moduleConnector;
    /**
     * Bound to the main looper so that the delayed createPage call runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_collection_create_new);

        moduleConnector = PageCollectionManager.refModuleConnector;
    }

    /**
     * Bound from the layout as a click handler; the view argument is not used.
     */
    public void createNewPageCollectionClick(View view){
        // Neue Sammlung erzeugen
        TextView collectionNameView = (TextView) findViewById(R.id.collectionName);
        String collectionName = collectionNameView.getText().toString();

        // An empty name is replaced by a fixed default, so the name pin never receives an empty
        // string.
        if (collectionName.equals(""))
            collectionName = "ohne Name";

        // Line breaks become ";;", so "A\nB" is stored as "A;;B" and the name stays on a single
        // line.
        if(collectionName.contains("\n")) {
            collectionName = collectionName.replace("\n", ";;");
        }

        Object[] arrDetails = CommunicationFunctions.ReadPinValue(moduleConnector, 80, 4096L, 268613122);
        // The second element of the read result must split on ";" into at least three parts, or
        // the index 2 assignment throws; the first two parts are then overwritten with "1".
        String[] pathParts = ((String) arrDetails[1]).split(";");
        pathParts[0] = "1";
        pathParts[1] = "1";
        // The third path part always comes from the unit currently selected in
        // PageCollectionSlider.
        pathParts[2] =  PageCollectionSlider.getSelectedUnit().deviceCode;

        String storagePath = Environment.getExternalStorageDirectory().toString();
        // Example: device code "X7" gives <external storage>/ralretra/workspaces/1/1/X7.
        String filePath = storagePath + "/ralretra/workspaces/" + pathParts[0] + "/" + pathParts[1] + "/" + pathParts[2];

        File dir = new File(filePath);
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!dir.isDirectory()) dir.mkdirs();

        // Nächste freie App-Id festlegen
        int baseAppId = Integer.parseInt(PageCollectionSlider.getSelectedUnit().baseAppId);

        // Counts up from the unit's base id until an unassigned id is found, e.g. base 500 with
        // 500 and 501 taken gives 502.
        while(SystemApplicationManager.IsAppIdAssign(baseAppId))
            baseAppId++;

        // Neue App erstellen
        int newAppId = CommunicationFunctions.CreateApplication(moduleConnector, baseAppId);

        // Registers the id returned by CreateApplication, which is the one used from here on,
        // together with the collection folder.
        SystemApplicationManager.addAppIdToKnownAppList(newAppId, filePath);

        CommunicationFunctions.CreateConnector(moduleConnector, newAppId, 175);

        // Writes the switching tool's type name into the connector created just above.
        CommunicationFunctions.WritePinValue(moduleConnector, newAppId, 175L, 2L, "belroZa.WorkspaceSwitchingTool");

        // Looked up with the fixed app id 90 rather than newAppId; if it is null, the name, the
        // save and the page creation are all skipped.
        SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, 90, 175L);

        if (serialApplicationManager != null) {
            // The cleaned collection name goes into the new switching tool's name pin.
            CommunicationFunctions.WritePinValue(moduleConnector, newAppId, 175L, 268444930L, collectionName);

            ApplicationAttributeObject app = new ApplicationAttributeObject(SystemApplicationManager.GetApplicationId(newAppId));
            // Saves the switching tool into the same folder as filePath.
            serialApplicationManager.SaveApplicationToFile(storagePath + "/ralretra/workspaces/" + pathParts[0] + "/" + pathParts[1] + "/" + pathParts[2], app);

            // A final copy is needed because the anonymous Runnable can only capture final locals.
            final int newAppIdFinal = newAppId;
            // The 500 ms delay means createPage runs after this handler returns, so the two writes
            // below always come first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createPage(newAppIdFinal);
                }
            }, 500L);

            // Writes 0 and then 1 to the same pin, in that order, before the page is created.
            CommunicationFunctions.WritePinValue(moduleConnector, newAppId, 175L, 268441344L, 0);
            CommunicationFunctions.WritePinValue(moduleConnector, newAppId, 175L, 268441344L, 1);
        }
    }

    /**
     * Runs on the main thread through the handler; page ids are searched upward from 100000,
     * separate from the switching tool's id range.
     */
    private void createPage(int switchingToolAppId){

        int newAppId = 100000;
        while (SystemApplicationManager.IsAppIdAssign(newAppId))
            newAppId++;

        SystemApplicationManager.CreateNewAppWithConnectorAndModule(newAppId, "ralretra Seite", 4096L, "belroZa.WorkspaceTool");

        IConnector connectorSwitchingTool = SystemApplicationManager.GetConnectorId(switchingToolAppId, 175L);

        // The switching tool's list of app ids; its value may be a single Integer or Long or an
        // array, handled by the branches below.
        IPin pinAppIds = connectorSwitchingTool.getPin(268611841L);

        Connector connector = (Connector)SystemApplicationManager.GetConnectorId(newAppId, 4096L);
        if (connector != null) {
            IPin pinDisplayOrientation = connector.getPin(268646145L);
            // Both the orientation pin and the format pin get the ordinal of the current display
            // orientation.
            pinDisplayOrientation.setValue(Extras.GetDisplayOrientation().ordinal());

            IPin pinPageFormat = connector.getPin(268646401L);
            pinPageFormat.setValue(Extras.GetDisplayOrientation().ordinal());

            IPin pinWorkspaceName = connector.getPin(268444930L);
            pinWorkspaceName.setValue("Seite 1");

            List<Integer> appList = new ArrayList<>();

            // A single Integer or Long becomes a one-element list, going through its string form.
            if (pinAppIds.getValue() instanceof Integer) {
                int appId = Integer.parseInt(pinAppIds.getValue().toString());
                appList.add(Integer.valueOf(appId));
            }
            else if (pinAppIds.getValue() instanceof Long) {
                int appId = Integer.parseInt(pinAppIds.getValue().toString());
                appList.add(Integer.valueOf(appId));
            }
            else if ((pinAppIds.getValue() instanceof int[]) || (pinAppIds.getValue() instanceof Integer[])) {
                // Duplicates are dropped through a HashSet, which does not keep the original order
                // of the ids.
                Integer[] ids = (Integer[]) pinAppIds.getValue();

                // remove duplicates
                Set<Integer> tempIds = new HashSet<Integer>(Arrays.asList(ids));
                ids = new Integer[tempIds.size()];
                tempIds.toArray(ids);

                appList.addAll(Arrays.asList(ids));
            }
            else if ((pinAppIds.getValue() instanceof Long[]) || (pinAppIds.getValue() instanceof long[])) {
                Long[] ids = (Long[]) pinAppIds.getValue();
                // Zero ids are skipped in this branch only.
                for (long id : ids)
                    if (id != 0)
                        appList.add((int) id);
            }

            // The new page id is appended last, e.g. [7, 9] becomes {7L, 9L, 100000L}, and the
            // whole list is written back as a Long array.
            appList.add(newAppId);
            Long[] appIds = new Long[appList.size()];
            int c = 0;
            for (int aId : appList) {
                appIds[c] = (long) aId;
                c++;
            }
            pinAppIds.setValue(appIds);

            // The page is registered with an empty path, unlike the switching tool.
            SystemApplicationManager.addAppIdToKnownAppList(newAppId, "");
            SavePage((Connector) connectorSwitchingTool, connector);

            // Makes the switching tool the current tool of MainWindow.
            MainWindow.currentTool = ((Connector) connectorSwitchingTool).getTool();
        }
    }

    /**
     * Runs on a new thread so the one-second wait and the file writes do not block the UI thread.
     */
    private void SavePage(final Connector connectorSwitchingTool, final Connector connector){
        Thread t1 = new Thread(new Runnable() {
            public void run()
            {
                Object[] arrDetails = CommunicationFunctions.ReadPinValue(moduleConnector, 80, 4096L, 268613122);
                // Here the first two path parts are kept as read, not set to "1" as in the click
                // handler.
                String[] pathParts = ((String) arrDetails[1]).split(";");
                pathParts[2] =  PageCollectionSlider.getSelectedUnit().deviceCode;

                Application app = SystemApplicationManager.GetApplicationId(connector.getAppIdentifier());
                Application appSwitchingTool = SystemApplicationManager.GetApplicationId(connectorSwitchingTool.getAppIdentifier());

                List<Long> listAppIncludes = new ArrayList<>();
                listAppIncludes.add(Long.valueOf(connector.getAppIdentifier()));

                Long[] arrayAppIncludes = new Long[listAppIncludes.size()];
                listAppIncludes.toArray(arrayAppIncludes);

                // Writes an array holding only the page's app id into the switching tool
                // application's pin.
                CommunicationFunctions.WritePinArray(moduleConnector, (int) connectorSwitchingTool.getAppIdentifier(), 6L, 268615681, arrayAppIncludes, 0, -1);

                ApplicationAttributeObject appSt = new ApplicationAttributeObject(appSwitchingTool);
                ApplicationAttributeObject appCr = new ApplicationAttributeObject(app);

                SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, 90, 175L);

                try {
                    // Waits one second before saving; any exception is printed and the thread ends
                    // without a retry.
                    Thread.sleep(1000L);
                    String storagePath = Environment.getExternalStorageDirectory().toString();

                    // The page is saved before the switching tool, both into the same folder.
                    serialApplicationManager.SaveApplicationToFile(storagePath + "/ralretra/workspaces/" + pathParts[0] + "/" + pathParts[1] + "/" + pathParts[2], appCr);
                    serialApplicationManager.SaveApplicationToFile(storagePath + "/ralretra/workspaces/" + pathParts[0] + "/" + pathParts[1] + "/" + pathParts[2], appSt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        t1.start();
    }

    @Override
    public void onStop() {
        // Leaving the screen writes -10 to the same pin the click handler sets to 0 and 1, here
        // under the fixed app id 60.
        CommunicationFunctions.WritePinValue(moduleConnector, 60, 175L, 268441344L, -10);
        super.onStop();
    }
}
