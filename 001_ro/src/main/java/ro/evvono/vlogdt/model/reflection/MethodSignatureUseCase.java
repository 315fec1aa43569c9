/*
 * Declares an enum of seven constants naming method signature uses, including DEFAULT.
 */
package ro.evvono.vlogdt.model.reflection;

public enum MethodSignatureUseCase {
	METHOD_OVERRIDE_CODE_GENERATION, EXTERN_METHOD_CODE_GENERATION, CONTENT_ASSIST_PROPOSAL, METHOD_CALL, TOOLTIP_TEXT, QUICKFIX_TEXT,
	DEFAULT
}
