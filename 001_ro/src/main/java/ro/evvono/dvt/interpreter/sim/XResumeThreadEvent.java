/*
 * Event that asks the value holder factory to resume the waiting set for one thread id.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public class XResumeThreadEvent implements IXSimEvent {

    private final int threadId;
    private XValueHolderFactory factory;

    public XResumeThreadEvent(int threadId, XValueHolderFactory factory) {
        this.threadId = threadId;
        this.factory = factory;
    }

    @Override
    public void execute() {
        factory.resumeWaitingSet(threadId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + threadId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XResumeThreadEvent)) {
            return false;
        }
        XResumeThreadEvent other = (XResumeThreadEvent) obj;
        if (threadId != other.threadId) {
            return false;
        }
        return true;
    }
}
