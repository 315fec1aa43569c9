/*
 * Presents a reflected action block to the linter API, deriving its action, block kind, display
 * name and condition from the element's block qualifier bit mask. getName uses the element's own
 * name for named blocks and otherwise builds a label from getAction and getBlock, while
 * getCondition consults getAction to decide whether the element's expression applies. Each
 * accessor reads the qualifiers afresh, so nothing is cached between calls.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

/**
 * The Class ActionBlock.
 */
public class ActionBlock extends NamedElementWrapper<RfActionBlock> implements IActionBlock {

	/**
	 * Instantiates a new action block.
	 *
	 * @param factory
	 *            the factory
	 * @param element
	 *            the element
	 */
	public ActionBlock(final APIFactory factory, final RfActionBlock element) {
		super(factory, element);
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		String res;
		// Named blocks keep the name supplied by the wrapper; unnamed ones get a synthesized label
		// in parentheses.
		if (this.getElement().isNamedBlock()) {
			res = super.getName();
		} else {
			StringBuilder buff = new StringBuilder();

			// Action part
			IActionBlock.Action actPart = this.getAction();
			// Each present part is written as its lowercased enum text followed by a space, so the
			// builder ends in one trailing space whenever anything was added.
			if (actPart != IActionBlock.Action.NONE) {
				buff.append(actPart.toString().toLowerCase()).append(' ');
			}

			// Block part
			IActionBlock.Block blockPart = this.getBlock();
			if (blockPart != IActionBlock.Block.NONE) {
				buff.append(blockPart.toString().toLowerCase()).append(' ');
			}

			// Drops that trailing space; the length guard covers the case where both parts are
			// NONE, which yields just "()". For example, ALWAYS with BEGIN_END becomes "always
			// begin_end " and then "(always begin_end)" if the constants print as their names.
			if (buff.length() > 0)
				buff.deleteCharAt(buff.length() - 1);
			res = buff.insert(0, '(').append(')').toString();
		}
		return res;
	}

	/**
	 * Gets the action.
	 *
	 * @return the action
	 */
	@Override
	public Action getAction() {

		// Qualifiers are tested one bit at a time in a fixed order and the first set bit decides
		// the result, so when several action bits are set the earlier test wins, e.g. ALWAYS and
		// IF together give ALWAYS.
		long blockPart = this.getElement().getBlockQualifiers();

		if ((blockPart & IRfActionBlockElement.BlockQualifier.ALWAYS.value()) != 0) {
			return IActionBlock.Action.ALWAYS;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value()) != 0) {
			return IActionBlock.Action.ALWAYS_COMB;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.ALWAYS_FF.value()) != 0) {
			return IActionBlock.Action.ALWAYS_FF;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value()) != 0) {
			return IActionBlock.Action.ALWAYS_LATCH;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.CASE.value()) != 0) {
			return IActionBlock.Action.CASE;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.CASEX.value()) != 0) {
			return IActionBlock.Action.CASEX;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.CASEZ.value()) != 0) {
			return IActionBlock.Action.CASEZ;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.CASE_ITEM.value()) != 0) {
			return IActionBlock.Action.CASE_ITEM;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.COVER_PROPERTY.value()) != 0) {
			return IActionBlock.Action.COVER_PROPERTY;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.COVER_SEQUENCE.value()) != 0) {
			return IActionBlock.Action.COVER_SEQUENCE;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.DO.value()) != 0) {
			return IActionBlock.Action.DO;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.ELSE.value()) != 0) {
			return IActionBlock.Action.ELSE;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.FINAL.value()) != 0) {
			return IActionBlock.Action.FINAL;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.FOR.value()) != 0) {
			return IActionBlock.Action.FOR;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.FOREACH.value()) != 0) {
			return IActionBlock.Action.FOREACH;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.FOREVER.value()) != 0) {
			return IActionBlock.Action.FOREVER;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.IF.value()) != 0) {
			return IActionBlock.Action.IF;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.INITIAL.value()) != 0) {
			return IActionBlock.Action.INITIAL;
		}
		// Both statement label qualifiers, the if form and the loop form, collapse to the single
		// LABEL action.
		if ((blockPart & IRfActionBlockElement.BlockQualifier.STATEMENT_LABEL_IF.value()) != 0) {
			return IActionBlock.Action.LABEL;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.STATEMENT_LABEL_LOOP.value()) != 0) {
			return IActionBlock.Action.LABEL;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.RANDSEQUENCE.value()) != 0) {
			return IActionBlock.Action.RANDSEQUENCE;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.RANDCASE.value()) != 0) {
			return IActionBlock.Action.RANDCASE;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.RANDCASE_ITEM.value()) != 0) {
			return IActionBlock.Action.RANDCASE_ITEM;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.REPEAT.value()) != 0) {
			return IActionBlock.Action.REPEAT;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.WHILE.value()) != 0) {
			return IActionBlock.Action.WHILE;
		}

		// Reached when none of the tested action bits is set; getName then omits the action part.
		return IActionBlock.Action.NONE;
	}

	/**
	 * Gets the block.
	 *
	 * @return the block
	 */
	@Override
	public Block getBlock() {

		// Same first-match scan as getAction, but only over the begin/end and fork/join bits, so
		// action bits never affect this result.
		long blockPart = this.getElement().getBlockQualifiers();

		if ((blockPart & IRfActionBlockElement.BlockQualifier.BEGIN_END.value()) != 0) {
			return IActionBlock.Block.BEGIN_END;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.FORK_JOIN.value()) != 0) {
			return IActionBlock.Block.FORK_JOIN;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY.value()) != 0) {
			return IActionBlock.Block.FORK_JOIN_ANY;
		}
		if ((blockPart & IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE.value()) != 0) {
			return IActionBlock.Block.FORK_JOIN_NONE;
		}

		return IActionBlock.Block.NONE;
	}

	/**
	 * Gets the condition.
	 *
	 * @return the condition
	 */
	@Override
	public String getCondition() {
		Action action = getAction();
		// Only these conditional or counted constructs expose the element's expression; every
		// other action, including FOR, FOREACH and NONE, returns null, so callers must handle a
		// missing condition.
		if (action == Action.CASE || action == Action.CASEX || action == Action.CASEZ || action == Action.CASE_ITEM
				|| action == Action.DO || action == Action.IF || action == Action.RANDCASE_ITEM
				|| action == Action.REPEAT || action == Action.WHILE) {
			return this.getElement().getExpression();
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("action block").append(": ").append(this.getName());
		return buff.toString();
	}

}
