package ro.evvono.vlogdt.linter;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.SAXException;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixResult;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ruleset.Ruleset;
import ro.evvono.vlogdt.linter.ruleset.RulesetConfiguration;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;

public class OVMProject {	
	
	

	private final ArrayList<OVMComplianceCheck> fChecks;
	private final ArrayList<OVMComplianceCategory> fComplianceCategories;
	

	public Map<IOVMComplianceCheck, Exception> fCheckExceptions;
	public boolean fTimedOutProcess;    	
	public boolean fTimedOutSession;    	
	public boolean fTimedOutChecks;    	
	public boolean fMemoryMonitorError;    	

	
	private final LintConfigurationContainer fConfiguration;
	private final boolean fInBatchMode;
	//file filters
	private String fOVMClassPrefixes;
	private String fOVMFilePrefixes;
	//html
	private boolean fIncludeHTMLCode;
	private boolean fIncludeCodeDate;
	private boolean fIncludeCreationDate;
	//project info
	private int fNofCompiledLines;
	private Map<String, Integer> fNofCompiledLinesPerFile;
	
	// 1 selects the OVM library, 2 the UVM library
	private int fLibraryKind = 2;
	private boolean fLintLibraryContents;
	private String fRulesetName;
	

	private long fLintRunTime;
	private long fBuildRunTime;
	private long fLicenseWaitTime;

	private long fSessionEndTime;
	private long fProcessEndTime;

	private boolean fReapplyOrRerun;
	private Map<OVMComplianceCheck, VerissimoAutofixResult> fAutofixResults;
	private VerissimoAutofixResult fLastAutofixResult;

	private IProgressMonitor fProgressMonitor;
	private Timer fCheckAliveDebouncer;

	private RReport fImportedReport;

	private ReportManager fReportManager;

	
	/**
	 * Builds the text summary: one line of check counts, one of hit counts, then, when asked for
	 * and an autofix has run, the fixed-hit counts. Only the last autofix result is counted, not
	 * every entry in fAutofixResults.
	 */
	private String createLinterSummary(final ArrayList<OVMComplianceCheck> checks, final boolean printAutofixSummary) {
		int nofPassedChecks = 0;
		int nofErrorChecks = 0;
		int nofWarningChecks = 0;
		int nofInfoChecks = 0;
		int nofDisabledChecks = 0;
		int nofNonExistentChecks = 0;
		int nofDuplicatedChecks = 0;
		int nofErrorHits = 0;
		int nofWarningHits = 0;
		int nofInfoHits = 0;
		int nofDisabledHits = 0;
		// counting all the checks and hits
		for (OVMComplianceCheck check : checks) {
			// Checks with these sentinel IDs are counted apart and skipped, so their status and
			// hits never reach the other totals.
			if ("NONEXISTENT_ID_ERROR".equals(check.getID())) {
				nofNonExistentChecks++;
				continue;
			} else if ("DUPLICATE_NAME_ERROR".equals(check.getID())) {
				nofDuplicatedChecks++;
				continue;
			}
			// A status outside the five listed is counted in no check bucket, but its visible hits
			// are still counted below.
			CheckStatus checkStatus = check.getStatus();
			if (checkStatus == CheckStatus.DISABLED) {
				nofDisabledChecks++;
			} else if (checkStatus == CheckStatus.PASSED) {
				nofPassedChecks++;
			} else if (checkStatus == CheckStatus.ERROR) {
				nofErrorChecks++;
			} else if (checkStatus == CheckStatus.WARNING) {
				nofWarningChecks++;
			} else if (checkStatus == CheckStatus.INFO) {
				nofInfoChecks++;
			}
			// Only visible hits are counted here, so the hit totals can be lower than what autofix
			// later reports as fixed.
			ArrayList<OVMComplianceCheckHit> hits = check.getVisibleHits();
			for (OVMComplianceCheckHit hit : hits) {
				CheckStatus hitStatus = hit.getSeverity();
				if (hitStatus == CheckStatus.ERROR) {
					nofErrorHits++;
				} else if (hitStatus == CheckStatus.WARNING) {
					nofWarningHits++;
				} else if (hitStatus == CheckStatus.INFO) {
					nofInfoHits++;
				} else if (hitStatus == CheckStatus.DISABLED) {
					nofDisabledHits++;
				}
			}
		}
		// The summary lines use the platform separator, but the hidden-hits message below embeds a
		// literal \n, so on Windows that line ends differently.
		final String lineSeparator = System.lineSeparator(); // lineSeparator is re-used
		final StringBuilder summarySB = new StringBuilder();
		// The {n,number,#} format prints counts without grouping separators, so 12345 is printed
		// as "12345" and not "12,345".
		summarySB.append("SUMMARY:").append(lineSeparator)
				.append(MessageFormat.format(" Checks: {0,number,#} passed, {1,number,#} errors, {2,number,#} warnings, {3,number,#} infos, {4,number,#} disabled, {5,number,#} nonexistent, {6,number,#} duplicate",
						nofPassedChecks, nofErrorChecks, nofWarningChecks, nofInfoChecks, nofDisabledChecks, nofNonExistentChecks, nofDuplicatedChecks)).append(lineSeparator)
				.append(MessageFormat.format(" Hits:   {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos, {3,number,#} disabled", nofErrorHits, nofWarningHits, nofInfoHits, nofDisabledHits));
		// Every fixed hit is counted in the fixed totals; hidden ones are also counted apart, so
		// the hidden counts are a subset of the fixed counts.
		if (printAutofixSummary && (fLastAutofixResult != null)) {
			Set<OVMComplianceCheckHit> hits = fLastAutofixResult.getEdits().keySet();
			int nofFixedErrors = 0;
			int nofFixedWarnings = 0;
			int nofFixedInfos = 0;
			int nofFixedHiddenErrors = 0;
			int nofFixedHiddenWarnings = 0;
			int nofFixedHiddenInfos = 0;
			if (hits != null) {
				for (OVMComplianceCheckHit hit : hits) {
					switch (hit.getSeverity()) {
					case ERROR:
						nofFixedErrors++;
						if (hit.isHidden()) {
							nofFixedHiddenErrors++;
						}
						break;
					case WARNING:
						nofFixedWarnings++;
						if (hit.isHidden()) {
							nofFixedHiddenWarnings++;
						}
						break;
					case INFO:
						nofFixedInfos++;
						if (hit.isHidden()) {
							nofFixedHiddenInfos++;
						}
						break;

					default:
						break;
					}
				}
			}
			
			// The hidden-hits line is added only when at least one hidden hit was fixed, for
			// example 0 errors, 2 warnings and 0 infos.
			if (nofFixedHiddenErrors > 0 || nofFixedHiddenWarnings > 0 || nofFixedHiddenInfos > 0) {
				summarySB.append(lineSeparator)
						.append(MessageFormat.format(" Additional hits found due to ignoring the maxHitsPerFile parameter while running auto-correct:\n         {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
								nofFixedHiddenErrors, nofFixedHiddenWarnings, nofFixedHiddenInfos));
			}
			summarySB.append(lineSeparator)
					.append(MessageFormat.format(" Fixed:  {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
							nofFixedErrors, nofFixedWarnings, nofFixedInfos));
		}
		
		final String summary = summarySB.toString();
		return summary;
	}
	
	public long getLintRunTime() {
		return fLintRunTime;
	}
	
	public void notifyCheckException(final IOVMComplianceCheck check, final Exception e) {
		fCheckExceptions.put(check, e);
	}
	
	public void notifyTimedOutProcess() {
		fTimedOutProcess = true;
	}

	public void notifyTimedOutSession() {
		fTimedOutSession = true;
	}

	public void notifyTimedOutChecks() {
		fTimedOutChecks = true;
	}


	public void notifyExceededMemory() {
		fMemoryMonitorError = true;
	}

	public int getLibraryKind() {
		return fLibraryKind;
	}

	public void setLibraryKind(final int libraryKind) {
		fLibraryKind = libraryKind;
	}
	/**
	 * Any kind other than 2 falls back to the OVM prefixes, matching isOVMLib only while the kind
	 * is 1 or 2.
	 */
	public String[] getLibraryKindPrefixes() {
		if (fLibraryKind == 2) {
			return new String[] {
					"uvm",
					"UVM",
			};
		} else {
			return new String[] {
					"ovm",
					"OVM",
			};
		}
	}
	public void setLintLibraryContents(final boolean lintLibraryContents) {
		fLintLibraryContents = lintLibraryContents;
	}

	//ruleset
	public LintConfigurationContainer getConfiguration() {
		return fConfiguration;
	}
	public void setRulesetName(final String rulesetName) {
		fRulesetName = rulesetName;
	}
	public String getRulesetName() {
		return fRulesetName;
	}
	/**
	 * Returns an empty string when there is no ruleset, when it has no file, or when resolving the
	 * canonical path fails; the failure is only logged.
	 */
	public String getRulesetFile() {
		if (fRuleset == null) {
			return "";
		}
		try {
			final File rulesetFile = fRuleset.getRulesetFile();
			if (rulesetFile == null) {
				return "";
			}
			return rulesetFile.getCanonicalPath();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}
	
	/**
	 * Called from inside running checks. Cancellation is raised as an exception so the check stops
	 * at once; with no monitor set this does nothing.
	 */
	void notifyCheckAlive() {
		if (fProgressMonitor == null) {
			return;
		}
		if (fProgressMonitor.isCanceled()) {
			throw new LintingCancelledException();
		}
		if (fProgressMonitor instanceof LintingProgressAndAliveMonitor) {
			((LintingProgressAndAliveMonitor) fProgressMonitor).alive();
		}
	}
	private ManualChecksStatusXMLParser fManualChecksStatusXMLParser;

	/**
	 * A null file leaves the parser unset, which turns saveManualChecksStatus and
	 * loadManualChecksStatus into no-ops. XML errors become XMLException, IO errors are reported
	 * and rethrown, and any other exception is only logged.
	 */
	private void initManualChecksStatusParser(final File file) {
		if (file == null) {
			return;
		}
		try {
			fManualChecksStatusXMLParser = ManualChecksStatusXMLParser.newParser(file, true);
		} catch (SAXException | IllegalArgumentException e) {
			throw new XMLException(e, file.getAbsolutePath());
		} catch (IOException e) {
			OVMUtils.ioWriteError(e, file.getName());
			throw new RuntimeException(e);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Uses the same error handling as initManualChecksStatusParser: XML and IO failures propagate,
	 * anything else is logged and swallowed.
	 */
	public void saveManualChecksStatus() {
		if (fManualChecksStatusXMLParser == null) {
			return;
		}
		try {
			fManualChecksStatusXMLParser.save(this);
		} catch (SAXException | IllegalArgumentException e) {
			throw new XMLException(e, fManualChecksStatusXMLParser.getFile().getAbsolutePath());
		} catch (IOException e) {
			OVMUtils.ioWriteError(e, fManualChecksStatusXMLParser.getFile().getName());
			throw new RuntimeException(e);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void loadManualChecksStatus() {
		if (fManualChecksStatusXMLParser == null) {
			return;
		}
		try {
			fManualChecksStatusXMLParser.load(this);
		} catch (SAXException | IllegalArgumentException e) {
			throw new XMLException(e, fManualChecksStatusXMLParser.getFile().getAbsolutePath());
		} catch (IOException e) {
			OVMUtils.ioWriteError(e, fManualChecksStatusXMLParser.getFile().getName());
			throw new RuntimeException(e);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Only kind 1 counts as OVM; every other value, the default 2 included, selects the UVM method
	 * names below.
	 */
	public boolean isOVMLib() {
		if (getLibraryKind() == 1) {
			return true;
		}
		return false;
	}
	public String getBuildPhaseMethodName() {
		if (isOVMLib()) {
			return "build";
		} else {
			return "build_phase";
		}
	}
	public String getConnectPhaseMethodName() {
		if (isOVMLib()) {
			return "connect";
		} else {
			return "connect_phase";
		}
	}	  
	public String getRunPhaseMethodName() {
		if (isOVMLib()) {
			return "run";
		} else {
			return "run_phase";
		}
	}	

	
	public RulesetConfiguration getRulesetConfiguration() {
		return fRulesetConfiguration;
	}

	public boolean isInBatchMode() {
		return fInBatchMode;
	}
	
	public String getOVMFilePattern() {
		return fOVMFilePrefixes;
	}
	public boolean getLintLibraryContents() {
		return fLintLibraryContents;
	}
	
	private Pattern fXVMFileNamePattern;
	private Pattern fXVMClassNamePattern;

	public Pattern getXVMFileNamePattern() {
		return fXVMFileNamePattern;
	}

	/**
	 * The prefixes are kept even when they are not a valid regex. In that case the compile error
	 * is dropped and the previously compiled pattern stays in use.
	 */
	public void setOVMFilePrefixes(final String OVMFilePrefixes) {
		fOVMFilePrefixes = OVMFilePrefixes;
		try {
			fXVMFileNamePattern = Pattern.compile(fOVMFilePrefixes);
		} catch (Exception e) {}
	}
	
	public String getOVMClassPattern() {
		return fOVMClassPrefixes;
	}
	
	/**
	 * As with the file prefixes, an invalid regex keeps the string but leaves the earlier compiled
	 * class pattern unchanged.
	 */
	public void setOVMClassPrefixes(final String OVMClassPrefixes) {
		fOVMClassPrefixes = OVMClassPrefixes;
		try {
			fXVMClassNamePattern = Pattern.compile(fOVMClassPrefixes);
		} catch (Exception e) {}
	}

	
	
	public int getNofCompiledLines() {
		return fNofCompiledLines;
	}
	
	public void setNofCompiledLines(final int fNofCompiledLines) {
		this.fNofCompiledLines = fNofCompiledLines;
	}
	
	public Map<String, Integer> getNofCompiledLinesPerFile() {
		return fNofCompiledLinesPerFile;
	}
	
	public void setNofCompiledLinesPerFile(final Map<String, Integer> nofCompiledLinesPerFile) {
		fNofCompiledLinesPerFile = nofCompiledLinesPerFile;
	}
	
	/**
	 * A virtual function counts as an override when any OVM/UVM ancestor class declares a function
	 * with the same name. The walk goes up the whole parent chain, not just to the direct parent.
	 * The enclosing class is assumed non-null for virtual functions.
	 */
	public boolean isOVMFunctionOverride(final RfFunction function) {
		if (function == null) {
			return false;
		}
		if (function.isVirtual()) {
			final RfClass enclosingClass = function.getEnclosingScope(RfClass.class);
			RfClass parent = enclosingClass.getParent();
			while (parent != null) {
				if (isOVMElement(parent)) {
					if (parent.getFunctionWithPrefix(function.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED) != null) {
						return true;
					}
				}
				parent = parent.getParent();
			}
		}
		return false;
	}
	
	/**
	 * Sets the build phase runtime of the project
	 * @param buildRunTime
	 */
	public void setBuildRunTime(final long buildRunTime) {
		fBuildRunTime = buildRunTime;
	}

	/**
	 * Returns the build phase runtime of the project
	 */
	public long getBuildRunTime() {
		return fBuildRunTime;
	}

	/**
	 * Sets the licence wait time of the project
	 * @param licenseWaitTime
	 */
	public void setLicenseWaitTime(long licenseWaitTime) {
		fLicenseWaitTime = licenseWaitTime;
	}

	/**
	 * Returns the licence wait time of the project
	 */
	public long getLicenseWaitTime() {
		return fLicenseWaitTime;
	}

	
	/**
	 * Setting for including the HTML code
	 * @param include
	 */
	public void setIncludeHTMLCode(final boolean include) {
		fIncludeHTMLCode = include;
	}
	
	public boolean getIncludeHTMLCode() {
		return fIncludeHTMLCode;
	}

	/**
	 * Setting for including the code date
	 * @param include
	 */
	public void setIncludeCodeDate(final boolean include) {
		fIncludeCodeDate = include;
	}
	
	public boolean getIncludeCodeDate() {
		return fIncludeCodeDate;
	}

	/**
	 * Setting for including the creation date
	 * @param include
	 */
	public void setIncludeCreationDate(final boolean include) {
		fIncludeCreationDate = include;
	}
	
	public boolean getIncludeCreationDate() {
		return fIncludeCreationDate;
	}

	public VerissimoAutofixResult getAutofixResult(OVMComplianceCheck check) {
		return fAutofixResults.get(check);
	}

	/**
	 * Replaces any earlier result for the same check and becomes the result the summary reports.
	 */
	public void addAutofixResult(VerissimoAutofixResult autofixResult) {
		fAutofixResults.put(autofixResult.getCheck(), autofixResult);
		fLastAutofixResult = autofixResult;
	}

	public void removeAutofixResult(VerissimoAutofixResult autofixResult) {
		// Removes the entry only while it still maps to this exact result, so a newer result for
		// the same check survives.
		fAutofixResults.remove(autofixResult.getCheck(), autofixResult);
	}

	/**
	 * Throws LintingTimedOutException at the first limit passed, checking in this order: the
	 * per-check, then the session, then the process limit. A limit of 0 means no limit.
	 */
	public void hasTimedout(final OVMComplianceCheck check) {
		long currentTime = System.currentTimeMillis();
		
		if (check.getTimeout() != 0) {
			if (currentTime > check.getEndTime()) {
				notifyTimedOutChecks();
				check.setTimedOutCheck();
				throw new LintingTimedOutException();
			}
		}
		// A configured value of 0 falls back to the ruleset's session timeout; if both are 0, the
		// session is not time-limited.
		int sessionTimeout = fConfiguration.getSessionTimeoutValue();
		if (sessionTimeout == 0) {
			sessionTimeout = getRulesetConfiguration().getSessionTimeout();
		}

		int processTimeoutValue = fConfiguration.getProcessTimeoutValue();
		if (processTimeoutValue == 0) {
			processTimeoutValue = getRulesetConfiguration().getProcessTimeout();
		}

			if (sessionTimeout != 0) {
				// fSessionEndTime and fProcessEndTime are compared against currentTimeMillis, so
				// they must be absolute epoch milliseconds.
				if (currentTime > fSessionEndTime) {
					notifyTimedOutSession();
					check.setTimedOutSession();
					throw new LintingTimedOutException();
				}
			}
			if (processTimeoutValue != 0) {
				if (currentTime > fProcessEndTime) {
					notifyTimedOutProcess();
					check.setTimedOutProcess();
					throw new LintingTimedOutException();
				}
			}
		
	}

	/**
	 * Running out of memory is reported as a cancellation, not a timeout, after both the project
	 * and the check have been flagged.
	 */
	public void hasExceededMemory(final OVMComplianceCheck check) {
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getMonitorState())) {
			notifyExceededMemory();
			check.setMemoryMonitorError();
			throw new LintingCancelledException();
		}
	}

	/**
	 * Created lazily as a daemon timer, so it never keeps the JVM alive.
	 */
	public Timer getCheckAliveDebouncer() {
		if (fCheckAliveDebouncer == null) {
			fCheckAliveDebouncer = new Timer("Verissimo Check Alive Debouncer", true);
		}
		return fCheckAliveDebouncer;
	}

	public void filterSince(final Date sinceDate) {
		if (sinceDate == null) {
			return;
		}
		OVMComplianceCheckFilters.filterCategoriesAndChecks(fComplianceCategories, fChecks, OVMComplianceCheckFilters.isDateBefore(sinceDate));
	}

	public void filterSince(final String sinceVersion) {
		if (sinceVersion == null) {
			return;
		}
		OVMComplianceCheckFilters.filterCategoriesAndChecks(fComplianceCategories, fChecks, OVMComplianceCheckFilters.isVersionBefore(sinceVersion));
	}
	public void filterUsedRules(Set<String> rulesetChecks) {
		if (rulesetChecks == null) {
			return;
		}
		OVMComplianceCheckFilters.filterCategoriesAndChecks(fComplianceCategories, fChecks, OVMComplianceCheckFilters.isSpecifiedRuleById(rulesetChecks));
	}
	public void filterLabels(final Set<RuleLabel> labels) {
		if (labels == null || labels.isEmpty()) {
			return;
		}
		// Labels work as a whitelist: the filter receives the negated predicate, so checks without
		// the given labels are the ones filtered. An empty set filters nothing.
		OVMComplianceCheckFilters.filterCategoriesAndChecks(fComplianceCategories, fChecks, OVMComplianceCheckFilters.hasLabels(labels).negate());
	}

	public void setReapplyOrRerun(final boolean reapplyOrRerun) {
		fReapplyOrRerun = reapplyOrRerun;
	}
	public boolean hasManualChecks() {
		for (final OVMComplianceCheck check : getChecks()) {
			if (check instanceof OVMComplianceManualCheck) {
				return true;
			}
		}
		return false;
	}
	public IProgressMonitor getLintMonitor() {
		return fProgressMonitor;
	}

	/**
	 * A new instance is returned on each call because SimpleDateFormat is not thread-safe.
	 * Non-lenient parsing rejects dates such as 2020-02-30.
	 */
	public static SimpleDateFormat getDateFormat() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		return format;
	}

	public RReport getImportedReport() {
		return fImportedReport;
	}


	// ################## NEW SEMANTIC PART ########################

	// hits registered per semantic check message pattern
	private Map<String, Set<LintingSemanticHit>> fRegisteredSemanticCheckPatterns;

	//lint errors
	public void addLintingSemanticError(int severity, final String pattern, final int line, final ParserPath parserPath, final Object[] arguments) {
		// Hits are recorded only for patterns registered beforehand through registerSemanticCheck;
		// any other pattern is dropped.
		if (!fRegisteredSemanticCheckPatterns.containsKey(pattern)) {
			return;
		}
		Set<LintingSemanticHit> hits = fRegisteredSemanticCheckPatterns.get(pattern);
		if (hits == null) {
			return;
		}
		// Severity 1 maps to ERROR and 2 to WARNING; any other value also falls back to ERROR.
		CheckStatus hitSeverity = CheckStatus.ERROR;
		if (severity == 1) {
			hitSeverity = CheckStatus.ERROR;
		}
		if (severity == 2) {
			hitSeverity = CheckStatus.WARNING;
		}
		// The pattern uses MessageFormat syntax, so a literal apostrophe or brace in it must be
		// quoted.
		final String message = MessageFormat.format(pattern, arguments);
		final LintingSemanticHit hit = new LintingSemanticHit(parserPath, message, line, hitSeverity); 
		hits.add(hit);
		fRegisteredSemanticCheckPatterns.put(pattern, hits);
	}
	public void cleanLintingSemanticErrors() {
		// Only values of existing keys are replaced while iterating, so the map's structure does
		// not change and no ConcurrentModificationException is raised.
		for (Map.Entry<String, Set<LintingSemanticHit>> entry : fRegisteredSemanticCheckPatterns.entrySet()) {
			fRegisteredSemanticCheckPatterns.put(entry.getKey(), new HashSet<LintingSemanticHit>());
		}
	}
	public void cleanLintingSemanticErrors(final Set<ParserPath> parserPaths) {
		for (Set<LintingSemanticHit> hits : fRegisteredSemanticCheckPatterns.values()) {
			hits.removeIf(new Predicate<LintingSemanticHit>() {
				@Override
				public boolean test(final LintingSemanticHit hit) {
					return parserPaths.contains(hit.getParserPath());
				}
			});
		}
	}
	public Map<String, Set<LintingSemanticHit>> getSemanticCheckPatterns() {
		return fRegisteredSemanticCheckPatterns;
	}
	public Set<LintingSemanticHit> getSemanticCheckPatternHits(final String pattern) {
		return fRegisteredSemanticCheckPatterns.get(pattern);
	}
	/**
	 * Registering again keeps the hits already collected for the pattern.
	 */
	public void registerSemanticCheck(final String pattern) {
		Set<LintingSemanticHit> hits = fRegisteredSemanticCheckPatterns.get(pattern);
		if (hits == null) {
			hits = new HashSet<>();
		}
		fRegisteredSemanticCheckPatterns.put(pattern, hits);
	}
	
	// ################## NEW SEMANTIC PART ########################
	private RulesetKind fTempRulesetkind;

	public RulesetKind getTempRulesetkind() {
		return fTempRulesetkind;
	}
	public void setTempRulesetkind(final RulesetKind tempRulesetkind) {
		fTempRulesetkind = tempRulesetkind;
	}	
	/**
	 * Returns whether any check is marked as dirty
	 */
	public boolean isDirty() {
		return (!fDirtyChecks.isEmpty());
	}
	public boolean isDirty(final String checkName) {
		return fDirtyChecks.contains(checkName);
	}
	public void addDirty(final String checkName) {
		fDirtyChecks.add(checkName);
	}
	public void removeDirty(final String checkName) {
		fDirtyChecks.remove(checkName);
	}
	/**
	 * Adds to the dirty set and never clears it; names already present are not duplicated.
	 */
	public void setDirty(final Set<String> checkName) {
		fDirtyChecks.addAll(checkName);
	}
	private Set<String> fDirtyChecks;
	private final RulesetConfiguration fRulesetConfiguration;
	private Ruleset fRuleset;

	public ReportManager getReportManager() {
		return fReportManager;
	}

	public void setReportManager(final ReportManager reportManager) {
		fReportManager = reportManager;
	}
	
}
