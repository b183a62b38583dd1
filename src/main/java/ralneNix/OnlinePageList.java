/*
 * Links a page-list window to an Int32 pin on the module connector: 0 closes the window, any other
 * value shows it. The window and the callback wrapper are built in the constructor;
 * setModuleConnector then creates a "Workspace Id" configuration pin and the window pin and
 * attaches the wrapper to the latter. No static reference to the connector is kept, unlike the
 * offline counterpart. Setters other than setModuleConnector and setContext ignore their argument.
 */
package ralneNix;

import android.content.Context;
import android.view.View;

import de.ralretra.trijektapplication.MainWindow;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import ralneNix.GUI.PageManagerOnlinePageList;

import quadeLix.SerialApplicationManager;

public class OnlinePageList implements IVisualTool {

	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";

	boolean ShowInToolBox = true;
	boolean IsSelected = false;

	private PageManagerOnlinePageList mainWindow;

	public boolean ShowView() {
		return false;
	}

	CallbackWrapper pinWorkspaceWindowShowChanged;

	public void InitModulePins() {
		Connector mCon = (Connector) this.ModuleConnector;

		CommunicationFunctions.CreatePin(mCon,
				(int) mCon.getAppIdentifier(), mCon.getIdentifier(), 255L, PinType.Int64, 0L,
				"Workspace Id", SaveFileType.Configuration);

		CommunicationFunctions.CreatePin(mCon,
				(int) mCon.getAppIdentifier(), mCon.getIdentifier(), 268441344L, PinType.Int32, 0,
				"Fenster wird angezeigt");

		// The wrapper field is set in the constructor, so it is non-null here; the pin looked up
		// is the one created on the line above.
		mCon.getPin(268441344L).addCallback(pinWorkspaceWindowShowChanged);
	}

	/**
	 * Returns the pin untouched while a SerialApplicationManager is the current tool, leaving the
	 * window as it is. Otherwise the value's text is parsed as an int, so non-numeric text throws;
	 * for 0 this becomes the current tool and the window is closed and finished, for any other
	 * value such as 2 the window is shown.
	 */
	private IPin pinWorkspaceWindowShowChanged(IPin pin) {
		if (MainWindow.currentTool instanceof SerialApplicationManager)
			return pin;

		PageManagerOnlinePageList mainWindow = this.mainWindow;
		
		int showWindow = Integer.parseInt(pin.getValue().toString());
		if (showWindow == 0)
		{
			MainWindow.SetCurrentTool(this);
			SystemApplicationManager.MainContextInstance.CloseView(mainWindow);
			mainWindow.finish();
		}
		else
		{
			MainWindow.SetCurrentTool(this);
			SystemApplicationManager.MainContextInstance.ShowView(mainWindow);
		}

		return pin;
	}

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
	public void setToolPath(String newToolPath) {
	}

	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	@Override
	public void setModuleConnector(IConnector newModuleConnector) {
		this.ModuleConnector = newModuleConnector;
		InitModulePins();
	}

	@Override
	public String getShowName() {
		return null;
	}

	@Override
	public void setShowName(String newShowName) {
	}

	@Override
	public boolean isShowInToolBox() {
		return false;
	}

	@Override
	public void setShowInToolBox(boolean newShowInToolBox) {
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
	}

	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;

	@Override
	public void OnDelete() {
	}

	public OnlinePageList() {

		ShowName = "OnlinePageList";

		ToolPath = "ralneNix.OnlinePageList";
		
		// run forwards to the private method with the same name; the field and the method coexist
		// because Java resolves them separately.
		pinWorkspaceWindowShowChanged = new CallbackWrapper() {

			public IPin run(IPin pin) {
				return pinWorkspaceWindowShowChanged(pin);
			}
		};

		// The view exists from construction on, so a pin change arriving right after
		// setModuleConnector already has a window.
		mainWindow = (PageManagerOnlinePageList) SystemApplicationManager.MainContextInstance.CreateView("ralneNix.GUI.PageManagerOnlinePageList");
	}

	@Override
	public void OnStop() {
	}

	@Override
	public void setLayout() {
	}

	private Context mContext;

	@Override
	public void setContext(Context c) {
		this.mContext = c;
	}

	@Override
	public Context getContext() {
		return this.mContext;
	}
}
