package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface IBuildConfigParserConstants {
	
	public static enum PrecompiledDbDebugVerbosity {
		DISABLED, LOW, MEDIUM, HIGH
	}
	
	public static enum PathType { 
		FILE, 
		
		DIR 
	};
	
	/**
	 * These are the ways to resolve a directive that appears more than once. NONE accepts every
	 * occurrence, as used by list- and map-valued directives.
	 */
	public static enum MultipleOccurencesStrategy { TAKE_LAST, TAKE_FIRST, ERROR, NONE };
	
	public static enum DisableXilinxAlteraPrecompilation {
		XILINX, ALTERA
	};
	
	/**
	 * Describes one "+name" build-config directive: its default value, help text, path kind,
	 * languages, and how repeated occurrences are resolved. The constants below are chained with
	 * with* builders.
	 */
	public static class Directive {
		public static final String tokenKey = "_TOKEN_KEY";
		public static final String reparseTextKey = "_REPARSE_TEXT_KEY";
		/**
		 * Maps a directive name, and the "_add"/"_clear" aliases of additive string-list
		 * directives, to its Directive. It is filled once by the static block.
		 */
		private static final Map<String, Directive> directiveRegistry = new HashMap<String, Directive>();

		protected String name;
		protected Object value;
		protected boolean elaborationOnly;
		protected String description;
		/**
		 * Unless a builder sets a strategy, a directive given more than once is treated as ERROR.
		 */
		protected MultipleOccurencesStrategy multipleOccurencesStrategy = MultipleOccurencesStrategy.ERROR;
		protected PathType pathType;
		/**
		 * The default is every language. This field is shared with allLanguages and not copied.
		 */
		protected List<LanguageKind> languages = allLanguages;

		protected boolean allowsEmptyValue = false;
		
		protected boolean debugOnly = false;

		private static List<Directive> allDirectives = new ArrayList<Directive>();

		/**
		 * Default false marks this directive as a flag that takes no value. This also holds for
		 * the other directives with a boolean default.
		 */
		public static final Directive systemC = new Directive()
				.withName("dvt_systemc")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription(
						"Add $SYSTEMC_HOME/src as C include dir."
								+ " Falls back to $DVT_SYSTEMC_HOME if $SYSTEMC_HOME is not defined.")
				.withMultipleOccurencesStrategy(
						MultipleOccurencesStrategy.ERROR);
		
		public static final Directive pssCpp = new Directive()
				.withName("dvt_pss_cpp")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription(
						"Add $PSS_CPP_HOME/include as C include dir."
								+ " Falls back to $DVT_PSS_CPP_HOME if $PSS_CPP_HOME is not defined.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		
		public static final Directive solverMaxArraySize = new Directive()
				.withName("dvtx_solver_max_array_size").withDefaultValue(4096)
				.withDescription("Specifies the largest allowable size for " +
						"randomization of dynamic arrays (default: 4096).");
		
		/**
		 * 0 has a special meaning here: per the description, it disables the runtime elaboration
		 * optimizations.
		 */
		public static final Directive runtimeElabMaxDepth = new Directive()
				.withName("dvtx_runtime_elab_max_depth").withDefaultValue(20)
				.withDescription(
						"Maximum design hierarchy depth to analyze when performing"
						+ " the UVM runtime elaboration. When set to zero the UVM "
						+ "runtime elaboration optimizations are disabled.");
		
		public static final Directive vcdDumpMaxArraySize = new Directive()
				.withName("dvtx_vcd_dump_max_array_size").withDefaultValue(256)
				.withDescription("Maximum array size for VCD dump,"
						+ " arrays above this limit are skipped (default: 256).");
		
		public static final Directive demoteUserErrors = new Directive()
				.withName("dvtx_demote_user_errors").withDefaultValue(false)
				.withDescription(
						"Demote all user-reported errors and warnings as info "
						+ "messages to ensure that only internal evaluation errors"
						+ " are displayed as errors.");
		
		public static final Directive disablePortOptimizations = new Directive()
				.withName("dvtx_disable_port_optimizations").withDefaultValue(false)
				.withDescription("Disable port-connection related optimizations.");
		
		public static final Directive runtimeElabUniqueIssuesTerminateThreshold = new Directive()
				.withName("dvtx_runtime_elab_unique_issues_terminate_threshold")
				.withDefaultValue(500)
				.withDescription(
						"Automatically terminate UVM Runtime Elaboration after throwing"
						+ " a specified number of UNIQUE ISSUES (errors + warnings).");
		
		/**
		 * NONE is used because the default value is a list, so each occurrence may add a regex
		 * instead of conflicting with the others.
		 */
		public static final Directive runtimeElabIssueFilterRegex = new Directive()
				.withName("dvtx_runtime_elab_issue_filter_regex")
				.withDefaultValue(new ArrayList<String>())
				.withDescription(
						"Filter out from Console issues (errors or warnings) that match the given regex.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withAllowsEmptyValue(false);
				
		public static final Directive runtimeElabBboxInstancePrefix = new Directive()
				.withName("dvtx_runtime_elab_bbox_instance_prefix")
				.withDefaultValue(new ArrayList<String>())
				.withDescription(
						"Remove design sub-tree prefixed by the specified path from design hierarchy "
						+ "when performing the UVM runtime elaboration. "
						+ "The specified path must use '.' as path delimiter (e.g. top.u_sub_1.u_sub_10). "
						+ "This directive is available when UVM runtime elaboration "
						+ "optimizations are not disabled.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		
		/**
		 * 0 disables the loop limit rather than allowing zero iterations.
		 */
		public static final Directive runtimeElabMaxLoopIterations = new Directive()
				.withName("dvtx_runtime_elab_max_loop_iterations")
				.withDefaultValue(100000)
				.withDescription(
						"Maximum number of loop iterations. When set to zero the "
						+ "UVM runtime elaboration loop limit is disabled.");
		
		public static final Directive nativeRuntimeDir = new Directive()
				.withName("dvtx_native_runtime_dir")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST)
				.withDescription(
						"+dvtx_native_runtime_dir+<path>\n"
						+ "Instructs DVT to set the working directory of native runtime executable. "
						+ "Default value: project root");
		
		public static final Directive inheritBuildEnvVars = new Directive()
				.withName("dvtx_inherit_build_env_vars")
				.withDefaultValue(false)
				.withDescription("Inherit environment variable definitions from "
						+ "the build configuration. If an environment variable is "
						+ "defined in multiple invocations, "
						+ "the last definition will be considered.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		
		public static final Directive xrunLocation = new Directive()
				.withName("dvt_xrun_location")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withRequiresFile(true)
				.withAllowsEmptyValue(true)
				.withPathType(PathType.DIR)
				.withDescription(
						"Specify the location of the Xcelium installation, as returned by 'xrun -location'. "
						+ "DVT runs 'xrun -location' to determine the path to the Xcelium installation, which "
						+ "is subsequently used to compute paths to various buit-in libraries, such as the UVM. "
						+ "Use this flag when 'xrun' is not available in $PATH or when you want to enforce a "
						+ "particular Xcelium version regardless of $PATH.");
		
		public static final Directive precompiledDbSave = new Directive()
				.withName("dvt_precompiled_db_save")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withDescription(
						"+dvt_precompiled_db_save+<path>\n"
						+ "Instructs DVT to save the compilation dictionary as a precompiled database "
						+ "in the specified directory.");
		
		public static final Directive precompiledDbAuto = new Directive()
				.withName("dvt_precompiled_db_auto")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withDescription(
						"+dvt_precompiled_db_auto+<path>\n"
						+ "Speed-up compilation by saving and reusing precompiled database fragments in the specified location.\n"
						+ "The compilation is automatically partitioned into fragments, typically libraries, which are saved once and subsequently loaded or updated.");
		
		/**
		 * This default is an AdditiveValueStringList, which gives the directive the "_add" and
		 * "_clear" registry aliases.
		 */
		public static final Directive precompiledDbAutoExcludeLibrary = new Directive()
				.withName("dvt_precompiled_db_auto_exclude_library")
				.withDefaultValue(new AdditiveValueStringList())
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withDescription(
						"+dvt_precompiled_db_auto_exclude_library+<lib1>[+<lib2>]\n"
						+ "Exclude specified -work libraries from being automatically precompiled.");
		
		/**
		 * This default is an AdditiveValueEnumList, so the help text lists XILINX and ALTERA as
		 * possible values. It gets no "_add" or "_clear" registry aliases.
		 */
		public static final Directive disableLibraryPrecompilation = new Directive()
				.withName("dvt_disable_library_precompilation")
				.withDefaultValue(new AdditiveValueEnumList<DisableXilinxAlteraPrecompilation>(DisableXilinxAlteraPrecompilation.class))
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withDescription(
						"Disable the default precompilation."
						+ "\nUse" + DisableXilinxAlteraPrecompilation.XILINX + " to disable the default precompilation of Xilinx libraries."
						+ "\nUse" + DisableXilinxAlteraPrecompilation.ALTERA + " to disable the default precompilation of Intel(Altera) Quartus libraries.");
		
		public static final Directive precompiledDbAutoExclude = new Directive()
				.withName("dvt_precompiled_db_auto_exclude")
				.withDefaultValue(false)
				.withDescription(
						"Exclude the current invocation from being automatically precompiled.");
		
		public static final Directive precompiledDbAutoExcludePath = new Directive()
				.withName("dvt_precompiled_db_auto_exclude_path")
				.withDefaultValue(new AdditiveValueStringList())
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription(
						"+dvt_precompiled_db_auto_exclude_path+<simple_pattern>\n"
						+ "Exclude the libraries that contain that contain the files whose absolute path matches the specified <simple_pattern> from being automatically precompiled");
		
		/**
		 * This default is an enum, so the help text lists every PrecompiledDbDebugVerbosity
		 * constant as the possible values.
		 */
		public static final Directive precompiledDbDebug = new Directive()
				.withName("dvt_precompiled_db_debug")
				.withDefaultValue(PrecompiledDbDebugVerbosity.DISABLED)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withDescription(
						"Print precompilation related debug information.");
		
		public static final Directive precompiledDbLocation = new Directive()
				.withName("dvt_precompiled_db_location")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withDescription(
						"+dvt_precompiled_db_location+<path>\n"
						+ "Specify the directory where the precompiled database should be loaded from.");
		
		public static final Directive precompiledDbLocationStrict = new Directive()
				.withName("dvt_precompiled_db_location_strict")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withRequiresRestart(true)
				.withDescription(
						"+dvt_precompiled_db_location_strict+<directory>\n"
						+ "Specify the directory where the precompiled database should be loaded from. "
						+ "Has priority over +dvt_precompiled_db_location");
		
		public static final Directive precompiledDbBuildCmd = new Directive()
				.withName("dvt_precompiled_db_build_cmd")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withDescription(
						"+dvt_precompiled_db_build_cmd+\"cmd\"\n"
						+ "Specify the build command to use when re-build of the precompiled database is required (DVT version change, precompiled files changed, etc.).");
		
		public static final Directive precompiledDbDisableMd5ChangeDetection = new Directive()
				.withName("dvt_precompiled_db_disable_md5_change_detection")
				.withDefaultValue(false)
				.withDescription(
						"Disables MD5 checksum change detection for precompiled files.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		
		public static final Directive precompiledDbBuildCmdMaxJobs = new Directive()
				.withName("dvt_precompiled_db_build_cmd_max_jobs")
				.withDefaultValue(1)
				.withExperimental(true)
				.withDescription(
						"Sets the maximum number of precompiled database rebuild processes that can be run in parallel.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		
		public static final Directive precompiledDbMaxNofThreads = new Directive()
				.withName("dvt_precompiled_db_max_nof_threads")
				.withDefaultValue(8)
				.withExperimental(true)
				.withDescription(
						"Sets the maximum number of parallel threads used for loading precompiled databases.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		
		/**
		 * Each occurrence contributes one save=load pair to the map. NONE is used so that repeated
		 * occurrences do not raise an error.
		 */
		public static final Directive precompiledDbSrcMap = new Directive()
				.withName("dvt_precompiled_db_src_map")
				.withDefaultValue(new HashMap<String, String>())
				.withAllowsEmptyValue(true)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withPathType(PathType.DIR)
				.withDescription(
						"+dvt_precompiled_db_src_map+<save_path>=<load_path>\n"
						+ "Remap paths of precompiled source files when loading a precompiled database.\n"
						+ "Useful when save and load locations of source code are not the same.\n"
						+ "In case of overlapping +dvt_precompiled_db_src_map directives, the most specific one takes precedence.");
		
		public static final Directive disableNontopFilesCompilation = new Directive()
				.withName("dvt_disable_nontop_files_compilation")
				.withDefaultValue(false)
				.withDescription(
						"Disable compilation of non-top files. Non-top files are files which are not part of the full compilation.");
		
		/**
		 * TAKE_LAST means that when the directive is repeated, the later path wins over the
		 * earlier ones.
		 */
		public static final Directive dbLocation = new Directive()
				.withName("dvt_db_location")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST)
				.withRequiresFile(true)
				.withAllowsEmptyValue(true)
				.withPathType(PathType.DIR)
				.withDescription(
						"+dvt_db_location+<path> \n"
						+ "Save the project database files under: <path>/dvt_db/<project_name> directory. \n"
						+ "The <path>/dvt_db/<project_name> directory will be created if needed. \n"
						+ "It may be overwritten at each full/incremental project build. \n"
						+ "In certain situations (for example if write access for <path>/dvt_db/<project_name> is denied \n"
						+ "or the directory is in use by another DVT instance) DVT falls back to the default location: \n<dvt_workspace>/.metadata/.plugins/org.eclipse.core.resources/.projects/<project_name>.");
		
		public static final Directive uvmhomeOverride = new Directive()
				.withName("dvt_uvmhome_override")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withRequiresFile(true)
				.withAllowsEmptyValue(true)
				.withPathType(PathType.DIR)
				.withExperimental(false)
				.withDescription(
						"+dvt_uvmhome_override+<path> \n"
						+ "Overrides the UVM library location. Has precedence over -uvmhome.");
		
		/**
		 * The default is an empty map. Help text for an empty map is "{}", because only "",
		 * Integer.MIN_VALUE and empty additive lists are suppressed.
		 */
		public static final Directive autoSplitInvocation = new Directive()
				.withName("dvt_auto_split_invocation")
				.withExperimental(true)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withDefaultValue(new HashMap<String, String>())
				.withDescription(
						              "+dvt_auto_split_invocation[+DV][+NOF_LINES=<LINE_COUNT_NUMBER>][+LIBRARIES] \n"
				                    + "Splits build configuration into multiple invocations. \n"
				                    + "Use " + SplitInvocationUtils.SplitInvocationArg.DV + " to split design and verification in separate invocations. \n"
				                    + "Use " + SplitInvocationUtils.SplitInvocationArg.NOF_LINES + " to split invocations according to the number of lines specified. \n"
				                    + "Use " + SplitInvocationUtils.SplitInvocationArg.LIBRARIES + " to split compiled elements from library files and folders in a separate invocation. \n"
				                    + "Using the directive with no arguments is equivalent to "
				                    + "+dvt_auto_split_invocation+DV+NOF_LINES=100000+LIBRARIES."
				);
		
		static {
			// Builds the name lookup from allDirectives. Static initializers run in textual order,
			// so this block sees only the directive fields declared above it. A directive constant
			// added below this block would be missing from the registry.
			for (Directive directive : allDirectives) {
				directiveRegistry.put(directive.name, directive);
				// Only AdditiveValueStringList directives get the extra "_add" and "_clear" names,
				// and each maps back to the same Directive. AdditiveValueEnumList values get no
				// aliases here.
				if (directive.value instanceof AdditiveValueStringList) {
					// toString() returns name, so this key is name plus "_add". For example,
					// "dvt_precompiled_db_auto_exclude_library" also gets
					// "dvt_precompiled_db_auto_exclude_library_add".
					directiveRegistry.put(directive.toString() + "_add", directive);
					directiveRegistry.put(directive.toString() + "_clear", directive);
				}
			}
		}

		/**
		 * Returns the directive's name. Registry keys, token keys and completion strings are all
		 * built from this result.
		 */
		public String toString() {
			return name;
		}
		
		/**
		 * The per-directive key is name plus "_REPARSE_TEXT_KEY".
		 */
		public String getReparseTextKey() {
			return toString() + reparseTextKey;
		}
		
		/**
		 * The per-directive key is name plus "_TOKEN_KEY".
		 */
		public String getTokenKey() {
			return toString() + tokenKey;
		}

		public Object getValue() {
			return value;
		}

		public boolean isElaborationOnly() {
			return elaborationOnly;
		}
		
		/**
		 * Builds the help text: the description, then "Default value" and "Possible values" lines
		 * when each applies. A null description is replaced by "" and stored in the field, so
		 * later calls see "" as well.
		 */
		public String getHelpText() {
			if (description == null) {
				description = "";
			}
			
			String defaultValue = getDefaultValueText();
			String possibleValues = getPossibleValuesText();
			
			StringBuilder sb = new StringBuilder(description);
			
			if (defaultValue != null) {
				sb.append("\nDefault value: " + defaultValue);
			}
			
			if (possibleValues != null) {
				sb.append("\nPossible values: " + possibleValues);
			}
									
			return sb.toString();
		}
		
		protected String getDefaultValueText() {
			// A default equal to "" or Integer.MIN_VALUE counts as no default, so help text prints
			// no "Default value" line for it. Any other value, including false or 0, is printed
			// through toString().
			if (value == null || value.equals("") || value.equals(Integer.MIN_VALUE)) {
				return null;
			}
			// An additive list with no entries also prints no default. Without this check it would
			// print through toString(), whose output for an empty list is not given here.
			if (value instanceof AdditiveValueStringList && ((AdditiveValueStringList) value).length() == 0) {
				return null;
			} else if (value instanceof AdditiveValueEnumList && ((AdditiveValueEnumList) value).length() == 0) {
				return null;
			} else {
				return value.toString();
			}
		}
		
		private String getPossibleValuesText() {
			// IBuildConfigEnum is tested before Enum. A value matching both then lists
			// getValueNames(false) and not the raw enum constants.
			if (value instanceof IBuildConfigEnum) {
				return DVTStringUtil.joinIterable(((IBuildConfigEnum) value).getValueNames(false), ", ");
			} else if (value instanceof Enum) {
				// The constants are taken from the value's runtime class. For example,
				// precompiledDbDebug's default DISABLED produces "DISABLED, LOW, MEDIUM, HIGH".
				return DVTStringUtil.joinArray(value.getClass().getEnumConstants(), ", ");
			} else if (value instanceof AdditiveValueEnumList) {
				return ((AdditiveValueEnumList)value).getPossibleValues();
			} else {
				return null;
			}
		}

		public MultipleOccurencesStrategy getOccurrenceStrategy() {
			return multipleOccurencesStrategy;
		}

		/**
		 * Returns allowsEmptyValue as it is, so true here means an empty value is allowed. The
		 * result does not mean a value is required.
		 */
		public boolean isRequiresValue() {
			return allowsEmptyValue;
		}

		/**
		 * Lists the completion strings for directives that apply to the given language. An
		 * AdditiveValueStringList directive yields two strings, "+<name>_add+" and
		 * "+<name>_clear", instead of "+<name>". Only the "_add" form ends with '+', because it
		 * takes arguments.
		 */
		public static List<String> getDirectiveNamesForLanguage(LanguageKind language) {
			List<String> result = new ArrayList<String>();
			for (Directive dir : getVisibleDirectives()) {
				if (appliesTo(dir, language)) {
					if (dir.value instanceof AdditiveValueStringList) {
						result.add("+" + dir.toString() + "_add+" );
						result.add("+" + dir.toString() + "_clear" );
					} else {
						result.add("+" + dir.toString());
					}
				}
			}

			return result;
		}
		
		/**
		 * Like getDirectiveNamesForLanguage, but keeps only directives that cover every language.
		 * A directive limited to some languages does not appear here.
		 */
		public static List<String> getAllDirectiveNames() {
			List<String> result = new ArrayList<String>();
			for (Directive dir : getVisibleDirectives()) {
				if (coversAllLanguages(dir)) {
					if (dir.value instanceof AdditiveValueStringList) {
						result.add("+" + dir.toString() + "_add+" );
						result.add("+" + dir.toString() + "_clear" );
					} else {
						result.add("+" + dir.toString());
					}
				}
			}

			return result;
		}
		
		/**
		 * Does a linear scan of allDirectives by exact name and returns null when nothing matches.
		 * Unlike the registry, it does not resolve the "_add" or "_clear" aliases.
		 */
		public static Directive findByName2(String name) {
			for (Directive directive : allDirectives) {
				if (directive.name.equals(name)) {					
					return directive;
				}
			}
			return null;
		}
		
		/**
		 * Option names recognized by DVT, including all flag names.
		 */
		public static final Set<String> knownDirectiveNames = Stream.concat(getFlagNames().stream(),
				Set.of(
				"+dvt_auto_link",
				"+dvt_auto_snps_vip_macros",
				"+dvt_auto_snps_vip_waivers",

				"+dvt_encrypted_code_auto_close",
				"+dvt_encrypted_code_auto_api",
				"+dvt_encrypted_code_auto_macro",

				"+dvt_auto_link_file", 
				"+dvt_auto_link_root",
				"+dvt_auto_link_using_links",

				"+dvt_autoconfig_debug",
				"+dvt_autoconfig_follow_symlinks",

				"+dvt_build_log_file_location",
				"+dvt_build_log_to_console",
				"+dvt_build_log_to_file",

				"+dvt_compile_waivers_file",

				"+dvt_db_location",

				"+dvt_usage_before_declaration_check",
				"+dvt_disable_parallel_lex_parse",
				"+dvt_disable_preproc_optimize",
				"+dvt_disable_rtl_checks",
				"+dvt_disable_checks",
				"+dvt_disable_uvm_reuse",
				"+dvt_disable_naming_convention_checks",
				"+dvt_disable_nontop_files_compilation",
				"+dvt_disable_library_precompilation",

				"+dvt_e_enable_non_standard_checks",
				"+dvt_strict_non_standard_checks",
				"+dvt_e_skip_incr_dep",
				"+dvt_e_sn_which_emulation",
				"+dvt_e_macro_strict_exp_checking",
				"+dvt_e_macro_exp_back_tracking",
				"+dvt_e_sn_extract_defines",
				"+dvt_e_sn_which",
				"+dvt_e_sn_which_add",
				"+dvt_e_sn_which_clear",
				
				"+dvt_editor_association_override",

				"+dvt_enable_elaboration_incremental",
				"+dvt_enable_elaboration_empty_tops",
				"+dvt_elaboration_skip_modules",
				"+dvt_elaboration_skip_modules+not",
				"+dvt_elaboration_skip_paths",
				"+dvt_elaboration_skip_paths+not",
				"+dvt_elaboration_skip_instances",
				"+dvt_elaboration_skip_instances+not",
				"+dvt_elaboration_skip_defparams",                
				"+dvt_elaboration_filter_width_mismatch",       
				"+dvt_elaboration_control+",
				"+dvt_elaboration_max_recurrence_depth",
				"+dvt_elaboration_max_nof_resolve_binds_passes",
				"+dvt_elaboration_loop_block_cutoff",
				"+dvt_elaboration_loop_statement_cutoff",
				"+dvt_elaboration_liblist",
                
                "+dvt_unelaborated_compile_checks", 
                "+dvt_unelaborated_disable_package_constants",
                "+dvt_defparam", 
                
                "+dvt_enable_unknown_directive_warnings",            
                
                "+dvt_extract_comment_above",
                "+dvt_extract_comment_above_max_empty_lines",
                "+dvt_extract_comment_bcd",
                "+dvt_extract_comment_header",
                "+dvt_extract_comment_inline",
                "+dvt_extract_comment_ml",
                "+dvt_extract_comment_sl",
                
                "+dvt_file_compile_timeout",
                "+dvt_file_substitute",
                
                "+dvt_full_compile_checks",
                "+dvt_gcc",
                "+dvt_gcc_args",
                "+dvt_gcc_timeout",
                
                "+dvt_hdtv",
                
                "+dvt_incremental_compile_checks", 
                "+dvt_incremental_compile_max_lines",
                "+dvt_incremental_compile_timeout",
                
                "+dvt_max_nof_threads",
                
                "+dvt_documentation_resource_locations",
                "+dvt_documentation_resource_locations_add",
				
				"+dvt_precompiled_db_auto_exclude_library",
				"+dvt_precompiled_db_auto_exclude_library_add",
				"+dvt_precompiled_db_auto_exclude_library_clear",
                "+dvt_precompiled_db_auto_exclude_path",
                "+dvt_precompiled_db_auto_exclude_path_add",
                "+dvt_precompiled_db_auto_exclude_path_clear",
                "+dvt_precompiled_db_src_map",
                
                "+dvt_prepend_init",
                
                "+dvt_pverilog_comment_map", 
                "+dvt_pverilog_comment_map_debug", 
                "+dvt_pverilog_compile_preproc", 
                "+dvt_pverilog_ext_map", 
                "+dvt_pverilog_map", 
                "+dvt_pverilog_path_map", 
                "+dvt_pverilog_pattern_tag_map", 
                "+dvt_pverilog_run_on_save",
                "+dvt_pverilog_scan_location_add",
                "+dvt_pverilog_scan_location_skip",
                "+dvt_pverilog_scan_location_clear",
                
                "+dvt_run_codan",
                
                "+dvt_set_directive_nof_args",

                "+dvt_semantic_checks_timeout",
                "+dvt_skip_protected_code",
                
                "+dvt_wavedrom_file_ext",
                "+dvt_wavedrom_file_ext_add",
                "+dvt_wavedrom_file_ext_clear",
                "+dvt_wavedrom_files_location",
                "+dvt_wavedrom_files_location_add",
                "+dvt_wavedrom_files_location_clear",
				"+dvt_include_config",
				"+dvt_profile_parser",
				"+dvt_profile_parser_add",
				"+dvt_profile_parser_clear"
		).stream()).collect(Collectors.toSet());
	}

	public static final String VIP_WAIVERS_FILE_NAME = "auto_snps_vip_waivers.xml";
	
	public static final String mtiHomeVar = "MTI_HOME";
	
	public static final String PROJECT_LOC_ENV = "DVT_PROJECT_LOC";

	public static final String encryptedAutoCloseOption = "+dvt_encrypted_code_auto_close+";
	public static final String encryptedAutoCloseNotOption = "+dvt_encrypted_code_auto_close+not";
	public static final String encryptedAutoApiOption = "+dvt_encrypted_code_auto_api+";

}
