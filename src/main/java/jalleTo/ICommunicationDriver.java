/*
 * Defines what a communication driver offers to CommunicationModule: connecting and disconnecting
 * with a success flag, a target MAC address, sending Integer arrays or single values, and
 * registering handlers for received data records and for connection changes.
 */
package jalleTo;

import java.util.List;

import jalviRex.EventHandler;

public interface ICommunicationDriver {
	boolean Connect();

	boolean Disconnect();

	void addConnectionLostListener(EventHandler connectionLostListener);

	void SetType(int type);

	List<EventHandler> getDataRecordReceived();

	void addDataRecordReceivedListener(EventHandler dataRecordListener);

	boolean Send(Integer[] Data);

	boolean Send(int a);

	void addListenerToDisconnected(EventHandler listenerToDisconnected);

	void addListenerToConnected(EventHandler listenerToConnected);

	void removeListenerToDisconnected(EventHandler listenerToDisconnected);

	void removeListenerToConnected(EventHandler listenerToConnected);

	boolean IsConnected();

	void SetMACAddress(String mac);

	void clearBuffer();

	boolean IsActive(boolean a);

	String GetMACAddress();

}
