/*
 * Fixed user-facing message texts and action key strings for the Verissimo language-server
 * support.
 */
package ro.evvono.dvt.ls.verissimo;

public class LSVerissimoConst {

	/**
	 * Generic error text, used when no specific operation is named.
	 */
	public static final String internalError = "Internal error!";

	/**
	 * Each of these variants names in parentheses the operation that failed.
	 */
	public static final String rulesetDocumentationError = "Internal error (ruleset documentation cannot be generated)!";
	public static final String rulesetEditorError = "Internal error (ruleset editor cannot be generated)!";
	public static final String rulesetXmlError = "Internal error (ruleset XML cannot be generated)!";
	public static final String sessionImportError = "Internal error (session cannot be imported)!";
	public static final String rulesReapplyError = "Internal error (rules cannot be reapplied)!";
	public static final String currentFileLintError = "Internal error (current file cannot be linted)!";
	public static final String compiledFilesLintError = "Internal error (compiled files cannot be linted)!";

	/**
	 * Notices about the request or the lint state rather than internal failures.
	 */
	public static final String rulesetNotPredefinedError = "Error: Provided ruleset is not predefined!";
	public static final String noFailedChecksMessage = "No failed checks found!";
	public static final String buildInProgressLintError = "Cannot start Verissimo lint because a build is in progress!";

	/**
	 * Action keys under the common "dvt.verissimo." prefix, one for each action on a check or on a
	 * single failure; callers rely on these exact strings.
	 */
	public static final String openCheckDescriptionKey = "dvt.verissimo.openCheckDescription";
	public static final String waiveCheckKey = "dvt.verissimo.waiveCheck";
	public static final String waiveFailureKey = "dvt.verissimo.waiveFailure";
	public static final String waiveFailureInlineKey = "dvt.verissimo.waiveFailureInline";
	public static final String autoCorrectCheckKey = "dvt.verissimo.autoCorrectCheck";
	public static final String autoCorrectFailureKey = "dvt.verissimo.autoCorrectFailure";

	/**
	 * Key for running a check again, kept apart from the waive and auto-correct actions.
	 */
	public static final String rerunCheckKey = "dvt.verissimo.rerunCheck";
}
