package ro.evvono.vlogdt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTModel;

/**
 * 
 * @purpose Model interface
 */

public interface IVlogModel extends IDVTModel {

	/**
	 * May return null; callers must check before use.
	 */
	IVlogProject getVlogProject(IProject project);

	IVlogModule getOrCreateVlogModule(IFile file);

	IVlogModule getVlogModule(IFile file);

	// The lookups above under the names the ui and main callers use.

	default IVlogProject getProject(IProject project) {
		return getVlogProject(project);
	}

	default IVlogModule getModule(IFile file) {
		return getOrCreateVlogModule(file);
	}

}
