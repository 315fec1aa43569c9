/*
 * Stands in for a method whose invocation performs no work: the constructor forwards the scoping
 * arguments to XVlogMethodValueHolder and stores a result, and invokeOn hands that result back.
 */
package ro.evvono.vlogdt.interpreter.factory;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Method value holder whose execution does nothing and always returns
 * the dummy result value it was created with.
 */
public class XVlogDummyMethodValueHolder extends XVlogMethodValueHolder {

    /**
     * Set only by the constructor and never reassigned here; if it was given null, every
     * invocation yields null.
     */
    private IELParamValue dummyResultValue;

    public XVlogDummyMethodValueHolder(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType, IELParamValue enclosing,
                                       XInstValueHolder instanceScope, boolean isStaticHolder, IELParamValue dummyResultValue) {
        super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
        this.dummyResultValue = dummyResultValue;
    }

    /**
     * Ignores the operator, evaluator and argument map entirely, so no argument is evaluated, and
     * every call returns the same stored object.
     */
    @Override
    public IELParamValue invokeOn(IHidOperator hidObject,
    		IHidEvaluator argumentsEvaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {

        //do nothing, just ret dummy value
        return dummyResultValue;
    }

}
