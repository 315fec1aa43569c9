/*
 * A three-way enabled flag for an entry structure, written in lower case and read back without
 * regard to case.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum LogViewerEntryStructureEnabledState {
    TRUE, FALSE, AUTO;

    @Override
    public String toString() {
        return this.name().toLowerCase();
    }

    /**
     * Null or unknown text gives FALSE, so Auto maps to AUTO, but a misspelled value disables the
     * structure.
     */
    static LogViewerEntryStructureEnabledState fromString(String enabled) {
        if (enabled == null) {
            return LogViewerEntryStructureEnabledState.FALSE;
        }
        for (LogViewerEntryStructureEnabledState state : LogViewerEntryStructureEnabledState.values()) {
            if (enabled.equalsIgnoreCase(state.name())) {
                return state;
            }
        }
        return LogViewerEntryStructureEnabledState.FALSE;

    }
}
