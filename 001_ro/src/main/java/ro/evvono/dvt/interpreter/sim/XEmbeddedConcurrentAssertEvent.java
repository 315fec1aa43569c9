/*
 * Simulation event tied to a concurrent assertion thread and its parent thread. create registers
 * it with the parent; when it runs, a parent that still holds it starts a new assertion cursor for
 * the current object, and otherwise the concurrent thread waits again on the assertion's leading
 * clocking event. The evaluator and guardian are taken from the concurrent thread when the event
 * is made and reused on every run.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.interpreter.XConcurrentAssertThread;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class XEmbeddedConcurrentAssertEvent implements IXAssertSimEvent {

    public static XEmbeddedConcurrentAssertEvent create(XThread evalThread) {
        // Only concurrent assertion threads qualify, and they need a parent thread found by
        // number; otherwise null is returned and nothing is registered.
        if (!(evalThread instanceof XConcurrentAssertThread)) {
            return null;
        }
        XThread assertThread = evalThread.getScheduler().getThreadById(evalThread.getParentNumber());
        if (assertThread == null) {
            return null;
        }

        XEmbeddedConcurrentAssertEvent event = new XEmbeddedConcurrentAssertEvent((XConcurrentAssertThread) evalThread,
                assertThread);

        assertThread.addAssertEvent(event);

        return event;
    }

    private final XConcurrentAssertThread concurrentThread;
    private final XThread thread;
    private final IHidEvaluator evaluator;
    private final IHidEvaluationGuardian guardian;

    private XEmbeddedConcurrentAssertEvent(XConcurrentAssertThread concurrentThread, XThread thread) {
        this.concurrentThread = concurrentThread;
        // Taken from the top scope at construction, so later scope pushes do not change which
        // evaluator is used.
        evaluator = concurrentThread.peekScope().getEvaluator();
        guardian = concurrentThread.getGuardian();
        this.thread = thread;
    }

    @Override
    public void execute() {
        if (thread.isTerminated() || concurrentThread.isSchedulerStopped()) {
            return;
        }

        AssertTM assertTM = concurrentThread.getAssertTM();
        if (thread.hasAssertEvent(this)) {
            IHidObject currentObject = concurrentThread.peekScope().getCurrentObject();

            IRfNamedElement assertElement = assertTM.getAssertElement();
            IRfDefElement assertBody = assertElement.getDeclaration();
            // The scheduler's current thread is cleared before the cursor is started from the
            // assertion body's parser path.
            concurrentThread.getScheduler().setCurrentThread((XThread) null);
            guardian.startConcurrentAssertionCursor(assertElement.getName(), currentObject, evaluator,
                    assertBody.getParserPath(), null);
        } else {
            // The parent no longer holds this event, so the concurrent thread registers again and
            // runs its scopes instead of starting a cursor.
            concurrentThread.registerWithScheduler();
            // wait again on the assertion's leading clocking event
            if (!(concurrentThread.peekScope() instanceof XEventControlEvalScope)) {
                // A wait scope is pushed only when one is not already on top, so repeated runs do
                // not stack them.
                concurrentThread
                        .pushScope(new XEventControlEvalScope((HidOperator) assertTM.getLeadingClockingEvent(), evaluator, null, guardian));
            }
            concurrentThread.runScopes();
        }

    }

    public void removeCursor() {
        // Removes the assertion's cursor keyed by this concurrent thread's number.
        concurrentThread.getAssertTM().removeCursorByThreadId(concurrentThread.getThreadNumber());
    }
}
