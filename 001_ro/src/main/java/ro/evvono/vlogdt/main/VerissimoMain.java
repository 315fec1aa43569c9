/*
 * Command-line front end of the linter. It dispatches, from the parsed options, to one of these
 * modes: the ruleset editor, rule pool and ruleset XML or HTML generation, listing unused rules,
 * report merge, diff and compare, custom template extraction, progress reports, custom reports
 * from an existing HTML report, or a full compile-and-lint run. runBuild and runCompilation both
 * go through runCompilation2, which runs runLintCommands and turns any exception into the
 * INTERNAL_ERROR code. The lint path registers configuration files through checkOptionalFile and
 * builds an OVMProject that reads them. It then compiles the batch project with this object as
 * listener, so preCompile can notify that project, runs the checks and turns the results into an
 * RReport that feeds the log, HTML and custom reports. The project field is shared by the lint
 * run, preCompile, writeReportSummary and the import methods. Return codes are combined with
 * bitwise OR and then filtered by the severity and ignore options.
 */
package ro.evvono.vlogdt.main;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.text.MessageFormat;
import java.text.ParseException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.verissimo.VerissimoState;
import ro.evvono.dvt.ls.verissimo.VerissimoStateMachine;
import ro.evvono.dvt.main.AbstractLanguageCompiler;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.main.ILanguageCompilerListener;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.main.OutputUtils;
import ro.evvono.dvt.main.VerissimoBatchCompiler;
import ro.evvono.dvt.main.VerissimoReturnCode;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.encrypted.EncryptedUtils;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.dvt.utils.PathMapper;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.CustomReportGenerator;
import ro.evvono.vlogdt.linter.LicenseUnavailableException;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.generate.doc.LinterDocGenerator;
import ro.evvono.vlogdt.linter.generate.ruleset.editor.RulesetEditorGenerator;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.launch.LintingMode;
import ro.evvono.vlogdt.linter.report.VerissimoReportConverter;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMerger;
import ro.evvono.vlogdt.linter.ui.VerissimoProgressWriter;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Main class for the Verissimo Testbench Linter.
 */
@SuppressWarnings("deprecation")
public class VerissimoMain extends Main implements ILanguageCompilerListener {
	public VerissimoMain(String[] args) {
		super(args);
	}

	/**
	 * Lint project of the current run. It stays null until runDryRun, runLinting or an import
	 * method assigns it, and runLinting replaces it on every pass. preCompile and
	 * writeReportSummary read it, so a compile that starts before it is assigned skips the
	 * pre-build notification.
	 */
	private OVMProject project;

	/**
	 * Stores the application data key "v" before the instance is built, then hands control to
	 * Main's command-line runner, which drives the rest of the run.
	 */
	public static void main(String[] args) {
		Main.setAppData("v");
		VerissimoMain main = new VerissimoMain(args);
		main.runFromCommandLine();
	}

	@Override
	protected String getProductName() {
		return productName;
	}

	/**
	 * Builds the license feature list from the parsed arguments. An extra identifier is added when
	 * either -autocorrect or -autocorrect_all is present, another when VHDL is among the
	 * languages, and the last one is added in every case. That last identifier is the same one
	 * tryCheckOut requests before any HTML or custom report is written. Example: -autocorrect with
	 * no VHDL yields two entries, the autocorrect one first.
	 */
	@Override
	protected List<String> getLicenseFeatures() {
		List<String> features = new ArrayList<String>();
		// getFirstValue returns null for an absent flag, so either flag alone turns on the
		// autocorrect feature. runLinting tests the same pair to decide whether autocorrect runs.
		if (((VerissimoArgumentsParser) getArgumentsParser()).getFirstValue("-autocorrect") != null
				|| ((VerissimoArgumentsParser) getArgumentsParser()).getFirstValue("-autocorrect_all") != null) {
			features.add("F73765F6C696E745F6163");
		}
		if (getLanguages().contains(LanguageKind.VHDL)) {
			features.add("F7668646C");
		}
		features.add("F73765F6C696E74");
		return features;
	}

	/**
	 * The language set comes only from the command line. runLinting passes it to
	 * BuildConfigManager when it creates the default build config for the batch project.
	 */
	@Override
	public Set<LanguageKind> getLanguages() {
		return ((VerissimoArgumentsParser) getArgumentsParser()).getLanguageKinds();
	}

	/**
	 * Factory for the argument parser. getLicenseFeatures, getLanguages, runLinting and
	 * prepareCustomReport all downcast getArgumentsParser() to VerissimoArgumentsParser, so the
	 * parser this returns must keep that type.
	 */
	protected VerissimoArgumentsParser createArgumentsParser() {
		return new VerissimoArgumentsParser(this);
	}

	/**
	 * The main argument is ignored and the compiler is bound to this instance. runLinting and
	 * rebuildProjectForImport later pass the current project to it through setProject when the
	 * instance check holds.
	 */
	@Override
	protected MixedBatchCompiler createBatchCompiler(Main main) {
		return new VerissimoBatchCompiler(this);
	}

	/**
	 * Listener callback from the batch compiler, which runLinting and rebuildProjectForImport
	 * register with addListener. It tells the current project that a full build of the batch
	 * project's reflection project is starting. When no project has been assigned yet, nothing is
	 * notified.
	 */
	@Override
	public void preCompile(AbstractLanguageCompiler languageCompiler) {
		if (project != null) {
			project.preFullBuildNotification(RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT));
		}
	}

	/** Runs the compilation and the linting phases. */
	private int runCompilation2() {
		// Registered first, so every lint command below runs with the Verilog model manager known
		// to the mixed-language manager.
		DVTMixedLangModelManager.getInstance().registerModelManager(VlogModelManager.getInstance());
		// This value is used only on the catch paths. A normal run returns from inside the try,
		// and every exception, a cancelled build included, becomes INTERNAL_ERROR before the
		// method returns.
		int code = VerissimoReturnCode.OK.getCode();
		try {
			return runLintCommands();
		} catch (BuildCancelException e) {
			code = VerissimoReturnCode.INTERNAL_ERROR.getCode();
		} catch (XMLException e) {
			code = VerissimoReturnCode.INTERNAL_ERROR.getCode();
			// XML problems are handed to VerissimoUtils for reporting instead of being logged
			// here.
			VerissimoUtils.INSTANCE.handleXMLException(e);
		} catch (IOException e) {
			// I/O failures are logged and also sent to the client as an error popup, with the
			// exception's own message in both places.
			code = VerissimoReturnCode.INTERNAL_ERROR.getCode();
			DVTLogger.INSTANCE.logError(e.getMessage());
			LClient.INSTANCE.showPopupMessage(MessageType.Error, e.getMessage());
		} catch (Throwable e) {
			code = VerissimoReturnCode.INTERNAL_ERROR.getCode();
			DVTLogger.INSTANCE.logError(e);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, e.getMessage() != null ? e.getMessage() : "Internal error!");
		} finally {
			// File utility cleanup runs after a normal return and after every failure path alike.
			cleanupFileUtils();
		}
		return code;
	}

	@Override
	protected void runBuild() {
		// Exits the process with the code from runCompilation2. Unlike runCompilation, it does not
		// update the client state machine.
		exitWithCode(runCompilation2());
	}

	/**
	 * Validation counterpart of runLintCommands. For each requested command it checks inputs and
	 * output locations without producing the command's output. With no command flag set, it falls
	 * back to runCustomReportOnly or runDryRun. The ruleset editor and progress reports are not
	 * considered here. valid is combined with &=, so later checks still run after one fails, and
	 * the result is only OK or INTERNAL_ERROR.
	 */
	int runReportCommands() throws Exception {
		boolean valid = true;
		boolean genRulesetXml = getOption("-gen_ruleset_xml") != null;
		boolean genRulesetDoc = getOption("-gen_ruleset_doc") != null;
		boolean listUnusedRules = getOption("-list_unused_available_rules") != null;
		// Checked on its own only when neither ruleset generator is requested, because the
		// validators of both generators handle -list_unused_available_rules themselves.
		if (listUnusedRules && !genRulesetDoc && !genRulesetXml) {
			valid &= checkFullRulesetFilter();
		}
		boolean genRulepoolXml = getOption("-gen_rulepool_xml") != null;
		if (genRulepoolXml) {
			valid &= generateRulepool(true);
		}
		boolean genRulepoolDoc = getOption("-gen_rulepool_doc") != null;
		if (genRulepoolDoc) {
			valid &= generateRulepool(false);
		}
		if (genRulesetXml) {
			valid &= validateRulesetGeneration();
		}
		if (genRulesetDoc) {
			valid &= validateRuleRun();
		}
		List<String> mergeOptions = getOptionValues("-merge");
		boolean merge = mergeOptions != null && !mergeOptions.isEmpty();
		if (merge) {
			valid &= validateMergeInputs(mergeOptions, "merge");
		}
		List<String> diffOptions = getOptionValues("-diff");
		boolean diff = diffOptions != null && !diffOptions.isEmpty();
		if (diff) {
			valid &= validateMergeInputs(diffOptions, "diff");
		}
		// getCompareReportPair returns null unless both compare options were given, so a single
		// option only logs the missing partner and compare stays off.
		List<String> compareOptions = getCompareReportPair();
		boolean compare = compareOptions != null;
		if (compare) {
			valid &= VerissimoReturnCode.isValid(validateReportOutputs());
		}
		List<String> customTemplates = getOptionValues("-gen_custom_report_ftl");
		boolean customTemplateOption = customTemplates != null && !customTemplates.isEmpty();
		if (customTemplates != null && !customTemplates.isEmpty()) {
			for (String template : customTemplates) {
				valid &= validateTemplateOption(template);
			}
		}
		// Fallback mode, taken only when none of the command flags above was given:
		// custom-report-only validation if its conditions hold, otherwise a dry run.
		if (!listUnusedRules && !genRulepoolXml && !genRulepoolDoc &&
				!genRulesetXml && !genRulesetDoc &&
				!merge && !diff && !compare && !customTemplateOption) {
			if (isCustomReportOnly()) {
				return runCustomReportOnly();
			} else {
				return runDryRun();
			}
		}
		return valid ? VerissimoReturnCode.OK.getCode() : VerissimoReturnCode.INTERNAL_ERROR.getCode();
	}

	/** Runs '-list_unused_available_rules', '-gen_rulepool_xml', '-gen_rulepool_doc',
	 * '-gen_ruleset_xml', '-gen_ruleset_doc', '-ruleset_editor', normal linting or custom report generation.
	 * 
	 * @return The value of the error code returned by the Verissimo tool. */
	protected int runLintCommands() throws Exception {
		// Start time read later by runLinting, which pads a lint run to at least three seconds
		// measured from this point.
		startTimeMillis = System.currentTimeMillis();
		// Combined with &= so every requested command below still runs after an earlier one fails.
		// Any failure turns the final result into INTERNAL_ERROR.
		boolean valid = true;
		boolean rulesetEditor = getOption("-ruleset_editor") != null;
		if (rulesetEditor) {
			valid &= runRulesetEditor();
		}
		boolean genRulesetXml = getOption("-gen_ruleset_xml") != null;
		boolean genRulesetDoc = getOption("-gen_ruleset_doc") != null;
		boolean listUnusedRules = getOption("-list_unused_available_rules") != null;
		if (listUnusedRules && !genRulesetDoc && !genRulesetXml) {
			// Runs here only without the two ruleset generators, which otherwise consume
			// -list_unused_available_rules to document or export the unused rules.
			valid &= listUnusedRules();
		}
		boolean genRulepoolXml = getOption("-gen_rulepool_xml") != null;
		if (genRulepoolXml) {
			valid &= generateRulepoolXml();
		}
		boolean genRulepoolDoc = getOption("-gen_rulepool_doc") != null;
		if (genRulepoolDoc) {
			valid &= generateRulepoolDoc();
		}
		if (genRulesetXml) {
			valid &= generateRulesetXml();
		}
		if (genRulesetDoc) {
			valid &= generateRulesetDoc();
		}
		List<String> mergeOptions = getOptionValues("-merge");
		boolean merge = mergeOptions != null && !mergeOptions.isEmpty();
		if (merge) {
			valid &= runMerge(mergeOptions);
		}
		List<String> diffOptions = getOptionValues("-diff");
		boolean diff = diffOptions != null && !diffOptions.isEmpty();
		if (diff) {
			valid &= computeDiff(diffOptions);
		}
		List<String> compareOptions = getCompareReportPair();
		boolean compare = compareOptions != null;
		// Starts at OK and takes the bits from runCompare. It is tested for validity before
		// filtering, so an INTERNAL_ERROR from the compare marks the whole command run invalid.
		int compareErrorCode = VerissimoReturnCode.OK.getCode();
		if (compare) {
			compareErrorCode |= runCompare(compareOptions);
			valid &= VerissimoReturnCode.isValid(compareErrorCode);
			String failOnSeverity = getOption("-fail_on_severity");
			if (failOnSeverity == null) {
				failOnSeverity = "info";
			}
			// Only the severity threshold and -zero_exit_on_lint_failures shape the compare code;
			// the three ignore flags are passed false. A missing -fail_on_severity defaults to
			// "info", as in the lint and HTML-driven paths.
			compareErrorCode = VerissimoReturnCode.filterReturnCode(compareErrorCode, false, false, false, failOnSeverity,
					getOption("-zero_exit_on_lint_failures") != null);
		}
		List<String> customTemplates = getOptionValues("-gen_custom_report_ftl");
		boolean customTemplateOption = customTemplates != null && !customTemplates.isEmpty();
		if (customTemplates != null && !customTemplates.isEmpty()) {
			for (String template : customTemplates) {
				valid &= generateCustomTemplate(template);
			}
		}
		// Plain mode is chosen only when no command flag above is set. Inside it,
		// -gen_progress_report takes precedence over custom-report-only mode, which takes
		// precedence over linting.
		if (!listUnusedRules && !genRulepoolXml && !genRulepoolDoc &&
				!genRulesetXml && !genRulesetDoc &&
				!rulesetEditor &&
				!merge && !diff && !compare && !customTemplateOption) {
			if (getOption("-gen_progress_report") != null) {
				Set<RReport> reports = collectProgressReports();
				return generateProgressReport(reports);
			}
			if (isCustomReportOnly()) {
				return runCustomReportFromHtml();
			} else {
				return runLinting();
			}
		}
		// When commands ran and all succeeded, the filtered compare code is returned. Without a
		// compare it is still OK.
		return valid ? compareErrorCode : VerissimoReturnCode.INTERNAL_ERROR.getCode();
	}

	/** Collects all HTML reports given in the following NON-MANDATORY arguments:
	 * <ul>
	 * <li>-report_folder
	 * <li>-parent_folder
	 * </ul>
	 * <p>
	 * The valid HTML reports given in the arguments that do not have a valid UUID
	 * will be skipped.
	 *
	 * @return a {@code Set} containing the {@code RReport}s which were read
	 *         from the given arguments.
	 */
	private Set<RReport> collectProgressReports() {
		// Explicit -report_folder entries come first, then every entry inside each -parent_folder.
		// With neither option the list is empty, loadValidReports returns an empty set, and
		// generateProgressReport rejects it.
		List<String> reportsLocations = new ArrayList<>();
		if (getOptionValues("-report_folder") != null) {
			reportsLocations.addAll(getOptionValues("-report_folder"));
		}
		if (getOptionValues("-parent_folder") != null) {
			reportsLocations
					.addAll(expandParentFolders(getOptionValues("-parent_folder")));
		}
		return loadValidReports(reportsLocations);
	}

	/** Given a list of HTML report folders, it returns all the valid ones.
	 * The following checks will be performed:
	 * <ul>
	 * <li>Verify that each location is a valid HTML report directory.
	 * <li>Verify if code was included in the reports.
	 * </ul>
	 * and every report considered valid will be added in a set.
	 * <p>
	 * If the report does not have a valid UUID, it will be skipped.
	 *
	 * @param reportsLocations The list of directories that should be checked to
	 *            see if they are valid.
	 * @return A Set of the validated HTML reports
	 */
	private Set<RReport> loadValidReports(List<String> reportsLocations) {
		Set<RReport> result = new HashSet<>();
		// Locations that fail isValidReportDir are dropped here, each with its own error message,
		// before any report is read.
		reportsLocations = reportsLocations.stream().filter(e -> isValidReportDir(e)).collect(Collectors.toList());
		for (String reportsLocation : reportsLocations) {
			RReport report = HTML5ReportMerger.readReport(reportsLocation);
			// A report needs a valid UUID as its name unless it is marked skipped. Skipped reports
			// are earlier compare results, and they pass without one.
			if (!DVTUtilsCommon.isValidUUID(report.getInfo().getName()) && !report.getInfo().isSkipped()) {
				DVTLogger.INSTANCE.logError("ERROR: Report '" + reportsLocation + "' is missing UUID and it will be skipped.");
				continue;
			}

			// Same code folder rule as runCompare. Reports without it are skipped with a hint to
			// regenerate them using -include_html_code.
			File codeFile = new File(reportsLocation, "code");
			if (!codeFile.exists() || !codeFile.isDirectory()) {
				DVTLogger.INSTANCE.logError(
						"ERROR: No valid code folder found in location '" + reportsLocation + "'. Use -include_html_code when generating the reports.");
				continue;
			}

			if (report != null) {
				result.add(report);
			}
		}
		return result;
	}

	/** Orders reports by date; if the first date of a report cannot be parsed, the second one is used. */
	private Comparator<RReport> reportTimeComparator() {
		// Parses each report info's RuleSet field as an RFC 1123 date-time and, when both parse
		// and differ, orders by it. Any parse failure, or equal times, falls through to the
		// CommitId fields, parsed the same way, giving 0 when they are equal. A parse failure in
		// that second step is not caught and leaves the comparison as an exception. Example:
		// RuleSet times one hour apart order two reports whatever their CommitId values.
		return (r1, r2) -> {
			RInfo info1 = r1.getInfo();
			RInfo info2 = r2.getInfo();
			try {
				ZonedDateTime t1 = ZonedDateTime.parse(info1.getRuleSet(), DateTimeFormatter.RFC_1123_DATE_TIME);
				ZonedDateTime t2 = ZonedDateTime.parse(info2.getRuleSet(), DateTimeFormatter.RFC_1123_DATE_TIME);
				if (t1 != null && t2 != null) {
					if (t1.isBefore(t2)) {
						return -1;
					} else if (t1.isAfter(t2)) {
						return 1;
					}
				}
			} catch (Exception e) {
			}

			ZonedDateTime t1 = ZonedDateTime.parse(info1.getCommitId(), DateTimeFormatter.RFC_1123_DATE_TIME);
			ZonedDateTime t2 = ZonedDateTime.parse(info2.getCommitId(), DateTimeFormatter.RFC_1123_DATE_TIME);
			if (t1 != null && t2 != null) {
				if (t1.isBefore(t2)) {
					return -1;
				} else if (t1.isAfter(t2)) {
					return 1;
				} else {
					return 0;
				}
			}

			return 0;
		};

	}

	/** Verify that the provided argument is a valid HTML Verissimo report
	 *
	 * @param givenPath The path of the report directory
	 * @return true if the given path is a valid HTML Verissimo report
	 */
	private boolean isValidReportDir(String givenPath) {
		// Three checks in order: the path exists, it is a directory, and it contains the report
		// marker file. Each failure logs through the HTML generator's error logger and returns
		// false, and the caller simply skips that location.
		File givenFile = new File(givenPath);
		if (!givenFile.exists()) {
			HTML5ReportGenerator.logError("ERROR: Directory '" + givenFile.getAbsolutePath() + "' doesn't exist!");
			return false;
		}
		if (!givenFile.isDirectory()) {
			HTML5ReportGenerator.logError("ERROR: '" + givenFile.getAbsolutePath() + "' is not a directory!");
			return false;
		}
		if (!DVTFileUtils.getInstance().toIPath(givenFile).append(File.separator).append("verissimo.html.report").toFile().exists()) {
			HTML5ReportGenerator
					.logError("ERROR: The given directory " + givenFile + " is not a valid HTML report, so it will be skipped.");
			return false;
		}
		return true;
	}

	/** Given a folder of folders, the method will explore all of the contained folders
	 * and return a list with all of the contained folders.
	 * <p>
	 * The following checks will be performed:
	 * <ul>
	 * <li>Folder should exist
	 * <li>Folder should be a folder
	 * <li>Folder should not be empty
	 * </ul>
	 *
	 * @param parentFolders A list of parent folders.
	 * @return A list of resolved absolute paths of the explored parent folders.
	 */
	private List<String> expandParentFolders(List<String> parentFolders) {
		// Every entry listed in a parent folder is added, plain files included; non-report entries
		// are filtered out later by isValidReportDir. A parent that is missing, not a directory or
		// empty is logged and skipped instead of failing the run. listFiles returns null on an I/O
		// error, which is handled like an empty folder.
		List<String> reportFolders = new ArrayList<>();
		for (String parentFolder : parentFolders) {
			File f = new File(parentFolder);
			if (!f.exists()) {
				HTML5ReportGenerator.logError("ERROR: Parent folder '" + f.getAbsolutePath() + "' doesn't exist!");
				continue;
			}
			if (!f.isDirectory()) {
				HTML5ReportGenerator.logError("ERROR: Parent folder '" + f.getAbsolutePath() + "' is not a directory!");
				continue;
			}
			File[] reportDirs = f.listFiles();
			if (reportDirs == null || reportDirs.length == 0) {
				DVTLogger.INSTANCE.logError("ERROR: Parent folder " + f + " is empty, so it will be skipped.");
				continue;
			}
			for (File dir : reportDirs) {
				reportFolders.add(dir.getAbsolutePath());
			}
		}
		return reportFolders;
	}

	/**
	 * Generate a progress report given a set of reports
	 *
	 * @param reports
	 */
	private int generateProgressReport(Set<RReport> reports) {
		// An empty set is rejected before it is split, with the same code used for too few
		// reports.
		if (reports == null || reports.isEmpty()) {
			DVTLogger.INSTANCE.logError("ERROR: The given number of valid HTML reports is 0. You should give at least " + MIN_PROGRESS_REPORTS + " valid reports.");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		/*
		 * Extract the skipped reports from the original ones
		 * A report is marked as skipped if it's the result of a compare operation
		 */
		Set<RReport> originalReports = new TreeSet<>(reportTimeComparator());
		reports.stream().filter(e -> !e.getInfo().isSkipped()).forEach(e -> originalReports.add(e));
		// Skipped reports are earlier compare results. generateCompareReports reuses them instead
		// of recomputing the same pair and adds to this set each compare report it writes.
		Set<RReport> reportsToDelete = reports.stream().filter(e -> e.getInfo().isSkipped()).collect(Collectors.toSet());
		// There must be at least 2 valid reports.
		if (originalReports.size() < MIN_PROGRESS_REPORTS) {
			DVTLogger.INSTANCE.logError(
					"ERROR: The given number of valid -gen_progress_report arguments is " + originalReports.size() + ". You should give at least " + MIN_PROGRESS_REPORTS + " valid arguments.");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		// The bounds are 2 and 100 and apply to the ordered originals, not to the raw input.
		// Example: three folders where one holds a compare report and the other two share a time
		// leave a single original and fail the lower bound.
		if (originalReports.size() > MAX_PROGRESS_REPORTS) {
			DVTLogger.INSTANCE.logError("ERROR: The given number of valid -gen_progress_report arguments is " + originalReports.size()
					+ " which exceeds the maximum number of arguments, which is " + MAX_PROGRESS_REPORTS + ".");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		String htmlReportLocation = getOption("-html_report_location");
		String progressName = getOption("-progress_name");
		String bodyOnly = getOption("-body_only");
		// Output directories from the progress writer. Index 0 receives the compare reports and
		// the data files, and writeProgressHtml returns the path of index 1 for the final message.
		File[] reportDirs = prepareProgressLocation(htmlReportLocation);
		generateCompareReports(reportDirs[0].getAbsolutePath(), originalReports, reportsToDelete);
		// A non-null -body_only value, of any content, selects body-tag-only data files.
		String reportDescriptionPath = writeProgressHtml(originalReports, reportsToDelete, progressName, reportDirs, bodyOnly != null);
		if (reportDescriptionPath == null) {
			DVTLogger.INSTANCE.logToOutput("ERROR Could not generate the Verissimo HTML Progress");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		} else {
			DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
			DVTLogger.INSTANCE.logToOutput("HTML Progress generated at: " + reportDescriptionPath);
			return VerissimoReturnCode.OK.getCode();
		}
	}

	/** Generate Compare Reports for all the consecutive reports in a folder structure located
	 * in <b>reportDescriptionFilePath</b>. The folder <b>compare_reports</b> will be added
	 * to this location and each subfolder will contain a compare report.
	 *
	 * @param reportDescriptionFilePath The initial path
	 * @param originalReports The reports that should be analyzed
	 * @param reportsToDelete The compare reports
	 */
	private void generateCompareReports(String reportDescriptionFilePath, Set<RReport> originalReports, Set<RReport> reportsToDelete) {
		// Numbers the compare_reports subfolders in creation order. A pair that already has a
		// compare report, or whose comparison fails, does not use a number.
		int x = 0;

		Iterator<RReport> originalReportsIterator = originalReports.iterator();
		List<String> diffOptions = new LinkedList<>();
		// Safe because generateProgressReport calls this method only with at least two originals.
		RReport originalReport = originalReportsIterator.next();
		// Walks consecutive pairs in time order. For reports A, B and C it considers B against A
		// and then C against B, with the newer report passed first as current and the older as
		// baseline.
		while (originalReportsIterator.hasNext()) {
			diffOptions.clear();
			RReport nextOriginalReport = originalReportsIterator.next();
			// An existing compare report for the pair is reused and nothing is written for it; the
			// walk moves on to the newer report.
			if (getExistingCompareReport(originalReport, nextOriginalReport, reportsToDelete) != null) {
				originalReport = nextOriginalReport;
				continue;
			}
			diffOptions.add(nextOriginalReport.getDescription());
			diffOptions.add(originalReport.getDescription());
			RReport compareReport = computeCompareReport(diffOptions);
			// A failed comparison has already been logged inside computeCompareReport. The pair is
			// skipped and the walk continues from the newer report.
			if (compareReport == null) {
				originalReport = nextOriginalReport;
				continue;
			}
			// Marked skipped so the result is recognised as a compare report and never treated as
			// an original by later passes.
			compareReport.getInfo().setSkipped(true);
			String compareReportPath = DVTFileUtils.getInstance().toIPath(reportDescriptionFilePath).append(File.separator)
					.append("compare_reports").append(File.separator).append(String.valueOf(x++))
					.append(File.separator).toOSString();
			// Written only when the target folder verifies. The description then points at the
			// written report, and the report joins reportsToDelete, which writeProgressHtml
			// receives afterwards.
			if (HTML5ReportGenerator.verifyReport(compareReportPath, null)) {
				HTML5ReportMerger.generateMergedReport(compareReportPath, compareReport, false, false);
				compareReport.setDescription(BaseUtils
						.resolvePathWithoutExtension(
								compareReportPath + File.separator + "verissimo_html_report"));
				reportsToDelete.add(compareReport);
			}
			originalReport = nextOriginalReport;
		}
	}

	/** Tries to find a compare report that corresponds to the current
	 * reports (<b>first</b>, <b>second</b>).
	 * @param first First report
	 * @param second Second report
	 * @param reportsToDelete The compare reports
	 * @return A compare report that corresponds to the current reports (first, second)
	 */
	public static RReport getExistingCompareReport(RReport first, RReport second, Set<RReport> reportsToDelete) {
		// A compare report stores the names of its two inputs in its info's Summary and Details
		// fields. Matching compares first against Summary and second against Details by exact
		// string equality, so swapping the arguments finds a different report or none.
		for (RReport compareReport : reportsToDelete) {
			String firstCompare = compareReport.getInfo().getSummary();
			String secondCompare = compareReport.getInfo().getDetails();
			if (first.getInfo().getName().equals(firstCompare) && second.getInfo().getName().equals(secondCompare)) {
				return compareReport;
			}

		}
		return null;

	}

	/** Generates the data files for the Progress Reports. If succesful it returns
	 * the path of the folder, otherwise null.
	 * @param originalReports An original report
	 * @param reportsToDelete Compare reports
	 * @param progressName Progress report name
	 * @param reportDirs The initial reports
	 * @param bodyTagOnly Flag to set if the data files should contain the initial body tag
	 * @return The path of the progress report folder
	 */
	private String writeProgressHtml(Set<RReport> originalReports,
			Set<RReport> reportsToDelete,
			String progressName,
			File[] reportDirs,
			boolean bodyTagOnly) {
		BatchProgressMonitor monitor = new BatchProgressMonitor();
		// Writes the data files into reportDirs[0] with a fresh progress monitor and the HTML
		// generator's monitor limiter and error logger. -include_code_date is read here instead of
		// being passed in. A false result from the writer means no path is returned.
		if (!VerissimoProgressWriter.writeDataFileWithProgress(originalReports, reportsToDelete, reportDirs[0], monitor, HTML5ReportGenerator::limitMonitor, HTML5ReportGenerator::logError,
				progressName, bodyTagOnly, getOption("-include_code_date") != null)) {
			return null;
		}
		// A missing or null second directory also yields null, which generateProgressReport
		// reports as a failed progress report.
		if (reportDirs.length < 2) {
			return null;
		}
		if (reportDirs[1] == null) {
			return null;
		}
		return BaseUtils.toCanonicalAbsolutePath(reportDirs[1]);
	}

	/** Creates and returns the needed subdirectories in which a Progress Report
	 * will be put, based on the <b>-html_report_location</b> argument.
	 *
	 * @param htmlReportLocation The provided location for where the progress
	 *            report should be stored.
	 * @return All the directories that will contain the progress
	 *         reports.
	 */
	private File[] prepareProgressLocation(String htmlReportLocation) {
		// The returned array comes directly from the progress writer. generateCompareReports uses
		// index 0 without a check, while writeProgressHtml checks the length and index 1.
		DVTLogger.INSTANCE.logToOutput("Generating Verissimo HTML Progress...");
		BatchProgressMonitor monitor = new BatchProgressMonitor();
		return VerissimoProgressWriter.writeProgressReport(htmlReportLocation, monitor);
	}

	/** Checks if only a custom report will be generated. */
	private boolean isCustomReportOnly() {
		// Custom-report-only mode needs no command file, no request for a new HTML report, an
		// existing HTML report location, and at least one custom report or a text report. Example:
		// -html_report_location r with -gen_txt_report gives true, and adding -cmd f gives false.
		if (getOption("-cmd") != null) {
			return false;
		}
		if (getOption("-gen_html_report") != null) {
			return false;
		}
		if (getOption("-html_report_location") == null) {
			return false;
		}
		boolean txtReport = getOption("-gen_txt_report") != null;
		List<String> customReports = getOptionValues("-gen_custom_report");
		if ((customReports != null && !customReports.isEmpty()) || txtReport) {
			return true;
		}
		return false;
	}

	/** Runs in a mode in which only a custom report is generated. */
	private int runCustomReportOnly() {
		// Only prepares the custom report output files from the options. No report data is read,
		// and the result is OK unless preparation fails.
		List<String> customReports = getOptionValues("-gen_custom_report");
		String customReportLocation = getOption("-custom_report_location");
		if (!generateCustomReports(customReports, customReportLocation, null)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		return VerissimoReturnCode.OK.getCode();
	}

	/** Runs in a mode in which only a custom report is generated. All the data is obtained from an HTML report. */
	private int runCustomReportFromHtml() {
		String htmlReportLocation = getOption("-html_report_location");
		List<String> customReports = getOptionValues("-gen_custom_report");
		String customReportLocation = getOption("-custom_report_location");
		// Output files are prepared before the HTML report is read, so an unusable output location
		// fails early.
		if (!generateCustomReports(customReports, customReportLocation, null)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		List<String> filterPaths = getOptionValues("-filter_path");
		if (filterPaths == null) {
			filterPaths = new ArrayList<>();
		}
		boolean txtReport = getOption("-gen_txt_report") != null;
		// Repeats the conditions of isCustomReportOnly, which the dispatcher checks before calling
		// this method.
		if (htmlReportLocation == null || ((customReports == null || customReports.isEmpty()) && !txtReport)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		boolean ignoreErrors = getOption("-ignore_lint_errors") != null;
		boolean ignoreWarnings = getOption("-ignore_lint_warnings") != null;
		boolean ignoreInfos = getOption("-ignore_lint_infos") != null;

		String failOnSeverity = getOption("-fail_on_severity");
		if (failOnSeverity == null) {
			failOnSeverity = "info";
		}
		boolean zeroExitOnLintFailures = getOption("-zero_exit_on_lint_failures") != null;

		DVTLogger.INSTANCE.logToOutput("INFO: Reading the following HTML report: " + htmlReportLocation);
		RReport report = HTML5ReportMerger.readReport(htmlReportLocation);

		// Prints the hits of the report that was read and returns the raw status bits. Autocorrect
		// is off and there is no per-rule message map in this mode.
		int statusErrorCode = OutputUtils.INSTANCE.logOVMReport(report, ignoreErrors, ignoreWarnings, ignoreInfos, txtReport, failOnSeverity, false, null);
		// Filter the results based on the given -fail_on_severity and -ignore_lint_***_s argument by clearing lower code bit fields.
		statusErrorCode = VerissimoReturnCode.filterReturnCode(statusErrorCode, ignoreErrors, ignoreWarnings, ignoreInfos, failOnSeverity, zeroExitOnLintFailures);
		// A missing license while writing custom reports replaces the lint status with
		// INTERNAL_ERROR. Otherwise the filtered lint status is returned.
		try {
			if (customReports != null && !customReports.isEmpty()) {
				long startMillis = System.currentTimeMillis();
				DVTPair<CustomReportGenerator, Map<String, Object>> reportData = prepareCustomReport(customReportLocation, ignoreErrors, ignoreWarnings,
						ignoreInfos, failOnSeverity, report, filterPaths, null, null);
				generateTimedCustomReports(customReports, reportData, startMillis);
			}
		} catch (LicenseUnavailableException luex) {
			DVTLogger.INSTANCE.logError("ERROR: No available license!");
			statusErrorCode = VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		return statusErrorCode;
	}

	/** Get both current and baseline report locations. */
	private List<String> getCompareReportPair() {
		// Returns a list of the current location followed by the baseline, and only when both
		// options are given. computeCompareReport relies on index 0 being the current report. A
		// single option logs which partner is missing and still returns null.
		List<String> options = null;
		String currentLocation = getOption("-compare_current");
		String baselineLocation = getOption("-compare_baseline");
		boolean hasCurrent = false;
		boolean hasBaseline = false;
		if (currentLocation != null) {
			hasCurrent = true;
		}
		if (baselineLocation != null) {
			hasBaseline = true;
		}
		if (hasCurrent && !hasBaseline) {
			DVTLogger.INSTANCE.logError("ERROR: Must also specify baseline report by using the -compare_baseline argument.");
		}
		if (!hasCurrent && hasBaseline) {
			DVTLogger.INSTANCE.logError("ERROR: Must also specify current report by using the -compare_current argument.");
		}
		if (hasCurrent && hasBaseline) {
			options = new ArrayList<>();
			options.add(currentLocation);
			options.add(baselineLocation);
		}
		return options;
	}

	/** Reports rule configuration errors and returns true if any configuration issues
	 * are found in the compiled project. */
	private boolean reportRuleConfigErrors(OVMProject project) {
		// Each invalid parameter of each check is logged and shown to the client as a popup. The
		// loop goes on after the first error so that every configuration error is reported in one
		// run.
		boolean configError = false;
		for (OVMComplianceCheck check : project.getChecks()) {
			if (check.hasConfigError()) {
				for (String error : check.getInvalidParameterErrors()) {
					DVTLogger.INSTANCE.logError("Rule Configuration Error [id:" + check.getCheckId() + ", name:" + check.getId()
							+ "]: " + error);
					LClient.INSTANCE.showPopupMessage(MessageType.Error,
							"Rule Configuration Error [id:" + check.getCheckId() + ", name:" + check.getId()
									+ "]: " + error);
					configError = true;
				}
			}
		}
		return configError;
	}

	/** Runs a dry run in which the configuration is checked but no linting is performed.
	 *
	 * @return The value of the error code returned by the Verissimo Linter. */
	private int runDryRun() {
		BatchCompilerArgs compilerArgs = createCompilerArgs(true);
		// The compiler arguments are built here only to find the command file. Without -cmd the
		// dry run stops before any configuration file is checked.
		if (compilerArgs.cmdFile == null) {
			DVTLogger.INSTANCE.logError("You must specify a command file using -cmd!");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		boolean headerPrinted = false;

		// Each checkOptionalFile call registers a valid file under its configuration name. The
		// OVMProject below reads those names through OVMUtils.getConfigFile, so these calls must
		// come first.
		headerPrinted = checkOptionalFile("waivers.xml", getOption("-waivers"), true, "Waivers file",
				"INFO: No waivers file provided.", headerPrinted);
		RulesetKind rulesetKind = getRulesetKind();
		String rulesetOption = getOption("-ruleset");
		String dryRunText = "Dry running " + rulesetKind.toString() + ".";
		headerPrinted = checkOptionalFile("ruleset.xml", rulesetOption, true, "Ruleset file", "INFO: No ruleset file provided. " + dryRunText,
				headerPrinted);
		// A null message means a missing manual checks status file stays silent here.
		headerPrinted = checkOptionalFile("manual_checks_status.xml", getOption("-manual_checks_status"), true, "Manual checks status file", null,
				headerPrinted);

		List<String> rulesToRun = getOptionValues("-run_rule");
		List<String> rulesToAutocorrect = getOptionValues("-autocorrect_rule");

		// Built with the shorter container form: no baseline, timeouts or linting mode, only the
		// ruleset kind, configuration files, project kind and rule lists.
		project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				rulesetKind, OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "manual_checks_status.xml"), null, getProjectKind(), rulesToRun, rulesToAutocorrect), true);

		if (!project.checkRulesExistence(rulesToRun)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		// Autocorrect rules must both exist and support autocorrect. A copy of the list goes to
		// the existence check, while the original goes to the support check.
		if (rulesToAutocorrect != null) {
			if (!project.checkRulesExistence(new ArrayList<>(rulesToAutocorrect))) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			if (!project.checkRulesSupportAutocorrect(rulesToAutocorrect)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}
		}

		project.checkWaivers();

		// The HTML report location is only verified, not written, and only when an HTML report was
		// requested.
		if (getOption("-gen_html_report") != null) {
			String htmlReportLocation = getOption("-html_report_location");
			if (!HTML5ReportGenerator.verifyReport(htmlReportLocation, project)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}
		}
		List<String> customReports = getOptionValues("-gen_custom_report");
		// -gen_normalized_log adds the normalized log template to a copy of the custom report
		// list, so the list returned by getOptionValues is not modified. The list may start out
		// null.
		if (getOption("-gen_normalized_log") != null) {
			if (customReports != null) {
				customReports = new ArrayList<>(customReports);
			} else {
				customReports = new ArrayList<>();
			}
			customReports.add(CustomReportTemplate.NORMALIZED_LOG.getName());
		}
		String customReportLocation = getOption("-custom_report_location");
		String normalizedLogLocation = getOption("-normalized_log_location");
		if (!generateCustomReports(customReports, customReportLocation, normalizedLogLocation)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		// Rule configuration errors are checked last, after all requested output files were
		// prepared.
		if (reportRuleConfigErrors(project)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		return VerissimoReturnCode.OK.getCode();
	}

	/** Runs in normal mode, which performs linting and reports results. The method is executed
	 * until the code is checked rerunCount times.
	 *
	 * @return The value of the error code returned by the Verissimo Linter.
	 * @throws Exception */
	private int runLinting() throws Exception {
		// Declared outside the loop, so the separator before the first informational message
		// appears at most once across all passes.
		boolean headerPrinted = false;
		// DEFAULT_RERUN_COUNT is 1, so without autocorrect the loop body runs exactly once.
		int rerunCount = DEFAULT_RERUN_COUNT;
		int errorCode = 0;

		boolean autocorrect = ((VerissimoArgumentsParser) getArgumentsParser()).getFirstValue("-autocorrect") != null
				|| ((VerissimoArgumentsParser) getArgumentsParser()).getFirstValue("-autocorrect_all") != null;
		// -autocorrect_reruns is read only in autocorrect mode, and a non-numeric value fails at
		// once. A value of 0 or below makes the loop run no pass, and the method returns 0.
		if (autocorrect) {
			String strRerunCount = getOption("-autocorrect_reruns");
			if (strRerunCount != null) {
				try {
					rerunCount = Integer.parseInt(strRerunCount);
				} catch (NumberFormatException e) {
					DVTLogger.INSTANCE.logError("Invalid argument for -autocorrect_reruns!");
					return VerissimoReturnCode.INTERNAL_ERROR.getCode();
				}
			}
		}
		String baselineReport = getOption("-baseline_report");
		// A baseline is accepted only as a path that holds js/data0.js and js/data1.js; see
		// isValidBaselineReport.
		if (baselineReport != null && !isValidBaselineReport(baselineReport)) {
			DVTLogger.INSTANCE.logError("ERROR: Baseline report: " + baselineReport + " does not exist or it's corrupted.");
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "ERROR: Baseline report: " + baselineReport + " does not exist or it's corrupted.");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		// Each pass rebuilds the build configuration, the project and the compile from scratch, so
		// a rerun compiles the sources again before linting.
		for (int runIndex = 1; runIndex <= rerunCount; ++runIndex) {
			// Run banners appear only when a rerun count other than the default was given, and the
			// first banner has no leading separator.
			if (rerunCount != DEFAULT_RERUN_COUNT) {
				if (runIndex != 1) {
					DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				}
				DVTLogger.INSTANCE.logToOutput("RUN NUMBER " + runIndex);
				DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
			}

			BatchCompilerArgs compilerArgs = createCompilerArgs(true);
			if (compilerArgs.cmdFile == null) {
				DVTLogger.INSTANCE.logError("You must specify a command file using -cmd!");
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}
			// The default build config is created from the command file and the languages, then
			// parsed without forcing, before any project exists.
			BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, compilerArgs.cmdFile, getLanguages());
			BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);

			headerPrinted = checkOptionalFile("waivers.xml", getOption("-waivers"), true, "Waivers file", "INFO: No waivers file provided.",
					headerPrinted);
			RulesetKind rulesetKind = getRulesetKind();
			String rulesetOption = getOption("-ruleset");
			List<String> rulesToRun = getOptionValues("-run_rule");
			List<String> rulesToAutocorrect = getOptionValues("-autocorrect_rule");
			List<String> rulesToSkipSanityChecksForAutocorrect = getOptionValues("-autocorrect_skip_sanity_checks");

			String runningText = "Running " + rulesetKind.toString() + ".";
			headerPrinted = checkOptionalFile("ruleset.xml", rulesetOption, true, "Ruleset file", 
					"INFO: No ruleset file provided. " + runningText, headerPrinted);
			applyCustomRuleProperties();

			String manualChecksStatusOption = getOption("-manual_checks_status");
			headerPrinted = checkOptionalFile("manual_checks_status.xml", manualChecksStatusOption, true, "Manual checks status file", null,
					headerPrinted); // we do not allow default values for -manual_checks_status

			// Timeouts default to 0. parseUnsignedInt rejects a leading minus sign and any
			// non-digit. On an error the values parsed before it are kept and the rest stay 0; the
			// exception is logged and the run continues.
			int timeoutPerProcess = 0;
			int timeoutPerSession = 0;
			int timeoutPerCheck = 0;
			try {
				String strTimeoutPerProcess = getOption("-process_timeout");
				String strTimeoutPerSession = getOption("-session_timeout");
				String strTimeoutPerCheck = getOption("-check_timeout");
				timeoutPerProcess = strTimeoutPerProcess != null ? Integer.parseUnsignedInt(strTimeoutPerProcess) : 0;
				timeoutPerSession = strTimeoutPerSession != null ? Integer.parseUnsignedInt(strTimeoutPerSession) : 0;
				timeoutPerCheck = strTimeoutPerCheck != null ? Integer.parseUnsignedInt(strTimeoutPerCheck) : 0;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// A baseline that is an existing directory is replaced by its canonical path before it
			// reaches the container. Other non-empty values pass unchanged.
			if (baselineReport != null && !baselineReport.isEmpty()) {
				File baselineReportFile = new File(baselineReport);
				if (baselineReportFile.exists() && baselineReportFile.isDirectory()) {
					baselineReport = baselineReportFile.getCanonicalPath();
				}
			}

			boolean preWaiveUnchangedFiles = getOption("-prewaive_unchanged_files") != null;
			// A fresh project per pass replaces the field, so preCompile notifies this pass's
			// project. A null baseline is passed to the container as an empty string.
			project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
					rulesetKind, OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"),
					OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
					OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "manual_checks_status.xml"), null, null, baselineReport != null ? baselineReport : "",
					getProjectKind(), rulesToRun, rulesToAutocorrect, false, false, false, LintingMode.LINT_PROJECT, timeoutPerProcess, timeoutPerSession, timeoutPerCheck, preWaiveUnchangedFiles, false), true);
			// The process deadline is set only when a process timeout was given.
			if (timeoutPerProcess != 0) {
				project.initializeProcessEndTime();
			}

			// Unlike the dry run, a missing manual checks status file is announced here, but only
			// when the ruleset contains manual checks.
			if (project.hasManualChecks() && manualChecksStatusOption == null) {
				if (!headerPrinted) {
					headerPrinted = true;
					DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				}
				DVTLogger.INSTANCE.logToOutput("INFO: No manual checks status file provided.");
			}

			if (!project.checkRulesExistence(rulesToRun)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			if (rulesToAutocorrect != null) {
				if (!project.checkRulesExistence(new ArrayList<>(rulesToAutocorrect))) {
					return VerissimoReturnCode.INTERNAL_ERROR.getCode();
				}

				if (!project.checkRulesSupportAutocorrect(rulesToAutocorrect)) {
					return VerissimoReturnCode.INTERNAL_ERROR.getCode();
				}
			}

			// Rules listed to skip autocorrect sanity checks go through the same existence and
			// autocorrect-support checks as the autocorrect rules.
			if (rulesToSkipSanityChecksForAutocorrect != null) {
				if (!project.checkRulesExistence(new ArrayList<>(rulesToSkipSanityChecksForAutocorrect))) {
					return VerissimoReturnCode.INTERNAL_ERROR.getCode();
				}

				if (!project.checkRulesSupportAutocorrect(rulesToSkipSanityChecksForAutocorrect)) {
					return VerissimoReturnCode.INTERNAL_ERROR.getCode();
				}
			}

			project.checkWaivers();

			boolean compareReportRequested = getOption("-gen_compare_html_report") != null;
			boolean currentReportRequested = getOption("-gen_current_html_report") != null;

			// Separate current or compare reports need the baseline's code folder, so a baseline
			// without it stops the run before compiling.
			if (baselineReport != null && (compareReportRequested || currentReportRequested)) {
				File codeFile = new File(baselineReport, "code");
				if (!codeFile.exists() || !codeFile.isDirectory()) {
					DVTLogger.INSTANCE.logError("ERROR: Can not generate compare or current report if the baseline report does not include the source code!");
					return VerissimoReturnCode.INTERNAL_ERROR.getCode();
				}
			}

			boolean changesReportRequested = getOption("-gen_html_report") != null;
			project.setIncludeHTMLCode(getOption("-include_html_code") != null);
			project.setIncludeCodeDate(getOption("-include_code_date") != null);
			project.setIncludeCreationDate(getOption("-include_creation_date") != null);
			String htmlReportLocation = getOption("-html_report_location");
			// The main HTML report becomes a CHANGES report when a baseline is given, otherwise it
			// has no report type. Its location is verified before compiling.
			if (changesReportRequested && !HTML5ReportGenerator.verifyReportOfType(htmlReportLocation, project, baselineReport != null ? ReportManager.ReportType.CHANGES : null)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			String currentReportLocation = getOption("-current_html_report_location");
			if (currentReportRequested && !HTML5ReportGenerator.verifyReportOfType(currentReportLocation, project, ReportManager.ReportType.CURRENT)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			String compareReportLocation = getOption("-compare_html_report_location");
			if (compareReportRequested && !HTML5ReportGenerator.verifyReportOfType(compareReportLocation, project, ReportManager.ReportType.COMPARE)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			List<String> customReports = getOptionValues("-gen_custom_report");
			if (getOption("-gen_normalized_log") != null) {
				if (customReports != null) {
					customReports = new ArrayList<>(customReports);
				} else {
					customReports = new ArrayList<>();
				}
				customReports.add(CustomReportTemplate.NORMALIZED_LOG.getName());
			}
			String customReportLocation = getOption("-custom_report_location");
			String normalizedLogLocation = getOption("-normalized_log_location");
			// Custom report output files, the normalized log included, are prepared before
			// compiling, so a bad location fails without running the build.
			if (!generateCustomReports(customReports, customReportLocation, normalizedLogLocation)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			List<String> filterPaths = getOptionValues("-filter_path");
			if (filterPaths == null) {
				filterPaths = new ArrayList<>();
			}

			if (reportRuleConfigErrors(project)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			// The compiler gets this instance as listener. setProject is called only when the
			// compiler is a VerissimoBatchCompiler.
			MixedBatchCompiler compiler = getBatchCompiler();
			compiler.addListener(this);
			if (compiler instanceof VerissimoBatchCompiler) {
				((VerissimoBatchCompiler) compiler).setProject(project);
			}

			RfProject rfProject = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
			if (rfProject == null) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			LClient.INSTANCE.run(lc -> lc.clearBuildConsole());

			// The persistence of each language of the batch project is marked dirty before
			// compiling. Languages without a persistence are skipped.
			Set<LanguageKind> languages = RfMixedLangManager.BATCH_PROJECT.getLanguageKinds();
			if (languages != null) {
				List<PersistenceBase> persistencesToMarkDirty = languages.stream()
						.map(lk -> {
							return RfMixedLangManager.getInstance().getPersistence(rfProject.getProject(), lk.NATURE_ID);
						})
						.collect(Collectors.toList());
				for (PersistenceBase persistenceBase : persistencesToMarkDirty) {
					if (persistenceBase != null) {
						persistenceBase.markDirty();
					}
				}
			}

			// The reflection project is linked to this pass's lint project before the compile
			// starts.
			rfProject.setOvmProject(project);

			IMixedBatchCompilerConstants.CompileStatus status = compiler.compile(compilerArgs);

			BuildEventManager.getInstance().fireFullBuild(RfMixedLangManager.BATCH_PROJECT);

			// When the precompiled database is saved, save mode starts a second build: through the
			// build manager if a build is already running, otherwise by rebuilding with the same
			// arguments. Without saving, precompile is switched off.
			if (BuildConfigManager.isVlogPrecompileSave(RfMixedLangManager.BATCH_PROJECT)) {
				rfProject.precompiledDbSave(true);
				if (BuildConfigManager.isPrecompileSaveMode(RfMixedLangManager.BATCH_PROJECT)) {
					PrecompiledDBUtils.setPrecompileActive(true);
					if (DVTStartupConstants.buildRunning.get()) {
						BuildManager.INSTANCE.fullBuild();
					} else {
						compiler.rebuild(compilerArgs);
					}
				}
			} else {
				PrecompiledDBUtils.setPrecompileActive(false);
			}

			boolean zeroExitOnLintFailures = getOption("-zero_exit_on_lint_failures") != null;
			// A failed compile returns BUILD_CONFIG_OR_COMPILE_ERROR, filtered with no ignore
			// flags, an empty severity and the -zero_exit_on_lint_failures setting.
			if (!reportCompileStatus(compilerArgs, status.getStatus())) {
				return VerissimoReturnCode.filterReturnCode(VerissimoReturnCode.BUILD_CONFIG_OR_COMPILE_ERROR.getCode(), false, false, false, "", zeroExitOnLintFailures);
			}

			DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
			DVTLogger.INSTANCE.logToOutput("LINTING...");

			// Autocorrect setup on the shared autofix manager: file copying, an output directory
			// and, when given, a checkout path that must pass the manager's check.
			// -autocorrect_all then turns autocorrect on for each check that supports it.
			if (autocorrect) {
				boolean copyEnabled = getOption("-autocorrect_generate_modified_files") != null;
				if (copyEnabled) {
					VerissimoAutofixManager.getInstance().setCopyEnabled(true);
				}
				String outputDirectory = getOption("-autocorrect_files_location");
				if (outputDirectory != null) {
					VerissimoAutofixManager.getInstance().setOutputDirectory(outputDirectory);
				}

				String checkoutPath = getOption("-autocorrect_checkout");
				if (checkoutPath != null && !VerissimoAutofixManager.getInstance().isPerforceEnabled(checkoutPath)) {
					DVTLogger.INSTANCE.logError(
							"Could not determine P4 client root, make sure P4PORT, P4USER, P4HOST and P4CLIENT are set!");
					return VerissimoReturnCode.INTERNAL_ERROR.getCode();
				}
				project.setAutocorrectSkipSanityChecks(rulesToSkipSanityChecksForAutocorrect);
				// auto-fix everything that can be enabled
				if (((VerissimoArgumentsParser) getArgumentsParser()).getFirstValue("-autocorrect_all") != null) {
					for (OVMComplianceCheck check : project.getChecks()) {
						if (check.supportsAutofix()) {
							check.setAutoCorrectEnabled(true);
						}
					}
				}
			}

			// Date, version and label filters are applied before the checks are initialized, and
			// an invalid -since or -label value fails the run.
			if (!filter(project)) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}
			rfProject.initLintExprFactory();
			// Load checks in the project
			project.initialize(rfProject, true, true);

			// Compile statistics are copied into the project: the Verilog line count from the
			// language counts, per-file values from the problem counts, build duration, license
			// wait time and the compiler's error flag. A zero line count triggers
			// computeZeroCompiledLines.
			project.setNofCompiledLines(status.getLanguageCounts().get(LanguageKind.VLOG));
			project.setNofCompiledLinesPerFile(status.getProblemCounts());
			if (project.getNofCompiledLines() == 0) {
				project.computeZeroCompiledLines();
			}
			project.setBuildRunTime(status.getDuration());
			project.setLicenseWaitTime(getLicenseWaitTime());
			project.setCompilationErrors(compiler.hasErrors());
			// Pre-waiving needs both a baseline and -prewaive_unchanged_files. writeReportSummary
			// applies the baseline report to the current project, and a failure returns
			// INTERNAL_ERROR together with a popup.
			if (baselineReport != null && getOption("-prewaive_unchanged_files") != null) {
				RReport preWaivingReport = VerissimoReportReader.readReport(baselineReport);
				int preWaivingErrorCode = writeReportSummary(preWaivingReport);
				if (preWaivingErrorCode == VerissimoReturnCode.INTERNAL_ERROR.getCode()) {
					LClient.INSTANCE.showPopupMessage(MessageType.Error, "ERROR: Report " + baselineReport + " could not be used as baseline!");
					return preWaivingErrorCode;
				}
			}
			if (PrecompiledDBUtils.isPrecompileEnabled(RfMixedLangManager.BATCH_PROJECT)) {
				LintUtils.createPrewaiverForPrecompiledCode(project);
			}
			if (EncryptedUtils.INSTANCE.hasEncryptedCodeSupport()) {
				LintUtils.createPrewaiverForEncryptedCode(project);
			}

			// Thread dump options map rule ids to a pair whose key and value become the line range
			// of the matching check. Histogram rules call requestAutofix on the checks that match.
			Map<String, DVTPair<Integer, Integer>> traceRules = VerissimoArgumentsParser.parseThreadDumpRules(getOption("-thread_dump_interval"), getOption("-thread_dump_delay"), getOption("-thread_dump_rules"));
			Set<String> histogramRules = VerissimoArgumentsParser.parseCommaSeparatedSet(getOption("-histogram_dump_rules"));

			project
					.getChecks()
					.stream()
					.filter(c -> traceRules.containsKey(c.getId()))
					.forEach(c -> c.setLineRange(traceRules.get(c.getId()).getKey(), traceRules.get(c.getId()).getValue()));

			project
					.getChecks()
					.stream()
					.filter(c -> histogramRules.contains(c.getId()))
					.forEach(c -> c.requestAutofix());

			// Runs the checks, passing the autocorrect flag through. Check exceptions or either
			// timeout flag set lintErrors, which turns the result into INTERNAL_ERROR only after
			// the reports are written.
			project.build(new NullProgressMonitor(), autocorrect, false, false, null);
			boolean lintErrors = !project.fCheckExceptions.isEmpty() || project.fTimedOutChecks || project.fTimedOutSession;
			DVTLogger.INSTANCE.logToOutput("LINT DONE.");

			// Ignore various types of lint results
			boolean ignoreErrors = getOption("-ignore_lint_errors") != null;
			boolean ignoreWarnings = getOption("-ignore_lint_warnings") != null;
			boolean ignoreInfos = getOption("-ignore_lint_infos") != null;
			boolean txtReport = getOption("-gen_txt_report") != null;
			String failOnSeverity = getOption("-fail_on_severity");
			if (failOnSeverity == null) {
				failOnSeverity = "info";
			}

			List<String> info = getOptionValues("-info");
			// The report is converted once and shared by the log, HTML and custom report steps.
			// The last argument tells the converter whether a baseline is in use.
			RReport report = VerissimoReportConverter.createReportWithOptions(
					project,
					HTML5ReportGenerator.getVersionInfo(project),
					info,
					new BatchProgressMonitor(),
					HTML5ReportGenerator::limitMonitor,
					baselineReport != null);

			// run log
			int logErrorCode = OutputUtils.INSTANCE.logOVMReport(report, ignoreErrors, ignoreWarnings, ignoreInfos, txtReport, failOnSeverity,
					autocorrect, project.getPrintMessageByRule());
			errorCode = logErrorCode;
			// Filter the results based on the given -fail_on_severity and -ignore_lint_***_s argument by clearing lower code bit fields.
			errorCode = VerissimoReturnCode.filterReturnCode(errorCode, ignoreErrors, ignoreWarnings, ignoreInfos, failOnSeverity,
					zeroExitOnLintFailures);

			// A session timeout is reported in preference to check timeouts when both happened.
			if (project.fTimedOutSession) {
				DVTLogger.INSTANCE.logToOutput("The session timeout has been exceeded, the results might be incomplete!");
			} else if (project.fTimedOutChecks) {
				DVTLogger.INSTANCE.logToOutput("The check timeout has been exceeded by some of the checks, the results might be incomplete!");
			}

			// generate html report (optionally, also generate separate current and compare reports)
			if (changesReportRequested) {
				// The main report is written from the converted report, while the current and
				// compare reports come from the project's report manager.
				generateHtmlReport(report, htmlReportLocation, info, project, baselineReport != null ? ReportManager.ReportType.CHANGES : null);
			}
			if (currentReportRequested) {
				generateHtmlReport(project.getReportManager().getChangesReport(), currentReportLocation, info, project, ReportManager.ReportType.CURRENT);
			}
			if (compareReportRequested) {
				generateHtmlReport(project.getReportManager().getCompareReport(), compareReportLocation, info, project, ReportManager.ReportType.COMPARE);
			}

			if (autocorrect && (changesReportRequested || currentReportRequested || compareReportRequested)) {
				DVTLogger.INSTANCE.logToOutput(
						"WARNING: Results of generating HTML report while using autocorrect may not be in sync with linting results! It is recommended to generate HTML report only after using autocorrect.");
			}

			boolean success = true;
			if (customReports != null && !customReports.isEmpty()) {
				// The launch number is 0 for a single run and the pass number when reruns were
				// requested. It is passed on to the custom report generator with each report.
				int launchNumber = rerunCount == DEFAULT_RERUN_COUNT ? 0 : runIndex;
				long lastRunStartMillis = System.currentTimeMillis();
				DVTPair<CustomReportGenerator, Map<String, Object>> reportData = prepareCustomReport(customReportLocation, ignoreErrors, ignoreWarnings,
						ignoreInfos, failOnSeverity, report, filterPaths, normalizedLogLocation, status.getExtras());
				success = generateCustomReportsRun(customReports, reportData, lastRunStartMillis, launchNumber);
			}
			if (!success) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}

			// Without a running build, elapsed time counts from the start time set in
			// runLintCommands. With one running, the subtraction uses 0, so the elapsed value is
			// the current epoch time and no sleep follows. Example: a run that ended 1200 ms after
			// start sleeps 1800 ms.
			long timeSinceLastRun = System.currentTimeMillis() - (DVTStartupConstants.buildRunning.get() ? 0 : startTimeMillis);
			// make sure at least 3 seconds have passed since the start
			if (3000 - (timeSinceLastRun) > 0) {
				DVTJobsUtils.sleep(3000 - (timeSinceLastRun));
			}
			if (lintErrors) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}
			// runAnotherTime stays true when no check in the report has edits, and the method then
			// returns this pass's code. The scan stops at the first check with edits, which keeps
			// the loop going to the next pass.
			boolean runAnotherTime = true;
			List<RCheck> checks = report.getChecks();
			for (RCheck check : checks) {
				if (!runAnotherTime) {
					break;
				}
				List<?> edits = check.getEdits();
				if (edits != null && !edits.isEmpty()) {
					runAnotherTime = false;
				}
			}
			// Copied files are restored on the last pass or when no edits remain, and only when
			// copying was enabled.
			if ((runIndex == rerunCount || runAnotherTime) && VerissimoAutofixManager.getInstance().getCopyEnabled()) {
				// done looping or nothing to correct anymore
				VerissimoAutofixManager.getInstance().restoreCopiedFiles();
			}
			if (runAnotherTime) {
				return errorCode;
			}
		}
		// Reached when the final pass still had edits; that pass's code is returned.
		return errorCode;
	}

	/**
	 * Import the project from an existing {@link OVMProject} instance.
	 *
	 * @param ovmProject
	 * @return The status of the operation.
	 */
	public int setUpProjectForImport(OVMProject ovmProject) {
		// Adopts a prepared project without compiling. It links the project to the batch
		// reflection project, creates the lint expression factory and initializes the checks with
		// both flags false. It returns INTERNAL_ERROR when there is no reflection project, and 0
		// otherwise.
		project = ovmProject;

		RfProject rfProject = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
		if (rfProject == null) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		rfProject.setOvmProject(project);
		rfProject.initLintExprFactory();
		project.initialize(rfProject, false, false);
		DVTLogger.INSTANCE.logToOutput("IMPORT DONE.");
		return 0;
	}

	/**
	 * Import the project from an existing {@link OVMProject} instance and rebuild it.
	 *
	 * @param ovmProject
	 * @return The status of the operation.
	 * @throws Exception
	 */
	public int rebuildProjectForImport(OVMProject ovmProject) throws Exception {
		int errorCode = 0;

		project = ovmProject;
		// Compiles before initializing the checks: the batch compiler is initialized and the
		// arguments force a rebuild in import mode. Rule configuration errors stop the import
		// before compiling.
		initBatchCompiler();
		BatchCompilerArgs compilerArgs = createCompilerArgs(true);
		compilerArgs.forceRebuild = true;
		compilerArgs.importMode = true;
		if (reportRuleConfigErrors(project)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		MixedBatchCompiler compiler = getBatchCompiler();
		compiler.addListener(this);
		if (compiler instanceof VerissimoBatchCompiler) {
			((VerissimoBatchCompiler) compiler).setProject(project);
		}
		RfProject rfProject = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
		if (rfProject == null) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		LClient.INSTANCE.run(lc -> lc.clearBuildConsole());

		rfProject.setOvmProject(project);

		IMixedBatchCompilerConstants.CompileStatus status = compiler.compile(compilerArgs);

		// A failed compile still fires the full-build event, then returns the compile error
		// filtered with zeroExitOnLintFailures forced to true.
		if (!reportCompileStatus(compilerArgs, status.getStatus())) {
			BuildEventManager.getInstance().fireFullBuild(RfMixedLangManager.BATCH_PROJECT);

			boolean zeroExitOnLintFailures = true;
			return VerissimoReturnCode.filterReturnCode(VerissimoReturnCode.BUILD_CONFIG_OR_COMPILE_ERROR.getCode(), false, false, false, "", zeroExitOnLintFailures);
		}

		rfProject.initLintExprFactory();
		// Load checks in the project
		project.initialize(rfProject, false, false);
		// Forward the summary generated during compilation to the linter.
		project.setNofCompiledLines(status.getLanguageCounts().get(LanguageKind.VLOG));
		project.setNofCompiledLinesPerFile(status.getProblemCounts());
		if (project.getNofCompiledLines() == 0) {
			project.computeZeroCompiledLines();
		}
		project.setBuildRunTime(status.getDuration());
		project.setLicenseWaitTime(getLicenseWaitTime());
		project.setCompilationErrors(compiler.hasErrors());
		// The full-build event fires only after the project holds the compile statistics.
		BuildEventManager.getInstance().fireFullBuild(RfMixedLangManager.BATCH_PROJECT);
		return errorCode;
	}

	/** Checks if the given arguments is a valid option for the Template Option argument.
	 * If an error is encountered it will be reported.
	 *
	 * @param templateOption A given template option.
	 * @return true if the template is valid else false.
	 */
	private boolean isValidTemplateOption(String templateOption) {
		// Valid options are the predefined template names. The error lists them joined with
		// commas.
		if (!CustomReportTemplate.isValid(templateOption)) {
			DVTLogger.INSTANCE.logError("ERROR: Invalid option specified with "
					+ "-gen_custom_report_ftl" + " arguments: " + templateOption + ". Available options: "
					+ DVTStringUtil.joinIterable(CustomReportTemplate.getPredefinedTemplates(), ", "));
			return false;
		}
		return true;
	}

	/** Checks if the given arguments is a valid option for the Template Option argument.
	 * If an error is encountered it will be reported.
	 *
	 * @param templateOption A given template option.
	 * @return true if the template is valid else false.
	 */
	private boolean validateTemplateOption(String templateOption) {
		// Used on the validation path, so options are checked without extracting any template.
		return isValidTemplateOption(templateOption);
	}

	/** Creates the FTL path for the given arguments and extracts that FTL
	 * from the current jar in which this method is ran.
	 *
	 * @param templateOption A given template option.
	 * @return true if the FTL could be extracted, false otherwise.
	 */
	private boolean generateCustomTemplate(String templateOption) {
		if (!isValidTemplateOption(templateOption)) {
			return false;
		}
		// The template's FTL resource is extracted from the jar of this class into the working
		// directory, or into "." when user.dir is unset. The printed path is the resource name
		// resolved against the current directory.
		String resource = CustomReportTemplate.from(templateOption).getFTL();
		try {
			JarUtils.extractResource(resource, this.getClass(),
					System.getProperty("user.dir", "."), false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e.getMessage());
			return false;
		}
		DVTLogger.INSTANCE.logToOutput("Custom report template generated at: " + new File(resource).getAbsolutePath());
		return true;
	}

	/** Returns the project kind for the selected methodology (uvm or ovm). */
	private int getProjectKind() {
		// "ovm" maps to project kind 1 and any other methodology to 2. Rule pool generation passes
		// -1 instead.
		return getVerificationMethodology().equals("ovm") ? 1 : 2;
	}

	/** Prepares the output files of the custom reports named by the given arguments.
	 *
	 * @param templates A list of custom report templates
	 * @param outputDir A custom reports base output directory
	 * @param normalizedLogOutputDir A normalized log base output directory
	 * @return true if the report files are prepared or no template is provided, false on failure
	 */
	private boolean generateCustomReports(List<String> templates, String outputDir,
			String normalizedLogOutputDir) {
		// Resolves each template name to its FTL resource and asks CustomReportGenerator to
		// prepare its output file, stopping at the first failure. A name that is not predefined is
		// used as a path unchanged, and null entries are skipped. A null or empty list counts as
		// success.
		if (templates == null || templates.isEmpty()) {
			return true;
		}
		for (String template : templates) {
			if (template == null) {
				continue;
			}
			boolean success;
			if (CustomReportTemplate.isValid(template)) {
				template = CustomReportTemplate.from(template).getFTL();
			}
			// The normalized log goes to its own directory when one is given, otherwise to the
			// custom report directory like the other templates.
			if (template.equals(CustomReportTemplate.NORMALIZED_LOG.getFTL()) && normalizedLogOutputDir != null) {
				success = CustomReportGenerator.prepareOutputFile(normalizedLogOutputDir, template);
			} else {
				success = CustomReportGenerator.prepareOutputFile(outputDir, template);
			}
			if (!success) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if the given baseline report is valid.
	 *
	 * @param currentReport
	 * @return true if currentReport is a valid Verissimo report.
	 */
	private boolean isValidBaselineReport(String currentReport) {
		// Accepted when the path exists and holds js/data0.js and js/data1.js. Nothing else in the
		// report is read at this point.
		if (!new File(currentReport).exists()) {
			return false;
		}
		File data0 = new File(currentReport + File.separator + "js" + File.separator + "data0.js");
		File data1 = new File(currentReport + File.separator + "js" + File.separator + "data1.js");
		if (!data0.exists() || !data1.exists()) {
			return false;
		}
		return true;
	}

	/** Checks that enough report locations were given and that the output locations are valid.
	 * The operation is based on the following arguments:
	 * <ul>
	 * <li>-merge
	 * <li>-diff
	 * </ul>
	 *
	 * @param reportLocations The locations that were provided in either of the arguments.
	 * @param mergeOrDiff The argument name for which this is used.
	 * @return true if the inputs are valid
	 */
	private boolean validateMergeInputs(List<String> reportLocations, String mergeOrDiff) {
		// Fewer than two locations fail at once. Otherwise the custom outputs and the HTML
		// location are both checked, even when the first check fails.
		boolean valid = true;
		if (reportLocations.size() < 2) {
			DVTLogger.INSTANCE.logError("ERROR: At least two valid report locations must be used with -" + mergeOrDiff + " argument.");
			return false;
		}
		valid &= generateCustomReports(getOptionValues("-gen_custom_report"), getOption("-custom_report_location"), null);
		valid &= HTML5ReportGenerator.verifyReport(getOption("-html_report_location"), null);
		return valid;
	}

	/** Merges reports. See {@link VerissimoMain#validateMergeInputs} for more information.
	 *
	 * @return true if succeeded
	 * @throws LicenseUnavailableException */
	private boolean runMerge(List<String> reportLocations) throws LicenseUnavailableException {
		// Steps in order: prepare custom outputs, verify the HTML location, merge the report
		// folders, write the merged HTML, then write custom reports from the merged data with no
		// ignores and severity "info". Any failure or null result returns false.
		List<String> customReports = getOptionValues("-gen_custom_report");
		String customReportLocation = getOption("-custom_report_location");
		if (!generateCustomReports(customReports, customReportLocation, null)) {
			return false;
		}
		List<String> filterPaths = getOptionValues("-filter_path");
		if (filterPaths == null) {
			filterPaths = new ArrayList<>();
		}
		String htmlReportLocation = getOption("-html_report_location");
		if (!HTML5ReportGenerator.verifyReport(htmlReportLocation, null)) {
			return false;
		}

		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput("Merging reports...");
		List<String> info = getOptionValues("-info");
		RReport mergedReport = HTML5ReportMerger.mergeReports(reportLocations, htmlReportLocation, info);
		if (mergedReport == null) {
			return false;
		}
		File htmlReport = HTML5ReportMerger.generateMergedReport(htmlReportLocation, mergedReport, true, false);
		if (htmlReport == null) {
			return false;
		}
		if (customReports != null && !customReports.isEmpty()) {
			long startMillis = System.currentTimeMillis();
			DVTPair<CustomReportGenerator, Map<String, Object>> reportData = prepareCustomReport(customReportLocation, false, false, false, "info",
					mergedReport, filterPaths, null, null);
			generateTimedCustomReports(customReports, reportData, startMillis);
		}
		DVTLogger.INSTANCE.logToOutput("HTML report generated at: " + Utils.toCanonicalAbsolutePath(htmlReport));
		return true;
	}

	/** Computes the diff between reports. See {@link VerissimoMain#validateMergeInputs} for more information.
	 *
	 * @return true if succeeded
	 */
	private boolean computeDiff(List<String> reportLocations) throws LicenseUnavailableException {
		List<String> customReports = getOptionValues("-gen_custom_report");
		String customReportLocation = getOption("-custom_report_location");
		if (!generateCustomReports(customReports, customReportLocation, null)) {
			return false;
		}
		List<String> filterPaths = getOptionValues("-filter_path");
		if (filterPaths == null) {
			filterPaths = new ArrayList<>();
		}
		String htmlReportLocation = getOption("-html_report_location");
		if (!HTML5ReportGenerator.verifyReport(htmlReportLocation, null)) {
			return false;
		}
		// Each -map value is parsed only to validate it. The first invalid mapping stops the diff,
		// with line breaks in the message replaced by spaces; the raw strings are passed on
		// unchanged.
		List<String> mappings = getOptionValues("-map");
		if (mappings != null) {
			for (String mapping : mappings) {
				try {
					PathMapper.DefaultMatchers.fromMapping(mapping);
				} catch (Exception e) {
					String msg = "";
					if (e.getMessage() != null) {
						msg = "(" + e.getMessage().replaceAll("\\R", " ") + ")";
					}
					DVTLogger.INSTANCE.logError("ERROR: Mapping '" + mapping + "' is invalid " + msg);
					return false;
				}
			}
		}
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput("Computing diff between reports...");
		List<String> info = getOptionValues("-info");
		RReport diffReport = HTML5ReportMerger.diffReports(reportLocations, htmlReportLocation, info, mappings, null, false);
		if (diffReport == null) {
			return false;
		}
		File htmlReport = HTML5ReportMerger.generateMergedReport(htmlReportLocation, diffReport, false, true);
		if (htmlReport == null) {
			return false;
		}
		if (customReports != null && !customReports.isEmpty()) {
			long startMillis = System.currentTimeMillis();
			DVTPair<CustomReportGenerator, Map<String, Object>> reportData = prepareCustomReport(customReportLocation, false, false, false, "info",
					diffReport, filterPaths, null, null);
			generateTimedCustomReports(customReports, reportData, startMillis);
		}
		DVTLogger.INSTANCE.logToOutput("HTML report generated at: " + Utils.toCanonicalAbsolutePath(htmlReport));
		return true;
	}

	/**
	 * Validates the custom report and HTML report output locations.
	 *
	 * @return {@link VerissimoReturnCode#OK} if the locations are valid, else {@link VerissimoReturnCode#INTERNAL_ERROR}
	 */
	private int validateReportOutputs() {
		// Same output checks as runCompare performs, without its compare-specific report type,
		// overlap and code folder checks.
		String customReportLocation = getOption("-custom_report_location");
		if (!generateCustomReports(getOptionValues("-gen_custom_report"), customReportLocation, null)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		String htmlReportLocation = getOption("-html_report_location");
		if (!HTML5ReportGenerator.verifyReport(htmlReportLocation, null)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		return VerissimoReturnCode.OK.getCode();
	}

	/** Generates a compare report and logs its summary.
	 *
	 * @return the error code computed from the compare summary, or {@link VerissimoReturnCode#INTERNAL_ERROR} on failure
	 */
	private int runCompare(List<String> reportLocations) {
		List<String> customReports = getOptionValues("-gen_custom_report");
		String customReportLocation = getOption("-custom_report_location");
		if (!generateCustomReports(customReports, customReportLocation, null)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		List<String> filterPaths = getOptionValues("-filter_path");
		if (filterPaths == null) {
			filterPaths = new ArrayList<>();
		}
		String htmlReportLocation = getOption("-html_report_location");
		// The output location is verified as a COMPARE report before any input is read.
		if (!HTML5ReportGenerator.verifyReportOfType(htmlReportLocation, null, ReportManager.ReportType.COMPARE)) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		// Check that htmlReportLocation is not the same as any of the other input reports
		String resolvedHtmlReportLocation = VerissimoReportWriter.reportFiles(htmlReportLocation, null, null, ReportManager.ReportType.COMPARE)[0].getAbsolutePath();
		// The first file of the COMPARE output set is resolved the same way as the inputs, so the
		// overlap test compares resolved paths. The LinkedHashSet keeps input order and drops
		// duplicate inputs.
		resolvedHtmlReportLocation = HTML5ReportMerger.resolveLocation(resolvedHtmlReportLocation);
		Set<String> checkedReportLocations = new LinkedHashSet<>();
		for (String reportLocation : reportLocations) {
			String resolvedReportLocation = HTML5ReportMerger.resolveLocation(reportLocation);
			// An input location that cannot be resolved fails the compare.
			if (resolvedReportLocation == null) {
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}
			checkedReportLocations.add(resolvedReportLocation);
		}
		if (checkedReportLocations.contains(resolvedHtmlReportLocation)) {
			DVTLogger.INSTANCE.logError("ERROR: Output report location '" + resolvedHtmlReportLocation
					+ "' overlaps with the location of compare reports.");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}

		// Check that all input reports have a valid code folder
		for (String reportLocation : checkedReportLocations) {
			File codeFile = new File(reportLocation, "code");
			if (!codeFile.exists() || !codeFile.isDirectory()) {
				DVTLogger.INSTANCE.logError("ERROR: No valid code folder found in location '" + reportLocation
						+ "'. Use -include_html_code when generating the reports that you want to compare.");
				return VerissimoReturnCode.INTERNAL_ERROR.getCode();
			}
		}

		// The comparison uses the original, unresolved locations after all checks above have
		// passed.
		RReport compareReport = computeCompareReport(reportLocations);
		if (compareReport == null) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		compareReport.getInfo().setSkipped(true);
		File htmlReport = HTML5ReportMerger.generateMergedReport(htmlReportLocation, compareReport, false, false, false, ReportManager.ReportType.COMPARE);
		if (htmlReport == null) {
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		try {
			if (customReports != null && !customReports.isEmpty()) {
				long startMillis = System.currentTimeMillis();
				DVTPair<CustomReportGenerator, Map<String, Object>> reportData = prepareCustomReport(customReportLocation, false, false, false, "info",
						compareReport, filterPaths, null, null);
				generateTimedCustomReports(customReports, reportData, startMillis);
			}
		} catch (LicenseUnavailableException e) {
			DVTLogger.INSTANCE.logError("ERROR: No available license!");
			return VerissimoReturnCode.INTERNAL_ERROR.getCode();
		}
		DVTLogger.INSTANCE.logToOutput("HTML report generated at: " + Utils.toCanonicalAbsolutePath(htmlReport));
		// The return code comes from the compare summary, not from writing the reports.
		return logCompareSummary(compareReport);
	}

	/**
	 * Reads both reports, and a compare result is refused as either input. With
	 * -prewaive_unchanged_files, the hits in files unchanged between baseline and current are
	 * marked in both reports before they are merged.
	 */
	private RReport computeCompareReport(List<String> reportLocations) {
		String currentReportLocation;
		String baselineReportLocation;
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput("Computing compare between reports...");
		currentReportLocation = reportLocations.get(0); // only the first 2 reports are compared
		RReport current = HTML5ReportMerger.readReport(currentReportLocation);
		baselineReportLocation = reportLocations.get(1);
		RReport baseline = HTML5ReportMerger.readReport(baselineReportLocation);
		if (current == null || baseline == null) {
			return null;
		}
		if (current.getInfo().isSkipped()) {
			DVTLogger.INSTANCE.logError("ERROR: Report '" + currentReportLocation + "' is the result of a compare operation and cannot be compared with another report.");
			return null;
		}
		if (baseline.getInfo().isSkipped()) {
			DVTLogger.INSTANCE.logError("ERROR: Report '" + baselineReportLocation + "' is the result of a compare operation and cannot be compared with another report.");
			return null;
		}
		if (getOption("-prewaive_unchanged_files") != null) {
			Set unchangedFiles = ReportManager.findUnchangedFiles(baseline, current);
			ReportManager.markHitsInFiles(baseline, unchangedFiles);
			ReportManager.markHitsInFiles(current, unchangedFiles);
		}
		return mergeReportsWithMaps(current, baseline);
	}

	private RReport mergeReportsWithMaps(RReport current, RReport baseline) {
		// Same mapping validation as computeDiff, but it returns null so callers treat an invalid
		// mapping as a failed compare.
		List<String> mappings = getOptionValues("-map");
		if (mappings != null) {
			for (String mapping : mappings) {
				try {
					PathMapper.DefaultMatchers.fromMapping(mapping);
				} catch (Exception e) {
					String msg = "";
					if (e.getMessage() != null) {
						msg = "(" + e.getMessage().replaceAll("\\R", " ") + ")";
					}
					DVTLogger.INSTANCE.logError("ERROR: Mapping '" + mapping + "' is invalid " + msg);
					return null;
				}
			}
		}
		return HTML5ReportMerger.compareReports(current, baseline, mappings);
	}

	/** Gets a compare summary of the rule hits. */
	public static Map<String, java.util.List<Integer>> getCompareReportSummary(RReport compareReport) {
		// Five categories in fixed insertion order, each with five counters indexed by the hit's
		// check status code. logCompareSummary reads index 0 as errors, 1 as warnings, 2 as infos
		// and 4 as disabled. Example: a hit tagged "New Failures" with status 1 raises that
		// category's second counter by one. Tags outside the five keys are ignored.
		Map<String, java.util.List<Integer>> compareSummary = new LinkedHashMap<>();
		// Arrays.asList gives fixed-size lists that still allow set, which is all the counting
		// below needs.
		compareSummary.put("New Failures", Arrays.asList(0, 0, 0, 0, 0));
		compareSummary.put("New Fixes", Arrays.asList(0, 0, 0, 0, 0));
		compareSummary.put("Added Rules", Arrays.asList(0, 0, 0, 0, 0));
		compareSummary.put("Removed Rules", Arrays.asList(0, 0, 0, 0, 0));
		compareSummary.put("Common", Arrays.asList(0, 0, 0, 0, 0));
		List<RHit> hits = compareReport.getHits();
		// With no hits the result is null instead of the zero map, and logCompareSummary then
		// returns OK without logging.
		if (hits == null || hits.isEmpty()) {
			return null;
		}
		for (RHit hit : hits) {
			for (String tag : hit.getTags()) {
				List<Integer> summary = compareSummary.get(tag);
				if (summary == null || summary.isEmpty()) {
					continue;
				}
				Integer integer = summary.get(hit.getCheckStatusCode());
				compareSummary.get(tag).set(hit.getCheckStatusCode(), integer + 1);
			}
		}
		return compareSummary;
	}

	private int logCompareSummary(RReport compareReport) {
		// Only New Failures and Added Rules set return bits: a non-zero error, warning or info
		// count there ORs in ERRORS, WARNINGS or INFOS. Example: one new warning and nothing else
		// gives WARNINGS alone. Every category is printed whatever its counts.
		int errorCode = VerissimoReturnCode.OK.getCode();
		Map<String, List<Integer>> compareSummary = getCompareReportSummary(compareReport);
		if (compareSummary == null) {
			return errorCode;
		}
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		for (Map.Entry<String, List<Integer>> entry : compareSummary.entrySet()) {
			List<Integer> integers = entry.getValue();
			if (entry.getKey().equals("New Failures") || entry.getKey().equals("Added Rules")) {
				if (integers.get(0) != 0) {
					errorCode |= VerissimoReturnCode.ERRORS.getCode();
				}
				if (integers.get(1) != 0) {
					errorCode |= VerissimoReturnCode.WARNINGS.getCode();
				}
				if (integers.get(2) != 0) {
					errorCode |= VerissimoReturnCode.INFOS.getCode();
				}
			}
			DVTLogger.INSTANCE.logToOutput(entry.getKey() + ":");
			DVTLogger.INSTANCE
					.logToOutput(" Hits: " + integers.get(0) + " errors, " + integers.get(1) + " warnings, " + integers.get(2)
							+ " infos, " + integers.get(4) + " disabled");
		}
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		return errorCode;
	}

	/** Prepares the report (pair) to be used for generating a custom report.
	 *
	 * @param customReportLocation The custom report location
	 * @param ignoreErrors If errors should be ignored
	 * @param ignoreWarnings If warnings should be ignored
	 * @param ignoreInfos If infos should be ignored
	 * @param failOnSeverity The severity level that should cause the build to fail
	 * @param normalizedLogLocation The normalized log location
	 * @return a pair containing the custom report generator and all the report data
	 */
	private DVTPair<CustomReportGenerator, Map<String, Object>> prepareCustomReport(String customReportLocation, boolean ignoreErrors,
			boolean ignoreWarnings, boolean ignoreInfos, String failOnSeverity,
			RReport report, List<String> filterPaths, String normalizedLogLocation, Map<String, Object> extras) {
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput("Generating Verissimo Custom Report...");

		// The generator receives the report, the severity options, both output locations, the
		// parser's parsed arguments and the filter paths. Compile extras, when given, are merged
		// into its data map and replace equal keys.
		CustomReportGenerator reportGenerator = new CustomReportGenerator(report, ignoreErrors, ignoreWarnings, ignoreInfos, failOnSeverity, customReportLocation,
				normalizedLogLocation, ((VerissimoArgumentsParser) getArgumentsParser()).getParsedArguments(), filterPaths);
		Map<String, Object> reportData = reportGenerator.getReportData();
		if (extras != null) {
			reportData.putAll(extras);
		}
		return new DVTPair<>(reportGenerator, reportData);
	}

	private boolean generateTimedCustomReports(List<String> templatePaths, DVTPair<CustomReportGenerator, Map<String, Object>> reportData, long startMillis)
			throws LicenseUnavailableException {
		// Launch number 0 marks a single run, as used by the merge, diff, compare and HTML-driven
		// paths.
		return generateCustomReportsRun(templatePaths, reportData, startMillis, 0);
	}

	private boolean generateCustomReportsRun(List<String> templatePaths, DVTPair<CustomReportGenerator, Map<String, Object>> reportData, long startMillis, int launchTimesIfRerun)
			throws LicenseUnavailableException {
		boolean success = true;
		CustomReportGenerator reportGenerator = reportData.getKey();
		Map<String, Object> data = reportData.getValue();
		for (String templatePath : templatePaths) {
			Class<?> baseReport = null;
			String ftl;
			// A predefined name loads its template relative to this class. Any other name is taken
			// as an FTL path with no base class.
			if (CustomReportTemplate.isValid(templatePath)) {
				baseReport = this.getClass();
				ftl = CustomReportTemplate.from(templatePath).getFTL();
			} else {
				ftl = templatePath;
			}
			if (ftl == null) {
				continue;
			}

			reportGenerator.setTemplate(ftl, baseReport);

			// a linting license is required to generate reports
			if (!DVTSplashMLT.INSTANCE.tryCheckOut(new String[] { "F73765F6C696E74" })) {
				throw new LicenseUnavailableException();
			}
			boolean isNormalizedLog = templatePath.equals(CustomReportTemplate.NORMALIZED_LOG.getName());
			String reportTypeName = "Custom report";
			if (isNormalizedLog) {
				reportTypeName = "Normalized log";
			}
			// success is overwritten for each template, so the value returned is that of the last
			// template processed.
			success = reportGenerator.generateReport(launchTimesIfRerun, data, isNormalizedLog);
			if (success) {
				DVTLogger.INSTANCE.logToOutput(
						reportTypeName + " generated at: " + BaseUtils.toCanonicalAbsolutePath(new File(reportGenerator.getReportFileName(launchTimesIfRerun, isNormalizedLog))));
			}
			// Timing restarts after each report, so each logged time covers one template, the
			// license check included.
			long timeSinceLastReport = System.currentTimeMillis() - startMillis;
			DVTLogger.INSTANCE.logToOutput(MessageFormat.format(REPORT_TIME_FORMAT, timeSinceLastReport));
			startMillis = System.currentTimeMillis();
		}
		return success;
	}

	private void generateHtmlReport(RReport report, String htmlReportLocation, List<String> info,
			OVMProject project, ReportManager.ReportType type) throws LicenseUnavailableException {
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		// The heading includes the report type's name when a type is given.
		DVTLogger.INSTANCE.logToOutput(String.format("Generating%s Verissimo HTML Report...", type == null ? "" : (" " + type.getReportName())));
		// a linting license is required to generate reports
		if (!DVTSplashMLT.INSTANCE.tryCheckOut(new String[] { "F73765F6C696E74" })) {
			throw new LicenseUnavailableException();
		}

		long startMillis = System.currentTimeMillis();
		File report1;
		// Non-compare types go through HTML5ReportGenerator, whose second returned file is the one
		// announced; a missing or shorter array returns silently. Compare reports are written by
		// ReportManager.
		if (type != ReportManager.ReportType.COMPARE) {
			File[] reportFiles = HTML5ReportGenerator.writeReportOfType(report, htmlReportLocation, project, info, new BatchProgressMonitor(), type);
			if (reportFiles != null && reportFiles.length > 1) {
				report1 = reportFiles[1];
			} else {
				return;
			}
		} else {
			report1 = ReportManager.writeCompareReport(htmlReportLocation, report, new BatchProgressMonitor(), false);
		}

		if (report1 != null) {
			long timeSinceLastReport = System.currentTimeMillis() - startMillis;
			DVTLogger.INSTANCE.logToOutput("HTML report generated at: " + Utils.toCanonicalAbsolutePath(report1));
			DVTLogger.INSTANCE.logToOutput(MessageFormat.format(REPORT_TIME_FORMAT, timeSinceLastReport));
		}
	}

	/**
	 * Validates -since and -label against the full ruleset for the methodology, with no ruleset
	 * file.
	 */
	private boolean checkFullRulesetFilter() {
		return filter(new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), false));
	}

	private boolean listUnusedRules() {
		// Registers -ruleset first so that the ruleset project reads it. When check ids repeat,
		// the map keeps the first check.
		checkOptionalFile("ruleset.xml", getOption("-ruleset"), true, "Ruleset file", null, false);
		OVMProject rulesetProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, getRulesetKind(),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), true);
		Map<String, OVMComplianceCheck> usedCheckNames = rulesetProject.getComplianceCategories().stream().flatMap(c -> c.getChecks().stream()).collect(Collectors.toMap(cc -> cc.getCheckId(), cc -> cc, (oldIBR, newIBR) -> oldIBR));
		OVMProject fullProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), false);

		if (!filter(rulesetProject)) {
			return false;
		}

		Map<String, OVMComplianceCheck> availableCheckNames = fullProject.getComplianceCategories().stream().flatMap(c -> c.getChecks().stream()).collect(Collectors.toMap(cc -> cc.getCheckId(), cc -> cc, (oldIBR, newIBR) -> oldIBR));
		// Removing the used ids leaves the rules found only in the full ruleset. An empty
		// remainder returns true with nothing printed.
		availableCheckNames.keySet().removeAll(usedCheckNames.keySet());
		OptionalInt oi = availableCheckNames.keySet().stream().mapToInt(c -> c.length()).max();
		if (!oi.isPresent()) {
			return true;
		}

		DVTLogger.INSTANCE.logToOutput("Available rules not used in current ruleset:");
		// Pads ids to the longest id plus one. For example, a longest id of 12 characters gives
		// the format %1$-13s. Rows are sorted with the default locale's Collator.
		String pattern = "  %1$-" + (oi.getAsInt() + 1) + "s: %2$s";
		availableCheckNames.values().stream().sorted((o1, o2) -> Collator.getInstance().compare(o1.getCheckId(), o2.getCheckId())).forEach(c -> DVTLogger.INSTANCE.logToOutput(String.format(pattern, c.getCheckId(), c.getTitle())));
		return true;
	}

	/** Parses rulepool xml include arguments and logs an error if invalid values exist. Default values are used if the list is empty.
	 * @throws Exception */
	private List<String> getRulepoolIncludes() throws Exception {
		List<String> includes = new ArrayList<>();
		String includeOption = getOption("-rulepool_xml_include");
		if (includeOption != null) {
			// Arrays.asList is fixed-size, but the defaults below are only added when no option
			// was given and the list is still the ArrayList.
			includes = Arrays.asList(includeOption.split(","));
		}

		for (String option : includes) {
			// Unknown names only produce a warning and stay in the list.
			if (!VerissimoArgumentsParser.ruleAttributeNames.contains(option.toLowerCase())) {
				DVTLogger.INSTANCE
						.logError("WARNING: Unknown '" + option + "' value of " + "-rulepool_xml_include"
								+ ", use: complete_rule_info, id, name, title, severity, disable, description, parameters, commented_parameters, parameters_info");
			}
		}
		if (includes.isEmpty()) {
			includes.add("complete_rule_info");
			includes.add("commented_parameters");
		}
		return includes;
	}

	private boolean generateRulepool(boolean onlyXml) throws Exception {
		// Validation for the rule pool commands. The XML variant also checks the include names;
		// both then filter the full-ruleset project and check the -run_rule names.
		if (onlyXml) {
			getRulepoolIncludes();
		}

		boolean valid = true;

		List<String> rulesToRun = getOptionValues("-run_rule");
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), rulesToRun, null), true);
		valid &= filter(project);
		valid &= project.checkRulesExistence(rulesToRun);
		return valid;
	}

	private boolean generateRulepoolXml() throws Exception {
		List<String> includes = getRulepoolIncludes();

		List<String> rulesToRun = getOptionValues("-run_rule");
		// Custom rule properties are set before the project is constructed.
		applyCustomRuleProperties();
		RulesetKind fullRulesetKind = RulesetKind.getFullRulesetFor(getVerificationMethodology());
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				fullRulesetKind, null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, -1, rulesToRun, null), true);
		if (!filter(project)) {
			return false;
		}
		// -run_rule names are checked only when the list is non-empty. The XML is written to a
		// fixed file in the working directory.
		if (rulesToRun != null && !rulesToRun.isEmpty() && !project.checkRulesExistence(rulesToRun)) {
			return false;
		}
		if (isEmptyProject(project, "rulepool")) {
			return false;
		}
		LinterDocGenerator.generateRulesetXml(project, includes, "verissimo_rule_pool.xml");
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput("Rulepool XML generated at: " + new File("verissimo_rule_pool.xml").getAbsolutePath());
		return true;
	}

	private boolean generateRulepoolDoc() throws Exception {
		// Same setup as generateRulepoolXml without include names; the documentation goes to a
		// fixed HTML file in the working directory.
		applyCustomRuleProperties();
		List<String> rulesToRun = getOptionValues("-run_rule");
		RulesetKind fullRulesetKind = RulesetKind.getFullRulesetFor(getVerificationMethodology());
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				fullRulesetKind, null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, -1, rulesToRun, null), true);
		if (!filter(project)) {
			return false;
		}
		if (rulesToRun != null && !rulesToRun.isEmpty() && !project.checkRulesExistence(rulesToRun)) {
			return false;
		}
		if (isEmptyProject(project, "rulepool")) {
			return false;
		}

		LinterDocGenerator.generateRulesetDoc(project, "", "Verissimo_Linter_Rule_Pool_Doc.html");
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput("Rulepool documentation generated at: " + new File("Verissimo_Linter_Rule_Pool_Doc.html").getAbsolutePath());
		return true;
	}

	/**
	 * Validates the branches of generateRulesetXml without writing. With
	 * -list_unused_available_rules it filters the full ruleset and checks -run_rule. -ruleset
	 * without -run_rule is rejected. Otherwise the full ruleset with the registered ruleset file
	 * is filtered and checked.
	 */
	private boolean validateRulesetGeneration() {
		boolean valid = true;
		boolean listUnusedRules = getOption("-list_unused_available_rules") != null;
		List<String> options = getOptionValues("-run_rule");
		String rulesetOption = getOption("-ruleset");
		checkOptionalFile("ruleset.xml", rulesetOption, true, "Ruleset file", null, false);
		if (listUnusedRules) {
			OVMProject fullProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
					OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), true);
			OVMProject rulesetProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, getRulesetKind(),
					OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"), OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
					null, null, getProjectKind(), options, null), true);
			valid &= filter(fullProject);
			valid &= rulesetProject.checkRulesExistence(options);
			return valid;
		}
		if (rulesetOption != null && (options == null || options.isEmpty())) {
			DVTLogger.INSTANCE.forceLogInvocationError("-gen_ruleset_xml can't be used at the same time with -ruleset"
					+ " if -list_unused_available_rules is not specified.");
			valid &= false;
			return valid;
		}

		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.getFullRulesetFor(getVerificationMethodology()), OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), options, null), true);
		valid &= filter(project);
		valid &= project.checkRulesExistence(options);
		return valid;
	}

	/**
	 * Three outcomes. With -list_unused_available_rules it writes the full-ruleset rules unused by
	 * the current ruleset. With include names, -run_rule or a since or label filter it generates
	 * XML from the project. Otherwise it extracts the packaged XML of the ruleset kind into the
	 * working directory.
	 */
	private boolean generateRulesetXml() throws Exception {
		checkOptionalFile("ruleset.xml", getOption("-ruleset"), true, "Ruleset file", null, false);
		applyCustomRuleProperties();
		RulesetKind rulesetKind = getRulesetKind();

		List<String> includes = new ArrayList<>();
		String includeOption = getOption("-rulepool_xml_include");
		if (includeOption != null) {
			includes = Arrays.asList(includeOption.split(","));
		}
		for (String option : includes) {
			if (!VerissimoArgumentsParser.ruleAttributeNames.contains(option.toLowerCase())) {
				DVTLogger.INSTANCE
						.logError("WARNING: Unknown '" + option + "' value of " + "-rulepool_xml_include"
								+ ", use: complete_rule_info, id, name, title, severity, disable, description, parameters, commented_parameters, parameters_info");
			}
		}

		List<String> rulesToRun = getOptionValues("-run_rule");
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				rulesetKind, OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), rulesToRun, null), true);
		if (getOption("-list_unused_available_rules") != null) {
			OVMProject fullProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
					OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), true);

			if (!filter(fullProject)) {
				return false;
			}

			// Ids used by the current ruleset remove the matching rules from the full project,
			// which is then named with the unused-rules message.
			Set<String> names = project.getComplianceCategories().stream().flatMap(c -> c.getChecks().stream()).map(cc -> cc.getCheckId()).collect(Collectors.toSet());
			fullProject.filterUsedRules(names);
			fullProject.setRulesetName(unusedRulesMessage);
			if (!project.checkRulesExistence(rulesToRun)) {
				return false;
			}
			if (isEmptyProject(fullProject, "ruleset")) {
				return false;
			}

			if (includes.isEmpty()) {
				includes.add("complete_rule_info");
				includes.add("commented_parameters");
				LinterDocGenerator.generateRulesetXml(fullProject, includes, "verissimo_ruleset.xml");
			} else {
				LinterDocGenerator.generateRulesetXml(fullProject, includes, null);
			}
			DVTLogger.INSTANCE.logToOutput("Ruleset XML generated at: " + new File("verissimo_ruleset.xml").getAbsolutePath());
			return true;
		}

		String sinceValue = getOption("-since");
		String labelValue = getOption("-label");
		// True when -since or -label is non-empty; && binds tighter than ||.
		boolean since = sinceValue != null && !sinceValue.isEmpty() || labelValue != null && !labelValue.isEmpty();
		if (since && !filter(project)) {
			return false;
		}

		if (!includes.isEmpty() || rulesToRun != null && !rulesToRun.isEmpty() || since) {
			if (!project.checkRulesExistence(rulesToRun)) {
				return false;
			}
			if (isEmptyProject(project, "ruleset")) {
				return false;
			}
			if (includes.isEmpty()) {
				includes.add("complete_rule_info");
				includes.add("commented_parameters");
			}
			LinterDocGenerator.generateRulesetXml(project, includes, rulesetKind.getXML());
			DVTLogger.INSTANCE.logToOutput("Ruleset XML generated at: " + new File(rulesetKind.getXML()).getAbsolutePath());
			return true;
		}

		if (isEmptyProject(project, "ruleset")) {
			return false;
		}
		try {
			// An extraction failure is logged and does not change the result or the message.
			JarUtils.extractResource(rulesetKind.getXML(), RulesetKind.class, System.getProperty("user.dir", "."), false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		DVTLogger.INSTANCE.logToOutput("Ruleset XML generated at: " + new File(rulesetKind.getXML()).getAbsolutePath());
		return true;
	}

	/**
	 * Validation for ruleset documentation: filters the full-ruleset project and checks the
	 * -run_rule names against the ruleset project.
	 */
	private boolean validateRuleRun() {
		boolean valid = true;
		List<String> options = getOptionValues("-run_rule");
		OVMProject fullProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), true);
		OVMProject rulesetProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, getRulesetKind(),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"), OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
				null, null, getProjectKind(), options, null), true);
		valid &= filter(fullProject);
		valid &= rulesetProject.checkRulesExistence(options);
		return valid;
	}

	private boolean generateRulesetDoc() throws Exception {
		checkOptionalFile("ruleset.xml", getOption("-ruleset"), true, "Ruleset file", null, false);
		applyCustomRuleProperties();

		List<String> rulesToRun = getOptionValues("-run_rule");
		RulesetKind rulesetKind = getRulesetKind();

		OVMProject fullProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), true);
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, rulesetKind,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), rulesToRun, null), true);
		if (!filter(fullProject)) {
			return false;
		}
		if (!filter(project)) {
			return false;
		}

		// With -list_unused_available_rules the documentation covers the full-ruleset rules
		// missing from the current ruleset, and the emptiness check follows that choice. Example:
		// a 40-rule ruleset drawn from a 300-rule pool documents the other 260.
		Set<String> availableRules = new HashSet<>();
		boolean listUnused = getOption("-list_unused_available_rules") != null;
		if (listUnused) {
			availableRules = project.getComplianceCategories().stream().flatMap(c -> c.getChecks().stream()).map(cc -> cc.getCheckId())
					.collect(Collectors.toSet());
		}
		if (availableRules != null && !availableRules.isEmpty()) {
			fullProject.filterUsedRules(availableRules);
		}
		if (!project.checkRulesExistence(rulesToRun)) {
			return false;
		}
		if (listUnused) {
			if (isEmptyProject(fullProject, "ruleset")) {
				return false;
			}
		} else if (isEmptyProject(project, "ruleset")) {
			return false;
		}

		LinterDocGenerator.generateRulesetDoc(listUnused ? fullProject : project, "", listUnused ? null : rulesetKind.getHMTL());
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput("Ruleset documentation generated at: "
				+ new File(listUnused ? "Verissimo_Linter_Ruleset_Doc.html" : rulesetKind.getHMTL()).getAbsolutePath());
		return true;
	}

	/**
	 * Logs an error if there are no rules to document and returns true
	 *
	 * @param project
	 *            The project to be checked.
	 * @param fileName
	 *            The name of the file for which this verification is being done.
	 * @return true if the file does not contain any rules.
	 */
	private boolean isEmptyProject(OVMProject project, String fileName) {
		if (project.getChecks().isEmpty()) {
			DVTLogger.INSTANCE.logToOutput("*** ERROR: The generated " + fileName + " file does not contain any rules!");
			return true;
		} else {
			return false;
		}
	}

	private boolean runRulesetEditor() throws Exception {
		String rulesetOption = getOption("-ruleset");
		boolean headerPrinted = false;
		checkOptionalFile("ruleset.xml", rulesetOption, true, "Ruleset file", null, headerPrinted);
		// The full-ruleset project is always built. A second project of CUSTOM kind, read from the
		// -ruleset file, is added only when that option is non-empty. Success is judged by the
		// editor HTML existing in its fixed folder.
		OVMProject proj = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.getFullRulesetFor(getVerificationMethodology()), null,
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), true);
		OVMProject customProject = null;
		if (rulesetOption != null && !rulesetOption.isEmpty()) {
			customProject = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, RulesetKind.CUSTOM, new File(rulesetOption),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"), null, null, getProjectKind(), null, null), true);
		}

		RulesetEditorGenerator.generateRulesetEditor(proj, customProject, "", HTML5ReportGenerator::logError);

		File rulesetHtml = new File("verissimo_ruleset_editor/Verissimo_Ruleset_Editor.html");
		if (rulesetHtml.exists() && rulesetHtml.isFile()) {
			DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
			DVTLogger.INSTANCE.logToOutput("Ruleset Editor generated at: " + rulesetHtml.getAbsolutePath());
			return true;
		} else {
			DVTLogger.INSTANCE.logError("Can't generate Ruleset Editor!");
			return false;
		}
	}

	@Override
	protected boolean runCompilation() throws Exception {
		// A code that is not valid moves the state machine to INTERNAL_ERROR and syncs it to the
		// client. The method returns false in every case.
		if (!VerissimoReturnCode.isValid(runCompilation2())) {
			VerissimoStateMachine.INSTANCE.setAndSyncClient(VerissimoState.INTERNAL_ERROR, false);
		}
		return false;
	}

	/** @return the error code */
	private int writeReportSummary(RReport preWaivingReport) {
		// Pre-waives unchanged files of the current project from the given baseline report, so the
		// project field must already be set.
		return ReportManager.preWaiveUnchangedFiles(preWaivingReport, project) ? VerissimoReturnCode.OK.getCode() : VerissimoReturnCode.INTERNAL_ERROR.getCode();
	}

	/** Sets the custom rules system properties based on the command line arguments.
	 */
	private void applyCustomRuleProperties() {
		// Copies the three custom-rule options into JVM system properties. Absent options leave
		// those properties as they are, and the values stay for later projects in the same
		// process.
		String customRules = getOption("-custom_rules");
		if (customRules != null) {
			System.setProperty("ro.vlogdt.linter.api.customRules", customRules);
		}
		String debugCustomRules = getOption("-debug_custom_rules");
		if (debugCustomRules != null) {
			System.setProperty("ro.vlogdt.linter.api.debugCustomRules", debugCustomRules);
		}
		String debugCustomRulesFromFiles = getOption("-debug_custom_rules_from_files");
		if (debugCustomRulesFromFiles != null) {
			System.setProperty("ro.vlogdt.linter.api.debugCustomRulesFromFiles", debugCustomRulesFromFiles);
		}
	}

	/** Returns the ruleset used for linting based on the command line arguments. */
	private RulesetKind getRulesetKind() {
		String verificationMethodology = getVerificationMethodology();
		String rulesetOption = getOption("-ruleset");
		// Precedence: -ruleset, -all, -compliance, -rtl, -dead_code, -uvm_ieee, -performance,
		// -non_standard, then the basic ruleset. Example: -all together with -ruleset x selects
		// the custom kind.
		if (rulesetOption != null) {
			return RulesetKind.getCustom();
		}
		if (getOption("-all") != null) {
			return RulesetKind.getFullRulesetFor(verificationMethodology);
		}
		if (getOption("-compliance") != null) {
			return RulesetKind.getComplianceRulesetFor(verificationMethodology);
		}
		if (getOption("-rtl") != null) {
			return RulesetKind.getRtlRulesetFor();
		}
		if (getOption("-dead_code") != null) {
			return RulesetKind.getDeadCodeRulesetFor();
		}
		if (getOption("-uvm_ieee") != null) {
			return RulesetKind.getUVMIEEERulesetFor();
		}
		if (getOption("-performance") != null) {
			return RulesetKind.getPerformanceRulesetFor();
		}
		if (getOption("-non_standard") != null) {
			return RulesetKind.getNonStandardRulesetFor();
		}
		return RulesetKind.getBasicRulesetFor(verificationMethodology);
	}

	/** Return the current selected methodology, either OVM, if "ovm" is set, or UVM, when "uvm" or nothing, except for "ovm", is set */
	private String getVerificationMethodology() {
		String uvm = getOption("-uvm");
		String ovm = getOption("-ovm");
		// "ovm" is chosen only when -ovm is given without -uvm; both options together resolve to
		// "uvm".
		if (uvm == null && ovm != null) {
			return "ovm";
		}
		return "uvm";
	}

	/** Checks if the provided argument is a valid optional specified path.
	 *
	 * @param fileName Name of the argument
	 * @param currentOptionValue Argument value
	 * @param isFile If the given arguments have to be a File or a Directory
	 * @param fileType If the argument is a File or a Directory
	 * @param messageForNotSetFile Message to be used when an unset argument is used
	 * @param headerPrinted If the message was already printed once or not.
	 * @return true if the header was already printed.
	 */
	private boolean checkOptionalFile(String fileName, String currentOptionValue, boolean isFile,
			String fileType, String messageForNotSetFile, boolean headerPrinted) {
		// Without a value, the given message is printed, preceded by the separator if none was
		// printed yet, and a null message prints nothing.
		if (currentOptionValue == null) {
			if (!headerPrinted && messageForNotSetFile != null) {
				headerPrinted = true;
				DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
			}
			if (messageForNotSetFile != null) {
				DVTLogger.INSTANCE.logToOutput(messageForNotSetFile);
			}
		} else {
			File currentFile = new File(currentOptionValue);
			// A relative value resolves against user.dir. Only a path that exists and matches
			// isFile is registered through OVMUtils.setConfigFile; the other cases log a warning.
			// The updated headerPrinted is returned so callers print the separator once.
			if (!currentFile.isAbsolute()) {
				currentFile = new File(System.getProperty("user.dir") + File.separator + currentOptionValue);
			}
			if (!currentFile.exists()) {
				if (!headerPrinted) {
					headerPrinted = true;
					DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				}
				DVTLogger.INSTANCE.logError("WARNING: " + fileType + " '" + currentOptionValue + "' file does not exist.");
			} else if (isFile && !currentFile.isFile()) {
				if (!headerPrinted) {
					headerPrinted = true;
					DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				}
				DVTLogger.INSTANCE.logError("WARNING: " + fileType + " '" + currentOptionValue + "' is not a file.");
			} else if (!isFile && !currentFile.isDirectory()) {
				if (!headerPrinted) {
					headerPrinted = true;
					DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				}
				DVTLogger.INSTANCE.logError("WARNING: " + fileType + " '" + currentOptionValue + "' is not a directory.");
			} else {
				OVMUtils.setConfigFile(fileName, currentFile);
			}
		}
		return headerPrinted;
	}

	public boolean filter(OVMProject project) {
		if (project == null) {
			return false;
		}
		// The since filter runs first, and && short-circuits, so an invalid -since skips the label
		// filter. A null project fails.
		return filterBySince(project) && filterByLabel(project);
	}

	private boolean filterBySince(OVMProject project) {
		String since = getOption("-since");
		if (since != null && !since.isEmpty()) {
			// A value matching the date pattern is treated as a date, otherwise one matching the
			// version pattern as a version. Example: a yyyy-MM-dd value goes to filterByDate.
			if (LintUtils.DATE_PATTERN.matcher(since).matches()) {
				return filterByDate(project, since);
			} else if (LintUtils.VERSION_PATTERN.matcher(since).matches()) {
				return filterByVersion(project, since);
			} else {
				DVTLogger.INSTANCE.logError(
						"ERROR: Invalid format for -since argument, please use one of the following formats: yyyy-MM-dd (date), MM.M.m (version)!");
				return false;
			}
		}
		return true;
	}

	private boolean filterByDate(OVMProject project, String since) {
		try {
			project.filterSince(OVMProject.getDateFormat().parse(since));
		} catch (ParseException e) {
			DVTLogger.INSTANCE.logError(
					"ERROR: Invalid value for -since argument, please provide a valid date using the following format: yyyy-MM-dd!");
			return false;
		}
		return true;
	}

	private boolean filterByVersion(OVMProject project, String since) {
		// Needs two to four dot-separated parts, and the exact string must be a known version key.
		// Example: a five-part value fails the count check.
		String[] split = DVTStringUtil.splitLiteral(".", since);
		if (split.length < 2 || split.length > 4) {
			DVTLogger.INSTANCE.logError(
					"ERROR: Invalid format for -since argument, please use the following format: MM.M.m!");
			return false;
		} else if (!DVTUtilsCommon.INSTANCE.getVersionsMap().containsKey(since)) {
			DVTLogger.INSTANCE.logError(
					"ERROR: Invalid value for -since argument, please provide a valid DVT version using the following format: MM.M.m!");
			return false;
		}
		project.filterSince(since);
		return true;
	}

	private boolean filterByLabel(OVMProject project) {
		try {
			// The -label value is passed to the parser as is, and a parse error arrives as
			// IllegalArgumentException whose message is logged.
			project.filterLabels(VerissimoArgumentsParser.parseRuleLabels(getOption("-label")));
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logError(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The trailing space is part of the name returned by getProductName.
	 */
	private static final String productName = "Verissimo SystemVerilog Testbench Linter ";
	/**
	 * MessageFormat pattern whose {0,number,#} prints the milliseconds as a plain integer, for
	 * example 1234 ms.
	 */
	private static final String REPORT_TIME_FORMAT = "*** Generating report time [{0,number,#} ms] ***";
	private static final int DEFAULT_RERUN_COUNT = 1;
	private static final String unusedRulesMessage = "Available rules not used in current ruleset";
	/**
	 * Lower and upper bounds on the number of original reports for a progress report; compare
	 * reports do not count toward them.
	 */
	private static final int MIN_PROGRESS_REPORTS = 2;
	private static final int MAX_PROGRESS_REPORTS = 100;
	/**
	 * Set at the start of runLintCommands and read by runLinting for its minimum run time.
	 */
	private long startTimeMillis;
}
