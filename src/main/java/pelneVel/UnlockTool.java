/*
 * Acts as a tool that, once handed a connector, creates two pins on it and attaches a callback to
 * the window pin, so writes to that pin open or close the key-code entry view made in the
 * constructor. The constructor needs SystemApplicationManager.MainContextInstance to be set
 * already, and no pins exist until setModuleConnector runs. A static check also compares a license
 * string kept in shared preferences with the device's Android ID.
 */
package pelneVel;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import pelneVel.GUI.UnlockToolEnterKeyCode;

public class UnlockTool implements IVisualTool {

    /**
     * Stays null until setModuleConnector, and InitModulePins casts it to Connector, so the
     * connector handed in must be of that type.
     */
    IConnector ModuleConnector = null;
    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;
    /**
     * Created once in the constructor and reused for every show and close cycle of the window pin.
     */
    private UnlockToolEnterKeyCode pageUnlockToolEnterKeyCode;

    public UnlockTool() {
        ShowName = "UnlockTool";
        ToolPath = "pelneVel.UnlockTool";
        // The cast relies on CreateView returning an UnlockToolEnterKeyCode for this class path.
        pageUnlockToolEnterKeyCode = (UnlockToolEnterKeyCode) SystemApplicationManager.MainContextInstance.CreateView("pelneVel.GUI.UnlockToolEnterKeyCode");
    }

    //Fenster-Pin lesen oder ändern
    private CallbackWrapper pinWorkspaceWindowShowChanged = new CallbackWrapper() {
        @Override
        public IPin run(IPin pin) {
            return pinWorkspaceWindowShowChanged(pin);
        }
    };

    /**
     * Value 10 shows the entry view, value 0 closes and finishes it, and any other value changes
     * nothing; in every case the pin is set back to 0 before it is returned. For example, writing
     * 10 shows the view and leaves the pin reading 0.
     */
    private IPin pinWorkspaceWindowShowChanged(IPin pin) {
        Number pinValue = null;
        pinValue = (Number) pin.getValue();
        switch (pinValue.intValue()) {
            case 0:
                SystemApplicationManager.MainContextInstance.CloseView(pageUnlockToolEnterKeyCode);
                pageUnlockToolEnterKeyCode.finish();
                break;
            case 10:
                SystemApplicationManager.MainContextInstance.ShowView(pageUnlockToolEnterKeyCode);
        }
    pin.setValue(0);
        return pin;
    }

    @Override
    public boolean ShowView() {
        return false;
    }



    /**
     * Returns true only when a non-empty string is stored under "saveLicense" in the
     * "LicensInformation" preferences and it equals the Android ID exactly, case included. A
     * missing key, an empty string, a null or empty ID, or a different ID all give false. Mode 0
     * opens the preferences as private to the app.
     */
    public static boolean checkLicense() {
        boolean lic = false;
        SharedPreferences licensPrefs = SystemApplicationManager.MainContextInstance.getSharedPreferences("LicensInformation", 0);
        String saveLicense = licensPrefs.getString("saveLicense", null);
        TelephonyManager telephonyManager = (TelephonyManager) SystemApplicationManager.MainContextInstance
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String androidId = Settings.Secure.getString(SystemApplicationManager.MainContextInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("DeviceId: ", androidId);

        // die gespeicherte Lizenz muss der Geräte-Id entsprechen
        if (saveLicense != null && !saveLicense.isEmpty()) {
            // The Android ID is compared as read, with no trimming or reformatting.
            String imei = androidId;
            if (imei != null && !imei.isEmpty() && imei.equals(saveLicense)) {
                lic = true;
            }
        }
        return lic;
    }

    @Override
    public void InitModulePins() {

        Connector connector = (Connector) ModuleConnector;

        // Int64 pin at identifier 0x000000FF with default 0L, kept in the configuration save file;
        // nothing in this class reads or writes it afterwards.
        CommunicationFunctions.CreatePin(connector,
                (int) (connector.getAppIdentifier() & 0xFFFFFFFF),
                connector.getIdentifier(),
                0x000000FF,
                PinType.Int64,
                0L,
                "Workspace Id",
                SaveFileType.Configuration);

        // hier sind die PinIdentifier vom GMB festgelegt
        CommunicationFunctions.CreatePin(connector,
                (int) (connector.getAppIdentifier() & 0xFFFFFFFF),
                connector.getIdentifier(),
                0x10001700,
                PinType.Int32,
                0,
                "Fenster wird angezeigt");

        // die Passenden CallbackMethoden setzen!! ansonsten greift nichts.
        IPin WindowShown = connector.getPin(0x10001700);
        // Without this callback, writes to the window pin would never reach
        // pinWorkspaceWindowShowChanged, so the view could not be opened or closed.
        WindowShown.addCallback(pinWorkspaceWindowShowChanged);

    }

    @Override
    public boolean IsDeletable() {
        return false;
    }

    @Override
    public void AddInitMethod() {
        // Hier kommen die Methoden zum Workspace
    }

    @Override
    public void OnDelete() {
        // wenn das objekt gelöscht werden kann..
        // callback registieren und clear dann kann er das objekt freigeben.
        // oder eine weitere Instanz nutzen... sprich ein weiterer Handle..

    }

    @Override
    public View getToolContainer() {
        return null;
    }

    @Override
    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    @Override
    public void setModuleConnector(IConnector val) {
        ModuleConnector = val;
        // Assigning the connector creates the pins at once, so every call here runs InitModulePins
        // again.
        InitModulePins();
    }

    @Override
    public String getToolPath() {
        return ToolPath;
    }

    @Override
    public void setToolPath(String val) {
        ToolPath = val;
    }

    @Override
    public String getShowName() {
        return ShowName;
    }

    @Override
    public void setShowName(String val) {
        ShowName = val;
    }

    @Override
    public boolean isSelected() {
        return IsSelected;
    }

    @Override
    public void setIsSelected(boolean val) {
        IsSelected = val;
    }

    @Override
    public boolean isShowInToolBox() {
        // Always reports false; neither the ShowInToolBox field nor setShowInToolBox has any
        // effect on this result.
        return false;
    }

    @Override
    public void setShowInToolBox(boolean val) {

    }

    public EventHandler GotFocus = null;

    public EventHandler LostFocus = null;

    @Override
    public void OnStop() {

    }

    @Override
    public void setLayout() {

    }

    @Override
    public void setContext(Context c) {

    }

    @Override
    public Context getContext() {
        // Always null, because setContext does not store the context it is given.
        return null;
    }
}
