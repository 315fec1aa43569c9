/*
 * Builds an expression as a stack of operands. Each identifier is resolved through the working
 * holder and pushed with its start offset; each operator pops its operands from the end and pushes
 * the operator that operatorsHolder builds. When an identifier does not yet form an operand, the
 * builder moves the working holder to the returned holder so the next identifier is resolved
 * inside it, and resets it to hidsHolder once an operand is pushed. A qualifier bitmask set
 * beforehand is copied onto each identifier's occurrence and onto the resulting hid.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Gathers the identifiers and operators of an expression, delegating
 * identifiers to the working hids holder and operators to the operators holder
 */
public abstract class HidExpressionBuilder implements HidQualifierCache, IHidHolder {

	/**
	 * Starts as hidsHolder and is replaced by an intermediate holder while a chain of identifiers
	 * is being resolved.
	 */
	protected IHidHolder workingHolder;

	protected final IHidHolder hidsHolder;

	protected IHidHolder operatorsHolder;

	/**
	 * Parallel to gatheredStarts: the value at index i began at the offset at index i. Every add
	 * and remove touches both lists, so their lengths stay equal.
	 */
	protected final LinkedList<IHidObject> gatheredValues;

	protected final LinkedList<Integer> gatheredStarts;

	protected boolean forced;

	protected boolean secondaryScope;

	/**
	 * Bitmask of qualifier flags; zero means none, and then both qualifier-applying methods return
	 * at once.
	 */
	protected long qualifiers;

	protected HidExpressionBuilder(IHidHolder hidsHolder, IHidHolder operatorsHolder, boolean forced) {
		this.hidsHolder = hidsHolder;
		this.workingHolder = hidsHolder;
		this.operatorsHolder = operatorsHolder;
		this.gatheredStarts = new LinkedList<Integer>();
		this.gatheredValues = new LinkedList<IHidObject>();
		this.forced = forced;
	}

	public final void setQualifiers(long qualifiers) {
		this.qualifiers = qualifiers;
	}

	/**
	 * Example: mask 0b01, addQualifier(0b10) leaves 0b11 and returns 0b01, which setQualifiers can
	 * later restore.
	 */
	public final long addQualifier(long qualifier) {
		long previous = this.qualifiers;
		this.qualifiers |= qualifier;
		return previous;
	}

	public final long getQualifiers() {
		return qualifiers;
	}

	public final void addFirstValue(IHidObject value, int start) {
		// Null is dropped before the start is stored, keeping the two lists aligned.
		if (value == null) {
			return;
		}
		addFirstStart(start);
		gatheredValues.addFirst(HidScopeResetWrapper.unwrap(value));
	}

	private void addFirstStart(int start) {
		gatheredStarts.addFirst(start);
	}

	public final void addValue(IHidObject value, int start) {
		if (value == null) {
			return;
		}
		addStart(start);
		gatheredValues.add(HidScopeResetWrapper.unwrap(value));
	}

	private void addStart(int start) {
		gatheredStarts.add(start);
	}

	public final IHidObject removeLastValue() {
		if (gatheredValues.isEmpty()) {
			return null;
		}
		removeLastStart();
		return gatheredValues.removeLast();
	}

	/**
	 * Returns -1 on empty; buildOperator then passes -1 as the open boundary.
	 */
	private final int removeLastStart() {
		if (gatheredStarts.isEmpty()) {
			return -1;
		}
		return gatheredStarts.removeLast();
	}

	public final IHidObject getLastValue() {
		if (gatheredValues.isEmpty()) {
			return null;
		}
		return gatheredValues.getLast();
	}

	private final int getLastStart() {
		if (gatheredStarts.isEmpty()) {
			return -1;
		}
		return gatheredStarts.getLast();
	}

	public final IHidObject getFirstValue() {
		if (gatheredValues.isEmpty()) {
			return null;
		}
		return gatheredValues.getFirst();
	}

	public final String getLastValueName() {
		return HidUtils.toNiceString(getLastValue());
	}

	public final String getFirstValueName() {
		return HidUtils.toNiceString(getFirstValue());
	}

	/**
	 * Non-empty results are the live list, so changes reach the builder; an empty result is an
	 * unmodifiable list.
	 */
	@NotNull
	public final List<IHidObject> getGatheredValues() {
		if (gatheredValues.isEmpty()) {
			return Collections.emptyList();
		}
		return gatheredValues;
	}

	@NotNull
	public final List<Integer> getGatheredStarts() {
		if (gatheredStarts.isEmpty()) {
			return Collections.emptyList();
		}
		return gatheredStarts;
	}

	public final void clear() {
		gatheredValues.clear();
		gatheredStarts.clear();
		// Clearing also ends any half-resolved identifier chain.
		resetWorkingHidHolder();
	}

	public final void resetWorkingHidHolder() {
		workingHolder = hidsHolder;
	}

	public final void overrideWorkingHidHolder(IHidHolder overrideHolder) {
		this.workingHolder = overrideHolder;
	}

	public final IHidHolder getWorkingHidsHolder() {
		return workingHolder;
	}

	public final IHidHolder getHidsHolder() {
		return hidsHolder;
	}

	public final IHidHolder getOperatorsHolder() {
		return operatorsHolder;
	}

	public final void setOperatorsHolder(IHidHolder operatorsHolder) {
		this.operatorsHolder = operatorsHolder;
	}

	public final boolean setSecondaryScope(boolean secondaryScope) {
		boolean previous = this.secondaryScope;
		this.secondaryScope = secondaryScope;
		return previous;
	}

	public final boolean isSetSecondaryScope() {
		return secondaryScope;
	}

	@Override
	public final boolean isEmpty() {
		return gatheredValues.isEmpty();
	}

	public final boolean isForced() {
		return forced;
	}

	@Override
	public final boolean isHidObjectsEmpty() {
		return true;
	}

	public final int gatheredValuesSize() {
		return gatheredValues.size();
	}

	private final boolean isValidOperandHolder(IHidHolder value) {
		return HidOperator.isValidOperand(HidScopeResetWrapper.unwrap(value));
	}

	protected boolean isUnqualifiedOperator(long qualifiers, int operatorType, IHidObject firstRHValue) {
		// Example: with qualifiers 0 and an operator type above NO_TYPE's id, this is true and a
		// variadic operator with one right-hand value is replaced by that value.
		return qualifiers == 0 && operatorType > IHidOperatorConstants.OperatorType.NO_TYPE.id;
	}

	@Override
	public final boolean isRegisterHid(boolean isEnumLabel, int startPosition, IDVTFileInstance instance) {
		// A forced builder registers every hid without asking the working holder.
		if (forced || workingHolder.isRegisterHid(isEnumLabel, startPosition, instance)) {
			return true;
		}
		return false;
	}

	@Override
	public final HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		return buildOperator(request);
	}

	private final HidOperator buildOperator(IHidHolderConstants.OperatorRequest oRequest) {
		if (oRequest == null) {
			return null;
		}
		HidOperator operator = oRequest.operator;
		HidOccurrence occurrence = oRequest.occurrence;
		// The operator kind fixes how many values are popped: variadic pops until a variadic
		// operand, ternary three, binary two, unary one. Each built operator is pushed back at its
		// open boundary.
		switch (operator.getOperatorKind()) {
		case VARIADIC_OPERATOR:
			// Values are popped as right-hand values until the last value is a variadic operand,
			// which then becomes the left-hand value.
			while (true) {
				if (HidUtils.isVariadicOperand(getLastValue())) {
					if (operator.getOpenBoundary() < 0) {
						operator.setOpenBoundary(getLastStart());
					}
					IHidObject lh = removeLastValue();
					ListContainer rhValues = operator.getRHValues();
					if (rhValues != null && !rhValues.isEmpty()) {
						IHidObject firstRHValue;
						// With exactly one right-hand value and an unqualified operator, no
						// operator is built: that value is pushed back at the operator's open
						// boundary, marked complete first if it is itself an operator.
						if (rhValues.size() == 1 //
						        && isUnqualifiedOperator(occurrence.getQualifiers(), operator.getOperatorType(),
						                firstRHValue = (IHidObject) rhValues.get(0))) {
							if (firstRHValue.getHidKind() == IHidObject.HidKind.OPERATOR) {
								((HidOperator) firstRHValue).setComplete(true);
							}
							addValue(firstRHValue, operator.getOpenBoundary());
							return null;
						} else if (!operator.addLHValue(lh)) {
							reportOperatorError("VARIADIC LEFT", oRequest);
							return null;
						}
						// Returns null without pushing anything when the operator has no
						// right-hand values.
						HidOperator newOperator = operatorsHolder.addOperator(oRequest);
						addValue(newOperator, (newOperator != null) ? newOperator.getOpenBoundary() : -1);
						return newOperator;
					} else {
						return null;
					}
				} else if (!operator.addRHValue(removeLastValue())) {
					reportOperatorError("VARIADIC RIGHT", oRequest);
					return null;
				}
			}
		// Falls through: ternary pops one right-hand value here and one in the binary case, then
		// the unary case pops the left-hand value. Example: stack a, b, c gives right-hand c then
		// b and left-hand a.
		case TERNARY_OPERATOR:
			if (!operator.addRHValue(removeLastValue())) {
				reportOperatorError("TERNARY", oRequest);
				return null;
			}
		case BINARY_OPERATOR:
			if (!operator.addRHValue(removeLastValue())) {
				reportOperatorError("BINARY", oRequest);
				return null;
			}
		case UNARY_OPERATOR:
			// The boundary is read before the left operand is popped, so the new operator starts
			// where its left operand started.
			if (operator.getOpenBoundary() < 0) {
				operator.setOpenBoundary(getLastStart());
			}
			if (!operator.addLHValue(removeLastValue())) {
				reportOperatorError("UNARY", oRequest);
				return null;
			} else {
				HidOperator newOperator = operatorsHolder.addOperator(oRequest);
				addValue(newOperator, (newOperator != null) ? newOperator.getOpenBoundary() : -1);
				return newOperator;
			}
		default:
			break;
		}
		return null;
	}

	@Override
	public final IHidHolder addIdentifier(IHidHolderConstants.HidRequest idRequest, HidAccess prevAccess) {
		return buildIdentifier(idRequest, prevAccess);
	}

	private final IHidHolder buildIdentifier(IHidHolderConstants.HidRequest idRequest, HidAccess prevAccess) {
		if (idRequest == null) {
			return this;
		}
		// Qualifiers go onto the occurrence before the working holder resolves it, so that holder
		// already sees them.
		applyQualifiersToOccurrence(idRequest.occurrence, prevAccess);
		IHidHolder currentHidHolder = workingHolder.addIdentifier(idRequest, prevAccess);
		if (isValidOperandHolder(currentHidHolder)) {
			// An openBoundary of -1 means none was given, so the occurrence's own offset is used
			// as the start.
			addValue(currentHidHolder,
			        idRequest.openBoundary != -1 ? idRequest.openBoundary : idRequest.occurrence.getOffset());
			applyQualifiers(currentHidHolder);
			resetWorkingHidHolder();
			return this;
		} else {
			// Not an operand yet: the next identifier is resolved inside the returned holder, or
			// from hidsHolder again if null came back.
			workingHolder = (currentHidHolder != null) ? currentHidHolder : hidsHolder;
		}
		return this;
	}

	private void applyQualifiers(IHidHolder returnedHidObject) {
		if (qualifiers == 0) {
			return;
		}
		IHidObject lastAdded = HidScopeResetWrapper.unwrap(returnedHidObject);
		// A plain hid gets the whole mask; for an access only its parent hid is qualified, and an
		// access with no parent gets nothing.
		if (HidUtils.isHid(lastAdded)) {
			((Hid) lastAdded).addQualifier(qualifiers);
		} else if (HidUtils.isHidAccess(lastAdded)) { // only the parent
			HidAccess lastAccess = (HidAccess) lastAdded;
			if (lastAccess.getParentHid() != null) {
				lastAccess.getParentHid().addQualifier(qualifiers);
			}
		}
	}

	private void applyQualifiersToOccurrence(HidOccurrence occurrence, HidAccess prevAccess) {
		if (occurrence == null) {
			return;
		}
		if (qualifiers == 0) {
			return;
		}

		// Each listed flag is copied bit by bit; bits of the mask not named here never reach the
		// occurrence.
		if ((qualifiers & FORMAL_PART_QUALIFIER) != 0) {
			occurrence.addQualifier(FORMAL_PART_QUALIFIER);
		}
		if ((qualifiers & PORT_MAP_FORMAL_PART) != 0) {
			occurrence.addQualifier(PORT_MAP_FORMAL_PART);
		}
		if ((qualifiers & GENERIC_MAP_FORMAL_PART) != 0) {
			occurrence.addQualifier(GENERIC_MAP_FORMAL_PART);
		}
		if ((qualifiers & ACTUAL_PART_QUALIFIER) != 0) {
			occurrence.addQualifier(ACTUAL_PART_QUALIFIER);
		}
		if ((qualifiers & IF_CASE_LOOP_EXPR_QUALIFIER) != 0) {
			occurrence.addQualifier(IF_CASE_LOOP_EXPR_QUALIFIER);
		}
		if ((qualifiers & EVENT_CONTROL_EXPR_QUALIFIER) != 0) {
			occurrence.addQualifier(EVENT_CONTROL_EXPR_QUALIFIER);
		}
		if ((qualifiers & DISABLE_QUALIFIER) != 0) {
			occurrence.addQualifier(DISABLE_QUALIFIER);
		}
		if ((qualifiers & TIME_EXPR_QUALIFIER) != 0) {
			occurrence.addQualifier(TIME_EXPR_QUALIFIER);
		}
		if ((qualifiers & TYPE_QUALIFIER) != 0) {
			occurrence.addQualifier(TYPE_QUALIFIER);
		}
		// These two flags are copied only when there is no previous access or its access kind is
		// Integer.MIN_VALUE.
		if ((prevAccess == null || prevAccess.getAccessKind() == Integer.MIN_VALUE)
		        && (qualifiers & POTENTIAL_METHOD_CALL_QUALIFIER) != 0) {
			occurrence.addQualifier(POTENTIAL_METHOD_CALL_QUALIFIER);
		}
		if ((prevAccess == null || prevAccess.getAccessKind() == Integer.MIN_VALUE)
		        && (qualifiers & STATEMENT_QUALIFIER) != 0) {
			occurrence.addQualifier(STATEMENT_QUALIFIER);
		}
		if ((qualifiers & BIND_TARGET_QUALIFIER) != 0) {
			occurrence.addQualifier(BIND_TARGET_QUALIFIER);
		}
		if ((qualifiers & SIGNATURE_TYPE_QUALIFIER) != 0) {
			occurrence.addQualifier(SIGNATURE_TYPE_QUALIFIER);
		}
		if ((qualifiers & ALIAS_TARGET) != 0) {
			occurrence.addQualifier(ALIAS_TARGET);
		}
		if ((qualifiers & EXTERNAL_PATH_NAME) != 0) {
			occurrence.addQualifier(EXTERNAL_PATH_NAME);
		}
		if ((qualifiers & IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK) != 0) {
			occurrence.addQualifier(IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK);
		}
		if ((qualifiers & IS_IN_PARAM_ASSIGNMENT_RH_SIDE) != 0) {
			occurrence.addQualifier(IS_IN_PARAM_ASSIGNMENT_RH_SIDE);
		}
		if ((qualifiers & IS_IN_PORT_CONNECTION_RH_SIDE) != 0) {
			occurrence.addQualifier(IS_IN_PORT_CONNECTION_RH_SIDE);
		}
	}

	@Override
	public final void updateHolder(IHidHolder nextHolder) {
		// The working holder gets nextHolder with its hids intact. Only afterwards, and only when
		// operators live in a separate holder, are the hids cleared so operatorsHolder receives
		// just the operators.
		workingHolder.updateHolder(nextHolder);
		if (operatorsHolder != workingHolder && nextHolder instanceof HidHolder) {
			((HidHolder) nextHolder).clearOnlyHids();
			operatorsHolder.updateHolder(nextHolder);
		}
	}

	@Override
	public void addIdentifiers(IHidHolder holder) {
		workingHolder.addIdentifiers(holder);
	}

	@Override
	public void addOperators(IHidHolder holder) {
		operatorsHolder.addOperators(holder);
	}

	@Override
	public final boolean removeIdentifier(String id) {
		return workingHolder.removeIdentifier(id);
	}

	private static final void reportOperatorError(String string, IHidHolderConstants.OperatorRequest oRequest) {

	}

	public final void copySetupTo(HidExpressionBuilder otherBuilder) {
		if (otherBuilder == null) {
			return;
		}
		// Only the setup is copied; the other builder keeps its own gathered values and holders.
		otherBuilder.forced = this.forced;
		otherBuilder.qualifiers = this.qualifiers;
		otherBuilder.secondaryScope = this.secondaryScope;
	}

	@Override
	public final IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HOLDER;
	}

	@Override
	public final boolean visitHidObject(IRfSingleLangProject scope, IHidVisitor<?> visitor) {
		return false;
	}
}
