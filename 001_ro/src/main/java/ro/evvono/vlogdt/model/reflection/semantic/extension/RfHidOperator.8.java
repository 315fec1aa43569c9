package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;
import ro.evvono.dvt.utils.XArrayAssignmentPatternBitVectorContext;
import ro.evvono.dvt.utils.XBitVectorContext;

/**
 * Reflected HID operator
 *
 */
public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {


    /**
     * <p>
     * Evaluate an operator as LH value.
     * </p>
     * <p>
     * A stream concatenation is evaluated element by element, from the last element to the first one, and the
     * values are collected into a stream concatenation list. Any other operator is evaluated by the parent class
     * with the LHS flag set on the guardian.
     * </p>
     *
     * @param hidObject the current HID object
     * @param evaluator the evaluator
     * @param context the bit vector context
     * @param guardian the evaluation guardian
     * @return the evaluated scope, or null when an element of the stream concatenation cannot be evaluated
     */
    @Override
    public ELParamValueScope evaluateAsLHValue(IHidObject hidObject, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {

        // stream concat
        if( HidUtils.isOperator(hidObject) && ((HidOperator)hidObject).isStreamConcatenation() ){
            HidOperator operator = (HidOperator) hidObject;
            ListContainer<IHidObject> rhValues = operator.getRHValues();
            if(rhValues == null || rhValues.isEmpty()) throw new UnknownHidObjectEvaluationException(this);
            if(rhValues.get(0) instanceof RfHidOperator) {
                RfHidOperator lhsOperator = (RfHidOperator) rhValues.get(0);
                if (lhsOperator.isUnresolved()) {
                    // cannot evaluate an unresolved hid
                    throw new UnknownHidObjectEvaluationException(this);
                }
                if (lhsOperator.hasRHValues()) {
                    IHidObject tempObject = lhsOperator.rhValues.get(0);
                    if (tempObject instanceof RfHidOperator) {
                        if (((RfHidOperator) tempObject).isUnresolved()) {
                            // cannot evaluate an operator on unresolved hid
                            throw new UnknownHidObjectEvaluationException(this);
                        }
                    }
                }
            }

            // Slice width defaults to 1. When there is more than one RH value, the last one gives
            // the width, either as a type or as a value. An undefined scope keeps the default of
            // 1.
            int remainingBitsCount = 1;
            if(rhValues.size() > 1){
                ELParamValueScope scope = evaluateOperand(rhValues.get(rhValues.size()-1), evaluator, context, guardian);
                if(ELUtils.isUndefinedScope(scope)){
                    remainingBitsCount = 1;
                }
                else{
                    // a type operand gives the slice width from the type itself
                    if(scope.value instanceof ELParamValues.ParamValueType) {
                        remainingBitsCount = scope.value.getWidth();
                    } else {
                        remainingBitsCount = scope.getValueWidth();
                    }
                }
            }

            // The first RH value holds the concatenated operand. When it is itself an operator,
            // its own RH values become the list to stream, replacing the outer list.
            IHidObject lhsObj = operator.getFirstRHValue();
            // stream concat on stream concat has no influence on lhs
            if(lhsObj instanceof RfHidOperator && ((RfHidOperator)lhsObj).isStreamConcatenation()){
                // A nested stream concatenation is evaluated on its own, so the slice width read
                // above is dropped.
                return evaluateAsLHValue(lhsObj, evaluator, context, guardian);
            }
            else if(lhsObj instanceof RfHidOperator){
                rhValues = ((RfHidOperator)lhsObj).getRHValues();
            }

            IRfNamedElement scope = context!=null
                    ? context.getScope()
                    : null;
            List<Object> vlist = new ArrayList<Object>();

            // iterate backwards to evaluate the HID list
            for(int iObjCnt = rhValues.size()-1; iObjCnt >= 0; iObjCnt--){
                IHidObject childHid = rhValues.get(iObjCnt);
                ELParamValueScope scope1 = evaluateAsLHValue(childHid, evaluator, BitVectorContext.create(scope, false), guardian);
                if(ELUtils.isUndefinedScope(scope1)){
                    // One undefined or discarded element makes the whole LH stream unusable, so
                    // null is returned here. Undefined members or array elements further down
                    // return UNDEFINED_SCOPE instead.
                    return null;
                }

                if (scope1.getTarget().isDiscarded()) {
                    return null;
                }

                // structure
                if(scope1.value instanceof XValueHolder && scope1.value.isStructure(true)){

                    XValueHolder itemHolder = (XValueHolder) scope1.value;

                    // A structure is flattened member by member. Each member gets its own HID
                    // access built on the child and is added to vlist in declaration order.
                    for (IRfNamedElement m : itemHolder.getNamedElement().xGetLocalMembers()) {
                        HidAccess node = this.getHidAccess(childHid, Integer.MAX_VALUE);

                        RfHid hid2 = RfHid.create(m.getName(), m, this.getOccurrence(), null);
                        node.addHid(hid2);
                        ELParamValueScope scope2 = evaluateAsLHValue(hid2, evaluator, BitVectorContext.create(scope, false), guardian);

                        if(ELUtils.isUndefinedScope(scope2)){
                            return ELParamValueScope.UNDEFINED_SCOPE;
                        }
                        else{
                            vlist.add(scope2.value);
                        }
                    }
                }
                // array
                else if(scope1.value instanceof XArrayValueHolder){
                    XArrayValueHolder aHolder = (XArrayValueHolder)scope1.value;
                    // arrays with fixed bounds are expanded element by element
                    if (aHolder.hasFixedBounds() || (!aHolder.isDynamic() && !aHolder.isAssociative())) {
                        {
                            int count = aHolder.getElementCount();

                            int firstIndex = aHolder.getLeftIndex();

                            // The walk runs from the left bound toward the right bound. For [3:0],
                            // left is 3 and right is 0, so the increment is -1 and the indices
                            // visited are 3, 2, 1, 0. For [0:3] they are 0, 1, 2, 3. When left
                            // equals right the count is 1, so the direction does not matter.
                            int increment = (firstIndex < aHolder.getRightIndex()) ? +1 : -1;
                            int index = firstIndex;

                            while (count > 0) {
                                count--;
                                HidAccess node = this.getHidAccess(childHid, index);

                                {
                                    ELParamValueScope scope2 = evaluateAsLHValue(node, evaluator, BitVectorContext.create(scope, false), guardian);
                                    if (ELUtils.isUndefinedScope(scope2)) {
                                        return ELParamValueScope.UNDEFINED_SCOPE;
                                    }
                                    if (scope2.value instanceof XValueHolder
                                            && scope2.value.isStructure(true)) {
                                        for (IRfNamedElement m : ((XValueHolder) scope2.value).getNamedElement().xGetLocalMembers()) {
                                            // Each member works on a deep copy of the element
                                            // access, with the same parent. This keeps members
                                            // from stacking onto one shared access chain.
                                            HidAccess node2 = node.deepCopy();
                                            node2.setParentHid(node.getParentHid());

                                            RfHid hid2 = RfHid.create(m.getName(), m, this.getOccurrence(), null);
                                            node2.addHid(hid2);
                                            ELParamValueScope scope3 = evaluateAsLHValue(hid2, evaluator, BitVectorContext.create(scope, false), guardian);
                                            if (ELUtils.isUndefinedScope(scope3)) {
                                                return ELParamValueScope.UNDEFINED_SCOPE;
                                            }
                                            else {
                                                vlist.add(scope3.value);
                                            }
                                        }
                                    } else {
                                        vlist.add(scope2.value);
                                    }
                                }

                                // Update index
                                index += increment;
                            }

                        }

                        // The array has already been expanded into vlist, so the whole-array add
                        // below must be skipped.
                        continue;
                    } else {

                        vlist.add(scope1.value);
                    }
                }
                // concat array
                else if(scope1.value instanceof ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList){
                    // A nested stream list is spliced in flat, not kept as one value.
                    vlist.addAll(((ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList)scope1.value).getValues());
                }
                // scalar
                else{
                    vlist.add(scope1.value);
                }
            }

            // The LT operator type is recorded in the resulting list together with the slice
            // width.
            boolean lTor = ((HidOperator)hidObject).getOperatorType() == IHidOperatorConstants.OperatorType.STREAM_CONCATENATION_LT.id;
            return ELParamValueScope.ofValue(new ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList(lTor, vlist, remainingBitsCount));
        }

        // The LHS flag is set only for the parent evaluation. The finally block restores the
        // previous value, even when evaluation throws.
        boolean oldLhsSetting = guardian.setLHS(true);
        try{
            return super.evaluateAsLHValue(hidObject, evaluator, context, guardian);
        }
        finally{
            guardian.setLHS(oldLhsSetting);
        }
    }

    /*
     * Evaluates a stream concatenation and fits the result to the width of the context.
     */
    private IELParamValue evaluateStreamConcatenation(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian, IRfNamedElement scope, ListContainer<IHidObject> rhValues){
        // A one-element array serves as an out parameter for the remaining width.
        int remainingWidth[] = new int[1];
        remainingWidth[0] = 0;
        DVTNumber resultBV = evaluateConcatenationWidth(evaluator, context, guardian, scope, rhValues, remainingWidth);
        if(DVTNumber.isInvalid(resultBV)){
            guardian.logError("Fail to create stream concatenation");
            return IELParamValue.UNDEFINED;
        }

        // Process fixed-size packing
        boolean lTor = ((HidOperator)this).getOperatorType() == IHidOperatorConstants.OperatorType.STREAM_CONCATENATION_LT.id;
        // Chunk splitting is done only for the LT operator type and a non-empty result.
        if(!resultBV.isEmpty() && lTor){

            // Try to negotiate the slice size constant
            int constExprW = resolveOperandWidth(evaluator, guardian, scope, rhValues);
            // A slice width of zero or less means the width constant is not known yet. Throwing
            // UnknownHidObjectEvaluationException defers the evaluation instead of producing a
            // wrong packing.
            if(constExprW > 0) {
                resultBV = splitIntoChunks(resultBV, constExprW);
            } else{
                // could not evaluate, postpone
                throw new UnknownHidObjectEvaluationException(this);
            }
        }

        // ensure the result number is on the destination number width
        if(context!=null && resultBV instanceof VlogBitVector){
            // The destination width comes from the context reference number. For an array
            // assignment pattern it comes from the pattern's value instead.
            int w1 = context.getReferenceNumber().getBitWidth();
            // an array assignment pattern takes the width of its destination value
            if (context instanceof XArrayAssignmentPatternBitVectorContext) {
                w1 = ((XArrayAssignmentPatternBitVectorContext) context).value.getWidth();
            }
            int w2 = resultBV.getBitWidth();

            // A narrower stream is left-aligned in the destination and zero-filled at the bottom.
            // For example, with w1 = 8 and w2 = 5, shiftWidth is 3: the value ends up in bits 7..3
            // and bits 2..0 are zero. When w1 <= w2 nothing is shifted, and adaptNumber below fits
            // the width.
            if(w1 > w2){
                int shiftWidth = w1 - w2;
                resultBV = DVTNumber.bitwiseOr(
                        DVTNumber.shiftLeft(resultBV, shiftWidth, w1),
                        VlogBitVector.create(false, shiftWidth-1, 0, BigInteger.ZERO));

                // Special handling for array assignment pattern: a range vector must be assigned to a range of the target array
                if (context instanceof XArrayAssignmentPatternBitVectorContext && resultBV instanceof IDVTRangeSelectable) {
                    return ((XArrayAssignmentPatternBitVectorContext) context).assignRange((IDVTRangeSelectable) resultBV, guardian);
                }
                return ELParamValues.ParamValueNumber.valueOf(resultBV);
            }
        }

        // special handling for array assignment pattern
        if (context instanceof XArrayAssignmentPatternBitVectorContext && resultBV instanceof IDVTRangeSelectable) {
            return ((XArrayAssignmentPatternBitVectorContext) context).assignRange((IDVTRangeSelectable)resultBV, guardian);
        }

        // Without a context, the number is returned at its own width.
        resultBV = (context==null
                ? resultBV
                : context.adaptNumber(resultBV));
        return ELParamValues.ParamValueNumber.valueOf(resultBV);
    }

    /*
     * Evaluates the conditional ternary operator: the condition is the LH value, the operands are the first two RH values.
     */
    private IELParamValue evaluateConditionalTernary(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
        // Both operands of the ternary are required. The condition comes from lhValue, not from
        // rhValues.
        if (rhValues == null || rhValues.size() < 2) {
            throw new UnsupportedOperationException();
        }

        IRfNamedElement scope = context!=null
                ? context.getScope()
                : null;
        IHidObject condObj = lhValue;

        IELParamValue conditionBool =  XUtils.getParamValue(evaluateOperand(condObj, evaluator, BitVectorContext.create(scope, false), guardian));
        if(ELUtils.isUndefinedValue(conditionBool) || DVTNumber.isInvalid(conditionBool.getNumber())){
            guardian.logError("Fail to evaluate ternary operator condition '" + condObj + "'");
            return IELParamValue.UNDEFINED;
        }

        IHidObject obj1 = rhValues.get(0);
        IHidObject obj2 = rhValues.get(1);

        boolean complexExpression1 = (obj1 instanceof HidOperator && (((HidOperator)obj1).isAssignmentPattern() || ((HidOperator)obj1).isConditionalTernary()));
        boolean complexExpression2 = (obj2 instanceof HidOperator && (((HidOperator)obj2).isAssignmentPattern() || ((HidOperator)obj2).isConditionalTernary()));
        BitVectorContext valueContext = null;

        // choose the context in which both operands are evaluated
        if (context == null) {
            valueContext = BitVectorContext.create(null, false);
        } else if ((!(context instanceof XBitVectorContext)) && !context.isStrict() && !context.isLocked()) {
            if (complexExpression1 || complexExpression2) {
                valueContext = context.derive(true);
            } else {
                valueContext = BitVectorContext.createSized(context.getContextWidth(), context.isSigned(), context.getScope());
            }
        } else {
            valueContext = context;
        }

        // the ternary operator evaluation will only happen once if a ternary context exists already
        if (context != null && context.isTernaryResolved()) {
            valueContext.adaptNumber(context.getReferenceNumber());
        } else {
            try {
                // Artificially disable non-blocking assign error notifications during evaluation
                guardian.setDisableNullChecks(true);

                if (!complexExpression1) {
                    valueContext.adaptValue(XUtils.getParamValue(ELUtils.evaluateHid(obj1, evaluator, scope, guardian)));
                }
                if (!complexExpression2) {
                    valueContext.adaptValue(XUtils.getParamValue(ELUtils.evaluateHid(obj2, evaluator, scope, guardian)));
                }
            }
            finally {
                guardian.setDisableNullChecks(false);
            }
        }
        // Setting this flag stops nested ternaries that receive this context from repeating the
        // sizing pass.
        valueContext.setTernaryResolved(true);

        // An undetermined condition still evaluates both operands. This catches undefined operands
        // and picks the result kind: real, shortreal, an array copy marked undetermined, or an
        // all-unknown vector of the context width.
        if(conditionBool.getNumber().isUndetermined()){
            IELParamValue value1 =  XUtils.getParamValue(evaluateOperand(obj1, evaluator, valueContext, guardian));
            if(ELUtils.isUndefinedValue(value1)){
                return IELParamValue.UNDEFINED;
            }

            IELParamValue value2 =  XUtils.getParamValue(evaluateOperand(obj2, evaluator, valueContext, guardian));
            if(ELUtils.isUndefinedValue(value2)){
                return IELParamValue.UNDEFINED;
            }

            // NOTE: if both sides are real or shortreal then the resulting value is considered to be real/shortreal
            if(value1 instanceof VlogRealNumber && value2 instanceof VlogRealNumber){
                return ELParamValues.ParamValueNumber.valueOf(VlogRealNumber.UNDETERMINED);
            }
            if(value1 instanceof VlogShortrealNumber && value2 instanceof VlogShortrealNumber){
                return ELParamValues.ParamValueNumber.valueOf(VlogShortrealNumber.UNDETERMINED);
            }

            boolean a1 = value1 instanceof XArrayValueHolder;
            boolean a2 = value2 instanceof XArrayValueHolder;

            if(a1 && a2){
                XArrayValueHolder x = ((XArrayValueHolder)value1).copy();
                x.setUndetermined(true);
                return x;
            }

            if(!a1 && !a2 && value1.getNumber() instanceof VlogBitVector && value2.getNumber() instanceof VlogBitVector){
                IELParamValue derivedResultRhValue = ELParamValues.ParamValueNumber.valueOf(VlogBitVector.createFilled(MaskType.UNKNOWN, valueContext.getContextWidth()));
                return (context==null
                        ? derivedResultRhValue
                        : context.adaptValue(derivedResultRhValue));
            }

            // Mixed or unsupported operand kinds give no result.
            return IELParamValue.UNDEFINED;
        }
        else if(conditionBool.getNumber() instanceof VlogBitVector && conditionBool.getNumber().hasAnyMask(new MaskType[]{MaskType.X, MaskType.Z})){
            /*
             * LRM: If it is ambiguous whether that expression|_1 is true or false, expression|_2 and expression|_3 are both
             * evaluated, and these values are combined bitwise. For each bit, the result is 0 if both operands are 0 and is 1 if
             * both are 1; otherwise, the result is x.
             */
            IELParamValue value1 =  XUtils.getParamValue(evaluateOperand(obj1, evaluator, valueContext, guardian));
            if(ELUtils.isUndefinedValue(value1)){
                guardian.logError("Fail to evaluate ternary operand '" + obj1 + "'");
                return IELParamValue.UNDEFINED;
            }

            IELParamValue value2 =  XUtils.getParamValue(evaluateOperand(obj2, evaluator, valueContext, guardian));
            if(ELUtils.isUndefinedValue(value2)){
                guardian.logError("Fail to evaluate ternary operand '" + obj2 + "'");
                return IELParamValue.UNDEFINED;
            }

            // if one of the values is true, the result is taken from it
            if (value1.isTrue() || value2.isTrue()) {
                IELParamValue resultValue = ELUtils.toResultValue(value1.isTrue() ? value1 : value2);
                return (context==null ? resultValue : context.adaptValue(resultValue));
            }
            // Bitwise merging is done only when both values are cacheable. Otherwise the first
            // operand is returned.
            if (value1.isCacheable() && value2.isCacheable()) {
                DVTNumber n1 = value1.getNumber();
                DVTNumber n2 = value2.getNumber();

                BigInteger xBits1 = n1.getMaskBits(MaskType.X);
                BigInteger zBits1 = n1.getMaskBits(MaskType.Z);
                boolean hasXLVL1 = (xBits1 != null && !BigInteger.ZERO.equals(xBits1)) || (zBits1 != null && !BigInteger.ZERO.equals(zBits1));

                BigInteger xBits2 = n2.getMaskBits(MaskType.X);
                BigInteger zBits2 = n2.getMaskBits(MaskType.Z);
                boolean hasXLVL2 = (xBits2 != null && !BigInteger.ZERO.equals(xBits2)) || (zBits2 != null && !BigInteger.ZERO.equals(zBits2));

                // Two equal values with no X or Z bits merge to themselves.
                if (!hasXLVL1 && !hasXLVL2 && DVTNumber.isEqual(n1, n2)) {
                    return (context==null ? value1 : context.adaptValue(value1));
                }

                // The real result has a resolved bit if each corresponding bit pair in the two values are all resolved and equal
                DVTNumber result = DVTNumber.bitwiseXor(n1, n2);
                DVTNumber resolved = DVTNumber.bitwiseAnd(n1, DVTNumber.bitwiseNot(result));
                BigInteger xBits = result.getValueBits();
                if (xBits1 != null) {
                    xBits = xBits.or(xBits1);
                }
                if (zBits1 != null) {
                    xBits = xBits.or(zBits1);
                }
                if (xBits2 != null) {
                    xBits = xBits.or(xBits2);
                }
                if (zBits2 != null) {
                    xBits = xBits.or(zBits2);
                }
                EnumMap<MaskType, BigInteger> mask = new EnumMap<MaskType, BigInteger>(MaskType.class);
                mask.put(MaskType.X, xBits);
                // The X mask is attached only when the resolved number is a bit vector.
                if (resolved instanceof VlogBitVector) {
                    resolved = VlogBitVector.withMasks((VlogBitVector)resolved, mask);
                }

                IELParamValue resultValue = ELParamValues.ParamValueNumber.valueOf(resolved);
                if (ELUtils.isUndefinedValue(resultValue)) {
                    guardian.logError("Fail to evaluate ternary operator result");
                    return IELParamValue.UNDEFINED;
                }
                return (context==null ? resultValue : context.adaptValue(resultValue));
            }
            return (context==null ? value1 : context.adaptValue(value1));
        }
        else if(DVTNumber.isEqual(conditionBool.getNumber(), VlogBitVector.ONE)){
            IELParamValue value1 =  XUtils.getParamValue(evaluateOperand(obj1, evaluator, valueContext, guardian));
            if(ELUtils.isUndefinedValue(value1)){
                guardian.logError("Fail to evaluate ternary operand '" + obj1 + "'");
                return IELParamValue.UNDEFINED;
            }
            return (context==null ? value1 : context.adaptValue(value1));
        }
        else{
            IELParamValue value2 =  XUtils.getParamValue(evaluateOperand(obj2, evaluator, valueContext, guardian));
            if(ELUtils.isUndefinedValue(value2)){
                guardian.logError("Fail to evaluate ternary operand '" + obj2 + "'");
                return IELParamValue.UNDEFINED;
            }
            return (context==null ? value2 : context.adaptValue(value2));
        }
    }

}
