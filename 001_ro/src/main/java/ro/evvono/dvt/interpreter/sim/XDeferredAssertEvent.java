/*
 * Simulation event that resumes an evaluation thread on behalf of an assertion thread, and is
 * registered with that thread so that it runs only while the assertion thread still holds it.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.interpreter.XThread;

public class XDeferredAssertEvent extends XSimEvaluationEvent implements IXAssertSimEvent {

    public static XDeferredAssertEvent create(final XThread evalThread, XThread assertThread) {
        // Without an explicit assertion thread, the evaluation thread's parent is looked up by
        // number; if that fails too, no event is made and null is returned.
        if (assertThread == null) {
            assertThread = evalThread.getScheduler().getThreadById(evalThread.getParentNumber());
        }

        if (assertThread == null) {
            return null;
        }
        final XDeferredAssertEvent event = new XDeferredAssertEvent(evalThread, assertThread);

        assertThread.addAssertEvent(event);

        return event;
    }

    private final XThread assertThread;

    private XDeferredAssertEvent(final XThread evalThread, final XThread assertThread) {
        super(evalThread);
        this.assertThread = assertThread;
    }

    @Override
    public void execute() {
        if (assertThread.isTerminated() || assertThread.isSchedulerStopped()) {
            return;
        }
        // Skip when the assertion thread has dropped this event since it was scheduled.
        if (!assertThread.hasAssertEvent(this)) {
            return;
        }

        super.execute();
    }

}
