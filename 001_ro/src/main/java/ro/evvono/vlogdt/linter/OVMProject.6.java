package ro.evvono.vlogdt.linter;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.api.impl.CustomRuleWrapper;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixResult;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMergerCommon;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

public class OVMProject {

	private static final String DEPRECATED_PREWAIVER_MESSAGE = new StringBuilder()
			.append("The ruleset pre-waivers for included or excluded paths are deprecated! ")
			.append("Instead, use the apply-on attribute of paths from the waivers file for the following rules:")
			.append(System.lineSeparator())
			.toString();

	private IProject fProject;
	private RfProject fRfProject;
	private WaiversModel fProjectWaivers;
	private HashMap<ParserPath, Set<Class<? extends RfNamedElement>>> fAllIncludedFiles;
	private HashMap<ParserPath, HashMap<ParserPath, List<Integer>>> fAllFilesWithIncludes;
	private ArrayList<ParserPath> fAllFilesInIncludeOrder;
	private final ArrayList<OVMComplianceCheck> fChecks;
	private final ArrayList<OVMComplianceCategory> fComplianceCategories;
	public Map<IOVMComplianceCheck, Exception> fCheckExceptions;
	private final LintConfigurationContainer fConfiguration;
	private long fLintRunTime;
	private long fSessionEndTime;
	private boolean fReapplyOrRerun;
	private boolean fJustImported;
	private VerissimoAutofixResult fLastAutofixResult;
	private IProgressMonitor fProgressMonitor;

	public HashMap<ParserPath, Set<Class<? extends RfNamedElement>>> getAllIncludedFiles() {
		if (fAllIncludedFiles != null) {
			return fAllIncludedFiles;
		}
		// A LinkedHashMap keeps the paths in discovery order. The result is cached on first call,
		// so later changes to the preprocessing table are not seen.
		fAllIncludedFiles = new LinkedHashMap<ParserPath, Set<Class<? extends RfNamedElement>>>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		if (topFile == null) {
			return fAllIncludedFiles;
		}
		List<VlogFileInstance> includedfiles = new ArrayList<VlogFileInstance>();
		// The top instance and its direct children are skipped; collection starts from the
		// grandchildren of the top file.
		for (VlogFileInstance tFile : topFile.getIncludedInstances()) {
			includedfiles.addAll(tFile.getIncludedInstances());
		}
		// The list grows while it is walked, so the loop re-reads size() on every pass and works
		// as a breadth-first queue. The same instance can be queued more than once, and each visit
		// adds one more semantic scope class.
		for (int i = 0; i < includedfiles.size(); i++) {
			VlogFileInstance includedFile = includedfiles.get(i);
			File file = new File(includedFile.getParserPath().path);
			// in case we are processing lib files we should further process the included files inside it
			String name = includedFile.getShortFileName();
			// Library wrapper files named "__vlog__*.libfile" are themselves expanded even when no
			// such file exists on disk, so the files they pull in are still reached.
			if (name.startsWith("__vlog__") && name.endsWith(".libfile")) {
				includedfiles.addAll(includedFile.getIncludedInstances());
			}
			// Only paths that exist on disk are recorded, and the includes of a missing file are
			// not followed.
			if (file.exists()) {
				Set<Class<? extends RfNamedElement>> fileScopes = fAllIncludedFiles.get(includedFile.getParserPath());
				if (fileScopes == null) {
					fileScopes = new HashSet<>();
					fAllIncludedFiles.put(includedFile.getParserPath(), fileScopes);
				}
				fileScopes.add(includedFile.getSemanticScope().getClass());
				includedfiles.addAll(includedFile.getIncludedInstances());
			}
		}
		return fAllIncludedFiles;
	}

	// returns all files having includes
	// key - including file
	// value - map associating included file with including line
	public HashMap<ParserPath, HashMap<ParserPath, List<Integer>>> getAllFilesWithIncludes() {
		if (fAllFilesWithIncludes != null) {
			return fAllFilesWithIncludes;
		}
		fAllFilesWithIncludes = new HashMap<ParserPath, HashMap<ParserPath, List<Integer>>>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		if (topFile == null) {
			return fAllFilesWithIncludes;
		}
		addFilesWithIncludes(topFile);
		return fAllFilesWithIncludes;
	}

	/**
	 * Post-order walk: children are recorded before this file. Each non-root instance adds its
	 * including line under includingPath -> includedPath. If a file is included twice from the
	 * same parent, for example at lines 3 and 10, the list holds [3, 10].
	 */
	private void addFilesWithIncludes(VlogFileInstance root) {
		if (fAllFilesWithIncludes == null) {
			return;
		}
		List<VlogFileInstance> files = root.getIncludedInstances();
		if (files != null && !files.isEmpty()) {
			for (VlogFileInstance file : files) {
				addFilesWithIncludes(file);
			}
		}
		VlogIncludingScope includingScope = root.getIncludingScope();
		if (includingScope == null) {
			return;
		}
		VlogFileInstance includingInstance = includingScope.getIncludingInstance();
		if (includingInstance == null) {
			return;
		}

		HashMap<ParserPath, List<Integer>> entry = fAllFilesWithIncludes.get(includingInstance.getParserPath());
		if (entry == null) {
			entry = new HashMap<ParserPath, List<Integer>>();
			entry.put(root.getParserPath(), new ArrayList<Integer>(
					Arrays.asList(new Integer[] { includingScope.getIncludingLine() })));
			fAllFilesWithIncludes.put(includingInstance.getParserPath(), entry);
		} else {
			List<Integer> lines = entry.get(root.getParserPath());
			if (lines == null) {
				entry.put(root.getParserPath(), new ArrayList<Integer>(
						Arrays.asList(new Integer[] { includingScope.getIncludingLine() })));
			} else {
				lines.add(includingScope.getIncludingLine());
			}
		}
	}

	public List<ParserPath> getAllFilesInOrder() {
		if (fAllFilesInIncludeOrder != null) {
			return fAllFilesInIncludeOrder;
		}
		fAllFilesInIncludeOrder = new ArrayList<>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		if (topFile == null) {
			return fAllFilesInIncludeOrder;
		}
		addFilesInBottomUpOrder(topFile);
		return fAllFilesInIncludeOrder;
	}

	/**
	 * Every included file is added before its includer, so the top file is last. A file included
	 * from several places appears once per inclusion.
	 */
	private void addFilesInBottomUpOrder(VlogFileInstance root) {
		if (fAllFilesInIncludeOrder == null) {
			return;
		}
		List<VlogFileInstance> files = root.getIncludedInstances();
		if (files != null && !files.isEmpty()) {
			for (VlogFileInstance file : files) {
				addFilesInBottomUpOrder(file);
			}
		}
		if (root.getParserPath() != null) {
			fAllFilesInIncludeOrder.add(root.getParserPath());
		}
	}

	/**
	 * Cache keyed by parser configuration, so each config scans the imported files at most once
	 * per project instance.
	 */
	private Map<SVTBCharParser.Config, Map<ParserPath, List<SVTBIssues>>> fAllSVTBCharIssues;

	private Map<ParserPath, List<SVTBIssues>> getAllSVTBCharIssues(SVTBCharParser.Config config,
			OVMComplianceCheck check) {
		Map<ParserPath, List<SVTBIssues>> allSVTBCharIssuers = fAllSVTBCharIssues.get(config);
		if (allSVTBCharIssuers != null) {
			return allSVTBCharIssuers;
		}
		HashSet<ParserPath> fileNames = getAllImportedFiles();
		try {
			allSVTBCharIssuers = SVTBCharParser.getAllCharIssues(this, fileNames, config, check);
			fAllSVTBCharIssues.put(config, allSVTBCharIssuers);
		} catch (IOException e) {
			notifyCheckException(check, e);
			DVTLogger.INSTANCE.logError(e);
			// After an IO failure the whole cache is discarded, including results for other
			// configs. The method then returns null for this config, so callers must handle a null
			// map.
			fAllSVTBCharIssues = new HashMap<>();
		}
		return allSVTBCharIssuers;
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBCharIssuesWithKind(SVTBCharParser.Config config, int kind,
			boolean withXVM, OVMComplianceCheck check) {
		return filterSVTBIssuesByKind(getAllSVTBCharIssues(config, check), kind, withXVM, (int[]) null);
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBCharIssuesWithKind(SVTBCharParser.Config config, int kind,
			OVMComplianceCheck check) {
		return filterSVTBIssuesByKind(getAllSVTBCharIssues(config, check), kind, (int[]) null);
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBIssuesWithKind(int kind, boolean withXVM) {
		return getSVTBIssuesWithKind(kind, withXVM, (int[]) null);
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBIssuesWithKind(int kind) {
		return getSVTBIssuesWithKind(kind, false, (int[]) null);
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBIssuesWithKind(int kind, boolean withXVM, int... carrys) {
		Map<ParserPath, List<SVTBIssues>> svtbIssues = getRfProject().getPreprocessingTable().getSVTBIssuesMap();
		// The filter only reads this copy; the shared preprocessing map is never modified here.
		Map<ParserPath, List<SVTBIssues>> workingCopy = new HashMap<>(svtbIssues);
		return filterSVTBIssuesByKind(workingCopy, kind, withXVM, carrys);
	}

	public Map<ParserPath, List<SVTBIssues>> filterSVTBIssuesByKind(Map<ParserPath, List<SVTBIssues>> allSVTBIssues,
			int kind, int... carrys) {
		return filterSVTBIssuesByKind(allSVTBIssues, kind, false, carrys);
	}

	private Map<ParserPath, List<SVTBIssues>> filterSVTBIssuesByKind(Map<ParserPath, List<SVTBIssues>> allSVTBIssues,
			int kind, boolean withXVM, int... carrys) {
		// Only files with at least one matching issue get an entry, so the result has no empty
		// lists.
		Map<ParserPath, List<SVTBIssues>> candidates = new HashMap<>();
		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : allSVTBIssues.entrySet()) {
			ParserPath file = entry.getKey();
			String shortFileName = LintUtils.getFileShortName(file.path);
			// Files whose short name is classed as OVM are dropped unless withXVM is set.
			if (!withXVM && isOVMFile(shortFileName)) {
				continue;
			}
			List<SVTBIssues> issues = entry.getValue();
			List<SVTBIssues> list;
			for (SVTBIssues issue : issues) {
				if (issue.getKind() != kind) {
					continue;
				}
				// A null or empty carry list accepts every issue of the given kind. Otherwise an
				// issue is kept when its carry equals any listed value.
				boolean isValid = (carrys == null || carrys.length == 0);
				if (!isValid) {
					if (carrys != null) {
						for (int carry : carrys) {
							isValid |= (issue.getCarry() == carry);
						}
					}
				}
				if (isValid) {
					list = candidates.get(file);
					if (list == null) {
						list = new ArrayList<SVTBIssues>();
						candidates.put(file, list);
					}
					list.add(issue);
				}
			}
		}
		return candidates;
	}

	public RfProject getRfProject() {
		return fRfProject;
	}

	public OVMComplianceCategory getCategory(String name) {
		if (name == null) {
			return null;
		}
		for (OVMComplianceCategory categ : fComplianceCategories) {
			if (name.equals(categ.getName())) {
				return categ;
			}
		}
		return null;
	}

	public ArrayList<OVMComplianceCategory> getComplianceCategories() {
		return fComplianceCategories;
	}

	// parameter target can be an OVMComplianceCheck, an OVMComplianceCategory, a list of checks
	// or a set of modified files
	public void build(IProgressMonitor monitor, boolean onlyFailed, Object target) {
		build(monitor, onlyFailed, target, true, false);
	}

	/**
	 * A plain run with no failed-only filter and no target goes to the other build overload, and
	 * none of the setup below runs.
	 */
	public void build(IProgressMonitor monitor, boolean onlyFailed, Object target, boolean printLintSummary,
			boolean printAutofixSummary) {
		if (onlyFailed == false && target == null) {
			build(monitor, false, printLintSummary, printAutofixSummary, null);
			return;
		}
		// When started from a build config the caller's monitor is used directly. Otherwise it is
		// wrapped in a LintingProgressAndAliveMonitor.
		fProgressMonitor = isStartedFromBuildConfig() ? monitor : new LintingProgressAndAliveMonitor(monitor);

		initializeComponents();

		ArrayList<OVMComplianceCheck> checks = null;
		ArrayList<OVMComplianceCheck> failedChecks = new ArrayList<>();
		Set<ParserPath> modifiedFiles = null;

		if (target == null) {
			checks = fChecks;
		} else {
			checks = new ArrayList<OVMComplianceCheck>();
			if (target instanceof OVMComplianceCheck) {
				checks.add((OVMComplianceCheck) target);
			} else if (target instanceof OVMComplianceCategory) {
				checks.addAll(((OVMComplianceCategory) target).getChecks());
			} else if (target instanceof ArrayList) {
				// A target list is used as the check list itself, not copied. A target of any
				// other unmatched type leaves the list empty, so no checks run.
				checks = (ArrayList<OVMComplianceCheck>) target;
			} else if (target instanceof HashSet) {
				// A HashSet target means incremental linting over the modified files, using every
				// configured check.
				checks = fChecks;
				modifiedFiles = (Set<ParserPath>) target;
			}
		}

		// start the memory monitor
		MemoryMonitor.getInstance().startMemoryMonitor(MemoryMonitoringType.LINT,
				fProject == null ? null : fProject.getName());
		fLintRunTime = 0L;

		// calculate the max allowed session time
		int timeout = fConfiguration.getSessionTimeoutValue();
		// A launch timeout of 0 falls back to the ruleset's session timeout. The value is in
		// seconds and is converted to milliseconds; the product is int arithmetic.
		if (timeout == 0) {
			timeout = getRulesetConfiguration().getSessionTimeout();
		}
		fSessionEndTime = System.currentTimeMillis() + timeout * 1000;

		// Incremental linting
		// create a pre-waiver based on the modifiedFiles
		// add the prewaiver to the list of waivers
		PreWaiver modifiedFilesPrewaiver = null;
		if (modifiedFiles != null) {
			// A temporary pre-waiver limits hits to the modified files. It is removed after the
			// loop, but not on the cancel path.
			modifiedFilesPrewaiver = fProjectWaivers.createPrewaiverForFiles(modifiedFiles, checks);
		}

		boolean projectWasRestored = !VerissimoAfterCompilationLauncher.getInstance().projectWasFullBuilt(fProject);
		boolean isIncrementalLinting = isStartedFromBuildConfig() && modifiedFiles != null;

		for (OVMComplianceCheck check : checks) {
			boolean ignoreCheck = false;
			// skip custom and manual checks for incremental linting
			if (isIncrementalLinting) {
				if ((check instanceof CustomRuleWrapper) || (check instanceof OVMComplianceManualCheck)) {
					ignoreCheck = true;
				}

				// When the project was restored rather than fully built, checks that cannot run
				// incrementally are skipped.
				if (projectWasRestored && !check.isApplicableAfterIncremental()) {
					ignoreCheck = true;
				}
			}

			if (ignoreCheck) {
				String message = "Bypassing " + check.getName();
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						message + LintUtils.createRunTimeMessage(0L, message.length(), isInBatchMode()), false);
				continue;
			}

			String message = "Running " + check.getName();

			Boolean isDisabled = fProjectWaivers.isDisabled(check);
			// The check receives the result of isDisabled as its waiver-enabled flag.
			check.setWaiverEnabled(isDisabled);

			// In failed-only mode, checks whose status is not ERROR only get their waivers
			// reapplied and are not run again.
			if (onlyFailed) {
				CheckStatus status = OVMComplianceChecksUtil.getStatus(check);
				if (status != CheckStatus.ERROR) {
					check.reapplyWaivers();

					continue;
				}
			}
			// Cancellation is polled between checks only. The summary is printed, the reapply flag
			// is reset and memory monitoring stops before the method returns early.
			if (fProgressMonitor.isCanceled()) {
				DVTBuildConsoleRegistry.getConsole(getProject())
						.printSection("Total linting time [" + fLintRunTime + "ms]");
				if (printAutofixSummary && fLastAutofixResult != null) {
					DVTBuildConsoleRegistry.getConsole(getProject())
							.printSection("Total fixing time for " + fLastAutofixResult.getCheck().getName() + " ["
									+ fLastAutofixResult.getCheck().getFixingTime() + "ms]");
				}
				if (!isInBatchMode()) {
					for (Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
						DVTBuildConsoleRegistry.getConsole(getProject())
								.print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
						DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
					}
				}
				DVTBuildConsoleRegistry.getConsole(getProject()).print("*** Error: Lint has been canceled");
				setReapplyOrRerun(false);

				// stop the memory monitor
				MemoryMonitor.getInstance().stopMemoryMonitor();

				return;
			}
			fProgressMonitor.subTask(check.getName());
			fProgressMonitor.setTaskName(check.getName());
			try {
				check.performCheck(modifiedFiles);
				// failedChecks actually collects every check that completed without throwing, and
				// it is what the summary receives.
				failedChecks.add(check);
			} catch (Throwable e) {
				// Any Throwable, including Errors, is recorded against the check so that the loop
				// can continue. Non-Exceptions are wrapped first.
				notifyCheckException(check, e instanceof Exception ? (Exception) e : new Exception(e));
				DVTLogger.INSTANCE.logError(e);
			}
			
			removeDirty(check.getName());		
			ProgressPrinter.INSTANCE.printProgress(getProject(),
					message + LintUtils.createRunTimeMessage(check.getRunTime(), message.length(), isInBatchMode()),
					false);
			fLintRunTime += check.getRunTime();
			fProgressMonitor.worked(1);
		}

		// remove the modified files pre-waiver used for incremental linting
		fProjectWaivers.removeWaiver(modifiedFilesPrewaiver);

		// add runtime errors to checks
		for (Map.Entry<IOVMComplianceCheck, Exception> entry : fCheckExceptions.entrySet()) {
			entry.getKey().addInternalErrorHit(entry.getValue());
		}

		DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total linting time [" + fLintRunTime + "ms]");
		if (printAutofixSummary && fLastAutofixResult != null) {
			DVTBuildConsoleRegistry.getConsole(getProject())
					.printSection("Total fixing time for " + fLastAutofixResult.getCheck().getName() + " ["
							+ fLastAutofixResult.getCheck().getFixingTime() + "ms]");
		}
		if (!isInBatchMode()) {
			for (Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
				DVTBuildConsoleRegistry.getConsole(getProject())
						.print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
				DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
			}
		}
		if (fReapplyOrRerun == false) {
			// CV mode support
			if (isCompare() && !isInChangesMode()) {
				switchModes();
			}
		}
		if (getRulesetConfiguration().getAnnotationManager() == null) {
			getRulesetConfiguration().setAnnotationManager(new AnnotationManager());
		}
		// A single LABEL annotation is always guaranteed to exist before the reports are set.
		if (!getRulesetConfiguration().getAnnotationManager().getAnnotations().stream()
				.anyMatch(x -> x.getType().equals(AnnotationType.LABEL))) {
			getRulesetConfiguration().getAnnotationManager().addAnnotation("Labels", AnnotationType.LABEL,
					AnnotationLocation.from(""), null);
		}
		fJustImported = false;
		ReportManager.setReports(fProgressMonitor, OVMProject.this);
		fProgressMonitor.done();

		boolean shouldPrintDriverSequencerWarningMessage = false;
		StringBuilder sb = new StringBuilder();
		// This scan covers every configured check, not only the ones run, because it gathers
		// deprecation warnings.
		for (OVMComplianceCheck check : fChecks) {
			shouldPrintDriverSequencerWarningMessage |= check.shouldPrintWarningMessage();
			if (check.getIncludePreWaiver() != null || check.getExcludePreWaiver() != null) {
				sb.append(check.getName()).append(", ");
			}
		}
		
		if (!sb.isEmpty()) {
			// Removes the trailing ", " separator left after the last name.
			sb.setLength(sb.length() - 2);
			DVTBuildConsoleRegistry.getConsole(getProject()).print(
					MessageFormat.format("*** Warning: {0}", DEPRECATED_PREWAIVER_MESSAGE + sb.toString()));
		}
		
		if (shouldPrintDriverSequencerWarningMessage) {
			ProgressPrinter.INSTANCE.printProgressRaw(getProject(), MessageFormat.format("*** Warning: {0}",
					"The support for driver sequencers for the following rules is deprecated "
							+ "and it will be removed at the next major release: XVM.2.5.2, ARSAa, ARSAb, XVM11 and SQSD.\n"));
		}

		List<PostWaiver> postWaivers = fProjectWaivers.getPostWaivers();
		logInexistentRuleWarnings(postWaivers);

		List<PreWaiver> preWaivers = fProjectWaivers.getPreWaivers();
		logInexistentRuleWarnings(preWaivers);

		// filter the hits against the baseline report unless the baseline is overridden
		if (!VerissimoAfterCompilationLauncher.getInstance().isOverrideBaselineReport()
				&& isStartedFromBuildConfig()) {
			HTML5ReportMergerCommon.filterHitsByComparingWithBaseline(this,
					VerissimoAfterCompilationLauncher.getInstance().getBaselineReport(fProject));
		}
		
		if (printLintSummary) {
			ProgressPrinter.INSTANCE.printProgress(getProject(),
					createLinterSummary(failedChecks, printAutofixSummary), true);
		}

		// reset the flag after linting
		setReapplyOrRerun(false);

		// stop the memory monitor
		MemoryMonitor.getInstance().stopMemoryMonitor();
	}

	public void build(IProgressMonitor monitor, boolean printLintSummary) {
		build(monitor, false, printLintSummary, false,null);
	}
	
	public void build(IProgressMonitor monitor, boolean printLintSummary, Set<ParserPath> modifiedFiles) {
			build(monitor,false, printLintSummary, false, modifiedFiles);
	}
	
}
