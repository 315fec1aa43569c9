package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * 
 * OVMComplianceBuilder keeps the OVM projects and drives their linting builds.
 *
 */
public class OVMComplianceBuilder {
	/**
	 * Published through double-checked locking; the field is volatile so another thread never sees
	 * a partly constructed instance.
	 */
	private static volatile OVMComplianceBuilder fInstance;

	/**
	 * only used to sync static methods
	 */
	private static final Object fSyncInstance = new Object();

	/**
	 * Keyed by workspace project, so each project holds at most one OVMProject and a later put
	 * replaces the earlier one. The map itself is not synchronized.
	 */
	private HashMap<IProject, OVMProject> fOVMProjects;

	private List<ILintingBuildListener> fListeners = new ArrayList<>();

	public OVMComplianceBuilder() {
		fOVMProjects = new HashMap<IProject, OVMProject>();
	}

	/**
	 * Lazily creates the single shared instance; the second null test inside the lock stops two
	 * racing threads from both creating one.
	 */
	public static OVMComplianceBuilder getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new OVMComplianceBuilder();
				}
			}
		}
		return fInstance;
	}

	public void clearOVMProjects( ) {
		fOVMProjects.clear();
	}

	public OVMProject createOVMProject(LintConfigurationContainer configuration, boolean isLintProject) {

		if (configuration == null) {
			return null;
		}

		// A project already registered for the same IProject is replaced, not merged.
		OVMProject ovmProject = new OVMProject(configuration, false);
		ovmProject.setLintProject(isLintProject);
		// The OVMProject is registered under the configuration's project.
		fOVMProjects.put(configuration.getProject(), ovmProject);

		return ovmProject;
	}

	public void addOVMProject(OVMProject ovmProject) {
		// The OVMProject is registered under its own project, replacing any previous entry for it.
		fOVMProjects.put(ovmProject.getProject(), ovmProject);
	}

	/**
	 * Initializes an OVM project using the default ruleset
	 * @param project
	 * @return returns the OVM project
	 */
	public OVMProject initializeOVMProject(IProject project) {

		if (project == null) {
			return null;
		}

		// An existing OVMProject is reused as it is; the default configuration below is built only
		// when none is registered yet.
		OVMProject ovmProject = fOVMProjects.get(project);
		if (ovmProject == null) {

			// Defaults: preferred ruleset kind and the ruleset, waiver and manual-check files
			// looked up by OVMUtils for the "test" entry of the project.
			ovmProject = new OVMProject(
					new LintConfigurationContainer(
							"",
							project,
							RulesetKind.getPrefered(),
							OVMUtils.getPathToPropertyFile(project, "test", "ruleset.xml"),
							OVMUtils.getPathToPropertyFile(project, "test", "waivers.xml"),
							OVMUtils.getPathToPropertyFile(project, "test", "manual_checks_status.xml"),
							null,
							-1,
							null,
							null
							),
					false
					);

			fOVMProjects.put(project, ovmProject);
		}

		// The reflection project must be linked back to the OVMProject after initialization so
		// each side can reach the other.
		RfProject rfProject = RfManager.getInstance().getRfProject(project);

		ovmProject.initialize(rfProject, true, true);

		rfProject.setOvmProject(ovmProject);

		return ovmProject;
	}

	/**
	 * Same as the full overload, without printing an autofix summary.
	 */
	public void build(IProject project, IProgressMonitor monitor, boolean onlyFailed, Object target) {
		build(project, monitor, onlyFailed, target, false);
	}

	/**
	 * entry point for OVM compliance checks linting
	 * @param project
	 * @param monitor
	 * @param onlyFailed
	 * @param target
	 * @param printAutofixSummary
	 */
	public void build(IProject project, IProgressMonitor monitor, boolean onlyFailed, Object target, boolean printAutofixSummary) {
		if (project == null) {
			return;
		}

		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return;
		}

		// Listeners get preBuild before the line counts are set, and postBuild only after the
		// build returns; both are skipped when there is no project or no registered OVMProject.
		notifyPreBuild(ovmProject);

		// compute compiled code lines from the current compilation status (as SingleFileLintingBuilder
		// does); before any compilation or with no Verilog count, the counts stay 0 and empty.
		CompileStatus compileStatus = BuildManager.INSTANCE.getCurrentCompilationStatus();
		int nofCodeLines = compileStatus == null ? 0 : compileStatus.getLanguageCounts().getOrDefault(LanguageKind.VLOG, 0);
		Map<String, Integer> nofCodeLinesPerFile = compileStatus == null ? new HashMap<>() : compileStatus.getProblemCounts();
		ovmProject.setNofCompiledLines(nofCodeLines);
		ovmProject.setNofCompiledLinesPerFile(nofCodeLinesPerFile);
		// A zero line count, whether from no contributor or an empty compile, triggers
		// computeZeroCompiledLines before the build.
		if (ovmProject.getNofCompiledLines() == 0) {
			ovmProject.computeZeroCompiledLines();
		}

		ovmProject.build(monitor, onlyFailed, target, true, printAutofixSummary);

		notifyPostBuild(ovmProject);
	}

	/**
	 * Returns an ArrayList with all checks of the specified project.
	 */
	public ArrayList<OVMComplianceCheck> getChecks(IProject project) {
		if (project == null) {
			return null;
		}

		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return null;
		}

		return ovmProject.getChecks();
	}

	/**
	 * Checks if there were errors during the compliance check.
	 */
	public boolean checkErrors(IProject project) {
		if (project == null) {
			return true;
		}

		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return true;
		}

		return !ovmProject.fCheckExceptions.isEmpty();
	}

	/**
	 * Returns true if any part of the checks have been terminated because of a reached timeout.
	 */
	public boolean checkTimedoutProcess(IProject project) {
		if (project == null) {
			return false;
		}

		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return false;
		}

		return ovmProject.fTimedOutProcess;
	}

	/**
	 * Returns true if any SuT session have been terminated because of a reached timeout.
	 */
	public boolean checkTimedoutSession(IProject project) {
		if (project == null) {
			return false;
		}

		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return false;
		}

		return ovmProject.fTimedOutSession;
	}

	/**
	 * Returns true if any check have been terminated because of a reached timeout.
	 */
	public boolean checkTimedoutChecks(IProject project) {
		if (project == null) {
			return false;
		}

		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return false;
		}

		return ovmProject.fTimedOutChecks;
	}

	/**
	 * Gets a list of compliance categories for specified project.
	 */
	public ArrayList<OVMComplianceCategory> getCategories(IProject project) {
		// Unlike getChecks, a null project is not checked first and goes straight to the map
		// lookup.
		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return null;
		}

		return ovmProject.getComplianceCategories();
	}

	/**
	 * Gets an OVMComplianceCheck object from the specified project using the unique check ID.
	 */
	public OVMComplianceCheck getCheck(String checkID, IProject project) {
		OVMProject ovmProject = getOVMProject(project);
		if (ovmProject == null) {
			return null;
		}

		return ovmProject.getCheck(checkID);
	}

	/**
	 * Gets an OVMComplianceCategory object for the specified Project using the category name.
	 */
	public OVMComplianceCategory getCategory(String categoryName, IProject project) {
		OVMProject ovmProject = fOVMProjects.get(project);
		if (ovmProject == null) {
			return null;
		}

		return ovmProject.getCategory(categoryName);
	}

	/**
	 * Returns the OVMProject object corresponding to the specified project.
	 */
	public OVMProject getOVMProject(IProject project) {
		return fOVMProjects.get(project);
	}

	/**
	 * It will remove a previously linted OVMProject.
	 * 
	 * @param project which is associated to the OVMProject that will be removed
	 */
	public void removeOVMProject(IProject project) {
		fOVMProjects.remove(project);
	}

	public void notifyPostBuild(OVMProject ovmProject) {
		// Listeners are called in the order they were added; adding or removing one from inside a
		// callback changes the list while it is being iterated.
		for (ILintingBuildListener listener : fListeners)
			listener.postBuild(ovmProject);
	}

	private void notifyPreBuild(OVMProject ovmProject) {
		for (ILintingBuildListener listener : fListeners)
			listener.preBuild(ovmProject);
	}

	public void addListener(ILintingBuildListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(ILintingBuildListener listener) {
		fListeners.remove(listener);
	}
}
