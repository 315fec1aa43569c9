/*
 * Supplies the fixed vocabulary of the build configuration editor: semicolon-separated lists of
 * directive names, compatibility modes, language syntaxes and extension modes, plus a map from
 * directive names to help text. Each directive list joins hand-written names with the names
 * Directive reports for one LanguageKind, or for all languages in the common list, and
 * allDirectives concatenates the four lists. buildDirectiveHelp turns every Directive into one or
 * two help entries. helpTexts then merges its own hand-written texts, three MinTypMax entries and
 * those generated entries into one immutable map. Interface fields are initialized once, in
 * textual order, so directiveHelp is already filled when helpTexts reads it.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Holds constants and one static factory method only; every field is implicitly public, static and
 * final, including helpTexts, which is written without modifiers, and classes implementing the
 * interface can refer to the fields without qualification.
 */
public interface IBCConstants {
    /**
     * Three literal e entries followed by Directive's names for LanguageKind.E, joined with ";"
     * and closed by a final ";". The closing separator lets this string be appended directly to
     * another list in allDirectives without the last generated name fusing with the next list's
     * first name. Because the value comes from method calls, it is not a compile-time constant and
     * is computed when the interface is initialized.
     */
    public final static String eDirectives = "+dvt_e_as_computed_translate_method+;+dvt_e_as_computed_translate_method_disable+;+dvt_test+;"
            + DVTStringUtil.joinIterable(Directive.getDirectiveNamesForLanguage(LanguageKind.E), ";") + ";";
    public final static String verilogDirectives = "+mindelays;+typdelays;+maxdelays;-sv_lib;-sv_liblist;-sv_root;-pkgsearch;-liblist;-G;-sv05compat;"
            + "-sv09compat;-sv12compat;-vlog95compat;-vlog01compat;-svfilesuffix;+dvt_preprocess_translate_pragmas+;" +
            DVTStringUtil.joinIterable(Directive.getDirectiveNamesForLanguage(LanguageKind.VLOG), ";") + ";";
    /**
     * VHDL list built the same way. The literal switches -87, -93, -2002, -2008, -w and -vhdl87
     * are documented in helpTexts under "87", "93", "2002", "2008", "w" and "vhdl87", with the
     * leading dash removed from the key.
     */
    public final static String vhdlDirectives = "-87;-93;-2002;-2008;-w;-vhdl87;" + DVTStringUtil.joinIterable(Directive.getDirectiveNamesForLanguage(LanguageKind.VHDL), ";") + ";";
    /**
     * Directives offered for every language. The separator is ";" rather than "+", so a name may
     * contain plus signs: splitting "+disable_ext;+disable_ext+all;" on ";" gives the two entries
     * "+disable_ext" and "+disable_ext+all". Their help keys are "disable_ext" and
     * "disable_ext+all". Unlike the three per-language lists, the generated tail here comes from
     * getAllDirectiveNames() rather than from a LanguageKind filter.
     */
    public final static String commonDirectives = "-amscompilefile;-CFLAGS;-ccflags;-ccargs;-I;-D;-L;-l;-imacros;-include;+define+;-cuname;-define;-defineall;"
            + "+disable_ext;+disable_ext+all;+dvt_prepend_init;+dvt_init;+dvt_init_auto;+dvt_init_from_simlog;+dvt_init_xilinx;+dvt_init_altera;"
            + "+dvt_init_questa_libs;+dvt_init_uvvm;+dvt_init_uvvm_vvc;+dvt_init_precompiled_db_load;+dvt_init_osvvm;+dvt_env+;+dvt_setenv+;+dvt_env_no_override+;+dvt_setenv_no_override+;"
            + "+dvt_ext_included+;+dvt_defparam+;+dvt_ext_map+;+dvt_cdt_file_type_map+;+dvt_ext_unmap+;+dvt_ext_unmapped_syntax+;+dvt_ext_unmap_all;"
            + "+dvt_keyword_set+;+dvt_skip_compile+;+dvt_skip_compile+not+;+dvt_skip_compile+regex+;+dvt_skip_compile+regex+not+;+dvt_shallow_compile+;"
            + "+dvt_skip_ext+;+dvtcompat+;+dvt_undefine+;-extinclude;+incdir+;-incdir;+libext+;-libmap;+librescan;-librescan;-ovmhome;-uvmhome;-uvmexthome;-ml_uvm;-ovm;-top;"
            + "-timescale;-override_timescale;+dvt_e_vtop+;-uvm;-vmm;-pvalue+;-sverilog;+systemverilogext+;"
            + "-v;+v2k;+verilog1995ext+;+verilog2001ext+;-y;-f;-F;+dvt_include_build;-work;-defparam;"
            + "-vlogext;-vlog_ext;-default_ext;-v1995;-v95;-sv;-v200x;-v93;-vlog95_ext;-e_ext;-vhdl_ext;-vhdlext;"
            + "-sndefine;-snpath;-snload;-ams;-amsvhdl_ext;-amsvlog_ext;-svams_2019;-sysv_ext;-asext;-ccext;-cxxext;"
            + "-objext;-a_ext;-as_ext;-c_ext;-cpp_ext;-dynlib_ext;-o_ext;-spice_ext;" + DVTStringUtil.joinIterable(Directive.getAllDirectiveNames(), ";") + ";";

    /**
     * Joins the lists in the order common, e, Verilog, VHDL, relying on each part ending with ";".
     * For example, the last generated common name and "+dvt_e_as_computed_translate_method+" stay
     * two entries. The four parts must remain declared above this field, because a simple-name
     * reference to a later static field in an initializer is rejected by the compiler as an
     * illegal forward reference.
     */
    public final static String allDirectives = commonDirectives + eDirectives + verilogDirectives + vhdlDirectives;
    /**
     * Ten mode names, each written with a leading "+" so it can follow +dvt_init directly:
     * "+dvt_init" + "+vcs.vlogan" gives "+dvt_init+vcs.vlogan", the form described in the dvt_init
     * help. Unlike the directive lists, this string has no trailing ";", so appending another mode
     * needs a separator first. Being a literal, it is a compile-time constant and is inlined by
     * the compiler.
     */
    public final static String compatModes = "+dvt;+vcs.vlogan;+vcs.vhdlan;+ius.irun;+xcelium.xrun;+questa.vlog;+questa.vcom;+questa.qrun;+gcc;+ius.perspec";
    /**
     * Twenty-four syntax names split across two literals. The first literal ends with ";" so that
     * "VHDL_AMS_99" and "VHDL_2000" stay separate entries after concatenation. SKIP, C and SDL
     * appear alongside the HDL syntaxes, and there is no trailing separator.
     */
    public final static String languageSyntaxes = "Verilog_95;Verilog_2001_noconfig;Verilog_2001;Verilog_2005;Verilog_AMS_23;SystemVerilog_2005;SystemVerilog_2009;SystemVerilog_2012;SystemVerilog_2023;SystemVerilog;SystemVerilog_AMS;e_2011;e;VHDL_87;VHDL_93;VHDL_AMS_99;"
            + "VHDL_2000;VHDL_2002;VHDL_AMS_2007;VHDL_2008;VHDL;SKIP;C;SDL";
    /**
     * The two values the dvt_ext_included help describes: by_parent parses an included file with
     * the includer's syntax, while by_ext uses the syntax currently mapped to the file's
     * extension.
     */
    public final static String extensionModes = "by_ext;by_parent";

    /**
     * Filled by buildDirectiveHelp during interface initialization and read once by helpTexts
     * below, so it must stay declared above that field. It holds a HashMap, so later changes
     * through this field alter this map but not helpTexts, because an ImmutableMap cannot change
     * after build().
     */
    public final static Map<String, String> directiveHelp = buildDirectiveHelp();

    /**
     * Walks every Directive and keys its help text by the directive's toString() value. For seven
     * named directives it stores two keys, the name plus "_add" and the name plus "_clear", and no
     * entry under the bare name. For example, a directive whose string form is "x" would yield
     * "x_add" and "x_clear" only. Matching compares string forms, so the branch chosen depends on
     * the name, not on object identity. Each call builds and returns a new map.
     */
    public static Map<String, String> buildDirectiveHelp() {
        // A HashMap, so iteration order is unspecified, and putAll in helpTexts adds these entries
        // in that order. A repeated key here replaces the earlier value silently, whereas a
        // repeated key in the ImmutableMap builder is an error.
        final Map<String, String> result = new HashMap<>();

        // The set of entries follows getAllDirectives(): a directive added there gets help here
        // with no change to this method, under its bare string form unless it matches one of the
        // special branches.
        for (final Directive directive : Directive.getAllDirectives()) {
            // Branches are tested top to bottom and the first whose string form equals the current
            // directive's wins. The final else covers every directive not named in a condition.
            if (Directive.autoconfigScanRoot.toString().equals(directive.toString())) {
                // Both generated keys reuse the directive's own help text, so the add and clear
                // variants show identical help in the editor.
                result.put(directive.toString() + "_add", directive.getHelpText());
                // "_add" and "_clear" are distinct keys, so both entries stay in the map side by
                // side.
                result.put(directive.toString() + "_clear", directive.getHelpText());
            } else if (Directive.eSnWhich.toString().equals(directive.toString())) {
                // This branch alone replaces getHelpText() with fixed text: the add entry lists
                // the VIPs located by default through sn_which.sh and shows the +<vip1>+<vip2>
                // argument form.
                result.put(directive.toString() + "_add", "By default, the following VIPs are located using sn_which.sh,\n"
                        + "and their locations are added to the $SPECMAN_PATH: evc_util, vr_ad, ovm_e, uvm_e.\n"
                        + "Use +dvt_sn_which_add+<vip1>+<vip2>+... to add to this list.");
                // The clear entry also gets its own one-line text rather than the directive's
                // help.
                result.put(directive.toString() + "_clear", "Clears the VIPs list.");
            } else if (Directive.wavedromFileExt.toString().equals(directive.toString())) {
                // Same two-key pattern as autoconfigScanRoot, again with the directive's own help
                // text under both keys.
                result.put(directive.toString() + "_add", directive.getHelpText());
                result.put(directive.toString() + "_clear", directive.getHelpText());
            } else if (Directive.wavedromFilesLocation.toString().equals(directive.toString())) {
                result.put(directive.toString() + "_add", directive.getHelpText());
                result.put(directive.toString() + "_clear", directive.getHelpText());
            } else if (Directive.naturalDocsImageLocations.toString().equals(directive.toString())) {
                result.put(directive.toString() + "_add", directive.getHelpText());
                result.put(directive.toString() + "_clear", directive.getHelpText());
            } else if (Directive.documentationResourceLocations.toString().equals(directive.toString())) {
                result.put(directive.toString() + "_add", directive.getHelpText());
                result.put(directive.toString() + "_clear", directive.getHelpText());
            } else if (Directive.profileParserDirective.toString().equals(directive.toString())) {
                // The last special case; any directive whose string form matches none of the seven
                // falls through to the single-key branch below.
                result.put(directive.toString() + "_add", directive.getHelpText());
                result.put(directive.toString() + "_clear", directive.getHelpText());
            } else {
                // The default case stores one entry under the bare string form. This is the key
                // shape that can collide with the hand-written keys in helpTexts.
                result.put(directive.toString(), directive.getHelpText());
            }
        }

        // The returned map is the one held in directiveHelp and copied into helpTexts by putAll.
        return result;
    }

    /**
     * Hand-written help, mostly keyed by the directive name without its sign or trailing plus:
     * "+define+", "-define" and "-defineall" are documented under "define" and "defineall", while
     * "-liblist" and "-pkgsearch" keep the dash in their keys. Three MinTypMax entries follow,
     * each keyed by its directive with the first character dropped, then every entry of
     * directiveHelp. Guava's ImmutableMap.Builder rejects duplicate keys at build(), so a clash
     * throws IllegalArgumentException and interface initialization fails. substring(1) likewise
     * needs a non-empty directive string. Iteration follows insertion order.
     */
    public Map<String, String> helpTexts = new ImmutableMap.Builder<String, String>()
            .put("sv_lib", "-sv_lib <file_path_without_extension> "
                    + "Specify a shared object C library. Provided that the library contains debug info, DVT will Auto-Link the C source files from which the library was compiled. "
                    + "The .so extension is automatically appended to the specified path.")
            .put("sv_liblist", "-sv_liblist <file_path> "
                    + "Specify a shared object bootstrap file. The file contains a list of shared object C library pathnames, one per line. For each library in the bootstrap file, "
                    + "provided that the library contains debug info, DVT will Auto-Link the C source files from which the library was compiled. "
                    + " The .so extension is automatically appended to the paths specified in the bootstrap file.")
            .put("sv_root", "-sv root <directory_path> The root directory path is prepended to any relative path that has been specified using -sv_lib or -sv_liblist or "
                    + "inside the shared object bootstrap file.")
            .put("-liblist", "-liblist <lib_name1>[+<lib_name2>+...] Specify the library search order for Verilog packages.")
            .put("-pkgsearch", "-pkgsearch <lib_name> Specify the library search order for Verilog packages. You can specify multiple libraries by using this option multiple times.")
            .put("amscompilefile", "-amscompilefile \"file:<file_path>[ ...]\"" + "\nEquivalent with specifying <file_path> as a top file.")
            .put("imacros", "GCC argument.")
            .put("include", "GCC argument.").put("l", "GCC argument.")
            .put("CFLAGS", "Specify C compiler arguments.")
            .put("ccflags", "Specify C compiler arguments.")
            .put("ccargs", "Specify C compiler arguments.")
            .put("define", "+define+<var>=<value>\n-define <var>=<value>\n-defineall <var>=<value>\n"
                    + "Declare a preprocessing define.\n" + "The value is optional and you may quote it with either ' or \".\n"
                    + "If a system variable is used in the value, it will be expanded.\n"
                    + "The define is cleared by the next +dvt_init+ directive.")
            .put("defineall", "+define+<var>=<value>\n-define <var>=<value>\n-defineall <var>=<value>\n"
                    + "Declare a preprocessing define.\n" + "The value is optional and you may quote it with either ' or \".\n"
                    + "If a system variable is used in the value, it will be expanded.\n"
                    + "The define is cleared by the next +dvt_init+ directive.")
            .put("cuname", "-cuname <name> files\n"
                    + "Compile the files under the specified package name.\n"
                    + "The directive is enforced until either:\n"
                    + "another -cuname directive is encountered;\n"
                    + "+dvt_init+ directive is encountered;\n"
                    + "the end of the default.build file.")
            .put("disable_ext", "THIS DIRECTIVE IS DEPRECATED!\n"
                    + "You should use +dvt_ext_unmapped+<syntax> instead.\n"
                    + "In dvt.vlog compatibility mode parse all unmapped files using System Verilog 1800-2009.\n"
                    + "In dvt.vhdl compatibility mode parse all unmapped files using VHDL 1076-2000.")
            .put("disable_ext+all", "THIS DIRECTIVE IS DEPRECATED!\n"
                    + "You should use +dvt_ext_unmap_all instead.\n"
                    + "All top files are parsed with the syntax for unmapped extensions, regardless of their extension.\n"
                    + "If the syntax for unmapped extensions is SKIP the directive has no effect.\n"
                    + "This directive takes precedence over other extension mapping directives.")
            .put("dvt_prepend_init", "You can use a +dvt_prepend_init section to specify "
                    + "directives like +define, +dvt_setenv, +incdir etc. that are prepended "
                    + "to all +dvt_init sections. All directives between +dvt_prepend_init and "
                    + "the next +dvt_init will be \"copied\" in all subsequent +dvt_init sections.")
            .put("dvt_init", "+dvt_init[+<compat_mode>]\nThis directive is used to specify a compatibility mode.\n"
                    + "Equivalent with a new invocation.\n"
                    + "It resets all previous directives! Available compatibility modes are: "
                    + "dvt, ius.irun, xcelium.xrun, vcs.vlogan, vcs.vhdlan, questa.vlog, questa.vcom, questa.qrun, gcc, ius.perspec. If a compatibility mode is not specified, it defaults to: dvt.")
            .put("dvt_init_auto", "+dvt_init_auto[+<compat_mode>]\n"
                    + "Automatically identify and compile all the source files in the compilation root. The compilation root defaults to the project directory and can be changed using +dvt_compilation_root+ directive. "
                    + "Available compatibility modes are: dvt, ius.irun, xcelium.xrun, vcs.vhdlan, questa.vlog, questa.vcom, questa.qrun, gcc. If a compatibility mode is not specified, it defaults to: dvt.")
            .put("dvt_init_xilinx", "+dvt_init_xilinx[+<lib1>+<lib2+...>]\n"
                    + "Compile the specified libraries from the $DVT_XILINX_HOME installation.")

            .put("dvt_init_altera", "+dvt_init_altera[+<lib1>+<lib2+...>]\n"
                    + "Compile the specified libraries from the $QUARTUS_ROOTDIR installation.")

            .put("dvt_init_questa_libs", "+dvt_init_questa_libs[+<lib1>+lib2+...>]\n"
                    + "Compile the specified libraries from the $MTI_HOME installation.")

            .put("dvt_init_uvvm", "+dvt_init_uvvm\n" + "Compile the UVVM library sources.")

            .put("dvt_init_uvvm_vvc", "+dvt_init_uvvm_vvc\n"
                    + "Compile the UVVM_VVC library sources.\n"
                    + "List the source files of your VVC in a new invocation in the same library.")

            .put("dvt_init_osvvm", "+dvt_init_osvvm\n" + "Compile the OSVVM library sources.")

            .put("dvt_init_from_simlog", "+dvt_init_from_simlog[+<compat_mode>]+<simulation_logfile>\n"
                    + "Compile using arguments extracted from the provided simulator log file."
                    + "The simulator which generated the logfile is detected from its content, unless a compatibility mode is specified: ius.irun, xcelium.xrun, vcs.vlogan, vcs.vhdlan, questa.vsim and questa.vcom."
                    + "")
            .put("dvt_init_precompiled_db_load",
                    "+dvt_init_precompiled_db_load\n" + "This directive is used to specify a precompiled library to load. Only one precompiled load "
                            + "invocation is allowed. The precompiled load invocation must be specified before any other invocation.")
            .put("dvt_env", "+dvt_env+<var>=<value>\n" + "Define an environment variable.\n" + "The value is optional.\n"
                    + "Its value is visible for subsequent directives and during parsing.\n"
                    + "The environment variable is cleared by the next +dvt_init+ directive.\n"
                    + "If the variable is already defined in the underlying shell or by previous directives, it will be overridden.")
            .put("dvt_setenv", "+dvt_setenv+<var>=<value>\n" + "Define an environment variable.\n" + "The value is optional.\n"
                    + "Its value is visible for subsequent directives and during parsing.\n"
                    + "The environment variable is cleared by the next +dvt_init+ directive.\n"
                    + "If the variable is already defined in the underlying shell or by previous directives, it will be overridden.")
            .put("dvt_env_no_override", "+dvt_env_no_override+<var>=<value>\n" + "Define an environment variable.\n" + "The value is optional.\n"
                    + "Its value is visible for subsequent directives and during parsing.\n"
                    + "The environment variable is cleared by the next +dvt_init+ directive.\n"
                    + "If the variable is already defined in the underlying shell or by previous directives, it will not be overridden.")
            .put("dvt_setenv_no_override", "+dvt_setenv_no_override+<var>=<value>\n" + "Define an environment variable.\n" + "The value is optional.\n"
                    + "Its value is visible for subsequent directives and during parsing.\n"
                    + "The environment variable is cleared by the next +dvt_init+ directive.\n"
                    + "If the variable is already defined in the underlying shell or by previous directives, it will not be overridden.")
            .put("dvt_ext_included", "+dvt_ext_included+by_parent/by_ext\n" + "Specify the syntax for included files.\n"
                    + "by_parent: parsed with the same syntax as the including file.\n"
                    + "by_ext: parsed with the syntax to which the file's extension is currently mapped to.")
            .put("dvt_extended_checks", "+dvt_extended_checks+auto\n"
                    + "By default, during incremental build DVT performs only a subset of all the semantic checks.\n"
                    + "Specify this directive to have all of the checks automatically performed at incremental build.")
            .put("dvt_e_as_computed_translate_method", "DEPRECATED: Specify user-defined methods which are used in 'as computed' macros [<package_name>::]<struct_name>.<method_name>.\n"
                    + "The <package> is optional and defaults to '''main''' if not specified.")
            .put("dvt_e_as_computed_translate_method_disable", "Disable automatic translation of a particular 'e Language' method used by 'as computed' execution [<package_name>::]<struct_name>.<method_name>.\n"
                    + "The <package> is optional and defaults to '''main''' if not specified.")
            .put("dvt_defparam", "+dvt_defparam+<path.to.param>=<value>\n" +
                    "Overrides the parameter at the given hierarchy path with 'value'.\n" +
                    "Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. Expressions are NOT allowed for override, only simple values!")
            .put("dvt_ext_map", "+dvt_ext_map+<syntax>+<ext>\nFiles with extension <ext> will be parsed with <syntax>.")
            .put("dvt_cdt_file_type_map", "+dvt_cdt_file_type_map+<CDT_file_type>+<name_or_ext>\n"
                    + "Specify the CDT file type for a filename or file extension."
                    + "<CDT_file_type> can be one of CPP_SOURCE, CPP_HEADER, C_SOURCE, C_HEADER"
                    + "<name_or_ext> is interpreted as file extension if it starts with"
                    + "a dot (like .cpp) or a filename otherwise.")
            .put("dvt_ext_unmap", "+dvt_ext_unmap+<ext>\nFiles with extension <ext> will be parsed using the Language Syntax for unmapped extensions.")
            .put("dvt_ext_unmapped_syntax", "+dvt_ext_unmapped_syntax+<syntax>\nSet the Language Syntax for Unmapped Extensions.")
            .put("dvt_ext_unmap_all", "All files are parsed using the Language Syntax for Unmapped Extensions.")
            .put("dvt_keyword_set", "+dvt_keyword_set+<kwset>\n"
                    + "THIS DIRECTIVE IS DEPRECATED!\n"
                    + "All the top files, library files or files in library directories which are specified after a\n"
                    + "+dvt_keyword_set+<kwset> directive will be compiled using <kwset> as keyword set (language syntax).")

            .put("dvt_preprocess_translate_pragmas", "dvt_preprocess_translate_pragmas+<pragma1>+<pragma2>+...\n" +
                    "Instructs DVT to skip analyzing the code between pragmas such as \n\n" +
                    "// <pragma> translate_off \n" +
                    "<CODE>\n" +
                    "// <pragma> translate_on.\n\n" +
                    "You can specify any number of pragmas as arguments to this directive, separated by '+';" +
                    "for example:\n" +
                    "+dvt_preprocess_translate_pragmas+pragma+synopsys+synthesis\n\n" +
                    "NOTE: In VHDL, the code background will be highlighted, but it will still be analyzed.")

            .put("dvt_skip_ext", "+dvt_skip_ext+<ext>\nDo not parse top files with extension <ext>."
                    + "\nThe dot (.) for specifying <ext> is optional.")
            .put("dvt_test", "+dvt_test+<path>\n"
                    + "Specify a top file and mark it as test.")
            .put("dvt_undefine", "+dvt_undefine+<DEFINE_NAME>\n Undefines <DEFINE_NAME> preprocessing symbol. Equivalent with `undef <DEFINE_NAME>. The +dvt_undefine directives are applied on top of all other specified +defines. "
                    + "Ordering relative to other specified top files is relevant."
            )
            .put("dvtcompat", "THIS DIRECTIVE IS DEPRECATED! Use +dvt_init+<compat_mode> instead")
            .put("extinclude", "vcs.vlogan compatibility mode specific.\n\n"
                    + "The included files are parsed using the syntax as specified by directives,\n"
                    + "that is using by ext syntax (if explicit) or the syntax for unmapped extensions.\n"
                    + "It overrides the default behavior."
            )
            .put("incdir", "+incdir+<path/to/directory>\n-incdir <path/to/directory>\n"
                    + "Indicate search directories for files included with `include preprocessing directive."
            )
            .put("libext", "+libext+<ext1>+<ext2>+...\n"
                    + "Specify accepted extensions for files in the library directories.\n"
                    + "Note: there are no default extensions, .v and .sv don't have a special status."
            )
            .put("librescan", "+librescan / -librescan\n"
                    + "When DVT finds an unresolved module reference in a library file or directory\n"
                    + "it will scan for the unresolved reference starting from the first specified library; by default\n"
                    + "(librescan not specified) it starts scanning from the library which introduced the unresolved reference\n"
                    + "and continues in the order in which libraries were specified."
            )
            .put("libmap", "-libmap <path>\n"
                    + "Specify the Verilog library map file."
            )
            .put("ovmhome", "Equivalent to the default configuration directives for OVM libraries.\n"
                    + "i.e.: $OVM_HOME/src/ovm_pkg.sv ,+incdir+$OVM_HOME/src/. OVM_HOME must be set."
            )
            .put("uvmhome", "Equivalent to the default configuration directives for UVM libraries.\n"
                    + "i.e.: $UVM_HOME/src/uvm_pkg.sv ,+incdir+$UVM_HOME/src/. UVM_HOME must be set."
            )
            .put("uvmexthome", "Load the UVM extension files from the specified <path>. Should be used in conjunction with '-uvmhome'. "
                    + "Check out the 'All Build Directives' documentation chapter for a detailed description."
            )
            .put("top", "-top <name> Specify top configuration name."
            )
            .put("timescale", "-timescale <time_unit>/<time_precision> Set default timescale for modules."
            )
            .put("override_timescale", "-override_timescale <time_unit>/<time_precision> Overrides all timescale specifications for modules."
            )
            .put("dvt_e_vtop", "+dvt_e_vtop+\"pkg_name::SUBTYPE unit_name\" "
                    + "Specify a verification top unit.\n"
                    + "Subtype and package name are optional. Quotes are mandatory when specifying a subtype.\n"
                    + "Multiple top units may be specified."
            )
            .put("uvm", "Load the UVM library. This directive has compatibility mode specific behavior. "
                    + "Check out the 'All Build Directives' documentation chapter for a detailed description."
            )
            .put("ml_uvm", "Load the UVM_ML library. This directive has compatibility mode specific behavior. "
                    + "Check out the 'All Build Directives' documentation chapter for a detailed description."
            )
            .put("ovm", "Load the OVM library. This directive has compatibility mode specific behavior. "
                    + "Check out the 'All Build Directives' documentation chapter for a detailed description."
            )
            .put("vmm", "Load the VMM library. This directive has compatibility mode specific behavior. "
                    + "Check out the 'All Build Directives' documentation chapter for a detailed description."
            )
            .put("pvalue", "vcs.vlogan, vcs.vhdlan compatibility mode specific.\n"
                    + "-pvalue+<path.to.param>=<value>\n"
                    + "Overrides the parameter at the given hierarchy path with 'value'.\n"
                    + "Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. Expressions are NOT allowed for override, only simple values!")
            .put("sverilog", "vcs.vlogan compatibility mode specific.\n"
                    + "Sets the syntax for unmapped extensions to SystemVerilog.\n"
                    + "This directive has precedence over +v2k."
            )
            .put("systemverilogext", "vcs.vlogan compatibility mode specific.\n"
                    + "+systemverilogext+<ext>\n"
                    + "Files with <ext> extension are parsed using the SystemVerilog syntax.\n"
                    + "Multiple extensions may be specified: <ext1>+<ext2>+... \n"
                    + "The dot (.) for specifying the extension is optional."
            )
            .put("v", "-v <path>\n Specify a Verilog library file."
            )
            .put("v2k", "vcs.vlogan compatibility mode specific.\n" + "Sets the syntax for unmapped extensions to Verilog 2001."
            )
            .put("verilog1995ext", "vcs.vlogan compatibility mode specific.\n"
                    + "+verilog1995ext+<ext>\n"
                    + "All files with <ext> extension are parsed using the Verilog 1995 syntax.\n"
                    + "Multiple extensions may be specified: <ext1>+<ext2>+... \n"
                    + "The dot (.) for specifying the extension is optional."
            )
            .put("verilog2001ext", "vcs.vlogan compatibility mode specific.\n"
                    + "+verilog2001ext+<ext>\n"
                    + "All files with <ext> extension are parsed using the Verilog 2001 syntax.\n"
                    + "Multiple extensions may be specified: <ext1>+<ext2>+... \n"
                    + "The dot (.) for specifying the extension is optional."
            )
            .put("vhdl87", "vcs.vhdlan compatibility mode specific.\n"
                    + "Sets the syntax for unmapped extensions to VHDL 1076-1987."
            )
            .put("y", "-y <path>\n"
                    + "Specify a Verilog library directory."
            )
            .put("f", "-f <path>\n"
                    + "Specify an argument file to be included."
            )
            .put("F", "-F <path>\n"
                    + "Specify an argument file to be included.\n"
                    + "Its behaviour is not consistent across simulators, so DVT treats it according to the compatibility mode:\n"
                    + "vcs,dvt: when analyzing the contents of the included argument file,\n"
                    + "all relative paths are resolved as relative to the parent directory of the argument file\n"
                    + "it is equivalent to changing the compulation root to be the parent directory of the argument file;\n"
                    + "\nius: when analyzing the contents of the included argument file, relative paths are\n"
                    + "resolved as relative to the compilation root except for relative top file paths which are resolved as follows:\n"
                    + "\t- first, as relative to the parent directory of the argument file\n"
                    + "\t- if not found, as relative to the compilation root")
            .put("dvt_include_build", "+dvt_include_build+<path>\n"
                    + "Functionally identical to -F except that all relative paths are resolved as relative to the grandparent directory of the argument file.\n"
                    + "Typically used to reuse default.build files of related projects: relative paths specified within the included build file will be correctly solved as relative to the referred project\u2019s root directory.")
            .put("work", "-work <lib_name>\n"
                    + "Compile top files into library <lib_name>."
            )
            .put("w", "vcs.vhdlan compatibility mode specific.\n"
                    + "-w <lib_name>\n"
                    + "Compile top files into library <lib_name>"
            )
            .put("defparam", "xcelium.xrun compatibility mode specific.\n"
                    + "-defparam <path.to.param>=<value>\n"
                    + "Overrides the parameter at the given hierarchy path with 'value'.\n"
                    + "Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. Expressions are NOT allowed for override, only simple values!")
            .put("vlogext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-vlogext <ext>\n"
                    + "Appends specified extension to the Verilog2001 mapping.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -vlogext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )
            .put("vlog_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-vlog_ext <ext>\n"
                    + "Overrides the extension mapping for Verilog2001.\n"
                    + "If multiple -vlog_ext directives are used in the same invocation,\n"
                    + "the first one will override the mapping and the rest will append the extensions.\n"
                    + "Using a '+' in front of <ext> makes this directive behave the same as -vlogext, i.e.: -vlog_ext +<ext>.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -vlog_ext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )

            .put("vlog95_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-vlog95_ext <ext>\n"
                    + "Overrides the extension mapping for Verilog95.\n"
                    + "If multiple -vlog95_ext directives are used in the same invocation,\n"
                    + "the first one will override the default mapping and the rest will append the extensions.\n"
                    + "Using a '+' in front of <ext> will no longer make this directive override the mapping.\n"
                    + "It will simply append to it; i.e.: -vlog95_ext +<ext>.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -vlog95_ext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )

            .put("sysv_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-sysv_ext <ext>\n"
                    + "Overrides the extension mapping for SystemVerilog.\n"
                    + "If multiple -sysv_ext directives are used in the same invocation,\n"
                    + "the first one will override the mapping and the rest will append the extensions.\n"
                    + "Using a '+' in front of <ext> will no longer make this directive override the mapping.\n"
                    + "It will simply append to it; i.e.: -sysv_ext +<ext>.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -sysv_ext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )
            .put("e_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-e_ext <ext>\n"
                    + "Overrides the extension mapping for E.\n"
                    + "If multiple -e_ext directives are used in the same invocation,\n"
                    + "the first one will override the mapping and the rest will append the extensions.\n"
                    + "Using a '+' in front of <ext> will no longer make this directive override the mapping.\n"
                    + "It will simply append to it; i.e.: -e_ext +<ext>.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -e_ext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )
            .put("vhdlext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-vhdlext <ext>\n"
                    + "Appends specified extension to the VHDL mapping.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -vhdlext <ext1>,<ext2>,... .\n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )
            .put("vhdl_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-vhdl_ext <ext>\n"
                    + "Overrides the extension mapping for VHDL.\n"
                    + "If multiple -vhdl_ext directives are used in the same invocation,\n"
                    + "the first one will override the mapping and the rest will append the extensions.\n"
                    + "Using a '+' in front of <ext> will no longer make this directive override the mapping.\n"
                    + "It will simply append to it; i.e.: -vhdl_ext +<ext>.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -vhdl_ext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )
            .put("amsvlog_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-amsvlog_ext <ext>\n"
                    + "Overrides the extension mapping for Verilog-AMS.\n"
                    + "If multiple -amsvlog_ext directives are used in the same invocation,\n"
                    + "the first one will override the mapping and the rest will append the extensions.\n"
                    + "Using a '+' in front of <ext> will no longer make this directive override the mapping.\n"
                    + "It will simply append to it; i.e.: -amsvlog_ext +<ext>.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -amsvlog_ext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )
            .put("amsvhdl_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-amsvhdl_ext <ext>\n"
                    + "Overrides the extension mapping for VHDL-AMS.\n"
                    + "If multiple -amsvhdl_ext directives are used in the same invocation,\n"
                    + "the first one will override the mapping and the rest will append the extensions.\n"
                    + "Using a '+' in front of <ext> will no longer make this directive override the mapping.\n"
                    + "It will simply append to it; i.e.: -amsvhdl_ext +<ext>.\n"
                    + "Multiple extensions may be specified, seperated by a comma (,): -amsvhdl_ext <ext1>,<ext2>,... \n"
                    + "The dot (.) for specifying the extensions is mandatory."
            )
            .put("default_ext", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-default_ext <syntax>\n"
                    + " Sets the syntax for unmapped extensions to <syntax>."
            )
            .put("v1995", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "Enforces Verilog95 as default syntax for all Verilog sources. "
                    + "Does not affect SystemVerilog sources.\n"
                    + "If both this directive and -sv are used in the same invocation, -sv wins and -v1995 is ignored."
            )
            .put("v95", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "Enforces Verilog95 as default syntax for all Verilog sources. "
                    + "Does not affect SystemVerilog sources.\n"
                    + "If both this directive and -sv are used in the same invocation, -sv wins and -v95 is ignored."
            )
            .put("sv", "In ius.irun, xcelium.xrun, questa.vlog and questa.qrun compatibility mode, "
                    + "enforces SystemVerilog as default syntax for all Verilog sources.\n "
                    + "In ius.irun and xcelium.xrun modes, it has precedence over -v95 or -v1995."
            )
            .put("v93", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "Enforces VHDL-93 as default syntax for all VHDL sources."
            )
            .put("v200x", "ius.irun, xcelium.xrun compatibility mode specific.\n" + "Enforces VHDL-2008 as default syntax for all VHDL sources."
            )
            .put("ams", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "Enforces AMS mode.\n"
                    + "The language syntax for Verilog is changed to Verilog-AMS-2.3 and for VHDL is changed to VHDL-AMS-99."
            )
            .put("svams_2019", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "Enforces SV-AMS mode.\n"
                    + "The language syntax for SystemVerilog is changed to SystemVerilog-AMS."
            )
            .put("sndefine", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-sndefine <var>\n"
                    + "Declares a preprocess define."
            )
            .put("snpath", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-snpath <path>\n"
                    + "Appends the specified path to the SPECMAN_PATH environment variable."
            )
            .put("snload", "ius.irun, xcelium.xrun compatibility mode specific.\n"
                    + "-snload <path>\n"
                    + "Load the specified top file."
            )
            .put("asext", "-asext <ext>[,<ext>]\nEquivalent to -as_ext +<ext>[,<ext>]")
            .put("ccext", "-ccext <ext>\nEquivalent to -c_ext +<ext>[,<ext>]")
            .put("cxxext", "-cxxext <ext>\nEquivalent to -cpp_ext +<ext>[,<ext>]")
            .put("objext", "-objext <ext>\nEquivalent to -o_ext +<ext>[,<ext>]")
            .put("a_ext", "-a_ext [+]<ext>[,<ext>]\nFiles with <ext> will be treated as Assembly files and will be skipped.")
            .put("as_ext", "-as_ext [+]<ext>[,<ext>]\nFiles with <ext> will be treated as Assembly files and will be skipped.")
            .put("c_ext", "-c_ext [+]<ext>[,<ext>]\nFiles with <ext> will be treated as C source files and will be skipped.")
            .put("cpp_ext", "-cpp_ext [+]<ext>[,<ext>]\nFiles with <ext> will treated as C++ source files and will be be skipped.")
            .put("dynlib_ext", "-dynlib_ext [+]<ext>[,<ext>]\nFiles with <ext> will be treated as Dynalib files and will be skipped.")
            .put("o_ext", "-o_ext [+]<ext>[,<ext>]\nFiles with <ext> will be treated as Object files and will be skipped.")
            .put("spice_ext", "-spice_ext [+]<ext>[,<ext>]\nFiles with <ext> will be treated as SPICE source files and will be skipped.")
            .put("dvt_skip_compile", "+dvt_skip_compile+<pattern>[+not|+regex|+regex+not]\n"
                    + "Instructs DVT to skip analyzing the files whose absolute path matches the specified <pattern>.\n"
                    + "When specified without +regex+ you can use wildcards such as '*' (any string) and '?' (any character).\n"
                    + "When specified with +regex+ you can use any Perl-like regular expression.\n"
                    + "When prefixed with +not+ the paths which did not match the <pattern> are skipped.")
            .put("dvt_shallow_compile", "+dvt_shallow_compile+<mode>[+not|+regex|+regex+not]+<pattern>\n"
                    + "Instructs DVT to shallow compile elements or paths, based on the specified <mode>. Available modes are: FILE, MODULE, FUNCTION.\n"
                    + "Matching for files is done based on absolute paths. Matching for modules and functions is done based on the fully qualified name.\n"
                    + "When specified without +regex+ you can use wildcards such as '*' (any string) and '?' (any character).\n"
                    + "When specified with +regex+ you can use any Perl-like regular expression.\n"
                    + "When prefixed with +not+ the elements or paths which did not match the <pattern> are shallow compiled.")
            .put("G", "questa.vlog, questa.vcom compatibility mode specific.\n"
                    + "-G <path/to/param>=<value>\n"
                    + "Overrides the parameter at the given hierarchy path with 'value'.\n"
                    + "Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. Expressions are NOT allowed for override, only simple values!"
            )
            .put("sv05compat", "questa.vlog compatibility mode specific.\n"
                    + "-sv05compat Use SystemVerilog 2005 syntax flavor"
            )
            .put("sv09compat", "questa.vlog compatibility mode specific.\n"
                    + "-sv09compat Use SystemVerilog 2009 syntax flavor"
            )
            .put("sv12compat", "questa.vlog compatibility mode specific.\n"
                    + "-sv12compat Use SystemVerilog 2012 syntax flavor"
            )
            .put("vlog95compat", "questa.vlog compatibility mode specific.\n"
                    + "-vlog95compat Use Verilog 1995 syntax flavor"
            )
            .put("vlog01compat", "questa.vlog compatibility mode specific.\n"
                    + "-vlog01compat  Use Verilog 2001 syntax flavor"
            )
            .put("svfilesuffix", "questa.vlog compatibility mode specific.\n"
                    + "-svfilesuffix=<ext1>[,<ext2>...] All files with <ext1>, <ext2>, ... extensions are parsed as SystemVerilog"
            )
            .put("87", "questa.vcom compatibility mode specific.\n"
                    + "-87 Enable support for VHDL 87"
            )
            .put("93", "questa.vcom compatibility mode specific.\n"
                    + "-93 Enable support for VHDL 93"
            )
            .put("2002", "questa.vcom compatibility mode specific.\n"
                    + "-2002 Enable support for VHDL 2002"
            )
            .put("2008", "questa.vcom compatibility mode specific.\n"
                    + "-2008 Enable support for VHDL 2008"
            )
            .put(MinTypMax.MIN.getDirective().substring(1), MinTypMax.MIN.getHelp())
            .put(MinTypMax.TYP.getDirective().substring(1), MinTypMax.TYP.getHelp())
            .put(MinTypMax.MAX.getDirective().substring(1), MinTypMax.MAX.getHelp()).putAll(directiveHelp).build();



}
