package ro.evvono.vlogdt.linter.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Static helper class that holds names from the documented UVM API.<br>
 * Each kind of name (constants, types, ports, tasks, functions etc.) is kept in its own lazily filled set.<br>
 * A name is considered documented if it appears in the matching set. Some API elements do not have to appear literally, but may match one of a
 * set of name patterns.
 */

public class XVMDocumentedAPI {

	private static Set<String> uvmConstants;

	private static Set<String> uvmClasses;

	private static Set<String> uvmPortPatterns;

	private static Set<String> uvmMacros;

	private static Set<String> documentedTypeNames;

	private static Set<String> uvmConstructorPatterns;

	private static Set<String> exportPorts;

	private static Set<String> typeNames;

	private static Set<String> memberNames;

	/**
	 * Check whether the given name is a documented UVM constant.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented constant.
	 */
	public static boolean isUvmConstant(String name) {
		// Each set is filled once, on the first query of its kind, and is reused for every later
		// call.
		if (uvmConstants == null) {
			initUvmConstants();
		}

		// A null name returns false here, because no null entry is ever added to the set.
		return uvmConstants.contains(name);
	}

	/**
	 * Check whether the given name is literally documented or matches one of the
	 * documented name patterns.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is documented or matches a pattern.
	 */
	public static boolean isDocumentedName(String name) {
		// Both sets are filled before either is read. The pattern loop below can be reached even
		// when the literal set misses, so neither set may still be null at that point.
		if (uvmClasses == null) {
			initUvmClassNames();
		}

		if (uvmPortPatterns == null) {
			initUvmPortPatterns();
		}

		// The literal set is checked first so that exact hits return without running any regular
		// expression.
		if (uvmClasses.contains(name)) {
			return true;
		}

		for (String pattern : uvmPortPatterns) {
			// String.matches needs the whole name to match the regular expression, not just a part
			// of it. Each call compiles the pattern again, so this loop costs one compile per
			// pattern for every name that is not in the literal set. A null name throws here, but
			// only after the literal check has returned false.
			if (name.matches(pattern)) {
				return true;
			}
		}

		// Reached only when the name is neither listed nor matched by any pattern, including the
		// case where the pattern set is empty.
		return false;
	}

	/**
	 * Check whether the given name is a literally documented type.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is documented.
	 */
	public static boolean isDocumentedType(String name) {
		if (uvmMacros == null) {
			initUvmMacroNames();
		}

		return uvmMacros.contains(name);
	}

	/**
	 * Check whether the given name is a literally documented type name or matches
	 * one of the documented name patterns.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is documented or matches a pattern.
	 */
	public static boolean isDocumentedTypeName(String name) {
		// This group is filled by populateDocumentedApi, and the pattern set is filled separately.
		// Both must be non-null before the lookups below.
		if (documentedTypeNames == null) {
			populateDocumentedApi();
		}

		if (uvmConstructorPatterns == null) {
			initConstructorPatterns();
		}

		// The literal set is checked first for the same reason: the pattern loop below only runs
		// for names that are not listed exactly.
		if (documentedTypeNames.contains(name)) {
			return true;
		}

		// The patterns are tried in set iteration order, which is unspecified. This is harmless
		// because the first match returns true and the order does not change the result.
		for (String pattern : uvmConstructorPatterns) {
			if (name.matches(pattern)) {
				return true;
			}
		}

		// Reached only when the name is neither listed nor matched by any pattern, including the
		// case where the pattern set is empty.
		return false;
	}

	/**
	 * Check whether the given name is a documented port.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented port.
	 */
	public static boolean isDocumentedPort(String name) {
		if (exportPorts == null) {
			initExportPorts();
		}

		return exportPorts.contains(name);
	}

	/**
	 * Check whether the given name is a documented task.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented task.
	 */
	public static boolean isDocumentedTask(String name) {
		if (typeNames == null) {
			initTypeNames();
		}

		return typeNames.contains(name);
	}

	/**
	 * Check whether the given name is a documented function.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented function.
	 */
	public static boolean isDocumentedFunction(String name) {
		if (memberNames == null) {
			initMemberNames();
		}

		return memberNames.contains(name);
	}

	/**
	 * Builds the constant set on first use. Every entry carries the "uvm_pkg::" prefix, so a bare
	 * name such as "UVM_HIGH" is not found; the caller must pass the package-qualified form.
	 * Lookups are case-sensitive.
	 */
	private static void initUvmConstants() {
		// The field is assigned before it is filled, so any reader that sees it non-null during
		// this method sees a partial set.
		uvmConstants = new HashSet<String>();
		uvmConstants.add("uvm_pkg::BEGIN_REQ");
		uvmConstants.add("uvm_pkg::BEGIN_RESP");
		uvmConstants.add("uvm_pkg::END_REQ");
		uvmConstants.add("uvm_pkg::END_RESP");
		uvmConstants.add("uvm_pkg::UNINITIALIZED_PHASE");
		uvmConstants.add("uvm_pkg::UVM_ACTIVE");
		uvmConstants.add("uvm_pkg::UVM_ALL_DROPPED");
		uvmConstants.add("uvm_pkg::UVM_BACKDOOR");
		uvmConstants.add("uvm_pkg::UVM_BIG_ENDIAN");
		uvmConstants.add("uvm_pkg::UVM_BIG_FIFO");
		uvmConstants.add("uvm_pkg::UVM_BIN");
		uvmConstants.add("uvm_pkg::UVM_BODY");
		uvmConstants.add("uvm_pkg::UVM_CALL_HOOK");
		uvmConstants.add("uvm_pkg::UVM_CHECK");
		uvmConstants.add("uvm_pkg::UVM_COUNT");
		uvmConstants.add("uvm_pkg::UVM_CREATED");
		uvmConstants.add("uvm_pkg::UVM_CVR_ADDR_MAP");
		uvmConstants.add("uvm_pkg::UVM_CVR_ALL");
		uvmConstants.add("uvm_pkg::UVM_CVR_FIELD_VALS");
		uvmConstants.add("uvm_pkg::UVM_CVR_REG_BITS");
		uvmConstants.add("uvm_pkg::UVM_DEC");
		uvmConstants.add("uvm_pkg::UVM_DEEP");
		uvmConstants.add("uvm_pkg::UVM_DEFAULT_PATH");
		uvmConstants.add("uvm_pkg::UVM_DISPLAY");
		uvmConstants.add("uvm_pkg::UVM_DO_ALL_REG_MEM_TESTS");
		uvmConstants.add("uvm_pkg::UVM_DO_MEM_ACCESS");
		uvmConstants.add("uvm_pkg::UVM_DO_MEM_WALK");
		uvmConstants.add("uvm_pkg::UVM_DO_REG_ACCESS");
		uvmConstants.add("uvm_pkg::UVM_DO_REG_BIT_BASH");
		uvmConstants.add("uvm_pkg::UVM_DO_REG_HW_RESET");
		uvmConstants.add("uvm_pkg::UVM_DO_SHARED_ACCESS");
		uvmConstants.add("uvm_pkg::UVM_DROPPED");
		uvmConstants.add("uvm_pkg::UVM_ENDED");
		uvmConstants.add("uvm_pkg::UVM_ENUM");
		uvmConstants.add("uvm_pkg::UVM_EQ");
		uvmConstants.add("uvm_pkg::UVM_ERROR");
		uvmConstants.add("uvm_pkg::UVM_EXIT");
		uvmConstants.add("uvm_pkg::UVM_EXPORT");
		uvmConstants.add("uvm_pkg::UVM_FATAL");
		uvmConstants.add("uvm_pkg::UVM_FIELD");
		uvmConstants.add("uvm_pkg::UVM_FINISHED");
		uvmConstants.add("uvm_pkg::UVM_FRONTDOOR");
		uvmConstants.add("uvm_pkg::UVM_FULL");
		uvmConstants.add("uvm_pkg::UVM_GT");
		uvmConstants.add("uvm_pkg::UVM_GTE");
		uvmConstants.add("uvm_pkg::UVM_HAS_X");
		uvmConstants.add("uvm_pkg::UVM_HEX");
		uvmConstants.add("uvm_pkg::UVM_HIER");
		uvmConstants.add("uvm_pkg::UVM_HIGH");
		uvmConstants.add("uvm_pkg::UVM_IMPLEMENTATION");
		uvmConstants.add("uvm_pkg::UVM_INFO");
		uvmConstants.add("uvm_pkg::UVM_IS_OK");
		uvmConstants.add("uvm_pkg::UVM_LITTLE_ENDIAN");
		uvmConstants.add("uvm_pkg::UVM_LITTLE_FIFO");
		uvmConstants.add("uvm_pkg::UVM_LOG");
		uvmConstants.add("uvm_pkg::UVM_LOW");
		uvmConstants.add("uvm_pkg::UVM_LT");
		uvmConstants.add("uvm_pkg::UVM_LTE");
		uvmConstants.add("uvm_pkg::UVM_MEDIUM");
		uvmConstants.add("uvm_pkg::UVM_MEM");
		uvmConstants.add("uvm_pkg::UVM_NE");
		uvmConstants.add("uvm_pkg::UVM_NO_ACTION");
		uvmConstants.add("uvm_pkg::UVM_NO_CHECK");
		uvmConstants.add("uvm_pkg::UVM_NO_COVERAGE");
		uvmConstants.add("uvm_pkg::UVM_NO_ENDIAN");
		uvmConstants.add("uvm_pkg::UVM_NO_HIER");
		uvmConstants.add("uvm_pkg::UVM_NONE");
		uvmConstants.add("uvm_pkg::UVM_NOT_OK");
		uvmConstants.add("uvm_pkg::UVM_OCT");
		uvmConstants.add("uvm_pkg::UVM_PASSIVE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_CLEANUP");
		uvmConstants.add("uvm_pkg::UVM_PHASE_DOMAIN");
		uvmConstants.add("uvm_pkg::UVM_PHASE_DONE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_DORMANT");
		uvmConstants.add("uvm_pkg::UVM_PHASE_ENDED");
		uvmConstants.add("uvm_pkg::UVM_PHASE_EXECUTING");
		uvmConstants.add("uvm_pkg::UVM_PHASE_IMP");
		uvmConstants.add("uvm_pkg::UVM_PHASE_JUMPING");
		uvmConstants.add("uvm_pkg::UVM_PHASE_NODE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_READY_TO_END");
		uvmConstants.add("uvm_pkg::UVM_PHASE_SCHEDULE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_SCHEDULED");
		uvmConstants.add("uvm_pkg::UVM_PHASE_STARTED");
		uvmConstants.add("uvm_pkg::UVM_PHASE_SYNCING");
		uvmConstants.add("uvm_pkg::UVM_PHASE_TERMINAL");
		uvmConstants.add("uvm_pkg::UVM_PHASE_UNINITIALIZED");
		uvmConstants.add("uvm_pkg::UVM_PORT");
		uvmConstants.add("uvm_pkg::UVM_POST_BODY");
		uvmConstants.add("uvm_pkg::UVM_POST_START");
		uvmConstants.add("uvm_pkg::UVM_PRE_BODY");
		uvmConstants.add("uvm_pkg::UVM_PRE_START");
		uvmConstants.add("uvm_pkg::UVM_PREDICT");
		uvmConstants.add("uvm_pkg::UVM_PREDICT_DIRECT");
		uvmConstants.add("uvm_pkg::UVM_PREDICT_READ");
		uvmConstants.add("uvm_pkg::UVM_PREDICT_WRITE");
		uvmConstants.add("uvm_pkg::UVM_RAISED");
		uvmConstants.add("uvm_pkg::UVM_READ");
		uvmConstants.add("uvm_pkg::UVM_REAL");
		uvmConstants.add("uvm_pkg::UVM_REAL_DEC");
		uvmConstants.add("uvm_pkg::UVM_REAL_EXP");
		uvmConstants.add("uvm_pkg::UVM_REFERENCE");
		uvmConstants.add("uvm_pkg::UVM_REG");
		uvmConstants.add("uvm_pkg::UVM_RM_RECORD");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_FIFO");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_RANDOM");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_STRICT_FIFO");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_STRICT_RANDOM");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_USER");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_WEIGHTED");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_ITEM");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_RAND");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_RANDC");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_USER");
		uvmConstants.add("uvm_pkg::UVM_SHALLOW");
		uvmConstants.add("uvm_pkg::UVM_STOP");
		uvmConstants.add("uvm_pkg::UVM_STOPPED");
		uvmConstants.add("uvm_pkg::UVM_STRING");
		uvmConstants.add("uvm_pkg::UVM_TIME");
		uvmConstants.add("uvm_pkg::UVM_TLM_ACCEPTED");
		uvmConstants.add("uvm_pkg::UVM_TLM_ADDRESS_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_BURST_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_BYTE_ENABLE_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_COMMAND_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_COMPLETED");
		uvmConstants.add("uvm_pkg::UVM_TLM_GENERIC_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_IGNORE_COMMAND");
		uvmConstants.add("uvm_pkg::UVM_TLM_INCOMPLETE_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_OK_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_READ_COMMAND");
		uvmConstants.add("uvm_pkg::UVM_TLM_UPDATED");
		uvmConstants.add("uvm_pkg::UVM_TLM_WRITE_COMMAND");
		uvmConstants.add("uvm_pkg::UVM_UNFORMAT2");
		uvmConstants.add("uvm_pkg::UVM_UNFORMAT4");
		uvmConstants.add("uvm_pkg::UVM_UNSIGNED");
		uvmConstants.add("uvm_pkg::UVM_WARNING");
		uvmConstants.add("uvm_pkg::UVM_WRITE");
	}

	/**
	 * Each of these static sets is null until its own init method runs, and nothing here shares
	 * state between the sets. The same sets are shared by every user of the class, so they are not
	 * per-instance data.
	 */
	private static Set<String> exactNames;
	private static Set<String> namePatterns;
	private static Set<String> documentedTypes;
	/**
	 * No method shown assigns this set, so it stays null.
	 */
	private static Set<String> documentedMethods;
	private static Set<String> constructorPatterns;

	/**
	 * This fills exactNames with fully qualified class names that are checked by plain string
	 * equality, with no pattern matching. Parameterized classes appear under their base name only,
	 * so a lookup has to drop any parameter list before checking.
	 */
	private static void initUvmClassNames() {
		// Each call builds a new set and replaces the field, so calling this method again discards
		// anything another caller added to the old set. Until the method has run, the field is
		// null, and any lookup against it throws NullPointerException.
		exactNames = new HashSet<>();
		// Names are fully qualified with the "uvm_pkg::" prefix. A check against this set only
		// succeeds for a name built the same way, so "uvm_agent" alone does not match.
		exactNames.add("uvm_pkg::uvm_agent");
		exactNames.add("uvm_pkg::uvm_algorithmic_comparator");
		exactNames.add("uvm_pkg::uvm_analysis_export");
		exactNames.add("uvm_pkg::uvm_analysis_imp");
		exactNames.add("uvm_pkg::uvm_analysis_port");
		exactNames.add("uvm_pkg::uvm_barrier");
		exactNames.add("uvm_pkg::uvm_bottom_up_visitor_adapter");
		exactNames.add("uvm_pkg::uvm_bottomup_phase");
		exactNames.add("uvm_pkg::uvm_build_phase");
		exactNames.add("uvm_pkg::uvm_built_in_clone");
		exactNames.add("uvm_pkg::uvm_built_in_comp");
		exactNames.add("uvm_pkg::uvm_built_in_converter");
		exactNames.add("uvm_pkg::uvm_built_in_pair");
		exactNames.add("uvm_pkg::uvm_by_level_visitor_adapter");
		exactNames.add("uvm_pkg::uvm_callback");
		exactNames.add("uvm_pkg::uvm_callback_iter");
		exactNames.add("uvm_pkg::uvm_callbacks");
		exactNames.add("uvm_pkg::uvm_cause_effect_link");
		exactNames.add("uvm_pkg::uvm_check_phase");
		exactNames.add("uvm_pkg::uvm_class_clone");
		exactNames.add("uvm_pkg::uvm_class_comp");
		exactNames.add("uvm_pkg::uvm_class_converter");
		exactNames.add("uvm_pkg::uvm_class_pair");
		exactNames.add("uvm_pkg::uvm_cmdline_processor");
		exactNames.add("uvm_pkg::uvm_comparer");
		exactNames.add("uvm_pkg::uvm_component");
		exactNames.add("uvm_pkg::uvm_component_name_check_visitor");
		exactNames.add("uvm_pkg::uvm_component_proxy");
		exactNames.add("uvm_pkg::uvm_component_registry");
		exactNames.add("uvm_pkg::uvm_config_db");
		exactNames.add("uvm_pkg::uvm_config_db_options");
		exactNames.add("uvm_pkg::uvm_configure_phase");
		exactNames.add("uvm_pkg::uvm_connect_phase");
		exactNames.add("uvm_pkg::uvm_coreservice_t");
		exactNames.add("uvm_pkg::uvm_default_coreservice_t");
		exactNames.add("uvm_pkg::uvm_default_factory");
		exactNames.add("uvm_pkg::uvm_default_report_server");
		exactNames.add("uvm_pkg::uvm_domain");
		exactNames.add("uvm_pkg::uvm_driver");
		exactNames.add("uvm_pkg::uvm_end_of_elaboration_phase");
		exactNames.add("uvm_pkg::uvm_enum_wrapper");
		exactNames.add("uvm_pkg::uvm_env");
		exactNames.add("uvm_pkg::uvm_event");
		exactNames.add("uvm_pkg::uvm_event_base");
		exactNames.add("uvm_pkg::uvm_event_callback");
		exactNames.add("uvm_pkg::uvm_extract_phase");
		exactNames.add("uvm_pkg::uvm_factory");
		exactNames.add("uvm_pkg::uvm_final_phase");
		exactNames.add("uvm_pkg::uvm_get_to_lock_dap");
		exactNames.add("uvm_pkg::uvm_hdl_path_concat");
		exactNames.add("uvm_pkg::uvm_heartbeat");
		exactNames.add("uvm_pkg::uvm_in_order_built_in_comparator");
		exactNames.add("uvm_pkg::uvm_in_order_class_comparator");
		exactNames.add("uvm_pkg::uvm_in_order_comparator");
		exactNames.add("uvm_pkg::uvm_line_printer");
		exactNames.add("uvm_pkg::uvm_link_base");
		exactNames.add("uvm_pkg::uvm_main_phase");
		exactNames.add("uvm_pkg::uvm_mem");
		exactNames.add("uvm_pkg::uvm_mem_access_seq");
		exactNames.add("uvm_pkg::uvm_mem_mam");
		exactNames.add("uvm_pkg::uvm_mem_mam_cfg");
		exactNames.add("uvm_pkg::uvm_mem_mam_policy");
		exactNames.add("uvm_pkg::uvm_mem_region");
		exactNames.add("uvm_pkg::uvm_mem_shared_access_seq");
		exactNames.add("uvm_pkg::uvm_mem_single_access_seq");
		exactNames.add("uvm_pkg::uvm_mem_single_walk_seq");
		exactNames.add("uvm_pkg::uvm_mem_walk_seq");
		exactNames.add("uvm_pkg::uvm_monitor");
		exactNames.add("uvm_pkg::uvm_object");
		exactNames.add("uvm_pkg::uvm_object_registry");
		exactNames.add("uvm_pkg::uvm_object_string_pool");
		exactNames.add("uvm_pkg::uvm_object_wrapper");
		exactNames.add("uvm_pkg::uvm_objection");
		exactNames.add("uvm_pkg::uvm_objection_callback");
		exactNames.add("uvm_pkg::uvm_packer");
		exactNames.add("uvm_pkg::uvm_parent_child_link");
		exactNames.add("uvm_pkg::uvm_phase");
		exactNames.add("uvm_pkg::uvm_phase_cb");
		exactNames.add("uvm_pkg::uvm_phase_state_change");
		exactNames.add("uvm_pkg::uvm_pool");
		exactNames.add("uvm_pkg::uvm_port_base");
		exactNames.add("uvm_pkg::uvm_port_component");
		exactNames.add("uvm_pkg::uvm_port_component_base");
		exactNames.add("uvm_pkg::uvm_post_configure_phase");
		exactNames.add("uvm_pkg::uvm_post_main_phase");
		exactNames.add("uvm_pkg::uvm_post_reset_phase");
		exactNames.add("uvm_pkg::uvm_post_shutdown_phase");
		exactNames.add("uvm_pkg::uvm_pre_configure_phase");
		exactNames.add("uvm_pkg::uvm_pre_main_phase");
		exactNames.add("uvm_pkg::uvm_pre_reset_phase");
		exactNames.add("uvm_pkg::uvm_pre_shutdown_phase");
		exactNames.add("uvm_pkg::uvm_printer");
		exactNames.add("uvm_pkg::uvm_printer_knobs");
		exactNames.add("uvm_pkg::uvm_push_driver");
		exactNames.add("uvm_pkg::uvm_push_sequencer");
		exactNames.add("uvm_pkg::uvm_queue");
		exactNames.add("uvm_pkg::uvm_random_stimulus");
		exactNames.add("uvm_pkg::uvm_recorder");
		exactNames.add("uvm_pkg::uvm_reg");
		exactNames.add("uvm_pkg::uvm_reg_access_seq");
		exactNames.add("uvm_pkg::uvm_reg_adapter");
		exactNames.add("uvm_pkg::uvm_reg_backdoor");
		exactNames.add("uvm_pkg::uvm_reg_bit_bash_seq");
		exactNames.add("uvm_pkg::uvm_reg_block");
		exactNames.add("uvm_pkg::uvm_reg_cbs");
		exactNames.add("uvm_pkg::uvm_reg_field");
		exactNames.add("uvm_pkg::uvm_reg_fifo");
		exactNames.add("uvm_pkg::uvm_reg_file");
		exactNames.add("uvm_pkg::uvm_reg_frontdoor");
		exactNames.add("uvm_pkg::uvm_reg_hw_reset_seq");
		exactNames.add("uvm_pkg::uvm_reg_indirect_data");
		exactNames.add("uvm_pkg::uvm_reg_item");
		exactNames.add("uvm_pkg::uvm_reg_map");
		exactNames.add("uvm_pkg::uvm_reg_mem_access_seq");
		exactNames.add("uvm_pkg::uvm_reg_mem_built_in_seq");
		exactNames.add("uvm_pkg::uvm_reg_mem_hdl_paths_seq");
		exactNames.add("uvm_pkg::uvm_reg_mem_shared_access_seq");
		exactNames.add("uvm_pkg::uvm_reg_predictor");
		exactNames.add("uvm_pkg::uvm_reg_read_only_cbs");
		exactNames.add("uvm_pkg::uvm_reg_sequence");
		exactNames.add("uvm_pkg::uvm_reg_shared_access_seq");
		exactNames.add("uvm_pkg::uvm_reg_single_access_seq");
		exactNames.add("uvm_pkg::uvm_reg_single_bit_bash_seq");
		exactNames.add("uvm_pkg::uvm_reg_tlm_adapter");
		exactNames.add("uvm_pkg::uvm_reg_transaction_order_policy");
		exactNames.add("uvm_pkg::uvm_reg_write_only_cbs");
		exactNames.add("uvm_pkg::uvm_related_link");
		exactNames.add("uvm_pkg::uvm_report_catcher");
		exactNames.add("uvm_pkg::uvm_report_handler");
		exactNames.add("uvm_pkg::uvm_report_message");
		exactNames.add("uvm_pkg::uvm_report_message_element_base");
		exactNames.add("uvm_pkg::uvm_report_message_element_container");
		exactNames.add("uvm_pkg::uvm_report_message_int_element");
		exactNames.add("uvm_pkg::uvm_report_message_object_element");
		exactNames.add("uvm_pkg::uvm_report_message_string_element");
		exactNames.add("uvm_pkg::uvm_report_object");
		exactNames.add("uvm_pkg::uvm_report_phase");
		exactNames.add("uvm_pkg::uvm_report_server");
		exactNames.add("uvm_pkg::uvm_reset_phase");
		exactNames.add("uvm_pkg::uvm_resource");
		exactNames.add("uvm_pkg::uvm_resource_base");
		exactNames.add("uvm_pkg::uvm_resource_db");
		exactNames.add("uvm_pkg::uvm_resource_db_options");
		exactNames.add("uvm_pkg::uvm_resource_options");
		exactNames.add("uvm_pkg::uvm_resource_pool");
		exactNames.add("uvm_pkg::uvm_resource_types");
		exactNames.add("uvm_pkg::uvm_root");
		exactNames.add("uvm_pkg::uvm_run_phase");
		exactNames.add("uvm_pkg::uvm_scoreboard");
		exactNames.add("uvm_pkg::uvm_seq_item_pull_export");
		exactNames.add("uvm_pkg::uvm_seq_item_pull_imp");
		exactNames.add("uvm_pkg::uvm_seq_item_pull_port");
		exactNames.add("uvm_pkg::uvm_sequence");
		exactNames.add("uvm_pkg::uvm_sequence_base");
		exactNames.add("uvm_pkg::uvm_sequence_item");
		exactNames.add("uvm_pkg::uvm_sequence_library");
		exactNames.add("uvm_pkg::uvm_sequence_library_cfg");
		exactNames.add("uvm_pkg::uvm_sequencer");
		exactNames.add("uvm_pkg::uvm_sequencer_base");
		exactNames.add("uvm_pkg::uvm_sequencer_param_base");
		exactNames.add("uvm_pkg::uvm_set_before_get_dap");
		exactNames.add("uvm_pkg::uvm_set_get_dap_base");
		exactNames.add("uvm_pkg::uvm_shutdown_phase");
		exactNames.add("uvm_pkg::uvm_simple_lock_dap");
		exactNames.add("uvm_pkg::uvm_sqr_if_base");
		exactNames.add("uvm_pkg::uvm_start_of_simulation_phase");
		exactNames.add("uvm_pkg::uvm_structure_proxy");
		exactNames.add("uvm_pkg::uvm_subscriber");
		exactNames.add("uvm_pkg::uvm_table_printer");
		exactNames.add("uvm_pkg::uvm_task_phase");
		exactNames.add("uvm_pkg::uvm_test");
		exactNames.add("uvm_pkg::uvm_text_recorder");
		exactNames.add("uvm_pkg::uvm_text_tr_database");
		exactNames.add("uvm_pkg::uvm_text_tr_stream");
		exactNames.add("uvm_pkg::uvm_tlm_analysis_fifo");
		exactNames.add("uvm_pkg::uvm_tlm_b_initiator_socket");
		exactNames.add("uvm_pkg::uvm_tlm_b_initiator_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_b_passthrough_initiator_socket");
		exactNames.add("uvm_pkg::uvm_tlm_b_passthrough_initiator_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_b_passthrough_target_socket");
		exactNames.add("uvm_pkg::uvm_tlm_b_passthrough_target_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_b_target_socket");
		exactNames.add("uvm_pkg::uvm_tlm_b_target_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_b_transport_export");
		exactNames.add("uvm_pkg::uvm_tlm_b_transport_imp");
		exactNames.add("uvm_pkg::uvm_tlm_b_transport_port");
		exactNames.add("uvm_pkg::uvm_tlm_extension");
		exactNames.add("uvm_pkg::uvm_tlm_extension_base");
		exactNames.add("uvm_pkg::uvm_tlm_fifo");
		exactNames.add("uvm_pkg::uvm_tlm_fifo_base");
		exactNames.add("uvm_pkg::uvm_tlm_generic_payload");
		exactNames.add("uvm_pkg::uvm_tlm_if");
		exactNames.add("uvm_pkg::uvm_tlm_if_base");
		exactNames.add("uvm_pkg::uvm_tlm_nb_initiator_socket");
		exactNames.add("uvm_pkg::uvm_tlm_nb_initiator_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_nb_passthrough_initiator_socket");
		exactNames.add("uvm_pkg::uvm_tlm_nb_passthrough_initiator_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_nb_passthrough_target_socket");
		exactNames.add("uvm_pkg::uvm_tlm_nb_passthrough_target_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_nb_target_socket");
		exactNames.add("uvm_pkg::uvm_tlm_nb_target_socket_base");
		exactNames.add("uvm_pkg::uvm_tlm_nb_transport_bw_export");
		exactNames.add("uvm_pkg::uvm_tlm_nb_transport_bw_imp");
		exactNames.add("uvm_pkg::uvm_tlm_nb_transport_bw_port");
		exactNames.add("uvm_pkg::uvm_tlm_nb_transport_fw_export");
		exactNames.add("uvm_pkg::uvm_tlm_nb_transport_fw_imp");
		exactNames.add("uvm_pkg::uvm_tlm_nb_transport_fw_port");
		exactNames.add("uvm_pkg::uvm_tlm_req_rsp_channel");
		exactNames.add("uvm_pkg::uvm_tlm_time");
		exactNames.add("uvm_pkg::uvm_tlm_transport_channel");
		exactNames.add("uvm_pkg::uvm_top_down_visitor_adapter");
		exactNames.add("uvm_pkg::uvm_topdown_phase");
		exactNames.add("uvm_pkg::uvm_tr_database");
		exactNames.add("uvm_pkg::uvm_tr_stream");
		exactNames.add("uvm_pkg::uvm_transaction");
		exactNames.add("uvm_pkg::uvm_tree_printer");
		exactNames.add("uvm_pkg::uvm_utils");
		exactNames.add("uvm_pkg::uvm_visitor");
		exactNames.add("uvm_pkg::uvm_visitor_adapter");
		exactNames.add("uvm_pkg::uvm_void");
		exactNames.add("uvm_pkg::uvm_vreg");
		exactNames.add("uvm_pkg::uvm_vreg_cbs");
		exactNames.add("uvm_pkg::uvm_vreg_field");
	}

	/**
	 * This fills namePatterns with regular expressions for class names that end in _export, _imp
	 * or _port. The explicit entries in exactNames and these patterns overlap, so a name can be
	 * accepted by both.
	 */
	private static void initUvmPortPatterns() {
		// The set is replaced rather than cleared, so a reference to the previous set obtained
		// elsewhere keeps its old contents.
		namePatterns = new HashSet<>();
		// These entries are regular expression source text, not literal names. The ".*" lets one
		// pattern cover every port-like class, such as "uvm_pkg::uvm_analysis_export" or
		// "uvm_pkg::uvm_tlm_nb_transport_bw_export". Unless a caller anchors or quotes them, a dot
		// in an added pattern means any character.
		namePatterns.add("uvm_pkg::uvm_.*_export");
		// Adding the same string to a HashSet a second time leaves the set unchanged, so this line
		// and the other repeated patterns add no extra entries. The set holds three patterns in
		// all.
		namePatterns.add("uvm_pkg::uvm_.*_export");
		namePatterns.add("uvm_pkg::uvm_.*_imp");
		namePatterns.add("uvm_pkg::uvm_.*_imp");
		namePatterns.add("uvm_pkg::uvm_.*_port");
		namePatterns.add("uvm_pkg::uvm_.*_port");
	}

	/**
	 * This fills documentedTypes with the macro names that count as documented. The list is kept
	 * alphabetical, apart from the version defines appended at the end.
	 */
	private static void initUvmMacroNames() {
		// Despite the field name, this set holds preprocessor macro and define names, without the
		// leading backtick and without a package prefix. That differs from the "uvm_pkg::"
		// qualified class names in exactNames, so a lookup must strip the backtick and must not
		// qualify the name.
		documentedTypes = new HashSet<>();
		documentedTypes.add("uvm_add_to_sequence_library");
		documentedTypes.add("uvm_analysis_imp_decl");
		documentedTypes.add("uvm_blocking_get_imp_decl");
		documentedTypes.add("uvm_blocking_get_peek_imp_decl");
		documentedTypes.add("uvm_blocking_master_imp_decl");
		documentedTypes.add("uvm_blocking_peek_imp_decl");
		documentedTypes.add("uvm_blocking_put_imp_decl");
		documentedTypes.add("uvm_blocking_slave_imp_decl");
		documentedTypes.add("uvm_blocking_transport_imp_decl");
		documentedTypes.add("uvm_component_end");
		documentedTypes.add("uvm_component_param_utils");
		documentedTypes.add("uvm_component_param_utils_begin");
		documentedTypes.add("uvm_component_registry");
		documentedTypes.add("uvm_component_utils");
		documentedTypes.add("uvm_component_utils_begin");
		documentedTypes.add("uvm_create");
		documentedTypes.add("uvm_create_on");
		documentedTypes.add("uvm_declare_p_sequencer");
		// Upper-case names such as this one are added alongside the lower-case macros. String
		// comparison in a HashSet is case-sensitive, so "UVM_DEFAULT_TIMEOUT" and
		// "uvm_default_timeout" are distinct keys, and each spelling is found only as written.
		documentedTypes.add("UVM_DEFAULT_TIMEOUT");
		documentedTypes.add("uvm_do");
		documentedTypes.add("uvm_do_callbacks");
		documentedTypes.add("uvm_do_callbacks_exit_on");
		documentedTypes.add("uvm_do_obj_callbacks");
		documentedTypes.add("uvm_do_obj_callbacks_exit_on");
		documentedTypes.add("uvm_do_on");
		documentedTypes.add("uvm_do_on_pri");
		documentedTypes.add("uvm_do_on_pri_with");
		documentedTypes.add("uvm_do_on_with");
		documentedTypes.add("uvm_do_pri");
		documentedTypes.add("uvm_do_pri_with");
		documentedTypes.add("uvm_do_with");
		documentedTypes.add("uvm_error");
		documentedTypes.add("uvm_error_begin");
		documentedTypes.add("uvm_error_context");
		documentedTypes.add("uvm_error_context_begin");
		documentedTypes.add("uvm_error_context_end");
		documentedTypes.add("uvm_error_end");
		documentedTypes.add("uvm_fatal");
		documentedTypes.add("uvm_fatal_begin");
		documentedTypes.add("uvm_fatal_context");
		documentedTypes.add("uvm_fatal_context_begin");
		documentedTypes.add("uvm_fatal_context_end");
		documentedTypes.add("uvm_fatal_end");
		documentedTypes.add("uvm_field_aa_int_byte");
		documentedTypes.add("uvm_field_aa_int_byte_unsigned");
		documentedTypes.add("uvm_field_aa_int_enumkey");
		documentedTypes.add("uvm_field_aa_int_int");
		documentedTypes.add("uvm_field_aa_int_int_unsigned");
		documentedTypes.add("uvm_field_aa_int_integer");
		documentedTypes.add("uvm_field_aa_int_integer_unsigned");
		documentedTypes.add("uvm_field_aa_int_key");
		documentedTypes.add("uvm_field_aa_int_longint");
		documentedTypes.add("uvm_field_aa_int_longint_unsigned");
		documentedTypes.add("uvm_field_aa_int_shortint");
		documentedTypes.add("uvm_field_aa_int_shortint_unsigned");
		documentedTypes.add("uvm_field_aa_int_string");
		documentedTypes.add("uvm_field_aa_object_int");
		documentedTypes.add("uvm_field_aa_object_string");
		documentedTypes.add("uvm_field_aa_string_string");
		documentedTypes.add("uvm_field_array_enum");
		documentedTypes.add("uvm_field_array_int");
		documentedTypes.add("uvm_field_array_object");
		documentedTypes.add("uvm_field_array_string");
		documentedTypes.add("uvm_field_enum");
		documentedTypes.add("uvm_field_event");
		documentedTypes.add("uvm_field_int");
		documentedTypes.add("uvm_field_object");
		documentedTypes.add("uvm_field_queue_enum");
		documentedTypes.add("uvm_field_queue_int");
		documentedTypes.add("uvm_field_queue_object");
		documentedTypes.add("uvm_field_queue_string");
		documentedTypes.add("uvm_field_real");
		documentedTypes.add("uvm_field_sarray_enum");
		documentedTypes.add("uvm_field_sarray_int");
		documentedTypes.add("uvm_field_sarray_object");
		documentedTypes.add("uvm_field_sarray_string");
		documentedTypes.add("uvm_field_string");
		documentedTypes.add("uvm_field_utils_begin");
		documentedTypes.add("uvm_field_utils_end");
		documentedTypes.add("uvm_get_imp_decl");
		documentedTypes.add("uvm_get_peek_imp_decl");
		documentedTypes.add("uvm_info");
		documentedTypes.add("uvm_info_begin");
		documentedTypes.add("uvm_info_context");
		documentedTypes.add("uvm_info_context_begin");
		documentedTypes.add("uvm_info_context_end");
		documentedTypes.add("uvm_info_end");
		documentedTypes.add("uvm_master_imp_decl");
		documentedTypes.add("UVM_MAX_STREAMBITS");
		documentedTypes.add("uvm_message_add_int");
		documentedTypes.add("uvm_message_add_object");
		documentedTypes.add("uvm_message_add_string");
		documentedTypes.add("uvm_message_add_tag");
		documentedTypes.add("uvm_nonblocking_get_imp_decl");
		documentedTypes.add("uvm_nonblocking_get_peek_imp_decl");
		documentedTypes.add("uvm_nonblocking_master_imp_decl");
		documentedTypes.add("uvm_nonblocking_peek_imp_decl");
		documentedTypes.add("uvm_nonblocking_put_imp_decl");
		documentedTypes.add("uvm_nonblocking_slave_imp_decl");
		documentedTypes.add("uvm_nonblocking_transport_imp_decl");
		documentedTypes.add("uvm_object_param_utils");
		documentedTypes.add("uvm_object_param_utils_begin");
		documentedTypes.add("uvm_object_registry");
		documentedTypes.add("uvm_object_utils");
		documentedTypes.add("uvm_object_utils_begin");
		documentedTypes.add("uvm_object_utils_end");
		documentedTypes.add("uvm_pack_array");
		documentedTypes.add("uvm_pack_arrayN");
		documentedTypes.add("uvm_pack_enum");
		documentedTypes.add("uvm_pack_enumN");
		documentedTypes.add("uvm_pack_int");
		documentedTypes.add("uvm_pack_intN");
		documentedTypes.add("uvm_pack_queue");
		documentedTypes.add("uvm_pack_queueN");
		documentedTypes.add("uvm_pack_real");
		documentedTypes.add("uvm_pack_sarray");
		documentedTypes.add("uvm_pack_sarrayN");
		documentedTypes.add("uvm_pack_string");
		documentedTypes.add("UVM_PACKER_MAX_BYTES");
		documentedTypes.add("uvm_peek_imp_decl");
		documentedTypes.add("uvm_put_imp_decl");
		documentedTypes.add("uvm_rand_send");
		documentedTypes.add("uvm_rand_send_pri");
		documentedTypes.add("uvm_rand_send_pri_with");
		documentedTypes.add("uvm_rand_send_with");
		documentedTypes.add("uvm_record_attribute");
		documentedTypes.add("uvm_record_field");
		documentedTypes.add("uvm_record_int");
		documentedTypes.add("uvm_record_real");
		documentedTypes.add("uvm_record_string");
		documentedTypes.add("uvm_record_time");
		documentedTypes.add("UVM_REG_ADDR_WIDTH");
		documentedTypes.add("UVM_REG_BYTENABLE_WIDTH");
		documentedTypes.add("UVM_REG_CVR_WIDTH");
		documentedTypes.add("UVM_REG_DATA_WIDTH");
		documentedTypes.add("uvm_register_cb");
		documentedTypes.add("uvm_send");
		documentedTypes.add("uvm_send_pri");
		documentedTypes.add("uvm_sequence_library_utils");
		documentedTypes.add("uvm_set_super_type");
		documentedTypes.add("uvm_slave_imp_decl");
		documentedTypes.add("UVM_TLM_B_MASK");
		documentedTypes.add("UVM_TLM_B_TRANSPORT_IMP");
		documentedTypes.add("UVM_TLM_FUNCTION_ERROR");
		documentedTypes.add("UVM_TLM_NB_BW_MASK");
		documentedTypes.add("UVM_TLM_NB_FW_MASK");
		documentedTypes.add("UVM_TLM_NB_TRANSPORT_BW_IMP");
		documentedTypes.add("UVM_TLM_NB_TRANSPORT_FW_IMP");
		documentedTypes.add("UVM_TLM_TASK_ERROR");
		documentedTypes.add("uvm_transport_imp_decl");
		documentedTypes.add("uvm_unpack_array");
		documentedTypes.add("uvm_unpack_arrayN");
		documentedTypes.add("uvm_unpack_enum");
		documentedTypes.add("uvm_unpack_enumN");
		documentedTypes.add("uvm_unpack_int");
		documentedTypes.add("uvm_unpack_intN");
		documentedTypes.add("uvm_unpack_queue");
		documentedTypes.add("uvm_unpack_queueN");
		documentedTypes.add("uvm_unpack_real");
		documentedTypes.add("uvm_unpack_sarray");
		documentedTypes.add("uvm_unpack_sarrayN");
		documentedTypes.add("uvm_unpack_string");
		documentedTypes.add("uvm_warning");
		documentedTypes.add("uvm_warning_begin");
		documentedTypes.add("uvm_warning_context");
		documentedTypes.add("uvm_warning_context_begin");
		documentedTypes.add("uvm_warning_context_end");
		documentedTypes.add("uvm_warning_end");
		// The revision and version defines below are kept in the same set as the function-like
		// macros. A lookup therefore cannot tell a value define from a macro that takes arguments.
		documentedTypes.add("UVM_FIX_REV");
		documentedTypes.add("UVM_MAJOR_REV");
		documentedTypes.add("UVM_MAJOR_REV_1");
		documentedTypes.add("UVM_MINOR_REV");
		documentedTypes.add("UVM_MINOR_REV_2");
		documentedTypes.add("UVM_NAME");
		documentedTypes.add("UVM_POST_VERSION_1_1");
		// This name is already in the set from an earlier line, so this add returns false and the
		// set keeps a single entry for it.
		documentedTypes.add("uvm_sequence_library_utils");
		documentedTypes.add("UVM_VERSION_1_2");
		documentedTypes.add("UVM_VERSION_STRING");
	}

	/**
	 * This fills constructorPatterns with regular expressions for qualified constructor names,
	 * written in the form "package::class.new".
	 */
	private static void initConstructorPatterns() {
		constructorPatterns = new HashSet<>();
		// The doubled backslash gives the regex an escaped dot, so it matches a literal "." before
		// "new" rather than any character. For example, "uvm_pkg::uvm_component.new" matches, but
		// "uvm_pkg::uvm_componentXnew" does not, while ".*" may still span any class name and any
		// further dots.
		constructorPatterns.add("uvm_pkg::uvm_.*\\.new");
	}


    /**
     * Every call builds a new set and replaces the old one, so repeated calls do not pile up
     * entries. The field points at the new, still empty set before any entry is added. Any reader
     * running during the fill can therefore see an incomplete set, so this method must finish
     * before the set is read.
     */
    private static void populateDocumentedApi() {
        // A plain HashSet has no locking and no fixed iteration order. Only membership is
        // meaningful, and the order of the add calls below has no effect.
        documentedMethods = new HashSet<String>();
        // The entries are listed alphabetically by method name, with the classes sorted within
        // each name. Keeping that order makes it easy to find an entry and to spot a duplicate.
        // Adding a duplicate string has no effect on the set.
        documentedMethods.add("uvm_pkg::uvm_visitor_adapter.accept");
        documentedMethods.add("uvm_pkg::uvm_component.accept_tr");
        documentedMethods.add("uvm_pkg::uvm_transaction.accept_tr");
        documentedMethods.add("uvm_pkg::uvm_callbacks.add");
        documentedMethods.add("uvm_pkg::uvm_heartbeat.add");
        documentedMethods.add("uvm_pkg::uvm_phase.add");
        documentedMethods.add("uvm_pkg::uvm_pool.add");
        documentedMethods.add("uvm_pkg::uvm_reg_read_only_cbs.add");
        documentedMethods.add("uvm_pkg::uvm_reg_write_only_cbs.add");
        documentedMethods.add("uvm_pkg::uvm_callbacks.add_by_name");
        documentedMethods.add("uvm_pkg::uvm_event.add_callback");
        documentedMethods.add("uvm_pkg::uvm_mem.add_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg.add_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg_block.add_coverage");
        documentedMethods.add("uvm_pkg::uvm_mem.add_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg.add_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_block.add_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_file.add_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_mem.add_hdl_path_slice");
        documentedMethods.add("uvm_pkg::uvm_reg.add_hdl_path_slice");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.add_int");
        documentedMethods.add("uvm_pkg::uvm_report_message.add_int");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.add_int");
        documentedMethods.add("uvm_pkg::uvm_reg_map.add_mem");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.add_object");
        documentedMethods.add("uvm_pkg::uvm_report_message.add_object");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.add_object");
        documentedMethods.add("uvm_pkg::uvm_hdl_path_concat.add_path");
        documentedMethods.add("uvm_pkg::uvm_reg_map.add_reg");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.add_sequence");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.add_sequences");
        documentedMethods.add("uvm_pkg::uvm_hdl_path_concat.add_slice");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.add_string");
        documentedMethods.add("uvm_pkg::uvm_report_message.add_string");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.add_string");
        documentedMethods.add("uvm_pkg::uvm_reg_map.add_submap");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.add_typewide_sequence");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.add_typewide_sequences");
        documentedMethods.add("uvm_pkg::uvm_domain.add_uvm_phases");
        documentedMethods.add("uvm_pkg::uvm_printer.adjust_name");
        documentedMethods.add("uvm_pkg::uvm_component.all_dropped");
        documentedMethods.add("uvm_pkg::uvm_objection.all_dropped");
        documentedMethods.add("uvm_pkg::uvm_objection_callback.all_dropped");
        documentedMethods.add("uvm_pkg::uvm_vreg.allocate");
        documentedMethods.add("uvm_pkg::uvm_component.apply_config_settings");
        documentedMethods.add("uvm_pkg::uvm_tlm_if.b_transport");
        documentedMethods.add("uvm_pkg::uvm_reg_map.backdoor");
        documentedMethods.add("uvm_pkg::uvm_mem.backdoor_read");
        documentedMethods.add("uvm_pkg::uvm_reg.backdoor_read");
        documentedMethods.add("uvm_pkg::uvm_mem.backdoor_read_func");
        documentedMethods.add("uvm_pkg::uvm_reg.backdoor_read_func");
        documentedMethods.add("uvm_pkg::uvm_reg.backdoor_watch");
        documentedMethods.add("uvm_pkg::uvm_mem.backdoor_write");
        documentedMethods.add("uvm_pkg::uvm_reg.backdoor_write");
        documentedMethods.add("uvm_pkg::uvm_component.begin_child_tr");
        documentedMethods.add("uvm_pkg::uvm_transaction.begin_child_tr");
        documentedMethods.add("uvm_pkg::uvm_component.begin_tr");
        documentedMethods.add("uvm_pkg::uvm_transaction.begin_tr");
        documentedMethods.add("uvm_pkg::uvm_visitor.begin_v");
        documentedMethods.add("uvm_pkg::uvm_mem_access_seq.body");
        documentedMethods.add("uvm_pkg::uvm_mem_single_walk_seq.body");
        documentedMethods.add("uvm_pkg::uvm_mem_walk_seq.body");
        documentedMethods.add("uvm_pkg::uvm_reg_access_seq.body");
        documentedMethods.add("uvm_pkg::uvm_reg_bit_bash_seq.body");
        documentedMethods.add("uvm_pkg::uvm_reg_mem_built_in_seq.body");
        documentedMethods.add("uvm_pkg::uvm_reg_mem_shared_access_seq.body");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.body");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.body");
        documentedMethods.add("uvm_pkg::uvm_mem.build_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg.build_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg_block.build_coverage");
        documentedMethods.add("uvm_pkg::uvm_component.build_phase");
        documentedMethods.add("uvm_pkg::uvm_mem.burst_read");
        documentedMethods.add("uvm_pkg::uvm_mem_region.burst_read");
        documentedMethods.add("uvm_pkg::uvm_mem.burst_write");
        documentedMethods.add("uvm_pkg::uvm_mem_region.burst_write");
        documentedMethods.add("uvm_pkg::uvm_reg_adapter.bus2reg");
        documentedMethods.add("uvm_pkg::uvm_reg_tlm_adapter.bus2reg");
        documentedMethods.add("uvm_pkg::uvm_callback.callback_mode");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.can_get");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.can_peek");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.can_put");
        documentedMethods.add("uvm_pkg::uvm_barrier.cancel");
        documentedMethods.add("uvm_pkg::uvm_event_base.cancel");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.capacity");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.catch");
        documentedMethods.add("uvm_pkg::uvm_component.check_config_usage");
        documentedMethods.add("uvm_pkg::uvm_reg_block.check_data_width");
        documentedMethods.add("uvm_pkg::uvm_component.check_phase");
        documentedMethods.add("uvm_pkg::uvm_reg_predictor.check_phase");
        documentedMethods.add("uvm_pkg::uvm_objection.clear");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.clear_extension");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.clear_extensions");
        documentedMethods.add("uvm_pkg::uvm_mem.clear_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg.clear_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_block.clear_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_file.clear_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.clear_response_queue");
        documentedMethods.add("uvm_pkg::uvm_object.clone");
        documentedMethods.add("uvm_pkg::uvm_recorder.close");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.close");
        documentedMethods.add("uvm_pkg::uvm_tr_database.close_db");
        documentedMethods.add("uvm_pkg::uvm_object.compare");
        documentedMethods.add("uvm_pkg::uvm_comparer.compare_field");
        documentedMethods.add("uvm_pkg::uvm_comparer.compare_field_int");
        documentedMethods.add("uvm_pkg::uvm_comparer.compare_field_real");
        documentedMethods.add("uvm_pkg::uvm_comparer.compare_object");
        documentedMethods.add("uvm_pkg::uvm_comparer.compare_string");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.compose_report_message");
        documentedMethods.add("uvm_pkg::uvm_report_server.compose_report_message");
        documentedMethods.add("uvm_pkg::uvm_mem.configure");
        documentedMethods.add("uvm_pkg::uvm_reg.configure");
        documentedMethods.add("uvm_pkg::uvm_reg_block.configure");
        documentedMethods.add("uvm_pkg::uvm_reg_field.configure");
        documentedMethods.add("uvm_pkg::uvm_reg_file.configure");
        documentedMethods.add("uvm_pkg::uvm_reg_indirect_data.configure");
        documentedMethods.add("uvm_pkg::uvm_reg_map.configure");
        documentedMethods.add("uvm_pkg::uvm_vreg.configure");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.configure");
        documentedMethods.add("uvm_pkg::uvm_component.configure_phase");
        documentedMethods.add("uvm_pkg::uvm_port_base.connect");
        documentedMethods.add("uvm_pkg::uvm_tlm_nb_passthrough_target_socket.connect");
        documentedMethods.add("uvm_pkg::uvm_tlm_nb_target_socket.connect");
        // These entries use "Connect" with a capital letter, while the ones above use "connect".
        // Because matching is case-sensitive, both spellings are separate keys, and each matches
        // only a name spelled exactly the same way.
        documentedMethods.add("uvm_pkg::uvm_tlm_b_initiator_socket.Connect");
        documentedMethods.add("uvm_pkg::uvm_tlm_b_target_socket.Connect");
        documentedMethods.add("uvm_pkg::uvm_tlm_nb_initiator_socket.Connect");
        documentedMethods.add("uvm_pkg::uvm_component.connect_phase");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.convert2string");
        documentedMethods.add("uvm_pkg::uvm_object.convert2string");
        documentedMethods.add("uvm_pkg::uvm_reg_item.convert2string");
        documentedMethods.add("uvm_pkg::uvm_object.copy");
        documentedMethods.add("uvm_pkg::uvm_component_registry.create");
        documentedMethods.add("uvm_pkg::uvm_object.create");
        documentedMethods.add("uvm_pkg::uvm_object_registry.create");
        documentedMethods.add("uvm_pkg::uvm_tlm_extension_base.create");
        documentedMethods.add("uvm_pkg::uvm_component.create_component");
        documentedMethods.add("uvm_pkg::uvm_component_registry.create_component");
        documentedMethods.add("uvm_pkg::uvm_object_wrapper.create_component");
        documentedMethods.add("uvm_pkg::uvm_default_factory.create_component_by_name");
        documentedMethods.add("uvm_pkg::uvm_factory.create_component_by_name");
        documentedMethods.add("uvm_pkg::uvm_default_factory.create_component_by_type");
        documentedMethods.add("uvm_pkg::uvm_factory.create_component_by_type");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.create_item");
        documentedMethods.add("uvm_pkg::uvm_reg_block.create_map");
        documentedMethods.add("uvm_pkg::uvm_component.create_object");
        documentedMethods.add("uvm_pkg::uvm_object_registry.create_object");
        documentedMethods.add("uvm_pkg::uvm_object_wrapper.create_object");
        documentedMethods.add("uvm_pkg::uvm_default_factory.create_object_by_name");
        documentedMethods.add("uvm_pkg::uvm_factory.create_object_by_name");
        documentedMethods.add("uvm_pkg::uvm_default_factory.create_object_by_type");
        documentedMethods.add("uvm_pkg::uvm_factory.create_object_by_type");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.current_grabber");
        documentedMethods.add("uvm_pkg::debug_connected_to.current_grabber");
        documentedMethods.add("uvm_pkg::uvm_port_base.current_grabber");
        documentedMethods.add("uvm_pkg::uvm_default_factory.debug_create_by_name");
        documentedMethods.add("uvm_pkg::uvm_factory.debug_create_by_name");
        documentedMethods.add("uvm_pkg::uvm_default_factory.debug_create_by_type");
        documentedMethods.add("uvm_pkg::uvm_factory.debug_create_by_type");
        documentedMethods.add("uvm_pkg::uvm_port_base.debug_provided_to");
        documentedMethods.add("uvm_pkg::uvm_reg_cbs.decode");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.decr");
        documentedMethods.add("uvm_pkg::uvm_reg_field.define_access");
        documentedMethods.add("uvm_pkg::uvm_component.define_domain");
        documentedMethods.add("uvm_pkg::uvm_callbacks.delete");
        documentedMethods.add("uvm_pkg::uvm_object_string_pool.delete");
        documentedMethods.add("uvm_pkg::uvm_pool.delete");
        documentedMethods.add("uvm_pkg::uvm_queue.delete");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.delete");
        documentedMethods.add("uvm_pkg::uvm_callbacks.delete_by_name");
        documentedMethods.add("uvm_pkg::uvm_event.delete_callback");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.delete_elements");
        documentedMethods.add("uvm_pkg::uvm_root.die");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.disable_auto_item_recording");
        documentedMethods.add("uvm_pkg::uvm_transaction.disable_recording");
        documentedMethods.add("uvm_pkg::uvm_callbacks.display");
        documentedMethods.add("uvm_pkg::uvm_objection.display_objections");
        documentedMethods.add("uvm_pkg::uvm_component.do_accept_tr");
        documentedMethods.add("uvm_pkg::uvm_transaction.do_accept_tr");
        documentedMethods.add("uvm_pkg::uvm_component.do_begin_tr");
        documentedMethods.add("uvm_pkg::uvm_transaction.do_begin_tr");
        documentedMethods.add("uvm_pkg::uvm_mem_access_seq.do_block");
        documentedMethods.add("uvm_pkg::uvm_mem_walk_seq.do_block");
        documentedMethods.add("uvm_pkg::uvm_reg_access_seq.do_block");
        documentedMethods.add("uvm_pkg::uvm_reg_bit_bash_seq.do_block");
        documentedMethods.add("uvm_pkg::uvm_reg_hw_reset_seq.do_block");
        documentedMethods.add("uvm_pkg::uvm_reg_mem_shared_access_seq.do_block");
        documentedMethods.add("uvm_pkg::uvm_reg_map.do_bus_read");
        documentedMethods.add("uvm_pkg::uvm_reg_map.do_bus_write");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_close");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_close");
        documentedMethods.add("uvm_pkg::uvm_text_tr_stream.do_close");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.do_close");
        documentedMethods.add("uvm_pkg::uvm_text_tr_database.do_close_db");
        documentedMethods.add("uvm_pkg::uvm_tr_database.do_close_db");
        documentedMethods.add("uvm_pkg::uvm_object.do_compare");
        documentedMethods.add("uvm_pkg::uvm_object.do_copy");
        documentedMethods.add("uvm_pkg::uvm_reg_item.do_copy");
        documentedMethods.add("uvm_pkg::uvm_report_server.do_copy");
        documentedMethods.add("uvm_pkg::uvm_component.do_end_tr");
        documentedMethods.add("uvm_pkg::uvm_transaction.do_end_tr");
        documentedMethods.add("uvm_pkg::uvm_text_tr_database.do_establish_link");
        documentedMethods.add("uvm_pkg::uvm_tr_database.do_establish_link");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_free");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_free");
        documentedMethods.add("uvm_pkg::uvm_text_tr_stream.do_free");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.do_free");
        documentedMethods.add("uvm_pkg::uvm_cause_effect_link.do_get_lhs");
        documentedMethods.add("uvm_pkg::uvm_link_base.do_get_lhs");
        documentedMethods.add("uvm_pkg::uvm_parent_child_link.do_get_lhs");
        documentedMethods.add("uvm_pkg::uvm_related_link.do_get_lhs");
        documentedMethods.add("uvm_pkg::uvm_cause_effect_link.do_get_rhs");
        documentedMethods.add("uvm_pkg::uvm_link_base.do_get_rhs");
        documentedMethods.add("uvm_pkg::uvm_parent_child_link.do_get_rhs");
        documentedMethods.add("uvm_pkg::uvm_related_link.do_get_rhs");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.do_kill");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_open");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_open");
        documentedMethods.add("uvm_pkg::uvm_text_tr_stream.do_open");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.do_open");
        documentedMethods.add("uvm_pkg::uvm_text_tr_database.do_open_db");
        documentedMethods.add("uvm_pkg::uvm_tr_database.do_open_db");
        documentedMethods.add("uvm_pkg::uvm_text_tr_stream.do_open_recorder");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.do_open_recorder");
        documentedMethods.add("uvm_pkg::uvm_text_tr_database.do_open_stream");
        documentedMethods.add("uvm_pkg::uvm_tr_database.do_open_stream");
        documentedMethods.add("uvm_pkg::uvm_object.do_pack");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.do_post_read");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.do_post_write");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.do_pre_read");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.do_pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.do_predict");
        documentedMethods.add("uvm_pkg::uvm_object.do_print");
        documentedMethods.add("uvm_pkg::uvm_resource_base.do_print");
        documentedMethods.add("uvm_pkg::uvm_reg_map.do_read");
        documentedMethods.add("uvm_pkg::uvm_object.do_record");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_record_field");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_record_field");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_record_field_int");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_record_field_int");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_record_field_real");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_record_field_real");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_record_generic");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_record_generic");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_record_object");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_record_object");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_record_string");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_record_string");
        documentedMethods.add("uvm_pkg::uvm_recorder.do_record_time");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.do_record_time");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.do_reg_item");
        documentedMethods.add("uvm_pkg::uvm_cause_effect_link.do_set_lhs");
        documentedMethods.add("uvm_pkg::uvm_link_base.do_set_lhs");
        documentedMethods.add("uvm_pkg::uvm_parent_child_link.do_set_lhs");
        documentedMethods.add("uvm_pkg::uvm_related_link.do_set_lhs");
        documentedMethods.add("uvm_pkg::uvm_cause_effect_link.do_set_rhs");
        documentedMethods.add("uvm_pkg::uvm_link_base.do_set_rhs");
        documentedMethods.add("uvm_pkg::uvm_parent_child_link.do_set_rhs");
        documentedMethods.add("uvm_pkg::uvm_related_link.do_set_rhs");
        documentedMethods.add("uvm_pkg::uvm_object.do_unpack");
        documentedMethods.add("uvm_pkg::uvm_reg_map.do_write");
        documentedMethods.add("uvm_pkg::uvm_objection.drop_objection");
        documentedMethods.add("uvm_pkg::uvm_phase.drop_objection");
        documentedMethods.add("uvm_pkg::uvm_component.dropped");
        documentedMethods.add("uvm_pkg::uvm_objection.dropped");
        documentedMethods.add("uvm_pkg::uvm_objection_callback.dropped");
        documentedMethods.add("uvm_pkg::uvm_resource_db.dump");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.dump");
        documentedMethods.add("uvm_pkg::uvm_printer.emit");
        documentedMethods.add("uvm_pkg::uvm_table_printer.emit");
        documentedMethods.add("uvm_pkg::uvm_tree_printer.emit");
        documentedMethods.add("uvm_pkg::uvm_transaction.enable_recording");
        documentedMethods.add("uvm_pkg::uvm_reg_cbs.encode");
        documentedMethods.add("uvm_pkg::uvm_component.end_of_elaboration_phase");
        documentedMethods.add("uvm_pkg::uvm_phase.end_prematurely");
        documentedMethods.add("uvm_pkg::uvm_component.end_tr");
        documentedMethods.add("uvm_pkg::uvm_transaction.end_tr");
        documentedMethods.add("uvm_pkg::uvm_visitor.end_v");
        documentedMethods.add("uvm_pkg::uvm_tr_database.establish_link");
        documentedMethods.add("uvm_pkg::uvm_phase.exec_func");
        documentedMethods.add("uvm_pkg::uvm_phase.exec_task");
        documentedMethods.add("uvm_pkg::uvm_bottomup_phase.execute");
        documentedMethods.add("uvm_pkg::uvm_task_phase.execute");
        documentedMethods.add("uvm_pkg::uvm_topdown_phase.execute");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.execute_item");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.execute_report_message");
        documentedMethods.add("uvm_pkg::uvm_report_server.execute_report_message");
        documentedMethods.add("uvm_pkg::uvm_config_db.exists");
        documentedMethods.add("uvm_pkg::uvm_pool.exists");
        documentedMethods.add("uvm_pkg::uvm_component.extract_phase");
        documentedMethods.add("uvm_pkg::uvm_component.final_phase");
        documentedMethods.add("uvm_pkg::uvm_phase.find");
        documentedMethods.add("uvm_pkg::uvm_root.find");
        documentedMethods.add("uvm_pkg::uvm_root.find_all");
        documentedMethods.add("uvm_pkg::uvm_utils.find_all");
        documentedMethods.add("uvm_pkg::uvm_reg_block.find_block");
        documentedMethods.add("uvm_pkg::uvm_reg_block.find_blocks");
        documentedMethods.add("uvm_pkg::uvm_phase.find_by_name");
        documentedMethods.add("uvm_pkg::uvm_default_factory.find_override_by_name");
        documentedMethods.add("uvm_pkg::uvm_factory.find_override_by_name");
        documentedMethods.add("uvm_pkg::uvm_default_factory.find_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_factory.find_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.find_unused_resources");
        documentedMethods.add("uvm_pkg::uvm_factory.find_wrapper_by_name");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.finish_item");
        documentedMethods.add("uvm_pkg::uvm_callback_iter.first");
        documentedMethods.add("uvm_pkg::uvm_pool.first");
        documentedMethods.add("uvm_pkg::uvm_in_order_comparator.flush");
        documentedMethods.add("uvm_pkg::uvm_tlm_fifo.flush");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.for_each");
        documentedMethods.add("uvm_pkg::uvm_report_handler.format_action");
        documentedMethods.add("uvm_pkg::uvm_printer.format_footer");
        documentedMethods.add("uvm_pkg::uvm_printer.format_header");
        documentedMethods.add("uvm_pkg::uvm_printer.format_row");
        documentedMethods.add("uvm_pkg::uvm_recorder.free");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.free");
        documentedMethods.add("uvm_pkg::uvm_component.free_tr_stream");
        documentedMethods.add("uvm_pkg::uvm_enum_wrapper.from_name");
        documentedMethods.add("uvm_pkg::generate_stimulus.from_name");
        documentedMethods.add("uvm_pkg::uvm_random_stimulus.from_name");
        // The same method name appears under many classes. Each class-qualified string is its own
        // key, so listing a name for one class does not cover it for any other class.
        documentedMethods.add("uvm_pkg::uvm_build_phase.get");
        documentedMethods.add("uvm_pkg::uvm_check_phase.get");
        documentedMethods.add("uvm_pkg::uvm_component_registry.get");
        documentedMethods.add("uvm_pkg::uvm_config_db.get");
        documentedMethods.add("uvm_pkg::uvm_configure_phase.get");
        documentedMethods.add("uvm_pkg::uvm_connect_phase.get");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.get");
        documentedMethods.add("uvm_pkg::uvm_end_of_elaboration_phase.get");
        documentedMethods.add("uvm_pkg::uvm_extract_phase.get");
        documentedMethods.add("uvm_pkg::uvm_factory.get");
        documentedMethods.add("uvm_pkg::uvm_final_phase.get");
        documentedMethods.add("uvm_pkg::uvm_get_to_lock_dap.get");
        documentedMethods.add("uvm_pkg::uvm_main_phase.get");
        documentedMethods.add("uvm_pkg::uvm_object_registry.get");
        documentedMethods.add("uvm_pkg::uvm_object_string_pool.get");
        documentedMethods.add("uvm_pkg::uvm_pool.get");
        documentedMethods.add("uvm_pkg::uvm_post_configure_phase.get");
        documentedMethods.add("uvm_pkg::uvm_post_main_phase.get");
        documentedMethods.add("uvm_pkg::uvm_post_reset_phase.get");
        documentedMethods.add("uvm_pkg::uvm_post_shutdown_phase.get");
        documentedMethods.add("uvm_pkg::uvm_pre_configure_phase.get");
        documentedMethods.add("uvm_pkg::uvm_pre_main_phase.get");
        documentedMethods.add("uvm_pkg::uvm_pre_reset_phase.get");
        documentedMethods.add("uvm_pkg::uvm_pre_shutdown_phase.get");
        documentedMethods.add("uvm_pkg::uvm_queue.get");
        documentedMethods.add("uvm_pkg::uvm_reg.get");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.get");
        documentedMethods.add("uvm_pkg::uvm_report_phase.get");
        documentedMethods.add("uvm_pkg::uvm_reset_phase.get");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.get");
        documentedMethods.add("uvm_pkg::uvm_root.get");
        documentedMethods.add("uvm_pkg::uvm_run_phase.get");
        documentedMethods.add("uvm_pkg::uvm_sequencer.get");
        documentedMethods.add("uvm_pkg::uvm_set_before_get_dap.get");
        documentedMethods.add("uvm_pkg::uvm_set_get_dap_base.get");
        documentedMethods.add("uvm_pkg::uvm_shutdown_phase.get");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.get");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.get");
        documentedMethods.add("uvm_pkg::uvm_start_of_simulation_phase.get");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.get");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.get_abstime");
        documentedMethods.add("uvm_pkg::uvm_transaction.get_accept_time");
        documentedMethods.add("uvm_pkg::uvm_mem.get_access");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_access");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_access");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.get_access");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_action");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_action");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_base.get_action");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_adapter");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_addr_unit_bytes");
        documentedMethods.add("uvm_pkg::uvm_mem.get_address");
        documentedMethods.add("uvm_pkg::uvm_reg.get_address");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_address");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_address");
        documentedMethods.add("uvm_pkg::uvm_mem.get_addresses");
        documentedMethods.add("uvm_pkg::uvm_reg.get_addresses");
        documentedMethods.add("uvm_pkg::uvm_phase.get_adjacent_predecessor_nodes");
        documentedMethods.add("uvm_pkg::uvm_phase.get_adjacent_successor_nodes");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.get_arbitration");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_arg_matches");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_arg_value");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_arg_values");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_args");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_auto_predict");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_automatic_phase_objection");
        documentedMethods.add("uvm_pkg::uvm_mem.get_backdoor");
        documentedMethods.add("uvm_pkg::uvm_reg.get_backdoor");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_backdoor");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_base_addr");
        documentedMethods.add("uvm_pkg::uvm_transaction.get_begin_time");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_block_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_blocks");
        documentedMethods.add("uvm_pkg::uvm_resource.get_by_name");
        documentedMethods.add("uvm_pkg::uvm_resource_db.get_by_name");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.get_by_name");
        documentedMethods.add("uvm_pkg::uvm_resource.get_by_type");
        documentedMethods.add("uvm_pkg::uvm_resource_db.get_by_type");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.get_by_type");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_byte_enable");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_byte_enable_length");
        documentedMethods.add("uvm_pkg::uvm_callback_iter.get_cb");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_check_on_read");
        documentedMethods.add("uvm_pkg::uvm_component.get_child");
        documentedMethods.add("uvm_pkg::uvm_component.get_children");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_client");
        documentedMethods.add("uvm_pkg::uvm_recorder.get_close_time");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_command");
        documentedMethods.add("uvm_pkg::uvm_domain.get_common_domain");
        documentedMethods.add("uvm_pkg::uvm_port_base.get_comp");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_compare");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.get_component_visitor");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.get_component_visitor");
        documentedMethods.add("uvm_pkg::uvm_utils.get_config");
        documentedMethods.add("uvm_pkg::uvm_port_component_base.get_connected_to");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_context");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_context");
        documentedMethods.add("uvm_pkg::uvm_mem.get_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg.get_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_coverage");
        documentedMethods.add("uvm_pkg::uvm_sequence.get_current_item");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.get_current_item");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_data");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_data_length");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.get_db");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_default_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_file.get_default_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_default_path");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.get_default_tr_database");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.get_default_tr_database");
        documentedMethods.add("uvm_pkg::uvm_component.get_depth");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_depth");
        documentedMethods.add("uvm_pkg::uvm_component.get_domain");
        documentedMethods.add("uvm_pkg::uvm_phase.get_domain");
        documentedMethods.add("uvm_pkg::uvm_phase.get_domain_name");
        documentedMethods.add("uvm_pkg::uvm_domain.get_domains");
        documentedMethods.add("uvm_pkg::uvm_objection.get_drain_time");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_element_container");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_element_container");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.get_elements");
        documentedMethods.add("uvm_pkg::uvm_mem_region.get_end_offset");
        documentedMethods.add("uvm_pkg::uvm_transaction.get_end_time");
        documentedMethods.add("uvm_pkg::uvm_transaction.get_event_pool");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_extension");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.get_factory");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.get_factory");
        documentedMethods.add("uvm_pkg::uvm_reg.get_field_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_field_by_name");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_field_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg.get_fields");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_fields");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_fields");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_fields");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_file");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_filename");
        documentedMethods.add("uvm_pkg::uvm_callbacks.get_first");
        documentedMethods.add("uvm_pkg::uvm_component.get_first_child");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_fname");
        documentedMethods.add("uvm_pkg::uvm_mem.get_frontdoor");
        documentedMethods.add("uvm_pkg::uvm_reg.get_frontdoor");
        documentedMethods.add("uvm_pkg::uvm_mem.get_full_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg.get_full_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_full_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_file.get_full_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_component.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_mem.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_object.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_phase.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_port_base.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_reg.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_reg_file.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.get_full_name");
        documentedMethods.add("uvm_pkg::uvm_object_string_pool.get_global");
        documentedMethods.add("uvm_pkg::uvm_pool.get_global");
        documentedMethods.add("uvm_pkg::uvm_queue.get_global");
        documentedMethods.add("uvm_pkg::uvm_object_string_pool.get_global_pool");
        documentedMethods.add("uvm_pkg::uvm_pool.get_global_pool");
        documentedMethods.add("uvm_pkg::uvm_queue.get_global_queue");
        documentedMethods.add("uvm_pkg::uvm_recorder.get_handle");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.get_handle");
        documentedMethods.add("uvm_pkg::uvm_mem.get_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg.get_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_file.get_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_mem.get_hdl_path_kinds");
        documentedMethods.add("uvm_pkg::uvm_reg.get_hdl_path_kinds");
        documentedMethods.add("uvm_pkg::uvm_resource.get_highest_precedence");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.get_highest_precedence");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_id");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_id");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.get_id_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_id_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_id_set");
        documentedMethods.add("uvm_pkg::uvm_port_base.get_if");
        documentedMethods.add("uvm_pkg::uvm_structure_proxy.get_immediate_children");
        documentedMethods.add("uvm_pkg::uvm_phase.get_imp");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_incr");
        documentedMethods.add("uvm_pkg::uvm_transaction.get_initiator");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_inst");
        documentedMethods.add("uvm_pkg::uvm_object.get_inst_count");
        documentedMethods.add("uvm_pkg::uvm_object.get_inst_id");
        documentedMethods.add("uvm_pkg::uvm_agent.get_is_active");
        documentedMethods.add("uvm_pkg::uvm_reg_adapter.get_item");
        documentedMethods.add("uvm_pkg::uvm_phase.get_jump_target");
        documentedMethods.add("uvm_pkg::uvm_callbacks.get_last");
        documentedMethods.add("uvm_pkg::uvm_mem_region.get_len");
        documentedMethods.add("uvm_pkg::uvm_link_base.get_lhs");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_line");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_line");
        documentedMethods.add("uvm_pkg::uvm_cause_effect_link.get_link");
        documentedMethods.add("uvm_pkg::uvm_parent_child_link.get_link");
        documentedMethods.add("uvm_pkg::uvm_related_link.get_link");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_lsb_pos");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.get_lsb_pos_in_register");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_map_by_name");
        documentedMethods.add("uvm_pkg::uvm_mem.get_maps");
        documentedMethods.add("uvm_pkg::uvm_reg.get_maps");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_maps");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_maps");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.get_max_quit_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_max_quit_count");
        documentedMethods.add("uvm_pkg::uvm_mem.get_max_size");
        documentedMethods.add("uvm_pkg::uvm_reg.get_max_size");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_max_size");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_mem_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_mem_by_offset");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_memories");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_memories");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.get_memory");
        documentedMethods.add("uvm_pkg::uvm_mem_region.get_memory");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_memory");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_message");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_message");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.get_message_database");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_message_database");
        documentedMethods.add("uvm_pkg::uvm_reg.get_mirrored_value");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_mirrored_value");
        documentedMethods.add("uvm_pkg::uvm_mem.get_n_bits");
        documentedMethods.add("uvm_pkg::uvm_reg.get_n_bits");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_n_bits");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.get_n_bits");
        documentedMethods.add("uvm_pkg::uvm_mem.get_n_bytes");
        documentedMethods.add("uvm_pkg::uvm_mem_region.get_n_bytes");
        documentedMethods.add("uvm_pkg::uvm_reg.get_n_bytes");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_n_bytes");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_n_bytes");
        documentedMethods.add("uvm_pkg::uvm_mem.get_n_maps");
        documentedMethods.add("uvm_pkg::uvm_reg.get_n_maps");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_n_maps");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_n_memlocs");
        documentedMethods.add("uvm_pkg::uvm_mem.get_name");
        documentedMethods.add("uvm_pkg::uvm_object.get_name");
        documentedMethods.add("uvm_pkg::uvm_port_base.get_name");
        documentedMethods.add("uvm_pkg::uvm_reg.get_name");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_name");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_name");
        documentedMethods.add("uvm_pkg::uvm_reg_file.get_name");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_name");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_base.get_name");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.get_name");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_name");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.get_name");
        documentedMethods.add("uvm_pkg::uvm_component_name_check_visitor.get_name_constraint");
        documentedMethods.add("uvm_pkg::uvm_callbacks.get_next");
        documentedMethods.add("uvm_pkg::uvm_component.get_next_child");
        documentedMethods.add("uvm_pkg::uvm_sequencer.get_next_item");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.get_next_item");
        documentedMethods.add("uvm_pkg::uvm_component.get_num_children");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_num_extensions");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.get_num_last_reqs");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.get_num_last_rsps");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.get_num_reqs_sent");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.get_num_rsps_received");
        documentedMethods.add("uvm_pkg::uvm_barrier.get_num_waiters");
        documentedMethods.add("uvm_pkg::uvm_event_base.get_num_waiters");
        documentedMethods.add("uvm_pkg::uvm_object.get_object_type");
        documentedMethods.add("uvm_pkg::uvm_phase.get_objection");
        documentedMethods.add("uvm_pkg::uvm_objection.get_objection_count");
        documentedMethods.add("uvm_pkg::uvm_phase.get_objection_count");
        documentedMethods.add("uvm_pkg::uvm_objection.get_objection_total");
        documentedMethods.add("uvm_pkg::uvm_objection.get_objectors");
        documentedMethods.add("uvm_pkg::uvm_mem.get_offset");
        documentedMethods.add("uvm_pkg::uvm_reg.get_offset");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_offset_in_memory");
        documentedMethods.add("uvm_pkg::uvm_recorder.get_open_time");
        documentedMethods.add("uvm_pkg::uvm_packer.get_packed_size");
        documentedMethods.add("uvm_pkg::uvm_component.get_parent");
        documentedMethods.add("uvm_pkg::uvm_mem.get_parent");
        documentedMethods.add("uvm_pkg::uvm_phase.get_parent");
        documentedMethods.add("uvm_pkg::uvm_port_base.get_parent");
        documentedMethods.add("uvm_pkg::uvm_reg.get_parent");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_parent");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_parent");
        documentedMethods.add("uvm_pkg::uvm_reg_file.get_parent");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_parent");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_parent");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.get_parent");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_parent_map");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_parent_sequence");
        documentedMethods.add("uvm_pkg::uvm_phase.get_phase_type");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_physical_addresses");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_plusargs");
        documentedMethods.add("uvm_pkg::uvm_port_component.get_port");
        documentedMethods.add("uvm_pkg::uvm_callbacks.get_prev");
        documentedMethods.add("uvm_pkg::uvm_phase_state_change.get_prev_state");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_priority");
        documentedMethods.add("uvm_pkg::uvm_objection.get_propagate_mode");
        documentedMethods.add("uvm_pkg::uvm_port_component_base.get_provided_to");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.get_quit_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_quit_count");
        documentedMethods.add("uvm_pkg::uvm_printer_knobs.get_radix_str");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.get_realtime");
        documentedMethods.add("uvm_pkg::uvm_recorder.get_record_attribute_handle");
        documentedMethods.add("uvm_pkg::uvm_recorder.get_recorder_from_handle");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.get_recorders");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_reg_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_reg_by_offset");
        documentedMethods.add("uvm_pkg::uvm_reg.get_regfile");
        documentedMethods.add("uvm_pkg::uvm_reg_file.get_regfile");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_region");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_registers");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_registers");
        documentedMethods.add("uvm_pkg::uvm_report_object.get_report_action");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_report_catcher");
        documentedMethods.add("uvm_pkg::uvm_report_object.get_report_file_handle");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_report_handler");
        documentedMethods.add("uvm_pkg::uvm_report_object.get_report_handler");
        documentedMethods.add("uvm_pkg::uvm_report_object.get_report_max_verbosity_level");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_report_object");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.get_report_server");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.get_report_server");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_report_server");
        documentedMethods.add("uvm_pkg::uvm_report_object.get_report_verbosity_level");
        documentedMethods.add("uvm_pkg::uvm_reg.get_reset");
        documentedMethods.add("uvm_pkg::uvm_reg_field.get_reset");
        documentedMethods.add("uvm_pkg::uvm_sequence.get_response");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_response_queue_depth");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_response_queue_error_report_disabled");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_response_status");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_response_string");
        documentedMethods.add("uvm_pkg::uvm_link_base.get_rhs");
        documentedMethods.add("uvm_pkg::uvm_mem.get_rights");
        documentedMethods.add("uvm_pkg::uvm_reg.get_rights");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_rights");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.get_root");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_root_blocks");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_root_map");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_root_sequence");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_root_sequence_name");
        documentedMethods.add("uvm_pkg::uvm_phase.get_run_count");
        documentedMethods.add("uvm_pkg::uvm_phase.get_schedule");
        documentedMethods.add("uvm_pkg::uvm_phase.get_schedule_name");
        documentedMethods.add("uvm_pkg::uvm_resource_base.get_scope");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.get_scope");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_sequence_id");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_sequence_path");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_sequence_state");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_sequencer");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_sequencer");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.get_sequences");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_server");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_severity");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_severity");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.get_severity_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_severity_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.get_severity_set");
        documentedMethods.add("uvm_pkg::uvm_mem.get_size");
        documentedMethods.add("uvm_pkg::uvm_vreg.get_size");
        documentedMethods.add("uvm_pkg::uvm_mem_region.get_start_offset");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_starting_phase");
        documentedMethods.add("uvm_pkg::uvm_phase.get_state");
        documentedMethods.add("uvm_pkg::uvm_phase_state_change.get_state");
        documentedMethods.add("uvm_pkg::uvm_recorder.get_stream");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.get_stream_from_handle");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.get_stream_type_name");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.get_streaming_width");
        documentedMethods.add("uvm_pkg::uvm_tr_database.get_streams");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_submap_offset");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_submaps");
        documentedMethods.add("uvm_pkg::uvm_barrier.get_threshold");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_tool_name");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_tool_version");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_tr_handle");
        documentedMethods.add("uvm_pkg::uvm_transaction.get_tr_handle");
        documentedMethods.add("uvm_pkg::uvm_component.get_tr_stream");
        documentedMethods.add("uvm_pkg::uvm_transaction.get_transaction_id");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_transaction_order_policy");
        documentedMethods.add("uvm_pkg::uvm_event.get_trigger_data");
        documentedMethods.add("uvm_pkg::uvm_event_base.get_trigger_time");
        documentedMethods.add("uvm_pkg::uvm_object.get_type");
        documentedMethods.add("uvm_pkg::uvm_resource.get_type");
        documentedMethods.add("uvm_pkg::uvm_resource.get_type_handle");
        documentedMethods.add("uvm_pkg::uvm_resource_base.get_type_handle");
        documentedMethods.add("uvm_pkg::uvm_tlm_extension_base.get_type_handle");
        documentedMethods.add("uvm_pkg::uvm_tlm_extension_base.get_type_handle_name");
        documentedMethods.add("uvm_pkg::uvm_callback.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_component_registry.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_object.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_object_registry.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_object_string_pool.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_object_wrapper.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_port_base.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.get_type_name");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.get_use_response_handler");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.get_use_sequence_info");
        documentedMethods.add("uvm_pkg::uvm_domain.get_uvm_domain");
        documentedMethods.add("uvm_pkg::uvm_domain.get_uvm_schedule");
        documentedMethods.add("uvm_pkg::uvm_cmdline_processor.get_uvmargs");
        documentedMethods.add("uvm_pkg::uvm_report_message_int_element.get_value");
        documentedMethods.add("uvm_pkg::uvm_report_message_object_element.get_value");
        documentedMethods.add("uvm_pkg::uvm_report_message_string_element.get_value");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.get_verbosity");
        documentedMethods.add("uvm_pkg::uvm_report_message.get_verbosity");
        documentedMethods.add("uvm_pkg::uvm_mem.get_vfield_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_vfield_by_name");
        documentedMethods.add("uvm_pkg::uvm_mem.get_virtual_fields");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_virtual_fields");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_virtual_fields");
        documentedMethods.add("uvm_pkg::uvm_mem.get_virtual_registers");
        documentedMethods.add("uvm_pkg::uvm_mem_region.get_virtual_registers");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_virtual_registers");
        documentedMethods.add("uvm_pkg::uvm_reg_map.get_virtual_registers");
        documentedMethods.add("uvm_pkg::uvm_mem.get_vreg_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_block.get_vreg_by_name");
        documentedMethods.add("uvm_pkg::uvm_mem.get_vreg_by_offset");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.grab");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.grab");
        documentedMethods.add("uvm_pkg::has_child.grab");
        documentedMethods.add("uvm_pkg::uvm_component.grab");
        documentedMethods.add("uvm_pkg::uvm_mem.has_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg.has_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg_block.has_coverage");
        documentedMethods.add("uvm_pkg::uvm_sequencer.has_do_available");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.has_do_available");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.has_do_available");
        documentedMethods.add("uvm_pkg::uvm_mem.has_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg.has_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_block.has_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_file.has_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.has_lock");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.has_lock");
        documentedMethods.add("uvm_pkg::uvm_reg.has_reset");
        documentedMethods.add("uvm_pkg::uvm_reg_field.has_reset");
        documentedMethods.add("uvm_pkg::uvm_tlm_extension.ID");
        documentedMethods.add("uvm_pkg::uvm_vreg.implement");
        documentedMethods.add("uvm_pkg::uvm_reg.include_coverage");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.incr");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.incr_id_count");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.incr_quit_count");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.incr_severity_count");
        documentedMethods.add("uvm_pkg::uvm_resource_base.init_access_record");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.init_sequence_library");
        documentedMethods.add("uvm_pkg::uvm_queue.insert");
        documentedMethods.add("uvm_pkg::uvm_phase.is");
        documentedMethods.add("uvm_pkg::uvm_transaction.is_active");
        documentedMethods.add("uvm_pkg::uvm_phase.is_after");
        documentedMethods.add("uvm_pkg::uvm_resource_options.is_auditing");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.is_auto_item_recording_enabled");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.is_auto_updated");
        documentedMethods.add("uvm_pkg::uvm_phase.is_before");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.is_blocked");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.is_blocked");
        documentedMethods.add("uvm_pkg::uvm_reg.is_busy");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.is_child");
        documentedMethods.add("uvm_pkg::uvm_recorder.is_closed");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.is_closed");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.is_dmi_allowed");
        documentedMethods.add("uvm_pkg::uvm_tlm_fifo.is_empty");
        documentedMethods.add("uvm_pkg::uvm_callback.is_enabled");
        documentedMethods.add("uvm_pkg::uvm_port_base.is_export");
        documentedMethods.add("uvm_pkg::uvm_port_component_base.is_export");
        documentedMethods.add("uvm_pkg::uvm_tlm_fifo.is_full");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.is_grabbed");
        documentedMethods.add("uvm_pkg::uvm_reg_block.is_hdl_path_root");
        documentedMethods.add("uvm_pkg::uvm_port_base.is_imp");
        documentedMethods.add("uvm_pkg::uvm_port_component_base.is_imp");
        documentedMethods.add("uvm_pkg::uvm_mem.is_in_map");
        documentedMethods.add("uvm_pkg::uvm_reg.is_in_map");
        documentedMethods.add("uvm_pkg::uvm_vreg.is_in_map");
        documentedMethods.add("uvm_pkg::uvm_reg_field.is_indv_accessible");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.is_item");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.is_item");
        documentedMethods.add("uvm_pkg::uvm_reg_field.is_known_access");
        documentedMethods.add("uvm_pkg::uvm_reg_block.is_locked");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.is_locked");
        documentedMethods.add("uvm_pkg::uvm_packer.is_null");
        documentedMethods.add("uvm_pkg::uvm_event_base.is_off");
        documentedMethods.add("uvm_pkg::uvm_event_base.is_on");
        documentedMethods.add("uvm_pkg::uvm_recorder.is_open");
        documentedMethods.add("uvm_pkg::uvm_tr_database.is_open");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.is_open");
        documentedMethods.add("uvm_pkg::uvm_port_base.is_port");
        documentedMethods.add("uvm_pkg::uvm_port_component_base.is_port");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.is_quit_count_reached");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.is_read");
        documentedMethods.add("uvm_pkg::uvm_resource_base.is_read_only");
        documentedMethods.add("uvm_pkg::uvm_transaction.is_recording_enabled");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.is_relevant");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.is_response_error");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.is_response_ok");
        documentedMethods.add("uvm_pkg::uvm_config_db_options.is_tracing");
        documentedMethods.add("uvm_pkg::uvm_resource_db_options.is_tracing");
        documentedMethods.add("uvm_pkg::uvm_port_base.is_unbounded");
        documentedMethods.add("uvm_pkg::uvm_reg_field.is_volatile");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.is_write");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.issue");
        documentedMethods.add("uvm_pkg::uvm_sequencer.item_done");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.item_done");
        documentedMethods.add("uvm_pkg::uvm_domain.jump");
        documentedMethods.add("uvm_pkg::uvm_phase.jump");
        documentedMethods.add("uvm_pkg::uvm_phase_state_change.jump_to");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.kill");
        documentedMethods.add("uvm_pkg::uvm_callback_iter.last");
        documentedMethods.add("uvm_pkg::uvm_pool.last");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.last_req");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.last_rsp");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.lock");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.lock");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.lock");
        documentedMethods.add("uvm_pkg::uvm_reg_block.lock_model");
        documentedMethods.add("uvm_pkg::uvm_component.lookup");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.lookup_name");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.lookup_regex");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.lookup_regex_names");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.lookup_scope");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.lookup_type");
        documentedMethods.add("uvm_pkg::uvm_component.main_phase");
        documentedMethods.add("uvm_pkg::uvm_resource_base.match_scope");
        documentedMethods.add("uvm_pkg::uvm_port_base.max_size");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.mid_do");
        documentedMethods.add("uvm_pkg::uvm_port_base.min_size");
        documentedMethods.add("uvm_pkg::uvm_reg.mirror");
        documentedMethods.add("uvm_pkg::uvm_reg_block.mirror");
        documentedMethods.add("uvm_pkg::uvm_reg_field.mirror");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.mirror");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.mirror_reg");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.nb_transport");
        documentedMethods.add("uvm_pkg::uvm_tlm_if.nb_transport_bw");
        documentedMethods.add("uvm_pkg::uvm_tlm_if.nb_transport_fw");
        documentedMethods.add("uvm_pkg::uvm_reg.needs_update");
        documentedMethods.add("uvm_pkg::uvm_reg_block.needs_update");
        documentedMethods.add("uvm_pkg::uvm_reg_field.needs_update");
        // Constructors are stored under the method name "new", one entry per class. Only the
        // classes listed here match.
        documentedMethods.add("uvm_pkg::uvm_agent.new");
        documentedMethods.add("uvm_pkg::uvm_algorithmic_comparator.new");
        documentedMethods.add("uvm_pkg::uvm_analysis_export.new");
        documentedMethods.add("uvm_pkg::uvm_barrier.new");
        documentedMethods.add("uvm_pkg::uvm_bottomup_phase.new");
        documentedMethods.add("uvm_pkg::uvm_built_in_pair.new");
        documentedMethods.add("uvm_pkg::uvm_callback.new");
        documentedMethods.add("uvm_pkg::uvm_callback_iter.new");
        documentedMethods.add("uvm_pkg::uvm_cause_effect_link.new");
        documentedMethods.add("uvm_pkg::uvm_class_pair.new");
        documentedMethods.add("uvm_pkg::uvm_component.new");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.new");
        documentedMethods.add("uvm_pkg::uvm_domain.new");
        documentedMethods.add("uvm_pkg::uvm_driver.new");
        documentedMethods.add("uvm_pkg::uvm_env.new");
        documentedMethods.add("uvm_pkg::uvm_event.new");
        documentedMethods.add("uvm_pkg::uvm_event_base.new");
        documentedMethods.add("uvm_pkg::uvm_event_callback.new");
        documentedMethods.add("uvm_pkg::uvm_get_to_lock_dap.new");
        documentedMethods.add("uvm_pkg::uvm_heartbeat.new");
        documentedMethods.add("uvm_pkg::uvm_link_base.new");
        documentedMethods.add("uvm_pkg::uvm_mem.new");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.new");
        documentedMethods.add("uvm_pkg::uvm_mem_single_walk_seq.new");
        documentedMethods.add("uvm_pkg::uvm_monitor.new");
        documentedMethods.add("uvm_pkg::uvm_object.new");
        documentedMethods.add("uvm_pkg::uvm_object_string_pool.new");
        documentedMethods.add("uvm_pkg::uvm_objection.new");
        documentedMethods.add("uvm_pkg::uvm_parent_child_link.new");
        documentedMethods.add("uvm_pkg::uvm_phase.new");
        documentedMethods.add("uvm_pkg::uvm_phase_cb.new");
        documentedMethods.add("uvm_pkg::uvm_pool.new");
        documentedMethods.add("uvm_pkg::uvm_port_base.new");
        documentedMethods.add("uvm_pkg::uvm_push_driver.new");
        documentedMethods.add("uvm_pkg::uvm_push_sequencer.new");
        documentedMethods.add("uvm_pkg::uvm_queue.new");
        documentedMethods.add("uvm_pkg::uvm_random_stimulus.new");
        documentedMethods.add("uvm_pkg::uvm_reg.new");
        documentedMethods.add("uvm_pkg::uvm_reg_adapter.new");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.new");
        documentedMethods.add("uvm_pkg::uvm_reg_block.new");
        documentedMethods.add("uvm_pkg::uvm_reg_field.new");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.new");
        documentedMethods.add("uvm_pkg::uvm_reg_file.new");
        documentedMethods.add("uvm_pkg::uvm_reg_frontdoor.new");
        documentedMethods.add("uvm_pkg::uvm_reg_indirect_data.new");
        documentedMethods.add("uvm_pkg::uvm_reg_item.new");
        documentedMethods.add("uvm_pkg::uvm_reg_map.new");
        documentedMethods.add("uvm_pkg::uvm_reg_predictor.new");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.new");
        documentedMethods.add("uvm_pkg::uvm_related_link.new");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.new");
        documentedMethods.add("uvm_pkg::uvm_report_handler.new");
        documentedMethods.add("uvm_pkg::uvm_report_message.new");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.new");
        documentedMethods.add("uvm_pkg::uvm_report_object.new");
        documentedMethods.add("uvm_pkg::uvm_resource_base.new");
        documentedMethods.add("uvm_pkg::uvm_scoreboard.new");
        documentedMethods.add("uvm_pkg::uvm_seq_item_pull_imp.new");
        documentedMethods.add("uvm_pkg::uvm_sequence.new");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.new");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.new");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.new");
        documentedMethods.add("uvm_pkg::uvm_sequencer.new");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.new");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.new");
        documentedMethods.add("uvm_pkg::uvm_set_before_get_dap.new");
        documentedMethods.add("uvm_pkg::uvm_set_get_dap_base.new");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.new");
        documentedMethods.add("uvm_pkg::uvm_subscriber.new");
        documentedMethods.add("uvm_pkg::uvm_task_phase.new");
        documentedMethods.add("uvm_pkg::uvm_test.new");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.new");
        documentedMethods.add("uvm_pkg::uvm_text_tr_database.new");
        documentedMethods.add("uvm_pkg::uvm_text_tr_stream.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_analysis_fifo.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_b_initiator_socket.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_b_target_socket.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_extension.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_extension_base.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_fifo.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_fifo_base.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_nb_initiator_socket.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_nb_target_socket.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_nb_transport_bw_export.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_nb_transport_bw_port.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_req_rsp_channel.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.new");
        documentedMethods.add("uvm_pkg::uvm_tlm_transport_channel.new");
        documentedMethods.add("uvm_pkg::uvm_topdown_phase.new");
        documentedMethods.add("uvm_pkg::uvm_tr_database.new");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.new");
        documentedMethods.add("uvm_pkg::uvm_transaction.new");
        documentedMethods.add("uvm_pkg::uvm_vreg.new");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.new");
        documentedMethods.add("uvm_pkg::uvm_report_message.new_report_message");
        documentedMethods.add("uvm_pkg::uvm_callback_iter.next");
        documentedMethods.add("uvm_pkg::uvm_pool.next");
        documentedMethods.add("uvm_pkg::uvm_pool.num");
        documentedMethods.add("uvm_pkg::uvm_tr_database.open_db");
        documentedMethods.add("uvm_pkg::uvm_tr_stream.open_recorder");
        documentedMethods.add("uvm_pkg::uvm_tr_database.open_stream");
        documentedMethods.add("uvm_pkg::uvm_reg_transaction_order_policy.order");
        documentedMethods.add("uvm_pkg::pack.order");
        documentedMethods.add("uvm_pkg::uvm_object.order");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_bits");
        documentedMethods.add("uvm_pkg::uvm_object.pack_bytes");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_bytes");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_field");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_field_int");
        documentedMethods.add("uvm_pkg::uvm_object.pack_ints");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_ints");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_object");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_real");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_string");
        documentedMethods.add("uvm_pkg::uvm_packer.pack_time");
        documentedMethods.add("uvm_pkg::uvm_mem.peek");
        documentedMethods.add("uvm_pkg::uvm_mem_region.peek");
        documentedMethods.add("uvm_pkg::uvm_reg.peek");
        documentedMethods.add("uvm_pkg::uvm_reg_field.peek");
        documentedMethods.add("uvm_pkg::uvm_sequencer.peek");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.peek");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.peek");
        documentedMethods.add("uvm_pkg::uvm_vreg.peek");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.peek");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.peek_mem");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.peek_reg");
        documentedMethods.add("uvm_pkg::uvm_component.phase_ended");
        documentedMethods.add("uvm_pkg::uvm_component.phase_ready_to_end");
        documentedMethods.add("uvm_pkg::uvm_component.phase_started");
        documentedMethods.add("uvm_pkg::uvm_phase_cb.phase_state_change");
        documentedMethods.add("uvm_pkg::uvm_mem.poke");
        documentedMethods.add("uvm_pkg::uvm_mem_region.poke");
        documentedMethods.add("uvm_pkg::uvm_reg.poke");
        documentedMethods.add("uvm_pkg::uvm_reg_field.poke");
        documentedMethods.add("uvm_pkg::uvm_vreg.poke");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.poke");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.poke_mem");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.poke_reg");
        documentedMethods.add("uvm_pkg::uvm_queue.pop_back");
        documentedMethods.add("uvm_pkg::uvm_queue.pop_front");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.post_body");
        documentedMethods.add("uvm_pkg::uvm_component.post_configure_phase");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.post_do");
        documentedMethods.add("uvm_pkg::uvm_component.post_main_phase");
        documentedMethods.add("uvm_pkg::uvm_reg_cbs.post_predict");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.post_randomize");
        documentedMethods.add("uvm_pkg::uvm_mem.post_read");
        documentedMethods.add("uvm_pkg::uvm_reg.post_read");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.post_read");
        documentedMethods.add("uvm_pkg::uvm_reg_cbs.post_read");
        documentedMethods.add("uvm_pkg::uvm_reg_field.post_read");
        documentedMethods.add("uvm_pkg::uvm_vreg.post_read");
        documentedMethods.add("uvm_pkg::uvm_vreg_cbs.post_read");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.post_read");
        documentedMethods.add("uvm_pkg::uvm_vreg_field_cbs.post_read");
        documentedMethods.add("uvm_pkg::uvm_component.post_reset_phase");
        documentedMethods.add("uvm_pkg::uvm_component.post_shutdown_phase");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.post_start");
        documentedMethods.add("uvm_pkg::uvm_event_callback.post_trigger");
        documentedMethods.add("uvm_pkg::uvm_mem.post_write");
        documentedMethods.add("uvm_pkg::uvm_reg.post_write");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.post_write");
        documentedMethods.add("uvm_pkg::uvm_reg_cbs.post_write");
        documentedMethods.add("uvm_pkg::uvm_reg_field.post_write");
        documentedMethods.add("uvm_pkg::uvm_vreg.post_write");
        documentedMethods.add("uvm_pkg::uvm_vreg_cbs.post_write");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.post_write");
        documentedMethods.add("uvm_pkg::uvm_vreg_field_cbs.post_write");
        documentedMethods.add("uvm_pkg::uvm_component.pre_abort");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.pre_body");
        documentedMethods.add("uvm_pkg::uvm_component.pre_configure_phase");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.pre_do");
        documentedMethods.add("uvm_pkg::uvm_component.pre_main_phase");
        documentedMethods.add("uvm_pkg::uvm_reg_predictor.pre_predict");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.pre_randomize");
        documentedMethods.add("uvm_pkg::uvm_mem.pre_read");
        documentedMethods.add("uvm_pkg::uvm_reg.pre_read");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.pre_read");
        documentedMethods.add("uvm_pkg::uvm_reg_cbs.pre_read");
        documentedMethods.add("uvm_pkg::uvm_reg_field.pre_read");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.pre_read");
        documentedMethods.add("uvm_pkg::uvm_reg_write_only_cbs.pre_read");
        documentedMethods.add("uvm_pkg::uvm_vreg.pre_read");
        documentedMethods.add("uvm_pkg::uvm_vreg_cbs.pre_read");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.pre_read");
        documentedMethods.add("uvm_pkg::uvm_vreg_field_cbs.pre_read");
        documentedMethods.add("uvm_pkg::uvm_component.pre_reset_phase");
        documentedMethods.add("uvm_pkg::uvm_component.pre_shutdown_phase");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.pre_start");
        documentedMethods.add("uvm_pkg::uvm_event_callback.pre_trigger");
        documentedMethods.add("uvm_pkg::uvm_mem.pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg.pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg_cbs.pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg_field.pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg_read_only_cbs.pre_write");
        documentedMethods.add("uvm_pkg::uvm_vreg.pre_write");
        documentedMethods.add("uvm_pkg::uvm_vreg_cbs.pre_write");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.pre_write");
        documentedMethods.add("uvm_pkg::uvm_vreg_field_cbs.pre_write");
        documentedMethods.add("uvm_pkg::uvm_reg.predict");
        documentedMethods.add("uvm_pkg::uvm_reg_field.predict");
        documentedMethods.add("uvm_pkg::uvm_callback_iter.prev");
        documentedMethods.add("uvm_pkg::uvm_pool.prev");
        documentedMethods.add("uvm_pkg::uvm_default_factory.print");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.print");
        documentedMethods.add("uvm_pkg::uvm_factory.print");
        documentedMethods.add("uvm_pkg::uvm_object.print");
        documentedMethods.add("uvm_pkg::uvm_report_handler.print");
        documentedMethods.add("uvm_pkg::uvm_report_message.print");
        documentedMethods.add("uvm_pkg::uvm_resource_base.print_accessors");
        documentedMethods.add("uvm_pkg::uvm_printer.print_array_footer");
        documentedMethods.add("uvm_pkg::uvm_printer.print_array_header");
        documentedMethods.add("uvm_pkg::uvm_printer.print_array_range");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.print_catcher");
        documentedMethods.add("uvm_pkg::uvm_component.print_config");
        documentedMethods.add("uvm_pkg::uvm_component.print_config_settings");
        documentedMethods.add("uvm_pkg::uvm_component.print_config_with_audit");
        documentedMethods.add("uvm_pkg::uvm_printer.print_field");
        documentedMethods.add("uvm_pkg::uvm_printer.print_field_int");
        documentedMethods.add("uvm_pkg::uvm_printer.print_generic");
        documentedMethods.add("uvm_pkg::uvm_comparer.print_msg");
        documentedMethods.add("uvm_pkg::uvm_printer.print_object");
        documentedMethods.add("uvm_pkg::uvm_component.print_override_info");
        documentedMethods.add("uvm_pkg::uvm_printer.print_real");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.print_resources");
        documentedMethods.add("uvm_pkg::uvm_printer.print_string");
        documentedMethods.add("uvm_pkg::uvm_printer.print_time");
        documentedMethods.add("uvm_pkg::uvm_root.print_topology");
        documentedMethods.add("uvm_pkg::uvm_report_handler.process_report_message");
        documentedMethods.add("uvm_pkg::uvm_queue.push_back");
        documentedMethods.add("uvm_pkg::uvm_queue.push_front");
        documentedMethods.add("uvm_pkg::uvm_sequencer.put");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.put");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.put");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.put_response");
        documentedMethods.add("uvm_pkg::uvm_objection.raise_objection");
        documentedMethods.add("uvm_pkg::uvm_phase.raise_objection");
        documentedMethods.add("uvm_pkg::uvm_component.raised");
        documentedMethods.add("uvm_pkg::uvm_objection.raised");
        documentedMethods.add("uvm_pkg::uvm_objection_callback.raised");
        documentedMethods.add("uvm_pkg::uvm_mem.read");
        documentedMethods.add("uvm_pkg::uvm_mem_region.read");
        documentedMethods.add("uvm_pkg::uvm_reg.read");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.read");
        documentedMethods.add("uvm_pkg::uvm_reg_field.read");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.read");
        documentedMethods.add("uvm_pkg::uvm_resource.read");
        documentedMethods.add("uvm_pkg::uvm_vreg.read");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.read");
        documentedMethods.add("uvm_pkg::uvm_resource_db.read_by_name");
        documentedMethods.add("uvm_pkg::uvm_resource_db.read_by_type");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.read_func");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.read_mem");
        documentedMethods.add("uvm_pkg::uvm_reg_block.read_mem_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.read_reg");
        documentedMethods.add("uvm_pkg::uvm_reg_block.read_reg_by_name");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.reconfigure");
        documentedMethods.add("uvm_pkg::uvm_object.record");
        documentedMethods.add("uvm_pkg::uvm_component.record_error_tr");
        documentedMethods.add("uvm_pkg::uvm_component.record_event_tr");
        documentedMethods.add("uvm_pkg::uvm_recorder.record_field");
        documentedMethods.add("uvm_pkg::uvm_recorder.record_field_int");
        documentedMethods.add("uvm_pkg::uvm_recorder.record_field_real");
        documentedMethods.add("uvm_pkg::uvm_recorder.record_generic");
        documentedMethods.add("uvm_pkg::uvm_recorder.record_object");
        documentedMethods.add("uvm_pkg::uvm_resource_base.record_read_access");
        documentedMethods.add("uvm_pkg::uvm_recorder.record_string");
        documentedMethods.add("uvm_pkg::uvm_recorder.record_time");
        documentedMethods.add("uvm_pkg::uvm_resource_base.record_write_access");
        documentedMethods.add("uvm_pkg::uvm_reg_adapter.reg2bus");
        documentedMethods.add("uvm_pkg::uvm_reg_tlm_adapter.reg2bus");
        documentedMethods.add("uvm_pkg::uvm_default_factory.register");
        documentedMethods.add("uvm_pkg::uvm_factory.register");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.release_all_regions");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.release_region");
        documentedMethods.add("uvm_pkg::uvm_mem_region.release_region");
        documentedMethods.add("uvm_pkg::uvm_vreg.release_region");
        documentedMethods.add("uvm_pkg::uvm_heartbeat.remove");
        documentedMethods.add("uvm_pkg::uvm_reg_read_only_cbs.remove");
        documentedMethods.add("uvm_pkg::uvm_reg_write_only_cbs.remove");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.remove_sequence");
        documentedMethods.add("uvm_pkg::uvm_component.report_phase");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.report_summarize");
        documentedMethods.add("uvm_pkg::uvm_report_server.report_summarize");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.request_region");
        documentedMethods.add("uvm_pkg::uvm_object.reseed");
        documentedMethods.add("uvm_pkg::uvm_mem_mam.reserve_region");
        documentedMethods.add("uvm_pkg::uvm_barrier.reset");
        documentedMethods.add("uvm_pkg::uvm_event_base.reset");
        documentedMethods.add("uvm_pkg::uvm_reg.reset");
        documentedMethods.add("uvm_pkg::uvm_reg_block.reset");
        documentedMethods.add("uvm_pkg::uvm_reg_field.reset");
        documentedMethods.add("uvm_pkg::uvm_reg_map.reset");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.reset");
        documentedMethods.add("uvm_pkg::uvm_vreg.reset");
        documentedMethods.add("uvm_pkg::uvm_mem_access_seq.reset_blk");
        documentedMethods.add("uvm_pkg::uvm_mem_walk_seq.reset_blk");
        documentedMethods.add("uvm_pkg::uvm_reg_access_seq.reset_blk");
        documentedMethods.add("uvm_pkg::uvm_reg_bit_bash_seq.reset_blk");
        documentedMethods.add("uvm_pkg::uvm_reg_hw_reset_seq.reset_blk");
        documentedMethods.add("uvm_pkg::uvm_reg_mem_shared_access_seq.reset_blk");
        documentedMethods.add("uvm_pkg::uvm_component.reset_phase");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.reset_quit_count");
        documentedMethods.add("uvm_pkg::uvm_report_object.reset_report_handler");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.reset_severity_counts");
        documentedMethods.add("uvm_pkg::uvm_component.resolve_bindings");
        documentedMethods.add("uvm_pkg::uvm_port_base.resolve_bindings");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.response_handler");
        documentedMethods.add("uvm_pkg::uvm_component.resume");
        documentedMethods.add("uvm_pkg::uvm_component.run_phase");
        documentedMethods.add("uvm_pkg::uvm_push_sequencer.run_phase");
        // This key has no class part. It is separate from the class-qualified "run_test" entries
        // that follow, and one form never matches the other.
        documentedMethods.add("uvm_pkg::run_test");
        documentedMethods.add("uvm_pkg::uvm_root.run_test");
        documentedMethods.add("uvm_pkg::sample.run_test");
        documentedMethods.add("uvm_pkg::uvm_mem.run_test");
        documentedMethods.add("uvm_pkg::uvm_reg.run_test");
        documentedMethods.add("uvm_pkg::uvm_reg_block.run_test");
        documentedMethods.add("uvm_pkg::uvm_reg.sample_values");
        documentedMethods.add("uvm_pkg::uvm_reg_block.sample_values");
        documentedMethods.add("uvm_pkg::uvm_sequence_library.select_sequence");
        documentedMethods.add("uvm_pkg::uvm_sequence.send_request");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.send_request");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.send_request");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.send_request");
        documentedMethods.add("uvm_pkg::uvm_config_db.set");
        documentedMethods.add("uvm_pkg::uvm_get_to_lock_dap.set");
        documentedMethods.add("uvm_pkg::uvm_hdl_path_concat.set");
        documentedMethods.add("uvm_pkg::uvm_link_base.set");
        documentedMethods.add("uvm_pkg::uvm_reg.set");
        documentedMethods.add("uvm_pkg::uvm_reg_field.set");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.set");
        documentedMethods.add("uvm_pkg::uvm_resource.set");
        documentedMethods.add("uvm_pkg::uvm_resource_db.set");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.set");
        documentedMethods.add("uvm_pkg::uvm_set_before_get_dap.set");
        documentedMethods.add("uvm_pkg::uvm_set_get_dap_base.set");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.set");
        // These keys contain a space and are stored exactly as written. Only a lookup string with
        // the same space can match them.
        documentedMethods.add("uvm_pkg::uvm_resource.set priority");
        documentedMethods.add("uvm_pkg::uvm_resource_base.set priority");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.set_abstime");
        documentedMethods.add("uvm_pkg::uvm_reg_field.set_access");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.set_action");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_action");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_base.set_action");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_address");
        documentedMethods.add("uvm_pkg::uvm_resource_db.set_anonymous");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.set_arbitration");
        documentedMethods.add("uvm_pkg::uvm_reg_map.set_auto_predict");
        documentedMethods.add("uvm_pkg::uvm_barrier.set_auto_reset");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.set_automatic_phase_objection");
        documentedMethods.add("uvm_pkg::uvm_mem.set_backdoor");
        documentedMethods.add("uvm_pkg::uvm_reg.set_backdoor");
        documentedMethods.add("uvm_pkg::uvm_reg_block.set_backdoor");
        documentedMethods.add("uvm_pkg::uvm_reg_map.set_base_addr");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_byte_enable");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_byte_enable_length");
        documentedMethods.add("uvm_pkg::uvm_reg_map.set_check_on_read");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_command");
        documentedMethods.add("uvm_pkg::uvm_reg_field.set_compare");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.set_compare");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.set_component_visitor");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.set_component_visitor");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.set_context");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_context");
        documentedMethods.add("uvm_pkg::uvm_mem.set_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg.set_coverage");
        documentedMethods.add("uvm_pkg::uvm_reg_block.set_coverage");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_data");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_data_length");
        documentedMethods.add("uvm_pkg::uvm_resource_db.set_default");
        documentedMethods.add("uvm_pkg::uvm_reg_block.set_default_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_reg_file.set_default_hdl_path");
        documentedMethods.add("uvm_pkg::uvm_port_base.set_default_index");
        documentedMethods.add("uvm_pkg::uvm_reg_block.set_default_map");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.set_default_tr_database");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.set_default_tr_database");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.set_depth");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_dmi_allowed");
        documentedMethods.add("uvm_pkg::uvm_component.set_domain");
        documentedMethods.add("uvm_pkg::uvm_objection.set_drain_time");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_extension");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.set_factory");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.set_factory");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_file");
        documentedMethods.add("uvm_pkg::uvm_text_tr_database.set_file_name");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_filename");
        documentedMethods.add("uvm_pkg::uvm_mem.set_frontdoor");
        documentedMethods.add("uvm_pkg::uvm_reg.set_frontdoor");
        documentedMethods.add("uvm_pkg::uvm_reg_block.set_hdl_path_root");
        documentedMethods.add("uvm_pkg::uvm_heartbeat.set_heartbeat");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.set_id");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_id");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.set_id_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.set_id_count");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.set_id_info");
        documentedMethods.add("uvm_pkg::uvm_transaction.set_initiator");
        documentedMethods.add("uvm_pkg::uvm_component.set_inst_override");
        documentedMethods.add("uvm_pkg::uvm_component_registry.set_inst_override");
        documentedMethods.add("uvm_pkg::uvm_object_registry.set_inst_override");
        documentedMethods.add("uvm_pkg::uvm_default_factory.set_inst_override_by_name");
        documentedMethods.add("uvm_pkg::uvm_factory.set_inst_override_by_name");
        documentedMethods.add("uvm_pkg::uvm_component.set_inst_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_default_factory.set_inst_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_factory.set_inst_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_object.set_int_local");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.set_item_context");
        documentedMethods.add("uvm_pkg::uvm_phase.set_jump_phase");
        documentedMethods.add("uvm_pkg::uvm_link_base.set_lhs");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_line");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.set_max_quit_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.set_max_quit_count");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.set_max_zero_time_wait_relevant_count");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.set_message");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_message");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.set_message_database");
        documentedMethods.add("uvm_pkg::uvm_report_server.set_message_database");
        documentedMethods.add("uvm_pkg::uvm_heartbeat.set_mode");
        documentedMethods.add("uvm_pkg::uvm_object.set_name");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_base.set_name");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.set_name_override");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.set_num_last_reqs");
        documentedMethods.add("uvm_pkg::uvm_sequencer_param_base.set_num_last_rsps");
        documentedMethods.add("uvm_pkg::uvm_object.set_object_local");
        documentedMethods.add("uvm_pkg::uvm_mem.set_offset");
        documentedMethods.add("uvm_pkg::uvm_reg.set_offset");
        documentedMethods.add("uvm_pkg::uvm_resource.set_override");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.set_override");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.set_parent_sequence");
        documentedMethods.add("uvm_pkg::uvm_component.set_phase_imp");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.set_priority");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.set_priority");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.set_priority_name");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.set_priority_type");
        documentedMethods.add("uvm_pkg::uvm_objection.set_propagate_mode");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.set_quit_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.set_quit_count");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_read");
        documentedMethods.add("uvm_pkg::uvm_resource_base.set_read_only");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_default_file");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_default_file_hier");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_report_handler");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_handler");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_id_action");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_id_action_hier");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_id_file");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_id_file_hier");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_id_verbosity");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_id_verbosity_hier");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_report_message");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_report_object");
        documentedMethods.add("uvm_pkg::uvm_coreservice_t.set_report_server");
        documentedMethods.add("uvm_pkg::uvm_default_coreservice_t.set_report_server");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_report_server");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_severity_action");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_severity_action_hier");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_severity_file");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_severity_file_hier");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_severity_id_action");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_severity_id_action_hier");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_severity_id_file");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_severity_id_file_hier");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_severity_id_override");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_severity_id_verbosity");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_severity_id_verbosity_hier");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_severity_override");
        documentedMethods.add("uvm_pkg::uvm_report_object.set_report_verbosity_level");
        documentedMethods.add("uvm_pkg::uvm_component.set_report_verbosity_level_hier");
        documentedMethods.add("uvm_pkg::uvm_reg.set_reset");
        documentedMethods.add("uvm_pkg::uvm_reg_field.set_reset");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.set_response_queue_depth");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.set_response_queue_error_report_disabled");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_response_status");
        documentedMethods.add("uvm_pkg::uvm_link_base.set_rhs");
        documentedMethods.add("uvm_pkg::uvm_resource_base.set_scope");
        documentedMethods.add("uvm_pkg::uvm_reg_map.set_sequencer");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.set_sequencer");
        documentedMethods.add("uvm_pkg::uvm_report_server.set_server");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.set_severity");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_severity");
        documentedMethods.add("uvm_pkg::uvm_default_report_server.set_severity_count");
        documentedMethods.add("uvm_pkg::uvm_report_server.set_severity_count");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.set_starting_phase");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_streaming_width");
        documentedMethods.add("uvm_pkg::uvm_object.set_string_local");
        documentedMethods.add("uvm_pkg::uvm_reg_map.set_submap_offset");
        documentedMethods.add("uvm_pkg::uvm_barrier.set_threshold");
        documentedMethods.add("uvm_pkg::uvm_tlm_time.set_time_resolution");
        documentedMethods.add("uvm_pkg::uvm_root.set_timeout");
        documentedMethods.add("uvm_pkg::uvm_transaction.set_transaction_id");
        documentedMethods.add("uvm_pkg::uvm_reg_map.set_transaction_order_policy");
        documentedMethods.add("uvm_pkg::uvm_component.set_type_override");
        documentedMethods.add("uvm_pkg::uvm_component_registry.set_type_override");
        documentedMethods.add("uvm_pkg::uvm_object_registry.set_type_override");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.set_type_override");
        documentedMethods.add("uvm_pkg::uvm_default_factory.set_type_override_by_name");
        documentedMethods.add("uvm_pkg::uvm_factory.set_type_override_by_name");
        documentedMethods.add("uvm_pkg::uvm_component.set_type_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_default_factory.set_type_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_factory.set_type_override_by_type");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.set_use_sequence_info");
        documentedMethods.add("uvm_pkg::uvm_report_message_int_element.set_value");
        documentedMethods.add("uvm_pkg::uvm_report_message_object_element.set_value");
        documentedMethods.add("uvm_pkg::uvm_report_message_string_element.set_value");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.set_verbosity");
        documentedMethods.add("uvm_pkg::uvm_report_message.set_verbosity");
        documentedMethods.add("uvm_pkg::uvm_reg_field.set_volatility");
        documentedMethods.add("uvm_pkg::uvm_tlm_generic_payload.set_write");
        documentedMethods.add("uvm_pkg::uvm_component.shutdown_phase");
        documentedMethods.add("uvm_pkg::uvm_port_base.size");
        documentedMethods.add("uvm_pkg::uvm_queue.size");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.size");
        documentedMethods.add("uvm_pkg::uvm_report_message_element_container.size");
        documentedMethods.add("uvm_pkg::uvm_tlm_fifo.size");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.sort_by_precedence");
        documentedMethods.add("uvm_pkg::uvm_resource_pool.spell_check");
        documentedMethods.add("uvm_pkg::uvm_object.sprint");
        documentedMethods.add("uvm_pkg::uvm_heartbeat.start");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.start");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.start_item");
        documentedMethods.add("uvm_pkg::uvm_component.start_of_simulation_phase");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.start_phase_sequence");
        documentedMethods.add("uvm_pkg::uvm_heartbeat.stop");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.stop_phase_sequence");
        documentedMethods.add("uvm_pkg::uvm_sequencer.stop_sequences");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.stop_sequences");
        documentedMethods.add("uvm_pkg::uvm_random_stimulus.stop_stimulus_generation");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.summarize");
        documentedMethods.add("uvm_pkg::uvm_component.suspend");
        documentedMethods.add("uvm_pkg::uvm_phase.sync");
        documentedMethods.add("uvm_pkg::uvm_objection.trace_mode");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.transport");
        documentedMethods.add("uvm_pkg::uvm_bottomup_phase.traverse");
        documentedMethods.add("uvm_pkg::uvm_task_phase.traverse");
        documentedMethods.add("uvm_pkg::uvm_topdown_phase.traverse");
        documentedMethods.add("uvm_pkg::uvm_event.trigger");
        documentedMethods.add("uvm_pkg::uvm_get_to_lock_dap.try_get");
        documentedMethods.add("uvm_pkg::uvm_set_before_get_dap.try_get");
        documentedMethods.add("uvm_pkg::uvm_set_get_dap_base.try_get");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.try_get");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.try_get");
        documentedMethods.add("uvm_pkg::uvm_sequencer.try_next_item");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.try_next_item");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.try_peek");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.try_put");
        documentedMethods.add("uvm_pkg::uvm_get_to_lock_dap.try_set");
        documentedMethods.add("uvm_pkg::uvm_set_before_get_dap.try_set");
        documentedMethods.add("uvm_pkg::uvm_set_get_dap_base.try_set");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.try_set");
        documentedMethods.add("uvm_pkg::uvm_resource_options.turn_off_auditing");
        documentedMethods.add("uvm_pkg::uvm_config_db_options.turn_off_tracing");
        documentedMethods.add("uvm_pkg::uvm_resource_db_options.turn_off_tracing");
        documentedMethods.add("uvm_pkg::uvm_resource_options.turn_on_auditing");
        documentedMethods.add("uvm_pkg::uvm_config_db_options.turn_on_tracing");
        documentedMethods.add("uvm_pkg::uvm_resource_db_options.turn_on_tracing");
        documentedMethods.add("uvm_pkg::ungrab.turn_on_tracing");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.turn_on_tracing");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.turn_on_tracing");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.ungrab");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.unlock");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.unlock");
        documentedMethods.add("uvm_pkg::uvm_simple_lock_dap.unlock");
        documentedMethods.add("uvm_pkg::uvm_object.unpack");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_bits");
        documentedMethods.add("uvm_pkg::uvm_object.unpack_bytes");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_bytes");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_field");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_field_int");
        documentedMethods.add("uvm_pkg::uvm_object.unpack_ints");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_ints");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_object");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_real");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_string");
        documentedMethods.add("uvm_pkg::uvm_packer.unpack_time");
        documentedMethods.add("uvm_pkg::uvm_phase.unsync");
        documentedMethods.add("uvm_pkg::uvm_reg.update");
        documentedMethods.add("uvm_pkg::uvm_reg_block.update");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.update");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.update_reg");
        documentedMethods.add("uvm_pkg::uvm_recorder.use_record_attribute");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.use_response_handler");
        documentedMethods.add("uvm_pkg::uvm_tlm_fifo.used");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.user_priority_arbitration");
        // The entries from here on are mostly package-level routines with no class part. The
        // routines whose names start with "uvm_report" are also listed in class-qualified form,
        // and each form matches only its own key.
        documentedMethods.add("uvm_pkg::uvm_bits_to_string");
        documentedMethods.add("uvm_pkg::uvm_get_report_object");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_get_report_object");
        documentedMethods.add("uvm_pkg::uvm_hdl_check_path");
        documentedMethods.add("uvm_pkg::uvm_hdl_deposit");
        documentedMethods.add("uvm_pkg::uvm_hdl_force");
        documentedMethods.add("uvm_pkg::uvm_hdl_force_time");
        documentedMethods.add("uvm_pkg::uvm_hdl_read");
        documentedMethods.add("uvm_pkg::uvm_hdl_release");
        documentedMethods.add("uvm_pkg::uvm_hdl_release_and_read");
        documentedMethods.add("uvm_pkg::uvm_is_match");
        documentedMethods.add("uvm_pkg::uvm_process_report_message");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_process_report_message");
        documentedMethods.add("uvm_pkg::uvm_report");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_report");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report");
        documentedMethods.add("uvm_pkg::uvm_report_enabled");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_report_enabled");
        documentedMethods.add("uvm_pkg::uvm_report_error");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_error");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_report_error");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_error");
        documentedMethods.add("uvm_pkg::uvm_report_fatal");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_fatal");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_report_fatal");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_fatal");
        documentedMethods.add("uvm_pkg::uvm_report_info");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_info");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_report_info");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_info");
        documentedMethods.add("uvm_pkg::uvm_report_warning");
        documentedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_warning");
        documentedMethods.add("uvm_pkg::uvm_report_object.uvm_report_warning");
        documentedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_warning");
        documentedMethods.add("uvm_pkg::uvm_split_string");
        documentedMethods.add("uvm_pkg::uvm_string_to_bits");
        documentedMethods.add("uvm_pkg::uvm_wait_for_nba_region");
        documentedMethods.add("uvm_pkg::uvm_visitor.visit");
        documentedMethods.add("uvm_pkg::uvm_barrier.wait_for");
        documentedMethods.add("uvm_pkg::uvm_objection.wait_for");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.wait_for_change");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.wait_for_grant");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.wait_for_grant");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.wait_for_item_done");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.wait_for_item_done");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.wait_for_relevant");
        documentedMethods.add("uvm_pkg::uvm_sequence_base.wait_for_sequence_state");
        documentedMethods.add("uvm_pkg::uvm_sequencer.wait_for_sequences");
        documentedMethods.add("uvm_pkg::uvm_sequencer_base.wait_for_sequences");
        documentedMethods.add("uvm_pkg::uvm_sqr_if_base.wait_for_sequences");
        documentedMethods.add("uvm_pkg::uvm_phase.wait_for_state");
        documentedMethods.add("uvm_pkg::uvm_config_db.wait_modified");
        documentedMethods.add("uvm_pkg::uvm_resource_base.wait_modified");
        documentedMethods.add("uvm_pkg::uvm_event_base.wait_off");
        documentedMethods.add("uvm_pkg::uvm_event_base.wait_on");
        documentedMethods.add("uvm_pkg::uvm_event_base.wait_ptrigger");
        documentedMethods.add("uvm_pkg::uvm_event.wait_ptrigger_data");
        documentedMethods.add("uvm_pkg::uvm_event_base.wait_trigger");
        documentedMethods.add("uvm_pkg::uvm_event.wait_trigger_data");
        documentedMethods.add("uvm_pkg::uvm_analysis_port.write");
        documentedMethods.add("uvm_pkg::uvm_mem.write");
        documentedMethods.add("uvm_pkg::uvm_mem_region.write");
        documentedMethods.add("uvm_pkg::uvm_reg.write");
        documentedMethods.add("uvm_pkg::uvm_reg_backdoor.write");
        documentedMethods.add("uvm_pkg::uvm_reg_field.write");
        documentedMethods.add("uvm_pkg::uvm_reg_fifo.write");
        documentedMethods.add("uvm_pkg::uvm_resource.write");
        documentedMethods.add("uvm_pkg::uvm_subscriber.write");
        documentedMethods.add("uvm_pkg::uvm_tlm_if_base.write");
        documentedMethods.add("uvm_pkg::uvm_vreg.write");
        documentedMethods.add("uvm_pkg::uvm_vreg_field.write");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.write_attribute");
        documentedMethods.add("uvm_pkg::uvm_text_recorder.write_attribute_int");
        documentedMethods.add("uvm_pkg::uvm_resource_db.write_by_name");
        documentedMethods.add("uvm_pkg::uvm_resource_db.write_by_type");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.write_mem");
        documentedMethods.add("uvm_pkg::uvm_reg_block.write_mem_by_name");
        documentedMethods.add("uvm_pkg::uvm_reg_sequence.write_reg");
        documentedMethods.add("uvm_pkg::uvm_reg_block.write_reg_by_name");
    }

	/**
	 * Holds class members and package-level variables despite the field name. It stays null until
	 * initMemberNames runs, so a lookup before that throws NullPointerException.
	 */
	private static Set<String> documentedFunctions;
	/**
	 * Holds port and export names. It stays null until initExportPorts runs.
	 */
	private static Set<String> documentedPorts;
	/**
	 * Holds type names (enums, typedefs, pools and callback types), not tasks, as initTypeNames
	 * shows. It stays null until that method runs.
	 */
	private static Set<String> documentedTasks;

	// Documented UVM ports and exports, as "package::class.member"
	private static void initExportPorts() {
		// Each call builds a fresh set and discards the earlier one, so running this twice leaves
		// the same contents rather than accumulating them.
		documentedPorts = new HashSet<String>();
		// Keys are matched by exact, case-sensitive string equality. A lookup must use the same
		// "package::class.member" form, e.g. "uvm_pkg::uvm_driver.seq_item_port", with no spaces
		// and with the package prefix.
		documentedPorts.add("uvm_pkg::uvm_algorithmic_comparator.after_export");
		documentedPorts.add("uvm_pkg::uvm_in_order_comparator.after_export");
		documentedPorts.add("uvm_pkg::uvm_subscriber.analysis_export");
		documentedPorts.add("uvm_pkg::uvm_tlm_analysis_fifo.analysis_export");
		documentedPorts.add("uvm_pkg::uvm_algorithmic_comparator.before_export");
		documentedPorts.add("uvm_pkg::uvm_in_order_comparator.before_export");
		documentedPorts.add("uvm_pkg::uvm_random_stimulus.blocking_put_port");
		// One member name may appear under several classes. Each class gets its own key, because
		// the class part is part of the key.
		documentedPorts.add("uvm_pkg::uvm_tlm_fifo_base.get_ap");
		documentedPorts.add("uvm_pkg::uvm_tlm_fifo_base.get_peek_export");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.get_peek_request_export");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.get_peek_response_export");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.master_export");
		documentedPorts.add("uvm_pkg::uvm_in_order_comparator.pair_ap");
		documentedPorts.add("uvm_pkg::uvm_tlm_fifo_base.put_ap");
		documentedPorts.add("uvm_pkg::uvm_tlm_fifo_base.put_export");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.put_request_export");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.put_response_export");
		documentedPorts.add("uvm_pkg::uvm_push_driver.req_export");
		documentedPorts.add("uvm_pkg::uvm_push_sequencer.req_port");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.request_ap");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.response_ap");
		documentedPorts.add("uvm_pkg::uvm_sequencer_param_base.rsp_export");
		documentedPorts.add("uvm_pkg::uvm_driver.rsp_port");
		documentedPorts.add("uvm_pkg::uvm_push_driver.rsp_port");
		documentedPorts.add("uvm_pkg::uvm_driver.seq_item_port");
		documentedPorts.add("uvm_pkg::uvm_tlm_req_rsp_channel.slave_export");
		documentedPorts.add("uvm_pkg::uvm_tlm_transport_channel.transport_export");
	}

	// Documented UVM type names (enums, typedefs, pools, callbacks)
	private static void initTypeNames() {
		// This replaces any earlier set, as in initExportPorts. HashSet ignores a repeated add, so
		// listing an entry twice is harmless.
		documentedTasks = new HashSet<String>();
		// Nested types use the same "package::class.member" form as members. Here alloc_mode_e is
		// looked up under uvm_mem_mam.
		documentedTasks.add("uvm_pkg::uvm_mem_mam.alloc_mode_e");
		documentedTasks.add("uvm_pkg::uvm_mem_mam.locality_e");
		// Package-level types have no class part, so the key is just "package::name".
		documentedTasks.add("uvm_pkg::uvm_access_e");
		documentedTasks.add("uvm_pkg::uvm_action");
		documentedTasks.add("uvm_pkg::uvm_action_type");
		documentedTasks.add("uvm_pkg::uvm_active_passive_enum");
		documentedTasks.add("uvm_pkg::uvm_apprepend");
		documentedTasks.add("uvm_pkg::uvm_barrier_pool");
		documentedTasks.add("uvm_pkg::uvm_bitstream_t");
		documentedTasks.add("uvm_pkg::uvm_check_e");
		documentedTasks.add("uvm_pkg::uvm_config_int");
		documentedTasks.add("uvm_pkg::uvm_config_object");
		documentedTasks.add("uvm_pkg::uvm_config_string");
		documentedTasks.add("uvm_pkg::uvm_config_wrapper");
		documentedTasks.add("uvm_pkg::uvm_coverage_model_e");
		documentedTasks.add("uvm_pkg::uvm_elem_kind_e");
		documentedTasks.add("uvm_pkg::uvm_endianness_e");
		documentedTasks.add("uvm_pkg::uvm_event_pool");
		// Case is kept exactly as written, so "UVM_FILE" does not match "uvm_file".
		documentedTasks.add("uvm_pkg::UVM_FILE");
		documentedTasks.add("uvm_pkg::uvm_hdl_data_t");
		documentedTasks.add("uvm_pkg::uvm_hdl_path_slice");
		documentedTasks.add("uvm_pkg::uvm_heartbeat_modes");
		documentedTasks.add("uvm_pkg::uvm_hier_e");
		documentedTasks.add("uvm_pkg::uvm_integral_t");
		documentedTasks.add("uvm_pkg::uvm_mem_cb");
		documentedTasks.add("uvm_pkg::uvm_mem_cb_iter");
		documentedTasks.add("uvm_pkg::uvm_objection_cbs_t");
		documentedTasks.add("uvm_pkg::uvm_objection_event");
		documentedTasks.add("uvm_pkg::uvm_path_e");
		documentedTasks.add("uvm_pkg::uvm_phase_cb_pool");
		documentedTasks.add("uvm_pkg::uvm_tlm_gp");
		documentedTasks.add("uvm_pkg::uvm_phase_state");
		documentedTasks.add("uvm_pkg::uvm_phase_type");
		documentedTasks.add("uvm_pkg::uvm_port_list");
		documentedTasks.add("uvm_pkg::uvm_port_type_e");
		documentedTasks.add("uvm_pkg::uvm_predict_e");
		documentedTasks.add("uvm_pkg::uvm_printer_row_info");
		documentedTasks.add("uvm_pkg::uvm_radix_enum");
		documentedTasks.add("uvm_pkg::uvm_recursion_policy_enum");
		documentedTasks.add("uvm_pkg::uvm_reg_addr_logic_t");
		documentedTasks.add("uvm_pkg::uvm_reg_addr_t");
		documentedTasks.add("uvm_pkg::uvm_reg_bd_cb");
		documentedTasks.add("uvm_pkg::uvm_reg_bd_cb_iter");
		documentedTasks.add("uvm_pkg::uvm_reg_bus_op");
		documentedTasks.add("uvm_pkg::uvm_reg_byte_en_t");
		documentedTasks.add("uvm_pkg::uvm_reg_cb");
		documentedTasks.add("uvm_pkg::uvm_reg_cb_iter");
		documentedTasks.add("uvm_pkg::uvm_reg_cvr_t");
		documentedTasks.add("uvm_pkg::uvm_reg_data_logic_t");
		documentedTasks.add("uvm_pkg::uvm_reg_data_t");
		documentedTasks.add("uvm_pkg::uvm_reg_field_cb");
		documentedTasks.add("uvm_pkg::uvm_reg_field_cb_iter");
		documentedTasks.add("uvm_pkg::uvm_reg_mem_tests_e");
		documentedTasks.add("uvm_pkg::uvm_report_catcher.action_e");
		documentedTasks.add("uvm_pkg::uvm_report_cb");
		documentedTasks.add("uvm_pkg::uvm_resource_db.rsrc_t");
		documentedTasks.add("uvm_pkg::uvm_resource_types.access_t");
		documentedTasks.add("uvm_pkg::uvm_resource_types.rsrc_q_t");
		documentedTasks.add("uvm_pkg::uvm_resource_types.override_t");
		documentedTasks.add("uvm_pkg::uvm_resource_types.priority_e");
		documentedTasks.add("uvm_pkg::uvm_sequence_lib_mode");
		documentedTasks.add("uvm_pkg::uvm_sequence_state");
		documentedTasks.add("uvm_pkg::uvm_sequence_state_enum");
		documentedTasks.add("uvm_pkg::uvm_sequencer_arb_mode");
		documentedTasks.add("uvm_pkg::uvm_severity");
		documentedTasks.add("uvm_pkg::UVM_SEQ_ARB_TYPE");
		documentedTasks.add("uvm_pkg::uvm_status_e");
		documentedTasks.add("uvm_pkg::uvm_tlm_command_e");
		documentedTasks.add("uvm_pkg::uvm_tlm_phase_e");
		documentedTasks.add("uvm_pkg::uvm_tlm_response_status_e");
		documentedTasks.add("uvm_pkg::uvm_tlm_sync_e");
		documentedTasks.add("uvm_pkg::uvm_verbosity");
		// The class and type names are stored exactly as written. A lookup built from
		// "uvm_vreg_cbs" matches this entry, and one built from "uvm_vreg_cb" does not.
		documentedTasks.add("uvm_pkg::uvm_vreg_cbs.uvm_vreg_cb");
		documentedTasks.add("uvm_pkg::uvm_vreg_cbd.uvm_vreg_cb_iter");
		documentedTasks.add("uvm_pkg::uvm_vreg_field_cbd.uvm_vreg_field_cb");
		documentedTasks.add("uvm_pkg::uvm_vreg_field_cbs.uvm_vreg_field_cb_iter");
		documentedTasks.add("uvm_pkg::uvm_wait_op");
	}
	
	// Documented UVM class members and global variables
	private static void initMemberNames() {
		// This rebuilds the set on every call, like the other init methods.
		documentedFunctions = new HashSet<String>();
		// Entries under uvm_cmdline_processor use the argument spelling as stored, in mixed upper
		// and lower case. Matching is case-sensitive, so "UVM_TESTNAME" and "uvm_testname" are
		// different keys.
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_CONFIG_DB_TRACE");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_DUMP_CMDLINE_ARGS");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_MAX_QUIT_COUNT");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_OBJECTION_TRACE");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_PHASE_TRACE");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_RESOURCE_DB_TRACE");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_action");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_config_int");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_config_string");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_default_sequence");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_inst_override");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_severity");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_type_override");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.uvm_set_verbosity");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_TESTNAME");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_TIMEOUT");
		documentedFunctions.add("uvm_pkg::uvm_cmdline_processor.UVM_VERBOSITY");
		documentedFunctions.add("uvm_pkg::uvm_comparer.abstract");
		documentedFunctions.add("uvm_pkg::uvm_packer.abstract");
		documentedFunctions.add("uvm_pkg::uvm_recorder.abstract");
		documentedFunctions.add("uvm_pkg::uvm_reg_mem_hdl_paths_seq.abstractions");
		documentedFunctions.add("uvm_pkg::uvm_reg_predictor.adapter");
		documentedFunctions.add("uvm_pkg::uvm_reg_sequence.adapter");
		documentedFunctions.add("uvm_pkg::uvm_reg_bus_op.addr");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.bd_kind");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.begin_elements");
		documentedFunctions.add("uvm_pkg::uvm_transaction.begin_event");
		documentedFunctions.add("uvm_pkg::uvm_packer.big_endian");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.bin_radix");
		documentedFunctions.add("uvm_pkg::uvm_reg_hw_reset_seq.body");
		documentedFunctions.add("uvm_pkg::uvm_reg_predictor.bus_in");
		documentedFunctions.add("uvm_pkg::uvm_reg_bus_op.byte_en");
		documentedFunctions.add("uvm_pkg::uvm_comparer.check_type");
		documentedFunctions.add("uvm_pkg::uvm_reg_bus_op.data");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.dec_radix");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam.default_alloc");
		documentedFunctions.add("uvm_pkg::uvm_reg_block.default_map");
		documentedFunctions.add("uvm_pkg::uvm_reg_block.default_path");
		documentedFunctions.add("uvm_pkg::uvm_resource_base.default_precedence");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.default_radix");
		documentedFunctions.add("uvm_pkg::uvm_recorder.default_radix");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.depth");
		documentedFunctions.add("uvm_pkg::uvm_sequence_base.do_not_randomize");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.element");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.element_kind");
		documentedFunctions.add("uvm_pkg::uvm_root.enable_print_topology");
		documentedFunctions.add("uvm_pkg::uvm_default_report_server.enable_report_id_count_summary");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.end_elements");
		documentedFunctions.add("uvm_pkg::uvm_transaction.end_event");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_cfg.end_offset");
		documentedFunctions.add("uvm_pkg::uvm_transaction.events");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.extension");
		documentedFunctions.add("uvm_pkg::uvm_reg_fifo.fifo");
		documentedFunctions.add("uvm_pkg::uvm_root.finish_on_completion");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.fname");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.footer");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.full_name");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.header");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.hex_radix");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.identifier");
		documentedFunctions.add("uvm_pkg::uvm_recorder.identifier");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_policy.in_use");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.indent");
		documentedFunctions.add("uvm_pkg::uvm_reg_bus_op.kind");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.kind");
		documentedFunctions.add("uvm_pkg::uvm_printer.knobs");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_policy.len");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.lineno");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.local_map");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_cfg.locality");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_address");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_byte_enable");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_byte_enable_length");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_command");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_data");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_dmi");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_length");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_response_status");
		documentedFunctions.add("uvm_pkg::uvm_tlm_generic_payload.m_streaming_width");
		documentedFunctions.add("uvm_pkg::uvm_mem.mam");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.map");
		documentedFunctions.add("uvm_pkg::uvm_reg_predictor.map");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_policy.max_offset");
		documentedFunctions.add("uvm_pkg::uvm_sequence_library.max_random_count");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.mcd");
		documentedFunctions.add("uvm_pkg::uvm_mem_shared_access_seq.mem");
		documentedFunctions.add("uvm_pkg::uvm_mem_single_access_seq.mem");
		documentedFunctions.add("uvm_pkg::uvm_mem_single_walk_seq.mem");
		documentedFunctions.add("uvm_pkg::uvm_mem_access_seq.mem_seq");
		documentedFunctions.add("uvm_pkg::uvm_mem_walk_seq.mem_seq");
		documentedFunctions.add("uvm_pkg::uvm_reg_mem_shared_access_seq.mem_seq");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_policy.min_offset");
		documentedFunctions.add("uvm_pkg::uvm_sequence_library.min_random_count");
		documentedFunctions.add("uvm_pkg::uvm_comparer.miscompares");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_cfg.mode");
		documentedFunctions.add("uvm_pkg::uvm_mem_access_seq.model");
		documentedFunctions.add("uvm_pkg::uvm_mem_walk_seq.model");
		documentedFunctions.add("uvm_pkg::uvm_reg_access_seq.model");
		documentedFunctions.add("uvm_pkg::uvm_reg_bit_bash_seq.model");
		documentedFunctions.add("uvm_pkg::uvm_reg_hw_reset_seq.model");
		documentedFunctions.add("uvm_pkg::uvm_reg_mem_built_in_seq.model");
		documentedFunctions.add("uvm_pkg::uvm_reg_mem_shared_access_seq.model");
		documentedFunctions.add("uvm_pkg::uvm_reg_sequence.model");
		documentedFunctions.add("uvm_pkg::uvm_reg_bus_op.n_bits");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_cfg.n_bytes");
		// Constructors are keyed by the member name "new" under each class listed. Only these
		// three printer classes match a "new" lookup.
		documentedFunctions.add("uvm_pkg::uvm_line_printer.new");
		documentedFunctions.add("uvm_pkg::uvm_table_printer.new");
		documentedFunctions.add("uvm_pkg::uvm_tree_printer.new");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.oct_radix");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.offset");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.parent");
		documentedFunctions.add("uvm_pkg::uvm_reg_adapter.parent_sequence");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.path");
		documentedFunctions.add("uvm_pkg::uvm_comparer.physical");
		documentedFunctions.add("uvm_pkg::uvm_packer.physical");
		documentedFunctions.add("uvm_pkg::uvm_recorder.physical");
		documentedFunctions.add("uvm_pkg::uvm_comparer.policy");
		documentedFunctions.add("uvm_pkg::uvm_resource_base.precedence");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.prefix");
		documentedFunctions.add("uvm_pkg::uvm_component.print_config_matches");
		documentedFunctions.add("uvm_pkg::uvm_component.print_enabled");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.prior");
		documentedFunctions.add("uvm_pkg::uvm_reg_adapter.provides_responses");
		documentedFunctions.add("uvm_pkg::uvm_default_report_server.record_all_messages");
		documentedFunctions.add("uvm_pkg::uvm_recorder.recursion_policy");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.reference");
		documentedFunctions.add("uvm_pkg::uvm_reg_predictor.reg_ap");
		documentedFunctions.add("uvm_pkg::uvm_reg_access_seq.reg_seq");
		documentedFunctions.add("uvm_pkg::uvm_reg_bit_bash_seq.reg_seq");
		documentedFunctions.add("uvm_pkg::uvm_reg_mem_shared_access_seq.reg_seq");
		documentedFunctions.add("uvm_pkg::uvm_reg_sequence.reg_seqr");
		documentedFunctions.add("uvm_pkg::uvm_sequence.req");
		documentedFunctions.add("uvm_pkg::uvm_comparer.result");
		documentedFunctions.add("uvm_pkg::uvm_reg_shared_access_seq.rg");
		documentedFunctions.add("uvm_pkg::uvm_reg_single_access_seq.rg");
		documentedFunctions.add("uvm_pkg::uvm_reg_single_bit_bash_seq.rg");
		documentedFunctions.add("uvm_pkg::uvm_sequence.rsp");
		documentedFunctions.add("uvm_pkg::uvm_reg_frontdoor.rw_info");
		documentedFunctions.add("uvm_pkg::uvm_sequence_library.select_rand");
		documentedFunctions.add("uvm_pkg::uvm_sequence_library.select_randc");
		documentedFunctions.add("uvm_pkg::uvm_sequence_library.selection_mode");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.separator");
		documentedFunctions.add("uvm_pkg::uvm_sequencer.seq_item_export");
		documentedFunctions.add("uvm_pkg::uvm_sequence_library.sequence_count");
		documentedFunctions.add("uvm_pkg::uvm_reg_frontdoor.sequencer");
		documentedFunctions.add("uvm_pkg::uvm_sequence_library.sequences_executed");
		documentedFunctions.add("uvm_pkg::uvm_comparer.sev");
		documentedFunctions.add("uvm_pkg::uvm_comparer.show_max");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.show_radix");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.show_root");
		documentedFunctions.add("uvm_pkg::uvm_default_report_server.show_terminator");
		documentedFunctions.add("uvm_pkg::uvm_default_report_server.show_verbosity");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.size");
		documentedFunctions.add("uvm_pkg::uvm_hdl_path_concat.slices");
		documentedFunctions.add("uvm_pkg::uvm_mem_mam_policy.start_offset");
		documentedFunctions.add("uvm_pkg::uvm_reg_bus_op.status");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.status");
		documentedFunctions.add("uvm_pkg::uvm_reg_adapter.supports_byte_enable");
		// This key contains a space and the type parameter, "T1 first". It matches only a lookup
		// string with exactly that text, not "uvm_pkg::uvm_built_in_pair.first".
		documentedFunctions.add("uvm_pkg::uvm_built_in_pair.T1 first");
		documentedFunctions.add("uvm_pkg::uvm_class_pair.T1 first");
		documentedFunctions.add("uvm_pkg::uvm_built_in_pair.T2 second");
		documentedFunctions.add("uvm_pkg::uvm_class_pair.T2 second");
		documentedFunctions.add("uvm_pkg::uvm_reg_mem_built_in_seq.tests");
		documentedFunctions.add("uvm_pkg::uvm_root.top_levels");
		documentedFunctions.add("uvm_pkg::uvm_component.tr_database");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.type_name");
		documentedFunctions.add("uvm_pkg::uvm_printer_knobs.unsigned_radix");
		documentedFunctions.add("uvm_pkg::uvm_packer.use_metadata");
		documentedFunctions.add("uvm_pkg::uvm_object.use_uvm_seeding");
		// The package-level variables from here down have no class part. They are in the same set
		// as class members, so one lookup covers both forms.
		documentedFunctions.add("uvm_pkg::uvm_default_comparer");
		documentedFunctions.add("uvm_pkg::uvm_default_line_printer");
		documentedFunctions.add("uvm_pkg::uvm_default_packer");
		documentedFunctions.add("uvm_pkg::uvm_default_printer");
		documentedFunctions.add("uvm_pkg::uvm_default_table_printer");
		documentedFunctions.add("uvm_pkg::uvm_default_tree_printer");
		documentedFunctions.add("uvm_pkg::UVM_HDL_MAX_WIDTH");
		// uvm_top appears both as a member of uvm_root and as a package-level name. Both spellings
		// are matched as separate keys.
		documentedFunctions.add("uvm_pkg::uvm_root.uvm_top");
		documentedFunctions.add("uvm_pkg::uvm_top");
		documentedFunctions.add("uvm_pkg::uvm_reg_field.value");
		documentedFunctions.add("uvm_pkg::uvm_reg_item.value");
		documentedFunctions.add("uvm_pkg::uvm_comparer.verbosity");
	}
}
