/*
 * Supplies default preference values for the language server through a single enum constant. A
 * static block fills four tables once, at class initialization: one shared by every project kind,
 * and one each for the E, VLOG and VHDL kinds. getDefaultPreferencesMap copies the shared table
 * into a new map and overlays the table for the requested kind, so a key present in both ends up
 * with the language value; any other kind gets only the shared entries. getDefaultValue reads one
 * key from that merged result. Values are typed as Object and hold Booleans, Integers and Strings
 * as written here, plus constants taken from several PrefConst classes.
 */
package ro.evvono.dvt.ls.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.StringConverter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Initialize default values for preferences
 */
public enum LSPreferencesInitializer {
	/**
	 * The only constant, and the way callers reach both lookup methods. It holds no state of its
	 * own: every table it reads is static and filled by the block below. Enum constants are
	 * created before that block runs, so nothing done while building the constant may touch the
	 * maps.
	 */
	INSTANCE;
	
	/**
	 * Builds a new merged map on every call. It copies the shared table, then switches on the kind
	 * and overlays one language table with putAll, so a key set in both would keep the language
	 * value. A null kind throws NullPointerException at the switch, because switching on an enum
	 * dereferences it. Since the result is a new HashMap, a caller may add or remove entries
	 * without changing the static tables.
	 */
	public Map<String, Object> getDefaultPreferencesMap(LanguageKind projectType) {
		// Copies the shared table rather than returning it. Otherwise the putAll calls below would
		// write language entries into the shared table itself, and E highlight colors, for
		// example, would then appear in every later VHDL result.
		Map<String, Object> preferences = new HashMap<>(defaultPreferences);
		
		switch (projectType) {
			case E:
				preferences.putAll(ePreferences);
				break;
			case VLOG:
				preferences.putAll(verilogPreferences);
				break;
			case VHDL:
				preferences.putAll(vhdlPreferences);
				break;
			// No table exists for any other kind, so the copy of the shared table is returned
			// unchanged; for such a kind, lookups of keys like "editor.codeFolding" give null.
			// Giving a new kind its own defaults needs both a new map and a new case here.
			default:
				break;
		}
		
		return preferences;
	}
	
	/**
	 * Rebuilds the whole merged map to read a single key, so each call copies every shared entry
	 * plus one language table; a caller needing many values should fetch the map once instead.
	 * Returns null when the key is not defined for that kind, or when it is misspelt, since
	 * HashMap.get matches the exact string, case included. The result must be cast to the type put
	 * below: Boolean for toggles, Integer for counts and sizes, String for lists and modes.
	 */
	public Object getDefaultValue(String preferenceName, LanguageKind projectType) {
		return getDefaultPreferencesMap(projectType).get(preferenceName);
	}
	
	
	/**
	 * Shared table, copied into every result whatever the kind.
	 */
	private static Map<String, Object> defaultPreferences;
	/**
	 * Overlay tables, one per language kind, selected by the switch above; each one only adds to,
	 * or replaces entries of, the shared copy.
	 */
	private static Map<String, Object> verilogPreferences;
	private static Map<String, Object> vhdlPreferences;
	private static Map<String, Object> ePreferences;
	static {
		// The maps are created here rather than at their declarations, and this block runs once
		// during class initialization. Within a single map, a later put of the same key replaces
		// the earlier one, so only the last value written for a key counts.
		defaultPreferences = new HashMap<>();
		verilogPreferences = new HashMap<>();
		vhdlPreferences = new HashMap<>();
		ePreferences = new HashMap<>();
		
		// Some keys carry a dotted prefix and others are plain words. Lookup is an exact string
		// match, so each key must be spelt here exactly as callers spell it.
		defaultPreferences.put("ro.evvono.dvt.STOP_TIME_DISABLE", false);
		// Whole numbers are stored as boxed Integer, so a reader must cast to Integer; a cast to
		// Long fails at run time.
		defaultPreferences.put("ro.evvono.dvt.STOP_TIME_AUTOBUILD", 40);
		defaultPreferences.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE", 5);
		defaultPreferences.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE", true);
		defaultPreferences.put("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE", true);

		defaultPreferences.put("guiFilters", true);
		defaultPreferences.put("guiFiltersHideOVMLibrary", true);
		defaultPreferences.put("guiFiltersHideUVMLibrary", true);
		defaultPreferences.put("guiFiltersHideVMMLibrary", true);
		defaultPreferences.put("guiFiltersHideXilinxLibraries", true);
		defaultPreferences.put("guiFiltersHidePerspecLibraries", true);
		defaultPreferences.put("guiFiltersHideCSystemHeaders", true);
		defaultPreferences.put("guiFiltersHidePSSCHeaders", true);
		defaultPreferences.put("guiFiltersHideSystemCHeaders", true);
		defaultPreferences.put("guiFiltersHidePrecompiledDatabases", false);

		// The component-view keys and the type-hierarchy keys share suffixes but are distinct
		// strings, so the two views take their defaults independently. For example,
		// show_only_public is false here and true for the type hierarchy view below.
		defaultPreferences.put("uvmcomponentsview.show_uvm_members", true);
		defaultPreferences.put("uvmcomponentsview.group_by_package", false);
		defaultPreferences.put("uvmcomponentsview.prepend_package", true);
		defaultPreferences.put("uvmcomponentsview.sort_by_category", false);
		defaultPreferences.put("uvmcomponentsview.show_only_public", false);
		defaultPreferences.put("uvmcomponentsview.show_all_inherited", false);
		defaultPreferences.put("uvmcomponentsview.show_predefined", false);
		defaultPreferences.put("uvmcomponentsview.show_fields", true);
		defaultPreferences.put("uvmcomponentsview.show_functions", true);
		defaultPreferences.put("uvmcomponentsview.show_tasks", true);
		defaultPreferences.put("uvmcomponentsview.show_methods", true);
		defaultPreferences.put("uvmcomponentsview.show_event", true);
		defaultPreferences.put("uvmcomponentsview.show_definition_layer", true);

		defaultPreferences.put("typehierarchyview.show_subtype_hierarchy", false);
		defaultPreferences.put("typehierarchyview.show_supertype_hierarchy", false);
		defaultPreferences.put("typehierarchyview.show_type_hierarchy", true);
		defaultPreferences.put("typehierarchyview.show_only_public", true);
		defaultPreferences.put("typehierarchyview.show_all_inherited", false);
		defaultPreferences.put("typehierarchyview.show_predefined", false);
		defaultPreferences.put("typehierarchyview.show_fields", true);
		defaultPreferences.put("typehierarchyview.show_methods", true);
		defaultPreferences.put("typehierarchyview.show_functions", true);
		defaultPreferences.put("typehierarchyview.show_tasks", true);
		defaultPreferences.put("typehierarchyview.show_tcms", true);
		defaultPreferences.put("typehierarchyview.show_event", true);
		defaultPreferences.put("typehierarchyview.show_onevent", false);
		defaultPreferences.put("typehierarchyview.show_constraints", false);
		defaultPreferences.put("typehierarchyview.show_cover_definitions", false);
		defaultPreferences.put("typehierarchyview.show_definition_layer", true);
		defaultPreferences.put("typehierarchyview.prepend_package", false);
		defaultPreferences.put("editor.jump_to_defined_function_task_layer", true);
		defaultPreferences.put("typesViewSortByType", true);
		// This PrefConst is the one imported from the dvt.ui package. The key and its default both
		// come from it, so editing either constant there changes this entry.
		defaultPreferences.put(PrefConst.vlogLayersShowTypeLayersKey, PrefConst.vlogLayersShowTypeLayersDefault);
		defaultPreferences.put(PrefConst.eLayersShowTypeLayersKey, PrefConst.eLayersShowTypeLayersDefault);
		defaultPreferences.put("verificationhierarchyview.showPorts", true);
		defaultPreferences.put("verificationhierarchyview.showPortsBelow", false);
		defaultPreferences.put("verificationhierarchyview.prependPackage", false);
		defaultPreferences.put("verificationhierarchyview.sortAlphabetically", false);
		defaultPreferences.put("verificationhierarchyview.showComponentsOnly", true);

		defaultPreferences.put("designhierarchyview.hideGenerates", true);
		defaultPreferences.put("tooltip.size", 30000);

		// This key is a whole phrase with spaces, matched verbatim. Its default is the text "Base
		// 16", not a number.
		defaultPreferences.put("Choose radix for parameter actual value", "Base 16");

		defaultPreferences.put("disable.codeformatting", 10000);

		// Capitalization and indent settings are Integer codes, while the whitespace, wrap and
		// align switches are Boolean. Each key must keep the type it has here, because readers
		// cast the Object they get back.
		defaultPreferences.put("format.capitalization.keywords", 1);
		defaultPreferences.put("format.capitalization.data_types", 1);
		defaultPreferences.put("format.capitalization.attributes", 1);
		defaultPreferences.put("format.whitespace.trim_end_of_line", true);
		defaultPreferences.put("format.whitespace.trim_whitespace_line", true);
		defaultPreferences.put("format.whitespace.compact", false);
		defaultPreferences.put("format.whitespace.compact_consecutive_empty_lines", false);
		defaultPreferences.put("format.whitespace.maximum_nof_consecutive_empty_lines", 1);
		defaultPreferences.put("format.whitespace.add_after", "");
		defaultPreferences.put("format.whitespace.add_before", "");
		defaultPreferences.put("format.indent.begin", 1);
		defaultPreferences.put("format.indent.else", 1);
		defaultPreferences.put("format.indent.params", 1);
		defaultPreferences.put("format.indent.more_per_line_if_less_than_enable", false);
		defaultPreferences.put("format.indent.more_per_line_if_less_than_threshold", 5);
		defaultPreferences.put("format.indent.preproc", 1);
		defaultPreferences.put("format.indent.preserve_sl_comment_column_zero", true);
		defaultPreferences.put("format.indent.multiline_comments", true);
		defaultPreferences.put("format.indent.skip_assigns", false);
		defaultPreferences.put("format.indent.skip.ml.macro.definitions", false);
		defaultPreferences.put("format.indent.no_indent_keywords", "");
		// The macro list is a single String of names separated by comma and space, each ending in
		// "()". This differs from the semicolon lists used for language keywords further down, so
		// a new macro must follow this comma form.
		defaultPreferences.put("format.indent.implicit_semi_macros",
				"ovm_info(), ovm_warning(), ovm_error(), ovm_fatal(), ovm_create(), ovm_create_on(), ovm_do(), ovm_do_pri(), ovm_do_with(), ovm_do_pri_with(), ovm_do_on(), ovm_do_on_pri(), ovm_do_on_with(), ovm_do_on_pri_with(), ovm_do_seq(), ovm_do_seq_with(), ovm_send(), ovm_send_pri(), ovm_rand_send(), ovm_rand_send_pri(), ovm_rand_send_with(), ovm_rand_send_pri_with(), ovm_do_callbacks(), ovm_do_obj_callbacks(), ovm_do_task_callbacks(), ovm_do_callbacks_exit_on(), ovm_do_obj_callbacks_exit_on(), ovm_cb_trace(), ovm_cb_trace_noobj(), uvm_info(), uvm_warning(), uvm_error(), uvm_fatal(), uvm_create(), uvm_create_on(), uvm_create_seq(), uvm_do(), uvm_do_pri(), uvm_do_with(), uvm_do_pri_with(), uvm_do_on(), uvm_do_on_pri(), uvm_do_on_with(), uvm_do_on_pri_with(), uvm_do_seq(), uvm_do_seq_with(), uvm_send(), uvm_send_pri(), uvm_rand_send(), uvm_rand_send_pri(), uvm_rand_send_with(), uvm_rand_send_pri_with(), uvm_register_cb(), uvm_set_super_type(), uvm_do_callbacks(), uvm_do_obj_callbacks(), uvm_do_callbacks_exit_on(), uvm_do_obj_callbacks_exit_on(), uvm_cb_trace(), uvm_cb_trace_noobj()");
		defaultPreferences.put("format.indent.open_scope_macros", "");
		defaultPreferences.put("format.indent.close_scope_macros", "");
		defaultPreferences.put("format.indent.ignore_lines", "");
		defaultPreferences.put("format.line_wrap", false);
		defaultPreferences.put("format.indent.add_new_line_after_begin_and_before_end", false);
		defaultPreferences.put("format.indent.add_new_line_after_end", false);
		defaultPreferences.put("format.line_wrap.threshold", 80);
		defaultPreferences.put("format.line_wrap.sl_comments", false);
		defaultPreferences.put("format.line_wrap.ml_comments", false);
		defaultPreferences.put("format.vertical_align", false);
		defaultPreferences.put("format.vertical_align.independent_ifdefs", false);
		defaultPreferences.put("format.vertical_align.tokens", "");
		defaultPreferences.put("format.vertical_align.sl_comments", false);
		defaultPreferences.put("format.vertical_align.paren", false);
		defaultPreferences.put("format.vertical_align.curly", false);
		defaultPreferences.put("format.vertical_align.vregex", "");
		defaultPreferences.put("format.vertical.align.vregex.compact.whitespace", false);
		defaultPreferences.put("format.vertical_align.consecutive_lines", false);
		defaultPreferences.put("format.pre_external", false);
		// Each external formatter switch defaults to false and is paired with a separate command
		// String. The command default is present even while its switch is off.
		defaultPreferences.put("format.pre_external.command", "pre_format_code %f");
		defaultPreferences.put("format.post_external", false);
		defaultPreferences.put("format.post_external.command", "post_format_code %f");
		defaultPreferences.put("format.external", false);
		defaultPreferences.put("format.external.command", "format_code %f");
		defaultPreferences.put("format.preview.show_invisible_characters", false);
		defaultPreferences.put("format.preview.line_wrap_threshold", 50);
		// Stored as the String "Disabled" rather than as a Boolean like the other format switches,
		// so a reader has to compare text.
		defaultPreferences.put("format.format_on_paste", "Disabled");

		// The same key is put again a few lines below, with the same value. The later put replaces
		// this one, so only a change at that later line alters the Verilog default.
		verilogPreferences.put("ca.insert_named_arguments", false);

		// After the duplicate collapses, the Verilog table holds eleven distinct "ca." keys. VHDL
		// gets seven of them and E only four, so E lookups of, say,
		// "ca.multi_line_named_arguments" return null.
		verilogPreferences.put("ca.camel_case", true);
		verilogPreferences.put("ca.ignore_case", true);
		verilogPreferences.put("ca.prefix_match", true);
		verilogPreferences.put("ca.insert_optional_arguments", true);
		verilogPreferences.put("ca.insert_named_arguments", false);
		verilogPreferences.put("ca.multi_line_named_arguments", true);
		verilogPreferences.put("ca.multi_line_ordered_arguments", false);
		verilogPreferences.put("ca.type_compatible_argument", true);
		verilogPreferences.put("ca.context_end_block", false);
		verilogPreferences.put("ca.hide_predefined_functions", false);
		verilogPreferences.put("ca.multi_line_assignment_pattern", true);

		// The seven VHDL "ca." keys lack type_compatible_argument, context_end_block,
		// hide_predefined_functions and multi_line_assignment_pattern; the values they do share
		// with Verilog are the same.
		vhdlPreferences.put("ca.ignore_case", true);
		vhdlPreferences.put("ca.camel_case", true);
		vhdlPreferences.put("ca.prefix_match", true);
		vhdlPreferences.put("ca.insert_optional_arguments", true);
		vhdlPreferences.put("ca.multi_line_named_arguments", true);
		vhdlPreferences.put("ca.multi_line_ordered_arguments", false);
		vhdlPreferences.put("ca.insert_named_arguments", false);

		// E receives just ignore_case, camel_case, prefix_match and insert_optional_arguments, all
		// true.
		ePreferences.put("ca.ignore_case", true);
		ePreferences.put("ca.camel_case", true);
		ePreferences.put("ca.prefix_match", true);
		ePreferences.put("ca.insert_optional_arguments", true);

		// The "u_" prefix is set separately in the Verilog and VHDL tables rather than in the
		// shared one, so E and the other kinds get no default for it. VHDL has generateSignals
		// where Verilog has generateWires.
		verilogPreferences.put("contentAssist.module_autoinstance_prefix", "u_");
		verilogPreferences.put("contentAssist.generateWires", true);
		verilogPreferences.put("contentAssist.useLogic", false);
		verilogPreferences.put("contentAssist.insertParameterAssignments", true);
		verilogPreferences.put("contentAssist.declareParameters", true);
		verilogPreferences.put("contentAssist.groupPortsByDirection", false);
		verilogPreferences.put("contentAssist.sortPortsAlphabetically", true);
		verilogPreferences.put("contentAssist.preserveComments", true);
		verilogPreferences.put("contentAssist.autoRange", false);
		vhdlPreferences.put("contentAssist.module_autoinstance_prefix", "u_");
		vhdlPreferences.put("contentAssist.autoRange.preservePortOrderAndComments", true);
		vhdlPreferences.put("contentAssist.generateSignals", true);
		// Shared entries resume here, after language ones. Writing order across maps does not
		// matter, because each map is separate and merging happens only when a lookup is made.
		defaultPreferences.put("wavedrom.waveform.size", 5000);
		// The view mode default comes from PrefConst, the lane width is the text "32-bit", and
		// pixels_per_bit is an Integer. Readers must therefore handle mixed types within one
		// feature.
		defaultPreferences.put("bitfield.view_mode", PrefConst.bitfieldViewModeDefault);
		defaultPreferences.put("bitfield.split_mode_lane_width", "32-bit");
		defaultPreferences.put("bitfield.pixels_per_bit", 28);
		defaultPreferences.put("diagram.diagram_generation_timeout", PrefConst.diagramGenerationTimeoutDefault);
		defaultPreferences.put("diagram.diagram_layout_retries", PrefConst.diagramLayoutRetriesDefault);
		defaultPreferences.put("diagram.search_jump_to_first_match", false);
		defaultPreferences.put("umldiagrams.uml_parents", 1);
		defaultPreferences.put("umldiagrams.uml_children", 1);
		defaultPreferences.put("umldiagrams.uml_associations", 1);
		defaultPreferences.put("umldiagrams.uml_direction", "up");
		defaultPreferences.put("umldiagrams.uml_members", "none");
		defaultPreferences.put("umldiagrams.uml_show_fields", true);
		defaultPreferences.put("umldiagrams.uml_show_events", true);
		defaultPreferences.put("umldiagrams.uml_show_methods", true);
		defaultPreferences.put("umldiagrams.uml_package_information", false);
		defaultPreferences.put("umldiagrams.uml_full_signature", false);
		defaultPreferences.put("umldiagrams.uml_association_labels", true);
		defaultPreferences.put("umldiagrams.uml_group_by_package", false);
		defaultPreferences.put("umldiagrams.uml_orthogonal_routing", false);
		defaultPreferences.put("chdiagrams.show_types", true);
		defaultPreferences.put("designdiagrams.schematic_show_details_in_always_blocks", false);
		defaultPreferences.put("designdiagrams.flow_show_boundary_connections", true);
		defaultPreferences.put("designdiagrams.schematic_show_constants", true);
		defaultPreferences.put("designdiagrams.schematic_show_waveform_info", false);
		defaultPreferences.put("designdiagrams.diagram_port_label_infos", true);
		defaultPreferences.put("designdiagrams.diagram_show_fully_qualified_type", false);
		// Three filter sets are joined by the marker NEW_SET, with no newline on either side:
		// "…using green" runs straight into "NEW_SET" and then into "Reset (predefined)". Inside a
		// set, lines are split by "\n". The first line is the set name, the second is
		// "reduceGates", and hide, show and color rules follow, with patterns written in Java
		// regex syntax such as "(?i).*clk.*". The last set has no trailing marker.
		defaultPreferences.put("diagramfilters.all_design_diagrams_filters",
				"Clock (predefined)\n" + "reduceGates\n" + "hide ports, signals matching .*\n"
						+ "show ports, signals matching (?i).*clk.*\n"
						+ "color ports, signals matching (?i).*clk.* using green\n"
						+ "show ports, signals matching (?i).*clock.*\n"
						+ "color ports, signals matching (?i).*clock.* using greenNEW_SET"
						+ "Reset (predefined)\n" + "reduceGates\n" + "hide ports, signals matching .*\n"
						+ "show ports, signals matching (?i).*rst.*\n"
						+ "color ports, signals matching (?i).*rst.* using blue\n"
						+ "show ports, signals matching (?i).*reset.*\n"
						+ "color ports, signals matching (?i).*reset.* using blueNEW_SET"
						+ "Clock & Reset (predefined)\n" + "reduceGates\n" + "hide ports, signals matching .*\n"
						+ "show ports, signals matching (?i).*clk.*\n"
						+ "color ports, signals matching (?i).*clk.* using green\n"
						+ "show ports, signals matching (?i).*clock.*\n"
						+ "color ports, signals matching (?i).*clock.* using green\n"
						+ "show ports, signals matching (?i).*rst.*\n"
						+ "color ports, signals matching (?i).*rst.* using blue\n"
						+ "show ports, signals matching (?i).*reset.*\n"
						+ "color ports, signals matching (?i).*reset.* using blue");
		// Several FSM defaults come from the imported PrefConst, and the rest are literals.
		// fsm_hide_names_in_conditions holds the text "reset", not a flag.
		defaultPreferences.put("designdiagrams.fsm_transition_table_disabled", false);
		defaultPreferences.put("designdiagrams.fsm_highlight_prev_and_next_states", true);
		defaultPreferences.put("designdiagrams.fsm_show_default_state", true);
		defaultPreferences.put("designdiagrams.fsm_direction", PrefConst.fsmDirectionDefault);
		defaultPreferences.put("designdiagrams.fsm_node_placement_strategy",
				PrefConst.fsmNodePlacementStrategyDefault);
		defaultPreferences.put("designdiagrams.fsm_enforce_transition_ports",
				PrefConst.fsmEnforceTransitionPortsDefault);
		defaultPreferences.put("designdiagrams.fsm_enforce_initial_state_layer",
				PrefConst.fsmEnforceInitialStateLayerDefault);
		defaultPreferences.put("designdiagrams.fsm_loopback_transitions", false);
		defaultPreferences.put("designdiagrams.fsm_show_edge_transition_labels",
				PrefConst.fsmShowEdgeTransitionLabelsDefault);
		defaultPreferences.put("designdiagrams.fsm_hide_names_in_conditions", "reset");
		defaultPreferences.put("chdiagrams.font_size", 18);
		// A single filter set, so the string has no NEW_SET marker. It holds a name line,
		// "reducePorts", and two color rules whose patterns use alternation, such as
		// "(driver|drv)".
		defaultPreferences.put("diagramfilters.all_ch_diagram_filters", "Driver & Monitor (predefined)\n"
				+ "reducePorts\n" + "color instances, types matching .*(driver|drv).* using lightgreen\n"
				+ "color instances, types matching .*(monitor|mon).* using lightskyblue");
		defaultPreferences.put("callHierarchyView.hideOverrides", true);
		defaultPreferences.put("callHierarchyView.hideConditionals", false);
		defaultPreferences.put("callHierarchyView.hideForks", false);
		defaultPreferences.put("callHierarchyView.hideNamedBeginEnds", true);
		// This key is spelt with a lower-case "callhierarchyview" prefix, unlike the four
		// "callHierarchyView" keys above. HashMap keys are case-sensitive, so these are separate
		// keys, and callers must use the same casing.
		defaultPreferences.put("callhierarchyview.prependPackage", false);
		defaultPreferences.put("sequencetreeview.prependPackage", false);

		verilogPreferences.put("refactor.ignore_javadoc_comments", true);
		verilogPreferences.put("refactor.macro_expand_all_levels", true);
		verilogPreferences.put("refactor.macro_expand_inline", true);
		verilogPreferences.put("refactor.enforce_condition_data_type_to_bit", false);
		verilogPreferences.put("uvm_field_radix", "");
		// The fully qualified name is needed because the imported PrefConst already owns that
		// simple name in this file. The msdldt and edt.base PrefConst uses below are qualified for
		// the same reason.
		verilogPreferences.put("uvm_field_operations", ro.evvono.vlogdt.ui.preferences.PrefConst.uvmFieldOperationsDefault);
		verilogPreferences.put("ovm_field_radix", "");
		verilogPreferences.put("ovm_field_operations", ro.evvono.vlogdt.ui.preferences.PrefConst.ovmFieldOperationsDefault);
		// 100 * 1024 * 1024 is an int constant equal to 104857600 and fits below Integer.MAX_VALUE
		// (2147483647). A leading factor of 2048 or more would overflow int and wrap negative, so
		// a larger size needs long arithmetic and a reader that expects Long.
		defaultPreferences.put("inspect.max.file.size", 100 * 1024 * 1024);
		defaultPreferences.put("inspect.context.lines", 0);
		// The same three folding keys and values go into the Verilog, VHDL and E tables but not
		// the shared one, so for any other kind these lookups return null.
		verilogPreferences.put("editor.codeFolding", true);
		verilogPreferences.put("editor.numberOfLines", 10000);
		verilogPreferences.put("editor.manualCodeFolding", true);
		
		vhdlPreferences.put("editor.codeFolding", true);
		vhdlPreferences.put("editor.numberOfLines", 10000);
		vhdlPreferences.put("editor.manualCodeFolding", true);
		
		ePreferences.put("editor.codeFolding", true);
		ePreferences.put("editor.numberOfLines", 10000);
		ePreferences.put("editor.manualCodeFolding", true);

		defaultPreferences.put("searchViewEdtHideDo", false);
		defaultPreferences.put("searchViewEdtHideGen", false);
		defaultPreferences.put("searchViewEdtHideNew", false);
		defaultPreferences.put("searchViewEdtHideNewWith", false);
		// The "Custom" strategy is paired with a custom path that defaults to
		// DVTFileUtils.TEMP_DIR. That value is read once, when this block runs, and stays fixed in
		// the table afterwards.
		defaultPreferences.put("logViewer.indexing.location.strategy", "Custom");
		defaultPreferences.put("logViewer.indexing.location.custom", DVTFileUtils.TEMP_DIR);
		defaultPreferences.put("logViewer.display.previewMessageAttributeAsFirstLine", true);
		defaultPreferences.put("logViewer.auto-DetectSimulator", true);
		defaultPreferences.put("logViewer.auto-DetectSimulatorTimeout", 1);
		defaultPreferences.put("waveformviewer.theme", PrefConst.waveformViewerThemeDefault);
		verilogPreferences.put("search.vlogdt.disable_hit_inside_macro_argument", false);

		// Four tags held in one String and separated by ";", the same separator as the language
		// lists below.
		defaultPreferences.put("taskTags", "TODO;FIXME;XXX;HINT");

		// Verilog keywords held as a single String, with each name followed by ";". The key exists
		// only in the Verilog table.
		verilogPreferences.put("verilog_system_31.language.keywords",
				"nettype;interconnect;implements;soft;checker;endchecker;let;untyped;weak;strong;sync_reject_on;sync_accept_on;reject_on;accept_on;implies;s_until_with;until_with;s_until;until;eventually;s_eventually;s_always;s_nexttime;nexttime;alias;always_comb;always_ff;always_latch;assert;assume;before;bind;bins;binsof;bit;break;byte;chandle;class;clocking;const;constraint;context;continue;cover;covergroup;coverpoint;cross;dist;do;endclass;endclocking;endgroup;endinterface;endpackage;endprogram;endproperty;endsequence;enum;expect;export;extends;extern;final;first_match;foreach;forkjoin;iff;ignore_bins;illegal_bins;import;inside;int;interface;intersect;join_any;join_none;local;logic;longint;matches;modport;new;null;package;packed;priority;program;property;protected;pure;rand;randc;randcase;randsequence;ref;restrict;return;sequence;shortint;shortreal;solve;static;string;struct;super;tagged;this;throughout;timeprecision;timeunit;type;typedef;union;unique;unique0;var;virtual;void;wait_order;wildcard;with;within;always;and;assign;automatic;begin;buf;bufif0;bufif1;case;casex;casez;cell;cmos;config;deassign;default;defparam;design;disable;edge;else;end;endcase;endconfig;endfunction;endgenerate;endmodule;endprimitive;endspecify;endtable;endtask;event;for;force;forever;fork;function;generate;genvar;global;highz0;highz1;if;ifnone;incdir;include;initial;inout;input;instance;integer;integer;join;large;liblist;library;localparam;macromodule;mailbox;medium;module;nand;negedge;nmos;nor;noshowcancelled;not;notif0;notif1;or;output;parameter;pmos;posedge;primitive;process;pull0;pull1;pulldown;pullup;pulsestyle_onevent;pulsestyle_ondetect;rcmos;real;realtime;reg;release;repeat;rnmos;rpmos;rtran;rtranif0;rtranif1;scalared;semaphore;showcancelled;signed;small;specify;specparam;strong0;strong1;supply0;supply1;table;task;time;tran;tranif0;tranif1;tri;tri0;tri1;triand;trior;trireg;unsigned;use;uwire;vectored;wait;wand;weak0;weak1;while;wire;wor;xnor;xor;vunit;vprop;vmode;vpkg;");

		// Preprocessor directives are not written out here; they are taken from
		// PreprocDirective.names() and joined with ";". The stored list therefore follows whatever
		// names() returns and uses the same separator as the keyword lists.
		verilogPreferences.put("verilog.language.preproc",
				DVTStringUtil.joinArray(ro.evvono.vlogdt.ui.preferences.PrefConst.PreprocDirective.names(), ";"));
		
		defaultPreferences.put("org.eclipse.search.potentialMatch.ignore", false);


		//Language Server Preferences:
		defaultPreferences.put("tabWidth",4);
		// These editor entries go into the shared table, so every kind receives them: tab width as
		// Integer, spacesForTabs as Boolean and the line ending as the text "auto".
		defaultPreferences.put("spacesForTabs", false);
		defaultPreferences.put("files.eol", "auto");
		defaultPreferences.put("search.view.vlogdt.hide_references_to_overriden",false);
		defaultPreferences.put("copyHierarchyPathSegmentSeparator",".");
		// The breadcrumb switch sits in the Verilog table, so other kinds get null for it.
		verilogPreferences.put("show.scope.breadcrumb.unnamed.action.blocks",false);
		defaultPreferences.put("isDarkTheme",false);


		// The VHDL keyword list and its 2008 counterpart below are separate keys with different
		// contents. Words such as "across", "nature" and "quantity" appear only in this first
		// list.
		vhdlPreferences.put("vhdl.language.keywords",
				"abs;access;across;after;alias;all;and;architecture;array;assert;assume;assume_guarantee;attribute;begin;block;body;break;buffer;bus;case;component;configuration;constant;context;cover;default;disconnect;downto;else;elsif;end;entity;exit;fairness;file;for;force;function;generate;generic;group;guarded;if;impure;in;inertial;inout;is;label;library;limit;linkage;literal;loop;map;mod;nand;nature;new;next;noise;nor;not;null;of;on;open;or;others;out;package;parameter;port;postponed;procedural;procedure;process;property;protected;pure;quantity;range;record;reference;register;reject;release;rem;report;restrict;restrict_guarantee;return;rol;ror;select;sequence;severity;signal;shared;sla;sll;spectrum;sra;srl;strong;subnature;subtype;terminal;then;through;to;tolerance;transport;type;unaffected;units;until;use;variable;vmode;vprop;vunit;wait;when;while;with;xnor;xor");
		
		vhdlPreferences.put("vhdl.language.keywords2008",
				"abs;access;after;alias;all;and;architecture;array;assert;assume;assume_guarantee;attribute;begin;block;body;buffer;bus;case;component;configuration;constant;context;cover;default;disconnect;downto;else;elsif;end;entity;exit;fairness;file;for;force;function;generate;generic;group;guarded;if;impure;in;inertial;inout;is;label;library;linkage;literal;map;mod;loop;nand;new;next;nor;not;null;of;on;open;or;out;others;package;parameter;port;postponed;procedure;process;property;protected;pure;range;record;register;reject;release;rem;report;restrict;restrict_guarantee;return;rol;ror;select;sequence;severity;signal;shared;sla;sll;sra;srl;strong;subtype;then;to;transport;type;unaffected;units;until;use;variable;vmode;vprop;vunit;wait;when;while;with;xnor;xor");
		
		// Entries are case-sensitive and include suffixed forms, so "A" and "abort", or "next",
		// "next!" and "next_a!", are each a separate entry between semicolons.
		vhdlPreferences.put("vhdl.language.psl.keywords",
				"A;AF;AG;AX;abort;always;async_abort;before;before!;before!_;before_;boolean;clock;const;countones;E;EF;EG;EX;ended;endpoint;eventually!;F;fell;forall;G;hdltype;inf;inherit;isunknown;never;next;next!;next_a;next_a!;next_e;next_e!;next_event;next_event!;next_event_a;next_event_a!;next_event_e;next_event_e!;nondet;nondet_vector;onehot;onehot0;prev;rose;stable;sync_abort;U;union;until;until!;until!_;until_;W;within;X;X!");
		
		// Attribute names are stored with their leading apostrophe, and the list ends with ";".
		vhdlPreferences.put("vhdl.language.attributes",
				"'across;'above;'active;'ascending;'base;'behavior;'contribution;'delayed;'dot;'driving;'driving_value;'element;'event;'foreign;'high;'image;'instance_name;'integ;'last_active;'last_event;'ltf;'last_value;'left;'leftof;'length;'low;'path_name;'pos;'pred;'quiet;'ramp;'range;'reference;'reverse_range;'right;'rightof;'simple_name;'slew;'stable;'subtype;'succ;'tolerance;'transaction;'through;'val;'value;'values;'zoh;'ztf;");
		
		vhdlPreferences.put("vhdl.language.types",
				"bit;bit_vector;boolean;boolean_vector;character;complex;complex_vector;complex_polar;delay_length;domain;domain_type;enumerated;file;file_open_kind;file_open_status;floating_point;integer;integer_vector;line;natural;physical;positive;real;real_vector;records;severity_level;side;signed;small_int;std_logic;std_logic_vector;std_ulogic;std_ulogic_vector;string;tbl_type;text;time;time_vector;unsigned;ux01;ux01z;width;x01;x01z;");

		// A shared Integer limit of 100, applied to every kind.
		defaultPreferences.put("DVT.workspaceSymbols.maximumNumberOfSymbols", 100);
		defaultPreferences.put("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP", true);
		defaultPreferences.put("DVT.registers.addressRadix", "Base 16");

		// The M-SDL language elements its highlighting scanner reads (keywords, keyphrases, types,
		// units); shared, as no language map is kept for M-SDL.
		defaultPreferences.put(ro.evvono.msdldt.ui.preferences.PrefConst.MSDL_KEYWORDS, ro.evvono.msdldt.ui.preferences.PrefConst.DEFAULT_MSDL_KEYWORDS);
		defaultPreferences.put(ro.evvono.msdldt.ui.preferences.PrefConst.MSDL_KEYPHRASES, ro.evvono.msdldt.ui.preferences.PrefConst.DEFAULT_MSDL_KEYPHRASES);
		defaultPreferences.put(ro.evvono.msdldt.ui.preferences.PrefConst.MSDL_TYPES, ro.evvono.msdldt.ui.preferences.PrefConst.DEFAULT_MSDL_TYPES);
		defaultPreferences.put(ro.evvono.msdldt.ui.preferences.PrefConst.MSDL_UNITS, ro.evvono.msdldt.ui.preferences.PrefConst.DEFAULT_MSDL_UNITS);

		// The E keyword lists are split by category, each its own key. One word can appear in
		// several categories: "table" is in actions, struct_member and statements.
		ePreferences.put("e.language.keywords.actions",
				"table;external;empty;undefined;statements;try_ie;first;report;compute;return;var;try;gen;keeping;print;check;that;assert;exclusive_start;start;stop;abort;if;then;else;case;default;while;repeat;until;for;from;to;step;do;do_and_grab;in;in_set;matching;break;continue;force;release;emit;wait;sync;");

		ePreferences.put("e.language.keywords.struct_member",
				"table;statements;soft_const;when;is;keep;prev;soft;select;before;cover;using;item;transition;cross;ranges;range;attribute;event;on;expect;assume;");

		ePreferences.put("e.language.keywords.statements",
				"annotation;table;uvm_ml_type_match;template;package;import;method_type;define;as;type;struct;unit;interface;like;extend;implementing;routine;sequence;repeatable;export;conditions;");

		ePreferences.put("e.language.keywords.expressions",
				"in_table;new;with;now;not;or;and;others;pass;edges;");

		ePreferences.put("e.language.keywords.temporal_expressions",
				"cycle;consume;exec;eventually;detach;delay;fail;change;rise;fall;true;");

		ePreferences.put("e.language.keywords.access_modifiers",
				"private;protected;final;static;const;");

		// These two lists hold only the ";" separator and no names. The key still exists, so a
		// lookup returns that String rather than null.
		ePreferences.put("e.language.keywords.types",";" );

		ePreferences.put("e.language.keywords.simulator_members",";");


		// Keyphrase entries are multi-word and separated by ";"; spaces inside an entry are part
		// of the phrase, as in "table count from".
		ePreferences.put("e.language.keyphrases.statements",
				"table count;table from;table count from;vhdl object;as computed;verilog import;cvl method;cvl callback;cvl call;is C routine;C export;export C;is import C;is import foreign C;verilog time;vhdl time;add port attribute;");

		ePreferences.put("e.language.keyphrases.struct_member",
				"table count;table from;table count from;is empty;is undefined;is inline;is inline only;is also;is first;is only;using also;keep soft;keep gen;keep for each;is dynamic C routine;is foreign C routine;is foreign dynamic C routine;with any;is imported;starting from;");

		ePreferences.put("e.language.keyphrases.actions",
				"table count;table from;table count from;check that;assert that;down to;for each;in reverse;using index;for each line;in file;for each file;all of;first of;state machine;");

		ePreferences.put("e.language.keyphrases.expressions",
				"is a;is not a;is an;is not an;is not empty;not in;");

		// Like the keyword categories above, these two keyphrase categories hold only the
		// separator.
		ePreferences.put("e.language.keyphrases.temporal_expressions",";");

		ePreferences.put("e.language.keyphrases.access_modifiers",";");

		// Type phrases include both the bare form and the direction-prefixed forms, such as
		// "simple_port of" and "in simple_port of", stored as separate entries.
		ePreferences.put("e.language.keyphrases.types",
				"is instance;list of;in interface_port of;out interface_port of;export interface_port of;interface_port of;interface_imp of;interface_export of;simple_port of;in simple_port of;out simple_port of;inout simple_port of;event_port;in event_port;out event_port;inout event_port;in method_port of;out method_port of;in buffer_port of;out buffer_port of;");

		ePreferences.put("e.language.keyphrases.simulator_members",
				"verilog simulator;verilog code;verilog function;verilog task;verilog variable;vhdl simulator;vhdl code;vhdl function;vhdl procedure;vhdl driver;");

		ePreferences.put("e.language.scalar_types",
				"bool;bit;byte;nibble;int;uint;time;string;file;mvl;real;set;");

		ePreferences.put("e.language.constants",
				"TRUE;FALSE;NULL;UNDEF;MAX_INT;MIN_INT;MAX_UINT;MIN_LONGINT;MAX_LONGINT;MAX_LONGUINT;Strength_NONE;Strength_HiZ;Strength_SmallCharge;Strength_MediumCharge;Strength_LargeCharge;Strength_WeakDrive;Strength_PullDrive;Strength_StrongDrive;Strength_SupplyDrive");


		ePreferences.put("e.language.units",
				"hr;min;sec;ms;us;ns;ps;fs");

		ePreferences.put("e.language.preproc",
				"#define;#ifdef;#ifndef;#undef;#else;");

		// This key is in the E table only and is distinct from the shared
		// "editor.jump_to_defined_function_task_layer" key, so E projects receive both.
		ePreferences.put("editor.jump_to_defined_method_layer", true);

		/**
		 * Syntax highlight
		 */
		ePreferences.put("highlight.semantic.value", true);
		// The ".value" switches are Boolean and stand apart from the color, bold and italic keys
		// that template_id also has further down.
		ePreferences.put("highlight.template_id.value", true);
		ePreferences.put("highlight.x_template_id.value", false);

		// Each highlighted element gets three keys: ".color", ".bold" and ".italic". The color is
		// stored as the String that JFace StringConverter.asString produces from an edt.base
		// PrefConst constant, not as the constant itself, so readers of ".color" get text.
		ePreferences.put("highlight.default.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.blackTextColor));
		ePreferences.put("highlight.default.bold", false);
		ePreferences.put("highlight.default.italic", false);
		ePreferences.put("highlight.openclose.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.lineCommentColor));
		ePreferences.put("highlight.openclose.bold", true);
		ePreferences.put("highlight.openclose.italic", false);
		ePreferences.put("highlight.comment.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.grayColor));

		ePreferences.put("highlight.comment.bold", false);
		ePreferences.put("highlight.comment.italic", true);
		ePreferences.put("highlight.comment_task.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.purpleColor));
		ePreferences.put("highlight.comment_task.bold", true);
		ePreferences.put("highlight.comment_task.italic", false);
		ePreferences.put("highlight.comment_pragma.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.secondPurpleColor));
		ePreferences.put("highlight.comment_pragma.bold", true);
		ePreferences.put("highlight.comment_pragma.italic", false);
		ePreferences.put("highlight.javadoc_tags.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.thirdPurpleColor));
		ePreferences.put("highlight.javadoc_tags.bold", true);
		ePreferences.put("highlight.javadoc_tags.italic", false);
		// Keywords and keyphrases are both bold but draw on different color constants, so they can
		// be told apart.
		ePreferences.put("highlight.keyword.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.darkRedColor));
		ePreferences.put("highlight.keyword.bold", true);
		ePreferences.put("highlight.keyword.italic", false);
		ePreferences.put("highlight.keyphrase.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.secondDarkRedColor));
		ePreferences.put("highlight.keyphrase.bold", true);
		ePreferences.put("highlight.keyphrase.italic", false);
		ePreferences.put("highlight.preproc.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.blackColor));
		ePreferences.put("highlight.preproc.bold", true);
		ePreferences.put("highlight.preproc.italic", false);
		ePreferences.put("highlight.group.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.brownColor));
		ePreferences.put("highlight.group.bold", true);
		ePreferences.put("highlight.group.italic", false);
		ePreferences.put("highlight.semantic_constant.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.secondBlackColor));
		ePreferences.put("highlight.semantic_constant.bold", true);
		ePreferences.put("highlight.semantic_constant.italic", false);
		ePreferences.put("highlight.unit.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.lightBlueColor));
		ePreferences.put("highlight.unit.bold", true);
		ePreferences.put("highlight.unit.italic", false);
		ePreferences.put("highlight.number.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.pureBlueColor));
		ePreferences.put("highlight.number.bold", false);
		ePreferences.put("highlight.number.italic", false);
		ePreferences.put("highlight.string.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.magentaColor));
		ePreferences.put("highlight.string.bold", false);
		ePreferences.put("highlight.string.italic", false);
		ePreferences.put("highlight.hdl_path.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.greenColor));
		ePreferences.put("highlight.hdl_path.bold", false);
		ePreferences.put("highlight.hdl_path.italic", false);
		ePreferences.put("highlight.method.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.orangeColor));
		ePreferences.put("highlight.method.bold", false);
		ePreferences.put("highlight.method.italic", false);
		ePreferences.put("highlight.port.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.oliveColor));
		ePreferences.put("highlight.port.bold", false);
		// Ports are the only italic code element among the method, port and event trio.
		ePreferences.put("highlight.port.italic", true);
		ePreferences.put("highlight.event.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.tealColor));
		ePreferences.put("highlight.event.bold", false);
		ePreferences.put("highlight.event.italic", false);
		ePreferences.put("highlight.replace.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.redColor));
		ePreferences.put("highlight.replace.bold", false);
		ePreferences.put("highlight.replace.italic", false);
		ePreferences.put("highlight.exp_literal.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.secondMagentaColor));
		ePreferences.put("highlight.exp_literal.bold", false);
		ePreferences.put("highlight.exp_literal.italic", false);
		ePreferences.put("highlight.exp_replace.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.plumColor));
		ePreferences.put("highlight.exp_replace.bold", true);
		ePreferences.put("highlight.exp_replace.italic", false);
		// The template_id style keys sit beside its ".value" switch set near the start of this
		// section; the two are read as separate keys.
		ePreferences.put("highlight.template_id.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.pureRedColor));
		ePreferences.put("highlight.template_id.bold", false);
		ePreferences.put("highlight.template_id.italic", true);
		ePreferences.put("highlight.comment_hyperlink.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.slateBlueColor));
		ePreferences.put("highlight.comment_hyperlink.bold", false);
		ePreferences.put("highlight.comment_hyperlink.italic", true);
		ePreferences.put("highlight.semantic_field.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.thirdBlackColor));
		ePreferences.put("highlight.semantic_field.bold", false);
		ePreferences.put("highlight.semantic_field.italic", false);
		ePreferences.put("highlight.semantic_types.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.steelBlueColor));
		ePreferences.put("highlight.semantic_types.bold", true);
		ePreferences.put("highlight.semantic_types.italic", false);
		ePreferences.put("highlight.semantic_variable.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.mauveColor));
		ePreferences.put("highlight.semantic_variable.bold", false);
		ePreferences.put("highlight.semantic_variable.italic", false);
		ePreferences.put("highlight.semantic_out_port.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.secondOliveColor));
		ePreferences.put("highlight.semantic_out_port.bold", false);
		ePreferences.put("highlight.semantic_out_port.italic", false);
		// Last entry. The static block ends here, and within this file the four tables get no
		// further writes: both methods only copy and read them.
		ePreferences.put("highlight.label.color",
				StringConverter.asString(ro.evvono.edt.base.ui.preferences.PrefConst.darkGrayColor));
		ePreferences.put("highlight.label.bold", true);
		ePreferences.put("highlight.label.italic", false);
	}
}
