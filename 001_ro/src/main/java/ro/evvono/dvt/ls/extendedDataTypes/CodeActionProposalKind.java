/*
 * Ten code action kinds: a default action, quick fixes and refactors that add a port, parameter or
 * generic, and three further refactorings.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public enum CodeActionProposalKind {
    DEFAULT_CODE_ACTION,
    ADD_PORT_QUICK_FIX,
    ADD_PARAMETER_QUICK_FIX,
    ADD_GENERIC_QUICK_FIX,
    ADD_PORT_REFACTOR,
    ADD_PARAMETER_REFACTOR,
    ADD_GENERIC_REFACTOR,
    MOVE_SELECTION_REFACTOR,
    EXTRACT_TO_MODULE_REFACTOR,
    CHANGE_METHOD_SIGNATURE,
}
