/*
 * Acts as a tool with no view whose only work is to give its module connector one configuration
 * pin, "AutoStart AppId", an Int32 with default -1. Passing a connector to setModuleConnector
 * triggers the pin creation, and the constructor publishes the newest instance in the static
 * instance field. Most setters ignore their argument, so name, toolbox flag and selection keep the
 * values from the constructor and field initialisers.
 */
package ralneNix;

import android.content.Context;
import android.view.View;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.Typen.Connector;

import belroZa.GUI.WorkspaceSwitchingToolActivity;

public class CollectionAutoStarter implements IVisualTool {

	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";

	boolean ShowInToolBox = false;
	boolean IsSelected = false;

	public boolean ShowView() {
		return false;
	}

	@Override
	public void InitModulePins() {
		// The connector must be a Connector or this cast fails; the pin is created under its app
		// id and identifier and saved with configuration data only.
		Connector mCon = (Connector) this.ModuleConnector;

		CommunicationFunctions.CreatePin(mCon,
				(int) mCon.getAppIdentifier(), mCon.getIdentifier(), 268639233L, PinType.Int32, -1,
				"AutoStart AppId", SaveFileType.Configuration, PinSaveType.DataOnly);
	}

	public boolean IsDeletable() {
		return false;
	}

	public void AddInitMethod() {
	}

	public View getToolContainer() {
		return null;
	}

	/**
	 * Always returns null.
	 */
	public String getToolPath() {
		return null;
	}

	public void setToolPath(String newToolPath) {
	}

	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	public void setModuleConnector(IConnector newModuleConnector) {
		// InitModulePins runs again on every call, so each connector set here gets its own pin.
		this.ModuleConnector = newModuleConnector;
		InitModulePins();
	}

	public String getShowName() {
		return ShowName;
	}

	public void setShowName(String newShowName) {
	}

	public boolean isShowInToolBox() {
		return ShowInToolBox;
	}

	public void setShowInToolBox(boolean newShowInToolBox) {
	}

	public boolean isSelected() {
		return IsSelected;
	}

	public void setIsSelected(boolean isSelected) {
	}

	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;

	public void OnDelete() {
	}

	public CollectionAutoStarter() {
		ShowName = "CollectionAutoStarter";

		ToolPath = "ralneNix.CollectionAutoStarter";

		ShowInToolBox = false;

		// Each construction overwrites the static reference, so instance points at the most
		// recently built object.
		instance = this;
	}

	public void OnStop() {
	}

	public void setLayout() {
	}

	public static CollectionAutoStarter instance;
	
	private WorkspaceSwitchingToolActivity switchingToolActivity;

	public void setContext(Context c) {
	}

	public Context getContext() {
		return null;
	}
}
