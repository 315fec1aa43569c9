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
 * Verissimo launcher that lints a project after compilation.
 */
public class VerissimoAfterCompilationLauncher extends VerissimoAfterCompilationLauncherCommon{

	private boolean reportGenerated;
	private final AtomicBoolean running = new AtomicBoolean(false);
	
	/**
	 * Lazily created shared instance; getInstance is the only way to obtain one since the
	 * constructor is private.
	 */
	private static VerissimoAfterCompilationLauncher instance = null;
	private static final Object instanceLock = new Object();

	private VerissimoAfterCompilationLauncher() {
	}

	public static VerissimoAfterCompilationLauncher getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new VerissimoAfterCompilationLauncher();
			}
		}

		return instance;
	}
	
	@Override
	protected void lintProject (RfProject project, boolean force) {
		// Reuses the current linter project unless a rebuild is forced, so counters and state
		// carry over between runs.
		OVMProject ovmProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();

		//Create a new Verissimo project if there is none or if forced
		if (force || ovmProject == null) {
			ovmProject = createOVMProject(project, true);
		}
		
		ovmProject.setProject(project);
	}
	
	/**
	 * Get the ruleset path
	 */
	@Override
	public String getRulesetPath(IProject project) {
		//If data was received from Verissimo MCP Server, use those values for linting
		VerissimoSessionParams params = CLILintingParams.INSTANCE.getLintingParams();
		// Session parameters override the project configuration only while the language server
		// runs as the CLI endpoint; otherwise the configured value is used.
		if(params != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			String rulesetPath = params.getRulesetPath();
			// An empty path falls back to the default ruleset directive value. A null path is not
			// handled here.
			if(rulesetPath.isEmpty()) {
				//No ruleset path given, fall back to the default Verissimo ruleset
				rulesetPath = IBuildConfigParserConstants.Directive.verissimoRulesetDirective.getDefaultValue().toString();
			}
			
			return rulesetPath;
		}

		return super.getConfiguredRulesetPath(project);
	}

	/**
	 * Get the ruleset
	 */
	@Override
	public DVTPair<RulesetKind, String> getRuleset(IProject project) {
		//If data was received from Verissimo MCP Server, use those values for linting
		VerissimoSessionParams params = CLILintingParams.INSTANCE.getLintingParams();
		if(params != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			String rulesetName = params.getRulesetName();
			if(rulesetName.isEmpty()) {
				//No ruleset name given, fall back to the default Verissimo ruleset
				return new DVTPair<RulesetKind, String>(RulesetKind.VERISSIMO_BASIC_UVM, "");
			}
			
			// A name that is not a known ruleset kind is treated as a custom ruleset, and the name
			// is kept as its identifier.
			if(RulesetKind.from(rulesetName) == null) {
				return new DVTPair<RulesetKind, String>(RulesetKind.CUSTOM, rulesetName);
			}
			
			return new DVTPair<RulesetKind, String>(RulesetKind.from(rulesetName), rulesetName);
		}
		
		return super.getConfiguredRuleset(project);
	}
	
	/**
	 * Get the Verissimo compilation checks
	 */
	@Override
	public VerissimoCompilationChecks getCompilationChecks(IProject project) {
		//If data was received from Verissimo MCP Server, use those values for linting
		VerissimoSessionParams params = CLILintingParams.INSTANCE.getLintingParams();
		if(params != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			VerissimoCompilationChecks verissimoCompilationChecks = params.getCompilationChecks();
			// A missing checks object becomes an instance built from null, so callers always
			// receive a non-null value.
			if(verissimoCompilationChecks == null) {
				return new VerissimoCompilationChecks(null);
			}
			
			return verissimoCompilationChecks;
		}
		
		return super.getConfiguredCompilationChecks(project);
	}
	
	/**
	 * Get the report path
	 */
	@Override
	public String getReportPath(IProject project) {
		//If data was received from Verissimo MCP Server, use those values for linting
		VerissimoSessionParams params = CLILintingParams.INSTANCE.getLintingParams();
		if(params != null && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
			// May return null or empty; generateHtmlReport then skips the report.
			return params.getReportPath();
		}
		
		return super.getConfiguredReportPath(project);
	}
	
	@Override
	public void lintOnBuild(IProject project, Set<ParserPath> parserPathSet) {
		this.lintCompiledProject(project, parserPathSet);
	}
	
	/**
	 * Launch lint on compiled project 
	 * @param project project that is marked for lint
	 * @param parserPathSet - null for full lint, parserPathSet for incremental lint
	 */
	public void lintCompiledProject(IProject project, Set<ParserPath> parserPathSet) {
		try {
			// A cancelled full build means nothing is linted. The finally block still runs: it
			// finishes the lint, refreshes diagnostics and reports the build status.
			if(BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_CANCELLED)) {
				return;
			}
			
			if(parserPathSet != null) { //Incremental lint, set up the build console
				VerissimoLSUtils.INSTANCE.setupBuildConsole();
			}
			
			//No progress monitor registered for the project: release the feature and stop
			IProgressMonitor checkOutProgressMonitor = progressMonitors.get(project);
			// Without a progress monitor the run cannot proceed, so the checked-out feature is
			// released here before returning.
			if(checkOutProgressMonitor == null) {
				DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
				return;
			}
			
			OVMProject ovmProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
			
			// Assumes the compilation status has an entry for the VLOG language kind. Unboxing a
			// missing entry would throw and end up in the catch block.
			int totalProjectErrors = BuildManager.INSTANCE.getCurrentCompilationStatus().getErrorCounts().get(LanguageKind.VLOG);
			ovmProject.setCompilationErrorCount(totalProjectErrors);
			ovmProject.setCompilationSummary(BuildManager.INSTANCE.getCurrentCompilationStatus().getCompilationSummary());
			
			//Reset Verissimo counters if a new run is performed
			if(ovmProject.getLintRunCount() == 0) {
				ovmProject.resetCounters();
			}
			
			if(parserPathSet != null) { //Incremental lint
				ovmProject.prepareIncrementalLint(RfManager.getInstance().getRfProject(project), false, true);
			}
			
			//Add precompiled and encrypted dependencies when supported
			if (PrecompiledDBUtils.hasPrecompiledLibraries(project)) {
				LintUtils.addPrecompiledDependencies(ovmProject); 
			}
			
			if(EncryptedUtils.INSTANCE.hasEncryptedCodeSupport()) {
				LintUtils.addEncryptedDependencies(ovmProject);
			}
			
			// A null parserPathSet means a full lint; otherwise only the given paths are linted.
			ovmProject.lint(checkOutProgressMonitor, true, parserPathSet);
			
			//Generate HTML report only for full lint
			if (parserPathSet == null) {
				generateHtmlReport(project);
			}
		}catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (compiled files cannot be linted)!");
		}finally {
			// Runs on success, failure and early return alike, so lint completion, diagnostics and
			// the build status notification always follow an attempted run.
			onLintDone();
			
			DiagnosticsManager.INSTANCE.updateAllDiagnostics(parserPathSet != null);
			
			// The status tells the client which kind of build the lint followed, matching the
			// incremental or full path taken above.
			BuildUtils.BuildState buildState = parserPathSet != null ? 
					BuildUtils.BuildState.LINT_AFTER_INCREMENTAL_BUILD_FINISHED : BuildUtils.BuildState.LINT_AFTER_FULL_BUILD_FINISHED;
			
			LClient.INSTANCE.run(lc -> lc.reportBuildStatus(new BuildStatusParams(buildState, null)));
			
			//Notify the AI manager that incremental lint is done
			if(parserPathSet != null) {
				// Paths that are null are dropped before the AI manager is notified.
				AIIncrementalBuildManager.INSTANCE.notifyIncrementalLintDone(project, parserPathSet
						.stream()
						.map(parserPath -> parserPath.path)
						.filter(Objects::nonNull)
						.toList());
			}
		}
	}
	
	@Override
	protected boolean canLint(RfProject rfProject) {
		return !BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_CANCELLED);
	}
	
	@Override
	public void onProjectRemoved(IProject project) {
		
	}

	//Check out the feature required for the launch
	@Override
	protected boolean isRunning() {
		// The check-out is conditional on the running flag, which is read when the check is made.
		return DVTSplashMLT.INSTANCE.checkOutFeaturesIf(running::get, true, new String[] { "F73765F6C696E74" });
	}
		
	public void setRunning(boolean start) {
		running.set(start);
	}

	@Override
	protected void prepareLint() {
	}
	
	public void finishLint() {
		onLintDone();
	}

	@Override
	public void generateHtmlReport(IProject project) {
		//Only generate report once per tool run
		if(reportGenerated) {
			return;
		}
		
		String htmlPath = getReportPath(project);
		if(htmlPath == null || htmlPath.isEmpty()) {
			return;
		}
		
		File reportFile = new File(htmlPath);
		// An existing report is kept unless overwrite was requested (isSkipLint). When overwrite
		// was requested, it is deleted so the rename below can take its place.
		if(reportFile.exists() && !isSkipLint()) {
			return;
		}else if(reportFile.exists()) {
			DVTFileUtils.getInstance().delete(reportFile);
		}
		
		OVMProject ovmProject = VerissimoLSUtils.INSTANCE.getCurrentOVMProject();

		//Generate HTML report at the end of a Verissimo build operation
		ProgressPrinter.INSTANCE.printProgress(project, "Generating Verissimo HTML Report...\n", false);	

		String reportDirectory = DVTFileUtils.getParentDirectory(htmlPath);
		if (reportDirectory == null || reportDirectory.isEmpty()) {
			return;
		}

		VerissimoManager.INSTANCE.generateHTMLReport(() -> false, reportDirectory, true, ReportManager.ReportType.CURRENT);
		// The report generator writes to this fixed name in the target directory, and it is then
		// renamed to the requested file.
		File currentReport = new File(reportDirectory + DVTFileUtils.SEPARATOR + "verissimo_current_html_report");

		// A missing output or a failed rename leaves reportGenerated false, so a later call may
		// try again.
		if (!currentReport.exists() || !currentReport.renameTo(reportFile)) {
			ProgressPrinter.INSTANCE.printProgress(project,	"Failed to create Verissimo HTML Report",false);
			return;
		}

		ProgressPrinter.INSTANCE.printProgress(project,	"HTML report generated at: " + htmlPath + "\n",false);			
		ovmProject.getChecks().forEach(check -> check.onReportGenerated());

		//Refresh Verissimo diagnostics after HTML report is generated
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
		
		//Reset the report overwrite flag after the current build
		if(CLILintingParams.INSTANCE.getLintingParams() != null) {
			// Overwrite is one-shot: once a report replaces the old one, later builds in the same
			// session keep it.
			CLILintingParams.INSTANCE.getLintingParams().setOverwriteReport(false);
		}
		//Mark current report as generated
		reportGenerated = true;
	}

	@Override
	protected void refreshDiagnostics(IProject project) {
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
	}

	@Override
	public void handleXmlException(XMLException e) {
		VerissimoUtils.INSTANCE.handleXMLException(e);
	}

	@Override
	public boolean isSkipLint() {
		//An existing HTML report is only replaced if it has been requested
		if(CLILintingParams.INSTANCE.getLintingParams() != null && CLILintingParams.INSTANCE.getLintingParams().isOverwriteReport()) {
			return true;
		}
		
		return false;
	}
}
