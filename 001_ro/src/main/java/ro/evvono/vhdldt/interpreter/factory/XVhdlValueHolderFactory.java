/*
 * Supplies interpreter value holders for method elements, giving the names "rising_edge" and
 * "falling_edge" their own evaluation and every other name a plain XMethodValueHolder. setFactory
 * must run before createValueHolder, because each holder is built with the stored factory and
 * setFactory is also where this contributor registers itself with that factory. Both special
 * holders store incoming values under their hierarchical key and later read back the entry keyed
 * "s". When invoked, rising_edge returns that stored value, and falling_edge returns its inverse
 * as a 32-bit one or zero. The remaining interface methods do nothing, return null or return
 * false.
 */
package ro.evvono.vhdldt.interpreter.factory;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XVhdlValueHolderFactory implements IXValueHolderFactoryContributor {

	private XValueHolderFactory valueHolderFactory;

	@Override
	public XValueHolderFactory getFactory() {
		return valueHolderFactory;
	}

	@Override
	public XValueHolder createValueHolder(XNamedElement element, IELParamValue pv, XInstValueHolder holder, boolean notImpl) {
		String methodName_ = null;
		XValueHolder h_ = null;

		// A null name skips the switch, and so does any name other than the two cases, leaving the
		// default holder built below.
		methodName_ = element.getNamedElement().getName();
		if (methodName_ != null)
			switch (methodName_) {
				case "rising_edge":
					h_ = new XMethodValueHolder(valueHolderFactory, element, pv, holder, notImpl) {
						@Override
						public void updateValue(String hier, IRfNamedElement e, IELParamValue v, boolean dbgWrite) {
							// Stores each value straight under its hierarchical key, ignoring the
							// element and the debug flag; invokeOn reads only the entry written
							// under "s".
							putValueDirectly(hier, v);
						}

						@Override
						public IELParamValue invokeOn(IHidOperator host, IHidEvaluator guard, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
							IELParamValue value_ = this.getValueDirectly("s");
							// An empty value, or one whose number is null or undefined, yields a
							// 32-bit zero rather than being passed on.
							if (ELUtils.isEmptyParamValue(value_) || DVTNumber.isNullOrUndefined(value_.getNumber())) {
								return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
							}

							// Otherwise the stored value is returned unchanged, so a stored 1
							// gives 1 and a stored 0 gives 0.
							return value_;
						}

					};
				break;
				case "falling_edge":
					h_ = new XMethodValueHolder(valueHolderFactory, element, pv, holder, notImpl) {
						@Override
						public void updateValue(String hier, IRfNamedElement e, IELParamValue v, boolean dbgWrite) {
							putValueDirectly(hier, v);
						}

						@Override
						public IELParamValue invokeOn(IHidOperator host, IHidEvaluator guard, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
							IELParamValue value_ = this.getValueDirectly("s");
							if (ELUtils.isEmptyParamValue(value_) || DVTNumber.isNullOrUndefined(value_.getNumber())) {
								return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
							}

							// Inverts the stored value: 0 gives ONE_32, and any nonzero number,
							// such as 1 or 5, gives ZERO_32.
							if (BigInteger.ZERO.equals(value_.getNumber().bigIntegerValue())) {
								return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
							} else {
								return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
							}
						}

					};
				break;
			}

		// Reached for every name not matched above.
		if (h_ == null) {
			h_ = new XMethodValueHolder(valueHolderFactory, element, pv, holder, notImpl);
		}

		return h_;
	}

	@Override
	public IELParamValue createParamValue(IHidObject hostModule, IRfMethodElement method, IHidEvaluator callingEval, IHidEvaluator receiverEval, IHidEvaluator declaredInEval, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argVals, IHidEvaluationGuardian guard) {
		// Produces no parameter value; callers always receive null.
		return null;
	}

	@Override
	public void clearState() {
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onReset() {

	}

	@Override
	public boolean isSupported(String feature) {
		// Reports no feature as supported, whatever the string.
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void evaluateCall(IHidEvaluator valEval, IRfMethodElement rfmethod, MethodCall call, boolean executeNow) {

	}

	@Override
	public void executeCall(HidEvalCenter.MethodCallStatement callStatement, XThread thread) {

	}

	@Override
	public void executeCallWithFlag(HidEvalCenter.MethodCallStatement callStatement, XThread thread, boolean notImpl) {
	}

	@Override
	public void flush() {
	}

	@Override
	public void setFactory(XValueHolderFactory valueHolderFactory) {
		this.valueHolderFactory = valueHolderFactory;
		// The link runs both ways: the factory is stored here and also receives this contributor
		// through setContributorAlt.
		this.valueHolderFactory.setContributorAlt(this);

	}

}
