/*
 * Lets the user choose which Bluetooth device a communication module's serial driver talks to: it
 * lists bonded devices, runs discovery for new ones, pairs them, and hands the chosen MAC address
 * to the driver. init resolves the module connector and the serial port, from an optional
 * converter connector or else from the communication module, builds both list adapters and
 * registers mReceiver. Bluetooth broadcasts then drive the discovery dialog, fill the discovered
 * list and move newly bonded devices into the paired list. A nested Runnable can probe each listed
 * device over the serial port and store identity data from its reply, which changes how that row
 * renders. The process exits when the module instance or its connector is missing.
 */
package jalleTo.Views;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jalleTo.CommunicationModule;
import jalleTo.Drivers.BluetoothModule;
import jalleTo.ICommunicationDriver;

import jalviRex.BitConverter;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.DataRecordReceivedEventArgs;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.RalretraActivity;
import jalviRex.Typen.PinAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

import belneRia.OldSerialConverter;

import quadeLix.SerialApplicationManager;

import belroZa.WorkspaceSwitchingTool;

public class CommunicationMainActivity extends RalretraActivity
{
    private ListView deviceListView = null;
    private ListView discoveredBTDeviceListView = null;

    /**
     * Bonded devices shown in deviceListView; adapter wraps this same list, so edits here appear
     * after notifyDataSetChanged and adapter.remove edits this list.
     */
    private ArrayList<BluetoothDeviceObject> listItems = new ArrayList<BluetoothDeviceObject>();
    private ArrayAdapter<BluetoothDeviceObject> adapter;
    /**
     * Devices found by discovery that are neither bonded nor already listed; wrapped by
     * discoveredBtAdapter.
     */
    private ArrayList<BluetoothDeviceObject> discoveredBtDevices = new ArrayList<BluetoothDeviceObject>();
    private ArrayAdapter<BluetoothDeviceObject> discoveredBtAdapter;

    private RalretraDeviceSearchThread deviceSearchThread = null;

    /**
     * Driver that receives the selected MAC address; the search Runnable casts it to
     * BluetoothModule and stops at once when it is null.
     */
    private ICommunicationDriver serialPort = null;
    private CommunicationModule communicationModule = null;

    /**
     * When non-null, a selected MAC is also written to one of its pins and saved through the
     * module's SerialApplicationManager.
     */
    public Connector oldSerialConverter = null;
    private Connector moduleConnector = null;

    /**
     * Set by the data-record listener once a non-empty reply arrives; the search loop resets it
     * after sending a request and then polls it.
     */
    private boolean received = false;
    /**
     * Held by mReceiver while it rebuilds the paired list after a bond completes.
     */
    private Lock lock = new ReentrantLock();

    private ProgressDialog mProgressDlg = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Button mScanButton = null;

    /**
     * Bound to the main looper so its delayed task can touch deviceListView.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The new layout brings new views, so init repeats every view lookup, adapter and listener
     * setup against them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration)
    {
        super.onConfigurationChanged(newConfiguration);

        setContentView(R.layout.activity_communication_main);
        init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every handler here relies on the module instance and its connector, so the process ends
        // when either is gone on resume.
        if(CommunicationModule.instance == null)
        {
            this.finish();
            System.exit(0);
        }
        if(this.moduleConnector == null)
        {
            this.finish();
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_main);
        init();
    }

    private void init()
    {
        // Without a module instance there is no connector to read, so the activity and process end
        // before any view is set up.
        if(CommunicationModule.instance == null)
        {
            this.finish();
            System.exit(0);
        }

        this.moduleConnector = (Connector)CommunicationModule.instance.getModuleConnector();

        if(this.moduleConnector == null)
        {
            this.finish();
            System.exit(0);
        }

        WorkspaceSwitchingTool lastTool = null;
        WorkspaceSwitchingTool currentTool = null;

        if(MainWindow.lastTool instanceof WorkspaceSwitchingTool)
            lastTool = (WorkspaceSwitchingTool)MainWindow.lastTool;
        else
        {
            if(MainWindow.currentTool instanceof WorkspaceSwitchingTool)
                currentTool = (WorkspaceSwitchingTool)MainWindow.currentTool;
        }

        // When this connector is absent, the port comes from communicationModule: the current tool
        // if it is a CommunicationModule, else the module instance checked above.
        oldSerialConverter = (Connector)SystemApplicationManager.GetConnectorId(80L, 4096L);

        // The module comes from the current tool when it is a CommunicationModule, otherwise from
        // the global instance.
        if(MainWindow.currentTool instanceof CommunicationModule)
            this.communicationModule = (CommunicationModule)MainWindow.currentTool;
        else
            this.communicationModule = CommunicationModule.instance;

        // A converter connector takes precedence: its tool's serial port is used instead of the
        // module's.
        if(this.oldSerialConverter != null)
        {
            OldSerialConverter converter = (OldSerialConverter)this.oldSerialConverter.getTool();
            this.serialPort = converter.getSerialPort();
        }
        else
            this.serialPort = this.communicationModule.getSerialPort();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Both list adapters use the simple one-line layout, so each row shows
        // BluetoothDeviceObject.toString.
        adapter = new ArrayAdapter<BluetoothDeviceObject>(this, android.R.layout.simple_list_item_1, listItems);
        deviceListView = (ListView) findViewById(R.id.deviceListView);
        deviceListView.setAdapter(adapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows of deviceListView map one to one onto listItems, so position indexes it
                // directly.
                BluetoothDeviceObject selectedObject = listItems.get(position);
                selectedObject.getBluetoothDevice().getBluetoothClass().getDeviceClass();

                SharedPreferences settings = MainWindow.currentInstance.getSharedPreferences("AuthInfo", 0);
                settings.edit();
                String t = settings.getString("Tools", "").toString();
                // Compatibility lookups use the address without colons, e.g. 00:11:22:AA:BB:CC
                // becomes 001122AABBCC.
                String selectedAddress = selectedObject.getAddress().replace(":","");

                // A device is accepted when the stored "Tools" preference contains "*" or MacList
                // holds its colon-free address; otherwise a popup explains the refusal and nothing
                // is changed.
                if(!t.contains("*") && !SystemApplicationManager.MacList.contains(selectedAddress))
                {
                    Extras.showPopupWindow("Das ausgewählte Gerät ist nicht kompatibel.", "Auswahl nicht möglich", CommunicationMainActivity.this);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Clearing the choice removes the highlight of the refused row so no
                            // device appears selected.
                            deviceListView.clearChoices();
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }

                // With a converter present, the address is written to its pin first and persisted,
                // so the choice is kept beyond this screen.
                if(oldSerialConverter != null)
                {
                    Pin pinMac = (Pin)oldSerialConverter.getPin(268612354L);
                    pinMac.setValue(selectedObject.getAddress());
                    PinAttributeObject pinMacAttr = new PinAttributeObject(pinMac);
                    SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, 90, 175L);
                    serialApplicationManager.SavePinValueToFile(pinMacAttr);
                }

                // The driver receives the address in its original colon form, unlike the
                // compatibility check above.
                serialPort.SetMACAddress(selectedObject.getAddress());
            }
        });
        // Long-pressing a paired device opens the context menu handled in onContextItemSelected.
        registerForContextMenu(this.deviceListView);

        discoveredBtAdapter = new ArrayAdapter<BluetoothDeviceObject>(
                this, android.R.layout.simple_list_item_1, discoveredBtDevices);
        discoveredBTDeviceListView = (ListView)findViewById(R.id.discoveredBTDeviceListView);
        discoveredBTDeviceListView.setAdapter(discoveredBtAdapter);

        discoveredBTDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows of the discovered list map onto discoveredBtDevices by position.
                BluetoothDeviceObject selectedObject = discoveredBtDevices.get(position);
                BluetoothDevice device = selectedObject.getBluetoothDevice();

                // Only unbonded devices start pairing; when bonding completes, mReceiver moves the
                // device from this list to the paired list.
                if(device.getBondState() != BluetoothDevice.BOND_BONDED)
                {
                    pairDevice(device);
                    discoveredBTDeviceListView.clearChoices();
                    discoveredBtAdapter.notifyDataSetChanged();
                }
            }
        });

        mScanButton = (Button)findViewById(R.id.search_device_button);
        // Starting discovery makes the adapter broadcast DISCOVERY_STARTED and DISCOVERY_FINISHED,
        // which mReceiver uses to show and hide mProgressDlg.
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceSearchThread = null;
                mBluetoothAdapter.startDiscovery();
            }
        });

        // The paired list is filled before the receiver is registered, so bond broadcasts always
        // refresh an already populated list.
        ShowPairedDevices();

        // Each action added here has a matching case in mReceiver's switch.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setMessage("Suche Geräte...");
        // The dialog cannot be dismissed by back or outside taps, so the cancel button is the only
        // way to stop discovery from it.
        mProgressDlg.setCancelable(false);
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Abbrechen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                mBluetoothAdapter.cancelDiscovery();
            }
        });

        // Matched by unregisterReceiver in onDestroy.
        this.registerReceiver(mReceiver, filter);
    }

    /**
     * Calls BluetoothDevice.createBond through reflection and returns its result, which tells
     * whether bonding began; any reflection or invocation failure is printed and reported as
     * false.
     */
    private boolean pairDevice(BluetoothDevice device)
    {
        boolean bonded = false;
        try
        {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            Boolean returnValue = (Boolean)method.invoke(device, (Object[]) null);
            bonded = (boolean)returnValue;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bonded;
    }

    /**
     * Calls BluetoothDevice.removeBond through reflection; failures are only printed, so callers
     * continue as if the bond was removed.
     */
    private void unpairDevice(BluetoothDevice device)
    {
        try
        {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showToast(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds listItems from the adapter's bonded set and scrolls to the top. When no device is
     * bonded the list keeps its current contents instead of being cleared.
     */
    private void ShowPairedDevices()
    {
        BluetoothAdapter myDeviceAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = myDeviceAdapter.getBondedDevices();

        if(pairedDevices.size() > 0)
        {
            this.listItems.clear();
            for(BluetoothDevice device : pairedDevices)
                this.listItems.add(new BluetoothDeviceObject(device));
        }
        adapter.notifyDataSetChanged();
        deviceListView.clearFocus();
        // Posting defers the scroll until the list has processed the data change.
        deviceListView.post(new Runnable()
        {
            @Override
            public void run()
            {
                deviceListView.setSelection(0);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater infalter = getMenuInflater();
        infalter.inflate(R.menu.menu_context_communication_main, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean success = true;
        // Menu info carries the position of the long-pressed row in deviceListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        int id = item.getItemId();

        final ProgressDialog waitDialog = new ProgressDialog(this);
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);

        if (id == R.id.action_unpair_device)
        {
            // Captured as final so the Runnable acts on the row chosen now, not whatever sits at
            // that position later.
            final BluetoothDeviceObject selectedDevice = this.listItems.get(info.position);

            // Context menu callbacks arrive on the UI thread, so runOnUiThread runs this block at
            // once.
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    waitDialog.setMessage("Entferne Kopplung mit Gerät...");
                    waitDialog.show();
                    unpairDevice(selectedDevice.getBluetoothDevice());
                    // Removing through the adapter also removes the entry from listItems, which it
                    // wraps.
                    adapter.remove(selectedDevice);
                    adapter.notifyDataSetChanged();
                    waitDialog.dismiss();
                }
            });
        }
        else if (id == R.id.action_connect_device) {
        }
        else
        {
            success = super.onContextItemSelected(item);
        }

        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true with nothing inflated shows an empty options menu.
        return true;
    }

    /**
     * Probes each device in deviceObjects over serialPort on its own thread, marking rows while it
     * works and filling in identity data from each device's reply.
     */
    private class RalretraDeviceSearchThread implements Runnable
    {
        Thread backgroundThread;

        private ArrayList<BluetoothDeviceObject> deviceObjects = null;
        /**
         * Set true when run ends by leaving the loop or by interruption; not set when run returns
         * because serialPort is null.
         */
        volatile boolean stop = false;

        public RalretraDeviceSearchThread(ArrayList<BluetoothDeviceObject> deviceObjects)
        {
            this.deviceObjects = deviceObjects;
        }

        /**
         * Replaces the list; the loop reads the field on every iteration, so the new list is used
         * from the next index check on.
         */
        public void setList(ArrayList<BluetoothDeviceObject> deviceObjects)
        {
            this.deviceObjects = deviceObjects;
        }

        /**
         * Each call creates a new thread, so start should not be called while a previous one still
         * runs.
         */
        public void start()
        {
            backgroundThread = new Thread(this);
            backgroundThread.start();
        }

        /**
         * A thread sleeping in run ends through InterruptedException; otherwise the loop sees the
         * interrupted flag at its next check.
         */
        public void stop()
        {
            if (backgroundThread != null)
                backgroundThread.interrupt();
        }

        @Override
        public void run()
        {
            try
            {
                // Das eigentliche Suchen
                Log.d("DeviceSearchThread", "Thread wurde gestartet.");

                // Repeats over the whole list until interrupted, so devices are probed again on
                // every pass.
                searchLoop:
                while (!backgroundThread.isInterrupted())
                {
                    for (int i = 0; i < deviceObjects.size(); i++)
                    {
                        final BluetoothDeviceObject device = deviceObjects.get(i);

                        if (serialPort == null)
                            return;

                        // The marker is appended to the row text while this device is probed.
                        device.setMarker(" <---- suche...");
                        CommunicationMainActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        ((BluetoothModule)serialPort).setBluetoothDevice(device.getBluetoothDevice());

                        // Disconnecting first makes Connect use the newly set device rather than
                        // keep an earlier link.
                        if(serialPort.IsConnected())
                            serialPort.Disconnect();

                        if(serialPort.Connect())
                        {
                            serialPort.SetType(1);
                            // Parses the reply at fixed offsets: a 32-bit serial number at 2,
                            // 16-bit fields at 6 up to 26 except two single bytes at 12 and 13,
                            // ten date bytes from 43 to 52, version at 64 and revision at 66.
                            serialPort.addDataRecordReceivedListener(new EventHandler(){
                                @Override
                                public void run(Object sender, EventArgs event)
                                {
                                    Byte[] recData = ((DataRecordReceivedEventArgs)event).DataRecordByte;

                                    // An empty record is ignored, leaving received false so the
                                    // wait below can time out.
                                    if(recData.length != 0)
                                    {
                                        try
                                        {
                                            // unitFound is set before parsing, so a reply too
                                            // short for a later offset throws inside the try,
                                            // keeps the fields read so far, and still sets
                                            // received.
                                            device.unitFound = true;

                                            device.serialNumber = BitConverter.toInt32Rev(recData, 2);
                                            device.unitType = BitConverter.toInt16Rev(recData, 6);
                                            device.manufactureCode = BitConverter.toInt16Rev(recData, 8);
                                            device.typeNo = BitConverter.toInt16Rev(recData, 10);
                                            device.dataVersionA = recData[12];
                                            device.dataVersionB = recData[13];
                                            device.hardwareType = BitConverter.toInt16Rev(recData, 14);
                                            device.bootstraploaderVersion = BitConverter.toInt16Rev(recData, 16);
                                            device.airpressure_sensor = BitConverter.toInt16Rev(recData, 18);
                                            device.dcdriver = BitConverter.toInt16Rev(recData, 20);
                                            device.stepperdriver = BitConverter.toInt16Rev(recData, 22);
                                            device.softwareType = BitConverter.toInt16Rev(recData, 24);
                                            device.hardwareVariant = BitConverter.toInt16Rev(recData, 26);
                                            byte[] tmp = new byte[10];

                                            for(int i = 0; i < 10; i++)
                                                tmp[i] = recData[i + 43];

                                            // The date bytes are decoded with the platform default
                                            // charset.
                                            device.versionDate = new String(tmp);
                                            device.versionNumber = BitConverter.toInt16Rev(recData, 64);
                                            device.revisionNumber = BitConverter.toInt16Rev(recData, 66);
                                        }
                                        catch(Exception e)
                                        {
                                            Log.d("Fehler:", "Fehler beim Verarbeiten der Testdaten von Steuerung");
                                        }

                                        received = true;
                                    }
                                }
                            });

                            // Waits one second after connecting before sending the request.
                            Thread.sleep(1000);
                            serialPort.Send((byte)0x03);
                            serialPort.Send((byte)0x64);
                            serialPort.Send((byte)0x99);
                            received = false;
                            // Bounds the wait: the counter steps 4, 3, 2, 1, 0 with 100 ms sleeps,
                            // then reaches -1 and breaks, about 500 ms in all; a reply before that
                            // leaves it at 0 or more.
                            int maximumLoop = 5;

                            while (!received && !backgroundThread.isInterrupted())
                            {
                                maximumLoop--;
                                if(maximumLoop < 0)
                                    break;
                                else
                                    Thread.sleep(100);
                            }

                            // A negative counter means no reply in time, so the device is marked
                            // as not found.
                            if(maximumLoop < 0)
                            {
                                device.setMarker(" N.A.");
                                device.unitFound = false;
                                CommunicationMainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            // the outer loop ends the search once interrupted
                            if(backgroundThread.isInterrupted())
                                continue searchLoop;

                            // The marker is reset after each probe, so the row shows either the
                            // plain name and address or the identity text.
                            device.setMarker("");
                            CommunicationMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            // After a timeout the module's device is cleared; after a reply it
                            // stays set to this device.
                            if(maximumLoop < 0)
                                ((BluetoothModule)serialPort).setBluetoothDevice(null);
                            else
                            {
                                int ok = 0;
                                ok++;
                            }
                        }
                        else
                        {
                            // Connecting failed, so earlier results and the marker are cleared and
                            // the module forgets the device.
                            device.unitFound = false;
                            device.marker ="";
                            CommunicationMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            ((BluetoothModule)serialPort).setBluetoothDevice(null);

                            // Ends the pass over the list early; the outer loop then sees the
                            // interrupt and stops.
                            if(backgroundThread.isInterrupted())
                                break;
                        }
                    }
                }

                Log.d("DeviceSearchThread", "Thread wurde beendet.");
                stop = true;


            } catch (InterruptedException interruptedException) {
                // wenn die Thread unterbrochen wurde
                Thread.currentThread().interrupt();
                Log.d("DeviceSearchThread", "Thread wurde beendet.");
                stop = true;
            }

        }
    }

    /**
     * Wraps a BluetoothDevice with the identity fields filled by the search Runnable; the list
     * adapters display it through toString.
     */
    private class BluetoothDeviceObject {

        BluetoothDevice bluetoothDevice = null;

        private String marker = "";

        public BluetoothDeviceObject(BluetoothDevice bluetoothDevice)
        {
            this.bluetoothDevice = bluetoothDevice;
        }

        /**
         * Before a unit is found the row shows name, address and marker; afterwards it shows
         * serial number, software version and date, e.g. versionNumber 123 renders as 1.23.
         */
        @Override
        public String toString()
        {
            if(!unitFound)
            {
                return bluetoothDevice.getName() +
                        "\n" +
                        bluetoothDevice.getAddress() +
                        marker;
            }
            else
            {
                return "Seriennummer: " + serialNumber + ",\n" +
                        "Hersteller: ralretra \n" +
                        "Software: " + ((float)versionNumber / 100) +
                        " Rev.: " + revisionNumber  +
                        ", " + versionDate;
            }
        }

        // Devices are compared by their address
        @Override
        public boolean equals(Object obj)
        {
            // Used by contains, indexOf and remove on the device lists, so two wrappers of the
            // same address count as one entry.
            BluetoothDeviceObject o = (BluetoothDeviceObject)obj;
            return o.getAddress().equals(this.getAddress());
        }

        // The following lines hold device information
        public boolean unitFound = false;

        public int serialNumber = 0;
        public int unitType = 0;
        public int manufactureCode = 0;
        public int typeNo = 0;
        public int dataVersionA = 0;
        public int dataVersionB = 0;
        public int hardwareType = 0;
        public int bootstraploaderVersion = 0;
        public int airpressure_sensor = 0;
        public int dcdriver = 0;
        public int stepperdriver = 0;
        public int softwareType = 0;
        public int hardwareVariant = 0;
        public String versionDate = "";
        public int versionNumber = 0;
        public int revisionNumber = 0;

        public int bluetoothType = 0;

        /**
         * Delegates to the wrapped device, so bluetoothDevice must be non-null.
         */
        public String getAddress()
        {
            return this.bluetoothDevice.getAddress();
        }

        public String getName()
        {
            return this.bluetoothDevice.getName();
        }

        public void setMarker(String marker)
        {
            this.marker = marker;
        }

        public BluetoothDevice getBluetoothDevice()
        {
            return this.bluetoothDevice;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and its runOnUiThread
     * calls execute at once.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            switch(action)
            {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra yields ERROR, which matches no case and shows nothing.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON)
                        showToast("Bluetooth eingeschaltet");
                    break;

                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice foundDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BluetoothDeviceObject foundDeviceObject = new BluetoothDeviceObject(foundDevice);

                    // Address equality keeps out devices already discovered or already bonded;
                    // only new ones are added and announced.
                    if(!discoveredBtDevices.contains(foundDeviceObject) && !listItems.contains(foundDeviceObject))
                    {
                        discoveredBtDevices.add(foundDeviceObject);
                        showToast("Gerät gefunden: " + foundDevice.getName());
                    }

                    CommunicationMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            discoveredBtAdapter.notifyDataSetChanged();
                        }
                    });

                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // The non-cancelable dialog stays up until DISCOVERY_FINISHED or its cancel
                    // button.
                    mProgressDlg.show();
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    mProgressDlg.dismiss();

                    break;
                // Only transitions to BOND_BONDED act here: the device leaves the discovered list
                // and the paired list is rebuilt from the adapter's bonded set.
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice pairedDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(pairedDevice.getBondState() == BluetoothDevice.BOND_BONDED)
                    {
                        // A fresh wrapper suffices for the lookup because equals compares only
                        // addresses.
                        int index = discoveredBtDevices.indexOf(new BluetoothDeviceObject(pairedDevice));
                        if(index  >= 0 && index <= discoveredBtDevices.size())
                        {
                            discoveredBtDevices.remove(index);
                            discoveredBtAdapter.notifyDataSetChanged();

                            lock.lock();
                            ShowPairedDevices();

                            // After 500 ms the first paired row is checked, giving the rebuilt
                            // list time to update.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deviceListView.setItemChecked(0,true);
                                }
                            }, 500);

                            lock.unlock();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The settings item is consumed with no action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // Stops broadcasts to mReceiver, whose handlers use views of this activity.
        this.unregisterReceiver(this.mReceiver);
        super.onDestroy();
    }

    /**
     * Closes the screen and writes -1, then 1, to the same pin of the module connector; finish
     * only schedules the end, so both writes still run in this call.
     */
    public void onCloseButtonPressed(View source)
    {
        finish();
        CommunicationFunctions.WritePinValue(this.moduleConnector, 6, 8L, 268441344L, -1);
        CommunicationFunctions.WritePinValue(this.moduleConnector, 6, 8L, 268441344L, 1);
    }
}
