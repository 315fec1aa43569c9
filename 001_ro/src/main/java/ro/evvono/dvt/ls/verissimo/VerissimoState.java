package ro.evvono.dvt.ls.verissimo;

/**
 * States of the lint session, as reported to the client.
 */
public enum VerissimoState {
	/**
	 * Sent to the client by constant name, so renaming one changes the state it sees.
	 */
	NO_SESSION, WAITING_FOR_LICENSE, IMPORT_IN_PROGRESS, IMPORT_DONE, LINT_IN_PROGRESS, LINT_FILE_IN_PROGRESS, LINT_STOPPED, LINT_DONE, GENERATING_RESOURCE, INTERNAL_ERROR
}
