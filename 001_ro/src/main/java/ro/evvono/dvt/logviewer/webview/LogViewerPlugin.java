package ro.evvono.dvt.logviewer.webview;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.logviewer.LogFileManager;
import ro.evvono.dvt.logviewer.LogViewerFile;
import ro.evvono.dvt.logviewer.LogViewerProjectManager;
import ro.evvono.dvt.logviewer.LogViewerShutdownException;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;
import ro.evvono.dvt.logviewer.indexing.LogViewerStructureParsingException;
import ro.evvono.dvt.logviewer.preferences.LogViewerUIPreferenceHandler;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerDialogType;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetEntryStructuresResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetPreferenceParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetPreferenceResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGoToPreferenceParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleEntryPageParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleHyperlinkParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleTimeRulerDoubleClickParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenDialogParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenDialogResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSaveConfigurationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSetPreferenceParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerToggleProjectAssociationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.webview.IRemoteProxySetter;
import ro.evvono.dvt.webview.PluginResponseWrapper;

/**
 * Handles communication with the {@link ILogViewerServer} and delegates the calls to the {@link LogViewerFile} for
 * further handling.
 * <p>
 * This class is long living and is only closed when the {@link LogViewerWebview} is disposed.
 * <p>
 * This class is not instantiated automatically, it is used only via proxy.  The proxy instantiates the class so
 * when initializing it, make sure the regular constructors are not used.
 */
public class LogViewerPlugin implements ILogViewerPlugin, IRemoteProxySetter<ILogViewerWebview> {

    // class attributes
    private final String logFilePath;
    /**
     * Stays null until openFile succeeds; every handler that touches the file checks it first, and
     * close uses null here to decide whether to defer closing through pendingClose.
     */
    private LogViewerFile logFile; // one input file per webview
    private ILogViewerWebview webview;

    /**
     * Closing of the current class can be triggered by {@link LogViewerWebview} instances from different threads.
     * This will trigger an infinite opening-fail-closing operations loop because the webview instance which is opened
     * in a UI thread needs to synchronized against the thread that closes it.
     */
    private volatile boolean pendingClose;

    /**
     * Implementation constructor that is used by the server to instantiate the current "plugin".
     *
     * @param filePath Path to the current input file we show in the view.
     */
    public LogViewerPlugin(String filePath) {
        // The path is the identity of this plugin: it keys the webview registry, the file manager,
        // the project manager and the preference notifications.
        this.logFilePath = filePath;
    }

    @Override
    public void setRemoteProxy(ILogViewerWebview webviewInterface) {
        // Kept so that results computed later, such as full indexing, can be pushed to the
        // front-end without a request.
        this.webview = webviewInterface;

        // registering the webview so that it can be later on used for logging commands in the backend side of plugins
        LogViewerWebviewManager.INSTANCE.registerWebView(logFilePath, webviewInterface);
    }

    /**
     * Open the current input file specified by #logFilePath
     */
    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerOpenFileResponse>> openFile(LogViewerOpenFileParams params) {
        try {
            // The manager may hand back an already open file for this path, so the identity check
            // below can find the same instance again.
            LogViewerFile logFile = LogFileManager.INSTANCE.getOrCreateLogFile(logFilePath);

            if (logFile == null) {
                return CompletableFuture.completedFuture(PluginResponseWrapper.of(LogViewerOpenFileResponse.createInitError()));
            }

            // close ran before any file was attached, so the file just obtained is closed at once
            // instead of being kept alive by a view that is already gone.
            if (pendingClose) {
                logFile.onClose();
                throw new LogViewerShutdownException();
            }

            // Opening again with the same instance returns early, which skips the content filter,
            // project and preference updates below.
            if (this.logFile == logFile) {
                return CompletableFuture.completedFuture(PluginResponseWrapper.of(LogViewerOpenFileResponse.createSuccess()));
            }

            this.logFile = logFile;

        } catch (LogViewerShutdownException e) {
            // Clears the field so that no later handler works on a file whose open was cancelled.
            logFile = null;
            return CompletableFuture.completedFuture(PluginResponseWrapper.of(LogViewerOpenFileResponse.createFileClosed()));
        }

        // when the log wave is re-opened, LogFileManager.INSTANCE.getOrCreateLogFile function cannot call
        // LogViewerFile constructor, so in order to update content filters status the
        // LogFileManager.INSTANCE.updateContentFilters function must also be called here
        LogFileManager.INSTANCE.updateContentFilters(logFilePath, logFile.createIndexWriter());

        // A project recorded earlier for this path is linked again now that the file is open.
        IProject project = LogViewerProjectManager.INSTANCE.getProject(logFilePath);
        if (project != null) {
            LogFileManager.INSTANCE.associateProject(project, logFilePath);
        }

        // Runs last so that the preferences are sent to a view whose file is fully set up.
        LogViewerUIPreferenceHandler.INSTANCE.notifyPreferences(logFilePath);

        return CompletableFuture.completedFuture(PluginResponseWrapper.of(LogViewerOpenFileResponse.createSuccess()));
    }

    /**
     * Called to apply the new filter/search. The operation is synchronous.
     *
     * @param params The filter/search text received from the front-end and whether the input should only be
     *               validated, without any filtering taking place.
     * @return The response that is sent back to the front-end.
     */
    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerHandleFilterChangeResponse>> handleFilterChange(LogViewerHandleFilterChangeParams params) {
        // A null future rather than a wrapped response is what the front-end gets when nothing can
        // be handled.
        if (params == null || logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        LogViewerHandleFilterChangeResponse response = logFile.applyFilter(params.getFilterText(), params.validateOnly());

        return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
    }

    /**
     * Handle when the end user pages through the log entries.
     *
     * @param params Contains the index of the page.
     */
    @Override
    public CompletableFuture<Void> handleEntryPage(LogViewerHandleEntryPageParams params) {
        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        logFile.loadEntriesFrom(params.getPageIndex());

        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> handleContentFilters(LogViewerHandleContentFiltersParams params) {
        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        logFile.createIndexDirectory();

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Handle when the end user requests the list of matching filter proposals.
     *
     * @param params The request parameters containing input text and the caret index.
     * @return The response that is sent back to the front-end.
     */
    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerComputeFilterProposalsResponse>> computeFilterProposals(LogViewerComputeFilterProposalsParams params) {
        // A null future is returned for null params instead of a completed one.
        if (params == null) {
            return null;
        }

        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        LogViewerComputeFilterProposalsResponse response = logFile.computeFilterProposals(params);

        return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
    }

    /**
     * Performs full-indexing of the log file and sends the indexing information to the webview.
     */
    @Override
    public CompletableFuture<Void> handleFullIndexing(LogViewerHandleFullIndexingParams params) {
        if (params == null || logFile == null) {
            // Returns a null future, not a completed one, when there is nothing to index.
            return null;
        }

        // The result is pushed through the webview proxy rather than returned; a null result means
        // there is nothing to send.
        LogViewerHandleFullIndexingResponse response = logFile.runFullIndexing();

        if (response == null) {
            return CompletableFuture.completedFuture(null);
        }

        webview.updateFullIndexing(response);

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Handle the event when the user either opens the Wizard or the Preferences dialog to change the log entry
     * structure.
     *
     * @return The configuration for the entry structure.
     */
    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerGetEntryStructuresResponse>> getEntryStructures() {
        if (logFile == null) {
            return null;
        }

        LogViewerEntryStructureConfigurationWrapper configuration =
                LogViewerUtils.loadEntryStructures(logFilePath, logFile.getIndexLocation());

        LogViewerGetEntryStructuresResponse response = new LogViewerGetEntryStructuresResponse(configuration);

        return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
    }

    /**
     * Validates the entry structure used to parse the top-level log entries.
     *
     * @param params Contains the structure to be validated.
     * @return The validation response
     */
    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerValidateEntryStructureResponse>> validateEntryStructure(LogViewerValidateEntryStructureParams params) {
        try {
            // The empty second argument is passed as given; any parsing failure becomes an invalid
            // response that carries the message.
            LogViewerEntryStructure.validate(params.getEntryStructure(), "");

            LogViewerValidateEntryStructureResponse response = LogViewerValidateEntryStructureResponse.createValid();
            return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
        } catch (LogViewerStructureParsingException e) {
            LogViewerValidateEntryStructureResponse response = new LogViewerValidateEntryStructureResponse(false, e.getMessage());
            return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
        }
    }

    /**
     * When the user saves the configuration after adding new entry structures configurations we allow caching these.
     *
     * @param params Contains the configuration wrapper that holds all the previous top-level entry structures used
     *               for this type of input file.
     */
    @Override
    public CompletableFuture<Void> saveConfiguration(LogViewerSaveConfigurationParams params) {
        if (params == null || logFile == null) {
            return null;
        }

        LogViewerUtils.saveFileEntryStructures(logFile, params.getEntryStructureConfiguration());
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Get a particular value from the Log Viewer specific preferences.
     *
     * @param params Contains the name of the preference.
     * @return A response containing the value associated with the given key.
     */
    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerGetPreferenceResponse>> getPreferenceValue(LogViewerGetPreferenceParams params) {
        IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();

        LogViewerGetPreferenceResponse response;
        // Unknown keys yield a null value rather than the store's default string, so the front-end
        // can tell a missing key from an empty one.
        if (!preferenceStore.contains(params.getPreferenceName())) {
            response = new LogViewerGetPreferenceResponse(null);
        } else {
            // Every value is read as a string, whatever type the preference was stored with.
            Object preferenceValue = preferenceStore.getString(params.getPreferenceName());
            response = new LogViewerGetPreferenceResponse(preferenceValue);
        }

        return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
    }

    /**
     * Update a particular value from the Log Viewer specific preferences.
     *
     * @param params preference name and value.
     */
    @Override
    public CompletableFuture<Void> setPreferenceValue(LogViewerSetPreferenceParams params) {
        IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();
        // Only keys that already exist are written, so the front-end cannot add new preferences;
        // the value is stored through toString.
        if (preferenceStore.contains(params.getPreferenceName())) {
            preferenceStore.setValue(params.getPreferenceName(), params.getPreferenceValue().toString());
        }

        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> handleHyperlink(LogViewerHandleHyperlinkParams params) {
        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        logFile.openHyperlink(params.getAttributeName(), params.getAttributeValues());

        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> toggleProjectAssociation(LogViewerToggleProjectAssociationParams params) {
        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Acts as a toggle: an existing association is cleared, otherwise the project recorded for
        // this path, if there is one, is linked.
        IProject project = logFile.getProject();
        if (project != null) {
            LogFileManager.INSTANCE.clearProjectAssociation(project);

            return CompletableFuture.completedFuture(null);
        }

        project = LogViewerProjectManager.INSTANCE.getProject(logFilePath);
        if (project == null) {
            return CompletableFuture.completedFuture(null);
        }

        LogFileManager.INSTANCE.associateProject(project, logFile.getFilePath());

        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerValidateSearchResponse>> validateSearch(LogViewerValidateSearchParams params) {
        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        LogViewerValidateSearchResponse response = logFile.isSupportedFile(params.getSearchText());

        return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
    }

    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerGetSearchMatchResponse>> getSearchMatch(LogViewerGetSearchMatchParams params) {
        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Both the direction and the anchor line are boxed, so a missing value from the front-end
        // ends the request instead of failing on unboxing.
        Boolean forward = params.isForward();
        if (forward == null) {
            return CompletableFuture.completedFuture(null);
        }

        Integer anchorLogLine = params.getAnchorLogLine();
        if (anchorLogLine == null) {
            return CompletableFuture.completedFuture(null);
        }

        return logFile.searchMatch(forward, anchorLogLine).thenApply(value -> {
            return PluginResponseWrapper.of(value);
        });
    }

    /**
     * Handle when the end user requests the list of matching search proposals.
     *
     * @param params The request parameters containing input text and the caret index.
     * @return The response that is sent back to the front-end.
     */
    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerComputeFilterProposalsResponse>> computeSearchProposals(LogViewerComputeFilterProposalsParams params) {
        if (params == null) {
            return null;
        }

        if (logFile == null) {
            return CompletableFuture.completedFuture(null);
        }

        LogViewerComputeFilterProposalsResponse response = logFile.computeFilterValues(params);
        return CompletableFuture.completedFuture(PluginResponseWrapper.of(response));
    }

    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerRefreshIndexingResponse>> refreshIndexing(LogViewerRefreshIndexingParams params) {
        if (logFile == null || params == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Completes asynchronously; the wrapping is done once the file's future completes.
        return logFile.refreshIndexing(params.isEnforceFullIndexing(), params.isHandleSimulatorAutoDetection()).thenApply(value -> {
            return PluginResponseWrapper.of(value);
        });
    }

    /**
     * Possible hook to be called when the current plugin is not needed anymore.
     */
    protected void close() {
        // The project record is cleared even if no file was ever opened.
        LogViewerProjectManager.INSTANCE.clearProject(logFilePath);

        if (logFile != null) {
            logFile.onClose();
        } else {
            // No file is attached yet, so the close is deferred: the next openFile sees this flag,
            // closes what it gets and reports cancel.
            pendingClose = true;
        }
    }

    /**
     * Handle when the user double-clicks on the time ruler
     *
     * @param params Contains the clicked time.
     */
    @Override
    public CompletableFuture<Void> handleTimeRulerDoubleClick(LogViewerHandleTimeRulerDoubleClickParams params) {
        if (logFile == null) {
            return null;
        }

        if (params == null) {
            return null;
        }

        // A null time means the waveform viewer could not show the clicked time, so the viewport
        // is not touched.
        Long resultTime = logFile.resolveRulerTime(params);
        if (resultTime == null) {
            return null;
        }

        // update the viewport and make the WaveView visible
        WViewport viewport = DVTVCDUtils.getInstance().getCurrentViewport();
        if (viewport == null) {
            return null;
        }

        IWorkbenchWindow window = Utils.getActiveWindow();
        if (window == null) {
            return null;
        }

        try {
            IWorkbenchPage page = window.getActivePage();
            if (page == null) {
                return null;
            }

            // Viewport and editor changes must run on the UI thread; asyncExec queues them and
            // returns before they happen, so the future completes first.
            Display.getDefault().asyncExec(() -> {
                viewport.placePrimaryCursor(resultTime);
                viewport.centerOn(resultTime);

                // The editor is looked up inside the UI task, using the project associated at the
                // moment the task runs.
                WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance().getEditor(logFile.getProject());
                page.bringToTop(inputWaveEditor);
            });
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<PluginResponseWrapper<LogViewerOpenDialogResponse>> openDialog(LogViewerOpenDialogParams params) {
        if (params == null) {
            return null;
        }

        LogViewerDialogType dialogType = params.getDialogType();
        if (dialogType == null) {
            return null;
        }

        String[] buttons = params.getButtons();
        if (buttons == null) {
            return null;
        }

        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            return null;
        }

        Display display = workbench.getDisplay();
        if (display == null) {
            return null;
        }

        final String[] pressedButton = new String[1];
        // syncExec blocks this thread until the modal dialog is closed, so pressedButton is filled
        // in before the response is built.
        display.syncExec(() -> {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            if (window == null) {
                return;
            }

            MessageDialog dialog = new MessageDialog(window.getShell(), params.getTitle(), null,
                    params.getMessage(), dialogType.getDialogImageType(), buttons, buttons.length - 1);
            dialog.open();

            int pressedButtonId = dialog.getReturnCode();
            // A dialog closed without pressing a button, for example with Escape, gives a code
            // outside the button range, and the response then carries null.
            if (pressedButtonId < 0 || pressedButtonId >= buttons.length) {
                return;
            }

            pressedButton[0] = buttons[pressedButtonId];
        });

        return CompletableFuture.completedFuture(PluginResponseWrapper.of(new LogViewerOpenDialogResponse(pressedButton[0])));
    }

    @Override
    public CompletableFuture<Void> goToPreference(LogViewerGoToPreferenceParams params) {
        if (params == null) {
            return CompletableFuture.completedFuture(null);
        }
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            return null;
        }

        Display display = workbench.getDisplay();
        if (display == null) {
            return null;
        }

        // The preferences dialog is opened asynchronously, so the request does not wait for the
        // user to close it.
        display.asyncExec(() -> {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            if (window == null) {
                return;
            }

            PreferencesUtil
                    .createPreferenceDialogOn(window.getShell(), "ro.evvono.dvt.LogViewerPreferencePage", null, null).open();
        });

        return CompletableFuture.completedFuture(null);
    }
}
