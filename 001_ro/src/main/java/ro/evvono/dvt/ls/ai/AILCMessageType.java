/*
 * Holds the JSON-RPC method names for AI messages that the server sends to the client.
 * AILanguageClientExtension uses them in its JsonNotification and JsonRequest annotations, so each
 * string is the name sent over the wire and must match what the client handles. INSTANCE is the
 * enum's only constant, and the strings are read statically.
 */
package ro.evvono.dvt.ls.ai;

/**
 * DEDICATED ONLY TO AI COMPONENT.
 */
public enum AILCMessageType {
    INSTANCE;

    public static final String WRITE_TO_AI_CONSOLE = "dvt/ai/console/write";
    public static final String WRITE_TO_AI_TOOLS_CONSOLE = "dvt/ai/console/writeToAITools";
    public static final String OPEN_PROTECT_FILE_AT_LINE = "dvt/ai/openProtectFileAtLine";
    public static final String GET_BLUEPRINTS_FOR_PROBLEM = "dvt/ai/problems/getBlueprintsForProblem";
    public static final String IS_AI_MODELS_AVAILABLE = "dvt/ai/models/isModelsAvailable";
    public static final String GET_VERISSIMO_BLUEPRINTS_FOR_HIT = "dvt/ai/verissimo/getVerissimoBlueprintsForHit";
    public static final String AUTOCORRECT_VERISSIMO_FAILURES = "dvt/ai/verissimo/autocorrectVerissimoFailures";
    public static final String EXPLAIN_VERISSIMO_ERROR = "dvt/ai/verissimo/explainError";
    public static final String START_RE_DEBUG = "dvt/ai/re/startDebug";
    public static final String GET_ALL_BREAKPOINTS = "dvt/ai/re/getAllBreakpoints";
    public static final String SET_BREAKPOINT = "dvt/ai/re/setBreakpoint";
    public static final String EXPLORATORY_INCREMENTAL_BUILD_DONE = "dvt/ai/exploratory/incrementalBuildDone";
}
