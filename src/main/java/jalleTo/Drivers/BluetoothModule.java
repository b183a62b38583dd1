/*
 * Drives a Bluetooth RFCOMM serial link to a bonded device and turns its incoming bytes into
 * DataRecordReceived events. Connect picks the device, opens the socket and starts a
 * ConnectedThread. That thread copies each chunk it reads into a Message for messageHandler, which
 * appends it to byteBuffer and, depending on type, cuts out a length-prefixed checksummed byte
 * frame (type 1) or a header-tagged integer frame (type 0). The Send overloads write through the
 * same thread and return false until Connect has succeeded.
 */
package jalleTo.Drivers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.ralretra.trijektapplication.MainWindow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jalleTo.ICommunicationDriver;

import jalviRex.BitConverter;
import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.DataRecordReceivedEventArgs;
import jalviRex.EventHandler;
import jalviRex.IPin;
import jalviRex.RalretraActivity;

public class BluetoothModule implements ICommunicationDriver{
	/**
	 * Service UUID passed to createInsecureRfcommSocketToServiceRecord for every socket this class
	 * creates.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket bluetoothSocket;
	private BluetoothAdapter bluetoothAdapter;
	private final Context context;

	private StringBuilder sb;
	private boolean isConnected;
	/**
	 * Length of the frame being assembled: bytes in type 1, or integers including the two header
	 * integers in type 0; 0 means no frame header has been taken yet.
	 */
	private int currentFrameSize;
	public boolean isActive;
	/**
	 * Set in type 0 once a header was seen but fewer integers than announced were buffered;
	 * cleared when that frame is emitted or dropped, or by clearBuffer.
	 */
	private boolean frameUncomplete;
	private byte[] readBytes;
	private int bufferSize;
	private List<Integer> data;
	private Integer[] frameDataList;

	private BluetoothDevice bluetoothDevice;
	private String macAddress;
	/**
	 * Selects the receive framing in messageHandler: 0 parses 4-byte integer frames and 1 parses
	 * length-prefixed byte frames; any other value only accumulates bytes.
	 */
	private int type;
	private boolean askedForBluetooth;

	public ArrayList<EventHandler> Connected;
	public ArrayList<EventHandler> Disconnected;
	public ArrayList<EventHandler> IsConnecting;
	public ArrayList<EventHandler> IsDisconnecting;

	final int RECIEVE_MESSAGE = 1; // Status zum Empfangen

	/**
	 * Reader and writer for the current socket; replaced on each successful Connect.
	 */
	private ConnectedThread connectedThread;
	
	/*
	 * All received Bytes go first here and will be processed in here
	 */
	private List<Byte> byteBuffer;
	
	public List<EventHandler> DataRecordReceived;
	public List<EventHandler> ConnectionLostEvent;

	private CallbackWrapper onPauseCallback;

	private CallbackWrapper onResumeCallback;
	
	public BluetoothModule(Context context) {
		bluetoothDevice = null;
		macAddress = null;
		type = 0;
		sb = new StringBuilder();
		isConnected = false;
		currentFrameSize = 0;
		isActive = false;
		frameUncomplete = false;
		readBytes = null;
		bufferSize = 0;
		data = null;
		frameDataList = null;
		askedForBluetooth = false;
		Connected = new ArrayList<EventHandler>();
		Disconnected = new ArrayList<EventHandler>();
		IsConnecting = new ArrayList<EventHandler>();
		IsDisconnecting = new ArrayList<EventHandler>();
		this.context = context;
		byteBuffer = new ArrayList<Byte>();
		DataRecordReceived = new ArrayList<EventHandler>();
		ConnectionLostEvent = new ArrayList<EventHandler>();

		// Both wrappers are registered with the activity at the end of the constructor; onPause
		// does nothing, while onResume reconnects when not connected.
		onPauseCallback = new CallbackWrapper() {
			@Override
			public IPin run(IPin referenceFromOuterClass) {
				onPause();
				return null;
			}
		};

		onResumeCallback = new CallbackWrapper() {
			@Override
			public IPin run(IPin referenceFromOuterClass) {
				onResume();
				return null;
			}
		};

		// Handler() binds to the Looper of the thread running this constructor, so parsing and
		// DataRecordReceived handlers run on that thread, not on the reader thread.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case RECIEVE_MESSAGE: // if you recieve a message
					readBytes = (byte[]) msg.obj;
					// Bytes accumulate across messages, so a frame split over several reads is
					// completed by a later message.
					byteBuffer.addAll(Arrays.asList(CommunicationFunctions.ConvertByteArray(readBytes)));
					
					if(type == 1){
						try {
							// A type 1 frame starts with an unsigned length byte that counts the
							// whole frame including itself; for example a first byte of -56 gives
							// 200. A length of 0 can't form a frame, so everything buffered is
							// discarded.
							if(!frameUncomplete && currentFrameSize == 0 && byteBuffer.size() > 0){
								if(byteBuffer.get(0) < 0){
									currentFrameSize = byteBuffer.get(0) + 256;
								} else {
									currentFrameSize = byteBuffer.get(0);
								}
								
								if(currentFrameSize == 0){
									byteBuffer.clear();
								}
							}
						
							// Nothing happens until currentFrameSize bytes are buffered; at most
							// one frame is taken per message, so the bytes of a following frame
							// wait for the next read.
							if(byteBuffer.size() > 0 && byteBuffer.size() >= currentFrameSize && (currentFrameSize != 0)){
								frameUncomplete = false;
								
								List<Byte> bb;
								try{
									if(currentFrameSize < 0 || currentFrameSize > byteBuffer.size()){
										currentFrameSize = 0;
										byteBuffer.clear();
										break;
									}
									bb = byteBuffer.subList(0, currentFrameSize);
								} catch(Exception e){
									currentFrameSize = 0;
									byteBuffer.clear();
									break;
								}
								
								// The byte sum wraps modulo 256 and must be 0 over the whole
								// frame, length byte included; for example 3, 5, -8 sums to 0 and
								// passes, while any other sum discards everything buffered.
								byte checksum = 0;
								for(byte b : bb){
									checksum += b;
								}
								
								if(checksum != 0){
									Log.d("BluetoothModule", "Checksummen Fehler");
									currentFrameSize = 0;
									byteBuffer.clear();
									
									break;
								}
								
								// Handlers receive a copy of the frame with its length byte; a
								// throwing handler is logged and the remaining handlers still run.
								if(DataRecordReceived.size() > 0){
									Byte[] byteArray = new Byte[bb.size()];
									bb.toArray(byteArray);
									for(EventHandler handler : DataRecordReceived){
										try{
											handler.run(BluetoothModule.this, new DataRecordReceivedEventArgs(byteArray));
										} catch(Exception e){
											Log.d("BluetoothModule","Fehler im DataRecordReceivedEventHandler");
										}
									}
								}
								
								// Drops only the consumed frame, so any later bytes stay at the
								// front for the next frame.
								byteBuffer.subList(0, currentFrameSize).clear();
								currentFrameSize = 0;
							}
						} catch (Exception e) {
							byteBuffer.clear();
							currentFrameSize = 0;
							Log.d("BluetoothModule","Fehler: " + e.getMessage());
						}
					}

					if(type == 0){
						
					
					// Type 0 works on whole 4-byte groups; a trailing partial group stays
					// buffered, and data is rebuilt from the start of byteBuffer on every message.
					bufferSize = byteBuffer.size();

					if(bufferSize >= 4){

						// allocate memory
						data = new ArrayList<Integer>();
						byte[] b = new byte[4];

						int val;

						// Each group of four bytes is reversed before conversion, so byte i ends
						// up in b[3].
						for(int i = 0; i + 3 < bufferSize; i+=4){
							// big endian

							b[0] = byteBuffer.get(i + 3);
							b[1] = byteBuffer.get(i + 2);
							b[2] = byteBuffer.get(i + 1);
							b[3] = byteBuffer.get(i);
							val = 0;


							try {
								val = BitConverter.toInt32(b, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}

							data.add(val);
						}

						// A frame in progress received more integers than its announced size and
						// no longer starts with its header, so everything buffered is dropped. A
						// complete frame followed by the next one's start goes to the header step.
						if(frameUncomplete && currentFrameSize < data.size() && data.get(0) != 84){

							data.clear();
							byteBuffer.clear();
							frameUncomplete = false;

							Log.d("btm","receive error, frame was dropped...");
							break;
						}

						/*
						 * Schutz vor großen Paketen und einschleichen von Daten
						 */

						if(data.size() > currentFrameSize && !frameUncomplete && data.get(0) != 84){
							data.clear();
							byteBuffer.clear();
							frameUncomplete = false;

							Log.d("btm","receive error, frame was dropped...");
							break;
						}

						// first necessary data for continuing work on remained data
						if(data.get(0) == 84 && data.size() > 1){

							// The integer 84 marks a header; the second integer gives the frame
							// length in integers, counting both header integers.
							currentFrameSize = data.get(1);
							frameUncomplete = true;

							// A frame is emitted only once all its integers are buffered;
							// otherwise frameUncomplete stays set and the next message re-parses
							// from the buffer start. Example: a length of 5 needs 20 bytes and
							// yields 3 payload integers.
							if(currentFrameSize <= data.size()){
								// Math.max keeps the payload array length at zero or more when the
								// announced length is below 2.
								int frameSize = Math.max(currentFrameSize, 2);

								// the header is not needed for the event, remove it
								data.remove(0);
								data.remove(0);

								frameDataList = new Integer[frameSize - 2];
								data.subList(0, frameSize - 2).toArray(frameDataList);

								// remove this frame's bytes and reset flags; following bytes stay buffered
								byteBuffer.subList(0, frameSize * 4).clear();
								frameUncomplete = false;

								// Handlers receive the payload integers without the header; unlike
								// the type 1 path, exceptions from them are not caught here.
								if(DataRecordReceived.size() > 0){
									for(EventHandler handler : DataRecordReceived){
										handler.run(BluetoothModule.this, new DataRecordReceivedEventArgs(frameDataList));
									}
								}
							}
						}
					}
					}
					break;
				}
			};
		};
		
		// The constructor requires context to be a RalretraActivity, so the driver reconnects on
		// every resume.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		((RalretraActivity) context).AddOnResumeCallback(onResumeCallback);
		((RalretraActivity) context).AddOnPauseCallback(onPauseCallback);
	}

	/**
	 * Resets the parser so the next received byte is treated as the start of a new frame.
	 */
	public void clearBuffer() {
		byteBuffer.clear();
		currentFrameSize = 0;
		frameUncomplete = false;
	}

	public void SetMACAddress(String mac) {
		this.macAddress = mac;
	}

	public void addListenerToConnected(EventHandler event) {
		Connected.add(event);
	}

	public void addListenerToDisconnected(EventHandler event) {
		Disconnected.add(event);
	}

	public void removeListenerToConnected(EventHandler event) {
		Connected.remove(event);
	}

	public void removeListenerToDisconnected(EventHandler event) {
		Disconnected.remove(event);
	}

	public String GetMACAddress() {
		// A MAC set through SetMACAddress wins over the device set through setBluetoothDevice;
		// null when neither is set.
		return macAddress != null ? macAddress : (bluetoothDevice != null ? bluetoothDevice.getAddress() : null);
	}


	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	public void setBluetoothDevice(BluetoothDevice device) {
		
		bluetoothDevice = device;
	}

	Handler messageHandler;

	private Object sync = new Object();


	@Override
	public boolean Connect() {
		boolean result = true; // connected

		if (bluetoothAdapter == null) {
			return false;
		}

		// Connection attempts are serialised on sync; a call while already connected just returns
		// true.
		synchronized (sync) {
			if (!(isConnected)) {

				BluetoothDevice device = null;
				Log.d("Log:", "...onResume - try connect...");

				// Device choice: with a MAC, the bonded device with that address (none if it is
				// not bonded); without a MAC and without a set device, the first bonded device in
				// the set's iteration order; otherwise the set device.
				if(macAddress != null)
				{
					Iterator<BluetoothDevice> i = bluetoothAdapter.getBondedDevices().iterator();
					while(i.hasNext())
					{
						BluetoothDevice temp = i.next();
						if(temp.getAddress().equals(macAddress))
						{
							device = temp;
							break;
						}
					}
				} else if(bluetoothDevice == null) {
					Set<BluetoothDevice> pairedDevices = bluetoothAdapter
							.getBondedDevices();
					Object[] temp = pairedDevices.toArray();

					if (temp.length > 0) {
						device = (BluetoothDevice) temp[0];
					}

				} else {
					device = bluetoothDevice;
				}

				if (device == null) {
					result = false;
				} else {

					bluetoothAdapter.cancelDiscovery();

					try {

						bluetoothSocket = createBluetoothSocket(device);

					} catch (IOException e) {
						Log.d("Fehler", "Fehler beim Erstellen des Sockets");
						isConnected = false;
						return false;
					}

					try {

						if (!bluetoothSocket.isConnected()) {
							bluetoothSocket.connect();
						}

						Log.d("Log: ", "...connection OK...");
					} catch (IOException e) {
						Log.d("Fehler", "Fehler beim Verbinden mit Socket.");

						// On a failed connect the socket is closed and false returned; no reader
						// thread starts and no Connected handlers run.
						try {
							if (!bluetoothSocket.isConnected()) {
								bluetoothSocket.close();
								isConnected = false;
							}
						} catch (IOException e2) {
							isConnected = false;
							return false;
						}

						isConnected = false;
						return false;
					}

					if (connectedThread != null) {
						connectedThread = null;
					}

					// The new thread reads from this socket until it disconnects; an earlier
					// thread is only dereferenced above, not stopped.
					connectedThread = new ConnectedThread(bluetoothSocket);
					connectedThread.start();

					// Connected handlers run inside the sync block and before isConnected becomes
					// true.
					if (Connected.size() > 0) {
						for (EventHandler handler : Connected) {
							handler.run(this, null);
						}
					}

					isConnected = true;
				}
			}

			return result;
		}
	}

	@Override
	public boolean Disconnect() {
		boolean result = false;

		// Returns false when no socket was created or closing it throws; Disconnected handlers run
		// only after a successful close.
		if (bluetoothSocket != null) {

			try {
				bluetoothSocket.close();
				isConnected = false;
			} catch (Exception e) {
				isConnected = false;
				return result;
			}

			if (Disconnected.size() > 0) {
				for (EventHandler handler : Disconnected) {
					handler.run(this, null);
				}
			}

			result = true;

		}

		return result;
	}

	@Override
	public boolean IsActive(boolean value) {
		this.isActive = value;

		return value;
	}

	@Override
	public boolean Send(Integer[] data) {
		boolean result = false;

		if (isConnected) {
			if (connectedThread != null) {

				// Frames the payload as 0x54, length, payload, where length counts the two header
				// values: {7, 9} becomes {0x54, 4, 7, 9}, the header form the type 0 receiver
				// looks for.
				List<Integer> temp = new ArrayList<Integer>(Arrays.asList(data));

				temp.add(0, 0x54);
				temp.add(1, (int) data.length + 2);

				data = new Integer[temp.size()];
				temp.toArray(data);

				for (int v : data) {
					Log.d("btm0: ", "sende: " + v);
					connectedThread.write(v);
				}

				result = true;
			}
		}

		return result;
	}
	
	@Override
	public boolean Send(int data) {
		boolean result = false;

		if (isConnected) {
			if (connectedThread != null) {
				connectedThread.write(data);
				result = true;
			}
		}

		return result;
	}

	public boolean Send(byte data) {
		boolean result = false;

		if (isConnected) {
			if (connectedThread != null) {
				connectedThread.write(data);
				result = true;
			}
		}

		return result;
	}

	public boolean Send(String data) {
		boolean result = false;

		if (isConnected) {
			if (connectedThread != null) {
				connectedThread.write(data);
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean IsConnected() {
		return isConnected;
	}

	// not for use in worker-thread of ConnectThread!!!
	private void onResume() {
		// Runs from the activity's resume callback; Connect blocks while the socket connects.
		if (!isConnected) {
			Connect();
		}
	}

	private void onPause() {
	}

	private void checkBluetoothAdapter() {

		int REQUEST_ENABLED_BT;

		if (bluetoothAdapter != null && !MainWindow.askedForBluetooth && !bluetoothAdapter.isEnabled()) {

			Intent enableBtIntent = new Intent(

					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			REQUEST_ENABLED_BT = 0;

			try {

				MainWindow.askedForBluetooth = true;

				((Activity) context).startActivityForResult(enableBtIntent,

				REQUEST_ENABLED_BT);

			} catch (Exception e) {

				REQUEST_ENABLED_BT++;

			}

		}

	}

	/**
	 * Called on the reader thread when a read fails, not on the handler's thread; null entries are
	 * skipped.
	 */
	public void handleConnectionLost(){
		for(EventHandler event : ConnectionLostEvent){
			if(event != null){
				event.run(this, null);
			}
		}
	}

	/**
	 * Holds the socket's streams: run pumps incoming bytes to messageHandler, while the write
	 * overloads send on the caller's thread.
	 */
	private class ConnectedThread extends Thread {
		private final InputStream inputStream;
		private final OutputStream outputStream;
		private final BluetoothSocket socket;

		/**
		 * If getting a stream fails, the error is only logged and that stream field stays null.
		 */
		public ConnectedThread(BluetoothSocket socket) {
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.d("Log:",
						"...Fehler beim Erstellen des Sockets: "
								+ e.getMessage());
			}

			inputStream = tmpIn;
			outputStream = tmpOut;
			this.socket = socket;
		}

		public void run() {
			byte[] buffer = new byte[256]; // buffer store for the stream
			int bytes; // bytes returned from read()
			
			

			// Keep listening to the InputStream while connected
			while (bluetoothSocket.isConnected()) {
				try {
					// read blocks until data arrives; the chunk is copied because buffer is reused
					// by the next read while the handler may still hold the previous message.
					bytes = inputStream.read(buffer);
					byte[] temp = new byte[bytes];
					for(int i = 0; i < bytes; i++){
						temp[i] = buffer[i];
					}
						
					// arg1 carries the byte count; the handler reads only obj.
					messageHandler.obtainMessage(RECIEVE_MESSAGE, bytes, -1, temp)
							.sendToTarget(); // Send to message queue
											// Handler

				} catch (IOException e) {
					// A read failure ends the thread: the link is marked down, the socket closed
					// and connection-lost listeners notified, so the next resume calls Connect
					// again.
					isConnected = false;
					try {
						socket.close();
					} catch (IOException e2) {
						Log.d("Log:", "...Fehler beim Schliessen des Sockets...");
					}
					handleConnectionLost();
					Log.d("Log:", "...Fehler in run(): " + e.getMessage()
							+ "...");
					return;
				}
			}
			Log.d("btm:", "run beendet.");
		}

		/** Send String */
		public void write(String message) {
			Log.d("Log:", "...Data to send: " + message + "...");
			// getBytes() encodes with the platform default charset.
			byte[] msgBuffer = message.getBytes();
			try {
				outputStream.write(msgBuffer);
			} catch (IOException e) {
				// A write failure only marks the link as down; the Send method that called it
				// still returns true.
				isConnected = false;
				Log.d("error: ",
						"...error data send: " + e.getMessage() + "...");
			}
		}
		
		public void write(byte b){
			try{
				outputStream.write(b);
			}catch(IOException e){
				isConnected = false;
				Log.d("error: ", "...error data send: " + e.getMessage() + "...");
			}
		}

		public void write(int i){
			try{
				ByteBuffer b =  ByteBuffer.allocate(4);
				b.putInt(i);
				byte[] result = b.array();
				
				// OutputStream.write(int) sends only the low 8 bits of i.
				outputStream.write(i);
			}catch(IOException e){
				isConnected = false;
				Log.d("error: ", "...error data send: " + e.getMessage() + "...");
			}
		}
		
		public void write(int[] b){
			try{
				for(int i : b){
					byte[] msgBuffer = BitConverter.getBytes(i);
					outputStream.write(msgBuffer);
				}
				
			}catch(IOException e){
				isConnected = false;
				Log.d("error: ", "...error data send: " + e.getMessage() + "...");
			}
		}
	}

	/**
	 * Creates an insecure RFCOMM socket to MY_UUID; it is not connected until Connect calls
	 * connect().
	 */
	private BluetoothSocket createBluetoothSocket(BluetoothDevice device)
			throws IOException {

		BluetoothSocket socket;
		try {
			socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
		} catch (Exception e) {
			socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
		}
		return socket;
	}


	

	@Override
	public List<EventHandler> getDataRecordReceived() {
		return DataRecordReceived;
	}

	@Override
	public void addDataRecordReceivedListener(EventHandler event) {
		// Duplicate registrations are ignored, so each handler runs once per record.
		if(!DataRecordReceived.contains(event)){
			DataRecordReceived.add(event);
		}
	}

	@Override
	public void addConnectionLostListener(EventHandler event) {
		
		// Duplicate registrations are ignored, so each listener runs once per lost connection.
		if(!ConnectionLostEvent.contains(event)){
			ConnectionLostEvent.add(event);
		}
	}
	


	@Override
	public void SetType(int type) {
		this.type = type;
	}
}
