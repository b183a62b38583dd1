/*
 * Acts as a visual tool that exposes a loader window through the module pin system. The
 * constructor creates the ApplicationLoaderModule view through SystemApplicationManager and wraps
 * pinWindowShowChanged in a CallbackWrapper. Once a connector is handed over through
 * setModuleConnector, InitModulePins registers four configuration pins on it and attaches a
 * callback field to each. A change on the last of them makes this tool the current tool in
 * MainWindow and shows the view. The view then reads the current tool back from MainWindow to
 * reach the same connector, so SetCurrentTool must run before the view is shown.
 */
package pelleLix;

import android.app.Activity;
import android.content.Context;

import de.ralretra.trijektapplication.MainWindow;

import pelleLix.GUI.ApplicationLoaderModule;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;
import jalviRex.Typen.TView;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class ApplicationLoader implements IVisualTool {

    /**
     * Stays null until setModuleConnector is called; InitModulePins casts it to Connector, so it
     * must be a Connector instance by then.
     */
    private IConnector ModuleConnector = null;

    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;
    private Context mContext;

    private ApplicationLoaderModule mainWindow;

    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;


    private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
    private CallbackWrapper pinWindowShowChanged;
    private CallbackWrapper pinPositionX_ValueChanged;
    private CallbackWrapper pinPositionY_ValueChanged;

    public ApplicationLoader() {
        this.ShowName = "ApplicationLoader";
        this.ToolPath = "pelleLix.ApplicationLoader";

        // The view is created once, at construction, and cast to ApplicationLoaderModule;
        // pinWindowShowChanged later casts the same object to Activity to show it.
        mainWindow = (ApplicationLoaderModule) SystemApplicationManager.MainContextInstance.CreateView("pelleLix.GUI.ApplicationLoaderModule");

        //Initialize callbacks
        pinWindowShowChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                // The qualified ApplicationLoader.this call reaches the private method of the same
                // name rather than this field.
                return ApplicationLoader.this.pinWindowShowChanged(pin);
            }
        };

    }

    @Override
    public void setContext(Context context) { mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void OnDelete() {

    }

    /**
     * Runs on any change of the window-show pin, whatever its new value. It registers this tool in
     * MainWindow first, because ApplicationLoaderModule.onCreate reads MainWindow.currentTool to
     * find its connector, and only then shows the view; the pin is returned unchanged.
     */
    private IPin pinWindowShowChanged(IPin pin) {

        Activity window = (Activity) mainWindow;

        MainWindow.SetCurrentTool(this);
        SystemApplicationManager.MainContextInstance.ShowView(window);

        return pin;
    }

    @Override
    public boolean ShowView() {
        return false;
    }

    @Override
    public void InitModulePins() {
        // Precondition: ModuleConnector is set and is a Connector; setModuleConnector meets the
        // first part by calling this right after storing the field.
        Connector mo = (Connector) this.ModuleConnector;

        mo.setShowName("Application Lade Modul");

        //Pins erstellen
        CommunicationFunctions.CreatePin(mo, (int) mo.getAppIdentifier(), mo.getIdentifier(), (long)255, PinType.Int64, (long)0, "Workspace Id", SaveFileType.Configuration);
        // getPin must find the pin just created under the same id, so each addCallback follows its
        // CreatePin call.
        mo.getPin((long)255).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);
        CommunicationFunctions.CreatePin(mo, (int) mo.getAppIdentifier(), mo.getIdentifier(), (long)268439809, PinType.Float32, 0f, "Position X", SaveFileType.Configuration);
        mo.getPin((long)268439809).addCallback(pinPositionX_ValueChanged);
        CommunicationFunctions.CreatePin(mo, (int) mo.getAppIdentifier(), mo.getIdentifier(), (long)268440065, PinType.Float32, 0f, "Position Y", SaveFileType.Configuration);
        mo.getPin((long)268440065).addCallback(pinPositionY_ValueChanged);
        CommunicationFunctions.CreatePin(mo, (int) mo.getAppIdentifier(), mo.getIdentifier(), (long)268441344, PinType.Int32, 0, "Hauptfenster wird angezeigt", SaveFileType.Configuration);
        mo.getPin((long)268441344).addCallback(pinWindowShowChanged);

    }

    @Override
    public boolean IsDeletable() {
        return false;
    }

    @Override
    public void AddInitMethod() {

    }

    @Override
    public TView getToolContainer() {
        return null;
    }

    @Override
    public void setLayout() {

    }

    @Override
    public String getToolPath() {
        return null;
    }

    @Override
    public void setToolPath(String arg) {

    }

    @Override
    public IConnector getModuleConnector() {

        return this.ModuleConnector;
    }

    @Override
    public void setModuleConnector(IConnector arg) {

        // The connector is stored before InitModulePins runs because that method reads the field;
        // each call creates the pins again on the connector passed in.
        this.ModuleConnector = arg;
        this.InitModulePins();

    }

    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public void setShowName(String arg) {

    }

    @Override
    public boolean isShowInToolBox() {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean arg) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIsSelected(boolean arg) {

    }

    @Override
    public void OnStop() {

    }
}
