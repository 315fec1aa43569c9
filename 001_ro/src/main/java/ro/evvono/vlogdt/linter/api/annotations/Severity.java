package ro.evvono.vlogdt.linter.api.annotations;

/**
 * The rule's severity.
 *
 */
public enum Severity {
	/**
	 * Constant names must match the strings written for a rule's severity, since callers map them
	 * by name.
	 */
	ERROR, WARNING, INFO
}
