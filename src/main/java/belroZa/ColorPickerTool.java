/*
 * Creates one string configuration pin, labelled for favourite colours, on the connector the tool
 * is attached to. Apart from that, the tool does no real work. Attaching a connector through
 * setModuleConnector stores it and creates the pin straight away, so the connector must already
 * carry its app identifier and its own identifier. The remaining interface methods are empty or
 * return fixed values, so the tool reports no view, no context, no toolbox entry and no selection.
 */
package belroZa;

import android.content.Context;
import android.view.View;

import java.util.Stack;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.Typen.Connector;

public class ColorPickerTool implements IVisualTool {

	public Stack<Connector> lastWorkspaceConnector;
	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;
	
	public ColorPickerTool() {
		ShowName = "ColorPickerTool";
		ToolPath = "belroZaTool.ColorPickerTool";
		ShowInToolBox = false;
	}
	
	/**
	 * Casts the stored connector to Connector. It throws ClassCastException for any other
	 * IConnector, and NullPointerException if no connector has been stored yet. The pin is saved
	 * with the configuration as data only and starts as an empty string.
	 */
	public void InitModulePins() {
		//deklation der notwendigen variablen
		Connector Verbindung = (Connector)ModuleConnector;
		
		//pins erstellen
		CommunicationFunctions.CreatePin(Verbindung, (int)Verbindung.getAppIdentifier(), Verbindung.getIdentifier(), 268633346L, PinType.String, "", "Favoriten Farben", SaveFileType.Configuration, PinSaveType.DataOnly);
		
	}
	
	public void setLayout() {}

	@Override
	public void AddInitMethod() {
		//muss bestehen bleiben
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
		//muss bestehen bleiben
	}

	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	@Override
	public void setModuleConnector(IConnector connector) {
		// The connector must be stored before InitModulePins runs, because that method reads the
		// field rather than taking the connector as an argument.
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

	@Override
	public void OnStop() {
	}

	@Override
	public void OnDelete() {
	}

	@Override
	public void setContext(Context context) {
		
	}

	@Override
	public Context getContext() {
		return null;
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
