/*
 * Exposes waiting on a running Runtime Elaboration as an AI tool named dvt_debugger_wait, included
 * in VS Code, whose schema allows no input members. invoke resolves the tool-call project, throws
 * an internal error when none can be found, and otherwise returns the status text that
 * AIDebuggerUtils.waitForSuspend produces for that project. The two pre-invoke methods return
 * fixed confirmation and display text. The confirmation text is shared with the
 * ToolConfirmationMessage annotation through CONFIRMATION_MESSAGE, so both always match.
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

@ToolIncludeInVSCode(true)
@ToolName("dvt_debugger_wait")
@ToolDisplayName("Debugger Wait (DVT)")
@ToolDescription(" Waits for the currently running SystemVerilog Runtime Elaboration to hit a breakpoint or finish.\n\n" +
                 "**When to use**\n\n" +
                 " Use this tool after starting a Runtime Elaboration with `dvt_start_runtime_elaboration` if it returns " +
                 "a message indicating that it is still running and no breakpoint was hit. It will poll the elaboration " +
                 "job state and return the current status.\n\n" +
                 "**Usage**\n\n" +
                 " Call this tool without any parameters to check the status of the running Runtime Elaboration session.\n\n" +
                 "**Important**\n\n" +
                 " - This tool will block until the elaboration hits a breakpoint or finishes.\n" +
                 " - Use this tool in conjunction with `dvt_start_runtime_elaboration` to monitor the elaboration progress.\n\n" +
                 "**Output format**\n\n" +
                 " Returns one of the following:\n" +
                 " - If the debugger is suspended: suspension information including:\n" +
                 "   - call_stack: a list of stack frames, each containing:\n" +
                 "     - index: the frame index (0 is the top/current frame)\n" +
                 "     - name: the function/task name\n" +
                 "     - file_path: the source file for this frame\n" +
                 "     - line_number: the line number for this frame\n" +
                 " - If the elaboration has finished: a completion message.\n" +
                 " - If the elaboration is still running without hitting a breakpoint: a message indicating it is still running.\n")
@ToolConfirmationMessage(WaitDebuggerAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n" +
"  \"type\": \"object\",\n" +
"  \"properties\": {},\n" +
"  \"required\": [],\n" +
"  \"additionalProperties\": false\n" +
"}\n")
public class WaitDebuggerAITool extends AITool {
    // Must stay a compile-time constant so the annotation on this class can reference it;
    // getPreInvokeConfirmationMessage returns the same text.
    public static final String CONFIRMATION_MESSAGE = "This tool will wait for the Runtime Elaboration session to suspend in a breakpoint or finish." +
                                                      "\nDo you want to continue?\n";

    @Override
    protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
        if (project == null) {
            // A missing project is thrown as an AIInternalErrorException instead of being returned
            // as a status string like the other outcomes.
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
        }
        // The string from waitForSuspend is returned unchanged; this method adds no formatting or
        // checks of its own, and isCanceled is not passed on.
        return AIDebuggerUtils.waitForSuspend(project);
    }


    // Ignores both arguments, so every call shows the same prompt.
    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        return CONFIRMATION_MESSAGE;
    }

    // Fixed short label; the params argument is not read.
    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject params) {
        return "Debugger Wait";
    }
}
