package ro.evvono.dvt.buildconfig;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;

public interface IBuildConfigParserConstants {
	/**
	 * The option text that turns on defining everything; parsing code compares arguments against
	 * this exact lowercase string.
	 */
	String DEFINE_ALL_OPTION = "-defineall";

	public enum PathType {
		FILE, DIR
	}

	/**
	 * Tells the parser which occurrence wins when a directive appears more than once in a file;
	 * directives that choose NONE here manage their own repeated values.
	 */
	public enum MultipleOccurencesStrategy {
		/** take the value of last occurance of this directive in the file */
		TAKE_LAST,
		/** take the value of first occurance of this directive in the file */
		TAKE_FIRST,
		/** error if the directive appears multiple times in a file */
		ERROR,
		NONE;
	}

	/**
	 * Lists from Arrays.asList have a fixed size: set works, but add or remove throws
	 * UnsupportedOperationException, so code that needs a different language set must copy the
	 * list first.
	 */
	public static final List<LanguageKind> allLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.E,
	        LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.PSS, LanguageKind.SLN, LanguageKind.MSDL });

	/**
	 * This list holds only VLOG; the Verissimo and VIP waiver directives use it to limit
	 * themselves to that language.
	 */
	public static final List<LanguageKind> verilogLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.VLOG });

	/**
	 * The directives below share one pattern: the name is the text written after the leading '+',
	 * the default is used when the directive is absent, and the language list limits where it
	 * applies.
	 */
	public static class Directive {
		/**
		 * Static key names kept next to the directive definitions, not settings of any single
		 * directive.
		 */
		public static final String tokenKey = "_TOKEN_KEY";
		public static final String reparseTextKey = "_REPARSE_TEXT_KEY";

		protected String name;

		protected boolean elaborationOnly;

		/**
		 * A directive is built by chaining "with" calls on a fresh instance; each constant here is
		 * a shared static, so its settings are fixed when the class loads and every caller sees
		 * the same object.
		 */
		public static final Directive autoSnpsVipWaivers = new Directive().withName("dvt_auto_snps_vip_waivers").withDefaultValue(false).withLanguages(IBuildConfigParserConstants.verilogLanguages).withExperimental(true).withDescription("Generate and load .dvt/auto_snps_vip_waivers.xml file. It contains waivers for problems commonly encountered when working with encrypted Synopsis VIPs.");

		/**
		 * The list of possible values is built from the enum constants when the class loads, so
		 * adding an enum constant also updates this help text without any edit here.
		 */
		public static final Directive profileDirective = new Directive().withName("dvt_profile").withDefaultValue(new DVTThreadDumpCollectorAttributes()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDescription("Use +dvt_profile+<name>[+<name>...][+<period_ms>] to collect thread dumps for specific named actions that the tool performs.\n"+
		                                                                                                                                                                                                                     "The interval between thread dumps (period) can also be specified as the last argument of the directive, in milliseconds. If not specified, the period defaults to 500ms.\n"+
		                                                                                                                                                                                                                     "For example, to profile ELAB phase at 200ms period and UNEL at 300ms use +dvt_profile+ELAB+200 +dvt_profile+UNEL+300.\n"+
		                                                                                                                                                                                                                     "Possible values:" +
		                                                                                                                                                                                                                             Arrays.asList(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.values()).stream().map(Enum::toString).collect(Collectors.joining(", ")) +
		                                                                                                                                                                                                                             ". "

		                                                                                      );

		/**
		 * The default list holds the threshold first and the interval second, 2000 then 500
		 * milliseconds, matching the order of the two arguments in the directive text.
		 */
		public static final Directive profileIncrementalDirective = new Directive()
		        .withName("dvt_profile_incremental")
		        .withDefaultValue(List.of(2000, 500))
		        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
		        .withDescription("+dvt_profile_incremental+<threshold>+<interval>. \n\nCollect thread dumps if incremental compilation takes more than <threshold> milliseconds. \n\nThe interval between thread dumps is <interval> milliseconds. \n\nIf not specifed, the interval defaults to 500ms, and the threshold to 2 seconds.");

		/**
		 * The default is one shared list instance; the _add and _clear forms named in the
		 * description act on a list of this kind rather than replacing a single string.
		 */
		public static final Directive profileParserDirective = new Directive()
		        .withName("dvt_profile_parser")
		        .withDefaultValue(new AdditiveValueStringList())
		        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
		        .withPathType(PathType.FILE)
		        .withDescription("+dvt_profile_parser+<simple_pattern>.\n"+
		                         "Collect thread dumps during parsing for file full paths that match the specified pattern.\n"+
		                         "Use +dvt_profile_parser_add+<simple_pattern> to specify additional file paths.\n"+
		                         "Use +dvt_profile_parser_clear to clear the list of file paths.\n"+
		                         "A pattern can use the wildcards * (any character sequence) and ? (any character)."
		        );

		public static final Directive disableProfileElabDirective = new Directive().withName("dvt_disable_profile_elab")
		        .withDefaultValue(false)
		        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL));

		public static final Directive enableElaborationIncrementalDirective = new Directive()
		        .withName("dvt_enable_elaboration_incremental")
		        .withDefaultValue(IncrementalElaborationKind.ADAPTIVE)
		        .withDescription("Configure the type of elaboration performed after an incremental build.\n"+
		                         "+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.NONE  +" - no elaboration is performed. The design hierarchy and design problems can become obsolete.\n" +
		                         "+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.ADAPTIVE   + " - based on the incremental delta, only relevant parts of the design hierarchy are reevaluated. If the changes are too great, a notification appears that asks for FULL elaboration.\n" +
		                         "+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.FULL  + " - the full elaboration of the design is performed. To be used only when the increase in the incremental duration is acceptable.\n")

		        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
		        .withRequiresRestart(false);

		/**
		 * The default is fixed once, when the class initializes: it is true only if the test mode
		 * or the logger's debug mode is already on at that moment, and later changes to either do
		 * not affect it.
		 */
		public static final Directive enableElaborationEmptyTopsDirective = new Directive()
		        .withName("dvt_enable_elaboration_empty_tops")
		        .withDefaultValue(TestHelper.isTestMode() || DVTLogger.INSTANCE.isDebugMode())
		        .withDescription("Enable elaboration of a top module without any local instances or generate blocks.")
		        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
		        .withRequiresRestart(false);

		public static final Directive unelaboratedCompileChecksDirective = new Directive()
		        .withName("dvt_unelaborated_compile_checks")
		        .withDefaultValue(UnelaboratedChecksKind.DISCRETE)
		        .withDescription("In order to speed-up full compilation, you can choose to restrict functionality and checking in the unelaborated part of the design.\n"+
		                         "This directive controls the scope of the unelaborated design build checks and functionality:\n"+
		                         "+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.NONE  +" - functionality and checking in the unelaborated modules and unelaborated local generate blocks is limited.\n" +
		                         "+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.GENERATE_BLOCKS  +" - functionality and checking in all unelaborated modules is limited.\n" +
		                         "+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.DISCRETE   + " - functionality and checking in the unelaborated modules found in library files is limited.\n" +
		                         "+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.FULL   + " - functionality and checking is not limited in the unelaborated code.\n")
		        .withLanguages(Arrays.asList(LanguageKind.VLOG))
		        .withRequiresRestart(false);

		public static final Directive disableUnelaboratedPackageConstantsDirective = new Directive()
        .withName("dvt_unelaborated_disable_package_constants")
        .withDefaultValue(false)
        .withDescription("Disable unelaborated package checking.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationSkipModulesDirective = new Directive()
        .withName("dvt_elaboration_skip_modules")
        .withDefaultValue("")
        .withDescription("Skip elaboration of an instance based on design name.\n"+
        				 "Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n"+
        				 "Elaboration tops cannot be skipped.\n"+
        				 "+dvt_elaboration_skip_modules+<simple_pattern>     - the design name matches the specified pattern." + "\n"+
        				 "+dvt_elaboration_skip_modules+not+<simple_pattern> - the design name does not match the specified pattern." + "\n"+
        				 "Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationSkipPathsDirective = new Directive()
        .withName("dvt_elaboration_skip_paths")
        .withDefaultValue("")
        .withDescription("Skip elaboration of an instance based on design file absolute path.\n"+
        				 "Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n"+
        				 "Elaboration tops cannot be skipped.\n"+
        				 "+dvt_elaboration_skip_paths+<simple_pattern>     - the file path matches the specified pattern." + "\n"+
        				 "+dvt_elaboration_skip_paths+not+<simple_pattern> - the file path does not match the specified pattern." + "\n"+
        				 "Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern.")
        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationSkipInstancesDirective = new Directive()
        .withName("dvt_elaboration_skip_instances")
        .withDefaultValue("")
        .withDescription("Skip elaboration of an instance based on hierarchical path.\n"+
        				 "Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n"+
        				 "Elaboration tops cannot be skipped.\n"+
        				 "+dvt_elaboration_skip_instances+<simple_pattern>     - the hierarchical path matches the specified pattern." + "\n"+
        				 "+dvt_elaboration_skip_instances+not+<simple_pattern> - the hierarchical path does not match the specified pattern." + "\n"+
        				 "Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern.")
        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationBboxModulesDirective = new Directive()
        .withName("dvt_elaboration_bbox_modules")
        .withDefaultValue("")
        .withDescription("Black box an instance based on design name.\n"+
        				 "Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n"+
        				 "Elaboration tops cannot be black boxed.\n"+
        				 "+dvt_elaboration_bbox_modules+<simple_pattern>     - the design name matches the specified pattern." + "\n"+
        				 "+dvt_elaboration_bbox_modules+not+<simple_pattern> - the design name does not match the specified pattern." + "\n"+
        				 "Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationBboxPathsDirective = new Directive()
        .withName("dvt_elaboration_bbox_paths")
        .withDefaultValue("")
        .withDescription("Black box an instance based on design file absolute path.\n"+
        				 "Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n"+
        				 "Elaboration tops cannot be black boxed.\n"+
        				 "+dvt_elaboration_bbox_paths+<simple_pattern>     - the file path matches the specified pattern." + "\n"+
        				 "+dvt_elaboration_bbox_paths+not+<simple_pattern> - the file path does not match the specified pattern." + "\n"+
        				 "Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern.")
        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationBboxInstancesDirective = new Directive()
        .withName("dvt_elaboration_bbox_instances")
        .withDefaultValue("")
        .withDescription("Black box an instance based on hierarchical path.\n"+
        				 "Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n"+
        				 "Elaboration tops cannot be black boxed.\n"+
        				 "+dvt_elaboration_bbox_instances+<simple_pattern>     - the hierarchical path matches the specified pattern." + "\n"+
        				 "+dvt_elaboration_bbox_instances+not+<simple_pattern> - the hierarchical path does not match the specified pattern." + "\n"+
        				 "Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern.")
        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationSkipLongExpressionsDirective = new Directive()
        .withName("dvt_elaboration_skip_long_expressions")
        .withDefaultValue(false)
        .withDescription("Skip evaluation of long expressions during elaboration.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(true);

		public static final Directive elaborationFilterWidthMismatchDirective = new Directive()
        .withName("dvt_elaboration_filter_width_mismatch")
        .withDefaultValue(true)
        .withDescription("Filter width mismatch warnings in the following cases: right-hand side assignment operators, UVM/OVM field automation macros, UVM/OVM bitvector typedefs (e.g. 'uvm_bitstream_t') operands, truncation and padding safe decimal numbers.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG))
        .withRequiresRestart(false);

		public static final Directive elaborationSkipDefparamsDirective = new Directive()
        .withName("dvt_elaboration_skip_defparams")
        .withDefaultValue(false)
        .withDescription("Skip defparam assignments during elaboration.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationDebugDirective = new Directive()
        .withName("dvt_elaboration_debug")
        .withDefaultValue(new AdditiveValueEnumList<>(ElaborationDebugZone.class))
        .withDescription("Enable elaboration debugging.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationControlDirective = new Directive()
        .withName("dvt_elaboration_control")
        .withDefaultValue(new AdditiveValueEnumList<>(ElaborationControl.class))
        .withDescription("Disable or change steps in the elaboration.\n"+
        		         "Use " + ElaborationControl.EACH_GENERATE_BLOCK_ONCE + " to elaborate each generate block, whether active or inactive, only once.\n" +
        		         "Use " + ElaborationControl.EACH_SPEC_ONCE + " to stop the SINGLE_PASS elaboration of an instance whose design specialization has already been elaborated (the instance is BBOX-ed).\n" +
        		         "Use " + ElaborationControl.NO_GENERATE_BLOCKS + " to not elaborate generate blocks.\n" +
        		         "Use " + ElaborationControl.NO_PARAM_EVAL + " to disable parameter evaluation." +
        				 "Use " + ElaborationControl.NO_SUBINSTANCE_COPIES + " to not optimize the SINGLE_PASS elaboration through copies of identical sub-instances.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationKindDirective = new Directive()
        .withName("dvt_elaboration_kind")
        .withDefaultValue(ElaborationKind.ADAPTIVE)
        .withDescription("Configure the kind of elaboration performed at full build.\n"+
        		         "Use " + ElaborationKind.ADAPTIVE + " to let the tool determine the kind based on multiple criteria such as the design tops specified, any usage of defparam assignments or configurations.\n" +
        		         "Use " + ElaborationKind.SINGLE_PASS + " to perform the elaboration in one pass. \n" +
        		         "Use " + ElaborationKind.MULTI_PASS + " to perform the elaboration in multiple passes.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationExpressionControlDirective = new Directive()
        .withName("dvt_elaboration_expression_control")
        .withDefaultValue(new AdditiveValueEnumList<>(ElaborationExpressionControl.class))
        .withDescription("Disable expression categories from being evaluated during elaboration.\n"
        		         + "Use OPERATORS, HIDS, ACCESS, LITERALS to disable evaluation of all operators, hierarchical identifiers and literals, respectively.\n"
        		         + "Use TERNARY_OP, VARIADIC_OP, BINARY_OP, UNARY_OP to explicitly disable operators by their kind."
        		)
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(true)
        .withHiddenInUi(true);

		public static final Directive elaborationExpressionOperatorControlDirective = new Directive()
        .withName("dvt_elaboration_expression_operator_control")
        .withDefaultValue(new AdditiveValueStringList())
        .withDescription("Specify textually operators to be skipped during elaboration."
        		)
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false)
        .withHiddenInUi(true);

		public static final Directive elaborationMaxRecurrenceDepthDirective = new Directive()
        .withName("dvt_elaboration_max_recurrence_depth")
        .withDefaultValue(5)
        .withDescription("Configure the maximum recurrence depth for instances under generate blocks.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationMaxNofResolveBindsPassesDirective = new Directive()
        .withName("dvt_elaboration_max_nof_resolve_binds_passes")
        .withDefaultValue(5)
        .withDescription("Configure the maximum number of passes allowed when resolving bind directives.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationMaxNofProblemsPerZoneDirective = new Directive()
        .withName("dvt_elaboration_max_nof_problems_per_zone")
        .withDefaultValue(Integer.MAX_VALUE)
        .withDescription("Configure the maximum number of errors/warnings triggered in an elaboration zone.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(true);

		public static final Directive elaborationLoopBlockCutoffDirective = new Directive()
        .withName("dvt_elaboration_loop_block_cutoff")
        .withDefaultValue(200)
        .withDescription("Configure the cut-off number for elaborated loop generate blocks.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationLoopStatementCutoffDirective = new Directive()
        .withName("dvt_elaboration_loop_statement_cutoff")
        .withDefaultValue(1000)
        .withDescription("Configure the cut-off number for elaborated function loop statements.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		public static final Directive elaborationDisableMethodEvalDirective = new Directive().withName("dvt_elaboration_disable_method_eval")
		        .withDefaultValue(false)
		        .withDescription("Disable function call evaluation in elaboration.")
		        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
		        .withRequiresRestart(true);

		public static final Directive strictNonStandardChecksDirective = new Directive().withName("dvt_strict_non_standard_checks")
		        .withDefaultValue(false)
		        .withDescription("Enable all the non-standard checks.")
		        .withLanguages(allLanguages);

		// Verissimo
		public static final Directive verissimoLintOnDirective = new Directive()
		        .withName("dvt_verissimo_lint_on")
		        .withDefaultValue(new VerissimoCompilationChecks(null))
		        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
		        .withLanguages(verilogLanguages)
		        .withDescription("Enable Verissimo checks to run after project is built. Available values: "
		                         + "FULL_BUILD, INCREMENTAL_BUILD."
		                         + " You can specify multiple values, separated by "
		                         + "separated by '+'.\nFor example:\n"
		                         + "+dvt_verissimo_lint_on+FULL_BUILD+INCREMENTAL_BUILD");

		public static final Directive verissimoUseBaselineReportDirective = new Directive()
		        .withName("dvt_verissimo_use_baseline_report")
		        .withDefaultValue("")
		        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
		        .withLanguages(verilogLanguages)
		        .withDescription("Used to specify the path of the Verissimo baseline HTML report, that will be used to compare"
		                         + " current failures against."
		                         + "\nFor example:\n"
		                         + "+dvt_verissimo_use_baseline_report+$DVT_PROJECT_LOC/baseline_report");

		public static final Directive verissimoRulesetDirective = new Directive()
		        .withName("dvt_verissimo_ruleset")
		        .withDefaultValue("")
		        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
		        .withLanguages(verilogLanguages)
		        .withDescription("Used to specify the Verissimo custom ruleset file path that runs after compilation."
		                         + "\nFor example:\n"
		                         + "+dvt_verissimo_ruleset+$DVT_PROJECT_LOC/.dvt/verissimo_ruleset.xml");

		public static final Directive verissimoWaiversDirective = new Directive()
		        .withName("dvt_verissimo_waivers")
		        .withDefaultValue("$DVT_PROJECT_LOC/.dvt/verissimo_waivers.xml")
		        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
		        .withLanguages(verilogLanguages)
		        .withDescription("Used to specify the Verissimo waivers that are used when linting after compilation."
		                         + "\nFor example:\n"
		                         + "+dvt_verissimo_waivers+$DVT_PROJECT_LOC/.dvt/verissimo_waivers.xml");

		// Debugger
		public static final Directive dvtxStepIntoInitializationDirective = new Directive().withName("dvtx_step_into_initialization")
		        .withDefaultValue(false)
		        .withDescription("Enable execution debugger to step into variables initialization phase (default false).");
		public static final Directive dvtxStepIntoNewThreadsDirective = new Directive().withName("dvtx_step_into_new_threads")
		        .withDefaultValue(false)
		        .withDescription("Enable execution debugger to step into the statements of a new created thread (default false).");
		public static final Directive dvtxLogExecutedStatementDirective = new Directive().withName("dvtx_log_executed_statement")
		        .withDefaultValue(false)
		        .withDescription("Enable executed statement print for debugging purposes (default false).");
		public static final Directive dvtxAddExtraDebugInfoDirective = new Directive().withName("dvtx_add_extra_debug_info")
		        .withDefaultValue(false)
		        .withDescription("Enable logging extra internal debug info.");
		public static final Directive dvtxStepIntoAssignsDirective = new Directive().withName("dvtx_step_into_assigns")
		        .withDefaultValue(false)
		        .withDescription("Enable execution debugger to step into assignments and port connection evaluation (default false).");
		public static final Directive dvtxShowOnlyCurrentThreadDirective = new Directive().withName("dvtx_show_only_current_thread")
		        .withDefaultValue(false)
		        .withDescription("Enable debug view to show only the current thread.");
		public static final Directive dvtxBreakLastExecutedStatementDirective = new Directive()
		        .withName("dvtx_break_last_executed_statement")
		        .withDefaultValue(false)
		        .withDescription("Automatically break on the last executed statement if the last run was stopped by a forced" +
		                " termination or error. The last executed statement resets when running a different test," +
		                " building the project or when switching between projects.");
		public static final Directive dvtxIgnoreFinishDirective = new Directive().withName("dvtx_ignore_finish")
		        .withDefaultValue(false)
		        .withDescription("Continue execution after $finish.");
		public static final Directive dvtxTimeoutFinishDirective = new Directive().withName("dvtx_timeout_finish")
		        .withDefaultValue(0)
		        .withDescription("Invoke $finish after the timeout (in seconds) expires.");

	}
}
