package ro.evvono.dvt.debug;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Holds the responsibility of keeping track of the active {@link DebugLaunch}.
 * <p>
 * Holds the single current launch; adding another replaces it.
 */
public enum LaunchManager {
	INSTANCE;


	/**
	 * Only one launch is tracked; adding another replaces it.
	 */
	private DebugLaunch launch;

	public void addLaunch(DebugLaunch launch) {
		this.launch = launch;
	}

	public IntrpDebugTarget getDebugTarget() {

		if (launch == null) {
			return null;
		}

		IDebugTarget it = launch.getDebugTarget();

		// Targets of other types are treated as absent.
		if (it != null && it instanceof IntrpDebugTarget) {
			return (IntrpDebugTarget) it;
		}

		return null;
	}

	public void terminateLaunch() {

		if (launch == null) {
			return;
		}

		try {
			launch.terminate();
		} catch (DebugException e) {
			// Failures are logged, not rethrown, so disconnect still completes.
			DVTLogger.INSTANCE.logError(e);
		}

	}

	public ILaunch getLaunch() {
		return launch;
	}

}
