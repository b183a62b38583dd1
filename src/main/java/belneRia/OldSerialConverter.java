/*
 * Connects a controller reached through a BluetoothModule driver to the pins of a module
 * connector, turning received byte records into pin values and pin writes into short command
 * frames. Records enter through dataReceivedEvent and are routed by their second byte either to
 * fixed DataObject tables through FillDataToPins or to runLoggerData, which loads a per-type
 * layout from two text files and unpacks bit fields. Writing the connection-status pin opens the
 * port and runs the connectToLogger handshake, and the merker pins send a 16-bit flag field.
 * Main-looper loops count timeout down every 50 ms, write clock pins each second and reconnect
 * every 2 s.
 */
package belneRia;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import de.ralretra.trijektapplication.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalleTo.Drivers.BluetoothModule;
import jalleTo.ICommunicationDriver;

import jalviRex.BitConverter;
import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.DataRecordReceivedEventArgs;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IApplication;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ConnectionType;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import belneRia.Logger.LoggerFunctions;
import belneRia.Typen.DataObject;

import ralneNix.PageItem;

/**
 * Implements IVisualTool without a view: getToolContainer returns null and ShowView returns false,
 * so the tool acts only through the pins it creates once setModuleConnector has run.
 */
public class OldSerialConverter implements IVisualTool {
	
	/**
	 * Sets up everything that does not need the module connector: the driver, the callback
	 * wrappers and the three timed loops. The loops read pins through getModuleConnector only when
	 * they fire, so a connector must be set before their first run. The driver listeners are
	 * registered last, after every handler field they forward to has been assigned.
	 */
	public OldSerialConverter()
	{
		instance = this;
		ShowName = "OldSerialConverter";
		ToolPath = "belneRia.OldSerialConverter";
		
		serialPort = new BluetoothModule(SystemApplicationManager.MainContextInstance);
		serialPort.SetType(1);
		
		// Each CallbackWrapper forwards to the private method of the same name; keeping them in
		// fields lets InitModulePins and the init helpers pass the same objects to addCallback.
		pinValueChanged = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinValueChanged(pin);}
		};
		pinLoggerStatusChanged = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinLoggerStatusChanged(pin);}
		};
		
		//Verzögerte Methode, welche nach x Sekunden ausgeführt wird
		timeoutHandler.postDelayed(new Runnable() 
		{
			// Each tick calls handleTimeout, which decrements timeout once, so at 50 ms a tick a
			// timeout of 80 lasts about 4 s, 200 about 10 s and 3000 about 150 s.
			public void run() {
				handleTimeout();
				if(!handlerStop){handler.postDelayed(this, 50);}//Wiedenholte Ausführung wenn die Ausführung nicht per Variable gestoppt wurde
			}
		}, 50);

		//Verzögerte Methode, welche nach x Sekunden ausgeführt wird
		timeDateUpdater = new Runnable() 
		{
			// Writes the current time text into the first timeDatePins pin and the date text into
			// the second one, then reposts itself one second later while handlerStop is false.
			public void run() {
			    IPin pinTimeStr = getModuleConnector().getPin(timeDatePins[0].PinIdentifier);
			    IPin pinDateStr = getModuleConnector().getPin(timeDatePins[1].PinIdentifier);
			    if(pinTimeStr != null || pinDateStr != null){
			    	// Calendar.HOUR_OF_DAY is the 24-hour field, and Calendar.MONTH starts at 0
			    	// for January, so 1 is added. Numbers are not padded, so 09:05:03 is written as 9:5:3.
			    	Calendar c = Calendar.getInstance(); 
			    	//CalenderTime
				    int hours = c.get(Calendar.HOUR_OF_DAY);
				    int minutes = c.get(Calendar.MINUTE);
				    int seconds = c.get(Calendar.SECOND);
				    
				    //CalenderDate
				    int day = c.get(Calendar.DAY_OF_MONTH);
				    int month = c.get(Calendar.MONTH) + 1;
				    int year = c.get(Calendar.YEAR);				    
				    
				    pinTimeStr.setValue(String.valueOf(hours) + ":" + String.valueOf(minutes) + ":" + String.valueOf(seconds));
				    pinDateStr.setValue(String.valueOf(day) + "." + String.valueOf(month) + "." + String.valueOf(year));
			    }
			    if(!handlerStop){timeHandler.postDelayed(this, 1000);}//Wiedenholte Ausführung wenn die Ausführung nicht per Variable gestoppt wurde
			}
		};		
		// The first clock update runs one second after construction, so the time and date pins
		// keep their initial values until then.
		timeHandler.postDelayed(timeDateUpdater,1000);		
		
		// Every 2 s, if the port is closed while ConnectionStatus is 1, writes 0 and then 1 to the
		// connection-status pin. That pin's callback queues a disconnect and then a connect on
		// connectExecutor, which runs them in that order, so a dropped link is reopened without a
		// user action.
		connectionWatchdog.postDelayed(new Runnable() 
		{
			public void run() {				
				if(!serialPort.IsConnected() && ConnectionStatus == 1){
				    IPin pinConnect = getModuleConnector().getPin(268473088L);
				    Log.d("ConnectionWatchdog","Verbindung zu BT-Gerät getrennt, versuche neu zu verbinden...");
				    pinConnect.setValue(0);
				    pinConnect.setValue(1);				    
				}				
				connectionWatchdog.postDelayed(this, 2000);
			}
		}, 2000);
		
		//Welche Datenblöcke sollen ausgelesen werden
		dataBlocksToRefreshArray = new Integer[]{0, 1, 2, 3, 4, 5, 6};
		
		pinCMMComConnectedChanged = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinCMMComConnectedChanged(pin);}
		};
		
		pinTestPin = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinTestPin(pin);}
		};
		
		pinAutoConnect = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinAutoConnect(pin);}
		};
		
		
		dataReceivedEvent = new EventHandler() {
			@Override
			public void run(Object sender, EventArgs args) {
				dataReceivedEvent(sender, args);				
			}
		};
		connectionLostEvent = new EventHandler() {			
			@Override
			public void run(Object sender, EventArgs args) {
				connectionLostEvent(sender,args);				
			}
		};
		
		pinMacChanged = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinMacChanged(pin);}
		};	
		
		pinDataBlocksToRefreshChanged = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinDataBlocksToRefreshChanged(pin);}
		};	
		
		pinLastUnitFoundChanged = new CallbackWrapper() {			
			@Override
			public IPin run(IPin pin) {return pinLastUnitFoundChanged(pin);}
		};	
		
		pinSerialNumberChanged = new CallbackWrapper()
		{
			@Override
			public IPin run(IPin pin) {return pinSerialNumberChanged(pin);}
		};
		
		pinConnectionAdded = new CallbackWrapper() {
			
			@Override
			public IPin run(IPin pin) {
				return pinConnectionAdded(pin);
				
			}
		};	
		
		pinMerkerBitValueChanged = new CallbackWrapper() {
			
			@Override
			public IPin run(IPin pin) {
				return pinMerkerBitValueChanged(pin);
				
			}
		};	
		
		// From here on, records and connection losses reported by the driver reach
		// dataReceivedEvent and connectionLostEvent.
		serialPort.addDataRecordReceivedListener(dataReceivedEvent);
		serialPort.addConnectionLostListener(connectionLostEvent);	
		
	}
	
	/**
	 * Does nothing while the port is closed, so a merker toggle made without a connection is
	 * neither stored in merkerField nor sent to the controller.
	 */
	private IPin pinMerkerBitValueChanged(IPin pin){    		
		if(serialPort.IsConnected()){
			StackTraceElement[] S;
			// Counted from this method (frame 0) on every VM; Thread.getStackTrace puts one frame
			// more before it on Android than on a JVM.
			S = new Throwable().getStackTrace();
	
			// Toggles only when the call chain has ButtonTool at frame 6 and no BluetoothModule at
			// frame 9, so values written from received data do not flip the bit again. These
			// frame indexes depend on the exact call depth between the caller and this method. A
			// matching pin n+1 XORs bit n of merkerField and is set to the new bit state, e.g. the
			// third pin flips 1 << 2.
			if(S.length <9 || (!S[9].getClassName().contains("BluetoothModule") && S[6].getClassName().contains("ButtonTool"))){
					    	
		    	//Einzelne PinWerte verändern und entsprechend dem Feld setzen oder löschen
		    	 if(pin.getIdentifier() == merkerBitsPins[0].PinIdentifier){merkerField ^= (1 << 0);pin.setValue(((merkerField & (1 << 0)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[1].PinIdentifier){merkerField ^= (1 << 1);pin.setValue(((merkerField & (1 << 1)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[2].PinIdentifier){merkerField ^= (1 << 2);pin.setValue(((merkerField & (1 << 2)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[3].PinIdentifier){merkerField ^= (1 << 3);pin.setValue(((merkerField & (1 << 3)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[4].PinIdentifier){merkerField ^= (1 << 4);pin.setValue(((merkerField & (1 << 4)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[5].PinIdentifier){merkerField ^= (1 << 5);pin.setValue(((merkerField & (1 << 5)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[6].PinIdentifier){merkerField ^= (1 << 6);pin.setValue(((merkerField & (1 << 6)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[7].PinIdentifier){merkerField ^= (1 << 7);pin.setValue(((merkerField & (1 << 7)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[8].PinIdentifier){merkerField ^= (1 << 8);pin.setValue(((merkerField & (1 << 8)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[9].PinIdentifier){merkerField ^= (1 << 9);pin.setValue(((merkerField & (1 << 9)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[10].PinIdentifier){merkerField ^= (1 << 10);pin.setValue(((merkerField & (1 << 10)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[11].PinIdentifier){merkerField ^= (1 << 11);pin.setValue(((merkerField & (1 << 11)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[12].PinIdentifier){merkerField ^= (1 << 12);pin.setValue(((merkerField & (1 << 12)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[13].PinIdentifier){merkerField ^= (1 << 13);pin.setValue(((merkerField & (1 << 13)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[14].PinIdentifier){merkerField ^= (1 << 14);pin.setValue(((merkerField & (1 << 14)) > 0) ? 1 : 0);}
		    	else if(pin.getIdentifier() == merkerBitsPins[15].PinIdentifier){merkerField ^= (1 << 15);pin.setValue(((merkerField & (1 << 15)) > 0) ? 1 : 0);}
		    			
		    	//Merkerfeld zum senden in Byte konvertieren
				final byte[] merkerFieldData = BitConverter.getBytes(merkerField); 
				//Checksumme Berechnen
				final int checkSum = 134 - merkerFieldData[2] - merkerFieldData[3];
				
				//Senden!!!
				Log.d("Logger", "Sende Loggerbits!");
				
	    			// The send runs on its own thread because it sleeps for roughly a second in
	    			// total (600 ms, up to 11 sends 20 ms apart, then 300 ms) and the pin callback
	    			// must return at once.
	    			Thread t = new Thread(new Runnable(){
	    				@Override
	    				public void run(){		    					
	    					// Holding sync keeps this exchange from overlapping connectToLogger,
	    					// which stops and restarts the same logger stream on another thread.
	    					synchronized(sync){
	    						// 3000 ticks of the 50 ms countdown give about 150 s, so
	    						// handleTimeout does not report a lost unit while the stream is
	    						// stopped for this exchange.
	    						timeout=3000;

	    						StopLoggerStream();	//Loggerstream stoppen
	    						serialPort.clearBuffer();	//Buffer leeren	    						
	    						try{Thread.sleep(600);}catch(Exception e){}
			    	    		serialPort.clearBuffer();	//Buffer leeren
			    	    		
				    	    	//Versuche die Merkerbits zu setzen
				    	    	merkerReceivedOk=false;
				    	    	// merkerReceivedOk is set by dataReceivedEvent when a record of
				    	    	// type 117 arrives, which ends the loop below early.
				    	    	int i2 = 0;
				    	    	dataType = 0;
				    	    	// At most 11 frames go out: the count is checked after each send
				    	    	// and breaks when its value before the increment is 10. An
				    	    	// unanswered exchange therefore ends after about 220 ms without
				    	    	// any error being raised.
				    	    	while(!merkerReceivedOk)
				    	    	{	   	
				    	    		// Frame: 0x05, 0x75, byte 3 and then byte 2 of
				    	    		// merkerFieldData, then checkSum. Since 5 + 117 = 122,
				    	    		// checkSum = 134 − b2 − b3 makes the five values add up to
				    	    		// 256, the same total as the fixed StartLoggerStream and
				    	    		// StopLoggerStream frames.
				    	    		serialPort.Send(0x05);
				    	    		serialPort.Send(0x75); //Identifier
				    	    		serialPort.Send(merkerFieldData[3]);
				    	    		serialPort.Send(merkerFieldData[2]);
				    	    		serialPort.Send(checkSum); //Checksumme
				    	    		try{Thread.sleep(20);}catch(Exception e){}
				    	    		if(i2++ == 10){break;}
				    	    	}		    	    		
				    	    	
	    						// After the pause, timeout 200 leaves about 10 s for stream
	    						// records to arrive again; each runLoggerData call then sets it
	    						// back to 80.
	    						try{Thread.sleep(300);}catch(Exception e){}
	    						dataType=1;
			    	    		timeout=200;
	    						
	    						StartLoggerStream();	//Loggerstream starten
	    					}
	    				}
	    			});
	    			t.start();
		
			}
		}
    	
		return pin;
	}
	
    /**
     * Acts only when the value differs from currentLoggerStatus: 0 stops the log, 1 starts a new
     * log, and any other value is just stored. A stored nonzero value of any kind still makes
     * pinValueChanged add entries. A value that is not a Number throws ClassCastException at the
     * cast.
     */
    private IPin pinLoggerStatusChanged(IPin pin){
		
	    int i = ((Number) pin.getValue()).intValue();
	    if(i != currentLoggerStatus){
	    	if(i == 0){
	    		LoggerFunctions.onStop();
	    	}  else if(i == 1){
	    		LoggerFunctions.createNewLog();
	    	}
	    	currentLoggerStatus = i;
	    }
    	return pin; 
    }

	/**
	 * Attached to the sensor pins and to every pin that addNewPinsToConnector creates; while
	 * currentLoggerStatus is nonzero each value change becomes a log entry.
	 */
	private IPin pinValueChanged(IPin pin) {
		if(currentLoggerStatus != 0)
			LoggerFunctions.addNewEntry(pin);
		return pin;

	}

	
	/**
	 * Registered on the GPS pins. When a connection is added to one of them, pin 268630017 on the
	 * connector looked up by 92 and 4096 (0x5C and 0x1000, the same ids the sensor DataObjects
	 * carry) is set to 10 if its value is zero or less.
	 */
	private IPin pinConnectionAdded(IPin pin){
		IPin pinGpsRefreshIntervall = SystemApplicationManager.GetConnectorId(92L, 4096L).getPin(268630017L);
	    int i = ((Number) pinGpsRefreshIntervall.getValue()).intValue();
		
	    if(i <=0){
	    	pinGpsRefreshIntervall.setValue(10);
	    }
		return pin;
	}
	
    /**
     * Created without a looper argument, so it binds to the looper of the thread that runs the
     * constructor; the other three handlers are bound to the main looper.
     */
    private Handler timeoutHandler = new Handler();//Timeout Handler, notwendig für verzögerte Methoden-Ausführung
    private Handler timeHandler = new Handler(Looper.getMainLooper());
    private Handler connectionWatchdog = new Handler(Looper.getMainLooper());
    private Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeDateUpdater;///Datum und Zeit aktualisieren
    private CallbackWrapper pinValueChanged;
    private CallbackWrapper pinLoggerStatusChanged;
    /**
     * Starts at 0, so no log entries are written until the logger status pin receives a nonzero
     * value.
     */
    private int currentLoggerStatus;
	
	private CallbackWrapper pinTestPin;
	private CallbackWrapper pinAutoConnect;
	private EventHandler dataReceivedEvent;
	private EventHandler connectionLostEvent;
    private CallbackWrapper pinMacChanged;
    private CallbackWrapper pinDataBlocksToRefreshChanged;
    private CallbackWrapper pinLastUnitFoundChanged;
    private CallbackWrapper pinSerialNumberChanged;
    private CallbackWrapper pinConnectionAdded;
    
    private ICommunicationDriver serialPort;
    /**
     * Static, so every instance shares it. In this class only pinAutoConnect sets it, to 1, and
     * nothing resets it; after auto-connect has been used once, the watchdog keeps reopening the
     * port after each drop.
     */
    public static int ConnectionStatus = 0;
    /**
     * Points to the most recently constructed instance.
     */
    public static OldSerialConverter instance = null;
    private boolean loggerStreamStatus;
    private boolean handlerStop;
    /**
     * volatile because it is written on worker threads and read by handleTimeout on the looper
     * thread; true while connectToLogger runs from either the status pin or the timeout retry.
     */
    private volatile boolean isConnecting;
    /**
     * Cleared at the start of connectToLogger and set by a type 0x64 record; the handshake loop
     * polls it between requests.
     */
    private boolean informationReceived;
    IConnector ModuleConnector = null;
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;
    /**
     * UnitFound listeners are run by runLoggerData with a PageItem as sender when a unit appears;
     * UnitLost listeners are run by handleTimeout with this object as sender. Both receive null
     * event arguments.
     */
    public ArrayList<EventHandler> UnitFound = new ArrayList<EventHandler>();
    public ArrayList<EventHandler> UnitLost = new ArrayList<EventHandler>();
    private boolean received = false;
    private int sendPartPnt = 0;
    /**
     * Guards the paired writes of sendPartPnt and dataBlocksToRefreshArray in
     * pinDataBlocksToRefreshChanged.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * A single worker thread, so connect and disconnect requests from the status pin run one at a
     * time in the order the pin was written.
     */
    private final ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
    private int dataType = 1;
    
	/**
	 * Creates a pin for each sensor DataObject and links it to the source pin named by the
	 * object's ConnectTo fields with ImmediatelyAfterChange. Type holds a PinType ordinal, so
	 * PinType.values()[Type] turns it back into the enum; an ordinal out of range throws. The same
	 * objects are later placed in the receiver list, so addNewPinsToConnector calls CreatePin for
	 * them again.
	 */
	private void initSensorPins(){
		//Accelerometer Pins
		Connector module = ((Connector)ModuleConnector);
		for (DataObject i : sensorAccelerometerPins) {
			CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), i.PinIdentifier, PinType.values()[i.Type], 0, i.Name);
			CommunicationFunctions.CreatePinConnection(module, (int)i.ConnectToAppId, (int)i.ConnectToConnectorId, (int)i.ConnectToPinId, (int)module.getAppIdentifier(), (int)module.getIdentifier(), i.PinIdentifier, ConnectionType.ImmediatelyAfterChange);
        	getModuleConnector().getPin(i.PinIdentifier).addCallback(pinValueChanged);
		}
		
		//Gyroscop Pins
		for (DataObject i : sensorGyroscopPins) {
			CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), i.PinIdentifier, PinType.values()[i.Type], 0, i.Name);
			CommunicationFunctions.CreatePinConnection(module, (int)i.ConnectToAppId, (int)i.ConnectToConnectorId, (int)i.ConnectToPinId, (int)module.getAppIdentifier(), (int)module.getIdentifier(), i.PinIdentifier, ConnectionType.ImmediatelyAfterChange);
        	getModuleConnector().getPin(i.PinIdentifier).addCallback(pinValueChanged);
		}
		
		//GPS Pins
		for (DataObject i : sensorGPSPins) {
			CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), i.PinIdentifier, PinType.values()[i.Type], 0, i.Name);
			CommunicationFunctions.CreatePinConnection(module, (int)i.ConnectToAppId, (int)i.ConnectToConnectorId, (int)i.ConnectToPinId, (int)module.getAppIdentifier(), (int)module.getIdentifier(), i.PinIdentifier, ConnectionType.ImmediatelyAfterChange);
        	getModuleConnector().getPin(i.PinIdentifier).addCallback(pinValueChanged);        	
        	IPin pin = module.getPin(i.PinIdentifier);
            pin.addOnPinConnectionAddedCallback(pinConnectionAdded);
		}
		
		//Light Pins
		for (DataObject i : sensorLightPins) {
			CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), i.PinIdentifier, PinType.values()[i.Type], 0, i.Name);
			CommunicationFunctions.CreatePinConnection(module, (int)i.ConnectToAppId, (int)i.ConnectToConnectorId, (int)i.ConnectToPinId, (int)module.getAppIdentifier(), (int)module.getIdentifier(), i.PinIdentifier, ConnectionType.ImmediatelyAfterChange);
        	getModuleConnector().getPin(i.PinIdentifier).addCallback(pinValueChanged);		
		}
		
		//Pressure Pins
		for (DataObject i : sensorPressurePins) {
			CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), i.PinIdentifier, PinType.values()[i.Type], 0, i.Name);
			CommunicationFunctions.CreatePinConnection(module, (int)i.ConnectToAppId, (int)i.ConnectToConnectorId, (int)i.ConnectToPinId, (int)module.getAppIdentifier(), (int)module.getIdentifier(), i.PinIdentifier, ConnectionType.ImmediatelyAfterChange);
        	getModuleConnector().getPin(i.PinIdentifier).addCallback(pinValueChanged);
		}
		
		//Magnetic Pins
		for (DataObject i : sensorMagneticPins) {
			CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), i.PinIdentifier, PinType.values()[i.Type], 0, i.Name);
			CommunicationFunctions.CreatePinConnection(module, (int)i.ConnectToAppId, (int)i.ConnectToConnectorId, (int)i.ConnectToPinId, (int)module.getAppIdentifier(), (int)module.getIdentifier(), i.PinIdentifier, ConnectionType.ImmediatelyAfterChange);
		}
	}
    /**
     * Defaults to blocks 0 to 6 in the constructor; pinDataBlocksToRefreshChanged replaces the
     * whole array.
     */
    private Integer[] dataBlocksToRefreshArray;    
    /**
     * Holds the 16 merker flags in bits 0 to 15. It starts at 0 and changes only by XOR in
     * pinMerkerBitValueChanged, so it reflects local toggles, not values read back from the
     * controller.
     */
    private int merkerField;
    /**
     * Written by the receive path and read by the merker send loop on another thread.
     */
    private boolean merkerReceivedOk;
    /**
     * Runs every 50 ms on the looper. Once timeout drops below zero it is held at 0, so this block
     * repeats on every later tick until a 0x64 record or runLoggerData sets it back to 80. The
     * first branch reports a lost unit once, because it needs unitFound, which the block clears;
     * the second retries the handshake while the port is open but no unit has been seen.
     */
    private void handleTimeout()
    {    	
    	// Only OnStop sets handlerStop; the polling runnable checks it right after this method
    	// returns.
		if(--timeout < 0)
		{
			
			// Holding timeout at 0 keeps the next decrement at −1 instead of counting further
			// down.
			timeout = 0;
			
			if(!UnitLost.isEmpty() && unitFound)
			{
				for(EventHandler con : UnitLost)
					con.run(this,null);
				Extras.showNotification("Verbindung getrennt",R.drawable.icon_offline, Color.RED);
				timeoutDialog = Extras.showPopupWindow("Verbindung zum Steuergerät wurde getrennt.","Achtung");
			}
			else if(serialPort.IsConnected() && !unitFound)
			{
				// A handshake is already running, and its waits outlast the 4 s countdown.
				if(isConnecting){return;}
				
				// The retry waits 3 s on its own thread and then runs the same connectToLogger
				// handshake as the status pin, so the looper is never blocked.
				Thread t = new Thread(new Runnable()
				{
    				@Override
    				public void run(){
    					isConnecting = true;
			    		try{Thread.sleep(3000);}catch(Exception e){}			    		
    					connectToLogger();
    					isConnecting = false;
    				}
				});
				t.start();
			}
			// Clearing unitFound makes the next runLoggerData notify UnitFound listeners again;
			// clearing smartPhoneEnabledInfoShown lets the next 0x64 record rewrite the smartphone
			// pin.
			unitFound = false;
			received = true;
			timeoutSent = true;
			smartPhoneEnabledInfoShown = false;
		}
    }
	/**
	 * Popup shown by the lost-unit branch; runLoggerData dismisses it when data flows again.
	 */
	private AlertDialog timeoutDialog;
	boolean timeoutSent = false;
	boolean smartPhoneEnabledInfoShown =false;
	private Context mContext;
	@Override
	public void setContext(Context c) {
		mContext = c;
	}
	@Override
	public Context getContext() {
		return mContext;
	}
	boolean smartPhoneEnabled = true;
	/**
	 * Runs when the 0x64 handler copies the serial number into pin 268616961; clearing the flag
	 * lets the smartphone block that follows in the same handler run again.
	 */
	private IPin pinSerialNumberChanged(IPin pin) {
		smartPhoneEnabledInfoShown = false;
		return pin;
	}
	/**
	 * Loads the layout for item.loggerCode without any data. loadLoggerTypeFile also stores the
	 * type in lastLoggerType, so runLoggerData will not reload the same type again.
	 */
	public void SetNewLoggerVersion(PageItem item){
		this.loadLoggerTypeFile(item.loggerCode, null);
	}
	
	public void SetNewLoggerVersion(int loggerType){
		this.loadLoggerTypeFile(loggerType, null);
	}
	
	/**
	 * Returns the live receiver list, not a copy. With noConnectionString true a placeholder entry
	 * is placed at index 0; List.remove drops an earlier placeholder only if DataObject.equals
	 * matches it. loadLoggerTypeFile clears and refills the list, which drops any placeholder.
	 */
	public List<DataObject> GetDataObjectList(boolean noConnectionString){
		if(noConnectionString){			
			DataObject obj =  new DataObject("! Keine Verbindung !", 0, -1, -1, -1, 1, 0, -1, true);		
			dataObjectPinListReceiver.remove(obj);
			dataObjectPinListReceiver.add(0,obj);
		}
		return dataObjectPinListReceiver;
	}
	/**
	 * Works like GetDataObjectList with noConnectionString true, but on the sender list, which
	 * loadLoggerTypeFile refills with the merker entries.
	 */
	public List<DataObject> GetDataObjectListSender()
	{
		DataObject obj =  new DataObject("! Keine Verbindung !", 0, -1, -1, -1, 1, 0, -1, true);		
		dataObjectPinListSender.remove(obj);
		dataObjectPinListSender.add(0,obj);
		return dataObjectPinListSender;
	}
	
	/**
	 * The value is split at ';'. With at least three parts, they name a folder under
	 * ralretra/workspaces, which is created if missing; an empty folder leads to a second pin
	 * write.
	 */
	private IPin pinLastUnitFoundChanged(IPin pin){
		String unit = pin.getValue().toString();
		Connector module = ((Connector)getModuleConnector());		
		// WritePinValue is called with 70, 175, 268441344 and 0 before the folder check; an empty
		// folder leads to a second call with 60, 175, 268441344 and 30.
		CommunicationFunctions.WritePinValue(module, 70, 175L, 268441344L, 0);		
		for(int a = 0;a<SystemApplicationManager.AppCount();a++){
			final IApplication app = SystemApplicationManager.GetApplicationIndex(a);
			if(app.getAppId()<100){
			}
		}
		
		// With the text 1;1;400 that the 0x64 handler writes, t holds three parts and the folder
		// is ralretra/workspaces/1/1/400 under external storage; fewer than three parts skip the
		// folder step.
		String[] t = unit.split(";");
		
		if(t.length >= 3){
			String Linkpath= Environment.getExternalStorageDirectory().toString();			
			
			File f = new File(Linkpath + "/ralretra/workspaces/"+t[0]+"/"+t[1]+"/"+t[2]);
			
			if(!f.exists()){
					f.mkdirs();
			}
	        File file[] = f.listFiles();
	        if(file.length == 0){
	        	CommunicationFunctions.WritePinValue(module, 60, 175L, 268441344L, 30);
  			}
		}
		
		return pin;
	}

	@Override
	public void OnDelete() {
		
	}

	/**
	 * Accepts an Integer[] as it is or a single Integer wrapped in a one-element array; any other
	 * value type stores null as the block array.
	 */
	private IPin pinDataBlocksToRefreshChanged(IPin pin)
	{
			Integer[] val = null;
			if(pin.getValue() instanceof Integer[]){
				val = (Integer[])pin.getValue();
				val = (Integer[])val;
			} 
			else if(pin.getValue() instanceof Integer)
			{
				int i = Integer.parseInt(pin.getValue().toString());
				val = new Integer[]{i};
			}
			
			// The new array and the reset of sendPartPnt to 0 are written together under lock.
			lock.lock();
			sendPartPnt=0;
			dataBlocksToRefreshArray = val;
			lock.unlock();
			
		return pin;
	}
	
	/**
	 * An open port is closed by writing 0 to the status pin and reopened by writing 1 after the
	 * new address is set. Both writes go through pinCMMComConnectedChanged onto the single-thread
	 * executor, which runs the disconnect before the connect. A closed port only receives the new
	 * address.
	 */
	private IPin pinMacChanged(IPin pin){
		
    	boolean wasConnected = false;
	    IPin pinConnectionStatus  = getModuleConnector().getPin(268473088L);
		if(serialPort.IsConnected())
		{
			wasConnected = true;
			pinConnectionStatus.setValue(0);
		}
		serialPort.SetMACAddress(pin.getValue().toString());
		if(wasConnected)
		{
			pinConnectionStatus.setValue(1);
		}
		
		return pin;
	}
	public ICommunicationDriver getSerialPort(){
		return serialPort;
	}
	
	/**
	 * Writing 1 starts a thread that, if the port is closed, writes 1 to the status pin and sets
	 * ConnectionStatus so the watchdog keeps the link up; writing 0 does nothing here and leaves
	 * ConnectionStatus unchanged.
	 */
	private IPin pinAutoConnect(IPin pin)
	{
		if(((Number) pin.getValue()).intValue()==1)
		{
				//Tread der die Verbindung über den Verbindungs-Pin herstellt
		   		Thread t = new Thread(new Runnable(){
					@Override
					public void run(){
						/* Nur verbinden, wenn noch keine Verbindung besteht */
						if(!serialPort.IsConnected())
						{
							IPin pinConnect = getModuleConnector().getPin(268473088L);
							pinConnect.setValue(1);
							ConnectionStatus = 1;
						}
					}
				});
				
				t.start();
		}
				
		return pin;
	}
	
	/**
	 * Driver callback. If the status pin reads 0 and auto-connect pin 268612096 reads 1, a
	 * reconnect is posted 500 ms later on the main looper; autoConnectLoop checks the auto-connect
	 * pin again at that time, so turning it off in between cancels the attempt.
	 */
	private void connectionLostEvent(Object sender,EventArgs args)
	{
		IPin pinConnection  = getModuleConnector().getPin(268473088L);
		IPin pinAutoConnect  = getModuleConnector().getPin(268612096L);
		if(pinConnection == null)
			return;
		
		int isConnected = Integer.parseInt(pinConnection.getValue().toString());
		int autoConnect = ((Number) pinAutoConnect.getValue()).intValue();
		
		if(isConnected == 0 && autoConnect == 1)
			handler.postDelayed(new Runnable() {
			  public void run() {
				  autoConnectLoop();
			  }
			}, 500);
	}
	
	private void autoConnectLoop()
    {	
		IPin pinAutoConnect  = getModuleConnector().getPin(268612096L);
		int autoConnect = ((Number) pinAutoConnect.getValue()).intValue();
		if(autoConnect ==1)
		{
			IPin pinConnection  = getModuleConnector().getPin(268473088L);
			pinConnection.setValue(1);
		}
    }
	private int sendPart = 0;
	/**
	 * Driver callback for one record. Index 1 is the record type, and the last byte is excluded
	 * from every payload copied here. Types 0x6A and 0x6B are multi-block logger data, 105 is a
	 * single stream record, and the others fill fixed tables. Records shorter than 2 bytes are
	 * dropped.
	 */
	private void dataReceivedEvent(Object sender,EventArgs args)
	{
		Byte[] data = ((DataRecordReceivedEventArgs)args).DataRecordByte;
        
        if(data.length < 2)
        	return;
        
        // Byte 2 is 1 while more blocks follow and 0 on the last one; byte 3 is the block number.
        // Block 0 carries the logger type in bytes 8 and 9 and its payload starts at byte 8, later
        // blocks at byte 4. The length test guarantees these indexes exist.
        if(data[1] == 0x6A){	//Loggerdaten in mehreren Blöcken
        	if(data.length < 5 || (data[3] == 0 && data.length < 10))
        		return;
        	// The block number is only compared with 0; blocks are joined in arrival order, not
        	// sorted by this number.
        	int blockNumber = data[3];
        	byte[] b1 = new byte[2];
        	if(blockNumber == 0){
        		//Der erste Block wird eingelesen um den Loggertyp zu bestimmen
        		b1[0] = data[9];
        		b1[1] = data[8];
        		try{
        			loggerTypeTemp = BitConverter.toInt16(b1, 0);
        		} catch(Exception ex){     			
        		}
        	}
        	if(data[2] == 1){
        		//Weitere Blöcke folgen
        		moreBlocksAvailable = true;
        		Byte[] temp;
        		if(blockNumber == 0){
        			temp = Arrays.copyOfRange(data, 8, data.length-1);
        		} else{
        			temp = Arrays.copyOfRange(data, 4, data.length-1);
        		}           		
            	dataBlockList.add(temp);
        	} else if(data[2] == 0 && moreBlocksAvailable){
        		// A last block is used only if earlier blocks were collected, so a lone last block
        		// is ignored. The parts are joined in arrival order and passed to runLoggerData
        		// with the type read from block 0.
        		moreBlocksAvailable = false;
        		Byte[] temp = Arrays.copyOfRange(data, 4, data.length-1);
        		dataBlockList.add(temp);
        		Byte[] logData = new Byte[0];
        		for(Byte[] b: dataBlockList){
        			logData = Extras.concatByteArrays(logData, b);
        		}
        		dataBlockList.clear();        		
        		runLoggerData(logData, loggerTypeTemp);
        		Log.d("Data Size: ", logData.length + "");
        		// Reset so a sequence whose block 0 was lost is passed as type −1, which
        		// loadLoggerTypeFile turns into the names LOG03-1.txt and tril03-1.txt.
        		loggerTypeTemp = -1;
        	}        	
         } else if(data[1] == 0x6B){	//Loggerdaten in mehreren Blöcken
        	if(data.length < 5 || (data[3] == 0 && data.length < 10))
        		return;
        	int blockNumber = data[3];
           	 Log.d("Block No: ", blockNumber + "");
        	byte[] b1 = new byte[2];
        	if(blockNumber == 0){
        		//Der erste Block wird eingelesen um den Loggertyp zu bestimmen
        		b1[0] = data[9];
        		b1[1] = data[8];
        		try{
        			loggerTypeTemp = BitConverter.toInt16(b1, 0);
        		} catch(Exception ex){     			
        		}
        	}
        	if(data[2] == 1){
        		//Weitere Blöcke folgen
        		moreBlocksAvailable = true;
        		Byte[] temp;
        		if(blockNumber == 0){
        			temp = Arrays.copyOfRange(data, 8, data.length-1);
        		} else{
        			temp = Arrays.copyOfRange(data, 4, data.length-1);
        		}           		
            	dataBlockList.add(temp);
        	} else if(data[2] == 0 && moreBlocksAvailable){
        		moreBlocksAvailable = false;
        		Byte[] temp = Arrays.copyOfRange(data, 4, data.length-1);
        		dataBlockList.add(temp);
        		Byte[] logData = new Byte[0];
        		for(Byte[] b: dataBlockList){
        			logData = Extras.concatByteArrays(logData, b);
        		}
        		dataBlockList.clear();        		
        		runLoggerData(logData, loggerTypeTemp);
        		Log.d("Data Size: ", logData.length + "");
        		loggerTypeTemp = -1;
        	}        	
        } else if(data[1] == 105){
        	//Logger Daten
        	if(data.length < 8)
        		return;
        	// Byte 2 reports the stream state: 0 stopped, 2 started, and any other value leaves
        	// loggerStreamStatus as it was. The record is passed on as logger data in every case.
        	if(data[2] == 0){
        		Log.d("LoggerStream", "Der Loggerstream wurde gestoppt!");
        		loggerStreamStatus = false;
        	} else if(data[2] == 2){
        		Log.d("LoggerStream", "Der Loggerstream wurde gestartet!");
        		loggerStreamStatus = true;
        	}           
    		byte[] b1 = new byte[2];
    		int loggerType = -1;
    		// A byte 6 above 10 is read as a two-byte type, with byte 7 first in b1 and byte 6
    		// second; 10 or less is used directly, so a byte 6 of 3 gives type 3.
    		if(data[6] > 10){
	    		b1[0] = data[7];
	    		b1[1] = data[6];
	    		try{
	    			loggerType = BitConverter.toInt16(b1, 0);
	    		} catch(Exception ex){
	    			
	    		}
    		} else{
    			loggerType = data[6];
    		}
    		// The payload starts at byte 6, which runLoggerData then reads as its header length.
    		Byte[] dataByte = Arrays.copyOfRange(data, 6, data.length-1);
    		runLoggerData(dataByte, loggerType);
        } else{
        	// Any exception in these cases is swallowed, which also skips received = true; pins
        	// set before the failure keep their new values.
        	try{
	        	switch(data[1]){
		        	// connectToLogger waits for a record of this type; FillDataToPins fills the
		        	// unit pins first, and the code below reads them back.
		        	case 0x64:
		        		FillDataToPins(dataObjects6,data);
		        		int myUnitType = ((Number) getModuleConnector().getPin(1542L).getValue()).intValue();
		        		int myUnitManufacture = ((Number) getModuleConnector().getPin(1544L).getValue()).intValue();
		        		int myUnitType2 = ((Number) getModuleConnector().getPin(1552L).getValue()).intValue();
		        		int clientplatform = 400;
		            	String myText = myUnitManufacture + ";"+ myUnitType + ";"+ myUnitType2 + ";";
		            	myText = "1;1;"  + clientplatform;
		            	
	            	    // Writing the empty string first makes the next write differ from the
	            	    // previous value even when the same unit reports again. The text 1;1;400
	            	    // then reaches pinLastUnitFoundChanged.
	            	    IPin pinLastUnitFound  = getModuleConnector().getPin(268613122L);
	            	    pinLastUnitFound.setValue("");
	            	    pinLastUnitFound.setValue(myText);
	            	    
	            	    // Copying the serial number runs pinSerialNumberChanged, which clears
	            	    // smartPhoneEnabledInfoShown just before the check below.
	            	    int serialNumber = ((Number) getModuleConnector().getPin(1538).getValue()).intValue();
	            	    IPin pinSerialNumber  = getModuleConnector().getPin(268616961L);
	            	    pinSerialNumber.setValue(serialNumber);
	            	    				
	        				PageItem item = new PageItem();

	        				item.unitType = Integer.toString(myUnitType);
	        				item.manufacture = Integer.toString(myUnitManufacture);
	        				item.deviceCode = Integer.toString(myUnitType2);	        				
	        				// timeout 80 gives about 4 s before handleTimeout acts, and
	        				// informationReceived ends the connectToLogger retry loop.
	        				timeout =  80;
	        				informationReceived = true;
	        				
	            	    if(!smartPhoneEnabledInfoShown){
	            	    	// The smartphone pin is first written −1, then 1 or 0 from pin 1575,
	            	    	// which the FillDataToPins call above has just set from this record.
	            	    	int smartPhoneEnabledInt = ((Number) getModuleConnector().getPin(1575L).getValue()).intValue();
	            	    	IPin pinSmartPhoneEnabled = getModuleConnector().getPin(268616704);
	            	    	pinSmartPhoneEnabled.setValue(-1);
		        				if(smartPhoneEnabledInt == 1){
		        					smartPhoneEnabled=true;
		        					smartPhoneEnabledInfoShown = true;
		        					
			        	    		pinSmartPhoneEnabled.setValue(1);
		        				}
		        				else{
		        					pinSmartPhoneEnabled.setValue(0);
		        					smartPhoneEnabledInfoShown= true;
		        					smartPhoneEnabled = false;
		        				}
	            	    }
	        				
	        				timeoutSent = false;

		        		break;
		        	case 4:
		        		FillDataToPins(dataObjects1,data);
		        		break;
		        	case 11:
		        		FillDataToPins(dataObjects2,data);
		        		break;
		        	case 109:
		        		FillDataToPins(dataObjects4,data);
		        		break;
		        	case 111:
		        		FillDataToPins(dataObjects7,data);
		        		break;
		        	case 112:
		        		FillDataToPins(dataObjects5,data);
		        		break;
		        	// 117 is the acknowledgement the merker send loop waits for; types 4, 11, 109,
		        	// 111 and 112 above each fill their own table.
		        	case 117:
		        		merkerReceivedOk=true;
		        		Log.d("MerkerBits","Merkerbits wurden erfolgreich gesetzt!");
		        		break;
	        	}
	        	// Set for every type that reaches the switch, including types with no case.
	        	received = true;
        	} catch(Exception ex){
        		
        	}
        }
	}

	/**
	 * initSensorPins links each sensor entry to the source pin named by its ConnectTo fields;
	 * loadLoggerTypeFile later places the sensor groups after the unit table in the receiver list.
	 */
	private DataObject[] sensorAccelerometerPins = new DataObject[]
	{
			new DataObject("Beschleunigung X Wert [m/s\u00B2]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2050, true, 0x005C, 0x1000, 268620289),
			new DataObject("Beschleunigung Y Wert [m/s\u00B2]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2052, true, 0x005C, 0x1000, 268620545),
			new DataObject("Beschleunigung Z Wert [m/s\u00B2]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2054, true, 0x005C, 0x1000, 268620801),
			new DataObject("Beschleunigung Gesamt [m/s\u00B2]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2056, true, 0x005C, 0x1000, 268621057)
	};
	
	private DataObject[] sensorGyroscopPins = new DataObject[]
	{
			new DataObject("Gyroscope X Wert [rad/s]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2058, true, 0x005C, 0x1000, 268621825),
			new DataObject("Gyroscope Y Wert [rad/s]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2060, true, 0x005C, 0x1000, 268622081),
			new DataObject("Gyroscope Z Wert [rad/s]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2062, true, 0x005C, 0x1000, 268623873),
	};
	
	private DataObject[] sensorGPSPins = new DataObject[]
	{
			new DataObject("GPS: Breitengrad", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 33024, true, 0x005C, 0x1000, 268632065),
			new DataObject("GPS: Längengrad", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 33056, true, 0x005C, 0x1000, 268632321),
			new DataObject("Geschwindigkeit von GPS [m/s]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 33057, true, 0x005C, 0x1000, 268648193),
			new DataObject("Höhe von GPS [m]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 33058, true, 0x005C, 0x1000, 268648449)
	};
	
	private DataObject[] sensorLightPins = new DataObject[]
	{
			new DataObject("Lichtstärke [lux]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2068, true, 0x005C, 0x1000, 268627969)
	};

	private DataObject[] sensorPressurePins = new DataObject[]
	{
			new DataObject("Luftdruck v. Gerätesensor [hPa]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2070, true, 0x005C, 0x1000, 268628993),
			new DataObject("Höhe aus Luftdruck [m]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2072, true, 0x005C, 0x1000, 268647425)
	};
	
	private DataObject[] sensorMagneticPins = new DataObject[]
	{
			new DataObject("Magnetische Orientierung [Grad]", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 2074, false, 0x005C, 0x1000, 268647937),
	};
	
	/**
	 * Created by InitModulePins and written only by the timeDateUpdater loop; unlike the sensor
	 * entries they get no source connection.
	 */
	private DataObject[] timeDatePins = new DataObject[]{
			new DataObject("Aktuelle Zeit (hh:mm:ss)", PinType.String.ordinal(), 2, -1, 4, 1, 0, 268648707, false),
			new DataObject("Aktuelles Datum (dd:MM:yyyy)", PinType.String.ordinal(), 2, -1, 4, 1, 0, 268648963, false)
	};
	
	//Blöcke sind 16 Bit groß
	//Die Positionen (Offsets/Positionen) sind BIT Positionen, welche dann je nach Länge konvertiert werden
	//Für die korrekte Darstellung der 16 Merker müssen die Bytes vertauscht werden.
	private DataObject[] merkerBitsPins = new DataObject[]
	{
			new DataObject("Merker Bit #01", PinType.Int32.ordinal(), 2, 0, 2, 1, 0, 536872801, true),
			new DataObject("Merker Bit #02", PinType.Int32.ordinal(), 2, 1, 2, 1, 0, 536872817, true),
			new DataObject("Merker Bit #03", PinType.Int32.ordinal(), 2, 2, 2, 1, 0, 536872833, true),
			new DataObject("Merker Bit #04", PinType.Int32.ordinal(), 2, 3, 2, 1, 0, 536872849, true),
			new DataObject("Merker Bit #05", PinType.Int32.ordinal(), 2, 4, 2, 1, 0, 536872865, true),
			new DataObject("Merker Bit #06", PinType.Int32.ordinal(), 2, 5, 2, 1, 0, 536872881, true),
			new DataObject("Merker Bit #07", PinType.Int32.ordinal(), 2, 6, 2, 1, 0, 536872897, true),
			new DataObject("Merker Bit #08", PinType.Int32.ordinal(), 2, 7, 2, 1, 0, 536872913, true),
			new DataObject("Merker Bit #09", PinType.Int32.ordinal(), 2, 8, 2, 1, 0, 536872929, true),
			new DataObject("Merker Bit #10", PinType.Int32.ordinal(), 2, 9, 2, 1, 0, 536872945, true),
			new DataObject("Merker Bit #11", PinType.Int32.ordinal(), 2, 10, 2, 1, 0, 536872961, true),
			new DataObject("Merker Bit #12", PinType.Int32.ordinal(), 2, 11, 2, 1, 0, 536872977, true),
			new DataObject("Merker Bit #13", PinType.Int32.ordinal(), 2, 12, 2, 1, 0, 536872993, true),
			new DataObject("Merker Bit #14", PinType.Int32.ordinal(), 2, 13, 2, 1, 0, 536873009, true),
			new DataObject("Merker Bit #15", PinType.Int32.ordinal(), 2, 14, 2, 1, 0, 536873025, true),
			new DataObject("Merker Bit #16", PinType.Int32.ordinal(), 2, 15, 2, 1, 0, 536873041, true)
	};
	
	/**
	 * True from the first block with byte 2 = 1 until the last block of the sequence arrives.
	 */
	private boolean moreBlocksAvailable = false;
	/**
	 * Payload parts of the current multi-block sequence in arrival order; cleared once they are
	 * joined.
	 */
	private List<Byte[]> dataBlockList = new ArrayList<Byte[]>();
	int loggerTypeTemp = -1;
	/**
	 * Type whose files were last loaded; starting at −1 makes the first logger record of any other
	 * type load its files.
	 */
	private int lastLoggerType = -1;
	
	/** Verarbeitet empfangene Loggerdaten */
	private void runLoggerData(Byte[] loggerData, int loggerType){

		// Reloads the layout only when the type changes, so repeated records of one type reuse the
		// parsed files. The record then counts as proof the unit is present: the first one after
		// unitFound was cleared shows a notification, closes the timeout popup and notifies
		// UnitFound listeners.
		if(lastLoggerType != loggerType){
			this.loadLoggerTypeFile(loggerType, loggerData);
			lastLoggerType = loggerType;
		}
		DataObject[] logger = {};
		logger = new DataObject[dataObjectPinListReceiver.size()];
		dataObjectPinListReceiver.toArray(logger);
		Log.d("LoggerDataRec", " " + loggerData.length );			
		// An empty payload gives 0; otherwise the first payload byte is passed as the header
		// length.
		int headerLength = (loggerData.length > 0) ? loggerData[0] : 0;
		FillLoggerDataToPins(headerLength, loggerData);
		
    	// Pins 1542, 1544 and 1552 hold what the last 0x64 record filled, or their initial 0 if
    	// none has arrived; they feed the PageItem passed to listeners.
    	int myUnitType = ((Number) getModuleConnector().getPin(1542).getValue()).intValue();
		int myUnitManufacture = ((Number) getModuleConnector().getPin(1544).getValue()).intValue();
		int myUnitType2 = ((Number) getModuleConnector().getPin(1552).getValue()).intValue();
        
		PageItem item = new PageItem();
		item.unitType = Integer.toString(myUnitType);
		item.manufacture = Integer.toString(myUnitManufacture);
		item.deviceCode = Integer.toString(myUnitType2);
		
		if(!UnitFound.isEmpty() && !unitFound)
		{
			Extras.showNotification("Verbindung hergestellt",R.drawable.icon_online, Color.GREEN);
			if(timeoutDialog != null){
				timeoutDialog.dismiss();				
			}
			for(EventHandler con : UnitFound)
				con.run(item,null);
		}
		// timeout back to 80 keeps handleTimeout quiet for about 4 s after each logger record.
		unitFound = true;
		timeout =  80;
		unitFound = true;
		timeoutSent=false;
	    received=true;
	}
	
	/** Loggerstream wird gestoppt */
	private void StopLoggerStream(){
		// Sends 0x05, 0x69, 0x00, 0x01 and 145, which add up to 256; StartLoggerStream differs
		// only in 0x02 and 143. Nothing is sent while the port is closed.
		if(serialPort.IsConnected()){
    		serialPort.Send(0x05);//wird immer gesendet...
        	serialPort.Send(0x69);//LoggerStream-Befehl
        	serialPort.Send(0x0);
        	serialPort.Send(1);
        	
        	//Checksumme
        	serialPort.Send(145);
		}
	}

	/** Die Loggerdaten werden dem richtigen Byte Typen zugeteilt */
	private void FillLoggerDataToPins(int offset, Byte[] data){
		// Reads consecutive bit fields from the payload viewed as 32-bit words, taking each field
		// from the lowest free bits upward. The BitPos of each receiver entry holds its field
		// width from the tril file; entries with width 0 or less take no bits. Reading starts at
		// bit 8 of the first word and stops when the words run out.
		int bitStartPos = 8;
		int restbits = 32 - bitStartPos;
		int valueStartPos = 0;
		// Only whole groups of four bytes become words; one to three trailing bytes are ignored.
		int[] dataInt = new int[(data.length/4)]; //Durch 4 Teilen da int 32 bit
		int dataIntPos=0;
		
		try{
			// Each group is reversed in place before conversion, so the caller's array is changed
			// as well.
			for(int b = 0;b + 3<data.length;b=b+4){
				byte temp = data[b];
				data[b] = data[b+3];
				data[b+3] = temp;
				
				temp = data[b+1];
				data[b+1] = data[b+2];
				data[b+2] = temp;
				
				dataInt[dataIntPos] = BitConverter.toInt32(data, b);
				dataIntPos++;
			}
		} catch(Exception ex){
			
		}
		// Walks the receiver list in its stored order, so that order must match the field order in
		// the data.
		for(DataObject obj : dataObjectPinListReceiver){
			int bitCount = obj.BitPos;
			if(bitCount > 0){
				if(valueStartPos >= dataInt.length){
					break;
				}
				int value = 0;
				
				// Example: at bitStartPos 8 a 12-bit field is (w >> 8) & 0xFFF, which leaves
				// bitStartPos 20 and restbits 12; a field ending exactly at bit 32 moves reading
				// on to the next word.
				if(restbits >= bitCount){	//Bits reichen 	
					value = (dataInt[valueStartPos] >> bitStartPos) & bitMask[bitCount - 1];
			
					bitStartPos += bitCount;
					restbits -= bitCount;
					
					if(bitStartPos >= 32){
						bitStartPos = 0;
						valueStartPos += 1;
						restbits = 32;
					}
				} else{ //Bits reichen nicht, also vom letzten und aktuellen int Bits speichern
					// Example: with bitStartPos 24 (restbits 8) and width 12, the top 8 bits of
					// this word form the low part and bits 0 to 3 of the next word are shifted up
					// by 8; reading continues at bit 4 with restbits 28. The mask after >> removes
					// copied sign bits.
					value = dataInt[valueStartPos] >> bitStartPos; //Bits kürzen
					value = value & bitMask[restbits - 1]; //X bit maskieren
					valueStartPos += 1; //Ein Int weiterschalten
					if(valueStartPos >= dataInt.length){
						break;
					}
					bitStartPos = (bitCount - restbits); //bitStartPos anpassen
					value = value | ((dataInt[valueStartPos] & bitMask[bitStartPos - 1]) << restbits); //aktuellen Int bitweise abrufen
					restbits = 32 - bitStartPos; //bitStartPos erneut setzen
				}
				
				// Sign extension from the field's top bit: for width 12, 0xFFF becomes 4095 − 4095
				// − 1 = −1 and 0x800 becomes 2048 − 4095 − 1 = −2048.
				if(obj.isNegative){
					int mask = 1 << bitCount - 1;
					if((value & mask) != 0){
						value = value - bitMask[bitCount - 1] - 1;
					}
				}
				
				double valueWithFactor=0.0;
				// Factor is the tril factor already divided by 10 per leading zero, so a raw 1234
				// with factor 0.01 is written as 12.34.
				if(obj.Factor != 1)
				{
					valueWithFactor = value * obj.Factor;
				} else{
					valueWithFactor = value;
				}
				
				// Entries without a pin on the connector are decoded but not written; their bits
				// are still consumed.
				IPin pin = getModuleConnector().getPin(obj.PinIdentifier);
				if(pin != null)
				{
					pin.setValue(valueWithFactor);	                	    
				}
			}
		}
	}
	
	/**
	 * Builds the pin layout for a logger type from two files under external storage:
	 * LOG03<type>.txt lists the fields and tril03<type>.txt adds width, sign and factor. For type
	 * 12 the names are LOG0312.txt and tril0312.txt. If either file is missing, the lists and pins
	 * stay as they are; otherwise both lists are rebuilt even after a parse error, keeping the
	 * entries read so far.
	 */
	private void loadLoggerTypeFile(int loggerType, Byte[] loggerData){
		// Set before the file check, so a missing file is not looked up again on each record of
		// this type.
		lastLoggerType = loggerType;
		List<DataObject> dataObjectList = new ArrayList<DataObject>();
		String Linkpath = Environment.getExternalStorageDirectory().toString();
		String fileNameLog = Linkpath + "/ralretra/etc/com/de/LOG03" + loggerType + ".txt";
		String fileNameTril = Linkpath + "/ralretra/etc/com/de/tril03" + loggerType + ".txt";
		
		File fileLog = new File(fileNameLog);
		File fileTril = new File(fileNameTril);
		
		String str;
		DataInputStream dis = null;
		DataInputStream disTril = null;
		int debugLineRead = 0;
		String debugType = fileNameLog;
		if(!fileLog.exists() || !fileTril.exists()){
			Log.d("Logger Streamer", "Die Logger Text Datei \"LOG03" + loggerType + ".txt\" konnte nicht gefunden werden.");			
		} else{
			Log.d("Logger Streamer", "loadLoggerTypeFile()");			
			try{                	                	
            	dis = new DataInputStream(new FileInputStream(fileLog));
            	disTril = new DataInputStream(new FileInputStream(fileTril));
            	
            	while((str = dis.readLine()) != null){
            		if(str.equals("")){
            			continue;
            		}
            		// When a line holds several quoted strings, the last one becomes the name;
            		// group(0) includes the quotes, which are removed after the match is cut out
            		// of the line.
            		Pattern MY_PATTERN = Pattern.compile("\"(.*?)\"");
            		Matcher mat = MY_PATTERN.matcher(str);
            		String text = "";
            		while (mat.find()) {
            		    text = mat.group(0);
            		}	
            		str = str.replace(text, "");
            		text = text.replace("\"", "");
            		
            		String[] t = str.split(" ");            		
            		List<String> tt = new ArrayList<String>();
            		for(String s : t){
            			if(s.equals("") || s.equals(" ") || s.equals("   "))
            				continue;
            			else{
            				s = s.replace("\"","");
            				s = s.replace("\t","");
            				tt.add(s);
            			}
            		}
            		    
            		int pos = Integer.parseInt(tt.get(0));
            		int leadingZeros = Integer.parseInt(tt.get(1));
            		int pinIdentifier = Integer.parseInt(tt.get(2),16);
            		DataObject obj = null;
            		// The test is case-sensitive: only a name containing lowercase reserviert gets
            		// false as the last constructor argument.
            		if(text.contains("reserviert")){
            			obj = new DataObject(text, PinType.Int16.ordinal(), pos, -1, 2, 1, 0, pinIdentifier, false);
            		} else{
            			obj = new DataObject(text, PinType.Int16.ordinal(), pos, -1, 2, 1, 0, pinIdentifier, true);
            		}
            		obj.LeadingZeros = leadingZeros;
            		// Entries keep file order; tril lines address them by 1-based position, and
            		// this order sets the bit order used by FillLoggerDataToPins.
            		dataObjectList.add(obj);
            		debugLineRead++;
            	}            	
            	debugType = fileNameTril;
            	debugLineRead = 0;
            	// Lines starting with ';' and empty lines are skipped; the rest are cut before the
            	// first ';', which also drops the character in front of it. A line with no ';'
            	// makes substring throw and ends reading at the catch below.
            	while ((str = disTril.readLine()) != null){ 
            		if(str.startsWith(";") || str.equals("")){
            			continue;
            		}
            		str = str.substring(0, str.indexOf(";")-1);	
            		String[] t = str.split(" ");
            		List<String> tt = new ArrayList<String>();
            		for(String s : t){
            			if(s.equals("") || s.equals(" ") || s.equals("  ") || s.equals("   "))
            				continue;
            			else{
            				s = s.replace(" ","");
            				tt.add(s);
            			}
            		}
            		
            		// Missing or unparsable tokens keep these defaults: position 0, width 0,
            		// unsigned, factor 1. Position 0 reaches get(−1), which throws and ends
            		// reading.
            		int tpos = 0;
            		int bitCount = 0;
            		int isNegativ = 0;            		
            		double factor = 1.0d;
            		try{
            			tpos = Integer.parseInt(tt.get(0));
            		} catch(Exception ex){
            			
            		}
            		try{
            			bitCount = Integer.parseInt(tt.get(1));
            		} catch(Exception ex){
            			
            		}
            		try{
            			isNegativ = Integer.parseInt(tt.get(2));
            		} catch(Exception ex){
            			
            		}
            		try{
            			factor = Double.parseDouble(tt.get(3));
            		} catch(Exception ex){
            			
            		}
            		
            		// Example: factor 1 with LeadingZeros 2 is divided twice and stored as 0.01.
            		DataObject obj = dataObjectList.get(tpos - 1);
            		obj.BitPos = bitCount;
            		for(int i = 0; i < obj.LeadingZeros; i++){
            			factor = factor / 10;
            		}
            		obj.Factor = factor;
            		obj.isNegative = (isNegativ == 1) ? true : false;
            		debugLineRead++;
            	}
            } catch(Exception ex){
            	Log.d("Fehler in Loggerdatei","Datei " + debugType + "\nhat in Zeile " + debugLineRead + " einen Fehler verursacht.");
    			ex.printStackTrace();
            } finally{
            	try{ if(dis != null) dis.close(); } catch(Exception e){}
            	try{ if(disTril != null) disTril.close(); } catch(Exception e){}
            }
			// The receiver list is rebuilt as the unit table, the sensor groups and then the file
			// entries.
			dataObjectPinListReceiver.clear();
			dataObjectPinListReceiver.addAll(Arrays.asList(dataObjects6));
			dataObjectPinListReceiver.addAll(Arrays.asList(sensorAccelerometerPins));
			dataObjectPinListReceiver.addAll(Arrays.asList(sensorGyroscopPins));
			dataObjectPinListReceiver.addAll(Arrays.asList(sensorGPSPins));
			dataObjectPinListReceiver.addAll(Arrays.asList(sensorLightPins));
			dataObjectPinListReceiver.addAll(Arrays.asList(sensorPressurePins));
			dataObjectPinListReceiver.addAll(Arrays.asList(sensorMagneticPins));

			dataObjectPinListReceiver.addAll(dataObjectList);
			
			dataObjectPinListSender.clear();
			dataObjectPinListSender.addAll(Arrays.asList(merkerBitsPins));
			this.addNewPinsToConnector();
		}
	}
	
	/**
	 * Called after each layout load; every receiver entry gets a pin and pinValueChanged,
	 * including unit and sensor entries whose pins InitModulePins already created.
	 */
	private void addNewPinsToConnector(){
		Connector module = ((Connector)ModuleConnector);
		for(DataObject obj : dataObjectPinListReceiver){    	
	        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), (int)module.getIdentifier(), obj.PinIdentifier, PinType.values()[obj.Type], 0, obj.Name);        
	        	getModuleConnector().getPin(obj.PinIdentifier).addCallback(pinValueChanged);
		}	
	}
		
	/**
	 * Deletes the pins of the entries currently in the receiver list, so it reaches old pins only
	 * if it runs before loadLoggerTypeFile replaces that list.
	 */
	private void removeOldPinsFromConnector(){
		Connector module = ((Connector)ModuleConnector);
		for(DataObject obj : dataObjectPinListReceiver){
			CommunicationFunctions.DeletePin(module, (int)module.getAppIdentifier(), (int)module.getIdentifier(), obj.PinIdentifier);
		}
	}
	/**
	 * Writes each table entry that has a pin on the connector and skips the rest. Byte positions
	 * count from the start of the record, type byte included. An index past the end of the record
	 * throws out of this loop, and the caller's catch stops at that entry.
	 */
	public void FillDataToPins(DataObject[] dataObjects, Byte[] values)
	{		
	    for(DataObject obj: dataObjects)
	    {	        
	    	IPin pin = getModuleConnector().getPin(obj.PinIdentifier);
	    	if(pin != null)
	    	{
	    		smartPhoneEnabled = true;
	    		if(!smartPhoneEnabled && 
	    				pin.getIdentifier() != 612L && 
	    				pin.getIdentifier() != 372L &&
	    				pin.getIdentifier() != 1538L &&
	    				pin.getIdentifier() != 1542L &&
	    				pin.getIdentifier() != 1544L &&
	    				pin.getIdentifier() != 1552L &&
	    				pin.getIdentifier() != 1554L &&
	    				pin.getIdentifier() != 1555L &&
	    				pin.getIdentifier() != 1556L &&
	    				pin.getIdentifier() != 1558L &&
	    				pin.getIdentifier() != 1575L && 
	    				pin.getIdentifier() != 1584L && 
	    				pin.getIdentifier() != 1586L 
	    			)
	    		{
	    			switch(PinType.values()[obj.Type])
	    			{
	    				case String:
	    					pin.setValue( "");		                	    			
	    					break;
	    					default:
	    						pin.setValue(0);	
	    						break;
	    			}
	    		}
	    		else
	    		{
		    		switch(PinType.values()[obj.Type])
		    		{
		    			case String:
		    				// Each of the ByteCount bytes from BytePos becomes one char of the
		    				// text.
		    				char[] chars = new char[obj.ByteCount];
		    				for(int b = 0;b<obj.ByteCount;b++)
		    				{
		    					chars[b] = (char) values[obj.BytePos+b].byteValue();
		    				}
		    				String str = new String(chars);
		    		        pin.setValue( str);		                	    			
		    				break;
		    			// The byte is signed, so 0xFF is written as −1.
		    			case Byte:
		    				byte temp = values[obj.BytePos];
		    				pin.setValue((int) temp);
		    				break;
		    			// Takes the bytes at BytePos + 1 and BytePos in that order, scales by
		    			// Factor, adds Offset and truncates to int. A BitPos other than −1 reports
		    			// only that bit as 0 or 1, so BitPos 2 of the value 6 (binary 110) gives
		    			// 1.
		    			case Int16:
				    		byte[] b1 = new byte[2];
				    		b1[0] = values[obj.BytePos + 1];
				    		b1[1] = values[obj.BytePos];
				    		try{
				    			int value = (int)(BitConverter.toInt16(b1, 0) * obj.Factor + obj.Offset);
				    			if(obj.BitPos == -1){
				        			pin.setValue(value);
				    			} else{
				    				int valueMasked = (1 << obj.BitPos) & value;
				    				pin.setValue((valueMasked > 0) ? 1 : 0);
				    			}
				    		} catch(Exception ex){
				    			
				    		}
		    				break;
		    			// ByteCount bytes are copied into a zero-filled 4-byte buffer, which is
		    			// reversed before toInt32.
		    			case Int32:
				    		byte[] b2 = new byte[4];				    		
				    		for(int b = 0;b<obj.ByteCount;b++)
		    				{
		    					b2[b] = values[obj.BytePos+b];		    					
		    				}
				    		try{
				    			// The (int) cast of the scaled double clamps it to the int range
				    			// before it is widened to long.
				    			long v = (long)(int)((long)BitConverter.toInt32(CommunicationFunctions.ReverseArray(b2), 0) * obj.Factor + obj.Offset);
				    			pin.setValue(v);
				    		} catch(Exception ex){
				    			
				    		}
		    				break;
		    			case Float32:
		    				
		    				break;
		    			case Float64:
		    				
		    				break;
		    		}
	    		}
	    	}
	    }
	}
	
	/**
	 * Both lists are live: the GetDataObjectList methods return them directly, and
	 * loadLoggerTypeFile clears and refills them.
	 */
	List<DataObject> dataObjectPinListSender = new ArrayList<DataObject>(100);
	
	List<DataObject> dataObjectPinListReceiver = new ArrayList<DataObject>(100);
	
	/**
	 * Filled from records of type 4.
	 */
	private DataObject[] dataObjects1 = new DataObject[] {
            new DataObject("Reserviert", PinType.Int16.ordinal(), 2, -1, 2, 1, 0, 258, false),
            new DataObject("Save in Flash", PinType.Int16.ordinal(), 4, -1, 2, 1, 0, 260, false),
            new DataObject("Reserviert", PinType.Int16.ordinal(), 6, -1, 4, 1, 0, 262, false),
            new DataObject("Motorstatus", PinType.Int16.ordinal(), 10, -1, 2, 1, 0, 272, false),            
            new DataObject("Drehzahl", PinType.Int16.ordinal(), 12, -1, 2, 1, 0, 274, true),
            new DataObject("Reserviert", PinType.Int16.ordinal(), 14, -1, 4, 1, 0, 276, false),            
            new DataObject("Zeit nach Start bis Ende Warmlauf", PinType.Int16.ordinal(), 18, -1, 2, 1, 0, 280, true),
            new DataObject("interne Temperatur", PinType.Int16.ordinal(), 20, -1, 2, 1, 0, 288, true),
            new DataObject("Reserviert", PinType.Int16.ordinal(), 22, -1, 2, 1, 0, 290, true),
            new DataObject("Leerlaufsteller 0 = -100%, 255 = 100%", PinType.Int16.ordinal(), 24, -1, 2, 1, 0, 292, true),
            new DataObject("Anzahl der Störimpulse", PinType.Int16.ordinal(), 26, -1, 2, 1, 0, 294, true),
            new DataObject("Luftmasse 0..1023", PinType.Int16.ordinal(), 28, -1, 2, 1, 0, 296, true),
            new DataObject("Ladedruck Ausg. 0..255 (255 = 100%)", PinType.Int16.ordinal(), 30, -1, 2, 1, 0, 304, true),
            new DataObject("Anzahl der Drehzahlfehler", PinType.Int16.ordinal(), 32, -1, 2, 1, 0, 306, true),
            new DataObject("Einspritzzeit", PinType.Int16.ordinal(), 34, -1, 2, 1, 0, 308, true),            				
            new DataObject("Zündwinkel", PinType.Int16.ordinal(), 36, -1, 2, 1, 0, 310, true),
            new DataObject("Reserviert", PinType.Int16.ordinal(), 38, -1, 2, 1, 0, 312, false),
            new DataObject("Spannung Drosselklappe 0..1023", PinType.Int16.ordinal(), 40, -1, 2, 1, 0, 320, true),
            new DataObject("Batteriespannung 0..1023", PinType.Int16.ordinal(), 42, -1, 2, 1, 0, 322, true),
            new DataObject("Spannung Lambdasonde 0..1023", PinType.Int16.ordinal(), 44, -1, 2, 1, 0, 324, true),
            new DataObject("Spannung Motortemperatur 0..1023", PinType.Int16.ordinal(), 46, -1, 2, 1, 0, 326, true),
            new DataObject("Spannung Lufttemperatur 0..1023", PinType.Int16.ordinal(), 48, -1, 2, 1, 0, 328, true),
            new DataObject("Spannung ext. Luftdrucksensor 0..1023", PinType.Int16.ordinal(), 50, -1, 2, 1, 0, 336, true),
            new DataObject("Spannung int. Luftdrucksensor 0..1023", PinType.Int16.ordinal(), 52, -1, 2, 1, 0, 338, true),
            new DataObject("Spannung Luftmassensensor 0..1023", PinType.Int16.ordinal(), 54, -1, 2, 1, 0, 340, true),
            new DataObject("Reserviert", PinType.Int16.ordinal(), 56, -1, 18, 1, 0, 342, false),
            new DataObject("Drosselklappe 0..90", PinType.Int16.ordinal(), 74, -1, 2, 1, 0, 372, true),
            new DataObject("Motortemperatur", PinType.Int16.ordinal(), 76, -1, 2, 1, 0, 374, true),
            new DataObject("Batteriespannung", PinType.Int16.ordinal(), 78, -1, 2, 1, 0, 376, true),
            new DataObject("Lufttemperatur", PinType.Int16.ordinal(), 80, -1, 2, 1, 0, 384, true),            				
            new DataObject("Luftdruck", PinType.Int16.ordinal(), 82, -1, 2, 1, 0, 386, true),
            new DataObject("Sensor OK", PinType.Int16.ordinal(), 84, -1, 2, 1, 0, 388, false),
    };
	
	/**
	 * Filled from records of type 11.
	 */
	private DataObject[] dataObjects2 = new DataObject[] {
	            new DataObject("Reserviert", PinType.Int16.ordinal(), 2, -1, 8, 1, 0, 514, false),
	            new DataObject("Einspritzmenge aus Luftmasse", PinType.Int16.ordinal(), 10, -1, 2, 1, 0, 528, true),
	            new DataObject("Einspritzmenge aus Luftmassenkorrekturkennfeld", PinType.Int16.ordinal(), 12, -1, 2, 1, 0, 530, true),
	            new DataObject("Einspritzmenge aus Grundkennfeld", PinType.Int16.ordinal(), 14, -1, 2, 1, 0, 532, true),
	            new DataObject("Einspritzmenge aus Saugrohrunterdruckkennlinie", PinType.Int16.ordinal(), 16, -1, 2, 1, 0, 534, true),
	            new DataObject("Einspritz Grundmenge", PinType.Int16.ordinal(), 18, -1, 2, 1, 0, 536, true),            				
	            new DataObject("Einspritzmenge aus Luftkorrektur", PinType.Int16.ordinal(), 20, -1, 2, 1, 0, 544, true),
	            new DataObject("Einspritzmenge aus Leerlaufsteller", PinType.Int16.ordinal(), 22, -1, 2, 1, 0, 546, true),
	            new DataObject("Einspritzmenge aus Warmlaufkennlinie", PinType.Int16.ordinal(), 24, -1, 2, 1, 0, 548, true),
	            new DataObject("Einspritzmenge aus Beschleunigungsanreicherung", PinType.Int16.ordinal(), 26, -1, 2, 1, 0, 550, true),            				
	            new DataObject("Einschaltzeit der E-Ventile", PinType.Int16.ordinal(), 28, -1, 2, 1, 0, 552, true),
	            new DataObject("Einspritzmenge aus Race-Schalter", PinType.Int16.ordinal(), 30, -1, 2, 1, 0, 560, true),
	            new DataObject("Einspritzmenge aus Lambdaregelung", PinType.Int16.ordinal(), 32, -1, 2, 1, 0, 562, true),
	            new DataObject("Zündwinkel aus Zündungskennfeld", PinType.Int16.ordinal(), 34, -1, 2, 1, 0, 564, true),
	            new DataObject("Zündwinkel aus Lufttemperaturkennlinie", PinType.Int16.ordinal(), 36, -1, 2, 1, 0, 566, true),            				
	            new DataObject("Zündwinkel aus Luftdruckkennlinie", PinType.Int16.ordinal(), 38, -1, 2, 1, 0, 568, true),
	            new DataObject("Zündwinkel aus Motortemperaturkennlinie", PinType.Int16.ordinal(), 40, -1, 2, 1, 0, 576, true),
	            new DataObject("Zündwinkel aus Beschleunigung", PinType.Int16.ordinal(), 42, -1, 2, 1, 0, 578, true),
	            new DataObject("Zündwinkel aus Race-Schalter", PinType.Int16.ordinal(), 44, -1, 2, 1, 0, 580, true),
	            new DataObject("Gesamtzeit in 26ms", PinType.Int32.ordinal(), 46, -1, 4, 1, 0, 582, true),
	            new DataObject("Gesamtzahl der Umdrehungen", PinType.Int32.ordinal(), 50, -1, 4, 1, 0, 592, true),
	            new DataObject("Benzinverbrauch (0.1 l/h)", PinType.Int16.ordinal(), 54, -1, 2, 1, 0, 596, true),
	            new DataObject("Anzahl der Fehler im Fehlerspeicher", PinType.Int16.ordinal(), 56, -1, 2, 1, 0, 598, true),
	            new DataObject("Spannung Gaspedal 1", PinType.Int16.ordinal(), 58, -1, 2, 1, 0, 600, true),            				
	            new DataObject("Spannung Gaspedal 2", PinType.Int16.ordinal(), 60, -1, 2, 1, 0, 608, true),
	            new DataObject("Solldrosselklappe", PinType.Int16.ordinal(), 62, -1, 2, 1, 0, 610, true),
	            new DataObject("Drosselklappenposition 1/10 Grad", PinType.Int16.ordinal(), 64, -1, 2, 1, 0, 612, true),
	            new DataObject("Lambda 2", PinType.Int16.ordinal(), 66, -1, 2, 1, 0, 614, true),
	            new DataObject("Ext. Luftdruck", PinType.Int16.ordinal(), 68, -1, 2, 1, 0, 616, true),            				
	            new DataObject("Reserviert", PinType.Int16.ordinal(), 70, -1, 2, 1, 0, 624, true),
	            new DataObject("Düsenöffnungsdauer (1/10%)", PinType.Int16.ordinal(), 72, -1, 2, 1, 0, 626, true),
	            new DataObject("Solldrosselklappe", PinType.Int16.ordinal(), 74, -1, 2, 1, 0, 628, true),
	            new DataObject("E-Gas Ausgang", PinType.Int16.ordinal(), 76, -1, 2, 1, 0, 630, true),
	            new DataObject("Fahrzeuggeschwindigkeit", PinType.Int16.ordinal(), 78, -1, 2, 1, 0, 632, true),            				
	            new DataObject("Ladedruckreduzierung", PinType.Int16.ordinal(), 80, -1, 2, 1, 0, 640, true),
	            new DataObject("Temperatur Lambdasonde 1", PinType.Int16.ordinal(), 82, -1, 2, 1, 0, 642, true),
	            new DataObject("Anzahl d. Datensätze im Loggerflash", PinType.Int32.ordinal(), 84, -1, 4, 1, 0, 644, true),
	            new DataObject("Spannung Abgastemperatur 1 0..1023", PinType.Int16.ordinal(), 88, -1, 2, 1, 0, 648, true),            				
	            new DataObject("Spannung Abgastemperatur 2 0..1023", PinType.Int16.ordinal(), 90, -1, 2, 1, 0, 656, true),
	            new DataObject("Abgastemperatur 1", PinType.Int16.ordinal(), 92, -1, 2, 1, 0, 658, true),
	            new DataObject("Abgastemperatur 2", PinType.Int16.ordinal(), 94, -1, 2, 1, 0, 660, true),
	            new DataObject("Soll-Lambda 1", PinType.Int16.ordinal(), 96, -1, 2, 1, 0, 662, true),            				
	            new DataObject("Lambda 1", PinType.Int16.ordinal(), 98, -1, 2, 1, 0, 664, true),
	    };
	
    /**
     * Entry n − 1 has the lowest n bits set; the last literal is the int −1, so a 32-bit field
     * keeps every bit.
     */
    private int[] bitMask = new int[] {
            0x1,
            0x3,
            0x7,
            0xF,

            0x1F,
            0x3F,
            0x7F,
            0xFF,

            0x1FF,
            0x3FF,
            0x7FF,
            0xFFF,

            0x1FFF,
            0x3FFF,
            0x7FFF,
            0xFFFF,
            
            0x1FFFF,
            0x3FFFF,
            0x7FFFF,
            0xFFFFF,
            
            0x1FFFFF,
            0x3FFFFF,
            0x7FFFFF,
            0xFFFFFF,
            
            0x1FFFFFF,
            0x3FFFFFF,
            0x7FFFFFF,
            0xFFFFFFF,
            
            0x1FFFFFFF,
            0x3FFFFFFF,
            0x7FFFFFFF,
            0xFFFFFFFF
            };
	
	private DataObject[] dataObjects3 = new DataObject[] {
	};
	
	/**
	 * Filled from records of type 109.
	 */
	private DataObject[] dataObjects4 = new DataObject[] {
            new DataObject("Analoge Spannung 1", PinType.Int16.ordinal(), 2, -1, 2, 1, 0, 1024, true),
            new DataObject("Analoge Spannung 2", PinType.Int16.ordinal(), 4, -1, 2, 1, 0, 1026, true),            				
            new DataObject("Analoge Spannung 3", PinType.Int16.ordinal(), 6, -1, 2, 1, 0, 1028, true),
            new DataObject("Analoge Spannung 4", PinType.Int16.ordinal(), 8, -1, 2, 1, 0, 1030, true),
            new DataObject("Analoge Spannung 5", PinType.Int16.ordinal(), 10, -1, 2, 1, 0, 1032, true),            				
            new DataObject("Analoge Spannung 6", PinType.Int16.ordinal(), 12, -1, 2, 1, 0, 1040, true),
            new DataObject("Analoge Spannung 7", PinType.Int16.ordinal(), 14, -1, 2, 1, 0, 1042, true),
            new DataObject("Analoge Spannung 8", PinType.Int16.ordinal(), 16, -1, 2, 1, 0, 1044, true),            				
            new DataObject("Analoge Spannung 9", PinType.Int16.ordinal(), 18, -1, 2, 1, 0, 1046, true),
            new DataObject("Analoge Spannung 10", PinType.Int16.ordinal(), 20, -1, 2, 1, 0, 1048, true),
            new DataObject("Analoge Spannung 11", PinType.Int16.ordinal(), 22, -1, 2, 1, 0, 1056, true),            				
            new DataObject("Analoge Spannung 12", PinType.Int16.ordinal(), 24, -1, 2, 1, 0, 1058, true),
            new DataObject("Analoge Spannung 13", PinType.Int16.ordinal(), 26, -1, 2, 1, 0, 1060, true),
            new DataObject("Analoge Spannung 14", PinType.Int16.ordinal(), 28, -1, 2, 1, 0, 1062, true),            				
            new DataObject("Analoge Spannung 15", PinType.Int16.ordinal(), 30, -1, 2, 1, 0, 1064, true),
            new DataObject("Analoge Spannung 16", PinType.Int16.ordinal(), 32, -1, 2, 1, 0, 1072, true), 
            new DataObject("Analoge Spannung 17", PinType.Int16.ordinal(), 34, -1, 2, 1, 0, 1074, true),            				
            new DataObject("Analoge Spannung 18", PinType.Int16.ordinal(), 36, -1, 2, 1, 0, 1076, true),
            new DataObject("Analoge Spannung 19", PinType.Int16.ordinal(), 38, -1, 2, 1, 0, 1078, true),
            new DataObject("Analoge Spannung 20", PinType.Int16.ordinal(), 40, -1, 2, 1, 0, 1080, true),            				
            new DataObject("Analoge Spannung 21", PinType.Int16.ordinal(), 42, -1, 2, 1, 0, 1088, true),
            new DataObject("Analoge Spannung 22", PinType.Int16.ordinal(), 44, -1, 2, 1, 0, 1090, true),
            new DataObject("Analoge Spannung 23", PinType.Int16.ordinal(), 46, -1, 2, 1, 0, 1092, true),            				
            new DataObject("Analoge Spannung 24", PinType.Int16.ordinal(), 48, -1, 2, 1, 0, 1094, true),
	};
	
	/**
	 * Filled from records of type 112.
	 */
	private DataObject[] dataObjects5 = new DataObject[] {
			new DataObject("Digitaler Ausgang 1", PinType.Int16.ordinal(), 2, 0, 2, 1, 0, 1282, true),
            new DataObject("Digitaler Ausgang 2", PinType.Int16.ordinal(), 2, 1, 2, 1, 0, 1284, true),
            new DataObject("Digitaler Ausgang 3", PinType.Int16.ordinal(), 2, 2, 2, 1, 0, 1286, true),
            new DataObject("Digitaler Ausgang 4", PinType.Int16.ordinal(), 2, 3, 2, 1, 0, 1288, true),
            new DataObject("Digitaler Ausgang 5", PinType.Int16.ordinal(), 2, 4, 2, 1, 0, 1296, true),
            new DataObject("Digitaler Ausgang 6", PinType.Int16.ordinal(), 2, 5, 2, 1, 0, 1298, true),
            new DataObject("Digitaler Ausgang 7", PinType.Int16.ordinal(), 2, 6, 2, 1, 0, 1300, true),
            new DataObject("Digitaler Ausgang 8", PinType.Int16.ordinal(), 2, 7, 2, 1, 0, 1302, true),
            new DataObject("Digitaler Ausgang 9", PinType.Int16.ordinal(), 2, 8, 2, 1, 0, 1304, true),
            new DataObject("Digitaler Ausgang 10", PinType.Int16.ordinal(), 2, 9, 2, 1, 0, 1312, true),
            new DataObject("Digitaler Ausgang 11", PinType.Int16.ordinal(), 2, 10, 2, 1, 0, 1314, true),
            new DataObject("Digitaler Ausgang 12", PinType.Int16.ordinal(), 2, 11, 2, 1, 0, 1316, true),
            new DataObject("Digitaler Ausgang 13", PinType.Int16.ordinal(), 2, 12, 2, 1, 0, 1318, true),
            new DataObject("Digitaler Ausgang 14", PinType.Int16.ordinal(), 2, 13, 2, 1, 0, 1320, true),
            new DataObject("Digitaler Ausgang 15", PinType.Int16.ordinal(), 2, 14, 2, 1, 0, 1328, true),
            new DataObject("Digitaler Ausgang 16", PinType.Int16.ordinal(), 2, 15, 2, 1, 0, 1330, true),
            new DataObject("Digitaler Ausgang 17", PinType.Int16.ordinal(), 4, 0, 2, 1, 0, 1332, true),
            new DataObject("Digitaler Ausgang 18", PinType.Int16.ordinal(), 4, 1, 2, 1, 0, 1334, true),
            new DataObject("Digitaler Ausgang 19", PinType.Int16.ordinal(), 4, 2, 2, 1, 0, 1336, true),
            new DataObject("Digitaler Ausgang 20", PinType.Int16.ordinal(), 4, 3, 2, 1, 0, 1344, true),
            new DataObject("Digitaler Ausgang 21", PinType.Int16.ordinal(), 4, 4, 2, 1, 0, 1346, true),
            new DataObject("Digitaler Ausgang 22", PinType.Int16.ordinal(), 4, 5, 2, 1, 0, 1348, true),
            new DataObject("Digitaler Ausgang 23", PinType.Int16.ordinal(), 4, 6, 2, 1, 0, 1350, true),
            new DataObject("Digitaler Ausgang 24", PinType.Int16.ordinal(), 4, 7, 2, 1, 0, 1352, true),
            new DataObject("Digitaler Ausgang 25", PinType.Int16.ordinal(), 4, 8, 2, 1, 0, 1360, true),
            new DataObject("Digitaler Ausgang 26", PinType.Int16.ordinal(), 4, 9, 2, 1, 0, 1362, true),
            new DataObject("Digitaler Ausgang 27", PinType.Int16.ordinal(), 4, 10, 2, 1, 0, 1364, true),
            new DataObject("Digitaler Ausgang 28", PinType.Int16.ordinal(), 4, 11, 2, 1, 0, 1366, true),
            new DataObject("Digitaler Ausgang 29", PinType.Int16.ordinal(), 4, 12, 2, 1, 0, 1368, true),
            new DataObject("Digitaler Ausgang 30", PinType.Int16.ordinal(), 4, 13, 2, 1, 0, 1376, true),
            new DataObject("Digitaler Ausgang 31", PinType.Int16.ordinal(), 4, 14, 2, 1, 0, 1378, true),
            new DataObject("Digitaler Ausgang 32", PinType.Int16.ordinal(), 4, 15, 2, 1, 0, 1380, true),          		
	        new DataObject("Digitaler Ausgang 33", PinType.Int16.ordinal(), 6, 1, 2, 1, 0, 1382, true),
	        new DataObject("Digitaler Ausgang 34", PinType.Int16.ordinal(), 6, 2, 2, 1, 0, 1384, true),
	        new DataObject("Digitaler Ausgang 35", PinType.Int16.ordinal(), 6, 3, 2, 1, 0, 1392, true)
	};
	
	/**
	 * Filled from records of type 0x64. InitModulePins creates these pins before any logger file
	 * is loaded, and loadLoggerTypeFile puts this table first in the receiver list.
	 */
	private DataObject[] dataObjects6 = new DataObject[] {	            
            new DataObject("Seriennummer", PinType.Int32.ordinal(), 2, -1, 4, 1, 0, 1538, true),
            new DataObject("Steuerungstyp", PinType.Int16.ordinal(), 6, -1, 2, 1, 0, 1542, true),
            new DataObject("Hersteller", PinType.Int16.ordinal(), 8, -1, 2, 1, 0, 1544, true),
            new DataObject("Typnummer", PinType.Int16.ordinal(), 10, -1, 2, 1, 0, 1552, true),            				
            new DataObject("Datenversion A", PinType.Byte.ordinal(), 12, -1, 1, 1, 0, 1554, true),
            new DataObject("Datenversion B", PinType.Byte.ordinal(), 13, -1, 1, 1, 0, 1555, true),            				
            new DataObject("Hardware Typ", PinType.Int16.ordinal(), 14, -1, 2, 1, 0, 1556, true),
            new DataObject("Bootstraploader", PinType.Int16.ordinal(), 16, -1, 2, 1, 0, 1558, true),
            new DataObject("int. Luftdruck verfb.?", PinType.Int16.ordinal(), 18, -1, 2, 1, 0, 1560, false),            				
            new DataObject("DC Driver verfb.?", PinType.Int16.ordinal(), 20, -1, 2, 1, 0, 1568, false),
            new DataObject("Stepper Driver verfb.?", PinType.Int16.ordinal(), 22, -1, 2, 1, 0, 1570, false),            				
            new DataObject("Softwaretyp", PinType.Int16.ordinal(), 24, -1, 2, 1, 0, 1572, true),
            new DataObject("Hardware Variante", PinType.Int16.ordinal(), 26, -1, 2, 1, 0, 1574, true),
            new DataObject("SmartPhone Aktiviert", PinType.Byte.ordinal(), 28, -1, 1, 1, 0, 1575, false),            				
            new DataObject("Version Datum", PinType.String.ordinal(), 43, -1, 10, 1, 0, 1576, true),
            new DataObject("Version Nummer", PinType.Int16.ordinal(), 64, -1, 2, 1, 0, 1584, true),            				
            new DataObject("Version Revision Nummer", PinType.Int16.ordinal(), 66, -1, 2, 1, 0, 1586, true),
	};
	
	/**
	 * Filled from records of type 111.
	 */
	private DataObject[] dataObjects7 = new DataObject[] {
			   new DataObject("digitaler Eingang 1 - Zustand ", PinType.Int16.ordinal(), 2, 0, 2, 1, 0, 1794, true),
	            new DataObject("digitaler Eingang 2 - Zustand ", PinType.Int16.ordinal(), 2, 1, 2, 1, 0, 1796, true),
	            new DataObject("digitaler Eingang 3 - Zustand ", PinType.Int16.ordinal(), 2, 2, 2, 1, 0, 1798, true),
	            new DataObject("digitaler Eingang 4 - Zustand ", PinType.Int16.ordinal(), 2, 3, 2, 1, 0, 1800, true),
	            new DataObject("digitaler Eingang 5 - Zustand ", PinType.Int16.ordinal(), 2, 4, 2, 1, 0, 1808, true),
	            new DataObject("digitaler Eingang 6 - Zustand ", PinType.Int16.ordinal(), 2, 5, 2, 1, 0, 1810, true),
	            new DataObject("digitaler Eingang 7 - Zustand ", PinType.Int16.ordinal(), 2, 6, 2, 1, 0, 1812, true),
	            new DataObject("digitaler Eingang 8 - Zustand ", PinType.Int16.ordinal(), 2, 7, 2, 1, 0, 1814, true),
	            new DataObject("digitaler Eingang 9 - Zustand ", PinType.Int16.ordinal(), 2, 8, 2, 1, 0, 1816, true),
	            new DataObject("digitaler Eingang 10 - Zustand ", PinType.Int16.ordinal(), 2, 9, 2, 1, 0, 1824, true),
	            new DataObject("digitaler Eingang 11 - Zustand ", PinType.Int16.ordinal(), 2, 10, 2, 1, 0, 1826, true),
	            new DataObject("digitaler Eingang 12 - Zustand ", PinType.Int16.ordinal(), 2, 11, 2, 1, 0, 1828, true),
	            new DataObject("digitaler Eingang 13 - Zustand ", PinType.Int16.ordinal(), 2, 12, 2, 1, 0, 1830, true),
	            new DataObject("digitaler Eingang 14 - Zustand ", PinType.Int16.ordinal(), 2, 13, 2, 1, 0, 1832, true),
	            new DataObject("digitaler Eingang 15 - Zustand ", PinType.Int16.ordinal(), 2, 14, 2, 1, 0, 1840, true),
	            
	            new DataObject("digitaler Eingang 1 - Zähler ", PinType.Int32.ordinal(), 4, -1, 2, 1, 0, 1842, true),
	            new DataObject("digitaler Eingang 2 - Zähler ", PinType.Int32.ordinal(), 6, -1, 2, 1, 0, 1844, true),
	            new DataObject("digitaler Eingang 3 - Zähler ", PinType.Int32.ordinal(), 8, -1, 2, 1, 0, 1846, true),
	            new DataObject("digitaler Eingang 4 - Zähler ", PinType.Int32.ordinal(), 10, -1, 2, 1, 0, 1848, true),
	            new DataObject("digitaler Eingang 5 - Zähler ", PinType.Int32.ordinal(), 12, -1, 2, 1, 0, 1856, true),
	            new DataObject("digitaler Eingang 6 - Zähler ", PinType.Int32.ordinal(), 14, -1, 2, 1, 0, 1858, true),
	            new DataObject("digitaler Eingang 7 - Zähler ", PinType.Int32.ordinal(), 16, -1, 2, 1, 0, 1860, true),
	            new DataObject("digitaler Eingang 8 - Zähler ", PinType.Int32.ordinal(), 18, -1, 2, 1, 0, 1862, true),
	            new DataObject("digitaler Eingang 9 - Zähler ", PinType.Int32.ordinal(), 20, -1, 2, 1, 0, 1864, true),
	            new DataObject("digitaler Eingang 10 - Zähler ", PinType.Int32.ordinal(), 22, -1, 2, 1, 0, 1872, true),
	            new DataObject("digitaler Eingang 11 - Zähler ", PinType.Int32.ordinal(), 24, -1, 2, 1, 0, 1874, true),
	            new DataObject("digitaler Eingang 12 - Zähler ", PinType.Int32.ordinal(), 26, -1, 2, 1, 0, 1876, true),
	            new DataObject("digitaler Eingang 13 - Zähler ", PinType.Int32.ordinal(), 28, -1, 2, 1, 0, 1878, true),
	            new DataObject("digitaler Eingang 14 - Zähler ", PinType.Int32.ordinal(), 30, -1, 2, 1, 0, 1880, true),
	            new DataObject("digitaler Eingang 15 - Zähler ", PinType.Int32.ordinal(), 32, -1, 2, 1, 0, 1888, true),  
	};

    //#region Verschiedenes
	
	@Override
	public View getToolContainer() {
		return null;
	}

    /**
     * Sends the same three values as TryGetUnitInformationData (3 + 100 + 153 = 256), but without
     * the 1 ms gaps and without checking the port. received is set again by dataReceivedEvent,
     * runLoggerData or handleTimeout.
     */
    public void sendVersionRead(){
        received = false;
        
        serialPort.Send(0x03);
        serialPort.Send(0x64);
        serialPort.Send(0x99);
    }

	/**
	 * Any write to the test pin sends 0x03, 0x04 and 249, which add up to 256 like the other
	 * frames.
	 */
	private IPin pinTestPin(IPin pin) {
        serialPort.Send(0x03);
        serialPort.Send(0x04);
        serialPort.Send(249);
        return pin;
    }

	@Override
	public String getToolPath() {
		return null;
	}

	@Override
	public void setToolPath(String toolPath) {
		
	}

	String ToolPath = "";
	
	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	/**
	 * Must run before the constructor's loops first fire, since they read pins from the connector;
	 * InitModulePins creates every pin the other methods read.
	 */
	@Override
	public void setModuleConnector(IConnector moduleConnector) {
		ModuleConnector = moduleConnector;
		InitModulePins();
	}

	@Override
	public String getShowName() {
		return null;
	}

	@Override
	public void setShowName(String showName) {
		
	}

	@Override
	public boolean isShowInToolBox() {
		return false;
	}

	@Override
	public void setShowInToolBox(boolean showInToolBox) {
		
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		
	}
	
	@Override
	public boolean ShowView() {
		
		return false;
	}


	/**
	 * Countdown in 50 ms ticks shared by the poll loop, the handshake, the merker send and the
	 * receive path; 80 is about 4 s.
	 */
	private int timeout = 80;	

	@Override
	public void setLayout() {
	}
	
	private CallbackWrapper pinCMMComConnectedChanged;
	private CallbackWrapper pinMerkerBitValueChanged;
	
	/**
	 * 1 opens the port and 0 closes it, in order on one worker thread because Connect and the handshake
	 * block. The pin is written back to match the port: 0 when Connect fails, 1 when the port is
	 * still open after a disconnect.
	 */
	private IPin pinCMMComConnectedChanged(IPin pin) {		
		// The value is parsed from its text, so Integer 1 and the string 1 both work; values other
		// than 0 and 1 queue a task that does nothing.
		final int isConnected = Integer.parseInt(pin.getValue().toString());
		final IPin mpin = pin;
		connectExecutor.execute(new Runnable(){
			@Override
			public void run(){
				boolean portStatus = true;
				if (isConnected == 1)
				{
					try{
						portStatus = serialPort.Connect();
					}catch(Exception ex){
						portStatus = false;
					}
					
					if(portStatus)
					{
						// The handshake then blocks this executor thread for up to about 12.5 s,
						// so a later write of 0 waits until it returns.
						mpin.setValue(1);
						isConnecting = true;
						Log.d("OldSerialConverter", "pinCMMComConnectedChanged");
						connectToLogger();
						isConnecting = false;
					} else {
						mpin.setValue(0);
					}
				} else if(isConnected == 0){
					mpin.setValue(0);
					try{
						portStatus = serialPort.Disconnect();						
					} catch(Exception ex){
						portStatus = true;
						mpin.setValue(1);
					}
					if(!portStatus && serialPort.IsConnected()){
						mpin.setValue(1);
					}
				}
			}
		});
		
		return pin;
	}
	
	/**
	 * Stops the stream, requests unit information up to 10 times one second apart, and starts the
	 * stream once a 0x64 record has set informationReceived. If no reply arrives, it waits 2 s
	 * more and returns with the stream stopped, leaving handleTimeout to try again.
	 */
	private void connectToLogger(){
		Log.d("OldSerialConverter", "connectToLogger()");
		synchronized(sync)
		{
			new Object();
			StopLoggerStream();
		    informationReceived = false;
		    dataType = 0;
		    timeout = 80;
			
		    try{
       		  Thread.sleep(500);
       		  }catch(Exception e){}
		    
		    timeout = 80;
		    // Requests go out for i = 0 to 9, and the eleventh pass returns, about 10.5 s after
		    // the start.
		    int i=0;
		    while(informationReceived == false){            	    
				if(i++ == 10){
					try{
			    		  Thread.sleep(2000);
			    		  }catch(Exception e){}
					return;	//connection to logger failed!
				}            	        

				TryGetUnitInformationData();
				
			    try{
			    	Thread.sleep(1000);
			    } catch(Exception e){}
			    if(informationReceived){
			    	timeout = 80;
			    	break;
			    }
		    }
		    
			dataType = 1;
			StartLoggerStream();
		}
	}
	
	/**
	 * Shared by connectToLogger and the merker send thread so their stream stop and start
	 * sequences do not interleave.
	 */
	final Object sync = new Object();
    /**
     * Set by runLoggerData and cleared by handleTimeout when the countdown runs out.
     */
    public boolean unitFound = false;
	/**
	 * Sends 0x03, 0x64 and 0x99 with 1 ms pauses between them when the port is open;
	 * connectToLogger then waits for a record of type 0x64.
	 */
	private void TryGetUnitInformationData(){
		if(serialPort.IsConnected()){
			Log.d("OldSerialConverter", "TryGetUnitInformationData()");
			serialPort.Send(0x03);
			
		    try{
		    	Thread.sleep(1);
		    } catch(Exception e){}
			
			serialPort.Send(0x64);				
		    try{
		    	Thread.sleep(1);
		    } catch(Exception e){}
			
			serialPort.Send(0x99);
		}
	}

		
	/** Startet den Loggerstream */
	private void StartLoggerStream(){
		if(serialPort.IsConnected()){
			Log.d("OldSerialConverter", "StartLoggerStream()");
			serialPort.Send(0x05);
	    	serialPort.Send(0x69);//Startet LoggerStream
	    	serialPort.Send(0x02);    			    	
	    	serialPort.Send(1);
	    	serialPort.Send(143);
		}
	}
	
	/**
	 * Creates the control pins with their callbacks, then the clock and unit pins, then the sensor
	 * and merker pins. The test pin and the auto-connect pin share the label Test Pin and are told
	 * apart only by identifier.
	 */
	@Override
	public void InitModulePins(){
		Connector module = ((Connector)ModuleConnector);
		
		//Test Pin
		CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 8738L, PinType.Int32, 0, "Test Pin");        
		getModuleConnector().getPin(8738L).addCallback(pinTestPin);
		
        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268612096L, PinType.Int32, 0, "Test Pin", SaveFileType.Configuration, PinSaveType.DataOnly);        
        getModuleConnector().getPin(268612096L).addCallback(pinAutoConnect);
                
        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268612354L, PinType.String, "", "MAC-Adresse", SaveFileType.Configuration, PinSaveType.DataOnly);			        
        getModuleConnector().getPin(268612354L).addCallback(pinMacChanged);        
        
        //Legt fest, welche Datenblöcke gelesen werden
        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268612609L, PinType.Int32, "", "Zu lesende Datenblöcke");        
        getModuleConnector().getPin(268612609L).addCallback(pinDataBlocksToRefreshChanged);

        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268613122L, PinType.String, "", "Letzte gefundene Steuerung");        
        getModuleConnector().getPin(268613122L).addCallback(pinLastUnitFoundChanged);

        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268616961L, PinType.Int32, 0, "Seriennummer d. angeschlossenen Steuerung");
        // Starts at −1, the same value the 0x64 handler writes before it sets 1 or 0.
        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268616704L, PinType.Int32, -1, "Freigabe für SmartPhone");
        getModuleConnector().getPin(268616961L).addCallback(pinSerialNumberChanged);

        
        // Writes to this pin reach pinCMMComConnectedChanged; pinAutoConnect, pinMacChanged, the
        // watchdog and autoConnectLoop all act by writing to it.
        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268473088L, PinType.Int32, 0, "Status der Verbindung");        
        getModuleConnector().getPin(268473088L).addCallback(pinCMMComConnectedChanged);

        CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), 268649472L, PinType.Int32, 0, "Logger Status");
        getModuleConnector().getPin(268649472L).addCallback(pinLoggerStatusChanged);
        
        
        // The clock pins get no callback; the timeDateUpdater loop writes them once a second.
        for(DataObject obj : timeDatePins){        	
            CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), obj.PinIdentifier, PinType.values()[obj.Type], 0, obj.Name);
        }
        // The unit information pins are read by the handshake before any logger file is loaded.
        for(DataObject obj : dataObjects6){
            CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), obj.PinIdentifier, PinType.values()[obj.Type], 0, obj.Name);
        }
        
        //SensorPins        
        initSensorPins();
        initSenderPins();
	}

	/**
	 * Merker pins are created and linked like sensor pins but are routed to
	 * pinMerkerBitValueChanged, which toggles their bits and sends the field.
	 */
	private void initSenderPins(){
		Connector module = ((Connector)ModuleConnector);
		for (DataObject i : merkerBitsPins) {
			CommunicationFunctions.CreatePin(module, (int)module.getAppIdentifier(), module.getIdentifier(), i.PinIdentifier, PinType.values()[i.Type], 0, i.Name);
			CommunicationFunctions.CreatePinConnection(module, (int)i.ConnectToAppId, (int)i.ConnectToConnectorId, (int)i.ConnectToPinId, (int)module.getAppIdentifier(), (int)module.getIdentifier(), i.PinIdentifier, ConnectionType.ImmediatelyAfterChange);
        	getModuleConnector().getPin(i.PinIdentifier).addCallback(pinMerkerBitValueChanged);
		}
	}
	
	@Override
	public boolean IsDeletable() {
		return false;
	}

	@Override
	public void AddInitMethod() {
	}
	
	/**Wird vor dem Beenden des Programmes ausgeführt */
	@Override
	public void OnStop()
	{ 
        // Ends the 50 ms countdown loop and the 1 s clock loop after their current run, then stops
        // the log.
        handlerStop=true;
        LoggerFunctions.onStop();
	}
}
