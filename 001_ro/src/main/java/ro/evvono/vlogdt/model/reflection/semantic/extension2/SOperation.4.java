package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class SOperation {

    /**
     * Bit-wise operators, accepting the same operand categories as the logical ones
     */
    private static class BitWise extends SOperation.Logical {

        /** The supported data type categories */
        private final EnumSet<SDataTypeCategory> bitWiseCategories = EnumSet.of(SDataTypeCategory.NUMERIC,
                SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
                SDataTypeCategory.STRUCT_PACKED, SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);

        @Override
        public EnumSet<SDataTypeCategory> getLogicalCategories() {
            return bitWiseCategories;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {
            ISDataType dataType = evaluateType(config, reportErrors, operatorInfo, arguments, context);
            // A non-null type from the check, including ILLEGAL, is returned as is; otherwise the
            // operator's default result is built.
            if (dataType != null) {
                return dataType;
            }
            return defaultResult(operatorInfo, arguments);
        }
    }

    /**
     * Reduction operators, which take exactly one operand
     */
    private static class Reduction extends SOperation.Logical {

        /** The supported data type categories */
        private final EnumSet<SDataTypeCategory> reductionCategories = EnumSet.of(SDataTypeCategory.NUMERIC,
                SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
                SDataTypeCategory.STRUCT_PACKED, SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);

        @Override
        public EnumSet<SDataTypeCategory> getLogicalCategories() {
            return reductionCategories;
        }

        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                          List<ISDataAbstract> arguments, SContext context) {
            // Any operand count other than one makes the reduction illegal before the logical
            // operand checks run.
            if (arguments.size() != 1) {
                return SDataAbstracts.ILLEGAL;
            }
            return super.evaluateType(config, reportErrors, operatorInfo, arguments, context);
        }
    }

    private static class EventControl extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors,
                                          OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            ISDataType result = resolveArrayType(config, reportErrors, operatorInfo, arguments, context);
            if (result != null) {
                return result;
            }
            // Without a parsed operator there is no left-hand value to check as an event list.
            if (operatorInfo.getOperator() == null) {
                return null;
            }
            // The left-hand operand of the event control is checked as the event list
            return clockOperationsOr.reportUnpackedEvents(config, reportErrors, operatorInfo, arguments,
                                                          Arrays.asList(new IHidObject[]{operatorInfo.getOperator()
                                                              .getLHValue()}));
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {
            ISDataType result = evaluateType(config, reportErrors, operatorInfo, arguments, context);
            if (result != null) {
                return result;
            }
            // When no array type or event error applies, the event control evaluates to the shared
            // event variable.
            return STransformer.EVENT_VARIABLE;
        }
    }

    private static class SetOrList extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors,
                                          OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            ISDataType result = resolveArrayType(config, reportErrors, operatorInfo, arguments, context);
            return result;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {
            ISDataType result = resolveArrayType(config, reportErrors, operatorInfo, arguments, context);
            if (result != null) {
                return result;
            }
            // When no array type resolves, the result is the shared set variable.
            return STransformer.SET_VARIABLE;
        }
    }

    /**
     * A distribution list uses the constraint behaviour when it is enclosed (through action blocks) by a
     * constraint; otherwise its type is resolved like a set or list.
     */
    private static class Distribution extends Constraint {

        @Override
        protected IHidObject selectOperand(HidOperator operator) {
            return operator.getLHValue();
        }

        @Override
        protected int getConstraintKind() {
            // Distribution's own constraint kind, passed to the inherited constraint checks.
            return 3;
        }

        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            IRfScopeElement scope = operatorInfo.getScope();
            // Action blocks between the operator and its scope are skipped, so a distribution
            // nested in them still finds an enclosing constraint.
            while (scope instanceof RfActionBlock) {
                scope = scope.getEnclosingScope();
            }
            if (scope instanceof RfConstraint) {
                return super.evaluateType(config, reportErrors, operatorInfo, arguments, context);
            }
            // The operator will behave like a SetOrList
            return resolveArrayType(config, reportErrors, operatorInfo, arguments, context);
        }
    }

    private static class AssignmentPattern extends SOperation {

        private static enum FieldState {
            UNASSIGNED,
            ASSIGNED,
            MULTIPLE
        }

        public static final EnumSet<SDataTypeCategory> supportedCategories = EnumSet.of(
                SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED,
                SDataTypeCategory.DYNAMIC_ARRAY, SDataTypeCategory.ASSOCIATIVE_ARRAY, SDataTypeCategory.QUEUE,
                SDataTypeCategory.UNION_PACKED, SDataTypeCategory.UNION_UNPACKED, SDataTypeCategory.STRUCT_UNPACKED,
                SDataTypeCategory.STRUCT_PACKED);

        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors,
                                          OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            ISDataType staticType = SDataUtils.getDataType(context.getData());
            if (staticType != null) {
                HidOperator operator = operatorInfo.getOperator();
                ListContainer<IHidObject> patternValues = operator.getRHValues();
                // Patterns with a replication operand are not checked
                if (patternValues != null && !patternValues.isEmpty() && (!(operator instanceof IRfHidOperatorLayer) ||
                        !((IRfHidOperatorLayer) operator).hasReplicationOperand())) {
                    IRfNamedElement staticTypeElement = staticType.getType();
                    if (staticTypeElement instanceof RfStruct && !((RfStruct) staticTypeElement).isEnum()) {
                        RfStruct record = (RfStruct) staticTypeElement;

                        List<RfField> fields = record.getFields();
                        // Ordered (positional) patterns are checked only by value count; the
                        // per-member bookkeeping below applies to keyed patterns only.
                        if (!AssociationUtils.isOrdered(patternValues.get(0),
                                HidQualifierCache.IS_ASSOCIATION_QUALIFIER)) {
                            Map<RfField, FieldState> fieldStateMap = new LinkedHashMap<>();
                            int unassignedFields = 0;
                            int multipleFields = 0;
                            for (RfField field : fields) {
                                // putIfAbsent returns null only the first time a field is seen, so
                                // a field listed twice by the struct is counted as unassigned
                                // once.
                                if (fieldStateMap.putIfAbsent(field, FieldState.UNASSIGNED) == null) {
                                    //this is a new unassigned field
                                    unassignedFields++;
                                }
                            }
                            boolean checkPositionalElements = true;
                            RfHidOperator defaultOperator = null;
                            for (IHidObject lhs : patternValues) {
                                if (!(lhs instanceof RfHidOperator)) {
                                    //invalid : broken code
                                    continue;
                                }
                                IHidObject memberKeyHid = ((RfHidOperator) lhs).getLHValue();
                                if (HidUtils.isHid(memberKeyHid)) {
                                    IRfNamedElement element = ((RfHid) memberKeyHid).getElement();
                                    // A key that names something other than a plain field turns
                                    // off the member checks, so no missing or duplicate errors
                                    // come from a pattern the code cannot read.
                                    if (!(element instanceof RfField) || ((RfField) element).isTypeParameter()) {
                                        //invalid : broken code (type parameter members make no sense in assignment patterns)
                                        checkPositionalElements = false;
                                        break;
                                    }
                                    //this is a correct member field association
                                    FieldState fieldState = fieldStateMap.get(element);
                                    if (fieldState == FieldState.UNASSIGNED) {
                                        fieldStateMap.put((RfField) element, FieldState.ASSIGNED);
                                        unassignedFields--;
                                    } else if (fieldState == FieldState.ASSIGNED) {
                                        fieldStateMap.put((RfField) element, FieldState.MULTIPLE);
                                        multipleFields++;
                                    }
                                } else {
                                    //this is the default member association
                                    if (memberKeyHid instanceof RfHidImplicit && ((RfHidImplicit) memberKeyHid).isDefault()) {
                                        defaultOperator = (RfHidOperator) lhs;
                                    } else {
                                        checkPositionalElements = false;
                                        break;
                                    }
                                }
                            }
                            // Once a default key is present every remaining field is covered by
                            // it; clearing the counter and the map means no missing-member error
                            // is reported, and duplicates are listed only by count.
                            if (defaultOperator != null && checkPositionalElements) {
                                IHidObject defaultArgument = defaultOperator.getFirstRHValue();
                                ISDataAbstract defaultType = SEvaluator.INSTANCE.calculateDataType(config, defaultArgument,
                                                                                                   record, operatorInfo, null);
                                // The default checks are reported against the default association
                                // itself, while the other options of the outer operator info are
                                // kept.
                                OperatorInfo fakeInfo = new OperatorInfo(defaultOperator, operatorInfo.getParserPath(),
                                                                         operatorInfo.getScope(),
                                                                         operatorInfo.ignoreAssignmentLHSide(),
                                                                         operatorInfo.hasOutputDirection(),
                                                                         operatorInfo.isStrictClassMatching(),
                                                                         operatorInfo.isMatchingTypes());
                                //this is a default value key
                                for(Map.Entry<RfField, FieldState> fieldStateEntry : fieldStateMap.entrySet()) {
                                    // Fields already given an explicit value keep it, so only the
                                    // unassigned ones are checked against the default value.
                                    if (fieldStateEntry.getValue() != FieldState.UNASSIGNED) {
                                        continue;
                                    }
                                    //assign the default value in the case of unassigned fields
                                    checkField(fieldStateEntry.getKey(), defaultType, config, reportErrors, fakeInfo, context);
                                }
                                unassignedFields = 0;
                                fieldStateMap.clear();
                            }
                            // The name lists are built from the map, so with a default key the
                            // duplicate error still fires but lists no names.
                            if (checkPositionalElements && (unassignedFields != 0 || multipleFields != 0)) {
                                StringJoiner unassignedJoiner = new StringJoiner(", ");
                                StringJoiner multipleJoiner = new StringJoiner(", ");
                                for(Map.Entry<RfField, FieldState> entryState : fieldStateMap.entrySet()) {
                                    if (entryState.getValue() == FieldState.UNASSIGNED) {
                                        unassignedJoiner.add("'" + entryState.getKey().getName() + "'");
                                    } else if (entryState.getValue() == FieldState.MULTIPLE) {
                                        multipleJoiner.add("'" + entryState.getKey().getName() + "'");
                                    }
                                }
                                if (unassignedFields != 0) {
                                    reportError(config, reportErrors, operatorInfo,
                                                "INCOMPLETE_ASSIGNMENT_PATTERN: Assignment pattern for struct ''{1}'' is missing association{0,choice,0#s|1#|1<s} to member{0,choice,0#s|1#|1<s} {2}",
                                                null, unassignedFields, staticType.getName(config.isWidthCheckActive()),
                                                unassignedJoiner.toString());
                                }
                                if (multipleFields != 0) {
                                    reportError(config, reportErrors, operatorInfo,
                                                "ASSIGNMENT_PATTERN_MULTIPLE_ASSOCIATIONS: Assignment pattern for struct ''{1}'' has multiple associations for member{0,choice,0#s|1#|1<s} {2}",
                                                null, multipleFields, staticType.getName(config.isWidthCheckActive()),
                                                multipleJoiner.toString());
                                }
                            }
                        } else if (patternValues.size() != fields.size()){
                            reportError(config, reportErrors, operatorInfo,
                                        "ASSIGNMENT_PATTERN_VALUES: Expecting ''{1}'' value{1,choice,0#s|1#|1<s}, found ''{0}''",
                                        null, patternValues.size(), fields.size());
                        }
                    } else if (staticTypeElement instanceof RfListType) {
                        boolean checkPositionalElements = true;
                        HidOperator defaultOperator = null;
                        for (IHidObject lhs : patternValues) {
                            if (!(lhs instanceof RfHidOperator)) {
                                //invalid : broken code
                                continue;
                            }
                            IHidObject memberKeyHid = ((RfHidOperator) lhs).getLHValue();
                            // In an array pattern, an implicit key that is not the default one, or
                            // a key naming a type alias, turns off the default check below.
                            if (memberKeyHid instanceof RfHidImplicit) {
                                //this is the default member association
                                if (((RfHidImplicit) memberKeyHid).isDefault()) {
                                    defaultOperator = (RfHidOperator) lhs;
                                } else {
                                    checkPositionalElements = false;
                                }
                            } else if (memberKeyHid instanceof RfHid &&
                                    ((RfHid) memberKeyHid).getElement() instanceof RfTypeAlias) {
                                checkPositionalElements = false;
                            }
                        }
                        if (defaultOperator != null && checkPositionalElements) {
                            IHidObject defaultArgument = defaultOperator.getFirstRHValue();
                            // A default value that is itself a concatenation or an assignment
                            // pattern is checked when that nested operator is evaluated, not here.
                            if (defaultArgument instanceof IHidOperator &&
                                ((IHidOperator) defaultArgument).isConcatOrAssignPatternOperator()) {
                                // Nested concatenations and assignment patterns are not checked here
                                return null;
                            }
                            // Without the member name from the enclosing pattern there is no
                            // element to check the default against, so the check is skipped.
                            Hid parentHid = context.getAssignPatternLHSideHid(); // Contains the association name in the
                            // parent assignment pattern
                            if (parentHid == null) {
                                return null;
                            }
                            IRfNamedElement parent = parentHid.getElement();
                            if (parent == null) {
                                return null;
                            }
                            ISDataAbstract defaultType = SEvaluator.INSTANCE.calculateDataType(config, defaultArgument,
                                                                                               staticTypeElement, operatorInfo,
                                                                                               null);
                            OperatorInfo fakeInfo = new OperatorInfo(defaultOperator, operatorInfo.getParserPath(),
                                                                     operatorInfo.getScope(),
                                                                     operatorInfo.ignoreAssignmentLHSide(),
                                                                     operatorInfo.hasOutputDirection(),
                                                                     operatorInfo.isStrictClassMatching(),
                                                                     operatorInfo.isMatchingTypes());
                            //this is a default value key
                            checkListElement(parent, SDataVariable.of(staticType, false), defaultType,
                                             true, config, reportErrors, fakeInfo, context);
                        }
                    }
                }
            }
            // Errors from the array type check are always reported here, whatever reportErrors
            // says.
            ISDataType resolvedArrayType = resolveArrayType(config, true, operatorInfo, arguments, context);
            if (resolvedArrayType != null) {
                return resolvedArrayType;
            }
            return null;
        }
        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {

            // The result is ignored; evaluateType is called only for the diagnostics it reports,
            // and the value comes from the context data.
            evaluateType(config, reportErrors, operatorInfo, arguments, context);
            if (context == null || context.getData() == null) {
                return null;
            }
            ISDataAbstract result = context.getData();
            if (context.isUndefined()) {
                return result;
            }
            SDataTypeCategory argCategory = SDataAbstracts.getOperandCategory(result);
            SOperation parentOperation = context.peekOperation();
            // Outside an assignment or a cast, a category that is neither supported nor STRING is
            // undefined for the parent operator; any other category is flagged as non-standard.
            if (!(parentOperation instanceof Assignment || parentOperation instanceof Cast)) {
                // If this assignment pattern is not part of a cast or an assignment then some restrictions are applied
                OperatorInfo parentOperatorInfo = context.operatorInfo;
                // This error is given only when the parent operator info is known, since the
                // message uses the parent operator's text.
                if (!supportedCategories.contains(argCategory) && SDataTypeCategory.STRING != argCategory &&
                        parentOperatorInfo != null){
                    reportError(config, reportErrors, parentOperatorInfo,
                                "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",
                                null,
                                parentOperatorInfo.getOperator().getOperatorText(),
                                SDataUtils.getDataType(result).getName(config.isWidthCheckActive()),
                                "assignment pattern");
                    return SDataAbstracts.ILLEGAL;
                } else {
                    addSeverityMessage(config, reportErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo,
                                       RfSemanticError.NON_STANDARD_ASSIGNMENT_PATTERN_CONTEXT, null,
                                       SDataUtils.getDataType(result).getName(config.isWidthCheckActive()));
                    return SDataAbstracts.NON_STANDARD;
                }
            } else {
                // If this assignment pattern is part of a cast or an assignment then some restrictions are applied
                if (!supportedCategories.contains(argCategory)) {
                    if (SDataTypeCategory.STRING == argCategory) {
                        addSeverityMessage(config, reportErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo,
                                           RfSemanticError.NON_STANDARD_ASSIGNMENT_PATTERN_STRING_CONTEXT, null);
                        return SDataAbstracts.NON_STANDARD;
                    } else if (SDataTypeCategory.NUMERIC != argCategory) {
                        reportError(config, reportErrors, operatorInfo,
                                    "ILLEGAL_ASSIGNMENT: Illegal use of assignment pattern to type ''{0}''", null,
                                    SDataUtils.getDataType(result).getName(config.isWidthCheckActive()));
                        return SDataAbstracts.ILLEGAL;
                    } else if (SDataTypeCategory.NUMERIC == argCategory) {
                        ISDataType rightType = SDataUtils.getDataType(result);
                        IRfNamedElement element = rightType instanceof SDataType ? ((SDataType) rightType).getType() :
                                null;
                        if (element != null &&
                                (element instanceof RfBitVectorScalarType
                                        || element instanceof RfComputedListType)
                                && ((IRfTypeElement) element).getBitSize() == 1) {
                            addSeverityMessage(config, reportErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo,
                                               RfSemanticError.NON_STANDARD_SCALAR_ASSIGNMENT_PATTERN, null,
                                               SDataUtils.getDataType(result).getName(config.isWidthCheckActive()));
                            return SDataAbstracts.NON_STANDARD;
                        }
                    }
                }
            }
            return SDataVariable.of(SDataUtils.getDataType(result), false);
        }


        /**
         * Builds the operator info of a stand-in operator whose left-hand side is the given element and whose
         * right-hand values are those of the given operator
         */
        private static OperatorInfo makeElementOperatorInfo(IRfNamedElement fieldType, OperatorInfo operatorInfo) {
            HidOperator hidOperator = operatorInfo.getOperator();
            HidOperatorOccurrence occurence = hidOperator.getOccurrence();
            Hid lhValue = STransformer.makeStandInHid(fieldType.getName(), fieldType,
                                                      new HidOccurrence(occurence.getOffset(),
                                                                        occurence.getVirtualOffset(),
                                                                        occurence.getLine(), 0L, null), 0L);
            RfHidOperator fiedTypeDefaultOperator = STransformer.makeStandInOperator(lhValue,
                                                                                     OptimizedUtils.listContainerToList(
                                                                                         hidOperator.getRHValues(),
                                                                                         false),
                                                                                     hidOperator.getOperatorType(),
                                                                                     hidOperator.getOperatorKind(),
                                                                                     hidOperator.getOperatorText(),
                                                                                     hidOperator.getOccurrence(),
                                                                                     hidOperator.getQualifiers());
            return new OperatorInfo(fiedTypeDefaultOperator, operatorInfo.getParserPath(), operatorInfo.getScope(),
                                    operatorInfo.ignoreAssignmentLHSide(), operatorInfo.hasOutputDirection(),
                                    operatorInfo.isStrictClassMatching(), operatorInfo.isMatchingTypes());
        }


        private static void checkElement(IRfNamedElement type, ISDataAbstract fieldType, ConfigInfo config,
                                         boolean reportErrors, OperatorInfo operatorInfo, List<ISDataAbstract> args,
                                         SContext context) {
            // Unused tracking is forced on while nested elements are checked and restored in the
            // finally block, so an early return or an exception still leaves the config as it was.
            boolean fastCheckOld = config.isUnusedTracking();
            config.setUnusedTracking(true);
            try {
                if (type instanceof RfStruct && !((RfStruct) type).isEnum()) {
                    ISDataType fieldDataType = assignment.evaluateType(config, false, operatorInfo, args,
                                                                       context);
                    if (fieldDataType == null) {
                        return;
                    }
                    for (RfField field : ((RfStruct) type).getFields()) {
                        checkField(field, fieldType, config, reportErrors, operatorInfo, context);
                    }
                } else if (reportErrors) {
                    assignment.evaluateType(config, reportErrors, operatorInfo, args, context);
                }
            } finally {
                config.setUnusedTracking(fastCheckOld);
            }
        }

        private static void checkField(RfField field, ISDataAbstract fieldDefaultType, ConfigInfo config, boolean reportErrors,
                                       OperatorInfo operatorInfo, SContext context) {
            IRfNamedElement fieldType = field.getAssociatedType();
            if (fieldType instanceof RfTypeAlias) {
                fieldType = ((RfTypeAlias) fieldType).getTranslatedType();
            }
            ISDataAbstract fieldDataTypeStatic = SDataAbstracts.get(field,
                                                                    RfTypesResolver.forScope(operatorInfo.getScope(),
                                                                                             config,
                                                                                             0),
                                                                    null, LanguageKind.VLOG, false, true, false, false,
                                                                    config.getWidthCheckContext() == null || config
                                                                            .getWidthCheckContext().isEnabled(), false);
            if (fieldType instanceof RfListType) {
                checkListElement(field, fieldDataTypeStatic, fieldDefaultType, false, config, reportErrors, operatorInfo,
                                 context);
            } else {
                OperatorInfo fiedTypeDefaultOperatorInfo = makeElementOperatorInfo(field, operatorInfo);
                List<ISDataAbstract> fieldArguments = new ArrayList<>(2);
                fieldArguments.add(fieldDataTypeStatic);
                fieldArguments.add(fieldDefaultType);
                checkElement(fieldType, fieldDefaultType, config, reportErrors, fiedTypeDefaultOperatorInfo,
                             fieldArguments, context);
            }
        }

        /**
         * Performs a list element check against a default value
         *
         * @param mainType          The element that generated the current list (eg: field or alias)
         * @param mainTypeData      The ISDataAbstract of type SDataVariable encapsulating the type of the list
         * @param defaultTypeData   The ISDataAbstract to check against
         * @param mustBeHeight      True if at least one dimension must be descended, false otherwise; this is used
         *                          when a list n-th element member association is used
         */
        private static void checkListElement(IRfNamedElement mainType, ISDataAbstract mainTypeData, ISDataAbstract
                defaultTypeData, boolean mustBeHeight, ConfigInfo config, boolean reportErrors,
                                             OperatorInfo operatorInfo, SContext context) {
            ISDataType fieldDataType = SDataUtils.getDataType(mainTypeData);
            if (fieldDataType == null) {
                return;
            }
            ISDataType defaultType = SDataUtils.getDataType(defaultTypeData);
            if (defaultType == null) {
                return;
            }
            IRfNamedElement type = null;
            // The field has more unpacked dimensions than the default value, and the difference is
            // how many array levels to descend. For example, a field of type int [2][3] with a
            // scalar default descends 2 levels, down to int.
            int dimensionDif = fieldDataType.getNofUnpackedDimensions() - defaultType.getNofUnpackedDimensions();
            // With an n-th element association at least one level is always descended, even when
            // the dimension counts match.
            if (mustBeHeight && dimensionDif < 1) {
                dimensionDif = 1;
            }
            type = fieldDataType.getType();
            // Aliases are translated at each level, and the walk stops early at the first non-list
            // type.
            while (dimensionDif-- > 0 && type != null) {
                if (type instanceof RfTypeAlias) {
                    type = ((RfTypeAlias) type).getTranslatedType();
                }
                if (!(type instanceof IRfListType)) {
                    break;
                }
                /*
                    To complicate the current type traverse, we need to take into the account
                    the fact that even arrays can specify types
                    eg: int array[9] = '{default: "oops"};
                 */
                type = ((IRfListType) type).getResolvedType(true);
            }
            if (type == null) {
                return;
            }
            if (type instanceof RfTypeAlias) {
                type = ((RfTypeAlias) type).getTranslatedType();
            }
            ISDataAbstract innerFieldDataTypeStatic = SDataAbstracts.get(type,
                                                                         RfTypesResolver.forScope(operatorInfo
                                                                                                          .getScope(),
                                                                                                  config,
                                                                                                  0),
                                                                         null, LanguageKind.VLOG, false, true, false,
                                                                         false,
                                                                         config.getWidthCheckContext() == null ||
                                                                                 config.getWidthCheckContext().isEnabled(),
                                                                         false);
            // Only a variable result carries a type that can be rewrapped under the field or alias
            // as owner; anything else ends the check.
            if (!(innerFieldDataTypeStatic instanceof SDataVariable)) {
                return;
            }
            ISDataAbstract innerFieldTypeStatic = SDataVariable.of(((SDataVariable) innerFieldDataTypeStatic)
                                                                           .type, mainType, false);
            OperatorInfo fiedTypeDefaultOperatorInfo = makeElementOperatorInfo(type, operatorInfo);
            List<ISDataAbstract> fieldArguments = new ArrayList<>(2);
            fieldArguments.add(innerFieldTypeStatic);
            fieldArguments.add(defaultTypeData);
            checkElement(type, defaultTypeData, config, reportErrors, fiedTypeDefaultOperatorInfo, fieldArguments,
                         context);
        }
    }

    /**************************************************************************
     * Static instances of operations
     **************************************************************************/
    public static final Arithmetic arithmetic = new Arithmetic();
    public static final Modulo modulo = new Modulo();
    public static final Relational relational = new Relational();
    public static final Logical logical = new Logical();
    public static final Reduction reduction = new Reduction();
    public static final BitWise bitWise = new BitWise();
    public static final Equality EQUALITY = new Equality();
    public static final Assignment assignment = new Assignment();
    public static final BinAssignment binAssignment = new BinAssignment();
    public static final PortConnection portConnection = new PortConnection();
    public static final ArgumentValue argumentValue = new ArgumentValue();
    public static final ParameterValue parameterValue = new ParameterValue();
    public static final Cast cast = new Cast();
    public static final VoidCast voidCast = new VoidCast();
    public static final TernaryIF ternaryIf = new TernaryIF();
    public static final Concatenation concatenation = new Concatenation();
    public static final UnpackedConcatenation UNPACKED_CONCATENATION = new UnpackedConcatenation();
    public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
    public static final AssignmentPatternElement ASSIGNMENT_PATTERN_ELEMENT = new AssignmentPatternElement();
    public static final EventTrigger eventTrigger = new EventTrigger();
    public static final ClockOperationsOR clockOperationsOr = new ClockOperationsOR();
    public static final EventControl eventControl = new EventControl();
    public static final Inside inside = new Inside();
    public static final SetOrList setOrList = new SetOrList();
    public static final InsideSet insideSet = new InsideSet();
    public static final Distribution DISTRIBUTION = new Distribution();
}
