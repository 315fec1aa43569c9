package ro.evvono.vlogdt.linter.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the documented APIs that are defined by each documentation.
 *
 */
public class XVMDocumentedAPI {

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

}
