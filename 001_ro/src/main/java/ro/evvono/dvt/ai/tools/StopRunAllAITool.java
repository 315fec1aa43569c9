/*
 * Tool that stops a running simulation by calling IntrpStartAction.terminateLaunches and turns its
 * boolean result into one of two fixed messages. It takes no arguments; the schema declares no
 * properties.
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
@ToolDescription("""
		Stops the running simulation for the SystemVerilog project currently loaded in DVT MCP.
		""")
@ToolConfirmationMessage("""
		This tool will set the verification top.
		Do you want to continue?
		""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {
		  },
		  "required": [],
		  "additionalProperties": true
		}
		""")
public class StopRunAllAITool extends AITool {
	@Override
	protected String execute(BooleanSupplier isCancelled, JsonObject arguments) {
		// terminateLaunches reports whether something was running. A false result is taken to mean
		// nothing was running, not that the stop failed.
		if (IntrpStartAction.terminateLaunches())
			return "The simulation stopped succesfully!";
		// Reached whenever terminateLaunches returns false.
		return "No simulation is currently running!";
	}

	/**
	 * This prompt text differs from the one given in the ToolConfirmationMessage annotation; this
	 * method returns its own literal string.
	 */
	@Override
	public String getConfirmationPrompt(BooleanSupplier isCancelled, JsonObject arguments) {
		return "Do you want to stop the currently running simulation?";
	}

	/**
	 * Short label shown when the tool is invoked; arguments and cancellation are not consulted.
	 */
	@Override
	public String getInvocationSummary(BooleanSupplier isCancelled, JsonObject arguments) {
		return "Stop Simulation";
	}
}
