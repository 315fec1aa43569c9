package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
  * Root interface for all HID objects
  */
public interface IHidObject extends ListContainer<IHidObject>{

	/**
	 * Classifies every hid object; each implementer must return exactly one kind from getHidKind.
	 */
	public enum HidKind {
		HID,        // explicit elements, holders
		IMPLICIT,   // implicit elements
		ACCESS,     // access elements
		OPERATOR,   // operators
		HOLDER      // like functions, scopes, etc delayed HID, not globaly responsible of type evaluation, not size also
	}
	default ElementPath getHierarchicalPath(IRfNamedElement scope, ElementPath elementPath, ELManager elManager) {
		return null;
	}
	/**
	 * Zero means no parametric dependency; implementers that depend on parameters override this.
	 */
	default int getParametricDependencyValue() {
		return  0;
	}
	default int getInducedParametricDependencyValue() {
		return  0;
	}
	HidKind getHidKind();
	default boolean hasHierarchyPathReferences() {
		return false;
	}
	default boolean checkEquals(Object other) {
		// Defaults to equals, so overriding equals also changes this check unless it is overridden
		// too.
		return equals(other);
	}
	// this is the only visitor called on all HidObjects
	// at the time of execution this is not parent-aware
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor);

	// helps visitors decide how many times to reiterate and over which elements
	@Override
	default IHidObject internalThis() {
		// Returns this object itself, so visitors iterating via the container start from and reach
		// this element.
		return this;
	}

	default void deepClean() {
	}
	@NotNull
	default ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		// Any hid object that does not override evaluation fails here rather than yielding a
		// value; the @NotNull result means callers never see null.
		throw new UnknownHidObjectEvaluationException(this);
	}
	/** same as evaluate, but it does extra checks needed only for determining sizes:
	 * - avoid using inactive elements
	 * - checking for dimensions which are not selected for part/bit select
	 */
	@NotNull
	default ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement requestedElem, IHidEvaluationGuardian guardian) {
		// Same failure as evaluate when a subclass gives no size evaluation.
		throw new UnknownHidObjectEvaluationException(this);
	}
	default void resolveInContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian, ParserPath path, IHidObject hidObj, boolean force) {
	}
	/** default implementation does nothing, it must be overriden by:
	 * - operators
	 * - access elements
	 * - value holding elements
	 */
	default XCValue collectConstraints(XCModel model, XCModel.VariableName vn, IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		// Null means no constraint value was produced for this object.
		return null;
	}

	default HidOperatorWrapper xGetWithClause() {
		return null;
	}
	default int xGetLine() {
		return -1;
	}
	default IHidOperator.XEventControlKind xEventKind() {
		// CHANGE is the event kind assumed when an object does not specify one.
		return IHidOperator.XEventControlKind.CHANGE;
	}
	default String toConstraintString() {
		return toString();
	}

	/* used for creating variable names for sdv
	 */
	default int getUsageIndex() {
		return -1;
	}
	default int getInvocNumber() {
		return -1;
	}

	default void markElaborated() {
	}
	default IHidObject hidObjectCopy() {
		// Returns the same instance, so objects without mutable state are shared rather than
		// copied.
		return this;
	}

	default IHidBuilders getHidBuilders() {
		return HidUtils.DEFAULT_BUILDERS;
	}
}
