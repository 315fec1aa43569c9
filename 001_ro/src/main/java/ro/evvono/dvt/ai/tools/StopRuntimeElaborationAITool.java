/*
 * Tool that stops a Runtime Elaboration session by calling IntrpStartAction.terminateLaunches, the
 * same call the simulation-stop tool uses, so either tool ends whatever launches that call ends.
 * The boolean result selects between a success message and a not-running message. It takes no
 * arguments and ignores the cancellation supplier.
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

@ToolIncludeInVSCode(true)
@ToolName("dvt_stop_runtime_elaboration")
@ToolDisplayName("Stop Runtime Elaboration (DVT)")
@ToolDescription("""
		 Stops the Runtime Elaboration for the SystemVerilog project currently loaded in DVT MCP.

		**When to use**

		 Use this tool to stop an active Runtime Elaboration session when you are finished exploring the UVM verification environment structure or when you need to terminate a running elaboration.

		**Usage**

		 Call this tool without any parameters to stop the currently running Runtime Elaboration session.

		**Important**

		 - Only use this tool when a Runtime Elaboration session is actively running.

		**Output format**

		 Returns a message indicating whether the Runtime Elaboration was stopped successfully or if no elaboration was currently running.
		""")
@ToolConfirmationMessage("""
		This tool will stop the Runtime Elaboration session.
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
public class StopRuntimeElaborationAITool extends AITool {
	/**
	 * Reply returned when terminateLaunches reports that something was stopped.
	 */
	private static final String stoppedMessage = "Runtime Elaboration stopped succesfully!";
	/**
	 * Public text with the same wording as the ToolConfirmationMessage annotation;
	 * getConfirmationPrompt returns it, so the prompt and the annotation read alike while both are
	 * kept in step.
	 */
	public static final String confirmationMessage = """
				This tool will stop the Runtime Elaboration session.
				Do you want to continue?
				""";

	@Override
	protected String execute(BooleanSupplier isCancelled, JsonObject arguments) {
		// A false result from terminateLaunches is reported as elaboration not running.
		if (IntrpStartAction.terminateLaunches())
			return stoppedMessage;
		// No launch was terminated, so the session is reported as not running.
		return "Runtime Elaboration is not running!";
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier isCancelled, JsonObject arguments) {
		return confirmationMessage;
	}

	/**
	 * Fixed label; arguments and cancellation are not consulted.
	 */
	@Override
	public String getInvocationSummary(BooleanSupplier isCancelled, JsonObject arguments) {
		return "Stop Runtime Elaboration";
	}
}
