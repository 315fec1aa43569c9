/*
 * Keeps each project's reflection data in step with builds and stores it on disk. Full and
 * incremental builds feed a module info into the project's reflection data. They then queue that
 * module info for one background thread, which writes it to its own file. writeRFDM stores the
 * whole module-info list and the identifier indexer, and restoreRfDm reads both back, deleting the
 * file when it cannot be deserialized as expected. postPluginStart must be called to start the
 * save thread; until then queued saves only pile up.
 */
package ro.evvono.edt.base.model.reflection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTMixedLangBuildListener;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.model.reflection.util.IdleHandler;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.IEBuildListener;
import ro.evvono.edt.base.model.IEModule;
import ro.evvono.edt.base.model.IEProject;

/**
 * Common methods for both Reflection Manager
 *
 */
public abstract class AbstractRfManagerCommon implements IDVTMixedLangBuildListener, IDVTRfManager, IEBuildListener {

    public static final int MAX_PROJECTS_CACHE_SIZE = 20;

    /**
     * Backed by a ConcurrentHashMap, so build callbacks on different threads can add and remove
     * entries without extra locking; fullBuild adds a project and postFullBuild removes it.
     */
    protected Set<IProject> activeProjects = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Sorting logic for IEModule infos
     */
    protected final Comparator<RfModule> moduleIndexComparator = (o1, o2) -> {
        // Orders by ascending module index: indices 2 and 5 give -1, and 5 and 2 give 1; equal
        // indices also give 1.
        if (o1.getModuleIndex() >= o2.getModuleIndex())
            return 1;
        else
            return -1;
    };

    /**
     * Unbounded, so add() does not fail when a build produces more pending saves than the save
     * thread has drained so far.
     */
    protected BlockingQueue<SaveModuleRunnable> saveQueue = new LinkedBlockingQueue<>();
    /**
     * Created in the constructor and started in postPluginStart; as the only consumer of saveQueue
     * it writes module files one at a time, in queue order.
     */
    private Thread saveThread;

    public AbstractRfManagerCommon() {
        // Each pass blocks in take until a save is queued, then runs it; any exception, including
        // an interrupt during take, is logged and ends the loop, so later queue entries are not
        // run.
        saveThread = new Thread(() -> {
            while (true) {
                try {
                    saveQueue.take().run();
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                    return;
                }
            }
        });
    }

    protected void postPluginStart() {
        // Must run only once, since Thread.start throws IllegalThreadStateException on a thread
        // that was already started.
        saveThread.start();

        // The listener does nothing on idle; it reports writes as done once the queue is empty,
        // which is already true while the last taken save is still being written.
        IdleHandler.addIdleListener(new IIdleListener() {
            @Override
            public void platformIsIdle() {
            }

            @Override
            public boolean isWriteDone() {
                return saveQueue.isEmpty();
            }
        });
    }

    public abstract IEPluginConfig getPluginConfig();

    @Override
    public RfProject getRfProject(IProject project) {
        // Passing true lets the mixed-language manager restore the project's saved data when
        // needed; the cast assumes the single-language project for this nature is an RfProject.
        return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(project, getPluginConfig().getNatureId(), true);
    }

    /**
     * Same lookup with restore disabled; the project clean uses it, so cleaning does not first
     * load a saved dictionary.
     */
    public RfProject getRfProjectWithoutRestore(IProject project) {
        RfMixedLangManager mixedLangManager = RfMixedLangManager.getInstance();
        return (RfProject) mixedLangManager.getRfSingleLangProject(project, getPluginConfig().getNatureId(), false);
    }

    public void writeRFDM(RfProject rfProject) {
        // A null path means no persistence location could be resolved, so nothing is written and
        // nothing is logged.
        String dmFileName = BuildConfigManager.resolvePersistencePath(rfProject.getProject(), getRFDMDirName(), false, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
        if (dmFileName == null)
            return;

        logToConsole(rfProject.getProject(), "Saving compilation dictionary ...", BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
        long saveTimeStart = System.currentTimeMillis();
        // 32 KiB buffer; try-with-resources closes both streams even on failure. The module list
        // is written first, then the indexer saves to its own store; a failure in either is logged
        // and the finished message is skipped.
        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(dmFileName), 32 * 1024);
                ObjectOutputStream oos = new ObjectOutputStream(os);) {

            writeObject(oos, rfProject);

            IdentifierIndexerManager.getInstance().getIndexer(
                    getPluginConfig().getIndexerClass(),
                    rfProject.getProject()).save(BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

            this.logToConsole(rfProject.getProject(), "Saving compilation dictionary finished [" + (System.currentTimeMillis() - saveTimeStart) + " ms]", BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("RfProject.writeRfDM()", e);
        }
    }

    /**
     * Prints only when the project has a directive string and the mode is REGULAR; it goes to the
     * build console when auto config is off and to the log otherwise.
     */
    private void logToConsole(IProject prj, String msg, BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper) {
        String buildConfigSL = BuildConfigManager.getDirectiveStringL(prj);

        if (buildConfigSL != null && modeWrapper.mode == BuildConfigManagerCommon.PersistenceMode.REGULAR) {
            if (DVTStartupConstants.autoConfigEnabled.get() == false) {
                DVTBuildConsoleRegistry.getConsole(prj).print(
                        msg,
                        DVTBuildConsoleCommon.MessageSink.CONSOLE);
            } else {
                DVTLogger.INSTANCE.logInfo(msg);
            }
        }
    }

    @Override
    public void clean(IDVTProject dvtProj) {
        // Returns quietly when the project cannot be mapped or has no Eclipse project, before the
        // indexer is touched.
        IEProject prj = getModelManager().toEProject(dvtProj);
        if (prj == null)
            return;
        if (prj.getProject() == null)
            return;

        // clean indexers
        IdentifierIndexerManager.getInstance().getIndexer(
                getPluginConfig().getIndexerClass(),
                prj.getProject()).clear();

        // cleanup compile information
        RfProject projectDM = getRfProjectWithoutRestore(prj.getProject());
        // A null here means no reflection data exists yet; the indexer has already been cleared
        // above either way.
        if (projectDM == null)
            return;

        projectDM.clean();

        // Garbage collection is requested only when memory statistics are enabled; any exception
        // from it is ignored so cleaning still completes.
        try {
            if (MemUtils.collectMemoryStatistics) {
                MemUtils.collectGarbage();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void fullBuild(DVTFileInfo file) {
        // The module info is used without a null check, so the model manager must map every
        // full-build file.
        EModuleInfo moduleInfo = getModelManager().toEModuleInfo(file);

        IProject project = moduleInfo.getProject();
        if (project == null)
            return;

        if (!activeProjects.contains(project))
            activeProjects.add(project);

        RfProject rfProject = getRfProject(project);
        if (rfProject == null)
            return;

        // Builds the module into the project's reflection data before the save is queued, so the
        // queued module info reflects this build.
        rfProject.build(moduleInfo, false, true);

        // Name-checker problems are reported with mode 1 only outside SDL mode and only with auto
        // config on; incrementalBuild uses mode 0 and does not check auto config.
        if (!rfProject.isInSDLMode()
                && DVTStartupConstants.autoConfigEnabled.get()) {
            getPluginConfig().getNameCheckerWarningsManager().reportProblems(1, moduleInfo, project);
        }

        // queue the task for later execution
        saveQueue.add(new SaveModuleRunnable(project, moduleInfo));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postIncrementalBuild(DVTFileInfo fileInfo) {
        // not interested
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postBuildConfigIncrementalBuild(IProject prj) {
        // not interested
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> filesCompiled) {
        // not interested
    }

    @Override
    public void postFullBuild(IDVTProject dvtProject, boolean registerNamesInEditors) {
        IProject prj = dvtProject.getProject();
        // Removed in both branches below, so a project leaves the active set once its full build
        // ends.
        activeProjects.remove(prj);

        IEProject eprj = getModelManager().toEProject(dvtProject);
        // Without name registration, all build data is dropped through the project clean;
        // otherwise the project's reflection data finishes its full build.
        if (registerNamesInEditors == false) {
            // cleanup any RFDM or information used during the build
            clean(eprj);
        } else {
            RfProject project = getRfProject(prj);
            // getRfProject may return null here, in which case there is nothing to finish.
            if (project == null)
                return;
            project.postFullBuild(true, true);
        }

    }

    /**
     * The file name is the hex hash code of the parser path, then "_" and the module index, for
     * example hash 255 and index 7 give "ff_7"; a null path skips the save.
     */
    private final void saveModuleInfo(IProject prj, EModuleInfo moduleInfo) {
        ParserPath fullPath = moduleInfo.getParserPath();
        String dmFileName = BuildConfigManager.resolvePersistencePath(prj, Integer.toHexString(fullPath.hashCode()) + "_" + moduleInfo.getModuleIndex(), false, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
        if (dmFileName == null)
            return;

        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(dmFileName), 32 * 1024);
                ObjectOutputStream oos = new ObjectOutputStream(os);) {
            oos.writeObject(moduleInfo);
        } catch (Exception e) {
            // Failures are logged with the module's parser path and not retried; the save thread
            // goes on to the next entry.
            DVTLogger.INSTANCE.logError("Error saving module '" + moduleInfo.getParserPath() + "' ", e);
            return;
        }
    }

    @Override
    public void postMixedLangFullBuildPreElab(IProject project) {
        RfProject rfProject = getRfProject(project);
        if (rfProject == null)
            return;

        // Hands the end of the mixed-language full build to the project's reflection data, before
        // elaboration.
        rfProject.postMixedLangFullBuild();
    }

    @Override
    public void postMixedLangIncrementalBuildPreElab(IProject prj, Map<LanguageKind, Set<FileCompileInfo>> filesCompiled, Set<String> skippedModules) {
        RfProject rfProject = getRfProject(prj);
        if (rfProject == null)
            return;

        // Only the files compiled for this plugin's language kind are passed; Map.get gives null
        // when the map has no entry for that kind, and that null is passed on.
        rfProject.postMixedLangIncrementalBuild(filesCompiled.get(getPluginConfig().getLanguageKind()), skippedModules);
    }

    @Override
    public void clean(IDVTFile file) {
        // The module is used without a null check; getRfProject may restore saved data before the
        // module is cleaned.
        IEModule mod = getModelManager().toEModule(file);

        IProject prj = mod.getFile().getProject();
        if (prj == null)
            return;

        RfProject rfProject = getRfProject(prj);
        if (rfProject == null)
            return;

        rfProject.clean(mod);
    }

    @Override
    public void remove(IDVTFile file) {
        IEModule mod = getModelManager().toEModule(file);

        IProject prj = mod.getFile().getProject();
        if (prj == null)
            return;

        RfProject rfProject = getRfProject(prj);
        if (rfProject == null)
            return;

        // After the module leaves the reflection data, an incremental build is fired for the
        // project.
        rfProject.removeModule(mod);

        // fire incremental build
        BuildEventManager.getInstance().fireIncrementalBuild(prj, null, null);
    }

    @Override
    public void performExtendedChecks(IProject project, ChecksKindWrapper checksKindWrapper) {
        //not interested
    }

    /**
     * Carries one project and module info from a build callback to the save thread.
     */
    class SaveModuleRunnable implements Runnable {

        private IProject project;
        private EModuleInfo moduleInfo;

        public SaveModuleRunnable(IProject proj, EModuleInfo modInfo) {
            project = proj;
            moduleInfo = modInfo;
        }

        @Override
        public void run() {
            // The AST is cleared after the write attempt, whether it succeeded or not, to free
            // memory; the module info itself stays referenced by the project.
            saveModuleInfo(project, moduleInfo);
            // the current version is saved
            // remove the buffer to let the GC do his job
            moduleInfo.setModuleAST(null);
        }

    }

    @Override
    public void incrementalBuild(DVTFileInfo file) {
        EModuleInfo module = getModelManager().toEModuleInfo(file);

        IProject project = module.getProject();
        if (project == null)
            return;

        RfProject rfProject = getRfProject(project);
        if (rfProject == null)
            return;

        // isSaveRFDM decides both the last build flag and whether this module is queued for saving
        // below.
        boolean is_init_build = module.isSaveRFDM();

        rfProject.build(module, true, is_init_build);

        // Unlike fullBuild, the name checker runs here whatever the auto config setting.
        if (!rfProject.isInSDLMode()) {
            getPluginConfig().getNameCheckerWarningsManager().reportProblems(0, module, project);
        }

        // SLN mode picks the SLN language problem category; otherwise the E language category's
        // updater refreshes the project's problems.
        boolean isSlnMode = rfProject.isInSLNMode();
        // refresh the problems of the active category
        String category = isSlnMode ? EProblemCategories.slnLanguageCategory.getId() : EProblemCategories.eLanguageCategory.getId();
        DVTProblemsUiUpdaterRegistry.getUpdater(category).updateProject(project);

        if (is_init_build) {
            // queue the task for later execution
            saveQueue.add(new SaveModuleRunnable(project, module));
        }
    }

    /**
     * Loads the old RF DM from the given project
     *
     * @param rfProject The reflection project
     * @return <code>true</code> if the RF DM was loaded with success,
     * <code>false</code> otherwise
     */
    public boolean preRestoreRfProject(RfProject rfProject) {
        // Returns false without reading disk for a project that is missing, closed or not
        // accessible; any exception is logged and also gives false.
        try {
            IProject prj = rfProject.getProject();
            if (prj.exists() == false || prj.isOpen() == false
                    || prj.isAccessible() == false) {
                return false;
            }

            return restoreRfDm(rfProject);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Restores the serialized full build module infos and the identifier
     * indexer from disk.
     *
     * @return <code>true</code> the restoration process was done with success
     */
    @SuppressWarnings("unchecked")
    private boolean restoreRfDm(RfProject rfProject) {
        IProject prj = rfProject.getProject();

        // Problems are cleared and waivers loaded even when no saved file exists and the restore
        // then returns false.
        DVTProblemManager.getInstance().clearProblems(prj);

        // add support for waivers
        CompileWaiversManager.INSTANCE.loadWaivers(prj);

        DVTNature.isDvtProject(prj);

        // A null path or a path that is not a regular file means nothing to restore; nothing is
        // deleted in that case.
        String dmFileName = BuildConfigManager.resolvePersistencePath(prj, getRFDMDirName(), true, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
        if (dmFileName == null)
            return false;

        File dmFile = new File(dmFileName);
        if (dmFile.isFile() == false) {
            return false;
        }

        try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(dmFile),
                32 * 1024);
                ObjectInputStream ois = new ObjectInputStream(is);) {

            Object oobj = ois.readObject();
            // The unchecked cast does not check the elements; a stored object that is not a List
            // fails with ClassCastException when passed to the setter.
            rfProject.setFullBuildModuleInfos((List<EModuleInfo>) oobj);

            // The indexer is loaded only after the module list was read, so a failed list read
            // leaves the indexer unloaded.
            IdentifierIndexerManager.getInstance().getIndexer(
                    getPluginConfig().getIndexerClass(),
                    rfProject.getProject()).load(BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

        } catch (OptionalDataException | InvalidClassException
                | ClassNotFoundException | ClassCastException e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()", e);
            deleteRfDm(prj);
            return false;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes the entire 'fullBuildModuleInfos'
     *
     * @param oos ObjectOutputStream to which the data is written
     * @param project rf project to be persisted
     * @throws IOException
     */
    public void writeObject(ObjectOutputStream oos, RfProject project) throws IOException {
        // Writes the whole list as one object, read back by the single readObject in restoreRfDm.
        oos.writeObject(project.getFullBuildModuleInfos());
    }

    protected AbstractEModelManager getModelManager() {
        return getPluginConfig().getEModelManager();
    }

    /**
     * @return Returns the directory name in which the RF DM file is serialized
     * on disk for each project
     */
    public abstract String getRFDMDirName();

    /**
     * Called by restoreRfDm when the saved file has a format problem while deserializing.
     */
    protected abstract void deleteRfDm(IProject prj);

}
