package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;

import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;

/**
 * Argument access for a hid, distinguishing absent parentheses (null) from empty ones.
 */
public interface IHidAccessArgs
{
	public static final ArrayListContainer<IHidOperator> EMPTY_PARENTHESES =
			ArrayListContainer.<IHidOperator> empty();

	/**
	 * Returns the item list inside the parenthesis. If parentheses are empty, an empty list is
	 * returned. If no parentheses exist, null is returned. See also {@link #hasEmptyParentheses()}
	 * useful when null result is desired only when no parentheses exist.
	 * 
	 * @return the potentially empty list of expressions resolved or not.
	 */
	public abstract List<? extends IHidObject> getArgumentValues();

	/**
	 * Compared by identity, so only the shared EMPTY_PARENTHESES instance counts; another empty
	 * list returns false.
	 */
	public default boolean hasEmptyParentheses()
	{
		/* for empty parenthesis argument values return an empty list. */
		List<? extends IHidObject> args = getArgumentValues();
		if( args == EMPTY_PARENTHESES )
		{
			return true;
		}

		return false;
	}

	/**
	 * Uses the no-op guardian, so reported errors and step limits are ignored on this path.
	 */
	public default MethodCall getMethodCall()
	{
		return getMethodCall( IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN );
	};

	/**
	 * May return null or BlankMethodCall.
	 */
	public abstract MethodCall getMethodCall( IHidEvaluationGuardian evalGuardian );

	/**
	 * Computes and returns the method call info from HLists, useful for pre-resolved HLists. The
	 * override should not do any caching. To get it cached, getMethodCall() is used the result
	 * itself is guarded against multiple evaluation itself.
	 * 
	 * @param evalGuardian
	 *            the evaluation guardian.
	 * @return list of method call info excluding "this"
	 */
	public List<MethodCall> getMethodCalls( IHidEvaluationGuardian evalGuardian );

	public abstract IHidOperator getWithClause();

}
