/*
 * Concrete MSDL model. Its factory methods give the base model MSDLProject and MSDLModule
 * instances. Its typed lookups cast the base model's results to the MSDL interfaces and pass null
 * through.
 */
package ro.evvono.msdldt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTModel;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;

public class MSDLModel extends DVTModel implements IMSDLModel {

	@Override
	public IDVTProject createIDVTProject(IProject project) {
		MSDLProject msdlProject = new MSDLProject(project);
		return msdlProject;
	}

	@Override
	public IDVTFile createIDVTFile(IFile file) {
		MSDLModule module = new MSDLModule(file);
		return module;
	}

	@Override
	public IMSDLModule getOrCreateMSDLFile(IFile mseFile) {
		// Uses the base getFileModel, whereas getMSDLFile uses findFileModel; in both, a null
		// result is returned unchanged.
		IDVTFile f = getFileModel(mseFile);
		if (f != null) {
			return (IMSDLModule) f;
		}

		return null;
	}

	@Override
	public IMSDLModule getMSDLFile(IFile mseFile) {
		IDVTFile f = findFileModel(mseFile);
		if (f != null) {
			return (IMSDLModule) f;
		}

		return null;
	}

	@Override
	public IMSDLProject getMSDLProject(IProject project) {
		IDVTProject d = getProjectModel(project);
		if (d != null) {
			return (IMSDLProject) d;
		}

		return null;
	}

}
