package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IIndexManager (org.eclipse.cdt.core, not on Maven Central): gives the
 * C index of a project and rebuilds it on request.
 */
public interface IIndexManager {

	/** Option of {@link #getIndex(ICProject, int)}: include the projects the project depends on. */
	int ADD_DEPENDENCIES = 0x1;

	IIndex getIndex(ICProject project) throws CoreException;

	IIndex getIndex(ICProject project, int options) throws CoreException;

	/**
	 * @return false while an index is being built
	 */
	boolean isIndexerIdle();

	/**
	 * Drops the index of the element's project, so that it is built again from the sources.
	 */
	void reindex(ICElement element);
}
