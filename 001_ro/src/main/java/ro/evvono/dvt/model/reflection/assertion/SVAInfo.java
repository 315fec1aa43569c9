/*
 * Holds one cursor's runtime data while an assertion is evaluated: a stack with one entry per
 * pushed state, each mapping info kinds to values, plus an evaluator stack and a reference block
 * with simulation time, fail reason and disabled flag. Info reads and writes touch only the top
 * entry. Copies reuse the same entry objects and, by default, the same reference block, so a
 * cursor started from a copy shares its maps and disabled flag with the parent. Results from
 * concurrent cursors come back through notify, which searches the entries from the top for a
 * context that accepts the waiting id.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Iterator;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class SVAInfo {

  /**
   * This object is shared by all copies made with a shared reference info
   */
  private static final class RefInfo {
    /**
     * Keeps last simulation time when a update was done
     */
    private BigDecimal simTime;

    private IHidObject failReason;
    private boolean disabled;

    public RefInfo(BigDecimal simTime) {
      this.simTime = simTime;
    }

    public void markDisabled() {
      this.disabled = true;
    }
  }

  public static enum SVAInfoKind {
    /**
     * Each kind names the class its value should have, but nothing here checks it; getInfo casts
     * without a check, so a wrong type fails only where the caller uses the value.
     */
    CONTEXT(AbstractSVAEvaluationContext.class), DELAY_RANGE(Integer.class), DELAY(Integer.class), BINARY(
            SVABinaryInfo.class), ABBREV_COUNT(Integer.class), ABBREV_FIRST(Boolean.class);

    private final Class<?> type;

    private SVAInfoKind(Class<?> type) {
      this.type = type;
    }

  }

  /**
   * Used to identify after which path an expression went through a binary assertion operator
   */
  public static enum SVABinaryInfo {
    LEFT, RIGHT
  };

  private final AssertTM tm;
  private final RefInfo refInfo;
  /**
   * Each instance gets its own deque filled from the given one, so pushing or popping evaluators
   * does not reach other copies.
   */
  private final Deque<IHidEvaluator> evaluators;

  private final Deque<SVAStateInfo> stateInfos = new ArrayDeque<SVAStateInfo>();

  public static class SVAStateInfo {
    private final IAssertTMState state;
    private final EnumMap<SVAInfoKind, Object> info;

    private SVAStateInfo(IAssertTMState state, EnumMap<SVAInfoKind, Object> info) {
      this.state = state;
      this.info = info;
    }

    @Override
    public String toString() {
      return new StringBuilder(state.toString()).append(" -> ").append(info.toString()).toString();
    }
    
  }

  public SVAInfo(AssertTM assertTM, BigDecimal simTime, Deque<IHidEvaluator> waitEvalStack) {
    this.tm = assertTM;
    this.refInfo = new RefInfo(simTime);
    this.evaluators = new ArrayDeque<IHidEvaluator>(waitEvalStack);
  }

  public SVAInfo(AssertTM assertTM, RefInfo refInfo, Deque<IHidEvaluator> waitEvalStack) {
    this.tm = assertTM;
    this.refInfo = refInfo;
    this.evaluators = new ArrayDeque<IHidEvaluator>(waitEvalStack);
  }

  public BigDecimal getSimTime() {
    return refInfo.simTime;
  }

  public void setSimTime(BigDecimal simTime) {
    this.refInfo.simTime = simTime;
  }

  public void setFailReason(IHidObject failReason) {
    this.refInfo.failReason = failReason;
  }

  public IHidObject getFailReson() {
    return this.refInfo.failReason;
  }

  public void pushState(IAssertTMState state) {
    EnumMap<SVAInfoKind, Object> infoMap;

    // ABBREV states, and ABBREV_RANGE states marked as start or end, reuse the map of the entry
    // for their tuple's previous state, so values stored there stay visible. All other states get
    // a fresh map. The cast assumes such states are abbreviation delay states.
    if (state.getKind() == AssertStateKind.ABBREV
            || (state.getKind() == AssertStateKind.ABBREV_RANGE
                    && (state.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END) || state
                            .hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_START)))) {
      infoMap = findAbbrevInfo((AssertTMStateAbbrevDelay) state);
    } else {
      infoMap = new EnumMap<SVAInfoKind, Object>(SVAInfoKind.class);
    }

    this.stateInfos.push(new SVAStateInfo(state, infoMap));
  }

  private EnumMap<SVAInfoKind, Object> findAbbrevInfo(AssertTMStateAbbrevDelay abbrevState) {
    // Matches by identity, from the newest entry down; the first match wins, and a fresh empty map
    // is returned when none matches.
    for (SVAStateInfo prev : this.stateInfos) {
      if (prev.state == abbrevState.abbrevTuple.prevState) {
        return prev.info;
      }
    }
    return new EnumMap<SVAInfoKind, Object>(SVAInfoKind.class);
  }

  @SuppressWarnings("unchecked")
  public <T> T getInfo(SVAInfoKind kind) {

    // Only the top entry is read, so a value stored under a lower state is not seen. An empty
    // stack gives null.
    if (stateInfos == null || stateInfos.isEmpty()) {
      return null;
    }

    SVAStateInfo topInfo = stateInfos.peek();
    if (topInfo == null) {
      return null;
    }

    return (T) topInfo.info.get(kind);
  }

  public <T> void addInfo(SVAInfoKind kind, T value) {
    // With nothing pushed the value is silently dropped. Because copies share entry objects, a
    // write here is seen by every copy holding the same top entry.
    if (stateInfos == null || stateInfos.isEmpty()) {
      return;
    }

    SVAStateInfo topInfo = stateInfos.peek();
    if (topInfo == null) {
      return;
    }
    topInfo.info.put(kind, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T removeInfo(SVAInfoKind kind) {
    if (stateInfos == null || stateInfos.isEmpty()) {
      return null;
    }

    SVAStateInfo topInfo = stateInfos.peek();
    if (topInfo == null) {
      return null;
    }
    return (T) topInfo.info.remove(kind);
  }

  public IAssertTMState getLastState() {
    if (stateInfos == null || stateInfos.isEmpty()) {
      return null;
    }
    return stateInfos.peek().state;
  }

  @Override
  public String toString() {
    if (stateInfos == null || stateInfos.isEmpty()) {
      return "<N/A>";
    }

    StringBuilder buffer = new StringBuilder();
    for (SVAStateInfo si : stateInfos) {
      buffer.append(si.toString()).append("\n");
    }
    return buffer.toString();
  }

  public SVAInfo copy(boolean shareRefInfo) {
    // Without a shared block, the copy starts a new one holding only the current simulation time,
    // so its fail reason and disabled flag start unset.
    SVAInfo newInfo = shareRefInfo ? new SVAInfo(tm, this.refInfo, this.evaluators) : new SVAInfo(tm,
            this.refInfo.simTime, this.evaluators);
    // Walking from bottom to top and pushing keeps the order. For entries A (bottom) and B (top),
    // A is pushed first and then B, so B stays on top in the copy.
    for (Iterator<SVAStateInfo> it = stateInfos.descendingIterator(); it.hasNext();) {
      SVAStateInfo previousInfo = it.next();
      newInfo.stateInfos.push(previousInfo);
    }
    return newInfo;
  }

  public SVAInfo copy() {
    return copy(true);
  }

  public void notify(int waitingId, AbstractSVAEvaluationContext.ContextResult result) {
    if (stateInfos == null || stateInfos.isEmpty()) {
      throw new IllegalStateException();
    }

    boolean found = false;
    // For each entry from the top down, a context is offered the result, and the walk stops at the
    // first one that accepts the waiting id. Entries without a context are skipped. An unhandled
    // context kind, or no accepting context at all, raises an unsupported-operation error.
    for (SVAStateInfo si : stateInfos) {
      final AbstractSVAEvaluationContext svaInfo = (AbstractSVAEvaluationContext) si.info.get(SVAInfoKind.CONTEXT);
      if (svaInfo == null) {
        continue;
      }

      switch (svaInfo.kind) {
      case DELAY_RANGE:
        found = ((AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext) svaInfo).notifyResult(waitingId, result);
        break;
      case NOT:
        found = ((AbstractSVAEvaluationContext.NotSVAEvaluationContext) svaInfo).notifyResult(waitingId, result);
        break;
      case AND:
      case OR:
        found = ((AbstractSVAEvaluationContext.BinarySVAEvaluationContext) svaInfo).notifyResult(waitingId, result);
        break;
      case ABBREV_RANGE:
        found = ((AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext) svaInfo).notifyResult(waitingId, result);
        break;
      default:
        throw new UnsupportedOperationException("Fail to evaluate concurrent assertion '" + tm.assertElement.getName()
                + "' in context '" + tm.getStatementEvaluator() + "'. Unsupported operator '" + svaInfo.kind + "'.");
      }
      if (found) {
        return;
      }

    }

    throw new UnsupportedOperationException("Fail to evaluate concurrent assertion '" + tm.assertElement.getName()
            + "' in context '" + tm.getStatementEvaluator() + "'. Unknown sequence result evaluation.");
  }

  public void notifyNotContextForNewCursor(int waitingId) {
    if (this.stateInfos == null || this.stateInfos.isEmpty()) {
      throw new IllegalStateException();
    }

    // Only the topmost entry that has a context matters. If it is a NOT context, the waiting id
    // joins its list; any other kind returns without change. The exception is reached only when no
    // entry holds a context.
    for (SVAStateInfo si : this.stateInfos) {
      final AbstractSVAEvaluationContext svaInfo = (AbstractSVAEvaluationContext) si.info.get(SVAInfoKind.CONTEXT);
      if (svaInfo == null) {
        continue;
      }

      switch (svaInfo.kind) {
      case NOT:
        ((AbstractSVAEvaluationContext.NotSVAEvaluationContext) svaInfo).waitingIds.add(waitingId);
        return;

      default:
        return;
      }
    }

    throw new UnsupportedOperationException("Fail to evaluate concurrent assertion '" + tm.assertElement.getName()
            + "' in context '" + tm.getStatementEvaluator() + "'. Unknown sequence not enclosed evaluation.");
  }

  /**
   * The flag lives in the reference block, so disabling one instance also disables every copy that
   * shares the block.
   */
  public boolean isDisabled() {
    return refInfo.disabled;
  }

  public void setDisable() {
    refInfo.disabled = true;
  }

  public void pushEvaluator(IHidEvaluator evaluator) {
    this.evaluators.push(evaluator);
  }

  public IHidEvaluator peekEvaluator() {
    return this.evaluators.peek();
  }

  public IHidEvaluator popEvaluator() {
    return this.evaluators.pop();
  }

  /**
   * Returns the bottom, first-pushed evaluator; on an empty stack the iterator throws
   * NoSuchElementException.
   */
  public IHidEvaluator getInitialEvaluator() {
    return this.evaluators.descendingIterator().next();
  }

}// end class
