/*
 * A visual tool, kept out of the toolbox, that creates four pins on its module connector: window
 * status, screen behavior on battery, screen behavior on mains, and power connection status. The
 * constructor builds the setup page and the two pin callbacks, then publishes itself in the static
 * instance field. setModuleConnector must be called next, because it is what creates the pins and
 * registers a battery broadcast receiver that keeps the power pin current. Pin changes flow back
 * through the callbacks: the window pin can show the setup page, and the power pin raises
 * powerConnectionStatusChanged.
 */
package quaroRio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;

import java.util.Stack;

import quaroRio.GUI.EnergieSetupPage;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import belroZa.GUI.WorkspaceSwitchingToolActivity;

public class EnergieManagerTool implements IVisualTool {

    /**
     * Created once in the constructor and shown again each time the window pin is set to 1.
     */
    EnergieSetupPage engergieSetupPage = null;
    public Stack<Connector> lastWorkspaceConnector;

    private WorkspaceSwitchingToolActivity switchingToolActivity;

    @Override
    public boolean ShowView() {
        return false;
    }

    private Context mContext;

    /**
     * Overwritten by every constructor call; EnergieSetupPage reads it in onCreate, so the most
     * recently built tool is the one the page edits.
     */
    public static EnergieManagerTool instance;

    public EnergieManagerTool() {

        ShowName="EnergieManagerTool";
        ToolPath= "quaroRio.EnergieManagerTool";
        ShowInToolBox = false;

        //#region Init Gui Elemente


         engergieSetupPage = (EnergieSetupPage) SystemApplicationManager.MainContextInstance.CreateView("quaroRio.GUI.EnergieSetupPage");
        //#endregion

        // Add Callbacks to Pins ////////////////////////
        pinWindowShowChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin pin) {
                // The field and the private method share a name; the call with an argument
                // resolves to the method, so the wrapper only forwards the pin.
                return pinWindowShowChanged(pin);
            }
        };
        pinPowerConnectionStatusChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin pin) {
                return pinPowerConnectionStatusChanged(pin);
            }
        };

        // Assigned last, after the page and both callbacks exist, so a reader of instance never
        // sees a half-built tool.
        instance = this;
    }

    @Override
    public void InitModulePins() {

        // The cast throws ClassCastException unless the connector passed to setModuleConnector is
        // a selroVia Connector.
        Connector conn = (Connector) ModuleConnector;

        // Fenster Status (1 = anzeigen)
        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(),
                268441344L, PinType.Int32, Integer.valueOf(-1), "Fenster Status", SaveFileType.Configuration);
        // Attaches the window callback to the pin just created, so later value changes on it reach
        // pinWindowShowChanged.
        conn.getPin(268441344L).addCallback(pinWindowShowChanged);

        // Bildschirmverhalten: 0 = Ausschalten, 1 = Dimmen, 2 = Immer an
        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(),
                268638464L, PinType.Int32, Integer.valueOf(0), "Bildschirm Verhalten bei Akkubetrieb",
                SaveFileType.Configuration, PinSaveType.DataOnly);
        // Same 0, 1, 2 scheme as the battery pin above, with default 0; EnergieSetupPage reads and
        // writes both pins.
        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(),
                268638720L, PinType.Int32, Integer.valueOf(0), "Bildschirm Verhalten bei Netzbetrieb",
                SaveFileType.Configuration, PinSaveType.DataOnly);

        // Starts at -1, distinct from the 0 and 1 that the receiver writes, and uses
        // PinSaveType.None, while the two behavior pins use DataOnly.
        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(),
                268638976L, PinType.Int32, Integer.valueOf(-1), "Power Connection Status",
                SaveFileType.Configuration, PinSaveType.None);
        conn.getPin(268638976L).addCallback(pinPowerConnectionStatusChanged);

        // Status des Netzteils: 0 = Akkubetrieb, 1 = Netzbetrieb
        SystemApplicationManager.MainContextInstance.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_PLUGGED is 0 on battery and a nonzero plug type otherwise; a missing extra
                // also reads as 0.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Any plug type collapses to 1; for example, USB power sets 1 and unplugging sets
                // 0, which fires the callback registered above.
                ModuleConnector.getPin(268638976L).setValue(plugged == 0 ? 0 : 1);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private PowerManager pm;
    private PowerManager.WakeLock wl;

    //#region Init Module Pins & Callbacks

    private CallbackWrapper pinWindowShowChanged;                // Pin Id: 268441344
    private CallbackWrapper pinPowerConnectionStatusChanged;     // Pin Id: 268638976

    /**
     * Raised with this tool as sender and null arguments; leaving it null means no listener is
     * called.
     */
    public EventHandler powerConnectionStatusChanged;

    private IPin pinPowerConnectionStatusChanged(IPin pin) {

        int value = ((Number)pin.getValue()).intValue();

       // Checked for null because no listener may be attached when the receiver first writes the
       // pin.
       if(powerConnectionStatusChanged != null)
            powerConnectionStatusChanged.run(this, null);

        // Returns the triggering pin, as the CallbackWrapper contract requires.
        return pin;
    }

    /**
     * Will be called when value changed
     * @param pin notificate pin
     * @return the notificate pin
     */
    private IPin pinWindowShowChanged(IPin pin){

        // The pin value must be a Number; null throws NullPointerException and any other type
        // throws ClassCastException.
        int windowShow = ((Number)pin.getValue()).intValue();
        // Set for every value, including -1 and 2, before the switch decides what to do.
        MainWindow.currentTool = this;

        // Only 1 has an effect; the initial -1, the value 2 and any other value fall through
        // without action.
        switch (windowShow) {
            case 1: { //Show

               // Shows the same page instance each time, the one created in the constructor.
               SystemApplicationManager.MainContextInstance.ShowView(engergieSetupPage);

                break;
            }
            case 2: {  //Hide

                break;
            }

            default: break;
        }

        return pin;
    }
    //#endregion

    //#region Eigenschaften

    IConnector ModuleConnector = null;
    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;
    boolean IsSelected = false;

    //#endregion

    //#region Funktionen

    @Override
    public boolean IsDeletable()
    {

        return false;
    }

    //#endregion

    @Override
    public void AddInitMethod() {

    }

    @Override
    public View getToolContainer() {
        return null;
    }

    @Override
    public String getToolPath() {
        return null;
    }

    @Override
    public void setToolPath(String value) {

    }

    @Override
    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    @Override
    public void setModuleConnector(IConnector conn) {
        // Stored before InitModulePins runs, because that method and its broadcast receiver both
        // read ModuleConnector.
        ModuleConnector = conn;
        this.InitModulePins();
    }

    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public void setShowName(String value) {

    }

    @Override
    public boolean isShowInToolBox() {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean value) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIsSelected(boolean value) {

    }

    @Override
    public void OnDelete() {

    }

    @Override
    public void setLayout() {

    }

    @Override
    public void setContext(Context c) {

    }

    @Override
    public void OnStop() {

    }

    @Override
    public Context getContext() {
        return null;
    }
}
