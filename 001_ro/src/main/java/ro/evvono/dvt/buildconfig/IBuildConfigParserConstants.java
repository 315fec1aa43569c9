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

public interface IBuildConfigParserConstants {

	public enum MultipleOccurencesStrategy {
		TAKE_LAST, TAKE_FIRST, ERROR, NONE
	};

	static public enum SpecmanPathSource {
		SPECMAN_PATH, DVT_SPECMAN_PATH, DVT_SN_WHICH, COMPILATION_ROOT, PERSPEC_PATH, SVR_PATH
	};

	static public enum UsageBeforeDeclarationScope {
		NONE, FILE, INVOCATION, ALL
	};

	static public enum ToolCompat {

		/**
		 * DVT is the only constant whose second argument is true, meaning included files obey
		 * their extension. Each extension may appear only once per builder, because
		 * ImmutableMap.Builder.build rejects duplicate keys.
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
		 * Reuses the C defines and include dirs of VCS_VLOGAN, so both constants share the same
		 * map and list instances. VCS_VLOGAN must stay declared above this one, because an enum
		 * constant cannot read a later constant here.
		 */
		VCS_VHDLAN(VHDL_1076_1993, false, new Builder<String, LanguageSyntax>()
				.put(".c", C).put(".h", C)
				.put(".cc", C).put(".cpp", C).put(".cxx", C)
				.put(".so", SO).put(".a", SO).put(".o", SO)
				.build(), emptyMap(),
				VCS_VLOGAN.fCDefines, VCS_VLOGAN.fCIncdirs),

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
		 * Both ".e" and ".sln" map to SLN here, unlike the other tools, which map ".e" to
		 * E_1647_2011.
		 */
		SVR(SKIP, false, new Builder<String, LanguageSyntax>()
				.put(".e", SLN).put(".sln", SLN).put(".pss", PSS).build(),
				emptyMap(), emptyMap(), emptyList()),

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
		 * Shares QUESTA_VLOG's C defines and include dirs, which requires QUESTA_VLOG to stay
		 * declared above it. Both extension and SV define maps are empty, so only the default
		 * syntax applies.
		 */
		QUESTA_VCOM(VHDL_1076_2002, false, emptyMap(), emptyMap(),
				QUESTA_VLOG.fCDefines, QUESTA_VLOG.fCIncdirs),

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
		 * Extension keys are case-sensitive, so ".c" and ".C", or ".hpp" and ".HPP", are separate
		 * entries. Each spelling must be listed.
		 */
		GCC(SKIP, false, new Builder<String, LanguageSyntax>()
				.put(".c", C).put(".i", C).put(".ii", C)
				.put(".h", C)
				.put(".cc", C).put(".cp", C).put(".cxx", C).put(".cpp", C).put(".CPP", C).put(".c++", C).put(".C", C)
				.put(".hh", C).put(".H", C).put(".hp", C).put(".hxx", C).put(".hpp", C).put(".HPP", C).put(".h++", C)
				.put(".tcc", C)
				.build(), emptyMap(), emptyMap(), emptyList());

		/**
		 * Maps a user-supplied tool name to a constant, or returns null when the name matches
		 * none. "sln" and "ius.perspec" are aliases for "svr". Dots become underscores and the
		 * result is upper-cased, so "questa.vlog" yields QUESTA_VLOG and "Xcelium.Xrun" yields
		 * XCELIUM_XRUN. A null name throws inside the try and also yields null, as does any other
		 * failure.
		 */
		public static ToolCompat from(String name) {
			try {
				if ("sln".equals(name) || "ius.perspec".equals(name)) {
					name = "svr";
				}
				return ToolCompat.valueOf(name.replace('.', '_').toUpperCase());
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Lists every accepted name in declaration order, joined by ", ", for example "dvt,
		 * vcs.vlogan, ...". It uses the same underscore-to-dot, lower-case form as toString, so
		 * each listed name is accepted by from.
		 */
		public static String userValues() {
			List<String> l = new ArrayList<>();
			for (ToolCompat c : ToolCompat.values()) {
				l.add(c.toString().toLowerCase().replaceAll("_", "."));
			}
			return DVTStringUtil.joinIterable(l, ", ");
		}

		private final Map<String, LanguageSyntax> fExtensionSyntax;
		private final LanguageSyntax fDefaultSyntax;
		private final boolean fIncludedObeysExtension;
		private final Map<String, String> fSVDefines;
		private final Map<String, String> fCDefines;
		private final List<String> fCIncdirs;

		@Override
		public String toString() {
			// Gives the user-facing form, for example QUESTA_VCOM becomes "questa.vcom". from
			// reverses this, so the two must change together.
			return super.toString().replace('_', '.').toLowerCase();
		}

		/**
		 * Takes the default syntax first, which applies to extensions missing from
		 * extensionSyntax, then the included-file flag, the extension map, SV defines, C defines
		 * and C include dirs. The maps and list are stored without copying.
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
		 * Returns a fresh mutable HashMap, so callers may add or override extensions without
		 * touching the shared constant.
		 */
		public Map<String, LanguageSyntax> getExtensionSyntaxCopy() {
			return new HashMap<>(fExtensionSyntax);
		}

		public boolean isIncludedObeysExtension() {
			return fIncludedObeysExtension;
		}

		/**
		 * Returns a mutable copy; callers may add their own defines.
		 */
		public Map<String, String> getSVDefines() {
			return new HashMap<>(fSVDefines);
		}

		/** Note: the returned map must not be modified */
		public Map<String, String> getCDefines() {
			// The same instance is shared across constants and may be an ImmutableMap or an empty
			// map, so writes would fail.
			return fCDefines;
		}

		/**
		 * The result is the constructor's list itself, shared between constants. A list from
		 * Arrays.asList is fixed-size, and an emptyList rejects any change, so callers must copy
		 * it before modifying.
		 */
		public List<String> getCIncdirs() {
			return fCIncdirs;
		}

	};
	public static enum PathType {
		FILE, DIR;
	}
	public static enum QuestaLibName {
		MODELSIM_LIB;
	}

	static public enum XilinxLibName {
		UNISIM, UNIMACRO, UNIFAST, XILINXCORELIB, CPLD, SIMPRIM, SECUREIP_VER, UNISIMS_VER, UNIFAST_VER, UNIMACRO_VER, SIMPRIMS_VER, XILINXCORELIB_VER, UNI9000_VER, CPLD_VER, RETARGET, XPM;
	}

	static public enum PrecompiledDbDebugVerbosity {
		DISABLED, LOW, MEDIUM, HIGH,
	};
	static public enum XilinxHomeType {
		VIVADO, ISE,
	}
	public static final String PredefinedLibsPath = "$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs"; //$NON-NLS-1$

	static final String VIP_WAIVERS_FILE_NAME = "auto_snps_vip_waivers.xml"; //$NON-NLS-1$
	static final String VIP_MACROS_FILE_NAME = "auto_snps_vip_macros.svh"; //$NON-NLS-1$
	static final String VLOG_COMMAND = "vlog"; //$NON-NLS-1$

	public static final String DVT_DATA_ENV = "DVT_DATA"; //$NON-NLS-1$
	public static final String DVT_DATA_FILE_NAME = "dvt.data"; //$NON-NLS-1$
	static public final String PATH_ENV = "PATH";//$NON-NLS-1$
	public static final String mtiHomeVar = "MTI_HOME";//$NON-NLS-1$
	public static final String PROJECT_LOC_ENV = "DVT_PROJECT_LOC"; //$NON-NLS-1$
	public static final String PROJECT_PARENT_LOC_ENV = "DVT_PROJECT_PARENT_LOC";
	public static final String COMPILATION_ROOT_ENV = "DVT_COMPILATION_ROOT"; //$NON-NLS-1$

	/**
	 * The name starts and ends with underscores, unlike the other environment names here.
	 */
	public static final String XRUNROOT_ENV = "_XRUNROOT_"; //$NON-NLS-1$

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
	public static final String CSV_OPTION = "-csv"; //$NON-NLS-1$

}
