/*
 * Holds the local state of one method call and ties it to the object that owns the method.
 * Variable lookups try the call's own values first and then, for non-static methods, the holder
 * the factory gives as enclosing; ref arguments are normalized when they are resolved.
 * getResultValue derives the call's result from the kind of method. invokeOn hands built-in
 * methods to the array, mailbox or semaphore holder that owns them.
 */
package ro.evvono.dvt.interpreter;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Holder for method execution.
 */
public class XMethodValueHolder extends XValueHolder {

    public XMethodValueHolder(XValueHolderFactory factory, XNamedElement definition, IELParamValue e, XInstValueHolder instContainer,
            boolean isThisResolvable) {
        super(factory, definition, e, instContainer, isThisResolvable, false);
    }

    @Override
    public ELParamValueScope resolveMember(String name, IRfNamedElement child, boolean derivedContext, boolean skipNonVirtual, boolean forType,
            boolean derivedBehavior, IHidEvaluationGuardian guardian) {
        ELParamValueScope value = super.resolveMember(name, child, derivedContext, skipNonVirtual, forType, derivedBehavior, guardian);

        // for ref arguments normalize the value
        if (child instanceof IRfFieldElement && ((IRfFieldElement) child).isRef()) {
            // The scope keeps its original evaluator; only the value is replaced by its normalized
            // form.
            IELParamValue normalized = XUtils.normalizeValue(XUtils.getScopeValue(value));
            value = ELParamValueScope.create(normalized, XUtils.getScopeEvaluator(value));
        }

        return value;
    }

    @Override
    public IELParamValue getValueDirectly(String hidName) {
        IELParamValue val = null;
        val = _values.get(hidName);
        if (val == null) {
            // Static methods do not fall back, so a name absent from their own values stays null.
            XValueHolder scope = getNamedElement().xIsStaticMember() ? null : _factory.getEnclosingHolder(getNamedElement(), getInstanceHolder());
            if (scope != null) {
                val = scope.getValueDirectly(hidName);
            }
        }

        // A shadow holder is rejected with an exception rather than returned.
        if (val instanceof XValueHolder.XShadowHolder) {
            throw new UnsupportedOperationException();
        }
        return XUtils.normalizeValue(val);
    }

    public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator instance,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {

        // The owner's type selects the handler, and owners of any other type give null.
        if (_owner instanceof XArrayValueHolder) {
            return ((XArrayValueHolder) _owner).evaluateMethod(operator, this, instance, arguments);
        } else if (_owner instanceof XMailboxValueHolder) {
            return ((XMailboxValueHolder) _owner).callMethod(operator, this, instance, arguments);
        } else if (_owner instanceof XSemaphoreValueHolder) {
            return ((XSemaphoreValueHolder) _owner).evaluateMethod(operator, this, instance, arguments);
        }
        return null;
    }

    /**
     * The holder that keeps the method's static variables, for the method's instance.
     */
    public XValueHolder getStaticHolder() {
        // The factory is asked with this method's definition and its instance holder, which may be
        // null.
        return _factory.getStaticHolder(_named, getInstanceHolder());
    }

    public IRfMethodElement findStructHolder() {
        // The cast assumes the named element is a method; any other element throws
        // ClassCastException.
        return (IRfMethodElement) getNamedElement();
    }

    public void onEvaluate(IHidEvaluator instance) {
        // do nothing
    }

    /**
     * Normally returned as result of execution
     */
    @Override
    public IELParamValue getResultValue() {

        // Non-methods give EMPTY, constructors give the owner holder, and void methods give VOID.
        // Any other method gives the value of the member resolved by the method's own name, with
        // derived behavior on.
        IRfNamedElement nElement = _named.getNamedElement();
        if (!(nElement instanceof IRfMethodElement)) {
            return IELParamValue.EMPTY;
        }

        if (((IRfMethodElement) nElement).isConstructor()) {
            return _owner;
        }

        if (nElement.isVoid()) {
            return IELParamValue.VOID;
        }

        ELParamValueScope returnVariable = resolveMember(nElement.getName(), null, false, false, false, true, null);

        return XUtils.getScopeValue(returnVariable);

    }

    /**
     * Context of the given field's value
     */
    public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject fieldType) {
        // The field is resolved by name in this call. An empty scope gives null; otherwise the
        // context is built from the field's current value and fieldType.
        ELParamValueScope elementValue = resolveMember(field.getName(), null, false, false, false, true, null);

        if (ELUtils.isEmptyScope(elementValue)) {
            return null;
        }
        BitVectorContext r = null;

        r = XValueHolderFactory.createContext(elementValue == null ? null : elementValue.value, fieldType, null);

        return r;
    }

    public boolean resolveThisValue() {
        // Method holders always answer false here.
        return false;
    }

    @Override
    public XInstValueHolder getInstanceHolder() {
        // Follows the owner chain: an owner that is an instance holder is returned directly,
        // another holder owner is asked in turn, and any other owner gives null.
        if (_owner instanceof XInstValueHolder) {
            return (XInstValueHolder) _owner;
        } else if (_owner instanceof XValueHolder) {
            return ((XValueHolder) _owner).getInstanceHolder();
        } else {
            return null;
        }
    }

    @Override
    public void prepareHotSwap() {

        // The call's own values are cleared before the superclass prepares, so none of them
        // survive the swap.
        Map<?, ?> v = _values.getValueMap();

        if (v != null) {
            v.clear();
        }

        super.prepareHotSwap();
    }
}
