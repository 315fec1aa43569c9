/*
 * Maps reflection elements such as fields, functions, type aliases, list typedefs, structs and
 * predefined scalars onto abstract data types and variables, and builds hid, access and operator
 * trees for the evaluator. The singleton's constructor registers scalar categories in
 * SDataAbstracts, and the static markers below are what transform returns and what getCategory
 * compares by identity. transform filters special elements first, resolves aliases through
 * AssociatedTypeInfo, walks list typedefs counting dimensions, then builds an SDataType, swaps it
 * for a cached one when one exists, and wraps it in an SDataVariable where needed. The static make
 * helpers and BUILDERS assemble operator trees, and the transform methods at the end hand BUILDERS
 * to HidUtils.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISTransformer;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.Pair;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfSpecializedType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfComputedStruct;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public enum STransformer implements ISTransformer {

	/**
	 * Sole instance; as the first enum constant it is created before any static field below, so
	 * the constructor's putKnownScalar registrations are already in place when LOGIC_DATA_TYPE and
	 * the other cached-scalar fields call getCachedScalarDataType.
	 */
	INSTANCE;

	/*
	 * some typed and internal data
	 */
	// dummy elements
	public static final DummyElement SET_DUMMY = new DummyElement("set");
	/**
	 * Marker elements matched by identity, never by name: transform returns an EMPTY_QUEUE
	 * variable for EMPTY_QUEUE_DUMMY and LITERAL_STRING_VARIABLE for LITERAL_STRING_DUMMY, and
	 * getCategory reports QUEUE when EMPTY_QUEUE_DUMMY is the declaration of a dimensioned type.
	 */
	public static final DummyElement EMPTY_QUEUE_DUMMY = new DummyElement("empty_queue");
	public static final DummyElement SIGNED_DUMMY = new DummyElement("signed");
	public static final DummyElement UNSIGNED_DUMMY = new DummyElement("unsigned");
	public static final DummyElement CONST_DUMMY = new DummyElement("const");
	public static final DummyElement CONSTRAINT_BLOCK_DUMMY = new DummyElement("constraint");
	public static final DummyElement LITERAL_STRING_DUMMY = new DummyElement("literal_string");
	public static final DummyElement CONCATENATION_GENERIC_DUMMY = new DummyElement("concatenation_generic");
	public static final DummyElement CONTINUE_OR_BREAK_DUMMY = new DummyElement("continue_or_break");

	// implicit elements
	public static final RfNamedElement REAL_IMPLICIT = new RfPredefinedField("real",
			RfProject.getSimpleDataType("real"), 1, 1, "", "real");
	/**
	 * Predefined fields whose data type is the project's simple data type of the same name.
	 */
	public static final RfNamedElement REALTIME_IMPLICIT = new RfPredefinedField("realtime",
			RfProject.getSimpleDataType("realtime"), 1, 1, "", "realtime");
	public static final RfNamedElement INTEGER_IMPLICIT = new RfPredefinedField("integer",
			RfProject.getSimpleDataType("integer"), 1, 1, "", "integer");
	public static final RfNamedElement LOGIC_IMPLICIT = new RfPredefinedField("logic",
			RfProject.getSimpleDataType("logic"), 1, 1, "", "logic");
	public static final RfNamedElement EVENT_IMPLICIT = new RfPredefinedField("event",
			RfProject.getSimpleDataType("event"), 1, 1, "", "event");
	public static final RfNamedElement VOID_IMPLICIT = new RfPredefinedField("void",
			RfProject.getSimpleDataType("void"), 1, 1, "", "void");
	/**
	 * transform checks these three objects, not SIGNED_DUMMY and its siblings, so a different
	 * DummyElement with the same name does not map to SIGNED, UNSIGNED or CONST.
	 */
	public static final DummyElement SIGNED_IMPLICIT = new DummyElement("signed");
	public static final DummyElement UNSIGNED_IMPLICIT = new DummyElement("unsigned");
	public static final DummyElement CONST_IMPLICIT = new DummyElement("const");

	// abstract scalar data types
	public static final ISDataType LOGIC_DATA_TYPE = SDataAbstracts
			.getCachedScalarDataType(SDataType.of(RfProject.getScalarType("logic")));
	public static final ISDataType BIT_DATA_TYPE = SDataAbstracts
			.getCachedScalarDataType(SDataType.of(RfProject.getScalarType("bit")));
	public static final ISDataType STRING_DATA_TYPE = SDataAbstracts
			.getCachedScalarDataType(SDataType.of(RfProject.getScalarType("string")));
	/**
	 * Enum variables are typed with the cached int scalar.
	 */
	public static final ISDataType ENUM_VARIABLE_DATA_TYPE = SDataAbstracts
			.getCachedScalarDataType(SDataType.of(RfProject.getScalarType("int")));
	public static final ISDataType VOID_DATA_TYPE = SDataAbstracts
			.getCachedScalarDataType(SDataType.of(RfProject.getScalarType("void")));
	public static final ISDataType EVENT_DATA_TYPE = SDataAbstracts
			.getCachedScalarDataType(SDataType.of(RfProject.getScalarType("event")));
	/**
	 * Built directly with sign 0 and third argument 1 rather than fetched from the scalar cache,
	 * so it stays its own object; getCategory matches it by identity to report LITERAL_STRING.
	 */
	public static final ISDataType LITERAL_STRING_DATA_TYPE = SDataType.of(LITERAL_STRING_DUMMY, 0, 1);

	// non-scalar abstract data types
	public static final ISDataType SET_DATA_TYPE = SDataType.of(SET_DUMMY);
	/**
	 * Returned as bare data types by transform for the signed, unsigned and const implicit
	 * markers; getCategory maps all three to NUMERIC.
	 */
	public static final ISDataType SIGNED = SDataType.of(SIGNED_DUMMY);
	public static final ISDataType UNSIGNED = SDataType.of(UNSIGNED_DUMMY);
	public static final ISDataType CONST = SDataType.of(CONST_DUMMY);

	/**
	 * Gets its base element type and dimension count in the static block below, which runs after
	 * VOID_DATA_TYPE has been initialised because static initialisers run in textual order.
	 */
	public static final ISDataType EMPTY_QUEUE = SDataType.of(EMPTY_QUEUE_DUMMY);

	static {
		// With one unpacked dimension getCategory takes its dimensioned branch, where
		// EMPTY_QUEUE_DUMMY as declaration yields QUEUE; with zero dimensions it would fall into
		// the scalar branch instead.
		EMPTY_QUEUE.setCachedListBaseElementType(VOID_DATA_TYPE);
		EMPTY_QUEUE.setNofUnpackedDimensions(1);
	}

	public static final ISDataType CONCATENATION_GENERIC_DATA_TYPE = SDataType.of(CONCATENATION_GENERIC_DUMMY);

	// abstract scalar variables
	public static final SDataVariable LITERAL_STRING_VARIABLE = SDataVariable.of(LITERAL_STRING_DATA_TYPE, false);

	/**
	 * isConcatenationResultType compares by identity against the types of these variables, so the
	 * two concatenation aliases below must stay the same objects as LOGIC_VARIABLE and
	 * BIT_VARIABLE.
	 */
	public static final SDataVariable LOGIC_VARIABLE = SDataVariable.of(LOGIC_DATA_TYPE, false);

	public static final SDataVariable BIT_VARIABLE = SDataVariable.of(BIT_DATA_TYPE, false);

	public static final SDataVariable EVENT_VARIABLE = SDataVariable.of(EVENT_DATA_TYPE, false);

	public static final SDataVariable STRING_CONCATENATION_VARIABLE = SDataVariable.of(STRING_DATA_TYPE, false);

	public static final SDataVariable NUMERIC_4_STATE_CONCATENATION_VARIABLE = LOGIC_VARIABLE;

	public static final SDataVariable NUMERIC_2_STATE_CONCATENATION_VARIABLE = BIT_VARIABLE;

	// non-scalar abstract variables
	public static final SDataVariable CONCATENATION_GENERIC_VARIABLE = SDataVariable.of(CONCATENATION_GENERIC_DATA_TYPE,
			false);

	/**
	 * getCategory reports SET for this variable's type.
	 */
	public static final SDataVariable SET_VARIABLE = SDataVariable.of(SET_DATA_TYPE, false);
	
	// continue/break marker type
	public static final ISDataType CONTINUE_OR_BREAK_DATA_TYPE = SDataType.of(CONTINUE_OR_BREAK_DUMMY);

	/*
	 * helper data
	 */
	// lookup types
	public static final Set<Class<? extends IRfNamedElement>> DECLARATION_FIELD_OR_PORT;

	static {
		// Filled once here and used by resolveImplicit to restrict a local-member lookup to
		// fields, ports and modport ports.
		DECLARATION_FIELD_OR_PORT = new HashSet<>();
		DECLARATION_FIELD_OR_PORT.add(RfField.class);
		DECLARATION_FIELD_OR_PORT.add(RfPort.class);
		DECLARATION_FIELD_OR_PORT.add(RfModportPort.class);
	}

	/*
	 * builders
	 */
	public static final IHidBuilders BUILDERS = new IHidBuilders() {
		// Every builder method forwards to the static helpers of this enum; the object is passed
		// to the HidUtils transforms at the end of the file so they build nodes the same way.
		public RfHidImplicit makeImplicit(String base, int op) {
			return STransformer.makeStandInImplicit(base, op);
		}

		public RfHid makeHid(String base, IRfNamedElement element, HidOccurrence occurrence, long qualifiers) {
			return STransformer.makeStandInHid(base, element, occurrence, qualifiers);
		}

		public RfHidAccess makeAccess(Hid lhs, Hid hid, int opId) {
			return STransformer.makeStandInAccess(lhs, hid, opId);
		}

		public RfHidAccess makeAccess(Hid lhs, Hid hid, List<IHidObject> args, int opId) {
			return STransformer.makeStandInAccess(lhs, hid, args, opId);
		}

		public RfHidOperator makeOperator(IHidObject lhs, List<IHidObject> rhs, int opId,
				IHidOperatorConstants.OperatorKind kind, String name, HidOperatorOccurrence occ, long qualifiers) {
			return STransformer.makeStandInOperator(lhs, rhs, opId, kind, name, occ, qualifiers);
		}

		// Delegates to makeDefparamOperator with the path, base value and index; see that method
		// for the tree it builds.
		@Override
		public HidOperator buildDefparamOperator(ElementPath path, IRfScopeElement scope, String base, int index) {
			return STransformer.makeDefparamOperator(path, base, index);
		}

		// A unary "!" operator with member as its only left value, no right values and no
		// qualifiers.
		@Override
		public HidOperator buildNotOperator(IHidObject member, HidOperatorOccurrence occurrence) {
			return STransformer.makeStandInOperator(member, Collections.emptyList(), 479,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "!", occurrence, 0);
		}

		// A unary "##" operator with member as left value and args as right values; the operator
		// kind is fixed to UNARY_OPERATOR.
		@Override
		public HidOperator buildCycleDelayConstOperator(IHidObject member, List<IHidObject> args,
				IHidOperatorConstants.OperatorKind kind, HidOperatorOccurrence occurrence) {
			return STransformer.makeStandInOperator(member, args, 526,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "##", occurrence, 0);
		}

		// Builds two nodes: a binary ":" operator over member and args, flagged as range or part
		// select, which then becomes the sole left value of a "##" operator of the given kind with
		// no right values.
		@Override
		public HidOperator buildCycleDelayRangeOperator(IHidObject member, List<IHidObject> args,
				IHidOperatorConstants.OperatorKind kind, HidOperatorOccurrence occurrence) {
			HidOperator range = STransformer.makeStandInOperator(member, args, 461,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", occurrence,
					HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);

			return STransformer.makeStandInOperator(range,
					Collections.emptyList() /*-no children*/, 526, kind, "##", occurrence, 0);
		}

		// Returns null unless elementFrom's declaration is an RfDefElement; elementFrom must also
		// be an RfNamedElement, or the cast of parent throws ClassCastException.
		@Override
		public HidEvalCenter.SeqBlockStatement buildSeqBlockStatement(String label, ListContainer<IHidObject> members,
				IRfNamedElement elementFrom, HidOperatorOccurrence occurrence) {
			IRfDefElement defElement = elementFrom.getDeclaration();

			if (defElement instanceof RfDefElement) {
				RfDefElement code = (RfDefElement) defElement;

				{
					// the block starts and ends at the declaration start
					LineInfo startInfo = code.getStartInfo();
					LineInfo endInfo = startInfo;

					IRfNamedElement parent = elementFrom;
					// Synthesises a labelled begin-end block owned by elementFrom, whose
					// declaration starts and ends at the same LineInfo in the declaration's file.
					RfActionBlock rfActionBlock = new RfNamedActionBlock(
							label, false, IRfActionBlockElement.BlockQualifier.BEGIN_END.value(),
							(RfNamedElement) parent, null, 0, false);
					
					RfActionBlockDef rfActionBlockDef = new RfActionBlockDef(code.getDefFile(), label,
							startInfo, endInfo, null, null, code.isInsideEncrypted());
					
					rfActionBlock.addDeclaration(rfActionBlockDef);
					
					// The returned holder is discarded; the call only makes sure a hid holder
					// exists on the block before the block goes to createStatement.
					rfActionBlock.getOrCreateHidHolder(); 

					// let evaluator 'do the transform to a statement'
					HidEvalCenter.SeqBlockStatement statement = (HidEvalCenter.SeqBlockStatement) HidEvalCenter.INSTANCE
							.createStatement(rfActionBlock,
									IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
									-1,
									-1,
									-1, false, members);
					
					// The cast assumes createStatement returns a SeqBlockStatement for
					// SEQ_BLOCK_STATEMENT; the three -1 arguments carry no source positions.
					return statement;
				}
			}

			return null;
		}

		// Sampling operators are created with the dummy occurrence, as they have no source text of
		// their own.
		@Override
		public HidOperator xBuildSamplingExpressionEvent(IHidObject implementor, IHidEvaluator evaluator,
				boolean exprType) {
			return new RfHidOperator.XSamplingExpressionEvent(implementor, evaluator, exprType,
					HidOperatorOccurrence.DUMMY_OCCURRENCE);
		}

		@Override
		public HidOperator xBuildSamplingOccurenceEvent(String base, IHidEvaluator evaluator) {
			return new RfHidOperator.XSamplingOccurenceEvent(base, evaluator, HidOperatorOccurrence.DUMMY_OCCURRENCE);
		}

		@Override
		public HidOperator propertySequenceCallOperator(IHidObject implementor, HidOperator element, List<HidOperator> args) {
			return new RfHidOperator.XPropertySequenceCallOperator(implementor, element, args);
		}
		
		// Builds wait on element.triggered: the predefined event type's "triggered" function is
		// looked up, hids for it and for element are both flagged as event-control expressions,
		// the triggered hid is attached as an access on the element's hid, and it becomes the left
		// value of the "wait" operator.
		@Override
		public HidOperator xBuildWaitTriggeredStatement(IRfNamedElement element) {
			RfHidOperator op = RfHidOperator.create(252,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "wait", HidOperatorOccurrence.DUMMY_OCCURRENCE,
					null);

			int arity = 1;
			// Looks up the event scalar with arity 1 in the predefined global scope; if
			// "triggered" is not found, einst is null and makeHid still builds a hid, since only a
			// null base makes it return null.
			RfFunction einst = RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix("event", arity)
					.getLocalMember(RfFunction.class, "triggered", false);

			RfHid lhsTrig = makeHid("triggered", einst, HidOccurrence.DUMMY_OCCURRENCE, 0);

			lhsTrig.addQualifier(HidQualifier.HID_IS_EVENT_CONTROL_EXPR.value());

			RfHid rhsHid = makeHid(element.getName(), element, HidOccurrence.DUMMY_OCCURRENCE, 0);

			rhsHid.addQualifier(HidQualifier.HID_IS_EVENT_CONTROL_EXPR.value());

			makeAccess(rhsHid, lhsTrig, 0);

			op.addLHValue(lhsTrig);
			return op;
		}

		@Override
		public HidOperator xBuildTriggerEvent(IRfNamedElement element) {
			// The event-trigger qualifier is set on both the hid and the "->" operator that wraps
			// it.
			RfHid hid = makeHid(element.getName(), element, HidOccurrence.DUMMY_OCCURRENCE,
					HidQualifierCache.IS_EVENT_TRIGGER_QUALIFIER);

			// make operator
			RfHidOperator operator = RfHidOperator.create(534,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "->", HidOperatorOccurrence.DUMMY_OCCURRENCE,
					null);

			operator.addLHValue(hid);

			operator.addQualifier(HidQualifierCache.IS_EVENT_TRIGGER_QUALIFIER);

			return operator;
		}

		@Override
		public Pair<HidOperator, HidOperator> xBuildEvents(String base, IHidOperator operator,
				IHidEvaluator evaluator) {
			// The evaluator must be an XValueHolder, otherwise the cast throws ClassCastException.
			IHidEvaluator xEvaluator = evaluator;
			XInstValueHolder instanceHolder = ((XValueHolder) xEvaluator).getInstanceHolder();

			String guardStr = operator.xGetCanonicEventControlKey(instanceHolder, xEvaluator.getCachedSimGuardian(false));
			// Synthesised event name; for base "clk" and a guard key "k1" it is "event_clk_k1", so
			// each guard gets its own event for the same base.
			String simpleName = "event_" + base + "_" + guardStr;
			RfField field = new RfField(simpleName, false, new DataType("event"), 1, 0, null);

			// The field is registered with the instance holder before both operators are built on
			// it, so the trigger and the wait share one event.
			instanceHolder.evaluateElement((IRfNamedElement) field);

			HidOperator trig_operator = this.xBuildTriggerEvent(field);
			HidOperator wait_operator = this.xBuildWaitTriggeredStatement(field);

			return new Pair<>(trig_operator, wait_operator);
		}

		// These overrides forward to the methods above, so both naming sets build identical nodes.
		@Override
		public HidAccess buildAccess(Hid lhs, Hid hidArg, List items, int opId) {
			return makeAccess(lhs, hidArg, items, opId);
		}

		@Override
		public HidAccess buildAccess(Hid lhs, Hid hidArg, int opId) {
			return makeAccess(lhs, hidArg, opId);
		}

		@Override
		public HidImplicit buildImplicit(String base, int op) {
			return makeImplicit(base, op);
		}

		@Override
		public HidOperator buildOperator(IHidObject lhs, List rhs, int opId, IHidOperatorConstants.OperatorKind kind,
				String name, HidOperatorOccurrence occurrence, long qualifiers) {
			return makeOperator(lhs, rhs, opId, kind, name, occurrence, qualifiers);
		}

		@Override
		public Hid buildHid(String base, IRfNamedElement element, HidOccurrence occurrence, long qualifiers) {
			return makeHid(base, element, occurrence, qualifiers);
		}
	};

	/**
	 * Each integral scalar is registered twice, with sign argument 2 and 1 and third argument 1,
	 * so a lookup with either sign finds the NUMERIC category; reals, null, void, chandle, event
	 * and string are registered once with 0 and 0. This constructor may not read the static
	 * fields, which are not yet initialised when it runs.
	 */
	private STransformer() {
		// map abstract scalar categories
		// numerics
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("logic"), 2, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("logic"), 1, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("bit"), 2, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("bit"), 1, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("reg"), 2, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("reg"), 1, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("byte"), 2, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("byte"), 1, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("shortint"), 2, 1),
				SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("shortint"), 1, 1),
				SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("integer"), 2, 1),
				SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("integer"), 1, 1),
				SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("int"), 2, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("int"), 1, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("time"), 2, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("time"), 1, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("longint"), 2, 1), SDataTypeCategory.NUMERIC);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("longint"), 1, 1), SDataTypeCategory.NUMERIC);

		// reals
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("shortreal"), 0, 0),
				SDataTypeCategory.SHORTREAL);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("real"), 0, 0), SDataTypeCategory.REAL);
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("realtime"), 0, 0), SDataTypeCategory.REAL);

		// null
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("null"), 0, 0), SDataTypeCategory.NULL);

		// void
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("void"), 0, 0), SDataTypeCategory.VOID);

		// chandle
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("chandle"), 0, 0),
				SDataTypeCategory.CHANDLE);

		// event
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("event"), 0, 0), SDataTypeCategory.EVENT);

		// string
		SDataAbstracts.putKnownScalar(SDataType.of(RfProject.getScalarType("string"), 0, 0), SDataTypeCategory.STRING);

	}

	// utility
	public static boolean checkValidType(IRfNamedElement element) {
		// Unwraps one level of specialisation or computed struct, then requires the exact runtime
		// class to be in MEMBERS_TYPES, so an unlisted subclass is rejected; a null element throws
		// NullPointerException at getClass.
		if (element instanceof IRfSpecializedType) {
			element = ((IRfSpecializedType) element).getGenericElement();
		}

		else if (element instanceof RfComputedStruct) {
			element = ((RfComputedStruct) element).getOriginal();
		}

		return DVTRfUtils.MEMBERS_TYPES.contains(element.getClass());
	}

	// utility
	public static boolean isConcatenationResultType(ISDataType givenType) {
		// Identity comparison: the cached logic, bit and string types return true, while another
		// type object that is merely equal to one of them returns false.
		if (STRING_CONCATENATION_VARIABLE.type == givenType
				|| NUMERIC_4_STATE_CONCATENATION_VARIABLE.type == givenType
				|| NUMERIC_2_STATE_CONCATENATION_VARIABLE.type == givenType) {
			return true;
		}

		return false;
	}

	/**
	 * The filters run in a fixed order and the first match returns, so a task function yields a
	 * void variable even if it is also a constructor. After the filters, aliases are resolved,
	 * list typedefs are walked for the base element type, and an outer SDataType is built with its
	 * dimension counts, then returned as a variable or a type depending on the element kind and
	 * createDataVariable.
	 */
	@Override
	/**
	 * Transform the given element into an abstract data.
	 *
	 * @return the data
	 */
	public ISDataAbstract transform(final IRfNamedElement element, final IHidEvaluator evaluator, HashSet<IRfNamedElement> antiLoops,
			final boolean isLeftValue, final boolean createDataVariable, final boolean isEnumNameOrDirectPathRef,
			final boolean isInPackedArrayElement, final boolean isOutPackedArrayElement,
			final boolean resolveGenericElement) {
		// A null element or the unresolved system-task hid gives UNDEFINED before any other check.
		if (null == element || element == RfHid.SYSTEM_TASK_UNRESOLVED_HID) {
			return SDataAbstracts.UNDEFINED;
		}

		// we need to apply some filters, such as let data,etc.
		{
			// Stays null for non-fields; its nullness is later passed to resolveNamedType, so a
			// type-parameter contents yields UNDEFINED for a field and TYPE_UNDEFINED for other
			// elements.
			RfField field = null;

			if (element instanceof RfField) {
				field = (RfField) element;

				// Type parameters and untyped parameters get their own markers, which getCategory
				// both maps to UNKNOWN.
				if (field.isTypeParameter()) {
					return SDataAbstracts.TYPE_UNDEFINED;
				}

				if (field.isParameterNoDataType()) {
					return SDataAbstracts.PARAMETER_UNTYPED;
				}

				// Fields with an interconnect nettype have no data type here.
				if (field.hasInterconnectNettype()) {
					return SDataAbstracts.UNDEFINED;
				}
				
				/*
				 * check for declaration data
				 */
				if (!field.isPredefined() && field.hasNoDefs(false)) {
					// A non-predefined field with no declarations gives UNDEFINED.
					return SDataAbstracts.UNDEFINED;
				}

			}

			if (element instanceof RfFunction) {
				// Let and production functions are not expressions and give UNDEFINED.
				if (((RfFunction) element).isLet() || ((RfFunction) element).isProduction()) { //-stricty not an expression
					return SDataAbstracts.UNDEFINED;
				}
			}

			// check for task calls
			if (element instanceof RfFunction) {
				RfFunction function = (RfFunction) element;

				if (function.isTask()) {
					// The variable keeps the task element, unlike the NEW and marker variables
					// below.
					SDataVariable variable = SDataVariable.of(VOID_DATA_TYPE, element, false);

					return variable;
				}
			}

			// check for null implicit now
			if (SDataAbstracts.NULL_IMPLICIT == element) {
				// Both the null implicit and the new implicit return fresh variables around the
				// shared NULL and NEW types, which getCategory matches by identity.
				return SDataVariable.of(SDataAbstracts.NULL, false);
			}

			// check for new implicit now
			if (SDataAbstracts.NEW_IMPLICIT == element) {
				// patch for new constructor calls...
				return SDataVariable.of(SDataAbstracts.NEW, false);
			}

			if (element instanceof RfFunction && ((RfFunction) element).isConstructor()) {
				return SDataVariable.of(SDataAbstracts.NEW, false);
			}

			// check for signed/unsigned/const elements now
			if (SIGNED_IMPLICIT == element) {
				// These return bare types even when createDataVariable is set.
				return SIGNED;
			}

			else if (UNSIGNED_IMPLICIT == element) {
				return UNSIGNED;
			}

			else if (CONST_IMPLICIT == element) {
				return CONST;
			}

			// check for literal string/empty queue now
			if (LITERAL_STRING_DUMMY == element) {
				// The same shared variable is returned every time, with isLeftValue ignored.
				return LITERAL_STRING_VARIABLE;
			}

			if (EMPTY_QUEUE_DUMMY == element) {
				return SDataVariable.of(EMPTY_QUEUE, false);
			}

			// A bit-vector scalar contributes its sign and is replaced by its default-sign scalar
			// with third argument 1; any other predefined scalar uses 0 and 0. If the result
			// equals a registered type the cached instance is used, so a logic vector with sign 1
			// maps to the type registered for logic with 1 and 1.
			if (element instanceof RfPredefinedScalarType) { //-predefined scalar - we won't care about packed dims
				IRfNamedElement predef = element;

				byte sign = 0;
				int nofPackeDim = 0;
				if (predef instanceof RfBitVectorScalarType) {
					RfBitVectorScalarType type = (RfBitVectorScalarType) predef;

					sign = type.getSign();
					predef = type.getScalarWithDefaultSign();

					nofPackeDim = 1;
				}

				ISDataType type = SDataType.of(predef, sign, nofPackeDim);
				ISDataType cached = SDataAbstracts.getCachedScalarDataType(type);

				if (cached != SDataAbstracts.UNDEFINED) {
					type = cached;
				}

				return createDataVariable ? SDataVariable.of(type, isLeftValue) : type;
			}

			// One-element array used as an out parameter: getTranslatedType and the bit-vector and
			// enum steps below write the sign into it.
			int[] reference = new int[1];
			AssociatedTypeInfo info = new AssociatedTypeInfo();

			// Elements that are not aliases, fields or functions skip resolution and keep
			// themselves as contents.
			info.element = element;

			if (element instanceof RfTypeAlias || element instanceof RfField || element instanceof RfFunction) {
				RfAssociatedType assoc = (RfAssociatedType) element;

				// If the evaluator is not an RfTypesResolver, resolve returns an info with a null
				// element, so contents becomes null and resolveNamedType below returns UNDEFINED.
				info = AssociatedTypeInfo.resolve(assoc, evaluator, reference, resolveGenericElement);
			}

			// deref generic elements
			IRfNamedElement contents = info.getElement();

			// With resolveGenericElement set, specialised types and computed structs are replaced
			// by their generic element or original before classification.
			if (resolveGenericElement && contents instanceof IRfSpecializedType) {
				contents = ((IRfSpecializedType) contents).getGenericElement();
			}

			else if (resolveGenericElement && contents instanceof RfComputedStruct) {
				// A computed struct is replaced by its original.
				contents = ((RfComputedStruct) contents).getOriginal();
			}

			// we check for bitvector things
			if (contents instanceof RfBitVectorScalarType) {
				// The bit vector's sign goes to reference[0] and its default-sign scalar becomes
				// the contents.
				RfBitVectorScalarType type = (RfBitVectorScalarType) contents;

				reference[0] = type.getSign();
				contents = type.getScalarWithDefaultSign();
			}

			// check for missing or type parameter contents
			ISDataType type = resolveNamedType(contents, field != null);
			// A non-null result means contents is missing or a type parameter, and that marker is
			// the answer; null means continue.
			if (type != null) { //-if not meant for these, return
				return type;
			}

			// Constraints become plain data types with third argument 0 and are never wrapped in a
			// variable.
			if (element instanceof RfConstraint) {
				return SDataType.of(contents, reference[0], 0);
			}

			/*
			 * unwrapped cases
			 */
			DataType declaredDataType = null;

			// The declared data type is later checked for a ground nettype; it comes from the
			// element itself, from a modport port's list type, or otherwise from the contents.
			if (element instanceof RfField || element instanceof RfFunction) {
				RfAssociatedType assoc = (RfAssociatedType) element;

				declaredDataType = assoc.getDataType();
			}

			if (element instanceof RfModportPort && contents instanceof RfListType) {
				RfListType listType = (RfListType) contents;
				declaredDataType = listType.getDataType();
			}

			// fall back to the data type of the contents
			if (declaredDataType == null && contents instanceof RfAssociatedType) {
				RfAssociatedType assoc = (RfAssociatedType) contents;

				declaredDataType = assoc.getDataType();
			}

			/*
			 * check for enum
			 */
			boolean isEnumStruct = false;
			ISDataAbstract enumType = null;

			// For an enum the base type is transformed recursively with the same flags, and its
			// sign is adopted only when that result is a defined SDataType.
			if (contents instanceof RfStruct) {
				RfStruct str = (RfStruct) contents;

				if (str.isEnum()) { //-enum
					isEnumStruct = true;

					enumType = transform(str.getEnumBaseType(), evaluator, antiLoops, isLeftValue, createDataVariable,
							isEnumNameOrDirectPathRef, isInPackedArrayElement, isOutPackedArrayElement,
							resolveGenericElement);

					if (enumType instanceof SDataType) { //-double check
						if (SDataUtils.getUndefinedDataType(enumType) == null) {
							reference[0] = ((SDataType) enumType).getSign();
						}
					}
				}
			}

			/*
			 * walk list typedefs down to their base element type, counting dimensions
			 */
			int nofPackedDimensions = 0;
			int nofUnpackedDimensions = 0;
			boolean hasUnpackedDimensionNoTFixedSizedDimension = false;

			// Elements inside a packed array are treated as such only when both flags are set.
			boolean isInPackedArrayElementEffectively = (isInPackedArrayElement && isOutPackedArrayElement);

			// element data type
			ISDataType refineType = SDataAbstracts.UNDEFINED;
			// refineType stays UNDEFINED unless contents is a list typedef; deepestDataType is the
			// data type of the first packed level found.
			DataType deepestDataType = null;

			if (contents instanceof RfListType) { //-complex typedef...walk down
				IRfNamedElement assoc = null;
				RfTypeAlias listAlias = null;
				int[] listReference = new int[1];

				DataType dataType = null;
				RfListType listType = null;
				byte packedSign = 0;

				IRfNamedElement tmpElement = contents;

				// Each level counts as unpacked if its data type has an unpacked dimension,
				// otherwise as packed if it has a packed one. For an unpacked level over a packed
				// level over logic, the walk gives one unpacked and one packed dimension, and
				// deepestDataType is the packed level's data type.
				while (tmpElement instanceof RfListType) {
					listType = (RfListType) tmpElement;

					dataType = listType.getDataType();

					// direct element type
					if (dataType != null && dataType.getUnpackedDimension() != null) {
						++nofUnpackedDimensions;

						// One dynamic, queue or associative level is enough to clear the
						// fixed-size flag of the result.
						if (RfListType.isNotFixedArray(listType)) {
							hasUnpackedDimensionNoTFixedSizedDimension = true;
						}
					}

					else if (dataType != null && dataType.getPackedDimension() != null) {
						if (deepestDataType == null) {
							deepestDataType = dataType;
						}

						++nofPackedDimensions;
					}

					// fetch packed sign
					if (tmpElement instanceof RfComputedListType) { //-has a computed/cached packed dims
						// The packed sign is overwritten on every level, so the level visited last
						// decides it.
						RfComputedListType computedListType = (RfComputedListType) tmpElement;

						packedSign = computedListType.getPackedSign();
					}

					else if (tmpElement instanceof RfListType) {
						dataType = ((RfListType) tmpElement).getDataType();

						packedSign = (dataType != null ? dataType.getSign() : 0);
					}

					// our flow is the same as before
					AssociatedTypeInfo info2 = AssociatedTypeInfo.resolve((RfListType) tmpElement, evaluator,
							listReference, resolveGenericElement);

					// The next level and its alias come from the same resolver path as the top
					// element, with a separate sign array.
					assoc = info2.getElement();
					listAlias = info2.getAlias();

					// deref generic elements
					if (resolveGenericElement && assoc instanceof IRfSpecializedType) {
						assoc = ((IRfSpecializedType) assoc).getGenericElement();
					}

					else if (resolveGenericElement && assoc instanceof RfComputedStruct) {
						assoc = ((RfComputedStruct) assoc).getOriginal();
					}

					tmpElement = assoc; //-update as well

					// check for missing or type parameter elements
					ISDataType tmpType = resolveNamedType(assoc, true);

					// A missing or type-parameter level aborts the whole transform; with
					// isFieldOnly true both cases give UNDEFINED.
					if (tmpType != null) {
						return tmpType;
					}

				}

				// create data type/variable
				int categoryBits = 0;

				// Category bits of the base element: 2 inside an effective packed array element,
				// otherwise 1 for a packed struct or a bit vector, else 0.
				if (tmpElement instanceof RfStruct) {
					RfStruct structType = (RfStruct) tmpElement;

					if (isInPackedArrayElementEffectively) {
						categoryBits = 2;
					} else {
						categoryBits = structType.isPacked() ? 1 : 0;
					}
				}

				else if (tmpElement instanceof RfListType) {
					if (isInPackedArrayElementEffectively) {
						categoryBits = 2;
					} else {
						categoryBits = (nofPackedDimensions != 0 && nofUnpackedDimensions == 0) ? 1 : 0;
					}
				}

				else if (tmpElement instanceof RfBitVectorScalarType) {
					if (isInPackedArrayElementEffectively) {
						categoryBits = 2;
					} else {
						categoryBits = 1;
					}
				}

				//normalize
				if (tmpElement instanceof RfBitVectorScalarType) {
					// the packed sign of the list wins over the sign of the bit vector
					listReference[0] = packedSign != 0 ? packedSign
							: ((RfBitVectorScalarType) tmpElement).getSign();

					tmpElement = ((RfBitVectorScalarType) tmpElement).getScalarWithDefaultSign();
				}

				// An enum base element records its own transformed base type as enum element type,
				// as for the top-level enum above.
				ISDataAbstract tmpEnumType = null;

				if (tmpElement instanceof RfStruct && ((RfStruct) tmpElement).isEnum()) {
					// update as well
					tmpEnumType = transform(((RfStruct) tmpElement).getEnumBaseType(), evaluator, antiLoops,
							isLeftValue, createDataVariable, isEnumNameOrDirectPathRef, isInPackedArrayElement,
							isOutPackedArrayElement, resolveGenericElement);
				}

				// The alias kept is that of the last level resolved, not the top-level alias.
				refineType = SDataType.of(tmpElement, listReference[0], categoryBits);
				refineType.setAliasType(listAlias);
				if (tmpEnumType instanceof SDataType)
					refineType.setEnumElementType((SDataType) tmpEnumType);

				// A registered equal scalar replaces the new instance, so identity checks such as
				// VOID_DATA_TYPE also work for list base types.
				ISDataType cached = SDataAbstracts.getCachedScalarDataType(refineType);

				if (cached != SDataAbstracts.UNDEFINED) {
					refineType = cached;
				}

				// fix data type if null
				if (deepestDataType == null) {
					// With no packed level, deepestDataType is a copy() of the last level's data
					// type with its unpacked dimension set to null.
					if (dataType != null) {
						deepestDataType = dataType.copy();

						deepestDataType.setUnpackedDimension(null);
					}
				}
			}

			// hmm, avoid non-list typedefs
			else if (!checkValidType(contents)) {
				// clocking blocks are let through
				if (element instanceof RfClockingBlock) {
					// Clocking blocks fail checkValidType but still continue to the variable built
					// below.
					;
				} else {
					// Non-list contents of a class outside MEMBERS_TYPES give UNDEFINED.
					return SDataAbstracts.UNDEFINED;
				}
			}

			// ground nettype yields undefined data
			if (declaredDataType != null) {
				// A ground nettype on the declared data type gives UNDEFINED even after a
				// successful list walk.
				if ("ground".equals(declaredDataType.getNetType())) {
					return SDataAbstracts.UNDEFINED;
				}
			}

			{
				// Category bits of the outer type follow the struct and list rules above, except
				// that for a list only the dimension counts decide, never the packed-array-element
				// flags.
				int categoryBits = 0;

				if (contents instanceof RfStruct) {
					RfStruct structType = (RfStruct) contents;

					if (isInPackedArrayElementEffectively) {
						categoryBits = 2;
					} else {
						categoryBits = structType.isPacked() ? 1 : 0;
					}
				}

				else if (contents instanceof RfListType) {
					categoryBits = (nofPackedDimensions != 0 && nofUnpackedDimensions == 0) ? 1 : 0;
				} else if (contents instanceof RfBitVectorScalarType) {
					
					categoryBits = 1;
				}

				// patch, need to update base element with correct sign for
				// packed type
				if (categoryBits == 1 && refineType != SDataAbstracts.UNDEFINED) {
					// For a packed outer type whose list base was resolved, the sign is taken from
					// the base type, so a packed list over a signed scalar carries that sign.
					reference[0] = refineType.getSign();
				}

				ISDataType dataType = SDataType.of(contents, reference[0], categoryBits);

				dataType.setNofPackedDimensions(nofPackedDimensions);
				dataType.setNofUnpackedDimensions(nofUnpackedDimensions);
				// True only when there is at least one unpacked dimension and none of them is
				// dynamic; with zero unpacked dimensions it is false.
				dataType.setHasOnlyFixedSizeDimensions(nofUnpackedDimensions > 0 && !hasUnpackedDimensionNoTFixedSizedDimension);

				// getCategory and later callers can read the list base type and the
				// dimension-stripped data type from the outer type without walking the typedef
				// again.
				dataType.setCachedListBaseElementType(refineType);

				dataType.setCachedListNoUnpackedDimensionDataType(deepestDataType);

				dataType.setAliasType(info.getAlias());

				if (isEnumStruct && enumType instanceof SDataType)
					dataType.setEnumElementType((SDataType) enumType);

				// Equal registered scalars are shared, so the identity checks here and in
				// getCategory see the cached objects.
				ISDataType cached = SDataAbstracts.getCachedScalarDataType(dataType);

				if (cached != SDataAbstracts.UNDEFINED) {
					dataType = cached;
				}

				// check for void
				if (dataType == VOID_DATA_TYPE) {
					// Void keeps the element in its variable whatever the element kind.
					return SDataVariable.of(VOID_DATA_TYPE, element, false);
				}

				// now, we create a variable?
				ISDataAbstract ret = null;

				// Functions, clocking blocks and duplicates get variables without an element,
				// fields get variables that keep the field, and everything else gets a variable
				// only if createDataVariable is set.
				if (element instanceof RfFunction || element instanceof RfClockingBlock
						|| element instanceof RfDuplicate) {
					ret = SDataVariable.of(dataType, isLeftValue);
				}

				else if (element instanceof RfField) {
					ret = SDataVariable.of(dataType, element, isLeftValue);
				}

				else { //-data types

					ret = (createDataVariable ? SDataVariable.of(dataType, isLeftValue) : dataType);
				}

				return ret;
			}
		}
	}

	/**
	 * Result of resolving one associated type: the element reached, plus the alias it was reached
	 * through, if any.
	 */
	private static class AssociatedTypeInfo {
		private RfTypeAlias alias;

		private IRfNamedElement element;

		/**
		 * Returns an empty info for a null assoc or a non-resolver evaluator. An alias starts as
		 * itself, any other type resolves through the resolver with lastLevel choosing the variant
		 * without last-level parameters, and an alias reached this way is kept in alias and
		 * replaced by its translated type, which writes the sign into reference.
		 */
		public static AssociatedTypeInfo resolve(RfAssociatedType assoc, IHidEvaluator evaluator, int[] reference, boolean lastLevel) {
			AssociatedTypeInfo ret = new AssociatedTypeInfo();

			if (assoc == null)
				return ret;

			{
				IHidEvaluator evaluator2 = evaluator;

				// resolution needs a types resolver
				RfTypesResolver resolver = null;
				if (evaluator2 instanceof RfTypesResolver) {
					resolver = (RfTypesResolver) evaluator2;
				}

				else {
					return ret;
				}

				ret.element = (assoc instanceof RfTypeAlias) ? assoc
						: (lastLevel ? assoc.getAssociatedTypeNoLastLevelParams(resolver)
								: assoc.getAssociatedType(resolver));

				// unwrap type aliases
				if (ret.element instanceof RfTypeAlias) {
					// res is the same object as ret, so these assignments update the returned
					// info.
					AssociatedTypeInfo res = ret;

					res.alias = (RfTypeAlias) ret.element;
					res.element = ((RfTypeAlias) ret.element).getTranslatedType(resolver, lastLevel, null, reference);
				}
			}

			return ret;
		}

		public RfTypeAlias getAlias() {
			return alias;
		}

		public IRfNamedElement getElement() {
			return element;
		}

	}

	/**
	 * If there is a named element, it checks if it's field, and if it is, returns
	 * invalid data if field is a type parameter.
	 *
	 * @param contents
	 * @param isFieldOnly
	 * @return data or null;
	 */
	private ISDataType resolveNamedType(IRfNamedElement contents, boolean isFieldOnly) {
		// A null contents or one that is not an RfNamedElement gives UNDEFINED, so callers always
		// stop on missing types; only a type-parameter field is told apart, and any other named
		// element returns null to let the caller continue.
		if (null == contents || !(contents instanceof RfNamedElement))
			return SDataAbstracts.UNDEFINED;

		{
			if (contents instanceof RfField) {
				RfField field = (RfField) contents;

				if (field.isTypeParameter()) {
					return isFieldOnly ? SDataAbstracts.UNDEFINED : SDataAbstracts.TYPE_UNDEFINED;
				}
			}

			return null;
		}

	}

	/**
	 * Attempts to find the implicit declaration.
	 *
	 * @param name
	 * @param element
	 * @return the declared field, or null
	 */
	public static RfField resolveImplicit(String name, IRfNamedElement element) {
		// The lookup is restricted to field, port and modport port classes, but only an RfField
		// result is returned and any other match gives null; element must be non-null.
		IRfNamedElement declaration = null;

		declaration = element.getLocalMember(DECLARATION_FIELD_OR_PORT, name, null);

		if (declaration instanceof RfField) {
			return (RfField) declaration;
		}

		return null;
	}

	/**
	 * Checks run in order and the first match wins: identity markers, then the declaration's
	 * class, then, by dimension counts, either scalar kinds or array kinds. The data type is
	 * fetched first, so a holder without one returns UNKNOWN before the marker checks are reached.
	 */
	@Override
	/**
	 * Requires a fully constructed data.
	 *
	 * @param holder
	 * @return data category.
	 */
	public SDataTypeCategory getCategory(ISDataAbstract holder) {

		// A variable yields its type and a type yields itself, assuming getDataType works that way
		// for both.
		ISDataType data = SDataUtils.getDataType(holder);

		if (null == data)
			return SDataTypeCategory.UNKNOWN;

		// illegal values
		if (holder == SDataAbstracts.ILLEGAL) {
			return SDataTypeCategory.ILLEGAL;
		}

		if (holder == SDataAbstracts.NON_STANDARD) {
			return SDataTypeCategory.ILLEGAL;
		}

		if (holder == SDataAbstracts.UNDEFINED || holder == SDataAbstracts.TYPE_UNDEFINED
				|| holder == SDataAbstracts.PARAMETER_UNTYPED) {
			return SDataTypeCategory.UNKNOWN;
		}

		if (data == LITERAL_STRING_DATA_TYPE) {
			return SDataTypeCategory.LITERAL_STRING;
		}

		if (data == SDataAbstracts.NEW) {
			return SDataTypeCategory.NEW;
		}

		// things that are integral to SDataAbstracts
		if (data == SDataAbstracts.NULL) {
			return SDataTypeCategory.NULL;
		}

		if (data == VOID_DATA_TYPE) {
			return SDataTypeCategory.VOID;
		}

		if (data == SET_DATA_TYPE) {
			return SDataTypeCategory.SET;
		}

		// things abstracted to numeric
		if (data == SIGNED || data == UNSIGNED || data == CONST) {
			return SDataTypeCategory.NUMERIC;
		}

		// find real declaration
		IRfNamedElement declaration = data.getType();

		// if we have generic interface
		if (declaration instanceof RfPredefinedClass && "interface".equals(declaration.getName())) {
			// The predefined class named "interface" stands for a generic interface rather than a
			// declared one.
			return SDataTypeCategory.GENERIC_INTERFACE;
		}

		// if we have object declarations
		if (declaration instanceof RfClass) {
			return SDataTypeCategory.CLASS;
		}

		if (declaration instanceof RfInterface) {
			return SDataTypeCategory.INTERFACE;
		}

		// Libraries are instance holders too but are excluded from NON_INTERFACE_DESIGN.
		if (declaration instanceof RfInstanceHolder && !(declaration instanceof RfLibrary)) {
			return SDataTypeCategory.NON_INTERFACE_DESIGN;
		}

		if (declaration instanceof RfModport) {
			return SDataTypeCategory.MODPORT;
		}

		if (declaration instanceof RfConstraint) {
			return SDataTypeCategory.CONSTRAINT;
		}

		// no dimensions
		if (data.getNofUnpackedDimensions() == 0 && data.getNofPackedDimensions() == 0) {
			// The dimensionless branch: named declaration kinds first, then the categories the
			// constructor registered as a fallback.
			if (declaration instanceof RfCovergroup) {
				return SDataTypeCategory.COVERGROUP;
			}

			if (declaration instanceof RfClockingBlock) {
				return SDataTypeCategory.CLOCKING_BLOCK;
			}

			if (declaration instanceof RfStruct) {
				RfStruct type = (RfStruct) declaration;

				// The particular type string decides the category; any string other than enum,
				// struct or union gives UNKNOWN.
				switch (type.getParticularType()) {
				case "enum":
					return SDataTypeCategory.ENUM;

				case "struct":
					if (data.isPacked()) {
						return SDataTypeCategory.STRUCT_PACKED;
					} else {
						return SDataTypeCategory.STRUCT_UNPACKED;
					}

				case "union":
					if (data.isPacked()) {
						return SDataTypeCategory.UNION_PACKED;
					} else {
						return SDataTypeCategory.UNION_UNPACKED;
					}

				}

				return SDataTypeCategory.UNKNOWN;
			}

			if (declaration instanceof RfPredefinedScalarType && declaration.getName().equals("enum")) { //-for implicit declarations
				return SDataTypeCategory.ENUM;
			}

			if (declaration instanceof RfPredefinedEventType) {
				return SDataTypeCategory.EVENT;
			}

			if (declaration instanceof RfComputedListType) {
				return SDataTypeCategory.NUMERIC;
			}

			if (declaration instanceof RfBitVectorScalarType) {
				return SDataTypeCategory.NUMERIC;
			}

			if (declaration instanceof RfPackage) {
				return SDataTypeCategory.PACKAGE;
			}

			// Scalars such as int or string fall through to the categories registered in the
			// constructor.
			return SDataAbstracts.getDataTypeCategory(data);
		}

		// with dimensions
		else {
			// unpacked list with $ index
			if (RfListType.isQueue(declaration) || (EMPTY_QUEUE_DUMMY == declaration)) {
				// In the dimensioned branch queue, associative and dynamic arrays are tested
				// before the packed flag, so only fixed-size arrays reach the last two returns.
				return SDataTypeCategory.QUEUE;
			}

			// associative array
			if (RfListType.isAssociativeArray(declaration)) {
				return SDataTypeCategory.ASSOCIATIVE_ARRAY;
			}

			// dynamic array
			if (RfListType.isDynamicArray(declaration)) {
				return SDataTypeCategory.DYNAMIC_ARRAY;
			}

			// fixed size arrays
			if (data.isPacked()) {
				return SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED;
			}

			return SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED;
		}
	}

	// little utility
	public final static RfHidImplicit makeStandInImplicit(String base, int op) {
		// A null base gives null instead of an implicit.
		return base == null ? null : RfHidImplicit.makeImplicit(base, op);
	}

	// little utility
	public final static RfHid makeStandInHid(String base, IRfNamedElement element, HidOccurrence occurrence, long qualifiers) {
		// A null base gives null; qualifiers are added after creation, so a qualifier value of 0
		// leaves the hid unqualified.
		if (base == null) {
			return null;
		}

		RfHid hid = RfHid.create(base, null, element, occurrence, null);

		hid.addQualifier(qualifiers);

		return hid;
	}

	/**
	 * Returns a hid supplier for a given hid object
	 *
	 * @param member
	 * @param owner
	 * @param startPos
	 * @param endPos
	 * @param sizeOrIndex
	 * @param qualifiers
	 * @return supplier
	 */
	public final static Supplier<Hid> makeHidSupplier(final IHidObject member, final IRfNamedElement owner, final int startPos,
			final int endPos, final int sizeOrIndex, final long qualifiers) {

		// precond
		if (member == null) {
			// Returns null when member is null, holds no hid, or is part of a path that is not an
			// RfHid. Each get() of the supplier builds a new hid.
			return null;
		}

		// grab hid object
		final IHid contents = HidUtils.getHidFrom(member);

		if (contents == null) {
			return null;
		}

		if (contents.getParentHid() == null) {
			// For a top-level hid the element is resolved only when the supplier is called: an
			// implicit ID is looked up among owner's fields, a real hid uses its element, and the
			// supplier returns null when neither gives an element.
			return () -> {
				IRfNamedElement element = null;

				if (HidUtils.isHidImplicit(contents) && ((HidImplicit) contents).isID() && owner != null) {
					element = resolveImplicit(contents.getName(), owner);
				}

				else if (HidUtils.isHid(contents)) {
					element = ((Hid) contents).getElement();
				}

				if (element == null) {
					return null;
				}

				// The new occurrence uses the captured positions and qualifiers, which are also
				// added to the hid.
				HidOccurrence occurrence = new HidOccurrence(startPos, endPos, sizeOrIndex, qualifiers, null);

				return makeStandInHid(element.getName(), element, occurrence, qualifiers);

			};
		}

		// hid path
		else if (!(contents instanceof RfHid)) {
			return null;
		}

		// For a hid inside a path the supplier returns upwardsCopy(true) of that hid.
		return () -> ((RfHid) contents).upwardsCopy(true);
	}

	/**
	 * Stand-in function.
	 * 
	 * @param lhsHid  lhs hid
	 * @param hidArg  rhs hid, if any
	 * @param opId    operator id
	 * @return access
	 */
	public final static @NotNull RfHidAccess makeStandInAccess(Hid lhsHid, Hid hidArg, int opId) {
		// The access is attached to lhsHid before the optional argument hid is added; lhsHid must
		// be non-null, otherwise addAccess throws NullPointerException.
		RfHidAccess access = new RfHidAccess(opId, (ListContainer) null, (IDataType) null);

		lhsHid.addAccess(access);

		if (hidArg != null) {
			access.addHid(hidArg);
		}

		return access;
	}

	/**
	 * Stand-in function.
	 * 
	 * @param lhsHid  lhs
	 * @param hidArg  rhs
	 * @param args    args
	 * @param opId    opid
	 * @return access
	 */
	public final static @NotNull RfHidAccess makeStandInAccess(Hid lhsHid, Hid hidArg, List<IHidObject> args, int opId) {
		// Same as the overload above, except that args are passed through listContainerCreate into
		// the access.
		RfHidAccess access = new RfHidAccess(opId, OptimizedUtils.listContainerCreate(args, true), null);

		lhsHid.addAccess(access);

		if (hidArg != null) {
			access.addHid(hidArg);
		}

		return access;
	}

	/**
	 * Stand-in function.
	 * 
	 * @param lhsHid  lhs
	 * @param args args
	 * @return access
	 */
	public final static @NotNull RfHidAccessArgs makeStandInAccessArgs(Hid lhsHid, List<? extends IHidObject> args) {
		// Uses Integer.MIN_VALUE as op id and attaches the argument access to lhsHid.
		RfHidAccessArgs hidAccessArgs = new RfHidAccessArgs(Integer.MIN_VALUE, null, args, null, null);
		lhsHid.addAccess(hidAccessArgs);
		return hidAccessArgs;
	}

	/**
	 * Stand-in function.
	 * 
	 * @param lhsHid  lhs
	 * @param rhsArgs args
	 * @param opId opid
	 * @param kind kind
	 * @param symbol symbol
	 * @param occurrence occurrence
	 * @param qualifiers qualifiers
	 * @return operator
	 */
	public final static RfHidOperator makeStandInOperator(IHidObject lhsHid, Collection<? extends IHidObject> rhsArgs,
			int opId, IHidOperatorConstants.OperatorKind kind, String symbol, HidOperatorOccurrence occurrence,
			long qualifiers) {
		// A null left value or a null right-value collection gives null; an empty collection gives
		// an operator with only a left value.
		if (lhsHid == null || rhsArgs == null) {
			return null;
		}

		RfHidOperator op = RfHidOperator.create(opId, kind, symbol, occurrence, null);

		op.addLHValue(lhsHid);

		// Right values are added in the collection's iteration order, and qualifiers after all
		// operands.
		for (IHidObject lv : rhsArgs) {
			op.addRHValue(lv);
		}

		op.addQualifier(qualifiers);

		return op;
	}

	/**
	 * Builds a defparam assignment tree. A null or empty path gives null. For segments a, b, c the
	 * hids are chained a to b to c through accesses, and c's hid becomes the left side of the "="
	 * operator whose right side is the value.
	 */
	private static HidOperator makeDefparamOperator(ElementPath elementPath, String base, int index) {
		if (elementPath == null || elementPath.isEmpty()) {
			return null;
		}

		// parseNumber returns null for a non-numeric base; then the base is wrapped in double
		// quotes, so fast becomes "fast", while 8 is kept as it is, each with its own implicit op
		// id.
		Number valueDbl = DVTStringUtil.parseNumber(base, (Number) null, false);

		// non-numeric values become string literals
		RfHidImplicit implicit = makeStandInImplicit(
				(valueDbl == null) ? "\"" + base + "\"" : base,
				(valueDbl == null) ? 557 : 282);

		Hid top = null;
		for (String string : elementPath.getSegments()) {
			if (top == null) {
				top = makeStandInHid(string, null, HidOccurrence.DUMMY_OCCURRENCE, 0);
			} else {
				Hid currentHid = makeStandInHid(string, null, HidOccurrence.DUMMY_OCCURRENCE, 0);

				makeStandInAccess(top, currentHid, 0);

				top = currentHid;
			}
		}

		// The index goes into the first occurrence argument, and the remaining positions are -1.
		HidOperatorOccurrence occurrence = new HidOperatorOccurrence(index, -1, -1, 0, null);

		// make a tree from existing nodes
		HidOperator root = makeStandInOperator(top, Collections.singletonList(implicit),
				498, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occurrence, 0);

		return root;
	}
	
	@Override
	public ISDataAbstract transform(Collection<? extends IRfNamedElement> given, boolean isSymbolicOrTypeRef,
			boolean resolveGenericElement) {
		return null;
	}
	
	public HidOperator transformAssignmentPattern(HidOperator existing, ISContext context, IRfNamedElement elementFrom) {
		// Delegates with the flag set to true and this enum's builders.
		return HidUtils.transformAssignmentPattern(existing, context, elementFrom, true, BUILDERS);
	}
	
	public @NotNull List<HidOperator> transformAssociation(HidOperator existingAssoc, IRfNamedElement correspondence, IRfNamedElement elementFrom) {
		// The new operators reuse the existing association's occurrence and qualifiers, so
		// existingAssoc must be non-null.
		HidOperatorOccurrence copy = existingAssoc.getOccurrence();
		
		// The context returns the same correspondence for every position and name, so every
		// element of the association maps to one target.
		ISContext context = new ISContext() {

			@Override
			public IRfNamedElement calculateCorrespondentByPosition(int position) {
				return correspondence;
			}

			@Override
			public IRfNamedElement calculateCorrespondentByName(String simpleName, IHidObject index, IRfNamedElement elementFrom) {
				return correspondence;
			}
		};
		
		List<HidOperator> ret = new ArrayList<>();
		
		boolean success = HidUtils.transformAssociation(null, existingAssoc, 0, context, elementFrom, copy, existingAssoc.getQualifiers(), true, ret, BUILDERS);
		
		// HidUtils fills ret; when it reports failure, an empty list is returned even if ret has
		// entries.
		return success ? ret : Collections.emptyList();
	}

	public List<HidOperator> transformImplicitNamedConnection(HidOperator existingAssoc, IRfNamedElement namedElement, IRfNamedElement implicitConnection, HidOperatorOccurrence copy) {
		// A null named element gives an empty list before any context is built.
		if(namedElement == null) {
			return Collections.emptyList();
		}
		
		ISContext context = new ISContext() {

			@Override
			public IRfNamedElement calculateCorrespondentByName(String simpleName, IHidObject index, IRfNamedElement elementFrom) {
				return namedElement;
			}

			@Override
			public IRfNamedElement getImplicitConnectionValue() {
				return implicitConnection;
			}
		};
		
		String simpleName = namedElement.getName();
		
		// Qualifiers come from the existing association when present, otherwise from copy, so copy
		// must be non-null when existingAssoc is null.
		long qualifiers = existingAssoc != null ? existingAssoc.getQualifiers() : copy.getQualifiers();
		
		List<HidOperator> ret = new ArrayList<>();
		
		boolean success = HidUtils.transformImplicitAssociation(existingAssoc, simpleName, context, copy, qualifiers, true, ret, BUILDERS);
		
		return success ? ret : Collections.emptyList();
	}
}
