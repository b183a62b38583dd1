/*
 * Tool that exposes a logger window through a single pin. The constructor creates the
 * LoggerMainWindow view by class name and prepares a callback. setModuleConnector stores the
 * connector and creates the pin, and after that each change of the pin opens or closes the window.
 * The other interface methods are empty or return null or false.
 */
package velveNix;

import android.content.Context;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;

import telveTo.GUI.AuthentificationModuleAccountSettingsMainView;
import telveTo.GUI.AuthentificationModuleLoginPage;
import telveTo.GUI.AuthentificationModuleLostPassword;
import telveTo.GUI.AuthentificationModuleRegisterAccount;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinType;

import velveNix.GUI.LoggerMainWindow;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class LoggerTool implements IVisualTool {

	public static Connector connector;
	public static LoggerTool instance;
	private Context mContext = null;
	IConnector ModuleConnector = null;
	private long countPinsOldValue;
	private AuthentificationModuleLostPassword lostPassword;
	private AuthentificationModuleRegisterAccount registerAccount;
	private AuthentificationModuleLoginPage mainWindow;
	private AuthentificationModuleAccountSettingsMainView accountSettingsMainView;
	private LoggerMainWindow loggerMainWindow;
	private CallbackWrapper pinCountInputValues_PropertyChanged;
	private CallbackWrapper pinInputValue_PropertyChanged;
	private CallbackWrapper pinRunMethod_PropertyChanged;
	private CallbackWrapper pinTypeChanged;
	private CallbackWrapper pinWindowShown;
	private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;

	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;

	public LoggerTool()
	{
		ShowName = "LoggerTool";
		ToolPath = "velveNix.LoggerTool";
		// The view is created at construction time, so MainContextInstance must already be set
		// when this tool is built; if the returned view is not a LoggerMainWindow, the cast
		// throws.
		loggerMainWindow = (LoggerMainWindow)SystemApplicationManager.MainContextInstance.CreateView("velveNix.GUI.LoggerMainWindow");
		pinShowWindowChanged = new CallbackWrapper(){
			public IPin run(IPin sender)
			{
				return pinShowWindowChanged(sender);
			}
			};
	}
	
	/**
	 * Parses the pin value's string form, so a non-integer value throws NumberFormatException. A
	 * value of 0 closes the window, 10 makes this the current tool and then shows the window, and
	 * any other value does nothing; the sender is returned in every case.
	 */
	private IPin pinShowWindowChanged(IPin sender)
	{
		int exec = Integer.parseInt(sender.getValue().toString());
		
		switch (exec)
		{
		case 0: 
			
			SystemApplicationManager.MainContextInstance.CloseView(loggerMainWindow);
			break;
			
		case 10:
			MainWindow.SetCurrentTool(this);
			SystemApplicationManager.MainContextInstance.ShowView(loggerMainWindow);
			break;
		}
		
		return sender;
	}
	
	/**
	 * Assigned in the constructor, so it is non-null by the time InitModulePins registers it.
	 */
	private CallbackWrapper pinShowWindowChanged; 

	@Override
	public boolean IsDeletable() {
		return false;
	}

	@Override
	public void InitModulePins()
	{
		Connector connector = (Connector)ModuleConnector;
		// Creates the pin as Int32 with initial value 1, which matches neither case in
		// pinShowWindowChanged, so nothing is opened until the pin becomes 0 or 10.
		CommunicationFunctions.CreatePin(connector, (int) connector.getAppIdentifier(), connector.getIdentifier(), 268441344L, PinType.Int32, (int)1, "Zeige Testfenster");
		
		connector.getPin(268441344L).addCallback(pinShowWindowChanged);
	}
	
	@Override
	public void AddInitMethod() {

	}

	@Override
	public Context getContext() {
		return null;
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
	public void setToolPath(String path) {

	}

	@Override
	public IConnector getModuleConnector() {
		return null;
	}

	@Override
	public void setModuleConnector(IConnector connector) 
	{
		// Must be stored before InitModulePins runs, because that method casts this field to
		// Connector.
		ModuleConnector = connector;
		
		this.InitModulePins();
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
	public void OnStop() 
	{
		
	}

	@Override
	public boolean ShowView() {
		return false;
	}
	@Override
	public void OnDelete() 
	{
	}

	@Override
	public void setLayout() {
	}


	@Override
	public void setContext(Context c) {
	}
	

}
