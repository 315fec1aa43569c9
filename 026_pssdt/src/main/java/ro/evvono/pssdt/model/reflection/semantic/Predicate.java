package ro.evvono.pssdt.model.reflection.semantic;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Element filter given as a single test. It accepts no enum items and puts no limit on the number
 * of results (a maximum size of 0 never stops a search).
 */
public interface Predicate<T extends IRfNamedElement> extends IRfElementFilter {

	/**
	 * @param fromLocalElab whether the element comes from a local elaboration; lookups through the
	 *            filter pass <code>false</code>
	 */
	boolean apply(T element, boolean fromLocalElab);

	/**
	 * The cast to T is unchecked, so the filter must only be given elements of the type the
	 * predicate tests.
	 */
	@SuppressWarnings("unchecked")
	@Override
	default boolean validElement(IRfNamedElement element) {
		return apply((T) element, false);
	}

	@Override
	default boolean allowEnumElement() {
		return false;
	}

	@Override
	default int resultMaxSize() {
		return 0;
	}
}
