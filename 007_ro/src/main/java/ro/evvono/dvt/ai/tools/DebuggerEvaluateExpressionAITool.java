/*
 * Evaluates a SystemVerilog expression in the suspended Runtime Elaboration debugger of the tool
 * call's project and returns "<expression> = <value>". invoke follows a chain of lookups: the
 * elaboration job registered for the project, then its start action, debug target and active
 * thread, plus the project's simulator taken from the global cache. A missing link anywhere in
 * that chain ends the call with a message. The expression is then evaluated against the active
 * thread through a watch-expression guardian built on that simulator.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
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
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.model.breakpoints.BreakpointsUtils;
import ro.evvono.dvt.debug.core.model.variables.WatchExpressionGuardian;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.interpreter.IntrpStartAction;
import ro.evvono.vlogdt.interpreter.XUVMElaborationJob;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

@ToolIncludeInVSCode(true)
@ToolName("dvt_debugger_evaluate_expression")
@ToolDisplayName("Debugger Evaluate Expression (DVT)")
@ToolDescription(
				""" 
								 Evaluates a SystemVerilog expression in the context of the current debugger suspension.

								**When to use**

								 Use this tool when the debugger is suspended during a Runtime Elaboration session to inspect variable values, check signal states, or evaluate complex expressions.

								**Usage**

								 The expression is evaluated using the current scope and variable context of the suspended thread.

								 Examples:
								 - Simple variable: "my_var"
								 - Array element: "my_array[5]"
								 - Expression: "counter + offset"
								 - Method call: "obj.get_value()" 

								**Important**

								 - This tool can only be used when the debugger is suspended (after hitting a breakpoint).

								**Output format**

								 Returns the evaluated result as a string representation in the format: `<expression> = <value>`.
								 """)
@ToolConfirmationMessage(DebuggerEvaluateExpressionAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
								{
								  "type": "object",
								  "properties": {
								    "expression": {
								      "type": "string",
								      "description": "The SystemVerilog expression to evaluate in the current debug context."
								    }
								  },
								  "required": ["expression"],
								  "additionalProperties": false
								}
								""")
public class DebuggerEvaluateExpressionAITool extends AITool {
	
	private static final String NO_EXPRESSION_PROVIDED = "No expression provided!";
	private static final String EXPRESSION = "expression";
	
	public static final String CONFIRMATION_MESSAGE = "This tool will evaluate the provided expression.\nDo you want to continue?\n";
	
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// A missing project is the only case reported by an exception; every other failure below
		// is returned to the model as text.
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"Failed to determine the current working project!", 0));
		}
		// The schema marks expression as required, but an absent member is still answered with a
		// message rather than an exception.
		JsonElement expressionJsonElement = input.get(EXPRESSION);
		if (expressionJsonElement == null) {
			return NO_EXPRESSION_PROVIDED;
		}
		String expression = expressionJsonElement.getAsString();
		XUVMElaborationJob xuvmElaborationJob;
		// The job map is keyed by project; a null entry fails the instanceof test and counts as
		// not running.
		Object o = XVlogUVMElaborationStarter.PROJECT_TO_JOB.get(project);
		// Besides the type test, this condition assigns the cast job to xuvmElaborationJob; both
		// sides of the comparison are the same reference, so any XUVMElaborationJob passes.
		if (!(o instanceof XUVMElaborationJob) || (xuvmElaborationJob = (XUVMElaborationJob) o) != ((XUVMElaborationJob) o)) {
			return "Runtime Elaboration is not running!";
		}
		IntrpStartAction intrpStartAction = xuvmElaborationJob.getIntrpStartAction();
		if (intrpStartAction == null) {
			return "Runtime Elaboration is not running!";
		}
		// A job with a start action but no debug target or no active thread is reported as an
		// internal error, unlike a missing job, start action or simulator, which reads as not
		// running.
		IntrpDebugTarget debugTarget = intrpStartAction.getDebugTarget();
		if (debugTarget == null) {
			return "Internal error!";
		}
		IntrpDebugThread activeThread = debugTarget.getActiveThread();
		if (activeThread == null) {
			return "Internal error!";
		}
		IXSim xSim = XGlobalCache.INSTANCE.getXSim(project);
		if (xSim == null) {
			return "Runtime Elaboration is not running!";
		}
		// The guardian wraps the project's simulator and is passed to the evaluation together with
		// the target and the active thread; the last argument is left null.
		WatchExpressionGuardian watchExpressionGuardian = new WatchExpressionGuardian(xSim);
		ELParamValueScope valueAndScope = BreakpointsUtils.evaluateExpression(expression, debugTarget, activeThread, watchExpressionGuardian, null);
		// Only a successful evaluation is formatted, using the toString of XUtils.getScopeValue:
		// if the expression counter + offset yields a value printing as 7, the reply is "counter +
		// offset = 7".
		if (!ELUtils.isUnsuccessfulEval(valueAndScope)) {
			return expression + " = " + XUtils.getScopeValue(valueAndScope).toString();
		} else {
			return "Could not evaluate the expression!";
		}
	}
	
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}
	
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Debugger Evaluate Expression";
	}
}
