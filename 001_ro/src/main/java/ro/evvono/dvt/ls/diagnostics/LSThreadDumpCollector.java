package ro.evvono.dvt.ls.diagnostics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Class responsible for calling the thread dump collector functionalities from DVTCor.
 * It also makes the link with the Language Server, is able to alert the user when certain processes are too slow and
 * it is responsible to create and start the thread dump collecting mechanism depending on certain preferences.
 */
public enum LSThreadDumpCollector {
    /**
     * The enum singleton holds the mutable dump state. The fields are not synchronized apart from
     * the atomic flag.
     */
    INSTANCE;

    /**
     * Environment variable used to disable automatic thread dump.
     */
    private static final String NO_AUTO_THREAD_DUMP_ENV = "DVT_NO_AUTO_THREAD_DUMP";

    /**
     * List of all the requests for which no thread dump is collected automatically.
     */
    public static final Set<String> AUTOMATIC_THREAD_DUMP_ENDPOINTS_WHITELIST = new HashSet<>(Arrays.asList(
            "dvt.build.startBuild",
            "dvt/lazyTree",
            "dvt/fixDatabaseOutOfSync",
            "verissimo/session/start",
            "verissimo/lint/rerun",
            "verissimo/autocorrect/check/computeEdits",
            "verissimo/autocorrect/error/computeEdits",
            "verissimo/ai/autocorrect/applyEdits",
            "verissimo/lint/file",
            "dvt/projectStatistics/collect",
            "dvt/build/buildParserProfile",
            "textDocument/didSave",
            "textDocument/didSaveMultipleFiles",
            "dvt.build.incrementalBuild",
            "dvt/exploratory/startExploration",
            "specador/generateDocumentation"
    ));

    /**
     * Keeps track of the time at which the last automatic thread dump for this request was done.
     * It is used to debounce the thread dump creation with respect to the user settings.
     * */
    private Map<String, Long> lastAutomaticThreadDumpByEndpoint = new HashMap<>();

    /**
     * Used to keep track whether the last thread dump started by itself is still running. We do not allow more
     * automatic thread dumps to start while one is running.
     */
    private AtomicBoolean isAutomaticThreadDumpRunning = new AtomicBoolean(false);

    /**
     * Used to keep track of the task hash code. Used to allow only one automatic thread dump per task.
     */
    private int lastExceedingTimeTaskHashCode;

    /**
     * Executor used to stop the automatic thread dump collector.
     */
    private static final ScheduledThreadPoolExecutor automaticThreadDumpExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Task for stopping the automatic thread dump
     */
    private static final Runnable stopAutomaticThreadDumpTask = () -> INSTANCE.stopAutomaticThreadDump();

    /**
     * Static message logged when a request took too long
     */
    private static final String EXCEEDED_THRESHOLD_MESSAGE = "Processing request '%s' exceeded the %d milliseconds " +
            "threshold.";

    /**
     * Static message logged to the thread dump library
     */
    private static final String AUTO_THREAD_DUMP_LOG_MESSAGE = "This thread dump was automatically generated because processing request '%s' exceeded the %d milliseconds threshold.\n%s";

    private static final String SLOW_REQUEST_POPUP_MESSAGE = "Processing request '%s' took longer that expected. A " +
            "thread dump will be generated and saved inside '%s'";

    /**
     * Suffix for slow processes that will alert the user that a thread dump was generated
     */
    private static final String THREAD_DUMP_LOCATION_SUFFIX = " A thread dump will be generated and saved inside " +
            "%s";

    /**
     * Suffix for slow processes that were not dumped
     */
    private static final String THREAD_DUMP_SKIPPED_SUFFIX = " Skipping automatic thread dump, another thread dump " +
            "for the same type of request was generated in the last %d seconds";

    /**
     * Format used for thread dump files
     */
    private static final String THREAD_DUMP_FILE_NAME_FORMAT = "%s.%s.thread_dump.zip";

    /**
     * Action present on popup to report issues
     */
    private static final String REPORT_ISSUE_ACTION = "Send Issue Report";

    /**
     * Name of the current process for which the automatic thread dump was initialized.
     */
    private String runningAutomaticThreadumpEndpoint;

    /**
     * Mapper used for printing the parameters of slow requests
     */
    private Gson gson;

    private LSThreadDumpCollector() {
        // Pretty printing makes the serialized parameters readable inside the dump log.
        gson = new GsonBuilder().setPrettyPrinting().create();
    }

    /**
     * Starts the thread dump collector based on the provided interval
     *
     * @param interval - <code>int</code> the sampling interval of the thread dump collector
     */
    public void startThreadDumpCollector(int interval) {
        // A negative interval, or a collector that is already running (manual or automatic),
        // leaves the current collector as it is.
        if (interval < 0 || DVTThreadDumpCollector.isRunning()) {
            return;
        }

        DVTThreadDumpCollector.with().setPeriodMs(interval).start2();
    }

    /**
     * Stops the thread dump collector and opens the generated log file in the client.
     */
    public void stopThreadDumpCollector() {
        String threadDumpFilePath = DVTThreadDumpCollector.stop();
        // An empty path means no file was produced, so no popup or transfer is done.
        if (threadDumpFilePath.isEmpty()) {
            return;
        }

        LClient.INSTANCE.showPopupMessage(MessageType.Info, "Thread Dump Collector generated a log file.");

        try (ZipFile zipFile = new ZipFile(threadDumpFilePath)) {
            File extractedFile = DVTFileUtils.getInstance().extractZip(zipFile);
            String contents = DVTFileUtils.getInstance().readFile(extractedFile);
            // The resource name keeps only the base name of the extracted file and places it under
            // the client's ${TMP} location.
            String srcResourcePath = "${TMP}" + System.getProperty("file.separator") + FilenameUtils.getBaseName(extractedFile.getPath());
            TransferResourceResponse response = LClient.INSTANCE.transferResource(contents, srcResourcePath, TransferResourceParams.ContentEncoding.text);

            // The document is opened only on a successful transfer. A null or failed response is
            // dropped without any message.
            if (response != null && response.isSuccess()) {
                ShowDocumentParams params = new ShowDocumentParams(LSUtils.INSTANCE.convertFilePathToFileURI(response.getFilePath()));
                params.setTakeFocus(true);
                LClient.INSTANCE.run(extension -> extension.showDocument(params));
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

    }

    /**
     * Starts the automatic thread dump depending on the long processes history and the elapsed time since they
     * were called.
     *
     * @param task - the current running task
     */
    public void startAutomaticThreadDump(LSExecutor.LSTask<?, ?> task) {
        if (task == null) {
            return;
        }

        String requestMethod = task.getName();
        // Long-running requests listed here never trigger an automatic dump, whatever their
        // duration.
        if (AUTOMATIC_THREAD_DUMP_ENDPOINTS_WHITELIST.contains(requestMethod)) {
            return;
        }

        //if the task took too long then collect a thread dump for the task
        int threshold = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("DVT.collectThreadDumpsAutomatically.threshold");
        // The threshold is read again inside dumpForSlowTask for the log message. Both reads
        // happen at different moments and may see different values if the preference changes in
        // between.
        if(!LSExecutor.INSTANCE.taskExceededTimeThreshold(false, threshold)) {
            return;
        }

        dumpForSlowTask(task);

    }

    /**
     * Starts a thread dump for the given task and sets the automatic flag
     */
    private void dumpForSlowTask(LSExecutor.LSTask<?, ?> task) {
        //if the thread dump collector is not running then collect a thread dump for the task
        int taskHashCode = task.hashCode();
        // The hash check allows at most one automatic dump per task object, even if the method is
        // called again while the same task is still slow. It is checked before the debounce check,
        // so a task skipped by debounce is also never dumped later.
        if (DVTThreadDumpCollector.isRunning() || taskHashCode == lastExceedingTimeTaskHashCode || isDumpSuppressed()) {
            return;
        }

        int threshold = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("DVT.collectThreadDumpsAutomatically.threshold");
        int samplingRate = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("DVT.collectThreadDumpsAutomatically.samplingRate");
        int duration = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("DVT.collectThreadDumpsAutomatically.duration");
        int debounceTimeSeconds = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("DVT.collectThreadDumpsAutomatically.debounce");
        String requestMethod = task.getName();
        String slowProcessStartingDescription = String.format(EXCEEDED_THRESHOLD_MESSAGE, requestMethod, threshold);

        // This is recorded before the debounce check, so a task that was skipped stays marked and
        // is not reconsidered on the next call.
        lastExceedingTimeTaskHashCode = taskHashCode;

        Long lastTimeWhenTaskWasThreadDumped = lastAutomaticThreadDumpByEndpoint.get(requestMethod);
        // The debounce window is per endpoint and given in seconds, so it is multiplied by 1000 to
        // compare with milliseconds. For example, a debounce of 60 means a second dump of the same
        // request type within 60000 ms is skipped. A debounce of 0 or less never skips.
        if (lastTimeWhenTaskWasThreadDumped != null && System.currentTimeMillis() - lastTimeWhenTaskWasThreadDumped < debounceTimeSeconds * 1000) {
            //don't dump threads if we already dumped them for the same type of request in the debounce interval
            LSLogger.INSTANCE.logInfo(slowProcessStartingDescription + String.format(THREAD_DUMP_SKIPPED_SUFFIX, debounceTimeSeconds));
            return;
        }

        runningAutomaticThreadumpEndpoint = requestMethod;
        LSLogger.INSTANCE.logInfo(slowProcessStartingDescription + String.format(THREAD_DUMP_LOCATION_SUFFIX, getLSLogsDir()));
        String serializedArgs = serializeRequestParams(requestMethod, task.getParams());
        DVTThreadDumpCollector.with()
                .setSubDirectory("language_server")
                .setPeriodMs(samplingRate)
                .setDelayMs(0L)
                .setFileName(buildDumpFileName(requestMethod))
                .start2();

        DVTThreadDumpCollector.logEvent(String.format(AUTO_THREAD_DUMP_LOG_MESSAGE, requestMethod, threshold,
                serializedArgs));
        // The flag is set only after start() and logEvent(). Until then, stopAutomaticThreadDump
        // treats the collector as not automatic and returns without stopping it.
        isAutomaticThreadDumpRunning.set(true);
        // The timestamp is taken when the dump starts, not when it ends, so the debounce window is
        // measured from the start of the previous dump.
        lastAutomaticThreadDumpByEndpoint.put(requestMethod, System.currentTimeMillis());

        // The duration preference is read as milliseconds. The single-threaded executor runs every
        // stop in order, so a scheduled stop never overlaps an instant stop.
        automaticThreadDumpExecutor.schedule(stopAutomaticThreadDumpTask, duration, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the automatic thread dump (if there is any running) depending on the user preferences it might alert the
     * user that a thread dump was made.
     */
    public String stopAutomaticThreadDump() {
        //if there is no running automatic thread dump then stop here
        if (!isAutomaticThreadDumpRunning.get()) {
            return "";
        }

        //if the user preferences are set to notify him that a thread dump for the slow process was made then show this notification
        if (LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.collectThreadDumpsAutomatically.notifyWhenThreadDumpGenerated")) {

            // The popup is asynchronous and the report command runs only when the user picks the
            // action. The stop below does not wait for the popup.
            LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Info,
                    String.format(SLOW_REQUEST_POPUP_MESSAGE, runningAutomaticThreadumpEndpoint, getLSLogsDir()), REPORT_ISSUE_ACTION)
                    .thenAcceptAsync((choice) -> {
                        if (REPORT_ISSUE_ACTION.equals(choice)) {
                            LClient.INSTANCE.run(extension -> extension.executeCommand(LSConstants.DVTCommands.REPOR_AN_ISSUE.getId()));
                        }
                    });
        }

        // The flag is reset before stop() is called, so a repeated call returns "" instead of
        // stopping the collector twice.
        isAutomaticThreadDumpRunning.set(false);
        // The endpoint name is read by the popup message above before it is cleared here, so the
        // order of these lines matters.
        runningAutomaticThreadumpEndpoint = "";
        return DVTThreadDumpCollector.stop();
    }

    /**
     * Stops the automatic thread dump collector right away, dropping any scheduled stop.
     */
    public void stopAutomaticThreadDumpInstantly() {
        // Clearing the queue drops the pending timed stop, so it cannot later stop a collector
        // started after this one. The stop is then queued on the same executor so it runs on the
        // same thread as scheduled stops.
        automaticThreadDumpExecutor.getQueue().clear();
        automaticThreadDumpExecutor.execute(stopAutomaticThreadDumpTask);
    }

    /**
     * @return Path for the log files produced by the Language Server
     */
    public static String getLSLogsDir() {
        // The lookup order is DVT_LS_LOGS_DIR, then DVT_USER_DIR/ls/logs, then ~/.dvt/ls/logs.
        String lsLogsDir = System.getenv("DVT_LS_LOGS_DIR");
        if (lsLogsDir != null) {
            return lsLogsDir;
        } else {
            String dvtUserDir = System.getenv("DVT_USER_DIR");
            if (dvtUserDir != null) {
                return dvtUserDir + File.separatorChar + "ls" + File.separatorChar + "logs";
            } else {
                return System.getProperty("user.home") + File.separatorChar + ".dvt" + File.separatorChar + "ls" + File.separatorChar + "logs";
            }
        }

    }

    /**
     * @return <code>boolean</code> - <code>true</code> if the automatic thread dump is disabled, <code>false</code>
     * otherwise
     */
    private boolean isDumpSuppressed() {
        //by default we don't dump threads in the test environment
        if(TestHelper.isPluginPathSet()) {
            return true;
        }

        String noAutoThreadDumpEnv = System.getenv(NO_AUTO_THREAD_DUMP_ENV);
        // Only a value that Boolean.parseBoolean accepts as true, such as "true" in any case,
        // disables dumps. Any other value leaves them enabled.
        if (noAutoThreadDumpEnv != null && Boolean.parseBoolean(noAutoThreadDumpEnv)) {
            return true;
        }

        return false;
    }

    private final String buildDumpFileName(String requestMethod) {
        ZonedDateTime logEventTime = Instant.now().atZone(ZoneId.systemDefault());
        // Slashes are replaced so the request name cannot create subdirectories. For example,
        // "dvt/lazyTree" at that time gives
        // "2024-01-31_14-05-09.123.dvt_lazyTree.thread_dump.zip".
        String formattedRequestMethod = requestMethod.replace('/', '_');
        return String.format(THREAD_DUMP_FILE_NAME_FORMAT,
                logEventTime.format(DateTimeFormatter.ofPattern("u-MM-dd_HH-mm-ss.SSS")),
                formattedRequestMethod);
    }

    /**
     * Serializes the params for logging the request.
     *
     * @param requestMethod - <code>String</code> - the name of the request
     * @param requestParam - <code>Object</code> - the body of the request that was sent to LS
     *
     * @return <code>String</code> - the serialized request body
     */
    private String serializeRequestParams(String requestMethod, Object requestParam) {
        // A null body gives an empty string, so the logged event ends with an empty parameter
        // section.
        if (requestParam == null) {
            return "";
        }

        switch (requestMethod) {
            // The cast relies on the method name matching the parameter type. Only the document
            // identity and the number of changes are logged, never the changed text.
            case "textDocument/didChange":
                DidChangeTextDocumentParams didChangeParam = (DidChangeTextDocumentParams) requestParam;
                JsonObject didChangeObject = new JsonObject();
                if (didChangeParam.getTextDocument() != null) {
                    didChangeObject.addProperty("uri", didChangeParam.getTextDocument().getUri());
                    didChangeObject.addProperty("version", didChangeParam.getTextDocument().getVersion());
                }
                didChangeObject.addProperty("changes", (didChangeParam.getContentChanges()!=null) ? didChangeParam.getContentChanges().size() : 0);
                return gson.toJson(didChangeObject);
            case "textDocument/didOpen":
                DidOpenTextDocumentParams didOpenParam = (DidOpenTextDocumentParams) requestParam;
                JsonObject didOpenObject = new JsonObject();
                //log the didOpen parameters without actually serializing the file text contents
                TextDocumentItem textDocument = didOpenParam.getTextDocument();
                // No null check is made on getTextDocument, unlike the didChange branch.
                didOpenObject.addProperty("uri", textDocument.getUri());
                didOpenObject.addProperty("languageId", textDocument.getLanguageId());
                didOpenObject.addProperty("version", textDocument.getVersion());
                return gson.toJson(didOpenObject);
            case "workspace/didChangeConfiguration":
                //the configuration parameters are not serialized
                return "";
            default:
                // All other requests are logged as the full JSON-RPC serialization of their
                // parameters.
                return MessageJsonHandler.toString(requestParam);
        }
    }
}
