import static org.junit.Assert.*;

import App.AppMgr;
import App.UnavailableInterface;
import org.junit.Test;

/** The implementer table: one instance per name, failures not kept. */
public class AppMgrTest {
	@Test
	public void oneInstancePerNameAndFailuresAreNotKept() throws Exception {
		AppMgr app = new AppMgr();
		Object broker = app.getInterfaceImplementer("EventBroker");
		assertTrue(broker instanceof EventBroker.EventBrokerMgr);
		assertSame(broker, app.getInterfaceImplementer("EventBroker"));
		// FenveMex twice: the second request must throw again, not return a stored failure.
		for (String name : new String[] {"NoSuchInterface", "FenveMex", "FenveMex"}) {
			try {
				// FenveMex: the IP-setting library is not in ./nativecode here, so its constructor fails
				app.getInterfaceImplementer(name);
				fail(name);
			} catch (UnavailableInterface e) {
				assertEquals(name, e.getMessage());
			}
		}
	}
}
