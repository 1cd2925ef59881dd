// Stand-in for a network unit (device) that the program finds, queries, flashes and configures:
// a plain stand-in for manual runs and tests. One unit serves one loopback address (127.0.0.2,
// 127.0.0.3, ...; 127.0.0.1 is kept for the other stand-ins), ports below 1024, so run it as root.
//
//	java standin.TestUnit <address> <model> <version> <hostname> <status> <user> <password> [<address> ...]
//	e.g. java standin.TestUnit 127.0.0.2 TB100 1.00 unit-a 3 root pass
//
// (more units: repeat the seven arguments). Classpath: this class, the project's SNMP and
// com.dortedex.io classes, ftpserver-core, ftplet-api, mina-core, slf4j-api (and slf4j-nop to keep
// it quiet). Tests start units in-process: start(...), setStatus(int), stop().
//
// FTP (port 21, Apache FtpServer): greets with the one line "220 TestBox <model> FTP server
// V<version> ready." (the current version); one user with write rights, whose home is a temp folder
// holding the configuration file "config". Storing FLASH or flash: a non-empty file's first line
// becomes the version, an empty one (the program's login check) changes nothing. Storing config:
// a file with a line starting "(" replaces the configuration; else its "name. : value" lines are
// merged into it, per "--- group". The host name follows NODE_NAME. Uploads are handled when the
// stored file is closed, before the 226 reply (an Ftplet's onUploadEnd runs after the reply is
// sent, so a fast client could still see the old state).
//
// SNMP v1 (UDP 161, the project's BER classes): GET of the host name OIDs, the MAC address OID and
// the printer status OID; any other OID gives noSuchName (2).
package standin;

import SNMP.BERInteger;
import SNMP.BERObjectIdentifier;
import SNMP.BEROctetString;
import SNMP.BERSequence;
import SNMP.SNMPConstants;
import SNMP.SNMPItem;
import SNMP.SNMPPDU;
import SNMP.SNMPRequestPDU;
import SNMP.SNMPv1Message;

import com.dortedex.io.DataInputPosStream;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.impl.NativeFileSystemView;
import org.apache.ftpserver.filesystem.nativefs.impl.NativeFtpFile;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResource;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class TestUnit {

	public static final String CONFIG_FILE = "config";
	public static final String[] HOST_NAME_OIDS = {"1.3.6.1.4.1.368.2.3.11018.901.0", "1.3.6.1.4.1.368.2.3.10.901.0"};
	public static final String MAC_OID = "1.3.6.1.2.1.2.2.1.6.1";
	public static final String STATUS_OID = "1.3.6.1.2.1.25.3.2.1.5.1";
	public static final int MAX_LOGINS = 1000;
	public static final int IDLE_SECONDS = 15;

	// as ConfigFileParser reads a print server's file: group header and "NAME. : value"
	protected static final Pattern GROUP = Pattern.compile("-{3,}(.+)");
	protected static final Pattern PARAM = Pattern.compile("^(\\w+)\\.?\\s*:(.*)");

	protected String myAddress;
	protected String myModel;
	protected volatile String myVersion;
	protected volatile String myHostName;
	protected volatile int myStatus;
	protected String myConfig;
	protected Path myHome;
	protected FtpServer myFtpServer;
	protected DatagramSocket mySocket;

	protected TestUnit(String address, String model, String version, String hostName, int status) {
		myAddress = address;
		myModel = model;
		myVersion = version;
		myHostName = hostName;
		myStatus = status;
		myConfig = "(TestBox " + model + " configuration)\n\n--- General\nNODE_NAME.  : " + hostName + "\n";
	}

	/**
	 * Starts a unit serving FTP on address:21 and SNMP on address:161; stop() ends it.
	 */
	public static TestUnit start(String address, String model, String version, String hostName, int status,
			String user, String password) throws Exception {
		TestUnit unit = new TestUnit(address, model, version, hostName, status);
		try {
			unit.myHome = Files.createTempDirectory("testunit-" + address + "-");
			Files.writeString(unit.myHome.resolve(CONFIG_FILE), unit.myConfig, StandardCharsets.ISO_8859_1);
			unit.startFtp(user, password);
			unit.mySocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), SNMPConstants.SNMP_PORT));
			Thread agent = new Thread(unit::serveSnmp, "TestUnit SNMP " + address);
			agent.setDaemon(true);
			agent.start();
		} catch (Exception e) {
			unit.stop();
			throw e;
		}
		return unit;
	}

	public synchronized void stop() {
		if (mySocket != null) {
			mySocket.close();
		}
		if (myFtpServer != null) {
			myFtpServer.stop();
		}
		if (myHome != null) {
			try (Stream<Path> files = Files.walk(myHome)) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			} catch (IOException e) {
				// a temp folder left behind
			}
		}
	}

	public void setStatus(int status) {
		myStatus = status;
	}

	public int getStatus() {
		return myStatus;
	}

	public String getAddress() {
		return myAddress;
	}

	public String getVersion() {
		return myVersion;
	}

	public String getHostName() {
		return myHostName;
	}

	/** The stored configuration file, in the FTP user's home folder. */
	public File getConfigFile() {
		return myHome.resolve(CONFIG_FILE).toFile();
	}

	public String getGreeting() {
		return "TestBox " + myModel + " FTP server V" + myVersion + " ready.";
	}

	// ---- FTP

	protected void startFtp(String user, String password) throws Exception {
		FtpServerFactory server = new FtpServerFactory();

		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setActiveLocalAddress(myAddress);
		data.setPassiveAddress(myAddress);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(myAddress);
		listener.setPort(21);
		listener.setIdleTimeout(IDLE_SECONDS);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		server.addListener("default", listener.createListener());

		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setMaxLogins(MAX_LOGINS);
		connections.setAnonymousLoginEnabled(false);
		server.setConnectionConfig(connections.createConnectionConfig());

		MessageResource messages = new MessageResourceFactory().createMessageResource();
		server.setMessageResource(new MessageResource() {
			public String getMessage(int code, String subId, String language) {
				return (code == 220 && subId == null) ? getGreeting() : messages.getMessage(code, subId, language);
			}

			public Map<String, String> getMessages(String language) {
				return messages.getMessages(language);
			}

			public List<String> getAvailableLanguages() {
				return messages.getAvailableLanguages();
			}
		});

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(myHome.toString());
		account.setMaxIdleTime(IDLE_SECONDS);
		List<Authority> rights = new ArrayList<>();
		rights.add(new WritePermission());
		rights.add(new ConcurrentLoginPermission(MAX_LOGINS, MAX_LOGINS));
		account.setAuthorities(rights);
		users.save(account);
		server.setUserManager(users);

		// files are handled as their upload is closed, before STOR answers 226
		server.setFileSystem(owner -> new NativeFileSystemView(owner, false) {
			public FtpFile getFile(String name) {
				FtpFile file = super.getFile(name);
				if (file == null || !isWatched(file.getAbsolutePath())) {
					return file;
				}
				String path = file.getAbsolutePath();
				return new NativeFtpFile(path, (File) file.getPhysicalFile(), owner) {
					public OutputStream createOutputStream(long offset) throws IOException {
						return new BufferedOutputStream(super.createOutputStream(offset)) {
							private boolean myClosed;

							public void close() throws IOException {
								if (!myClosed) {
									myClosed = true;
									super.close();
									uploaded(path, getPhysicalFile().toPath());
								}
							}
						};
					}
				};
			}
		});

		myFtpServer = server.createServer();
		myFtpServer.start();
	}

	protected static boolean isWatched(String path) {
		return path.equals("/FLASH") || path.equals("/flash") || path.equals("/" + CONFIG_FILE);
	}

	protected synchronized void uploaded(String path, Path file) throws IOException {
		String text = Files.readString(file, StandardCharsets.ISO_8859_1);
		if (!path.equals("/" + CONFIG_FILE)) {
			// a flash: the first line names the new version; empty (login check) changes nothing
			String version = text.lines().findFirst().orElse("").trim();
			if (!version.isEmpty()) {
				myVersion = version;
			}
			return;
		}
		myConfig = text.lines().anyMatch(line -> line.startsWith("(")) ? text : merge(myConfig, text);
		Files.writeString(file, myConfig, StandardCharsets.ISO_8859_1);
		for (String line : myConfig.split("\r?\n")) {
			Matcher param = PARAM.matcher(line);
			if (!GROUP.matcher(line).find() && param.find() && param.group(1).equals("NODE_NAME")) {
				myHostName = param.group(2).trim();
			}
		}
	}

	/**
	 * The stored file with the uploaded "name. : value" lines put in: an existing line of that name
	 * (in the same group, if the upload names one) keeps its start and takes the new value, a new
	 * one goes at the end of its group, a new group at the end.
	 */
	protected static String merge(String stored, String upload) {
		List<String> lines = new ArrayList<>(Arrays.asList(stored.split("\r?\n")));
		String group = null;
		for (String line : upload.split("\r?\n")) {
			Matcher header = GROUP.matcher(line);
			Matcher param = PARAM.matcher(line);
			if (header.find()) {
				group = header.group(1).trim();
			} else if (param.find()) {
				put(lines, group, param.group(1), param.group(2).trim());
			}
		}
		return String.join("\n", lines) + "\n";
	}

	protected static void put(List<String> lines, String group, String name, String value) {
		String current = null;
		int end = -1;
		for (int i = 0; i < lines.size(); i++) {
			Matcher header = GROUP.matcher(lines.get(i));
			Matcher param = PARAM.matcher(lines.get(i));
			if (header.find()) {
				current = header.group(1).trim();
			} else if ((group == null || group.equals(current)) && param.find() && param.group(1).equals(name)) {
				lines.set(i, lines.get(i).substring(0, param.start(2)) + " " + value);
				return;
			}
			if (group == null || group.equals(current)) {
				end = (lines.get(i).trim().isEmpty()) ? end : i + 1;
			}
		}
		if (end < 0) {
			lines.add("");
			lines.add("--- " + (group == null ? "General" : group));
			end = lines.size();
		}
		lines.add(end, name + ".  : " + value);
	}

	// ---- SNMP

	protected void serveSnmp() {
		byte[] buffer = new byte[1500];
		while (!mySocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				mySocket.receive(packet);
				byte[] answer = answer(Arrays.copyOf(buffer, packet.getLength()));
				if (answer != null) {
					mySocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (Exception e) {
				// closed (the loop ends), or not a request we can read: no answer
			}
		}
	}

	/**
	 * The GetResponse to a GetRequest: version 0, "public", the request's id, error status, error
	 * index 0 and the values (the request's varbinds on an error); null for anything else.
	 */
	protected byte[] answer(byte[] request) throws Exception {
		SNMPPDU pdu = new SNMPv1Message(request).getPDU();
		if (!(pdu instanceof SNMPRequestPDU) || ((SNMPRequestPDU) pdu).getPDUType() != SNMPConstants.PDUTYPE_GET_REQUEST) {
			return null;
		}
		SNMPRequestPDU get = (SNMPRequestPDU) pdu;
		BERSequence values = new BERSequence();
		BERSequence asked = new BERSequence();
		int error = SNMPConstants.SNMPERR_NOERROR;
		for (Object varBind : get.getVarBinds()) {
			BERObjectIdentifier oid = (BERObjectIdentifier) ((BERSequence) varBind).getItem(0);
			SNMPItem value = valueOf(oid.toString());
			if (value == null) {
				error = SNMPConstants.SNMPERR_NOSUCHNAME;
			}
			BERSequence pair = new BERSequence();
			pair.add(oid);
			pair.add(value);
			values.add(pair);
			asked.add((SNMPItem) varBind);
		}
		BERSequence body = new BERSequence();
		body.add(integer(get.getRequestID()));
		body.add(new BERInteger(error));
		// Always 0 here, where an SNMP v1 agent puts the 1-based position of the varbind that
		// failed.
		body.add(new BERInteger(0));
		body.add(error == SNMPConstants.SNMPERR_NOERROR ? values : asked);
		byte[] response = encode(body);
		response[0] = (byte) SNMPConstants.PDUTYPE_GET_RESPONSE;

		BERSequence message = new BERSequence();
		message.add(new BERInteger(SNMPConstants.SNMP1_VERSION));
		message.add(new BEROctetString("public"));
		message.add(new Raw(response));
		return encode(message);
	}

	protected SNMPItem valueOf(String oid) {
		if (oid.equals(HOST_NAME_OIDS[0]) || oid.equals(HOST_NAME_OIDS[1])) {
			return new BEROctetString(myHostName);
		} else if (oid.equals(MAC_OID)) {
			// a locally administered MAC ending in the address's last two numbers
			String[] parts = myAddress.split("\\.");
			char[] mac = {0x02, 0x00, 0x00, 0x00, (char) Integer.parseInt(parts[2]), (char) Integer.parseInt(parts[3])};
			return new BEROctetString(new String(mac));
		} else if (oid.equals(STATUS_OID)) {
			return integer(myStatus);
		}
		return null;
	}

	/** A BER INTEGER of any sign (BERInteger takes no negative value; request ids may be). */
	protected static SNMPItem integer(int value) {
		byte[] digits = BigInteger.valueOf(value).toByteArray();
		byte[] bytes = new byte[digits.length + 2];
		bytes[0] = SNMPConstants.BERTYPE_INTEGER;
		bytes[1] = (byte) digits.length;
		System.arraycopy(digits, 0, bytes, 2, digits.length);
		return new Raw(bytes);
	}

	protected static byte[] encode(SNMPItem item) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		item.writeTo(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/** An item already encoded, written as it is. */
	protected static class Raw implements SNMPItem {
		protected byte[] myBytes;

		protected Raw(byte[] bytes) {
			myBytes = bytes;
		}

		public int size() {
			return myBytes.length;
		}

		public void writeTo(DataOutputStream out) throws IOException {
			out.write(myBytes);
		}

		public void readFrom(DataInputPosStream in) {
			throw new UnsupportedOperationException("write only");
		}

		public void dump(String prefix) {
			System.out.println("ENCODED - " + myBytes.length + " bytes");
		}
	}

	// ---- manual runs

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || args.length % 7 != 0) {
			System.err.println("usage: java standin.TestUnit <address> <model> <version> <hostname> <status> <user> <password> [<address> ...]");
			System.err.println("   e.g. java standin.TestUnit 127.0.0.2 TB100 1.00 unit-a 3 root pass");
			System.exit(2);
		}
		List<TestUnit> units = new ArrayList<>();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> units.forEach(TestUnit::stop)));
		for (int i = 0; i < args.length; i += 7) {
			TestUnit unit = start(args[i], args[i + 1], args[i + 2], args[i + 3], Integer.parseInt(args[i + 4]), args[i + 5], args[i + 6]);
			units.add(unit);
			System.out.println("TestUnit: " + unit.getAddress() + " \"220 " + unit.getGreeting() + "\" host " + unit.getHostName()
					+ ", status " + unit.getStatus() + ", config " + unit.getConfigFile());
		}
		Thread.currentThread().join();
	}
}
