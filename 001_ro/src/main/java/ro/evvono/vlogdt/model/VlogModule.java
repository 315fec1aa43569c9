/*
 * Keeps the build state of one Verilog file and runs its incremental parse, either now on the
 * caller's thread or later through its own rebuild job. All parse paths end in
 * runIncrementalBuild, which finds the project's shared parser, locks it, parses the file's parser
 * path if it is not parsed yet, and then moves that path's errors, warnings and tasks into the
 * inherited problem lists. The boolean fields are plain flags that callers set and read, except
 * cancelled, which each build resets and sets again on cancel.
 */
package ro.evvono.vlogdt.model;

import antlr.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoDefineByNameFilter;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTFile;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.builders.VlogPoolingCancelThread;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ParamsProvider;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.vlogdt.utils.Utils;

public class VlogModule extends DVTFile implements IVlogModule {
	/**
	 * One job per module, built with a reference back to this module; every scheduling path
	 * cancels it before scheduling it again.
	 */
	private RebuildTriggerJob rebuildJob = new RebuildTriggerJob(this);
	/**
	 * Stored by scheduleRebuildFull just before the job is scheduled and exposed through
	 * isFullRebuild.
	 */
	private boolean fullRebuild;
	private boolean cancelled;
	private boolean suspended;
	private boolean busy;
	private boolean dirty;
	private boolean encrypted;
	private boolean active;

	public VlogModule(IFile iFile) {
		super(iFile);
	}

	public void rebuildNow() {
		// Runs the job body at once on the calling thread instead of scheduling it.
		rebuildJob.run(new NullProgressMonitor());
	}

	@Override
	public void rebuild(IProgressMonitor monitor, IDocument document) {
		// A null document leaves the job's earlier document in place, unlike scheduleRebuildFull,
		// which always overwrites it.
		if (document != null) {
			rebuildJob.setDocument(document);
		}

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		rebuildJob.run(monitor);
	}

	@Override
	public void scheduleRebuild(boolean runInDVTEngine, boolean fullRebuild, long delay, boolean isUiCall) {
		scheduleRebuildWithDocument(runInDVTEngine, fullRebuild, delay, null, isUiCall);
	}

	@Override
	public void scheduleRebuildWithDocument(boolean runInDVTEngine, boolean fullRebuild, long delay, IDocument document,
			boolean isUiCall) {
		scheduleRebuildFull(runInDVTEngine, fullRebuild, delay, document, isUiCall, false);
	}

	@Override
	public void scheduleRebuildFull(boolean runInDVTEngine, boolean fullRebuild, long delay, IDocument document,
			boolean isUiCall, boolean onlyCancelJob) {

		try {
			// When the preference is on, every build job is cancelled through ChangedFilesManager;
			// with onlyCancelJob or the preference off, only this module's job is cancelled.
			if (!onlyCancelJob
					&& PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
				ChangedFilesManager.cancelBuildJobs();
			} else {
				rebuildJob.cancel();
			}
			this.fullRebuild = fullRebuild;
			// May store null, which clears a document given by an earlier call.
			rebuildJob.setDocument(document);
			if (runInDVTEngine) {
				DVTJobsUtils.scheduleInEngine(rebuildJob, delay);
			} else {
				rebuildJob.schedule(delay);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void runIncremental(IProgressMonitor monitor, boolean isCancelled) {
		// A null task name is passed on, so the parse gets no task name.
		runTask(monitor, null, isCancelled);
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void runTask(IProgressMonitor monitor, String taskName, boolean isCancelled) {
		// The isCancelled argument is not used; build type 3 is fixed for every task run.
		runIncrementalBuild(3, monitor, taskName, null, null, null);
	}

	public void runPhase(IProgressMonitor monitor, String phase) {
		runIncrementalBuild(8, monitor, null, null, null, phase);
	}

	public void runPhaseWithMap(Map<String, Map<Token, Token>> mapsToExpand, IProgressMonitor monitor) {
		runIncrementalBuild(7, monitor, null, null, mapsToExpand, null);
	}

	/**
	 * Build type 8 comes from runPhase, 7 from runPhaseWithMap and 3 from runTask; ppc is null on
	 * all three. Each early return below leaves the problem lists untouched.
	 */
	public void runIncrementalBuild(int buildType, IProgressMonitor monitor, String taskName, ParamsProvider ppc,
			Map<String, Map<Token, Token>> mapsToExpand, String phase) {
		try {
			// Cleared first so that a value left from an earlier build does not survive this one.
			cancelled = false;

			IFile module = getFile();
			if (module == null) {
				return;
			}
			IPath modulePath = module.getLocation();
			if (modulePath == null) {
				return;
			}
			IProject project = module.getProject();
			// getting project
			IVlogProject vlogProject = VlogModelManager.getInstance().getModel().getVlogProject(project);
			if (vlogProject == null) {
				return;
			}

			List<Invocation> invocations = BuildConfigManager.getInvocations(project);

			if (invocations == null || invocations.isEmpty()) {
				return;
			}

			String key = modulePath.toOSString();
			ParserPath standardPath = getParserPath();
			// Returns without parsing when the build configuration reports this parser path as
			// enabled.
			if (BuildConfigManager.isParserPathEnabled(project, standardPath)) {
				return;
			}
			VlogSVlog vlog = vlogProject.getVlog();
			if (vlog == null) {
				return;
			}
			long time = System.currentTimeMillis();
			monitor.worked(1);
			// Builds of modules in one project share the project's parser, so they run one at a
			// time on it.
			synchronized (vlog) {
				VlogPoolingCancelThread thread = null;
				try {
					RfProject rfProject = RfManager.getInstance().getVlogProject(project);
	
					// On a cancel found before parsing, the incremental delta container restores
					// its saved definitions for this path and is then emptied. The return still
					// runs the finally block, but skips the problem update and setBusy(false)
					// below.
					if (monitor.isCanceled()) {
						IncrementalDeltaContainer deltaCont = rfProject.getIncrementalDeltaContainer();
						deltaCont.restoreDefinitions(rfProject, standardPath);
						deltaCont.clearDefinitions();
	
						rfProject.cleanIncrementalDeltaContainer();
						cancelled = true;
						return;
					}
	
					if (!BuildConfigManager.isParsedPath(project, standardPath)) {
						// parse if not parsed already
						monitor.worked(1);
						VlogPreprocessingInfo env = rfProject.getPreprocessingTable();
						// Only the last invocation in the list sets the keyword sets, search paths
						// and tool compatibility for this parse.
						Invocation invocation = invocations.get(invocations.size() - 1);
						String keywordSet = BuildConfigManager.getDefaultKeywordSet(invocation);
						Map<String, String> customKeywordSets = BuildConfigManager.getExtensionKeywordSetMap(invocation);
						Set<String> translatePragmaTokens = BuildConfigManager.getPreprocessTranslatePragmas(project);
						List<CustomPragma> customPragmaTokens = BuildConfigManager.getCustomPragmas(project);
	
						BuildConfigProperty prop24 = BuildConfigManager.getKind24Property(project);
						BuildConfigProperty prop25 = BuildConfigManager.getKind25Property(project);
						HidImplicit[] prop24Contents = Utils.getInstance().parseImplicits(prop24);
						HidImplicit[] prop25Contents = Utils.getInstance().parseImplicits(prop25);
						List<String> configPaths = BuildConfigManager.getSearchPathsForInvocation(project, invocation);
						IBuildConfigParserConstants.ToolCompat compat = invocation.getToolCompat();
						Set<String> taskPrefixes = PersistentTaskManager.getInstance().getTaskPrefixes();
						boolean enableZX = PersistentTaskManager.getInstance().isZXEnabled();
						boolean enableZVAR = PersistentTaskManager.getInstance().isZVAREnabled();
						boolean parallelLexParse = BuildConfigManager.isParallelLexParseEnabled(project);
						boolean cc = BuildConfigManager.isFlagCc(project);
	
						boolean flagAs = BuildConfigManager.isFlagAS(project);
						boolean flagBp = BuildConfigManager.isFlagBP(project);
						boolean flagU = BuildConfigManager.isFlagU(project);
						boolean hasMemoryTags = BuildConfigManager.hasMemoryTags(project);
						boolean hasMemoryComments = BuildConfigManager.hasMemoryComments(project);
						boolean ct = BuildConfigManager.isFlagCt(project);
	
						EncryptedCodeAutoFilter codeAutoFilter = BuildConfigManager.getEncryptedCodeAutoFilter(project);
						EncryptedCodeAutoDefineByNameFilter undefnameFilter = BuildConfigManager
								.getEncryptedCodeAutoDefineByNameFilter(project);
						boolean isPreprocessedCodeCompleteEnabled = System.getenv("") != null;
						boolean disableLibs = false;
						boolean enableAutocomplete = false;
						DVTCodeCommentsPreferences codeCommentsPreferences = BuildConfigManager
								.getCodeCommentsPreferences(project);
						int outputLimit = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);
	
						// The thread watches the monitor while the parser runs, labelled with the
						// parser path.
						thread = new VlogPoolingCancelThread();
						thread.start(monitor, vlog, project, true, false);
						thread.setBuildLabel(standardPath.path);
						
						rfProject.setSwitchLibraryListener(null);
						if (rfProject.isLintingEnabled()) {
							codeCommentsPreferences.setLintingEnabled(true);
						}
						// Lets the parser reach this module during the parse; the finally block
						// always detaches it, even when parsing fails.
						vlog.setModule(this);
						IPath vlogTop = RfProject.getVlogTopPath(project);
						String vlogTopPath = vlogTop.toOSString();
						boolean previousVerboseState = vlog.usesSplitInvocation();
						try {
							vlog.setVerbose(false);
							// build type 7 is parsed without the invocation search paths
							vlog.parseFile(buildType, vlogTopPath, null, standardPath.path,
									buildType == 7 ? null : configPaths, compat, env,
									keywordSet, false, customKeywordSets, taskName, null, null, null,
									codeAutoFilter, undefnameFilter, isPreprocessedCodeCompleteEnabled, outputLimit,
									disableLibs, enableAutocomplete, rfProject, false, false, false,
									codeCommentsPreferences, null, mapsToExpand, false, true, customPragmaTokens,
									translatePragmaTokens, ppc, -1, parallelLexParse, false, taskPrefixes, enableZVAR,
									enableZX, cc, flagAs, flagBp, flagU, false, hasMemoryTags, hasMemoryComments,
									BuildConfigManager.isFlagCs(project), ct, phase, true, prop24Contents,
									prop25Contents);
						} finally {
							// Restores the value saved before the parse, whatever the parse did to
							// it.
							vlog.setVerbose(previousVerboseState);
						}
					}
				} catch (Exception e) {
	
					// Parse failures are swallowed; the build counts as cancelled only when the
					// watch thread reports state 1.
					if (thread != null && thread.getState() == 1) {
						cancelled = true;
					}
				} finally {
					vlog.clearModule(this);
					if (thread != null) {
						thread.stop();
					}
					monitor.worked(1);
				}
				long delta = System.currentTimeMillis() - time;
				DVTLogger.INSTANCE.logDebug("DEBUG VLOG: Incremental done [" + delta + " ms]");
				// Problems are relabelled only when the file's OS path differs from its parser
				// path string. Example: OS path "/work/top.sv" and parser path "top.sv" give true,
				// so every error and warning gets "/work/top.sv" as its file name.
				boolean useCanonicalFilePath = !key.equals(standardPath.path);
				applyProblems(vlog.getErrors(standardPath), useCanonicalFilePath, key);
				reportProblems(vlog.getWarnings(standardPath), useCanonicalFilePath, key);
				// Tasks are replaced before addProblems appends the parser's other problems, so
				// both kinds end up in the same task list.
				setCompileTasks(vlog.getTasks(standardPath));
				addProblems(vlog.getOtherProblems(standardPath));
	
				setBusy(false);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void applyProblems(List<VlogProblem> problems, boolean useCanonicalFilePath, String problemFile) {
		// A null or empty list, or no relabelling, is stored as given, so null can become the
		// error list.
		if (problems == null || problems.isEmpty() || !useCanonicalFilePath) {
			super.setCompileErrors(problems);
			return;
		}

		for (VlogProblem problem : problems) {
			// Changes the problem objects in place, so any other holder of these objects sees the
			// new file name.
			problem.setFileName(problemFile);
		}
		super.setCompileErrors(problems);
	}

	@Override
	public void reportProblems(List<VlogProblem> problems, boolean useCanonicalFilePath, String problemFile) {
		// Same rule as applyProblems, but the result goes to the warning list.
		if (problems == null || problems.isEmpty() || !useCanonicalFilePath) {
			super.setCompileWarnings(problems);
			return;
		}

		for (VlogProblem problem : problems) {
			problem.setFileName(problemFile);
		}

		super.setCompileWarnings(problems);
	}

	@Override
	public void register(IDVTFileInstance file, VlogSVlog vlog) {
		VlogModelManager.getInstance().notifyInstanceParsed(this, file, vlog);
	}

	@Override
	public void notifyChange(Object source) {

	}

	@Override
	public Object getSource() {
		return null;
	}

	@Override
	public void cancelRebuild() {
		this.rebuildJob.cancel();
	}

	@Override
	public boolean isSuspended() {
		return suspended;
	}

	@Override
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	@Override
	public boolean isBusy() {
		// Busy when the flag is set or the rebuild job is in any Eclipse job state other than NONE
		// (waiting, sleeping or running). The flag is cleared only after a build that gets as far
		// as reporting problems.
		return busy | rebuildJob.getState() != Job.NONE;
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isFullRebuild() {
		return fullRebuild;
	}

	@Override
	public void reparse(IProgressMonitor progressMonitor, boolean forced) {
		runIncremental(progressMonitor, forced);
	}

	@Override
	public void reparseFor(IProgressMonitor progressMonitor, String motivLog, boolean forced) {
		DVTLogger.INSTANCE.logDebug("DEBUG VLOG: Reparse " + getFile() + ": " + motivLog);
		// the caller passes the document's text, which is parsed in place of the file on disk
		runTask(progressMonitor, motivLog, forced);
	}

	@Override
	public void reparseTimed(boolean largeFile, boolean reportErrorsAndTasks, long elapsedParseTimeSpring_EvalNsMs,
			boolean counterServerParsing) {
		// Only the elapsed time is used, as the delay of a non-full rebuild in the DVT engine; the
		// other arguments are ignored.
		scheduleRebuild(true, false, elapsedParseTimeSpring_EvalNsMs, false);
	}

	@Override
	public void reparseDocument(boolean async, boolean elaborationNeeded, long elapsedParseTimeSpring_EvalNsMs,
			IDocument document, boolean forced) {
		// An asynchronous reparse goes through the rebuild job; otherwise it runs on the caller's
		// thread.
		if (async) {
			// elaborationNeeded becomes the fullRebuild flag for the scheduled job.
			scheduleRebuildWithDocument(true, elaborationNeeded, elapsedParseTimeSpring_EvalNsMs, document, false);
		} else {
			// The synchronous path ignores elaborationNeeded and forced and runs with a
			// NullProgressMonitor.
			rebuild(null, document);
		}
	}

	@Override
	public void compileDocument(IProgressMonitor progressMonitor, IDocument document) {
		rebuild(progressMonitor, document);
	}

	@Override
	public boolean isAutoBuildStop() {
		// Reads the same flag as isSuspended, so suspending a module also stops its automatic
		// build.
		return suspended;
	}

	@Override
	public boolean isEncrypted() {
		return encrypted;
	}

	@Override
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
	}

	@Override
	public void notifyInstanceParsing(IDVTFileInstance newInstance, VlogSVlog responsibleParser) {
		// Forwards to register, which tells the model manager that this parser produced the
		// instance.
		register(newInstance, responsibleParser);
	}

	@Override
	public void setErrors(List<VlogProblem> errors, boolean clear, String lang) {
		// With clear the new list replaces the old one; otherwise both are joined into a new list.
		// Example: existing [e1], new [e2], clear false gives [e1, e2].
		setCompileErrors(clear ? errors : joined(getCompileErrors(), errors));
	}

	@Override
	public void setWarnings(List<VlogProblem> warnings, boolean clear, String lang) {
		setCompileWarnings(clear ? warnings : joined(getCompileWarnings(), warnings));
	}

	/**
	 * Adds the problems to the tasks of the module.
	 */
	private void addProblems(List<?> problems) {
		// Null or empty input leaves the task list untouched.
		if (problems != null && !problems.isEmpty()) {
			setCompileTasks(joined(getCompileTasks(), problems));
		}
	}

	/**
	 * Returns a new list of the first list's items followed by the second's, taking a null list as
	 * empty, so neither input is changed.
	 */
	private static List<Object> joined(List<?> first, List<?> second) {
		List<Object> all = new ArrayList<Object>();
		if (first != null) {
			all.addAll(first);
		}
		if (second != null) {
			all.addAll(second);
		}
		return all;
	}
}
