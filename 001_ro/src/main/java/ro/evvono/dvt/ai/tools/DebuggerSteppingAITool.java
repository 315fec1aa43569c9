/*
 * Carries out one stepping action on a chosen stack frame of the suspended Runtime Elaboration
 * thread, then returns the debugger report from AIDebuggerUtils.waitForSuspend. execute reads the
 * action and an optional frame index and walks the same project, job, start action, debug target
 * and thread chain as the expression tool. It then checks the index against the current stack. The
 * action string selects one of five frame operations. An unknown action, a bad index or a failure
 * inside the step each return a message without waiting for a suspension.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.IStackFrame;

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
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.interpreter.IntrpStartAction;
import ro.evvono.vlogdt.interpreter.XUVMElaborationJob;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

@ToolIncludeInVSCode(true)
@ToolName("dvt_debugger_step")
@ToolDisplayName("Debugger Step (DVT)")
@ToolDescription(
		" Controls the execution flow of the suspended SystemVerilog Runtime Elaboration debugger.\n\n"
		+ "**When to use**\n\n"
		+ " Use this tool when the debugger is suspended to advance execution during a Runtime Elaboration debugging session.\n\n"
		+ "**Usage**\n\n"
		+ " - \"step_over\": Executes the current line and stops at the next line in the same scope.\n"
		+ " - \"step_into\": Steps into the function/task called on the current line, stopping at the first line of that called function/task.\n"
		+ " - \"step_return\": Continues execution until the current function/task returns, then stops.\n"
		+ " - \"continue\": Resumes execution until the next breakpoint or until the elaboration finishes.\n"
		+ " - \"drop_to_frame\": Moves the current execution context to the specified frame in the call stack.\n\n"
		+ " The `frameIndex` parameter is optional and defaults to 0 (the top of the call stack).\n\n"
		+ "**Important**\n\n"
		+ " - This tool can only be used when the debugger is suspended.\n\n"
		+ "**Output format**\n\n"
		+ " Returns the Runtime Elaboration suspension details:\n"
		+ " - call_stack: a list of stack frames, each containing:\n"
		+ "   - index: the frame index (0 is the top/current frame)\n"
		+ "   - name: the function/task name\n"
		+ "   - file_path: the source file for this frame\n"
		+ "   - line_number: the line number for this frame\n"
)
@ToolInputSchema(
		"{\n"
		+ "  \"type\": \"object\",\n"
		+ "  \"properties\": {\n"
		+ "    \"action\": {\n"
		+ "      \"type\": \"string\",\n"
		+ "      \"enum\": [\"step_over\", \"step_into\", \"step_return\", \"continue\", \"drop_to_frame\"],\n"
		+ "      \"description\": \"The debug step action to perform.\"\n"
		+ "    },\n"
		+ "    \"frameIndex\": {\n"
		+ "\t\t\"type\": \"number\",\n"
		+ "\t\t\"description\": \"Set the frame in which the action will be executed, default is the top.\"\n"
		+ "    }\n"
		+ "  },\n"
		+ "  \"required\": [\"action\"],\n"
		+ "  \"additionalProperties\": false\n"
		+ "}\n"
)
@ToolConfirmationMessage(DebuggerSteppingAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
public class DebuggerSteppingAITool extends AITool {
	
	private static final String NO_ACTION_MESSAGE = "No action provided!";
	private static final String ACTION_KEY = "action";
	private static final String FRAME_INDEX_KEY = "frameIndex";
	
	// Accepted action values; they must match the enum in the input schema for the dispatch in
	// execute to reach a step.
	protected static final String STEP_OVER = "step_over";
	protected static final String STEP_INTO = "step_into";
	protected static final String STEP_RETURN = "step_return";
	protected static final String CONTINUE = "continue";
	protected static final String DROP_TO_FRAME = "drop_to_frame";
	protected static final String UNKNOWN_ACTION_MESSAGE = "Unknown action provided!";

	// A constant expression so the ToolConfirmationMessage annotation can use it.
	public static final String CONFIRMATION_MESSAGE =
			"This tool will perform a debugger step.\n"
			+ "Do you want to continue?\n";

	@Override
	protected String execute(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolArgs);
		// A missing project is thrown as an internal error rather than returned as text.
		if (project == null) {
			throw new AIInternalErrorException(
				new AIExceptionData(
					AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!",
					0
				)
			);
		}
		
		JsonElement actionElement = toolArgs.get(ACTION_KEY);
		// The schema marks action as required, so its absence is thrown as an internal error,
		// whereas later failures return text.
		if (actionElement == null) {
			throw new AIInternalErrorException(
				new AIExceptionData(
					AIExceptionKind.INTERNAL_ERROR.KIND, String.format("The '%s' parameter is required!", ACTION_KEY), 0
				) 
			);
		}
		
		String action = actionElement.getAsString();
		if (action == null) {
			return NO_ACTION_MESSAGE;
		}
		
		JsonElement frameIndexElement = toolArgs.get(FRAME_INDEX_KEY);
		// frameIndex is optional; 0 selects the top of the call stack.
		int frameIndex = 0;
		if (frameIndexElement != null) {
			frameIndex = frameIndexElement.getAsInt();
		}
		
		// check if the elaboration is running and execute the action
		Object job = XVlogUVMElaborationStarter.jobsByProject.get(project);
		// Null and non-elaboration jobs fail the pattern match and report that elaboration is not
		// running.
		if (!(job instanceof XUVMElaborationJob xJob)) {
			return new StringBuilder("Runtime Elaboration is not running!").toString();
		}

		IntrpStartAction startAction = xJob.getStartAction();
		if (startAction == null ) {
			return new StringBuilder("Runtime Elaboration is not running!").toString();
		}
		
		IntrpDebugTarget debugTarget = startAction.getDebugTarget();
		// The elaboration exists but has no debug target or current thread, which is reported as
		// an internal error.
		if (debugTarget == null) {
			return new StringBuilder("Internal error!").toString();
		}
		
		IntrpDebugThread thread = debugTarget.getCurrentThread();
		if (thread == null) {
			return new StringBuilder("Internal error!").toString();
		}
			
		IStackFrame[] frames = thread.getStackFrames();
		// Valid indices run from 0 to length minus 1; with three frames, index 3 or -1 returns
		// this message before any action is taken.
		if (frameIndex < 0 || frameIndex >= frames.length) {
			return "Stack frame does not exist!";
		}
		
		// The chosen frame is the target of every action below, including continue.
		IntrpStackFrame selectedFrame = (IntrpStackFrame) frames[frameIndex];
		// The step and resume calls below mark the thread running themselves.
		try {
			// Plain equals dispatch on the action string; any value outside the five constants
			// returns UNKNOWN_ACTION_MESSAGE and nothing is executed.
			if (STEP_OVER.equals(action)) {
				selectedFrame.stepOver();
			} else if (STEP_INTO.equals(action)) {
				selectedFrame.stepInto();
				
			} else if (STEP_RETURN.equals(action)) {
				selectedFrame.stepReturn();
				
			} else if (DROP_TO_FRAME.equals(action)) {
				selectedFrame.dropToFrame();
				
			} else if (CONTINUE.equals(action)) {
				selectedFrame.resume();
				
			} else {
				return UNKNOWN_ACTION_MESSAGE;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "Failed to execute action!";
		}

		// Reached only after an action was issued without error; the text from waitForSuspend for
		// this project becomes the tool result.
		return AIDebuggerUtils.waitForSuspend(project);
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		return "Debugger Step";
	}

}
