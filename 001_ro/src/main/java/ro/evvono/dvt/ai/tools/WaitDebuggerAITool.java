/*
 * Defines an AI tool whose description says it waits for the project's running Runtime Elaboration
 * session to hit a breakpoint or finish. Its class annotations hold the tool's name, description,
 * empty input schema and flags, and the annotation processor copies some of them into VS Code's
 * package.json. At call time, execute resolves the working project from the call parameters and
 * passes it to AIDebuggerUtils.waitForSuspend, returning that text unchanged. The confirmation
 * prompt and invocation summary are fixed strings that do not depend on the parameters.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * The processor writes ToolName as both name and toolReferenceName, trims ToolDescription and
 * parses ToolInputSchema as JSON; ToolConfirmationMessage and ToolNeedsConfirmation are not
 * written to package.json.
 */
@ToolIncludeInVSCode(true)
@ToolName(value = "dvt_debugger_wait")
@ToolDisplayName(value = "Debugger Wait (DVT)")
@ToolDescription(value = """
 Waits for the currently running SystemVerilog Runtime Elaboration to hit a breakpoint or finish.

**When to use**

 Use this tool after starting a Runtime Elaboration with `dvt_start_runtime_elaboration` if it returns a message indicating that it is still running and no breakpoint was hit. It will poll the elaboration job state and return the current status.

**Usage**

 Call this tool without any parameters to check the status of the running Runtime Elaboration session.

**Important**

 - This tool will block until the elaboration hits a breakpoint or finishes.
 - Use this tool in conjunction with `dvt_start_runtime_elaboration` to monitor the elaboration progress.
 
**Output format**

 Returns one of the following:
 - If the debugger is suspended: suspension information including:
   - call_stack: a list of stack frames, each containing:
     - index: the frame index (0 is the top/current frame)
     - name: the function/task name
     - file_path: the source file for this frame
     - line_number: the line number for this frame
 - If the elaboration has finished: a completion message.
 - If the elaboration is still running without hitting a breakpoint: a message indicating it is still running.
""" )
@ToolConfirmationMessage(value = WaitDebuggerAITool.confirmationMessage)
@ToolNeedsConfirmation(value = false)
@ToolInputSchema(value = """
{
  "type": "object",
  "properties": {},
  "required": [],
  "additionalProperties": false
}
""" )
public class WaitDebuggerAITool extends AITool {
	// Annotation values must be compile-time constants, so the prompt lives here and both the
	// annotation and getConfirmationPrompt use it, keeping the two texts identical.
	public static final String confirmationMessage = "This tool will wait for the Runtime Elaboration session to suspend in a breakpoint or finish.\n"
			+ "Do you want to continue?\n";

	@Override
	protected String execute(BooleanSupplier abortSupplier, JsonObject parameters) {
		IProject currentWorkingProject = AIToolUtils.INSTANCE.getToolCallProject(parameters);
		// A missing project ends the call with an internal error instead of a result string, so
		// waitForSuspend is never given null.
		if (currentWorkingProject == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"Failed to determine the current working project!", 0));
		}

		return AIDebuggerUtils.waitForSuspend(currentWorkingProject);
	}


	@Override
	public String getConfirmationPrompt(BooleanSupplier abortSupplier, JsonObject parameters) {
		return confirmationMessage;
	}


	@Override
	public String getInvocationSummary(BooleanSupplier abortSupplier, JsonObject parameters) {
		// Fixed label, the same for every call whatever the parameters.
		return "Debugger Wait";
	}
}
