package ProgramSettings;

import Acme.Crypto.DesCipher;
import Acme.Crypto.EncryptedInputStream;
import Acme.Crypto.EncryptedOutputStream;

import App.Application;

import com.dortedex.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The ConfigMgr class is an implementation of the Config interface that is
 * used for storing program settings.
 * Settings are store in a binary file to enable some basic security against
 * tampering with the settings file. A number of settings can be defined in
 * the app_data\\new_settings file that will then be imported to the settings
 * file upon program startup. This is the method to use to set default settings.
 *
 */
public class ConfigMgr implements Config {

    /**
     * Set once in the constructor; every debug message in this class is printed only when it is
     * true.
     */
    public boolean DEBUG_INFO;

	// saved reference to the Application object that owns this config manager
    protected Application myApp;

    // object containing the current configuration settings
    protected Properties mySettingsList;

    // encryption key for the binary settings file
    private static final String myEncKey = "SETTINGS_KEY";

    // path to the binary settings file
    protected String mySettingsFile = CommonUtil.toPath("./user_data/settings");

    // path to the default settings file
    protected String myNewSettingsFile = CommonUtil.toPath("./app_data/new_settings");

    // path to the forced settings file
    protected String myOverrideSettingsFile = CommonUtil.toPath("./app_data/over_settings");

    /**
     * Creates a new ConfigMgr interface for the Application and program settings.
     *
     * @param app the Application that is creating the ConfigMgr object
     * @exception ConfigFileUnavailable
     */
    public ConfigMgr(Application app) throws ConfigFileUnavailable {
        // Startup order matters: the binary file is loaded first, then new_settings fills only
        // missing keys, then over_settings replaces keys. Override values therefore always win
        // over both.
        DEBUG_INFO = CommonUtil.isDebugActive(getClass());
        myApp = app;

        // Any failure here leaves mySettingsList null, which lets mergeSettings adopt a merge file
        // wholesale as the settings.
        try {
            FileInputStream fs = new FileInputStream(mySettingsFile);
            EncryptedInputStream eis = new EncryptedInputStream(new DesCipher(myEncKey), fs);
            mySettingsList = new Properties();
            mySettingsList.load(eis);
            eis.close();
        } catch (Exception e) {
            if (DEBUG_INFO) CommonUtil.debug(e);
            // If we have problem loading the settings, just go with the defaults
        }

        if (DEBUG_INFO) CommonUtil.debug("Checking for new settings...");
        if ((new File(myNewSettingsFile)).exists()) {
            if (DEBUG_INFO) CommonUtil.debug("new settings file found, now merging...");
            mergeSettings(myNewSettingsFile, false);
        }
        if ((new File(myOverrideSettingsFile)).exists()) {
            if (DEBUG_INFO) CommonUtil.debug("override settings file found, now merging...");
            mergeSettings(myOverrideSettingsFile, true);
        }

        // Reached with null only when the binary file failed and no merge file could supply and
        // save a replacement.
        if (mySettingsList == null) {
            throw new ConfigFileUnavailable("Could not read program settings");
        }
    }

    /**
     * Drops the settings and the Application reference when the collector finalizes this object.
     */
    public void finalize() {
        mySettingsList.clear();
        mySettingsList = null;
        myApp = null;
        if (DEBUG_INFO) CommonUtil.debug("finalizing ConfigMgr");
    }

	/**
	 * Retrieves the String value of setting key.
	 *
	 * @param key the keyword to look up
	 * @param defaultValue the default value to return if the key is not found
	 * @return the value of the setting key, the default value if the key is not found
	 */
    public String getSetting(String key, String defaultValue) {
        // A null key or default yields null, not the default.
        if ((key == null) || (defaultValue == null)) {
            if (DEBUG_INFO) CommonUtil.debug("Config.getSetting was called with a null value");
            return null;
        }

        // The default is returned only for absent keys; a stored empty string is returned as is.
        return mySettingsList.getProperty(key, defaultValue);
    }

	/**
	 * Retrieves the String value of setting key.
	 *
	 * @param key the keyword to look up
	 * @return the value of the setting key, an empty string if the key is not found
	 */
    public String getSetting(String key) {
        if (key == null) {
            if (DEBUG_INFO) CommonUtil.debug("Config.getSetting was called with a null value");
            return null;
        }

        String ret = mySettingsList.getProperty(key);
        // Absent keys give an empty string, so callers cannot tell a missing key from one set to
        // "".
        if (ret == null) {
            if (DEBUG_INFO) CommonUtil.debug("Setting not found: " + key);
            ret = new String("");
        }
        return ret;
    }

	/**
	 * Retrieves the setting with keyword key.
	 *
	 * @param key the keyword to search for
	 * @return the String vector value of setting key, empty if the setting is not found
	 */
    public Vector getComplexSetting(String key) {
        if (key == null) {
            if (DEBUG_INFO) CommonUtil.debug("Config.getComplexSetting was called with a null value");
            return null;
        }

        // Values are split on "|" and empty pieces are dropped: "a||b|" gives [a, b]. A missing
        // key gives an empty vector.
        Vector vec = new Vector();
        String oper = getSetting(key);
        StringTokenizer st = new StringTokenizer(oper,"|",false);
        while (st.hasMoreTokens()) {
            String tmpToken = st.nextToken();
            vec.addElement(tmpToken);
        }
        return vec;
    }

    /**
     * Sets the value of the setting key to value.
     *
     * @param key the keyword to look up.
     * @param value the new value for the keyword
     * @return the old value of the key keyword
     */
    synchronized public String setSetting(String key, String value) {
        // A null key or value stores nothing and returns null.
        if (key == null || value == null) {
            if (DEBUG_INFO) CommonUtil.debug("Config.setSetting was called with a null value");
            return null;
        }

        // Returns the previous value, or null if the key was absent. The change stays in memory
        // until save is called.
        return (String)mySettingsList.put(key, value);
    }

    /**
     * Saves the current setting in the user preferences file.
     *
     * @exception IOException
     */
    synchronized public void save() throws IOException {
        // Write the settings to a scrambled file
        FileOutputStream fs = new FileOutputStream(mySettingsFile);
        // The output file is truncated as soon as it is opened, so a failed write leaves a damaged
        // settings file.
        EncryptedOutputStream eos = new EncryptedOutputStream(new DesCipher(myEncKey), fs);
        try {
            // Closing the encrypted stream before the file stream lets it flush its last block;
            // the finally still closes the file if writing throws.
            mySettingsList.save(eos, "");
            eos.close();
        } finally {
            fs.close();
        }
    }

    /**
     * A merge file that cannot be read is left in place and changes nothing. With forced false,
     * existing keys keep their values; with true, the file's values replace them.
     */
    synchronized protected void mergeSettings(String settingsFile, boolean forced) {
        Properties p = new Properties();
        try {
            FileInputStream fs = new FileInputStream(settingsFile);

            // Find the settings in the setting file
            p.load(fs);
            fs.close();
        } catch (Exception e) {
            if (DEBUG_INFO) CommonUtil.debug(e);
            return;
        }

        try {
            // mySettingsList remains null if we have problem loading settings file earlier.
            if (mySettingsList == null) {
                // With no settings loaded, the merge file's contents become the whole settings
                // list and are written out right away.
                mySettingsList = p;
                try {
                    save();
                } catch (IOException e) {
                    if (DEBUG_INFO) CommonUtil.debug(e.toString());
                    // Resetting to null makes the constructor throw ConfigFileUnavailable and
                    // keeps the merge file for the next start.
                    mySettingsList = null;
                }
                return;
            }

            // check all the settings in the setting file
            for (Enumeration ex = p.keys(); ex.hasMoreElements();) {
                String curSetting = (String)ex.nextElement();

                // if the setting already exists, keep the existing one.
                if (mySettingsList.containsKey(curSetting) && !forced) continue;

                // found a new setting to put into the mySettingsList.
                mySettingsList.put(curSetting, p.get(curSetting));
            }
            // Update the setting file
            try {
                // Saving persists merged keys, so deleting the merge file below loses nothing.
                save();
            } catch (IOException e) {
                if (DEBUG_INFO) CommonUtil.debug(e.toString());
                mySettingsList = null;
            }
        } finally {
            // The merge file is deleted only after the settings were saved; a failed save keeps
            // it.
            if (mySettingsList != null) {
                (new File(settingsFile)).delete();
            }
        }
    }
}
