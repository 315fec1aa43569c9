/*
 * Exposes stopping a Runtime Elaboration session as an AI tool named dvt_stop_runtime_elaboration
 * that is included in VS Code and takes no parameters. invoke calls the same IntrpStartAction
 * force-stop as the simulation stop tool and maps its boolean to a stopped or not-running message.
 * CONFIRMATION_MESSAGE is referenced by both the ToolConfirmationMessage annotation and
 * getPreInvokeConfirmationMessage, so the two prompts always show the same text.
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
@ToolDescription(" Stops the Runtime Elaboration for the SystemVerilog project currently loaded in DVT MCP.\n\n" +
                 "**When to use**\n\n" +
                 " Use this tool to stop an active Runtime Elaboration session when you are finished exploring the UVM " +
                 "verification environment structure or when you need to terminate a running elaboration.\n\n" +
                 "**Usage**\n\n" +
                 " Call this tool without any parameters to stop the currently running Runtime Elaboration session.\n\n" +
                 "**Important**\n\n" +
                 " - Only use this tool when a Runtime Elaboration session is actively running.\n\n" +
                 "**Output format**\n\n" +
                 " Returns a message indicating whether the Runtime Elaboration was stopped successfully or if no " +
                 "elaboration was currently running.\n")
@ToolConfirmationMessage(StopRuntimeElaborationAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n" +
"  \"type\": \"object\",\n" +
"  \"properties\": {\n" +
"  },\n" +
"  \"required\": [],\n" +
"  \"additionalProperties\": true\n" +
"}\n")
public class StopRuntimeElaborationAITool extends AITool {
	private static final String RUNTIME_ELABORATION_STOPPED_SUCCESFULLY = "Runtime Elaboration stopped succesfully!";
	/**
	 * Must stay a compile-time constant, because Java only accepts constant expressions as
	 * annotation values, and the annotation on this class reads it.
	 */
	public static final String CONFIRMATION_MESSAGE = "This tool will stop the Runtime Elaboration session." +
	                                                  "\nDo you want to continue?\n";

    @Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// A true result gives the success constant, and any false result gives the not-running
		// message; neither isCanceled nor the input is consulted.
		if (IntrpStartAction.forceStopCurrentlyDebugSessionJobs()) {
			return RUNTIME_ELABORATION_STOPPED_SUCCESFULLY;
		}
		return "Runtime Elaboration is not running!";
	}

	    /**
	     * Returns the shared constant regardless of arguments, so every call shows the same
	     * prompt.
	     */
	    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        return CONFIRMATION_MESSAGE;
    }

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Stop Runtime Elaboration";
	}
}
