/*
 * Turns a lint launch configuration into a running lint of a whole project or of one file.
 * `launch` decides the mode and the target project, registers the `project_loc` and `project_name`
 * substitution variables, expands and checks the configured file paths, and packs them into a
 * `LintConfigurationContainer` for `run`. `run` continues later on the UI thread: it reuses or
 * replaces the report editor, creates the lint model and checks out a feature. It then either
 * lints one file directly or starts a full build whose done-listener calls `openEditorReport`. The
 * finishing paths release the feature, mark the `LinterLaunch` finished and remove the two
 * variables, in that order.
 */
package ro.evvono.vlogdt.linter.launch;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.DVTProjectImporter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.linter.OVMComplianceBuilder;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.SingleFileLintingBuilder;
import ro.evvono.vlogdt.linter.generate.AbstractGenerateHandler;
import ro.evvono.vlogdt.linter.report.VerissimoReportConverterCommon;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.ui.OVMComplianceReport;
import ro.evvono.vlogdt.linter.ui.OVMComplianceReportInput;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Because `getLaunch` is overridden, the debug framework gets a `LinterLaunch`, whose running
 * state is controlled by the lint flow rather than by any process.
 */
public class SVLintLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	/** variable name for the project name */
	private static final String VAR_PROJECT_NAME = "project_name";

	/** variable name for the project location */
	private static final String VAR_PROJECT_LOC = "project_loc";

	/**
	 * Custom Launch class used to identify when the linter job is finished.
	 */
	private static class LinterLaunch extends Launch {

		/**
		 * Starts false, so the launch counts as running until a finishing path calls
		 * `setFinised(true)`.
		 */
		private boolean finished = false;

		public LinterLaunch(ILaunchConfiguration launchConfiguration,
				String mode, ISourceLocator locator) {
			super(launchConfiguration, mode, locator);
		}

		public void setFinised(boolean finished) {
			this.finished = finished;
		}

		/**
		 * Terminated and disconnected both read the single flag, so the launch looks finished
		 * exactly when the lint flow marks it.
		 */
		public boolean isTerminated() {
			return finished;
		}

		public boolean isDisconnected() {
			return finished;
		}
	}

	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode)
			throws CoreException {
		// No source locator is attached; the launch only tracks completion through the flag.
		return new LinterLaunch(configuration, mode, null);
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// A null monitor is replaced so the cancel check below needs no null test.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// A monitor that is already canceled ends the launch quietly, before any attribute is
		// read.
		monitor.beginTask(configuration.getName() + "...", 3);
		if (monitor.isCanceled()) {
			return;
		}

		String lintingModeAttr = null;
		try {
			lintingModeAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.linting-mode",
					LintingMode.LINT_PROJECT.getName());
		} catch (CoreException e) {
			// `abort` always throws, so the `return` after each `abort` call in this method is
			// never reached and only ends the block for the compiler.
			abort(e.getStatus().getMessage(), null, 150);
			return;
		}

		// check if the use-provided linting mode is valid
		LintingMode lintingMode = LintingMode.from(lintingModeAttr);
		// `LintingMode.from` returns null for an unknown name, which is reported with the raw
		// attribute text.
		if (lintingMode == null) {
			abort("Invalid linting mode: '" + lintingModeAttr + "'!", null, 150);
			return;
		}

		// Only the starting value; the ALWAYS_ASK and DETECT_FROM_SELECTION branches below replace
		// it.
		boolean lintProject = lintingMode == LintingMode.LINT_PROJECT;

		// An empty name makes the project branch below search for a project instead of looking one
		// up by name.
		String projectName = configuration.getAttribute("ro.evvono.dvt.linter.launch.project", "");

		// If the launch configuration matcher to "ALWAYS_ASK" then ask the user to continue.
		// If the user does not want to continue, return from the launch method.
		// Otherwise, set "lintProject" according to the user selection.
		IProject project = null;
		// The last selection is read once and used both to choose the mode and as the first
		// fallback when looking for a project.
		IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();
		if (lintingMode == LintingMode.ALWAYS_ASK) {
			DVTPair<Boolean, Boolean> result = getAlwaysAskDialogResult(projectName, resource);
			// A value of true means the dialog was canceled, so the launch ends without an error.
			if (result.getValue()) {
				return;
			}
			lintProject = result.getKey();
		} else if (lintingMode == LintingMode.DETECT_FROM_SELECTION) {
			// A selected project replaces the configured project name. For example, selecting
			// project "p" sets `projectName` to "p" and fills `project` directly.
			if (resource instanceof IProject) {
				lintProject = true;
				project = (IProject) resource;
				projectName = project.getName();
			} else if (resource instanceof IFile) {
				// For a selected file, the project is taken from the file in the file branch
				// below.
				lintProject = false;
			} else {
				// Any other selection, such as a folder or nothing at all, cannot be linted in
				// this mode.
				abort("Unable to identify a valid project or file from the selection", null, 150);
				return;
			}
		}

		if (lintProject) {
			// A blank name starts a fallback chain: first the project of the selection, then the
			// last selected project, and finally a picker that offers only workspace projects
			// carrying the nature.
			if ((projectName == null) || (projectName.trim().length() == 0)) {
				if (resource != null) {
					project = resource.getProject();
				}
				if (project == null
						|| !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
					project = DVTPlugin.getSelectionManager()
							.getLastSelectedProject();
				}

				// `isAccessible` is checked here so that a closed last-selected project also leads
				// to the picker.
				if (project == null || !project.isAccessible()
						|| !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
					project = Utils.selectProject(Arrays.stream(DVTUtilsCommon.getProjects())
							.filter(p -> DVTNature.checkNature(p, "ro.evvono.vlogdt.VlogNature")).toArray(IProject[]::new),
							"Select a project:", null, null);
				}

				// A null result from the picker is reported as an empty name with no usable
				// project.
				if (project == null) {
					abort("Project name is empty and no project exists in workspace.", null, 150);
					return;
				}
				projectName = project.getName();
			} else {
				// `getProject` returns a handle even for a name with no matching project, so
				// whether it exists is checked after the branches.
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName.trim());
			}
		} else {
			// File mode accepts only a selected file; its project becomes the lint target.
			if (resource instanceof IFile) {
				project = ((IFile)resource).getProject();
			} else {
				abort("Unable to identify a valid file for linting.", null, 150);
				return;
			}
		}

		// Check the Linter Project exists and is open.
		if ((project == null) || !project.exists()
				|| !project.isOpen()) {
			// Covers missing handles and closed projects coming from every branch above.
			abort("Project '" + projectName
					+ "' does not exist or is not opened.", null, 150);
			return;
		}

		// Initialize the string substitution variables.
		IStringVariableManager varManager = VariablesPlugin.getDefault()
				.getStringVariableManager();
		ArrayList<IValueVariable> variables = new ArrayList<IValueVariable>();
		// These variables let configuration paths refer to the project. For example,
		// "${project_loc}/w.xml" becomes "/ws/p/w.xml" when the project is at /ws/p.
		IValueVariable projectLocVar = varManager.newValueVariable(VAR_PROJECT_LOC, "");

		String projectLoc = project.getLocation().toOSString();
		projectLocVar.setValue(projectLoc);
		variables.add(projectLocVar);

		IValueVariable projectNameVar = varManager.newValueVariable(VAR_PROJECT_NAME, "");
		projectNameVar.setValue(project.getName());
		variables.add(projectNameVar);

		// Create the ValueVariable array and (re)add the variables.
		IValueVariable[] variablesArr = variables.toArray(new IValueVariable[variables.size()]);
		// Adding a name that is already registered fails, so any variables with these names left
		// from an earlier launch are removed first.
		varManager.removeVariables(variablesArr);
		varManager.addVariables(variablesArr);

		// Read the values from the Launch Configuration.
		boolean enableOVM = false;

		String waiversFileName = null;
		String manualChecksStatusFileName = null;
		String rulesetFileAttr = null;
		String rulesetFileName = null;
		String rulesetKindAttr = null;
		String htmlReportLocation = null;
		String importLocation = null;
		String baselineReportLocation = null;
		boolean includeCodeInHTMLReport = false;
		boolean autoExportHTMLReport = false;
		boolean autoExportHTMLOpenReport = false;
		boolean withPrewaivedUnchanged = false;
		// Timeouts default to 0 and are passed through unchanged to the container.
		int processTimeout = 0;
		int sessionTimeout = 0;
		int checkTimeout = 0;
		boolean launchedFromCLI = false;

		// Each path attribute goes through string substitution; a failure, such as a reference to
		// an undefined variable, aborts with the status message.
		try {
			enableOVM = configuration.getAttribute("ro.evvono.dvt.linter.launch.library-ovm", false);
			String waiversFileAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.waivers-file", "");
			waiversFileName = VariablesPlugin.getDefault()
					.getStringVariableManager()
					.performStringSubstitution(waiversFileAttr);

			String manualChecksStatusFileAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.manual-checks-status-file", "");
			manualChecksStatusFileName = VariablesPlugin.getDefault()
					.getStringVariableManager()
					.performStringSubstitution(manualChecksStatusFileAttr);

			String htmlReportOutputAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.html-report-location", "");
			htmlReportLocation = VariablesPlugin.getDefault()
					.getStringVariableManager()
					.performStringSubstitution(htmlReportOutputAttr);

			String importLocationAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.html-import-location", "");
			importLocation = VariablesPlugin.getDefault()
					.getStringVariableManager()
					.performStringSubstitution(importLocationAttr);

			withPrewaivedUnchanged = configuration.getAttribute("ro.evvono.dvt.linter.launch.prewaive-unchanged-files", false);

			String baselineReportLocationAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.baseline-report-location", "");
			baselineReportLocation = VariablesPlugin.getDefault()
					.getStringVariableManager()
					.performStringSubstitution(baselineReportLocationAttr);

			rulesetKindAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", "");

			rulesetFileAttr = configuration.getAttribute("ro.evvono.dvt.linter.launch.ruleset-file", "");

			includeCodeInHTMLReport = configuration.getAttribute("ro.evvono.dvt.linter.launch.include-code-html-report", false);

			autoExportHTMLReport = configuration.getAttribute("ro.evvono.dvt.linter.launch.auto-export-html-report", false);
			// The open-after-export flag is read only when auto-export is on, so otherwise it
			// stays false.
			if (autoExportHTMLReport) {
				autoExportHTMLOpenReport = configuration.getAttribute("ro.evvono.dvt.linter.launch.auto-export-html-open-report", false);
			}

			processTimeout = configuration.getAttribute("ro.evvono.dvt.linter.launch.process_timeout_value", 0);
			sessionTimeout = configuration.getAttribute("ro.evvono.dvt.linter.launch.session_timeout_value", 0);
			checkTimeout = configuration.getAttribute("ro.evvono.dvt.linter.launch.check_timeout_value", 0);
			launchedFromCLI = configuration.getAttribute("ro.evvono.dvt.linter.launch.launched-from-cli", false);
		} catch (CoreException e) {
			abort(e.getStatus().getMessage(), null, 150);
			return;
		}

		// The kind depends on both the attribute and the library flag; null means the combination
		// is not recognized.
		RulesetKind rulesetKind = RulesetKind.from(rulesetKindAttr, enableOVM);
		if (rulesetKind == null) {
			abort("Ruleset kind '" + rulesetKindAttr + "' is not valid.", null, 150);
			return;
		}
		// The prefix selects the per-kind names of the default property files inside the project.
		String filePrefix = rulesetKind.getPrefix();

		File waiversFile = null;
		// An empty waivers name falls back to the project's default waivers file for this prefix;
		// a non-empty name is used as given.
		if (waiversFileName.isEmpty()) {
			waiversFile = OVMUtils.getPathToPropertyFile(project, filePrefix, "waivers.xml");
		} else {
			waiversFile = new File(waiversFileName);
		}
		boolean lintTestMode = DVTProjectImporter.isLintTestMode();
		// Only an explicitly named waivers file must exist, and only outside lint test mode; the
		// default path is allowed to be missing.
		if (!lintTestMode && !waiversFile.exists() && !waiversFileName.isEmpty()) {
			abort("Waivers file: " + waiversFileName + " does not exist.", null, 150);
			return;
		}

		File manualChecksStatusFile = null;
		// The manual-checks file follows the same default rule as the waivers file but is not
		// checked for existence.
		if (manualChecksStatusFileName.isEmpty()) {
			manualChecksStatusFile = OVMUtils.getPathToPropertyFile(project, filePrefix, "manual_checks_status.xml");
		} else {
			manualChecksStatusFile = new File(manualChecksStatusFileName);
		}
		// Load the Ruleset file.
		File rulesetFile;
		// Only non-predefined kinds read and expand the ruleset path; predefined kinds use an
		// empty name.
		if (!rulesetKind.isPredefined()) {
			try {
				rulesetFileName = VariablesPlugin.getDefault()
						.getStringVariableManager()
						.performStringSubstitution(rulesetFileAttr);
			} catch (CoreException e) {
				abort(e.getStatus().getMessage(), null, 150);
				return;
			}
		} else {
			rulesetFileName = "";
		}

		rulesetFile = new File(rulesetFileName);

		// A non-predefined kind with an empty path also falls back to the kind's default ruleset
		// URL, as predefined kinds always do.
		if (!rulesetKind.isPredefined() && !rulesetFileName.isEmpty()) {
			rulesetFile = new File(rulesetFileName);
		} else {
			URL url = OVMUtils.getDefaultRulesetURL(rulesetKind);
			rulesetFile = new File(url.getFile());
		}

		// If we are not in test mode, check if the ruleset file exists.
		if (!lintTestMode && !rulesetKind.isPredefined()) {
			if (!rulesetFile.exists() &&
					!rulesetFileName.isEmpty()) {
				abort("Ruleset file: " + rulesetFileName + " does not exist.", null, 150);
				return;
			}
		}
		// Check if the baseline report exists
		if (baselineReportLocation != null && !baselineReportLocation.isEmpty()) {
			File dataBaseline0JS = new File(baselineReportLocation + File.separator + "js" + File.separator + "data0.js");
			File dataBaselineJS = new File(baselineReportLocation + File.separator + "js" + File.separator + "data1.js");
			if (!dataBaseline0JS.exists() || !dataBaselineJS.exists()) {
				abort("Baseline report: " + baselineReportLocation + " does not exist or it's corrupted.",
						null, 150);
				return;
			}
		}

		// Create the configuration container and run
		LintConfigurationContainer configContainer = new LintConfigurationContainer(configuration.getName(),
				project, rulesetKind, rulesetFile, waiversFile, manualChecksStatusFile,
				htmlReportLocation, importLocation, baselineReportLocation, enableOVM ? 1 : -1,
				null, null, includeCodeInHTMLReport, autoExportHTMLReport,
				autoExportHTMLOpenReport, lintingMode,
				processTimeout, sessionTimeout, checkTimeout,
				withPrewaivedUnchanged, launchedFromCLI);

		// `run` only queues work on the UI thread, so `launch` returns before any linting happens.
		run(configContainer, launch, lintProject);
	}

	/**
	 * Throws a core exception with the given message.
	 * @param message
	 * @param e
	 * @throws CoreException
	 */
	private void abort(String message, Throwable e, int code) throws CoreException {
		// Every error carries ERROR severity under the plugin id, with the caller's code and
		// cause.
		throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.vlogdt", code,
				message, e));
	}

	/*******************************************************************************/
	/*******************************************************************************/
	/*******************************************************************************/
	/*************************** RUN Methods ***************************************/
	/*******************************************************************************/
	/*******************************************************************************/
	/*******************************************************************************/

	/**
	 * Runs the linting in asynchronous mode.<br>
	 * @param config
	 * @param lintProject - True to lint the whole project, false to lint only the selected file.
	 */
	public void run(final LintConfigurationContainer config, ILaunch launch, final boolean lintProject) {
		// `asyncExec` hands the whole flow to the UI thread without making the launching thread
		// wait.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@SuppressWarnings("restriction")
			@Override
			public void run() {
				final IProject project = config.getProject();

				// A project that has no model ends the flow without a message.
				RfProject rfProject = RfManager.getInstance().getRfProject(project);
				if (rfProject == null) {
					return;
				}

				try {
					if (!lintProject) {
						// Single-file linting needs a model in the BUILT state; a model that was
						// only restored is rejected.
						if (!rfProject.getProjectState().equals(RfProjectState.BUILT)) {
							openErrorMessage("Full build required", "Linting the current file is not available after restore." +
									" Please start a full build and try again!");
							return;
						}
						// The file to lint comes from the single-file builder, not from the
						// selection read in `launch`.
						IFile selectedFile = SingleFileLintingBuilder.getInstance().getFile();
						if (selectedFile == null) {
							openErrorMessage("Current file error", "Unable to identify an open file. Please open a file you would like to lint!");
							return;
						}
						// The file must resolve to at least one parser file instance to count as a
						// Verilog or SystemVerilog source.
						List<? extends IDVTFileInstance> list = RfMixedLangManager.getInstance().getFileInstances(project,
								DVTFileUtils.getInstance().toParserPath(selectedFile));
						if (list == null || list.isEmpty()) {
							openErrorMessage("Current file error", "Linting cannot be performed for the selected file!" +
									" Make sure you select a SystemVerilog/Verilog file.");
							return;
						}
					}

					OVMProject ovmProject = OVMComplianceBuilder.getInstance().getOVMProject(project);
					final OVMComplianceReportInput editorInput = new OVMComplianceReportInput(config);

					if (ovmProject != null) {
						// With the same configuration and an open report editor, that editor is
						// brought to the front and maximized, and no new lint runs. Without an
						// open editor, the lint model is created again.
						if (config.equals(ovmProject.getConfiguration())) {
							// Try to find an existing OVMComplianceEditor.
							IEditorPart editorPart = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getActivePage()
									.findEditor(editorInput);

							// If not found, create a new OVMProject
							if (editorPart != null) {
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editorPart);
								// maximize the editor part
								maximizeEditor(editorPart);
								return;
							} else {
								// remove ovmProject cache and relaunch
								ovmProject = OVMComplianceBuilder.getInstance().createOVMProject(config, lintProject);
							}
						} else {
							// Try to find an existing OVMComplianceEditor.
							OVMComplianceReportInput currentEditorInput = new OVMComplianceReportInput(ovmProject.getConfiguration());
							IEditorPart editorPart = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getActivePage()
									.findEditor(currentEditorInput);

							if (editorPart != null) {
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editorPart, false);
							}
							// remove ovmProject cache and relaunch
							ovmProject = OVMComplianceBuilder.getInstance().createOVMProject(config, lintProject);
						}
					} else {
						ovmProject = OVMComplianceBuilder.getInstance().createOVMProject(config, lintProject);
					}
					// The model is attached before the feature check, so it stays attached even if
					// that check fails.
					rfProject.setOvmProject(ovmProject);
					// mark the project so that it is not restored
					project.setSessionProperty(DVTStartupConstants.dontRestore, true);

					// If the feature cannot be checked out, the flow stops; nothing is released on
					// this path.
					if (!DVTSplashMLT.INSTANCE.checkOutFeatures(true, new String[] {"F73765F6C696E74"})) {
						return;
					}
					ovmProject.initializeProcessEndTime();
					ovmProject.checkWaivers();

					// Importing from HTML reads the stored report into the model before either
					// lint path continues.
					if (config.getRulesetKind() == RulesetKind.IMPORT_FROM_HTML) {
						ovmProject.readRReport();
					}

					if (!lintProject) {
						// This code already runs on the UI thread, so SWT runs the `syncExec` body
						// at once.
						PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
							try {
								SingleFileLintingBuilder.getInstance().lintProject(project);
							} catch (Exception e) {
								DVTLogger.INSTANCE.logError(e);
								rfProject.stopLintTracking();
							} finally {
								// These are the same three finishing steps as in
								// `openEditorReport`'s finally, run whether the single-file lint
								// succeeds or fails.
								DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
								if (launch instanceof LinterLaunch)
									((LinterLaunch)launch).setFinised(true);
								removeVariables();
							}
						});
						return;
					}

					ovmProject.preFullBuildNotification(rfProject);

					// import from html in ui mode
					if (!config.isLaunchedFromCLI() && ovmProject.isImportHTML()) {
						openEditorReport(config, launch, project, rfProject, editorInput);
						return;
					}

					// The one-element array lets the lambda refer to itself so it can unregister
					// itself.
					IBuildDoneListener[] buildDoneListener = new IBuildDoneListener[1];
					buildDoneListener[0] = (reason , name) -> {
						// Incremental builds are ignored; the listener waits for a full build.
						if (!IBuildDoneListener.BuildFinishReason.isFullBuild(reason)) {
							return;
						}
						// in case of precompiled db save mode, if a precompiled db load is expected,
						// keep this listener
						if (BuildConfigManager.isPrecompileSaveMode(project) &&
								PrecompiledDBUtils.isPrecompileActive()) {
							return;
						}

						DVTMixedLangModelManager.getInstance().removeBuildDoneListener(buildDoneListener[0]);

						OVMProject localOvmProject = OVMComplianceBuilder.getInstance().getOVMProject(project);
						// do not continue lint in case of BUILD CANCELED or TIMED OUT
						if (IBuildDoneListener.BuildFinishReason.isCanceled(reason) || localOvmProject.hasTimedOutDuringBuild()) {
							localOvmProject.clean(true, true);
							rfProject.stopLintTracking();
							OVMComplianceBuilder.getInstance().removeOVMProject(project);
							DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
							return;
						}

						openEditorReport(config, launch, project, rfProject, editorInput);
					};
					// build the project
					DVTMixedLangModelManager.getInstance().addBuildDoneListener(buildDoneListener[0]);
					// When this returns true, the listener keeps ownership and finishes the flow.
					// Otherwise it is unregistered and the feature released right here.
					if (DVTBuildUtils.buildWithProgressDialog(project)) {
						return;
					}
					DVTMixedLangModelManager.getInstance().removeBuildDoneListener(buildDoneListener[0]);
					DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
				} catch (XMLException e) {
					OVMUtils.configError(e);
					return;
				} catch (Exception e1) {
					rfProject.stopLintTracking();
					DVTLogger.INSTANCE.logError(e1);
					return;
				}
			}
		});
	}

	/**
	 * Opens the report editor and optionally exports HTML, running synchronously on the UI thread
	 * whether called from `run` or from the build listener.
	 */
	protected void openEditorReport(LintConfigurationContainer config, ILaunch launch, IProject project, RfProject rfProject,
			OVMComplianceReportInput editorInput) {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					//Show the editor
					IEditorPart editorPart = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							editorInput, "ro.evvono.vlogdt.linter.ui.OVMComplianceReport", true);

					// The cast relies on the editor id opening an `OVMComplianceReport`.
					if (editorPart != null) {
						((OVMComplianceReport)editorPart).updateArchitecturePostBuild();
					}

					maximizeEditor(editorPart);

					if (config.getAutoExportHTMLReport())
					{
						ProgressPrinter.INSTANCE.printProgress(project, "Generating Verissimo HTML Report...", false);
						// wait for report generation to be done, quietly, in the background
						AtomicBoolean jobDone = new AtomicBoolean(false);
						Job job = new Job("Generating Verissimo HTML Report") {

							@Override
							protected IStatus run(IProgressMonitor monitor) {
								try {
									OVMProject ovmProject = OVMComplianceBuilder.getInstance().getOVMProject(project);
									String location = config.getHTMLReportLocation();
									// An empty report location falls back to the project's
									// filesystem location.
									if (location == null || location.isEmpty()) {
										location = project.getLocation().toOSString();
									}

									monitor.beginTask("Generating Verissimo HTML Report", 100);

									// The report is flagged as having compilation errors only if
									// at least one unwaived problem has ERROR severity.
									boolean hasErrors = DVTProblemManager.getInstance()
											.getAllProblems(project,
											DVTProblemMatcher.all(), null)
											.stream()
											.anyMatch( e -> !e.isWaived() && e.getSeverity() == Severity.ERROR);

									ovmProject.setCompilationErrors(hasErrors);

									File[] html = null;
									// With a baseline, a changes report is built that carries the
									// base report's description when one exists; otherwise a full
									// report is written.
									if (ovmProject.getConfiguration().getBaselineReportLocation() != null &&
											!ovmProject.getConfiguration().getBaselineReportLocation().isEmpty()) {
										// build the changes report
										RReport report = VerissimoReportConverterCommon.createReportWithOptions(ovmProject,
												HTML5ReportGenerator.getVersionInfo(ovmProject), null,
												monitor, HTML5ReportGenerator::limitMonitor, true);

										if (ovmProject.getReportManager().getBaseReport() != null) {
											report.setDescription(ovmProject.getReportManager().getBaseReport().getDescription());
										}

										html = HTML5ReportGenerator.writeReportFiles(report, location, ovmProject, null, true, monitor,
												ReportManager.ReportType.CHANGES);
									} else {
										// generate html report without opening it
										html = HTML5ReportGenerator.writeReportFiles(VerissimoReportConverterCommon.createReport(ovmProject,
												HTML5ReportGenerator.getVersionInfo(ovmProject), null, monitor, HTML5ReportGenerator::limitMonitor),
												location, ovmProject, null, true, monitor, null);
									}

									// Set before the optional open so the waiting UI loop can
									// exit; the finally sets it again for paths that fail.
									jobDone.set(true);

									if (config.getAutoExportHTMLOpenReport()) {
										// html[1] is the generated index.html. This relies on
										// writeReportFiles returning at least two entries.
										AbstractGenerateHandler.openDoc(html[1].getAbsolutePath());
									}

									if (monitor.isCanceled())
										return Status.CANCEL_STATUS;

									// With a baseline, the printed path gains the changes-report
									// folder suffix and "index.html"; without one, it ends at the
									// fixed report folder under the location.
									ProgressPrinter.INSTANCE.printProgress(project,
											"HTML report generated at: " + location + "/verissimo"
											+ ((ovmProject.getConfiguration().getBaselineReportLocation() != null &&
											!ovmProject.getConfiguration().getBaselineReportLocation().isEmpty()) ?
													"_" + ReportManager.ReportType.CHANGES + "_html_report/index.html" : ""),
													false);
									return Status.OK_STATUS;
								} finally {
									jobDone.set(true);
									monitor.done();
								}
							}
						};
						// A user job at DECORATE, the lowest job priority, shows progress while
						// running in the background.
						job.setUser(true);
						job.setPriority(Job.DECORATE);
						job.schedule();

						// block until the worker job is done
						while (!jobDone.get()) {
							if (!Display.getDefault().readAndDispatch())
								Display.getDefault().sleep();
						}
					}
				} catch (Exception e1) {
					// A failure while opening or exporting stops lint tracking; the finally below
					// still completes the launch.
					DVTLogger.INSTANCE.logError(e1);
					rfProject.stopLintTracking();
					return;
				} finally {
					// These finishing steps run on every exit from this method, including the
					// early return in the catch.
					DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
					if (launch instanceof LinterLaunch)
						((LinterLaunch)launch).setFinised(true);
					removeVariables();
				}
			}
		});
	}

	/**
	 * Displays an error message on the UI.
	 * @param title
	 * @param message
	 */
	private void openErrorMessage(String title, String message) {
		// `asyncExec` queues the dialog, so callers return at once instead of waiting for the
		// user.
		PlatformUI.getWorkbench().getDisplay().asyncExec(
				() -> {
					MessageDialog dlg = new MessageDialog(
							DVTUiUtils.getActiveWorkbenchWindow().getShell(), title,
							null, message, MessageDialog.ERROR,
							new String[] {IDialogConstants.OK_LABEL}, 0);
					dlg.open();
				});
	}

	@SuppressWarnings("restriction")
	private void maximizeEditor(IWorkbenchPart editorPart)
	{
		try
		{
			// Each missing link in the editor, site, page and part chain ends the method quietly.
			if (editorPart == null) {
				return;
			}

			IWorkbenchPartSite site = editorPart.getSite();
			if (site == null) {
				return;
			}

			IWorkbenchPage page = site.getPage();
			if (page == null) {
				return;
			}

			// The active part is maximized rather than `editorPart`'s own reference; the callers
			// activate or open the editor just before this call.
			final IWorkbenchPartReference partReference = page.getActivePartReference();
			if (partReference == null) {
				return;
			}

			// maximize editor part
			page.setPartState(partReference, IWorkbenchPage.STATE_MAXIMIZED);
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Remove string substitution variables
	 */
	private void removeVariables() {
		// Fresh variables with the two names are passed for removal; failures are only logged so
		// that the finishing steps are not interrupted.
		try {
			// Clear the placeholder variables.
			IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();
			ArrayList<IValueVariable> variables = new ArrayList<IValueVariable>();

			variables.add(varManager.newValueVariable(VAR_PROJECT_LOC, ""));
			variables.add(varManager.newValueVariable(VAR_PROJECT_NAME, ""));

			varManager.removeVariables(variables.toArray(new IValueVariable[variables.size()]));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Get the status from the dialog
	 * @param projectNameAttribute
	 * @param resource - the selected resource
	 *
	 * @return A DVTPair which provides the following info:
	 *   key = boolean true to lint the project or false to lint the current file;
	 *   value = boolean true to cancel the lint operation.
	 */
	private DVTPair<Boolean, Boolean> getAlwaysAskDialogResult(String projectNameAttribute, final IResource resource) {
		// Starts as "lint the project, not canceled"; the key is overwritten after the dialog
		// closes.
		final DVTPair<Boolean, Boolean> result = new DVTPair<Boolean, Boolean>(true, false);

		// Stays false on cancel, so the key becomes false, but the true cancel value makes the
		// caller stop anyway.
		final AtomicBoolean dialogResult = new AtomicBoolean();
		final AtomicBoolean dialogCanceled = new AtomicBoolean(false);
		// `syncExec` blocks the launching thread until the user closes the dialog.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			String tempProjectName = projectNameAttribute;
			// When no project name is configured, the selection's project supplies the label shown
			// in the dialog.
			if ((tempProjectName == null || tempProjectName.isEmpty()) && resource != null) {
				tempProjectName = resource.getProject().getName();
			}
			LintingModeInputDialog dialog = new LintingModeInputDialog(DVTUiUtils.getActiveWorkbenchWindow().getShell(),
					tempProjectName);
			if (dialog.open() == Window.CANCEL) {
				dialogCanceled.set(true);
				return;
			}
			dialogResult.set(dialog.lintProject());
		});
		if (dialogCanceled.get()) {
			result.setValue(true);
		}
		result.setKey(dialogResult.get());

		return result;
	}

	/**
	 * Input dialog that allows the user to make a choice:
	 *   lint whole project; or
	 *   lint the current selected file.
	 */
	static class LintingModeInputDialog extends Dialog {
		/**
		 * Starts true to match the preselected Project radio; both radio listeners receive this
		 * dialog.
		 */
		boolean lintProject = true;
		private String projectName;

		public LintingModeInputDialog(Shell parent, String projectName) {
			super(parent);
			this.projectName = projectName;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Group group = new Group(parent, SWT.NONE);
			group.setText("Do you want to lint the project or just the current file?");
			GridLayout layout = new GridLayout();

			layout.numColumns = 2;
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			group.setLayout(layout);
			group.setLayoutData(gridData);

			Composite buttonComposite = new Composite(group, SWT.NULL);
			layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.numColumns = 2;
			// The button row spans both columns of the group.
			gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
			buttonComposite.setLayout(layout);
			buttonComposite.setLayoutData(gridData);

			Button projectButton = new Button(buttonComposite, SWT.RADIO);
			// For example, "core" gives the label "Project 'core'", and a null or empty name gives
			// just "Project".
			projectButton.setText("Project" +
					((projectName != null && !projectName.isEmpty()) ? " '" + projectName + "'" : ""));

			// default select Project
			projectButton.setSelection(true);
			projectButton.addSelectionListener(new ProjectButtonSelectionListener(this, projectButton));

			Button fileButton = new Button(buttonComposite, SWT.RADIO);
			fileButton.setText("File");
			fileButton.addSelectionListener(new FileButtonSelectionListener(this, fileButton));

			return group;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Linting Mode");
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// OK is the default button, so pressing Enter accepts the current radio choice.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}

		/**
		 * Read only after `open` returns, when the radio listeners have had every chance to update
		 * it.
		 */
		public boolean lintProject() {
			return lintProject;
		}
	}
}
