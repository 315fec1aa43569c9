package ro.evvono.vlogdt.linter;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTHeapHistogramCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.utils.PathMapper;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.api.impl.CustomRuleWrapper;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixResult;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMerger;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMergerCommon;
import ro.evvono.vlogdt.linter.ui.VerissimoDiffer;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;

public class OVMProject {
	
	private static final String DEPRECATED_PREWAIVER_MESSAGE =
			"The ruleset pre-waivers for included or excluded paths are deprecated! Instead, "
			+ "use the apply-on attribute of paths from the waivers file for the following rules:" + System.lineSeparator();
	
	private IProject fProject;
	
	private WaiversModel fProjectWaivers;
	
	private final ArrayList<OVMComplianceCheck> fChecks;
	
	/** Used at the end of the linting process to report the exceptions encountered during the linting process. */
	public Map<IOVMComplianceCheck, Exception> fCheckExceptions;
	
	private final LintConfigurationContainer fConfiguration;
	
	private long fLintRunTime;
	
	private long fFixingTime;
	
	private long fSessionEndTime;
	
	private boolean fReapplyOrRerun;
	
	private boolean fJustImported;
	
	private VerissimoAutofixResult fLastAutofixResult;
	
	private IProgressMonitor fProgressMonitor;
	
	private boolean isCanceledBeforeInitialization;
	
	public void build(IProgressMonitor monitor, boolean doAutofixing, boolean printLintSummary, boolean printAutofixSummary,
			Set<ParserPath> modifiedFiles) {
		
		// Runs started from a build configuration keep the caller's monitor. Other runs are
		// wrapped so that linting progress is also reported as liveness.
		fProgressMonitor = isStartedFromBuildConfig() ? monitor : new LintingProgressAndAliveMonitor(monitor);
		
		try {
			initializeComponents();
		} catch(BuildCancelException e) {
			// the checks are still performed after a canceled initialization
		}
		performChecks(doAutofixing, printLintSummary, printAutofixSummary, modifiedFiles);
		// When the baseline report is being overridden, or the lint was not started from a build
		// configuration, no filtering against the baseline happens.
		if(VerissimoAfterCompilationLauncher.getInstance().isOverrideBaselineReport() || !isStartedFromBuildConfig()) {
			
			return;
			
		}
		/*after reports are created, filter the hits by comparing them with the baseline report*/
		RReport baselineReport = VerissimoAfterCompilationLauncher.getInstance().getBaselineReport(fProject);
		HTML5ReportMergerCommon.filterHitsByComparingWithBaseline(this, baselineReport);
		
	}
	
	public OVMComplianceCheck getCheck(String name) {
		
		// A null name never matches, and the first check whose name equals the argument wins.
		if(name == null) {
			
			return null;
			
		}
		
		for(OVMComplianceCheck check : fChecks) {
			
			if(name.equals(check.getName())) {
				
				return check;
				
			}
			
		}
		
		return null;
		
	}
	
	public void setStopBeforeInitialization(Boolean stop){
		isCanceledBeforeInitialization = stop;
		
	}
	
	public void performChecks(boolean doAutofixing, boolean printLintSummary, boolean printAutofixSummary,
			Set<ParserPath> modifiedFiles) {
		
		boolean generateReport = false;
		// Waiver state is pushed onto every check before cancellation is examined, so even a
		// canceled run leaves each check's waiver flag in sync with the project waivers.
		for(OVMComplianceCheck check : fChecks) {
			
			Boolean isDisabled = fProjectWaivers.isDisabled(check);
			check.setWaiverEnabled(isDisabled);
			
		}
		// A pending stop request is turned into a canceled monitor and then cleared, so it affects
		// only this single run.
		if(isCanceledBeforeInitialization) {
			fProgressMonitor.setCanceled(true);
			isCanceledBeforeInitialization = false;
			
		}
		MemoryMonitor.getInstance().startMemoryMonitor(MemoryMonitoringType.LINT, (fProject == null ? null : fProject.getName()));
		fLintRunTime = 0;
		fFixingTime = 0;
		int timeout = fConfiguration.getSessionTimeoutValue();
		if(timeout == 0) {
			timeout = getRulesetConfiguration().getSessionTimeout();
			
		}
		// Session timeout is in seconds and is converted to an absolute deadline in milliseconds.
		// A value of 0 from the launch configuration falls back to the ruleset's session timeout.
		// For example, a timeout of 600 ends the session 600000 ms after this point. The product
		// timeout * 1000 is computed in int before widening, so it overflows for timeouts above
		// about 2147483 seconds.
		fSessionEndTime = System.currentTimeMillis() + timeout * 1000;
		boolean inBatchMode = isInBatchMode();
		boolean isInLSMode = DVTStartupConstants.isLSRunning.get();
		// Start banners are printed only for interactive or language-server runs, and never when
		// reapplying or rerunning.
		if(!fReapplyOrRerun && (!inBatchMode || isInLSMode)) {
			if(getConfiguration().getRulesetKind().isPredefined()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).printStartSection("Starting linting using predefined ruleset "
						+ getConfiguration().getRulesetKind().toString());
				
			} else {
				String path = getConfiguration().getRulesetFile() == null ? "" : getConfiguration().getRulesetFile().getPath();
				DVTBuildConsoleRegistry.getConsole(getProject()).printStartSection("Starting linting using custom ruleset " + path);
				
			}
			File waiversFile = getConfiguration().getWaiversFile();
			if(waiversFile != null && waiversFile.exists()) {
				
				DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Starting linting using waivers " + waiversFile.getPath());
				
			}
			
		}
		PreWaiver modifiedFilesPrewaiver = null;
		// A null set of modified files means a full lint, and no temporary pre-waiver is created
		// in that case. The pre-waiver is removed again after the loop. With null, removeWaiver
		// receives null.
		if(modifiedFiles != null) {
			modifiedFilesPrewaiver = fProjectWaivers.createPrewaiverForFiles(modifiedFiles, fChecks);
			
		}
		
		boolean projectWasRestored = !VerissimoAfterCompilationLauncher.getInstance().projectWasFullBuilt(fProject);
		// Linting is incremental only for build-configuration runs that carry a set of modified
		// files.
		boolean isIncrementalLinting = isStartedFromBuildConfig() && modifiedFiles != null;
		
		if(fChecks.stream().filter(check -> check.isProfilingActivated()).findAny().isPresent()) {
			DVTThreadDumpCollector.with().prefix("verissimo").path("verissimo").start();
			
		}
		
		boolean shouldCollectHistograms = fChecks.stream().filter(check -> check.isHistogramDumpActivated()).findAny().isPresent();
		if(shouldCollectHistograms) {
			DVTHeapHistogramCollector.getInstance().startSession("verissimo", true);
			
		}
		
		// read the baseline report, if one is configured
		RReport baselineReport = null;
		if(fConfiguration.getBaselineReportLocation() != null && !fConfiguration.getBaselineReportLocation().isEmpty()) {
			try {
				baselineReport = VerissimoReportReader.readReportFiles(fConfiguration.getBaselineReportLocation());
			} catch(Exception e) {
				DVTBuildConsoleRegistry.getConsole(getProject()).print(MessageFormat.format("*** Error: {0}",
						"Could not read baseline report."));
				DVTLogger.INSTANCE.logError("ERROR: Could not read baseline report. " + e.getMessage() + "\n");
				
			}
			
		}
		
		// Maps each baseline check name to its non-disabled hits. putIfAbsent keeps the first
		// entry when the baseline lists a check name twice.
		Map<String, Set<RHit>> baselineChecksToHits = new HashMap<>();
		PathMapper.Result mappingResult = null;
		if(baselineReport != null) {
			List<RCheck> baselineChecks = baselineReport.getChecks();
			for(RCheck baselineCheck : baselineChecks) {
				String baselineCheckName = baselineCheck.getCheckName();
				baselineChecksToHits.putIfAbsent(baselineCheckName, baselineCheck.getHits().stream().filter(hit ->
				hit.getSeverity() != CheckStatus.DISABLED).collect(Collectors.toSet()));
				// Hit locations are updated for every hit, including the disabled ones excluded
				// from the map above.
				for(RHit baselineHit : baselineCheck.getHits()) {
					HTML5ReportMerger.updateHitsLocationsFirstReport(baselineHit, baselineReport);
					
				}
				
			}
			
			// The pseudo-file "none" is added to both sides of the path mapping only when the
			// baseline report itself lists it. This lets hits without a real file map onto each
			// other.
			List<String> noneFile = Arrays.asList(new String[] {
			"none" });
			boolean includeNone = baselineReport.getFiles().contains("none");
			Set<String> baselineFiles = baselineReport.getAllImportedFiles();
			Set<String> currentFiles = getAllImportedFiles().stream().map(p -> p.path).collect(Collectors.toSet());
			mappingResult = PathMapper.map(includeNone ? Stream.concat(baselineFiles.stream(), noneFile.stream()).collect(Collectors.toList())
					: baselineFiles, (includeNone ? Stream.concat(currentFiles.stream(),
							noneFile.stream()).collect(Collectors.toList()) : currentFiles), null);
			
		}
		VerissimoDiffer differ = (mappingResult != null ? new VerissimoDiffer(mappingResult, true) : null);
		// The set of unchanged files is only computed when the baseline does not embed its source
		// files. Otherwise it stays null.
		Set<String> unchangedFiles = HTML5ReportMerger.hasSourceFilesIncluded(baselineReport) ? null
				: HTML5ReportMerger.computeUnchangedFiles(this, baselineReport, differ);
		
		// These caches are shared across all checks, so file contents are read at most once during
		// autofix comparison.
		Map<String, List<String>> currentFileContentsMap = new HashMap<>();
		Map<String, List<String>> baselineFileContentsMap = new HashMap<>();
		
		for(OVMComplianceCheck check : fChecks) {
			
			// Cancellation is checked before each check. A canceled run prints partial totals,
			// stops thread dumps and memory monitoring, and returns. Waiver cleanup,
			// internal-error hits and report generation are all skipped.
			if(fProgressMonitor.isCanceled()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total linting time [" + fLintRunTime + "ms]");
				if(doAutofixing) {
					DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total fixing time [" + fFixingTime + "ms]");
					
				}
				if(printAutofixSummary && fLastAutofixResult != null) {
					DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total fixing time for "
							+ fLastAutofixResult.getCheck().getName() + " [" + fLastAutofixResult.getCheck().getFixingTime() + "ms]");
					
				}
				
				if(!inBatchMode) {
					for(Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
						
						DVTBuildConsoleRegistry.getConsole(getProject()).print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
						DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
						
					}
					
				}
				
				DVTBuildConsoleRegistry.getConsole(getProject()).print("*** Error: Lint has been canceled");
				
				setReapplyOrRerun(false);
				
				String path = DVTThreadDumpCollector.stop();
				if(!path.isEmpty()) {
					DVTBuildConsoleRegistry.getConsole(getProject()).printSection(
							"Thread dump generated at: " + path);
					
				}
				
				MemoryMonitor.getInstance().stopMemoryMonitor();
				return;
				
			}
			fProgressMonitor.subTask(check.getName());
			
			String message = "Running " + check.getName();
			fProgressMonitor.setTaskName(message);
			boolean ignoreCheck = false;
			if(isIncrementalLinting) {
				// Custom and manual rules are always bypassed during incremental linting.
				if(check instanceof CustomRuleWrapper || check instanceof OVMComplianceManualCheck) {
					ignoreCheck = true;
					
				}
				if(projectWasRestored && !check.isApplicableAfterIncremental()) {
					// the project was not fully built and the check cannot run after an incremental build
					ignoreCheck = true;
					
				}
				
			}
			if(ignoreCheck) {
				message = "Bypassing " + check.getName();
				if(inBatchMode) {
					ProgressPrinter.INSTANCE.printProgress(getProject(), message, generateReport);
					
				}
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						LintUtils.createRunTimeMessage(check.getRunTime(), message.length(), inBatchMode), generateReport);
				continue;
				
			}
			if(inBatchMode) {
				ProgressPrinter.INSTANCE.printProgress(getProject(), message, generateReport);
				
			}
			try {
				if(check.isProfilingActivated()) {
					String event = "Start profiling: " + check.getName() + " Interval: " + check.getProfilingIntervalMS() + "MS" + " Delay: "
							+ check.getProfilingDelayMS() + "MS";
					DVTThreadDumpCollector.with().interval(check.getProfilingIntervalMS())
					.delay(check.getProfilingDelayMS()).event(event).resume();
					
				}
				
				Thread monitorThread = null;
				if(check.isHistogramDumpActivated()) {
					DVTHeapHistogramCollector.getInstance().collectHistogram(check.getName() + "_ at _START");
					
					// This thread waits for the memory monitor's state to change from its value at
					// start, such as a rise to a warning level, and then takes one extra heap
					// histogram. The loop guards against spurious wakeups. The thread is
					// interrupted once the check finishes, and the interrupt ends it silently.
					monitorThread = new Thread(() -> {
						
						try {
							MemoryMonitorState initialState = MemoryMonitor.getInstance().getMonitorState();
							synchronized(MemoryMonitor.getInstance().getMonitorStateLock()) {
								
								while(MemoryMonitor.getInstance().getMonitorState() == initialState) {
									
									MemoryMonitor.getInstance().getMonitorStateLock().wait();
									
								}
								
								DVTHeapHistogramCollector.getInstance().collectHistogram(check.getName() + "_ at _WARNING");
								
							}
							
						} catch(InterruptedException e1) {
							
						}
						
					});
					
					monitorThread.start();
					
				}
				// Autocorrection stays on only if it was already enabled and this run requests
				// autofixing. The change persists on the check afterwards.
				check.setAutoCorrectEnabled(check.isAutoCorrectEnabled() && doAutofixing);
				
				check.performCheck(modifiedFiles);
				
				if((check.isHistogramDumpActivated()) && (monitorThread != null && monitorThread.isAlive())) {
					monitorThread.interrupt();
					DVTHeapHistogramCollector.getInstance().collectHistogram(check.getName() + "_ at _FINISH");
					
				}
				
				MemoryMonitor.getInstance().updateSaveForLaterMemory(check.getNofHits(), 100);
				
				if(check.isProfilingActivated()) {
					DVTThreadDumpCollector.pause(check.getName());
					
				}
				
			} catch(Throwable e) {
				// Any throwable, including errors, is recorded per check so the loop can continue.
				// Non-exceptions are wrapped. Each recorded exception becomes an internal-error
				// hit after the loop.
				notifyCheckException(check, e instanceof Exception ? (Exception) e : new Exception(e));
				if(TestHelper.isTestMode() && inBatchMode) {
					DVTLogger.INSTANCE.logError(System.lineSeparator());
					
				}
				DVTLogger.INSTANCE.logError(e);
			}
			// Dirty state is cleared even when the check threw an exception.
			removeDirty(check.getName());
			
			if(inBatchMode) {
				
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						LintUtils.createRunTimeMessage(check.getRunTime(), message.length(), inBatchMode), generateReport);
				
			} else {
				
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						message + LintUtils.createRunTimeMessage(check.getRunTime(), message.length(), inBatchMode), generateReport);
				
			}
			
			fLintRunTime += check.getRunTime();
			fProgressMonitor.worked(1);
			// Autofixing only happens in batch mode. With a usable baseline, only the hits that
			// are new compared to the baseline get fixed. If that comparison returns null, all of
			// the check's failures are fixed instead.
			if(inBatchMode && doAutofixing && check.isAutocorrectable() && check.isAutoCorrectEnabled()) {
				
				if(baselineReport != null && !baselineChecksToHits.isEmpty()) {
					Set<RHit> baselineHits = baselineChecksToHits.get(check.getName());
					List<OVMComplianceCheckHit> hitsToFix = HTML5ReportMerger.collectNewFailuresForCheck(check.getAllAutoCorrectabledHits(),
							baselineHits, baselineReport, currentFileContentsMap, baselineFileContentsMap, differ, unchangedFiles);
					if(hitsToFix != null) {
						VerissimoAutofixManager.getInstance()
						.fixCheckFailures(check, hitsToFix, inBatchMode, this);
						
					} else {
						VerissimoAutofixManager.getInstance()
						.fixCheckFailures(check, inBatchMode, this);
						
					}
					
				} else {
					VerissimoAutofixManager.getInstance()
					.fixCheckFailures(check, inBatchMode, this);
					
				}
				
				fFixingTime += check.getFixingTime();
				
			}
			
		}
		
		// The temporary modified-files pre-waiver must be removed so it does not leak into later
		// runs.
		fProjectWaivers.removeWaiver(modifiedFilesPrewaiver);
		
		for(Map.Entry<IOVMComplianceCheck, Exception> entry : fCheckExceptions.entrySet()) {
			entry.getKey().addInternalErrorHit(entry.getValue());
			
		}
		
		if(!inBatchMode || isInLSMode) {
			
			DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total linting time [" + fLintRunTime + "ms]");
			if(printAutofixSummary && fLastAutofixResult != null) {
				DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total fixing time for "
						+ fLastAutofixResult.getCheck().getName() + " [" + fLastAutofixResult.getCheck().getFixingTime() + "ms]");
				
			}
			
			for(Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
				
				DVTBuildConsoleRegistry.getConsole(getProject()).print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
				DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
				
			}
			
		} else {
			
			ProgressPrinter.INSTANCE
			.printProgress(getProject(), "Total linting time" + LintUtils.createRunTimeMessage(fLintRunTime,
					"Total linting time".length(), inBatchMode), generateReport);
			if(doAutofixing) {
				ProgressPrinter.INSTANCE.printProgress(getProject(), "Total fixing time" +
						LintUtils.createRunTimeMessage(fFixingTime, "Total fixing time".length(), inBatchMode), generateReport);
				
			}
			
		}
		
		boolean shouldPrintDriverSequencerWarningMessage = false;
		boolean shouldPrintDeprecatedRuleMessage = false;
		StringBuilder sb = new StringBuilder();
		for(OVMComplianceCheck check : fChecks) {
			
			shouldPrintDriverSequencerWarningMessage |= check.shouldPrintWarningMessage();
			shouldPrintDeprecatedRuleMessage |= check.isCheckDeprecated();
			
			if(check.getIncludePreWaiver() != null || check.getExcludePreWaiver() != null) {
				
				sb.append(check.getName()).append(", ");
				
			}
			
		}
		// The trailing ", " separator is trimmed before the list of rules with deprecated
		// pre-waivers is printed.
		if(!sb.isEmpty()) {
			
			sb.setLength(sb.length() - 2);
			DVTBuildConsoleRegistry.getConsole(getProject()).print(
					MessageFormat.format("*** Warning: {0}", DEPRECATED_PREWAIVER_MESSAGE + sb.toString()));
			
		}
		if(shouldPrintDriverSequencerWarningMessage) {
			
			ProgressPrinter.INSTANCE.printProgressRaw(getProject(), MessageFormat.format("*** Warning: {0}",
					"The support for driver sequencers for the following rules is deprecated and it will be removed"
							+ " at the next major release: XVM.2.5.2, ARSAa, ARSAb, XVM11 and SQSD.\n"));
			
		}
		
		if(shouldPrintDeprecatedRuleMessage) {
			
			ProgressPrinter.INSTANCE.printProgressRaw(getProject(), MessageFormat.format("*** Warning: {0}",
					"The support for rule SVTB.29.1.9 is deprecated and it will be removed at the next major release."
							+ " If you are still using this rule, please contact 'support@linter-vendor.example'.\n"));
			
		}
		
		// A label annotation is always present after the run. The manager is created on demand and
		// gets a default "Labels" entry if none exists.
		if(getRulesetConfiguration().getAnnotationManager() == null) {
			getRulesetConfiguration().setAnnotationManager(new AnnotationManager());
			
		}
		
		if(!getRulesetConfiguration().getAnnotationManager().getAnnotations().stream().anyMatch(x -> x.getType().equals(AnnotationType.LABEL)))
			getRulesetConfiguration().getAnnotationManager().addAnnotation("Labels", AnnotationType.LABEL, AnnotationLocation.from(""),
					null);
		
		fJustImported = false;
		
		// Reports are generated only after internal-error hits have been added and annotations
		// have been ensured.
		ReportManager.setReports(fProgressMonitor, this);
		fProgressMonitor.done();
		// After a normal run, if compare mode is active but changes mode is not yet shown, the
		// view switches modes.
		if(!fReapplyOrRerun && isCompare() && !isInChangesMode()) {
			switchModes();
			
		}
		
		List<PostWaiver> postWaivers = fProjectWaivers.getPostWaivers();
		logInexistentRuleWarnings(postWaivers);
		
		List<PreWaiver> preWaivers = fProjectWaivers.getPreWaivers();
		logInexistentRuleWarnings(preWaivers);
		
		if(printLintSummary) {
			
			ProgressPrinter.INSTANCE.printProgress(getProject(), createLinterSummary(getChecks(), printAutofixSummary), true);
			
		}
		
		// The reapply flag is reset on both the normal path and the canceled path.
		setReapplyOrRerun(false);
		
		String path = DVTThreadDumpCollector.stop();
		if(!path.isEmpty()) {
			DVTBuildConsoleRegistry.getConsole(getProject()).printSection(
					"Thread dump generated at: " + path);
			
		}
		
		if(shouldCollectHistograms) {
			DVTHeapHistogramCollector.getInstance().endSession();
			
		}
		
		MemoryMonitor.getInstance().stopMemoryMonitor();
		
	}
	
}
