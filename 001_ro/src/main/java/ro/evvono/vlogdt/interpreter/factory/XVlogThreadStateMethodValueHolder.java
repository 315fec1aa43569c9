/*
 * Looks up a thread by the "thread_id" argument through the evaluation guardian and returns its
 * state as a number in a 32-bit vector. An absent id or a thread the guardian does not return
 * gives 0.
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
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Returns the state of the thread given by the "thread_id" argument as a number.
 */
class XVlogThreadStateMethodValueHolder extends XVlogDummyMethodValueHolder {

    final XVlogValueHolderFactory implVlogProjectValueFactory;

    /**
     * Used only while a call runs, to turn the integer id into an XThread.
     */
    private final IHidEvaluationGuardian evaluationGuardian;

    /**
     * The first factory is kept in a field; the second goes to the superclass with the rest of the
     * arguments.
     */
    XVlogThreadStateMethodValueHolder(XVlogValueHolderFactory implVlogProjectValueFactory,
            XVlogValueHolderFactory valueHolderFactory, XNamedElement namedElement, IELParamValue args,
            XInstValueHolder thisVal, boolean mthdVal, IELParamValue dummyVal, IHidEvaluationGuardian evalGuard) {
        super(valueHolderFactory, namedElement, args, thisVal, mthdVal, dummyVal);
        this.implVlogProjectValueFactory = implVlogProjectValueFactory;
        evaluationGuardian = evalGuard;

    }

    @Override
    public IELParamValue invokeOn(IHidOperator call, IHidEvaluator eval,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> parameterArguments) {

        // Stays 0 when the id is a null value, when no thread is found, and for FINISHED or any
        // state without its own case.
        int uValue = 0;

        IELParamValue vuValue = this.getValueDirectly("thread_id");
        XThread thread = null;
        if (!ELUtils.isNullValue(vuValue)) {
            // The id is read as an int, so its value must fit in that range.
            thread = evaluationGuardian.getThread(vuValue.getIntValue());
        }
        if (thread != null) {
            XThread.XThreadState threadState = thread.getState();
            // RUNNING maps to 1, SUSPENDED to 3 and KILLED to 4; FINISHED and the default both
            // give 0.
            switch (threadState) {
            case KILLED:
                uValue = 4;
                break;
            case RUNNING:
                uValue = 1;
                break;
            case FINISHED:
                uValue = 0;
                break;
            case SUSPENDED:
                uValue = 3;
                break;
            default:
                uValue = 0;
                break;
            }

        }

        // The bit range 31 down to 0 makes a 32-bit vector, so a SUSPENDED thread returns 3 in it.
        DVTNumber tValue = VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(uValue));
        return ELParamValues.ParamValueNumber.ofNumber(tValue);
    }

}
