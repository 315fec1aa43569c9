/*
 * Wraps a do-nothing progress monitor that reports itself canceled once AUTOINDENT_TIMEOUT
 * milliseconds (200) have passed since construction or the latest resetTimeout call, so auto-edit
 * work that polls isCanceled can stop.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Progress monitor for auto edit process to force timeout if it takes too much.
 *
 */
public class AutoEditProgressMonitor extends ProgressMonitorWrapper {

    private static final int AUTOINDENT_TIMEOUT = 200;

    private long timeoutTimeMillis;
    private boolean timeout;

    protected AutoEditProgressMonitor() {
        super(new NullProgressMonitor());

        timeoutTimeMillis = System.currentTimeMillis() + AUTOINDENT_TIMEOUT;
    }

    public void resetTimeout() {
        timeoutTimeMillis = System.currentTimeMillis() + AUTOINDENT_TIMEOUT;
    }

    @Override
    public boolean isCanceled() {
        // The flag is recomputed on every poll, so after resetTimeout a monitor that had timed out
        // reads as not canceled again.
        timeout = System.currentTimeMillis() > timeoutTimeMillis;
        return timeout || super.isCanceled();
    }
}
