package ProgramSettings;

/**
 * The ConfigFileUnavailable exception is thrown when an application fails to
 * read the user configuration file.
 *
 */
public class ConfigFileUnavailable  extends Exception {

    /**
     * Carries the reason the settings could not be loaded; ConfigMgr throws it when no settings
     * list exists after startup.
     */
    public ConfigFileUnavailable(String msg) {
        super(msg);
    }
}
