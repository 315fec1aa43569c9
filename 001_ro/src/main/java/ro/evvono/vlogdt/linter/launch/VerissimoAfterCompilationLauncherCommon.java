/*
 * Common flow for running Verissimo lint after compilation, driven by build events through
 * IBuildEventManagerListener. lintProject decides whether a project is linted, starts the lint
 * through subclass hooks, and stores the progress monitor that later lint runs need.
 * notifyFullBuild and notifyIncrementalBuild then pass either null or the collected modifiedPaths
 * to lintChangedFiles, depending on which VerissimoChecksKind values the project's checks contain.
 * collectModifiedPaths must run before an incremental notification so the right files are linted.
 * Subclasses supply the ruleset, checks, output locations and reporting.
 */
package ro.evvono.vlogdt.linter.launch;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.VerissimoChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

public abstract class VerissimoAfterCompilationLauncherCommon implements IBuildEventManagerListener {

	/**
	 * map storing the progress monitor associated with each linted project
	 */
	protected final Map<IProject, IProgressMonitor> progressMonitors = new HashMap<IProject, IProgressMonitor>();
	
	/**	 
	 *  Constant that is displayed as user friendly message
	 *  to indicate user activities.
	 */
	public static final String LINT_MODIFIED_FILES = "Lint modified files";

	
	/**
	 * Parser paths modified by the last incremental build, together with their direct dependencies
	 */
	protected Set<ParserPath> modifiedPaths = new HashSet<ParserPath>();

	/**
	 * Set of full built projects.
	 */
	protected Set<IProject> fullBuildProjects = new HashSet<IProject>();

	public void lintProject(IProject project, IProgressMonitor progressMonitor, boolean onDemand) {
		RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		if (rfProject == null) {
			return;
		}
		
		//check also whether the ovm project already exists
		OVMProject ovmProject = rfProject.getOvmProject();
		if (ovmProject != null) {
			//on demand lint with fixes not enabled: force the project to be reloaded below
			if (onDemand && !ovmProject.lintProject()) {
				ovmProject.clean(true, true);
				rfProject.setOvmProject(null);
			} else if (!ovmProject.lintProject()) {
				return;
			}
		}
		
		VerissimoCompilationChecks checks = getChecks(project);
		// With no checks enabled, a lint-owned OVM project is cleaned up and the project loses its
		// pending full-build mark.
		if (checks == null || checks.getChecksKind().isEmpty()) {
			if (rfProject.isLintingEnabled() && null != ovmProject) {
				if (ovmProject.lintProject()) {
					cleanupProject(rfProject);
				}
			}
			
			return;
		}
		
		final DVTPair<RulesetKind, String> ruleset = getRuleset(project);
		final File rulesetFile = new File(ruleset.getValue());
		// Only a CUSTOM ruleset needs an existing file; the basic ruleset's empty path is not
		// checked.
		if (ruleset.getKey() == RulesetKind.CUSTOM && !rulesetFile.exists()) {
			return;
		}

		// Lint starts here only on demand or when INCREMENTAL_BUILD is enabled; with FULL_BUILD
		// alone nothing is started or registered.
		if (onDemand || checks.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD)) {
			if (!canStartLint()) {
				return;
			}
			try {
				runProjectLint(rfProject, onDemand);
				unregisterListener();
			} catch (XMLException exception) {
				handleXmlError(exception);
							
				endLintSplash();
				return;
			}

			// The monitor is stored only after runProjectLint succeeds, so an XMLException leaves
			// the project without one.
			progressMonitors.put(project, progressMonitor);
		}
	}
	
	@Override
	public void notifyFullBuild(IProject project) {
		
		RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		
		final VerissimoCompilationChecks checks = getChecks(project);
		if (checks == null || checks.getChecksKind().isEmpty()) {
			return;
		}
		
		// The project is marked as fully built before the FULL_BUILD check, so isFullBuildPending
		// holds even when no full-build lint follows.
		if (rfProject != null && isMixedLangParentBuilt(rfProject)) {
			fullBuildProjects.add(project);
		}
		
		if (!checks.getChecksKind().contains(VerissimoChecksKind.FULL_BUILD)) {
			return;
		}
		
		// full build of a project with precompile-save mode on is done, so linting is not necessary anymore
		if (BuildConfigManager.isVlogPrecompileSave(project) && BuildConfigManager.isPrecompileSaveMode(project)) {
			return;
		}
		
		lintChangedFiles(project, null);
	}

	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> compiledFiles, Set<String> uvmReferencedFiles) {
		final VerissimoCompilationChecks checks = getChecks(project);
		if (checks == null || checks.getChecksKind().isEmpty()) {
			return;
		}
		if (!checks.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD)) {
			return;
		}
		
		// Uses the paths from the last collectModifiedPaths call.
		lintChangedFiles(project, modifiedPaths);
	}

	@Override
	public void notifyCleanBuild(IProject project) {
		// do nothing
	}
	
	protected DVTPair<RulesetKind, String> getDefaultRuleset(IProject project) {
		// Example: an empty location gives the basic UVM ruleset; a location containing a system
		// variable gives CUSTOM, with variables resolved from the last invocation's environment
		// and unresolved ones kept as written.
		final String rulesetLocation = BuildConfigManager.getVerissimoRuleset(project);
		if (rulesetLocation == null || rulesetLocation.isEmpty()) {
			return new DVTPair<RulesetKind, String>(RulesetKind.VERISSIMO_BASIC_UVM, "");
		} else {
			return new DVTPair<RulesetKind, String>(RulesetKind.CUSTOM, 
					DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
							rulesetLocation, 
							DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, 
							var -> BuildConfigManager.getEnvVarByPolicy(
									project, 
									var, 
									BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION
								)
						)
				);
		}
	}
	
	protected String getConfiguredOutputDir(IProject project) {
		// The waivers directive value is cast to String before system variables are replaced.
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
				(String) BuildConfigManager.getDirectiveValue(project, IBuildConfigParserConstants.Directive.verissimoWaiversDirective),
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				sysVar -> BuildConfigManager.getEnvVarByPolicy(
						project,
						sysVar,
						BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION
					)
			);
	}
	
	protected String getDefaultSourcePath(IProject project) {
		return BuildConfigManager.getReplacedSysvarString(project);
	}
	
	protected VerissimoCompilationChecks getDefaultChecks(IProject project) {
		return BuildConfigManager.getVerissimoCompilationChecks(project);
	}
	
	public abstract DVTPair<RulesetKind, String> getRuleset(IProject project);
	
	public abstract String getReportDirectory(IProject project);
	
	public abstract VerissimoCompilationChecks getChecks(IProject project);
	
	public abstract String getSourcePath(IProject project);
	
	/**
	 * Launch lint for the changed files.
	 * 
	 * @param changedPaths the changed paths, or null for a full build
	 * 
	 */
	protected abstract void lintChangedFiles(IProject project, Set<ParserPath> changedPaths);
	
	protected abstract void generateHtmlReport(IProject project);

	public abstract boolean isOverwriteAllowed();
	
	/**
	 * Handles an XML error raised while starting the lint.
	 */
	public abstract void handleXmlError(XMLException exception);

	private void unregisterListener() {
		BuildEventManager.getInstance().addListener(this);
		onLintFinished();
	}

	public abstract void onProjectClosed(IProject project);
	
	protected abstract void onLintFinished();

	public OVMProject createOvmProject(RfProject rfProject, boolean onDemand) {
		DVTPair<RulesetKind, String> rsPair = getRuleset(rfProject.getProject());
		RulesetKind rKind = rsPair.getKey();
		final String rPath = rsPair.getValue();
		final String outputLocation = getReportDirectory(rfProject.getProject());
		
		File rFile = new File(rPath);
		File reportLocation = new File(outputLocation);			
		
		// The container holds an empty name, the project, the ruleset kind and file, and the
		// report location.
		LintConfigurationContainer lintConfigurationContainer = new LintConfigurationContainer("", rfProject.getProject(), rKind, rFile, reportLocation, null, null, 2, null, null);

		OVMProject ovmProject = new OVMProject(lintConfigurationContainer, onDemand);
		// The project is marked as a lint project and attached to rfProject before initialize, so
		// the checks in lintProject see it from then on.
		ovmProject.setLintProject(true);
		rfProject.setOvmProject(ovmProject);
		ovmProject.initializeProcessEndTime(); 
		ovmProject.resetProjectWaivers();
		ovmProject.initialize(rfProject, true, true);
		return ovmProject;
	}
	
	public void collectModifiedPaths(IncrementalDeltaContainer deltaContainer) {
		if (deltaContainer == null) {
			return;
		}

		// A new set replaces the previous one, so paths from older builds do not pile up; a null
		// container keeps the previous set. Example: a delta on a.sv whose element is declared in
		// b.sv gives {a.sv, b.sv}.
		modifiedPaths = new HashSet<ParserPath>();
		for (Map.Entry<ParserPath, Set<IRfNamedElement>> entry : deltaContainer.getDeltaByPath().entrySet()) {
			modifiedPaths.add(entry.getKey());

			// add directly dependent files
			final Set<IRfNamedElement> elements = entry.getValue();
			for (IRfNamedElement namedElement : elements) {
				IRfDefElement definerElement = namedElement.getDeclaration();
				if (definerElement != null && definerElement.getParserPath() != null) {
					modifiedPaths.add(definerElement.getParserPath());
				}
			}
		}
	}
	
	protected abstract void runProjectLint(RfProject rfProject, boolean onDemand) ;

	public boolean hasChecksEnabled(IProject project) {
		final VerissimoCompilationChecks checks = getChecks(project);
		if (checks == null || checks.getChecksKind().isEmpty()) {
			return false;
		}
		return true;
	}
	
	public boolean isBuildLintPending(IProject project, boolean incremental) {
		// Pending requires a stored monitor and a check kind that matches the build type; e.g.
		// incremental with only FULL_BUILD enabled gives false.
		if (!progressMonitors.containsKey(project)) {
			return false;
		}
		
		final VerissimoCompilationChecks checkKind = getChecks(project);
		if (checkKind == null || checkKind.getChecksKind().isEmpty()) {
			return false;
		}
		
		if (!incremental && checkKind.getChecksKind().contains(VerissimoChecksKind.FULL_BUILD)) {
			return true;
		}
		
		if (incremental && checkKind.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD)) {
			return true;
		}
		
		return false;
	}
	
	public boolean isFullBuildPending(IProject project) {
		// Entries are added in notifyFullBuild and removed only by cleanupProject.
		return fullBuildProjects.contains(project);
	}

	protected abstract boolean canStartLint();
	
	protected void endLintSplash() {
		// Releases the feature checked out through canStartLint; called on every exit path of
		// runLint.
		DVTSplashMLT.INSTANCE.releaseFeature(true, "F73765F6C696E74");
	}
	
	protected abstract void refreshDiagnostics(final IProject project);
	
	protected boolean isMixedLangParentBuilt(RfProject rfProject) {
		// A project without a mixed-language parent, or whose parent has not finished building,
		// yields false.
		return (rfProject.getMixedLangProjectParent() != null && rfProject.getMixedLangProjectParent().isBuildDone());
	}
	
	private void cleanupProject(RfProject rfProject) {
		// Cleans the OVM project first, then drops the pending full-build mark and stops lint
		// tracking.
		finishProjectLint(rfProject);
		
		fullBuildProjects.remove(rfProject.getProject());
		if (null != rfProject) {
			rfProject.stopLintTracking();
		}
	}
	
	public void finishProjectLint(RfProject rfProject) {
		final IProject project = rfProject.getProject();
		// Precondition: rfProject must already hold an OVM project.
		rfProject.getOvmProject().clean(true, true);
				
		// The autofix canonical-path cache is cleared together with the lint state so no entries
		// from the cleaned project remain.
		VerissimoAutofixManager.getInstance().clearCanonicalPathCache();
				
		refreshDiagnostics(project);
	}
}
