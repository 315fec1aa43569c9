/*
 * Carries out one debugger action (step over, step into, step return, drop to frame or continue)
 * on a chosen stack frame of the suspended Runtime Elaboration debugger. It then returns what
 * AIDebuggerUtils.waitForSuspend reports for the project. invoke reads the action and an optional
 * frame index, then follows the same lookup chain from the project's elaboration job to its active
 * debug thread. It checks the index against that thread's stack frames and calls the matching
 * method on the frame. Failures before the step return text, except a missing project or action
 * member, which throw.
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
				""" 
								 Controls the execution flow of the suspended SystemVerilog Runtime Elaboration debugger.

								**When to use**

								 Use this tool when the debugger is suspended to advance execution during a Runtime Elaboration debugging session.

								**Usage**

								 - "step_over": Executes the current line and stops at the next line in the same scope.
								 - "step_into": Steps into the function/task called on the current line, stopping at the first line of that called function/task.
								 - "step_return": Continues execution until the current function/task returns, then stops.
								 - "continue": Resumes execution until the next breakpoint or until the elaboration finishes.
								 - "drop_to_frame": Moves the current execution context to the specified frame in the call stack.

								 The `frameIndex` parameter is optional and defaults to 0 (the top of the call stack).

								**Important**

								 - This tool can only be used when the debugger is suspended.

								**Output format**

								 Returns the Runtime Elaboration suspension details:
								 - call_stack: a list of stack frames, each containing:
								   - index: the frame index (0 is the top/current frame)
								   - name: the function/task name
								   - file_path: the source file for this frame
								   - line_number: the line number for this frame
								""")
@ToolConfirmationMessage(DebuggerSteppingAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
								{
								  "type": "object",
								  "properties": {
								    "action": {
								      "type": "string",
								      "enum": ["step_over", "step_into", "step_return", "continue", "drop_to_frame"],
								      "description": "The debug step action to perform."
								    },
								    "frameIndex": {
										"type": "number",
										"description": "Set the frame in which the action will be executed, default is the top."
								    }
								  },
								  "required": ["action"],
								  "additionalProperties": false
								}
								""")
public class DebuggerSteppingAITool extends AITool {
	
	// Returned only when the action member is present but getAsString yields null.
	private static final String NO_ACTION_PROVIDED = "No action provided!";
	private static final String DEBUGGER_ACTION_PARAMETER = "action";
	private static final String DEBUGGER_FRAME_INDEX_PARAMETER = "frameIndex";
	// These values match the schema's enum exactly; the comparisons below are case-sensitive, so
	// any other spelling takes the unknown-action branch.
	protected static final String STEP_OVER = "step_over";
	protected static final String STEP_INTO = "step_into";
	protected static final String STEP_RETURN = "step_return";
	protected static final String CONTINUE = "continue";
	protected static final String DROP_TO_FRAME = "drop_to_frame";
	protected static final String UNKNOWN_ACTION_PROVIDED = "Unknown action provided!";
	
	public static final String CONFIRMATION_MESSAGE = "This tool will perform a debugger step.\nDo you want to continue?\n";
	
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"Failed to determine the current working project!", 0));
		}
		// Unlike an absent frame index, an absent action is an error and is thrown rather than
		// returned.
		JsonElement actionJson = input.get(DEBUGGER_ACTION_PARAMETER);
		if (actionJson == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							String.format("The '%s' parameter is required!", DEBUGGER_ACTION_PARAMETER), 0));
		}
		String action = actionJson.getAsString();
		if (action == null) {
			return NO_ACTION_PROVIDED;
		}
		// Frame 0 is the top of the stack and is used when frameIndex is absent.
		int frameIndex = 0;
		JsonElement frameIndexJson = input.get(DEBUGGER_FRAME_INDEX_PARAMETER);
		if (frameIndexJson != null) {
			frameIndex = frameIndexJson.getAsInt();
		}
		XUVMElaborationJob xuvmElaborationJob;
		Object o = XVlogUVMElaborationStarter.PROJECT_TO_JOB.get(project);
		// Only the instanceof test decides here; the comparison is between the same reference and
		// serves to assign xuvmElaborationJob, and a null map entry means not running.
		if (!(o instanceof XUVMElaborationJob) || (xuvmElaborationJob = (XUVMElaborationJob) o) != ((XUVMElaborationJob) o)) {
			return "Runtime Elaboration is not running!";
		}
		IntrpStartAction intrpStartAction = xuvmElaborationJob.getIntrpStartAction();
		if (intrpStartAction == null) {
			return "Runtime Elaboration is not running!";
		}
		IntrpDebugTarget debugTarget = intrpStartAction.getDebugTarget();
		if (debugTarget == null) {
			return "Internal error!";
		}
		IntrpDebugThread activeThread = debugTarget.getActiveThread();
		if (activeThread == null) {
			return "Internal error!";
		}
		IStackFrame[] stackFrames = activeThread.getStackFrames();
		// Negative indexes and indexes past the end are refused: with three frames, indexes 0 to 2
		// are accepted and 3 gives "Stack frame does not exist!".
		if (frameIndex >= 0 && frameIndex < stackFrames.length) {
			// The cast requires the frame to be an IntrpStackFrame; since it lies outside the try,
			// a ClassCastException would leave invoke uncaught.
			IntrpStackFrame stackFrame = (IntrpStackFrame) stackFrames[frameIndex];
			// The thread's flag is set to false before any action runs, including an unknown
			// action that returns without stepping.
			activeThread.setMCPCurrentStatementFinished(false);
			try {
				// Each action is invoked on the selected frame object, not on the thread.
				if (STEP_OVER.equals(action)) {
					stackFrame.stepOver();
				} else if (STEP_INTO.equals(action)) {
					stackFrame.stepInto();
				} else if (STEP_RETURN.equals(action)) {
					stackFrame.stepReturn();
				} else if (DROP_TO_FRAME.equals(action)) {
					stackFrame.dropToFrame();
				} else if (CONTINUE.equals(action)) {
					stackFrame.resume();
				} else {
					return UNKNOWN_ACTION_PROVIDED;
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return "Failed to execute action!";
			}
			// The tool's reply is whatever waitForSuspend returns for the project after the step
			// has been issued.
			return AIDebuggerUtils.waitForSuspend(project);
		} else {
			return "Stack frame does not exist!";
		}
	}
	
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}
	
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Debugger Step";
	}
}
