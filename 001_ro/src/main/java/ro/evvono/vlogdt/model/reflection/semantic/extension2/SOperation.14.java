package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Defines all VLOG operations (operators) and provide the implementation for the rules of applying their operators on
 * SDataTypes.
 */
public abstract class SOperation {

    /** The arithmetic. */
    public static final Arithmetic ARITHMETIC = new Arithmetic();

    /** Module operator. */
    public static final Modulo MODULO = new Modulo();

    /** Relational operators. */
    public static final Relational RELATIONAL = new Relational();

    /** Logical Operation as and, or, not. */
    public static final Logical LOGICAL = new Logical();

    /** Reduction operations. */
    public static final Reduction REDUCTION = new Reduction();

    /** Bitwise operations. */
    public static final BitWise BITWISE = new BitWise();

    /** Equal (or inequality) operators. */
    public static final Equality EQUALITY = new Equality();

    /** Assignment operators. */
    public static final Assignment ASSIGNMENT = new Assignment();

    /** Binary assignment operators. */
    public static final BinAssignment BIN_ASSIGNMENT = new BinAssignment();

    /** Assignment value of operand. */
    public static final ArgumentValue ARGUMENT_VALUE = new ArgumentValue();

    /** Tick cast operator. */
    public static final Cast CAST = new Cast();

    /** Void cast operator. */
    public static final VoidCast VOID_CAST = new VoidCast();

    /** operator '?:'. */
    public static final TernaryIF TERNARY_IF = new TernaryIF();

    /** operator '{xx}'. */
    public static final Concatenation CONCATENATION = new Concatenation();

    /** Unpacked array assignment operator, e.g. {e1, e2} = $; */
    public static final UnpackedConcatenation UNPACKED_CONCATENATION = new UnpackedConcatenation();

    /** Computes an assignment pattern. */
    public static final AssignmentPattern ASSIGNMENT_PATTERN = new AssignmentPattern();

    /** Computes the actual element value of an assignment pattern. */
    public static final AssignmentPatternElement ASSIGNMENT_PATTERN_ELEMENT = new AssignmentPatternElement();

    /** Event trigger operation. */
    public static final EventTrigger EVENT_TRIGGER = new EventTrigger();

    /** Event control 'or' operation. */
    public static final ClockOperationsOR CLOCK_OPERATIONS_OR = new ClockOperationsOR();

    /** Event control operation. */
    public static final EventControl EVENT_CONTROL = new EventControl();

    /** equivalent to operator OPERATOR_INSIDE. */
    public static final Inside INSIDE = new Inside();

    /** equivalent to operator for comma, covergroup range list and dist set. */
    public static final SetOrList SET_OR_LIST = new SetOrList();

    /** equivalent to operator for OPERATOR_INSIDESET. */
    public static final InsideSet INSIDE_SET = new InsideSet();

    /** equivalent to operator for OPERATOR_DISTRIBUTION. */
    public static final Distribution DISTRIBUTION = new Distribution();

    /** equivalent to operator for OPERATOR_CLASS_CONSTRAINT_UNIQUE. */
    public static final UniqueConstraint UNIQUE_CONSTRAINT = new UniqueConstraint();

    /** equivalent to operator for OPERATOR_CLASS_CONSTRAINT_SOLVE. */
    public static final SolveBeforeConstraint SOLVE_BEFORE_CONSTRAINT = new SolveBeforeConstraint();

    /** equivalent to operator for with clauses. */
    public static final WithClause WITH_CLAUSE = new WithClause();

    /** equivalent to operator for return statements. */
    public static final Return RETURN = new Return();

    /** equivalent to operator for OPERATOR_CONTINUE_STATEMENT. */
    public static final Continue CONTINUE = new Continue();

    /** equivalent to operator for OPERATOR_BREAK_STATEMENT. */
    public static final Break BREAK = new Break();

    /** equivalent to operator for OPERATOR_DISABLE_STATEMENT. */
    public static final Disable DISABLE = new Disable();

    /** Case item condition. */
    public static final CaseItemCondition CASE_ITEM_CONDITION = new CaseItemCondition();

    /** equivalent to operator for OPERATOR_COVERPOINT_BINS_WITH. */
    public static final WithCoverpointBinsExpression WITH_COVERPOINT_BINS_EXPRESSION = new WithCoverpointBinsExpression();

    /** Disable constraint operation. */
    public static final DisableConstraint DISABLE_CONSTRAINT = new DisableConstraint();

    /** default if a HidOperator does not have yet an explicit SOperation defined. */
    public static final Undefined UNDEFINED = new Undefined();

    /** Operator types handled by ParticularOperations. */
    public static final Set<Integer> PARTICULAR_OPERATOR_TYPES = new HashSet<>();

    /** Default result, arithmetical operations. */
    public ISDataAbstract defaultResult(final OperatorInfo opIn, final List<ISDataAbstract> ops) {
        // Only the first one or two operands are read; any later operands in the list play no part
        // in the result.
        ISDataType dtLevtOp = SDataUtils.getDataType(ops.get(0));
        SDataTypeCategory leftOpCat = SDataAbstracts.getOperandCategory(dtLevtOp);
        if (ops.size() == 1) {
            // A single operand yields its own type, or the element type of an enum, so a unary
            // operator on an enum gives the underlying integral type.
            ISDataType dt = dtLevtOp.getEnumElementType() != SDataAbstracts.UNDEFINED ? dtLevtOp.getEnumElementType() : dtLevtOp;
            if (dt != null) {
                // The result is a copy so that it does not share state with the operand's type,
                // and the sign is set again on the copy.
                ISDataType t = dt.copy(true);
                t.setSign(dt.getSign());
                return SDataVariable.of(t, false);
            }
            return SDataVariable.of(dtLevtOp, false);
        }
        ISDataType dtRightOp = SDataUtils.getDataType(ops.get(1));
        IRfNamedElement rfTypLeftOp = dtLevtOp.getType();
        IRfNamedElement rfTypRightOp = dtRightOp.getType();
        // When both operands are bit vectors or computed lists, the wider one decides the result
        // type; for example, 8 bits against 16 bits gives the 16-bit operand's type.
        if ((rfTypLeftOp instanceof RfBitVectorScalarType || rfTypLeftOp instanceof RfComputedListType)
                && (rfTypRightOp instanceof RfBitVectorScalarType || rfTypRightOp instanceof RfComputedListType)) {
            long wLeftOp = ((IRfTypeElement) rfTypLeftOp).getBitSize();
            long wRightOp = ((IRfTypeElement) rfTypRightOp).getBitSize();
            if (wLeftOp > wRightOp) {
                return SDataVariable.of(dtLevtOp, false);
            } else if (wLeftOp < wRightOp) {
                return SDataVariable.of(dtRightOp, false);
            } else if (wLeftOp == wRightOp) {
                if (dtLevtOp.isSigned() && !dtRightOp.isSigned()) {
                    return SDataVariable.of(dtLevtOp, false);
                } else if (dtRightOp.isSigned() && !dtLevtOp.isSigned()) {
                    return SDataVariable.of(dtRightOp, false);
                }
                return SDataVariable.of(dtLevtOp, false);
            }
        }

        // Ordering rule: real takes precedence over shortreal, and both take precedence over every
        // non-floating category, whichever side they are on.
        SDataTypeCategory rightOpCat = SDataAbstracts.getOperandCategory(dtRightOp);
        if (leftOpCat == SDataTypeCategory.REAL) {
            return SDataVariable.of(dtLevtOp, false);
        } else if (rightOpCat == SDataTypeCategory.REAL) {
            return SDataVariable.of(dtRightOp, false);
        } else if (leftOpCat == SDataTypeCategory.SHORTREAL) {
            return SDataVariable.of(dtLevtOp, false);
        } else if (rightOpCat == SDataTypeCategory.SHORTREAL) {
            return SDataVariable.of(dtRightOp, false);
        } else if (leftOpCat == SDataTypeCategory.ENUM) {
            if (rightOpCat == SDataTypeCategory.ENUM) {
                // When both operands are enums, each is replaced by its element type if it has
                // one, and the computation starts over on those types.
                ISDataType dtLeftNext = dtLevtOp.getEnumElementType() != SDataAbstracts.UNDEFINED ? dtLevtOp.getEnumElementType() : dtLevtOp;
                ISDataType dtRightNext = dtRightOp.getEnumElementType() != SDataAbstracts.UNDEFINED ? dtRightOp.getEnumElementType() : dtRightOp;
                // The recursive call is made only if at least one side actually changed; otherwise
                // it would recurse forever on the same pair, so UNDEFINED is returned.
                if (dtLevtOp != dtLeftNext || dtRightOp != dtRightNext) {
                    List<ISDataAbstract> opsAbs = new ArrayList<ISDataAbstract>(2);
                    opsAbs.add(dtLeftNext);
                    opsAbs.add(dtRightNext);
                    return defaultResult(opIn, opsAbs);
                }
                return SDataAbstracts.UNDEFINED;
            }
            return SDataVariable.of(dtRightOp, false);
        } else {
            return SDataVariable.of(dtLevtOp, false);
        }
    }

    /**
     * Checks if a operand can be evaluated, operand is not a typeref/modport/constraint or not a - SData is illegal.
     * Examples if the operand is a enum type reference.
     */
    private static final ISDataType checkOperandsEvaluable(final ConfigInfo cfg, final boolean isP, final OperatorInfo o,
            final List<ISDataAbstract> ops) {
        // Checks run in operand order and the first failing operand decides the result, so a later
        // operand's problem is not seen while an earlier one fails.
        for (int index = 0; index < ops.size(); ++index) {
            final ISDataAbstract opAbs = ops.get(index);
            final ISDataType ops_dtAbsType = SDataUtils.getDataType(opAbs);
            if (ops_dtAbsType == SDataAbstracts.ILLEGAL) {
                return SDataAbstracts.UNDEFINED;
            }
            if (ops_dtAbsType == SDataAbstracts.NON_STANDARD) {
                return SDataAbstracts.UNDEFINED;
            }
            if (ops_dtAbsType == SDataAbstracts.TYPE_UNDEFINED) {
                return SDataAbstracts.TYPE_UNDEFINED;
            }
            if (ops_dtAbsType == SDataAbstracts.PARAMETER_UNTYPED) {
                return SDataAbstracts.PARAMETER_UNTYPED;
            }
            // A void-typed operand is always reported as VOID_DATA_TYPE. An error is added only
            // for user tasks and functions, and for predefined ones that are not in the
            // task-and-function set.
            if (ops_dtAbsType == STransformer.VOID_DATA_TYPE) {
                // tasks and void functions cannot be used as operands
                final SDataVariable od = SDataUtils.getVariable(opAbs);
                IRfNamedElement fpRef = od != null ? od.getVariable() : null;
                if (fpRef instanceof RfFunction && (!(fpRef instanceof RfPredefinedFunction)|| !RfPredefinedFunction.PREDEFINED_BOTH_TASK_AND_FUNCTION.contains(fpRef.getName()))) {
                    addError(cfg, isP, o, ((RfFunction) fpRef).isTask()
                            ? "ILLEGAL_EXPRESSION: Task ''{0}'' cannot be used as an expression"
                            : "ILLEGAL_EXPRESSION: Void function ''{0}'' cannot be used as an expression", null,
                        SDataUtils.getVariableName(od, null));
                }

                return STransformer.VOID_DATA_TYPE;
            }

            SDataTypeCategory opCat = SDataAbstracts.getOperandCategory(opAbs);

            if (opCat == SDataTypeCategory.UNKNOWN) {
                return SDataAbstracts.UNDEFINED;
            }
            // A non-variable operand, such as a type reference, is returned as its type. Modports
            // and constraints count as variables here and are allowed through.
            if (!(opAbs instanceof SDataVariable) && opCat != SDataTypeCategory.MODPORT
                   && opCat != SDataTypeCategory.CONSTRAINT) {
                return ops_dtAbsType;
            }
        }
        // A null result means every operand can be evaluated; callers treat null as "no problem
        // found".
        return null;
    }

    /** Is typeref expression. */
    protected ISDataType checkTypeReference(final ConfigInfo cfg, final boolean isP, final OperatorInfo o,
            final List<ISDataAbstract> ops, final SContext ctx) {
        // The marker results from the operand check are passed through unchanged, so the caller
        // sees the same marker the check produced.
        ISDataType dt = checkOperandsEvaluable(cfg, isP, o, ops);
        if (dt == null) {
            return null;
        }
        if (dt == SDataAbstracts.UNDEFINED) {
            return SDataAbstracts.UNDEFINED;
        }
        if (dt == SDataAbstracts.TYPE_UNDEFINED) {
            return SDataAbstracts.TYPE_UNDEFINED;
        }
        if (dt == SDataAbstracts.PARAMETER_UNTYPED) {
            return SDataAbstracts.PARAMETER_UNTYPED;
        }
        // A task or void function used as an operand has already been reported by the operand
        // check, so it is only turned into ILLEGAL here, with no second message.
        if (dt == STransformer.VOID_DATA_TYPE) {
            return SDataAbstracts.ILLEGAL;
        }
        SDataType sdt = (SDataType) dt;
        if (sdt.getType() instanceof RfInterface) {
            // The self-reference case applies only when the interface is the right-hand side of a
            // two-operand assignment whose context operation is an Assignment.
            if (ctx != null && ctx.operation instanceof Assignment && ops.size() == 2 && dt == ops.get(1)) {
                // an interface referencing itself from inside an interface is reported as non-standard
                IRfNamedElement enclosingEle = o.getScope();
                if (enclosingEle != null && enclosingEle.getEnclosingScope(RfInterface.class) != null) {
                    addMessage(cfg, isP, RfSemanticError.getNonStandardSeverity(), o,
                            RfSemanticError.NON_STANDARD_INTERFACE_NAME_SELF_REFERENCE, null,
                            sdt.getName(cfg.isWidthCheckActive()));
                    return SDataAbstracts.NON_STANDARD;
                }
            }
        }
        // Every type reference that reaches this point is reported as an error and yields ILLEGAL.
        addError(cfg, isP, o, "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable", null,
            sdt.getName(cfg.isWidthCheckActive()));
        return SDataAbstracts.ILLEGAL;
    }

    /** Adds a warning message for the operator. */
    protected static void addWarning(final ConfigInfo cfgInfo, final boolean isP,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final Object... messagesParameter) {
        // Severity 2 is used for warnings.
        addMessage(cfgInfo, isP, 2, o, messages, messagesType, messagesParameter);
    }

    /** Adds an error message for the operator. */
    protected static void addError(final ConfigInfo cfgInfo, final boolean isP,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final Object... messagesParameter) {
        // Severity 1 is used for errors.
        addMessage(cfgInfo, isP, 1, o, messages, messagesType, messagesParameter);
    }

    /** Adds an error message for the given character range. */
    protected static void addRangeError(final ConfigInfo cfgInfo, final boolean isP,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final int charStart, final int charEnd,
            final Object... messagesParameter) {
        // Messages are recorded only when isP is set; otherwise the call does nothing.
        if (isP) {
            addMessageAt(cfgInfo, 1, o, messages, messagesType, charStart, charEnd, messagesParameter);
        }
    }

    /** Adds a illegal message to the parse tree. */
    protected static void addMessage(final ConfigInfo cfgInfo, final boolean isP, final int severity,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final Object... messagesParameter) {
        // Without isP, a scope and an operator occurrence there is nowhere to attach the message,
        // so it is silently dropped.
        if (!isP) {
            return;
        }
        IRfNamedElement src = o.getScope();
        if (src == null) {
            return;
        }
        HidOperatorOccurrence occOp = o.getOperator().getOccurrence();
        if (occOp == null) {
            return;
        }
        int messageLine = occOp.getLine();
        // The bounds are taken outside any macro expansion, so the message points at the source
        // text rather than the expanded text.
        int start = occOp.getOpenBoundaryOutsideMacro();
        int end = occOp.getCloseBoundaryOutsideMacro();
        ((RfProject) cfgInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(severity, messages, src.getLibPkgScope(), start, end,
                messagesType, messageLine, o.getParserPath(), messagesParameter);
    }

    /** Adds a illegal message for the parsing-tree. */
    protected static void addMessageAt(final ConfigInfo cfgInfo,
            final int severity,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final int startChar,
            final int endChar,
            final Object... messagesParameter) {
        // Unlike addMessage, this method does not check isP; the caller is responsible for that
        // check.
        IRfNamedElement src = o.getScope();
        if (src == null) {
            return;
        }
        HidOperatorOccurrence occOp = o.getOperator().getOccurrence();
        if (occOp == null) {
            return;
        }
        int messageLine = occOp.getLine();
        ((RfProject) cfgInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(severity, messages, src.getLibPkgScope(), startChar, endChar,
                messagesType, messageLine, o.getParserPath(), messagesParameter);
    }

    /** Adds a illegal message to applied on the left/LH part of the expression. */
    protected static void addLhsMessage(final ConfigInfo cfgInfo,
            final OperatorInfo o,
            final String message) {
        // Only a left-hand value that is an IHid can be located in the source; any other left-hand
        // value gets no message.
        IHid hid = o.getOperator().getLHValue() instanceof IHid ? (IHid) o.getOperator().getLHValue() : null;
        if (hid == null) {
            return;
        }
        IRfNamedElement src = o.getScope();
        if (src == null) {
            return;
        }
        HidOccurrence occ = hid.getOccurrence();
        if (occ == null) {
            return;
        }
        int messageLine = occ.getLine();
        int startChar = occ.getOffsetOutsideMacro();
        // The range covers the HID name, starting at its offset. An offset of -1 is kept as -1 at
        // both ends instead of producing a bogus end position.
        int endChar = startChar == -1 ? -1 : startChar + hid.getName().length();
        ((RfProject) cfgInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(1, message,
                src.getLibPkgScope(), startChar, endChar, null,
                messageLine, o.getParserPath(), hid.getName());
    }

    /**
     * Search for in a list of operands (sub expressions) for the actual data type undefined, the problem is
     * reported at lower levels (e.g. hid/identifier/function not found).
     */
    public ISDataType determineOperandType(final List<ISDataAbstract> ops) {
        // Returns at the first problem operand found. The result is UNDEFINED or TYPE_UNDEFINED,
        // or null if every operand is usable.
        for (ISDataAbstract op : ops) {
            if (SDataUtils.getDataType(op) == SDataAbstracts.ILLEGAL) {
                return SDataAbstracts.UNDEFINED;
            } else if (SDataUtils.getDataType(op) == SDataAbstracts.NON_STANDARD) {
                return SDataAbstracts.UNDEFINED;
            } else if (SDataUtils.getDataType(op) == SDataAbstracts.TYPE_UNDEFINED) {
                return SDataAbstracts.TYPE_UNDEFINED;
            }
            if (SDataAbstracts.getOperandCategory(op) == SDataTypeCategory.UNKNOWN) {
                return SDataAbstracts.UNDEFINED;
            }
        }
        return null;
    }

    /** Finds the corresponding class for a Operator. */
    public static SOperation forOperator(final HidOperator o, SContext ctx) {
        // The cast assumes every HidOperator passed here is an RfHidOperator.
        final RfHidOperator op = (RfHidOperator) o;
        // The order of the checks matters: an operator that matches several predicates is given
        // the first matching operation.
        if (op.isArithmetic() || op.isIncrementOrDecrement() || op.isArithmeticShift()) {
            return ARITHMETIC;
        } else if (op.isModulo()) {
            return MODULO;
        } else if (op.isRelational()) {
            return RELATIONAL;
        } else if (op.isEqualityOrInequality() || op.isExtendedEquality()) {
            return EQUALITY;
        } else if (op.isLogical()) {
            return LOGICAL;
        } else if (op.isReduction()) {
            return REDUCTION;
        } else if (op.isBitwiseBinary() || op.isBitwiseUnary() || op.isLogicalShift()) {
            return BITWISE;
        } else if (op.hasOccurrence(HidOperatorQualifier.IS_PATTERN_VALUE)) {
            // pattern values are only valid inside an assignment pattern or an unpacked concatenation
            if (ctx != null && (ASSIGNMENT_PATTERN == ctx.operation || UNPACKED_CONCATENATION == ctx.operation)) {
                return ASSIGNMENT_PATTERN_ELEMENT;
            }
            return UNDEFINED;
        } else if (op.isBinAssignment()) {
            return BIN_ASSIGNMENT;
        } else if (op.isAssignment()) {
            return ASSIGNMENT;
        } else if (op.isTickCast()) {
            return CAST;
        } else if (op.isVoidCast()) {
            return VOID_CAST;
        } else if (op.isConditionalTernary()) {
            return TERNARY_IF;
        } else if (op.isAssignmentPattern()) {
            return ASSIGNMENT_PATTERN;
        } else if (op.isNonStandardAssignmentPattern()) {
            // Inside an inside-set, a non-standard pattern is treated as a concatenation rather
            // than an assignment pattern.
            if (ctx != null && INSIDE_SET == ctx.operation) {
                /*
                    For example, following code is legal:
                        {a, b, c} inside {{1, 2, 3}, {4, 5, 6}}
                */
                return CONCATENATION;
            }

            return ASSIGNMENT_PATTERN;
        } else if (op.isVLOGConcatenation(false)) {
            // A concatenation assigned to an unpacked array, associative array, dynamic array or
            // queue is treated as an unpacked concatenation.
            return isUnpackedArrayAssignment(ctx) ? UNPACKED_CONCATENATION : CONCATENATION;
        } else if (op.isEventTrigger()) {
            return EVENT_TRIGGER;
        } else if (op.isEventControlOR()) {
            return CLOCK_OPERATIONS_OR;
        } else if (op.isEventControl() || op.isAnyEdgeEvent()) {
            return EVENT_CONTROL;
        } else if (op.isInside()) {
            return INSIDE;
        } else if (op.isInsideSet()) {
            return INSIDE_SET;
        } else if (op.isComma() || op.isCovergroupRangeList() || op.isDistSet()) {
            return SET_OR_LIST;
        } else if (op.isDistribution()) {
            return DISTRIBUTION;
        } else if (op.isWithClause() || op.isWithClauseConstraint()) {
            return WITH_CLAUSE;
        } else if (op.isReturnStatement()) {
            return RETURN;
        } else if (op.isContinueStatement()) {
            return CONTINUE;
        } else if (op.isBreakStatement()) {
            return BREAK;
        } else if (op.isDisableStatement() && !op.isVlogDisableForkStatement()) {
            return DISABLE;
        } else if (op.isCaseItemCondition()) {
            return CASE_ITEM_CONDITION;
        } else if (op.isWithCoverpointBinsExpression()) {
            return WITH_COVERPOINT_BINS_EXPRESSION;
        } else if (PARTICULAR_OPERATOR_TYPES.contains(op.getOperatorType()) || op.isPound() || op.isParticularOperation()) {
            // A new instance is created per call because it holds the operator, unlike the shared
            // singletons returned elsewhere.
            return new ParticularOperations(op);
        } else if (op.isDisableConstraint()) {
            return DISABLE_CONSTRAINT;
        } else if (op.isSolveBefore()) {
            return SOLVE_BEFORE_CONSTRAINT;
        } else if (op.isUniqueConstraint()) {
            return UNIQUE_CONSTRAINT;
        }
        // operators without a dedicated operation
        return UNDEFINED;
    }

    /**
     * Checks to see if it is an assignment expression where the assigned side is an unpacked array or queue.
     */
    private static boolean isUnpackedArrayAssignment(SContext execContext) {
        if (execContext == null) {
            return false;
        }

        // The expected data type of the context stands for the assigned side of the assignment.
        ISDataType rightSide = execContext.getExpectedDataType();
        SDataTypeCategory rightSideOpCat = SDataAbstracts.getOperandCategory(rightSide);

        /* example:
                         bit [3:0] b1[6:7]={6,5}, b2[7:8]={7,6}, b3[7:8]={7,8};

            int unpacked_array[1:6] ;

          unpacked_array = {b1,b2,b3};*/
        if (execContext.operation instanceof Assignment && (SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED == rightSideOpCat
                                                        || SDataTypeCategory.ASSOCIATIVE_ARRAY == rightSideOpCat
                                                        || SDataTypeCategory.DYNAMIC_ARRAY == rightSideOpCat
                                                        || SDataTypeCategory.QUEUE == rightSideOpCat)
        ) {
            return true;
        }

        return false;
    }

    /** Checks if the data type is a string or a list of strings. */
    private static boolean isStringType(final ISDataType sOp) {
        // A null type is never a string.
        if (sOp == null) {
            return false;
        }
        if (sOp == STransformer.LITERAL_STRING_DATA_TYPE) {
            return true;
        }
        if (sOp.getType() instanceof RfStringType && SDataAbstracts.getDataTypeCategory(sOp) == SDataTypeCategory.STRING) {
            return true;
        }
        if (sOp.getType() instanceof IRfListType) {
            // For lists, the cached base element type decides the result; this assumes the cached
            // base element type is not null.
            ISDataType dtBase = sOp.getCachedListBaseElementType();
            if (dtBase == STransformer.LITERAL_STRING_DATA_TYPE) {
                return true;
            }
            if (dtBase.getType() instanceof RfStringType && SDataAbstracts.getDataTypeCategory(dtBase) == SDataTypeCategory.STRING) {
                return true;
            }
        }
        return false;
    }

    /** Walks up from struct member fields to the first HID that is not a struct member field. */
    private static Hid resolveStructFieldHid(final IHidObject assignableHid) {
        IHidObject hidObj = assignableHid;
        // A HID access is replaced by its parent HID before the walk starts.
        if (HidUtils.isHidAccess(hidObj)) {
            hidObj = ((HidAccess) hidObj).getParentHid();
        }
        if (!HidUtils.isHid(hidObj)) {
            return null;
        }
        Hid hid = (Hid) hidObj;
        while (hid != null) {
            IRfNamedElement ele = hid.getElement();
            // Non-enum struct member fields are stepped over until the enclosing variable is
            // reached, so a.b.c resolves to the HID of a.
            if (ele instanceof RfField && ele.getEnclosingScope() instanceof RfStruct && !(((RfField) ele).isEnumElement())) {
                hid = hid.getParentHid();
            } else {
                break;
            }
        }
        return hid;
    }

    /** Checks if the field referenced by the HID cannot be assigned from the given scope. */
    private static boolean isConstWithoutInitializer(final Hid hid, final IRfNamedElement scope) {
        if (hid == null || !(hid.getElement() instanceof RfField)) {
            return false;
        }
        RfField sField = (RfField) hid.getElement();
        // Const references, enum elements and parameters can never be assigned.
        if (sField.isConstRef() || sField.isEnumElement() || sField.isParameter()) {
            return true;
        }
        if (!sField.isConst()) {
            return false;
        }
        // A const field with an initializer, or one checked without any scope, can never be
        // assigned.
        if (scope == null || sField.getInitialValue(false) != null) {
            return true;
        }
        // A const field without an initial value can only be assigned in the constructor of its owner
        RfFunction ctor = scope.getEnclosingScope(RfFunction.class);

        // Assignment is allowed only from a constructor that has the same enclosing scope as the
        // field.
        return ctor == null || !ctor.isConstructor() || sField.getEnclosingScope() != ctor.getEnclosingScope();

    }

}
