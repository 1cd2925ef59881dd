/*
 * Checks the site-description reader RaldaLixMgr against the shipped app_data/sitedesc.asd file
 * and an edited copy of it. Each reader gets an Application built by settings, which resolves only
 * "Config" from key/value pairs; the last test instead starts a whole Program over a malformed
 * file.
 */
import static org.junit.Assert.*;

import App.Application;
import App.UnavailableInterface;
import ProgramSettings.Config;
import RaldaLix.RaldaLixMgr;
import RaldaLix.UnavailableInformation;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;

/** The site description, read through RaldaLixMgr, XMLParser, SAXDriver and the parser. */
public class ASDTest {
	/** An application that has only the settings. */
	static Application settings(final String... keyValues) {
		// Arguments come in key, value pairs; with an odd count the last key has no value and the
		// loop throws ArrayIndexOutOfBoundsException.
		final Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
		final Config config = new Config() {
			public String getSetting(String key) { return p.getProperty(key, ""); }
			public String getSetting(String key, String def) { return p.getProperty(key, def); }
			public Vector getComplexSetting(String key) { return null; }
			public String setSetting(String key, String value) { return (String) p.setProperty(key, value); }
			public void save() {}
		};
		return new Application() {
			public Object getInterfaceImplementer(String name) throws UnavailableInterface {
				// Any other interface name throws, so a test fails if the reader asks for more
				// than the settings.
				if (name.equals("Config")) return config;
				throw new UnavailableInterface(name);
			}
		};
	}

	@Test
	public void shippedSiteDescriptionIdentifiesTheUnitsAndNamesTheLatestVersions() throws Exception {
		RaldaLixMgr asd = new RaldaLixMgr(settings("appdata_dir", "app_data", "ASDFilename", "sitedesc.asd"));
		assertEquals("3.06.0", asd.getLatestThinWizardVersion());
		Dictionary unit = asd.matchBoxIdentifierString("TestBox TB100 FTP server V1.00 ready.\r", "127.0.0.2");
		assertEquals("oemPrintServer", unit.get("typeName"));
		assertEquals("TB100", unit.get("modelName"));
		assertEquals("1.00", unit.get("firmware"));
		assertEquals(Boolean.FALSE, unit.get("inBIOSState"));
		assertEquals("1.10", asd.getLatestFirmware("oemPrintServer", "TB100").getVersion());
		assertTrue(asd.identifierMarksBIOSState("220 TestBox TESTBOX BIOS MODE\r\n"));
	}

	@Test
	public void aSecondParseKeepsTheParameterListsBeforeTheFirstBoxType() throws Exception {
		// The instance initializer runs after the RaldaLixMgr constructor has finished, so
		// parseDocument is called again on a manager that is already built.
		RaldaLixMgr asd = new RaldaLixMgr(settings("appdata_dir", "app_data", "ASDFilename", "sitedesc.asd")) {{ parseDocument(); }};
		assertEquals(1, asd.getParamList("otherServers").size());
	}

	@Test(timeout = 30000)
	public void aUnitWhoseStartPageNeverComesIsNotWaitedForForever() throws Exception {
		Path dir = Files.createTempDirectory("asd");
		String shipped = new String(Files.readAllBytes(Paths.get("app_data/sitedesc.asd")));
		// The copy adds an htmldetectionstring attribute in front of the unit's detection string,
		// so identifying the unit also involves its start page.
		Files.write(dir.resolve("sitedesc.asd"), shipped.replace("detectionstring=\"(TestBox)", "htmldetectionstring=\"TB100\" detectionstring=\"(TestBox)").getBytes());
		RaldaLixMgr asd = new RaldaLixMgr(settings("appdata_dir", dir.toString(), "ASDFilename", "sitedesc.asd"));
		// The socket is bound to port 80 at the unit's address but never accepts or answers, so a
		// page request gets no reply; the 30 s timeout fails the test if matching waits for ever.
		try (ServerSocket silent = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.58"))) {
			asd.matchBoxIdentifierString("TestBox TB100 FTP server V1.00 ready.\r", "127.0.0.58");
			fail("identified without its start page");
		} catch (UnavailableInformation e) {
		}
	}

	@Test
	public void malformedSiteDescriptionLeavesTheProgramRunning() throws Exception {
		Program p = new Program(8003);
		// The boxtype element is never closed, so the document is not well-formed; the program
		// must still log in and show the main page without a new-version notice.
		Files.write(p.dir.resolve("app_data/sitedesc.asd"), "<?xml version=\"1.0\"?>\n<thinwizard latest_build_no=\"108\">\n<boxtype name=\"x\">\n</thinwizard>\n".getBytes());
		p.start();
		try {
			p.login();
			String main = p.get("/main.html");
			assertTrue(main, main.contains("Logged in as <b>admin</b>"));
			assertFalse(main, main.contains("new version"));
		} finally {
			p.stop();
		}
	}
}
