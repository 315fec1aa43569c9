package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.VlogBitVector;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

  /**
   * Collect constraints for the specific operator and context. Handle the following kinds of
   * VARIADIC operators:
   * <ul>
   * <li>comma operator. Each rhs operand is combined with the others via the AND operator</li>
   * <li>concatenation operator. Each operand is collected and the constraint results are put one
   * after the other to create a larger model result</li>
   * </ul>
   */
  @SuppressWarnings("unchecked")
  public @Override XCValue collectConstraints(XCModel model, IHidEvaluator aScope, BitVectorContext aContext, IHidEvaluationGuardian aGuardian) {
    try {
      IRfNamedElement ctxNE = (aContext != null) ? aContext.getNamedElement() : null;
      var zeroX = model.getCachedConstant(true, 32, BigInteger.ZERO);
      if (operatorType == 534) {
        XCValue allowOrZeroVariable = lhValue.collectConstraints(model, aScope, null, aGuardian.copy());
        if (allowOrZeroVariable == null) {
          return null;
        }
        XCValue assertedVariable = rhValues.get(0).collectConstraints(model, aScope, null, aGuardian.copy());
        if (assertedVariable == null) {
          return null;
        }
        IntVariable o = allowOrZeroVariable.getVariable();
        // The left operand becomes true when it is false. A non-boolean value counts as false when
        // it equals 0. ORing this with the right operand makes the constraint hold whenever the
        // left side is false or the right side is true.
        BoolVariable allowOrZBool = (o instanceof BoolVariable) ? (BoolVariable) o.lnot() : o.eq(zeroX).reify();
        IntVariable a = assertedVariable.getVariable();
        // A non-boolean right operand counts as true when it differs from 0.
        BoolVariable rhsBool = (a instanceof BoolVariable) ? ((BoolVariable) a) : a.ne(zeroX).reify();
        return model.createValue(allowOrZBool.or(rhsBool), allowOrZeroVariable.dependsOnRandom() || assertedVariable.dependsOnRandom(), this);
      } else if ((operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) && isComma()) {
        if (rhValues.isEmpty()) {
          return null;
        }
        XCValue firstOpValue = rhValues.get(0).collectConstraints(model, aScope, null, aGuardian.copy());
        if (firstOpValue == null) {
          return null;
        }
        // The combined value depends on randomness if any of the collected operands does.
        boolean inferMinBitsFlag = firstOpValue.dependsOnRandom();
        for (int i = 1; i < rhValues.size(); i++) {
          XCValue scopeParamResult = rhValues.get(i).collectConstraints(model, aScope, null, aGuardian.copy());
          // An operand that yields no constraint value is skipped, so it does not take part in the
          // AND chain.
          if (scopeParamResult == null) {
            continue;
          }
          inferMinBitsFlag |= scopeParamResult.dependsOnRandom();
          firstOpValue = model.createValue(firstOpValue.getVariable().and(scopeParamResult.getVariable()), inferMinBitsFlag, this);
        }
        return firstOpValue;
      } else if ((operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) && isVLOGConcatenation(true)) { // merge all result after one another
        // Three operands with an implicit replication marker in the middle are handled as a
        // replication. Operand 0 is the count expression and operand 2 is the replicated value.
        if (rhValues.size() == 3) { // handle the replicator case
          IHidObject replicationMarker = rhValues.get(1);
          if (HidUtils.isHidImplicit(replicationMarker) && ((IHidImplicit) replicationMarker).isConcatenationReplication()) {
            Object firstValue = rhValues.get(0) instanceof IHidOperator ? ((IHidOperator) rhValues.get(0)).getFirstRHValue() : null;
            if (firstValue instanceof RfHidImplicit) {
              // When the first operand's value is implicit, the whole expression is evaluated to a
              // constant instead of being constrained.
              return model.createConstant(XUtils.getParamValue(ELUtils.evaluateWithContext(this, aScope, aContext, aGuardian)), aGuardian);
            } else {
              IELParamValue scopeParam = XUtils.getParamValue(evaluateOperand(rhValues.get(0), aScope, null, aGuardian));
              if (ELUtils.isInvalidValue(scopeParam)) {
                aGuardian.logError("Fail to evaluate '" + rhValues.get(0) + "' in scope of '" + aScope + "' (id:0025)");
                return null;
              }
              DVTNumber v = scopeParam.getNumber();
              if (DVTNumber.isUnknown(v)) {
                return null;
              }
              // VlogBitVector.INVALID is compared by identity, so only that exact instance is
              // rejected here.
              if (v == VlogBitVector.INVALID) {
                return null;
              }
              scopeParam = XUtils.getParamValue(evaluateOperand(rhValues.get(2), aScope, null, aGuardian));
              if (ELUtils.isInvalidValue(scopeParam)) {
                return null;
              }
              DVTNumber r = scopeParam.getNumber();
              if (DVTNumber.isUnknown(r)) {
                return null;
              }
              // The width of one copy comes from the evaluated first operand.
              int opWidth = v.getWidth();
              XCValue lr = rhValues.get(0).collectConstraints(model, aScope, null, aGuardian.copy());
              if (lr == null) {
                return null;
              }
              // The result width is the operand width times the replication count, for example an
              // 8-bit operand replicated 4 times gives a 32-bit variable whose domain runs from 0
              // to the 32-bit maximum.
              int totalWidth = opWidth * r.intValue();
              IntVariable resVariable = model.intVar(null, false, totalWidth, BigInteger.ZERO, VlogBitVector.maxValue(totalWidth));
              XCValue result = model.createValue(resVariable, lr.dependsOnRandom(), this);
              int lb = 0;
              int lnob = lr.getVariable().nofBits();
              // Each pass ties one slice of the result, starting at bit lb and lnob bits wide, to
              // the operand's variable, so the slices sit one after another from bit 0 upward.
              // With an 8-bit operand the slices start at bits 0, 8, 16 and 24.
              for (int i = 0; i < r.intValue(); i++) {
                IntVariable resVar = model.slice(result, lb, lnob, false).getVariable();
                resVar.eq(lr.getVariable());
                lb += lnob;
              }
              return result;
            }
          }
        }
        IntVariable result = null;
        int wp = 0;
        for (IHidObject hidO : rhValues) {
          XCValue opValues = hidO.collectConstraints(model, aScope, null, aGuardian.copy());
          if (opValues == null) {
            return null;
          }
          int nofb = opValues.getVariable().nofBits();
          if (result == null) {
            result = opValues.getVariable();
          } else {
            // Each later operand is shifted left by the total width of the operands before it and
            // ORed in, so the first operand keeps the low bits. For a 4-bit then an 8-bit operand,
            // the second one is shifted by 4 and the result is 12 bits wide.
            IntVariable shiftCst = model.getCachedConstant(true, 32, BigInteger.valueOf(wp));
            IntVariable shLeft = opValues.getVariable().sl(shiftCst);
            // The shifted variable must be wide enough to hold both the shift and the operand's
            // own bits, or the high bits of the operand would be lost.
            shLeft.setNofBits(wp + nofb);
            result = shLeft.or(result);
          }
          wp += nofb;
        }
        if (result != null) {
          // The final width is the sum of all operand widths. Any operand that yields no
          // constraint value aborts the whole concatenation with null.
          result.setNofBits(wp);
          return model.createValue(result, true, this);
        }
        return null;
      } else if (isSoftConstraint()) {
        XCValue expressionValue = lhValue.collectConstraints(model, aScope, null, aGuardian.copy());
        if (expressionValue == null) {
          return null;
        }
        return model.createValue(expressionValue.getVariable().soft(), expressionValue.dependsOnRandom(), this);
      } else if (isInside()) {
        IELParamValue scopeParam = XUtils.getParamValue(ELUtils.evaluateWithElement(lhValue, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isInvalidValue(scopeParam)) {
          aGuardian.logError("Fail to evaluate '" + lhValue + "' in scope of '" + aScope + "' (id:0026)");
          return null;
        }
        // collect the left operand
        BitVectorContext ctx = (lhValue instanceof Hid) || (lhValue instanceof HidAccess) ? null : computeOperandContext(aScope, aContext, ctxNE, aGuardian);
        XCValue inVar = lhValue.collectConstraints(model, aScope, ctx, aGuardian.copy());
        if (inVar == null) {
          return null;
        }
        // Anonymous variables keep their search strategy. Named variables are searched in random
        // order.
        if (!inVar.getVariable().isAnonymous()) {
          inVar.getVariable().setSearchStrategy(IDomain.SearchStrategy.RANDOM);
        }
        // The evaluated left value is bound into the context before the right-hand set is read, so
        // that the inside constraint can use it.
        ensureContext(aContext).bindValue(scopeParam);
        IHidObject parameterValue = rhValues.get(0);
        // A variadic right operand is a list of set members, so its operands are passed one by
        // one. Any other operator is passed as a single set.
        if ((parameterValue instanceof RfHidOperator)
            && (((RfHidOperator) parameterValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR)) {
          RfHidOperator arrayContainer = (RfHidOperator) parameterValue;
          return createInsideConstraint(model, inVar, scopeParam, arrayContainer.rhValues, aScope, aContext, aGuardian);
        } else if (parameterValue instanceof RfHidOperator) {
          return createInsideConstraint(model, inVar, scopeParam, parameterValue, aScope, aContext, aGuardian);
        }
        // This error is logged only when the right side is not an operator. Execution then falls
        // through to the checks that follow.
        aGuardian.logError("RFHidOperator.collectConstraints() not implemented! " + this);
      }
      if (isTickCast()) {
        ELParamValueScope scopeParam = ELUtils.evaluateWithElement(this, aScope, ctxNE, aGuardian.copy());
        if (ELUtils.isInvalidScope(scopeParam)) {
          return null;
        }
        // The cast's evaluated bit vector sets the width and signedness used when the inner
        // expression is collected.
        BitVectorContext ctx = BitVectorContext.create(scopeParam.getBitVector(), null);
        XCValue expressionV = rhValues.get(0).collectConstraints(model, aScope, ctx, aGuardian.copy());
        // An inner expression that is still unsolved and random is resized to the cast width and
        // returned as a variable. Otherwise the whole cast is evaluated to a constant.
        if (!expressionV.getVariable().isInstantiated() && expressionV.dependsOnRandom()) {
          int w = scopeParam.paramValue.getWidth();
          expressionV.getVariable().setNofBits(w);
          return expressionV;
        }
        IELParamValue elResult = XUtils.getParamValue(ELUtils.evaluateWithContext(this, aScope, ctx, aGuardian));
        if (ELUtils.isInvalidValue(elResult)) {
          return null;
        }
        return model.createConstant(elResult, aGuardian);
      } else if (isConditionalTernary()) {
        // ternary operator
        XCValue op1v = lhValue.collectConstraints(model, aScope, null, aGuardian.copy());
        if (op1v == null) {
          return null;
        }
        // rhValues holds the branches in reverse order. Index 1 is the value taken when the
        // condition is true and index 0 is the value taken when it is false.
        XCValue op2v = rhValues.get(1).collectConstraints(model, aScope, aContext, aGuardian.copy());
        if (op2v == null) {
          return null;
        }
        XCValue op3v = rhValues.get(0).collectConstraints(model, aScope, aContext, aGuardian.copy());
        if (op3v == null) {
          return null;
        }
        IntVariable o = op1v.getVariable();
        // a non-boolean condition is tested against 0
        BoolVariable condBool = (o instanceof BoolVariable) ? (BoolVariable) o : o.ne(zeroX).reify();
        // The mux picks its first argument when the condition holds.
        IntVariable ternaryRes = condBool.mux(op2v.getVariable(), op3v.getVariable());
        return model.createValue(ternaryRes, op1v.dependsOnRandom() || op2v.dependsOnRandom() || op3v.dependsOnRandom(), this);
      } else if (operatorType == 210) {
        List<XCValue> exprQV = this.collectValues(model, lhValue, aScope, null, aGuardian.copy());
        if ((exprQV == null) || exprQV.isEmpty()) {
          return null;
        }
        List<XCValue> rangesBoundsV = this.collectValues(model, this.rhValues.get(0), aScope, null, aGuardian.copy());
        if ((rangesBoundsV == null) || rangesBoundsV.isEmpty()) {
          return null;
        }
        // each random left side variable is solved before each random right side variable
        for (XCValue ecQV : exprQV) {
          if (!ecQV.isRandomVariable()) {
            continue;
          }
          IntVariable exprVar = ecQV.getVariable();
          for (XCValue rhsV : rangesBoundsV) {
            if (!rhsV.isRandomVariable()) {
              continue;
            }
            exprVar.solveBefore(rhsV.getVariable());
          }
        }
        return null;
      } else if (operatorType == 69) {
        IELParamValue scopeParam = XUtils.getParamValue(ELUtils.evaluateWithElement(lhValue, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isInvalidValue(scopeParam)) {
          aGuardian.logError("Fail to evaluate '" + lhValue + "' in scope of '" + aScope + "' (id:0027)");
          return null;
        }
        // collect the left operand
        BitVectorContext ctx = deriveContext(aContext, ctxNE, false);
        // Identifiers and accesses use the context derived from the caller's context. Other
        // expressions get a context computed for this operand.
        BitVectorContext internalClassRefMemberContext = (lhValue instanceof Hid) || (lhValue instanceof HidAccess) ? ctx : computeOperandContext(aScope, aContext, ctxNE, aGuardian);
        XCValue arraySizeV = lhValue.collectConstraints(model, aScope, internalClassRefMemberContext, aGuardian.copy());
        if (arraySizeV == null) {
          return null;
        }
        // The size variable is always searched randomly, with no anonymity check as in the inside
        // case.
        arraySizeV.getVariable().setSearchStrategy(IDomain.SearchStrategy.RANDOM);
        Object parameterValue = this.rhValues.get(0);
        // The right operand is cast without checking its type, so anything other than an
        // RfHidOperator throws. The outer catch then logs the exception and null is returned.
        RfHidOperator arrayContainer = (RfHidOperator) parameterValue;
        return createDistConstraint(model, arraySizeV, scopeParam, arrayContainer.rhValues, aScope, aContext, aGuardian);
      } else if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) { // handle the normal binary operator chain: ==, !=, %,/,*, &&, etc
        IHidObject rhOpnd = this.rhValues.get(0);
        // A comparison with the literal null is not modelled in the solver. The whole expression
        // is evaluated and returned as a constant.
        if ((lhValue instanceof RfHidImplicit && "null".equals(((RfHidImplicit) lhValue).getName()))
            || ((rhOpnd instanceof RfHidImplicit) && "null".equals(((RfHidImplicit) rhOpnd).getName()))) {
          // an operand is null: return the evaluated result
          ELParamValueScope scopeParamV = ELUtils.evaluateWithContext(this, aScope, aContext, aGuardian.copy());
          if (ELUtils.isInvalidScope(scopeParamV)) {
            return null;
          }
          XCValue evalR = model.createConstant(scopeParamV.paramValue, aGuardian);
          evalR.setOrigin(this);
          return evalR;
        }
        IELParamValue scopeParam = XUtils.getParamValue(ELUtils.evaluateWithElement(lhValue, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isInvalidValue(scopeParam)) {
          aGuardian.logError("Fail to evaluate '" + lhValue + "' in scope of '" + aScope + "' (id:0028)");
          return null;
        }
        IELParamValue rhVPs = XUtils.getParamValue(ELUtils.evaluateWithElement(rhOpnd, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isInvalidValue(rhVPs)) {
          aGuardian.logError("Fail to evaluate '" + rhOpnd + "' in scope of '" + aScope + "' (id:0029)");
          return null;
        }
        // Signed arithmetic is used only when the context and both evaluated operands are all
        // signed. Any unsigned part, or a missing context, makes it unsigned.
        boolean isSigned = (aContext != null) && aContext.isSigned() && scopeParam.isSigned() && rhVPs.isSigned();
        int lhr = scopeParam.getWidth();
        int rhr = rhVPs.getWidth();
        // The common operand width is the largest of the two operand widths and the context width.
        // For example, 8 and 16 bits with a 32-bit context give 32.
        int maxrc = Math.max(Math.max(lhr, rhr), (aContext != null) ? aContext.getWidth() : 0);
        VlogBitVector opbv = VlogBitVector.create(isSigned, maxrc - 1, 0, BigInteger.ZERO);
        boolean rhImplicitParamRangesSelectable = (rhOpnd instanceof Hid) || (rhOpnd instanceof HidAccess);
        boolean lhImplicitParamRangesSelectable = (lhValue instanceof Hid) || (lhValue instanceof HidAccess);
        BitVectorContext rc;
        BitVectorContext lc;
        // Identifiers and accesses keep their own declared width in their context. Other operands
        // are widened to the common width.
        if (lhImplicitParamRangesSelectable && rhImplicitParamRangesSelectable) {
          // With mixed signedness both sides are treated as unsigned.
          if (scopeParam.isSigned() ^ rhVPs.isSigned()) {
            // one signed and one unsigned
            lc = BitVectorContext.create(VlogBitVector.create(false, lhr - 1, 0, BigInteger.ZERO), ctxNE);
            rc = BitVectorContext.create(VlogBitVector.create(false, rhr - 1, 0, BigInteger.ZERO), ctxNE);
          } else {
            // both signed or both unsigned
            lc = BitVectorContext.create(VlogBitVector.create(scopeParam.isSigned(), lhr - 1, 0, BigInteger.ZERO), ctxNE);
            rc = BitVectorContext.create(VlogBitVector.create(rhVPs.isSigned(), rhr - 1, 0, BigInteger.ZERO), ctxNE);
          }
        } else if (lhImplicitParamRangesSelectable) {
          lc = BitVectorContext.create(VlogBitVector.create(scopeParam.isSigned(), lhr - 1, 0, BigInteger.ZERO), ctxNE);
          rc = BitVectorContext.create(opbv, ctxNE);
        } else if (rhImplicitParamRangesSelectable) {
          lc = BitVectorContext.create(opbv, ctxNE);
          rc = BitVectorContext.create(VlogBitVector.create(rhVPs.isSigned(), rhr - 1, 0, BigInteger.ZERO), ctxNE);
        } else {
          lc = BitVectorContext.create(opbv, ctxNE);
          rc = BitVectorContext.create(opbv, ctxNE);
        }
        XCValue lr = lhValue.collectConstraints(model, aScope, lc, aGuardian.copy());
        if (lr == null) {
          return null;
        }
        XCValue rr = rhOpnd.collectConstraints(model, aScope, rc, aGuardian.copy());
        if (rr == null) {
          return null;
        }
        IntVariable op1V = lr.getVariable();
        IntVariable op2V = rr.getVariable();
        // if both operands are anonymous constants, the evaluated result is returned
        boolean op1Anonymous = op1V.isAnonymous() && op1V.isConstant();
        boolean op2Anonymous = op2V.isAnonymous() && op2V.isConstant();
        // When both operands are anonymous constants, the expression is evaluated directly, so no
        // solver variables are created for it.
        if (op1Anonymous && op2Anonymous) {
          ELParamValueScope scopeParamV = ELUtils.evaluateWithContext(this, aScope, aContext, aGuardian.copy());
          if (ELUtils.isInvalidScope(scopeParamV)) {
            return null;
          }
          XCValue evalR = model.createConstant(scopeParamV.paramValue, aGuardian);
          evalR.setOrigin(this);
          return evalR;
        }
        // When one side is an access with arguments and the other side is random, the argument
        // values are solved before the other side's identifiers.
        if ((lhValue instanceof RfHidAccessArgs) && rr.isRandomVariable()) {
          addSolveBeforeConstraints(model, ((RfHidAccessArgs) lhValue).getArgumentValues(), getRHHids(XUtils.HID_FILTER), aScope, aGuardian);
        } else if ((rhOpnd instanceof RfHidAccessArgs) && lr.isRandomVariable()) {
          addSolveBeforeConstraints(model, ((RfHidAccessArgs) rhOpnd).getArgumentValues(), getLHHids(XUtils.HID_FILTER), aScope, aGuardian);
        }
        // a negative signed constant compared with an unsigned operand is converted to its unsigned value
        if (op1Anonymous && op1V.isSigned() && !op2V.isSigned() && (op1V.value().signum() < 0)) {
          lr.setVariable(model.getCachedConstant(isSigned, maxrc, VlogBitVector.toUnsigned(op1V.value(), maxrc)));
          op1V = lr.getVariable();
          op1V.setSigned(false);
          op1V.setNofBits(maxrc);
        }
        // This is the same conversion as above for a negative right-hand constant. It is checked
        // against op1V after that operand may already have been converted.
        if (op2Anonymous && op2V.isSigned() && !op1V.isSigned() && (op2V.value().signum() < 0)) {
          rr.setVariable(model.getCachedConstant(isSigned, maxrc, VlogBitVector.toUnsigned(op2V.value(), maxrc)));
          op2V = rr.getVariable();
          op2V.setSigned(false);
          op2V.setNofBits(maxrc);
        }
        boolean inferMinBitsFlag = lr.dependsOnRandom() || rr.dependsOnRandom();
        switch (operatorType) {
          case 487:
            // Relational and equality comparisons first bring both operands to the common width.
            // The != case does not do this.
            setOperandBits(maxrc, op1V, op2V);
            return model.createValue(op1V.le(op2V).reify(), inferMinBitsFlag, this);
          case 488:
            setOperandBits(maxrc, op1V, op2V);
            return model.createValue(op1V.ge(op2V).reify(), inferMinBitsFlag, this);
          case 485:
            setOperandBits(maxrc, op1V, op2V);
            return model.createValue(op1V.lt(op2V).reify(), inferMinBitsFlag, this);
          case 486:
            setOperandBits(maxrc, op1V, op2V);
            return model.createValue(op1V.gt(op2V).reify(), inferMinBitsFlag, this);
          case 482:
            return model.createValue(op1V.ne(op2V).reify(), inferMinBitsFlag, this);
          case 481:
            setOperandBits(maxrc, op1V, op2V);
            return model.createValue(op1V.eq(op2V).reify(), inferMinBitsFlag, this);
          case 474:
            return model.createValue(op1V.xor(op2V), inferMinBitsFlag, this);
          case 475:
            return model.createValue(op1V.xor(op2V).not(), inferMinBitsFlag, this);
          case 470:
            return model.createValue(op1V.and(op2V), inferMinBitsFlag, this);
          case 472:
            return model.createValue(op1V.or(op2V), inferMinBitsFlag, this);
          case 479:
            // The logical forms reduce each operand to a boolean "differs from 0" before combining
            // them.
            return model.createValue(op1V.ne(zeroX).reify().and(op2V.ne(zeroX).reify()), inferMinBitsFlag, this);
          case 480:
            return model.createValue(op1V.ne(zeroX).reify().or(op2V.ne(zeroX).reify()), inferMinBitsFlag, this);
          case 469:
          case 507:
            {
              // Shift and arithmetic results take the width and signedness of the context when
              // there is one. The domain is then reset to the full range of that width, so the
              // result wraps like a fixed-width value.
              XCValue result = model.createValue(op1V.sl(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 468:
          case 506:
            {
              XCValue result = model.createValue(op1V.sr(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 464:
            {
              XCValue result = model.createValue(op1V.add(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 466:
            {
              XCValue result = model.createValue(op1V.sub(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 461:
            {
              XCValue result = model.createValue(op1V.mul(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 462:
            {
              XCValue result = model.createValue(op1V.div(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 463:
            // The modulo result keeps the variable the solver built for it. Its width and domain
            // are not set from the context.
            return model.createValue(op1V.mod(op2V), inferMinBitsFlag, this);
          case 505:
            {
              XCValue result = model.createValue(op1V.pow(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          default:
            aGuardian.logError("RfHidOperator.collectConstraints() not implemented! " + this);
        }
      }
      // The uniqueness check is reached only when none of the branches above returned.
      if (isUniq()) {
        // uniqueness constraint over the operands or over the elements of an array
        boolean needsAbsence = false;
        if (lhValue instanceof RfHidOperator && ((RfHidOperator) lhValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
          ListContainer<IHidObject> operands = ((RfHidOperator) lhValue).getRHValues();
          List<IntVariable> operandVars = new ArrayList<>(operands.size());
          for (IHidObject re : operands) {
            XCValue ev = re.collectConstraints(model, aScope, aContext, aGuardian.copy());
            if (ev == null) {
              continue;
            }
            IntVariable vv = ev.getVariable();
            if (vv == null) {
              continue;
            }
            // we go back to ranges here
            needsAbsence |= ev.dependsOnRandom();
            vv.setDomain(new IntDomain(vv.isSigned(), vv.nofBits()));
            operandVars.add(vv);
          }
          return model.createValue(model.uniq(operandVars.toArray(new IntVariable[operandVars.size()])).reify(), needsAbsence, this);
        } else {
          XCValue arrayresult = lhValue.collectConstraints(model, aScope, aContext, aGuardian.copy());
          if (arrayresult == null) {
            return null;
          }
          IELParamValue lhvpv = XUtils.getParamValue(ELUtils.evaluateWithContext(lhValue, aScope, aContext, aGuardian.copy()));
          if (lhvpv == null) {
            return null;
          }

          if (lhvpv instanceof XArrayValueHolder) {
            int s = ((XArrayValueHolder) lhvpv).getSize();
            // Arrays whose size is already known are constrained at once.
            if (s > 0) {
              IntVariable childQ = uniqOperands(model, s, aScope, aContext, aGuardian.copy());
              if (childQ == null) {
                return null;
              }
              return model.createValue(childQ, true, this);
            } else {
              // arrays with unknown sizes are constrained through a ForeachExpander, once the solver assigns a value to the size variable
              XCValue sizeValue = model.getArraySize((XArrayValueHolder) lhvpv, aGuardian.copy());
              XCValue aEv = model.getArraySum((XArrayValueHolder) lhvpv, aGuardian.copy());
              // This boolean stands in for the uniqueness result until the expander runs. The
              // expander then ties it to the real constraint.
              IntVariable resultVar = model.boolVar(null);


              model.addForeachExpander(new Model.IForeachExpander() {
                @Override
                public Variable getVariable() {
                  return sizeValue.getVariable();
                }

                @Override
                public void expand() {
                  // s is the size of the array
                  int s = (int) getVariable().value().intValueExact();
                  if (s == 0) {
                    // nothing to constrain for an empty array
                    return;
                  }
                  IntVariable childQ = uniqOperands(model, s, aScope, aContext, aGuardian.copy());
                  if (childQ == null) {
                    return;
                  }
                  childQ.eq(resultVar).post();
                  if (aEv != null) {
                    // constrain the sum value to the sum of the array elements
                    String fieldName = aEv.getVariable().getName();
                    // Element names are built from the sum field's name with its last dotted
                    // segment removed, followed by [j].
                    String objName = fieldName.substring(0, fieldName.lastIndexOf("."));
                    IntVariable sumVar = null;
                    for (int j = 0; j < s; j++) {
                      // The loop stops early, without posting the sum constraint, when the solver
                      // is interrupted.
                      if (model.getSolver().isInterrupted()) {
                        return;
                      }
                      String current = DVTStringUtil.concat(objName, "[", j, "]");
                      XCValue targetEv = model.lookupValue(current);
                      // The sum starts with element 0 and then adds each further element, so an
                      // array of 3 elements gives e[0]+e[1]+e[2].
                      if (sumVar == null) {
                        sumVar = targetEv.getVariable();
                      } else {
                        sumVar = sumVar.add(targetEv.getVariable());
                      }
                    }
                    aEv.getVariable().eq(sumVar).post();
                  }
                }
              });
              // link the resultVar to the logic above 
              return model.createValue(resultVar, true, this);
            }
          }

          // otherwise the size comes from the range of the evaluated value
          IntVariable resultQ = uniqOperands(model, ((IDVTRangeSelectable) lhvpv.getNumber()).getRangeSize(), aScope, aContext, aGuardian);
          return model.createValue(resultQ, true, this);
        }
      } else if (operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
        XCValue cv = lhValue.collectConstraints(model, aScope, aContext, aGuardian.copy());
        if (cv == null) {
          return null;
        }
        boolean uca = cv.dependsOnRandom();
        // Unary operators are only built as solver expressions when the operand depends on
        // randomness. If it does not, or if the operator is not handled, the expression is
        // evaluated to a constant.
        if (uca) {
          if (operatorType == 478) {
            return model.createValue(cv.getVariable().lnot(), uca, this);
          } else if (operatorType == 477) {
            return model.createValue(cv.getVariable().not(), uca, this);
          } else if (operatorType == 473) {
            // The negated reductions are formed by applying not to the plain reduction.
            return model.createValue(cv.getVariable().uor().not(), uca, this);
          } else if (operatorType == 472) {
            return model.createValue(cv.getVariable().uor(), uca, this);
          } else if (operatorType == 471) {
            return model.createValue(cv.getVariable().uand().not(), uca, this);
          } else if (operatorType == 470) {
            return model.createValue(cv.getVariable().uand(), uca, this);
          } else if (operatorType == 475) {
            return model.createValue(cv.getVariable().uxor().not(), uca, this);
          } else if (operatorType == 474) {
            return model.createValue(cv.getVariable().uxor(), uca, this);
          } else if (operatorType == 466) {
            return model.createValue(cv.getVariable().neg(), uca, this);
          } else if (operatorType == 293) {
            return model.createValue(cv.getVariable().abs(), uca, this);
          } else {
            aGuardian.logError("RfHidOperator.collectConstraints() not implemented! " + this);
          }
        }
        // otherwise return the evaluated value
        IELParamValue evalRV = XUtils.getParamValue(this.evaluate(aScope, aContext, aGuardian.copy()));
        if (ELUtils.isInvalidValue(evalRV)) {
          aGuardian.logError("Fail to evaluate '" + this + "' in scope of '" + aScope + "' (id:0032)");
          return null;
        }
        return model.createConstant(evalRV, aGuardian);
      } else {
        aGuardian.logError("RfHidOperator.collectConstraints() not implemented! " + this);
      }
    } catch (Exception e) {
      // Any exception thrown while collecting is logged, and the method then returns null like any
      // other failure.
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }

}
