/*
 * Holds the fixed notification texts as string constants, with the public combined messages built
 * by joining protected parts. Every value is a compile-time constant, so any class that reads one
 * keeps a compiled-in copy and must be recompiled when the text changes.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

/**
 * Message texts shared by the incremental build notifications.
 */
public class FIncrementalNotificationConstantsCommon {
    protected static final String outOfDatePrefix = " Database is not up to date, ";
    protected static final String updateNowText = "update now";
    /**
     * Joins the two parts above into " Database is not up to date, update now", keeping the
     * prefix's leading space.
     */
    public static final String outOfDateMessage = FIncrementalNotificationConstantsCommon.outOfDatePrefix + FIncrementalNotificationConstantsCommon.updateNowText;
    public static final String analyseChangedFilesNote = " (analyse changed files).";
    public static final String fullBuildNote = " (full build).";


    protected static final String autoBuildOffPrefix = " Automatic build is turned off.";
    protected static final String turnOnQuestion = " Turn it on?";
    /**
     * Gives " Automatic build is turned off. Turn it on?", where the leading space of each part
     * separates the two sentences.
     */
    public static final String autoBuildOffMessage = autoBuildOffPrefix + turnOnQuestion;
    //messages for incremental note update
    public static final String maxLinesExceededFiles = "Incremental max lines exceeded for the following files: ";
    /**
     * Texts that introduce a file or module list end in a colon and space so names can follow
     * directly, while the macro and precompiled texts below end in a bare colon.
     */
    public static final String parsingTimeoutFiles = "Incremental parsing timeout for the following files: ";
    public static final String semanticCheckCanceledFiles = "Incremental semantic checking canceled for the following files: ";
    public static final String fullElaborationFiles = "Full elaboration recommended after changing the following files: ";
    public static final String changedFilesLabel = "Changed files: ";
    public static final String renamedFilesLabel = "Renamed files: ";
    public static final String activeConfigChangedMessage = "Active build configuration file changed.";
    public static final String incrementalBuildFailedFiles = "Incremental build failed for the following files: ";
    public static final String macroChangeNotHandledMessage = "Changes of the following macro definitions could not be handled incrementally:";
    public static final String precompiledOutOfSyncMessage = "The following precompiled libraries are out of sync (source files changed):";
    public static final String splitInvocationOutOfSyncMessage = "Split invocation configuration is out of sync because of the following modules: ";
    public static final String tooManyChangedFilesMessage = "More than 50 files have been changed since last build.";
    //messages for project state change(build, restore)
    public static final String fullBuildStartPrefix = " The full build of project '";
    public static final String restoreStartPrefix = " The restore of project '";
    public static final String loadDatabaseFailPrefix = " Fail to load precompiled database of project ";
    public static final String cancelledByUserSuffix = "' was cancelled by user.";
    public static final String dvtVersionChangedSuffix = " because DVT version changed. ";
    public static final String powerFormatUnsupportedMessage = "Power format restore is not supported.";

}
