/*
 * Runs the IP installer pages of a started Program over the IP-setting library and its unit file
 * nativecode/jni_inst_units.txt, and checks the pages once the library is gone.
 */
import static org.junit.Assert.*;

import java.nio.file.*;
import org.junit.Test;

/** The IP installer pages through the stand-in IP-setting library over nativecode/jni_inst_units.txt. */
public class IPInstallerTest {
	@Test
	public void searchListsUnitsAndSettingNeedsTheUnitPassword() throws Exception {
		Program p = new Program(8007);
		try {
			p.start().login();
			p.get("/ipset/ipset_search.html");
			String found = p.get("/ipset/ipset.html");
			assertTrue(found, found.contains("TB0000000050") && found.contains("127.0.0.51") && found.contains("TestBox TB100"));
			Path units = p.dir.resolve("nativecode/jni_inst_units.txt");
			String before = new String(Files.readAllBytes(units));
			String set = "/ipset/ipset_set.html?unitID=TB0000000050&ipAddress=127.0.0.60&subnet=255.255.0.0&gateway=127.0.0.2&password=";
			// A wrong unit password must give code 1 and leave the unit file unchanged byte for
			// byte.
			assertTrue(p.get(set + "wrong").contains("var code = 1;"));
			assertEquals(before, new String(Files.readAllBytes(units)));
			assertTrue(p.get(set + "pass").contains("var code = 0;"));
			// The right password gives code 0 and stores the unit ID, password, address, subnet
			// and gateway separated by '|'.
			assertTrue(new String(Files.readAllBytes(units)).contains("TB0000000050|pass|127.0.0.60|255.255.0.0|127.0.0.2|"));
			p.get("/ipset/ipset_search.html");
			assertTrue(p.get("/ipset/ipset.html").contains("127.0.0.60"));
		} finally {
			p.stop();
		}
	}

	@Test
	public void withoutTheLibraryThePagesSayTheInstallerIsNotAvailable() throws Exception {
		Program p = new Program(8008);
		try {
			// The library file, named for this platform by mapLibraryName, is deleted before the
			// program starts.
			Files.delete(p.dir.resolve("nativecode/" + System.mapLibraryName("jni_inst")));
			p.start().login();
			assertTrue(p.get("/ipset/ipset.html").contains("The IP installer is not available"));
		} finally {
			p.stop();
		}
	}
}
