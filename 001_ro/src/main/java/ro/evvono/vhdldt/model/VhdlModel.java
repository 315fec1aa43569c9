/*
 * Plugs VHDL types into the generic model: the two factory overrides make the base class create
 * VhdlProject and VhdlModule entries, and the lookups cast those entries back to the VHDL
 * interfaces, returning null when nothing is bound.
 */
package ro.evvono.vhdldt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTModel;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;

public class VhdlModel extends DVTModel implements IVhdlModel {

	@Override
	public IDVTProject createIDVTProject(IProject owningProject) {
		return new VhdlProject(owningProject);
	}
	@Override
	public IDVTFile createIDVTFile(IFile file) {
		return new VhdlModule(file);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IVhdlModule getVhdlModule(IFile key) {
		// null if not exist
		final IDVTFile fileModel = getFileModel(key);
		if (fileModel != null) {
			return (IVhdlModule) fileModel;
		}
		return null;
	}

	@Override
	public IVhdlModule getExistingVhdlModule(IFile key) {
		// Fetches through removeFile rather than getFileModel as getVhdlModule does; a null result
		// is passed on as null.
		final IDVTFile fileModel = removeFile(key);
		if (fileModel != null) {
			return (IVhdlModule) fileModel;
		}
		return null;
	}

	@Override
	public IVhdlProject getVhdlProject(IProject project) {
		// null if not exist
		final IDVTProject projectModel = getProjectModel(project);
		if (projectModel != null) {
			return (IVhdlProject) projectModel;
		}
		return null;
	}

}
