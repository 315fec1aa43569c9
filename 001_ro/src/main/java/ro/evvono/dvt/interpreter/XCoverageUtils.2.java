package ro.evvono.dvt.interpreter;

import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public enum XCoverageUtils {
	/**
	 * The singleton instance
	 */
	INSTANCE;

	/**
	 * Step of one used to advance range values and implicit "$" values.
	 */
	protected static VlogBitVector ONE;
	static {
		ONE = VlogBitVector.ONE;
	}

	/**
	 * Iterate a range of DVTNumbers from 'start' to 'end'.
	 * @param start the start value of the range
	 * @param end the end value of the range
	 * @return a list of DVTNumbers containing the given range of values
	 */
	public List<DVTNumber> iterateRange(DVTNumber start, DVTNumber end) {
		// Both bounds are included: start 2, end 4 gives [2, 3, 4]. The loop compares with equals,
		// so an end below start, or an end that adding one never reaches, keeps it looping.
		List<DVTNumber> ret = new LinkedList<>();
		DVTNumber current = start.copy();
		do {
			ret.add(current);
			current = DVTNumber.add(current, ONE);
		} while (!current.equals(end));

		// With start equal to end the do-while runs once and current is start+1, so nothing more
		// is added.
		if (!DVTNumber.isEqual(end, start)) // else it has already been added above
			ret.add(current);

		return ret;
	}

	/**
	 * Flatten the chain of implications of a transition into its operands, ordered from first to last.
	 * A repetition at the top level is kept as a single item.
	 * @param op the operator that will be flattened
	 */
	private Deque<IHidObject> flattenOperands(IHidOperator op) {
		Deque<IHidObject> ret = new LinkedList<>();

		// A top-level repetition is kept whole instead of being split into operands.
		if (op.isTransItemRepetition()) {
			// repetition which is the first in transition tree
			ret.addFirst(op);
		} else {
			while (true) {
				IHidObject lhsValue = op.getLHValue();

				// since the imply is right-associative, it forms the right-most subquence
				ret.addFirst(op.getFirstRHValue());

				if (lhsValue instanceof IHidOperator) {
					op = (IHidOperator) lhsValue;
				} else {
					ret.addFirst(lhsValue);
					break;
				}

				// A left operand that is an operator but not an implication is kept as one item,
				// and the walk stops.
				if (!op.isImply()) {
					ret.addFirst(lhsValue);
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Collect the set of all values from the values collection. 
	 */
	private Set<DVTNumber> collectValues(IHidOperator operator, XValueHolder eval, IHidEvaluationGuardian guard) {
		Set<DVTNumber> ret = new HashSet<>();

		for (IHidObject hidObject : operator.getRHValues()) {
			ELParamValueScope paramValue = ELUtils.evaluate(hidObject, eval, null, guard);
			if (ELUtils.isUnknown(paramValue))
				continue;

			DVTNumber number = XUtils.getValue(paramValue).getNumber();
			ret.add(number);
		}

		return ret;
	}

	/**
	 * Given an operator implementing a range of values ( lhs_value:rhs_value ), 
	 * evaluate it.
	 */
	private Map.Entry<IELParamValue, IELParamValue> evaluateRangeBounds(IHidOperator x, XValueHolder eval,
			IHidEvaluationGuardian guard) {

		ELParamValueScope lhsParam = ELUtils.evaluate(x.getLHValue(), eval, null, guard);
		ELParamValueScope rhsParam = ELUtils.evaluate(x.getFirstRHValue(), eval, null, guard);
		// if either of the ranges cannot be evaluated, return
		if (ELUtils.isUnknown(lhsParam) || ELUtils.isUnknown(rhsParam))
			return null;

		IELParamValue lhsVal = XUtils.getValue(lhsParam);
		IELParamValue rhsVal = XUtils.getValue(rhsParam);

		// Map.entry rejects null keys and values.
		return Map.entry(lhsVal, rhsVal);
	}

	/**
	 * Add a new item of the transition to the given transition item
	 */
	public void addTransitionItem(XFSMTransition trans, IHidObject hidObject, XValueHolder eval,
			XCPointValueHolder pVarVal, IHidEvaluationGuardian guard) {
		if (hidObject instanceof IHidOperator) {
			IHidOperator x = (IHidOperator) hidObject;
			// evaluate the set of values contained at this level and add them in the returned range
			if (x.isComma()) {
				Set<IELParamValue> valueSet = new HashSet<>();
				Map<IELParamValue, IELParamValue> rangeBounds = new HashMap<>();
				// A -1 count aborts, but extractValuesAndRanges as shown only ever returns a count
				// of zero or more.
				if (extractValuesAndRanges(eval, x.getRHValues(), pVarVal, valueSet, rangeBounds) == -1) {
						// we cannot trully evaluate all the comma expressions values, so we cannot add them
						return;
					}
				trans.addValuesAndRanges(valueSet, rangeBounds);

			} else if (x.isColon()) {
				Map.Entry<IELParamValue, IELParamValue> evalRange = evaluateRangeBounds(x, eval, guard);
				if (evalRange == null)
					return;
				trans.addRange(evalRange.getKey(), evalRange.getValue());

			} else if (x.isTransItemRepetition()) {
				addRepetitionItem(trans, x, eval, guard);
			}
		} else {
			ELParamValueScope paramValue = ELUtils.evaluate(hidObject, eval, null, guard);
			if (ELUtils.isUnknown(paramValue))
				return;
			trans.addValue(XUtils.getValue(paramValue));
		}
	}

	/**
	 * Add a single repetition level found in the sequence to the given transition/sequence
	 * @param retSubSequence  the sequence to which to add the repetition element
	 * @param x                the operator that has the information required to extract the current repetition
	 */
	private void addRepetitionItem(XFSMTransition retSubSequence, IHidOperator x, XValueHolder eval,
			IHidEvaluationGuardian guard) {
		// An unknown repeated value drops the whole repetition item.
		ELParamValueScope paramValue = ELUtils.evaluate(x.getLHValue(), eval, null, guard);
		if (ELUtils.isUnknown(paramValue))
			return;
		IELParamValue repeatedValue = XUtils.getValue(paramValue);

		// the right operand is the repetition operator
		IHidObject nextOperand = x.getFirstRHValue();

		if (nextOperand instanceof IHidOperator) {
			IHidOperator rhsOperator = (IHidOperator) nextOperand;

			// its left operand is either a single count or a min:max range of repetitions
			IHidObject nextOperand2 = rhsOperator.getLHValue();
			IELParamValue minReps = null;
			IELParamValue maxReps = null;

			// An operator as the count is taken to be a min:max range; a plain expression gives
			// min equal to max.
			if (nextOperand2 instanceof IHidOperator) {
				Map.Entry<IELParamValue, IELParamValue> rangeBounds = evaluateRangeBounds(
						(IHidOperator) nextOperand2, eval, guard);
				if (rangeBounds == null)
					return;
				minReps = rangeBounds.getKey();
				maxReps = rangeBounds.getValue();
			} else {
				ELParamValueScope paramValue2 = ELUtils.evaluate(nextOperand2, eval, null, guard);
				if (ELUtils.isUnknown(paramValue2))
					return;
				minReps = XUtils.getValue(paramValue2);
				maxReps = minReps;
			}

			// Only these three repetition operators add an item; any other operator text is
			// silently ignored.
			if ("[*".equals(rhsOperator.getOperatorText())) {
				retSubSequence.addConsecutiveRepetition(repeatedValue, minReps, maxReps);
			} else if ("[->".equals(rhsOperator.getOperatorText())) {
				retSubSequence.addGotoRepetition(repeatedValue, minReps, maxReps);
			} else if ("[=".equals(rhsOperator.getOperatorText())) {
				retSubSequence.addNonConsecutiveRepetition(repeatedValue, minReps, maxReps);
			}
		}

	}

	/**
	 * Build a full {@link XFSMTransition} from the given operator.
	 */
	private XFSMTransition buildTransition(IHidOperator x, XValueHolder eval, XCPointValueHolder pVarVal,
			IHidEvaluationGuardian guard) {
		// flatten the sequence at the top-level, use its operands
		Deque<IHidObject> opList = flattenOperands(x);

		// add each operand as an item of the transition
		XFSMTransition trans = new XFSMTransition();
		for (IHidObject op : opList) {
			addTransitionItem(trans, op, eval, pVarVal, guard);
		}

		return trans;
	}

	/**
	 * Extract the full list of transaction in this transaction set. 
	 */
	public List<XFSMTransition> extractTransitions(List<IHidObject> transExpr, XValueHolder eval,
			XCPointValueHolder pVarVal, IHidEvaluationGuardian guard) {
		// Only operator elements become transitions; other objects in transExpr are skipped.
		List<XFSMTransition> ret = new LinkedList<>();

		for (IHidObject object : transExpr) {
			if (object instanceof IHidOperator) {
				IHidOperator transItem = (IHidOperator) object;
				// create the Transition object 
				XFSMTransition transition = buildTransition(transItem, eval, pVarVal, guard);
				ret.add(transition);
			}
		}

		return ret;
	}

	/**
	 * Collect the values and ranges from the list of expression objects making up the current transition item.
	 * Each element can be:
	 * <ul>
	 * <li> a range ( e.g. 1:4 ), which is added to the range bounds
	 * <li> any other expression, whose value is added to the value set
	 * </ul>
	 * 
	 * @return the number of values covered by the collected values and ranges
	 */
	protected long extractValuesAndRanges(XValueHolder eval, Iterable<IHidObject> list, XCPointValueHolder pVarVal,
			Set<IELParamValue> valueSet, Map<IELParamValue, IELParamValue> rangeBounds) {
		long count = 0;
		for (IHidObject object : list) {
			// Ranges and single values are counted separately: range 1:4 adds 4, and each known
			// single value adds 1.
			if (object instanceof IHidOperator && ((IHidOperator) object).isColon()) {
				IHidOperator x = (IHidOperator) object;
				if (!(x.isColon()))
					continue;

				IELParamValue minVal = null, maxVal = null;

				IHidObject rhsVal = x.getFirstRHValue();
				IHidObject lhsVal = x.getLHValue();

				// "$" on the right means one past the coverpoint's current value, and "$" on the
				// left means its current value.
				if (rhsVal instanceof IHidImplicit && "$".equals(((IHidImplicit) rhsVal).getName()))
					maxVal = nextValue(pVarVal);
				if (lhsVal instanceof IHidImplicit && "$".equals(((IHidImplicit) lhsVal).getName()))
					minVal = currentValue(pVarVal);

				if (minVal == null) {
					ELParamValueScope paramValue = ELUtils.evaluate(lhsVal, eval, null,
							eval.getCachedSimGuardian(false));
					// A bound that cannot be evaluated drops the whole range, not just that bound.
					if (ELUtils.isUnknown(paramValue)) {
						continue;
					}
					minVal = XUtils.getValue(paramValue);
				}

				if (maxVal == null) {
					ELParamValueScope paramValue2 = ELUtils.evaluate(rhsVal, eval, null,
							eval.getCachedSimGuardian(false));
					if (ELUtils.isUnknown(paramValue2)) {
						continue;
					}
					maxVal = XUtils.getValue(paramValue2);
				}

				// add minval:maxval as the range bounds 
				count += DVTNumber.subtract(maxVal.getNumber(), minVal.getNumber()).toBigInteger().longValue() + 1;
				rangeBounds.put(minVal, maxVal);
			} else {
				// try the enum case
				ELParamValueScope paramValue = null;
				if (object instanceof Hid) {
					IRfNamedElement element = ((Hid) object).getElement();
					if (element instanceof IRfFieldElement) {
						IRfFieldElement field = (IRfFieldElement) element;
						// Enum literals are evaluated in the parent holder's scope; a null result
						// falls back to the holder itself.
						if (field.isEnumElement()) {
							paramValue = ELUtils.evaluate(object, eval.parent,
									null, eval.getCachedSimGuardian(true));
						}
					}
				}
				if (paramValue == null) {
					paramValue = ELUtils.evaluate(object, eval, null,
							eval.getCachedSimGuardian(true));
				}

				if (!ELUtils.isUnknown(paramValue)) {
					// Values are duplicated so later changes to the evaluated value do not alter
					// set members.
					valueSet.add(XUtils.getValue(paramValue).duplicate());
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Read the next implicit value, i.e. the current value plus one.
	 */
	private IELParamValue nextValue(XCPointValueHolder pVarVal) {
		IELParamValue ownerValue = currentValue(pVarVal);

		if (ownerValue instanceof ELParamValues.ParamValueNumber) {
			ELParamValues.ParamValueNumber pValueNumber = (ELParamValues.ParamValueNumber) ownerValue;
			IELParamValue newParamValue = pValueNumber;

			// Increments the duplicate in place, wrapping at the value's bit size; the
			// coverpoint's own value is untouched.
			pValueNumber.setNumber(DVTNumber.addWithSize(pValueNumber.getNumber(), ONE, pValueNumber.getSize()));
			return newParamValue;
		}
		// Returns null when there is no current value or it is not a number, so the caller then
		// evaluates the "$" operand itself.
		return null;
	}

	private IELParamValue currentValue(XCPointValueHolder pVarVal) {
		IELParamValue ownerValue = pVarVal.getCurrentValue();
		if (ownerValue == null)
			return null;

		IELParamValue newParamValue = ownerValue.duplicate();
		return newParamValue;
	}
}
