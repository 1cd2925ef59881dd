package App;

import com.dortedex.CommonUtil;

import java.util.Hashtable;

/**
 *	The <code>AppMgr</code> creates each implementer on its first request, with this
 *	application as the argument of its constructor, and hands out that one instance from then on.
 *	An implementer whose constructor fails is not kept: the next request tries again.
 */
public class AppMgr implements Application {
    /**
     * Read through getClass(), so a subclass gets its own debug switch.
     */
    public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

    /**
     *	Interface name -> class name of its implementer.
     */
    protected static final String[][] IMPLEMENTERS = {
        {"Config", "ProgramSettings.ConfigMgr"},
        {"UIMessages", "UIMessages.UIMessagesMgr"},
        {"EventBroker", "EventBroker.EventBrokerMgr"},
        {"EventLog", "EventLog.EventLogMgr"},
        {"UserNotifier", "UserNotifier.UserNotifierMgr"},
        {"Mailer", "Mailer.MailerMgr"},
        {"WebServer", "WebServer.WebServerMgr"},
        {"TagParser", "TagParser.TagParserMgr"},
        {"Session", "SessionManager.SessionMgr"},
        {"UserDB", "UserDB.UserDBMgr"},
        {"BoxCache", "BoxCache.BoxCacheMgr"},
        {"BoxDataFactory", "BoxCache.BoxDataFactoryMgr"},
        {"RaldaLix", "RaldaLix.RaldaLixMgr"},
        {"FileHandler", "FileHandler.FileHandlerMgr"},
        {"SearchEngine", "SearchEngine.SearchEngineMgr"},
        {"TelraTix", "TelraTix.TelraTixMgr"},
        {"MultiConfig", "MultiConfig.MultiConfigMgr"},
        {"FenveMex", "FenveMex.FenveMexMgr"},
        {"StatusEngine", "DeviceStatus.StatusEngineMgr"},
        {"WorkSpaceRepository", "WorkSpace.WorkSpaceRepositoryMgr"}
    };

    /**
     *	Interface name -> the created implementer.
     */
    protected Hashtable myImplementers = new Hashtable();

    public AppMgr() {
    }

    /**
     * Synchronized, so one name is never built twice. Construction runs under the lock, and the
     * lock is reentrant, so a constructor may ask for other interfaces.
     */
    public synchronized Object getInterfaceImplementer(String name) throws UnavailableInterface {
        Object implementer = myImplementers.get(name);
        // A Hashtable never holds null, so null here always means not created yet.
        if (implementer != null) {
            return implementer;
        }
        for (int i = 0; i < IMPLEMENTERS.length; i++) {
            if (IMPLEMENTERS[i][0].equals(name)) {
                try {
                    // The implementer needs a public constructor taking an Application; it
                    // receives this manager.
                    implementer = Class.forName(IMPLEMENTERS[i][1]).getConstructor(new Class[] {Application.class}).newInstance(new Object[] {this});
                } catch (Throwable t) {
                    // Unwrapped so the log shows what the constructor itself threw, not the
                    // reflection wrapper.
                    if (t instanceof java.lang.reflect.InvocationTargetException) {
                        t = ((java.lang.reflect.InvocationTargetException) t).getTargetException();
                    }
                    if (DEBUG_INFO) CommonUtil.debug("could not create " + name + ": " + t);
                    // Nothing is stored on failure, so the next request for this name tries again.
                    throw new UnavailableInterface(name);
                }
                myImplementers.put(name, implementer);
                return implementer;
            }
        }
        // The name is not in IMPLEMENTERS.
        throw new UnavailableInterface(name);
    }
}
