package ro.evvono.vlogdt.model.reflection.semantic.extension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

    /**
     * Builds the unpacked-array value for an aggregate pattern from its operands. There are three
     * shapes: a replication {value, implicit, count}, a positional list, and an association list
     * of index, type or default keys. It returns null when there are no operands, when the context
     * value is not an unpacked array, or when a positional or fill value is unknown or invalid.
     * Shapes that cannot be evaluated throw UnknownHidObjectEvaluationException.
     */
    private IELParamValue evaluateAggregate(BitVectorContext context, ListContainer<IHidObject> operands, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
        if (operands == null || operands.isEmpty()) {
            return null;
        }

        DVTNumber contextValue = context.getValue();
        if (!(contextValue instanceof DVTUnpackedArray)) {
            return null;
        }
        DVTUnpackedArray acv = (DVTUnpackedArray) contextValue;
        // save operands size for comparison
        int operandsSize = operands.size();
        // get the array bounds
        int[] bounds = acv.getBounds();
        // An array without declared bounds is treated as ascending from zero over the operands,
        // e.g. 3 operands give [0, 2].
        if (bounds == null) {
            bounds = new int[] {0, operandsSize - 1};
        }
        // Replication counts and index expressions are evaluated against a signless context, so
        // they are not read as negative.
        BitVectorContext signlessContext = BitVectorContext.ofElement(context.getElement(), false);

        List<DVTNumber> resultNumbers = new ArrayList<>();

        // Every result element is shaped after this prototype, so nothing can be evaluated without
        // it.
        DVTNumber acvElement = acv.getElementPrototype();
        if (acvElement == null) {
            throw new UnknownHidObjectEvaluationException(this);
        }
        BitVectorContext evaluationContext = BitVectorContext.ofValue(acvElement, context.isSigned(), context.getElement());

        // This is the replication form: operand 0 is the value, operand 1 is the
        // concatenation-replication marker, and operand 2 is the count.
        if (operands.size() == 3 && operands.get(1) instanceof RfHidImplicit && ((RfHidImplicit) operands.get(1)).isConcatenationReplication()) {
            ELParamValueScope operand1Scope = evaluateOperand(operands.get(0), evaluator, evaluationContext, guardian);
            if (ELUtils.isInvalid(operand1Scope) || DVTNumber.isUnknown(operand1Scope.getNumber())) {
                return IELParamValue.UNKNOWN;
            }
            DVTNumber operand1 = operand1Scope.getNumber();
            ELParamValueScope operand3Scope = evaluateOperand(operands.get(2), evaluator, signlessContext, guardian);
            if (ELUtils.isInvalid(operand3Scope) || DVTNumber.isUnknown(operand3Scope.getNumber())) {
                return IELParamValue.UNKNOWN;
            }
            DVTNumber operand3 = operand3Scope.getNumber();
            if (!(operand3 instanceof VlogBitVector)) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            // The same value object is added count times, e.g. a count of 4 yields four references
            // to operand1. A count of zero or below yields an empty list.
            for (int i = 0; i < operand3.toInt(); i++) {
                resultNumbers.add(operand1);
            }
        } else if (isNonAssociationAggregate(operands)) {
            IHidObject firstOp = operands.get(0);
            // A leading empty-type implicit produces an array with the declared bounds and no
            // explicit elements.
            if (HidUtils.isHidImplicit(firstOp) && ((IHidImplicit) firstOp).isEmptyType()) {
                return ELParamValues.ParamValueNumber.of(new DVTUnpackedArray(bounds[0], bounds[1], acvElement));
            }

            // Operands are visited from last to first, so the list fills in reverse operand order.
            // The bounds check below depends only on the count.
            for (int i = operandsSize - 1; i >= 0; i--) {
                ELParamValueScope operandScope = evaluateOperand(operands.get(i), evaluator,
                        isVLOGConcatenation(true) ? signlessContext : evaluationContext, guardian);
                if (ELUtils.isInvalid(operandScope) || DVTNumber.isUnknown(operandScope.getNumber())) {
                    return null;
                }
                DVTNumber as = operandScope.getNumber();
                // When elements are themselves arrays, an operand is added whole if its bit width
                // matches one element. It is spread into its elements if its width matches the
                // whole array. Any other width adds nothing, which then shows up in the size
                // check.
                if (acvElement instanceof DVTUnpackedArray) {
                    if (as instanceof DVTUnpackedArray) {
                        DVTUnpackedArray anArray = (DVTUnpackedArray) as;
                        int nofBits = anArray.getNofBits();
                        if (acvElement != null && ((DVTUnpackedArray) acvElement).getNofBits() == nofBits)
                            resultNumbers.add(anArray);
                        else if (acv.getNofBits() == nofBits)
                            resultNumbers.addAll(Arrays.asList(anArray.getElements()));
                    } else {
                        return null;
                    }
                } else if (as instanceof DVTUnpackedArray) {
                    // A nested array operand for a scalar element type contributes each of its
                    // elements separately.
                    resultNumbers.addAll(Arrays.asList(((DVTUnpackedArray) as).getElements()));
                } else
                    resultNumbers.add(evaluationContext.adapt(as));
            }
            // check sizes
            if (bounds[0] == -1 && bounds[1] == -1) {
                // no array boundary was specified
                bounds[0] = 0;
                // For unsized arrays (-1, -1), the bounds are taken from what was collected, e.g.
                // 5 values give [0, 4].
                bounds[1] = resultNumbers.size() - 1;
            } else if (resultNumbers.size() != Math.abs(bounds[0] - bounds[1]) + 1) {
                throw new UnknownHidObjectEvaluationException(this);
            }
        } else {
            LinkedHashMap<Integer, RfPredefinedField> variadicOperands = new LinkedHashMap<>();

            // An unsized association list is accepted only as a single default entry. That entry
            // yields an array with the (-1, -1) bounds.
            if (bounds[0] == -1 && bounds[1] == -1) {
                // no array boundary was specified
                if (operandsSize != 1) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                IHid lh = (IHid) ((RfHidOperator) operands.get(0)).getLHValue();
                if (HidUtils.isHidImplicit(lh) && ((IHidImplicit) lh).isOthers()) {
                    return ELParamValues.ParamValueNumber.of(new DVTUnpackedArray(bounds[0], bounds[1], acvElement));
                }
                throw new UnknownHidObjectEvaluationException(this);
            }
            RfTypesResolver typesResolver = RfTypesResolver.create(evaluator, guardian.getOriginElement(), guardian.getHierarchyPath(), 0, true);
            IRfNamedElement contextElement = context.getElement();
            IRfNamedElement context0 = contextElement;
            if (context0 instanceof RfField) {
                context0 = ((RfField) context0).getAssociatedType(RfTypesResolver.wrap(typesResolver));
            }
            // if encountered a type alias, extract the actual element
            if (context0 instanceof RfTypeAlias) {
                context0 = ((RfTypeAlias) context0).getTranslatedType(RfTypesResolver.wrap(typesResolver));
            }
            if (context0 == null) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            // Direction is removed here, e.g. bounds [3, 0] give hiBound 3, lowBound 0 and
            // arrayDim 4.
            int hiBound = Math.max(bounds[0], bounds[1]), lowBound = Math.min(bounds[0], bounds[1]);
            int arrayDim = hiBound - lowBound + 1;
            int nofInits = 0;
            // every element starts as not assigned
            for (int i = 0; i < arrayDim; i++) {
                // The UNINITIALIZED sentinel is compared by identity below to detect unfilled and
                // duplicate slots.
                resultNumbers.add(VlogBitVector.UNINITIALIZED);
            }
            RfHidOperator othersOperator = null;
            boolean othersFound = false;
            // check each operand and its partial evaluations
            for (int index = 0; index < operandsSize; index++) {
                RfHidOperator operator = (RfHidOperator) operands.get(index);
                IHidObject lhExpression = operator.getLHValue();
                IRfNamedElement operandElement = null;
                boolean isIndexExpression = false;
                // Once every slot has been filled by an index, further index, type or scalar keys
                // are not evaluated. An index key reached at that point throws.
                boolean useRhsValue = nofInits != arrayDim;

                if (lhExpression instanceof IHid) {
                    IHid hid = (IHid) lhExpression;
                    if (useRhsValue && HidUtils.isResolved(hid)) {
                        operandElement = hid.getElement();
                        if (operandElement instanceof RfField) {
                            isIndexExpression = true;
                        }
                    } else if (HidUtils.isHidImplicit(hid)) {
                        IHidImplicit implicit = (IHidImplicit) hid;
                        if (implicit.isOthers()) {
                            // Only one default entry is allowed.
                            if (othersFound) {
                                throw new UnknownHidObjectEvaluationException(this);
                            }
                            othersFound = true;
                            // A default whose value is a tick cast is appended as a new
                            // association operand. operandsSize is increased so this same loop
                            // visits it later as a type key.
                            IHidObject childHoExpression = operator.rhValues.get(0);
                            if (childHoExpression instanceof RfHidOperator && ((RfHidOperator) childHoExpression).isTickCast()) {
                                RfHidOperator rfChildHoExpression = (RfHidOperator) childHoExpression;
                                // the cast is appended as an association operand
                                operands = OptimizedUtils.append(operands,
                                        STransformer.BUILDERS.buildOperator(rfChildHoExpression.lhValue,
                                        OptimizedUtils.copy(rfChildHoExpression.rhValues, false),
                                        IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                                        IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
                                        rfChildHoExpression.getOccurrence(), rfChildHoExpression.getQualifiers()));
                                operandsSize++;
                            } else {
                                othersOperator = operator;
                            }
                            continue;
                        }
                        if (implicit.isNumber()) {
                            // [5: value]
                            isIndexExpression = true;
                        } else if (useRhsValue) {
                            operandElement = RfProject.getScalarType(hid.getName());
                        }
                    } else if (useRhsValue && HidUtils.isHid(hid)) {
                        IHid parentHid = hid.getParentHid();
                        if (parentHid != null) {
                            // For a scoped name, the parent is resolved first. When it is a
                            // package, lookups continue inside that package.
                            IRfNamedElement el = contextElement.semanticGetMember(parentHid.getName(), parentHid, null, context0, null, true, true, true);
                            ((Hid) parentHid).setElement(el);
                            if (el instanceof RfPackage) {
                                contextElement = el;
                                context0 = contextElement;
                            }
                        }
                        operandElement = contextElement.semanticGetMember(hid.getName(), hid, null, context0, null, true, true, true);
                        // A type parameter key is replaced by the type it stands for, so it is
                        // matched as a type rather than as an index.
                        if (operandElement instanceof IRfFieldElement && ((IRfFieldElement) operandElement).isTypeParameter()) {
                            // a type parameter is replaced by the type it stands for
                            Hid asType = STransformer.BUILDERS.buildHid(hid.getName(), null, hid.getOccurrence(), 0L);
                            asType.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
                            IELParamValue pv = XUtils.unwrap(typesResolver.getValue(asType, BitVectorContext.ofElement(contextElement, true), guardian));
                            if (pv instanceof ELParamValues.ParamValueType) {
                                operandElement = ((ELParamValues.ParamValueType) pv).getNamedElement();
                            }
                        }
                        ((Hid) hid).setElement(operandElement);
                        if (operandElement instanceof RfField)
                            isIndexExpression = true;
                    }
                } else
                    isIndexExpression = true;

                if (isIndexExpression) {
                    if (!useRhsValue) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    ELParamValueScope subEvaluationScope = evaluateOperand(lhExpression, evaluator,
                            (operandElement != null ? BitVectorContext.ofElement(operandElement, true) : signlessContext),
                            guardian);
                    if (ELUtils.isInvalid(subEvaluationScope) || DVTNumber.isUnknown(subEvaluationScope.getNumber())) {
                        throw new UnknownHidObjectEvaluationException(lhExpression);
                    }
                    // Index keys must evaluate to a known number within the declared range.
                    int intIndex = subEvaluationScope.getNumber().toInt();
                    if (intIndex < lowBound || intIndex > hiBound) {
                        // value out of bounds
                        throw new OutOfBoundsAggregateException(operator, bounds, intIndex);
                    }

                    // This maps the index to a list position. For bounds [7, 0] and index 6, 6 - 0
                    // = 6; because the left bound is the upper one, the position is 8 - 6 - 1 = 1.
                    intIndex -= lowBound; // left index is the lowest index
                    if (bounds[0] == hiBound) {
                        // left is the upper index
                        intIndex = arrayDim - intIndex - 1;
                    }
                    // the value was not assigned in the previous operators
                    if (resultNumbers.get(intIndex) != VlogBitVector.UNINITIALIZED) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    ELParamValueScope evaluationScope = evaluateOperand(operator.rhValues.get(0), evaluator,
                            evaluationContext, guardian);
                    if (ELUtils.isInvalid(evaluationScope) || DVTNumber.isUnknown(evaluationScope.getNumber())) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    resultNumbers.set(intIndex, evaluationScope.getNumber());
                    nofInits++;
                } else if (useRhsValue) {
                    if (operandElement instanceof RfTypeAlias) {
                        operandElement = ((RfTypeAlias) operandElement).getTranslatedType(RfTypesResolver.wrap(typesResolver));
                    }
                    if (operandElement == null)
                        throw new UnknownHidObjectEvaluationException(this);
                    // Type and scalar keys are kept by operand index, in insertion order, so the
                    // first matching key wins in the loop below.
                    variadicOperands.put(index, RfPredefinedField.wrapperOf(operandElement));
                }
            }
            // The slots not set by an index take the value of a type-keyed or default operand.
            if (nofInits != arrayDim) {
                // the elements not initialized by index take the value of a typed or 'default' operand
                if (RfListType.isAssociativeArray(context0)) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                // A project is required to build the type-compatibility configuration used by the
                // comparator.
                IRfSingleLangProject p = context0.getRfProject();
                if (p == null) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                ConfigInfo configInfo = new ConfigInfo(false, p, (p.getEnclosingLibrary()), true, p.getToolCompat());
                ELWidthCheckContext widthCheckContext = ELWidthCheckContext.create(ELParamValues.EMPTY, Collections.emptyList(), evaluator.getManager());
                configInfo.setWidthCheckContext(widthCheckContext);
                final IRfNamedElement targetType = context0;
                // two types match when the compatibility check reports no undefined data type
                BiPredicate<IRfNamedElement, IRfNamedElement> simpleTypeComparator = (exprType, exprElem) -> SDataUtils.getUndefinedDataType(
                        SEvaluator.INSTANCE.checkTypeCompatibility(exprType, exprElem, true, true, targetType, configInfo)) == null;
                IRfNamedElement originElement = guardian.getOriginElement();
                RfTypesResolver currentContextResolver = RfTypesResolver.forScope(originElement instanceof RfField
                        ? originElement.getEnclosingScope()
                        : originElement, widthCheckContext, 6);
                BitVectorContext variadicContext = null;
                RfHidOperator childOperator = null;
                IHidObject rhs = null;
                boolean dereferenced = true;
                IRfNamedElement previouslyFoundExprType = null;
                List<RfPredefinedField> expressionTypes = new ArrayList<>();
                int conversionsBeforeLastType = 0;
                if (!variadicOperands.isEmpty()) {
                    nextOperand:
                    for (Map.Entry<Integer, RfPredefinedField> entry : variadicOperands.entrySet()) {
                        RfPredefinedField exprElem = entry.getValue();
                        Integer opIndex = entry.getKey();

                        variadicContext = null;
                        conversionsBeforeLastType = 0;
                        // Element types found for earlier keys are tried again first. Each one
                        // tried counts as a conversion level.
                        for (RfPredefinedField exprType : expressionTypes) {
                            conversionsBeforeLastType++;
                            if (simpleTypeComparator.test(exprType, exprElem)) {
                                childOperator = (RfHidOperator) operands.get(opIndex);
                                break;
                            }
                        }
                        if (childOperator == null && dereferenced) {
                            IRfNamedElement currentExpressionType = previouslyFoundExprType == null ? context0 : previouslyFoundExprType;
                            // The search descends one element type at a time from the array type,
                            // and stops at the first type compatible with the key. Each list level
                            // passed counts as a conversion.
                            do {
                                if (currentExpressionType instanceof RfListType) {
                                    conversionsBeforeLastType++;
                                }
                                currentExpressionType = ((RfAssociatedType) currentExpressionType).getAssociatedType(currentContextResolver);
                                if (currentExpressionType instanceof RfTypeAlias)
                                    currentExpressionType = ((RfTypeAlias) currentExpressionType).getTranslatedType(currentContextResolver);
                                if (currentExpressionType == null) {
                                    // When no further element type exists, this key is given up
                                    // and the next key is tried.
                                    continue nextOperand;
                                }
                                if (RfListType.isAssociativeArray(currentExpressionType))
                                    throw new UnknownHidObjectEvaluationException(this);
                                RfPredefinedField pField = RfPredefinedField.wrapperOf(currentExpressionType);
                                expressionTypes.add(pField);
                                previouslyFoundExprType = currentExpressionType;
                                // Descent continues only while the current type is a list that
                                // still has unpacked dimensions.
                                dereferenced = currentExpressionType instanceof RfListType && ((RfListType) currentExpressionType).getNofUnpackedDimensions() != 0;
                                if (simpleTypeComparator.test(pField, exprElem)) {
                                    childOperator = (RfHidOperator) operands.get(opIndex);
                                    break;
                                }
                            } while (dereferenced);
                        }
                        if (childOperator == null) {
                            continue;
                        }
                        if (previouslyFoundExprType != null) {
                            DVTNumber location = contextValue;
                            // The value is peeled down by as many array levels as conversions were
                            // counted, so that the context matches the matched element type.
                            for (int decomposeIterations = conversionsBeforeLastType; location instanceof DVTUnpackedArray && (decomposeIterations--) > 0; ) {
                                location = ((DVTUnpackedArray) location).getInnerValue();
                            }
                            variadicContext = BitVectorContext.ofValueAndType(location, previouslyFoundExprType);
                        }
                        break;
                    }
                    // A matched element type that is itself an aggregate gets a nested pattern
                    // built from the keyed operands instead of the raw value.
                    if (variadicContext != null && variadicContext.isAggregate()) {
                        rhs = buildVariadicOperand(childOperator, operands, variadicOperands.keySet(), othersOperator);
                    } else if (childOperator == null && previouslyFoundExprType instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) previouslyFoundExprType).isStruct()) {
                        rhs = buildVariadicOperand(null, operands, variadicOperands.keySet(), othersOperator);
                        DVTNumber location = contextValue;
                        for (; location instanceof DVTUnpackedArray; ) {
                            location = ((DVTUnpackedArray) location).getInnerValue();
                        }
                        variadicContext = BitVectorContext.ofValueAndType(location, previouslyFoundExprType);
                    } else if (childOperator != null) {
                        rhs = childOperator.rhValues.get(0);
                    }
                }
                // default / others
                if (rhs == null && othersOperator != null) {
                    // The default starts from the levels already descended, and then goes down to
                    // the first element type that is not an unpacked list.
                    conversionsBeforeLastType = expressionTypes.size();
                    if (dereferenced) {
                        IRfNamedElement currentExpressionType = previouslyFoundExprType == null ? context0 : previouslyFoundExprType;
                        do {
                            if (currentExpressionType instanceof RfListType) {
                                conversionsBeforeLastType++;
                            }
                            currentExpressionType = ((RfAssociatedType) currentExpressionType).getAssociatedType(currentContextResolver);
                            if (currentExpressionType instanceof RfTypeAlias)
                                currentExpressionType = ((RfTypeAlias) currentExpressionType).getTranslatedType(currentContextResolver);
                            if (currentExpressionType == null)
                                throw new UnknownHidObjectEvaluationException(this);
                            if (RfListType.isAssociativeArray(currentExpressionType))
                                throw new UnknownHidObjectEvaluationException(this);
                            if (!(currentExpressionType instanceof RfListType))
                                break;
                        } while (((RfListType) currentExpressionType).getNofUnpackedDimensions() != 0);
                        DVTNumber location = contextValue;
                        for (; location instanceof DVTUnpackedArray; ) {
                            location = ((DVTUnpackedArray) location).getInnerValue();
                        }
                        variadicContext = BitVectorContext.ofValueAndType(location, currentExpressionType);
                    }
                    if (variadicContext != null && variadicContext.isAggregate()) {
                        // For an aggregate element type, the default is wrapped in a '{ pattern so
                        // that it fills each nested element.
                        rhs = STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit(
                                "'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                                OptimizedUtils.append((Collection) null, (Object) othersOperator),
                                IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                                IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
                                othersOperator.getOccurrence(), othersOperator.getQualifiers());
                    } else {
                        rhs = othersOperator.rhValues.get(0);
                    }
                }
                if (rhs == null) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                // The fill value is evaluated in the element-type context when one was found, and
                // otherwise in the array element context.
                ELParamValueScope groupifiedOperandScope = evaluateOperand(rhs, evaluator, (variadicContext != null ? variadicContext : evaluationContext), guardian);
                if (ELUtils.isInvalid(groupifiedOperandScope) || DVTNumber.isUnknown(groupifiedOperandScope.getNumber())) {
                    return null;
                }
                DVTNumber atRhs = groupifiedOperandScope.getNumber();
                // When the fill value matched a type more than one level down, it is broadcast to
                // the shape of one array element.
                if (variadicContext != null && evaluationContext.getValue() instanceof DVTUnpackedArray
                        && conversionsBeforeLastType > 1) {
                    atRhs = DVTUnpackedArray.broadcast(evaluationContext, atRhs);
                    if (DVTNumber.isUnknown(atRhs)) {
                        return null;
                    }
                }
                // Only unfilled slots take the fill value. Every one of them receives the same
                // object.
                for (int i = 0; i < arrayDim; i++) {
                    if (resultNumbers.get(i) == VlogBitVector.UNINITIALIZED) {
                        resultNumbers.set(i, atRhs);
                    }
                }
            }
        }
        // The original bounds are kept, so the direction of the declared range is preserved in the
        // result.
        return ELParamValues.ParamValueNumber.of(new DVTUnpackedArray(bounds[0], bounds[1], acvElement,
                resultNumbers.toArray(new DVTNumber[] {})));
    }
}
