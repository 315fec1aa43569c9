/*
 * Plugs SLN into the shared reflection contributor. It names the SLN project nature and plugin
 * config, builds an editor viewer configuration, and restores invocation info through the SLN
 * reflection manager's project, if there is one.
 */
package ro.evvono.slndt.model.reflection;

import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.AbstractEReflectionContributor;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements the AbstractEReflectionContributor for SLN 
 */
public class SLNReflectionContributor extends AbstractEReflectionContributor {
    
    /**
     * The nature associated to this module
     */
    @Override
    public String getNature() {
        return "ro.evvono.slndt.slnnature";
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    @Override
    public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
        return new ESourceViewerConfiguration(SLNPluginConfig.getInstance(), null);
    }

    @Override
    public void restoreInvocationsInfo(IProject pProject, Map<String, BCFileInstance> pBCFileInstances) {
        // The project is looked up without triggering a restore, so a project that is not loaded
        // yet returns null and nothing happens. Only the build-config map is forwarded; the other
        // two arguments are null.
        RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(pProject);
        if(rfProject != null){
            rfProject.restoreInvocationsInfo(null, null, pBCFileInstances);
        }
        
    }
}
