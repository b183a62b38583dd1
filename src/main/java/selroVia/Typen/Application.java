/*
 * Runs one application of a pin-based runtime. Its constructor builds fixed system connectors
 * whose pins form a command interface, and callbacks bound to those pins carry out create, search
 * and delete requests for connectors, pins, applications and pin connections, writing results and
 * a status back into neighbouring pins. Connectors are kept twice, in a Hashtable keyed by id and
 * in a list whose order defines connector indices, and an add or delete through
 * CreateConnector(long) or DeleteConnector updates both plus the connector count pin. Connections
 * are resolved across applications through SystemApplicationManager and attached to both the
 * source and the destination pin. The send buffer callback parses a stream of integer (pin id,
 * value) pairs and collects data bytes, which CompleteValue converts into a typed value on the
 * current target pin; it can also build a CommunicationBox reply for the source connector's
 * receive buffer.
 */
package selroVia.Typen;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import jalviRex.BitConverter;
import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationBox;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.ConnectorListChangedEventArgs;
import jalviRex.Event.EventArgs.PinAddedEventArgs;
import jalviRex.Event.EventArgs.RequestAppCreateReceivedEventArgs;
import jalviRex.EventHandler;
import jalviRex.IApplication;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.AppCommand;
import jalviRex.Typen.ConnectionCommand;
import jalviRex.Typen.ConnectionType;
import jalviRex.Typen.ConnectorCommand;
import jalviRex.Typen.ConnectorListChangedType;
import jalviRex.Typen.PinCommand;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;

import quadeLix.SerialApplicationManager;

/**
 * Per-instance state, apart from the static registries in SystemApplicationManager and
 * SerialApplicationManager that it reads and, for apps with id 100 or above, partly resets.
 */
public class Application implements  IApplication
{
	private String appName; 
	/**
	 * Connector lookup by id. CreateConnector(long) stores each connector under its boxed long id,
	 * and the containsKey and get calls with a long argument box the same way, so they match those
	 * entries.
	 */
	private Hashtable connectorHashTable;
	/**
	 * Holds the same Connector objects in creation order. The position here is the connector index
	 * used by SearchConnectorIndex, GetIndexOfConnector and getConnectorByIndex, so it has to
	 * change together with the hashtable.
	 */
	private List<Connector> connectorList; 
	/**
	 * Last id handed out by CreateConnector(). pinConectorBaseIdChanged also sets it, so later
	 * automatic ids continue above the base that was written.
	 */
	private long lastConnectorId =0; 
	/**
	 * Optional listeners, each checked for null before use and called with this application and an
	 * args object: RequestAppCreateReceived from CreateApplication, ConnectorDeleted from
	 * DeleteConnector, PinDeleted from DeletePin, PinAdded from CreatePin and ConnectorAdded from
	 * CreateConnector(long).
	 */
	public EventHandler RequestAppCreateReceived;
	public long appId;
	public EventHandler ConnectorDeleted;
	public EventHandler PinDeleted;
	public EventHandler PinAdded; 
	public EventHandler ConnectorAdded;
	private String manufactureCode;
	private int appType;
	private String appVersion;
	private String appDescription;

	/**
	 * System connectors with fixed ids: 1 for SystemConnector, 3 for SystemAppConnector, 7 for
	 * CommunicationConnector and 2 for SystemPinConnector. The app list and connection list
	 * connectors are only created when appId is 1 and stay null otherwise, so the methods that use
	 * them work only on that application.
	 */
	public Connector SystemConnector;
	public Connector SystemAppConnector;
	public Connector CommunicationConnector;
	public Connector SystemPinConnector;
	/**
	 * The callback wrappers are assigned first because the addPin calls further down pass them in.
	 * Each wrapper forwards the pin to a private method of this instance and returns that method's
	 * result. The whole constructor has to finish before any command pin is written, because every
	 * callback reads pins it creates.
	 */
	public Application(long _appId )
	{
		this.appId = _appId;
		this.connectorHashTable = new Hashtable();
		this.connectorList = new ArrayList<Connector>(); 
		
		wrapperAppConfigChange 		= new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.appConfigChange(p);
		    }
		};
		wrapperPinCommandChanged 	= new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.pinCommandChanged(p);
		    }
		};
		wrapperPinConnectorCommandChanged = new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.pinConnectorCommandChanged(p);
		    }
		};
		wrapperPinConectorBaseIdChanged = new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.pinConectorBaseIdChanged(p);
		    }
		};
		wrapperPinAppCommandChanged = new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.pinAppCommandChanged(p);
		    }
		};
		wrapperApplicationSend = new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.ApplicationSendV2(p);
		    }
		};
		
		wrapperPinExternComReceive = new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.ExternComReceive(p);
		    }
		};
		
		wrapperPinConnectionCommandChanged = new CallbackWrapper() {
		    @Override
		    public IPin run(IPin p) {
		        return Application.this.pinConnectionCommandChanged(p);
		    }
		};
		
		// SystemConnector is still null while CreateConnector(1) runs, so that call cannot update
		// the count pin. The count pin 0x1010 is added later with value 0 and is first written
		// when connector 2 is created; for an application other than 1 it reads 2 after connector
		// 2 and 3 after connector 6.
		this.SystemConnector = (Connector) this.CreateConnector(1);
		this.SystemConnector.setShowName("Connector - Liste");
		
		// Only the application with id 1 gets the application list and connection list connectors.
		// Their command pins run pinAppCommandChanged and pinConnectionCommandChanged.
		if(appId==1)
		{
			this.SystemAppConnector = (Connector) this.CreateConnector(3);
			this.SystemAppConnector.setAppIdentifier(appId);
			this.SystemAppConnector.setShowName("App - Liste"); 
			this.SystemAppConnector.addPin(0x1051, PinType.Int32, (int)0, "AppId");
			this.SystemAppConnector.addPin(0x1080, PinType.Int32, (int)0, "AppCommand", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None, wrapperPinAppCommandChanged);
			// The application count is taken from SystemApplicationManager once, at construction.
			this.SystemAppConnector.addPin(0x1D20, PinType.Int32, (int)SystemApplicationManager.AppCount(), "Anzahl d. App");
			this.SystemAppConnector.addPin(0x1D30, PinType.Int32, (int)0,"AppIndex");
			this.SystemAppConnector.addPin(0x1D40, PinType.Int32, (int)0,"AppStatus");
	
			// These pins form one connection request record: the command, the source app,
			// connector and pin ids, the destination triple, the connection type as a
			// ConnectionType ordinal, and a status. CreateConnectionAdd, SearchConnection and
			// DeleteConnection read and write this record.
			this.CommunicationConnector = (Connector) this.CreateConnector(7);
			this.CommunicationConnector.setAppIdentifier(appId);
			this.CommunicationConnector.setShowName("Liste - Pin-Verbindungen"); 
			this.CommunicationConnector.addPin(0xFA10, PinType.Int32, (int)0, "Anzahl d. Pin-Verbindungen");
			this.CommunicationConnector.addPin(0xFA20, PinType.Int32, (int)0,"Index d. Pin-Verbindung in Liste");
			this.CommunicationConnector.addPin(0xFA30, PinType.Int32, (int)0,"Connection Command" ,Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None, wrapperPinConnectionCommandChanged );
			
			this.CommunicationConnector.addPin(0xFA41, PinType.Int32, (int)0,"Quellen App Id");
			this.CommunicationConnector.addPin(0xFA51, PinType.Int32, (int)0,"Quellen Connector Id");
			this.CommunicationConnector.addPin(0xFA61, PinType.Int32, (int)0,"Quellen Pin Id");
	
			this.CommunicationConnector.addPin(0xFA71, PinType.Int32, (int)0,"Ziel App Id");
			this.CommunicationConnector.addPin(0xFA81, PinType.Int32, (int)0, "Ziel Connector Id");
			this.CommunicationConnector.addPin(0xFA91, PinType.Int32, (int)0, "Ziel Pin Id");
			
			this.CommunicationConnector.addPin(0xFAA0, PinType.Int32, (int)0, "Typ d. Verbindung");
			this.CommunicationConnector.addPin(0xFAB0, PinType.Int32, (int)0, "Status d. Verbindung");
		}
		
		// These pins form the connector request record read by pinConnectorCommandChanged: count,
		// command, id, base id, index, status and pin count, plus name pins filled by the
		// searches. Writing the base id runs pinConectorBaseIdChanged.
		SystemConnector.addPin(0x1010, PinType.Int32, (int)0, "Anzahl Connector in App");
		SystemConnector.addPin(0x1020, PinType.Int32, (int)0, "ConnectorCommand" ,Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None, wrapperPinConnectorCommandChanged);
		SystemConnector.addPin(0x1031, PinType.Int32, (int)0, "ConnectorId" );
		SystemConnector.addPin(0x1041, PinType.Int32, (int)0, "ConnectorId Base" ,Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None, wrapperPinConectorBaseIdChanged );

	
		SystemConnector.addPin(0x1060, PinType.Int32, (int)0,"ConnectorIndex");
		SystemConnector.addPin(0x1070, PinType.Int32, (int)0,"ConnectorStatus");
		
		SystemConnector.addPin(0x1A30, PinType.Int32, (int)0, "Anzahl Pins in Connector");
		
		SystemConnector.addPin(0x00000002, PinType.String, "",  "ModuleName");
		SystemConnector.addPin(0x10008702, PinType.String, "",  "ShowName");
		
		
		// These pins form the pin request record read by pinCommandChanged: connector id, command,
		// pin id and index, the attributes that CreatePin reads and FillPinAttributeList fills,
		// and the status pin 0x1B40.
		this.SystemPinConnector = (Connector) this.CreateConnector(2);
		this.SystemPinConnector.setAppIdentifier(appId);
		this.SystemPinConnector.setShowName("Pin - Liste"); 
		this.SystemPinConnector.addPin(0x1031, PinType.Int64, (int)0, "ConnectorId");
		

		this.SystemPinConnector.addPin(0x1B10, PinType.Int32, (int)0,"Pin Command", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None,wrapperPinCommandChanged);
		// Pin id and index start at -1, so a SearchIndex on the untouched record fails the
		// pinIndex < 0 test and sets status -1.
		this.SystemPinConnector.addPin(0x1B21, PinType.Int32, (int)-1,"Pin ID"); 
		this.SystemPinConnector.addPin(0x1B30, PinType.Int64, (int)-1, "Pin Index");
		
		this.SystemPinConnector.addPin(0x1D02, PinType.String, "Neuer Pin", "Pin Name", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1B70, PinType.Int32, (int)-1,"Pin Type", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1B80, PinType.Int32, (int)0,"Pin min. Wert für Integer32/64", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1B90, PinType.Int32, (int)0,"Pin max. Wert für Integer32/64", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1C01, PinType.Float64, 0.0,"Pin min. Wert für Float32/64", Double.MIN_VALUE, Double.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1C11, PinType.Float64, 0.0,"Pin max. Wert für Float32/64", Double.MIN_VALUE, Double.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1C80, PinType.Int32, (int)0,"Pin IsArray", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1C90, PinType.Int32, (int)0,"Save FileType", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1CA0, PinType.Int32, (int)0,"PinSaveType", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None);
		this.SystemPinConnector.addPin(0x1B40, PinType.Int32, (int)-1,"Pin Status"); 
		
		// The four pins with wrapperAppConfigChange copy their values into manufactureCode,
		// appType, appVersion and appDescription through appConfigChange. Their ids differ from
		// 0x10008802 in steps of 256, and appConfigChange compares against exactly these ids.
		this.ApplicationConfigConnector = (Connector)this.CreateConnector(6);
		this.ApplicationConfigConnector.setAppIdentifier(appId);
		this.ApplicationConfigConnector.setShowName("Application - Einstellungen");
		this.ApplicationConfigConnector.addPin(0x1051, PinType.Int32, (int)appId, "Application ID", PinSaveType.DataOnly);
		this.ApplicationConfigConnector.addPin(0x10008802, PinType.Int32, (int)1, "Application Hersteller Code", 0,0, SaveFileType.Configuration, PinSaveType.DataOnly, wrapperAppConfigChange); 
		this.ApplicationConfigConnector.addPin(0x10008802+256,	PinType.Int32, (int)1, "Application Type", 0, 0, SaveFileType.Configuration, PinSaveType.DataOnly, wrapperAppConfigChange);
		this.ApplicationConfigConnector.addPin(0x10008802+512, PinType.String, "1.00 R0", "Application Version", 0, 0, SaveFileType.Configuration, PinSaveType.DataOnly, wrapperAppConfigChange);			
		this.ApplicationConfigConnector.addPin(0x10008802+768, PinType.String, "", "Application Beschreibung", 0, 0, SaveFileType.Configuration, PinSaveType.DataOnly, wrapperAppConfigChange);
		this.ApplicationConfigConnector.addPin(0x1002B702, PinType.String, "Eine neue ralretra Application", "Application Titel", 0, 0, SaveFileType.Configuration, PinSaveType.DataOnly);
		// Applications with id 100 or above get image, storage location and embedded app id pins.
		// The location comes from SerialApplicationManager.currentLoadingApplication, which is
		// then cleared to "", so it has to be set just before this constructor runs and does not
		// carry over into the next application built.
		if(this.appId >= 100)
		{
			this.ApplicationConfigConnector.addPin(0x1002B803, PinType.Int32, new int[0], "Application Bild", 0, 0, SaveFileType.Configuration, PinSaveType.DataOnlyCompleteArray);
			this.ApplicationConfigConnector.addPin(0x1002B902, PinType.String, SerialApplicationManager.currentLoadingApplication, "Application Speicherort", 0, 0, SaveFileType.Configuration);
			this.ApplicationConfigConnector.addPin(0x1002C001, PinType.Int64, new Long[0], "Ids der eingebundenen Apps", 0, 0, SaveFileType.Configuration, PinSaveType.DataOnly);
			
			SerialApplicationManager.currentLoadingApplication = "";
		}
	}
	/**
	 * Counts the hashtable, which includes the system connectors created by the constructor.
	 */
	public int ConnectorCount()
	{
		return connectorHashTable.size(); 
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/// CommunicationConnector
	///	ConfigPin:		CommunicationConnector - 0xFA30 //Connection Command
	///	Config-Methoden
	private IPin 	pinConnectionCommandChanged(IPin p )
	{
		// Maps the command value to ConnectionCommand by ordinal, so a value outside the enum
		// throws before any work is done. There is no zero check here and this method does not
		// reset the pin. CreateConnectionAdd resets 0xFA30 on every path, DeleteConnection only
		// after a deletion, and SearchConnection leaves it as written.
		int command = 	(int) ((Number) p.getValue()).intValue();
		switch (ConnectionCommand.values()[command]) {
		case CreateAdd:
			CreateConnectionAdd();
			break;
		case SearchId:
			this.SearchConnection();
			break;
		case Delete:
			this.DeleteConnection();
			break;

		default:
			break;
		}		
		return p; 		
	}
	
	private void DeleteConnection()
	{
		// Reads the whole connection record with Number.intValue, so Integer and Long pin values
		// both work.
		IPin ConIdSourceAppIdPin 		= CommunicationConnector.getPin(0xFA41);
		IPin ConIdSourceConnectorIdPin 	= CommunicationConnector.getPin(0xFA51);
		IPin ConIdSourcePinIdPin 		= CommunicationConnector.getPin(0xFA61);
		IPin ConIdDestnationAppIdPin 	= CommunicationConnector.getPin(0xFA71);
		IPin ConIdDestinationConnectorIdPin = CommunicationConnector.getPin(0xFA81);
		IPin ConIdDestinationPinIdPin 	= CommunicationConnector.getPin(0xFA91);
		IPin ConIdConnectionTypePin 	= CommunicationConnector.getPin(0xFAA0);
		
		int ConIdSourceApp 			= ((Number)ConIdSourceAppIdPin.getValue()).intValue();
		int ConIdSourceConnector 	= ((Number)ConIdSourceConnectorIdPin.getValue()).intValue();
		int ConIdSourcePinId 		= ((Number)ConIdSourcePinIdPin.getValue()).intValue();
		int ConIdDestnationApp 		= ((Number)ConIdDestnationAppIdPin.getValue()).intValue();
		int ConIdDestnationConnector= ((Number)ConIdDestinationConnectorIdPin.getValue()).intValue();
		int ConIdDestinationPinId 	= ((Number)ConIdDestinationPinIdPin.getValue()).intValue();
		int ConIdConnectionTypeId 	= ((Number)ConIdConnectionTypePin.getValue()).intValue();
		
		// The lookups run in order: source connector, destination connector, destination pin,
		// source pin. If any of them is null the method returns with the command pin unchanged.
		Connector quelle_Connector = (Connector) SystemApplicationManager.GetConnectorId(ConIdSourceApp, ConIdSourceConnector);
		if(quelle_Connector != null)
		{
			Connector ziel_Connector = (Connector) SystemApplicationManager.GetConnectorId(ConIdDestnationApp, ConIdDestnationConnector);
			if(ziel_Connector != null)
			{
				Pin ziel_Pin = (Pin) ziel_Connector.getPin(ConIdDestinationPinId);
				if(ziel_Pin != null)
				{
					Pin quelle_Pin = (Pin)quelle_Connector.getPin(ConIdSourcePinId);
					if(quelle_Pin != null)
					{
						// A new Connection with the same endpoints and type is passed to both
						// pins, so which stored entry gets removed depends on how
						// Pin.DeleteConnection matches it. The type comes from the type pin by
						// ordinal, and an out-of-range value throws here.
						Connection con = new Connection();
						con.SourceConnector 	= quelle_Connector;
						con.SourcePin 			= quelle_Pin;
						con.DestinationConnector= ziel_Connector;
						con.DestinationPin 	 	= ziel_Pin;
						con.ConnectionType 		= ConnectionType.values()[ConIdConnectionTypeId];

						quelle_Pin.DeleteConnection(con);
						ziel_Pin.DeleteConnection(con);
						CommunicationConnector.getPin(0xFA30).setValue(0);
					}
				}
			}
		}
	}
	/**
	 * Searches from one end of a connection. If the source app, connector and pin ids are all
	 * positive, the destination fields and type are filled from the source pin's connections;
	 * otherwise, if the destination triple is all positive, the source fields are filled from the
	 * destination pin's connections. Values are parsed from their string form, so a non-numeric
	 * value throws NumberFormatException. Example: source (1, 12, 5) with destination (0, 0, 0)
	 * takes the first branch and looks up connector 12 of app 1.
	 */
	private void SearchConnection()
	{
		IPin ConIdSourceAppIdPin 			= CommunicationConnector.getPin(0xFA41);
		IPin ConIdSourceConnectorIdPin 		= CommunicationConnector.getPin(0xFA51);
		IPin ConIdSourcePinIdPin 			= CommunicationConnector.getPin(0xFA61);
		IPin ConIdDestnationAppIdPin 		= CommunicationConnector.getPin(0xFA71);
		IPin ConIdDestinationConnectorIdPin = CommunicationConnector.getPin(0xFA81);
		IPin ConIdDestinationPinIdPin 		= CommunicationConnector.getPin(0xFA91);
		IPin ConIdConnectionTypePin 		= CommunicationConnector.getPin(0xFAA0);
		
		int ConIdSourceApp 	= Integer.parseInt(ConIdSourceAppIdPin.getValue().toString());
		int ConIdSourceConnector 	= Integer.parseInt(ConIdSourceConnectorIdPin.getValue().toString());
		int ConIdSourcePinId 			= Integer.parseInt(ConIdSourcePinIdPin.getValue().toString());
		
		int ConIdDestnationApp 		= Integer.parseInt(ConIdDestnationAppIdPin.getValue().toString()); 
		int ConIdDestnationConnector 	= Integer.parseInt(ConIdDestinationConnectorIdPin.getValue().toString());
		int ConIdDestinationPinId 			= Integer.parseInt(ConIdDestinationPinIdPin.getValue().toString());
		Integer.parseInt(ConIdConnectionTypePin.getValue().toString());
		
		if(ConIdSourceApp > 0 && ConIdSourceConnector > 0 && ConIdSourcePinId > 0)
		{
			IConnector quelle_Connector = (IConnector) SystemApplicationManager.GetConnectorId(ConIdSourceApp, ConIdSourceConnector);
			if(quelle_Connector != null)
			{
				Pin quelle_Pin = (Pin)quelle_Connector.getPin(ConIdSourcePinId);
				if(quelle_Pin != null)
				{
					// Each connection whose source matches the triple is written in turn. With
					// several matches the pins end up holding the last one in list order; with
					// none they keep their previous values.
					List<Connection> tmpConnectionList= quelle_Pin.GetConnectionList();
					for (Connection connection : tmpConnectionList) 
					{
						if(connection.SourceConnector.getAppIdentifier() == ConIdSourceApp && (int)connection.SourceConnector.getIdentifier() == ConIdSourceConnector)
						{
							if(connection.SourcePin.getIdentifier() == ConIdSourcePinId)
							{
								ConIdDestnationAppIdPin.setValue(connection.DestinationConnector.getAppIdentifier());
								ConIdDestinationConnectorIdPin.setValue((int)connection.DestinationConnector.getIdentifier());
								ConIdDestinationPinIdPin.setValue(connection.DestinationPin.getIdentifier()); 
								ConIdConnectionTypePin.setValue(connection.ConnectionType.ordinal());
							}
						}
					}
				}
			}
		}		
		else if(ConIdDestnationApp > 0 && ConIdDestnationConnector > 0 && ConIdDestinationPinId > 0)
		{
			IConnector ziel_Connector =  (IConnector) SystemApplicationManager.GetConnectorId(ConIdDestnationApp, ConIdDestnationConnector);
			if(ziel_Connector != null)
			{
				Pin ziel_Pin = (Pin)ziel_Connector.getPin(ConIdDestinationPinId);
				if(ziel_Pin != null)
				{
					List<Connection> tmpConnectionList= ziel_Pin.GetConnectionList();
					for (Connection connection : tmpConnectionList) 
					{
						// This branch writes only the source triple; the type pin keeps its value.
						if(connection.DestinationConnector.getAppIdentifier() == ConIdDestnationApp && (int)connection.DestinationConnector.getIdentifier() == ConIdDestnationConnector)
						{
							if(connection.DestinationPin.getIdentifier() == ConIdDestinationPinId)
							{
								ConIdSourceAppIdPin.setValue(connection.SourceConnector.getAppIdentifier());
								ConIdSourceConnectorIdPin.setValue((int)connection.SourceConnector.getIdentifier());
								ConIdSourcePinIdPin.setValue(connection.SourcePin.getIdentifier());
							}
						}
					}
				}
			}
		}
		
	}
	/**
	 * Programmatic entry that fills the connection record and then runs CreateConnectionAdd,
	 * overwriting whatever a caller had left in those pins. The type is set to 0, the first
	 * ConnectionType ordinal. It uses CommunicationConnector and so needs the application with id
	 * 1.
	 */
	public void CreateConnection(int ConIdSourceApp, int ConIdSourceConnector, int ConIdSourcePinId, int ConIdDestnationApp, int ConIdDestnationConnector, int ConIdDestinationPinId)
	{
		IPin ConIdSourceAppIdPin 			= CommunicationConnector.getPin(0xFA41);
		IPin ConIdSourceConnectorIdPin 		= CommunicationConnector.getPin(0xFA51);
		IPin ConIdSourcePinIdPin 			= CommunicationConnector.getPin(0xFA61);
		IPin ConIdDestnationAppIdPin 		= CommunicationConnector.getPin(0xFA71);
		IPin ConIdDestinationConnectorIdPin = CommunicationConnector.getPin(0xFA81);
		IPin ConIdDestinationPinIdPin 		= CommunicationConnector.getPin(0xFA91);
		IPin ConIdConnectionTypePin 		= CommunicationConnector.getPin(0xFAA0);
		
		ConIdSourceAppIdPin.setValue(ConIdSourceApp);
		ConIdSourceConnectorIdPin.setValue(ConIdSourceConnector);
		ConIdSourcePinIdPin.setValue(ConIdSourcePinId); 
		ConIdDestnationAppIdPin.setValue(ConIdDestnationApp);
		ConIdDestinationConnectorIdPin.setValue(ConIdDestnationConnector);
		ConIdDestinationPinIdPin.setValue(ConIdDestinationPinId);
		ConIdConnectionTypePin.setValue(0);
		CreateConnectionAdd(); 
	}

	/**
	 * Builds a connection from the record. A missing source connector, destination connector or
	 * destination pin is logged and only resets the command pin. A missing source pin is instead
	 * created on the source connector as an Int32 pin with value 0, so a connection can start from
	 * a pin that did not exist yet.
	 */
	private void CreateConnectionAdd()
	{
		IPin ConIdSourceAppIdPin	 	= CommunicationConnector.getPin(0xFA41);
		IPin ConIdSourceConnectorIdPin 	= CommunicationConnector.getPin(0xFA51);
		IPin ConIdSourcePinIdPin 		= CommunicationConnector.getPin(0xFA61);
		IPin ConIdDestnationAppIdPin 	= CommunicationConnector.getPin(0xFA71);
		IPin ConIdDestinationConnectorIdPin = CommunicationConnector.getPin(0xFA81);
		IPin ConIdDestinationPinIdPin 		=  CommunicationConnector.getPin(0xFA91);
		IPin ConIdConnectionTypePin 		=  CommunicationConnector.getPin(0xFAA0);
		
		int ConIdSourceApp 				= ((Number)ConIdSourceAppIdPin.getValue()).intValue();
		int ConIdSourceConnector 		= ((Number)ConIdSourceConnectorIdPin.getValue()).intValue();
		int ConIdSourcePinId 			= ((Number)ConIdSourcePinIdPin.getValue()).intValue();
		int ConIdDestnationApp 			= ((Number)ConIdDestnationAppIdPin.getValue()).intValue();
		int ConIdDestnationConnector 	= ((Number)ConIdDestinationConnectorIdPin.getValue()).intValue();
		int ConIdDestinationPinId 		= ((Number)ConIdDestinationPinIdPin.getValue()).intValue();
		int ConIdConnectionTypeId 		= ((Number)ConIdConnectionTypePin.getValue()).intValue();
		
		Connector quelle_Connector = (Connector)SystemApplicationManager.GetConnectorId(ConIdSourceApp, ConIdSourceConnector);
		if(quelle_Connector == null)
		{
			Log.d("CreateConnectionAdd()","Fehler beim Anlegen der Verbindung! Quellconnector ist null."); 
			CommunicationConnector.getPin(0xFA30).setValue(0);
		}
		else
		{
			Connector ziel_Connector = (Connector)SystemApplicationManager.GetConnectorId(ConIdDestnationApp, ConIdDestnationConnector);
			if(ziel_Connector == null)
			{
				Log.d("CreateConnectionAdd()","Fehler beim Anlegen der Verbindung! Zielconnector ist null."); 
				CommunicationConnector.getPin(0xFA30).setValue(0);
			}
			else
			{
				Pin ziel_Pin = (Pin)ziel_Connector.getPin(ConIdDestinationPinId);
				if(ziel_Pin == null)
				{
					Log.d("CreateConnectionAdd()","Fehler beim Anlegen der Verbindung! Zielpin ist null."); 
					CommunicationConnector.getPin(0xFA30).setValue(0);
				}
				else
				{
					Pin quelle_Pin = (Pin)quelle_Connector.getPin(ConIdSourcePinId);
					if(quelle_Pin == null)
					{
						quelle_Pin =  (Pin)quelle_Connector.addPin(ConIdSourcePinId, PinType.Int32,(int) 0,"Pin ohne Namen");
					}
					Connection con = new Connection();
					con.SourceConnector = quelle_Connector;
					con.SourcePin = quelle_Pin;
					con.DestinationConnector = ziel_Connector;
					con.DestinationPin = ziel_Pin;
					// The type is looked up by ordinal. An out-of-range value throws here, before
					// either pin gets the connection.
					con.ConnectionType = ConnectionType.values()[ConIdConnectionTypeId];
					
					// The same Connection object is added to both ends, which lets
					// DeleteConnectionOfPin later remove it from the peer pin as well.
					quelle_Pin.AddConnection(con);
					ziel_Pin.AddConnection(con);
					
					// The destination takes the source's current value at once instead of waiting
					// for the next change.
					ziel_Pin.setValue(quelle_Pin.getValue());
					CommunicationConnector.getPin(0xFA30).setValue(0);
					
				}
			}
		}										 
	}
		
	/**
	 * Handles an array of (pin id, value) pairs and returns null for it. Any other value is
	 * returned unchanged. The array may be an int[] or an Integer[], and an odd length throws at
	 * the last value.
	 */
	private IPin ExternComReceive (IPin p)
	{			
		if(p.getValue().getClass().isArray() == true)
		{
			// int[] values are boxed through CommunicationFunctions.ConvertIntArray so that both
			// array forms are read the same way.
			Integer[] receiveDataTmp = p.getValue() instanceof int[] ? CommunicationFunctions.ConvertIntArray((int[])p.getValue()) : (Integer[])p.getValue();
			
			Log.d("Application: ","Empfangen: " + Integer.toString(receiveDataTmp.length));
			
			
			int ZielAppId =0; 
			//Umwandeln in Message
			for (int ziel = 0; ziel < receiveDataTmp.length; ziel+=2)
			{
				int pinId = receiveDataTmp[ziel];
				int pinValue = receiveDataTmp[ziel+1];
			
				switch(pinId)
				{
					// The app id from this pair is kept in ZielAppId for the connector pair that
					// follows. A connector pair that comes before any app pair is resolved against
					// app id 0.
					case 0x10020501:
						ZielAppId = pinValue;
						
						Application app = (Application) SystemApplicationManager.GetApplicationId(ZielAppId);
						break;
					case 0x10020701:
						int ZielConnectorId = pinValue;
						app = (Application)SystemApplicationManager.GetApplicationId(ZielAppId);
						if(app != null)
						{
							Connector connect = (Connector)app.getConnector(ZielConnectorId);
							
						}
						else
						{
							Log.d("System","Die Application mit der ID: \"" +ZielAppId  + "\" konnte auf diesem System nicht gefunden werden");
						}
						break;
				}
			}
			
			p = null;
			
		}

		return p;		 
	}
		
	private IPin appConfigChange(IPin p )
	{
    	// The pin id selects the field to update, each id being tested separately, and pins with
    	// other ids pass through unchanged. manufactureCode keeps the string form of the Int32
    	// value, while appType is parsed, so a non-numeric value there throws
    	// NumberFormatException.
    	long id = p.getIdentifier();

    	if(id == 0x10008802)
    	{
    		this.manufactureCode = p.getValue().toString();
    	}
    	if(id == (0x10008802+256))
    	{
    		this.appType =  Integer.parseInt(p.getValue().toString());
    	}
    	if(id == (0x10008802+512))
    	{
    		this.appVersion =  p.getValue().toString();
    	}
    	if(id == (0x10008802+768))
    	{
    		this.appDescription =  p.getValue().toString();	
    	}
    	return p;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/// SystemConnector
	///	ConfigPin:		SystemConnector - 0x1041
	///	Config-Methoden
	private IPin pinConectorBaseIdChanged(IPin p )
	{
		// Moves the id counter to the written base, then up past any id in use, and writes the
		// result back to both the base pin and the ConnectorId pin. Example: with connectors 6 and
		// 7 present, writing 6 gives 8, so a following CreateAdd command creates connector 8.
		int id = Integer.parseInt(p.getValue().toString());
		
		lastConnectorId = id; 
		
		while(connectorHashTable.containsKey(lastConnectorId))
		{
			lastConnectorId++;
		}

		p.setValue(lastConnectorId);

		this.SystemConnector.getPin(0x1031).setValue(lastConnectorId);
		
		return p; 
	}
	
	private void pinAttributeChanged(IPin p)
	{
		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/// SystemConnector
	///	ConfigPin:		SystemConnector - 0x1020 //ConnectorCommand
	///	Config-Methoden
	private IPin 	pinConnectorCommandChanged(IPin p )
	{
		// Command 0 means idle and does nothing. Any other value is mapped to ConnectorCommand by
		// ordinal, handled, and the pin is reset to 0 afterwards. Connector id and index are read
		// before dispatch, so they have to be written before the command pin.
		int command = 	(int) ((Number) p.getValue()).intValue();
		
		if(command != 0)
		{
			long connectorId = ((Number)this.SystemConnector.getPin(0x1031).getValue()).longValue();
			
			int connectorIndex = ((Number)this.SystemConnector.getPin(0x1060).getValue()).intValue();
			
			switch (ConnectorCommand.values()[command]) {
			case CreateAdd:
				this.CreateConnectorAdd();
				break;
			case SearchId:
				this.SearchConnectorId(connectorId);
				break;
			case SearchIndex:
				this.SearchConnectorIndex(connectorIndex);
				break;
			case Delete:
				this.DeleteConnector(connectorId);
				break;

			default:
				break;
			}
			p.setValue(0);
		}
		return p; 
		
	}
	private void SearchConnectorIndex(int connectorIndex)
	{
		IPin conCountPin = 		this.SystemConnector.getPin(0x1010);
		IPin conIndexPin = 		this.SystemConnector.getPin(0x1060);
		IPin conStatusPin = 	this.SystemConnector.getPin(0x1070);
		IPin conIdPin = 		this.SystemConnector.getPin(0x1031);
		IPin conPinCountPin = 	this.SystemConnector.getPin(0x1A30);
		this.SystemConnector.getPin(0x00000002);
		IPin conShowNamePin =	this.SystemConnector.getPin(0x10008702);
		
		// Any failure (a negative index, an index past the end, or a null entry) sets only the
		// status pin to -1; the other result pins keep their earlier values.
		if(connectorIndex < 0)
		{
			conStatusPin.setValue(-1);
		}
		else
		{
			if(connectorIndex >= this.connectorList.size())
			{
				conStatusPin.setValue(-1);
			}
			else
			{
				Connector con = this.connectorList.get(connectorIndex);
				if(con == null)
				{
					conStatusPin.setValue(-1);
				}
				else
				{
					// On success this writes id, index, connector count, pin count, status 1 and
					// the show name, which is "" when the name is null or empty. The index comes
					// from GetIndexOfConnector, which is the first list position holding that
					// connector.
					conIdPin.setValue(con.getIdentifier());
					conIndexPin.setValue(this.GetIndexOfConnector(con.getIdentifier()));
					conCountPin.setValue(this.connectorHashTable.size());
					conPinCountPin.setValue(con.PinList().size());
					conStatusPin.setValue(1);
					
					if(con.getShowName() != null && !con.getShowName().isEmpty())
					{
						conShowNamePin.setValue(con.getShowName());
					}
					else
					{
						conShowNamePin.setValue("");
					}
					
				}
			}
		}
	}
	private void SearchConnectorId(long ConnectorId)
	{
		IPin conCountPin = 		this.SystemConnector.getPin(0x1010);
		IPin conIndexPin = 		this.SystemConnector.getPin(0x1060);
		IPin conStatusPin = 	this.SystemConnector.getPin(0x1070);
		IPin conPinCountPin = 	this.SystemConnector.getPin(0x1A30);
		this.SystemConnector.getPin(0x00000002); 
		IPin conShowNamePin =	this.SystemConnector.getPin(0x10008702);

		
		// Writes the same result pins as SearchConnectorIndex except the id pin, which already
		// holds the searched id. An unknown id sets only status -1.
		Connector con = (Connector)this.getConnector(ConnectorId);
		
		if(con == null)
		{
			conStatusPin.setValue(-1);
		}
		else
		{

			conIndexPin.setValue(this.GetIndexOfConnector(ConnectorId)); 
			conCountPin.setValue(this.connectorHashTable.size());
			conStatusPin.setValue(1);
			conPinCountPin.setValue(con.PinList().size());
			if(con.getShowName() != null && !con.getShowName().isEmpty())
			{
				conShowNamePin.setValue(con.getShowName());
			}
			else
			{
				conShowNamePin.setValue("");
			}
		}
	}
	public Hashtable GetConnectorList() { return null; }
	/**
	 * Picks the next free id above lastConnectorId and registers the connector in both
	 * collections. Unlike CreateConnector(long) it does not set the app identifier, fire
	 * ConnectorAdded or update the count pin. Example: with lastConnectorId 5 and ids 6 and 7
	 * taken, the new connector gets 8.
	 */
	public IConnector CreateConnector()
	{
		lastConnectorId++;
		while(connectorHashTable.containsKey(lastConnectorId))
		{
			lastConnectorId++;
		}
		Connector con = new Connector(lastConnectorId);
		this.connectorHashTable.put(con.getIdentifier(), con);
		this.connectorList.add(con); 
		
		return con;
	}
	/**
	 * Returns null when the id already exists and leaves the existing connector untouched;
	 * CreateConnectorAdd treats that null as failure. On success the ConnectorAdded listener runs
	 * before the count pin is updated.
	 */
	public Connector CreateConnector(long connectorId)
	{
		
		if(!this.connectorHashTable.containsKey(connectorId))
		{
			Connector con = new Connector(connectorId);
			con.setIdentifier(connectorId);
			con.setAppIdentifier(this.appId);
			this.connectorHashTable.put(connectorId, con);
			this.connectorList.add(con);
			ConnectorListChangedEventArgs  cc = new ConnectorListChangedEventArgs();
			cc.AppId = this.appId;
			cc.ConnectorId = connectorId;
			cc.Type = ConnectorListChangedType.Add;
			
			if(this.ConnectorAdded != null)
			{
				this.ConnectorAdded.run(this, cc);
			}
			
			if(SystemConnector != null)
			{
				IPin p =this.SystemConnector.getPin(0x1010);
				if(p != null)
				{
					p.setValue(connectorHashTable.size());
				}
			}
			return con;
		}
		else
		{
			return null;
		}
	}
	public Connector CreateConnectorAdd()
	{
		// The id comes from the ConnectorId pin, so a CreateAdd command creates whatever id that
		// pin holds, for example the one chosen by pinConectorBaseIdChanged.
		long connectorId = ((Number) SystemConnector.getPin(0x1031).getValue()).longValue();
		Connector con = (Connector) this.CreateConnector(connectorId);
		

		
		if(con == null)
		{
			return null;
		}
		else
		{
			// Each connector created this way gets the same standard pins. Writing the send buffer
			// pin runs ApplicationSendV2 and writing the external receive buffer runs
			// ExternComReceive. The receive buffer pin 0x10008601 is where ApplicationSendV2 puts
			// its reply block.
			con.addPin(0x01, PinType.Int64, (Long)connectorId, "ConnectorId", 0,0,SaveFileType.Configuration);
			con.addPin(0x02, PinType.String, "",  "ModuleName", 0,0, SaveFileType.Configuration, PinSaveType.DataOnly);
			con.addPin(0x03, PinType.Object, "",  "ModuleObject", 0,0, SaveFileType.Configuration);
			
			con.addPin(0x04, PinType.Int32, (int)0, "Connector Status", -1, 1);			
			con.addPin(0x10008601, PinType.Int32, new int[0],  "Empfangsbuffer Pin", 0, 99999,SaveFileType.None);
			con.addPin(0x10008501, PinType.Int32, new int[0],  "Sendebuffer Pin", 0, 99999,SaveFileType.None,this.wrapperApplicationSend);

			con.addPin(0x10009B01, PinType.Int32, new int[0],  "externer Empfangsbuffer Pin", 0, 99999,SaveFileType.None,this.wrapperPinExternComReceive);
			con.addPin(0x10009C01, PinType.Int32, new int[0],  "externer Sendebuffer Pin", 0, 99999,SaveFileType.None);
			
			return con; 
		}
	}
	
	
	/**
	 * Writes the id into the ConnectorId pin before delegating, so that pin still holds the id
	 * afterwards.
	 */
	public Connector CreateConnectorAdd(long id)
	{
		SystemConnector.getPin(0x1031).setValue(id);
		return CreateConnectorAdd();
	}
	
	public int GetIndexOfConnector(long connectorId)
	{
		// Returns -1 for an unknown id; otherwise returns the list position found by indexOf.
		if(!this.connectorHashTable.containsKey(connectorId))
		{
			
		}
		else
		{
			Connector con = (Connector)connectorHashTable.get(connectorId);
			return this.connectorList.indexOf(con);
		}
		return -1; 
	}
	
	public void DeleteConnector(long connectorId)
	{
		// Steps run in a fixed order. Connections are removed from all pins first, so no peer pin
		// keeps a Connection into this connector. The connector is then disposed, and
		// ConnectorDeleted runs while the id is still in the table. Only after that is it removed
		// from both collections and the count pin updated. An unknown id does nothing and fires no
		// event.
		if(this.connectorHashTable.containsKey(connectorId))
		{
			ConnectorListChangedEventArgs  cc = new ConnectorListChangedEventArgs();
			cc.AppId = this.appId;
			cc.ConnectorId = connectorId;
			
			Connector ctmp = (Connector)this.connectorHashTable.get(connectorId);
			//Lösche zunächst alle Verbindungen des Connectors
			for (IPin pin : ctmp.PinList()) 
			{
				this.DeleteConnectionOfPin(pin);
			}
			
			ctmp.Dispose(); 
				
			if(this.ConnectorDeleted != null)
			{
				this.ConnectorDeleted.run( this, cc);			
			}
			
			this.connectorHashTable.remove(connectorId);	
			this.connectorList.remove(ctmp); 
			
			if(SystemConnector != null)
			{
				this.SystemConnector.getPin(0x1010).setValue( this.connectorHashTable.size());
			}
		}
	}

	public void DeleteConnectionOfPin(IPin p)
	{
		// Each connection is removed from both its destination and its source pin, so the pin at
		// the other end loses it too. The walk runs from the last entry down, so that if
		// DeleteConnection removes entries from this same list, the lower indices still point at
		// entries not yet visited.
		Pin myPin = (Pin) p;
		List<Connection> cl = myPin.GetConnectionList(); 
		if(cl.size() != 0)
		{
			for (int i = cl.size()-1; i >=0;  i--) 
			{
				Connection con = cl.get(i); 
	
				Pin destPin = (Pin)con.DestinationPin; 
				Pin sourcePin = (Pin)con.SourcePin;
				destPin.DeleteConnection(con);
				sourcePin.DeleteConnection(con);
			}
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/// SystemPinConnector
	///	ConfigPin:		SystemPinConnector - 0x1B10 //PinCommand
	///	Config-Methoden
	private IPin 	pinCommandChanged(IPin p )
	{
		// Uses the same protocol as the connector command: 0 is idle, other values map to
		// PinCommand by ordinal, and the pin is reset to 0 after handling. Connector id, pin id
		// and index are read before dispatch, and every request targets this application's own id.
		int command = 	(int) ((Number) p.getValue()).intValue();
		
		if(command != 0)
		{
			long connectorId =((Number) this.SystemPinConnector.getPin(0x1031).getValue()).longValue();
			long pinId = ((Number) this.SystemPinConnector.getPin(0x1B21).getValue()).longValue();
			int pinIndex = ((Number) this.SystemPinConnector.getPin(0x1B30).getValue()).intValue();
	
			switch (PinCommand.values()[command]) 
			{
			case CreateAdd:
				this.CreatePin(appId, connectorId);
				break;
			case SearchId:
				this.SearchPinId(appId, connectorId, pinId);
				break;
			case SearchIndex:
				this.SearchPinIndex(appId, connectorId, pinIndex);
				break;
			case Delete:
				this.DeletePin(appId, connectorId, pinId);
				break;
			default:
				break;
			}
			p.setValue(0);
		}
		return p; 
		
	}
	private void SearchPinIndex(long AppId, long ConnectorId, int pinIndex) 
	{

		IPin conStatusPin = 	this.SystemPinConnector.getPin(0x1B40);

		// A failure at any step sets only the status pin 0x1B40 to -1. The index counts positions
		// in the connector's PinList.
		if(pinIndex < 0)
		{
			conStatusPin.setValue(-1);
		}
		else
		{
			Connector con = (Connector)this.getConnector(ConnectorId);
			if(con == null)
			{
				conStatusPin.setValue(-1);
			}
			else
			{
				if(pinIndex >= con.PinList().size())
				{
					conStatusPin.setValue(-1);
				}
				else
				{
					Pin tPin = (Pin) con.PinList().get(pinIndex);
					FillPinAttributeList(tPin);
					conStatusPin.setValue(1);
				}
			}
		}
		
	}
	private void SearchPinId(long AppId, long ConnectorId, long pinId) 
	{
		IPin conStatusPin = 	this.SystemPinConnector.getPin(0x1B40);

		// An unknown connector or pin sets status -1. A found pin has its attributes copied into
		// the record and the status set to 1.
		Connector con = (Connector)this.getConnector(ConnectorId);
		if(con == null)
		{
			conStatusPin.setValue(-1);
		}
		else
		{
			
			Pin tPin = (Pin)con.getPin(pinId);
			if(tPin == null)
			{
				conStatusPin.setValue(-1);
			}
			else
			{
				FillPinAttributeList(tPin);
				conStatusPin.setValue(1);
			}
		}
	}
	private void FillPinAttributeList(Pin tPin) 
	{
		// Copies the pin's attributes into the request record. Enum attributes are written as
		// ordinals, and the index is the pin's position in its connector's PinList, or -1 if
		// indexOf does not find it.
		IPin pinIsArrayPin = 				SystemPinConnector.getPin(0x1C80);
		IPin pinSaveFileType = 				SystemPinConnector.getPin(0x1C90);
		IPin pinPinSaveTypePin = 			SystemPinConnector.getPin(0x1CA0);
		SystemPinConnector.getPin(0x1B40);
		IPin pinIdPin = 					SystemPinConnector.getPin(0x1B21);
		IPin pinIndex = 					SystemPinConnector.getPin(0x1B30);
		IPin pinName = 						SystemPinConnector.getPin(0x1D02);
		IPin pinType = 						SystemPinConnector.getPin(0x1B70);
		
		Connector con = tPin.getConnector();

		if(tPin.IsArray())
		{
			pinIsArrayPin.setValue(1); 
		}
		else
		{
			pinIsArrayPin.setValue(0);
		}
		pinSaveFileType.setValue(tPin.getSaveFileType().ordinal());
		pinPinSaveTypePin.setValue(tPin.getPinSaveType().ordinal());
		
		pinIdPin.setValue(tPin.getIdentifier());
		int index = con.PinList().indexOf(tPin);
		pinIndex.setValue(index);
		pinName.setValue(tPin.getShowName());
		pinType.setValue(tPin.getPinType().ordinal());

		
		// Range values go to the integer range pins for Int32 and Int64 and to the float range
		// pins for Float32 and Float64. For other pin types all four range pins keep their
		// previous values.
		switch(tPin.getPinType())
		{
			case Int32: 
				SystemPinConnector.getPin(0x1B80).setValue(tPin.getMinValue());
				SystemPinConnector.getPin(0x1B90).setValue(tPin.getMaxValue());		
				break;
				
			case Int64:
				SystemPinConnector.getPin(0x1B80).setValue(tPin.getMinValue());
				SystemPinConnector.getPin(0x1B90).setValue(tPin.getMaxValue());	
				break;
				
			case Float32: 
				SystemPinConnector.getPin(0x1C01).setValue(tPin.getMinValue());
				SystemPinConnector.getPin(0x1C11).setValue(tPin.getMaxValue());	
				break;
					
			case Float64: 
				SystemPinConnector.getPin(0x1C01).setValue(tPin.getMinValue());
				SystemPinConnector.getPin(0x1C11).setValue(tPin.getMaxValue());	
				break;			
		}
		
	}

	private void CreatePin(long AppId, long ConnectorId) 
	{
		// An unknown connector sets status -1. On success the pin is added with the id, type, name
		// and save type taken from the record and an initial value of 0 whatever its type; the
		// PinAdded listener then runs, and the status pin is left as it was.
		if(!this.connectorHashTable.containsKey(ConnectorId))
		{
			SystemPinConnector.getPin(0x1B40).setValue(-1);
		}
		else
		{
			long pinId = ((Number) this.SystemPinConnector.getPin(0x1B21).getValue()).longValue();
			
			pinId = ((Number) this.SystemPinConnector.getPin(0x1B21).getValue()).longValue();
			int pinType = ((Number) this.SystemPinConnector.getPin(0x1B70).getValue()).intValue();
			String pinName = this.SystemPinConnector.getPin(0x1D02).getValue().toString();
			int pinSaveTypeInt32 = ((Number) this.SystemPinConnector.getPin(0x1CA0).getValue()).intValue();
			
			Connector con = (Connector) this.connectorHashTable.get(ConnectorId);
			// Type and save type are mapped by ordinal, so an out-of-range value throws before the
			// pin is added.
			con.addPin(pinId, PinType.values()[pinType], (int)0, pinName, PinSaveType.values()[pinSaveTypeInt32]);
			
			if(this.PinAdded != null)
			{
				PinAddedEventArgs args = new PinAddedEventArgs(AppId, ConnectorId, pinId);
				this.PinAdded.run(this, args);
			}

		}
	}
	private void DeletePin(long AppId, long ConnectorId, long PinId)
	{
		// PinDeleted runs before the pin is removed, so listeners can still find it; this event
		// also uses PinAddedEventArgs. An unknown connector sets status -1, while an unknown pin
		// does nothing.
		if(!this.connectorHashTable.containsKey(ConnectorId))
		{
			SystemPinConnector.getPin(0x1B40).setValue(-1);
		}
		else
		{
			Connector con = (Connector) this.connectorHashTable.get(ConnectorId);
			PinAddedEventArgs args = new PinAddedEventArgs(AppId, ConnectorId, PinId);

			if(con.containsPin(PinId))
			{
				if(this.PinDeleted != null)
				{
					this.PinDeleted.run(this, args);
				}
				con.DeletePin(PinId);
			}
		}
	}
	private void pinAttributeIdChanged(IPin p)
	{

		
	}
	
	public String getAppName() {return this.appName;}
	public void setAppName(String value){this.appName = value;}
	public void Exit() 
	{
	}
	public Connector ConnectorAttributeConnector; 
	public Connector PinAttributeConnector; 
	
	/**
	 * Scratch buffers that the Int32 branch of CompleteValue replaces on each conversion; they are
	 * shared by every call on this instance.
	 */
	private ArrayList<Integer> tempInt32; 
	private Byte[] bytesInt32;
	
	
	/**
	 * Shows the id as at least four uppercase hex digits, followed by the name. Example: id 26
	 * with no name gives "[ ID: 001A ] Application ohne Name".
	 */
	@Override
	public String toString()
	{
		if(this.getAppName() == null || this.getAppName().equals("") )
		{
			return "[ ID: " +  String.format("%04X", (long) this.appId) + " ] " + "Application ohne Name";
		}
		else
		{
			return "[ ID: " +  String.format("%04X", (long) this.appId) + " ] " + this.getAppName(); 
		}
		
	}
	
		/**
		 * Acts only on the application with id 1 when a RequestAppCreateReceived listener is set.
		 * It reads the AppId pin and, for a value above 0, asks the listener to create that
		 * application, with this application's id as the destination. A value of 0 or below does
		 * nothing.
		 */
		private void CreateApplication() 
		{
			long newAppId = 0;
	
			if(appId == 1)
			{
				if(RequestAppCreateReceived != null)
				{
					RequestAppCreateReceivedEventArgs args = new RequestAppCreateReceivedEventArgs();
					SystemAppConnector.getPin(0x1051).getValue();
					
					newAppId = ((Number) SystemAppConnector.getPin(0x1051).getValue()).longValue();
					if(newAppId > 0)
					{
						args.AppId= newAppId;
						args.DestinationAppId = this.appId;
						RequestAppCreateReceived.run(this,  args);
					}
				}
			}
		}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/// SystemAppConnector
	///	ConfigPin:		SystemAppConnector - 0x1080 //AppCommand 
	///	Config-Methoden
		private IPin pinAppCommandChanged(IPin p)
		{
			
			this.SystemAppConnector.addPin(0x1051, PinType.Int32, (int)0, "AppId");
			this.SystemAppConnector.addPin(0x1080, PinType.Int32, (int)0, "AppCommand", Integer.MIN_VALUE, Integer.MAX_VALUE, SaveFileType.None, this.wrapperPinAppCommandChanged );
			this.SystemAppConnector.addPin(0x1D20, PinType.Int32, (int)0, "Anzahl d. Connectoren in App");
			this.SystemAppConnector.addPin(0x1D30, PinType.Int32, (int)0,"AppIndex");
			this.SystemAppConnector.addPin(0x1D40, PinType.Int32, (int)0,"AppStatus");
			
	
			// The object value is cast straight to int, so it must be an Integer; a Long or
			// another Number type throws ClassCastException. The pin is reset to 0 before
			// dispatch, whereas the connector and pin handlers reset it afterwards.
			int command = (int)p.getValue();
			
			if(command != 0)
			{
				p.setValue(0);
				IPin pinAppId = 	this.SystemAppConnector.getPin(0x1051);
				this.SystemAppConnector.getPin(0x1D20);
				IPin pinAppIndex =	this.SystemAppConnector.getPin(0x1D30);
				this.SystemAppConnector.getPin(0x1D40);
				
				
				// This local appId holds the id from the AppId pin and hides the field of the same
				// name for the rest of the method.
				long appId =((Number) pinAppId.getValue()).longValue();
				int appIndex =((Number) pinAppIndex.getValue()).intValue();
				
					// AppCommand is chosen by ordinal. Values outside the enum throw, and
					// constants without a case are ignored.
					switch (AppCommand.values()[command])
					{
						case CreateAdd:
							this.CreateApplication();
							break;
						case Delete:
							this.DeleteApplication(appId);
							break;
						case SearchId:
							this.SearchApplicationId(appId);
							break;
						case SearchIndex:
							this.SearchApplicationIndex(appIndex);
							break;
					}
			}
			return p; 
		}
		/**
		 * On success the AppId pin is written and the status pin set to 1, on failure the status
		 * pin is set to -1.
		 */
		private void SearchApplicationIndex(int appIndex) 
		{
			
			IPin pinAppStatus = this.SystemAppConnector.getPin(0x1D40);
			IPin pinAppId = 	this.SystemAppConnector.getPin(0x1051);
			Application app = (Application) SystemApplicationManager.GetApplicationIndex(appIndex); 
			
			if(app == null)
			{
				pinAppStatus.setValue(-1);
			}
			else
			{
				pinAppId.setValue(app.getAppId()); 
				pinAppStatus.setValue(1);
			}
		}
		private void SearchApplicationId(long appId) 
		{
			// On success this writes the index from SystemApplicationManager and status 1;
			// otherwise it writes only status -1.
			IPin pinAppStatus = this.SystemAppConnector.getPin(0x1D40);
			IPin pinAppIndex =	this.SystemAppConnector.getPin(0x1D30);	
			Application app = (Application) SystemApplicationManager.GetApplicationId(appId); 
			
			if(app == null)
			{
				pinAppStatus.setValue(-1);
			}
			else
			{
				pinAppIndex.setValue(SystemApplicationManager.GetIndexOfApplication(app.getAppId()));
				pinAppStatus.setValue(1);
			}
		}
		private void DeleteApplication(long appId) 
		{
			// Ids below 0x0A are ignored, so applications 0 to 9 are not removed this way.
			// Connectors are deleted from the last list entry down because DeleteConnector removes
			// each one from connectorList while the loop walks it. A connector whose tool has one
			// particular tool path first gets OnDelete. Finally the application is removed from
			// SystemApplicationManager.
			if(appId >= 0x0A)
			{
				Application app = (Application) SystemApplicationManager.GetApplicationId(appId); 
				
				if(app != null)
				{
					for(int i = app.connectorList.size()-1 ; i >= 0; i--)
					{
						Connector connect = (Connector) app.connectorList.get(i); 
						if(connect.getTool() != null)
						{
							IVisualTool tmpTool = connect.getTool();
							if(tmpTool.getToolPath() != null && tmpTool.getToolPath().equals("belroZa.WorkspaceSwitchingTool"))
							{
								tmpTool.OnDelete();
							}
						}
						app.DeleteConnector(connect.getIdentifier()); 
					}
					SystemApplicationManager.DeleteApplication(appId);
				}
			}
		}
	/**
	 * Callbacks bound to this instance, created in the constructor before any addPin call that
	 * passes them.
	 */
	CallbackWrapper wrapperAppConfigChange; 
	CallbackWrapper wrapperPinCommandChanged;
	CallbackWrapper wrapperPinConnectorCommandChanged;
	CallbackWrapper wrapperPinConectorBaseIdChanged;
	CallbackWrapper wrapperPinAppCommandChanged;
	CallbackWrapper wrapperApplicationSend;
	CallbackWrapper wrapperPinExternComReceive;
	CallbackWrapper wrapperPinConnectionCommandChanged;

	///////////////////////////////////////////////////////////////////////////////////////////////
	///	ConfigPin:		Connector - 0x10008501 //Sendebuffer Pin
	///	Wertet die empfangenen Pin-Id/Wert-Paare aus
	private IPin ApplicationSendV2(IPin p)
	{
		// Walks the buffer as (pin id, value) pairs. Header pairs set the owner and destination
		// app and connector ids, data pairs append big-endian bytes to DatenGruppe, and type pairs
		// choose how those bytes are decoded. Past the first five pairs, an id not handled by
		// continue selects the destination pin that receives the collected value. CompleteValue
		// writes that value when the type changes, a read starts or the block ends. Read pairs
		// instead copy pins of the destination connector into a CommunicationBox, which the end
		// pair closes and writes to the source connector's receive buffer.
		Integer[] receiveDataTmp;
		Application destApp; 
		Application ownerApp;
		Connector quelle_Connector = null;
		Connector ziel_Connector = null;
		PinType pinType = PinType.Int32; 
		
		
		Pin pin = null; 
		
		
		
		// int[] and Integer[] values are accepted; any other value type throws ClassCastException
		// here, outside every catch.
		if(p.getValue() instanceof int[])
		{
			receiveDataTmp = CommunicationFunctions.ConvertIntArray((int[])p.getValue());
		}
		else
		{
			receiveDataTmp = (Integer[])p.getValue();
		}
		CommunicationBox[] box = null;
		
		// An empty array, or one whose first id is not 0x1002A201, is returned without processing.
		// The first pair goes through the matching case in the loop and so also sets comType.
		if(receiveDataTmp.length == 0)
		{
			
		}
		else
		{
			if(receiveDataTmp[0] != 0x1002A201)
			{
				
			}
			else
			{
				int pinId = 0;
				int pinValue = 0;
				
				int ownerId = 0;
				int ownerAppId = 0;

				int destinationOwnerId =0;
				int destinationAppId =0;
				
				int destinationConnectorId = 0;
				int sourceConnectorId = 0;
				int sourcePinId = 0;
				
				quelle_Connector = null;
				ziel_Connector = null;
				destApp = null; 
				ownerApp = null;
				
				pin = null; 
				pinType = PinType.Int32; 
				List<Byte> DatenGruppe = new ArrayList<Byte>(10000);
				int readArrayStartIndex = 0; 
				int readArrayCount = 0;
				boolean complete = false;
				boolean first = true;
				int comType = 1; 
				Pin receivePin =null; 
				try
				{
					int goal = receiveDataTmp.length / 2;
					// Pairs are read two entries at a time. With an odd length the last read
					// throws; the outer catch prints it and ends parsing, keeping everything
					// written so far.
					for (int ziel = 0; ziel < receiveDataTmp.length; ziel+=2)
					{
						pinId 		= receiveDataTmp[ziel];
						pinValue 	= receiveDataTmp[ziel+1];
						
						switch(pinId)
						{
							// The owner app is resolved as soon as its pair arrives, and the
							// source connector is looked up only if that app is already known, so
							// the owner app pair has to come before the source connector pair.
							case 0x10020001:
								ownerId = pinValue;
								continue;
							case 0x10020101:
								ownerAppId = pinValue;
								ownerApp = SystemApplicationManager.GetApplicationId(ownerAppId);
								continue;
							case 0x10020201:
							case 0x10020601:
								continue;
							case 0x10020301:
								sourceConnectorId = pinValue;
								if(ownerApp != null)
								{
									quelle_Connector = (Connector)ownerApp.getConnector(sourceConnectorId);
								}
								continue; 
							case 0x10020401: 
								destinationOwnerId = pinValue; 
								continue;
							case 0x10020501:
								destinationAppId = pinValue;
								destApp = SystemApplicationManager.GetApplicationId(destinationAppId); 
								if(destApp == null)
								{
									int i =0;
									i++; 
								}
								continue;
							// The destination app is looked up again here if the app pair did not
							// find it. If it is still not found, getConnector on null throws and
							// the outer catch ends parsing.
							case 0x10020701:
								destinationConnectorId = pinValue;
								if(destApp == null)
									destApp = SystemApplicationManager.GetApplicationId(destinationAppId); 
								ziel_Connector = (Connector)destApp.getConnector(destinationConnectorId);
								continue;
							// Data pairs append the low 1, 2, 3 or 4 bytes of the value, most
							// significant byte first. Example: value 0x01020304 adds 01 02 03 04
							// for 0x1002A101 but only 03 04 for 0x10020901.
							case 0x10020801:
								DatenGruppe.add((byte)pinValue);
								continue;
							case 0x10020901:
								DatenGruppe.add((byte)(pinValue >> 8));
								DatenGruppe.add((byte)(pinValue >>0));
								continue;
							case 0x1002A001:
								DatenGruppe.add((byte)(pinValue >> 16));
								DatenGruppe.add((byte)(pinValue >> 8));
								DatenGruppe.add((byte)(pinValue >>0));
								continue;
							case 0x1002A101:
								DatenGruppe.add((byte)(pinValue >> 24));
								DatenGruppe.add((byte)(pinValue >> 16));
								DatenGruppe.add((byte)(pinValue >> 8));
								DatenGruppe.add((byte)(pinValue >>0));
								continue;
							case 0x1002A201:
								comType = pinValue;
								continue;
							// End of a block: the pending value is flushed, and if a set block was
							// opened it is closed and the box array written to the source
							// connector's receive buffer pin 0x10008601. receivePin keeps an
							// earlier lookup if the source connector is not known at this point.
							case 0x1002A301:
								//SetEnd
								try
								{
									complete = CompleteValue(pinType, DatenGruppe, pin,comType, complete);
									if(box != null)
									{
										box = CommunicationFunctions.COM_SET_COMMAND_BLOCK_END(box);
										
										if(quelle_Connector != null)
										{
											receivePin = (Pin) quelle_Connector.getPin(0x10008601);
										}
										if(receivePin != null)
										{
											receivePin.setValue(CommunicationBox.ToArray(box));
										}
									}
								}
								catch(Exception s)
								{
									s.getMessage(); 
								}
								continue;
							case 0x1002A401:
								int bt = pinValue;
								try
								{
									// Bytes collected under the previous type are converted before
									// the type changes; the first type pair only sets the type,
									// since nothing typed has been collected yet. The value is a
									// PinType ordinal, and an out-of-range value is caught,
									// leaving the type unchanged.
									if(first == false)
									{
										complete = CompleteValue(pinType, DatenGruppe, pin, comType,complete);
									}
									pinType = PinType.values()[bt];
									first = false;
								}
								catch(Exception ex)
								{
									int i = 0; 
									i++; 
								}
								continue; 
							case 0x1002A501:
								//SetStart
								try
								{
									// The set block is opened once, on the first read request, and
									// later reads append to the same box. After any pending value
									// is flushed, the destination connector's pin with the id
									// given as the value is read, and a write command carrying its
									// current value is appended according to its pin type. Without
									// a destination connector the read is skipped; a missing pin
									// or any other failure is caught and the pair ignored.
									if(box == null)
									{
										 box = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(box);
									}
									complete = CompleteValue(pinType, DatenGruppe, pin,comType, complete);
									int readId = pinValue;
									if(ziel_Connector == null)
									{
										continue;
									}
									//Get Id (readId) and Type (bytes) from Destination-connector
									Pin readPin = (Pin) ziel_Connector.getPin(readId); 
									//erzeuge im Set-Block am Ende die gelesenen Werte
									switch(readPin.getPinType())
									{
										case Int32:
											int val = (int) ((Number)readPin.getValue()).intValue();
											box = CommunicationFunctions.COM_COMMAND_WRITE(box,(int)  readPin.getIdentifier(),val);
											break; 
										case Int64:
									
											long val2 = (long) ((Number)readPin.getValue()).longValue();
											box = CommunicationFunctions.COM_COMMAND_WRITE(box,(int)  readPin.getIdentifier(),val2);
											break;
										case Float32: 
											float val3 = (float) ((Number)readPin.getValue()).floatValue();
											box = CommunicationFunctions.COM_COMMAND_WRITE(box,(int)  readPin.getIdentifier(),val3);
											break;
										case Float64:
											double val4 = (double) ((Number)readPin.getValue()).doubleValue();
											box = CommunicationFunctions.COM_COMMAND_WRITE(box,(int)  readPin.getIdentifier(),val4);
											break;
										case String:
											String val5 = (String)readPin.getValue().toString();
											box = CommunicationFunctions.COM_COMMAND_WRITE(box,(int)  readPin.getIdentifier(),val5);
											break;
									}
								}
								catch(Exception s)
								{
									
								}
								continue;
							case 0x1002A601: 
								// Array read: works like the read above, but the pin's value is
								// sent as the slice given by the start index and count from
								// earlier pairs, both 0 until set. A non-array value is first
								// wrapped in a one-element array. Failures are caught and skip the
								// pair.
								int readArrayId = pinValue;
								try
								{
									if(box == null)
									{
										 box = CommunicationFunctions.COM_SET_COMMAND_BLOCK_START(box);
									}
									complete = CompleteValue(pinType, DatenGruppe, pin, comType,complete);
									
									Pin readArrayPin = (Pin) ziel_Connector.getPin(readArrayId);
									if(readArrayPin == null)
									{
										int o = 0; 
										o++;
									}
									switch(readArrayPin.getPinType())
									{
										case Int32:
											int val32 = 0;
											Integer[] val32Array = null;
											if(readArrayPin.getValue().getClass().isArray() == false)
											{
												val32 = (int) ((Number)readArrayPin.getValue()).intValue();
												val32Array = new Integer[1];
												val32Array[0] =val32;
											}
											else
											{
												val32Array = (Integer[])readArrayPin.getValue();
											}
											
											try
											{
												box = CommunicationFunctions.COM_COMMAND_WRITE_ARRAY(box,readArrayId,readArrayStartIndex, readArrayCount,val32Array);
											}
											catch(Exception s)
											{
												
											}
											break; 
										case Int64:
									
											long val64 = 0;
											Long[] val64Array = null; 
											if(readArrayPin.getValue().getClass().isArray() == false)
											{
												val64 = (long) ((Number)readArrayPin.getValue()).longValue();
												val64Array = new Long[1];
												val64Array[0] =val64;
											}
											else
											{
												val64Array = (Long[])readArrayPin.getValue();
											}
											try
											{
												box = CommunicationFunctions.COM_COMMAND_WRITE_ARRAY(box,readArrayId,readArrayStartIndex, readArrayCount,val64Array);
											}
											catch(Exception s)
											{
											
											}	
											break;
										case Float32: 
											float val32f = 0;
											Float[] valFloat32Array;
											if(readArrayPin.getValue().getClass().isArray() == false)
											{
												val32f = (float) ((Number)readArrayPin.getValue()).floatValue();
												valFloat32Array = new Float[1];
												valFloat32Array[0] =val32f;
											}	
											else
											{
												valFloat32Array = (Float[])readArrayPin.getValue();
											}
											try
											{
												box = CommunicationFunctions.COM_COMMAND_WRITE_ARRAY(box,readArrayId,readArrayStartIndex, readArrayCount,valFloat32Array);
											}
											catch(Exception s)
											{
											
											}	
											break;
										case Float64:
											double val64f = 0.0;
											Double[] val64fArray;
											if(readArrayPin.getValue().getClass().isArray() == false)
											{
												val64f = (double) ((Number)readArrayPin.getValue()).doubleValue();
												val64fArray = new Double[1];
												val64fArray[0] =val64f;
											}
											else
											{
												val64fArray = (Double[])readArrayPin.getValue();
											}
											
											try
											{
												box = CommunicationFunctions.COM_COMMAND_WRITE_ARRAY(box,readArrayId,readArrayStartIndex, readArrayCount,val64fArray);
											}
											catch(Exception s)
											{
											
											}
											break;
										case String:
											String valString = "";
											String[] valStringArray;
											if(readArrayPin.getValue().getClass().isArray() == false)
											{
												valString = (String)readArrayPin.getValue().toString();
												valStringArray = new String[1];
												valStringArray[0] = valString;
											}
											else
											{
												valStringArray = (String[]) readArrayPin.getValue();
											}
											
											try
											{
												box = CommunicationFunctions.COM_COMMAND_WRITE_ARRAY(box,readArrayId,readArrayStartIndex, readArrayCount,valStringArray);
											}
											catch(Exception s)
											{
												
											}	
											break;
									}
								}
								catch (Exception sd)
								{
									int h = 0;
									h++;
								}
								continue;
							case 0x1002A701:
								// These two pairs set the slice used by later array reads.
								readArrayStartIndex = pinValue; 
								break;
							case 0x1002A801:
								readArrayCount = pinValue;
								break;
							case 0x1002A901:
								// Source pin id used by the direct copy pair.
								sourcePinId = pinValue;
								continue;
							case 0x1002B001: 
								// Direct copy: both apps and connectors are resolved again from
								// the stored ids, and if both the source and target pins exist the
								// target receives the source pin's value without going through
								// DatenGruppe.
								int targetPinId = pinValue;
								try
								{
									ownerApp = (Application) SystemApplicationManager.GetApplicationId(ownerAppId);
									destApp = (Application) SystemApplicationManager.GetApplicationId(destinationAppId);
									
									if(destApp == null || ownerApp == null)
									{//Destination- oder Owner-App nicht gefunden
										int hallo = 0;
										hallo ++; 
									}
									
									quelle_Connector = (Connector)ownerApp.getConnector(sourceConnectorId);
									ziel_Connector = (Connector)destApp.getConnector(destinationConnectorId);
									
									if(ziel_Connector == null)
									{
										Log.d("","Empfänger Connector ID \"" + destinationConnectorId +  "\" konnte nicht gefunden werden.\n\rOwner ID: " + destinationOwnerId + "\n\rApp Id: " + destinationOwnerId + "\n\rSubApp Id: " + destinationOwnerId ); 
										break;
									}
									if(quelle_Connector == null)
									{
										Log.d("","Sender Connector ID \"" + sourceConnectorId +  "\" konnte nicht gefunden werden.\n\rOwner ID: " + ownerId + "\n\rApp Id: " + ownerId + "\n\rSubApp Id: " + ownerId); 
										break;
									}
									IPin sourcePin = quelle_Connector.getPin(sourcePinId);
									IPin targetPin = ziel_Connector.getPin(targetPinId);
									if(sourcePin != null && targetPin != null)
									{
										targetPin.setValue(sourcePin.getValue());
									}
								}
								catch(Exception ex)
								{
									int hallo = 0;
									hallo ++; 
								}
								continue;
							default:
								break;
						}
						
						// Unbekannte Id: Ziel-Pin, dessen Wert in den folgenden Daten steht
						if(ziel <= 9)
						{
							int x =0 ;
							x++; 
						}
						else
						{
							// Reached only past the first five pairs, since indices 0 to 8 do
							// nothing above. The id names a pin of the destination connector,
							// which becomes the current target, and the value's four bytes start a
							// fresh DatenGruppe with complete cleared, so following data pairs
							// extend it until CompleteValue writes it. Example: pair (0x30, 7) at
							// index 10 makes pin 0x30 the target with bytes 00 00 00 07.
							ownerApp = SystemApplicationManager.GetApplicationId(ownerAppId);
							destApp = SystemApplicationManager.GetApplicationId(destinationAppId);
							// If the destination app is not found, p is returned at once. An
							// unknown destination connector is logged and ends the loop.
							if(destApp == null)
								return p;
							
							if(ownerApp != null)
							{
								quelle_Connector = (Connector)ownerApp.getConnector(sourceConnectorId);
							}
							
							ziel_Connector = (Connector)destApp.getConnector(destinationConnectorId);
							
							DatenGruppe.clear();
							DatenGruppe.add((byte)(pinValue >> 24));
							DatenGruppe.add((byte)(pinValue >> 16));
							DatenGruppe.add((byte)(pinValue >> 8));
							DatenGruppe.add((byte)(pinValue >>0));
							complete = false;
							
							if(ziel_Connector == null)
							{
								Log.d("","Empfänger Connector ID \"" + destinationConnectorId +  "\" konnte nicht gefunden werden.\n\rOwner ID: " + destinationOwnerId + "\n\rApp Id: " + destinationOwnerId + "\n\rSubApp Id: " + destinationOwnerId ); 
								break;
							}
							pin = (Pin) ziel_Connector.getPin(pinId);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					int tmp = 0; 
					tmp++;
				}
			}
		}
		return p;		 
	}
	
	/// Wandelt die gesammelten Bytes in einen Wert des Pin-Typs um und schreibt ihn in den Pin
	private boolean CompleteValue(PinType pt, List<Byte> DatenGruppe, Pin pin, int comType, boolean complete)
	{
					// Returns without writing when the value was already written or no bytes are
					// collected. Otherwise it converts by pin type, writes to pin when one is set,
					// and returns true even if the conversion failed. The caller stores that
					// result, so the same bytes are not written twice until a new target pin
					// clears the flag.
					if(complete == true)
					{
						return complete; 
					}
					else if (DatenGruppe.size() == 0)
					{
						return complete;
					} 
					
					try
					{
						switch(pt)
						{
							case Int32: 
									// Int32: more than four bytes in a multiple of four become an
									// Integer[], read at every fourth offset without byte
									// reversal. Any other size gives one int read from offset 0,
									// with 0 written if that read throws. Example: 8 bytes give a
									// two-element array, 4 bytes a single int.
									if(DatenGruppe.size() > 4 && (DatenGruppe.size() % 4) == 0)
									{
										int maxIndexInt32 = (DatenGruppe.size()/4);

										tempInt32 = new ArrayList<Integer>(100);
										
										bytesInt32 = new Byte[DatenGruppe.size()];
										DatenGruppe.toArray(bytesInt32);
										
										for (int i = 0; i < DatenGruppe.size(); i+=4) 
										{
											int val32= 0;
											val32 = (int)BitConverter.toInt32(bytesInt32, i);
											tempInt32.add(val32);
										}
										if(pin != null)
										{
											Integer[] tmp32 = new Integer[tempInt32.size()];
											tempInt32.toArray(tmp32);
											pin.setValue(tmp32);
										}
									}
									else
									{
										int val32 = 0;
										bytesInt32 = new Byte[DatenGruppe.size()];
										DatenGruppe.toArray(bytesInt32);
										try
										{
											val32 = (int)BitConverter.toInt32(bytesInt32, 0);
										}
										catch(Exception x)
										{
										}
										
										if(pin != null)
										{
											pin.setValue((int)val32);
										}
									}
								break;
							case Int64:
								// Int64 arrays: the whole byte list is reversed, read in 8-byte
								// steps, and the resulting list reversed back, so element order is
								// kept while each element's bytes are read in reverse. Example: 16
								// bytes A then B reverse to rev(B) rev(A), are read as [B', A']
								// and end as [A', B'].
								if(DatenGruppe.size() > 8 && (DatenGruppe.size() % 8) == 0)
								{
									int maxIndexInt64 = (DatenGruppe.size()/8);

									List<Long> tempInt64 = new ArrayList<Long>(100);
									for (int i = 0; i < DatenGruppe.size(); i+=8) 
									{
										Byte[] bts = new Byte[DatenGruppe.size()];
										DatenGruppe.toArray(bts);
										Byte[] tmp = CommunicationFunctions.ReverseArray(bts);
										long val64 = 0;
										try
										{
											val64 = (long)BitConverter.toInt64(tmp,i);
										}
										catch(Exception x)
										{
										}
										tempInt64.add(val64);
									}
									if(pin != null)
									{
										Collections.reverse(tempInt64);
										Long tmp64[] =  new Long[tempInt64.size()];
										tempInt64.toArray(tmp64);
										pin.setValue(tmp64);
									}
								}
								else
								{
									long val64 = 0; 
									// Exactly four bytes are reversed and read as an int widened
									// to long. Other sizes are reversed and read as a long from
									// offset 0, leaving 0 if the read fails.
									if(DatenGruppe.size() == 4)
									{
										try
										{
											Byte[] bts = new Byte[DatenGruppe.size()];
											DatenGruppe.toArray(bts);
											Byte[] tmp = CommunicationFunctions.ReverseArray(bts);
											val64 = (long)BitConverter.toInt32(tmp,0);
										}
										catch(Exception x)
										{
										}
									}
									else
									{
										Byte[] bts = new Byte[DatenGruppe.size()];
										DatenGruppe.toArray(bts);
										Byte[] tmp = CommunicationFunctions.ReverseArray(bts);
										
										try
										{
											val64 = (long)BitConverter.toInt64(tmp, 0);
										}
										catch(Exception x)
										{
											int h = 0; 
											h++; 
										}
									}
									if(pin != null)
									{
										pin.setValue((long)val64);
									}
								}
								break;
							case Float32: 
								// Float32 uses the same array rule as Int64 with 4-byte steps; a
								// single value is read from the reversed bytes, falling back to 0
								// on failure.
								if(DatenGruppe.size() > 4 && (DatenGruppe.size() % 4) == 0)
								{
									int maxIndexFloat32 = (DatenGruppe.size()/4);

									List<Float> tempFloat32 = new ArrayList<Float>(100);
									try
									{
										// The whole-array reversal is done here as well, and the list
										// is reversed back below, as for Int64.
										for (int i = 0; i < DatenGruppe.size(); i+=4) 
										{
											Byte[] bts = new Byte[DatenGruppe.size()];
											DatenGruppe.toArray(bts);
											Byte[] tmp = CommunicationFunctions.ReverseArray(bts);
											float val32 = (float)BitConverter.toSingle(tmp,i);
											tempFloat32.add(val32);
										}
									}
									catch(Exception x)
									{
									}
									if(pin != null)
									{
										Collections.reverse(tempFloat32);
										Float tmp32f[] = new Float[tempFloat32.size()];
										
										tempFloat32.toArray(tmp32f);
										pin.setValue(tmp32f);
									}
								}
								else
								{
									float val64f2 = (float) 0;
									try
									{
										Byte[] bts = new Byte[DatenGruppe.size()];
										DatenGruppe.toArray(bts);
										Byte[] tmp = CommunicationFunctions.ReverseArray(bts);
										val64f2 = (float)BitConverter.toSingle(tmp, 0);
									}
									catch(Exception x)
									{
										val64f2 = (float) 0;
									}
									if(pin != null)
									{
										pin.setValue((float)val64f2);
									}
								}

								break;
							case Float64: 
								// Float64 reads in 8-byte steps; a single value falls back to 0.0
								// on failure.
								if(DatenGruppe.size() > 8 && (DatenGruppe.size() % 8) == 0)
								{
									int maxIndexFloat64 = (DatenGruppe.size()/8);

									List<Double> tempFloat64 = new ArrayList<Double>(100);
									try
									{
										// Same whole-array reversal and list reversal as Float32.
										for (int i = 0; i < DatenGruppe.size(); i+=8) 
										{
											Byte[] bts = new Byte[DatenGruppe.size()];
											DatenGruppe.toArray(bts);
											Byte[] tmp = CommunicationFunctions.ReverseArray(bts);
											double val64 = (double)BitConverter.toDouble(tmp,i);
											tempFloat64.add(val64);
										}
									}
									catch(Exception x)
									{
									}
									if(pin != null)
									{
										Collections.reverse(tempFloat64);
										Double tmp64f[] = new Double[tempFloat64.size()];
										
										tempFloat64.toArray(tmp64f);
										pin.setValue(tmp64f);
									}
								}
								else
								{
									double val64f2 = 0.0;
									try
									{
										Byte[] bts = new Byte[DatenGruppe.size()];
										DatenGruppe.toArray(bts);
										Byte[] tmp = CommunicationFunctions.ReverseArray(bts);
										val64f2 = (double)BitConverter.toDouble(tmp, 0);
									}
									catch(Exception x)
									{
										val64f2 = 0.0;
									}
									if(pin != null)
									{
										pin.setValue((double)val64f2);
									}
								}

								break;
								
							case String: 
												String ttmp = "";
												
												try
												{
													// Bytes are decoded as ISO-8859-1, one char per
													// byte, and NUL chars are dropped. Text containing a
													// newline is written as a String[] split at the
													// newlines. Example: 61 00 0A 62 gives "a\nb" and
													// then ["a", "b"].
													byte[] byteStr = CommunicationFunctions.ConvertByteArray(DatenGruppe.toArray(new Byte[DatenGruppe.size()]));
													
													String bla = new String(byteStr, "ISO-8859-1");
														
													// Nullzeichen werden übersprungen
													for(char c : bla.toCharArray())
													{  
														if(c == 0x00)
														{
															continue;
														}
														else
														{
															ttmp += c;
														}
													}
												}
												catch(Exception s)
												{
												}
											
											if(ttmp.contains("\n"))
											{
												String[] split = ttmp.split("\n");
												pin.setValue(split);
											}
											else
											{
												if(pin != null)
												{
													pin.setValue(ttmp);
												}
											}
									break;
								
							default:
								break;
						}
					}
					catch (Exception vs)
					{
					}
					catch (OutOfMemoryError h) 
					{
						// An OutOfMemoryError during conversion is logged instead of propagated,
						// and the method still returns true.
						Log.d("OutOfMemory", h.getLocalizedMessage());
					}
			
		return true;
	}
	
	
	@Override
	public long getAppId() {
		return appId;
	}
	
	@Override
	public String getManufactureCode() {
		return manufactureCode;
	}
	
	@Override
	public int getAppType() {
		return appType;
	}
	
	@Override
	public String getAppVersion() {
		return appVersion;
	}
	
	@Override
	public String getAppDescription() {
		return appDescription;
	}
	
	@Override
	public void exit() {
		
	}
	
	@Override
	public IConnector getConnector(long id) {
		// Returns null for an unknown id.
		if(!connectorHashTable.containsKey(id))
			return null;
		else
			return (IConnector)connectorHashTable.get(id);
	}
	public IConnector getConnectorByIndex(int id) 
	{
		// An index outside the list gives null.
		if(id >= connectorList.size()  || id < 0)
			return null;
		else
			return (IConnector)connectorList.get(id);
	}

	@Override
	public Hashtable getConnectorList() {
		// Returns the table itself, not a copy, so changes made through it bypass connectorList
		// and the count pin.
		return connectorHashTable;
	}

	/**
	 * Created in the constructor with id 6; holds the application settings pins that
	 * appConfigChange mirrors into fields.
	 */
	public Connector ApplicationConfigConnector;
	
}
