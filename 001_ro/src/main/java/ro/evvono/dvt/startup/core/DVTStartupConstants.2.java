package ro.evvono.dvt.startup.core;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Shared keys and flags used across the startup code; all keys use the "ro.evvono.dvt" qualifier.
 */
public class DVTStartupConstants {

  /**
   * Session property marking the first build after project creation.
   */
  public static final QualifiedName firstBuildKey = new QualifiedName("ro.evvono.dvt", "firstBuildAfterCreation");

  public static final QualifiedName testOnlyBuildKey = new QualifiedName("ro.evvono.dvt", "testOnlyBuildConfig");

  public static final QualifiedName tryRestoreKey = new QualifiedName("ro.evvono.dvt", "tryRestore");
  
  public static final QualifiedName dontRestoreKey = new QualifiedName("ro.evvono.dvt", "dontRestore");

  public static final QualifiedName dontRunAutoConfigKey = new QualifiedName("ro.evvono.dvt", "dontRunAutoConfig");

  public static final QualifiedName startLintingKey = new QualifiedName("ro.evvono.dvt", "startLinting");
  
  /**
   * Session property set on batch projects.
   */
  public static final QualifiedName batchProjectKey = new QualifiedName("ro.evvono.dvt", "BATCH_PROJECT");

  /**
   * Process-wide flags held in AtomicBoolean so threads see updates.
   */
  public static final AtomicBoolean forcedBuild = new AtomicBoolean(false);

  public static final AtomicBoolean autoBuildEnabled = new AtomicBoolean(true);
  
  /**
  * @return true if the project is set to be a BatchProject
  */
  public static boolean isBatchProject(IProject project) {
    // Only whether the property is present matters, not its value.
    try {
      if (project.getSessionProperty(batchProjectKey) != null)
        return true;
    } catch (CoreException e) {

    }
    // A CoreException while reading the property is treated as "not a batch project".
    return false;
  }

}
