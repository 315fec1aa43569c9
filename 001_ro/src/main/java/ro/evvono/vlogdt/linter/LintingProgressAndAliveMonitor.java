/*
 * Wraps an Eclipse progress monitor and forwards every call to it. It appends a rotating spinner
 * frame to the task name so that a long lint step shows it is alive. tick advances the spinner at
 * most once per 500 ms and republishes the last task name recorded by beginTask, subTask or
 * setTaskName. An optional owner object lets callers test who holds the monitor.
 */
package ro.evvono.vlogdt.linter;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class LintingProgressAndAliveMonitor implements IProgressMonitor {

    private String taskName;

    private long lastUpdateMillis;

    private int spinnerIndex;

    private Object owner;

    // the minimum interval between calls to delegate
    private static final long MIN_UPDATE_INTERVAL_MS = 500L;

    private static final String[] SPINNER_FRAMES = new String[] { "  --", "  \\", "  |", "  /" };

    IProgressMonitor delegate;

    /**
     * @param delegate
     *            provide a valid delegate, otherwise this monitor is a no-op
     */
    public LintingProgressAndAliveMonitor(IProgressMonitor delegate) {
        // A null delegate becomes a NullProgressMonitor, so later calls need no null checks.
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new NullProgressMonitor();
        }
        this.owner = null;
    }

    public void tick() {
        // ignore if not enough time elapsed since last call
        long now = System.currentTimeMillis();
        // lastUpdateMillis starts at 0, so the first tick always passes; later ticks within 500 ms
        // return without touching the delegate.
        if (now - lastUpdateMillis < MIN_UPDATE_INTERVAL_MS) {
            return;
        }

        lastUpdateMillis = now;
        spinnerIndex++;
        // Cycles through the four frames: index 3 wraps to 0.
        if (spinnerIndex >= SPINNER_FRAMES.length) {
            spinnerIndex = 0;
        }

        setTaskName(taskName);
    }

    @Override
    public void worked(int work) {
        delegate.worked(work);
    }

    @Override
    public void subTask(String name) {
        delegate.subTask(name);
        setTaskName(name);
    }

    @Override
    public void beginTask(String name, int totalWork) {
        delegate.beginTask(name, totalWork);
        setTaskName(name);
    }

    @Override
    public void done() {
        delegate.done();
    }

    @Override
    public void internalWorked(double work) {
        delegate.internalWorked(work);
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public void setCanceled(boolean canceled) {
        delegate.setCanceled(canceled);
    }

    @Override
    public void setTaskName(String taskName) {
        // Keeps the bare name so that tick can re-append the next frame; only the delegate sees
        // the name plus the frame.
        this.taskName = taskName;
        delegate.setTaskName(this.taskName + SPINNER_FRAMES[spinnerIndex]);
    }

    public String getTaskName() {
        return this.taskName;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /**
     * Compares with Objects.equals, so with no owner set, isOwner(null) is true.
     */
    public boolean isOwner(Object owner) {
        return Objects.equals(this.owner, owner);
    }
}
