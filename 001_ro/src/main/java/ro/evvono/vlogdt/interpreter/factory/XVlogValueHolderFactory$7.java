/*
 * Implements a script method that reports a thread's state as a 32-bit number. It reads the
 * thread_id argument, asks the guardian for the matching XThread, maps the thread's state to an
 * integer and wraps that integer in a bit vector.
 */
package ro.evvono.vlogdt.interpreter.factory;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Method implementation returning the state of the thread given by the thread_id argument.
 */
class XVlogValueHolderFactory$7 extends XVlogDummyMethodValueHolder {

	final XVlogValueHolderFactory outerFactory;
	/**
	 * Source of thread lookups by integer id; it is set once in the constructor.
	 */
	private final IHidEvaluationGuardian guardian;
	
	XVlogValueHolderFactory$7(XVlogValueHolderFactory outerFactory,XVlogValueHolderFactory paramHolderFactory, XNamedElement paramNamedElement, IELParamValue paramIELParamValue, XInstValueHolder nullScope, boolean paramBoolean,
			IELParamValue defaultReturnedValue, IHidEvaluationGuardian guardian) {
		super(paramHolderFactory, paramNamedElement, paramIELParamValue, nullScope, paramBoolean, defaultReturnedValue);
		this.outerFactory = outerFactory;
		this.guardian = guardian;
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator hEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argValueScopesMap) {

		// obtain the value of the thread id argument
		IELParamValue paramValue = this.getValueDirectly("thread_id");

		// resolve the reference to the actual thread object
		XThread xThreadRef = null;
		// An undefined thread_id skips the lookup and leaves the reference null, so the result is
		// 0.
		if (!ELUtils.isUndefined(paramValue)) {
			xThreadRef = guardian.getThread(paramValue.getIntValue());
		}
		
		// map the thread state to the returned integer value
		int iThreadState = 0;
		if (xThreadRef != null) {
			XThread.XThreadState threadState = xThreadRef.getState();
			// SUSPENDED gives 3 and KILLED gives 4, while FINISHED, any other state and a missing
			// thread all give 0, so those cases return the same value.
			switch (threadState) {
			// RUNNING maps to 1.
			case RUNNING:
				iThreadState = 1;
				break;
			case SUSPENDED:
				iThreadState = 3;
				break;
			case FINISHED:
				iThreadState = 0;
				break;
			case KILLED:
				iThreadState = 4;
				break;
			default:
				iThreadState = 0;
				break;
			}
		}

		// build the 32-bit vector value
		BigInteger valueBigInteger = BigInteger.valueOf(iThreadState);
		// The vector spans bits 31 down to 0, so a suspended thread returns 3 in a 32-bit value.
		VlogBitVector threadStateVector = VlogBitVector.createWithValue(true, 31, 0, valueBigInteger);

		return ELParamValues.ParamValueNumber.ofNumber(threadStateVector);
	}
}
