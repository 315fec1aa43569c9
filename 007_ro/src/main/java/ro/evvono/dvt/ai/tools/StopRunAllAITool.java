/*
 * Exposes stopping the running simulation as an AI tool named dvt_stop_sim that takes no
 * parameters and is excluded from VS Code. invoke asks IntrpStartAction to force-stop the current
 * debug session jobs and turns the boolean result into one of two messages. The two pre-invoke
 * methods return fixed text for the prompt and the display name.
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
import ro.evvono.vlogdt.interpreter.IntrpStartAction;

@ToolIncludeInVSCode(false)
@ToolName("dvt_stop_sim")
@ToolDisplayName("Stop Simulation (DVT)")
@ToolDescription("Stops the running simulation for the SystemVerilog project currently loaded in DVT MCP.\n")
@ToolConfirmationMessage("This tool will set the verification top.\nDo you want to continue?\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n  \"type\": \"object\",\n  \"properties\": {\n  },\n  \"required\": [],\n  \"additionalProperties\": true\n}\n")
public class StopRunAllAITool extends AITool {

    @Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// A true result is reported as a stop, and any false result as no simulation running; the
		// input is not read.
		if (IntrpStartAction.forceStopCurrentlyDebugSessionJobs()) {
			return "The simulation stopped succesfully!";
		}
		return "No simulation is currently running!";
	}

    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        return "Do you want to stop the currently running simulation?";
    }

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Stop Simulation";
	}
}
