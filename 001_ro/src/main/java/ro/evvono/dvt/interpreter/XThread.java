package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.sim.IXAssertSimEvent;
import ro.evvono.dvt.interpreter.sim.XEmbeddedConcurrentAssertEvent;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.Stack;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IndexedLinkedHashSet;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Main thread class for the interpreter.
 */
public class XThread {

    /** Name of the global initialization thread. */
    public static final String GLOBAL_INIT_SCOPE_NAME = "[global init]";

    /** Thread identifier. */
    private int threadNumber;

    /** Parent thread identifier. */
    private int parentThreadNumber;

    /** Hierarchical level used for fast context switching. */
    private int threadLevel;

    /** Thread definition providing definition body and properties. */
    private XThreadDefinition definition;

    /** Thread scheduler. */
    private IXThreadScheduler scheduler;

    /** Current lifecycle state. */
    protected XThreadState state;

    /** Threads waiting for completion of this parent thread. */
    private LinkedList<XThread> waitingThreads;

    /** Stack of evaluation scopes. */
    protected Stack<XEvalScope> scopes;

    /** Labels reserved by this thread. */
    private Set<String> reservedNames;

    /** Interpreter value holder for this thread. */
    private XInstValueHolder instValues;

    /** Flag indicating the thread requires a refresh re-evaluation. */
    private boolean needsRefresh;

    /** Set by an assertion range delay whose result is known only at the end of the simulation. */
    private boolean waitForSimulationEnd;

    /** Cached parser path. */
    private ParserPath cachedPath;

    /** Debug view associated with this thread. */
    private IntrpDebugThread debugThread;

    /** Deferred action to run after specific scope count. */
    private Runnable pendingAction;

    /** Scope stack size when pending action was registered. */
    private int scopeCountAtAction;

    /** Assert events registered by this thread. */
    private IndexedLinkedHashSet<IXAssertSimEvent> assertEvents;

    /** Value holder for encapsulating the thread state. */
    private XValueHolder stateHolder;

    /** Lifecycle states of an interpreter thread. */
    public static enum XThreadState {
        FINISHED, RUNNING, WAITING, SUSPENDED, KILLED;

        /**
         * The value is the ordinal, from FINISHED 0 to KILLED 4. Reordering the constants changes
         * the numbers written to the state holder.
         */
        private int value;

        private XThreadState() {
            this.value = ordinal();
        }

        public int intValue() {
            return value;
        }

        public VlogBitVector getValue() {
            return VlogBitVector.ofBigInteger(BigInteger.valueOf(value));
        }
    }

    /**
     * Thrown to leave the current evaluation when the thread parks. runScopes ends its loop on it
     * and keeps the scope stack intact for the next run.
     */
    public static class XSuspendThreadException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public static final XSuspendThreadException INSTANCE = new XSuspendThreadException();

        /**
         * The instance is shared and thrown repeatedly, so no stack trace is captured. This keeps
         * each throw cheap.
         */
        @Override
        public synchronized Throwable fillInStackTrace() {
            return null;
        }
    }

    /**
     * A subclass, so runScopes catches it together with the plain suspend exception. suspend
     * throws it when waitThenAction is true.
     */
    public static class XReSuspendThreadException extends XSuspendThreadException {

        private static final long serialVersionUID = 1L;

        public static final XReSuspendThreadException INSTANCE = new XReSuspendThreadException();

        @Override
        public synchronized Throwable fillInStackTrace() {
            return null;
        }
    }

    public XThread(XThreadDefinition definition, int threadNumber, int parentThreadNumber, Set<String> reservedNames, IXThreadScheduler scheduler, XInstValueHolder instValues) {
        this.definition = definition;
        this.threadNumber = threadNumber;
        this.parentThreadNumber = parentThreadNumber;
        this.reservedNames = reservedNames;
        // The level starts equal to the parent's number. finish later copies a finishing thread's
        // level onto the threads that waited on it.
        this.threadLevel = parentThreadNumber;
        this.scheduler = scheduler;
        this.state = XThreadState.WAITING;
        scopes = new Stack<XEvalScope>();
        this.instValues = instValues;
        definition.elaborate(instValues);
    }

    public void setDebugThread(IntrpDebugThread debugThread) {
        this.debugThread = debugThread;
    }

    public boolean isTimed() {
        return definition.isAlways();
    }

    public boolean isForked() {
        return definition.isInitial();
    }

    public boolean isDaemon() {
        return definition.isFinal();
    }

    public boolean isAssertThread() {
        return definition.isAssertion();
    }

    /**
     * Checks if the thread is an assert thread and has a "blocking" attribute
     */
    public boolean isBlockingConcurrentAssert() {
        if (!isAssertThread()) {
            return false;
        }

        if (this instanceof XConcurrentAssertThread) {
            XConcurrentAssertThread cThread = (XConcurrentAssertThread) this;

            // A parent number of -1 means there is no parent thread, which never counts as
            // blocking.
            if (parentThreadNumber == -1) {
                return false;
            }

            // assertThread->scope(XConcurrentAssertEvalScope)->scope(declaration
            // scope)
            return !cThread.getAssertTM().isAlwaysBlockScoped();
        }

        return false;
    }

    public boolean isDetached() {
        return definition.isDeferred();
    }

    public boolean isPersistent() {
        return definition.isSampling();
    }

    public boolean isReadOnly() {
        return definition.isPreponed();
    }

    public void addWaitingThread(XThread thread) {
        if (waitingThreads == null) {
            waitingThreads = new LinkedList<XThread>();
        }
        waitingThreads.add(thread);
    }

    public int getThreadLevel() {
        return threadLevel;
    }

    public void setThreadLevel(int newLevel) {
        // Negative levels are ignored and the current level is kept.
        if (newLevel < 0) {
            return;
        }

        threadLevel = newLevel;
    }

    public IXThreadScheduler getScheduler() {
        return scheduler;
    }

    public XThreadDefinition getDefinition() {
        return definition;
    }

    public IHidEvaluationGuardian getGuardian() {
        return definition.getGuardian();
    }

    public IXThreadImpl getImpl() {
        return definition.getImpl();
    }

    public int getThreadNumber() {
        return threadNumber;
    }

    public int getParentNumber() {
        return parentThreadNumber;
    }

    /**
     * This method never returns normally. A pending scheduler stop or a terminated thread yields
     * XStopThreadException with the state unchanged. Otherwise the state becomes WAITING before
     * one of the suspend singletons is thrown.
     */
    public void suspend(boolean waitThenAction) {
        // check if the scheduler stop has been requested
        if (scheduler.hasPendingThreads() || isTerminated()) {
            throw new XStopThreadException();
        }

        this.state = XThreadState.WAITING;
        if (waitThenAction) {
            throw XReSuspendThreadException.INSTANCE;
        }

        throw XSuspendThreadException.INSTANCE;
    }

    public void setPendingAction(Runnable action) {
        this.pendingAction = action;
        this.scopeCountAtAction = scopes.size();
    }

    public void clearPendingAction() {
        pendingAction = null;
        scopeCountAtAction = 0;
    }

    /**
     * Run this thread's scopes.
     */
    public void runScopes() {
        // Each pass re-reads the top scope, since evaluation may push or pop scopes. A suspend
        // exception leaves the stack as is. A stop exception finishes the thread, and the loop
        // condition then ends the loop.
        while (!scopes.isEmpty() && !isTerminated()) {
            try {
                XEvalScope scope = scopes.peek();

                // temporarily suspended
                if (isSuspended()) {
                    scope.setCurrentObject(null);
                    break;
                } else {
                    this.state = XThreadState.RUNNING;
                    XEvalScope currentScope = evaluateScope(scope);
                    if (currentScope != null) {
                        executeScope(currentScope);
                    } else {
                        // scope is waiting for something to happen
                        this.state = XThreadState.WAITING;
                        break;
                    }
                }
            } catch (XSuspendThreadException ste) { // used for suspend
                                                    // instructions
                // break the loop upon a suspend exception
                break;
            } catch (XStopThreadException e) { // thrown when finishing method
                finish(false);
            } catch (BuildCancelException ce) {
                // signal to the uppermost caller that the thread should die
                finish(false);
                // finish runs first so waiting threads are released before the cancellation
                // reaches the caller.
                throw ce;
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
                onEvalError();
                finish(false);
            }
        }

        // it has no scopes => terminate
        if (scopes.isEmpty()) {
            finish(false);
        }
    }

    /** Evaluate a scope. Return null if the scope awaits a certain event. */
    private XEvalScope evaluateScope(XEvalScope scope) {
        if (scope.isEnded()) {
            return scope;
        }

        // check for always blocks
        if (scope instanceof XAlwaysBlockEvalScope) {
            IHidObject ho = scope.nextObject();
            if (ho instanceof HidEvalCenter.SeqBlockStatement) {
                // check if the first object is an event control statement
                HidEvalCenter.SeqBlockStatement sbs = (HidEvalCenter.SeqBlockStatement) ho;
                IHidObject astmt = sbs.getFirstRHValue();
                if (astmt instanceof HidOperator && ((HidOperator) astmt).isVlogEventControl()) {
                    boolean nolocals = sbs.hasLocalMembers();
                    int num = 0;
                    ListContainer lc = ((HidOperator) ho).getRHValues();
                    if (lc != null) {
                        num = lc.size();
                    }
                    // num only sizes the container, which unfoldStatements then fills.
                    ArrayListContainer alc = new ArrayListContainer(num);
                    sbs.unfoldStatements(scope.evaluator.isInterpreter(), alc);
                    IRfNamedElement re = sbs.getNamedElement();

                    IHidEvaluator evaluator = scope.evaluator;
                    // An enclosed value holder is created only in interpreter mode and when
                    // hasLocalMembers returns true.
                    if (evaluator.isInterpreter() && nolocals) {
                        evaluator = evaluator.createEnclosedValueHolder(re);
                    }

                    // a new context is created for each block
                    BitVectorContext context = BitVectorContext.forElement(re, false);
                    XEvalScope seqScope = new XSeqBlockEvalScope(sbs, evaluator, context, scope.guardian, alc);
                    pushScope(seqScope);

                    // create and start the control statement; the result is handled on the next evaluation
                    ho = seqScope.nextObject();
                    XEvalScope evalScope = new XEventControlEvalScope((HidOperator) ho, seqScope.evaluator, null, seqScope.guardian);
                    pushScope(evalScope);
                    ((XEventControlEvalScope) evalScope).waitForEvents(this);

                    return null;
                }
            }
            return scope;
        }

        // check if it's a event control scope and hasn't finished
        if (scope instanceof XEventControlEvalScope) {
            XEventControlEvalScope ecs = (XEventControlEvalScope) scope;
            // On completion, the assert events are cleaned up, the control scope is popped, and
            // the scope below is returned to run in the same pass. Returning null keeps the thread
            // waiting.
            if (ecs.waitForEvents(this)) {
                cleanupAssertEvents();
                popScope();
                return scopes.peek();
            }
            return null;
        }

        // check if it's a wait control scope
        if (scope instanceof XWaitControlEvalScope) {
            XWaitControlEvalScope wcs = (XWaitControlEvalScope) scope;
            if (wcs.evaluateWait(this)) {
                cleanupAssertEvents();
                popScope();
                return scopes.peek();
            }
            return null;
        }

        return scope;
    }

    /** Hook for error handling. */
    protected void onEvalError() {
    }

    /**
     * Push a scope onto the stack.
     * 
     * @param scope
     */
    public void pushScope(XEvalScope scope) {
        IXThreadImpl impl = definition.getImpl();
        // The parser path depends on the stack, so the cache is dropped on every push.
        cachedPath = null;
        // apply instructions to implementation; if it exists
        if (impl == null) {
            scopes.push(scope);
            return;
        }

        // update context before scope execution starts but after it has
        // been added to the list
        synchronized (scopes) {
            // The scope is pushed before the impl hook runs, so the hook sees it on top. With no
            // impl, nothing is locked at all.
            scopes.push(scope);
        }
        if (scope instanceof XMethodBlockEvalScope) {
            impl.onMethodPushed(scope);
        } else if (scope instanceof XFrameBlockEvalScope) {
            impl.onFramePushed(scope);
        } else if (scope instanceof XSeqBlockEvalScope) {
            impl.onSeqBlockPushed(scope);
        }
    }

    /**
     * Pop the first scope in the list.
     * 
     * @return the removed scope, or null if there was none
     */
    public XEvalScope popScope() {
        if (scopes.isEmpty()) {
            return null;
        }
        XEvalScope scope;
        IXThreadImpl impl = getDefinition().getImpl();

        cachedPath = null;
        // apply instructions to implementation; if it exists
        if (impl == null) {
            // Without an implementation the scope is popped directly, so no hooks run and a
            // pending action is never checked on this path.
            return scopes.pop();
        }

        // update context after execution has finished but before it has been
        // removed; read the scope from the list, do the processing and
        // remove it after it has executed
        scope = null;
        synchronized (scopes) {
            scope = scopes.peek();
        }

        // The before-pop hooks run while the scope is still on the stack, and the after-pop hooks
        // run once it is gone. Sequential blocks only get the after-pop notification.
        if (scope instanceof XMethodBlockEvalScope) {
            impl.beforeMethodPop(scope);
        } else if (scope instanceof XFrameBlockEvalScope) {
            impl.beforeFramePop(scope);
        }
        synchronized (scopes) {
            scopes.pop();
        }

        if (scope instanceof XMethodBlockEvalScope) {
            impl.afterMethodPop(scope);
        } else if (scope instanceof XFrameBlockEvalScope) {
            impl.afterFramePop(scope);
        } else if (scope instanceof XSeqBlockEvalScope) {
            impl.onSeqBlockPopped(scope);
        }

        if (pendingAction != null) {
            // The action runs only once the stack is shorter than when it was registered. If it
            // was registered at size 3, pops back down to size 3 leave it pending and the pop to
            // size 2 runs it. It runs at most once and is cleared even when it throws.
            if (scopeCountAtAction > scopes.size()) {
                try {
                    pendingAction.run();
                } catch (Exception ex) {
                    DVTLogger.INSTANCE.logError(ex);
                }
                clearPendingAction();
            }
        }

        return scope;
    }

    public XInstValueHolder getInstValues() {
        return instValues;
    }

    public void setInstValues(XInstValueHolder instValues) {
        this.instValues = instValues;
    }

    /**
     * Returns method or frame scope with the specified level below the top.
     */
    public XEvalScope findFrameScope(boolean findBottom) {
        IXThreadImpl impl = definition.getImpl();
        // With no implementation the lock is a fresh object, so the scan is not mutually excluded.
        // With one, it shares the monitor that pushScope and popScope hold. Iteration starts at
        // the top. When findBottom is true, the first method or frame scope is skipped and the
        // second one is returned.
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if ((scope instanceof XMethodBlockEvalScope) || (scope instanceof XFrameBlockEvalScope)) {
                    if (findBottom) {
                        findBottom = false;
                    } else {
                        return scope;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the method scope with the specified level below the top.
     */
    public XEvalScope findMethodScope() {
        IXThreadImpl impl = definition.getImpl();
        XEvalScope lastScope = null;
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scope instanceof XMethodBlockEvalScope) {
                    return scope;
                }
                // If a frame scope comes before any method scope, the scope directly above that
                // frame is returned. This is null when the frame is on top.
                if (scope instanceof XFrameBlockEvalScope) {
                    return lastScope;
                }
                lastScope = scope;
            }
            return null;
        }
    }

    /**
     * Returns the innermost sequential block currently being evaluated.
     */
    public XSeqBlockEvalScope findSeqBlockScope() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scope instanceof XSeqBlockEvalScope) {
                    return (XSeqBlockEvalScope) scope;
                }
            }
            return null;
        }
    }

    /**
     * Returns first available scope.
     */
    public XEvalScope getFirstScope() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            return scopes.getFirst();
        }
    }

    /**
     * Returns scope with the specified level below the top.
     */
    public XEvalScope findScope(boolean useFrame) {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                // When true, the second scope from the top is returned; when false, the top one.
                // Returns null if there are too few scopes.
                if (useFrame) {
                    useFrame = false;
                } else {
                    return scope;
                }
            }
            return null;
        }
    }

    /** Executes the specified scope. Handles the jump statements. */
    private void executeScope(XEvalScope scope) {
        try {
            scope.evaluate(this);
        } catch (HidEvalJumpStatementException.HidEvalContinueException e) {
            // Unwinding pops scopes until it pops a loop scope. continue pushes that loop back so
            // it runs again, while break leaves it removed.
            scope = unwindToBlock(scope);
            pushScope(scope);
        } catch (HidEvalJumpStatementException.HidEvalBreakException e) {
            scope = unwindToBlock(scope);
        } catch (HidEvalJumpStatementException.HidEvalNextException e) {
            // Works like continue and break, but the loop must match the label. A null label or an
            // unnamed loop matches any loop.
            scope = unwindToLabel(scope, e.getLoopLabelJump());
            pushScope(scope);
        } catch (HidEvalJumpStatementException.HidEvalExitException e) {
            scope = unwindToLabel(scope, e.getLoopLabelJump());
        } catch (HidEvalJumpStatementException.HidEvalReturnException | HidEvalJumpStatementException.HidEvalReturnResultException e) {
            // Pops everything up to and including the nearest method scope and completes that call
            // with no result. Without a method scope the whole stack is emptied.
            returnFromMethod();
        } catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException e) {
            // The scope is popped before its operator is hot-swapped and pushed back afterwards,
            // so the impl sees a pop followed by a push.
            popScope();
            if (scope.getOperator() instanceof HidEvalCenter.IHotSwapElement) {
                ((HidEvalCenter.IHotSwapElement) scope.getOperator()).hotSwap(scope.guardian, scope.evaluator, scope, scope.context);
                if (scope instanceof XSeqBlockEvalScope) {
                    ((XSeqBlockEvalScope) scope).reset();
                    IHidObject next = scope.nextObject();
                    // reset once more unless the next object is an event control
                    if (!(next instanceof HidOperator && ((HidOperator) next).isVlogEventControl())) {
                        ((XSeqBlockEvalScope) scope).reset();
                    }
                }
            }
            IXThreadImpl impl = getImpl();
            if (impl instanceof IntrpDebugThread) {
                ((IntrpDebugThread) impl).onHotSwapRerun();
            }
            pushScope(scope);
        }
    }

    /** Destroys scopes until a loop block is encountered. */
    protected XEvalScope unwindToBlock(XEvalScope scope) {
        // If the given scope is already a loop, nothing is popped and it is returned unchanged.
        while (!scope.isLoop() && !scopes.isEmpty()) {
            scope = popScope();
        }
        return scope;
    }

    /** Destroys scopes until a loop block matching the label is encountered. */
    protected XEvalScope unwindToLabel(XEvalScope scope, IRfNamedElement labelJump) {
        while (!scopes.isEmpty() && !(scope.isLoop() && (labelJump == null || scope.getNamedElement() == null || scope.getNamedElement() == labelJump))) {
            scope = popScope();
        }
        return scope;
    }

    private void returnFromMethod() {
        IHidEvaluationGuardian guard = getGuardian();
        while (!scopes.isEmpty()) {
            XEvalScope scope = popScope();
            if (scope instanceof XMethodBlockEvalScope) {
                XMethodBlockEvalScope methodScope = (XMethodBlockEvalScope) scope;
                methodScope.operator.xPostMethodExecute(IELParamValue.VOID, null, guard);
                break;
            }
        }
    }

    public boolean isTerminated() {
        return (state == XThreadState.FINISHED) || (state == XThreadState.KILLED) || scheduler.isFinished();
    }

    /**
     * Finishes the thread and wakes up any waiting threads. The killed flag
     * indicates if the thread was killed or naturally finished. This also calls
     * {@link IXThreadScheduler#wakeThread(XThread)}.
     * 
     * @param killed
     */
    public void finish(boolean killed) {
        // A killed or finished thread is left untouched, so finishing twice has no effect.
        if (state == XThreadState.FINISHED || state == XThreadState.KILLED) {
            return;
        }

        // clean-up waiting and parent threads
        if (waitingThreads != null && !waitingThreads.isEmpty()) {
            for (XThread thread : waitingThreads) {
                // Threads waiting on this one take over its level.
                thread.setThreadLevel(threadLevel);
            }

            waitingThreads.clear();
        }

        // remove from parent's waiting list
        XThread parent = scheduler.getThreadById(parentThreadNumber);
        if (parent != null && parent.waitingThreads != null) {
            // Unlinks this thread from its parent's waiting list.
            parent.waitingThreads.remove(this);
        }

        // run the assert events if they exist
        runAssertEvents();

        // cleanup assert events when the thread finishes
        cleanupAssertEvents();

        state = killed ? XThreadState.KILLED : XThreadState.FINISHED;
        // The state holder receives a state only on a kill. A natural finish leaves it as it was.
        if (stateHolder != null && killed) {
            stateHolder.putValueDirectly("state", ELParamValues.ParamValueNumber.ofNumber(XThreadState.KILLED.getValue()));
        }

        scheduler.setTimeUnit(threadNumber);
        // After this, addWaitingThread creates a new list if it is called again.
        waitingThreads = null;
        reservedNames = null;

        // Waking happens last, once the state and the waiting list are final.
        scheduler.wakeThread(this);
    }

    public boolean isSuspended() {
        return state == XThreadState.SUSPENDED;
    }

    public boolean isWaiting() {
        return state == XThreadState.WAITING;
    }

    public boolean isRunning() {
        return state == XThreadState.RUNNING;
    }

    public void setState(XThreadState state) {
        this.state = state;
    }

    public XThreadState getState() {
        return state;
    }

    /**
     * Adds a scope to this thread.
     */
    public void addScope(XEvalScope scope) {
        pushScope(scope);
    }

    /**
     * The argument is ignored; the top scope is popped.
     */
    public void removeScope(XEvalScope scope) {
        popScope();
    }

    public boolean hasMethodOrFrameScope() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scope instanceof XMethodBlockEvalScope) {
                    return true;
                }
                if (scope instanceof XFrameBlockEvalScope) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isGlobalInitThread() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            if (scopes.isEmpty()) {
                return false;
            }
            // The bottom scope's frame identifies the global initialization thread, and that frame
            // must be an IntrpStackFrame.
            IntrpStackFrame frame = (IntrpStackFrame) scopes.getLast().getStackFrame();
            if (frame == null) {
                return false;
            }
            if (GLOBAL_INIT_SCOPE_NAME.equals(frame.getName())) {
                return true;
            }
            return false;
        }
    }

    public IStackFrame[] getStackFrames() {
        IXThreadImpl impl = definition.getImpl();
        List<IStackFrame> frames = new ArrayList<IStackFrame>();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scope instanceof XMethodBlockEvalScope) {
                    frames.add(scope.getStackFrame());
                }
                if (scope instanceof XFrameBlockEvalScope) {
                    frames.add(scope.getStackFrame());
                }
            }

            return frames.toArray(new IStackFrame[frames.size()]);
        }
    }

    public IStackFrame getTopStackFrame() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {

            for (XEvalScope scope : scopes) {
                if (scope instanceof XMethodBlockEvalScope) {
                    return scope.getStackFrame();
                }
                if (scope instanceof XFrameBlockEvalScope) {
                    return scope.getStackFrame();
                }
            }

            return null;
        }
    }

    public XMethodBlockEvalScope getMethodScope() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scope instanceof XMethodBlockEvalScope) {
                    return (XMethodBlockEvalScope) scope;
                }
                // A frame scope hides any method scope below it.
                if (scope instanceof XFrameBlockEvalScope) {
                    return null;
                }
            }

            return null;
        }
    }

    public void reschedule() {
        scheduler.addThread(this);
    }

    /**
     * Ends all scopes up to and including the one labeled labelScope.
     * 
     * @param labelScope
     */
    public void killScopesUntil(String labelScope) {
        if (labelScope == null) {
            return;
        }
        // The state holder reports KILLED even though this method leaves the thread's own state
        // unchanged.
        if (stateHolder != null) {
            stateHolder.putValueDirectly("state", ELParamValues.ParamValueNumber.ofNumber(XThreadState.KILLED.getValue()));
        }

        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            // Scopes are ended from the top down, through the labeled one. If no scope carries the
            // label, every scope is ended.
            for (XEvalScope scope : scopes) {
                scope.end();
                if (labelScope.equals(scope.getLabel())) {
                    break;
                }
            }
        }
    }

    public void collectScopeNames(Set<String> allScopes) {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                String label = scope.getLabel();
                if (label != null) {
                    allScopes.add(label);
                }
            }
        }
        if (reservedNames != null) {
            allScopes.addAll(reservedNames);
        }

        // add scopes from parent if exists
        XThread parent = scheduler.getThreadById(parentThreadNumber);
        if (parent == null) {
            return;
        }
        if (parent.reservedNames != null) {
            allScopes.addAll(parent.reservedNames);
        }
    }

    /**
     * Tells whether the specified scope name is currently active.
     * 
     * @param scopeName
     *            a scope name
     */
    public boolean hasActiveScope(String scopeName) {
        // scopeName must not be null once the reserved names miss. A labeled scope that supports
        // restart does not count as active.
        if (reservedNames != null && reservedNames.contains(scopeName)) {
            return true;
        }
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scopeName.equals(scope.getLabel()) && !scope.supportsRestart()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tells whether the specified scope name is currently being active on this thread.
     * 
     * @param scopeName
     */
    public boolean hasScopeNamed(String scopeName) {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (Iterator<XEvalScope> scopeItr = scopes.iterator(); scopeItr.hasNext();) {
                XEvalScope scope = scopeItr.next();
                String label = scope.getLabel();
                if (scopeName.equals(label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns the thread stack frames as text. */
    public String getStackTraceText() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            StringBuilder builder = new StringBuilder();
            if (!scopes.isEmpty()) {
                Stack<XEvalScope> scopeCopy = new Stack<XEvalScope>(scopes);
                boolean nocomponent = true;
                int baseLine = -1;
                int counter = 0;
                int size = scopeCopy.size();
                for (XEvalScope scope : scopeCopy) {
                    counter++;
                    int lineNumber = scope.getLineNumber();
                    if (scope instanceof XEvalScopeWithParserPath) {
                        // baseLine holds the line of the first non-parser scope seen since the
                        // last printed entry, and that line is reported at the next parser-path
                        // scope below it. For example, a block at line 12 above a method scope
                        // prints the method location at line 12.
                        if (baseLine != -1 || lineNumber != -1) {
                            nocomponent = false;
                            builder.append("    ").append(scope.describeLocation((baseLine != -1 || lineNumber == -1) ? baseLine : lineNumber, null));
                            if (counter < size) {
                                builder.append("\n");
                            }
                            baseLine = -1;
                        }
                    } else if (baseLine == -1) {
                        baseLine = lineNumber;
                    }
                }
                if (!nocomponent) {
                    return builder.toString();
                }
            }

            // When no entry was printed, a single global-init line is returned. It uses the
            // scheduler's queue size as the line, or 0 if that is negative, and the default path
            // when there is no current path.
            int line = scheduler.getQueueSize();
            ParserPath path = scheduler.getCurrentPath();
            String contextPath = path == null ? XSimEventScheduler.CONSTRUCTOR_PATH.toString() : path.toString();

            return DVTStringUtil.concat("    ", GLOBAL_INIT_SCOPE_NAME, " at line ", line > -1 ? line : 0, " in ", contextPath);
        }
    }

    /** Returns the current parser path. */
    public ParserPath getParserPath() {
        // The cache is cleared on every push and pop, so it follows the current stack.
        if (cachedPath == null) {
            cachedPath = findParserPath();
        }
        return cachedPath;
    }

    /** Finds the parser path of the current innermost scope that has one. */
    private ParserPath findParserPath() {
        IXThreadImpl impl = definition.getImpl();
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scope instanceof XEvalScopeWithParserPath) {
                    return ((XEvalScopeWithParserPath) scope).getParserPath();
                }
            }
            // Falls back to the scheduler's default path when no scope carries one.
            return XSimEventScheduler.CONSTRUCTOR_PATH;
        }
    }

    /**
     * Returns the scope that invoked current scope.
     */
    public XEvalScope getCallerScope() {
        // Index 1 is the scope just below the top.
        if (scopes.size() > 1) {
            return scopes.get(1);
        } else {
            return null;
        }
    }

    /** Finds the inner-most hot-swap element and returns its scope. */
    private XEvalScope findHotSwapScope(Stack<XEvalScope> scopeCopy, Map<IRfNamedElement, Boolean> changedElems) {
        Set<IRfNamedElement> swapElems = new HashSet<IRfNamedElement>();
        Map<IRfNamedElement, XEvalScope> swapElemScopes = new HashMap<IRfNamedElement, XEvalScope>();
        Map<IRfNamedElement, Integer> swapElemIndex = new HashMap<IRfNamedElement, Integer>();
        int num = 0;
        // Iteration starts at the top, so indices count outward from it. A named element that
        // appears more than once keeps only its first, topmost scope.
        for (XEvalScope scope : scopeCopy) {
            IHidOperator oprt = scope.getOperator();
            if (oprt instanceof HidEvalCenter.IHotSwapElement) {
                // in order to accept fork/join-running block change, debug
                // thread must be suspended
                if (oprt instanceof HidEvalCenter.ForkJoinStatement) {
                    // debugThread must be set here, which applyHotSwap ensures by returning early
                    // when it is null.
                    if (!debugThread.isSuspended()) {
                        // a change of a already started fork-join statement
                        // shall not be accepted
                        return null;
                    }
                }

                IRfNamedElement namedElement = ((HidEvalCenter.IHotSwapElement) oprt).getNamedElement();
                // in case of working on a for-each
                // statement we have to drop the change
                if (namedElement instanceof IRfActionBlockElement && ((IRfActionBlockElement) namedElement).isForEach()) {
                    return null;
                }

                if (swapElems.contains(namedElement)) {
                    continue;
                }

                swapElems.add(namedElement);
                swapElemScopes.put(namedElement, scope);
                swapElemIndex.put(namedElement, num);
                num++;
            }
        }

        // check the changed element to determine the accepted scope
        XEvalScope swapScope = null;
        Iterator<IRfNamedElement> setItr = changedElems.keySet().iterator();
        int level = -1;
        while (setItr.hasNext()) {
            IRfNamedElement elem = setItr.next();
            // identify the enclosing element
            while (elem != null && !swapElems.contains(elem)) {
                elem = (IRfNamedElement) elem.getEnclosingScope();
            }
            if (elem == null) {
                continue;
            }
            // otherwise we have an enclosing element
            int elemIndex = swapElemIndex.get(elem);
            // Indices grow as stack iteration moves away from the top, so the changed element with
            // the highest index wins. If a is at index 0 and b at index 1, and one change sits
            // inside a and another inside b, b's scope is selected.
            if (elemIndex > level) {
                swapScope = swapElemScopes.get(elem);
                level = swapElemIndex.get(elem);
            }
        }

        // do not enable a hot-swap on a frame scope
        if (swapScope instanceof XFrameBlockEvalScope) {
            return null;
        }

        return swapScope;
    }

    public void refreshFrame(IntrpStackFrame frame) {

        // find the sequential block evaluation scope
        XEvalScope scope = frame.getScope();
        if (scope instanceof XFrameBlockEvalScope) {
            // For a frame scope, the sequential block scope nearest above it on the stack is used
            // instead. This is null when there is none or when the frame scope is not on the
            // stack.
            scope = findEnclosingSeqScope(scope);
        }

        if (scope == null) {
            return;
        }

        // mark it to process its elements
        markForReevaluation(scope);

    }

    /**
     * Returns the last sequential block scope met before baseScope in top-down iteration, which is
     * the one directly above it. Returns null if baseScope is not on the stack.
     */
    private XSeqBlockEvalScope findEnclosingSeqScope(XEvalScope baseScope) {
        IXThreadImpl impl = definition.getImpl();
        XSeqBlockEvalScope result = null;
        synchronized (impl == null ? new Object() : scopes) {
            for (XEvalScope scope : scopes) {
                if (scope == baseScope) {
                    return result;
                }
                if (scope instanceof XSeqBlockEvalScope) {
                    // found a new candidate
                    result = (XSeqBlockEvalScope) scope;
                }
            }
            return null;
        }

    }

    /**
     * This method is called when there is a distinct change in the elements to be hot-swapped. It first identifies the
     * sequential code block scope that should be notified, then marks all the scopes that are open to hot-swap.
     * 
     * @param changedElems
     * @param invalidPaths
     */
    public void applyHotSwap(Map<IRfNamedElement, Boolean> changedElems, Collection<ParserPath> invalidPaths) {
        if (debugThread == null) {
            return;
        }

        // The walk below works on a snapshot of the stack taken here.
        Stack<XEvalScope> scopeCopy = new Stack<XEvalScope>(scopes);

        // find the active scope to accept the change
        XEvalScope swapScope = null;
        swapScope = findHotSwapScope(scopeCopy, changedElems);

        // in case the thread is suspended and no hot-swap scope is found a stack element, search for the path in
        // invalid path list
        if (swapScope == null && debugThread.isSuspended()) {
            final ParserPath currentPath = getParserPath();
            if (invalidPaths.stream().anyMatch(invalidPath -> invalidPath.equals(currentPath))) {
                swapScope = findMethodScope();
            }

        }

        markForReevaluation(swapScope);

        // to all active scopes apply the execution prohibition flag
        for (int i = 0; i < scopeCopy.size(); i++) {
            XEvalScope scope = scopeCopy.get(i);
            // enable the swap in the current scope
            // note: check here if the thread already has scopes with swap
            // enabled, since otherwise the new
            // rerun flag will not be acknowledged
            if ((i > 0) && scope.isRerunRequested()) {
                continue;
            }
            scope.hotSwapChanged(changedElems);
        }
    }

    private void markForReevaluation(XEvalScope swapScope) {
        if (swapScope == null) {
            return;
        }

        // mark this scope to be rerun needed
        swapScope.setRerunRequested(true);

        // also mark all waiting scopes to be refreshed
        this.setNeedsRefresh(true);
        if (waitingThreads == null) {
            return;
        }

        // copy the list to avoid concurrent modifications
        ArrayList<XThread> rerunList = new ArrayList<>(waitingThreads);
        for (XThread waiting : rerunList) {
            waiting.setNeedsRefresh(true);
        }
    }

    /**
     * Returns <code>true</code> if the declarations of the two named elements have the same parser path.
     * 
     * @param ne1
     * @param ne2
     */
    boolean isSameDeclaration(IRfNamedElement ne1, IRfNamedElement ne2) {
        // Any null element or null declaration yields false rather than a match.
        if (ne1 == null) {
            return false;
        }
        if (ne2 == null) {
            return false;
        }
        IRfDefElement decl1 = ne1.getDeclaration();
        if (decl1 == null) {
            return false;
        }
        IRfDefElement decl2 = ne2.getDeclaration();
        if (decl2 == null) {
            return false;
        }
        return decl1.getParserPath().equals(decl2.getParserPath());
    }

    /**
     * Indicates that the current execution needs repetition.
     * 
     * @param needsRefresh
     */
    /**
     * Set while an assertion cursor on this thread can only be decided when the simulation ends.
     */
    public void setWaitForSimulationEnd(boolean waitForSimulationEnd) {
        this.waitForSimulationEnd = waitForSimulationEnd;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public XEvalScopeWithParserPath findFirstParserScope() {
        if (scopes == null || scopes.isEmpty()) {
            return null;
        }

        // The first iterated scope is the top one and is never returned.
        boolean first = false;
        for (XEvalScope scope : scopes) {
            if (!first) {
                first = true;
                continue;
            }
            if (scope instanceof XEvalScopeWithParserPath) {
                return (XEvalScopeWithParserPath) scope;
            }
        }

        return null;
    }

    public XEvalScopeWithParserPath findNextParserScope(XEvalScopeWithParserPath callerScope) {
        if (scopes == null || scopes.isEmpty()) {
            return null;
        }

        // skip the top scope
        boolean first = false;
        boolean found = false;
        for (XEvalScope scope : scopes) {
            if (!first) {
                first = true;
                continue;
            }

            if (found) {
                if (scope instanceof XEvalScopeWithParserPath) {
                    return (XEvalScopeWithParserPath) scope;
                }
            }

            // callerScope must lie below the top. If it is the top scope, it is skipped before the
            // match and null is returned.
            if (scope == callerScope) {
                found = true;
            }
        }

        return null;
    }

    /**
     * Indicates if the running scheduler has received a STOP command.
     */
    public boolean isSchedulerStopped() {
        return scheduler.isFinished();
    }

    /**
     * Registers this thread as the scheduler's current thread.
     */
    public void registerWithScheduler() {
        scheduler.setCurrentThread(this);
    }

    /**
     * Returns the top scope of the thread stack.
     * 
     * @return the top scope, or null if the stack is empty
     */
    public XEvalScope peekScope() {
        if (scopes.isEmpty()) {
            return null;
        }

        return scopes.peek();
    }

    public boolean hasAssertEvent(IXAssertSimEvent event) {
        if (assertEvents == null || assertEvents.isEmpty()) {
            return false;
        }

        return assertEvents.contains(event);
    }

    public void addAssertEvent(IXAssertSimEvent event) {
        if (assertEvents == null) {
            assertEvents = new IndexedLinkedHashSet<>();
        }

        assertEvents.add(event);
    }

    public void runAssertEvents() {
        if (assertEvents == null || assertEvents.isEmpty()) {
            return;
        }

        for (Iterator<IXAssertSimEvent> itr = assertEvents.iterator(); itr.hasNext();) {
            IXAssertSimEvent assertEvent = itr.next();
            assertEvent.execute();
        }

    }

    /**
     * If necessary cleans up the event cursor in case the thread terminates in the middle of an event cursor
     */
    public void cleanupAssertEvents() {
        if (assertEvents == null || assertEvents.isEmpty()) {
            return;
        }
        for (Iterator<IXAssertSimEvent> itr = assertEvents.iterator(); itr.hasNext();) {
            IXAssertSimEvent assertEvent = itr.next();
            // Only embedded concurrent events have a cursor to remove. Every event is then dropped
            // from the set.
            if (assertEvent instanceof XEmbeddedConcurrentAssertEvent) {
                // remove the event cursor
                XEmbeddedConcurrentAssertEvent concurrentAssertEvent = (XEmbeddedConcurrentAssertEvent) assertEvent;
                concurrentAssertEvent.removeCursor();
            }
        }

        // clear the assert event set
        assertEvents.clear();
    }

    public LinkedList<XThread> getWaitingThreads() {

        return waitingThreads;
    }

    /**
     * Sets the value holder in which the thread should save its data
     * 
     * @param threadStateHolder
     *            - the value holder
     */
    public void setStateHolder(XValueHolder threadStateHolder) {
        this.stateHolder = threadStateHolder;

    }

}
