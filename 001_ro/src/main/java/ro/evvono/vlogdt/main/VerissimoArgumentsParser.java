/*
 * Defines the linter's command-line options and registers each one with the inherited
 * ArgumentsParser, along with its help text, value placeholder and two option sets. It also adds
 * validation rules that span several options. The constructor fills the inherited definition table
 * once. validate() runs the base checks before its own cross-option rules and may add VHDL to the
 * language set. isCompileOnly() and isAutoDetectDisabled() both key off -dry_run, and the second
 * also runs the report commands of the verissimoMain object passed to the constructor. The static
 * helpers turn comma-separated option values into maps and sets.
 */
package ro.evvono.vlogdt.main;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.main.VerissimoReturnCode;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * The class reads the inherited definitions and values maps directly, keyed by the exact option
 * strings registered below, so a renamed option must change in both places.
 */
public class VerissimoArgumentsParser extends ArgumentsParser {
	/**
	 * Option names are public constants that include the leading dash, so other code can look up
	 * values with the same keys registered here. Options written as literals, such as -cmd, -lang,
	 * -version and -help, have no constant, and every copy of those strings must be kept in step
	 * by hand.
	 */
	public static final String rulesetOption = "-ruleset";
	public static final String allOption = "-all";
	public static final String basicOption = "-basic";
	public static final String complianceOption = "-compliance";
	public static final String deadCodeOption = "-dead_code";
	public static final String nonStandardOption = "-non_standard";
	public static final String performanceOption = "-performance";
	public static final String rtlOption = "-rtl";
	public static final String uvmIeeeOption = "-uvm_ieee";
	public static final String uvmOption = "-uvm";
	public static final String ovmOption = "-ovm";
	public static final String sinceOption = "-since";
	public static final String labelOption = "-label";
	public static final String runRuleOption = "-run_rule";
	public static final String waiversOption = "-waivers";
	public static final String manualChecksStatusOption = "-manual_checks_status";
	public static final String customRulesOption = "-custom_rules";
	public static final String debugCustomRulesOption = "-debug_custom_rules";
	public static final String debugCustomRulesFromFilesOption = "-debug_custom_rules_from_files";
	public static final String checkTimeoutOption = "-check_timeout";
	public static final String sessionTimeoutOption = "-session_timeout";
	public static final String processTimeoutOption = "-process_timeout";
	public static final String threadDumpRulesOption = "-thread_dump_rules";
	public static final String threadDumpDelayOption = "-thread_dump_delay";
	public static final String threadDumpIntervalOption = "-thread_dump_interval";
	public static final String histogramDumpRulesOption = "-histogram_dump_rules";
	public static final String baselineReportOption = "-baseline_report";
	public static final String prewaiveUnchangedFilesOption = "-prewaive_unchanged_files";
	public static final String zeroExitOnLintFailuresOption = "-zero_exit_on_lint_failures";
	public static final String failOnSeverityOption = "-fail_on_severity";
	public static final String ignoreLintErrorsOption = "-ignore_lint_errors";
	public static final String ignoreLintWarningsOption = "-ignore_lint_warnings";
	public static final String ignoreLintInfosOption = "-ignore_lint_infos";
	public static final String guiOption = "-gui";
	public static final String workspaceOption = "-workspace";
	public static final String eclipseSpaceOption = "-eclipsespace";
	public static final String vscodeOption = "-vscode";
	public static final String noExitOption = "-noexit";
	public static final String projectOption = "-project";
	public static final String projectNameOption = "-project_name";
	public static final String forceOption = "-force";
	public static final String webOption = "-web";
	public static final String webLocalOption = "-web_local";
	public static final String webPortOption = "-web_port";
	public static final String autocorrectOption = "-autocorrect";
	public static final String autocorrectRuleOption = "-autocorrect_rule";
	public static final String autocorrectAllOption = "-autocorrect_all";
	public static final String autocorrectRerunsOption = "-autocorrect_reruns";
	public static final String autocorrectSkipSanityChecksOption = "-autocorrect_skip_sanity_checks";
	public static final String autocorrectGenerateModifiedFilesOption = "-autocorrect_generate_modified_files";
	public static final String autocorrectFilesLocationOption = "-autocorrect_files_location";
	public static final String autocorrectCheckoutOption = "-autocorrect_checkout";
	public static final String genTxtReportOption = "-gen_txt_report";
	public static final String genHtmlReportOption = "-gen_html_report";
	public static final String htmlReportLocationOption = "-html_report_location";
	public static final String openReportOption = "-open_report";
	public static final String includeHtmlCodeOption = "-include_html_code";
	public static final String includeCodeDateOption = "-include_code_date";
	public static final String includeCreationDateOption = "-include_creation_date";
	public static final String infoOption = "-info";
	public static final String genCurrentHtmlReportOption = "-gen_current_html_report";
	public static final String currentHtmlReportLocationOption = "-current_html_report_location";
	public static final String genCompareHtmlReportOption = "-gen_compare_html_report";
	public static final String compareHtmlReportLocationOption = "-compare_html_report_location";
	public static final String mergeOption = "-merge";
	public static final String diffOption = "-diff";
	public static final String compareBaselineOption = "-compare_baseline";
	public static final String compareCurrentOption = "-compare_current";
	public static final String mapOption = "-map";
	public static final String genProgressReportOption = "-gen_progress_report";
	public static final String parentFolderOption = "-parent_folder";
	public static final String reportFolderOption = "-report_folder";
	public static final String progressNameOption = "-progress_name";
	public static final String bodyOnlyOption = "-body_only";
	public static final String genCustomReportOption = "-gen_custom_report";
	public static final String genNormalizedLogOption = "-gen_normalized_log";
	public static final String customReportLocationOption = "-custom_report_location";
	public static final String normalizedLogLocationOption = "-normalized_log_location";
	public static final String filterPathOption = "-filter_path";
	public static final String genCustomReportFtlOption = "-gen_custom_report_ftl";
	public static final String listUnusedAvailableRulesOption = "-list_unused_available_rules";
	public static final String genRulepoolDocOption = "-gen_rulepool_doc";
	public static final String genRulesetDocOption = "-gen_ruleset_doc";
	public static final String genRulepoolXmlOption = "-gen_rulepool_xml";
	public static final String genRulesetXmlOption = "-gen_ruleset_xml";
	public static final String rulepoolXmlIncludeOption = "-rulepool_xml_include";
	public static final String rulesetEditorOption = "-ruleset_editor";
	public static final String dryRunOption = "-dry_run";
	/**
	 * The single-option groups below exist so they can be merged into larger sets with
	 * Stream.of(...).flatMap. Set.of rejects duplicate elements, so listing the same name twice in
	 * one group makes class initialization throw IllegalArgumentException.
	 */
	private static final Set<String> cmdOnlyFlags = Set.of(
		"-cmd"
	);
	private static final Set<String> openReportFlags = Set.of(
		VerissimoArgumentsParser.openReportOption
	);
	private static final Set<String> progressReportFlags = Set.of(
		VerissimoArgumentsParser.genProgressReportOption
	);
	private static final Set<String> mergeFlags = Set.of(
		VerissimoArgumentsParser.mergeOption
	);
	private static final Set<String> diffFlags = Set.of(
		VerissimoArgumentsParser.diffOption
	);
	private static final Set<String> compareBaselineFlags = Set.of(
		VerissimoArgumentsParser.compareBaselineOption
	);
	private static final Set<String> genCustomReportFtlFlags = Set.of(
		VerissimoArgumentsParser.genCustomReportFtlOption
	);
	private static final Set<String> listUnusedRulesFlags = Set.of(
		VerissimoArgumentsParser.listUnusedAvailableRulesOption
	);
	/**
	 * Each doc and XML group holds both the rule-pool variant and the ruleset variant, so one
	 * reference covers either generator.
	 */
	private static final Set<String> rulesetDocFlags = Set.of(
		VerissimoArgumentsParser.genRulepoolDocOption, VerissimoArgumentsParser.genRulesetDocOption
	);
	private static final Set<String> rulesetXmlFlags = Set.of(
		VerissimoArgumentsParser.genRulepoolXmlOption, VerissimoArgumentsParser.genRulesetXmlOption
	);
	private static final Set<String> rulesetEditorFlags = Set.of(
		VerissimoArgumentsParser.rulesetEditorOption
	);
	private static final Set<String> versionFlags = Set.of(
		"-version"
	);
	private static final Set<String> helpFlags = Set.of(
		"-help"
	);
	/**
	 * Union of fifteen option names. Static fields initialize in textual order, so every group
	 * named here must stay declared above this field; moving it higher would hand a null to
	 * Stream.of and fail at class load. Each definition that passes this set as its last set, such
	 * as -version or -merge, is itself one of its members.
	 */
	private static final Set<String> standaloneFlags = Stream.of(
		cmdOnlyFlags,
		openReportFlags,
		progressReportFlags,
		mergeFlags,
		diffFlags,
		compareBaselineFlags,
		genCustomReportFtlFlags,
		listUnusedRulesFlags,
		rulesetDocFlags,
		rulesetXmlFlags,
		rulesetEditorFlags,
		versionFlags,
		helpFlags
	)
			.flatMap(Set::stream)
			.collect(Collectors.toSet());
	/**
	 * Options that shape the exit code from lint results. -gui and -vscode merge this set into
	 * their last set.
	 */
	private static final Set<String> lintSeverityFlags = Set.of(
		VerissimoArgumentsParser.failOnSeverityOption,
		VerissimoArgumentsParser.zeroExitOnLintFailuresOption,
		VerissimoArgumentsParser.ignoreLintErrorsOption,
		VerissimoArgumentsParser.ignoreLintWarningsOption,
		VerissimoArgumentsParser.ignoreLintInfosOption
	);
	/**
	 * Options that start an interactive session. Each report generator and each lint-outcome
	 * option passes this set as its last set, the mirror of -gui and -vscode listing those options
	 * in theirs.
	 */
	private static final Set<String> guiModeFlags = Set.of(
		VerissimoArgumentsParser.guiOption,
		VerissimoArgumentsParser.vscodeOption,
		VerissimoArgumentsParser.webOption,
		VerissimoArgumentsParser.webLocalOption,
		VerissimoArgumentsParser.webPortOption
	);
	/**
	 * The two options that write output to a location the user can choose.
	 * -custom_report_location, -normalized_log_location and -filter_path use this set as their
	 * first set, and the lint-outcome options merge it into theirs.
	 */
	private static final Set<String> reportOutputFlags = Set.of(
		VerissimoArgumentsParser.genCustomReportOption,
		VerissimoArgumentsParser.genNormalizedLogOption
	);
	/**
	 * The exact lowercase values validate() accepts for -fail_on_severity. Set.contains is
	 * case-sensitive, so 'Error' is rejected while 'error' passes.
	 */
	public static final Set<String> severityValues = Set.of(
		"error",
		"warning",
		"info"
	);
	/**
	 * Ten rule attribute names, exposed publicly for other code. Lookups match exactly, since this
	 * is a plain set of strings.
	 */
	public static final Set<String> ruleAttributeNames = Set.of(
		"complete_rule_info",
		"id",
		"name",
		"title",
		"severity",
		"description",
		"parameters",
		"commented_parameters",
		"parameters_info",
		"disable"
	);
	/**
	 * Set once by the constructor. Within this class only isAutoDetectDisabled() uses it, to run
	 * the report commands during a dry run.
	 */
	private VerissimoMain verissimoMain;
	/**
	 * Starts with VLOG only. validate() may add VHDL, and the set is handed out as is by
	 * getLanguageKinds().
	 */
	private Set<LanguageKind> languageKinds = EnumSet.of(LanguageKind.VLOG);

	/**
	 * Each ArgumentDefinition call passes, in order: the option name; three booleans, or four in
	 * the longer form; a value placeholder; the help text; a first option set and a last option
	 * set, either of which may be null; and a trailing boolean. The trailing boolean is true for
	 * options such as -run_rule, -merge and -info. -ruleset and -waivers also append a note
	 * string.
	 */
	public VerissimoArgumentsParser(VerissimoMain verissimoMain) {
		this.verissimoMain = verissimoMain;

		// -cmd leaves its first set null and passes standaloneFlags, which contains -cmd, as its
		// last set. Most lint options below put cmdOnlyFlags in their first set. That is the same
		// slot that holds exactly X for options whose help reads 'Only use when X is specified'.
		addDefinition(new ArgumentDefinition("-cmd", false, false, true, false, "command file", "Compile using the specified compilation arguments file.", null, standaloneFlags, false));

		// The compile-related switches are tied to -cmd through cmdOnlyFlags and carry no last
		// set. -compile_waivers uses the longer form, with an extra false before its placeholder.
		addDefinition(new ArgumentDefinition("-compile_waivers", false, false, true, false, "XML file", "Optional. Waive compilation errors using the waivers specified in the XML file. Waivers specified with this flag will have the highest precedence.", cmdOnlyFlags, null, false));

		addDefinition(new ArgumentDefinition("-ignore_build_config_errors", false, false, true, "", "Optional. Ignore build configuration errors.", cmdOnlyFlags, null, false));

		addDefinition(new ArgumentDefinition("-print_compile_waivers_info", false, false, true, "", "Optional. Prints how many problems each compile waiver has matched.", cmdOnlyFlags, null, false));

		addDefinition(new ArgumentDefinition("-print_all_compile_problems", false, false, true, "", "Optional. Print all compile problems. Does not include waived problems. Include waived problems if used with \"-print_compile_waivers_info\".", cmdOnlyFlags, null, false));

		addDefinition(new ArgumentDefinition("-ignore_compile_errors", false, false, true, "", "Optional. Ignore compile errors, disable printing of compilation errors and continue with linting.", cmdOnlyFlags, null, false));

		// The first set of -ruleset merges -cmd, -ruleset_editor, -list_unused_available_rules and
		// the two ruleset-only generators, but neither rule-pool generator. Its last set holds the
		// eight predefined ruleset switches, so these lists must grow together whenever a ruleset
		// switch is added.
		addDefinition(new ArgumentDefinition(rulesetOption, false, false, true, false, "XML file", "Set the XML ruleset file. Default value: Basic Rules ruleset.", Stream.of(cmdOnlyFlags, rulesetEditorFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(allOption, basicOption, complianceOption, deadCodeOption, nonStandardOption, performanceOption, rtlOption, uvmIeeeOption), false, "Include other rulesets in a single specified one to have separate rulesets run at the same time!"));
		// Each predefined ruleset switch lists -ruleset and the other seven switches in its last
		// set, never itself. Adding a ninth switch therefore means editing all nine definitions in
		// this block. Unlike -ruleset, these switches do not name -ruleset_editor in their first
		// set.
		addDefinition(new ArgumentDefinition(allOption, false, false, true, "", "Run the " + RulesetKind.VERISSIMO_ALL_UVM.toString() + " ruleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, basicOption, complianceOption, deadCodeOption, nonStandardOption, performanceOption, rtlOption, uvmIeeeOption), false));
		addDefinition(new ArgumentDefinition(basicOption, false, false, true, "", "Run the " + RulesetKind.VERISSIMO_BASIC_UVM.toString() + " ruleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, allOption, complianceOption, deadCodeOption, nonStandardOption, performanceOption, rtlOption, uvmIeeeOption), false));
		addDefinition(new ArgumentDefinition(complianceOption, false, false, true, "", "Run the " + RulesetKind.SV_UVM_COMPLIANCE.toString() + " ruleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, allOption, basicOption, deadCodeOption, nonStandardOption, performanceOption, rtlOption, uvmIeeeOption), false));
		addDefinition(new ArgumentDefinition(deadCodeOption, false, false, true, "", "Run the " + RulesetKind.VERISSIMO_DEAD_CODE.toString() + " ruleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, allOption, basicOption, complianceOption, nonStandardOption, performanceOption, rtlOption, uvmIeeeOption), false));
		addDefinition(new ArgumentDefinition(nonStandardOption, false, false, true, "", "Run " + RulesetKind.VERISSIMO_NON_STANDARD.toString() + " ruleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, allOption, basicOption, complianceOption, deadCodeOption, performanceOption, rtlOption, uvmIeeeOption), false));
		addDefinition(new ArgumentDefinition(performanceOption, false, false, true, "", "Run " + RulesetKind.VERISSIMO_PERFORMANCE.toString() + " ruleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, allOption, basicOption, complianceOption, deadCodeOption, nonStandardOption, rtlOption, uvmIeeeOption), false));
		addDefinition(new ArgumentDefinition(rtlOption, false, false, true, "", "Run the " + RulesetKind.VERISSIMO_RTL.toString() + " euleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, allOption, basicOption, complianceOption, deadCodeOption, nonStandardOption, performanceOption, uvmIeeeOption), false));
		addDefinition(new ArgumentDefinition(uvmIeeeOption, false, false, true, "", "Run the " + RulesetKind.VERISSIMO_UVM_IEEE.toString() + " ruleset.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, Set.of(genRulesetDocOption, genRulesetXmlOption)).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(rulesetOption, allOption, basicOption, complianceOption, deadCodeOption, nonStandardOption, performanceOption, rtlOption), false));
		// -ovm and -uvm name each other in their last set. Only -uvm sets the first boolean,
		// matching its help text that calls it the default.
		addDefinition(new ArgumentDefinition(ovmOption, false, false, true, "", "Run Verissimo XVM rules as OVM. If not specified -uvm will be used.", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, rulesetXmlFlags, rulesetDocFlags, rulesetEditorFlags).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(uvmOption), false));
		addDefinition(new ArgumentDefinition(uvmOption, true, false, true, "", "Run Verissimo XVM rules as UVM (default).", Stream.of(cmdOnlyFlags, listUnusedRulesFlags, rulesetXmlFlags, rulesetDocFlags, rulesetEditorFlags).flatMap(Set::stream).collect(Collectors.toSet()), Set.of(ovmOption), false));

		// Rule filters. -since and -label do not set the trailing boolean, while -run_rule does.
		// validate() treats any of the three as permission to combine -gen_ruleset_xml with
		// -ruleset.
		addDefinition(new ArgumentDefinition(sinceOption, false, false, false, "yyyy-MM-dd / MM.M.m", "Use only rules added since date yyyy-MM-dd or since version MM.M.m.", Stream.of(cmdOnlyFlags, rulesetXmlFlags, rulesetDocFlags, listUnusedRulesFlags).flatMap(Set::stream).collect(Collectors.toSet()), null, false));
		addDefinition(new ArgumentDefinition(labelOption, false, false, false, "labels", "Use Verissimo rules annotated with the specified labels.", Stream.of(cmdOnlyFlags, rulesetXmlFlags, rulesetDocFlags, listUnusedRulesFlags).flatMap(Set::stream).collect(Collectors.toSet()), null, false));
		addDefinition(new ArgumentDefinition(runRuleOption, false, false, false, "rule name", "Use only the rule with the given rule name from specified ruleset. Can be repeated.", Stream.of(cmdOnlyFlags, rulesetDocFlags, rulesetXmlFlags, listUnusedRulesFlags).flatMap(Set::stream).collect(Collectors.toSet()), null, true));

		// -waivers uses the longest form, like -ruleset: an extra false before the placeholder and
		// a closing note string after the trailing boolean.
		addDefinition(new ArgumentDefinition(waiversOption, false, false, true, false, "XML file", "XML waivers file.", cmdOnlyFlags, null, false, "Include other waivers in a single specified one to have separate waivers run at the same time!"));
		addDefinition(new ArgumentDefinition(manualChecksStatusOption, false, false, true, false, "XML file", "XML manual checks status file.", cmdOnlyFlags, null, false));

		// The two debug options name only -custom_rules in their first set, so they depend on it
		// rather than directly on -cmd.
		addDefinition(new ArgumentDefinition(customRulesOption, false, false, false, "jars", "Path to jars containing custom rules. See API docs.", Stream.of(cmdOnlyFlags, rulesetDocFlags).flatMap(Set::stream).collect(Collectors.toSet()), null, false));
		addDefinition(new ArgumentDefinition(debugCustomRulesOption, false, false, false, "class", "Name of the custom rule class to be debugged. Only use when -custom_rules is specified. See API docs.", Set.of(customRulesOption), null, false));
		addDefinition(new ArgumentDefinition(debugCustomRulesFromFilesOption, false, false, false, "files", "Path of the file containing custom rule class names to be debugged. Only use when -custom_rules is specified. See API docs.", Set.of(customRulesOption), null, false));

		// Timeout and dump options all tie to -cmd. parseThreadDumpRules() below takes the
		// interval, delay and rules strings that the javadoc example shows for the thread-dump
		// trio.
		addDefinition(new ArgumentDefinition(checkTimeoutOption, false, false, false, "seconds", "Set the timeout value of a check.", cmdOnlyFlags, null, false));
		addDefinition(new ArgumentDefinition(sessionTimeoutOption, false, false, false, "seconds", "Set the timeout value of the linting session, without building.", cmdOnlyFlags, null, false));
		addDefinition(new ArgumentDefinition(processTimeoutOption, false, false, false, "seconds", "Set the timeout value of the complete linting process, including building.", cmdOnlyFlags, null, false));
		addDefinition(new ArgumentDefinition(threadDumpRulesOption, false, false, false, "rules", "Comma separated list of rule names for which thread dumps will be generated.", cmdOnlyFlags, null, false));
		// Delay and interval name -thread_dump_rules as their first set. The defaults in their
		// help, 0ms and 200ms, are the same fallbacks parseThreadDumpRules() applies when a value
		// is null or empty.
		addDefinition(new ArgumentDefinition(threadDumpDelayOption, false, false, false, "milliseconds", "Set the delay before a rule will generate thread dumps. Default value: 0ms. Only use when -thread_dump_rules is specified.", Set.of(threadDumpRulesOption), null, false));
		addDefinition(new ArgumentDefinition(threadDumpIntervalOption, false, false, false, "milliseconds", "Set the interval of thread dumps for a rule. Default value: 200ms. Only use when -thread_dump_rules is specified.", Set.of(threadDumpRulesOption), null, false));
		addDefinition(new ArgumentDefinition(histogramDumpRulesOption, false, false, false, "rules", "Comma separated list of rule names for which histogram dumps will be generated.", cmdOnlyFlags, null, false));

		// validate() reads every value of -lang through parseLanguages(). An empty result fails
		// validation, and VHDL in the result is added to languageKinds.
		addDefinition(new ArgumentDefinition("-lang", false, false, false, "", "Enable support for the specified language. Only used to export the mixed design hierarchy. Available values: vlog, vhdl. Default value: vlog.", cmdOnlyFlags, null, false));

		// -prewaive_unchanged_files names -baseline_report as its first set.
		// reportUnexpectedArgument() prints a dedicated message when an unexpected token follows
		// it.
		addDefinition(new ArgumentDefinition(baselineReportOption, false, false, false, "directory", "Directory of the baseline HTML report.", cmdOnlyFlags, null, false));
		addDefinition(new ArgumentDefinition(prewaiveUnchangedFilesOption, false, false, true, "", "Pre-waives the unchanged files based on the baseline report.", Set.of(baselineReportOption), null, false));

		// The five lint-outcome options share one first set: -cmd, -compare_baseline,
		// -gen_custom_report and -gen_normalized_log. They also share guiModeFlags as their last
		// set. Of the five, only -fail_on_severity sets the fourth boolean to false, and
		// validate() limits its values to one entry from severityValues.
		addDefinition(new ArgumentDefinition(zeroExitOnLintFailuresOption, false, false, true, "", "Return exit code zero even if some checks fail. Non-zero exit code is returned only when an internal error occurs (execution exceptions or wrong arguments).", Stream.of(cmdOnlyFlags, compareBaselineFlags, reportOutputFlags).flatMap(Set::stream).collect(Collectors.toSet()), guiModeFlags, false));
		addDefinition(new ArgumentDefinition(failOnSeverityOption, false, false, false, "'error | warning | info'", "Fail if the result contains checks with severities equal or higher than the specified severity. Must be one of: error, warning, info. Default value: info.", Stream.of(cmdOnlyFlags, compareBaselineFlags, reportOutputFlags).flatMap(Set::stream).collect(Collectors.toSet()), guiModeFlags, false));
		addDefinition(new ArgumentDefinition(ignoreLintErrorsOption, false, false, true, "", "Ignore linter errors and disable printing of lint errors.", Stream.of(cmdOnlyFlags, compareBaselineFlags, reportOutputFlags).flatMap(Set::stream).collect(Collectors.toSet()), guiModeFlags, false));
		addDefinition(new ArgumentDefinition(ignoreLintWarningsOption, false, false, true, "", "Ignore linter warnings and disable printing of lint warnings.", Stream.of(cmdOnlyFlags, compareBaselineFlags, reportOutputFlags).flatMap(Set::stream).collect(Collectors.toSet()), guiModeFlags, false));
		addDefinition(new ArgumentDefinition(ignoreLintInfosOption, false, false, true, "", "Ignore linter infos and disable printing of lint infos.", Stream.of(cmdOnlyFlags, compareBaselineFlags, reportOutputFlags).flatMap(Set::stream).collect(Collectors.toSet()), guiModeFlags, false));

		// -gui and -vscode build the same last set: the five lint-outcome options plus four report
		// generators, nine names in all. Their first set pairs them with -cmd or -open_report.
		addDefinition(new ArgumentDefinition(guiOption, false, false, true, "", "Run Verissimo in GUI mode. By default Verissimo will be run in the DVT IDE for Eclipse.", Stream.of(cmdOnlyFlags, openReportFlags).flatMap(Set::stream).collect(Collectors.toSet()), Stream.concat(lintSeverityFlags.stream(), Stream.of(VerissimoArgumentsParser.genTxtReportOption, VerissimoArgumentsParser.genHtmlReportOption, VerissimoArgumentsParser.genCompareHtmlReportOption, VerissimoArgumentsParser.genCurrentHtmlReportOption)).collect(Collectors.toSet()), false));
		// The workspace options name -gui and -open_report in their first set and -vscode in their
		// last set. This matches their help text, which says to use them only when -vscode is
		// absent.
		addDefinition(new ArgumentDefinition(workspaceOption, false, false, true, false, "directory", "Directory of the eclipse workspace when running Verissimo in GUI Mode. Default value: dvt_verissimo_ws.XXXXX (temporary eclipse directory). Only use when -vscode is not specified.", Set.of(guiOption, openReportOption), Set.of(vscodeOption), false));
		addDefinition(new ArgumentDefinition(eclipseSpaceOption, false, false, false, "directory", "Directory of the Eclipse configuration and user area when running Verissimo in GUI Mode. Default value: /home/user/.eclipse. Only use when -vscode is not specified.", Set.of(guiOption, openReportOption), Set.of(vscodeOption), false));
		addDefinition(new ArgumentDefinition(vscodeOption, false, false, true, "", "Run Verissimo in the DVT IDE for VS Code.", Stream.of(cmdOnlyFlags, openReportFlags).flatMap(Set::stream).collect(Collectors.toSet()), Stream.concat(lintSeverityFlags.stream(), Stream.of(VerissimoArgumentsParser.genTxtReportOption, VerissimoArgumentsParser.genHtmlReportOption, VerissimoArgumentsParser.genCompareHtmlReportOption, VerissimoArgumentsParser.genCurrentHtmlReportOption)).collect(Collectors.toSet()), false));
		// The project options accept any of -gui, -vscode or -open_report in their first set.
		addDefinition(new ArgumentDefinition(noExitOption, false, false, true, "", "Do not exit until DVT IDE is closed. Only use when -gui or -vscode is specified. Not supported on Windows.", Set.of(guiOption, vscodeOption, openReportOption), null, false));
		addDefinition(new ArgumentDefinition(projectOption, false, false, true, false, "directory", "Directory of the project to be created when running Verissimo in GUI Mode. Default value: dvt_verissimo_project.XXXXX (temporary project directory). Only use when -gui or -vscode is specified.", Set.of(guiOption, vscodeOption, openReportOption), null, false));
		addDefinition(new ArgumentDefinition(projectNameOption, false, false, false, "name", "Name of the project to be created when running Verissimo in GUI Mode. Default value: project. Only use when -gui or -vscode is specified.", Set.of(guiOption, vscodeOption, openReportOption), null, false));
		addDefinition(new ArgumentDefinition(forceOption, false, false, true, "", "Overwrite existing project when running Verissimo in GUI Mode. Only use when one of -project, -project_name is specified.", Set.of(guiOption, vscodeOption, openReportOption), null, false));
		// The three web options name only -vscode in their first set.
		addDefinition(new ArgumentDefinition(webOption, false, false, true, "", "Starts a server, using the VSCodium Web Host, that displays the editor UI in browsers, accessible through a link provided in the output of the command. By default it listens on all interfaces and uses any available port. Only use when -vscode is specified.", Set.of(vscodeOption), null, false));
		addDefinition(new ArgumentDefinition(webLocalOption, false, false, true, "", "Binds the web host to localhost. Only use when -vscode is specified.", Set.of(vscodeOption), null, false));
		addDefinition(new ArgumentDefinition(webPortOption, false, false, false, "port", "Binds the web host to the <port> value, if available. Only use when -vscode is specified.", Set.of(vscodeOption), null, false));

		// -autocorrect and -autocorrect_all name each other in their last set. The follow-up
		// options accept either switch in their first set, except -autocorrect_rule, which names
		// only -autocorrect. -autocorrect_rule and -autocorrect_skip_sanity_checks set the
		// trailing boolean.
		addDefinition(new ArgumentDefinition(autocorrectOption, false, false, true, "", "Auto-correct failures for rules that have autocorrect enabled in the specified ruleset. To enable autocorrect for a rule that supports autocorrecting, either specify 'autocorrect=\"on\"' in the ruleset file or use the '-autocorrect_rule' argument followed by the name of the rule. This argument should be used when you wish to auto-correct only a set of specified rules from the ruleset. Cannot use this argument if '-autocorrect_all' is also used.", cmdOnlyFlags, Set.of(autocorrectAllOption), false));
		addDefinition(new ArgumentDefinition(autocorrectRuleOption, false, false, false, "rule name", "Enable autocorrect for a rule from the specified ruleset. Can be repeated. Only use when -autocorrect is specified.", Set.of(autocorrectOption), null, true));
		addDefinition(new ArgumentDefinition(autocorrectAllOption, false, false, true, "", "Auto-correct failures for all rules supporting autocorrect from the specified ruleset. Cannot use this argument if '-autocorrect' is also used.", cmdOnlyFlags, Set.of(autocorrectOption), false));
		addDefinition(new ArgumentDefinition(autocorrectRerunsOption, false, false, false, "number", "Maximum number of reruns when performing autocorrect. Only use when one of -autocorrect, -autocorrect_all is specified.", Set.of(autocorrectOption, autocorrectAllOption), null, false));
		addDefinition(new ArgumentDefinition(autocorrectSkipSanityChecksOption, false, false, false, "rule name", "Skip the sanity checks for the autocorrect of the specified rule. Can be repeated. Only use when one of -autocorrect, -autocorrect_all is specified.", Set.of(autocorrectOption, autocorrectAllOption), null, true));
		addDefinition(new ArgumentDefinition(autocorrectGenerateModifiedFilesOption, false, false, true, "", "Generate new files with the modified code instead of performing autocorrect directly on the original files. Only use when one of -autocorrect, -autocorrect_all is specified.", Set.of(autocorrectOption, autocorrectAllOption), null, false));
		// The files location names -autocorrect_generate_modified_files as its first set, not the
		// autocorrect switches themselves.
		addDefinition(new ArgumentDefinition(autocorrectFilesLocationOption, false, false, false, "directory", "Destination directory for the autocorrected files. Only use when -autocorrect_generate_modified_files is specified. Default value: current directory.", Set.of(autocorrectGenerateModifiedFilesOption), null, false));
		addDefinition(new ArgumentDefinition(autocorrectCheckoutOption, false, false, false, "perforce", "Checkout files using specified revision control system to enable editing when using autocorrect. Must be: perforce. Only use when one of -autocorrect, -autocorrect_all is specified.", Set.of(autocorrectOption, autocorrectAllOption), null, false));

		// The text report pairs with -cmd and carries guiModeFlags as its last set, the same
		// arrangement as the HTML generator below.
		addDefinition(new ArgumentDefinition(genTxtReportOption, false, false, true, "", "Print lint failures in the Verissimo output.", cmdOnlyFlags, guiModeFlags, false));

		addDefinition(new ArgumentDefinition(genHtmlReportOption, false, false, true, "", "Generate the HTML lint report.", cmdOnlyFlags, guiModeFlags, false));
		// The HTML report location accepts seven producers in its first set, among them -merge,
		// -diff and the compare and progress modes. It therefore applies to standalone report runs
		// as well as lint runs.
		addDefinition(new ArgumentDefinition(VerissimoArgumentsParser.htmlReportLocationOption, false, false, false, "directory", "Destination directory for the HTML lint report. Default value: current directory.", Set.of(genHtmlReportOption, diffOption, mergeOption, compareCurrentOption, compareBaselineOption, genProgressReportOption, genCustomReportOption), guiModeFlags, false));
		// -open_report has no first set and passes standaloneFlags, which contains it, as its last
		// set.
		addDefinition(new ArgumentDefinition(openReportOption, false, false, false, "directory", "Specify the HTML report location to open in DVT IDE.", null, standaloneFlags, false));
		// These three options accept either the full or the current HTML report generator in their
		// first set.
		addDefinition(new ArgumentDefinition(includeHtmlCodeOption, false, false, true, "", "Include the linted source code as HTML files in the generated lint report.", Set.of(genHtmlReportOption, genCurrentHtmlReportOption), null, false));
		addDefinition(new ArgumentDefinition(includeCodeDateOption, false, false, true, "", "Include the committer date in the generated lint report.", Set.of(genHtmlReportOption, genCurrentHtmlReportOption), null, false));
		addDefinition(new ArgumentDefinition(includeCreationDateOption, false, false, true, "", "Include the creation date of each failure in the generated lint report based on GIT, SVN or Perforce blame information or using the file's last modification date.", Set.of(genHtmlReportOption, genCurrentHtmlReportOption), null, false));
		// -info sets the trailing boolean and, unlike its neighbours, also accepts -diff and
		// -merge in its first set.
		addDefinition(new ArgumentDefinition(infoOption, false, false, false, "mapping", "Place a 'key=value' annotation on all hits from a generated HTML report, in order to create filters based on them after a merge of reports.", Set.of(genHtmlReportOption, genCurrentHtmlReportOption, diffOption, mergeOption), null, true));
		addDefinition(new ArgumentDefinition(genCurrentHtmlReportOption, false, false, true, "", "Generate the current HTML lint report. Only use when -baseline_report is specified.", cmdOnlyFlags, guiModeFlags, false));
		addDefinition(new ArgumentDefinition(currentHtmlReportLocationOption, false, false, false, "directory", "Destination directory for the current HTML lint report. Default value: current directory.", Set.of(genCurrentHtmlReportOption), null, false));
		// The compare report names -baseline_report as its first set and guiModeFlags as its last
		// set. Its location option in turn depends on it.
		addDefinition(new ArgumentDefinition(genCompareHtmlReportOption, false, false, true, "", "Generate the HTML compare report between baseline html report and current lint report. Only use when -baseline_report is specified.", Set.of(baselineReportOption), guiModeFlags, false));
		addDefinition(new ArgumentDefinition(compareHtmlReportLocationOption, false, false, false, "directory", "Destination directory for the compare HTML lint report. Default value: current directory.", Set.of(genCompareHtmlReportOption), null, false));
		// -merge and -diff set the trailing boolean, have no first set and carry standaloneFlags
		// as their last set.
		addDefinition(new ArgumentDefinition(mergeOption, false, false, false, "directory", "Directory of the HTML report to be merged with reports specified by subsequent 'merge' arguments. Must be repeated.", null, standaloneFlags, true));
		addDefinition(new ArgumentDefinition(diffOption, false, false, false, "directory", "Directory of the HTML report to be diffed with reports specified by subsequent 'diff' arguments. Must be repeated.", null, standaloneFlags, true));

		// -compare_baseline names -compare_current in its first set, and -compare_current names
		// -compare_baseline in its own. Only -compare_baseline also carries standaloneFlags as its
		// last set.
		addDefinition(new ArgumentDefinition(compareBaselineOption, false, false, false, "directory", "Directory of the baseline HTML report to be compared with the current report specified by the 'compare_current' argument.", Set.of(compareCurrentOption), standaloneFlags, false));
		addDefinition(new ArgumentDefinition(compareCurrentOption, false, false, false, "directory", "Directory of the current HTML report to be compared with the baseline report specified by the 'compare_baseline' argument.", compareBaselineFlags, null, false));
		// The stream merge of the single compareBaselineFlags set yields the same one element,
		// -compare_baseline. -map sets the trailing boolean.
		addDefinition(new ArgumentDefinition(mapOption, false, false, false, "mapping", "Create a mapping between linted files from current and baseline reports. The mapping has the format 'type+current_report_path_pattern=baseline_report_path_pattern', where the type is one of PERL or SIMPLE. Default value for type: PERL.", Stream.of(compareBaselineFlags).flatMap(Set::stream).collect(Collectors.toSet()), null, true));

		// The progress report has no first set and carries standaloneFlags as its last set. Its
		// help asks for at least one of -parent_folder or -report_folder, and both of those set
		// the trailing boolean.
		addDefinition(new ArgumentDefinition(genProgressReportOption, false, false, true, "", "Generate the HTML Progress Report with all the given HTML Reports. At least one of " + VerissimoArgumentsParser.parentFolderOption + " or multiple " + VerissimoArgumentsParser.reportFolderOption + " must be specified.", null, standaloneFlags, false));
		addDefinition(new ArgumentDefinition(VerissimoArgumentsParser.parentFolderOption, false, false, false, "directory", "Directory that contains HTML reports which are used to generate the HTML Progress Report.", Set.of(genProgressReportOption), null, true));
		addDefinition(new ArgumentDefinition(VerissimoArgumentsParser.reportFolderOption, false, false, false, "directory", "Name of the HTML report directory used to generate the HTML Progress Report. Can be repeated.", Set.of(genProgressReportOption), null, true));
		addDefinition(new ArgumentDefinition(progressNameOption, false, false, false, "name", "Customize the name of the generated HTML Progress Report.", Set.of(genProgressReportOption), null, false));
		// -body_only sets the first boolean, as do -uvm and -lic_queue.
		addDefinition(new ArgumentDefinition(bodyOnlyOption, true, false, true, "", "Removes header and footer from HTML Progress Report.", Set.of(genProgressReportOption), null, false));

		// Custom reports accept -cmd, -merge, -diff, -compare_baseline or -html_report_location in
		// their first set, and the option sets the trailing boolean.
		addDefinition(new ArgumentDefinition(genCustomReportOption, false, false, false, "FTL file", "Generate a custom report using the user-defined specified template or the predefined template name. Available values for <predefined template name> are: FAILURES_TEXT, FAILURES_JSON, FAILURES_XML, LINTED_FILES_TEXT, AUTOCORRECT_EDITS_TEXT, WAIVED_FAILURES_CSV, AVAILABLE_CHECKS_CSV, CHECKS_JSON, AUTOCORRECT_MODIFIED_FILES_SH, PERFORMANCE_STATS_TEXT, NORMALIZED_LOG. Can be repeated.", Stream.of(cmdOnlyFlags, mergeFlags, diffFlags, compareBaselineFlags, Set.of(VerissimoArgumentsParser.htmlReportLocationOption)).flatMap(Set::stream).collect(Collectors.toSet()), null, true));
		addDefinition(new ArgumentDefinition(genNormalizedLogOption, false, false, true, "", "Generate a log file that excludes volatile information that can vary from run to run, such as time related information.", cmdOnlyFlags, null, false));
		// The location and filter options accept either the custom report or the normalized log
		// through reportOutputFlags.
		addDefinition(new ArgumentDefinition(customReportLocationOption, false, false, false, "directory", "Destination directory for the custom lint report. Default value: current directory.", reportOutputFlags, null, false));
		addDefinition(new ArgumentDefinition(normalizedLogLocationOption, false, false, false, "directory", "Destination directory for the normalized log file. Default value: current directory.", reportOutputFlags, null, false));
		addDefinition(new ArgumentDefinition(filterPathOption, false, false, false, "path", "Add an user-defined path to be filtered in the custom report model.", reportOutputFlags, null, true));

		// Template generation has no first set, carries standaloneFlags as its last set and sets
		// the trailing boolean.
		addDefinition(new ArgumentDefinition(genCustomReportFtlOption, false, false, false, "name", "Generate a custom report template using the specified option. Available values are: FAILURES_TEXT, FAILURES_JSON, FAILURES_XML, LINTED_FILES_TEXT, AUTOCORRECT_EDITS_TEXT, WAIVED_FAILURES_CSV, AVAILABLE_CHECKS_CSV, CHECKS_JSON, AUTOCORRECT_MODIFIED_FILES_SH, PERFORMANCE_STATS_TEXT. Can be repeated.", null, standaloneFlags, true));

		// The rule-listing and documentation modes have no first set, and their last sets are
		// built from the standalone groups. -list_unused_available_rules leaves out its own group
		// and the doc and XML groups. validate() then rejects only its pairing with a rule-pool
		// generator or with -all.
		addDefinition(new ArgumentDefinition(listUnusedAvailableRulesOption, false, false, true, "", "List available rules not used in current ruleset.", null, Stream.of(cmdOnlyFlags, openReportFlags, progressReportFlags, mergeFlags, diffFlags, compareBaselineFlags, genCustomReportFtlFlags, rulesetEditorFlags, versionFlags, helpFlags).flatMap(Set::stream).collect(Collectors.toSet()), false));
		// The rule-pool generators add -ruleset to their last set, and the ruleset variants below
		// do not. -gen_ruleset_doc and -gen_ruleset_xml can therefore appear with -ruleset, and
		// -ruleset names them in its first set.
		addDefinition(new ArgumentDefinition(genRulepoolDocOption, false, false, true, "", "Generate the HTML documentation with all available rules.", null, Stream.of(cmdOnlyFlags, openReportFlags, progressReportFlags, mergeFlags, diffFlags, compareBaselineFlags, genCustomReportFtlFlags, rulesetDocFlags, rulesetXmlFlags, rulesetEditorFlags, versionFlags, helpFlags, Set.of(rulesetOption)).flatMap(Set::stream).collect(Collectors.toSet()), false));
		addDefinition(new ArgumentDefinition(genRulesetDocOption, false, false, true, "", "Generate the HTML documentation with all the rules from the specified ruleset.", null, Stream.of(cmdOnlyFlags, openReportFlags, progressReportFlags, mergeFlags, diffFlags, compareBaselineFlags, genCustomReportFtlFlags, rulesetDocFlags, rulesetXmlFlags, rulesetEditorFlags, versionFlags, helpFlags).flatMap(Set::stream).collect(Collectors.toSet()), false));
		addDefinition(new ArgumentDefinition(genRulepoolXmlOption, false, false, true, "", "Generate the XML ruleset with all available rules.", null, Stream.of(cmdOnlyFlags, openReportFlags, progressReportFlags, mergeFlags, diffFlags, compareBaselineFlags, genCustomReportFtlFlags, rulesetDocFlags, rulesetXmlFlags, rulesetEditorFlags, versionFlags, helpFlags, Set.of(rulesetOption)).flatMap(Set::stream).collect(Collectors.toSet()), false));
		addDefinition(new ArgumentDefinition(genRulesetXmlOption, false, false, true, "", "Generate the XML ruleset with all the rules from the specified predefined ruleset.", null, Stream.of(cmdOnlyFlags, openReportFlags, progressReportFlags, mergeFlags, diffFlags, compareBaselineFlags, genCustomReportFtlFlags, rulesetDocFlags, rulesetXmlFlags, rulesetEditorFlags, versionFlags, helpFlags).flatMap(Set::stream).collect(Collectors.toSet()), false));
		// -rulepool_xml_include depends on either XML generator through rulesetXmlFlags. It is the
		// only option here whose placeholder is empty while its fourth boolean is false.
		addDefinition(new ArgumentDefinition(rulepoolXmlIncludeOption, false, false, false, "", "Specify which rule attributes should be displayed in the generated XML ruleset. Must be a comma separated list of: complete_rule_info,name,title,severity,disable,description,parameters,commented_parameters,parameters_info.", rulesetXmlFlags, null, false));
		// The ruleset editor has no first set and carries standaloneFlags, which contains it, as
		// its last set.
		addDefinition(new ArgumentDefinition(rulesetEditorOption, false, false, true, "", "Generate the ruleset editor. The Ruleset Editor is a HTML file which can be opened in Eclipse, VS Code or any browser.", null, standaloneFlags, false));

		// -dry_run names only -help and -version in its last set. isCompileOnly() and
		// isAutoDetectDisabled() both test for its presence.
		addDefinition(new ArgumentDefinition(dryRunOption, false, false, true, "", "Execute a dry run of the verissimo.sh command. Arguments are validated, however the command is not performed.", null, Set.of("-help", "-version"), false));

		// The heap and stack size options tie to -cmd, and their help gives the size syntax.
		addDefinition(new ArgumentDefinition("-heap_size", false, false, false, "size", "Optional. Set the Java heap size (syntax is <N>[g|G|m|M|k|K]). Default is 3072m.", cmdOnlyFlags, null, false));
		addDefinition(new ArgumentDefinition("-stack_size", false, false, false, "size", "Optional. Set the Java thread stack size (syntax is <N>[g|G|m|M|k|K]). Default is 4m.", cmdOnlyFlags, null, false));
		// The license queue options have no first set and name only -help and -version in their
		// last set, the same arrangement as -dry_run.
		addDefinition(new ArgumentDefinition("-lic_queue", true, false, true, "", "Deprecated (always on). Optional. Wait in the license queue when a license is not available.", null, Set.of("-help", "-version"), false));
		addDefinition(new ArgumentDefinition("-license_queue_timeout", false, false, false, "timeout", "Optional. Maximum time in seconds to wait in queue for a license when one is not available.", null, Set.of("-help", "-version"), false));

		// -version and -help each carry standaloneFlags as their last set, and that set contains
		// both of them.
		addDefinition(new ArgumentDefinition("-version", false, false, true, "", "Print version and exit.", null, standaloneFlags, false));
		addDefinition(new ArgumentDefinition("-help", false, false, true, "", "Print help and exit.", null, standaloneFlags, false));
	}

	/**
	 * The rules run in order and stop at the first failure. Every failing rule below the language
	 * step logs its own message through forceLogInvocationError before returning false. The base
	 * validation runs first, so the rules here only see input that the inherited checks accepted.
	 */
	@Override
	protected boolean validate() {
		if (!super.validate()) {
			return false;
		}

		// A null result from parseLanguages leaves languageKinds as VLOG alone. An empty result
		// fails validation with no message from this method.
		var languages = parseLanguages(getValues("-lang"));
		if (languages != null) {
			if (languages.isEmpty()) {
				return false;
			}
			// VLOG is never removed, so '-lang vhdl' leaves the set as {VLOG, VHDL}. This is the
			// only method here that adds VHDL.
			if (languages.contains(LanguageKind.VHDL)) {
				languageKinds.add(LanguageKind.VHDL);
			}
		}

		// Presence of an option is tested as a non-null first value. For example,
		// '-gen_ruleset_xml -ruleset my.xml' fails here. Adding '-run_rule R', -since, -label or
		// -list_unused_available_rules lets it through.
		if ((((getFirstValue(genRulesetXmlOption) != null) && (getFirstValue(rulesetOption) != null)) && (getFirstValue(VerissimoArgumentsParser.listUnusedAvailableRulesOption) == null)) && (((getFirstValue(sinceOption) == null) && (getFirstValue(labelOption) == null)) && (getFirstValue(runRuleOption) == null))) {
			DVTLogger.INSTANCE.forceLogInvocationError("The following arguments can not be used together: " + genRulesetXmlOption + ", " + rulesetOption + ", unless one of " + VerissimoArgumentsParser.listUnusedAvailableRulesOption + ", " + sinceOption + ", " + labelOption + ", " + runRuleOption + " is also specified.");
			return false;
		}

		// When both rule-pool generators are given, the message names -gen_rulepool_xml, because
		// the ternary tests that one first.
		if ((getFirstValue(VerissimoArgumentsParser.listUnusedAvailableRulesOption) != null) && ((getFirstValue(genRulepoolXmlOption) != null) || (getFirstValue(genRulepoolDocOption) != null))) {
			DVTLogger.INSTANCE.forceLogInvocationError("The following arguments can not be used together: " + VerissimoArgumentsParser.listUnusedAvailableRulesOption + ", " + ((getFirstValue(genRulepoolXmlOption) != null) ? genRulepoolXmlOption : genRulepoolDocOption) + ".");
			return false;
		}

		// This check is kept separate from the one above so that its message names -all.
		if ((getFirstValue(VerissimoArgumentsParser.listUnusedAvailableRulesOption) != null) && (getFirstValue(allOption) != null)) {
			DVTLogger.INSTANCE.forceLogInvocationError("The following arguments can not be used together: " + VerissimoArgumentsParser.listUnusedAvailableRulesOption + ", " + allOption + ".");
			return false;
		}

		// -silent and -log are looked up by name like the options defined here. With -silent set,
		// -gen_txt_report passes only when -log is also given.
		if ((getFirstValue("-silent") != null) && ((getFirstValue(VerissimoArgumentsParser.genTxtReportOption) != null) && (getFirstValue("-log") == null))) {
			DVTLogger.INSTANCE.forceLogInvocationError("The following arguments can not be used together: -silent, " + VerissimoArgumentsParser.genTxtReportOption + ", unless -log is also specified.");
			return false;
		}

		// The loop visits every definition but acts only on -fail_on_severity. A values entry that
		// is missing, or whose list is null, is skipped, so omitting the option passes.
		for (var definition : definitions.values()) {
			if (VerissimoArgumentsParser.failOnSeverityOption.equals(definition.name)) {
				var value = values.get(definition.name);
				if ((value != null) && (value.values != null)) {
					// For example, '-fail_on_severity error -fail_on_severity info' collects two
					// values and is rejected here.
					if (value.values.size() > 1) {
						DVTLogger.INSTANCE.forceLogInvocationError("Too many values specified for argument " + definition.name + ".");
						return false;
					}
					// Only the first value is checked, and after the size test it is the only one.
					// 'warning' passes; 'Warning' and 'fatal' fail.
					if (!VerissimoArgumentsParser.severityValues.contains(value.values.get(0))) {
						DVTLogger.INSTANCE.forceLogInvocationError(" '" + value.values.get(0) + "' severity specified for argument " + definition.name + " does not exist.");
						return false;
					}
				}
			}
		}
		// Reaching this line means every cross-option rule passed, and languageKinds already
		// reflects -lang.
		return true;
	}

	@Override
	protected void reportUnexpectedArgument(String[] args, int pos) {
		// pos 0 has no previous token, and this test keeps the code from reading args[-1]. A
		// previous token without a dash goes straight to the base report below.
		if ((pos != 0) && args[pos - 1].startsWith("-")) {
			var definition = definitions.get(args[pos - 1]);
			// A dash-prefixed token that is not a registered option gets the base report, and the
			// method returns.
			if (definition == null) {
				super.reportUnexpectedArgument(args, pos);
				return;
			}
			// The switch has a single case. Any other known option drops out of it to the base
			// report below.
			switch (definition.name) {
				case VerissimoArgumentsParser.prewaiveUnchangedFilesOption -> {
					DVTLogger.INSTANCE.forceLogInvocationError("'prewaive_unchanged_files' called with argument, use '" + VerissimoArgumentsParser.baselineReportOption
							+ " <path> " + VerissimoArgumentsParser.prewaiveUnchangedFilesOption + "' to get a prewaived changes report.");
					// Returning here keeps the base message from being printed in addition to the
					// dedicated one.
					return;
				}
			}
		}
		super.reportUnexpectedArgument(args, pos);
	}

	@Override
	public boolean isCompileOnly() {
		var value = values.get(VerissimoArgumentsParser.dryRunOption);
		return (value != null) && (value.values != null);
	}

	@Override
	public boolean isAutoDetectDisabled() {
		var value = values.get(VerissimoArgumentsParser.dryRunOption);
		if ((value != null) && (value.values != null)) {
			// The OK default is overwritten either by the call's result or in a catch block.
			int ret = VerissimoReturnCode.OK.getCode();
			try {
				DVTLogger.INSTANCE.logToOutput("Starting Dry Run...");
				ret = verissimoMain.runReportCommands();
			} catch (XMLException e) {
				ret = VerissimoReturnCode.INTERNAL_ERROR.getCode();
				VerissimoUtils.INSTANCE.handleXMLException(e);
			} catch (Throwable e) {
				ret = VerissimoReturnCode.INTERNAL_ERROR.getCode();
				DVTLogger.INSTANCE.logError(e);
			}

			if (ret == VerissimoReturnCode.OK.getCode()) {
				DVTLogger.INSTANCE.logToOutput("Dry Run finished with no internal issues.");
				return true;
			} else {
				DVTLogger.INSTANCE.logToOutput("Dry Run finished with issues, check the printed errors.");
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean autoConfigure() {
		return true;
	}

	/**
	 * Example of format: -thread_dump_rules Rule1,Rule2,RuleN -thread_dump_interval 200 -thread_dump_delay 5000. The interval and delay are in milliseconds. The default interval is 200ms and the default delay is 0ms.
	 *
	 * @return a map for the threaded rules, where the key is the rule name and the pair has as first value the interval and as second the delay.
	 */
	public static Map<String, DVTPair<Integer, Integer>> parseThreadDumpRules(String intervalArg, String delayArg, String rulesArg) {
		// Returns a new mutable map, which stays empty for a null or empty rulesArg. For example,
		// rules 'A, B' with a null interval and a delay of '5000' give {A=(200,5000),
		// B=(200,5000)}.
		var result = new HashMap<String, DVTPair<Integer, Integer>>();
		if ((rulesArg == null) || rulesArg.isEmpty()) {
			return result;
		}

		// The interval and delay are parsed before any rule is added. A non-numeric value such as
		// '2s' therefore throws before the loop, and the method logs the error and returns an
		// empty map.
		try {
			int interval = (intervalArg != null) && !intervalArg.isEmpty()
					? Integer.parseInt(intervalArg)
					: 200;

			int delay = (delayArg != null) && !delayArg.isEmpty()
					? Integer.parseInt(delayArg)
					: 0;

			var parts = DVTStringUtil.split2(DVTStringUtil.commaPattern, rulesArg);
			for (int i = 0; i < parts.length; i++) {
				// Every rule gets the same interval and delay pair. Names are trimmed, so ' A' and
				// 'A' fall on one key, and a repeated name keeps a single entry.
				result.put(parts[i].trim(), new DVTPair<>(interval, delay));
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;

	}

	/**
	 * Parses comma-separated rule labels into a Set of {@link RuleLabel}.
	 *
	 * @return a set of rule labels.
	 * @throws IllegalArgumentException if a label does not exist in the {@link RuleLabel} enum.
	 */
	public static Set<RuleLabel> parseRuleLabels(String labelsArg) throws IllegalArgumentException {
		var result = new LinkedHashSet<RuleLabel>(); // Preserves order, but prevents duplicates
		// Null or empty input returns the empty set without any error.
		if ((labelsArg == null) || labelsArg.isEmpty()) {
			return result;
		}

		// Unlike the other two helpers, this one splits with String.split on the pattern's text
		// and catches nothing, so an unknown label reaches the caller as the
		// IllegalArgumentException thrown below.
		var parts = labelsArg.split(DVTStringUtil.commaPattern.toString());

		for (int i = 0; i < parts.length; i++) {
			// For example, 'a, b, a' with both labels known yields [a, b] in first-seen order. A
			// single unknown label throws, and no partial set is returned.
			var label = RuleLabel.valueOfString(parts[i].trim());
			if (label == null)
				throw new IllegalArgumentException("ERROR: The label '" + parts[i].trim() + "' does not exist, please provide valid rule labels!");
			else
				result.add(label);
		}
		return result;
	}

	public static Set<String> parseCommaSeparatedSet(String listArg) {
		// A HashSet, so the input order is not kept, and trimming makes ' x' and 'x' one entry. A
		// failure while splitting is logged, and whatever was added before it is returned.
		Set<String> result = new HashSet<>();
		if ((listArg == null) || listArg.isEmpty()) {
			return result;
		}

		try {
			var parts = DVTStringUtil.split2(DVTStringUtil.commaPattern, listArg);
			for (int i = 0; i < parts.length; i++) {
				result.add(parts[i].trim());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	/**
	 * Returns the enabled languages: VLOG always, plus VHDL when it was requested through -lang.
	 */
	public Set<LanguageKind> getLanguageKinds() {
		// Call this after validate(), the only method here that adds VHDL to the set.
		return languageKinds;
	}

}
