package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Each constant is one bit of a long mask taken from its ordinal. That allows at most 64
 * constants, and new constants must go at the end so stored values keep their meaning.
 */
public enum HidQualifier {

	HID_IS_IF_CASE_LOOP_EXPR, 
	HID_IS_LOOP_INDEX_VAR, 
	HID_IS_EVENT_CONTROL_EXPR,
	HID_IS_ACTUAL_PART,
	HID_IS_FORMAL_PART,
	HID_IS_PARAM_ASSIGNMENT,
	HID_IS_BIND_TARGET,
	HID_IN_SECONDARY_SCOPE, // Used for occurrences which are not in the design (that means they are 
							// in bind directive a target, bind statement)	
	HID_IS_TYPE,            // The occurrence is the name of a type.
	HID_IS_DISABLE,         // Occurrences in a disable statement, both block and scope name
	HID_IS_TIME_EXPR,   
	HID_IS_PATTERN_KEY, 
	HID_IS_POTENTIAL_METHOD_CALL, // Occurrences that may be either a method call or a function call
	HID_IS_STATEMENT, // This identifies all the occurrences located in Statements
	
	// nature attribute occurrences
	HID_IS_POTENTIAL_NATURE_ATTR, // Occurrences that may be nature attributes
	HID_IS_NATURE_ATTR,           // Occurrences that are nature attributes
	HID_IS_ANALOG_BUILT_IN_FUNCTION, // Occurrences of analog built in filter functions
	HID_IS_EVENT_TRIGGER,
	HID_IS_ATTRIBUTE,
	
	// Occurrences using signatures
	HID_IS_TYPEDEF_PROTOTYPE,     // Occurrences with typedef_prototype
	HID_IS_SIGNATURE_TYPE,
	
	// For ansi_entry_port, data_port, ansi_argument_port that are declared 
	// without type or direction
	HID_IS_NON_ANSI_PORT_REFERENCE, 
	
	// occurrences with escaped identifier
	HID_IS_ESCAPED,
	
	// occurrences on which external path name is written instead of name
	HID_IS_EXTERNAL_PATH_NAME,
	
	// For label range in loop_substatement
	HID_IS_LOOP_LABEL,
	
	// The occurrence is the name of a constructor.
	HID_IS_CONSTRUCTOR_DECLARATION,
	
	// The occ are targets of an alias statement
	HID_IS_ALIAS_TARGET,
	
	// For storing info regarding the presence of virtual interface for the occurrence
	HID_IS_VIRTUAL_INTERFACE,
	
	// For data types
	HID_IS_COMPONENT_TYPE,
	
	HID_IS_POTENTIAL_COVERPOINT,      // the occurrence is a potential coverpoint.
	HID_IS_POTENTIAL_IMPLICIT,	  	  // the occurrence is potentially implicitly declared.	
	HID_IS_LAST,					  // the occurrence is the last occurrence in the identifier.
	
	// Used to store that the current occurrence is inside an assert related control system task
	HID_IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK,
	
	HID_IS_PORT_MAP_FORMAL_PART,
	HID_IS_GENERIC_MAP_FORMAL_PART,
	// Used to store if current parsed occurrence should not be added as a macro argument
	HID_IS_WITHIN_HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASK,
	HID_IS_NUMBER,
	HID_IS_IN_CONSTANT_EXPRESSION,
	// To identify occ from SV coverage constructs
	HID_IS_IN_COVERGROUP_EXPRESSION, 	// for coverpoints, coveroptions, coverevents
	HID_IS_IN_COVERCROSS_EXPRESSION,
	HID_IS_IN_PARAM_ASSIGNMENT_RH_SIDE,
	HID_IS_IN_PORT_CONNECTION_RH_SIDE,
	HID_IS_INTR_FUNC_VAR_STATIC_ACCESS,
	HID_IS_EDGE_CONTROL,
	HID_IS_TF_NAME,
	HID_IS_HIDDEN,
	HID_IS_IN_ANALOG_CONTEXT,
	// Marks elaborated occurrences
	HID_IS_ELABORATED,
	HID_IS_METHOD_CALL_PLACEHOLDER,
	POS_ATTRIBUTE_ARGUMENT_HID,
	// When resolving an occ, update the symbols table with local names 
	HID_IS_INTR_RE_RESOLVE,
	// Used to mark that the occ holder is used before definition
	HID_HAS_ELEMENT_USED_BEFORE_DEF,
		
	HID_IS_PROPERTY_SEQ_REPLACED,
	;



	public long value()
	{
		// For example, HID_IS_ACTUAL_PART has ordinal 3, so its value is 8.
		return 0x1L << ordinal();
	}

	// Values depend on the declaration order of the constants
	public HidQualifier fromValue(long id) {
		long lordinal = id >> 1;
		HidQualifier[] hidQualifiers = values();
		// Values outside the range of declared constants give null instead of throwing.
		if(0 <= lordinal && lordinal < hidQualifiers.length) {
			return hidQualifiers[(int) lordinal];
		} else {
			return null;
		}
	}

}
