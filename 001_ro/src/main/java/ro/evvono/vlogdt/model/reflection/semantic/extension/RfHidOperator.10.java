package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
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
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {
    private IELParamValue evaluateReplication(IHidEvaluator evaluator, BitVectorContext typeElement, BitVectorContext enclosingContext, ListContainer<IHidObject> rhValues, IHidEvaluationGuardian evaluationGuardian) {
        int isVectorCast = typeElement != null && typeElement.isUnpackedArray() ? 1 : 0;
        ELParamValueScope paramValue = evaluateOperand(rhValues.get(0), evaluator, enclosingContext, evaluationGuardian);
        if (ELUtils.isUndefined(paramValue) || DVTNumber.isUnknown(paramValue.getNumber())) {
            return IELParamValue.UNDEFINED;
        }
        DVTNumber evalValue = paramValue.getNumber();
        // The empty operand is identity-compared with the shared EMPTY constant; replicating it
        // gives EMPTY again, so the multiplier is never evaluated.
        if (evalValue == VlogBitVector.EMPTY) {
            evalValue = typeElement != null ? typeElement.adapt(VlogBitVector.EMPTY) : VlogBitVector.EMPTY;
            return ParamValueNumber.of(evalValue);
        } else if (evalValue.isNotReplicable()) {
            return ParamValueNumber.of(evalValue);
        }

        int repeatedBitCount = evalValue.getWidth();
        // The multiplier may already be cached by the guardian; evaluating it only on a miss
        // avoids repeating that work.
        paramValue = evaluationGuardian.getFromCache(rhValues.get(2));
        if (paramValue == null) {
            paramValue = evaluateOperand(rhValues.get(2), evaluator, enclosingContext, evaluationGuardian);
        }

        if (ELUtils.isUndefined(paramValue)) {
            evaluationGuardian.logError("Concatenation replication multiplier evaluation fail.");
            return IELParamValue.UNDEFINED;
        }

        DVTNumber valuePattern = paramValue.getNumber();
        if (DVTNumber.isUnknown(valuePattern)) {
            evaluationGuardian.logError("Concatenation replication multiplier evaluation fail.");
            return IELParamValue.UNDEFINED;
        }

        int replicationCount;
        // An all-x/z multiplier makes the whole result unknown at the operand's width; partially
        // unknown multipliers are only reported and then used through their known bits.
        if (valuePattern.isAllUnknown() && evalValue instanceof VlogBitVector) {
            return ParamValueNumber.of(VlogBitVector.toUnknown((VlogBitVector) evalValue, true, null));
        } else if (valuePattern.hasUnknownBits()) {
            evaluationGuardian.logError("Ignored x/z bits in concatenation replication multiplier.");
        }
        // A zero multiplier yields the empty vector, adapted to the target type when there is one,
        // before the count is used to size any array or loop.
        if (BigInteger.ZERO.equals(valuePattern.toBigInteger())) {
            return ParamValueNumber.of(typeElement != null ? typeElement.adapt(VlogBitVector.EMPTY) : VlogBitVector.EMPTY);
        }
        replicationCount = valuePattern.intValue();
        // For an unpacked-array target each replica becomes one element, so the array holds
        // replicationCount entries instead of one packed vector.
        if (typeElement != null && isVectorCast != 0) {
            DVTNumber[] toConcatenate = new DVTNumber[replicationCount];
            Arrays.fill(toConcatenate, evalValue);
            DVTUnpackedArray arr = (DVTUnpackedArray) typeElement.getAggregateValue();
            int[] limits = arr.getRange();
            return ParamValueNumber.of(new DVTUnpackedArray(limits[0], limits[1], arr.getElementContext(), toConcatenate));
        }
        if (evalValue instanceof VlogBitVector) {
            VlogBitVector lhs = (VlogBitVector) evalValue;
            evaluationGuardian.incrementStepCount(replicationCount);

            // The step count is charged before the bounds check, so a rejected multiplier still
            // counts against the guardian's budget. Counts above 1048576 or negative after
            // intValue() narrowing abort evaluation.
            if (replicationCount < 0 || replicationCount > 1048576) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            // Small counts are built by repeated resize-and-concatenate; larger ones go through a
            // single binary literal so the cost does not grow with repeated copies. Example: a
            // 4-bit value replicated 3 times grows totalLen 4, 8, 12 and ends as a 12-bit vector.
            if (replicationCount <= 50) {
                VlogBitVector bv = VlogBitVector.NULL_VECTOR;
                int totalLen = 0;
                for (int i = 0; i < replicationCount; i++) {
                    totalLen += repeatedBitCount;
                    if (i > 0) {
                        // The accumulated vector must be widened to the new total length before
                        // the next copy is concatenated; the first pass skips this because
                        // NULL_VECTOR holds nothing yet.
                        bv = (VlogBitVector) DVTNumber.resize(bv, repeatedBitCount, totalLen);
                    }
                    bv = bv.concatenate(lhs, totalLen);
                }
                // A zero-width result in a string context is returned as the empty string instead
                // of creating a vector with range (-1, 0).
                if (totalLen == 0 && enclosingContext.isString()) {
                    return ELUtils.stringValue("");
                }
                VlogBitVector result = (VlogBitVector) VlogBitVector.create(false, totalLen - 1, 0, null, evalValue.getSignedness())
                        .assign(bv, false);
                return ParamValueNumber.of((typeElement != null ? typeElement.adapt(result) : result));
            } else {
                String literal = lhs.toReplicatedBinaryString(replicationCount);
                if (literal.length() == 0 && enclosingContext.isString()) {
                    return ELUtils.stringValue("");
                }
                // The literal is prefixed with its width, replicationCount * repeatedBitCount, so
                // that leading zero bits survive parsing. Example: 3 copies of 4 bits give "12'b"
                // followed by 12 digits.
                VlogBitVector result = ELUtils.parseVlogLiteral(DVTStringUtil.concat(replicationCount * repeatedBitCount, "\'b", literal), null,
                        BitVectorContext.forElement(enclosingContext.getElement(), false));
                if (result != null) {
                    return ParamValueNumber.of((typeElement != null ? typeElement.adapt(result) : result));
                } else {
                    return IELParamValue.UNDEFINED;
                }
            }
        } else {
            throw new UnknownHidObjectEvaluationException(this);
        }
    }

    /**
     * Bundles the operands keyed by type, plus any "others" entry, into a single '{...} assignment
     * pattern so that an aggregate member receives them as a nested pattern. When no type-keyed
     * operands exist, the named operand is returned unchanged.
     */
    private IHidObject buildVariadicOperand(
            RfHidOperator operand,
            ListContainer<IHidObject> parentRhValues,
            Set<Integer> membersIdx,
            RfHidOperator others) {
        if (membersIdx == null || membersIdx.isEmpty()) {
            return operand;
        }
        IHidObject lhv = operand != null ? operand.rhValues.get(0) : null;
        // A named operand whose value is not itself an operator is used directly; only an existing
        // variadic pattern gets merged.
        if (operand != null && lhv != null && !(lhv instanceof RfHidOperator)) {
            return lhv;
        }
        RfHidOperator variadicLimit = lhv instanceof RfHidOperator ? (RfHidOperator) lhv : null;
        if (variadicLimit != null && !HidUtils.isVariadicOperand(variadicLimit.lhValue)) {
            return operand;
        }

        int operandLength = variadicLimit != null && variadicLimit.rhValues != null ? variadicLimit.rhValues.size() : 0;
        int opLen = operandLength + (others != null ? 1 : 0) + membersIdx.size();
        List<IHidObject> tmpRhValues = new ArrayList<>(opLen);
        if (variadicLimit != null && variadicLimit.rhValues != null && !variadicLimit.rhValues.isEmpty()) {
            // Only operator children of the existing pattern are carried over; any other child is
            // dropped from the merged pattern.
            for (IHidObject tmpOperand : variadicLimit.rhValues) {
                if (tmpOperand instanceof RfHidOperator) {
                    tmpRhValues.add(tmpOperand);
                }
            }
        }
        if (others != null) {
            tmpRhValues.add(others);
        }
        for (Integer memberIdx : membersIdx) {
            IHidObject op = parentRhValues.get(memberIdx);
            // The operand being merged is skipped if it also appears among the type-keyed members,
            // so it is not added twice.
            if (op != operand) {
                tmpRhValues.add(op);
            }
        }

        return STransformer.BUILDERS.buildOperator(
                STransformer.BUILDERS.buildImplicit("'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                tmpRhValues,
                IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                "'{",
                variadicLimit != null ? variadicLimit.getOccurrence() : this.getOccurrence(),
                variadicLimit != null ? variadicLimit.getQualifiers() : this.getQualifiers());
    }

    private IELParamValue evaluateStructLiteral(BitVectorContext typeElement, ListContainer<IHidObject> rhValues, IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
        if (rhValues == null || rhValues.isEmpty()) {
            return null;
        }
        DVTUnpackedStruct struct = (DVTUnpackedStruct) typeElement.getAggregateValue();
        List<StructMemberContextInfo> structContext = struct.getMemberList();
        int nofMembers = rhValues.size();

        ELParamValueScope evaluated;
        /* Positional aggregate: each operand is evaluated in the context of its matching struct member. */
        if (this.isNonAssociationAggregate(rhValues)) {
            Map<String, DVTNumber> evaluatedMem = new HashMap<>();
            // Operands are walked from last to first; operand i is paired with struct member
            // (nofMembers - i - 1), so the last operand meets member 0. Example: with 3 operands,
            // operand 2 takes member 0 and operand 0 takes member 2.
            for (int i = rhValues.size() - 1; i >= 0; i--) {
                IHidObject operand = rhValues.get(i);
                // The struct is checked for being incomplete inside the loop, so a zero-operand
                // positional aggregate never reaches this check; that case is already rejected by
                // the empty test above.
                StructMemberContextInfo memberContext = structContext.get(nofMembers - i - 1);
                if (struct.isIncomplete()) {
                    throw new UnknownHidObjectEvaluationException(operand);
                }
                evaluated = evaluateOperand(operand, evaluator, memberContext.context, evaluationGuardian);
                if (ELUtils.isUndefined(evaluated) || DVTNumber.isUnknown(evaluated.getNumber())) {
                    return null;
                } else {
                    evaluatedMem.put(memberContext.name, evaluated.getNumber());
                }
            }
            // Every struct member must receive exactly one value; fewer operands than members, or
            // two members sharing a name, leaves the map short and fails the evaluation.
            if (evaluatedMem.size() != structContext.size()) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            return ParamValueNumber.of(new DVTUnpackedStruct(struct.getMembers(), evaluatedMem, false));
        }
        RfTypesResolver typesResolver = RfTypesResolver.fromEvaluator(evaluator, evaluationGuardian.getOriginElement(), evaluationGuardian.getHierarchyPath(), 0, true);
        IRfNamedElement contextElement = typeElement.getElement();
        IRfNamedElement associated = contextElement;
        if (associated instanceof RfField) {
            associated = ((RfField) associated).getAssociatedType(RfTypesResolver.copyOf(typesResolver));
        }
        if (associated instanceof RfTypeAlias) {
            associated = ((RfTypeAlias) associated).getTranslatedType(RfTypesResolver.copyOf(typesResolver));
        }
        if (associated == null) {
            throw new UnknownHidObjectEvaluationException(this);
        }
        Map<String, StructMemberContextInfo> members = struct.getMembers();
        Map<Integer, RfPredefinedField> wrappedFields = new LinkedHashMap<>();
        Map<String, Integer> structFieldsIdx = new HashMap<>();
        RfHidOperator others = null;
        boolean ignoreOthers = false;
        // nofMembers may grow inside this loop when a cast "others" value is appended, so the
        // appended association is also visited as an ordinary member.
        for (int i = 0; i < nofMembers; i++) {
            RfHidOperator currentMember = (RfHidOperator) rhValues.get(i);
            if (!(currentMember.getLHValue() instanceof IHid)) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            IHid memberHid = (IHid) currentMember.getLHValue();
            IRfNamedElement fieldType = null;
            if (HidUtils.isResolved(memberHid)) {
                fieldType = memberHid.getElement();
            } else if (HidUtils.isHidImplicit(memberHid)) {
                if (((IHidImplicit) memberHid).isOthers()) {
                    // Only one "others" entry is allowed per aggregate; a second one aborts
                    // evaluation.
                    if (ignoreOthers) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    ignoreOthers = true;
                    IHidObject child = currentMember.rhValues.get(0);
                    if (child instanceof RfHidOperator && ((RfHidOperator) child).isTickCast()) {
                        // A cast "others" value is appended as an association of its own
                        RfHidOperator castedAssociation = (RfHidOperator) child;
                        IHidObject realOthers = STransformer.BUILDERS.buildOperator(
                                castedAssociation.lhValue,
                                OptimizedUtils.copy(castedAssociation.rhValues, false),
                                IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                                ":",
                                castedAssociation.getOccurrence(),
                                castedAssociation.getQualifiers()
                        );
                        rhValues = OptimizedUtils.append(rhValues, realOthers);
                        nofMembers++;
                        continue;
                    }
                    others = currentMember;
                    continue;
                } else {
                    fieldType = RfProject.getScalarType(memberHid.getName());
                }
            } else if (HidUtils.isHid(memberHid)) {
                String fieldName = memberHid.getName();
                StructMemberContextInfo memberContext = members.get(fieldName);
                if (memberContext != null && memberContext.isUnsupported()) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                fieldType = memberContext != null ? memberContext.context.getElement() : contextElement.semanticGetMember(fieldName, memberHid, null, associated, null, true, true, true);
                // A member naming a type parameter is resolved to the type it is bound to, through
                // a plain name lookup with the pattern-key qualifier removed.
                if (fieldType instanceof IRfFieldElement && ((IRfFieldElement) fieldType).isTypeParameter()) {
                    Hid alteredFieldHid = STransformer.BUILDERS.buildHid(fieldName, null, memberHid.getOccurrence(), 0L);
                    alteredFieldHid.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
                    IELParamValue typeValue = XUtils.unwrap(typesResolver.getValue(alteredFieldHid, BitVectorContext.forElement(contextElement, true), evaluationGuardian));
                    if (typeValue instanceof ParamValueType) {
                        fieldType = ((ParamValueType) typeValue).getNamedElement();
                    }
                }
                ((Hid) memberHid).setElement(fieldType);
            }

            // Named struct fields are indexed by name; any other key (scalar type, resolved type)
            // is treated as a type key and indexed by operand position.
            if (fieldType == null) {
                throw new UnknownHidObjectEvaluationException(this);
            } else if (fieldType instanceof RfField) {
                structFieldsIdx.put(memberHid.getName(), i);
            } else {
                RfPredefinedField wrappedType = RfPredefinedField.wrapperOf(fieldType);
                wrappedFields.put(i, wrappedType);
            }
        }

        final IRfSingleLangProject project = associated.getRfProject();
        if(project == null){
            throw new UnknownHidObjectEvaluationException(this);
        }
        ConfigInfo cfg = new ConfigInfo(false, project, project.getEnclosingLibrary(), true, project.getToolCompat());
        final ELWidthCheckContext genCtx = ELWidthCheckContext.create(ELParamValues.NONE, Collections.EMPTY_LIST, evaluator.getManager());
        cfg.setWidthCheckContext(genCtx);
        final IRfNamedElement finalAssociated = associated;
        // Two types count as compatible when the compatibility check reports no undefined data
        // type.
        final BiPredicate<IRfNamedElement, IRfNamedElement> isCompatible = (t1, t2) -> {
            if (SDataUtils
                    .getUndefinedDataType(
                            SEvaluator.INSTANCE
                                    .checkTypeCompatibility(t1, t2, true, true, finalAssociated, cfg)) != null) {
                return false;
            } else {
                return true;
            }
        };
        Map<String, DVTNumber> evaluatedMem = new HashMap<>();
        Integer opIdx;
        // Members are filled in struct declaration order. Each one is resolved in this order: an
        // operand naming it, else a type-keyed operand whose type matches, else "others". If none
        // applies, evaluation fails.
        for (Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
            String key = entry.getKey();
            StructMemberContextInfo memberContext = entry.getValue();
            if (memberContext.isUnsupported()) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            if (!(memberContext.context.getElement() instanceof RfField)) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            RfField lhType = (RfField) memberContext.context.getElement();
            RfTypesResolver tr = RfTypesResolver.forWidthContext(lhType.getEnclosingScope(), genCtx, 6);
            IRfNamedElement memberType = lhType.getAssociatedType(tr);
            if (memberType instanceof RfTypeAlias) {
                memberType = ((RfTypeAlias) memberType).getTranslatedType(tr);
            }
            RfPredefinedField lastType = RfPredefinedField.wrapperOf(memberType);
            boolean isVariadic = memberContext.context.isUnpackedStruct();
            boolean isVariadicList = memberContext.context.isUnpackedArray();
            boolean validType = true;
            IRfNamedElement parent = null;
            List<RfPredefinedField> inheritanceList = new ArrayList<>();
            opIdx = structFieldsIdx.get(key);
            RfHidOperator operand = opIdx != null ? (RfHidOperator) rhValues.get(opIdx) : null;
            IHidObject op = null;
            // With no type-keyed operands, a member either takes its named operand's value or, if
            // none, falls through to "others".
            if (wrappedFields.isEmpty()) {
                if(operand != null) {
                    op = operand.rhValues.get(0);
                }
            } else {
                boolean isVariadicLimit = false;
                RfPredefinedField toInherit;
                if (operand == null) {
                    /* No named operand for this member: take the first type-keyed operand compatible with the
                    member type or, for unpacked array members, with one of its element types. */
                    candidates:
                    for (Map.Entry<Integer, RfPredefinedField> opEntry : wrappedFields.entrySet()) {
                        opIdx = opEntry.getKey();
                        toInherit = opEntry.getValue();
                        if (isCompatible.test(lastType, toInherit)) {
                            operand = (RfHidOperator) rhValues.get(opIdx);
                            break;
                        }
                        if (isVariadicList) {
                            for (RfPredefinedField memberEntry : inheritanceList) {
                                if (isCompatible.test(memberEntry, toInherit)) {
                                    operand = (RfHidOperator) rhValues.get(opIdx);
                                    isVariadicLimit = true;
                                    break candidates;
                                }
                            }
                            // The element types of the member are unwrapped one array level per
                            // step and cached in inheritanceList, so later candidates are first
                            // checked against levels already seen. Unwrapping stops at a non-list
                            // type or one with no unpacked dimensions.
                            if (validType) {
                                IRfNamedElement current = parent == null ? memberType : parent;
                                do {
                                    current = ((RfAssociatedType) current).getAssociatedType(tr);
                                    if (current instanceof RfTypeAlias) {
                                        current = ((RfTypeAlias) current).getTranslatedType(tr);
                                    }
                                    if (current == null) {
                                        break;
                                    }
                                    // Associative arrays cannot be filled from a type key and
                                    // abort evaluation.
                                    if (RfListType.isAssociativeArray(current)) {
                                        throw new UnknownHidObjectEvaluationException(this);
                                    }
                                    RfPredefinedField wrappedType = RfPredefinedField.wrapperOf(current);
                                    inheritanceList.add(wrappedType);
                                    parent = current;
                                    validType = current instanceof RfListType && ((RfListType) current).getNofUnpackedDimensions() != 0;
                                    if (isCompatible.test(wrappedType, toInherit)) {
                                        operand = (RfHidOperator) rhValues.get(opIdx);
                                        isVariadicLimit = true;
                                        break candidates;
                                    }
                                } while (validType);
                            }
                        }
                    }
                }

                // Plain members take the matched value directly, or wrapped in a '{...} pattern
                // when it matched an element type. Struct members, or members whose element type
                // is a struct, get the merged variadic pattern.
                if (!isVariadic && !(parent instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) parent).isStruct())) {
                    if (operand != null) {
                        if (isVariadicLimit) {
                            op = STransformer.BUILDERS.buildOperator(
                                    STransformer.BUILDERS.buildImplicit("'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                                    OptimizedUtils.add((Collection) null, operand),
                                    IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                                    IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                                    "'{",
                                    operand.getOccurrence(),
                                    operand.getQualifiers());
                        } else {
                            op = operand.rhValues.get(0);
                        }
                    }
                } else {
                    op = buildVariadicOperand(operand, rhValues, wrappedFields.keySet(), others);
                }
            }

            // Fall back on the "others" member
            if (op == null && others != null) {
                // Array and struct members get "others" wrapped as a nested pattern so it applies
                // to each of their elements; scalar members take its value as is.
                if (!isVariadic && !isVariadicList) {
                    op = others.rhValues.get(0);
                } else {
                    op = STransformer.BUILDERS.buildOperator(
                            STransformer.BUILDERS.buildImplicit("'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                            OptimizedUtils.add((Collection) null, others),
                            IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                            IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                            "'{",
                            others.getOccurrence(),
                            others.getQualifiers());
                }
            }

            if (op == null) {
                throw new UnknownHidObjectEvaluationException(this);
            }

            evaluated = evaluateOperand(op, evaluator, memberContext.context, evaluationGuardian);
            // Any undefined or unknown member value makes the whole literal unevaluable; null is
            // returned instead of a partial struct.
            if (ELUtils.isUndefined(evaluated) || DVTNumber.isUnknown(evaluated.getNumber())) {
                return null;
            } else {
                evaluatedMem.put(key, evaluated.getNumber());
            }
        }
        return ParamValueNumber.of(new DVTUnpackedStruct(struct.getMembers(), evaluatedMem, false));
    }

}
