/*
 * Hosts the grid of the workspace tool that MainWindow currently holds and ties this activity to
 * that workspace's window-shown pin. onCreate writes the display height and width to the workspace
 * connector and subscribes to the window-shown pin, and a value of 0 there finishes the activity.
 * Pressing back writes that 0 itself. The grid is emptied on create, resume, pause and back, and
 * on resume it is handed to the workspace to fill.
 */
package belroZa.GUI;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import jalviRex.CallbackWrapper;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;

import selroVia.Typen.Pin;

import belroZa.WorkspaceTool;

public class DefaultWorkspaceActivity extends Activity {
	
	public EventHandler onCreateFinished;
	
	private CallbackWrapper pinWindowShownCallback;		
	private WorkspaceTool workspace;
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_default_workspace);
		// When the current tool is not a WorkspaceTool, workspace stays null and each later step
		// that needs it is skipped.
		if(MainWindow.currentTool instanceof WorkspaceTool){			
			workspace = (WorkspaceTool)MainWindow.currentTool;			
			
			ClearGrid();
			
			pinWindowShownCallback = new CallbackWrapper() { public IPin run(IPin pin) {return pinWindowShown(pin);} };
			
			IConnector workspaceConnector = workspace.getModuleConnector();
			IPin pinHeight = workspaceConnector.getPin(268440833L);
			pinHeight.setValue(Extras.GetDisplayResolutionHeight());	//Standardwerte für Auflösung						
			IPin pinWidth = workspaceConnector.getPin(268441089L);
			pinWidth.setValue(Extras.GetDisplayResolutionWidth());		//Standardwerte für Auflösung
			IPin pinWindowShown = workspaceConnector.getPin(268441344L);
			pinWindowShown.addCallback(pinWindowShownCallback);			
		}			
	}			
	
	private IPin pinWindowShown(IPin pin) {		
		// The pin value must be an integer in text form, or parseInt throws; any non-zero value
		// leaves the activity open.
		int showWindow = Integer.parseInt(pin.getValue().toString());
		
		if(showWindow == 0){ finish(); }
		
		return pin;		
	}
			
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_default_workspace, container, false);
        return rootView;
    }
	
	@Override
	public void onResume(){
		super.onResume();			

		// Emptying the grid first means the workspace rebuilds its views from an empty layout each
		// time the activity comes back.
		ClearGrid();		
		if(workspace != null){
			workspace.setMainGrid((RelativeLayout)findViewById(R.id.mainGrid));			
		}						
	}
	
	@Override
	public void onPause(){
		ClearGrid();
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// Removes the callback added in onCreate, so the pin keeps no closed activity.
		if(workspace != null){
			((Pin) workspace.getModuleConnector().getPin(268441344L)).removeCallback(pinWindowShownCallback);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed(){		
		ClearGrid();
		// Writes 0 to the window-shown pin, the value that makes pinWindowShown finish the
		// activity, before the default back handling runs.
		CloseWorkspace();
		super.onBackPressed();
	}
	
	private void ClearGrid(){
		RelativeLayout grid = (RelativeLayout)findViewById(R.id.mainGrid);
		// The null check covers findViewById finding no mainGrid view.
		if(grid != null)	{grid.removeAllViews();}
	}	
	
	private void CloseWorkspace(){
		if(workspace == null){ return; }
		IConnector workspaceConnector = workspace.getModuleConnector();
		IPin pinWindowShown = workspaceConnector.getPin(268441344L);
		
		pinWindowShown.setValue(0);
	}
}
