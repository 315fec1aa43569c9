package ro.evvono.dvt;

import org.eclipse.core.resources.IResource;

/**
 * Told when the selected resource changes (see DVTSelectionManager).
 */
public interface IResourceSelectionChangeListener {

	/**
	 * DVTSelectionManager keeps no listeners, so it never calls this.
	 */
	void resourceSelectionChanged(IResource resource);
}
