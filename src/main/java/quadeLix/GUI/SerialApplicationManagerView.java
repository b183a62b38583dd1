/*
 * Loads and saves serial application data for an Android screen. Applications live as binary files
 * made of 4-byte words read in pairs, a pin identifier followed by its value. The static readers
 * parse those pairs into CommunicationBox lists. ReadFile sends the list straight to a module pin,
 * while SetAppIdOfFile rewrites application-id values and queues the result in shared static
 * lists. Saving writes an application file through SerialApplicationFunctions, then records the
 * file's MD5 hash per application id in shared preferences. The static module connector is filled
 * by onCreate or setModuleConnector, or looked up lazily by ReadFile, and is used by both the save
 * and load paths.
 */
package quadeLix.GUI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jalviRex.BitConverter;
import jalviRex.Communication.CommunicationBox;
import jalviRex.DirectoryChooserDialog;
import jalviRex.Extras;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.ConnectionAttributeObject;
import jalviRex.Typen.ConnectorAttributeObject;
import jalviRex.Typen.PinAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import ralneNix.GUI.PageCollectionSlider;

import quadeLix.SerialApplicationFunctions;
import quadeLix.SerialApplicationManager;

import belroZa.WorkspaceSwitchingTool;

public class SerialApplicationManagerView extends ActionBarActivity {
    /**
     * True only while SaveApplication runs. Because exceptions are caught inside that method, it
     * is reset to false even when writing fails.
     */
    public static boolean isSaving;
    /**
     * Static, so one connector is shared by every instance and by the static loaders.
     * SaveApplication uses it as is, whereas ReadFile resolves it itself if it is still null.
     */
    private static Connector moduleConnector = null;
    public static SerialApplicationManagerView instance = null;
    /**
     * Parallel lists filled only by SetAppIdOfFile: entry n of each list belongs to the same file.
     * A parse failure adds to none of them, so the three lists stay aligned.
     */
    public static List<List<CommunicationBox>> boxDataToLoad = new ArrayList<>();
    public static List<Integer> oldAppIds = new ArrayList<>();
    public static List<Integer> newAppIds = new ArrayList<>();

    private String chosenDir="";
    private boolean newFolderEnabled = true;
    private SerialApplicationManager tool=null;
    private Context context=null;

    /**
     * Takes the tool and connector only when the current tool is a SerialApplicationManager;
     * otherwise both keep their previous values, and the static connector may still be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_application_manager);
        instance=this;
        if(MainWindow.currentTool instanceof SerialApplicationManager){
            tool = (SerialApplicationManager) MainWindow.currentTool;
            moduleConnector = (Connector)tool.getModuleConnector();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_serial_application_manager, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The new-folder option flips on every click, so it is enabled on the first click, disabled on
     * the second, and so on. The setting takes effect for the dialog opened in this call.
     */
    public void buttonLoadClicked(View v){
        DirectoryChooserDialog directoryChooser = new DirectoryChooserDialog(
                this, new DirectoryChooserDialog.ChosenDirectoryListener() {
            @Override
            public void onChosenDir(String choise) {
                chosenDir = choise;
                LookForApplications();
            }
        });

        directoryChooser.setNewFolderEnabled(newFolderEnabled);
        directoryChooser.chooseDirectory(chosenDir);
        newFolderEnabled = !newFolderEnabled;
    }

    /**
     * The tool is taken from the connector, so this replaces what onCreate found.
     */
    public void setModuleConnector(Connector ModuleConnector) {
        moduleConnector = ModuleConnector;
        tool = (SerialApplicationManager) ModuleConnector.getTool();
    }

    public void setChosenDir(String dir){
        this.chosenDir=dir;
    }

    /**
     * The match is a substring test on the whole path, so a name such as "x.tbx.bak" or a folder
     * path containing ".ini" also qualifies. ReadFile's return value is ignored here. listFiles
     * gives null when chosenDir is not a readable directory, and the scan then ends with nothing
     * loaded.
     */
    public void LookForApplications(){
        File f = new File(chosenDir);
        File files[] = f.listFiles();
        if (files == null) return;
        for(File file : files){
            String fullPath = file.getPath();
            if (fullPath.contains(".tbx") || fullPath.contains(".ini")) ReadFile(fullPath);
        }
    }

    /**
     * Writes every given pin's value into one fixed appData.ini under the external storage
     * workspaces folder. The file is truncated on each call. Nothing is written unless the current
     * tool is a WorkspaceSwitchingTool.
     */
    public void SavePinValues(String appFolderPath, List<PinAttributeObject> allPins){
        String ExtStorDir = Environment.getExternalStorageDirectory().toString();
        File file = new File(ExtStorDir+"/ralretra/workspaces/", "appData.ini");
        FileOutputStream os = null;
        if (MainWindow.currentTool instanceof WorkspaceSwitchingTool) {
            WorkspaceSwitchingTool WS = (WorkspaceSwitchingTool) MainWindow.currentTool;
            // This local connector shadows the static field and comes from the workspace tool, not
            // from this screen.
            Connector moduleConnector = (Connector) WS.getModuleConnector();

            try {
                file.createNewFile();
                os = new FileOutputStream(file, false);

                for(PinAttributeObject pin:allPins){
                    SerialApplicationFunctions.SavePinValue(moduleConnector, os, pin);
                }

                os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (os != null) try { os.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * Writes app_<Id>.tbx into the given folder in a fixed order: the application record, then
     * each non-system connector with its pins, and finally all connections collected from those
     * pins. The section after the try block runs even if writing failed, so the hash is taken of
     * whatever ended up on disk.
     */
    public void SaveApplication(String appFolderPath, ApplicationAttributeObject app) {
        Log.d("SaveApplication() ", "app_" + app.Id + ".tbx");
        isSaving = true;
        File file = new File(appFolderPath, "app_" + app.Id + ".tbx");
        FileOutputStream os = null;

        try {

            // Connections are gathered first and written only after every connector and pin, so
            // they always come last in the file.
            List<ConnectionAttributeObject> allAppConnections= new ArrayList<>();

            file.createNewFile();
            os = new FileOutputStream(file, false);

            SerialApplicationFunctions.SaveApplication(moduleConnector, os, app);

            for (ConnectorAttributeObject connector : app.ConnectorList) {
                //filter System Connectors
                if (connector.Identifier >= 6) {
                    SerialApplicationFunctions.SaveConnector(moduleConnector, os, connector);

                    for (PinAttributeObject pin : connector.pinList) {
                        // Connections are collected for every pin, including the three pins whose
                        // values are skipped below.
                        allAppConnections.addAll(SystemApplicationManager.GetAllConnectionsOfPin(pin.AppId, (int) pin.ConnectorId, pin.Id));

                        //skip pins whose data is not saved
                        if (pin.Id != 3 && pin.Id != 268469505 && pin.Id != 268469761){
                            // A pin with any other save kind contributes only its connections.
                            switch (pin.PinSaveKind){
                                case StructureAndData:
                                    SerialApplicationFunctions.SavePinComplete(moduleConnector, os, pin);
                                    break;
                                case DataOnly:
                                    SerialApplicationFunctions.SavePinValue(moduleConnector, os, pin);
                                    break;
                                case DataOnlyCompleteArray:
                                    SerialApplicationFunctions.SavePinValue(moduleConnector, os, pin,true);
                                    break;
                            }
                        }
                    }
                }
            }

            // Save Application Connections
            for(ConnectionAttributeObject connection : allAppConnections){
                SerialApplicationFunctions.SaveConnection(moduleConnector, os, connection);
            }

            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (os != null) try { os.close(); } catch (Exception e) {}
        }
        // The preference set "db" holds one "id;md5" string per saved application. It is copied
        // into a new HashSet because Android does not allow the set returned by getStringSet to be
        // modified.
        SharedPreferences prefs = PageCollectionSlider.instance.getSharedPreferences("appdb", 0);
        SharedPreferences.Editor ed = prefs.edit();
        Set<String> content = new HashSet<String>(prefs.getStringSet("db", new HashSet<String>()));
        File dbfile = new File(appFolderPath, "app_" + app.Id + ".tbx");
        String md5 = Extras.hashFile(dbfile, "MD5");
        // Placeholder entry; removing it changes nothing unless an entry with that exact text
        // exists.
        String delApp="test;test1";

        // The first entry with this app's id is marked for removal only if its hash differs. For
        // example, with stored "12;abc" and a new hash "def", "12;abc" is removed and "12;def" is
        // added. If the hash is unchanged, re-adding the same string leaves the set as it was.
        for (String v : content) {
            String app1[] = v.split(";");
            // Every stored entry must start with an integer id followed by ';', or parseInt and
            // the index throw here.
            int _id = Integer.parseInt(app1[0]);
            String _hash = app1[1];
            if (_id == app.Id) {
                if (!_hash.equals(md5)) {
                    delApp = v;
                }
                break;
            }
        }
        content.remove(delApp);
        content.add(app.Id + ";" + md5);


        ed.putStringSet("db", new HashSet<String>(content));
        ed.apply();
        isSaving = false;
    }

    /**
     * Same target file as SavePinValues, but it writes a single pin and always uses the pseudo
     * module connector, whatever the current tool is.
     */
    public void SavePinValue(String appFolderPath, PinAttributeObject pin){
        String ExtStorDir = Environment.getExternalStorageDirectory().toString();
        File file = new File(ExtStorDir+"/ralretra/workspaces/", "appData.ini");
        FileOutputStream os = null;

        try {
            file.createNewFile();
            os = new FileOutputStream(file, false);

            SerialApplicationFunctions.SavePinValue(SystemApplicationManager.PseudoModuleConnector, os, pin);

            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (os != null) try { os.close(); } catch (Exception e) {}
        }
    }

    //Zwingt die Applikation in der übergebenen Datei, eine andere Id vom oldAppId zu newAppId zu haben, indem einfach jedes Vorkommen ersetzt wird.
    //Es wird hiermit gleich auf das Frameverfahren gesetzt.
    public static void SetAppIdOfFile(int newAppId, String fileDescription)
    {
        // Parses like ReadFile, but instead of sending the data it rewrites application-id values
        // in memory and appends the result to the static queues. The file on disk is left
        // unchanged.
        List<CommunicationBox> boxData = new ArrayList<>();
        SerialApplicationManager.currentLoadingApplication = fileDescription;

        int oldAppId = 0;
        File yourFile = new File(fileDescription);
        boolean isFirst = true;
        // The file length is cast to int, so the whole file is read into memory at once.
        byte[] contents = new byte[(int) yourFile.length()];
        DataInputStream dis = null;

        try {

            dis = new DataInputStream(new FileInputStream(yourFile));
            dis.readFully(contents);  // read from file

            byte[] tempArray = new byte[4];

            int pin = 0;
            // The file is read as 4-byte words. Words at even positions (byte offset divisible by
            // 8) are pin identifiers, and each odd word is the value of the pin before it. A
            // length that is not a multiple of 4 makes contents[i + 3] go out of range, and that
            // is handled in the catch block.
            for (int i = 0; i < contents.length; i += 4)
            {
                // The four bytes of each word are reversed before BitConverter converts them.
                tempArray[0] = contents[i + 3];
                tempArray[1] = contents[i + 2];
                tempArray[2] = contents[i + 1];
                tempArray[3] = contents[i];

                int val = BitConverter.toInt32(tempArray, 0);
                if (i % 8 == 0)
                {
                    pin = val;
                }
                else
                {
                    int value = val;
                    //Befehl 1 daten des pins bekommen -> pin ID
                    if (pin == 0x10020501 && val >= 100) //Pin Connect wird ersetzt mit Frame
                    {
                        // The first value met under any of the listed pins becomes oldAppId, and
                        // only later values equal to it are replaced. For example, with newAppId
                        // 200 and a first matching value of 150: 150 becomes 200, while a later
                        // 151 stays 151. For pin 0x10020501, only values of 100 or more take part.
                        if (isFirst) { isFirst = false; oldAppId = val; } //Speichere alte AppCode ID
                        if (val == oldAppId) {
                            value = newAppId; //ersetze mit neuer ID
                         }
                    }
                    else if (pin == 0x1051) //Pin Connect wird ersetzt mit Frame
                    {
                        if (isFirst) { isFirst = false; oldAppId = val; }
                        if (val == oldAppId) { value = newAppId; }
                    }
                    else if (pin == 0x10001700) //Pin Save wird auf 0 gesetzt
                    {
                        // Values of this pin are always set to 0, whatever they held.
                        value = 0;
                    }
                    else if (pin == 0xFA41) //Pin Connect wird ersetzt mit Frame
                    {
                        if (isFirst) { isFirst = false; oldAppId = val; }
                        if (val == oldAppId) { value = newAppId; }
                    }
                    else if (pin == 0xFA71) //Pin Connect wird ersetzt mit Frame
                    {
                        if (isFirst) { isFirst = false; oldAppId = val; }
                        if (val == oldAppId) { value = newAppId; }
                    }
                    else if (pin == 0x10030B01) //Pin Connect wird ersetzt mit Frame
                    {
                        if (isFirst) { isFirst = false; oldAppId = val; }
                        if (val == oldAppId) { value = newAppId;  }
                    }

                    CommunicationBox test = new CommunicationBox(pin, value);
                    boxData.add(test);
                }
            }
            dis.close();
        }
        catch (Exception ex)
        {
            Log.d("SerialApplicationMgr", "Fehler: " + ex.getMessage());
            if (dis != null) try { dis.close(); } catch (Exception e) {}
            // On failure the method returns before the queues, so this file is dropped entirely.
            return;
        }
        boxDataToLoad.add(boxData);
        oldAppIds.add(oldAppId);
        newAppIds.add(newAppId);
	}

    //Liest die App ID aus übergebenen File aus
	public static int GetAppIdOfFile(String fileDescription)
    {
        List<CommunicationBox> boxData = new ArrayList<>();
        SerialApplicationManager.currentLoadingApplication = fileDescription;

        int appID = 0;
        File yourFile = new File(fileDescription);
        byte[] contents = new byte[(int) yourFile.length()];
        DataInputStream dis = null;

        try {

            dis = new DataInputStream(new FileInputStream(yourFile));
            dis.readFully(contents);  // read from file

            byte[] tempArray = new byte[4];

            int pin = 0;
            for (int i = 0; i < contents.length; i += 4)
            {
                tempArray[0] = contents[i + 3];
                tempArray[1] = contents[i + 2];
                tempArray[2] = contents[i + 1];
                tempArray[3] = contents[i];

                int val = BitConverter.toInt32(tempArray, 0);
                if (i % 8 == 0) pin = val;
                else
                {
                    int value = val;
                    //Befehl 1 daten des pins bekommen -> pin ID
                    if (pin == 0x10020501 && val >= 100) {appID = val; } //Pin Connect wird ersetzt mit Frame
                    CommunicationBox test = new CommunicationBox(pin, value);
                    boxData.add(test);
                }
            }
            dis.close();
        }
        catch (Exception ex)
        {
            Log.d("SerialApplicationMgr", "Fehler: " + ex.getMessage());
            if (dis != null) try { dis.close(); } catch (Exception e) {}
        }
        return appID;
	}

    //Liest ein File ein und schickt dies an den SerialApplicationManager
	public static int ReadFile(String fileName)
    {
        List<CommunicationBox> boxData = new ArrayList<>();
		// Set before the existence check, so it changes even when the method returns -1.
		SerialApplicationManager.currentLoadingApplication = fileName;
        int appId_tmp=0;

        File check = new File(fileName);
        if(!check.exists()){return -1;}

		File yourFile = new File(fileName);

        if(PageCollectionSlider.instance != null){
            //create md5hash of file
            String md5 = Extras.hashFile(yourFile,"MD5");
            SharedPreferences prefs = PageCollectionSlider.instance.getSharedPreferences("appdb",0);
            SharedPreferences.Editor ed = prefs.edit();
            Set<String> content = new HashSet<String>(prefs.getStringSet("db", new HashSet<String>()));
            ed.apply();
        }

		byte[] contents = new byte[(int) yourFile.length()];
		DataInputStream dis = null;

		try
		{
			
			dis = new DataInputStream(new FileInputStream(yourFile));
			dis.readFully(contents);  // read from file
			
			byte[] tempArray = new byte[4];
			
			int pin = 0;
			for (int i = 0; i < contents.length; i += 4)
			{
				tempArray[0] = contents[i + 3];
				tempArray[1] = contents[i + 2];
				tempArray[2] = contents[i + 1];
				tempArray[3] = contents[i];
				
				int val = BitConverter.toInt32(tempArray, 0);
				if(i%8 == 0) pin = val;
				else
				{
					int value = val;
					//Befehl 1 daten des pins bekommen -> pin ID
					if(pin == 0x10020501 && val >= 100){
                        appId_tmp=val;
                    } //Pin Connect wird ersetzt mit Frame
					CommunicationBox test = new CommunicationBox(pin, value);	
					boxData.add(test);
				}	
			}
			dis.close();
		}
		catch(Exception ex)
		{
			// A read or parse error is only logged, and any pairs parsed before the failure are
			// still sent below.
			Log.d("SerialApplicationMgr", "Fehler: " + ex.getMessage());
			if (dis != null) try { dis.close(); } catch (Exception e) {}
		}

        // Static method, so it cannot rely on onCreate. If no connector has been set, it looks one
        // up with the fixed arguments 80 and 0x1000. The lookup result is used without a null
        // check.
        if(moduleConnector == null) moduleConnector = (Connector)SystemApplicationManager.GetConnectorId(80, 0x1000);
        IPin pinSend = moduleConnector.getPin(0x10008501L);
		pinSend.setValue(CommunicationBox.ToArray(boxData));
        return appId_tmp;
	}
}
