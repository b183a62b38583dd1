/*
 * Registers one `Int32` window pin on its connector and maps that pin's values to showing or
 * closing four activities built in the constructor. `setModuleConnector` stores the connector and
 * runs `InitModulePins`, which creates the pin, attaches the callback and publishes the connector
 * through a static field. The callback parses the pin value: 0 closes the login and register
 * views, 1 to 4 show login, register, lost password or account settings. Any other value only
 * makes this the current tool.
 */
package telveTo;

import android.content.Context;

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
import jalviRex.Typen.SaveFileType;
import jalviRex.Typen.TView;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/**
 * @description Das Modul dient dazu Benutzer in ralretra zu regeistrieren
 */
public class AuthentificationModule implements IVisualTool
{
	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;
	private Context mContext;
	private AuthentificationModuleLoginPage mainWindow;
	private AuthentificationModuleRegisterAccount registerAccount;
	private AuthentificationModuleLostPassword lostPassword;
	private AuthentificationModuleAccountSettingsMainView accountSettingsMainView;
	private CallbackWrapper pinWindowShown;
	/**
	 * Static and shared by every instance; the most recent `InitModulePins` call decides which
	 * connector it holds.
	 */
	public static Connector connector;

	private long countPinsOldValue;

	@Override
	public void setContext(Context ContextToSave)
	{
		mContext = ContextToSave;
	}

	@Override
	public Context getContext()
	{
		return mContext;
	}

	/**
	 * All four views are created up front through `MainContextInstance`, which must already exist;
	 * each cast relies on `CreateView` returning that class.
	 */
	public AuthentificationModule() {
		this.ShowName = "Authentification";
		this.ToolPath = "telveTo.AuthentificationModule";
		// login window
		this.mainWindow = (AuthentificationModuleLoginPage) SystemApplicationManager.MainContextInstance.CreateView("telveTo.GUI.AuthentificationModuleLoginPage");
		// register page
		this.registerAccount = (AuthentificationModuleRegisterAccount) SystemApplicationManager.MainContextInstance.CreateView("telveTo.GUI.AuthentificationModuleRegisterAccount");
		// lost password page
		this.lostPassword = (AuthentificationModuleLostPassword) SystemApplicationManager.MainContextInstance.CreateView("telveTo.GUI.AuthentificationModuleLostPassword");
		// account settings main view
		this.accountSettingsMainView = (AuthentificationModuleAccountSettingsMainView) SystemApplicationManager.MainContextInstance.CreateView("telveTo.GUI.AuthentificationModuleAccountSettingsMainView");
		// Start windows (start pin to show various windows)
		this.pinWindowShown = new CallbackWrapper() {

			@Override
			public IPin run(IPin pin) {
				return pinWindowShownChanged(pin);
			}
		};

	}

	/**
	 * shows the Auth windows
	 * @param pin
	 * @return
	 */
	private IPin pinWindowShownChanged(IPin pin) {
		// A non-integer pin value throws `NumberFormatException` before the tool gets focus.
		int showWindow = Integer.parseInt(pin.getValue().toString());

		// set current tool focus
		MainWindow.SetCurrentTool(this);
		// close window & abort
		if (showWindow == 0) {
			// close window
			SystemApplicationManager.MainContextInstance.CloseView(this.mainWindow);
			// Each view is passed to `CloseView` and then finished; the lost password and account
			// settings views are not closed by value 0.
			this.mainWindow.finish();
			SystemApplicationManager.MainContextInstance.CloseView(this.registerAccount);
			this.registerAccount.finish();
		} else // start login window
			if (showWindow == 1) {
				// For example, writing 2 to pin `0x10001700L` skips the first two branches and
				// shows `registerAccount`.
				SystemApplicationManager.MainContextInstance.ShowView(this.mainWindow);
			} else if (showWindow == 2) { // start register window
				SystemApplicationManager.MainContextInstance.ShowView(this.registerAccount);
			} else if (showWindow == 3) { // start lost password window
				SystemApplicationManager.MainContextInstance.ShowView(this.lostPassword);
			} else if (showWindow == 4) // show window to change settings
			{
				SystemApplicationManager.MainContextInstance.ShowView(this.accountSettingsMainView);
			}
		return pin;
	}

	@Override
	public void InitModulePins()
	{
		Connector connector = (Connector) this.ModuleConnector;

		// pin startwindow
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				0x10001700L,
				PinType.Int32,
				0l,
				"Zeige Fenster",
				SaveFileType.Configuration);

		// Every later write to this pin runs `pinWindowShownChanged`.
		connector.getPin(0x10001700L).addCallback(this.pinWindowShown);

		// Set only after the pin exists, so code reading the static connector finds the window pin
		// already there.
		AuthentificationModule.connector = connector;
	}

	@Override
	public boolean IsDeletable()
	{
		return false;
	}

	@Override
	public void AddInitMethod()
	{
	}

	@Override
	public void OnStop()
	{
	}

	@Override
	public boolean ShowView()
	{
		return false;
	}

	@Override
	public TView getToolContainer()
	{
		// IVisualTool
		return null;
	}

	public String getToolPath()
	{
		// IVisualTool
		return null;
	}

	public void setToolPath(String toolPath)
	{
		// IVisualTool
	}

	public IConnector getModuleConnector()
	{
		// IVisualTool
		return this.ModuleConnector;
	}

	public void setModuleConnector(IConnector Connector)
	{
		// IVisualTool
		this.ModuleConnector = Connector;
		// Assigning a connector creates its pin at once.
		this.InitModulePins();
	}

	public String getShowName()
	{
		// IVisualTool
		return null;
	}

	public void setShowName(String toolName)
	{
		// IVisualTool
	}

	public boolean isShowInToolBox()
	{
		// IVisualTool
		return false;
	}

	public void setShowInToolBox(boolean showInTB)
	{
		// IVisualTool
	}

	public boolean isSelected()
	{
		// IVisualTool
		return false;
	}

	public void setIsSelected(boolean isSelected)
	{
		// IVisualTool
	}

	@Override
	public void OnDelete()
	{
	}

	@Override
	public void setLayout() {
		// IVisualTool
	}
}
