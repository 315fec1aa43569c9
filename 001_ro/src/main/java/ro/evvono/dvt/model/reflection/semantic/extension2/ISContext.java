/*
 * Expression-context contract in which every method has a default: element lookups and the
 * left-hand-side Hid return null, and both kind checks return false.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * 
 * Abstraction that holds information related to an expression context.
 *
 */
public interface ISContext {

	/**
	 * Callers must handle null, since a context that does not override this yields no
	 * correspondent for any dimension.
	 */
	default IRfNamedElement calculateCorrespondentByPosition(int dim) {
		return null;
	}

	default IRfNamedElement calculateCorrespondentByName(String name, IHidObject index, IRfNamedElement element) {
		return null;
	}

	default Hid getAssignPatternLHSideHid() {
		return null;
	}

	default IRfNamedElement getImplicitConnectionValue() {
		return null;
	}

	default boolean isAssociativeArray() {
		return false;
	}

	default boolean isStruct() {
		return false;
	}

}
