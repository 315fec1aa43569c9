/*
 * Groups the per-language (single-lang) projects of one Eclipse project, keyed by nature id, and
 * passes queries, state changes and elaboration steps on to them. Cross-project lookups skip the
 * calling single-lang project and return either the first match or the combined results. A full
 * elaboration builds a fresh ELManager, runs an unelaborated check stage and then gives its memory
 * to a long-lived non-elab manager. Incremental runs reuse that manager and gather per-language
 * deltas from every IELProject. Restore runs a fixed chain of synchronous checks on the saved
 * dictionary, then schedules a RestoreJob that restores the pre-restored projects and elaborates
 * them again, with ObjectionManager objections marking start and end.
 */
package ro.evvono.dvt.model.reflection;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.InflaterInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildCancelManager;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELLayeredConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.ELSpecialization;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.model.floatingwidgets.FDirtyScriptingEditorResource;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceUtils;
import ro.evvono.dvt.model.persistence.RestoreFailedException;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.IncrementalBuildThreadDumpHandler;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * 
 * Common base class for the mixed language projects that hold a map of
 * single-lang projects
 *
 */
public abstract class RfMixedLangProjectCommon {

	protected static final int DEFAULT_TIMEOUT_SECONDS = 60;

	/**
	 * Name prefix that the RestoreJob listener matches against newly scheduled jobs; a matching
	 * job whose rule contains this project cancels the running restore.
	 */
	protected static final String CLOSE_PROJECT_JOB_PREFIX = "Close Project"; //$NON-NLS-1$

	public static final String DVT_DONT_RESTORE_FILENAME = "dvt_dont_restore"; //$NON-NLS-1$

	/**
	 * Messages for the restore failure paths below; they are logged, passed to
	 * PersistenceUtils.handleRestoreFailure or carried by a RestoreFailedException.
	 */
	public static final String RESTORE_FAILED_BECAUSE_DVT_FILE_IS_MISSING_MESSAGE = "Project restore failed because the DVT version file" //$NON-NLS-1$
			+ " is missing from the restore dictionary"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED = "Project restore failed because the DVT version" //$NON-NLS-1$
			+ " has changed since the restore dictionary was saved"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_BECAUSE_DVT_VERSION_FILE_COULD_NOT_BE_READ = "Project restore failed because the DVT version" //$NON-NLS-1$
			+ " file could not be read"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_BECAUSE_BC_DESERIALIZATION_FAILED = "Project restore failed because build config deserialization failed"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_BECAUSE_BC_DICT_FILE_DOES_NOT_EXIST = "Project restore failed because build config dict does not exist"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_BECAUSE_OF_FILELIST_INTEGRITY_CHECK = "Project restore failed because of filelist integrity check"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_BECAUSE_SOURCE_FILES_CHANGED = "Project restore failed because the source files changed"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_BECAUSE_BC_OUTDATED = "Project restore failed because the build configuration files changed"; //$NON-NLS-1$

	public static final String RESTORE_FAILED_ERROR_MESSAGE = "Project restore failed"; //$NON-NLS-1$

	/**
	 * File name resolved through the persistence path by checkDvtVersion; its trimmed contents
	 * must equal the running plugin version.
	 */
	public static final String DVT_VERSION_FILE = "dvt_version"; //$NON-NLS-1$

	public static final String ERROR = "Error: "; //$NON-NLS-1$

	/*
	 * Classes accepted when reading the filelist md5 map (a map of strings).
	 */
	private static final String FILELIST_MD5_FILTER_PATTERN = "java.util.*;java.lang.String;!*"; //$NON-NLS-1$

	/**
	 * Identity token for the restore job family. RestoreJob.belongsTo compares families by
	 * reference, so job-manager family queries must pass this exact instance.
	 */
	public static final Object FAMILY_PROJECT_RESTORE = new Object();

	/*
	 * UI related variables, see setBuildProgressMonitor for details
	 */
	private transient IProgressMonitor fBuildProgressMonitor;

	/**
	 * The Eclipse project this aggregate represents; used for build-config, persistence-path and
	 * console lookups and as the project of every problem reported here.
	 */
	protected final IProject fProject;

	/**
	 * Creates the managers that live as long as this object. The non-elab constants manager is
	 * layered over the elab one, and cleanElaborationManagers resets both together. Because this
	 * is cast to RfMixedLangProject, every concrete instance must be an RfMixedLangProject or
	 * construction fails with ClassCastException. fSingleLangProjects is set by its declaration
	 * before this body runs.
	 */
	protected RfMixedLangProjectCommon(IProject project) {
		fProject = project;
		fGuiUtils = new RfGUIUtils();
		fIncrementalDeltaListeners = new ArrayList<IIncrementalDeltaListener>();

		fElabConstantsManager = new ELConstantsManager();
		fNonElabConstantsManager = new ELLayeredConstantsManager(fElabConstantsManager);

		fNonElabManager = new ELManager(
				(RfMixedLangProject) this, IELMemory.ELMemoryType.STANDARD,
				ELBuildPhase.NONE, ELManagerConfiguration.defaults(),
				fNonElabConstantsManager, EnumSet.noneOf(ElaborationDebugZone.class));
	}

	/**
	 * Guarded by synchronizing on the collection itself in the add, remove and notify methods.
	 */
	private Collection<IIncrementalDeltaListener> fIncrementalDeltaListeners;

	protected abstract void createAndRemoveSingleLangProjects(List<IReflectionContributor> newFileContributors);

	/**
	 * Re-parse the build configuration of the project.
	 */
	protected void resetBuildConfig() {
		BuildConfigManager.parseBuildConfigNoForce(fProject, false);
	}


	/**
	 * Single-lang projects keyed by nature id; later code looks up the Vlog and Vhdl nature ids
	 * directly, so keys must be nature ids. As a plain HashMap its iteration order is undefined,
	 * and so is which project answers first in the first-match lookups.
	 */
	protected final Map<String, IRfSingleLangProject> fSingleLangProjects = new HashMap<String, IRfSingleLangProject>(4);

	/**
	 * Cleanup elements
	 * 
	 */
	public void clean() {
		// Each project is cleaned with the flag set to true. An exception from one project ends
		// the loop, so later projects are not cleaned, and it is only logged, never rethrown.
		try {

			for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
				singleLangProject.clean(true);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Set the project to the provided state.
	 * 
	 * @param state
	 *            project state
	 */
	public void setProjectState(RfProjectState state) {
		// Writes the same state into every single-lang project; isState reads them back one by
		// one.
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			singleLangProject.setProjectState(state);
		}
	}

	/**
	 * Returns the map's live values view, not a copy, so the lock covers only fetching it; the
	 * caller iterates outside it.
	 */
	public synchronized Collection<IRfSingleLangProject> getSingleLangProjects() {
		return fSingleLangProjects.values();
	}

	public synchronized IRfSingleLangProject getSingleLangProject(String nature) {
		return fSingleLangProjects.get(nature);
	}

	/**
	 * Replaces any project already stored under the same nature id.
	 */
	public synchronized void setSingleLangProject(String nature,
			IRfSingleLangProject singleLangProject) {
		fSingleLangProjects.put(nature, singleLangProject);
	}

	/**
	 * Once cleared, the lookups that test for an empty map return null or false, and loops over
	 * the projects do nothing.
	 */
	public void close() {
		// free the single lang projects
		fSingleLangProjects.clear();
	}

	/**
	 * Returns null when no single-lang projects are registered; the caller's own project is
	 * skipped by identity.
	 */
	public List<IRfNamedElement> getSortCandidatesForContentAssist(
			IRfSingleLangProject rfSingleLangProject, IRfNamedElement[] prefixElem,
			String prefixString) {
		if (fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		List<IRfNamedElement> result = new ArrayList<IRfNamedElement>();

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject == rfSingleLangProject) {
				continue;
			}

			singleLangProject.getSortCandidatesForContentAssist(prefixElem,
					prefixString);
		}
		return result;
	}

	/**
	 * Get a list of designs in all the libraries that corresponds to the provided
	 * prefix.
	 *
	 * @param prefix
	 *            the prefix
	 * @param limit
	 *            maximum number of results to return
	 * @return a list of designs that satisfy the given prefix
	 */
	public List<IRfDesignElement> getDesignsWithPrefix(IRfSingleLangProject rfSingleLangProject,
			String prefix, int limit) {
		// A null result means no projects are registered at all, while an empty list means
		// projects exist but none matched, so callers can tell the two apart.
		if (fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		List<IRfDesignElement> result = new ArrayList<IRfDesignElement>();

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			// Identity comparison skips the caller's own project, which it has already searched;
			// passing null searches every project.
			if (singleLangProject == rfSingleLangProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libs = singleLangProject.getLibraries();
			if(libs == null || libs.isEmpty()){
				continue;
			}

			for(IRfLibraryElement lib : libs){
				// The limit applies to each library separately, so the combined list can exceed
				// it; e.g. limit 10 over three libraries may yield 30 designs.
				List<? extends IRfDesignElement> list = lib.getDesignsWithPrefix(prefix, limit);
				if(list != null) {
					result.addAll(list);
				}
			}
		}
		return result;
	}

	/**
	 * Returns a design with the provided name if found in one of
	 * the libraries of the other single language projects.
	 * 
	 * @param rfSingleLangProject the single language project to skip
	 * @param name the name of the design
	 * @param limit passed to the library lookup
	 * @return the first design found, or null
	 */
	public IRfDesignElement getDesignWithPrefix(IRfSingleLangProject rfSingleLangProject,
			String name, int limit) {
		if (fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		// Returns the first non-null match, walking projects in map order and each project's
		// libraries in their order; nothing further is consulted once one library answers.
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject == rfSingleLangProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libs = singleLangProject.getLibraries();

			if (libs == null || libs.isEmpty()) {
				continue;
			}

			for (IRfLibraryElement lib: libs) {
				IRfDesignElement newRes = lib.getDesignWithPrefix(name, limit);
				if(newRes != null){
					return newRes;
				}
			}
		}
		return null;
	}

	/**
	 * Get a list of packages in all the libraries that corresponds to the provided
	 * prefix.
	 *
	 * @param prefix
	 *            the prefix
	 * @param limit
	 *            maximum number of results to return
	 * @return a list of packages that satisfy the given prefix
	 */
	public List<IRfPackageElement> getPackagesWithPrefix(IRfSingleLangProject rfSingleLangProject,
			String prefix, int limit) {
		if (fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		List<IRfPackageElement> result = new ArrayList<IRfPackageElement>();

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject == rfSingleLangProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libs = singleLangProject.getLibraries();

			if (libs == null) {
				continue;
			}

			for (IRfLibraryElement lib : libs) {
				List<? extends IRfPackageElement> list = lib.getPackagesWithPrefix(prefix,
						limit);
				// Null and empty per-library results are skipped; as with designs, the limit
				// bounds each library's answer, not the total.
				if(list != null && !list.isEmpty()) {
					result.addAll(list);
				}
			}
		}
		return result;
	}

	/**
	 * Get the first package in any library that corresponds to the provided
	 * prefix.
	 *
	 * @param prefix
	 *            the prefix
	 * @param limit
	 *            maximum number of results to return
	 * @return the first package that satisfies
	 */
	public IRfPackageElement getPackageWithPrefix(IRfSingleLangProject rfSingleLangProject,
			String prefix, int limit) {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()){
			return null;
		}

		// First match wins; a project whose library collection is null is passed over, while an
		// empty one just yields no iterations.
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if(singleLangProject == rfSingleLangProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libs = singleLangProject.getLibraries();

			if(libs == null) {
				continue;
			}

			for(IRfLibraryElement lib : libs) {
				IRfPackageElement res = lib.getPackageWithPrefix(prefix, limit);
				if(res != null) {
					return res;
				}
			}
		}
		return null;
	}

	/**
	 * Get known libraries for all loaded projects
	 *
	 * @return a list of libraries
	 */
	public List<IRfLibraryElement> getLibraries(IRfSingleLangProject rfSingleLangProject) {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		List<IRfLibraryElement> resultLibList = new ArrayList<IRfLibraryElement>();

		// Collects the libraries of every other project without deduplication, so a library
		// returned by two projects appears twice.
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if(singleLangProject == rfSingleLangProject){
				continue;
			}

			Collection<? extends IRfLibraryElement> libs = singleLangProject.getLibraries();

			if(libs == null) {
				continue;
			}

			resultLibList.addAll(libs);
		}
		return resultLibList;
	}

	/**
	 * Return the design elements which are selected as tops on the current
	 * elaboration.
	 * 
	 * @param bbtop
	 *            passed to the elaboration manager
	 * @return the list of elements which are currently tops
	 */
	public List<IRfDesignElement> getAllSelectedTops(boolean bbtop) {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()){
			return null;
		}

		// The elab manager exists only after a full elaboration has created it and is dropped by
		// cleanElaborationManagers, so this returns null before the first elaboration.
		ELManager m = getELManager();
		if(m == null) {
			return null;
		}

		return m.getLocalDesigns(bbtop);
	}

	/**
	 * Get a list of libraries in all loaded projects that corresponds to the
	 * provided prefix.
	 *
	 * @param prefix
	 *            the prefix
	 * @param limit
	 *            maximum number of results to return
	 * @return a list of libraries that satisfy the given prefix
	 */
	public List<IRfLibraryElement> getLibrariesWithPrefix(IRfSingleLangProject rfSingleLangProject,
			String prefix, int limit) {
		if (fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		List<IRfLibraryElement> result = new ArrayList<IRfLibraryElement>();

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if ( singleLangProject == rfSingleLangProject) {
				continue;
			}

			// Each project applies the prefix and limit itself; results are concatenated in map
			// order.
			List<? extends IRfLibraryElement> list = singleLangProject.getLibrariesWithPrefix(prefix, limit);
			if (list == null) {
				continue;
			}

			result.addAll(list);
		}
		return result;
	}

	/**
	 * Look for a library with the provided name in all loaded projects.
	 *
	 * @param prefix
	 *            the name
	 * @param limit
	 *            maximum number of results to return
	 * @return the first available library that satisfy the prefix
	 */
	public IRfLibraryElement getLibraryWithPrefix(IRfSingleLangProject rfSingleLangProject,
			String prefix, int limit) {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		for(IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if(singleLangProject == rfSingleLangProject) {
				continue;
			}

			// Returns the first library found; the order depends on the map's iteration order.
			IRfLibraryElement result = singleLangProject.getLibraryWithPrefix(prefix, limit);

			if(result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Search for a file definition inside the mixed project.
	 * 
	 * @param rfSingleLangProject one of the single lang project composing the mixed, and that will skipped when searching for the file, since we assume that the search was already performed there 
	 * @param file
	 *            searched path
	 * @return the file definition that matches the given path; it could return
	 *         null.
	 */
	public IRfFileDef getFile(IRfSingleLangProject rfSingleLangProject, IFile file) {

		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		// Identity check skips the project that already searched for the file; a null argument
		// skips none.
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if(singleLangProject == rfSingleLangProject) {
					continue;
			}

			//search
			IRfFileDef foundFile = singleLangProject.getFile(file);
			if(foundFile != null) {
				return foundFile;
			}
		}
		return null;
	}

	/**
	 * Search for a file definition inside the mixed project
	 * @param rfSingleLangProject one of the single lang project composing the mixed, and that will skipped when searching for the file, since we assume that the search was already performed there
	 * @param path file path to look for
	 * @return file found. null if not found
	 */
	public IRfFileDef getFile(IRfSingleLangProject rfSingleLangProject, ParserPath path) {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if(singleLangProject == rfSingleLangProject) {
				continue;
			}

			// Same first-match search as the IFile overload, keyed by parser path instead of
			// workspace resource.
			IRfFileDef foundFile = singleLangProject.getFile(path);
			if(foundFile != null) {
				return foundFile;
			}
		}
		return null;
	}

	/**
	 * Trigger a mixed project restore
	 */
	public void restoreMixedLangProject(IProgressMonitor monitor) {
		// Does nothing without projects; otherwise runs the three-phase elaboration restore.
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return;
		}

		// project elaboration restore
		restoreProjectElaboration(monitor);
	}

	/**
	 * Order matters: each project restores its pre-elaboration state, then one full elaboration
	 * runs across all of them, then each project checks itself against the result. Elaboration
	 * runs only when a Vlog or Vhdl nature project is registered; otherwise phase 3 runs with no
	 * fresh elaboration.
	 */
	private void restoreProjectElaboration(IProgressMonitor monitor) {
		// PHASE 1 - pre-elaboration restore of each single lang project

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			singleLangProject.restoreMixedLangProjectPreElab(monitor);
		}

		// PHASE 2 - compute elaboration when a vlog or vhdl project is present
		if (fSingleLangProjects.get("ro.evvono.vlogdt.VlogNature") != null || fSingleLangProjects.get("ro.evvono.vhdldt.VhdlNature") != null) { //$NON-NLS-1$ //$NON-NLS-2$
			// With the last flag set, runElaborationBuild also clears every library's cached
			// elaboration info; markers are not generated, so no timing lines reach the console.
			runElaborationBuild(/*generateMarkers*/ false,
					/*doFullAnalysis*/ true,
					/*fromFullRestore*/ false,
					/*useManagerThreadDumps*/ true);
		}

		// PHASE 3 - verify elaborated project
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			singleLangProject.restoreMixedLangProjectPostElab(monitor);
		}
	}

	/**
	 * Remove the mixed project from all single lang projects
	 * 
	 */
	public void removeMixedLangProject(){
		// Tells each single-lang project to drop its link to the mixed project; the map keeps its
		// entries until close.
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()){
			return;
		}

		for(IRfSingleLangProject singleLangProject : fSingleLangProjects.values()){
			singleLangProject.removeMixedLangProject();
		}
	}

	/**
	 * Returns true if all single lang projects use the same build config as
	 * the first one, false otherwise.
	 * 
	 * @return
	 */
	public boolean hasValidBuildConfig() {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return false;
		}

		/**
		 *  store build config name of the first single lang project we got
		 *  and compare it to other single lang projects
		 */
		IRfSingleLangProject singleLangProject = fSingleLangProjects.values().iterator().next();
		// The reference name is the active build config of whichever project the HashMap yields
		// first; it is then compared with each project's getBuildConfig, the first project
		// included.
		String first = BuildConfigManager.getActiveBuildConfigName(singleLangProject.getProject());

		for(IRfSingleLangProject other : fSingleLangProjects.values()) {
			// With no reference name every project must report null; a single project with a build
			// config makes the result false.
			if(first == null){
				// first has no build config, others should be the same
				if(other.getBuildConfig() != null){
					return false;
				}
			}else{
				if(! first.equals(other.getBuildConfig())){
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * True with two or more single-lang projects; one project or an empty map counts as not mixed.
	 */
	public boolean isMixed() {
		if( fSingleLangProjects.size() > 1) {
			return true;
		}

		return false;
	}

	/**
	 * True only if each project's state is one of the given states. E.g. states NEW and
	 * NOT_RESTORED with projects in NEW and RESTORED gives false. An empty map gives true, while
	 * an empty states array gives false as soon as any project exists.
	 */
	public boolean isState(RfProjectState ... states) {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			boolean found = false;

			for (RfProjectState stateToFind : states) {
				if (singleLangProject.getProjectState() == stateToFind) {
					found = true;
				}
			}

			if (!found) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Plain flag, neither volatile nor synchronized, written and read only through the two
	 * accessors below.
	 */
	private transient boolean fBuildDone;

	public boolean isBuildDone() {
		return fBuildDone;
	}

	public void setBuildDone(boolean fBuildDone) {
		this.fBuildDone = fBuildDone;
	}

	/**
	 * Matches on file extension only: the file counts as compiled for the nature if any path in
	 * that project's compiled set has the same extension. E.g. x/a.sv against a set holding y/b.sv
	 * gives true although the paths differ. No extension, an unknown nature id or an empty
	 * compiled set gives false.
	 */
	public boolean isCompiledAs(ParserPath file, String natureId) {

		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return false;
		}

		IPath filePath = Path.fromOSString(file.path);
		if (filePath == null) {
			return false;
		}

		IRfSingleLangProject singleLangProject = fSingleLangProjects.get(natureId);
		if( singleLangProject == null){
			return false;
		}


		Set<ParserPath> pathSet = singleLangProject.getCompiledFilesSet();

		if(pathSet == null || pathSet.isEmpty()) {
			return false;
		}

		// Compiled entries with a null path are ignored; the extension test uses String.equals, so
		// it is case-sensitive.
		for(ParserPath filePathElem : pathSet) {
			if(filePathElem.path == null) {
				continue;
			}

			String fileExt = filePath.getFileExtension();
			if (fileExt == null) {
				continue;
			}

			if( fileExt.equals(Path.fromOSString(filePathElem.path).getFileExtension())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same extension rule as the ParserPath overload, using the resource's file-system location; a
	 * resource whose location is unknown (null) gives false.
	 */
	public boolean isCompiledAs(IFile file, String natureId) {

		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return false;
		}

		IPath filePath = file.getLocation();
		if (filePath == null) {
			return false;
		}

		IRfSingleLangProject singleLangProject = fSingleLangProjects.get(natureId);
		if( singleLangProject == null){
			return false;
		}

		Set<ParserPath> pathSet = singleLangProject.getCompiledFilesSet();
		if(pathSet == null || pathSet.isEmpty()) {
			return false;
		}

		for(ParserPath filePathElem : pathSet) {
			if(filePathElem.path == null) {
				continue;
			}

			String fileExt = filePath.getFileExtension();
			if (fileExt == null) {
				continue;
			}

			if( fileExt.equals(Path.fromOSString(filePathElem.path).getFileExtension())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Passes the cancel-save request to every project; does nothing when none are registered.
	 */
	public void syncCancelSave() {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()){
			return;
		}

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			singleLangProject.syncCancelSave();
		}
	}

	/**
	 * Asks each library of every other project and returns the first visible element found; the
	 * null and false arguments given to the library lookup are fixed here, not taken from the
	 * caller.
	 */
	public IRfNamedElement getVisibleMemberInScope(IRfSingleLangProject rfSingleLangProject,
			Set<IRfNamedElement> visiting,
			Set<Class<? extends IRfNamedElement>> elementKinds, String name,
			boolean cleanseHasMore, boolean matchCriteria,
			boolean crossBoundaries, IRfNamedElement location) {

		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return null;
		}

		for(IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if(singleLangProject == rfSingleLangProject) {
					continue;
			}

			Collection<? extends IRfLibraryElement> coll = singleLangProject.getLibraries();
			if(coll == null) {
				continue;
			}

			for(IRfLibraryElement currLib : coll) {
				IRfNamedElement visibleElement = currLib.getVisibleMemberInScope(name,
						elementKinds, location, visiting, null, cleanseHasMore, matchCriteria,
						crossBoundaries, false);

				if(visibleElement != null) {
					return visibleElement;
				}
			}
		}

		return null;
	}

	/**
	 * Fills the caller's collection from every library of every other project. A
	 * MaxSizeReachedException from any library propagates at once, so later libraries are not
	 * visited and the collection keeps what was added so far.
	 */
	public <T extends IRfNamedElement> void getMembers(
			IRfSingleLangProject rfSingleLangProject,
			Collection<T> collection, Class<T> elementKind,
			String prefix, List<String> guardClasses, int depth, int limit, boolean crossBoundaries,
			IRfNamedElement.AccessModifier thresholdModifier, IRfElementFilter customFilter)
					throws MaxSizeReachedException {

		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return;
		}

		for(IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if( singleLangProject == rfSingleLangProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> coll = singleLangProject.getLibraries();
			if(coll == null) {
				continue;
			}

			for(IRfLibraryElement currLib : coll) {
				currLib.getMembers(collection, elementKind, prefix,
						guardClasses, depth, limit, crossBoundaries,
						thresholdModifier, customFilter);
			}

		}
	}

	/**
	 * True as soon as any project has linting enabled; the elaboration runs use it to leave out
	 * the GUI timers.
	 */
	public boolean isLinting() {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return false;
		}

		for(IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject.isLintingEnabled()) {
				return true;
			}
		}

		return false;
	}

	public void stopLintTracking() {
		if(fSingleLangProjects == null || fSingleLangProjects.isEmpty()) {
			return;
		}

		for(IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			singleLangProject.stopLintTracking();
		}
	}

	/**
	 * Sets the same model on every project, whatever its nature.
	 */
	public void setPFModel(DVTPFModel pfModel) {
		for(IRfSingleLangProject singleLangProject : fSingleLangProjects.values()){
			singleLangProject.setPFModel(pfModel);
		}

	}

	/**
	 * Only the Vlog nature project supplies the model; null when that project is absent.
	 */
	public DVTPFModel getPFModel() {
		IRfSingleLangProject singleLangProject = fSingleLangProjects.get("ro.evvono.vlogdt.VlogNature"); //$NON-NLS-1$

		if(singleLangProject == null){
			return null;
		}

		return singleLangProject.getPFModel();
	}

	/**
	 * Get all the libraries of all single lang projects
	 * 
	 * @return
	 */
	public List<IRfLibraryElement> getAllLibraries() {
		// Unlike the other library lookups, no project is skipped and an empty map yields an empty
		// list rather than null.
		List<IRfLibraryElement> allLibraries = new ArrayList<>();
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			Collection<? extends IRfLibraryElement> projectLibraries = singleLangProject.getLibraries();
			if (projectLibraries == null) {
				continue;
			}
			allLibraries.addAll(projectLibraries);
		}
		return allLibraries;
	}

	/*
	 * General elaboration
	 * 
	 */

	/*
	 * GUI timer utilities
	 */
	private transient RfGUIUtils fGuiUtils;

	/*
	 * Elaboration manager created by the full elaboration build.
	 */
	private transient ELManager fElabManager;

	/*
	 * Manages constant computing.
	 */
	private transient ELConstantsManager fElabConstantsManager;

	/*
	 * Non-elab manager, used outside of the full elaboration
	 */
	private transient ELManager fNonElabManager;

	/*
	 * Constants manager layered over the elaboration one, used by the non-elab manager.
	 */
	private transient ELLayeredConstantsManager fNonElabConstantsManager;

	/**
	 * Run a full project elaboration build followed by the unelaborated
	 * checks.
	 */
	void runElaborationBuild(boolean generateMarkers, boolean doFullAnalysis,
			boolean fromFullRestore, boolean useManagerThreadDumps) {
		
		// A configured timeout of 0 means unlimited and becomes Integer.MAX_VALUE, which also
		// turns off the thread-dump collection below.
		int timeout = BuildConfigManager.getSemanticChecksTimeout(fProject);

		if (timeout == 0) {
			timeout = Integer.MAX_VALUE;
		}
		// Records whether thread dumps were started by this run, so the finally block stops only a
		// collector this run started.
		AtomicBoolean threadDumpActivated = new AtomicBoolean();
		// collect thread dumps during elaboration when a timeout is set
		if ((timeout != Integer.MAX_VALUE) &&
				!BuildConfigManager.isThreadDumpDisabled(fProject) &&
				!IncrementalBuildThreadDumpHandler.INSTANCE.isRunning()) {
			// Dumps start after 500 ms and repeat once per timeout period, e.g. a 60 s timeout
			// gives one dump every 60000 ms; none start when dumps are disabled for the project or
			// the incremental dump handler is already running.
			threadDumpActivated.set(DVTThreadDumpCollector.with()
					.setFileName("elaboration").setSubDirectory("elaboration") //$NON-NLS-1$ //$NON-NLS-2$
					.setDelayMs(/* waitTime */500L)
					.setPeriodMs(/* dumpInterval */timeout * 1000L)
					.start2());
		}

		// Clearing all the project incremental data. We don't need non-elab info.
		FIncrementalNotificationTracker.INSTANCE.removeDirtyFiles(fProject, FNotificationDirtyReason.ELABORATION);

		// The GUI timer is left out while linting or while notifications are being updated; each
		// start below is paired with a stop guarded by the same flag.
		boolean useTimer = !isLinting() && !FIncrementalNotificationTracker.INSTANCE.isUpdating(fProject);

		try {
			long start = 0;
			fGuiUtils.resetTimer();
			/**
			 * No timer while linting or while the notifications are updating.
			 */
			if (useTimer) {
				fGuiUtils.startTimer(timeout, fProject, "Elaboration", //$NON-NLS-1$
						" You can change the timeout threshold" //$NON-NLS-1$
						+ " by adding or modifying the " //$NON-NLS-1$
						+ "+dvt_semantic_checks_timeout" //$NON-NLS-1$
						+ " directive in the build config file."); //$NON-NLS-1$
			}

			DVTThreadDumpCollector.logEvent("Start (MIXED - ELAB) build stage..."); //$NON-NLS-1$
			start = System.currentTimeMillis();
			StopWatch.getWatch("[BUILD]  elab").start(); //$NON-NLS-1$

			// Project setup runs before the managers are cleaned; the second argument marks this
			// as an almost-full elaboration.
			preElaborationSetup2(fromFullRestore, true);

			// Drops the previous elab manager and resets both constants managers, so the new
			// manager starts from empty constants.
			cleanElaborationManagers();
			// Cached elaboration info in the libraries is cleared only on a full restore or when
			// the last flag is set; otherwise designs keep it.
			if (fromFullRestore || useManagerThreadDumps) {
				// need to clean all elaboration cached info.
				cleanLibrariesElaborationInfo();
			}

			RfMixedLangProject mixedLProject = getMixedLangProject();
			ELManagerConfiguration configuration = ELManagerConfiguration.forProject(mixedLProject
					.getProject());
			// A fresh manager for each full build, configured from the project and using the
			// shared elab constants manager and the build config's debug zones.
			fElabManager = new ELManager(mixedLProject,
					IELMemory.ELMemoryType.STANDARD,
					ELBuildPhase.ELABORATION_MAIN, configuration,
					mixedLProject.getElabConstantsManager(), BuildConfigManager.getDebugZones(fProject));

			// Falls back to a NullProgressMonitor when no build monitor is set, so elaboration
			// never receives null.
			fElabManager
					.elaborate(
							fProject,
							generateMarkers,
							doFullAnalysis,
							fBuildProgressMonitor != null ? fBuildProgressMonitor
									: new NullProgressMonitor());

			// Post-elaboration checks run with clean false here, while the incremental run passes
			// true.
			runPostElaborationChecks(false);

			StopWatch.stopTag("[BUILD]  elab"); //$NON-NLS-1$

			// Timing lines go to the report sink only when markers are generated; the restore path
			// passes false and writes none.
			if (generateMarkers) {
				logBuildMessage("Performing mixed post full build step (MIXED - ELAB) [" //$NON-NLS-1$
						+ (System.currentTimeMillis() - start) + " ms] ...", //$NON-NLS-1$
						true);
			}
			DVTThreadDumpCollector.logEvent("Finish (MIXED - ELAB) build stage..."); //$NON-NLS-1$

			if (useTimer) {
				fGuiUtils.stopTimer();
			}

			if (useTimer) {
				// The unelaborated stage gets its own timer period and label, so its timeout is
				// counted separately from elaboration.
				fGuiUtils.startTimer(timeout, fProject, "Unelaborated Checking", //$NON-NLS-1$
						" You can change the timeout threshold" //$NON-NLS-1$
						+ " by adding or modifying the " //$NON-NLS-1$
						+ "+dvt_semantic_checks_timeout" //$NON-NLS-1$
						+ " directive in the build config file."); //$NON-NLS-1$
			}
			DVTThreadDumpCollector.logEvent("Start (MIXED - UNEL) build stage..."); //$NON-NLS-1$
			start = System.currentTimeMillis();

			checkUnelaborated2(true, fromFullRestore);

			if (generateMarkers) {
				logBuildMessage("Performing mixed post full build step (MIXED - UNEL) [" //$NON-NLS-1$
						+ (System.currentTimeMillis() - start) + " ms] ...", //$NON-NLS-1$
						true);
			}
			DVTThreadDumpCollector.logEvent("Finish (MIXED - UNEL) build stage..."); //$NON-NLS-1$

			if (useTimer) {
				fGuiUtils.stopTimer();
			}

			// Markers are updated last, after both stages, with clean false and the log flag
			// following generateMarkers.
			updateElaborationMarkers2(
					false, generateMarkers);
		} catch (BuildCancelException e) {
			// Cancellation is rethrown so the build stops; any other failure is only logged and
			// the run ends after the last completed stage.
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Even after a failure, a manager created in this run passes its memory to the
			// non-elab manager, so lookups outside elaboration see the latest results.
			if (fElabManager != null) {
				// Hand the elaboration memory over to the non-elab manager.
				fNonElabManager.setMemory(fElabManager.getMemory());
			}

			/*
			 * Stop DVT thread dumps in case they were activated here.
			 */
			if (threadDumpActivated.get()) {
				DVTThreadDumpCollector.stop();
			}

			if (useTimer) {
				// stopTimer may already have run in the try block; this call covers an exception
				// thrown between a start and its stop.
				fGuiUtils.stopTimer();
			}
		}
	}

	/**
	 * Run the incremental elaboration and the incremental unelaborated checks.
	 * 
	 * Assumes elaborate was run, so the elManager is available
	 */
	void runIncrementalElaboration() {
		// Incremental elaboration needs the manager from an earlier full build; without one the
		// call does nothing.
		if (fElabManager == null) {
			return;
		}

		try {	
			String debugPrefix = "DEBUG MIXED: "; //$NON-NLS-1$
			fGuiUtils.resetTimer();
			long allstart = System.currentTimeMillis();

			fElabManager.logger.log(ElaborationDebugZone.INCREMENTAL, "\n" +  //$NON-NLS-1$
					"INCREMENTAL START"); //$NON-NLS-1$
			// Uses the incremental compile timeout, with 0 meaning unlimited as in the full build.
			int timeout = BuildConfigManager.getIncrementalCompileTimeout(fProject);
			if (timeout == 0) {
				timeout = Integer.MAX_VALUE;
			}

			// Identity-based set, so distinct elements that compare equal are all kept.
			Set<IRfNamedElement> addedElements = Collections
					.newSetFromMap(new IdentityHashMap<>());

			// aggregate stats
			long start, elabDuration;
			Set<IRfPackageElement> vlogModifiedPackages = new LinkedHashSet<IRfPackageElement>(4);
			Set<IRfNamedElement> vhdlModifiedPackages = new LinkedHashSet<IRfNamedElement>(4);
			Map<ParserPath, Set<IRfNamedElement>> vhdlDesignMap = new HashMap<>();

			if (!isLinting()) {
				fGuiUtils.startTimer(timeout, fProject, "Elaboration", //$NON-NLS-1$
						" You can change the timeout threshold" //$NON-NLS-1$
						+ " by adding or modifying the " //$NON-NLS-1$
						+ " " //$NON-NLS-1$
						+ "+dvt_incremental_compile_timeout" //$NON-NLS-1$
						+ " " //$NON-NLS-1$
						+ " directive in the build config file."); //$NON-NLS-1$
			}

			start = System.currentTimeMillis();
			{
				preElaborationSetup2(true, false);

				List<IRfInstanceElement> deltaInstances = new ArrayList<IRfInstanceElement>(4);
				List<IRfDesignElement> deltaDesigns = new ArrayList<IRfDesignElement>(4);
				boolean hasRemovedInstances = hasRemovedDescriptions();
				// Merges every project's per-language deltas into the four collections declared
				// above.
				collectIncrementalDeltas(deltaInstances, deltaDesigns, vlogModifiedPackages, vhdlModifiedPackages);

				elaborateIncrementalDelta(deltaDesigns,
						deltaInstances, vlogModifiedPackages,
						vhdlModifiedPackages, hasRemovedInstances,
						addedElements);

				// Only designs among the added elements are grouped by declaration file for the
				// unelaborated setup.
				for (IRfNamedElement design : addedElements) {
					if (!(design instanceof IRfDesignElement)) {
						continue;
					}
					collectElementsByDeclaration((IRfDesignElement) design, vhdlDesignMap);
				}

				// Receives the added designs, their local instances and nested generate blocks
				// grouped by declaration file path.
				preUnelaborationSetup2(true, false, vhdlDesignMap);

				runPostElaborationChecks(true);
				elabDuration = System.currentTimeMillis() - start;
				DVTLogger.INSTANCE.logDebug(debugPrefix + "Incremental elaboration [" + elabDuration + " ms]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (!isLinting()) {
				fGuiUtils.stopTimer();
			}

			if (!isLinting()) {
				fGuiUtils.startTimer(timeout, fProject,
						"Unelaborated Checking",//$NON-NLS-1$
						" You can change the timeout threshold" //$NON-NLS-1$
								+ " by adding or modifying the " //$NON-NLS-1$
								+ " " //$NON-NLS-1$
								+ "+dvt_incremental_compile_timeout" //$NON-NLS-1$
								+ " " //$NON-NLS-1$
								+ " directive in the build config file."); //$NON-NLS-1$
			}

			start = System.currentTimeMillis();

			// Checks only what changed: the added elements and the modified package sets gathered
			// above.
			checkUnelaboratedIncremental2(true,
					addedElements, vlogModifiedPackages, vhdlModifiedPackages);

			elabDuration = System.currentTimeMillis() - start;
			DVTLogger.INSTANCE.logDebug(debugPrefix + "Incremental check unelaborated [" + elabDuration + " ms]"); //$NON-NLS-1$ //$NON-NLS-2$

			if (!isLinting()) {
				fGuiUtils.stopTimer();
			}

			// Markers are refreshed with clean and log both false, so incremental runs write
			// nothing to the build console here.
			updateElaborationMarkers2(
					false,
					false);

			elabDuration = System.currentTimeMillis() - allstart;
			fElabManager.logger.log(ElaborationDebugZone.INCREMENTAL,
					"\n" + "INCREMENTAL DONE in " + elabDuration + " ms");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// When the GUI timer cancelled the checks, the manager is marked as having changes so
			// a later run repeats them.
			if (hasCanceledGUITimer()) {
				// the checks were cut short, mark changes so they are redone
				fElabManager.markHasChanges(true);
			}

			if (!isLinting()) {
				fGuiUtils.stopTimer();
			}
		}
	}

	/**
	 * For each design element, a map used as a canonicalizing set of specializations in which
	 * every key maps to itself. Null until collectLinterElabSpecs runs while linting;
	 * cleanElaborationManagers sets it back to null.
	 */
	private transient Map<IRfNamedElement, Map<ELSpecializationWrapper,ELSpecializationWrapper>> fLinterElabSpecs;


	/**
	 * May return null; see the field.
	 */
	public Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> getLinterElabSpecs() {
		return fLinterElabSpecs;
	}

	/**
	 * Collect the elaboration specializations from the elaboration memory,
	 * grouped per design element. Only done while linting.
	 */
	public void collectLinterElabSpecs() {
		if (!isLinting()) {
			return;
		}

		// Each call replaces the old map; identity keys keep distinct design objects apart.
		// Without an elab manager or memory the map stays empty.
		fLinterElabSpecs = new IdentityHashMap<>();
		if (fElabManager != null && fElabManager.getMemory() != null) {
			fElabManager.getMemory().visitAll(new IELMemory.IELMemoryVisitor() {

				@Override
				public boolean visitInstance(ElementPath path, ELInstance instance) {
					// Only instances whose model element is a design contribute; returning true
					// keeps the visit going.
					IRfNamedElement modelElement = instance.getNamedElement(/*withLocal*/false);
					if (!(modelElement instanceof IELDesign)) {
						return true;
					}

					ELParamValues paramValues = instance.getParamValues();
					ELSpecialization linterSpecialization = ELSpecialization.forDesignAndValues((IELDesign) modelElement, paramValues);
					ELSpecializationWrapper linterElabSpec = ELSpecializationWrapper.create(linterSpecialization, instance.getElement(), /*hasLocal*/false, instance.getPath());

					// putIfAbsent returns the equal specialization already stored, and the new
					// one's hierarchy paths are merged into it, so one entry gathers every path;
					// e.g. two instances whose wrappers compare equal give one entry holding both
					// paths.
					ELSpecializationWrapper oldSpec = fLinterElabSpecs
							.computeIfAbsent(modelElement, x -> new HashMap<>())
							.putIfAbsent(linterElabSpec, linterElabSpec);
					if(oldSpec !=null) {
						oldSpec.addPaths(linterElabSpec.hierarchyPaths);
					}

					return true;
				}
			});
		}
	}

	/**
	 * Adds the design and its local instances to the set of the design's own declaration file,
	 * then recurses into generate blocks, which are themselves design elements. A design with no
	 * declaration adds nothing at its level but still recurses. Sets are identity-based.
	 */
	private static void collectElementsByDeclaration(IRfDesignElement addedDesign,
			Map<ParserPath, Set<IRfNamedElement>> vhdlDesignMap) {
		if(addedDesign == null){
			return;
		}

		IRfDefElement declaration = addedDesign.getDeclaration();
		if(declaration != null){
			Set<IRfNamedElement> declImplSet = vhdlDesignMap.computeIfAbsent(
					declaration.getParserPath(), k -> Collections.newSetFromMap(new IdentityHashMap<>()) );
			declImplSet.add(addedDesign);
		}

		Collection<? extends IRfInstanceElement> localInstances = addedDesign.getLocalInstances();
		if( localInstances != null){
			for(IRfInstanceElement instance : localInstances){
				declaration = addedDesign.getDeclaration();
				if(declaration != null){
					Set<IRfNamedElement> declImplSet = vhdlDesignMap.computeIfAbsent(
							declaration.getParserPath(), k -> Collections.newSetFromMap(new IdentityHashMap<>()) );
					declImplSet.add(instance);
				}
			}
		}

		Collection<? extends IRfBlockElement> localBlocks = addedDesign.getLocalGenerateBlocks();
		if( localBlocks != null){
			for(IRfBlockElement block : localBlocks){
				collectElementsByDeclaration(block, vhdlDesignMap);
			}
		}
	}

	/**
	 * Order matters: configurations are resolved first, the manager then elaborates the delta and
	 * fills addedInstances and removedInstances, the projects are prepared for the added
	 * instances, and only then are the unelaborated changes applied using those lists.
	 */
	private void elaborateIncrementalDelta(List<IRfDesignElement> deltaDesigns,
			List<IRfInstanceElement> deltaInstances,
			Set<IRfPackageElement> vlogModifiedPackages,
			Set<IRfNamedElement> vhdlModifiedPackages,
			boolean hasRemovedInstances, Set<IRfNamedElement> addedElements) {

		ArrayList<ELInstance> addedInstances = new ArrayList<>();
		ArrayList<ElementPath> removedInstances = new ArrayList<>();

		// Uses the build monitor when RestoreJob or a build has set one, otherwise a
		// NullProgressMonitor.
		IProgressMonitor progressMonitor =
				fBuildProgressMonitor != null ? fBuildProgressMonitor : new NullProgressMonitor();

		resolveConfigurations();

		/*
		 * Performs the delta elaboration, collecting the added and removed
		 * instances.
		 */
		fElabManager.elaborateIncremental(deltaDesigns,
				deltaInstances, vlogModifiedPackages, vhdlModifiedPackages,
				hasRemovedInstances, addedElements, addedInstances, removedInstances, progressMonitor);

		/*
		 * Does the preliminary incremental setup
		 */
		preElaborationIncrementalSetup2(addedInstances);

		/**
		 * Does the unelaborated setup of changes
		 */
		fElabManager.updateIncrementalChanges(deltaDesigns,
				addedElements, addedInstances, vhdlModifiedPackages, removedInstances, progressMonitor);
	}

	private void cleanLibrariesElaborationInfo(){
		// Goes through getAllLibraries, so every project's libraries are cleared and none is
		// skipped.
		List<IRfLibraryElement> libraries = getAllLibraries();
		if( libraries == null || libraries.isEmpty()){
			return;
		}

		for(IRfLibraryElement library : libraries){
			library.cleanElaborationInfoFromDesigns();
		}
	}

	/**
	 * Clears the package and, when its enclosing library is itself an IELDesign, that library as
	 * well.
	 */
	public static void cleanElaborationInfoFromPackages(IRfPackageElement pkg){
		pkg.cleanElaborationInfo();
		if(pkg.getEnclosingLibrary() instanceof IELDesign){
			((IELDesign)pkg.getEnclosingLibrary()).cleanElaborationInfo();
		}
	}

	/**
	 * Clears the design when it is an IELDesign and recurses through every nested generate block,
	 * so the whole block tree is cleared.
	 */
	public static void recursiveCleanElaborationInfoFromDesign(IRfDesignElement design){
		if(design instanceof IELDesign){
			((IELDesign)design).cleanElaborationInfo();
		}

		Collection<? extends IRfBlockElement> localBlocks = design.getLocalGenerateBlocks();
		if( localBlocks != null){
			for(IRfBlockElement block : localBlocks){
				recursiveCleanElaborationInfoFromDesign(block);
			}
		}
	}

	private void collectIncrementalDeltas(
			Collection<IRfInstanceElement> deltaInstances,
			Collection<IRfDesignElement> deltaDesigns,
			Collection<IRfPackageElement> modifiedVlogPackages,
			Collection<IRfNamedElement> modifiedVhdlPackages) {

		// The four getters return maps with VLOG and VHDL already present, so the null checks
		// below only guard against a project removing an entry.
		Map<LanguageKind, List<IRfInstanceElement>> allDeltaInstances = getIncrementalDeltaInstances();
		Map<LanguageKind, List<IRfDesignElement>> allDeltaDesigns = getIncrementalDeltaDesigns();

		Map<LanguageKind, List<IRfPackageElement>> changedPackagesMap = getIncrementalChangedPackages();
		Map<LanguageKind, Set<IRfNamedElement>> changedElementsMap = getIncrementalChangedNonDesignElements();

		// Gathering modified packages from multiple projects
		List<IRfPackageElement> changedList = changedPackagesMap.get(LanguageKind.VLOG);
		if (changedList != null) {
			modifiedVlogPackages.addAll(changedList);
		}

		changedList = changedPackagesMap.get(LanguageKind.VHDL);
		if (changedList != null) {
			modifiedVlogPackages.addAll(changedList);
		}

		// Gathering instances.
		List<IRfInstanceElement> allVlogChangedInstances = allDeltaInstances.get(LanguageKind.VLOG);
		if (allVlogChangedInstances != null) {
			deltaInstances.addAll(allVlogChangedInstances);
		}

		List<IRfInstanceElement> allVhdlChangedInstances = allDeltaInstances.get(LanguageKind.VHDL);
		if (allVhdlChangedInstances != null) {
			deltaInstances.addAll(allVhdlChangedInstances);
		}

		// Gathering designs
		List<IRfDesignElement> allVlogChangedDesigns = allDeltaDesigns.get(LanguageKind.VLOG);
		if (allVlogChangedDesigns != null) {
			deltaDesigns.addAll(allVlogChangedDesigns);
		}

		// If no VLOG designs changed, the enclosing design scope of each delta instance of either
		// language is used instead, before VHDL designs are appended. E.g. no VLOG design deltas
		// and two changed instances in design d give [d, d], since a list argument keeps
		// duplicates.
		if(deltaDesigns.isEmpty()) {
			for(IRfInstanceElement instance : deltaInstances) {
				IRfScopeElement scopeContainer = instance.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
				if(scopeContainer == null || !(scopeContainer instanceof IRfDesignElement)) {
					continue;
				}
				deltaDesigns.add((IRfDesignElement) scopeContainer);
			}
		}

		List<IRfDesignElement> allVhdlChangedDesigns = allDeltaDesigns.get(LanguageKind.VHDL);
		if (allVhdlChangedDesigns != null) {
			deltaDesigns.addAll(allVhdlChangedDesigns);
		}

		// Gathering changed non-design elements.
		Set<IRfNamedElement> vlogChangedElements = changedElementsMap.get(LanguageKind.VLOG);
		if (vlogChangedElements != null) {
			modifiedVhdlPackages.addAll(vlogChangedElements);
		}

		Set<IRfNamedElement> vhdlChangedElements = changedElementsMap.get(LanguageKind.VHDL);
		if (vhdlChangedElements != null) {
			modifiedVhdlPackages.addAll(vhdlChangedElements);
		}

	}

	/**
	 * Mark whether incremental changes are pending, run the setup if so and
	 * update the elaboration markers.
	 */
	void elaborateIncrementalChanges() {
		// Unlike runIncrementalElaboration, this only flags the manager and runs the
		// pre-elaboration setup; no elaboration happens here.
		if (fElabManager == null) {
			return;
		}

		List<IRfInstanceElement> addedInstances = new ArrayList<IRfInstanceElement>(4);
		Set<IRfPackageElement> vlogImplChanged = new LinkedHashSet<>(4);
		List<IRfDesignElement> deltaDesigns = new ArrayList<IRfDesignElement>(4);

		List<IRfNamedElement> vhdlPackages = new ArrayList<>(4);
		collectIncrementalDeltas(addedInstances, deltaDesigns, vlogImplChanged, vhdlPackages);

		// Any non-empty delta or a structural change reported by a project counts; the manager is
		// told false as well when nothing changed.
		boolean hasMoreChanges = !vlogImplChanged.isEmpty() || !addedInstances.isEmpty() || !deltaDesigns.isEmpty() || !vhdlPackages.isEmpty()
				|| hasIncrementalStructuralChanges();
		fElabManager.markHasChanges(hasMoreChanges);
		if (hasMoreChanges) {
			preElaborationSetup2(true, false);
		}

		// Markers are refreshed whether or not changes were found.
		updateElaborationMarkers2(false, false);
	}

	/**
	 * true routes the message to the REPORT sink, false to the CONSOLE sink.
	 */
	private void logBuildMessage(String msg, boolean inTransient) {
		DVTBuildConsoleRegistry.getConsole(getProject())
				.write(msg, inTransient ? DVTBuildConsoleCommon.MessageSink.REPORT
				: DVTBuildConsoleCommon.MessageSink.CONSOLE);
	}

	/**
	 * Perform mandated clean steps
	 */
	public void cleanElaborationManagers() {
		// refreshInstances is called on the outgoing manager before its reference is dropped.
		if (fElabManager != null) {
			fElabManager.refreshInstances();
		}

		fElabManager = null;
		// The non-elab manager stays in place but returns to the STANDARD memory type.
		fNonElabManager.setMemoryType(IELMemory.ELMemoryType.STANDARD);

		fElabConstantsManager.reset();
		fNonElabConstantsManager.reset();

		// Linter specializations belong to the dropped manager's memory, so they are discarded
		// too.
		fLinterElabSpecs = null;
	}

	public ELManager getELManager() {
		return fElabManager;
	}

	public ELManager getNonELManager() {
		return fNonElabManager;
	}

	/**
	 * False when no GUI utilities exist or checking was not cancelled.
	 */
	public boolean hasCanceledGUITimer() {
		if (fGuiUtils != null && fGuiUtils.isCancelChecking()) {
			return true;
		}

		return false;
	}

	/**
	 * Are the elaboration related analysis enabled.
	 * 
	 * @return always true
	 */
	@Deprecated
	public boolean hasElaborationEnabled() {
		return true;
	}

	/**
	 * Stops at the first IELProject reporting structural design changes; other project kinds are
	 * ignored.
	 */
	private boolean hasIncrementalStructuralChanges() {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				if (elabProject.hasIncrementalStructuralDesignChanges()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Like the other helpers ending in 2, it forwards one call to every project implementing
	 * IELProject and skips the rest.
	 */
	private void preElaborationSetup2(boolean shouldTriggerParametrization, boolean almostFullElaboration) {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.preElaborationSetup(shouldTriggerParametrization, almostFullElaboration);
			}
		}
	}

	/**
	 * Groups each added instance's model element by its declaration file path, and also the local
	 * element (getNamedElement(true)) under its own declaration path when it is a different
	 * object; an instance whose two elements are declared in different files lands in both sets.
	 * The finished map goes to every IELProject.
	 */
	private void preElaborationIncrementalSetup2(List<ELInstance> addedInstances) {
		// Group the instance elements by the file of their declaration.
		Map<ParserPath, Set<IRfNamedElement>> affectedDesigns = new HashMap<ParserPath, Set<IRfNamedElement>>();
		for (ELInstance addedInstance : addedInstances) {
			IRfNamedElement instance = addedInstance.getNamedElement(false);
			// Instances without a model element or declaration are skipped.
			if (instance == null){
				continue;
			}

			IRfDefElement declaration = instance.getDeclaration();
			if(declaration == null){
				continue;
			}

			Set<IRfNamedElement> declImplSet = affectedDesigns
					.computeIfAbsent(declaration.getParserPath(),
							k -> Collections.newSetFromMap(
									new IdentityHashMap<>()));
			declImplSet.add(instance);

			IRfNamedElement logicInstance = addedInstance.getNamedElement(true);

			// Also add the local element when it differs
			if(logicInstance != null && logicInstance != instance){
				declaration = logicInstance.getDeclaration();
				if(declaration == null){
					continue;
				}

				declImplSet = affectedDesigns
						.computeIfAbsent(declaration.getParserPath(),
								k -> Collections.newSetFromMap(
										new IdentityHashMap<>()));
				declImplSet.add(logicInstance);
			}
		}
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.preElaborationIncrementalSetup(affectedDesigns);
			}
		}
	}

	private void preUnelaborationSetup2(boolean clean, boolean almostFullElaboration,
			Map<ParserPath, Set<IRfNamedElement>> vhdlDesignMap) {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.preUnelaborationSetup(clean, almostFullElaboration, vhdlDesignMap);
			}
		}
	}

	private void updateElaborationMarkers2(boolean clean, boolean elabLog) {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.updateElaborationMarkers(clean, elabLog);
			}
		}
	}

	private void checkUnelaboratedIncremental2(boolean boolVal, Set<IRfNamedElement> addedElements, Set<IRfPackageElement> vlogModifiedPackages,
			Set<IRfNamedElement> vhdlModifiedPackages) {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.checkUnelaboratedIncremental(boolVal, addedElements, vlogModifiedPackages, vhdlModifiedPackages);
			}
		}
	}

	private void checkUnelaborated2(boolean boolVal, boolean fromFullRestore) {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.checkUnelaborated(boolVal, fromFullRestore);
			}
		}
	}

	private void runPostElaborationChecks(boolean clean) {
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.postElaborationChecks(clean);
			}
		}
	}

	/**
	 * Seeds VLOG and VHDL with empty lists so each project appends to existing lists and callers
	 * can read both keys without getting null.
	 */
	private Map<LanguageKind, List<IRfInstanceElement>> getIncrementalDeltaInstances() {
		Map<LanguageKind, List<IRfInstanceElement>> result = new EnumMap<LanguageKind, List<IRfInstanceElement>>(LanguageKind.class);

		result.put(LanguageKind.VLOG, new ArrayList<>());
		result.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.collectIncrementalDeltaInstances(result);
			}
		}
		return result;
	}

	private Map<LanguageKind, List<IRfPackageElement>> getIncrementalChangedPackages() {
		// Same seeding as the delta instances, so projects add to shared per-language lists.
		Map<LanguageKind, List<IRfPackageElement>> result = new EnumMap<LanguageKind, List<IRfPackageElement>>(LanguageKind.class);

		result.put(LanguageKind.VLOG, new ArrayList<>());
		result.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.collectIncrementalChangedPackages(result);
			}
		}
		return result;
	}

	/**
	 * Return other elements that have changed.
	 * 
	 * @return
	 */
	private Map<LanguageKind, Set<IRfNamedElement>> getIncrementalChangedNonDesignElements() {
		// Sets rather than lists, so an element reported by two projects appears once.
		Map<LanguageKind, Set<IRfNamedElement>> result = new EnumMap<LanguageKind, Set<IRfNamedElement>>(LanguageKind.class);

		result.put(LanguageKind.VLOG, new HashSet<>());
		result.put(LanguageKind.VHDL, new HashSet<>());

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.collectIncrementalChangedNonDesignElements(result);
			}
		}
		return result;
	}

	private Map<LanguageKind, List<IRfDesignElement>> getIncrementalDeltaDesigns() {
		Map<LanguageKind, List<IRfDesignElement>> result = new EnumMap<LanguageKind, List<IRfDesignElement>>(LanguageKind.class);

		result.put(LanguageKind.VLOG, new ArrayList<>());
		result.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.collectIncrementalDeltaDesigns(result);
			}
		}
		return result;
	}

	private Map<LanguageKind, List<IRfDesignElement>> getIncrementalDeltaBlocks() {
		Map<LanguageKind, List<IRfDesignElement>> result = new EnumMap<LanguageKind, List<IRfDesignElement>>(LanguageKind.class);

		result.put(LanguageKind.VLOG, new ArrayList<>());
		result.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				elabProject.collectIncrementalDeltaBlocks(result);
			}
		}
		return result;
	}

	/**
	 * Return true if any project reports incrementally removed descriptions.
	 * 
	 * @return
	 */
	private boolean hasRemovedDescriptions() {
		// Uses |= instead of an early return, so every IELProject is asked even after one reports
		// removals.
		boolean result = false;

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			if (singleLangProject instanceof IELProject) {
				IELProject elabProject = (IELProject) singleLangProject;
				result |= elabProject.hasIncrementalRemovedDescriptions();
			}
		}
		return result;
	}

	public IProject getProject() {
		return fProject;
	}

	/**
	 * Resolve configurations that may impact the elaboration process.
	 * 
	 */
	public void resolveConfigurations() {
		// Each project resolves its own configurations; elaborateIncrementalDelta calls this
		// before every incremental elaboration.
		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			singleLangProject.resolveConfigurations();
		}
	}

	/**
	 * Returns null for no properties; otherwise the resolved configurations in property order,
	 * with each unresolved or duplicate property reported as a problem instead of added.
	 */
	public List<IRfConfiguration> resolveBuildConfigTopProperties(List<BuildConfigProperty> props, boolean isVhdl) {
		if (props == null || props.isEmpty()) {
			return null;
		}

		Map<String, List<IRfConfiguration>> alreadyDone = new HashMap<>();
		List<IRfConfiguration> result = new ArrayList<IRfConfiguration>();

		for (BuildConfigProperty prop : props) {
			IRfConfiguration resultingConfig = null;

			String designName = prop.getValue();
			String libName = null;
			boolean searchInternally = false;

			// A trailing :config is stripped and turns on internal search; e.g. lib1.top:config
			// becomes lib1.top with searchInternally true.
			if ( designName.endsWith(":config") ) { //$NON-NLS-1$
				designName = designName.substring(0, designName.length() - ":config".length()); //$NON-NLS-1$
				searchInternally = true;
			}

			// A dot after the first character splits library and design: lib1.top gives library
			// lib1 and design top. A leading dot (index 0) or no dot leaves the whole name as the
			// design, searched in every library.
			int dotIndex = designName.indexOf('.');
			boolean designNameLibSpecified = dotIndex > 0;
			if (designNameLibSpecified) {
				libName = designName.substring(0, dotIndex);
				designName = designName.substring(dotIndex + 1);
			}

			// The first project in map order that resolves the name wins.
			for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
				IRfConfiguration possibleResolvedConfig =
						resolveConfigurationInProject(singleLangProject, designName, libName, searchInternally);
				if (possibleResolvedConfig != null) {
					resultingConfig = possibleResolvedConfig;
					break;
				}
			}

			if (resultingConfig == null) {
				// No declaration found.
				reportUnresolvedTopDesign(prop, isVhdl);
			} else {
				// Check if not duplicate
				if ( !alreadyDone.containsKey(designName) ) {
					alreadyDone.put(designName, new ArrayList<>());
				}
				List<IRfConfiguration> alreadyAdded = alreadyDone.get(designName);
				boolean found = false;
				for (IRfConfiguration sameNameConfig : alreadyAdded) {
					if ( sameNameConfig.getEnclosingLibrary() == resultingConfig.getEnclosingLibrary() ) {
						found = true;
						break;
					}
				}
				if ( found ) {
					reportDuplicateTopDesign(prop);
				} else {
					// add selected design item
					alreadyAdded.add(resultingConfig);
					result.add(resultingConfig);
				}
			}
		}

		// The build-config problems view is refreshed once, after all properties, so the problems
		// added above appear.
		DVTProblemsUiUpdaterRegistry
				.getUpdater(DVTProblemCategories.BUILD_CONFIG.getId())
				.updateProject(getProject());

		return result;
	}

	static IRfConfiguration resolveConfigurationInProject(
			IRfSingleLangProject singleLangProject, String designName, String libName,
			boolean checkInternally) {
		// With a library name only that library is searched; without one every library of the
		// project is tried in order and the first hit returned. A null design name or project
		// gives null.
		if ( designName == null || singleLangProject == null ) {
			return null;
		}

		if ( libName != null ) {
			IRfLibraryElement lib =
					singleLangProject.getLibraryWithPrefix(libName, /* lookup flags */ 9);
			if ( lib == null ) {
				// Library not found, thus config neither.
				return null;
			} else {
				return singleLangProject.resolveDesignOrConfigInLibrary(lib, designName, checkInternally);
			}
		} else {
			// Search in all libraries
			Collection<? extends IRfLibraryElement> libraries = singleLangProject.getLibraries();
			if ( libraries == null ) {
				return null;
			}
			for (IRfLibraryElement lib : libraries) {
				IRfConfiguration foundConfig =
						singleLangProject.resolveDesignOrConfigInLibrary(lib, designName, checkInternally);
				if ( foundConfig != null ) {
					return foundConfig;
				}
			}
			return null;
		}

	}

	private void reportUnresolvedTopDesign(BuildConfigProperty prop, boolean isVhdl) {
		String designName = prop.getValue();
		// The line attribute must be present and an Integer, since it is unboxed to int.
		int lineNo = (Integer) prop.getAttribute("ATTRIBUTE_LINE"); //$NON-NLS-1$
		String declFile = (String) prop.getAttribute("ATTRIBUTE_FILE"); //$NON-NLS-1$

		String message = "BUILD_CONFIG: " + "Cannot find design element name '" //$NON-NLS-1$ //$NON-NLS-2$
				+ designName + "' specified by -top/+nctop+ directive"; //$NON-NLS-1$

		DVTProblem problem = new DVTProblem(fProject,
				DVTProblemKinds.TOP_NOT_FOUND, declFile, isVhdl, lineNo,
				new String[] { message });

		DVTProblemManager.getInstance().addProblem(problem);
	}

	private void reportDuplicateTopDesign(BuildConfigProperty prop) {
		String designName = prop.getValue();
		int lineNo = (Integer) prop.getAttribute("ATTRIBUTE_LINE"); //$NON-NLS-1$
		String declFile = (String) prop.getAttribute("ATTRIBUTE_FILE"); //$NON-NLS-1$

		String message = "BUILD_CONFIG: " + "Duplicate design element name '" //$NON-NLS-1$ //$NON-NLS-2$
				+ designName + "' specified by -top/+nctop+ directive"; //$NON-NLS-1$

		DVTProblem problem = new DVTProblem(fProject,
				DVTProblemKinds.DUPLICATE_TOP, declFile, /*isVhdl*/false, lineNo,
				new String[] { message });
		DVTProblemManager.getInstance().addProblem(problem);
	}

	/**
	 * Set or clear the build progress monitor of this project and of all the
	 * single lang projects
	 * 
	 * @param monitor
	 */
	public void setBuildProgressMonitor(IProgressMonitor monitor) {
		// Elaboration reads this and falls back to a NullProgressMonitor when it is null;
		// RestoreJob sets it at start and clears it with null when done.
		fBuildProgressMonitor = monitor;

		for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {
			singleLangProject.setBuildProgressMonitor(monitor);
		}
	}

	public IProgressMonitor getBuildProgressMonitor() {
		return fBuildProgressMonitor;
	}

	/**
	 * Get the a manager which can compute constant expressions.
	 * 
	 * @return the elaboration project constant manager.
	 */
	@NotNull
	public ELConstantsManager getElabConstantsManager() {
		return fElabConstantsManager;
	}

	/**
	 * Get the layered constants manager used by the non-elab manager.
	 * 
	 * @return the non-elab project constant manager.
	 */
	@NotNull
	public ELConstantsManager getNonElabConstantsManager() {
		return fNonElabConstantsManager;
	}

	/**
	 * Add an incremental delta listener.
	 * 
	 * @param listener
	 */
	public void addIncrementalDeltaListener(IIncrementalDeltaListener listener) {
		// Duplicates are not filtered, so adding a listener twice makes it notified twice.
		synchronized (fIncrementalDeltaListeners) {
			fIncrementalDeltaListeners.add(listener);
		}
	}

	/**
	 * Remove an incremental delta listener.
	 * 
	 * @param listener
	 */
	public void removeIncrementalDeltaListener(IIncrementalDeltaListener listener) {
		synchronized (fIncrementalDeltaListeners) {
			fIncrementalDeltaListeners.remove(listener);
		}
	}

	/**
	 * Notify the listeners about the changed elements.
	 * 
	 * @param changedDesigns
	 *            designs that have changed.
	 */
	public void notifyIncrementalDeltaListeners(
			Collection<? extends IRfNamedElement> changedDesigns,
			Collection<? extends IRfNamedElement> changedBlocks,
			Collection<? extends IRfNamedElement> changedInstances,
			Collection<ParserPath> filesToCompile
			) {
		// Listeners are called while the lock is held, so registration from other threads waits
		// until all of them return; a listener must not add or remove listeners inside its
		// callback, as that changes the list during iteration.
		synchronized (fIncrementalDeltaListeners) {
			for (IIncrementalDeltaListener listener : fIncrementalDeltaListeners) {
				listener.changedElements(changedDesigns, changedBlocks, changedInstances, filesToCompile);
			}
		}
	}

	// -----------------------------------------
	// Project open and restore
	// -----------------------------------------

	protected abstract boolean isRestoreSkipped();

	/**
	 * Used by runElaborationBuild to build the elab manager for the concrete project.
	 */
	protected abstract RfMixedLangProject getMixedLangProject();

	/**
	 * Check if this project has nature id
	 * 
	 * @param id
	 *            nature id
	 * @return true if nature is present, otherwise false
	 */
	public boolean hasNature(String id) {
		try {
			// A CoreException from the project, as for a closed or missing project, counts as the
			// nature being absent.
			if (fProject != null && fProject.hasNature(id)) {
				return true;
			}
		} catch (CoreException e) {
			// treated as missing nature
		}
		return false;
	}

	/**
	 * Restore the mixed language project from the info stored in the config
	 * dictionary. If all the checks pass, this method schedules an
	 * asynchronous job which performs the restore.
	 * 
	 */
	public void restore() {
		// Each early return below raises RESTORE_DONE to balance the RESTORE_START raised here,
		// and the scheduled RestoreJob raises it in its finally block.
		ObjectionManager.getInstance().raise(Objection.RESTORE_START);

		// Restore only starts while every single-lang project is still NEW.
		if (!isState(RfProjectState.NEW)) {
			ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
			return;
		}

		boolean shouldDontRestore = DVTUtilsCommon.INSTANCE.readClearBooleanSessionProperty(fProject, 
				DVTStartupConstants.dontRestore);

		// When the session property asks not to restore, projects still NEW become NOT_RESTORED
		// and nothing is scheduled.
		if(shouldDontRestore) {
			for (IRfSingleLangProject singleLangProject : fSingleLangProjects
					.values()) {
				if (singleLangProject.getProjectState() != RfProjectState.NEW) {
					continue;
				}

				singleLangProject.setProjectState(RfProjectState.NOT_RESTORED);
			}

			ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
			return;
		}

		try {

			if(isRestoreSkipped()) {
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
				return;
			}

			// The checks run in a fixed order: filelist checksums, build-config dictionary,
			// persistence directory, version file, then the location lock; each failure stops
			// before any later check.
			final boolean verifyFilelistIntegrity = verifyFilelistIntegrity(fProject);

			if (!verifyFilelistIntegrity) {
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
				return;
			}

			final boolean restoreBuildConfig = restoreBuildConfig();

			if (!restoreBuildConfig) {
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
				return;
			}

			boolean buildConfigFileExists = checkBuildConfigFileExists(fProject);

			if (!buildConfigFileExists) {
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
				return;
			}

			boolean isDvtVersionOk = checkDvtVersion(fProject);
			
			if (!isDvtVersionOk) {
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
				return;
			}

			// The lock must be held before any project is touched; without it every project
			// becomes NOT_RESTORED.
			if (!tryToAcquireRestoreDbLocationLock()) {
				setProjectState(RfProjectState.NOT_RESTORED);
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
				return;
			}
			
			if (!DVTStartupConstants.autoConfigEnabled.get()) {
				DVTBuildConsoleRegistry.getConsole(fProject)
						.writeMessage("Start project restore", DVTBuildConsoleCommon.MessageSink.REPORT); //$NON-NLS-1$
			}
			
			for (IRfSingleLangProject singleLangProject : fSingleLangProjects
					.values()) {

				// Only projects still NEW are pre-restored; one whose preRestore returns false
				// stays NEW, which fails the PRE_RESTORED check below.
				if (singleLangProject.getProjectState() != RfProjectState.NEW) {
					continue;
				}

				if(singleLangProject.preRestore()) {
					// Check last modified for compiled files of restored projects
					final boolean checkCompiledFilesUnchanged = checkCompiledFilesUnchanged(singleLangProject);
					if(checkCompiledFilesUnchanged) {
						singleLangProject.setProjectState(RfProjectState.PRE_RESTORED);
					} else {
						singleLangProject.setProjectState(RfProjectState.NOT_RESTORED);
						if (!DVTStartupConstants.autoConfigEnabled.get()) {
							throw new RestoreFailedException(RESTORE_FAILED_BECAUSE_SOURCE_FILES_CHANGED);
						}
					}
				}
			}

			// Every project must be PRE_RESTORED to go on; otherwise all become NOT_RESTORED and,
			// without auto-config, the restore fails with an exception.
			if (!isState(RfProjectState.PRE_RESTORED)) {
				setProjectState(RfProjectState.NOT_RESTORED);
				if (!DVTStartupConstants.autoConfigEnabled.get()) {
					throw new RestoreFailedException();
				}
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
			}
		} catch (RestoreFailedException e) {
			// RESTORE_DONE is raised before rethrowing, so the objection still closes when the
			// restore fails.
			ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
			// re-throw exception
			throw e;
		}

		Utils.reset();

		scheduleRestoreJob(new RestoreJob());
	}

	private boolean checkBuildConfigFileExists(IProject project) {
		// Resolves the persistence location with an empty name; if it is unknown or missing on
		// disk, the projects become NOT_RESTORED and, unless auto-config is enabled, the call
		// throws.
		String resolvedPersistencePath = BuildConfigManager.resolvePersistencePath(project,
				"", true, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular()); //$NON-NLS-1$
		if (resolvedPersistencePath == null || !new File(resolvedPersistencePath).exists()) {
			setProjectState(RfProjectState.NOT_RESTORED);
			if (!DVTStartupConstants.autoConfigEnabled.get()) {
				throw new RestoreFailedException();
			}
			return false;
		}
		return true;
	}

	private boolean verifyFilelistIntegrity(IProject project) {

		// Reads <name>_filelist_md5 for the active build config from .dvt/.build_config_dict under
		// the project location: a deflate-compressed Java-serialized map from file path to MD5.
		// Every listed file is hashed again and must match. A missing dictionary or file gives
		// NOT_RESTORED and, without auto-config, an exception.
		final IPath projectLocation = project.getLocation();

		final Path restoreLocation = (Path) projectLocation.append(".dvt").append(".build_config_dict"); //$NON-NLS-1$ //$NON-NLS-2$

		final String activeBuildConfig = BuildConfigManagerCommon.getCurrentBuildConfig(project).getName();
		// E.g. for a build config named default the file is
		// .dvt/.build_config_dict/default_filelist_md5 under the project.
		final String filelistMd5Name = activeBuildConfig + "_filelist_md5"; //$NON-NLS-1$
		final Path filelistMd5Location = (Path) restoreLocation.append(filelistMd5Name);

		final File dictionaryFile = restoreLocation.toFile();
		if (!dictionaryFile.exists()) {
			setProjectState(RfProjectState.NOT_RESTORED);
			if (!DVTStartupConstants.autoConfigEnabled.get()) {
				throw new RestoreFailedException();
			}
			return false;
		}

		final File filelistMd5File = filelistMd5Location.toFile();
		if (!filelistMd5File.exists()) {
			setProjectState(RfProjectState.NOT_RESTORED);
			if (!DVTStartupConstants.autoConfigEnabled.get()) {
				throw new RestoreFailedException();
			}
			DVTLogger.INSTANCE.logError("FilelistMD5 file could not be retrieved."); //$NON-NLS-1$
			return false;
		}
		Map<String, String> mapFromFileListMd5 = null;
		try (
				InputStream file = new BufferedInputStream(new FileInputStream(filelistMd5Location.toOSString()));
				InputStream inflator = new BufferedInputStream(new InflaterInputStream(file));
				ObjectInputStream input = new ObjectInputStream(inflator);) {

			// The filter admits java.util classes and String and rejects all others, so only maps
			// of strings can be read; a rejected class fails the read and ends in the generic
			// catch.
			input.setObjectInputFilter(ObjectInputFilter.Config.createFilter(FILELIST_MD5_FILTER_PATTERN));
			@SuppressWarnings("unchecked")
			final Map<String, String> readMap = (Map<String, String>) input.readObject();
			mapFromFileListMd5 = readMap;
			for (Map.Entry<String, String> e : mapFromFileListMd5.entrySet()) {
				final String key = e.getKey();
				final String actualMd5 = e.getValue();

				String computeMd5 = "";
				if (actualMd5 != null && key != null) {
					computeMd5 = DVTFileUtils.getInstance().computeMd5(key);
				}
				// A null key or checksum, or a changed file, fails the check for the whole map at
				// the first such entry.
				if ((actualMd5 == null || key == null) || !actualMd5.equals(computeMd5)) {
					throw new RestoreOutdatedException();
				}
			}
			return true;
		} catch (RestoreOutdatedException roe) {
			// An outdated filelist is reported as an outdated build config and marks the projects
			// BC_FAILED; the error is logged only with auto-config enabled.
			if (DVTStartupConstants.autoConfigEnabled.get()) {
				DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_OF_FILELIST_INTEGRITY_CHECK);
				DVTLogger.INSTANCE.logError(roe);
			}
			setProjectState(RfProjectState.BC_FAILED);
			PersistenceUtils.handleRestoreFailure(project, RESTORE_FAILED_ERROR_MESSAGE,
					RESTORE_FAILED_BECAUSE_BC_OUTDATED);
			return false;
		} catch (Exception e) {
			// Any other failure, including I/O errors and filter rejections, only logs and gives
			// NOT_RESTORED.
			DVTLogger.INSTANCE.logError(RESTORE_FAILED_ERROR_MESSAGE);
			DVTLogger.INSTANCE.logError(e);
			setProjectState(RfProjectState.NOT_RESTORED);
			return false;
		}
	}

	private boolean restoreBuildConfig() {
		try {
			// Loads the saved build config for the active config's name from the dictionary. On
			// success it becomes the project's active build config, the console is cleared,
			// power-format files are flagged and the elaboration skip filter is rebuilt. A null
			// load gives NOT_RESTORED; exceptions give BC_FAILED.
			final ActiveBuildConfig existingBuildConfig = BuildConfigManagerCommon.getActiveBuildConfigs()
					.get(fProject);
			final Path restoreLocation = (Path) fProject.getLocation().append(".dvt").append(".build_config_dict"); //$NON-NLS-1$ //$NON-NLS-2$
			ActiveBuildConfig dict = BuildConfigManager.loadBuildConfig(restoreLocation, existingBuildConfig.getName(),
					fProject);
			if (dict == null) {
				setProjectState(RfProjectState.NOT_RESTORED);
				if (!DVTStartupConstants.autoConfigEnabled.get()) {
					throw new RestoreFailedException();
				}
				return false;

			} else {
				BuildConfigManagerCommon.getActiveBuildConfigs().put(fProject, dict);
				DVTBuildConsoleRegistry.getConsole(fProject).clear();
				markTclFilesRestored(dict);
				BuildConfigManager.buildElaborationSkipModuleFilter(dict
						.getCachedInfo());
			}
		} catch (Exception e) {
			setProjectState(RfProjectState.BC_FAILED);
			boolean versionError = false;
			boolean deserializationError = false;
			// Class-level deserialization errors (bad class, missing class, wrong cast, invalid
			// object) are taken as saved data from another version.
			if (e instanceof InvalidClassException) {
				versionError = true;
			} else if (e instanceof ClassNotFoundException) {
				versionError = true;
			} else if (e instanceof ClassCastException) {
				versionError = true;
			} else if (e instanceof InvalidObjectException) {
				versionError = true;
			}

			// Stream-level errors mean the stored file itself is damaged.
			if (e instanceof StreamCorruptedException) {
				deserializationError = true;
			} else if (e instanceof EOFException) {
				deserializationError = true;
			} else if (e instanceof OptionalDataException) {
				deserializationError = true;
			}

			if (versionError) {
				DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
				PersistenceUtils.handleRestoreFailure(getProject(), "Build config version outdated", //$NON-NLS-1$
						RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
			} else if (deserializationError) {
				DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_BC_DESERIALIZATION_FAILED);
				PersistenceUtils.handleRestoreFailure(getProject(), "Build config file corrupted", //$NON-NLS-1$
						"The build configuration file is damaged."); //$NON-NLS-1$
			} else if (e instanceof PersistenceCancelException
					|| e instanceof FileNotFoundException) {
				// A cancelled load or a missing file throws without auto-config and is only logged
				// with it.
				if (!DVTStartupConstants.autoConfigEnabled.get()) {
					throw new RestoreFailedException(RESTORE_FAILED_BECAUSE_BC_DICT_FILE_DOES_NOT_EXIST);
				} else {
					DVTLogger.INSTANCE.logError(RESTORE_FAILED_BECAUSE_BC_DICT_FILE_DOES_NOT_EXIST);
				}
			} else {
				if (!DVTStartupConstants.autoConfigEnabled.get()) {
					throw new RestoreFailedException();
				}
				DVTLogger.INSTANCE.logError(RESTORE_FAILED_ERROR_MESSAGE);
			}
			return false;
		}
		return true;
	}

	private boolean checkDvtVersion(IProject project) {

		// The trimmed file contents must equal DVTPlugin's version exactly. A missing file only
		// logs and returns false, without calling handleRestoreFailure as a mismatch or read error
		// does.
		final IPath dvtVersionPath = new Path(BuildConfigManager.resolvePersistencePath(project, DVT_VERSION_FILE,
				false, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular()));
		final File dvtVersionFile = dvtVersionPath.toFile();

		if (!dvtVersionFile.exists()) {
			setProjectState(RfProjectState.NOT_RESTORED);
			DVTLogger.INSTANCE.logError(RESTORE_FAILED_BECAUSE_DVT_FILE_IS_MISSING_MESSAGE);
			return false;
		}

		try {
			String contents = Files.readString(Paths.get(dvtVersionPath.toOSString()));
			String ver = contents.trim();
			String currentDVTver = DVTPlugin.getInstance().getVersion();
			if (ver.equals(currentDVTver)) {
				return true;
			}
			setProjectState(RfProjectState.NOT_RESTORED);
			DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
			PersistenceUtils.handleRestoreFailure(project, "DVT version changed", //$NON-NLS-1$
					RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
			return false;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			setProjectState(RfProjectState.NOT_RESTORED);
			DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_DVT_VERSION_FILE_COULD_NOT_BE_READ);
			PersistenceUtils.handleRestoreFailure(project, "DVT version file could not be read", //$NON-NLS-1$
					RESTORE_FAILED_BECAUSE_DVT_VERSION_FILE_COULD_NOT_BE_READ);
			return false;
		}
	}

	/**
	 * This method verifies if the compiled files for one project were modified
	 * after restore.
	 */
	private boolean checkCompiledFilesUnchanged(IRfSingleLangProject singleLangProject) {
		// EDT and SLN projects are not checked
		if("ro.evvono.edt.enature".equals(singleLangProject.getNature()) || //$NON-NLS-1$
				"ro.evvono.slndt.slnnature".equals(singleLangProject.getNature())) { //$NON-NLS-1$
			// Projects of the two natures tested above are accepted without checking any file.
			return true;
		}

		// Splits the compiled files into at most maxThreads chunks of equal size, rounded up; e.g.
		// 10 files and 4 threads give chunk size 3 and chunks of 3, 3, 3 and 1, each checked on
		// its own pool thread.
		final int parallelDegree = BuildConfigManager.getMaxThreads(singleLangProject.getProject());
		final List<ParserPath> paths = new ArrayList<>(singleLangProject.getRawCompiledFilesSet());
		// A project with no compiled files is treated as changed, so it will not be restored.
		if (paths.isEmpty()) {
			return false;
		}
		int numberOfJobs = Math.min(parallelDegree, paths.size());
		int chunkSize = (int) Math.ceil((double) paths.size() / numberOfJobs);
		final ExecutorService executorService = Executors.newFixedThreadPool(numberOfJobs);
		// Shared flag lets every chunk stop once another chunk has found a changed file.
		final AtomicBoolean allUnchanged = new AtomicBoolean(/*result*/true);
		try {
			final List<Callable<Boolean>> partitions = new ArrayList<>();
			for (int i = 0; i < paths.size(); i += chunkSize) {
				final int index = i;
				// Each chunk gets its own set copied from the sublist, so the tasks do not share
				// the list.
				final Set<ParserPath> compileds = new HashSet<>(paths.subList(index,
						Math.min(index + chunkSize, paths.size())));
				partitions.add(() -> checkFilesUnchanged(compileds, allUnchanged));
			}
			// invokeAll blocks until every chunk finishes; the results are then read in order and
			// the first false decides.
			final List<Future<Boolean>> invokeAll = executorService.invokeAll(partitions);
			for (Future<Boolean> partial : invokeAll) {
				final Boolean filesUnchanged = partial.get();
				if (!filesUnchanged.booleanValue()) {
					return false;
				}
			}
			return true;
		} catch (InterruptedException e) {
			// The interrupt flag is restored before the files are reported as changed.
			Thread.currentThread().interrupt();
			DVTLogger.INSTANCE.logError("Interrupted while checking compiled files last modified in parallel"); //$NON-NLS-1$
			return false;
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE
					.logError("Exception while checking compiled files last modified in parallel: " //$NON-NLS-1$
							+ e.getMessage());
			return false;
		} finally {
			// The pool is shut down on every path, early returns included.
			executorService.shutdown();
		}
	}

	private boolean checkFilesUnchanged(final Set<ParserPath> compileds, final AtomicBoolean result) {
		for (final ParserPath pp : compileds) {
			// Stops early once another chunk has found a change.
			if (!result.get()) {
				return false;
			}
			if (pp == null) {
				continue;
			}
			// skip paths that do not denote files
			final boolean nonFileNature =
					Stream.of("__vlog__", "__vhdl__", "__edt__", "__msdl__", "__pss__", "__sln__"). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					anyMatch(pp.path::contains);
			// Paths containing one of the language marker strings do not name real files and are
			// skipped.
			if (nonFileNature) {
				continue;
			}
			// A stored size of 0 skips the size check, but the last-modified time must match
			// exactly. A deleted file reads as length 0 and time 0, so it counts as changed unless
			// the stored time is also 0.
			final long persistedSize = pp.getSize();
			final long persistedLastModify = pp.getLastModified();
			File file = new File(pp.path);
			if (((persistedSize != 0) && (persistedSize != file.length()))
					|| persistedLastModify != file.lastModified()) {
				// Publishes the change to the other chunks before returning.
				result.set(false);
				return false;
			}
		}
		return true;
	}

	private void markTclFilesRestored(ActiveBuildConfig bc) {
		// Only for projects with the pf nature. On the first POWER_FORMAT_FILE property in any
		// invocation, one dirty resource is recorded and the UI thread is asked to paint the
		// out-of-sync widget; the labeled break ends both loops, so this happens at most once per
		// call.
		if (!hasNature("ro.evvono.dvt.pfnature")) { //$NON-NLS-1$
			return;
		}

		List<Invocation> invs = bc.getCachedInfo();

		if (invs == null) {
			return;
		}

		fLoop: for (Invocation i : invs) {
			List<BuildConfigProperty> props = i.getProperties();

			if (props == null) {
				continue;
			}

			for (BuildConfigProperty p : props) {
				if (p.getKind() == BuildConfigProperty.POWER_FORMAT_FILE) {
					FIncrementalNotificationTracker.INSTANCE.addDirtyResource(getProject(),
							new FDirtyScriptingEditorResource(FNotificationDirtyReason.TCL_FILE_RESTORED));
					Display.getDefault().asyncExec(() -> 
						FWidgetFactory.INSTANCE.paint(/*replace*/false, FWidgetType.DB_OUT_OF_SYNC)
					);
					break fLoop;
				}
			}
		}
	}

	/**
	 * User-visible job whose rule is the workspace build rule, so it does not run alongside
	 * builds; the build-kind property marks it as a full build.
	 */
	private class RestoreJob extends Job {

		public RestoreJob() {
			super("Restoring project: " + fProject.getName()); //$NON-NLS-1$
			setUser(true);
			setPriority(Job.DECORATE);
			setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
			this.setProperty(DVTMixedLangBuilder.buildKindQualifiedName, "FULL_BUILD"); //$NON-NLS-1$
		}

		@Override
		public boolean belongsTo(Object family) {
			// Belongs to both build families and to FAMILY_PROJECT_RESTORE, so waiting on or
			// cancelling builds also covers the restore.
			if (family == ResourcesPlugin.FAMILY_MANUAL_BUILD
					|| family == ResourcesPlugin.FAMILY_AUTO_BUILD
					|| family == FAMILY_PROJECT_RESTORE) {
				return true;
			}
			return false;
		}

		@Override
		@SuppressWarnings("synthetic-access")
		protected IStatus run(IProgressMonitor monitor) {
			// Cancels this restore when a job whose name starts with the close-project prefix is
			// scheduled with a rule covering this project.
			final JobChangeAdapter listener = new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					Job job = event.getJob();
					if (job == null) {
						return;
					}
					if (job.getName() != null && job.getName().startsWith(CLOSE_PROJECT_JOB_PREFIX)) {
						if (job.getRule() == null) {
							/*
							 * a close project job without a rule is ignored
							 */
							return;
						}
						if (job.getRule().contains(fProject)) {
							// the current restore is canceled
							cancel();
						}
					}
				}

			};

			try {
				// The listener stays registered for the whole run and is removed in finally.
				Job.getJobManager().addJobChangeListener(listener);

				monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				monitor.subTask("Load from dictionary"); //$NON-NLS-1$

				// Passes the monitor to every project so elaboration reports progress to this job;
				// finally clears it again.
				setBuildProgressMonitor(monitor);

				// busy wait until enabled
				while (!Utils.isEnabled()) {
					// Polls every 100 ms; an interrupt ends the wait through the generic catch,
					// which only logs it.
					Thread.sleep(100);
				}

				boolean isRestored = false;

				ObjectionManager.getInstance().raise(Objection.PRE_RESTORE);

				new AutolinkWithoutLinksRestorer(fSingleLangProjects, fProject).run();

				CompileWaiversUtil.getInstance().setWaiversFile(fProject);
				
				ObjectionManager.getInstance().raise(Objection.BUILD_START);
				ObjectionManager.getInstance().raise(Objection.RESTORE_START);

				for (IRfSingleLangProject singleLangProject : fSingleLangProjects.values()) {

					// Only projects that restore() left PRE_RESTORED are moved to RESTORED and
					// restored; the state is set before restore is called.
					if (singleLangProject.getProjectState() == RfProjectState.PRE_RESTORED) {
						singleLangProject.setProjectState(RfProjectState.RESTORED);
						singleLangProject.restore(monitor);
						isRestored = true;
					}
				}

				// With nothing restored the job returns at once and skips elaboration; the finally
				// block still reports the status and raises RESTORE_DONE.
				if (!isRestored) {
					return Status.OK_STATUS;
				}

				// Elaborates across all projects, then fires the full-build event so listeners see
				// the restored model.
				restoreMixedLangProject(monitor);

				BuildEventManager.getInstance().fireFullBuild(fProject);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				Job.getJobManager().removeJobChangeListener(listener);
				// Reports a cancel when the monitor was cancelled, as after the close-project
				// listener cancels the job, and success otherwise, even after a logged exception.
				DVTBuildCancelManager.INSTANCE.updateBuildStatus(monitor.isCanceled()
						? IBuildDoneListener.BuildFinishReason.RESTORE_CANCEL
						: IBuildDoneListener.BuildFinishReason.RESTORE_SUCCES, fProject.getName());

				monitor.done();
				setBuildProgressMonitor(null);
				ObjectionManager.getInstance().raise(Objection.RESTORE_DONE);
			}
			return Status.OK_STATUS;
		}
	}

	/*
	 *  Clean the incremental delta containers of all single lang projects.
	 */
	public void cleanIncrementalDeltaContainer(){
		for(IRfSingleLangProject singleLangProject : getSingleLangProjects()){
			singleLangProject.cleanIncrementalDeltaContainer();
		}
	}

	/**
	 * Called by restore after all dictionary checks; false leaves every project NOT_RESTORED and
	 * schedules nothing.
	 */
	public abstract boolean tryToAcquireRestoreDbLocationLock();

	/**
	 * Receives the RestoreJob built at the end of a restore that passed every check.
	 */
	protected abstract void scheduleRestoreJob(Job restoreJob);

}
