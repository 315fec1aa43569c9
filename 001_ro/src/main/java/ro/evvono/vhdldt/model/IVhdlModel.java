package ro.evvono.vhdldt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTModel;

/**
 * Model lookups for VHDL projects and files; each lookup returns null when no binding exists.
 */
public interface IVhdlModel extends IDVTModel  {

	/**
	 * Retrieves a Vhdl /IProject\<-->IVhdlProject binding, in the model
	 * 
	 * @param project
	 *            the project
	 * 
	 * @return null if the binding is not found
	 */
	public IVhdlProject getVhdlProject(IProject project);

	/**
	 * Retrieves a VHDL /IFile\<-->IVhdlModule binding, in the model
	 * 
	 * @param file the IFile
	 * @return null if the binding is not found
	 */
	public IVhdlModule getVhdlModule(IFile file);

	/**
	 * Retrieves a vhdl /IFile\<-->IVhdlModule binding, in the model, for a file that no longer exists
	 * 
	 * @param file the IFile to look for
	 * 
	 * @return null if the binding is not found
	 */
	public IVhdlModule getExistingVhdlModule(IFile file);

}
