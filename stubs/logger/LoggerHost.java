/*
 * Stand-in for the logger TCP host that velveNix.GUI.LoggerMainWindow connects galsaFen.ServerClientTask to
 * ("192.168.1.5":9898 in the code, a fixed address that is never contacted here). It listens on 127.0.0.1 (an
 * ephemeral port); the app reaches it through the system properties "ralretra.logger.host" = host() and
 * "ralretra.logger.port" = port(). Raw bytes, no framing: it records what each connection sends and can send
 * bytes back to the connected client.
 */
package logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LoggerHost {

	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private Socket client;
	private int connections, closed;

	private LoggerHost(ServerSocket server) {
		this.server = server;
	}

	public static LoggerHost start() {
		try {
			LoggerHost host = new LoggerHost(new ServerSocket(0, 5, InetAddress.getLoopbackAddress()));
			Thread accept = new Thread(host::acceptLoop, "logger-host");
			accept.setDaemon(true);
			accept.start();
			return host;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String host() {
		return server.getInetAddress().getHostAddress();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				synchronized (this) {
					client = socket;
					connections++;
				}
				Thread reader = new Thread(() -> read(socket), "logger-host-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void read(Socket socket) {
		try (InputStream in = socket.getInputStream()) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				synchronized (this) {
					received.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		synchronized (this) {
			closed++;
		}
	}

	/** All bytes received so far, over every connection. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	/** Connections accepted so far. */
	public synchronized int connections() {
		return connections;
	}

	/** Connections the client has closed so far. */
	public synchronized int closed() {
		return closed;
	}

	/** Sends bytes to the client connected last. */
	public void send(byte[] data) throws IOException {
		Socket socket;
		synchronized (this) {
			socket = client;
		}
		OutputStream out = socket.getOutputStream();
		out.write(data);
		out.flush();
	}

	public void stop() {
		try {
			server.close();
			synchronized (this) {
				if (client != null)
					client.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
