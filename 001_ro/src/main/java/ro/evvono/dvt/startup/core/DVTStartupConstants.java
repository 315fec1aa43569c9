package ro.evvono.dvt.startup.core;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Holds session property keys, which live only for the workspace session, plus process-wide flags
 * shared across threads.
 */
public class DVTStartupConstants {

	//flag set for first automatic build after a DVT project is created
	/**
	 * Session property read and cleared by the build config parser: when true, the +dvt_init_auto
	 * file is not generated again for that one parse (the existing file is parsed as is).
	 */
	public static final QualifiedName SKIP_AUTOCONFIG_GENERATION = new QualifiedName("ro.evvono.dvt", "skipAutoconfigGeneration"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName
		firstBuildAfterCreation = new QualifiedName("ro.evvono.dvt", "firstBuildAfterCreation");

	//represents the forced build configuration for testing purposes
	public static final QualifiedName
		testOnlyBuildConfig = new QualifiedName("ro.evvono.dvt", "testOnlyBuildConfig");
	
	//mark to try restoring the auto-config
	public static final QualifiedName
		tryRestore = new QualifiedName("ro.evvono.dvt", "tryRestore");
	
	//mark to not try restoring the auto-config
	public static final QualifiedName
		dontRestore = new QualifiedName("ro.evvono.dvt", "dontRestore");
	
	//mark to prevent auto-config from running
	public static final QualifiedName
		dontRunAutoConfig = new QualifiedName("ro.evvono.dvt", "dontRunAutoConfig");
	
	//mark to start linting
	public static final QualifiedName
		startLinting = new QualifiedName("ro.evvono.dvt", "startLinting");
	
	//tag a project as batch
	public static final QualifiedName batchProject = new QualifiedName("ro.evvono.dvt", "BATCH_PROJECT");
	
	//indicates that a batch build or auto-config is running
	public static final AtomicBoolean buildRunning = new AtomicBoolean(false);

	//this is true by default
	//set to false to disable auto configuration
	public static final AtomicBoolean autoConfigEnabled = new AtomicBoolean(true);

	/**
	 * Set to true by LS if it was started
	 */
	public final static AtomicBoolean isLSRunning= new AtomicBoolean(false);
	
	/**
	 * Only presence matters: any non-null session property value marks the project as batch.
	 */
	public static boolean isBatchProject(IProject project) {
		
		try {
			if (project.getSessionProperty(batchProject) != null) {
				return true;
			}
		} catch (CoreException e) {
			// A failing lookup, for example on a closed or missing project, reports the project as
			// not batch instead of throwing.
			return false;
		}
		return false;
	}


  /**
   * Session property marking the first build after project creation.
   */
  public static final QualifiedName firstBuildKey = new QualifiedName("ro.evvono.dvt", "firstBuildAfterCreation");

  public static final QualifiedName testOnlyBuildKey = new QualifiedName("ro.evvono.dvt", "testOnlyBuildConfig");

  public static final QualifiedName tryRestoreKey = tryRestore;
  
  public static final QualifiedName dontRestoreKey = new QualifiedName("ro.evvono.dvt", "dontRestore");

  public static final QualifiedName dontRunAutoConfigKey = new QualifiedName("ro.evvono.dvt", "dontRunAutoConfig");

  public static final QualifiedName startLintingKey = new QualifiedName("ro.evvono.dvt", "startLinting");
  
  /**
   * Session property set on batch projects.
   */
  public static final QualifiedName batchProjectKey = new QualifiedName("ro.evvono.dvt", "BATCH_PROJECT");
}
