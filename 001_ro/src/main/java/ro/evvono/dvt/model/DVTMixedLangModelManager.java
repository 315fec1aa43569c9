package ro.evvono.dvt.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * Dispatches model events to the registered per-language model managers.
 * <p>
 * This manager is also responsible for notifying the listeners about events that
 * occur.
 * 
 */
public class DVTMixedLangModelManager {

    /**
     * Eclipse ListenerList ignores duplicate listeners, and getListeners returns an array that is
     * safe to iterate while listeners are added or removed.
     */
    private ListenerList buildDoneListeners = new ListenerList();

    private ListenerList buildStatusListeners = new ListenerList();

    private ListenerList xvmFactoryInitListeners = new ListenerList();

    /**
     * Adds a listener to notify when build is finished.
     * 
     */
    public void addBuildDoneListener(IBuildDoneListener buildListener) {
        buildDoneListeners.add(buildListener);
    }

    /**
     * Removes a listener from notify when build is finished.
     * 
     */
    public void removeBuildDoneListener(IBuildDoneListener buildListener) {
        buildDoneListeners.remove(buildListener);
    }

    /**
     * Adds a listener to notify when build is disabled/enabled.
     * 
     */
    public void addBuildStatusListener(IBuildStatusListener buildListener) {
        buildStatusListeners.add(buildListener);
    }

    /**
     * Removes a listener from notifying when build is disabled/enabled.
     * 
     */
    public void removeBuildStatusListener(IBuildStatusListener buildListener) {
        buildStatusListeners.remove(buildListener);
    }

    /**
     * Adds a listener to notify when XVM Factory is initialized.
     * 
     */
    public void addXvmFactoryInitListener(IXvmFactoryInitListener l) {
        xvmFactoryInitListeners.add(l);
    }

    /**
     * Removes a listener from notifying when XVM Factory is initialized.
     * 
     */
    public void removeXvmFactoryInitListener(IXvmFactoryInitListener l) {
        xvmFactoryInitListeners.remove(l);
    }

    /**
     * Returns listeners registered for XVM Factory initialization
     * 
     * @return the registered listeners
     */
    public ListenerList getXvmFactoryInitListeners() {
        return xvmFactoryInitListeners;
    }

    /**
     * Notifies all registered listeners that a build finished.
     * 
     */
    public void fireBuildDone(IBuildDoneListener.BuildFinishReason finishReason, String message) {
        for (Object buildDoneListener : buildDoneListeners.getListeners()) {

            // One failing listener is logged and the remaining listeners are still notified.
            try {
                ((IBuildDoneListener) buildDoneListener).buildDone(finishReason, message);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }

    //Singleton stuff below
    private volatile static DVTMixedLangModelManager instance = null;
    private static final Object instanceLock = new Object();

    /**
     * Returns the only instance of this class.
     * 
     * @return the instance
     */
    public static DVTMixedLangModelManager getInstance() {
        // Double-checked locking; the volatile field ensures other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new DVTMixedLangModelManager();
                }
            }
        }
        return instance;
    }

    // ***********************************************************
    //         M U L T I - L A N G U A G E   S P E C I F I C 
    // ***********************************************************
    // The modelManagers list holds the registered DVTModelManager instances.
    // All other methods (build/model/etc) are dispatchers to inner managers.
    private List<DVTModelManager> modelManagers = new ArrayList<>();

    /**
     * Registers the given model manager to start receiving calls.
     *
     * @param modelManager {@link DVTModelManager} to register.
     */
    public synchronized void registerModelManager(DVTModelManager modelManager) {
        // Duplicates are ignored. The list is re-sorted by ascending priority on every call, so
        // lower priority values dispatch first.
        if (!modelManagers.contains(modelManager)) {
            modelManagers.add(modelManager);
        }

        // make sure model managers are always sorted in the registered list when updates are done
        Collections.sort(modelManagers, (m1, m2) -> m1.getPriority() - m2.getPriority());
    }

    /**
     * Copies the list under the lock so dispatch loops can run unlocked while managers register.
     */
    private synchronized DVTModelManager[] snapshotModelManagers() {
        DVTModelManager[] mgrs = new DVTModelManager[modelManagers.size()];
        return modelManagers.toArray(mgrs);
    }

    // ***********************************************************
    // Notifier methods (these are called every time a listened event occurs)
    // ***********************************************************
    /**
     * An event: updates the models of every registered manager for changed files.
     *
     * @param project the project the file changes are related to.
     * @param deltas  changes that triggered this update.
     */
    public void updateModelsForChangedFiles(IProject project, Map<LanguageKind, Set<FileCompileInfo>> deltas) {
        DVTModelManager[] mgrs = snapshotModelManagers();
        // update models for changed files declared in a project
        for (DVTModelManager modelMgr : mgrs) {
            modelMgr.fireMixedIncrementalBuild(project, deltas);
        }
    }

    /**
     * An event: triggered whenever an incremental build occurs for a set of
     * changed files.
     * 
     * @param changedFiles
     *            files which have changed since last build.
     */
    public void incrementalBuild(IProject project,
            Map<LanguageKind, Set<FileCompileInfo>> changedFiles, IncrementalElaborationKind incrementalElaborationKind) {
        Set<String> changedClasses = new HashSet<String>();
        // Phases run before listeners are fired, so listeners see the filled changedClasses set.
        runIncrementalPhases(project, changedFiles, changedClasses, incrementalElaborationKind);
        BuildEventManager.getInstance().fireIncrementalBuild(project, changedFiles, changedClasses);
        // Problems are refreshed here only when there is no global precompile.
        if (BuildConfigManager.getPrecompileGlobalMode(project) == BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE) {
            DVTProblemManager.getInstance().refreshProblems(project);
        }
    }

    /**
     * Runs the incremental work phases of every registered model manager and
     * triggers the incremental elaboration between phases when Verilog or VHDL
     * files have changed.
     * @param project
     * @param changedFiles
     * @param changedClasses
     */
    private void runIncrementalPhases(IProject project,
            Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
            Set<String> changedClasses, IncrementalElaborationKind incrementalElaborationKind) {
        DVTModelManager[] mgrs = snapshotModelManagers();

        // first, run the incremental phase before elaboration of every registered model manager
        for (DVTModelManager mgr : mgrs) {
            mgr.fireMixedIncrementalBuildPreElab(project, changedFiles, changedClasses);
        }

        // run incremental elaboration to perform resolution based on changed files
        Set<FileCompileInfo> changedV = changedFiles != null ? changedFiles.get(LanguageKind.VLOG) : null;
        Set<FileCompileInfo> changedVhdl = changedFiles != null ? changedFiles.get(LanguageKind.VHDL) : null;
        // Elaboration is skipped unless Verilog or VHDL files changed; a null map or empty sets
        // skip it as well.
        if ((changedV != null && !changedV.isEmpty()) || (changedVhdl != null && !changedVhdl.isEmpty())) {
            RfMixedLangManager.getInstance().incrementalElaborate(project, incrementalElaborationKind);
        }

        // now run the phase after elaboration of every manager
        for (DVTModelManager mgr : mgrs) {
            mgr.fireMixedIncrementalBuildPostElab(project, changedFiles, changedClasses);
        }
    }


    /**
     * An event: triggered whenever a project is cleaned and the model remains
     * empty.
     * 
     * @param project
     *            the project to clean.
     */
    public void projectCleaned(IProject project) {
        // clean the model in every registered manager
        DVTModelManager[] mgrs = snapshotModelManagers();

        for (DVTModelManager mgr : mgrs) {
            mgr.cleanProject(project);
        }

        DVTProblemManager.getInstance().refreshProblems(project);
    }

    /**
     * An event: triggered when a full build is done for a project.
     * 
     * Runs elaboration on the whole project, notifies the build event listeners
     * and refreshes the problems.
     * 
     * @param project the project to elaborate and refresh.
     */
    protected void onFullBuildDone(IProject project) {
        // Elaboration must finish before listeners are fired and problems are refreshed.
        fullElaborate(project);
        BuildEventManager.getInstance().fireFullBuild(project);
        DVTProblemManager.getInstance().refreshProblems(project);
    }

    /**
     * Runs a full elaboration for the given project.
     * Internal managers are first notified for full build elaboration,
     * and then the full elaborate pass is run and followed by the last
     * manager stage.
     * @param project
     */
    private void fullElaborate(IProject project) {
        // first, run the first stage of every model manager
        DVTModelManager[] mgrs = snapshotModelManagers();

        for (DVTModelManager mgr : mgrs) {
            mgr.fireMixedFullBuildPreElab(project);
        }

        // fully elaborate
        RfMixedLangManager.getInstance().elaborate(project, true, false);

        // run the last stage of every model manager
        for (DVTModelManager mgr : mgrs) {
            mgr.fireMixedFullBuildPostElab(project);
        }
    }

    /**
     * An event: triggered notify that enable checks have been changed and the
     * internal model has to be updated.
     */
    public void checksChanged(IProject project,
            ChecksKindWrapper changes) {
        DVTModelManager[] mgrs = snapshotModelManagers();

        // update model for changed checks
        for (DVTModelManager modelMgr : mgrs) {
            modelMgr.fireExtendedChecks(project, changes);
        }

        // update problems
        DVTProblemManager.getInstance().refreshProblems(project);
    }

    /**
     * Fires an event and notifies all registered listeners that the build has been enabled or disabled.
     * 
     */
    public void fireBuildStatus(boolean enabled) {
        // Passes 1 for enabled and 0 for disabled. Unlike fireBuildDone, an exception here stops
        // the loop.
        for (Object buildListener : buildStatusListeners.getListeners()) {
            ((IBuildStatusListener) buildListener).onStatusChanged(enabled ? 1 : 0);
        }
    }

}
