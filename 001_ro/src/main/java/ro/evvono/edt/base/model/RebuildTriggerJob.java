/*
 * Runs an incremental rebuild of one or more files, each with its editor document, directly on the
 * caller's thread rather than through the job queue. schedule registers the job with the
 * JobManager, clears the cancel flag, calls run and keeps its result for getStatus. run checks a
 * feature gate, may flush the backlog of changed files, compiles each file against its document,
 * then updates the mixed-language models and runs an incremental build. cancel sets the flag on
 * the shared monitor, which run polls.
 */
package ro.evvono.edt.base.model;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.JobManager;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.ls.CancellableBatchProgressMonitor;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.model.EModelManager;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Job used to trigger a rebuild of the module that was modified and all of its
 * dependant.
 *
 */
public class RebuildTriggerJob extends RebuildTriggerJobCommon {

    /**
     * Shared by schedule, cancel and run, so a cancel from another thread is seen by the running
     * build.
     */
    private IProgressMonitor  progressMonitor = new CancellableBatchProgressMonitor();
    private Object            lock            = new Object();
    private IStatus           status;
    /**
     * Maps each file to the document to compile; the single-module constructor puts at most one
     * entry here.
     */
    protected Map<IDVTFile, IDocument> documents;
    protected IProject  project;

    /**
     * Constructor
     *
     * @param module   Updated module
     */
    public RebuildTriggerJob(AbstractEModuleCommon module) {
    	super(module);

    	documents = new HashMap<>();

        // Each early return leaves documents empty, so a later run compiles no files.
        IFile iFile = module.getFile();
        if (iFile == null) {
            return;
        }
        // Find the internal IDocument
        IDocument document = DVTFileUtils.getInstance().getFileDocument(iFile);
        if (document == null) {
        	return;
        }

        IProject project = iFile.getProject();
        if (project == null) {
            return;
        }

        documents.put(module, document);

        this.project = project;

    }

    /**
     * The map is stored as given, and forceRebuild is passed to compileFile for every file in it.
     */
    public RebuildTriggerJob(Map<IDVTFile, IDocument> allDocuments, IProject project, boolean forceRebuild) {
    	super(null);
        this.project = project;
        this.documents = allDocuments;
        this.forceRebuild = forceRebuild;
    }

    @Override
    public void schedule() {
        JobManager.INSTANCE.addJob(this);
        synchronized(lock) {
            // Clears any earlier cancel so it does not abort this run.
            progressMonitor.setCanceled(false);
        }

        // run executes synchronously, so schedule blocks until the build ends and status is set on
        // return.
        status = run(progressMonitor);

        JobManager.INSTANCE.removeJob(this);
    }

    @Override
    public void schedule(long delay) {
        // The delay is ignored and the build runs at once.
        schedule();
    }

    @Override
    public void cancel() {
        synchronized(lock) {
            progressMonitor.setCanceled(true);
        }
        super.cancel();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        Map<LanguageKind,Set<FileCompileInfo>> allFiles = new EnumMap<LanguageKind, Set<FileCompileInfo>>(LanguageKind.class);
        try
        {
	        // Returning here still runs the outer finally, which clears the backlog when the
	        // monitor is not cancelled.
	        if(!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project, "F65")) {
	            return Status.CANCEL_STATUS;
	        }
	        // Five work units in total: two reported now, three after the build.
	        monitor.beginTask("Parsing files", 5);
	        monitor.worked(2);

	        RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);

	        try {
		        Set<FileCompileInfo> finfos = new LinkedHashSet<FileCompileInfo>();
				for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
					finfos.add(new FileCompileInfo(entry.getKey().getFile()));
				}

				// The flush may add backlog files to allFiles before the edited files are added
				// below.
				if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
					ChangedFilesManager.flushBacklog(finfos, LanguageKind.E, project, monitor,
	        			allFiles);
				}

        		for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
        			IFile iFile = entry.getKey().getFile();
        			FileCompileInfo finfo = new FileCompileInfo(iFile);
        			EModelManager.getInstance().compileFile(monitor, finfo, entry.getValue(), forceRebuild);
        			// Adding each compiled file under E lets the model update and incremental
        			// build see both flushed and edited files.
        			allFiles.computeIfAbsent(LanguageKind.E, l -> new LinkedHashSet<FileCompileInfo>()).add(finfo);
        		}

	        	DVTMixedLangModelManager.getInstance().updateModelsForChangedFiles(project, allFiles);
	        	IncrementalElaborationKind ie = BuildConfigManager.getIncrementalElaborationKind(project);
				DVTMixedLangModelManager.getInstance().incrementalBuild(project, allFiles, ie);
	        } catch (Exception e) {
	        	DVTLogger.INSTANCE.logError(e);
	        } finally {
	        	// Fired even when compiling throws; the finish reason is derived from the
	        	// monitor's cancel state.
	        	DVTMixedLangModelManager.getInstance().fireBuildDone(IBuildDoneListener.BuildFinishReason.computeBuildFinishReason(9, monitor.isCanceled()), project.getName());
	        	if (rfProject != null) {
	        		rfProject.cleanIncrementalDeltaContainer();
	        	}
	        }

	        monitor.worked(3);
	        monitor.setTaskName("");
	        monitor.done();

	        this.setName("");
	        // Cancellation is reported only after the build-done event and cleanup have run.
	        if (monitor.isCanceled()) {
	            return Status.CANCEL_STATUS;
	        }

	        return Status.OK_STATUS;

        } catch (Exception ex) {
        	this.setName("");
        	DVTLogger.INSTANCE.logError(ex);
        } finally
        {
        	// A cancelled run keeps the backlog elements, so a later build can still process them.
        	if (!monitor.isCanceled()) {
        			RfMixedLangManager.getInstance().clearBacklogElements(project);
        	}
        }
        return Status.OK_STATUS;
    }

    /**
     * Return the status of the job
     */
    public IStatus getStatus() {
        return status;
    }

}
