/*
 * Decides, per project, whether the CDT-backed indexer is offered, and creates one wrapper per
 * request.
 */
package ro.evvono.dvt.cdt.model.index;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.cindex.ICIndexer;
import ro.evvono.dvt.model.cindex.ICIndexerProvider;

public class CDTIndexerProvider implements ICIndexerProvider {

    @Override
    public boolean isEnabled(IProject project) {
        // Both checks must pass: the project needs the nature and also the plugin's feature switch
        // for that project.
        if (!DVTNature.hasNature(project, "ro.evvono.dvt.cdt.cppextnature")) {
            return false;
        }

        if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F6370705F657874")) {
            return false;
        }

        return true;
    }

    @Override
    public ICIndexer getIndexer(IProject project) throws CoreException {
        return new CDTIndexerWrapper(project);
    }

}
