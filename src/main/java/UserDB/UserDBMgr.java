/*
 * Checks login credentials against the single username and password held in the Config settings.
 * getUserData reads both values on each call and turns a missing Config or an unset value into
 * UserNotFound. isValidUser and getUsername build on it, accepting either the stored plain text or
 * its MD5 hex digest.
 */
package UserDB;

import App.Application;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thirdparty.MD5;

public class UserDBMgr implements UserDB {

    public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

    protected Application myApp;

    // constructor
    public UserDBMgr(Application anApp) throws StartupException {
        myApp = anApp;
    }

    // class finalizer
    public void finalize() {
        myApp = null;
        if (DEBUG_INFO) {
            CommonUtil.debug("finalizing UserDBMgr");
        }
    }

    // interface implementation
    public boolean isValidUser(String anUsername, String aPassword) {
        MD5 md5 = null;
        String username = "";
        String password = "";
        String[] uinfo = null;
        try {
            uinfo = getUserData();
        } catch (UserNotFound e) {
            return false;
        }
        // Both stored values are hashed so a caller may send digests; the name and password must
        // match in the same form, so one hashed and one plain is rejected.
        md5 = new MD5(uinfo[0]);
        username = md5.asHex();
        md5 = new MD5(uinfo[1]);
        password = md5.asHex();
        // credentials given as MD5 hashes
        if (anUsername.equals(username) && aPassword.equals(password)) {
            return true;
        }
        // credentials given in plain text
        if (anUsername.equals(uinfo[0]) && aPassword.equals(uinfo[1])) {
            return true;
        }
        return false;
    }

    public String getUsername(String anUsername) throws UserNotFound {
        String[] uinfo = getUserData();
        // Either the plain stored name or its MD5 hex is accepted, and the plain name is returned,
        // so a hashed login maps back to the real name.
        if (anUsername.equals(uinfo[0])
                || anUsername.equals(new MD5(uinfo[0]).asHex())) {
            return new String(uinfo[0]);
        }
        throw new UserNotFound("User not found: " + anUsername);
    }

    // auxiliary methods
    protected String[] getUserData() throws UserNotFound {
        String[] uinfo = new String[2];
        try {
            Config conf = null;
            conf = (Config) myApp.getInterfaceImplementer("Config");
            uinfo[0] = conf.getSetting("username", "badsetting");
            uinfo[1] = conf.getSetting("password", "badsetting");
        } catch (Exception e) {
            if (DEBUG_INFO) {
                CommonUtil.debug(e);
            }
            throw new UserNotFound("Could not retrieve user data");
        }
        // badsetting is the default passed to getSetting, so seeing it means that setting was
        // absent.
        if (uinfo[0].equals("badsetting") || uinfo[1].equals("badsetting")) {
            throw new UserNotFound("Username or password were not defined");
        }
        return uinfo;
    }
}
