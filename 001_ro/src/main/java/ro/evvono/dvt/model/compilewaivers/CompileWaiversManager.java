/*
 * Keeps, for each project, a list of problem waivers read from XML files and applies them to
 * problems, counting how many problems each waiver matched. loadWaivers fills a project's list in
 * a fixed order: build-config extras first, then predefined waivers, settings files and the
 * project's own waivers file, merged with the build configuration's set through
 * CompileWaiversUtil. waive then looks up the last matching waiver, sets the problem's severity
 * and records a hit. Those hits feed reportNofProblemsWaivedByWaiver until cleanUpWaiversHitCount
 * drops them. Parse errors are rethrown for batch runs with no build running; otherwise they go to
 * the console and status bar.
 */
package ro.evvono.dvt.model.compilewaivers;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.problems.DVTPredefinedWaivers;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.model.problems.DVTProblemWaiversXMLParser;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.XMLException;

public enum CompileWaiversManager {
	INSTANCE;

	/**
	 * Waivers per project in load order; findWaiver picks the last match, so later entries
	 * override earlier ones. loadWaivers only appends to these lists.
	 */
	private Map<IProject, List<DVTProblemWaiver>> fWaiversByProject = new HashMap<>();
	
	/**
	 * Per project, the number of problems each waiver was applied to, keyed by the waiver object
	 * itself.
	 */
	private Map<IProject, Map<DVTProblemWaiver, Integer>> fWaiversHitCountByProject = new HashMap<>();
	
	/**
	 * Maps a file path to its canonical form; only read and written through the public accessors
	 * below.
	 */
	private Map<String, String> fCanonicalPathCache = new HashMap<>();

	/**
	 * Absolute paths of the files merged by the most recent loadWaivers call, whichever project it
	 * was for; null before the first load.
	 */
	private Set<String> allCompileWaiversFilePaths;

	/**
	 * Load the compile waivers files configured for the specified project.
	 * 
	 * <p>The waivers are loaded in the following order:
	 * <ol>
	 * <li>Waiver file set at external build configuration
	 * <li>DVT predefined waivers
	 * <li>Files added in DVT Settings
	 * <li>Generic waivers file at the top project
	 * </ol>
	 */
	public synchronized void loadWaivers(IProject project) {
		try {
			// Add any extra waivers
			List<File> extraWaiverFiles = BuildConfigManager.getExtraWaivers(project);
			if (extraWaiverFiles != null) {
				for (File f : extraWaiverFiles) {
					// Passing true only adds " (prepend)" to the console message; these files load
					// first, so any later waiver that matches the same problem takes precedence in
					// findWaiver.
					loadWaiversFile(project, f, true);
				}
			}

			// Add files listed in DVT settings
			List<File> waiverFiles = new ArrayList<>();
			// Batch projects outside a running build skip predefined waivers, settings files and
			// the project waivers file, so only build-config extras and the merged build-config
			// set are loaded.
			if (!DVTStartupConstants.isBatchProject(project) || DVTStartupConstants.buildRunning.get()) {
				// Add predefined waivers
				getWaivers(project).addAll(DVTPredefinedWaivers.getPredefinedWaivers(project));
				
				// Waivers from the DVT settings
				List<File> dvtWaivers = DVTSFiles.WAIVERS.getAllFiles(false);
				if (dvtWaivers != null) {
					waiverFiles.addAll(dvtWaivers);
				}
				
				// Waivers file of the project
				waiverFiles.add(project.getFile(CompileWaiversConstants.waiversFilePath).getLocation().toFile());
			}

			// Merge with the other waiver files configured for this project
			Set<File> allWaiversFiles = CompileWaiversUtil.getInstance().collectWaiverFiles(project, waiverFiles);
			// Overwritten on each call, so isCompileWaiversFile reflects only the last project
			// loaded.
			this.allCompileWaiversFilePaths = allWaiversFiles.stream().map(x -> x.getAbsolutePath()).collect(Collectors.toSet());

			// If compile waivers were specified for the project load them
			for (File f : allWaiversFiles) {
				// Missing files from the merged set are skipped without a message, unlike
				// build-config extras, which reach loadWaiversFile even when absent.
				if (f.exists()) {
					loadWaiversFile(project, f, false);
				}
			}
		}
		catch (XMLException xmlEx) {
			// XMLException is rethrown so callers see invalid waivers; any other exception is only
			// logged, and waivers added so far stay in the list.
			throw xmlEx;
		}
		catch (Exception xEx) {
			DVTLogger.INSTANCE.logError(xEx);
		}
	}

	/** Returns the waivers of the project, creating the list lazily */
	public List<DVTProblemWaiver> getWaivers(IProject project) {
		List<DVTProblemWaiver> waivers = fWaiversByProject.get(project);
		if (waivers == null) {
			waivers = new ArrayList<>();
			fWaiversByProject.put(project, waivers);
		}
		return waivers;
	}

	private synchronized void loadWaiversFile(IProject project, File waiversF, boolean isLoadedFromBuildConfig) {
		// Only batch projects report a missing file and stop here; for other projects the file is
		// handed to the parser anyway.
		if (!waiversF.exists() && DVTStartupConstants.isBatchProject(project)) {
			logToConsole(project, "Waivers file " + waiversF.getAbsolutePath() + " does not exist");
			return;
		}
		// Batch projects log without a project suffix, e.g. "Loaded compile waivers from
		// /w/a.xml", others append " for project P".
		String projectName = DVTStartupConstants.isBatchProject(project) ? "" : " for project " + project.getName();
		try {
			List<DVTProblemWaiver> waiverList = getWaivers(project);

			DVTProblemWaiversXMLParser parser = DVTProblemWaiversXMLParser.parse(project, waiversF, true);
			List<DVTProblemWaiver> waivers = parser.getWaivers();
			// Sorting happens per file, so the project list ends up in file load order, and in
			// COMPARATOR order within each file.
			waivers.sort(DVTProblemWaiver.COMPARATOR);
			// Waivers are added before the checks below, so they remain in the list even when an
			// XMLException is thrown afterwards.
			waiverList.addAll(waivers);
			
			//unresolved while parsing
			List<DVTProblemWaiversXMLParser.UnresolvedEnvWaiverProblem> unresolvedEnvWaiverProblems = parser.getUnresolvedEnvProblems();
			// Only the first unresolved problem is reported; it is wrapped in a SAXParseException
			// (column 0) so the XMLException handler can read its line number.
			if (!unresolvedEnvWaiverProblems.isEmpty()) {
				DVTProblemWaiversXMLParser.UnresolvedEnvWaiverProblem unresolvedEnvWaiverProblem = unresolvedEnvWaiverProblems.get(0);
				final SAXParseException saxParseException = new SAXParseException(unresolvedEnvWaiverProblem.getMessage(), unresolvedEnvWaiverProblem.getFile().getAbsolutePath(),
						unresolvedEnvWaiverProblem.getFile().getAbsolutePath(), unresolvedEnvWaiverProblem.getLineNumber(), 0);
				throw new XMLException(saxParseException, unresolvedEnvWaiverProblem.getFile().getAbsolutePath());
			}
			
			//File doesn't exists
			List<DVTProblemWaiversXMLParser.InexistentFileWaiverProblem> inexistentFileWaiverProblems = parser.getInexistentFileProblems();
			if (!inexistentFileWaiverProblems.isEmpty()) {
				DVTProblemWaiversXMLParser.InexistentFileWaiverProblem inexistentFileWaiverProblem = inexistentFileWaiverProblems.get(0);
				final SAXParseException saxParseException = new SAXParseException(inexistentFileWaiverProblem.getMessage(), inexistentFileWaiverProblem.getFile().getAbsolutePath(),
						inexistentFileWaiverProblem.getFile().getAbsolutePath(), inexistentFileWaiverProblem.getLineNumber(), 0);
				throw new XMLException(saxParseException, inexistentFileWaiverProblem.getFile().getAbsolutePath());
			}

			for (String warning : parser.getWarningMessages()) {
				DVTBuildConsoleRegistry.getConsole(project).println(warning);
			}
			logToConsole(project, "Loaded" + (isLoadedFromBuildConfig ? " (prepend)" : "") + " compile waivers from " + waiversF.getAbsolutePath() + projectName);

			// Raised once for each file loaded without error.
			ObjectionManager.getInstance().raise(Objection.LOADED_COMPILE_WAIVERS);
		}
		catch (SAXParseException saxEx) {
			// Batch runs with no build running abort with an XMLException; in the GUI the error is
			// shown and loading goes on unless linting is in progress.
			if (isNonGuiApp(project)) {
				throw new XMLException(saxEx, waiversF.getAbsolutePath());
			}
			String message = saxEx.getMessage();

			logToConsole(project, MessageFormat.format(DVTBuildConsole.PROBLEM_FORMAT, message, saxEx.getLineNumber(), waiversF.getAbsolutePath(), "", ""));
			
			final String statusBarMessage = "Invalid Compile Waivers: " + message;
			ViewsUtils.showStatusMessage(IStatus.ERROR, "Invalid Compile Waivers", statusBarMessage);
			
			//abort linting
			if (RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).isLinting()) {
				RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).stopLintTracking();
				throw new XMLException(saxEx, waiversF.getAbsolutePath());
			}
		}
		catch (XMLException xmlEx) {
			if (isNonGuiApp(project)) {
				throw xmlEx;
			}
			String message = xmlEx.getMessage();
			// Stays 0 unless the cause carries a line, e.g. the SAXParseException built above for
			// unresolved or missing-file problems.
			int lineNo = 0;

			Throwable cause = xmlEx.getCause();
			if (cause instanceof SAXParseException) {
				SAXParseException saxEx = (SAXParseException) cause;
				lineNo = saxEx.getLineNumber();
				message = saxEx.getMessage();
			}

			// Uses the file name stored in the exception, which for the problems built above is
			// the file named by the parser's problem rather than waiversF.
			logToConsole(project, MessageFormat.format(DVTBuildConsole.PROBLEM_FORMAT, message, lineNo, xmlEx.getFileName(), "", ""));
			
			final String statusBarMessage = "Invalid Compile Waivers: " + message;
			ViewsUtils.showStatusMessage(IStatus.ERROR, "Invalid Compile Waivers", statusBarMessage);
			
			//abort linting
			if (RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).isLinting()) {
				RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).stopLintTracking();
				throw xmlEx;
			}
		}
		catch (Exception xEx) {
			// Any other failure is only logged to the console, and loading of the remaining files
			// continues.
			logToConsole(project, "Failed to load compile waivers from " + waiversF.getAbsolutePath() + projectName + " because: ");
			String message = "";
			if (xEx instanceof SAXParseException) {
				message = "In " + ((SAXParseException) xEx).getSystemId() + " at line " + ((SAXParseException) xEx).getLineNumber() + ": ";
			}
			logToConsole(project, message + xEx.getMessage());
		}
	}

	/**
	 * True only for a batch project when no build is running; such callers get XML errors thrown
	 * instead of shown.
	 */
	boolean isNonGuiApp(IProject project) {
		return DVTStartupConstants.isBatchProject(project) && !DVTStartupConstants.buildRunning.get();
	}

	/**
	 * Creates the project's hit map on first use; countWaiverHit and
	 * reportNofProblemsWaivedByWaiver both go through here.
	 */
	private Map<DVTProblemWaiver, Integer> getHitCountByWaiver(IProject project) {
		Map<DVTProblemWaiver, Integer> hc = fWaiversHitCountByProject.get(project);
		if (hc == null) {
			hc = new HashMap<>();
			fWaiversHitCountByProject.put(project, hc);
		}
		return hc;
	}

	private synchronized void logToConsole(IProject project, String msg) {
		DVTBuildConsoleRegistry.getConsole(project).println(msg);
	}

	private static String describeWaiver(DVTProblemWaiver waiver, int nofProblemsWaived) {
		if (waiver.getName().isEmpty()){
			return "Waiver defined in '" + waiver.getDefinitionFile() + "' at line " + waiver.getLineNumber() + " applied to " + nofProblemsWaived + " problems";
		}
		return "Waiver '" + waiver.getName() + "' defined in '" + waiver.getDefinitionFile() + "' at line " + waiver.getLineNumber() + " applied to " + nofProblemsWaived + " problems";
	}

	/**
	 * Returns null if the project has no hit map, i.e. no hit counted and no report made since the
	 * last cleanup.
	 */
	public Map<DVTProblemWaiver, Integer> getWaiversHitCountByProject(IProject proj) {
		return fWaiversHitCountByProject.get(proj);
	}

	/**
	 * Prints one line per waiver in list order, zero-hit waivers included; forceQuiet only
	 * silences the "No compile waivers" notice. Calling it creates an empty hit map if none
	 * exists.
	 */
	public void reportNofProblemsWaivedByWaiver(final IProject project, DVTBuildConsoleCommon.MessageSink additionalOutput, boolean forceQuiet) {
		final DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
		List<DVTProblemWaiver> waiverList = fWaiversByProject.get(project);
		if (waiverList == null) {
			if (!forceQuiet) {
				console.println("No compile waivers defined!");
			}
			return;
		}
		Map<DVTProblemWaiver, Integer> waiversMap = getHitCountByWaiver(project);
		for (DVTProblemWaiver waiver : waiverList) {
			if (waiversMap.containsKey(waiver)) {
				console.println(describeWaiver(waiver, waiversMap.get(waiver)), additionalOutput);
			} else {
				console.println(describeWaiver(waiver, 0), additionalOutput);
			}
		}
	}

	/**
	 * Example: the first hit stores 1, a third hit on the same waiver turns 2 into 3.
	 */
	private synchronized void countWaiverHit(IProject proj, final DVTProblemWaiver waiver) {
		Map<DVTProblemWaiver, Integer> waiversMap = getHitCountByWaiver(proj);
		if (!waiversMap.containsKey(waiver)) {
			waiversMap.put(waiver, 1);
		} else {
			waiversMap.put(waiver, waiversMap.get(waiver) + 1);
		}
	}

	/**
	 * Scans every waiver and every matcher, keeping the last waiver with any match; with waivers A
	 * then B both matching, B is returned. Null problems and projects without waivers yield null.
	 */
	private synchronized DVTProblemWaiver findWaiver(DVTProblem problem) {
		if (problem == null) {
			return null;
		}
		List<DVTProblemWaiver> waiverList = fWaiversByProject.get(problem.getProject());
		if (waiverList == null || waiverList.isEmpty()) {
			return null;
		}
		DVTProblemWaiver appliedWaiver = null;
		for (DVTProblemWaiver waiver : waiverList) {
			for (DVTProblemMatcher matcher : waiver.getMatchers()) {
				if (matcher.matches(problem)) {
					appliedWaiver = waiver;
				}
			}
		}
		return appliedWaiver;
	}

	public synchronized void cleanUpWaiversHitCount(IProject project) {
		fWaiversHitCountByProject.remove(project);
	}
	
	public String getCanonicalPathCache(String filePath) {
		return fCanonicalPathCache.get(filePath);
	}

	public String putCanonicalPathCache(String filePath, String canonicalFilePath) {
		return fCanonicalPathCache.put(filePath, canonicalFilePath);
	}

	public void clearCanonicalPathCache() {
		fCanonicalPathCache.clear();
	}

	/**
	 * Waive the provided problem.
	 * 
	 * @param problem
	 *            the problem to waive
	 * @param reportHitToConsole
	 *            if true, each waiver hit is reported to the build console
	 * @param takePreviousPassSeverityIntoAccound
	 *            if true and the problem was already waived, the severity from that pass is reused
	 */
	public void waive(DVTProblem problem, boolean reportHitToConsole, boolean takePreviousPassSeverityIntoAccound) {

		// Reuses the severity from an earlier pass without calling findWaiver, so no hit is
		// counted and nothing is printed.
		if (takePreviousPassSeverityIntoAccound && problem.getSeverityAfterWaive() != null) {
			problem.setSeverity(problem.getSeverityAfterWaive());
			return;
		}
		long begTime = System.currentTimeMillis();
		DVTProblemWaiver hit = findWaiver(problem);
		if (hit != null) {
			countWaiverHit(problem.getProject(), hit);
			// the waiver may have no new severity
			Severity newSeverity = hit.getSeverity();
			// A waiver with no severity restores the original one instead of changing it.
			if (newSeverity == null) { // revert to original
				problem.setSeverity(problem.getOriginalSeverity());
			} else {
				problem.setSeverity(newSeverity);
			}
			if (reportHitToConsole) {
				recordWaivedProblem(problem, hit);
			}
		} else {
			// Resetting unmatched problems ensures a severity set by an earlier waive pass does
			// not linger.
			problem.setSeverity(problem.getOriginalSeverity());
		}
		// Stored so a later call with takePreviousPassSeverityIntoAccound set can skip the lookup.
		problem.setSeverityAfterWaive(problem.getSeverity());
		long waiverTime = System.currentTimeMillis() - begTime;
		// Time spent is added to a shared counter on TestHelper.
		TestHelper.getInstance().elapsedMillis += waiverTime;
	}

	private synchronized void recordWaivedProblem(DVTProblem problem, final DVTProblemWaiver hit) {
		DVTBuildConsoleRegistry.getConsole(problem.getProject()).printWaivedProblem(problem, hit);
	}
	
	/**
	 * Exact string match against absolute paths from the last load; a relative or otherwise
	 * differently written path returns false.
	 */
	public boolean isCompileWaiversFile(String path) {
		if (allCompileWaiversFilePaths == null) {
			return false;
		}
		return this.allCompileWaiversFilePaths.contains(path);
	}


    /**
     * Same lazy creation as getHitCountByWaiver, over the same per-project map.
     */
    private Map<DVTProblemWaiver, Integer> getHitCountMap(IProject project) {
        Map<DVTProblemWaiver, Integer> map = fWaiversHitCountByProject.get(project);
        if (map == null) {
            map = new HashMap<DVTProblemWaiver, Integer>();
            fWaiversHitCountByProject.put(project, map);
        }
        return map;
    }

    /**
     * Sends the message through the console's logMessage rather than println.
     */
    private synchronized void logMessage(IProject project, String mesage) {
        DVTBuildConsoleRegistry.getConsole(project).logMessage(mesage);
    }

    /**
     * Hands the problem and waiver to the project's console logWaiver.
     */
    private synchronized void logWaiverApplied(DVTProblem problem, DVTProblemWaiver waiver) {
        DVTBuildConsoleRegistry.getConsole(problem.getProject()).logWaiver(problem, waiver);
    }
}
