/*
 * Registers sampled values for assertion evaluation: accesses, assertion accesses and instances
 * are recorded through the abstract methods, and clear() drops what was sampled.
 * registerPreponedValue uses the resolved element of a hierarchical id to decide whether a value
 * sampled at a clocking event needs registering. If it does, the method finds the holder that owns
 * the value and hands it to the clocking value's factory.
 */
package ro.evvono.dvt.interpreter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public interface IXSampledValueFactory {
	
	/**
	 * Shared implicit number with the text '1'.
	 */
	public static final IHidImplicit ONE_IMPLICIT = HidUtils.DEFAULT_BUILDERS.buildImplicit("1", IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);

	/**
	 * Empty implicit object, shared as a constant; an assertion step handed this object evaluates
	 * nothing.
	 */
	public static final IHidImplicit EMPTY_OBJECT = HidUtils.DEFAULT_BUILDERS.buildImplicit("", IHidImplicitConstants.ImplicitType.EMPTY.id);
	
	/**
	 * SystemVerilog assertion sampled-value functions, matched by exact name including the leading
	 * dollar sign.
	 */
	public static final Set<String> SVA_SAMPLED_FUNCTIONS = new HashSet<>(Arrays.asList("$stable", "$rose", "$fell", "$changed", "$past", "$sampled"));
	
	//register an access
	public void registerAccess(IHidAccessArgs args, IRfNamedElement elem, IHidEvaluator evaluator);
	
	public void registerAssertAccess(IHidAccessArgs args, IRfAssertExpectElement elem,  IHidEvaluator evaluator, IHidOperator hidOperator);

	//clear the sampled values
	public void clear();
	
	public void registerInstance(XInstValueHolder xihv);
	
	default public void registerPreponedValue(IHid basicHid, XValueHolder valueAtClocking) {
        IRfNamedElement accesed = HidUtils.getResolvedElement(basicHid);
        // Variable and parameter fields, methods, type aliases and fields declared inside a
        // property or sequence are skipped without registering anything.
        if (accesed instanceof IRfFieldElement
                && (((IRfFieldElement) accesed).isVariable() || ELUtils.hasParameterFieldKind(accesed))) {
            return;
        }

        if (accesed instanceof IRfMethodElement || accesed instanceof IRfTypeAliasElement) {
            return;
        }
        
        if (accesed instanceof IRfFieldElement && accesed.getEnclosingScope() instanceof IRfPropertySequence) {
        	return;
        }

        XValueHolderFactory factory = valueAtClocking.getFactory();
        IHidEvaluationGuardian guardian = factory.getGuardian(false);
		// A static member needs no instance: the id is evaluated in the clocking scope, and the
		// normalized scope value is registered under the id's own name.
		if (accesed.xIsStaticMember()) {
			factory.registerSampledValue((XValueHolder) XUtils.normalizeValue(
					XUtils.getScopeValue(ELUtils.evaluateHidObject((IHidObject) basicHid, valueAtClocking, null, guardian))),
					basicHid.getName());
			return;
		}
		IHid hid = basicHid;
		IRfScopeElement parentScope = null;
		// The loop reads the enclosing scope of the current id's element and, while that scope is
		// not a design, package or library element, steps to the parent id. Running out of parents
		// leaves hid null and leads to the id:001 report.
		while (!((parentScope = hid.getElement().getEnclosingScope()) instanceof IRfDesignElement || parentScope instanceof IRfPackageElement || parentScope instanceof IRfLibraryElement) && (hid = hid.getParentHid()) != null) {
			// walk up to the enclosing design, package or library scope
		}
		if (hid == null || parentScope == null) {
			factory.report("Fail to register preponed value of '" + basicHid + "' in scope of '" + valueAtClocking + "' (id:001)");
			return;
		}
		IHidEvaluator e = (IHidEvaluator) XUtils.normalizeValue(XUtils.getScopeValue(ELUtils.evaluateHidObject((IHidObject) hid, valueAtClocking, null, guardian)));
		XValueHolder instHolder;
		// Reports id:002 when the evaluated id is not an XValueHolder; otherwise instHolder holds
		// that value.
		if (!(e instanceof XValueHolder) || (instHolder = (XValueHolder)e) != (XValueHolder)e) {
			factory.report("Fail to register preponed value of '" + basicHid + "' in scope of '" + valueAtClocking + "' (id:002)");
			return;
		}
		if (parentScope instanceof IRfPackageElement || parentScope instanceof IRfLibraryElement) {
			//package values are directly registered
		} else {
			//instance values are registered on the instance holder
			instHolder = instHolder.getInstanceHolder();
		}
		if (instHolder == null) {
			factory.report("Fail to register preponed value of '" + basicHid + "' in scope of '" + valueAtClocking + "' (id:003)");
			return;
		}
		// The name registered is that of the id reached by the walk, not necessarily basicHid's
		// name.
		factory.registerSampledValue(instHolder, hid.getName());
		return;
	}
	
	
}
