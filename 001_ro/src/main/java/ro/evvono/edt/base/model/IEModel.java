package ro.evvono.edt.base.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTModel;

/**
 * Model access restricted to the E language projects and modules.
 */
public interface IEModel extends IDVTModel {

    IEProject getEProject(IProject project);

    /**
     * Unlike findModule, this creates the module entry when none exists yet.
     */
    IEModule getModule(IFile file);
    
    IEModule findModule(IFile file);
    
    IProject[] getOpenProjects();

}
