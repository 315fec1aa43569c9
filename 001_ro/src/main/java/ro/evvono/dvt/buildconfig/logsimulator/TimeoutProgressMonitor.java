/*
 * Wraps an Eclipse progress monitor so that it also reports cancellation once a deadline, fixed at
 * construction, has passed, and keeps the last task name set on it for callers.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

public class TimeoutProgressMonitor extends ProgressMonitorWrapper {

    private long deadline;
    private String taskName;
    private boolean timedOut;

    protected TimeoutProgressMonitor(IProgressMonitor monitor, int timeoutInSec) {
        super(monitor);

        // Zero disables the deadline; a 30-second timeout gives now plus 30000 ms.
        deadline = timeoutInSec == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutInSec * 1000;
    }

    @Override
    public boolean isCanceled() {
        // Refreshed on each call, so isTimedOut reflects only the latest isCanceled check.
        timedOut = System.currentTimeMillis() > deadline;

        if (timedOut || super.isCanceled()) {
            return true;
        }

        return false;
    }

    @Override
    public void setTaskName(String name) {
        super.setTaskName(name);
        this.taskName = name;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public boolean isTimedOut() {
        return timedOut;
    }
}
