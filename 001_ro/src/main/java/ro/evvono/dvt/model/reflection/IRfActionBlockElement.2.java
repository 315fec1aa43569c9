package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfActionBlockElement extends IRfNamedElement {

  /**
   * Qualifier for an action block
   */
  public enum BlockQualifier {
    PROCESS,

    // SystemVerilog
    ALWAYS,
    ALWAYS_COMB,
    ALWAYS_LATCH,
    ALWAYS_FF,
    FOR,
    FOREACH,
    FOREVER,
    FINAL,
    INITIAL,
    REPEAT,
    WHILE,
    DO,
    IF,
    ELSE,
    ELSIF,
    CASE,
    CASEX,
    CASEZ,
    RANDCASE,
    CASE_ITEM,
    RANDCASE_ITEM,
    WITH,
    COVER_SEQUENCE,
    COVER_PROPERTY,

    BEGIN_END, FORK_JOIN, FORK_JOIN_NONE, FORK_JOIN_ANY, RANDSEQUENCE, STATEMENT_LABEL_IF, STATEMENT_LABEL_LOOP,
    IS_SEQUENTIAL, IS_COMBINATIONAL, IS_ANALOG, ASSERT_ELSE;

    // each qualifier is a single bit in a long
    public long value() {
      // For example, ALWAYS has ordinal 1 and gives mask 2; ALWAYS_COMB has ordinal 2 and gives
      // mask 4.
      return 1l << this.ordinal();
    }
  }

  /**
   * @param bq
   * @return true if the block has the given qualifier, false otherwise
   */
  public boolean hasBlockQualifier(BlockQualifier bq);

  /**
   * @param bt
   * @return true if the block has any of the given qualifiers, false otherwise
   */
  public boolean hasBlockQualifier(long bt);

  /**
   * @return true if the block has the INITIAL qualifier, false otherwise
   */
  public default boolean isInitial() {
    // The defaults return false; implementations that store qualifiers are expected to derive
    // these answers from hasBlockQualifier.
    return false;
  }

  /**
   * @return true if the block has the FINAL qualifier, false otherwise
   */
  public default boolean isFinal() {
    return false;
  }

  /**
   * @return true if the block has the ALWAYS qualifier, false otherwise
   */
  public default boolean isAlways() {
    return false;
  }

  /**
   * return true if the block has the FOR qualifier, false otherwise
   */
  default boolean isFor() {
    return false;
  }

  default boolean isForOrForeach() {
    return false;
  }

  /**
   * return true if the block has the BEGIN - END qualifier, false otherwise
   */
  public default boolean hasBeginEnd() {
    return false;
  }

  /**
   * return true if the block has the FORK - JOIN qualifier, false otherwise
   */
  public default boolean hasForkJoin() {
    return false;
  }

  public default boolean isIf() {
    return false;
  };

  public default boolean isElsIf() {
    return false;
  }

  public default boolean isForEach() {
    return false;
  }

  /**
   * Returns null by default, meaning the block has no condition to evaluate.
   */
  public default List<IHidObject> computeConditionOperator(IHidEvaluator e, IHidEvaluationGuardian g, boolean optimize) {
    return null;
  }

  public default HidOperator xGetSnsvtEventControlOperator(HidOperator sensEventOp, boolean isSingleEvent,
      IHidEvaluator e, IHidEvaluationGuardian g) {
    return null;
  }

  /**
   * create an event_control((...)) operator for the event sensivity operands
   */
  public default HidOperator xCreateEventControlOperator(IHidEvaluator e, IHidEvaluationGuardian g) {
    return null;
  }

  /**
   * @return true if any of the ancestors of the block has the given label, false otherwise
   */
  default boolean hasAncestorLabel(String label) {
    return false;
  }
}
