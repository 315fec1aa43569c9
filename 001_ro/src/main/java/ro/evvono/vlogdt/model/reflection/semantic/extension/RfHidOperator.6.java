package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.List;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

	private VlogMacroZone macroZone;

	/**
	 * Do evaluation in scope of override expression.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateWithOverride(IHidEvaluator evaluator, BitVectorContext context,
			IRfNamedElement declarationContext, IHidEvaluationGuardian evaluationGuardian) {
		// Overrides exist only for value holder evaluators; any other evaluator gets EMPTY and
		// nothing is registered.
		if (!(evaluator instanceof XValueHolder))
			return ELParamValueScope.EMPTY;
		XValueHolderFactory factory = evaluationGuardian.getFactory();
		// Assignment operator wrapping the left-hand value
		RfHidOperator overrideExpr = RfHidOperator.create(
			497, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
			"=", this.getOccurrence(), macroZone);
		overrideExpr.addLHValue(this.lhValue);
		XInstValueHolder.XEvalOverrideHidOperator overrideExprWrapper = new XInstValueHolder.XEvalOverrideHidOperator(
			(XValueHolder) evaluator, overrideExpr, null);
		BitVectorContext assignContext = obtainBitVectorContext(context,
			declarationContext, false);
		IELParamValue lvalue = XUtils.getValue(ELUtils.evaluate(lhValue,
			evaluator, assignContext, evaluationGuardian));
		// A failed left-hand evaluation is only logged; the reference lookup and override
		// registration still run with the invalid value.
		if (ELUtils.isInvalidValue(lvalue)) {
			evaluationGuardian.logError("Fail to evaluate '" + this.lhValue
				+ "' in scope of '" + evaluator + "' (id:0037)");
		}
		int reference = factory.getReference(XUtils.getValueHolder(lvalue, true), false);
		// The override is added before listing the overrides for the reference, so the new one is
		// also re-evaluated in the loop below.
		factory.addOverride(overrideExprWrapper);
		List<?> overrideExprs = factory.getOverrides(reference);
		if (overrideExprs != null && !overrideExprs.isEmpty()) {
			for (Object obj : overrideExprs) {
				XInstValueHolder.XEvalOverrideHidOperator candidate = (XInstValueHolder.XEvalOverrideHidOperator) obj;
				// Assignments whose right side refers back to their own left side are not
				// re-evaluated, which keeps the re-evaluation from looping on itself.
				boolean selfAssignment = XUtils.isAssignmentOverride(candidate)
					&& HidUtils.isHid(candidate.getLHValue())
					&& XUtils.refersTo((IHid) candidate.getLHValue(),
						candidate.getFirstRHValue());
				if (!selfAssignment)
					ELUtils.evaluate(
						(IHidObject) candidate,
						(IHidEvaluator) candidate.getOverrideEvaluator(),
						(BitVectorContext) null, evaluationGuardian.copy());
			}
		}

		return ELParamValueScope.EMPTY;
	}

	private ELParamValueScope evaluateWithOverrideRemoved(IHidEvaluator evaluator,
			BitVectorContext context, IHidEvaluationGuardian evaluationGuardian,
			IRfNamedElement declarationContext) {
		if (!(evaluator instanceof XValueHolder))
			return ELParamValueScope.EMPTY;

		XValueHolderFactory factory = evaluationGuardian.getFactory();
		// Assignment operator wrapping the left-hand value
		RfHidOperator overrideExpr = RfHidOperator.create(
			497, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
			"=", this.getOccurrence(), macroZone);
		overrideExpr.addLHValue(this.lhValue);
		XInstValueHolder.XEvalOverrideHidOperator overrideExprWrapper = new XInstValueHolder.XEvalOverrideHidOperator(
			(XValueHolder) evaluator, overrideExpr, null);
		BitVectorContext assignContext = obtainBitVectorContext(context,
			declarationContext, false);
		IELParamValue lvalue = XUtils.getValue(ELUtils.evaluate(lhValue,
			evaluator, assignContext, evaluationGuardian));
		if (ELUtils.isInvalidValue(lvalue)) {
			evaluationGuardian.logError("Fail to evaluate '" + this.lhValue
				+ "' in scope of '" + evaluator + "' (id:0038)");
		}
		int reference = factory.getReference(XUtils.getValueHolder(lvalue, true), false);
		// After removal the remaining overrides of the same reference are re-evaluated; unlike
		// adding, no self-assignment filter is applied here.
		factory.removeOverride(overrideExprWrapper);
		// Update all the references to this object to reevaluate their associated objects
		List<?> overrideExprs = factory.getOverrides(reference);
		if (overrideExprs != null && !overrideExprs.isEmpty()) {
			for (Object obj : overrideExprs) {
				XInstValueHolder.XEvalOverrideHidOperator candidate = (XInstValueHolder.XEvalOverrideHidOperator) obj;
				ELUtils.evaluate(
					(IHidObject) candidate,
					(IHidEvaluator) candidate.getOverrideEvaluator(),
					(BitVectorContext) null, evaluationGuardian.copy());
			}
		}

		return ELParamValueScope.EMPTY;
	}

	/**
	 * Does evaluation for logical and/or operator.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       Has bit vector context
	 * @param declarationContext
	 *       Context declaration
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateLogicalAndOr(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {

		// Evaluate left operand
		BitVectorContext opContext = this.obtainBitVectorContext(context,
			declarationContext, false);

		ELParamValueScope lhVScope = evaluateOperand(this.lhValue, evaluator,
			opContext, evaluationGuardian);
		if (ELUtils.isInvalid(lhVScope)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.INVALID;
		}

		DVTNumber lhVBV = getNumber(XUtils.getValue(lhVScope));
		if (DVTNumber.isInvalid(lhVBV)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.INVALID;
		}

		boolean isUnknown = lhVBV.hasUnknownBits();
		boolean lhvTrue = !isUnknown && !DVTNumber.isEqual(lhVBV, VlogBitVector.ZERO);

		// Handle true || unknown cases
		if (operatorType == 480 && lhvTrue) {
			VlogBitVector resultBV = VlogBitVector.ONE;
			return ELParamValueScope.create(ELParamValues.ParamValueNumber.fromNumber(
				(context != null) ? context.adjust((DVTNumber) resultBV) : resultBV));
		}

		// Handle false && unknown cases
		if (operatorType == 479 && !lhvTrue && !isUnknown) {
			VlogBitVector resultBV = VlogBitVector.ZERO;
			return ELParamValueScope.create(ELParamValues.ParamValueNumber.fromNumber(
				(context != null) ? context.adjust((DVTNumber) resultBV) : resultBV));
		}

		ELParamValueScope rfvScope = evaluateRHValue(evaluator, opContext,
			evaluationGuardian);
		if (ELUtils.isInvalid(rfvScope)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.INVALID;
		}

		DVTNumber rhVBV = getNumber(XUtils.getValue(rfvScope));
		if (DVTNumber.isInvalid(rhVBV)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.INVALID;
		}

		isUnknown = rhVBV.hasUnknownBits();
		boolean rhVTrue = !isUnknown && !DVTNumber.isEqual(rhVBV, VlogBitVector.ZERO);

		// For '||' a known-true right operand wins over an unknown left one; otherwise unknown
		// bits of both operands are merged, and a null merge means both operands are known and
		// false, giving 0.
		if (operatorType == 480) {
			DVTNumber resultBV = rhVTrue ? VlogBitVector.ONE
				: DVTNumber.combineUnknown(lhVBV, rhVBV);

			resultBV = (resultBV == null) ? VlogBitVector.ZERO : resultBV;
			return ELParamValueScope.create(ELParamValues.ParamValueNumber.fromNumber(
				(context != null) ? context.adjust(resultBV) : resultBV));
		}

		// For '&&' a known-zero right operand wins over an unknown left one; a null merge means
		// both operands are known and true, giving 1.
		if (operatorType == 479) {
			DVTNumber resultBV = !rhVTrue && !isUnknown ? VlogBitVector.ZERO
				: DVTNumber.combineUnknown(lhVBV, rhVBV);

			resultBV = (resultBV == null) ? VlogBitVector.ONE : resultBV;
			return ELParamValueScope.create(ELParamValues.ParamValueNumber.fromNumber(
				(context != null) ? context.adjust(resultBV) : resultBV));
		}

		evaluationGuardian.logError("Fail to evaluate lor/land operator");
		return ELParamValueScope.INVALID;
	}

	/**
	 * Interpret inside expressions.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateInside(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {

		//First operand: Interpret operand
		BitVectorContext opContext = this.obtainBitVectorContext(context,
			declarationContext, false);

		ELParamValueScope lvalueScope = evaluateOperand(this.lhValue, evaluator,
			opContext, evaluationGuardian);
		if (ELUtils.isInvalid(lvalueScope)) {
			return ELParamValueScope.INVALID;
		}
		// An unknown tested value makes the whole inside expression X without looking at the set
		// items.
		if (lvalueScope.isUnknown()) {
			return ELParamValueScope.create(ELParamValues.ParamValueNumber
				.fromNumber(VlogBitVector.X_BIT));
		}

		// Interpret the second operand
		if ((rhValues instanceof RfHidOperator)
			&& ((RfHidOperator) rhValues).isInsideSet()) {
			IELParamValue res = ELParamValues.ParamValueNumber
				.fromNumber(VlogBitVector.ZERO);
			for (IHidObject insideItem : ((RfHidOperator) rhValues)
				.getRHValues()) {
				// Items with operator type 460 are ranges whose bounds may be '$'; any other item
				// is compared directly with the tested value.
				if ((insideItem instanceof RfHidOperator) && ((RfHidOperator) insideItem)
					.getOperatorType() == 460) {
					IHidObject lhIns = ((RfHidOperator) insideItem).lhValue;
					ELParamValueScope ivalLVal;
					DVTNumber expectedMax = XUtils.getValue(lvalueScope).toNumber();
					// A '$' lower bound is replaced by the minimum of the tested operand's type:
					// for a signed 8-bit operand this is -2^7 = -128, for an unsigned one it is 0.
					if (lhIns instanceof HidImplicit
						&& ((HidImplicit) lhIns).isDollar()
						&& expectedMax instanceof VlogBitVector) {
						// Calculate min(op_type)
						boolean signed = expectedMax.isSigned();
						int width = expectedMax.getWidth();
						BigInteger iMin = signed
							? VlogBitVector.powerOfTwo(width - 1).negate() : BigInteger.ZERO;
						ivalLVal = ELParamValueScope.create(ELParamValues.ParamValueNumber
							.fromNumber(VlogBitVector.create(signed, width - 1, 0, iMin)));
					} else {
						// Evaluate first operand of expression
						BitVectorContext insideContext = copyBitVectorContext(context);
						insideContext.setReferenceScope(lvalueScope);
						ivalLVal = evaluateOperand(lhIns, evaluator, insideContext, evaluationGuardian);
						if (ELUtils.isInvalid(ivalLVal)) {
							evaluationGuardian.logError("Fail to evaluate inside operand '"
								+ lhIns + "'");
							return ELParamValueScope.INVALID;
						}
					}
					// An unknown bound makes the whole result X, even when a later item would
					// match.
					if (ivalLVal.isUnknown())
						return ELParamValueScope.create(ELParamValues.ParamValueNumber
							.fromNumber(VlogBitVector.X_BIT));

					IHidObject rhOHigh = ((RfHidOperator) insideItem)
						.getFirstRHValue();
					ELParamValueScope ivalLHgh;
					// A '$' upper bound is replaced by the maximum of the tested operand's type:
					// for a signed 8-bit operand maxUnsigned(7) = 127, for an unsigned one
					// maxUnsigned(8) = 255.
					if (rhOHigh instanceof HidImplicit
						&& ((HidImplicit) rhOHigh).isDollar()
						&& expectedMax instanceof VlogBitVector) {
						// Calculate max(op_type)
						boolean signed = expectedMax.isSigned();
						int width = expectedMax.getWidth();
						BigInteger iMaxuns = signed
							? VlogBitVector.maxUnsigned(width - 1)
							: VlogBitVector.maxUnsigned(width);
						ivalLHgh = ELParamValueScope.create(ELParamValues.ParamValueNumber
							.fromNumber(VlogBitVector.create(signed, width - 1, 0, iMaxuns)));
					} else {
						// Evaluate second operand of expression
						BitVectorContext insideContext = copyBitVectorContext(context);
						insideContext.setReferenceScope(lvalueScope);
						ivalLHgh = evaluateOperand(rhOHigh, evaluator, insideContext, evaluationGuardian);
						if (ELUtils.isInvalid(ivalLHgh)) {
							evaluationGuardian.logError("Fail to evaluate inside operand '"
								+ rhOHigh + "'");
							return ELParamValueScope.INVALID;
						}
					}
					if (ivalLHgh.isUnknown())
						return ELParamValueScope.create(ELParamValues.ParamValueNumber
							.fromNumber(VlogBitVector.X_BIT));

					// Evaluate range expression
					if (DVTNumber.isGreaterOrEqual(lvalueScope.getNumber(), ivalLVal.getNumber())
						&& DVTNumber.isLessOrEqual(lvalueScope.getNumber(),
						ivalLHgh.getNumber())) {
						res = ELParamValues.ParamValueNumber.fromNumber(VlogBitVector.ONE);
						break;
					}
				} else {
					// Evaluate the second operand
					ELParamValueScope inItemScope = evaluateOperand(insideItem,
						evaluator, opContext, evaluationGuardian);
					if (ELUtils.isInvalid(inItemScope)) {
						evaluationGuardian.logError("Fail to evaluate inside operand '"
							+ insideItem + "'");
						return ELParamValueScope.INVALID;
					}

					if (inItemScope.isUnknown()) {
						return ELParamValueScope.create(ELParamValues.ParamValueNumber
							.fromNumber(VlogBitVector.X_BIT));
					}

					// Match in array
					IELParamValue match = null;
					// An array item matches when any of its elements matches the tested value; any
					// other item is compared with the caller's context.
					if (XUtils.getValue(inItemScope) instanceof XArrayValueHolder) {
						match = ((XArrayValueHolder) XUtils.getValue(inItemScope))
							.findMatch(XUtils.getValue(lvalueScope));
					} else {
						// Simple matching
						match = XUtils.getValue(lvalueScope).compareWith(
							XUtils.getValue(inItemScope), context);
					}
					// Any comparison result that is not false counts as a match, so an unknown
					// comparison result also yields 1.
					if (!ELUtils.isFalse(match)) {
						res = ELParamValues.ParamValueNumber.fromNumber(VlogBitVector.ONE);
						break;
					}
				}
			}
			return ELParamValueScope.create(res);
		}

		evaluationGuardian.logError("Fail to evaluate inside operator");
		return ELParamValueScope.INVALID;
	}

	/**
	 * Evaluate reduction operations
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateReduction(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {
		ELParamValueScope lvalueScope = this.evaluateOperand(this.lhValue,
			evaluator,
			this.obtainBitVectorContext(context, declarationContext, false),
			evaluationGuardian);
		if (ELUtils.isInvalid(lvalueScope)) {
			return ELParamValueScope.INVALID;
		}

		// The operand goes through evaluateOperation with no second operand; only the INVALID
		// instance counts as failure.
		DVTNumber result = this.evaluateOperation(context, this.copyBitVectorContext(context),
			XUtils.getValue(lvalueScope), null, evaluationGuardian);
		if (result == DVTNumber.INVALID) {
			evaluationGuardian.logError("Fail to evaluate reduction expression");
			return ELParamValueScope.INVALID;
		}

		return ELParamValueScope.create(ELParamValues.ParamValueNumber.fromNumber(result));
	}

	/**
	 * Evaluates shift operations.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A value corresponding to the shift operation
	 */
	private ELParamValueScope evaluateShift(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {
		BitVectorContext opContext = this.copyBitVectorContext(context);
		ELParamValueScope lvalueScope = this.evaluateOperand(this.lhValue, evaluator, opContext,
			evaluationGuardian);
		if (ELUtils.isInvalid(lvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate shift operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.INVALID;
		}

		ELParamValueScope rvalueScope = this.evaluateRHValue(evaluator,
			this.obtainBitVectorContext(context, declarationContext, false),
			evaluationGuardian);
		if (this.hasRHValues() && ELUtils.isInvalid(rvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate shift operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.INVALID;
		}
		rvalueScope = ELParamValueScope.create(ELParamValues.ParamValueNumber
			.fromNumber(DVTNumber.toUnsigned(rvalueScope.getNumber())));

		// Do the operation
		DVTNumber lvalNumber = lvalueScope.getNumber();
		DVTNumber rvalNumber = rvalueScope.getNumber();
		DVTNumber auxRes = null;
		boolean auxOpNeeded = false;

		BigInteger rValNoAsInt = rvalNumber.toBigInteger();

		switch (this.operatorType) {
		case 468:
			try {
				if (!rvalNumber.hasUnknownBits())
					auxRes = DVTNumber.shift(lvalNumber,
						rValNoAsInt.intValueExact(), false);
				else
					return ELParamValueScope.create(ELParamValues.ParamValueNumber
						.fromNumber(VlogBitVector.createMasked((rvalNumber.isFullyUnknown()) ? MaskType.UNKNOWN
							: MaskType.X, lvalNumber.getWidth())));
			} catch (ArithmeticException ex) {
				auxRes = VlogBitVector.OVERFLOW_RESULT;
			}
			break;

		case 469:
		case 507:
			try {
				if (!rvalNumber.hasUnknownBits())
					// Shift amounts wider than 26 bits are clamped to 2^26
					auxRes = DVTNumber.shiftLeft(lvalNumber,
						rValNoAsInt.bitLength() > 26 ? 67108864 : rValNoAsInt.intValueExact());
				else
					return ELParamValueScope.create(ELParamValues.ParamValueNumber
						.fromNumber(VlogBitVector.createMasked((rvalNumber.isFullyUnknown()) ? MaskType.UNKNOWN
							: MaskType.X, lvalNumber.getWidth())));
			} catch (ArithmeticException ex) {
				evaluationGuardian.logWarning("Overflow on shift left operation.");
				auxRes = VlogBitVector.OVERFLOW_RESULT;
			}
			break;

		case 506:
			try {
				if (!rvalNumber.hasUnknownBits())
					auxRes = DVTNumber.shift(lvalNumber,
						rValNoAsInt.intValueExact(), true);
				else
					return ELParamValueScope.create(ELParamValues.ParamValueNumber
						.fromNumber(VlogBitVector.createMasked((rvalNumber.isFullyUnknown()) ? MaskType.UNKNOWN
							: MaskType.X, lvalNumber.getWidth())));
			} catch (ArithmeticException ex) {
				auxRes = VlogBitVector.OVERFLOW_RESULT;
			}
			break;

		case 516:
		case 518:
			// For these shifts only a fully unknown amount gives an all-unknown result; a partly
			// unknown amount still goes through the shift helper, and the result is further
			// processed by the auxiliary operation on the operand scope.
			if (rvalNumber.isFullyUnknown()) {
				auxRes = VlogBitVector.createMasked(MaskType.UNKNOWN,
					lvalNumber.getWidth());
			} else {
				auxRes = DVTNumber.shiftWithWidth(lvalNumber, rvalNumber.numericValue(),
					lvalNumber.getWidth());
			}
			auxOpNeeded = true;
			break;

		case 517:
			if (rvalNumber.isFullyUnknown()) {
				auxRes = VlogBitVector.createMasked(MaskType.UNKNOWN,
					lvalNumber.getWidth());
			} else {
				auxRes = DVTNumber.shiftWithWidthAndSign(lvalNumber, rvalNumber.numericValue(),
					false, lvalNumber.getWidth());
			}
			auxOpNeeded = true;
			break;

		case 519:
			if (rvalNumber.isFullyUnknown()) {
				auxRes = VlogBitVector.createMasked(MaskType.UNKNOWN,
					lvalNumber.getWidth());
			} else {
				auxRes = DVTNumber.shiftWithWidthAndSign(lvalNumber, rvalNumber.numericValue(),
					true, lvalNumber.getWidth());
			}
			auxOpNeeded = true;
			break;

		default:
			break;
		}

		// The result is sized by the caller's context when there is one, otherwise kept at the
		// width the shift produced.
		IELParamValue result = ELParamValues.ParamValueNumber
			.fromNumber((context != null) ? context.adjust(auxRes) : auxRes);
		if (auxOpNeeded) {
			// Do an auxiliary operation
			return lvalueScope.applyAuxiliaryOperation(this, result, auxOpNeeded ? 1 : 0, evaluator, lhValue,
				evaluationGuardian);
		} else {
			return ELParamValueScope.create(result);
		}
	}

	/**
	 * Evaluates power operations.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The evaluation context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A value representing the power operation
	 */
	private ELParamValueScope evaluatePower(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {
		BitVectorContext opContext = this.copyBitVectorContext(context);
		// The copied context keeps only the caller's self-determined flag, and a missing caller
		// context means not self-determined.
		opContext.setSelfDetermined(context != null && context.isSelfDetermined());

		ELParamValueScope lvalueScope = this.evaluateOperand(this.lhValue, evaluator, opContext,
			evaluationGuardian);
		if (ELUtils.isInvalid(lvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate power operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.INVALID;
		}

		ELParamValueScope rvalueScope = this.evaluateRHValue(evaluator, opContext, evaluationGuardian);
		if (this.hasRHValues() && ELUtils.isInvalid(rvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate power operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.INVALID;
		}

		// IEEE Std 1800-2012 in section "11.4.3 Arithmetic operators" says:
		// "The precision of the result shall be the precision of the base operand."

		DVTNumber auxRes = DVTNumber.power(lvalueScope.getNumber(),
			rvalueScope.getNumber(), lvalueScope.getNumber().getWidth(), false);
		return ELParamValueScope.create(ELParamValues.ParamValueNumber.fromNumber((context != null) ? context
			.adjust(auxRes) : auxRes));
	}

}
