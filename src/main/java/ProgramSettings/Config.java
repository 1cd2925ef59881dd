package ProgramSettings;

import java.io.IOException;
import java.util.Vector;

/**
 * The Config interface defines the methods used by all user configurations.
 */
public interface Config {

	/**
	 * Retrieves the setting with keyword key.
	 *
	 * @param key the keyword to search for
	 * @return the String value of setting key, an empty string if the setting is not found
	 */
	public String getSetting(String key);

    /**
	 * Retrieves the multiple settings stored in key.
	 *
	 * @param key the keyword to search for
	 * @return all the settings stored in key, empty if the setting is not found
	 */
    public Vector getComplexSetting(String key);

	/**
	 * Retrieves the setting with keyword key.
	 *
	 * @param key the keyword to search for
	 * @param defaultValue the default value to return if the key is not found
	 * @return the String value of setting key, defaultValue if the setting is not found
	 */
	public String getSetting(String key, String defaultValue);

    /**
     * Sets the value of the setting key to value.
     *
     * @param key the keyword to look up.
     * @param value the new value for the keyword
     * @return the old value of the key keyword
     */
    public String setSetting(String key, String value);

    /**
     * Saves the current setting in the user preferences file.
     *
     * @exception IOException
     */
    public void save() throws IOException;
}
