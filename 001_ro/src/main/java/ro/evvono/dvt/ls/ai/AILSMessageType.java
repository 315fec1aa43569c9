/*
 * Holds the method names for AI messages that the client sends to the server.
 * AILanguageServerExtension binds its methods to these strings through JsonRequest and
 * JsonNotification annotations. The names are grouped into snippet solving, incremental-build
 * coordination, general symbol and protection queries, Verissimo autocorrect, and AI tool calls.
 * Changing a value changes the protocol name, so a client still sending the old string would no
 * longer reach the bound method.
 */
package ro.evvono.dvt.ls.ai;

/**
 * DEDICATED ONLY TO AI COMPONENT.
 */
public enum AILSMessageType {
	INSTANCE;
	/**
	 * Snippet names share the dvt/ai/solve/snippet/ path, and each is bound to one solveSnippet
	 * method of the server extension.
	 */
	public static final String SOLVE_SNIPPET_LANGUAGE = "dvt/ai/solve/snippet/language";
	public static final String SOLVE_SNIPPET_SELECTED = "dvt/ai/solve/snippet/selected";
	public static final String SOLVE_SNIPPET_EXAMPLES_OF = "dvt/ai/solve/snippet/examplesOf";
	public static final String SOLVE_SNIPPET_USAGES_OF = "dvt/ai/solve/snippet/usagesOf";
	public static final String SOLVE_SNIPPET_OUTLINE_OF_SELECTED = "dvt/ai/solve/snippet/outlineOfSelected";
	public static final String SOLVE_SNIPPET_SYMBOL_OUTLINE = "dvt/ai/solve/snippet/symbolOutline";
	public static final String SOLVE_SNIPPET_SYMBOL_FILENAME = "dvt/ai/solve/snippet/symbolFilename";
	public static final String SOLVE_SNIPPET_DH_VH_CONTEXT = "dvt/ai/solve/snippet/dhVhContext";
	public static final String SOLVE_SNIPPET_EDITORS_HOTSPOTS = "dvt/ai/solve/snippet/editorsHotspots";
	
	/**
	 * Names for coordinating with incremental builds: start listening, wait for one, or force one.
	 */
	public static final String START_LISTENING_FOR_INCREMENTALS = "dvt/ai/startListeningForIncrementals";
	public static final String WAIT_FOR_INCREMENTAL = "dvt/ai/waitForIncremental";
	public static final String FORCE_INCREMENTAL_BUILD = "dvt/ai/forceIncrementalBuild";
	
	public static final String LOG_AI_TOOLS_CONSOLE = "dvt/ai/logToolsConsole";
	public static final String ARE_FILES_PROTECTED = "dvt/ai/protect/areFilesProtected";
	public static final String GET_CONTAINER_RANGE = "dvt/ai/getContainerRange";
	/**
	 * Uses the snippet path although it is declared among the general names.
	 */
	public static final String SOLVE_SNIPPET_SYMBOL = "dvt/ai/solve/snippet/symbol";
	
	public static final String GET_SYMBOLS_FOR_AUTOCOMPLETE = "dvt/ai/getSymbolsForAutocomplete";
	public static final String SOLVE_SYMBOL = "dvt/ai/solve/symbol";
	public static final String GET_VALID_SYMBOLS = "dvt/ai/getValidSymbols";
	public static final String GET_SYMBOL_LOCATION = "dvt/ai/getSymbolLocation";
	public static final String SOLVE_SNIPPET_DEPENDENCIES_OF_SELECTED = "dvt/ai/solve/snippet/dependenciesOfSelected";
	public static final String SOLVE_SNIPPET_DEPENDENCIES_OF_SYMBOL = "dvt/ai/solve/snippet/dependenciesOfSymbol";
	public static final String SOLVE_SNIPPET_NAME_OF_SELECTED_CONTAINER = "dvt/ai/solve/snippet/nameOfSelectedContainer";
	public static final String SOLVE_SNIPPET_KIND_OF_SELECTED_CONTAINER = "dvt/ai/solve/snippet/kindOfSelectedContainer";
	public static final String SOLVE_SNIPPET_CURSOR_SCOPE = "dvt/ai/solve/snippet/cursorScope";
	
	/**
	 * These four use a verissimo/ai/ root instead of dvt/ai/, so they do not share the path prefix
	 * of the other names here.
	 */
	public static final String VERISSIMO_AI_AUTOCORRECT = "verissimo/ai/autocorrect/computeEdits";
	public static final String VERISSIMO_AI_AUTOCORRECT_RETRY_ERRORS = "verissimo/ai/autocorrect/retry/computeEdits";
	public static final String VERISSIMO_AI_AUTOCORRECT_APPLY_EDITS = "verissimo/ai/autocorrect/applyEdits";
	public static final String VERISSIMO_AI_EXPLAIN_ERROR = "verissimo/ai/autocorrect/explainError";
	
	/**
	 * Unlike the slash-separated method names above, these identifiers use dots as separators.
	 */
	public static final String AUTOCORRECT_PROBLEM_WITH_AI = "dvt.ai.problems.autocorrectProblem";
	public static final String EXPLAIN_PROBLEM_WITH_AI = "dvt.ai.problems.explainProblem";
	public static final String EXPLAIN_VERISSIMO_HIT_WITH_AI = "dvt.ai.verissimo.explainVerissimoFailure";

	public static final String VERISSIMO_AUTO_CORRECT_FAILURES_AI_ASSISTANT = "dvt.ai.verissimo.autoCorrectFailures";

	/**
	 * Tool names for listing MCP tools, invoking a tool and preparing an invocation. All three are
	 * bound to requests in AILanguageServerExtension.
	 */
	public static final String GET_MCP_TOOLS = "dvt/ai/tools/mcp/get";
	public static final String AI_ASSISTANT_INVOKE_TOOL = "dvt/ai/tools/invoke";
	public static final String AI_ASSISTANT_PREPARE_INVOKE_TOOL = "dvt/ai/tools/prepareInvoke";
}
