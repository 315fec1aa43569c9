/*
 * Returns the current simulation time as a real number in the time unit of the caller's scope. The
 * factory's simulation time is divided by the unit of the callee holder's time scale and wrapped
 * as a real value, and no arguments are read.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigDecimal;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarRealtime extends XVlogMethodValueHolder {
    public XVlogDollarRealtime(XVlogValueHolderFactory hf,
                               XNamedElement memberDeclarationElement,
                               IELParamValue initialValue,
                               XInstValueHolder forkJoinAncestor,
                               boolean forceResolve) {
        super(hf, memberDeclarationElement, initialValue, forkJoinAncestor, forceResolve);
    }

    @Override
    public IELParamValue invokeOn(IHidOperator methodCallStatement, IHidEvaluator calleeHolder, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentsMap) {
        // calleeHolder is cast to XValueHolder so its time scale can be looked up; a simulation
        // time of 1500 with a unit of 1000 gives 1.5.
        BigDecimal timeRealValue = getFactory().getSimTime().divide(XUtils.getTimeScale((XValueHolder) calleeHolder).unit);
        if (timeRealValue.scale() < 1) {
            //forcing to have at least one decimal if number is integer
            timeRealValue = timeRealValue.setScale(1);
        }
        // The BigDecimal is converted to a double and wrapped as a real-number parameter value.
        return ELParamValues.ParamValueNumber.ofNumber(VlogRealNumber.of(timeRealValue.doubleValue()));
    }
}
