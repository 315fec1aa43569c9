/*
 * Defines a pluggable contributor to value-holder creation. It is bound to an XValueHolderFactory
 * through setFactory and getFactory, creates value holders and parameter values, and evaluates or
 * executes method calls for a thread. The hooks onStart, onStop, onReset, clearState, reinit and
 * flush let the owner drive it through a run. isSupported and isEnabled let the owner decide
 * whether to route work to it. Each default-implemented getter or creator returns null, so callers
 * must handle a null model, sampled-value factory, SystemC factory, operator, access or
 * element-type set.
 */
package ro.evvono.dvt.interpreter;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;

public interface IXValueHolderFactoryContributor {
	
	default IXModel getModel() {
		return null;
	}
	
	public XValueHolderFactory getFactory();
	
	public default IXSampledValueFactory getSampledValueFactory() {
		return null;
	}

	public XValueHolder createValueHolder(XNamedElement owner, IELParamValue level1, XInstValueHolder holder,
			boolean flag);

	public IELParamValue createParamValue(IHidObject obj, IRfMethodElement inMtd, IHidEvaluator eval1, IHidEvaluator eval2, IHidEvaluator eval3, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> infoMap, IHidEvaluationGuardian guardian);

	public void clearState();

	public void onStart();

	public void onStop();

	public void onReset();

	public boolean isSupported(String string);

	public boolean isEnabled();

	public void evaluateCall(IHidEvaluator evaluator, IRfMethodElement inMtd, MethodCall call, boolean flag);

	public void executeCall(HidEvalCenter.MethodCallStatement callStm, XThread xThread);

	public void executeCallWithFlag(HidEvalCenter.MethodCallStatement callStm, XThread xThread, boolean flag);

	public void flush();

	public void setFactory(XValueHolderFactory xValueHolderFactory);

	public default IXSystemCFactory getSystemCFactory() {
		return null;
	}

	/**
	 * No-op by default; contributors that keep state between runs override it.
	 */
	public default void reinit() {
	}

	public default HidOperator createOperator(IHidObject obj1, IHidObject obj2) {
		return null;
	}

	public default HidOperator createOperatorFor(HidOperator op, IHidObject obj1, IHidEvaluator eval, IHidEvaluationGuardian guardian) {
		return null;
	}

	/**
	 * The default ignores the level, so only overriding contributors react to it.
	 */
	public default void setLevel(int level) {

	}

	/**
	 * Null, not an empty set, means no element types are declared; callers must check for null
	 * before iterating.
	 */
	public default Set<Class<? extends IRfNamedElement>> getElementTypes() {
		return null;
	}

	public default HidAccess createAccess(IHidObject obj, int low, int high, boolean flag) {
		return null;
	}

	public default HidAccess createAccessRange(int low, int high, int size, boolean flag) {
		return null;
	}
}
