/*
 * Value holder for a covergroup instance. A member name resolves against the stored values or the
 * named element's members and yields a new value holder scoped to this one. Sampling passes the
 * arguments on to every coverpoint value held, and calls to the known coverage methods evaluate to
 * a void value.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class XCGroupValueHolder extends XValueHolder {

    public XCGroupValueHolder(XValueHolderFactory factory, XNamedElement forLogScope, IELParamValue value, XInstValueHolder instEntry) {
        super(factory, forLogScope, value, instEntry, false, false, false);
    }

    @Override
    protected ELParamValueScope resolveMember(String name, IRfNamedElement startFrom, boolean checkConstructors, XInstValueHolder instEntry) {
        IRfNamedElement resolved = null;
        // name can be a member of the current scope. e.g. variable, method
        IELParamValue storedParamValue = _values.getVisible(name, startFrom);
        // A stored method value takes precedence and its element is used; any other stored value,
        // or none, falls back to looking up the name among the named element's members.
        if (storedParamValue instanceof XMethodValueHolder) {
            resolved = ((XMethodValueHolder) storedParamValue).getNamedElement();
        } else {
            resolved = _named.getNamedElement().xGetMember(name);
        }

        // A resolved member gets a new value from the factory with this holder as its parent
        // scope; a name that does not resolve yields the shared EMPTY scope rather than null.
        if (resolved != null) {
            XNamedElement forLogExpr = XNamedElement.create(resolved, instEntry, _factory);
            return ELParamValueScope.create(_factory.createValueFor(forLogExpr, this, instEntry), this);
        }

        return ELParamValueScope.EMPTY;
    }

    /**
     * Samples the covergroup: each coverpoint (and cross) held in it samples with the given
     * arguments.
     */
    public void sample(Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments, IHidEvaluationGuardian guardian) {
        // The loop runs over a copy of the stored values, so it is not affected if sampling
        // changes the map; members that are not coverpoint holders are skipped.
        for (IELParamValue member : new ArrayList<>(_values.getValueMap().values())) {
            if (member instanceof XCPointValueHolder) {
                ((XCPointValueHolder) member).sample(arguments, guardian);
            }
        }
    }

    public IELParamValue evaluateCoverageMethod(IHidOperator currObject, IHidEvaluator methodCall, IHidEvaluator invokedOn,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
        IRfNamedElement namedElement = methodCall.getNamedElement();
        String fragment = namedElement.getName();
        // the coverage methods are recognized but not evaluated; all of them yield a void value
        if ("get_coverage".equals(fragment)) {
        } else if ("get_inst_coverage".equals(fragment)) {
        } else if ("sample".equals(fragment)) {
        } else if ("set_inst_name".equals(fragment)) {
        } else if ("start".equals(fragment)) {
        } else if ("stop".equals(fragment)) {
        }
        // A name outside the listed ones also reaches this line, so every call returns VOID.
        return ELParamValues.ParamValueNumber.VOID;
    }
}
