package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Operator type ids are zero or negative, and ids must stay distinct.
 */
public interface IHidOperatorConstants {
	public enum OperatorKind {
		UNARY_OPERATOR,
		BINARY_OPERATOR,
		TERNARY_OPERATOR,
		VARIADIC_OPERATOR,
	}
	// these have nothing to do with rf constants, they are interpender types
	public enum OperatorType {
		/* used for initialization */
		NO_TYPE                              ( 0),

		// list - aggregates reuse an ID value as offset
		// *** don't mess them up if you change the list of standard operator types ***
		CONCATENATION                        (-1),
		STREAM_CONCATENATION_GT              (-2),
		STREAM_CONCATENATION_LT              (-3),
		ASSIGNMENT_PATTERN                   (-4),
		IF_CONDITION                         (-5),
		CASE_CONDITION                       (-6),
		CASE_ITEM_CONDITION                  (-7),
		FOR_CONDITION                        (-8),
		INSIDE_SET                           (-9),
		EVENT_CONTROL_OR                     (-10),
		ASSOCIATION                          (-11),
		WHILE_CONDITION                      (-12),
		REPEAT_CONDITION                     (-13),
		FOREACH_CONDITION                    (-14),
		SEQ_EXPR_CYCLE_DELAY_RANGE           (-15),
		SEQ_REPETITION                       (-16),
		SEQ_EXPR_ABBREV                      (-17),
		WITH_CLAUSE                          (-18),
		SELECT_LIST                          (-19),
		DECLARATION_LIST                     (-20),
		COVERPOINT_EXPRESSION                (-21),
		WAIT_TIMEOUT_CLAUSE                  (-22),
		FOR_INIT                             (-23),
		FOR_STEP                             (-24),
		SIGNATURE_ARGS                       (-25),
		SIGNATURE                            (-26),
		CROSS_ITEMS                          (-27),
		WITH_COVER_POINT_BINS_EXPRESSION     (-28),
		
		// multi lists
		ARRAY_CONSTRAINT                     (-29),
		INDEX_CONSTRAINT                     (-30),
		RECORD_CONSTRAINT                    (-31),
		RECORD_ELEMENT_CONSTRAINT            (-32),
		CONFIG_RULE_SPECIFICATION            (-33),
		EXTERNAL_NAME                        (-34),
		NON_STANDARD_ASSIGNMENT_PATTERN      (-35),
		
		// these are linked with grammar, so only declaratives, not evaluatives
		METHOD_CALL_STATEMENT                (-36),
		SEQ_BLOCK_STATEMENT                  (-37),
		IF_ELSE_STATEMENT                    (-38),
		FOR_LOOP_STATEMENT                   (-39),
		FOREACH_LOOP_STATEMENT               (-40),
		FOREVER_LOOP_STATEMENT               (-41),
		FORK_JOIN_NONE_STATEMENT             (-42),
		FORK_JOIN_ANY_STATEMENT              (-43),
		FORK_JOIN_STATEMENT                  (-44),
		WHILE_LOOP_STATEMENT                 (-45),
		DO_WHILE_LOOP_STATEMENT              (-46),
		DECLARATION_STATEMENT                (-47), // local var
		ASSERT_STATEMENT                     (-48), // local assertion
		DELAYED_ASSIGNMENT_STATEMENT         (-49),
		EVENT_CONTROLLED_ASSIGNMENT_STATEMENT(-50),
		CASE_STATEMENT                       (-51),
		CASE_ITEM_STATEMENT                  (-52),
		RANDCASE_STATEMENT                   (-53),
		RANDCASE_ITEM_STATEMENT              (-54),
		DELAYED_CONTINUOUS_ASSIGN            (-55),
		DRIVE_STRENGTH_CONTINUOUS_ASSIGN     (-56),

		// rest of operators
		QUA_EQUALITY                         (-57),
		LET_BODY                             (-58),
		WITH_CLAUSE_CONSTRAINT               (-59),
		CONCATENATION_RANGE                  (-60), // concat lvalue with value select range
		TRANS_ITEM_REPETITION                (-61),
		MULTIPLE_DRIVER                      (-62),

		// udp
		DRIVE_STRENGTH                       (-63),
		COMBINATIONAL_UDP_ENTRY              (-64),
		SEQUENTIAL_UDP_ENTRY                 (-65),
		SEQUENTIAL_UDP_EDGE_INDICATOR        (-66),
		DELAYED_TRIGGER_EVENT                (-67),
		EVENT_CONTROLLED_TRIGGER_EVENT       (-68),
		
		// anonymous types
		STRUCT_UNION_PATTERN                 (-69),
		
		DISABLE_SOFT_CONSTRAINT              (-70),
		ARRAY_OF_INSTANCES_PORT_CONNECTION_SELECT(-71),
		FOREACH_LOOP_CONSTRAINT_STATEMENT    (-72),
		INTR_DUMMY_STATEMENT                 (-73),

		// coverage
		COVERGROUP_RANGE_LIST (-74),
		DIST_SET              (-75),
		
		//clocking block default skew section
		CLOCKING_INPUT_SKEW        (-76),
		CLOCKING_OUTPUT_SKEW       (-77),
		CLOCKING_INPUT_OUTPUT_SKEW (-78),
		CLOCKING_DEFAULT_SKEW      (-79),
		
		//transition
		TRANS_LIST             (-80),
		COVERGROUP_STATEMENT   (-81),
		COVERPOINT_STATEMENT   (-82),
		BIN_ASSIGNMENT_STATEMENT(-83),
		
		PROPERTY_SPEC          (-84),
		DISABLE_IFF_ASSERT      (-85), 
		EVENT_CONTROLLED_PROPERTY_EXPR(-86),
		SAMPLING_EVENT(-87),
		SAMPLING_OCCURENCE_EVENT(-88),
		WAIT_ORDER_STATEMENT(-89),
		PROPERTY_SEQUENCE_CALL(-90),
		SEQ_MATCH_ITEM_LIST(-91),
		SEQ_EXPR_MATCH_ITEM_LIST(-92),
		TRANS_REPETITION(-93),
		;
		public final int id;
		private OperatorType(int id){
			this.id = id;
		}
		/**
		 * Linear search over all constants; returns null for an id that matches none, including
		 * positive ids.
		 */
		public static String nameOf(int id){
			for (OperatorType type : values()) {
				if (type.id == id) {
					return type.name();
				}
			}
			return null;
		}
	}
}
