package ro.evvono.dvt.buildconfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.LanguageKind;

public interface IBuildConfigParserConstants {

	public static final String upfStdDefsPath = "$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs";

	public static final String autoSnpsVipWaiversFileName = "auto_snps_vip_waivers.xml";

	public static final String autoSnpsVipMacrosFileName = "auto_snps_vip_macros.svh";

	enum PathType {
		FILE,
		DIR
	}

	enum MultipleOccurencesStrategy {
		TAKE_LAST,
		TAKE_FIRST,
		ERROR,
		NONE;
	}

	public String pvalueOption = "-pvalue+";
	public String defparamOption = "-defparam";
	public String dvtProfileIncremental = "+dvt_profile_incremental";
	public int defaultLargeLimit = 2000;
	public int defaultSmallLimit = 500;
	public String dvtEncryptedCodeAutoClose = "+dvt_encrypted_code_auto_close+";
	public String dvtEncryptedCodeAutoCloseNot = "+dvt_encrypted_code_auto_close+not";
	public String dvtEncryptedCodeAutoApi = "+dvt_encrypted_code_auto_api+";
	public String dvtEncryptedCodeAutoApiNot = "+dvt_encrypted_code_auto_api+not+";
	public String dvtEncryptedCodeAutoMacro = "+dvt_encrypted_code_auto_macro+";
	public String dvtElaborationSkipModules = "+dvt_elaboration_skip_modules+";
	public String dvtElaborationSkipModulesNot = "+dvt_elaboration_skip_modules+not+";
	public String dvtElaborationSkipPaths = "+dvt_elaboration_skip_paths+";
	public String dvtElaborationSkipPathsNot = "+dvt_elaboration_skip_paths+not+";
	public String dvtElaborationSkipInstances = "+dvt_elaboration_skip_instances+";
	public String dvtElaborationSkipInstancesNot = "+dvt_elaboration_skip_instances+not+";
	public String dvtElaborationBboxModules = "+dvt_elaboration_bbox_modules+";
	public String dvtElaborationBboxModulesNot = "+dvt_elaboration_bbox_modules+not+";
	public String dvtElaborationBboxPaths = "+dvt_elaboration_bbox_paths+";
	public String dvtElaborationBboxPathsNot = "+dvt_elaboration_bbox_paths+not+";
	public String dvtElaborationBboxInstances = "+dvt_elaboration_bbox_instances+";
	public String dvtElaborationBboxInstancesNot = "+dvt_elaboration_bbox_instances+not+";
	public String dvtSkipCompileRegex = "+dvt_skip_compile+regex+";
	public String dvtSkipCompileNot = "+dvt_skip_compile+not+";
	public String dvtSkipCompileNotRegex = "+dvt_skip_compile+not+regex+";
	public String dvtSkipCompileRegexNot = "+dvt_skip_compile+regex+not+";
	public String regexSuffix = "+regex+";
	public String notSuffix = "+not+";
	public String notRegexSuffix = "+not+regex+";
	public String regexNotSuffix = "+regex+not+";
	public String dvtEAsComputedTranslateMethodDisable = "+dvt_e_as_computed_translate_method_disable";
	/**
	 * Matches "pkg::type.member" or "type.member" using word characters only. Group 1, the
	 * package, is null when the "pkg::" prefix is absent.
	 */
	public Pattern qualifiedMemberPattern = Pattern.compile("(?:([a-zA-Z0-9_]+)::)?([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_]+)");
	/**
	 * Matches a literal backslash followed by '#'.
	 */
	public Pattern escapedHashPattern = Pattern.compile("\\\\#");
	@Deprecated
	public String dvtEAsComputedTranslateMethod = "+dvt_e_as_computed_translate_method";
	@Deprecated
	public String dvtAsComputedTranslateMethod = "+dvt_as_computed_translate_method";
	public String workOption = "-work";
	public String wOption = "-w";
	public String vhdl87Option = "-vhdl87";
	public String ntbOptsOption = "-ntb_opts";
	public String vcsHomeEnv = "VCS_HOME";
	public String vcsUvmHomeEnv = "VCS_UVM_HOME";
	public String uvm = "uvm";
	public String uvm10 = "uvm-1.0";
	public String uvm11 = "uvm-1.1";
	public String uvm12 = "uvm-1.2";
	public String uvmIeee2020 = "uvm-ieee-2020-2.0";
	/**
	 * Insertion order is kept, so iteration lists the generic "uvm" first and then the versions in
	 * ascending order.
	 */
	public LinkedHashSet<String> uvmVersions = new LinkedHashSet<>(Arrays.asList(new String[] { uvm, uvm10, uvm11, uvm12, uvmIeee2020 }));
	public String rvm = "rvm";
	public String vmm = "vmm";
	public LinkedHashSet<String> vmmVersions = new LinkedHashSet<>(Arrays.asList(new String[] { rvm, vmm }));
	public EnumSet<ToolCompat> vcsTools = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN);
	public EnumSet<ToolCompat> iusXceliumTools = EnumSet.of(ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN);
	public EnumSet<ToolCompat> questaTools = EnumSet.of(ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN);
	public EnumSet<ToolCompat> dvtTools = EnumSet.of(ToolCompat.DVT);
	public EnumSet<ToolCompat> simulatorTools = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN, ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM,
			ToolCompat.QUESTA_QRUN, ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN);
	/**
	 * '+' is escaped because it is a regex quantifier. This lets option strings such as "+a+b" be
	 * split on literal plus signs.
	 */
	public String plusRegex = "\\+";
	public Pattern plusPattern = Pattern.compile(plusRegex);
	public String regexPrefix = "regex+";
	public String ovmPkgFile = "/ovm_pkg.sv";
	public String uvmPkgFile = "/uvm_pkg.sv";
	public String mlUvmPkgFile = "/ml_uvm_pkg.sv";
	public String uvmDpiFile = "/uvm_dpi.cc";
	public String uvmMacrosFile = "/uvm_macros.svh";
	public String srcOvmPkgFile = "src/ovm_pkg.sv";
	public String srcUvmPkgFile = "src/uvm_pkg.sv";
	public String srcUvmDpiFile = "src/dpi/uvm_dpi.cc";
	public String cdnsUvmPkgFile = "sv/cdns_uvm_pkg.sv";
	public String svMlUvmPkgFile = "sv/ml_uvm_pkg.sv";
	public String questaUvmPkgFile = "src/questa_uvm_pkg.sv";

	public Set<String> ovmPkgFiles = new HashSet<>(Arrays.asList(new String[] { ovmPkgFile, srcOvmPkgFile }));
	/**
	 * The entries mix leading-slash names, such as "/uvm_pkg.sv", with relative subpaths, such as
	 * "src/uvm_pkg.sv". This suggests matching against path endings rather than exact paths.
	 */
	public Set<String> uvmPkgFiles = new HashSet<>(Arrays.asList(new String[] { uvmPkgFile, srcUvmPkgFile, cdnsUvmPkgFile, questaUvmPkgFile, mlUvmPkgFile, svMlUvmPkgFile }));

	public String pverilogScanLocationHelp = "By default, in order to find the suitable PVerilog files for +dvt_pverilog_ext_map "
			+ "and +dvt_pverilog_pattern_tag_map, all source files located inside the project are scanned, recursively.\n"
			+ "Use +dvt_pverilog_scan_location_add+<path> to specify additional directories to be scanned.\n"
			+ "Use +dvt_pverilog_scan_location_skip+<path> to specify directories to be skipped from the scanning.\n"
			+ "Specify +dvt_pverilog_scan_location_clear to clear the list of scan locations.";
	/**
	 * These names the first three positions, 0, 1 and 2.
	 */
	public int firstIndex = 0;
	public int secondIndex = 1;
	public int thirdIndex = 2;
	public String[] verilogExtensions = new String[] { ".v", ".vh", ".vp", ".vs", ".vsh", ".v95", ".v95p", ".sv", ".svh", ".svp", ".svi", ".sva" };
	public String[] verilogAmsExtensions = new String[] { ".vams" };
	public String[] systemVerilogAmsExtensions = new String[] { ".svams" };
	/**
	 * The list is flattened in order: Verilog, then Verilog-AMS, then SystemVerilog-AMS
	 * extensions, and finally ".vlib" and ".vcfg". That gives 12 + 1 + 1 + 2 = 16 entries.
	 */
	public List<String> allVerilogExtensions = Stream.of(verilogExtensions, verilogAmsExtensions, systemVerilogAmsExtensions, new String[] { ".vlib", ".vcfg" }).flatMap(ss -> Stream.of(ss)).collect(Collectors.toList());
	public String[] vhdlExtensions = new String[] { ".vhd", ".vhdl" };
	public String[] eExtensions = new String[] { ".e" };
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove calls on it throw.
	 */
	public List<String> argumentFileExtensions = Arrays.asList(new String[] { ".build", ".f", ".fl", ".flt", ".cmd", ".comp" });
	public String[] cExtensions = new String[] { ".c", ".cpp", ".so", ".a", ".o", ".cc" };
	public EnumSet<LanguageSyntax> systemVerilogSyntaxes = EnumSet.of(LanguageSyntax.SYSTEMVERILOG_1800_2005, LanguageSyntax.SYSTEMVERILOG_1800_2009,
			LanguageSyntax.SYSTEMVERILOG_1800_2012, LanguageSyntax.SYSTEMVERILOG_1800_2023);
	public EnumSet<LanguageSyntax> verilogSyntaxes = EnumSet.of(LanguageSyntax.VERILOG_1364_1995_IUS, LanguageSyntax.VERILOG_1364_1995,
			LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2005);
	public EnumSet<LanguageSyntax> vhdlSyntaxes = EnumSet.of(LanguageSyntax.VHDL_1076_1987, LanguageSyntax.VHDL_1076_1993, LanguageSyntax.VHDL_1076_2000,
			LanguageSyntax.VHDL_1076_2002, LanguageSyntax.VHDL_1076_2008);
	public List<LanguageKind> allLanguages = Arrays.asList(new LanguageKind[] {
			LanguageKind.E,
			LanguageKind.VLOG,
			LanguageKind.VHDL,
			LanguageKind.PSS,
			LanguageKind.SLN,
			LanguageKind.MSDL
			});
	public List<LanguageKind> verilogLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.VLOG });
	public List<LanguageKind> vhdlLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.VHDL });
	public List<LanguageKind> eLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.E });

	public static class Directive {

		public static final String tokenKeySuffix = "_TOKEN_KEY";
		public static final String reparseTextKeySuffix = "_REPARSE_TEXT_KEY";

		/**
		 * Lookups by findByName go through this map. The constructor fills only allDirectives, so
		 * findByName returns null for any name that has not been put into this map.
		 */
		private static final Map<String, Directive> directiveRegistry = new HashMap<>();

		/**
		 * Directive name without "+" prefix
		 */
		protected String name;
		/**
		 * Default value
		 */
		protected Object value;
		protected boolean elaborationOnly;
		protected String description;
		/**
		 * A directive repeated in the arguments is an error unless a strategy is set. NONE is used
		 * by list-valued directives that start from an empty list, such as preFullBuildCmd and
		 * autoLinkFile.
		 */
		protected MultipleOccurencesStrategy multipleOccurencesStrategy = MultipleOccurencesStrategy.ERROR;
		protected PathType pathType;
		/**
		 * Applies to every language unless narrowed. The list is shared, not copied, so it must
		 * not be modified through a directive.
		 */
		protected List<LanguageKind> languages = IBuildConfigParserConstants.allLanguages;
		protected boolean allowsEmptyValue;
		protected boolean deprecated;
		protected boolean deprecated2;
		protected boolean debugOnly;
		protected boolean experimental;

		public Directive withName(String name) {
			this.name = name;
			return this;
		}

		public Directive withDefaultValue(Object value) {
			this.value = value;
			return this;
		}

		/**
		 * The parameter name does not match the method name. The value is stored in
		 * elaborationOnly, and the directives that pass true here are the path-valued ones.
		 */
		public Directive withRequiresFile(boolean elaborationOnly) {
			this.elaborationOnly = elaborationOnly;
			return this;
		}

		public Directive withDescription(String description) {
			this.description = description;
			return this;
		}

		public Directive withMultipleOccurencesStrategy(MultipleOccurencesStrategy strategy) {
			this.multipleOccurencesStrategy = strategy;
			return this;
		}

		public Directive withPathType(PathType pathType) {
			this.pathType = pathType;
			return this;
		}

		public Directive withLanguages(List<LanguageKind> languages) {
			this.languages = languages;
			return this;
		}

		public Directive withAllowsEmptyValue(boolean allowsEmptyValue) {
			this.allowsEmptyValue = allowsEmptyValue;
			return this;
		}

		/**
		 * The hidden-in-UI flag is stored in the field named deprecated. The real deprecation flag
		 * is stored in deprecated2.
		 */
		public Directive withHiddenInUi(boolean hiddenInUi) {
			this.deprecated = hiddenInUi;
			return this;
		}

		public Directive withDeprecated(boolean deprecated) {
			this.deprecated2 = deprecated;
			return this;
		}

		/**
		 * The requires-restart flag is stored in debugOnly.
		 */
		public Directive withRequiresRestart(boolean debugOnly) {
			this.debugOnly = debugOnly;
			return this;
		}

		public Directive withExperimental(boolean experimental) {
			this.experimental = experimental;
			return this;
		}

		public boolean isExperimental() {
			return experimental;
		}

		/**
		 * The constructor appends to this list. It therefore must be initialized before the first
		 * directive constant below, because static fields initialize in textual order. Moving it
		 * after the constants would cause a NullPointerException during class initialization.
		 */
		private static List<Directive> allDirectives = new ArrayList<>();

		/**
		 * Every instance registers itself, including directives built outside this class. Building
		 * the same directive twice adds two entries.
		 */
		public Directive() {
			allDirectives.add(this);
		}

		public static Directive findByName(String s) {
			return directiveRegistry.get(s);
		}

		/**
		 * Returns the directive name following the leading '+', up to the next '+', ' ' or '=', or null if there is none.
		 */
		public static String extractOptionName(String s) {
			// Any input that is null, empty or not led by '+' yields null rather than an
			// exception.
			if (s == null || s.isEmpty() || s.charAt(0) != '+') {
				return null;
			}
			int start = 1;
			int length = s.length();
			// The scan stops at the first '+', ' ' or '='. When none occurs, length keeps the full
			// string length and the name runs to the end. Example: "+dvt_gcc=/usr/bin/gcc" gives
			// "dvt_gcc".
			for (int index = start; index < length; index++) {
				char ch = s.charAt(index);
				if (ch == '+' || ch == ' ' || ch == '=') {
					length = index;
					break;
				}
			}
			// A bare "+" or a string like "++x" or "+=1" leaves an empty name. It is reported as
			// null so callers never receive an empty directive name.
			if (length == start) {
				return null;
			}
			return s.substring(start, length);
		}

		/**
		 * Checks whether the text starting at index is an accepted continuation of a directive name.
		 */
		public static boolean isValidSuffix(String s, int index) {
			// index must lie between 0 and s.length(). Outside that range, substring throws. An
			// index equal to the length gives an empty suffix, which counts as valid.
			String suffix = s.substring(index);
			if (suffix.isEmpty()) {
				return true;
			}
			if (suffix.startsWith("=")) {
				return true;
			}
			if (suffix.startsWith("+")) {
				return true;
			}
			// "_add+" and the exact "_clear" accept the list-editing forms such as
			// "+dvt_pverilog_scan_location_add+<path>" and "+dvt_pverilog_scan_location_clear".
			// Any other trailing text, such as "_skip+", is rejected here.
			if (suffix.startsWith("_add+")) {
				return true;
			}
			if (suffix.equals("_clear")) {
				return true;
			}
			return false;
		}

		public static final Directive debugRefScripts = new Directive()
				.withName("dvt_ref_scripts_debug")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Print debug info in build console when applying refactoring scripts.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withRequiresRestart(true);

		public static final Directive autoLinkUsingLinks = new Directive()
				.withName("dvt_auto_link_using_links")
				.withDefaultValue(true)
				.withExperimental(true)
				.withDescription("If set to false, an alternative mechanism is used for auto-linking files outside the project and paths won't be "
						+ "serialized inside the '.project' file. Requires a full build to take effect. (Experimental)")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withRequiresRestart(false);

		public static final Directive pfDebug = new Directive()
				.withName("dvt_pf_debug")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Print debug info in build console during CPF/UPF build.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		/**
		 * The default is an empty list with no limit on repeats, so several commands can be given,
		 * one per occurrence.
		 */
		public static final Directive preFullBuildCmd = new Directive()
				.withName("dvt_pre_full_build_cmd")
				.withDefaultValue(Collections.emptyList())
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Execute a shell command before the full build starts. "
						+ "The command is run using **cmd.exe** on Windows and **/bin/sh** on Linux/macOS, "
						+ "with the working directory set to the current project location."
				);

		public static final Directive systemC = new Directive()
				.withName("dvt_systemc")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Add $SYSTEMC_HOME/src as C include dir. Falls back to $DVT_SYSTEMC_HOME if $SYSTEMC_HOME is not defined.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		public static final Directive pssCpp = new Directive()
				.withName("dvt_pss_cpp")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Add $PSS_CPP_HOME/include as C include dir. Falls back to $DVT_PSS_CPP_HOME if $PSS_CPP_HOME is not defined.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		public static final Directive skipProtectedCode = new Directive()
				.withName("dvt_skip_protected_code")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withDescription("Do not analyze code enclosed in `protect ... `endprotect pragmas.")
				.withExperimental(true)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		public static final Directive autoLinkFile = new Directive()
				.withName("dvt_auto_link_file")
				.withDefaultValue(Collections.emptyList())
				.withExperimental(true)
				.withRequiresFile(true)
				.withPathType(PathType.FILE)
				.withDescription("Auto-link the specified file.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

		public static final Directive autoSnpsVipMacros = new Directive()
				.withName("dvt_auto_snps_vip_macros")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withExperimental(true)
				.withDescription(
						"Generate and load in each invocation .dvt/auto_snps_vip_macros.svh file. " + "It contains dummy definitions for macros which are commonly used but not defined or encrypted in Synopsis VIPs.");

		public static final Directive autoSnpsVipWaivers = new Directive()
				.withName("dvt_auto_snps_vip_waivers")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withExperimental(true)
				.withDescription("Generate and load .dvt/auto_snps_vip_waivers.xml file. "
						+ "It contains waivers for problems commonly encountered when working with encrypted Synopsis VIPs.");

		public static final Directive disableUvmReuse = new Directive()
				.withName("dvt_disable_uvm_reuse")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withDescription("Compile the UVM package in every invocation which specifies -uvm / -ntb_opts uvm. "
						+ "By de.fault UVM is compiled only in the first invocation, and subsequent -uvm / -ntb_opts uvm only provide the UVM incdir.");

		public static final Directive hdtv = new Directive()
				.withName("dvt_hdtv")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withDescription("Hide duplicate elements in types view. By default all definitions of a duplicate element are visible.")
				.withRequiresRestart(true);

		public static final Directive printIncrementalDeltaDebug = new Directive()
				.withName("dvt_print_incremental_delta_debug")
				.withDefaultValue(false)
				.withDescription("");

		public static final Directive disableDpicChecks = new Directive()
				.withName("dvt_disable_dpic_checks")
				.withDefaultValue(false)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withDescription(
						"Disable DPI-C checks. For example: DPIC_REDECLARATION_MISMATCH, DPIC_NOF_ARGS_MISMATCH, " + "DPIC_ARGUMENT_MISMATCH, DPIC_RETURN_MISMATCH. By default no checks are disabled.");

		/**
		 * An empty string is the default, meaning no compiler location has been given.
		 */
		public static final Directive gcc = new Directive()
				.withName("dvt_gcc")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withRequiresFile(true)
				.withPathType(PathType.FILE)
				.withDescription("Specify location of GNU C compiler executable.");

		public static final Directive gpp = new Directive()
				.withName("dvt_gpp")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withRequiresFile(true)
				.withPathType(PathType.FILE)
				.withDescription("Specify location of GNU C++ compiler executable.");

		public static final Directive gccArgs = new Directive()
				.withName("dvt_gcc_args")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withDescription("Specify extra arguments for the GNU C compiler executable "
						+ "(used when scanning for included C/C++ files and injected in the CDT project configuration).");

		public static final Directive gppArgs = new Directive()
				.withName("dvt_gpp_args")
				.withDefaultValue("")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true)
				.withDescription("Specify extra arguments for the GNU C++ compiler executable " + "(used when building C++ files for UVM Runtime Elab).");

		/**
		 * The value is in seconds, and 0 turns the timeout off.
		 */
		public static final Directive gccTimeout = new Directive()
				.withName("dvt_gcc_timeout")
				.withDescription("Timeout in seconds when running GCC. Set 0 to disable timeout.")
				.withDefaultValue(40)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true);

		/**
		 * The value is in seconds, and 0 turns the timeout off.
		 */
		public static final Directive readelfTimeout = new Directive()
				.withName("dvt_readelf_timeout")
				.withDescription("Timeout in seconds when running readelf. Set 0 to disable timeout.")
				.withDefaultValue(4)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true);

		/**
		 * The default is an additive enum list over CdtBuildKind. Per the description, an unset
		 * value means Codan does not run.
		 */
		public static final Directive runCodan = new Directive()
				.withName("dvt_run_codan")
				.withDefaultValue(new AdditiveValueEnumList(CdtBuildKind.class))
				.withDescription("Specify when CDT Codan analysis should be performed: FULL - at full build, "
						+ "INCR - at incremental build (for example when saving a file). By default Codan is disabled.");

		/**
		 * withDefaultValue is called twice in this chain, so the later call wins. The effective
		 * default is CdtFileTypeAutoMapKind.ALL, not true.
		 */
		public static final Directive cdtFileTypeAutoMap = new Directive()
				.withName("dvt_cdt_file_type_auto_map")
				.withDefaultValue(true)
				.withDescription("By default DVT automatically configures top files as C++ source files and included files as C++ header files.\n"
						+ "Using +dvt_cdt_file_type_auto_map+SYSTEM_HEADERS instructs DVT to configure only included system headers as C++ header files.\n"
						+ "Using +dvt_cdt_file_type_auto_map+DISABLE instructs DVT to use the default CDT file types.\n")
				.withDefaultValue(CdtFileTypeAutoMapKind.ALL);

		public static final Directive skipDuplicateFFile = new Directive()
				.withName("dvt_skip_duplicate_f_file")
				.withDefaultValue(false)
				.withDescription("Skip compilation of argument files specified multiple times.");

		public static final Directive buildLogToConsole = new Directive()
				.withName("dvt_build_log_to_console")
				.withDefaultValue(true)
				.withDescription("Enable/disable internal builder logging to console.");

		public static final Directive buildLogToFile = new Directive()
				.withName("dvt_build_log_to_file")
				.withDefaultValue(true)
				.withDescription("Enable/disable internal builder logging to file.");

		public static final Directive buildLogFileLocation = new Directive()
				.withName("dvt_build_log_file_location")
				.withDefaultValue("")
				.withRequiresFile(true)
				.withPathType(PathType.DIR)
				.withDescription("Specify location of internal builder log file.");

		/**
		 * Files longer than this many lines are not compiled incrementally. 0 removes the limit.
		 */
		public static final Directive incrementalCompileMaxLines = new Directive()
				.withName("dvt_incremental_compile_max_lines")
				.withDefaultValue(15000)
				.withDescription("Files with more than max lines will not be incrementally compiled. Set 0 for infinite limit.");

		public static final Directive maxSemanticProblemsPerFile = new Directive()
				.withName("dvt_max_nof_semantic_problems_per_file")
				.withDefaultValue(100)
				.withExperimental(true)
				.withDescription("Maximum number of semantic errors/warnings per file.");

		public static final Directive maxSyntacticProblemsPerFile = new Directive()
				.withName("dvt_max_nof_syntactic_problems_per_file")
				.withDefaultValue(50)
				.withExperimental(true)
				.withDescription("Maximum number of syntactic errors/warnings per file.");

		/**
		 * The default is 0. Levels 1 and 2 enable scenario debug without and with constraints.
		 */
		public static final Directive pssDebugLevel = new Directive()
				.withName("dvt_pss_debug_level")
				.withDefaultValue(0)
				.withDescription("1 - Scenario debug (no constraints), 2 - Scenario debug (constraints).")
				.withRequiresRestart(true);

		public static final Directive pssMaxInferenceLimit = new Directive()
				.withName("dvt_pss_max_inference_limit")
				.withDefaultValue(100)
				.withDescription("Solver maximum inference limit.")
				.withRequiresRestart(true);

		public static final Directive pssMaxRepeatLimit = new Directive()
				.withName("dvt_pss_max_repeat_limit")
				.withDefaultValue(100)
				.withDescription("Solver maximum 'repeat/while' limit.")
				.withRequiresRestart(true);

		public static final Directive pssSolutionCost = new Directive()
				.withName("dvt_pss_solution_cost")
				.withDefaultValue(100)
				.withDescription("Solver backtraking when solution cost exceeds the cost value. If this value is bigger finding a solution may take "
						+ "longer. If this value is smaller solver may not find the solution for a complex scenario")
				.withRequiresRestart(true);

		public static final Directive pssUseEnumInExpr = new Directive()
				.withName("dvt_pss_use_enum_in_expr")
				.withDefaultValue(false)
				.withDescription("Allows using enum items in expressions (implicit cast to int), e.g: my_cmd = CMD_WRITE + 1")
				.withRequiresRestart(true);

		public static final Directive pssTargetFilePrefix = new Directive()
				.withName("dvt_pss_target_file_prefix")
				.withDefaultValue("")
				.withDescription("Solver target code generated file prefix.")
				.withRequiresRestart(false);

		public static final Directive pssTargetFileDir = new Directive()
				.withName("dvt_pss_target_file_dir")
				.withDefaultValue("")
				.withDescription("Solver target code generated file output directory.")
				.withRequiresRestart(false);

		public static final Directive pssTargetTemplateDir = new Directive()
				.withName("dvt_pss_target_template_dir")
				.withDefaultValue("")
				.withDescription("Solver target template files external directory location.")
				.withRequiresRestart(false);

		public static final Directive pssTargetLang = new Directive()
				.withName("dvt_pss_target_lang")
				.withDefaultValue("SV")
				.withDescription("Solver target code language (default SV).")
				.withRequiresRestart(false);

		public static final Directive pssPrintRadix = new Directive()
				.withName("dvt_pss_print_radix")
				.withDefaultValue(PSSPrintRadix.DEC)
				.withDescription("Radix of variables printed in solver console, available options are HEX, DEC, and BIN (default DEC).")
				.withRequiresRestart(false);
	}
}
