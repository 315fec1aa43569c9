package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * Abstract base class for tools that retrieve information about active breakpoints in the SystemVerilog project.
 * This class extends the base {@code AITool} functionality and is designed to be inherited by concrete tool implementations.
 * <p>
 * The {@link AbstractGetActiveBreakpointsAITool} class provides:
 * <ul>
 *   <li>The confirmation message and invocation summary of the tool</li>
 *   <li>Conversion of breakpoint data to JSON format</li>
 * </ul>
 *
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_debugger_get_active_breakpoints")
@ToolDisplayName("Get Active Breakpoints (DVT)")
@ToolDescription("""
		 Retrieves a list of all currently active breakpoints, watchpoints, and tracepoints in the SystemVerilog project.

		**When to use**

		 Use this tool to inspect the current debugging configuration, verify that breakpoints have been set correctly, or list all active breakpoints before starting a Runtime Elaboration session.

		**Usage**

		 Call this tool without any parameters to retrieve all active breakpoints in the current project.

		**Important**

		 - This tool returns breakpoints for the entire project, not just a specific file.
		 - Use this tool in conjunction with `dvt_debugger_toggle_breakpoint` to manage breakpoints.

		**Output format**

		 Returns a JSON array of breakpoint objects, each containing:
		 - filePath: the absolute file path
		 - lineNumber: the line number where the breakpoint is set
		 - isEnabled: whether the breakpoint is currently enabled
		 - condition: the condition expression (if any)
		 - hitCount: controls how many hits of the breakpoint are ignored (if any)
		""")
@ToolConfirmationMessage(AbstractGetActiveBreakpointsAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {},
		  "required": [],
		  "additionalProperties": false
		}
		""")
public abstract class AbstractGetActiveBreakpointsAITool extends AITool {

	/**
	 * The input schema allows no properties at all, and validation rejects any extra argument
	 * except project_path.
	 */
	protected static final String NO_BREAKPOINTS_MESSAGE = "No active breakpoint found!";
	public static final String CONFIRMATION_MESSAGE = """
			This tool will retrieve the active breakpoints.
			Do you want to continue?
			""";

	@Override
	public String getConfirmationPrompt(BooleanSupplier isProjectBeingDisposed, JsonObject inputArgs) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier isProjectBeingDisposed, JsonObject inputArgs) {
		return "Get Active Breakpoints";
	}

	/**
	 * Creates a JSON object representation of a breakpoint with its properties.
	 *
	 * @param filePath   The file path of the breakpoint
	 * @param lineNumber The line number of the breakpoint
	 * @param isEnabled  Whether the breakpoint is enabled
	 * @param condition  The condition expression; added only if not empty
	 * @param hitCount   The hit count; added only if not negative
	 * @return A JSON object representing the breakpoint
	 */
	protected JSONObject createBreakpointJson(String filePath, int lineNumber, boolean isEnabled, String condition,
	                                                            int hitCount) throws JSONException {
		// lineNumber and isEnabled are always written; condition and hitCount are optional.
		JSONObject breakpointJson = new JSONObject();
		breakpointJson.put("filePath", filePath);
		breakpointJson.put("lineNumber", lineNumber);
		breakpointJson.put("isEnabled", isEnabled);

		// A null or empty condition is left out entirely rather than written as an empty value.
		if (condition != null && !condition.isEmpty()) {
			breakpointJson.put("condition", condition);
		}

		// A negative hitCount omits the key, so 0 is still emitted. For example, -1 produces no
		// hitCount field and 3 produces hitCount 3.
		if (hitCount >= 0) {
			breakpointJson.put("hitCount", hitCount);
		}

		return breakpointJson;
	}

}
