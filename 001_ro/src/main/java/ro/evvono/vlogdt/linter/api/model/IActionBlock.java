package ro.evvono.vlogdt.linter.api.model;

/**
 * Represents an 'action block' rule element.
 * 
 * 
 */
public interface IActionBlock extends IActionBlockContainer, IActionContainer, IAssertionContainer, ISourceElement, IWaitContainer {

	/**
	 * Enumeration of all acceptable values for the action attribute
	 *
	 */
	public enum Action {
		/**
		 * NONE is listed among the real actions, so callers can test for "no action" without
		 * needing null.
		 */
		ALWAYS, ALWAYS_COMB, ALWAYS_FF, ALWAYS_LATCH, CASE, CASEX, CASEZ, CASE_ITEM, COVER_PROPERTY, COVER_SEQUENCE, DO, ELSE, FINAL, FOR, FOREACH, FOREVER, IF, INITIAL, LABEL, RANDSEQUENCE, NONE,
		RANDCASE, RANDCASE_ITEM, REPEAT, WHILE;
	}

	/**
	 * Enumeration of all acceptable values for the block attribute.
	 *
	 */
	public enum Block {
		/**
		 * NONE marks an action block with no begin/end or fork/join wrapper.
		 */
		BEGIN_END, FORK_JOIN, FORK_JOIN_ANY, FORK_JOIN_NONE, NONE
	}

	/**
	 * Returns a string containing the block condition.
	 *
	 * @return the condition
	 */
	String getCondition();

	/**
	 * Returns the associated {@link Action}.
	 *
	 * @return the {@link Action}
	 */
	Action getAction();

	/**
	 * Returns the associated {@link Block}.
	 *
	 * @return the {@link Block}
	 */
	Block getBlock();
}
