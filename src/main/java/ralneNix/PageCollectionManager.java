/*
 * Drives four page-collection views from one Int32 pin on the module connector. The constructor
 * creates all four views and the callback wrapper; setModuleConnector publishes the connector in
 * the static refModuleConnector, creates three pins and attaches the wrapper to the window pin.
 * Changing that pin's value then closes every view or shows one of three, and always makes this
 * the current tool first.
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

import ralneNix.GUI.PageCollectionCreateNew;
import ralneNix.GUI.PageCollectionList;
import ralneNix.GUI.PageCollectionNotFound;
import ralneNix.GUI.PageCollectionSlider;

public class PageCollectionManager implements IVisualTool {

	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";

	boolean ShowInToolBox = true;
	boolean IsSelected = false;

	public boolean ShowView() {
		return false;
	}

	/**
	 * Static and assigned before any pin is created, so it points at the connector of the instance
	 * that last ran InitModulePins.
	 */
	public static Connector refModuleConnector;

	CallbackWrapper pinWorkspaceWindowShowChanged;

	public void InitModulePins() {
		Connector mCon = (Connector) this.ModuleConnector;
		
		refModuleConnector = mCon;

		
		CommunicationFunctions.CreatePin(mCon, (int) mCon.getAppIdentifier(),
				mCon.getIdentifier(), 255L, PinType.Int64, 0L, "Workspace Id",
				SaveFileType.Configuration);

		CommunicationFunctions.CreatePin(mCon, (int) mCon.getAppIdentifier(),
				mCon.getIdentifier(), 268441344L, PinType.Int32, 0,
				"Fenster wird angezeigt");

		// Created with default 0; no callback is attached to it in this class.
		CommunicationFunctions.CreatePin(mCon, (int) mCon.getAppIdentifier(),
				mCon.getIdentifier(), 6689L, PinType.Int32, 0,
				"Aktuell sichtbares Switching Tool");
		
		// Registration needs the wrapper built in the constructor and the pin created two
		// statements above.
		mCon.getPin(268441344L).addCallback(pinWorkspaceWindowShowChanged);
	}

	// 0 closes all views, 10/20/30 show not-found, create-new and slider
	private IPin pinWorkspaceWindowShowChanged(IPin pin) {
		// Runs before the value is parsed, so even an unhandled value such as 5 or 40 still makes
		// this the current tool.
		MainWindow.SetCurrentTool(this);

		// Non-integer text throws NumberFormatException here, after the current tool has already
		// changed.
		int showWindow = Integer.parseInt(pin.getValue().toString());
		if (showWindow == 0) {
			// Each view is closed and then finished; pageCollectionList is closed here too, though
			// no value shows it from this method.
			SystemApplicationManager.MainContextInstance
					.CloseView(pageCollectionCreateNew);
			pageCollectionCreateNew.finish();
			SystemApplicationManager.MainContextInstance
					.CloseView(pageCollectionNotFound);
			pageCollectionNotFound.finish();
			SystemApplicationManager.MainContextInstance
					.CloseView(pageCollectionList);
			pageCollectionList.finish();
			SystemApplicationManager.MainContextInstance
					.CloseView(pageCollectionSlider);
			pageCollectionSlider.finish();
		} else if (showWindow == 10) {
			// Showing one view leaves any other already shown view open; only 0 closes them.
			SystemApplicationManager.MainContextInstance.ShowView(pageCollectionNotFound);
		} else if (showWindow == 20) {
			SystemApplicationManager.MainContextInstance.ShowView(pageCollectionCreateNew);
		} else if (showWindow == 30) {
			SystemApplicationManager.MainContextInstance
					.ShowView(pageCollectionSlider);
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

	public PageCollectionManager() {

		ShowName = "PageCollection";

		ToolPath = "ralneNix.PageCollectionManager";

		// Within run the call resolves to the private method, since Java separates method and
		// field names.
		pinWorkspaceWindowShowChanged = new CallbackWrapper() {

			public IPin run(IPin pin) {
				return pinWorkspaceWindowShowChanged(pin);
			}
		};

		// All four views are created here, before setModuleConnector can register the callback, so
		// every branch has a non-null view.
		pageCollectionCreateNew = (PageCollectionCreateNew) SystemApplicationManager.MainContextInstance.CreateView("ralneNix.GUI.PageCollectionCreateNew");
		pageCollectionNotFound = (PageCollectionNotFound) SystemApplicationManager.MainContextInstance.CreateView("ralneNix.GUI.PageCollectionNotFound");
		pageCollectionList = (PageCollectionList) SystemApplicationManager.MainContextInstance.CreateView("ralneNix.GUI.PageCollectionList");
		pageCollectionSlider = (PageCollectionSlider) SystemApplicationManager.MainContextInstance.CreateView("ralneNix.GUI.PageCollectionSlider");
	}

	/**
	 * Declared after the constructor but assigned only inside it; the slider field is final, so it
	 * must be set exactly once there.
	 */
	private PageCollectionCreateNew pageCollectionCreateNew;
	private PageCollectionNotFound pageCollectionNotFound;
	private PageCollectionList pageCollectionList;
	private final PageCollectionSlider pageCollectionSlider;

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
