package ro.evvono.msdldt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTModel;

/**
 * The model of the MSDL resources.
 * 
 * This is a top level interface to the model containing informations about the
 * MSDL projects and files.
 * 
 */
public interface IMSDLModel extends IDVTModel {

	/**
	 * Returns the IMSDLProject object for the given IProject
	 */
	public IMSDLProject getMSDLProject(IProject project);

	/**
	 * Creates the module when absent, though the result may still be null.
	 */
	public IMSDLModule getOrCreateMSDLFile(IFile mseFile);

	/**
	 * Returns null when no module exists for the file.
	 */
	public IMSDLModule getMSDLFile(IFile mseFile);

}
