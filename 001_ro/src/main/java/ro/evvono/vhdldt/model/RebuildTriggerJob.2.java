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

/**
 * Incremental build that runs on the calling thread: schedule() calls run() directly rather than
 * queueing the job, and keeps the result in status.
 */
public class RebuildTriggerJob extends RebuildTriggerJobCommon {

	private IStatus status;

	protected Map<IDVTFile, IDocument> documents;

	/**
	 * Reused on every run; cancel() sets it and schedule() clears it, both while holding lock.
	 */
	private IProgressMonitor cancelMonitor = new CancellableBatchProgressMonitor();

	private Object lock = new Object();

	protected IProject project;

	/**
	 * The document is stored and project is set only when the module has a file, an open document
	 * and an owning project; otherwise documents stays empty and project stays null.
	 */
	public RebuildTriggerJob(VhdlModule module) {
		super(module);
		documents = new HashMap<IDVTFile, IDocument>();
		IFile file = module.getFile();
		if (file == null) {
			return;
		}
		IDocument document = DVTFileUtils.getInstance().getDocument(file);
		if (document == null) {
			return;
		}
		IProject projectOwner = file.getProject();
		if (projectOwner == null) {
			return;
		}
		documents.put(module, document);
		project = projectOwner;
	}

	/**
	 * Batch form with no module, so setDocument does nothing on a job built this way.
	 */
	public RebuildTriggerJob(Map<IDVTFile, IDocument> documents, IProject project) {
		super(null);
		this.project = project;
		this.documents = documents;
	}

	public IStatus getStatus() {
		return status;
	}

	@Override
	public void setDocument(IDocument document) {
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

	/**
	 * Runs right away; the job is registered with JobManager only while it runs, and the cancel
	 * flag is cleared first so an earlier cancel does not stop this run.
	 */
	@Override
	public void schedule() {
		JobManager.INSTANCE.addJob(this);
		synchronized (lock) {
			cancelMonitor.setCanceled(false);
		}
		status = run(cancelMonitor);
		JobManager.INSTANCE.removeJob(this);
	}

	@Override
	public void schedule(long delay) {
		schedule();
	}

	@Override
	public void cancel() {
		synchronized (lock) {
			cancelMonitor.setCanceled(true);
		}
		super.cancel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {
		try {

			// Without access the job returns CANCEL_STATUS before any work is done.
			if (!DVTPlugin.getDefault().getAccessManager().isAllowed(project, "F7668646C")) {
				return Status.CANCEL_STATUS;
			}

			// Five units in all: two are reported here and three once the build is done.
			monitor.beginTask("Parsing files", 5);

			monitor.worked(2);

			final Map<LanguageKind, Set<FileCompileInfo>> filesForSandboxesBuild = new EnumMap<LanguageKind, Set<FileCompileInfo>>(LanguageKind.class);
			final RfProject projectRfReal = RfManager.getInstance().getRfProjectWithoutRestore(project);

			try {
				// A LinkedHashSet keeps the documents in order and removes duplicate files.
				Set<FileCompileInfo> inputFiles = new LinkedHashSet<FileCompileInfo>();
				for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
					inputFiles.add(new FileCompileInfo(entry.getKey().getFile()));
				}

				if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
					ChangedFilesManager.collectChangedFiles(inputFiles, LanguageKind.VHDL, project, monitor, filesForSandboxesBuild);
				}

				for (Map.Entry<IDVTFile, IDocument> entry : documents.entrySet()) {
					IFile file = entry.getKey().getFile();
					FileCompileInfo compileInfo = new FileCompileInfo(file);
					// Shared parser state is reset only when the project does not also have the
					// Verilog nature, so mixed-language state is kept.
					if (project != null && !project.hasNature(LanguageKind.VLOG.NATURE_ID)) {
						Utils.resetState();
					}

					VhdlModelManager.getInstance().compileFile(monitor, compileInfo, entry.getValue(), true);

					// Every compiled file is added under VHDL, next to any files collected
					// earlier.
					filesForSandboxesBuild.computeIfAbsent(LanguageKind.VHDL, p -> new LinkedHashSet<FileCompileInfo>()).add(compileInfo);
				}

				if (projectRfReal != null) {
					projectRfReal.setBuildProgressMonitor(monitor);
				}
				DVTMixedLangModelManager.getInstance().buildFiles(project, filesForSandboxesBuild);
				IncrementalElaborationKind incrementalElaborationKind = BuildConfigManager.getIncrementalElaborationKind(project);
				DVTMixedLangModelManager.getInstance().elaborateIncremental(project, filesForSandboxesBuild, incrementalElaborationKind);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				// The backlog is left in place on cancel, so the next run can still see it.
				if (!monitor.isCanceled()) {
					RfMixedLangManager.getInstance().clearBacklogElements(project);
				}
			}
			monitor.worked(3);
			monitor.setTaskName("");
			monitor.done();
			setName("");
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		} catch (Exception e) {
			setName("");
			DVTLogger.INSTANCE.logError(e);
			return Status.OK_STATUS;
		}
	}

}
