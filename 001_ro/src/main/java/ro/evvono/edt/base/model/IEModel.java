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
     * Unlike getEModule, this creates the module entry when none exists yet.
     */
    IEModule getOrCreateEModule(IFile file);
    
    IEModule getEModule(IFile file);
    
    IProject[] getEProjects();

}
