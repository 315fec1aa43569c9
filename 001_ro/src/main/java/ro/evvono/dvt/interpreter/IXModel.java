/*
 * Lets a debug target attach to and detach from the model, and controls whether the build phase is
 * enabled, reporting its running state and handler.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;

public interface IXModel {

	public void onTargetAttached(IntrpDebugTarget target);
	
	public void onTargetDetached(IntrpDebugTarget target);

	public boolean setBuildPhaseEnabled(boolean enable);
	
	public boolean isBuildPhaseRunning();
	
	public IXRunBuildPhaseHandler getBuildPhaseHandler();
}
