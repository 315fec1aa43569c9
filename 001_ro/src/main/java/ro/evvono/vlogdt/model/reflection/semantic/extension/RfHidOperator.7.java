package ro.evvono.vlogdt.model.reflection.semantic.extension;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XBitVectorContext;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

	protected ELParamValueScope evaluateAssignment(IHidEvaluator evaluator, boolean reevaluation, BitVectorContext contextCtor, IRfNamedElement element, IHidEvaluationGuardian guardian) {
		try {
			guardian.setAssignment(true);
			BitVectorContext assignCtor = obtainBitVectorContext(contextCtor, element, false);

			IHidObject rhsHid = this.rhValues.get(0);

			XValueHolderFactory vhFactory = guardian.getFactory();
			
			//nonblocking clocking block value assignment
			boolean valueSource = isValueSource(rhsHid);
			boolean interpreter = evaluator.isInterpreter();
			if (interpreter && valueSource){
				ParserPath path = vhFactory.getParserPath();
				// A clocking-block source is sampled in the re-NBA region rather than now, so the
				// right-hand side is re-evaluated inside the callback with a fresh guardian copy;
				// the caller gets SCHEDULED instead of a value.
				guardian.callbackDelayedAssign(XUtils.ASSIGN_DELAY, XSimRegion.XRegionKind.ReNBA, () -> {
					vhFactory.setParserPath(path);
					vhFactory.setLine(line);
					ELParamValueScope scope = evaluateRHValue(evaluator, assignCtor, guardian.copy());
					final IHidEvaluator vh = XUtils.getEvaluator(scope);
					String varName = XUtils.getHidName((IHid)rhsHid);
					// Outside linter mode the delayed assignment is dropped when the clocking
					// holder has no record of the sampled signal name, so nothing is written for
					// an undriven clocking signal.
					if (!guardian.isLinterStaticAnalysisMode() && vh instanceof XInstValueHolder.XClockingValueHolder && !(((XInstValueHolder.XClockingValueHolder)vh).hasSignal(varName))){
						return;
					}
					IELParamValue rhv = XUtils.getValue(scope);
					evaluateAsLHValue(this.lhValue, evaluator, null, guardian.copy()).assign(this, rhv, 1, evaluator, lhValue, guardian.copy());
				}
				);
				return ELParamValueScope.SCHEDULED;
			}

			// The LHS flag is set only while the left side is evaluated and restored in finally,
			// so the right side is evaluated with the caller's setting even when evaluation
			// throws.
			boolean restore = guardian.setLHS(true);
			ELParamValueScope lhsScope;
			try {
				lhsScope = evaluateAsLHValue(this.lhValue, evaluator, assignCtor, guardian);
				if (ELUtils.isInvalidScope(lhsScope)) {
					return ELParamValueScope.INVALID;
				}
			} finally {
				guardian.setLHS(restore);
			}

			// A procedural continuous assign is recorded as an override on a shallow copy whose
			// qualifier is swapped to the processed form, so re-running the copy takes the
			// ordinary path and does not register itself again.
			if (this.hasQualifier(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER) && (evaluator instanceof XValueHolder)) {
				XInstValueHolder overridedh = ((XValueHolder) evaluator).getInstValueHolder();
				HidOperator clmp = this.shallowCopy();
				clmp.removeQualifier(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER);
				clmp.addQualifier(HidQualifierCache.IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
				vhFactory.addProceduralAssignOverride(new XInstValueHolder.XEvalOverrideHidOperator((XValueHolder) evaluator, clmp, overridedh != null ? overridedh.getParserPath() : null));
			}
			BitVectorContext ctor = null;
			// A stream concatenation target keeps the assignment context, because its width comes
			// from the stream rather than from the left-hand value; every other target sizes the
			// right side from the evaluated left value.
			if (HidUtils.isOperator(this.lhValue) && ((HidOperator)this.lhValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR && ((HidOperator)this.lhValue).isStreamConcatenation()){
				ctor = assignCtor;
			} else {
				ctor = XValueHolderFactory.createContext(XUtils.getValue(lhsScope), this.rhValues.get(0), element, guardian.getFactory());
			}

			ELParamValueScope rhsScope = evaluateRHValue(evaluator, ctor, guardian);
			if (ELUtils.isInvalidScope(rhsScope)) {
				return ELParamValueScope.INVALID;
			}

			// Drive strength is normalised before the assignment: assign-signal targets get assign
			// strength, signal targets keep the value's own strength, and all other targets get
			// default strength.
			rhsScope = transformDriveStrength(rhsScope, XUtils.isSignal(lhsScope), XUtils.isAssignSignal(lhsScope));
			boolean procclockblock = false;
			// When the left side resolves to a clocking holder, the clocking signal name is
			// registered so that later delayed reads of it pass the hasSignal check;
			// procclockblock then keeps the write from being rescheduled as a plain nonblocking
			// assignment.
			if (!guardian.isLinterStaticAnalysisMode() && interpreter && (this.lhValue instanceof RfHid || this.lhValue instanceof RfHidAccess) && (lhsScope.evaluator instanceof XInstValueHolder.XClockingValueHolder)) {
				Hid hid = XUtils.getHid(this.lhValue);
				hid = findClockingBlockHid((hid));
				if (isValueSource(hid)) {
					((XInstValueHolder.XClockingValueHolder) lhsScope.evaluator).addSignal(XUtils.getHidName((IHid) hid));
					procclockblock = true;
				}
			} else if (!guardian.isLinterStaticAnalysisMode() && interpreter && (this.lhValue instanceof RfHid||this.lhValue instanceof RfHidAccess) && this.hasQualifier(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER) && !(this.rhValues.get(0) instanceof RfHid && ((RfHid)this.rhValues.get(0)).getName().startsWith("<"))){
				XInstValueHolder inst = findInstValueHolder(lhsScope.evaluator);
				Hid ihid = XUtils.getHid(this.lhValue);
				ihid = findInterfaceFieldHid(ihid);
				if (inst != null && ihid != null) {
					for (XInstValueHolder.XEvalOverrideHid oh : inst.getOverrideHids(XUtils.getHidName((IHid)ihid), ihid.getOffset(), ihid.getLine())){
						IHidObject lhshid = oh;
						// For an access chain the left side is copied upwards and the access whose
						// parent has the interface name gets the override hid as its parent, so
						// the original chain is not changed.
						if (ihid != this.lhValue){//access chain case
							String ifname = XUtils.getHidName((IHid)ihid);
							if (this.lhValue instanceof Hid){
								RfHid hidcp = ((RfHid)this.lhValue).upwardsCopy(true);
								HidAccess access = hidcp.getParentAccess();
								while (access != null){
									Hid hh = access.getParentHid();
									if (hh != null){
										if (hh.getName().equals(ifname)){
											access.setParentHid(oh);
											break;
										}
									} else {
										// A chain ending without a parent hid before the interface
										// name is found is logged, and the partly rewired copy is
										// still assigned.
										guardian.logError("Fail to evaluate clocking block port");
										break;
									}
									access = hh.getParentAccess();
								}
								lhshid = hidcp;
							} else {
								HidAccess ac = ((RfHidAccess)this.lhValue).upwardsCopy(true);
								HidAccess access = ac;
								while (access != null){
									Hid hh = access.getParentHid();
									if (hh != null){
										if (hh.getName().equals(ifname)){
											access.setParentHid(oh);
											break;
										}
									} else {
										guardian.logError("Fail to evaluate clocking block port");
										break;
									}
									access = hh.getParentAccess();
								}
								lhshid = ac;
							}
						}
						evaluateAsLHValue(lhshid, evaluator, assignCtor, guardian.copy()).assign(this, XUtils.getValue(rhsScope), 1, evaluator, lhshid, guardian.copy());
					}
				}
			}

				// A clocking-block write already handled above is not also queued as an NBA. The
				// value is taken now and only the store is delayed, so later changes to the right
				// side do not affect it.
				boolean nazn = this.isNBAssignment() && !procclockblock;
				if (interpreter && nazn) {
					ParserPath path = vhFactory.getParserPath();
					IELParamValue val = XUtils.getValue(rhsScope);
					ELParamValueScope lhss = lhsScope;
					guardian.callbackDelayedAssign(XUtils.ASSIGN_DELAY, XSimRegion.XRegionKind.NBA, () -> {
						vhFactory.setParserPath(path);
						vhFactory.setLine(line);
						lhss.assign(this, val, 1, evaluator, this.lhValue, guardian.copy());
					});
					return ELParamValueScope.SCHEDULED;
				}
				// A force is stored as an override on a copy with the processed qualifier, so the
				// forced value can be applied again later; the immediate assignment below still
				// happens.
				if (interpreter && this.isForce() && (evaluator instanceof XValueHolder)){
					ParserPath path = vhFactory.getParserPath();
					HidOperator clmp = this.shallowCopy();
					clmp.removeQualifier(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
					clmp.addQualifier(HidQualifierCache.IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
					vhFactory.addForceOverride(new XInstValueHolder.XEvalOverrideHidOperator((XValueHolder) evaluator, clmp, path));
				}
				// A reevaluation assigns with strength 2 and a first evaluation with strength 1.
				int strength = reevaluation ? 2 : 1;
				ELParamValueScope elps = lhsScope.assign(this, XUtils.getValue(rhsScope), strength, evaluator, this.lhValue, guardian);
				return elps;
			} finally {
			// The assignment flag is always cleared, including after the early SCHEDULED and
			// INVALID returns.
			guardian.setAssignment(false);
		}
	}

	/**
	 * The assign-strength check comes first, so an assign-signal target gets assign strength even
	 * when it is also a signal.
	 */
	protected ELParamValueScope transformDriveStrength(ELParamValueScope elps, boolean rhsignal, boolean assignsignal){
		if (ELUtils.isInvalidScope(elps)) {
			return elps;
		}
		if (assignsignal) {
			return ELParamValueScope.create(IELParamValue.withAssignStrength(elps.value), elps.evaluator);
		}
		if (rhsignal) {
			return elps;
		}
		return ELParamValueScope.create(IELParamValue.withDefaultStrength(elps.value), elps.evaluator);
	}

	private XInstValueHolder findInstValueHolder(IHidEvaluator vh){
		if (vh instanceof XInstValueHolder) {
			return ((XInstValueHolder) vh);
		} else if ((vh instanceof XValueHolder) && ((XValueHolder) vh).hasInstValueHolder(false)) {
			return ((XValueHolder) vh).getInstValueHolder();
		}
		return null;
	}
	
	/**
	 * Walks up the parents and returns the hid directly under a clocking block, or the parent when
	 * that parent is a field declared in a clocking block. Returns null when the chain ends with
	 * neither, so callers must handle a null result.
	 */
	private static Hid findClockingBlockHid(Hid contexthid){
		Hid hid = contexthid;
		while (hid.getParentHid() != null) {
			Hid phid = hid.getParentHid();
			if (phid.getElement() instanceof RfClockingBlock) {
				return hid;
			} else if (phid.getElement() instanceof IRfFieldElement && phid.getElement().getEnclosingScope() instanceof RfClockingBlock) {
				return phid;
			}
			hid = phid;
		}
		return null;
	}
	
	/**
	 * Returns the first hid, starting with the given one, that is a field of an interface, or null
	 * when there is none.
	 */
	private static Hid findInterfaceFieldHid(Hid contexthid){
		Hid phid = contexthid;
		do {
			if (phid.getElement() instanceof RfField && (phid.getElement().getEnclosingScope() instanceof RfInterface)) {
				return phid;
			}
			phid = phid.getParentHid();
		} while (phid != null);
		return null;
	}

	private static boolean isValueSource(IHidObject valueHid){
		return (XUtils.isClockingSignal(valueHid) || XUtils.isClockingPort(valueHid));
	}

	/**
	 * When isLhv is true the roles are swapped: the first right-hand operand is the target and
	 * lhValue gives the value. An implicit target cannot be assigned and gives INVALID.
	 */
	private ELParamValueScope evaluateContinuousOperand(IHidEvaluator vh, boolean isLhv, IRfNamedElement context,
			BitVectorContext bitvecCtor, IHidEvaluationGuardian ge) {
		IHidObject op = this.rhValues.get(0);
		if (isLhv) {
			if (HidUtils.isHidImplicit(op)) {
				return ELParamValueScope.INVALID;
			}
			ELParamValueScope lhsScope = evaluateAsLHValue(
					op,	vh, obtainBitVectorContext(bitvecCtor, context, false), ge);
			if (ELUtils.isInvalidScope(lhsScope)) {
				return ELParamValueScope.INVALID;
			}

			BitVectorContext contextCtor = XValueHolderFactory.createContext(XUtils.getValue(lhsScope), this.lhValue, context, ge.getFactory());
			ELParamValueScope rhsScope = evaluateOperand(this.lhValue, vh, contextCtor, ge);
			if (ELUtils.isInvalidScope(rhsScope)) {
				return ELParamValueScope.INVALID;
			}

			return lhsScope.assign(this, XUtils.getValue(rhsScope), 1, vh,
					op, ge);
		} else {
			ELParamValueScope lhsScope = evaluateAsLHValue(this.lhValue, vh, obtainBitVectorContext(bitvecCtor, context, false), ge);
			if (ELUtils.isInvalidScope(lhsScope)) {
				return ELParamValueScope.INVALID;
			}

			BitVectorContext contextCtor = XValueHolderFactory.createContext(XUtils.getValue(lhsScope), op, context, ge.getFactory());

			ELParamValueScope rhsScope = evaluateRHValue(vh, contextCtor, ge);
			if (ELUtils.isInvalidScope(rhsScope)) {
				return ELParamValueScope.INVALID;
			}

			return lhsScope.assign(this, XUtils.getValue(rhsScope), 1, vh,
					this.lhValue, ge);
		}
	}

	/**
	 * The given context is reused only when it is valid; otherwise a new context is built for the
	 * element.
	 */
	private static BitVectorContext obtainBitVectorContext(BitVectorContext contendtIn, IRfNamedElement context, boolean makeone){
		BitVectorContext c = (contendtIn != null && contendtIn.isValid()) ? contendtIn : BitVectorContext.create(context, makeone);
		return c;
	}
	/**
	 * An XBitVectorContext is shared, not copied. A context owned by this operator becomes an
	 * empty sized context for the same element, and null gives an element-less empty context; the
	 * origin is kept in every case.
	 */
	private BitVectorContext copyBitVectorContext(BitVectorContext copeContext){
		BitVectorContext ct = null;
		if (copeContext == null){
			ct = BitVectorContext.createSized(0, false, null);
		} else if (copeContext instanceof XBitVectorContext){
			ct = copeContext;
		} else if (copeContext.isOwnedBy(this)){
			ct = BitVectorContext.createSized(0, false, copeContext.getElement());
		} else {
			ct = copeContext.copy(false);
		}
		ct.setOrigin(copeContext == null ? null : copeContext.getOrigin());
		return ct;
	}
	private IELParamValue evaluateRangeConcatenation(IHidEvaluator vh, boolean lhs, BitVectorContext ctor, IHidEvaluationGuardian ge){
		IRfNamedElement context = ctor == null ? null : ctor.getElement();

		IELParamValue lhvp = lhs ? XUtils.getValue(evaluateOperandForSize(this.lhValue, vh, ge, context)) : XUtils.getValue(evaluateOperand(this.lhValue, vh,
				obtainBitVectorContext(ctor, context, false), ge));
		// The left value must be range-selectable, since the right operand is applied to it as a
		// computed select.
		if (ELUtils.isInvalidValue(lhvp) || !(lhvp.getNumber() instanceof IDVTRangeSelectable)) {
			ge.logError("Fail to create range concatenation");
			return IELParamValue.INVALID;
		}
		XComputedSelect cs = XValueHolderFactory.createComputedSelect(this.getFirstRHValue(), vh, ge, false, context, null);
		XSelectProxy sp = new XSelectProxy(lhvp, cs, ctor, ge);
		lhvp = XValueHolderFactory.createSelectValue(sp, lhs, LanguageKind.VLOG);
		return lhvp;
	}
	
	/**
	 * Convert an {@link IELParamValue} to a VlogBitVector
	 */
	protected DVTNumber getNumber(IELParamValue elpv) {
		if (elpv == null) {
			return null;
		} else if (elpv instanceof IELParamValue.NullXValue) {
			// Null values and value holders are reduced to single bits: X stays X, zero becomes 0
			// and any other value becomes 1.
			return VlogBitVector.BIT_0; // null is interpreted as bit-0
		} else if (elpv instanceof XValueHolder) {
			return elpv.isX() ? VlogBitVector.BIT_X
					: elpv.isZero() ? VlogBitVector.BIT_0
							: VlogBitVector.BIT_1;
		} else {
			return elpv.getNumber();
		}
	}

	@Override
	public HidAccess getHidAccess(IHidObject lhs, int base) {
		HidAccess dharhs = null;
		if (HidUtils.isHidAccess(lhs) && ((HidAccess) lhs).isSelect()) {
			HidAccess oldHidAccess = (HidAccess)lhs;
			dharhs = oldHidAccess.deepCopy();
			dharhs.setParentHid(oldHidAccess.getParentHid());
			List<IHidObject> selects = dharhs.getSelects();
			IHidObject lastSelect;
			// A trailing +: or -: part select is replaced by the base index, not stacked under it.
			// Integer.MAX_VALUE as base means no index is added.
			if (!selects.isEmpty() && ((lastSelect = (IHidObject) selects.get(selects.size()-1)) instanceof RfHidOperator)
					&& (((RfHidOperator)lastSelect).isMinusIndexPartSelect() || ((RfHidOperator)lastSelect).isPlusIndexPartSelect())){
				RfHidImplicit select = STransformer.makeStandInImplicit(String.valueOf(base), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
				selects.set(selects.size()-1, select);
				dharhs.setSelectsContainer(OptimizedUtils.toListContainer(selects, true));
			} else {
				if (base != Integer.MAX_VALUE) {
					dharhs.addSelect(RfHidImplicit.makeImplicit(Integer.toString(base), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
				}
			}
		} else if (HidUtils.isHid(lhs)) {
			List<IHidObject> selects = base == Integer.MAX_VALUE ? 
					Collections.<IHidObject> emptyList() : 
						Collections.<IHidObject> singletonList(RfHidImplicit.makeImplicit(Integer.toString(base),
							IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
			// Without an index the new access gets offset 0; with an index it gets
			// Integer.MIN_VALUE.
			dharhs = new RfHidAccess(base == Integer.MAX_VALUE ? 0 : Integer.MIN_VALUE, selects, null);

			dharhs.setParentHid((Hid)lhs);
		}
		return dharhs;
	}
	
	private DVTNumber evaluateConcatenationWidth(IHidEvaluator evaluator, BitVectorContext contextCtor, IHidEvaluationGuardian guardian, IRfNamedElement context, ListContainer<IHidObject> contained, int[] totalSize) {
		// An empty list, or a leading nested operator that cannot be evaluated, cannot be sized
		// and throws.
		if ((contained == null) || contained.isEmpty()) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		if ((contained.get(0) instanceof RfHidOperator)) {
			RfHidOperator nestedOp = (RfHidOperator)contained.get(0);
			if (nestedOp.isUnevaluable()) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			if (nestedOp.hasRHValues()) {
				IHidObject innerOp = (IHidObject)nestedOp.rhValues.get(0);
				if ((innerOp instanceof RfHidOperator) && (((RfHidOperator)innerOp).isUnevaluable())) {
					throw new UnknownHidObjectEvaluationException(this);
				}
			}
		}
		DVTNumber result = VlogBitVector.EMPTY;
		IHidObject head = (IHidObject)contained.get(0);
		if (((head instanceof RfHidOperator)) && (((RfHidOperator)head).isStreamConcatenation())) {
			DVTNumber headResult = evaluateConcatenationWidth(evaluator, contextCtor, guardian, context, ((RfHidOperator)head).rhValues, totalSize);
			if (headResult.isInvalid()) {
				return headResult;
			}
			// For a left-shift stream the slice size must be positive; with a size of zero or less
			// an error is logged and the unsplit result is returned.
			boolean sliceSize = ((RfHidOperator)head).getOperatorType() == IHidOperatorConstants.OperatorType.STREAM_CONCATENATION_LT.id;
			if (sliceSize) {
				int size = resolveOperandWidth(evaluator, guardian, context, ((RfHidOperator)head).rhValues);
				if (size <= 0) {
					guardian.logError("Negative or zero stream concatenation slice size is not allowed.");
					return headResult;
				}
				headResult = splitIntoChunks(headResult, size);
			}
			return headResult;
		}
		ListContainer<IHidObject> streamcontained = (ListContainer<IHidObject>)contained.get(0);
		if (((contained instanceof RfHidOperator)) && (IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR == ((HidOperator)contained).getOperatorKind())) {
			streamcontained = ((RfHidOperator)contained.get(0)).getRHValues();
		}
		// Three operands with a replication marker in the middle are the replication form and are
		// evaluated as a whole.
		if (streamcontained.size() == 3) {
			IHidObject s = (IHidObject)streamcontained.get(1);
			if ((HidUtils.isHidImplicit(s)) && (((IHidImplicit)s).isConcatenationReplication())) {
				IELParamValue repRes = replicateConcatenation(evaluator, contextCtor, BitVectorContext.create(context, false), streamcontained, guardian);
				return ELUtils.isInvalidValue(repRes) ? VlogBitVector.INVALID : repRes.getNumber();
			}
		}
		// Operands are walked from last to first, so each result goes in the order
		// DVTNumber.concatenate builds it. Empty arrays add no bits, and totalSize[0] grows by
		// each operand's width, e.g. 8 and 4 bits add 12.
		for (int n = streamcontained.size() - 1; n >= 0; n--) {
			IHidObject co = (IHidObject)streamcontained.get(n);
			IELParamValue elpv = XUtils.getValue(evaluateOperand(co, evaluator, BitVectorContext.create(context, false), guardian));
			if (elpv.hasError()) {
				return elpv.getNumber();
			}
			if (((elpv instanceof XArrayValueHolder)) && (((XArrayValueHolder)elpv).isEmptyArray())) {
			}
			else {
				DVTNumber dvtn = elpv.getNumber();
				if (DVTNumber.isUndefined(dvtn)) {
					return VlogBitVector.INVALID;
				}
				VlogBitVector vbv = dvtn.toVlogBitVector();
				if (vbv == null) {
					return VlogBitVector.INVALID;
				}
				result = DVTNumber.concatenate(result, vbv, null);
				totalSize[0] += vbv.getWidth();
			}
		}
		return result;
	}

}
