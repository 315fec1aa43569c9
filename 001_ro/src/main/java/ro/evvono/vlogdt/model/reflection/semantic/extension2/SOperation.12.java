package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

// Base class of the operator kinds used by the semantic checks.
public abstract class SOperation {

    public static final Arithmetic arithmetic = new Arithmetic();
    public static final Modulo modulo = new Modulo();
    public static final Relational relational = new Relational();
    public static final Logical logical = new Logical();
    public static final Reduction reduction = new Reduction();
    public static final BitWise bitWise = new BitWise();
    public static final Assignment assignment = new Assignment();
    public static final PortConnection portConnection = new PortConnection();
    public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
    public static final ClockOperationsOR clockOperationsOr = new ClockOperationsOR();
    public static final InsideSet insideSet = new InsideSet();

    private static class TernaryIF extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo oi, List<ISDataAbstract> operands, SContext ctx) {
            if (operands.size() != 3)
                return SDataAbstracts.ILLEGAL;

            ISDataType res = null;
            // Without a full context (data, operation and operator info) nothing is checked and
            // null is returned, meaning the ternary imposes no type of its own.
            if (ctx != null && ctx.operation != null && ctx.operatorInfo != null && ctx.getData() != null) {
                ISDataAbstract leftVar = ctx.getData();
                // An undefined context propagates its type unchanged so no further errors are
                // reported for this operand.
                if (ctx.isUndefined())
                    return SDataUtils.getDataType(leftVar);

                // unpacked aggregates and class handles are rejected
                SDataTypeCategory cat = SDataAbstracts.getOperandCategory(operands.get(0));
                if (cat == SDataTypeCategory.STRUCT_UNPACKED) {
                    return SDataAbstracts.ILLEGAL;
                } else if (cat == SDataTypeCategory.UNION_UNPACKED) {
                    return SDataAbstracts.ILLEGAL;
                } else if (cat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
                    return SDataAbstracts.ILLEGAL;
                } else if (cat == SDataTypeCategory.NEW)
                    return SDataAbstracts.ILLEGAL;

                // a branch that is itself a conditional ternary is not checked again
                ListContainer<IHidObject> rhValues = oi.getOperator().getRHValues();
                IHidObject rhs = rhValues.get(1);
                // A branch that is itself a conditional ternary is marked false here so that it is
                // checked when that inner operator is evaluated.
                boolean rhsUndefined = !HidUtils.isOperator(rhs) || !((HidOperator) rhs).isConditionalTernary();

                IHidObject lhs = rhValues.get(0);
                boolean lhsUndefined = !HidUtils.isOperator(lhs) || !((HidOperator) lhs).isConditionalTernary();

                // Operand 1 pairs with right hand value 1 and operand 2 with right hand value 0,
                // because operands come in the reverse order of the right hand values.
                ISDataAbstract rhSUsedForError = operands.get(1), lhsUsedForError = operands.get(2);

                HidOperator operator = ctx.operatorInfo.getOperator();
                ISDataType rhsEvalResult = null, lhsEvalResult = null;
                // Operators handled by ParticularOperations skip the branch checks.
                boolean redefinedInUVM = getOperation(operator, null) instanceof ParticularOperations;

                if (rhsUndefined && ctx.peekOperation() != null && !redefinedInUVM) {
                    List<ISDataAbstract> opParams = new ArrayList<>(2);
                    // For the generic concatenation variable the target is left out, so the
                    // enclosing operation checks the branch alone.
                    if (ctx.getAltData() != STransformer.CONCATENATION_GENERIC_VARIABLE)
                        opParams.add(leftVar);
                    opParams.add(rhSUsedForError);

                    // The enclosing operation is re-run on a binary operator built around a single
                    // branch, so each branch is checked against the assignment target as if
                    // assigned directly.
                    RfHidOperator standInRH = STransformer.makeStandInOperator(operator.getLHValue(), Arrays.asList((IHidObject) rhs), IHidOperatorConstants.OperatorType.NO_TYPE.id,
                            IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, operator.getOperatorText(), operator.getOccurrence(), operator.getQualifiers());
                    OperatorInfo oiStandIn = new OperatorInfo(standInRH, ctx.operatorInfo.getParserPath(), ctx.operatorInfo.getScope(), ctx.operatorInfo.hasOutputDirection());
                    oiStandIn.setReplicatedConcatenationCondition(oi.isReplicatedConcatenationCondition());

                    rhsEvalResult = ctx.peekOperation().evaluateType(inf, reportErr, oiStandIn, opParams, ctx);

                    // only an undefined result is passed on
                    if (SDataUtils.getUndefinedDataType(rhsEvalResult) == null)
                        rhsEvalResult = null;
                }

                if (lhsUndefined && ctx.peekOperation() != null && !redefinedInUVM) {
                    List<ISDataAbstract> opParams = new ArrayList<>(2);
                    if (ctx.getAltData() != STransformer.CONCATENATION_GENERIC_VARIABLE)
                        opParams.add(leftVar);
                    opParams.add(lhsUsedForError);

                    RfHidOperator standInRH = STransformer.makeStandInOperator(operator.getLHValue(), Arrays.asList((IHidObject) lhs), IHidOperatorConstants.OperatorType.NO_TYPE.id,
                            IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, operator.getOperatorText(), operator.getOccurrence(), operator.getQualifiers());
                    OperatorInfo oiStandIn = new OperatorInfo(standInRH, ctx.operatorInfo.getParserPath(), ctx.operatorInfo.getScope(), ctx.operatorInfo.hasOutputDirection());
                    oiStandIn.setReplicatedConcatenationCondition(oi.isReplicatedConcatenationCondition());

                    lhsEvalResult = ctx.peekOperation().evaluateType(inf, reportErr, oiStandIn, opParams, ctx);

                    // only an undefined result is passed on
                    if (SDataUtils.getUndefinedDataType(lhsEvalResult) == null)
                        lhsEvalResult = null;
                }

                // Both results are null here, so null is returned; the conditional only restates
                // that.
                if (rhsEvalResult == null && lhsEvalResult == null) {
                    return (rhsEvalResult != null ? rhsEvalResult : lhsEvalResult);
                } else
                    res = rhsEvalResult != null ? rhsEvalResult : lhsEvalResult;
            }
            return res;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo oi, List<ISDataAbstract> operands, SContext ctx) {
            ISDataType res = evaluateType(inf, reportErr, oi, operands, ctx);
            if (res != null) return res;

            // Inside an assignment to a variable the ternary takes the target's data.
            if (ctx != null && ctx.getData() instanceof SDataVariable && ctx.operation instanceof SOperation.Assignment)
                return ctx.getData();

            // by default the first branch is taken
            return operands.get(1);
        }
    }

    private static class Concatenation extends SOperation {
        public final static EnumSet<SDataTypeCategory> operandCategories = EnumSet.of(
                SDataTypeCategory.NUMERIC,
                SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.STRING,
                //types that have well defined bit vector values
                SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
                SDataTypeCategory.STRUCT_PACKED,
                SDataTypeCategory.UNION_PACKED,
                SDataTypeCategory.ENUM);

        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            // check for unpacked array
            ISDataType result = resolveArrayType(inf, reportErr, opInfo, operands, context);
            if (result != null) return result;

            // check for undefined
            if (context != null && context.isUndefined()) {
                ISDataAbstract data = context.getData();
                return SDataUtils.getDataType(data);
            }

            // replication of a single operand: the result is a vector of the replicated size
            if (operands.size() == 2 && opInfo.getOperator().getRHValues().size() == 3) {
                IHidObject oIr = opInfo.getOperator().getRHValues().get(2);
                int multiplier = 0;
                int bitSize = 0;
                if (oIr instanceof HidImplicit) {
                    IELParamValue pv = ELUtils.evaluateHidObject(oIr,
                            context != null && context.getWidthCheckContext() != null ?
                                    context.getWidthCheckContext().getEvaluator(opInfo.getScope())
                                    : new IHidEvaluator.NullHidEvaluator(),
                            BitVectorContext.forElement(opInfo.getScope(), false), IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
                    pv = XUtils.getSelectProxy(pv);
                    if (!ELUtils.isEmptyParamValue(pv) && pv.getValue() instanceof VlogBitVector) {
                        multiplier = ((VlogBitVector) pv.getValue()).intValue2();
                    }
                }
                IRfNamedElement elType = SDataUtils.getDataType(operands.get(1)).getType();
                if (elType instanceof RfBitVectorScalarType || elType instanceof RfComputedListType)
                    bitSize = ((IRfTypeElement) elType).getBitSize();
                // Example: a replication factor of 4 over an 8-bit operand gives 4 * 8 = 32, so
                // the result is a 32-bit vector. A factor that cannot be evaluated leaves the
                // multiplier at 0, and an operand whose type is not a scalar or computed list
                // leaves the bit size at 0; either way the product is not positive and the operand
                // is checked like any other.
                int v = multiplier * bitSize;
                if (v > 0) {
                    // Reached only when the bit size is positive, which requires the element type
                    // to be a bit vector scalar or a computed list.
                    return SDataType.of(RfComputedListType.of(((RfBitVectorScalarType) elType), v, 2));
                }
                // The replication factor is dropped so the loop below sees only the replicated
                // operand.
                operands = operands.subList(1, operands.size());
            }

            boolean isFourState = false;
            boolean isString = false;
            ISDataType opType = null;

            // operands come in reverse order of the right hand values
            ListContainer<IHidObject> rhs = opInfo.getOperator().getRHValues();
            BitSet isUnsizedConstant = new BitSet(rhs.size());
            // Counts down from the end because operands arrive in reverse order of the right hand
            // values, so the first operand maps to the last right hand value.
            int currentPos = rhs.size();
            for (ISDataAbstract arg : operands) {
                ISDataType type = SDataUtils.getDataType(arg);

                SDataTypeCategory opCat = SDataAbstracts.getOperandCategory(arg);
                currentPos--;
                IHidObject rh = rhs.get(currentPos);
                String rhsLogDesc = SDataUtils.getVariableName(arg, rhs != null && !rhs.isEmpty() ? rh : null);
                // only strings and types with a bit vector value can be concatenated
                if (!operandCategories.contains(opCat) || type.getNofUnpackedDimensions() != 0) {
                    String message = "UNDEFINED_OPERATOR: Concatenation operator is undefined for argument ''{0}'' of type ''{1}''";
                    reportError(inf, reportErr, opInfo, message, null, rhsLogDesc, type.getName(inf.getNamingMode()));
                    opType = SDataAbstracts.ILLEGAL;
                }
                // Once any operand is illegal the result stays illegal; the remaining operands are
                // skipped but the error for the offending one has already been reported.
                if (opType == SDataAbstracts.ILLEGAL)
                    continue;

                if (opCat == SDataTypeCategory.STRING || opCat == SDataTypeCategory.LITERAL_STRING) {
                    isString = true;
                    // Mixing strings with numeric operands makes the result illegal, because a
                    // string result is kept only while every earlier operand was also a string.
                    opType = (opType == null || opType == STransformer.STRING_CONCATENATION_VARIABLE.type) ?
                            STransformer.STRING_CONCATENATION_VARIABLE.type : SDataAbstracts.ILLEGAL;
                } else {
                    if (opCat == SDataTypeCategory.ENUM && type.getEnumElementType() != SDataAbstracts.UNDEFINED) {
                        type = type.getEnumElementType();
                    }

                    // Marks plain numeric literals so they can be reported as unsized below;
                    // automatic variables wrapped in an implicit are not marked.
                    isUnsizedConstant.set(currentPos, rh instanceof RfHidImplicit && !Assignment.getAutomaticVariable((RfHidImplicit) rh));

                    ISDataType baseT = type.hasDimensions() ? type.getCachedListBaseElementType() : type;
                    // A single four-state operand makes the whole concatenation four-state, since
                    // the flag is only ever OR-ed in.
                    isFourState |= RfBitVectorScalarType.isFourState(baseT != null ? baseT.getType() : null);
                    opType = (opType == null || opType == STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE.type || opType == STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE.type) ?
                            (isFourState ? STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE.type : STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE.type) : SDataAbstracts.ILLEGAL;
                }
            }

            // An assignment target of type string turns a numeric concatenation into a string
            // context, which suppresses the unsized constant checks.
            if (!isString && context != null && context.getData() != null) {
                IRfNamedElement ctxType = context.getType();
                isString = (ctxType != null && "string".equals(ctxType.getName()));
            }

            // Replication conditions and string contexts skip the constant primary and unsized
            // constant checks.
            if (!isString &&
                    !opInfo.isReplicatedConcatenationCondition()) {
                IRfNamedElement scope = opInfo.getScope();
                ParserPath parserPath = opInfo.getParserPath();
                RfProject prj = (RfProject) inf.getRfProject("ro.evvono.vlogdt.VlogNature");
                HidOperator concOprt = opInfo.getOperator();
                // the replicated operands of a replication must be constant primaries
                if (HidUtils.isOperator(concOprt) && concOprt.isVLOGConcatenation(true)) {
                    ListContainer<IHidObject> rhLst = concOprt.getRHValues();
                    if (rhLst.size() == 3) {
                        IHidObject multOprt = rhLst.get(1);
                        if (HidUtils.isHidImplicit(multOprt) && ((IHidImplicit) multOprt).isConcatenationReplication()) {
                            IHidObject conc = rhLst.get(2);
                            Iterable<IHid> flattened = HidUtils.flattenToHids(conc, HidFlatteningOption.IMPLICITS_SELECTS_AND_ARGS_EXCLUDED);
                            for (IHid f : flattened) {
                                if (f instanceof RfHid) {
                                    ((RfHid) f).checkConstantPrimary(reportErr, scope, parserPath, isString, true, prj, inf);
                                }
                            }
                        }
                    }
                }

                // report unsized constants
                for (int i = 0; i < rhs.size(); i++) {
                    IHidObject rh = rhs.get(i);
                    boolean isNum = isUnsizedConstant.get(i);

                    if (isNum) {
                        HidOperatorOccurrence hoo = opInfo.getOperator().getOccurrence();
                        int line = HidUtils.getLine(hoo);
                        String niceRH = HidUtils.toNiceString(rh);
                        final int offsetL = HidUtils.getStartOffset(hoo);
                        final int offsetH = HidUtils.getEndOffset(opInfo.getOperator(), offsetL, hoo);
                        if (reportErr)
                            prj.addSemanticError(2, "ILLEGAL_UNSIZED_NUMBER_IN_BIT_CONCATENATION : " +
                                            "Expecting a sized constant number, found ''{0}''",
                                    opInfo.getScope().getLibPkgScope(), offsetL, offsetH, null,
                                    line, opInfo.getParserPath(), niceRH);
                        // Clearing the type makes the method return ILLEGAL for any concatenation
                        // containing an unsized constant, even when the error is not reported.
                        opType = null;
                    }
                }
            }
            return opType != null ? opType : SDataAbstracts.ILLEGAL;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);

            //wrong operands types reported at typing
            if (SDataUtils.getUndefinedDataType(res) != null)
                return res;

            if (res == STransformer.STRING_CONCATENATION_VARIABLE.type)
                return STransformer.STRING_CONCATENATION_VARIABLE;
            else if (res == STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE.type)
                return STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE;
            else if (res == STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE.type)
                return STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE;

            return SDataVariable.of(res, false);
        }
    }

    private static class EventTrigger extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            if (operands.size() != 1)
                return SDataAbstracts.ILLEGAL;

            //check for unpacked array
            ISDataType result = resolveArrayType(inf, reportErr, opInfo, operands, context);
            if (result != null) return result;

            ISDataAbstract operand = operands.get(0);
            ISDataType type = SDataUtils.getDataType(operand);
            SDataTypeCategory tc = SDataAbstracts.getOperandCategory(operand);
            if (tc != SDataTypeCategory.EVENT) {
                reportError(inf, reportErr, opInfo, "UNDEFINED_OPERATOR: " +
                        "Operator ''{0}'' is undefined for argument type ''{1}''", null, opInfo.getOperator().getOperatorText(), type.getName(inf.getNamingMode()));
                return SDataAbstracts.ILLEGAL;
            }
            return null;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return SDataVariable.of(SDataUtils.getDataType(operands.get(0)), false);
        }
    }

    private static class ClockOperationsOR extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {

            ISDataType result = resolveArrayType(inf, reportErr, opInfo, operands, context);

            if (result != null)
                return result;

            if (opInfo.getOperator() == null) {
                return null;
            }
            List<IHidObject> lstRHS = OptimizedUtils.listContainerToList(opInfo.getOperator().getRHValues(), false);
            return reportUnpackedEvents(inf, reportErr, opInfo, operands, lstRHS);
        }

        private ISDataType reportUnpackedEvents(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, List<IHidObject> lstRHS) {
            final StringBuilder consecutiveString = new StringBuilder();
            int size = operands.size();
            // Reporting only happens when every operand has a matching right hand value; otherwise
            // no names can be shown and null is returned.
            if (lstRHS != null && size == lstRHS.size()) {
                for (int i = 0; i < size; i++) {
                    ISDataAbstract operand = operands.get(i);
                    // Real operands are skipped; of the rest only those with unpacked dimensions
                    // are collected.
                    if (SDataAbstracts.getOperandCategory(operand) != SDataTypeCategory.REAL) {
                        ISDataType type = SDataUtils.getDataType(operand);

                        if (type == null || type.getNofUnpackedDimensions() == 0)
                            continue;

                        // The right hand values list the arguments in reverse order, so operand i
                        // maps to entry size - 1 - i.
                        IHidObject rh = lstRHS.get(size - 1 - i);//arguments are shown in opposite order
                        String niceName = HidUtils.toNiceString(rh);
                        consecutiveString.append(consecutiveString.length() == 0 ? " " : ", ").append(niceName);
                    }
                }

                if (consecutiveString.length() != 0) {
                    // All offending event names go into one non-standard message, joined by
                    // commas.
                    addSeverityMessage(inf, reportErr, RfSemanticError.getNonStandardSeverity(), opInfo, RfSemanticError.NON_STANDARD_EVENT_CONTROL, null, consecutiveString);
                    return SDataAbstracts.NON_STANDARD;
                }
            }

            return null;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return STransformer.LOGIC_VARIABLE;
        }
    }

    private static class EventControl extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {

            ISDataType result = resolveArrayType(inf, reportErr, opInfo, operands, context);

            if (result != null)
                return result;

            if (opInfo.getOperator() == null) {
                return null;
            }
            // An event control has a single expression, held in the left hand value, so it is
            // wrapped as a one-element list for the shared reporting.
            List<IHidObject> lstRHS = Arrays.<IHidObject>asList(opInfo.getOperator().getLHValue());
            return clockOperationsOr.reportUnpackedEvents(inf, reportErr, opInfo, operands, lstRHS);
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return STransformer.EVENT_VARIABLE;
        }
    }

    private static class Inside extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType result = checkOperands(operands);
            if (result != null) return result;

            if (operands.size() != 2)
                return SDataAbstracts.ILLEGAL;

            // the left operand must be a variable
            ISDataAbstract operand1 = operands.get(0);
            // A non-variable left operand is reported as an unresolved variable.
            if (!(operand1 instanceof SDataVariable)) {
                String message = "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable";
                reportError(inf, reportErr, opInfo, message, null, SDataUtils.getDataType(operand1));
                return SDataAbstracts.ILLEGAL;
            }

            ISDataAbstract set = operands.get(1);
            // The right operand must be the shared set variable produced by SetOrList; any other
            // value is illegal without a message.
            if (set == STransformer.SET_VARIABLE) {
                return null;
            }
            return SDataAbstracts.ILLEGAL;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return STransformer.LOGIC_VARIABLE;
        }
    }

    private static class SetOrList extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            return resolveArrayType(inf, reportErr, opInfo, operands, context);
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            // Array checks run directly instead of going through evaluateType, which gives the
            // same result.
            ISDataType res = resolveArrayType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return STransformer.SET_VARIABLE;
        }
    }
}
