package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Named element representing a type alias, typedef in SV, subtype in VHDL.
 */
public interface IRfTypeAliasElement extends IRfAssociatedTypeElement {

	/**
	 * The type from which this type alias was directly derived.
	 */
	IRfNamedElement getTranslatedType();

	/**
	 * The type from which this type alias was derived, resolved in the given scope.
	 */
	IRfNamedElement getTranslatedType(IRfScopeElement agentContext);

	/**
	 * The hierarchy path comes from the guardian when one is given; with a null guardian the path
	 * is null.
	 */
	default BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian boundObject, IRfNamedElement toComputeAtElement) {
		return getDataTypeBitVectorContext(evaluator, false, boundObject != null ? boundObject.getHierarchyPath() : null, evaluator.getManager());
	}

	@Override
	default IRfNamedElement xGetComputedElement(IHidEvaluator evaluator, boolean returnImmediate) {
		// For an alias, the computed element is its associated type.
		return xGetAssociatedType(evaluator);
	}
}
