package ro.evvono.dvt.buildconfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * 
 * Build configuration file parser constants.
 * 
 */
public interface IBuildConfigParserConstants {

    /**
     * The type of path represented by a value.
     */
    public static enum PathType {
        /** A file path */
        FILE,
        /** A directory path */
        DIR;
    }

    /**
     * How to treat multiple occurences of a certain directive.
     */
    public static enum MultipleOccurencesStrategy {
        /** Take into account the last occurence */
        TAKE_LAST,
        /** Take into account the first occurence */
        TAKE_FIRST,
        /** Throw error */
        ERROR,
        /**
         * Every directive that collects values into a list, set or map below uses this strategy,
         * such as the system function and task lists, the PVerilog maps and the substitutions.
         */
        NONE
    }

    /**
     * Built with Arrays.asList, so the list has a fixed size: add or remove throws
     * UnsupportedOperationException, while set still replaces an element in place and would be
     * seen by every directive sharing this list. Interface fields are implicitly public, static
     * and final, so only the reference is fixed, not the contents.
     */
    public static List<LanguageKind> allLanguages = Arrays.asList(LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL,
            LanguageKind.PSS, LanguageKind.SLN, LanguageKind.MSDL);

    /**
     * Fixed-size list holding only VLOG. The SystemVerilog-only directives below pass this same
     * instance to forLanguages, so any in-place change reaches all of them at once.
     */
    public static List<LanguageKind> verilogLanguages = Arrays.asList(LanguageKind.VLOG);

    /**
     * Fixed-size list holding only E. It is shared by every e-specific directive below, such as
     * the active test, the macro checks and the sn_which settings.
     */
    public static List<LanguageKind> eLanguages = Arrays.asList(LanguageKind.E);

    /**
     * A directive that can be used inside a build configuration file.
     */
    public static class Directive {
        /**
         * Key name string only. Nothing in this class reads it.
         */
        public static final String tokenKey = "_TOKEN_KEY";

        /**
         * Key for the text to be reparsed.
         */
        public static final String reparseTextKey = "_REPARSE_TEXT_KEY";

        /**
         * Never assigned by any builder call shown here, so every directive declared below keeps
         * the default false.
         */
        protected boolean elaborationOnly;

        /**
         * The name of this directive
         */
        protected String name;

        /**
         * Static fields are initialized in textual order, and this one reads verilogLanguages from
         * the enclosing interface. Directives that read other fields must be declared after those
         * fields, or they see null.
         */
        public static final Directive disablePreprocOptimize = new Directive().withName("dvt_disable_preproc_optimize")
                .withDefaultValue(false).forLanguages(verilogLanguages).withDescription("Disable DVT preprocessing optimizations.");

        public static final Directive enableSvAop = new Directive().withName("dvt_enable_sv_aop").withDefaultValue(false)
                .withDescription("Enable support for Aspect Oriented Programming mode.");

        public static final Directive enableSvSvx = new Directive().withName("dvt_enable_sv_svx").withDefaultValue(false)
                .withDescription("Enable support for SVX mode.").requiresRestart(true);

        public static final Directive enableIncrementalDbSave = new Directive().withName("dvt_enable_incremental_db_save")
                .withDefaultValue(false).withDescription("Enable dictionary save on incremental build.").requiresRestart(true);

        public static final Directive enableUnknownDirectiveWarnings = new Directive().withName("dvt_enable_unknown_directive_warnings")
                .withDefaultValue(false).withDescription("Trigger warnings for unknown build directives.");

        /**
         * Specifies a compilation root for the project. Relative paths specified in default.build will be
         * resolved as relative to compilation root except for the special cases that rise when including
         * other argument files (-f and -F).
         */
        public static final Directive compilationRoot = new Directive().withName("dvt_compilation_root").withDefaultValue("")
                .forRequiresFile(true).withPathType(PathType.DIR)
                .withDescription("Specify the compilation root. Relative paths specified in default.build will be"
                        + " resolved as relative to this location, except for the special cases that rise when including other argument files (-f and -F).");

        /**
         * Defines the Active Test File. The definitions of structs/units/types which are declared in
         * several test files is considered to be the one in the Active Test File.
         */
        public static final Directive activeTest = new Directive().withName("dvt_active_test").withDefaultValue("").forRequiresFile(true)
                .withPathType(PathType.FILE).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST).forLanguages(eLanguages)
                .withDescription("The definition of structs/units/types which are declared in several Test Files is "
                        + "considered to be the one in the Active Test File.");

        /**
         * Specifies the timeout of the file path pattern sorting process, in seconds.
         */
        public static final Directive pathPatternSortingTimeout = new Directive().withName("dvt_path_pattern_sorting_timeout")
                .withDefaultValue(5).withDescription("Timeout in seconds when sorting files specified using path pattern wildcards.")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).forLanguages(allLanguages);

        /**
         * Specifies the timeout of the path pattern scanning process, in seconds.
         */
        public static final Directive pathPatternTimeout = new Directive().withName("dvt_path_pattern_timeout").withDefaultValue(5)
                .withDescription("Timeout in seconds when scanning path patterns (like for example /**/*.v).");

        /**
         * Clears the path cache.
         */
        public static final Directive cleanLppm = new Directive().withName("dvt_clean_lppm").withDefaultValue(false)
                .withDescription("Clear path cache (internal).");

        /**
         * The default is a fresh AdditiveValueStringList created once, when the class is
         * initialized, and held by this single Directive instance. The description shows that
         * several names may be given in one occurrence, separated by '+'.
         */
        public static final Directive defineSystemFunction = new Directive().withName("dvt_define_system_function")
                .withDefaultValue(new AdditiveValueStringList())
                .withDescription("+dvt_define_system_function+function1_name[+function2_name+...]\nDefine System Verilog system "
                        + "functions with the provided names.\n")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).forLanguages(verilogLanguages);

        /**
         * Same shape as defineSystemFunction: an additive string list, the NONE strategy, and
         * SystemVerilog only.
         */
        public static final Directive defineSystemTask = new Directive().withName("dvt_define_system_task")
                .withDefaultValue(new AdditiveValueStringList())
                .withDescription("+dvt_define_system_task+task1_name[+task2_name+...]\nDefine System Verilog system "
                        + "tasks with the provided names.\n")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).forLanguages(verilogLanguages);

        /** By default, single line comments will be extracted */
        public static final Directive TOOLTIP_EXTRACT_COMMENT_SINGLE_LINE = new Directive().withName("dvt_extract_comment_sl")
                .withDefaultValue(true).withDescription("Extract single line comments //");

        /** By default, multi line comments will be extracted */
        public static final Directive TOOLTIP_EXTRACT_COMMENT_MULTI_LINE = new Directive().withName("dvt_extract_comment_ml")
                .withDefaultValue(true).withDescription("Extract multi line comments /*");

        /** By default, begin comment delimiter comments will be extracted */
        public static final Directive TOOLTIP_EXTRACT_COMMENT_BEGIN_COMMENT_DELIMITATOR_LINE = new Directive()
                .withName("dvt_extract_comment_bcd")
                .withDefaultValue(true)
                .withDescription("Extract begin comment delimiter comments /**");

        /**
         * The default is an object rather than a boolean; it is built with false.
         */
        public static final Directive pverilogCompilePreprocDebug = new Directive().withName("dvt_pverilog_compile_preproc_debug")
                .withDefaultValue(new PVlogCompilePreprocDebugKind(false)).requiresRestart(true)
                .withDescription("Debug Verilog/SystemVerilog compilation in preprocessing files.");

        /**
         * Runs a run configuration when a PVerilog file is saved in the PVerilog editor.
         */
        public static final Directive pverilogRunOnSave = new Directive().withName("dvt_pverilog_run_on_save")
                .withDefaultValue("").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST).withQuotedValue(true)
                .withDescription("+dvt_pverilog_run_on_save+\"RUN_CONFIG_NAME\"\n"
                        + "Specify the name of the run configuration to be executed when you save the PVerilog file "
                        + "in the PVerilog editor [p] or [c] tabs.\n"
                        + "Within the run configuration, use $DVT_PVERILOG_P_FILE to refer to the path of the PVerilog "
                        + "preprocessing [p] file and $DVT_PVERILOG_G_FILE to refer to the path of the PVerilog generated [g] file.");

        /**
         * Chooses between compiling preprocessed or generated files.
         */
        public static final Directive pverilogMode = new Directive().withName("dvt_pverilog_mode")
                .withDefaultValue(PreprocMode.COMPILE_PREPROC.toString())
                .withDescription("Choose between compiling preprocessed or generated files. \nPossible values: "
                        + PreprocMode.COMPILE_PREPROC.toString() + ", " + PreprocMode.COMPILE_GENERATED.toString());

        /**
         * Infer mapping from generated files, assuming they contain a comment pointing to corresponding
         * PVerilog source file. Example:
         * <p>
         * +dvt_pverilog_comment_map+"Source file: (?&lt;PFILE&gt;\S+)"
         * <p>
         */
        public static final Directive pverilogCommentMap = new Directive().withName("dvt_pverilog_comment_map")
                .withDefaultValue(new Svp2SvCommentMap(null)).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .withDescription("Infer mapping from generated files, assuming they contain a comment pointing to the corresponding "
                        + "PVerilog source file. Specify a regular expression pattern containing a named capturing group called PFILE. "
                        + "The pattern is applied to all comments at full build time.\n" + "For example:\n"
                        + "+dvt_pverilog_comment_map+\"Source file: (?<PFILE>\\S+)\"\n" + "To debug use:\n" + "\n"
                        + "+dvt_pverilog_comment_map_debug");

        /**
         * @see Directive#pverilogCommentMap
         */
        public static final Directive pverilogCommentMapDebug = new Directive().withName("dvt_pverilog_comment_map_debug")
                .withDefaultValue("").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .withDescription("Turn on debugging for +dvt_pverilog_comment_map. Pattern match information will be "
                        + "printed in the build console. You can also specify a string to test the patterns against.\n"
                        + "For example:\n" + "+dvt_pverilog_comment_map_debug+\"Source file: /path/to/file.vp\"");

        /**
         * Map extensions of PVerilog files to extensions of generated Verilog files. Example:
         * +dvt_pverilog_ext_map+.svp=.sv
         */
        public static final Directive pverilogExtMap = new Directive().withName("dvt_pverilog_ext_map").withDefaultValue(new Svp2SvExtMap())
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .withDescription("Map extensions of PVerilog files to extensions of generated Verilog files. For example:\n"
                        + " +dvt_pverilog_ext_map+.svp=.sv");

        /**
         * Map PVerilog files to generated Verilog files. Example:
         * +dvt_pverilog_map+$SOURCE/preproc.sv=$TARGET/generated.sv
         */
        public static final Directive pverilogMap = new Directive().withName("dvt_pverilog_map").withDefaultValue(new Svp2SvDirectMap())
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .withDescription("Map PVerilog files generated Verilog files. For example:\n"
                        + " +dvt_pverilog_map+$SOURCE/preproc.sv=$TARGET/generated.sv");

        /**
         * Map root path of PVerilog files to root path of generated Verilog files.
         */
        public static final Directive pverilogPathMap = new Directive().withName("dvt_pverilog_path_map")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDefaultValue(new Svp2SvPathMap())
                .withDescription("Map root path of PVerilog files to root path of generated Verilog files. For example:\n"
                        + " +dvt_pverilog_path_map+${PREPROCESS_SOURCE}=${PREPROCESS_TARGET}");

        /**
         * Map a pattern of PVerilog files to another pattern. Example:
         * +dvt_pverilog_pattern_tag_map+&lt;tag&gt;.svp=&lt;tag&gt;_suffix.sv
         */
        public static final Directive pverilogPatternTagMap = new Directive().withName("dvt_pverilog_pattern_tag_map")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDefaultValue(new Svp2SvPatternTagMap())
                .withDescription("Map a pattern of PVerilog files to another pattern of generated Verilog files. For example:\n"
                        + " +dvt_pverilog_pattern_tag_map+<tag>.svp=<tag>_suffix.sv");

        /**
         * Add PVerilog location
         */
        public static final Directive pverilogScanLocationAdd = new Directive().withName("dvt_pverilog_scan_location_add")
                .forRequiresFile(true).allowsEmptyValue(true).withDefaultValue(Collections.singleton("DVT_PROJECT_LOC"))
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.DIR).withDescription(pverilogScanHelpText);

        /**
         * Skip PVerilog location
         */
        public static final Directive pverilogScanLocationSkip = new Directive().withName("dvt_pverilog_scan_location_skip")
                .forRequiresFile(true).allowsEmptyValue(true).withDefaultValue(new HashSet<>(1)).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.DIR)
                .withDescription(pverilogScanHelpText);

        /**
         * Clear PVerilog locations
         */
        public static final Directive pverilogScanLocationClear = new Directive().withName("dvt_pverilog_scan_location_clear")
                .withDefaultValue("").withDescription(pverilogScanHelpText);

        /**
         * Boolean flag with a false default, so lexing and parsing stay parallel unless the
         * directive is given.
         */
        public static final Directive disableParallelLexParse = new Directive().withName("dvt_disable_parallel_lex_parse")
                .withDefaultValue(false).withDescription("Disable lexing-parsing parallelization.");

        /**
         * LinkedHashSet keeps waiver files in insertion order and drops duplicates. The initial
         * capacity of 5 is only a sizing hint and does not limit the count.
         */
        public static final Directive compileWaiversFile = new Directive().withName("dvt_compile_waivers_file")
                .withDefaultValue(new LinkedHashSet<>(5)).withDescription("Allows you to import a waiver file")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * Boolean flag with a false default, so handling stays active unless this directive is
         * given.
         */
        public static final Directive disableMemoryStarvationHandling = new Directive().withName("dvt_disable_memory_starvation_handling")
                .withDefaultValue(false).withDescription("Disables memory starvation handling");

        /**
         * Boolean flag with a false default, so debug mode is off unless this directive is given.
         */
        public static final Directive enableMemoryStarvationHandlingDebug = new Directive().withName("dvt_enable_memory_starvation_handling_debug")
                .withDefaultValue(false).withDescription("Enables memory starvation handling debug mode");

        /** Allow handling memory starvation by setting up parameters in the build file */
        public static final Directive setMemoryStarvationHandlingParameters = new Directive().withName("dvt_set_memory_starvation_handling_parameters")
                .withDefaultValue(false)
                .withDescription("Set memory starvation handling parameters.\nExample: +dvt_set_memory_starvation_handling_parameters"
                        + "+start_delay=<time_in_ms>+gc_time=<gc_percent_time>+warning_th" + "=<used_mem_percent>+time_window=<build_time_percent>+stop_operation_th="
                        + "<stop_operation_percentage>+ignore_warning");

        /**
         * Gathers heap histograms when memory starvation handling is active.
         */
        public static final Directive enableMemoryStarvationHeapHisto = new Directive().withName("dvt_enable_memory_starvation_heap_histo")
                .withDefaultValue(false).withDescription("Enables automatic histogram collection when memory starvation handling is active");

        // Selects the memory starvation handling strategy.
        public static final Directive memoryStarvationHandling = new Directive().withName("dvt_memory_starvation_handling")
                .withDefaultValue(false).withDescription("By default, when memory usage exceeds 90% a warning is issued, and when significant performance degradation is observed due to excessive GC, the monitored operation is stopped.\n"
                        + "Use +dvt_memory_starvation_handling to select a different memory starvation handling strategy. Available are:\n"
                        + "proactive - warnings disabled, stops the monitored operation when it detects mem usage above 90%\n" + "Example: +dvt_memory_starvation_handling+proactive");

        /**
         * The trailing // after withDefaultValue is an empty comment. It only keeps the formatter
         * from joining the chained calls onto one line, and the same holds for the other trailing
         * // markers below.
         */
        public static final Directive pssCoverageEnable = new Directive().withName("dvt_pss_enable_coverage").withDefaultValue(false) //
                .withDescription("false - Coverage collection is disabled. true - Collects the coverage samples.").requiresRestart(true);

        /**
         * Defaults to true, so auto-linking is on unless it is turned off explicitly.
         */
        public static final Directive autoLink = new Directive().withName("dvt_auto_link")//
                .withDefaultValue(true)//
                .withDescription("Enable automatic linking of resources located outside the project location.");

        /**
         * The integer default is 0, and the description states that 0 means no descent into
         * symlinks. A value of 2, for example, allows up to two nested symlinks.
         */
        public static final Directive autoconfigFollowSymlinks = new Directive().withName("dvt_autoconfig_follow_symlinks") //
                .withDefaultValue(0).withDescription(
                        "+dvt_autoconfig_follow_symlinks+<max_nested>\n" + "Auto-config scan will descend into symlinks, up to the specified max number of nested symlinks. " + "Set 0 to not descend into symlinks.");

        /**
         * Marked requiresRestart(true), so a change to this flag is flagged as needing a restart.
         */
        public static final Directive disableMd5ChangeDetection = new Directive().withName("dvt_disable_md5_change_detection")//
                .withDefaultValue(false)//
                .withDescription("Disable detection of changed files based on MD5 checksum.")//
                .requiresRestart(true);

        /**
         * Marked requiresRestart(true), like the MD5 flag above.
         */
        public static final Directive disableNewHyperlinkTooltipEngine = new Directive().withName("dvt_disable_new_hyperlink_tooltip_engine")//
                .withDefaultValue(false)//
                .withDescription("Disable new hyperlink/tooltip engine.")//
                .requiresRestart(true);

        /**
         * Marked requiresRestart(true).
         */
        public static final Directive debugHyperlinkRunTimeInfo = new Directive().withName("dvt_debug_hyperlink_run_time_info")//
                .withDefaultValue(false)//
                .withDescription("Debug hyperlink run_time_info")//
                .requiresRestart(true);

        /**
         * The default is an additive list limited to the constants of the
         * MemoryConsumptionDebugKind enum.
         */
        public static final Directive debugMemoryConsumption = new Directive().withName("dvt_debug_memory_consumption") //
                .withDefaultValue(new AdditiveValueEnumList(MemoryConsumptionDebugKind.class))//
                .withDescription("Debug memory consumption")//
                .requiresRestart(true);

        /**
         * The default is an empty HashMap of alias to root, with the DIR path type and empty
         * values allowed. The description says only the first occurrence of each root or alias is
         * kept, yet the strategy is NONE, so that rule is not expressed through
         * MultipleOccurencesStrategy.
         */
        public static final Directive autoLinkRoot = new Directive().withName("dvt_auto_link_root")//
                .withDefaultValue(new HashMap<>()).forRequiresFile(true).allowsEmptyValue(true)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withPathType(PathType.DIR).withDescription("+dvt_auto_link_root+<alias>=<root_path>\n" + "When Auto-Linking <root_path>/subpath/to/file, link it as DVT Auto-Linked/<alias>" + "/subpath/to/file. This directive helps to reduce the depth "
                        + "of the virtual filesystem hierarchy under DVT Auto-Linked, " + "because the <root_path> sequence of virtual folders is compacted to "
                        + "<alias> virtual folder. The <root_paths> and <aliases> specified " + "like this must be unique, and therefore only the first occurrence "
                        + "is considered. This is a global directive. Aliases may not be names " + "of directories located directly under the filesystem root " + "(like for example '''etc''' or '''bin''').");

        /**
         * +dvt_editor_association_override+&lt;pattern&gt;=&lt;editor&gt;
         */
        public static final Directive editorAssociationOverride = new Directive().withName("dvt_editor_association_override").withDefaultValue(new HashMap<>()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .withDescription("+dvt_editor_association_override+<pattern>=<editor> " + "Open files matching <pattern> with specified <editor>. " + "This directive overrides editor association preferences. " + "The <editor> is either one of "
                        + "(" + String.join(", ", PredefinedOverrideEditor.names()) + "), " + "the full path to an executable, " + "the name of executable found in $PATH, " + "or a valid Eclipse editor ID. "
                        + "The <pattern> is matched against the file's full path and can use '*' (any char sequence) and '?' (any character) wildcards.");

        /**
         * Map of file to substitute with the FILE path type. The description gives it precedence
         * over directorySubstitute, and that order is not encoded in this declaration.
         */
        public static final Directive fileSubstitute = new Directive().withName("dvt_file_substitute")//
                .withDefaultValue(new HashMap<>()).forRequiresFile(true).allowsEmptyValue(true)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withPathType(PathType.FILE).withDescription("+dvt_file_substitute+<file_path>=<substitute_file_path>\n" + "During compilation, the <file_path> file will be " + "substituted with the <substitute_file_path> file. "
                        + "Has precedence over +dvt_directory_substitute.");

        /**
         * Map of directory to substitute with the DIR path type. According to the description, the
         * most specific of several overlapping entries wins.
         */
        public static final Directive directorySubstitute = new Directive().withName("dvt_directory_substitute")//
                .withDefaultValue(new HashMap<>()).forRequiresFile(true).allowsEmptyValue(true)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withPathType(PathType.DIR).withDescription("+dvt_directory_substitute+<directory_path>=<substitute_directory_path>\n" + "During compilation, <directory_path>/file/to/be/compiled.ext "
                        + "will be substituted with the <substitute_directory_path>/file/to/be/compiled.ext if it exists.\n" + "In case of multiple overlapping +dvt_directory_substitute directives, "
                        + "the most specific one wins."
                        + "Substitution via +dvt_file_substitute has precedence over +dvt_directory_substitute. ");

        /**
         * Defaults to false, so <exp> behaves like <any> unless strict checking is turned on.
         */
        public static final Directive eMacroStrictExpChecking = new Directive()//
                .withName("dvt_e_macro_strict_exp_checking")//
                .withDefaultValue(false)//
                .forLanguages(eLanguages)//
                .withDescription("If true, the <exp> match expression will match only valid expressions. "
                        + "If false, <exp> is equivalent with the <any> match expression that matches any non-empty sequence of characters.");

        /**
         * Defaults to true, so the reparse-based rejection of expression matches is on by default.
         */
        public static final Directive eMacroExpBackTracking = new Directive()//
                .withName("dvt_e_macro_exp_back_tracking")//
                .withDefaultValue(true)//
                .forLanguages(eLanguages)//
                .withDescription("If true, the parser will reject a user defined expression match if the result of the reparse"
                        + " is not a valid expression.");

        /**
         * By default, the following VIPs are located using sn_which.sh, and their locations are added to
         * the $SPECMAN_PATH: evc_util, vr_ad, ovm_e, uvm_e. Use +dvt_sn_which_add+&lt;vip1&gt;+&lt;vip2&gt;+... to
         * add to this list and +dvt_sn_which_clear to clear it.
         */
        public static final Directive eSnWhich = new Directive()//
                .withName("dvt_e_sn_which")//
                .withDefaultValue(new AdditiveValueStringList("evc_util", "vr_ad", "uvm_e"))//
                .forLanguages(eLanguages)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withDescription("By default, the following VIPs are located using sn_which.sh, and their locations are added to"
                        + " the $SPECMAN_PATH: evc_util, vr_ad, ovm_e, uvm_e. " + "Use +dvt_sn_which_add+<vip1>+<vip2>+... to add to this list and +dvt_sn_which_clear to clear it.");

        /**
         * The description is built at class initialization and joins the search paths with U+2028
         * (LINE SEPARATOR) instead of '\n'. specmanPathPrefixes must already be initialized at
         * this point, or the text is built from a null value.
         */
        public static final Directive eSnWhichEmulation = new Directive()//
                .withName("dvt_e_sn_which_emulation")//
                .withDefaultValue(true)//
                .forLanguages(eLanguages) //
                .withDescription("Use the following set of search paths to locate VIPs\n" + " instead of sn_which.sh:\n"
                        + DVTStringUtil.joinArray(specmanPathPrefixes, "\u2028"));

        /**
         * Defaults to true and applies only to e.
         */
        public static final Directive eSnExtractDefines = new Directive()//
                .withName("dvt_e_sn_extract_defines")//
                .withDefaultValue(true)//
                .forLanguages(eLanguages)//
                .withDescription("Automatically extract and define the Specman version defines.");

        /**
         * Defaults to false and applies only to e.
         */
        public static final Directive eEnableNonStandardChecks = new Directive()//
                .withName("dvt_e_enable_non_standard_checks")//
                .withDefaultValue(false)//
                .forLanguages(eLanguages)//
                .withDescription("Enable/disable non-standard syntax and semantic checks.");

        /**
         * The maximum number of empty lines allowed between a comment and the element below it, such
         * that it will still be extracted
         */
        public static final Directive extractCommentAboveMaxEmptyLines = new Directive() //
                .withName("dvt_extract_comment_above_max_empty_lines")//
                .withDefaultValue(1)//
                .withDescription("Extract comment if located at no more than specified number of empy lines above element declaration");

        /**
         * Defaults to true.
         */
        public static final Directive extractCommentInline = new Directive() //
                .withName("dvt_extract_comment_inline")//
                .withDefaultValue(true)//
                .withDescription("Exctract comments inline with elements");

        /**
         * Defaults to true. It works together with extractCommentAboveMaxEmptyLines, whose default
         * of 1 still extracts a comment separated from its element by one empty line.
         */
        public static final Directive extractCommentAbove = new Directive() //
                .withName("dvt_extract_comment_above")//
                .withDefaultValue(true)//
                .withDescription("Extract comments above elements");

        /**
         * Defaults to false. Headers matching extractCommentHeaderIgnorePattern are skipped.
         */
        public static final Directive extractCommentHeader = new Directive() //
                .withName("dvt_extract_comment_header")//
                .withDefaultValue(false)//
                .withDescription("Extract header comments and associate with first element");

        /**
         * The ERROR strategy means this directive may appear only once. The default is an empty
         * string.
         */
        public static final Directive autoconfigQuartusProjectRevision = new Directive().withName("dvt_autoconfig_quartus_project_revision")//
                .withDefaultValue("")//
                .withDescription("+dvt_autoconfig_quartus_project_revision+<revision_name>\n" + "Use <revision_name>.")//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        /**
         * The NONE strategy with a boolean default of false.
         */
        public static final Directive autoconfigDisableQuartus = new //
                Directive().withName("dvt_autoconfig_disable_quartus")//
                        .withDefaultValue(false)//
                        .withDescription("+dvt_autoconfig_disable_quartus\n" //
                                + "Ignore Quartus project configuration files and fallback to default auto-config.") //
                        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * The default is a plain ArrayList rather than an additive list. The description says it
         * may be given several times, and the strategy is NONE.
         */
        public static final Directive autoconfigQuartusQip = new Directive().withName("dvt_autoconfig_quartus_qip") //
                .withDefaultValue(new ArrayList<>()) //
                .withDescription("+dvt_autoconfig_quartus_qip+<qip_file_path>\n" //
                        + "Analyze the specified Quartus project configuration file " + "in addition to any automatically detected ones." + " May be specified multiple times.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * The default search root list holds the single entry "COMPILATION_ROOT". According to the
         * description, roots are searched in the order given. requiresRestart(false) is set
         * explicitly.
         */
        public static final Directive autoconfigQuartusQipSearchPath = new Directive()//
                .withName("dvt_autoconfig_quartus_qip_search_path") //
                .withDefaultValue(new AdditiveValueStringList("COMPILATION_ROOT"))//
                .forRequiresFile(true)//
                .allowsEmptyValue(true)//
                .requiresRestart(false)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withPathType(PathType.DIR)//
                .withDescription("+dvt_autoconfig_quartus_qip_search_path+<qip_dir_path>\n"//
                        + "Specify root paths in which a deep search will be performed for " //
                        + "*.qip files corresponding to *.ip files referenced in Quartus " //
                        + "project configuration. " //
                        + "Multiple roots will be searched in the order in which they were specified." //
                        + "Use +dvt_autoconfig_quartus_qip_search_path_clear to clear the " //
                        + "list of scan roots."); //

        /**
         * The ERROR strategy means this directive may appear only once.
         */
        public static final Directive quartusDebug = new Directive().withName("dvt_quartus_debug") //
                .withDefaultValue(false) //
                .withDescription("Print debug info in build console during Quartus build.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        /**
         * The ERROR strategy means this directive may appear only once.
         */
        public static final Directive autoconfigForceQuartus = new //
                Directive().withName("dvt_autoconfig_force_quartus")//
                        .withDefaultValue(false)//
                        .withDescription("Force quartus auto-config using the *.qip files " //
                                + "specified within the +dvt_init_auto section."
                        ) //
                        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        /**
         * The ERROR strategy means only one fileset name may be given. The default is an empty
         * string.
         */
        public static final Directive autoconfigVivadoSimFileset = new Directive().withName("dvt_autoconfig_vivado_sim_fileset") //
                .withDefaultValue("") //
                .withDescription("+dvt_autoconfig_vivado_sim_fileset+<fileset_name>\n" //
                        + "Autoconfig from Vivado project using <fileset_name> fileset.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        /**
         * The ERROR strategy means only one file name may be given. The default is an empty
         * string.
         */
        public static final Directive autoconfigIseXise = new Directive().withName("dvt_autoconfig_ise_xise") //
                .withDefaultValue("") //
                .withDescription("+dvt_autoconfig_ise_xise+<xise_file_name>\n" //
                        + "Autoconfig from ISE project using <xise_file_name> file.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        /**
         * The NONE strategy with a boolean default of false.
         */
        public static final Directive autoconfigDisableXilinx = new Directive().withName("dvt_autoconfig_disable_xilinx") //
                .withDefaultValue(false) //
                .withDescription("+dvt_autoconfig_disable_xilinx\n" //
                        + "Disables auto-config from Xilinx ISE/Vivado project." + " Fallback to default auto-config.")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * Marked requiresRestart(true). The default of false keeps breadth-first scanning.
         */
        public static final Directive autoconfigDisableBfsScan = new Directive().withName("dvt_autoconfig_disable_bfs_scan").withDefaultValue(false).requiresRestart(true) //
                .withDescription("+dvt_autoconfig_disable_bfs_scan\n" //
                        + "Disables Breadth-first scanning during auto-config, use Depth-first scanning instead.")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * Patterns of header comments to be skipped by +dvt_extract_comment_header.
         */
        public static final Directive extractCommentHeaderIgnorePattern = new Directive().withName("dvt_extract_comment_header_ignore_pattern") //
                .withDefaultValue(new ArrayList<>())
                .withDescription("+dvt_extract_comment_header_ignore_pattern[+regex]+<pattern>\n" //
                        + "Skip header that matches <pattern> for +dvt_extract_comment_header." //
                        + "\n" //
                        + "When specified without +regex+ you can use wildcards such as '*' (any string) " //
                        + "and '?' (any character)." //
                        + "\n" //
                        + "When specified with +regex+ you can use any Perl-like regular expression." //
                )
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    }
}
