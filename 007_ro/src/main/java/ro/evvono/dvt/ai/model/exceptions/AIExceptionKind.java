/*
 * Lists the kinds of AI assistant failures, each with a numeric code and a message template for
 * the user. Templates that contain %s expect one argument, as in String.format(MESSAGE, fileName);
 * the other templates take none.
 */
package ro.evvono.dvt.ai.model.exceptions;

public enum AIExceptionKind {
	PROTECTED_FILE_ACCESS(0, "File '%s' is protected and can not be accessed by AI Assistant!"),
	UNEXPECTED_BINARY_FILE(1, "File '%s' is binary and can not be included in the prompt!"),
	DH_NOT_AVAILABLE(2, "Design hierarchy is not available!"),
	VH_NOT_AVAILABLE(3, "Verification hierarchy is not available!"),
	NO_EDITOR_FOUND(4, "No editor found!"),
	NO_ELEMENT_SELECTED(5, "No element is selected!"),
	SYMBOL_EXPANSION_FAILURE(6, "Failed to expand symbol '#%s'."),
	SNIPPET_EXPANSION_FAILURE(7, "Failed to expand snippet '@%s'. Expanding it to an empty value instead."),
	REQUEST_CANCELED(8, "%s request was canceled!"),
	INTERNAL_ERROR(9, "Internal error!"),
	CLIPBOARD_NOT_ENABLED(10, "Failed to expand snippet '@%s'. Reason: Disabled. Please enable it from the preference page."),
	UNABLE_TO_CHANGE_SETTING_VALUE(11, "Failed to change value for setting with id '%s'."),
	FAILED_FILE_EDIT(12, "Editor session canceled. File '%s' is not editable!"),
	TOOL_CALL_ERROR(13, "Tool call resulted in error!"),
	COMMAND_EXECUTION_FAILURE(14, "Failed to execute command '%s'!");
	
	/**
	 * The codes run from 0 to 14 in declaration order, so here they equal ordinal(). A new
	 * constant needs the next unused number to keep the codes distinct.
	 */
	public final int KIND;
	public final String MESSAGE;
	
	AIExceptionKind(int kind,String message) {
		this.KIND = kind;
		this.MESSAGE = message;
	}
	
}
