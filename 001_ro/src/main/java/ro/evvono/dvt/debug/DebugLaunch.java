/*
 * Implements a minimal Eclipse launch that holds at most one debug target and a launch-mode
 * string. Terminating it stops the held target, detaches it, and then disables trigger points
 * through the shared BreakpointManager singleton. Process, child, attribute, adapter and
 * source-locator queries return null or false, and their setters do nothing.
 */
package ro.evvono.dvt.debug;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

public class DebugLaunch implements ILaunch {

    /**
     * Single slot: calling addDebugTarget again replaces the previous target instead of collecting
     * several.
     */
    private IDebugTarget debugTarget;
    private String launchMode;

    @Override
    public void addDebugTarget(IDebugTarget target) {
        debugTarget = target;
    }

    @Override
    public boolean canTerminate() {
        return false;
    }

    @Override
    public void terminate() throws DebugException {
        // The target is stopped first and then detached, so getDebugTarget returns null
        // afterwards; disabling trigger points runs even when no target was ever added.
        if (debugTarget != null) {
            debugTarget.terminate();
            removeDebugTarget(debugTarget);
        }
        BreakpointManager.INSTANCE.disableTriggerPoints(false);
    }

    @Override
    public void removeDebugTarget(IDebugTarget debugtarget) {
        // Only a target equal to the stored one clears the slot; any other target leaves it
        // unchanged.
        if (debugTarget.equals(debugtarget)) {
            debugTarget = null;
        }
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public Object[] getChildren() {
        return null;
    }

    @Override
    public IDebugTarget getDebugTarget() {
        return debugTarget;
    }

    @Override
    public IProcess[] getProcesses() {
        return null;
    }

    @Override
    public IDebugTarget[] getDebugTargets() {
        return null;
    }

    @Override
    public void addProcess(IProcess process) {

    }

    @Override
    public void removeProcess(IProcess process) {

    }

    @Override
    public ISourceLocator getSourceLocator() {
        return null;
    }

    @Override
    public void setSourceLocator(ISourceLocator sourceLocator) {

    }

    @Override
    public String getLaunchMode() {
        return launchMode;
    }

    @Override
    public ILaunchConfiguration getLaunchConfiguration() {
        return null;
    }

    @Override
    public void setAttribute(String attribute, String value) {

    }

    @Override
    public String getAttribute(String attribute) {
        return null;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

	/**
	 * This setter is not part of ILaunch; getLaunchMode returns null until it is called.
	 */
	public void setLaunchMode(String launchMode) {
		this.launchMode = launchMode;
	}

}
