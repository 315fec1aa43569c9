/*
 * Single enum instance that asks the language server manager for the current project and, when one
 * exists, runs XVlogUVMElaborationStarter's project validation on it.
 */
package ro.evvono.dvt.ls.dpic;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

/**
 * Instance that manages DPIC feature
 */
public enum DPICManager {
    INSTANCE;

    public void generateStubs() {
        IProject project = LSManager.INSTANCE.getIProject();
        if (project == null) {
            return;
        }
        new XVlogUVMElaborationStarter().validateProject(project);
    }

}
