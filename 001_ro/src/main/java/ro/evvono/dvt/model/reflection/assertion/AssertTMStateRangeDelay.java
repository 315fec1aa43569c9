package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.XEventControlCycleDelayRangeEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Cycle-delay state for a range delay: cycleCount is the minimum and maxDelay the maximum, with -1
 * meaning an unbounded upper end.
 */
public class AssertTMStateRangeDelay extends AssertTMStateDelay {
  final int maxDelay;

  /**
   * Builds the range-delay fail state, chains it to the current top of the fail stack and pushes
   * it, so later states fail into it and it fails onward to the previous one.
   */
  public static AssertTMStateExecute createFailState(AssertTM tm) {
    AssertTMRangeDelayReportState failState = new AssertTMRangeDelayReportState(tm);
    tm.addTransition(failState, tm.assertFailStack.peek(), null);
    tm.assertFailStack.push(failState);
    tm.states.add(failState);
    return failState;
  }


  private static class AssertTMRangeDelayReportState extends AssertTMStateExecute {
    private AssertTMRangeDelayReportState(AssertTM tm) {
      super(AssertStateKind.FAIL, null, tm);
      addQualifer(AssertTMStateQualifier.AssertQualifierCache.DELAY_RANGE);
    }

    @Override
    public IHidObject execute(AssertTMCursor cursor) {
      // Reports FALSE to whichever enclosing context waits on this thread id, then disables the
      // thread and drops the cursor; null stops further execution of this cursor.
      cursor.runtimeInfo.notify(cursor.xThread.getThreadNumber(), AbstractSVAEvaluationContext.ContextResult.FALSE);

      cursor.xThread.setState(XThread.XThreadState.FINISHED);
      tm.removeCursor(cursor);

      return null;
    }

  }// end class

  /**
   * Returns the range context stored on the top state info, creating it once per state entry. The
   * remaining window is maxDelay - cycleCount + 1, e.g. a range of 2 to 5 gives 4 attempts; an
   * unbounded range passes -1 through.
   */
  private AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext getDelayContext(AssertTMCursor cursor) {
    AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext stateInfo =
            cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);
    if (stateInfo != null) {
      return stateInfo;
    }
    stateInfo = AbstractSVAEvaluationContext.createDelayRangeEvaluationContext(cursor.xThread,
            maxDelay == -1 ? -1 : maxDelay - cycleCount + 1);

    cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, stateInfo);
    return stateInfo;

  }

  /**
   * Reads the cycles already counted for this state, seeding 0 on first entry so later increments
   * always find a value.
   */
  private int getDelayCount(AssertTMCursor cursor) {
    Integer nrCount = cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.DELAY_RANGE);
    if (nrCount != null) {
      return nrCount;
    }
    cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY_RANGE, 0);
    return 0;

  }

  /**
   * Forks a concurrent cursor that tries the rest of the sequence from this cycle, while this
   * cursor sleeps until the range context fires. If the fork fails, the current cursor is disabled
   * and removed.
   */
  private IHidObject startConcurrentCursor(AssertTMCursor cursor) {

    IRfAssertExpectElement assertOrExpect = tm.getAssertElement();
    ParserPath parserPath = assertOrExpect.getDeclaration().getParserPath();
    String subsequenceName = assertOrExpect.getName();


    IHidEvaluationGuardian simGuardian = cursor.xThread.getGuardian();
    // The fork gets a copy of the runtime info that shares the reference info, so disable state
    // and sim time stay common.
    XThread thread = simGuardian.startConcurrentAssertionCursor(subsequenceName, tm.getStatement(),
            tm.getStatementEvaluator(), parserPath, cursor.runtimeInfo.copy());
    if (thread == null) {
      // if the thread could not be started, disable the current thread
      cursor.xThread.setState(XThread.XThreadState.FINISHED);
      tm.removeCursor(cursor); // remove the cursor also when no thread could be started
      return null;
    }
    // The context was created by getDelayContext before this call, so the cast target is never
    // null here.
    AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext stateInfo =
            (AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);
    stateInfo.addWaitingId(thread.getThreadNumber());
    cursor.setFlag(2);// delay starts on the next cycle

    int delayCount = (int) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.DELAY_RANGE);
    // fail an active cursor early if the max delay is exceeded
    if (delayCount > maxDelay && maxDelay != -1) {
      cursor.xThread.setWaitForSimulationEnd(false);
    }

    XEventControlEvalScope eventSimCallback = new XEventControlCycleDelayRangeEvalScope((HidOperator) this.operator,
            cursor.getEvaluator(), null, stateInfo, simGuardian);
    cursor.xThread.pushScope(eventSimCallback);// set simulation sleeping condition
    eventSimCallback.waitForEvents(cursor.xThread);// register the callback

    return null;// execution goes on when the range delay event gets triggered

  }

  /**
   * The minimum delay comes from the left bound and the maximum from the first right value of the
   * range operand.
   */
  protected AssertTMStateRangeDelay(IHidOperator ast, IHidOperator op, IHidEvaluator eval, AssertTM tm) {
    super(AssertStateKind.DELAY_RANGE, ast, computeDelayConst(((IHidOperator) ast.getLHValue()).getLHValue(), eval),
            op, tm);
    maxDelay = computeDelayConst(((IHidOperator) ast.getLHValue()).getFirstRHValue(), eval);

  }

  @Override
  public IHidObject execute(AssertTMCursor cursor) {

    int delayCount = getDelayCount(cursor);
    // if this node's delay didn't expire yet, go on forward as a dummy transition
    if (cycleCount > 0 && delayCount < cycleCount) {
      cursor.setFlag(2);
      cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY_RANGE, delayCount + 1);
      return this.operator;// return range delay operator
    } else {
      // If minRange == 0, then start execution on this cycle.
      AbstractSVAEvaluationContext.DelayRangeSVAEvaluationContext stateInfo = getDelayContext(cursor);

      boolean success = stateInfo.isSuccess();
      boolean Done = stateInfo.isDone();
      AssertTMStateExecute oper;

      // Past the maximum: fail if the forks are done without success, report TRUE if any
      // succeeded, otherwise keep waiting until simulation end.
      if (delayCount > maxDelay && maxDelay != -1) {
        // No more waiting is needed. maxDelay was exceeded.

        if (Done && !success) {
          // no waiting is needed and we know the result
          this.tm.removeCursor(cursor); // remove this cursor
          // The first fail state is this range's own report state; the second hop skips it to
          // reach the enclosing fail handler.
          oper = (AssertTMStateExecute) this.tm.transitionTable.get(this).getFailState();
          oper = (AssertTMStateExecute) this.tm.transitionTable.get(oper).getFailState();
          return oper.execute(cursor);
        } else if (success) {
          cursor.runtimeInfo.notify(cursor.xThread.getThreadNumber(), AbstractSVAEvaluationContext.ContextResult.TRUE);

          cursor.xThread.setState(XThread.XThreadState.FINISHED);
          // Only this cursor is removed, so forked children keep running after a success.
          tm.removeCursorNoChildren(cursor);
          return null;
        } else {
          // no decision yet, the current cursor must wait & check simulation termination in order to decide the success
          cursor.setFlag(2);
          cursor.xThread.setWaitForSimulationEnd(true);
          return null;
        }

      } else {
        cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY_RANGE, delayCount + 1);
        // Precedence is (!Done && delayCount <= maxDelay) || maxDelay == -1, so an unbounded range
        // always forks again even once done.
        if (!Done && delayCount <= maxDelay || maxDelay == -1) {
          // needs more wait
          return startConcurrentCursor(cursor);

        } else {
          // no more cursors will be activated so compute the result
          this.tm.removeCursor(cursor); // remove the current cursor
          if (success) {
            cursor.runtimeInfo.notify(cursor.xThread.getThreadNumber(), AbstractSVAEvaluationContext.ContextResult.TRUE);

            cursor.xThread.setState(XThread.XThreadState.FINISHED);
            tm.removeCursorNoChildren(cursor);
            return null;
          } else {
            oper = (AssertTMStateExecute) this.tm.transitionTable.get(this).getFailState();
            oper = (AssertTMStateExecute) this.tm.transitionTable.get(oper).getFailState();
            return oper.execute(cursor);
          }
        }

      }

    }

  }

}
