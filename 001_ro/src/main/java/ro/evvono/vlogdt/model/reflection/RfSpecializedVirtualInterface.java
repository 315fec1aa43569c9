/*
 * Represents one parameterized instance of an interface, sharing the generic interface's members,
 * names and declarations while keeping its own hierarchy path and the parameter values bound at
 * that instance. Callers feed port-list parameter values through addElabConstantValue, and these
 * values drive completeness, qualified naming, equality and hashing. elaborateConstants separately
 * evaluates constants declared in inner scopes into a per-holder map, which
 * getInnerScopeElabConstantValues then serves. The specialized hash is cached only once every
 * port-list parameter has a value, and adding a new parameter name clears the cache so the next
 * hashCode call recomputes it.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Specialized class representing interface that has parameters.
 */
public class RfSpecializedVirtualInterface extends RfInterface implements IRfSpecializedType {

    private static final long serialVersionUID = 1L;

    /**
     * The generic interface this instance specializes; most structural queries are delegated to
     * it.
     */
    private RfInterface genericInterface;
    private ElementPath hierarchyPath;
    /**
     * Keyed by parameter name; equals and hashCodeSpecialized walk these entries in iteration
     * order, up to the port-list parameter count.
     */
    private ELParamValues elabConstantValues; // values for the params from module port list hierarchy levels
    /**
     * Starts true and is only ever ANDed in addElabConstantValue, so once false it stays false for
     * this instance.
     */
    private boolean isComplete;

    private boolean hasCachedSpecializedHashCode; // set to true if was requested the hash code of elab const values
    private int cachedSpecializedHashCode; // cached hash code based on post-port-list params hash code

    /**
     * Null until elaborateConstants finds at least one inner holder; keys are compared by
     * identity, not by equals.
     */
    private IdentityHashMap<IRfInnerConstantsHolder, ELParamValues> innerScopesElabConstantValues;

    /**
     * Create the virtual interface using the current generic one and an instance ElementPath.
     *
     * @param genericInterface
     * @param hierarchyPath
     */
    public RfSpecializedVirtualInterface(RfInterface genericInterface,
            ElementPath hierarchyPath) {
        // Default net type and timescale are read from the generic interface with a null argument.
        super(genericInterface.getName(), genericInterface.isEscaped(), genericInterface.getDefaultNetType(null),
                genericInterface.getTimescale(null));

        // The member list is shared, not copied, so members seen here are the generic interface's
        // members.
        fMembers = genericInterface.fMembers;
        this.genericInterface = genericInterface;
        this.elabConstantValues = ELParamValues.createEmpty(true);
        this.hierarchyPath = hierarchyPath;
        this.isComplete = true;

        setEnclosingScope(genericInterface.getEnclosingScope());
        setParamNames(genericInterface.getParamNames());
        setTypeParamNames(genericInterface.getTypeParamNames());
        setEnumNames(genericInterface.getEnumNames());
        setActionBlockNames(genericInterface.getActionBlockNames());
        setHidHolder(genericInterface.getHidHolder());
        setMacroZone(genericInterface.getMacroZone());
        // set imports related caches as in the generic element
        internalSetImportsExports(genericInterface.fImportsExports);
    }

    /*
     * IMPLEMENTATION OF IRfSpecializedType interface
     */

    @Override
    public RfInterface getGenericElement() {
        return genericInterface;
    }

    @Override
    public ElementPath getHierarchyPath() {
        return hierarchyPath;
    }

    @Override
    public void addElabConstantValue(RfField portListParam, IELParamValue value) {
        // Clears the cached specialized hash flag when this put adds a new name, which is when
        // put2 returns null. Replacing an existing value leaves the flag unchanged.
        hasCachedSpecializedHashCode &= null == this.elabConstantValues.put2(portListParam.getName(), value);
        // Stays complete only if the value is a number, or a type whose named element is not a
        // type element or is a complete type element; any other kind of value, an expression for
        // example, makes the instance incomplete for good.
        this.isComplete &= (value instanceof ELParamValues.ParamValueNumber)
                || ((value instanceof ELParamValues.ParamValueType) && (!(value.getNamedElement() instanceof IRfTypeElement) || ((IRfTypeElement) value.getNamedElement()).isComplete()));

        // For a type parameter, the bound type's name is recorded as a reference on the generic
        // interface, unless it is a field, a list type or a predefined type.
        if (portListParam.isTypeParameter()) {
            // handle references from the module
            IRfNamedElement namedValue = value.getNamedElement();
            if (namedValue != null && !(namedValue instanceof IRfFieldElement) && !(namedValue instanceof RfListType) && !namedValue.isPredefined()) {
                RfInterface origVirtualInterface = getGenericElement();
                String refName = namedValue.getName();

                origVirtualInterface.addReference(refName);
                origVirtualInterface.addReferenceToIdentifierName(refName);
            }
        }
    }

    @Override
    public RfDefElement getDeclaration() {
        return genericInterface.getDeclaration();
    }

    @Override
    public List<RfDefElement> getDeclarations() {
        return genericInterface.getDeclarations();
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public boolean isDirtyElement() {
        return genericInterface.isDirtyElement();
    }

    @Override
    public boolean hasNoDefs(boolean recursive) {
        return genericInterface.hasNoDefs(recursive);
    }

    @Override
    public boolean hasLocalMembers() {
        // True if either this instance or the generic interface has local members.
        return super.hasLocalMembers() || getGenericElement().hasLocalMembers();
    }

    @Override
    public Map<String, IELParamValue> getLocalElabConstantValues() {
        return elabConstantValues.getValueMap();
    }

    @Override
    public IELParamValue getLocalElabConstantValue(String name) {
        return elabConstantValues.get(name);
    }

    @Override
    public int getPortListParametersCount() {
        return genericInterface.getPortListParametersCount();
    }

    @Override
    public List<RfField> getPortListParameters() {
        return genericInterface.getPortListParameters();
    }

    @Override
    public int getBitSize() {
        return -1; // not supported
    }

    @Override
    public List<RfField> getLocalElabConstants() {
        return genericInterface.getLocalElabConstants();
    }

    @Override
    public ELParamValues getInnerScopeElabConstantValues(IRfInnerConstantsHolderElement scope) {
        // Returns the empty case-sensitive values when elaborateConstants has not built the map or
        // the scope is not one of its holders, so callers never get null.
        return innerScopesElabConstantValues != null ? innerScopesElabConstantValues.getOrDefault(scope, ELParamValues.EMPTY_CASE_SENSITIVE) : ELParamValues.EMPTY_CASE_SENSITIVE;
    }

    @Override
    public void elaborateConstants(ELManager elMgr) {
        // Nothing is built when no inner scope declares constants, which leaves
        // innerScopesElabConstantValues null.
        List<IRfInnerConstantsHolder> holders = getInnerScopesWithConstants();
        if (holders.isEmpty()) {
            return;
        }

        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM, this, hierarchyPath, false, elMgr);

        // create the inner scope param values so they can be contained in this scope parameters results
        this.innerScopesElabConstantValues = new IdentityHashMap<>(holders.size());
        for (IRfInnerConstantsHolder holder : holders) {
            ELParamValues values = ELParamValues.createEmpty(true);
            this.innerScopesElabConstantValues.put(holder, values);

            // Each holder gets its own resolver rooted at the holder wrapped in this specialized
            // interface, so names resolve against this instance's parameter values.
            RfTypesResolver resolver = RfTypesResolver.forPath(RfNamedElementWrapper.wrap(holder, this), null, elMgr,
                    0);
            for (RfField constant : holder.getLocalElabConstants()) {

                // When HID resolution is disabled, the qualifier is added to the constant's
                // initial-value operator before it is evaluated.
                if (elMgr.isHidResolutionDisabled() && constant.getInitialValueOperator() != null) {
                    constant.getInitialValueOperator().addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
                }

                // The unevaluated expression is stored first, so the constant keeps a value even
                // if evaluation yields some other kind of result.
                ELParamValues.ParamValueExpression expValue = ELParamValues.ParamValueExpression.of(constant.getInitialValueExpression());
                values.put2(constant.getName(), expValue);

                // The guardian is pointed at each constant before its evaluation starts.
                guardian.updateElement(constant);
                // Type parameters are evaluated with a bit-vector context built from the constant
                // itself, other constants with one derived from their data type using a copy of
                // the resolver.
                IELParamValue paramValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(constant.getInitialValueExpression(), resolver,
                        constant.isTypeParameter() ? BitVectorContext.forElement(constant, true)
                                : constant.getDataTypeBitVectorContext(RfTypesResolver.copyOf(resolver), false, hierarchyPath, elMgr),
                        guardian));
                // Only number, type or expression results replace the stored expression; any other
                // result keeps the original expression.
                if (paramValue instanceof ELParamValues.ParamValueNumber || paramValue instanceof ELParamValues.ParamValueType
                        || paramValue instanceof ELParamValues.ParamValueExpression) {
                    values.put2(constant.getName(), paramValue);
                }
            }
        }
    }

    /*
     * Name methods
     */

    @Override
    protected void getQualifiedName(StringBuilder nameString, RfTypesResolver resolver,
            IRfScopeElement scope, int options, RfNamedElement parent) {
        // With a parent given and option 32 set, nothing is written when this element is found
        // from the search scope.
        if (parent != null && IRfNamedElement.QualifiedNameOptions.contains(32, options)) {
            if (DVTRfUtils.findScope(scope, this, false) != null) {
                // skip this element as we start from current project root and current project is the same
                // as the search scope - so no instance path is necessary
                return;
            }
        }

        // Under option 1 the prefix is the hierarchy path if there is one, otherwise the enclosing
        // scope's qualified name, except when that scope is a project.
        if (IRfNamedElement.QualifiedNameOptions.contains(1, options)) {
            if (hierarchyPath != null) {
                nameString.append(hierarchyPath).append('.');
            } else {
                RfNamedElement enclosingScope = getEnclosingScope();
                if (enclosingScope != null && !(enclosingScope instanceof RfProject)) {
                    enclosingScope.getQualifiedName(nameString, resolver, scope, options, this);
                }
            }
        }

        nameString.append(getName());

        if (IRfNamedElement.QualifiedNameOptions.contains(4, options)) {
            // Parameter values are appended with option 512 removed from the options passed down.
            getCompleteNamesForPortListParams(nameString, elabConstantValues, resolver, scope, IRfNamedElement.QualifiedNameOptions.remove(512, options));
        }

        // When called for a child element, a trailing dot separates this name from the child's.
        if (parent != null) {
            nameString.append('.');
        }
    }

    /*
     * General methods
     */

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The superclass comparison runs first, and only then are the specialized fields checked.
        if (!super.equals(object)) {
            return false;
        }
        if (!(object instanceof RfSpecializedVirtualInterface)) {
            return false;
        }

        RfSpecializedVirtualInterface rfElement = (RfSpecializedVirtualInterface) object;

        if (this.hasCachedSpecializedHashCode & rfElement.hasCachedSpecializedHashCode
                & (this.hasCachedSpecializedHashCode ^ rfElement.hasCachedSpecializedHashCode)) {
            return false;
        }

        if (!Objects.equals(hierarchyPath, rfElement.hierarchyPath)) {
            return false;
        }

        // Instances with no port-list parameters are equal once the superclass check and the
        // hierarchy paths agree.
        int paramCount = getPortListParametersCount();
        if (paramCount != rfElement.getPortListParametersCount() || paramCount == 0) {
            return true;
        }

        // compare same number of parameters from the port list
        Iterator<? extends Map.Entry<String, IELParamValue>> thisElabConstants = elabConstantValues.entryIterator();
        Iterator<? extends Map.Entry<String, IELParamValue>> rfElementElabConstants = rfElement.elabConstantValues.entryIterator();
        // Entries are compared pairwise in iteration order, key and unwrapped value, for at most
        // paramCount entries; the loop also stops when either map runs out, and then the result is
        // true.
        while (paramCount-- > 0 && thisElabConstants.hasNext() && rfElementElabConstants.hasNext()) {
            Map.Entry<String, IELParamValue> thisEntry = thisElabConstants.next();
            Map.Entry<String, IELParamValue> rfElementEntry = rfElementElabConstants.next();
            if (!thisEntry.getKey().equals(rfElementEntry.getKey())) {
                return false;
            }
            if (!IRfSpecializedType.unwrapParamValue(thisEntry.getValue()).equals(IRfSpecializedType.unwrapParamValue(rfElementEntry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hash of the unwrapped values of the first port-list-count entries, folded with 31 starting
     * from 1, then combined with the hierarchy path. For example, with two parameters and only one
     * value added, the hash covers one value and is not cached.
     */
    public int hashCodeSpecialized() {
        if (hasCachedSpecializedHashCode) {
            return cachedSpecializedHashCode;
        }

        int paramCount = getPortListParametersCount();
        Iterator<? extends Map.Entry<String, IELParamValue>> thisElabConstants = elabConstantValues.entryIterator();
        int hashCode = 1;
        for (int i = 0; i < paramCount && thisElabConstants.hasNext(); i++) {
            Map.Entry<String, IELParamValue> thisEntry = thisElabConstants.next();
            hashCode = 31 * hashCode + IRfSpecializedType.unwrapParamValue(thisEntry.getValue()).hashCode();
        }
        if (hierarchyPath != null) {
            hashCode = 31 * hashCode + hierarchyPath.hashCode();
        }

        this.cachedSpecializedHashCode = hashCode;
        // Cached only when the value count matches the port-list parameter count, so a partly
        // filled instance recomputes the hash on every call.
        this.hasCachedSpecializedHashCode = paramCount == this.elabConstantValues.size();
        return hashCode;
    }

    @Override
    public int hashCode() {
        // Combines the specialized hash with the superclass hash, so both parameter values and
        // base identity contribute.
        return 31 * hashCodeSpecialized() + super.hashCode();
    }

    @Override
    public String toString() {
        return getQualifiedName(5);
    }

    @Override
    public boolean xIsVirtual() {
        return true;
    }

    @Override
    public boolean xIsStaticValueHolder(XValueHolderFactory factory) {
        return false;
    }

    @Override
    public boolean isInsideEncrypted() {
        // False when there is no generic interface; otherwise the generic interface decides.
        if (genericInterface != null && genericInterface.isInsideEncrypted()) {
            return true;
        }
        return false;
    }
}
