package ro.evvono.vlogdt.linter.autofixes;

/** An enumeration of autofix error types.
 */
public enum VerissimoAutofixErrorType {
    UNFIXABLE, NAME_COLLISION
}
