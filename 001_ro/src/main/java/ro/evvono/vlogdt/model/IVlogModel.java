/*
 * Model contract that adds lookups of Vlog projects and modules from workspace resources.
 */
package ro.evvono.vlogdt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTModel;

/**
 * 
 * @purpose Model interface
 */

public interface IVlogModel extends IDVTModel {

	IVlogProject getVlogProject(IProject project);

	IVlogModule getOrCreateVlogModule(IFile file);

	/**
	 * The shown implementation returns null when the lookup finds nothing.
	 */
	IVlogModule getVlogModule(IFile file);

}
