/*
 * Holds the shared metadata of the dvt_debugger_toggle_breakpoint tool: its schema and
 * description, the keys under which type, file and line arrive in the tool call, and the replies
 * for when one of them is absent. execute is not overridden here, so concrete subclasses do the
 * toggling using these constants. The confirmation and invocation texts are fixed strings.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * The schema rejects extra properties and requires type, file and line, while condition and
 * traceMessage are optional and have no key constants here.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_debugger_toggle_breakpoint")
@ToolDisplayName("Toggle Breakpoint (DVT)")
@ToolDescription("""
 Toggles a breakpoint, watchpoint, or tracepoint in the SystemVerilog project.

**When to use**

 Use this tool to set or remove breakpoints, watchpoints, or tracepoints before or during a Runtime Elaboration debugging session.

**Usage**

 - type: One of "breakpoint", "watchpoint", "tracepoint".
 - file: File path. REQUIRED for ALL types.
 - line: Line number. REQUIRED for ALL types. For watchpoints, use the declaration line. ALWAYS use `dvt_get_symbol_definitions` tool to find the correct line.
 - condition: Optional condition expression (stops only when true).
 - traceMessage: Message to log for tracepoints.

**Important**

 - Calling this tool twice with the same type/file/line REMOVES the breakpoint (toggle behavior).
 - Use `dvt_get_active_breakpoints` to verify the current breakpoint state before toggling.

**Output format**

 Returns a message indicating whether the breakpoint was set or removed successfully.
""")
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "type": {
      "type": "string",
      "enum": ["breakpoint", "watchpoint", "tracepoint"],
      "description": "The type of breakpoint to set."
    },
    "file": {
      "type": "string",
      "description": "The ABSOLUTE file path where the breakpoint should be set or removed (required for breakpoint type)."
    },
    "line": {
      "type": "number",
      "description": "The line number where the breakpoint should be set or removed (required for breakpoint type)."
    },
    "condition": {
      "type": "string",
      "description": "The condition expression for conditional breakpoints."
    },
    "traceMessage": {
      "type": "string",
      "description": "The message to log for tracepoints (only for tracepoint type)."
    }
  },
  "required": ["type", "file", "line"],
  "additionalProperties": false
}
""")
@ToolNeedsConfirmation(false)
@ToolConfirmationMessage(AbstractToggleBreakpointAITool.confirmationMessage)

public abstract class AbstractToggleBreakpointAITool extends AITool {

	// The three messages correspond to the three required schema members: line, file and type.
	protected final static String lineRequiredMessage = "Line number is required!";

	protected final static String fileRequiredMessage = "File is required!";

	protected final static String typeRequiredMessage = "Breakpoint type is required!";

	// These keys must equal the property names in the input schema, or lookups in the tool call
	// would miss the values.
	protected final static String lineKey = "line";

	protected final static String fileKey = "file";

	protected final static String typeKey = "type";

	// This field is built only from literals, so the class annotation can use it as a constant,
	// and the same text is returned as the confirmation prompt below.
	public final static String confirmationMessage = "This tool will toggle a breakpoint.\n" +
			"Do you want to continue?\n";

	// The prompt ignores the arguments, so it does not name the file or line being toggled.
	@Override
	public String getConfirmationPrompt(BooleanSupplier needsCancel, JsonObject toolCall) {
		return confirmationMessage;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier needsCancel, JsonObject toolCall) {
		// The label is fixed and does not depend on any tool call argument.
		return "Toggle Breakpoint";
	}
}
