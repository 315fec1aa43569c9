package ro.evvono.dvt.builders;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.startup.core.DVTLogger;

import tcl.lang.Util;

@SuppressWarnings("restriction")
public enum DVTAutoLinkManager implements DVTAutoLinkManagerCommon {
  INSTANCE;

  public static DVTAutoLinkManager getInstance() {
    return INSTANCE;
  }
  
  public interface IAutoLinkOperation {
    void apply(Map<IPath,LinkDescription> existingLinks) throws CoreException;
  }
  
  /**
   * Always returns null here, so callers must handle a missing link.
   */
  public IFile createAutoLink(IProject project, IPath realPath, Map<String,AutoLinkRoot> autoLinkRootsMap, Object tclInterp, boolean isRelative) {
    return null;
  }
  
  public IFileInfo fetchFileInfo(IPath path) {
    File file = path.toFile();
    FileInfo fileInfo = new FileInfo(file.getName());
    long lastModified = file.lastModified();
    // A zero or negative timestamp alone does not mean absence, since File.lastModified also
    // returns 0 on I/O errors; the extra exists() check keeps such files reported as present.
    if (lastModified <= 0 && !file.exists()) {
      fileInfo.setExists(false);
      return fileInfo;
    }

    // The timestamp is passed on, though FileInfo currently drops it.
    fileInfo.setLastModified(lastModified);
    fileInfo.setExists(true);
    fileInfo.setDirectory(file.isDirectory());
    fileInfo.setLength(file.length());
    return fileInfo;
  }
  
  public IFileInfo fetchFileInfo(final String targetFullPath) {
    return fetchFileInfo(Path.fromOSString(targetFullPath));
  }
  
  /**
   * No cache is kept: this always returns null and removeFileInfo does nothing.
   */
  public IFileInfo getCachedFileInfo(IPath path) {
    return null;
  }

  public void removeFileInfo(IPath resourcePath) {
  }

  /** Removes a file's link from the links an auto-link operation sees. */
  public void fastRemoveLink(IProject project, IFile file, Map<IPath,LinkDescription> existingLinks) {
    existingLinks.remove(file.getProjectRelativePath());
  }
  
  @Override
  public boolean isWindows() {
    // Decides whether fixWindowsDrive restores drive colons.
    return Util.isWindows();
  }
  
  public String inverseTranslateAutoLinkedFileFullPath(String fileFullPath) {
    return null;
  }
  
  public void modifyWorkspaceOperation(IProject project, String description, IAutoLinkOperation operation, boolean instantRefresh) {
    try {
      // No links are kept here, so the operation sees none.
      operation.apply(new HashMap<>());
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /** The severities (IMarker.SEVERITY_*) of the auto-link failures reported per project. */
  private final Map<IProject, Set<Integer>> reportedSeverities = new ConcurrentHashMap<>();

  /** Begins a builder's auto-link operation; a new one forgets the project's reported failures. */
  public void startWorkspaceOperation(IProject project, boolean newOperation) {
    if (newOperation) {
      reportedSeverities.remove(project);
    }
  }

  /** Ends a builder's auto-link operation: no links are written here, so there is nothing to save. */
  public void endWorkspaceOperation(IProject project, boolean instantRefresh) {
  }

  /** Checks a file found for an auto-linked path: no links are kept here, so every found file is valid. */
  public void validateAutoLink(IProject project, IFile file) {
  }

  public void reportError(IProject project, int severity) {
    reportedSeverities.computeIfAbsent(project, p -> ConcurrentHashMap.newKeySet()).add(severity);
  }

  public boolean hasError(IProject project, int severity) {
    Set<Integer> severities = reportedSeverities.get(project);
    return severities != null && severities.contains(severity);
  }

  /** Whether +dvt_auto_link_using_links links outside files through the .project file (on by default). */
  public boolean autolinkUsingLinksForProject(IProject project) {
    return (Boolean) BuildConfigManager.getDirectiveValue(project, Directive.autoLinkUsingLinks);
  }
}
