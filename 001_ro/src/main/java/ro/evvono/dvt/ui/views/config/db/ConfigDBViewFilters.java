package ro.evvono.dvt.ui.views.config.db;

/**
 * Config DB filters chosen in the preferences; each carries the label shown for it.
 */
public enum ConfigDBViewFilters {

    /**
     * Match setters that have associated getters.
     */
    SETTERS_AND_GETTERS("Setters and Getters"),
    /**
     * Match setters that don't have an associated getter.
     */
    SETTERS_WITHOUT_GETTERS("Setters without Getters"),
    /**
     * Match getters that don't have an associated setter.
     */
    GETTERS_WITHOUT_SETTERS("Getters without Setters"),
    /**
     * Match visible setters.
     */
    HIDE_READ_ONLY_SETTERS("Hide read only setters");


    private final String label;

    ConfigDBViewFilters(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Name strings for three of the constants; HIDE_READ_ONLY_SETTERS has none.
     */
    public static final String SETTERS_AND_GETTERS_STR = "SETTERS_AND_GETTERS";
    public static final String SETTERS_WITHOUT_GETTERS_STR = "SETTERS_WITHOUT_GETTERS";
    public static final String GETTERS_WITHOUT_SETTERS_STR = "GETTERS_WITHOUT_SETTERS";
}
