package ro.evvono.dvt.settings.mergers;

/**
 * Merger for preference files that need special processing in order to save a META preference file or to unmerge a
 * preference that was saved afterwords.
 */
public interface IPreferencesMerger {

    /**
     * Checks if two preferences values are equals.
     *
     * @param value1 the first value.
     * @param value2 the second value.
     * @return <code>true</code> if values are equals.
     */
    public boolean equals(String value1, String value2);

    /**
     * Merges two preferences values into a META preference file.
     *
     * @param commonValue a common value.
     * @param userValue a user value.
     * @return the merged value.
     */
    public String merge(String commonValue, String userValue);

    /**
     * Unmerges a preference.
     *
     * @param mergedValue a merged value (the complete value of the preference).
     * @param commonValue a common value.
     * @param userValue a user value.
     * @return the unmerged value.
     */
    public String unmerge(String mergedValue, String commonValue, String userValue);
}
