/*
 * Kinds of name conflict a NameConflictStatus can report.
 */
package ro.evvono.dvt.ui.refactor.rename;

public enum NameConflictStatusType {
    DUPLICATE,
    SHADOWS,
    IS_SHADOWED,
    NAME_CONFLICT,
    USAGE_INSIDE_MACRO_CALL
}
