/*
 * Evaluates the rewind task with a single argument. updateValue stores the argument by name.
 * invokeOn then looks up the value of the first argument, passes its integer value to
 * factory2.rewind and returns the result as a vector. An empty or undefined argument yields NULL
 * without calling rewind.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarRewind extends XVlogMethodValueHolder {
    public XVlogDollarRewind(XVlogValueHolderFactory hf,
                             XNamedElement memberDeclarationElement,
                             IELParamValue initialValue,
                             XInstValueHolder forkJoinAncestor,
                             boolean forceResolve) {
        super(hf, memberDeclarationElement, initialValue, forkJoinAncestor, forceResolve);
    }

    @Override
    public void updateValue(String variableName, IRfNamedElement namedElement, IELParamValue orig,
                            boolean isVirtualCaller) {
        // Each argument value is kept under its name, so invokeOn can fetch it with the key of the
        // argument map.
        putValueDirectly(variableName, orig);
    }

    @Override
    public IELParamValue invokeOn(IHidOperator methodCallStatement, IHidEvaluator calleeHolder, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentsMap) {
        // Only the first entry of the argument map is used, and its key names the stored value.
        Map.Entry<?, ?> argumentInfo = XUtils.firstEntry(argumentsMap);
        IELParamValue el = getValueDirectly((String) argumentInfo.getKey());
        if(ELUtils.isEmptyParamValue(el) || DVTNumber.isNullOrUndefined(el.getNumber())){
            return IELParamValue.NULL;
        }
        // The rewind result is wrapped as a vector with bounds [8:0], nine bits wide.
        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 8,0,
                BigInteger.valueOf(factory2.rewind(el.getNumber().intValue2()))));
    }
}
