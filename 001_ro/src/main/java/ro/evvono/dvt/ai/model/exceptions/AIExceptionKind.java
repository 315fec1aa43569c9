package ro.evvono.dvt.ai.model.exceptions;

/**
 * Enumeration of all possible exceptions that can occur in the AI Assistant plugin.
 * Each kind has a numeric code and a message template used for error reporting.
 */
public enum AIExceptionKind {

    /**
     * Attempted to access a protected file.
     */
    PROTECTED_FILE_ACCESS(0, "File '%s' is protected and can not be accessed by AI Assistant!"),
    /**
     * Unexpected binary file in prompt creation.
     */
    UNEXPECTED_BINARY_FILE(1, "File '%s' is binary and can not be included in the prompt!"),
    /**
     * Design hierarchy is not available.
     */
    DH_NOT_AVAILABLE(2, "Design hierarchy is not available!"),
    /**
     * Verification hierarchy is not available.
     */
    VH_NOT_AVAILABLE(3, "Verification hierarchy is not available!"),
    /**
     * No editor found in the UI.
     */
    NO_EDITOR_FOUND(4, "No editor found!"),
    /**
     * No element is selected in the UI.
     */
    NO_ELEMENT_SELECTED(5, "No element is selected!"),
    /**
     * Failed to expand a symbol in the prompt.
     */
    SYMBOL_EXPANSION_FAILURE(6, "Failed to expand symbol '#%s'."),
    /**
     * Failed to expand a snippet in the prompt.
     */
    SNIPPET_EXPANSION_FAILURE(7, "Failed to expand snippet '@%s'. Expanding it to an empty value instead."),
    /**
     * Request was canceled.
     */
    REQUEST_CANCELED(8, "%s request was canceled!"),
    /**
     * Internal error occurred.
     */
    INTERNAL_ERROR(9, "Internal error!"),
    /**
     * Clipboard expansion is not enabled in preferences.
     */
    CLIPBOARD_NOT_ENABLED(10, "Failed to expand snippet '@%s'. Reason: Disabled. Please enable it from the preference page."),
    /**
     * Unable to change the value of an AI setting.
     */
    UNABLE_TO_CHANGE_SETTING_VALUE(11, "Failed to change value for setting with id '%s'."),
    /**
     * File edit failed or is not editable.
     */
    FAILED_FILE_EDIT(12, "Editor session canceled. File '%s' is not editable!"),
    /**
     * An error occurred during a tool call.
     */
    TOOL_CALL_ERROR(13, "Tool call resulted in error!"),
    /**
     * Command execution failed.
     */
    COMMAND_EXECUTION_FAILURE(14, "Failed to execute command '%s'!");

    /**
     * The numeric code of the exception kind.
     */
    public final int KIND;
    /**
     * The message template for the exception kind.
     */
    public final String MESSAGE;

    /**
     * Codes run from 0 to 14 in declaration order; the code is stored separately, so reordering
     * constants leaves each code unchanged.
     */
    private AIExceptionKind(int kind, String message)
    {
        // Templates with %s expect exactly one format argument; the others take none, and callers
        // must match that count.
        this.KIND = kind;
        this.MESSAGE = message;
    }

}
