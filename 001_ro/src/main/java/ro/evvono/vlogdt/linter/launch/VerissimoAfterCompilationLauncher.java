/*
 * Runs Verissimo lint after a build as a lazily created singleton, and supplies the project's lint
 * settings to the shared launch flow in the base class. When CLI linting parameters are present
 * and the session is the MCP CLI endpoint, the ruleset, checks, waivers directory and report path
 * come from those parameters; otherwise the build-configuration defaults from the base class are
 * used. runLint builds the current OVM project against the progress monitor that lintProject
 * registered. On a full build it then writes the HTML report once, and it always refreshes
 * diagnostics and reports the build status to the client.
 */
package ro.evvono.vlogdt.linter.launch;

import java.io.File;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.build.incremental.AIIncrementalBuildManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;
import ro.evvono.dvt.ls.CLILintingParams;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.extendedDataTypes.BuildStatusParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.verissimo.VerissimoLSUtils;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;
import ro.evvono.dvt.model.encrypted.EncryptedUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.main.VerissimoUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Class that executes automatically a linting process 
 * after the project is compiled by the compiler.
 * 
 * It is listening for build events.
 * 
 */
public class VerissimoAfterCompilationLauncher extends VerissimoAfterCompilationLauncherCommon {
	
	/**
	 * Private so that instances are only obtained through getInstance.
	 */
	private VerissimoAfterCompilationLauncher() {
		// do nothing but make sure the constructor is private
	}

	/**
	 * Flag set once the HTML report was written
	 */
	private boolean reportWritten;
	
	/**
	 * Singleton instance
	 */
	private static volatile VerissimoAfterCompilationLauncher instance;
	
	/**
	 * Static Lock
	 */
	private static final Object instanceLock = new Object();
	
	/**
	 * Double-checked locking: the volatile instance is tested without the lock and again inside
	 * it, so concurrent first calls still create only one launcher.
	 */
	public static VerissimoAfterCompilationLauncher getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new VerissimoAfterCompilationLauncher();
				}
			}
		}
		return instance;
	}
	
	/**
	 * With this flag we signal that lint is/or should be suspended
	 */
	private final AtomicBoolean lintSuspended = new AtomicBoolean(false); 
	
	@Override
	protected void runProjectLint(RfProject rfProject, boolean onDemand) {
	
		// Reuses the OVM project held by the language server when one exists; an on-demand request
		// always builds a fresh one, so it picks up the current ruleset and report settings.
		OVMProject ovmProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();	
		if (ovmProject == null || onDemand) {
			ovmProject = createOvmProject(rfProject, true);
		}
		
		ovmProject.preFullBuildNotification(rfProject);
	}
	
	@Override
	public String getReportDirectory(IProject project) {
		VerissimoSessionParams lintingParams = CLILintingParams.INSTANCE.getLintingParams();
		// CLI parameters override the build configuration only when they exist and the session is
		// the MCP CLI endpoint; the other getters below follow the same rule.
		if (lintingParams != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			String waivers = lintingParams.getWaivers();
			
			// An empty waivers string falls back to the default value of the waivers directive.
			if (waivers.isEmpty()) {
				return IBuildConfigParserConstants.Directive.verissimoWaiversDirective.getDefaultValue().toString();
			} else {
				return waivers;
			}
		}
		// Outside CLI mode the waivers directive from the build configuration is used, with system
		// variables replaced.
		return super.getConfiguredOutputDir(project);
	}
	
	@Override
	public DVTPair<RulesetKind, String> getRuleset(IProject project) {
		VerissimoSessionParams lintingParams = CLILintingParams.INSTANCE.getLintingParams();
		if (lintingParams != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			String ruleset = lintingParams.getRuleset();
			
			// Example: "" gives the built-in basic UVM ruleset with an empty path; a string that
			// RulesetKind.from does not recognise, such as a file path, gives CUSTOM with that
			// string as the path; a recognised name gives its own kind.
			if (ruleset.isEmpty()) {
				return new DVTPair<RulesetKind, String>(RulesetKind.VERISSIMO_BASIC_UVM, "");
			} else {
				if (RulesetKind.from(ruleset) == null) {
					return new DVTPair<RulesetKind, String>(RulesetKind.CUSTOM, ruleset);
				} else {
					return new DVTPair<RulesetKind, String>(RulesetKind.from(ruleset), ruleset);
				}
			}
		}
		return super.getDefaultRuleset(project);
	}


	@Override
	public VerissimoCompilationChecks getChecks(IProject project) {
		VerissimoSessionParams lintingParams = CLILintingParams.INSTANCE.getLintingParams();
		if (lintingParams != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			VerissimoCompilationChecks compilationChecks = lintingParams.getCompilationChecks();
			// Missing checks give an object built from null rather than null itself.
			if (compilationChecks == null) {
				return new VerissimoCompilationChecks(null);
			} else {
				return compilationChecks;
			}
		}
		return super.getDefaultChecks(project);
	}
	
	@Override
	public String getSourcePath(IProject project) {
		VerissimoSessionParams lintingParams = CLILintingParams.INSTANCE.getLintingParams();
		if (lintingParams != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			// In CLI mode the HTML report location serves as the source path, which
			// generateHtmlReport reads as the report target.
			return lintingParams.getHtmlReportLocation();
		}
		return super.getDefaultSourcePath(project);
	}


	@Override
	public void lintChangedFiles(IProject project, Set<ParserPath> changedPaths) {
		// Full builds (null paths) and incremental builds both go through runLint.
		runLint(project, changedPaths);
	}
	
	public void runLint(IProject project, Set<ParserPath> changedPaths) {
		try {
			// Returning here still runs the finally block, so the lint feature is released,
			// diagnostics are refreshed and the finished status is reported.
			if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_CANCELLED)) {
				return;
			}
			if (null != changedPaths) {
				VerissimoLSUtils.INSTANCE.setupBuildConsole();
			}
						
			IProgressMonitor monitor = progressMonitors.get(project);
			// Monitors are only stored by lintProject, so without one the project was never
			// started for lint; the lint feature is released and nothing is linted.
			if (monitor == null) {
				DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
				return;
			}
			
			OVMProject ovmProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
			ovmProject.setNofCompiledLines(BuildManager.INSTANCE.getCurrentCompilationStatus().getLanguageCounts().get(LanguageKind.VLOG));
			ovmProject.setNofCompiledLinesPerFile(BuildManager.INSTANCE.getCurrentCompilationStatus().getProblemCounts());
			
			// With no compiled Verilog line count, the total lines are computed instead.
			if (ovmProject.getNofCompiledLines() == 0) {
				ovmProject.computeZeroCompiledLines();
			}
			
			if (null != changedPaths) {
				// An incremental lint re-initializes the OVM project from the current Vlog project
				// before building; a full build keeps the state set up when the OVM project was
				// created.
				ovmProject.initialize(RfManager.getInstance().getVlogProject(project), false, true);
			}
			
			// Prewaivers for precompiled and encrypted code are created before build runs, so they
			// are in place for this lint pass.
			if (PrecompiledDBUtils.isPrecompileEnabled(project)) {
				LintUtils.createPrewaiverForPrecompiledCode(ovmProject);
			}
		
			if (EncryptedUtils.INSTANCE.hasEncryptedCodeSupport()) {
				LintUtils.createPrewaiverForEncryptedCode(ovmProject);
			}
			
			// A null path set lints the whole project; a non-null set limits the build to those
			// paths.
			ovmProject.build(monitor, true, changedPaths);
			
			//generate html report only for full build
			if (changedPaths == null) {
				generateHtmlReport(project);
			}			
		} catch (Exception e) {			
			// Any failure is logged and shown to the user as a popup; the finally block still runs
			// afterwards.
			DVTLogger.INSTANCE.logError(e);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (compiled files cannot be linted)!");
		}
		finally {
			endLintSplash();
			
			DiagnosticsManager.INSTANCE.updateAllDiagnostics(changedPaths != null);
			
			// Example: a non-null path set reports LINT_AFTER_INCREMENTAL_BUILD_FINISHED; null
			// reports LINT_AFTER_FULL_BUILD_FINISHED.
			final BuildUtils.BuildState buildState = (changedPaths != null) ? BuildUtils.BuildState.LINT_AFTER_INCREMENTAL_BUILD_FINISHED : BuildUtils.BuildState.LINT_AFTER_FULL_BUILD_FINISHED;
			LClient.INSTANCE.run(x -> x.reportBuildStatus(new BuildStatusParams(buildState, null)));
			
			//notify the AI build manager that the incremental linting is done
			if (changedPaths != null) {
				// Only non-null path strings are forwarded to the AI build manager.
				AIIncrementalBuildManager.INSTANCE.notifyIncrementalLintDone(project, changedPaths.stream().map(path -> path.path).filter(Objects::nonNull).toList());
			}
		}
	}
	
	@Override
	protected boolean isMixedLangParentBuilt(RfProject rfProject) {
		// Replaces the base mixed-language parent check, so notifyFullBuild marks the project as
		// fully built whenever the full build was not cancelled.
		return !BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_CANCELLED);
	}
	
	@Override
	public void onProjectClosed(IProject project) {
		// do nothing
	}
	
	@Override
	protected boolean canStartLint() {
		// The suspended flag is passed as a supplier rather than as a value.
		return DVTSplashMLT.INSTANCE.checkOutFeaturesIf(lintSuspended::get, true, new String[]{"F73765F6C696E74"});
	}
	
	public void setLintSuspended(final boolean value) {
		// The AtomicBoolean makes a value set from one thread visible to canStartLint on another.
		lintSuspended.set(value);
	}
	
	@Override
	protected void onLintFinished() {
		//do nothing
	}
	
	public void stopLint() {
		// Only releases the lint feature; nothing in this method cancels a build that is already
		// running.
		endLintSplash();
	}

	/** Drops the hits of the project lint and refreshes the diagnostics shown for them. */
	public void clearProblems(RfProject rfProject) {
		// A null project, or one without an OVM project, is ignored.
		OVMProject ovmProject = rfProject == null ? null : rfProject.getOvmProject();
		if (ovmProject != null) {
			ovmProject.getChecks().forEach(check -> check.clearHits());
			refreshDiagnostics(ovmProject.getProject());
		}
	}
	
	@Override
	public void generateHtmlReport(final IProject project) {
		// The launcher is a singleton and only this method sets the flag, so after one success no
		// further report is written.
		if (reportWritten) {
			return;
		}
		
		String htmlReportLocation = getSourcePath(project);
		if (htmlReportLocation == null || htmlReportLocation.isEmpty()) {
			return;
		}
		
		File report = new File(htmlReportLocation);
		// An existing report is replaced only when isOverwriteAllowed holds; otherwise it is kept
		// and nothing is generated.
		if (report.exists()) {
			if (isOverwriteAllowed()) {
				DVTFileUtils.getInstance().deleteRecursively(report);
			} else {
				return;
			}
		}
		
		final OVMProject ovmProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
		ProgressPrinter.INSTANCE.printProgress(project, "Generating Verissimo HTML Report...\n", false);
		String reportDir = DVTFileUtils.getParentDirectory(htmlReportLocation);
		if (reportDir == null || reportDir.isEmpty()) {
			return;
		}
		
		//generate the new report in this folder
		VerissimoManager.INSTANCE.generateHTMLReport(() -> false, reportDir, true, ReportManager.ReportType.CURRENT);
		// The report is generated in the parent directory under a fixed name and then renamed to
		// the configured path; e.g. location out/report gives out/verissimo_current_html_report,
		// which is then moved to out/report.
		final File newReport = new File(reportDir + DVTFileUtils.SEPARATOR + "verissimo_current_html_report");
		if (!newReport.exists()) {
			ProgressPrinter.INSTANCE.printProgress(project, "Failed to create Verissimo HTML Report", false);
			return;
		}
		
		// On failure the method returns before setting reportWritten, so a later call tries again.
		if (!newReport.renameTo(report)) {
			ProgressPrinter.INSTANCE.printProgress(project, "Failed to create Verissimo HTML Report", false);
			return;
		}
		
		ProgressPrinter.INSTANCE.printProgress(project, "HTML report generated at: " + htmlReportLocation + "\n", false);
		
		// After a successful write, check hits are reset and the diagnostics are refreshed to
		// match.
		ovmProject.getChecks().forEach(check -> check.resetHits());
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
		
		if (CLILintingParams.INSTANCE.getLintingParams() != null) {
			// Clearing the finished flag makes isOverwriteAllowed false until the CLI parameters
			// are marked finished again.
			CLILintingParams.INSTANCE.getLintingParams().setFinished(false);
		}
		reportWritten = true;
	}
	
	@Override
	protected void refreshDiagnostics(final IProject project) {
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
	}
	
	@Override
	public void handleXmlError(XMLException e) {
		VerissimoUtils.INSTANCE.handleXMLException(e);
	}

	@Override
	public boolean isOverwriteAllowed() {
		// Overwriting needs CLI parameters that are marked finished; without CLI parameters an
		// existing report is never replaced.
		if (CLILintingParams.INSTANCE.getLintingParams() != null && CLILintingParams.INSTANCE.getLintingParams().isFinished()) {
			return true;
		}
		return false;
	}
}
