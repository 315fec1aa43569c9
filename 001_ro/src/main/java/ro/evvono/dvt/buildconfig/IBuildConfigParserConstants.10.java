package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.startup.core.DVTLogger;

public interface IBuildConfigParserConstants {
	
	String VLOG_COMMAND = "vlog";
	String mtiHomeVar = "MTI_HOME";
	
	public enum XilinxLibName
	{
		UNISIM,
		UNIMACRO,
		UNIFAST,
		XILINXCORELIB,
		CPLD, 
		SIMPRIM,
		SECUREIP_VER ,
		UNISIMS_VER,
		UNIFAST_VER ,
		UNIMACRO_VER ,
		SIMPRIMS_VER,
		XILINXCORELIB_VER,
		UNI9000_VER,
		CPLD_VER ,
		RETARGET,
		XPM;
	}
	
	public enum XilinxHomeType
	{
		VIVADO,
		ISE;
	}
	
	public enum QuestaLibName
	{
		MODELSIM_LIB,
	}

	/**
	 * The ${MTI_HOME} references are left for later variable expansion; the setenv directive comes
	 * before the three source files that use it.
	 */
	Map<QuestaLibName, String> questaModelsimLibArgs = ImmutableMap.of(
			QuestaLibName.MODELSIM_LIB, "+dvt_init+dvt -work modelsim_lib +dvt_ext_map+VHDL_93+.vhd ${DVT_SETENV_MTI_HOME} "
					+ "${MTI_HOME}/vhdl_src/modelsim_lib/mti_util.vhd ${MTI_HOME}/vhdl_src/modelsim_lib/recording.vhd ${MTI_HOME}/vhdl_src/modelsim_lib/transactions.vhd"
	);
	
	/**
	 * Every entry here begins with -l, as do the VCS and Questa lists below.
	 */
	List<String> xceliumXrunOptions = List.of("-largest_path_delay", "-layout", "-level", "-lexpragma", "-lib_binding", "-libcache", "-libcache_retention_time", "-libcell", "-libext", "-libmap", "-libname", "-liborder", "-librescan", "-libverbose", "-lic_used", "-license_order", "-licinfo", "-licqueue", "-limitinfo", "-linedebug", "-linksysc", "-lint_classify_file", "-lint_filter_file", "-lint_postprocess", "-lintpragma", "-list", "-load_refinement", "-loadcfc", "-loadfmi", "-loadpli1", "-loadpli1sim", "-loadsc", "-loadvhpi", "-loadvpi", "-location", "-log_amsspice", "-log_hal", "-log_ifv", "-log_ixcom", "-log_mcebuild", "-log_vhan", "-log_vlan", "-log_xedebug", "-log_xmelab", "-log_xmelab_ske", "-log_xmprotect", "-log_xmsc_run", "-log_xmsim", "-log_xmvhdl", "-log_xmvlog", "-log_xmvlog_ske", "-loop_unroll_size", "-lp_sim_cmd", "-lp_sim_info", "-lpf_off", "-lps_1801", "-lps_1801_msg", "-lps_ack_override", "-lps_alt_lp", "-lps_alt_srr", "-lps_ams_avref", "-lps_ams_connect_supply", "-lps_ams_lsr", "-lps_ams_relax_pdchk", "-lps_ams_sim", "-lps_ams_uca", "-lps_analyze", "-lps_assign_ft_buf", "-lps_atime", "-lps_auto_aon_module", "-lps_aux_floating_pgaon", "-lps_blackboxmm", "-lps_cellrtn_off", "-lps_common_options", "-lps_const_aon", "-lps_corrupt_time0", "-lps_cov", "-lps_cpf", "-lps_dbc", "-lps_delayvar_corrupt", "-lps_dtrn_min", "-lps_dut_top", "-lps_enable_assertion_ctrl", "-lps_enum_rand_corrupt", "-lps_enum_right", "-lps_expr_force_reapply", "-lps_find_in_cell", "-lps_force_reapply", "-lps_ft_graph", "-lps_gen_wildcard_style", "-lps_hier_cov", "-lps_icdb", "-lps_idss", "-lps_implicit_pso", "-lps_implicitpso_char", "-lps_implicitpso_nonchar", "-lps_int_index_nocorrupt", "-lps_int_nocorrupt", "-lps_iso_check_only", "-lps_iso_hybrid", "-lps_iso_nci", "-lps_iso_netsplit", "-lps_iso_off", "-lps_iso_supply_aon", "-lps_iso_verbose", "-lps_isofilter_verbose", "-lps_isoruleopt_warn", "-lps_isotgt_source", "-lps_lib_mfile", "-lps_lib_supply_detail", "-lps_lib_verbose", "-lps_libinlib_pgpin_check", "-lps_librtl_nocheck", "-lps_log_verbose", "-lps_logfile", "-lps_model_verbose", "-lps_module_load", "-lps_modules_wildcard", "-lps_mtrn_min", "-lps_mvs", "-lps_no_dbc", "-lps_no_xzshutoff", "-lps_nonstd_1801", "-lps_notlp", "-lps_off", "-lps_pa_model_on", "-lps_pacell_disable_ic", "-lps_pam_verbose", "-lps_pmcheck_only", "-lps_pmode", "-lps_power_tchecks", "-lps_psn_verbose", "-lps_pso_force_check", "-lps_pst_verbose", "-lps_query_cmd_alt", "-lps_query_cmd_file", "-lps_real_nocorrupt", "-lps_relax_1801", "-lps_relax_hierarchy", "-lps_resolution_no_message", "-lps_restore_level", "-lps_revert_errors2warnings", "-lps_rpr_off", "-lps_rtn_check_only", "-lps_rtn_full_lock", "-lps_rtn_hybrid", "-lps_rtn_lock", "-lps_rtn_off", "-lps_rtn_prec_rule", "-lps_rtn_save_lock", "-lps_sda_upf_dont_touch_on", "-lps_sim_verbose", "-lps_simctrl_on", "-lps_smartlog_db", "-lps_smartlog_enable", "-lps_snstate_hierfind", "-lps_spa_override", "-lps_srfilter_verbose", "-lps_srruleopt_warn", "-lps_srsn_override", "-lps_stdby_nowarn", "-lps_stime", "-lps_stl_off", "-lps_supply_full_on", "-lps_syntax_check", "-lps_termb_chkpst_off", "-lps_termb_chkscp_off", "-lps_termb_pmodel", "-lps_upcase", "-lps_v10_ack", "-lps_v10iso", "-lps_verbose", "-lps_verify", "-lps_vhdl_reg_opt", "-lps_vplan", "-lps_wreal_bport_corruption", "-lps_wreal_corrupt_value", "-lps_wreal_nocorrupt", "-lwbbox", "-lwd_complete", "-lwd_prepare", "-lwdgen");
	List<String> vcsAnalyzerOptions = List.of("-ld", "-lmc-swift", "-lmc-swift-template", "-load");
	List<String> questaCompilerOptions = List.of("-lint", "-load_elab", "-log", "-logfile");
	
	/**
	 * VCS analyzers share one option list, and the three Questa tools share another.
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
	 * Each +dvt_init+dvt starts a separate compilation into its own -work library, so uvvm_util is
	 * compiled before the framework that follows it.
	 */
	String uvvmCompileArgs = "+dvt_init+dvt -work uvvm_util ${UVVM_HOME}/uvvm_util/src/* " + 
			"+dvt_init+dvt -work uvvm_vvc_framework ${UVVM_HOME}/uvvm_vvc_framework/src/*";
	String uvvmTargetDependentArgs = "+dvt_init+dvt ${UVVM_HOME}/uvvm_vvc_framework/src_target_dependent/*";
	/**
	 * The Aldec coverage package matched by the wildcard is excluded from compilation by the skip
	 * directive.
	 */
	String osvvmCompileArgs = "+dvt_init -work osvvm ${OSVVM_HOME}/*.vhd "
			+ "+dvt_skip_compile+${OSVVM_HOME}/VendorCovApiPkg_Aldec.vhd";
	
	class XilinxLib
	{
		private XilinxLibName libName;
		private XilinxHomeType homeType;
		
		public XilinxLib(XilinxLibName libName, XilinxHomeType homeType) {
			this.libName = libName;
			this.homeType = homeType;
		}
		
		@Override
		public boolean equals(Object o) {
			if(!(o instanceof XilinxLib)) {
				return false;
			}
			
			XilinxLib lib = (XilinxLib) o;
			
			// Enum constants are singletons, so identity comparison matches equality.
			if(this.homeType != lib.homeType){
				return false;
			}
			
			if(this.libName != lib.libName){
				return false;
			}
			
			return true;
		}
		
		@Override
		public int hashCode() {
			// Consistent with equals, since both fields take part; a null field would throw here.
			return homeType.hashCode() + libName.hashCode();
		}
	}
	
	class QuestaHome
	{
		private static String installDir;
		private static boolean searched;
		
		/** Detects the Questa install dir once, from MTI_HOME or from the location of vlog in PATH. */
		public static String getInstallDir() {
			if(searched) {
				return installDir;
			}
			// Set before the lookup so a failed search is not repeated; a null result is cached
			// too and later calls return null without rechecking the environment.
			searched = true;
			// A set MTI_HOME takes precedence over PATH, even when it is empty.
			installDir = System.getenv("MTI_HOME");
			if(installDir != null) {
				return installDir;
			}
			String pathEnv = System.getenv("PATH");
			if(pathEnv == null) {
				return null;
			}
			// Each PATH entry is probed for a file named exactly vlog, so a name with an extension
			// is not matched.
			String[] dirs = pathEnv.split(File.pathSeparator);
			for(String dir : dirs) {
				File file = new File(dir, VLOG_COMMAND);
				if(file.exists()) {
					try {
						// The loop does not break, so when several PATH entries hold vlog the last
						// one wins, and an IOException on a later hit keeps the earlier result.
						installDir = new File(file.getCanonicalPath()).getParent();
					} catch (IOException e) {
						DVTLogger.INSTANCE.logError("Unexpected error while trying to detect Questa install dir:", e);
					}
				}
			}
			
			return installDir;
		}
	}
	
	/**
	 * The comparison is case-sensitive: -f and -F are accepted, but -FILE is not.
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
	 * Resolution order is the DVT_DATA definition from the first cached invocation that has one,
	 * then, only when no build config is active, the DVT_DATA environment variable, and finally
	 * dvt.data under the project location.
	 */
	static Path resolveDvtDataPath(IProject project) {
		ActiveBuildConfig config = BuildConfigManager.getCurrentBuildConfig(project);
		if (config != null) {
			List<Invocation> cachedInfo = config.getCachedInfo();
			if(cachedInfo == null) {
				cachedInfo = new ArrayList<>();
			}

			for(Invocation invocation : cachedInfo) {
				BuildConfigParser.InvocationState state = invocation.getState();
				if(state == null) {
					continue;
				}

				Map<String, BuildConfigParser.Definition> fDVTDefinedEnvVariablesMap = state.fDVTDefinedEnvVariablesMap;
				if(fDVTDefinedEnvVariablesMap == null || fDVTDefinedEnvVariablesMap.isEmpty()) {
					continue;
				}

				BuildConfigParser.Definition definition = fDVTDefinedEnvVariablesMap.get("DVT_DATA");
				if(definition != null) {
					return Paths.get(definition.value);
				}
			}
		}
		else {
			String dvtDataEnv = System.getenv("DVT_DATA");
			// An empty DVT_DATA counts as unset.
			if (dvtDataEnv != null && !dvtDataEnv.isEmpty()) {
				return Paths.get(dvtDataEnv);
			}
		}
		// For a project at /work/p this yields /work/p/dvt.data.
		return Paths.get(project.getLocation().toOSString()).resolve("dvt.data");
	}
}
