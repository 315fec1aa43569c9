/*
 * Maps each page element constant to the string identifier that toString() returns, so printing a
 * constant or joining it into text gives the identifier instead of the constant name. The entries
 * cover common page fields and Verilog-family content lists and diagrams.
 */
package ro.evvono.dvt.specador;

/**
 * Enum used to maintain consistency in html page elements. Used for all
 * specador-supported languages.
 */
public enum SpecadorHTMLElementID {

	// Common IDs
	PAGE_TYPE("type"),
	PAGE_TITLE("title"),
	PAGE_DESCRIPTION("description"),

	VLOG_CLASSES_LIST("classes"),
	VLOG_CLOCKINGBLOCKS_LIST("clockingblocks"),
	VLOG_CONCURRENT_ASSERTIONS_LIST("concurrent_assertions"),
	VLOG_CONSTRAINTS_LIST("constraints"),
	VLOG_CONSTRUCTOR("constructor"),
	VLOG_COVERGROUPS_LIST("covergroups"),
	VLOG_COVERGROUP_ITEMS_LIST("items"),
	VLOG_ENUMS_LIST("enums"),
	VLOG_ENUM_ITEMS_LIST("names"),
	VLOG_EVENTS_LIST("events"),
	VLOG_FUNCTIONS_LIST("functions"),
	VLOG_FUNCTIONS_DPI_LIST("dpi_functions"),
	VLOG_INHERITANCE_TREE("inheritance_tree"),
	VLOG_INHERITED_FUNCTIONS_LIST("inherited_functions"),
	VLOG_INHERITED_TASKS_LIST("inherited_tasks"),
	VLOG_INHERITED_VARIABLES_LIST("inherited_variables"),
	VLOG_INSTANCES("instances"),
	VLOG_INTERFACES_LIST("interfaces"),
	VLOG_INNER_CLASSES("inner_classes"),
	VLOG_MACROS_LIST("macros"),
	VLOG_MACROS_DEF_CONTROL("macros_defined_control"),
	VLOG_MACROS_IFNDEF_GUARD("macros_ifndef_guard"),
	VLOG_MACROS_UNDEF_CONTROL("macros_undefined_control"),
	VLOG_MODPORTS_LIST("modports"),
	VLOG_MODULES_LIST("modules"),
	VLOG_PARAMETERS_LIST("parameters"),
	VLOG_PORTS_LIST("ports"),
	VLOG_PROCEDURAL_ASSERTIONS_LIST("procedural_assertions"),
	VLOG_PROGRAMS_LIST("programs"),
	VLOG_SUBINSTANCES("sub-instances"),
	VLOG_SUBMODULES("submodules"),
	VLOG_STRUCTS_LIST("structs"),
	VLOG_STRUCT_VARIABLES_LIST("variables"),
	VLOG_TASKS_LIST("tasks"),
	VLOG_TOPS_LIST("tops"),
	VLOG_TYPEDEFS_LIST("typedefs"),
	/**
	 * Shares the string "variables" with VLOG_STRUCT_VARIABLES_LIST, so the two constants produce
	 * identical output and the text alone cannot tell which one was used.
	 */
	VLOG_VARIABLES_LIST("variables"),
	VLOG_IMMEDIATE_ASSERTIONS_LIST("immediate_assertions"),
	VLOG_DEF_IMMEDIATE_ASSERTIONS_LIST("deferred_immediate_assertions"),

	VLOG_CONCURRENT_ASSUMPTIONS_LIST("concurrent_assumptions"),
	VLOG_IMMEDIATE_ASSUMPTIONS_LIST("immediate_assumptions"),
	VLOG_DEF_IMMEDIATE_ASSUMPTIONS_LIST("deferred_immediate_assumptions"),

	VLOG_PACKAGE_INHERITANCE_DIAGRAM("package_inheritance_diagram_svg"),
	VLOG_INHERITANCE_DIAGRAM("inheritance_diagram_svg"),
	VLOG_COLLABORATION_DIAGRAM("collaboration_diagram_svg"),
	VLOG_DIRECT_ASSOCIATIONS_DIAGRAM("direct_associations_diagram_svg"),

	VLOG_BITFIELD_DIAGRAM_SVG("bitfield_diagram_svg"),
	/**
	 * Uses a hyphen, unlike most identifiers here, as "sub-instances" does; toString returns the
	 * string unchanged, so editing it changes every identifier emitted from this constant.
	 */
	VLOG_BITFIELD_DIAGRAM("bitfield-diagrams"),

	VLOG_BLOCK_DIAGRAM("block_diagram_svg"),
	VLOG_FLOW_DIAGRAM("flow_diagram_svg"),
	VLOG_SCHEMATIC_DIAGRAM("schematic_diagram_svg"),
	VLOG_FSM_DIAGRAM("fsm_diagrams");

	private String ID;

	private SpecadorHTMLElementID(String ID) {
		this.ID = ID;
	}

	/**
	 * Returns the stored identifier; name() and valueOf still use the constant name, so turning
	 * identifier text back into a constant needs a search over values().
	 */
	@Override
	public String toString() {
		return ID;
	}

}
