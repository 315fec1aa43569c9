/*
 * Plugs Vlog project and module types into the shared model base: factory overrides supply the
 * concrete objects, and lookup overrides narrow base results to the Vlog interfaces.
 */
package ro.evvono.vlogdt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTModel;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;

public class VlogModel extends DVTModel implements IVlogModel{

	@Override
	public IDVTProject createIDVTProject(IProject project) {
		return new VlogProject(project);
	}

	@Override
	public IDVTFile createIDVTFile(IFile file) {
		return new VlogModule(file);
	}

	/**
	 * Null from the base getFileModel lookup is returned as null.
	 */
	@Override
	public IVlogModule getOrCreateVlogModule(IFile file) {
		IDVTFile module =  getFileModel(file);
		return (module != null) ? (IVlogModule) module : null;
	}

	@Override
	public IVlogModule getVlogModule(IFile file) {
		// Uses findFileModel rather than getFileModel, the only difference from
		// getOrCreateVlogModule.
		IDVTFile module =  findFileModel(file);
		return (module != null) ? (IVlogModule) module : null;
	}

	@Override
	public IVlogProject getVlogProject(IProject project) {
		IDVTProject vlogProject =  getProjectModel(project);
		return (vlogProject != null) ? (IVlogProject) vlogProject : null;
	}

}
