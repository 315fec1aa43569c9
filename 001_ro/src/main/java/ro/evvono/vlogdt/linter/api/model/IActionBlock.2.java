package ro.evvono.vlogdt.linter.api.model;

/**
 * A block of statements in a procedural context; it can nest further blocks, actions, assertions
 * and waits.
 */
public interface IActionBlock extends IActionBlockContainer, IActionContainer, IAssertionContainer, ISourceElement, IWaitContainer{
	/**
	 * Enum representing the type of the {@link IActionBlock}.
	 */
	public static enum Action{
		/**
		 * NONE is a valid value here and also in Block, for blocks without a matching keyword or
		 * enclosure.
		 */
		ALWAYS,
		ALWAYS_COMB,
		ALWAYS_FF,
		ALWAYS_LATCH,
		CASE,
		CASEX,
		CASEZ,
		CASE_ITEM,
		COVER_PROPERTY,
		COVER_SEQUENCE,
		DO,
		ELSE,
		FINAL,
		FOR,
		FOREACH,
		FOREVER,
		IF,
		INITIAL,
		LABEL,
		RANDSEQUENCE,
		NONE,
		RANDCASE, 
		RANDCASE_ITEM, 
		REPEAT,
		WHILE;
	}
	/**
	 * Enum representing the type of the block enclosing an {@link IActionBlock}.
	 */
	public static enum Block{
		/**
		 * BEGIN_END and the three FORK variants differ only in how the enclosing join completes.
		 */
		BEGIN_END,
		FORK_JOIN,
		FORK_JOIN_ANY,
		FORK_JOIN_NONE,
		NONE;
	}
	/**
	 * @return action type {@link Action}
	 */
	public Action getAction();
	/**
	 * @return enclosing block type {@link IActionBlock.Block}
	 */
	public Block getBlock();
	/**
	 * @return protected region conditional expression, in textual form.
	 */
	public String getCondition();


}
