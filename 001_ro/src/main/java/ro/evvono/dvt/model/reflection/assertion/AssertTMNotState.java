/*
 * Evaluates an assertion 'not' by running the negated expression on a separate concurrent thread
 * and then checking its outcome. On the first visit, execute finds no context, so it stores a
 * not-context in the cursor's runtime info, starts a concurrent assertion cursor, registers that
 * thread as awaited and yields. Later visits yield until the context is done. If the context did
 * not succeed, ONE_IMPLICIT is returned; otherwise control passes to the delegate state. Report
 * states built by createNotReportState notify TRUE or FALSE, then finish their thread and remove
 * their cursor.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * State which evaluates the 'not' Expression in the SVA
 * 
 * @see AssertTMStateExecute
 */
public class AssertTMNotState extends AssertTMStateExecute {

  private final AssertTMStateExecute delegateState;

  /**
   * State which reports the context result of the 'not' Expression evaluation
   */
  private static class AssertTMNotReportState extends AssertTMStateExecute {

    private final AssertTMNotState notState;

    protected AssertTMNotReportState(AssertStateKind kind, AssertTMNotState notState) {
      super(kind, null, notState.getAssertTM());
      this.notState = notState;
    }

    @Override
    public IHidObject execute(AssertTMCursor cursor) {
      // SUCCESS maps to TRUE; any other kind maps to FALSE.
      cursor.runtimeInfo.notify(cursor.xThread.getThreadNumber(),
          kind == AssertStateKind.SUCCESS ? AbstractSVAEvaluationContext.ContextResult.TRUE
          : AbstractSVAEvaluationContext.ContextResult.FALSE);
      cursor.xThread.finish(true);
      tm.removeCursor(cursor);
      return null;
    }

  }

  public AssertTMNotState(IHidOperator operator, AssertTMStateExecute delegateState, AssertTM assertTM) {
    super(AssertStateKind.NOT, null, assertTM);
    this.delegateState = delegateState;
  }

  @Override
  public IHidObject execute(AssertTMCursor cursor) {
    AbstractSVAEvaluationContext context = (AbstractSVAEvaluationContext) cursor.runtimeInfo
        .getInfo(SVAInfo.SVAInfoKind.CONTEXT);
    IHidEvaluationGuardian simGuardian = cursor.xThread.getGuardian();
    if (context == null) {
      IRfAssertExpectElement element = tm.getAssertElement();
      AbstractSVAEvaluationContext.NotSVAEvaluationContext notContext = AbstractSVAEvaluationContext
          .createNotEvaluationContext(cursor.xThread, AssertStateKind.NOT);
      ParserPath pp = element.getDeclaration().getParserPath();
      String name = element.getName();
      // The context is stored before the runtime info is copied below.
      cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, notContext);
      XThread newThread = simGuardian.startConcurrentAssertionCursor(name, tm.getStatement(),
          tm.getStatementEvaluator(), pp, cursor.runtimeInfo.copy());
      // If no thread could be started, this cursor and its thread end here.
      if (null == newThread) {
        tm.removeCursor(cursor);
        cursor.xThread.finish(true);
        return null;
      }
      notContext.addWaitingId(newThread.getThreadNumber());
      // Flag 2 plus the yield park this cursor, so a later run of this state re-reads the context.
      cursor.setFlag(2);
      simGuardian.callbackYieldThread(false);
      return null;
    }
    if (!context.isDone()) {
      cursor.setFlag(2);
      simGuardian.callbackYieldThread(false);
      return null;
    }

    cursor.removeChildren();
    if (!context.isSuccess()) {
      // Here the inner expression did not succeed.
      return IXSampledValueFactory.ONE_IMPLICIT;
    }
    return delegateState.execute(cursor);

  }

  public static AssertTMStateExecute createNotReportState(AssertStateKind kind, AssertTMNotState state) {
    return new AssertTMNotReportState(kind, state);
  }

}
