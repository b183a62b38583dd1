/*
 * Keeps the process-wide registry of applications: a hashtable keyed by app id and a parallel list
 * that gives their order. Init builds the fixed startup set and must run first, because it creates
 * the known-app map and stores the context. New applications are requested by writing an id and a
 * command code into pins of application 1's connector 3. Create requests handled by
 * app_RequestAppCreateReceived register the application and notify the ApplicationAdded handlers.
 * Renaming, deleting and connection queries walk each application's connectors and pins. Saved app
 * files are scanned as pairs of four-byte words, a key followed by a value, to find app ids and
 * version codes or to rewrite keys.
 */
package selroVia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import jalviRex.BitConverter;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.Event.EventArgs.RequestAppCreateReceivedEventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IApplication;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.RalretraActivity;
import jalviRex.Typen.AppCommand;
import jalviRex.Typen.CommandCode;
import jalviRex.Typen.ConnectionAttributeObject;
import jalviRex.Typen.ConnectionType;
import jalviRex.Typen.ConnectorCommand;
import jalviRex.Typen.DataRecord;
import jalviRex.Typen.PinAttributeObject;

import selroVia.Typen.Application;
import selroVia.Typen.Connection;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

import ralneNix.GUI.PageCollectionSlider;

import quadeLix.GUI.SerialApplicationManagerView;

public class SystemApplicationManager {

    /**
     * Maps an app id to the file path recorded for it. It is created only in Init, so
     * LookForApplications and the known-list helpers need Init to have run. A repeated id replaces
     * the earlier path.
     */
    private static Hashtable<Integer, String> currentKnownAppList;
    public static HashSet<String> MacList;
    /**
     * Handlers run by app_RequestAppCreateReceived. applicationAddedHandlerAdd clears this list
     * before adding, so at most one handler registered that way is kept.
     */
    public static List<EventHandler> ApplicationAdded = new ArrayList<EventHandler>();
    @SuppressWarnings("rawtypes")
    private static Hashtable applicationHashTable = new Hashtable();
    private static List<IApplication> applicationList = new ArrayList<IApplication>();
    public static EventHandler ApplicationDeleted;
    public static EventHandler AppAlreadyExists;
    public static Connector PseudoModuleConnector;
    public static Object syncObject = new Object();
    public static String DeviceId = null;
    public static int GlobalAppId = 0;
    public static RalretraActivity MainContextInstance;
    private static boolean responded = false;


    public static int AppCount(){
        return applicationList.size();
    }

    public static void Init(RalretraActivity context) {
        MainContextInstance = context;

        currentKnownAppList = new Hashtable<Integer, String>();


        // Stores the platform's per-device secure id.
        DeviceId = Settings.Secure.getString(MainContextInstance.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Extras.closeNotification();


        // Applications 1, 5 and 6 are built directly here rather than through CreateNewApp. Their
        // create-request events are routed to the shared handler, so a create request arriving on
        // one of them ends up in CreateApplication.
        Application app = new Application(1);
        app.setAppName("System-Application");
        app.RequestAppCreateReceived = new EventHandler() {

            @Override
            public void run(Object sender, EventArgs e) {
                app_RequestAppCreateReceived(sender, e);

            }
        };
        applicationHashTable.put(1L, app);
        applicationList.add(app);
        // Connector 4369 of application 1 is published as PseudoModuleConnector so that other code
        // can reach it without a lookup.
        Connector c = app.CreateConnectorAdd(4369);
        c.setShowName("Pseudo ModuleConnector");
        c.setAppIdentifier(1);
        PseudoModuleConnector = c;

        // Create Communication Manager Module

        app = new Application(5);
        app.setAppName("Communication-Manager App");
        app.RequestAppCreateReceived = new EventHandler() {

            @Override
            public void run(Object sender, EventArgs e) {
                app_RequestAppCreateReceived(sender, e);

            }
        };
        applicationHashTable.put(5L, app);
        applicationList.add(app);

        c = app.CreateConnectorAdd(7);
        c.setShowName("Connector - externe Communication");
        c.setAppIdentifier(5);
        // Pin 2 of a connector receives a class name here and in the other create methods.
        c.getPin(2).setValue(
                "jalleTo.CommunicationManagerModule");

        // Create Communication Device List App

        app = new Application(6);
        app.setAppName("Communication-Device List");
        app.RequestAppCreateReceived = new EventHandler() {

            @Override
            public void run(Object sender, EventArgs e) {
                app_RequestAppCreateReceived(sender, e);

            }
        };
        applicationHashTable.put(6L, app);
        applicationList.add(app);

        c = app.CreateConnectorAdd(7);
        c.setShowName("Kommunikation - Ger\u00e4te Liste App");
        c.setAppIdentifier(6);
        c.getPin(2).setValue(
                "jalleTo.CommunicationDeviceListModule");


        // These three go through the pin-driven path, so application 1 and its handler must
        // already be registered above.
        CreateNewAppWithConnectorAndModule(92, "Sensormodule App", 4096, "gardeNex.SensorTool");
        CreateNewAppWithConnectorAndModule(80, "OldSerialConverter", 4096, "belneRia.OldSerialConverter");
        CreateNewAppWithConnectorAndModule(90,"Speichern / Laden von Apps",175,"quadeLix.SerialApplicationManager");


    }


    /**
     * Moves an application to a new id while keeping its wiring. Each pin's connections are first
     * recorded and deleted. Any pin 268611841 that holds the old id gets the new one, and every
     * connector is relabelled. The application is then re-keyed in the table and re-added at the
     * end of the list, so its index changes. Finally the recorded connections are rebuilt, with
     * the old id replaced on either side. If no application has oldAppId, nothing changes.
     */
    public static void changeAppId(long oldAppId, long newAppId) {
        Application app = (Application) applicationHashTable.get(oldAppId);

        if (app != null) {
            app.appId = newAppId;
            IConnector cc;
            Connector c;

            List<ConnectionAttributeObject> allConnections = new ArrayList<ConnectionAttributeObject>();
            for (int cCount = 0; cCount < app.ConnectorCount(); cCount++) {
                cc = app.getConnectorByIndex(cCount);
                c = (Connector) cc;

                for (IPin p : c.PinList() ) {
                List<ConnectionAttributeObject> connections = SystemApplicationManager.GetAllConnectionsOfPin(p);
                allConnections.addAll(connections);
                app.DeleteConnectionOfPin(p);

                if(p.getIdentifier()==268611841){
                    // Assumes this pin holds a Number. Any other value type throws
                    // ClassCastException.
                    int id = ((Number) p.getValue()).intValue();
                    if(id==oldAppId){
                        p.setValue(newAppId);
                    }
                }
                }

                c.setAppIdentifier(newAppId);
            }

            applicationHashTable.remove(oldAppId);
            applicationList.remove(app);
            applicationHashTable.put(newAppId, app);

            applicationList.add(app);
            // Ids are stored as int, so newAppId is narrowed with a cast. For example, changing 92
            // to 150 turns a recorded source 92 into 150 and leaves other app ids as they are.
            for (ConnectionAttributeObject connection : allConnections) {
                int SourceAppId =  connection.SourceAppId;
                int DestinationAppId =  connection.DestinationAppId;

                if(SourceAppId==oldAppId){
                    SourceAppId=(int)newAppId;
                }
                if(DestinationAppId==oldAppId){
                    DestinationAppId=(int)newAppId;
                }

                // The connector is looked up under newAppId, not under the destination app id.
                Connector connector = (Connector) GetConnectorId(newAppId,connection.DestinationConnectorId);


                CommunicationFunctions.CreatePinConnection(connector, SourceAppId, connection.SourceConnectorId, connection.SourcePinId, DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, ConnectionType.ImmediatelyAfterChange);
            }
        }


    }

    /**
     * Replaces any earlier handler, so after the call the list holds only eventHandler.
     */
    public static void applicationAddedHandlerAdd(EventHandler eventHandler) {
        ApplicationAdded.clear();
        if (!ApplicationAdded.contains(eventHandler)) {
            ApplicationAdded.add(eventHandler);
        }
    }

    /**
     * Recursively indexes every file under the workspace folder on external storage by the app id
     * read from its contents. A file without an accepted id is stored under key 0, so the last
     * such file wins that slot.
     */
    public static void LookForApplications() {

        String pathToExternalStorage = Environment.getExternalStorageDirectory().toString();

        ArrayList<File> list = lookForFiles(pathToExternalStorage + "/ralretra/workspaces/1");

        for (File fileEnd : list) {
            int appId=GetAppIdOfFileName(fileEnd.getPath());
            currentKnownAppList.put(appId,fileEnd.getPath());
        }
    }

    /**
     * Depth-first collection of plain files. An unreadable or missing directory gives null from
     * listFiles and adds nothing.
     */
    private static ArrayList<File> lookForFiles(String fileName) {
        ArrayList<File> list = new ArrayList<>();
        File f = new File(fileName);
        File[] files = f.listFiles();
        if (files != null) {
            for (File inFile : files) {
                if (inFile.isFile()) {
                    list.add(inFile);
                } else if (inFile.isDirectory()) {
                    list.addAll(lookForFiles(inFile.getPath()));
                }
            }
        }
        return list;
    }

    /**
     * Pin 4177 receives the app id before pin 4224 receives the CreateAdd command, so the id is
     * already set when the command is written. The following table lookup expects that command to
     * have registered the application. If it did not, app is null and setAppName throws.
     */
    public static void CreateNewApp(long appId, String name) {

        IConnector tempCon;
        tempCon = ((Application) applicationHashTable.get(1L))
                .getConnector(3);
        tempCon.getPin(4177).setValue(appId);
        tempCon.getPin(4224).setValue(AppCommand.CreateAdd.ordinal());
        Application app = (Application) applicationHashTable.get(appId);
        app.setAppName(name);
        tempCon = app.SystemConnector;
        // The same id-then-command order, applied to the new application's system connector, adds
        // connector 1000.
        tempCon.getPin(4145).setValue(1000);
        tempCon.getPin(4128).setValue(ConnectorCommand.CreateAdd.ordinal());

        tempCon = app.getConnector(1000);

        tempCon.getPin(2).setValue(
                "pelleLix.ApplicationLoader");


        // Pin 268441344 is set to 1 only after pin 2 has its value.
        tempCon.getPin(268441344L).setValue(1);

    }


    public static void CreateNewAppWithConnector(long appId, long conId) {
        CreateNewAppWithConnector(appId, "no name", conId);
    }

    /**
     * The app id is recorded first with an empty folder, which gives a known path such as
     * "/app_92.tbx" for id 92. Then the application and connector conId are created through the
     * same pin sequence as CreateNewApp.
     */
    public static void CreateNewAppWithConnector(long appId, String name, long conId) {
        addAppIdToKnownAppList((int)appId,"");

        IConnector tempCon;
        tempCon = ((Application) applicationHashTable.get(1L))
                .getConnector(3);
        tempCon.getPin(4177).setValue(appId);
        tempCon.getPin(4224).setValue(AppCommand.CreateAdd.ordinal());
        Application app = (Application) applicationHashTable.get(appId);
        app.setAppName(name);
        tempCon = app.SystemConnector;
        tempCon.getPin(4145).setValue(conId);
        tempCon.getPin(4128).setValue(ConnectorCommand.CreateAdd.ordinal());

    }

    /**
     * The tool is checked only after the module name is written to pin 2. If no tool is attached,
     * setLayout is skipped.
     */
    public static void CreateNewAppWithConnectorAndModule(long appId, String appName,long conId,String moduleName) {
        SystemApplicationManager.CreateNewAppWithConnector(appId, appName,conId);
        IConnector connector = SystemApplicationManager.GetConnectorId(appId, conId);
        connector.getPin(2).setValue(moduleName);
        Connector c=(Connector) connector;
        if(c.getTool()!=null){
            c.getTool().setLayout();
        }
    }

    public static void CreateNewApp(long appId) {
        CreateNewApp(appId, "no name");
    }

    /**
     * Both registry collections are updated here, which keeps them in step.
     */
    private static void AddAppToList(long appId, Application app) {

        applicationHashTable.put(appId, app);
        applicationList.add(app);
    }

    /**
     * Returns the live list, not a copy, so changes by callers affect the registry.
     */
    public static List<IApplication> GetApplicationList() {
        return applicationList;
    }

    /**
     * Erstellt eine neue Applikation mit dem angeforderten Applikations-Identifizier, falls nicht bereits eine mit dem
     * selben Identifizier existiert. Ist der Identifizier bereits vergeben, wird stattdessen AppAlreadyExists ausgelöst.
     *
     * @param  appId Applikations-Identifizier der autonomen Encoding-Netzwerk Applikation.
     * @return Ist bei Erfolg die erstellte Applikation, ansonsten null.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static IApplication CreateApplication(long appId) {
        // A duplicate id returns null and raises AppAlreadyExists with the existing application as
        // sender. Only a fresh id creates and registers a new application.
        Application app;

        if (applicationHashTable.containsKey(appId)) {
            app = null;
            if (AppAlreadyExists != null) {
                IApplication temp = (GetApplicationId(appId));
                AppAlreadyExists.run(temp, null);
            }
        } else {
            app = new Application(appId);
            applicationHashTable.put(appId, app);
            applicationList.add(app);
        }
        return app;
    }

    /**
     * Acts only on requests addressed to application 1. The ApplicationAdded handlers run even
     * when CreateApplication returned null for a duplicate id, so they can receive a null sender.
     */
    static void app_RequestAppCreateReceived(Object sender, EventArgs e) {
        IApplication app;
        RequestAppCreateReceivedEventArgs args = (RequestAppCreateReceivedEventArgs) e;
        if (args.DestinationAppId == 1) {
            app = SystemApplicationManager.CreateApplication(args.AppId);

            if (ApplicationAdded.size() > 0) {
                for (EventHandler eH : ApplicationAdded) {
                    eH.run(app, null);
                }
            }

        }

    }


    /**
     * Returns null when no application has the id.
     */
    public static Application GetApplicationId(long appId) {
        if (!applicationHashTable.containsKey(appId))
            return null;
        return (Application) applicationHashTable.get(appId);
    }

    /**
     * Searches only the files directly inside path, reading at most the first million bytes of
     * each. It returns the absolute path of the first file with a key 268567809 whose value equals
     * appId. Any exception while reading a file ends the scan of that file, and the search moves
     * on to the next.
     */
    public static String GetFileNameOfAppId(int appId,String path){


        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) return null;
        for (File inFile : files) {

            byte[] fileContent = new byte[(int) inFile.length()];
            try (DataInputStream stream = new DataInputStream(new FileInputStream(
                        inFile))) {
                // Caps the scan at one million bytes. A shorter file is scanned to its end.
                int max = 1000000;
                if (max > fileContent.length)
                    max = fileContent.length;
                stream.read(fileContent, 0, max);
                byte[] lastByte = new byte[4];

                int x = 0;
                int y;
                // Each four-byte word is read with its bytes in reverse order. Words at offsets
                // that are multiples of eight are keys, stored in x, and the following word is
                // that key's value. For example, the bytes at 0..3 give the key and those at 4..7
                // give its value.
                for (int counter = 0; counter < max; counter += 4) {
                    lastByte[0] = fileContent[counter + 3];
                    lastByte[1] = fileContent[counter + 2];
                    lastByte[2] = fileContent[counter + 1];
                    lastByte[3] = fileContent[counter];
                    y = BitConverter.toInt32(lastByte, 0);
                    if (counter % 8 == 0)
                        x = y;
                    else {
                        switch (x) {

                            case 268567809:
                                if(appId==y){
                                    return inFile.getAbsolutePath();
                                }
                                break;
                            case 268567297:
                                long appId2 = y;
                                break;


                        }
                    }
                }
            } catch (Exception e) {
            }

        }
        return null;
    }


    /**
     * Returns -1 for a directory. Key 268566785 returns 100 as soon as its value word is reached.
     * Otherwise the result is 100 when key 268651777 appears, either directly or after
     * Extras.convertOldIdToNewId, and 0 when it does not. Read errors fall back to whatever was
     * found before the failure.
     */
    public static int GetVersionsCodeOfFileName(File file){
        int versionCode=0;

        if(file.isDirectory()) return -1;


        byte[] fileContent = new byte[(int) file.length()];
        try (DataInputStream stream = new DataInputStream(new FileInputStream(
                    file))) {
            int max = 1000000;
            if (max > fileContent.length)
                max = fileContent.length;
            // Reads the whole file, but the loop still stops at the million-byte cap.
            stream.readFully(fileContent);
            byte[] lastByte = new byte[4];

            int x = 0;
            int y;
            for (int counter = 0; counter < max; counter += 4) {
                lastByte[0] = fileContent[counter + 3];
                lastByte[1] = fileContent[counter + 2];
                lastByte[2] = fileContent[counter + 1];
                lastByte[3] = fileContent[counter];
                y = BitConverter.toInt32(lastByte, 0);
                if (counter % 8 == 0)
                    x = y;
                else {
                    if (x == 268566785) {
                        return 100;
                    }
                    if (x == 268651777 || Extras.convertOldIdToNewId(x) ==268651777) {
                        versionCode = 100;
                    }
                }

            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Returns -1 for a directory and 0 when no accepted id is found. Only values of key 268567809
     * above 100 count, and the last such pair in the file wins. For example, values 50 and then
     * 150 give 150.
     */
    public static int GetAppIdOfFileName(String filePath){
        int appId=0;

        File file=new File(filePath);
        if(file.isDirectory()) return -1;


        byte[] fileContent = new byte[(int) file.length()];
        try (DataInputStream stream = new DataInputStream(new FileInputStream(
                    file))) {
            int max = 1000000;
            if (max > fileContent.length)
                max = fileContent.length;
            stream.read(fileContent, 0, max);
            byte[] lastByte = new byte[4];

            int x = 0;
            int y;
            for (int counter = 0; counter < max; counter += 4) {
                lastByte[0] = fileContent[counter + 3];
                lastByte[1] = fileContent[counter + 2];
                lastByte[2] = fileContent[counter + 1];
                lastByte[3] = fileContent[counter];
                y = BitConverter.toInt32(lastByte, 0);
                if (counter % 8 == 0)
                    x = y;
                else {
                    switch (x) {

                        case 268567809:
                            if(y>100) appId=y;
                            break;
                        case 268567297:
                            long appId2 = y;
                            break;


                    }
                }
            }
        } catch (Exception e) {
        }
        return appId;
    }

    /**
     * Checks the files directly inside path. For each file, the last value under key 268567809 is
     * compared with appId. A file without that key leaves getNewAppId at 0, so appId 0 matches it.
     * A missing directory returns false.
     */
    public static boolean IsAppIdInPath(int appId, String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) return false;
        for (File inFile : files) {
            byte[] fileContent = new byte[(int)inFile.length()];
            int getNewAppId = 0;

            try (DataInputStream stream = new DataInputStream(new FileInputStream(inFile))) {
                int max = 1000000;
                if (max > fileContent.length) {
                    max = fileContent.length;
                }
                stream.read(fileContent, 0, max);
                byte[] lastByte = new byte[4];

                int previousId = 0;
                for (int counter = 0; counter < max; counter += 4) {
                    lastByte[0] = fileContent[counter + 3];
                    lastByte[1] = fileContent[counter + 2];
                    lastByte[2] = fileContent[counter + 1];
                    lastByte[3] = fileContent[counter];
                    int currentId = BitConverter.toInt32(lastByte,0);
                    if(counter%8==0)
                    {
                        previousId = currentId;
                    }
                    else{
                        switch (previousId){
                            case 268567297:
                                long appId2 = currentId;
                                break;
                            case 268567809:
                                getNewAppId = currentId;
                                break;

                        }
                    }
                }
            } catch (Exception e) {}
            if (appId == getNewAppId) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads app ids from the "appdb" preferences, where each entry of the "db" set starts with the
     * id followed by ";". A non-numeric first field throws NumberFormatException. The order of the
     * result follows the HashSet and is not fixed.
     */
    public static List<Long> GetKnownApplicationIds(){
        List<Long> appIdList = new ArrayList<Long>();

        SharedPreferences settings = PageCollectionSlider.instance.getSharedPreferences("appdb", android.content.Context.MODE_PRIVATE);

        settings.edit();
        // Copies the stored set into a new HashSet so the set returned by the preferences is never
        // modified.
        Set<String> savedAppDb = new HashSet<String>(settings.getStringSet("db", new HashSet<String>()));
        String[] temp;
        for(String appString: savedAppDb){
            temp=appString.split(";");
            long appId = Long.parseLong(temp[0]);
            appIdList.add(appId);

        }

        return appIdList;
    }


    /**
     * Uses the saved preference list, not the in-memory registry, so an id can count as assigned
     * without being loaded.
     */
    public static boolean IsAppIdAssign(final long appId) {


        return GetKnownApplicationIds().contains(appId);
    }

    /**
     * Returns null for a negative index or one past the end.
     */
    public static Application GetApplicationIndex(int appIndex) {
        if (!(appIndex < 0 || appIndex >= applicationList.size())) {
            return (Application) applicationList.get(appIndex);
        }
        return null;
    }



    /**
     * Returns -1 when the id is not registered. Otherwise it returns the list position, which
     * changeAppId can move to the end.
     */
    public static int GetIndexOfApplication(long appId) {
        IApplication app = GetApplicationId(appId);
        if (app == null) {
            return -1;
        }
        return applicationList.indexOf(app);
    }

    /**
     * Gibt den Connectoridentifizier des übergebenen Pins zurück.
     *
     * @param  p Der Pin dessen Connectoridentifizier gesucht ist.
     * @return Connectoridentifizier
     */
    public static long GetConnectorIdByPin(IPin p) {
        // Works only with Pin instances. Any other IPin implementation throws ClassCastException.
        Pin pin = (Pin) p;
        return pin.getConnector().getIdentifier();
    }

    @SuppressWarnings("boxing")
    public static List<DataRecord> ConvertDataArrayToDataRecordList(final int[] d){

        Integer[] data = CommunicationFunctions.ConvertIntArray(d);
        if (data==null){
            return new ArrayList<DataRecord>();
        }

        List<Integer> temp = Arrays.asList(data);
        List<Integer> dataList = new ArrayList<Integer>();
        dataList.addAll(temp);

        List<DataRecord> dataRecords = new ArrayList<>();

        List<Integer> commandData = new ArrayList<>();

        int count = 0;
        int commandCode = 0;

        int cycleCount = 0;

        for (int u = 0; u < dataList.size(); u++) {
            if (cycleCount == 0) {
                count = dataList.get(u);
            }
            else if (cycleCount == 1) {
                commandCode = dataList.get(u);
            }
            else if (cycleCount == count) {
                DataRecord dataRecord = new DataRecord();
                CommandCode[] commandCodes = CommandCode.values();
                // In-range codes are mapped by ordinal. Others go through CommandCode.getValue.
                if (commandCode >= 0 && commandCode < commandCodes.length) {
                    dataRecord.CommandCode = commandCodes[commandCode];
                } else {
                    dataRecord.CommandCode = CommandCode.getValue(commandCode);
                }
                dataRecord.Count = count;
                dataRecord.Data = commandData;
                dataRecords.add(dataRecord);
                commandData = new ArrayList<>();
                // the current element starts the next record and is read again
                u--;
                cycleCount = -1;
            }
            else {
                commandData.add(dataList.get(u));
            }
            // Emits the record still open at the end of the input. For [3,5,7] this is the only
            // record: code 5, count 3, [7]. Unlike the in-loop path, it always resolves the code
            // with getValue.
            if(u==dataList.size()-1)
            {
                DataRecord dataRecord = new DataRecord();
                dataRecord.CommandCode = CommandCode.getValue(commandCode);
                dataRecord.Count = count;
                dataRecord.Data = commandData;
                dataRecords.add(dataRecord);
                commandData = new ArrayList<>();
            }
            cycleCount++;
        }

        return dataRecords;
    }


    /**
     * Does nothing for an unknown id. Otherwise it deletes the application's connectors, removes
     * it from both collections, and only then raises ApplicationDeleted with the removed
     * application as sender.
     */
    public static void DeleteApplication(long appId) {
        if (!applicationHashTable.containsKey(appId))
            return;
        Application app = (Application) applicationHashTable
                .get(appId);
        for (int c = 0; c < app.ConnectorCount(); c++) {
            IConnector c2 = app.getConnectorByIndex(c);
            Connector c3 = (Connector) c2;
            app.DeleteConnector(c3.getIdentifier());
        }
        applicationHashTable.remove(appId);
        applicationList.remove(app);
        if (ApplicationDeleted != null)
            ApplicationDeleted.run(app, null);
    }

    /**
     * Calls OnStop on the tool of every connector in every registered application. Connectors
     * without a tool are skipped, and no application is removed.
     */
    public static void Shutdown() {
        Application app;
        IConnector cc;
        Connector c;
        for (IApplication a : applicationList) {
            app = (Application) a;
            for (int cCount = 0; cCount < app.ConnectorCount(); cCount++) {
                cc = app.getConnectorByIndex(cCount);
                c = (Connector) cc;
                if (c.getTool() != null) {
                    IVisualTool t = c.getTool();
                    t.OnStop();
                }
            }
        }
    }

    /**
     * Returns null when the app id is not registered. For a known app, the result depends on what
     * getConnector returns for conId.
     */
    public static IConnector GetConnectorId(long appId, long conId) {
        Application app = (Application) applicationHashTable
                .get(appId);

        if (app == null) {
            return null;
        }

        return app.getConnector(conId);

    }

    public static List<ConnectionAttributeObject> GetAllConnectionsOfConnector(
            IConnector con) {
        Connector connector = (Connector) con;
        return GetAllConnectionsOfConnector(connector);
    }

    /**
     * Gathers the connections of each pin in turn, by looking the connector up again through its
     * app and connector ids.
     */
    public static List<ConnectionAttributeObject> GetAllConnectionsOfConnector(
            Connector connector) {
        List<ConnectionAttributeObject> temp = new ArrayList<>();
        for (IPin pin : connector.PinList()) {
            temp.addAll(GetAllConnectionsOfPin((int) connector.getAppIdentifier(), (int) connector.getIdentifier(),
                    (int) pin.getIdentifier()));
        }

        return temp;
    }

    public static List<ConnectionAttributeObject> GetAllConnectionsOfPin(IPin p) {
        Pin temp = (Pin) p;
        Connector connector = (Connector) temp.getConnector();
        return GetAllConnectionsOfPin((int) connector.getAppIdentifier(), (int) connector.getIdentifier(), (int) p.getIdentifier());
    }

    /**
     * Returns an empty list when the connector cannot be found. Each Connection becomes a flat
     * record of six int ids plus its type, with the long ids narrowed to int.
     */
    public static List<ConnectionAttributeObject> GetAllConnectionsOfPin(int SourceAppId, int SourceConnectorId, int SourcePinId) {
        Connector connector = (Connector) GetConnectorId(SourceAppId, SourceConnectorId);
        if (connector == null) return new ArrayList<ConnectionAttributeObject>();

        Pin pin = (Pin) connector.getPin(SourcePinId);
        List<Connection> connectionList = pin.GetConnectionList();
        List<ConnectionAttributeObject> connectionAttrList = new ArrayList<ConnectionAttributeObject>();
        ConnectionAttributeObject connectionAttr;
        for (Connection connection : connectionList) {
            connectionAttr = new ConnectionAttributeObject();
            connectionAttr.ConnectionType = connection.ConnectionType;
            connectionAttr.SourceAppId = (int) connection.SourceConnector.getAppIdentifier();
            connectionAttr.SourceConnectorId = (int) connection.SourceConnector.getIdentifier();
            connectionAttr.SourcePinId = (int) connection.SourcePin.getIdentifier();
            connectionAttr.DestinationAppId = (int) connection.DestinationConnector.getAppIdentifier();
            connectionAttr.DestinationConnectorId = (int) connection.DestinationConnector.getIdentifier();
            connectionAttr.DestinationPinId = (int) connection.DestinationPin.getIdentifier();
            connectionAttrList.add(connectionAttr);
        }
        return connectionAttrList;
    }


    public static boolean IsInternetAvailable(int timeout) {
    	// Returns false until Init has stored a context.
    	if(MainContextInstance == null)
    		return false;

        // checks if internet is available
        ConnectivityManager cm =
                (ConnectivityManager) MainContextInstance.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reports whether the active network is connected. With no active network it returns
        // false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();


    }

    /**
     * Rewrites a saved app file in place, word pair by word pair. Every key is passed through
     * Extras.convertOldIdToNewId. A value is converted only when its converted key is 64145 or
     * 268635393, and other values are copied unchanged. Each word is written back with its bytes
     * reversed again, which restores the file's byte order.
     */
    public static void convertTbxFile(File file){
        boolean containsVersion=false;
        byte[] fileContent = new byte[(int) file.length()];
        List<Byte> newFileContent = new ArrayList<Byte>();
        try {
            DataInputStream stream = new DataInputStream(new FileInputStream(
                    file));
            stream.readFully(fileContent);
            byte[] lastByte = new byte[4];
            int x2 = 0;
            int x = 0;
            for (int counter = 0; counter < fileContent.length; counter += 4) {
                lastByte[0] = fileContent[counter + 3];
                lastByte[1] = fileContent[counter + 2];
                lastByte[2] = fileContent[counter + 1];
                lastByte[3] = fileContent[counter];
                x2 = BitConverter.toInt32(lastByte, 0);
                byte[] n;
                if (counter % 8 == 0) {
                    // x keeps the converted key, so the value word that follows is tested against
                    // the new key.
                    x = Extras.convertOldIdToNewId(x2);
                    n = CommunicationFunctions.ReverseArray(BitConverter.getBytes(x));
                    newFileContent.add(n[0]);
                    newFileContent.add(n[1]);
                    newFileContent.add(n[2]);
                    newFileContent.add(n[3]);
                } else {
                    int y=x2;
                    if (x == 64145 || x == 268635393) {
                        y = Extras.convertOldIdToNewId(x2);
                    }

                    if (x == 268651777 || Extras.convertOldIdToNewId(x) ==268651777) {
                        containsVersion = true;
                    }

                    n = CommunicationFunctions.ReverseArray(BitConverter.getBytes(y));
                    newFileContent.add(n[0]);
                    newFileContent.add(n[1]);
                    newFileContent.add(n[2]);
                    newFileContent.add(n[3]);
                }
            }
            stream.close();
            stream = null;
            FileOutputStream fOut = new FileOutputStream(file,false);
            Byte[] tempArray = new Byte[newFileContent.size()];
            newFileContent.toArray(tempArray);
            // If the write fails, the original bytes are written back so the file is not left half
            // converted.
            try {
                fOut.write(Extras.convertByteArray(tempArray));
            } catch (Exception writeError) {
                fOut.close();
                fOut = new FileOutputStream(file,false);
                fOut.write(fileContent);
                fOut.close();
                return;
            }

            if(!containsVersion){
                int appId = SerialApplicationManagerView.GetAppIdOfFile(file.getAbsolutePath());
                PinAttributeObject pinAttr = new PinAttributeObject();
                pinAttr.Id = 268651777; //ModuleVersionCodeIdentifier
                pinAttr.Value = 100;
                pinAttr.ConnectorId = 2;
                pinAttr.AppId = appId;
            }

            fOut.close();
            fOut = null;
        } catch (Exception e) {

        }
    }

    public static void SaveImageToPin(Bitmap pic, Pin p){

    }

    /**
     * Builds the path as folder + "/app_" + id + ".tbx". For example, id 92 with "/data" gives
     * "/data/app_92.tbx", and any earlier entry for that id is replaced.
     */
    public static void addAppIdToKnownAppList(int newAppId, String path){
        currentKnownAppList.put(newAppId,path + "/app_" + String.valueOf(newAppId) + ".tbx");
    }

    /**
     * Removes only the id's entry in the map and leaves the file on disk.
     */
    public static void removeAppIdFromKnownAppList(int appId) {
        currentKnownAppList.remove(appId);
    }


}
