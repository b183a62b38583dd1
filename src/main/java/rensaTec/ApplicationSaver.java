/*
 * Provides a visual tool that, once given a connector, creates its configuration pins and, when
 * its save pin fires, writes the connectors and pins of a chosen application into an XML file.
 * `setModuleConnector` must come first: it stores the connector and calls `InitModulePins`, which
 * creates the pins that the callbacks later look up by identifier. The save callback reads the
 * target app id from one pin and, if that app exists, asks `CommunicationFunctions` for its
 * connectors and their pins. It serializes them into an in-memory string and writes that string to
 * `test.cfg` in the directory held by the path pin. A second callback shows the
 * `ApplicationSaverModule` activity built in the constructor.
 */
package rensaTec;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import de.ralretra.trijektapplication.MainWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import rensaTec.GUI.ApplicationSaverModule;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ConnectorAttributeObject;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;
import jalviRex.Typen.TView;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/**
 * 
 * @description Klasse für verwaltung des ApplicationSavers
 * 
 */
public class ApplicationSaver implements IVisualTool
{
	private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged;
	private CallbackWrapper pinPositionX_ValueChanged;
	private CallbackWrapper pinPositionY_ValueChanged;

	private IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;
	private Context mContext;
	/**
	 * Created once in the constructor and shown by `pinWindowShowChanged`.
	 */
	private ApplicationSaverModule mainWindow;
	
	/**
	 * These wrappers are built in the constructor, so they already exist when `InitModulePins`
	 * attaches them to pins.
	 */
	private CallbackWrapper pinSaveApplication;
	private CallbackWrapper pinWindowShowChanged; 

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

	public ApplicationSaver() 
	{
		ShowName = "ApplicationSaver";
		ToolPath = "rensaTec.ApplicationSaver";
		// The cast holds only if `CreateView` returns an `ApplicationSaverModule` for this class
		// name; `MainContextInstance` must already be set when the tool is constructed.
		this.mainWindow = (ApplicationSaverModule) SystemApplicationManager.MainContextInstance.CreateView("rensaTec.GUI.ApplicationSaverModule");
		
		pinWindowShowChanged = new CallbackWrapper() {
			
			@Override
			public IPin run(IPin pin) {
				return pinWindowShowChanged(pin);
			}
		};
		pinSaveApplication = new CallbackWrapper() {
			
			@Override
			public IPin run(IPin pin) {
				return pinSaveApplication(pin);
			}
		};
	}

	@Override
	public void OnDelete()
	{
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
		return null;
	}

	public String getToolPath()
	{
		return null;
	}

	public void setToolPath(String toolPath)
	{

	}

	public IConnector getModuleConnector()
	{
		return this.ModuleConnector;
	}

	public void setModuleConnector(IConnector Connector)
	{
		this.ModuleConnector = Connector;
		// Pins are created as soon as a connector is assigned, so callers never see a connector
		// without this tool's pins.
		InitModulePins();
	}

	/**
	 * @description Initalisierung aller Pins
	 * 
	 */
	@Override
	public void InitModulePins()
	{
		// `ModuleConnector` must be a `selroVia` `Connector`; if it is null, the next line throws
		// `NullPointerException`.
		Connector connector = (Connector) this.ModuleConnector;
		connector.setShowName("Application Speicher Modul");
		
		// pin Workspace Id
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				0x00000000000000FFL,
				PinType.Int64,
				0l,
				"Workspace Id",
				SaveFileType.Configuration);

		connector.getPin(0x00000000000000FFL).addCallback(this.pinWorkspaceModuleIdentifier_ValueChanged);

		// pin PositionX
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				(0x10001101L),
				PinType.Float32,
				0f,
				"Position X",
				SaveFileType.Configuration);

		connector.getPin((0x10001101L)).addCallback(this.pinPositionX_ValueChanged);

		// pin PositionY
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				(0x10001201L),
				PinType.Float32,
				0f,
				"Position Y",
				SaveFileType.Configuration);
		
		connector.getPin((0x10001201L)).addCallback(this.pinPositionY_ValueChanged);
		
		//Pin Id der App die Speichern soll
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				0x10009F01L,
				PinType.Int64,
				0l,
				"Id der zu speichernden App",
				SaveFileType.Configuration);
		
		//Pin Path
		String sPath = Environment.getExternalStorageDirectory().toString();
		
		// The default path is computed from external storage at init time; `pinSaveApplication`
		// reads this pin back by `0x10005902L`, so changing its value changes where the file goes.
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				0x10005902L,
				PinType.String,
				sPath + "/ralretra/workspaces",
				"Pfad wo gespeichert werden soll",
				SaveFileType.Configuration);
		
		// Pin um die App zu speichern
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				0x10009E01L,
				PinType.Int32,
				0,
				"App speichern",
				SaveFileType.Configuration);

		// Writing to this pin runs `pinSaveApplication`, which returns the same pin object.
		connector.getPin(0x10009E01L).addCallback(pinSaveApplication);
		
		CommunicationFunctions.CreatePin(connector,
				(int) connector.getAppIdentifier(),
				connector.getIdentifier(),
				0x10001700L,
				PinType.Int32,
				0,
				"Hauptfenster wird angezeigt",
				SaveFileType.Configuration);
		
		// Any write to this pin shows the saver window, whatever the value.
		connector.getPin(0x10001700L).addCallback(pinWindowShowChanged);

	}

	/**
	 * Saves the application whose id is in pin `0x10009F01L` and returns the trigger pin. Its
	 * value is set to 0 only when that app does not exist.
	 */
	private IPin pinSaveApplication(IPin savePin)
	{
		// Get Pin für die speicher Id
		IPin idPin = this.getModuleConnector().getPin(0x10009F01L);
		
		// The value is parsed from its string form, so a non-numeric value throws
		// `NumberFormatException` out of this callback.
		long id = Long.parseLong(idPin.getValue().toString());
		
		// `(int)` keeps only the low 32 bits, so ids are expected to fit in an int;
		// `GetAttributesOfAllConnectorsInApp` below gets the full `long`.
		if(CommunicationFunctions.ApplicationExists((Connector)getModuleConnector(), (int)id))
		{
		
			ConnectorAttributeObject[] connectors = CommunicationFunctions.GetAttributesOfAllConnectorsInApp((Connector)getModuleConnector(), id);
			
			// The document is built in a `StringWriter` first, so a failure during serialization
			// leaves any existing file on disk untouched.
			XmlSerializer serializer = Xml.newSerializer();
	        StringWriter writer = new StringWriter();
	        try {
	            serializer.setOutput(writer);
	            serializer.startDocument("UTF-8", true);
	            serializer.startTag("", "Root");
	            serializer.startTag("", "ConnectorList");
	            // Resulting structure: `Root` > `ConnectorList` > one `Connector` per entry, each
	            // holding its `Pin` elements; an empty array yields an empty `ConnectorList`.
	            for(ConnectorAttributeObject connector : connectors)
	            {
	            	     serializer.startTag("", "Connector");
	            		 serializer.attribute("", "ShowName", connector.ShowName);	            		
	            		 serializer.attribute("", "ModuleName", connector.ModuleName);
	            		 serializer.attribute("", "Identifier", Long.toString(connector.Identifier));
	            		 
	            		 PinAttributeObject[] pinList = CommunicationFunctions.GetAttributesOfAllPinsInConnector((Connector)getModuleConnector(),
	            				  (int)id,
	            				  connector.Identifier);
	            		 
	            		 for(PinAttributeObject pin : pinList)
	            		 {
	            			 // the send and receive buffers are not saved, as in the .tbx files: loaded back, their
	            			 // commands would run again
	            			 if (pin.Id == 268469505 || pin.Id == 268469761)
	            				 continue;
	            			 serializer.startTag("", "Pin");
	            			 
	            			 serializer.attribute("", "ShowName", pin.Name);
	            			 // Min, max and value are written via toString (an array value as
	            			 // {a;b;c}, as the loader reads it), so each must be non-null; any
	            			 // exception here ends the document early and lands in the catch below.
	            			 serializer.attribute("", "MinValue", pin.MinValue.toString());
	            			 serializer.attribute("", "MaxValue", pin.MaxValue.toString());
	            			 serializer.attribute("", "Identifier", Long.toString(pin.Id));
	            			 // The type is stored as the enum ordinal, so reordering the `PinType`
	            			 // constants changes how saved files are read back.
	            			 serializer.attribute("", "Type", Integer.toString(pin.Type.ordinal()));
	            			 serializer.attribute("", "Value", pin.Value instanceof Object[] ? "{" + TextUtils.join(";", (Object[]) pin.Value) + "}" : pin.Value.toString());
	            			
	            			 serializer.endTag("", "Pin");
	            		 }
	            		 
	            	    serializer.endTag("", "Connector");          			            	
	            }
	            serializer.endTag("", "ConnectorList");
	            serializer.endTag("", "Root");
	            serializer.endDocument();
	        } catch (Exception e) {
	        	Log.d("ApplicationSaver", String.valueOf(e.getMessage()), e);
	        	// On a serialization error the pin is returned unchanged, without a toast and
	        	// without writing a file.
	        	return savePin;
	        }

	        // Serialization completed, so this holds the whole document.
	        String resultXML = writer.toString();
	        
	       
	        IPin pathPin = this.getModuleConnector().getPin(0x10005902L);
	        
	        String sPath = pathPin.getValue().toString();
	        
	        
	        try
	        {
		        // The file name is fixed, so each save replaces the previous file. `createNewFile`
		        // throws if the directory does not exist, which is handled by the catch below.
		        File myFile = new File(sPath + "/test.cfg");
				myFile.createNewFile();
		
				FileOutputStream fOut = new FileOutputStream(myFile);
				// No charset is passed; on Android the default is UTF-8, matching the declaration
				// written by `startDocument`.
				OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
				myOutWriter.append(resultXML);
		
				// Closing the writer flushes the buffered XML into `fOut` before the stream itself
				// is closed.
				myOutWriter.close();
				
				fOut.close();
				
				Toast.makeText(SystemApplicationManager.MainContextInstance,
				"test",
				Toast.LENGTH_SHORT).show(); 
	        }
	        catch(Exception ex)
	        {
	        	Log.d("ApplicationSaver", String.valueOf(ex.getMessage()), ex);
	        	// The failure is logged with its stack trace and reported with a short toast; the
	        	// trigger pin is left unchanged.
	        	Toast.makeText(SystemApplicationManager.MainContextInstance,
	        	"Speichern fehlgeschlagen",
	        	Toast.LENGTH_SHORT).show();
	        	int t = 0;
	        	t++;
	        }
		}
		else
		{
			// An unknown app id resets the trigger to 0 and writes nothing.
			savePin.setValue(0);
		}
		
		return savePin;
	}
	
	/**
	 * @description Funktion um das Hauptfenster anzuzeigen.
	 * 
	 */
	private IPin pinWindowShowChanged(IPin pin) {
		
			// The pin value is not read; the tool becomes current before its view is shown.
			Activity mainView = mainWindow;
			MainWindow.SetCurrentTool(this);
			SystemApplicationManager.MainContextInstance.ShowView(mainView);

		return pin;
	}

	public String getShowName()
	{
		return null;
	}

	public void setShowName(String toolName)
	{
	}

	public boolean isShowInToolBox()
	{
		return false;
	}

	public void setShowInToolBox(boolean showInTB)
	{
	}

	public boolean isSelected()
	{
		return false;
	}

	public void setIsSelected(boolean isSelected)
	{
	}

	@Override
	public void setLayout()
	{
	}

}
