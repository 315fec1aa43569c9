/*
 * Holds two static lookup tables for UPF and CPF power-format commands. The first maps each
 * predefined command name to a DVTPFPredefinedCommandInfo that carries the same name and a
 * readable description. The second lists the option flags those commands accept. Both are filled
 * by instance-initializer blocks of anonymous HashMap and ArrayList subclasses, which run once
 * during class initialization, so both tables are complete before any other code can read them.
 * The class has no methods and no other state; both fields are public and are read directly.
 */
package ro.evvono.dvt.power.format.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure holder of static data: it declares no constructor and no instance fields. The implicit
 * public no-argument constructor therefore creates objects that carry nothing, and all useful
 * content lives in the two static fields below.
 */
public class DVTPFCommandUtils {

	/**
	 * Keys are the exact command names, all lowercase, and the key in every entry repeats the
	 * first DVTPFPredefinedCommandInfo argument. A lookup such as get("create_mode") returns that
	 * entry's info object, while an unknown or differently cased name such as "Create_Mode"
	 * returns null. HashMap keeps no insertion order, so the UPF and CPF grouping in the source is
	 * lost when the map is iterated. Because the field is static, the anonymous subclass is
	 * created in a static context and captures no enclosing instance.
	 */
	public static final Map<String, DVTPFPredefinedCommandInfo> predefinedCommands = new HashMap<String, DVTPFPredefinedCommandInfo>() {
		// HashMap is Serializable, so the anonymous subclass is too. Declaring the id fixes its
		// serial form and avoids the compiler warning about a serializable class without one.
		private static final long serialVersionUID = 1L;
		{
			/* UPF commands */
			put("add_parameter", new DVTPFPredefinedCommandInfo("add_parameter",
					"add_parameter command is used to define parameters for use within a system-level IP power model"));
			// If a key is renamed, the first constructor argument must change with it. Otherwise a
			// lookup by name and the name reported by the returned info object would disagree.
			put("add_port_state", new DVTPFPredefinedCommandInfo("add_port_state",
					"add_port_state command adds state information to a supply port"));
			// The create_power_state_group entry below has a description that refers back to this
			// command, so the two texts should stay consistent if either is reworded.
			put("add_power_state", new DVTPFPredefinedCommandInfo("add_power_state",
					"add_power_state defines one or more power states of an object"));
			// The PST named here is the one declared by create_pst further down. A reader who
			// follows this description can look up "create_pst" in the same map.
			put("add_pst_state", new DVTPFPredefinedCommandInfo("add_pst_state",
					"add_pst_state command defines the name for a specific state of the supply nets defined for the PST table_name"));
			put("add_state_transition",
					new DVTPFPredefinedCommandInfo("add_state_transition",
							"add_state_transition defines named state transitions between power states of an object"));
			// Together with add_port_state and add_power_state, this forms the family of
			// state-defining commands. Each has its own key, so a partial name such as "add_state"
			// matches none of them.
			put("add_supply_state", new DVTPFPredefinedCommandInfo("add_supply_state",
					"add_supply_state command defines a named supply state for a supply object"));
			put("apply_power_model", new DVTPFPredefinedCommandInfo("apply_power_model",
					"apply_power_model command describes the connections of the interface supply set handles of a previously loaded power model with the supply sets in the scope where the corresponding macro cells are instantiated"));
			put("associate_supply_set", new DVTPFPredefinedCommandInfo("associate_supply_set",
					"associate_supply_set command associates two or more supply sets"));
			// This description names both begin_power_model and end_power_model. The
			// end_power_model entry repeats exactly the same text, so looking up either command
			// returns the same explanation.
			put("begin_power_model", new DVTPFPredefinedCommandInfo("begin_power_model",
					"begin_power_model and end_power_model commands define a power model containing other UPF commands"));
			put("bind_checker", new DVTPFPredefinedCommandInfo("bind_checker",
					"bind_checker command inserts checker modules into a design without modifying the design code or introducing functional changes"));
			put("connect_logic_net", new DVTPFPredefinedCommandInfo("connect_logic_net",
					"connect_logic_net command connects a logic net to the specified ports"));
			put("connect_supply_net", new DVTPFPredefinedCommandInfo("connect_supply_net",
					"connect_supply_net command connects a supply net to the specified ports"));
			put("connect_supply_set", new DVTPFPredefinedCommandInfo("connect_supply_set",
					"connect_supply_set command connects a supply set to the specified elements"));
			put("create_composite_domain",
					new DVTPFPredefinedCommandInfo("create_composite_domain",
							"create_composite_domain command defines a composite domain composed of one or more subdomains"));
			// This entry and create_upf2hdl_vct describe the two directions of value conversion
			// between HDL and UPF supply nets. The options "-vct" and "-hdl_type" in knownOptions
			// are the flags that go with them.
			put("create_hdl2upf_vct", new DVTPFPredefinedCommandInfo("create_hdl2upf_vct",
					"create_hdl2upf_vct command defines a VCT from an HDL logic type to the state type of the supply net value when that value is propagated from HDL port to a UPF supply net"));
			put("create_logic_net", new DVTPFPredefinedCommandInfo("create_logic_net",
					"create_logic_net command creates a logic net in the current scope or identifies a logic net in the current scope"));
			put("create_logic_port", new DVTPFPredefinedCommandInfo("create_logic_port",
					"create_logic_port command creates a logic port in the current scope"));
			// A map key can hold only one value, and a second put with the same key would silently
			// replace the first. A command defined in both formats therefore gets one entry whose
			// description joins the UPF text and the CPF text with a newline. Looking up
			// "create_power_domain" returns a single info object whose description spans two
			// lines, the first prefixed "UPF:" and the second "CPF:".
			put("create_power_domain",
					new DVTPFPredefinedCommandInfo("create_power_domain",
							"UPF: create_power_domain command defines a power domain and the set of instances that are in the extent of the power domain\nCPF: create_power_domain command creates a power domain and specifies the instances and boundary ports and pins that belong to this power domain"));
			// This description names add_power_state, so it links to the add_power_state entry
			// defined earlier in the map.
			put("create_power_state_group",
					new DVTPFPredefinedCommandInfo("create_power_state_group",
							"create_power_state_group command defines a group name that can be used in the add_power_state command"));
			put("create_power_switch", new DVTPFPredefinedCommandInfo("create_power_switch",
					"create_power_switch command defines an abstract model of a power switch"));
			put("create_pst", new DVTPFPredefinedCommandInfo("create_pst",
					"create_pst command defines a PST name and a set of supply nets for use in add_pst_state commands"));
			put("create_supply_net", new DVTPFPredefinedCommandInfo("create_supply_net",
					"create_supply_net command creates a supply net"));
			put("create_supply_port", new DVTPFPredefinedCommandInfo("create_supply_port",
					"create_supply_port command defines a supply port at the scope of the power domain when -domain is specified or at the current scope if -domain is not specified"));
			put("create_supply_set", new DVTPFPredefinedCommandInfo("create_supply_set",
					"create_supply_set command creates the supply set name within the current scope in the UPF name space"));
			// This is the reverse direction of create_hdl2upf_vct. Both entries are kept as
			// separate keys even though their descriptions mirror each other.
			put("create_upf2hdl_vct", new DVTPFPredefinedCommandInfo("create_upf2hdl_vct",
					"create_upf2hdl_vct command defines a VCT for the supply_net_type.state value when that value is propagated from a UPF supply net into a logic port defined in an HDL"));
			put("describe_state_transition",
					new DVTPFPredefinedCommandInfo("describe_state_transition",
							"describe_state_transition command specifies the legality of a transition from one object\u2019s named power state to another"));
			// The description text is identical to the begin_power_model entry. Editing one
			// without the other would make the pair explain themselves differently.
			put("end_power_model", new DVTPFPredefinedCommandInfo("end_power_model",
					"begin_power_model and end_power_model commands define a power model containing other UPF commands"));
			put("find_objects", new DVTPFPredefinedCommandInfo("find_objects",
					"find_objects command searches for instances, nets, ports, supply ports, or processes that are defined in the logic hierarchy"));
			// The file this command loads contains only set_simstate_behavior commands, which have
			// their own entry further down in the map.
			put("load_simstate_behavior", new DVTPFPredefinedCommandInfo("load_simstate_behavior",
					"load_simstate_behavior command loads a UPF file that only contains set_simstate_behavior commands and applies these to the models in the library lib_name"));
			put("load_upf", new DVTPFPredefinedCommandInfo("load_upf",
					"load_upf command executes the commands in the specified UPF file"));
			// This sits next to load_upf as a separate key. The two names differ only by a suffix,
			// so an exact-match lookup never confuses them.
			put("load_upf_protected", new DVTPFPredefinedCommandInfo("load_upf_protected",
					"load_upf_protected command loads a UPF file in a protected environment that prevents corruption of existing variables"));
			put("map_power_switch", new DVTPFPredefinedCommandInfo("map_power_switch",
					"map_power_switch command can be used to explicitly specify which power-switch model is to be used for the corresponding switch instance"));
			put("map_repeater_cell", new DVTPFPredefinedCommandInfo("map_repeater_cell",
					"map_repeater_cell command provides user control for specifying implementation choices for the set_repeater strategy through -lib_cells option"));
			put("map_retention_cell", new DVTPFPredefinedCommandInfo("map_retention_cell",
					"map_retention_cell command constrains retention strategy implementation choices and may also specify functional retention behavior for verification"));
			// The names this command formats are also shaped by the "-implicit_logic_prefix",
			// "-implicit_logic_suffix" and "-implicit_supply_suffix" options listed in
			// knownOptions.
			put("name_format", new DVTPFPredefinedCommandInfo("name_format",
					"name_format commands define the format for constructing names of implicitly created objects"));
			put("save_upf", new DVTPFPredefinedCommandInfo("save_upf",
					"save_upf command creates a UPF file that contains the power intent specified for a given scope"));
			put("set_correlated", new DVTPFPredefinedCommandInfo("set_correlated",
					"set_correlated command declares that two or more supply ports, supply nets, or supply set functions are correlated"));
			put("set_design_attributes", new DVTPFPredefinedCommandInfo("set_design_attributes",
					"set_design_attributes command sets the specified attributes for models or elements"));
			put("set_design_top", new DVTPFPredefinedCommandInfo("set_design_top",
					"set_design_top command specifies the module for which this UPF file was written"));
			put("set_domain_supply_net",
					new DVTPFPredefinedCommandInfo("set_domain_supply_net",
							"set_domain_supply_net command associates the power and ground supply nets with the primary supply set for the domain"));
			put("set_equivalent", new DVTPFPredefinedCommandInfo("set_equivalent",
					"set_equivalent command declares that two or more supplies are equivalent"));
			put("set_isolation", new DVTPFPredefinedCommandInfo("set_isolation",
					"set_isolation command defines an isolation strategy for ports on the interface of a power domain"));
			// For deprecated commands the description is only the name followed by "[deprecated]".
			// A lookup still succeeds for them, so they are recognized rather than treated as
			// unknown commands.
			put("set_isolation_control",
					new DVTPFPredefinedCommandInfo("set_isolation_control", "set_isolation_control [deprecated]"));
			put("set_level_shifter", new DVTPFPredefinedCommandInfo("set_level_shifter",
					"set_level_shifter command defines a level-shifting strategy for ports on the interface of a power domain"));
			put("set_partial_on_translation",
					new DVTPFPredefinedCommandInfo("set_partial_on_translation",
							"set_partial_on_translation command causes translation of PARTIAL_ON to FULL_ON or OFF, as specified by the command argument, for purposes of evaluating the power state of supply sets and power domains"));
			put("set_port_attributes", new DVTPFPredefinedCommandInfo("set_port_attributes",
					"set_port_attributes command specifies information associated with ports of models or instances"));
			put("set_repeater", new DVTPFPredefinedCommandInfo("set_repeater",
					"set_repeater command defines a strategy for inserting repeater cells (buffers) for ports on the interface of a power domain"));
			put("set_retention", new DVTPFPredefinedCommandInfo("set_retention",
					"set_retention command specifies a set of objects in the domain that need to be retention registers and identifies the save and restore behavior"));
			// Deprecated in the same way as set_isolation_control: the entry exists so the name is
			// still known, but it carries no explanatory text.
			put("set_retention_control",
					new DVTPFPredefinedCommandInfo("set_retention_control", "set_retention_control [deprecated]"));
			put("set_retention_elements",
					new DVTPFPredefinedCommandInfo("set_retention_elements",
							"set_retention_elements command defines a list of state elements whose collective state shall be maintained coherently if retention is applied to any of these elements"));
			// The description states that this command changes scope and returns the previous one.
			// Only the text is stored here; nothing in this map models that behavior.
			put("set_scope", new DVTPFPredefinedCommandInfo("set_scope",
					"set_scope command changes the current scope to the specified scope and returns the name of the previous scope as a design-relative hierarchical name"));
			put("set_simstate_behavior", new DVTPFPredefinedCommandInfo("set_simstate_behavior",
					"set_simstate_behavior command specifies the simstate behavior for models or instances"));
			put("set_variation", new DVTPFPredefinedCommandInfo("set_variation",
					"set_variation command specifies how much a supply source may vary below and above its nominal voltage"));
			put("use_interface_cell", new DVTPFPredefinedCommandInfo("use_interface_cell",
					"use_interface_cell command provides user control for the integration of isolation and level-shifting"));
			// Source order within the initializer has no effect on lookups, because HashMap places
			// entries by hash. This entry can therefore follow use_interface_cell without any
			// alphabetical ordering being required.
			put("upf_version", new DVTPFPredefinedCommandInfo("upf_version",
					"upf_version command retrieves the version of UPF being used to interpret UPF commands and documents the UPF version for which subsequent commands are written"));
			// Although it is placed in the UPF block, this library command is shared with CPF. It
			// uses the same newline-joined "UPF:" and "CPF:" form as create_power_domain, because
			// one key cannot hold two separate entries.
			put("define_always_on_cell", new DVTPFPredefinedCommandInfo("define_always_on_cell",
					"UPF: define_always_on_cell library command identifies the library cells having more than one set of power and ground pins that can remain functional even when the supply to the switchable power or ground pin is switched off\nCPF: define_always_on_cell command for applications that read .lib files identifies the library cells in the .lib files with more than one set of power and ground pins that can remain powered on even when the power domain they are instantiated in is powered down; for applications that do not read library files allows to identify the instances of these cells in the netlist"));
			put("define_diode_clamp", new DVTPFPredefinedCommandInfo("define_diode_clamp",
					" define_diode_clamp library command identifies a list of library cells that are power cells, ground cells, or power and ground diode clamp cells, or complex cells that have input pins with built-in clamp diodes"));
			// This is another library command shared by both formats, so its single description
			// carries both texts, separated by a newline.
			put("define_isolation_cell", new DVTPFPredefinedCommandInfo("define_isolation_cell",
					"UPF: define_isolation_cell library command identifies the library cells that can be used for isolation in a design with power gating\nCPF: define_isolation_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as isolation cells; for applications that do not read library files allows to identify the instances of isolation cells in the netlist"));
			// The same shared-command pattern applies here: a lookup of
			// "define_level_shifter_cell" yields one info object with the UPF text on its first
			// line and the CPF text on its second.
			put("define_level_shifter_cell",
					new DVTPFPredefinedCommandInfo("define_level_shifter_cell",
							"UPF: define_level_shifter_cell library command identifies the library cells to use as level-shifter cells\nCPF: define_level_shifter_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as level shifter cells; for applications that do not read library files allows to identify the instances of level shifter cells in the netlist"));
			// The power-switch cell definition is shared by both formats and follows the same
			// two-part, newline-separated description layout.
			put("define_power_switch_cell",
					new DVTPFPredefinedCommandInfo("define_power_switch_cell",
							"UPF: define_power_switch_cell library command identifies the library cells to use as power-switch cells\nCPF: define_power_switch_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as power switch cells; for applications that do not read library files allows to identify the instances of power switch cells in the netlist"));
			// This description has no "UPF:" or "CPF:" prefix. The CPF counterpart,
			// define_state_retention_cell, is a different key at the end of the map, so each of
			// the two stays a single-format entry.
			put("define_retention_cell", new DVTPFPredefinedCommandInfo("define_retention_cell",
					"define_retention_cell library command identifies the library cells to use as retention cells"));
			/* CPF commands */
			put("assert_illegal_domain_configurations",
					new DVTPFPredefinedCommandInfo("assert_illegal_domain_configurations",
							"assert_illegal_domain_configurations command asserts that a particular configuration of domain conditions and power mode control group conditions is illegal"));
			// From here on, entries carry only CPF descriptions, without format prefixes. Commands
			// shared by both formats were already put in the block above, so none of them is
			// redefined here.
			put("create_analysis_view", new DVTPFPredefinedCommandInfo("create_analysis_view",
					"create_analysis_view command creates an analysis view and associates a list of operating corners with a given mode"));
			put("create_assertion_control", new DVTPFPredefinedCommandInfo("create_assertion_control",
					"create_assertion_control command inhibits evaluation of any selected assertion instance when its related power domain is powered down"));
			put("create_bias_net", new DVTPFPredefinedCommandInfo("create_bias_net",
					"create_bias_net command specifies or creates a bias net to be used as a power supply to either forward or backward body bias a transistor"));
			put("create_global_connection", new DVTPFPredefinedCommandInfo("create_global_connection",
					"create_global_connection command specifies how to connect a global net to the specified pins"));
			put("create_ground_nets", new DVTPFPredefinedCommandInfo("create_ground_nets",
					"create_ground_nets command specifies or creates a list of ground nets"));
			put("create_isolation_rule", new DVTPFPredefinedCommandInfo("create_isolation_rule",
					"create_isolation_rule command defines a rule for adding isolation cells and allows to indicate which domain crossings must be isolated"));
			put("create_level_shifter_rule",
					new DVTPFPredefinedCommandInfo("create_level_shifter_rule",
							"create_level_shifter_rule command defines a rule for adding level shifters"));
			// create_mode and create_power_mode are distinct keys with distinct descriptions. A
			// lookup of one never returns the other.
			put("create_mode",
					new DVTPFPredefinedCommandInfo("create_mode", "create_mode command defines a mode of the design"));
			put("create_mode_transition", new DVTPFPredefinedCommandInfo("create_mode_transition",
					"create_mode_transition command describes how the transition between two modes is controlled, and the time it takes for each power domain to complete the transition"));
			// The nominal condition created here is later tied to a library set by
			// update_nominal_condition. That entry also appears below under its own key.
			put("create_nominal_condition", new DVTPFPredefinedCommandInfo("create_nominal_condition",
					"create_nominal_condition command creates a nominal operating condition with the specified voltage"));
			put("create_operating_corner", new DVTPFPredefinedCommandInfo("create_operating_corner",
					"create_operating_corner command defines an operating corner and associates it with a library set"));
			put("create_pad_rule", new DVTPFPredefinedCommandInfo("create_pad_rule",
					"create_pad_rule command defines how to map pin groups or power domains of pad instances to top-level power domains"));
			put("create_power_mode", new DVTPFPredefinedCommandInfo("create_power_mode",
					"create_power_mode command defines a power mode"));
			put("create_power_nets", new DVTPFPredefinedCommandInfo("create_power_nets",
					"create_power_nets command specifies or creates a list of power nets"));
			put("create_power_switch_rule", new DVTPFPredefinedCommandInfo("create_power_switch_rule",
					"create_power_switch_rule command specifies how a single on-chip power switch must connect the external power or ground nets to the primary power or ground nets of the specified power domain"));
			put("create_state_retention_rule",
					new DVTPFPredefinedCommandInfo("create_state_retention_rule",
							"create_state_retention_rule command defines the rule for replacing selected registers or all registers in the specified power domain with state retention registers"));
			put("define_library_set",
					new DVTPFPredefinedCommandInfo("define_library_set", "define_library_set command creates a library set"));
			// end_design closes a group opened by set_design or update_design. set_design has its
			// own entry further down, so the opening and closing commands can each be looked up.
			put("end_design", new DVTPFPredefinedCommandInfo("end_design",
					"end_design command used with a set_design or update_design command, groups a number of CPF commands defining power intent that will be applied to the top module or to instances of one or more logic modules"));
			// This pairs with the set_macro_model entry further down, which opens the group that
			// this command closes.
			put("end_macro_model", new DVTPFPredefinedCommandInfo("end_macro_model",
					"end_macro_model command used with a set_macro_model command, groups a number of CPF commands that define power intent that will be applied to instances of one or more macro cells"));
			// This pairs with the set_power_mode_control_group entry defined later. That entry
			// groups power domains, and this one ends the group.
			put("end_power_mode_control_group",
					new DVTPFPredefinedCommandInfo("end_power_mode_control_group",
							"end_power_mode_control_group command used with a set_power_mode_control_group command, groups a set of CPF commands that define the power modes and power mode transitions that apply to the group defined by the preceding set_power_mode_control_group command"));
			put("find_design_objects", new DVTPFPredefinedCommandInfo("find_design_objects",
					"find_design_objects command searches for and returns design objects that match the specified search criteria in the specified scope"));
			put("get_parameter", new DVTPFPredefinedCommandInfo("get_parameter",
					"get_parameter command returns the value of a predefined parameter in the current design"));
			put("identify_always_on_driver", new DVTPFPredefinedCommandInfo("identify_always_on_driver",
					"identify_always_on_driver command specifies a list of pins in the design that must be driven by always-on buffer or inverter instances"));
			put("identify_power_logic", new DVTPFPredefinedCommandInfo("identify_power_logic",
					"identify_power_logic command identifies any generic logic used for isolation that is instantiated in RTL or the gate-level netlist"));
			put("identify_secondary_domain", new DVTPFPredefinedCommandInfo("identify_secondary_domain",
					"identify_secondary_domain identifies the secondary power domain for the selected instances with multiple power and ground pins"));
			// The key is the plain word "include", so any token "include" resolves to this CPF
			// entry. The map holds no format marker that could separate it by source file.
			put("include", new DVTPFPredefinedCommandInfo("include",
					"include command includes a CPF file or a Tcl file within a CPF file"));
			put("set_analog_ports", new DVTPFPredefinedCommandInfo("set_analog_ports",
					"set_analog_ports command identifies a list of top-level analog ports in a power design or a list of analog ports in a macro model"));
			put("set_array_naming_style", new DVTPFPredefinedCommandInfo("set_array_naming_style",
					"set_array_naming_style command specifies the format used to name the design objects in the netlist starting from multi-bit arrays in the RTL description"));
			put("set_cpf_version", new DVTPFPredefinedCommandInfo("set_cpf_version",
					"set_cpf_version command specifies the version of the format"));
			put("set_design", new DVTPFPredefinedCommandInfo("set_design",
					"set_design command begins the definition of a power design, identified by a name that is unique among power designs within the same scope"));
			put("set_diode_ports", new DVTPFPredefinedCommandInfo("set_diode_ports",
					"set_diode_ports command specifies a list of ports of a macro cell that connect to the positive and negative pins of a diode inside a macro cell"));
			put("set_equivalent_control_pins",
					new DVTPFPredefinedCommandInfo("set_equivalent_control_pins",
							"set_equivalent_control_pins command specifies a list of pins that are equivalent with a master control pin"));
			put("set_floating_ports", new DVTPFPredefinedCommandInfo("set_floating_ports",
					"set_floating_ports command specifies a list of ports of a macro cell that are not connected to any logic inside the macro cell"));
			put("set_hierarchy_separator", new DVTPFPredefinedCommandInfo("set_hierarchy_separator",
					"set_hierarchy_separator command specifies the hierarchy delimiter character used in the CPF file"));
			put("set_input_voltage_tolerance",
					new DVTPFPredefinedCommandInfo("set_input_voltage_tolerance",
							"set_input_voltage_tolerance command specifies the input supply voltage tolerance constraint at the selected input pins"));
			// The description covers two uses, changing scope and linking a design or macro model.
			// Both share this single entry.
			put("set_instance", new DVTPFPredefinedCommandInfo("set_instance",
					"set_instance command changes the scope to the specified instance or links a previously defined CPF power design or macro model to the specified instance"));
			put("set_macro_model", new DVTPFPredefinedCommandInfo("set_macro_model",
					"set_macro_model command indicates the start of the CPF content of a custom IP"));
			put("set_pad_ports", new DVTPFPredefinedCommandInfo("set_pad_ports",
					"set_pad_ports command specifies a list of ports of a macro cell that connect directly to a bonding port at the chip level"));
			put("set_power_mode_control_group",
					new DVTPFPredefinedCommandInfo("set_power_mode_control_group",
							"set_power_mode_control_group command groups a list of power domains and other power mode control groups"));
			put("set_power_source_reference_pin",
					new DVTPFPredefinedCommandInfo("set_power_source_reference_pin",
							"set_power_source_reference_pin command specifies an input pin of the macro cell as the voltage reference pin for a power source domain"));
			put("set_power_target", new DVTPFPredefinedCommandInfo("set_power_target",
					"set_power_target command specifies the targets for the average leakage and dynamic power of the current design across all the power modes"));
			put("set_power_unit", new DVTPFPredefinedCommandInfo("set_power_unit",
					"set_power_unit command specifies the unit for all power values in the CPF file"));
			put("set_register_naming_style", new DVTPFPredefinedCommandInfo("set_register_naming_style",
					"set_register_naming_style command specifies the format used to name flip-flops and latches in the netlist starting from the register names in the RTL description"));
			put("set_sim_control", new DVTPFPredefinedCommandInfo("set_sim_control",
					"set_sim_control command specifies the action to be taken on the selected targets during simulation when the power is switched off or restored"));
			put("set_switching_activity", new DVTPFPredefinedCommandInfo("set_switching_activity",
					"set_switching_activity command specifies activity values (toggle rate and probability) for the specified pins"));
			put("set_time_unit", new DVTPFPredefinedCommandInfo("set_time_unit",
					"set_time_unit command specifies the unit for all time values in the CPF file"));
			put("set_wire_feedthrough_ports",
					new DVTPFPredefinedCommandInfo("set_wire_feedthrough_ports",
							"set_wire_feedthrough_ports command specifies a list of input ports and output ports of a macro cell that are internally connected to each other by a physical wire only"));
			// The update_*_rules entries from here on append implementation details to rules made
			// by the matching create_* commands. Each create_* command has its own key above, and
			// the singular and plural names, such as create_isolation_rule and
			// update_isolation_rules, are spelled as written.
			put("update_isolation_rules", new DVTPFPredefinedCommandInfo("update_isolation_rules",
					"update_isolation_rules command appends the specified isolation rules with implementation information"));
			put("update_level_shifter_rules",
					new DVTPFPredefinedCommandInfo("update_level_shifter_rules",
							"update_level_shifter_rules command appends the specified level shifter rule with implementation information"));
			put("update_nominal_condition", new DVTPFPredefinedCommandInfo("update_nominal_condition",
					"update_nominal_condition command associates a library set with the specified nominal operating condition"));
			put("update_power_domain", new DVTPFPredefinedCommandInfo("update_power_domain",
					"update_power_domain command specifies implementation aspects of the specified power domain"));
			put("update_power_mode", new DVTPFPredefinedCommandInfo("update_power_mode",
					"update_power_mode command specifies the constraints for the power mode"));
			// The key uses the singular "rule", unlike the neighboring update_isolation_rules and
			// update_state_retention_rules. An exact lookup must use this spelling.
			put("update_power_switch_rule",
					new DVTPFPredefinedCommandInfo("update_power_switch_rule",
							"update_power_switch_rule command appends the specified rules for power switch logic with implementation information"));
			put("update_state_retention_rules",
					new DVTPFPredefinedCommandInfo("update_state_retention_rules",
							"update_state_retention_rules command appends the specified rules for state retention logic with implementation information"));
			// The CPF library-cell commands start here and are placed after the update_* entries.
			// Because map order is irrelevant, their position does not matter for lookups.
			put("define_global_cell", new DVTPFPredefinedCommandInfo("define_global_cell",
					"define_global_cell command for applications that read .lib files identifies the library cells in the .lib files with more than one set of power and ground pins that can remain functional even when the supplies to the local power and ground pins is switched off; by default, all input and output pins of this cell are related to the global power and ground pins"));
			put("define_open_source_input_pin",
					new DVTPFPredefinedCommandInfo("define_open_source_input_pin",
							"define_open_source_input_pin command specifies a list of cells that contain open source input pins"));
			put("define_pad_cell", new DVTPFPredefinedCommandInfo("define_pad_cell",
					"define_pad_cell command identifies a list of library cells in the .lib files that are simple pad cells"));
			put("define_power_clamp_cell",
					new DVTPFPredefinedCommandInfo("define_power_clamp_cell",
							"define_power_clamp_cell command specifies a list of diode cells used for power clamp control"));
			// This description closely matches define_diode_clamp in the UPF block. The two remain
			// separate keys, so each format's command name is still found.
			put("define_power_clamp_pins",
					new DVTPFPredefinedCommandInfo("define_power_clamp_pins",
							"define_power_clamp_pins command identifies a list of library cells that are either power, ground, or power and ground clamp cells, or complex cells that have input pins with built-in clamp diodes"));
			put("define_related_power_pins",
					new DVTPFPredefinedCommandInfo("define_related_power_pins",
							"define_related_power_pins command specifies the relationship between the power pins and data pins for cells that have more than one set of power and ground pins"));
			// This is the last entry. When the initializer block closes, the map holds every
			// command defined above, before the class's static initialization finishes.
			put("define_state_retention_cell", new DVTPFPredefinedCommandInfo("define_state_retention_cell",
					"define_state_retention_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as state retention cells; for applications that do not read library files allows to identify the instances of state retention cells in the netlist"));
		}
	};

	/**
	 * Option flags are stored with their leading hyphen, so a token can be compared exactly as it
	 * appears in command text. As a List, the collection allows duplicates and checks membership
	 * by a linear scan with equals. It is not in strict alphabetical order:
	 * "-activity_file_weight" comes before "-activity_file", and "-use_secondary_for_output" sits
	 * among the c entries. Only a full scan finds every entry.
	 */
	public static final List<String> knownOptions = new ArrayList<String>() {
		// The anonymous ArrayList subclass is serializable for the same reason as the map above,
		// so it declares its own fixed id.
		private static final long serialVersionUID = 1L;
		{
			// Each add appends one flag, and the list keeps that insertion order. Unlike the map,
			// nothing here links a flag to the commands that accept it.
			add("-ack_delay");
			add("-ack_port");
			add("-acknowledge_receiver_1");
			add("-acknowledge_receiver_2");
			add("-action");
			add("-active_state_conditions");
			add("-activity_file_weight");
			// "-activity_file" and "-activity_file_weight" are separate entries. A whole-string
			// comparison treats them as different flags, so neither one covers the other.
			add("-activity_file");
			add("-always_on_components");
			add("-always_on_pins");
			add("-analog_pins");
			add("-applies_to");
			add("-applies_to_boundary");
			// The "-applies_to" variants are each listed in full, so every suffixed form matches
			// on its own.
			add("-applies_to_clamp");
			add("-applies_to_sink_off_clamp");
			add("-applies_to_source_off_clamp");
			add("-assertions");
			add("-attribute");
			add("-aux_enables");
			add("-available_supplies");
			add("-average_ir_drop_limit");
			add("-atomic");
			add("-base_domains");
			add("-bind_to");
			add("-boundary_ports");
			add("-bypass_condition");
			add("-bypass_enable");
			add("-cell_type");
			add("-cells");
			add("-clamp");
			add("-clamp_value");
			add("-clock_pin");
			add("-clock_pins");
			add("-complete");
			add("-condition");
			add("-connect");
			add("-control_port");
			add("-controlling_domain");
			// This entry sits out of alphabetical order among the c entries. Code that assumed
			// sorted order would miss it.
			add("-use_secondary_for_output");
			add("-cycles");
			add("-data");
			add("-data_pins");
			add("-deep_nwell_net");
			add("-deep_nwell_voltage");
			add("-deep_pwell_net");
			add("-deep_pwell_voltage");
			add("-default");
			add("-default_isolation_condition");
			add("-default_restore_edge");
			add("-default_save_edge");
			add("-define_func_type");
			add("-description");
			add("-design");
			add("-diff_supply_only");
			add("-direction");
			// Singular and plural flags such as "-domain" and "-domains" are distinct entries.
			// Both spellings must be listed for both to be recognized.
			add("-domain");
			add("-domain_conditions");
			add("-domain_corners");
			add("-domain_mapping");
			add("-domains");
			add("-driver");
			add("-driver_supply");
			add("-dynamic");
			add("-dynamic_power_limit");
			add("-elements");
			add("-enable");
			// Numbered variants are listed one by one. "-enable_condition_1" and
			// "-enable_condition_2" are two entries, and the list holds no pattern form that would
			// accept any number.
			add("-enable_condition_1");
			add("-enable_condition_2");
			add("-enable_pin_bias");
			add("-end_condition");
			add("-error_state");
			add("-exact");
			add("-exclude");
			add("-exclude_elements");
			add("-exclude_instances");
			add("-exclude_ports");
			add("-external_controlled_shutoff");
			add("-external_ground_net");
			add("-external_power_net");
			add("-external_shutoff_condition");
			add("-equivalent_ground_nets");
			add("-equivalent_power_nets");
			add("-feedthrough");
			add("-file");
			add("-for");
			add("-force");
			add("-force_function");
			add("-force_isolation");
			add("-force_shift");
			add("-from");
			add("-from_mode");
			add("-function");
			add("-function_only");
			add("-gate_bias_net");
			add("-gate_bias_pin");
			add("-global_ground");
			add("-global_power");
			add("-ground");
			add("-group");
			add("-group_modes");
			add("-group_views");
			add("-groups");
			add("-ground_input_voltage_range");
			add("-ground_output_voltage_range");
			add("-ground_voltage");
			add("-ground_switchable");
			add("-handle");
			add("-hide_globals");
			add("-hierarchical");
			// "-hdl_type" belongs with the VCT commands in the map above.
			add("-hdl_type");
			add("-hold_check");
			add("-hold_sdc_files");
			add("-honor_boundary_port_domain");
			add("-ignore_case");
			add("-illegal");
			add("-implicit_logic_prefix");
			add("-implicit_logic_suffix");
			add("-implicit_supply_suffix");
			add("-include_scope");
			add("-inout_ports");
			add("-input_domain");
			add("-input_ground_pin");
			add("-input_ports");
			add("-input_power_pin");
			add("-input_supply");
			add("-input_supply_port");
			add("-input_voltage_range");
			// "-instance" and "-instances" are separate entries, following the same singular and
			// plural rule as "-domain" and "-domains".
			add("-instance");
			add("-instances");
			add("-internal");
			add("-internal_supply");
			add("-inverter_supply_set");
			add("-is_analog");
			add("-is_isolated");
			add("-is_hard_macro");
			add("-is_soft_macro");
			add("-isolated_pins");
			add("-isolation_condition");
			add("-isolation_control");
			add("-isolation_ground_net");
			add("-isolation_output");
			add("-isolation_prefix");
			add("-isolation_power_net");
			add("-isolation_target");
			add("-isolation_sense");
			add("-isolation_signal");
			add("-isolation_suffix");
			add("-isolation_supply");
			add("-level_shift_prefix");
			add("-level_shift_suffix");
			add("-latency");
			add("-leaf_only");
			add("-leakage");
			add("-leakage_current");
			add("-leakage_power_limit");
			add("-lib");
			add("-lib_cell_type");
			add("-lib_cells");
			add("-lib_model_name");
			add("-libraries");
			add("-library_set");
			add("-literal_supply");
			add("-local_ground");
			add("-local_power");
			add("-location");
			add("-logic_expr");
			add("-mapping");
			add("-master");
			add("-mode");
			add("-model");
			add("-models");
			add("-module");
			add("-modules");
			add("-multi_stage");
			add("-name");
			add("-names");
			add("-name_prefix");
			add("-name_suffix");
			add("-negative");
			add("-net");
			add("-nets");
			add("-nmos_bias_net");
			add("-nmos_bias_voltage");
			add("-no_condition");
			add("-no_enable");
			add("-no_isolation");
			add("-no_propagation");
			add("-no_retention");
			add("-no_shift");
			add("-non_dedicated");
			add("-non_leaf_only");
			add("-off_state");
			add("-object");
			add("-object_type");
			add("-of_bond_ports");
			add("-on_partial_state");
			add("-on_state");
			add("-open_source_pins_only");
			add("-output_domain");
			add("-output_ground_pin");
			add("-output_ports");
			add("-output_power_pin");
			add("-output_supply");
			add("-output_supply_port");
			add("-output_voltage_range");
			add("-pad_pins");
			add("-paired");
			add("-parameter_mapping");
			add("-parameters");
			add("-params");
			add("-pattern");
			add("-pattern_type");
			add("-peak_ir_drop_limit");
			add("-pin_groups");
			add("-pin_mapping");
			// "-pin" and "-pins" are both listed. A token of either spelling finds its own entry.
			add("-pin");
			add("-pins");
			add("-pg_type");
			add("-pmos_bias_net");
			add("-pmos_bias_voltage");
			add("-port_map");
			add("-ports");
			add("-port_mapping");
			add("-positive");
			add("-power");
			add("-power_expr");
			add("-power_down_states");
			add("-power_library_set");
			add("-power_off_function");
			add("-power_source");
			add("-power_switchable");
			add("-power_up_states");
			add("-prefix");
			add("-primary_ground_net");
			add("-primary_power_net");
			add("-probability");
			add("-process");
			add("-pst");
			add("-range");
			add("-receiver_supply");
			add("-reconnect");
			add("-regexp");
			add("-related_bias_ports");
			add("-related_ground_port");
			add("-related_power_port");
			add("-repeater_supply");
			add("-required");
			add("-resolve");
			add("-restore_check");
			add("-restore_condition");
			add("-restore_edge");
			add("-restore_function");
			add("-restore_level");
			add("-restore_precondition");
			add("-restore_signal");
			add("-retention_condition");
			add("-retention_check");
			add("-retention_ground_net");
			add("-retention_power_net");
			add("-retention_purpose");
			add("-retention_supply");
			add("-reuse");
			add("-rule");
			add("-rules");
			add("-save_condition");
			add("-save_check");
			add("-save_edge");
			add("-save_function");
			add("-save_level");
			add("-save_precondition");
			add("-save_signal");
			add("-scope");
			add("-sdc_files");
			add("-set_reset_control");
			add("-setup_sdc_files");
			add("-sets");
			add("-secondary_domain");
			add("-shutoff_condition");
			add("-simstate");
			add("-sink");
			add("-sink_off_clamp");
			add("-source");
			add("-source_off_clamp");
			// The two-stage switch options come in stage_1 and stage_2 pairs: enable,
			// on_resistance, output and saturation_current. Each pair is spelled out fully, so
			// adding a third stage would need its own entries.
			add("-stage_1_enable");
			add("-stage_2_enable");
			add("-stage_1_on_resistance");
			add("-stage_2_on_resistance");
			add("-stage_1_output");
			add("-stage_2_output");
			add("-stage_1_saturation_current");
			add("-stage_2_saturation_current");
			add("-start_condition");
			add("-state");
			add("-strategy");
			add("-subdomains");
			add("-suffix");
			add("-supplies");
			add("-supply");
			add("-supply_expr");
			add("-supply_map");
			add("-supply_set");
			add("-switch_cell_type");
			add("-switch_type");
			add("-table");
			add("-target_type");
			add("-targets");
			add("-temperature");
			add("-testbench");
			add("-threshold");
			add("-through");
			add("-to");
			add("-to_mode");
			add("-toggle_percentage");
			add("-toggle_rate");
			add("-transition");
			add("-transition_cycles");
			add("-transition_latency");
			add("-transition_slope");
			add("-transitive");
			add("-type");
			add("-unconnected");
			add("-update");
			add("-update_any");
			add("-use_equivalence");
			add("-use_model");
			add("-use_retention_as_primary");
			add("-user_attributes");
			add("-valid_location");
			// "-vct" is the flag that goes with the create_hdl2upf_vct and create_upf2hdl_vct
			// commands in the map above.
			add("-vct");
			add("-version");
			add("-voltage_range");
			add("-voltage");
			// This is the last flag. Once the block closes, the list is fully populated as part of
			// class initialization, before any reader can see it.
			add("-within_hierarchy");
		}
	};
}
