package ro.evvono.dvt.logviewer.indexing;

/**
 * Represents the possible locations of a structure category defined in a preferences JSON file.
 * Only used to mark the origin of the categories.
 */
public enum LogViewerEntryStructureLocation {
    /**
     * Declaration order matters only to ordinal or values() users; merge compares these by
     * identity.
     */
    PROJECT_LOCATION, USER_SETTINGS_LOCATION, COMMON_SETTINGS_LOCATION;
}
