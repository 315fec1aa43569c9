package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Qualifier bit masks read once from the HidQualifier and HidOperatorQualifier enums, so hot paths
 * test plain longs instead of calling value() on each check. Values are combined with | and tested
 * as sets, so each constant is only as distinct as the enum's own values.
 */
public interface HidQualifierCache {
	static final long ACTUAL_PART_QUALIFIER =                 HidQualifier.HID_IS_ACTUAL_PART.value();
	static final long FORMAL_PART_QUALIFIER =                 HidQualifier.HID_IS_FORMAL_PART.value();	
	static final long TYPE_QUALIFIER =                        HidQualifier.HID_IS_TYPE.value();	
	static final long IF_CASE_LOOP_EXPR_QUALIFIER =           HidQualifier.HID_IS_IF_CASE_LOOP_EXPR.value();	
	static final long EVENT_CONTROL_EXPR_QUALIFIER =          HidQualifier.HID_IS_EVENT_CONTROL_EXPR.value();	
	static final long LOOP_INDEX_VAR_QUALIFIER =              HidQualifier.HID_IS_LOOP_INDEX_VAR.value();	
	static final long PARAM_ASSIGNMENT_QUALIFIER =            HidQualifier.HID_IS_PARAM_ASSIGNMENT.value();	
	static final long POTENTIAL_NATURE_ATTR_QUALIFIER =       HidQualifier.HID_IS_POTENTIAL_NATURE_ATTR.value();	
	static final long NATURE_ATTR_QUALIFIER =                 HidQualifier.HID_IS_NATURE_ATTR.value();	
	static final long ANALOG_BUILT_IN_FUNCTION =              HidQualifier.HID_IS_ANALOG_BUILT_IN_FUNCTION.value();	
	static final long POTENTIAL_METHOD_CALL_QUALIFIER =       HidQualifier.HID_IS_POTENTIAL_METHOD_CALL.value();	
	static final long STATEMENT_QUALIFIER =                   HidQualifier.HID_IS_STATEMENT.value();	
	static final long BIND_TARGET_QUALIFIER =			      HidQualifier.HID_IS_BIND_TARGET.value();	
	static final long PATTERN_KEY_QUALIFIER =			      HidQualifier.HID_IS_PATTERN_KEY.value();	
	static final long DISABLE_QUALIFIER =			          HidQualifier.HID_IS_DISABLE.value();	
	static final long TIME_EXPR_QUALIFIER =			          HidQualifier.HID_IS_TIME_EXPR.value();	
	static final long EVENT_TRIGGER_QUALIFIER =			      HidQualifier.HID_IS_EVENT_TRIGGER.value();	
	static final long SECONDARY_SCOPE_QUALIFIER =			  HidQualifier.HID_IN_SECONDARY_SCOPE.value();	
	static final long ATTRIBUTE_QUALIFIER= 				      HidQualifier.HID_IS_ATTRIBUTE.value();	
	static final long LAST_QUALIFIER=						  HidQualifier.HID_IS_LAST.value();
	static final long TYPEDEF_PROTOTYPE_QUALIFIER=	          HidQualifier.HID_IS_TYPEDEF_PROTOTYPE.value();	
	static final long SIGNATURE_TYPE_QUALIFIER=				  HidQualifier.HID_IS_SIGNATURE_TYPE.value();	
	static final long NON_ANSI_PORT_REFERENCE=				  HidQualifier.HID_IS_NON_ANSI_PORT_REFERENCE.value();	
	static final long LOOP_LABEL=				              HidQualifier.HID_IS_LOOP_LABEL.value();	
	static final long ALIAS_TARGET=				              HidQualifier.HID_IS_ALIAS_TARGET.value();	
	static final long VIRTUAL_INTERFACE_TYPE=				  HidQualifier.HID_IS_VIRTUAL_INTERFACE.value();
	static final long COMPONENT_TYPE=						  HidQualifier.HID_IS_COMPONENT_TYPE.value();	
	static final long CONSTRUCTOR_DECLARATION=				  HidQualifier.HID_IS_CONSTRUCTOR_DECLARATION.value();
	static final long EXTERNAL_PATH_NAME=				      HidQualifier.HID_IS_EXTERNAL_PATH_NAME.value();
	static final long ESCAPED=				                  HidQualifier.HID_IS_ESCAPED.value();	
	static final long POTENTIAL_COVERPOINT_QUALIFIER=		  HidQualifier.HID_IS_POTENTIAL_COVERPOINT.value();
	static final long POTENTIAL_IMPLICIT=			           HidQualifier.HID_IS_POTENTIAL_IMPLICIT.value();
	static final long PORT_MAP_FORMAL_PART=                   HidQualifier.HID_IS_PORT_MAP_FORMAL_PART.value();
	static final long GENERIC_MAP_FORMAL_PART=                HidQualifier.HID_IS_GENERIC_MAP_FORMAL_PART.value();	
	static final long IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK=   HidQualifier.HID_IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK.value();
	static final long IS_WITHIN_HID_ARG_SYSTEM_TASK=          HidQualifier.HID_IS_WITHIN_HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASK.value();
	static final long IS_IN_CONSTANT_EXPRESSION= 			  HidQualifier.HID_IS_IN_CONSTANT_EXPRESSION.value();
	static final long IS_IN_COVERGROUP_EXPRESSION=			  HidQualifier.HID_IS_IN_COVERGROUP_EXPRESSION.value();
	static final long IS_IN_COVERCROSS_EXPRESSION=            HidQualifier.HID_IS_IN_COVERCROSS_EXPRESSION.value();
	static final long IS_IN_PARAM_ASSIGNMENT_RH_SIDE=         HidQualifier.HID_IS_IN_PARAM_ASSIGNMENT_RH_SIDE.value();
	static final long IS_IN_PORT_CONNECTION_RH_SIDE=          HidQualifier.HID_IS_IN_PORT_CONNECTION_RH_SIDE.value();
	static final long NUMBER=                                 HidQualifier.HID_IS_NUMBER.value();
	static final long TF_NAME=                                HidQualifier.HID_IS_TF_NAME.value();
	static final long HIDDEN = 								  HidQualifier.HID_IS_HIDDEN.value();
	static final long IS_IN_ANALOG_CONTEXT = 				  HidQualifier.HID_IS_IN_ANALOG_CONTEXT.value();
	static final long ELABORATED_HID_QUALIFIER = 			  HidQualifier.HID_IS_ELABORATED.value();
	static final long METHOD_CALL_PLACEHOLDER = 			  HidQualifier.HID_IS_METHOD_CALL_PLACEHOLDER.value();
	public static final long POS_ATTRIBUTE_ARGUMENT_HID = 	  HidQualifier.POS_ATTRIBUTE_ARGUMENT_HID.value();
	public static final long ELEMENT_USED_BEFORE_DEF = 	      HidQualifier.HID_HAS_ELEMENT_USED_BEFORE_DEF.value();
	public static final long INTR_FUNC_VAR_STATIC_ACCESS = 	  HidQualifier.HID_IS_INTR_FUNC_VAR_STATIC_ACCESS.value();
	public static final long INTR_RE_RESOLVE = 	              HidQualifier.HID_IS_INTR_RE_RESOLVE.value();			
	

	/**
	 * Masks from here on come from HidOperatorQualifier and describe the operator around an
	 * identifier, not the identifier itself. They share the long type with the constants above, so
	 * keep each mask with the enum it was taken from.
	 */
	static final long IS_OPERATOR_COMPLETE_QUALIFIER      =   HidOperatorQualifier.IS_OPERATOR_COMPLETE.value(); 
	static final long IS_PORT_CONNECTION_QUALIFIER        =   HidOperatorQualifier.IS_PORT_CONNECTION.value(); 
	static final long IS_ARGUMENT_VALUE_QUALIFIER         =   HidOperatorQualifier.IS_ARGUMENT_VALUE.value(); 
	static final long IS_GENERIC_VALUE_QUALIFIER          =   HidOperatorQualifier.IS_GENERIC_VALUE.value (); 
	static final long IS_PATTERN_VALUE_QUALIFIER          =   HidOperatorQualifier.IS_PATTERN_VALUE.value(); 
	static final long IS_AGGREGATE_QUALIFIER              =   HidOperatorQualifier.IS_AGGREGATE.value(); 
	static final long IS_CONDITIONAL_EXPRESSION_QUALIFIER =   HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION.value(); 
	static final long IS_LOOP_EXPRESSION_QUALIFIER        =   HidOperatorQualifier.IS_LOOP_EXPRESSION.value(); 
	static final long IS_CASE_ITEM_EXPRESSION_QUALIFIER   =   HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION.value(); 
	static final long IS_EVENT_CONTROL_QUALIFIER          =   HidOperatorQualifier.IS_EVENT_CONTROL.value(); 
	static final long IS_EVENT_TRIGGER_QUALIFIER         =   HidOperatorQualifier.IS_EVENT_TRIGGER.value(); 
	static final long IS_CLOCKING_EVENT_QUALIFIER         =   HidOperatorQualifier.IS_CLOCKING_EVENT.value(); 
	static final long IS_CLOCKING_INOUT_ASSIGN_QUALIFIER  =   HidOperatorQualifier.IS_CLOCKING_INOUT_ASSIGN.value(); 
	static final long IS_CLOCKING_OUTPUT_ASSIGN_QUALIFIER =   HidOperatorQualifier.IS_CLOCKING_OUTPUT_ASSIGN.value(); 
	static final long IS_CONTINUOUS_ASSIGN_QUALIFIER      =   HidOperatorQualifier.IS_CONTINUOUS_ASSIGN.value(); 
	/**
	 * A weak continuous assign also carries the continuous-assign bit, so any test for
	 * IS_CONTINUOUS_ASSIGN_QUALIFIER matches weak assigns as well. Removing the OR would quietly
	 * drop weak assigns from those checks.
	 */
	static final long IS_WEAK_ASSIGN_QUALIFIER            =   HidOperatorQualifier.IS_WEAK_CONTINUOUS_ASSIGN.value() | IS_CONTINUOUS_ASSIGN_QUALIFIER; 
	static final long IS_ALIAS_QUALIFIER                  =   HidOperatorQualifier.IS_ALIAS.value(); 
	static final long IS_DECLARATION_ASSIGN_QUALIFIER     =   HidOperatorQualifier.IS_DECLARATION_ASSIGN.value(); 
	static final long IS_DECLARATION_EXPRESSION_QUALIFIER =   HidOperatorQualifier.IS_DECLARATION_EXPRESSION.value(); 
	static final long IS_BLOCKING_ASSIGN_QUALIFIER        =   HidOperatorQualifier.IS_BLOCKING_ASSIGN.value(); 
	static final long IS_NONBLOCKING_ASSIGN_QUALIFIER     =   HidOperatorQualifier.IS_NONBLOCKING_ASSIGN.value(); 
	static final long IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN.value(); 
	static final long IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER =   HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN.value(); 
	static final long IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER =   HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN.value(); 
	static final long IS_WITH_IMPLICIT_SIGNAL_QUALIFIER   =   HidOperatorQualifier.IS_WITH_IMPLICIT_SIGNAL.value(); 
	static final long IS_IMPORT_QUALIFIER                 =   HidOperatorQualifier.IS_IMPORT.value(); 
	static final long IS_EXPORT_QUALIFIER                 =   HidOperatorQualifier.IS_EXPORT.value(); 
	static final long IS_PORT_EXPRESSION_QUALIFIER        =   HidOperatorQualifier.IS_PORT_EXPRESSION.value(); 
	static final long IS_CONCATENATION_QUALIFIER          =   HidOperatorQualifier.IS_CONCATENATION.value(); 
	static final long IS_ASSERT_EXPRESSION_QUALIFIER      =   HidOperatorQualifier.IS_ASSERT_EXPRESSION.value(); 
	static final long IS_DEFPARAM_ASSIGN_QUALIFIER        =   HidOperatorQualifier.IS_DEFPARAM_ASSIGN.value(); 
	static final long IS_RANGE_DIMENSION_QUALIFIER        =   HidOperatorQualifier.IS_RANGE_DIMENSION.value(); 
	static final long IS_PART_SELECT_QUALIFIER            =   HidOperatorQualifier.IS_PART_SELECT.value(); 
	/**
	 * Union mask, so one hasOccurrence call matches either a range dimension or a part select.
	 */
	static final long IS_RANGE_OR_PART_SELECT_QUALIFIER   =   IS_RANGE_DIMENSION_QUALIFIER | IS_PART_SELECT_QUALIFIER; 
	static final long IS_EXPR_DIMENSION_QUALIFIER         =   HidOperatorQualifier.IS_EXPR_DIMENSION.value(); 
	static final long IS_BIT_SELECT_QUALIFIER             =   HidOperatorQualifier.IS_BIT_SELECT.value(); 
	/**
	 * Union mask, so one hasOccurrence call matches either an expression dimension or a bit
	 * select.
	 */
	static final long IS_EXPR_OR_BIT_SELECT_QUALIFIER     =   IS_EXPR_DIMENSION_QUALIFIER | IS_BIT_SELECT_QUALIFIER; 	
	static final long IS_HIDDEN_QUALIFIER              =   HidOperatorQualifier.IS_HIDDEN.value();
	static final long IS_WITH_CONTROL_QUALIFIER =   HidOperatorQualifier.IS_WITH_CONTROL.value();
	static final long IS_WITH_DRIVE_STRENGTH_QUALIFIER =   HidOperatorQualifier.IS_WITH_DRIVE_STRENGTH.value();
	static final long IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER =   HidOperatorQualifier.IS_CONTROLLED_NON_BLOCKING_ASSIGN.value();
	static final long IS_DEFERRED_UPDATE_QUALIFIER =   HidOperatorQualifier.IS_DEFERRED_UPDATE.value();
	static final long IS_STATEMENT_QUALIFIER =   HidOperatorQualifier.IS_STATEMENT.value();
	static final long IS_DELAY_CONTROL_QUALIFIER =   HidOperatorQualifier.IS_DELAY_CONTROL.value();
	static final long IS_DISTRIBUTION_QUALIFIER =   HidOperatorQualifier.IS_DISTRIBUTION.value();
	static final long IS_IS_MIN_TYP_MAX_QUALIFIER =   HidOperatorQualifier.IS_MIN_TYP_MAX.value();
	static final long IS_ALIAS_DECLARATION_QUALIFIER =   HidOperatorQualifier.IS_ALIAS_DECLARATION.value();
	static final long IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER =   HidOperatorQualifier.IS_ALWAYS_SENSITIVITY_LIST.value();
	static final long IS_ELABORATED_OPI_QUALIFIER =   HidOperatorQualifier.IS_ELABORATED_OPI.value();
	public static final long IS_BIN_ASSIGNMENT_QUALIFIER =   HidOperatorQualifier.IS_BIN_ASSIGNMENT.value();
	public static final long IS_COVERAGE_OPTION_QUALIFIER =   HidOperatorQualifier.IS_COVERAGE_OPTION.value();
	public static final long IS_SELECT_CONTINUOUS_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN.value();
	public static final long IS_PROCEDURAL_DEPOSIT_QUALIFIER = HidOperatorQualifier.IS_PROCEDURAL_DEPOSIT.value();
	
 


	/**
	 * Grouped masks built with HidUtils.toQualifiersSet, so one test covers every member of the
	 * group.
	 */
	static final long ALL_DECLARATION_QUALIFIERS= HidUtils.toQualifiersSet (HidOperatorQualifier.IS_DECLARATION_ASSIGN,HidOperatorQualifier.IS_DECLARATION_EXPRESSION);
	static final long ALL_SIMPLE_ASSIGN_QUALIFIERS= HidUtils.toQualifiersSet (HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
															               HidOperatorQualifier.IS_BLOCKING_ASSIGN,
															               HidOperatorQualifier.IS_NONBLOCKING_ASSIGN);	
	/**
	 * Select variants are kept in a separate group from the simple assigns, so a select assign
	 * does not match ALL_SIMPLE_ASSIGN_QUALIFIERS.
	 */
	static final long ALL_SELECT_ASSIGN_QUALIFIERS= HidUtils.toQualifiersSet (HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN,
																			   HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN,
																			   HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN);

	/**
	 * Despite the name, this group includes continuous assigns together with blocking assigns and
	 * leaves out nonblocking ones.
	 */
	static final long ALL_BLOCKING_ASSIGN_QUALIFIERS= HidUtils.toQualifiersSet (HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
			  HidOperatorQualifier.IS_BLOCKING_ASSIGN);	
	static final long ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS= HidUtils.toQualifiersSet (HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN,
																					     HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN);
	
	/**
	 * Covers every association form: port connection, generic value, argument value and pattern
	 * value.
	 */
	static final long IS_ASSOCIATION_QUALIFIER = IS_PORT_CONNECTION_QUALIFIER | IS_GENERIC_VALUE_QUALIFIER | IS_ARGUMENT_VALUE_QUALIFIER | IS_PATTERN_VALUE_QUALIFIER;

	/**
	 * Mixes identifier qualifiers taken from HidQualifier. Test it only against identifier
	 * occurrences, never against operator masks.
	 */
	static final long IS_MODULE_NAME_USED_AS_HID = IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK | BIND_TARGET_QUALIFIER | IS_WITHIN_HID_ARG_SYSTEM_TASK;
	

	/**
	 * Alias of IS_EVENT_CONTROL_QUALIFIER. It shares the same bit, so the two meanings are not
	 * told apart by the mask alone.
	 */
	static final long IS_LHS_INOUT_DRIVER_QUALIFIER =  IS_EVENT_CONTROL_QUALIFIER;
	/**
	 * Alias of IS_ALIAS_DECLARATION_QUALIFIER; the bit is shared with alias declarations.
	 */
	static final long IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER = IS_ALIAS_DECLARATION_QUALIFIER;
	/**
	 * Alias of IS_AGGREGATE_QUALIFIER; the bit is shared with aggregates.
	 */
	static final long IS_WITHIN_RANGE_OR_SELECT_QUALIFIER = IS_AGGREGATE_QUALIFIER;
}
