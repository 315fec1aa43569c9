package ro.evvono.dvt.model;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Told by the model manager when a file or a whole project has been reparsed.
 */
public interface IDVTReparseListener {

	/**
	 * @param resource
	 *            the reparsed file, or the project for a project event (then incremental is 0 and
	 *            the lists are null)
	 */
	public void reparseDone(int state, int incremental, IResource resource, List errors, List warnings, List tasks);
}
