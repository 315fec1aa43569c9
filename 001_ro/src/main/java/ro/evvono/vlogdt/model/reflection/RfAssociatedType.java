/*
 * Resolves the declared data type of a named model element to the model element that type denotes,
 * and checks parameter overrides written against parameterized types. getDataType turns the
 * declared type in fDataType into an actual type, deriving it from a referenced expression where
 * needed, and caches it. getAssociatedType then either evaluates the expression behind the type or
 * looks the type name up through scopes, package scopes, imports and nested types in
 * getAssociatedTypeNoLastLevelParams, and specializes the result through an RfTypesResolver. A
 * resolved type pinned in fTransientType short-circuits resolution until removeDef,
 * resetResolvedType or deepClean clears it. Failed lookups come back as the nested
 * RfUnresolvedTypeInfo or RfAmbiguousElementInfo placeholders, or as null when the resolver does
 * not allow unresolvable types.
 */
package ro.evvono.vlogdt.model.reflection;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.ui.waveviewer.IWaveViewerComputedMultiDimensionalElement;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttr;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;

/**
 * Base for model elements that own a data type, such as fields, ports, functions, type aliases and
 * list types. It combines the declared type, a cached actual type and a pinned resolved type.
 */
public abstract class RfAssociatedType extends RfNamedElement implements IRfAssociatedType {
    private static final long serialVersionUID = 1L;
    /**
     * Bit flags stored in fDefinitionKind; zero means neither a direction nor a type was given.
     */
    protected static final short NO_DIRECTION_AND_TYPE = 0;
    protected static final short HAS_DIRECTION = 1;
    protected static final short HAS_TYPE = 2;
    /**
     * Name of the predefined member that addIndexFunction adds to an element; the value is
     * repeated as a literal there.
     */
    public static final String INDEX_FUNCTION_NAME = "index";
    
    /** the declared data type; can be {@code null} */
    protected DataType fDataType;

    // caches the actual data type in order to avoid recalculating it
    protected transient volatile DataType fCachedActualDataType;
    // keeps the resolved associated type; this helper field is not saved
    protected transient volatile IRfNamedElement fTransientType;

    // combination of the HAS_DIRECTION and HAS_TYPE flags
    protected short fDefinitionKind = 0;
    
    /**
     * A null data type leaves fDataType at its default null. Both transient caches start empty, so
     * the first getDataType or getAssociatedType call computes them.
     */
    protected RfAssociatedType(String fName, boolean fIsEscaped, DataType fDataType) {
        super(fName, fIsEscaped);
        this.fTransientType = null;
        this.fCachedActualDataType = null;

        if (fDataType != null) {
            this.fDataType = fDataType;
        }
    }
    
    /**
     * Copies through getDataType, which returns the actual data type. For an element whose
     * declared type is an expression, the copy therefore gets the derived type rather than the raw
     * expression type. The hid holder is shared with the source element.
     */
    protected RfAssociatedType(RfAssociatedType element) {
        this(element.getName(), element.isEscaped(), element.getDataType());
        setHidHolder(element.getHidHolder());
    }

    /**
     * Re-initialises the element: both caches are cleared so later calls recompute them. A null
     * argument keeps the current declared type instead of erasing it.
     */
    public void init(DataType fDataType) {
        this.fTransientType = null;
        this.fCachedActualDataType = null;

        if (fDataType != null) {
            this.fDataType = fDataType;
        }
    }
    
    /**
     * Adds a predefined "index" function taking an optional int "dimension" argument and returning
     * the list's raw index type. getAssociatedType calls this when this element is an array-method
     * item whose expression resolves to a list. The resolved return type is pinned only for a
     * complete list; for an incomplete list the function resolves it later on demand.
     */
    private void addIndexFunction(RfListType list) {
        RfFunction index = new RfPredefinedFunction("index", 
                list.getIndexTypeRaw(),
                Arrays.asList(new ArgInfo("dimension", new DataType("int"), "[optional]", null)),
                0, "Returns the index value of the specified dimension");
        if (list.isComplete()) {
            index.internalSetTransientAssociatedType(list.getIndexType());
        }
        addMember(index);
    }

    /**
     * Tests one bit of fDefinitionKind. A value of 3 (HAS_DIRECTION | HAS_TYPE) answers true here
     * and in incrementalHasType, 2 only there, and 0 to neither.
     */
    protected boolean incrementalHasDirection() {
        return (fDefinitionKind & HAS_DIRECTION) == HAS_DIRECTION;
    }
    
    protected boolean incrementalHasType() {
        return (fDefinitionKind & HAS_TYPE) == HAS_TYPE;
    }

    protected IRfNamedElement internalGetTransientAssociatedType() {
        return fTransientType;
    }
    
    /**
     * Sets the pinned type only while none is pinned, or when the argument is null to clear it.
     * The first non-null type therefore wins, and later non-null calls are ignored until a null
     * call or a reset clears it. The reset methods share this lock, but getAssociatedType reads
     * the volatile field without it.
     */
    public synchronized void internalSetTransientAssociatedType(IRfNamedElement resolvedType) {
        if ((fTransientType == null) || (resolvedType == null)) {

            fTransientType = resolvedType;
        }
    }
    
    /**
     * Reports whether the pinned type has become stale, so that callers can drop it and resolve
     * again. An empty pin is never dirty.
     */
    protected synchronized boolean internalIsDirtyAssociatedType() {
        IRfNamedElement transientType = fTransientType;
        if (transientType == null) {
            return false;
        }
        // A non-predefined type with no remaining definitions was removed from the model, so a pin
        // that points at it is stale.
        if (!transientType.isPredefined() && transientType.hasNoDefs(false)) {
            return true;
        }
        // For a list type the element's base type is checked too. A list whose element type lost
        // its definitions is stale, while a predefined base type is always kept.
        if (transientType instanceof RfListType) {
            IRfNamedElement associatedType = ((RfListType) transientType).getAssociatedBaseType();

            // if type is predefined then let it to be
            if ((associatedType != null) && !associatedType.isPredefined() && associatedType.hasNoDefs(false))  {

                return true;
            }
        }
        return false;
    }

    /**
     * @return the last-level data type ignoring parametrized previous types
     */
    public DataType getLastLevelDataType() {
        // For a scoped nested type such as A#(..)::B::C the inner parts are held in
        // fInnerClassesInfo, and the last of them, C, is returned. Without inner parts the whole
        // actual data type is returned, which may be null.
        DataType actualDataType = getDataType();
        if ((actualDataType != null) && (actualDataType.fInnerClassesInfo != null) && !actualDataType.fInnerClassesInfo.isEmpty()) {
            return actualDataType.fInnerClassesInfo.get(actualDataType.fInnerClassesInfo.size() - 1);
        }
        return actualDataType;
    }
    
    /**
     * Returns 1 when there is no data type, the same starting value the resolution methods give a
     * new ParametricDependency.
     */
    public int getDataTypeParametricDependencyValue() {
        DataType dataType = getDataType();
        return (dataType != null) ? dataType.getParametricDependencyValue() : 1;
    }
    
    /**
     * Returns the pinned type only while it is an unresolved placeholder, which lets callers tell
     * a failed resolution apart from a real type.
     */
    public IRfNamedElement getUnresolvedType() {
        return (fTransientType instanceof RfUnresolvedTypeInfo) ? fTransientType : null;
    }
    
    /**
     * Clears the pin only while it holds an unresolved placeholder, so a real resolved type
     * survives.
     */
    protected synchronized void resetUnresolvedAssociatedType() {
        if (fTransientType instanceof RfUnresolvedTypeInfo) {

            fTransientType = null;
        }
    }
    
    /**
     * Clears the pin whatever it holds. It also resets the parametric dependency recorded on the
     * declared type, so the next resolution recomputes it from scratch.
     */
    protected synchronized void resetResolvedType() {
        fTransientType = null;
        if (fDataType != null) {

            fDataType.resetParametricDependencyValue();
        }
    }
    
    /**
     * When a definition goes away, the pinned specialized class is first removed from its generic
     * class's specializations, and only then is the pin cleared. Without this order the generic
     * class would keep a specialization built for an element that is being re-resolved.
     */
    @Override
    public void removeDef(IncrementalDeltaContainer delta, RfDefElement def) {
        super.removeDef(delta, def);
        if (fTransientType instanceof RfSpecializedClass) {
            ((RfClass) fTransientType).getGenericClass().removeSpecialization((RfSpecializedClass) fTransientType);
        }
        resetUnresolvedAssociatedType();
        resetResolvedType();
    }
    
    /**
     * Checks the parameter overrides written on a type use against the parameters elem declares,
     * and reports missing overrides, unknown names, overrides of non-overridable parameters and
     * surplus overrides. Each examined parameter name is also recorded as a reference on source,
     * even when reportSemanticAndStaticErrors is false and no error is added. Overrides are
     * associated with their parameters through SEvaluator for hovers; setToCheck and configInfo
     * are passed through to that call.
     */
    public static void checkParamValues(DataType actualDataType, RfNamedElement elem, IRfNamedElement scope, HidOccurrence expressionTopOcc,
            boolean reportSemanticAndStaticErrors, IRfNamedElement source, LibraryPackageScope libScope, RfFileDef fileDef, ObjectSet<IRfNamedElement> setToCheck, RfProject project, BaseConfigInfo configInfo) {
        // Without a project there is nowhere to report to; primitives have no parameters.
        if ((project == null) || (elem instanceof RfPrimitive)) {
            return;
        }
        
        // Scoped nested types such as A::B skip the check entirely, even though the last level may
        // carry its own overrides.
        if ((actualDataType != null) && (actualDataType.fInnerClassesInfo != null)) {
            return;
        }

        if ((scope instanceof RfFunction) && ((RfFunction) scope).isConstructor()) { // for functions that are constructors
            return;
        }

        // A modport has no parameters of its own, so the parameters of its enclosing scope are
        // checked.
        if (elem instanceof RfModport) {
            elem = elem.getEnclosingScope();
        }

        // A null parameter list is treated as empty, so the loops below can run without null
        // checks.
        List<RfField> elemParams = elem.getLocalParameters();
        if (elemParams == null) {

            elemParams = Collections.emptyList();
        }

        // check *missing_parameter_override* & *non_existing_parameter* errors
        if (actualDataType == null) {
            // With no data type the use comes from an expression, and errors are placed on that
            // occurrence. For example, an occurrence at offset 120 of an element named "fifo" is
            // marked from 120 to 124.
            if ((expressionTopOcc != null) && !elemParams.isEmpty()) { // only if there some parameters
                for (RfField field : elemParams) {
                    // Effective local parameters can never be overridden, so they are neither
                    // referenced nor reported here.
                    if (field.isEffectiveLocalParameter()) {
                        continue;
                    }

                    String paramName = field.getName();
                    String defaultValue = field.getInitialValue(false);

                    // a reference to the parameter signature
                    source.addReferenceToIdentifierName(paramName);

                    // Parameters of predefined classes are exempt. Any other parameter whose
                    // initial value is null or empty needs an override.
                    if (!(elem instanceof RfPredefinedClass) && ((defaultValue == null) || defaultValue.isEmpty())) {
                        int line = expressionTopOcc.getLine();
                        int tokenOffset = expressionTopOcc.getOffset();
                        int tokenEndOffset = tokenOffset + elem.getName().length();

                        Map<String, Object> problemPayload = new HashMap<String, Object>(4);
                        problemPayload.put("QUICKFIX_ELEMENT_NAME", paramName);
                        // Every MISSING_PARAMETER_OVERRIDE report in this method uses quick-fix
                        // kind 41; NON_EXISTING_PARAMETER uses 32, the override count uses 42 and
                        // the alias specialization uses 51.
                        problemPayload.put("QUICKFIX_KIND", 41);
                        problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
                        if (reportSemanticAndStaticErrors) {
                            project.addSemanticError(1,
                                    "MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''", libScope,
                                    tokenOffset, tokenEndOffset, problemPayload, line, (fileDef != null) ? fileDef.getParserPath() : null, paramName, elem.getName());
                        }
                    }
                }
            }
            // A type use that comes from an expression has no override list to walk, so the check
            // ends here.
            return;
        }
        // The type was written without an override list, so every overridable parameter lacking a
        // default is reported against the type name's span.
        if (actualDataType.fParamValuesHolder == null) {

            boolean isClass = elem instanceof RfClass;
            boolean isPredefinedClass = (elem instanceof RfClass) && (((RfClass) elem).getGenericClass() instanceof RfPredefinedClass);
            if (!elemParams.isEmpty()) { // only if there is something to check
                for (RfField field : elemParams) {
                    // For a class, only parameters from the parameter port list can be overridden,
                    // so the others are skipped before the local-parameter test.
                    if ((isClass) && !field.isInParameterPortList()) {

                        // accept only class' parameters from parameter port list
                        continue;
                    }

                    if (field.isEffectiveLocalParameter()) {
                        continue;
                    }

                    String paramName = field.getName();
                    String defaultValue = field.getInitialValue(false);

                    // a reference to the parameter signature
                    source.addReferenceToIdentifierName(paramName);

                    if (!isPredefinedClass && ((defaultValue == null) || defaultValue.isEmpty())) {
                        int line = actualDataType.getLine();
                        int tokenOffset = actualDataType.getOffset();
                        // The error span covers the type name as getTypeName renders it without
                        // arguments; for "fifo_t" at offset 40 it runs from 40 to 46.
                        int tokenEndOffset = tokenOffset + actualDataType.getTypeName(null, null).length();

                        Map<String, Object> problemPayload = new HashMap<String, Object>(4);
                        problemPayload.put("QUICKFIX_ELEMENT_NAME", paramName);
                        problemPayload.put("QUICKFIX_KIND", 41);
                        problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
                        if (reportSemanticAndStaticErrors) {
                            project.addSemanticError(1,
                                    "MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''", libScope,
                                    tokenOffset, tokenEndOffset, problemPayload, line, (fileDef != null) ? fileDef.getParserPath() : null, paramName, elem.getName());
                        }
                    }
                }
            }
            return;
        }

        // specializing a type through a type alias is non-standard
        boolean aliasInTypeParam = (elem instanceof RfTypeAlias) && (scope instanceof IRfFieldElement);
        // Specializing through a type alias is reported as non-standard. Checking then continues
        // against the alias's translated type, and a translated type that is not an RfNamedElement
        // ends the check. While this flag is set, the per-override missing-override reports and
        // the surplus-override count are skipped.
        if (aliasInTypeParam) {

            String checkElementName = elem.getName();
            IRfNamedElement preparedTypeAlias = ((RfTypeAlias) elem).getTranslatedType();
            if (preparedTypeAlias instanceof RfNamedElement) {
                elem = (RfNamedElement) preparedTypeAlias;
            } else {

                // nothing to check for a non-named translated type
                return;
            }
           
            int tokenOffset = actualDataType.getOffset();
            // When the alias name is null the span is one character long, so the error marker
            // still covers something.
            int tokenEndOffset = tokenOffset + ((checkElementName != null) ? checkElementName.length() : 1);
            int line = actualDataType.getLine();
            String specializerName = elem.getName();

            Map<String, Object> problemPayload = new HashMap<String, Object>(4);
            problemPayload.put("QUICKFIX_KIND", 51);
            problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
            if (reportSemanticAndStaticErrors) {
                project.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_TYPE_SPECIALIZATION,
                        libScope, tokenOffset, tokenEndOffset, problemPayload, line,
                        (fileDef != null) ? fileDef.getParserPath() : null, checkElementName, specializerName);
            }
        }
        
        // Collects every override operator in the override list, each with its parser path, in the
        // order the visitor meets them. The loop below relies on that order to match positional
        // overrides.
        HidOperatorVisitorWithPaths opsVisitor = new HidOperatorVisitorWithPaths(ELConstants.genericValueQualifiers,
                true);
        actualDataType.fParamValuesHolder.visitHidObject(null, opsVisitor);
        // drop the parameters that cannot be overridden
        Iterator<RfField> fieldIterator = elemParams.iterator();
        // Drops non-overridable parameters so that positional overrides line up with overridable
        // ones only. For example, with declarations localparam L, P1, P2, the list becomes [P1,
        // P2] and the first positional value binds to P1. The removal works on the list returned
        // by getLocalParameters.
        while (fieldIterator.hasNext()) {
            RfField field = fieldIterator.next();
            if ((elem instanceof RfClass && !field.isInParameterPortList()) || field.isEffectiveLocalParameter()) {
                fieldIterator.remove();
            }
        }
        
        // prepare the non-processed parameters' set
        Set<RfField> missingParams = Collections.newSetFromMap(new IdentityHashMap<RfField, Boolean>());
        // The set is identity-based, so two distinct fields that compare equal stay separate
        // entries. A parameter leaves the set once an override handles it, and whatever remains is
        // reported after the loop.
        missingParams.addAll(elemParams);

        // paramCount starts at -1 and is incremented before each use, so inside the loop it is the
        // zero-based index of the current override; paramConnectedSize is the number of
        // overridable parameters.
        int paramCount = -1;
        int paramConnectedSize = elemParams.size();
        List<HidOperatorWrapper> overridedParams = opsVisitor.getObjectsWithPaths();
        // Each override continues on success. Only a positional override with no parameter left at
        // its index falls through to the break, which leaves paramCount equal to
        // paramConnectedSize for the surplus check below.
        for (HidOperatorWrapper hidOperatorWrapper : overridedParams) {
            paramCount++;
            HidOperator hidOperator = hidOperatorWrapper.hidObject;
            // The override's operator type is reset to UNDEFINED before calculateAssociation sets
            // it again, so a type from an earlier check does not persist.
            hidOperator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
            ParserPath path = hidOperatorWrapper.path;
            // A positional override binds to the overridable parameter at the same index.
            if (GenericValueUtils.isOrderedConnected(hidOperator)) {
                if (paramCount < paramConnectedSize) {
                    IRfNamedElement paramElem = elemParams.get(paramCount);

                    // associate ordered parameters with referenced elements for hover
                    SEvaluator.INSTANCE.calculateAssociation(hidOperator, paramElem, scope, new ConfigInfo(configInfo), path, setToCheck,
                            reportSemanticAndStaticErrors, project.isIrunRNMTech());

                    // remove the processed parameter
                    missingParams.remove(paramElem);
                    continue;
                }
            } else if (GenericValueUtils.isOrderedUnconnected(hidOperator)) {
                // A positional slot without a connection counts as handled, but it is still an
                // error when that parameter has no default. No association is calculated for it.
                if (paramCount < paramConnectedSize) {

                    IRfNamedElement paramElem = elemParams.get(paramCount);
                    String paramElemName = paramElem.getName();

                    String defaultValue = (paramElem instanceof IRfFieldElement) ? ((IRfFieldElement) paramElem).getInitialValue(false) : null;

                    // a reference to the parameter signature
                    source.addReferenceToIdentifierName(paramElemName);

                    if (!aliasInTypeParam && !(elem instanceof RfPredefinedClass) && ((defaultValue == null) || defaultValue.isEmpty())) {
                        int line = actualDataType.getLine();
                        int tokenOffset = actualDataType.getOffset();
                        int tokenEndOffset = tokenOffset + actualDataType.getTypeName(null, null).length();

                        Map<String, Object> problemPayload = new HashMap<String, Object>(4);
                        problemPayload.put("QUICKFIX_ELEMENT_NAME", paramElemName);
                        problemPayload.put("QUICKFIX_KIND", 41);
                        problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
                        if (reportSemanticAndStaticErrors) {
                            project.addSemanticError(1,
                                    "MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''", libScope,
                                    tokenOffset, tokenEndOffset, problemPayload, line, path, paramElemName, elem.getName());
                        }
                    }

                    // remove the processed parameter
                    missingParams.remove(paramElem);
                    continue;
                }
            } else {
                // is a named connected
                String paramName = GenericValueUtils.getGenericName(hidOperator);
                // A named override is looked up by name among elem's parameters. An unknown name
                // is reported as NON_EXISTING_PARAMETER and skipped, so it affects neither
                // missingParams nor the association.
                RfField paramElem = elem.getParameterWithPrefix(paramName, 384, 1, 1);


                // a reference to the parameter signature
                source.addReferenceToIdentifierName(paramName);

                if (paramElem == null) {
                    int line = GenericValueUtils.getLine(hidOperator);
                    int tokenOffset = GenericValueUtils.getOffset(hidOperator);
                    int tokenEndOffset = tokenOffset + paramName.length();

                    Map<String, Object> problemPayload = new HashMap<String, Object>(4);
                    problemPayload.put("QUICKFIX_ELEMENT_NAME", paramName);
                    problemPayload.put("QUICKFIX_KIND", 32);
                    problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
                    if (reportSemanticAndStaticErrors) {
                        project.addSemanticError(1,
                                "NON_EXISTING_PARAMETER: Non existing parameter ''{0}'' of type ''{1}''", libScope,
                                tokenOffset, tokenEndOffset, problemPayload, line, path, paramName, elem.getName());
                    }
                    continue;
                }

                String defaultValue = paramElem.getInitialValue(false);


                // A named override aimed at a class parameter outside the port list, or at a local
                // parameter, is reported with severity 2, and the message wording depends on
                // whether the target is a localparam. The override is still associated and marked
                // as processed below.
                if ((elem instanceof RfClass && !paramElem.isInParameterPortList()) || paramElem.isEffectiveLocalParameter()) {
                    int line = GenericValueUtils.getLine(hidOperator);
                    int tokenOffset = GenericValueUtils.getOffset(hidOperator);
                    int tokenEndOffset = tokenOffset + paramName.length();
                    
                    if (reportSemanticAndStaticErrors) {
                        project.addSemanticError(2,
                                paramElem.isLocalParameter()
                                        ? "NON_OVERRIDABLE_PARAMETER: Localparam ''{0}'' cannot be overridden"
                                        : "NON_OVERRIDABLE_PARAMETER: Parameter ''{0}'' cannot be overridden (is outside parameter port list)",
                                libScope, tokenOffset, tokenEndOffset, null, line, path, paramName, elem.getName());
                    }
                } else if (GenericValueUtils.isFullNamedUnconnected(hidOperator) && !aliasInTypeParam && !(elem instanceof RfPredefinedClass)
                        && ((defaultValue == null) || defaultValue.isEmpty())) {
                    // A named override with no value and no default falls back to nothing, so it
                    // is reported just like an absent override.
                    int line = GenericValueUtils.getLine(hidOperator);
                    int tokenOffset = GenericValueUtils.getOffset(hidOperator);
                    int tokenEndOffset = tokenOffset + paramName.length();

                    Map<String, Object> problemPayload = new HashMap<String, Object>(4);
                    problemPayload.put("QUICKFIX_ELEMENT_NAME", paramName);
                    problemPayload.put("QUICKFIX_KIND", 41);
                    problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
                    if (reportSemanticAndStaticErrors) {
                        project.addSemanticError(1,
                                "MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''", libScope,
                                tokenOffset, tokenEndOffset, problemPayload, line, path, paramName, elem.getName());
                    }
                }

                // associate named parameters with referenced elements for hover
                SEvaluator.INSTANCE.calculateAssociation(hidOperator, paramElem, scope, new ConfigInfo(configInfo), path, setToCheck,
                        reportSemanticAndStaticErrors, project.isIrunRNMTech());
                // remove the processed parameter
                missingParams.remove(paramElem);
                continue;
            }

            // more overrides than parameters
            break;
        }
        
        // check *missing_parameter_override* errors for remained parameters
        for (RfField field : missingParams) {
            // Parameters that no override touched are reported unless they have a default or
            // belong to a predefined class. The error lands on the type name, because no override
            // token exists for them.
            String missingParamName = field.getName();
            String defaultValue = field.getInitialValue(false);
            if ((elem instanceof RfPredefinedClass) || ((defaultValue != null) && !defaultValue.isEmpty())) {

                // nothing to report
                continue;
            }

            // a reference to the parameter signature
            source.addReferenceToIdentifierName(missingParamName);

            int line = actualDataType.getLine();
            int tokenOffset = actualDataType.getOffset();
            int tokenEndOffset = tokenOffset + actualDataType.getTypeName(null, null).length();

            Map<String, Object> problemPayload = new HashMap<String, Object>(4);
            problemPayload.put("QUICKFIX_ELEMENT_NAME", missingParamName);
            problemPayload.put("QUICKFIX_KIND", 41);
            problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
            if (reportSemanticAndStaticErrors) {
                project.addSemanticError(1,
                        "MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''", libScope,
                        tokenOffset, tokenEndOffset, problemPayload, line, (fileDef != null) ? fileDef.getParserPath() : null, missingParamName, elem.getName());
            }
        }
        // paramCount reaches paramConnectedSize only after the loop broke on a surplus positional
        // override. For example, with 2 overridable parameters and 3 positional values the third
        // one sets paramCount to 2 and breaks, which triggers this report. With exactly 2 values
        // paramCount ends at 1 and nothing is reported.
        if (!aliasInTypeParam && (paramCount == paramConnectedSize)) {

            // more overrides than declared params
            int tokenOffset = actualDataType.getOffset();
            int tokenEndOffset = tokenOffset + ((elem.getName() != null) ? elem.getName().length() : 1);
            int line = actualDataType.getLine();

            Map<String, Object> problemPayload = new HashMap<String, Object>(4);
            problemPayload.put("QUICKFIX_ELEMENT_NAME",
                    Integer.toString(paramConnectedSize));
            problemPayload.put("QUICKFIX_KIND", 42);
            problemPayload.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
            if (reportSemanticAndStaticErrors) {
                project.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_NOF_PARAM_OVERRIDES, libScope,
                        tokenOffset, tokenEndOffset, problemPayload, line, (fileDef != null) ? fileDef.getParserPath() : null, paramConnectedSize, overridedParams.size());
            }
        }
    }
    
    /**
     * Maps each override to the name of the parameter it sets, keeping the order of the overrides,
     * and returns null when there are no overrides. Positional overrides take the name at the same
     * position in allElemParams' iteration order. Overrides that cannot be placed get keys in
     * angle brackets, which cannot collide with real parameter names.
     */
    protected static Map<String, HidOperatorWrapper> internalGetParameterOverrides(IRfDesignElement source, Map<String, IRfNamedElement> allElemParams, boolean elaborated, List<HidOperatorWrapper> overridedParams) {
        if (overridedParams == null) {
            return null;
        }

        int paramCount = -1;
        // A map that does not keep insertion order would make the positional pairing below
        // arbitrary, so the iteration order of allElemParams matters here.
        int allElemParamsSize = allElemParams.size();
        Map<String, IRfNamedElement> allParameters = allElemParams;
        Iterator<IRfNamedElement> allParamsIterator = allParameters.values().iterator();
        Map<String, HidOperatorWrapper> fetchedParameters = new LinkedHashMap<String, HidOperatorWrapper>(overridedParams.size());

        // check override for EACH parameter (one by one)
        boolean caseSensitive = !(ELUtils.isVhdlElement((IRfScopeElement) source)); 
        for (HidOperatorWrapper hidOperatorWrapper : overridedParams) {
            paramCount++;
            // The parameter iterator advances for every override, named ones included. For
            // example, with parameters A and B and the overrides (5, .B(3)), the first maps to "A"
            // and the named one consumes B's slot but is keyed by its own name.
            IRfNamedElement paramElement = allParamsIterator.hasNext() ? allParamsIterator.next() : null;
            HidOperator hidOperator = hidOperatorWrapper.hidObject;

            // When elaborated is true, each override is tagged with the elaborated qualifier
            // before it is classified.
            if (elaborated) {

                // mark the override as elaborated
                hidOperator.addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
            }

            if (GenericValueUtils.isOrderedConnected(hidOperator)) {

                // non-named parameters
                // use list offset if possible to infer Param' name
                if (paramCount < allElemParamsSize && paramElement != null) {
                    IRfNamedElement field = paramElement;
                    // The key is the positional parameter's name, lower-cased for VHDL. A
                    // positional override past the last parameter gets a unique dummy key instead,
                    // for example "<dvt_dummy_ordered_override_2>" for the third override of a
                    // type with two parameters.
                    String key = (caseSensitive) ? field.getName() : field.getLowerCaseName();
                    fetchedParameters.put(key, hidOperatorWrapper);
                } else {
                    // better take something unique!
                    fetchedParameters.put("<" + "dvt_dummy_ordered_override_" + paramCount + ">",
                            hidOperatorWrapper);
                }

            } else if (GenericValueUtils.isOrderedUnconnected(hidOperator)) {

                if (paramCount < allElemParamsSize && paramElement != null) {
                    IRfNamedElement field = paramElement;
                    String key = (caseSensitive) ? field.getName() : field.getLowerCaseName();
                    fetchedParameters.put(key, hidOperatorWrapper);
                } else {
                    // better take something unique!
                    fetchedParameters.put("<" + "dvt_dummy_ordered_override_" + paramCount + ">",
                            hidOperatorWrapper);
                }
                continue;
            } else {

                // named parameters
                String paramName = GenericValueUtils.getGenericName(hidOperator);

                // The named override's name is lower-cased only for VHDL, so that it matches the
                // map keys.
                String keyToLook = (caseSensitive) ? paramName : paramName.toLowerCase();
                IRfNamedElement param = allElemParams.get(keyToLook);

                // An unknown named override is kept under "<name>", so callers still see it
                // without it shadowing a real parameter.
                if (param == null) {

                    // add the overridden param anyway
                    fetchedParameters.put("<" + keyToLook + ">", hidOperatorWrapper);
                } else {

                    fetchedParameters.put((caseSensitive) ? paramName : paramName.toLowerCase(), hidOperatorWrapper);
                }
            }
        }

        return fetchedParameters;
    }

    /**
     * Diagrams use the same resolution as getAssociatedType, including a pinned type.
     */
    public IRfNamedElement getAssociatedTypeForAssociationsInDiagrams() {
        return getAssociatedType();
    }

    @Override
    public boolean isVoid() {
        // Tasks are void whatever their declared type. Otherwise a missing data type or the type
        // name "void" makes the element void.
        if ((this instanceof RfFunction) && ((RfFunction) this).isTask()) {
            return true;
        } 

        DataType dataType = getDataType();
        if ((dataType == null) || "void".equals(dataType.fType)) { 
            return true;
        }

        return false;
    }

    @Override
    public int getAssociatedTypeParameterDependency() {
        // Reads the dependency from the last level of a nested type, because that level carries
        // the final overrides.
        return getLastLevelDataType().getParametricDependencyValue();
    }

    public final IRfNamedElement getAssociatedTypeNoLastLevelParams() {
        // Resolves from the enclosing scope with a project resolver using option set 14, starting
        // from a dependency of 1.
        return getAssociatedTypeNoLastLevelParams(RfTypesResolver.forProject(getEnclosingScope(), getRfProject(), 14));
    }

    public final IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver typesResolver) {
        return getAssociatedTypeNoLastLevelParams(typesResolver, new ParametricDependency(1));
    }

    /**
     * Resolves the type of the current item omitting the last level of type specialization.
     *
     * @return the associated type without the last level of specialization.
     *         Can be null.
     *         Can be {@link RfUnresolvedTypeInfo} in case of a type cannot be found,
     *         something else (not null) being expected
     */
    protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver typesResolver, ParametricDependency dependency) {
        DataType actualDataType = getDataType();
        if (actualDataType == null) {
            return null;
        }

        // arrays are represented by a list type
        if (actualDataType.isArray() && !(this instanceof RfListType)) {
            // Any array declaration is represented by a new RfListType wrapping this element,
            // created on each call. The RfListType check stops a list type from wrapping itself
            // again.
            return new RfListType(this);
        }
        
        // get the type name
        boolean isImplicitDataType = (actualDataType.getType() == null) && !(actualDataType instanceof DataExpressionType);
        // An implicit type has no type name and is not an expression type.
        if (isImplicitDataType) {
            RfNamedElement currentScope = getEnclosingScope();

            // items without a type inside a let construct are untyped
            RfFunction currentFunction;
            // The assignment inside the condition only binds the cast function; the comparison
            // always holds. Items declared without a type inside a let construct resolve to the
            // predefined "untyped" scalar type.
            if ((currentScope instanceof RfFunction) && (currentFunction = (RfFunction) currentScope) == currentScope) {
                if (currentFunction.isLet()) {
                    return RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix("untyped", 1);
                }
            }
        }

        // Implicit types use implicitTypeName, which is "logic" unless a subclass overrides it.
        String typeName = (isImplicitDataType) ? implicitTypeName() : actualDataType.getType();
        if (typeName == null) {
            return null;
        }

        // check for built-in type as "int", "string" and so on
        IRfNamedElement result = (isImplicitDataType) ? RfProject.getScalarType(typeName) :  RfProject.getSimpleType(actualDataType);
        // A built-in scalar or simple type ends the lookup before any user-defined scope is
        // searched.
        if (result != null) {
            return result;
        }

        // check for user-defined types (starting from this point)
        RfNamedElement currentScope = getEnclosingScope();
        DataExpressionType dataExpressionType;
        // A loop parameter's expression type can carry an implicit variable scope, which
        // getDataType sets to the iterated array field. Lookup then starts from that field instead
        // of the enclosing scope.
        if ((fDataType instanceof DataExpressionType) && (dataExpressionType = (DataExpressionType) fDataType) == fDataType &&
                (dataExpressionType.getImplicitVarScope() != null)) {
            
            // restore the type
            currentScope = dataExpressionType.getImplicitVarScope();
        }
        // The resolver may substitute a specialized form of the scope; a scope it cannot resolve
        // gives null.
        IRfNamedElement resolvedScope = typesResolver.resolveNamedElement(currentScope);
        if (resolvedScope == null) {
            return null;
        }
        
        // A port of a checker may name a property or sequence type, which is looked up among the
        // predefined global types first.
        if ((this instanceof RfPort) && (resolvedScope instanceof RfChecker)) {
            result = RfProject.PREDEFINED_GLOBAL.getPropertySequenceTypeWithPrefix(typeName, 1);
            if (result != null) {
                return result;
            }
        }

        // An "enum/..." type name declared inside an enum struct denotes that enum itself.
        boolean hasEnumTypePath = typeName.startsWith("enum/");
        RfStruct resolvedStruct;
        if (hasEnumTypePath && (resolvedScope instanceof RfStruct) && ((resolvedStruct = (RfStruct) resolvedScope) == resolvedScope) &&
                resolvedStruct.isEnum()) {
            return resolvedScope;
        }

        // find the declared type-alias only after PREDEFINED type is checked
        IRfNamedElement alias = this;
        RfTypeAlias typeAlias;
        // A type alias defined later in its scope is looked up by its own name among the scope's
        // local type members.
        if ((alias instanceof RfTypeAlias) && (typeAlias = (RfTypeAlias) alias) == alias && typeAlias.isDefinedLater()) {
            return resolvedScope.getLocalMember(DVTRfUtils.MEMBERS_TYPES, getName(), this);
        }

        // Any "interface.<x>" type name resolves to the predefined "interface" class.
        if (typeName.startsWith("interface.")) {
            // "interface" predefined class
            return RfProject.PREDEFINED_GLOBAL.getLocalMember("interface", null, true, true);
        }
        
        // keep the position of "real" occurrence of '.' into name
        int pathSeparatorPosition = (hasEnumTypePath || typeName.startsWith("struct/") || typeName.startsWith("union/")) ?
                -1 : typeName.indexOf('.');
        // pathSeparatorPosition holds the first '.' in the type name, or -1 for enum, struct and
        // union paths whose dots are not separators. Resolver option bit 16 decides whether failed
        // lookups return an RfUnresolvedTypeInfo placeholder instead of null.
        boolean allowUnresolvableTypes = RfTypesResolver.ResolveOptions.hasOption(16, typesResolver.getResolveOptions());
        IRfNamedElement foundType = null;
        // Without a type name there is nothing to look up, and resolution goes straight to the
        // interface, modport and virtual interface handling below.
        if (actualDataType.fType != null) {
            // look into the project model only if there is a typeName to look for!
            RfProject project = getRfProject();
            // compute data type scope
            RfField[] lastUnresolvedTypeParam = { null };
            // lastUnresolvedTypeParam is a one-element array that resolveAssociatedType fills with
            // a type parameter it could not resolve.
            IRfNamedElement scope;
            RfAssociatedType associatedType;
            RfClass resolvedClass;
            // For a scoped type such as pkg::T, the package or class scope is resolved first; T is
            // then looked up inside it further down.
            if (actualDataType.fPackageScope != null) {
                foundType = ((RfNamedElement) resolvedScope).getMember(actualDataType.fPackageScope.getType(), RfClass.SCOPE_PREFIX_KIND, null, true, true, false, true, false);

                // The dependency level of the scope is added only while the package scope has not
                // recorded one yet (value 0).
                if (actualDataType.fPackageScope.getParametricDependencyValue() == 0) {
                    dependency.value |= RfTypesResolver.dependencyLevelOf(foundType, resolvedScope, true);
                }
                
                lastUnresolvedTypeParam[0] = null;
                if ((scope = foundType) instanceof RfAssociatedType && (associatedType = (RfAssociatedType) scope) == scope) {
                    foundType = typesResolver.resolveAssociatedType(associatedType, dependency, this, actualDataType.fPackageScope, lastUnresolvedTypeParam, true, true, true);
                    // An unresolved type parameter in the scope marks the package scope with
                    // dependency 15. Unless resolver option bit 2 is set, resolution stops and
                    // returns a placeholder, the parameter itself or null, depending on option
                    // bits 16 and 8.
                    if ((lastUnresolvedTypeParam[0] != null) && !RfTypesResolver.ResolveOptions.hasOption(2, typesResolver.getResolveOptions())) {

                        actualDataType.fPackageScope.updateParametricDependencyValue(15);
                        return allowUnresolvableTypes ? RfUnresolvedTypeInfo.of(lastUnresolvedTypeParam[0], true, false) :
                            (RfTypesResolver.ResolveOptions.hasOption(8, typesResolver.getResolveOptions())) ?
                                    lastUnresolvedTypeParam[0] : null;
                    }
                }

                // A class used as scope is specialized with the overrides written on the scope
                // part.
                if ((scope = foundType) instanceof RfClass && (resolvedClass = (RfClass) scope) == scope) {
                    foundType = typesResolver.specializeClass(resolvedClass, this, actualDataType.fPackageScope, dependency, true, false, false);
                }
                actualDataType.fPackageScope.updateParametricDependencyValue(dependency.value);

                // In a mixed-language project an unknown package may come from the other
                // language's packages.
                if (foundType == null) {
                    // may exist in Verilog/SystemVerilog scope if in MixedLanguageProject
                    if ((project != null) && (project.getMixedLangProjectParent() != null) && (project.getMixedLangProjectParent().isMixed())) {
                        foundType = project.getOtherLangPackageWithPrefix(actualDataType.fPackageScope.getType(), 1);
                    }
                }

                if (foundType == null) {
                    return allowUnresolvableTypes ? RfUnresolvedTypeInfo.of(actualDataType.fPackageScope.getType(), actualDataType.fPackageScope.getOffset()) : null;
                }

                // elaborate the constants if requested
                if (((scope = foundType) instanceof RfPackage) && (scope == (RfPackage) scope)) {
                    ELManager elManager = typesResolver.getManager();
                    if (elManager != null && elManager.getHidEvalLevel() == 3) {
                        ((RfPackage) scope).elaborateConstants(elManager);
                    }
                }
                
                // The resolved package or class becomes the scope, and foundType is cleared so the
                // type name itself is searched inside it.
                resolvedScope = foundType;
                // the type is looked up in the scope below, not taken for the scope itself
                foundType = null;

                // Once the dependency has reached 7 or more it saturates to 15; otherwise the
                // scope's induced dependency is OR-ed in. For example, a value of 3 with an
                // induced value of 4 gives 7.
                dependency.value |= (dependency.value >= 7) ?
                        15 : resolvedScope.getInducedParametricDependencyValue();
            }
            // A simple, undotted name searched in a named scope; dotted names go on to the
            // interface and modport handling further down.
            boolean defaultScope = (pathSeparatorPosition == -1) && ((resolvedScope instanceof RfNamedElement));
            if (defaultScope) {
                boolean isTopLevel = (actualDataType.getPackageScope() == null);
                
                // Only a type alias or a type parameter supplies a type parameter context to the
                // member lookup, and wrappers are unwrapped to their origin first.
                RfNamedElement typeParameter = this;
                if (typeParameter instanceof RfAssociatedTypeWrapper) {
                    typeParameter = ((RfAssociatedTypeWrapper) typeParameter).getOrigin();
                }
                // only a type alias or a type parameter gives the type parameter context
                if (!(typeParameter instanceof RfTypeAlias)
                        && !((typeParameter instanceof RfField) && ((RfField) typeParameter).isTypeParameter())) {
                    typeParameter = null;
                }
                RfNamedElement element;

                // a global virtual interface is looked up among interfaces first
                if (isTopLevel && actualDataType.isVirtualInterface()) {
                    // A top-level virtual interface type is looked up among interfaces first, and
                    // a found interface is marked as used through a virtual interface reference.
                    foundType = ((RfNamedElement) resolvedScope).getMember(typeName, Collections.singleton(RfInterface.class), typeParameter, isTopLevel, true, false, true, false);
                    if (foundType instanceof RfInterface) {

                        ((RfInterface) foundType).setVirtualInterfaceRef();
                    }
                }
                
                if (foundType == null) {
                    // Wrappers are unwrapped to their origin, so the lookup uses the index info of
                    // the declared element.
                    element = this;
                    while (((element instanceof RfAssociatedTypeWrapper)) && (element == (RfAssociatedTypeWrapper) element)) {
                        element = ((RfAssociatedTypeWrapper) element).getOrigin();
                    }
                    
                    foundType = ((RfNamedElement) resolvedScope).getMember(typeName, DVTRfUtils.MEMBERS_TYPES, typeParameter, isTopLevel, true, false, true, false, (element != null) ? element.getIndexInfo() : null);
                }

                // for ambiguous elements, ignore candidates and pretend there's just one
                RfAmbiguousElementInfo ambiguous;
                // For an ambiguous name, the placeholder is returned when unresolvable types are
                // allowed; otherwise the first candidate is used.
                if ((foundType instanceof RfAmbiguousElementInfo) && ((ambiguous = (RfAmbiguousElementInfo) foundType) == foundType)) {
                    return allowUnresolvableTypes ? foundType : ambiguous.getFirstCandidate();
                }
                
                // check for imports only as last option
                if ((foundType == null) && !isTopLevel && ((resolvedScope instanceof RfPackage))) {
                    // Imports are searched only for a scoped name in a package, after direct
                    // lookup failed. Every outcome in this branch returns, and a found imported
                    // type is itself wrapped as an unresolved placeholder marked as an unexported
                    // use, or null when placeholders are not allowed.
                    element = this;
                    while (((element instanceof RfAssociatedTypeWrapper)) && (element == (RfAssociatedTypeWrapper) element)) {
                        element = ((RfAssociatedTypeWrapper) element).getOrigin();
                    }
                    foundType = ((RfNamedElement) resolvedScope).getMemberFromImports(typeName, true, DVTRfUtils.MEMBERS_TYPES, null, (element != null) ? element.getIndexInfo() : null);
                    // the imported type could not be resolved
                    if (foundType instanceof RfUnresolvedTypeInfo) {

                        return allowUnresolvableTypes ? new RfUnresolvedTypeInfo(typeName, actualDataType.getOffset()) : null;
                    }

                    if (foundType == null) {
                        // return anonymous unresolved type, not interpreter-unknown type
                        return allowUnresolvableTypes ? new RfUnresolvedTypeInfo(typeName, actualDataType.getOffset()) : null;
                    }
                    return allowUnresolvableTypes ? RfUnresolvedTypeInfo.of(foundType, false, true) : null;
                }
                // The found type's dependency level is added only while the data type has not
                // recorded one yet.
                if (actualDataType.getParametricDependencyValue() == 0) {
                    dependency.value |= RfTypesResolver.dependencyLevelOf(foundType, resolvedScope, actualDataType.fPackageScope == null);
                }

                if (foundType != null) {
                    // A nested type such as A#(..)::B::C first resolves and specializes A with its
                    // own overrides, then walks the inner parts.
                    if ((actualDataType.fInnerClassesInfo != null) && !actualDataType.fInnerClassesInfo.isEmpty()) {
                        lastUnresolvedTypeParam[0] = null;
                        if (((scope = foundType) instanceof RfAssociatedType) && (associatedType = (RfAssociatedType) scope) == scope) {
                            foundType = typesResolver.resolveAssociatedType(associatedType, dependency, this, actualDataType, lastUnresolvedTypeParam, actualDataType.fPackageScope == null, true, true);
                            if ((lastUnresolvedTypeParam[0] != null) && !RfTypesResolver.ResolveOptions.hasOption(2, typesResolver.getResolveOptions())) {

                                actualDataType.updateParametricDependencyValue(15);
                                return allowUnresolvableTypes ? RfUnresolvedTypeInfo.of(lastUnresolvedTypeParam[0], true, false) :
                                    (RfTypesResolver.ResolveOptions.hasOption(8, typesResolver.getResolveOptions()) ?
                                            lastUnresolvedTypeParam[0] : null);
                            }
                        }
                        if (((scope = foundType) instanceof RfClass) && ((resolvedClass = (RfClass) scope) == scope) ) {
                            foundType = typesResolver.specializeClass(resolvedClass, this, actualDataType, dependency, true, false, false);
                        }
                        actualDataType.updateParametricDependencyValue(dependency.value);

                        dependency.value |= (dependency.value >= 7) ?
                                15 : resolvedScope.getInducedParametricDependencyValue();

                        // walk the nested types one by one
                        int indexCounter = 0;
                        // Walks the inner parts in order, for example [B, C] for A::B::C. B is
                        // looked up in A, resolved and specialized with B's overrides; C is looked
                        // up in B and returned as found once indexCounter reaches the list size.
                        // The last level is therefore never specialized here; getAssociatedType
                        // does that with getLastLevelDataType.
                        do {
                            DataType childDataType = actualDataType.fInnerClassesInfo.get(indexCounter++);
                            resolvedScope = foundType;
                            foundType = ((RfNamedElement) resolvedScope).getMember(childDataType.fType, RfClass.CLASS_PARENT_KIND, null, false, true, false, true, false);
                            if (foundType == null) {
                                return allowUnresolvableTypes ? RfUnresolvedTypeInfo.of(childDataType.fType, childDataType.getOffset()) : null;
                            }

                            if (childDataType.getParametricDependencyValue() == 0) {
                                dependency.value |= RfTypesResolver.dependencyLevelOf(foundType, resolvedScope, false);
                            }
                            if (indexCounter == actualDataType.fInnerClassesInfo.size()) {

                                // finally accept it
                                return foundType;
                            }

                            // otherwise there is a specialized class declared as generic with '.'
                            lastUnresolvedTypeParam[0] = null;
                            if ((foundType instanceof RfAssociatedType) && ((scope = foundType) == scope)) {

                                foundType = typesResolver.resolveAssociatedType((RfAssociatedType) scope, dependency, this, childDataType, lastUnresolvedTypeParam, false, true, true);
                                if ((lastUnresolvedTypeParam[0] != null) && !RfTypesResolver.ResolveOptions.hasOption(2, typesResolver.getResolveOptions())) {

                                    childDataType.updateParametricDependencyValue(15);
                                    return allowUnresolvableTypes ? RfUnresolvedTypeInfo.of(lastUnresolvedTypeParam[0], true, false) : 
                                        (RfTypesResolver.ResolveOptions.hasOption(8, typesResolver.getResolveOptions()) ?
                                                lastUnresolvedTypeParam[0] : null);
                                }
                            }
                            if ((foundType instanceof RfClass) && ((resolvedClass = (RfClass) foundType) == foundType)) {

                                foundType = typesResolver.specializeClass(resolvedClass, this, childDataType, dependency, true, false, false);
                            }

                            childDataType.updateParametricDependencyValue(dependency.value);
                            dependency.value |= (dependency.value >= 7) ?
                                    15 : resolvedScope.getInducedParametricDependencyValue();
                        } while (true);
                    } else {
                        // A plain name needs no inner walk; its dependency is stored on the data
                        // type and the found type is returned.
                        actualDataType.updateParametricDependencyValue(dependency.value);
                        return foundType;
                    }
                }

                // In a mixed-language project a type missing here may be a member of the other
                // language's scope.
                if (project != null) {
                    if ((project.getMixedLangProjectParent() != null) && project.getMixedLangProjectParent().isMixed()) {
                        // may exist in Verilog/SystemVerilog scope if in MixedLanguageProject
                        foundType = getOtherLangMemberWithPrefix(typeName, 1);
                        // elements are returned from the other scope
                        if (foundType != null) {
                            return foundType;
                        }
                    }
                }
                
                // A scope that is a type parameter cannot be searched, so the parameter itself is
                // reported as unresolved.
                if ((resolvedScope instanceof IRfFieldElement) && ((IRfFieldElement) resolvedScope).isTypeParameter()) {
                    return (allowUnresolvableTypes) ? RfUnresolvedTypeInfo.of(resolvedScope, true, false) : null;
                }
                IRfNamedElement unresolvedElement;
                // Dependency 15 marks a type that depends on a type parameter, as in '#(type
                // B=logic)'; the scope is then reported as the unresolved type parameter.
                if ((actualDataType.getParametricDependencyValue() == 15) && ((unresolvedElement = resolvedScope) != null)) {

                    // return type parameter (ex. '#(type B=logic)')
                    return (allowUnresolvableTypes) ? RfUnresolvedTypeInfo.of(unresolvedElement, true, false) : null;
                }
                return (allowUnresolvableTypes) ? RfUnresolvedTypeInfo.of(typeName, actualDataType.getOffset()) : null;
            }
            
            // no path separator and a scope that is not a named element
            if ((pathSeparatorPosition == -1) && (resolvedScope != null)) {
                // Reached only for an undotted name whose scope is not an RfNamedElement, which is
                // asked for the type through getTypeWithPrefix.
                return resolvedScope.getTypeWithPrefix(typeName, 1);
            }
        }
        
        // check for "interface-name.modport-name"
        if ( !((resolvedScope instanceof RfNamedElement)) || (pathSeparatorPosition == -1) || ((pathSeparatorPosition + 1) >= typeName.length()) ) {

            // check for "virtual interface"
            if ( !((resolvedScope instanceof RfNamedElement)) || !(actualDataType.isVirtualInterface())) {

                // check for "class"
                if ( !((resolvedScope instanceof RfNamedElement)) ) {
                    // Without a named scope there is nowhere left to look.
                    return null;
                } else {
                    // "class name" search; test first for class
                    foundType = ((RfNamedElement) resolvedScope).getMember(typeName, DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM, null, true, true, false, true, false); 

                    // The search here excludes type parameters, and a name that is still not found
                    // becomes a placeholder when placeholders are allowed.
                    if ((foundType == null) && allowUnresolvableTypes) {
                        return new RfUnresolvedTypeInfo(typeName, actualDataType.getOffset());
                    }
                    return foundType;
                }
            } else {
                // "virtual interface"
                RfInterface viElement = ((RfNamedElement) resolvedScope).getInterfaceWithPrefix(typeName, 1, 3);
                // A virtual interface name is looked up among interfaces only, and a found
                // interface is marked as used through a virtual interface reference.
                if ((viElement == null) && allowUnresolvableTypes) {
                    return new RfUnresolvedTypeInfo(typeName, actualDataType.getOffset());
                }
                if (viElement instanceof RfInterface) {
                    viElement.setVirtualInterfaceRef();
                }
                return viElement;
            }
        } else {
            // "interface.modport" string
            String modportName = typeName.substring(0, pathSeparatorPosition);
            // The text before the '.' names the interface; its modport is then looked up inside it
            // by the text after the '.'.
            foundType = ((RfNamedElement)resolvedScope).getMember(modportName, Collections.singleton(RfInterface.class), null, true, false, false, true, false); 
            // An unresolved placeholder here means the interface name matched two interfaces.
            if (foundType instanceof RfUnresolvedTypeInfo) {
                // there are two possible interfaces with the same name
                return allowUnresolvableTypes ? foundType : null;
            } else if (foundType == null) {
                return allowUnresolvableTypes ? new RfUnresolvedTypeInfo(modportName, actualDataType.getOffset()) : null;
            }

            IRfNamedElement newFoundType = foundType;
            if (actualDataType.isVirtualInterface()) {

                ((RfInterface) newFoundType).setVirtualInterfaceRef();
            }

            // and search for the modport with the substring after '.' as a modport      
            String constTypeName = typeName.substring((pathSeparatorPosition + 1));
            // The modport lookup casts the found element to RfInterface, because the member search
            // above is limited to interfaces.
            IRfNamedElement rfModport = ((RfInterface) newFoundType).getModportWithPrefix(constTypeName, 1, 1);
            if ((rfModport == null) && allowUnresolvableTypes) {
                // The placeholder offset points at the modport part. For example, "bus.mp" at
                // offset 50 with the '.' at 3 gives 54, while an offset of 0 or less becomes -1.
                return new RfUnresolvedTypeInfo(constTypeName, (actualDataType.getOffset() > 0) ? (actualDataType.getOffset() + pathSeparatorPosition + 1) : -1 );
            }
            return rfModport;
        }
    }

    @Override
    public final IRfNamedElement getAssociatedBaseType() {
        // The base type is the associated type unless a subclass overrides the one-argument form;
        // it resolves with option set 6.
        return getAssociatedBaseType(RfTypesResolver.forProject(this.getEnclosingScope(), this.getRfProject(), 6));
    }

    public IRfNamedElement getAssociatedBaseType(RfTypesResolver typesResolver) {
        return getAssociatedType(typesResolver);
    }

    @Override
    public final IRfNamedElement getAssociatedType() {
        // A pinned type is returned without consulting any resolver.
        if (fTransientType != null) {
            return fTransientType;
        }

        return getAssociatedType(RfTypesResolver.forProject(this.getEnclosingScope(), this.getRfProject(), 6));
    }

    public final IRfNamedElement getAssociatedType(int options) {
        if (fTransientType != null) {
            return fTransientType;
        }
        
        return getAssociatedType(RfTypesResolver.forProject(this.getEnclosingScope(), this.getRfProject(), options));
    }

    /**
     * Resolves the type in two ways. A type given by an expression is evaluated; otherwise it is
     * looked up by name through getAssociatedTypeNoLastLevelParams and then specialized with the
     * last level's overrides. Either way the dependency reached is recorded on the last-level data
     * type before returning.
     */
    public IRfNamedElement getAssociatedType(RfTypesResolver typesResolver) {
        if (fTransientType != null) {
            // record type
            typesResolver.setCurrentElement(fTransientType, this, false, false);
            return fTransientType;
        }

        DataType lastLevelDataType = getLastLevelDataType();
        IHidObject hidObject = getHidObject2();
        ParametricDependency parametricDependency = new ParametricDependency(1);
        IRfNamedElement foundType = null;

        if (hidObject != null) {
            // The evaluation asks the resolver to return the field itself when a type parameter
            // cannot be resolved, which the empty-result branch relies on.
            typesResolver.setResolveOptions(typesResolver.getResolveOptions() | RfTypesResolver.ResolveOptions.RETURN_FIELD_IF_UNRESOLVED);
            // The resolver's manager is preferred, and the project's manager is the fallback.
            ELManager elManager = ((typesResolver.getManager() != null) ? typesResolver.getManager() : getRfProject().getELManager());
            IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, typesResolver.getHierarchyPath(), false, elManager);
            ELParamValueScope result = ELUtils.evaluateHidObject(hidObject, typesResolver, BitVectorContext.forElement(this, true), guardian);
            if (ELUtils.isEmptyScope(result)) {
                // An empty evaluation result may come from an unresolved type parameter. Depending
                // on option bits 8 and 16, that parameter or a placeholder for it is returned;
                // with neither bit set, or with no such parameter, the result is null.
                if (RfTypesResolver.ResolveOptions.hasOption(24, typesResolver.getResolveOptions())) {
                    IRfFieldElement unresolvedTypeParameter = HidUtils.getUnresolvedTypeParameter(hidObject);
                    if (unresolvedTypeParameter == null) {
                        return null;
                    }

                    return (RfTypesResolver.ResolveOptions.hasOption(8, typesResolver.getResolveOptions())) ? 
                            unresolvedTypeParameter : (RfTypesResolver.ResolveOptions.hasOption(16, typesResolver.getResolveOptions())) ? 
                                    RfUnresolvedTypeInfo.of(unresolvedTypeParameter, true, false) : null;
                }
                return null;
            }
            foundType = XUtils.getScopeValue(result).getNamedElement();
            parametricDependency.value |= hidObject.getParametricDependencyValue();
            typesResolver.setCurrentElement(foundType, this, false, false);

            // A dependency below 15 is raised with the dependency of the referenced element's own
            // associated type.
            if ((parametricDependency.value < 15) && (hidObject instanceof RfHid) && (((RfHid) hidObject).getElement() instanceof IRfAssociatedType)) {
                parametricDependency.value |= ((IRfAssociatedType) ((RfHid) hidObject).getElement()).getAssociatedTypeParameterDependency();
            }

            // Indexing a string yields int, both for array-method items and for loop parameters.
            if (foundType == RfStringType.INSTANCE) {

                // an index into a string is an int
                if (isArrayMethodItem() || ((this instanceof RfField) && ((RfField) this).isForLoopParameter())) {
                    foundType = RfBitVectorScalarType.INT;
                }
            } else if (foundType instanceof RfListType) {
                // For an array-method item, the list's "index" function is added and the element
                // type becomes the result. For a loop parameter, the result is the index type of
                // the iterated dimension.
                RfListType list = (RfListType) foundType;


                if (isArrayMethodItem()) {
                    // use the element type of the array for the array method item
                    addIndexFunction(list);
                    foundType = list.getAssociatedType(typesResolver);
                } else if ((this instanceof RfField) && ((RfField) this).isForLoopParameter()) {
                    // compute the index type (int, string (aa), typeXYZ etc) for an array on the specified axis!
                    foundType = list.getIndexType(((DataExpressionType) getRawDataType()).getComputedExpressionIndex(false, true), typesResolver);
                }
            }
        } else {
            // select the nearest type from any local scope
            foundType = getAssociatedTypeNoLastLevelParams(typesResolver, parametricDependency);
            // A class is specialized with the last level's overrides, except for interface ports,
            // which keep the generic definition.
            if (foundType instanceof RfClass) {
                // use the param values from the last level
                if (!((this instanceof RfPort) && (this == (RfPort) this) && ((RfPort) this).isInterfacePort())) {
                    // interface ports keep the generic definition
                    foundType = typesResolver.specializeClass((RfClass) foundType, this, lastLevelDataType, parametricDependency, false, false, false);
                }
            } else if ((foundType instanceof RfListType) && !(foundType instanceof RfInstance.RfInstanceList) && !(foundType instanceof RfComputedListType)) {
                // Instance lists and computed lists are returned as found; other lists are
                // resolved against the current dependency.
                foundType = typesResolver.resolveListType((RfListType) foundType, parametricDependency);
            } else if (foundType instanceof RfStruct) {
                // A predefined function of a struct resolves to the computed struct the resolver
                // is positioned on; any other struct is resolved normally.
                if ((this instanceof RfPredefinedFunction) && (getEnclosingScope() instanceof RfStruct) && typesResolver.getNamedElement() instanceof RfComputedStruct) {
                   foundType = typesResolver.getNamedElement();
                } else {
                   foundType = typesResolver.resolveStruct((RfStruct) foundType, parametricDependency);
               }
            } else if ((foundType instanceof RfField) && ((RfField) foundType).isTypeParameter()) {

                // the type parameter value was not previously found!
                foundType = typesResolver.resolveField((RfField) foundType, parametricDependency, this, ((fCachedActualDataType.fPackageScope == null) && ((fCachedActualDataType.fInnerClassesInfo == null) || fCachedActualDataType.fInnerClassesInfo.isEmpty())), false);
            } else if (foundType instanceof RfCovergroup) {
                // Covergroups and virtual interface, modport and clocking block types each go
                // through their dedicated resolver method.
                foundType = typesResolver.resolveCovergroup((RfCovergroup) foundType, parametricDependency);
            } else if ((foundType instanceof RfInterface) && (lastLevelDataType != null) && lastLevelDataType.isVirtualInterface()) {
                foundType = typesResolver.specializeVirtualInterface((RfInterface) foundType, this, lastLevelDataType, parametricDependency);
            } else if ((foundType instanceof RfModport) && (lastLevelDataType != null) && lastLevelDataType.isVirtualInterface()) {
                foundType = typesResolver.virtualModportOf((RfModport) foundType, this, lastLevelDataType, parametricDependency);
            } else if ((foundType instanceof RfClockingBlock) && (lastLevelDataType != null) && lastLevelDataType.isVirtualInterface()) {
                foundType = typesResolver.virtualClockingBlockOf((RfClockingBlock) foundType, this, lastLevelDataType, parametricDependency);
            } else if (foundType instanceof RfTypeAlias) {
                // An alias with overrides on its last level may translate to a specialized class,
                // which then replaces the alias. Any other translation leaves the alias as the
                // result.
                parametricDependency.value |= foundType.getInducedParametricDependencyValue();
                // a type alias with parameter values may translate to a specialized class
                if ((lastLevelDataType != null) && (lastLevelDataType.getParamValuesHolder() != null)) {
                    IRfNamedElement nonDeterminedElement = typesResolver.resolveTypeAlias((RfTypeAlias) foundType, parametricDependency, this, lastLevelDataType, null, null, false, false, false);
                    if (nonDeterminedElement instanceof RfSpecializedClass) {
                        foundType = nonDeterminedElement;
                    }
                }
            }
        }
        
        // The dependency is written back to the last-level data type, and its stored value is then
        // merged back into the local dependency.
        if (lastLevelDataType != null) {
            lastLevelDataType.updateParametricDependencyValue(parametricDependency.value);
            parametricDependency.value |= lastLevelDataType.getParametricDependencyValue();
        }

        return foundType;
    }

    @Override
    public IWaveViewerComputedMultiDimensionalElement getWaveViewerComputedStructAssociatedType(ElementPath elementPath) {
        // Resolves along the given element path for the wave viewer; aliases are translated first.
        RfTypesResolver typesResolver = RfTypesResolver.forPath(this.getEnclosingScope(),
                elementPath, getRfProject().getELManager(), 0);
        IRfNamedElement associatedType = getAssociatedType(typesResolver);
        RfTypeAlias alias;
        if (((associatedType instanceof RfTypeAlias)) && ((alias = (RfTypeAlias) associatedType) == associatedType)) {
            associatedType = alias.getTranslatedType(typesResolver);
        }
        RfComputedListType computedListType;
        if ((associatedType instanceof RfComputedListType) && ((computedListType = (RfComputedListType) associatedType) == associatedType)) {
            // A computed list with a packed size of 1 is unwrapped to its element type, so a
            // single packed item shows as that item.
            if (computedListType.getPackedSize() == 1) { // a single packed item is unwrapped
                associatedType = computedListType.getAssociatedType();
            }
        }
        return (associatedType instanceof IWaveViewerComputedMultiDimensionalElement) ?
                (IWaveViewerComputedMultiDimensionalElement) associatedType : null;
    }

    /**
     * Picks the expression that stands for the type: a computed expression, a type reference's
     * value, or a port expression, depending on the kind of raw data type. Operator expressions
     * are dropped, so such types are resolved by name instead of by evaluation.
     */
    private IHidObject getHidObject2() {
        IHidObject hidObject = null;
        DataType actualDataType = getRawDataType();
        DataSelectType selectType;
        DataReferenceType referenceType;
        if ((actualDataType instanceof DataExpressionType)) {
            hidObject = ((DataExpressionType) actualDataType).getComputedExpressionHidObject(isArrayMethodItem(), (this instanceof RfField) && ((RfField) this).isForLoopParameter());
            if (hidObject instanceof RfHidOperator) {
                hidObject = null;
            }
        } else if ((actualDataType instanceof DataReferenceType)) {
            referenceType = (DataReferenceType) actualDataType;
            hidObject = referenceType.typeReference.getLHValue();
        } else if ((actualDataType instanceof DataSelectType)) {
            selectType = (DataSelectType) actualDataType;
            hidObject = selectType.getPortExpression();

            // ports of raw kind 3 ignore the port expression
            RfPort port;
            // Ports whose raw port kind is 3 ignore their port expression.
            if ((this instanceof RfPort) && ((port = (RfPort) this) == this) && (port.getRawPortKind() == 3)) {
                hidObject = null;
            }
            if (hidObject instanceof RfHidOperator) {
                hidObject = null;
            }
        }

        return hidObject;
    }
    
    /**
     * Scalar only when the named type resolves as a predefined scalar type from the enclosing
     * scope. Expression types, empty type names and elements without a scope never count as
     * scalar.
     */
    protected boolean typeIsScalar() {
        DataType dataType = getDataType();
        if (dataType == null || dataType.fType == null || dataType.fType.isEmpty() || (fDataType instanceof DataExpressionType))
            return false;
        RfNamedElement enclosingScope = getEnclosingScope();
        if (enclosingScope == null)
            return false;

        // Does this item have a predefined scalar type?
        IRfNamedElement scalarType = 
                enclosingScope.getScalarTypeWithPrefix(
                        dataType.fType, 1) ;
        if (scalarType != null) {
            return true;
        }
        return false;
    }

    /**
     * An element without a declared type has no dimensions and gives "".
     */
    public String getUnpackedDimension() {
        if (fDataType == null) {
            return "";
        }
        return fDataType.getUnpackedDimensionString();
    }

    public String getPackedDimension() {
        if (fDataType == null) {
            return "";
        }
        return fDataType.getPackedDimensionString();
    }

    public String getUnpackedDimensionWithMacros() {
        if (fDataType == null) {
            return "";
        }
        // The macro-expanded form needs the file's parser path, so an element without a file gives
        // "".
        RfFileDef file = getFile();
        if (file == null) {
            return "";
        }

        return fDataType.getUnpackedDimensionWithMacros(file.getParserPath());
    }

    public String getPackedDimensionWithMacros() {
        if (fDataType == null) {
            return "";
        }
        RfFileDef file = getFile();
        if (file == null) {
            return "";
        }

        return fDataType.getPackedDimensionWithMacros(file.getParserPath());
    }

    /**
     * A lighter lookup that uses no resolver and applies no specialization: only classes,
     * covergroups (scoped names only) and typedefs are searched. Nested parts are walked with
     * aliases translated at each step.
     */
    public RfNamedElement getAssociatedTypeNoParams2() {
        if (fDataType == null) {
            return null;
        }

        DataType actualDataType = getDataType();
        if (actualDataType.fType == null) {
            return null;
        }

        RfNamedElement enclosingScope = getEnclosingScope();
        if (enclosingScope == null) {
            return null;
        }
        
        // find the declared type-alias after PREDEFINED type is
        // checked
        if (this instanceof RfTypeAlias) {
            RfTypeAlias alias = (RfTypeAlias) this;
            // A type alias defined later is looked up by its own name among the local type
            // members.
            if (alias.isDefinedLater()) {                
                return enclosingScope.getLocalMember(DVTRfUtils.MEMBERS_TYPES,
                        getName(), this);
            }
        }

        String typeName = actualDataType.fType;
        RfNamedElement result = null;

        // check for user defined class

        if (actualDataType.getPackageScope() != null) {
            // check for scoped user defined class

            RfNamedElement scope = enclosingScope.getPackageOrClassScope2(actualDataType);

            // An unresolvable package or class scope ends the lookup with null.
            if (scope == null) {
                return null;
            }

            // check for class
            RfNamedElement tempResult = scope.getClassWithPrefix(typeName,
                    1, 3);

            // check for covergroup (namely event-datatype)
            if (tempResult == null) {
                tempResult = scope.getCovergroupWithPrefix(typeName, 1, 3);
            }

            // check for typedef
            if (tempResult == null) {
                tempResult = scope.getTypeAliasWithPrefix(typeName,
                        1, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            }

            if (tempResult != null) {
                result = tempResult;
            }

        } else {
            // check for class
            RfNamedElement tempResult = enclosingScope.getClassWithPrefix(
                    typeName, 1, 3);
            
            // check for typedef
            if (tempResult == null) {
                tempResult = enclosingScope.getTypeAliasWithPrefix(
                        typeName, 1,
                        3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            }
            
            if (tempResult != null) {
                result = tempResult;
            }
        }

        // For A::B::C, B is searched in A, then C in B, translating aliases at each step. Any
        // level that is missing makes the whole result null.
        if ((result != null) && (actualDataType.fInnerClassesInfo != null)
                && !actualDataType.fInnerClassesInfo.isEmpty()) {

            for (DataType dataType : actualDataType.fInnerClassesInfo) {

                RfNamedElement tempResult = null;

                // An alias used as a scope is translated first, because only the translated type
                // holds the nested members.
                if (result instanceof RfTypeAlias) {
                    result = ((RfTypeAlias)result).getTranslatedType2();
                }
                
                if (result == null)
                    return null;

                tempResult = result.getClassWithPrefix(
                        dataType.fType,
                        1, 3);

                // check for typedef
                if (tempResult == null) {
                    tempResult = result.getTypeAliasWithPrefix(
                            dataType.fType,
                            1, 3,
                            IRfNamedElement.AccessModifier.SHOW_PRIVATE);
                }
                
                if (tempResult instanceof RfTypeAlias) {
                    tempResult = ((RfTypeAlias)tempResult).getTranslatedType2();
                }

                if (tempResult == null) {
                    return null;
                }

                result = tempResult;

            }

            return result;
        }
        
        if (result != null) {
            return result;
        }


        return null;

    }

    /**
     * Returns the declared type as stored, without the expression-based derivation that
     * getDataType applies.
     */
    public DataType getRawDataType() {
        return fDataType;
    }

    /**
     * Returns the actual datatype: the datatype of a dereferenced expression.
     */
    @Override
    public DataType getDataType() {
        // Derives the actual type once and caches it. Only init and deepClean clear the cache;
        // setDataType replaces the declared type but leaves a cached value in place. Apart from a
        // few early exits, a plain type or a type without an expression is its own actual type.
        if (fCachedActualDataType != null) {
            return fCachedActualDataType;
        }
        
        DataType actualDataType = fDataType;
        if (!(fDataType instanceof DataExpressionType) || (((DataExpressionType) fDataType).getExpressionHidObject() == null)) {
            fCachedActualDataType = actualDataType;
            return fCachedActualDataType;
        }

        IHidObject hidObject = ((DataExpressionType) fDataType).getExpressionHidObject();
        // With property 1024 set, the type is taken from the field the expression names; an access
        // wrapper is stripped so the accessed field is found.
        if (hasProperty(1024)) {
            // if assign the hid expression of an lvalue, remove the access
            if (hidObject instanceof HidAccess) {
                hidObject = ((HidAccess) hidObject).getParentHid();
            }
            if (!(hidObject instanceof Hid)) {
                fCachedActualDataType = actualDataType;
                return fCachedActualDataType;
            }

            IRfNamedElement associatedElement = ((Hid) hidObject).getElement();
            if (associatedElement instanceof RfField) {
                actualDataType = ((RfField) associatedElement).getDataType();
            }
        } else if (isCoverpointItem() || (this instanceof RfCoverpoint)) {
            // Coverpoint items take the type of what they sample. An access takes the list or
            // bit-vector type it reaches; a field reference takes the field's type unless the
            // field is this element or a type parameter.
            if (hidObject instanceof HidAccess) {
                HidAccess ha = (HidAccess) hidObject;
                IRfNamedElement elem = ha.getAssociatedType();
                if (elem instanceof RfListType) {
                    actualDataType = ((RfListType) elem).getDataType();
                } else if (elem instanceof RfBitVectorScalarType) {
                    actualDataType = new DataType(((RfBitVectorScalarType) elem).getName());
                }
            } else if (hidObject instanceof Hid) {
                Hid hid = (Hid) hidObject;
                IRfNamedElement element = hid.getElement();
                if ((this != element) && (element instanceof RfField) && !((RfField)element).isTypeParameter()) {
                    actualDataType = ((RfField) element).getDataType();
                }
            } else if (hidObject instanceof RfHidOperator) {
                // An operator expression samples "logic" when the operator is logical and "int"
                // otherwise; an implicit expression samples "int".
                actualDataType = new DataType(((RfHidOperator) hidObject).isLogical() ? "logic" :
                    "int");
            } else if (hidObject instanceof HidImplicit) {
                actualDataType = new DataType("int");
            }
        } else if (isArrayMethodItem()) {
            // An array-method item takes the element type of the accessed array. This is a copy of
            // that array's declared type with one unpacked dimension fewer, so the array's own
            // type is not changed.
            if (!(hidObject instanceof HidAccess)) {
                fCachedActualDataType = actualDataType;
                return fCachedActualDataType;
            }
            IRfNamedElement associatedType = ((HidAccess) hidObject).getAssociatedType();
            if (!(associatedType instanceof RfAssociatedType)) {
                fCachedActualDataType = actualDataType;
                return fCachedActualDataType;
            }

            actualDataType = ((RfAssociatedType) associatedType).fDataType;
            if (actualDataType == null) {
                fCachedActualDataType = actualDataType;
                return fCachedActualDataType;
            }

            actualDataType = actualDataType.copy();
            if (actualDataType.hasUnpackedDimension()) {
                actualDataType.decreaseUnpackedDimension();
            }
        } else if ((this instanceof RfField) && ((RfField) this).isForLoopParameter()) {
            // the loop variable takes the index type of the iterated array dimension

            if (!(hidObject instanceof Hid)) {
                // A loop parameter needs a plain field reference; anything else keeps the declared
                // type.
                fCachedActualDataType = actualDataType;
                return fCachedActualDataType;
            }
            Hid hid = (Hid) hidObject;
            IRfNamedElement element = hid.getElement();
            // An unresolvable loop target gives an empty type name rather than a guessed type.
            if (element == null) {
                actualDataType = new DataType("");
            } else if ((element instanceof RfField) && (element != this)) {
                IRfNamedElement associatedType = ((RfField) element).getAssociatedType();
                if (associatedType instanceof RfTypeAlias) {
                    associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
                }
                // When the iterated list has an index type at the loop's expression index, the
                // array field becomes the implicit variable scope used later by
                // getAssociatedTypeNoLastLevelParams.
                if ((associatedType instanceof RfListType) && (((RfListType) associatedType).getIndexTypeRaw(((DataExpressionType)fDataType).getExpressionIndex()) != null)) {
                    ((DataExpressionType)fDataType).setImplicitVarScope((RfField) element);
                }
                
                // get last dimension
                int count = ((DataExpressionType)fDataType).getExpressionIndex();
                // Steps count levels into the element type, translating aliases at each step. For
                // example, count 2 goes from the array to its element type and then to that
                // element's element type.
                for (int index = 0; index < count; index++) {
                    if (associatedType instanceof IRfAssociatedType) {
                        associatedType = ((IRfAssociatedType)associatedType).getAssociatedType();
                    }
                    if (associatedType instanceof RfTypeAlias) {
                        associatedType = ((RfTypeAlias)associatedType).getTranslatedType();
                    }
                }
                
                // An associative array gives its index type as the loop variable's type. A missing
                // or "*" index becomes longint with sign code 2, which getSigningString renders as
                // "unsigned".
                if (RfListType.isAssociativeArray(associatedType)) {
                    
                    DataType indexTypeRaw = ((RfListType) associatedType).getIndexTypeRaw();
                    if ((indexTypeRaw == null) || "*".equals(indexTypeRaw.getTypeName(null, null))) {
                        indexTypeRaw = new DataType("longint");
                        indexTypeRaw.setSign(2);
                    }
                    actualDataType = indexTypeRaw;
                    ((DataExpressionType)fDataType).setImplicitVarScope((RfField) element);
                } else {
                    // always create an int for indexing
                    actualDataType = new DataType("int");
                }
            }
        }

        // The result is cached even when it is null, but a null cache is recomputed on the next
        // call.
        fCachedActualDataType = actualDataType;
        return fCachedActualDataType;
    }

    // the default implicit data type
    protected String implicitTypeName() {
        // Overridable default used when no type name is written;
        // getAssociatedTypeNoLastLevelParams resolves it as a scalar type.
        return "logic";
    }

    public String implicitSpecificTypeName() {
        // Gives "logic" only for a non-Verilog declared type and null otherwise;
        // getAssociatedTypeName passes it on when it renders the type name from the data type.
        return ((fDataType != null) && !fDataType.isVerilog()) ? "logic" : null;
    }
    
    protected String implicitNetType() {
        return null;
    }

    public String implicitSpecificNetType() {
        return null;
    }

    public final String getSigningString() {
        // Sign code 2 renders as "unsigned", 1 as "signed", and any other value as "".
        byte signCode = getDataType().getSign();
        if (signCode == 2) {
            return "unsigned";
        } else if (signCode == 1) {
            return "signed";
        }
        return "";
    }
    
    @Override
    public final String getAssociatedTypeName() {
        // These overloads differ only in the resolver options, the name options and the flags
        // passed to the main overload below.
        return getAssociatedTypeName(null, RfTypesResolver.forProject(getEnclosingScope(), getRfProject(), 0), 35, false, true, true);
    }
    
    @Override
    public final String getAssociatedTypeName(boolean addParams) {
        return getAssociatedTypeName(null, RfTypesResolver.forProject(getEnclosingScope(), getRfProject(), 0), 2, addParams, false, true);
    }
    
    public final String getAssociatedTypeName(IRfScopeElement viewScope, RfTypesResolver typesResolver, boolean addParams, boolean showModport) {
        return getAssociatedTypeName(viewScope, typesResolver, 35, addParams, showModport, false);
    }

    /**
     * A resolved parameterized type is named as its getTypeName gives it; any other type by its
     * associated type name, with parameters unless none are asked for.
     */
    public String getAssociatedTypeName(RfParamElement.TypeNameUse use, boolean diagramUse) {
        // Parameterized resolved types render their own name for the requested use. Any other type
        // falls back to the associated type name, with parameters unless NO_PARAMS is asked for.
        IRfNamedElement associatedType = getAssociatedType();
        if (associatedType instanceof RfParamElement) {
            return ((RfParamElement) associatedType).getTypeName(use, diagramUse);
        }
        return getAssociatedTypeName(use != RfParamElement.TypeNameUse.NO_PARAMS);
    }

    public final String getAssociatedTypeName(IRfScopeElement viewScope, int options) {
        return getAssociatedTypeName(null, RfTypesResolver.forProject(viewScope, getRfProject(), 14), options, false, true, true);
    }
    
    /**
     * Unless net types are requested, the name comes from the resolved type; otherwise, or when
     * nothing resolves, it comes from the textual data type. Options bit 4 is always added to the
     * qualified-name request.
     */
    public String getAssociatedTypeName(IRfScopeElement viewScope, RfTypesResolver typesResolver, int options, boolean useNetType, boolean showModport, boolean showAccessType) {
        if (!useNetType) {
            RfTypesResolver nameResolver = RfTypesResolver.copyOf(typesResolver);
            IRfNamedElement associatedType = getAssociatedType(nameResolver);

            // if unresolved, return the formal paramater
            if ((associatedType instanceof RfField) && ((RfField) associatedType).isTypeParameter()) {
                // When resolution gives back this very type parameter, a copy of the resolver with
                // option set 6 resolves the parameter's actual type, so its value is named rather
                // than its formal name.
                if (associatedType == this) {
                    // now get the actual type parameter RfField's type
                    RfTypesResolver reResolver = RfTypesResolver.copyOf(nameResolver);
                    reResolver.setResolveOptions(6);
                    associatedType = reResolver.resolveField((RfField) associatedType, new ParametricDependency(1), this, true, false);
                }
            }

            options |= 4;
            if (associatedType instanceof RfNamedElement) {
                return ((RfNamedElement) associatedType).getQualifiedName(nameResolver, viewScope, options);
            } else if (associatedType != null) {
                return associatedType.getName();
            }
        }

        // Textual fallback; a null data type gives "".
        DataType dataType = getDataType();
        if (dataType == null) { // shouldn't happen
            return "";
        }
        
        ParserPath filePath = null;
        // Only when modports are shown does the file's parser path get passed along for rendering.
        if (showModport) {
            RfFileDef file = getFile();
            if (file != null) {
                filePath = file.getParserPath();
            }
        }

        return dataType.getTypeName(implicitSpecificTypeName(), null,
                filePath, false, showModport, showAccessType);
    }

    public boolean isDynamicArray() {
        if (fDataType != null && fDataType.isDynamicArray()) {
            return true;

        }
        return false;
    }

    public boolean isQueue() {
        if (fDataType != null && fDataType.isQueue()) {
            return true;

        }
        return false;
    }
    
    public boolean isBoundQueue() {
        if (fDataType != null && fDataType.isBoundQueue()) {
            return true;
        }
        return false;
    }

    public boolean isAssociativeWildcardArray() {
        if (fDataType != null && fDataType.isAssociativeWildcardArray()) {
            return true;

        }
        return false;
    }
    
    /**
     * Decides from the first associative index whether the array is associative; a wildcard index
     * always counts.
     */
    public boolean isAssociativeArray() {
        if (fDataType == null) {
            return false;
        }
        
        if (fDataType.isAssociativeWildcardArray()) {
            return true;
        }
        
        IndexType indexType = fDataType.getFirstAssocArrayIndexType();
        if (indexType != null && (indexType instanceof DataType)) {
            RfNamedElement context;
            if (this instanceof RfListType) {
                // A list type resolves names in its occurrence's context; without an occurrence
                // the answer is false.
                context = ((RfListType) this).getOccurrence();
                if (context == null) { // shouldn't happen
                    return false;
                }
            } else {
                context = getEnclosingScope();
            }
            
            // check the scope defined by the indexType
            RfNamedElement scope = context.getPackageOrClassScope((DataType) indexType);
            // An index that is a type parameter does not make the array associative.
            if ((scope instanceof RfField) && ((RfField) scope).isTypeParameter()) {
                return false;
            }
            if (scope != null) {
                context = scope;
            }
            
            // An index naming a parameter of the context does not make the array associative.
            if (context.hasParameterWithPrefix(indexType.getType(), 128, 1, 3)) {
                return false;
            }
            
            // An index with no type name counts as associative.
            if (indexType.getType() == null) {
                return true;
            }
            
            // indexType is set to a type (e.g. 'r_e' or 'integer')
            IRfNamedElement member = context.semanticGetMember(indexType.getType(), null, null, context, null, true, true, false);
            // An enum element names a value, not an index type, so it does not make the array
            // associative.
            if (member instanceof RfField && ((RfField) member).isEnumElement()) { // an enum element is not an index type
                return false;
            }
            
            return true;
        }
        return false;
    }
    
    public boolean isNotFixedArray() {
        // Dynamic arrays, queues and associative arrays all count as not fixed in size.
        if ((fDataType != null && (fDataType.isDynamicArray() || fDataType.isQueue())) || isAssociativeArray()) {
            return true;
        }
        return false;
    }
    
    /**
     * Applies leading "[...]" selects to the associated type and returns the resulting type
     * together with the unconsumed rest of the select. For example, on a list of lists "[3][1:0]"
     * steps into the element type for "[3]". "[1:0]" contains a colon, so the type is kept, and
     * since it is the last select it is returned as the rest.
     */
    public NamedElementAndString getAssociatedTypeAndSelect(String select, boolean aliased) {
        IRfNamedElement associatedType = getAssociatedType();
        if (aliased && (associatedType instanceof RfTypeAlias)) {
            associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
        }
        while ((select != null) && (select.length() > 1) && (select.startsWith("["))) {
            int endIndex = select.indexOf(']');
            if (endIndex < 0) {
                break;
            }

            // Any bracket select on a string gives the byte type when one is found, and processing
            // stops there.
            if ((associatedType instanceof RfPredefinedScalarType) && "string".equals(associatedType.getName())) {
                IRfNamedElement byteType = getScalarTypeWithPrefix("byte", 1);
                if (byteType != null) {
                    associatedType = byteType;
                }
                break;
            }
            if (!(associatedType instanceof RfListType)) {
                break;
            }
            int colonIndex = select.indexOf(':');
            // Only a select without a colon inside its brackets steps into the element type; a
            // range keeps the list type.
            if (colonIndex < 0 || colonIndex > endIndex) {
                associatedType = ((RfListType) associatedType).getAssociatedType();
                if (aliased && (associatedType instanceof RfTypeAlias)) {
                    associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
                }
            }
            
            // The loop stops once the current select's ']' is the last character, so the last
            // select stays in the returned string.
            if (endIndex >= (select.length() - 1)) { // either last character or more to be processed
                break;
            }
            select = select.substring(endIndex + 1);
        }
        
        return new NamedElementAndString(associatedType, select);
    }
    
    public IRfNamedElement getAssociatedTypeWithSelect(String select, boolean aliased) {
        NamedElementAndString namedElementAndString = getAssociatedTypeAndSelect(select, aliased);
        if (namedElementAndString == null) {
            return null;
        }
        return namedElementAndString.getElement();
    }
    
    /**
     * Checks elem's parameters against this element's actual data type. Errors are reported, the
     * enclosing scope element is used as the reference source, and this element is used as the
     * scope.
     */
    public void checkParamValues(IRfNamedElement elem, BaseConfigInfo baseConfigInfo) {
        // only named elements are checked
        if (!(elem instanceof RfNamedElement)) {
            return;
        }
        
        DataType actualDataType = getDataType();
        RfProject project = getRfProject();
        RfAssociatedType.checkParamValues(actualDataType, (RfNamedElement) elem, this, null, true,
                getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses), getLibPkgScope(), getFile(), new ObjectOpenHashSet<IRfNamedElement>(), project, baseConfigInfo);

    }
    
    /**
     * set the data type; this helper method is used to permit changing the type for the item class and/or type
     * @param dataType the data type that overwrites the current data type
     */
    public void setDataType(DataType dataType) {
        // Replaces only the declared type; the pinned type and the cached actual type are left as
        // they are.
        fDataType = dataType;
    }

    @Override
    public void deepClean() {
        // Drops the declared type and both caches after the parent class has cleaned up its own
        // state.
        super.deepClean();
        fDataType = null;
        fCachedActualDataType = null;
        fTransientType = null;
    }

    /**
     * @return The associated type. If elem's associated type is a type parameter, then return the associated type of the parameter.
     */
    @Override
    public IRfNamedElement getAssociatedTypeInGenericScope() {
        // A type that resolves to a type parameter is replaced by that parameter's own associated
        // type.
        IRfNamedElement associatedType = getAssociatedTypeNoLastLevelParams();
        if ((associatedType instanceof RfField) && (((RfField) associatedType).isTypeParameter())) {
            return ((RfField) associatedType).getAssociatedType();
        }
        return associatedType;
    }

    /**
     *  For a member of a specialized element, the declaration is taken from the matching element in the generic scope.
     **/
    @Override
    public RfDefElement getDeclaration() {
        // A member of a specialized element has its definitions on the matching element in the
        // generic scope. The self check prevents delegating to itself.
        if (isMemberOfSpecializedElement()) {
            RfNamedElement elementInGenericScope = getElementInGenericScope();
            if ((elementInGenericScope != null) && (elementInGenericScope != this)) {
                return elementInGenericScope.getDeclaration();
            }
        }
        return super.getDeclaration();
    }
    
    @Override
    public RfDefElement getImplementation() {
        if (isMemberOfSpecializedElement()) {
            RfNamedElement elementInGenericScope = getElementInGenericScope();
            if ((elementInGenericScope != null) && (elementInGenericScope != this)) {
                return elementInGenericScope.getImplementation();
            }
        }
        return super.getImplementation();
    }
    
    @Override
    public List<RfDefElement> getDeclarations() {
        if (isMemberOfSpecializedElement()) {
            RfNamedElement elementInGenericScope = getElementInGenericScope();
            if ((elementInGenericScope != null) && (elementInGenericScope != this)) {
                return elementInGenericScope.getDeclarations();
            }
        }
        return super.getDeclarations();
    }
    
    @Override
    public boolean hasNoDefs(boolean checkDefBy) {
        // With checkDefBy false, a specialized member answers for its generic counterpart, which
        // is what internalIsDirtyAssociatedType relies on.
        if (!checkDefBy && isMemberOfSpecializedElement()) {
            RfNamedElement elementInGenericScope = getElementInGenericScope();
            if ((elementInGenericScope != null) && (elementInGenericScope != this)) {
                return elementInGenericScope.hasNoDefs(checkDefBy);
            }
        }
        return super.hasNoDefs(checkDefBy);
    }

    /**
    * Gets the access function of the declared discipline.
    * Falls back to the predefined access names V and I; otherwise returns null.
    */
    public RfNatureAttr getDisciplineAccessFunctionName(String accessFunctionName) {
        // The discipline is named by the net type when one is given and by the type name
        // otherwise, and is looked up in the enclosing library.
        DataType dataType = getDataType();
        if (dataType != null) {
            String name = (dataType.getNetType() == null) ? dataType.getType() : dataType.getNetType();
            RfDiscipline discipline = this.getEnclosingLibrary().getLocalMember(
                    RfDiscipline.class, name, true);
            if (discipline != null) {
                return discipline.getAccessFunction(accessFunctionName);
            }
        }

        // for predefined access name V and I
        if (accessFunctionName.equals("V") || accessFunctionName.equals("I")) {
            RfNatureAttr attr = new RfNatureAttr("access", false);
            attr.setValue(accessFunctionName);
            return attr;
        }

        return null;
    }

    @Override
    public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evaluator, boolean staticOnly, ElementPath elementPath,
            ELManager manager) {
        // Returns null when the type cannot be resolved.
        RfTypesResolver resolver = RfTypesResolver.fromEvaluator(evaluator, null, null, 0, false);
        IRfNamedElement assocElement = getAssociatedType(resolver);
        if (assocElement == null) {
            return null;
        }
        
        IHidEvaluationGuardian guardian = evaluator.getCachedSimGuardian(true);
        // A cached guardian from the evaluator is reused unless it is missing or in linter static
        // analysis mode.
        if ((guardian == null || guardian.isLinterStaticAnalysisMode())) {
            guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, elementPath,
                    false, manager);
        }
        
        if (assocElement instanceof RfTypeAlias) {
            return ((RfTypeAlias) assocElement).getBitVectorContext(resolver, guardian, this);
        }
        
        // Instance lists are excluded even though they are type elements.
        if ((assocElement instanceof IRfTypeElement) && !(assocElement instanceof RfInstance.RfInstanceList)) {
            return ((IRfTypeElement) assocElement).getBitVectorContext(resolver, guardian, this);
        }
        
        return null;
    }

    @Override
    public BitVectorContext xGetDefaultDataTypeBitVectorContext() {
        DataType dataType = getDataType();
        // Non-plain data types have no default context here, except parameters, which get a
        // constant context with sign 0.
        if (dataType == null || (dataType instanceof DataSelectType) || (dataType instanceof DataReferenceType) || (dataType instanceof DataExpressionType)) {
            // parameters without a plain data type still get a constant context
            if ((this instanceof IRfFieldElement) && ((IRfFieldElement) this).isParameter()) {
                return BitVectorContext.forConstant(this, false, (byte) 0);
            }
            return null;
        }
        
        if (this instanceof IRfFieldElement) {
            IRfFieldElement field = (IRfFieldElement) this;
            // Type parameters without a type name, and parameters with neither a type name nor
            // packed dimensions, get a constant context with the declared sign.
            if (field.isTypeParameter() && (dataType.fType == null)) {
                return BitVectorContext.forConstant(this, false, dataType.fSign);
            }
            if (field.isParameter() && (dataType.fType == null) && (dataType.fPackedDimension == null)) {
                return BitVectorContext.forConstant(this, false, dataType.fSign);
            }
            if (field.isArgument()) {
                RfNamedElement enclosingScope = getEnclosingScope();
                RfFunction function;
                // Arguments of a let construct get an element context instead of a data-type
                // context.
                if ((enclosingScope instanceof RfFunction) && ((function = (RfFunction) enclosingScope) == enclosingScope) && function.isLet()) {
                    return BitVectorContext.forElement(this, false);
                }
            }
        }
        
        return dataType.internalFastGetBitVectorContext(this);
    }

    @Override
    public int[] xGetUnpackedIndexes(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
        DataType dataType = getDataType();
        // Only plain data types report unpacked indexes; select, reference and expression types
        // give null.
        if ((dataType == null) || (dataType instanceof DataSelectType) || (dataType instanceof DataReferenceType) || (dataType instanceof DataExpressionType)) {
            return null;
        }
        return dataType.xGetUnpackedIndexes(evaluator, guardian);
    }

    @Override
    public boolean xIsClass(boolean forInterpretation) {
        // Both checks answer false outside interpretation and otherwise delegate to the resolved
        // type.
        if (!forInterpretation) {
            return false;
        }
        
        IRfNamedElement resolvedType = getResolvedType(true);
        if ((resolvedType == null) || !resolvedType.xIsClass(false)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean xShouldBeSpecializedClass(boolean forInterpretation) {
        if (!forInterpretation) {
            return false;
        }
        
        IRfNamedElement resolvedType = getResolvedType(true);
        if ((resolvedType == null) || !resolvedType.xShouldBeSpecializedClass(false)) {
            return false;
        }
        return true;
    }

    @Override
    public IRfNamedElement xGetAssociatedType(IHidEvaluator evaluator) {
        // A null evaluator uses plain resolution, which honours the pinned type.
        if (evaluator == null) {
            return getAssociatedType();
        }
        
        RfTypesResolver resolver;
        // A number evaluator gets a path resolver when it has a manager and a project resolver
        // when it does not.
        if (evaluator instanceof ELParamValues.ParamValueNumber) {
            ELManager manager = evaluator.getManager();
            if (manager != null) {
                resolver = RfTypesResolver.forPath(getEnclosingScope(), null, manager, 0);
            } else {
                resolver = RfTypesResolver.forProject(getEnclosingScope(), getRfProject(), 0);
            }
        } else {
            resolver = RfTypesResolver.fromEvaluator(evaluator, null, null, 0, false);
        }
        IRfNamedElement assoc = getAssociatedType(resolver);
        // An alias result is translated, so callers see the type it stands for.
        if (assoc instanceof RfTypeAlias) {
            assoc = ((RfTypeAlias) assoc).getTranslatedType(resolver);
        }
        return assoc;
    }

    @Override
    public IRfNamedElement xGetAssociatedBaseType(IHidEvaluator evaluator) {
        RfTypesResolver resolver = RfTypesResolver.fromEvaluator(evaluator, null, null, 0, false);
        return getAssociatedBaseType(resolver);
    }

    @Override
    public MaskType xGetInitMaskType() {
        // Non-plain or missing data types start as MaskType.X.
        DataType dataType = getDataType();
        if (dataType != null && !(dataType instanceof DataSelectType) && !(dataType instanceof DataReferenceType)
                && !(dataType instanceof DataExpressionType)) {
            return dataType.initMaskType();
        }
        return MaskType.X;
    }

    @Override
    public IRfNamedElement.NetType xGetNetType() {
        // A missing data type has no net type.
        DataType dataType = getDataType();
        if (dataType == null) {
            return IRfNamedElement.NetType.NONE;
        }
        return IRfNamedElement.NetType.from(dataType.getNetType());
    }

    /**
     * Placeholder for a type that could not be resolved.
     */
    public static class RfUnresolvedTypeInfo extends RfDummyElement {
        private static final long serialVersionUID = 1L;
        // typeName of this RfDummyElement would be UNKNOWN_CASE, AMBIGUOUS_CASE, or other unknown type/class name

        public static final String UNKNOWN_CASE = "[unknown case]";
        /**
         * Names used for placeholders that stand for an unknown or an ambiguous case.
         */
        public static final String AMBIGUOUS_CASE = "[ambiguous case]";

        /**
         * -1 marks a placeholder without a source position.
         */
        private int offset = -1;
        /**
         * Set only by the element-based factory, and then used for the file, the full name, the
         * signature and the line.
         */
        private IRfNamedElement sourceElement;
        /** Source element is type parameter element. */
        private boolean isTypeParameterAccess;
        /** Used type is an unexported package member. */
        private boolean isUsedTypeUnexported;

        /** Factory for the simple string type case. */
        public static RfUnresolvedTypeInfo of(String typeName) {
            return new RfUnresolvedTypeInfo(typeName, -1);
        }

        public static RfUnresolvedTypeInfo of(String typeName, int offset) {
            return new RfUnresolvedTypeInfo(typeName, offset);
        }

        /**
         * Wraps an element that could not serve as a type, such as an unresolved type parameter or
         * an imported type that was not exported, together with those two flags.
         */
        public static RfUnresolvedTypeInfo of(IRfNamedElement sourceElement, boolean isTypeParameterAccess, boolean isUsedTypeUnexported) {
            RfUnresolvedTypeInfo retVal = new RfUnresolvedTypeInfo(sourceElement);
            retVal.isTypeParameterAccess = isTypeParameterAccess;
            retVal.isUsedTypeUnexported = isUsedTypeUnexported;
            return retVal;
        }

        /**
         * The placeholder takes the element's name, so messages show the element's own name.
         */
        private RfUnresolvedTypeInfo(IRfNamedElement sourceElement) {
            super(sourceElement.getName());
            this.sourceElement = sourceElement;
        }

        private RfUnresolvedTypeInfo(String signature, int offset) {
            super(signature);
            this.offset = offset;
        }

        public int getfOffset() {
            return offset;
        }

        public IRfNamedElement getSourceElement() {
            return sourceElement;
        }

        /**
         * @return {@code true} if there is a source element and it is not a type parameter access
         */
        public boolean isIllegalCunitAccess() {
            // True only when there is a source element and it is not a type-parameter access.
            if ((sourceElement == null) || isTypeParameterAccess) {
                return false;
            }
            return true;
        }

        public boolean isTypeParameterAccess() {
            return isTypeParameterAccess;
        }

        public boolean isUsedTypeUnexported() {
            return isUsedTypeUnexported;
        }

        @Override
        public RfFileDef getFile() {
            // The file, full name, signature and line follow the source element when there is one.
            // Without it, the line is 0 and the file is null.
            if (sourceElement instanceof RfNamedElement) {
                return ((RfNamedElement) sourceElement).getFile();
            }
            return null;
        }

        @Override
        public String getFullName() {
            if (sourceElement instanceof RfNamedElement) {
                return ((RfNamedElement) sourceElement).getFullName();
            }
            return super.getFullName();
        }

        @Override
        protected void getFullName(StringBuilder sb) {
            if (sourceElement instanceof RfNamedElement) {
                ((RfNamedElement) sourceElement).getFullName(sb);
                return;
            }
            super.getFullName(sb);
        }

        @Override
        public String getSignature(RfTypesResolver typesResolver) {
            if (sourceElement == null) {
                return super.getSignature();
            }
            return sourceElement.getSignature();
        }

        @Override
        public int getLine() {
            if (sourceElement == null) {
                return 0;
            }
            return sourceElement.getLine();
        }
    }

    /**
     * Container for a name that resolves to two candidates.
     */
    public static class RfAmbiguousElementInfo extends RfUnresolvedTypeInfo {
        /**
         * Holds two candidates for one name, together with the import each came through; the
         * placeholder takes the first candidate's name.
         */
        private static final long serialVersionUID = 1L;
        private IRfNamedElement candidate1;
        private IRfNamedElement candidate2;
        private ImportInfo importInfo1;
        private ImportInfo importInfo2;

        public RfAmbiguousElementInfo(IRfNamedElement candidate1, IRfNamedElement candidate2, ImportInfo importInfo1, ImportInfo importInfo2) {
            super(candidate1.getName(), -1);
            this.candidate1 = candidate1;
            this.candidate2 = candidate2;
            this.importInfo1 = importInfo1;
            this.importInfo2 = importInfo2;
        }

        @Override
        public String getSignature(RfTypesResolver typesResolver) {
            // An ambiguous name has no signature, so null is returned.
            return null;
        }

        public IRfNamedElement getFirstCandidate() {
            return candidate1;
        }

        public IRfNamedElement getSecondCandidate() {
            return candidate2;
        }
        
        public ImportInfo getFirstImportInfo() {
            return importInfo1;
        }

        public ImportInfo getSecondImportInfo() {
            return importInfo2;
        }

        public String getFirstPackageName() {
            // A candidate without import info gives an empty package name.
            return (importInfo1 != null) ? importInfo1.getPackage().getName() : "";
        }

        public String getSecondPackageName() {
            return (importInfo2 != null) ? importInfo2.getPackage().getName() : "";
        }
    }
}
