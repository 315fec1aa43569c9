/*
 * Defines qualified-name keys under the "ro.evvono.dvt" qualifier for project properties, along
 * with two process-wide atomic flags. It also provides a helper that decides whether a project is
 * in batch mode by checking a session property.
 */
package ro.evvono.dvt.startup.core;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class DVTStartupConstants {

	public static final QualifiedName QN_DVT_FIRST_BUILD_AFTER_CREATION = new QualifiedName("ro.evvono.dvt",
			"firstBuildAfterCreation");
	public static final QualifiedName QN_DVT_TEST_ONLY_BUILD_CONFIG = new QualifiedName("ro.evvono.dvt",
			"testOnlyBuildConfig");
	public static final QualifiedName QN_DVT_TRY_RESTORE = new QualifiedName("ro.evvono.dvt", "tryRestore");
	public static final QualifiedName QN_DVT_DONT_RESTORE = new QualifiedName("ro.evvono.dvt", "dontRestore");
	public static final QualifiedName QN_DVT_DONT_RUN_AUTOCONFIG = new QualifiedName("ro.evvono.dvt",
			"dontRunAutoConfig");
	public static final QualifiedName QN_DVT_START_LINTING = new QualifiedName("ro.evvono.dvt", "startLinting");

	/**
	 * isBatchMode tests only whether a value exists under this key, so the stored value itself
	 * does not matter.
	 */
	public static final QualifiedName QN_BATCH_PROJECT = new QualifiedName("ro.evvono.dvt", "BATCH_PROJECT");
	
	/**
	 * Set to true by LS if it was started
	 */
	public final static AtomicBoolean isLSRunning= new AtomicBoolean(false);

	/**
	 * Whether restore runs asynchronously
	 */
	public final static AtomicBoolean isAsyncRestore= new AtomicBoolean(true);
	
	/**
	 * Any non-null session value counts as batch mode. A missing property returns false, and so
	 * does a CoreException from the lookup, which is swallowed.
	 */
	public static boolean isBatchMode(IProject p) {
		try {
			Object isBatch = p.getSessionProperty(QN_BATCH_PROJECT);
			if (isBatch != null) return true;
			else return false;
		} catch (CoreException e) {
		}
		
		return false;
	}
}
