/*
 * Abstract base for operator nodes in an expression tree: each node holds a kind and type code, an
 * interned text, one left operand, a list of right operands, a qualifier bitmask and its source
 * position. Operands are checked on insert and limited by the operator kind. The evaluation
 * helpers turn concatenations into value lists for use as left-hand targets. Event checks compare
 * previous and current sampled values. The pack and unpack helpers call each other and
 * getClassBitStreamValues recursively to flatten structs, arrays and class fields into one element
 * list, where null means a field failed and an empty list means skip that part.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedUtils;

public abstract class HidOperator implements Serializable, IHidOperator {

	private static final long serialVersionUID = 21L;

	protected static final HidImplicit METHOD_CALL_IMPLICIT = HidUtils.makeStandInImplicit("", IHidImplicitConstants.ImplicitType.METHOD_CALL_LIMIT.id);
	protected static final HidImplicit SEQ_BLOCK_IMPLICIT = HidUtils.makeStandInImplicit("{", IHidImplicitConstants.ImplicitType.SEQ_BLOCK_LIMIT.id);
	protected static final HidImplicit RANDCASE_BLOCK_IMPLICIT = HidUtils.makeStandInImplicit("{", IHidImplicitConstants.ImplicitType.RANDCASE_BLOCK_LIMIT.id);

	/**
	 * Orders operators with no occurrence first, then those with usage index -1, then by ascending
	 * usage index; ties fall back to offset and then virtual offset. Example: two operators both
	 * at index -1 and offset 10, with virtual offsets -1 and -1, compare as 0.
	 */
	public static final Comparator<HidOperator> OPERATOR_COMPARATOR = (o1, o2) -> {
		HidOperatorOccurrence occ1 = o1.getOccurrence();
		HidOperatorOccurrence occ2 = o2.getOccurrence();
		if (occ1 == null && occ2 == null)
			return 0;
		if (occ1 == null)
			return -1;
		else if (occ2 == null)
			return 1;
		int id1 = o1.getUsageIndex();
		int id2 = o2.getUsageIndex();
		if (id1 == -1) {
			if (id2 == -1)
				return occ1.getOffset() == occ2.getOffset() ? occ1.getVirtualOffset() - occ2.getVirtualOffset()
						: occ1.getOffset() - occ2.getOffset();
			else
				return -1;
		} else if (id2 == -1){
			return 1;
		} else if (id1 < id2)
			return -1;
		else if (id1 > id2)
			return 1;
		else
			return occ1.getOffset() == occ2.getOffset() ? occ1.getVirtualOffset() - occ2.getVirtualOffset()
					: occ1.getOffset() - occ2.getOffset();
	};

	/**
	 * Plain type code, compared by value in equals, checkEquals and hashCode.
	 */
	protected int operatorType;
	/**
	 * uses values from @enum OperatorKind
	 */
	protected IHidOperatorConstants.OperatorKind operatorKind;
	protected IHidObject lhValue;
	protected ListContainer<IHidObject> rhValues;
	protected String operatorText;
	/**
	 * Bitmask of qualifier flags. The constructor, resetQualifiers and deepClean always seed it
	 * with the complete bit.
	 */
	private long qualifierSet;
	/**
	 * Not serialized, so after deserialization isOperatorResolved is false until a type is set
	 * again.
	 */
	protected transient ISDataAbstract resolvedType;

	/**
	 * Set to -1 by deepClean; getOccurrence(long) returns null for that value.
	 */
	protected int line;
	protected int offset;

	/**
	 * Defaults returned by the overridable virtual-offset, virtual-boundary and reparse-info
	 * getters.
	 */
	protected static final int default_VO = -1;
	protected static final IReparseInfo default_RI = null;
	protected static final int default_OVB = -1;
	protected static final int default_CVB = -1;
	protected int openBoundary;
	protected int closeBoundary;

	protected HidOperator(int operatorType, OperatorKind operatorKind,
			String text, int offset, int line, int openBoundary, int closeBoundary, long qualifiers) {
		this.operatorType = operatorType;
		this.operatorKind = operatorKind;
		this.operatorText = DVTStringUtil.intern(text);

		// Resetting first means a new operator always carries the complete bit, even when
		// qualifiers is 0; the given bits are then ORed on top.
		resetQualifiers();
		qualifierSet |= qualifiers;
		this.line = line;
		this.offset = offset;
		this.openBoundary = openBoundary;
		this.closeBoundary = closeBoundary;
	}

	private void resetQualifiers() {
		qualifierSet = HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER;
	}

	@Override
	public int getOperatorType() {
		return operatorType;
	}

	@Override
	public ISDataAbstract getOperatorResolvedType() {
		return resolvedType;
	}

	@Override
	public boolean isOperatorResolved() {
		return resolvedType != null;
	}

	public void setOperatorResolvedType(ISDataAbstract resolvedType) {
		this.resolvedType = resolvedType;
	}

	@Override
	public OperatorKind getOperatorKind() {
		return operatorKind;
	}

	public void setOperatorKind(OperatorKind operatorKind) {
		this.operatorKind = operatorKind;
	}

	@Override
	public String getOperatorText() {
		return this.operatorText;
	}

	@Override
	public boolean addLHValue(IHidObject lhValue, boolean markIncomplete) {
		// A rejected operand leaves the current left value unchanged and returns false.
		if (!isValidOperand(lhValue)) {
			return false;
		}
		// When markIncomplete is set, a nested operator that becomes an operand has its complete
		// bit cleared.
		if (markIncomplete && lhValue instanceof HidOperator)
			((HidOperator)lhValue).setComplete(false);
		this.lhValue = lhValue;
		return true;
	}
	
	public void setLHValue(IHidObject lhValue) {
		this.lhValue = lhValue;
	}



	@Override
	public boolean addRHValue(IHidObject obj, boolean markIncomplete) {
		if (!isValidOperand(obj)) {
			return false;
		}
		// Caps the right operands by kind: unary takes none, binary one, ternary two; any other
		// kind has no cap. Example: a ternary that already holds two right values returns false
		// for a third.
		if (operatorKind == OperatorKind.UNARY_OPERATOR) {
			return false;
		} else if (operatorKind == OperatorKind.BINARY_OPERATOR &&
				rhValues != null && !rhValues.isEmpty()) {
			return false;
		} else if (operatorKind == OperatorKind.TERNARY_OPERATOR &&
				rhValues != null && rhValues.size() >= 2) {
			return false;
		}
		
		if (markIncomplete && obj instanceof HidOperator)
			((HidOperator)obj).setComplete(false);
		// The helper may create the container when rhValues is null, so the field is reassigned
		// from its result.
		rhValues = OptimizedUtils.listHolderAdd(rhValues, obj);
		return true;
	}

	@Override
	public IHidObject getLHValue() {
		return lhValue;
	}

	@Override
	public ListContainer<IHidObject> getRHValues() {
		return rhValues;
	}

	public void setRHValues(ListContainer<IHidObject> rhValues) {
		this.rhValues = rhValues;
	}

	public void addQualifier(long qualifier) {
		this.qualifierSet |= qualifier;
	}

	public void removeQualifier(long qualifier) {
		if (hasQualifier(qualifier)) {
			// Subtraction runs only after hasQualifier finds an overlap.
			this.qualifierSet -= qualifier;
		}
	}

	public boolean hasQualifier(long qualifier) {
		return (this.qualifierSet & qualifier) != 0L;
	}

	public static boolean isValidOperand(IHidObject hidObject){
		if (hidObject == null)
			return false;

		// Null, and every kind except those listed, is rejected; an ACCESS is accepted only when
		// its access kind is Integer.MIN_VALUE.
		switch (hidObject.getHidKind()) {
			case ACCESS: 
				if (((HidAccess)hidObject).getAccessKind() == Integer.MIN_VALUE)
					return true;
				else
					return false;
			case HID:
			case IMPLICIT:
			case OPERATOR:
				return true;
			default:
				return false;
		}
	}


	@Override
	public int getVirtualOffset() {
		return default_VO;
	}
	
	public int getOpenVirtualBoundary() {
		return default_OVB;
	}
	
	public int getCloseVirtualBoundary() {
		return default_CVB;
	}
	
	public IReparseInfo getReparseInfo() {
		return default_RI;
	}

	public MaskType[] getDriveStrength() {
		return null;
	}


	@Override
	@NotNull
	public HidOperatorOccurrence getOccurrence() {
		// Builds a fresh occurrence on each call, so the instance returned is never shared.
		return new HidOperatorOccurrence(
				offset, getVirtualOffset(),
				line, openBoundary, getOpenVirtualBoundary(), closeBoundary, getCloseVirtualBoundary(),
				qualifierSet, getReparseInfo());
	}

	@Override
	public int xGetLine() {
		return line;
	}
	@Override
	public int getLine() {
		return line;
	}
	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public HidOperatorOccurrence getOccurrence(long qualifier) {
		// A cleaned operator (line -1) reports no occurrence for any qualifier.
		if (line == -1)
			return null;
		if (hasQualifier(qualifier)) {
			return getOccurrence();
		}
		return null;
	}
	
	@Override
	public boolean hasOccurrence(HidOperatorQualifier qualifier) {
		if (qualifier == null){
			// A null qualifier matches only when no bits other than the complete bit are set.
			if(this.qualifierSet == 0 || this.qualifierSet == HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER)
				return true;
			return false;
		}
			
		if((this.qualifierSet & qualifier.value()) != 0)
			return true;
		
		return false;
	}
	
	@Override
	public boolean hasOccurrence(long qualifier) {
		return hasQualifier(qualifier);
	}

	public long getQualifiers() {
		return qualifierSet;
	}

	@Override
	public boolean isComplete() {
		return (qualifierSet & HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER) != 0L;
	}

	public boolean isHidden() {
		return (qualifierSet & HidQualifierCache.IS_HIDDEN_QUALIFIER) != 0L;
	}

	public void setComplete(boolean isComplete) {
		// The complete bit is subtracted only when it is set, so clearing never borrows from other
		// bits.
		if (isComplete)
			qualifierSet |= HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER;
		else if ((qualifierSet & HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER) != 0L)
			qualifierSet -= HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER;
	}

	@Override
	public void deepClean() {
		// Resets position, qualifiers, text and operands; the operator kind, type and resolved
		// type are kept.
		line = -1;
		resetQualifiers();
		operatorText = null;
		lhValue = null;
		rhValues = null;
	}

	public final void setOpenBoundary(int openBoundary) {
		this.openBoundary = openBoundary;
	}

	public int getOpenBoundary() {
		return openBoundary;
	}

	public int getCloseBoundary() {
		return closeBoundary;
	}

	@Override
	@NotNull
	public Set<IHid> getLHHids(Set<HidFlatteningOption> options) {
		return HidUtils.flattenToHids(getLHValue(), options);
	}

	@Override
	@NotNull
	public Set<IHid> getRHHids(Set<HidFlatteningOption> options) {
		// Right operands are turned into a plain list before flattening, so a null container is
		// handled by the helper.
		return HidUtils.flattenToHids(OptimizedUtils.listContainerToList(getRHValues(), false), options);
	}

	@NotNull
	protected ELParamValueScope evaluateOperandForSize(IHidObject operand, IHidEvaluator evaluator,
			IHidEvaluationGuardian guardian, IRfNamedElement scope) {
		return ELUtils.evaluateHidObjectForSize(operand, evaluator, scope, guardian);
	}

	@NotNull
	protected ELParamValueScope evaluateOperand(IHidObject operand, IHidEvaluator evaluator, BitVectorContext ctx,
			IHidEvaluationGuardian guardian) {
		return ELUtils.evaluateHidObject(operand, evaluator, ctx, guardian);
	}
	
	public ELParamValueScope evaluateAsLHValue(IHidObject operand, IHidEvaluator evaluator, 
			BitVectorContext ctx, IHidEvaluationGuardian guardian ) {
		// Only a concatenation is split into per-operand targets; any other operand goes straight
		// to evaluateOperand.
		if (HidUtils.isOperator(operand) && ((HidOperator)operand).isVLOGConcatenation(true)) {
			ListContainer<IHidObject> operands = ((HidOperator)operand).getRHValues();
			if (operands == null)
				throw new UnknownHidObjectEvaluationException(operand);
			int size = operands.size();
			// With more than two operands, a replication implicit in the second-to-last slot means
			// a replicated concatenation, which cannot be a target, so evaluation throws.
			if (size > 2) {
				IHidObject parent = operands.get(size - 2);
				if (HidUtils.isHidImplicit(parent) && ((HidImplicit) parent).isConcatenationReplication())
					throw new UnknownHidObjectEvaluationException(operand);
			}
			
			IRfNamedElement scope = ctx != null ? ctx.getScopeElement() : null;
			List<ELParamValueScope> operandScopes = new ArrayList<>();
			// Operands are walked from last to first, and each gets a fresh context for the scope
			// instead of the caller's ctx. The resulting list is therefore in reverse order of
			// rhValues: for rhValues [a, b, c] it holds the scopes of c, b, a.
			for (int i = operands.size() - 1; i >= 0; --i ) {
				ELParamValueScope operandScope = evaluateAsLHValue(operands.get(i), evaluator,
						BitVectorContext.forElement(scope, false), guardian);
				// One operand that cannot be evaluated makes the whole concatenation EMPTY.
				if (ELUtils.isEmptyScope(operandScope)) {
					return ELParamValueScope.EMPTY;
				}
				operandScopes.add(operandScope);
			}
			return ELParamValueScope.of(new ELParamValues.ParamValueNumber.ParamValueNumber_ConcatList(operandScopes));
		}
		return evaluateOperand(operand, evaluator, ctx, guardian);
	}
	
	@NotNull
	public ELParamValueScope evaluateRHValueForSize(IHidEvaluator evaluator, IRfNamedElement scope,
			IHidEvaluationGuardian guardian) {
		if (!hasRHValues())
			return ELParamValueScope.EMPTY;
		// Only the first right operand is evaluated; any further ones are ignored here.
		IHidObject operand = rhValues.get(0);
		return evaluateOperandForSize(operand, evaluator, guardian, scope);
	}
	
	@NotNull
	public ELParamValueScope evaluateRHValue(IHidEvaluator evaluator, BitVectorContext ctx,
			IHidEvaluationGuardian guardian) {
		if (!hasRHValues())
			return ELParamValueScope.EMPTY;
		IHidObject operand = rhValues.get(0);
		return evaluateOperand(operand, evaluator, ctx, guardian);
	}

	@Override
	public int getUsageIndex() {
		return -1;
	}

	@Override
	public int getInvocNumber() {
		return -1;
	}

	public void reverseRHValues() {
		if (this.rhValues == null || this.rhValues.size() < 2)
			return;
		// The old list is detached and refilled back to front through addRHValue, so the kind
		// limit and operand checks run again. markIncomplete is false, so nested operators keep
		// their complete bit.
		ListContainer<IHidObject> rhValues = this.rhValues;
		this.rhValues = null;
		for (int i = rhValues.size() - 1; i >= 0; --i) {
			addRHValue(rhValues.get(i), false);
		}
	}

	@Override
	public void markElaborated() {
		// Marks this node and then recurses into the left operand and every non-null right
		// operand.
		addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
		if (lhValue != null)
			lhValue.markElaborated();
		if (rhValues == null) return;
		for (IHidObject rhValue : rhValues)
			if (rhValue != null)
				rhValue.markElaborated();
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor visitor) {
		// Only this node is offered to the visitor, and only when it is of the visitor's type;
		// operands are not visited here. The result is false only when the visitor returns false.
		if (visitor.getType().isInstance(this)) {
			if (!visitor.visit(this))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + operatorKind.hashCode();
		result = prime * result + operatorType;
		// Operands are hashed by identity to stay consistent with equals, which compares them with
		// ==.
		result = prime * result + ((lhValue != null) ? System.identityHashCode(lhValue) : 0);
		if (rhValues != null) {
			for (IHidObject o: rhValues) {
				result = prime * result + System.identityHashCode(o);
			}
		}
		return result;
	}

    @Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof HidOperator))
            return false;

        HidOperator op = (HidOperator) obj;

    	// An association is never equal to another operator, only to itself through the identity
    	// check above.
    	if (isAssociation() || op.isAssociation()) {
    		return false;
    	}

        if (this.operatorKind != op.operatorKind)
        	return false;

        if (this.operatorType != op.operatorType)
        	return false;

        // Operands are compared by reference, not structurally; checkEquals does the structural
        // comparison.
        if (this.lhValue != op.lhValue)
        	return false;

        int thisNoOps = this.rhValues == null ? 0 : this.rhValues.size();
        int otherNoOps = op.rhValues == null ? 0 : op.rhValues.size();
        if (thisNoOps != otherNoOps)
        	return false;

        if (thisNoOps == 0)
        	return true;

        // this and other have an equal non-zero amount of operands
        Iterator<IHidObject> otherIt = op.rhValues.iterator();
        for (IHidObject o: this.rhValues) {
        	if (o != otherIt.next())
        		return false;
        }
        
        return true;
    }

	@Override
	public boolean checkEquals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof HidOperator))
			return false;
		HidOperator op = (HidOperator) obj;

		if (isAssociation() || op.isAssociation()) {
			return false;
		}

		if (this.operatorKind != op.operatorKind)
			return false;
		if (this.operatorType != op.operatorType)
			return false;

		// Unlike equals, operands are compared recursively through their own checkEquals.
		if (!this.lhValue.checkEquals(op.lhValue))
			return false;

		int thisNoOps = this.rhValues == null ? 0 : this.rhValues.size();
		int otherNoOps = op.rhValues == null ? 0 : op.rhValues.size();
		if (thisNoOps != otherNoOps)
			return false;

		if (thisNoOps == 0)
			return true;

		// this and other have an equal non-zero amount of operands
		Iterator<IHidObject> otherIt = op.rhValues.iterator();
		for (IHidObject o : this.rhValues) {
			if (!o.checkEquals(otherIt.next()))
				return false;
		}

		return true;
	}
	
	@Override
	public boolean xEventTriggered(List<XEventControlValue> previousStateValues, 
			List<XEventControlValue> currentStateValues, IHidEvaluationGuardian guardian) {
		// The two lists are read in parallel by index, so currentStateValues needs at least as
		// many entries as previousStateValues. Entries whose iff condition is false are skipped.
		for (int i = 0; i < previousStateValues.size(); ++i) {
			XEventControlValue prevVal = previousStateValues.get(i);
			XEventControlValue currVal = currentStateValues.get(i);
			if (!currVal.isIffCondTrue) {
				continue;
			}
			// For event objects any change in value fires; any other edge kind is logged and
			// treated as a change.
			if (currVal.isEvent) {
				if (!currVal.value.equals(prevVal.value)) {
					if (currVal.eventKind != XEventControlKind.CHANGE) {
						guardian.logWarning("Unsupported edge control on event type object (assumming change)");
					}
					return true;
				}
			} else if (currVal.value instanceof XValueHolder) {
				// Class-type values fire when comparing the old and new value gives an unknown
				// result.
				if (ELUtils.isUnknownParamValue(
						currVal.value.compareEq(prevVal.value, (BitVectorContext)null))) {
					if (currVal.eventKind != XEventControlKind.CHANGE) {
						guardian.logWarning("Unsupported edge control on class type object (assumming change)");
					}
					return true;
				}
			} else {
				// Any other value is reduced to its integer bits and its x/z bit set, then passed
				// to checkEdge. The x/z bits are fetched differently when the kind is CHANGE.
				BigInteger cur = currVal.value.getNumber().bigIntegerValue();
				BigInteger prev = prevVal.value.getNumber().bigIntegerValue();
				BitSet curXZ = XUtils.getXzBits(
						currVal.value,
						currVal.eventKind == XEventControlKind.CHANGE);
				BitSet prevXZ = XUtils.getXzBits(
						prevVal.value,
						currVal.eventKind == XEventControlKind.CHANGE);
					
				if (checkEdge(currVal.eventKind, cur, prev, curXZ, prevXZ))
					return true;
			}
		}
		return false;
	}

	/**
	 * POSEDGE, NEGEDGE and EDGE look only at bit 0 and its x/z flag; every other kind compares the
	 * whole value and the whole x/z set.
	 */
	public static boolean checkEdge(XEventControlKind kind, BigInteger cur, BigInteger prev, BitSet curXZ, BitSet prevXZ) {
		boolean curLSB = cur.testBit(0);
		boolean prevLSB = prev.testBit(0);
		boolean curXZLSB = curXZ.get(0);
		boolean prevXZLSB = prevXZ.get(0);
		if (kind == XEventControlKind.POSEDGE) {
			// By De Morgan this fires when the previous bit is a clean 0 and the current bit is 1
			// or x/z, or when the current bit is a clean 1 and the previous one is not. Example:
			// prev 0 and cur 1, both without x/z, gives true; prev 1 and cur 1 gives false.
			if (!((!curLSB && !curXZLSB || prevLSB || prevXZLSB) &&
					(!curLSB || curXZLSB || prevLSB && !prevXZLSB)))
				return true;
		} else if (kind == XEventControlKind.NEGEDGE) {
			// Mirror of posedge: fires when the previous bit is 1 or x/z and the current bit is a
			// clean 0, or when the previous bit is a clean 1 and the current bit is not.
			if (!((!prevLSB && !prevXZLSB || curLSB || curXZLSB) &&
					(!prevLSB || prevXZLSB || curLSB && !curXZLSB)))
				return true;
		} else if (kind == XEventControlKind.EDGE) {
			// Fires when two clean bits differ, or when only one side is x/z. Example: a clean 0
			// going to x fires; x going to z does not.
			if (curLSB != prevLSB && !curXZLSB && !prevXZLSB ||
					curXZLSB && !prevXZLSB ||
					!curXZLSB && prevXZLSB)
				return true;
		} else {
			// change
			if (cur.equals(prev) && curXZ.equals(prevXZ))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public HidOperator internalThis() {
		return this;
	}

	@Override
	public String toString() {
		return HidUtils.toString(this, true, true);
	}

	@Override
	public HidKind getHidKind() {
		return HidKind.OPERATOR;
	}

	/**
	 * 
	 * @param operand - the current RHS operand 
	 * @param rhsMember - the HID of the current RHS operand
	 * @param scope - context info
	 */
	public List<IELParamValue> processUnpackOperand (IELParamValue operand, 
			IHidObject rhsMember, IRfNamedElement scope, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		List<IELParamValue> elements = new ArrayList<>();
		// Empty, null and empty-array operands yield an empty list rather than null, so the caller
		// drops them without reporting a field error.
		if (ELUtils.isEmptyParamValue(operand) || operand.isNull()) {
			return elements; // no "invalid" error here, just skip this part of pack/unpack
		}
		if (operand instanceof XArrayValueHolder && ((XArrayValueHolder)operand).isEmpty()) {
			return elements; // no "invalid" error here, just skip this part of pack/unpack
		}
		// A compound holder is expanded into its class fields in unpack mode; a null from a field
		// propagates as null.
		if (operand instanceof XValueHolder && ((XValueHolder)operand).isCompound()) {
			// concatenate fields
			List<IELParamValue> members = getClassBitStreamValues((XValueHolder)operand, rhsMember, scope, evaluator, guardian, false);
			if (members == null) {// error in field
				return null;
			} else {
				elements.addAll(members);
			}
		} else {
			elements.add(operand);
		}
		return elements;
	}

	
	public List<IELParamValue> processPackLHOperand (IELParamValue operand, 
			IHidObject value, IRfNamedElement scope, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		List<IELParamValue> elements = new ArrayList<>();
		// Struct or union values are expanded member by member before any array or class handling.
		if (operand instanceof XValueHolder && XUtils.isStructOrUnionScope((IRfScopeElement) operand.getNamedElement())) {
			// concatenate fields
			List<IELParamValue> members = collectPackedMembers((XValueHolder)operand, scope, evaluator, guardian);
			if (members == null) {// error in field
				return null;
			} else {
				elements.addAll(members);
			}
		} else {
			if (operand instanceof XArrayValueHolder) {
				XArrayValueHolder holder = (XArrayValueHolder)operand;
				// A queue or dynamic array that is not fixed size is added whole rather than split
				// into elements.
				if (!((XArrayValueHolder) operand).isFixedSize() && (holder.isDynamicArray() || holder.isQueue())) {
					elements.add(operand);
					return elements;
				} else if (holder.isFixedSize()) {
					// Walks a range select from the left bound toward the right bound, one index
					// per element, for getSize() elements. Example: bounds 3 and 0 with size 4
					// visit 3, 2, 1, 0.
					int size = holder.getSize();
					int idx = holder.getLeftBound();
					int step = idx < holder.getRightBound() ? 1 : -1;
					while (size > 0) {
						--size;
						HidAccess access = getHidAccess(value, idx);
						// Each element is evaluated with a copy of the guardian, so guardian state
						// is not shared between elements.
						IELParamValue subOperand = XUtils.getScopeValue(evaluateAsLHValue(access, evaluator,
								BitVectorContext.forElement(scope, false), guardian.copy()));
						if (ELUtils.isEmptyParamValue(subOperand)) {// error in field
							return null;
						}
						// The recursive result is checked for errors; its flattened parts are
						// what gets added.
						List<IELParamValue> subParts = processPackLHOperand(subOperand, access,
								scope, evaluator, guardian);
						if (subParts == null)
							return null;
						elements.addAll(subParts);
						idx += step;
					}
					return elements;
				} else if (holder.isEmpty()) {
					return Collections.emptyList(); // don't give error here - ignore this part of concat list
				}
				List<IELParamValue> vals = holder.getItems();
				if (vals == null || vals.isEmpty()) {
					return Collections.emptyList(); // don't give error here - ignore this part of concat list
				}
				// Items are walked from last to first when the size is known, and from first to
				// last otherwise.
				boolean bounded = holder.isSizeKnown();
				
				for (int i = bounded ? vals.size() - 1 : 0;
						bounded ? i >= 0 : i < vals.size(); 
						i += bounded ? -1 : +1) {
					List<IELParamValue> subParts = processPackLHOperand(vals.get(i), 
							value, scope, evaluator, guardian);
					if (subParts == null) {// error in field
						return null;
					} else {
						elements.addAll(subParts);
					}
				}
				return elements;
			} else if (operand instanceof XValueHolder && ((XValueHolder)operand).isCompound()) {
				// concatenate fields
				List<IELParamValue> members = getClassBitStreamValues((XValueHolder)operand, value, scope, evaluator, guardian, true);
				if (members == null) {// error in field
					return null;
				} else {
					elements.addAll(members);
				}
			} else if (operand instanceof ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList) {
				ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList concatList = (ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList)operand;
				elements.addAll(concatList.getParts());
			} else {
				elements.add(operand);
			}
		}
		return elements;
	}

	private List<IELParamValue> collectPackedMembers(XValueHolder operand, IRfNamedElement scope,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// concatenate fields
		List<IELParamValue> elements = new ArrayList<>();
		for (IRfNamedElement member: operand.getNamedElement().xGetLocalMembers()) {
			Hid hid = HidUtils.makeStandInHid(member.getName(), member, HidOccurrence.DUMMY_OCCURRENCE, 0);
			ELParamValueScope valScope = operand.getValue(hid, operand, 
					BitVectorContext.forElement(scope, false), false, guardian);
			// Members with no value are skipped rather than treated as errors.
			if (ELUtils.isEmptyScope(valScope)) {
				continue;
			}
			List<IELParamValue> members = processPackLHOperand(valScope.value,
					hid, scope, evaluator, guardian);
			if (members == null) {// error in field
				return null;
			} else {
				elements.addAll(members);
			}
		}
		return elements;
	}
	
	/**
	 * 
	 * @param value - the object holding the class fields
	 * @param rhsObject - the HID object from which we got the value
	 * @param scope - context info
	 */
	public List<IELParamValue> getClassBitStreamValues (XValueHolder value, IHidObject rhsObject, 
			IRfNamedElement scope, IHidEvaluator evaluator, IHidEvaluationGuardian guardian, boolean pack) {
		IRfNamedElement classElement = value.getNamedElement();
		// Values that are not class elements, and classes with circular inheritance, yield an
		// empty list, which callers treat as nothing to add.
		if (!(classElement instanceof IRfClassElement))
			return Collections.emptyList();
		List<IELParamValue> elements = new ArrayList<>();
		IRfClassElement castedClass = (IRfClassElement) classElement;
		if (castedClass.hasCircularInheritance())
			return Collections.emptyList();
		for (IRfNamedElement member: ((IRfClassElement) classElement)
				.getVisibleMembers(false)) {
			// Only field members are flattened; methods and other visible members are skipped.
			if (!(member instanceof IRfFieldElement))
				continue;
			Hid hid = HidUtils.makeStandInHid(member.getName(), member, HidOccurrence.DUMMY_OCCURRENCE, 0);
			// Each field is read with the class as the bit-vector scope and the holder factory's
			// guardian, not the caller's guardian.
			ELParamValueScope valScope = value.getValue(hid, value, 
					BitVectorContext.forElement(castedClass, false),
					false, value.getFactory().getGuardian(false));
			if (ELUtils.isEmptyScope(valScope)) {
				continue;
			}
			IELParamValue memberValue = valScope.value;
			// The pack flag chooses which flattening is applied recursively to each field value.
			List<IELParamValue> members = pack ? processPackLHOperand(memberValue,
					rhsObject, scope, evaluator, guardian) : 
				processUnpackOperand(memberValue,
						rhsObject, scope, evaluator, guardian);
			if (members == null) {// error in field
				return null;
			} else {
				elements.addAll(members);
			}
		}
		return elements;
	}

	public HidAccess getHidAccess(IHidObject value, int idx) {
		
		return null;
	}
}
