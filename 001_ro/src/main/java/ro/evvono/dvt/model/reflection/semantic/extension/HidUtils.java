package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.function.Predicate;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.Pair;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Every member is a static method, a constant or a nested class, so callers use the interface as a
 * namespace and call HidUtils.method directly; nothing in this file implements it.
 */
public interface HidUtils {
    /**
     * Depth bound for toStringBuilderInternal: the counter handed down through recursive calls is
     * compared with this value, and once it is exceeded the subtree prints as "..." instead of
     * recursing further.
     */
    int MAX_TO_STRING_DEPTH = 512;

    /**
     * Builders creating stand-in objects; the other factory methods are not supported and return null.
     */
    public static final IHidBuilders DEFAULT_BUILDERS = new IHidBuilders() {
        // Names are built through makeStandInHid, so the occurrence must be non-null, because
        // StandInHid.create reads its virtual offset and reparse info.
        @Override
        public Hid buildHid(String name, IRfNamedElement secondaryScope, HidOccurrence occurrence, long qualifiers) {
            return makeStandInHid(name, secondaryScope, occurrence, qualifiers);
        }

        // The plain access builder creates a StandInHidAccess and links it both ways, under parent
        // and above sibling. makeAssociationSide calls it with kind 4 to hang hidden keys below an
        // assignment-pattern root.
        @Override
        public HidAccess buildAccess(Hid parent, Hid sibling, int accessKind) {
            return makeStandInAccess(parent, sibling, accessKind);
        }

        // Accesses that carry type arguments are not built by these defaults, so callers receive
        // null.
        @Override
        public HidAccess buildAccess(Hid parent, Hid sibling, List<IHidObject> accessTypeArgs, int accessKind) {
            return null;
        }

        // Gives null when the left value or the right-value list is null; the association
        // transforms check for that and return false.
        @Override
        public HidOperator buildOperator(IHidObject lhValue, List<IHidObject> rhValues, int operatorType,
                IHidOperatorConstants.OperatorKind operatorKind, String operatorText, HidOperatorOccurrence occurrence,
                long qualifiers) {
            return makeStandInOperator(lhValue, rhValues, operatorType, operatorKind, operatorText, occurrence, qualifiers);
        }

        // Gives null for a null name, otherwise a StandInHidImplicit of the given implicit type.
        @Override
        public HidImplicit buildImplicit(String name, int implicitType) {
            return makeStandInImplicit(name, implicitType);
        }

        @Override
        public HidOperator buildDefparamOperator(ElementPath path, IRfScopeElement lhDecl,
                String literal, int line) {
            return null;
        }

        @Override
        public HidOperator buildNotOperator(IHidObject hidObject, HidOperatorOccurrence occurrence) {
            return null;
        }

        @Override
        public HidOperator buildCycleDelayConstOperator(IHidObject rhValue, List<IHidObject> tracker,
                IHidOperatorConstants.OperatorKind kind, HidOperatorOccurrence occurrence) {
            return null;
        }

        @Override
        public HidOperator buildCycleDelayRangeOperator(IHidObject rhValue, List<IHidObject> tracker,
                IHidOperatorConstants.OperatorKind kind, HidOperatorOccurrence occurrence) {
            return null;
        }

        @Override
        public HidEvalCenter.SeqBlockStatement buildSeqBlockStatement(String literal, ListContainer<IHidObject> hidObjects,
                IRfNamedElement contextElement, HidOperatorOccurrence bodyOccurrence) {
            return null;
        }

        @Override
        public HidOperator xBuildSamplingExpressionEvent(IHidObject hidObject, IHidEvaluator ev, boolean sync) {
            return null;
        }

        @Override
        public HidOperator xBuildSamplingOccurenceEvent(String xSamplingName, IHidEvaluator ev) {
            return null;
        }

        @Override
        public HidOperator xBuildWaitTriggeredStatement(IRfNamedElement outerScope) {
            return null;
        }

        @Override
        public HidOperator xBuildTriggerEvent(IRfNamedElement handle) {
            return null;
        }

        @Override
        public Pair<HidOperator, HidOperator> xBuildEvents(String xSamplingName, IHidOperator triggerOperator,
                IHidEvaluator ev) {
            return null;
        }

        @Override
        public HidOperator propertySequenceCallOperator(IHidObject accessOrOperator, HidOperator lhSide,
                List<HidOperator> args) {
            return null;
        }
    };

    /**
     * Null-tolerant kind test that the is* predicates below are built on: a null object matches no
     * kind, so each of those predicates returns false for null.
     */
    static boolean hasHidKind(IHidObject hidObject, IHidObject.HidKind kind) {
        if (hidObject == null) {
            return false;
        }
        return hidObject.getHidKind() == kind;
    }

    static boolean isHid(IHidObject hidObject) {
        return hasHidKind(hidObject, IHidObject.HidKind.HID);
    }

    /**
     * Keeps binary and ternary operators unparenthesized, leaves structured operator values to the
     * generic operand rendering, prints access arguments, and shows invisible accesses as well.
     */
    @NotNull
    static String toString(IHidObject hidObject, boolean recursive, boolean fullRepresentation) {
        return toStringBuilder(hidObject, recursive, fullRepresentation, false, false, true, true).toString();
    }

    /**
     * No null check is made, so a null argument throws a NullPointerException from the call
     * itself.
     */
    static String toConstraintString(IHidObject apstyleHidObject) {
        return apstyleHidObject.toConstraintString();
    }

    /**
     * Fully recursive rendering. Binary and ternary operators are wrapped in parentheses,
     * structured operator values go to their dedicated helpers, and invisible accesses (kinds 3
     * and 4, or accesses under HIDDEN names) are left out. Each access supplies the language that
     * decides its select delimiters.
     */
    @NotNull
    static String toNiceString(IHidObject hidObject) {
        return toStringBuilder(hidObject, true, true, true, true, true, false).toString();
    }

    /**
     * Same as toNiceString, but VHDL is forced for the whole tree. Selects and range selects
     * therefore print with round brackets, and accesses that already printed arguments skip their
     * selects.
     */
    @NotNull
    static String toNiceStringVHDL(IHidObject hidObject) {
        return toStringBuilder(hidObject, true, true, true, true, true, false, LanguageKind.VHDL).toString();
    }

    /**
     * Returns the bit width of an expression, or -1 when it cannot be determined. A name asks its
     * field element for a bit-vector context, and a select measures the base it selects from. A
     * concatenation sums its operands, giving -1 as soon as one operand is unknown or has zero
     * width. errorContext supplies the hierarchy path and manager for the context lookup and is
     * dereferenced for names. allowIO changes how a name below a select is measured.
     */
    static int nofBits(IHidObject hidObject, IHidEvaluator errorContext, boolean allowIO) {
        if (hidObject == null) {
            return -1;
        }
        final int resultUnknown = -1;
        switch (hidObject.getHidKind()) {
            case HID:
                // Only field elements carry a data-type context; unbound names and other element
                // kinds give -1.
                IRfNamedElement referent = ((Hid)hidObject).getElement();
                if (!(referent instanceof IRfFieldElement)) {
                    return resultUnknown;
                }
                IRfFieldElement referent2 = (IRfFieldElement)referent;
                BitVectorContext context = referent2.getDataTypeBitVectorContext(errorContext, false,
                        errorContext.getHierarchyPath(), errorContext.getManager());
                if (context != null) {
                    // When the name is measured below a non-range select (allowIO true), an
                    // unpacked-array context reports its getWidth value and a number that is a
                    // VlogBitVector counts as a single bit. Otherwise the width of the context's
                    // number is used.
                    if (allowIO && context instanceof UnpackedArrayContext) {
                        return ((UnpackedArrayContext)context).getWidth();
                    }
                    DVTNumber numberOfBits = context.getNumber();
                    if (allowIO && numberOfBits instanceof VlogBitVector) {
                        return 1;
                    }
                    if (numberOfBits != null) {
                        return numberOfBits.width();
                    }
                }
                return resultUnknown;
            case ACCESS:
                // Only the first select decides. A range or part select passes allowIO false, so
                // the base name's full declared width comes back; any other select passes true. An
                // access with no selects falls through to -1.
                ListContainer<IHidObject> selectsList = ((HidAccess)hidObject).getSelectsContainer();
                if (selectsList != null && !selectsList.isEmpty()) {
                    IHidObject selector = selectsList.get(0);
                    boolean isRangeSelect = isOperator(selector) && ((HidOperator)selector).isRangeOrPartSelect();
                    /**
                     * any application of the selector has the plain type of the first selector.
                     * no explicit expansion on ranges is made here
                     */
                    return nofBits(((HidAccess)hidObject).parentHid, errorContext, !isRangeSelect);
                }
                break;
            case OPERATOR:
                // Worked example: a concatenation of a (8 bits) and b (4 bits) gives 8 + 4 = 12.
                // If b measured -1 or 0, the whole result would be -1. Operands are measured with
                // allowIO false.
                int accumulate = 0;
                if (((IHidOperator)hidObject).hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER)) {
                    ListContainer<IHidObject> concatList = ((IHidOperator)hidObject).getRHValues();
                    for (IHidObject argument : concatList) {
                        int argumentNofBits = nofBits(argument, errorContext, false);
                        if (argumentNofBits <= 0) {
                            return resultUnknown;
                        }
                        accumulate += argumentNofBits;
                    }
                    return accumulate;
                }
                // Operators without the concatenation qualifier return the untouched accumulator,
                // 0, rather than resultUnknown.
                return accumulate;
            default:
                break;
        }
        return resultUnknown;
    }

    /**
     * Overload with an explicit language. A non-null takeVerilogDefaults fixes the select
     * delimiters for the whole tree; null lets each access supply its own language kind.
     */
    static StringBuilder toStringBuilder(IHidObject hidObject, boolean recursive, boolean fullRepresentation,
            boolean parenthesized, boolean structAsString, boolean withArgsInAccesses, boolean invisibleLiterals,
            LanguageKind takeVerilogDefaults) {
        return toStringBuilderInternal(hidObject, recursive, fullRepresentation, parenthesized, structAsString,
                withArgsInAccesses, invisibleLiterals, takeVerilogDefaults, 0);
    }

    /**
     * Passes a null language, so select and range delimiters follow each access's getLanguageKind,
     * and range selects outside any access fall back to square brackets.
     */
    static StringBuilder toStringBuilder(IHidObject hidObject, boolean recursive, boolean fullRepresentation,
            boolean parenthesized, boolean structAsString, boolean withArgsInAccesses, boolean invisibleLiterals) {
        return toStringBuilderInternal(hidObject, recursive, fullRepresentation, parenthesized,
                structAsString, withArgsInAccesses, invisibleLiterals, null, 0);
    }

    /**
     * Recursive renderer behind the toString family. A name prints its parent access first, and
     * that access prints its base name plus separator, so text is built from the leaf upward: b
     * under a dot access on a prints as "a" then "." then "b", giving a.b. An operator prints its
     * right values, then its operator text, then puts its left value in front.
     */
    static StringBuilder toStringBuilderInternal(IHidObject hidObject, boolean recursive, boolean fullRepresentation,
            boolean parenthesized, boolean structAsString, boolean withArgsInAccesses, boolean invisibleLiterals,
            LanguageKind takeVerilogDefaults, int iteration) {
        // The counter is advanced here and compared with MAX_TO_STRING_DEPTH. Every recursive call
        // below receives the advanced value, so nesting depth, not the total node count, triggers
        // the "..." cut-off.
        iteration++;
        if (iteration++ > MAX_TO_STRING_DEPTH /* 512 */) {
            return new StringBuilder("...");
        }
        // Null nodes render as empty text, so optional parts such as a missing left value or a
        // missing base add nothing.
        if (hidObject == null) {
            return new StringBuilder("");
        }
        StringBuilder result = new StringBuilder();
        switch (hidObject.getHidKind()) {
            case HID:
                Hid hid = (Hid)hidObject;
                // An external name that has accesses is shown through its first access instead of
                // through its own name.
                if (hid.isExternalName() && hid.hasAccesses()) {
                    return toStringBuilderInternal(hid.getAccesses().get(0), recursive,
                            fullRepresentation, parenthesized, structAsString, withArgsInAccesses, invisibleLiterals,
                            takeVerilogDefaults, iteration);
                }
                HidAccess access = hid.getParentAccess();
                // The parent access is printed only in recursive mode, and an invisible access
                // only when invisibleLiterals is set. toNiceString clears that flag, so keys built
                // by makeAssociationSide under a kind-4 access print without the pattern-root
                // prefix.
                if (recursive && access != null) {
                    if (invisibleLiterals || (!isInvisibleAccess(access))) {
                        result.append(toStringBuilderInternal(access, recursive, fullRepresentation, parenthesized,
                                structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults, iteration));
                    }
                }
                String hidName = hid.getName();
                result.append(hidName);
                break;
            case IMPLICIT:
                HidImplicit implicit = (HidImplicit)hidObject;
                String implicitName = implicit.getName();
                if (implicitName != null) {
                    // Struct, enum and union implicit names carry a slash-separated suffix that is
                    // dropped: "struct/x" prints as "struct", while a name without one of these
                    // prefixes prints unchanged.
                    implicitName = implicitName.startsWith("struct/")
                            ? "struct"
                            : (implicitName.startsWith("enum/")
                                    ? "enum"
                                    : (implicitName.startsWith("union/")
                                            ? "union" : implicitName));
                    result.append(implicitName);
                }
                else {
                    // Unnamed implicits print their implicit type in parentheses instead of a
                    // name.
                    result.append("(").append(implicit.getType()).append(")");
                }
                break;
            case ACCESS:
                access = (HidAccess)hidObject;
                Hid baseHid = access.getParentHid();
                // The base name is printed only in recursive mode and never for external names,
                // whose text comes from their own operator rendering.
                if (recursive && baseHid != null && !access.isExternalName()) {
                    result.append(toStringBuilderInternal(baseHid, recursive, fullRepresentation, parenthesized,
                            structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults, iteration));
                }
                IDataType accessDataType = access.getDataType();
                if (accessDataType != null) {
                    // Sign code 1 appends " signed" and code 2 appends " unsigned"; any other
                    // code, or a missing data type, adds nothing.
                    if (accessDataType.getSign() == 1) {
                        result.append(" signed");
                    }
                    else if (accessDataType.getSign() == 2) {
                        result.append(" unsigned");
                    }
                }
                boolean hasArguments = false;
                // Argument handling: explicit empty parentheses print as "()". Non-empty arguments
                // print comma-separated inside parentheses when withArgsInAccesses is set,
                // otherwise only as "()". hasArguments is remembered for the VHDL select rule
                // below, and arguments are always rendered in full representation.
                if (access instanceof IHidAccessArgs) {
                    List<? extends IHidObject> argumentList = ((IHidAccessArgs)access).getArgumentValues();
                    if (((IHidAccessArgs)access).hasEmptyParentheses()) {
                        result.append("()");
                    }
                    else if (argumentList != null && !argumentList.isEmpty()) {
                        hasArguments = true;
                        if (withArgsInAccesses) {
                            StringJoiner values = new StringJoiner(", ");
                            for (IHidObject value : argumentList) {
                                values.add(toStringBuilderInternal(value, recursive, true, parenthesized,
                                        structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults, iteration));
                            }
                            result.append("(").append(values.toString()).append(")");
                        }
                        else {
                            result.append("()");
                        }
                    }
                    // A with clause, if present, follows the arguments after one space and is
                    // rendered in full representation.
                    IHidOperator withOpt = ((IHidAccessArgs)access).getWithClause();
                    if (withOpt != null) {
                        IHidObject withValue = withOpt;
                        result.append(" ").append(toStringBuilderInternal(withValue, recursive, true,
                                parenthesized, structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults,
                                iteration));
                    }
                }
                if (access.isSelect()) {
                    // Without a language from the caller, the access's own kind decides the
                    // delimiters, and the value resolved here is then passed down to the select
                    // renderings.
                    if (takeVerilogDefaults == null) {
                        takeVerilogDefaults = access.getLanguageKind();
                    }
                    // In VHDL, selects are printed only for accesses without arguments. The
                    // delimiter pair is "()" for VHDL and "[]" otherwise, so a bit select on x
                    // prints as x(3) or x[3].
                    if (LanguageKind.VHDL != takeVerilogDefaults || !hasArguments) {
                        String delimiters = LanguageKind.VHDL == takeVerilogDefaults ? "()" : "[]";
                        for (IHidObject selector : access.getSelectsContainer()) {
                            boolean isRangeSelect = selector instanceof HidOperator
                                    && ((HidOperator)selector).isRangeOrPartSelect();
                            boolean isExternalScopeSelect = isOperatorOfType(selector,
                                    IHidOperatorConstants.OperatorType.EXTERNAL_NAME);
                            // Range or part selects and external-name operators get no delimiters
                            // here: the operator rendering wraps range selects in the same
                            // delimiter pair and closes external names with " >>".
                            if (!(isRangeSelect) && !(isExternalScopeSelect)) {
                                result.append(delimiters.charAt(0));
                            }
                            // Selects are always rendered in full and unparenthesized, whatever
                            // the caller asked for.
                            result.append(toStringBuilderInternal(selector, recursive, true, false, structAsString,
                                    withArgsInAccesses, invisibleLiterals, takeVerilogDefaults, iteration));
                            if (!(isRangeSelect) && !(isExternalScopeSelect)) {
                                result.append(delimiters.charAt(1));
                            }
                        }
                    }
                }
                int accessKind = access.getAccessKind();
                // Integer.MIN_VALUE marks an access whose separator must be suppressed;
                // performNullCheck sets it temporarily while the access is printed.
                if (accessKind != Integer.MIN_VALUE) {
                    // Kinds 0, 3 and 4 print "."; kind 1 prints ":", kind 2 prints "::" and kind 5
                    // prints "'". An access of kind 2 on pkg therefore renders as "pkg::", to
                    // which the member name is then appended.
                    if (accessKind == 0 || accessKind == 3 || accessKind == 4) {
                        /**
                         * No dot is written after an external path name "@".
                         */
                        if (baseHid == null || !baseHid.hasQualifier(HidQualifierCache.EXTERNAL_PATH_NAME) ||
                                !"@".equals(baseHid.getName())) {
                            result.append(".");
                        }
                    }
                    if (accessKind == 1) {
                        result.append(":");
                    }
                    if (accessKind == 2) {
                        result.append("::");
                    }
                    if (accessKind == 5) {
                        result.append("'");
                    }
                }
                break;
            case OPERATOR:
                HidOperator operator = (HidOperator)hidObject;
                IHidOperatorConstants.OperatorKind kind = operator.getOperatorKind();
                // Without full representation, only the operator text is printed and no operands
                // at all.
                if (!fullRepresentation) {
                    String opText = operator.getOperatorText();
                    result.append(opText);
                }
                else {
                    // With structAsString, operators marked as argument values, generic values,
                    // port connections or pattern values are handed to their dedicated renderers,
                    // checked in that order, and nothing else is appended for them.
                    if (structAsString) {
                        if (operator.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE)) {
                            result.append(MethodCallUtils.toStringBuilder(operator, recursive, fullRepresentation,
                                    parenthesized, structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults));
                            break;
                        }
                        if (operator.hasOccurrence(HidOperatorQualifier.IS_GENERIC_VALUE)) {
                            result.append(GenericValueUtils.toStringBuilder(operator, recursive, fullRepresentation, parenthesized, structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults));
                            break;
                        }
                        if (operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)) {
                            result.append(PortConnectionUtils.toStringBuilder(operator, recursive, fullRepresentation, parenthesized, structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults));
                            break;
                        }
                        if (operator.hasOccurrence(HidOperatorQualifier.IS_PATTERN_VALUE)) {
                            result.append(AssociationUtils.patternToStringBuilder(operator,
                                    HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER, recursive, fullRepresentation, parenthesized,
                                    structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults));
                            break;
                        }
                    }
                    // An interpreter select operator prints its left value followed by
                    // [left:right], taken from the operator's own bounds.
                    if (hidObject instanceof XInstValueHolder.XSelectOperator) {
                        IHidObject value = ((XInstValueHolder.XSelectOperator)hidObject).getLHValue();
                        result.append(toStringBuilderInternal(value, recursive, fullRepresentation, parenthesized,
                                structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults, iteration));
                        result.append("[").append(((XInstValueHolder.XSelectOperator)hidObject).getLeft()).append(":")
                                .append(((XInstValueHolder.XSelectOperator)hidObject).getRight()).append("]");
                        break;
                    }
                    // If statements print their condition from the left value. The one-operand
                    // form prints "c -> t" and the two-operand form prints "if ( c ) { t } else {
                    // f }"; any other operand count prints nothing.
                    if (operator.getOperatorType() == IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id) {
                        ListContainer<IHidObject> values = operator.getRHValues();
                        StringBuilder conditionBuilder = toStringBuilderInternal(operator.getLHValue(),
                                recursive, fullRepresentation, parenthesized, structAsString, withArgsInAccesses,
                                invisibleLiterals, takeVerilogDefaults, iteration);
                        if (values.size() == 1) {
                            /**
                             * OperatorType.IF_ELSE_STATEMENT is 2 operands for if else and 1 for only if
                             */
                            result.append(conditionBuilder).append(" -> ");
                            IHidObject trueExpr = values.get(0);
                            result.append(toStringBuilderInternal(trueExpr, recursive, fullRepresentation,
                                    parenthesized, structAsString, withArgsInAccesses, invisibleLiterals,
                                    takeVerilogDefaults, iteration));
                        }
                        else if (values.size() == 2) {
                            /**
                             * OperatorType.IF_ELSE_STATEMENT is 2 operands for if else and 1 for only if
                             */
                            result.append("if ( ").append(conditionBuilder).append(" ) { ");
                            IHidObject trueExpr = values.get(0);
                            result.append(toStringBuilderInternal(trueExpr, recursive, fullRepresentation,
                                    parenthesized, structAsString, withArgsInAccesses, invisibleLiterals,
                                    takeVerilogDefaults, iteration));
                            result.append(" } else { ");
                            IHidObject falseExpr = values.get(1);
                            result.append(toStringBuilderInternal(falseExpr, recursive, fullRepresentation,
                                    parenthesized, structAsString, withArgsInAccesses, invisibleLiterals,
                                    takeVerilogDefaults, iteration));
                            result.append(" }");
                        }
                        break;
                    }
                    // Right values are emitted from the last index down to 0, which restores
                    // source order because they are stored last to first.
                    ListContainer<IHidObject> values = operator.getRHValues();
                    if (values != null) {
                        int nof = values.size();
                        if (!isOperatorOfType(operator, IHidOperatorConstants.OperatorType.EXTERNAL_NAME)) {
                            int i = nof - 1;
                            while (i >= 0) {
                                IHidObject value = values.get(i);
                                result.append(toStringBuilderInternal(value, recursive, fullRepresentation, parenthesized,
                                        structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults, iteration));
                                if (i > 0) {
                                    // Between operands, ternaries use " : " when conditional and a
                                    // single space otherwise, variadic operators use ", ", and
                                    // other kinds add nothing; the operator text itself is placed
                                    // afterwards.
                                    if (kind == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) {
                                        result.append(operator.isConditionalTernary() ? " : " : " ");
                                    }
                                    else if (kind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
                                        IHidObject previousValue = values.get(i - 1);
                                        // No comma is written when either neighbour is a
                                        // concatenation-replication implicit, so the replication
                                        // count joins its neighbour directly.
                                        boolean replicationBetweenCommas = (value instanceof HidImplicit &&
                                                ((HidImplicit)value).isConcatenationReplication()) ||
                                                (previousValue instanceof HidImplicit &&
                                                ((HidImplicit)previousValue).isConcatenationReplication());
                                        if (!replicationBetweenCommas) {
                                            result.append(", ");
                                        }
                                    }
                                }
                                i--;
                            }
                        }
                        else { // ExternalName
                            // External-name operators need at least three right values and print
                            // them as value2, a space, value1, " : ", value0; the closing " >>" is
                            // added further down.
                            IHidObject value2 = values.get(2);
                            result.append(toStringBuilderInternal(value2, recursive, fullRepresentation,
                                    parenthesized, structAsString, withArgsInAccesses, invisibleLiterals,
                                    takeVerilogDefaults, iteration));
                            result.append(" ");
                            IHidObject value1 = values.get(1);
                            result.append(toStringBuilderInternal(value1, recursive, fullRepresentation,
                                    parenthesized, structAsString, withArgsInAccesses, invisibleLiterals,
                                    takeVerilogDefaults, iteration));
                            result.append(" : ");
                            IHidObject value0 = values.get(0);
                            result.append(toStringBuilderInternal(value0, recursive, fullRepresentation,
                                    parenthesized, structAsString, withArgsInAccesses, invisibleLiterals,
                                    takeVerilogDefaults, iteration));
                        }
                    }
                    String opText = operator.getOperatorText();
                    String sep = "";
                    // Binary and ternary operators with no text, and cycle-delay ranges, only get
                    // the separator space. Otherwise the text is put in front of the right values:
                    // "b" with "+" becomes "+ b". The text is not put in front when it begins with
                    // a quote and the right values already begin with "'{".
                    if ((kind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
                            || kind == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) &&
                            (opText == null || opText.isEmpty() || operator.isSequenceExprCycleDelayRange())) {
                        sep = " ";
                        result = new StringBuilder().append(result);
                    }
                    else if (kind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
                            || kind == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) {
                        sep = " ";
                        // opText is known to be non-empty here, because the previous branch took
                        // every null or empty text, so charAt(0) is safe to read.
                        boolean isDoubleTick = opText.charAt(0) == '\'';
                        isDoubleTick = isDoubleTick && (result.length() > 1 &&
                                result.charAt(0) == '\'' && result.charAt(1) == '{');
                        if (!isDoubleTick) {
                            result = new StringBuilder().append(opText).append(" ").append(result);
                        }
                    }
                    char lhvstr = 0;
                    IHidObject lhVal = operator.getLHValue();
                    // The left value goes in front, with sep between them only when result is
                    // non-empty: for a + b, "+ b" becomes "a + b". A one-character left value of
                    // "," or "|" is dropped, and the single character is kept in lhvstr for the
                    // brace test below.
                    StringBuilder lhvb = toStringBuilderInternal(lhVal, recursive, fullRepresentation,
                            parenthesized, structAsString, withArgsInAccesses, invisibleLiterals, takeVerilogDefaults,
                            iteration);
                    String internalSep = result.length() == 0 ? "" : sep;
                    if (lhvb.length() > 1) {
                        result = lhvb.append(internalSep).append(result);
                    }
                    else if (lhvb.length() == 1) {
                        lhvstr = lhvb.charAt(0);
                        if (',' != lhvstr && '|' != lhvstr) {
                            result = lhvb.append(internalSep).append(result);
                        }
                    }
                    // Closing markers: "}" for concatenations, assignment patterns, sequential
                    // blocks, inside and dist sets, and constraint blocks opened by "{"; ")" for
                    // aggregates; " >>" for external names. Signatures, type references and range
                    // selects are instead wrapped whole and switch off the extra parentheses.
                    if (operator.isConcatOrAssignPatternOperator() || operator.isSeqBlockStatement()
                            || (operator.isConstraintSeqBlock() && '{' == lhvstr)
                            || operator.isInsideSet() || operator.isDistSet()) {
                        result.append("}");
                    }
                    else if (operator.isAggregate()) { // (id1 : expr , id2 : expr)
                        result.append(")");
                    }
                    else if (operator.isExternalName()) {
                        result.append(" >>");
                    }
                    else if (operator.isSignature()) {
                        parenthesized = false;
                        result = new StringBuilder().append("[").append(result).append("]");
                    }
                    else if (operator.isTypeReference()) {
                        parenthesized = false;
                        result = new StringBuilder().append("(").append(result).append(")");
                    }
                    else if (operator.isRangeOrPartSelect()) {
                        parenthesized = false;
                        // Range selects use the same delimiter choice as access selects, so they
                        // print inside "[]" or, for VHDL, "()"; the access rendering above relies
                        // on this when it leaves them unwrapped.
                        String delimiters = LanguageKind.VHDL == takeVerilogDefaults ? "()" : "[]";
                        result = new StringBuilder().append(delimiters.charAt(0)).append(result).append(delimiters.charAt(1));
                    }
                    // Unary operators put their text in front with one space, as in "! x".
                    // Increments and decrements with the deferred-update qualifier print after the
                    // operand instead, as in "i ++". Sequence and transition repetitions also get
                    // a closing "]".
                    if (kind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
                        if (opText != null && !opText.isEmpty()) {
                            if (operator.isIncrementOrDecrement()
                                    && operator.hasOccurrence(HidQualifierCache.IS_DEFERRED_UPDATE_QUALIFIER)) {
                                result.append(" ").append(opText);
                            }
                            else {
                                result = new StringBuilder().append(opText).append(result.length() == 0 ? "" : " ").append(result);
                            }
                        }
                        if (operator.isSequenceRepetition() || operator.isTransRepetition()) {
                            result.append("]");
                        }
                    }
                    // Only binary and ternary operators are parenthesized, and only if the flag
                    // was not cleared by the wrapping cases above.
                    if (parenthesized && (kind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
                            || kind == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR)) {
                        result = new StringBuilder("(").append(result).append(")");
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Accesses of kind 3 or 4 are invisible, and so is any access whose parent name carries
     * HIDDEN; the toString renderers omit them when invisibleLiterals is false.
     * makeAssociationSide creates exactly such kind-4 accesses and HIDDEN keys.
     */
    static boolean isInvisibleAccess(HidAccess access) {
        return access.getAccessKind() == 3 ||
                access.getAccessKind() == 4 ||
                access.getParentHid() != null && access.getParentHid().hasQualifier(HidQualifierCache.HIDDEN);
    }

    /**
     * A node counts as resolved once it is bound: a name to an element, an access through its
     * parent name's element or its associated type, an operator through its resolved type.
     * Implicits, holders and null never count as resolved.
     */
    static boolean isResolved(IHidObject obj) {
        if (obj == null) {
            return false;
        }
        switch (obj.getHidKind()) {
            case HID:
                if (((Hid)obj).getElement() != null) {
                    return true;
                }
                return false;
            case ACCESS:
                HidAccess caccess = (HidAccess)obj;
                if ((caccess.getParentHid() != null && caccess.getParentHid().getElement() != null) ||
                        caccess.getAssociatedType() != null) {
                    return true;
                }
                return false;
            case OPERATOR:
                if (((HidOperator)obj).getOperatorResolvedType() != null) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Only names and operators yield an element: a name gives its bound element, an operator gives
     * the type element of its resolved data type. Accesses and other kinds give null.
     */
    static IRfNamedElement getResolvedElement(IHidObject hidObj) {
        if (hidObj == null) {
            return null;
        }
        switch (hidObj.getHidKind()) {
            case HID:
                return ((Hid)hidObj).getElement();
            case OPERATOR:
                ISDataType dt = SDataUtils.getDataType(((HidOperator)hidObj).getOperatorResolvedType());
                return dt != null ? dt.getType() : null;
            default:
                return null;
        }
    }

    /**
     * Names give their element and accesses their parent name's element, each cast to
     * IRfPropertySequence, so a non-null element of another type throws ClassCastException. Any
     * other node, including null, throws UnsupportedOperationException.
     */
    static IRfPropertySequence getPropertySequenceElement(IHidObject hidObj) {
        if (hidObj instanceof IHid) {
            return (IRfPropertySequence)((IHid)hidObj).getElement();
        }
        if (hidObj instanceof HidAccess) {
            return (IRfPropertySequence)((HidAccess)hidObj).getParentHid().getElement();
        }
        throw new UnsupportedOperationException("");
    }

    /**
     * Collects every name that flattenToObjects reaches from each root, comparing by identity
     * rather than equals, so two distinct hid objects with the same name both appear. Accesses
     * contribute their parent name and implicits contribute themselves. Set order is unspecified,
     * and an empty input returns an immutable empty set.
     */
    @NotNull
    static Set<IHid> flattenToUniqueHids(List<IHidObject> hidObjects, Set<HidFlatteningOption> flatteningOptions) {
        if (hidObjects == null || hidObjects.isEmpty()) {
            return Collections.emptySet();
        }
        final Set<IHid> result = Collections.newSetFromMap(new IdentityHashMap<IHid, Boolean>());
        // The predicate always answers true, so no subtree is pruned: every operator operand,
        // consumed method-call argument list and select reachable under the options is visited.
        Predicate<IHidObject> addHidToResult = (hidObj) -> {
            IHid hid = getHidFrom(hidObj);
            if (hid != null) {
                result.add(hid);
            }
            return true;
        };
        for (IHidObject singleRoot : hidObjects) {
            flattenToObjects(addHidToResult, singleRoot, flatteningOptions);
        }
        return result;
    }

    /**
     * Same traversal as flattenToUniqueHids, but into a LinkedHashSet: results keep first-visit
     * order, and hids that are equal under equals collapse into one entry.
     */
    @NotNull
    static Set<IHid> flattenToHids(List<IHidObject> hidObjects, Set<HidFlatteningOption> flatteningOptions) {
        if (hidObjects == null || hidObjects.isEmpty()) {
            return Collections.emptySet();
        }
        final Set<IHid> result = new LinkedHashSet<IHid>();
        Predicate<IHidObject> addHidToResult = (hidObj) -> {
            IHid hid = getHidFrom(hidObj);
            if (hid != null) {
                result.add(hid);
            }
            return true;
        };
        for (IHidObject singleRoot : hidObjects) {
            flattenToObjects(addHidToResult, singleRoot, flatteningOptions);
        }
        return result;
    }

    /**
     * Single-root form of the identity-based collector. A null root gives the immutable empty set,
     * so callers must not add to an empty result.
     */
    @NotNull
    static Set<IHid> flattenToUniqueHids(IHidObject hidObject, Set<HidFlatteningOption> flatteningOptions) {
        if (hidObject == null) {
            return Collections.emptySet();
        }
        final Set<IHid> result = Collections.newSetFromMap(new IdentityHashMap<IHid, Boolean>());
        Predicate<IHidObject> addHidToResult = (hidObj) -> {
            IHid hid = getHidFrom(hidObj);
            if (hid != null) {
                result.add(hid);
            }
            return true;
        };
        flattenToObjects(addHidToResult, hidObject, flatteningOptions);
        return result;
    }

    /**
     * Single-root form of the ordered, equals-based collector. A null root gives the immutable
     * empty set, while a non-null root always yields a new mutable set.
     */
    @NotNull
    static Set<IHid> flattenToHids(IHidObject hidObject, Set<HidFlatteningOption> flatteningOptions) {
        if (hidObject == null) {
            return Collections.emptySet();
        }
        final Set<IHid> result = new LinkedHashSet<IHid>();
        Predicate<IHidObject> addHidToResult = (hidObj) -> {
            IHid hid = getHidFrom(hidObj);
            if (hid != null) {
                result.add(hid);
            }
            return true;
        };
        flattenToObjects(addHidToResult, hidObject, flatteningOptions);
        return result;
    }

    /**
     * Depth-first walk that feeds nodes to objectsConsumer under the exclusion options. For
     * operators, method-call accesses and select accesses, the predicate's answer also decides
     * whether their children are walked, so a consumer returning false prunes that subtree. For
     * names and implicits the answer is ignored. flatteningOptions must be non-null.
     */
    @NotNull
    static void flattenToObjects(Predicate<IHidObject> objectsConsumer, IHidObject hidObject,
            Set<HidFlatteningOption> flatteningOptions) {
        if (hidObject == null) {
            return;
        }
        switch (hidObject.getHidKind()) {
            case HID:
                if (flatteningOptions.contains(HidFlatteningOption.IGNORE_HIDS)) {
                    break;
                }
                // Before a name is consumed, its chain is climbed and the selects of each select
                // access on the way are flattened, so index expressions between this name and the
                // root are reached too. This climb is skipped under IGNORE_SELECTS or
                // IGNORE_OBJECTS_IN_SELECTS.
                if (!flatteningOptions.contains(HidFlatteningOption.IGNORE_SELECTS)
                        && !flatteningOptions.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
                    Hid hid = ((Hid)hidObject);
                    while (hid != null) {
                        HidAccess access = hid.getParentAccess();
                        if (access == null) {
                            break;
                        }
                        if (access.isSelect()) {
                            // With IGNORE_IMPLICITS_IN_SELECTS, only name and access selects are
                            // walked, and constant or operator selects are skipped.
                            if (flatteningOptions.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_SELECTS)) {
                                flattenToObjectsIgnoringImplicitsInSelects(objectsConsumer, access, flatteningOptions);
                            }
                            else {
                                flattenToObjects(objectsConsumer, access.getSelectsContainer(), flatteningOptions);
                            }
                        }
                        hid = access.getParentHid();
                    }
                }
                // A method-call name is withheld only when IGNORE_METHOD_CALLS is set; in every
                // other case the name is consumed after the selects above it.
                if (((Hid)hidObject).isMethodCall(false) && flatteningOptions.contains(HidFlatteningOption.IGNORE_METHOD_CALLS)) {
                    // not consumed
                }
                else {
                    objectsConsumer.test(hidObject);
                }
                break;
            case IMPLICIT:
                if (flatteningOptions.contains(HidFlatteningOption.IGNORE_IMPLICITS)) {
                    break;
                }
                // ID implicits are always consumed; other implicits are dropped only under
                // IGNORE_CONSTANTS.
                if (((IHidImplicit)hidObject).isID()
                        || !flatteningOptions.contains(HidFlatteningOption.IGNORE_CONSTANTS)) {
                    objectsConsumer.test(hidObject);
                }
                else {
                    // not consumed
                }
                break;
            case ACCESS:
                if (flatteningOptions.contains(HidFlatteningOption.IGNORE_HIDS)) {
                    break;
                }
                HidAccess access = (HidAccess)hidObject;
                // Same upward climb as for names, starting above the access's parent name, because
                // the access's own selects are handled by the select branch below.
                if (!flatteningOptions.contains(HidFlatteningOption.IGNORE_SELECTS)
                        && !flatteningOptions.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
                    Hid hid = access.getParentHid();
                    while (hid != null) {
                        HidAccess accessInner = hid.getParentAccess();
                        if (accessInner == null) {
                            break;
                        }
                        else if (accessInner.isSelect()) {
                            if (flatteningOptions.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_SELECTS)) {
                                flattenToObjectsIgnoringImplicitsInSelects(objectsConsumer, accessInner, flatteningOptions);
                            }
                            else {
                                flattenToObjects(objectsConsumer, accessInner.getSelectsContainer(), flatteningOptions);
                            }
                        }
                        hid = accessInner.getParentHid();
                    }
                }
                // For a method call, the predicate is tested only when IGNORE_METHOD_CALLS is
                // absent, and arguments are walked only if the call was consumed and
                // IGNORE_METHOD_CALL_ARGUMENTS is absent. Under
                // IGNORE_NON_VAMS_ACCESS_FUNCTION_ARGUMENTS, arguments are walked only when the
                // parent name carries a nature-attribute or potential nature-attribute qualifier.
                if (((HidAccess)hidObject).isMethodCall(false)) {
                    if (flatteningOptions.contains(HidFlatteningOption.IGNORE_METHOD_CALLS)
                            || !objectsConsumer.test(hidObject) ||
                            flatteningOptions.contains(HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS)) {
                        // not consumed
                    }
                    else if (flatteningOptions.contains(HidFlatteningOption.IGNORE_NON_VAMS_ACCESS_FUNCTION_ARGUMENTS) &&
                            !access.getParentHid().hasOccurrence(HidQualifierCache.NATURE_ATTR_QUALIFIER
                                    | HidQualifierCache.POTENTIAL_NATURE_ATTR_QUALIFIER)) {
                        // not consumed
                    }
                    else if (flatteningOptions.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_METHOD_CALLS)) {
                        flattenToObjectsIgnoringImplicitsInMethodCalls(objectsConsumer, access, flatteningOptions);
                    }
                    else {
                        // Casting to IHidAccessArgs assumes that every method-call access carries
                        // an argument list.
                        IHidAccessArgs accessArgs = (IHidAccessArgs)access;
                        // argument list consumed only if meth.call is consumed
                        flattenToObjects(objectsConsumer, accessArgs.getArgumentValues(), flatteningOptions);
                    }
                }
                else if (access.isNoAccess()) {
                    // An access with no access part is consumed as it is, and nothing below it is
                    // walked.
                    objectsConsumer.test(hidObject);
                }
                else if (access.isSelect() && !flatteningOptions.contains(HidFlatteningOption.IGNORE_SELECTS)) {
                    // A select access is consumed first; its selects are walked only if the
                    // consumer accepted it and IGNORE_OBJECTS_IN_SELECTS is absent.
                    if (objectsConsumer.test(hidObject)) {
                        if (flatteningOptions.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
                            // not consumed - no action needed
                        }
                        else if (flatteningOptions.contains(HidFlatteningOption.IGNORE_IMPLICITS_IN_SELECTS)) {
                            flattenToObjectsIgnoringImplicitsInSelects(objectsConsumer, access, flatteningOptions);
                        }
                        else {
                            flattenToObjects(objectsConsumer, access.getSelectsContainer(), flatteningOptions);
                        }
                    }
                    else {
                        // not consumed
                    }
                }
                else {
                    // no hid and select accesses to be added
                }
                break;
            case OPERATOR:
                HidOperator operator = (HidOperator)hidObject;
                // Operators are offered to the consumer before their operands, making this a
                // pre-order walk, and a false answer skips all their operands.
                if (!objectsConsumer.test(operator)) {
                    break;
                }
                // Under IGNORE_CONCAT_AND_ASSIGN_PATTERNS, concatenations and assignment patterns
                // are still consumed themselves; only their contents are skipped.
                if (flatteningOptions.contains(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS)
                        && operator.isConcatOrAssignPatternOperator()) {
                    break;
                }
                // The left value is skipped for variadic operators and, under IGNORE_ASSOCIATIONS,
                // for association operators, whose left value holds the formal key.
                if (operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR
                        && (operator.getOperatorType() != IHidOperatorConstants.OperatorType.ASSOCIATION.id ||
                        !flatteningOptions.contains(HidFlatteningOption.IGNORE_ASSOCIATIONS))) {
                    IHidObject lhvalue = operator.getLHValue();
                    flattenToObjects(objectsConsumer, lhvalue, flatteningOptions);
                }
                // Under IGNORE_IFF_EXPRESSION, the right values of iff expressions are skipped,
                // while their left value has already been walked above.
                if (!flatteningOptions.contains(HidFlatteningOption.IGNORE_IFF_EXPRESSION) ||
                        !operator.isIffExpression()) {
                    ListContainer<IHidObject> rhvalues = operator.getRHValues();
                    if (rhvalues != null) {
                        flattenToObjects(objectsConsumer, rhvalues, flatteningOptions);
                    }
                }
                break;
        }
    }

    /**
     * Walks only those selects of one access that are neither implicits nor operators, so constant
     * indices and index expressions contribute nothing. A null select list counts as empty.
     */
    static void flattenToObjectsIgnoringImplicitsInSelects(Predicate<IHidObject> objectsConsumer, HidAccess access,
            Set<HidFlatteningOption> flattenOptions) {
        ListContainer<IHidObject> selects = access.getSelectsContainer();
        if (selects == null) {
            selects = ListContainer.emptyContainer();
        }
        for (IHidObject singleRoot : selects) {
            if (singleRoot.getHidKind() != IHidObject.HidKind.IMPLICIT
                    && singleRoot.getHidKind() != IHidObject.HidKind.OPERATOR) {
                flattenToObjects(objectsConsumer, singleRoot, flattenOptions);
            }
        }
    }

    /**
     * Walks the arguments of a method-call access, skipping implicit arguments and operator
     * arguments whose left value is an implicit or that have an implicit among their right values.
     * For arguments 1, x and x + 1, only x is walked. A null argument list walks nothing, and the
     * access must implement IHidAccessArgs.
     */
    static void flattenToObjectsIgnoringImplicitsInMethodCalls(Predicate<IHidObject> objectsConsumer, HidAccess access,
            Set<HidFlatteningOption> flattenOptions) {
        IHidAccessArgs accessArgs = (IHidAccessArgs)access;
        List<? extends IHidObject> arguments = accessArgs.getArgumentValues();
        if (arguments == null) {
            return;
        }
        for (IHidObject singleRoot : arguments) {
            boolean ignore = false;
            if (singleRoot.getHidKind() == IHidObject.HidKind.IMPLICIT) {
                ignore = true;
            }
            else if (singleRoot.getHidKind() == IHidObject.HidKind.OPERATOR) {
                IHidObject lhvalue = ((HidOperator)singleRoot).getLHValue();
                if (lhvalue instanceof HidImplicit) {
                    ignore = true;
                }
                else {
                    Iterator<IHidObject> rhvalues = null;
                    ListContainer<IHidObject> rhvset = ((HidOperator)singleRoot).getRHValues();
                    if (rhvset != null) {
                        rhvalues = rhvset.iterator();
                    }
                    while (rhvalues != null && rhvalues.hasNext()) {
                        IHidObject rhvalue = rhvalues.next();
                        if (rhvalue.getHidKind() == IHidObject.HidKind.IMPLICIT) {
                            ignore = true;
                        }
                    }
                }
            }
            else {
                ignore = false;
            }
            if (ignore) {
                continue;
            }
            flattenToObjects(objectsConsumer, singleRoot, flattenOptions);
        }
    }

    /**
     * Collection overload: walks each element with the single-object walk, in iteration order;
     * null or empty input does nothing.
     */
    static void flattenToObjects(Predicate<IHidObject> objectsConsumer,
            Collection<? extends IHidObject> values, Set<HidFlatteningOption> flatteningOptions) {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (IHidObject singleRoot : values) {
            flattenToObjects(objectsConsumer, singleRoot, flatteningOptions);
        }
    }

    /**
     * ListContainer overload with the same behaviour, used for select lists, argument values and
     * operator right values.
     */
    static void flattenToObjects(Predicate<IHidObject> objectsConsumer,
            ListContainer<? extends IHidObject> values, Set<HidFlatteningOption> flatteningOptions) {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (IHidObject singleRoot : values) {
            flattenToObjects(objectsConsumer, singleRoot, flatteningOptions);
        }
    }

    /**
     * Post-order walk over operator operands: nested operators in the left value (skipped for
     * variadic operators) and in the right values are emitted before rootOp itself. Operators
     * nested inside accesses or selects are not reached. Under IGNORE_CONCAT_AND_ASSIGN_PATTERNS,
     * such an operator and everything below it is skipped entirely, unlike in flattenToObjects.
     */
    static void flattenToOperators(Consumer<IHidOperator> operatorsConsumer, IHidOperator rootOp,
            Set<HidFlatteningOption> flatteningOptions) {
        if (rootOp == null) {
            return;
        }
        if (flatteningOptions.contains(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS)
                && rootOp.isConcatOrAssignPatternOperator()) {
            return;
        }
        IHidObject lhvalue = rootOp.getLHValue();
        if (rootOp.getOperatorKind() != IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
            if (isOperator(lhvalue)) {
                flattenToOperators(operatorsConsumer, (IHidOperator)lhvalue, flatteningOptions);
            }
        }
        ListContainer<IHidObject> rhvalues = rootOp.getRHValues();
        if (rhvalues != null) {
            for (IHidObject childRhs : rhvalues) {
                if (isOperator(childRhs)) {
                    flattenToOperators(operatorsConsumer, (IHidOperator)childRhs, flatteningOptions);
                }
            }
        }
        operatorsConsumer.accept(rootOp);
    }

    /**
     * Collects every operator of the tree in post-order, innermost first and rootOp last, with no
     * exclusions: for (a + b) * c the set holds the + operator before the * operator.
     */
    @NotNull
    static Set<IHidOperator> flattenToOperators(IHidOperator rootOp) {
        if (rootOp == null) {
            return Collections.emptySet();
        }
        final Set<IHidOperator> result = new LinkedHashSet<IHidOperator>();
        Consumer<IHidOperator> addOperatorToResult = (op) -> {
            result.add(op);
        };
        flattenToOperators(addOperatorToResult, rootOp, HidFlatteningOption.NONE_EXCLUDED);
        return result;
    }

    /**
     * ORs the qualifier bit values together; a null or empty array gives 0. Qualifiers with values
     * 1 and 4 give 5.
     */
    static long toQualifiersSet(HidOperatorQualifier... operatorQualifiers) {
        if (operatorQualifiers == null) {
            return 0L;
        }
        long q = 0L;
        for (HidOperatorQualifier operatorQualifier : operatorQualifiers) {
            q = q | operatorQualifier.value();
        }
        return q;
    }

    /**
     * Same bit union, here for HidQualifier values, with the same 0 result for null or empty
     * input.
     */
    static long toQualifiersSet(HidQualifier... hidQualifiers) {
        if (hidQualifiers == null) {
            return 0L;
        }
        long q = 0L;
        for (HidQualifier hidQualifier : hidQualifiers) {
            q = q | hidQualifier.value();
        }
        return q;
    }

    /**
     * Inverse of toQualifiersSet: lists, in enum declaration order, each qualifier whose bits
     * overlap the set, so a qualifier with several bits is listed when any of them is set. Set 5
     * yields the constants valued 1 and 4.
     */
    static List<HidQualifier> toHidQualifiers(long qualifiersSet) {
        List<HidQualifier> result = new ArrayList<>();
        for (HidQualifier qualifier : HidQualifier.values()) {
            boolean subSet = (qualifiersSet & qualifier.value()) != 0;
            if (subSet) {
                result.add(qualifier);
            }
        }
        return result;
    }

    /**
     * Same decoding for operator qualifiers, also in enum declaration order.
     */
    static List<HidOperatorQualifier> toOperatorQualifiers(long qualifiersSet) {
        List<HidOperatorQualifier> result = new ArrayList<>();
        for (HidOperatorQualifier qualifier : HidOperatorQualifier.values()) {
            boolean subSet = (qualifiersSet & qualifier.value()) != 0;
            if (subSet) {
                result.add(qualifier);
            }
        }
        return result;
    }

    /**
     * @param hidObject a Hid or a HidAccess (for which its parent Hid is used); other kinds give <code>null</code>
     */
    static Hid getHidToResolveInContext(IHidObject hidObject, IHidEvaluationGuardian guardian) {
        // Picks the name from which a name or access must be resolved, or null when no context
        // resolution is needed. That covers a root name already bound, a package-scope name
        // declared in a package, and, in the elaboration zone, a bound root with no
        // hierarchy-path, interface-port or type-parameter references. guardian must be non-null
        // for accesses and for the walk below.
        if (hidObject == null) {
            return null;
        }
        Hid hid = null;
        switch (hidObject.getHidKind()) {
            case HID:
                hid = ((Hid)hidObject);
                HidAccess parent = hid.getParentAccess();
                IRfNamedElement element = hid.getElement();
                // A root name already bound to an element needs no resolution in context.
                if (parent == null && element != null) {
                    return null;
                }
                // A name reached through package scope and declared in a package is likewise
                // resolved without context.
                if (parent != null && parent.isPackageScopeAccess() && ELUtils.isDeclaredInPackage(element)) {
                    return null;
                }
                break;
            case ACCESS:
                // An access must have a parent name, which is dereferenced without a check. With
                // useHidAccessResolved, a bound root name is returned directly only if the access
                // has no associated type; otherwise null is returned.
                Hid parentHid = ((HidAccess)hidObject).getParentHid();
                parent = parentHid.getParentAccess();
                element = parentHid.getElement();
                if (guardian.useHidAccessResolved()) {
                    if (parent == null && element != null) {
                        return ((HidAccess)hidObject).associatedType == null ? parentHid : null;
                    }
                    if (parent != null && parent.isPackageScopeAccess() && ELUtils.isDeclaredInPackage(element)) {
                        return null;
                    }
                }
                hid = parentHid;
                break;
            default:
                return null;
        }
        /**
         * Walk up to the root hid, stopping at a resolved dot access while in the range evaluation zone.
         */
        while (hid.getParentAccess() != null) {
            HidAccess access = hid.getParentAccess();
            // When the climb stops at a kind-3 access carrying an associated type, the name
            // returned is the one below that access rather than the outermost name. Outside the
            // range evaluation zone, the climb always reaches the root.
            if (access.associatedType != null && access.getAccessKind() == 3 &&
                    guardian.isInRangeEvalZone()) {
                break;
            }
            hid = access.getParentHid();
        }
        if (guardian.isInElaborationZone() && hid.getElement() != null &&
                !hid.hasHierarchyPathReferences() && !hid.hasInterfacePortOrTypeParameterReference()) {
            return null; // elaboration stage
        }
        return hid;
    }

    /**
     * Gathers the holder's operators that pass hasOccurrence for the given qualifier bits, in
     * visiting order. A null holder or zero qualifiers gives an immutable empty list.
     * enterEncrypted is reported to the holder through enterEncryptedHolder.
     */
    @NotNull
    static List<IHidOperator> filterOperators(IHidHolder holder, long qualifiers, boolean enterEncrypted) {
        if (holder == null || qualifiers == 0L) {
            return Collections.emptyList();
        }
        final List<IHidOperator> result = new ArrayList<>();
        holder.visitHidObject(null, new IHidVisitor() {
            @Override
            public void setHolder(IHidHolder hidHolder) {
            }

            @Override
            public void setParserPath(ParserPath path) {
            }

            public boolean visitOperator(HidOperator operator) {
                if (operator.hasOccurrence(qualifiers)) {
                    result.add(operator);
                }
                return true;
            }

            @Override
            public Class<HidOperator> getType() {
                return HidOperator.class;
            }

            @Override
            public boolean enterEncryptedHolder() {
                return enterEncrypted;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                // visit casts without checking, so it relies on the holder calling it only for
                // objects of the class returned by getType.
                return visitOperator((HidOperator)hidObject);
            }
        });
        return result;
    }

    static boolean isOperator(IHidObject hidObject) {
        return hasHidKind(hidObject, IHidObject.HidKind.OPERATOR);
    }

    /**
     * Operator test combined with hasOccurrence on the given qualifier bits; non-operators and
     * null give false.
     */
    static boolean isOperator(IHidObject hidObject, long operatorQualifiers) {
        if (hasHidKind(hidObject, IHidObject.HidKind.OPERATOR)) {
            HidOperator objToTest = (HidOperator)hidObject;
            if (objToTest.hasOccurrence(operatorQualifiers)) {
                return true;
            }
        }
        return false;
    }

    static boolean isOperatorOfType(IHidObject hidObject, IHidOperatorConstants.OperatorType operatorType) {
        if (hasHidKind(hidObject, IHidObject.HidKind.OPERATOR)) {
            HidOperator objToTest = (HidOperator)hidObject;
            if (objToTest.getOperatorType() == operatorType.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the node is an operator whose type id equals the id of any listed type; an empty
     * list of types gives false.
     */
    static boolean isOperatorOfAnyType(IHidObject hidObject, IHidOperatorConstants.OperatorType... types) {
        if (!hasHidKind(hidObject, IHidObject.HidKind.OPERATOR)) {
            return false;
        }
        for (IHidOperatorConstants.OperatorType type : types) {
            if (((HidOperator)hidObject).getOperatorType() == type.id) {
                return true;
            }
        }
        return false;
    }

    static boolean isOperatorOfKind(IHidObject hidObject, IHidOperatorConstants.OperatorKind operatorKind) {
        if (hasHidKind(hidObject, IHidObject.HidKind.OPERATOR)) {
            HidOperator objToTest = (HidOperator)hidObject;
            if (objToTest.getOperatorKind() == operatorKind) {
                return true;
            }
        }
        return false;
    }

    static boolean isHidHolder(IHidObject hidObject) {
        return hasHidKind(hidObject, IHidObject.HidKind.HOLDER);
    }

    static boolean isHidImplicit(IHidObject hidObject) {
        return hasHidKind(hidObject, IHidObject.HidKind.IMPLICIT);
    }

    static boolean isVariadicOperand(IHidObject hidObject) {
        if (isHidImplicit(hidObject)
                && ((IHidImplicit)hidObject).isVariadicOperand()) {
            return true;
        }
        return false;
    }

    static boolean isHidAccess(IHidObject hidObject) {
        return hasHidKind(hidObject, IHidObject.HidKind.ACCESS);
    }

    /**
     * A simple hid is a name with no parent access, that is, the root of its chain, whether or not
     * accesses hang below it.
     */
    static boolean isSimpleHid(IHidObject hidObject) {
        if (isHid(hidObject)
                && ((Hid)hidObject).getParentAccess() == null) {
            return true;
        }
        return false;
    }

    /**
     * Argument-carrying accesses count only when their parent name is bound to a method element;
     * an access with no parent name gives false.
     */
    static boolean isHidAccessArgs(IHidObject hidObject) {
        if (hidObject instanceof IHidAccessArgs) {
            IHidAccessArgs accessArgs = (IHidAccessArgs)hidObject;
            IRfNamedElement parentElement = ((HidAccess)accessArgs).parentHid != null
                    ? ((HidAccess)accessArgs).parentHid.getElement() : null;
            return parentElement instanceof IRfMethodElement;
        }
        return false;
    }

    static boolean isHidAccessWithRangeSelect(IHidObject hidObject) {
        if (hasHidKind(hidObject, IHidObject.HidKind.ACCESS)) {
            HidAccess selectTest = (HidAccess)hidObject;
            if (selectTest.isRangeSelect()) {
                return true;
            }
        }
        return false;
    }

    static boolean isHidAccessWithBitSelect(IHidObject hidObject) {
        if (hasHidKind(hidObject, IHidObject.HidKind.ACCESS)) {
            HidAccess selectTest = (HidAccess)hidObject;
            if (selectTest.isBitSelect()) {
                return true;
            }
        }
        return false;
    }

    static IHidOperator getOperatorFrom(IHidObject hidObj) {
        if (hidObj == null) {
            return null;
        }
        return hasHidKind(hidObj, IHidObject.HidKind.OPERATOR) ? (IHidOperator)hidObj : null;
    }

    /**
     * Maps a node to the hid it stands for: names and implicits give themselves and accesses give
     * their parent name, while operators and other kinds give null. The flattening collectors use
     * this to turn visited nodes into names.
     */
    static IHid getHidFrom(IHidObject hidObj) {
        if (hidObj == null) {
            return null;
        }
        switch (hidObj.getHidKind()) {
            case HID:
                return (Hid)hidObj;
            case IMPLICIT:
                return (HidImplicit)hidObj;
            case ACCESS:
                return ((HidAccess)hidObj).getParentHid();
            default:
                return null;
        }
    }

    /**
     * Gives the outermost name of the chain through getAncestorHid; implicits, null and any other
     * non-Hid result give null.
     */
    static IHid getAncestorHidFrom(IHidObject hidObj) {
        IHid hid = getHidFrom(hidObj);
        return hid instanceof Hid ? ((Hid)hid).getAncestorHid() : null;

    }

    /**
     * True only for a select access whose parent name is the root of its chain, such as a select
     * directly on a simple name; non-select accesses and selects deeper in a chain give false.
     */
    static boolean isSimpleHidAccessWithSelects(IHidObject hidObject) {
        if (!isHidAccess(hidObject)) {
            return false;
        }
        HidAccess access = (HidAccess)hidObject;
        Hid parentHid = null;
        if (access.isSelect()) {
            parentHid = access.getParentHid();
        }
        return parentHid != null && parentHid.getParentAccess() == null;
    }

    /**
     * Marks the name and every name above it with the formal-part qualifier, and when asked also
     * clears the actual-part qualifier on each of them; non-hid input, including null, is ignored.
     */
    static void addFormalPartQualifierToHidAndOccurrence(IHid hid, boolean removeActualPart) {
        if (!isHid(hid)) {
            return;
        }
        for (Hid current = (Hid)hid; current != null; current = current.getParentHid()) {
            current.addQualifier(HidQualifierCache.FORMAL_PART_QUALIFIER);
            if (removeActualPart) {
                current.removeQualifier(HidQualifierCache.ACTUAL_PART_QUALIFIER);
            }
        }
    }

    /**
     * Zero qualifiers and non-hid input are skipped, so no qualifier change is made for them.
     */
    static void addQualifierToHid(IHid hid, long qualifiers) {
        if (isHid(hid) && qualifiers != 0L) {
            ((Hid)hid).addQualifier(qualifiers);
        }
    }

    /**
     * Returns the selects of an access with any select lists expanded into their items;
     * non-accesses give an immutable empty list.
     */
    static List<IHidObject> getSelects(IHidObject hidObject) {
        if (!isHidAccess(hidObject)) {
            return Collections.emptyList();
        }
        return flattenSelects(((HidAccess)hidObject).getSelectsContainer());
    }

    /**
     * Null entries are skipped; each other select contributes one or more items through
     * flattenSelect, in stored order.
     */
    static List<IHidObject> flattenSelects(ListContainer<IHidObject> selects) {
        if (selects == null || selects.isEmpty()) {
            return Collections.emptyList();
        }
        List<IHidObject> result = new ArrayList<>();
        for (IHidObject select : selects) {
            if (select == null) {
                continue;
            }
            result.addAll(flattenSelect(select));
        }
        return result;
    }

    /**
     * A select-list operator expands to a reversed copy of its right values, so stored values [c,
     * b, a] come back as [a, b, c]. Any other select is returned alone in an immutable singleton
     * list.
     */
    static List<IHidObject> flattenSelect(IHidObject select) {
        if (select instanceof HidOperator && ((HidOperator)select).isSelectList()) {
            ListContainer<IHidObject> rhValues = ((HidOperator)select).getRHValues();
            ArrayListContainer<IHidObject> result = new ArrayListContainer<>(rhValues.size());
            result.addAll(OptimizedUtils.listContainerToList(rhValues, false));
            // right hand values are stored last to first
            Collections.reverse(result);
            return result;
        }
        return Collections.singletonList(select);
    }

    /**
     * -1 stands for "no line" when the occurrence is null.
     */
    static int getLine(HidOccurrence hidOccurrence) {
        return hidOccurrence != null ? hidOccurrence.getLine() : -1;
    }

    /**
     * Operator occurrences start at their open boundary rather than their offset; a null
     * occurrence gives -1.
     */
    static int getStartOffset(HidOccurrence hidOccurrence) {
        if (hidOccurrence == null) {
            return -1;
        }
        return hidOccurrence instanceof HidOperatorOccurrence
                ? ((HidOperatorOccurrence)hidOccurrence).getOpenBoundary() : hidOccurrence.getOffset();
    }

    /**
     * Accesses report the offset of their parent name. Null nodes, accesses without a parent and
     * other kinds give -1.
     */
    static int getOffset(IHidObject hidObj) {
        if (hidObj == null) {
            return -1;
        }
        int offset = -1;
        switch (hidObj.getHidKind()) {
            case HID:
                offset = ((Hid)hidObj).getOffset();
                break;
            case ACCESS:
                HidAccess access = (HidAccess)hidObj;
                Hid parent = access.getParentHid();
                if (parent == null) {
                    return -1;
                }
                offset = parent.getOffset();
                break;
            case OPERATOR:
                offset = ((IHidOperator)hidObj).getOffset();
                break;
            default:
                return -1;
        }
        return offset;
    }

    /**
     * Same mapping as getOffset, but returning virtual offsets.
     */
    static int getVirtualOffset(IHidObject hidObj) {
        if (hidObj == null) {
            return -1;
        }
        int offset = -1;
        switch (hidObj.getHidKind()) {
            case HID:
                offset = ((Hid)hidObj).getVirtualOffset();
                break;
            case ACCESS:
                HidAccess access = (HidAccess)hidObj;
                Hid parent = access.getParentHid();
                if (parent == null) {
                    return -1;
                }
                offset = parent.getVirtualOffset();
                break;
            case OPERATOR:
                offset = ((IHidOperator)hidObj).getVirtualOffset();
                break;
            default:
                return -1;
        }
        return offset;
    }

    /**
     * Computes an end offset from a start. A name ends at start plus its name length, so start 10
     * with name "data" ends at 14; an access uses its parent name's length. An operator ignores
     * the start and takes the close boundary of an operator occurrence. Null input returns the
     * start unchanged, while missing names, non-operator occurrences and other kinds give -1.
     */
    static int getEndOffset(IHidObject hidObj, int startOffset, HidOccurrence hidOccurrence) {
        if (hidObj == null) {
            return startOffset;
        }
        String hidName;
        switch (hidObj.getHidKind()) {
            case HID:
                hidName = ((Hid)hidObj).getName();
                if (hidName == null) {
                    return -1;
                }
                return startOffset + hidName.length();
            case ACCESS:
                HidAccess access = (HidAccess)hidObj;
                Hid parent = access.getParentHid();
                if (parent == null) {
                    return -1;
                }
                hidName = parent.getName();
                if (hidName == null) {
                    return -1;
                }
                return startOffset + hidName.length();
            case OPERATOR:
                return hidOccurrence instanceof HidOperatorOccurrence
                        ? ((HidOperatorOccurrence)hidOccurrence).getCloseBoundary() : -1;
            default:
                return -1;
        }
    }

    /**
     * No null check is made, so a null node throws a NullPointerException; implicits and holders
     * give null.
     */
    static HidOccurrence getOccurrence(IHidObject hidObj) {
        switch (hidObj.getHidKind()) {
            case HID:
                return ((Hid)hidObj).getOccurrence();
            case ACCESS:
                return ((HidAccess)hidObj).getOccurrence();
            case OPERATOR:
                return ((HidOperator)hidObj).getOccurrence();
            default:
                return null;
        }
    }

   /**
     * Resolves unresolved simple hids as members of the caller, recursing into the operands of operators.
     *
     * @param objToResolve the hid object to resolve
     * @param caller the element in which names are looked up, can be null
     * @return the resolved hid object
     */
    static IHidObject resolveOperatorInContext(IHidObject objToResolve,
            ISContext context, IRfNamedElement caller, IHidBuilders builders) {

        // A name is replaced by a fresh hid from builders, with the name's occurrence, bound to
        // the found member, or left unbound when the lookup fails; this happens only when the name
        // is unbound, is a root without accesses, and a caller is given. Operators are modified in
        // place, and the same operator instance is returned. Other kinds come back unchanged.
        if (objToResolve == null) {
            return null;
        }
        switch (objToResolve.getHidKind()) {
            case HID:
                Hid hid = (Hid)objToResolve;
                Hid hidResolved = hid;
                IRfNamedElement elem;
                if (!isResolved(hid)
                        && caller != null
                        && hid.getParentAccess() == null
                        && !hid.hasAccesses()) {
                    // The member lookup uses the caller's declaration parser path when the caller
                    // has a declaration, and null otherwise.
                    String hidName = hid.getName();
                    elem = caller.semanticGetMember(hidName, hid,
                            caller.getDeclaration() != null ? caller.getDeclaration().getParserPath() : null,
                            caller, null, true, true, false);
                    if (elem != null) {
                        // A successful lookup is recorded as a reference in the caller's library,
                        // under the member's enclosing scope name, and in the caller's closest
                        // container, under the member's name.
                        IRfLibraryElement library = caller.getEnclosingLibrary();
                        if (library != null && elem.getEnclosingScope() != null) {
                            library.addReferenceInClosestContainer(
                                    elem.getEnclosingScope().getName(), caller);
                        }
                        caller.addReferenceToIdentifierNameInClosestContainer(elem
                                .getName());
                    }
                    // The rebuilt hid starts with no qualifiers of its own beyond those of the
                    // reused occurrence.
                    hidResolved = builders.buildHid(hidName, elem, hid.getOccurrence(), 0L);
                    return hidResolved;
                }
                return hidResolved;
            case OPERATOR:
                HidOperator operator = (HidOperator)objToResolve;
                IHidObject lhv = operator.getLHValue();
                lhv = resolveOperatorInContext(lhv, context, caller, builders);
                operator.setLHValue(lhv);
                ListContainer<IHidObject> rhvalues = operator.getRHValues();
                // Right values are resolved in their stored order and written back as a new
                // container, so the last-to-first layout is kept.
                List<IHidObject> pairList = new ArrayList<>();
                if (rhvalues != null) {
                    for (IHidObject hidObj : rhvalues) {
                        hidObj = resolveOperatorInContext(hidObj, context, caller, builders);
                        pairList.add(hidObj);
                    }
                }
                operator.setRHValues(OptimizedUtils.listContainerCreate(pairList, true));
                return objToResolve;
            default:
                return objToResolve;
        }
    }

    /**
     * Turns one member of an association list into a new association operator "key : actual" and
     * appends it to operatorsToTransform, returning false as soon as a builder gives null.
     * Positional members take their formal from context by currentIndex; named members take it by
     * key name. recoverMode also rebinds unbound formal names inside the original operators.
     */
    static boolean transformAssociation(final Hid assignPatternTree,
                                                IHidObject hidObject, int currentIndex,
                                                final ISContext context, IRfNamedElement caller, final HidOperatorOccurrence operatorOccs,
                                                final long pairQualifiers, boolean recoverMode, List<HidOperator> operatorsToTransform,
                                                IHidBuilders hidBuilder) {
        // The actual part is read once, before branching, and reused as the single right value of
        // every association built below.
        IHidObject actual = AssociationUtils.getActualPartRaw(hidObject, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
        boolean isPort = (pairQualifiers & HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER) != 0;
        boolean isPattern = (pairQualifiers & HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER) != 0;
        // Positional member: the formal comes from the context at currentIndex, which
        // transformAssignmentPattern has already turned into a source position.
        if (AssociationUtils.isOrdered(hidObject, HidQualifierCache.IS_ASSOCIATION_QUALIFIER)) {
            IRfNamedElement outerCorrespondent = context.calculateCorrespondentByPosition(currentIndex);
            long extendedQualifiers = 0;
            if (isPattern) {
                extendedQualifiers = HidQualifierCache.PATTERN_KEY_QUALIFIER | HidQualifierCache.FORMAL_PART_QUALIFIER;
            }
            HidOccurrence extendedOcc = null;
            HidOperatorOccurrence pairOccurrence = null;
            long midQualifiers = 0;
            HidOperator hdlPairOperator = null;
            // When the member is itself an association operator, its occurrence and qualifiers are
            // copied; otherwise the enclosing operator's occurrence and the given pairQualifiers
            // are used.
            if (isOperator(hidObject, HidQualifierCache.IS_ASSOCIATION_QUALIFIER)) {
                hdlPairOperator = (HidOperator)hidObject;
            }
            if (hdlPairOperator != null) {
                pairOccurrence = new HidOperatorOccurrence(hdlPairOperator.getOccurrence());
                midQualifiers = hdlPairOperator.getQualifiers();
                extendedOcc = new HidOccurrence(pairOccurrence.getOffset(), pairOccurrence.getVirtualOffset(),
                        pairOccurrence.getLine(), extendedQualifiers, null);
                // In recover mode, an unbound root formal name inside the original operator is
                // replaced by one bound to the positional correspondent.
                if (recoverMode) {
                    IHidObject lh = AssociationUtils.getFormalPartRaw(hidObject,
                            HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
                    IHid hdlExpr = lh instanceof IHid ? (IHid)lh : null;
                    if (hdlExpr != null && !isResolved(hdlExpr)
                            && hdlExpr.getParentHid() == null) {
                        Hid expr = hidBuilder.buildHid(hdlExpr.getName(), outerCorrespondent,
                                extendedOcc, extendedQualifiers);
                        hdlPairOperator.setLHValue(expr);
                    }
                }
            }
            else {
                // Without an operator member, the enclosing occurrence supplies both the key
                // occurrence and a fresh pair occurrence with copied boundaries.
                HidOperatorOccurrence opOccs = operatorOccs;
                extendedOcc = new HidOccurrence(opOccs.getOffset(), opOccs.getVirtualOffset(),
                        opOccs.getLine(), extendedQualifiers, null);
                midQualifiers = pairQualifiers;
                pairOccurrence = new HidOperatorOccurrence(opOccs.getOffset(), opOccs.getVirtualOffset(), opOccs.getLine(),
                        opOccs.getOpenBoundary(), opOccs.getOpenVirtualBoundary(), opOccs.getCloseBoundary(),
                        opOccs.getCloseVirtualBoundary(), midQualifiers, null);
            }
            // The key is a hidden name taken from the connected or unconnected implicit string,
            // depending on whether the member is an ordered unconnected one. For pattern values it
            // hangs under the pattern root.
            IHidObject left = makeAssociationSide(isPattern ? assignPatternTree : null, null, outerCorrespondent,
                    (AssociationUtils.isOrderedUnconnected(hidObject, HidQualifierCache.IS_ASSOCIATION_QUALIFIER)
                            ? IHidImplicitConstants.ImplicitType.IMPLICIT_UNCONNECTED_STRING
                            : IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING), hidBuilder,
                    extendedOcc, extendedQualifiers);
            // The actual is wrapped as the only right value, so every association built here has
            // one left key and one right value.
            List<IHidObject> rhValues = Collections.singletonList(actual);
            HidOperator addedOperator = hidBuilder.buildOperator(left, rhValues,
                    IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                    IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
                    pairOccurrence, midQualifiers);
            if (null == addedOperator) {
                return false;
            }
            operatorsToTransform.add(addedOperator);
        }
        else {
            /**
             * named association: the formal part is given explicitly
             */
            HidOperator namedPairOperator = (HidOperator)hidObject;
            // Named member: occurrence and qualifiers come from the member operator itself, and
            // the position defaults are overwritten further down by the formal name's own
            // occurrence.
            HidOperatorOccurrence opOccs = new HidOperatorOccurrence(namedPairOperator.getOccurrence());
            long midQualifiers = namedPairOperator.getQualifiers();
            int offset = opOccs.getOffset();
            int virtualOffset = opOccs.getVirtualOffset();
            int line = opOccs.getLine();
            IHidObject lh = AssociationUtils.getFormalPartRaw(namedPairOperator,
                    HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
            /**
             * [ member_identifier : expression {, member_identifier : expression} ]
             * member_identifier :: [ package_scope ] identifier | constant_expression
             */
            boolean isStructAPC = context.isStruct();
            // Pattern keys given as an OR of choices produce one association per choice. A named
            // choice looks up its correspondent by name; any other choice takes position 0. Each
            // choice is run through this method again with a context that always answers that
            // correspondent, index -1 and recovery off. Choices without a correspondent produce no
            // entry.
            if (isPattern && isOperator(lh) && ((IHidOperator)lh).isChoicesOR()) {
                for (IHidObject pairChoice : ((IHidOperator)lh).getRHValues()) {
                    IRfNamedElement choiceOuterCorrespondent = null;
                    if (isHid(pairChoice)) {
                        choiceOuterCorrespondent = context
                                .calculateCorrespondentByName(((Hid)pairChoice).getName(), lh, caller);
                    }
                    else {
                        choiceOuterCorrespondent = context
                                .calculateCorrespondentByPosition(0);
                    }
                    if (choiceOuterCorrespondent != null) {
                        final IRfNamedElement choiceOuterCorrespondentCapture1 = choiceOuterCorrespondent;
                        final IRfNamedElement choiceOuterCorrespondentCapture2 = choiceOuterCorrespondent;
                        ISContext choiceContext = new ISContext() {
                            @Override
                            public IRfNamedElement calculateCorrespondentByPosition(int anyIndex) {
                                return choiceOuterCorrespondentCapture1;
                            }

                            @Override
                            public IRfNamedElement calculateCorrespondentByName(String anyName, IHidObject formalDecl,
                                    IRfNamedElement anyCaller) {
                                return choiceOuterCorrespondentCapture2;
                            }
                        };
                        HidOperator operatorPair = hidBuilder.buildOperator(pairChoice, Collections.singletonList(actual),
                                IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
                                opOccs, midQualifiers);
                        if (!transformAssociation(assignPatternTree, operatorPair, -1, choiceContext, caller,
                                opOccs, midQualifiers, false, operatorsToTransform, hidBuilder)) {
                            return false;
                        }
                    }
                }
                return true;
            }
            // Formals that are neither names nor ID implicits are not keyed by name. Pattern
            // operators are resolved and wrapped in a new association, while port accesses and
            // everything else keep the original operator unchanged.
            if (!(isHid(lh) || (isHidImplicit(lh) && ((IHidImplicit)lh).isID()))) {
                if (isPattern && (lh instanceof IHidOperator)) {
                    IHidObject leftSide = resolveOperatorInContext((HidOperator)lh, context, caller,
                            hidBuilder);
                    if (recoverMode) {
                        namedPairOperator.setLHValue(leftSide);
                    }
                    HidOperator addedOperator = hidBuilder.buildOperator(leftSide, Collections.singletonList(actual),
                            IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                            IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
                            opOccs, midQualifiers);
                    if (null == addedOperator) {
                        return false;
                    }
                    operatorsToTransform.add(addedOperator);
                    return true;
                }
                else if ((isPort) && (isHidAccess(lh))) {
                    //when associating a port expression with association operator full form
                    operatorsToTransform.add(namedPairOperator);
                    return true;
                }
                else {
                    // do not change operator
                    operatorsToTransform.add(namedPairOperator);
                    return true;
                }
            }
            // The position defaults are replaced by the formal name's own occurrence when it has
            // one.
            HidOccurrence exoccs = ((IHid)lh).getOccurrence();
            if (exoccs != null) {
                offset = exoccs.getOffset();
                virtualOffset = exoccs.getVirtualOffset();
                line = exoccs.getLine();
            }

            String key = ((IHid)lh).getName();
            IRfNamedElement outerCorrespondent = null;
            // Outside a struct context, a pattern key is looked up as a member of the caller: a
            // name with a bound parent access gives its element, and a root name is searched in
            // the caller; otherwise no correspondent is found. All other members ask the context
            // by name.
            if (isPattern && !isStructAPC) {
                IRfNamedElement structTypeSuspicious = null;
                if (isHid(lh)) {
                    Hid hid = (Hid)lh;
                    if (hid.getParentAccess() != null
                            && (isResolved(lh))) {
                        structTypeSuspicious = hid.getElement();
                    }
                    else if (hid.getParentAccess() == null && caller != null) {
                        structTypeSuspicious = caller.semanticGetMember(key, (Hid)lh,
                                caller.getDeclaration() != null ? caller.getDeclaration().getParserPath() : null,
                                caller, null, true, true, false);
                    }
                }
                outerCorrespondent = structTypeSuspicious;
            }
            else {
                outerCorrespondent = context.calculateCorrespondentByName(key, lh, caller);
            }

            // Only struct patterns mark the key with the pattern-key and formal-part qualifiers.
            long extendedQualifiers = isStructAPC
                    ? HidQualifierCache.PATTERN_KEY_QUALIFIER | HidQualifierCache.FORMAL_PART_QUALIFIER : 0L;
            HidOccurrence correspondentOccurrence = new HidOccurrence(offset, virtualOffset, line,
                    extendedQualifiers, null);
            if (recoverMode) {
                IHid formalKey = (IHid)lh;
                // In recover mode, an unbound formal is rebuilt with the correspondent when it is
                // a root name, or when a correspondent was found and the formal hangs from a
                // kind-2 access. A rebuilt root bound to an element registers the same library and
                // container references as resolveOperatorInContext.
                if (!isResolved(formalKey)
                        && (formalKey.getParentHid() == null
                        || ((outerCorrespondent != null &&
                        isHid(formalKey) &&
                        ((Hid)formalKey).getParentAccess().getAccessKind() == 2)))
                ) {
                    IHid key2 = hidBuilder.buildHid(formalKey.getName(), outerCorrespondent,
                            correspondentOccurrence, extendedQualifiers);
                    namedPairOperator.setLHValue(key2);
                    IRfNamedElement pairToRegisterInContainerCache = key2.getElement();
                    if (pairToRegisterInContainerCache != null && caller != null
                            && key2.getParentHid() == null) {
                        IRfLibraryElement library = caller.getEnclosingLibrary();
                        if (library != null && pairToRegisterInContainerCache.getEnclosingScope() != null) {
                            library.addReferenceInClosestContainer(
                                    pairToRegisterInContainerCache.getEnclosingScope().getName(), caller);
                        }
                        caller.addReferenceToIdentifierNameInClosestContainer(pairToRegisterInContainerCache.getName());
                    }
                }
            }
            // The key is either the formal copied upward, for qualified names, or a fresh hidden
            // name. The struct pattern root becomes the parent only in a struct context.
            IHidObject left = makeAssociationSide(isStructAPC ? assignPatternTree : null, isHid(lh) ? (Hid)lh : null,
                    outerCorrespondent, key, hidBuilder, correspondentOccurrence, extendedQualifiers);
            HidOperator pair = hidBuilder.buildOperator(left, Collections.singletonList(actual),
                    IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                    IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
                    opOccs, midQualifiers);
            if (null == pair) {
                return false;
            }
            operatorsToTransform.add(pair);
        }
        return true;
    }

    /**
     * Builds an association for an implicit connection. The formal side, named value, is bound to
     * the context's correspondent for value; the actual side, with the same name, is bound to the
     * context's implicit connection value. Both sides take operatorOccs positions and no extra
     * qualifiers. With recoverMode and a pair, an unbound root formal in pair is rebound as well.
     * Returns false when a side or the operator cannot be built.
     */
    static boolean transformImplicitAssociation(HidOperator pair, String value,
                                                       ISContext context, HidOperatorOccurrence operatorOccs, long pairQualifiers, boolean recoverMode,
                                                       List<HidOperator> operatorsToTransform, IHidBuilders hidBuilder) {
        IRfNamedElement implicitConnectionValue = context.getImplicitConnectionValue();
        HidOperatorOccurrence operatorOccsCopy = operatorOccs;
        IHidObject anonymous = makeAssociationSide(null, null, implicitConnectionValue, value, hidBuilder,
                new HidOccurrence(operatorOccsCopy.getOffset(), operatorOccsCopy.getVirtualOffset(),
                        operatorOccsCopy.getLine(), 0, null),
                0);
        if (null == anonymous) {
            return false;
        }
        // The correspondent is looked up by value alone, without a formal declaration or a caller.
        IRfNamedElement elem = context.calculateCorrespondentByName(value, null, null);
        HidOccurrence exoccs = new HidOccurrence(operatorOccsCopy.getOffset(), operatorOccsCopy.getVirtualOffset(),
                operatorOccsCopy.getLine(), 0, null);
        if (recoverMode && pair != null) {
            IHidObject lh = AssociationUtils.getFormalPartRaw(pair, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
            IHid formalKey = !isHid(lh) && !isHidImplicit(lh) ? null : (IHid)lh;
            if (formalKey != null && !isResolved(formalKey)
                    && formalKey.getParentHid() == null) {
                Hid key2 = hidBuilder.buildHid(formalKey.getName(), elem, exoccs, 0);
                pair.setLHValue(key2);
            }
        }
        IHidObject left = makeAssociationSide(null, null, elem, value, hidBuilder, exoccs, 0);
        if (left == null) {
            return false;
        }
        long q = pairQualifiers;
        HidOperator operator = hidBuilder.buildOperator(left, Collections.singletonList(anonymous),
                IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
                new HidOperatorOccurrence(operatorOccs), q);
        if (null == operator) {
            return false;
        }
        operatorsToTransform.add(operator);
        return true;
    }

    /**
     * Replaces the initial operator with one that has the associations as its right hand side members.
     *
     * @return the transformed operator, or the given operator if it cannot be transformed
     */
    static HidOperator transformAssignmentPattern(HidOperator operator,
            ISContext context, IRfNamedElement caller, boolean recoverMode,
            IHidBuilders builders) {
        // A missing operator, context or builders leaves the operator untouched, and so do a
        // missing right-value list and the replication and empty-pattern forms below.
        if (operator == null || context == null || builders == null) {
            return operator;
        }
        List<HidOperator> newRHSMembers = null;
        ListContainer<IHidObject> memberAssociationList = operator.getRHValues();
        if (memberAssociationList == null) {
            return operator;
        }
        int nof = memberAssociationList.size();
        newRHSMembers = new ArrayList<HidOperator>(nof);
        // With more than two right values, a concatenation-replication implicit at index nof - 2
        // marks a replication form, which is not split into associations.
        if (nof > 2) {
            IHidObject replicationOperator = memberAssociationList.get(nof - 2);
            if (isHidImplicit(replicationOperator) && ((HidImplicit)replicationOperator).isConcatenationReplication()) {
                //concatenation replication!!! n1{expr, expr}
                return operator;
            }
        }
        // A single empty-type implicit is an empty pattern and is returned as it is.
        if (nof == 1) {
            IHidObject replicationOperator = memberAssociationList.get(0);
            if (isHidImplicit(replicationOperator) && ((HidImplicit)replicationOperator).isEmptyType()) {
                // '{}, '{},
                return operator;
            }
        }
        Hid assignmentPatternSubject = context.getAssignPatternLHSideHid();
        // Right values are stored last to first, so index i maps to source position nof - i - 1:
        // with three members, i = 0 becomes position 2. A failing member returns the original
        // operator, although recover-mode rebinding already done on earlier members stays.
        for (int i = 0; i < nof; i++) {
            IHidObject obj = memberAssociationList.get(i);
            if (!transformAssociation(assignmentPatternSubject, obj, nof - i - 1, context, caller,
                    operator.getOccurrence(), HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER, recoverMode, newRHSMembers,
                    builders)) {
                return operator;
            }
        }
        // The replacement keeps the original left value, type, kind, text and qualifiers, copies
        // the occurrence, and takes a copy of the collected associations, in stored order, as
        // right values.
        return builders.buildOperator(operator.getLHValue(), new ArrayList<>(newRHSMembers),
                operator.getOperatorType(), operator.getOperatorKind(), operator.getOperatorText(),
                new HidOperatorOccurrence(operator.getOccurrence()), operator.getQualifiers());
    }

    /**
     * Builds the hidden left key of an association. A qualified key is copied upward and marked
     * HIDDEN when its parent access is not of kind 4 and is not of kind 2 while a correspondent
     * exists. Otherwise a fresh hid named keyLiteral, bound to secondaryScope, receives the given
     * qualifiers plus HIDDEN. Kind-4 accesses and HIDDEN names are what isInvisibleAccess hides
     * from text.
     */
    static IHidObject makeAssociationSide(Hid intermediaryTreeRoot, Hid hidKey,
            IRfNamedElement secondaryScope, String keyLiteral, IHidBuilders builders,
            HidOccurrence correspondentOccs, long correspondentQualifiers) {
        IHidObject result = null;
        if (hidKey != null && hidKey.getParentAccess() != null
            && hidKey.getParentAccess().getAccessKind() != 4
            && (secondaryScope == null || hidKey.getParentAccess().getAccessKind() != 2)
           ) {
            Hid keyCopy = hidKey.upwardsCopy(true);
            addQualifierToHid(keyCopy, HidQualifierCache.HIDDEN);
            Hid key1 = keyCopy.getAncestorHid();
            // The outermost name of the copied chain is either hung under the pattern root through
            // a kind-4 access or has its parent access cleared.
            if (intermediaryTreeRoot != null) {
                builders.buildAccess(intermediaryTreeRoot, key1, 4);
            }
            else {
                key1.parentAccess = null; // detaches the ancestor from its parent access
            }
            result = keyCopy;
        }
        else {
            // only use a simple name registration
            Hid key = builders.buildHid(keyLiteral, secondaryScope, correspondentOccs,
                    correspondentQualifiers
                            | HidQualifierCache.HIDDEN);
            // A fresh key hangs under the pattern root only when no correspondent is known, or
            // when the correspondent is a field other than the root's own resolved element; both
            // branches return the key itself.
            if (intermediaryTreeRoot != null && (secondaryScope == null
                    || secondaryScope instanceof IRfFieldElement
                    && getResolvedElement(intermediaryTreeRoot) != secondaryScope)) {
                builders.buildAccess(intermediaryTreeRoot, key, 4);
                result = key;
            }
            else {
                result = key;
            }
        }
        return result;
    }

    /**
     * Creates an Hid which is pseudo-AST based.
     * <p>
     * Use with caution as this will create an Hid which is not "actual".
     *
     * @param name Hid name.
     * @param secondaryScope can be null
     * @param occurrence occurrence
     * @param qualifiers new qualifiers added
     * @return Hid object newly created.
     */
    static Hid makeStandInHid(String name, IRfNamedElement secondaryScope, HidOccurrence occurrence,
            long qualifiers) {
        StandInHid standInHid = StandInHid.create(name, null, secondaryScope, occurrence);
        standInHid.addQualifier(qualifiers);
        return standInHid;
    }

    /**
     * Creates a HidAccess which is pseudo-AST based.
     * <p>
     * Use with caution as this will create a HidAccess which is not "actual".
     *
     * @param parentHid Parent Hid.
     * @param sibling Sibling Hid.
     * @param accessKind Access kind.
     * @return HidAccess object newly created.
     */
    static HidAccess makeStandInAccess(Hid parentHid, Hid sibling, int accessKind) {
        // The access has no type arguments and no associated type; it is attached under parentHid,
        // and sibling is attached under it, so parentHid must be non-null.
        StandInHidAccess access = new StandInHidAccess(accessKind, null, null);
        parentHid.addAccess(access);
        access.addHid(sibling);
        return access;
    }

    /**
     * Creates an Operator which is pseudo-AST based.
     * <p>
     * Use with caution as this will create an Operator which is not "actual".
     *
     * @param lhValue Left-hand side value.
     * @param rhValue Right-hand side values.
     * @param operatorType Operator type.
     * @param operatorKind Operator kind.
     * @param operatorText Operator text.
     * @param rangeOccurrence Operator occurrence.
     * @param qualifiers Operator qualifiers.
     * @return Operator object newly created.
     */
    static HidOperator makeStandInOperator(IHidObject lhValue, List<IHidObject> rhValue, int operatorType,
            IHidOperatorConstants.OperatorKind operatorKind, String operatorText, HidOperatorOccurrence rangeOccurrence,
            long qualifiers) {
        // Null operands give null rather than an operator. The right values are added in list
        // order, the language is UNKNOWN, and rangeOccurrence must be non-null.
        if (lhValue == null || rhValue == null) {
            return null;
        }
        StandInOperator standInOperator = StandInOperator.create(operatorType, operatorKind, operatorText,
                rangeOccurrence, LanguageKind.UNKNOWN);
        standInOperator.addLHValue(lhValue);
        for (IHidObject value : rhValue) {
            standInOperator.addRHValue(value);
        }
        standInOperator.addQualifier(qualifiers);
        return standInOperator;
    }

    /**
     * Creates an Implicit which is pseudo-AST based.
     *
     * Use with caution as this will create an Implicit which is not "actual".
     * @return Implicit object newly created.
     */
    static HidImplicit makeStandInImplicit(String name, int implicitType) {
        // A null name gives null instead of an implicit.
        if (name == null) {
            return null;
        }
        return new StandInHidImplicit(name, implicitType);
    }

    /**
     * Reports a null-pointer access for a name, or for an access's parent name, that hangs from a
     * parent access, logging that access through the guardian. Root names and package-scope
     * accesses (kind 2) are not reported.
     */
    static void performNullCheck(IHidObject hidObject, IHidEvaluationGuardian guardian) {
        Hid hid = null;
        if (isHidAccess(hidObject)) {
            hid = ((HidAccess)hidObject).getParentHid();
        }
        else if (isHid(hidObject)) {
            hid = (Hid)hidObject;
        }
        if (hid == null) {
            return;
        }
        HidAccess parentAccess = hid.getParentAccess();
        if (parentAccess == null) {
            return;
        }
        int accessKind = parentAccess.getAccessKind();
        if (accessKind == 2) {
            return;
        }
        try {
            // hides the trailing access separator while the access is printed
            parentAccess.setAccessKind(Integer.MIN_VALUE);
            guardian.logError(new StringBuilder("Null pointer access ('").append(parentAccess).append("' is null)!")
                    .toString());
        }
        finally {
            // The finally block restores the real kind even if logging throws, so the tree is left
            // as it was found.
            parentAccess.setAccessKind(accessKind);
        }
    }

    /**
     * Finds a type parameter behind a name or access. A name bound to a type-parameter field
     * returns that field. Otherwise each access from the nearest one upward is checked for a
     * type-parameter associated type: the first match wins, and reaching the root gives null. Each
     * access in the chain must have a parent name.
     */
    static IRfFieldElement getUnresolvedTypeParameter(IHidObject hidObject) {
        if (hidObject == null || (hidObject.getHidKind() != IHidObject.HidKind.HID
                && hidObject.getHidKind() != IHidObject.HidKind.ACCESS)) {
            return null;
        }
        HidAccess parentAccess;
        if (hidObject.getHidKind() == IHidObject.HidKind.HID) {
            Hid hid = (Hid)hidObject;
            if (hid.getElement() instanceof IRfFieldElement && ((IRfFieldElement)hid.getElement()).isTypeParameter()) {
                return (IRfFieldElement)hid.getElement();
            }
            if (hid.getParentAccess() == null) {
                return null;
            }
            parentAccess = hid.getParentAccess();
        }
        else {
            parentAccess = (HidAccess)hidObject;
        }
        do {
            if (parentAccess.getAssociatedType() instanceof IRfFieldElement
                    && ((IRfFieldElement)parentAccess.getAssociatedType()).isTypeParameter()) {
                return (IRfFieldElement)parentAccess.getAssociatedType();
            }
            parentAccess = parentAccess.getParentHid().getParentAccess();
        } while (parentAccess != null);
        return null;
    }

    /**
     * Counts the names from the given one up to the root, inclusive, and relativizes path by that
     * count; for c in a.b.c the depth is 3. Accesses start from their parent name, and other kinds
     * give null.
     */
    static ElementPath getElementPathForHid(IHidObject hidObject, ElementPath path) {
        Hid parentHid;
        if (hidObject instanceof HidAccess) {
            parentHid = ((HidAccess)hidObject).getParentHid();
        }
        else if (hidObject instanceof Hid) {
            parentHid = (Hid)hidObject;
        }
        else {
            return null;
        }
        int depth = 0;
        do {
            depth++;
            parentHid = parentHid.getParentHid();
        } while (parentHid != null);
        return ElementPath.relativize(path, depth);
    }

    /**
     * Hid that is not tied to parsed source text, built by makeStandInHid. Its constructor drops
     * virtualOffset and reparseInfo; the private subclasses store only those of the two that
     * differ from -1 and default_RI, each overriding the matching getter.
     */
    class StandInHid extends Hid {
        private static final long serialVersionUID = 1L;

        public static StandInHid create(String name, IRfNamedElement constraint,
                IRfNamedElement secondaryScope, HidOccurrence occurrence) {
            StandInHid result = null;
            // Four variants follow from two tests: whether the virtual offset is -1 and whether
            // the reparse info is default_RI. An occurrence with a virtual offset and default
            // reparse info yields StandInHid_VO___.
            if (occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI) {
                result = new StandInHid(name, constraint, occurrence.getOffset(), occurrence.getVirtualOffset(),
                        occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo());
            }
            else if (occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() == default_RI) {
                result = new StandInHid_VO___(name, constraint, occurrence.getOffset(), occurrence.getVirtualOffset(),
                        occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo());
            }
            else if (occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() != default_RI) {
                result = new StandInHid____RI(name, constraint, occurrence.getOffset(), occurrence.getVirtualOffset(),
                        occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo());
            }
            else {
                result = new StandInHid_VO_RI(name, constraint, occurrence.getOffset(), occurrence.getVirtualOffset(),
                        occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo());
            }
            // The element is set directly from secondaryScope, so the hid is bound without any
            // lookup, while constraint is passed on to the Hid constructor.
            result.element = secondaryScope;
            return result;
        }

        /**
         * Gets the virtual offset field from StandInHid_VO___ and adds the reparse info, so it
         * keeps both values.
         */
        private static class StandInHid_VO_RI extends StandInHid_VO___ {
            private static final long serialVersionUID = 1L;
            private IReparseInfo reparseInfo;

            @Override
            public IReparseInfo getReparseInfo() {
                return reparseInfo;
            }

            public StandInHid_VO_RI(String name, IRfNamedElement constraint, int offset, int virtualOffset,
                    int line, long qualifiers, IReparseInfo reparseInfo) {
                super(name, constraint, offset, virtualOffset, line, qualifiers, reparseInfo);
                this.reparseInfo = reparseInfo;
            }
        }

        private static class StandInHid_VO___  extends StandInHid {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }
            public StandInHid_VO___(String name, IRfNamedElement constraint, int offset, int virtualOffset,
                    int line, long qualifiers, IReparseInfo reparseInfo) {
                super(name, constraint, offset, virtualOffset, line, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;
            }
        }


        private static class StandInHid____RI extends StandInHid {
            private static final long serialVersionUID = 1L;
            private IReparseInfo reparseInfo;

            public StandInHid____RI(String name, IRfNamedElement constraint,
                    int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
                super(name, constraint, offset, virtualOffset, line, qualifiers, reparseInfo);
                this.reparseInfo = reparseInfo;
            }
            @Override
            public IReparseInfo getReparseInfo() {
                return reparseInfo;
            }
        }

        /**
         * Private, so instances come only from create. Offset, line and qualifiers reach Hid,
         * while virtualOffset and reparseInfo are kept only by the subclasses.
         */
        private StandInHid(String name, IRfNamedElement constraint, int offset, int virtualOffset,
                int line, long qualifiers, IReparseInfo reparseInfo) {
            super(name, constraint, offset, line, qualifiers);
        }

        /**
         * Copies go through create with this hid's occurrence, so the copy gets the same variant.
         * The element is kept only for upward copies, and the qualifiers are taken over from this
         * hid.
         */
        @Override
        public StandInHid shallowCopy(boolean upward) {
            StandInHid copy = StandInHid.create(name, secondaryScope, upward ? element : null, this.getOccurrence());
            copy.qualifierSet = qualifierSet;
            return copy;
        }

        /**
         * Deep copy: a shallow copy without element, plus deep copies of each access below it and,
         * through them, of every name beneath.
         */
        @Override
        public StandInHid deepCopy() {
            StandInHid copy = shallowCopy(false);
            if (hasAccesses()) {
                for (HidAccess access : getAccesses()) {
                    copy.addAccess(access.deepCopy());
                }
                return copy;
            }
            return copy;
        }

        /**
         * Copies this hid, and the parent access copies itself and the rest of the chain upward,
         * each copied level linked only to the copy below it, so siblings of the original path are
         * not copied. With upward set, elements are kept.
         */
        @Override
        public StandInHid upwardsCopy(boolean upward) {
            StandInHid copy = shallowCopy(upward);
            if (parentAccess != null) {
                copy.parentAccess = parentAccess.upwardsCopy(upward);
                copy.parentAccess.addHid(copy);
            }
            return copy;
        }
    }

    /**
     * Access node not tied to source text. It reports an UNKNOWN language kind, so its selects
     * print with square brackets unless the caller forces VHDL.
     */
    class StandInHidAccess extends HidAccess {
        public StandInHidAccess(int accessKind, List<IHidObject> accessTypeArgs,
                IRfNamedElement associatedType) {
            super(accessKind, accessTypeArgs);
            this.associatedType = associatedType;
        }

        private static final long serialVersionUID = 1L;

        /**
         * Deep copy takes the selects into a new list and deep copies each child name, but leaves
         * the associated type null.
         */
        @Override
        public final StandInHidAccess deepCopy() {
            StandInHidAccess copy = new StandInHidAccess(accessKind,
                    OptimizedUtils.listContainerToList(selectsContainer, true), null);
            if (!isHidObjectsEmpty()) {
                for (Hid hidObject : hidsContainer) {
                    Hid childCopy = hidObject.deepCopy();
                    copy.addHid(childCopy);
                }
                return copy;
            }
            return copy;
        }

        /**
         * Upward copy that mirrors StandInHid.upwardsCopy: the associated type is kept only when
         * upward is set, and the parent name is copied upward with this copy attached under it.
         */
        @Override
        public StandInHidAccess upwardsCopy(boolean upward) {
            StandInHidAccess copy = new StandInHidAccess(accessKind,
                    OptimizedUtils.listContainerToList(selectsContainer, true), null);
            if (upward) {
                copy.associatedType = associatedType;
            }
            if (parentHid != null) {
                copy.parentHid = parentHid.upwardsCopy(upward);
                copy.parentHid.addAccess(copy);
            }
            return copy;
        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.UNKNOWN;
        }
    }

    /**
     * Standard representation of a hid which is not bound with an actual token range (offsets)
     *
     */
    class StandInHidImplicit extends HidImplicit {
        private static final long serialVersionUID = 1L;

        public StandInHidImplicit(String name, int implicitType) {
            super(name, implicitType);
        }
    }

    /**
     * Operator not tied to source text. The constructor passes only offset, line, boundaries and
     * qualifiers on to HidOperator. Virtual offset, open and close virtual boundaries and reparse
     * info live in the private subclasses; each adds one field and overrides one getter, and
     * longer names extend shorter ones.
     */
    class StandInOperator extends HidOperator {

        /**
         * Set by create, which falls back to UNKNOWN for null, and returned by getLanguageKind.
         */
        private LanguageKind languageKind;
        private static final long serialVersionUID = 1L;

        public static StandInOperator create(int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
                String operatorText, HidOperatorOccurrence operatorOccurrence, LanguageKind languageKind) {
            StandInOperator result = null;
            // Sixteen branches cover every combination of four tests: virtual offset -1, reparse
            // info default_RI, open virtual boundary -1 and close virtual boundary -1. The class
            // name spells out which values are stored (VO, RI, OV, CV). A virtual offset of 5 with
            // default reparse info, open virtual -1 and close virtual 9 selects
            // StandInOperator_VO_______CV.
            if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() != -1) {
                result = new StandInOperator__________CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() != -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator_______OV___(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() != -1
                            && operatorOccurrence.getCloseVirtualBoundary() != -1) {
                result = new StandInOperator_______OV_CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() != default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator____RI______(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() != default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() != -1) {
                result = new StandInOperator____RI____CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() != default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() != -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator____RI_OV___(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() == -1
                    && operatorOccurrence.getReparseInfo() != default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() != -1
                            && operatorOccurrence.getCloseVirtualBoundary() != -1) {
                result = new StandInOperator____RI_OV_CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() != -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator_VO_________(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() != -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() != -1) {
                result = new StandInOperator_VO_______CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() != -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() != -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator_VO____OV___(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() != -1
                    && operatorOccurrence.getReparseInfo() == default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() != -1
                            && operatorOccurrence.getCloseVirtualBoundary() != -1) {
                result = new StandInOperator_VO____OV_CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() != -1
                    && operatorOccurrence.getReparseInfo() != default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator_VO_RI______(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() != -1
                    && operatorOccurrence.getReparseInfo() != default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() == -1
                            && operatorOccurrence.getCloseVirtualBoundary() != -1) {
                result = new StandInOperator_VO_RI____CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else if (operatorOccurrence.getVirtualOffset() != -1
                    && operatorOccurrence.getReparseInfo() != default_RI
                            && operatorOccurrence.getOpenVirtualBoundary() != -1
                            && operatorOccurrence.getCloseVirtualBoundary() == -1) {
                result = new StandInOperator_VO_RI_OV___(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            else {
                // The remaining case has all four values set and uses the class that stores every
                // one of them.
                result = new StandInOperator_VO_RI_OV_CV(operatorType, operatorKind, operatorText, operatorOccurrence.getOffset(),
                        operatorOccurrence.getVirtualOffset(), operatorOccurrence.getLine(),
                        operatorOccurrence.getOpenBoundary(), operatorOccurrence.getOpenVirtualBoundary(),
                        operatorOccurrence.getCloseBoundary(), operatorOccurrence.getCloseVirtualBoundary(),
                        operatorOccurrence.getQualifiers(), operatorOccurrence.getReparseInfo());
            }
            result.languageKind = languageKind != null ? languageKind : LanguageKind.UNKNOWN;
            return result;
        }

        /**
         * Stores the virtual offset on top of StandInOperator____RI_OV_CV, which adds reparse info
         * to StandInOperator_______OV_CV, which adds the open virtual boundary to
         * StandInOperator__________CV; together they hold all four values.
         */
        private static class StandInOperator_VO_RI_OV_CV extends StandInOperator____RI_OV_CV {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO_RI_OV_CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;

            }
        }

        /**
         * Virtual offset here, with reparse info and open virtual boundary from its parents; the
         * close virtual boundary is left to the base.
         */
        private static class StandInOperator_VO_RI_OV___ extends StandInOperator____RI_OV___ {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO_RI_OV___(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;

            }
        }

        /**
         * Virtual offset here, with reparse info and close virtual boundary from its parents.
         */
        private static class StandInOperator_VO_RI____CV extends StandInOperator____RI____CV {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO_RI____CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;

            }
        }

        /**
         * Virtual offset here, plus reparse info from StandInOperator____RI______.
         */
        private static class StandInOperator_VO_RI______ extends StandInOperator____RI______ {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO_RI______(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;

            }
        }

        /**
         * Virtual offset here, with open and close virtual boundaries from its parents; reparse
         * info is left to the base.
         */
        private static class StandInOperator_VO____OV_CV extends StandInOperator_______OV_CV {

            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO____OV_CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;
            }
        }

        /**
         * Virtual offset here, plus the open virtual boundary from StandInOperator_______OV___.
         */
        private static class StandInOperator_VO____OV___ extends StandInOperator_______OV___ {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO____OV___(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;
            }
        }

        /**
         * Virtual offset here, plus the close virtual boundary from StandInOperator__________CV.
         */
        private static class StandInOperator_VO_______CV extends StandInOperator__________CV {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO_______CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
                    String operatorText, int offset, int virtualOffset, int line, int openBoundary,
                    int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
                        openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;
            }
        }

        /**
         * Stores only the virtual offset; every other position value is left to the base.
         */
        private static class StandInOperator_VO_________ extends StandInOperator {
            private static final long serialVersionUID = 1L;

            private int virtualOffset;
            @Override
            public int getVirtualOffset() {
                return virtualOffset;
            }

            public StandInOperator_VO_________(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.virtualOffset = virtualOffset;
            }
        }

        /**
         * Reparse info here, with open and close virtual boundaries from
         * StandInOperator_______OV_CV.
         */
        private static class StandInOperator____RI_OV_CV extends StandInOperator_______OV_CV {
            private static final long serialVersionUID = 1L;

            private IReparseInfo reparseInfo;
            @Override
            public IReparseInfo getReparseInfo() {
                return reparseInfo;
            }

            public StandInOperator____RI_OV_CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.reparseInfo = reparseInfo;
            }
        }

        /**
         * Reparse info here, plus the open virtual boundary from StandInOperator_______OV___.
         */
        private static class StandInOperator____RI_OV___ extends StandInOperator_______OV___ {
            private static final long serialVersionUID = 1L;

            private IReparseInfo reparseInfo;
            @Override
            public IReparseInfo getReparseInfo() {
                return reparseInfo;
            }

            public StandInOperator____RI_OV___(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.reparseInfo = reparseInfo;
            }
        }

        /**
         * Reparse info here, plus the close virtual boundary from StandInOperator__________CV.
         */
        private static class StandInOperator____RI____CV extends StandInOperator__________CV {
            private static final long serialVersionUID = 1L;

            private IReparseInfo reparseInfo;
            @Override
            public IReparseInfo getReparseInfo() {
                return reparseInfo;
            }

            public StandInOperator____RI____CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
                    String operatorText, int offset, int virtualOffset, int line, int openBoundary,
                    int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
                        openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.reparseInfo = reparseInfo;
            }
        }

        /**
         * Stores only the reparse info; the offsets and boundaries are left to the base.
         */
        private static class StandInOperator____RI______ extends StandInOperator {
            private static final long serialVersionUID = 1L;

            private IReparseInfo reparseInfo;
            @Override
            public IReparseInfo getReparseInfo() {
                return reparseInfo;
            }

            public StandInOperator____RI______(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.reparseInfo = reparseInfo;
            }
        }

        /**
         * Adds the open virtual boundary to the close virtual boundary field of
         * StandInOperator__________CV.
         */
        private static class StandInOperator_______OV_CV extends StandInOperator__________CV {
            private static final long serialVersionUID = 1L;

            private int openVirtualBoundary;
            @Override
            public int getOpenVirtualBoundary() {
                return openVirtualBoundary;
            }

            public StandInOperator_______OV_CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
                    String operatorText, int offset, int virtualOffset, int line, int openBoundary,
                    int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary,
                        openVirtualBoundary, closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.openVirtualBoundary = openVirtualBoundary;
            }
        }

        /**
         * Stores only the open virtual boundary.
         */
        private static class StandInOperator_______OV___ extends StandInOperator {
            private static final long serialVersionUID = 1L;

            private int openVirtualBoundary;
            @Override
            public int getOpenVirtualBoundary() {
                return openVirtualBoundary;
            }

            public StandInOperator_______OV___(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.openVirtualBoundary = openVirtualBoundary;
            }
        }

        /**
         * Stores only the close virtual boundary; every class with CV in its name reaches this
         * field through inheritance.
         */
        private static class StandInOperator__________CV extends StandInOperator {
            private static final long serialVersionUID = 1L;

            private int closeVirtualBoundary;
            @Override
            public int getCloseVirtualBoundary() {
                return closeVirtualBoundary;
            }

            public StandInOperator__________CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
                super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
                        closeBoundary, closeVirtualBoundary, qualifiers, reparseInfo);
                this.closeVirtualBoundary = closeVirtualBoundary;
            }
        }

        /**
         * Private, so instances come only from create. Virtual offset, both virtual boundaries and
         * reparse info are not passed to HidOperator and are kept only by the subclasses.
         */
        private StandInOperator(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                    int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
                    int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
            super(operatorType, operatorKind, operatorText, offset,
                    line, openBoundary, closeBoundary,
                    qualifiers);
        }

        @Override
        public int getUsageIndex() {
            return -1;
        }

        /**
         * Returns the kind chosen in create, which makeStandInOperator always sets to UNKNOWN, so
         * a range select prints with square brackets unless the caller forces VHDL.
         */
        @Override
        public LanguageKind getLanguageKind() {
            return languageKind;
        }
    }

}
