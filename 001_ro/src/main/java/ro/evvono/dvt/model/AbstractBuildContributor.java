package ro.evvono.dvt.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A language's part of the build of a project. {@link #buildProject(IProject, int)} builds the
 * given project; a contributor does its work in {@link #build(int, Map, IProgressMonitor, Map)},
 * fully or from the changes it found in {@link #analyzeDelta(IResourceDelta, IProgressMonitor, Map)}.
 * The base does nothing: a contributor overrides what its language needs.
 */
public abstract class AbstractBuildContributor {

	/**
	 * Set by buildProject before build runs; null until the first buildProject call.
	 */
	private IProject fProject;

	/**
	 * Session property of a file: while set, the file is rebuilt on every content change, without
	 * comparing its MD5 with the one of its last build.
	 */
	public static final QualifiedName DISABLE_MD5 = new QualifiedName("ro.evvono.dvt", "DISABLE_MD5");

	/**
	 * @return the project being built
	 */
	public IProject getProject() {
		return fProject;
	}

	/**
	 * The headless build keeps no resource deltas, so contributors build fully.
	 *
	 * @return the changes of the project since its last build: none known
	 */
	protected IResourceDelta getDelta(IProject project) {
		return null;
	}

	/**
	 * Builds the project.
	 *
	 * @param buildKind
	 *            IncrementalProjectBuilder.FULL_BUILD, INCREMENTAL_BUILD, AUTO_BUILD or CLEAN_BUILD
	 * @return the projects to build again, or null
	 */
	public IProject[] buildProject(IProject project, int buildKind) {
		// Must be set before build runs, since contributors reach the project through
		// getProject().
		fProject = project;
		try {
			// No builder arguments, and a fresh changed-files map on every call, so no files carry
			// over from an earlier build. Nothing reports progress or asks to cancel through the
			// null monitor.
			return build(buildKind, null, new NullProgressMonitor(), new HashMap<>());
		} catch (CoreException e) {
			// A failed build is logged, not thrown; the caller gets null, the same answer as
			// nothing to build again.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Builds {@link #getProject()}.
	 *
	 * @param changedFiles
	 *            the files each language found changed
	 * @return the projects to build again, or null
	 */
	public IProject[] build(int kind, Map args, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles)
			throws CoreException {
		// The base builds nothing and asks for no further build.
		return null;
	}

	/**
	 * Puts the files of the delta the language handles into changedFiles.
	 *
	 * @return how many files changed
	 */
	public int analyzeDelta(IResourceDelta delta, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles)
			throws CoreException {
		return 0;
	}

	/**
	 * Builds from the files found changed.
	 */
	protected void incrementalBuild(IProgressMonitor monitor) throws CoreException {
	}

	/**
	 * Called once every language of a mixed project was built.
	 */
	public void postMixedLangBuild(IProject project, int fullBuild) {
	}

	/**
	 * Removes what the builds made.
	 */
	public void clean(IProgressMonitor monitor) throws CoreException {
	}

	/**
	 * @return true when the contributor builds the project
	 */
	public boolean isEnabled(IProject project) {
		// Off by default, so a contributor builds a project only if it overrides this.
		return false;
	}

	/**
	 * @return true to be told when an incremental build ended
	 */
	public boolean notifyAfterIncremental() {
		return false;
	}

	public boolean hasNature(String natureID) {
		return false;
	}

	/**
	 * @return the model the contributor builds, or null
	 */
	public IRfSingleLangProject getIRfProject() {
		return null;
	}

	/**
	 * @return the provider of the language's out-of-sync notifications, or null
	 */
	public DVTFNotificationProvider getFNotificationProvider() {
		return null;
	}

	/**
	 * @return the language name shown to the user
	 */
	public String getDisplayName() {
		// Falls back to the class's simple name when a contributor gives no display name.
		return getClass().getSimpleName();
	}
}
