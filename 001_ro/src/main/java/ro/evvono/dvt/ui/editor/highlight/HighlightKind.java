package ro.evvono.dvt.ui.editor.highlight;

/**
 * Types of semantic highlights.
 */
public enum HighlightKind {
	/**
	 * default, this means no highlight
	 */
	DEFAULT,
	/**
	 * constants
	 */
	CONSTANT,
	/**
	 * classes
	 */
	TYPE,
	/**
	 * fields
	 */
	FIELD,
	/**
	 * static class member
	 */
	STATIC_CLASS_MEMBER,
	/**
	 * static class method
	 */
	STATIC_METHOD,
	/**
	 * local variables
	 */
	VARIABLE,
	/**
	 * argument
	 */
	ARGUMENT,
	/**
	 * method
	 */
	METHOD,
	/**
	 * 'e' events
	 */
	EVENT,
	/**
	 * Inputs
	 */
	PORT,
	/**
	 * Outputs
	 */
	OUT_PORT,
	/**
	 * "in:out"
	 */
	SIGNAL,
	/**
	 * just a constant - for struct / unit fields
	 */
	ATTRIBUTE,
	/**
	 * class methods from builtin classes
	 */
	CLASS_METHOD,
	/**
	 * members of builtin classes
	 */
	CLASS_MEMBER,
	/**
	 * event labels
	 */
	LABEL,
	/**
	 * struct
	 */
	RECORD_ELEMENT,
	/**
	 * same as METHOD, but used for PSS actions
	 */
	ACTION_HANDLE,
	/**
	 * pss actions
	 */
	ACTION,
	/**
	 * Components
	 */
	COMPONENT,
	/**
	 * For keywords
	 */
	KEYWORD,
	/**
	 * PSS pools and buffer
	 */
	POOL_OF_FLOW,
	/**
	 * PSS locks
	 */
	LOCK,
	/**
	 * PSS shares
	 */
	SHARE,
	/**
	 * PSS symbols
	 */
	SYMBOL,
	/**
	 * PSS component instance
	 */
	PSS_COMPONENT_INSTANCE,
	/**
	 * PSS enum item
	 */
	PSS_ENUM_ITEMS,
	/**
	 * PSS static_const
	 */
	STATIC_CONST,
	/**
	 * PSS pools and buffer
	 */
	POOL_OF_RESOURCE,
	/**
	 * PSS constraints
	 */
	CONSTRAINT,
	/**
	 * VHDL enum item
	 */
	VHDL_ENUM_ITEMS,
	/**
	 * Object field for SV
	 */
	SV_OBJECT_FIELD,
	/**
	 * UVM Object field for SV
	 */
	SV_UVM_OBJECT_FIELD,
	/**
	 * Object variable for SV
	 */
	SV_OBJECT_VARIABLE,
	/**
	 * UVM Object variable for SV
	 */
	SV_UVM_OBJECT_VARIABLE,
	/**
	 * Object argument for SV
	 */
	SV_OBJECT_ARGUMENT,
	/**
	 * UVM Object argument for SV
	 */
	SV_UVM_OBJECT_ARGUMENT,

	/**
	 * Static object variable for SV
	 */
	SV_STATIC_OBJECT_VARIABLES,
	/**
	 * Static UVM Object variable for SV
	 */
	SV_UVM_STATIC_OBJECT_VARIABLES,
	/**
	 * MSDL Enum items
	 */
	MSDL_ENUM_ITEM,
	/**
	 * MSDL Actors
	 */
	MSDL_ACTOR,
	/**
	 * MSDL Scenario
	 */
	MSDL_SCENARIO,
	/**
	 * MSDL Scenario declaration
	 */
	MSDL_SCENARIO_DECL,
	/**
	 * MSDL Modifier sym
	 */
	MSDL_MODIFIER,
	/**
	 * MSDL Modifier decl sym
	 */
	MSDL_MODIFIER_DECL,

	/**
	 * For PSL statements
	 */
	PSL_SCOPE,

	/**
	 * Only for e, when the angle brackets are open and closed first time
	 */
	LS_ONLY_E_OPEN_CLOSE,
	/**
	 * Highlight comments
	 */
	LS_ONLY_COMMENT,
	/**
	 * Highlight comment tags
	 */
	LS_ONLY_COMMENT_TAGS,
	/**
	 * Highlight javadoc tags
	 */
	LS_ONLY_JAVADOC_TAGS,
	/**
	 * Highlight preprocessor directives
	 */
	LS_ONLY_PREPROC,
	/**
	 * Highlight XML grouping tags
	 */
	LS_ONLY_GROUP,
	/**
	 * Highlight all XML unit names
	 */
	LS_ONLY_UNIT,
	/**
	 * Highlight numbers
	 */
	LS_ONLY_NUMBER,
	/**
	 * Highlight strings
	 */
	LS_ONLY_STRING,
	/**
	 * HDL Paths with quotes
	 */
	LS_ONLY_HDL_PATH
}
