package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

public interface IBuildConfigParserConstants {
	String PredefinedLibsPath = "$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs";

	String VIP_WAIVERS_FILE_NAME = "auto_snps_vip_waivers.xml";
	String VIP_MACROS_FILE_NAME = "auto_snps_vip_macros.svh";

	String VLOG_COMMAND = "vlog";
	String DVT_DATA_ENV = "DVT_DATA";
	String DVT_DATA_FILE_NAME = "dvt.data";
	String PATH_ENV = "PATH";

	/**Environmental variable pointing to the Modelsim installation directory.*/
	String mtiHomeVar = "MTI_HOME";

	/**
	 * Environment variable holding the project location.
	 */
	String PROJECT_LOC_ENV = "DVT_PROJECT_LOC";

	public enum PrecompiledDbDebugVerbosity {
		DISABLED, LOW, MEDIUM, HIGH
	}

	public enum PathType {
		FILE, DIR
	}

	public enum XilinxLibName {
		UNISIM, UNIMACRO, UNIFAST, XILINXCORELIB, CPLD, SIMPRIM, SECUREIP_VER, UNISIMS_VER, UNIFAST_VER, UNIMACRO_VER
		, SIMPRIMS_VER, XILINXCORELIB_VER, UNI9000_VER, CPLD_VER, RETARGET, XPM
	}

	/**
	 * Used as the key of xilinxLibArgs, so equality and hashing both cover the library name and
	 * the home type.
	 */
	public static class XilinxLib {
		private XilinxLibName libName;
		private XilinxHomeType homeType;

		public XilinxLib(XilinxLibName libName, XilinxHomeType homeType) {
			this.libName = libName;
			this.homeType = homeType;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof XilinxLib)) {
				return false;
			}
			XilinxLib other = (XilinxLib) obj;
			if (homeType != other.homeType) {
				return false;
			}
			if (libName != other.libName) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Summing the two enum hashes keeps equal objects equal in hash, which is the rule a
			// HashMap key needs.
			return (homeType.hashCode() + libName.hashCode());
		}
	}

	public enum XilinxHomeType { VIVADO, ISE }

	public static class Directive {
		public static final String tokenKey = "_TOKEN_KEY";
		public static final String reparseTextKey = "_REPARSE_TEXT_KEY";
		protected String name;
		protected Object value;
		protected boolean elaborationOnly;
		protected PathType pathType; //specified only if the directive value is a path
		/**
		 * Defaults to the shared allLanguages list, so instances share that list unless it is
		 * replaced.
		 */
		protected List<LanguageKind> languages = allLanguages; //specified only if the directive applies to specific languages

		protected boolean deprecated;
		protected boolean deprecated2;
		protected boolean debugOnly; //true if the directive should be listed only in debug mode
		protected boolean experimental;

		/**
		 * List that contains all the directives.
		 */
		private static List<Directive> allDirectives = new ArrayList<>();

		/**
		 * The cast is needed because the builder methods return a supertype of Directive.
		 */
		public static final Directive debugRefScripts
				= (Directive) new Directive()
						.withName("dvt_ref_scripts_debug")
						.withDefaultValue(false)
						.withExperimental(true)
						.withDescription("Print debug info in build console when applying refactoring scripts.")
						.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
						.withRequiresRestart(true);

		public static final Directive autoLinkUsingLinks
				= (Directive) new Directive()
						.withName("dvt_auto_link_using_links")
						.withDefaultValue(true)
						.withExperimental(true)
						.withDescription("If set to false, an alternative mechanism is used for auto-linking files outside the project and paths won't be serialized inside the '.project' file. Requires a full build to take effect. (Experimental)")
						.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
						.withRequiresRestart(false);

		public static final Directive pfDebug =
				(Directive) new Directive()
						.withName("dvt_pf_debug")
						.withDefaultValue(false)
						.withExperimental(true)
						.withDescription("Print debug info in build console during CPF/UPF build.")
						.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		/**
		 * A list default with strategy NONE lets the directive appear more than once instead of
		 * being reported as an error.
		 */
		public static final Directive preFullBuildCmd =
			(Directive) new Directive()
				.withName("dvt_pre_full_build_cmd")
				.withDefaultValue(Collections.<String>emptyList())
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Execute a shell command before the full build starts. The command is run using **cmd.exe** on Windows and **/bin/sh** on Linux/macOS, with the working directory set to the current project location.");

		public static final Directive systemC = (Directive) new Directive()
				.withName("dvt_systemc")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Add $SYSTEMC_HOME/src as C include dir. Falls back to $DVT_SYSTEMC_HOME if $SYSTEMC_HOME is not defined.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		public static final Directive pssCpp = (Directive) new Directive()
				.withName("dvt_pss_cpp")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Add $PSS_CPP_HOME/include as C include dir. Falls back to $DVT_PSS_CPP_HOME if $PSS_CPP_HOME is not defined.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		public static final Directive pssMaxRepeatLimit =
				(Directive) new Directive()
						.withName("dvt_pss_max_repeat_limit")
						.withDefaultValue(100)
						.withDescription("Solver maximum 'repeat/while' limit.")
						.withRequiresRestart(true);

		/**
		 * Any value set here must pass the 'args' group check in validateValue.
		 */
		public static final Directive simlogPattern =
				(Directive) new Directive()
						.withName("dvt_simlog_pattern")
						.withDefaultValue(new ArrayList<>())
						.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
						.withDescription("Specify a regular expressions pattern to be searched in the simulator log. Must contain a capturing group "
								+ "with the name 'args'. The string matched by this group will be copied to the resulting +dvt_init section.");

		public PathType getPathType() {
			return pathType;
		}

		public List<LanguageKind> getLanguages() {
			return languages;
		}

		/**
		 * Membership in the directive's language list decides applicability; an empty list applies
		 * to no language.
		 */
		public static boolean appliesTo(Directive d, LanguageKind l) {
			List<LanguageKind> languages = d.getLanguages();
			return !languages.isEmpty() && languages.contains(l);
		}

		/**
		 * Compares sizes only, so any list with as many entries as allLanguages counts as covering
		 * all of them.
		 */
		public static boolean coversAllLanguages(Directive d) {
			return d.getLanguages().size() == allLanguages.size();
		}

		public static List<Directive> getVisibleDirectives() {
			List<Directive> result = new ArrayList<>();

			for (Directive d: allDirectives) {
				// Debug-only directives are listed only while the logger is in debug mode; all
				// others are always listed.
				if ( !(d.debugOnly
						&& !DVTLogger.INSTANCE.isDebugMode())) {
					result.add(d);
				}
			}

			return result;
		}

		public static List<Directive> getAllDirectives() {
			return allDirectives;
		}

		public String getDeprecationMessage() {
			if (!deprecated) {
				return "";
			}
			// deprecated2 only changes the message when deprecated is also set; otherwise the
			// result is empty.
			return "Directive +" + name + " is deprecated" + (deprecated2 ? " and will be ignored." : ".");
		}

		public boolean isDeprecated() {
			return deprecated;
		}

		public boolean isIgnored() {
			return deprecated2;
		}

		public <T> T readEnvOverride() {
			// The override is read from DVT_BUILD_CONFIG_OVERRIDE_ followed by the upper-cased
			// directive name; an unset variable yields null, meaning no override.
			final String stringVal = System.getenv("DVT_BUILD_CONFIG_OVERRIDE_" + name.toUpperCase());
			if (stringVal == null) {
				return null;
			}
			// try all known types
			if (value.getClass() == Integer.class) {
				try {
					return (T) Integer.valueOf(stringVal);
				} catch (NumberFormatException e) {
					// A non-numeric override is dropped silently and the caller sees no override
					// at all.
					return null;
				}
			}
			if (value.getClass() == String.class) {
				return (T) stringVal;
			}
			if (value.getClass() == Boolean.class) {
				// Any text other than "true", ignoring case, parses as false, so a mistyped value
				// turns the directive off rather than failing.
				return (T) new Boolean(stringVal);
			}
			if ((value instanceof AdditiveValueEnumList)
					&& ((AdditiveValueEnumList) value).getType() == ElaborationDebugZone.class) {
				final Set<ElaborationDebugZone> set = new LinkedHashSet<>();
				// Enum-list overrides are plus-separated, as in "A+B"; the regex escape is needed
				// because '+' is a quantifier.
				final String[] tokens = stringVal.split("\\+");
				if (tokens == null) {
					return null;
				}
				for (final String token : tokens) {
					// Unknown tokens are skipped, and the LinkedHashSet drops repeats while
					// keeping first-seen order, so "A+X+A" gives just [A].
					final ElaborationDebugZone elaborationDebugZone = ElaborationDebugZone.from(token);
					if (elaborationDebugZone != null) {
						set.add(elaborationDebugZone);
					}
				}
				return (T) set.toArray(new ElaborationDebugZone[set.size()]);
			}
			if ((value instanceof AdditiveValueEnumList)
					&& ((AdditiveValueEnumList) value).getType() == ElaborationControl.class) {
				final Set<ElaborationControl> set = new LinkedHashSet<>();
				final String[] tokens = stringVal.split("\\+");
				if (tokens == null) {
					return null;
				}
				for (final String token : tokens) {
					final ElaborationControl d = ElaborationControl.from(token);
					if (d != null) {
						set.add(d);
					}
				}
				return (T) set.toArray(new ElaborationControl[set.size()]);
			}
			if ((value instanceof AdditiveValueEnumList)
					&& ((AdditiveValueEnumList) value).getType() == ElaborationExpressionControl.class) {
				final Set<ElaborationExpressionControl> set = new LinkedHashSet<>();
				final String[] tokens = stringVal.split("\\+");
				if (tokens == null) {
					return null;
				}
				for (final String token : tokens) {
					final ElaborationExpressionControl d = ElaborationExpressionControl.from(token);
					if (d != null) {
						set.add(d);
					}
				}
				return (T) set.toArray(new ElaborationExpressionControl[set.size()]);
			}
			if (value instanceof UnelaboratedChecksKind) {
				// Unlike the integer branch, an unknown name here throws IllegalArgumentException
				// from valueOf instead of returning null.
				return (T) UnelaboratedChecksKind.valueOf(stringVal.toUpperCase());
			}
			if (value instanceof IncrementalElaborationKind) {
				return (T) IncrementalElaborationKind.valueOf(stringVal.toUpperCase());
			}
			if (value instanceof PrecompiledDbDebugVerbosity) {
				return (T) PrecompiledDbDebugVerbosity.valueOf(stringVal.toUpperCase());
			}
			// Reached for any default type not handled above, including list defaults such as the
			// one of simlogPattern.
			throw new IllegalArgumentException("EnvVarOverride not supported for " + name);
		}

		/**
		 * Validates the provided value for the current Directive.
		 *
		 * @param value The value to validate.
		 *
		 * @return The validation message, or null if it's valid.
		 */
		public String validateValue(final Object value) {
			// Only two directives get real checks; every other directive, and any non-String
			// value, is reported as valid by returning null.
			if (this == extractCommentHeaderIgnorePattern) {
				if (!(value instanceof String)) {
					return null;
				}
				final String s = (String) value;
				// Values without the "regex+" prefix are treated as plain text, so only the part
				// after the prefix must compile as a pattern.
				if (!s.startsWith("regex+")) {
					return null;
				}
				final String strPattern = s.substring("regex+".length());
				try {
					Pattern.compile(strPattern);
				} catch (final PatternSyntaxException exception) {
					return exception.getMessage();
				}
			} else if (this == simlogPattern) {
				if (!(value instanceof String)) {
					return null;
				}
				final String regEx = (String) value;
				// This is a substring test done before compiling, so the text must literally
				// contain "?<args>"; a named group spelled any other way is rejected even if it
				// would compile.
				if (!regEx.contains("?<args>")) {
					return "The RegEx '"
							+ regEx
							+ "' should contain a capture group name named 'args'"
							+ ", for example '(?<args>.*)'.";
				}
				try {
					Pattern.compile(regEx);
				} catch (final PatternSyntaxException exception) {
					return exception.getMessage();
				}
			}
			return null;
		}

		/**
		 * Only experimental directives contribute, each prefixed with '+' as it is written on a
		 * build config line.
		 */
		private static Set<String> getFlagNames() {
			Set<String> flags = new HashSet<>();
			for (Directive d : Directive.getAllDirectives()) {
				if (!d.isExperimental()) {
					continue;
				}
				flags.add("+" + d.toString());
			}
			return flags;
		}
	}

	/**
	 * Order and size matter: coversAllLanguages compares against this list's size, and
	 * Arrays.asList gives a fixed-size list.
	 */
	List<LanguageKind> allLanguages = Arrays.asList(
			LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.PSS, LanguageKind.SLN,
			LanguageKind.MSDL);
	/**
	 * Built once as an immutable map keyed by library and home type; a pair with no entry, such as
	 * UNISIM_VER with ISE... rather any pair not listed, yields null on lookup.
	 */
	Map<XilinxLib, String> xilinxLibArgs = new ImmutableMap.Builder<XilinxLib, String>()
			.put(new XilinxLib(XilinxLibName.UNISIM, XilinxHomeType.VIVADO),
					  "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisim\t\t\t"
					+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${XILINX_HOME} vhdl/src/unisims/unisim_retarget_VCOMP.vhd vhdl/src/unisims/unisim_VPKG.vhd vhdl/src/unisims/primitive/*.vhd vhdl/src/unisims/retarget/*.vhd\n"
					+ "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} +dvt_compilation_root+${XILINX_HOME} -work secureip vhdl/src/unisims/secureip/*.vhd")
			.put(new XilinxLib(XilinxLibName.UNIMACRO, XilinxHomeType.VIVADO),
					  "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unimacro\t\t\t"
					+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${XILINX_HOME} vhdl/src/unimacro/*.vhd")
			.put(new XilinxLib(XilinxLibName.UNIFAST, XilinxHomeType.VIVADO),
					  "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unifast \t\t\t"
					+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${XILINX_HOME} vhdl/src/unifast/primitive/*.vhd\n"
					+ "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} +dvt_compilation_root+${XILINX_HOME} -work secureip vhdl/src/unifast/secureip/*.vhd")
			.put(new XilinxLib(XilinxLibName.SECUREIP_VER, XilinxHomeType.VIVADO),
					  "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work secureip \t\t\t"
					+ "+dvt_setenv+XILINX_VIVADO=${XILINX_HOME}/.. -f ${XILINX_HOME}/secureip/secureip_cell.list.f -f ${XILINX_HOME}/secureip/axi_bfm/axi_bfm_cell.list.f")
			.put(new XilinxLib(XilinxLibName.UNISIMS_VER, XilinxHomeType.VIVADO),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisims_ver \t\t"
					+ "${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unisims/*.v ${XILINX_HOME}/verilog/src/retarget/*.v")
			.put(new XilinxLib(XilinxLibName.UNIFAST_VER, XilinxHomeType.VIVADO),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unifast_ver \t\t"
					+ "${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unifast/*.v")
			.put(new XilinxLib(XilinxLibName.SIMPRIMS_VER, XilinxHomeType.VIVADO),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work simprims_ver \t\t"
					+ "${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unisims/*.v")
			.put(new XilinxLib(XilinxLibName.UNIMACRO_VER, XilinxHomeType.VIVADO),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unimacro_ver \t\t"
					+ "${XILINX_HOME}/verilog/src/unimacro/*.v")
			.put(new XilinxLib(XilinxLibName.XILINXCORELIB_VER, XilinxHomeType.VIVADO),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xilinxcorelib_ver\t"
					+ "${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/xeclib/*.v")
			.put(new XilinxLib(XilinxLibName.RETARGET, XilinxHomeType.VIVADO),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work retarget \t\t\t"
					+ "${XILINX_HOME}/verilog/src/retarget/*.v")
			.put(new XilinxLib(XilinxLibName.XPM, XilinxHomeType.VIVADO),
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xpm \t\t\t"
					+ "\t\t${XILINX_HOME}/ip/xpm/xpm_VCOMP.vhd")
			.put(new XilinxLib(XilinxLibName.SECUREIP_VER, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work secureip \t\t\t"
					+ "+dvt_setenv+XILINX=${XILINX_HOME} -f ${XILINX_HOME}/secureip/mti/mti_secureip_cell.list.f")
			.put(new XilinxLib(XilinxLibName.UNISIMS_VER, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisims_ver \t\t"
					+ "    ${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unisims/*.v")
			.put(new XilinxLib(XilinxLibName.SIMPRIMS_VER, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work simprims_ver \t\t"
					+ "${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/simprims/*.v")
			.put(new XilinxLib(XilinxLibName.XILINXCORELIB_VER, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xilinxcorelib_ver \t"
					+ "${XILINX_HOME}/verilog/src/XilinxCoreLib/*.v")
			.put(new XilinxLib(XilinxLibName.UNIMACRO_VER, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unimacro_ver \t\t"
					+ "${XILINX_HOME}/verilog/src/unimacro/*.v")
			.put(new XilinxLib(XilinxLibName.UNI9000_VER, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work uni9000_ver \t\t"
					+ "    ${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/uni9000/*.v")
			.put(new XilinxLib(XilinxLibName.CPLD_VER, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work cpld_ver \t\t\t"
					+ "${XILINX_HOME}/verilog/src/iSE/cpld/cpld_det_sim.v")
			.put(new XilinxLib(XilinxLibName.CPLD, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work cpld \t\t\t"
					+ "    ${XILINX_HOME}/vhdl/src/iSE/cpld/cpld_det_sim.vhd ${XILINX_HOME}/vhdl/src/iSE/cpld/cpld_det.vhd")
			.put(new XilinxLib(XilinxLibName.UNISIM, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisim  \t\t\t"
					+ "    +dvt_ext_map+VHDL_93+.vhd+.vhdl ${XILINX_HOME}/vhdl/src/unisims/unisim_VCOMP.vhd ${XILINX_HOME}/vhdl/src/unisims/unisim_VPKG.vhd ${XILINX_HOME}/vhdl/src/unisims/primitive/*.vhd\n"
					+ "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 -work secureip ${XILINX_HOME}/vhdl/src/unisims/secureip/*.vhd ")
			.put(new XilinxLib(XilinxLibName.UNIMACRO, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unimacro     \t\t"
					+ "${XILINX_HOME}/vhdl/src/unimacro/*.vhd")
			.put(new XilinxLib(XilinxLibName.SIMPRIM, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work simprim     \t\t"
					+ "    +dvt_ext_map+VHDL_93+.vhd+.vhdl ${XILINX_HOME}/vhdl/src/simprims/simprim_Vcomponents_mti.vhd ${XILINX_HOME}/vhdl/src/simprims/simprim_Vpackage_mti.vhd "
					+ "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work secureip\t\t\t"
					+ "    +dvt_ext_map+VHDL_93+.vhd+.vhdl ${XILINX_HOME}/vhdl/src/simprims/primitive/mti/*.vhd ${XILINX_HOME}/vhdl/src/simprims/secureip/mti/*.vhd ")
			.put(new XilinxLib(XilinxLibName.XILINXCORELIB, XilinxHomeType.ISE),
					 "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xilinxcorelib    \t"
					+ "${XILINX_HOME}/vhdl/src/XilinxCoreLib/*.vhd")
			.build();

	String attrElabBboxPathsName = "ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME";
	String optionVmmHome = "-vmmhome";
	String libFileSuffix = ".libfile";
	String encryptedAutoApiOption = "+dvt_encrypted_code_auto_api+";
}
