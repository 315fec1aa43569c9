/*
 * Lists the outcomes a rename conflict check can report: none, duplicate or ambiguity.
 */
package ro.evvono.dvt.ui.refactor.rename;

public enum RenameConflictType {
	NO_CONFLICT, DUPLICATE_CONFLICT, AMBIGUITY_CONFLICT
}
