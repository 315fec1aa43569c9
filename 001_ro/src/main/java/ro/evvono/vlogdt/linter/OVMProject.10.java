package ro.evvono.vlogdt.linter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.PathMapper;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.flowgraph.ExecutionFlowGraph;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.linter.waivers.PathEntry;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * OVMProject holds the compliance checks of a linted project, their configuration and
 * the state of the linting session (timeout, compare mode, imported report, rule caches).
 */
public class OVMProject {
	/**
	 * List of compliance checks to be performed for this OVMprojet.
	 */
	private final ArrayList<OVMComplianceCheck> fChecks;
	/**
	 * Actual rule configuration, linter settings and parameters.
	 */
	private final LintConfigurationContainer fConfiguration;
	/**
	 * Timestamp after which the linting process is considered timed out.
	 */
	private long fProcessEndTime;
	/**
	 * Boolean indicating if the timeout was already reported.
	 */
	private boolean fProcessTimeoutReported;
	/**
	 * <code>true</code> if this is just imported
	 */
	private boolean fJustImported;
	
	/**
	 * Details about annotations.
	 */
	private List<AnnotationResults.AnnotationInfo> fAnnotationInfos;
	
	/**
	 * Will bse used in comparison with the content of the annotations association
	 */
	private List<Set<String>> fAnnotationStrings;
	/**
	 * A map containing all {@link ExecutionFlowGraph} computed for the current project. The
	 * key of this map is the definition of the class which is represented by the graph.
	 */
	private Map<RfNamedElement, ExecutionFlowGraph> fExecutionFlowGraphs;
	/**
	 * Map that associates for each message id the information to be printed
	 */
	private Map<String, StringBuilder> printMessageByRule = new LinkedHashMap<>();

	private Set<String> fDirtyChecks;

	/**
	 * Specify if the project has compilation errors or not.
	 */
	private boolean compilationErrors;

	/**
	 * RuleCaches.
	 */
	private final Map<IOVMComplianceCheck.CacheType, Set<String>> fRuleCache = new EnumMap<>(IOVMComplianceCheck.CacheType.class);

	/**
	 * The report imported from HTML.
	 */
	private RReport fImportedReport;

	/**
	 * Are we now showing changes?
	 */
	private boolean fIsInChangesMode;

	/**
	 * ReportManager holding report information for compliance checks.
	 */
	private ReportManager fReportManager;
	/**
	 * Forcing the simple GUI report.
	 */
	private boolean fForceSimpleGUIReport;

	/**
	 * Whitespace parser for WS_PARSER cache.
	 */
	private SVTBWhitespaceParser fWhitespaceParser;

	/**
	 * Whitespace parser of identifiers for WS_PARSER_COPY_PASTE cache.
	 */
	private SVTBWhitespaceParser fWhitespaceParserIdentifiers;

	public boolean isForceSimpleGUIReport() {
		return fForceSimpleGUIReport;
	}

	public void setForceSimpleGUIReport(boolean forceSimpleGUIReport) {
		this.fForceSimpleGUIReport = forceSimpleGUIReport;
	}

	public void clearDirty() {
		// This assumes fDirtyChecks has been assigned, since nothing here initialises it.
		fDirtyChecks.clear();
	}

	public void registerMessage(String key, String message) {
		// Messages for the same key are appended to one builder in the order they arrive. The
		// LinkedHashMap keeps keys in the order they were first registered.
		StringBuilder finalMessage = printMessageByRule.get(key);
		if (finalMessage == null) {
			finalMessage = new StringBuilder();
		}
		finalMessage.append(message);
		printMessageByRule.put(key, finalMessage);
	}

	public Map<String, StringBuilder> getPrintMessageByRule() {
		return printMessageByRule;
	}

	/**
	 * Initializes the whitespace parser (or re-uses it if already initialized).
	 * The retrieved parser must be cleaned when it is not used anymore.
	 */
	public SVTBWhitespaceParser initAndGetWhitespaceParser(IWhitespaceParserCheck check) {
		if (fWhitespaceParser == null) {
			fWhitespaceParser = new SVTBWhitespaceParser();
		}

		// initLazy runs on every call, even when the parser is reused, so each caller's check is
		// registered with it.
		fWhitespaceParser.initLazy(this, check);

		return fWhitespaceParser;
	}

	/**
	 * Initializes the whitespace parser of identifiers (or re-uses it if already initialized).
	 * The retrieved parser must be cleaned when it is not used anymore.
	 */
	public SVTBWhitespaceParser initAndGetWhitespaceParserForIdentifiers(IOVMComplianceCheck check) {
		if (fWhitespaceParserIdentifiers == null) {
			fWhitespaceParserIdentifiers = new SVTBWhitespaceParser();
		}

		// This parser is set up with the identifiers flag, which keeps it apart from the WS_PARSER
		// instance.
		fWhitespaceParserIdentifiers.initLazy(this, check, true);

		return fWhitespaceParserIdentifiers;
	}

	/**
	 * Marks whether the project has compilation errors.
	 */
	public void setCompilationErrors(boolean compilationErrors) {
		this.compilationErrors = compilationErrors;
	}

	public boolean hasCompilationErrors() {
		return compilationErrors;
	}

	/**
	 * Computes the time at which linting times out, from the configured process timeout (in seconds).
	 */
	public void initializeProcessEndTime() {
		int processTimeoutValue = fConfiguration.getProcessTimeoutValue();
		// A timeout of 0 in the launch configuration falls back to the ruleset's timeout. 0 in
		// both means no timeout, and the end time is left unchanged.
		if (processTimeoutValue == 0) {
			processTimeoutValue = getRulesetConfiguration().getProcessTimeout();
		}
		if (processTimeoutValue != 0) {
			// The timeout is in seconds, so 30 gives an end time 30000 ms from now. The
			// multiplication is done in int and overflows for values above about 2.1 million
			// seconds.
			fProcessEndTime = System.currentTimeMillis() + (processTimeoutValue * 1000);
		}
	}

	public boolean hasTimedOutDuringBuild() {
		int processTimeout = fConfiguration.getProcessTimeoutValue();
		if (processTimeout == 0) {
			processTimeout = getRulesetConfiguration().getProcessTimeout();
		}
		// The same fallback as initializeProcessEndTime is repeated here, so both must agree on
		// which timeout is active. With a nonzero timeout the session stays timed out once the end
		// time has passed.
		if (processTimeout != 0 && System.currentTimeMillis() - fProcessEndTime > 0) {
			// The console error and the notification happen only once per session, but every call
			// after the end time still returns true.
			if (!fProcessTimeoutReported) {
				DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.getInstance().getProject());
				console.print(System.lineSeparator() + "*** Error: Linting timedout!" + System.lineSeparator());
				notifyTimedOutSession();
				fProcessTimeoutReported = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * <strong>Import HTML</strong>
	 * <br>
	 * Verify if MD5 hashes of the files included in report has changed.
	 * 
	 * @param report
	 *            the report imported
	 * @return {@code true} if any different, {@code false} otherwise.
	 */
	public boolean compiledFilesChangedOnImport(RReport report) {
		if (report == null) {
			return false;
		}
		LinkedHashMap<String, String> allFilesHashesMap = report.getAllFilesHashesMap();

		Set<ParserPath> allFiles = getAllImportedFiles();

		// Map files in the report to the current state
		Set<String> allBaselineReportFiles = report.getAllImportedFiles();
		Set<String> allCurrentReportFiles = getAllImportedFiles().stream().map(e -> e.path)
				.collect(Collectors.toSet());
		// Current paths are the A side and report paths the B side here, the reverse of the
		// mapping in updateHitFilesAfterImport.
		PathMapper.Result mappingResult = PathMapper.map(allCurrentReportFiles, allBaselineReportFiles, null);
		for (ParserPath parserPath : allFiles) {
			// Paths containing "__vlog__" are skipped and never count as a change, whatever their
			// hash.
			if (parserPath.path.indexOf("__vlog__") != -1) {
				continue;
			}
			byte[] md5 = parserPath.getMd5();
			// A file with no MD5 cannot be compared, so it is treated as unchanged rather than
			// changed.
			if (md5 == null) {
				continue;
			}
			// Consider unmapped paths from current state as MD5 mismatch
			if (mappingResult.isUnmappedA(parserPath.path)) {
				return true;
			}
			
			String baseReportLinePath = mappingResult.getB(parserPath.path);

			String reportFileHash = allFilesHashesMap.get(baseReportLinePath);
			// The report stores hashes as uppercase hex, so the local MD5 is converted the same
			// way before comparing. A file missing from the report's hash map is not a mismatch.
			if (reportFileHash != null && !reportFileHash.equals(DVTStringUtil.bytes2hex(md5).toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	private boolean lintProject = true;

	/**
	 * @return <code>true</code> if the project is to be linted
	 */
	public boolean lintProject() {
		return lintProject;
	}

	public void setLintProject(boolean lintProject) {
		this.lintProject = lintProject;
	}

	public boolean isCompare() {
		// Compare mode needs a baseline report, and forcing the simple GUI report turns it off.
		if (fReportManager.getBaselineReport() != null && !fForceSimpleGUIReport) {
			return true;
		}
		return false;
	}

	public boolean isInChangesMode() {
		return fIsInChangesMode;
	}

	/**
	 * @return <code>true</code> if this is just imported
	 */
	public boolean isJustImported() {
		return fJustImported;
	}

	public List<AnnotationResults.AnnotationInfo> getAnnotationInfos() {
		return fAnnotationInfos;
	}

	public void setAnnotationInfos(List<AnnotationResults.AnnotationInfo> fAnnotationInfos) {
		this.fAnnotationInfos = fAnnotationInfos;
	}

	public List<Set<String>> getAnnotationStrings() {
		return fAnnotationStrings;
	}

	public void setAnnotationStrings(List<Set<String>> fAnnotationStrings) {
		this.fAnnotationStrings = fAnnotationStrings;
	}

	public void switchModes() {
		fIsInChangesMode = !fIsInChangesMode;
		// Visible hits are cleared on every switch so that checks rebuild them for the new mode.
		getChecks().forEach(c -> c.clearVisibleHits());
	}

	public boolean isChangesHidden(OVMComplianceCheckHit hit) {
		Set<String> compareAnnotations = hit.getCompareAnnotations();
		// In changes mode, hits whose compare annotations include "Common" are hidden.
		if (isInChangesMode() && compareAnnotations != null && compareAnnotations.contains("Common")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean startedFromBuildConfig;

	public boolean isStartedFromBuildConfig() {
		return startedFromBuildConfig;
	}

	public void setStartedFromBuildConfig(boolean startedFromBuildConfig) {
		this.startedFromBuildConfig = startedFromBuildConfig;
	}

	public boolean isImportHTML() {
		if (getConfiguration().getRulesetKind() == RulesetKind.IMPORT_FROM_HTML) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replace file path for rules hits, macros links and compile details files
	 * after import is done.
	 */
	public void updateHitFilesAfterImport() {
		if (fImportedReport == null) {
			return;
		}

		// Map files in the report to the current state
		Set<String> allBaselineReportFiles = fImportedReport.getAllImportedFiles();
		Set<String> allCurrentReportFiles = getAllImportedFiles().stream().map(e -> e.path).collect(Collectors.toSet());
		// Report paths are the A side, so getB gives the matching current path. Any path that is
		// unmapped or has no B value keeps its report path.
		PathMapper.Result mappingResult = PathMapper.map(allBaselineReportFiles, allCurrentReportFiles, null);

		for (OVMComplianceCheck check : fChecks) {
			for (OVMComplianceHit hit : check.getAllHitsForRReport(false)) {
				ParserPath hitPath = hit.getParserPath();
				// Replace file path
				if (!hitPath.path.equals("none") && !mappingResult.isUnmappedA(hitPath.path)
						&& mappingResult.getB(hitPath.path) != null) {
					hit.setParserPath(new ParserPath(mappingResult.getB(hitPath.path)));

				}

				List<String[]> macroPathParts = hit.getMacroPathParts();

				if (macroPathParts != null && !macroPathParts.isEmpty()) {
					// Replace macros link
					for (String[] macroPart : macroPathParts) {
						// Only parts with more than two entries are remapped, and index 1 holds
						// the path. Every occurrence of that path in the macro path string is
						// replaced.
						if (macroPart.length > 2 && !mappingResult.isUnmappedA(macroPart[1])
								&& mappingResult.getB(macroPart[1]) != null) {
							hit.setMacroPath(hit.getMacroPath().replace(macroPart[1], mappingResult.getB(macroPart[1])));
						}
					}
				}

				List<OVMComplianceHit.DetailsLink> detailsLinks = hit.getDetailsLinks();
				if (detailsLinks != null && !detailsLinks.isEmpty()) {
					// Replace compile details link
					for (OVMComplianceHit.DetailsLink detailsLink : detailsLinks) {
						if (!mappingResult.isUnmappedA(detailsLink.file) && mappingResult.getB(detailsLink.file) != null) {
							detailsLink.file = mappingResult.getB(detailsLink.file);
						}
					}
				}

			}
		}
		// Replace compiled files paths
		Map<String, Integer> nofCompiledLinesPerFile = getNofCompiledLinesPerFile();
		Map<String, Integer> newCompiledLines = new HashMap<>();
		for (Map.Entry<String, Integer> files : nofCompiledLinesPerFile.entrySet()) {
			if (!mappingResult.isUnmappedA(files.getKey()) && mappingResult.getB(files.getKey()) != null) {
				newCompiledLines.put(mappingResult.getB(files.getKey()), files.getValue());
			} else {
				// Unmapped files keep their original key, so the per-file line counts are never
				// dropped, only renamed.
				newCompiledLines.put(files.getKey(), files.getValue());
			}
		}
		setNofCompiledLinesPerFile(newCompiledLines);

		// Replace prewaive files in prewaive unchanged files
		for (PreWaiver prewaiver : getProjectWaivers().getPreWaivers()) {
			// Only the prewaiver with this exact generated name is rewritten, because its paths
			// are literal report file paths.
			if (!"Prewaiver generated by prewaive_unchanged_files".equals(prewaiver.getName())) {
				continue;
			}
			LinkedHashMap<String, PathEntry> mappedPrewaivedFiles = new LinkedHashMap<>();
			LinkedHashMap<String, PathEntry> prewaivedPaths = prewaiver.getPrewaivedPaths();
			for (Map.Entry<String, PathEntry> path : prewaivedPaths.entrySet()) {
				String file = path.getKey();

				if (!mappingResult.isUnmappedA(file) && mappingResult.getB(file) != null) {
					file = mappingResult.getB(file);
				}
				// The rebuilt entry takes its flag from whether the prewaiver's regex type is
				// "simple", not from the old entry.
				mappedPrewaivedFiles.put(file, new PathEntry(file, prewaiver.getPathRegexType().equals("simple") ? true : false));
			}
			prewaiver.setPrewaivedPaths(mappedPrewaivedFiles);
		}
	}
  /**
	 * Remove all hits located in the given files.
	 * 
	 * @param unchangedFiles Set of files whose hits are removed.
	 */
	public void removeOVMHitsByPaths(Set<String> unchangedFiles) {
		for (OVMComplianceCheck check : fChecks) {
			check.removeOVMHitsByPaths(unchangedFiles);
		}
	}

	/**
	 * Mark the given rules to skip the sanity checks on autocorrect.
	 * 
	 * @param specifiedAutocorrectSkipSanityChecks
	 *            List of rules to be excluded from sanity check
	 */
	public void setAutocorrectSkipSanityChecks(List<String> specifiedAutocorrectSkipSanityChecks) {
		// A null or empty list leaves every check unchanged. Rule names with no matching check are
		// skipped.
		if (specifiedAutocorrectSkipSanityChecks == null || specifiedAutocorrectSkipSanityChecks.isEmpty()) {
			return;
		}
		for (String bypassRule : specifiedAutocorrectSkipSanityChecks) {
			OVMComplianceCheck check = getCheck(bypassRule);
			if (check == null) {
				continue;
			}
			check.setAutoCorrectSkipSanityChecks(true);
		}
	}

	/**
	 * Compute number of compiled lines for project from the end lines
	 * of the imported files.
	 */
	public void computeZeroCompiledLines() {
		int lines = 0;
		Map<String, Integer> linesPerFile = new HashMap<>();
		// Imported files with no RfFileDef are left out of both the total and the per-file map. A
		// file's end line is used as its line count.
		for (ParserPath parserPath : getAllImportedFiles()) {
			RfFileDef file = getRfProject().getFile(parserPath);
			if (file == null) {
				continue;
			}
			int nofLines = file.getEndLine();
			lines += nofLines;
			linesPerFile.put(parserPath.path, nofLines);
		}
		setNofCompiledLines(lines);
		setNofCompiledLinesPerFile(linesPerFile);
	}

	public Map<IOVMComplianceCheck.CacheType, Set<String>> getRuleCache() {
		return fRuleCache;
	}

	/**
	 * Clear cache held on checks and dispose resources.
	 * 
	 * @param cacheType
	 *            - cache type
	 */
	public void clearRuleCache(IOVMComplianceCheck.CacheType cacheType) {
		// Each case disposes of its resource and resets it, so the next init call builds a fresh
		// one. Clearing an empty cache does nothing.
		switch (cacheType) {
		case WS_PARSER:
			if (fWhitespaceParser == null) {
				return;
			}
			fWhitespaceParser.clean();
			fWhitespaceParser = null;
			break;
		case WS_PARSER_COPY_PASTE:
			if (fWhitespaceParserIdentifiers == null) {
				return;
			}
			fWhitespaceParserIdentifiers.clean();
			fWhitespaceParserIdentifiers = null;
			break;
		case EXECUTION_FLOW_GRAPH:
			// The flow graph map keeps its instance, only emptied, while the whitespace parsers
			// are set to null.
			if (fExecutionFlowGraphs != null) {
				fExecutionFlowGraphs.values().forEach(efg -> efg.clean());
				fExecutionFlowGraphs.clear();
			}
			break;
		default:
			break;
		}
	}
}
