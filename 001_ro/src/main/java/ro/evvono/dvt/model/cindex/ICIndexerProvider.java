package ro.evvono.dvt.model.cindex;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Gives the C index of a project to the SystemVerilog side.
 */
public interface ICIndexerProvider {

	/**
	 * When false, the project has no C index to give.
	 */
	boolean isEnabled(IProject project);

	ICIndexer getIndexer(IProject project) throws CoreException;
}
