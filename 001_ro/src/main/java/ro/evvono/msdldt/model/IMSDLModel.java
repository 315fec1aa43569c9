/*
 * Entry point of the M-SDL model: finds a project's model and a file's module, and has one lookup
 * that may create the module.
 */
package ro.evvono.msdldt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTModel;

/**
 * 
 * M-SDL model interface 
 * 
 */
public interface IMSDLModel extends IDVTModel {
	public IMSDLProject getMSDLProject(IProject project);
	public IMSDLModule getOrCreateMSDLFile(IFile file);
	public IMSDLModule getMSDLFile(IFile resource);
}
