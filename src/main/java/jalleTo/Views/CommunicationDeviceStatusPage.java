/*
 * Shows the state of a Bluetooth serial link and of the control unit behind it, and lets the user
 * connect, disconnect or stop a running search. init looks up the connectors and registers four
 * event handlers on the serial port and its converter. These handlers refresh two status lines and
 * one button on the UI thread. The button handlers write values to pins on the old serial
 * connector and keep the static OldSerialConverter.ConnectionStatus in step, where 1 is shown as a
 * running search. releaseListeners runs before every re-registration and in onDestroy, so the
 * handlers are never added twice.
 */
package jalleTo.Views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import jalleTo.CommunicationModule;
import jalleTo.ICommunicationDriver;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import belneRia.OldSerialConverter;

import quadeLix.SerialApplicationManager;

public class CommunicationDeviceStatusPage extends ActionBarActivity
{

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Taken from CommunicationModule.instance in init; close skips its pin write while this is
	 * still null.
	 */
	private Connector moduleConnector = null;
	/**
	 * Looked up by the ids 0x0050 and 0x1000; its tool is cast to OldSerialConverter, and its pins
	 * drive connecting and disconnecting.
	 */
	private Connector oldSerialConnector = null;
	
	private TextView textViewDeviceName = null;
	private TextView textViewConnectionStatus1 = null;
	private TextView textViewConnectionStatus2 = null;
	private Button buttonConnectionState = null;
	
	/**
	 * Stays null until init gets past the module check; releaseListeners and
	 * onButtonConnectionStatePressed test this.
	 */
	private ICommunicationDriver serialPort = null;
	
	// Kept so that the next init and onDestroy remove them again from the port and the converter.
	private EventHandler connectedHandler, disconnectedHandler, unitFoundHandler, unitLostHandler;
	
	/**
	 * Reloading the layout creates new views, so init must look the view fields up again and
	 * register fresh handlers.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_communication_device_status_page);
		init();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_device_status_page);
		init();
	}
	
	private void init()
	{
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Returning here leaves the views without texts and serialPort possibly null, so the
		// button handler then does nothing.
		if(CommunicationModule.instance == null)
		{
			//TODO Fehlerbehandlung...
			return;
		}
				
		// Must run before serialPort and oldSerialConnector are reassigned, so the old handlers
		// are removed from the objects they were added to.
		releaseListeners();
		moduleConnector = (Connector) CommunicationModule.instance.getModuleConnector();
		oldSerialConnector = (Connector) SystemApplicationManager.GetConnectorId(0x0050L, 0x1000L);
		
		serialPort = OldSerialConverter.instance.getSerialPort();
		
		OldSerialConverter serialConnector = (OldSerialConverter) oldSerialConnector.getTool();
		
		// Events may arrive off the UI thread, so each handler posts its view changes with
		// runOnUiThread. A post from another thread runs only after init returns, when the view
		// fields are already set.
		serialPort.addListenerToConnected(connectedHandler = new EventHandler() {
			
			@Override
			public void run(Object sender, final EventArgs args) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						textViewConnectionStatus1.setText("Bluetooth Gerät: verbunden");
						textViewConnectionStatus2.setText("Steuergerät: getrennt - Suche läuft...");
						buttonConnectionState.setText("Verbindung trennen");
						buttonConnectionState.setEnabled(true);
					}
				});
			}
		});
		
		
		serialPort.addListenerToDisconnected(disconnectedHandler = new EventHandler() {
			
			@Override
			public void run(Object sender, EventArgs args) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A status of 1 means the link dropped while a search is still active, so
						// the button offers to stop the search instead of to connect.
						if(OldSerialConverter.ConnectionStatus == 1)
						{
							textViewConnectionStatus1.setText("Bluetooth Gerät: getrennt - Suche läuft...");
							buttonConnectionState.setText("Suche deaktivieren");
						}
						else
						{
							textViewConnectionStatus1.setText("Bluetooth Gerät: getrennt");
							buttonConnectionState.setText("Verbindung herstellen");
						}
						
						textViewConnectionStatus2.setText("Steuergerät: getrennt");
						buttonConnectionState.setEnabled(true);
					}
				});
			}
		});
		
		
		serialConnector.UnitFound.add(unitFoundHandler = new EventHandler() {
			
			@Override
			public void run(Object sender, EventArgs args) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Unit events change the second line only while the Bluetooth link is up.
						// A late unit event cannot overwrite the disconnected text.
						if(serialPort.IsConnected())
							textViewConnectionStatus2.setText("Steuergerät: verbunden");
					}
				});
			}
		});
		
		serialConnector.UnitLost.add(unitLostHandler = new EventHandler() {
			
			@Override
			public void run(Object sender, EventArgs args) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(serialPort.IsConnected())
							textViewConnectionStatus2.setText("Steuergerät: getrennt - Suche läuft...");
					}
				});
			}
		});
		
		IPin pinMacAddress = oldSerialConnector.getPin(0x1002B302L);
		Object valueMacAddress = pinMacAddress.getValue();
		String macAddress = valueMacAddress.toString();
		BluetoothDevice selectedBluetoothDevice = null;
		
		// The stored address is compared with equals, so case matters; if no bonded device
		// matches, selectedBluetoothDevice stays null.
		if(macAddress != null)
		{
			for(BluetoothDevice bd : bluetoothAdapter.getBondedDevices())
			{
				if(bd.getAddress().equals(macAddress))
				{
					selectedBluetoothDevice = bd;
					break;
				}
			}
		}
		
		
		textViewDeviceName = (TextView) findViewById(R.id.textViewDeviceName);
		textViewConnectionStatus1 = (TextView) findViewById(R.id.textViewConnectionStatus1);
		textViewConnectionStatus2 = (TextView) findViewById(R.id.textViewConnectionStatus2);
		buttonConnectionState = (Button) findViewById(R.id.buttonConnectionState);
		
		// Without a matching bonded device there is nothing to connect to, so the button is
		// disabled.
		if(selectedBluetoothDevice == null)
		{
			textViewDeviceName.setText("kein Gerät ausgewählt...");
			textViewConnectionStatus1.setText("Bluetooth Gerät: getrennt");
			textViewConnectionStatus2.setText("Steuergerät: getrennt");
			buttonConnectionState.setText("Verbindung herstellen");
			
			buttonConnectionState.setEnabled(false);
		}
		else
		{
			textViewDeviceName.setText(selectedBluetoothDevice.getName());
			
			// Example: if the link is up and unitFound is false, the texts read Bluetooth
			// connected, control unit searching, and the button offers to disconnect.
			if(serialPort.IsConnected())
			{
				textViewConnectionStatus1.setText("Bluetooth Gerät: verbunden");
				if(serialConnector.unitFound)
					textViewConnectionStatus2.setText("Steuergerät: verbunden");
				else
					textViewConnectionStatus2.setText("Steuergerät: getrennt - Suche läuft...");
				
					buttonConnectionState.setText("Verbindung trennen");
				
				buttonConnectionState.setEnabled(true);
			}
			else
			{
				if(OldSerialConverter.ConnectionStatus == 1)
				{
					textViewConnectionStatus1.setText("Bluetooth Gerät: getrennt - Suche läuft...");
					buttonConnectionState.setText("Suche deaktivieren");
				}
				else
				{
					textViewConnectionStatus1.setText("Bluetooth Gerät: getrennt");
					buttonConnectionState.setText("Verbindung herstellen");
				}
					
				
				textViewConnectionStatus2.setText("Steuergerät: getrennt");
				
				buttonConnectionState.setEnabled(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseListeners();
		super.onDestroy();
	}
	
	private void releaseListeners()
	{
		// A null port means init never registered anything, so there is nothing to remove.
		if(serialPort == null)
			return;
		serialPort.removeListenerToConnected(connectedHandler);
		serialPort.removeListenerToDisconnected(disconnectedHandler);
		OldSerialConverter serialConnector = (OldSerialConverter) oldSerialConnector.getTool();
		serialConnector.UnitFound.remove(unitFoundHandler);
		serialConnector.UnitLost.remove(unitLostHandler);
	}

	/**
	 * Three cases: if connected, both pins get 0 and the status becomes 0. If not connected with
	 * status 1, the search stops the same way. Otherwise the first pin gets -1 then 1, the second
	 * pin gets 1, and the status becomes 1.
	 */
	public void onButtonConnectionStatePressed(View v)
	{
		if(serialPort == null)
		{
			//TODO Fehlerbehandlung
		}
		else
		{
			if(serialPort.IsConnected())
			{
				IPin pinDisconnect = oldSerialConnector.getPin(0x10009300L);
				pinDisconnect.setValue(0);
				
				pinDisconnect = oldSerialConnector.getPin(0x1002B200L);
				pinDisconnect.setValue(0);
				
				OldSerialConverter.ConnectionStatus = 0;
			}
			else if(!serialPort.IsConnected() && OldSerialConverter.ConnectionStatus == 1)
			{
				OldSerialConverter.ConnectionStatus = 0;
				
				IPin pinDisconnect = oldSerialConnector.getPin(0x10009300L);
				pinDisconnect.setValue(0);
				
				pinDisconnect = oldSerialConnector.getPin(0x1002B200L);
				pinDisconnect.setValue(0);
			}
			else
			{
				IPin connectPin = oldSerialConnector.getPin(0x10009300L);
				connectPin.setValue(-1);
				connectPin.setValue(1);
				
				connectPin = oldSerialConnector.getPin(0x1002B200L);
				connectPin.setValue(1);
				
				OldSerialConverter.ConnectionStatus = 1;
			}
			
				// Save the serial application in the background
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Application serialApplication = SystemApplicationManager.GetApplicationId(0x50L);
						ApplicationAttributeObject aao = new ApplicationAttributeObject(serialApplication);
						
						SerialApplicationManager serialAppManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, 0x5A, 0xAFL);
						
						String exportDir = Environment.getExternalStorageDirectory().toString();
						serialAppManager.SaveApplicationToFile(exportDir + "/ralretra/usr/", aao);
					}
				}).start();
		}
	}
	
	public void onButtonSelectDevicePressed(View v)
	{
		// finish only schedules closing; the pin writes below still run in this call.
		finish();
		
		if(oldSerialConnector == null)
			return;
		
		IPin pinDisconnect = oldSerialConnector.getPin(0x10009300L);
		pinDisconnect.setValue(0);
		
		pinDisconnect = oldSerialConnector.getPin(0x1002B200L);
		pinDisconnect.setValue(0);
		
		OldSerialConverter.ConnectionStatus = 0;
		
		// Writes -1 and then 2 to pin 0x10001700 on the module connector, in that order, after the
		// serial pins are set to 0.
		CommunicationFunctions.WritePinValue(moduleConnector, 6, 8L, 0x10001700L, -1);
		CommunicationFunctions.WritePinValue(moduleConnector, 6, 8L, 0x10001700L, 2);
	}

	public void close(View v)
	{
		// Writes only -1 to the same module pin and leaves the serial pins unchanged.
		if(moduleConnector != null)
			CommunicationFunctions.WritePinValue(moduleConnector, 6, 8L, 0x10001700L, -1);
		finish();
	}

}
