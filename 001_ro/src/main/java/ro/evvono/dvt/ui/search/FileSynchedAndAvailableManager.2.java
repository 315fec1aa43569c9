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
 *  Test if a path is in sync and available in the workspace.
 *
 */
public class FileSynchedAndAvailableManager {

    private Set<ParserPath> allowedPaths;
    private Set<ParserPath> syncedPaths;
    private Set<ParserPath> unsyncedPaths;
    private IProgressMonitor monitor;
    private boolean useFileUtilsSync;

    public FileSynchedAndAvailableManager(Set<ParserPath> allowedPaths, IProgressMonitor monitor, boolean useFileUtilsSync) {
        super();
        this.allowedPaths = allowedPaths;
        this.monitor = monitor;
        this.syncedPaths = new HashSet<ParserPath>();
        this.unsyncedPaths = new HashSet<ParserPath>();
        this.useFileUtilsSync = useFileUtilsSync;
    }

    public FileSynchedAndAvailableManager(Set<ParserPath> allowedPaths, IProgressMonitor monitor) {
        this(allowedPaths, monitor, true);
    }

    /**
     * A path passes only if the allowed set is null, empty or holds it, and its workspace file
     * exists and is in sync. A missing file is not cached and is looked up again on the next call.
     */
    public boolean isAvailable(ParserPath path, IProject requestingProject) {
        if(path == null || requestingProject == null) {
            return false;
        }

        if(allowedPaths == null || allowedPaths.isEmpty() || allowedPaths.contains(path)) {
            if(!syncedPaths.contains(path)) {
                if(unsyncedPaths.contains(path)) {
                    return false;
                }

                try {
                    IFile file = DVTFileUtils.getInstance().findFile(requestingProject, path.path);
                    if(file == null) {
                        return false;
                    }

                    // ensureSynchronized is allowed to use the monitor to refresh the file, while
                    // the other branch only tests the file without refreshing it.
                    if (useFileUtilsSync) {
                    	if(!DVTFileUtils.getInstance().ensureSynchronized(file, monitor)) {
	                        unsyncedPaths.add(path);
	                        return false;
	                    }
                    } else {
                    	if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
	                        unsyncedPaths.add(path);
	                        return false;
	                    }
                    }
                    
                    
                } catch (CoreException ex) {
                	DVTLogger.INSTANCE.logError(ex);
                    return false;
                }

                syncedPaths.add(path);
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the live set, not a copy, so later checks keep adding to it.
     */
    public Set<ParserPath> getUnsyncedPaths() {
        return unsyncedPaths;
    }

}
