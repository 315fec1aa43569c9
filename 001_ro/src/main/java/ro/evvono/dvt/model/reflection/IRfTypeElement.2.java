package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Defines a type element.
 *
 */

public interface IRfTypeElement extends IRfNamedElement {
	/**
	 * Negative sentinel sizes; getBitSize reports these, and only a positive size counts as fixed.
	 */
	int UNCOMPUTED_SIZE = -3;
	int UNDEFINED_SIZE = -2;
	int DYNAMIC_SIZE = -1;

	/**
	 * Returns the generic element of a specialized type, the original of a composite type, or the given scope otherwise.
	 */
	@SuppressWarnings("unchecked")
	static <T extends IRfScopeElement> T getGenericOrUncomputedScope(T scope) {
		// A specialized type maps to its generic element, a composite type to its original, and
		// anything else, null included, is returned unchanged.
		if (scope instanceof IRfSpecializedTypeElement) {
			return (T) ((IRfSpecializedTypeElement) scope).getGenericElement();
		} else if (scope instanceof IRfCompositeTypeElement) {
			return (T) ((IRfCompositeTypeElement) scope).getOriginal();
		} else {
			return scope;
		}
	}

	/**
	 * Gets a flag indicating if the type is packed.
	 */
	default boolean isPacked() {
		return false;
	}

	/**
	 * Gets a flag indicating if the type is signed.
	 */
	default byte getSign() {
		return 0;
	}

	/**
	 * Gets the type's bit-state property.
	 */
	default byte getBitState() {
		return 0;
	}

	default int getBitSize() {
		return UNDEFINED_SIZE;
	}

	default boolean isFixedSize() {
		// Every sentinel is negative, and zero is not fixed either.
		if ((getBitSize() > 0)) {
			return true;
		}
		return false;
	}

	default boolean isComplete() {
		return true;
	}

	default IRfListType getSimpleBitVectorType() {
		return null;
	}

	/**
	 * Gets the hierarchical path for the element this type is attached to. Returns {@code null} by default.
	 */
	default ElementPath getHierarchyPath() {
		return null;
	}

	@Override
	default int getInducedParametricDependencyValue() {
		// 1 when complete, 0xF otherwise.
		return this.isComplete() ? 1 : 0xF;
	}

	/**
	 * Gets the bit vector context for the type.
	 */
	default BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian definitionHookContext, IRfNamedElement element) {
		// The default context carries only this type and has no evaluator state.
		return BitVectorContext.a(null, this, null);
	}

}
