/*
 * Acts as a workspace tool that hosts other tools' views in a RelativeLayout and exposes its
 * settings as pins on a module connector. setModuleConnector stores the connector and calls
 * InitModulePins, which creates the configuration pins and hooks callbacks onto some of them
 * through CallbackWrapper fields. setMainGrid then calls LoadTools, so the connector must be set
 * first. LoadTools reads the module id list pin, looks up each id's connector, marks it with this
 * workspace's identifier and adds its tool container to the grid when the window-shown pin is 1.
 * Pin callbacks change the grid's background colour or image, reload the tools, or show and hide
 * the workspace activity while holding a screen wake lock.
 */
package belroZa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.RelativeLayout;

import de.ralretra.trijektapplication.MainWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import albeRel.View.GaugeView;

import jalviRex.BitConverter;
import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import quadeLix.SerialApplicationManager;

import belroZa.GUI.DefaultWorkspaceActivity;
import belroZa.GUI.DefaultWorkspaceFragment;

public class WorkspaceTool implements IVisualTool, Serializable
{
	private static final long	serialVersionUID	= 1L;
	private Connector energieModuleConnector;
	/**
	 * Set by setModuleConnector; LoadTools and InitModulePins cast it to Connector and read its
	 * pins, so both need it non-null.
	 */
	IConnector ModuleConnector = null;
	 String ToolPath = "";
	 String ShowName = "";
	 boolean ShowInToolBox = true;
	 boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;
	/**
	 * Grid that receives the hosted tool views; null until setMainGrid, and the colour, image and
	 * module-list callbacks do nothing while it is null.
	 */
	private RelativeLayout mainGrid;
	private PowerManager pm;
	/**
	 * Screen-dim wake lock created in setupPowerManagment; acquired when the workspace is shown
	 * and released when it is hidden.
	 */
	private PowerManager.WakeLock wl;
	private DefaultWorkspaceActivity mainWindow;
	private Context mContext;
	private DefaultWorkspaceFragment workspaceFragment;
	private GaugeView gaugeView;
	public WorkspaceTool()
	{
		ShowName = "Workspace";
		ToolPath = "belroZaTool.WorkspaceTool";
		
		
		 // Creates the activity through the main context by class name, and the cast needs that
		 // class to be a DefaultWorkspaceActivity.
		 mainWindow = (DefaultWorkspaceActivity)SystemApplicationManager.MainContextInstance.CreateView("belroZa.GUI.DefaultWorkspaceActivity");
		 pm = (PowerManager) SystemApplicationManager.MainContextInstance.getSystemService(Context.POWER_SERVICE);
		 energieModuleConnector = (Connector) SystemApplicationManager.GetConnectorId(74L, 175L);
		 // Runs last because it builds the wake lock from pm, assigned two lines above.
		 setupPowerManagment();
	}
	
	@Override
	public void setContext(Context c) {
		mContext = c;
		
	}

	@Override
	public Context getContext() {
		return mContext;
	}
	
	private IPin pinBackgroundColorChanged(IPin pin)
	{
		if(mainGrid != null)
		{
			// the color is given as RRGGBB; prefix it with full alpha
			String color = pin.getValue().toString().replace("#","");
			// Long.parseLong accepts the full 32-bit value, which Integer.parseInt would reject
			// above 7FFFFFFF, and the int cast keeps the low 32 bits. For #00FF00 the text
			// FF00FF00 parses to 4278255360 and casts to -16711936, opaque green. An eight-digit
			// value such as #80FF0000 becomes FF80FF0000, and the cast drops the leading FF, so
			// its own alpha 80 is kept.
			int i_color = (int)Long.parseLong("FF" +color, 16);
			
			mainGrid.setBackgroundColor(i_color);
		}
		return pin;
	}
	
	/**
	 * Flattens the integer array into bytes, converting each value with BitConverter.getBytes and
	 * appending the bytes in array order, then decodes them with BitmapFactory, which returns null
	 * when the bytes are not a decodable image.
	 */
	private Bitmap readImage(Integer[] fileData)
	{
		 List<Byte> byteList = new ArrayList<Byte>();
	        try 
	        {
	            for (int value : fileData) {
	                byte[] byteArray = BitConverter.getBytes(value);
	                for (byte b : byteArray) {
	                    byteList.add(b);
	                }
	            }
	        }
	        catch (Exception e) {
	        	// decode whatever bytes were collected so far
	        }
	        // The boxed list is copied to a Byte[] and unboxed by ConvertByteArray because
	        // decodeByteArray needs a primitive byte[]; the length passed is the number of bytes
	        // collected.
	        Byte[] temp = new Byte[byteList.size()];
	        byteList.toArray(temp);
	        return BitmapFactory.decodeByteArray(CommunicationFunctions.ConvertByteArray(temp), 0, temp.length);
	}
	private IPin pinBackgroundImageChanged(IPin pin)
	{
		if(mainGrid != null)
		{
		    
	        // The pin value must be an Integer[]; any other type makes this cast throw
	        // ClassCastException.
	        Integer[] imageData = (Integer[]) pin.getValue();
	       
		 	
		 	Bitmap img = readImage(imageData);
		 	
		 	BitmapDrawable test = new BitmapDrawable(img);
		 	// setBackground exists only from API 16 (Jelly Bean), so older devices use the
		 	// deprecated setBackgroundDrawable.
		 	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				mainGrid.setBackgroundDrawable(test);
		 	}
		 	else
		 	{
		 		
		 		mainGrid.setBackground(test);
		 	}
		}
		return pin;
	}

	@Override
	public void OnDelete() 
	{
	}
	
	/**
	 * Stores the grid and fills it at once; setModuleConnector must have run before, because
	 * LoadTools reads ModuleConnector's pins.
	 */
	public void setMainGrid(RelativeLayout mainGrid)
	{
		this.mainGrid = mainGrid;
		LoadTools();
	}
	
	/**
	 * Rebuilds the grid from scratch: all children are removed first, so views of ids no longer
	 * listed disappear, then one container is added for each listed module that passes the checks
	 * below.
	 */
	private void LoadTools()
	{
		if(mainGrid != null)
		{
			mainGrid.removeAllViews();
			Connector module = (Connector)ModuleConnector;
			long[] moduleIds = null;
			// The id-list pin may hold a primitive long[], a boxed Long[] or a single Long, and
			// each is normalised to long[]. Any other value, null included, leaves moduleIds null
			// and the grid stays empty.
			if(ModuleConnector.getPin(2561L).getValue() instanceof long[])
			{
				moduleIds = (long[])ModuleConnector.getPin(2561L).getValue();
				moduleIds = (long[])moduleIds;
			}
			else if(ModuleConnector.getPin(2561L).getValue() instanceof Long[])
			{
				Long[] temp = (Long[])ModuleConnector.getPin(2561L).getValue();
				moduleIds = CommunicationFunctions.ConvertLongArray(temp);
			}
			else if(ModuleConnector.getPin(2561L).getValue() instanceof Long)
			{
				// A single id such as 42L becomes the one-element array {42}.
				long id = Long.parseLong(ModuleConnector.getPin(2561L).getValue().toString());
				
				moduleIds = new long[]{
						id
				};
			}
			if(moduleIds != null)
			{
				for(long id : moduleIds)
				{
					 // Ids are resolved under this workspace's own app identifier; an id with no
					 // connector there is skipped.
					 Connector mo = (Connector) SystemApplicationManager.GetConnectorId(module.getAppIdentifier(), id);
					 if( mo != null)
					 {
						 // Only modules that carry pin 255 are placed, and that pin receives this
						 // workspace's identifier before the view is added.
						 IPin pin255 = mo.getPin(255L);
						 if(pin255 != null)
						 {
								pin255.setValue(module.getIdentifier());
								IVisualTool vt = mo.getTool();
								View v = vt.getToolContainer();
								IPin wsw = module.getPin(268441344L);
								
								// The window-shown pin defaults to 0, so no view is added until it
								// holds 1; its value must parse as an integer.
								if(Integer.parseInt(wsw.getValue().toString()) == 1)
								{
									mainGrid.removeView(v);
									mainGrid.addView(vt.getToolContainer());
									vt.setLayout();
								}
						 }
							
						 
					}
				}
			}
		}
	}
	
	private void addView(View v)
	{
	}
	
	private IPin pinToolBoxIdChanged(IPin pin)
	{
		return null;
	}
	/**
	 * Any change to the module id list rebuilds the grid through LoadTools.
	 */
	private IPin pinModuleIdsChanged(IPin pin)
	{
		LoadTools();
		return pin;
	}
	
	private IPin pinWindowTitleChanged(IPin pin)
	{
		return null;
	}
	/**
	 * Does nothing while MainWindow's current tool is a SerialApplicationManager. A value of 0
	 * releases the wake lock, closes the view and finishes the activity; any other integer
	 * acquires the lock and shows the view. Both branches make this the current tool first.
	 */
	private IPin pinWorkspaceWindowShowChanged(IPin pin)
	{
		if(!(MainWindow.currentTool instanceof SerialApplicationManager ) )
		{
			Activity win = mainWindow;
			int sf = Integer.parseInt(pin.getValue().toString());
			if(sf == 0)
			{
				// Wake locks are reference-counted by default, so each 0 has to follow a matching
				// non-zero value; releasing a lock that is not held throws a RuntimeException.
				wl.release();
				MainWindow.SetCurrentTool(this);
				SystemApplicationManager.MainContextInstance.CloseView(win);
				mainWindow.finish();
			}
			else
			{
				wl.acquire();
				MainWindow.SetCurrentTool(this);
				
				SystemApplicationManager.MainContextInstance.ShowView(win);
			}
		}
		return pin;
	}
	
	/**
	 * Like the other window geometry callbacks below, returns null and leaves the layout
	 * unchanged.
	 */
	private IPin pinWindowWidthChanged(IPin pin)
	{
		return null;
	}
	private IPin pinWindowHeightChanged(IPin pin)
	{
		return null;
	}
	private IPin pinWindowPosYChanged(IPin pin)
	{
		return null;
	}
	private IPin pinWindowPosXChanged(IPin pin)
	{
		return null;
	}
	
	/**
	 * Reports false without showing anything; showing is handled in pinWorkspaceWindowShowChanged.
	 */
	@Override
	public boolean ShowView() 
	{
		return false;
		
	}
	
	/**
	 * Field initializers run before the constructor body, so these wrappers already exist when
	 * setModuleConnector calls InitModulePins and registers them.
	 */
	private CallbackWrapper pinWindowPosXChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinWindowPosXChanged(data);
		}
	};
	private CallbackWrapper pinWindowPosYChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinWindowPosYChanged(data);
		}
	};
	private CallbackWrapper pinWindowHeightChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinWindowHeightChanged(data);
		}
	};
	private CallbackWrapper pinWindowWidthChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinWindowWidthChanged(data);
		}
	};
	private CallbackWrapper pinWorkspaceWindowShowChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinWorkspaceWindowShowChanged(data);
		}
	};
	
	private CallbackWrapper pinWindowTitleChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinWindowTitleChanged(data);
		}
	};
	
	private CallbackWrapper pinModuleIdsChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinModuleIdsChanged(data);
		}
	};
	
	private CallbackWrapper pinToolBoxIdChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinToolBoxIdChanged(data);
		}
	};
	private CallbackWrapper pinBackgroundImage = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinBackgroundImageChanged(data);
		}
	};
	private CallbackWrapper pinBackgroundColorChanged = new CallbackWrapper()
	{
		@Override
		public IPin run(IPin data)
		{
			return pinBackgroundColorChanged(data);
		}
	};
	
	/**
	 * Creates each pin with a type, default value, display name and Configuration/DataOnly
	 * storage, then attaches a callback to the pins that have a handler here; the window-shown and
	 * display-mode pins, among others, get none.
	 */
	@Override
	public void InitModulePins()
	{
		Connector module = (Connector)ModuleConnector;
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268444417L, PinType.Int32
				       ,1,"Fensterposition X",SaveFileType.Configuration,PinSaveType.DataOnly);
		module.getPin(268444417L).addCallback(pinWindowPosXChanged);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268444673L, PinType.Int32
				       ,1,"Fensterposition Y",SaveFileType.Configuration,PinSaveType.DataOnly);
		module.getPin(268444673L).addCallback(pinWindowPosYChanged);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268440833L, PinType.Int32
				       ,800,"Fensterhoehe",SaveFileType.Configuration,PinSaveType.DataOnly);
		module.getPin(268440833L).addCallback(pinWindowHeightChanged);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268441089L, PinType.Int32
				       ,600,"Fensterbreite",SaveFileType.Configuration,PinSaveType.DataOnly);
		module.getPin(268441089L).addCallback(pinWindowWidthChanged);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268441344L, PinType.Int32
				       ,0,"Fenster wird angezeigt",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 3861L, PinType.Int32
				       ,1,"Darstellungs Modus",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268444930L, PinType.String
				       ,"Ohne Name","Fenstertitel",SaveFileType.Configuration,PinSaveType.DataOnly);
		module.getPin(268444930L).addCallback(pinWindowTitleChanged);
		
		// The id list defaults to an empty long[], the first shape LoadTools checks, so an unset
		// list adds no tools.
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 2561L, PinType.Int64
				       ,new long[0],"Module IDs",SaveFileType.Configuration,PinSaveType.DataOnly);
		module.getPin(2561L).addCallback(pinModuleIdsChanged);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 2562L, PinType.Int64
				       ,0,"ToolBox Id",SaveFileType.Configuration,PinSaveType.DataOnly);
		module.getPin(2562L).addCallback(pinToolBoxIdChanged);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268616193L, PinType.Int64
				       ,0,"Zug. Sammlungen",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		// The default #FFFFFFFF has eight digits, so the colour callback keeps its own alpha and
		// yields -1, opaque white.
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268441602L, PinType.String
				       ,"#FFFFFFFF","Hintergrund-Farbe",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		module.getPin(268441602L).addCallback(pinBackgroundColorChanged);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268612865L, PinType.Int32
				       ,new Integer[0],"SyncSerialDataBlocks",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268616451L, PinType.Int32
				       ,new int[0],"Hintergrund Bild",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		module.getPin(268616451L).addCallback(pinBackgroundImage);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268646145L, PinType.Int32
				       ,0,"Ausrichtung Display bei Erstellung",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268646401L, PinType.Int32
				       ,0,"Seitenformat",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(module, 
				(int)module.getAppIdentifier(), module.getIdentifier(), 268649728L, PinType.Int32
				       ,0,"Rotation deaktiviert?",SaveFileType.Configuration,PinSaveType.DataOnly);
		
		// Once the pins exist, the width and height pins are overwritten with the display
		// resolution, replacing the 600 and 800 defaults; width goes to 268441089 and height to
		// 268440833.
		int screenWidth = Extras.GetDisplayResolutionWidth();
		int screenHeight = Extras.GetDisplayResolutionHeight();
		module.getPin(268441089L).setValue(screenWidth);
		module.getPin(268440833L).setValue(screenHeight);
	}

	
	private void setupPowerManagment() {

	    // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while it is held; the lock is
	    // only created here, not acquired.
	    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "");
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
	public View getToolContainer() {
		return null;
	}
	@Override
	public String getToolPath() 
	{
		return null;
	}
	@Override
	public void setToolPath(String toolPath) 
	{
		
	}
	/**
	 * Returns the connector passed to setModuleConnector, or null before that call.
	 */
	@Override
	public IConnector getModuleConnector() 
	{
		return ModuleConnector;
	}
	/**
	 * Storing the connector and creating its pins happen in one call; the connector must be a
	 * Connector, because InitModulePins casts it.
	 */
	@Override
	public void setModuleConnector(IConnector moduleConnector) 
	{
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
	public void setIsSelected(boolean isSelected) {
		
	}

	@Override
	public void OnStop() {
		
	}

	/**
	 * Empty here; LoadTools calls setLayout on each hosted tool, not on the workspace.
	 */
	@Override
	public void setLayout() {
		
	}
}
