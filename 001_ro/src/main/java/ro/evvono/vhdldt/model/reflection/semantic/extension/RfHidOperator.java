package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XQueueValues;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vhdldt.model.reflection.RfComputedListType;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;

/**
 * Operator node for VHDL sources; the only state it adds to HidOperator is the compile info, from
 * which the usage index and invocation number are read.
 */
public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {
	
	/**
	 * Node for a field declaration with an initial value, built as a binary := operator whose left
	 * operand is a Hid made from the field's name and whose right operand is the initial-value
	 * expression. Its evaluate writes the evaluated value under the field's name instead of
	 * running RfHidOperator.evaluate.
	 */
	public static class InitialValueDeclarationStatement extends RfHidOperator implements HidEvalCenter.IInitialValueDeclarationStatement {

		private static final long serialVersionUID = 1L;
		
		private IRfFieldElement field;
		private IHidObject initialValue;
		
		public InitialValueDeclarationStatement(IRfFieldElement field, IHidObject initialValue, HidOperatorOccurrence occurrence,
				VhdlCompileInfo vhdlCompileInfo) {
			// Operator code 194 is the one that the switch in the main evaluate marks as :=, and
			// the operator text is set to that same symbol.
			super(194, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":=", occurrence, vhdlCompileInfo);
			this.field = field;
			this.initialValue = initialValue;
			
			// Operands are attached in the constructor, so the node is complete once built; the
			// field itself is also kept for getField, getFieldName and getUsageIndex.
			addLHValue(STransformer.makeStandInHid(field.getName(), field, occurrence, 0L), false);
			addRHValue(initialValue, false);
		}
		
		/**
		 * Returns ILLEGAL on every path. The value is delivered only as a side effect: into the
		 * elaboration evaluator's last value container, or through evaluator.updateValue in the
		 * interpreter.
		 */
		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian evaluationGuardian) {
			evaluationGuardian.checkBuildCanceled();
			ELParamValues paramValues = null;
			// Outside the interpreter, only an ELParamValuesHidEvaluator can record the value. If
			// its container already holds the field's name, that earlier value is kept and nothing
			// is evaluated, so evaluating the same declaration twice does not overwrite it.
			if (!evaluator.isInterpreter()) { 
				if (evaluator instanceof ELParamValuesHidEvaluator) {
					ELParamValuesHidEvaluator plEvaluator = (ELParamValuesHidEvaluator) evaluator;
					paramValues = plEvaluator.getLastValueContainer();
					if (paramValues.containsKey(field.getName())) {
						return ELParamValueScope.ILLEGAL;
					}
				} else {
					return ELParamValueScope.ILLEGAL;
				}
			}
			
			BitVectorContext newContext = null;
			// An interpreter value holder resolves the field's current member, so the context for
			// the initial value is derived from that member's current value and from the
			// initial-value expression.
			if (evaluator instanceof XValueHolder) {
				XValueHolder valueHolder = (XValueHolder) evaluator;
				newContext = XValueHolderFactory.createContext(XUtils.getScopeValue(valueHolder.resolveMember(field.getName(), field, false, false, false, true, evaluationGuardian)), initialValue, context != null ? context.getScopeElement() : null);
			}
			if (newContext == null) {
				// initialized or not we resort to the default context
				newContext = field.getDataTypeBitVectorContext(evaluator, false, null, evaluator.getManager());
			}
			// The local initialValue shadows the field: this.initialValue is the expression, and
			// the local holds its evaluated value, unwrapped from the returned scope by
			// XUtils.getScopeValue.
			IELParamValue initialValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(this.initialValue, evaluator, newContext, evaluationGuardian));
			// paramValues is non-null here only when the checks above found an
			// ELParamValuesHidEvaluator, and the two branches depend on opposite values of
			// isInterpreter, so at most one of put2 and updateValue runs.
			if (!evaluator.isInterpreter() && paramValues != null) {
				paramValues.put2(field.getName(), initialValue);
			}
			if (evaluator.isInterpreter()) {
				evaluator.updateValue(field.getName(), null, initialValue, true);
			}
			return ELParamValueScope.ILLEGAL;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VHDL;
		}

		/**
		 * Reports the position of the initial-value expression rather than this node. A Hid's
		 * HidOccurrence is repacked into a HidOperatorOccurrence with its offset, virtual offset,
		 * line, qualifiers and reparse info. An operator's occurrence is returned as is, and any
		 * other object falls back to the occurrence given at construction.
		 */
		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (initialValue instanceof Hid) {
				Hid hid = (Hid) initialValue;
				HidOccurrence occurrence2 = hid.getOccurrence();
				return new HidOperatorOccurrence(occurrence2.getOffset(), occurrence2.getVirtualOffset(), occurrence2.getLine(), occurrence2.getQualifiers(), occurrence2.getReparseInfo());
			}
			if (initialValue instanceof HidOperator) {
				HidOperator hid = (HidOperator) initialValue;
				return hid.getOccurrence();
			}
			return super.getOccurrence();
		}
		
		@Override
		public IRfFieldElement getField() {
			return field;
		}
		
		@Override
		public String getFieldName() {
			return field.getName();
		}

		@Override
		public int getVirtualOffset() {
			return -1;
		}

		/**
		 * The usage index comes from the field's declaration index, not from the compile info that
		 * RfHidOperator.getUsageIndex reads.
		 */
		@Override
		public int getUsageIndex() {
			return field.getDeclarationIndex();
		}

		/**
		 * Returns this same instance rather than a new object, so callers asking for an output
		 * copy share this node.
		 */
		@Override
		public HidEvalCenter.IInitialValueDeclarationStatement createOutputCopy() {
			return this;
		}

	}

	/**
	 * May be null; getUsageIndex and getInvocNumber then report -1, and mirror passes it unchanged
	 * to the node it builds.
	 */
	private VhdlCompileInfo compileInfo;

	/* serial version UID */
	private static final long serialVersionUID = 21L;

	/**
	 * The occurrence is unpacked into the positional arguments of the HidOperator constructor. Its
	 * virtual offset is not passed on, and getVirtualOffset reports -1 for every instance.
	 */
	public RfHidOperator(int operatorType,
			IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
			HidOperatorOccurrence occurrence, VhdlCompileInfo vhdlCompileInfo) {
		super(operatorType, operatorKind, operatorText, occurrence.getOffset(),
				occurrence.getLine(), occurrence.getOpenBoundary(),
				occurrence.getCloseBoundary(), occurrence.getQualifiers());
		this.compileInfo = vhdlCompileInfo;
	}

	@Override
	public int getUsageIndex() {
		return this.compileInfo == null ? -1 : this.compileInfo
				.getCompileIndex();
	}

	@Override
	public int getInvocNumber() {
		return this.compileInfo == null ? -1 : this.compileInfo
				.getInvocNumber();
	}

	@Override
	public int getVirtualOffset() {
		return -1;
	}

	@Override
	public IHidBuilders getHidBuilders() {
		return STransformer.BUILDERS;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	/**
	 * Builds a node with the same operator type, kind, text, occurrence and compile info, but with
	 * the two operands swapped. It only applies when there is exactly one right-hand value;
	 * otherwise this node is returned unchanged. For example, left A with right values [B] yields
	 * a new node with left B and right values [A], while the original keeps its operands.
	 */
	public RfHidOperator mirror() {
		if (rhValues == null || rhValues.size() != 1) {
			return this;
		}
		RfHidOperator mirror = new RfHidOperator(getOperatorType(),
				getOperatorKind(), getOperatorText(), getOccurrence(),
				getCompileInfo());
		mirror.setLHValue(rhValues.get(0));
		mirror.addRHValue(lhValue);
		return mirror;
	}

	public VhdlCompileInfo getCompileInfo() {
		return compileInfo;
	}

	/**
	 * The node's form is tested in a fixed order, and the first matching form returns or throws,
	 * so the order of the checks below decides which meaning a node gets. The guardian calls at
	 * the top run before any operand is touched. A node the guardian wants skipped throws before
	 * it is counted, and markEvaluated happens only after the cancel check and the step count.
	 */
	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator,
			BitVectorContext context, IHidEvaluationGuardian evaluationGuardian) {
		if (evaluationGuardian.shouldSkip(this)) {
			throw new SkippedHidObjectEvaluationException(this);
		}
		evaluationGuardian.checkBuildCanceled();
		evaluationGuardian.incrementStepCount();
		evaluationGuardian.markEvaluated(this);
		IRfNamedElement scopeElement;
		IHidObject lhValue = getLHValue();

		scopeElement = context != null ? context.getScopeElement() : null;
		// A report evaluates its left operand as an lvalue in a default bit-vector context and, in
		// the interpreter, prints it in base 10 through the guardian's dollar_display. Every path
		// except an empty left value returns a ONE_BIT scope. Outside the interpreter nothing is
		// evaluated or printed.
		if (isReport()) {
			if (evaluator.isInterpreter() && evaluator instanceof XValueHolder) {
				BitVectorContext newContext = BitVectorContext
						.forNumberWithType(VlogBitVector.createDefault(false, -1, -1, new int[] { -1, -1 }, false, true, false, false, null, null),
								null, scopeElement);
				ELParamValueScope paramValue = evaluateAsLHValue(
						getLHValue(), evaluator, newContext, evaluationGuardian);
				if (ELUtils.isEmptyScope(paramValue)) {
					return ELParamValueScope.EMPTY;
				}
				((XValueHolder) evaluator).getFactory().getGuardian(false).dollar_display(
						paramValue.getNumber().formatBase(10, false, false), false);
			}
			return ELParamValueScope
					.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT));
		}
		if (isWhen()) { // might be RHS of Assign in a Conditional Assign
						// statements
			List<IHidObject> operandsList = new ArrayList<IHidObject>();
			if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
				// this wasn't a variadic op.
				operandsList.add(this);
			} else if (operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				operandsList.addAll(OptimizedUtils.listContainerToList(getRHValues(), false));
			}
			BitVectorContext newContext = BitVectorContext.forElement(
					context != null ? context.getScopeElement() : null, false);
			// operands are evaluated from last to first
			for (int i = operandsList.size() - 1; i >= 0; i--) {
				IHidObject operand = operandsList.get(i);
				if (!HidUtils.isOperator(operand) || !((RfHidOperator) operand).isWhen()) {
					// the first operand that is not a when operator is the
					// fallback value
					if (operand == null) {
						return ELParamValueScope.EMPTY;
					}
					return ELUtils.evaluateHidObject(operand, evaluator,
							newContext, evaluationGuardian);
				}
				// Inside a when operand the left value is the result and the first right value is
				// the condition; a missing condition or result yields EMPTY rather than an
				// exception.
				RfHidOperator whenOperand = (RfHidOperator) operand;
				IHidObject value = whenOperand.getLHValue();
				IHidObject condition = whenOperand
						.getRHValues().get(0);
				if (condition == null) // error in syntax tree
					return ELParamValueScope.EMPTY;
				if (HidEvalCenter.testCondition(condition, evaluator,
						newContext, evaluationGuardian)) {
					if (value == null) {
						return ELParamValueScope.EMPTY;
					} else {
						return ELUtils.evaluateHidObject(value,
								evaluator, newContext,
								evaluationGuardian);
					}
				}
			}
			return ELParamValueScope.EMPTY;
		}

		// The right value is evaluated first because the context for the left value is built from
		// the right value's result. The left value's scope is then converted to the caller's
		// context when one exists.
		if (isQualifiedExpression()) {
			BitVectorContext newContext = BitVectorContext.forElement(
					scopeElement, true);
			ELParamValueScope exprScope = evaluateRHValue(evaluator,
					newContext, evaluationGuardian);
			if (ELUtils.isEmptyScope(exprScope)) {
				return ELParamValueScope.EMPTY;
			}

			newContext = XValueHolderFactory.createContext(XUtils.getScopeValue(exprScope), this.lhValue, scopeElement);
			ELParamValueScope typeScope = evaluateOperand(this.lhValue, evaluator,
					newContext, evaluationGuardian);
			if (ELUtils.isEmptyScope(typeScope)) {
				return ELParamValueScope.EMPTY;
			}
			return context != null ? context.convertScope(typeScope)
					: typeScope;
		}

		// An aggregate's handling depends on the context and the evaluator. The interpreter writes
		// into a fresh value holder for array or record contexts, and other evaluators build a new
		// value for array, struct-like or sized bit-vector contexts. The interpreter's array path
		// also needs a guardian factory; without one, an array context falls through to the
		// value-building path. When no branch returns, including when context is null, the node
		// runs as an event control if it is one, and otherwise throws
		// UnknownHidObjectEvaluationException.
		if (operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
			if (isAggregate()) {
				ListContainer<IHidObject> translatedOperands = getRHValues();
				if (context != null) {
					if (evaluator.isInterpreter()
							&& evaluationGuardian.getFactory() != null
							&& context instanceof UnpackedArrayContext) {
						UnpackedArrayContext uaContext = (UnpackedArrayContext) context;
						XArrayValueHolder setValue = uaContext
								.createValueHolder(
										evaluationGuardian.getFactory(), null);
						if (rhValues != null) {
							assignArrayAggregate(setValue, rhValues, scopeElement, evaluator, evaluationGuardian);
							return ELParamValueScope.of(setValue);
						}
					} else if (evaluator.isInterpreter()
							&& context instanceof UnpackedStructContext) {
						UnpackedStructContext qlContext = (UnpackedStructContext) context;
						XValueHolder setValue = qlContext
								.createValueHolder(null);
						if (rhValues != null) {
							assignRecordAggregate(setValue, rhValues,
									scopeElement, evaluator, evaluationGuardian);
							return ELParamValueScope.of(setValue);
						}
					} else if (context instanceof UnpackedArrayContext) {
						return ELParamValueScope.of(evaluateArrayAggregate(
								context, translatedOperands, evaluator,
								evaluationGuardian));
					} else if (context.isStructLike()) {
						return ELParamValueScope.of(evaluateRecordAggregate(
								context, translatedOperands, evaluator,
								evaluationGuardian));
					} else if (!context.isUnsized()) {
						return ELParamValueScope.of(evaluateBitVectorAggregate(
								context, translatedOperands, evaluator,
								evaluationGuardian));
					}
				}
				if (isVhdlEventControl()) {
					return evaluateEventControl(evaluator, evaluationGuardian);
				} else {
					throw new UnknownHidObjectEvaluationException(this);
				}
			}

			// A variadic node carrying the always-sensitivity-list qualifier is evaluated as an
			// event control; other variadic nodes fall through to the wait and operator handling
			// below.
			if (hasQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER)) {
				return evaluateEventControl(evaluator, evaluationGuardian);
			}
		} else {
			// Operator code 23 unwinds to the enclosing statement with the shared
			// HidEvalBreakException.INSTANCE, without evaluating any operand.
			if (operatorType == 23) {
				throw HidEvalJumpStatementException.HidEvalBreakException.INSTANCE;
			} else if (isExit() || isNext()) {
				// The label is the left value. An implicit empty-type left value means no label,
				// and a label that is not a resolved Hid makes the whole statement return EMPTY
				// without jumping.
				IHidObject label = this.lhValue;
				if (label instanceof IHidImplicit) {
					if (((IHidImplicit) label).isEmptyType()) {
						label = null;
					}
				}
				if (label != null) {
					if (!(label instanceof Hid) || !HidUtils.isResolved(label)) {
						return ELParamValueScope.EMPTY;
					}
				}
				// The optional condition is the first right value and must be a when operator;
				// unlike in a when chain, the condition here is that when's left value. A false
				// condition returns ILLEGAL without jumping, and a true one throws the exit or
				// next exception carrying the label, which may be null.
				IHidObject condition = rhValues != null ? rhValues.get(0)
						: null;
				if (condition instanceof IHidImplicit) {
					if (((IHidImplicit) condition).isEmptyType()) {
						condition = null;
					}
				}
				if (condition != null) {
					if (!(HidUtils.isOperator(condition))
							|| !((RfHidOperator) condition).isWhen()) {
						return ELParamValueScope.EMPTY;
					}
					IHidObject whenValue = ((RfHidOperator) condition).lhValue;
					if (whenValue == null) { // error in syntax tree
						return ELParamValueScope.EMPTY;
					}
					BitVectorContext newContext = BitVectorContext
							.forElement(context != null ? context.getScopeElement() : null, false);
					if (HidEvalCenter.testCondition(whenValue, evaluator,
							newContext, evaluationGuardian)) {
						if (isExit()) {
							throw new HidEvalJumpStatementException.HidEvalExitException(label);
						} else {
							throw new HidEvalJumpStatementException.HidEvalNextException(label);
						}
					}
					return ELParamValueScope.ILLEGAL;
				}
				// Without a condition the jump always happens, carrying the label, which may be
				// null.
				if (isExit()) {
					throw new HidEvalJumpStatementException.HidEvalExitException(label);
				} else {
					throw new HidEvalJumpStatementException.HidEvalNextException(label);
				}
			}
			// Operator code 120 throws on every path. An implicit empty jump as the single right
			// value gives the plain HidEvalReturnException. An explicit expression gives
			// HidEvalReturnResultException carrying its evaluated scope. A missing right value, or
			// more than one, gives UnknownHidObjectEvaluationException.
			if (operatorType == 120) {
				IHidObject returnExpression = rhValues != null
						&& rhValues.size() == 1 ? rhValues.get(0) : null;
				if (returnExpression instanceof IHidImplicit
						&& ((IHidImplicit) returnExpression).isEmptyJump()) {
					// value was not present (implicit by VHDL syntax-tree
					// builder)
					// actual meaning is "return;" when in sub-program)
					throw HidEvalJumpStatementException.HidEvalReturnException.INSTANCE;
				} else if (returnExpression != null) {
					// The return expression is evaluated in the data-type context of the
					// RfFunction enclosing the caller's scope element, when that is an
					// IRfMethodElement; otherwise the context carries only that element, which may
					// be null.
					IRfNamedElement returnElement = context != null ? context
							.getScopeElement() : null;
					if (returnElement != null) {
						returnElement = returnElement
								.getEnclosingScope(RfFunction.class);
					}
					ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
							.getManager() : null;
					ELParamValueScope returnScope = ELUtils.evaluateHidObject(
							returnExpression,
							evaluator,
							returnElement instanceof IRfMethodElement ? ((IRfMethodElement) returnElement)
									.getDataTypeBitVectorContext(evaluator,
											false, null, manager)
									: BitVectorContext.forElement(
											returnElement, false),
							evaluationGuardian);
					throw new HidEvalJumpStatementException.HidEvalReturnResultException(returnExpression,
							returnScope);
				}
				throw new UnknownHidObjectEvaluationException(this);
			}
		}
		// Wait statements are recognized only after the variadic and jump checks and before any
		// operand evaluation.
		if (isWaitStatement()) {
			return evaluateWaitStatement(evaluator, evaluationGuardian);
		}
		// case of a dyadic or monadic operator (not when or report
		// statement)
		ELParamValueScope lhsPLScope = null;
		// Both operand contexts start as plain scope contexts; the assignment and
		// resolved-operator branches below may replace them with typed ones.
		BitVectorContext lhsContext = null;
		BitVectorContext rhsContext = null;
		scopeElement = context != null ? context.getScopeElement() : null;
		lhsContext = BitVectorContext.forElement(scopeElement, false);
		rhsContext = BitVectorContext.forElement(scopeElement, false);

		ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
				.getManager() : null;

		// When the operator resolved to a function, that function's SDataVariable supplies the
		// argument types used as operand contexts and the scope element for assignments.
		SDataVariable operatorResolvedVariable = SDataUtils
				.getVariable(getOperatorResolvedType());
		boolean is2BooleanInputTo1BooleanOutputOperation = false;
		// For assignments the left value is evaluated first to get the target. The right context
		// is then derived from the target's value and the first right value, so the source is
		// evaluated at the target's shape. If the left value cannot be evaluated, the caller's
		// context is used for the right side instead.
		if (isAssignment()) {
			try {
				lhsPLScope = evaluateOperand(this.lhValue, evaluator, lhsContext,
						evaluationGuardian);
				if (ELUtils.isEmptyScope(lhsPLScope)) {
					return ELParamValueScope.EMPTY;
				}
				if (context != null) {
					scopeElement = context.getScopeElement();
				}
				// For an assignment resolved to an operator function, a left value that is a plain
				// Hid or HidAccess takes the function's variable as the scope element for the
				// right-side context.
				if (isOperatorResolved() && operatorResolvedVariable != null) {
					// we change the scope element if it's operator is resolved
					if (this.lhValue instanceof Hid || this.lhValue instanceof HidAccess) {
						scopeElement = operatorResolvedVariable.getVariable();
					}
				}
				// Only when neither the context nor a resolved operator supplied a scope element,
				// and the interpreter's left value is a ParamValueNumber, is that value's element
				// used for the right-side context.
				if (scopeElement == null && evaluator.isInterpreter()
						&& XUtils.getScopeValue(lhsPLScope) instanceof ELParamValues.ParamValueNumber) {
					// the interpreter keeps the driving element in the value
					scopeElement = XUtils.getScopeValue(lhsPLScope)
							.getElement();
				}
				rhsContext = XValueHolderFactory
						.createContext(XUtils.getScopeValue(lhsPLScope), rhValues.get(0), scopeElement);
			} catch (final UnknownHidObjectEvaluationException e) {
				// fall back to the caller's context
				rhsContext = context;
			}
		} else if (isOperatorResolved() && operatorResolvedVariable != null) {
			// the parser might have lost the scope element of the operator
			// (e.g. for conditional operators), so the contexts are taken
			// from the arguments of the function that performs the operation
			IRfNamedElement operatorVariable = operatorResolvedVariable
					.getVariable();
			// Boolean detection compares both argument types by identity with the project's
			// standard BOOLEAN. It needs two arguments, so a one-argument function never enables
			// the short-circuit below.
			if (operatorVariable instanceof RfFunction) {
				RfFunction opProcedural = (RfFunction) operatorVariable;
				List opVariables = opProcedural
						.getArguments();
				if (!opVariables.isEmpty()) {
					RfVariable arg1 = (RfVariable) opVariables.get(0);
					RfVariable arg2 = null;
					lhsContext = arg1.getDataTypeBitVectorContext(evaluator,
							false, null, manager);
					if (opVariables.size() > 1) {
						arg2 = (RfVariable) opVariables.get(1);
						rhsContext = arg2.getDataTypeBitVectorContext(
								evaluator, false, null, manager);
					}
					// TODO: currently hardcoded to IEEE package; however,
					// IRfNamedElement should have a method that allows
					// determining the IEEE type of a IRfNamedElement
					IRfSingleLangProject project = operatorVariable.getRfProject();
					if (project instanceof RfProject) {
						IRfNamedElement BOOLEAN = project
								.getStandardType(IRfVhdlTypeElement.VhdlStdType.BOOLEAN);
						is2BooleanInputTo1BooleanOutputOperation = arg1
								.getAssociatedType() == BOOLEAN
								&& arg2 != null
								&& arg2.getAssociatedType() == BOOLEAN;
					}
				}
			}
		}

		// consider OR (96) and AND (10) dyadic operators on booleans
		if (is2BooleanInputTo1BooleanOutputOperation
				&& operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
				&& (operatorType == 96 || operatorType == 10)) {
			// The left operand is evaluated alone first so the right one can be skipped: OR
			// returns TRUE as soon as the left value is not ZERO_BIT, and AND returns FALSE as
			// soon as it is. For example, OR with a left value of 1 returns ONE_BIT, resolved
			// through the caller's context, without evaluating the right operand. A null or
			// undefined left number yields EMPTY.
			ELParamValueScope lhsBooleanScope = evaluateOperand(this.lhValue, evaluator, lhsContext,
					evaluationGuardian);
			if (ELUtils.isEmptyScope(lhsBooleanScope)) {
				return ELParamValueScope.EMPTY;
			}
			DVTNumber lhsValue = XUtils.getScopeValue(lhsBooleanScope).getNumber();
			if (DVTNumber.isNullOrUndefined(lhsValue)) {
				return ELParamValueScope.EMPTY;
			}
			final boolean isAssignedLhsFalse = DVTNumber.valueEquals(lhsValue,
					VlogBitVector.ZERO_BIT);
			if (operatorType == 96) {
				if (!isAssignedLhsFalse) {
					return ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(context != null ? context
									.resolveNumber(VlogBitVector.ONE_BIT) : VlogBitVector.ONE_BIT));
				}
			} else { // AND
				if (isAssignedLhsFalse) {
					return ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(context != null ? context
									.resolveNumber(VlogBitVector.ZERO_BIT) : VlogBitVector.ZERO_BIT));
				}
			}
			ELParamValueScope rhsPLScope = evaluateRHValue(evaluator,
					rhsContext, evaluationGuardian);
			if (hasRHValues() && ELUtils.isEmptyScope(rhsPLScope)) {
				// we had a report statement whose rhValues might be null
				// that's why we check hasRHValues
				return ELParamValueScope.EMPTY;
			}
			DVTNumber rhsValue = XUtils.getScopeValue(rhsPLScope).getNumber();
			if (DVTNumber.isNullOrUndefined(rhsValue)) {
				return ELParamValueScope.EMPTY;
			}
			// A right value that settles the result gives ONE_BIT for OR or ZERO_BIT for AND.
			// Otherwise (false for OR, true for AND) both numbers go through
			// DVTNumber.combineUnknown, and a null from it falls back to ZERO_BIT for OR and
			// ONE_BIT for AND.
			final boolean isAssignedRhsFalse = DVTNumber.valueEquals(rhsValue,
					VlogBitVector.ZERO_BIT);
			if (operatorType == 96) {
				if (!isAssignedRhsFalse) {
					rhsValue = VlogBitVector.ONE_BIT;
				} else {
					rhsValue = DVTNumber.combineUnknown(lhsValue, rhsValue);
				}
				rhsValue = rhsValue == null ? VlogBitVector.ZERO_BIT : rhsValue;
				return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(context != null ? context
								.resolveNumber(rhsValue) : rhsValue));
			} else { // AND
				if (isAssignedRhsFalse) {
					rhsValue = VlogBitVector.ZERO_BIT;
				} else {
					rhsValue = DVTNumber.combineUnknown(lhsValue, rhsValue);
				}
				rhsValue = rhsValue == null ? VlogBitVector.ONE_BIT : rhsValue;
				return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(context != null ? context
								.resolveNumber(rhsValue) : rhsValue));
			}
		}

		// Outside the boolean short-circuit the right operand is evaluated before the left one,
		// except for assignments, whose left value was already evaluated above.
		ELParamValueScope rhsPLScope = evaluateRHValue(evaluator, rhsContext,
				evaluationGuardian);
		if (hasRHValues() && ELUtils.isEmptyScope(rhsPLScope)) {
			// we had a report statement whose rhValues might be null
			// that's why we check hasRHValues
			return ELParamValueScope.EMPTY;
		}
		// In declaration mode the left value is not evaluated. When no left scope exists yet, a
		// ZERO_BIT scope is used so that the := case and apply mode 2 still have a scope to apply
		// to. Non-assignments evaluate their left operand here, after the right one.
		boolean isDeclareMode = hasQualifier(HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER);
		if (isDeclareMode) {
			if (lhsPLScope == null) {
				lhsPLScope = ELParamValueScope
						.of(ELParamValues.ParamValueNumber
								.ofNumber(VlogBitVector.ZERO_BIT));
			}
		} else if (!isAssignment()) {
			lhsPLScope = evaluateOperand(this.lhValue, evaluator, lhsContext,
					evaluationGuardian);
			if (ELUtils.isEmptyScope(lhsPLScope)) {
				return ELParamValueScope.EMPTY;
			}
		}
		// The left scope is null here only when an assignment's left evaluation threw and the
		// right side fell back to the caller's context.
		if (lhsPLScope == null) {
			return ELParamValueScope.EMPTY;
		}
		// contextWidth is the widest of the caller's context width and the two operand sizes. For
		// example, a context of width 8 with operands of sizes 4 and 16 gives 16, and the same
		// operands without a context also give 16. The width-aware DVTNumber routines in the
		// switch use it.
		int contextWidth = context != null ? Math.max(context.getWidth(),
				Math.max(lhsPLScope.getSize(), rhsPLScope.getSize()))
				: Math.max(lhsPLScope.getSize(), rhsPLScope.getSize());
		// Interpreter port connections pick the driving direction. When the right side is an
		// output driver, or an inout driver and the node has the LHS-inout-driver qualifier, the
		// right side is the target: it is evaluated as an lvalue first, the left side is evaluated
		// in a context built from it, and the result is applied into the right. Otherwise the left
		// side is the target, and the right side is applied into it. An implicit right side on the
		// first path returns EMPTY.
		boolean isPortConnection = hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
		if (evaluator.isInterpreter() && HidUtils.isHid(lhValue)
				&& isPortConnection) {
			IHidObject rValue = getFirstRHValue();
			if (XUtils.isOutputDriver((IHid) lhValue, rValue)
					|| (XUtils.isInoutDriver((IHid) lhValue, rValue) && hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER))) {
				// the right hand side is the driven side of the connection
				if (HidUtils.isHidImplicit(rhValues.get(0))) {
					return ELParamValueScope.EMPTY;
				}
				ELParamValueScope returnScope = evaluateAsLHValue(
						rhValues.get(0), evaluator, context, evaluationGuardian);
				if (ELUtils.isEmptyScope(returnScope)) {
					return ELParamValueScope.EMPTY;
				}
				BitVectorContext newContext = XValueHolderFactory.createContext(XUtils.getScopeValue(returnScope), lhValue, context == null ? null : context.getScopeElement());
				ELParamValueScope returnScope2 = evaluateOperand(this.lhValue,
						evaluator, newContext, evaluationGuardian);
				if (ELUtils.isEmptyScope(returnScope2)) {
					return ELParamValueScope.EMPTY;
				}
				return returnScope.apply(this, XUtils.getScopeValue(returnScope2), 1, evaluator, rhValues.get(0), evaluationGuardian);
			} else {
				ELParamValueScope plevpc = evaluateAsLHValue(
						this.lhValue, evaluator, context, evaluationGuardian);
				if (ELUtils.isEmptyScope(plevpc)) {
					return ELParamValueScope.EMPTY;
				}
				BitVectorContext newContext = XValueHolderFactory.createContext(XUtils.getScopeValue(plevpc), this.rhValues.get(0), context == null ? null : context.getScopeElement());
				ELParamValueScope returnScope = evaluateRHValue(evaluator,
						newContext, evaluationGuardian);
				if (ELUtils.isEmptyScope(returnScope)) {
					return ELParamValueScope.EMPTY;
				}
				return plevpc.apply(this, XUtils.getScopeValue(returnScope), 1, evaluator, lhValue, evaluationGuardian);
			}
		} else if (evaluator.isInterpreter() && isNBAssignment()) {
			// the assignment is scheduled in the NBA region
			final ELParamValueScope copyOfLhsEvaluation = lhsPLScope;
			final IELParamValue plValue = XUtils.getScopeValue(rhsPLScope);
			final XValueHolderFactory valueHolderFactory = evaluationGuardian
					.getFactory();
			final ParserPath copyOfValueHolderFactory = valueHolderFactory
					.getParserPath();
			evaluationGuardian
					.callbackDelayedAssign(
							XUtils.minusOne,
							XSimRegion.XRegionKind.NBA,
							() -> {
								valueHolderFactory
										.setParserPath(copyOfValueHolderFactory);
								valueHolderFactory.setLine(line);
								copyOfLhsEvaluation.apply(this, plValue, 1, evaluator, this.lhValue, evaluationGuardian.copy());
							});
			return ELParamValueScope.ILLEGAL;
		} else if (isAssignment()) {
			int applyMode = isDeclareMode ? 2 : 1;
			return lhsPLScope.apply(this, XUtils.getScopeValue(rhsPLScope), applyMode, evaluator, lhValue, evaluationGuardian);
		}
		DVTNumber lhsValue = lhsPLScope.getNumber();
		DVTNumber rhsValue = rhsPLScope.getNumber();
		DVTNumber result;
		int applyMode = 0;
		// Each case picks a DVTNumber routine by operator code. Binary forms use the width-aware
		// variants with contextWidth, while unary forms of the same code use the reduce variants.
		// Shifts take the right value as an int, and comparisons yield TRUE_BIT or FALSE_BIT. Any
		// code not listed throws UnknownHidObjectEvaluationException.
		switch (operatorType) {
		case 4:
			result = DVTNumber.absolute(lhsValue);
			break;
		case 10:
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? DVTNumber.reduceAnd(lhsValue)
					: DVTNumber.bitAndWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 76:
		case 118:
			result = DVTNumber.moduloWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 77:
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? DVTNumber.reduceNand(lhsValue)
					: DVTNumber.bitwiseNot(DVTNumber.bitAndWidth(lhsValue, rhsValue, contextWidth));
			break;
		case 82:
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? DVTNumber.reduceNor(lhsValue)
					: DVTNumber.bitwiseNot(DVTNumber.bitOrWidth(lhsValue, rhsValue, contextWidth));
			break;
		case 83:
			result = DVTNumber.bitwiseNot(lhsValue);
			break;
		case 96:
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? DVTNumber.reduceOr(lhsValue)
					: DVTNumber.bitOrWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 132:
			result = DVTNumber.shiftLeftWidth(lhsValue, rhsValue.intValue2(), contextWidth);
			break;
		case 135:
			result = DVTNumber.shiftRightWidth(lhsValue, rhsValue.intValue2(), true, contextWidth);
			break;
		case 164:
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? DVTNumber.reduceXnor(lhsValue)
					: DVTNumber.bitwiseNot(DVTNumber.bitXorWidth(lhsValue, rhsValue, contextWidth));
			break;
		case 165:
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? DVTNumber.reduceXor(lhsValue)
					: DVTNumber.bitXorWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 188:
			result = DVTNumber.power(lhsValue, rhsValue, contextWidth, true);
			break;
		case 190:
			result = DVTNumber.lessEqual(lhsValue, rhsValue) ? VlogBitVector.TRUE_BIT : VlogBitVector.FALSE_BIT;
			break;
		case 191:
			result = DVTNumber.greaterEqual(lhsValue, rhsValue) ? VlogBitVector.TRUE_BIT : VlogBitVector.FALSE_BIT;
			break;
		case 193:
			// Yields FALSE_BIT when the two numbers are equal and TRUE_BIT otherwise, the inverse
			// of case 229.
			result = lhsValue.equals(rhsValue) ? VlogBitVector.FALSE_BIT : VlogBitVector.TRUE_BIT;
			break;
		case 194: // :=
			// The right value becomes the result and is written back into the left scope below,
			// with apply mode 2 in declaration mode and 1 otherwise. Every other case leaves
			// applyMode at 0 and just returns the value.
			applyMode = isDeclareMode ? 2 : 1;
			result = rhsValue;
			break;
		case 223:
			result = DVTNumber.multiplyWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 224:
			result = DVTNumber.divideWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 225:
			// The unary forms combine the operand with ZERO_BIT resolved against the operand:
			// plus(x, zero) here and minus(zero, x) for code 226.
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR
					? DVTNumber.plus(lhsValue, lhsValue.resolveWith(VlogBitVector.ZERO_BIT, false))
					: DVTNumber.plusWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 226:
			result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR
					? DVTNumber.minus(lhsValue.resolveWith(VlogBitVector.ZERO_BIT, false), lhsValue)
					: DVTNumber.minusWidth(lhsValue, rhsValue, contextWidth);
			break;
		case 227:
			result = DVTNumber.lessThan(lhsValue, rhsValue) ? VlogBitVector.TRUE_BIT : VlogBitVector.FALSE_BIT;
			break;
		case 228:
			result = DVTNumber.greaterThan(lhsValue, rhsValue) ? VlogBitVector.TRUE_BIT : VlogBitVector.FALSE_BIT;
			break;
		case 229:
			result = lhsValue.equals(rhsValue) ? VlogBitVector.TRUE_BIT : VlogBitVector.FALSE_BIT;
			break;
		case 230:
			// TRUE_BIT whenever the width-aware bitwise OR of the two operands differs from
			// ZERO_BIT, FALSE_BIT otherwise.
			result = !DVTNumber.bitOrWidth(lhsValue, rhsValue, contextWidth).equals(VlogBitVector.ZERO_BIT) ? VlogBitVector.TRUE_BIT
					: VlogBitVector.FALSE_BIT;
			break;
		case 233:
			result = DVTNumber.concatenate(lhsValue, rhsValue);
			break;
		default:
			throw new UnknownHidObjectEvaluationException(this);
		}
		// The result is resolved against the caller's context when there is one. Only := applies
		// it to the left scope; every other operator returns it as a new scope.
		IELParamValue plResult = ELParamValues.ParamValueNumber
				.ofNumber(context != null ? context.resolveNumber(result)
						: result);
		return applyMode != 0 ? lhsPLScope.apply(this, plResult, applyMode, evaluator, lhValue, evaluationGuardian)
				: ELParamValueScope.of(plResult);
	}

	/**
	 * Returns ILLEGAL on every path and does nothing outside the interpreter. Only a left value
	 * that is a wait timeout clause has an effect: that clause's left value is evaluated without a
	 * context as the delay, scaled with XUtils.scaleDelay, and handed to callbackYieldThread. An
	 * empty or undefined delay is ignored.
	 */
	private ELParamValueScope evaluateWaitStatement(IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluationGuardian) {
		if (!evaluator.isInterpreter()) {
			return ELParamValueScope.ILLEGAL;
		}
		if (lhValue instanceof RfHidOperator
				&& ((RfHidOperator) lhValue).isWaitTimeoutClause()) {
			ELParamValueScope lhsPLScope = evaluateOperand(
					((RfHidOperator) lhValue).lhValue, evaluator, null,
					evaluationGuardian);
			if (ELUtils.isEmptyScope(lhsPLScope)) {
				return ELParamValueScope.ILLEGAL;
			}
			DVTNumber delayNumber = lhsPLScope.getNumber();
			if (DVTNumber.isNullOrUndefined(delayNumber)) {
				return ELParamValueScope.ILLEGAL;
			}
			evaluationGuardian.callbackYieldThread(XUtils.scaleDelay(
					delayNumber.doubleValue2(), (XValueHolder) evaluator,
					evaluationGuardian));
		}
		return ELParamValueScope.ILLEGAL;
	}

	/**
	 * The canonical key of an event control is the node's toString text, so two nodes with the
	 * same text share a key.
	 */
	@Override
	public String xGetCanonicEventControlKey(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		return toString();
	}

	/**
	 * Produces one CHANGE event control per right value, in right-value order, with the last two
	 * constructor arguments null.
	 */
	@Override
	public List<IHidOperator.XEventControl> xEventControls(IHidEvaluationGuardian evaluationGuardian) {
		List<IHidOperator.XEventControl> xEventControls = new ArrayList<>(rhValues.size());
		for (int i = 0; i < rhValues.size(); i++) {
			IHidObject rhValue = rhValues.get(i);
			xEventControls.add(new IHidOperator.XEventControl(rhValue, IHidOperator.XEventControlKind.CHANGE, null, null));
		}
		return xEventControls;
	}

	/**
	 * Evaluates each event control's expression without a context. A value that evaluates empty is
	 * logged as an error, but its entry is still added, so the result has one entry per input
	 * control. A null or empty input list yields null.
	 */
	@Override
	public List<IHidOperator.XEventControlValue> xEventControlValues(List<IHidOperator.XEventControl> xEventControls, IHidEvaluator hidEvaluator, BitVectorContext context, IHidEvaluationGuardian evaluationGuardian) {
		if (xEventControls != null && !xEventControls.isEmpty()) {
			List<IHidOperator.XEventControlValue> scopes = new ArrayList<>(xEventControls.size());
			for (IHidOperator.XEventControl xEventControl : xEventControls) {
				IHidObject value = xEventControl.hidObject;
				ELParamValueScope valueScope = ELUtils.evaluateHidObject(value, hidEvaluator, (BitVectorContext) null, evaluationGuardian);
				if (ELUtils.isEmptyScope(valueScope)) {
					evaluationGuardian.logError("Fail to evaluate event control expression (id: 0017)");
				}
				IHidOperator.XEventControlValue xEventControlValue = new IHidOperator.XEventControlValue(value, valueScope, true, IHidOperator.XEventControlKind.CHANGE);
				scopes.add(xEventControlValue);
			}
			return scopes;
		}
		return null;
	}

	/**
	 * Only the interpreter, outside linter static-analysis mode, runs the event control. The node
	 * is wrapped in an XEvalOverrideHidOperator with the constructor path and placed in a new
	 * XEventControlEvalScope, which is registered with the guardian before it runs on the
	 * guardian's active thread. Every other case returns ILLEGAL.
	 */
	private ELParamValueScope evaluateEventControl(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		if (evaluator.isInterpreter() && !evaluationGuardian.isLinterStaticAnalysisMode()) {
			XThread firedThread = evaluationGuardian.getActiveThread();
			XInstValueHolder.XEvalOverrideHidOperator hidAdapter = new XInstValueHolder.XEvalOverrideHidOperator(
					((XValueHolder) evaluator), this,
					XSimEventScheduler.CONSTRUCTOR_PATH);
			XEvalScope eventScope = new XEventControlEvalScope(hidAdapter, evaluator, null, evaluationGuardian);
			evaluationGuardian.startEvalScope(eventScope);
			return eventScope.runScope(firedThread);
		} else {
			return ELParamValueScope.ILLEGAL;
		}
	}

	/**
	 * Assigns the elements of an array aggregate into the given array value
	 * holder.
	 */
	private void assignArrayAggregate(
			XArrayValueHolder xArrayValueHolder,
			ListContainer<IHidObject> container,
			IRfNamedElement scopeElement,
			IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {

		// An empty or absent choice list leaves the holder as created.
		if (container == null || container.isEmpty()) {
			return;
		}

		// The holder's element value is the template from which each element's evaluation context
		// is built; without it nothing is assigned.
		IELParamValue plValueHolder = xArrayValueHolder.getElementValue();
		if (ELUtils.isEmptyParamValue(plValueHolder)) {
			return;
		}

		int nelems = container.size();
		// A bound of -1 means the holder has no bounds. Positional choices start at the left bound
		// and move toward the right one: for bounds 7 downto 0 they fill 7, 6, 5 and so on, for 0
		// to 3 they fill 0, 1, 2, and without bounds they start at 0 and count up.
		boolean hasBounds = xArrayValueHolder.getLeftBound() != -1
				&& xArrayValueHolder.getRightBound() != -1;
		boolean downto = hasBounds && xArrayValueHolder.getLeftBound() > xArrayValueHolder.getRightBound();
		int[] nextIndex = new int[] { hasBounds ? xArrayValueHolder
				.getLeftBound() : 0 };
		int step = downto ? -1 : 1;
		// Choices are walked from the highest container index down, so the choice at index 0 is
		// handled last; this is why others is only accepted at index 0. A queue-size overflow on
		// one choice is logged as a warning, and the walk continues with the next choice.
		for (int i = nelems - 1; i >= 0; i--) {
			try {
				IHidObject operand = container.get(i);
				IHidObject member = AssociationUtils.getFormalPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
				IHidObject value = AssociationUtils.getActualPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
				// A positional choice that evaluates empty or VOID does not advance nextIndex, so
				// the following positional choice takes the same slot. An unknown value marks the
				// whole holder unknown and stops the assignment.
				if (member == null) {
					// by position
					IELParamValue plValue = XUtils.getScopeValue(evaluateOperand(operand, evaluator,
							XValueHolderFactory.createContext(plValueHolder, operand, scopeElement),
							evaluationGuardian));
					if (!ELUtils.isEmptyParamValue(plValue) && plValue != IELParamValue.VOID) {
						if (plValue.isUnknown()) {
							xArrayValueHolder.setUnknown(true);
							return;
						}
						xArrayValueHolder.setItem(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector
								.createWithValue(true, 31, 0,
										BigInteger.valueOf(nextIndex[0]))),
								plValue);
						nextIndex[0] += step;
					}
				} else if ((member instanceof RfHidOperator)
						&& (((RfHidOperator) member).isRangeOrPartSelect() || ((RfHidOperator) member)
								.isBar())) {
					RfHidOperator operator = (RfHidOperator) member;
					// Bar-joined choices evaluate their value once and store it under every key,
					// each key evaluated without a context; keys that evaluate empty are skipped.
					if (operator.isBar()) {
						IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
								XValueHolderFactory.createContext(plValueHolder, value, scopeElement),
								evaluationGuardian));
						if (!ELUtils.isEmptyParamValue(rhsValue) && rhsValue != IELParamValue.VOID) {
							if (rhsValue.isUnknown()) {
								xArrayValueHolder.setUnknown(true);
								return;
							}
							for (IHidObject key : operator.getRHValues()) {
								IELParamValue lhsValue = XUtils.getScopeValue(evaluateOperand(key,
										evaluator, null, evaluationGuardian));
								if (ELUtils.isEmptyParamValue(lhsValue)) {
									continue;
								}
								xArrayValueHolder.setItem(lhsValue, rhsValue);
							}
						}
						continue;
					}

					// Range choices are rejected when writing into an interpreter holder, while
					// the value-building aggregate methods below accept them.
					if (operator.isRangeOrPartSelect()) {
						// ranges are not supported here
						throw new UnknownHidObjectEvaluationException(operand);
					}
					continue;
				} else if (HidUtils.isHidImplicit(member) && ((HidImplicit) member).isOthers()) {
					if (i > 0 || !hasBounds) {
						// others must be the last choice of a bounded array
						throw new UnknownHidObjectEvaluationException(operand);
					}
					// The others value is evaluated against the element template and handed to
					// xArrayValueHolder.matchesValue with 0; an empty value ends the assignment.
					IELParamValue plValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
							XValueHolderFactory.createContext(plValueHolder, operand, scopeElement),
							evaluationGuardian));
					if (ELUtils.isEmptyParamValue(plValue)) {
						return;
					}
					xArrayValueHolder.matchesValue(plValue, 0, evaluationGuardian);
				} else { // named association
					// A named choice evaluates its value first and only then its key, without a
					// context. An empty or VOID value, or an empty key, skips the choice, and an
					// unknown value marks the holder unknown and stops.
					IELParamValue rhValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
							XValueHolderFactory.createContext(plValueHolder, value, scopeElement),
							evaluationGuardian));
					if (ELUtils.isEmptyParamValue(rhValue) || rhValue == IELParamValue.VOID) {
						continue;
					}
					if (rhValue.isUnknown()) {
						xArrayValueHolder.setUnknown(true);
						return;
					}
					IELParamValue lhValue = XUtils.getScopeValue(evaluateOperand(member,
							evaluator, null, evaluationGuardian));
					if (ELUtils.isEmptyParamValue(lhValue)) {
						continue;
					}
					xArrayValueHolder.setItem(lhValue, rhValue);
				}
			} catch (XQueueValues.ExceedMaxSize e) {
				evaluationGuardian.logWarning(e.getMessage());
			}
		}
	}
	
	/**
	 * Assigns the elements of a record aggregate into the members of the given
	 * value holder.
	 */
	private void assignRecordAggregate(XValueHolder xValueHolder,
			ListContainer<IHidObject> container,
			IRfNamedElement scopeElement, IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluationGuardian) {
		// Nothing is assigned for an empty choice list or for a record without local RfVariable
		// members.
		if (container == null || container.isEmpty()) {
			return;
		}

		RfNamedElement namedElement = (RfNamedElement) xValueHolder
				.getNamedElement();
		List members = namedElement
				.getLocalMembers(RfVariable.class);
		// memberValues records every member already written, in insertion order; the others choice
		// uses it to fill only the members no earlier choice assigned.
		Set<RfVariable> memberValues = new LinkedHashSet<RfVariable>();
		if (members == null || members.isEmpty()) {
			return;
		}
		int nelems = container.size();

		// Positional choices take members in list order; since choices are walked from the highest
		// index down, the highest-index choice gets the first member. Positional choices beyond
		// the member count are skipped without error.
		int nextMember = -1;
		IHidObject operand;
		IHidObject member;
		IHidObject value;
		int totnelems = members.size();
		for (int i = nelems - 1; i >= 0; i--) {
			operand = container.get(i);
			member = AssociationUtils.getFormalPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
			value = AssociationUtils.getActualPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
			RfVariable targetMember;
			if (member == null) {
				nextMember++;
				if (nextMember >= totnelems) {
					continue;
				}
				targetMember = (RfVariable) members.get(nextMember);
			} else if ((member instanceof RfHidOperator)
					&& ((RfHidOperator) member).isBar()) {
				// For bar-joined names the value is evaluated once, in the context of the first
				// named member whose value is present, and then applied to every named member.
				// Choices that are not Hids, or whose member value is empty, are skipped.
				IELParamValue rhValue = null;
				ListContainer<IHidObject> matchingValues = ((RfHidOperator) member)
						.getRHValues();
				for (int j = matchingValues.size() - 1; j >= 0; j--) {
					if (!HidUtils.isHid(matchingValues.get(j))) {
						continue;
					}
					String targetName = ((Hid) matchingValues.get(j)).getName();
					RfVariable xMember = namedElement.getLocalMember(
							RfVariable.class, targetName, true);
					IELParamValue targetValue = XUtils.getScopeValue(xValueHolder.evaluateElement((IRfNamedElement) xMember));
					if (ELUtils.isEmptyParamValue(targetValue)) {
						continue;
					}
					BitVectorContext rhContext = XValueHolderFactory.createContext(targetValue, value, scopeElement);
					if (rhValue == null) {
						IELParamValue evaluated = XUtils.getScopeValue(evaluateOperand(value, evaluator,
								rhContext, evaluationGuardian));
						if (ELUtils.isEmptyParamValue(evaluated)) {
							continue;
						}
						rhValue = evaluated;
					}
					targetValue.applyValue(rhValue, evaluationGuardian);
					memberValues.add(xMember);
				}
				continue;
			} else if (HidUtils.isHidImplicit(member) && ((HidImplicit) member).isOthers()) {
				// others must be at index 0, the last choice handled, so all named and positional
				// members are already in memberValues. Its value is evaluated once against the
				// first remaining member and applied to each remaining one.
				if (i > 0) {
					throw new UnknownHidObjectEvaluationException(operand);
				}
				IELParamValue rhValue = null;
				for (RfVariable variable : (List<RfVariable>) members) {
					if (memberValues.contains(variable)) {
						continue;
					}
					String targetName = variable.getName();
					RfVariable xMember = namedElement.getLocalMember(
							RfVariable.class, targetName, true);
					IELParamValue targetValue = XUtils.getScopeValue(xValueHolder.evaluateElement((IRfNamedElement) xMember));
					if (ELUtils.isEmptyParamValue(targetValue)) {
						continue;
					}
					BitVectorContext rhContext = XValueHolderFactory.createContext(targetValue, value, scopeElement);
					if (rhValue == null) {
						IELParamValue evaluated = XUtils.getScopeValue(evaluateOperand(value, evaluator,
								rhContext, evaluationGuardian));
						if (ELUtils.isEmptyParamValue(evaluated)) {
							continue;
						}
						rhValue = evaluated;
					}

					targetValue.applyValue(rhValue, evaluationGuardian);
					memberValues.add(xMember);
				}
				continue;
			} else {
				// A named choice must be a Hid; its name is looked up among the record's local
				// members.
				if (!HidUtils.isHid(member)) {
					throw new UnknownHidObjectEvaluationException(operand);
				}
				String targetName = ((IHid) member).getName();
				targetMember = namedElement.getLocalMember(
						RfVariable.class, targetName, true);
			}
			// The member's current value is updated in place with applyValue, using the choice's
			// value evaluated in a context derived from that member's value; a member with no
			// value is skipped and not recorded.
			IELParamValue memberValue = XUtils
					.getScopeValue(xValueHolder.evaluateElement((IRfNamedElement) targetMember));
			if (!ELUtils.isEmptyParamValue(memberValue)) {
				memberValue.applyValue(XUtils.getScopeValue(evaluateOperand(value, evaluator,
						XValueHolderFactory.createContext(memberValue, value, scopeElement),
						evaluationGuardian)), evaluationGuardian);
				memberValues.add(targetMember);
			}
		}
	}
	
	/**
	 * Evaluates a record aggregate against a struct-like context.
	 * 
	 * @return the undefined value or a value holding a DVTUnpackedStruct
	 */
	private IELParamValue evaluateRecordAggregate(
			BitVectorContext context,
			ListContainer<IHidObject> container,
			IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {

		// Only a struct-like context holding a DVTUnpackedStruct can be filled. Any other context,
		// and any choice that cannot be resolved or that evaluates to null or undefined, yields an
		// undefined value instead of an exception. The one exception is an others choice that is
		// not at index 0, which throws.
		if (context.isStructLike() && context.getNumber() instanceof DVTUnpackedStruct) {
			DVTUnpackedStruct dvtUnpackedArrayStruct = (DVTUnpackedStruct) context
					.getNumber();
			Map<String, StructMemberContextInfo> memberInfosMap = dvtUnpackedArrayStruct
					.getMemberInfos();
			List<StructMemberContextInfo> members = dvtUnpackedArrayStruct
					.getSortedMembers();
			int nelems = container.size();
			int nextMember = -1;
			IHidObject operand;
			IHidObject member;
			IHidObject value;
			// Element values are keyed by member name, ignoring case; a choice processed later for
			// the same name replaces the earlier entry.
			Map<String, DVTNumber> elements = new TreeMap<String, DVTNumber>(
					String.CASE_INSENSITIVE_ORDER);
			for (int i = nelems - 1; i >= 0; i--) {
				operand = container.get(i);
				member = AssociationUtils.getFormalPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
				value = AssociationUtils.getActualPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
				// Positional choices take members in the struct's sorted order, the highest-index
				// choice getting the first member; one positional choice more than there are
				// members makes the whole result undefined.
				if (member == null) {
					nextMember++;
					if (nextMember >= members.size()) {
						return ELParamValues.ParamValueNumber.UNDEFINED;
					}
					StructMemberContextInfo memberInfo = members.get(nextMember);
					StructMemberContextInfo subContext = memberInfosMap
							.get(memberInfo.name);
					if (subContext == null) {
						return ELParamValues.ParamValueNumber.UNDEFINED;
					}

					ELParamValueScope rhsWrapper = evaluateOperand(
							operand, evaluator, subContext.context,
							evaluationGuardian);
					IELParamValue rhValue = XUtils
							.getScopeValue(rhsWrapper);
					if (ELUtils.isEmptyParamValue(rhValue)
							|| DVTNumber.isNullOrUndefined(rhValue.getNumber())) {
						return IELParamValue.UNDEFINED;
					}
					DVTNumber rhs = rhValue.getNumber();
					elements.put(memberInfo.name, rhs);
				} else if ((member instanceof RfHidOperator)
						&& ((RfHidOperator) member).isBar()) {
					// Bar-joined names share one value, evaluated in the context of the first name
					// looked up; every choice must be a Hid naming a known member, or the result
					// is undefined.
					DVTNumber rhValue = null;
					ListContainer<IHidObject> matchingValues = ((RfHidOperator) member)
							.getRHValues();
					for (int j = matchingValues.size() - 1; j >= 0; j--) {
						if (!(HidUtils.isHid(matchingValues
								.get(j)))) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
						Hid targetMember = (Hid) matchingValues.get(j);
						String targetName = targetMember.getName();
						StructMemberContextInfo subContext = memberInfosMap
								.get(targetName);
						if (subContext == null) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
						if (rhValue == null) {
							ELParamValueScope rhsWrapper = evaluateOperand(
									value, evaluator, subContext.context,
									evaluationGuardian);
							IELParamValue rhsValue = XUtils
									.getScopeValue(rhsWrapper);
							if (ELUtils.isEmptyParamValue(rhsValue)
									|| DVTNumber.isNullOrUndefined(rhsValue
											.getNumber())) {
								return IELParamValue.UNDEFINED;
							}
							rhValue = rhsValue.getNumber();
						}

						elements.put(targetName, rhValue);
					}

				} else if (HidUtils.isHidImplicit(member) && ((HidImplicit) member).isOthers()) {
					if (i > 0) { // others must be the last choice
						throw new UnknownHidObjectEvaluationException(operand);
					}
					// others must be at index 0, the last choice handled, so the map already holds
					// every explicitly assigned member. Its value is evaluated once against the
					// first missing member, every missing member receives it, and the struct is
					// returned right away.
					DVTNumber rhValue = null;
					for (int j = 0; j < members.size(); j++) {
						if (!elements.containsKey(members.get(j).name)) {
							String targetName = members.get(j).name;
							if (rhValue == null) {
								StructMemberContextInfo subContext = memberInfosMap
										.get(targetName);
								if (subContext == null) {
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								ELParamValueScope rhsWrapper = evaluateOperand(value, evaluator,
										subContext.context, evaluationGuardian);
								IELParamValue rhsValue = XUtils
										.getScopeValue(rhsWrapper);
								if (ELUtils.isEmptyParamValue(rhsValue)
										|| DVTNumber.isNullOrUndefined(rhsValue
												.getNumber())) {
									return IELParamValue.UNDEFINED;
								}
								rhValue = rhsValue.getNumber();
							}

							elements.put(targetName, rhValue);
						}
					}
					return ELParamValues.ParamValueNumber
							.ofNumber(new DVTUnpackedStruct(dvtUnpackedArrayStruct
									.getContext(), elements));
				} else if (HidUtils.isHid(member)) {
					Hid targetMember = (Hid) member;
					String targetName = targetMember.getName();
					StructMemberContextInfo subContext = memberInfosMap
							.get(targetName);
					if (subContext == null) {
						return ELParamValues.ParamValueNumber.UNDEFINED;
					}
					ELParamValueScope rhsWrapper = evaluateOperand(value, evaluator,
							subContext.context, evaluationGuardian);
					IELParamValue rhsValue = XUtils
							.getScopeValue(rhsWrapper);
					if (ELUtils.isEmptyParamValue(rhsValue)
							|| DVTNumber.isNullOrUndefined(rhsValue
									.getNumber())) {
						return IELParamValue.UNDEFINED;
					}
					DVTNumber rhs = rhsValue.getNumber();
					elements.put(targetName, rhs);
				} else {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
			}
			// Members that no choice named are simply absent from the element map given to the new
			// DVTUnpackedStruct.
			return ELParamValues.ParamValueNumber.ofNumber(new DVTUnpackedStruct(dvtUnpackedArrayStruct
					.getContext(), elements));
		}
		return ELParamValues.ParamValueNumber.UNDEFINED;
	}

	/**
	 * Evaluates an aggregate against a bit vector context.
	 * 
	 * @return the undefined value or a value holding a VlogBitVector built from
	 *         all the elements
	 */
	private IELParamValue evaluateBitVectorAggregate(
			BitVectorContext context,
			ListContainer<IHidObject> container,
			IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		// A deferred context gives an undefined result, and a context whose number is not a
		// VlogBitVector throws.
		if (context.isDeferred()) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		if (!(context.getNumber() instanceof VlogBitVector dvtBitVector)) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		// The vector's range bounds give the index range, and its element vector gives the shape
		// of one element; if either is missing the result is undefined.
		int[] bounds = dvtBitVector.getRangeBounds();
		if (bounds == null) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		VlogBitVector unresolved = dvtBitVector
				.getElementVector();
		if (unresolved == null) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		int nelems = container.size();
		boolean downto = bounds[0] > bounds[1];
		boolean isUnbounded = dvtBitVector.isUnbounded();
		IRfNamedElement typeElement = context.getContextType();
		// context used for index expressions
		BitVectorContext innerContext1 = BitVectorContext.forElement(context.getScopeElement(), false);
		// context used for element values
		BitVectorContext innerContext2 = isUnbounded ? innerContext1
				: BitVectorContext.forNumberWithType(unresolved,
						typeElement instanceof RfType ? ((RfType) typeElement)
								.getAssociatedType() : typeElement,
						context.getScopeElement());

		// For a bounded vector the index range is normalized to min and max of the bounds, with
		// one slot per index; for an unbounded one both offsets are -1 and there is one slot per
		// choice. For example, bounds {7, 0} give downto, scopeOffset 0, scopeEndOffset 7 and
		// inputsNo 8, and positional filling starts at index 7.
		int scopeOffset = isUnbounded ? -1 : Math.min(bounds[0], bounds[1]);
		int scopeEndOffset = isUnbounded ? -1 : Math.max(bounds[0], bounds[1]);
		int inputsNo = isUnbounded ? nelems : (scopeEndOffset - scopeOffset + 1);

		// positional assignment case
		int nextIndex = isUnbounded ? 0 : (downto ? scopeEndOffset
				: scopeOffset);
		// Every slot starts as VlogBitVector.UNASSIGNED. Slot 0 always holds the element at the
		// left bound, so for 7 downto 0, index 7 maps to slot 0 and index 0 to slot 7.
		List<VlogBitVector> elements = new ArrayList<VlogBitVector>();
		for (int i = 0; i < inputsNo; i++) {
			elements.add(VlogBitVector.UNASSIGNED);
		}
		int elementCounter = -1; // 0 is the first element
		// unresolvedWidth is the element width used when concatenating. It is taken from the first
		// element evaluated, and for an unbounded vector each named choice overwrites it.
		int unresolvedWidth = -1;
		Set<Integer> processedItems = new HashSet<Integer>();
		// Choices are walked from the highest container index down, so the choice at index 0 is
		// handled last, which is where others has to be.
		for (int i = container.size() - 1; i >= 0; i--) {
			IHidObject operand = container.get(i);
			IHidObject member = AssociationUtils.getFormalPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
			IHidObject value = AssociationUtils.getActualPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
			// A positional choice fills the next slot in order, while processedItems records the
			// index it stands for, stepping down for downto and up otherwise. A bounded vector
			// rejects a positional choice beyond its slot count, and a downto vector rejects one
			// whose index has left the range; both give an undefined result.
			if (member == null) {
				IELParamValue rhValue = XUtils.getScopeValue(evaluateOperand(operand, evaluator,
						innerContext2, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(rhValue)
						|| DVTNumber.isNullOrUndefined(rhValue.getNumber())) {
					return IELParamValue.UNDEFINED;
				}
				DVTNumber rhs = rhValue.getNumber();
				if (unresolvedWidth < 0) {
					unresolvedWidth = rhs.width();
				}
				if (!(rhs instanceof VlogBitVector)) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				if (downto && !isUnbounded
						&& (nextIndex < scopeOffset || nextIndex > scopeEndOffset)) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				processedItems.add(nextIndex);
				nextIndex += downto ? -1 : 1;
				if (!isUnbounded && elementCounter + 1 >= inputsNo) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				elementCounter++;
				elements.set(elementCounter, (VlogBitVector) rhs);
			} else if ((member instanceof RfHidOperator)
					&& (((RfHidOperator) member).isRangeOrPartSelect() || ((RfHidOperator) member)
							.isBar())) {
				RfHidOperator operator = (RfHidOperator) member;
				// Bar-joined keys share one value, evaluated once as an element. Each key is
				// evaluated as an index and stored through assignIndexedElement, so an
				// out-of-range key throws and a repeated key makes the result undefined.
				if (operator.isBar()) {
					IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
							innerContext2, evaluationGuardian));
					if (ELUtils.isEmptyParamValue(rhsValue)
							|| DVTNumber.isNullOrUndefined(rhsValue.getNumber())
							|| !(rhsValue.getNumber() instanceof VlogBitVector)) {
						return IELParamValue.UNDEFINED;
					}
					VlogBitVector rhsStdlVector = (VlogBitVector) rhsValue.getNumber();
					if (unresolvedWidth < 0) {
						unresolvedWidth = rhsStdlVector.width();
					}
					for (IHidObject key : operator.getRHValues()) {
						IELParamValue keyValue = XUtils.getScopeValue(evaluateOperand(key, evaluator,
								innerContext1, evaluationGuardian));
						if (ELUtils.isEmptyParamValue(keyValue) || DVTNumber.isNullOrUndefined(keyValue.getNumber())) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
						boolean success = assignIndexedElement(evaluator, bounds, elements, downto, scopeOffset, scopeEndOffset, processedItems, operand, member, rhsStdlVector, keyValue.getNumber().intValue2(), evaluationGuardian.getElement(), typeElement);
						if (!success) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
					}
					continue;
				}

				if (operator.isRangeOrPartSelect()) {
					IELParamValue from = XUtils.getScopeValue(evaluateOperand(operator.getLHValue(), evaluator, innerContext1, evaluationGuardian));
					IELParamValue to = XUtils.getScopeValue(evaluateOperand(operator
							.getRHValues().get(0), evaluator, innerContext1, evaluationGuardian));
					if (ELUtils.isEmptyParamValue(from)
							|| DVTNumber.isNullOrUndefined(from.getNumber())
							|| ELUtils.isEmptyParamValue(to)
							|| DVTNumber.isNullOrUndefined(to.getNumber())) {
						return ELParamValues.ParamValueNumber.UNDEFINED;
					}
					int fromIndex = from.getIntValue();
					int toIndex = to.getIntValue();

					// A range with equal ends names one index; its value is evaluated in the index
					// context and stored through assignIndexedElement.
					if (fromIndex == toIndex) {
						// just one element
						IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
								innerContext1, evaluationGuardian));
						if (ELUtils.isEmptyParamValue(rhsValue)
								|| DVTNumber.isNullOrUndefined(rhsValue.getNumber())
								|| !(rhsValue.getNumber() instanceof VlogBitVector)) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
						boolean success = assignIndexedElement(evaluator, bounds, elements, downto, scopeOffset, scopeEndOffset, processedItems, operand, member, (VlogBitVector) rhsValue.getNumber(), fromIndex, evaluationGuardian.getElement(), typeElement);
						if (!success) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
					} else {
						// A range covering several indices is only accepted for a bounded vector,
						// and an ascending one only when both ends lie inside the bounds.
						if (isUnbounded) {
							throw new UnknownHidObjectEvaluationException(operand);
						}
						if (operator.isDirectionTo()) {
							if (fromIndex > toIndex) {
								throw new UnknownHidObjectEvaluationException(operand);
							}
							if (!isUnbounded && fromIndex < scopeOffset) {
								throw new OutOfBoundsAggregateException(
										HidUtils.isHidImplicit(member) ? operand
												: member, bounds, fromIndex);
							}
							if (!isUnbounded && toIndex > scopeEndOffset) {
								throw new OutOfBoundsAggregateException(
										HidUtils.isHidImplicit(member) ? operand
												: member, bounds, toIndex);
							}
							// A nested aggregate for an ascending range is only accepted in an
							// ascending vector and must have exactly one element per index; its
							// elements are taken from its end. For range 2 to 4 and a nested
							// aggregate of three, index 2 takes element 2, index 3 takes element
							// 1, and index 4 takes element 0.
							if (value instanceof RfHidOperator && ((RfHidOperator) value).isAggregate()) {
								if (downto) {
									throw new UnknownHidObjectEvaluationException(operand);
								}
								ListContainer<IHidObject> subContainer = ((RfHidOperator) value)
										.getRHValues();
								int expected = Math.abs(fromIndex - toIndex) + 1;
								if (subContainer.size() != expected) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
											.getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"INCOMPLETE_ARRAY_AGGREGATE: Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''",
												guardElement, guardElement.getDeclaration(),
												((RfHidOperator) operand).getOpenBoundary(),
												((RfHidOperator) operand).getCloseBoundary(), getOccurrence().getLine(),
												null, null, typeElement.getNameAndEnclosing(), expected,
												subContainer.size());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								// sub-aggregate elements are taken from the end
								int remaining = subContainer.size();
								for (int j = fromIndex; j <= toIndex; j++) {
									if (--remaining == -1) {
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(subContainer.get(remaining),
											evaluator, innerContext2, evaluationGuardian));
									if (ELUtils.isEmptyParamValue(rhsValue)
											|| DVTNumber.isNullOrUndefined(rhsValue.getNumber())
											|| !(rhsValue.getNumber() instanceof VlogBitVector)) {
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									DVTNumber rhs = rhsValue.getNumber();
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
												.getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
													getOccurrence().getLine(), null, null, j,
													typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									elements.set(j - scopeOffset, (VlogBitVector) rhs);
									processedItems.add(j);
								}
								// Every nested element must have been used: remaining is 0 here
								// when the counts match, so the pre-decrement yields -1.
								if (--remaining != -1) {
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								continue;
							}
							IELParamValue plValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
									innerContext1, evaluationGuardian));
							if (ELUtils.isEmptyParamValue(plValue)
									|| DVTNumber.isNullOrUndefined(plValue.getNumber())
									|| !(plValue.getNumber() instanceof VlogBitVector)) {
								return ELParamValues.ParamValueNumber.UNDEFINED;
							}
							VlogBitVector rhsVector = (VlogBitVector) plValue.getNumber();
							// A value whose width differs from one element is split: fromIndex
							// takes the part at the value's left bound, and each further index
							// takes the next part toward its right bound, each resolved to the
							// element shape. For a value with bounds {3, 0} over range 0 to 3,
							// index 0 takes part 3, index 1 takes part 2, and so on. A value
							// exactly one element wide is copied to every index in the range.
							if (rhsVector.width() != innerContext2.getWidth()) {
								// the value is split into elements
								int[] unresolvedBounds = rhsVector.getRangeBounds();
								int innerStep = unresolvedBounds[0] > unresolvedBounds[1] ? -1 : 1;
								int innerIndex = unresolvedBounds[0];
								for (int j = fromIndex; j <= toIndex; j++) {
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
												.getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(),
													getCloseBoundary(), getOccurrence().getLine(), null, null,
													j, typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									elements.set(downto ? scopeEndOffset - j : j - scopeOffset,
											(VlogBitVector) innerContext2.resolveNumber(rhsVector.selectPart(new XComputedSelect(null,
													ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
															BigInteger.valueOf(innerIndex)))), false, LanguageKind.VHDL)));
									processedItems.add(j);
									innerIndex += innerStep;
								}
								continue;
							}
							for (int j = fromIndex; j <= toIndex; j++) {
								if (processedItems.contains(j)) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
											.getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
												guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
												getOccurrence().getLine(), null, null, j,
												typeElement.getNameAndEnclosing());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								elements.set(downto ? scopeEndOffset - j : j - scopeOffset, rhsVector);
								processedItems.add(j);
							}
							continue;
						}
						// Descending ranges mirror the ascending case: the from end must not be
						// below the to end, both ends must lie inside the bounds, a nested
						// aggregate is only accepted in a downto vector, and indices are walked
						// from fromIndex down to toIndex.
						if (operator.isDirectionDownto()) {
							if (toIndex > fromIndex) {
								throw new UnknownHidObjectEvaluationException(operand);
							}
							if (!isUnbounded && toIndex < scopeOffset) {
								throw new OutOfBoundsAggregateException(
										HidUtils.isHidImplicit(member) ? operand
												: member, bounds, fromIndex);
							}
							if (!isUnbounded && fromIndex > scopeEndOffset) {
								throw new OutOfBoundsAggregateException(
										HidUtils.isHidImplicit(member) ? operand
												: member, bounds, toIndex);
							}
							if (value instanceof RfHidOperator && ((RfHidOperator) value).isAggregate()) {
								if (!downto) {
									throw new UnknownHidObjectEvaluationException(operand);
								}
								ListContainer<IHidObject> subContainer = ((RfHidOperator) value)
										.getRHValues();
								int expected = Math.abs(fromIndex - toIndex) + 1;
								if (subContainer.size() != expected) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
											.getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"INCOMPLETE_ARRAY_AGGREGATE: Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''",
												guardElement, guardElement.getDeclaration(),
												((RfHidOperator) operand).getOpenBoundary(),
												((RfHidOperator) operand).getCloseBoundary(), getOccurrence().getLine(),
												null, null, typeElement.getNameAndEnclosing(), expected,
												subContainer.size());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								// sub-aggregate elements are taken from the end
								int remaining = subContainer.size();
								// For range 4 downto 2 and a nested aggregate of three, index 4
								// takes element 2, index 3 takes element 1, and index 2 takes
								// element 0, each stored at slot scopeEndOffset - j.
								for (int j = fromIndex; j >= toIndex; j--) {
									if (--remaining == -1) {
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(subContainer.get(remaining),
											evaluator, innerContext2, evaluationGuardian));
									if (ELUtils.isEmptyParamValue(rhsValue)
											|| DVTNumber.isNullOrUndefined(rhsValue.getNumber())
											|| !(rhsValue.getNumber() instanceof VlogBitVector)) {
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									VlogBitVector rhs = (VlogBitVector) rhsValue.getNumber();
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
												.getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
													getOccurrence().getLine(), null, null, j,
													typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									elements.set(scopeEndOffset - j, rhs);
									processedItems.add(j);
								}
								if (--remaining != -1) {
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								continue;
							}
							IELParamValue plValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
									innerContext1, evaluationGuardian));
							if (ELUtils.isEmptyParamValue(plValue)
									|| DVTNumber.isNullOrUndefined(plValue.getNumber())
									|| !(plValue.getNumber() instanceof VlogBitVector)) {
								return ELParamValues.ParamValueNumber.UNDEFINED;
							}
							VlogBitVector rhsVector = (VlogBitVector) plValue.getNumber();
							if (rhsVector.width() != innerContext2.getWidth()) {
								// the value is split into elements
								int[] unresolvedBounds = rhsVector.getRangeBounds();
								int innerStep = unresolvedBounds[0] > unresolvedBounds[1] ? -1 : 1;
								int innerIndex = unresolvedBounds[0];
								for (int j = fromIndex; j >= toIndex; j--) {
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
												.getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(),
													getCloseBoundary(), getOccurrence().getLine(), null, null,
													j, typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									elements.set(downto ? scopeEndOffset - j : j - scopeOffset,
											(VlogBitVector) innerContext2.resolveNumber(rhsVector.selectPart(new XComputedSelect(null,
													ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
															BigInteger.valueOf(innerIndex)))), false, LanguageKind.VHDL)));
									processedItems.add(j);
									innerIndex += innerStep;
								}
								continue;
							}
							for (int j = fromIndex; j >= toIndex; j--) {
								if (processedItems.contains(j)) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
											.getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
												guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
												getOccurrence().getLine(), null, null, j,
												typeElement.getNameAndEnclosing());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								elements.set(downto ? scopeEndOffset - j : j - scopeOffset, rhsVector);
								processedItems.add(j);
							}
							continue;
						}
					}
				}
			} else if (HidUtils.isHidImplicit(member) && ((HidImplicit) member).isOthers()) {
				if (i > 0 || isUnbounded) {
					// others must be the last choice of a bounded vector
					throw new UnknownHidObjectEvaluationException(operand);
				}
				// The others value is evaluated once as an element and written to every index in
				// the range not yet recorded; since others is handled last, that is every index no
				// other choice named.
				IELParamValue rhValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
						innerContext2, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(rhValue) || DVTNumber.isNullOrUndefined(rhValue.getNumber())
						|| !(rhValue.getNumber() instanceof VlogBitVector)) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				VlogBitVector rhs = (VlogBitVector) rhValue.getNumber();
				if (unresolvedWidth < 0) {
					unresolvedWidth = rhs.width();
				}
				for (int j = scopeOffset; j <= scopeEndOffset; j++) {
					if (processedItems.contains(j)) {
						continue;
					}
					elements.set(downto ? scopeEndOffset - j : j - scopeOffset, rhs);
					processedItems.add(j);
				}
			} else {
				// A named choice evaluates its value as an element and its key as an index; for an
				// unbounded vector the element width follows the latest named value.
				IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
						innerContext2, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(rhsValue)
						|| DVTNumber.isNullOrUndefined(rhsValue.getNumber())
						|| !(rhsValue.getNumber() instanceof VlogBitVector)) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				IELParamValue keyValue = XUtils.getScopeValue(evaluateOperand(member, evaluator,
						innerContext1, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(keyValue)
						|| DVTNumber.isNullOrUndefined(keyValue.getNumber())) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				VlogBitVector rhs = (VlogBitVector) rhsValue.getNumber();
				DVTNumber key = keyValue.getNumber();
				if (isUnbounded) {
					unresolvedWidth = rhs.width();
				}
				boolean success = assignIndexedElement(evaluator, bounds, elements, downto, scopeOffset, scopeEndOffset, processedItems, operand, member, rhs, key.intValue2(), evaluationGuardian.getElement(), typeElement);
				if (!success) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
			}
		}
		// Every slot has to be covered by a recorded index. Otherwise an
		// INCOMPLETE_ARRAY_AGGREGATE error is logged when a manager, guard element and type are
		// all known, and the result is undefined. For 3 downto 0 with three positional choices, 4
		// slots against 3 indices logs expected 4, actual 3.
		if (elements.size() != processedItems.size()) {
			ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
					.getManager() : null;
			IRfNamedElement guardElement = evaluationGuardian.getElement();
			if (manager != null && guardElement != null
					&& typeElement != null) {
				manager.logDeclarationErrorWithSeverity(
						1,
						ElaborationDebugZone.SECOND_PASS,
						false,
						"INCOMPLETE_ARRAY_AGGREGATE: Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''",
						guardElement, guardElement.getDeclaration(),
						getOpenBoundary(), getCloseBoundary(), getOccurrence()
								.getLine(), null, null, typeElement
								.getNameAndEnclosing(), elements.size(),
						processedItems.size());
			}
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}

		// The lowest and highest recorded indices become the bounds of an unbounded result; with
		// no recorded index the initial extremes remain, and the result is undefined.
		int actualStart = Integer.MAX_VALUE;
		int actualEnd = Integer.MIN_VALUE;
		for (Integer processedItem : processedItems) {
			if (processedItem < actualStart) {
				actualStart = processedItem;
			}
			if (processedItem > actualEnd) {
				actualEnd = processedItem;
			}
		}
		if (actualStart == Integer.MAX_VALUE
				|| actualEnd == Integer.MIN_VALUE) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		int lbound = isUnbounded ? actualStart : bounds[0];
		int rbound = isUnbounded ? actualEnd : bounds[1];
		int[] vnBounds;
		// An unbounded result gets a fresh four-entry bounds array holding the recorded range,
		// with entry 3 set to the element width minus one and entry 2 left at 0. For indices 0 to
		// 2 and 8-bit elements that is {0, 2, 0, 7}. A bounded result copies the context vector's
		// bounds and only resets the first two entries.
		if (isUnbounded) {
			vnBounds = new int[4];
			vnBounds[0] = lbound;
			vnBounds[1] = rbound;
			vnBounds[3] = unresolvedWidth - 1; // as bit vec
		} else {
			vnBounds = Arrays.copyOf(dvtBitVector.getBounds(), dvtBitVector.getBounds().length);
			vnBounds[0] = lbound;
			vnBounds[1] = rbound;
		}
		// The slots are concatenated, using the element width, into one vector, which is then
		// resolved through the context.
		DVTNumber resolved = context.resolveNumber(VlogBitVector.concat(unresolvedWidth,
				elements, vnBounds));
		return ELParamValues.ParamValueNumber.ofNumber(resolved);
	}

	/**
	 * Evaluates an aggregate against an unpacked array context.
	 * 
	 * @return the undefined value or a value holding a DVTUnpackedArray
	 */
	private IELParamValue evaluateArrayAggregate(
			BitVectorContext context,
			ListContainer<IHidObject> container,
			IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		// Follows the bit-vector aggregate's flow, but for unpacked arrays. Elements may be any
		// DVTNumber, the bounds come from the UnpackedArrayContext, and the element context is
		// resolved from it; a missing element context throws.
		if (context.isDeferred()) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		if (!(context instanceof UnpackedArrayContext arrayContext)) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		int[] bounds = arrayContext.getBounds();
		if (bounds == null) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		BitVectorContext elementContext = arrayContext.resolveElementContext(evaluator, evaluationGuardian);
		if (elementContext == null) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		IRfNamedElement typeElement = context.getContextType();
		BitVectorContext indexContext = BitVectorContext.forElement(context.getScopeElement(), false);
		boolean downto = bounds[0] > bounds[1];
		// Both bounds at -1 mark an unbounded array, with one slot per choice and positional
		// indices counted up from 0.
		boolean isUnbounded = bounds[0] == -1 && bounds[1] == -1;
		int nelems = container.size();
		int scopeOffset = isUnbounded ? -1 : Math.min(bounds[0], bounds[1]);
		int scopeEndOffset = isUnbounded ? -1 : Math.max(bounds[0], bounds[1]);
		int inputsNo = isUnbounded ? nelems : (scopeEndOffset - scopeOffset + 1);
		// positional assignment case
		int nextIndex = isUnbounded ? 0 : (downto ? scopeEndOffset : scopeOffset);
		List<DVTNumber> elements = new ArrayList<DVTNumber>();
		for (int i = 0; i < inputsNo; i++) {
			elements.add(VlogBitVector.UNASSIGNED);
		}
		int elementCounter = -1; // 0 is the first element
		Set<Integer> processedItems = new HashSet<Integer>();
		for (int i = container.size() - 1; i >= 0; i--) {
			IHidObject operand = container.get(i);
			IHidObject member = AssociationUtils.getFormalPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
			IHidObject value = AssociationUtils.getActualPartRaw(operand, HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
			// Positional choices fill slots in order from slot 0, the left-bound element,
			// recording the index each one stands for. Overflowing a bounded array, or a downto
			// index leaving the range, gives an undefined result.
			if (member == null) {
				IELParamValue rhValue = XUtils.getScopeValue(evaluateOperand(operand, evaluator, elementContext, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(rhValue) || DVTNumber.isNullOrUndefined(rhValue.getNumber())) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				DVTNumber rhs = rhValue.getNumber();
				if (downto && !isUnbounded && (nextIndex < scopeOffset || nextIndex > scopeEndOffset)) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				processedItems.add(nextIndex);
				nextIndex += downto ? -1 : 1;
				if (!isUnbounded && elementCounter + 1 >= inputsNo) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				elementCounter++;
				elements.set(elementCounter, rhs);
			} else if ((member instanceof RfHidOperator)
					&& (((RfHidOperator) member).isRangeOrPartSelect() || ((RfHidOperator) member).isBar())) {
				RfHidOperator operator = (RfHidOperator) member;
				if (operator.isBar()) {
					IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(value, evaluator, elementContext, evaluationGuardian));
					if (ELUtils.isEmptyParamValue(rhsValue) || DVTNumber.isNullOrUndefined(rhsValue.getNumber())) {
						return ELParamValues.ParamValueNumber.UNDEFINED;
					}
					DVTNumber rhs = rhsValue.getNumber();
					for (IHidObject key : operator.getRHValues()) {
						IELParamValue keyValue = XUtils.getScopeValue(evaluateOperand(key, evaluator, indexContext, evaluationGuardian));
						if (ELUtils.isEmptyParamValue(keyValue) || DVTNumber.isNullOrUndefined(keyValue.getNumber())) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
						if (!assignIndexedElement(evaluator, bounds, elements, downto, scopeOffset, scopeEndOffset, processedItems, operand, member, rhs, keyValue.getIntValue(), evaluationGuardian.getElement(), typeElement)) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
					}
					continue;
				}
				if (operator.isRangeOrPartSelect()) {
					IELParamValue from = XUtils.getScopeValue(evaluateOperand(operator.getLHValue(), evaluator, indexContext, evaluationGuardian));
					IELParamValue to = XUtils.getScopeValue(evaluateOperand(operator.getRHValues().get(0),
							evaluator, indexContext, evaluationGuardian));
					if (ELUtils.isEmptyParamValue(from) || DVTNumber.isNullOrUndefined(from.getNumber())
							|| ELUtils.isEmptyParamValue(to) || DVTNumber.isNullOrUndefined(to.getNumber())) {
						return ELParamValues.ParamValueNumber.UNDEFINED;
					}
					int fromIndex = from.getIntValue();
					int toIndex = to.getIntValue();
					if (fromIndex == toIndex) {
						// just one element
						IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(value, evaluator, elementContext, evaluationGuardian));
						if (ELUtils.isEmptyParamValue(rhsValue) || DVTNumber.isNullOrUndefined(rhsValue.getNumber())) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
						if (!assignIndexedElement(evaluator, bounds, elements, downto, scopeOffset, scopeEndOffset, processedItems, operand, member, rhsValue.getNumber(), fromIndex,
								evaluationGuardian.getElement(), typeElement)) {
							return ELParamValues.ParamValueNumber.UNDEFINED;
						}
					} else {
						// nofDimensions, the dimension count of the array type, decides below
						// whether a nested aggregate in a range choice is one element or a list of
						// elements.
						int nofDimensions = ((IRfListType) arrayContext.getContextType()).getNofDimensions();
						if (operator.isDirectionTo()) {
							if (fromIndex > toIndex) {
								throw new UnknownHidObjectEvaluationException(operand);
							}
							if (!isUnbounded && fromIndex < scopeOffset) {
								throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member) ? operand
										: member, bounds, fromIndex);
							}
							if (!isUnbounded && toIndex > scopeEndOffset) {
								throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member) ? operand
										: member, bounds, toIndex);
							}
							// A nested aggregate counts as a single element unless its resolved
							// element is an RfListType with at least nofDimensions absolute
							// dimensions. In that case it is read as a list of elements for the
							// range, which is only accepted for one-dimensional arrays.
							boolean isSubAggregate = value instanceof RfHidOperator
									&& ((RfHidOperator) value).isAggregate();
							// a sub-aggregate that is itself one element of the array
							boolean isElementAggregate = false;
							if (isSubAggregate) {
								IRfNamedElement resolvedElement = HidUtils.getResolvedElement(value);
								isElementAggregate = !(resolvedElement instanceof RfListType
										&& nofDimensions <= ((RfListType) resolvedElement).getAbsoluteNofDimensions());
							}
							if (downto) {
								throw new UnknownHidObjectEvaluationException(operand);
							}
							if (isSubAggregate && !isElementAggregate) {
								if (nofDimensions > 1) {
									throw new UnknownHidObjectEvaluationException(operand);
								}
								ListContainer<IHidObject> subContainer = ((RfHidOperator) value).getRHValues();
								int expected = Math.abs(fromIndex - toIndex) + 1;
								if (subContainer.size() != expected) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
											? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"INCOMPLETE_ARRAY_AGGREGATE: Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''",
												guardElement, guardElement.getDeclaration(),
												((RfHidOperator) operand).getOpenBoundary(),
												((RfHidOperator) operand).getCloseBoundary(), getOccurrence().getLine(),
												null, null, typeElement.getNameAndEnclosing(), expected,
												subContainer.size());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								// sub-aggregate elements are taken from the end
								int remaining = subContainer.size();
								// Elements are taken from the end of the nested aggregate. Unlike
								// the bit-vector case, running out of elements or having some left
								// over throws OutOfBoundsAggregateException instead of returning
								// undefined.
								for (int j = fromIndex; j <= toIndex; j++) {
									if (--remaining == -1) {
										throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member)
												? operand : member, new int[] { fromIndex, fromIndex + subContainer.size() - 1 }, j);
									}
									IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(subContainer.get(remaining),
											evaluator, elementContext, evaluationGuardian));
									if (ELUtils.isEmptyParamValue(rhsValue) || DVTNumber.isNullOrUndefined(rhsValue.getNumber())) {
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									DVTNumber rhs = rhsValue.getNumber();
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
												? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
													getOccurrence().getLine(), null, null, j,
													typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									// For a bounded array inputsNo - (j - scopeOffset) - 1 equals
									// scopeEndOffset - j; with bounds 7 downto 0 and j = 5, both
									// give slot 2.
									elements.set(downto ? inputsNo - (j - scopeOffset) - 1 : j - scopeOffset, rhs);
									processedItems.add(j);
								}
								if (--remaining != -1) {
									throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(value)
											? operand : value, new int[] { fromIndex, toIndex },
											fromIndex + subContainer.size() - remaining - 1);
								}
								continue;
							}
							IELParamValue plValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
									isElementAggregate ? elementContext : indexContext, evaluationGuardian));
							if (ELUtils.isEmptyParamValue(plValue) || DVTNumber.isNullOrUndefined(plValue.getNumber())) {
								return ELParamValues.ParamValueNumber.UNDEFINED;
							}
							DVTNumber rhs = plValue.getNumber();
							// A value that is an unpacked array at the same context level is a
							// slice. Its elements are copied one per index, starting at its left
							// range bound and stepping toward its right one. For range 1 to 3 and
							// a slice with bounds {0, 2}, index 1 takes element 0, index 2 takes
							// element 1, and index 3 takes element 2.
							if (rhs instanceof DVTUnpackedArray
									&& nofDimensions == ((DVTUnpackedArray) rhs).getContextLevel()) {
								if (downto) {
									throw new UnknownHidObjectEvaluationException(operand);
								}
								// the value is an array slice, copied element by element
								DVTUnpackedArray array = (DVTUnpackedArray) rhs;
								DVTNumber[] numbers = array.getElements();
								int[] innerBounds = array.getRangeBounds();
								int innerIndex = innerBounds[0];
								int innerStep = innerBounds[0] > innerBounds[1] ? -1 : 1;
								for (int j = fromIndex; j <= toIndex; j++) {
									// The inner index is checked against the slice's own range, so
									// stepping past its end throws OutOfBoundsAggregateException.
									if (innerIndex < Math.min(innerBounds[0], innerBounds[1]) || innerIndex > Math.max(innerBounds[0], innerBounds[1])) {
										throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member)
												? operand : member, new int[] { fromIndex, fromIndex + numbers.length - 1 }, j);
									}
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
												? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(),
													getCloseBoundary(), getOccurrence().getLine(), null, null,
													j, typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									elements.set(downto ? inputsNo - (j - scopeOffset) - 1 : j - scopeOffset,
											array.selectPart(new XComputedSelect(null,
													ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
															BigInteger.valueOf(innerIndex)))), false, LanguageKind.VHDL));
									processedItems.add(j);
									innerIndex += innerStep;
								}
								continue;
							}
							// Any other value is stored unchanged at every index of the range.
							for (int j = fromIndex; j <= toIndex; j++) {
								if (processedItems.contains(j)) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
											? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
												guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
												getOccurrence().getLine(), null, null, j,
												typeElement.getNameAndEnclosing());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								elements.set(downto ? inputsNo - (j - scopeOffset) - 1 : j - scopeOffset, rhs);
								processedItems.add(j);
							}
							continue;
						}
						// The descending branch mirrors the ascending one, walking from fromIndex
						// down to toIndex and accepting nested aggregates and slices only in a
						// downto array.
						if (operator.isDirectionDownto()) {
							if (toIndex > fromIndex) {
								throw new UnknownHidObjectEvaluationException(operand);
							}
							if (!isUnbounded && toIndex < scopeOffset) {
								throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member) ? operand
										: member, bounds, fromIndex);
							}
							if (!isUnbounded && fromIndex > scopeEndOffset) {
								throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member) ? operand
										: member, bounds, toIndex);
							}
							boolean isSubAggregate = value instanceof RfHidOperator
									&& ((RfHidOperator) value).isAggregate();
							// a sub-aggregate that is itself one element of the array
							boolean isElementAggregate = false;
							if (isSubAggregate) {
								IRfNamedElement resolvedElement = HidUtils.getResolvedElement(value);
								isElementAggregate = !(resolvedElement instanceof RfListType
										&& nofDimensions <= ((RfListType) resolvedElement).getAbsoluteNofDimensions());
							}
							if (!downto) {
								throw new UnknownHidObjectEvaluationException(operand);
							}
							if (isSubAggregate && !isElementAggregate) {
								if (nofDimensions > 1) {
									throw new UnknownHidObjectEvaluationException(operand);
								}
								ListContainer<IHidObject> subContainer = ((RfHidOperator) value).getRHValues();
								int expected = Math.abs(fromIndex - toIndex) + 1;
								if (subContainer.size() != expected) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
											? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"INCOMPLETE_ARRAY_AGGREGATE: Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''",
												guardElement, guardElement.getDeclaration(),
												((RfHidOperator) operand).getOpenBoundary(),
												((RfHidOperator) operand).getCloseBoundary(), getOccurrence().getLine(),
												null, null, typeElement.getNameAndEnclosing(), expected,
												subContainer.size());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								// sub-aggregate elements are taken from the end
								int remaining = subContainer.size();
								for (int j = fromIndex; j >= toIndex; j--) {
									if (--remaining == -1) {
										throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member)
												? operand : member, new int[] { fromIndex, fromIndex - subContainer.size() + 1 }, j);
									}
									IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(subContainer.get(remaining),
											evaluator, elementContext, evaluationGuardian));
									if (ELUtils.isEmptyParamValue(rhsValue) || DVTNumber.isNullOrUndefined(rhsValue.getNumber())) {
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									DVTNumber rhs = rhsValue.getNumber();
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
												? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
													getOccurrence().getLine(), null, null, j,
													typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									elements.set(scopeEndOffset - j, rhs);
									processedItems.add(j);
								}
								if (--remaining != -1) {
									throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(value)
											? operand : value, new int[] { fromIndex, toIndex }, fromIndex - remaining - 1);
								}
								continue;
							}
							IELParamValue plValue = XUtils.getScopeValue(evaluateOperand(value, evaluator,
									isElementAggregate ? elementContext : indexContext, evaluationGuardian));
							if (ELUtils.isEmptyParamValue(plValue) || DVTNumber.isNullOrUndefined(plValue.getNumber())) {
								return ELParamValues.ParamValueNumber.UNDEFINED;
							}
							DVTNumber rhs = plValue.getNumber();
							if (rhs instanceof DVTUnpackedArray
									&& nofDimensions == ((DVTUnpackedArray) rhs).getContextLevel()) {
								if (!downto) {
									throw new UnknownHidObjectEvaluationException(operand);
								}
								// the value is an array slice, copied element by element
								DVTUnpackedArray array = (DVTUnpackedArray) rhs;
								DVTNumber[] numbers = array.getElements();
								int[] innerBounds = array.getRangeBounds();
								int innerIndex = innerBounds[0];
								int innerStep = innerBounds[0] > innerBounds[1] ? -1 : 1;
								for (int j = fromIndex; j >= toIndex; j--) {
									if (innerIndex < innerBounds[0] || innerIndex > innerBounds[1]) {
										throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(member)
												? operand : member, new int[] { fromIndex, fromIndex + numbers.length - 1 }, j);
									}
									if (processedItems.contains(j)) {
										ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
												? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
										IRfNamedElement guardElement = evaluationGuardian.getElement();
										if (manager != null && guardElement != null && typeElement != null) {
											manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
													"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
													guardElement, guardElement.getDeclaration(), getOpenBoundary(),
													getCloseBoundary(), getOccurrence().getLine(), null, null,
													j, typeElement.getNameAndEnclosing());
										}
										return ELParamValues.ParamValueNumber.UNDEFINED;
									}
									elements.set(downto ? inputsNo - (j - scopeOffset) - 1 : j - scopeOffset,
											array.selectPart(new XComputedSelect(null,
													ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
															BigInteger.valueOf(innerIndex)))), false, LanguageKind.VHDL));
									processedItems.add(j);
									innerIndex += innerStep;
								}
								continue;
							}
							for (int j = fromIndex; j >= toIndex; j--) {
								if (processedItems.contains(j)) {
									ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
											? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
									IRfNamedElement guardElement = evaluationGuardian.getElement();
									if (manager != null && guardElement != null && typeElement != null) {
										manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
												"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
												guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
												getOccurrence().getLine(), null, null, j,
												typeElement.getNameAndEnclosing());
									}
									return ELParamValues.ParamValueNumber.UNDEFINED;
								}
								elements.set(downto ? inputsNo - (j - scopeOffset) - 1 : j - scopeOffset, rhs);
								processedItems.add(j);
							}
							continue;
						}
					}
				}
			} else if (HidUtils.isHidImplicit(member) && ((HidImplicit) member).isOthers()) {
				if (i > 0 || isUnbounded) {
					// others must be the last choice of a bounded array
					throw new UnknownHidObjectEvaluationException(operand);
				}
				// The others value is evaluated once against the element context and stored at
				// every index of the range that no earlier choice recorded.
				IELParamValue rhValue = XUtils.getScopeValue(evaluateOperand(value, evaluator, elementContext, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(rhValue) || DVTNumber.isNullOrUndefined(rhValue.getNumber())) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				DVTNumber rhs = rhValue.getNumber();
				for (int j = scopeOffset; j <= scopeEndOffset; j++) {
					if (!processedItems.contains(j)) {
						elements.set(downto ? scopeEndOffset - j : j - scopeOffset, rhs);
						processedItems.add(j);
					}
				}
			} else {
				// A named choice evaluates its value in the element context and its key in the
				// index context before storing through assignIndexedElement.
				IELParamValue rhsValue = XUtils.getScopeValue(evaluateOperand(value, evaluator, elementContext, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(rhsValue) || DVTNumber.isNullOrUndefined(rhsValue.getNumber())) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				IELParamValue keyValue = XUtils.getScopeValue(evaluateOperand(member, evaluator, indexContext, evaluationGuardian));
				if (ELUtils.isEmptyParamValue(keyValue) || DVTNumber.isNullOrUndefined(keyValue.getNumber())) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				if (!assignIndexedElement(evaluator, bounds, elements, downto, scopeOffset, scopeEndOffset, processedItems, operand, member, rhsValue.getNumber(), keyValue.getNumber().intValue2(),
						evaluationGuardian.getElement(), typeElement)) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
			}
		}
		// Slots and recorded indices must match in number, as in the bit-vector case, or an
		// INCOMPLETE_ARRAY_AGGREGATE error is logged and the result is undefined.
		if (elements.size() != processedItems.size()) {
			ELManager manager = evaluator instanceof ELParamValuesHidEvaluator
					? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
			IRfNamedElement guardElement = evaluationGuardian.getElement();
			if (manager != null && guardElement != null && typeElement != null) {
				manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
						"INCOMPLETE_ARRAY_AGGREGATE: Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''",
						guardElement, guardElement.getDeclaration(), getOpenBoundary(), getCloseBoundary(),
						getOccurrence().getLine(), null, null, typeElement.getNameAndEnclosing(),
						elements.size(), processedItems.size());
			}
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		int actualStart = Integer.MAX_VALUE;
		int actualEnd = Integer.MIN_VALUE;
		for (Integer processedItem : processedItems) {
			if (processedItem < actualStart) {
				actualStart = processedItem;
			}
			if (processedItem > actualEnd) {
				actualEnd = processedItem;
			}
		}
		if (actualStart == Integer.MAX_VALUE || actualEnd == Integer.MIN_VALUE) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		int lbound = isUnbounded ? actualStart : bounds[0];
		int rbound = isUnbounded ? actualEnd : bounds[1];
		UnpackedArrayContext resultContext = arrayContext;
		// For an unbounded array of an RfComputedListType, a copy of the type with one
		// RangeDimension spanning the recorded indices is built, so the result carries concrete
		// bounds; for indices 0 to 3 the dimension runs from 0 to 3.
		if (isUnbounded && arrayContext.getContextType() instanceof RfComputedListType) {
			// an unbounded array takes its range from the aggregate
			RfComputedListType type = (RfComputedListType) arrayContext.getContextType();
			RfComputedListType boundedType = new RfComputedListType(type, type.getDataType(),
					new RfComputedListType.Dimension[] { new RfComputedListType.RangeDimension(lbound, rbound) },
					type.getBaseElementType(), type.isPacked(), type.isString());
			resultContext = new UnpackedArrayContext(boundedType, arrayContext.getScopeElement());
		}
		// The result holds the bounds and the slots in slot order, with slot 0 at the left bound.
		return ELParamValues.ParamValueNumber.ofNumber(new DVTUnpackedArray(lbound, rbound, resultContext,
				elements.toArray(DVTNumber.EMPTY_ARRAY)));
	}

	/**
	 * Stores the value at the given index of an aggregate, checking bounds and
	 * duplicate associations.
	 * 
	 * @return false if the index was already associated
	 */
	private <T extends DVTNumber> boolean assignIndexedElement(IHidEvaluator evaluator,
			int[] bounds, List<T> elements, boolean downto,
			int scopeOffset, int scopeEndOffset, Set<Integer> processedItems,
			IHidObject fallback, IHidObject subMember, T rhs,
			int from, IRfNamedElement elementForLogging, IRfNamedElement scopeElement) {
		// Unboundedness is recognized from both offsets being -1, the values the callers pass for
		// unbounded aggregates. A bounded index outside the offsets throws
		// OutOfBoundsAggregateException, naming the choice's member, or the whole choice when the
		// member is implicit.
		boolean isUnbounded = scopeOffset == -1 && scopeEndOffset == -1;
		if (!isUnbounded
				&& (from < scopeOffset || from > scopeEndOffset)) {
			throw new OutOfBoundsAggregateException(
					HidUtils.isHidImplicit(subMember) ? fallback : subMember, bounds, from);

		}
		// A repeated index is logged as DUPLICATE_ARRAY_ASSOCIATION only when a manager, a logging
		// element and a type are all known, but false is returned either way.
		if (processedItems.contains(from)) {
			ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator)
					.getManager() : null;
			IRfNamedElement guardElement = elementForLogging;
			if (manager != null && guardElement != null
					&& scopeElement != null) {
				manager.logDeclarationErrorWithSeverity(
						1,
						ElaborationDebugZone.SECOND_PASS,
						false,
						"DUPLICATE_ARRAY_ASSOCIATION: Index ''{0}'' of ''{1}'' is associated more than once",
						guardElement, guardElement.getDeclaration(),
						getOpenBoundary(), getCloseBoundary(), getOccurrence()
								.getLine(), null, null, from, scopeElement
								.getNameAndEnclosing());
			}
			return false;
		}
		processedItems.add(from);
		// Without bounds, the value goes into the first slot still holding the UNASSIGNED marker,
		// compared by identity, so arrival order rather than the index decides the slot. True is
		// returned even when no such slot is left.
		if (isUnbounded) {
			// unbounded: fill the first unassigned slot
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i) == VlogBitVector.UNASSIGNED) {
					elements.set(i, rhs);
					break;
				}
			}
			return true;
		}
		// Bounded slots put the left bound at slot 0: for 0 to 7, index 3 goes to slot 3; for 7
		// downto 0, index 3 goes to slot 7 - 3 = 4.
		elements
				.set((downto) ? (scopeEndOffset - from)
						: (from - scopeOffset), rhs);
		return true;
	}

	@Override
	public boolean isVhdlEventControl() {
		// Only the EVENT_CONTROL_OR operator type counts; evaluate checks this to decide whether a
		// variadic aggregate whose context did not lead to a result runs as an event control or
		// throws.
		if (operatorType == IHidOperatorConstants.OperatorType.EVENT_CONTROL_OR.id) {
			return true;
		}
		return false;
	}

}
