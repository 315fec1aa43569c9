/*
 * Gathers, as static string constants, the JSON-RPC method names the server uses when it sends
 * requests or notifications to the client. These include standard LSP names such as
 * window/showMessage and textDocument/publishDiagnostics, and extension names under dvt/,
 * verissimo/ and specador/. The enum's single constant holds no state, and callers read the fields
 * directly, so changing a string changes the wire name the client must handle.
 */
package ro.evvono.dvt.ls;

/**
 * Defines the message names sent by the LS server to the client.
 */
public enum LCMessageType {
  /**
   * This is the only constant, and no field belongs to it, since every name below is static.
   */
  INSTANCE;

  /**
   * Standard LSP names for dynamic capability registration; these strings must stay exactly as the
   * protocol defines them, or the client will not recognise the messages.
   */
  public static final String REGISTER_CAPABILITY = "client/registerCapability";
  public static final String UNREGISTER_CAPABILITY = "client/unregisterCapability";

  public static final String TELEMETRY_EVENT = "telemetry/event";
  public static final String SHOW_MESSAGE = "window/showMessage";
  public static final String SHOW_MESSAGE_REQUEST = "window/showMessageRequest";
  public static final String LOG_MESSAGE = "window/logMessage";
  public static final String APPLY_EDIT = "workspace/applyEdit";
  public static final String WORKSPACE_FOLDERS = "workspace/workspaceFolders";
  public static final String CONFIGURATION = "workspace/configuration";
  public static final String SHOW_DOCUMENT = "window/showDocument";
  public static final String PUBLISH_DIAGNOSTICS = "textDocument/publishDiagnostics";
  public static final String SEMANTIC_HIGHLIGHTING = "textDocument/semanticHighlighting";
  /**
   * The leading dollar sign marks a protocol-level LSP message, which a client may ignore when it
   * does not implement it.
   */
  public static final String NOTIFY_PROGRESS = "$/progress";
  /**
   * Names from here on are extensions, so the client needs its own handler registered under each
   * exact string.
   */
  public static final String CURRENT_DOCUMENT_POSITION = "dvt/currentDocumentPosition";
  public static final String UPDATE_BREADCRUMB = "dvt/breadcrumb/sendUpdate";
  public static final String REPORT_BUILD_STATUS = "dvt/build/status";
  public static final String CHANGE_BUILD_CONFIG = "dvt/build/changeBuildConfig";
  public static final String WORKSPACE_METADATA = "dvt/build/workspaceMetadata";
  public static final String WRITE_TO_BUILD_CONSOLE = "dvt/build/writeToBuildConsole";
  public static final String BUILD_LOG_FILE_LOCATION = "dvt/build/buildLogFileLocation";
  /**
   * Forms a set/clear pair with CLEAR_DB_OUT_OF_SYNC, so the client needs handlers for both
   * strings.
   */
  public static final String DB_OUT_OF_SYNC = "dvt/build/databaseOutOfSync";
  public static final String CLEAR_DB_OUT_OF_SYNC = "dvt/build/clearDatabaseOutOfSync";
  public static final String TRANSFER_RESOURCE = "dvt/source/transferResource";

  public static final String PING = "dvt/server/ping";
  /**
   * Verissimo names use their own verissimo/ prefix rather than dvt/.
   */
  public static final String VERISSIMO_REPORT_DIRTY_FILES = "verissimo/report/dirtyFiles";
  public static final String VERISSIMO_REPORT_SESSION_PARAMS = "verissimo/report/sessionParams";
  public static final String VERISSIMO_REPORT_STATE = "verissimo/state";

  public static final String VERISSIMO_UPDATE_REPORT = "verissimo/report/update";

  public static final String LAZY_TREE_VIEW = "dvt/view/lazyTree";
  
  public static final String UPDATE_DIAGRAM = "dvt/diagrams/updateDiagram";
  public static final String FOCUS_DIAGRAM_EDITOR = "dvt/diagrams/focusDiagramEditor";
  public static final String ANNOTATIONS = "dvt/showAnnotations";
  /**
   * The same string is bound as a client-to-server request in DiagramsService.refreshDiagram, so
   * one name travels in both directions, and changing it here does not alter that request binding.
   */
  public static final String REFRESH_DIAGRAMS = "dvt/diagrams/refreshDiagrams";

  public static final String LICENSE_UPDATE_GLOBAL_STATE = "dvt/license/updateGlobalState";
  public static final String LICENSE_UPDATE_CORE_STATE = "dvt/license/updateCoreState";
  public static final String LICENSE_WRITE_TO_CONSOLE = "dvt/license/writeToConsole";
  public static final String EXECUTE_COMMAND = "dvt/executeCommand";
  public static final String LICENSE_CHECKOUT_ERROR = "dvt/licenseCheckoutError";
  public static final String CLEAR_BUILD_CONSOLE = "dvt/clearBuildConsole";
  public static final String SHOW_MODAL_WITH_ACTIONS = "dvt/showModalWithActions";
  public static final String OPEN_FOLDER_IN_SYSTEM_EXPLORER = "dvt/openFolderInSystemExplorer";
  public static final String UPDATE_ENCRYPTED_DECORATION = "dvt/updateEncryptedDecoration";
  public static final String REVEAL_RANGE = "dvt/revealRange";
  /**
   * JavaScript diagrams get their own update name, separate from UPDATE_DIAGRAM.
   */
  public static final String UPDATE_JAVA_SCRIPT_DIAGRAM = "dvt/diagrams/updateJavaScriptDiagram";
  public static final String SET_EDITOR_BACKGROUND = "dvt/editor/setBackground";

  public static final String MEMORY_MONITOR_DISPLAY_ISSUE = "dvt/memoryMonitor/displayIssue";
  public static final String MEMORY_MONITOR_DISPLAY_DIAGNOSTIC = "dvt/memoryMonitor/displayDiagnostic";

  public static final String PROCESSING_REQUEST = "dvt/status/processingRequest";

  public static final String SET_READONLY = "dvt/editor/setReadonly";
  public static final String SAVE_DIRTY_FILES = "dvt/saveDirtyFiles";
  /**
   * Differs from SAVE_DIRTY_FILES only in its final path segment, and the two reach different
   * client handlers.
   */
  public static final String SAVE_FILES ="dvt/saveFiles";


  // Test helper notifications.
  public static final String TEST_DID_OPEN_COMPLETED = "dvt/editor/testDidOpenCompleted";
  /**
   * Despite the TEST_ constant name, the string itself carries no test marker.
   */
  public static final String TEST_XPL_COMPLETED = "dvt/exploratory/finishedExploration";

  public static final String TEST_UPDATE_INSPECT_CONTENT_COMPLETED = "dvt/editor/testDidUpdateInspectContentCompleted";

  /**
   * JSON-RPC method names are compared case-sensitively, so the lowercase logviewer here must
   * match the client exactly as written. The same holds for LOG_VIEWER_SET_CONTENT_FILTERS and
   * LOG_VIEWER_LOG_TO_CONSOLE, unlike the camel-case logViewer used by the other log viewer names.
   */
  public static final String TEST_LOGVIEWER_FINDING_JOB_DONE = "dvt/logviewer/testLogViewerFindingJobDone";

  public static final String TEST_DIAGNOSTICS_SENT = "dvt/testFinishedSendingDiagnostics";

  /**
   * Show and hide form a pair for the UVM elaboration views.
   */
  public static final String SHOW_UVM_ELAB_VIEWS = "dvt/uvmElaboration/showViews";
  public static final String HIDE_UVM_ELAB_VIEWS = "dvt/uvmElaboration/hideViews";

  // Verissimo autocorrect
  public static final String VAC_BEFORE_HAND_USER_INPUT = "verissimo/autocorrect/beforeHandUserInput";
  /**
   * Every autocorrect name except VERISSIMO_SOURCE_CHANGED sits under verissimo/autocorrect/.
   */
  public static final String VAC_READ_ONLY_FILES_USER_INPUT = "verissimo/autocorrect/readOnlyFilesUserInput";
  public static final String VAC_USER_INPUT = "verissimo/autocorrect/userInput";
  public static final String VAC_UNDO = "verissimo/autocorrect/undo";
  public static final String VERISSIMO_SOURCE_CHANGED = "verissimo/sourceChanged";
  public static final String VERISSIMO_STOP_AUTOCORRECT_GUI = "verissimo/autocorrect/stop";

  public static final String RUN_TASK = "dvt/tasks/run";
  public static final String IS_VALID_TASK = "dvt/tasks/isValid";

  public static final String WITH_PROGRESS = "dvt/withProgress";

  public static final String REPORT_ISSUE_NOTIFICATION = "dvt/build/reportBuildIssue";

  public static final String UPDATE_COMPILED_DECORATION = "dvt/updateCompiledDecoration";
  
  /**
   * Specador uses its own specador/ prefix.
   */
  public static final String SPECADOR_UPDATE_PREVIEW = "specador/livePreview/update";

  /**
   * Wave viewer names share the dvt/waveViewer/ prefix, and OPEN_WAVEFORM_VIEWER below belongs to
   * the same group.
   */
  public static final String WAVE_RENDER = "dvt/waveViewer/render";
  public static final String DST_CONVERSION_DONE = "dvt/waveViewer/dstConversionDone";
  public static final String DST_REFRESH_DONE = "dvt/waveViewer/dstRefreshDone";
  public static final String UPDATE_SIGNALS_TABLE = "dvt/waveViewer/updateSignalsTable";
  public static final String INIT_SIGNALS_TABLE = "dvt/waveViewer/initSignalsTable";
  public static final String REVEAL_IN_WAVE = "dvt/waveViewer/revealInWave";
  public static final String WAVE_SET_INPUT = "dvt/waveViewer/waveSetInput";
  public static final String WAVEFORM_UPDATE_LOG_VIEWER_ACTION_BUTTON = "dvt/waveViewer/updateLogViewerActionButton";
  public static final String WAVEFORM_HANDLE_CONVERSION_ERROR = "dvt/waveViewer/handleConversionError";
  public static final String WAVEFORM_EXTERNAL_CONVERT_TO_DST_TEXT = "dvt/waveViewer/externalConvertToDSTProgressBarText";

  public static final String SNIPPETS_BODY = "dvt/snippets/getBody";
  public static final String INSERT_SNIPPET_BODY = "dvt/snippets/insertBody";

  public static final String OPEN_WAVEFORM_VIEWER = "dvt/waveViewer/openWaveViewer";

  /**
   * Must stay equal to the method string annotated on
   * InspectViewLanguageClientExtension.updateInspectViewContent, since both name the same
   * notification.
   */
  public static final String UPDATE_INSPECT_VIEW_CONTENT = "dvt/inspectView/updateContent";

  public static final String NOTIFY_WEBVIEW = "dvt/view/notifyWebview";
  public static final String SHOW_LOCATIONS = "dvt/showLocations";

  // LogViewer notifications
  public static final String LOG_VIEWER_UPDATE_ENTRIES = "dvt/logViewer/updateEntries";
  public static final String LOG_VIEWER_UPDATE_FULL_INDEX_STATE = "dvt/logViewer/updateFullIndexState";
  public static final String LOG_VIEWER_UPDATE_PROJECT_ASSOCIATION = "dvt/logViewer/updateProjectAssociation";
  public static final String LOG_VIEWER_UPDATE_RESULTS_NUMBER = "dvt/logViewer/updateResultsNumber";
  public static final String LOG_VIEWER_UPDATE_INDEXING_PROGRESS = "dvt/logViewer/updateIndexingProgress";
  public static final String LOG_VIEWER_UPDATE_HYPERLINKS = "dvt/logViewer/updateHyperlinks";
  public static final String LOG_VIEWER_SET_CURRENT_LOG_FILE = "dvt/logViewer/setCurrentLogFile";
  public static final String LOG_VIEWER_SET_CONTENT_FILTERS = "dvt/logviewer/setContentFilters";
  public static final String LOG_VIEWER_LOG_TO_CONSOLE = "dvt/logviewer/logToConsole";
  /**
   * Search names live under dvt/search/ rather than the log viewer prefix, even though they sit in
   * this group.
   */
  public static final String SEARCH_INCREMENTAL_RESPONSE = "dvt/search/incrementalResponse";
  public static final String SEARCH_END = "dvt/search/end";

}
