/*
 * Loads and saves application data for a module through its SerialApplicationManagerView and a set
 * of configuration pins on its module connector. Setting the module connector creates those pins
 * and attaches their callbacks, so it must be a Connector and must be set before any pin event
 * arrives. A new value on the path pin either lets the view search a directory or reads the chosen
 * file, then follows the application ids it references and reads each referenced application file
 * in turn. Showing the window and all saving are delegated to the view.
 */
package quadeLix;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import quadeLix.GUI.SerialApplicationManagerView;

public class SerialApplicationManager implements IVisualTool {

    public static String currentLoadingApplication = "";
    boolean IsSelected = false;
    boolean ShowInToolBox = true;
    private IConnector ModuleConnector = null;
    private SerialApplicationManagerView mainWindow;
    private CallbackWrapper pinPositionX_ValueChanged;
    private CallbackWrapper pinPositionY_ValueChanged;
    private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
    private CallbackWrapper pinWindowShowChanged;
    private CallbackWrapper pinSavePath_Changed;
    String ToolPath = "";
    String ShowName = "";
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

    /**
     * The view is created from its class name through the main context and then cast. Only the
     * save-path and window-show callbacks are built here, each forwarding to the private method of
     * the same name.
     */
    public SerialApplicationManager() {
        this.ShowName = "SerialApplicationManager";
        this.ToolPath = "quadeLix.SerialApplicationManager";
        mainWindow = (SerialApplicationManagerView) SystemApplicationManager
                .MainContextInstance.CreateView("quadeLix.GUI.SerialApplicationManagerView");
        pinWindowShowChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin state) {
                return SerialApplicationManager.this.pinWindowShowChanged(state);
            }
        };
        pinSavePath_Changed = new CallbackWrapper() {

            @Override
            public IPin run(IPin state) {
                return SerialApplicationManager.this.pinSavePath_Changed(state);
            }
        };
    }

    private Context mContext;
    /**
     * The context is only stored here and handed back by getContext.
     */
    @Override
    public void setContext(Context c) {
        mContext = c;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean ShowView() {
        return false;
    }

    @Override
    public void OnDelete() {

    }

    /**
     * Takes the pin's value as a path. A missing path just clears the pin, a directory is handed
     * to the view to search, and a file starts the walk over referenced applications.
     */
    private IPin pinSavePath_Changed(IPin pin) {
        String ChosenDir = pin.getValue().toString();
        File f = new File(ChosenDir);
        if (!f.exists()) {
            pin.setValue("");
        } else {
            Connector moduleConnector = (Connector) this.ModuleConnector;
            MainWindow.SetCurrentTool(this);
            mainWindow.setModuleConnector((Connector) this.ModuleConnector);
            if (f.isDirectory()) {
                mainWindow.setChosenDir(ChosenDir);
                mainWindow.LookForApplications();
            } else if (f.isFile()) {
                List<Long> AppToLoad = new ArrayList<Long>();
                List<Long> ErrorAppsToLoad = new ArrayList<Long>();
                int x;
                // ReadFile's int result is used as the application id whose reference pin array is
                // read next.
                x = mainWindow.ReadFile(ChosenDir);
                // Element 1 is used only when it is a Long[]; otherwise nothing is queued and the
                // loop below does no work.
                Object[] identifiers = CommunicationFunctions.ReadPinArray(moduleConnector, x, 6, 268615681, 0, -1);
                if (identifiers[1] instanceof Long[]) {
                    Long[] b = (Long[]) identifiers[1];

                    // The Set removes duplicates within one pin array. Ids already in
                    // AppToLoad are not added again in the loop below.
                    Set<Long> s = new HashSet<Long>();
                    s.addAll(Arrays.asList(b));
                    AppToLoad.addAll(s);
                }
                int id = 0;
                // size() is read on each pass, so ids appended during the loop are visited too,
                // which walks the references breadth first. The contains check keeps cycles
                // finite: if app 1 lists 2 and app 2 lists 1, 1 is already queued and the walk
                // ends after two entries.
                for (int i = 0; i < AppToLoad.size(); i++) {
                    long y = AppToLoad.get(i);
                    id = (int) y;

                    String test = SystemApplicationManager.GetFileNameOfAppId(id, f.getParentFile().getAbsolutePath());
                    try {
                        x = mainWindow.ReadFile(test);
                        // A result of -1 skips the id without reading its references, and the id
                        // is not recorded as failed, so it stays in AppToLoad.
                        if (x == -1) {
                            continue;
                        }
                    } catch (Exception e) {
                        // Log alle Module die nicht geladen werden konnten und die auch nicht in weitere Suche einbezogen
                        // werden duerfen
                        ErrorAppsToLoad.add(y);
                        Log.e("App Loader", "Fehler beim Laden der App " + id);
                        continue;
                    }
                    // This is skipped after a caught exception, because the catch block
                    // continues.
                    identifiers = CommunicationFunctions.ReadPinArray(moduleConnector, id, 6, 268611841, 0, -1);
                    if (identifiers[1] instanceof Long[]) {
                        Long[] b = (Long[]) identifiers[1];

                        Set<Long> s = new HashSet<Long>();
                        s.addAll(Arrays.asList(b));
                        for (Long ref : s) {
                            if (!AppToLoad.contains(ref)) {
                                AppToLoad.add(ref);
                            }
                        }
                    }
                }
                // y is a Long, so List.remove(Object) is chosen and the value is removed rather
                // than the element at that index; the ids are unique, so one removal is enough.
                for (Long y : ErrorAppsToLoad) {
                    AppToLoad.remove(y);
                }
            }
            // The pin is reset once an existing path has been handled, including a path that is
            // neither a directory nor a file.
            pin.setValue("");

        }
        return pin;
    }

    /**
     * Reads a fixed appData.ini under the external storage directory through the view; the pin
     * argument does not select the file.
     */
    public void LoadPin(PinAttributeObject pin) {
        String pathend = "";
        pathend = "/ralretra/workspaces/appData.ini";
        File path = Environment.getExternalStorageDirectory();
        String fullPath = path.toString() + pathend;
        mainWindow.ReadFile(fullPath);
    }

    /**
     * Pin values are saved with an empty path, while SaveApplicationToFile passes the caller's
     * path on to the view.
     */
    public void SavePinValueToFile(PinAttributeObject attObj) {
        mainWindow.SavePinValue("", attObj);
    }

    public void SaveApplicationToFile(String AppPath, ApplicationAttributeObject attObj) {
        mainWindow.SaveApplication(AppPath, attObj);
    }

    public void SavePinValuesToFile(List<PinAttributeObject> attObjs) {
        mainWindow.SavePinValues("", attObjs);
    }

    /**
     * Marks this tool as current before the main context shows the view, and returns the pin
     * unchanged.
     */
    private IPin pinWindowShowChanged(IPin state) {
        Activity v = this.mainWindow;
        MainWindow.SetCurrentTool(this);
        SystemApplicationManager.MainContextInstance.ShowView(v);
        return state;
    }

    /**
     * Creates five configuration pins with fixed ids, types, defaults and names, and attaches each
     * callback to the pin fetched by the same id, so CreatePin must run before that getPin.
     */
    @Override
    public void InitModulePins() {
        Connector con = (Connector) this.ModuleConnector;
        con.setShowName("Application Lade Modul");

        CommunicationFunctions.CreatePin(con, (int) con.getAppIdentifier(), con.getIdentifier(), 255L,
                PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration);
        con.getPin(255L).addCallback(this.pinWorkspaceModuleIdentifier_ValueChanged);

        CommunicationFunctions.CreatePin(con, (int) con.getAppIdentifier(), con.getIdentifier(), 268439809L,
                PinType.Float32, 0f, "Position X", SaveFileType.Configuration);
        con.getPin(268439809L).addCallback(this.pinPositionX_ValueChanged);

        CommunicationFunctions.CreatePin(con, (int) con.getAppIdentifier(), con.getIdentifier(), 268458242L,
                PinType.String, 0f, "Pfad der Workspace Datei", SaveFileType.Configuration);
        con.getPin(268458242L).addCallback(this.pinSavePath_Changed);

        CommunicationFunctions.CreatePin(con, (int) con.getAppIdentifier(), con.getIdentifier(), 268440065L,
                PinType.Float32, 0f, "Position Y", SaveFileType.Configuration);
        con.getPin(268440065L).addCallback(this.pinPositionY_ValueChanged);

        CommunicationFunctions.CreatePin(con, (int) con.getAppIdentifier(), con.getIdentifier(), 268441344L,
                PinType.Int32, 0, "Hauptfenster wird angezeigt", SaveFileType.Configuration);
        con.getPin(268441344L).addCallback(this.pinWindowShowChanged);
    }

    @Override
    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    /**
     * Every call runs InitModulePins on the new connector, creating its pins and callbacks.
     */
    @Override
    public void setModuleConnector(IConnector newMCon) {
        this.ModuleConnector = newMCon;
        this.InitModulePins();
    }

    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public void setShowName(String newName) {

    }

    @Override
    public boolean isShowInToolBox() {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean setShow) {

    }

    /**
     * These overrides return constants and the setters store nothing, so the tool always reports
     * itself as not deletable, not selected and hidden from the tool box.
     */
    @Override
    public boolean IsDeletable() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIsSelected(boolean isSel) {

    }

    @Override
    public void AddInitMethod() {

    }

    @Override
    public String getToolPath() {
        return null;
    }

    @Override
    public void setToolPath(String newPath) {

    }

    @Override
    public void OnStop() {

    }

    @Override
    public void setLayout() {

    }

    /**
     * No container view is supplied, so callers receive null.
     */
    @Override
    public View getToolContainer() {
        return null;
    }

}
