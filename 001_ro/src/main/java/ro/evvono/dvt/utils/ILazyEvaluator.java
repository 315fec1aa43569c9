package ro.evvono.dvt.utils;

/**
 * Computes a value only when it is asked for (see LazyString).
 */
public interface ILazyEvaluator<T> {

	/**
	 * Runs when the value is asked for, not when the evaluator is made.
	 */
	T evaluate();
}
