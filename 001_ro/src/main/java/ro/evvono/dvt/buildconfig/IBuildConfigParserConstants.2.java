package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;

public interface IBuildConfigParserConstants {

	/**
	 * A pair of language kind that identifies the language and a human-usable language name. 
	 * The name can be composed of multiple names. The last name is the one returned by {@link #getName()}.
	 */
	public static enum LanguageSyntax {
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
		 * "SystemVerilog" is also a name of SYSTEMVERILOG_1800_2023. Because this constant is
		 * declared first, from("SystemVerilog") returns SYSTEMVERILOG_1800_2012. Reordering these
		 * two constants changes what the bare name resolves to.
		 */
		SYSTEMVERILOG_1800_2012(LanguageKind.VLOG, "1800-2012", "SystemVerilog_2012", "SystemVerilog"),
		SYSTEMVERILOG_1800_2023(LanguageKind.VLOG, "1800-2023", "SystemVerilog_2023", "SystemVerilog"),
		E_1647_2011(LanguageKind.E, "1647-2011", "e_2011","e"),		
		SLN(LanguageKind.SLN, "sln", "SLN"),
		MSDL(LanguageKind.MSDL, "sdl", "MSDL", "M-SDL"),
		PSS(LanguageKind.PSS, "pss", "PSS"),
		VHDL_1076_1987(LanguageKind.VHDL, "1076-1987", "VHDL_87"),
		VHDL_1076_1993(LanguageKind.VHDL, "1076-1993", "VHDL_93"),
		VHDL_1076_1_1999(LanguageKind.VHDL, "1076.1-1999", "VHDL_AMS_99"),
		VHDL_1076_2000(LanguageKind.VHDL, "1076-2000", "VHDL_2000"),
		VHDL_1076_2002(LanguageKind.VHDL, "1076-2002", "VHDL_2002"),
		VHDL_1076_1_2007(LanguageKind.VHDL, "1076.1-2007", "VHDL_AMS_2007"),
		VHDL_1076_2008(LanguageKind.VHDL, "1076-2008", "VHDL_2008", "VHDL"),
		/**
		 * The id "cpp" is repeated as the last name, so getName() returns "cpp" and getFirstName()
		 * returns "c".
		 */
		C(LanguageKind.CPP, "cpp", "c", "cpp"),
		SO(LanguageKind.SO, "so", "shared object"),
		/**
		 * These two constants have no language kind. Code that reads languageKind must handle null
		 * for them.
		 */
		SKIP(null, "skip", "Skip"),
		SYNTAX_FOR_UNMAPPED(null, "syntax for unmapped", "Language Syntax for unmapped extensions"),
		;
		
		public final LanguageKind languageKind;
		public final String id;
		public final Set<String> names;
		private LanguageSyntax(LanguageKind languageKind, String id, String ... names) {
			this.id = id;
			// LinkedHashSet keeps the constructor order, which getName() and getFirstName() rely
			// on. A repeated name is stored once, so it also shortens the list that getName()
			// indexes from the end.
			this.names = new LinkedHashSet<String>(Arrays.asList(names));
			this.languageKind = languageKind;
		}
		
		/**
		 * Looks up a syntax by its id or by any of its names, ignoring case. Returns null for a
		 * null or unmatched input. Constants are tried in declaration order and the first match
		 * wins, so a name shared by several constants always resolves to the earliest one.
		 */
		public static LanguageSyntax from(String name) {
			if ( name == null ) return null;
			
			for ( LanguageSyntax value : values() ) {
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
			// Returns the last element of the insertion-ordered names set, so the last constructor
			// name is the display name. An empty names array would throw here, so every constant
			// passes at least one name.
			return (String) names.toArray()[names.size() - 1];
		}

		/**
		 * Obtains the first name in the name list.
		 */
		public String getFirstName() {
			// Returns the first constructor name. This is the same value as getName() when only
			// one name was given, as with SLN or PSS.
			return (String) names.toArray()[0];
		}
	}
	
	/**
	 * Listing of flags to use when Xilinx or Altera libraries do not need to be added
	 */
	public static enum DisableXilinxAlteraPrecompilation {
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
		 * The CDT content type id for this file type; despite the name, it holds the id passed to
		 * the constructor.
		 */
		public final String PREF_KEY;

		private CdtFileType(String prefKey) {
			PREF_KEY = prefKey;
		}

		/**
		 * Maps an enum constant name such as "C_HEADER" to its constant. It returns null instead
		 * of throwing for a null, unknown or wrongly cased name, because valueOf is exact and
		 * case-sensitive.
		 */
		public static CdtFileType from(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return null;
			}
		}
	}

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
	
	public static final String mtiHomeVar = "MTI_HOME";

	// generated file header
	public final static String lineSeparator = System.getProperty("line.separator");
	/**
	 * The ${DATETIME}, ${LINE} and ${FILE} tokens are left for the caller to substitute. The
	 * banner lines end in "\n", but the final separator is the platform line separator, so the
	 * header can mix line endings on Windows.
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
	 * All log prefixes start with buildConfigLogPrefix. They are spelled out as literals rather
	 * than concatenated from it.
	 */
	public final static String parsingLogPrefix = "[BUILD CONFIG] parsing ";
	public final static String fileSystemLogPrefix = "[BUILD CONFIG] filesystem access ";
	public final static String lexingLogPrefix = "[BUILD CONFIG] lexing ";
	
	// generated files
	public final static String libFileSuffix = ".libfile";
	public final static String vlogTopPrefix = "__vlog__";
	public final static String topFileName = "__top.sv";
	/**
	 * Files whose names start with this prefix are auxiliary files generated alongside the build
	 * configuration.
	 */
	public final static String dvtFilePrefix = ".dvt_"; // use this prefix for auxiliary files
	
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
	 * Entries repeat, so this is a list, not a set. Consumers that iterate it see each specman
	 * directory twice, and the first entry is the root "/". The iusInstallLocation placeholder has
	 * to be replaced by the caller before these paths are usable.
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
	 * Derived from setEnvFlag, so it expands to "+dvt_setenv+".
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
	 * The trailing space is part of the constant, so matches and concatenations include it.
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
	 * Group 1 is the tool or language key, group 2 is a '+' that is present when the extensions
	 * are appended, and group 3 is a comma-separated extension list. The '.' before "ext" is
	 * unescaped, so it matches any character. Example: "-vlog.ext=+.v,.vh" gives "vlog", "+" and
	 * ".v,.vh".
	 */
	public final static Pattern extMappingPattern = Pattern.compile("-([a-zA-Z0-9]+).ext=(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)");
	/**
	 * This is a whitespace-separated form of extMappingPattern. Group 2 captures an optional '_'
	 * before "ext", so both "-vlogext" and "-vlog_ext" match. Group 3 is the append '+' and group
	 * 4 is the extension list.
	 */
	public final static Pattern extSuffixPattern = Pattern.compile("-([a-zA-Z0-9]+)(_)?ext\\s+(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)");
	/**
	 * Group 1 selects vlog, vhdl or sc, matching vlogKey, vhdlKey and scKey. Group 2 is the rest
	 * of the line, taken greedily as the file argument.
	 */
	public final static Pattern propfilePattern = Pattern.compile("-propfile_(vlog|vhdl|sc)\\s+(.+)");
	/**
	 * Group 1 is the file token and group 3 is the last lib: value only, because a repeated group
	 * keeps only its final capture. Example: "file:a.v lib:x lib:y" gives "a.v" and "y".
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

	public final static String makelibOption = "-makelib";
	public final static String makelibPostOption = "-makelibpost";
	public final static String endlibOption = "-endlib";
	public final static String endOption = "-end";
	public final static String cpostOption = "-cpost";
	public final static String snstageOption = "-snstage";
	/**
	 * These options close a block opened by makelibOption. The set is mutable and shared through
	 * the interface, so adding to it changes behavior for all users.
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
	 * Group 1 is the optional variant suffix, such as "_auto", or null for the plain +dvt_init.
	 * Group 2 is the optional argument after '+', with no whitespace allowed. Example:
	 * "+dvt_init_auto+foo" gives "_auto" and "foo".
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
	
}
