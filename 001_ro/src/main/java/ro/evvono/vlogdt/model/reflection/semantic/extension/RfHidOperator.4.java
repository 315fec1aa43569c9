package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

@SuppressWarnings("serial")
public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

	/**
	 * Builds the bit-vector context in which the operands of this operator are evaluated.
	 */
	private BitVectorContext collectScopeContext(IHidEvaluator evaluator, BitVectorContext context, IRfNamedElement contextObj,
			IHidEvaluationGuardian guardian) {
		BitVectorContext thisContext = obtainBitVectorContext(context, contextObj, false);

		BitVectorContext ctx = copyBitVectorContext(context);

		// An invalid left operand leaves the context as a plain copy of the incoming context, with
		// nothing added.
		ELParamValueScope op0EvalValue = evaluateOperand(this.lhValue, evaluator, thisContext, guardian);
		if (ELUtils.isInvalid(op0EvalValue)) {
			return ctx;
		}

		ctx.addScope(op0EvalValue);
		if (((RfHidOperator) this.rhValues).getRHValues().isEmpty()) {
			return ctx;
		}

		IHidObject op1Val = ((RfHidOperator) this.rhValues).getFirstRHValue();

		if (isWeightedDistItem(op1Val)) {
			op1Val = ((RfHidOperator) op1Val).lhValue;
		}

		// For a range item, the low end is evaluated with op0's value in scope. Only that end
		// contributes to the context.
		if (op1Val instanceof RfHidOperator && ((RfHidOperator) op1Val).getOperatorType() == 460) {
			IHidObject distRangeVal = ((RfHidOperator) op1Val).lhValue;
			BitVectorContext newContext = copyBitVectorContext(context);
			newContext.addScope(op0EvalValue);
			ELParamValueScope evalScope = evaluateOperand(distRangeVal, evaluator, newContext, guardian);
			if (ELUtils.isInvalid(evalScope)) {
				return ctx;
			}
			ctx.addScope(evalScope);
			return ctx;
		}

		ELParamValueScope op1EvalValue = evaluateOperand(op1Val, evaluator, thisContext, guardian);
		if (ELUtils.isInvalid(op1EvalValue)) {
			return ctx;
		}

		// A non-array right operand is added as a scope. An array instead replaces the whole
		// context with the array's own context.
		if (op1EvalValue.valueHolder instanceof XArrayValueHolder == false) {
			ctx.addScope(op1EvalValue);
			return ctx;
		}

		// we got an array
		XArrayValueHolder opArray = (XArrayValueHolder) op1EvalValue.valueHolder;
		return opArray.toBitVectorContext();

	}

	static class RangeResult {
		public IntVariable variable;
		public BigInteger lowerBound;

		public BigInteger upper;
		public BigInteger lower;
		public boolean bounded;
	}

	private void addSolveBeforeConstraints(XCModel model, List<? extends IHidObject> predicateList, Set<IHid> solveBeforeList,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {

		// Nothing is added when either list is null or empty.
		if (predicateList == null || predicateList.isEmpty()) {
			return;
		}

		if (solveBeforeList == null || solveBeforeList.isEmpty()) {
			return;
		}

		for (IHidObject predicate : predicateList) {
			Set<IHid> whenPredHids = HidUtils.flattenToHids(predicate, XUtils.FLATTEN_OPTIONS);
			if (whenPredHids == null || whenPredHids.isEmpty()) {
				continue;
			}

			for (IHid when : whenPredHids) {
				when = XUtils.resolveHid(when);
				if (when == null) {
					continue;
				}

				for (IHid solveBeforePredicate : solveBeforeList) {
					solveBeforePredicate = XUtils.resolveHid(solveBeforePredicate);
					if (solveBeforePredicate == null) {
						continue;
					}

					// Each pair is evaluated with a fresh guardian copy, so the pairs do not
					// affect each other's state. The 'when' side is ordered before the
					// solve-before item.
					ELParamValueScope solveBeforePredicateScope = ELUtils.evaluate(solveBeforePredicate, evaluator, (BitVectorContext) null,
							guardian.copy());
					ELParamValueScope whenScope = ELUtils.evaluate(when, evaluator, (BitVectorContext) null, guardian.copy());
					model.solveBefore(XCModel.createVariable(when.getName(), whenScope, null), XCModel.createVariable(solveBeforePredicate.getName(), solveBeforePredicateScope, null));
				}
			}
		}
	}

	private void setOperandBits(int width, IntVariable op0Variable, IntVariable op1Variable) {
		IHidObject op1Val = getFirstRHValue();

		boolean isOp0TickCast = lhValue instanceof HidOperator && ((HidOperator) lhValue).isTickCast();
		boolean isOp1TickCast = op1Val instanceof HidOperator && ((HidOperator) op1Val).isTickCast();

		// Only anonymous, non-constant, non-cast operands are resized. Named variables, constants
		// and cast results keep their own widths.
		if (op0Variable.isAnonymous() && !op0Variable.isConstant() && !isOp0TickCast) {
			op0Variable.setNofBits(width);
		}

		if (op1Variable.isAnonymous() && !op1Variable.isConstant() && !isOp1TickCast) {
			op1Variable.setNofBits(width);
		}
	}

	private static List<XCValue> collectConstraintList(XCModel model, IHidObject value, IHidEvaluator evaluator, BitVectorContext context,
			IHidEvaluationGuardian guardian) {
		if (value instanceof RfHidOperator && ((RfHidOperator) value).operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR
				&& ((RfHidOperator) value).isComma()) {
			// An empty comma list returns null rather than an empty list.
			if (((RfHidOperator) value).rhValues.isEmpty()) {
				return null;
			}

			List<XCValue> list = new ArrayList<XCValue>(((RfHidOperator) value).rhValues.size());
			for (int i = 0; i < ((RfHidOperator) value).rhValues.size(); i++) {
				XCValue elValue = ((RfHidOperator) value).rhValues.get(i).collectConstraints(model, evaluator, context, guardian.copy());
				if (elValue != null) {
					list.add(elValue);
				}
			}
			return list;
		} else {
			// In the non-comma case the single element may be null, unlike the comma branch, which
			// filters nulls.
			return Collections.singletonList(value.collectConstraints(model, evaluator, context, guardian.copy()));
		}
	}

	private boolean isDistOperator(IHidObject distOp) {
		if (!(distOp instanceof RfHidOperator
				&& (((RfHidOperator) distOp).getOperatorType() == 523 || ((RfHidOperator) distOp).getOperatorType() == 524))) {
			return false;
		}
		return true;
	}

	private IntVariable uniqOperands(XCModel model, int start, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// The first 'start' elements of the left operand are constrained unique. Each variable's
		// domain is reset to its full signed/width range first. Null results are skipped.
		List<IntVariable> variables = new ArrayList<>(start);

		for (int i = 0; i < start; i++) {
			IHidObject lh = getHidAccess(lhValue, i);
			XCValue lhValue = lh.collectConstraints(model, evaluator, context, guardian.copy());
			if (lhValue != null) {
				IntVariable lhVar = lhValue.getVariable();
				if (lhVar != null) {
					IDomain lhDomain = new IntDomain(lhVar.isSigned(), lhVar.nofBits());
					lhVar.setDomain(lhDomain);
					variables.add(lhVar);
				}
			}
		}

		IntVariable[] variablesArray = variables.toArray(new IntVariable[variables.size()]);
		return model.uniq(variablesArray).reify();
	}

	protected XCValue createInsideConstraint(XCModel model, XCValue op0Value, final IELParamValue op0EvalValue,
			ListContainer<IHidObject> predicateList, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {

		final boolean[] areValuesConstant = { true };
		final BigInteger[] minValue = new BigInteger[1];
		final BigInteger[] maxValue = new BigInteger[1];

		final IntVariable[] constraintResult = new IntVariable[1];
		IELParamValue distArray = null;
		// A single plain identifier is evaluated as a possible array. Array elements are then each
		// compared for equality with op0.
		if (predicateList.size() == 1 && predicateList.get(0) instanceof Hid) {
			ELParamValueScope scope = ELUtils.evaluate(predicateList.get(0), evaluator, (BitVectorContext) null, guardian.copy());
			distArray = XUtils.getParamValue(scope);
			if (ELUtils.isInvalidValue(distArray)) {
				guardian.logError("Fail to evaluate '" + predicateList.get(0) + "' in scope of '" + evaluator + "' (id:0039)");
				return null;
			}
		}

		// In the non-array path, a null range result for any item aborts the whole constraint.
		if ((distArray instanceof XArrayValueHolder) == false) {
			for (IHidObject op1 : predicateList) {

				RangeResult res = computeRange(model, evaluator, op0Value.getVariable(), op0EvalValue, op1, context, guardian);
				if (res == null) {
					return null;
				}

				if (areValuesConstant[0] && res.bounded) {
					minValue[0] = minValue[0] == null ? res.lower : res.lower.min(minValue[0]);
					maxValue[0] = maxValue[0] == null ? res.upper : res.upper.max(maxValue[0]);
				} else {
					areValuesConstant[0] = false;
				}

				constraintResult[0] = constraintResult[0] == null ? res.variable : constraintResult[0].or(res.variable);
			}

		} else {
			// we have an array
			XArrayValueHolder opArray = (XArrayValueHolder) distArray;
			opArray.forEachElement((index, op1) -> {
				// Every array element is a constant, so the min/max envelope always stays valid
				// here.
				XCValue boolOp1 = model.createValue(op1, guardian);
				if (areValuesConstant[0]) {
					minValue[0] = minValue[0] == null ? op1.getBigInteger() : op1.getBigInteger().min(minValue[0]);
					maxValue[0] = maxValue[0] == null ? op1.getBigInteger() : op1.getBigInteger().max(maxValue[0]);
				}
				ReifBoolVariable res = op0Value.getVariable().eq(boolOp1.getVariable()).reify();
				constraintResult[0] = constraintResult[0] == null ? res : constraintResult[0].or(res);
				return true;
			});
		}

		// An empty predicate list, or an empty array, yields no constraint.
		if (constraintResult[0] == null) {
			return null;
		}

		// The negation flag passed on is whether op0 is random.
		boolean isOp0Negated = op0Value.isRandom();

		XCValue result = model.createConstraintValue(constraintResult[0], isOp0Negated, this);

		// Adds explicit op0 >= min and op0 <= max checks around the OR of alternatives. They use
		// enough bits for op0 and both bounds. Example: an 8-bit op0 with max 300 (9 bits)
		// compares at 9 bits.
		if (areValuesConstant[0] && minValue[0] != null && maxValue[0] != null) {
			boolean isSigned = op0EvalValue.isSigned();
			int nofbits = Math.max(Math.max(op0EvalValue.getWidth(), minValue[0].bitLength()), maxValue[0].bitLength());

			IntVariable op0Var = op0Value.getVariable();
			XCValue minCheck = model.createConstraintValue(
					op0Var.ge(model.getCachedConstant(isSigned, nofbits, minValue[0])).reify(), isOp0Negated, null);
			XCValue maxCheck = model.createConstraintValue(
					op0Var.le(model.getCachedConstant(isSigned, nofbits, maxValue[0])).reify(), isOp0Negated, null);

			result = model.createConstraintValue(result.getVariable().and(minCheck.getVariable()).and(maxCheck.getVariable()),
					isOp0Negated, this);
		}

		return result;
	}

	static class WeightedDomain {
		private BigInteger weight;
		private IDomain domain;

		public WeightedDomain(BigInteger weight, IDomain domain) {
			this.weight = weight;
			this.domain = domain;
		}
	}

	protected XCValue createDistConstraint(XCModel model, XCValue op0Value, final IELParamValue op0EvalValue,
			ListContainer<IHidObject> predicateList, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {

		int listSize = predicateList.size();

		List<WeightedDomain> domains = new ArrayList<>(listSize);

		boolean areValuesConstant = true;
		BigInteger minValue = null;
		BigInteger maxValue = null;

		IntVariable op0Var = op0Value.getVariable();
		IntVariable constraintResult = null;

		for (IHidObject element : predicateList) {
			IHidObject op1 = element;

			IHidObject weightVal = null;
			boolean isRepeatingWeight = true;

			if (isWeightedDistItem(element)) {
				op1 = ((RfHidOperator) element).getLHValue();

				weightVal = ((RfHidOperator) element).getFirstRHValue();

				isRepeatingWeight = element instanceof RfHidOperator && ((RfHidOperator) element).getOperatorType() == 523;

			}

			RangeResult res = computeRange(model, evaluator, op0Var, op0EvalValue, op1, context, guardian);
			if (res == null) {
				return null;
			}

			BigInteger weight = null;

			if (weightVal == null) {
				weight = BigInteger.ONE;
			} else {
				ELParamValueScope scope = ELUtils.evaluate(weightVal, evaluator, (BitVectorContext) null, guardian);
				IELParamValue weightExprValue = XUtils.getParamValue(scope);
				if (weightExprValue == null) {
					guardian.logError("Fail to evaluate weight value '" + weightVal + "'");
					return null;
				} else {
					weight = weightExprValue.getBigInteger();
					// A zero weight drops the item entirely, so its values are neither allowed nor
					// weighted.
					if (weight.signum() == 0) {
						continue;
					}
				}
			}

			// Once any item has non-constant bounds, the min/max envelope is abandoned for all
			// later items, and no further weighted domains are recorded.
			if (areValuesConstant && res.bounded) {
				minValue = minValue == null ? res.lower : res.lower.min(minValue);
				maxValue = maxValue == null ? res.upper : res.upper.max(maxValue);
			} else {
				areValuesConstant = false;
			}

			constraintResult = constraintResult == null ? res.variable : constraintResult.or(res.variable);

			if (areValuesConstant && res.bounded) {

				// For operator 523 the weight is multiplied by the range's value count
				// (lowerBound). Example: weight 2 on [1:5] gives 2*5 = 10. Operator 524 and
				// unweighted items keep the weight unchanged.
				BigInteger deltaWeight = isRepeatingWeight ? weight.multiply(res.lowerBound) : weight;
				BigInteger lower = res.lower.min(res.upper);
				BigInteger upper = res.lower.max(res.upper);

				domains.add(new WeightedDomain(deltaWeight, new IntDomain(lower, upper)));
			}
		}

		if (constraintResult == null) {
			return null;
		}

		if (!domains.isEmpty()) {

			// Sorts by descending weight, so heavier ranges are visited first when the roll is
			// walked.
			Collections.sort(domains, (lhs, rhs) -> {
				return rhs.weight.compareTo(lhs.weight);
			});

			String variableName = op0Var.getName();
			// For an element name such as "a[3]", the variable is ordered after "a". A bracket at
			// index 0 is ignored.
			int p = variableName.lastIndexOf("[");
			if (p > 0) {
				op0Var.solveBefore(variableName.substring(0, p));
			}
			op0Var.setRandomCandidateDelegate((dom, strategy, rng, context1) -> {

				List<WeightedDomain> subdomains = new ArrayList<>(domains.size());
				BigInteger weightSum = BigInteger.ZERO;

				for (WeightedDomain domain : domains) {
					// Only the parts of each weighted range that overlap the solver's current
					// domain are kept. If none overlap, the current branch has no candidate and a
					// contradiction is thrown.
					IDomain intersectResult = domain.domain.intersect(dom);
					if (intersectResult.isEmpty()) {
						continue;
					}

					// A negative weight counts as 1, both here and when the roll is consumed
					// below, so the sum and the walk stay consistent.
					weightSum = weightSum.add(domain.weight.signum() < 0 ? BigInteger.ONE : domain.weight);
					subdomains.add(new WeightedDomain(domain.weight, intersectResult));
				}

				if (subdomains.isEmpty()) {
					throw new AbstractSolver.ContradictionException();
				}

				// Adds one to the total before rolling. If the roll lands past every subdomain, no
				// domain is selected and the delegate returns null instead of a candidate.
				weightSum = weightSum.add(BigInteger.ONE);

				BigInteger roll = IntDomain.nextInt(rng, weightSum);

				BigInteger w = roll;

				IntDomain selectedDomain = null;

				// Walks the sorted subdomains, subtracting each weight from the roll until it
				// reaches zero or below. Example: weights 6 and 3 with the extra 1 give a sum of
				// 10; rolls up to 6 pick the first subdomain and rolls from 7 to 9 pick the
				// second.
				for (WeightedDomain domain : subdomains) {
					w = w.subtract(domain.weight.signum() < 0 ? BigInteger.ONE : domain.weight);
					if (w.signum() <= 0) {
						selectedDomain = (IntDomain) domain.domain;
						break;
					}
				}

				if (selectedDomain == null) {
					guardian.logError("Fail to evaluate dist subdomain");
					w = roll;
					for (WeightedDomain domain : subdomains) {
						w = w.subtract(domain.weight.signum() < 0 ? BigInteger.ONE : domain.weight);
						if (w.signum() <= 0) {
							selectedDomain = (IntDomain) domain.domain;
							break;
						}
					}
					return null;
				}

				return selectedDomain.randomCandidate(strategy, rng);
			});

		}

		boolean isOp0Negated = op0Value.isRandom();

		XCValue result = model.createConstraintValue(constraintResult, isOp0Negated, this);

		if (areValuesConstant && minValue != null && maxValue != null) {
			boolean isSigned = op0EvalValue.isSigned();
			int nofbits = Math.max(Math.max(op0EvalValue.getWidth(), minValue.bitLength()), maxValue.bitLength());

			XCValue minCheck = model.createConstraintValue(
					op0Var.ge(model.getCachedConstant(isSigned, nofbits, minValue)).reify(), isOp0Negated, null);
			XCValue maxCheck = model.createConstraintValue(
					op0Var.le(model.getCachedConstant(isSigned, nofbits, maxValue)).reify(), isOp0Negated, null);

			result = model.createConstraintValue(result.getVariable().and(minCheck.getVariable()).and(maxCheck.getVariable()),
					isOp0Negated, this);
		}

		return result;
	}

	private boolean isWeightedDistItem(IHidObject predicate) {
		if ((predicate instanceof RfHidOperator) == false) {
			return false;
		}
		int rhOpType = ((RfHidOperator) predicate).getOperatorType();
		if (!(rhOpType == 523 || rhOpType == 524)) {
			return false;
		}
		return true;
	}

	private RangeResult computeRange(XCModel model, IHidEvaluator evaluator, IntVariable op0Var, IELParamValue op0EvalValue, IHidObject op1,
			BitVectorContext context, IHidEvaluationGuardian guardian) {

		if (op1 instanceof RfHidOperator
				&& ((RfHidOperator) op1).getOperatorType() == 460
				&& ((RfHidOperator) op1).getFirstRHValue() != null) {

			IHidObject lhs = ((RfHidOperator) op1).lhValue;
			IHidObject rhs = ((RfHidOperator) op1).getFirstRHValue();

			// The low side of the range uses op0's domain lower bound as the '$' substitute, while
			// the high side uses the upper bound.
			XCValue lhsValue = evaluateRangeBound(model, evaluator, op0EvalValue, lhs, op0Var.getDomain().getLowerBound(), context, guardian);
			if (lhsValue == null) {
				return null;
			}

			XCValue rhsValue = evaluateRangeBound(model, evaluator, op0EvalValue, rhs, op0Var.getDomain().getUpperBound(), context, guardian);
			if (rhsValue == null) {
				return null;
			}

			RangeResult ret = new RangeResult();
			ret.variable = op0Var.ge(lhsValue.getVariable()).reify().and(op0Var.le(rhsValue.getVariable()).reify());
			ret.lowerBound = BigInteger.ONE;

			// Bounds are recorded only when both ends are constants. Otherwise the result is
			// unbounded and excluded from the envelope.
			if (rhsValue.getVariable().isInstantiated() && lhsValue.getVariable().isInstantiated()) {
				ret.upper = rhsValue.getVariable().value();
				ret.lower = lhsValue.getVariable().value();
				// Value count of a constant range is upper - lower + 1. Example: [3:7] gives 5.
				// This assumes lower <= upper, and the dist code reorders the bounds only for the
				// domain it builds.
				ret.lowerBound = ret.upper.subtract(ret.lower).add(BigInteger.ONE);
				ret.bounded = true;
			}

			return ret;
		}

		// Type 65 marks a catch-all item that matches any value. Its value count is the full
		// domain size of op0.
		if (op1 instanceof RfHidImplicit && 65 == ((RfHidImplicit) op1).getType()) {
			// always satisfied; covers the whole domain of the operand
			RangeResult ret = new RangeResult();
			ret.variable = model.getCachedConstant(true, 1, BigInteger.ONE);
			ret.upper = op0Var.getDomain().getUpperBound();
			ret.lower = op0Var.getDomain().getLowerBound();
			ret.lowerBound = op0Var.getDomain().size();
			ret.bounded = true;
			return ret;
		}

		// A single value is an equality item with a value count of 1. It is bounded only when it
		// evaluates to a constant.
		XCValue op1Val = evaluateRangeBound(model, evaluator, op0EvalValue, op1, op0Var.getDomain().getUpperBound(), context, guardian);
		if (op1Val == null) {
			return null;
		}

		RangeResult ret = new RangeResult();

		if (op1Val.getVariable().isInstantiated()) {
			BigInteger value = (op1Val.getVariable().value());
			ret.upper = value;
			ret.lower = value;
			ret.bounded = true;
		}
		ret.variable = op0Var.eq(op1Val.getVariable()).reify();
		ret.lowerBound = BigInteger.ONE;

		return ret;
	}

	private XCValue evaluateRangeBound(XCModel model, IHidEvaluator evaluator, IELParamValue op0EvalValue, IHidObject op1, BigInteger upperBound,
			BitVectorContext context, IHidEvaluationGuardian guardian) {

		BitVectorContext newContext = copyBitVectorContext(context);
		newContext.addValue(op0EvalValue);

		// '$' resolves to the supplied bound as a signed 32-bit constant, without being evaluated.
		if (op1 instanceof RfHidImplicit && ((RfHidImplicit) op1).isDollar()) {
			return model.createValue(ELParamValues.ParamValueNumber.create(VlogBitVector.fromBigInteger(true, 31, 0, upperBound)), guardian);
		}

		if (op1 instanceof RfHidImplicit) {
			ELParamValueScope scope = ELUtils.evaluate(op1, evaluator, newContext, guardian.copy());
			IELParamValue op1EvalValue = XUtils.adaptToContext(newContext, XUtils.getParamValue(scope));
			if (ELUtils.isInvalidValue(op1EvalValue)) {
				guardian.logError("Fail to evaluate range '" + op1 + "' (id:0033)");
				return null;
			}

			return model.createValue(op1EvalValue, guardian);
		}

		// The model state is saved so that constraints added while probing can be rolled back if
		// the operand turns out not to be random.
		Model.ModelState modelState = model.saveModelState();
		XCValue op1Val = op1.collectConstraints(model, evaluator, null, guardian.copy());
		if (op1Val == null) {
			guardian.logError("Fail to evaluate range '" + op1 + "' (id:0033)");
			return null;
		}

		// Non-random operands are re-evaluated as plain values, in a context that carries op0,
		// rather than kept as solver expressions.
		if (op1Val.isRandom() == false) {
			model.restoreModelState(modelState);
			ELParamValueScope scope = ELUtils.evaluate(op1, evaluator, newContext, guardian.copy());
			IELParamValue op1EvalValue = XUtils.adaptToContext(newContext, XUtils.getParamValue(scope));
			if (ELUtils.isInvalidValue(op1EvalValue)) {
				guardian.logError("Fail to evaluate range '" + op1 + "' (id:0033)");
				return null;
			}

			op1Val = model.createValue(op1EvalValue, guardian);
		}

		return op1Val;
	}

}
