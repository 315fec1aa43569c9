package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class SOperation {

	public static final Arithmetic arithmetic = new Arithmetic();

	public static final Modulo modulo = new Modulo();

	public static final Relational relational = new Relational();

	public static final Logical logical = new Logical();

	public static final Reduction reduction = new Reduction();

	public static final Equality EQUALITY = new Equality();

	public static final Assignment assignment = new Assignment();

	public static final PortConnection portConnection = new PortConnection();

	public static final AssignmentPattern assignmentPattern = new AssignmentPattern();

	private static class InsideSet extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean fastEval,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = resolveArrayType(configInfo, fastEval, operatorInfo, operands,
					context);
			if (type != null) {
				return type;
			}

			if (context == null) {
				return SDataAbstracts.UNDEFINED;
			}

			// check operand types
			ISDataType type1 = typeOfOperands(configInfo, fastEval, operatorInfo,
					Collections.singletonList(context.getData()));
			if (type1 != null) {
				return type1;
			}

			ISDataType targetType = SDataUtils.getDataType(context.getData());
			SDataVariable targetVar = SDataVariable.of(targetType, false);

			for (ISDataAbstract otherOp : operands) {
				// check set member types against target
				List<ISDataAbstract> eqOperands = new ArrayList<>(2);
				eqOperands.add(targetVar);
				ISDataType op2Type = SDataUtils.getDataType(otherOp);
				if (op2Type.getNofUnpackedDimensions() != 0) {
					op2Type = op2Type.getCachedListBaseElementType();
				}
				eqOperands.add(SDataVariable.of(op2Type, false));
				ISDataType resType = EQUALITY.resolveEqualityType(configInfo, false, false,
						operatorInfo, eqOperands, null);
				if (SDataUtils.isIllegalDataType(resType)) {
					IHidObject op = null;
					ListContainer<IHidObject> rhValues = operatorInfo.getOperator().getRHValues();
					if (rhValues != null) {
						if (!rhValues.isEmpty()) {
							op = rhValues.get(0);
						}
					}
					String setMemberName = SDataUtils.getVariableName(otherOp, op);
					if (setMemberName.equals("unknown")) {
						reportError(configInfo, fastEval, operatorInfo,
								"UNDEFINED_OPERATOR: Set member of type ''{0}'' is "
										+ "incompatible with left-hand side expression type ''{1}''",
								null, op2Type.getName(configInfo.isWidthCheckActive()),
								targetType.getName(configInfo.isWidthCheckActive()));
					}
					else {
						reportError(configInfo, fastEval, operatorInfo,
								"UNDEFINED_OPERATOR: Set member ''{0}'' of type ''{1}'' is "
										+ "incompatible with left-hand side expression type ''{2}''",
								null, setMemberName, op2Type.getName(configInfo.isWidthCheckActive()),
								targetType.getName(configInfo.isWidthCheckActive()));
					}
				}
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean fastEval,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, fastEval, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.SET_VARIABLE;
			}
		}
	}

	public static final InsideSet insideSet = new InsideSet();

	private static class Constraint extends SOperation {
		protected static void reportConstraintError(RfProject rfProject, OperatorInfo operatorInfo,
				Hid problemHid, int severity, String description,
				Map<String, Object> resolutionInfoMap, Object... riParams) {
			if (rfProject == null || problemHid == null) {
				// Without an enclosing scope the error cannot be attributed to a library or
				// package, so the report is dropped rather than filed without one.
				return;
			}
			IRfNamedElement rfElement = problemHid.getElement();
			if (rfElement == null) {
				return;
			}
			IRfScopeElement scopeElement = rfElement.getEnclosingScope();
			if (scopeElement == null) {
				return;
			}
			HidOccurrence occurrence = problemHid.getOccurrence();
			if (occurrence == null) {
				return;
			}
			int lineNumber = occurrence.getLine();
			int startOffset = occurrence.getOffsetOutsideMacro();
			// The highlighted range covers only the element's name, starting at its offset outside
			// any macro expansion. A field named "x" at offset 40 yields the range 40..41.
			int endOffset = startOffset + rfElement.getName().length();
			// The library/package scope is passed only when the enclosing scope is itself a named
			// element, otherwise null.
			rfProject.addSemanticError(severity, description,
					scopeElement instanceof IRfNamedElement
							? ((IRfNamedElement) scopeElement).getLibPkgScope()
							: null,
					startOffset, endOffset, resolutionInfoMap, lineNumber,
					operatorInfo.getParserPath(), riParams);
		}

		protected List<IHid> collectHids(IHidObject hidObject) {
			if (hidObject == null) {
				return Collections.emptyList();
			}
			List<IHid> resultList = new ArrayList<>();
			HidUtils.flattenToObjects(flattenedObject -> {
				IHid hidImpl = HidUtils.getHidFrom(flattenedObject);
				if (hidImpl != null) {
					resultList.add(hidImpl);
				}
				return true;
			}, hidObject, HidFlatteningOption.IMPLICITS_EXCLUDED);
			return resultList;
		}

		protected IHidObject selectOperand(HidOperator hidOperator) {
			return hidOperator;
		}

		protected static final int CONSTRAINT_KIND_EXPRESSION = 0;

		protected static final int CONSTRAINT_KIND_SOLVEBEFORE = 1;

		protected static final int CONSTRAINT_KIND_UNIQUE = 2;

		protected static final int CONSTRAINT_KIND_DIST = 3;

		protected int getConstraintKind() {
			return CONSTRAINT_KIND_EXPRESSION;
		}

		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = resolveArrayType(configInfo, genOutput, operatorInfo, operands,
					context);
			if (type != null) {
				return type;
			}

			RfProject rfProject = null;
			boolean errorReported = false;

			// check operands for illegal rand/randc variables
			HidOperator hidOperator = operatorInfo.getOperator();
			IHidObject operandObj = selectOperand(hidOperator);
			List<IHid> hids = collectHids(operandObj);
			Deque<Hid> hidStack = new ArrayDeque<>();
			for (IHid hidI : hids) {
				if (!(hidI instanceof Hid)) {
					continue;
				}
				Hid hid = (Hid) hidI;
				// traversing Hid hierarchy upwards
				while (hid != null) {
					// Pushing while walking up the parent chain leaves the outermost Hid on top,
					// so the pop loop below visits the prefix from root to leaf. For "a.b.c",
					// field "a" is checked before "c".
					hidStack.push(hid);
					hid = hid.getParentHid();
				}
				boolean parentAccessDetected = false;
				// This starts true and is only ever ANDed, so it stays true only while every
				// non-implicit field seen so far lacks rand. One rand field earlier in the path
				// clears it for the rest of that path.
				boolean nonRandDetected = true;
				boolean randcDetected = false;
				// Each Hid's chain is fully drained here, so the stack is empty again before the
				// next collected Hid is processed.
				while (!hidStack.isEmpty()) {
					Hid topHid = hidStack.pop();
					IRfNamedElement topRfElement = topHid.getElement();
					if (topRfElement instanceof RfField) {
						RfField rfField = (RfField) topRfElement;
						if (rfField.isImplicit()) {
							// Implicit fields are skipped without touching the flags, so they
							// neither trigger nor suppress an error.
							continue;
						}
						// Once an access of kind 3 has been seen on a prefix, the remaining deeper
						// fields on that path are no longer checked. The flag is computed before
						// the checks below, so the field carrying that access is still checked
						// itself.
						if (!parentAccessDetected) {
							parentAccessDetected = topHid.getParentAccess() != null
									&& topHid.getParentAccess().getAccessKind() == 3;
							nonRandDetected &= !rfField.isRand();
							// This is overwritten for each field rather than accumulated, so only
							// the current field's randc status selects the message.
							randcDetected = rfField.isRandc();
							if (nonRandDetected || randcDetected) {
								// The project is looked up once, on the first error, and reused
								// for all later reports.
								if (rfProject == null) {
									rfProject = (RfProject) configInfo
											.getRfProject("ro.evvono.vlogdt.VlogNature");
								}
								// The {1,choice,...} format turns the constraint kind constant
								// into text. Kind 0 (plain expression) renders as empty, giving
								// "... in  constraint".
								String description = randcDetected
										? "ILLEGAL_RANDC_IN_CONSTRAINT: Cannot use randc variable ''{0}'' in "
												+ "{1,choice,0#|1#solve-before|2#unique|3#distribution} constraint"
										: "ILLEGAL_NON_RAND_IN_CONSTRAINT: Cannot use non-rand variable ''{0}'' in "
												+ "{1,choice,0#|1#solve-before|2#unique|3#distribution} constraint";
								// Severity 2 is used for these reports. The kind argument must
								// match the choice indices 0..3 defined by the CONSTRAINT_KIND_*
								// constants.
								reportConstraintError(rfProject, operatorInfo, topHid, 2,
										description, null, topRfElement.getName(),
										getConstraintKind());
								errorReported = true;
							}
						}
					}
				}
			}

			// ILLEGAL is returned if any field on any path was reported. Null lets evaluate() fall
			// back to a bit result.
			return errorReported ? SDataAbstracts.ILLEGAL : null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, genOutput, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.BIT_VARIABLE;
			}
		}
	}

	private static class SolveBeforeConstraint extends Constraint {
		@Override
		protected int getConstraintKind() {
			return CONSTRAINT_KIND_SOLVEBEFORE;
		}
	}

	private static class UniqueConstraint extends Constraint {
		@Override
		protected int getConstraintKind() {
			return CONSTRAINT_KIND_UNIQUE;
		}
	}

	private static class Distribution extends Constraint {
		@Override
		protected IHidObject selectOperand(HidOperator hidOperator) {
			return hidOperator.getLHValue();
		}

		@Override
		protected int getConstraintKind() {
			return CONSTRAINT_KIND_DIST;
		}

		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			IRfScopeElement nearestEnclosingScope = operatorInfo.getScope();
			// Action blocks are skipped so a dist written inside one nested in a constraint still
			// counts as being inside the constraint.
			while (nearestEnclosingScope instanceof RfActionBlock) {
				nearestEnclosingScope = nearestEnclosingScope.getEnclosingScope();
			}

			if (nearestEnclosingScope instanceof RfConstraint) {
				// inside constraint
				return super.evaluateType(configInfo, genOutput, operatorInfo, operands, context);
			}
			else {
				// Outside a constraint, dist gets only the array-type resolution and no rand/randc
				// checks.
				return resolveArrayType(configInfo, genOutput, operatorInfo, operands, context);
			}
		}
	}

	private static class WithCoverpointBinsExpression extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			// The check requires exactly two operands, and operands.get(1) below relies on this.
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}
			ISDataType type = resolveArrayType(configInfo, genOutput, operatorInfo, operands,
					context);
			if (type != null) {
				return type;
			}

			ListContainer<IHidObject> rhValues = operatorInfo.getOperator().getRHValues();
			List<IHidObject> hids = OptimizedUtils.listContainerToList(rhValues, false);
			boolean itemFound = false;
			// Implicit Hids are excluded, so an "item" reference introduced implicitly does not
			// satisfy the check.
			for (IHid hid : HidUtils.flattenToHids(hids, HidFlatteningOption.IMPLICITS_EXCLUDED)) {
				if ("item".equals(hid.getName())) {
					itemFound = true;
					break;
				}
			}
			// A missing "item" is only a message. The type check below still runs and decides the
			// result.
			if (!itemFound) {
				addMessage(configInfo, genOutput, operatorInfo,
						"WITH_COVERPOINT_BINS_EXPRESSION: Coverpoint bins "
								+ "''with'' expression should explicitly contain ''item''",
						null);
			}
			SDataTypeCategory category = SDataAbstracts.getOperandCategory(operands.get(1));
			// Packed aggregates, enums and literal strings count as integral here and pass. Real
			// is flagged with the non-standard severity, and any other category is an error.
			switch (category) {
				case NUMERIC:
				case LITERAL_STRING:
				case FIXED_SIZE_ARRAY_PACKED:
				case ENUM:
				case UNION_PACKED:
				case STRUCT_PACKED:
					return null;
				case REAL:
					addSeverityMessage(configInfo, genOutput, RfSemanticError.getNonStandardSeverity(),
							operatorInfo,
							RfSemanticError.NON_STANDARD_COVERPOINT_EXPRESSION_TYPE, null);
					return SDataAbstracts.ILLEGAL;
				default:
					reportError(configInfo, genOutput, operatorInfo,
							"ILLEGAL_COVERPOINT_EXPRESSION: Coverpoint expression "
									+ "must be of an integral data type",
							null);
					return SDataAbstracts.ILLEGAL;
			}
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, genOutput, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.BIT_VARIABLE;
			}
		}
	}

	private static class CaseItemCondition extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			IRfNamedElement scope = operatorInfo.getScope();
			// Case items in generate blocks are not checked here.
			if (scope instanceof RfGenerateBlock) {
				return null;
			}

			ISDataType caseExprType = SDataUtils.getDataType(operands.get(0));
			ISDataType caseItemType = SDataUtils.getDataType(operands.get(1));
			if ((SDataUtils.getUndefinedDataType(caseExprType) != null)
					|| (SDataUtils.getUndefinedDataType(caseItemType) != null)) {
				return null;
			}
			if (isUndefinedType(caseExprType) || isUndefinedType(caseItemType)) {
				return null;
			}

			// Without a width-check context, widths cannot be evaluated, so the check is silently
			// skipped.
			ELWidthCheckContext wrapperContext = context.getWidthCheckContext();
			if (wrapperContext == null) {
				return null;
			}
			IHidEvaluator hidEvaluator = wrapperContext.getEvaluator(scope);
			IHidEvaluationGuardian hidEvaluationGuardian = ELUtils.createHidEvaluationGuardian(
					ELConstants.EvalExceptionZone.TYPE_MATCHING, scope, null, true,
					wrapperContext.getManager());

			IHidObject firstCaseExpr = operatorInfo.getOperator().getLHValue();
			IHidObject firstCaseItem = operatorInfo.getOperator().getFirstRHValue();
			IELParamValue caseExprValue = XUtils.getSelectProxy(ELUtils
					.evaluateHidObjectForSize(firstCaseExpr, hidEvaluator, scope, hidEvaluationGuardian));
			if (ELUtils.isEmptyParamValue(caseExprValue)) {
				return null;
			}
			DVTNumber caseExprVal = caseExprValue.getNumberValue();
			int caseWidth = caseExprVal.width();
			// A negative width means the width could not be determined, so the check gives up.
			if (DVTNumber.isNegative(caseWidth)) {
				return null;
			}
			List<IHidObject> caseItems = new ArrayList<>(2);
			// A comma operator holds several items for one case branch, and each of them is
			// checked on its own.
			if (HidUtils.isOperator(firstCaseItem)
					&& ((RfHidOperator) firstCaseItem).isComma()) {
				// multiple case items exist
				ListContainer<IHidObject> itemList = ((HidOperator) firstCaseItem).getRHValues();
				if (itemList == null) {
					return null;
				}
				for (IHidObject caseItem : itemList) {
					caseItems.add(caseItem);
				}
			}
			else {
				caseItems.add(firstCaseItem);
			}

			// In unused-tracking mode the items are still collected, but no width or sign checks
			// are made.
			if (configInfo.isUnusedTracking()) {
				return null;
			}
			boolean errorsFound = false;
			for (IHidObject caseItem : caseItems) {
				IELParamValue caseItemValue = XUtils.getSelectProxy(ELUtils.evaluateHidObjectForSize(
						caseItem, hidEvaluator, scope, hidEvaluationGuardian));
				if (ELUtils.isEmptyParamValue(caseItemValue)) {
					// If any single item cannot be evaluated, the whole check returns null, even
					// when earlier items already produced messages. In that case errorsFound is
					// discarded.
					return null;
				}
				DVTNumber caseItemVal = caseItemValue.getNumberValue();
				int itemWidth = caseItemVal.width();
				if (DVTNumber.isNegative(itemWidth)) {
					return null;
				}

				// necessary condition: the case expression must be same/higher width and have the same signing
				if (caseWidth < itemWidth) {
					String caseExprName = SDataUtils.getVariableName(caseExprType, firstCaseExpr);
					String caseItemName = SDataUtils.getVariableName(caseItemType, caseItem);
					addMessage(configInfo, genOutput, operatorInfo,
							"CASE_ITEM_WIDTH_MISMATCH: Comparison between case expression ''{0}''"
									+ " of ''{1}'' type and item expression ''{2}''"
									+ " of ''{3}'' type",
							createElementPathMap(wrapperContext.describePaths()),
							caseExprName, caseWidth + "-bit",
							caseItemName, itemWidth + "-bit");
					errorsFound = true;
				}
				else if (caseExprVal.isNormalized() ^ caseItemVal.isNormalized()) {
					String caseExprName = SDataUtils.getVariableName(caseExprType, firstCaseExpr);
					String caseItemName = SDataUtils.getVariableName(caseItemType, caseItem);
					addMessage(configInfo, genOutput, operatorInfo,
							"CASE_ITEM_SIGNING_MISMATCH: Comparison between case expression ''{0}''"
									+ " of {1} type and item expression ''{2}''"
									+ " of {3} type",
							createElementPathMap(wrapperContext.describePaths()),
							caseExprName, (caseExprVal.isNormalized() ? "" : "un") + "signed",
							caseItemName, (caseItemVal.isNormalized() ? "" : "un") + "signed");
					errorsFound = true;
				}
			}
			return errorsFound ? SDataAbstracts.ILLEGAL : null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, genOutput, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.LOGIC_VARIABLE;
			}
		}
	}

	/**
	 * These are the operator ids whose expression acts as a condition. The set is filled once at
	 * class load and is mutable, so callers must not modify it.
	 */
	public static final Set<Integer> CONDITION_OPERATOR_IDS = new HashSet<>();

	static {
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.IF_CONDITION.id);
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.FOR_CONDITION.id);
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.WHILE_CONDITION.id);
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id);
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.FOREACH_CONDITION.id);
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.CASE_CONDITION.id);
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.CASE_ITEM_CONDITION.id);
		CONDITION_OPERATOR_IDS.add(IHidOperatorConstants.OperatorType.COVERPOINT_EXPRESSION.id);
	}

	/**
	 * Implementations return null when the operation is valid, leaving evaluate() to supply the
	 * concrete result. A non-null value, such as ILLEGAL or UNDEFINED, is passed through as the
	 * result.
	 */
	protected abstract ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
			OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context);

	public abstract ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
			OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context);

	public Map<String, Object> createElementPathMap(String elementPath) {
		if ((elementPath == null) || (elementPath.isEmpty())) {
			// Null rather than an empty map, so callers pass no resolution info at all.
			return null; // no path to add
		}
		Map<String, Object> map = new HashMap<>(4);
		map.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", elementPath);
		return map;
	}
}
