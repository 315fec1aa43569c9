package ro.evvono.dvt.elaboration.model;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;

/**
 * An {@link IHidEvaluator} used during static elaboration which uses a stack
 * of {@link ELParamValues} instances to resolve {@link Hid} objects; a value
 * container is pushed for each entered scope and popped when the scope is left.
 */
public class ELParamValuesHidMethodEvaluator extends ELParamValuesHidEvaluator {
	/**
	 * Innermost container on top. Lookup runs from the innermost scope outward, so inner bindings
	 * shadow outer ones.
	 */
	private Deque<ELParamValues> valueStack;
	private IRfNamedElement methodElement;

	/**
	 * Create an evaluator for the given method scope element
	 * 
	 * @param instance the method scope element
	 * @param pvs the value container
	 * @param hierarchyPath the hierarchy path
	 * @param manager the elaboration manager
	 */
	public ELParamValuesHidMethodEvaluator(IRfNamedElement instance, ELParamValues pvs, ElementPath hierarchyPath, ELManager manager) {
		// The parent's single container stays null. Every container access is overridden to use
		// the stack.
		super(instance, null, hierarchyPath, manager);

		methodElement = instance;
		valueStack = new ArrayDeque<>();
		// The stack always starts with one container, so peek and peekLast never return null
		// before the first extra pop.
		valueStack.push(pvs != null ? pvs : ELParamValues.createEmpty(instance.getLanguageKind() == LanguageKind.VLOG));
	}

	public IRfNamedElement getMethodElement() {
		return methodElement;
	}

	@Override
	public ELParamValues findValueContainer(String name) {
		// Deque iteration starts at the top, so the innermost binding is found first. Null means
		// no scope binds the name.
		for (ELParamValues pv : valueStack) {
			if (pv.get(name) != null) {
				return pv;
			}
		}

		return null;
	}

	@Override
	public ELParamValues getLastValueContainer() {
		return valueStack.peek();
	}

	@Override
	public ELParamValues getFirstValueContainer() {
		// The bottom of the stack is the method's own container.
		return valueStack.peekLast();
	}

	@Override
	public Collection<ELParamValues> getValueContainers() {
		return valueStack;
	}

	@Override
	public void pushScope(IRfNamedElement scopeElement) {
		/*
		 * find the first enclosing scope of the method element that is not a composite type
		 */
		IRfScopeElement topElement = methodElement;
		// Composite types are skipped to find whether the method lives in a specialized type, a
		// design or elsewhere.
		while (topElement instanceof IRfCompositeTypeElement) {
			topElement = topElement.getEnclosingScope();
		}
		
		scope = scopeElement;
		if (scopeElement instanceof IRfInnerConstantsHolderElement) {
			if (topElement instanceof IRfSpecializedTypeElement) {
				// Inner scope constants are copied so that local updates do not change the shared
				// specialization values.
				valueStack.push(((IRfSpecializedTypeElement) topElement).getInnerScopeElabConstantValues((IRfInnerConstantsHolderElement) scopeElement).copy());
			} else if (topElement instanceof IRfDesignElement) {
				ELInstance instance = getManager().getMemory().getInstance(hierarchyPath);
				valueStack.push(instance != null 
						? instance.getSpecialization().getParamValuesFor((IRfInnerConstantsHolderElement)scopeElement).copy() : ELParamValues.createEmpty(scopeElement.getLanguageKind() == LanguageKind.VLOG));
			} else {
				ELParamValues parent = getManager().getParamValues((IRfInnerConstantsHolderElement)scopeElement);
				
				valueStack.push(parent != null ? parent.copy() : ELParamValues.createEmpty(scopeElement.getLanguageKind() == LanguageKind.VLOG));
			}
		} else {
			// Scopes that hold no constants still get a fresh container, so that each push has a
			// matching pop.
			valueStack.push(ELParamValues.createEmpty(scopeElement.getLanguageKind() == LanguageKind.VLOG));
		}
	}

	@Override
	public void popScope() {
		// Must pair with pushScope. It assumes the pushed scope's enclosing scope is the previous
		// scope, and popping the initial container leaves the stack empty.
		scope = (IRfNamedElement) scope.getEnclosingScope();
		valueStack.pop();
	}

}
