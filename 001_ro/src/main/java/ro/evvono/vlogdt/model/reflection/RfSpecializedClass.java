package ro.evvono.vlogdt.model.reflection;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.optimized.collections.fast.BaseLinkedHSet;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;

public class RfSpecializedClass extends RfClass implements IRfSpecializedType {

    private static final long serialVersionUID = 1L;

    /**
     * This is a reference to the generic class of this specialization. For example for "class C #(type T =
     * int);typedef C#(int) ci; endclass", this reference is to the C definition. This reference can be
     * used to find information about the structure of the class, including its non elaboration constants
     */
    private RfClass genericClass;

    /**
     * This holds a path to the hierarchy object that created the specialization. it resembles the environment in which
     * the class is specialized.
     */
    private ElementPath hierarchyPath;

    /**
     * Values of the elaboration time constants. The constant/value pairs are in order they should be applied.
     **/
    private ELParamValues elabConstantValues;

    /**
     * Whether the specialization and all of its parameter values are complete
     */
    private boolean isComplete;

    /**
     * Flag that indicates if the hash code was cached
     */
    private boolean hasCachedSpecializedHashCode;

    private int cachedSpecializedHashCode;

    /**
     * The set of class occurrences that were re-used in an external context to avoid creating a new specialization
     */
    private BaseLinkedHSet<RfNamedElement> specializedOccurrences;

    /**
     * The elaboration constant values that are defined for the inner constant scopes of this specialization
     */
    private IdentityHashMap<IRfInnerConstantsHolder, ELParamValues> innerScopesElabConstantValues;

    /**
     * Main constructor. This constructor must also initialize the fMembers field
     */
    public RfSpecializedClass(RfClass rc, ElementPath p, RfNamedElement classOccurenceInHierarchyObject,
            boolean mustElaborateEngine) {
        super(rc);
        // Starts with a private member map; initMembers may later swap it for the generic class's
        // map.
        this.fMembers = new DVTLinkedHashMap<>();

        this.elabConstantValues = ELParamValues.createEmpty(true);
        if (mustElaborateEngine) {
            hierarchyPath = p;
            // With engine elaboration, completeness depends only on having a hierarchy path.
            isComplete = hierarchyPath != null;
        } else {
            this.hierarchyPath = null;
            // Without engine elaboration, the path is dropped and completeness follows the
            // occurrence when it is a type element; otherwise it is complete.
            isComplete = !(classOccurenceInHierarchyObject instanceof IRfTypeElement) || ((IRfTypeElement) classOccurenceInHierarchyObject)
                    .isComplete();
        }
        setEnclosingScope(classOccurenceInHierarchyObject);
    }

    /**
     * Shares the members of the generic class
     */
    public void initMembers(){
        // Replaces the map made in the constructor with the generic class's own map, which
        // addElabConstantValue then leaves untouched.
        this.fMembers = genericClass.fMembers;
    }

    public void initParents(RfNamedElement rc, RfTypesResolver rtr) {
        final RfProject project = getRfProject();

        // Locks on the generic class, since specializations may share its members and parent
        // resolution.
        synchronized (genericClass) {
            try {
                if (hasCompleteParent() && hasCompleteImplements()) {
                    return;
                }
                resolveClassParent(project, rc, null, null, rtr, true);
            } finally {
                // Runs even when parents are already complete and the method returns early.
                checkNotImplementedPureFunctions(project);
            }
        }
    }

    @Override
    public RfDefElement getDeclaration() {
        return genericClass.getDeclaration();
    }

    @Override
    public List<RfDefElement> getDeclarations() {
        return genericClass.getDeclarations();
    }

    /**
     * This method is used to find the class definition that is associated with this specialization. Since
     * specialization occurrences keep relations with removed class definitions, the occurrences whose class
     * definitions are no longer available are removed
     *
     * @return The class definition of the last occurrence or null
     */
    public synchronized RfDefElement getLastExistingSpecializedOccurrenceDeclaration() {

        if (specializedOccurrences != null && !specializedOccurrences.isEmpty()) {
            RfDefElement last = null;
            Iterator<Map.Entry<RfNamedElement, RfNamedElement>> it = specializedOccurrences.entrySet().iterator();
            // The set is non-empty here, so the first next() is safe; every stale entry is
            // removed, and the returned value is the declaration of the last entry that still
            // has one, or null if all were stale.
            do {
                RfDefElement decl = it.next().getValue().getDeclaration();
                if (decl == null) {
                    it.remove();
                } else {
                    last = decl;
                }
            } while (it.hasNext());
            return last;
        }
        return null;
    }

    @Override
    protected RfNamedElement getCircularInheritanceUsage() {
        return getLastSpecializedClassOccurrence();
    }

    @Override
    public RfClass getGenericElement() {
        return this.genericClass;
    }

    @Override
    public RfClass getGenericClass() {
        return genericClass;
    }

    @Override
    public Class<? extends RfNamedElement> getCustomClass() {
        return (Class<? extends RfNamedElement>) genericClass.getClass();
    }

    public RfNamedElement getLastSpecializedClassOccurrence() {
        return specializedOccurrences == null ? null : specializedOccurrences.getLastValue();
    }

    @Override
    public ElementPath getHierarchyPath() {
        return hierarchyPath;
    }

    @Override
    public boolean isDirtyElement() {
        return genericClass.isDirtyElement();
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public boolean hasNoDefs(boolean ignoreImports) {
        return genericClass.hasNoDefs(ignoreImports);
    }

    @Override
    public boolean hasLocalMembers() {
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
        return genericClass.getPortListParametersCount();
    }

    @Override
    public List<RfField> getPortListParameters() {
        return genericClass.getPortListParameters();
    }

    @Override
    public List<RfField> getLocalElabConstants() {
        return genericClass.getLocalElabConstants();
    }

    @Override
    protected void setGenericClass(RfClass genericClass) {
        this.genericClass = genericClass;
    }

    @Override
    public void addElabConstantValue(RfField param, IELParamValue val) {
        // Skipped while members are still shared with the generic class, so the shared map is
        // never written to.
        if (this.fMembers != this.genericClass.fMembers)
        { this.fMembers.put(param.getName(), param); }
        addElabConstantValueDirectly(param, val);

        // Completeness only ever goes from true to false: a number value keeps it, a type value
        // keeps it only if it is not a circular marker and is itself complete, and any other value
        // clears it.
        isComplete &= val instanceof ELParamValues.ParamValueNumber ||
                val instanceof ELParamValues.ParamValueType && val.getNamedElement() != CIRCULAR_ASSIGN_OR_INSTANCE &&
                        (!(val.getNamedElement() instanceof IRfTypeElement) ||
                                ((IRfTypeElement) val.getNamedElement()).isComplete());
        if (param.isTypeParameter()) {
            IRfNamedElement el = val.getNamedElement();
            if (el != null) {
                // Fields, list types and predefined types add no reference to the generic class;
                // other type arguments record their names there.
                if (el instanceof IRfFieldElement || el instanceof RfListType || el.isPredefined()) {
                } else {
                    RfClass parent = getGenericClass();
                    String name = el.getName();
                    parent.addReference(name);
                    parent.addReferenceToIdentifierName(name);
                }
            }
            
        }
    }

    @Override
    public Set<RfClass> getChildren() {
        // An incomplete specialization reports the generic class's children.
        return isComplete ? super.getChildren() : genericClass.getChildren();
    }

    @Override
    public void addElabConstantValueDirectly(RfField param, IELParamValue val) {
        // Keeps the cached hash only when the name was new; replacing an existing value means the
        // cache is stale and it is dropped.
        hasCachedSpecializedHashCode &= (elabConstantValues.put2(param.getName(), val) == null);
    }

    /**
     * This method logs the external occurrences that avoided creating a new specialization
     *
     * @param occurence External occurrence of the class
     */
    public synchronized void addSpecializedOccurrence(RfNamedElement occurence) {
        if (specializedOccurrences == null) {
            specializedOccurrences = new BaseLinkedHSet<RfNamedElement>(4) {

                private static final long serialVersionUID = 1L;

                @Override
                public int hash(Object o) {
                    // Identity hashing keeps distinct occurrences apart even if their equals would
                    // match.
                    return System.identityHashCode(o);
                }

            };
        }
        // On a repeat occurrence the entry is removed and re-added, moving it to the end so
        // getLastValue returns the most recent one.
        if (specializedOccurrences.putIfAbsent(occurence, occurence) != null) {
            specializedOccurrences.remove(occurence);
            specializedOccurrences.put(occurence, occurence);
        }
    }

    /**
     * Used to add a new specialization of this generic class. A specialized class does not accept specializations.
     *
     * @param specElema The specialization to add
     * @return Always null, since a specialized class doesn't allow specializations
     */
    @Override
    protected RfSpecializedClass addSpecialization(RfSpecializedClass specElema) {
        // NOP
        return null;
    }

    /**
     * Use this method to check if the current class definition is allowed to have specializations
     *
     * @return true if this generic class is allowed to have specialized form
     */
    @Override
    public boolean shouldBeSpecialized() {
        // cannot create a specialization of a specialized class
        return false;
    }

    /**
     * Returns the elaborated constant values of the given inner scope, or an empty set of values if none exist
     */
    @Override
    public ELParamValues getInnerScopeElabConstantValues(IRfInnerConstantsHolderElement innerConstantsHolderElement) {
        // Falls back to a shared empty case-sensitive set when elaboration never ran or the scope
        // has no entry.
        return innerScopesElabConstantValues != null ? innerScopesElabConstantValues.getOrDefault(innerConstantsHolderElement,
                ELParamValues.EMPTY_CASE_SENSITIVE) : ELParamValues.EMPTY_CASE_SENSITIVE;
    }

    /**
     * Elaborate also the constants that are defined in inner scopes
     *
     * @param engine Elaboration engine to be used for expression evaluation.
     */
    @Override
    public void elaborateConstants(ELManager engine) {
        List<IRfInnerConstantsHolder> holders = (List<IRfInnerConstantsHolder>) (List) getInnerScopesWithConstants();
        if (holders.isEmpty()) {
            return;
        }

        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM,
                this, hierarchyPath, false, engine);

        // Rebuilt on each call, so values from an earlier elaboration are discarded.
        innerScopesElabConstantValues = new IdentityHashMap<>(holders.size());
        for (IRfInnerConstantsHolder scope : holders) {
            ELParamValues values = ELParamValues.createEmpty(true);
            // Registered before evaluation so that constants evaluated later in the same scope can
            // see earlier ones.
            innerScopesElabConstantValues.put(scope, values);

            RfTypesResolver cloneRtr = RfTypesResolver.forPath(RfNamedElementWrapper.wrap(scope, this), null, engine, 0);

            for (RfField p : (List<RfField>) (List) scope.getLocalElabConstants()) {
                if (engine.isHidResolutionDisabled() && p.getInitialValueOperator() != null) {
                    p.getInitialValueOperator().addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
                }
                IELParamValue v = ELParamValues.ParamValueExpression.of(p.getInitialValueExpression());
                // The raw initial expression is stored first, so the name has a value even when
                // evaluation gives an unusable result.
                values.put2(p.getName(), v);

                guardian.updateElement(p);
                // Type parameters use an element-based context; value parameters use the
                // bit-vector context of their declared data type.
                BitVectorContext context = p.isTypeParameter() ? BitVectorContext.forElement(p, true)
                        : p.getDataTypeBitVectorContext(RfTypesResolver.copyOf(cloneRtr), false, hierarchyPath,
                                engine);
                IELParamValue evaluatedValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(p.getInitialValueExpression(),
                        cloneRtr, context, guardian));
                if ((evaluatedValue instanceof ELParamValues.ParamValueNumber) || (evaluatedValue instanceof ELParamValues.ParamValueType)
                        || evaluatedValue instanceof ELParamValues.ParamValueExpression) {
                    // Only number, type or expression results replace the stored raw expression.
                    values.put2(p.getName(), evaluatedValue);
                }
            }
        }
    }

    @Override
    protected void getQualifiedName(StringBuilder sb, RfTypesResolver rtr, IRfScopeElement checkScope, int options,
            RfNamedElement member) {

        // the member is already visible from the checked scope
        if (member != null && IRfNamedElement.QualifiedNameOptions.contains(32, options)
                && DVTRfUtils.findScope(checkScope, this, false) != null) {
            return;
        }

        if (IRfNamedElement.QualifiedNameOptions.contains(1, options)) {

            // The hierarchy path takes precedence over the enclosing scope as the prefix.
            if (hierarchyPath != null) {
                sb.append(hierarchyPath).append('.');
            }

            else {
                // If there is a parent scope not to be skipped, print its name
                RfNamedElement enclosing = getEnclosingScope();

                // A project is never printed as a qualifier.
                if (enclosing != null && enclosing instanceof RfProject == false) {
                    enclosing.getQualifiedName(sb, rtr, checkScope, options, this);
                }
            }
        }

        sb.append(getName());

        if (IRfNamedElement.QualifiedNameOptions.contains(4, options)) {
            // Option 4 appends the parameter values; option 512 is cleared for the nested names.
            getCompleteNamesForPortListParams(sb, elabConstantValues, rtr, checkScope, IRfNamedElement.QualifiedNameOptions
                    .remove(512, options));
        }

        if (member != null) {
            // Static members are joined with "::", instance members with ".".
            sb.append(member.isObjectStatic() ? "::" : ".");
        }
    }

    @Override
    public RfClass getDefaultSpecialization(ElementPath path) {
        // A specialization is already its own default specialization for any path.
        return this;
    }

    /**
     * Test the specializations to see if they are equal. This can be a very slow method. Do not call directly.
     *
     * @param specOfClass Object that could potentially be a specialization of the same class
     * @return true if specializations are equivalent
     */
    private boolean isSpecializationEqual(RfSpecializedClass specOfClass) {

        // Both flags must be true and also differ, which cannot happen, so this early exit is
        // never taken.
        if (hasCachedSpecializedHashCode & specOfClass.hasCachedSpecializedHashCode
                & (hasCachedSpecializedHashCode ^ specOfClass.hasCachedSpecializedHashCode)) {
            return false;
        }
        // specializations created in different hierarchy contexts differ
        if (!Objects.equals(hierarchyPath, specOfClass.hierarchyPath)) {
            return false;
        }

        int paramCount = getPortListParametersCount();
        if (paramCount == specOfClass.getPortListParametersCount() && paramCount != 0) {
            Iterator<? extends Map.Entry<String, IELParamValue>> iterT = elabConstantValues.entryIterator();
            Iterator<? extends Map.Entry<String, IELParamValue>> iterO = specOfClass.elabConstantValues.entryIterator();

            // Stops at the shorter of the two value lists, so a specialization missing trailing
            // values still compares equal on the prefix it has.
            while (paramCount-- > 0 && iterT.hasNext() && iterO.hasNext()) {
                Map.Entry<String, IELParamValue> valueA = iterT.next();
                Map.Entry<String, IELParamValue> valueB = iterO.next();

                if (!valueA.getKey().equals(valueB.getKey())) {
                    return false;
                }
                if (!IRfSpecializedType.unwrapParamValue(valueA.getValue())
                        .equals(IRfSpecializedType.unwrapParamValue(valueB.getValue()))) {
                    return false;
                }
            }
            RfNamedElement nePrnt = getEnclosingScope();
            RfNamedElement nePrntO = specOfClass.getEnclosingScope();

            // Reached only when both sides have the same non-zero parameter count; the enclosing
            // scopes must then match in class, and for nested specializations, recursively in
            // values.
            if (nePrnt.getClass() != nePrntO.getClass()) {
                return false;
            }
            if (nePrnt.getClass() == RfSpecializedClass.class
                    && !((RfSpecializedClass) nePrnt).isSpecializationEqual((RfSpecializedClass) nePrntO)) {
                return false;
            }
            return true;
        }
        // Classes with no port-list parameters, or with differing counts, are considered equal
        // here once the hierarchy paths match.
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        // The cast relies on super.equals having already rejected objects of another class.
        final RfSpecializedClass specOfClass = (RfSpecializedClass) o;
        return isSpecializationEqual(specOfClass);
    }

    /**
     * Used to verify quickly if specializations are the same for a hash code based bag(HashMap)
     */
    public int hashCodeSpecialized() {
        if (hasCachedSpecializedHashCode) {
            return cachedSpecializedHashCode;
        }
        final int paramCount = getPortListParametersCount();
        int count = paramCount;
        Iterator<? extends Map.Entry<String, IELParamValue>> iter = elabConstantValues.entryIterator();
        int result = 1;

        // Only the first getPortListParametersCount() values take part; values added after them,
        // in order, leave the hash unchanged.
        while (count-- > 0 && iter.hasNext()) {
            IELParamValue iterValue = iter.next().getValue();

            result = 31 * result + IRfSpecializedType.unwrapParamValue(iterValue).hashCode();

        }

        RfNamedElement prnt = getEnclosingScope();
        // A specialized enclosing class contributes its own specialized hash, so the same
        // parameters inside different outer specializations hash apart.
        if (prnt instanceof RfSpecializedClass) {
            result = 31 * result + ((RfSpecializedClass) prnt).hashCodeSpecialized();
        } else if (hierarchyPath != null) {
            result = 31 * result + hierarchyPath.hashCode();
        }

        cachedSpecializedHashCode = result;
        // the hash code is cached only when all the parameter values are known
        hasCachedSpecializedHashCode = (paramCount == elabConstantValues.size());
        return result;

    }

    @Override
    public int hashCode() {
        // Combines the parameter-based hash with the base hash so that equal specializations,
        // which also pass super.equals, hash alike.
        final int result = 31 * hashCodeSpecialized() + super.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Options 5 combine 1 and 4: a qualified prefix and the parameter values.
        return getQualifiedName(5);
    }

    @Override
    public ELParamValues xGetLocalElabConstantValues() {
        return this.elabConstantValues;
    }

    @Override
    public boolean xIsDynamicTypeMailbox() {
        // Only the predefined mailbox whose "T" parameter is bound to the dynamic type matches.
        if (this.getGenericClass().isPredefined() && this.getName().equals("mailbox")) {
            final IELParamValue pvTypeValue = this.elabConstantValues.getSingle("T");
            if (pvTypeValue != null) {
                if (pvTypeValue.getNamedElement() == RfDynamicType.INSTANCE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isInsideEncrypted(){
        if(genericClass != null){
            if(genericClass.isInsideEncrypted()){
                return true;
            }
        }
        return false;
    }
}
