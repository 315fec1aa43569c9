/*
 * Event that resumes a thread by running its scopes, remembering the scope that was on top when
 * the event was made so that stale wake-ups can be dropped.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;

public class XSimEvaluationEvent implements IXSimEvent {

    private final XThread thread;
    private final XEvalScope evalScope;
    private final boolean deferred;

    public XSimEvaluationEvent(final XThread thread, boolean deferred) {
        this.thread = thread;
        // Snapshot of the top scope at construction; it may be null, which the checks in execute
        // allow.
        this.evalScope = thread.peekScope();
        this.deferred = deferred;
    }

    public XSimEvaluationEvent(XThread thread) {
        this(thread, false);
    }

    @Override
    public void execute() {
        try {
            if (thread.isTerminated()) {
                return;
            }
            // A scope stopped since scheduling makes this wake-up stale; an ended scope is stopped
            // here, and the thread still registers and runs its scopes.
            if (evalScope != null && evalScope.isStopped()) {
                return;
            }

            if (evalScope != null && evalScope.isEnded()) {
                evalScope.stop();
            }
            thread.registerWithScheduler();
            thread.runScopes();
        } catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException ex) {
        	final IXThreadImpl impl = thread.getImpl();
            if (impl instanceof IntrpDebugThread debugThread) {
                debugThread.onHotSwapRerun();
            }
        }
    }

    @Override
    public String toString() {
        return this.thread.toString();
    }

    @Override
    public int hashCode() {
        // Hash and equality go by thread identity and exact class, so a region's set treats two
        // such events for the same thread as one, and a subclass instance never equals a base
        // instance.
        return thread.getThreadNumber();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        XSimEvaluationEvent other = (XSimEvaluationEvent) obj;
        if (this.thread != other.thread) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDeferred() {
        return deferred;
    }
}
