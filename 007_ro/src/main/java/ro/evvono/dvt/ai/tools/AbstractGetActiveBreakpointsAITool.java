/*
 * Base for a tool that lists the project's active breakpoints: the class annotations give its
 * name, description and an input schema with no properties, and mark it as not needing
 * confirmation. The class itself supplies fixed pre-invoke texts and a helper that turns one
 * breakpoint's data into a JSON object. Subclasses build their breakpoint list from repeated calls
 * to that helper.
 */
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
    /** Message returned when no active breakpoints found */
    protected static final String NO_ACTIVE_BREAKPOINT_FOUND = "No active breakpoint found!";

    public static final String CONFIRMATION_MESSAGE = "This tool will retrieve the active breakpoints.\n" +
            "Do you want to continue?\n";

    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        // The tool takes no parameters, so the message ignores both the cancel flag and the input.
        return CONFIRMATION_MESSAGE;
    }

    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
        return "Get Active Breakpoints";
    }

    /**
     * Helper to construct the JSON representation of a breakpoint.
     */
    protected JSONObject createJsonObject(String filePath, int lineNumber, boolean isEnabled, String condition, int hitCount) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("filePath", filePath);
        jsonObject.put("lineNumber", lineNumber);
        jsonObject.put("isEnabled", isEnabled);

        // A null or empty condition leaves the "condition" key out entirely rather than writing a
        // blank value.
        if ((condition != null) && (!condition.isEmpty())){
            jsonObject.put("condition", condition);
        }

        // A negative hitCount means there is no hit count and leaves the key out, while zero is
        // kept; for example, -1 gives no "hitCount" key and 0 gives "hitCount": 0.
        if (hitCount >= 0) {
            jsonObject.put("hitCount", hitCount);
        }

        return jsonObject;
    }
}
