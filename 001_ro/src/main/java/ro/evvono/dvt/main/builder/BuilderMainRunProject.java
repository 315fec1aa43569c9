/*
 * Presents the JVM's working directory as a project that always exists and is always open, so
 * builder code can get files and folders without a real workspace. Files and folders are created
 * on demand from paths resolved against user.dir. The name follows the language-server root when a
 * build or connection is active. Natures are kept in memory and change only through setNatures,
 * and lifecycle operations do nothing.
 */
package ro.evvono.dvt.main.builder;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.Container;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSConnectionManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

public class BuilderMainRunProject extends Container implements IProject {

    /**
     * Nature IDs from the last non-null set passed to setNatures. The field is null until then, so
     * hasNature answers false and getNatures and getLanguageKinds return null.
     */
    private Set<String> natureIds;

    /**
     * The only way to build an instance, since the constructor is private; it also assigns the new
     * object to its own inherited field c before returning it.
     */
    public static BuilderMainRunProject create(IPath location, IWorkspace workspace) {
        BuilderMainRunProject p = new BuilderMainRunProject(location, workspace);
        p.c = p;
        return p;
    }

    private BuilderMainRunProject(IPath path, IWorkspace workspace) {
        // The workspace argument is not used; the superclass gets the path and a null second
        // argument.
        super(path, null);
    }

    @Override
    public int getType() {
        return IResource.PROJECT;
    }

    @Override
    public IContainer getParent() {
        return null;
    }

    @Override
    public IFile getFile(String path) {
        return getFile(Path.fromOSString(path));
    }

    @Override
    public IFile getFile(IPath path) {
        // Null or empty paths yield null, so callers must be ready for a null file.
        if (path == null || path.isEmpty()) {
            return null;
        }
        String firstToken = path.lastSegment();
        // The check uses the last segment, so any path ending in a name that starts with
        // "__vlog__" yields null whatever its directories.
        if (firstToken.startsWith("__vlog__")) {
            return null;
        }

        // Relative paths are anchored at user.dir: with user.dir /work, "src/top.sv" becomes
        // /work/src/top.sv, while absolute paths are kept as given.
        if (!path.isAbsolute()) {
            path = getLocation().append(path);
        }

        return new File(path, this);
    }

    @Override
    public IPath getFullPath() {
        // The full path equals the absolute filesystem location, not a workspace-relative path.
        return getLocation();
    }

    @Override
    public IPath getRawLocation() {
        // The base depends on whether the language-server connection is running, so it can differ
        // from getLocation, which always uses user.dir.
        if (!LSConnectionManager.INSTANCE.isRunning().get()) {
            return Path.fromOSString(System.getProperty("user.dir")); // we are running from batch
        } else {
            return Path.fromOSString(LSManager.INSTANCE.getRootPath()); // we are running from plugin
        }
    }

    @Override
    public String getName() {
        // During a build the name comes from the language-server root even without a connection; a
        // root of /repo/proj gives proj.
        if (DVTStartupConstants.buildRunning.get()) {
            return new Path(LSManager.INSTANCE.getRootPath()).lastSegment();
        }

        IPath rawLocation = getRawLocation();
        if (rawLocation != null) {
            return rawLocation.lastSegment();
        }
        return "BATCH_RUN_PROJECT";
    }

    @Override
    public IPath getLocation() {
        return new Path(System.getProperty("user.dir"));
    }

    @Override
    public boolean isAccessible() {
        return true;
    }

    @Override
    public boolean hasNature(String natureId) throws CoreException {
        if (natureIds == null) {
            return false;
        }
        return natureIds.contains(natureId);
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public IFolder getFolder(IPath path) {
        // Same anchoring as getFile, but without the null, empty or "__vlog__" checks.
        if (!path.isAbsolute()) {
            path = getLocation().append(path);
        }
        return new Folder(path, this);
    }

    @Override
    public IFolder getFolder(String path) {
        return getFolder(Path.fromOSString(path));
    }

    @Override
    public IProject getProject() {
        return this;
    }

    /**
     * Deletion, like open and close, does nothing; the project keeps reporting that it exists and
     * is open.
     */
    @Override
    public void delete(boolean force, boolean delContent, IProgressMonitor m) {
    }

    @Override
    public IPath getWorkingLocation(String id) {
        return null;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void open(Object options) {
    }

    @Override
    public void setNatures(Set<LanguageKind> languages) {
        if (languages == null) {
            return;
        }

        // Replaces rather than merges the previous set, and a null argument keeps the old natures.
        natureIds = new HashSet<String>();
        for (LanguageKind lang : languages) {
            natureIds.add(lang.NATURE_ID);
        }
    }

    @Override
    public Set<String> getNatures() {
        // Returns the internal set itself, so changes made by the caller alter what hasNature
        // sees.
        return natureIds;
    }

    @Override
    public IPath getProjectRelativePath() {
        // Empty because the project is its own root.
        return Path.EMPTY;
    }

    @Override
    public Set<LanguageKind> getLanguageKinds() {
        if (natureIds == null) {
            return null;
        }
        // Each nature ID is turned back into a kind through LanguageKind.from, and equal results
        // collapse into one element of the returned set.
        return natureIds.stream().map(natureId -> {
            return LanguageKind.from(natureId);
        }).collect(Collectors.toSet());
    }

    @Override
    public void close(Object options) {
    }

}
