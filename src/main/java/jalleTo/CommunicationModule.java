/*
 * Connects a tool's pins to a Bluetooth communication driver and moves data both ways between
 * them. The constructor registers the instance and creates two views and a timer.
 * setModuleConnector stores the connector and then runs InitModulePins, which creates the driver,
 * creates or looks up the pins and attaches callbacks. Those callbacks connect or disconnect the
 * driver, show or close the views, set the MAC address and send pin data. Data records reported by
 * the driver reach dataRecordReceivedListener, which copies them to the receive pin of each
 * associated connector once an associated id is known.
 */
package jalleTo;

import android.content.Context;
import android.util.Log;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;

import java.util.Timer;
import java.util.TimerTask;

import jalleTo.Drivers.BluetoothModule;
import jalleTo.Views.CommunicationDeviceStatusPage;
import jalleTo.Views.CommunicationMainActivity;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.DataRecordReceivedEventArgs;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

public class CommunicationModule implements IVisualTool {
	/**
	 * Each constructor call overwrites this with the newest module.
	 */
	public static CommunicationModule instance = null;
	/**
	 * Assigned only in InitModulePins, so it stays null until setModuleConnector has run, and
	 * every callback that uses it depends on that.
	 */
	private ICommunicationDriver serialPort;
	/**
	 * Set to true only in dataRecordReceivedListener after an associated connector id has been
	 * obtained; until then received records are not forwarded.
	 */
	private boolean enableSend = false;

	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null, LostFocus = null;
	private CommunicationMainActivity mainView;
	private CommunicationDeviceStatusPage deviceStatusPage;
	private DataRecordReceivedEventArgs args = null;
	/**
	 * Ids of the associated connectors, taken from pin 268472321 on each received record.
	 */
	private Integer[] receivedData = null;
	private Pin p = null;


	public CommunicationModule() {
		instance = this;

		// Both views are created once here and reused by pinShowWindowChanged each time it shows
		// or closes them.
		mainView = (CommunicationMainActivity) SystemApplicationManager.MainContextInstance.CreateView("jalleTo.Views.CommunicationMainActivity");
		deviceStatusPage = (CommunicationDeviceStatusPage) SystemApplicationManager.MainContextInstance
				.CreateView("jalleTo.Views.CommunicationDeviceStatusPage");
		timer = new Timer();
	}

	@Override
	public boolean IsDeletable() {
		return false;
	}

	@Override
	public void OnStop() {

	}

	@Override
	public void OnDelete() {
		// Timer.cancel drops any scheduled tasks, and a cancelled Timer cannot schedule new ones.
		timer.cancel();
	}

	private CallbackWrapper pinCMMComConnectedChanged = new CallbackWrapper() {
		@Override
		public IPin run(IPin pin) {
			return pinCMMComConnectedChanged(pin);
		}
	};

	/**
	 * A value of 0 asks for a disconnect and any other number asks for a connect. If the driver
	 * call fails, the pin is set back to the opposite value, so writing 1 with a failing Connect
	 * leaves the pin at 0. A value that is not a number makes parseInt throw.
	 */
	private IPin pinCMMComConnectedChanged(IPin pin) {
		int isConnected = Integer.parseInt(pin.getValue().toString());
		if (isConnected == 0) {
			boolean status = serialPort.Disconnect();
			if (!status)
				pin.setValue(1);
		} else {
			boolean status = serialPort.Connect();
			if (!status) {
				pin.setValue(0);
			}
		}
		return pin;
	}

	private CallbackWrapper pinIdentifierCMMComModuleIdChanged = new CallbackWrapper() {
		@Override
		public IPin run(IPin pin) {
			return pinIdentifierCMMComModuleIdChanged(pin);
		}
	};

	private IPin pinIdentifierCMMComModuleIdChanged(IPin pin) {
		return pin;
	}

	private CallbackWrapper pinExternComReceive = new CallbackWrapper() {
		@Override
		public IPin run(IPin pin) {
			return pinExternComReceive(pin);
		}
	};

	private IPin pinExternComReceive(IPin pin) {
		int z = 0;

		return pin;
	}

	private CallbackWrapper pinExternComSend = new CallbackWrapper() {
		@Override
		public IPin run(IPin pin) {
			return pinExternComSend(pin);
		}
	};

	/**
	 * The pin value has to be an int[], otherwise the cast throws. It is converted to Integer[]
	 * for the driver, and the pin is then reset to an empty array.
	 */
	private IPin pinExternComSend(IPin pin) {
		int[] t = (int[]) (int[]) pin.getValue();
		CommunicationFunctions.ConvertDataArrayToDataRecordList(t);
		serialPort.Send(CommunicationFunctions.ConvertIntArray(t));
		pin.setValue(new int[] {});
		return pin;
	}

	private CallbackWrapper pinShowWindowChanged = new CallbackWrapper() {
		@Override
		public IPin run(IPin pin) {
			return pinShowWindowChanged(pin);
		}
	};

	/**
	 * 0 closes both views, 1 shows the device status page and 2 shows the main view. Both show
	 * cases first make this module the current tool, and any other value does nothing. The pin is
	 * returned with its value unchanged.
	 */
	private IPin pinShowWindowChanged(IPin pin) {
		int showWindow = Integer.parseInt(pin.getValue().toString());
		switch (showWindow) {
		case 0:
			SystemApplicationManager.MainContextInstance.CloseView(mainView);
			SystemApplicationManager.MainContextInstance.CloseView(deviceStatusPage);
			break;
		case 1:
			MainWindow.SetCurrentTool(this);
			SystemApplicationManager.MainContextInstance.ShowView(deviceStatusPage);
			
			break;
		case 2:
			MainWindow.SetCurrentTool(this);
			SystemApplicationManager.MainContextInstance.ShowView(mainView);
			break;
		default:
			break;
		}
		return pin;
	}

	private CallbackWrapper pinIdentifierMacAddressChanged = new CallbackWrapper() {
		@Override
		public IPin run(IPin pin) {
			return pinIdentifierMacAddressChanged(pin);
		}
	};

	private IPin pinIdentifierMacAddressChanged(IPin pin) {
		String mac = pin.getValue().toString();
		// The pin value is passed to the driver as a string through toString.
		serialPort.SetMACAddress(mac);
		return pin;
	}

	private CallbackWrapper pinSend = new CallbackWrapper() {
		@Override
		public IPin run(IPin pin) {
			return pinSend(pin);
		}
	};

	private IPin pinSend(IPin pin) {
		return null;
	}

	@Override
	public View getToolContainer() {
		return null;
	}

	private Timer timer;

	@Override
	public void InitModulePins() {
		// A new driver is created on every call, that is on every setModuleConnector, and the data
		// listener below is attached to that new driver.
		serialPort = new BluetoothModule(SystemApplicationManager.MainContextInstance);

		// The cast to Connector gives access to getAppIdentifier, getIdentifier and getPin, which
		// CreatePin and the callback setup need.
		Connector pinFactoryConnector = (Connector) this.ModuleConnector;
		// show window pin
		CommunicationFunctions.CreatePin(pinFactoryConnector, (int) pinFactoryConnector.getAppIdentifier(), pinFactoryConnector.getIdentifier(), 268441344L,
				PinType.Int32, 1, "Zeige Testfenster");
		// Each callback is attached right after CreatePin, by looking up the new pin under the
		// same id.
		pinFactoryConnector.getPin(268441344L).addCallback(pinShowWindowChanged);
		// port name pin
		CommunicationFunctions.CreatePin(pinFactoryConnector, (int) pinFactoryConnector.getAppIdentifier(), pinFactoryConnector.getIdentifier(), 268472578L,
				PinType.String, "", "Port Name");
		// connection status pin
		CommunicationFunctions.CreatePin(pinFactoryConnector, (int) pinFactoryConnector.getAppIdentifier(), pinFactoryConnector.getIdentifier(), 268473088L,
				PinType.Int32, 0, "Status der Verbindung");
		pinFactoryConnector.getPin(268473088L).addCallback(pinCMMComConnectedChanged);

		// pin holding the ids of the associated CMM connectors
		CommunicationFunctions.CreatePin(pinFactoryConnector, (int) pinFactoryConnector.getAppIdentifier(), pinFactoryConnector.getIdentifier(), 268472321L,
				PinType.Int64, new Long[] {}, "Zugehoeriges CMM", SaveFileType.None);
		pinFactoryConnector.getPin(268472321L).addCallback(pinIdentifierCMMComModuleIdChanged);

		// MAC address pin of the driver
		CommunicationFunctions.CreatePin(pinFactoryConnector, (int) pinFactoryConnector.getAppIdentifier(), pinFactoryConnector.getIdentifier(), 268612354L,
				PinType.String, "", "MAC Adresse des verw. Treibers",
				SaveFileType.Data);
		pinFactoryConnector.getPin(268612354L).addCallback(pinIdentifierMacAddressChanged);

		// extern receive and send pins
		pinFactoryConnector.getPin(268475137L).addCallback(pinExternComReceive);
		pinFactoryConnector.getPin(268475393L).addCallback(pinExternComSend);

		// Every data record the driver reports is passed on to dataRecordReceivedListener.
		serialPort.addDataRecordReceivedListener(new EventHandler() {
			@Override
			public void run(Object sender, EventArgs args) {
				dataRecordReceivedListener(sender, args);
			}
		});

	}

	public void dataRecordReceivedListener(Object sender, EventArgs e) {
		args = (DataRecordReceivedEventArgs) e;
		// An Integer value counts as no associated ids, and an Integer[] is used as it is. Any
		// other type leaves receivedData as the previous call left it.
		Object obj = ModuleConnector.getPin(268472321L).getValue();

		if (obj instanceof Integer) {
			receivedData = new Integer[] {};
		} else if (obj instanceof Integer[]) {
			receivedData = (Integer[]) obj;
		}

		if (receivedData != null) {
			if (receivedData.length == 0) {
				// no CMM connector known yet: obtain one via the system module and register with it
				CommunicationFunctions.WritePinValue((Connector) ModuleConnector, 5, 7L, 268472065L,
						6);

				int cmmConnectorId = (int) CommunicationFunctions.ReadPinValue((Connector) ModuleConnector, 5, 7L,
						268471809)[1];
				CommunicationFunctions.WritePinValue((Connector) ModuleConnector, 5, cmmConnectorId, 268472321L,
						((Connector) ModuleConnector).getIdentifier());
				receivedData = new Integer[] { (int) cmmConnectorId };
				ModuleConnector.getPin(268472321L).setValue(receivedData);

				p = (Pin) ModuleConnector.getPin(268469505L);
				// Removing before adding keeps pinSend from being registered twice if this branch
				// runs again.
				p.removeCallback(this.pinSend);
				p.addCallback(this.pinSend);
				enableSend = true;

			}
			if (enableSend) {
				// forward the received data record to every associated connector
				for (Integer id : receivedData) {
					// Unboxes and widens the id to long for the connector id parameter.
					long val = id;
					CommunicationFunctions.WritePinArray((Connector) ModuleConnector, 5, val, 268475137, args.DataRecordInteger, 0,
							args.DataRecordInteger.length);
				}

			}
		}
	}

	private class UpdaterClass extends TimerTask {
		BluetoothModule btModule;

		public UpdaterClass(BluetoothModule btModule) {
			this.btModule = btModule;
		}

		@Override
		public void run() {
		}
	}

	/**
	 * Returns null before setModuleConnector has run.
	 */
	public ICommunicationDriver getSerialPort() {
		return serialPort;
	}

	@Override
	public boolean ShowView() {
		return false;

	}

	@Override
	public void AddInitMethod() {

	}

	@Override
	public String getToolPath() {
		return ToolPath;
	}

	@Override
	public void setToolPath(String toolPath) {
		this.ToolPath = toolPath;

	}

	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	@Override
	public void setModuleConnector(IConnector moduleConnector) {
		// The connector is stored first because InitModulePins reads this.ModuleConnector.
		// Exceptions are only logged, so a failed setup leaves the module partly initialised.
		this.ModuleConnector = moduleConnector;
		try {
			InitModulePins();
		} catch (Exception e) {
			Log.e("CommunicationModule", "InitModulePins failed", e);
		}
	}

	@Override
	public void setLayout() {

	}

	@Override
	public String getShowName() {
		return ShowName;
	}

	@Override
	public void setShowName(String showName) {
		this.ShowName = showName;
	}

	@Override
	public boolean isShowInToolBox() {

		return ShowInToolBox;
	}

	@Override
	public void setShowInToolBox(boolean isShowInToolBox) {
		this.ShowInToolBox = isShowInToolBox;
	}

	@Override
	public boolean isSelected() {
		return IsSelected;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		IsSelected = isSelected;
	}

	@Override
	public void setContext(Context c) {
		// Stored only for getContext; the views and the driver are created from
		// SystemApplicationManager.MainContextInstance instead.
		mContext = c;
	}

	private Context mContext;

	@Override
	public Context getContext() {

		return mContext;
	}

}
