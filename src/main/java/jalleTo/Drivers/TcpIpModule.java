/*
 * Placeholder driver behind the same interface as the Bluetooth one: each operation does nothing
 * and reports failure, so Connect, Send and IsConnected return false, getters return null and
 * listeners are discarded.
 */
package jalleTo.Drivers;

import java.util.List;

import jalleTo.ICommunicationDriver;

import jalviRex.EventHandler;

public class TcpIpModule implements ICommunicationDriver {

	@Override
	public boolean Connect() {
		// Always false, so callers that check the result treat this driver as never connected.
		return false;
	}

	@Override
	public boolean Disconnect() {
		return false;
	}

	@Override
	public boolean Send(Integer[] data) {
		return false;
	}

	@Override
	public void SetMACAddress(String mac) {
		
	}

	@Override
	public String GetMACAddress() {
		return null;
	}

	@Override
	public void clearBuffer() {
		
	}

	@Override
	public boolean Send(int data) {
		return false;
	}



	@Override
	public void addListenerToConnected(EventHandler event) {
		
	}

	@Override
	public void addListenerToDisconnected(EventHandler event) {
		
	}

	@Override
	public void removeListenerToConnected(EventHandler event) {
		
	}

	@Override
	public void removeListenerToDisconnected(EventHandler event) {
		
	}

	@Override
	public List<EventHandler> getDataRecordReceived() {
		// Returns null rather than an empty list, so callers iterating the result need a null
		// check.
		return null;
	}

	@Override
	public void addDataRecordReceivedListener(EventHandler event) {
		
	}

	@Override
	public void addConnectionLostListener(EventHandler event) {
		
	}

	@Override
	public boolean IsActive(boolean value) {
		return false;
	}

	@Override
	public boolean IsConnected() {
		return false;
	}

	@Override
	public void SetType(int type) {
		
	}
	
	
}
