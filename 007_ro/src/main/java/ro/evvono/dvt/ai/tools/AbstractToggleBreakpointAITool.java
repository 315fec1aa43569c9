/*
 * Declares the name, description and input schema of a tool that toggles breakpoints, watchpoints
 * and tracepoints. It also holds parameter-name and error-message constants for subclasses,
 * together with the fixed confirmation text and display name. It does not override invoke, so
 * reading the input and toggling the breakpoint are left to subclasses. Unlike the other tools in
 * this package, the schema rejects properties it does not list.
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
 * Schema rules a subclass can rely on: type, file and line are required, and type is limited to
 * the three listed values. Line is declared as a JSON number, so a fractional value passes the
 * schema. additionalProperties is false, so only the five listed keys are accepted.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_debugger_toggle_breakpoint")
@ToolDisplayName("Toggle Breakpoint (DVT)")
@ToolDescription(" Toggles a breakpoint, watchpoint, or tracepoint in the SystemVerilog project.\n"
+ "\n"
+ "**When to use**\n"
+ "\n"
+ " Use this tool to set or remove breakpoints, watchpoints, or tracepoints before or during a Runtime Elaboration debugging session.\n"
+ "\n"
+ "**Usage**\n"
+ "\n"
+ " - type: One of \"breakpoint\", \"watchpoint\", \"tracepoint\".\n"
+ " - file: File path. REQUIRED for ALL types.\n"
+ " - line: Line number. REQUIRED for ALL types. For watchpoints, use the declaration line. ALWAYS use `dvt_get_symbol_definitions` tool to find the correct line.\n"
+ " - condition: Optional condition expression (stops only when true).\n"
+ " - traceMessage: Message to log for tracepoints.\n"
+ "\n"
+ "**Important**\n"
+ "\n"
+ " - Calling this tool twice with the same type/file/line REMOVES the breakpoint (toggle behavior).\n"
+ " - Use `dvt_get_active_breakpoints` to verify the current breakpoint state before toggling.\n"
+ "\n"
+ "**Output format**\n"
+ "\n"
+ " Returns a message indicating whether the breakpoint was set or removed successfully.\n")

@ToolConfirmationMessage(AbstractToggleBreakpointAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
+ "  \"type\": \"object\",\n"
+ "  \"properties\": {\n"
+ "    \"type\": {\n"
+ "      \"type\": \"string\",\n"
+ "      \"enum\": [\"breakpoint\", \"watchpoint\", \"tracepoint\"],\n"
+ "      \"description\": \"The type of breakpoint to set.\"\n"
+ "    },\n"
+ "    \"file\": {\n"
+ "      \"type\": \"string\",\n"
+ "      \"description\": \"The ABSOLUTE file path where the breakpoint should be set or removed (required for breakpoint type).\"\n"
+ "    },\n"
+ "    \"line\": {\n"
+ "      \"type\": \"number\",\n"
+ "      \"description\": \"The line number where the breakpoint should be set or removed (required for breakpoint type).\"\n"
+ "    },\n"
+ "    \"condition\": {\n"
+ "      \"type\": \"string\",\n"
+ "      \"description\": \"The condition expression for conditional breakpoints.\"\n"
+ "    },\n"
+ "    \"traceMessage\": {\n"
+ "      \"type\": \"string\",\n"
+ "      \"description\": \"The message to log for tracepoints (only for tracepoint type).\"\n"
+ "    }\n"
+ "  },\n"
+ "  \"required\": [\"type\", \"file\", \"line\"],\n"
+ "  \"additionalProperties\": false\n"
+ "}\n")
public abstract class AbstractToggleBreakpointAITool extends AITool {

	// Error texts for a missing line, file or type; no code in this class returns them.
	protected static final String LINE_NUMBER_IS_REQUIRED = "Line number is required!";
	protected static final String FILE_IS_REQUIRED = "File is required!";
	protected static final String BREAKPOINT_TYPE_IS_REQUIRED = "Breakpoint type is required!";

	// These names match the required keys in the schema above. The optional condition and
	// traceMessage keys have no constant here, so code reading them must spell the keys as the
	// schema does.
	protected static final String LINE_PARAMETER = "line";
	protected static final String FILE_PARAMETER = "file";
	protected static final String TYPE_PARAMETER = "type";
	// Public compile-time constant so the @ToolConfirmationMessage annotation can refer to it.
	public static final String CONFIRMATION_MESSAGE = "This tool will toggle a breakpoint.\n"
			+ "Do you want to continue?\n";

	// The confirmation text and the display name below are constants and do not depend on the
	// input.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Toggle Breakpoint";
	}
}
