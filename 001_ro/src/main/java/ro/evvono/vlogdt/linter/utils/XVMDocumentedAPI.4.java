package ro.evvono.vlogdt.linter.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * UVM enxtensive API. 
 */
public class XVMDocumentedAPI {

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
