/*
 * Sets up a Bluetooth communication device connector once the module is given its connector.
 * setModuleConnector stores the connector and calls InitModulePins, which creates two Int32 pins
 * and hooks callbacks to pin 2571 and pin 268469761. When the pin 2571 callback runs, it creates a
 * Bluetooth device connector under the key "btm0" and records it in communicationDriverList, so
 * later runs reuse that entry. CreateDeviceObject gets a new connector in the same app, writes two
 * pin values into it and sets its show name. Most IVisualTool methods are empty or return null or
 * false.
 */
package jalleTo;

import android.content.Context;
import android.view.View;

import java.util.Hashtable;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.CommunicationType;
import jalviRex.Typen.PinType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/**
 * Modul verwaltet die Verschiedenen Kommunikations Hardware Geräte
 */
public class CommunicationDeviceListModule implements IVisualTool {
    private CallbackWrapper pinShowWindowChanged;
    /**
     * Set by setModuleConnector; InitModulePins and CreateDeviceObject cast it to Connector, so it
     * must hold a Connector before either runs.
     */
    private IConnector ModuleConnector;
    private Context mContext;
    /**
     * Maps a device key such as "btm0" to the connector id CreateDeviceObject returned, boxed as a
     * Long; the raw Hashtable accepts any key and value type.
     */
    private Hashtable communicationDriverList = new Hashtable();

    @Override
    public void setContext(Context c) {
        this.mContext = c;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void OnDelete() {

    }

    @Override
    public boolean ShowView() {
        return false;
    }

    /**
     * Field initializers run before the constructor body, so this wrapper already exists when
     * InitModulePins registers it; it forwards to the private method of the same name.
     */
    private CallbackWrapper pinIdentifierRefreshToolChanged = new CallbackWrapper() {
        @Override
        public IPin run(IPin value) {
            return pinIdentifierRefreshToolChanged(value);
        }
    };

    private IPin pinIdentifierRefreshToolChanged(IPin value) {

        // The containsKey guard means the device is created at most once per module instance;
        // later callbacks find "btm0" and only pass the pin through.
        if (!this.communicationDriverList.containsKey("btm0")) {
            long retval = CommunicationDeviceListModule.this.CreateDeviceObject(CommunicationType.Bluetooth, "btm0");
            communicationDriverList.put("btm0", retval);
        }

        return value;
    }

    private CallbackWrapper pinComReceived = new CallbackWrapper() {
        @Override
        public IPin run(IPin value) {

            return pinComReceived(value);
        }
    };

    private IPin pinComReceived(IPin value) {

        return value;
    }

    /**
     * Returns the new connector id, or -1 for any type other than Bluetooth, because only that
     * case assigns retval.
     */
    private int CreateDeviceObject(CommunicationType ctype, String identifier) {
        int retval = -1;
        Connector conn = (Connector) ModuleConnector;

        switch (ctype) {
            case Bluetooth: {
                // The new id is taken from element 1 of the array CreateConnector returns; it must
                // be an Integer, or the cast throws ClassCastException.
                retval = (Integer) jalviRex.Communication.CommunicationFunctions.CreateConnector(conn, (int) conn.getAppIdentifier(),
                        (int) conn.getIdentifier())[1];

                // Both writes address the new connector by retval, so they must follow
                // CreateConnector. Pin 2 gets a fixed module name string and pin 268472578 the
                // device identifier.
                CommunicationFunctions.WritePinValue(conn, (int) conn.getAppIdentifier(), retval, 2L, "jalleTo.CommunicationModule");
                CommunicationFunctions.WritePinValue(conn, (int) conn.getAppIdentifier(), retval, 268472578L, identifier);

                // Looks up the new connector by app id and retval and gives it a readable name
                // built from the identifier, for example "Bluetooth Communication Module: btm0".
                Connector c = (Connector) SystemApplicationManager.GetConnectorId(conn.getAppIdentifier(), retval);
                c.setShowName("Bluetooth Communication Module: " + identifier);
                break;
            }
            default:
                break;
        }

        return retval;
    }

    @Override
    public void InitModulePins() {
        // Needs ModuleConnector to be set first; setModuleConnector calls this method right after
        // storing it.
        Connector conn = (Connector) ModuleConnector;

        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 268441344L,
                PinType.Int32, 0, "Zeige Testfenster");

        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 2571L,
                PinType.Int32, 0, "Suche nach Geraeten starten");


        // Callbacks are attached only after the CreatePin calls, because getPin(2571L) needs that
        // pin to exist. Pin 268469761 is not created in this method, so this line relies on it
        // already being on the connector.
        conn.getPin(2571L).addCallback(pinIdentifierRefreshToolChanged);
        conn.getPin(268469761L).addCallback(pinComReceived);

        // starts the device search right away
        conn.getPin(2571L).setValue(1);
    }

    @Override
    public boolean IsDeletable() {
        return false;
    }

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
    public void setToolPath(String name) {


    }

    @Override
    public IConnector getModuleConnector() {
        return null;
    }

    @Override
    public void setModuleConnector(IConnector conn) {
        // The connector is stored before InitModulePins runs, because that method reads
        // ModuleConnector.
        ModuleConnector = conn;

        InitModulePins();
    }

    @Override
    public void OnStop() {


    }

    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public void setShowName(String val) {

    }

    @Override
    public boolean isShowInToolBox() {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean val) {


    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIsSelected(boolean val) {

    }

    @Override
    public void setLayout() {


    }
}
