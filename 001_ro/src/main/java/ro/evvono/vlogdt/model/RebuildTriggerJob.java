/*
 * Runs an incremental Vlog rebuild synchronously on the calling thread instead of queuing it.
 * schedule registers the job with the JobManager, clears the shared cancel monitor, calls run,
 * keeps the returned status and unregisters the job. run lints the project and turns each pending
 * file into a FileCompileInfo. It can also flush the changed-files backlog, then compiles every
 * file from its document and updates incremental deltas, the mixed-language models and the
 * incremental build. cancel sets the same monitor that run passes down, so compileFile stops early
 * for a cancelled run.
 */
package ro.evvono.vlogdt.model;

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
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class RebuildTriggerJob extends RebuildTriggerJobCommon {

    /**
     * Reused for every run: schedule clears its cancel flag before calling run, and cancel sets
     * it, both under lock.
     */
    private IProgressMonitor cancelMonitor = new CancellableBatchProgressMonitor();
    
    // guards access to 'cancelMonitor'
    private Object lock = new Object();
    
    private IStatus status;

    /**
     * Files to recompile, each paired with the document whose text compileFile parses; run reads
     * only getFile from the keys.
     */
    protected Map<IDVTFile, IDocument> documents;
    
    protected IProject project;


    /**
     * The document is stored only when the module has a file and that file has both a document and
     * a project; otherwise documents stays empty and project stays null.
     */
    public RebuildTriggerJob(VlogModule module) {
        super(module);
        documents = new HashMap<IDVTFile, IDocument>();
        IFile file = module.getFile();
        if (file == null) {
            return;
        }
        IDocument doc = DVTFileUtils.getInstance().getFileDocument(file);
        if (doc == null) {
            return;
        }
        IProject project = file.getProject();
        if (project == null) {
            return;
        }
        documents.put(module, doc);
        this.project = project;
    }
    
    /**
     * Batch form with no module: the caller's map is kept as is, so setDocument does nothing and
     * run sees that map's current contents.
     */
    public RebuildTriggerJob(Map<IDVTFile, IDocument> pending, IProject project) {
        super(null);
        this.project = project;
        this.documents = pending;
    }

    /**
     * Writes into the documents map that run reads, not the inherited document field.
     */
    @Override
    public void setDocument(IDocument doc) {
        if (module != null)
            documents.put(module, doc);
    }

    public IStatus getStatus() {
        return status;
    }
    
    @Override
    public boolean shouldSchedule() {
        return true;
    }

    @Override
    public boolean shouldRun() {
        return true;
    }
    
    /**
     * Blocks until run returns. addJob and removeJob make the job visible to the JobManager only
     * while it runs, and clearing the flag first lets a previously cancelled job run again.
     */
    @Override
    public void schedule() {
        JobManager.INSTANCE.addJob(this);
        synchronized (lock) {
            cancelMonitor.setCanceled(false);
        }
        IStatus st = run(cancelMonitor);
        status = st;
        JobManager.INSTANCE.removeJob(this);
    }

    @Override
    public void schedule(long delay) {
        // The delay is ignored; the rebuild runs at once.
        schedule();
    }
    
    @Override
    public void cancel() {
        // The flag is set under lock so that a run in progress sees it through its monitor; Job's
        // own cancel handling follows.
        synchronized (lock) {
            cancelMonitor.setCanceled(true);
        }
        super.cancel();
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        try {
            // Without the feature enabled for the project, nothing is parsed and the status is
            // cancel.
            if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376"))
                return Status.CANCEL_STATUS;
            
            // Five units in all: two are reported before the build and three after it.
            monitor.beginTask("Parsing files", 5);
            monitor.worked(2);
            Map<LanguageKind, Set<FileCompileInfo>> compInfoMap = new EnumMap<LanguageKind, Set<FileCompileInfo>>(LanguageKind.class);
            
            RfProject rfProject = RfManager.getInstance().getExistingVlogProject(project);
            
            try {
                VerissimoAfterCompilationLauncher.getInstance().lintProject(project, monitor, false);

                Set<FileCompileInfo> pendingSet = new LinkedHashSet<FileCompileInfo>();
                
                for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
                    pendingSet.add(new FileCompileInfo(entry.getKey().getFile()));
                }
                
                // flush the backlog before reparsing the changed files
                if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE"))
                    ChangedFilesManager.flushBacklog(pendingSet, LanguageKind.VLOG, project, monitor, compInfoMap);
                
                for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
                    IFile origFile = entry.getKey().getFile();
                    FileCompileInfo compInfo = new FileCompileInfo(origFile);
                    
                    // Passing true lets the parse be cancelled; a cancelled monitor makes
                    // compileFile return before parsing.
                    VlogModelManager.getInstance().compileFile(monitor, compInfo, entry.getValue(), true);
                    
                    compInfoMap.computeIfAbsent(LanguageKind.VLOG, x -> new LinkedHashSet<FileCompileInfo>()).add(compInfo);
                    
                }
                VlogModelManager.getInstance().updateIncrementalDeltas(rfProject, compInfoMap.get(LanguageKind.VLOG), monitor);
                
                if (rfProject != null)
                    rfProject.setBuildProgressMonitor(monitor);
                
                DVTMixedLangModelManager.getInstance().updateModelsForChangedFiles(project, compInfoMap);
                
                IncrementalElaborationKind kind = BuildConfigManager.getIncrementalElaborationKind(project);
                DVTMixedLangModelManager.getInstance().incrementalBuild(project, compInfoMap, kind);
                
            } catch (Exception e) {
                // A failure in any build step is logged, and the job still ends with OK or cancel
                // below.
                DVTLogger.INSTANCE.logError(e);
            } finally {
                // A cancelled run leaves the backlog elements in place.
                if (!monitor.isCanceled())
                    RfMixedLangManager.getInstance().clearBacklogElements(project);
            }
                
            monitor.worked(3);
            monitor.setTaskName("");
            monitor.done();
            this.setName("");

            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;

            return Status.OK_STATUS;
        } catch (Exception e) {
            // Errors outside the build steps are logged too, and are still reported as OK rather
            // than as an error status.
            this.setName("");
            DVTLogger.INSTANCE.logError(e);
            return Status.OK_STATUS;
        }
    }
    
}
