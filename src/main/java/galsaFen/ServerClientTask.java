package galsaFen;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jalviRex.EventHandler;

import velveNix.Types.ClientReceivedEventArgs;

public class ServerClientTask extends AsyncTask<Void, Void, Void>
{
	String dstAddress;
	int dstPort;
	String response = "";
	private volatile boolean stopEvent = false;

	private byte[] sendBuffer = new byte[1024];
	private volatile int sendCount = 0;
	// one worker sends the queued data in order; it ends when the queue stays empty for a second
	private final ExecutorService sendQueue = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public EventHandler ErrorEvent;
	public EventHandler DataReceivedEvent;

	public ServerClientTask(String addr, int port)
	{
		dstAddress = addr;
		dstPort = port;
	}

	public void send(final byte[] b)
	{
		// prüfen ob der Task läuft im falle der Fall senden..
		if (this.getStatus() == AsyncTask.Status.RUNNING)
		{
			// das senden geschieht hier im Sende-Thread, eine Sendung nach der anderen, also wartet jede bis die vorige gesendet ist..
			sendQueue.execute(new Runnable()
			{
				@Override
				public void run()
				{
					int restBytes = b.length;
					int pnt = 0;
					while (restBytes != 0)
					{
						if (restBytes > sendBuffer.length)
						{
							System.arraycopy(b, pnt, sendBuffer, 0, sendBuffer.length);
							restBytes -= sendBuffer.length;
							sendCount = sendBuffer.length;

						}
						else
						{
							System.arraycopy(b, pnt, sendBuffer, 0, restBytes);
							sendCount = restBytes;
							restBytes = 0;
						}
						// warten bis die Daten gesendet sind...
						while (sendCount > 0 && !stopEvent)
						{
							Thread.yield();
						}
						// ein buffer wurde gesendet! für den nächsten bereit machen...
						pnt += sendBuffer.length;
					}
				}
			});
		}
	}

	public void disconnect()
	{
		stopEvent = true;
	}

	@Override
	protected Void doInBackground(Void... arg0)
	{
		Socket socket = null;

		try
		{
			socket = new Socket(dstAddress, dstPort);
			socket.setSoTimeout(10);
			while (!stopEvent)
			{
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
				byte[] buffer = new byte[1024];

				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();
				// nun ist die Verbindung etabliert! Daten nach senden sonst wird
				// nur empfangen..

				// nur senden, wenn es Daten gibt (Wert ungleich 0) - erst danach ist
				// der Wert 0, sonst ginge ein send() dazwischen verloren.
				// Problem dabei beim Empfangen... können dann Daten verloren gehen?
				// muss ein abgestimmtes Protokoll sein das dies schafft also beim
				// senden immer auf eine Antwort warten und dann ein ACK senden usw.
				// dann sollte das passen...
				if (sendCount != 0)
				{
					outputStream.write(sendBuffer, 0, sendCount);
					sendCount = 0;
				}

				// read waits at most 10 ms (so sending goes on) and gives -1 once the server has closed
				int bytesRead = 0;
				try
				{
					bytesRead = inputStream.read(buffer);
				}
				catch (SocketTimeoutException e)
				{
				}
				if (bytesRead < 0)
				{
					throw new EOFException();
				}
				if (bytesRead > 0)
				{
					if (DataReceivedEvent != null)
					{
						DataReceivedEvent.run(this, new ClientReceivedEventArgs(buffer, bytesRead));
					}
				}
			}
		}
		catch (UnknownHostException e)
		{
			if (ErrorEvent != null)
			{
				ErrorEvent.run(e, null);
			}
		}
		catch (IOException e)
		{
			if (ErrorEvent != null)
			{
				ErrorEvent.run(e, null);
			}
		}
		finally
		{
			stopEvent = true;
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (Exception ex)
				{
					// Fehler beim schließen?
					if (ErrorEvent != null)
					{
						ErrorEvent.run(ex, null);
					}
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
	}
}
