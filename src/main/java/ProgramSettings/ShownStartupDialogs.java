package ProgramSettings;

/**
 * A bean class that encapsulates whether Thin Wizard's startup dialogs have been
 * shown to the user or not.
 *
 */
public class ShownStartupDialogs {
    /**
     * Both flags start true, so no dialog counts as pending until resetShownDialogs is called.
     */
    private boolean shownPreferencesDialog = true;
    private boolean shownNetworkGroupDialog = true;

    /**
     * Created when the class loads; every caller shares this one set of flags for the life of the
     * program.
     */
    private static ShownStartupDialogs instance = new ShownStartupDialogs();

    /**
     * Constructor. Private to form a singleton.
     */
    private ShownStartupDialogs() {
    }

    /**
     * Gets the single instance.
     * @return  single reference
     */
    public static ShownStartupDialogs getInstance() {
        return instance;
    }

    /**
     * Resets the booleans of startup dialogs already shown to the user.
     */
    public void resetShownDialogs() {
        // After this, each dialog counts as pending until its setter is called.
        shownPreferencesDialog = false;
        shownNetworkGroupDialog = false;
    }

    /**
     * Remember that prefs dialog has been shown.
     */
    public void setShownPreferencesDialog() {
        shownPreferencesDialog = true;
    }

    /**
     * Remember that network group dialog has been shown.
     */
    public void setShownNetworkGroupDialog() {
        shownNetworkGroupDialog = true;
    }

    /**
     * Find out if the preferences dialog has been shown.
     * @return true if already shown
     */
    public boolean getShownPreferencesDialog() {
        return shownPreferencesDialog;
    }

    /**
     * Find out if the network group dialog has been shown.
     * @return true if already shown
     */
    public boolean getShownNetworkGroupDialog() {
        return shownNetworkGroupDialog;
    }

}
