/*
 * Supplies VHDL-specific value holders to an interpreter's XValueHolderFactory and registers
 * itself with that factory once it is given one. createValueHolder chooses by element name:
 * "rising_edge" and "falling_edge" get anonymous XMethodValueHolder subclasses that store argument
 * values directly and reduce the argument "s" to a single bit, and every other name gets a plain
 * XMethodValueHolder. The remaining lifecycle and call hooks have empty bodies, evaluateCall
 * yields null, and accepts and isEnabled yield false. setValueHolderFactory must run before
 * createValueHolder, since every holder built is handed the factory field.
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

/**
 * {@link IXValueHolderFactoryContributor} implementation to be used for VHDL. Will attach to the provided
 * {@link XValueHolderFactory}
 */
public class XVhdlValueHolderFactory implements IXValueHolderFactoryContributor {

    /** The factory this object is attached to. */
    private XValueHolderFactory valueHolderFactory;

    /**
     * Null until setValueHolderFactory has been called.
     */
    @Override
    public XValueHolderFactory getValueHolderFactory() {
        return valueHolderFactory;
    }

    @Override
    public XValueHolder createValueHolder(XNamedElement xNamedElement, IELParamValue paramOwnerInstHolder,
            XInstValueHolder ownerInstValueHolder, boolean performInitialAssignment) {

        String methodName = xNamedElement.getElement().getName();

        // getElement().getName() may be null; the check keeps the switch from throwing
        // NullPointerException, and a null name falls through to a plain holder.
        if (methodName != null) {
            // edge functions are evaluated from the current value of their argument "s"
            switch (methodName) {
            case "rising_edge":
                return new XMethodValueHolder(valueHolderFactory, xNamedElement, paramOwnerInstHolder,
                        ownerInstValueHolder, performInitialAssignment) {
                    @Override
                    public void updateValue(String fieldName, IRfNamedElement fromFieldName,
                            IELParamValue toFieldName, boolean contextInstVHolder) {
                        // The new value is stored under the given name as it is; the source
                        // element and the boolean flag are ignored, so evaluate reads whatever was
                        // last stored for "s".
                        storeValue(fieldName, toFieldName);
                    }

                    @Override
                    public IELParamValue evaluate(IHidOperator parentCall, IHidEvaluator parentArgEvaluator,
                            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argEvalMap) {
                        IELParamValue paramValue = getValueDirectly("s");
                        // An undefined value, or one with unknown bits, yields bit 0 rather than
                        // passing the unknown on; any other value of s is returned unchanged, e.g.
                        // s = 1 yields 1 and s = 0 yields 0.
                        if (ELUtils.isUndefined(paramValue) || DVTNumber.hasUnknownBits(paramValue.getNumber())) {
                            return ELParamValues.ParamValueNumber.create(VlogBitVector.BIT_ZERO);
                        }
                        return paramValue;
                    }
                };
            case "falling_edge":
                return new XMethodValueHolder(valueHolderFactory, xNamedElement, paramOwnerInstHolder,
                        ownerInstValueHolder, performInitialAssignment) {
                    @Override
                    public void updateValue(String s, IRfNamedElement fromField, IELParamValue newValue,
                            boolean withValueChangeEvent) {
                        // Stores by name in the same way as the rising_edge holder, ignoring the
                        // source element and the flag.
                        storeValue(s, newValue);
                    }

                    @Override
                    public IELParamValue evaluate(IHidOperator parentCall, IHidEvaluator parentArgEvaluator,
                            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> svHolders) {
                        IELParamValue paramValue = getValueDirectly("s");
                        // Undefined or partly unknown input gives bit 0, as for rising_edge,
                        // before any inversion is tried.
                        if (ELUtils.isUndefined(paramValue) || DVTNumber.hasUnknownBits(paramValue.getNumber())) {
                            return ELParamValues.ParamValueNumber.create(VlogBitVector.BIT_ZERO);
                        }
                        // Inverts a defined value: s = 0 yields bit 1, and any nonzero s, e.g. 1
                        // or 2, yields bit 0.
                        if (BigInteger.ZERO.equals((paramValue.getNumber().toBigInteger()))) {
                            return ELParamValues.ParamValueNumber.create(VlogBitVector.BIT_ONE);
                        } else {
                            return ELParamValues.ParamValueNumber.create(VlogBitVector.BIT_ZERO);
                        }
                    }
                };
            }
        }

        // Any name other than the two edge functions gets the base holder with no overrides.
        return new XMethodValueHolder(valueHolderFactory, xNamedElement, paramOwnerInstHolder, ownerInstValueHolder,
                performInitialAssignment);
    }

    /**
     * This hook and the session, reset, flush, call and thread hooks below have empty bodies and
     * touch no state.
     */
    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSessionEnd() {
    }

    @Override
    public IELParamValue evaluateCall(IHidObject parentCall, IRfMethodElement methodElement,
            IHidEvaluator argEvaluator, IHidEvaluator delayArgEvaluator, IHidEvaluator outputArgEvaluator,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> reusedEvaluators,
            IHidEvaluationGuardian methodCallEvalGuardian) {
        // The result is null for every call, whatever the arguments.
        return null;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onFlush() {
    }

    /**
     * Both this answer and isEnabled are constant false, independent of methodName and of any
     * field.
     */
    @Override
    public boolean accepts(String methodName) {

        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onMethodCall(IHidEvaluator evaluator, IRfMethodElement methodElement, MethodCall methodCallReference,
            boolean determineForwardingArguments) {
    }

    @Override
    public void setValueHolderFactory(XValueHolderFactory XValueHolderFactory) {
        valueHolderFactory = XValueHolderFactory;
        // Each call registers this contributor with the newly given factory; the field keeps only
        // the latest factory.
        valueHolderFactory.addContributor(this);
    }

    @Override
    public void onCallStatement(HidEvalCenter.MethodCallStatement call, XThread caller) {
    }

    @Override
    public void onCallStatementDirect(HidEvalCenter.MethodCallStatement call, XThread caller, boolean selfThread) {
    }

    @Override
    public void onThreadStop() {
    }
}
