/*
 * Decides whether a parser path may be searched: it must be in the allowed set when that set is
 * non-empty, resolve to a file in the given project, and pass a sync check. Results are remembered
 * per instance, with passes in synchedPaths and sync failures in both unavailablePaths and
 * unsyncedPaths, so a path that has passed or failed the sync check is not checked again. The
 * failure sets are exposed for reporting after the search.
 */
package ro.evvono.dvt.ui.search;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Utility class that handles detecting whether a file is synched with its contents on disk, caches it, <br/>
 * and reports the information on unavailable files <br/>
 */
public class FileSynchedAndAvailableManager {

	/**
	 * Null or empty means every path is allowed.
	 */
	private Set<ParserPath> allowedPaths;
	private Set<ParserPath> synchedPaths;
	private Set<ParserPath> unavailablePaths;
	private IProgressMonitor progressMonitor;
	/**
	 * True validates through DVTFileUtils.validateResource with the progress monitor; false only
	 * asks the file whether it is synchronized at depth zero.
	 */
	private boolean useProgressSync;

	public FileSynchedAndAvailableManager(Set<ParserPath> allowedPaths, IProgressMonitor progressMonitor, boolean useProgressSync) {
		this.allowedPaths = allowedPaths;
		this.progressMonitor = progressMonitor;
		this.synchedPaths = new HashSet<ParserPath>();
		this.unavailablePaths = new HashSet<ParserPath>();
		this.useProgressSync = useProgressSync;
	}
	
	public FileSynchedAndAvailableManager(Set<ParserPath> allowedPaths, IProgressMonitor progressMonitor) {
		this(allowedPaths, progressMonitor, true);
	}

	public boolean isAvailable(ParserPath searchDocPath, IProject project) {
		if(searchDocPath == null || project == null) {
			return false;
		}
		if (allowedPaths != null && !allowedPaths.isEmpty() && !allowedPaths.contains(searchDocPath)) {
			return false;
		}
		// Paths that resolve to no file or hit a CoreException are cached nowhere, so they are
		// resolved again on the next call.
		if (!synchedPaths.contains(searchDocPath)) {
			if (unavailablePaths.contains(searchDocPath)) {
				return false;
			}
			try {

				IFile doc = DVTFileUtils.getInstance().resolveRelativeFile(project, searchDocPath.path);

				if (doc == null) {
					return false;
				}
				if(useProgressSync) {
					if (!DVTFileUtils.getInstance().validateResource(doc, progressMonitor)) {
						unavailablePaths.add(searchDocPath);
						unsyncedPaths.add(searchDocPath);
						return false;
					}
				} else {
					if (!doc.isSynchronized(IResource.DEPTH_ZERO))
					{
						unavailablePaths.add(searchDocPath);
						unsyncedPaths.add(searchDocPath);
						return false;
					}
					
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
			synchedPaths.add(searchDocPath);
		}
		return true;
	}

	/**
	 * Returns the live set, which keeps growing as isAvailable runs.
	 */
	public Set<ParserPath> getUnavailablePaths() {
		return unavailablePaths;
	}

    /**
     * Receives exactly the paths added to unavailablePaths; as a field initializer it is set up
     * before the constructor body runs.
     */
    private Set<ParserPath> unsyncedPaths = new HashSet<ParserPath>();

    public Set<ParserPath> getUnsyncedPaths() {
        return unsyncedPaths;
    }
}
