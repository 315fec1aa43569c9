package ro.evvono.dvt.debug;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Holds the single current launch; adding another replaces it.
 */
public enum LaunchManager {
    INSTANCE;

    private DebugLaunch launch;

    public void addLaunch(DebugLaunch l) {
        launch = l;
    }

    public IntrpDebugTarget getDebugTarget() {
        if (launch == null) {
            return null;
        }
        IDebugTarget target = launch.getDebugTarget();
        // Returns null for targets of any other type, so callers see only interpreter targets.
        if (target == null || !(target instanceof IntrpDebugTarget)) {
            return null;
        }
        return (IntrpDebugTarget) target;
    }

    public void terminateLaunch() {
        if (launch == null) {
            return;
        }
        try {
            launch.terminate();
        } catch (DebugException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public ILaunch getLaunch() {
        return launch;
    }

}
