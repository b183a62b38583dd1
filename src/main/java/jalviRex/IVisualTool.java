/*
 * Contract for a visual tool: its display name, container view, context, connector, toolbox
 * visibility, selection state, tool path and lifecycle hooks. Implementers supply layout setup,
 * pin setup and the delete and stop handlers.
 */
package jalviRex;

import android.content.Context;
import android.view.View;

/**
 * The tool reaches its module's pins through the connector it is given.
 */
public interface IVisualTool {

	public boolean IsDeletable();
	
	public boolean ShowView();

	public String getShowName();
	
	public void setShowName(String newShowName);
	
	public View getToolContainer();
	
	public void setShowInToolBox(boolean val);
	
	public boolean isShowInToolBox();
	
	public Context getContext();
	
	public void setContext(Context context);
	
	public IConnector getModuleConnector();
	
	public void setModuleConnector(IConnector moduleConnector) ;

	public boolean isSelected();

	public void setIsSelected(boolean d);

	public void setLayout();
	
	public void AddInitMethod();
	
	public void InitModulePins();

	public void OnDelete();

	public void OnStop();

	public void setToolPath(String path);

	public String getToolPath();
}
