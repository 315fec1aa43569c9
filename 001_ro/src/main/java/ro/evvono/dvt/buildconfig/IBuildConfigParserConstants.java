/*
 * Holds the constants the build configuration parser shares: option and directive spellings,
 * attribute keys, file suffixes, regular expressions and per-tool defaults. ToolCompat ties each
 * tool name to an extension-to-LanguageSyntax map, a default syntax, and C defines and include
 * dirs. LanguageSyntax resolves the syntax names users write. Directive is a self-registering
 * catalogue: each instance built through its fluent with* calls joins allDirectives, and a static
 * block copies those instances into a name-keyed registry used for lookup, help text and
 * validation. Further maps hold ready-made build configuration text that compiles vendor
 * simulation libraries, and two static helpers locate a tool install dir and the data file path.
 */
package ro.evvono.dvt.buildconfig;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax.*;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.utils.DVTStringUtil;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;
import ro.evvono.dvt.LanguageKind;
import java.util.Collections;
import java.util.EnumSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import java.util.regex.PatternSyntaxException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.eclipse.core.resources.IProject;

public interface IBuildConfigParserConstants {

	/**
	 * Repeat policy stored on each Directive. A directive keeps ERROR unless
	 * withMultipleOccurencesStrategy replaces it. getRepeatPolicy and getOccurrenceStrategy both
	 * return this stored value unchanged.
	 */
	public enum MultipleOccurencesStrategy {
		TAKE_LAST, TAKE_FIRST, ERROR, NONE
	};

	static public enum SpecmanPathSource {
		SPECMAN_PATH, DVT_SPECMAN_PATH, DVT_SN_WHICH, COMPILATION_ROOT, PERSPEC_PATH, SVR_PATH
	};

	/**
	 * Value type of usageBeforeDeclarationCheck, whose default is INVOCATION. Because that default
	 * is a plain enum, getHelpText builds the possible values line from these four constants in
	 * declaration order: NONE, FILE, INVOCATION, ALL.
	 */
	static public enum UsageBeforeDeclarationScope {
		NONE, FILE, INVOCATION, ALL
	};

	/**
	 * Each constant passes, in order: the default LanguageSyntax, whether included files obey
	 * their extension, the extension map, the SystemVerilog defines, the C defines and the C
	 * include dirs. Extension keys keep their leading dot and are matched as exact map keys, so
	 * case matters; that is why GCC lists .cpp and .CPP separately.
	 */
	static public enum ToolCompat {

		/**
		 * The only constant that passes true for includedObeysExtension. Its default syntax is
		 * SKIP. Guava's ImmutableMap.Builder.build throws IllegalArgumentException on a repeated
		 * key, so each extension may appear only once per constant; a duplicate fails when the
		 * enum class initializes, not when the map is read.
		 */
		DVT(SKIP, true, new Builder<String, LanguageSyntax>()
				.put(".vams", VERILOG_AMS_23)
				.put(".svams", SYSTEMVERILOG_AMS)
				.put(".v", VERILOG_1364_2001)
				.put(".vh", VERILOG_1364_2001)
				.put(".vp", SYSTEMVERILOG_1800_2012)
				.put(".vs", SYSTEMVERILOG_1800_2012)
				.put(".vsh", SYSTEMVERILOG_1800_2012)
				.put(".v95", SYSTEMVERILOG_1800_2012)
				.put(".v95p", SYSTEMVERILOG_1800_2012)
				.put(".sv", SYSTEMVERILOG_1800_2012)
				.put(".svh", SYSTEMVERILOG_1800_2012)
				.put(".svp", SYSTEMVERILOG_1800_2012)
				.put(".svi", SYSTEMVERILOG_1800_2012)
				.put(".sva", SYSTEMVERILOG_1800_2012)
				.put(".vhd", VHDL_1076_2008)
				.put(".vhdl", VHDL_1076_2008)
				.put(".pslvhdl", VHDL_1076_2008)
				.put(".e", E_1647_2011)
				.put(".sln", SLN)
				.put(".sdl", MSDL)
				.put(".pss", PSS)
				.put(".c", C).put(".h", C).put(".cpp", C).put(".hpp", C).put(".cc", C).put(".cxx", C)
				.put(".so", SO).put(".a", SO).put(".o", SO)
				.build(), new Builder<String, String>()
						.put("wrealZState", "0")
						.put("wrealXState", "0")
						.build(),
				ImmutableMap.of("DVT", ""),
				Arrays.asList("$DVT_PREDEFINED_PROJECTS/libs/IEEE_1364-2001/include",
						"$DVT_PREDEFINED_PROJECTS/libs/IEEE_1364-2005/include",
						"$DVT_PREDEFINED_PROJECTS/libs/IEEE_1800-2012/include")),

		/**
		 * Default syntax VERILOG_1364_1995, with a map that lists only C sources and SO objects.
		 * VCS_VHDLAN reads this constant's C defines and include dirs while the enum initializes,
		 * so this constant must stay declared before that one.
		 */
		VCS_VLOGAN(VERILOG_1364_1995, false, new Builder<String, LanguageSyntax>()
				.put(".c", C).put(".cc", C).put(".cpp", C).put(".cxx", C)
				.put(".so", SO).put(".a", SO).put(".o", SO)
				.build(), new Builder<String, String>()
						.put("VCS", "")
						.put("wrealZState", "0")
						.put("wrealXState", "0")
						.build(),
				ImmutableMap.of("VCS", ""),
				Arrays.asList("$VCS_HOME/include")),
		/**
		 * Takes VCS_VLOGAN.fCDefines and fCIncdirs as arguments. This works only because
		 * VCS_VLOGAN is constructed earlier in declaration order. Afterwards both constants hold
		 * the same map and list objects, so getCDefines and getCIncdirs return identical instances
		 * for the two.
		 */
		VCS_VHDLAN(VHDL_1076_1993, false, new Builder<String, LanguageSyntax>()
				.put(".c", C).put(".h", C)
				.put(".cc", C).put(".cpp", C).put(".cxx", C)
				.put(".so", SO).put(".a", SO).put(".o", SO)
				.build(), emptyMap(),
				VCS_VLOGAN.fCDefines, VCS_VLOGAN.fCIncdirs),

		/**
		 * Default syntax SKIP. Here .vhd and .vhdl map to VHDL_1076_1987, .vhcfg and .pslvhdl map
		 * to VHDL_1076_2008, and .pslvlog, .s, .scs and .sp map explicitly to SKIP. The
		 * SystemVerilog defines add INCA next to the two wreal entries, and the C include dirs are
		 * rooted at $CDSROOT, written as unexpanded text.
		 */
		IUS_IRUN(SKIP, false, new Builder<String, LanguageSyntax>()
				.put(".v", VERILOG_1364_2001)
				.put(".vp", VERILOG_1364_2001)
				.put(".vs", VERILOG_1364_2001)
				.put(".vh", VERILOG_1364_2001)
				.put(".vcfg", SYSTEMVERILOG_1800_2012)
				.put(".v95", VERILOG_1364_1995)
				.put(".v95p", VERILOG_1364_1995)
				.put(".sv", SYSTEMVERILOG_1800_2012)
				.put(".svp", SYSTEMVERILOG_1800_2012)
				.put(".svi", SYSTEMVERILOG_1800_2012)
				.put(".svh", SYSTEMVERILOG_1800_2012)
				.put(".vlib", SYSTEMVERILOG_1800_2012)
				.put(".vhd", VHDL_1076_1987)
				.put(".vhdl", VHDL_1076_1987)
				.put(".vhdp", VHDL_1076_1987)
				.put(".vhdlp", VHDL_1076_1987)
				.put(".vhcfg", VHDL_1076_2008)
				.put(".e", E_1647_2011)
				.put(".sln", SLN)
				.put(".vams", VERILOG_AMS_23)
				.put(".svams", SYSTEMVERILOG_AMS)
				.put(".vha", VHDL_1076_1_1999)
				.put(".vhams", VHDL_1076_1_1999)
				.put(".vhms", VHDL_1076_1_1999)
				.put(".pslvhdl", VHDL_1076_2008)
				.put(".c", C).put(".h", C).put(".cc", C).put(".cpp", C).put(".cxx", C)
				.put(".pslsc", C)
				.put(".pslvlog", SKIP)
				.put(".s", SKIP).put(".o", SO).put(".a", SO).put(".so", SO).put(".sl", SO)
				.put(".scs", SKIP).put(".sp", SKIP)
				.build(), new Builder<String, String>()
						.put("INCA", "")
						.put("wrealZState", "0")
						.put("wrealXState", "0")
						.build(),
				ImmutableMap.of("NCSC", ""),
				Arrays.asList("$CDSROOT/tools/inca/include",
						"$CDSROOT/tools/include",
						"$CDSROOT/tools/systemc/include/cci",
						"$CDSROOT/tools/systemc/include/factory",
						"$CDSROOT/tools/systemc/include_pch",
						"$CDSROOT/tools/systemc/include/tlm2",
						"$CDSROOT/tools/tbsc/include",
						"$CDSROOT/tools/vic/include",
						"$CDSROOT/tools/methodology/UVM/CDNS-1.1d/sc/sc",
						"$CDSROOT/tools/methodology/UVM/CDNS-1.1d/ml/sc")),

		/**
		 * Maps .e to SLN, whereas the DVT constant maps .e to E_1647_2011. Its defines and include
		 * dirs are empty. ToolCompat.from also reaches this constant for the inputs sln and
		 * ius.perspec.
		 */
		SVR(SKIP, false, new Builder<String, LanguageSyntax>()
				.put(".e", SLN).put(".sln", SLN).put(".pss", PSS).build(),
				emptyMap(), emptyMap(), emptyList()),

		/**
		 * Uses the same extension map as IUS_IRUN. Its SystemVerilog defines add XCELIUM to INCA.
		 * Its C include dir list is rooted at $CDSXROOT and has fourteen entries, four more than
		 * the IUS_IRUN list.
		 */
		XCELIUM_XRUN(SKIP, false, new Builder<String, LanguageSyntax>()
				.put(".v", VERILOG_1364_2001)
				.put(".vp", VERILOG_1364_2001)
				.put(".vs", VERILOG_1364_2001)
				.put(".vh", VERILOG_1364_2001)
				.put(".vcfg", SYSTEMVERILOG_1800_2012)
				.put(".v95", VERILOG_1364_1995)
				.put(".v95p", VERILOG_1364_1995)
				.put(".sv", SYSTEMVERILOG_1800_2012)
				.put(".svp", SYSTEMVERILOG_1800_2012)
				.put(".svi", SYSTEMVERILOG_1800_2012)
				.put(".svh", SYSTEMVERILOG_1800_2012)
				.put(".vlib", SYSTEMVERILOG_1800_2012)
				.put(".vhd", VHDL_1076_1987)
				.put(".vhdl", VHDL_1076_1987)
				.put(".vhdp", VHDL_1076_1987)
				.put(".vhdlp", VHDL_1076_1987)
				.put(".vhcfg", VHDL_1076_2008)
				.put(".e", E_1647_2011)
				.put(".sln", SLN)
				.put(".vams", VERILOG_AMS_23)
				.put(".svams",SYSTEMVERILOG_AMS)
				.put(".vha", VHDL_1076_1_1999)
				.put(".vhams", VHDL_1076_1_1999)
				.put(".vhms", VHDL_1076_1_1999)
				.put(".pslvhdl", VHDL_1076_2008)
				.put(".c", C).put(".h", C).put(".cc", C).put(".cpp", C).put(".cxx", C)
				.put(".pslsc", C)
				.put(".pslvlog", SKIP)
				.put(".s", SKIP).put(".o", SO).put(".a", SO).put(".so", SO).put(".sl", SO)
				.put(".scs", SKIP).put(".sp", SKIP)
				.build(), new Builder<String, String>()
						.put("INCA", "")
						.put("XCELIUM", "")
						.put("wrealZState", "0")
						.put("wrealXState", "0")
						.build(),
				ImmutableMap.of("NCSC", ""),
				Arrays.asList("$CDSXROOT/tools/inca/include",
						"$CDSXROOT/tools/include",
						"$CDSXROOT/tools/systemc/include/cci",
						"$CDSXROOT/tools/systemc/include/factory",
						"$CDSXROOT/tools/systemc/include_pch",
						"$CDSXROOT/tools/systemc/include/tlm2",
						"$CDSXROOT/tools/tbsc/include",
						"$CDSXROOT/tools/vic/include",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.1d/sc/sc",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.1d/ml/sc",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2-ML/sc/sc",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2-ML/ml",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2/sv",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2/additions/sv")),

		/**
		 * Default syntax VERILOG_1364_2001. The map lists only C sources and .sv, .svp and .svh.
		 * QUESTA_VCOM reuses this constant's C defines and include dirs during enum
		 * initialization, so this constant must stay declared first.
		 */
		QUESTA_VLOG(VERILOG_1364_2001, false, new Builder<String, LanguageSyntax>()
				.put(".c", C).put(".cc", C).put(".cpp", C).put(".cxx", C)
				.put(".sv", SYSTEMVERILOG_1800_2012)
				.put(".svp", SYSTEMVERILOG_1800_2012)
				.put(".svh", SYSTEMVERILOG_1800_2012)
				.build(), new Builder<String, String>()
						.put("QUESTA", "")
						.put("MODEL_TECH", "")
						.put("wrealZState", "0")
						.put("wrealXState", "0")
						.build(),
				ImmutableMap.of("QUESTA", ""),
				Arrays.asList("$MTI_HOME/include")),
		/**
		 * Empty extension map and empty SystemVerilog defines, with default VHDL_1076_2002. It
		 * shares the QUESTA_VLOG C define map and include dir list as the same instances.
		 */
		QUESTA_VCOM(VHDL_1076_2002, false, emptyMap(), emptyMap(),
				QUESTA_VLOG.fCDefines, QUESTA_VLOG.fCIncdirs),

		/**
		 * Default syntax SKIP. Unlike the IUS_IRUN map, .pslvlog maps to SYSTEMVERILOG_1800_2012
		 * here. No e, SLN, AMS, header or object extensions are listed.
		 */
		QUESTA_QRUN(SKIP, false, new Builder<String, LanguageSyntax>()
				.put(".v", VERILOG_1364_2001)
				.put(".vp", VERILOG_1364_2001)
				.put(".vs", VERILOG_1364_2001)
				.put(".vcfg", SYSTEMVERILOG_1800_2012)
				.put(".v95", VERILOG_1364_1995)
				.put(".v95p", VERILOG_1364_1995)
				.put(".sv", SYSTEMVERILOG_1800_2012)
				.put(".svp", SYSTEMVERILOG_1800_2012)
				.put(".svh", SYSTEMVERILOG_1800_2012)
				.put(".svi", SYSTEMVERILOG_1800_2012)
				.put(".vlib", SYSTEMVERILOG_1800_2012)
				.put(".vhd", VHDL_1076_1987)
				.put(".vhdl", VHDL_1076_1987)
				.put(".vhdp", VHDL_1076_1987)
				.put(".vhdlp", VHDL_1076_1987)
				.put(".vhcfg", VHDL_1076_2008)
				.put(".pslvhdl", VHDL_1076_2008)
				.put(".c", C)
				.put(".cc", C)
				.put(".cpp", C)
				.put(".cxx", C)
				.put(".pslvlog", SYSTEMVERILOG_1800_2012)
				.build(), new Builder<String, String>()
						.put("QUESTA", "")
						.put("MODEL_TECH", "")
						.put("wrealZState", "0")
						.put("wrealXState", "0")
						.build(),
				ImmutableMap.of("QUESTA", ""),
				Arrays.asList("$MTI_HOME/include")),

		/**
		 * Maps only C and C++ sources and headers. Upper-case spellings such as .C, .H, .CPP and
		 * .HPP are separate keys because lookup is case-sensitive. It has no defines and no
		 * include dirs.
		 */
		GCC(SKIP, false, new Builder<String, LanguageSyntax>()
				.put(".c", C).put(".i", C).put(".ii", C)
				.put(".h", C)
				.put(".cc", C).put(".cp", C).put(".cxx", C).put(".cpp", C).put(".CPP", C).put(".c++", C).put(".C", C)
				.put(".hh", C).put(".H", C).put(".hp", C).put(".hxx", C).put(".hpp", C).put(".HPP", C).put(".h++", C)
				.put(".tcc", C)
				.build(), emptyMap(), emptyMap(), emptyList());

		/**
		 * Turns a user tool name into a constant. sln and ius.perspec become svr, dots become
		 * underscores, and the result is upper-cased, so questa.vlog yields QUESTA_VLOG. A null
		 * name throws inside the try; both that case and an unknown name rejected by valueOf
		 * return null instead of an exception.
		 */
		public static ToolCompat from(String name) {
			try {
				// Both aliases are compared exactly and in lower case. So SLN skips the alias, and
				// since upper-casing gives SLN, which is not a ToolCompat constant, valueOf fails
				// and the method returns null.
				if ("sln".equals(name) || "ius.perspec".equals(name)) {
					name = "svr";
				}
				// Mirror of toString: xcelium.xrun becomes XCELIUM_XRUN. Mixed-case input such as
				// Questa.Vlog also matches, because upper-casing runs after the dot replacement.
				return ToolCompat.valueOf(name.replace('.', '_').toUpperCase());
			} catch (Exception e) {
				// Catching Exception covers both the IllegalArgumentException from valueOf and the
				// NullPointerException thrown for a null name.
				return null;
			}
		}

		/**
		 * Lists every constant in declaration order in user spelling: dvt, vcs.vlogan, vcs.vhdlan,
		 * ius.irun, svr, xcelium.xrun, questa.vlog, questa.vcom, questa.qrun, gcc. These are
		 * passed to DVTStringUtil.joinIterable with the separator comma-space. Each entry is
		 * accepted back by from.
		 */
		public static String userValues() {
			List<String> l = new ArrayList<>();
			for (ToolCompat c : ToolCompat.values()) {
				// replaceAll takes a regular expression, but an underscore has no special meaning
				// in one, so this is a plain replacement. It produces the same text as toString.
				l.add(c.toString().toLowerCase().replaceAll("_", "."));
			}
			return DVTStringUtil.joinIterable(l, ", ");
		}

		/**
		 * Extension, including its leading dot, to syntax. Callers get only a copy of it, through
		 * getExtensionSyntaxCopy.
		 */
		private final Map<String, LanguageSyntax> fExtensionSyntax;
		private final LanguageSyntax fDefaultSyntax;
		/**
		 * True only for the DVT constant.
		 */
		private final boolean fIncludedObeysExtension;
		/**
		 * Define name to value. getSVDefines hands out a fresh copy on each call.
		 */
		private final Map<String, String> fSVDefines;
		/**
		 * Shared by reference. VCS_VHDLAN and QUESTA_VCOM hold the same instance as VCS_VLOGAN and
		 * QUESTA_VLOG respectively.
		 */
		private final Map<String, String> fCDefines;
		/**
		 * Include dir strings exactly as written in the constants, with their $ variable
		 * references still in the text.
		 */
		private final List<String> fCIncdirs;

		@Override
		public String toString() {
			// Lower-cased, with dots in place of underscores; for example QUESTA_QRUN prints as
			// questa.qrun. from reverses this mapping.
			return super.toString().replace('_', '.').toLowerCase();
		}

		/**
		 * Stores the given maps and list without copying them, so a constant's data are exactly
		 * the objects passed in its declaration.
		 */
		private ToolCompat(LanguageSyntax defaultSyntax,
				boolean includedObeysExtension,
				Map<String, LanguageSyntax> extensionSyntax,
				Map<String, String> svDefines,
				Map<String, String> cDefines, List<String> cIncdirs) {
			fExtensionSyntax = extensionSyntax;
			fDefaultSyntax = defaultSyntax;
			fIncludedObeysExtension = includedObeysExtension;
			fSVDefines = svDefines;
			fCDefines = cDefines;
			fCIncdirs = cIncdirs;
		}

		public LanguageSyntax getDefaultSyntax() {
			return fDefaultSyntax;
		}

		/**
		 * Returns a new HashMap on every call. Callers may add or remove extension mappings
		 * without affecting the constant, and the copy is mutable even though the source
		 * ImmutableMap is not.
		 */
		public Map<String, LanguageSyntax> getExtensionSyntaxCopy() {
			return new HashMap<>(fExtensionSyntax);
		}

		public boolean isIncludedObeysExtension() {
			return fIncludedObeysExtension;
		}

		/**
		 * Also a fresh mutable copy, so a caller can add defines to the result freely.
		 */
		public Map<String, String> getSVDefines() {
			return new HashMap<>(fSVDefines);
		}

		/** Note: the returned map must not be modified */
		public Map<String, String> getCDefines() {
			// Returns the stored map itself. For every constant that map is an ImmutableMap or
			// Collections.emptyMap, so a put on it throws UnsupportedOperationException.
			return fCDefines;
		}

		public List<String> getCIncdirs() {
			// Returns the stored list itself. It comes from Arrays.asList or emptyList, and
			// neither accepts add, so callers that need to extend it must copy it first.
			return fCIncdirs;
		}

	};
	/**
	 * Set on a Directive through withPathType. isPath is true for either value; a null pathType
	 * means the value is not treated as a path.
	 */
	public static enum PathType {
		FILE, DIR;
	}
	/**
	 * Sole key of questaModelsimLibArgs.
	 */
	public static enum QuestaLibName {
		MODELSIM_LIB;
	}

	/**
	 * Paired with XilinxHomeType inside XilinxLib to key xilinxLibArgs. Not every pairing has an
	 * entry, so a lookup can return null; UNIFAST with ISE is one such pairing.
	 */
	static public enum XilinxLibName {
		UNISIM, UNIMACRO, UNIFAST, XILINXCORELIB, CPLD, SIMPRIM, SECUREIP_VER, UNISIMS_VER, UNIFAST_VER, UNIMACRO_VER, SIMPRIMS_VER, XILINXCORELIB_VER, UNI9000_VER, CPLD_VER, RETARGET, XPM;
	}

	/**
	 * Value type of precompiledDbDebug, whose default is DISABLED. readEnvOverride accepts these
	 * names in any case, because it upper-cases the text before calling valueOf.
	 */
	static public enum PrecompiledDbDebugVerbosity {
		DISABLED, LOW, MEDIUM, HIGH,
	};
	/**
	 * Second half of a XilinxLib key. The ISE entries and the VIVADO entries use different source
	 * directories under the same ${XILINX_HOME} reference.
	 */
	static public enum XilinxHomeType {
		VIVADO, ISE,
	}
	/**
	 * Same text as upfStdDefsPath further down. The $DVT_PREDEFINED_PROJECTS reference is stored
	 * unexpanded.
	 */
	public static final String PredefinedLibsPath = "$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs"; //$NON-NLS-1$

	/**
	 * These two file names have the same text as autoSnpsVipWaiversFileName and
	 * autoSnpsVipMacrosFileName further down.
	 */
	static final String VIP_WAIVERS_FILE_NAME = "auto_snps_vip_waivers.xml"; //$NON-NLS-1$
	static final String VIP_MACROS_FILE_NAME = "auto_snps_vip_macros.svh"; //$NON-NLS-1$
	/**
	 * File name that QuestaHome.getInstallDir looks for in each PATH directory. It is matched as
	 * an exact name, with no platform-specific suffix added.
	 */
	static final String VLOG_COMMAND = "vlog"; //$NON-NLS-1$

	/**
	 * resolveDvtDataPath spells this variable name and this file name as literals with the same
	 * text. It looks up DVT_DATA first in invocation state maps and then in the environment, and
	 * appends dvt.data to the project location as its fallback.
	 */
	public static final String DVT_DATA_ENV = "DVT_DATA"; //$NON-NLS-1$
	public static final String DVT_DATA_FILE_NAME = "dvt.data"; //$NON-NLS-1$
	static public final String PATH_ENV = "PATH";//$NON-NLS-1$
	public static final String mtiHomeVar = "MTI_HOME";//$NON-NLS-1$
	public static final String PROJECT_LOC_ENV = "DVT_PROJECT_LOC"; //$NON-NLS-1$
	public static final String PROJECT_PARENT_LOC_ENV = "DVT_PROJECT_PARENT_LOC";
	public static final String COMPILATION_ROOT_ENV = "DVT_COMPILATION_ROOT"; //$NON-NLS-1$

	public static final String XRUNROOT_ENV = "_XRUNROOT_"; //$NON-NLS-1$

	/**
	 * Option spellings are stored with their leading dash and case, so -I and -l, or -D and -L,
	 * are different strings.
	 */
	public static final String DEFINE_ALL_OPTION = "-defineall"; //$NON-NLS-1$
	public static final String DEFINE_OPTION = "-define"; //$NON-NLS-1$
	public static final String INCLUDE_DIR_OPTION = "-I"; //$NON-NLS-1$
	public static final String DEFINE_MACRO_OPTION = "-D"; //$NON-NLS-1$

	public static final String CFLAGS_OPTION = "-cflags"; //$NON-NLS-1$
	public static final String CCFLAGS_OPTION = "-ccflags"; //$NON-NLS-1$
	public static final String CCARGS_OPTION = "-ccargs"; //$NON-NLS-1$
	public static final String LIB_OPTION = "-l"; //$NON-NLS-1$
	public static final String LIB_DIR_OPTION = "-L"; //$NON-NLS-1$
	public static final String IMACROS_OPTION = "-imacros"; //$NON-NLS-1$

	public static final String INCLUDE_OPTION = "-include"; //$NON-NLS-1$
	public static final String CSV_OPTION = "-csv";


	/**
	 * A pair of language kind that identifies the language and a human-usable language name. 
	 * The name can be composed of multiple names. The last name is the one returned by {@link #getName()}.
	 */
	public static enum LanguageSyntax {
		/**
		 * Each constant gives its LanguageKind, a unique id and one or more names. from compares
		 * the id first and then each name, ignoring case, so both VAMS-2.3 and verilog_ams_23
		 * resolve to this constant.
		 */
		VERILOG_AMS_23(LanguageKind.VLOG, "VAMS-2.3","Verilog_AMS_23"),
		SYSTEMVERILOG_AMS(LanguageKind.VLOG, "SVAMS","SystemVerilog_AMS"),
		VERILOG_1364_1995_IUS(LanguageKind.VLOG, "1364-1995-ius","Verilog_95_IUS"),
		VERILOG_1364_1995(LanguageKind.VLOG, "1364-1995","Verilog_95"),
		VERILOG_1364_2001_noconfig(LanguageKind.VLOG, "1364-2001-noconfig", "Verilog_2001_noconfig"),
		VERILOG_1364_2001(LanguageKind.VLOG, "1364-2001", "Verilog_2001"),
		VERILOG_1364_2005(LanguageKind.VLOG, "1364-2005", "Verilog_2005"),
		SYSTEMVERILOG_1800_2005(LanguageKind.VLOG, "1800-2005", "SystemVerilog_2005"),
		SYSTEMVERILOG_1800_2009(LanguageKind.VLOG, "1800-2009", "SystemVerilog_2009"),
		/**
		 * Shares the name SystemVerilog with SYSTEMVERILOG_1800_2023. from returns the earlier
		 * constant in declaration order, so SystemVerilog resolves to 1800-2012, while getName
		 * returns SystemVerilog for both constants.
		 */
		SYSTEMVERILOG_1800_2012(LanguageKind.VLOG, "1800-2012", "SystemVerilog_2012", "SystemVerilog"),
		SYSTEMVERILOG_1800_2023(LanguageKind.VLOG, "1800-2023", "SystemVerilog_2023", "SystemVerilog"),
		/**
		 * getName gives e and getFirstName gives e_2011.
		 */
		E_1647_2011(LanguageKind.E, "1647-2011", "e_2011","e"),		
		SLN(LanguageKind.SLN, "sln", "SLN"),
		/**
		 * Two names, MSDL and M-SDL. getName returns M-SDL, and from accepts sdl, msdl or m-sdl.
		 */
		MSDL(LanguageKind.MSDL, "sdl", "MSDL", "M-SDL"),
		PSS(LanguageKind.PSS, "pss", "PSS"),
		VHDL_1076_1987(LanguageKind.VHDL, "1076-1987", "VHDL_87"),
		/**
		 * The name VHDL_93, used in the +dvt_ext_map+VHDL_93 text of the library maps below,
		 * resolves to this constant through from.
		 */
		VHDL_1076_1993(LanguageKind.VHDL, "1076-1993", "VHDL_93"),
		VHDL_1076_1_1999(LanguageKind.VHDL, "1076.1-1999", "VHDL_AMS_99"),
		VHDL_1076_2000(LanguageKind.VHDL, "1076-2000", "VHDL_2000"),
		VHDL_1076_2002(LanguageKind.VHDL, "1076-2002", "VHDL_2002"),
		VHDL_1076_1_2007(LanguageKind.VHDL, "1076.1-2007", "VHDL_AMS_2007"),
		/**
		 * The only constant that carries the plain name VHDL, which is also its getName result.
		 * from("vhdl") therefore returns this constant.
		 */
		VHDL_1076_2008(LanguageKind.VHDL, "1076-2008", "VHDL_2008", "VHDL"),
		/**
		 * The id cpp equals the last name, so getName returns cpp, getFirstName returns c, and
		 * from accepts either word. Every C and C++ extension in ToolCompat maps here.
		 */
		C(LanguageKind.CPP, "cpp", "c", "cpp"),
		/**
		 * The .so, .a, .o and .sl entries in ToolCompat map here. getName returns shared object.
		 */
		SO(LanguageKind.SO, "so", "shared object"),
		/**
		 * languageKind is null here, as it is for SYNTAX_FOR_UNMAPPED, so code reading
		 * languageKind must allow null. SKIP is the default syntax of DVT, IUS_IRUN, SVR,
		 * XCELIUM_XRUN, QUESTA_QRUN and GCC.
		 */
		SKIP(null, "skip", "Skip"),
		/**
		 * Its id contains spaces; from still matches it exactly, ignoring case.
		 */
		SYNTAX_FOR_UNMAPPED(null, "syntax for unmapped", "Language Syntax for unmapped extensions"),
		;
		
		/**
		 * Null for SKIP and SYNTAX_FOR_UNMAPPED and set for every other constant.
		 */
		public final LanguageKind languageKind;
		public final String id;
		/**
		 * A LinkedHashSet, so declaration order survives. getName and getFirstName depend on that
		 * order, and a name repeated within one constant collapses into a single entry.
		 */
		public final Set<String> names;
		/**
		 * Copies the varargs into a new set. Every constant here passes at least one name, which
		 * getName and getFirstName need, because an empty set would make their array index fail.
		 */
		private LanguageSyntax(LanguageKind languageKind, String id, String ... names) {
			this.id = id;
			this.names = new LinkedHashSet<String>(Arrays.asList(names));
			this.languageKind = languageKind;
		}
		
		/**
		 * Linear search over all constants in declaration order. Null input and an unmatched name
		 * both give null, never an exception.
		 */
		public static LanguageSyntax from(String name) {
			if ( name == null ) return null;
			
			for ( LanguageSyntax value : values() ) {
				// The id and then the names of one constant are checked before moving to the next
				// constant, so an earlier constant wins over a later one that has an equal name.
				if ( value.id.equalsIgnoreCase(name) ) {
					return value;
				} else {
					// check also the names
					for ( String customName : value.names ) {
						if ( customName.equalsIgnoreCase(name) ) {
							return value;
						}
					}
				}
			}
			
			return null;
		}

		/**
		 * Obtains the last name in the name list.
		 */
		public String getName() {
			// Converts the set to an array on each call and takes the last slot; for
			// SYSTEMVERILOG_1800_2023 that is SystemVerilog.
			return (String) names.toArray()[names.size() - 1];
		}

		/**
		 * Obtains the first name in the name list.
		 */
		public String getFirstName() {
			// First slot of the same array; for SYSTEMVERILOG_1800_2023 that is
			// SystemVerilog_2023.
			return (String) names.toArray()[0];
		}
	}
	
	/**
	 * Listing of flags to use when Xilinx or Altera libraries do not need to be added
	 */
	public static enum DisableXilinxAlteraPrecompilation {
		/**
		 * Element values of disableLibraryPrecompilation, which holds them in an
		 * AdditiveValueEnumList. Its description concatenates these two names into the help text.
		 */
		XILINX,
		ALTERA,
	}

	/**
	 * CDT file types, each with its CDT content type id.
	 */
	public static enum CdtFileType {
		C_SOURCE("org.eclipse.cdt.core.cSource"),
		C_HEADER("org.eclipse.cdt.core.cHeader"),
		CPP_SOURCE("org.eclipse.cdt.core.cxxSource"),
		CPP_HEADER("org.eclipse.cdt.core.cxxHeader");

		/**
		 * The content type id string given by each constant.
		 */
		public final String PREF_KEY;

		private CdtFileType(String prefKey) {
			PREF_KEY = prefKey;
		}

		/**
		 * Exact, case-sensitive match on the constant name, such as CPP_HEADER. An unknown name or
		 * null returns null instead of throwing, since the catch covers both
		 * IllegalArgumentException and NullPointerException.
		 */
		public static CdtFileType from(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Keys of alteraLibConfigs. In that map the _VER entries map only Verilog_2001 or
	 * SystemVerilog extensions, while the other entries map VHDL_93 and, for the V-series and some
	 * others, Verilog_2001 as well.
	 */
	public static enum AlteraLibName {
		ALTERA_MF,
		ALTERA,
		ALTERA_LNSIM,
		LPM,
		MAX,
		MAXII,
		MAXV,
		STRATIX,
		STRATIXII,
		STRATIXIIGX,
		HARDCOPYII,
		HARDCOPYIII,
		HARDCOPYIV,
		CYCLONE,
		CYCLONEII,
		CYCLONEIII,
		CYCLONEIIILS,
		SGATE,
		STRATIXGX,
		ALTGXB,
		STRATIXGX_GXB,
		STRATIXIIGX_HSSI,
		ARRIAGX_HSSI,
		ARRIAII,
		ARRIAII_HSSI,
		ARRIAII_PCIE_HIP,
		ARRIAIIGZ,
		ARRIAIIGZ_HSSI,
		ARRIAIIGZ_PCIE_HIP,
		ARRIAGX,
		STRATIXIII,
		STRATIXIV,
		STRATIXIV_HSSI,
		STRATIXIV_PCIE_HIP,
		CYCLONEIV,
		CYCLONEIV_HSSI,
		CYCLONEIV_PCIE_HIP,
		CYCLONEIVE,
		HARDCOPYIV_HSSI,
		HARDCOPYIV_PCIE_HIP,
		STRATIXV,
		STRATIXV_HSSI,
		STRATIXV_PCIE_HIP,
		ARRIAVGZ,
		ARRIAVGZ_HSSI,
		ARRIAVGZ_PCIE_HIP,
		ARRIAV,
		CYCLONEV,
		ALTERA_MF_VER,
		ALTERA_VER,
		ALTERA_LNSIM_VER,
		LPM_VER,
		MAX_VER,
		MAXII_VER,
		MAXV_VER,
		STRATIX_VER,
		STRATIXII_VER,
		STRATIXIIGX_VER,
		ARRIAGX_VER,
		HARDCOPYII_VER,
		HARDCOPYIII_VER,
		HARDCOPYIV_VER,
		CYCLONE_VER,
		CYCLONEII_VER,
		CYCLONEIII_VER,
		CYCLONEIIILS_VER,
		SGATE_VER,
		STRATIXGX_VER,
		ALTGXB_VER,
		STRATIXGX_GXB_VER,
		STRATIXIIGX_HSSI_VER,
		ARRIAGX_HSSI_VER,
		ARRIAII_VER,
		ARRIAII_HSSI_VER,
		ARRIAII_PCIE_HIP_VER,
		ARRIAIIGZ_VER,
		ARRIAIIGZ_HSSI_VER,
		ARRIAIIGZ_PCIE_HIP_VER,
		STRATIXIII_VER,
		STRATIXIV_VER,
		STRATIXIV_HSSI_VER,
		STRATIXIV_PCIE_HIP_VER,
		STRATIXV_VER,
		STRATIXV_HSSI_VER,
		STRATIXV_PCIE_HIP_VER,
		ARRIAVGZ_VER,
		ARRIAVGZ_HSSI_VER,
		ARRIAVGZ_PCIE_HIP_VER,
		ARRIAV_VER,
		ARRIAV_HSSI_VER,
		ARRIAV_PCIE_HIP_VER,
		CYCLONEV_VER,
		CYCLONEV_HSSI_VER,
		CYCLONEV_PCIE_HIP_VER,
		CYCLONEIV_VER,
		CYCLONEIV_HSSI_VER,
		CYCLONEIV_PCIE_HIP_VER,
		CYCLONEIVE_VER,
		HARDCOPYIV_HSSI_VER,
		HARDCOPYIV_PCIE_HIP_VER
	}

	// generated file header
	public final static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Tool compatibilities by vendor.
	 */
	public final static Set<ToolCompat> IUS_TOOLS = Collections.unmodifiableSet(EnumSet.of(ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN));
	/**
	 * These are unmodifiable views over EnumSets, so add or remove throws
	 * UnsupportedOperationException. The lower-case EnumSet fields further down hold the same
	 * members without that protection.
	 */
	public final static Set<ToolCompat> VCS_TOOLS = Collections.unmodifiableSet(EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN));
	public final static Set<ToolCompat> QUESTA_TOOLS = Collections.unmodifiableSet(EnumSet.of(ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN));
	public final static Set<ToolCompat> DVT_TOOLS = Collections.unmodifiableSet(EnumSet.of(ToolCompat.DVT));
	/**
	 * Every ToolCompat except DVT, SVR and GCC.
	 */
	public final static Set<ToolCompat> VCS_QUESTA_IUS_TOOLS = Collections.unmodifiableSet(EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN,
			ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN, ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN));

	/**
	 * Syntaxes of one language, the keys under which a tool's switches force a syntax for all the
	 * files of that language.
	 */
	public final static EnumSet<LanguageSyntax> VERILOG_SYNTAXES = EnumSet.of(LanguageSyntax.VERILOG_1364_1995_IUS, LanguageSyntax.VERILOG_1364_1995,
			LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2005);
	/**
	 * The four syntaxes from 1800-2005 to 1800-2023. systemVerilogSyntaxes further down has the
	 * same members.
	 */
	public final static EnumSet<LanguageSyntax> SYSTEMVERILOG_SYNTAXES = EnumSet.of(LanguageSyntax.SYSTEMVERILOG_1800_2005,
			LanguageSyntax.SYSTEMVERILOG_1800_2009, LanguageSyntax.SYSTEMVERILOG_1800_2012, LanguageSyntax.SYSTEMVERILOG_1800_2023);
	/**
	 * Includes VHDL_1076_1_1999 and VHDL_1076_1_2007, which vhdlSyntaxes further down leaves out,
	 * so the two sets differ by those two constants.
	 */
	public final static EnumSet<LanguageSyntax> VHDL_LANGUAGE = EnumSet.of(LanguageSyntax.VHDL_1076_1987, LanguageSyntax.VHDL_1076_1993,
			LanguageSyntax.VHDL_1076_1_1999, LanguageSyntax.VHDL_1076_2000, LanguageSyntax.VHDL_1076_2002, LanguageSyntax.VHDL_1076_1_2007,
			LanguageSyntax.VHDL_1076_2008);

	/**
	 * Must stay above generatedFileHeader, which concatenates it while the interface initializes;
	 * a later declaration would be an illegal forward reference. It holds the same value as
	 * LINE_SEPARATOR.
	 */
	public final static String lineSeparator = System.getProperty("line.separator");
	/**
	 * Template with ${DATETIME}, ${LINE} and ${FILE} placeholders. Every line break is a fixed
	 * newline except the last, which is the platform separator, so the header ends with an empty
	 * line.
	 */
	public final static String generatedFileHeader =  
			 "################################################################################\n" + 
			 "#                    DO NOT MANUALLY EDIT THIS FILE!                           #\n" + 
			 "################################################################################\n" + 
			 "# This file contains the automatically generated build configuration (${DATETIME})\n" +
			 "# requested at line ${LINE} in ${FILE}" +
			 "\n" +
			 lineSeparator;
	
	public final static String autoSuffix = ".auto";
	public final static String fromSimlogSuffix = ".from_simlog";
	public final static String dvtSuffix = "+dvt";

	public final static String unknownDirectivePrefix = "Unknown directive: ";

	// log entries
	public final static String buildConfigLogPrefix = "[BUILD CONFIG] ";
	/**
	 * Each stage prefix starts with the buildConfigLogPrefix text and adds a stage word, so a
	 * filter on the general prefix also matches these.
	 */
	public final static String parsingLogPrefix = "[BUILD CONFIG] parsing ";
	public final static String fileSystemLogPrefix = "[BUILD CONFIG] filesystem access ";
	public final static String lexingLogPrefix = "[BUILD CONFIG] lexing ";
	
	// generated files
	public final static String libFileSuffix = ".libfile";
	public final static String vlogTopPrefix = "__vlog__";
	public final static String topFileName = "__top.sv";
	public final static String dvtFilePrefix = ".dvt_";
// use this prefix for auxiliary files
	
	// others
	public final static String pathSeparator = System.getProperty("path.separator");
	
	// work library names
	public final static String workLibName = "work";
	public final static String workLibNameUpper = "WORK";

	public final static String worklibName = "worklib";

	// prefixes for messages generated from the build config
	public final static String buildConfigMessagePrefix = "BUILD_CONFIG: ";
	public final static String autoMessagePrefix = "[AUTO] ";
	public final static String simlogMessagePrefix = "[SIMLOG] ";

	/**
	 * Placeholder for the IUS install location and the specman path entries under it.
	 */
	public final static String iusInstallLocation = "<IUS_install_location>";
	/**
	 * Starts with the root slash, then paths built on the literal iusInstallLocation placeholder
	 * text. Arrays.asList makes the list fixed-size. eSnWhichEmulation joins every entry, in this
	 * order, into its description.
	 */
	public final static List<String> specmanPathPrefixes = Arrays.asList(
		"/",
		iusInstallLocation + "/specman/linux/",
		iusInstallLocation + "/specman/src/",
		iusInstallLocation + "/specman/docs/",
		iusInstallLocation + "/specman/tcl/specman/",
		iusInstallLocation + "/specman/linux/",
		iusInstallLocation + "/specman/src/",
		iusInstallLocation + "/specman/docs/",
		iusInstallLocation + "/specman/tcl/specman/",
		iusInstallLocation + "/specman/erm_lib/",		
		iusInstallLocation + "/specman/sn_lib/",
		iusInstallLocation + "/specman/packages/",
		iusInstallLocation + "/specman/uvm/uvm_lib/",
		iusInstallLocation + "/specman/ovm/ovm_lib/",
		iusInstallLocation + "/specman/erm_lib/",		
		iusInstallLocation + "/specman/sn_lib/",
		iusInstallLocation + "/specman/packages/",
		iusInstallLocation + "/specman/uvm/uvm_lib/",
		iusInstallLocation + "/specman/ovm/ovm_lib/"
	);

	/**
	 * Built on the same placeholder text as specmanPathPrefixes, so it still contains the
	 * angle-bracket marker.
	 */
	public final static String spectreAhdlPath = iusInstallLocation + "/tools/spectre/etc/ahdl";
	
	// attributes
	public final static String attrDpi = "ATTRIBUTE_DPI";

	public final static String attrToken = "ATTRIBUTE_TOKEN";
	public final static String attrCmdFileCallDirective = "ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE";
	public final static String attrCallDepth = "ATTRIBUTE_CALL_DEPTH";
	public final static String attrDvtKwSet = "ATTRIBUTE_DVTKWSET";
	public final static String attrIncludedObeysExtension = "ATTRIBUTE_INCLUDED_OBEYS_EXTENSION";
	public final static String attrExtensionKeywordSetMap = "ATTRIBUTE_EXTENSION_KEYWORDSET_MAP";
	public final static String attrDefaultKeywordSet = "ATTRIBUTE_DEFAULT_KEYWORDSET";

	// mixed-signal ams mode
	public final static String attrAmsMode = "ATTRIBUTE_AMS_MODE";

	// cuname start and end attributes delimit the group of files to be compiled in the same cuname
	public final static String attrCunameStart = "ATTRIBUTE_CUNAME_START";
	public final static String attrCunameEnd = "ATTRIBUTE_CUNAME_END";
	
	public final static String attrDisableCollectPortConnections = "ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS";

	public final static String attrLanguageSyntax = "ATTRIBUTE_LANGUAGE_SYNTAX";
	
	public final static String attrTestFile = "ATTRIBUTE_TEST_FILE";
	
	public final static String attrSkipCompile = "ATTRIBUTE_SKIP_COMPILE";

	public final static String attrOverrideParameters = "ATTRIBUTE_OVERRIDE_PARAMETERS";

	public final static String attrShallowCompile = "ATTRIBUTE_SHALLOW_COMPILE";
	public final static String attrShallowCompileMode = "ATTRIBUTE_SHALLOW_COMPILE_MODE";
	
	// encrypted code handling
	public final static String attrEncryptedCodeAutoClose = "ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE";
	public final static String attrEncryptedCodeAutoDefine = "ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE";
	public final static String attrEncryptedCodeAutoDefineByName = "ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME";
	
	// elaboration skip and black-box specifications
	public final static String attrElabSkipModulesName = "ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME";
	public final static String attrElabSkipPathsName = "ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME";
	public final static String attrElabSkipInstancesName = "ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME";

	public final static String attrElabBboxModulesName = "ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME";
	public final static String attrElabBboxPathsName = "ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME";
	public final static String attrElabBboxInstancesName = "ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME";

	public final static String attrIncrementalProfile = "ATTRIBUTE_INCREMENTAL_PROFILE";
	public final static String attrDvtPreprocessTranslatePragmas = "ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS";

	public final static String attrWildcardFile = "ATTRIBUTE_WILDCARD_FILE";

	public final static String attrCsvSheet = "ATTRIBUTE_CSV_SHEET";
	
	// As-computed Translate Method attribute
	@Deprecated
	public final static String attrAsComputedTranslateMethod = "ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD";
	public final static String attrAsComputedTranslateMethodDisable = "ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE";

	public final static String attrDisableIncrementalDbSave = "ATTRIBUTE_DISABLE_INCREMENTAL_DB_SAVE";
	public final static String attrCommentLinesList = "ATTRIBUTE_COMMENT_LINES_LIST";
	public final static String attrAsComputedAutoTranslateMethodDisable = "ATTRIBUTE_AS_COMPUTED_AUTO_TRANSLATE_METHOD_DISABLE";
	
	public final static String attrInvocationLibrary = "ATTRIBUTE_INVOCATION_LIBRARY";
	public final static String attrAmsCompileFileLib = "ATTRIBUTE_AMSCOMPILEFILE_LIB";
	public final static String attrIgnoreTop = "ATTRIBUTE_IGNORE_TOP";
	
	public final static String attrLine = "ATTRIBUTE_LINE";
	public final static String attrFile = "ATTRIBUTE_FILE";
	
	public final static String attrUvmTopSpecification = "ATTRIBUTE_UVM_TOP_SPECIFICATION";
	
	// command file and language options
	public final static String optionFileUpper = "-F";
	/**
	 * isFileOption recognizes exactly these three spellings, writing them there as literals rather
	 * than through these constants.
	 */
	public final static String optionFileLower = "-f";
	public final static String optionFile = "-file";
	public final static String optionSvr = "-svr";
	public final static String optionPsf = "-psf";
	public final static String optionSln = "-sln";
	public final static String optionPss = "-pss";

	// directive to include another build file
	public final static String includeBuildPrefix = "+dvt_include_build+";

	// various libraries
	// Xilinx
	public final static String xilinxHomeVar = "DVT_XILINX_HOME";

	// Altera
	public final static String quartusRootDirVar = "QUARTUS_ROOTDIR";

	public final static String perspecHomeVar = "PERSPEC_HOME";

	// default locations of the predefined libraries
	public final static Map<String, String> predefinedLibHomes = new ImmutableMap.Builder<String, String>()
	
			.put("DVT_OVM_HOME", "/predefined_projects/libs/ovm-2.1.2")
			.put("DVT_UVM_HOME", "/predefined_projects/libs/uvm-1.2")
			.put("DVT_VMM_HOME", "/predefined_projects/libs/vmm-1.2.2b")
			.put("DVT_VAMS_HOME","/predefined_projects/libs/vlog_ams_std_defs/2.4.0")
			.put("DVT_OSVVM_HOME", "/predefined_projects/libs/osvvm_2017.05")
			.put("DVT_UVVM_HOME", "/predefined_projects/libs/uvvm_v2017.12.20")
			.put("DVT_SYSTEMC_HOME", "/predefined_projects/libs/systemc-2.3.1a")
			.put("DVT_PSS_CPP_HOME", "/predefined_projects/libs/pss-cpp_v2018.05.16")
			.build();
	
	public final static String dvtHomeVar = "DVT_HOME";
	
	/**
	 * Each library has an option, a user variable and a DVT_-prefixed variable. The DVT_ variables
	 * for OVM, UVM, VMM, UVVM, OSVVM, SystemC, PSS C++ and VAMS are the keys of
	 * predefinedLibHomes, which maps them to relative default locations.
	 */
	public final static String optionOvm = "-ovm";
	public final static String ovmHomeVar = "OVM_HOME";
	public final static String dvtOvmHomeVar = "DVT_OVM_HOME";
	
	public final static String optionUvm = "-uvm";
	public final static String uvmHomeVar = "UVM_HOME";
	public final static String dvtUvmHomeVar = "DVT_UVM_HOME";
	
	public final static String optionVmm = "-vmm";
	public final static String vmmHomeVar = "VMM_HOME";
	public final static String dvtVmmHomeVar = "DVT_VMM_HOME";
	
	public final static String uvvmHomeVar = "UVVM_HOME";
	public final static String dvtUvvmHomeVar = "DVT_UVVM_HOME";
	
	public final static String osvvmHomeVar = "OSVVM_HOME";
	public final static String dvtOsvvmHomeVar = "DVT_OSVVM_HOME";
	
	public final static String systemcHomeVar = "SYSTEMC_HOME";
	public final static String dvtSystemcHomeVar = "DVT_SYSTEMC_HOME";
	
	public final static String pssCppHomeVar = "PSS_CPP_HOME";
	public final static String dvtPssCppHomeVar = "DVT_PSS_CPP_HOME";
	
	public final static String dvtVamsHomeVar = "DVT_VAMS_HOME";
	
	public final static String optionOvmHome = "-ovmhome";
	
	public final static String optionUvmHome = "-uvmhome";
	
	public final static String optionVmmHome = "-vmmhome";
	
	public final static String optionMlUvm = "-ml_uvm";
	public final static String optionUvmExtHome = "-uvmexthome";

	// special options for libraries
	public final static String optionLibExt = "-libext";

	// special options for libraries
	public final static String plusLibExt = "+libext";
	
	// disable port connection collection flag
	public final static String disableCollectPortConnectionsFlag = "+dvt_disable_collect_portconnections";
	
	//directives
	public final static String envFlag = "+dvt_env";
	public final static String setEnvFlag = "+dvt_setenv";
	/**
	 * Equals +dvt_setenv+. setEnvPattern below accepts this form, +dvt_env+, the _no_override
	 * variants and -setenv followed by a space. Group 2 holds _no_override, group 3 the name and
	 * group 4 the value: +dvt_setenv+FOO=bar gives FOO and bar, while +dvt_env_no_override+X gives
	 * _no_override, X and null. Names may contain $, { and } after the first letter, so a name can
	 * embed a variable reference.
	 */
	public final static String setEnvPrefix = setEnvFlag + "+";
	
	// extracts the name and the optional value of an environment variable setting
	public final static Pattern setEnvPattern = Pattern.compile("(:?-setenv |\\+dvt_(?:set)?env(_no_override)?\\+)([a-zA-Z_][a-zA-Z0-9_${}]*)(?:=(.*))?");
	
	public final static String testPrefix = "+dvt_test+";
	
	public final static String wrealFlag = "+dvt_wreal";

	public final static String keywordSetPrefix = "+dvt_keyword_set+";
	
	public final static String libRescanFlag = "+librescan";
	public final static String libRescanMinusFlag = "-librescan";

	// elaboration handling
	public final static String topOption = "-top";
	public final static String timescaleOption = "-timescale";
	public final static String overrideTimescaleOption = "-override_timescale";
	public final static String elaborationLiblistFlag = "+dvt_elaboration_liblist";
	public final static String ncTopFlag = "+nctop";
	public final static String xmTopFlag = "+xmtop";
	public final static String eVtopPrefix = "+dvt_e_vtop+";

	public final static String libmapOption = "-libmap";
	public final static String pkgSearchOption = "-pkgsearch";
	public final static String rnmTechOption = "-rnm_tech";
	public final static String rnmCoerceOption = "-rnm_coerce";
	public final static String noneValue = "none";

	/**
	 * The only option constant here that carries a trailing space in its text.
	 */
	public final static String liblistOption = "-liblist ";
	
	public final static String refLibFlag = "-reflib";
	
	public final static String svLibOption = "-sv_lib";
	public final static String svLiblistOption = "-sv_liblist";
	public final static String svRootOption = "-sv_root";
	
	public final static String verilog2001ExtPrefix = "+verilog2001ext+";
	public final static String verilog1995ExtPrefix = "+verilog1995ext+";
	public final static String systemVerilogExtPrefix = "+systemverilogext+";
	public final static String sverilogOption = "-sverilog";
	
	public final static String extIncludeOption = "-extinclude";
	public final static String v2kFlag = "+v2k";
	
	public final static String upfOption = "-upf";
	public final static String paUpfOption = "-pa_upf";
	public final static String lps1801Option = "-lps_1801";
	public final static String lpsCpfOption = "-lps_cpf";

	public final static String preprocessTranslatePragmasFlag = "+dvt_preprocess_translate_pragmas";
	
	/**
	 * Group 1 is the word before .ext, group 2 an optional plus, and group 3 a comma-separated
	 * extension list. -vlog.ext=+.v,.vh gives vlog, + and .v,.vh. The list allows letters, digits,
	 * underscores and dots, with or without a leading dot.
	 */
	public final static Pattern extMappingPattern = Pattern.compile("-([a-zA-Z0-9]+).ext=(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)");
	/**
	 * Same idea, but with whitespace before the list and an optional underscore in group 2.
	 * -vlog_ext +.sv,.svh gives vlog, _, + and .sv,.svh. -vhdlext .vhd gives vhdl and .vhd, with
	 * groups 2 and 3 null, because group 1 backtracks to leave ext for the literal.
	 */
	public final static Pattern extSuffixPattern = Pattern.compile("-([a-zA-Z0-9]+)(_)?ext\\s+(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)");
	/**
	 * Group 2 takes the rest of the text, spaces included: -propfile_vhdl cfg files.txt gives vhdl
	 * and cfg files.txt.
	 */
	public final static Pattern propfilePattern = Pattern.compile("-propfile_(vlog|vhdl|sc)\\s+(.+)");
	/**
	 * A file:path part followed by any number of lib:name parts. A repeated group keeps only its
	 * last capture, so file:a.v lib:x lib:y gives a.v in group 1 and y in group 3.
	 */
	public final static Pattern fileLibPattern = Pattern.compile("\\bfile:(\\S+)\\s*(lib:(\\S+)\\s*)*");

	public final static String svFileSuffixOption = "-svfilesuffix";
	
	// language compatibility flags
	public final static String vlog95CompatOption = "-vlog95compat";
	public final static String vlog01CompatOption = "-vlog01compat";
	public final static String sv05CompatOption = "-sv05compat";
	public final static String sv09CompatOption = "-sv09compat";
	public final static String sv12CompatOption = "-sv12compat";

	public final static String option87 = "-87";
	public final static String option93 = "-93";
	public final static String option2002 = "-2002";
	public final static String option2008 = "-2008";

	/**
	 * endMarkers below collects four of these spellings: -endlib, -end, -cpost and -snstage.
	 */
	public final static String makelibOption = "-makelib";
	public final static String makelibPostOption = "-makelibpost";
	public final static String endlibOption = "-endlib";
	public final static String endOption = "-end";
	public final static String cpostOption = "-cpost";
	public final static String snstageOption = "-snstage";
	/**
	 * The reference is final, but the HashSet itself is mutable, and membership tests compare
	 * exact strings.
	 */
	public final static Set<String> endMarkers = new HashSet<String>(Arrays.asList(endlibOption, endOption, cpostOption, snstageOption));

	public final static String defaultHdlCompilerPrefix = "-defaultHDLCompiler=";

	public final static String defaultExtOption = "-default_ext";
	
	public final static String svOption = "-sv";
	public final static String plusSvFlag = "+sv";
	public final static String v95Option = "-v95";
	public final static String v93Option = "-v93";
	public final static String v1995Option = "-v1995";
	public final static String v200xOption = "-v200x";
	public final static String amsOption = "-ams";
	public final static String svams2019Option = "-svams_2019";
	public final static String wrealOption = "-wreal";
	public final static String realportOption = "-realport";

	public final static String snloadOption = "-snload";
	public final static String snpathOption = "-snpath";
	public final static String sndefineOption = "-sndefine";
	public final static String propfileOption = "-propfile";
	
	/**
	 * The same three words appear in the propfilePattern alternation for group 1.
	 */
	public final static String vlogKey = "vlog";
	public final static String vhdlKey = "vhdl";
	public final static String scKey = "sc";
	
	public final static String syscOption = "-sysc";
	
	public final static String minDelaysFlag = "+mindelays";
	public final static String maxDelaysFlag = "+maxdelays";
	public final static String typDelaysFlag = "+typdelays";

	public final static String amsCompileFileOption = "-amscompilefile";
	
	public final static String specmanPathVar = "SPECMAN_PATH";
	public final static String dvtSpecmanPathVar = "DVT_SPECMAN_PATH";

	/**
	 * In the library config strings this prefix appears as +dvt_ext_map+VHDL_93+.vhd+.vhdl: a name
	 * that LanguageSyntax.from resolves, followed by plus-separated extensions.
	 */
	public final static String extMapPrefix = "+dvt_ext_map+";
	public final static String extUnmapPrefix = "+dvt_ext_unmap+";
	public final static String extUnmappedSyntaxPrefix = "+dvt_ext_unmapped_syntax+";
	public final static String extUnmapAllFlag = "+dvt_ext_unmap_all";
	public final static String extIncludedPrefix = "+dvt_ext_included+";

	public final static String byExtKey = "by_ext";
	public final static String byParentKey = "by_parent";

	public final static String cdtFileTypeMapPrefix = "+dvt_cdt_file_type_map+";

	public final static String cunameOption = "-cuname";

	public final static String initFlag = "+dvt_init";
	/**
	 * Group 1 is one of the listed suffixes or null, and group 2 is the non-space text after the
	 * next plus. +dvt_init_auto+xcelium.xrun gives _auto and xcelium.xrun, +dvt_init+dvt gives
	 * null and dvt, and a bare +dvt_init leaves both groups null.
	 */
	public final static Pattern initPattern = Pattern.compile("\\+dvt_init(?:(_auto|_from_simlog|_xilinx|_questa_libs|_altera|_uvvm|_uvvm_vvc|_osvvm|_precompiled_db_load))?(?:\\+([\\S]+))?");
	public final static String prependInitFlag = "+dvt_prepend_init";

	public final static String includeConfigPrefix = "+dvt_include_config+";
	
	public final static String skipExtFlag = "+dvt_skip_ext";
	public final static String enableWildcardFileSortingPrefix = "+dvt_enable_wildcard_file_sorting+";
	
	// skip compile flag
	public final static String skipCompilePrefix="+dvt_skip_compile+";
	
	// shallow compile flag
	public final static String shallowCompilePrefix = "+dvt_shallow_compile+";
	
	//DEFPARAM flag
	public final static String defparamPrefix = "+dvt_defparam+";

	public final static String gOption = "-G";


	public static final String upfStdDefsPath = "$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs";

	public static final String autoSnpsVipWaiversFileName = "auto_snps_vip_waivers.xml";

	public static final String autoSnpsVipMacrosFileName = "auto_snps_vip_macros.svh";

	/**
	 * Fields written without modifiers in an interface are still public, static and final, so
	 * these behave as constants like the ones above.
	 */
	public String pvalueOption = "-pvalue+";
	public String defparamOption = "-defparam";
	public String dvtProfileIncremental = "+dvt_profile_incremental";
	/**
	 * 2000 and 500 are the same numbers as the threshold and interval default of
	 * profileIncrementalDirective, List.of(2000, 500).
	 */
	public int defaultLargeLimit = 2000;
	public int defaultSmallLimit = 500;
	/**
	 * encryptedAutoCloseOption, encryptedAutoCloseNotOption and encryptedAutoApiOption near the
	 * end repeat the texts of the first, second and third of these.
	 */
	public String dvtEncryptedCodeAutoClose = "+dvt_encrypted_code_auto_close+";
	public String dvtEncryptedCodeAutoCloseNot = "+dvt_encrypted_code_auto_close+not";
	public String dvtEncryptedCodeAutoApi = "+dvt_encrypted_code_auto_api+";
	public String dvtEncryptedCodeAutoApiNot = "+dvt_encrypted_code_auto_api+not+";
	public String dvtEncryptedCodeAutoMacro = "+dvt_encrypted_code_auto_macro+";
	/**
	 * Each skip and bbox prefix has a plain form and a +not+ form that extends it. A startsWith
	 * test on the plain form also accepts the not form, so the longer form has to be tested first
	 * to tell them apart.
	 */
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
	/**
	 * Both orders of regex and not are spelled out as separate constants, matching the
	 * regexSuffix, notSuffix, notRegexSuffix and regexNotSuffix texts below.
	 */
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
	 * Group 1 is an optional scope before ::, and groups 2 and 3 are the parts around the single
	 * dot. pkg::cls.item gives pkg, cls and item; cls.item leaves group 1 null. No group accepts a
	 * dot, so a.b.c does not match as a whole.
	 */
	public Pattern qualifiedMemberPattern = Pattern.compile("(?:([a-zA-Z0-9_]+)::)?([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_]+)");
	/**
	 * Matches a backslash followed by a hash. The Java literal doubles the backslash twice, once
	 * for the string and once for the regex.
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
	 * Keeps the five names in insertion order: uvm, uvm-1.0, uvm-1.1, uvm-1.2, uvm-ieee-2020-2.0.
	 * The set stays mutable although the field is final.
	 */
	public LinkedHashSet<String> uvmVersions = new LinkedHashSet<>(Arrays.asList(new String[] { uvm, uvm10, uvm11, uvm12, uvmIeee2020 }));
	public String rvm = "rvm";
	public String vmm = "vmm";
	/**
	 * Also insertion-ordered and mutable: rvm, then vmm.
	 */
	public LinkedHashSet<String> vmmVersions = new LinkedHashSet<>(Arrays.asList(new String[] { rvm, vmm }));
	/**
	 * Modifiable EnumSets with the same members as VCS_TOOLS, IUS_TOOLS, QUESTA_TOOLS, DVT_TOOLS
	 * and VCS_QUESTA_IUS_TOOLS. Any change made through one of them is seen by every reader of
	 * that field.
	 */
	public EnumSet<ToolCompat> vcsTools = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN);
	public EnumSet<ToolCompat> iusXceliumTools = EnumSet.of(ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN);
	public EnumSet<ToolCompat> questaTools = EnumSet.of(ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN);
	public EnumSet<ToolCompat> dvtTools = EnumSet.of(ToolCompat.DVT);
	public EnumSet<ToolCompat> simulatorTools = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN, ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM,
			ToolCompat.QUESTA_QRUN, ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN);
	/**
	 * Escaped because + is a regex quantifier. plusPattern splits dvt_init+dvt into dvt_init and
	 * dvt.
	 */
	public String plusRegex = "\\+";
	public Pattern plusPattern = Pattern.compile(plusRegex);
	/**
	 * Same text that validateValue tests for with a literal before compiling
	 * extractCommentHeaderIgnorePattern values.
	 */
	public String regexPrefix = "regex+";
	/**
	 * ovmPkgFiles and uvmPkgFiles collect these, mixing leading-slash suffixes with relative src/
	 * and sv/ forms.
	 */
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
	 * Six entries in a HashSet, so iteration order is unspecified.
	 */
	public Set<String> uvmPkgFiles = new HashSet<>(Arrays.asList(new String[] { uvmPkgFile, srcUvmPkgFile, cdnsUvmPkgFile, questaUvmPkgFile, mlUvmPkgFile, svMlUvmPkgFile }));

	public String pverilogScanLocationHelp = "By default, in order to find the suitable PVerilog files for +dvt_pverilog_ext_map "
			+ "and +dvt_pverilog_pattern_tag_map, all source files located inside the project are scanned, recursively.\n"
			+ "Use +dvt_pverilog_scan_location_add+<path> to specify additional directories to be scanned.\n"
			+ "Use +dvt_pverilog_scan_location_skip+<path> to specify directories to be skipped from the scanning.\n"
			+ "Specify +dvt_pverilog_scan_location_clear to clear the list of scan locations.";
	public int firstIndex = 0;
	public int secondIndex = 1;
	public int thirdIndex = 2;
	/**
	 * The twelve extensions that the DVT ToolCompat maps to Verilog or SystemVerilog syntaxes,
	 * leaving out .vams and .svams, which have arrays of their own below.
	 */
	public String[] verilogExtensions = new String[] { ".v", ".vh", ".vp", ".vs", ".vsh", ".v95", ".v95p", ".sv", ".svh", ".svp", ".svi", ".sva" };
	public String[] verilogAmsExtensions = new String[] { ".vams" };
	public String[] systemVerilogAmsExtensions = new String[] { ".svams" };
	/**
	 * Flattens four arrays in order into 16 entries: the twelve above, then .vams, .svams, .vlib
	 * and .vcfg. Collectors.toList makes no promise about whether the result can be modified.
	 */
	public List<String> allVerilogExtensions = Stream.of(verilogExtensions, verilogAmsExtensions, systemVerilogAmsExtensions, new String[] { ".vlib", ".vcfg" }).flatMap(ss -> Stream.of(ss)).collect(Collectors.toList());
	public String[] vhdlExtensions = new String[] { ".vhd", ".vhdl" };
	public String[] eExtensions = new String[] { ".e" };
	public List<String> argumentFileExtensions = Arrays.asList(new String[] { ".build", ".f", ".fl", ".flt", ".cmd", ".comp" });
	/**
	 * Mixes the sources .c, .cpp and .cc with .so, .a and .o, which ToolCompat maps to SO rather
	 * than C.
	 */
	public String[] cExtensions = new String[] { ".c", ".cpp", ".so", ".a", ".o", ".cc" };
	public EnumSet<LanguageSyntax> systemVerilogSyntaxes = EnumSet.of(LanguageSyntax.SYSTEMVERILOG_1800_2005, LanguageSyntax.SYSTEMVERILOG_1800_2009,
			LanguageSyntax.SYSTEMVERILOG_1800_2012, LanguageSyntax.SYSTEMVERILOG_1800_2023);
	public EnumSet<LanguageSyntax> verilogSyntaxes = EnumSet.of(LanguageSyntax.VERILOG_1364_1995_IUS, LanguageSyntax.VERILOG_1364_1995,
			LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2005);
	/**
	 * Five VHDL constants; the two 1076.1 constants of VHDL_LANGUAGE are not among them.
	 */
	public EnumSet<LanguageSyntax> vhdlSyntaxes = EnumSet.of(LanguageSyntax.VHDL_1076_1987, LanguageSyntax.VHDL_1076_1993, LanguageSyntax.VHDL_1076_2000,
			LanguageSyntax.VHDL_1076_2002, LanguageSyntax.VHDL_1076_2008);
	/**
	 * Six kinds that form the default language list of every Directive. coversAllLanguages
	 * compares a directive's list size with this size of six. The CPP and SO kinds are not
	 * included.
	 */
	public List<LanguageKind> allLanguages = Arrays.asList(new LanguageKind[] {
			LanguageKind.E,
			LanguageKind.VLOG,
			LanguageKind.VHDL,
			LanguageKind.PSS,
			LanguageKind.SLN,
			LanguageKind.MSDL
			});
	/**
	 * Single-kind lists shared by many directives. Arrays.asList makes them fixed-size, and
	 * appliesTo tests membership in them.
	 */
	public List<LanguageKind> verilogLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.VLOG });
	public List<LanguageKind> vhdlLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.VHDL });
	public List<LanguageKind> eLanguages = Arrays.asList(new LanguageKind[] { LanguageKind.E });

	/**
	 * A directive is built by chaining with* calls on a new instance, and its constructor has
	 * already appended it to allDirectives. A static block below copies every directive
	 * constructed so far into directiveRegistry by name, so declaration order decides what gets
	 * registered. Several with* methods store into fields of a different name: withRequiresFile
	 * sets elaborationOnly, withHiddenInUi sets deprecated, withDeprecated sets deprecated2 and
	 * withRequiresRestart sets debugOnly.
	 */
	public static class Directive {

		/**
		 * Same text as tokenKey below, which getTokenKey appends to the name.
		 */
		public static final String tokenKeySuffix = "_TOKEN_KEY";
		/**
		 * Same text as reparseTextKey below, which getReparseTextKey appends to the name.
		 */
		public static final String reparseTextKeySuffix = "_REPARSE_TEXT_KEY";

		/**
		 * Filled only by the static block. A put for a repeated name keeps the later directive,
		 * and lookups are exact and case-sensitive.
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
		/**
		 * Set by withRequiresFile and returned by isElaborationOnly.
		 */
		protected boolean elaborationOnly;
		/**
		 * getHelpText replaces a null value here with the empty string, in the field itself.
		 */
		protected String description;
		/**
		 * Stays ERROR unless withMultipleOccurencesStrategy replaces it.
		 */
		protected MultipleOccurencesStrategy multipleOccurencesStrategy = MultipleOccurencesStrategy.ERROR;
		/**
		 * A null value makes isPath false.
		 */
		protected PathType pathType;
		/**
		 * Every directive that keeps this default shares the same six-kind list instance, so
		 * coversAllLanguages is true for it.
		 */
		protected List<LanguageKind> languages = IBuildConfigParserConstants.allLanguages;
		/**
		 * Set by withAllowsEmptyValue and returned by isRequiresValue.
		 */
		protected boolean allowsEmptyValue;
		/**
		 * Set by withHiddenInUi. It makes getDeprecationMessage non-empty and isDeprecated true.
		 */
		protected boolean deprecated;
		/**
		 * Set by withDeprecated. isIgnored returns it, and it adds the will be ignored ending to
		 * the deprecation message.
		 */
		protected boolean deprecated2;
		/**
		 * Set by withRequiresRestart. Unless the logger is in debug mode, getVisibleDirectives
		 * drops directives with this flag, and so do both directive name lists.
		 */
		protected boolean debugOnly;
		/**
		 * Set by withExperimental. getFlagNames adds only experimental directives to
		 * knownDirectiveNames.
		 */
		protected boolean experimental;

		/**
		 * Sets name and keyword to the same string. The name has no leading plus; the name lists
		 * add it and extractOptionName strips it.
		 */
		public Directive withName(String name) {
			this.name = name;
			this.keyword = name;
			return this;
		}

		/**
		 * The name, as the part of the program that reads directives by keyword calls it.
		 */
		public String keyword;

		/**
		 * The default value, as read by parts of the program that use the field.
		 */
		public Object defaultValue;

		/**
		 * Directives that count only before the first +dvt_init.
		 */
		public boolean mustPrecedeInit;

		/**
		 * Writes both value and defaultValue, so a second call, as in cdtFileTypeAutoMap, replaces
		 * the first in both fields.
		 */
		public Directive withDefaultValue(Object value) {
			this.value = value;
			this.defaultValue = value;
			return this;
		}

		/**
		 * Stores its argument in elaborationOnly, which isElaborationOnly reports.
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

		/**
		 * Replaces the whole list. An empty list makes appliesTo false for every kind.
		 */
		public Directive withLanguages(List<LanguageKind> languages) {
			this.languages = languages;
			return this;
		}

		public Directive withAllowsEmptyValue(boolean allowsEmptyValue) {
			this.allowsEmptyValue = allowsEmptyValue;
			return this;
		}

		/**
		 * Stores its argument in deprecated, which makes getDeprecationMessage return a message.
		 */
		public Directive withHiddenInUi(boolean hiddenInUi) {
			this.deprecated = hiddenInUi;
			return this;
		}

		/**
		 * Stores its argument in deprecated2. It changes the message only when deprecated is also
		 * set, and isIgnored returns it.
		 */
		public Directive withDeprecated(boolean deprecated) {
			this.deprecated2 = deprecated;
			return this;
		}

		/**
		 * Stores its argument in debugOnly. true hides the directive from getVisibleDirectives,
		 * and through it from both name lists, outside debug mode; false is the same as not
		 * calling this method.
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
		 * Returns value. value and defaultValue are written together, so the two agree unless one
		 * of them is assigned directly.
		 */
		public Object getDefaultValue() {
			return value;
		}

		/**
		 * Reads the same field as getOccurrenceStrategy.
		 */
		public MultipleOccurencesStrategy getRepeatPolicy() {
			return multipleOccurencesStrategy;
		}

		/**
		 * @return true if the value is a path
		 */
		public boolean isPath() {
			return pathType != null;
		}

		/**
		 * @return why the value is not valid for the directive, or null if it is
		 */
		public String validate(Object value) {
			// Delegates to validateValue, which returns null when the value is valid.
			return validateValue(value);
		}

		/**
		 * The value may be written between double quotes, which are then dropped.
		 */
		protected boolean quotedValue;

		/**
		 * In this file only pverilogRunOnSave passes true here.
		 */
		public Directive withQuotedValue(boolean quotedValue) {
			this.quotedValue = quotedValue;
			return this;
		}

		public boolean isQuotedValue() {
			return quotedValue;
		}

		/**
		 * Description shared by the directives that edit the list of PVerilog scan locations.
		 */
		static final String pverilogScanHelpText = "Edit the list of directories scanned for PVerilog files:\n"
				+ " +dvt_pverilog_scan_location_add+<dir> adds a directory (by default the project location is scanned),\n"
				+ " +dvt_pverilog_scan_location_skip+<dir> excludes a directory from the scan,\n"
				+ " +dvt_pverilog_scan_location_clear empties the list.";

		/**
		 * Must be initialized before the first directive constant below, because each constructor
		 * appends to it; if this field were declared after them, it would still be null when they
		 * ran. hidden removes its own instances again, so this list holds every other directive in
		 * declaration order.
		 */
		private static List<Directive> allDirectives = new ArrayList<>();

		/**
		 * Every instance joins allDirectives, including any created after class initialization.
		 * The registry, by contrast, is filled only once.
		 */
		public Directive() {
			allDirectives.add(this);
		}

		/**
		 * Exact lookup by the name without its plus sign. For string-list directives it also
		 * accepts the _add and _clear forms: dvt_e_sn_which_add returns eSnWhich, while +dvt_gcc
		 * returns null.
		 */
		public static Directive findByName(String s) {
			return directiveRegistry.get(s);
		}

		/**
		 * Returns the directive name following the leading '+', up to the next '+', ' ' or '=', or null if there is none.
		 */
		public static String extractOptionName(String s) {
			if (s == null || s.isEmpty() || s.charAt(0) != '+') {
				return null;
			}
			int start = 1;
			int length = s.length();
			for (int index = start; index < length; index++) {
				char ch = s.charAt(index);
				if (ch == '+' || ch == ' ' || ch == '=') {
					// Reusing length as the end index makes the substring below stop just before
					// the delimiter.
					length = index;
					break;
				}
			}
			// A delimiter right after the plus, as in ++x or +=1, would leave an empty name, which
			// is treated as no name.
			if (length == start) {
				return null;
			}
			return s.substring(start, length);
		}

		/**
		 * Checks whether the text starting at index is an accepted continuation of a directive name.
		 */
		public static boolean isValidSuffix(String s, int index) {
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
			if (suffix.startsWith("_add+")) {
				return true;
			}
			// Uses equals rather than startsWith: _clear must end the text, while _add needs a
			// following plus.
			if (suffix.equals("_clear")) {
				return true;
			}
			return false;
		}

		/**
		 * withRequiresRestart(true) sets debugOnly, so this directive is listed only in debug
		 * mode. Being experimental, it still enters knownDirectiveNames.
		 */
		public static final Directive debugRefScripts = new Directive()
				.withName("dvt_ref_scripts_debug")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Print debug info in build console when applying refactoring scripts.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withRequiresRestart(true);

		/**
		 * withRequiresRestart(false) leaves debugOnly false, the same as not calling it, so this
		 * experimental directive stays visible.
		 */
		public static final Directive autoLinkUsingLinks = new Directive()
				.withName("dvt_auto_link_using_links")
				.withDefaultValue(true)
				.withExperimental(true)
				.withDescription("If set to false, an alternative mechanism is used for auto-linking files outside the project and paths won't be "
						+ "serialized inside the '.project' file. Requires a full build to take effect. (Experimental)")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withRequiresRestart(false);

		/**
		 * Experimental, so getFlagNames adds +dvt_pf_debug to knownDirectiveNames.
		 */
		public static final Directive pfDebug = new Directive()
				.withName("dvt_pf_debug")
				.withDefaultValue(false)
				.withExperimental(true)
				.withDescription("Print debug info in build console during CPF/UPF build.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		/**
		 * The default is Collections.emptyList, an immutable list. getDefaultValueText prints it
		 * as [], because only empty AdditiveValue lists are suppressed, and the NONE repeat policy
		 * is recorded.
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

		/**
		 * Limited to VLOG, so appliesTo is false for other kinds and coversAllLanguages is false.
		 * The directive therefore appears in getDirectiveNamesForLanguage for VLOG but not in
		 * getAllDirectiveNames.
		 */
		public static final Directive skipProtectedCode = new Directive()
				.withName("dvt_skip_protected_code")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withDescription("Do not analyze code enclosed in `protect ... `endprotect pragmas.")
				.withExperimental(true)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

		/**
		 * withRequiresFile(true) sets elaborationOnly, and withPathType(FILE) makes isPath true.
		 * The emptyList default prints as [] in help text.
		 */
		public static final Directive autoLinkFile = new Directive()
				.withName("dvt_auto_link_file")
				.withDefaultValue(Collections.emptyList())
				.withExperimental(true)
				.withRequiresFile(true)
				.withPathType(PathType.FILE)
				.withDescription("Auto-link the specified file.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

		/**
		 * No repeat policy is set, so it keeps ERROR. Being experimental and VLOG-only, it reaches
		 * knownDirectiveNames but not getAllDirectiveNames.
		 */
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

		/**
		 * No repeat policy is set, so it keeps ERROR.
		 */
		public static final Directive disableUvmReuse = new Directive()
				.withName("dvt_disable_uvm_reuse")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withDescription("Compile the UVM package in every invocation which specifies -uvm / -ntb_opts uvm. "
						+ "By de.fault UVM is compiled only in the first invocation, and subsequent -uvm / -ntb_opts uvm only provide the UVM incdir.");

		/**
		 * withRequiresRestart(true) sets debugOnly, so both name lists leave it out unless the
		 * logger is in debug mode.
		 */
		public static final Directive hdtv = new Directive()
				.withName("dvt_hdtv")
				.withDefaultValue(false)
				.withLanguages(verilogLanguages)
				.withDescription("Hide duplicate elements in types view. By default all definitions of a duplicate element are visible.")
				.withRequiresRestart(true);

		/**
		 * Empty description, so its help text starts directly with a newline and Default value:
		 * false.
		 */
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
		 * The default is the empty string, which getDefaultValueText treats as no default, so the
		 * help text has no default line. The FILE path type makes isPath true.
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
		 * The Integer default lets readEnvOverride parse
		 * DVT_BUILD_CONFIG_OVERRIDE_DVT_GCC_TIMEOUT. Non-numeric text in that variable yields
		 * null.
		 */
		public static final Directive gccTimeout = new Directive()
				.withName("dvt_gcc_timeout")
				.withDescription("Timeout in seconds when running GCC. Set 0 to disable timeout.")
				.withDefaultValue(40)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true);

		public static final Directive readelfTimeout = new Directive()
				.withName("dvt_readelf_timeout")
				.withDescription("Timeout in seconds when running readelf. Set 0 to disable timeout.")
				.withDefaultValue(4)
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withExperimental(true);

		/**
		 * An empty AdditiveValueEnumList default gives no default line. Its getPossibleValues text
		 * becomes the possible values line.
		 */
		public static final Directive runCodan = new Directive()
				.withName("dvt_run_codan")
				.withDefaultValue(new AdditiveValueEnumList(CdtBuildKind.class))
				.withDescription("Specify when CDT Codan analysis should be performed: FULL - at full build, "
						+ "INCR - at incremental build (for example when saving a file). By default Codan is disabled.");

		/**
		 * withDefaultValue is called twice. The second call stores CdtFileTypeAutoMapKind.ALL in
		 * both value and defaultValue, replacing true.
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

		/**
		 * Directory path type with elaborationOnly set. The empty default produces no default
		 * line.
		 */
		public static final Directive buildLogFileLocation = new Directive()
				.withName("dvt_build_log_file_location")
				.withDefaultValue("")
				.withRequiresFile(true)
				.withPathType(PathType.DIR)
				.withDescription("Specify location of internal builder log file.");

		/**
		 * Help text ends with a newline and Default value: 15000. readEnvOverride parses an
		 * override for it as an integer.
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
		 * The default 0 is printed, because among numbers only Integer.MIN_VALUE is suppressed.
		 * withRequiresRestart(true) hides the directive from the name lists outside debug mode.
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

		/**
		 * Empty default, so the help text is only the description. withRequiresRestart(false)
		 * keeps it visible.
		 */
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

		/**
		 * An enum default. Unless PSSPrintRadix implements IBuildConfigEnum, the possible values
		 * come from every constant of its class.
		 */
		public static final Directive pssPrintRadix = new Directive()
				.withName("dvt_pss_print_radix")
				.withDefaultValue(PSSPrintRadix.DEC)
				.withDescription("Radix of variables printed in solver console, available options are HEX, DEC, and BIN (default DEC).")
				.withRequiresRestart(false);

        /**
         * getTokenKey appends this text to the name, so dvt_gcc becomes dvt_gcc_TOKEN_KEY.
         */
        public static final String tokenKey = "_TOKEN_KEY";

        /**
         * Key for the text to be reparsed.
         */
        public static final String reparseTextKey = "_REPARSE_TEXT_KEY";

        public static final Directive disablePreprocOptimize = new Directive().withName("dvt_disable_preproc_optimize")
                .withDefaultValue(false).withLanguages(verilogLanguages).withDescription("Disable DVT preprocessing optimizations.");

        public static final Directive enableSvAop = new Directive().withName("dvt_enable_sv_aop").withDefaultValue(false)
                .withDescription("Enable support for Aspect Oriented Programming mode.");

        /**
         * withRequiresRestart(true) marks it debugOnly, so it is listed only in debug mode.
         */
        public static final Directive enableSvSvx = new Directive().withName("dvt_enable_sv_svx").withDefaultValue(false)
                .withDescription("Enable support for SVX mode.").withRequiresRestart(true);

        public static final Directive enableIncrementalDbSave = new Directive().withName("dvt_enable_incremental_db_save")
                .withDefaultValue(false).withDescription("Enable dictionary save on incremental build.").withRequiresRestart(true);

        public static final Directive enableUnknownDirectiveWarnings = new Directive().withName("dvt_enable_unknown_directive_warnings")
                .withDefaultValue(false).withDescription("Trigger warnings for unknown build directives.");

        /**
         * Specifies a compilation root for the project. Relative paths specified in default.build will be
         * resolved as relative to compilation root except for the special cases that rise when including
         * other argument files (-f and -F).
         */
        public static final Directive compilationRoot = new Directive().withName("dvt_compilation_root").withDefaultValue("")
                .withRequiresFile(true).withPathType(PathType.DIR)
                .withDescription("Specify the compilation root. Relative paths specified in default.build will be"
                        + " resolved as relative to this location, except for the special cases that rise when including other argument files (-f and -F).");

        /**
         * Defines the Active Test File. The definitions of structs/units/types which are declared in
         * several test files is considered to be the one in the Active Test File.
         */
        public static final Directive activeTest = new Directive().withName("dvt_active_test").withDefaultValue("").withRequiresFile(true)
                .withPathType(PathType.FILE).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST).withLanguages(eLanguages)
                .withDescription("The definition of structs/units/types which are declared in several Test Files is "
                        + "considered to be the one in the Active Test File.");

        /**
         * Specifies the timeout of the file path pattern sorting process, in seconds.
         */
        public static final Directive pathPatternSortingTimeout = new Directive().withName("dvt_path_pattern_sorting_timeout")
                .withDefaultValue(5).withDescription("Timeout in seconds when sorting files specified using path pattern wildcards.")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(allLanguages);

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
         * The AdditiveValueStringList default makes the static block register
         * dvt_define_system_function, dvt_define_system_function_add and
         * dvt_define_system_function_clear. The name lists show the +..._add+ and +..._clear forms
         * instead of the plain name.
         */
        public static final Directive defineSystemFunction = new Directive().withName("dvt_define_system_function")
                .withDefaultValue(new AdditiveValueStringList())
                .withDescription("+dvt_define_system_function+function1_name[+function2_name+...]\nDefine System Verilog system "
                        + "functions with the provided names.\n")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(verilogLanguages);

        /**
         * Registered the same three ways as defineSystemFunction. Limited to VLOG.
         */
        public static final Directive defineSystemTask = new Directive().withName("dvt_define_system_task")
                .withDefaultValue(new AdditiveValueStringList())
                .withDescription("+dvt_define_system_task+task1_name[+task2_name+...]\nDefine System Verilog system "
                        + "tasks with the provided names.\n")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(verilogLanguages);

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
         * debugOnly through withRequiresRestart(true), so it is listed only in debug mode.
         */
        public static final Directive pverilogCompilePreprocDebug = new Directive().withName("dvt_pverilog_compile_preproc_debug")
                .withDefaultValue(new PVlogCompilePreprocDebugKind(false)).withRequiresRestart(true)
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
                .withRequiresFile(true).withAllowsEmptyValue(true).withDefaultValue(Collections.singleton("DVT_PROJECT_LOC"))
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.DIR).withDescription(pverilogScanHelpText);

        /**
         * Skip PVerilog location
         */
        public static final Directive pverilogScanLocationSkip = new Directive().withName("dvt_pverilog_scan_location_skip")
                .withRequiresFile(true).withAllowsEmptyValue(true).withDefaultValue(new HashSet<>(1)).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.DIR)
                .withDescription(pverilogScanHelpText);

        /**
         * Clear PVerilog locations
         */
        public static final Directive pverilogScanLocationClear = new Directive().withName("dvt_pverilog_scan_location_clear")
                .withDefaultValue("").withDescription(pverilogScanHelpText);

        public static final Directive disableParallelLexParse = new Directive().withName("dvt_disable_parallel_lex_parse")
                .withDefaultValue(false).withDescription("Disable lexing-parsing parallelization.");

        /**
         * The default is one mutable LinkedHashSet returned by every getDefaultValue call, so
         * adding to that object changes the default for all readers.
         */
        public static final Directive compileWaiversFile = new Directive().withName("dvt_compile_waivers_file")
                .withDefaultValue(new LinkedHashSet<>(5)).withDescription("Allows you to import a waiver file")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        public static final Directive disableMemoryStarvationHandling = new Directive().withName("dvt_disable_memory_starvation_handling")
                .withDefaultValue(false).withDescription("Disables memory starvation handling");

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

        public static final Directive pssCoverageEnable = new Directive().withName("dvt_pss_enable_coverage").withDefaultValue(false) //
                .withDescription("false - Coverage collection is disabled. true - Collects the coverage samples.").withRequiresRestart(true);

        public static final Directive autoLink = new Directive().withName("dvt_auto_link")//
                .withDefaultValue(true)//
                .withDescription("Enable automatic linking of resources located outside the project location.");

        /**
         * Default 0. readEnvOverride returns an Integer for it.
         */
        public static final Directive autoconfigFollowSymlinks = new Directive().withName("dvt_autoconfig_follow_symlinks") //
                .withDefaultValue(0).withDescription(
                        "+dvt_autoconfig_follow_symlinks+<max_nested>\n" + "Auto-config scan will descend into symlinks, up to the specified max number of nested symlinks. " + "Set 0 to not descend into symlinks.");

        public static final Directive disableMd5ChangeDetection = new Directive().withName("dvt_disable_md5_change_detection")//
                .withDefaultValue(false)//
                .withDescription("Disable detection of changed files based on MD5 checksum.")//
                .withRequiresRestart(true);

        public static final Directive disableNewHyperlinkTooltipEngine = new Directive().withName("dvt_disable_new_hyperlink_tooltip_engine")//
                .withDefaultValue(false)//
                .withDescription("Disable new hyperlink/tooltip engine.")//
                .withRequiresRestart(true);

        public static final Directive debugHyperlinkRunTimeInfo = new Directive().withName("dvt_debug_hyperlink_run_time_info")//
                .withDefaultValue(false)//
                .withDescription("Debug hyperlink run_time_info")//
                .withRequiresRestart(true);

        /**
         * An AdditiveValueEnumList of MemoryConsumptionDebugKind. readEnvOverride has no branch
         * for this element type and throws IllegalArgumentException once its variable is set.
         * debugOnly through withRequiresRestart(true).
         */
        public static final Directive debugMemoryConsumption = new Directive().withName("dvt_debug_memory_consumption") //
                .withDefaultValue(new AdditiveValueEnumList(MemoryConsumptionDebugKind.class))//
                .withDescription("Debug memory consumption")//
                .withRequiresRestart(true);

        /**
         * The default is a mutable HashMap. Because it is a map and not an
         * AdditiveValueStringList, no _add or _clear keys are registered for it.
         */
        public static final Directive autoLinkRoot = new Directive().withName("dvt_auto_link_root")//
                .withDefaultValue(new HashMap<>()).withRequiresFile(true).withAllowsEmptyValue(true)//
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
         * Combines a FILE path type with elaborationOnly and allowsEmptyValue, under the NONE
         * repeat policy.
         */
        public static final Directive fileSubstitute = new Directive().withName("dvt_file_substitute")//
                .withDefaultValue(new HashMap<>()).withRequiresFile(true).withAllowsEmptyValue(true)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withPathType(PathType.FILE).withDescription("+dvt_file_substitute+<file_path>=<substitute_file_path>\n" + "During compilation, the <file_path> file will be " + "substituted with the <substitute_file_path> file. "
                        + "Has precedence over +dvt_directory_substitute.");

        public static final Directive directorySubstitute = new Directive().withName("dvt_directory_substitute")//
                .withDefaultValue(new HashMap<>()).withRequiresFile(true).withAllowsEmptyValue(true)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withPathType(PathType.DIR).withDescription("+dvt_directory_substitute+<directory_path>=<substitute_directory_path>\n" + "During compilation, <directory_path>/file/to/be/compiled.ext "
                        + "will be substituted with the <substitute_directory_path>/file/to/be/compiled.ext if it exists.\n" + "In case of multiple overlapping +dvt_directory_substitute directives, "
                        + "the most specific one wins."
                        + "Substitution via +dvt_file_substitute has precedence over +dvt_directory_substitute. ");

        /**
         * eLanguages only, so appliesTo is true only for E.
         */
        public static final Directive eMacroStrictExpChecking = new Directive()//
                .withName("dvt_e_macro_strict_exp_checking")//
                .withDefaultValue(false)//
                .withLanguages(eLanguages)//
                .withDescription("If true, the <exp> match expression will match only valid expressions. "
                        + "If false, <exp> is equivalent with the <any> match expression that matches any non-empty sequence of characters.");

        public static final Directive eMacroExpBackTracking = new Directive()//
                .withName("dvt_e_macro_exp_back_tracking")//
                .withDefaultValue(true)//
                .withLanguages(eLanguages)//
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
                .withLanguages(eLanguages)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withDescription("By default, the following VIPs are located using sn_which.sh, and their locations are added to"
                        + " the $SPECMAN_PATH: evc_util, vr_ad, ovm_e, uvm_e. " + "Use +dvt_sn_which_add+<vip1>+<vip2>+... to add to this list and +dvt_sn_which_clear to clear it.");

        /**
         * The description is built once while Directive initializes, by joining
         * specmanPathPrefixes with the Unicode line separator U+2028, so it lists every prefix in
         * list order.
         */
        public static final Directive eSnWhichEmulation = new Directive()//
                .withName("dvt_e_sn_which_emulation")//
                .withDefaultValue(true)//
                .withLanguages(eLanguages) //
                .withDescription("Use the following set of search paths to locate VIPs\n" + " instead of sn_which.sh:\n"
                        + DVTStringUtil.joinIterable(specmanPathPrefixes, "\u2028"));

        public static final Directive eSnExtractDefines = new Directive()//
                .withName("dvt_e_sn_extract_defines")//
                .withDefaultValue(true)//
                .withLanguages(eLanguages)//
                .withDescription("Automatically extract and define the Specman version defines.");

        public static final Directive eEnableNonStandardChecks = new Directive()//
                .withName("dvt_e_enable_non_standard_checks")//
                .withDefaultValue(false)//
                .withLanguages(eLanguages)//
                .withDescription("Enable/disable non-standard syntax and semantic checks.");

        /**
         * The maximum number of empty lines allowed between a comment and the element below it, such
         * that it will still be extracted
         */
        public static final Directive extractCommentAboveMaxEmptyLines = new Directive() //
                .withName("dvt_extract_comment_above_max_empty_lines")//
                .withDefaultValue(1)//
                .withDescription("Extract comment if located at no more than specified number of empy lines above element declaration");

        public static final Directive extractCommentInline = new Directive() //
                .withName("dvt_extract_comment_inline")//
                .withDefaultValue(true)//
                .withDescription("Exctract comments inline with elements");

        public static final Directive extractCommentAbove = new Directive() //
                .withName("dvt_extract_comment_above")//
                .withDefaultValue(true)//
                .withDescription("Extract comments above elements");

        public static final Directive extractCommentHeader = new Directive() //
                .withName("dvt_extract_comment_header")//
                .withDefaultValue(false)//
                .withDescription("Extract header comments and associate with first element");

        public static final Directive autoconfigQuartusProjectRevision = new Directive().withName("dvt_autoconfig_quartus_project_revision")//
                .withDefaultValue("")//
                .withDescription("+dvt_autoconfig_quartus_project_revision+<revision_name>\n" + "Use <revision_name>.")//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        public static final Directive autoconfigDisableQuartus = new //
                Directive().withName("dvt_autoconfig_disable_quartus")//
                        .withDefaultValue(false)//
                        .withDescription("+dvt_autoconfig_disable_quartus\n" //
                                + "Ignore Quartus project configuration files and fallback to default auto-config.") //
                        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * The default is an ArrayList, not an AdditiveValueStringList, so no _add or _clear forms
         * are registered.
         */
        public static final Directive autoconfigQuartusQip = new Directive().withName("dvt_autoconfig_quartus_qip") //
                .withDefaultValue(new ArrayList<>()) //
                .withDescription("+dvt_autoconfig_quartus_qip+<qip_file_path>\n" //
                        + "Analyze the specified Quartus project configuration file " + "in addition to any automatically detected ones." + " May be specified multiple times.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * Its AdditiveValueStringList default holds COMPILATION_ROOT, so _add and _clear keys are
         * registered. withRequiresRestart(false) keeps the directive visible.
         */
        public static final Directive autoconfigQuartusQipSearchPath = new Directive()//
                .withName("dvt_autoconfig_quartus_qip_search_path") //
                .withDefaultValue(new AdditiveValueStringList("COMPILATION_ROOT"))//
                .withRequiresFile(true)//
                .withAllowsEmptyValue(true)//
                .withRequiresRestart(false)//
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)//
                .withPathType(PathType.DIR)//
                .withDescription("+dvt_autoconfig_quartus_qip_search_path+<qip_dir_path>\n"//
                        + "Specify root paths in which a deep search will be performed for " //
                        + "*.qip files corresponding to *.ip files referenced in Quartus " //
                        + "project configuration. " //
                        + "Multiple roots will be searched in the order in which they were specified." //
                        + "Use +dvt_autoconfig_quartus_qip_search_path_clear to clear the " //
                        + "list of scan roots.");
//

        public static final Directive quartusDebug = new Directive().withName("dvt_quartus_debug") //
                .withDefaultValue(false) //
                .withDescription("Print debug info in build console during Quartus build.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        public static final Directive autoconfigForceQuartus = new //
                Directive().withName("dvt_autoconfig_force_quartus")//
                        .withDefaultValue(false)//
                        .withDescription("Force quartus auto-config using the *.qip files " //
                                + "specified within the +dvt_init_auto section."
                        ) //
                        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        public static final Directive autoconfigVivadoSimFileset = new Directive().withName("dvt_autoconfig_vivado_sim_fileset") //
                .withDefaultValue("") //
                .withDescription("+dvt_autoconfig_vivado_sim_fileset+<fileset_name>\n" //
                        + "Autoconfig from Vivado project using <fileset_name> fileset.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        public static final Directive autoconfigIseXise = new Directive().withName("dvt_autoconfig_ise_xise") //
                .withDefaultValue("") //
                .withDescription("+dvt_autoconfig_ise_xise+<xise_file_name>\n" //
                        + "Autoconfig from ISE project using <xise_file_name> file.") //
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        public static final Directive autoconfigDisableXilinx = new Directive().withName("dvt_autoconfig_disable_xilinx") //
                .withDefaultValue(false) //
                .withDescription("+dvt_autoconfig_disable_xilinx\n" //
                        + "Disables auto-config from Xilinx ISE/Vivado project." + " Fallback to default auto-config.")
                .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * withRequiresRestart(true) makes it debugOnly.
         */
        public static final Directive autoconfigDisableBfsScan = new Directive().withName("dvt_autoconfig_disable_bfs_scan").withDefaultValue(false).withRequiresRestart(true) //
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

		
		/**
		 * No language list is given, so it applies to all six kinds and appears in
		 * getAllDirectiveNames.
		 */
		public static final Directive fileCompileTimeout = new Directive().withName("dvt_file_compile_timeout").withDefaultValue(40).withDescription("During full build, skip parsing the entire invocation if a file takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
		public static final Directive autoconfigTimeout = new Directive().withName("dvt_autoconfig_timeout").withDefaultValue(40).withDescription("Interrupt build if project autoconfiguration takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
		public static final Directive incrementalCompileTimeout = new Directive().withName("dvt_incremental_compile_timeout").withDefaultValue(4).withDescription("During incremental build, stops compiling the file if parsing or semantic checking takes more than the specified threshold (in seconds). When incremental build is performed on multiple files, the semantic checking timeout is increased proportionally (1 second for every 2 files). Set 0 to disable timeout.");
		public static final Directive maxNofThreads = new Directive().withName("dvt_max_nof_threads").withDefaultValue(8).withDescription("Configure the maximum number of threads to use during different phases of intensive computation (e.g. semantic checking, etc.).");
		public static final Directive enableParallelParse = new Directive().withName("dvt_enable_parallel_parse").withDefaultValue(1).withExperimental(true).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).withDescription("Enable parallel parsing. Specify the number of threads to use for parsing (using 1 thread means that parallel parse is disabled).");
		/**
		 * Named in upper case, so readEnvOverride reads DVT_BUILD_CONFIG_OVERRIDE_UVM_TESTNAME and
		 * returns the string as is.
		 */
		public static final Directive uvmTestname = new Directive().withName("UVM_TESTNAME").withDefaultValue("").withDescription("UVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		public static final Directive ovmTestname = new Directive().withName("OVM_TESTNAME").withDefaultValue("").withDescription("OVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		public static final Directive uvmVerbosity = new Directive().withName("UVM_VERBOSITY").withDefaultValue(IXSim.XUvmVerbosity.UVM_MEDIUM).withDescription("This directive sets the global verbosity of the UVM framework. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		/**
		 * SEED has an Integer default, so an override is parsed as a number.
		 */
		public static final Directive seed = new Directive().withName("SEED").withDefaultValue(1).withDescription("This directive sets the random seed for the verification environment. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		public static final Directive uvmTimeout = new Directive().withName("UVM_TIMEOUT").withDefaultValue("").withDescription("This directive sets the global timeout of the UVM framework. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		public static final Directive uvmMaxQuitCount = new Directive().withName("UVM_MAX_QUIT_COUNT").withDefaultValue("").withDescription("This directive allows users to change the max quit count for the report server. Global directive.").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
		/**
		 * The description embeds IncrementalChecksKind constants through string concatenation,
		 * computed at class initialization.
		 */
		public static final Directive incrementalCompileChecks = new Directive().withName("dvt_incremental_compile_checks").withDefaultValue(IncrementalChecksKind.ON)
				.withDescription("In order to speed-up incremental compilation, you may chose to turn off advanced checking.\n" +
						"+dvt_incremental_compile_checks+" + IncrementalChecksKind.OFF + " - only some basic checks are performed all over the code\n" + 
						"+dvt_incremental_compile_checks+" + IncrementalChecksKind.ON + " - checks are performed in all affected areas of your code that are also checked at full build (see +dvt_full_compile_checks)\n" +
						"Note: if +dvt_full_compile_checks is set to OFF this flag has no effect."
					);
		/**
		 * Combines elaborationOnly, allowsEmptyValue and a FILE path type.
		 * withRequiresRestart(false) leaves debugOnly false.
		 */
		public static final Directive includeConfig = new Directive().withName("dvt_include_config").withDefaultValue("").withRequiresFile(true).withAllowsEmptyValue(true).withRequiresRestart(false).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.FILE)
				.withDescription("Use +dvt_include_config to specify a build file you want to reuse in this project.");
		
		public static final Directive autoconfigDebug = new Directive().withName("dvt_autoconfig_debug").withDefaultValue(new AdditiveValueEnumList(AutoconfigDebugKind.class))
				.withDescription("Enables printing of debug information. Use +dvt_autoconfig_debug+SCAN to see detailed scanning progress reported in the Console View.\n" +
								" Use +dvt_autoconfig_debug+SORT to see detailed information about file ordering in Console View.");
		/**
		 * The AdditiveValueStringList default holding COMPILATION_ROOT registers the _add and
		 * _clear keys that its description mentions.
		 */
		public static final Directive autoconfigScanRoot = new Directive().withName("dvt_autoconfig_scan_root").withDefaultValue(new AdditiveValueStringList("COMPILATION_ROOT")).withRequiresFile(true).withAllowsEmptyValue(true).withRequiresRestart(false).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withPathType(PathType.DIR)
				.withDescription("By default, all source files in the compilation root directory are scanned, recursively." + 
								"Use +dvt_autoconfig_scan_root_add to specify additional directories to be scanned. Specify +dvt_autoconfig_scan_root_clear to clear the list of scan dirs.");
		/**
		 * validateValue requires the literal text ?<args> in each String value and then compiles
		 * it.
		 */
		public static final Directive simlogPattern = new Directive().withName("dvt_simlog_pattern").withDefaultValue(new ArrayList<>()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Specify a regular expressions pattern to be searched in the simulator log. Must contain a capturing group with the name 'args'. The string matched by this group will be copied to the resulting +dvt_init section.");
		public static final Directive simlogReplace = new Directive().withName("dvt_simlog_replace").withDefaultValue(new HashMap<String, String>()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Specify a regular expressions pattern to be searched and replaced with another string in the generated simulator log result. May be specified multiple times. Replacements will be done in order." +
						"Example: +dvt_simlog_replace+\"START.*END\"+with+\"section\"");
		public static final Directive simlogBufferMaxSize = new Directive().withName("dvt_simlog_buffer_max_size").withDefaultValue(10).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDescription("Specify the maximum size of the buffer that will be read from the simulator log file, in MB.");
		public static final Directive simlogTimeout = new Directive().withName("dvt_simlog_timeout").withDefaultValue(10).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDescription("Interrupt build if project configuration from simulator log takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
		public static final Directive simlogFullScan = new Directive().withName("dvt_simlog_full_scan").withDefaultValue(false).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("Specify if the entire simulator log file should be scanned and all invocations should be extracted.");

		public static final Directive disableRtlChecks = new Directive().withName("dvt_disable_rtl_checks").withDefaultValue(false)
				.withDescription("Disable the RTL specific semantic checks: SENSITIVITY_MISSING/SENSITIVITY_UNUSED and SIGNAL_NEVER_READ/SIGNAL_NEVER_WRITTEN/SIGNAL_NEVER_USED");
		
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
		
		public static final Directive cpreprocDefine = new Directive().withName("dvt_cpreproc_define").withDefaultValue(new HashMap<String, String>())
				.withDescription("Define a C preprocessing symbol +dvt_cpreproc_define+<name>=<value>")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withRequiresRestart(true);
		
		public static final Directive pssOverride = new Directive().withName("dvt_pss_override").withDefaultValue(new HashMap<String, String>())
				.withDescription("Override a value of a static PSS variable +dvt_pss_override+<static_ref_path>=<value>")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
				
		public static final Directive cpreprocEnable = new Directive().withName("dvt_cpreproc_enable").withDefaultValue(false)
				.withDescription("Enable C preprocessing").withRequiresRestart(true);
		
		public static final Directive cacheIncdirsContent = new Directive().withName("dvt_cache_incdirs_content").withDefaultValue(true)
				.withDescription("Cache the content of the incdirs while parsing.")
				.withLanguages(verilogLanguages);
		
		
		/**
		 * Enum default INVOCATION. Must stay declared above enableDefBeforeUseCheck, which reads
		 * this directive's name field in its own initializer.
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
		 * withHiddenInUi(true) sets deprecated, so getDeprecationMessage gives: Directive
		 * +dvt_enable_def_before_use_check is deprecated. withRequiresRestart(true) also makes it
		 * debugOnly.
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
		
		/**
		 * No description and an empty default, so getHelpText stores an empty description and,
		 * with neither a default nor a possible values line, returns empty text.
		 */
		public static final Directive eAsComputedDumpPath = new Directive().withName("dvt_e_as_computed_dump_path").withDefaultValue("")
				.withRequiresFile(true).withPathType(PathType.DIR)
				.withLanguages(eLanguages)
				.withRequiresRestart(true);
		
		public static final Directive eSkipIncrDep = new Directive().withName("dvt_e_skip_incr_dep").withDefaultValue(new ArrayList<String>()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withLanguages(eLanguages)
				.withExperimental(true).withDescription("+dvt_e_skip_incr_dep+<pattern> During incremental build, semantic checks are performed in the changed file and in all files that depend on it. Use this directive to skip analysis of dependent files that match the specified pattern. Use multiple times to specify multiple patterns. A pattern can use the wildcards * (any character sequence) and ? (any character).");
		
		public static final Directive disableExprEvalE = new Directive().withName("dvt_disable_expr_eval_e").withDefaultValue(false)
				.withDescription("Disable assignment type checking and number of method arguments.")
				.withLanguages(eLanguages)
				.withRequiresRestart(true);
		
		/**
		 * No description. The non-empty AdditiveValueStringList default makes getDefaultValueText
		 * return the list's toString.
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
		 * The AdditiveValueStringList default registers the _add and _clear forms that its
		 * description mentions.
		 */
		public static final Directive wavedromFileExt = new Directive().withName("dvt_wavedrom_file_ext").withDefaultValue(new AdditiveValueStringList("json", "json5"))
				.withDescription("By default, the content of files with json or json5 extensions is rendered in the Inspect View using Wavedrom. \n" +
						"Use +dvt_wavedrom_file_ext_add+<ext> to specify additional extensions. Use +dvt_wavedrom_file_ext_clear to clear the extensions list.");
		
		public static final Directive wavedromFilesLocation = new Directive().withName("dvt_wavedrom_files_location").withDefaultValue(new AdditiveValueStringList()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("By default, the '@WAVEDROM_FILE' pragma searches for Wavedrom description files relatively to the current editor. \n" +
						"Use +dvt_wavedrom_files_location_add+<path> to specify additional search locations. The specified locations take precedence over the current editor." + 
						"Use +dvt_wavedrom_files_location_clear to clear the locations list.");
		
		public static final Directive documentationResourceLocations = new Directive().withName("dvt_documentation_resource_locations").withDefaultValue(new AdditiveValueStringList()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("When hovering an element in the editor, tooltips will create hyperlinks to other elements or resources, specified in the associated comment. \nTo specify a link, you need to use NaturalDocs(e.g. <label: link>) or JavaDoc(@link, @see) tags. \n" + 
						"By default, a link will be resolved relative to the current project, if an absolute path is not specified. Use +dvt_documentation_resource_locations_add+<path> to specify additional search locations. The specified locations take precedence. " + 
						"Use +dvt_documentation_resource_locations_clear to clear the locations list.");
		
		/**
		 * Reads documentationResourceLocations.name in its description, so it must stay declared
		 * below that directive. withHiddenInUi(true) marks it deprecated.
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
		 * Default is the string 3.0, printed as is in help text.
		 */
		public static final Directive upfStdDefs = new Directive().withName("dvt_upf_std_defs").withDefaultValue("3.0")
				.withDescription("+dvt_upf_std_defs+<version>" +
						"Compile HDL UPF packages for the specified version. Available versions are: 3.0 and 2.2.");
		
		public static final Directive skipDirective = new Directive().withName("dvt_skip_directive").withDefaultValue("").withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("+dvt_skip_directive+\"simple_pattern\"\n" +
						" Skip subsequent directives matching the specified pattern. You can specify this directive multiple times. A pattern can use the wildcards * (any character sequence) and ? (any character). The directive has effect for all subsequent directives in the same invocation.\n" +
						" Note: Does not apply to the +dvt_init directive.\n" + 
						" Note: Any whitespace within directives is compacted to a single space character.\n");
		
		public static final Directive setDirectiveNofArgs = new Directive().withName("dvt_set_directive_nof_args").withDefaultValue("").withExperimental(true).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.withDescription("dvt_set_directive_nof_args+<directive_name>=<nof_args>\n" +
						 "When encountering -directive_name, the following nof_args tokens are considered arguments of the directive.");
		
		public static final Directive encryptedCodeDebug = new Directive().withName("dvt_encrypted_code_debug").withDefaultValue(false)
				.withDescription("+dvt_encrypted_code_debug\n" +
						 "Print +dvt_encrypted_code_auto_api debug information.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		public static final Directive encryptedCodeAutoClose = new Directive().withName("dvt_encrypted_code_auto_close")
				.withDefaultValue("")
				.withDescription("+dvt_encrypted_code_auto_close+<pattern>\n" +
						 "Automatically close asymmetrically encrypted scopes such as missing endfunction/endtask, endclass, endpackage etc. in files matching the specified pattern. " +
						 "To disable automatic scope closing for particular files, use +dvt_encrypted_code_auto_close+not+<pattern>." + 
						 "Exclusion patterns are applied on top of inclusion patterns, regardless of specification order.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		public static final Directive encryptedCodeAutoApi = new Directive().withName("dvt_encrypted_code_auto_api").withDefaultValue("")
				.withDescription("Automatically define missing API such as functions and fields referenced in files matching the specified pattern. " +  
						 "API is defined in the closest eligible scope which has encrypted areas within its definition, for example the first class parent containing a `protected ... `endprotected section." +
						 "If no such scope exists, auto-definition is not performed. To disable automatic definition of API referenced in particular files, use +dvt_encrypted_code_auto_api+not+<pattern>." + 
						 "Exclusion patterns are applied on top of inclusion patterns, regardless of specification order.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		public static final Directive encryptedCodeAutoMacro = new Directive().withName("dvt_encrypted_code_auto_macro").withDefaultValue("")
				.withDescription("Automatically define missing macros if the macro name matches the specified pattern.")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withLanguages(Arrays.asList(LanguageKind.VLOG));
		
		public static final Directive elaborationLiblist = new Directive().withName("dvt_elaboration_liblist").withDefaultValue(new ElabLiblist()).withExperimental(true)
				.withDescription("+dvt_elaboration_liblist+<lib1>[+<lib2>+...]\n" + 
						 "When solving references to modules or entities which are not defined in the current library," +
						 "DVT tries to resolve them in other compiled libraries according to:\n" +
						 "- the order specified by liblist clauses of verilog configurations\n" + 
						 "- the order specified by this directive\n" + 
						 "- compilation order")
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withLanguages(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL));
		

		/**
		 * No description, debugOnly, default false. Its help text is therefore a newline followed
		 * by Default value: false.
		 */
		public static final Directive libScanDebug = new Directive().withName("dvt_lib_scan_debug").withDefaultValue(false).withRequiresRestart(true);
		
		public static final Directive compactSvTextMacros = new Directive().withName("dvt_compact_sv_text_macros").withDefaultValue(false).withRequiresRestart(true).withDescription("Use compact representation of defined text macros.");


		/**
		 * The description lists the DVTProfileAttribute values joined with a comma and space. That
		 * text is computed once, at class initialization.
		 */
		public static final Directive profileDirective = new Directive().withName("dvt_profile").withDefaultValue(new DVTThreadDumpCollectorAttributes()).withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).withDescription("Use +dvt_profile+<name>[+<name>...][+<period_ms>] to collect thread dumps for specific named actions that the tool performs.\n"+
		                                                                                                                                                                                                                     "The interval between thread dumps (period) can also be specified as the last argument of the directive, in milliseconds. If not specified, the period defaults to 500ms.\n"+
		                                                                                                                                                                                                                     "For example, to profile ELAB phase at 200ms period and UNEL at 300ms use +dvt_profile+ELAB+200 +dvt_profile+UNEL+300.\n"+
		                                                                                                                                                                                                                     "Possible values:" +
		                                                                                                                                                                                                                             Arrays.asList(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.values()).stream().map(Enum::toString).collect(Collectors.joining(", ")) +
		                                                                                                                                                                                                                             ". "

		                                                                                      );

		/**
		 * List.of(2000, 500) is immutable. As a plain list, its default prints as [2000, 500].
		 */
		public static final Directive profileIncrementalDirective = new Directive()
		        .withName("dvt_profile_incremental")
		        .withDefaultValue(List.of(2000, 500))
		        .withMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
		        .withDescription("+dvt_profile_incremental+<threshold>+<interval>. \n\nCollect thread dumps if incremental compilation takes more than <threshold> milliseconds. \n\nThe interval between thread dumps is <interval> milliseconds. \n\nIf not specifed, the interval defaults to 500ms, and the threshold to 2 seconds.");

		/**
		 * The AdditiveValueStringList default registers _add and _clear keys, and the FILE path
		 * type makes isPath true.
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

		/**
		 * No description, so its help text is just the default line.
		 */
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
		 * The default is computed once, when Directive initializes, from the test mode or logger
		 * debug mode at that moment. Later mode changes do not alter it.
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

		/**
		 * Sets no repeat policy and so keeps ERROR, whereas the paths and instances variants set
		 * NONE.
		 */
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

		/**
		 * readEnvOverride turns DVT_BUILD_CONFIG_OVERRIDE_DVT_ELABORATION_DEBUG=A+B into an
		 * ElaborationDebugZone array. Tokens for which ElaborationDebugZone.from returns null are
		 * dropped.
		 */
		public static final Directive elaborationDebugDirective = new Directive()
        .withName("dvt_elaboration_debug")
        .withDefaultValue(new AdditiveValueEnumList<>(ElaborationDebugZone.class))
        .withDescription("Enable elaboration debugging.")
        .withLanguages(Arrays.asList(LanguageKind.VLOG,LanguageKind.VHDL))
        .withRequiresRestart(false);

		/**
		 * Overridden the same way, with ElaborationControl.from deciding which tokens are kept.
		 */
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

		/**
		 * Overridden the same way as the two above, with ElaborationExpressionControl.from.
		 * withHiddenInUi(true) marks it deprecated.
		 */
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

		/**
		 * The Integer.MAX_VALUE default is printed as a number; only Integer.MIN_VALUE is hidden.
		 */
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

		/**
		 * The default holds an unexpanded $DVT_PROJECT_LOC reference, which is printed as is in
		 * help text.
		 */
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
		/**
		 * Default 0, shown in help text as Default value: 0.
		 */
		public static final Directive dvtxTimeoutFinishDirective = new Directive().withName("dvtx_timeout_finish")
		        .withDefaultValue(0)
		        .withDescription("Invoke $finish after the timeout (in seconds) expires.");

		
		public static final Directive solverMaxArraySize = new Directive()
				.withName("dvtx_solver_max_array_size").withDefaultValue(4096)
				.withDescription("Specifies the largest allowable size for " +
						"randomization of dynamic arrays (default: 4096).");
		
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
		 * withAllowsEmptyValue(false) is the same as the field default. validateValue does not
		 * check these regular expressions.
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
		
		public static final Directive precompiledDbAutoExcludeLibrary = new Directive()
				.withName("dvt_precompiled_db_auto_exclude_library")
				.withDefaultValue(new AdditiveValueStringList())
				.withMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.withDescription(
						"+dvt_precompiled_db_auto_exclude_library+<lib1>[+<lib2>]\n"
						+ "Exclude specified -work libraries from being automatically precompiled.");
		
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
		 * Enum default DISABLED, with possible values drawn from the four
		 * PrecompiledDbDebugVerbosity constants. readEnvOverride accepts any case, so high gives
		 * HIGH; an unknown word makes valueOf throw IllegalArgumentException.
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
		
		/**
		 * withRequiresRestart(true) makes it debugOnly, so it is listed only in debug mode.
		 */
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
		 * The default is a HashMap. The description reads SplitInvocationUtils.SplitInvocationArg
		 * constants at class initialization.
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
			// Runs after every directive constant declared above it and before the hidden ones
			// below, so only the former enter the registry. Keys are the bare names. String-list
			// defaults also get name_add and name_clear keys pointing to the same directive;
			// AdditiveValueEnumList, map and plain list defaults get no extra keys.
			for (Directive directive : allDirectives) {
				directiveRegistry.put(directive.name, directive);
				if (directive.value instanceof AdditiveValueStringList) {
					// toString returns name, so these keys are the name plus a suffix, for example
					// dvt_wavedrom_file_ext_add.
					directiveRegistry.put(directive.toString() + "_add", directive);
					directiveRegistry.put(directive.toString() + "_clear", directive);
				}
			}
		}

		/**
		 * Returns the name without its plus sign. Hidden directives return the empty string.
		 */
		public String toString() {
			return name;
		}
		
		/**
		 * Appends _REPARSE_TEXT_KEY to the name, for example dvt_upf_REPARSE_TEXT_KEY.
		 */
		public String getReparseTextKey() {
			return toString() + reparseTextKey;
		}
		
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
		 * Starts from the description, then adds a Default value line and a Possible values line
		 * when each helper returns non-null. For usageBeforeDeclarationCheck this yields its
		 * description, then Default value: INVOCATION, then the possible values built from its
		 * four constants. A null description is replaced in the field itself, so later calls see
		 * empty text.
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
		
		/**
		 * Hides null, the empty string, Integer.MIN_VALUE and empty AdditiveValue lists. Every
		 * other value uses toString, so false prints false and an empty ArrayList prints [].
		 */
		protected String getDefaultValueText() {
			// equals against Integer.MIN_VALUE autoboxes the constant, so only an Integer default
			// with that value matches; a Long with the same number does not.
			if (value == null || value.equals("") || value.equals(Integer.MIN_VALUE)) {
				return null;
			}
			if (value instanceof AdditiveValueStringList && ((AdditiveValueStringList) value).length() == 0) {
				return null;
			} else if (value instanceof AdditiveValueEnumList && ((AdditiveValueEnumList) value).length() == 0) {
				return null;
			} else {
				return value.toString();
			}
		}
		
		/**
		 * Checks IBuildConfigEnum before Enum, so an enum that implements it uses
		 * getValueNames(false). Plain enums list all constants of the value's class,
		 * AdditiveValueEnumList supplies its own text, and anything else gives null and no line.
		 */
		private String getPossibleValuesText() {
			if (value instanceof IBuildConfigEnum) {
				return DVTStringUtil.joinIterable(((IBuildConfigEnum) value).getValueNames(false), ", ");
			} else if (value instanceof Enum) {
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
		 * Returns allowsEmptyValue, which withAllowsEmptyValue sets.
		 */
		public boolean isRequiresValue() {
			return allowsEmptyValue;
		}

		/**
		 * Goes through the visible directives in declaration order and keeps those whose language
		 * list contains the kind. String-list directives contribute +name_add+ and +name_clear
		 * instead of +name. For VLOG the result includes skipProtectedCode but not activeTest,
		 * which lists only E.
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
		 * Produces the same shape of output, but keeps only directives whose language list has six
		 * entries, as allLanguages does. A directive limited to VLOG and VHDL is left out.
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
		 * Linear search of allDirectives by exact name. Unlike findByName, it does not accept the
		 * _add and _clear forms, it also sees directives constructed after class initialization,
		 * and it returns the earliest match.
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


		public PathType getPathType() {
			return pathType;
		}

		public List<LanguageKind> getLanguages() {
			return languages;
		}

		/**
		 * An empty language list never applies; otherwise this is a plain contains test.
		 */
		public static boolean appliesTo(Directive d, LanguageKind l) {
			List<LanguageKind> languages = d.getLanguages();
			return !languages.isEmpty() && languages.contains(l);
		}

		/**
		 * Compares sizes only, so any list of six kinds passes, including the shared default list.
		 */
		public static boolean coversAllLanguages(Directive d) {
			return d.getLanguages().size() == allLanguages.size();
		}

		/**
		 * Drops directives with debugOnly, which withRequiresRestart(true) sets, unless DVTLogger
		 * is in debug mode. The result is a new list in allDirectives order.
		 */
		public static List<Directive> getVisibleDirectives() {
			List<Directive> result = new ArrayList<>();

			for (Directive d: allDirectives) {
				if ( !(d.debugOnly
						&& !DVTLogger.INSTANCE.isDebugMode())) {
					result.add(d);
				}
			}

			return result;
		}

		/**
		 * Returns the live static list, so a caller's add or remove changes what every other
		 * method in this class iterates.
		 */
		public static List<Directive> getAllDirectives() {
			return allDirectives;
		}

		/**
		 * Empty unless withHiddenInUi(true) was called. Otherwise it returns Directive +name is
		 * deprecated, ending with and will be ignored. when withDeprecated(true) was also called.
		 */
		public String getDeprecationMessage() {
			if (!deprecated) {
				return "";
			}
			return "Directive +" + name + " is deprecated" + (deprecated2 ? " and will be ignored." : ".");
		}

		public boolean isDeprecated() {
			return deprecated;
		}

		public boolean isIgnored() {
			return deprecated2;
		}

		/**
		 * Reads DVT_BUILD_CONFIG_OVERRIDE_ followed by the upper-cased name, for example
		 * DVT_BUILD_CONFIG_OVERRIDE_DVT_GCC_TIMEOUT, and converts the text according to the type
		 * of the default value. An unset variable gives null. Once the variable is set, the
		 * default value must be non-null, since its class is inspected, and unsupported default
		 * types throw IllegalArgumentException.
		 */
		public <T> T readEnvOverride() {
			final String stringVal = System.getenv("DVT_BUILD_CONFIG_OVERRIDE_" + name.toUpperCase());
			if (stringVal == null) {
				return null;
			}
			// try all known types
			if (value.getClass() == Integer.class) {
				try {
					return (T) Integer.valueOf(stringVal);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if (value.getClass() == String.class) {
				return (T) stringVal;
			}
			if (value.getClass() == Boolean.class) {
				// The Boolean(String) constructor gives true only for true in any case; any other
				// text, such as 1 or yes, gives false.
				return (T) new Boolean(stringVal);
			}
			// The element type of the enum list picks the converter, and the three elaboration
			// enum types are handled the same way.
			if ((value instanceof AdditiveValueEnumList)
					&& ((AdditiveValueEnumList) value).getType() == ElaborationDebugZone.class) {
				final Set<ElaborationDebugZone> set = new LinkedHashSet<>();
				// Splits on the plus sign, so A+B+A gives three tokens. The LinkedHashSet keeps
				// first occurrences in order, giving A then B, and tokens rejected by from are
				// dropped.
				final String[] tokens = stringVal.split("\\+");
				if (tokens == null) {
					return null;
				}
				for (final String token : tokens) {
					final ElaborationDebugZone elaborationDebugZone = ElaborationDebugZone.from(token);
					if (elaborationDebugZone != null) {
						set.add(elaborationDebugZone);
					}
				}
				// Returns an array rather than a set or an AdditiveValueEnumList, so the caller's
				// type T must be the matching array type.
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
			// Enum defaults use valueOf on the upper-cased text. A word that is not a constant
			// throws IllegalArgumentException.
			if (value instanceof UnelaboratedChecksKind) {
				return (T) UnelaboratedChecksKind.valueOf(stringVal.toUpperCase());
			}
			if (value instanceof IncrementalElaborationKind) {
				return (T) IncrementalElaborationKind.valueOf(stringVal.toUpperCase());
			}
			if (value instanceof PrecompiledDbDebugVerbosity) {
				return (T) PrecompiledDbDebugVerbosity.valueOf(stringVal.toUpperCase());
			}
			// Reached for every other default type, such as plain lists, maps, other enums or
			// other AdditiveValueEnumList element types.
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
			if (this == extractCommentHeaderIgnorePattern) {
				if (!(value instanceof String)) {
					return null;
				}
				final String s = (String) value;
				// The same text as the regexPrefix constant; everything after it is the regular
				// expression.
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
				// A plain substring test, followed by compilation, which catches text that
				// contains ?<args> but is not a valid pattern.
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
		 * Collects +name for experimental directives only, as they stand when knownDirectiveNames
		 * initializes. knownDirectiveNames adds a fixed list through Set.of, which throws
		 * IllegalArgumentException at class initialization if that list repeats an entry; overlaps
		 * with the flag names are merged by toSet.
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

		/**
		 * Unnamed directives: they have no directive name, so no build configuration sets them,
		 * and they are left out of the directive list. Those whose use shows what they stand for
		 * are named after it, with the suffix Unnamed when a named directive of the same meaning
		 * exists; the others keep a short or generic name. Their value is the neutral one of the
		 * type their readers expect: false, Integer.MIN_VALUE (the value of a disabled number
		 * directive), the empty string or an empty list, map or set.
		 */
		public static final Directive C = hidden("");
		public static final Directive CUSTOM_HANDLED = hidden(null);
		public static final Directive DIRECTORY_REMAP = hidden(null);
		public static final Directive DIRECTORY_SETTING = hidden(null);
		public static final Directive FLAG_ENABLE = hidden(null);
		public static final Directive FLAG_ON = hidden(null);
		public static final Directive FLAG_SET = hidden(null);
		public static final Directive I = hidden(null);
		public static final Directive J = hidden(null);
		public static final Directive LOCATION_SETTING = hidden(null);
		public static final Directive PATH_SETTING = hidden(null);
		public static final Directive Q = hidden(Integer.MIN_VALUE);
		public static final Directive TOKEN_BUILD_CONFIG_DIRECTIVE_DVT_INIT = hidden(null);
		public static final Directive TOKEN_BUILD_CONFIG_DIRECTIVE_ENABLE_UVM_INIT = hidden(null);
		public static final Directive aM = hidden("");
		public static final Directive aO = hidden(Boolean.FALSE);
		public static final Directive aS = hidden(Boolean.FALSE);
		public static final Directive enableSvAopUnnamed = hidden(Boolean.FALSE);
		public static final Directive aW = hidden("");
		public static final Directive ac = hidden(Boolean.FALSE);
		public static final Directive ae = hidden(Boolean.FALSE);
		public static final Directive ag = hidden(Boolean.FALSE);
		public static final Directive al = hidden(Collections.emptyMap());
		public static final Directive disableRtlChecksUnnamed = hidden(Boolean.FALSE);
		public static final Directive bK = hidden(null);
		public static final Directive bM = hidden(Integer.MIN_VALUE);
		public static final Directive eAsComputedAutoTranslateMethodDisableUnnamed = hidden(Boolean.FALSE);
		public static final Directive bZ = hidden(new AdditiveValueStringList());
		public static final Directive bi = hidden(Boolean.FALSE);
		public static final Directive bk = hidden(Boolean.FALSE);
		public static final Directive bl = hidden(Boolean.FALSE);
		public static final Directive bn = hidden(Boolean.FALSE);
		public static final Directive bo = hidden(Boolean.FALSE);
		public static final Directive bp = hidden(Integer.MIN_VALUE);
		public static final Directive cT = hidden(Integer.MIN_VALUE);
		public static final Directive cU = hidden(Integer.MIN_VALUE);
		public static final Directive cu = hidden(null);
		public static final Directive cx = hidden(Boolean.FALSE);
		public static final Directive disableNontopFilesCompilationUnnamed = hidden(Boolean.FALSE);
		public static final Directive p = hidden(Boolean.FALSE);
		public static final Directive z = hidden(Boolean.FALSE);

		/**
		 * Builds a directive with an empty name and the given default, then removes it from
		 * allDirectives by identity, so it appears in no list. The static registry block has
		 * already run, so these directives are never registered and findByName cannot reach them.
		 * Because every one has the empty name, readEnvOverride reads the same variable,
		 * DVT_BUILD_CONFIG_OVERRIDE_, for all of them.
		 */
		private static Directive hidden(Object value) {
			Directive directive = new Directive().withName("").withDefaultValue(value);
			allDirectives.remove(directive);
			return directive;
		}
	}


	/**
	 * Same texts as dvtEncryptedCodeAutoClose, dvtEncryptedCodeAutoCloseNot and
	 * dvtEncryptedCodeAutoApi above.
	 */
	public static final String encryptedAutoCloseOption = "+dvt_encrypted_code_auto_close+";
	public static final String encryptedAutoCloseNotOption = "+dvt_encrypted_code_auto_close+not";
	public static final String encryptedAutoApiOption = "+dvt_encrypted_code_auto_api+";


	/**
	 * Value key combining a library name with a home type. equals and hashCode let two separate
	 * instances with the same pair find the same xilinxLibArgs entry.
	 */
	public static class XilinxLib {
		private XilinxLibName libName;
		private XilinxHomeType homeType;

		public XilinxLib(XilinxLibName libName, XilinxHomeType homeType) {
			this.libName = libName;
			this.homeType = homeType;
		}

		/**
		 * instanceof rejects null and other types. The enum fields are compared by identity, which
		 * is equality for enums.
		 */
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
			return (homeType.hashCode() + libName.hashCode());
		}
	}
	/**
	 * Each value is build configuration text made of one or more invocations, each starting with
	 * +dvt_init+dvt and setting the path pattern sorting timeout to 0, with
	 * ${DVT_SETENV_XILINX_HOME} and ${XILINX_HOME} references left in place. ImmutableMap.Builder
	 * rejects a repeated key when the interface initializes, so each pair may appear only once; a
	 * pair without an entry, such as UNIFAST with ISE, gives null from get.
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


	// Build configuration arguments that compile each Quartus simulation library, keyed by library
	public static Map<AlteraLibName, String> alteraLibConfigs = new ImmutableMap.Builder<AlteraLibName, String>()
			.put(AlteraLibName.ALTERA,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_syn_attributes.vhd\t\t\teda/sim_lib/altera_standard_functions.vhd\teda/sim_lib/alt_dspbuilder_package.vhd\teda/sim_lib/altera_europa_support_lib.vhd\teda/sim_lib/altera_primitives_components.vhd\teda/sim_lib/altera_primitives.vhd")
			.put(AlteraLibName.LPM,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work lpm"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/220pack.vhd \t\t\t\t\t\teda/sim_lib/220model.vhd")
			.put(AlteraLibName.SGATE,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work sgate"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/sgate_pack.vhd\t\t\t\t\teda/sim_lib/sgate.vhd")
			.put(AlteraLibName.ALTERA_MF,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_mf"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_mf_components.vhd \t\t\teda/sim_lib/altera_mf.vhd")
			.put(AlteraLibName.ALTERA_LNSIM,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_lnsim"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+SystemVerilog+.sv +dvt_compilation_root+${QUARTUS_ROOTDIR} \t\t\t\teda/sim_lib/*/altera_lnsim_for_vhdl.sv\teda/sim_lib/altera_lnsim_components.vhd")
			.put(AlteraLibName.ARRIAGX,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_atoms.vhd \t\t\t\teda/sim_lib/arriagx_components.vhd")
			.put(AlteraLibName.ALTGXB,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altgxb"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_mf.vhd\t\t\t\t\teda/sim_lib/stratixgx_mf_components.vhd")
			.put(AlteraLibName.ARRIAGX_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_hssi_components.vhd\t\teda/sim_lib/arriagx_hssi_atoms.vhd")
			.put(AlteraLibName.ARRIAII_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_hssi_components.vhd\t\teda/sim_lib/arriaii_hssi_atoms.vhd")
			.put(AlteraLibName.ARRIAII_PCIE_HIP,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_pcie_hip"
							+ "\n +dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_pcie_hip_components.vhd\teda/sim_lib/arriaii_pcie_hip_atoms.vhd")
			.put(AlteraLibName.ARRIAII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_atoms.vhd\t\t\t\t\teda/sim_lib/arriaii_components.vhd")
			.put(AlteraLibName.ARRIAIIGZ_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_hssi_components.vhd\t\teda/sim_lib/arriaiigz_hssi_atoms.vhd")
			.put(AlteraLibName.ARRIAIIGZ_PCIE_HIP,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_pcie_hip"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_pcie_hip_components.vhd\teda/sim_lib/arriaiigz_pcie_hip_atoms.vhd")
			.put(AlteraLibName.ARRIAIIGZ,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_atoms.vhd\t\t\t\teda/sim_lib/arriaiigz_components.vhd")
			.put(AlteraLibName.ARRIAV,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriav_atoms.vhd\t\t\teda/sim_lib/arriav_components.vhd")
			.put(AlteraLibName.ARRIAVGZ,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_atoms.vhd\t\t\teda/sim_lib/arriavgz_components.vhd")
			.put(AlteraLibName.ARRIAVGZ_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_hssi_components.vhd\teda/sim_lib/arriavgz_hssi_atoms.vhd")
			.put(AlteraLibName.ARRIAVGZ_PCIE_HIP,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_pcie_hip"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_pcie_hip_components.vhd\teda/sim_lib/arriavgz_pcie_hip_atoms.vhd")
			.put(AlteraLibName.CYCLONE,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclone"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclone_atoms.vhd\t\t\t\t\teda/sim_lib/cyclone_components.vhd")
			.put(AlteraLibName.CYCLONEII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneii_atoms.vhd\t\t\t\teda/sim_lib/cycloneii_components.vhd")
			.put(AlteraLibName.CYCLONEIII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiii_atoms.vhd\t\t\t\teda/sim_lib/cycloneiii_components.vhd")
			.put(AlteraLibName.CYCLONEIIILS,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiiils"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiiils_atoms.vhd\t\t\teda/sim_lib/cycloneiiils_components.vhd")
			.put(AlteraLibName.CYCLONEIVE,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneive"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneive_atoms.vhd\t\t\t\teda/sim_lib/cycloneive_components.vhd")
			.put(AlteraLibName.CYCLONEIV_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_hssi_components.vhd\t\teda/sim_lib/cycloneiv_hssi_atoms.vhd")
			.put(AlteraLibName.CYCLONEIV_PCIE_HIP,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_pcie_hip"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_pcie_hip_components.vhd\teda/sim_lib/cycloneiv_pcie_hip_atoms.vhd")
			.put(AlteraLibName.CYCLONEIV,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_atoms.vhd\t\t\t\teda/sim_lib/cycloneiv_components.vhd")
			.put(AlteraLibName.CYCLONEV,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/cyclonev_atoms.vhd\teda/sim_lib/cyclonev_components.vhd")
			.put(AlteraLibName.HARDCOPYII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyii_atoms.vhd\t\t\t\teda/sim_lib/hardcopyii_components.vhd")
			.put(AlteraLibName.HARDCOPYIII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiii_atoms.vhd\t\t\t\teda/sim_lib/hardcopyiii_components.vhd")
			.put(AlteraLibName.HARDCOPYIV_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_hssi_components.vhd\teda/sim_lib/hardcopyiv_hssi_atoms.vhd")
			.put(AlteraLibName.HARDCOPYIV_PCIE_HIP,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_pcie_hip"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_pcie_hip_components.vhd\teda/sim_lib/hardcopyiv_pcie_hip_atoms.vhd")
			.put(AlteraLibName.HARDCOPYIV,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_atoms.vhd\t\t\t\teda/sim_lib/hardcopyiv_components.vhd")
			.put(AlteraLibName.MAX,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work max"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/max_atoms.vhd\t\t\t\t\t\teda/sim_lib/max_components.vhd")
			.put(AlteraLibName.MAXII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxii_atoms.vhd\t\t\t\t\teda/sim_lib/maxii_components.vhd")
			.put(AlteraLibName.MAXV,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxv"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxv_atoms.vhd\t\t\t\t\teda/sim_lib/maxv_components.vhd")
			.put(AlteraLibName.STRATIX,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratix"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratix_atoms.vhd\t\t\t\t\teda/sim_lib/stratix_components.vhd")
			.put(AlteraLibName.STRATIXGX,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_atoms.vhd\t\t\t\teda/sim_lib/stratixgx_components.vhd")
			.put(AlteraLibName.STRATIXGX_GXB,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_gxb"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_hssi_atoms.vhd\t\t\teda/sim_lib/stratixgx_hssi_components.vhd")
			.put(AlteraLibName.STRATIXII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixii_atoms.vhd\t\t\t\teda/sim_lib/stratixii_components.vhd")
			.put(AlteraLibName.STRATIXIIGX_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_hssi_components.vhd\teda/sim_lib/stratixiigx_hssi_atoms.vhd")
			.put(AlteraLibName.STRATIXIIGX,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_atoms.vhd\t\t\t\teda/sim_lib/stratixiigx_components.vhd")
			.put(AlteraLibName.STRATIXIII,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiii"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiii_atoms.vhd\t\t\t\teda/sim_lib/stratixiii_components.vhd")
			.put(AlteraLibName.STRATIXIV_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_hssi_components.vhd\t\teda/sim_lib/stratixiv_hssi_atoms.vhd")
			.put(AlteraLibName.STRATIXIV_PCIE_HIP,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_pcie_hip"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_pcie_hip_components.vhd\teda/sim_lib/stratixiv_pcie_hip_atoms.vhd")
			.put(AlteraLibName.STRATIXIV,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_atoms.vhd\t\t\t\teda/sim_lib/stratixiv_components.vhd")
			.put(AlteraLibName.STRATIXV,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/stratixv_atoms.vhd\teda/sim_lib/stratixv_components.vhd")
			.put(AlteraLibName.STRATIXV_HSSI,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_hssi"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/stratixv_hssi_components.vhd\teda/sim_lib/stratixv_hssi_atoms.vhd")
			.put(AlteraLibName.STRATIXV_PCIE_HIP,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_pcie_hip"
							+ "\n+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} \t\t\t\t\teda/sim_lib/stratixv_pcie_hip_components.vhd\teda/sim_lib/stratixv_pcie_hip_atoms.vhd")

			.put(AlteraLibName.ALTERA_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_primitives.v")
			.put(AlteraLibName.LPM_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work lpm_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/220model.v")
			.put(AlteraLibName.SGATE_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work sgate_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/sgate.v")
			.put(AlteraLibName.ALTERA_MF_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_mf_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_mf.v")
			.put(AlteraLibName.ALTERA_LNSIM_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_lnsim_ver"
							+ "\n+dvt_ext_map+SystemVerilog+.sv +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_lnsim.sv")
			.put(AlteraLibName.ARRIAGX_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_atoms.v")
			.put(AlteraLibName.ALTGXB_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altgxb_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_mf.v")
			.put(AlteraLibName.ARRIAGX_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_hssi_atoms.v")
			.put(AlteraLibName.ARRIAII_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_hssi_atoms.v")
			.put(AlteraLibName.ARRIAII_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_pcie_hip_atoms.v")
			.put(AlteraLibName.ARRIAII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_atoms.v")
			.put(AlteraLibName.ARRIAIIGZ_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_hssi_atoms.v")
			.put(AlteraLibName.ARRIAIIGZ_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_pcie_hip_atoms.v")
			.put(AlteraLibName.ARRIAIIGZ_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_atoms.v")
			.put(AlteraLibName.ARRIAV_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_atoms.v")
			.put(AlteraLibName.ARRIAV_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_hssi_atoms.v")
			.put(AlteraLibName.ARRIAV_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_pcie_hip_atoms.v")
			.put(AlteraLibName.ARRIAVGZ_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_atoms.v")
			.put(AlteraLibName.ARRIAVGZ_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_hssi_atoms.v")
			.put(AlteraLibName.ARRIAVGZ_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_pcie_hip_atoms.v")
			.put(AlteraLibName.CYCLONE_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclone_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclone_atoms.v")
			.put(AlteraLibName.CYCLONEII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneii_atoms.v")
			.put(AlteraLibName.CYCLONEIII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiii_atoms.v")
			.put(AlteraLibName.CYCLONEIIILS_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiiils_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiiils_atoms.v")
			.put(AlteraLibName.CYCLONEIVE_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneive_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneive_atoms.v")
			.put(AlteraLibName.CYCLONEIV_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_hssi_atoms.v")
			.put(AlteraLibName.CYCLONEIV_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_pcie_hip_atoms.v")
			.put(AlteraLibName.CYCLONEIV_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_atoms.v")
			.put(AlteraLibName.CYCLONEV_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_atoms.v")
			.put(AlteraLibName.CYCLONEV_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_hssi_atoms.v")
			.put(AlteraLibName.CYCLONEV_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_pcie_hip_atoms.v")
			.put(AlteraLibName.HARDCOPYII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyii_atoms.v")
			.put(AlteraLibName.HARDCOPYIII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiii_atoms.v")
			.put(AlteraLibName.HARDCOPYIV_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_hssi_atoms.v")
			.put(AlteraLibName.HARDCOPYIV_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_pcie_hip_atoms.v")
			.put(AlteraLibName.HARDCOPYIV_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_atoms.v")
			.put(AlteraLibName.MAX_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work max_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/max_atoms.v")
			.put(AlteraLibName.MAXII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxii_atoms.v")
			.put(AlteraLibName.MAXV_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxv_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxv_atoms.v")
			.put(AlteraLibName.STRATIX_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratix_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratix_atoms.v")
			.put(AlteraLibName.STRATIXGX_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_atoms.v")
			.put(AlteraLibName.STRATIXGX_GXB_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_gxb_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_hssi_atoms.v")
			.put(AlteraLibName.STRATIXII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixii_atoms.v")
			.put(AlteraLibName.STRATIXIIGX_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_hssi_atoms.v")
			.put(AlteraLibName.STRATIXIIGX_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_atoms.v")
			.put(AlteraLibName.STRATIXIII_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiii_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiii_atoms.v")
			.put(AlteraLibName.STRATIXIV_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_hssi_atoms.v")
			.put(AlteraLibName.STRATIXIV_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_pcie_hip_atoms.v")
			.put(AlteraLibName.STRATIXIV_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_atoms.v")
			.put(AlteraLibName.STRATIXV_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_atoms.v")
			.put(AlteraLibName.STRATIXV_HSSI_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_hssi_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_hssi_atoms.v")
			.put(AlteraLibName.STRATIXV_PCIE_HIP_VER,
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_pcie_hip_ver"
							+ "\n+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_pcie_hip_atoms.v")
			.build();


	/**
	 * One read-only entry, with ${DVT_SETENV_MTI_HOME} and ${MTI_HOME} references and three VHDL
	 * files that +dvt_ext_map maps to VHDL_93.
	 */
	Map<QuestaLibName, String> questaModelsimLibArgs = ImmutableMap.of(
			QuestaLibName.MODELSIM_LIB, "+dvt_init+dvt -work modelsim_lib +dvt_ext_map+VHDL_93+.vhd ${DVT_SETENV_MTI_HOME} "
					+ "${MTI_HOME}/vhdl_src/modelsim_lib/mti_util.vhd ${MTI_HOME}/vhdl_src/modelsim_lib/recording.vhd ${MTI_HOME}/vhdl_src/modelsim_lib/transactions.vhd"
	);
	
	/**
	 * List.of returns an immutable list that rejects nulls. Every entry in this list and in the
	 * two lists below starts with -l, and contains checks on them are exact string matches.
	 */
	List<String> xceliumXrunOptions = List.of("-largest_path_delay", "-layout", "-level", "-lexpragma", "-lib_binding", "-libcache", "-libcache_retention_time", "-libcell", "-libext", "-libmap", "-libname", "-liborder", "-librescan", "-libverbose", "-lic_used", "-license_order", "-licinfo", "-licqueue", "-limitinfo", "-linedebug", "-linksysc", "-lint_classify_file", "-lint_filter_file", "-lint_postprocess", "-lintpragma", "-list", "-load_refinement", "-loadcfc", "-loadfmi", "-loadpli1", "-loadpli1sim", "-loadsc", "-loadvhpi", "-loadvpi", "-location", "-log_amsspice", "-log_hal", "-log_ifv", "-log_ixcom", "-log_mcebuild", "-log_vhan", "-log_vlan", "-log_xedebug", "-log_xmelab", "-log_xmelab_ske", "-log_xmprotect", "-log_xmsc_run", "-log_xmsim", "-log_xmvhdl", "-log_xmvlog", "-log_xmvlog_ske", "-loop_unroll_size", "-lp_sim_cmd", "-lp_sim_info", "-lpf_off", "-lps_1801", "-lps_1801_msg", "-lps_ack_override", "-lps_alt_lp", "-lps_alt_srr", "-lps_ams_avref", "-lps_ams_connect_supply", "-lps_ams_lsr", "-lps_ams_relax_pdchk", "-lps_ams_sim", "-lps_ams_uca", "-lps_analyze", "-lps_assign_ft_buf", "-lps_atime", "-lps_auto_aon_module", "-lps_aux_floating_pgaon", "-lps_blackboxmm", "-lps_cellrtn_off", "-lps_common_options", "-lps_const_aon", "-lps_corrupt_time0", "-lps_cov", "-lps_cpf", "-lps_dbc", "-lps_delayvar_corrupt", "-lps_dtrn_min", "-lps_dut_top", "-lps_enable_assertion_ctrl", "-lps_enum_rand_corrupt", "-lps_enum_right", "-lps_expr_force_reapply", "-lps_find_in_cell", "-lps_force_reapply", "-lps_ft_graph", "-lps_gen_wildcard_style", "-lps_hier_cov", "-lps_icdb", "-lps_idss", "-lps_implicit_pso", "-lps_implicitpso_char", "-lps_implicitpso_nonchar", "-lps_int_index_nocorrupt", "-lps_int_nocorrupt", "-lps_iso_check_only", "-lps_iso_hybrid", "-lps_iso_nci", "-lps_iso_netsplit", "-lps_iso_off", "-lps_iso_supply_aon", "-lps_iso_verbose", "-lps_isofilter_verbose", "-lps_isoruleopt_warn", "-lps_isotgt_source", "-lps_lib_mfile", "-lps_lib_supply_detail", "-lps_lib_verbose", "-lps_libinlib_pgpin_check", "-lps_librtl_nocheck", "-lps_log_verbose", "-lps_logfile", "-lps_model_verbose", "-lps_module_load", "-lps_modules_wildcard", "-lps_mtrn_min", "-lps_mvs", "-lps_no_dbc", "-lps_no_xzshutoff", "-lps_nonstd_1801", "-lps_notlp", "-lps_off", "-lps_pa_model_on", "-lps_pacell_disable_ic", "-lps_pam_verbose", "-lps_pmcheck_only", "-lps_pmode", "-lps_power_tchecks", "-lps_psn_verbose", "-lps_pso_force_check", "-lps_pst_verbose", "-lps_query_cmd_alt", "-lps_query_cmd_file", "-lps_real_nocorrupt", "-lps_relax_1801", "-lps_relax_hierarchy", "-lps_resolution_no_message", "-lps_restore_level", "-lps_revert_errors2warnings", "-lps_rpr_off", "-lps_rtn_check_only", "-lps_rtn_full_lock", "-lps_rtn_hybrid", "-lps_rtn_lock", "-lps_rtn_off", "-lps_rtn_prec_rule", "-lps_rtn_save_lock", "-lps_sda_upf_dont_touch_on", "-lps_sim_verbose", "-lps_simctrl_on", "-lps_smartlog_db", "-lps_smartlog_enable", "-lps_snstate_hierfind", "-lps_spa_override", "-lps_srfilter_verbose", "-lps_srruleopt_warn", "-lps_srsn_override", "-lps_stdby_nowarn", "-lps_stime", "-lps_stl_off", "-lps_supply_full_on", "-lps_syntax_check", "-lps_termb_chkpst_off", "-lps_termb_chkscp_off", "-lps_termb_pmodel", "-lps_upcase", "-lps_v10_ack", "-lps_v10iso", "-lps_verbose", "-lps_verify", "-lps_vhdl_reg_opt", "-lps_vplan", "-lps_wreal_bport_corruption", "-lps_wreal_corrupt_value", "-lps_wreal_nocorrupt", "-lwbbox", "-lwd_complete", "-lwd_prepare", "-lwdgen");
	/**
	 * toolCompatOptions uses this list for both VCS_VLOGAN and VCS_VHDLAN.
	 */
	List<String> vcsAnalyzerOptions = List.of("-ld", "-lmc-swift", "-lmc-swift-template", "-load");
	/**
	 * toolCompatOptions uses this list for QUESTA_QRUN, QUESTA_VCOM and QUESTA_VLOG.
	 */
	List<String> questaCompilerOptions = List.of("-lint", "-load_elab", "-log", "-logfile");
	
	/**
	 * Covers six tools. get returns null for DVT, IUS_IRUN, SVR and GCC, which have no entry, so
	 * callers must handle null.
	 */
	Map<ToolCompat, List<String>> toolCompatOptions = new ImmutableMap.Builder<ToolCompat, List<String>>()
				.put(ToolCompat.XCELIUM_XRUN, xceliumXrunOptions)
				.put(ToolCompat.VCS_VLOGAN, vcsAnalyzerOptions)
				.put(ToolCompat.VCS_VHDLAN, vcsAnalyzerOptions)
				.put(ToolCompat.QUESTA_QRUN, questaCompilerOptions)
				.put(ToolCompat.QUESTA_VCOM, questaCompilerOptions)
				.put(ToolCompat.QUESTA_VLOG, questaCompilerOptions)
				.build();
			
	/**
	 * Two invocations that compile ${UVVM_HOME} wildcard sources into uvvm_util and
	 * uvvm_vvc_framework. uvvmTargetDependentArgs adds a third invocation without a -work option.
	 */
	String uvvmCompileArgs = "+dvt_init+dvt -work uvvm_util ${UVVM_HOME}/uvvm_util/src/* " + 
			"+dvt_init+dvt -work uvvm_vvc_framework ${UVVM_HOME}/uvvm_vvc_framework/src/*";
	String uvvmTargetDependentArgs = "+dvt_init+dvt ${UVVM_HOME}/uvvm_vvc_framework/src_target_dependent/*";
	/**
	 * Uses a bare +dvt_init and removes one vendor-specific file from compilation through
	 * +dvt_skip_compile+.
	 */
	String osvvmCompileArgs = "+dvt_init -work osvvm ${OSVVM_HOME}/*.vhd "
			+ "+dvt_skip_compile+${OSVVM_HOME}/VendorCovApiPkg_Aldec.vhd";
	
	/**
	 * Caches the detected directory in static fields. The search runs at most once for the life of
	 * the class, and a null result is cached as well.
	 */
	class QuestaHome
	{
		private static String installDir;
		/**
		 * Set before the lookup starts, so even a failed search is never repeated.
		 */
		private static boolean searched;
		
		/** Detects the Questa install dir once, from MTI_HOME or from the location of vlog in PATH. */
		public static String getInstallDir() {
			if(searched) {
				return installDir;
			}
			searched = true;
			// MTI_HOME is used as is whenever the environment defines it, and no check is made
			// that the directory exists.
			installDir = System.getenv("MTI_HOME");
			if(installDir != null) {
				return installDir;
			}
			String pathEnv = System.getenv("PATH");
			if(pathEnv == null) {
				return null;
			}
			// File.pathSeparator is the platform list separator: a colon on Linux and a semicolon
			// on Windows.
			String[] dirs = pathEnv.split(File.pathSeparator);
			for(String dir : dirs) {
				// Looks for a file named exactly vlog, with no platform-specific suffix.
				File file = new File(dir, VLOG_COMMAND);
				if(file.exists()) {
					try {
						// The canonical path resolves symbolic links, so installDir becomes the
						// real directory holding vlog. The loop does not stop here, so a later
						// PATH entry that also holds vlog replaces this one.
						installDir = new File(file.getCanonicalPath()).getParent();
					} catch (IOException e) {
						// On IOException the error is logged and installDir keeps any value it
						// already had.
						DVTLogger.INSTANCE.logError("Unexpected error while trying to detect Questa install dir:", e);
					}
				}
			}
			
			return installDir;
		}
	}
	
	/**
	 * Exact, case-sensitive match against the three spellings that optionFile, optionFileLower and
	 * optionFileUpper also hold. Null gives false, because the literal is the receiver of equals.
	 */
	static boolean isFileOption(String option)
	{
		if( "-file".equals(option) ||
				"-f".equals(option) ||
				"-F".equals(option)
				) {
			return true;
		}
			
		return false;
	}
	
	/**
	 * With an active build config, the first cached invocation whose state defines DVT_DATA
	 * decides the path, and the process environment is not consulted. With no config, a non-empty
	 * DVT_DATA environment variable decides. In every other case the result is dvt.data under the
	 * project location, for example /work/proj/dvt.data.
	 */
	static Path resolveDvtDataPath(IProject project) {
		ActiveBuildConfig config = BuildConfigManager.getCurrentBuildConfig(project);
		if (config != null) {
			List<Invocation> cachedInfo = config.getCachedInfo();
			// A null cache counts as no invocations, so the method falls through to the project
			// default.
			if(cachedInfo == null) {
				cachedInfo = new ArrayList<>();
			}

			for(Invocation invocation : cachedInfo) {
				BuildConfigParser.InvocationState state = invocation.getState();
				// Invocations without state, or without DVT-defined variables, are skipped rather
				// than treated as errors.
				if(state == null) {
					continue;
				}

				Map<String, BuildConfigParser.Definition> fDVTDefinedEnvVariablesMap = state.fDVTDefinedEnvVariablesMap;
				if(fDVTDefinedEnvVariablesMap == null || fDVTDefinedEnvVariablesMap.isEmpty()) {
					continue;
				}

				BuildConfigParser.Definition definition = fDVTDefinedEnvVariablesMap.get("DVT_DATA");
				if(definition != null) {
					// Paths.get on the stored value; a relative value stays relative to the
					// process working directory.
					return Paths.get(definition.value);
				}
			}
		}
		else {
			String dvtDataEnv = System.getenv("DVT_DATA");
			if (dvtDataEnv != null && !dvtDataEnv.isEmpty()) {
				return Paths.get(dvtDataEnv);
			}
		}
		// Converts the project's file system location to OS form and appends dvt.data. This
		// default uses the same literal text as DVT_DATA_FILE_NAME.
		return Paths.get(project.getLocation().toOSString()).resolve("dvt.data");
	} //$NON-NLS-1$


	/**
	 * A variable reference: ${NAME}, $(NAME) or $NAME. Exactly one of the three groups holds the
	 * name.
	 */
	public static final Pattern ENV_VAR_PATTERN = Pattern
			.compile("\\$\\{([a-zA-Z_][a-zA-Z0-9_]*)\\}|\\$\\(([a-zA-Z_][a-zA-Z0-9_]*)\\)|\\$([a-zA-Z_][a-zA-Z0-9_]*)");

	/** Tool compatibilities of the VCS family (vlogan, vhdlan). */
	public static final EnumSet<ToolCompat> vcsToolCompat = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN);
	/** Tool compatibilities of the Questa family (vlog, vcom, qrun). */
	public static final EnumSet<ToolCompat> questaToolCompat = EnumSet.of(ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN);
	/**
	 * An e "as computed" translate entry: [<method>@]<owner>.<call text>; group 1 is the method
	 * (null gives "main"), group 2 the owner, group 3 the call text.
	 */
	public static final Pattern hierarchicalNamePattern = Pattern.compile("(?:([a-zA-Z0-9_]+)@)?([a-zA-Z0-9_:]+)\\.(.+)");
}
