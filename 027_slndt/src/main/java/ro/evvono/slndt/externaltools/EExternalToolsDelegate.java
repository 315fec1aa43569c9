/*
 * Maps file paths reported by external tools to workspace files of an SLN project, opens an editor
 * at a reported line, and checks whether a filename belongs to the SLN source content type. One
 * lazily created instance is shared. getResource tries three places in order: an absolute path as
 * given, each entry of the project's Specman path, and finally the path as given; some earlier
 * dead ends return null without reaching the later steps.
 */
package ro.evvono.slndt.externaltools;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.externaltools.IExternalToolsDelegate;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.utils.EDTFileUtils;
import ro.evvono.slndt.model.SLNModelManager;

/**
 *  
 * @see ro.evvono.dvt.externaltools.IExternalToolsDelegate
 */
public class EExternalToolsDelegate implements IExternalToolsDelegate {

  /**
   * Singleton instance
   */
  private static volatile EExternalToolsDelegate fInstance;

  /**
   * Singleton constructor
   */
  private EExternalToolsDelegate() {
  }

  /**
   * Singleton synchronize object
   */
  private static final Object fSyncInstance = new Object();

  /**
   * Return singleton instance
   * 
   * @return the singleton instance
   */
  public static EExternalToolsDelegate getInstance() {
    // Double-checked locking: the volatile field lets the unlocked read see only a fully built
    // instance, and the second check inside the lock stops two racing threads from each creating
    // one.
    if (fInstance == null) { // non-blocking check... 
      synchronized (fSyncInstance) {
        // blocking check...
        if (fInstance == null) {
          fInstance = new EExternalToolsDelegate();
        }
      }
    }
    return fInstance;
  }

  /**
   * {@inheritDoc}
   */
  public IFile getResource(final IProject project,
      final String knownPath) {
    // Separators are converted before the absolute check, but the absolute branch still builds its
    // File from the unconverted knownPath.
    String customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(knownPath);
    Path path = new Path(customPath);
    if (path.isAbsolute()) {
      File classicFile = new File(knownPath);
      IFile candidate = EDTFileUtils.getInstance().
      getFile(project, classicFile.getAbsolutePath());
      if (candidate == null) {
        return null;
      }
      return candidate;
    }
    IEProject eProject = SLNModelManager.getInstance().getModel().
    getEProject(project);
    // With no model project this returns null at once and skips the plain lookup at the end.
    if(eProject == null) {
      return null;
    }
    CompilationUnitProperties compilationUnitProperties =
      eProject.getCompilationUnitProperties(false);
    // A project without paths also returns null here rather than falling through to the direct
    // lookup.
    if (!compilationUnitProperties.hasPaths()) {
      return null;
    }
    String rawSpecmanPath = compilationUnitProperties.joinSpecmanPaths();
    // A null or empty joined path skips the search and goes straight to the direct lookup below.
    if (rawSpecmanPath != null && rawSpecmanPath.length() != 0) {
      // For example, entries /src and /lib with knownPath x.e try /src/x.e and then /lib/x.e, and
      // the first one that exists on disk wins.
      String[] specmanPath = DVTStringUtil.split(IDVTProject.DEFAULT_PATH_SPLIT_SEPARATOR, rawSpecmanPath);
      String fullFileName = knownPath;
      File classicFile = null;
      String fileSeparator = System.getProperty("file.separator");
      for (int i = 0; i < specmanPath.length; i ++) {
        fullFileName = specmanPath[i] + fileSeparator + knownPath;
        customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(fullFileName);
        classicFile = new File(customPath);
        if (classicFile.exists()){
          break;
        }
        else {
          // Resetting on a miss means a non-null file after the loop always marks a hit; without
          // it the last path tried would be used even though it does not exist.
          classicFile = null;
        }
      }
      // A file found on disk that has no workspace match returns null; the direct lookup is not
      // tried.
      if (classicFile != null){
        IFile candidate = EDTFileUtils.getInstance().
        getFile(project, classicFile.getAbsolutePath());
        if (candidate == null) {
          return null;
        }
        return candidate;
      }
    }
    // Fallback when there are no usable Specman paths or no entry matched: knownPath is passed
    // unchanged.
    IFile candidate = EDTFileUtils.getInstance().getFile(project, knownPath);
    if (candidate == null) {
      return null;
    }
    return candidate;
  }

  /**
   * {@inheritDoc}
   */
  public String getBuilderKind() {
    return "ro.evvono.dvt.slndtKind";
  }

  /**
   * {@inheritDoc}
   */
  public void openEditor(final IProject project,
      final String workingDirectory,
      final String filePath,
      final int line) {
    String builtFilePath = filePath;
    // A relative path is resolved against the working directory, e.g. /w with a/b.e gives
    // /w/a/b.e; an absolute path is kept as is.
    if (!(Path.fromOSString(filePath).isAbsolute())) {
      builtFilePath = Path.fromOSString(workingDirectory)
      .append(filePath)
      .toOSString();
    }
    builtFilePath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(builtFilePath);
    EDTFileUtils.getInstance().openFile(
        new File(builtFilePath), line);
  }

  /**
   * A null name gives false; otherwise the name must end in one of the extensions registered for
   * the SLN source content type.
   */
  public boolean hasRelevantContentType(String filename) {
    if(filename == null) {
      return false;
    }
    String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.slndt.SLNSource", false);
    if(DVTFileUtils.getInstance().endsWithAnyExtension(fileExtensions, filename)){
      return true;
    }
    return false;
  }
}
