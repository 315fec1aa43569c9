package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import java.util.EnumSet;
import java.util.List;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class SOperation {

	// common operation instances
	public static final Arithmetic ARITHMETIC = new Arithmetic();
	public static final Modulo MODULO = new Modulo();
	public static final Relational RELATIONAL = new Relational();
	public static final Logical LOGICAL = new Logical();
	public static final Reduction REDUCTION = new Reduction();
	public static final Assignment ASSIGNMENT = new Assignment();
	public static final EventTrigger EVENT_TRIGGER = new EventTrigger();
	public static final InsideSet INSIDE_SET = new InsideSet();
	
	/**
	 * Verify a concatenation
	 */
	private static class UnpackedConcatenation extends SOperation {

		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType arrayType = resolveArrayType(config, reportError, operatorInfo, operands, sContext);
			if (arrayType != null) {
				return arrayType;
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			evaluateType(config, reportError, operatorInfo, operands, sContext);
			// Using an unpacked array concatenation as an output target is only reported as
			// non-standard; evaluation continues.
			if (sContext != null && sContext.operatorInfo.hasOutputDirection() && reportError) {
				addSeverityMessage(config, reportError,
						RfSemanticError.getNonStandardSeverity(), operatorInfo,
						RfSemanticError.NON_STANDARD_TARGET_UNPACKED_ARRAY_CONCATENATION, null);
			}

			if (sContext != null && sContext.getData() != null) {
				ISDataAbstract accumulatedData = sContext.getData();
				// Undefined accumulated data is passed on unchanged so that the undefined state is
				// not replaced by a concrete variable.
				if (sContext.isUndefined()) {
					return accumulatedData;
				}

				// A defined concatenation result becomes a fresh variable of the accumulated data
				// type, with false passed as the second argument.
				return SDataVariable.of(SDataUtils.getDataType(accumulatedData), false);
			}

			return null;
		}
	}

	/**
	 * Verify disable soft constraint
	 */
	private static class DisableConstraint extends SOperation {

		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			Hid rfHid = null;
			final HidOperator hidOperator = operatorInfo.getOperator();
			// Disabling a soft constraint takes exactly one operand and a known operator; anything
			// else is illegal without a message.
			if (hidOperator == null || operands.size() != 1) {
				return SDataAbstracts.ILLEGAL;
			}

			final IHidObject lhHid = hidOperator.getLHValue();
			// For an access such as a member or index, the checked element is the one the access
			// is applied to.
			if(lhHid instanceof HidAccess){
				rfHid = ((HidAccess)lhHid).getParentHid();
			} else {
				rfHid = lhHid instanceof Hid ? (Hid) lhHid : null;
			}
			
			if (rfHid == null) {
				return null;
			}

			// The message range runs from the start of the outermost hid to the close of the
			// operator, so it covers the whole disabled expression.
			final int hidBegin = rfHid.getAncestorHid().getOccurrence().getOffset();
			final int hidEnd = hidOperator.getCloseBoundary();

			final IRfNamedElement rfElement = rfHid.getElement();
			if(rfElement == null){
				return SDataAbstracts.ILLEGAL;
			}			
			
			if (!(rfElement instanceof  RfField)) {
				addRangeMessage(config, reportError, operatorInfo,
						"INVALID_DISABLE_SOFT_CONSTRAINT: Non-variable ''{0}'' not allowed in disable soft constraint",
						null, hidBegin, hidEnd, HidUtils.toNiceString(hidOperator.getLHValue()));
				return SDataAbstracts.ILLEGAL;
			}

			final RfField rfField = (RfField) rfElement;
			// Enum elements, constants, type parameters and parameters are named fields but not
			// variables, so they cannot be disabled.
			if (rfField.isEnumElement() || rfField.isConst() || rfField.isTypeParameter() || rfField.isParameter()) {
				addRangeMessage(config, reportError, operatorInfo,
						"INVALID_DISABLE_SOFT_CONSTRAINT: Non-variable ''{0}'' not allowed in disable soft constraint",
						null, hidBegin, hidEnd, HidUtils.toNiceString(hidOperator.getLHValue()));
				return SDataAbstracts.ILLEGAL;
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			// A successful disable soft constraint evaluates to a bit variable.
			return STransformer.BIT_VARIABLE;
		}

	};

	/**
	 * Arithmetic operation
	 */
	private static class Arithmetic extends SOperation {
		public static final EnumSet<SDataTypeCategory> operandCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC,
				SDataTypeCategory.SHORTREAL,
				SDataTypeCategory.REAL,
				SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.ENUM,
				SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED
		);


		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext sContext) {
			final boolean withSideEffects;
			final RfHidOperator rfOperator = (RfHidOperator) operatorInfo.getOperator();
			// Only increment/decrement and compound assignments write to their operand; plain
			// arithmetic stays allowed inside constraints.
			if (rfOperator.isIncrementOrDecrement() || rfOperator.isCompoundAssignment()) {
					withSideEffects = true;
			} else {
				withSideEffects = false;
			}
			IRfScopeElement scope = operatorInfo.getScope();
			if (withSideEffects) {
				// Action blocks nested in a constraint are skipped so that a side-effecting
				// operator inside them is still judged against the enclosing constraint.
				while (scope instanceof RfActionBlock) {
					scope = scope.getEnclosingScope();
				}
				if (scope instanceof RfConstraint) {
					reportError(config, reportError, operatorInfo,
							"ILLEGAL_CONSTRAINT_EXPRESSION: Operator ''{0}'' with side effects not allowed in constraint block item",
							null, operatorInfo.getOperator()
							.getOperatorText());
					return SDataAbstracts.ILLEGAL;
				}
			}

			final int operandCount = operands.size();
			// Arithmetic accepts one operand (prefix/postfix increment or decrement) or two; any
			// other count is illegal without a message.
			if (1 > operandCount || operandCount > 2) {
				return SDataAbstracts.ILLEGAL;
			}

			// An array-typed result takes precedence over the scalar category checks below; a
			// non-null type here ends evaluation.
			final ISDataType arrayType = resolveArrayType(config, reportError, operatorInfo, operands, sContext);
			if (arrayType != null) {
				return arrayType;
			}

			final ISDataAbstract operand0 = operands.get(0);
			final ISDataType operandType0 = SDataUtils.getDataType(operand0);
			final SDataTypeCategory operandKind0 = SDataAbstracts.getOperandCategory(operand0);
			// A side-effecting operator on an enum variable is legal only as a non-standard
			// extension, so it is reported with the non-standard severity and yields NON_STANDARD
			// instead of ILLEGAL.
			final boolean nonStandard = withSideEffects && operandType0 instanceof SDataType && ((SDataType) operandType0).isEnum();
			
			if(withSideEffects) {
				final Hid lhHid = SOperation.findLhHid(rfOperator.getLHValue());
				if(lhHid != null && SOperation.isHidInScope(lhHid, operatorInfo.getScope())){
					// isRef() selects the " ref" variant of the message choice; the check itself
					// only asks whether the left-hand hid resolves within the current scope, not
					// whether the field is constant.
					boolean isConst = lhHid.getElement() instanceof RfField ? ((RfField)lhHid.getElement()).isRef() : false;
					reportError(config, reportError, operatorInfo,
						"ILLEGAL_CONSTANT_ASSIGN: Constant{0,choice,0#|1# ref} ''{1}'' cannot be assigned", null, Integer.valueOf(isConst ? 1 : 0),
						SDataUtils.getVariableName(operand0, lhHid));
					return SDataAbstracts.ILLEGAL;							
				}
			}
			// In the unary case the non-standard enum message names "int" as the source type,
			// since the implied step has no second operand.
			if (operandCount == 1) {// unary operators: prefix/postfix increment/decrement
				if (nonStandard) {
					final SDataVariable operandVariable = SDataUtils.getVariable(operand0);
					if (operandVariable != null) {
						addSeverityMessage(config, reportError,
								RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
								"int", operandVariable.getVariableName(), operandType0);
					}

					return SDataAbstracts.NON_STANDARD;
				}

				if (!operandCategories.contains(operandKind0)) {
					reportError(config, reportError, operatorInfo,
							"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument type ''{1}''", null,
							operatorInfo.getOperator().getOperatorText(), operandType0);
					return SDataAbstracts.ILLEGAL;
				}
			} else {// binary operators
				final ISDataAbstract operand1 = operands.get(1);
				final SDataTypeCategory operandKind1 = SDataAbstracts.getOperandCategory(operand1);
				final ISDataType operandType1 = SDataUtils.getDataType(operand1);
				if (nonStandard) {
					final SDataVariable operandVariable = SDataUtils.getVariable(operand0);
					if (operandVariable != null) {
						addSeverityMessage(config, reportError,
								RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
								operandType1, operandVariable.getVariableName(), operandType0);
					}

					return SDataAbstracts.NON_STANDARD;
				}

				if (!operandCategories.contains(operandKind0) || !operandCategories.contains(operandKind1)) {
					// The error is reported even when the caller passed reportError as false,
					// unlike the unary branch.
					reportError(config, true, operatorInfo,
							"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''", null,
							operatorInfo.getOperator().getOperatorText(), operandType0, operandType1);
					return SDataAbstracts.ILLEGAL;
				}
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, final List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			// A null type from evaluateType means the operands passed every check, so the ordinary
			// result is computed from them.
			return defaultResult(operatorInfo, operands);
		}
	}

	/**
	 * Modulo operator
	 */
	private static class Modulo extends SOperation {
		/**
		 * Unlike Arithmetic, REAL is absent here, so a real operand of modulo is reported as an
		 * undefined operator while shortreal is accepted.
		 */
		public static final EnumSet<SDataTypeCategory> operandCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC,
				SDataTypeCategory.SHORTREAL,
				SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.ENUM,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
				SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED
		);

		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {

			// Modulo is always binary, so any other operand count is illegal without a message.
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}

			final ISDataType arrayType = resolveArrayType(config, reportError, operatorInfo, operands, sContext);
			if (arrayType != null) {
				return arrayType;
			}

			final ISDataAbstract operand0 = operands.get(0);
			final ISDataAbstract operand1 = operands.get(1);
			final ISDataType operandType0 = SDataUtils.getDataType(operand0);
			final ISDataType operandType1 = SDataUtils.getDataType(operand1);
			final SDataTypeCategory operandKind0 = SDataAbstracts.getOperandCategory(operand0);
			final SDataTypeCategory operandKind1 = SDataAbstracts.getOperandCategory(operand1);
			// Only the compound form "%=" on an enum left operand is non-standard; a plain "%" on
			// enums falls through to the category check.
			final boolean nonStandard = ((IRfHidOperatorLayer) operatorInfo.getOperator()).isModuloEqual() && operandType0 instanceof SDataType && ((SDataType) operandType0).isEnum();
			if (nonStandard) {// %=
				final SDataVariable operandVariable = SDataUtils.getVariable(operand0);
				if (operandVariable != null) {
					addSeverityMessage(config, reportError,
							RfSemanticError.getNonStandardSeverity(), operatorInfo,
							RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
							operandType1, operandVariable.getVariableName(), operandType0);
				}

				return SDataAbstracts.NON_STANDARD;
			}

			if (!operandCategories.contains(operandKind0) || !operandCategories.contains(operandKind1)) {
				reportError(config, true, operatorInfo,
						"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''", null,
						operatorInfo.getOperator().getOperatorText(), operandType0, operandType1);
				return SDataAbstracts.ILLEGAL;
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, final List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			return defaultResult(operatorInfo, operands);
		}
	}
	
	/**
	 * <code>with</code> Clause Expression
	 * <p>
	 * When the context is set, it applies to method calls in list
	 * of optional <code>with</code> clause as indexing and find methods
	 */
	private static class WithClause extends SOperation {

		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			if (sContext == null) {
				return null;
			}

			final HidOperator operator = operatorInfo.getOperator();
			// A with clause used as a constraint is not type-checked here.
			if (operator != null && operator.isWithClauseConstraint()) {
				return null;
			}

			boolean wasChecked = false;
			ISDataType resultType = null;
			// The with-clause expression is checked against the operation matching the method: sum
			// and product need an arithmetic expression, other reductions a logical one, find-like
			// methods a relational one and mapping methods an array type.
			if (RfListType.ARRAY_REDUCTION_METHODS.contains(sContext.methodName)) { //r-reference | 'with' '(' expression ')'
				wasChecked = true;
				if ("sum".equals(sContext.methodName) || "product".equals(sContext.methodName)) {
					// Errors are suppressed in these nested checks and no context is passed, so
					// only one with-clause message is reported below.
					resultType = ARITHMETIC.evaluateType(config, false, operatorInfo, operands, null);
				} else {
					resultType = LOGICAL.evaluateType(config, false, operatorInfo, operands, null);
				}
			} else if (RfListType.OPTIONAL_WITH_CLAUSE_METHODS.contains(sContext.methodName)) { //r-reference | 'with' '(' expression ')'
				wasChecked = true;
				resultType = RELATIONAL.evaluateType(config, false, operatorInfo, operands, null);
			} else if (RfListType.ARRAY_MAPPING_METHODS.contains(sContext.methodName)) {
				wasChecked = true;
				resultType = resolveArrayType(config, reportError, operatorInfo, operands, sContext);
			}

			if (wasChecked) {
				// The with-clause error is only reported for a single operand, because the message
				// names that one operand's type.
				if (SDataUtils.isIllegalDataType(resultType) && operands.size() == 1) {
					final ISDataType wrongDataType = SDataUtils.getDataType(operands.get(0));
					reportError(config, reportError, operatorInfo,
							"ILLEGAL_WITH_CLAUSE_EXPRESSION: Illegal type ''{1}'' of ''with'' clause expression for method ''{0}''",
							null, sContext.methodName, wrongDataType.getName(config.isWidthCheckActive()));
				}
				return resultType;
			}

			// For any other method the expression is checked as a logical one, with errors
			// reported, but no type is returned.
			LOGICAL.evaluateType(config, reportError, operatorInfo, operands, sContext);
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, final List<ISDataAbstract> operands, SContext sContext) {
			// Without a method name there is nothing to check the with clause against, so the
			// result stays undefined.
			if (sContext == null || sContext.methodName == null) {
				return SDataAbstracts.UNDEFINED;
			}

			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			if (RfListType.ARRAY_REDUCTION_METHODS.contains(sContext.methodName)) { //final result is an element
				// A reduction yields one element, so the operand's own data is the result.
				return operands.get(0);
			} else if (RfListType.ARRAY_MAPPING_METHODS.contains(sContext.methodName)) { //the result type is unknown
				return SDataAbstracts.UNDEFINED;
			}

			return sContext.getData();
		}
	}

	/**
	 *  Break statement
	 */
	private static class Break extends Continue {
		@Override
		public String getOutsideLoopMessage() {
			return "ILLEGAL_BREAK_OUTSIDE_LOOP: Break statement not allowed outside loop";
		}
	}

	private static class SolveBeforeConstraint extends Constraint {
		@Override
		protected int getKind() {
			// The kind number tells the shared Constraint logic which constraint form this is;
			// solve-before uses 1 and unique uses 2.
			return 1;
		}
	}

	private static class UniqueConstraint extends Constraint {
		@Override
		protected int getKind() {
			return 2;
		}
	}

	/**
	 * These shared instances hold no state of their own, so one object per operation serves every
	 * expression.
	 */
	public static final UniqueConstraint UNIQUE_CONSTRAINT = new UniqueConstraint();
	public static final SolveBeforeConstraint SOLVE_BEFORE_CONSTRAINT = new SolveBeforeConstraint();
	public static final WithClause WITH_CLAUSE = new WithClause();
	public static final Return RETURN = new Return();

	/* Statement types with specific behavior during construction */
	public static final Continue CONTINUE = new Continue();
	public static final Break BREAK = new Break();
	public static final Disable DISABLE = new Disable();
	public static final CaseItemCondition CASE_ITEM_CONDITION = new CaseItemCondition();
	public static final WithCoverpointBinsExpression WITH_COVERPOINT_BINS_EXPRESSION = new WithCoverpointBinsExpression();
	public static final DisableConstraint DISABLE_CONSTRAINT = new DisableConstraint();
	public static final Undefined UNDEFINED = new Undefined();

	/**
	 * Undefined neither checks nor produces a type or value; both methods always return null.
	 */
	private static class Undefined extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			return null;
		}
	}

}
