/*
 * Singleton that connects MSDL build events to per-project RfProject reflection models and their
 * on-disk persistence. Each build callback resolves the file's module info and project, fetches
 * the RfProject through RfMixedLangManager, and delegates the build, clean or removal to it.
 * Whole-project state is saved and loaded as three serialized objects in a fixed order, followed
 * by the identifier index. Per-file module info is queued on a bounded pipe and written by one
 * background thread started in init. fullBuildProjectLockMap records projects that have gone
 * through fullBuild; a project in that set gets no rebuild prompt when restored data cannot be
 * deserialized.
 */
package ro.evvono.msdldt.model.reflection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.model.reflection.util.IdleHandler;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.msdldt.model.IMSDLModule;
import ro.evvono.msdldt.model.IMSDLProject;
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.MSDLModule;
import ro.evvono.msdldt.model.indexer.IdentifierIndexer;
import ro.evvono.msdldt.model.persistence.Persistence;

public class RfManager extends RfManagerCommon {

    /** The singleton instance */
    private static volatile RfManager instance;

    /** Set of Projects which have a lock on them due to at least one File waiting for Dictionary Build 
     * @see RfManager#fullBuild(DVTFileInfo) 
     * @see RfManager#postFullBuild(IDVTProject, boolean)*/
    private Set<IProject> fullBuildProjectLockMap = Collections.newSetFromMap(new ConcurrentHashMap<IProject, Boolean>());
    
    /** Pipe for saving module-specific RfDM data */
    private BlockingQueue<SaveModuleRunnable> saveModuleInfoPipe = new ArrayBlockingQueue<SaveModuleRunnable>(500);
    
    /** A separate thread to access the {@link #saveModuleInfoPipe} FIFO */
    private Thread saveModuleInfoThread = new Thread() {
        
        // take blocks until a save is queued, so saves run one at a time in FIFO order. Any
        // exception, including an interrupt while waiting, is logged and ends the loop, and the
        // thread exits.
        public void run() {
            while (true) {
                try {
                    SaveModuleRunnable runnable = saveModuleInfoPipe.take();
                    runnable.run();
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                    break;
                }
            }
        }
    };

    /** An instance to obtain a thread-safe behavior of the singleton {@link RfManager} */
    private static final Object syncInstance = new Object();

    /**
     * Return the singleton instance of the {@link RfManager}.
     *
     * @return the singleton instance of the {@link RfManager}
     */
    public static final RfManager getInstance() {
        // Double-checked locking on the volatile field means the lock is taken only until the
        // instance exists. init runs inside the lock exactly once, so the save thread is started
        // only once.
        if (instance == null) {
    		synchronized(syncInstance) {
    			if (instance == null) {
    				final RfManager manager = new RfManager();
    				instance = manager;
    				instance.init();
    			}
    		}
    	}
        return instance;
    }

    /**
     * init must run only once, because Thread.start throws IllegalThreadStateException if called
     * on an already started thread.
     */
    protected void init() {
        saveModuleInfoThread.start();
        
        IdleHandler.addIdleListener(new IIdleListener() {
            // Idle notifications need no action here; the listener exists only to report write
            // state.
            public void platformIsIdle() {
            }

            public boolean isWriteDone() {
                // Writes count as done as soon as the pipe holds no queued saves.
                return RfManager.this.saveModuleInfoPipe.isEmpty();
            }
        });
    }

    /**
     * This name selects the persistence location; initRFDM and writeRFDM use that location as a
     * single file, not as a directory.
     */
    public String getRFDMDirName() {
        return "pss_rfdm";
    }

    /**
     * Check if the project has a corresponding saved dictionary on disk.
     * 
     * @param project
     *            the {@link IProject} to check.
     * @return true iff there is a saved dictionary
     */
    public boolean hasDictionary(IProject project) {
        // File.exists is true for a file or a directory at that path. Any failure while resolving
        // the location is logged and reported as no dictionary.
        try {
            String dirName = BuildConfigManager.getModelPersistenceLocation(project, getRFDMDirName(), true,
                    BuildConfigManagerCommon.PersistenceModeWrapper.regular() /*persistent*/);
            File dir = new File(dirName);
            return dir.exists();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Restores a {@link RfProject} from a saved dictionary (cache).
     * If the returned value is false, this means that the restore failed.
     * @param rfProject
     * 				the {@link RfProject} to be restored
     */
    public boolean preRestoreRfProject(RfProject rfProject) {
        // The project must exist, be open and be accessible. If any check fails or an exception is
        // thrown, the result is false and nothing is read.
        try {
            IProject project = rfProject.getProject();
            if (!project.exists()) {
                return false;
            } else if (!project.isOpen()) {
                return false;
            } else if (!project.isAccessible()) {
                return false;
            }
            return initRFDM(rfProject);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return false;
    }

    /**
     * Waivers are reset and reloaded from disk, and the deprecated project is updated, before the
     * cache is read. These steps take effect even when the read fails.
     */
    private boolean initRFDM(RfProject rfProject) {
        IProject project = rfProject.getProject();
        
        // clear waivers in RAM:
        DVTProblemManager.getInstance().clearWaivers(project);
        // load waivers from disk in RAM:
        CompileWaiversManager.INSTANCE.loadWaivers(project);        
        // update deprecated project:
        DVTNature.updateDeprecatedProject(project);
        
        try {
            String dirPath = BuildConfigManager.getModelPersistenceLocation(project, getRFDMDirName(), true,
                    BuildConfigManagerCommon.PersistenceModeWrapper.regular() /*persistent*/);
            if (dirPath == null) {
                return false;
            }

            File dirFile = new File(dirPath);
            // A missing cache, or a path that is a directory, returns false quietly, with no
            // dialog.
            if (!dirFile.isFile()) {
                return false;
            }
            try (InputStream if1 = new FileInputStream(dirFile)) {
                // A 32 KB buffer reduces the number of small reads made by deserialization.
                BufferedInputStream bif = new BufferedInputStream(if1, 32768);
                try (ObjectInputStream ois = new ObjectInputStream(bif)) {
                    {
                        // Reads must follow the order used in writeRFDM: file infos, project
                        // content, compiled files. The list cast is unchecked, so a wrong element
                        // type only fails later, when an element is used.
                        Object readObject = ois.readObject();
                        rfProject.setFullBuildFileInfos((List<MSDLFileInfo>) readObject);
                    }
                    {
                        Object readObject = ois.readObject();
                        rfProject.setRfProjectContent((IRfProjectContent) readObject);
                    }
                    {
                        Object readObject = ois.readObject();
                        rfProject.setRfCompiledFiles((RfCompiledFiles) readObject);
                    }
                }
            }
            
            // The identifier index is read only after all three objects have loaded, so a failed
            // object read leaves the index unread.
            IIdentifierIndexerExtension indexerExt = IdentifierIndexerManager.getInstance().getProjectIndexer(
                    IdentifierIndexer.class, rfProject.getProject());
            indexerExt.read(BuildConfigManagerCommon.PersistenceModeWrapper.regular());
            
            return true;
        } catch (OptionalDataException e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()", e);
            openRebuildDialog(project);
        } catch (InvalidClassException e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()", e);
            openRebuildDialog(project);
        } catch (ClassNotFoundException e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()", e);
            openRebuildDialog(project);
        } catch (ClassCastException e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()", e);
            openRebuildDialog(project);
        } catch (FileNotFoundException e) {
            // A file vanishing after the isFile check, a very deep object graph, or any other
            // error is only logged by message, with no rebuild prompt.
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()" + e.getMessage());
        } catch (StackOverflowError e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()" + e.getMessage());
        }catch (Exception e) {
            DVTLogger.INSTANCE.logError("RfProject.initRfDM()" + e.getMessage());
        }
        return false;
    }

    /**
     * Writes a {@link RfProject} to disk.
     * @param rfProject
     * 				the {@link RfProject} to be written
     */
	public void writeRFDM(RfProject rfProject) {
        String tempFile;
        try {
            // Objects are written in the exact order initRFDM reads them. Any exception is logged
            // and not rethrown, and it also skips the index write that follows.
            tempFile = BuildConfigManager.getModelPersistenceLocation(rfProject.getProject(), getRFDMDirName(), false,
                    BuildConfigManagerCommon.PersistenceModeWrapper.regular() /*persistent*/);
            if (tempFile == null) {
            	return;
            }
            // FileOutputStream truncates an existing cache, so a write that fails partway leaves a
            // partial file, which the next initRFDM reports as an error.
            try (OutputStream of = new FileOutputStream(tempFile)) {
                BufferedOutputStream bof = new BufferedOutputStream(of, 32768);
                // Closing the object stream flushes the buffer, so the cache is complete before
                // the identifier index is written.
                try (ObjectOutputStream oos = new ObjectOutputStream(bof)) {
                    oos.writeObject(rfProject.getFullBuildFileInfos());
                    oos.writeObject(rfProject.getRfProjectContent());
                    oos.writeObject(rfProject.getRfCompiledFiles());
                }
            }
            IIdentifierIndexerExtension indexerExt = IdentifierIndexerManager.getInstance().getProjectIndexer(
                    IdentifierIndexer.class, rfProject.getProject());
            indexerExt.write(BuildConfigManagerCommon.PersistenceModeWrapper.regular(), rfProject);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("RfProject.writeRfDM()", e);
        }
    }

    private void openRebuildDialog(final IProject project) {
        // A project in the lock map gets no prompt at all.
        if ( fullBuildProjectLockMap.contains(project)) {
            return;
        }
        // asyncExec queues the dialog on the UI thread, so a restore running on a build thread
        // does not wait for the user.
        PlatformUI.getWorkbench().getDisplay().asyncExec(
                new Runnable() {
                    public void run() {
                        String message = "DVT version changed. It is recommended to rebuild '"
                                + project.getName() + "' project for refreshing dictionary, errors etc.";
                        MessageDialog errordialog = new MessageDialog(
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                "DVT Version Changed", null, message, MessageDialog.WARNING, new String[] {
                                        "Rebuild Now", "Later" }, 0);
                        // Index 0 is the "Rebuild Now" button and also the default button; closing
                        // the dialog returns a value handled by the default case.
                        switch (errordialog.open()) {
                        case 0: // Rebuild Project Now
                            // Recheck that we didn't receive any notifications in the meantime
                            if (fullBuildProjectLockMap.contains(project)) {
                                return;
                            }
                            DVTBuildUtils.runInternalBuilder(project);
                            break;
                        case 1: // Don't Do Anything - Just Close
                            break;
                        default:
                            break;
                        }
                    }
                });
    }
    
    /**
     * Saves the module info of a file; queued on the {@link RfManager#saveModuleInfoPipe}
     * and run by the save thread.
     */
    class SaveModuleRunnable implements Runnable {
        
        /**
         * The project whose persistence location receives the saved module info.
         */
        private IProject project;
        
        private MSDLFileInfo info;
        
        /**
         * Holds only references; the info object is serialized later on the save thread, so the
         * state written is its state at that later time.
         */
        public SaveModuleRunnable(IProject project, MSDLFileInfo info) {
            this.project = project;
            this.info = info;
        }
        
        public void run() {
            // Runs on the background save thread, never on the thread that queued it.
            saveModuleInfo(project, info);
        }
    }

    /**
     * Performs the write of the {@link MSDLFileInfo} object to save the module info.
     * 
     * @param fileInfo the {@link MSDLFileInfo} instance to be saved.
     */
    private final void saveModuleInfo(IProject project, MSDLFileInfo fileInfo) {
        // The file name is the hex hash of the parser path, then "_", then the file index; for
        // example, hash 255 and index 3 give "ff_3". Any failure is logged together with the
        // parser path.
        ParserPath parserPath = fileInfo.getParserPath();
        try {
            String tempFile = BuildConfigManager.getModelPersistenceLocation(project, 
                    Integer.toHexString(parserPath.hashCode()) + "_" + fileInfo.getFileIndex(),
                    false, BuildConfigManagerCommon.PersistenceModeWrapper.regular() /*persistent*/);
            if (tempFile == null) {
                return;
            }
            try (OutputStream of = new FileOutputStream(tempFile)) {
                BufferedOutputStream bof = new BufferedOutputStream(of, 32768);
                try (ObjectOutputStream oos = new ObjectOutputStream(bof)) {
                    // The whole MSDLFileInfo is serialized, so every object it references must
                    // also be Serializable.
                    oos.writeObject(fileInfo);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Error saving module '" + fileInfo.getParserPath() + "' ", e);
        }
    }
    
    public final RfProject getRfProjectWithoutRestore(IProject resource) {
        // Asks RfMixedLangManager not to restore, so clean can find an already loaded project
        // without loading it from disk first.
        RfProject result = (RfProject)RfMixedLangManager.getInstance().getRfSingleLangProject(
                resource, "ro.evvono.msdldt.msdlnature", /*restore*/false);
        return result;
    }

    /**
     * @param dvtFileInfo
     */
    public final void fullBuild(DVTFileInfo dvtFileInfo) {
        // The module info is assumed non-null; only its project is checked for null.
        MSDLFileInfo info = MSDLModelManager.getInstance().getModuleInfo(dvtFileInfo);
        IProject resource = info.getProject();
        if (resource == null) {
            return;
        }
        // full build the rf module:
        if ( ! fullBuildProjectLockMap.contains(resource)) {
            // The concurrent set makes add safe from several build threads, and a repeated add has
            // no effect.
            fullBuildProjectLockMap.add(resource);
        }
        RfProject rfProject = getRfProject(resource);
        if (rfProject == null) {
            return;
        }
        // The full (non-incremental) build path is taken here.
        rfProject.build( info, /*incremental*/false);
        // store the module info (if requested):
        boolean saveRFDM = info.isSaveRFDM();
        if (saveRFDM) {
            // Saving is handed off to the background thread; put() waits while 500 saves are already
            // pending.
            try {
                saveModuleInfoPipe.put(new SaveModuleRunnable(resource, info));
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the save for this file is
                // dropped.
                Thread.currentThread().interrupt();
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }
    
    /**
     * @param dvtFileInfo
     */
    public final void incrementalBuild(DVTFileInfo dvtFileInfo) {
        // Unlike fullBuild, an incremental build does not add the project to the lock map.
        MSDLFileInfo info = MSDLModelManager.getInstance().getModuleInfo(dvtFileInfo);
        IProject resource = info.getProject();
        if (resource == null) {
            return;
        }
        // incremental build the rf module:
        RfProject rfProject = getRfProject(resource);
        if (rfProject == null) {
            return;
        }
        rfProject.build( info, /*incremental*/true);
        // store the module info (if requested):
        boolean saveRFDM = info.isSaveRFDM();
        if (saveRFDM) {
            // Unlike put in fullBuild, add does not wait. It throws IllegalStateException when the
            // pipe already holds 500 pending saves.
            saveModuleInfoPipe.add(new SaveModuleRunnable(resource, info));
        }
    }

    /**
     * @param dvtFileInfo
     */
    public final void postIncrementalBuild(DVTFileInfo dvtFileInfo) {
        MSDLFileInfo info = MSDLModelManager.getInstance().getModuleInfo(dvtFileInfo);
        IProject resource = info.getProject();
        if (resource == null) {
            return;
        }
        // post incremental build the rf module:
        RfProject rfProject = getRfProject(resource);
        if (rfProject == null) {
            return;
        }
        // Runs after incrementalBuild for the same file; it also returns early if the project or
        // RfProject cannot be found.
        rfProject.postIncrementalBuild( info);
    }
    
    public final void clean(IDVTProject project) {
        // A null IDVTProject cannot be passed on by postFullBuild, so the null check on the MSDL
        // project is what guards clean.
        IMSDLProject msdlProject = MSDLModelManager.getInstance().getIMSDLProject(project);
        if (msdlProject == null) {
            return;
        }
        IProject resource = msdlProject.getProject();
        if (resource == null) {
            return;
        }
        
        //clear the identifiers index
        IdentifierIndexerManager.getInstance()
                .getProjectIndexer(IdentifierIndexer.class, msdlProject.getProject()).clean();

        RfProject rfProject = 
            getRfProjectWithoutRestore(msdlProject.getProject());
        if (rfProject == null) {
            return;
        }
        rfProject.clean();
        try {
            // GC is forced only when memory statistics are collected, and any error from it is
            // ignored.
            if (MemUtils.COLLECT_STATS) {
                MemUtils.forceGC();
            }
        } catch (Exception e) {
            // ignore errors on forcing a GC
        }
    }

    /**
     * Removes a {@link IDVTFile} from the set of files maintained by RF.
     * 
     * @param dvtFile The {@link IDVTFile} to remove.
     */
    public final void remove(IDVTFile dvtFile) {
        IMSDLModule pssFile = MSDLModelManager.getInstance().getIMSDLModule(dvtFile);
        // Like clean(IDVTFile), returns when the module lookup finds no entry.
        if (pssFile == null) {
            return;
        }
        IProject resource = pssFile.getFile().getProject();
        RfProject rfProject = getRfProject(resource);
        if (rfProject == null) {
            return;
        }
        // The build event manager is notified only after a successful removal, with null for both
        // extra arguments.
        rfProject.remove(pssFile);

        // notify the build event manager to refresh.
        BuildEventManager.getInstance().notifyIncrementalBuild(resource, null, null);
    }

    public final void postFullBuild(IDVTProject project, boolean success) {
        IMSDLProject msdlProject = MSDLModelManager.getInstance().getIMSDLProject(project);
        IProject resource = project.getProject();
        // A failed full build wipes the whole project model instead of running post-build steps.
        if (!success) {
            // the check of the resource for null is in this method
            clean(msdlProject);
            return;
        }
        if (resource == null) {
            return;
        }
        RfProject rfProject = getRfProject(resource);
        if (rfProject == null) {
            return;
        }
        // Both elaboration and the unpopulate/unelaborate pass are requested after every
        // successful full build.
        rfProject.postFullBuild(/*elabRun*/true, /*runUnpopulateAndUnelab*/true);
    }
    
    /**
     * Empty body, so changes to the active test have no effect here.
     */
    public final void activeTestChangedNotification(IProject resource) {
    }
    
    public final void clean(IDVTFile dvtFile) {
        IMSDLModule eModule;
        eModule = MSDLModelManager.getInstance().getIMSDLModule(dvtFile);
        // The cast assumes the module lookup always yields an MSDLModule; a null result is handled
        // by the check below.
        MSDLModule pssFile = (MSDLModule)eModule;
        if (pssFile == null || pssFile.getResource() == null) {
            return;
        }
        
        IProject resource = pssFile.getResource().getProject();
        if (resource == null) {
            return;
        }

        RfProject rfProject = getRfProject(resource);
        if (rfProject == null) {
            return;
        }
        // Only the model data for this file's parser path is cleaned, not the whole project.
        rfProject.cleanIncremental( pssFile.getParserPath());
    }    
    
	public final void postMixedLangFullBuildPreElab(IProject mixedLangProject) {
		RfProject rfProject = getRfProject(mixedLangProject);
		if (rfProject == null) {
            return;
        }
		// The full compile checks configured for the project are passed in, and elaboration is
		// always requested.
		rfProject.postMixedLangFullBuild(BuildConfigManager.getFullCompileChecks(mixedLangProject), /*runElaboration*/true);
    }

	public final void postMixedLangIncrementalBuildPreElab(IProject mixedLangProject, 
			Map<LanguageKind, Set<FileCompileInfo>> modifiedFiles,
			Set<String> activeViewIds) {
		RfProject rfProject = getRfProject(mixedLangProject);
		if (rfProject == null) {
            return;
        }
		// Only the MSDL entry is passed on; Map.get returns null when no MSDL files were modified.
		rfProject.postMixedLangIncrementalBuild(modifiedFiles.get(LanguageKind.MSDL), activeViewIds);
	}
	
	/**
	 * Empty body, so no extended checks run for MSDL.
	 */
	public final void performExtendedChecks(IProject mixedLangProject, ChecksKindWrapper checksKindWrapper) {
    }
    
	public final void postBuildConfigIncrementalBuild(IProject mixedLangProject) {
		RfProject rfProject = getRfProject(mixedLangProject);
		if (rfProject == null) {
            return;
        }
		// Reruns the build-configuration checks on the loaded project model.
		rfProject.postBuildConfigChecks();
    }

    /**
     * Empty body, so this mixed-language incremental notification is ignored.
     */
    public void postIncrementalBuild(IProject mixedLangProject,
            Map<LanguageKind, Set<FileCompileInfo>> modifiedFiles) {
    }

	public Persistence getPersistence(IProject resource) {
		// The cast assumes the persistence registered under the MSDL nature is this package's
		// Persistence type.
		Persistence result = (Persistence)RfMixedLangManager.getInstance().getPersistence(resource, 
				"ro.evvono.msdldt.msdlnature");
		return result;
	}
	
}
