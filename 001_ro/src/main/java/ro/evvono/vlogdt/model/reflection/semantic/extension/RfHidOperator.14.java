package ro.evvono.vlogdt.model.reflection.semantic.extension;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XWaitControlEvalScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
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
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * Extends {@link HidOperator} and implements {@link IRfHidOperatorLayer}.
 */
public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

	/**
	 * Macro zone description
	 */
	private VlogMacroZone macroZone;

	/**
	 * Build the bit vector value of an aggregate expression
	 * 
	 * @param bitVectorContext
	 * @param vList
	 * @param evaluator
	 * @param evaluationGuardian
	 * @return null if the bit vector cannot be built, otherwise the resulting bit vector value
	 */
	private IELParamValue buildBitVectorValue(BitVectorContext bitVectorContext, ListContainer<IHidObject> vList, IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluationGuardian) {

		DVTNumber vBitVectorParamValue = (DVTNumber) bitVectorContext.o();
		if (!(vBitVectorParamValue instanceof VlogBitVector))
			return null;
		VlogBitVector vBitVector = (VlogBitVector) vBitVectorParamValue;
		int elementsNb = vList.size();
		// Without declared bounds the aggregate is treated as an ascending range over its element
		// count, e.g. 4 elements give [0:3] and bitNumber 4.
		int rightIndice[] = vBitVector.w() != null ? vBitVector.w() : new int[] { 0, elementsNb - 1 };
		int bitNumber = Math.abs(rightIndice[0] - rightIndice[1]) + 1;
		int vLogState = vBitVector.x();
		// Two contexts are built: the right-hand one carries only the target of the outer context,
		// while the left-hand one is sized by the element value type so each element is evaluated
		// as a single slot.
		BitVectorContext rhvBitVectorContext = BitVectorContext.a(bitVectorContext.g(), false);
		List<VlogBitVector> vBitList = new ArrayList<>();
		VlogBitVector valueToSet = vBitVector.t();
		if (valueToSet == null)
			return null;
		BitVectorContext lhvBitVectorContext = BitVectorContext.a(valueToSet, bitVectorContext.l(), bitVectorContext.g());

		// The replication form is recognised only by exactly three entries with a replication
		// marker in the middle; any other three-element list falls through to the other branches.
		if (vList.size() == 3 && vList.get(1) instanceof RfHidImplicit && ((RfHidImplicit) vList.get(1)).isConcatenationReplication()) {
			// we have the form: {2{1'b1}} = "[expression]{[operator] [expression]}"
			ELParamValueScope rhvElParamValueScope = evaluateOperand(vList.get(0), evaluator, lhvBitVectorContext, evaluationGuardian);
			// In the replication branch an unknown operand yields the unknown number value instead
			// of null, unlike the other branches.
			if (ELUtils.a(rhvElParamValueScope) || DVTNumber.l(rhvElParamValueScope.a()))
				return ELParamValues.ParamValueNumber.e;
			DVTNumber rhvElValue = rhvElParamValueScope.a();
			if (!(rhvElValue instanceof VlogBitVector))
				return ELParamValues.ParamValueNumber.e;
			// The count is evaluated in the right-hand context, so it is sized independently of
			// the element width.
			ELParamValueScope lhvElParamValueScope = evaluateOperand(vList.get(2), evaluator, rhvBitVectorContext, evaluationGuardian);
			if (ELUtils.a(lhvElParamValueScope) || DVTNumber.l(lhvElParamValueScope.a()))
				return ELParamValues.ParamValueNumber.e;
			DVTNumber lhvElValue = lhvElParamValueScope.a();
			if (!(rhvElValue instanceof VlogBitVector))
				throw new UnknownHidObjectEvaluationException(this);
			// The replicated value is added once per count, so a count of 3 yields three
			// references to the same element in the list.
			for (int i = 0; i < lhvElValue.d(); i++)
				vBitList.add((VlogBitVector) rhvElValue);
		} else if (isNonAssociationAggregate(vList)) { // align-to-right
			// Elements are visited from last to first so the list is filled from the least
			// significant position, which is the align-to-right order.
			for (int i = elementsNb - 1; i >= 0; i--) {
				ELParamValueScope vELParamValueScope = evaluateOperand(vList.get(i), evaluator, lhvBitVectorContext, evaluationGuardian);
				if (ELUtils.a(vELParamValueScope) || DVTNumber.l(vELParamValueScope.a()))
					return null;
				DVTNumber vElValue = vELParamValueScope.a();
				if (!(vElValue instanceof VlogBitVector))
					return null;
				vBitList.add((VlogBitVector) vElValue);
			}

			// When the context does not relax sizing, the element count must equal the declared
			// width; e.g. a [3:0] target needs exactly 4 elements.
			if (bitVectorContext.u() == false && vBitList.size() != Math.abs(rightIndice[0] - rightIndice[1]) + 1)
				throw new UnknownHidObjectEvaluationException(this);
		} else {
			// Keyed form: bounds are normalised so lowIndice <= highIndice whatever the declared
			// direction.
			int lowIndice = Math.min(rightIndice[0], rightIndice[1]);
			int highIndice = Math.max(rightIndice[0], rightIndice[1]);
			int maxIndice = highIndice - lowIndice + 1;

			// Every slot starts as the placeholder so that slots not set by a key can later be
			// recognised and filled by the default entry.
			for (int i = 0; i < maxIndice; i++)
				vBitList.add(VlogBitVector.y);

			RfHidOperator rfHidOperatorOthers = null;
			// Every entry in this form must be an operator of this class; the cast fails
			// otherwise.
			for (int i = elementsNb - 1; i >= 0; i--) {
				RfHidOperator rfHidOperator = (RfHidOperator) vList.get(i);
				IHidObject rfLHHidObject = ((IHidOperator) rfHidOperator).getLHValue();
				// The default entry is only remembered here and applied after all keyed entries,
				// so explicit keys always win over it regardless of their order.
				if (rfLHHidObject instanceof IHidImplicit && ((IHidImplicit) rfLHHidObject).isOthers()) {
					rfHidOperatorOthers = rfHidOperator;
					continue;
				}

				ELParamValueScope vELParamValueScope = evaluateOperand(rfLHHidObject, evaluator, rhvBitVectorContext, evaluationGuardian);
				if (ELUtils.a(vELParamValueScope) || DVTNumber.l(vELParamValueScope.a()))
					throw new UnknownHidObjectEvaluationException(this);
				DVTNumber vElValue = vELParamValueScope.a();
				if (vElValue == null)
					throw new UnknownHidObjectEvaluationException(this);

				// The key is an absolute index in the declared range; e.g. in [7:4] a key of 3 or
				// 8 is rejected.
				int bValueIndice = vElValue.d();
				if (bValueIndice < lowIndice || bValueIndice > highIndice) {
					throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(rfLHHidObject) ? rfHidOperator : rfLHHidObject, rightIndice, bValueIndice);
				}
				// For an ascending range like [4:7], key 5 maps to slot 1.
				int vValue = bValueIndice - lowIndice;
				// descending range: count the position from the other end
				if (rightIndice[0] == highIndice)
					vValue = bitNumber - 1 - vValue;

				// Guards the slot index after the reversal, before it is used with the list.
				if (vValue < 0 || vValue >= maxIndice) {
					throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(rfLHHidObject) ? rfHidOperator : rfLHHidObject, rightIndice, vValue);
				}

				// Only the first right-hand value of each keyed entry is used.
				ELParamValueScope rhvValue = evaluateOperand(rfHidOperator.rhValues.get(0), evaluator, lhvBitVectorContext, evaluationGuardian);
				if (ELUtils.a(rhvValue) || DVTNumber.l(rhvValue.a()))
					return null;
				DVTNumber bValue = rhvValue.a();
				if (!(bValue instanceof VlogBitVector))
					return null;
				// A repeated key overwrites the slot set earlier in this loop.
				vBitList.set(vValue, (VlogBitVector) bValue);
			}

			if (rfHidOperatorOthers != null) {
				ELParamValueScope rhvOthersElParamValueScope = evaluateOperand(rfHidOperatorOthers.rhValues.get(0), evaluator, rhvBitVectorContext,
						evaluationGuardian);
				if (ELUtils.a(rhvOthersElParamValueScope) || DVTNumber.l(rhvOthersElParamValueScope.a()))
					return null;
				DVTNumber rhvOthersdElValue = rhvOthersElParamValueScope.a();
				if (!(rhvOthersdElValue instanceof VlogBitVector))
					return null;
				// Only slots still holding the placeholder take the default value, converted to
				// the element context.
				for (int i = 0; i < maxIndice; i++) {
					if (vBitList.get(i) == VlogBitVector.y) {
						VlogBitVector bitVector = VlogBitVector.a(lhvBitVectorContext, (VlogBitVector) rhvOthersdElValue);
						if (bitVector == null)
							throw new UnknownHidObjectEvaluationException(this);
						else
							vBitList.set(i, bitVector);
					}
				}
			} else if (elementsNb != Math.abs(rightIndice[1] - rightIndice[0]) + 1) {
				throw new UnknownHidObjectEvaluationException(this);
			}
		}

		// The collected slots are joined with the original state flag and wrapped in the caller's
		// context.
		return ELParamValues.ParamValueNumber.a(bitVectorContext.a((DVTNumber) VlogBitVector.a(vLogState, vBitList, null)));
	}

	/**
	 * Get the size of an aggregate expression.
	 */
	public IELParamValue getAssignmentPatternSize(ListContainer<IHidObject> vList, IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian,
			IRfNamedElement refParent) {
		int vListSize = vList.size();
		BitVectorContext bitVectorContext = BitVectorContext.a(refParent, false);
		// When evaluating only for size, errors are routed through a range-zone guardian instead
		// of the caller's guardian.
		IHidEvaluationGuardian guardianLogAdapter = evaluationGuardian.isEvaluateForSize() ? ELUtils.a(ELConstants.EvalExceptionZone.RANGE, refParent, null, false,
				evaluator.getManager()) : evaluationGuardian;

		if (vList.size() == 3 && vList.get(1) instanceof RfHidImplicit && ((RfHidImplicit) vList.get(1)).isConcatenationReplication()) {
			// we have the form: {2{1'b1}} = "[expression]{[operator] [expression]}"

			// evaluate lhv
			ELParamValueScope vELParamValueScope0 = evaluateOperand(vList.get(0), evaluator, bitVectorContext, guardianLogAdapter);
			if (ELUtils.a(vELParamValueScope0) || DVTNumber.l(vELParamValueScope0.a()))
				return IELParamValue.e;

			// evaluate rhv
			ELParamValueScope vELParamValueScope2 = evaluateOperand(vList.get(2), evaluator, bitVectorContext, guardianLogAdapter);
			if (ELUtils.a(vELParamValueScope2) || DVTNumber.l(vELParamValueScope2.a()))
				return IELParamValue.e;

			// Build the resulting bit vector with length equal to the lhv size multiplied by the rhv value
			DVTNumber vElValue0 = vELParamValueScope0.a();
			DVTNumber vElValue2 = vELParamValueScope2.a();
			// Width is the element width times the count, e.g. an 8-bit element replicated 4 times
			// gives [31:0]; signedness follows the element.
			return ELParamValues.ParamValueNumber.a(VlogBitVector.a(false, vElValue0.k() * vElValue2.d() - 1, 0, null, vElValue0.g()));
		} else if (isNonAssociationAggregate(vList)) { // align-to-right
			// compute the sum of all bitVector sizes from align-to-right
			int totalSize = 0;
			// The result is signed if any element is signed.
			boolean isSigned = false;
			for (int i = vListSize - 1; i >= 0; i--) {
				ELParamValueScope vELParamValueScope = evaluateOperand(vList.get(i), evaluator, bitVectorContext, guardianLogAdapter);
				if (ELUtils.a(vELParamValueScope) || DVTNumber.l(vELParamValueScope.a()))
					return null;
				DVTNumber vElValue = vELParamValueScope.a();
				isSigned |= vElValue.g();
				// Widths are summed, e.g. elements of 8, 4 and 1 bits give [12:0].
				totalSize += vElValue.k();
			}

			// Build a bit vector with range [totalSize-1:0]
			return ELParamValues.ParamValueNumber.a(VlogBitVector.a(false, totalSize - 1, 0, null, isSigned));
		} else {
			// we have the form: "[rhv] {[operator] [lhv]}"
			boolean isSigned = false;
			int totalSize = 0;
			// for each operator, get the size of the resulting expression and update the total
			for (int i = vListSize - 1; i >= 0; i--) {
				RfHidOperator rfHidOperator = (RfHidOperator) vList.get(i);
				IHidObject vLHHidObjectReference = rfHidOperator.getLHValue();
				// A default entry makes the size undeterminable from the pattern alone, so the
				// unknown value is returned.
				if (vLHHidObjectReference instanceof IHidImplicit && ((IHidImplicit) vLHHidObjectReference).isOthers()) // ex: '{default:expr}
					return IELParamValue.e;

				// A named key also makes the size unknown here; only index keys are summed.
				if (vLHHidObjectReference instanceof Hid)
					return IELParamValue.e;
				// Evaluate the rhv to get its size
				ELParamValueScope vELParamValueScope1 = evaluateOperand(rfHidOperator.rhValues.get(0), evaluator, bitVectorContext, guardianLogAdapter);
				if (ELUtils.a(vELParamValueScope1) || DVTNumber.l(vELParamValueScope1.a()))
					return null;
				DVTNumber vElValue1 = vELParamValueScope1.a();
				if (!(vElValue1 instanceof VlogBitVector))
					return null;
				isSigned |= vElValue1.g();
				// Each keyed value contributes its own width; keys themselves are not checked
				// against any range.
				totalSize += vElValue1.k();
			}
			// Build a bit vector with range [totalSize-1:0]
			return ELParamValues.ParamValueNumber.a(VlogBitVector.a(false, totalSize - 1, 0, null, isSigned));
		}
	}

	/**
	 * true if this is an aggregate that executes by align-to-right algorithm: ie {[expr1], [exprN]}<br>
	 * false if this is an aggregate that has special association like '{<assoc1>:<value1> [, <assoc 2>:<value 2>] }
	 * 
	 * @param vList
	 * @return true if it is like {expr, expr,expr} and false for {value:value} etc.
	 */
	private boolean isNonAssociationAggregate(ListContainer<IHidObject> vList) {
		// Only the first entry is inspected, so a pattern mixing keyed and positional entries is
		// classified by its first one; an empty list fails here.
		IHidObject hidObject = vList.get(0);
		if (hidObject instanceof RfHidOperator && ((RfHidOperator) hidObject).isAssociation())
			return false; // ie. 1 : 1'b1
		return true; // ie.1'b1 , 1'b0
	}

	@Override
	public boolean isVlogDelayControlStatement() {
		return isPound();
	}

	@Override
	public boolean isIffExpression() {
		if (117 == getOperatorType())
			return true;
		return false;
	}

	@Override
	public boolean isVlogEventControl() {
		if (495 == getOperatorType())
			return true;
		return false;
	}

	@Override
	public boolean isVlogEventTrigger() {
		if (534 == getOperatorType() || 536 == getOperatorType())
			return true;
		return false;
	}

	private ELParamValueScope yieldThread(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		// Threads are only yielded by the interpreter; other evaluators get the neutral result.
		if (!evaluator.isInterpreter())
			return ELParamValueScope.b;
		ELParamValueScope eELParamValueScope = evaluateOperand(lhValue, evaluator, null, evaluationGuardian);
		if (ELUtils.a(eELParamValueScope))
			return ELParamValueScope.b;
		DVTNumber enumLiteral = eELParamValueScope.a();
		if (DVTNumber.l(enumLiteral))
			return ELParamValueScope.b;
		// The evaluator is cast to a value holder, so it must implement that type when
		// interpreting.
		evaluationGuardian.callbackYieldThread(XUtils.a(enumLiteral.a(), (XValueHolder) evaluator));
		return ELParamValueScope.b;
	}

	private ELParamValueScope disableFork(IHidEvaluationGuardian evaluationGuardian) {
		evaluationGuardian.callbackDisableFork();
		return ELParamValueScope.b;
	}

	private ELParamValueScope disable(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		evaluationGuardian.callbackDisable((IHid) lhValue, evaluator);
		return ELParamValueScope.b;
	}

	private ELParamValueScope waitEventControl(IHidEvaluator evaluator, IRfNamedElement contextRfElement, IHidEvaluationGuardian evaluationGuardian) {
		// Waiting is skipped outside the interpreter and in static lint mode, since there is no
		// thread to suspend.
		if (!evaluator.isInterpreter() || evaluationGuardian.isLinterStaticAnalysisMode())
			return ELParamValueScope.b;

		// Edge controls inside an action block without the sensitivity-list qualifier may be
		// rewritten by the block; the rewritten operator is then processed by this same method.
		if (!hasQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER) && contextRfElement instanceof RfActionBlock && XUtils.b((IHidObject) this)) {
			// Transform the edge control operator
			HidOperator iHidOp = ((RfActionBlock) contextRfElement).xTransformEdgeControlOperator(this, evaluator, evaluationGuardian);
			if (iHidOp != null) {
				return ((RfHidOperator) iHidOp).waitEventControl(evaluator, contextRfElement, evaluationGuardian); // recursive call to this method
			}
		}

		ListContainer<IHidObject> eventControlComponents = getEventControls(evaluationGuardian);
		XThread activeThread = evaluationGuardian.getActiveThread();
		// A wait on a single clocking block uses a dedicated scope that waits on that block's
		// clock event.
		if (eventControlComponents != null && eventControlComponents.size() == 1 && HidUtils.isHid(eventControlComponents.get(0))
				&& ((Hid) eventControlComponents.get(0)).xGetElement(evaluator, evaluationGuardian) instanceof RfClockingBlock) {
			XEvalScope evalScope = new XWaitControlEvalScope.XWaitCbControlEvalScope(this, (Hid) eventControlComponents.get(0), evaluator, null,
					evaluationGuardian);
			evaluationGuardian.startEvalScope(evalScope);

			return evalScope.a(activeThread);
		}
		XEvalScope evalScope = new XEventControlEvalScope(this, evaluator, null, evaluationGuardian);
		evaluationGuardian.startEvalScope(evalScope);

		return evalScope.a(activeThread);
	}

	private ELParamValueScope waitFork(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		if (!evaluator.isInterpreter() || evaluationGuardian.isLinterStaticAnalysisMode())
			return ELParamValueScope.b;
		// A "wait fork" is delegated to the guardian instead of opening a wait scope.
		if (HidUtils.isHidImplicit(lhValue) && "fork".equals(((IHidImplicit) lhValue).getName())) {
			evaluationGuardian.callbackWaitFork();
			return ELParamValueScope.b;
		}

		XEvalScope evalScope = new XWaitControlEvalScope(this, evaluator, null, evaluationGuardian);
		evaluationGuardian.startEvalScope(evalScope);

		return evalScope.a(evaluationGuardian.getActiveThread());
	}

	@SuppressWarnings("unchecked")
	public ListContainer<IHidObject> getEventControls(IHidEvaluationGuardian evaluationGuardian) {
		// A single hierarchical name or access is returned as the list itself; the casts assume
		// those types are list containers.
		if (HidUtils.isHid(lhValue))
			return (ListContainer<IHidObject>) (ListContainer<?>) lhValue;
		if (HidUtils.isHidAccess(lhValue))
			return (ListContainer<IHidObject>) (ListContainer<?>) lhValue;
		else if (XUtils.a(lhValue))
			throw new UnsupportedOperationException();
		else if (HidUtils.isOperator(lhValue))
			return ((IHidOperator) lhValue).getRHValues();
		else {
			// Returns null after logging, so callers must check for null.
			evaluationGuardian.logError("Fail to evaluate event control '" + lhValue + "'");
			return null;
		}
	}

	/**
	 * Get the event controls of a clocking block
	 * 
	 * @param rfClockingBlock
	 * @param evaluationGuardian
	 */
	private ListContainer<IHidObject> getClockingEventControls(RfClockingBlock rfClockingBlock, IHidEvaluationGuardian evaluationGuardian) {
		HidOperator eventControlHidOperator = rfClockingBlock.xGetEventControl(evaluationGuardian);
		if (eventControlHidOperator == null)
			return null;
		return ((RfHidOperator) eventControlHidOperator).getEventControls(evaluationGuardian);
	}

	/**
	 * Get the event controll kind for an event/wait/disable expression: ie: posedge clk
	 */
	@Override
	public IHidOperator.XEventControlKind xEventKind() {
		// Any other operator, including plain names, is treated as a value change.
		switch (operatorType) {
			case 169:
				return IHidOperator.XEventControlKind.POSEDGE;
			case 73:
				return IHidOperator.XEventControlKind.EDGE;
			case 151:
				return IHidOperator.XEventControlKind.NEGEDGE;
			default:
				return IHidOperator.XEventControlKind.CHANGE;
		}
	}

	@Override
	public List<IHidOperator.XEventControl> xEventControls(IHidEvaluationGuardian evaluationGuardian) {
		ListContainer<IHidObject> eventControls = getEventControls(evaluationGuardian);
		// Null and empty control lists are both reported as null.
		if (eventControls == null || eventControls.isEmpty())
			return null;
		return buildEventControls(eventControls, null, null, evaluationGuardian);
	}

	/**
	 * Get a list of event controls when having clocking blocks
	 * 
	 * @param eventControls
	 * @param controlIffExpr
	 * @param controlCbAccess
	 * 
	 * @param evaluationGuardian
	 */
	private List<IHidOperator.XEventControl> buildEventControls(ListContainer<IHidObject> eventControls, IHidObject controlIffExpr,
			HidAccess controlCbAccess, IHidEvaluationGuardian evaluationGuardian) {
		List<IHidOperator.XEventControl> xEventControls = new ArrayList<>(eventControls.size());
		for (IHidObject eventControlComponent : eventControls) {
			// ie: posedge clk iff (enable)
			IHidObject iffExpr = controlIffExpr;
			boolean isIffExpression = HidUtils.isOperator(eventControlComponent);
			// For an "iff" operator the condition is split off and the guarded event becomes the
			// component.
			if (isIffExpression && 117 == ((HidOperator) eventControlComponent).getOperatorType()) {
				// the rhv is the expression that if true then the control will be applied
				iffExpr = (IHidObject) ((HidOperator) eventControlComponent).getRHValues().get(0);
				eventControlComponent = ((HidOperator) eventControlComponent).getLHValue();
				isIffExpression = HidUtils.isOperator(eventControlComponent);
			}

			// A clocking block reference is expanded into that block's own event controls,
			// carrying the current iff condition and the access used to reach the block.
			if (HidUtils.isHid(eventControlComponent) && ((Hid) eventControlComponent).getElement() instanceof RfClockingBlock) {
				// add event controls from clocking block
				xEventControls.addAll(buildEventControls(getClockingEventControls((RfClockingBlock) ((Hid) eventControlComponent).getElement(), evaluationGuardian),
						iffExpr, ((Hid) eventControlComponent).getParentAccess(), evaluationGuardian));
				continue;
			}
			// The kind is taken before unwrapping, because it comes from the edge operator itself.
			IHidOperator.XEventControlKind xEventKind = eventControlComponent.xEventKind();
			// get the lhv, when having operator like: iff, posedge etc.
			if (isIffExpression)
				eventControlComponent = ((HidOperator) eventControlComponent).getLHValue();

			xEventControls.add(new IHidOperator.XEventControl(eventControlComponent, xEventKind, controlCbAccess, iffExpr));
		}
		return xEventControls;
	}

	/**
	 * Get a list of event control values
	 * 
	 * @param eventControls
	 * @param evaluator
	 * @param bitVectorContext
	 * @param evaluationGuardian
	 */
	@Override
	public List<IHidOperator.XEventControlValue> xEventControlValues(List<IHidOperator.XEventControl> eventControls, IHidEvaluator evaluator,
			BitVectorContext bitVectorContext, IHidEvaluationGuardian evaluationGuardian) {
		// evaluate the event controls
		if (eventControls == null || eventControls.isEmpty())
			return null;
		List<IHidOperator.XEventControlValue> xEventControlValues = new ArrayList<IHidOperator.XEventControlValue>(eventControls.size());
		IHidEvaluator evalInstance = null;
		HidAccess moredCbAccess = null;
		for (IHidOperator.XEventControl xEventControl : eventControls) {
			IHidObject xHidObject = xEventControl.hidObject;
			IHidObject iffExpr = xEventControl.iffCondOperator;

			IHidOperator.XEventControlKind xEventControlKind = xEventControl.eventKind;
			HidAccess currentCbAccess = xEventControl.cbAccessEval;
			// first evaluate the iff expression
			boolean assess = true;
			if (iffExpr != null) {
				ELParamValueScope elParamValueScope = ELUtils.a(iffExpr, evaluator, bitVectorContext, evaluationGuardian);
				if (ELUtils.a(elParamValueScope))
					evaluationGuardian.logError("Fail to evaluate event control expression (id: 0039)");
				// A failed or false condition makes the control inactive, but its value is still
				// evaluated.
				if (ELUtils.a(XUtils.a(elParamValueScope)))
					assess = false;
			}
			// get the instance to evaluate
			if (currentCbAccess != null && currentCbAccess != moredCbAccess) {
				ELParamValueScope elParamValueScope = ELUtils.a(currentCbAccess, evaluator, bitVectorContext, evaluationGuardian);
				evalInstance = XUtils.a(elParamValueScope);
				moredCbAccess = currentCbAccess;
			} else if (currentCbAccess == null) {
				evalInstance = evaluator;
			}
			// get the event control value in another instance
			ELParamValueScope elParamValueScope = ELUtils.a(xHidObject, evalInstance, bitVectorContext, evaluationGuardian);
			if (ELUtils.a(elParamValueScope))
				evaluationGuardian.logError("Fail to evaluate event control expression (id: 0040)");
			xEventControlValues.add(new IHidOperator.XEventControlValue(xHidObject, elParamValueScope, assess, xEventControlKind));
		}
		return xEventControlValues;
	}

	/**
	 * Get the variable assigned by this operator: ex: "a=1"--> "a"
	 */
	@Override
	public IHidObject xGetAssignmentLHS() {
		return getLHValue();
	}

	/**
	 * @return Port connection in HID Operator format: .AA(BB) ==> AA <= BB or BB <= AA, depending on the driving side
	 */
	@Override
	public String toString() {
		boolean isPConn = hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
		IHidObject assignLHS = getLHValue();
		if (isPConn && HidUtils.isHid(assignLHS)) {
			IHidObject assignRHS = getFirstRHValue();
			// The arrow direction follows which side drives the port; for inout ports the
			// qualifier picks the side.
			if (XUtils.c((IHid) assignLHS, assignRHS)
					|| XUtils.a((IHid) assignLHS, assignRHS) && hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER))
				return assignRHS.toString() + " <= " + getLHValue().toString();
			if (XUtils.b((IHid) assignLHS, assignRHS)
					|| XUtils.a((IHid) assignLHS, assignRHS) && !hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER))
				return getLHValue().toString() + " <= " + assignRHS.toString();
		}
		// Non-port connections, or ones whose direction cannot be determined, use the generic
		// form.
		return super.toString();
	}

	@Override
	public boolean isNullTest(IHidObject controlObj) {
		if (getOperatorType() != 481)
			return false;
		if (getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR)
			return false;
		// Only binary comparisons with exactly one right-hand operand are recognised, with null on
		// either side.
		if (rhValues != null && rhValues.size() == 1) {
			// checks null == condition
			if (isNullLiteral(rhValues.get(0)) && controlObj.equals(lhValue))
				return true;
			// checks condition == null
			if (isNullLiteral(lhValue) && controlObj.equals(rhValues.get(0)))
				return true;
		}
		return false;
	}

	@Override
	public boolean isNotNullTest(IHidObject controlObj) {
		if (getOperatorType() != 482)
			return false;
		if (getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR)
			return false;
		if (rhValues != null && rhValues.size() == 1) {
			// checks null != otherObj sequence
			if (isNullLiteral(rhValues.get(0)) && controlObj.equals(lhValue))
				return true;
			// checks otherObj != null sequence
			if (isNullLiteral(lhValue) && controlObj.equals(rhValues.get(0)))
				return true;
		}
		return false;
	}

	private boolean isNullLiteral(IHidObject hidObject) {
		// A null literal is recognised only by an implicit element named "null".
		if (hidObject instanceof RfHidImplicit && "null".equals(((RfHidImplicit) hidObject).getName()))
			return true;
		return false;
	}

	@Override
	public IHidBuilders getHidBuilders() {
		return STransformer.BUILDERS;
	}

	public VlogMacroZone getMacroZone() {
		return macroZone;
	}
	
}
