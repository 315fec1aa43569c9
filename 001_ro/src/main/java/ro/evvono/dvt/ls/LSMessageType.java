/*
 * Holds the method names that the language server and its client exchange, as string constants
 * kept in one place so every sender and handler spells them the same way. The values fall into
 * families by prefix. Some are the Language Server Protocol's own names, such as "initialize" or
 * "textDocument/hover". Others are extension names under "dvt/", "verissimo/" and "specador/", and
 * there is also a dotted "dvt." family. Each field is a static final String set from a literal,
 * which makes it a compile-time constant: it can serve as a switch case label, and it is copied
 * into the code of every class that reads it. The CUSTOM_COMMANDS set gathers a handful of these
 * names for membership tests.
 */
package ro.evvono.dvt.ls;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Declared as an enum with one constant, yet it has no instance fields or methods. Every name
 * below is static, so code reads it as LSMessageType.HOVER without going through INSTANCE.
 */
public enum LSMessageType {
    /**
     * The only enum constant. Java requires enum constants to come before any other member, which
     * is why it sits above the fields. Enum constants are created before the other static
     * initializers run, but the String fields are constant variables and get their values first,
     * so they are readable at any point.
     */
    INSTANCE;

    /**
     * Lifecycle names from the Language Server Protocol. The client sends the initialize request
     * first and follows it with the initialized notification once the reply arrives; other traffic
     * is expected only after that exchange.
     */
    public static final String INITIALIZE                                           = "initialize";
    public static final String INITIALIZED                                          = "initialized";
    /**
     * Shutdown is a request that gets a reply, and exit is the notification that follows it. Under
     * the protocol the pair runs in that order: shutdown, then exit.
     */
    public static final String SHUTDOWN                                             = "shutdown";
    public static final String EXIT                                                 = "exit";


    /**
     * Workspace-scoped protocol names. executeCommand carries a command identifier in its
     * parameters rather than in the method name, so one handler for this name has to dispatch on
     * that identifier.
     */
    public static final String EXECUTE_COMMAND                                      = "workspace/executeCommand";
    public static final String SYMBOL                                               = "workspace/symbol";
    /**
     * All three are notifications in the protocol, so a handler sends no response for them.
     */
    public static final String DID_CHANGE_CONFIGURATION                             = "workspace/didChangeConfiguration";
    public static final String DID_CHANGE_WATCHED_FILES                             = "workspace/didChangeWatchedFiles";
    public static final String DID_CHANGE_WORKSPACE_FOLDERS                         = "workspace/didChangeWorkspaceFolders";

    //   TEXT DOCUMENT METHODS
    public static final String COMPLETION                                           = "textDocument/completion";
    /**
     * Completion resolve uses its own completionItem/ prefix rather than textDocument/, so
     * grouping or routing by the textDocument/ prefix would miss it. It follows a
     * textDocument/completion reply and fills in details for one item.
     */
    public static final String RESOLVE_COMPLETION_ITEM                              = "completionItem/resolve";
    public static final String HOVER                                                = "textDocument/hover";
    public static final String SIGNATURE_HELP                                       = "textDocument/signatureHelp";
    /**
     * Declaration, definition, typeDefinition and implementation all take a document position and
     * answer with locations. They differ only in which related symbol is looked up.
     */
    public static final String DECLARATION                                          = "textDocument/declaration";
    public static final String DEFINITION                                           = "textDocument/definition";
    public static final String TYPE_DEFINITION                                      = "textDocument/typeDefinition";
    public static final String IMPLEMENTATION                                       = "textDocument/implementation";
    public static final String REFERENCES                                           = "textDocument/references";
    public static final String DOCUMENT_HIGHLIGHT                                   = "textDocument/documentHighlight";
    public static final String DOCUMENT_SYMBOL                                      = "textDocument/documentSymbol";
    public static final String CODE_ACTION                                          = "textDocument/codeAction";
    public static final String CODE_LENS                                            = "textDocument/codeLens";
    public static final String FORMATTING                                           = "textDocument/formatting";
    public static final String RANGE_FORMATTING                                     = "textDocument/rangeFormatting";
    public static final String ON_TYPE_FORMATTING                                   = "textDocument/onTypeFormatting";
    public static final String RENAME                                               = "textDocument/rename";
    /**
     * Document synchronization notifications. didOpen comes first, then any number of didChange,
     * then didClose for the same document; didSave and the willSave pair can occur while it is
     * open.
     */
    public static final String DID_OPEN                                             = "textDocument/didOpen";
    public static final String DID_CHANGE                                           = "textDocument/didChange";
    public static final String DID_CLOSE                                            = "textDocument/didClose";
    public static final String DID_SAVE                                             = "textDocument/didSave";
    public static final String WILL_SAVE                                            = "textDocument/willSave";
    /**
     * Unlike willSave, willSaveWaitUntil is a request: the client waits for a reply that may carry
     * text edits to apply before saving.
     */
    public static final String WILL_SAVE_WAIT_UNTIL                                 = "textDocument/willSaveWaitUntil";
    public static final String DID_RENAME                                           = "textDocument/didRename";
    public static final String DOCUMENT_LINK                                        = "textDocument/documentLink";
    /**
     * Like completion resolve, link resolve sits under its own documentLink/ prefix and follows a
     * textDocument/documentLink reply.
     */
    public static final String DOCUMENT_LINK_RESOLVE                                = "documentLink/resolve";

    /**
     * documentColor finds colors in a document, and colorPresentation then asks how one chosen
     * color should be written back as text.
     */
    public static final String DOCUMENT_COLOR                                       = "textDocument/documentColor";
    public static final String COLOR_PRESENTATION                                   = "textDocument/colorPresentation";
    public static final String FOLDING_RANGE                                        = "textDocument/foldingRange";
    public static final String PREPARE_RENAME                                       = "textDocument/prepareRename";
    /**
     * Type hierarchy works in two steps: prepareTypeHierarchy returns items for a position, and
     * those items are then passed to the supertypes or subtypes request. The call hierarchy names
     * below follow the same prepare-then-expand order.
     */
    public static final String PREPARE_TYPE_HIERARCHY                               = "textDocument/prepareTypeHierarchy";
    public static final String TYPE_HIERARCHY_SUPERTYPES                            = "typeHierarchy/supertypes";
    public static final String TYPE_HIERARCHY_SUBTYPES                              = "typeHierarchy/subtypes";
    public static final String PREPARE_CALL_HIERARCHY                               = "textDocument/prepareCallHierarchy";
    public static final String CALL_HIERARCHY_INCOMING_CALLS                        = "callHierarchy/incomingCalls";
    public static final String CALL_HIERARCHY_OUTGOING_CALLS                        = "callHierarchy/outgoingCalls";
    public static final String SELECTION_RANGE                                      = "textDocument/selectionRange";
    /**
     * The constant's name says highlight, but the value is the protocol's semantic tokens range
     * request, so search by the value string rather than by the word in the name.
     */
    public static final String SEMANTIC_HIGHLIGHT_RANGE                             = "textDocument/semanticTokens/range";
    /**
     * Follows a codeAction reply to fill in a single action later, under the codeAction/ prefix.
     */
    public static final String CODE_ACTION_RESOLVE                                  = "codeAction/resolve";

    //    CUSTOM FEATURES

    public static final String OPEN_CREATE_CALL                                     = "dvt/breadcrumb/openCreateCall";


    /**
     * Breadcrumb names, like OPEN_CREATE_CALL just above, share the dvt/breadcrumb/ prefix. The
     * client must send the same full string, since nothing here maps one spelling to another.
     */
    public static final String OPEN_FIELD_DECLARATION                               = "dvt/breadcrumb/openFieldDeclaration";
    public static final String OPEN_INSTANCE                                        = "dvt/breadcrumb/openInstance";
    public static final String SELECT_OTHER_INSTANCE                                = "dvt/breadcrumb/selectOtherInstance";
    public static final String UPDATE_BREADCRUMB                                    = "dvt/breadcrumb/update";
    /**
     * The inspect entry uses its own dvt/inspect/ segment even though it sits among the breadcrumb
     * names.
     */
    public static final String INITIALIZE_INSPECT_CONTENT                           = "dvt/inspect/initializeContent";
    public static final String UPDATE_SOI_BREADCRUMB                                = "dvt/breadcrumb/updateSOIBreadcrumb";
    public static final String BREADCRUMB_QUICKPICK                                 = "dvt/breadcrumb/quickpick";



    /**
     * The codeFactory names give setting an input, clearing it and loading a template a method
     * name each, all under dvt/codeFactory/.
     */
    public static final String SET_FACTORY_INPUT                                    = "dvt/codeFactory/setFactoryInput";
    public static final String CLEAR_FACTORY_INPUT                                  = "dvt/codeFactory/clearFactoryInput";
    public static final String LOAD_CODE_FACTORY_TEMPLATE                           = "dvt/codeFactory/loadTemplate";
    /**
     * This value differs from GET_SETTERS_GETTERS further down only in its separators:
     * "dvt/contentAssist/getAllSettersGetters" here versus
     * "dvt.contentAssist.getAllSettersGetters" there. They are distinct strings, and a lookup of
     * one never matches the other.
     */
    public static final String GET_ALL_SETTERS_GETTERS                              = "dvt/contentAssist/getAllSettersGetters";
    /**
     * SCAN_LIBRARIES and RESOLVE_MODULE are also in CUSTOM_COMMANDS, so a contains check on that
     * set returns true for both.
     */
    public static final String SCAN_LIBRARIES                                       = "dvt/contentAssist/scanLibraries";
    public static final String RESOLVE_MODULE                                       = "dvt/contentAssist/resolveModule";
    public static final String INSERT_SETTERS_GETTERS                               = "dvt/contentAssist/insertSettersGetters";
    public static final String GET_ALL_OVERRIDE_CANDIDATES                          = "dvt/contentAssist/getAllOverrideCandidates";
    public static final String INSERT_OVERRIDE_CANDIDATES                           = "dvt/contentAssist/insertOverrideCandidates";

    /**
     * This entry sits under dvt/editor/, apart from the dvt/textEditor/ prefix used by
     * AFTER_CODE_ACTION and CHANGE_ACTIVE_EDITOR.
     */
    public static final String INACTIVE_CODE_BACKGROUND                             = "dvt/editor/inactiveCodeBackground";
    /**
     * Names from here to SHOW_PVLOG_MAPPED_FILE share dvt/hyperlinks/ and differ only in the last
     * segment, so handlers must compare the whole string.
     */
    public static final String SUPER_IMPLEMENTATION                                 = "dvt/hyperlinks/superImplementation";
    public static final String SHOW_CONNECTED_TLM_PORTS                             = "dvt/hyperlinks/showConnectedTLMPorts";
    public static final String ENTITY_DECLARATION                                   = "dvt/hyperlinks/entityDeclaration";
    public static final String JUMP_TO_CASE_BRANCH                                  = "dvt/hyperlinks/jumpToCaseBranch";
    public static final String ARCHITECTURE_DECLARATION                             = "dvt/hyperlinks/architectureDeclaration";
    public static final String COMPONENT_DECLARATION                                = "dvt/hyperlinks/componentDeclaration";
    public static final String OPEN_ENCLOSING_FILE                                  = "dvt/hyperlinks/openEnclosingFile";
    public static final String SHOW_FIRST_IMPLEMENTATION                            = "dvt/hyperlinks/showFirstImplementation";
    public static final String SHOW_DETERMINANT                                     = "dvt/hyperlinks/showDeterminant";
    public static final String SHOW_WHEN_SUBTYPE                                    = "dvt/hyperlinks/showWhenSubtype";
    public static final String JUMP_TO_ASSIGNMENT                                   = "dvt/hyperlinks/jumpToAssignment";
    public static final String JUMP_TO_STATE_MACHINE                                = "dvt/hyperlinks/jumpToStateMachine";
    public static final String JUMP_TO_MATCHING_PAIR                                = "dvt/hyperlinks/jumpToMatchingPair";
    public static final String SELECT_TO_MATCHING_PAIR                              = "dvt/hyperlinks/selectToMatchingPair";
    public static final String SHOW_PVLOG_MAPPED_FILE                               = "dvt/hyperlinks/showPVlogMappedFile";
    /**
     * Unlike its neighbour SHOW_PVLOG_MAPPED_FILE, this value has no hyperlinks segment: it is
     * "dvt/getPVlogMappedFilesPair", directly under dvt/.
     */
    public static final String GET_PVLOG_MAPPED_FILES_PAIR                          = "dvt/getPVlogMappedFilesPair";
    /**
     * Both macro names are members of CUSTOM_COMMANDS.
     */
    public static final String EXPAND_MACRO                                         = "dvt/macros/expand";
    public static final String COLLAPSE_MACRO                                       = "dvt/macros/collapse";
    /**
     * Six names share dvt/references/. Only the last path segment tells them apart, so handlers
     * must compare the whole string.
     */
    public static final String SHOW_READERS                                         = "dvt/references/showReaders";
    public static final String SHOW_WRITERS                                         = "dvt/references/showWriters";
    public static final String SHOW_CONSTRAINTS                                     = "dvt/references/showConstraints";
    public static final String SHOW_INSTANCES                                       = "dvt/references/showInstances";
    public static final String SHOW_EMITTERS                                        = "dvt/references/showEmitters";
    public static final String SHOW_BINDINGS                                        = "dvt/references/showBindings";
    /**
     * These two names sit under dvt/waivers/, as does GET_COMPILE_WAIVERS further down.
     * WAIVE_WIZARD uses the dotted "dvt.waivers." form instead, so a check for this prefix does
     * not include it.
     */
    public static final String APPLY_WAIVERS                                        = "dvt/waivers/applyWaivers";
    public static final String ADD_NEW_WAIVER                                       = "dvt/waivers/addWaiver";
    /**
     * lazyTree sits directly under dvt/ with no second segment.
     */
    public static final String LAZY_TREE                                            = "dvt/lazyTree";

    /**
     * Three view names share dvt/views/.
     */
    public static final String UNREGISTER_VIEW                                      = "dvt/views/unregister";
    public static final String CHANGE_VIEW_VISIBILITY                               = "dvt/views/changeVisibility";
    public static final String VALIDATE_VIEW_INPUT                                  = "dvt/views/validateInput";
    public static final String ROUNDTRIPS_BENCHMARK                                 = "dvt/benchmark/roundtrips";
    /**
     * Although it mentions callHierarchy, the value starts with dvt/. It never matches the
     * protocol's callHierarchy/incomingCalls or callHierarchy/outgoingCalls names, or a check for
     * the callHierarchy/ prefix.
     */
    public static final String SHOW_UVM_SEQUENCE_TREE                               = "dvt/callHierarchy/showUVMSequenceTree";
    public static final String COLOR_THEME_CHANGED                                  = "dvt/colorThemeChanged";
    public static final String GET_COMPILE_WAIVERS                                  = "dvt/waivers/getCompileWaivers";
    /**
     * Although it is listed among dvt/ entries, this value uses the textDocument/ prefix, so any
     * code that treats every textDocument/ name the same way also catches this one.
     */
    public static final String MULTIPLE_DID_SAVE                                    = "textDocument/didSaveMultipleFiles";
    public static final String CHANGE_VISIBLE_EDITORS                               = "dvt/changeVisibleEditors";
    /**
     * Init, request and notification share dvt/eagerView/ and differ only in the last segment.
     */
    public static final String INIT_EAGER_VIEW                                      = "dvt/eagerView/init";
    public static final String EAGER_VIEW_REQUEST                                   = "dvt/eagerView/request";
    public static final String EAGER_VIEW_NOTIFICATION                              = "dvt/eagerView/notification";


    /**
     * Names from here start with verissimo/ and are grouped by a second segment such as session,
     * lint, waive or generate. The three autocorrect names further down share the verissimo/
     * prefix.
     */
    public static final String VERISSIMO_START_SESSION                              = "verissimo/session/start";
    public static final String VERISSIMO_LINT_CURRENT_FILE                                  = "verissimo/lint/file";
    public static final String VERISSIMO_CLEAR_PROBLEMS                             = "verissimo/lint/clearProblems";
    public static final String VERISSIMO_IMPORT_SESSION                             = "verissimo/session/import";
    public static final String VERISSIMO_CLOSE_SESSION                              = "verissimo/session/close";
    public static final String VERISSIMO_RERUN                                      = "verissimo/lint/rerun";
    public static final String VERISSIMO_STOP_LINT                                  = "verissimo/lint/stop";
    public static final String VERISSIMO_WAIVE_CHECK                                = "verissimo/waive/check";
    public static final String VERISSIMO_WAIVE_ERROR                                = "verissimo/waive/error";
    public static final String VERISSIMO_WAIVE_ERROR_INLINE                         = "verissimo/waive/errorInline";
    public static final String VERISSIMO_VALIDATE_INLINE_WAIVER                     = "verissimo/waive/validateInlineWaiver";
    /**
     * verissimo/generate is a leading part of verissimo/generate/report. Matching names with
     * startsWith instead of equals would send the report request to this name's handler:
     * "verissimo/generate/report".startsWith("verissimo/generate") is true.
     */
    public static final String VERISSIMO_GENERATE                                   = "verissimo/generate";
    public static final String VERISSIMO_RULESET_EDITOR                             = "verissimo/openRulesetEditor";
    public static final String VERISSIMO_GENERATE_HTML_REPORT                       = "verissimo/generate/report";
    public static final String VERISSIMO_PREV_CHECKS                                = "verissimo/prevChecks";
    public static final String VERISSIMO_PREDEFINED_RULESETS                        = "verissimo/predefinedRulesets";
    public static final String VERISSIMO_GET_RULESET_CHECKS                         = "verissimo/ruleset/checks/get";
    public static final String VERISSIMO_GET_STATE                                  = "verissimo/state/get";
    public static final String VERISSIMO_GET_CONFIGURATION                          = "verissimo/configuration/get";
    /**
     * isCompare, isInChangesMode and switchMode share verissimo/lint/ with the lint names above.
     */
    public static final String VERISSIMO_IS_COMPARE                                 = "verissimo/lint/isCompare";
    public static final String VERISSIMO_IS_IN_CHANGES_MODE                         = "verissimo/lint/isInChangesMode";
    public static final String VERISSIMO_SWITCH_MODE                                = "verissimo/lint/switchMode";


    /**
     * Names from here to SPECADOR_IS_MAKE_INSTALLED all start with specador/ and have no further
     * segment.
     */
    public static final String SPECADOR_GENERATE_DOCUMENTATION                      = "specador/generateDocumentation";
    public static final String SPECADOR_GENERATE_MARKDOWN_FILE                      = "specador/generateMarkdownFile";
    public static final String SPECADOR_GENERATE_PREVIEW                            = "specador/generatePreview";
    public static final String SPECADOR_GET_HTML_FROM_MARKDOWN                      = "specador/getHTMLFromMarkdown";
    public static final String SPECADOR_EDIT_PREFERENCES                            = "specador/editPreferences";
    public static final String SPECADOR_GET_LIBRARIES_API                           = "specador/getLibrariesAPI";
    public static final String SPECADOR_GET_ELANG_PACKAGES                          = "specador/getELangPackages";
    public static final String SPECADOR_HAS_TOP_MODULES_DECLARED                    = "specador/hasTopModulesDeclared";
    /**
     * The two live-preview values drop the get that the constant names carry:
     * "specador/livePreviewAdditionalInfo" and "specador/livePreviewFullPath".
     */
    public static final String SPECADOR_GET_LIVE_PREVIEW_ADDITIONAL_INFO            = "specador/livePreviewAdditionalInfo";
    public static final String SPECADOR_GET_LIVE_PREVIEW_FULL_PATH                  = "specador/livePreviewFullPath";
    public static final String SPECADOR_IS_PROJECT_BUILT                            = "specador/isProjectBuilt";
    public static final String SPECADOR_UNREGISTER_LISTENER                         = "specador/unregisterListener";
    public static final String SPECADOR_IS_LATEXMK_INSTALLED                        = "specador/isLatexmkInstalled";
    public static final String SPECADOR_IS_MAKE_INSTALLED                           = "specador/isMakeInstalled";

    /**
     * The dvt/diagrams/ family runs to SYNC_DIAGRAM_WITH_BC, then resumes with
     * CHANGE_BITFIELD_VIEW_MODE after four names placed directly under dvt/.
     */
    public static final String SHOW_DIAGRAM                                         = "dvt/diagrams/showDiagram";
    public static final String APPLY_DIAGRAM_PREFS                                  = "dvt/diagrams/applyDiagramPrefs";
    public static final String MANAGE_DIAGRAM_FILTERS                               = "dvt/diagrams/manageDiagramFilters";
    public static final String CLICK_IN_DIAGRAM                                     = "dvt/diagrams/clickInDiagram";
    public static final String DIAGRAM_ACTION                                       = "dvt/diagrams/diagramAction";
    public static final String CLOSE_DIAGRAM_EDITOR                                 = "dvt/diagrams/closeDiagramEditor";
    public static final String SAVE_DIAGRAM_AS_SVG                                  = "dvt/diagrams/saveDiagramAsSVG";
    public static final String COPY_BITFIELD_TABLE                                  = "dvt/diagrams/copyBitFieldTable";
    public static final String COPY_FSM_TRANSITIONS_TABLE                           = "dvt/diagrams/copyFSMTransitionsTable";
    public static final String REFRESH_DIAGRAMS                                     = "dvt/diagrams/refreshDiagrams";
    public static final String DIAGRAM_QUICK_SEARCH                                 = "dvt/diagrams/quickSearch";
    public static final String SYNC_DIAGRAM_WITH_BC                                 = "dvt/diagrams/syncDiagramWithBC";
    public static final String GET_ALL_SEMANTIC_SEARCH_QUERIES                      = "dvt/getAllSemanticSearchQueries";
    public static final String COPY_QUALIFIED_NAME                                  = "dvt/copyQualifiedName";
    public static final String COPY_HIERARCHY_PATH                                  = "dvt/copyHierarchyPath";
    public static final String GET_PATH_TO_SIGNAL                                   = "dvt/getPathToSignal";
    public static final String CHANGE_BITFIELD_VIEW_MODE                            = "dvt/diagrams/changeBitfieldViewMode";
    /**
     * The build-config entry uses a dvt/buildConfig/ segment of its own.
     */
    public static final String SHOW_BC_QUICK_REFERENCE                              = "dvt/buildConfig/showQuickReference";

    /**
     * AFTER_CODE_ACTION is in CUSTOM_COMMANDS; its dotted counterpart AFTER_QUICK_PICK_CODE_ACTION
     * is not.
     */
    public static final String AFTER_CODE_ACTION                                    = "dvt/textEditor/afterCodeAction";
    /**
     * Four names sit under dvt/test/. TEST_WAVE_CLICK_AT_TIME and TEST_LOG_VIEWER_CURRENT_ENTRIES
     * further down carry TEST in their constant names, but their values sit under the wave viewer
     * and log viewer prefixes, so a dvt/test/ prefix check misses them.
     */
    public static final String TEST_ADDITIONAL_SYMBOLS_INFO                         = "dvt/test/symbols/additionalInfo";
    public static final String TEST_PREPROCESSED_FILES_INFO                         = "dvt/test/preprocessedFilesInfo";
    public static final String TEST_CMD_FILE_CALLS                                  = "dvt/test/cmdFileCalls";
    public static final String TEST_BULK_SEARCH                                     = "dvt/test/bulkSearch";
    /**
     * CHANGE_ACTIVE_EDITOR shares dvt/textEditor/ with AFTER_CODE_ACTION.
     */
    public static final String CHANGE_ACTIVE_EDITOR                                 = "dvt/textEditor/changeActiveEditor";

    /**
     * Six names sit directly under dvt/ with no family segment.
     */
    public static final String CURSOR_MOVE                                          = "dvt/cursorMove";
    public static final String FIX_DB_OUT_OF_SYNC                                   = "dvt/fixDatabaseOutOfSync";
    public static final String UPDATE_EDITOR_OPTIONS                                = "dvt/updateEditorOptions";
    public static final String FULL_DESIGN_ELABORATION                              = "dvt/fullDesignElaboration";
    public static final String UVM_RUNTIME_PRINT_STACKTRACE                         = "dvt/uvmRuntimePrintStacktrace";
    public static final String WORKSPACE_STATE_CHANGE                               = "dvt/workspaceStateChange";

    /**
     * Wave viewer names share dvt/waveViewer/, with the single exception noted below.
     */
    public static final String OPEN_WAVE_VIEWER_EDITOR                              = "dvt/waveViewer/openWaveViewerEditor";
    public static final String CLOSE_WAVE_VIEWER_EDITOR                             = "dvt/waveViewer/closeWaveViewerEditor";
    public static final String CANCEL_DST_CONVERSION                                = "dvt/waveViewer/cancelDstConversion";
    public static final String SHOW_WAVES                                           = "dvt/waveViewer/showWaves";
    public static final String ZOOM_WAVES                                           = "dvt/waveViewer/zoomWaves";
    public static final String UPDATE_MODEL                                         = "dvt/waveViewer/updateModel";
    public static final String PAN_WAVES                                            = "dvt/waveViewer/panWaves";
    public static final String WAVE_SLIDER_ACTION                                   = "dvt/waveViewer/waveSliderAction";
    public static final String WAVE_CHANGE_COLOR                                    = "dvt/waveViewer/waveChangeColor";
    public static final String WAVE_CHANGE_RADIX                                    = "dvt/waveViewer/waveChangeRadix";
    public static final String WAVE_CURSOR_ACTION                                   = "dvt/waveViewer/waveCursorAction";
    public static final String WAVE_JUMP_TO_EDGE                                    = "dvt/waveViewer/waveJumpToEdge";
    public static final String WAVE_JUMP_TO_TIME                                    = "dvt/waveViewer/waveJumpToTime";
    public static final String TEST_WAVE_CLICK_AT_TIME                              = "dvt/waveViewer/testWaveClickAtTime";
    public static final String WAVE_ZOOM_TO_FIT_CURSORS                             = "dvt/waveViewer/waveZoomToFitCursors";
    public static final String WAVE_ZOOM_TO_FIT_CANVAS                              = "dvt/waveViewer/waveZoomToFitCanvas";
    /**
     * This value uses dvt/waveformViewer/ rather than dvt/waveViewer/, so a prefix check for the
     * wave viewer family does not include it.
     */
    public static final String WAVEFORM_VIEWER_ZOOM_TO_FIT_TIMES                    = "dvt/waveformViewer/zoomToFitTimes";
    public static final String WAVE_REFRESH_ACTION                                  = "dvt/waveViewer/waveRefreshAction";
    public static final String WAVE_DIAGRAM_SELECTION_COORDS                        = "dvt/waveViewer/waveDiagramSelectionCoords";
    public static final String WAVE_ZOOM_TO_SELECTION                               = "dvt/waveViewer/waveZoomToSelection";
    public static final String WAVE_VIEWER_TEXT_EDITOR_ACTION                       = "dvt/waveViewer/waveViewerTextEditorAction";
    public static final String WAVEFORM_VIEWER_CREATE_WAVE_DROM_DIAGRAM             = "dvt/waveViewer/waveformViewerCreateWaveDromDiagram";
    public static final String WAVEFORM_LOG_VIEWER_ACTION                           = "dvt/waveViewer/waveformLogViewerAction";

    /**
     * Code template names share dvt/codeTemplates/.
     */
    public static final String GET_CODE_TEMPLATES                                   = "dvt/codeTemplates/getCodeTemplates";
    public static final String EDIT_CODE_TEMPLATE                                   = "dvt/codeTemplates/editCodeTemplate";
    public static final String REMOVE_CODE_TEMPLATES                                = "dvt/codeTemplates/removeCodeTemplates";
    /**
     * Constant name and value differ: RESTORE_DEFAULT_CODE_TEMPLATES maps to
     * "dvt/codeTemplates/restoreCodeTemplates".
     */
    public static final String RESTORE_DEFAULT_CODE_TEMPLATES                       = "dvt/codeTemplates/restoreCodeTemplates";

    /**
     * The check and error variants differ only in the third segment, under verissimo/autocorrect/.
     */
    public static final String VERISSIMO_AUTOCORRECT_CHECK_COMPUTE_EDITS            = "verissimo/autocorrect/check/computeEdits";
    public static final String VERISSIMO_AUTOCORRECT_ERROR_COMPUTE_EDITS            = "verissimo/autocorrect/error/computeEdits";
    public static final String VERISSIMO_CANCEL_AUTOCORRECT                         = "verissimo/autocorrect/cancel";

    /**
     * GET_DEBUGGER_PROVIDER_PORT and GET_ALL_UVM_TESTS share dvt/debug/ with the two breakpoint
     * names further down.
     */
    public static final String GET_DEBUGGER_PROVIDER_PORT                           = "dvt/debug/getDebuggerProviderPort";
    public static final String CANCEL_WITH_PROGRESS                                 = "dvt/cancelWithProgress";
    /**
     * This value uses the codeAction/ prefix like CODE_ACTION_RESOLVE, so code routing everything
     * under codeAction/ to one handler would receive both.
     */
    public static final String RESOLVE_QUICK_PICK_CODE_ACTION                       = "codeAction/resolveQuickPickCodeAction";
    public static final String GET_ALL_UVM_TESTS                                    = "dvt/debug/getAllUVMTests";
    /**
     * Statistics names share dvt/projectStatistics/.
     */
    public static final String COLLECT_PROJECT_STATISTICS                           = "dvt/projectStatistics/collect";
    public static final String GET_PROJECT_STATISTICS_OPTIONS                       = "dvt/projectStatistics/getOptions";

    public static final String GENERATE_BUILD_REPORT_FILE                           = "dvt/build/generateBuildReportFile";
    /**
     * Constant name and value differ: BUILD_WITH_PARSER_PROFILE maps to
     * "dvt/build/buildParserProfile".
     */
    public static final String BUILD_WITH_PARSER_PROFILE                            = "dvt/build/buildParserProfile";

    /**
     * These three console names sit under dvt/build/, alongside the two build names above.
     */
    public static final String CREATE_PRECOMPILED_CONSOLE                           = "dvt/build/createPrecompiledConsole";
    public static final String WRITE_TO_PRECOMPILED_CONSOLE                         = "dvt/build/writeToPrecompiledConsole";
    public static final String CLEAR_PRECOMPILED_CONSOLE                            = "dvt/build/clearPrecompiledConsole";

    /**
     * OPEN_UVM_FIELD_EDITOR's value ends in getUVMFieldEditor, not in an open verb.
     */
    public static final String OPEN_UVM_FIELD_EDITOR                                = "dvt/uvmFieldEditor/getUVMFieldEditor";
    public static final String INSERT_REGISTERED_UVM_FIELDS                         = "dvt/uvmFieldEditor/insertRegisteredFields";

    public static final String COMPLETION_FOR_ADDITIONAL_ARGUMENTS_IN_SELECT_VH_TOP = "dvt/contentAssist/completionForAdditionalArgumentsInSelectVHTop";
    public static final String COMPLETION_FOR_CONDITION_IN_BREAKPOINT_PROPERTIES    = "dvt/contentAssist/completionForConditionInBreakpointProperties";

    /**
     * Both verification hierarchy names share dvt/verificationHierarchy/; the next one sits under
     * dvt/selectVHTop/ instead.
     */
    public static final String VERIFICATION_HIERARCHY_TOPS                          = "dvt/verificationHierarchy/getTops";
    public static final String VERIFICATION_HIERARCHY_RESET_TOP                     = "dvt/verificationHierarchy/resetTop";

    public static final String ANALYZE_BUILD_CONFIG_FOR_VH_TOP                      = "dvt/selectVHTop/analyzeBuildConfig";

    /**
     * Change method signature names sit under dvt/changeMethodSignature/: two validation names,
     * then applyChanges and discardChanges. The dotted CHANGE_METHOD_SIGNATURE further down is a
     * separate string that matches none of them.
     */
    public static final String VALIDATE_CHANGE_METHOD_SIGNATURE                     = "dvt/changeMethodSignature/validateInput";
    public static final String VALIDATE_NEW_ARGUMENT_PROPERTY                       = "dvt/changeMethodSignature/validateNewArgumentProperty";

    public static final String APPLY_CHANGE_METHOD_SIGNATURE                        = "dvt/changeMethodSignature/applyChanges";
    public static final String DISCARD_CHANGE_METHOD_SIGNATURE                      = "dvt/changeMethodSignature/discardChanges";
    /**
     * Nineteen names, from here through TEST_LOG_VIEWER_CURRENT_ENTRIES, all share dvt/logViewer/.
     */
    public static final String LOG_VIEWER_OPEN_FILE                                 = "dvt/logViewer/open";
    public static final String LOG_VIEWER_CLOSE_FILE                                = "dvt/logViewer/close";
    public static final String LOG_VIEWER_HANDLE_FILTER_CHANGE                      = "dvt/logViewer/handleFilterChange";
    public static final String LOG_VIEWER_COMPUTE_FILTER_PROPOSALS                  = "dvt/logViewer/computeFilterProposals";
    public static final String LOG_VIEWER_HANDLE_FULL_INDEXING                      = "dvt/logViewer/handleFullIndexing";
    public static final String LOG_VIEWER_HANDLE_ENTRY_PAGE                         = "dvt/logViewer/handleEntryPage";
    public static final String LOG_VIEWER_HANDLE_CONTENT_FILTERS                    = "dvt/logViewer/handleContentFilters";
    public static final String LOG_VIEWER_GET_ENTRY_STRUCTURES                      = "dvt/logViewer/getEntryStructures";
    public static final String LOG_VIEWER_VALIDATE_ENTRY_STRUCTURE                  = "dvt/logViewer/validateEntryStructure";
    public static final String LOG_VIEWER_SAVE_CONFIGURATION                        = "dvt/logViewer/saveConfiguration";
    public static final String LOG_VIEWER_HANDLE_HYPERLINK                          = "dvt/logViewer/handleHyperlink";
    public static final String LOG_VIEWER_TOGGLE_PROJECT_ASSOCIATION                = "dvt/logViewer/toggleProjectAssociation";
    public static final String LOG_VIEWER_VALIDATE_SEARCH                           = "dvt/logViewer/validateSearch";
    public static final String LOG_VIEWER_GET_SEARCH_MATCH                          = "dvt/logViewer/getSearchMatch";
    public static final String LOG_VIEWER_COMPUTE_SEARCH_PROPOSALS                  = "dvt/logViewer/computeSearchProposals";
    public static final String LOG_VIEWER_HANDLE_TIME_RULER_DOUBLE_CLICK            = "dvt/logViewer/handleTimeRulerDoubleClick";
    public static final String LOG_VIEWER_REFRESH_INDEXING                          = "dvt/logViewer/refreshIndexing";
    public static final String LOG_VIEWER_VALIDATE_INDEXING_LOCATION                = "dvt/logViewer/validateIndexingLocation";
    /**
     * The constant name starts with TEST, but the value is "dvt/logViewer/getCurrentEntries" with
     * no test segment.
     */
    public static final String TEST_LOG_VIEWER_CURRENT_ENTRIES                      = "dvt/logViewer/getCurrentEntries";
    public static final String BREAKPOINT_PROPERTIES                                = "dvt/debug/breakpointProperties";
    public static final String BUILD_CONDITION_FROM_BREAKPOINT_PROPERTIES           = "dvt/debug/buildConditionFromBreakpointProperties";
    public static final String ENABLE_HIGHLIGHT                                     = "dvt/highlight/enable";
    public static final String GET_PROJECT_ENV                                      = "dvt/getProjectEnv";
    public static final String RUN_GARBAGE_COLLECTOR                                = "dvt/garbageCollector/run";
    public static final String GET_SIM_COMPILE_FILE_LIST                            = "dvt/getSimCompileFileList";
    public static final String START_PERFORMANCE_EXPLORATION                        = "dvt/exploratory/startExploration";

    /**
     * SEARCH is "dvt/search", a leading part of both its neighbours' values. Matching with
     * startsWith would route "dvt/search/cancel" to the search handler, so compare with equals.
     */
    public static final String SEARCH_PATTERN_VALIDATION                            = "dvt/search/searchPatternValidation";
    public static final String SEARCH                                               = "dvt/search";
    public static final String CANCEL_SEARCH                                        = "dvt/search/cancel";

    /**
     * From here the values use dots, not slashes, as in "dvt.build.startBuild". Code that splits
     * names on "/" sees each of these as a single segment.
     */
    public static final String START_FULL_BUILD                                     = "dvt.build.startBuild";
    public static final String CANCEL_BUILD                                         = "dvt.build.cancelBuild";
    public static final String CANCEL_RESTORE                                       = "dvt.build.cancelRestore";
    public static final String REBUILD_E_TESTS                                      = "dvt.build.rebuildETests";
    /**
     * WAIVE_WIZARD uses dvt.waivers. rather than dvt.build. and is not in CUSTOM_COMMANDS, unlike
     * the other five dotted build names here.
     */
    public static final String WAIVE_WIZARD                                         = "dvt.waivers.showWizard";
    public static final String CANCEL_LINT_AFTER_BUILD                              = "dvt.build.cancelLintAfterBuild";

    /**
     * None of these three dotted content-assist names is in CUSTOM_COMMANDS, and the first differs
     * from GET_ALL_SETTERS_GETTERS only in its dots.
     */
    public static final String GET_SETTERS_GETTERS                                  = "dvt.contentAssist.getAllSettersGetters";
    public static final String GET_OVERRIDE_METHODS                                 = "dvt.contentAssist.getAllOverrideMethods";
    public static final String GET_OVERRIDE_CONSTRAINTS                             = "dvt.contentAssist.getAllOverrideConstraints";


    /**
     * Three dotted names in separate families: textEditor, codeActions and snippets. None is in
     * CUSTOM_COMMANDS.
     */
    public static final String AFTER_QUICK_PICK_CODE_ACTION                         = "dvt.textEditor.afterQuickPickCodeAction";
    public static final String CHANGE_METHOD_SIGNATURE                              = "dvt.codeActions.changeMethodSignature";
    public static final String INSERT_SNIPPET_BODY                                  = "dvt.snippets.insertSnippetBody";

    /**
     * Ten distinct names in a mix of slash and dot forms: the two macro names, AFTER_CODE_ACTION,
     * the five dotted build names, SCAN_LIBRARIES and RESOLVE_MODULE. HashSet gives constant-time
     * contains checks, and any duplicate in the list would collapse into one entry. The set is
     * built once, when the class initializes. Each constant listed must be declared above this
     * point, because naming a later static field by simple name in this initializer is an illegal
     * forward reference.
     */
    public static final Set<String> CUSTOM_COMMANDS = new HashSet<>(Arrays.asList(
            EXPAND_MACRO, COLLAPSE_MACRO,
            AFTER_CODE_ACTION,
            START_FULL_BUILD, CANCEL_BUILD, CANCEL_RESTORE,
            REBUILD_E_TESTS,
            CANCEL_LINT_AFTER_BUILD,
            SCAN_LIBRARIES, RESOLVE_MODULE
    ));

    /**
     * Declared after CUSTOM_COMMANDS and not part of it, so contains("dvt.build.incrementalBuild")
     * on that set returns false. Adding it to the set by simple name requires moving this
     * declaration above the set.
     */
    public static final String INCREMENTAL_BUILD                                    = "dvt.build.incrementalBuild";
}
