package ro.evvono.dvt.model.cindex;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Looks up C functions in the C index of a project.
 */
public interface ICIndexer {

	/**
	 * @return the functions declared with exactly this name, an empty list when there are none
	 */
	List<ICFunction> findFunctions(String name) throws CoreException;
}
