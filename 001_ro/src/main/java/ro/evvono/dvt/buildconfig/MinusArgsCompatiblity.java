package ro.evvono.dvt.buildconfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;

/**
 * The "-" options of the simulators' command lines that a build configuration may hold: how many
 * arguments each takes (the words after it), which are case sensitive and which take arguments
 * that start with '-'. Options given by name are without the leading '-'.
 */
public final class MinusArgsCompatiblity {

	private MinusArgsCompatiblity() {
	}

	/**
	 * Options followed by one argument.
	 */
	private static final Set<String> ONE_ARGUMENT = new HashSet<String>(Arrays.asList(
			"f", "F", "file", "v", "y", "incdir", "define", "defineall", "work", "L", "l", "top", "libmap", "libext",
			"reflib", "liblist", "makelib", "include", "imacros", "propfile", "sv_lib", "sv_root", "sv_liblist",
			"snpath", "snload", "sndefine", "svr", "psf", "sln", "pss", "csv", "upf", "lps_cpf", "lps_1801",
			"pa_upf", "cuname", "cflags", "ccflags", "ccargs", "default_ext", "amscompilefile", "uvmhome",
			"ovmhome", "uvmexthome", "extinclude", "rnm_coerce", "rnm_tech", "defparam", "G", "ntb_opts",
			"pkgsearch", "timescale", "assert"));

	/**
	 * Options known to take no argument.
	 */
	private static final Set<String> NO_ARGUMENT = new HashSet<String>(Arrays.asList(
			"uvm", "ovm", "ml_uvm", "vmm", "sv", "sverilog", "ams", "v1995", "v95", "v93", "v200x", "87", "93", "2008",
			"vhdl87", "vlog95compat", "vlog01compat", "sv05compat", "sv09compat", "sv12compat", "sysc", "realport",
			"librescan", "makelibpost", "endlib", "svams_2019", "mfcu", "sfcu"));

	/**
	 * Single-letter options whose upper and lower case forms differ.
	 */
	private static final Set<String> CASE_SENSITIVE = new HashSet<String>(Arrays.asList(
			"f", "F", "v", "V", "y", "Y", "l", "L", "d", "D", "i", "I", "g", "G"));

	/**
	 * Options whose argument may itself start with '-' (options handed to another tool).
	 */
	private static final Set<String> DASH_ARGUMENT = new HashSet<String>(Arrays.asList("cflags", "ccflags", "ccargs"));

	/**
	 * Filled once at class load. The NO_ARGUMENT loop runs second, so a name in both sets would
	 * count 0.
	 */
	private static final Map<String, Integer> COUNTS = new HashMap<String, Integer>();
	static {
		for (String option : ONE_ARGUMENT)
			COUNTS.put(option, 1);
		for (String option : NO_ARGUMENT)
			COUNTS.put(option, 0);
	}

	/**
	 * @return the number of arguments of the option; 0 for unknown options
	 */
	public static int getNofArgs(String option, ToolCompat toolCompat) {
		// toolCompat does not change the count. The lookup is case sensitive, by the exact name
		// without '-'.
		Integer count = COUNTS.get(option);
		// Unknown options count 0, the same as known options without arguments; isKnownDirective
		// tells the two apart.
		return count == null ? 0 : count;
	}

	public static boolean isKnownDirective(String option) {
		// Known means listed in either set, whether the option takes an argument or not.
		return COUNTS.containsKey(option);
	}

	/**
	 * @param option the option with its leading '-'
	 */
	public static boolean isCaseSensitive(String option) {
		// One leading '-' is optional, so "-F" and "F" both give true and "-file" gives false. A
		// null option throws NullPointerException.
		return CASE_SENSITIVE.contains(option.startsWith("-") ? option.substring(1) : option);
	}

	/**
	 * @param option the option with its leading '-'
	 */
	public static boolean acceptsDirectiveArgument(String option) {
		// "-cflags" and "cflags" both give true. Only one '-' is removed, so "--cflags" gives
		// false.
		return DASH_ARGUMENT.contains(option.startsWith("-") ? option.substring(1) : option);
	}

	/**
	 * @return true if the option's value must be a word of its own, not glued to the option
	 */
	public static boolean requiresSeparateValue(String option) {
		String name = option.startsWith("-") ? option.substring(1) : option;
		// "-incdir" gives true. The single-letter "-f" and the argument-less "-sv" both give
		// false.
		return ONE_ARGUMENT.contains(name) && name.length() > 1;
	}
}
