/*
 * Runs linting sessions for the language server and routes every related client request through
 * one shared instance. It can start, import, rerun, lint a single file or stop a run, and it also
 * handles waivers, generated resources, HTML reports and auto-correct requests. Most work is
 * handed to singleton helpers: the parameter resolver and checker, VerissimoLSUtils,
 * VerissimoStateMachine, the waivers manager and the auto-fix manager. Each long-running entry
 * point checks out a license first, moves the state machine through progress states while telling
 * the client, and releases the license in a finally block. The params stored by startSession or
 * importSession are read later by rerun, the reapply paths and the HTML report refresh.
 */
package ro.evvono.dvt.ls.verissimo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.MessageType;
import org.json.JSONException;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.linter.ui.LinterHTMLReportHandler;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIResult;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIRetryErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnCheckParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoGenerateHTMLReportParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoGenerateParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoImportSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoInlineWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoLintCurrentFileParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoOpenRulesetEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoRerunParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParamsWr;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoUpdateHtmlReportParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoValidateInlineWaiverResponse;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.main.VerissimoReturnCode;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.LicenseUnavailableException;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.SingleFileLintingBuilder;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.linter.report.VerissimoReportConverter;
import ro.evvono.vlogdt.linter.report.VerissimoReportConverterCommon;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMerger;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.main.VerissimoMain;
import ro.evvono.vlogdt.main.VerissimoUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * A single-constant enum gives one process-wide instance, so the fields below carry session state
 * from one request handler to the next.
 */
public enum VerissimoManager
{
	INSTANCE;

	private static final int SESSION_VERSION = 2;

	/**
	 * Holds the launcher built by the most recent startSession, importSession, rerun or
	 * runFullLint call; each of these replaces it.
	 */
	private VerissimoMain verissimoMain;
	/**
	 * Params of the current session, stored only after they resolve and pass the checker.
	 * closeSession sets them back to null, and rerun, the reapply paths, finishLint,
	 * refreshHtmlReport and getCurrentConfiguration all read them.
	 */
	private VerissimoSessionParams currentSesionParams;
	/**
	 * Becomes true only when prepareImportMain has rebuilt the project in standalone mode; rerun
	 * reads it to decide whether an imported session still needs a rebuild.
	 */
	private boolean isImportFromCLI;

	/**
	 * Returns the stored session params on success. It returns null when resolving, validation,
	 * license checkout or the launch fails, or when no project with a lint monitor exists
	 * afterwards.
	 */
	public VerissimoSessionParams startSession(BooleanSupplier parCancelled, VerissimoSessionParams sessionParams)
	{
		// A null result from the resolver stops the call before any state or license is touched.
		VerissimoSessionParams params = VerissimoLSParameterResolver.INSTANCE.resolve(sessionParams);

		if (params == null)
		{
			return null;
		}

		if (!VerissimoLSParameterChecker.INSTANCE.check(params, true))
		{
			return null;
		}

		// The params are stored before the license checkout, so they stay set even when the
		// checkout fails and the old state is restored.
		currentSesionParams = params;
		// The state is captured here because checkOutSVLintLicense switches it to
		// WAITING_FOR_LICENSE, and a failed checkout must put it back.
		VerissimoState oldState = VerissimoStateMachine.INSTANCE.get();
		try
		{
			if (!checkOutSVLintLicense(parCancelled, true))
			{
				// The second argument false restores the earlier state without notifying the
				// client, matching the notifyClient flag that closeSession forwards.
				VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
				return null;
			}

			VerissimoLSUtils.INSTANCE.notifyClientSessionParams(new VerissimoSessionParamsWr(currentSesionParams));

			OVMUtils.clearFile("ruleset.xml", null);
			OVMUtils.clearFile("waivers.xml", null);

			// The resolved params are turned into a command-line style String array for the
			// VerissimoMain constructor.
			String[] args = VerissimoLSUtils.INSTANCE.createParameters(params).toArray(new String[] {});
			VerissimoLSUtils.INSTANCE.cleanBuildConsole();

			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.LINT_IN_PROGRESS, true);
			verissimoMain = new VerissimoMain(args);
			verissimoMain.launchFromLanguageServer();

			// The launch has no return value, so failure is detected only through the state
			// machine reaching INTERNAL_ERROR; stop() then closes the session.
			if (VerissimoStateMachine.INSTANCE.get() == VerissimoState.INTERNAL_ERROR)
			{
				stop();
				return null;
			}

			OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
			// With no project or no lint monitor, the method returns null and leaves the state as
			// the launch set it.
			if (project == null || project.getLintMonitor() == null)
			{
				return null;
			}

			finishLint(parCancelled, project);

			return currentSesionParams;
		}
		finally
		{
			// Runs on every exit path, including the one where the checkout just failed.
			checkInSVLintLicense(true);
		}
	}

	/**
	 * Loads a session from an HTML report in these steps: resolve and check the params, get a
	 * license, import the report into the batch project, compute the lint config, prepare a
	 * launcher, then finish. Each failure or cancellation restores the earlier state silently and
	 * returns null.
	 */
	public VerissimoSessionParams importSession(BooleanSupplier parCancelled, VerissimoImportSessionParams params)
	{
		VerissimoSessionParams verissimoParams = VerissimoLSParameterResolver.INSTANCE.resolve(params.getSessionParams());

		if (verissimoParams == null)
		{
			return null;
		}

		if (!VerissimoLSParameterChecker.INSTANCE.check(verissimoParams, true))
		{
			return null;
		}

		currentSesionParams = verissimoParams;

		VerissimoState oldState = VerissimoStateMachine.INSTANCE.get();
		try
		{
			if (!checkOutSVLintLicense(parCancelled, true))
			{
				VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
				return null;
			}

			VerissimoLSUtils.INSTANCE.notifyClientSessionParams(new VerissimoSessionParamsWr(currentSesionParams));
			// The client sees IMPORT_IN_PROGRESS while the report is being imported; finishImport
			// later moves the state to IMPORT_DONE.
			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.IMPORT_IN_PROGRESS, true);

			File htmlReportFile = new File(params.getHtmlReportPath());
			if (!LinterHTMLReportHandler.getInstance()
					.importReport(RfMixedLangManager.BATCH_PROJECT, htmlReportFile, params.getImportFromCLI()))
			{
				VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
				return null;
			}

			// The lint configuration is computed only after the report import succeeds.
			LintConfigurationContainer container = VerissimoLSUtils.INSTANCE.computeImportLintConfig(params);

			// Cancellation is checked here, inside prepareImportMain and inside finishImport, but
			// not during the report import itself.
			if (parCancelled.getAsBoolean())
			{
				VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
				return null;
			}

			verissimoMain = prepareImportMain(parCancelled, container, params.getImportFromCLI());

			if (verissimoMain == null)
			{
				VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
				return null;
			}

			OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
			finishImport(parCancelled, project);

			return currentSesionParams;
		}
		finally
		{
			checkInSVLintLicense(true);
		}
	}

	/**
	 * Lints one file outside any session. It builds a fresh OVMProject, marks it as not a lint
	 * project, attaches it to the batch RfProject, initializes it and delegates to
	 * lintFileInternal. The return value is always null; an XMLException is passed to the shared
	 * handler.
	 */
	public Void lintFile(BooleanSupplier parCancelled, VerissimoLintCurrentFileParams params)
	{
		VerissimoSessionParams verissimoParams = VerissimoLSParameterResolver.INSTANCE.resolve(params.getSessionParams());

		if (verissimoParams == null)
		{
			return null;
		}

		if (!VerissimoLSParameterChecker.INSTANCE.check(verissimoParams, true))
		{
			return null;
		}

		try
		{
			LintConfigurationContainer container = VerissimoLSUtils.INSTANCE.computeLintFileConfig(verissimoParams);
			OVMProject project = new OVMProject(container, true);
			project.setLintProject(false);
			// The project is attached to the batch RfProject before initializeComponents runs on
			// it.
			RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT).setOvmProject(project);
			project.initializeComponents();

			// RUN_ALL with no check ids, a false scope flag and the file path; lintFileInternal
			// reads the false flag through isFullScope.
			lintFileInternal(parCancelled,
					new VerissimoRerunParams(VerissimoRerunParams.VerissimoReapplyType.RUN_ALL, null, false,
							params.getFilePath()));
		}
		catch (XMLException e)
		{
			VerissimoUtils.INSTANCE.handleXMLException(e);
		}

		return null;
	}

	/**
	 * Lints a single file of the language server's IProject and pushes the diagnostics again.
	 * Whatever the state was before, it always ends in NO_SESSION, and the license is always
	 * checked in.
	 */
	public void lintFileInternal(BooleanSupplier parCancelled, VerissimoRerunParams params)
	{
		try
		{
			String path = params.getFilePath();
			// The isFullScope flag of the params is passed on as the last argument of
			// SingleFileLintingBuilder.lintFile; lintFile always sets it to false.
			boolean isSystemVerilogFile = params.isFullScope();

			if (!checkOutSVLintLicense(parCancelled, true))
			{
				VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.NO_SESSION, false);
				return;
			}

			VerissimoLSUtils.INSTANCE.setupBuildConsole();

			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.LINT_FILE_IN_PROGRESS, true);

			SingleFileLintingBuilder.getInstance()
					.lintFile(parCancelled, LSManager.INSTANCE.getIProject(),
							LSManager.INSTANCE.getIProject().getFile(path), isSystemVerilogFile);

			DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (current file cannot be linted)!");
		}
		finally
		{
			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.NO_SESSION, false);
			checkInSVLintLicense(true);
		}
	}

	/**
	 * On cancellation it only clears the stop-before-initialization flag that stopLint sets, and
	 * does not change the state. Otherwise it updates the hit files from the import, pushes
	 * diagnostics and sets IMPORT_DONE. It tells the client about file status only when the
	 * project contains imported files.
	 */
	private void finishImport(BooleanSupplier parCancelled, OVMProject project)
	{
		if (parCancelled.getAsBoolean())
		{
			project.setStopBeforeInitialization(false);
		}
		else
		{
			project.updateHitFilesAfterImport();
			DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);

			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.IMPORT_DONE, true);
			if (project.containsFiles(project.getAllImportedFiles()))
			{
				VerissimoLSUtils.INSTANCE.notifyClientFileStatus(true);
			}
		}
	}

	/**
	 * Builds the project from the container, reads its RReport, initializes it and loads the
	 * ruleset, then gets a launcher ready for it. It returns null on cancellation, on an invalid
	 * return code or on any exception.
	 */
	private VerissimoMain prepareImportMain(BooleanSupplier parCancelled, LintConfigurationContainer container,
			Boolean launchStandalone)
	{
		// Reset first, so a cancelled or failed import always leaves the flag false.
		isImportFromCLI = false;
		OVMProject project = new OVMProject(container, true);
		project.readRReport();
		project.initializeComponents();
		project.loadRuleset();

		if (parCancelled.getAsBoolean())
		{
			return null;
		}

		// An empty argument array is enough here because the project is set up from the container,
		// not from command-line arguments.
		VerissimoMain verissimoMainObject = new VerissimoMain(new String[] {});
		try
		{
			// launchStandalone is a Boolean that is unboxed here; a null would throw a
			// NullPointerException, which the catch below turns into the import error popup.
			if (launchStandalone)
			{
				verissimoMainObject.rebuildProjectForImport(project);
				// Set only after rebuildProjectForImport returns normally.
				isImportFromCLI = true;
			}

			int ret = verissimoMainObject.setUpProjectForImport(project);
			// VerissimoReturnCode.isValid decides success; any code it rejects gives the same
			// popup as an exception.
			if (VerissimoReturnCode.isValid(ret))
			{
				return verissimoMainObject;
			}
			else
			{
				LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (session cannot be imported)!");
				return null;
			}
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (session cannot be imported)!");
			return null;
		}
	}

	/**
	 * Does nothing when no session is active; otherwise it closes the session without notifying
	 * the client.
	 */
	public void stop()
	{
		if (VerissimoStateMachine.INSTANCE.get() == VerissimoState.NO_SESSION)
		{
			return;
		}
		closeSession(false);
	}

	/**
	 * Clears the stored params first, so they are gone even when no VLOG project exists. Only when
	 * that project exists does it stop lint tracking, refresh diagnostics and set NO_SESSION.
	 */
	public void closeSession(boolean notifyClient)
	{
		currentSesionParams = null;

		IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		if (rfProject == null)
		{
			return;
		}
		((RfProject) rfProject).stopLintTracking();
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
		VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.NO_SESSION, notifyClient);
	}

	/**
	 * Clears both the single-file lint markers and the problems from the after-compilation
	 * launcher; does nothing without an IProject.
	 */
	public void clearProblems()
	{
		IProject project = LSManager.INSTANCE.getIProject();
		if (project == null)
		{
			return;
		}

		SingleFileLintingBuilder.getInstance().clearMarkers(project);
		VerissimoAfterCompilationLauncher.getInstance()
				.clearProblems(RfManager.getInstance().getRfProject(project));
	}

	public void stopLint()
	{
		OVMProject currentProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
		if (currentProject == null)
		{
			return;
		}

		// The stop flag is set before the monitor is cancelled; finishLint and finishImport set it
		// back to false once they see a cancellation.
		currentProject.setStopBeforeInitialization(true);

		IProgressMonitor monitor = currentProject.getLintMonitor();
		if (monitor == null)
		{
			// No lint monitor yet, so cancel the running build instead
			ChangedFilesManager.cancelBuildJobs();

			return;
		}

		monitor.setCanceled(true);
	}

	/**
	 * Reruns or reapplies checks on the current session according to the reapply type, then
	 * finishes the same way startSession does. It always returns null; any error moves the state
	 * to INTERNAL_ERROR, and the license is released in finally.
	 */
	public Void rerun(BooleanSupplier parCancelled, VerissimoRerunParams params)
	{
		VerissimoState oldState = VerissimoStateMachine.INSTANCE.get();
		try
		{
			// The project is fetched before any rebuild and is the one passed to
			// rebuildProjectForImport.
			OVMProject currentOVMProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
			if (!checkOutSVLintLicense(parCancelled, true))
			{
				VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
				return null;
			}

			// Example: after an import from the client (isImportFromCLI false) the state is
			// IMPORT_DONE, so isImportMode is true. A REAPPLY_FAILED request then asks for a full
			// build, and BUILD_AND_RUN_ALL skips the prompt.
			boolean isImportMode = !isImportFromCLI && oldState.equals(VerissimoState.IMPORT_DONE);
			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.LINT_IN_PROGRESS, true);
			if (isImportMode
					&& params.getReapplyType() != VerissimoRerunParams.VerissimoReapplyType.BUILD_AND_RUN_ALL)
			{
				if (currentOVMProject != null)
				{
					// Choosing Cancel restores the earlier state without notifying the client, and
					// nothing is rerun.
					if (!askForFullBuild())
					{
						VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
						return null;
					}
				}

				// Depends on currentSesionParams having been set by importSession.
				String[] args = VerissimoLSUtils.INSTANCE.createParameters(currentSesionParams)
						.toArray(new String[] {});
				verissimoMain = new VerissimoMain(args);
				verissimoMain.rebuildProjectForImport(currentOVMProject);
			}

			switch (params.getReapplyType())
			{
			case BUILD_AND_RUN_ALL:
				runFullLint();
				break;
			case RUN_ALL:
				reapplyAllChecks();
				break;
			case REAPPLY_FAILED:
				reapplyFailedChecks();
				break;
			case REAPPLY_SELECTED:
				reapplySelectedChecks(params.getCheckIds(), params.isFullScope());
			default:
				break;
			}

			// The project is fetched again after the switch, so finishLint sees whichever project
			// the chosen path left current.
			OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
			if (project == null || project.getLintMonitor() == null)
			{
				return null;
			}

			finishLint(parCancelled, project);
		}
		catch (XMLException e)
		{
			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.INTERNAL_ERROR, false);
			VerissimoUtils.INSTANCE.handleXMLException(e);
			return null;
		}
		catch (Throwable t)
		{
			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.INTERNAL_ERROR, false);
			DVTLogger.INSTANCE.logError(t);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (rules cannot be reapplied)!");
			return null;
		}
		finally
		{
			checkInSVLintLicense(true);
		}

		return null;
	}

	/**
	 * Shows a blocking warning with Build and Cancel buttons, Cancel being the default. It returns
	 * true only for exactly "Build"; any other result, including null, counts as Cancel.
	 */
	private boolean askForFullBuild()
	{
		String selectedAction = LClient.INSTANCE.showModalWithActionsBlocking(MessageType.Warning,
				"Full build is required before reapplying the rules!", "", new String[] { "Build", "Cancel" }, "Cancel");

		return "Build".equals(selectedAction);
	}

	/**
	 * Performs the same launch as startSession but leaves the license and state changes to rerun.
	 */
	private void runFullLint()
	{
		VerissimoLSUtils.INSTANCE.cleanBuildConsole();

		String[] args = VerissimoLSUtils.INSTANCE.createParameters(currentSesionParams).toArray(new String[] {});
		verissimoMain = new VerissimoMain(args);
		verissimoMain.launchFromLanguageServer();
	}

	/**
	 * Reapplies every check after cleaning the project. A ruleset that came from an imported HTML
	 * report is pointed back to its imported file first, when that file exists.
	 */
	private void reapplyAllChecks()
	{
		OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();

		if (project == null)
		{
			return;
		}

		if (project.getConfiguration().getRulesetKind() == RulesetKind.IMPORT_FROM_HTML
				&& project.getImportedRulesetFile() != null)
		{
			project.getConfiguration().setRulesetFile(project.getImportedRulesetFile());
		}

		project.setReapplyOrRerun(true);

		// This full reapply cleans the project before it is initialized again; reapplyChecks does
		// not.
		project.clean(true, false);

		project.initialize((RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG), true, true);

		try
		{
			// The baseline data is read from js/data0.js under the baseline folder; for example, a
			// baseline of reports/base gives reports/base/js/data0.js.
			if (currentSesionParams.getBaselineHTMLReport() != null && currentSesionParams.isUseBaselineReport())
			{
				RReport oldLegacyReport = VerissimoReportReader
						.readReport(Paths.get(currentSesionParams.getBaselineHTMLReport(), "js/data0.js")
								.toString());
				project.getReportManager()
						.setCurrentReport(oldLegacyReport);
				ReportManager.preWaiveUnchangedFiles(oldLegacyReport, project);
			}
		}
		catch (IOException | JSONException e)
		{
			// A baseline that cannot be read is only logged, and the build goes on without
			// pre-waiving.
			DVTLogger.INSTANCE.logError(e);
		}

		DVTBuildConsoleRegistry.getConsole(LSManager.INSTANCE.getIProject())
				.printMessage("Starting reapply all linting checks");

		project.build(new NullProgressMonitor(), true);
	}

	/**
	 * Turns check ids into checks and reapplies them, with fullScope passed as the rerunAll flag.
	 * A null or empty id array does nothing.
	 */
	private void reapplySelectedChecks(String[] checkIds, boolean fullScope)
	{
		if (checkIds == null || checkIds.length == 0)
		{
			return;
		}

		OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
		List<OVMComplianceCheck> checks = new ArrayList<OVMComplianceCheck>();

		for (String ruleID : checkIds)
		{
			// Ids the project does not know are skipped; for example, ids {"A","B"} where only A
			// exists give a list of one check, and if none match an empty list is still passed on.
			OVMComplianceCheck temp = project.getCheck(ruleID);

			if (temp != null)
			{
				checks.add(temp);
			}
		}

		reapplyChecks(project, checks, false, fullScope);
	}

	private void reapplyFailedChecks()
	{
		OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();

		if (project == null)
		{
			return;
		}

		DVTBuildConsoleRegistry.getConsole(LSManager.INSTANCE.getIProject())
				.printMessage("Starting reapply failed linting checks");

		// A null check list together with failedOnly true asks the build to reapply only the
		// failed checks.
		reapplyChecks(project, null, true, false);
	}

	/**
	 * The shared path for selected and failed reapplies: it marks the project as a reapply,
	 * initializes it again, loads the baseline report if one is set, and builds. The Boolean flags
	 * are unboxed, so neither may be null.
	 */
	private void reapplyChecks(OVMProject project, List<OVMComplianceCheck> checks, Boolean failedOnly, Boolean rerunAll)
	{
		project.setReapplyOrRerun(true);

		project.initialize((RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG), true, true);

		try
		{
			if (currentSesionParams != null && currentSesionParams.getBaselineHTMLReport() != null
					&& currentSesionParams.isUseBaselineReport())
			{
				RReport oldReport = VerissimoReportReader
						.readReport(Paths.get(currentSesionParams.getBaselineHTMLReport(), "js/data0.js").toString());
				project.getReportManager().setCurrentReport(oldReport);
				ReportManager.preWaiveUnchangedFiles(oldReport, project);
			}
		}
		catch (IOException | JSONException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}

		project.build(new NullProgressMonitor(), failedOnly.booleanValue(), checks, true, rerunAll.booleanValue());
	}

	/**
	 * Each of the three waive methods first delegates to VerissimoWaiversManager, then regenerates
	 * the HTML report, which refreshHtmlReport does only when auto-export is on.
	 */
	public void waiveCheck(VerissimoCodeActionOnCheckParams params)
	{
		VerissimoWaiversManager.INSTANCE.waiveCheck(params);
		refreshHtmlReport();
	}

	public void waiveError(VerissimoCodeActionOnErrorParams params)
	{
		VerissimoWaiversManager.INSTANCE.waiveError(params);
		refreshHtmlReport();
	}

	public void waiveErrorInline(VerissimoInlineWaiverParams params)
	{
		VerissimoWaiversManager.INSTANCE.waiveErrorInline(params);
		refreshHtmlReport();
	}

	public VerissimoValidateInlineWaiverResponse validateInlineWaiver(BooleanSupplier parCancelled,
			VerissimoValidateInlineWaiverParams params)
	{
		return VerissimoWaiversManager.INSTANCE.validateInlineWaiver(parCancelled, params);
	}

	/**
	 * Returns the generated resource, or null when the checkout fails. In both cases the finally
	 * block restores the state captured before the checkout and checks the license in.
	 */
	public String generate(BooleanSupplier parCancelled, VerissimoGenerateParams params)
	{
		VerissimoState oldState = VerissimoStateMachine.INSTANCE.get();
		try
		{
			if (!checkOutSVLintLicense(parCancelled, false))
			{
				return null;
			}

			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.GENERATING_RESOURCE, true);

			return VerissimoLSGenerator.INSTANCE.generate(params);
		}
		finally
		{
			VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
			checkInSVLintLicense(false);
		}
	}

	/**
	 * Follows the same license and state pattern as generate, with showInEmacs false for both
	 * checkout and check-in.
	 */
	public String generateRulesetEditor(BooleanSupplier parCancelled, VerissimoOpenRulesetEditorParams params)
	{
		VerissimoState oldState = VerissimoStateMachine.INSTANCE.get();
		try
		{
			if (!checkOutSVLintLicense(parCancelled, false))
			{
				return null;
			}

			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.GENERATING_RESOURCE, true);

			return VerissimoLSGenerator.INSTANCE.generateRulesetEditor(params);
		}
		finally
		{
			VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
			checkInSVLintLicense(false);
		}
	}

	/**
	 * The report type arrives as a raw value and is converted with ReportType.from before
	 * generateHTMLReport is called.
	 */
	public String generateHTMLReportWrapper(BooleanSupplier parCancelled, VerissimoGenerateHTMLReportParams params)
	{
		VerissimoState oldState = VerissimoStateMachine.INSTANCE.get();
		try
		{
			if (!checkOutSVLintLicense(parCancelled, true))
			{
				return null;
			}

			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.GENERATING_RESOURCE, true);

			return generateHTMLReport(parCancelled, params.getHtmlLocation(), params.getSourcesPreview(),
					ReportManager.ReportType.from(params.getReportType()));
		}
		finally
		{
			VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
			checkInSVLintLicense(true);
		}
	}

	/**
	 * Writes an HTML report of the current project and returns the absolute path of the main
	 * report file, or null when there is no project, when writing fails or when the compare merge
	 * finds no license. A null reportType, which is what finishLint passes without a baseline,
	 * takes the middle branch with waived checks left out.
	 */
	public String generateHTMLReport(BooleanSupplier parCancelled, String htmlLocation, Boolean sourcesPreviewEnabled,
			ReportManager.ReportType reportType)
	{
		OVMProject ovmProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
		if (ovmProject == null)
		{
			return null;
		}

		ovmProject.setIncludeHTMLCode(sourcesPreviewEnabled.booleanValue());

		// Wraps the caller's cancel supplier so that report creation and writing stop when the
		// request is cancelled.
		BatchProgressMonitor progressMonitor = new BatchProgressMonitor()
		{

			@Override
			public boolean isCanceled()
			{
				return parCancelled.getAsBoolean();
			}
		};

		RReport oldReport = null;
		File[] filesCreated = null;
		File reportFile = null;

		if (reportType == ReportManager.ReportType.CURRENT && !ovmProject.isImportHTML())
		{
			oldReport = ovmProject.getReportManager().getCurrentReport();
			// The cached current report is reused unless it is missing or the baseline flag is
			// set; only a report built here gets a blank name and empty tags.
			if (oldReport == null || ReportManager.isBaselineFlag())
			{
				oldReport = VerissimoReportConverterCommon.createReport(ovmProject,
						HTML5ReportGenerator.getVersionInfo(ovmProject), null, progressMonitor,
						HTML5ReportGenerator::limitMonitor);

				oldReport.setName("");
				oldReport.getHits()
						.forEach(oldHit ->
						{
							oldHit.setTags(new LinkedHashSet());
						});
			}

			filesCreated = HTML5ReportGenerator.writeReportFiles(oldReport, htmlLocation, ovmProject, null, true, progressMonitor,
					ReportManager.ReportType.CURRENT);
		}
		else if (reportType != ReportManager.ReportType.COMPARE)
		{
			boolean withWaivedChecks = reportType == ReportManager.ReportType.CHANGES;

			oldReport = VerissimoReportConverter.createReportWithOptions(ovmProject,
					HTML5ReportGenerator.getVersionInfo(ovmProject), null, progressMonitor,
					HTML5ReportGenerator::limitMonitor, withWaivedChecks);

			filesCreated = HTML5ReportGenerator.writeReportFiles(oldReport, htmlLocation, ovmProject, null, true, progressMonitor,
					reportType);
		}
		else
		{
			oldReport = ovmProject.getReportManager().getCompareReport();
			RReport legacyReport = ovmProject.getReportManager().getCurrentReport();

			if (legacyReport == null || ReportManager.isBaselineFlag())
			{
				legacyReport = VerissimoReportConverterCommon.createReport(ovmProject,
						HTML5ReportGenerator.getVersionInfo(ovmProject), null, progressMonitor,
						HTML5ReportGenerator::limitMonitor);
			}

			// A merge happens only when no compare report is cached or the baseline flag is set.
			if (oldReport == null || ReportManager.isBaselineFlag())
			{
				// The legacy report info is marked "0" before it is merged with the user
				// reports into the compare report.
				ArrayList<String> userIdsList = new ArrayList<>(Arrays.asList(new String[] { "0" }));
				legacyReport.getInfo()
						.setWarnings(userIdsList);
				try
				{
					oldReport = HTML5ReportMerger.mergeReportPair(legacyReport,
							new RReport(ovmProject.getReportManager().getBaseReport()), false);
				}
				catch (LicenseUnavailableException e)
				{
					DVTLogger.INSTANCE.logError("ERROR: No available license.");
					return null;
				}
			}

			reportFile = ReportManager.writeCompareReport(htmlLocation, oldReport, progressMonitor, true);
		}

		// Example: writeReportFiles returning two files gives null, while three or more give the
		// third file as the report.
		if (filesCreated != null)
		{
			if (filesCreated == null || filesCreated.length <= 2)
			{
				return null;
			}
			reportFile = filesCreated[2];
		}

		// The compare branch can leave reportFile null, and any branch can end with a null report;
		// either case returns null.
		if (reportFile == null || oldReport == null)
		{
			return null;
		}

		return reportFile.getAbsolutePath();
	}

	/**
	 * These lookups ignore parCancelled and delegate straight to VerissimoLSUtils.
	 */
	public List<String> getPredefinedRulesets(BooleanSupplier parCancelled)
	{
		return VerissimoLSUtils.INSTANCE.getPredefinedRulesets();
	}

	public Collection<OVMComplianceCheckHit> getVerissimoHits()
	{
		return VerissimoLSUtils.INSTANCE.getVerissimoHits();
	}

	public String getCurrentRulesetFile()
	{
		return VerissimoLSUtils.INSTANCE.getCurrentRulesetFile();
	}

	public List<String> getRulesetChecks(BooleanSupplier parCancelled)
	{
		return VerissimoLSUtils.INSTANCE.getRulesetChecks();
	}

	/**
	 * Finishes a launch or rerun. A cancelled monitor gives LINT_STOPPED after the stop flag is
	 * reset. Otherwise the report may be auto-exported, diagnostics are pushed and the state
	 * becomes LINT_DONE.
	 */
	private void finishLint(BooleanSupplier parCancelled, OVMProject project)
	{
		if (project.getLintMonitor()
				.isCanceled())
		{
			project.setStopBeforeInitialization(false);
			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.LINT_STOPPED, true);
			return;
		}

		if (currentSesionParams != null)
		{
			ReportManager.ReportType reportType = null;
			// CHANGES is chosen only when a baseline report is set and the project is in compare
			// mode; otherwise the type stays null.
			if (currentSesionParams.getBaselineHTMLReport() != null && project.isCompare())
			{
				reportType = ReportManager.ReportType.CHANGES;
			}

			if (currentSesionParams.getAutoExportHTMLReport())
			{
				String html = generateHTMLReport(parCancelled, currentSesionParams.getHtmlReportLocation(),
						currentSesionParams.getIncludeSourcesInHTMLReport(), reportType);
				// The HTML path may be null when generation failed, and it is still sent; the flag
				// true here is false in refreshHtmlReport.
				LClient.INSTANCE.run(
						client -> client.updateVerissimoHtmlReport(new VerissimoUpdateHtmlReportParams(html, true)));
			}
		}

		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
		VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.LINT_DONE, true);
		VerissimoLSUtils.INSTANCE.notifyClientFileStatus(false);
	}

	/**
	 * Regenerates the auto-exported report after a waiver, using a supplier that never cancels.
	 * The state captured beforehand is then sent back without notifying the client.
	 */
	private void refreshHtmlReport()
	{
		if (currentSesionParams == null || !currentSesionParams.getAutoExportHTMLReport())
		{
			return;
		}

		OVMProject currentOVMProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
		ReportManager.ReportType reportType = null;
		if (currentOVMProject != null && currentOVMProject.isCompare())
		{
			reportType = ReportManager.ReportType.CHANGES;
		}

		VerissimoState oldState = VerissimoStateMachine.INSTANCE.get();
		String html = generateHTMLReport(() -> false, currentSesionParams.getHtmlReportLocation(),
				currentSesionParams.getIncludeSourcesInHTMLReport(), reportType);
		LClient.INSTANCE.run(client -> client.updateVerissimoHtmlReport(new VerissimoUpdateHtmlReportParams(html, false)));
		VerissimoStateMachine.INSTANCE.setAndSyncClient(oldState, false);
	}

	public VerissimoState getState(BooleanSupplier parCancelled)
	{
		return VerissimoStateMachine.INSTANCE.get();
	}

	public VerissimoSessionParams getCurrentConfiguration(BooleanSupplier parCancelled)
	{
		return currentSesionParams;
	}

	// ----------------------------------------------------------
	// MLT
	// ----------------------------------------------------------

	public boolean checkOutSVLintLicense(BooleanSupplier parCancelled, boolean showInEmacs)
	{
		// Sets WAITING_FOR_LICENSE and notifies the client before asking for the feature. Every
		// caller in this class pairs it with checkInSVLintLicense in a finally block and passes
		// the same showInEmacs value to both.
		VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.WAITING_FOR_LICENSE, true);

		// The checkout and the release in checkInSVLintLicense use the same literal; the two must
		// stay identical.
		String[] features = new String[] { "F73765F6C696E74" };
		return DVTSplashMLT.INSTANCE.checkOutFeaturesIf(parCancelled, showInEmacs, features);
	}

	public void checkInSVLintLicense(boolean showInEmacs)
	{
		DVTSplashMLT.INSTANCE.releaseFeature(showInEmacs, "F73765F6C696E74");
	}

	// ----------------------------------------------------------
	// AutoCorrect
	// ----------------------------------------------------------

	public void autoCorrectCheckComputeEdits(VerissimoCodeActionOnCheckParams params)
	{
		((VerissimoLSAutoFixManager) VerissimoLSAutoFixManager.getInstance()).runCodeActionOnCheck(params);
	}

	/**
	 * Each auto-correct entry point casts VerissimoLSAutoFixManager.getInstance() to that class
	 * and forwards the request; the cast throws ClassCastException if getInstance returns any
	 * other type.
	 */
	public void autoCorrectErrorComputeEdits(VerissimoCodeActionOnErrorParams params)
	{
		((VerissimoLSAutoFixManager) VerissimoLSAutoFixManager.getInstance()).runCodeActionOnError(params);
	}

	public void autoCorrectAIApplyEdits(VACAIResult result)
	{
		((VerissimoLSAutoFixManager) VerissimoLSAutoFixManager.getInstance()).applyAIResult(result);
	}

	public void autoCorrectComputeEditsUsingAI(AutocorrectVerissimoFailureParams params)
	{
		((VerissimoLSAutoFixManager) VerissimoLSAutoFixManager.getInstance()).autocorrectFailures(params);
	}

	public void verissimoAutoCorrectAIRetryAfterErrors(VACAIRetryErrorParams vaCAIRetryErrorParams)
	{
		((VerissimoLSAutoFixManager) VerissimoLSAutoFixManager.getInstance()).retryAutocorrect(vaCAIRetryErrorParams);
	}

	public void explainErrorUsingAI(VerissimoFailureExplainParams params)
	{
		((VerissimoLSAutoFixManager) VerissimoLSAutoFixManager.getInstance()).explainError(params);
	}

	public void cancelAutoCorrect()
	{
		((VerissimoLSAutoFixManager) VerissimoLSAutoFixManager.getInstance()).cancelAutocorrect();
	}

	// ----------------------------------------------------------
	// Report
	// ----------------------------------------------------------

	public boolean isCompareReports(BooleanSupplier parCancelled)
	{
		// Without a current project, both isCompareReports and isInChangesMode report false.
		OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();

		if (project == null)
		{
			return false;
		}

		return project.isCompare();
	}

	public boolean isInChangesMode(BooleanSupplier parCancelled)
	{
		OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();

		if (project == null)
		{
			return false;
		}

		return project.isInChangesMode();
	}

	public void switchMode()
	{
		OVMProject project = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();

		if (project == null)
		{
			return;
		}

		// Diagnostics are pushed again after the mode switch; without a current project nothing
		// happens.
		project.switchModes();
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
	}
}
