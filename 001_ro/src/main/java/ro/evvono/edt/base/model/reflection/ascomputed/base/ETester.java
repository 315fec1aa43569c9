/*
 * Predicate over a single element, returning true when it passes.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

public interface ETester<T> {

	boolean test(T element);
	
}
