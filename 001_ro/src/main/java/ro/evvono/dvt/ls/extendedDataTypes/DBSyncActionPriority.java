/*
 * Four sync action constants, from analyzing changed files to redoing split invocation.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public enum DBSyncActionPriority {
    ANALYZE_CHANGED_FILES,
    FULL_BUILD,
    REDO_PRECOMPILE,
    REDO_SPLIT_INVOCATION,
}
