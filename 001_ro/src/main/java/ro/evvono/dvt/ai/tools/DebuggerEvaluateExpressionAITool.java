/*
 * Evaluates an expression in the context of the suspended Runtime Elaboration debugger of the
 * call's project and returns "expression = value". execute walks a chain from the project's
 * elaboration job to its start action, debug target and current thread, and also fetches the
 * project's simulator from XGlobalCache. Each missing link ends the call with a short text
 * message; a missing project is the one case thrown as AIInternalErrorException. The evaluation
 * goes through BreakpointsUtils with a WatchExpressionGuardian wrapping the simulator, and an
 * empty resulting scope is reported as not evaluable.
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
		" Evaluates a SystemVerilog expression in the context of the current debugger suspension.\n\n"
		+ "**When to use**\n\n"
		+ " Use this tool when the debugger is suspended during a Runtime Elaboration session to inspect variable values, check signal states, or evaluate complex expressions.\n\n"
		+ "**Usage**\n\n"
		+ " The expression is evaluated using the current scope and variable context of the suspended thread.\n\n"
		+ " Examples:\n"
		+ " - Simple variable: \"my_var\"\n"
		+ " - Array element: \"my_array[5]\"\n"
		+ " - Expression: \"counter + offset\"\n"
		+ " - Method call: \"obj.get_value()\"\n\n"
		+ "**Important**\n\n"
		+ " - This tool can only be used when the debugger is suspended (after hitting a breakpoint).\n\n"
		+ "**Output format**\n\n"
		+ " Returns the evaluated result as a string representation in the format: `<expression> = <value>`.\n"
)
@ToolInputSchema(
		"{\n"
		+ "  \"type\": \"object\",\n"
		+ "  \"properties\": {\n"
		+ "    \"expression\": {\n"
		+ "      \"type\": \"string\",\n"
		+ "      \"description\": \"The SystemVerilog expression to evaluate in the current debug context.\"\n"
		+ "    }\n"
		+ "  },\n"
		+ "  \"required\": [\"expression\"],\n"
		+ "  \"additionalProperties\": false\n"
		+ "}\n"
)
@ToolConfirmationMessage(DebuggerEvaluateExpressionAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
public class DebuggerEvaluateExpressionAITool extends AITool {
	
	private static final String NO_EXPRESSION_MESSAGE = "No expression provided!";
	private static final String EXPRESSION_KEY = "expression";

	// A constant expression, which it must be because it is also the value of the
	// ToolConfirmationMessage annotation.
	public static final String CONFIRMATION_MESSAGE =
			"This tool will evaluate the provided expression.\n"
			+ "Do you want to continue?\n";

	@Override
	protected String execute(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolArgs);
		if (project == null) {
			// Thrown rather than returned, unlike every later failure in this method, which
			// answers with plain text.
			throw new AIInternalErrorException(
				new AIExceptionData(
					AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!",
					0
					)
				);
		}
		
		JsonElement expressionElement = toolArgs.get(EXPRESSION_KEY);
		// An absent expression key returns a message instead of failing.
		if (expressionElement == null) {
			return NO_EXPRESSION_MESSAGE;
		}
		
		String expression = expressionElement.getAsString();
		
		// A null entry and a job of another type both fail the pattern match and are reported as
		// elaboration not running.
		Object job = XVlogUVMElaborationStarter.jobsByProject.get(project);
		if (!(job instanceof XUVMElaborationJob xJob)) {
			return new StringBuilder("Runtime Elaboration is not running!").toString();
		}
		
		IntrpStartAction startAction = xJob.getStartAction();
		if (startAction == null ) {
			return new StringBuilder("Runtime Elaboration is not running!").toString();
		}

		IntrpDebugTarget debugTarget = startAction.getDebugTarget();
		// With a running elaboration but no debug target or current thread, the message becomes an
		// internal error rather than not running.
		if (debugTarget == null) {
			return new StringBuilder("Internal error!").toString();
		}
		
		IntrpDebugThread thread = debugTarget.getCurrentThread();
		if (thread == null) {
			return new StringBuilder("Internal error!").toString();
		}
		
		// The simulator is needed for the guardian passed to the evaluation below.
		IXSim xSim = XGlobalCache.INSTANCE.getXSim(project);
		if (xSim == null) {
			return new StringBuilder("Runtime Elaboration is not running!").toString();
		}
		
		ELParamValueScope scope = BreakpointsUtils.evaluateBreakpointScope(expression, debugTarget, thread, new WatchExpressionGuardian(xSim));
		// An empty scope means nothing could be resolved for the expression in the current
		// suspension.
		if (ELUtils.isEmptyScope(scope)) {
			return "Could not evaluate the expression!";
		}
		
		// Echoes the expression text as given, so "my_array[5]" yields "my_array[5] = " followed
		// by the scope's value text.
		StringBuilder result = new StringBuilder(expression);
		result.append(" = ");
		result.append(XUtils.getScopeValue(scope).toString());
		
		return result.toString();
	}

	// Returns the same fixed text for every set of arguments.
	@Override
	public String getConfirmationPrompt(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		return "Debugger Evaluate Expression";
	}

}
