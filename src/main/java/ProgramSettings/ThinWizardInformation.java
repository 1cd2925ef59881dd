package ProgramSettings;

/**
 * A bean class that encapsulates Thin Wizard's version info.
 *
 */
public class ThinWizardInformation {
    /**
     * The version, build and date are fixed in the code and the same for every call.
     */
    private static ThinWizardInformation instance = new ThinWizardInformation();

    /**
     * Constructor. Private to form a singleton.
     */
    private ThinWizardInformation() {

    }

    /**
     * Gets the single instance.
     * @return  single reference
     */
    public static ThinWizardInformation getInstance() {
        return instance;
    }

    /**
     * Get the version String.
     * @return  version
     */
    public String getVersion() {
        return "3.05.0";
    }

    /**
     *  Retrieve the build number for this version.
     * @return  build
     */
    public int getBuild() {
        return 107;
    }

    /**
     *  Retrieve the build date.
     * @return  last date
     */
    public String getDate() {
        return "Tue Jan 16 14:11:10 2007";
    }

}
