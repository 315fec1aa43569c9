/*
 * Serves the Debug Adapter Protocol scopes, variables and evaluate requests against interpreter
 * stack frames, and hands out integer references for anything the client may expand. Every
 * expandable set of Eclipse IVariable objects is stored in one shared map under an id drawn from
 * one counter: a frame's variables, a variable's children, or an evaluated expression's children.
 * The client later passes an id back to variables, which answers from the map and registers the
 * next level of children, so a tree is exposed one level per request. resetVariables empties the
 * map and restarts the counter, after which earlier ids are no longer found.
 */
package ro.evvono.dvt.debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.lsp4j.debug.EvaluateArguments;
import org.eclipse.lsp4j.debug.EvaluateResponse;
import org.eclipse.lsp4j.debug.Scope;
import org.eclipse.lsp4j.debug.ScopesArguments;
import org.eclipse.lsp4j.debug.ScopesResponse;
import org.eclipse.lsp4j.debug.Variable;
import org.eclipse.lsp4j.debug.VariablesArguments;
import org.eclipse.lsp4j.debug.VariablesResponse;

import ro.evvono.dvt.debug.core.intrp.model.IIntrpEvaluator;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.core.model.breakpoints.BreakpointsUtils;
import ro.evvono.dvt.debug.core.model.variables.WatchExpressionGuardian;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XGlobalCache;

public enum VariablesManager {
	
	/**
	 * The single instance whose map and counter are shared by all requests.
	 */
	INSTANCE;
	
	/**
	 * Starts at 1 so no issued id is 0, which the protocol reserves for an entry with no children;
	 * getAndIncrement hands each id out once until a reset.
	 */
	AtomicInteger variablesReferenceId = new AtomicInteger(1);
	/**
	 * Entries stay until resetVariables, so ids from any earlier request remain expandable.
	 */
	Map<Integer, IVariable[]> variablesByReferenceId = new HashMap<>();
	
	/**
	 * Builds one scope covering all variables of the requested frame; a cancelled request or an
	 * unknown frame id yields null rather than an empty response.
	 */
	public ScopesResponse scopes(BooleanSupplier cancel, ScopesArguments args) {
		if(cancel.getAsBoolean()) {
			return null;
		}
		ScopesResponse scopesResponse = new ScopesResponse();
		int frameId = args.getFrameId();
		IntrpStackFrame frame = ThreadsManager.INSTANCE.getFrameById(frameId);
		if(frame==null) {
			return null;
		}
		Scope scope = new Scope();
		scope.setName("DVT IDE");
		IVariable[] variables = frame.getVariables();
		scope.setNamedVariables(variables.length);
		// The scope gets a counter-issued reference, so it shares one key space with child references.
		int reference = variablesReferenceId.getAndIncrement();
		variablesByReferenceId.put(reference, variables);
		scope.setVariablesReference(reference);
		scopesResponse.setScopes(new Scope[] {scope});
		return scopesResponse;
	}
	
	/**
	 * An unknown reference gives a response whose variables array is left unset, while
	 * cancellation, checked before the loop and before each variable, gives null.
	 */
	public VariablesResponse variables(BooleanSupplier cancel, VariablesArguments args) {
		if(cancel.getAsBoolean()) {
			return null;
		}
		VariablesResponse variablesResponse = new VariablesResponse();
		int reference = args.getVariablesReference();
		if(!variablesByReferenceId.containsKey(reference)) {
			return variablesResponse;
		}
		List<Variable> variables = new ArrayList<Variable>();
		IVariable[] frameVars = variablesByReferenceId.get(reference);
		try {
			for (IVariable var : frameVars) {
				if(cancel.getAsBoolean()) {
					return null;
				}
				Variable variable = new Variable();
				variable.setType(var.getReferenceTypeName());
				variable.setName(var.getName());
				IValue value = var.getValue();
				variable.setValue(value.getValueString());

				// Only values with children get a fresh id, so the client shows the rest as
				// leaves; a struct value with three fields might get id 5 and namedVariables 3,
				// and a later request for 5 then lists those three fields.
				if (value.hasVariables()) {
					int newReference = variablesReferenceId.getAndIncrement();
					variable.setVariablesReference(newReference);
					IVariable[] children = value.getVariables();
					variable.setNamedVariables(children.length);
					variablesByReferenceId.put(newReference, children);
				}
				variables.add(variable);
			}
		} catch (DebugException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		variablesResponse.setVariables(variables.toArray(new Variable[0]));
		return variablesResponse;
	}
	
	/**
	 * Every missing piece along the chain, from frame id to simulator, returns the empty response,
	 * so the client gets no result rather than an error.
	 */
	public EvaluateResponse evaluate(BooleanSupplier cancel, EvaluateArguments args) {
		EvaluateResponse response = new EvaluateResponse();
		if(cancel.getAsBoolean()) {
			return response;
		}
		String expression = args.getExpression();
		Integer frameId = args.getFrameId();
		if(frameId == null) {
			return response;
		}
		IntrpStackFrame frame = ThreadsManager.INSTANCE.getFrameById(frameId);
		if(frame==null) {
			return response;
		}
		IThread thread = frame.getThread();
		if(!(thread instanceof IntrpDebugThread)) {
			return response;
		}
		IDebugTarget target = ((IntrpDebugThread) thread).getDebugTarget();
		if(!(target instanceof IntrpDebugTarget)) {
			return response;
		}
		IRfSingleLangProject project = ((IntrpDebugThread) thread).getEvaluator().getProject();
		if(project == null) {
			return response;
		}
		IProject iProject = project.getProject();
		IXSim xSim = XGlobalCache.INSTANCE.getXSim(iProject);
		if(xSim == null) {
			return response;
		}
		// The guardian wraps the project's simulator taken from the global cache, and the
		// expression goes through the same scope evaluation used for breakpoints.
		WatchExpressionGuardian watchExpressionEvaluator = new WatchExpressionGuardian(xSim);
		ELParamValueScope evaluationResult = BreakpointsUtils.evaluateBreakpointScope(expression, (IntrpDebugTarget)target, (IntrpDebugThread)thread, watchExpressionEvaluator);
		// EMPTY is a sentinel compared by identity, distinct from null, so both must be
		// excluded at the scope level and again for its value.
		if (evaluationResult != null && evaluationResult != ELParamValueScope.EMPTY) {
			if (evaluationResult.value != null && evaluationResult.value != IELParamValue.EMPTY) {
				IELParamValue value = evaluationResult.value;
				String valueString = value.debuggerGetValueString(expression, value);
				response.setResult(valueString);
				String type = value.describe(false);
				// A type description of "N/A" is left off the response.
				if(!type.equals("N/A")) {
					response.setType(type);
				}
				if (value.debuggerHasVariables(false)) {
					Map<DVTXVariableInfo, IELParamValue> children = value.debuggerGetVariables(false);
					if(children == null) {
						return response;
					}
					IIntrpEvaluator intpPresentationProxy = ((IntrpDebugThread)thread).getEvaluator();
					if(intpPresentationProxy==null) {
						return response;
					}
					// The evaluator turns the child map into IVariable objects, stored like frame
					// variables so a later variables request can expand the result.
					IVariable[] createVariables = intpPresentationProxy.createVariables(value, children);
					if(createVariables==null) {
						return response;
					}
					int reference = variablesReferenceId.getAndIncrement();
					variablesByReferenceId.put(reference, createVariables);
					response.setVariablesReference(reference);
				}
				
			}
		}
		return response;
	}
	
	/**
	 * Reference ids issued before the reset are either not found, giving an empty variables
	 * response, or once reissued point at a newer set.
	 */
	public void resetVariables() {
		variablesByReferenceId.clear();
		variablesReferenceId.set(1);
	}
	
}
