/*
 * Creates communication connectors on command and routes data between them and transfer modules in
 * app 6. InitModulePins sets up six pins on this module's connector and watches the command pin. A
 * Create command allocates a new connector, publishes its id on pin 268471809, gives it filter,
 * module-id, address, duration and buffer pins, and hooks three callbacks on it. Ids written to a
 * connector's module-id pin register that connector with each listed module. Int data on pin
 * 268475393 is forwarded to each listed module whose pin 2 reads as a String. setModuleConnector
 * must run first.
 */
package jalleTo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.CMMCommand;
import jalviRex.Typen.CommunicationExternClient;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class CommunicationManagerModule implements IVisualTool {

    private Context mContext;

    @Override
    public void setContext(Context c) {
        this.mContext = c;
    }

    @Override
    public Context getContext() {
        return this.mContext;
    }

    @Override
    public void OnDelete() {

    }

    @Override
    public boolean ShowView() {

        return false;
    }

    /**
     * Set only through setModuleConnector; the pin setup and the command, module-id and send
     * handlers cast it to Connector.
     */
    private IConnector ModuleConnector = null;

    @Override
    public void InitModulePins() {

        Connector conn = (Connector) ModuleConnector;

        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 268471553L,
                PinType.Int32, 0, "Aufrufer Connector ID", SaveFileType.None);

        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 268471297L,
                PinType.Int32, 0, "Aufrufer App ID", SaveFileType.None);

        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 268471809L,
                PinType.Int32, 0, "Neue Connector ID", SaveFileType.None);

        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 268472065L,
                PinType.Int32, 0, "Befehl", SaveFileType.None);

        // The two buffer pins start as empty int arrays rather than 0, so readers get an array
        // type from the start.
        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 268469761L,
                PinType.Int32, new int[0], "Empfangsbuffer Pin", SaveFileType.None);

        CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), conn.getIdentifier(), 268469505L,
                PinType.Int32, new int[0], "Sendebuffer Pin", SaveFileType.None);


        // Callbacks are attached only after the pins above exist; the command pin's callback
        // drives connector creation.
        conn.getPin(268469761L).addCallback(pinComReceived);
        conn.getPin(268472065L).addCallback(this.CMMComConnectorCommandChanged);

    }

    private CallbackWrapper CMMComConnectorCommandChanged = new CallbackWrapper() {

        @Override
        public IPin run(IPin value) {
            return pinCMMComConnectorCommandChanged(value);
        }

    };

    private IPin pinCMMComConnectorCommandChanged(IPin value) {

        Connector conn = (Connector) ModuleConnector;
        // The value is parsed from its text, so an Integer 1 and a String "1" both give 1. Any
        // non-decimal text throws NumberFormatException before the switch.
        int cmd = Integer.parseInt(value.getValue().toString());
        int retIdentifier = 0;
        // Parsed the same way; pin 268471553 was created with 0, so this succeeds before any
        // caller writes it.
        int callerIdentifier = Integer.parseInt(this.ModuleConnector.getPin(268471553L).getValue().toString());

        // Only Create does any work; every other CMMCommand value falls to default and the pin is
        // returned unchanged.
        switch (CMMCommand.getValue(cmd)) {
            case Create: {

                // Each Create gets its own connector, the first free id from 0x3000 (12288) on.
                retIdentifier = (int) CommunicationFunctions.CreateConnector(conn, (int) conn.getAppIdentifier(), 0x3000)[1];

                // The id is written to this module's pin 268471809, so it can be read back after
                // the command returns.
                conn.getPin(268471809L).setValue(retIdentifier);

                // Looked up now but used only after the CreatePin calls, because the first
                // addCallback below needs the module-id pin they create.
                IConnector newConnector = SystemApplicationManager.GetConnectorId(conn.getAppIdentifier(), retIdentifier);

                // Each pin below is created on the new connector (retIdentifier), not on this
                // module's own connector, even though conn is passed as the first argument.
                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268470274L, PinType.Int32, 0,
                        "Nach Herstelle Code filtern", SaveFileType.None);

                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268470530L, PinType.Int32, 0,
                        "Nach Application Type filtern", SaveFileType.None);

                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268470786L, PinType.Int32, 0,
                        "Nach Application Version filtern", SaveFileType.None);

                // The module-id pin is an Int64 array that starts empty;
                // pinIdentifierCMMComModuleIdChanged and CheckCMIsValid read it as a Long[].
                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268472321L, PinType.Int64, new long[0],
                        "Module ID fuer Uebertragung", SaveFileType.None);

                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268472578L, PinType.String, 0,
                        "Adresse auf der gesucht wird", SaveFileType.None);

                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268472833L, PinType.Int32, 0,
                        "Dauer der Suche", SaveFileType.None);

                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268469761L, PinType.Int32, new int[0], "Empfangsbuffer Pin", SaveFileType.None);

                CommunicationFunctions.CreatePin(conn, (int) conn.getAppIdentifier(), ((int) retIdentifier),
                        268469505L, PinType.Int32, new int[0], "Sendebuffer Pin", SaveFileType.None);


                newConnector.getPin(268472321L).addCallback(this.pinIdentifierCMMComModuleIdChanged);
                newConnector.getPin(268475137L).addCallback(this.pinExternComReceive);
                newConnector.getPin(268475393L).addCallback(this.pinExternComSend);
                break;
            }
            default:
                break;
        }


        return value;
    }

    private CallbackWrapper pinIdentifierCMMComModuleIdChanged = new CallbackWrapper() {
        @Override
        public IPin run(IPin value) {

            return pinIdentifierCMMComModuleIdChanged(value);
        }
    };

    private CallbackWrapper pinComReceiveChanged = new CallbackWrapper() {
        @Override
        public IPin run(IPin value) {

            return pinComReceiveChanged(value);
        }
    };

    private IPin pinComReceiveChanged(IPin value) {


        return null;
    }

    private CallbackWrapper pinComSendChanged = new CallbackWrapper() {
        @Override
        public IPin run(IPin value) {

            return pinComSendChanged(value);
        }
    };

    private IPin pinComSendChanged(IPin value) {


        return null;
    }

    private Queue<CommunicationExternClient> externClientQueue = new LinkedList<CommunicationExternClient>();

    private CallbackWrapper pinExternComReceive = new CallbackWrapper() {
        @Override
        public IPin run(IPin value) {

            return pinExternComReceive(value);
        }

    };

    private IPin pinExternComReceive(IPin value) {


        return value;
    }


    private CallbackWrapper pinExternComSend = new CallbackWrapper() {
        @Override
        public IPin run(IPin value) {

            return pinExternComSend(value);
        }

    };

    private IPin pinExternComSend(IPin value) {
        Connector conn = (Connector) ModuleConnector;

        // The value must be an int[]; any other type throws ClassCastException at this cast.
        int[] t = (int[]) value.getValue();
        Long[] tfModuleIds;

        CommunicationFunctions.ConvertDataArrayToDataRecordList(t);

        // Null or empty data stops here and the pin is returned, so nothing is forwarded.
        if (t == null || t.length == 0) return value;

        // A null result means the sending connector lists no modules, which skips the loop.
        tfModuleIds = CheckCMIsValid(value);

        if (tfModuleIds != null) {

            // forwards the data to every registered transfer module
            for (long tfModule : tfModuleIds) {
                SystemApplicationManager.GetConnectorId(6, tfModule);


                // Writes the whole array to pin 268475393 of the target in app 6, from index 0 for
                // t.length elements; for example, a t of length 4 sends elements 0 to 3.
                CommunicationFunctions.WritePinArray(conn, 6, tfModule,
                        268475393, CommunicationFunctions.ConvertIntArray(t), 0, t.length);


            }
        }

        return value;
    }

    /**
     * The new value may be a long[], a Long[] or a single boxed Long, and each form becomes the
     * long[] FilterCMIds. Any other type throws ClassCastException at the cast in the last branch.
     */
    private IPin pinIdentifierCMMComModuleIdChanged(IPin value) {

        Connector conn = (Connector) ModuleConnector;
        long[] FilterCMIds;

        if (value.getValue() instanceof long[]) {
            FilterCMIds = ((long[]) value.getValue());

        } else if (value.getValue() instanceof Long[]) {
            FilterCMIds = CommunicationFunctions.ConvertLongArray(((Long[]) value.getValue()));

        } else {
            FilterCMIds = new long[1];
            FilterCMIds[0] = ((long) value.getValue());
        }

        if (FilterCMIds == null) return value;

        // This is the id of the connector that owns the changed pin, and it is what gets added to
        // each listed module.
        long CMIdentifierConnectorID = SystemApplicationManager.GetConnectorIdByPin(value);

        // registers the calling connector in the module id list of each given module
        for (long l : FilterCMIds) {
            long tfCId = l;

            // Element 1 of the result is taken as the target module's current Long[] id list; a
            // null list makes the for-each below throw.
            Object[] retvalTest = CommunicationFunctions.ReadPinArray(conn, 6, (int) tfCId, 268472321, 0, -1);
            Long[] temp = (Long[]) retvalTest[1];


            List<Long> list_temp = new ArrayList<>();

            for (long t : temp) {

                list_temp.add(t);
            }

            // The contains check keeps the list free of duplicates. With [5, 7] and caller 7 the
            // list stays [5, 7]; with caller 9 it becomes [5, 7, 9].
            if (!list_temp.contains(CMIdentifierConnectorID))
                list_temp.add(CMIdentifierConnectorID);

            Long[] list_temp_array = new Long[list_temp.size()];

            list_temp.toArray(list_temp_array);

            // The full list is written back from index 0, replacing the module's previous id list.
            CommunicationFunctions.WritePinArray(conn, 6, tfCId, 268472321,
                    list_temp_array, 0, list_temp_array.length);
        }

        return null;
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
     * Returns null when the caller's id list is null or empty; otherwise it returns a Long[] of
     * the ids that pass the pin 2 check, which may be empty.
     */
    private Long[] CheckCMIsValid(IPin pin) {

        long CallerId = SystemApplicationManager.GetConnectorIdByPin(pin);
        Connector conn = (Connector) ModuleConnector;


        Object[] result = CommunicationFunctions.ReadPinArray(conn, (int) conn.getAppIdentifier(),
                (int) CallerId, 268472321, 0, -1);

        Long[] tfModuleIds = ((Long[]) result[1]);

        if (tfModuleIds == null || tfModuleIds.length == 0) {
            return null;
        } else {
            // Each module's pin 2 is read in app 6. Ids whose read fails are dropped from the
            // returned list.
            List<Long> validIds = new ArrayList<>();
            for (long l : tfModuleIds) {
                long tfId = l;

                try {
                    result = CommunicationFunctions.ReadPinValue(conn, 6, tfId, 2);
                    // The String cast is part of the check: a pin 2 value of another type throws
                    // ClassCastException, which the catch also swallows, so that id is dropped
                    // too.
                    String check_device_identifier_value = (String) result[1];
                    validIds.add(tfId);
                } catch (Exception e) {

                }
            }
            tfModuleIds = validIds.toArray(new Long[0]);
        }

        return tfModuleIds;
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
    public void setToolPath(String value) {


    }

    @Override
    public IConnector getModuleConnector() {
        return null;
    }

    @Override
    public void setModuleConnector(IConnector c) {
        // The connector is stored before InitModulePins runs, because that method reads it.
        this.ModuleConnector = c;
        this.InitModulePins();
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
