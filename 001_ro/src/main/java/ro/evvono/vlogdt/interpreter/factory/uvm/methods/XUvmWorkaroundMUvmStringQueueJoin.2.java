package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Evaluates the queue join by concatenating the elements of argument "i".
 */
public class XUvmWorkaroundMUvmStringQueueJoin extends XVlogMethodValueHolder {

    public XUvmWorkaroundMUvmStringQueueJoin(XVlogValueHolderFactory inFactory, XNamedElement inNamedObject,
            IELParamValue inNewValue, XInstValueHolder inParentInstValueHolder, boolean isIn) {
        super(inFactory, inNamedObject, inNewValue, inParentInstValueHolder, isIn);
    }

    @Override
    public IELParamValue evaluate(IHidOperator inContext, IHidEvaluator inPEvaluatorImpl,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> inArgs) {
        IELParamValue pvI = getValueDirectly("i");
        if (pvI instanceof XArrayValueHolder)
            return ELUtils.joinStrings(((XArrayValueHolder) pvI).getElements());
        // Any argument that is not an array value holder yields null instead of an undefined
        // number.
        return null;
    }
}
