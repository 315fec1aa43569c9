package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XEventControlAbbrevRangeEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Range form of the abbrev delay: each candidate repetition runs in its own concurrent cursor, and
 * a shared context gathers their results.
 */
public class AssertTMStateAbbrevRangeDelay extends AssertTMStateAbbrevDelay {
    /*
     * Private state: report state
     */
    private static class AssertTMAbbrevRangeReportState extends AssertTMStateExecute {
        private final boolean inner;

        private AssertTMAbbrevRangeReportState(AssertTM tm, boolean inner) {
            super(AssertStateKind.FAIL, null, tm);

            this.inner = inner;
            addQualifer(AssertTMStateQualifier.AssertQualifierCache.ABBREV_FAIL);
        }

        @Override
        public IHidObject execute(AssertTMCursor cursor) {
            cursor.runtimeInfo.notify(cursor.xThread.getThreadNumber(),
                    inner ? AbstractSVAEvaluationContext.ContextResult.INNER_FALSE
                            : AbstractSVAEvaluationContext.ContextResult.FALSE);
            cursor.xThread.setState(XThread.XThreadState.FINISHED);
            tm.removeCursorNoChildren(cursor);
            return null;
        }
    }

    /*
     * Public static methods for shared actions
     */

    /**
     * Spawn new concurrent cursor that the abbrev range argument, provided from the original assert tm, then return the
     * thread within the cursor all spawned process is managed within
     * @param assertTM assert tranisition machine that hold the declaration assert of the process that need to be spawn
     * @param cursorRuntimeInfo spawner cursor runtime info
     * @return the thread in which all spawned processes lazily evaluated takes place, otherwise null if fail to create
     * process
     */
    public static XThread spawnCursor(AssertTM assertTM, SVAInfo cursorRuntimeInfo) {
        IRfAssertExpectElement assertDecl = assertTM.getAssertElement();
        IRfDefElement declaration = assertDecl.getDeclaration();
        ParserPath declPath = declaration != null ? declaration.getParserPath() : null;

        // we are in a concurrent assertion evaluation scope, push cursor to be followed
        String instName = assertDecl.getName();

        // pass concurrent assertion cursor to guardian, thus create a thread for the assertion and register cursor
        // in thread life cycle manager
        IHidEvaluationGuardian guardian = assertTM.getStatementEvaluator().getCachedSimGuardian(false);
        XThread assertThread = guardian.startConcurrentAssertionCursor(instName,
                assertTM.getStatement(),
                assertTM.getStatementEvaluator(),
                declPath,
                cursorRuntimeInfo.copy());

        if (assertThread == null)
            return null;
        else {
            // Assumes the spawner already put an AbbrevRangeSVAEvaluationContext under CONTEXT;
            // the new pid is registered so the context waits for it.
            AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext ctx =
                    (AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext) cursorRuntimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);
            ctx.addWaitingId(assertThread.getThreadNumber());

            return assertThread;
        }
    }

    public static AssertTMStateExecute createFailState(AssertTM assertTM, boolean stop) {
        return new AssertTMAbbrevRangeReportState(assertTM, stop);
    }

    /**
     * @return the current repetition count, initialized with the lower bound on first access
     */
    private int getAbbrevCount(AssertTMCursor cursor) {
        // Unlike the base class, the counter starts at the lower bound, not zero.
        Integer counter = (Integer) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
        if (counter != null) {
            return counter;
        } else {
            cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT, abbrevDetails.left);
        }

        return abbrevDetails.left;
    }

    protected AssertTMStateAbbrevRangeDelay(AssertStateKind kind, IHidOperator hidObject, IHidEvaluator hidEvaluator, AbbrevDetails abbrevDetails,
            IHidOperator delayOperator, AssertTM transitionMachine) {
        super(kind, hidObject, hidEvaluator, abbrevDetails, delayOperator, transitionMachine);
    }

    @Override
    protected IHidObject executePrevState(AssertTMCursor cursor) {
        cursor.setFlag(2);

        AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext ctx = (AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext)
                cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);

        // used for first class event management
        boolean startThread = ctx == null;
        if (startThread) {
            // create the context within the scope
            ctx = AbstractSVAEvaluationContext.createAbbrevRangeEvaluationContext(cursor.xThread,
                    abbrevDetails.right == AbbrevDetails.UNLIMITED ? AbbrevDetails.UNLIMITED :
                            abbrevDetails.right - abbrevDetails.left + 1);
            cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, ctx);
        }

        if (ctx.isDone()) {
            return finishRange(cursor, ctx);
        } else {
            IHidEvaluationGuardian guardian = cursor.xThread.getGuardian();
            // The wake flag is cleared before evaluation starts so a single wake-up starts only
            // one evaluation.
            if (ctx.isAbbrevWake()) {
                ctx.setAbbrevWake(false);
                return startRangeEvaluation(cursor);
            } else if (!startThread) {
                guardian.callbackYieldThread(false); // keep current thread in the scheduler as first started thread
                return null; // ignore wake-up, keep decrease the thread counter
            } else {
                return spawnRangeCursors(cursor);
            }
        }
    }

    @Override
    protected IHidObject executeStartState(AssertTMCursor cursor) {
        int counter = getAbbrevCount(cursor);

        counter = counter + 1;
        cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT, counter);
        return IXSampledValueFactory.ONE_IMPLICIT;
    }

    @Override
    protected IHidObject executeEndState(AssertTMCursor cursor) {
        Integer counterObj = (Integer) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
        int counter = counterObj.intValue();
        // counter - 1 is compared because the start state has already incremented past the
        // repetition just completed.
        if (abbrevDetails.right == AbbrevDetails.UNLIMITED || counter - 1 <= abbrevDetails.right) {
            // notify valid abbrev prev evaluation
            cursor.runtimeInfo.notify(cursor.xThread.getThreadNumber(), AbstractSVAEvaluationContext.ContextResult.WAKE);
        }

        return IXSampledValueFactory.ONE_IMPLICIT;
    }


    /**
     * Called only after the context reports done; success ends the assertion thread, otherwise the
     * transition table's fail state for this state runs on the same cursor.
     */
    private IHidObject finishRange(AssertTMCursor cursor, AbstractSVAEvaluationContext.AbbrevRangeSVAEvaluationContext ctx) {
        // no more evaluations can be done
        if (ctx.isSuccess()) {
            cursor.runtimeInfo.notify(cursor.xThread.getThreadNumber(), AbstractSVAEvaluationContext.ContextResult.TRUE);
            tm.removeCursorNoChildren(cursor);
            cursor.xThread.setState(XThread.XThreadState.FINISHED);
            return null;// return, end of assertion
        }
        else {
            // delegate to the fail state of this state
            AssertTMStateExecute failState = (AssertTMStateExecute) tm.transitionTable.get(this).getFailState();
            return failState.execute(cursor);
        }
    }

    private IHidObject startRangeEvaluation(AssertTMCursor cursor) {
        IHidEvaluationGuardian guardian = cursor.xThread.getGuardian();
        // prepare event control eval scope for evaluating each range element
        XEventControlEvalScope lhEvalScope =
                new XEventControlAbbrevRangeEvalScope((HidOperator) delayOperator, cursor.runtimeInfo.peekEvaluator(),
                        null, guardian, tm, cursor.runtimeInfo);
        // attach the eval scope to the cursor's thread
        cursor.xThread.pushScope(lhEvalScope);
        // try to enable the event in the guardian
        lhEvalScope.waitForEvents(cursor.xThread);
        return null;
    }

    // breadth first
    private IHidObject spawnRangeCursors(AssertTMCursor cursor) {
        // spawn two threads: one for push the lazy threads another for wait
        // a second thread is spawned only when the current repetition count is greater than one
        boolean endless = getAbbrevCount(cursor) > 1;
        IHidEvaluationGuardian guardian = cursor.xThread.getGuardian();

        // building first thread
        // first thread can be empty but not null
        XThread service = spawnCursor(tm, cursor.runtimeInfo);
        // If spawning fails the whole cursor is dropped and its thread marked done rather than
        // left waiting.
        if (service == null) {
            tm.removeCursor(cursor);
            cursor.xThread.setState(XThread.XThreadState.FINISHED);// done, remove current thread
            return null;
        } else if (!endless) {
            // only one thread is spawned, keep yielding to the executing one
            guardian.callbackYieldThread(false);
            return null;
        } else {
            // spawn a thread for lazy evaluation to guarantee breath first traversal
            // extend cursor form with first flag
            cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_FIRST, true);
            XThread waitThread = spawnCursor(tm, cursor.runtimeInfo);
            if (waitThread == null) {
                tm.removeCursor(cursor);
                cursor.xThread.setState(XThread.XThreadState.FINISHED); // done, terminate current thread
                return null;
            } else {
                try {
                    service.suspend(false);
                    // start range evaluation on the first spawned thread
                    XEventControlEvalScope lhEvalScope =
                            new XEventControlEvalScope((HidOperator) delayOperator,
                                    cursor.runtimeInfo.peekEvaluator(), null, guardian);
                    // attach the eval scope to the first spawned thread
                    service.pushScope(lhEvalScope);
                    // try to enable the event in the guardian
                    lhEvalScope.waitForEvents(service);
                }
                catch (XThread.XSuspendThreadException e) {

                }

                // Suspends until the context resumes it when the started threads report back.
                cursor.xThread.suspend(false); // wait to be resumed when context trigger every each started thread
                guardian.callbackYieldThread(false);
                return null;
            }
        }
    }
}
