/*
 * Keeps a wake lock whose level follows three pins on the energy manager tool's connector,
 * registers the switching tool's configuration pins, and shows the switching view when a
 * window-show pin becomes non-zero. The constructor creates the view, hooks the energy manager's
 * power-status event and acquires a partial wake lock. setupPower then replaces that lock with one
 * matching the current power status and screen behaviour. Attaching a connector creates the pins
 * and the show callback, which releases the lock on 0 and reapplies it on other values. OnStop and
 * OnDelete release the lock and then stop, or delete, the applications whose ids are stored in one
 * configuration pin.
 */
package belroZa;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;

import java.util.Hashtable;
import java.util.Stack;

import quaroRio.EnergieManagerTool;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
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

import belroZa.GUI.WorkspaceSwitchingToolActivity;

public class WorkspaceSwitchingTool implements IVisualTool {
    /**
     * wl is replaced whenever its level changes, because a wake lock's level is fixed when
     * PowerManager creates it. pm is kept so the replacements can be built.
     */
    private PowerManager pm;
    private PowerManager.WakeLock wl;

    private EnergieManagerTool energieManagerTool;
	private Connector energieToolConnector;

	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;

	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;

	private WorkspaceSwitchingToolActivity switchingToolActivity;
	public Stack<Connector> lastWorkspaceConnector;

	public WorkspaceSwitchingTool() {
		ShowName = "WorkspaceSwitchingTool";
		ToolPath = "belroZa.WorkspaceSwitchingTool";
		lastWorkspaceConnector = new Stack<Connector>();

		// Initialize switching tool view
		switchingToolActivity = (WorkspaceSwitchingToolActivity)SystemApplicationManager.MainContextInstance.CreateView("belroZa.GUI.WorkspaceSwitchingToolActivity");

        pm = (PowerManager) SystemApplicationManager.MainContextInstance.getSystemService(Context.POWER_SERVICE);
        // EnergieManagerTool.instance must exist before this constructor runs. A null instance
        // throws on the next line, outside any try block.
        energieManagerTool = EnergieManagerTool.instance;
		energieToolConnector = (Connector)energieManagerTool.getModuleConnector();

		// The assignment replaces any handler already stored in that field of the shared energy
		// manager instance. Exceptions from setupPower are dropped silently.
		energieManagerTool.powerConnectionStatusChanged = new EventHandler() {
			@Override
			public void run(final Object sender, final EventArgs args) {
				try {
					setupPower();
				} catch(Exception ex) {

				}
			}
		};

		// A partial lock is acquired first, so setupPower has a held lock it can release. If
		// setupPower throws, for example because a pin value is not a Number, the partial lock
		// stays held and the exception is dropped.
		try {
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			wl.acquire();
			setupPower();
		} catch(Exception ex) {

		}
	}

	/**
	 * Reads the power status and both screen behaviours as Numbers; a null or non-Number value
	 * throws. Status 0 takes its behaviour from pinScreenBehaviorAccu, and status 1 from
	 * pinScreenBehaviorDC. Behaviour 0 gives PARTIAL_WAKE_LOCK (CPU only), 1 gives
	 * SCREEN_DIM_WAKE_LOCK and 2 gives FULL_WAKE_LOCK. Example: status 1 with DC behaviour 2
	 * releases the current lock and holds a new full lock. Any other status or behaviour value
	 * leaves the current lock as it is.
	 */
	public void setupPower() {
		IPin pinPowerStatus = energieToolConnector.getPin(268638976L);
		IPin pinScreenBehaviorAccu = energieToolConnector.getPin(268638464L);
		IPin pinScreenBehaviorDC = energieToolConnector.getPin(268638720L);

		int status = ((Number) pinPowerStatus.getValue()).intValue();
		int behaviorAccu = ((Number) pinScreenBehaviorAccu.getValue()).intValue();
		int behaviorDC = ((Number) pinScreenBehaviorDC.getValue()).intValue();

		if(wl != null) {
			// Re-acquiring here keeps the lock held even when no case below matches. It also makes
			// the release in each case valid after the window-show callback has released the lock.
			if(!wl.isHeld()) {
				wl.acquire();
			}

			// Each case releases the old lock before creating its replacement, so this tool holds
			// only one lock at a time.
			if(status == 0) {
				switch(behaviorAccu) {
					case 0: // Off
						wl.release();
						wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
						wl.acquire();
						break;
					case 1: // Dimmed
						wl.release();
						wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "");
						wl.acquire();
						break;
					case 2: // Bright
						wl.release();
						wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "");
						wl.acquire();
						break;
				}
			} else if(status == 1) {
				switch(behaviorDC) {
					case 0: // Off
						wl.release();
						wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
						wl.acquire();
						break;
					case 1: // Dimmed
						wl.release();
						wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "");
						wl.acquire();
						break;
					case 2: // Bright
						wl.release();
						wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "");
						wl.acquire();
						break;
				}
			}
		}
	}

	public void setPageingEnabled(boolean enabled){
		switchingToolActivity.setPageingEnabled(enabled);
	}

	/**
	 * Static, so every instance shares one cache. Hashtable is synchronized and accepts no null
	 * keys or values.
	 */
	public static Hashtable<Integer, Bitmap> imageCache = new Hashtable<Integer, Bitmap>();
	
	@Override
	public void AddInitMethod() {
		//muss bestehen bleiben
	}

	public void setContext(Context ctx){
		mContext = ctx;
	}
	
	public Context getContext() {
		return mContext;
	}
	
    /**
     * The lock is released only if held, because releasing an unheld wake lock throws. The app id
     * pin may hold an array of Longs or a single Long; a value of any other type, such as an
     * Integer, deletes nothing.
     */
    public void OnDelete(){
    	if(wl != null && wl.isHeld()) {
    		wl.release();
    	}
    	IPin AppIdsPin = ModuleConnector.getPin(268611841L);
    	if(AppIdsPin.getValue() instanceof Long[])
    	{
    		Long[] AppIds = (Long[])AppIdsPin.getValue();
    		for(Long appId : AppIds)
    		{
    			SystemApplicationManager.DeleteApplication(appId);
    		}
    	}
    	else if(AppIdsPin.getValue() instanceof Long)
    	{
			long appId = (Long)AppIdsPin.getValue();
			SystemApplicationManager.DeleteApplication(appId);
    	}
    }

	/**
	 * Registered on the window-show pin in InitModulePins. It delegates to the method of the same
	 * name and passes back the pin that method returns.
	 */
	private CallbackWrapper pinWorkspaceWindowShowChanged = new CallbackWrapper(){
		public IPin run(IPin pin)
		{
			return pinWorkspaceWindowShowChanged(pin);
		}
	};
	
	/**
	 * The value is parsed from its text, so any numeric type works, but a non-numeric value throws
	 * NumberFormatException here. A value of 0 releases the lock, and the catch covers a lock that
	 * is already unheld. Any other value reruns setupPower, which first re-acquires the lock, then
	 * makes this the current tool and shows the switching view.
	 */
	private IPin pinWorkspaceWindowShowChanged(IPin pin){
		String value = pin.getValue().toString();
		int newVal = Integer.parseInt(value);

		if(newVal == 0)
		{
			if(wl != null) {
				try {
					wl.release();
				} catch(Exception ex) {

				}
			}
		} else {
			try {
				setupPower();
			} catch(Exception ex) {

			}
			MainWindow.SetCurrentTool(this);
			SystemApplicationManager.MainContextInstance.ShowView(switchingToolActivity);
		}
		return pin;
	}

	/**
	 * Reads ModuleConnector, so it must run after the connector is stored, and the connector must
	 * be a Connector. Every pin uses PinSaveType.DataOnly except the window-show pin, whose save
	 * type is None.
	 */
	public void InitModulePins() {
		//deklation der notwendigen variablen

		Connector container = (Connector)ModuleConnector;

		//pins erstellen
		//Zum Speichern der IDs von Apps die zum switchen verwendet werden sollen
		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 268611841L, PinType.Int64, Integer.valueOf(0), "In folgender App nach Workspaces suchen", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 2561L, PinType.Int64, new long[0], "Module IDs", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 6672L, PinType.Int32, Integer.valueOf(-1), "Aktueller Seitenindex", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 268615937L, PinType.Int32, Integer.valueOf(-1), "Start App Id", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 268444930L, PinType.String, "ohne Name", "Name des SwitchingTools", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 268645633L, PinType.Int64, Integer.valueOf(0), "Ersteller Auflösung Breite", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 268645889L, PinType.Int64, Integer.valueOf(0), "Ersteller Auflösung Höhe", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(container, (int) container.getAppIdentifier(), container.getIdentifier(), 268443394L, PinType.String, "premium", "Ausgewählte Steuerung f. Communication", SaveFileType.Configuration, PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(container, (int)container.getAppIdentifier(), container.getIdentifier(), 268441344L, PinType.Int32 , 0, "Fenster wird angezeigt", SaveFileType.Configuration, PinSaveType.None);
		// The pin is looked up after CreatePin, so the callback attaches to the pin the connector
		// now holds.
		IPin pinWorkspaceWindowShow =  container.getPin(268441344L);
		pinWorkspaceWindowShow.addCallback(pinWorkspaceWindowShowChanged);

	}
	
	public void setLayout() {}
		
	@Override
	public View getToolContainer() {
		return null;
	}

	@Override
	public String getToolPath() {
		return ToolPath;
	}

	@Override
	public void setToolPath(String path) {
		//muss bestehen bleiben
	}

	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	@Override
	public void setModuleConnector(IConnector connector) {
		// The connector is stored first because InitModulePins reads it from the field.
		ModuleConnector = connector;
		InitModulePins();
	}

	@Override
	public String getShowName() {
		return null;
	}

	@Override
	public void setShowName(String showName) {
		//muss bestehen bleiben
	}

	@Override
	public boolean isShowInToolBox() {
		return false;
	}

	@Override
	public void setShowInToolBox(boolean val) {
		//muss bestehen bleiben 
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setIsSelected(boolean val) {
		//muss bestehen bleiben 
	}

	private Context mContext;
	
	@Override
	public void OnStop() 
	{
        if(wl != null && wl.isHeld()) {
        	wl.release();
        }
        // Only an array value is walked below. A single Long leaves AppIds null, so no tool is
        // stopped, but the GPS pin is still set to 0.
        Long[] AppIds = null;
        IPin AppIdsPin = ModuleConnector.getPin(268611841L);

        if(AppIdsPin.getValue() instanceof Long[])
        {
        	AppIds = (Long[])AppIdsPin.getValue();
        	AppIds = (Long[])AppIds;	
        }

        //GPS Aktualisierung anhalten
		IPin gpsRefreshInterval = SystemApplicationManager.GetConnectorId(92L, 4096L).getPin(268630017L);
		gpsRefreshInterval.setValue(0);
		
        if(AppIds != null)
        {
	    	// Null ids and ids with no matching application are skipped. For each application
	    	// found, OnStop is called on the tool of every connector that has one, so the stop
	    	// reaches the tools inside those workspaces.
	    	for(Long AppId : AppIds)
	    	{
	    		if(AppId != null)
	    		{
		    		Application workspaceApp = SystemApplicationManager.GetApplicationId(AppId);
		    		if(workspaceApp != null)
		    		{
		    			for(int index = 0; index < workspaceApp.ConnectorCount(); index++)
						{
		    				Connector Verbindung = (Connector)workspaceApp.getConnectorByIndex(index);
		    				IVisualTool CurrentTool = Verbindung.getTool();
		    				if(CurrentTool != null)
		    				{
		    					CurrentTool.OnStop();
		    				}
		    			}
		    		}
	    		}
	    	}
        }
	}

	@Override
	public boolean IsDeletable() {
		return false;
	}

	@Override
	public boolean ShowView() {
		return false;
	}

}
