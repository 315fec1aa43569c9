package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncParams;
import ro.evvono.dvt.ls.extendedDataTypes.DBSyncActionPriority;

/**
 * Collects out of sync libraries and sends the matching notifications to the client.
 */
public enum FNotificationFactory {
    /**
     * Single shared instance, so dirty entries recorded by any caller accumulate until clear() is
     * called.
     */
    INSTANCE;
    //keeps track of what precompiled libraries are dirty
    private Map<Integer, String> dirtyPrecompiledLibraryPaths = new HashMap<>();
    //keeps track of what split invocation libraries are dirty
    private Map<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> dirtySplitInvocationLibraryElements = new EnumMap<>(SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.class);

    /**
     * Adds a precompiled library path to the map of dirty libraries.
     *
     * @param path    The library path
     * @param handler The key under which the path is stored
     */
    public void addDirtyPrecompiledLibrary(String path, int handler) {
        // A duplicate handler overwrites the stored path instead of adding another entry.
        dirtyPrecompiledLibraryPaths.put(handler, path);
    }

    /**
     * Clears dirty precompiled libraries map and split invocations dirty precompiled modules map.
     */
    public void clear() {
        dirtyPrecompiledLibraryPaths.clear();
        dirtySplitInvocationLibraryElements.clear();
    }

    /**
     * Getter for {@link #dirtyPrecompiledLibraryPaths}.
     *
     * @return #dirtyPrecompiledLibraryPaths
     */
    public Map<Integer, String> getDirtyPrecompiledLibraryPaths() {
        // Returns the live map, so changes made by the caller affect what later notifications
        // report.
        return dirtyPrecompiledLibraryPaths;
    }

    /**
     * Sends a notification about the precompiled libraries that are out of sync.
     *
     * @param project the project that was built
     */
    public void createPrecompiledFloatingNotification(IProject project) {
        // Nothing is sent when no library is dirty; the map is not cleared here, so repeated calls
        // resend the same paths.
        if (dirtyPrecompiledLibraryPaths != null && !dirtyPrecompiledLibraryPaths.isEmpty()) {
            StringBuilder librariesPaths = new StringBuilder("Precompiled libraries out of sync. Library paths: ");
            // HashMap iteration order, so paths are not listed in insertion or handler order.
            for (Map.Entry<Integer, String> dirtyLibrary : dirtyPrecompiledLibraryPaths.entrySet()) {
                //append each library path
                librariesPaths.append(dirtyLibrary.getValue()).append("\n");
            }
            // Create the parameters object and send it to the client
            DBOutOfSyncParams params = new DBOutOfSyncParams(librariesPaths.toString(),
                    DBSyncActionPriority.REDO_PRECOMPILE);
            // The parameters are built before the callback so the lambda captures a finished
            // message.
            LClient.INSTANCE.run(s -> s.sendDBOutOfSyncIssue(params));
        }
    }

    /**
     * Adds a list of split invocation library elements to the dirty split invocation library elements map.
     *
     * @param dirtyLibrariesList        the list of dirty libraries.
     * @param messageType specifies whether the libraries were removed or added.
     */
    public void addDirtySplitInvocationLibraryElement(List<String> dirtyLibrariesList,
                                                      SplitInvocationUtils.SplitInvocationLibraryElementsMessageType messageType) {
        // Later lists for the same type are appended to the first list stored, so that first list
        // must be mutable and is modified in place.
        if (this.dirtySplitInvocationLibraryElements.containsKey(messageType)) {
            this.dirtySplitInvocationLibraryElements.get(messageType).addAll(dirtyLibrariesList);
        } else {
            // The caller's list is kept by reference, not copied; later changes to it by the
            // caller show up in the message.
            this.dirtySplitInvocationLibraryElements.put(messageType, dirtyLibrariesList);
        }
    }

    /**
     * Sends a notification about the split invocation library elements that are out of sync.
     *
     * @param project the project that was built
     */
    public void createSplitInvocationFloatingNotification(IProject project) {
        // Sends only when something is dirty and the project check passes; otherwise the collected
        // elements are kept for a later call.
        if (dirtySplitInvocationLibraryElements != null && !dirtySplitInvocationLibraryElements.isEmpty() &&
                SplitInvocationUtils.hasSplitProperty(project)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Split build configuration is out of sync. Update split now.\n\n")
                    .append(FIncrementalNotificationConstantsCommon.splitInvocationOutOfSyncMessage);
            StringBuilder message = new StringBuilder();
            // EnumMap iterates in enum declaration order, so the sections always come out in that
            // order.
            for (Map.Entry<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> dirtyLibraries : dirtySplitInvocationLibraryElements.entrySet()) {
                //gets whether the elements were removed or added
                String messagePrefix;
                // Any type other than REMOVED is reported as added.
                if (dirtyLibraries.getKey() ==
                        SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.REMOVED) {
                    messagePrefix = "Removed library elements";
                } else {
                    messagePrefix = "Added library elements";
                }
                List<String> dirtyLibrariesList = dirtyLibraries.getValue();
                // Each type gives one line, e.g. "\nRemoved library elements: a, b".
                message.append("\n").append(messagePrefix).append(": ").append(String.join(", ", dirtyLibrariesList));
            }
            // Trailing newline ends the last section.
            sb.append(message).append("\n");
            // Create the parameters object and send it to the client
            DBOutOfSyncParams params = new DBOutOfSyncParams(sb.toString(),
                    DBSyncActionPriority.REDO_SPLIT_INVOCATION);
            LClient.INSTANCE.run(s -> s.sendDBOutOfSyncIssue(params));
        }
    }
}
