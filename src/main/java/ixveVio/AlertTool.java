/*
 * Watches one pin of another tool and raises a dialog, a notification or both, with optional
 * beeping and vibration, while that pin's scaled value lies inside a configured range. The static
 * helpers create, edit, list and delete alert connectors under the pseudo module connector. Each
 * alert connector keeps its whole configuration in pins: message, title, type, sound, vibration,
 * range, hysteresis, auto reset and owner ids. setModuleConnector runs InitModulePins, which hooks
 * the owner-pin-id pin, so writing the owner ids attaches pinOwnerPinValueChanged to the owner
 * pin; that callback then evaluates every new value. The callback, the dialog's OK button and the
 * background sound loop share instance state: the dialog builder, the alertShown latch and the
 * sound-loop flags.
 */
package ixveVio;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import de.ralretra.trijektapplication.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import ixveVio.GUI.AlertListItem;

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
import selroVia.Typen.Application;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

import belroZa.GUI.WorkspaceSwitchingToolActivity;

/**
 * Tool to handle 'alerts'
 */
public class AlertTool implements IVisualTool {

	/**
	 * The type of the alert
	 */
	public enum AlertType {
		/**
		 * Shows a dialog
		 */
		DIALOG,
		/**
		 * Shows a notification
		 */
		NOTIFICATION,
		/**
		 * Show both;
		 */
		ALL;
	}

	/**
	 * The type of the alert sound
	 */
	public enum AlertSound {
		/**
		 * No alert sound
		 */
		NONE,
		/**
		 * Play one long beep
		 */
		ONE_PIEP,
		/**
		 * Play continuous beeping until the alert is confirmed
		 */
		CONTINUOUS_PIEP;
	}

	public Stack<Connector> lastWorkspaceConnector;

	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;

	/**
	 * Built lazily in pinOwnerPinValueChanged and reset to null in pinAlertOwnerPinId, so the next
	 * value rebuilds it from the current title and message pins.
	 */
	private AlertDialog.Builder dialog = null;
	private AlertDialog alertDialog = null;
	/**
	 * Latch set once an alert has been raised; it is cleared only when the value leaves the range
	 * widened by the hysteresis, which prevents a new alert for every value inside the range.
	 */
	private boolean alertShown = false;

	/**
	 * The tool is kept out of the tool box; ToolPath holds the same string that the static helpers
	 * write and match as the module name.
	 */
	public AlertTool() {
		this.ShowName = "AlertTool";
		this.ToolPath = "ixveVio.AlertTool";
		this.ShowInToolBox = false;
		// Vibrator and ringtone come from SystemApplicationManager.MainContextInstance, so that
		// context must be set before any AlertTool is constructed.
		vibrator = (Vibrator) SystemApplicationManager.MainContextInstance
				.getSystemService(Context.VIBRATOR_SERVICE);
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtoneBeep = RingtoneManager.getRingtone(
				SystemApplicationManager.MainContextInstance, notification);

		// The private handlers are wrapped once and kept in fields, because OnDelete must pass the
		// very same wrapper instance to removeCallback that was added to the owner pin.
		pinAlertOwnerPinId = new CallbackWrapper() {

			@Override
			public IPin run(IPin param) {
				return pinAlertOwnerPinId(param);
			}
		};
		pinOwnerPinValueChanged = new CallbackWrapper() {

			@Override
			public IPin run(IPin param) {
				return pinOwnerPinValueChanged(param);
			}
		};

		alertMessageChanged = new CallbackWrapper() {

			@Override
			public IPin run(IPin param) {
				return alertMessageChanged(param);
			}
		};
		alertTitleChanged = new CallbackWrapper() {

			@Override
			public IPin run(IPin param) {
				return alertTitleChanged(param);
			}
		};
		// Loop run on a background thread: every 500 ms it vibrates if enabled and starts the
		// ringtone if it is not playing and a sound is chosen, until stopSoundThread is set. If
		// isVibrating shows a loop already running, a newly started thread returns at once.
		soundThreadRun = new Runnable() {

			@Override
			public void run() {
				if (isVibrating)
					return;
				synchronized (AlertTool.this) {
					// A do-while always makes at least one pass, and the ONE_PIEP path relies on
					// that: it sets stopSoundThread right after starting the thread, so one beep
					// and one vibration happen.
					do {
						isVibrating = true;
						if (vibrationEnabled) {
							vibrator.vibrate(vibrationDuration);
						}
						if (!ringtoneBeep.isPlaying() && !(alertSound == AlertSound.NONE)) {
							ringtoneBeep.play();
						}
						try {
							Thread.sleep(500);
						} catch (Exception ex) {
						}
					} while (!stopSoundThread);
					// Restores the defaults after the loop ends: the stop flag is cleared for the
					// next alert, and the 2000 ms duration set for ONE_PIEP goes back to 200 ms.
					stopSoundThread = false;
					vibrationDuration = 200;
					vibrationEnabled = true;
					isVibrating = false;
				}
			}
		};
		// Only created here, never started. Each alert creates a fresh Thread, because a Thread
		// object can be started only once.
		soundThread = new Thread(soundThreadRun);

	}

	/**
	 * Deletes the connection to this module
	 * 
	 * @param toolAppId
	 * @param connectorId
	 */
	public static void deleteAlertToolConnection(int toolAppId, int connectorId) {
		// Deletion is sent through the pseudo module connector, addressed by the tool's
		// application id and the alert connector id.
		Connector moduleConnector = (Connector) SystemApplicationManager.PseudoModuleConnector;
		CommunicationFunctions.DeleteConnector(moduleConnector, toolAppId,
				connectorId);
	}

	/**
	 * Deletes all alertTool connection for a specified connector
	 * 
	 * @param tool
	 */
	public static void deleteAlertToolConnection(IConnector tool) {
		// Each listed item carries the alert connector's own id in ownerConnectorId (see
		// getAllAlertToolConnections), so every alert connector attached to this tool is removed.
		ArrayList<AlertListItem> list = new ArrayList<AlertListItem>();
		list = getAllAlertToolConnections((Connector) tool, list);
		if (!(list.size() == 0)) {
			for (AlertListItem alert : list) {
				deleteAlertToolConnection(alert.toolAppId, alert.ownerConnectorId);
			}
		}
	}

	/**
	 * Reloads all alertTool connection for a specified connector
	 * 
	 * @param tool
	 */
	public static void loadAlertToolConnection(IConnector tool) {
		// Items from getAllAlertToolConnections have connectorId set, so createAlertToolConnection
		// finds the existing connector and only re-registers its callbacks instead of creating a
		// new one.
		ArrayList<AlertListItem> list = new ArrayList<AlertListItem>();
		list = getAllAlertToolConnections((Connector) tool, list);
		if (!(list.size() == 0)) {
			for (AlertListItem alert : list) {
				AlertTool.createAlertToolConnection(alert, alert.toolAppId, alert.pin,
						alert.title, alert.message, alert.type, alert.sound, alert.vibration,
						alert.rangeFrom, alert.rangeTo, alert.hysterisisFrom,
						alert.hysterisisTo, alert.autoReset);
			}
		}
	}

	/**
	 * Edit the connection to this module
	 * 
	 * @param toolAppId
	 * @param connectorId
	 * @param ownerPin
	 * @param title
	 * @param message
	 * @param type
	 * @param sound
	 * @param vibration
	 * @param rangeFrom
	 * @param rangeTo
	 * @param autoReset
	 */
	public static void editAlertToolConnection(int toolAppId, int connectorId,
			IPin ownerPin, String title, String message, AlertType type,
			AlertSound sound, boolean vibration, double rangeFrom, double rangeTo,
			double hysterisisFrom, double hysterisisTo, boolean autoReset) {

		// The owner pin must belong to a connector; its app id, connector id and pin id become the
		// alert's owner ids. The alert connector must already exist in application toolAppId.
		Pin pin = (Pin) ownerPin;
		Connector pinConnector = (Connector) pin.getConnector();
		Application app = SystemApplicationManager.GetApplicationId(toolAppId);
		Connector alertToolConnector = (Connector) app.getConnector(connectorId);

		IPin pinAlertMessage = alertToolConnector.getPin(0x10030802);
		IPin pinAlertTitle = alertToolConnector.getPin(0x10030902);
		IPin pinAlertType = alertToolConnector.getPin(0x10030A00);
		IPin pinAlertOwnerAppId = alertToolConnector.getPin(0x10030B01);
		IPin pinAlertOwnerConnectorId = alertToolConnector.getPin(0x10030C01);
		IPin pinAlertOwnerPinId = alertToolConnector.getPin(0x10030D01);
		IPin pinAlertSoundType = alertToolConnector.getPin(0x10030F00);
		IPin pinVibrationEnabled = alertToolConnector.getPin(0x10031000);
		IPin pinRangeFrom = alertToolConnector.getPin(0x10031101);
		IPin pinRangeTo = alertToolConnector.getPin(0x10031201);
		IPin pinHysterisisFrom = alertToolConnector.getPin(0x10031301);
		IPin pinHysterisisTo = alertToolConnector.getPin(0x10031401);
		IPin pinAutoReset = alertToolConnector.getPin(0x10030E00);

		pinAlertMessage.setValue(message);
		pinAlertTitle.setValue(title);
		// Enums are stored as ordinals and decoded with values()[n], so reordering the constants
		// of AlertType or AlertSound changes the meaning of stored configurations.
		pinAlertType.setValue(type.ordinal());
		// Owner app and connector ids are written before the owner pin id, because writing the
		// owner pin id fires pinAlertOwnerPinId, which reads all three.
		pinAlertOwnerAppId.setValue((int) pinConnector.getAppIdentifier());
		pinAlertOwnerConnectorId.setValue((int) pinConnector.getIdentifier());
		pinAlertOwnerPinId.setValue((int) pin.getIdentifier());
		pinAlertSoundType.setValue(sound.ordinal());
		pinRangeFrom.setValue(rangeFrom);
		pinRangeTo.setValue(rangeTo);
		pinHysterisisFrom.setValue(hysterisisFrom);
		pinHysterisisTo.setValue(hysterisisTo);
		// Booleans are stored as 1 or 0; readers treat only 1 as true.
		if (autoReset) {
			pinAutoReset.setValue(1);
		} else {
			pinAutoReset.setValue(0);
		}
		if (vibration) {
			pinVibrationEnabled.setValue(1);
		} else {
			pinVibrationEnabled.setValue(0);
		}

	}

	/**
	 * Creates a Connection to an instance of this module
	 * 
	 * @param alertItem
	 * @param toolAppId
	 * @param ownerPin
	 * @param title
	 * @param message
	 * @param type
	 * @param sound
	 * @param vibration
	 * @param rangeFrom
	 * @param rangeTo
	 * @param autoReset
	 */
	public static void createAlertToolConnection(AlertListItem alertItem, int toolAppId,
			IPin ownerPin, String title, String message, AlertType type,
			AlertSound sound, boolean vibration, double rangeFrom, double rangeTo,
			double hysterisisFrom, double hysterisisTo, boolean autoReset) {

		Pin pin = (Pin) ownerPin;
		Connector pinConnector = (Connector) pin.getConnector();
		Connector moduleConnector = (Connector) SystemApplicationManager.PseudoModuleConnector;

		// When the item's connector still exists in the application, no new connector is made;
		// only its callbacks are re-armed.
		if (alertItem != null) {
			Connector existingConnector = (Connector) SystemApplicationManager
					.GetConnectorId(toolAppId, alertItem.connectorId);
			if (existingConnector != null) {
				// Re-set the owner pin id so the callbacks are registered again
				IPin pinOwnerPin = existingConnector.getPin(0x10030D01L);
				// The stored id is read first, because the next write overwrites the pin.
				int pinId = ((Number) pinOwnerPin.getValue()).intValue();
				pinOwnerPin.setValue(-1);
				pinOwnerPin.setValue(pinId);
				return;
			}
		}

		// Only the initial request value: the id actually used is element 1 of the array returned
		// by CreateConnector.
		int connectorId = 0xA0FF;

		connectorId = (int) CommunicationFunctions.CreateConnector(moduleConnector,
				toolAppId, connectorId)[1];

		// Pin 2 receives the same class path as ToolPath, the string that
		// getAllAlertToolConnections compares with getModuleName.
		CommunicationFunctions.WritePinValue(moduleConnector, toolAppId,
				connectorId, (long) 2, "ixveVio.AlertTool");

		Application app = SystemApplicationManager.GetApplicationId(toolAppId);
		Connector alertToolConnector = (Connector) app.getConnector(connectorId);

		IPin pinAlertMessage = alertToolConnector.getPin(0x10030802);
		IPin pinAlertTitle = alertToolConnector.getPin(0x10030902);
		IPin pinAlertType = alertToolConnector.getPin(0x10030A00);
		IPin pinAlertOwnerAppId = alertToolConnector.getPin(0x10030B01);
		IPin pinAlertOwnerConnectorId = alertToolConnector.getPin(0x10030C01);
		IPin pinAlertOwnerPinId = alertToolConnector.getPin(0x10030D01);
		IPin pinAlertSoundType = alertToolConnector.getPin(0x10030F00);
		IPin pinVibrationEnabled = alertToolConnector.getPin(0x10031000);
		IPin pinRangeFrom = alertToolConnector.getPin(0x10031101);
		IPin pinRangeTo = alertToolConnector.getPin(0x10031201);
		IPin pinHysterisisFrom = alertToolConnector.getPin(0x10031301);
		IPin pinHysterisisTo = alertToolConnector.getPin(0x10031401);
		IPin pinAutoReset = alertToolConnector.getPin(0x10030E00);

		// Same pin writes and same order as in editAlertToolConnection; the owner pin id is
		// written after the owner app and connector ids.
		pinAlertMessage.setValue(message);
		pinAlertTitle.setValue(title);
		pinAlertType.setValue(type.ordinal());
		pinAlertOwnerAppId.setValue((int) pinConnector.getAppIdentifier());
		pinAlertOwnerConnectorId.setValue((int) pinConnector.getIdentifier());
		pinAlertOwnerPinId.setValue((int) pin.getIdentifier());
		pinAlertSoundType.setValue(sound.ordinal());
		pinRangeFrom.setValue(rangeFrom);
		pinRangeTo.setValue(rangeTo);
		pinHysterisisFrom.setValue(hysterisisFrom);
		pinHysterisisTo.setValue(hysterisisTo);
		if (autoReset) {
			pinAutoReset.setValue(1);
		} else {
			pinAutoReset.setValue(0);
		}
		if (vibration) {
			pinVibrationEnabled.setValue(1);
		} else {
			pinVibrationEnabled.setValue(0);
		}
	}

	/**
	 * Returns all alertTool connections for a specified tool
	 * 
	 * @param toolConnector
	 * @param list
	 *            list of AlertListItems to fill, created if null
	 * @return the filled list
	 */
	public static ArrayList<AlertListItem> getAllAlertToolConnections(
			Connector toolConnector, ArrayList<AlertListItem> list) {
		// Only connectors inside the tool's own application are scanned, so alerts stored in other
		// applications are not found.
		int toolAppId = (int) toolConnector.getAppIdentifier();
		Application app = SystemApplicationManager.GetApplicationId(toolAppId);

		// A list that is passed in is cleared, so its previous contents are discarded.
		if (list == null) {
			list = new ArrayList<AlertListItem>();
		}
		list.clear();

		for (int i = 0; i < app.ConnectorCount(); i++) {
			Connector connector = (Connector) app.getConnectorByIndex(i);
			if (connector.getModuleName() != null) {
				if (connector.getModuleName().equals("ixveVio.AlertTool")) {
					IPin pinOwnerConnectorId = connector.getPin(0x10030C01);
					int ownerConnectorId = ((Number) pinOwnerConnectorId.getValue()).intValue();
					// An alert connector belongs to the tool when its owner-connector-id pin
					// equals the tool connector's identifier.
					if (ownerConnectorId == (int) toolConnector.getIdentifier()) {

						// Alertconnection for the tool is found.
						IPin pinAlertTitle = connector.getPin(0x10030902);
						IPin pinAlertMessage = connector.getPin(0x10030802);
						IPin pinRangeFrom = connector.getPin(0x10031101);
						IPin pinRangeTo = connector.getPin(0x10031201);
						IPin pinHysterisisFrom = connector.getPin(0x10031301);
						IPin pinHysterisisTo = connector.getPin(0x10031401);
						IPin pinAutoReset = connector.getPin(0x10030E00);
						IPin pinVibrationEnabled = connector.getPin(0x10031000);
						IPin pinSoundType = connector.getPin(0x10030F00);
						IPin pinAlertType = connector.getPin(0x10030A00);
						double rangeFrom = ((Number) pinRangeFrom.getValue()).doubleValue();
						double rangeTo = ((Number) pinRangeTo.getValue()).doubleValue();
						double hysterisisTo = ((Number) pinHysterisisTo.getValue()).doubleValue();
						double hysterisisFrom = ((Number) pinHysterisisFrom.getValue()).doubleValue();

						int autoReset = ((Number) pinAutoReset.getValue()).intValue();
						int vibrationEnabledInt = ((Number) pinVibrationEnabled.getValue()).intValue();
						// Requires the stored ordinals to lie within the enum sizes (0–2 for
						// sound, 0–2 for type); the value is used directly as the array index.
						AlertSound alertSound = AlertSound.values()[((Number) pinSoundType
								.getValue()).intValue()];
						AlertType alertType = AlertType.values()[((Number) pinAlertType
								.getValue()).intValue()];

						IPin pin = null;

						// The watched pin is chosen by the tool's module name; for any module name
						// not listed, pin stays null in the item.
						switch (toolConnector.getModuleName()) {
							case "brataTor.LabelTool": {
								pin = toolConnector.getPin(0x10001002);
								break;
							}
							case "albeRel.CircularGaugeTool": {
								pin = toolConnector.getPin(0x00001C41);
								break;
							}
							case "peldaRix.BarDisplayTool": {
								pin = toolConnector.getPin(0x10001002);
								break;
							}
							case "peldaRix.BarLabelTool": {
								pin = toolConnector.getPin(0x10001002);
								break;
							}
						}

						AlertListItem item = new AlertListItem(pinAlertTitle.getValue()
								.toString());
						item.message = pinAlertMessage.getValue().toString();
						item.rangeFrom = rangeFrom;
						item.rangeTo = rangeTo;
						item.hysterisisFrom = hysterisisFrom;
						item.hysterisisTo = hysterisisTo;
						item.autoReset = (autoReset == 1);
						item.vibration = (vibrationEnabledInt == 1);
						item.sound = alertSound;
						item.type = alertType;
						item.toolAppId = toolAppId;
						// Both ids are set to the alert connector's own identifier;
						// deleteAlertToolConnection relies on ownerConnectorId to find the
						// connector to delete.
						item.ownerConnectorId = (int) connector.getIdentifier();
						item.pin = pin;
						item.connectorId = (int) connector.getIdentifier();

						list.add(item);
					}
				}
			}
		}
		return list;
	}

	private CallbackWrapper pinAlertOwnerPinId;

	/**
	 * Only the builder is updated, so the new title shows the next time the dialog is shown; a
	 * dialog already on screen keeps its title.
	 */
	private IPin alertTitleChanged(IPin param) {
		String title = param.getValue().toString();
		if (dialog != null) {
			dialog.setTitle(title);
		}
		return param;
	}

	/**
	 * Sets the raw message; the ";;"-to-newline replacement is applied only when the builder is
	 * first created.
	 */
	private IPin alertMessageChanged(IPin param) {
		String message = param.getValue().toString();
		if (dialog != null) {
			dialog.setMessage(message);
		}
		return param;
	}

	NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	private Notification notification;
	private CallbackWrapper pinOwnerPinValueChanged;
	/**
	 * Pre-incremented before each notify, so notification ids start at 1 and never repeat within
	 * one instance; each id is also stored in notificationIds for cancellation.
	 */
	private int notifiationCounter;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private CallbackWrapper alertMessageChanged;
	private WorkspaceSwitchingToolActivity switchingToolActivity;
	private CallbackWrapper pinWorkspaceWindowShowChanged;

	private CallbackWrapper alertTitleChanged;

	/**
	 * Value callback on the owner pin. It scales the raw value, lazily builds the dialog and
	 * notification builders, reads the alert configuration from this alert connector, raises the
	 * alert on entering the range, and clears or resets the alert after leaving the hysteresis
	 * band.
	 */
	private IPin pinOwnerPinValueChanged(IPin param) {
		double value = 0;
		double factor = 1;
		double offset = 0;
		boolean isValue = false;

		// A value that is not a Number leaves isValue false, and the whole callback then does
		// nothing.
		try {
			value = ((Number) param.getValue()).doubleValue();
			isValue = true;
		} catch (Exception ex) {
		}

		if (isValue) {
			// Value is okay
			Pin ownerPin = (Pin) param;
			// Factor and offset are read from the owner's connector; if either pin value is not a
			// Number, the default of 1 or 0 is kept. Example: raw 50, factor 0.1 and offset 2 give
			// 7.
			IPin pinFactor = ownerPin.getConnector().getPin(0x10003F01L);
			IPin pinOffset = ownerPin.getConnector().getPin(0x10003E01L);

			try {
				factor = ((Number) pinFactor.getValue()).doubleValue();
			} catch (Exception ex) {
			}
			try {
				offset = ((Number) pinOffset.getValue()).doubleValue();
			} catch (Exception ex) {
			}

			value = value * factor + offset;
			// The configuration is read anew from this alert's connector on each value, so edits
			// take effect with the next value.
			Connector moduleConnector = (Connector) getModuleConnector();

			// Built only when the activity instance exists; otherwise the dialog path is skipped
			// for this value and retried on later values.
			if (dialog == null && WorkspaceSwitchingToolActivity.instance != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					dialog = new AlertDialog.Builder(
							WorkspaceSwitchingToolActivity.instance,
							android.R.style.Theme_DeviceDefault_Light_Dialog);
				} else {
					dialog = new AlertDialog.Builder(WorkspaceSwitchingToolActivity.instance);
				}
				// Not cancelable, so the OK button is the user's only way to close it; OK sets
				// stopSoundThread, which ends the beep and vibration loop.
				dialog.setCancelable(false);
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopSoundThread = true;
					}
				});
				IPin pinAlertTitle = moduleConnector.getPin(0x10030902);
				IPin pinAlertMessage = moduleConnector.getPin(0x10030802);
				dialog.setTitle(pinAlertTitle.getValue().toString());
				String m = pinAlertMessage.getValue().toString();
				// Each ";;" becomes a line break: "Too hot;;Check" shows as two lines.
				m = m.replace(";;", "\n");
				dialog.setMessage(m);
			}

			// Notification

			if (mBuilder == null && WorkspaceSwitchingToolActivity.instance != null) {
				mNotificationManager = (NotificationManager) WorkspaceSwitchingToolActivity.instance
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mBuilder = new NotificationCompat.Builder(
						WorkspaceSwitchingToolActivity.instance);
				mBuilder.setSmallIcon(R.drawable.icon_alarm);
				mBuilder.setLights(Color.RED, 100, 100);
				mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
				mBuilder.setAutoCancel(true);

			}

			IPin pinRangeFrom = moduleConnector.getPin(0x10031101);
			IPin pinRangeTo = moduleConnector.getPin(0x10031201);
			IPin pinHysterisisFrom = moduleConnector.getPin(0x10031301);
			IPin pinHysterisisTo = moduleConnector.getPin(0x10031401);
			IPin pinAutoReset = moduleConnector.getPin(0x10030E00);
			IPin pinVibrationEnabled = moduleConnector.getPin(0x10031000);
			IPin pinSoundType = moduleConnector.getPin(0x10030F00);
			IPin pinAlertType = moduleConnector.getPin(0x10030A00);
			IPin pinAlertMessage = moduleConnector.getPin(0x10030802);
			IPin pinAlertTitle = moduleConnector.getPin(0x10030902);
			double rangeFrom = ((Number) pinRangeFrom.getValue()).doubleValue();
			double rangeTo = ((Number) pinRangeTo.getValue()).doubleValue();
			double hysterisisTo = ((Number) pinHysterisisTo.getValue()).doubleValue();
			double hysterisisFrom = ((Number) pinHysterisisFrom.getValue()).doubleValue();

			int autoReset = ((Number) pinAutoReset.getValue()).intValue();
			int vibrationEnabledInt = ((Number) pinVibrationEnabled.getValue())
					.intValue();
			// Stored in a field rather than a local so the sound loop thread can read it.
			alertSound = AlertSound.values()[((Number) pinSoundType.getValue()).intValue()];
			AlertType alertType = AlertType.values()[((Number) pinAlertType.getValue()).intValue()];
			if (vibrationEnabledInt == 1) {
				vibrationEnabled = true;
			} else {
				vibrationEnabled = false;
			}

			// Both bounds are inclusive: with a range of 10..20, the values 10 and 20 both
			// trigger.
			if (value >= rangeFrom && value <= rangeTo) {
				// Value is within bounds
				if (alertType == AlertType.DIALOG || alertType == AlertType.ALL) {
					// show() is called only when no dialog exists or the previous one is no longer
					// showing, so one alert never opens two windows.
					if (dialog != null && !alertShown) {
						dialog.setTitle(pinAlertTitle.getValue().toString());
						if (alertDialog != null && !alertDialog.isShowing()) {
							alertDialog = dialog.show();
						} else if (alertDialog == null) {
							alertDialog = dialog.show();
						}

						// Continuous beeping: the stop flag is cleared and the new loop runs until
						// OK is pressed or auto reset stops it.
						if (alertSound == AlertSound.CONTINUOUS_PIEP) {
							stopSoundThread = false;
							soundThread = new Thread(soundThreadRun);
							soundThread.start();
						} else if (alertSound == AlertSound.ONE_PIEP) {
							// Single beep: setting stopSoundThread right after start limits the
							// do-while to one pass, and the vibration is lengthened to 2000 ms.
							soundThread = new Thread(soundThreadRun);
							soundThread.start();
							stopSoundThread = true;
							vibrationDuration = 2000;
						} else if (alertSound == AlertSound.NONE && vibrationEnabled) {
							// No sound but vibration enabled: the loop vibrates every 500 ms until
							// stopped.
							stopSoundThread = false;
							soundThread = new Thread(soundThreadRun);
							soundThread.start();
						}
						// For ALL the latch is left to the notification branch below, so the
						// dialog and the notification are both raised in the same call.
						if (alertType != AlertType.ALL) {
							alertShown = true;
						}
					}
				}
				if (alertType == AlertType.NOTIFICATION || alertType == AlertType.ALL) {
					if (mBuilder != null && !alertShown) {
						mBuilder.setContentTitle(pinAlertTitle.getValue().toString());
						String m = pinAlertMessage.getValue().toString();
						m = m.replace(";;", "\n");
						mBuilder.setContentText(m);
						mBuilder.setTicker(pinAlertTitle.getValue().toString() + ": "
								+ m);
						if (vibrationEnabled) {
							// Android reads the pattern as a wait followed by a vibration: 500 ms
							// pause, then 250 ms of vibration.
							mBuilder.setVibrate(new long[] { 500, 250 });
						} else {
							mBuilder.setVibrate(null);
						}
						if (alertSound != AlertSound.NONE) {
							mBuilder.setSound(RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						} else if (alertSound == AlertSound.NONE) {
							mBuilder.setSound(null);
						}
						Notification n = mBuilder.build();

						if (alertSound == AlertSound.CONTINUOUS_PIEP) {
							// FLAG_INSISTENT makes Android repeat the sound until the notification
							// is cancelled or the notification shade is opened.
							n.flags |= Notification.FLAG_INSISTENT;
						}
						mNotificationManager.notify(++notifiationCounter, n);
						notificationIds.add(notifiationCounter);
						alertShown = true;
					}
				}
			}
			if (alertShown) {
				// Hysteresis example: with a range of 10..20, hysterisisFrom 2 and hysterisisTo 3,
				// the latch clears only below 8 or above 23. Jitter between 8 and 23 therefore
				// does not raise a new alert.
				if (value < rangeFrom - hysterisisFrom || value > rangeTo + hysterisisTo) {
					alertShown = false;
					// Without auto reset the dialog and sound remain until OK is pressed; only the
					// latch clears, so the next entry into the range alerts again.
					if (autoReset == 1 && alertDialog != null) {
						alertDialog.dismiss();
						alertDialog = null;
						stopSoundThread = true;
					}
					if (autoReset == 1 && mBuilder != null) {
						stopSoundThread = true;
						// Cancels every notification id posted by this instance so far.
						for (int id : notificationIds) {
							mNotificationManager.cancel(id);
						}
					}
				}
			}
		}
		return param;
	}

	/**
	 * Callback on the owner-pin-id pin. A negative owner app id, the pin default of -1, means the
	 * owner is not configured yet, and the callback does nothing.
	 */
	private IPin pinAlertOwnerPinId(IPin param) {
		IPin pinOwnerAppId = getModuleConnector().getPin(0x10030B01);
		IPin pinOwnerConnectorId = getModuleConnector().getPin(0x10030C01);
		IPin pinOwnerPinId = getModuleConnector().getPin(0x10030D01);
		int ownerAppId = ((Number) pinOwnerAppId.getValue()).intValue();
		if (ownerAppId >= 0) {
			int ownerConnectorId = ((Number) pinOwnerConnectorId.getValue()).intValue();
			int ownerPinId = ((Number) pinOwnerPinId.getValue()).intValue();

			Connector alertConnector = (Connector) getModuleConnector();
			int alertConnectorId = (int) alertConnector.getIdentifier();

			Connector connector = (Connector) SystemApplicationManager.GetConnectorId(
					ownerAppId, ownerConnectorId);
			if (connector != null) {
				IPin pinOwnerPin = connector.getPin(ownerPinId);
				if (pinOwnerPin != null) {
					// The owner connector's pin 0x10031501 lists the ids of the alert connectors
					// attached to it; this alert's id is added there at most once.
					IPin pinAlertIds = connector.getPin(0x10031501L);
					Integer[] temp = null;
					// The stored value may be a single Integer or an Integer[], and is normalised
					// into a list before this id is added.
					if (pinAlertIds.getValue() instanceof Integer) {
						temp = new Integer[] { ((Number) pinAlertIds.getValue()).intValue() };
					} else if (pinAlertIds.getValue() instanceof Integer[]) {
						temp = ((Integer[]) pinAlertIds.getValue());
						temp = (Integer[]) temp;
					}
					List<Integer> idList = new ArrayList<Integer>(Arrays.asList(temp));
					if (!idList.contains(alertConnectorId)) {
						idList.add(alertConnectorId);
					}
					temp = new Integer[idList.size()];
					idList.toArray(temp);
					pinAlertIds.setValue(temp);
					// Dropping the builder makes the next value rebuild the dialog with the
					// current title and message.
					dialog = null;
					pinOwnerPin.addCallback(pinOwnerPinValueChanged);
				}
			}
		}
		return param;
	}

	@Override
	public boolean ShowView() {
		return false;
	}

	@Override
	public void InitModulePins() {

		// InitModulePins creates every configuration pin on this alert's connector. The string
		// pins default to "" and the numeric pins to -1. The message and title pins get change
		// callbacks.
		Connector moduleConnector = (Connector) ModuleConnector;

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030802, PinType.String, "",
				"Alarm Nachricht", SaveFileType.Configuration, PinSaveType.DataOnly);
		moduleConnector.getPin(0x10030802).addCallback(alertMessageChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030902, PinType.String, "",
				"Alarm Titel", SaveFileType.Configuration, PinSaveType.DataOnly);
		moduleConnector.getPin(0x10030902).addCallback(alertTitleChanged);

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030A00, PinType.Int32, -1,
				"Alarm Typ", SaveFileType.Configuration, PinSaveType.DataOnly);

		// 0 = no auto reset, 1 = auto reset
		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030E00, PinType.Int32, -1,
				"Alarm Typ", SaveFileType.Configuration, PinSaveType.DataOnly);

		// 0 = no sound, 1 = one piep, 2 = continuous piep
		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030F00, PinType.Int32, -1,
				"Alarm Sound Typ", SaveFileType.Configuration, PinSaveType.DataOnly);

		// Read as enabled only when the value is 1.
		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10031000, PinType.Int32, -1,
				"Vibration bei Alarm", SaveFileType.Configuration, PinSaveType.DataOnly);

		// The owner id pins default to -1; pinAlertOwnerPinId ignores a negative owner app id.
		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030B01, PinType.Int32, -1,
				"Alarm Owner AppId", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030C01, PinType.Int32, -1,
				"Alarm Owner ConnectorId", SaveFileType.Configuration,
				PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10030D01, PinType.Int32, -1,
				"Alarm Owner PinId", SaveFileType.Configuration, PinSaveType.DataOnly);

		// Range and hysteresis pins hold doubles; pinOwnerPinValueChanged compares them against
		// the scaled value.
		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10031101, PinType.Float64, -1,
				"Bereich Start", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10031201, PinType.Float64, -1,
				"Bereich Ende", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10031301, PinType.Float64, -1,
				"Hysterese für den Startbereich", SaveFileType.Configuration,
				PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector,
				(int) moduleConnector.getAppIdentifier(),
				moduleConnector.getIdentifier(), (long) 0x10031401, PinType.Float64, -1,
				"Hysterese für den Endbereich", SaveFileType.Configuration,
				PinSaveType.DataOnly);

		// The callback is registered after all pins exist, because pinAlertOwnerPinId reads the
		// owner app and connector id pins.
		moduleConnector.getPin(0x10030D01).addCallback(pinAlertOwnerPinId);

		IPin pinAlertOwnerPinId = moduleConnector.getPin(0x10030D01);
		// Called once directly so owner ids already present on the pins attach the value callback
		// without waiting for a new write.
		pinAlertOwnerPinId(pinAlertOwnerPinId);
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
	public void setToolPath(String toolPath) {
	}

	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	@Override
	public void setModuleConnector(IConnector moduleConnector) {
		// Setting the connector creates the pins and hooks the callbacks, so the tool does nothing
		// until this has been called.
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
	public void setIsSelected(boolean select) {
	}

	@Override
	public void OnDelete() {
		// Detaches the alert from its owner by removing the value callback, using the owner ids
		// stored in this alert's pins.
		IPin pinOwnerAppId = getModuleConnector().getPin(0x10030B01);
		IPin pinOwnerConnectorId = getModuleConnector().getPin(0x10030C01);
		IPin pinOwnerPinId = getModuleConnector().getPin(0x10030D01);
		int ownerAppId = ((Number) pinOwnerAppId.getValue()).intValue();
		int ownerConnectorId = ((Number) pinOwnerConnectorId.getValue()).intValue();
		int ownerPinId = ((Number) pinOwnerPinId.getValue()).intValue();

		Connector connector = (Connector) SystemApplicationManager.GetConnectorId(
				ownerAppId, ownerConnectorId);
		if (connector != null) {
			Pin pinOwnerPin = (Pin) connector.getPin(ownerPinId);
			if (pinOwnerPin != null) {
				pinOwnerPin.removeCallback(pinOwnerPinValueChanged);

			}
		}
	}

	@Override
	public void OnStop() {
		// Stopping the tool detaches it the same way as deleting it.
		OnDelete();
	}

	@Override
	public void setLayout() {

	}

	private Runnable soundThreadRun;
	private Thread soundThread = null;
	/**
	 * Written by the OK button, by auto reset and by the alert paths; read by the sound loop as
	 * its exit condition.
	 */
	private boolean stopSoundThread = false;
	/**
	 * 200 ms per loop pass by default; the ONE_PIEP path raises it to 2000, and the loop restores
	 * 200 when it finishes.
	 */
	private int vibrationDuration = 200;
	private AlertSound alertSound = AlertSound.NONE;
	private boolean vibrationEnabled = true;
	private ArrayList<Integer> notificationIds = new ArrayList<Integer>();
	/**
	 * Set while a sound loop runs, so a second thread started meanwhile returns immediately.
	 */
	private boolean isVibrating = false;
	private Vibrator vibrator = null;
	private Ringtone ringtoneBeep = null;

	@Override
	public void setContext(Context c) {
	}

	@Override
	public Context getContext() {
		return null;
	}
}
