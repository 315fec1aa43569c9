package ro.evvono.dvt.utils;

/**
 * An element of the optimized containers (DVTArrayList, OptimizedUtils); a deep clean of the
 * container calls deepClean on each element before emptying it.
 */
public interface IDVTListElement {

	/**
	 * The empty default lets elements that hold nothing skip the method.
	 */
	default void deepClean() {
	}
}
