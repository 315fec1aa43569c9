/*
 * Turns coverage transition expressions into XFSMTransition objects. extractTransitions takes each
 * operator, and buildTransition flattens its chain of imply operators into an ordered list of
 * steps. addTransitionItem then adds each step to the transition as a value list with ranges, a
 * single range, a repetition or a single value. Operands are evaluated through ELUtils with no
 * bit-vector context, and empty results are dropped rather than reported.
 */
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
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Utility methods that create coverage transitions from HidOperators.
 */
public enum XCoverageUtils {
	/**
	 * The singleton instance
	 */
	INSTANCE;



   /**
    * One-bit step added when walking ranges and subtracted when resolving a '$' upper bound.
    */
   protected static VlogBitVector ONE = VlogBitVector.ONE_BIT;

   /**
    * Lists every number from the first bound to the second, both included, starting from a copy of
    * the first. Equal bounds give a one-element list. Otherwise it adds and increments until the
    * value equals the second bound, which is then appended: for 2 and 4 it adds 2 and 3, stops at
    * 4 and appends it, giving [2, 3, 4]. The second bound must be reachable from the first by
    * adding one.
    */
   public List<DVTNumber> iterateRange(DVTNumber dvtNumber, DVTNumber dvtNumber2) {
      List<DVTNumber> retval = new LinkedList<>();
      DVTNumber aux = dvtNumber.copy();
      if (DVTNumber.valueEquals(dvtNumber2, dvtNumber)) {
         retval.add(aux);
         return retval;
      }
      do {
         retval.add(aux);
         aux = DVTNumber.plus(aux, ONE);
      } while (!aux.equals(dvtNumber2));
      if (!DVTNumber.valueEquals(dvtNumber2, dvtNumber)) {
         retval.add(aux);
      }
      return retval;
   }

   /**
    * Returns the steps of a chain of imply operators in source order; a transition-item repetition
    * is a single step. Otherwise it walks down the left operands, pushing each right operand to
    * the front, and stops at the first left operand that is not an imply operator, which is pushed
    * too. For (a => b) => c it pushes c, descends to a => b, then pushes b and a, giving [a, b,
    * c].
    */
   private Deque<IHidObject> flattenOperands(IHidOperator hidOp) {
      Deque<IHidObject> deque = new LinkedList<>();
      if (hidOp.isTransItemRepetition()) {
         deque.addFirst(hidOp);
         return deque;
      }
      IHidObject current;
      do {
         current = hidOp.getLHValue();
         deque.addFirst(hidOp.getFirstRHValue());
         if (!(current instanceof IHidOperator)) {
            deque.addFirst(current);
            break;
         } else {
            hidOp = (IHidOperator) current;
            if (!hidOp.isImply()) {
               deque.addFirst(current);
               break;
            }
         }
      } while (true);
      return deque;
   }

   /**
    * Evaluates each right operand of the comma and collects the numbers in a set, so equal values
    * appear once; operands whose scope is empty are skipped.
    */
   private Set<DVTNumber> collectValues(IHidOperator comma, XValueHolder hidEvaluator, IHidEvaluationGuardian guardian) {
      Set<DVTNumber> items = new HashSet<>();

      for (IHidObject it : comma.getRHValues()) {
         ELParamValueScope itScope = ELUtils.evaluateHidObject(it, hidEvaluator,  (BitVectorContext) null, guardian);
         if (ELUtils.isEmptyScope(itScope)) {
            continue;
         }
         DVTNumber value = XUtils.getScopeValue(itScope).getNumber();
         items.add(value);
      }
      return items;
   }

   /**
    * Evaluates both bounds of a colon operator as a (left, right) entry, or returns null when
    * either bound's scope is empty.
    */
   private Map.Entry<IELParamValue, IELParamValue> evaluateRange(IHidOperator it, XValueHolder value, IHidEvaluationGuardian guardian) {
      ELParamValueScope lh = ELUtils.evaluateHidObject(it.getLHValue(), value,  (BitVectorContext) null, guardian);
      ELParamValueScope rh = ELUtils.evaluateHidObject(it.getFirstRHValue(), value,  (BitVectorContext) null, guardian);
      if (ELUtils.isEmptyScope(lh) || ELUtils.isEmptyScope(rh)) {
         return null;
      }
      IELParamValue lhV = XUtils.getScopeValue(lh);
      IELParamValue rhV = XUtils.getScopeValue(rh);
      return Map.entry(lhV, rhV);
   }

   /**
    * Adds one step to the transition: a comma adds its values and ranges together, a colon adds
    * one range, a repetition goes to addRepetition, and a non-operator is evaluated as a single
    * value. Other operator kinds add nothing, and any part that cannot be evaluated leaves the
    * transition unchanged.
    */
   public void addTransitionItem(XFSMTransition transition, IHidObject current, XValueHolder hidEvaluator, XCPointValueHolder pointValue, IHidEvaluationGuardian guardian) {
      IHidOperator hidop = null;
      if (current instanceof IHidOperator && (hidop = (IHidOperator) current) == (IHidOperator) current) {
         if (hidop.isComma()) {
            Set<IELParamValue> items = new HashSet<>();
            Map<IELParamValue, IELParamValue> ranges = new HashMap<>();
            long rangecount = extractValuesAndRanges(hidEvaluator, hidop.getRHValues(), pointValue, items, ranges);
            // A count of -1 from extractValuesAndRanges leaves the transition unchanged.
            if (rangecount == -1L) {
               return;
            }
            transition.addRangesAndSet(items, ranges);
         } else if (hidop.isColon()) {
            Map.Entry<IELParamValue, IELParamValue> range = evaluateRange(hidop, hidEvaluator, guardian);
            if (range == null) {
               return;
            }
            transition.addRange(range.getKey(), range.getValue());
         } else if (hidop.isTransItemRepetition()) {
            addRepetition(transition, hidop, hidEvaluator, guardian);
         }
      } else {
         ELParamValueScope itScope = ELUtils.evaluateHidObject(current, hidEvaluator, (BitVectorContext) null, guardian);
         if (ELUtils.isEmptyScope(itScope)) {
            return;
         }
         IELParamValue value = XUtils.getScopeValue(itScope);
         transition.addValue(value);
      }
   }

   /**
    * Handles a value followed by a repetition operator whose left operand is a count or a range. A
    * count n gives start = end = n; for a [*2:3] the value is a, the start 2 and the end 3. The
    * operator text picks consecutive ([*), goto ([->) or non-consecutive ([=) repetition; any
    * other text, or a right operand that is not an operator, adds nothing.
    */
   private void addRepetition(XFSMTransition transition, IHidOperator hidop, XValueHolder hidEvaluator, IHidEvaluationGuardian guardian) {
      IELParamValue value, start, end;
      ELParamValueScope valueScope = ELUtils.evaluateHidObject(hidop.getLHValue(), hidEvaluator,  (BitVectorContext) null, guardian);
      if (ELUtils.isEmptyScope(valueScope)) {
         return;
      }
      value = XUtils.getScopeValue(valueScope);

      IHidObject current = hidop.getFirstRHValue();
      IHidOperator operator = null;
      if (current instanceof IHidOperator && ((operator = (IHidOperator) current) == (IHidOperator) current)) {
         IHidObject temp = operator.getLHValue();
         IHidOperator intOp = null;
         // Any operator in this position is treated as a min:max range and evaluated by
         // evaluateRange.
         if (temp instanceof IHidOperator && ((intOp = (IHidOperator) temp) == (IHidOperator) temp)) {
            Map.Entry<IELParamValue, IELParamValue> range = evaluateRange(intOp, hidEvaluator, guardian);
            if (range == null) {
               return;
            }
            start = range.getKey();
            end = range.getValue();
         } else {
            ELParamValueScope endScope = ELUtils.evaluateHidObject(temp,  hidEvaluator, (BitVectorContext) null, guardian);
            if (ELUtils.isEmptyScope(endScope)) {
               return;
            }
            start = end = XUtils.getScopeValue(endScope);
         }
         if ("[*".equals(operator.getOperatorText())) {
            transition.addRepetition(value, start, end);
         } else if ("[->".equals(operator.getOperatorText())) {
            transition.addGoToRepetition(value, start, end);
         } else if ("[=".equals(operator.getOperatorText())) {
            transition.addNonConsecutiveRepetition(value, start, end);
         }
      }
   }

   /**
    * Builds one transition per top-level operator, adding its flattened steps in order.
    */
   private XFSMTransition buildTransition(IHidOperator hidOp, XValueHolder hidEvaluator, XCPointValueHolder pointValue,
       IHidEvaluationGuardian guardian) {
      Deque<IHidObject> deque = flattenOperands(hidOp);
      XFSMTransition transition = new XFSMTransition();
      for (IHidObject it : deque) {
         addTransitionItem(transition, it, hidEvaluator, pointValue, guardian);
      }
      return transition;
   }

   /**
    * Non-operator entries are skipped, so the result can be shorter than the input.
    */
   public List<XFSMTransition> extractTransitions(List<IHidObject> lua, XValueHolder hidEvaluator, XCPointValueHolder pointValue, IHidEvaluationGuardian guardian) {
      List<XFSMTransition> transitions = new LinkedList<>();
      for (IHidObject it : lua) {
         IHidOperator hidOp = null;
         if (it instanceof IHidOperator && (hidOp = (IHidOperator) it) == (IHidOperator) it) {
            XFSMTransition transition = buildTransition(hidOp, hidEvaluator, pointValue, guardian);
            transitions.add(transition);
         }
      }
      return transitions;
   }

   /**
    * Fills values with single values and ranges with start-to-end bounds, and returns how many
    * values these cover: each single value counts 1 and each range counts end - start + 1. For
    * items 1 and 3:5 it adds 1 to values, maps 3 to 5 and returns 1 + 3 = 4. Items whose scope is
    * empty are skipped and not counted.
    */
   protected long extractValuesAndRanges(XValueHolder hidEvaluator, Iterable<IHidObject> items, XCPointValueHolder pointValue,
       Set<IELParamValue> values, Map<IELParamValue, IELParamValue> ranges) {
      long rangeCount = 0;
      for (IHidObject it : items) {
         IHidOperator hidOp = null;
         if (it instanceof IHidOperator && (hidOp = (IHidOperator) it) == (IHidOperator) it && hidOp.isColon()) {
            // test for range
            if (!hidOp.isColon()) {
               continue;
            }
            // it is a range
            IELParamValue start = null;
            IELParamValue end = null;

            IHidObject endObject = hidOp.getFirstRHValue();
            IHidObject startObject = hidOp.getLHValue();

            IHidImplicit endO = null;
            // A '$' upper bound resolves to the point's resolved value minus one.
            if (endObject instanceof IHidImplicit && (endO = (IHidImplicit) endObject) == (IHidImplicit) endObject && "$".equals(endO.getName())) {
               end = nextValue(pointValue);
            }

            IHidImplicit startO = null;
            // A '$' lower bound is the point's resolved value itself.
            if (startObject instanceof IHidImplicit && (startO = (IHidImplicit) startObject) == (IHidImplicit) startObject && "$".equals(startO.getName())) {
               start = currentValue(pointValue);
            }

            // Bounds not set by '$' are evaluated here, including '$' when the point has no
            // resolved numeric value; an empty bound skips the whole range.
            if (start == null) {
               ELParamValueScope startValue = ELUtils.evaluateHidObject(startObject, hidEvaluator,  (BitVectorContext) null, hidEvaluator.getCachedSimGuardian(false));
               if (ELUtils.isEmptyScope(startValue)) {
                  continue;
               }
               start = XUtils.getScopeValue(startValue);
            }
            if (end == null) {
               ELParamValueScope endValue = ELUtils.evaluateHidObject(endObject, hidEvaluator,  (BitVectorContext) null, hidEvaluator.getCachedSimGuardian(false));
               if (ELUtils.isEmptyScope(endValue)) {
                  continue;
               }
               end = XUtils.getScopeValue(endValue);
            }
            // The span passes through BigInteger.longValue, which keeps only its low 64 bits.
            rangeCount += DVTNumber.minus(end.getNumber(), start.getNumber()).bigIntegerValue().longValue() + 1;
            ranges.put(start, end);
         } else {
            // enum literals are evaluated in the context of the instance holder
            ELParamValueScope value = null;
            if (it instanceof Hid) {
               IRfNamedElement namedElement = ((Hid) it).getElement();
               if (namedElement instanceof IRfFieldElement) {
                  IRfFieldElement fieldElement = (IRfFieldElement)namedElement;
                  if (fieldElement.isEnumElement()) {
                     value = ELUtils.evaluateHidObject(it,  hidEvaluator.getInstanceHolder(), 
			 (BitVectorContext) null, hidEvaluator.getCachedSimGuardian(true));
                  }
               }
            }            
            // it is a single value
            if (value == null) {
               value = ELUtils.evaluateHidObject(it, hidEvaluator,  (BitVectorContext) null, hidEvaluator.getCachedSimGuardian(true));
            }
            if (ELUtils.isEmptyScope(value)) {
               continue;
            }
            // The copyValue result is added to the set and counted as one value.
            IELParamValue notranslated = XUtils.getScopeValue(value).copyValue();
            values.add(notranslated);
            rangeCount++;
         }
      }
      return rangeCount;
   }

   /**
    * Returns the point's resolved value minus one, subtracted at the value's own width by
    * minusWidth; a resolved 8 gives 7. Only ParamValueNumber values qualify; any other value, or
    * none, yields null. The new number is set on the object returned by currentValue.
    */
   private IELParamValue nextValue(XCPointValueHolder pointValue) {
      ELParamValues.ParamValueNumber start;
      IELParamValue currentValue = currentValue(pointValue);
      if (currentValue instanceof ELParamValues.ParamValueNumber
          && ((start = (ELParamValues.ParamValueNumber) currentValue) == (ELParamValues.ParamValueNumber) currentValue)) {
         DVTNumber number = start.getNumber();
         DVTNumber minus = DVTNumber.minusWidth(number, ONE, start.getWidth());
         start.setNumber(minus);
      } else {
         start = null;
      }
      return start;
   }

   /**
    * Returns copyValue of the point's resolved value, or null when there is none.
    */
   private IELParamValue currentValue(XCPointValueHolder pointValue) {
      IELParamValue resolvedValue = pointValue.getResolvedValue();
      if (resolvedValue == null) {
         return null;
      }
      return resolvedValue.copyValue();
   }
	static {
		ONE = VlogBitVector.ONE_BIT;
	}

	/**
	 * Given an operator implementing a range of values ( lhs_value:rhs_value ), 
	 * evaluate it.
	 */
	private Map.Entry<IELParamValue, IELParamValue> evaluateRangeBounds(IHidOperator x, XValueHolder eval,
			IHidEvaluationGuardian guard) {

		// Works like evaluateRange, but a bound is rejected when ELUtils.isUnknown holds rather
		// than when its scope is empty.
		ELParamValueScope lhsParam = ELUtils.evaluateHidObject(x.getLHValue(), eval, null, guard);
		ELParamValueScope rhsParam = ELUtils.evaluateHidObject(x.getFirstRHValue(), eval, null, guard);
		// if either of the ranges cannot be evaluated, return
		if (ELUtils.isUnknown(lhsParam) || ELUtils.isUnknown(rhsParam))
			return null;

		IELParamValue lhsVal = XUtils.getScopeValue(lhsParam);
		IELParamValue rhsVal = XUtils.getScopeValue(rhsParam);

		return Map.entry(lhsVal, rhsVal);
	}

	/**
	 * Add a single repetition level found in the sequence to the given transition/sequence
	 * @param retSubSequence  the sequence to which to add the repetition element
	 * @param x                the operator that has the information required to extract the current repetition
	 */
	private void addRepetitionItem(XFSMTransition retSubSequence, IHidOperator x, XValueHolder eval,
			IHidEvaluationGuardian guard) {
		// Same structure as addRepetition; a result for which isUnknown holds ends the method
		// without adding anything.
		ELParamValueScope paramValue = ELUtils.evaluateHidObject(x.getLHValue(), eval, null, guard);
		if (ELUtils.isUnknown(paramValue))
			return;
		IELParamValue repeatedValue = XUtils.getScopeValue(paramValue);

		// the right operand is the repetition operator
		IHidObject nextOperand = x.getFirstRHValue();

		if (nextOperand instanceof IHidOperator) {
			IHidOperator rhsOperator = (IHidOperator) nextOperand;

			// its left operand is either a single count or a min:max range of repetitions
			IHidObject nextOperand2 = rhsOperator.getLHValue();
			IELParamValue minReps = null;
			IELParamValue maxReps = null;

			if (nextOperand2 instanceof IHidOperator) {
				Map.Entry<IELParamValue, IELParamValue> rangeBounds = evaluateRangeBounds(
						(IHidOperator) nextOperand2, eval, guard);
				if (rangeBounds == null)
					return;
				minReps = rangeBounds.getKey();
				maxReps = rangeBounds.getValue();
			} else {
				ELParamValueScope paramValue2 = ELUtils.evaluateHidObject(nextOperand2, eval, null, guard);
				if (ELUtils.isUnknown(paramValue2))
					return;
				minReps = XUtils.getScopeValue(paramValue2);
				maxReps = minReps;
			}

			if ("[*".equals(rhsOperator.getOperatorText())) {
				retSubSequence.addRepetition(repeatedValue, minReps, maxReps);
			} else if ("[->".equals(rhsOperator.getOperatorText())) {
				retSubSequence.addGoToRepetition(repeatedValue, minReps, maxReps);
			} else if ("[=".equals(rhsOperator.getOperatorText())) {
				retSubSequence.addNonConsecutiveRepetition(repeatedValue, minReps, maxReps);
			}
		}

	}
}
