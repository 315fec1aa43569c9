/*
 * Describes a procedural or statement block of an HDL model and lets callers ask which block kinds
 * it carries through bit-flag qualifiers. Each BlockQualifier turns its enum position into a
 * one-bit mask, so several qualifiers can be joined into one long and tested with the long
 * overload of hasBlockQualifier. Every other query defaults to false or null, so an implementer
 * overrides only the ones that apply to it.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfActionBlockElement extends IRfNamedElement {

	/*
	 * Each qualifier maps to a single bit, see value()
	 */
	public static enum BlockQualifier {

		PROCESS, ALWAYS, ALWAYS_COMB, ALWAYS_LATCH, ALWAYS_FF, FOR, FOREACH, FOREVER, FINAL, INITIAL, REPEAT, WHILE, DO, IF, ELSE, ELSIF, CASE,

		// Used for specifying CASEX and CASEZ
		CASEX, CASEZ,

		// Used for specifying RANDCASES
		RANDCASE,

		CASE_ITEM,

		RANDCASE_ITEM, WITH, COVER_SEQUENCE, COVER_PROPERTY, BEGIN_END, FORK_JOIN,

		// Used to specify JOIN_NONE & JOIN (default)
		FORK_JOIN_NONE,

		// Used to specify JOIN_ANY
		FORK_JOIN_ANY,

		// Used to specify randsequence
		RANDSEQUENCE,

		STATEMENT_LABEL_IF, STATEMENT_LABEL_LOOP,

		IS_SEQUENTIAL,
		IS_COMBINATIONAL,
		IS_ANALOG,
		ASSERT_ELSE;

		/**
		 * The mask is 1 shifted left by the ordinal, e.g. PROCESS (ordinal 0) gives 1 and ALWAYS
		 * (ordinal 1) gives 2; a long holds 64 bits, so the enum must stay within 64 constants,
		 * and inserting a constant moves the mask of every constant after it.
		 */
		public long value() {
			return 1L << this.ordinal();
		}
	}

	public boolean hasBlockQualifier(BlockQualifier blockQualifier);

	/**
	 * Takes a mask built from value() results, such as IF.value() | ELSE.value(); whether all or
	 * any of the set bits must be present is up to the implementer.
	 */
	public boolean hasBlockQualifier(long queryBlockQualifierValue);

	// WARN - result can be null
	default List<IHidObject> computeConditionOperator(IHidEvaluator evaluator, IHidEvaluationGuardian guardian, boolean isElseBranch) {
		return null;
	}

	default boolean isInitial() {
		return false;
	}

	default boolean isFinal() {
		return false;
	}

	default boolean isAlways() {
		return false;
	}

	default boolean isFor() {
		return false;
	}

	default boolean isForOrForeach() {
		return false;
	}

	default boolean hasBeginEnd() {
		return false;
	}

	default boolean hasForkJoin() {
		return false;
	}

	default boolean isIf() {
		return false;
	}

	default boolean isElsIf() {
		return false;
	}

	default boolean isForEach() {
		return false;
	}

	default HidOperator xGetSnsvtEventControlOperator(HidOperator exprStmt, boolean isSnsvtClk, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	default HidOperator xCreateEventControlOperator(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	default boolean hasAncestorLabel(String name) {
		return false;
	}
}
