package ro.evvono.dvt.ls.runtime.elaboration;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.utils.XGlobalCache;

public enum UVMRuntimeElaborationNotification {
    INSTANCE;

    /**
     * prints a notification through the XSim of the batch project, if there is one.
     */
    public void printStackTraceNotification() {
        // The batch project is the only project consulted here, so notifications from other
        // projects' simulators are never printed.
        IProject batchProject = RfMixedLangManager.BATCH_PROJECT;
        IXSim xSim = XGlobalCache.INSTANCE.getXSim(batchProject);
        // Without a simulator for the batch project this call does nothing.
        if (xSim != null) {
            xSim.setTracing(true);
        }
    }
}
