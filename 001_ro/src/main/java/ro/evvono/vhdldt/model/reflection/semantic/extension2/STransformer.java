/*
 * Maps resolved VHDL reflection elements (types, functions, enum literals, variables and aliases)
 * to semantic data abstracts, and reduces subtypes, associated types and enum literals to a base
 * type. It also builds HID trees (identifiers, accesses, implicit literals and operators) through
 * static factory methods. The BUILDERS object exposes those factories to HidUtils, which
 * transformAssociation drives with an ISContext that answers every lookup with one target type.
 * The singleton has no instance fields. The only mutable state it touches is the cached base type
 * that getBaseType stores on each RfNamedElement in non-strict mode.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISTransformer;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Pair;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Transforms resolved VHDL elements into semantic data abstracts and
 * builds stand-in HID structures for the semantic checks.
 */
public enum STransformer implements ISTransformer {
    INSTANCE;

    /**
     * These are built once when the class loads from the matching SDataAbstracts constants, and
     * every caller shares the same objects.
     */
    public static final ISDataType OTHERS_DATATYPE = SDataType.of(SDataAbstracts.OTHERS_DUMMY);
    public static final ISDataType OPEN_DATATYPE = SDataType.of(SDataAbstracts.OPEN_DUMMY);
    public static final ISDataType ANY_AGGREGATE_DATATYPE = SDataType.of(SDataAbstracts.ANY_AGGREGATE);

    /**
     * VHDL doesn't have Procedure return type, but for type check it's easier if there is
     */
    public static final DummyElement PROCEDURE_RETURN_TYPE_IMPLICIT = new DummyElement("void");
    public static final ISDataType PROCEDURE_RETURN_TYPE = DummyDataType.of(PROCEDURE_RETURN_TYPE_IMPLICIT);

    /**
     * Both are single shared static objects, so a reference comparison is enough to recognise
     * either of them.
     */
    public static final DummyElement ALREADY_CHECKED_ELEMENT = new DummyElement("already_checked_element");
    public static final RfVariable ALREADY_CHECKED_VARIABLE = new RfVariable("anonymous", 1, 8192, ALREADY_CHECKED_ELEMENT);

    /**
     * Builds HIDs through the stand-in factory methods of this class
     */
    public static final IHidBuilders BUILDERS = new IHidBuilders() {
        @Override
        public RfHidImplicit buildImplicit(String value, int hidType) {
            return STransformer.makeStandInImplicit(value, hidType);
        }

        @Override
        public RfHid buildHid(String name, IRfNamedElement resolution, HidOccurrence occurrence, long option) {
            return STransformer.makeStandInHid(name, resolution, occurrence, option);
        }

        @Override
        public RfHidAccess buildAccess(Hid prefix, Hid suffix, int accessType) {
            // A null parameter list is passed, so the resulting access carries only its prefix and
            // optional suffix.
            return STransformer.makeStandInAccess(prefix, suffix, accessType, null);
        }

        @Override
        public HidAccess buildAccess(Hid prefix, Hid suffix, List<IHidObject> l, int accessType) {
            return null;
        }

        @Override
        public RfHidOperator buildOperator(IHidObject leftHandSide, List operatorParams, int operatorType, OperatorKind operatorKind, String operator, HidOperatorOccurrence occurrence, long paramsIndex) {
            return STransformer.makeStandInOperator(leftHandSide, operatorParams, operatorType, operatorKind, operator, occurrence, paramsIndex);
        }

        @Override
        public HidOperator buildDefparamOperator(ElementPath path, IRfScopeElement languageType, String text, int occurrenceStart) {
            return STransformer.makeDefparamOperator(path, languageType, text, occurrenceStart);
        }

        @Override
        public HidOperator buildNotOperator(IHidObject expr, HidOperatorOccurrence occurrence) {
            // A not is built as a unary operator whose left-hand value is the expression, with no
            // right-hand values; because the list is empty, makeStandInOperator adds no qualifier.
            return STransformer.makeStandInOperator(expr, Collections.emptyList(), 83, OperatorKind.UNARY_OPERATOR, "not", occurrence, 0L);
        }

        @Override
        public HidOperator buildCycleDelayConstOperator(IHidObject expr, List<IHidObject> params, OperatorKind operatorKind, HidOperatorOccurrence occurrence) {
            return null;
        }

        @Override
        public HidOperator buildCycleDelayRangeOperator(IHidObject expr, List<IHidObject> params, OperatorKind operatorKind, HidOperatorOccurrence occurrence) {
            return null;
        }

        @Override
        public HidEvalCenter.SeqBlockStatement buildSeqBlockStatement(String name, ListContainer<IHidObject> statements, IRfNamedElement element, HidOperatorOccurrence occurrence) {
            return null;
        }

        @Override
        public HidOperator xBuildSamplingExpressionEvent(IHidObject previousOperator, IHidEvaluator previousSemantic, boolean rising) {
            return null;
        }

        @Override
        public HidOperator xBuildSamplingOccurenceEvent(String name, IHidEvaluator program) {
            return null;
        }

        @Override
        public HidOperator xBuildWaitTriggeredStatement(IRfNamedElement occurrence) {
            return null;
        }

        @Override
        public HidOperator xBuildTriggerEvent(IRfNamedElement program) {
            return null;
        }

        @Override
        public Pair<HidOperator, HidOperator> xBuildEvents(String regexExpr, IHidOperator startOperatorSemantic, IHidEvaluator endSemantic) {
            return null;
        }

        @Override
        public HidOperator propertySequenceCallOperator(IHidObject currentOperator, HidOperator callOperator, List<HidOperator> params) {
            return null;
        }
    };


    /**
     * Dispatches on the element kind. An alias is first replaced by its translated element. A
     * generic type gives UNDEFINED, and any other type gives its data type, wrapped as a variable
     * when checkArrayIndexes is set. Functions, enum literals and variables give variables typed
     * by their resolved or parent enum type and bound to the element. Any other RfNamedElement
     * falls back to its own data type. Of the flags, only allowExpressions and checkArrayIndexes
     * are read here.
     */
    @Override
    public ISDataAbstract transform(IRfNamedElement resolution, IHidEvaluator semantic, HashSet<IRfNamedElement> resolutions,
                                    boolean allowExpressions, boolean checkArrayIndexes, boolean calculateExpressions,
                                    boolean byPosition, boolean pLRMdefaultSemantics, boolean calculatingAggregate) {

        // Elements outside the VHDL reflection model map to UNDEFINED, and so does null, since
        // instanceof is false for it.
        if (!(resolution instanceof RfNamedElement)) {
            return SDataAbstracts.UNDEFINED;
        }

        if (resolution instanceof RfAlias) {
            // The alias is resolved before the data type is built, so contextDataType and every
            // branch below see the translated element, not the alias.
            resolution = ((RfAlias)resolution).getTranslatedType();
        }

        // This is computed ahead of the dispatch because it is the answer for types and also the
        // fallback for element kinds that no branch handles.
        ISDataType contextDataType = SDataType.of(resolution);

        if (resolution instanceof RfType) {
            RfType type = (RfType)resolution;
            if (type.isGeneric()) {
                return SDataAbstracts.UNDEFINED;
            }

            if (!checkArrayIndexes) {
                return contextDataType;
            }

            return SDataVariable.of(contextDataType, allowExpressions);
        } else if (resolution instanceof RfFunction) {
            RfFunction rfFct = (RfFunction)resolution;
            // The data type comes from the function's resolved return type, and the function
            // itself stays the element of the variable.
            return SDataVariable.of(SDataType.of(rfFct.getResolvedType(true)), rfFct, allowExpressions);
        } else if (resolution instanceof RfEnum) {
            RfEnum resEnum = (RfEnum)resolution;
            RfNamedElement parentEnumType = resEnum.getParentEnumType();
            // An enum literal with no known parent enum type cannot be typed.
            if (parentEnumType == null) {
                return SDataAbstracts.UNDEFINED;
            }
            ISDataType dataType = SDataType.of(parentEnumType);
            /**
             * An enumerate will be a variable, since it has value
             */
            return SDataVariable.of(dataType, resEnum, allowExpressions);
        } else if (resolution instanceof RfVariable) {
            final IRfNamedElement resolvedType = ((RfVariable)resolution).getResolvedType(true);
            // A variable whose type cannot be resolved gives UNDEFINED instead of a data type
            // built from null.
            if (resolvedType == null) {
                return SDataAbstracts.UNDEFINED;
            }
            ISDataType dataType = SDataType.of(resolvedType);

            return SDataVariable.of(dataType, resolution, allowExpressions);
        }

        return contextDataType;
    }

    /**
     * No candidates give UNDEFINED, and one candidate goes to the single-element transform.
     * Several candidates give one variable whose data type covers all of them. When every
     * candidate is a function, the types become the functions' return types and the element is an
     * RfFunctionsHolder of all of them. Otherwise the element is whichever candidate iterates
     * first.
     */
    @Override
    public ISDataAbstract transform(Collection<? extends IRfNamedElement> resolutions, boolean allowExpressions, boolean calculatingAggregate) {
        if (resolutions == null || resolutions.isEmpty()) {
            return SDataAbstracts.UNDEFINED;
        }

        if (resolutions.size() == 1) {
            // calculatingAggregate fills the checkArrayIndexes parameter, so for a single
            // candidate it decides whether a type is wrapped as a variable; the remaining flags
            // are false and no semantic or resolution set is passed.
            return transform(resolutions.iterator().next(), null, null, allowExpressions, calculatingAggregate, false, false, false, false);
        }

        final List<RfFunction> functions = new ArrayList<>();
        for (IRfNamedElement resolution : resolutions) {
            if (resolution instanceof RfFunction) {
                functions.add((RfFunction)resolution);
            }
        }

        // Example: with three candidates of which two are functions, 2 != 3, so the types are kept
        // as they are and the first candidate becomes the element.
        final boolean onlyFunctions = functions.size() == resolutions.size();
        if (onlyFunctions) {
            // resolutions is reassigned to the return types; from here on the functions themselves
            // survive only in the functions list that the holder receives.
            resolutions = resolutions.stream().map(f -> ((RfFunction)f).getResolvedType(true))
                    .collect(Collectors.toList());
        }

        return SDataVariable.of(SDataType.of(resolutions), onlyFunctions ? new RfFunctionsHolder(functions.toString(), functions)
                                                          : (IRfNamedElement) resolutions.iterator().next() , allowExpressions);
    }

    @Override
    public SDataTypeCategory getCategory(final ISDataAbstract dataAbstract) {
        // Every abstract reports UNKNOWN, and the argument is not inspected.
        return SDataTypeCategory.UNKNOWN;
    }

    /**
     * Follows subtype and associated-type links, and access-type links in strict mode only, down
     * to a base type. A fresh visited set lets a cycle of links end instead of recursing forever.
     * Non-strict calls read and write each element's cached base type; strict calls neither read
     * nor write that cache.
     */
    public IRfNamedElement getBaseType(IRfNamedElement dataType, boolean strict) {
        return rGetBaseType(dataType, strict, new HashSet<>());
    }

    private IRfNamedElement rGetBaseType(IRfNamedElement dataType, boolean strict, final Set<IRfNamedElement> visited) {
        // In non-strict mode a cached base is returned before the cycle check; a null cache entry
        // means it has not been computed yet.
        if (!strict && dataType instanceof RfNamedElement) {
            final IRfNamedElement base = ((RfNamedElement)dataType).getCachedBaseType();
            if (base != null) {
                return base;
            }
        }

        // On a cycle, the element reached a second time is returned as its own base. Example: if A
        // is a subtype of B and B a subtype of A, then A leads to B and back to A, so B gets base
        // A and A gets base A.
        if (visited.contains(dataType)) {
            return dataType;
        }
        visited.add(dataType);

        IRfNamedElement base = dataType;

        // A list type is its own base; because the checks run in order, this branch wins over any
        // later one the element also matches.
        if (dataType instanceof RfListType) {
            base = dataType;
        } else if (dataType instanceof RfAssociatedType) {
            RfAssociatedType assType = (RfAssociatedType)dataType;
            base = rGetBaseType(assType.getResolvedType(true), strict, visited);
        } else if (dataType instanceof RfType) {
            final RfType rType = (RfType)dataType;
            // Other types stay as they are: subtypes always follow their resolved type, and access
            // types follow it only in strict mode.
            if (rType.isSubtype() || (strict && rType.isAccess())) {
                base = rGetBaseType(rType.getResolvedType(true), strict, visited);
            }
        } else if (dataType instanceof RfEnum) {
            RfEnum enum1 = (RfEnum)dataType;
            // An enum literal's base is its parent enum type, which is not followed further and
            // may be null.
            base = enum1.getParentEnumType();
        }

        // Each element on the chain stores its own result as the recursion unwinds, so later
        // non-strict calls for any of them return at once.
        if (!strict && dataType instanceof RfNamedElement) {
            ((RfNamedElement)dataType).setCachedBaseType(base);
        }
        return base;
    }

    /**
     * Asks the context for the enum types that could own a literal spelled as text; a null text or
     * a null context gives an empty immutable list rather than null.
     */
    @NotNull
    public Collection<IRfNamedElement> checkImplicitEnumValue(String text, RfNamedElement context, boolean check)
    {
        if (text == null)
        {
            return Collections.emptyList();
        }

        // get all the enumType candidates
        return context != null ?
                context.getEnumTypeCandidates(text, check)
                : Collections.emptyList();
    }

    /**
     * The HID is bound to resolution, which may be null as on the defparam path, and suffixes is
     * stored through addQualifier; a null symbol gives null.
     */
    public static final RfHid makeStandInHid(String hidSymbol, IRfNamedElement resolution, HidOccurrence occurrence, long suffixes) {
        if (hidSymbol == null) {
            return null;
        }

        RfHid hid = new RfHid(hidSymbol, null, resolution, occurrence, null);
        hid.addQualifier(suffixes);

        return hid;
    }

    /**
     * The access is attached to prefix before the optional suffix is added, so prefix must not be
     * null.
     */
    public static RfHidAccess makeStandInAccess(Hid prefix, Hid suffix, int accessType, List<IHidObject> params) {
        final RfHidAccess res = new RfHidAccess(accessType, params);
        prefix.addAccess(res);
        if (suffix != null) {
            res.addHid(suffix);
        }
        return res;
    }

    public static final RfHidImplicit makeStandInImplicit(String value, int hidType) {
        if (value == null) {
            return null;
        }

        return RfHidImplicit.makeImplicit(value, hidType);
    }

    /**
     * Builds an operator with the given left-hand value and right-hand values.
     * The qualifier is only added when there are right-hand values.
     */
    public static final RfHidOperator makeStandInOperator(IHidObject leftSide, List<IHidObject> suffixes, int option,
                                                          OperatorKind operatorKind, String suffixesText, HidOperatorOccurrence occurrence, long qualifier) {
        final RfHidOperator res = new RfHidOperator(option, operatorKind, suffixesText, occurrence, null);
        res.addLHValue(leftSide);
        // With a null or empty list the operator keeps only its left-hand value, as with the not
        // operator built by BUILDERS.
        if (suffixes != null && !suffixes.isEmpty()) {
            for (IHidObject suffix : suffixes) {
                res.addRHValue(suffix);
            }
            res.addQualifier(qualifier);
        }
        return res;
    }

    /**
     * Removes in place every candidate that the context reports as not type compatible, so the
     * collection must support Iterator.remove; a null context leaves it unchanged.
     */
    public void reducePossibilitiesByContext(Collection<? extends IRfNamedElement> possibilities, IRfNamedElement context) {
        if (context == null) {
            return;
        }

        // drop the possibilities that are not type compatible with the context
        Iterator<? extends IRfNamedElement> it = possibilities.iterator();
        while (it.hasNext()) {
            if (!context.checkTypeCompatibility(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Builds the HID for an assignment of text to a path. The path segments become a chain of
     * identifier HIDs linked by accesses. text becomes a string literal, a number literal, or a
     * member resolved in languageType's enclosing scope. The result is null for an empty path, a
     * scope that is not an RfNamedElement, or a name that is not found. text must be non-empty,
     * since its first character is read.
     */
    private static HidOperator makeDefparamOperator(ElementPath suffixes, IRfScopeElement languageType, String text, int occurrenceStart) {
        if (suffixes == null || suffixes.isEmpty()) {
            return null;
        }

        IHidObject rhs = null;

        char firstChar = text.charAt(0);
        // Only a leading double quote is checked to recognise a string literal.
        if (firstChar == '"') {
            // string literal
            rhs = makeStandInImplicit(text, 242);
        } else if (DVTStringUtil.parseNumberLiteral(text, (Number) null) != null) {
            // an Abstract literal
            rhs = makeStandInImplicit(text, 243);
        } else {
            // the right hand side must be a simple expression
            IRfScopeElement enclosingScope = languageType.getEnclosingScope();
            if (!(enclosingScope instanceof RfNamedElement)) {
                return null;
            }
            // The enclosing scope serves both as the receiver of the lookup and as its context
            // element.
            IRfNamedElement resolution = ((RfNamedElement)enclosingScope).semanticGetMember(text, null, null, (RfNamedElement)enclosingScope, null, true, true, false);
            if (resolution == null) {
                return null;
            }
            rhs = makeStandInHid(text, resolution, HidOccurrence.DUMMY_OCCURRENCE, 0);
        }

        Hid lhs = null;
        // Example: for segments [a, b, c], a is created, then b as an access from a, then c as an
        // access from b; lhs ends on c, which becomes the operator's left-hand value.
        for (String s : suffixes.getSegments()) {
            if (lhs == null) {
                lhs = makeStandInHid(s, null, HidOccurrence.DUMMY_OCCURRENCE, 0);
                continue;
            }
            Hid hid2 = makeStandInHid(s, null, HidOccurrence.DUMMY_OCCURRENCE, 0);
            makeStandInAccess(lhs, hid2, 0, null);
            lhs = hid2;
        }

        final HidOperatorOccurrence operatorOccurrence = new HidOperatorOccurrence(occurrenceStart, -1, -1, 0, null);

        // The right-hand list holds exactly one element, so the qualifier 0 is added to the
        // operator.
        return makeStandInOperator(lhs, Collections.singletonList(rhs), 229, OperatorKind.BINARY_OPERATOR, "=", operatorOccurrence, 0);
    }

    /**
     * Transforms the association of the given operator, every actual being matched to the target type.
     *
     * @return the collected operators, or an empty list when the transformation fails
     */
    @NotNull
    public List<HidOperator> transformAssociation(HidOperator operator, IRfNamedElement targetType, IRfNamedElement fct) {
        final HidOperatorOccurrence dummyOcurrence = operator.getOccurrence();
        // Every lookup, by position or by name, answers with targetType, so each actual is matched
        // against that one type whatever its formal.
        ISContext context = new ISContext() {
            @Override
            public IRfNamedElement calculateCorrespondentByPosition(int paramsIndex) {
                return targetType;
            }

            @Override
            public IRfNamedElement calculateCorrespondentByName(String name, IHidObject previousOperatorValue, IRfNamedElement fct) {
                return targetType;
            }
        };

        int suffixIndex = 0;

        ArrayList<HidOperator> collector = new ArrayList<>();

        // HidUtils fills collector through BUILDERS, starting at suffix 0 and using the operator's
        // own occurrence and qualifiers; on a false result anything already collected is dropped
        // and an empty immutable list is returned.
        if (HidUtils.transformAssociation(null, operator, suffixIndex, context, fct, dummyOcurrence, operator.getQualifiers(), true, collector, BUILDERS)) {
            return collector;
        }

        return Collections.emptyList();
    }
}
