package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXSim;

/**
 * Fields declared in an interface are implicitly public, static and final, so every constant here
 * is a shared compile-time-visible value for all implementers.
 */
public interface IBuildConfigParserConstants{ 
	
	/**
	 * The constant names are repeated by hand in the usageBeforeDeclarationCheck description.
	 * Renaming one here leaves that help text out of step.
	 */
	public static enum UsageBeforeDeclarationScope{
		NONE,
		FILE,
		INVOCATION,
		ALL;
	}
	
	public static enum PathType{
		FILE,
		DIR;
	}
	
	public static enum MultipleOccurencesStrategy{
		TAKE_LAST,
		TAKE_FIRST,
		ERROR,
		NONE;
	}
	
	String libRescanFlag = "+librescan";
	
	String refLibFlag = "-reflib";
	
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on these shared language lists
	 * throws UnsupportedOperationException. They are passed by reference to several directives
	 * below.
	 */
	public static List<LanguageKind> allLanguages = Arrays.asList(LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.PSS, LanguageKind.SLN, LanguageKind.MSDL);
	public static List<LanguageKind> verilogLanguages = Arrays.asList(LanguageKind.VLOG);
	public static List<LanguageKind> eLanguages = Arrays.asList(LanguageKind.E);

	/**
	 * A class nested in an interface is implicitly public and static, so Directive instances need
	 * no enclosing object and are all built once during class initialization.
	 */
	public class Directive{	
		public static final String tokenKey = "_TOKEN_KEY";
		public static final String reparseTextKey = "_REPARSE_TEXT_KEY";
		
		
		protected String name;
		protected boolean elaborationOnly;
		protected String description;
		
		/**
		 * The value is in seconds. 0 turns the timeout off, so 0 must stay a valid value for this
		 * and the other timeout directives.
		 */
		public static final Directive fileCompileTimeout = new Directive().withName("dvt_file_compile_timeout").withDefaultValue(40).withDescription("During full build, skip parsing the entire invocation if a file takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
		public static final Directive autoconfigTimeout = new Directive().withName("dvt_autoconfig_timeout").withDefaultValue(40).withDescription("Interrupt build if project autoconfiguration takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
		/**
		 * Per the description, the semantic timeout grows by 1 second per 2 files. For example, 10
		 * files give 4 + 5 = 9 seconds.
		 */
		public static final Directive incrementalCompileTimeout = new Directive().withName("dvt_incremental_compile_timeout").withDefaultValue(4).withDescription("During incremental build, stops compiling the file if parsing or semantic checking takes more than the specified threshold (in seconds). When incremental build is performed on multiple files, the semantic checking timeout is increased proportionally (1 second for every 2 files). Set 0 to disable timeout.");
		public static final Directive maxNofThreads = new Directive().withName("dvt_max_nof_threads").withDefaultValue(8).withDescription("Configure the maximum number of threads to use during different phases of intensive computation (e.g. semantic checking, etc.).");
		/**
		 * A value of 1 means a single parser thread, which the description equates with parallel
		 * parsing being off.
		 */
		public static final Directive enableParallelParse = new Directive().withName("dvt_enable_parallel_parse").withDefaultValue(1).withExperimental(true).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).withDescription("Enable parallel parsing. Specify the number of threads to use for parsing (using 1 thread means that parallel parse is disabled).");
		/**
		 * TAKE_FIRST matches the description's promise that only the first test name counts.
		 * Changing the strategy would contradict the help text.
		 */
		public static final Directive uvmTestname = new Directive().withName("UVM_TESTNAME").withDefaultValue("").withDescription("UVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		public static final Directive ovmTestname = new Directive().withName("OVM_TESTNAME").withDefaultValue("").withDescription("OVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		public static final Directive uvmVerbosity = new Directive().withName("UVM_VERBOSITY").withDefaultValue(IXSim.XUvmVerbosity.UVM_MEDIUM).withDescription("This directive sets the global verbosity of the UVM framework. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		public static final Directive seed = new Directive().withName("SEED").withDefaultValue(1).withDescription("This directive sets the random seed for the verification environment. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		public static final Directive uvmTimeout = new Directive().withName("UVM_TIMEOUT").withDefaultValue("").withDescription("This directive sets the global timeout of the UVM framework. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		public static final Directive uvmMaxQuitCount = new Directive().withName("UVM_MAX_QUIT_COUNT").withDefaultValue("").withDescription("This directive allows users to change the max quit count for the report server. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		/**
		 * The description concatenates the enum constants, so their string form, not a literal,
		 * appears in the help. Renaming a constant changes the documented option spelling.
		 */
		public static final Directive incrementalCompileChecks = new Directive().withName("dvt_incremental_compile_checks").withDefaultValue(IncrementalChecksKind.ON)
				.withDescription("In order to speed-up incremental compilation, you may chose to turn off advanced checking.\n" +
						"+dvt_incremental_compile_checks+" + IncrementalChecksKind.OFF + " - only some basic checks are performed all over the code\n" + 
						"+dvt_incremental_compile_checks+" + IncrementalChecksKind.ON + " - checks are performed in all affected areas of your code that are also checked at full build (see +dvt_full_compile_checks)\n" +
						"Note: if +dvt_full_compile_checks is set to OFF this flag has no effect."
					);
		public static final Directive includeConfig = new Directive().withName("dvt_include_config").withDefaultValue("").withRequiresFile(true).withAllowsEmptyValue(true).withRequiresRestart(false).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.FILE)
				.withDescription("Use +dvt_include_config to specify a build file you want to reuse in this project.");
		
		/**
		 * The default is an empty additive list over AutoconfigDebugKind. The description refers
		 * to the values SCAN and SORT by name.
		 */
		public static final Directive autoconfigDebug = new Directive().withName("dvt_autoconfig_debug").withDefaultValue(new AdditiveValueEnumList(AutoconfigDebugKind.class))
				.withDescription("Enables printing of debug information. Use +dvt_autoconfig_debug+SCAN to see detailed scanning progress reported in the Console View.\n" +
								" Use +dvt_autoconfig_debug+SORT to see detailed information about file ordering in Console View.");
		/**
		 * The scan root starts with the single entry COMPILATION_ROOT. Per the description, _add
		 * and _clear forms of the name extend or empty that list.
		 */
		public static final Directive autoconfigScanRoot = new Directive().withName("dvt_autoconfig_scan_root").withDefaultValue(new AdditiveValueStringList("COMPILATION_ROOT")).withRequiresFile(true).withAllowsEmptyValue(true).withRequiresRestart(false).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.DIR)
				.withDescription("By default, all source files in the compilation root directory are scanned, recursively." + 
								"Use +dvt_autoconfig_scan_root_add to specify additional directories to be scanned. Specify +dvt_autoconfig_scan_root_clear to clear the list of scan dirs.");
		/**
		 * The default is one list instance, created once when the class is initialized.
		 */
		public static final Directive simlogPattern = new Directive().withName("dvt_simlog_pattern").withDefaultValue(new ArrayList<>()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Specify a regular expressions pattern to be searched in the simulator log. Must contain a capturing group with the name 'args'. The string matched by this group will be copied to the resulting +dvt_init section.");
		/**
		 * Replacements happen in the order they are specified, so an insertion-ordered collection
		 * of pairs would matter for that order.
		 */
		public static final Directive simlogReplace = new Directive().withName("dvt_simlog_replace").withDefaultValue(new HashMap<String, String>()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Specify a regular expressions pattern to be searched and replaced with another string in the generated simulator log result. May be specified multiple times. Replacements will be done in order." +
						"Example: +dvt_simlog_replace+\"START.*END\"+with+\"section\"");
		/**
		 * The value is in megabytes, so the default 10 allows a buffer of 10 MB.
		 */
		public static final Directive simlogBufferMaxSize = new Directive().withName("dvt_simlog_buffer_max_size").withDefaultValue(10).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDescription("Specify the maximum size of the buffer that will be read from the simulator log file, in MB.");
		public static final Directive simlogTimeout = new Directive().withName("dvt_simlog_timeout").withDefaultValue(10).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDescription("Interrupt build if project configuration from simulator log takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
		/**
		 * With the default false, only part of the simulator log is scanned. Per the description,
		 * true extracts every invocation.
		 */
		public static final Directive simlogFullScan = new Directive().withName("dvt_simlog_full_scan").withDefaultValue(false).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Specify if the entire simulator log file should be scanned and all invocations should be extracted.");

		public static final Directive disableRtlChecks = new Directive().withName("dvt_disable_rtl_checks").withDefaultValue(false)
				.withDescription("Disable the RTL specific semantic checks: SENSITIVITY_MISSING/SENSITIVITY_UNUSED and SIGNAL_NEVER_READ/SIGNAL_NEVER_WRITTEN/SIGNAL_NEVER_USED");
		
		/**
		 * FULL checks the whole code base, so no library or package list is needed and the second
		 * argument is null. The LIBS and PKGS modes are the ones the description ties to a named
		 * subset.
		 */
		public static final Directive fullCompileChecks = new Directive().withName("dvt_full_compile_checks").withDefaultValue(new FullChecksAndLibs(FullChecksKind.FULL, null))
				.withDescription("In order to speed-up full compilation, you can choose to fully check only a relevant subset of your source code.\n" +
						"This directive controls the scope of the full build checks:\n" + 
						"+dvt_full_compile_checks+" + FullChecksKind.FULL + " - all of the code is checked\n" + 
						"+dvt_full_compile_checks+" + FullChecksKind.LIBS + " - only the specified libraries are checked, some basic checks are still performed for the rest of the code\n" + 
						"+dvt_full_compile_checks+" + FullChecksKind.PKGS + " - only the specified packages are checked, some basic checks are still performed for the rest of the code\n" + 
						"+dvt_full_compile_checks+" + FullChecksKind.OFF + " - only some basic checks are performed"
					);
		public static final Directive disableChecks = new Directive().withName("dvt_disable_checks").withDefaultValue(new AdditiveValueEnumList(CheckIdKind.class))
				.withDescription("Disable a set of semantic checks by id.\n"
						+ "For example: +dvt_disable_checks+REDUNDANT_OTHERS_CHOICE");
		
		public static final Directive semanticChecksTimeout = new Directive().withName("dvt_semantic_checks_timeout").withDefaultValue(30)
				.withDescription("Popup semantic checking dialog asking to continue or stop when full compilation semantic checking takes more than the specified timeout (in seconds).");
		
		/**
		 * Each entry is given as name=value. Changing the defined symbols takes effect only after
		 * a restart.
		 */
		public static final Directive cpreprocDefine = new Directive().withName("dvt_cpreproc_define").withDefaultValue(new HashMap<String, String>())
				.withDescription("Define a C preprocessing symbol +dvt_cpreproc_define+<name>=<value>")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withRequiresRestart(true);
		
		/**
		 * Each entry is given as a static reference path and a value, in the form path=value.
		 */
		public static final Directive pssOverride = new Directive().withName("dvt_pss_override").withDefaultValue(new HashMap<String, String>())
				.withDescription("Override a value of a static PSS variable +dvt_pss_override+<static_ref_path>=<value>")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
				
		public static final Directive cpreprocEnable = new Directive().withName("dvt_cpreproc_enable").withDefaultValue(false)
				.withDescription("Enable C preprocessing").withRequiresRestart(true);
		
		public static final Directive cacheIncdirsContent = new Directive().withName("dvt_cache_incdirs_content").withDefaultValue(true)
				.withDescription("Cache the content of the incdirs while parsing.")
				.withLanguages(verilogLanguages);
		
		
		/**
		 * This is marked ERROR for repeated occurrences, the same strategy as the deprecated flag
		 * below that it replaces. The default INVOCATION matches the "(default)" note in the text.
		 */
		public static final Directive usageBeforeDeclarationCheck = new Directive().withName("dvt_usage_before_declaration_check").withDefaultValue(UsageBeforeDeclarationScope.INVOCATION)
				.withDescription("Control the context in which USAGE_BEFORE_DECLARATION errors are being thrown. \n" +
						"As a general rule, files compiled with wildcards or auto-configured via +dvt_init_auto will not generate any of these errors. Valid options are \n" +
						"ALL = errors thrown everywhere)\n" +
						"INVOCATION (default) = errors thrown only if usage and declaration are in the same invocation (marked by a +dvt_init);\n" + 
						"FILE = errors thrown only if usage and declaration are in the same file;\n" + 
						"NONE = errors are never thrown;"
						).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).withLanguages(allLanguages);
		
		/**
		 * Static fields initialize in textual order, so usageBeforeDeclarationCheck must stay
		 * declared above this line. Moved below it, its name would still be null here and the
		 * description would read "use null instead".
		 */
		public static final Directive enableDefBeforeUseCheck = new Directive().withName("dvt_enable_def_before_use_check").withDefaultValue(true)
				.withDescription("DEPRECATED - use " + usageBeforeDeclarationCheck.name + " instead.")
				.withHiddenInUi(true)
				.withRequiresRestart(true).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).withLanguages(allLanguages);
		
		public static final Directive eAsComputedDisable = new Directive().withName("dvt_e_as_computed_disable").withDefaultValue(false)
				.withDescription("Disable e Language as computed macros execution.")
				.withLanguages(eLanguages);
		
		public static final Directive eAsComputedAutoTranslateMethodDisable = new Directive().withName("dvt_e_as_computed_auto_translate_method_disable").withDefaultValue(false)
				.withDescription("Disable automatic translation of all 'e Language' methods used by 'as computed' execution, and use +dvt_e_as_computed_translate_method to specify each method to translate.")
				.withLanguages(eLanguages);
		
		public static final Directive eAsComputedEnableLog = new Directive().withName("dvt_e_as_computed_enable_log").withDefaultValue(false)
				.withDescription("Enable extensive logging for execution of e Language as computed macros.")
				.withLanguages(eLanguages);
		
		public static final Directive eAsComputedDumpPath = new Directive().withName("dvt_e_as_computed_dump_path").withDefaultValue("")
				.withRequiresFile(true).withPathType(PathType.DIR)
				.withLanguages(eLanguages)
				.withRequiresRestart(true);
		
		/**
		 * The patterns support only * and ? wildcards, and each occurrence adds one pattern.
		 */
		public static final Directive eSkipIncrDep = new Directive().withName("dvt_e_skip_incr_dep").withDefaultValue(new ArrayList<String>()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withLanguages(eLanguages)
				.withExperimental(true).withDescription("+dvt_e_skip_incr_dep+<pattern> During incremental build, semantic checks are performed in the changed file and in all files that depend on it. Use this directive to skip analysis of dependent files that match the specified pattern. Use multiple times to specify multiple patterns. A pattern can use the wildcards * (any character sequence) and ? (any character).");
		
		public static final Directive disableExprEvalE = new Directive().withName("dvt_disable_expr_eval_e").withDefaultValue(false)
				.withDescription("Disable assignment type checking and number of method arguments.")
				.withLanguages(eLanguages)
				.withRequiresRestart(true);
		
		/**
		 * These three names are the built-in default entries of the list.
		 */
		public static final Directive eGlobalPseudoMethod = new Directive().withName("dvt_e_global_pseudo_method").withDefaultValue(new AdditiveValueStringList("pack", "unpack", "get_config"))
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withLanguages(eLanguages);
		
		public static final Directive benchmarkSerdes = new Directive().withName("dvt_benchmark_serdes").withDefaultValue(false)
				.withDescription("Enable serialization / deserialization benchmarking.")
				.withRequiresRestart(true);
		
		public static final Directive benchmarkBuildConfig = new Directive().withName("dvt_benchmark_build_config").withDefaultValue(false)
				.withDescription("Enable build configuration benchmarking.")
				.withRequiresRestart(true);
		
		public static final Directive enableIncludeEnvVarExpansion = new Directive().withName("dvt_enable_include_env_var_expansion").withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withDescription("Enable environment variable expansion in `includes.").withRequiresRestart(true);
		
		public static final Directive disableNamingConventionChecks = new Directive().withName("dvt_disable_naming_convention_checks").withDefaultValue(false)
				.withDescription("Disable naming convention checks");
		
		/**
		 * Json and json5 are the defaults. The _add and _clear forms of the name extend or empty
		 * the extension list.
		 */
		public static final Directive wavedromFileExt = new Directive().withName("dvt_wavedrom_file_ext").withDefaultValue(new AdditiveValueStringList("json", "json5"))
				.withDescription("By default, the content of files with json or json5 extensions is rendered in the Inspect View using Wavedrom. \n" +
						"Use +dvt_wavedrom_file_ext_add+<ext> to specify additional extensions. Use +dvt_wavedrom_file_ext_clear to clear the extensions list.");
		
		/**
		 * Added locations are searched before the current editor's directory, as the description
		 * states.
		 */
		public static final Directive wavedromFilesLocation = new Directive().withName("dvt_wavedrom_files_location").withDefaultValue(new AdditiveValueStringList()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("By default, the '@WAVEDROM_FILE' pragma searches for Wavedrom description files relatively to the current editor. \n" +
						"Use +dvt_wavedrom_files_location_add+<path> to specify additional search locations. The specified locations take precedence over the current editor." + 
						"Use +dvt_wavedrom_files_location_clear to clear the locations list.");
		
		public static final Directive documentationResourceLocations = new Directive().withName("dvt_documentation_resource_locations").withDefaultValue(new AdditiveValueStringList()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("When hovering an element in the editor, tooltips will create hyperlinks to other elements or resources, specified in the associated comment. \nTo specify a link, you need to use NaturalDocs(e.g. <label: link>) or JavaDoc(@link, @see) tags. \n" + 
						"By default, a link will be resolved relative to the current project, if an absolute path is not specified. Use +dvt_documentation_resource_locations_add+<path> to specify additional search locations. The specified locations take precedence. " + 
						"Use +dvt_documentation_resource_locations_clear to clear the locations list.");
		
		/**
		 * documentationResourceLocations.name is read during static initialization, so that
		 * directive must remain declared above this one, or the text would contain "null".
		 */
		public static final Directive naturalDocsImageLocations = new Directive().withName("dvt_natural_docs_image_locations").withDefaultValue(new AdditiveValueStringList()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withHiddenInUi(true)
				.withDescription("DEPRECATED - use " + documentationResourceLocations.name + " instead. \n" +
						"By default, the NaturalDocs 'see' statement searches for the specified image relatively to the current editor. \n" +
						"Use +dvt_natural_docs_image_locations_add+<path> to specify additional search locations. The specified locations take precedence over the current editor." + 
						"Use +dvt_natural_docs_image_locations_clear to clear the locations list.");
		
		public static final Directive upf = new Directive().withName("dvt_upf").withDefaultValue("").withRequiresFile(true).withAllowsEmptyValue(true).withPathType(PathType.FILE)
				.withDescription("+dvt_upf+<file_path>" +
						"Sets the path for the UPF configuration file.");
		
		public static final Directive cpf = new Directive().withName("dvt_cpf").withDefaultValue("").withRequiresFile(true).withAllowsEmptyValue(true).withPathType(PathType.FILE)
				.withDescription("+dvt_cpf+<file_path>" +
						"Sets the path for the CPF configuration file");
		
		/**
		 * The default "3.0" is one of the two versions the description lists. Any new default must
		 * be one the description also lists.
		 */
		public static final Directive upfStdDefs = new Directive().withName("dvt_upf_std_defs").withDefaultValue("3.0")
				.withDescription("+dvt_upf_std_defs+<version>" +
						"Compile HDL UPF packages for the specified version. Available versions are: 3.0 and 2.2.");
		
		/**
		 * The directive affects only later directives in the same invocation and never applies to
		 * +dvt_init. Patterns are matched after whitespace is compacted to single spaces.
		 */
		public static final Directive skipDirective = new Directive().withName("dvt_skip_directive").withDefaultValue("").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("+dvt_skip_directive+\"simple_pattern\"\n" +
						" Skip subsequent directives matching the specified pattern. You can specify this directive multiple times. A pattern can use the wildcards * (any character sequence) and ? (any character). The directive has effect for all subsequent directives in the same invocation.\n" +
						" Note: Does not apply to the +dvt_init directive.\n" + 
						" Note: Any whitespace within directives is compacted to a single space character.\n");
		
		/**
		 * The value is directive_name=nof_args. That many following tokens are treated as
		 * arguments of the named directive.
		 */
		public static final Directive setDirectiveNofArgs = new Directive().withName("dvt_set_directive_nof_args").withDefaultValue("").withExperimental(true).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("dvt_set_directive_nof_args+<directive_name>=<nof_args>\n" +
						 "When encountering -directive_name, the following nof_args tokens are considered arguments of the directive.");
		
		public static final Directive encryptedCodeDebug = new Directive().withName("dvt_encrypted_code_debug").withDefaultValue(false)
				.withDescription("+dvt_encrypted_code_debug\n" +
						 "Print +dvt_encrypted_code_auto_api debug information.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		/**
		 * Exclusion patterns, given with the +not+ form, override inclusion patterns no matter
		 * which is specified first.
		 */
		public static final Directive encryptedCodeAutoClose = new Directive().withName("dvt_encrypted_code_auto_close")
				.withDefaultValue("")
				.withDescription("+dvt_encrypted_code_auto_close+<pattern>\n" +
						 "Automatically close asymmetrically encrypted scopes such as missing endfunction/endtask, endclass, endpackage etc. in files matching the specified pattern. " +
						 "To disable automatic scope closing for particular files, use +dvt_encrypted_code_auto_close+not+<pattern>." + 
						 "Exclusion patterns are applied on top of inclusion patterns, regardless of specification order.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		/**
		 * If no enclosing scope contains encrypted areas, nothing is auto-defined. The +not+ form
		 * excludes files, and exclusions win regardless of order.
		 */
		public static final Directive encryptedCodeAutoApi = new Directive().withName("dvt_encrypted_code_auto_api").withDefaultValue("")
				.withDescription("Automatically define missing API such as functions and fields referenced in files matching the specified pattern. " +  
						 "API is defined in the closest eligible scope which has encrypted areas within its definition, for example the first class parent containing a `protected ... `endprotected section." +
						 "If no such scope exists, auto-definition is not performed. To disable automatic definition of API referenced in particular files, use +dvt_encrypted_code_auto_api+not+<pattern>." + 
						 "Exclusion patterns are applied on top of inclusion patterns, regardless of specification order.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		public static final Directive encryptedCodeAutoMacro = new Directive().withName("dvt_encrypted_code_auto_macro").withDefaultValue("")
				.withDescription("Automatically define missing macros if the macro name matches the specified pattern.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		/**
		 * Libraries are resolved in this order: configuration liblist clauses first, then this
		 * directive's list, then compilation order. It applies to both Verilog and VHDL.
		 */
		public static final Directive elaborationLiblist = new Directive().withName("dvt_elaboration_liblist").withDefaultValue(new ElabLiblist()).withExperimental(true)
				.withDescription("+dvt_elaboration_liblist+<lib1>[+<lib2>+...]\n" + 
						 "When solving references to modules or entities which are not defined in the current library," +
						 "DVT tries to resolve them in other compiled libraries according to:\n" +
						 "- the order specified by liblist clauses of verilog configurations\n" + 
						 "- the order specified by this directive\n" + 
						 "- compilation order")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL));
		

		public static final Directive libScanDebug = new Directive().withName("dvt_lib_scan_debug").withDefaultValue(false).withRequiresRestart(true);
		
		public static final Directive compactSvTextMacros = new Directive().withName("dvt_compact_sv_text_macros").withDefaultValue(false).withRequiresRestart(true).withDescription("Use compact representation of defined text macros.");
		
	}
}
