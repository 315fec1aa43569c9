/*
 * Declares what a language-specific interpreter supplies to the debugger: building Eclipse
 * variables from values, resolving values and type names, evaluating watch expressions, and
 * managing cached values.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.Map;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

public interface IIntrpEvaluator {

	/**
	 * VariablesManager.evaluate treats a null result as nothing to expand.
	 */
	public IVariable[] createVariables(IHidEvaluator eval, Map<DVTXVariableInfo, IELParamValue> children);

	public IELParamValue resolveValue(IHidEvaluator eval, String varName, String kind, IELParamValue resolvedReference);

	public String resolveTypeName(IHidEvaluator eval, String kind);

	public Image getImage(IHidEvaluator eval);

	public void disposeValue(IELParamValue value);

	public void clearCache();

	public String getDisplayString(IELParamValue value);
	
	public IWatchExpressionResult evaluateWatchExpression(String expressionText, IRfNamedElementAndScope instance, IRfScopeElement scope, IStackFrame[] frames, Map<String, IRfNamedElementAndScope> watchExprTokenListScopeCache);
	
	public IVariable createVariable(IHidEvaluator animator, String name, IELParamValue value, DVTXVariableType type);

	public void flush();
	
	public IRfSingleLangProject getProject();
	
	/**
	 * Evaluation is reported as unsupported unless an implementation overrides this.
	 */
	default boolean supportsEvaluation() {
		return false;
	}
	
	/**
	 * A null thread makes evaluateTooltipPath fall back to the simulator scheduler's thread, or
	 * give up.
	 */
	default IntrpDebugThread getCurrentThread() {
		return null;
	}
}
