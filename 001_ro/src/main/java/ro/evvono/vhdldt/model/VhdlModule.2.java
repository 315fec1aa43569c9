package ro.evvono.vhdldt.model;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTFile;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.builders.VhdlPoolingCancelThread;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlProblem;
import ro.evvono.vhdldt.ui.persistenttask.PersistentTaskManager;

/**
 * Module for one VHDL file. Its rebuild job belongs to this module, and parse results live in the
 * project's parser instead of in the module.
 */
public class VhdlModule extends DVTFile implements IVhdlModule {

	private boolean parseIncomplete;

	private boolean fullBuild;

	private boolean dirty;

	private RebuildTriggerJob triggerJob;

	public VhdlModule(IFile file) {
		super(file);
		triggerJob = new RebuildTriggerJob(this);
	}

	@Override
	public void reparseTimed(boolean forceReparse, boolean fullBuild, long timeout, boolean phaseIncluded) {
		reparseDocument(forceReparse, fullBuild, timeout, null, phaseIncluded);
	}

	@Override
	public void reparseDocument(boolean forceReparse, boolean fullBuild, long timeout, IDocument document, boolean phaseIncluded) {
		// Either cancels other ongoing incremental work or cancels only this module's job,
		// depending on the preference, before setting the document and running again.
		try {
			this.fullBuild = fullBuild;
			if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
				ChangedFilesManager.cancelOngoing();
			} else {
				triggerJob.cancel();
			}
			triggerJob.setDocument(document);
			if (forceReparse) {
				// Only a forced reparse goes through DVTJobsUtils; the other path calls this job's
				// schedule, which runs at once and ignores the timeout.
				DVTJobsUtils.scheduleJob(triggerJob, timeout);
			} else {
				triggerJob.schedule(timeout);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reparse(IProgressMonitor monitor, boolean phaseIncluded) {
		reparseFor(monitor, null, phaseIncluded);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reparseFor(IProgressMonitor monitor, String document, boolean phaseIncluded) {
		try {
			parseIncomplete = false;
			IFile file = getFile();
			if (file == null) {
				return;
			}
			final IPath location = file.getLocation();
			if (location == null) {
				return;
			}
			String osPath = location.toOSString();

			ParserPath path = getParserPath();

			IProject project = file.getProject();
			if (BuildConfigManager.isExcluded(project, path)) {
				return;
			}

			final IVhdlProject vhdlProject = VhdlModelManager.getInstance().getModel().getVhdlProject(project);
			if (vhdlProject != null) {
				final VhdlAMS ams = vhdlProject.getAms();
				VhdlPoolingCancelThread t = null;
				// A null parser here would throw; the outer catch logs it.
				synchronized (ams) {
					try {
						RfManager rfManager = RfManager.getInstance();
						RfProject rfProject = rfManager.getRfProject(project);

						/*
						 * EXTRA CHECK : if the job is cancelled the project contains delta from last incremental and needs to be cleaned
						 */
						if (monitor.isCanceled()) {
							rfProject.cleanIncrementalDeltaContainer();
							parseIncomplete = true;
							return;
						}

						if (!BuildConfigManager.isParseDisabled(project, path)) {
							t = new VhdlPoolingCancelThread();
							// Watches the monitor during the parse; it is stopped in the finally
							// block on every path, including an early return.
							t.startPolling(monitor, ams, project, true);

							// check if file and library exists
							String lib = "work";

							RfFileDef rfFile = rfProject.getFile(file);
							if (rfFile != null && rfFile.getEnclosingLibrary() != null) {
								lib = rfFile.getEnclosingLibrary().getName();
							}
							IBuildConfigParserConstants.LanguageSyntax syntax = IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008;
							if (rfFile != null) {
								syntax = rfFile.getLanguageSyntax();
							}
							Set persistentTasks = PersistentTaskManager.getInstance().getTasks();
							boolean persistentUpdated = PersistentTaskManager.getInstance().isUpdated();
							boolean persistentEnabled = PersistentTaskManager.getInstance().isEnabled();

							DVTCodeCommentsPreferences codeCommentsPreferences = BuildConfigManager.getCodeCommentsPreferences(project);
							Set heartbeatTags = BuildConfigManager.getHeartbeatTags(project);
							List codeTags = BuildConfigManager.getCodeTags(project);
							int maxWarnings = BuildConfigManager.getMaxWarnings(project);

							ams.setModule(this);
							t.setParsedPath(path.path);
							ams.parseFile(path.path, lib, syntax, rfProject, document, true, -1, -1, maxWarnings, heartbeatTags, codeTags, codeCommentsPreferences, persistentTasks, persistentEnabled,
									persistentUpdated, null, false);

						}
					} catch (Exception x) {
						// Only a cancel seen by the poller marks the parse incomplete; any other
						// exception is swallowed and problems are still copied below.
						if (t != null && t.getCancelState() == 1) {
							parseIncomplete = true;
						}
					} finally {
						if (t != null) {
							t.stopPolling();
						}
						monitor.worked(1);
					}
					// treat corrections for problem
					boolean wasCorrected = !osPath.equals(path.path);

					// update errors
					addProblems(ams.getErrors(path), wasCorrected, osPath);
					// update warnings
					replaceProblems(ams.getWarnings(path), wasCorrected, osPath);
					// set compile tasks
					setCompileTasks(ams.getTasks(path));
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearCaches() {
		triggerJob.cancel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isParseIncomplete() {
		return parseIncomplete;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyParsed(IDVTFileInstance resourceFile, VhdlAMS ams) {
		// forward to the model manager
		VhdlModelManager.getInstance().onFileParsed(this, resourceFile, ams);
	}

	@Override
	public void setParseResult(Object parseResult) {
		// do nothing
	}

	@Override
	public Object getParseResult() {
		return null;
	}

	@Override
	public void addProblems(List<VhdlProblem> allProblems, boolean add, String fileName) {
		// File names are rewritten only for a non-empty list when add is true; in every case the
		// list replaces the current errors, including when it is null or empty.
		if (allProblems != null && !allProblems.isEmpty() && add) {
			for (VhdlProblem problem : allProblems) {
				problem.setFileName(fileName);
			}
			super.setCompileErrors(allProblems);
		} else {
			super.setCompileErrors(allProblems);
		}
	}

	@Override
	public void replaceProblems(List<VhdlProblem> allWarnings, boolean add, String fileName) {
		if (allWarnings != null && !allWarnings.isEmpty() && add) {
			for (VhdlProblem warning : allWarnings) {
				warning.setFileName(fileName);
			}
			super.setCompileWarnings(allWarnings);
		} else {
			super.setCompileWarnings(allWarnings);
		}
	}

	@Override
	public void compileDocument(IProgressMonitor monitor, IDocument document) {
		if (document != null) {
			triggerJob.setDocument(document);
		}
		triggerJob.run(monitor == null ? new NullProgressMonitor() : monitor);
	}

	public boolean isFullBuild() {
		return fullBuild;
	}

}
