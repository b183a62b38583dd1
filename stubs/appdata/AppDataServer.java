/*
 * Stand-in for the app maker's app-data server, for the tests and the start command: accounts, legal texts,
 * logger definition files (comData), the MAC allow-list, device / page / collection lists, the cloud and
 * sharing. It listens on 127.0.0.1 (an ephemeral port); the app reaches it through the system property
 * "ralretra.appdata" = baseUrl(). It copies its data folder into a fresh temp folder at start and writes only
 * there; accounts, cloud items and app ids live in memory. It grants nothing a licence would unlock: tools
 * only as its account data says (no shipped account has any), an empty MAC list, every unlock code refused.
 * A plain socket server, since the app sends characters (e.g. "|" in a cloud rename) that
 * com.sun.net.httpserver refuses.
 * Data folder: accounts.txt (tab-separated), devices.dat (the units), text/<name>.txt (title line, then HTML),
 * comData/ (LOG03<t>.txt, tril03<t>.txt), macList/list.txt; files/ is served as is under /files/:
 * files/devices/<code>.png, files/pages/<device id>/<id>.tbx, files/models/<device id>/<id>.zip (each with an
 * optional <id>.txt and <id>.png), files/cloud/<item id>.zip (uploads).
 */
package appdata;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AppDataServer {

	private static class Account {
		int id, status;
		String email, md5, firstName, lastName, tools, units;
		String newEmail, newMd5;	// changes asked for, waiting for the confirmation link (confirm)
		Set<Integer> appIds = new HashSet<>();	// global app ids of the devices logged in
	}

	/** A collection in a user's cloud (target null) or shared with the target. */
	private static class Item {
		int id, appId;
		Account owner, target;
		String deviceId, title, description, date, time;
		boolean seen;
	}

	private final Path dir;
	private final ServerSocket socket;
	private final List<Account> accounts = new ArrayList<>();
	private final List<Item> items = new ArrayList<>();
	private final Map<String, Integer> appIds = new HashMap<>();	// device hash -> global app id
	private int nextItemId = 1;

	/** Starts the server on the data folder stubs/appdata/data (relative to the project folder). */
	public static AppDataServer start() {
		return start(Paths.get("stubs/appdata/data"));
	}

	public static AppDataServer start(Path dataDir) {
		try {
			return new AppDataServer(dataDir);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private AppDataServer(Path dataDir) throws IOException {
		dir = Files.createTempDirectory("appdata");
		try (Stream<Path> files = Files.walk(dataDir)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.equals(dataDir))
					Files.copy(p, dir.resolve(dataDir.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
		}
		for (String line : Files.readAllLines(dir.resolve("accounts.txt"))) {
			String[] f = line.split("\t", -1);
			if (!line.startsWith("#") && f.length >= 7)
				account(f[0], f[1], Integer.parseInt(f[2]), f[3], f[4], f[5], f[6]);
		}
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket connection = socket.accept();
					new Thread(() -> exchange(connection)).start();
				}
				catch (IOException e) {
					// stop() closed the socket
				}
			}
		}, "AppDataServer");
		accept.setDaemon(true);
		accept.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	/** Stops the server and removes its temp folder. */
	public void stop() {
		try (Stream<Path> files = Files.walk(dir)) {
			socket.close();
			for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
				Files.delete(p);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Adds an active account, e.g. one with tools (class names separated by ";", or "*"). */
	public synchronized void addAccount(String email, String password, String tools) {
		account(email, md5(password.getBytes(StandardCharsets.UTF_8)), 1, "", "", tools, "");
	}

	/** Puts a file into the data folder, e.g. "files/pages/3/1.tbx", a page the store then lists. */
	public synchronized void addFile(String path, byte[] data) {
		try {
			Files.createDirectories(dir.resolve(path).getParent());
			Files.write(dir.resolve(path), data);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Follows the confirmation link the user would get by mail: a new account becomes active, the asked-for
	 * e-mail / password change takes effect. */
	public synchronized void confirm(String email) {
		Account a = find(email);
		if (a.status == 0)
			a.status = 1;
		if (a.newEmail != null)
			a.email = a.newEmail;
		if (a.newMd5 != null)
			a.md5 = a.newMd5;
		a.newEmail = a.newMd5 = null;
	}

	private Account account(String email, String md5, int status, String firstName, String lastName, String tools, String units) {
		Account a = new Account();
		a.id = accounts.size() + 1;
		a.email = email;
		a.md5 = md5;
		a.status = status;
		a.firstName = firstName;
		a.lastName = lastName;
		a.tools = tools;
		a.units = units;
		accounts.add(a);
		return a;
	}

	private Account find(String email) {
		for (Account a : accounts)
			if (a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	/** The account with this e-mail and password hash, or null. */
	private Account login(String email, String md5) {
		Account a = find(email);
		return a != null && a.md5.equalsIgnoreCase(md5) ? a : null;
	}

	/** One HTTP exchange: request line, headers, a body of Content-Length bytes; the reply closes the connection. */
	private void exchange(Socket connection) {
		try (Socket c = connection) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String target = line(in).split(" ")[1];
			int length = 0;
			for (String header = line(in); !header.isEmpty(); header = line(in))
				if (header.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(header.substring(15).trim());
			byte[] reply = reply(target, in.readNBytes(length));
			String head = (reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
					+ (reply == null ? 0 : reply.length) + "\r\nConnection: close\r\n\r\n";
			c.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (reply != null)
				c.getOutputStream().write(reply);
		}
		catch (Exception e) {
			System.err.println("AppDataServer: " + e);
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new EOFException();
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	/** The reply body for a request target ("/path?query"), or null for 404. */
	private synchronized byte[] reply(String target, byte[] body) throws IOException {
		String path = target.split("\\?")[0];
		Map<String, String> q = new HashMap<>();
		for (String p : target.substring(path.length()).replaceFirst("^\\?", "").split("&"))
			if (!p.isEmpty())
				q.put(URLDecoder.decode(p.split("=", 2)[0], StandardCharsets.UTF_8),
						p.contains("=") ? URLDecoder.decode(p.split("=", 2)[1], StandardCharsets.UTF_8) : "");
		if (path.startsWith("/files/")) {
			Path file = dir.resolve(path.substring(1)).normalize();
			return file.startsWith(dir.resolve("files")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		}
		if (path.equals("/comData/data.zip"))
			return loggerZip();
		if (path.equals("/macList/list.txt"))
			return Files.readAllBytes(dir.resolve("macList/list.txt"));
		String[] parts = path.split("/");
		String text = answer(parts.length > 1 ? parts[1] : "", q, body);
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/** The text reply of a call, by folder ("" for the root) and action or command. */
	private String answer(String folder, Map<String, String> q, byte[] body) throws IOException {
		String name = q.containsKey("action") ? q.get("action") : q.get("command");
		Account a;
		switch (folder + ":" + name) {
		case "auth:login":
			a = login(q.get("email"), q.get("password"));
			return a == null ? "LOGIN FALSE" : "LOGIN TRUE;" + a.status + ";" + a.id;
		case "account:getGroupSettings":
			a = login(q.get("email"), q.get("password"));
			return a == null ? "ERROR;1" : a.tools + "|" + a.units + "|OK";
		case "register:register":
			if (find(q.get("email")) != null)
				return "ERROR;1";
			// not confirmed until the link of the confirmation mail is followed (confirm)
			return "OK;" + account(q.get("email"), q.get("password"), 0, q.get("firstname"), q.get("lastname"), "", "").id;
		case "register:newPasswordCall":
			// the mail with the reset link is not sent: the stand-in has no mail
			return find(q.get("email")) == null ? "ERROR;1" : "OK";
		case "text:show":
			Path text = dir.resolve("text/" + q.get("name") + ".txt");
			if (!q.get("name").matches("\\w+") || !Files.exists(text))
				return "ERROR;;;1";
			String[] lines = new String(Files.readAllBytes(text), StandardCharsets.UTF_8).split("\n", 2);
			return "OK;;;" + lines[0].trim() + ";;;" + lines[1].trim();
		case "account:changeEmail":
			a = login(q.get("old"), q.get("hash"));
			if (a == null)
				return "ERROR;1";
			if (a.newEmail != null)
				return "ERROR;2";
			if (find(q.get("new")) != null)
				return "ERROR;4";
			a.newEmail = q.get("new");
			return "OK";
		case "account:changePassword":
			a = login(q.get("email"), q.get("hash"));
			if (a == null)
				return "ERROR;1";
			if (q.get("new").equalsIgnoreCase(a.newMd5))
				return "ERROR;2";
			a.newMd5 = q.get("new");
			return "OK";
		case "comData:getHash":
			return md5(loggerZip()) + ";" + lastChange(dir.resolve("comData"));
		case "macList:getList":
			return md5(Files.readAllBytes(dir.resolve("macList/list.txt"))) + ";" + lastChange(dir.resolve("macList"));
		case "unlock:confirmUnlockCode":
			return "ERROR;1";	// the stand-in holds no unlock codes: every code is wrong
		case ":lookForEmail":
			a = login(q.get("e"), q.get("p"));
			Account found = find(q.get("search"));
			return a == null ? "ERROR;1" : found == a ? "ERROR;2" : found == null ? "ERROR;3" : "OK;" + found.id + ";" + found.email;
		case ":showDeviceList":
			StringBuilder devices = new StringBuilder();
			for (String[] d : devices())
				devices.append(item("id", d[4], "code", d[0], "title", d[1], "baseAppId", d[2], "loggerCode", d[3], "shortText", d[6],
						"img", url("files/devices/" + d[0] + ".png")));
			return list("GET DEVICES", devices);
		case ":showPageList":
			return storeList("pages", ".tbx", q.get("device"));
		case ":showCollectionList":
			return storeList("models", ".zip", q.get("device"));
		case "cloud:showCollectionList":
		case "cloud:showCollectionSharingList":
			a = login(q.get("e"), q.get("a"));
			if (a == null)
				return "ERROR;1";
			StringBuilder cloud = new StringBuilder();
			for (Item i : items)
				if (i.deviceId.equals(q.get("device")) && (name.equals("showCollectionList") ? i.owner == a && i.target == null : i.target == a))
					cloud.append(item("id", "" + i.id, "title", i.title, "description", i.description, "price", "0", "manufacture", "1",
							"deviceId", i.deviceId, "download", url("files/cloud/" + i.id + ".zip"), "unitType", unitType(i.deviceId),
							"appId", "" + i.appId, "date", i.date, "time", i.time, "ownerName", i.target == null ? null : fullName(i.owner)));
			return list("GET LIST", cloud);
		case "cloud:renameCollection":
		case "cloud:deleteCollection":
		case "cloud:deleteSharingItem":
			a = login(q.get("e"), q.get("a"));
			Item item = null;
			for (Item i : items)
				if (q.get("id").equals("" + i.id))
					item = i;
			if (a == null)
				return "ERROR;1";
			if (item == null || (name.equals("deleteSharingItem") ? item.target != a : item.owner != a || item.target != null))
				return "ERROR;2";
			if (name.equals("renameCollection"))
				item.title = fromByteValues(q.get("name"));
			else {
				items.remove(item);
				Files.delete(dir.resolve("files/cloud/" + item.id + ".zip"));
			}
			return "OK;" + item.id;
		case "cloud:uploadCollection":
			a = login(q.get("e"), q.get("a"));
			String targetEmail = q.containsKey("target") ? q.get("target") : "";
			Account to = find(targetEmail);
			if (a == null)
				return "ERROR;1";
			if (to == a)
				return "ERROR;2";
			if (to == null && !targetEmail.isEmpty())
				return "ERROR;3";
			Item upload = new Item();
			upload.id = nextItemId++;
			upload.owner = a;
			upload.target = to;
			upload.deviceId = q.get("device");
			upload.title = q.get("name");
			upload.description = q.containsKey("message") ? q.get("message") : "";
			upload.appId = switchingToolId(body);
			upload.date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
			upload.time = new SimpleDateFormat("HH:mm").format(new Date());
			Files.createDirectories(dir.resolve("files/cloud"));
			Files.write(dir.resolve("files/cloud/" + upload.id + ".zip"), body);
			items.add(upload);
			return "OK;" + upload.id;
		case "cloud:lookForNewSharing":
			a = login(q.get("e"), q.get("a"));
			for (Item i : items)
				if (a != null && i.target == a && !i.seen)
					return "1";
			return "0";
		case "cloud:resetSharingMessage":
			a = login(q.get("e"), q.get("a"));
			for (Item i : items)
				if (a != null && i.target == a)
					i.seen = true;
			return a == null ? "ERROR;1" : "OK;1";
		case "globalAppIdManagment:check":
			a = find(q.get("email"));
			if (a == null)
				return "ERROR;1";
			if (!appIds.containsKey(q.get("deviceHash")))
				appIds.put(q.get("deviceHash"), appIds.size() + 1);
			a.appIds.add(appIds.get(q.get("deviceHash")));
			return "OK;" + a.id + ";" + appIds.get(q.get("deviceHash"));
		case "globalAppIdManagment:logout":
			a = find(q.get("email"));
			return a != null && a.appIds.remove(Integer.valueOf(q.get("appid"))) ? "OK;1" : "ERROR;1";
		}
		return null;
	}

	/** Pages (.tbx) or collections (.zip) of a device from files/<kind>/<device>/; a <name>.txt beside one gives
	 * its title, shortText, description and price (a line each), a <name>.png its image. */
	private String storeList(String kind, String extension, String device) throws IOException {
		StringBuilder list = new StringBuilder();
		Path folder = dir.resolve("files/" + kind + "/" + device);
		for (Path p : device.matches("\\w+") ? files(folder) : new ArrayList<Path>()) {
			String id = p.getFileName().toString().replaceFirst("\\.[^.]*$", "");
			if (!p.toString().endsWith(extension))
				continue;
			Path about = folder.resolve(id + ".txt");
			List<String> meta = Files.exists(about) ? Files.readAllLines(about) : new ArrayList<String>();
			list.append(item("id", id, "title", meta.size() > 0 ? meta.get(0) : id, "shortText", meta.size() > 1 ? meta.get(1) : "",
					"description", meta.size() > 2 ? meta.get(2) : "", "price", meta.size() > 3 ? meta.get(3) : "0", "manufacture", "1",
					"deviceId", device, "download", url("files/" + kind + "/" + device + "/" + p.getFileName()), "unitType", unitType(device),
					"img", url("files/" + kind + "/" + device + "/" + id + ".png")));
		}
		return list("GET LIST", list);
	}

	/** The device definitions of devices.dat: code;title;baseAppId;loggerCode;id;unitType;shortText. */
	private List<String[]> devices() throws IOException {
		List<String[]> devices = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve("devices.dat")))
			if (!line.startsWith("#") && !line.isEmpty())
				devices.add(line.split(";", -1));
		return devices;
	}

	private String unitType(String deviceId) throws IOException {
		for (String[] d : devices())
			if (d[4].equals(deviceId))
				return d[5];
		return "1";
	}

	/** The absolute URL of a file of the temp folder, or null if there is no such file. */
	private String url(String file) {
		return Files.isRegularFile(dir.resolve(file)) ? baseUrl() + "/" + file : null;
	}

	private static String list(String command, StringBuilder items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n<command>" + command + "</command>\n" + items + "</list>\n";
	}

	/** An item element from name / value pairs; a null value leaves its attribute out. */
	private static String item(String... pairs) {
		StringBuilder item = new StringBuilder("<item");
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null)
				item.append(' ').append(pairs[i]).append("=\"")
						.append(pairs[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
		return item.append("/>\n").toString();
	}

	private static String fullName(Account a) {
		String name = (a.firstName + " " + a.lastName).trim();
		return name.isEmpty() ? a.email : name;
	}

	/** A name sent as signed UTF-8 byte values joined by "|" (the cloud rename). */
	private static String fromByteValues(String values) {
		String[] parts = values.split("\\|");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++)
			bytes[i] = Byte.parseByte(parts[i]);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** The id of a collection's switching-tool app: the lowest n of its app_<n>.tbx files (pages come from 100000 up). */
	private static int switchingToolId(byte[] zip) throws IOException {
		int id = 0;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
				if (e.getName().matches("app_\\d+.*\\.tbx")) {
					int n = Integer.parseInt(e.getName().split("[_.]")[1]);
					id = id == 0 ? n : Math.min(id, n);
				}
		}
		return id;
	}

	/** The logger definition files of comData/ as a zip (the same bytes while the files stay the same). */
	private byte[] loggerZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path p : files(dir.resolve("comData"))) {
				ZipEntry entry = new ZipEntry(p.getFileName().toString());
				entry.setTime(Files.getLastModifiedTime(p).toMillis());
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(p));
			}
		}
		return bytes.toByteArray();
	}

	private static List<Path> files(Path folder) throws IOException {
		if (!Files.isDirectory(folder))
			return new ArrayList<>();
		try (Stream<Path> files = Files.list(folder)) {
			return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}

	private static String lastChange(Path folder) throws IOException {
		long last = 0;
		for (Path p : files(folder))
			last = Math.max(last, Files.getLastModifiedTime(p).toMillis());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last));
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
