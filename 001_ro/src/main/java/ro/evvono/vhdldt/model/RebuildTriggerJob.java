/*
 * Runs an incremental VHDL rebuild synchronously in the caller's thread, not on a job worker.
 * schedule registers the job with JobManager, clears the shared monitor's cancel flag, runs run
 * with that monitor, keeps the returned status and then unregisters the job. run compiles each
 * tracked document in order, records the results under VHDL, updates the mixed-language models and
 * runs incremental elaboration. It clears the project backlog only when not cancelled. cancel sets
 * the same monitor's flag under the lock, so a run in progress can see it.
 */
package ro.evvono.vhdldt.model;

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
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.utils.Utils;

public class RebuildTriggerJob extends RebuildTriggerJobCommon {

	/**
	 * This one monitor is shared by schedule and cancel, and lock guards changes to its cancel
	 * flag.
	 */
	private IProgressMonitor progressMonitor = new CancellableBatchProgressMonitor();
	private Object lock = new Object();
	/**
	 * Status of the most recent schedule call; it is null until schedule has run once.
	 */
	private IStatus lastStatus;

	protected Map<IDVTFile, IDocument> documents;
	protected IProject project;


	public IStatus getStatus() {
		return lastStatus;
	}

	public RebuildTriggerJob(VhdlModule vhdlModule) {
		super(vhdlModule);
		this.documents = new HashMap<IDVTFile, IDocument>();

		IFile file_ = vhdlModule.getFile();
		// If the file, its document or its project is missing, documents stays empty and project
		// stays null, so run compiles nothing.
		if (file_ == null) {
			return;
		}
		IDocument doc_ = DVTFileUtils.getInstance().getFileDocument(file_);
		if (doc_ == null) {
			return;
		}
		IProject project_ = file_.getProject();
		if (project_ == null) {
			return;
		}

		this.documents.put(vhdlModule, doc_);
		this.project = project_;
	}

	public RebuildTriggerJob(Map<IDVTFile, IDocument> docs, IProject project) {
		super(null);
		this.project = project;
		this.documents = docs;
	}

	@Override
	public void setDocument(IDocument document) {
		// Documents are keyed by the module, and the map constructor leaves module null, so the
		// call is ignored for jobs built from a map.
		if (module != null) {
			documents.put(module, document);
		}
	}

	@Override
	public boolean shouldSchedule() {
		return true;
	}

	@Override
	public boolean shouldRun() {
		return true;
	}

	@Override
	public void schedule() {
		JobManager.INSTANCE.addJob(this);

		synchronized (lock) {
			progressMonitor.setCanceled(false);
		}
		// run executes on the calling thread, so schedule returns only after the whole rebuild
		// ends.
		lastStatus = run(progressMonitor);

		JobManager.INSTANCE.removeJob(this);
	}

	@Override
	public void schedule(long delay) {
		// The delay is ignored; the rebuild runs immediately.
		schedule();
	}

	@Override
	public void cancel() {
		synchronized (lock) {
			progressMonitor.setCanceled(true);
		}
		super.cancel();
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		try {
			// When the feature gate fails, the method returns CANCEL_STATUS before any progress is
			// reported.
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C")) {
				return Status.CANCEL_STATUS;
			}

			// Five work units in total: two reported now and three after compilation.
			monitor.beginTask("Parsing files", 5);
			monitor.worked(2);
			Map<LanguageKind, Set<FileCompileInfo>> compileInfos = new EnumMap<LanguageKind, Set<FileCompileInfo>>(LanguageKind.class);
			RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);

			try {
				// These compile infos are built only to hand to flushBacklog, which runs when the
				// preference is on.
				Set<FileCompileInfo> dummy_ = new LinkedHashSet<>();
				for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
					dummy_.add(new FileCompileInfo(entry.getKey().getFile()));
				}

				boolean cancelOnGoingInc = PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
				if (cancelOnGoingInc) {
					ChangedFilesManager.flushBacklog(dummy_, LanguageKind.VHDL, project, monitor, compileInfos);
				}
				for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
					IFile file_ = entry.getKey().getFile();

					FileCompileInfo compileInfo = new FileCompileInfo(file_);
					// Utils.resetState runs before each file, but only for a project that lacks
					// the Verilog nature.
					if (project != null && !project.hasNature(LanguageKind.VLOG.NATURE_ID)) {
						Utils.resetState();
					}
					VhdlModelManager.getInstance().compileFile(monitor, compileInfo,
							entry.getValue(), true);

					// Each compiled file is added to the VHDL set; LinkedHashSet keeps the
					// document iteration order.
					compileInfos.computeIfAbsent(LanguageKind.VHDL, v -> new LinkedHashSet<>()).add(compileInfo);
				}

				if (rfProject != null) {
					rfProject.setBuildProgressMonitor(monitor);
				}

				DVTMixedLangModelManager.getInstance().updateModelsForChangedFiles(project, compileInfos);

				//Perform the incremental elaboration
				IncrementalElaborationKind elabKind_ = BuildConfigManager.getIncrementalElaborationKind(project);
				DVTMixedLangModelManager.getInstance().incrementalBuild(project, compileInfos, elabKind_);
			} catch (Exception e) {
				// Errors from compilation or elaboration are logged, and the progress steps below
				// still run.
				DVTLogger.INSTANCE.logError(e);
			} finally {
				// After a cancel the backlog elements are kept.
				if (!monitor.isCanceled()) {
					RfMixedLangManager.getInstance().clearBacklogElements(project);
				}
			}

			monitor.worked(3); //Parsing files work is done

			monitor.setTaskName("");
			monitor.done();

			setName("");

			// A cancelled run reports CANCEL_STATUS even though compilation may already have
			// happened.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;
		} catch (Exception e) {
			this.setName("");
			DVTLogger.INSTANCE.logError(e);
			// An unexpected failure is logged and still reported as OK_STATUS.
			return Status.OK_STATUS;
		}
	}

}
