/*
 * Models one struct-like type and everything declared in it, including methods, fields, field
 * constraints, events, expects and constraints. Parsed layers come in through the add…Layer
 * methods, which find or create a member per name and determinant in lazily built per-kind maps
 * and attach the layer to that member; removeDirty and pruneMembers later drop members and types
 * that have lost all their layers. Lookups such as getField, getMembersWithPrefix and
 * semanticGetMember search the local maps first and then climb the like chain held in supertype,
 * together with the parent interfaces, filtering by access bits, package visibility and
 * determinant containment. The same class also serves as a package, SLN component or SDL agent
 * that holds nested types in the synchronized types map, and toClassEncap turns a struct into Java
 * source for as-computed evaluation.
 */
package ro.evvono.edt.base.model.reflection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.ascomputed.RfWhenSubtype;
import ro.evvono.edt.base.model.reflection.ascomputed.TransientField;
import ro.evvono.edt.base.model.reflection.ascomputed.base.EList;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedEvent;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.predefined.RfPseudoMethod;
import ro.evvono.edt.base.model.reflection.predefined.ecode.RfPredefinedCodeLoader;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.model.reflection.semantic.SemanticWalker;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;
import ro.evvono.edt.base.utils.EDTFileUtils;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Rf structs
 */
public class RfStruct extends RfType {

    public static final String NULL_LIKE_PARENT = "__dvt_null_parent";

    /**
     * Member-kind selectors read by getAllMembersOfType: values 1 to 7 map to the seven member
     * maps declared below, while SDL_ROLE_MEMBER and SDL_INLINE_MEMBER match none of them in this
     * class and therefore yield null.
     */
    public static final int METHOD_MEMBER = 1;
    public static final int FIELD_MEMBER = 2;
    public static final int FIELD_TC_MEMBER = 3;
    public static final int FIELD_PC_MEMBER = 4;
    public static final int EVENT_MEMBER = 5;
    public static final int EXPECT_MEMBER = 6;
    public static final int CONSTRAINT_MEMBER = 7;
    public static final int SDL_ROLE_MEMBER = 8;
    public static final int SDL_INLINE_MEMBER = 9;

    /**
     * Type-category codes; in this class STRUCT_TYPE and SCALAR_TYPE are the ones passed to
     * RfProject.getType when a name is resolved.
     */
    public static final int UNKNOWN_TYPE = -1;
    public static final int STRUCT_TYPE = 1;
    public static final int SCALAR_TYPE = 2;
    public static final int METHOD_TYPE = 4;
    public static final int TEMPLATE_TYPE = 8;
    public static final int INTERFACE_TYPE = 16;
    public static final int ANNOTATION_TYPE = 32;
    public static final int ENUM_TYPE = 12;
    public static final int TEMPLATE_PARAMETER = 13;
    public static final int TEMPLATE_INSTANCE = 14;

    /**
     * Lazily walks the raw field containers of a struct and then of each ancestor returned by
     * getParentStruct, so inherited fields come after local ones. With unitOnly set, a struct that
     * is not a unit contributes nothing, but the walk still goes on to its parent. All advancing
     * happens in hasNext, so next should follow a true hasNext; next returns null when no member
     * iterator is positioned. A ConcurrentModificationException raised by a map that changes
     * mid-walk is logged and ends the walk.
     */
    class RawFieldsIterator implements Iterator {

        /**
         * Iterates the per-name containers of the current struct; it is null once that struct is
         * exhausted, skipped or has no fields.
         */
        private Iterator<ListContainer<RfStructMember>> containerIterator;
        /**
         * Iterates the members inside the current container; null means that no non-empty
         * container is positioned.
         */
        private Iterator<RfStructMember> memberIterator;
        private boolean unitOnly = false;
        private RfStruct struct;

        public RawFieldsIterator(RfStruct s, boolean unitOnly) {
            this.unitOnly = unitOnly;
            startStruct(s);
        }

        /**
         * Resets both inner iterators and positions them on the first non-empty container of
         * currentStruct. They stay null when the struct is null, is filtered out by unitOnly, or
         * has no fields, and hasNext reads null iterators as the signal to move to the parent.
         */
        private void startStruct(RfStruct currentStruct) {
            containerIterator = null;
            memberIterator = null;
            this.struct = currentStruct;
            if (struct == null) {
                return;
            }
            if (unitOnly && !struct.isUnit()) {
                return;
            }
            Map<String, ListContainer<RfStructMember>> fieldsMap = struct.fields;
            if (fieldsMap == null) {
                return;
            }
            Collection<ListContainer<RfStructMember>> fields = fieldsMap.values();
            if (fields == null || fields.isEmpty()) {
                return;
            }
            containerIterator = fields.iterator();
            if (containerIterator == null) {
                return;
            }
            //try to find the first valid container
            if (!containerIterator.hasNext()) {
                return;
            }
            advanceContainer();
            // If every container was null or empty, advanceContainer leaves memberIterator null;
            // clearing containerIterator too makes hasNext jump straight to the parent instead of
            // looping on this struct.
            if (memberIterator == null) {
                containerIterator = null;
            }
        }

        @Override
        public boolean hasNext() {
            try {
                // The outer loop climbs the supertype chain. startStruct(null) sets struct to
                // null, which is what ends the loop after the topmost ancestor.
                while (struct != null) {
                    //try to find element in struct starting with current struct
                    while (memberIterator != null && containerIterator != null) {
                        if (memberIterator.hasNext()) {
                            return true;
                        }
                        // The current container is used up, so the next non-empty one is selected;
                        // if none is left, memberIterator becomes null and the inner loop exits.
                        advanceContainer();
                    }
                    //if we are here we should jump to parent struct
                    startStruct(struct.getParentStruct());
                }
                //there were no more elements
                return false;
            } catch (ConcurrentModificationException cme) {
                DVTLogger.INSTANCE.logError(cme);
                return false;
            }
        }

        /**
         * Null and empty containers are skipped. On return, memberIterator is either positioned on
         * a non-empty container or null when the current struct has no containers left.
         */
        private void advanceContainer() {
            memberIterator = null;
            while (memberIterator == null && containerIterator.hasNext()) {
                ListContainer<RfStructMember> container = containerIterator.next();
                if (container == null || container.isEmpty()) {
                    continue;
                }
                memberIterator = container.iterator();
            }
        }

        /**
         * Returns null instead of throwing when nothing is positioned, and also when a concurrent
         * change is detected; the exception is logged first.
         */
        public RfStructMember nextMember() {
            try {
                if (memberIterator == null) {
                    return null;
                }
                return memberIterator.next();
            } catch (ConcurrentModificationException cme) {
                DVTLogger.INSTANCE.logError(cme);
                return null;
            }
        }

        @Override
        public Object next() {
            return nextMember();
        }
    }

    /**
     * Role of this struct object. PACKAGE, SLN_COMPONENT and SDL_AGENT turn it into a holder of
     * nested types (see getMember, getPackageName and getType), and the other values change
     * getSignature and the SLN/SDL predicates.
     */
    public static enum KIND {
        UNKNOWN, ANNOTATION, STRUCT, INTERFACE, PACKAGE, SLN_STRUCT, SLN_TOKEN, SLN_COMPONENT, SLN_ACTION, SDL_AGENT, SDL_SCENARIO, SDL_ROLE
    }

    private Map<String, RfType> types = new LinkedHashMap<>(); //nested types, looked up by name for packages, SLN components and SDL agents
    private Set<ParserPath> parserPaths = new HashSet<>(); //parser paths registered through addPath
    /**
     * This attribute is set ONLY when the struct is marked as unit explicitly
     */
    private boolean unit;

    /**
     * This attribute is set only when the struct is marked nor as unit explicitly or annotation. In this case
     * still could be unit
     */
    private boolean potentialUnit;

    /**
     * Used only for sequence item types, sequence driver types and sequence kinds
     */
    private String sequenceItemName, sequenceDriverName, sequenceKindName;
    /**
     * Member maps, keyed by member name
     */
    private Map<String, ListContainer<RfStructMember>> methods;
    /**
     * Per-name containers of fields. One name can hold several members that differ only by their
     * determinant, for example the same field declared under different subtype determinants. Like
     * the other member maps, it is created by the first add call, so it can be null.
     */
    private Map<String, ListContainer<RfStructMember>> fields;
    /**
     * Field type constraints keyed by field name; addFieldTypeConstraintLayer merges repeated
     * constraints, and getFieldsWithPrefix substitutes them for the plain field.
     */
    private Map<String, ListContainer<RfStructMember>> fieldTypeConstraints;
    /**
     * Field property constraints keyed by the original field name; semanticGetMember uses them to
     * translate a subtype-scoped determinant.
     */
    private Map<String, ListContainer<RfStructMember>> fieldPropConstraints;
    /**
     * Events, together with the members created by addCoverLayer and addOnEventLayer, which store
     * into this same map.
     */
    private Map<String, ListContainer<RfStructMember>> events;
    /**
     * Expects keyed by the tag that RfExpect.computeTag derives from the body text.
     */
    private Map<String, ListContainer<RfStructMember>> expects;
    /**
     * Constraints, keyed by a tag computed the same way as for expects.
     */
    private Map<String, ListContainer<RfStructMember>> constraints;

    /**
     * Holds either an RfStruct or an RfTemplateParam; getParentStruct resolves the latter through
     * its associated base types. Like the other transient fields, Java serialization skips it.
     */
    private transient RfType supertype;
    /**
     * Parent interfaces kept per declaring layer, so removeLayer can drop the contribution of one
     * layer alone; getParentInterfaces merges all the lists.
     */
    private transient Map<RfDefElement, List<RfType>> parentInterfaces;
    /**
     * Structs whose supertype is this struct, kept up to date by setParentStructFrom and
     * removeDirty; like-subtype queries and layer collection walk it.
     */
    private transient List<RfStruct> childStructs;
    /**
     * The shared 'me' variable. It is created the first time setParentStructFrom runs, and each
     * getMeImplicitVariable call rewrites its determinant.
     */
    private transient RfMeImplicitVariable meVariable;

    /**
     * determinant is built lazily from the name by getDeterminant; transientDeterminant, when set,
     * takes its place in prefix lookups through getTransientDeterminant.
     */
    private transient Determinant determinant, transientDeterminant;
    private KIND kind;
    private boolean predefined;
    /**
     * Back-pointers set when this struct is added to a component or an agent; getEnclosingScope,
     * matchesScope and getSignature read them.
     */
    private RfStruct slnEnclosingComponent, sdlEnclosingAgent;

    /**
     * The compound action block, used only to resolve SLN action labels.
     */
    private RfActionBlockLayer compoundActionBlockLayer;

    /**
     * A list type takes its determinant from its name at construction and never receives the
     * predefined to_string and copy methods; any other struct receives them when
     * addPredefinedMethods is true.
     */
    public RfStruct(RfProject project, String name, boolean addPredefinedMethods) {
        super(project, name);
        if (this instanceof RfListType) {
            setDeterminant(new Determinant(name));
        }
        if (addPredefinedMethods && !(this instanceof RfListType)) {
            addPredefinedMethods(project, name);
        }
    }

    /**
     * A package is a plain struct with kind PACKAGE and no predefined methods; its nested types
     * live in the types map.
     */
    public static RfStruct createPackage(RfProject project, String packageName) {
        RfStruct result = new RfStruct(project, packageName, false);
        result.kind = KIND.PACKAGE;
        return result;
    }

    @Override
    public boolean isPredefined() {
        return predefined;
    }

    public void setPredefined(boolean predefined) {
        this.predefined = predefined;
    }

    @Override
    public void deepClean() {
        // Releases the references this struct holds, recursing into members and nested types
        // before the superclass cleanup runs, and logs any Throwable so that cleanup never
        // propagates a failure. Afterwards the member maps are null, so getRawFields and the
        // similar getters return null.
        try {
            //JVM cleanup
            if (parentInterfaces != null) {
                parentInterfaces.clear();
            }
            parentInterfaces = null;
            supertype = null;
            if (childStructs != null) {
                childStructs.clear();
            }
            childStructs = null;
            meVariable = null;
            determinant = null;
            transientDeterminant = null;
            deepCleanMembers(methods);
            methods = null;
            deepCleanMembers(fields);
            fields = null;
            deepCleanMembers(fieldPropConstraints);
            fieldPropConstraints = null;
            deepCleanMembers(fieldTypeConstraints);
            fieldTypeConstraints = null;
            deepCleanMembers(events);
            events = null;
            deepCleanMembers(expects);
            expects = null;
            deepCleanMembers(constraints);
            constraints = null;
            // types and parserPaths are cleared rather than nulled, which keeps the synchronized
            // blocks on types and the isDirty checks free of null receivers.
            if (parserPaths != null) {
                parserPaths.clear();
            }
            if (types != null && !types.isEmpty()) {
                // Nested types are deep-cleaned as well, so cleaning a package also cleans every
                // type registered in it.
                for (RfType next : types.values()) {
                    next.deepClean();
                }
                types.clear();
            }
            slnEnclosingComponent = null;
            compoundActionBlockLayer = null;
            sdlEnclosingAgent = null;
            super.deepClean();
        } catch (Throwable ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Calls deepClean on every member of every container and skips null or empty containers; the
     * map itself is left for the caller to drop.
     */
    private void deepCleanMembers(Map<String, ListContainer<RfStructMember>> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        for (ListContainer<RfStructMember> container : collection.values()) {
            if (container == null || container.isEmpty()) {
                continue;
            }
            for (RfStructMember next : container) {
                next.deepClean();
            }
        }
    }

    protected void addPredefinedMethods(RfProject project, String typeName) {
        // Both predefined methods share one determinant; getDeterminant creates the single-name
        // determinant here if none was set. to_string returns the scalar string type of package
        // main, and copy returns this struct itself.
        Determinant determinant = getDeterminant();
        RfPredefinedMethod toStringMeth = new RfPredefinedMethod(project, this, "to_string", "string", "", null, "Returns the string representation.");
        toStringMeth.setAssociatedType(project.getType("main", true, SCALAR_TYPE, "string", -1));
        toStringMeth.setAssociatedTypeDeterminant(determinant);
        this.addMethod(toStringMeth);
        RfPredefinedMethod copyMeth = new RfPredefinedMethod(project, this, "copy", typeName, "", null, "Returns a shallow, non-recursive copy of the expression. This means that if the expression is a list or a struct that contains other lists or structs, the "
                + "second-level items are not duplicated. Instead, they are copied by reference.");
        copyMeth.setAssociatedType(this);
        copyMeth.setAssociatedTypeDeterminant(determinant);
        this.addMethod(copyMeth);
    }

    /**
     * Template hooks: a plain struct has no template parameters, so these return false, null or an
     * empty string, and the setters do nothing.
     */
    public boolean isTemplateStruct() {
        return false;
    }

    public IRfTemplateParam getParameter(String name) {
        return null;
    }

    public List<IRfAssociatedType> getTemplateInstanceParameters() {
        return null;
    }

    public String getParametersInfo(boolean semantic) {
        return "";
    }

    public void setParamsValueOverride() {
    }

    public void setParameterValue(RfProject project, RfModule module, String parameterIdentifier, IRfAssociatedType value) {
    }

    /**
     * @param unit          -- this is set when struct is explicitly marked as as unit
     */
    @Override
    protected void initFromModule(RfModule file, String packageName, boolean unit, boolean potentialUnit, int accessModifiers) {
        try {
            this.unit = unit;
            this.potentialUnit = !unit && potentialUnit; /* don't keep both unit and potential unit. unit is better*/
            // Any exception from these setters is logged and swallowed, so the unit flags assigned
            // earlier stay in place.
            setPackageName(packageName);
            this.setAccessModifier(accessModifiers);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Stores the names only; getSequenceItem, getSequenceDriver and getSequenceKind resolve them
     * on demand within this struct's package.
     */
    protected void setSequenceNames(String itemName, String driverName, String kindName) {
        this.sequenceItemName = itemName;
        this.sequenceDriverName = driverName;
        this.sequenceKindName = kindName;
    }

    /**
     * Selects the layers of the plain type: each RfStructLayer whose determinant has exactly one
     * element and no parameters, for example the layer with determinant [packet]. Layers with a
     * longer or parameterized determinant are subtype layers instead (see getSubTypeLayers). The
     * result is never null.
     */
    public List<RfStructLayer> getBaseTypeLayers() {
        List<RfDefElement> layers = this.getLayers();
        List<RfStructLayer> baseTypeLayers = new ArrayList<>();
        if (layers == null || layers.isEmpty()) {
            return baseTypeLayers;
        }
        for (final RfDefElement layer : layers) {
            if (!(layer instanceof RfStructLayer)) {
                continue;
            }
            Determinant determinant = ((RfStructLayer) layer).getDeterminant();
            if (determinant.toArray().length != 1 || determinant.hasParameters()) {
                continue;
            }
            baseTypeLayers.add((RfStructLayer) layer);
        }
        return baseTypeLayers;
    }

    /**
     * Complement of getBaseTypeLayers that keeps only the first layer seen for each distinct
     * determinant, so two extensions of the same subtype give one entry. Order follows
     * getLayers().
     */
    public List<RfStructLayer> getSubTypeLayers() {
        List<RfDefElement> layers = this.getLayers();
        List<RfStructLayer> subTypeLayers = new ArrayList<>();
        if (layers == null || layers.isEmpty()) {
            return subTypeLayers;
        }
        Set<Determinant> set = new HashSet<>();
        for (RfDefElement layer : layers) {
            if (!(layer instanceof RfStructLayer)) {
                continue;
            }
            Determinant determinant = ((RfStructLayer) layer).getDeterminant();
            // Operator precedence makes this (one element and no parameters) or already seen, so
            // both base layers and repeated determinants are skipped.
            if (determinant.toArray().length == 1 && !determinant.hasParameters() || set.contains(determinant)) {
                continue;
            }
            set.add(determinant);
            subTypeLayers.add((RfStructLayer) layer);
        }
        return subTypeLayers;
    }

    /**
     * Keeps the subtype layers for which layer.getDeterminant().contains(determinant, true) holds.
     */
    public List<RfStructLayer> getSubTypeLayers(final Determinant determinant) {
        List<RfStructLayer> subTypeLayers = getSubTypeLayers();
        if (subTypeLayers == null) {
            return null;
        }
        List<RfStructLayer> result = new ArrayList<>();
        for (RfStructLayer layer : subTypeLayers) {
            if (layer.getDeterminant().contains(determinant, true)) {
                result.add(layer);
            }
        }
        return result;
    }

    /**
     * One determinant per subtype layer, in the same order and already free of duplicates.
     */
    public List<Determinant> getSubTypeDeterminants() {
        List<RfStructLayer> subTypeLayers = getSubTypeLayers();
        if (subTypeLayers == null) {
            return null;
        }
        List<Determinant> determinants = new ArrayList<>(subTypeLayers.size());
        for (RfStructLayer layer : subTypeLayers) {
            determinants.add(layer.getDeterminant());
        }
        return determinants;
    }

    /**
     * Keeps subtype determinants that equal the given one or contain it. This uses the
     * one-argument contains, unlike getSubTypeLayers(Determinant), which passes true.
     */
    public List<Determinant> getSubTypeDeterminants(final Determinant determinant) {
        List<Determinant> subTypeDeterminants = getSubTypeDeterminants();
        if (subTypeDeterminants == null) {
            return null;
        }
        List<Determinant> result = new ArrayList<>();
        for (Determinant item : subTypeDeterminants) {
            if (item.equals(determinant) || item.contains(determinant)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * A determinant counts as relevant when it is null, equals this struct's own determinant, or
     * exactly equals one of the subtype determinants. Containment does not count here; equality
     * alone does.
     */
    public boolean isSubTypeIrrelevant(final Determinant determinant) {
        if (determinant == null) {
            return false;
        }
        if (determinant.equals(this.getDeterminant())) {
            return false;
        }
        List<Determinant> subTypeDeterminants = this.getSubTypeDeterminants();
        if (subTypeDeterminants == null) {
            return true;
        }
        for (Determinant item : subTypeDeterminants) {
            if (determinant.equals(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param packageName    if not null, private and package fields and methods are included only if they are
     *                       belonging to this package
     * @param contextType    the determinant from which the field is called
     */
    public List<RfField> getFields(String packageName, Determinant contextType, boolean withSuperTypes, int accessModifier) {
        // Filters the local fields by access bits, package visibility and determinant, then
        // appends what the parent returns from getFieldsWithPrefix with an empty prefix. With
        // withSuperTypes false, only fields whose determinant equals contextType are kept and the
        // parent is not consulted.
        NullProtectedList<RfField> result = new NullProtectedList<>();
        List<RfStructMember> retrievedFields = getFields();
        if (retrievedFields == null) {
            return result;
        }
        for (RfStructMember next : retrievedFields) {
            // A member is kept only if it shares at least one bit with accessModifier; for
            // example, member bits 4 checked against a request of 3 give 0, so that member is
            // skipped.
            if ((next.getAccessModifier() & accessModifier) == 0) {
                continue; //skip this based on modifiers
            }
            // When packageName is given, package-scoped and private members are visible only from
            // their own package; a null packageName turns off both checks.
            if (packageName != null && next.isPackage() && !next.getPackageName().equals(packageName)) {
                continue;
            }
            if (packageName != null && next.isPrivate() && !next.getPackageName().equals(packageName)) {
                continue;
            }
            // && binds tighter than ||, so this reads (withSuperTypes and contextType contains it)
            // or (not withSuperTypes and contextType equals it).
            if (withSuperTypes && contextType.contains(next.getFullName().getDeterminant(), true) || (!withSuperTypes && contextType.equals(next.getFullName().getDeterminant()))) {
                result.add((RfField) next);
            }
        }
        RfStruct superStruct = null;
        if (withSuperTypes && (superStruct = getParentStruct()) != null) {
            // mdKind 2 has bit 1 clear, so the parent collects all its names rather than the
            // single key ""; the null context struct leaves the protected and package bits
            // untouched, and the parent filters by its own transient determinant.
            result.addAll(superStruct.getFieldsWithPrefix(packageName, null, 2, "", accessModifier));
        }
        return result;
    }

    /**
     * Same filtering and parent step as getFields, applied to methods.
     */
    public List<RfMethod> getMethods(String packageName, Determinant contextType, boolean withSuperTypes, int accessModifier) {
        NullProtectedList<RfMethod> result = new NullProtectedList<>();
        List<RfStructMember> retrievedMethods = getMethods();
        if (retrievedMethods == null) {
            return result;
        }
        for (RfStructMember next : retrievedMethods) {
            if ((next.getAccessModifier() & accessModifier) == 0) {
                continue; //skip this based on modifiers
            }
            if (packageName != null && next.isPackage() && !next.getPackageName().equals(packageName)) {
                continue;
            }
            if (packageName != null && next.isPrivate() && !next.getPackageName().equals(packageName)) {
                continue;
            }
            if (withSuperTypes && contextType.contains(next.getFullName().getDeterminant(), true) || (!withSuperTypes && contextType.equals(next.getFullName().getDeterminant()))) {
                result.add((RfMethod) next);
            }
        }
        RfStruct superStruct = null;
        if (withSuperTypes && (superStruct = getParentStruct()) != null) {
            result.addAll(superStruct.getMethodsWithPrefix(packageName, null, 2, "", accessModifier));
        }
        return result;
    }

    /**
     * Same filtering and parent step as getFields, applied to events.
     */
    public List<RfEvent> getEvents(String packageName, Determinant contextType, boolean withSuperTypes, int accessModifier) {
        NullProtectedList<RfEvent> result = new NullProtectedList<>();
        List<RfStructMember> retrievedEvents = getEvents();
        if (retrievedEvents == null) {
            return result;
        }
        for (RfStructMember next : retrievedEvents) {
            if ((next.getAccessModifier() & accessModifier) == 0) {
                continue; //skip this based on modifiers
            }
            if (packageName != null && next.isPackage() && !next.getPackageName().equals(packageName)) {
                continue;
            }
            if (packageName != null && next.isPrivate() && !next.getPackageName().equals(packageName)) {
                continue;
            }
            if (withSuperTypes && contextType.contains(next.getFullName().getDeterminant(), true) || (!withSuperTypes && contextType.equals(next.getFullName().getDeterminant()))) {
                result.add((RfEvent) next);
            }
        }
        RfStruct superStruct = null;
        if (withSuperTypes && (superStruct = getParentStruct()) != null) {
            result.addAll(superStruct.getEventsWithPrefix(packageName, null, 2, "", accessModifier));
        }
        return result;
    }

    /**
     * Obtain the package name of the parent struct
     */
    protected String getParentPackageName() {
        // Reads supertype directly, so for a template-parameter supertype this gives the
        // parameter's package rather than that of the resolved struct.
        if (supertype == null) {
            return null;
        }
        return supertype.getPackageName();
    }

    /**
     * Obtain the name of the parent struct
     */
    protected String getParentName() {
        // Reads supertype directly, like getParentPackageName; isLike compares against this name
        // at every level of the chain.
        if (supertype == null) {
            return null;
        }
        return supertype.getName();
    }

    /**
     * Replaces the supertype from a resolved candidate and keeps the childStructs lists of the old
     * and new parents consistent. A candidate that is none of the three recognised shapes leaves
     * supertype unchanged, although this struct has already been detached from the old parent's
     * child list.
     */
    public void setParentStructFrom(RfProject project, RfNamedElement candidate) {
        if (this.supertype instanceof RfStruct) {
            ((RfStruct) supertype).removeChildStruct(this);
        }
        // This is where the me variable is created, so a struct whose parent was never set has
        // none, and getMeImplicitVariable returns null for it.
        if (meVariable == null) {
            meVariable = new RfMeImplicitVariable(project, this);
        }
        // DVT_NULL_PARENT marks an explicit absence of a parent and is compared by identity.
        if (candidate == TypesWalker.DVT_NULL_PARENT) {
            this.supertype = null;
        } else if (candidate instanceof RfTemplateParam) {
            supertype = (RfTemplateParam) candidate;
        } else if (candidate instanceof IRfAssociatedType) {
            IRfNamedElement associatedType = ((IRfAssociatedType) candidate).getAssociatedType();
            if (associatedType instanceof RfStruct) {
                supertype = (RfStruct) associatedType;
                // A struct whose parent is a unit becomes a unit as well; this path only raises
                // the flag and never lowers it.
                if (((RfStruct) associatedType).isUnit()) {
                    unit = true;
                }
                ((RfStruct) supertype).addChildStruct(this);
            }
        }
    }

    @Override
    protected void removeLayer(RfDefElement element) {
        if (parentInterfaces != null) {
            parentInterfaces.remove(element);
        }
        super.removeLayer(element);
    }

    /**
     * Sets the parent interfaces for one of the layers of this type. In order to obtain one value, all layers interfaces
     * must be merged.
     */
    public void setParentInterfacesFrom(RfProject project, RfStructLayer definition, List<RfNamedElement> candidates) {
        // Appends to the list kept for this layer without clearing it first, so two calls for the
        // same layer accumulate entries. An empty or null candidate list leaves earlier entries
        // untouched.
        if (candidates == null || candidates.isEmpty()) {
            return;
        }
        if (parentInterfaces == null) {
            parentInterfaces = new HashMap<>();
        }
        List<RfType> items = parentInterfaces.get(definition);
        if (items == null) {
            items = new ArrayList<>();
            parentInterfaces.put(definition, items);
        }
        // Candidates are handled as in setParentStructFrom: the null-parent marker is skipped,
        // template parameters are kept as they are, and associated types are kept only when they
        // resolve to a struct.
        for (RfNamedElement candidate : candidates) {
            if (candidate == TypesWalker.DVT_NULL_PARENT) {
                continue;
            }
            if (candidate instanceof RfTemplateParam) {
                items.add((RfTemplateParam) candidate);
            } else if (candidate instanceof IRfAssociatedType) {
                IRfNamedElement associatedType = ((IRfAssociatedType) candidate).getAssociatedType();
                if (associatedType instanceof RfStruct) {
                    items.add((RfStruct) associatedType);
                }
            }
        }
    }

    /**
     * Flattens the interface lists of all layers into a new list, resolving template parameters
     * through their associated base types. Layers are visited in HashMap order, so the order
     * across layers is not fixed, and an interface named by two layers appears twice.
     */
    public List<RfStruct> getParentInterfaces() {
        if (parentInterfaces == null || parentInterfaces.isEmpty()) {
            return Collections.emptyList();
        }
        List<RfStruct> result = new ArrayList<>();
        for (List<RfType> items : parentInterfaces.values()) {
            if (items == null || items.isEmpty()) {
                continue;
            }
            for (RfType item : items) {
                if (item instanceof RfStruct) {
                    result.add((RfStruct) item);
                    continue;
                }
                Set<RfType> temp = new HashSet<>();
                // The visited set stops on a cycle of template parameters that point back to each
                // other; a chain that ends on something other than a struct adds nothing.
                while (item instanceof RfTemplateParam && !temp.contains(item)) {
                    temp.add(item);
                    item = ((RfTemplateParam) item).getAssociatedBaseType();
                }
                if (item instanceof RfStruct) {
                    result.add((RfStruct) item);
                }
            }
        }
        return result;
    }

    /**
     * Works on s, not on this. Groups by name every non-predefined method of the interfaces that s
     * inherits from, recursing depth-first into their own interfaces; visitedStructs stops a
     * struct from being expanded twice, which also ends cyclic interface graphs. Each member of an
     * interface's method map is cast to RfMethod.
     */
    public void collectAllMethodsToImplement(final RfStruct s, final Map<String, List<RfMethod>> collectedSignatures, final Set<RfStruct> visitedStructs) {
        if (s.parentInterfaces == null || s.parentInterfaces.isEmpty()) {
            return;
        }
        // The null check comes before the visited check, so structs without interfaces are never
        // recorded in visitedStructs.
        if (visitedStructs.contains(s)) {
            return; //we already visited this or we are in presence of infinite recursion
        }
        //we have a parent.. now collect the list of all methods
        visitedStructs.add(s);
        for (RfStruct parent : s.getParentInterfaces()) {
            if (parent.methods == null || parent.methods.isEmpty()) {
                continue;
            }
            for (ListContainer<RfStructMember> molteplicity : parent.methods.values()) {
                if (molteplicity == null || molteplicity.isEmpty()) {
                    continue;
                }
                for (RfStructMember member : molteplicity) {
                    if (member.isPredefined()) {
                        continue;
                    }
                    List<RfMethod> methodsWithSameName = collectedSignatures.get(member.getName());
                    if (methodsWithSameName == null) {
                        methodsWithSameName = new ArrayList<>();
                        collectedSignatures.put(member.getName(), methodsWithSameName);
                    }
                    methodsWithSameName.add((RfMethod) member);
                }
            }
            collectAllMethodsToImplement(parent, collectedSignatures, visitedStructs);
        }
    }

    public boolean hasWhenSubtype(LineInfo position, int moduleIndex) {
        List<RfDefElement> layers = this.getLayers();
        if (layers == null || layers.isEmpty()) {
            return hasImplicitWhenSubtype(position, moduleIndex);
        }
        for (RfDefElement layer : layers) {
            int currentModuleIndex = layer.getModuleIndex();
            if (moduleIndex >= 0 && currentModuleIndex > moduleIndex) {
                break;
            }
            if (moduleIndex >= 0 && currentModuleIndex == moduleIndex && layer.getStartLine() > position.line) {
                break;
            }
            if (layer.isWhen()) {
                return true;
            }
        }
        return hasImplicitWhenSubtype(position, moduleIndex);
    }

    /**
     * Hook for implicit when subtypes; this class has none, so it returns false.
     */
    public boolean hasImplicitWhenSubtype(LineInfo position, int maxModuleIndex) {
        return false;
    }

    public boolean hasLikeSubtype(LineInfo position, int maxModuleIndex) {
        List<RfStruct> childStructs = getChildStructs();
        if (childStructs == null || childStructs.isEmpty()) {
            return false;
        }
        RfStruct firstChild = childStructs.get(0);
        if (firstChild.isPredefined()) {
            return true;
        }
        RfDefElement declaration = firstChild.getDeclaration();
        int declarationModuleIndex = declaration.getModuleIndex();
        if (maxModuleIndex >= 0 && declarationModuleIndex > maxModuleIndex) {
            return false;
        }
        if (maxModuleIndex >= 0 && declarationModuleIndex == maxModuleIndex && declaration.getStartLine() > position.line) {
            return false;
        }
        return true;
    }

    /**
     * Guards against a like chain that loops back to struct. A template parameter is returned
     * unchecked; otherwise the candidate is expected to be an IRfAssociatedType whose associated
     * type is a struct.
     */
    public static RfNamedElement computeSafeParent(RfProject project, RfStruct struct, RfNamedElement candidate, LineInfo position, ParserPath parserPath, RfStruct directParent) {
        /*
         * Check that the struct does not end up inheriting from itself
         */
        RfNamedElement result = candidate;
        if (result instanceof RfTemplateParam) {
            return result;
        }
        RfStruct iterStruct = (RfStruct) ((IRfAssociatedType) candidate).getAssociatedType();
        String name = struct.getName(), packageName = struct.getPackageName();
        // Walks up from the candidate, and a struct with the same name and package closes a cycle.
        // Example: B already likes A and A is now declared like B; the walk visits B, then A,
        // finds the match and reports CIRCULAR_INHERITANCE.
        while (iterStruct != null) {
            if (name.equals(iterStruct.getName()) && packageName.equals(iterStruct.getPackageName())) {
                project.addSemanticError1(1, "CIRCULAR_INHERITANCE: ''{1}::{0}'' extends itself", position.realOffset, position.realOffset + name.length(), null, position.line, parserPath, name, packageName);
                // A dummy field for directParent stands in for the rejected parent, so the caller
                // never installs the cyclic link.
                return new RfDummyField(project, directParent);
            }
            iterStruct = iterStruct.getParentStruct();
        }
        return result;
    }

    @Override
    public void performAdditionalSemanticChecks(RfProject project, RfDefElement definition, LineInfo position, ParserPath parserPath) {
        // Reports PREDEFINED_NAME, DUPLICATE_NAME and UNDEFINED_TYPE for one definition layer.
        // isBaseLayer decides which layers count as declarations, both for the definition itself
        // and for the layers compared with it.
        if (definition == null) {
            return;
        }
        boolean isWrittenByDVT = isBaseLayer(definition);
        // the declaration of the predefined e files themselves is no reuse of the reserved name
        if (this.isPredefined() && isWrittenByDVT && !RfPredefinedCodeLoader.isPredefinedFile(String.valueOf(parserPath))) {
            project.addSemanticError1(1, "PREDEFINED_NAME: Type name ''{0}'' is a reserved type name. Use a different name", position.realOffset, position.getEndOffset(this.getName()), null, position.line, parserPath, getName());
        }
        List<RfDefElement> layers = this.getLayers();
        if (layers == null || layers.isEmpty()) {
            return;
        }
        boolean isDeclared = isWrittenByDVT;
        // Unqualified definitions outside SLN and SDL modes, and every package definition, are
        // looked up once more through project.getType at this position; the returned type is
        // discarded here.
        if (!definition.hasQualifiedName() && (!project.isInSLNMode() && !project.isInSDLMode() || this.isPackage())) {
            project.getType(definition.getPackageName(), null, STRUCT_TYPE, getName(), definition.getMaxModuleIndex(), parserPath, position, position);
        }
        // Only layers before definition are compared, so a duplicate is reported once, on the
        // later of the two layers.
        for (RfDefElement e : layers) {
            if (e == definition) { //we record any error only once. No need to be reported on each .e file
                break;
            }
            if (!project.isInSameProject(e, definition)) { //we don't report errors unless the two definitions are in the same project
                continue;
            }
            // Any earlier base layer in the same project marks the type as declared, even when the
            // current layer is only an extension.
            boolean foundError = isBaseLayer(e);
            isDeclared |= foundError;
            // Example: layers [L1 base, L2 base] in one project; checking L2 finds L1 before
            // breaking, both are base layers, and DUPLICATE_NAME is reported at L2 with L1's line
            // and path.
            if (isWrittenByDVT && foundError) {
                project.addSemanticError1(1, "DUPLICATE_NAME: Name ''{0}'' in package ''{1}'' was previously defined\n    at line {2,number,#######} in {3}", position.realOffset, position.getEndOffset(getName()), null, position.line, parserPath, getName(),
                        this.getPackageName(), e.getStartLine(), e.getParserPath());
                return;
            }
        }
        // Reached only when neither this definition nor any earlier same-project layer is a base
        // layer, which means only extensions were seen up to here.
        if (!isPredefined() && !isDeclared) {
            project.addSemanticError1(1, "UNDEFINED_TYPE: No type called ''{0}''", position.realOffset, position.getEndOffset(this.getName()), null, position.line, parserPath, getName());
        }
    }

    /**
     * True only when supertype is still an unresolved template parameter rather than a struct.
     */
    protected boolean hasTemplateSupertype() {
        return supertype instanceof IRfTemplateParam;
    }

    /**
     * Returns the live map rather than a copy, so callers such as findMember can add keys to it.
     * Returns null for an unknown kind or for a kind whose map was never created.
     */
    public <T extends RfStructMember> Map<String, ListContainer<RfStructMember>> getAllMembersOfType(int memberType) {
        if (memberType == EVENT_MEMBER) {
            return events;
        }
        if (memberType == METHOD_MEMBER) {
            return methods;
        }
        if (memberType == FIELD_MEMBER) {
            return fields;
        }
        if (memberType == FIELD_TC_MEMBER) {
            return fieldTypeConstraints;
        }
        if (memberType == FIELD_PC_MEMBER) {
            return fieldPropConstraints;
        }
        if (memberType == EXPECT_MEMBER) {
            return expects;
        }
        if (memberType == CONSTRAINT_MEMBER) {
            return constraints;
        }
        return null;
    }

    @Override
    public Determinant getDeterminant() {
        // Created lazily from the name alone, so a struct with no explicit determinant has a
        // one-element determinant [name].
        if (determinant == null) {
            determinant = new Determinant(new String[]{getName()});
        }
        return determinant;
    }

    public void setDeterminant(Determinant determinant) {
        // Ignored for ordinary user structs, whose determinant is always the single-name one from
        // getDeterminant.
        if (this.isPredefined() || this instanceof RfListType) {
            this.determinant = determinant;
        }
    }

    /**
     * Creates the list on first use; failures are logged rather than propagated, so a parent can
     * fail to record a child silently.
     */
    private void addChildStruct(RfStruct struct) {
        try {
            if (childStructs == null) {
                childStructs = new ArrayList<>();
            }
            childStructs.add(struct);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Removes the first entry equal to struct; does nothing when no child was ever recorded.
     */
    private void removeChildStruct(RfStruct struct) {
        try {
            if (childStructs == null) {
                return;
            }
            childStructs.remove(struct);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Returns the live list, which is null until a first child is recorded.
     */
    public List<RfStruct> getChildStructs() {
        return childStructs;
    }

    /**
     * Resolves supertype to a struct, either directly or by following template parameters through
     * getAssociatedBaseType until a struct or a non-parameter is reached; the visited set ends
     * loops. Returns null when there is no parent or the chain ends elsewhere.
     */
    public RfStruct getParentStruct() {
        if (supertype instanceof RfStruct) {
            return (RfStruct) supertype;
        }
        RfType candidate = supertype;
        Set<RfType> temp = new HashSet<>();
        while (candidate instanceof RfTemplateParam && !temp.contains(candidate)) {
            temp.add(candidate);
            candidate = ((RfTemplateParam) candidate).getAssociatedBaseType();
        }
        if (candidate instanceof RfStruct) {
            return (RfStruct) candidate;
        }
        return null;
    }

    @Override
    public String getSignature() {
        // Builds a one-line description that the kind decides first. For units, sequences and
        // sequence items, the project's structs are scanned to tell drivers and items apart: a
        // unit named as driver by a sequence with no item name shows as 'virtual sequence driver
        // p::X'.
        if (kind == KIND.PACKAGE) {
            return "package " + getName();
        } else if (kind == KIND.SLN_COMPONENT) {
            return "component " + getName();
        } else if (kind == KIND.SDL_AGENT) {
            return "agent " + getName();
        } else if (kind == KIND.SLN_ACTION) {
            // An action with no enclosing component is prefixed with the fixed text DVE.
            return "action " + ((slnEnclosingComponent != null) ? slnEnclosingComponent.getName() : "DVE") + "::" + getName();
        } else if (kind == KIND.SDL_SCENARIO) {
            String params = getSDLParamsAsString();
            // A scenario shows its parameters when it has any; for example, agent A and scenario s
            // with one parameter n of type int give 'scenario A::s(n: int)'.
            return params.isEmpty() ? "scenario " + ((sdlEnclosingAgent != null) ? sdlEnclosingAgent.getName() : "???") + "::" + getName()
                    : "scenario " + ((sdlEnclosingAgent != null) ? sdlEnclosingAgent.getName() : "???") + "::" + getName() + "(" + params + ")";
        } else if (kind == KIND.SLN_TOKEN) {
            return "token " + getName();
        } else if (kind == KIND.SLN_STRUCT) {
            return "struct " + getName();
        } else if (isUnit()) {
            if (isLike("any_sequence_driver")) {
                // Takes the first non-predefined sequence that names this unit as its driver; the
                // sequence's virtual flag picks the label.
                for (RfStruct typ : this.getRfProject_2().getAllStructs()) {
                    if (typ instanceof RfPredefinedStruct || !typ.isSequence()) {
                        continue;
                    }
                    if (typ.getSequenceDriverName() == null || !typ.getSequenceDriverName().equals(this.getName())) {
                        continue;
                    }
                    return (typ.isSequenceVirtual() ? "virtual sequence driver " : "BFM sequence driver ") + this.getPackageName() + "::" + this.getName();
                }
            }
            return "unit " + getName();
        } else if (isSequence()) {
            return (isSequenceVirtual() ? "virtual sequence " : "BFM sequence ") + getName();
        } else if (isLike("any_sequence_item")) {
            for (RfStruct typ : this.getRfProject_2().getAllStructs()) {
                if (typ instanceof RfPredefinedStruct || !typ.isSequence() || typ.isSequenceVirtual()) {
                    continue;
                }
                // Virtual sequences were skipped just above, and isSequenceVirtual is true exactly
                // when the item name is null, so getSequenceItemName is non-null here.
                if (!typ.getSequenceItemName().equals(this.getName())) {
                    continue;
                }
                return "sequence item " + this.getPackageName() + "::" + this.getName();
            }
        }
        // Non-unit, non-sequence structs end here, as do sequence items that no sequence names.
        if (isInterface()) {
            return "interface " + getPackageName() + "::" + getName();
        }
        return "struct " + getPackageName() + "::" + getName();
    }

    public void collectBindMethodCalls(Determinant determinant, List<RfBindMethodCall> dest) {
        // Collects bind calls from the modules of the base layers first, then from the subtype
        // layers matching determinant. Nothing is collected for a struct without a module.
        if (this.getModule() == null) {
            return;
        }
        {
            List<RfStructLayer> layers = getBaseTypeLayers();
            if (layers != null) {
                for (RfStructLayer layer : layers) {
                    RfModule layerModule = layer.getLayerModule();
                    if (layerModule != null) {
                        layerModule.collectBindMethodsCalls(dest, layer);
                    }
                }
            }
        }
        // A determinant with at most one element stands for the base type itself, so only base
        // layers apply.
        if (determinant.toArray().length <= 1) {
            return;
        }
        List<RfStructLayer> layers = getSubTypeLayers(determinant);
        if (layers != null) {
            for (RfStructLayer layer : layers) {
                RfModule layerModule = layer.getLayerModule();
                if (layerModule != null) {
                    layerModule.collectBindMethodsCalls(dest, layer);
                }
            }
        }
    }

    public void collectSDLToolEditorPrioritizeCalls(List<RfSDLToolEditorPrioritizeCallLayer> dest) {
        // Only base-type layers are consulted; subtype layers never contribute prioritize calls.
        List<RfStructLayer> layers = getBaseTypeLayers();
        if (layers != null) {
            for (RfStructLayer layer : layers) {
                layer.collectSDLToolEditorPrioritizeCalls(dest);
            }
        }
    }

    public void collectSDLToolEditorAvoidCalls(List<RfSDLToolEditorAvoidCallLayer> dest) {
        // Same as collectSDLToolEditorPrioritizeCalls, for avoid calls.
        List<RfStructLayer> layers = getBaseTypeLayers();
        if (layers != null) {
            for (RfStructLayer layer : layers) {
                layer.collectSDLToolEditorAvoidCalls(dest);
            }
        }
    }

    public RfMethodLayer addMethodLayer(RfProject project, RfModule m, RfStructLayer definition, final WrapperMethod item, int accessModifier) {
        // Finds or creates the method member for the item's name under the layer's determinant,
        // attaches a new RfMethodLayer to it and resolves the return type last. Any exception is
        // logged and null is returned, so callers must handle a missing layer.
        try {
            Determinant oldDeterminant = definition.getDeterminant();
            FullName memberName = new FullName(item.name, oldDeterminant);
            // findMatchingMember can pick an existing member declared under another determinant
            // and re-key it; see its rules below.
            RfMethod targetMember = (RfMethod) findMatchingMember(methods, memberName);
            if (targetMember == null) {
                targetMember = new RfMethod(project, this, memberName);
                addMethod(targetMember);
                project.addNewDefinedVarName(targetMember);
            }
            // The access modifier is only (re)assigned for these three modifierKind values; for
            // any other value the member keeps the modifier it already has.
            if (item.modifierKind == 371 || item.modifierKind == 372 || item.modifierKind == 378) {
                targetMember.setAccessModifier(accessModifier);
            }
            targetMember.setArgumentDescr(item.argumentDescr);
            targetMember.setTCMEventName(item.tcmEventName);
            RfMethodLayer result = new RfMethodLayer(m, definition, item.argumentList, item.declarationFlag, item.tcmEventName, item.modifierKind, item.startLine, item.endLine, item.comment, item.toClean);
            targetMember.addLayer(result);
            // When the member's stored determinant contains this layer's, the member takes the
            // layer's determinant instead, so the outcome depends on the order in which layers
            // arrive.
            if (targetMember.getFullName().getDeterminant().contains(oldDeterminant)) {
                targetMember.getFullName().setDeterminant(oldDeterminant);
            }
            // The return type is resolved against module m and applied after the layer is
            // attached.
            targetMember.setAssociatedType(m, item.returnType);
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public RfFieldLayer addFieldLayer(RfProject project, RfModule m, RfStructLayer definition, String fieldName, WrapperType type, boolean isInstance, boolean isGenerated, boolean isPhysical, int accessModifier, boolean isTcEvent, boolean isSLNTokenField, ReparseElement[] toClean) {
        // Same find-or-create flow as addMethodLayer, for fields. The isSLNTokenField argument
        // plays no part here; isTcEvent alone chooses the token-field class.
        try {
            Determinant oldDeterminant = definition.getDeterminant();
            FullName memberName = new FullName(fieldName, oldDeterminant);
            RfField targetMember = (RfField) findMatchingMember(fields, memberName);
            if (targetMember == null) {
                if (isTcEvent) {
                    targetMember = new RfSLNTokenField(project, this, memberName);
                } else {
                    targetMember = new RfField(project, this, memberName);
                }
                addField(targetMember);
                project.addNewDefinedVarName(targetMember);
            }
            // These flags are written into the caller's WrapperType, so setAssociatedType below
            // reads them from the same object.
            type.isInstance = isInstance;
            type.isGenerated = isGenerated;
            type.isPhysical = isPhysical;
            // Unlike addMethodLayer, every field layer overwrites the access modifier, so the last
            // layer added decides it.
            targetMember.setAccessModifier(accessModifier);
            RfFieldLayer result = new RfFieldLayer(m, definition, type.line, type.comment, toClean);
            targetMember.addLayer(result);
            if (targetMember.getFullName().getDeterminant().contains(oldDeterminant)) {
                targetMember.getFullName().setDeterminant(oldDeterminant);
            }
            targetMember.setAssociatedType(m, type);
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    /**
     * SDL role state machines are not supported by this class, so no layer is created.
     */
    public RfSDLRoleSMLayer addSDLRoleSMLayer(RfProject project, RfModule m, RfStructLayer definition, LineInfo position, String agentName, ReparseElement[] toClean) {
        return null;
    }

    /**
     * SDL inline state machines are not supported by this class, so no layer is created.
     */
    public RfSDLInlineSMLayer addSDLInlineSMLayer(RfProject project, RfModule m, RfStructLayer definition, String agentName, String roleName, String inlineName, LineInfo position, ReparseElement[] toClean) {
        return null;
    }

    public RfFieldLayer addFieldTypeConstraintLayer(RfProject project, RfModule m, RfStructLayer definition, String fieldName, WrapperType item, ReparseElement[] toClean) {
        // The layer is built before the lookup; on a repeated constraint the item's def string is
        // then rewritten, so setAssociatedType receives the merged determinant.
        try {
            Determinant oldDeterminant = definition.getDeterminant();
            FullName fullName = new FullName(fieldName, oldDeterminant);
            RfFieldTCLayer result = new RfFieldTCLayer(m, definition, item, toClean);
            RfField targetMember = (RfField) findMatchingMember(fieldTypeConstraints, fullName);
            if (targetMember == null) {
                targetMember = new RfFieldTypeConstraint(project, this, fullName);
                addFieldTypeConstraint(targetMember);
                project.addNewDefinedVarName(targetMember);
            } else {
                /*
                 * Multiple type constraints on the same field: merge with the previously associated determinant
                 */
                Determinant tempTCDeterminant = new Determinant((item.def == null) ? item.baseName : item.def);
                // Example: the first constraint left determinant D1 on the member, and a second
                // one with def D2 becomes Determinant.merge(D2, D1), whose string form replaces
                // item.def. A null def starts from item.baseName instead.
                final Determinant previousDeterminant = targetMember.getAssociatedTypeDeterminant();
                if (previousDeterminant != null) {
                    tempTCDeterminant = Determinant.merge(tempTCDeterminant.toArray(), previousDeterminant.toArray());
                }
                item.def = tempTCDeterminant.toString();
            }
            targetMember.addLayer(result);
            if (targetMember.getFullName().getDeterminant().contains(oldDeterminant)) {
                targetMember.getFullName().setDeterminant(oldDeterminant);
            }
            targetMember.setAssociatedType(m, item);
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public RfFieldLayer addFieldPropConstraintLayer(RfProject project, RfModule m, RfStructLayer definition, String fieldName, String originalField, String constraintName, CommentBlock block,
            LineInfo position, ReparseElement[] toClean) {
        try {
            Determinant oldDeterminant = definition.getDeterminant();
            FullName fullName = new FullName(originalField, oldDeterminant);
            RfField targetMember = (RfField) findMatchingMember(fieldPropConstraints, fullName);
            if (targetMember == null) {
                targetMember = new RfFieldPropConstraint(project, this, fullName, fieldName, constraintName);
                addFieldPropConstraint(targetMember);
                project.addNewDefinedVarName(targetMember);
            }
            RfFieldLayer result = new RfFieldLayer(m, definition, position, block, toClean);
            targetMember.addLayer(result);
            if (targetMember.getFullName().getDeterminant().contains(oldDeterminant)) {
                targetMember.getFullName().setDeterminant(oldDeterminant);
            }
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public RfEventLayer addEventLayer(RfProject project, RfModule m, RfStructLayer definition, String eventName, int value, LineInfo position, CommentBlock block, int accessModifier,
            ReparseElement[] toClean) {
        try {
            Determinant oldDeterminant = definition.getDeterminant();
            FullName memberName = new FullName(eventName, oldDeterminant);
            RfEvent targetMember = (RfEvent) findMatchingMember(events, memberName);
            if (targetMember == null) {
                targetMember = new RfEvent(project, this, memberName);
                addEvent(targetMember);
                project.addNewDefinedVarName(targetMember);
            }
            if (value == 371 || value == 378) {
                targetMember.setAccessModifier(accessModifier);
            }
            RfEventLayer result = new RfEventLayer(m, definition, value, position, block, toClean);
            targetMember.addLayer(result);
            if (targetMember.getFullName().getDeterminant().contains(oldDeterminant)) {
                targetMember.getFullName().setDeterminant(oldDeterminant);
            }
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public RfExpectLayer addExpectLayer(RfProject project, RfModule m, RfStructLayer definition, String bodyText, boolean isDefcfg, String tag, boolean netright, String expr, int fractionIdx,
            LineInfo identifierPosition, LineInfo position, CommentBlock block, ReparseElement[] toClean) {
        try {
            final String fullTag = RfExpect.computeTag(project, bodyText);
            Determinant oldDeterminant = definition.getDeterminant();
            FullName memberName = new FullName(fullTag, oldDeterminant);
            RfExpect targetMember = (RfExpect) findMatchingMember(expects, memberName);
            if (targetMember == null) {
                targetMember = new RfExpect(project, this, memberName, isDefcfg);
                addExpect(targetMember);
            }
            RfExpectLayer result = new RfExpectLayer(m, definition, isDefcfg, tag, netright, expr, fractionIdx, identifierPosition, position, block, toClean);
            targetMember.addLayer(result);
            if (targetMember.getFullName().getDeterminant().contains(oldDeterminant)) {
                targetMember.getFullName().setDeterminant(oldDeterminant);
            }
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public RfCoverLayer addCoverLayer(RfProject project, RfModule m, RfStructLayer definition, String name, int modifiers, LineInfo identifierPosition, LineInfo position, CommentBlock block,
            ReparseElement[] toClean) {
        try {
            Determinant oldDeterminant = definition.getDeterminant();
            FullName memberName = new FullName(name, oldDeterminant);
            RfEvent targetMember = (RfEvent) findMatchingMember(events, memberName);
            if (targetMember == null) {
                targetMember = new RfEvent(project, this, memberName);
                addEvent(targetMember);
                project.addNewDefinedVarName(targetMember);
            }
            RfCoverLayer result = new RfCoverLayer(m, definition, modifiers, identifierPosition, position, block, toClean);
            targetMember.addLayer(result);
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public RfMethodLayer addOnEventLayer(RfProject project, RfModule m, RfStructLayer definition, String identifier, LineInfo position, LineInfo identifierPosition, CommentBlock block,
            ReparseElement[] toClean) {
        try {
            Determinant oldDeterminant = definition.getDeterminant();
            FullName memberName = new FullName(identifier, oldDeterminant);
            RfEvent targetMember = (RfEvent) findMatchingMember(events, memberName);
            RfMethodLayer eventContainer = null;
            if (targetMember == null) {
                targetMember = new RfEvent(project, this, memberName);
                addEvent(targetMember);
                project.addNewDefinedVarName(targetMember);
            }
            /*
             * Search for a method with the same name. If we have a sub-type it still means nothing, because the same OnEventAttribute may be used to callback different sub-types
             */
            RfMethod implicitCallback = getMethod(new StringBuilder("on_").append(identifier).toString());
            // getMethod also searches ancestors, so an is-layer of the callback in a parent struct
            // counts as a previous definition.
            boolean hasPrevious = false;
            if (implicitCallback != null) {
                for (RfDefElement el : implicitCallback.getLayers()) {
                    if (el.isIs()) {
                        hasPrevious = true;
                        break;
                    }
                }
            }
            // 376 is used when such an is-layer already exists and 378 otherwise.
            int overrideModifiers = hasPrevious ? 376 : 378;
            WrapperMethod containerWrapper = new WrapperMethod(new StringBuilder("on_").append(identifier).toString(), overrideModifiers, "", null, new WrapperType(), "", false, position, identifierPosition, 16, block, toClean, false);
            // With 378, addMethodLayer applies the access modifier 16; with 376 it does not,
            // because that routine reacts only to 371, 372 and 378.
            eventContainer = addMethodLayer(project, m, definition, containerWrapper, 16);
            eventContainer.setImplicit(true);
            RfOnEventLayer result = new RfOnEventLayer(m, definition, position, block, toClean);
            targetMember.addLayer(result);
            // Returns the implicit method layer; the RfOnEventLayer is attached only to the event
            // member.
            return eventContainer;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public RfConstraintLayer addConstraintLayer(RfProject project, RfModule m, RfStructLayer definition, String bodyText, int modifiers, LineInfo identifierPosition, LineInfo position,
            CommentBlock block, ReparseElement[] toClean) {
        try {
            final String fullTag = RfExpect.computeTag(project, bodyText);
            Determinant oldDeterminant = definition.getDeterminant();
            FullName memberName = new FullName(fullTag, oldDeterminant);
            RfConstraint targetMember = (RfConstraint) findMatchingMember(constraints, memberName);
            if (targetMember == null) {
                targetMember = new RfConstraint(project, this, memberName);
                addConstraint(targetMember);
                project.addNewDefinedVarName(targetMember);
            }
            RfConstraintLayer result = new RfConstraintLayer(m, definition, modifiers, identifierPosition, position, block, toClean);
            targetMember.addLayer(result);
            if (targetMember.getFullName().getDeterminant().contains(oldDeterminant)) {
                targetMember.getFullName().setDeterminant(oldDeterminant);
            }
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    public List<RfStructMember> getMethods() {
        // Flattens every container, in map insertion order, into a new list of local members only;
        // nothing inherited is included, and a missing map gives an empty list.
        return collectMembers(methods, "", false);
    }

    public Map<String, ListContainer<RfStructMember>> getRawMethods() {
        // The live map, possibly null; changes made through it bypass addMethod and the container
        // rules there.
        return methods;
    }

    public List<RfStructMember> getFields() {
        return collectMembers(fields, "", false);
    }
    
    public List<RfStructMember> getAsComputedUsedFields() {
    	// Keeps the fields flagged for as-computed translation; each field member is cast to
    	// RfField for the check.
    	List<RfStructMember> allFields = getFields();
    	if (allFields == null ) {
    		return Collections.emptyList();
    	}
    	List<RfStructMember> result = new ArrayList<>();
    	for (RfStructMember e : allFields) {
    		if (((RfField)e).isAsComputedTranslate()) {
    			result.add(e);
    		}
    	}
    	return result;
    	
    }

    public Map<String, ListContainer<RfStructMember>> getRawFields() {
        return fields;
    }

    public Iterator<RfStructMember> getRawFieldsIterator(boolean unitOnly) {
        // Iterates the local fields and then the inherited ones; see RawFieldsIterator for the
        // unitOnly rule.
        return new RawFieldsIterator(this, unitOnly);
    }

    public List<RfStructMember> getEvents() {
        return collectMembers(events, "", false);
    }

    public Map<String, ListContainer<RfStructMember>> getRawEvents() {
        return events;
    }

    public List<RfStructMember> getExpects() {
        return collectMembers(expects, "", false);
    }

    public Map<String, ListContainer<RfStructMember>> getRawExpects() {
        return expects;
    }

    public Map<String, ListContainer<RfStructMember>> getRawFieldTCs() {
        return fieldTypeConstraints;
    }

    public Map<String, ListContainer<RfStructMember>> getRawFieldPCs() {
        return fieldPropConstraints;
    }

    public Map<String, ListContainer<RfStructMember>> getRawConstraints() {
        return constraints;
    }

    public RfField getField(FullName determinants) {
        // Searches this struct, then each ancestor, for the first field matching the name and
        // determinant.
        RfStruct iter = this;
        RfStructMember result = null;
        // The copy lets the climb rewrite the determinant without touching the caller's FullName.
        FullName tempDeterminants = new FullName(determinants.getName(), determinants.getDeterminant());
        while ((result = iter.findNamedMember(iter.fields, tempDeterminants)) == null) {
            iter = iter.getParentStruct();
            if (iter == null) {
                break;
            }
            // Each ancestor is searched with its own determinant, so the subtype qualifiers of the
            // request stop applying once the search leaves this struct. Example: x requested under
            // [RED'color, packet] is not found in packet, so base is searched with [base].
            tempDeterminants.setDeterminant(iter.getDeterminant());
        }
        return (RfField) result;
    }

    public RfField getField(String name) {
        // Uses this struct's own determinant, so only base-type fields and those of the matching
        // ancestors are found.
        return getField(new FullName(name, getDeterminant()));
    }

    public void getLocalMemberLayers(List<RfDefElement> resultAccumulator, String memberName, int memberType) {
        // findMember stores an empty placeholder under memberName when the key is absent, so this
        // query can add a key to the member map. Layers of every member with the name are
        // appended, whatever their determinant.
        Map<String, ListContainer<RfStructMember>> allMembers = getAllMembersOfType(memberType);
        ListContainer<RfStructMember> matchingList = this.findMember(allMembers, memberName);
        if (matchingList == null || matchingList.isEmpty()) {
            return;
        }
        for (RfStructMember item : matchingList) {
            List<RfDefElement> currentLayerList = item.getLayers();
            if (currentLayerList == null || currentLayerList.isEmpty()) {
                continue;
            }
            resultAccumulator.addAll(currentLayerList);
        }
    }

    public void collectAllMemberLayers(List<RfDefElement> resultAccumulator, String memberName, int memberType) {
        // Finds the topmost ancestor that declares the member, then gathers its layers and those
        // of all its descendants, and sorts the accumulator.
        RfStruct topmostDeclarer = this;
        RfStruct tempStruct = this;
        while (tempStruct != null) {
            // For events, only an explicit RfEventLayer or a predefined event counts as a
            // declaration; the last ancestor that passes is the topmost one.
            if (tempStruct.hasLocalMember(memberName, RfEventLayer.class, memberType)) {
                topmostDeclarer = tempStruct;
            }
            tempStruct = tempStruct.getParentStruct();
        }
        topmostDeclarer.getLocalMemberLayers(resultAccumulator, memberName, memberType);
        //now traverse children
        collectChildMemberLayers(resultAccumulator, topmostDeclarer, memberName, memberType);
        // The sort follows RfDefElement's ordering, which replaces the collection order of top
        // declarer first and then descendants depth-first.
        Collections.sort(resultAccumulator);
    }

    private void collectChildMemberLayers(List<RfDefElement> resultAccumulator, RfStruct tempStruct, String memberName, int memberType) {
        // Every descendant contributes, including sibling branches of the struct the request
        // started from.
        List<RfStruct> childStructs = tempStruct.getChildStructs();
        if (childStructs == null || childStructs.isEmpty()) {
            return;
        }
        for (RfStruct child : childStructs) {
            child.getLocalMemberLayers(resultAccumulator, memberName, memberType);
            collectChildMemberLayers(resultAccumulator, child, memberName, memberType);
        }
    }

    public RfMethod getMethod(FullName determinant) {
        // Searches this struct and then its ancestors, with the same determinant rewrite as
        // getField.
        RfStruct iter = this;
        RfStructMember result = null;
        FullName tempDeterminants = new FullName(determinant.getName(), determinant.getDeterminant());
        while ((result = iter.findNamedMember(iter.methods, tempDeterminants)) == null) {
            iter = iter.getParentStruct();
            if (iter == null) {
                break;
            }
            tempDeterminants.setDeterminant(iter.getDeterminant());
        }
        return (RfMethod) result;
    }

    public RfMethod getLocalMethod(String name) {
        // Searches only this struct, under its own determinant, with no inheritance.
        return (RfMethod) this.findNamedMember(methods, new FullName(name, getDeterminant()));
    }

    public List<RfDefElement> getLocalMethodLayers(String name) {
        // Reads the map directly rather than through findMember, so no placeholder is inserted;
        // layers of all members with the name are joined whatever their determinant.
        if (methods == null) {
            return Collections.emptyList();
        }
        ListContainer<RfStructMember> molteplicity = methods.get(name);
        if (molteplicity == null || molteplicity.isEmpty()) {
            return Collections.emptyList();
        }
        List<RfDefElement> result = new ArrayList<>();
        for (RfStructMember m : molteplicity) {
            List<RfDefElement> layers = m.getLayers();
            if (layers == null) {
                continue;
            }
            result.addAll(layers);
        }
        return result;
    }

    public RfMethod getMethod(String name) {
        // Uses this struct's own determinant; see getMethod(FullName) for the ancestor walk.
        return getMethod(new FullName(name, getDeterminant()));
    }

    public RfEvent getEvent(FullName determinant) {
        // Searches this struct and then its ancestors, with the same determinant rewrite as
        // getField.
        RfStruct iter = this;
        RfStructMember result = null;
        FullName tempDeterminants = new FullName(determinant.getName(), determinant.getDeterminant());
        while ((result = iter.findNamedMember(iter.events, tempDeterminants)) == null) {
            iter = iter.getParentStruct();
            if (iter == null) {
                break;
            }
            tempDeterminants.setDeterminant(iter.getDeterminant());
        }
        return (RfEvent) result;
    }

    public RfEvent getLocalEvent(String name) {
        // Searches only this struct, under its own determinant.
        return (RfEvent) this.findNamedMember(events, new FullName(name, getDeterminant()));
    }

    public RfEvent getEvent(String name) {
        return getEvent(new FullName(name, getDeterminant()));
    }

    public RfExpect getExpect(FullName determinant) {
        // Searches this struct and then its ancestors, with the same determinant rewrite as
        // getField.
        RfStruct iter = this;
        RfStructMember result = null;
        FullName tempDeterminants = new FullName(determinant.getName(), determinant.getDeterminant());
        while ((result = iter.findNamedMember(iter.expects, tempDeterminants)) == null) {
            iter = iter.getParentStruct();
            if (iter == null) {
                break;
            }
            tempDeterminants.setDeterminant(iter.getDeterminant());
        }
        return (RfExpect) result;
    }

    public RfExpect getExpect(String name) {
        return getExpect(new FullName(name, getDeterminant()));
    }
    
    public RfSDLRoleSM getSDLRole(FullName determinant) {
        // SDL roles are not modelled in this class, so both overloads give null.
        return null;
    }

    public RfSDLRoleSM getSDLRole(String name) {
        return getSDLRole(new FullName(name, getDeterminant()));
    }

    /**
     * Linear search over the members with the given name, matching by determinant. A top-level signature takes the first
     * non-anonymous member and re-assigns its determinant.
     */
    private RfStructMember findMatchingMember(Map<String, ListContainer<RfStructMember>> members, FullName signature) {
        // Anonymous expects never match. If the requested determinant equals this struct's, the
        // first remaining member is taken whatever its determinant and re-keyed to it. Otherwise a
        // member matches when the request contains it (contains with true) and keeps its
        // determinant, or when it contains the request (contains with false) and is re-keyed to
        // the requested determinant.
        if (members == null || members.isEmpty()) {
            return null;
        }
        boolean signatureIsTopLevel = signature.getDeterminant().equals(getDeterminant());
        ListContainer<RfStructMember> pool = members.get(signature.getName());
        if (pool == null || pool.isEmpty()) {
            return null;
        }
        for (RfStructMember member : pool) {
            if (member instanceof RfExpect && ((RfExpect) member).isAnonymous()) {
                continue;
            }
            Determinant memberDeterminant = member.getFullName().getDeterminant();
            if (signatureIsTopLevel) {
                member.getFullName().setDeterminant(signature.getDeterminant());
                return member;
            }
            if (signature.getDeterminant().contains(memberDeterminant, true)) {
                return member;
            }
            if (memberDeterminant.contains(signature.getDeterminant(), false)) {
                member.getFullName().setDeterminant(signature.getDeterminant());
                return member;
            }
        }
        return null;
    }

    protected <T extends RfNamedElement> T findNamedMember(Map<String, ListContainer<T>> members, FullName signature) {
        // A read-only lookup: the first member whose determinant the request contains (contains
        // with true) wins, and unlike findMatchingMember nothing is re-keyed.
        if (members == null) {
            return null;
        }
        ListContainer<T> pool = members.get(signature.getName());
        if (pool == null || pool.isEmpty()) {
            return null;
        }
        for (T member : pool) {
            Determinant memberDeterminant = member.getFullName().getDeterminant();
            if (signature.getDeterminant().contains(memberDeterminant, true)) {
                return member;
            }
        }
        return null;
    }

    public RfDefElement getLastLocalMethodLayer(String name) {
        // Looks only at the first member for the name and returns its last layer; findMember may
        // insert an empty placeholder.
        ListContainer<RfStructMember> memberMolteplicity = this.findMember(methods, name);
        if (memberMolteplicity == null || memberMolteplicity.isEmpty()) {
            return null;
        }
        RfStructMember firstMember = memberMolteplicity.get(0);
        List<RfDefElement> layers = firstMember.getLayers();
        return (layers == null || layers.isEmpty()) ? null : layers.get(layers.size() - 1);
    }

    public RfDefElement getFirstLocalMethodLayer(String name) {
        // Looks only at the first member for the name and returns its first layer; findMember may
        // insert an empty placeholder.
        ListContainer<RfStructMember> memberMolteplicity = this.findMember(methods, name);
        if (memberMolteplicity == null || memberMolteplicity.isEmpty()) {
            return null;
        }
        RfStructMember firstMember = memberMolteplicity.get(0);
        List<RfDefElement> layers = firstMember.getLayers();
        return (layers == null || layers.isEmpty()) ? null : layers.get(0);
    }

    public boolean hasLocalMember(String memberName, Class<? extends RfEventLayer> suffix, int memberType) {
        // Reports whether this struct itself declares memberName among the members of memberType.
        // Events can be narrowed further by the layer class passed as suffix.
        Map<String, ListContainer<RfStructMember>> appropriateContainer = getAllMembersOfType(memberType);
        if (appropriateContainer == null) {
            return false;
        }
        ListContainer<RfStructMember> list = this.findMember(appropriateContainer, memberName);
        // findMember never returns null for a non-null map, so emptiness is the only absence test.
        if (list.isEmpty()) {
            return false;
        }
        if (suffix != null && memberType == EVENT_MEMBER) {
            RfStructMember item = list.get(0);
            // A predefined event has no parsed layers, so it counts whenever plain event layers
            // are asked for.
            if (suffix == RfEventLayer.class && item.isPredefined()) {
                return true;
            }
            List<RfDefElement> elements = item.getLayers();
            if (elements == null || elements.isEmpty()) {
                return false;
            }
            // Scanning from the last layer, only an exact class match counts and subclasses do
            // not.
            for (int i = elements.size() - 1; i >= 0; i--) {
                Class<? extends RfDefElement> current = elements.get(i).getClass();
                if (current == suffix) {
                    return true;
                }
            }
            return false;
        } else {
            // For other kinds, or with no suffix, any member under the name counts.
            return true;
        }
    }

    public RfStructMember getLocalMember(FullName determinants, int memberType) {
        // Local lookup only; a member kind with no map yields null through findNamedMember.
        return findNamedMember(getAllMembersOfType(memberType), determinants);
    }

    @Override
    public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> elementsKinds, String caller, IRfNamedElement dot) {
        // The determinant is built from the name alone rather than from getDeterminant(), so a
        // custom determinant does not change what this lookup matches.
        return getLocalMemberExcept(elementsKinds, new FullName(caller, new Determinant(new String[]{getName()})), dot);
    }

    private IRfNamedElement getLocalMemberExcept(Set<Class<? extends IRfNamedElement>> elementsKinds, FullName caller, IRfNamedElement dot) {
        // Tries the kinds in a fixed order (method, field, event, expect, constraint) and stops at
        // the first hit.
        RfStructMember result = null;
        if (elementsKinds.contains(RfMethod.class) || elementsKinds.contains(RfPredefinedMethod.class) || elementsKinds.contains(RfPseudoMethod.class)) {
            result = getLocalMember(caller, METHOD_MEMBER);
            // Discarding a hit that is dot itself lets the lookup fall through to the next kind
            // instead of returning the element it started from.
            if (result == dot) {
                result = null;
            }
        }
        if (result == null && (elementsKinds.contains(RfField.class) || elementsKinds.contains(RfPredefinedField.class))) {
            result = getLocalMember(caller, FIELD_MEMBER);
            if (result == dot) {
                result = null;
            }
        }
        if (result == null && (elementsKinds.contains(RfEvent.class) || elementsKinds.contains(RfPredefinedEvent.class))) {
            result = getLocalMember(caller, EVENT_MEMBER);
            if (result == dot) {
                result = null;
            }
        }
        if (result == null && elementsKinds.contains(RfExpect.class)) {
            result = getLocalMember(caller, EXPECT_MEMBER);
            if (result == dot) {
                result = null;
            }
        }
        if (result == null && elementsKinds.contains(RfConstraint.class)) {
            result = getLocalMember(caller, CONSTRAINT_MEMBER);
            if (result == dot) {
                result = null;
            }
        }
        return result;
    }

    public boolean isUnit() {
        // SLN components are always units, whatever the unit flag says.
        if (kind == KIND.SLN_COMPONENT) {
            return true;
        }
        return unit;
    }

    public void setKind(KIND kind) {
        this.kind = kind;
    }

    public boolean isInterface() {
        if (this.kind == RfStruct.KIND.INTERFACE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPotentialUnit() {
        return potentialUnit;
    }

    public int addMethodsToList(List<RfNamedElement> list) {
        // Appends local methods to list and returns how many were added.
        List<RfStructMember> visited = getMethods();
        list.addAll(visited);
        return visited.size();
    }

    public int addFieldsToList(List<RfNamedElement> list) {
        List<RfStructMember> visited = getFields();
        list.addAll(visited);
        return visited.size();
    }

    public int addEventsToList(List<RfNamedElement> list) {
        List<RfStructMember> visited = getEvents();
        list.addAll(visited);
        return visited.size();
    }

    public int addExpectsToList(List<RfNamedElement> list) {
        List<RfStructMember> visited = getExpects();
        list.addAll(visited);
        return visited.size();
    }

    @Override
    public String getContextType() {
        return "ro.evvono.edt.templates.contextType.struct_member";
    }

    @Override
    public void setTransientDeterminant(Determinant transientDeterminant) {
        this.transientDeterminant = transientDeterminant;
    }

    @Override
    public Determinant getTransientDeterminant() {
        // The override set through setTransientDeterminant wins; otherwise the struct's own
        // determinant is used.
        if (this.transientDeterminant != null) {
            return this.transientDeterminant;
        }
        return this.getDeterminant();
    }

    @Override
    public List<RfField> getFieldsWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        // Each returned field is replaced by a clone of its first matching type constraint, which
        // keeps the original's declaration info and full name, so callers see the constrained type
        // at the original place. The constraint lookup uses mdKind 1 and access 31. Returns null
        // rather than an empty list when no field matches.
        List<RfField> retrievedFields = getMembersWithPrefix(false, FIELD_MEMBER, getTransientDeterminant(), contextPackageName, contextStruct, mdKind, prefix, accessModifier);
        if (retrievedFields == null || retrievedFields.isEmpty()) {
            return null;
        }
        // An index loop is used so that set can replace the entry in place while iterating.
        for (int i = 0; i < retrievedFields.size(); i++) {
            RfField item = retrievedFields.get(i);
            List<RfField> constraintFields = getMembersWithPrefix(false, FIELD_TC_MEMBER, getTransientDeterminant(), contextPackageName, contextStruct, 1,
                    item.getName(), 31);
            if (constraintFields == null || constraintFields.isEmpty()) {
                continue;
            }
            RfField refinedDeclaration = constraintFields.get(0).cloneField();
            refinedDeclaration.setDeclarationInfo(item.getDeclarationInfo());
            refinedDeclaration.setFullName(item.getFullName());
            retrievedFields.set(i, refinedDeclaration);
        }
        return retrievedFields;
    }

    @Override
    public RfField getFieldWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        // Returns the first match, which is a local member when this struct has one because local
        // results come before the parent's.
        List<RfField> matches = getFieldsWithPrefix(contextPackageName, contextStruct, mdKind, prefix, accessModifier);
        if (matches == null || matches.isEmpty()) {
            return null;
        } else {
            return matches.get(0);
        }
    }

    @Override
    public List<RfMethod> getMethodsWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        // Methods are returned as found, without the type-constraint substitution that fields get.
        return getMembersWithPrefix(false, METHOD_MEMBER, getTransientDeterminant(), contextPackageName, contextStruct, mdKind, prefix, accessModifier);
    }

    @Override
    public RfMethod getMethodWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        // Returns the first match or null.
        List<RfMethod> matches = getMethodsWithPrefix(contextPackageName, contextStruct, mdKind, prefix, accessModifier);
        if (matches == null || matches.isEmpty()) {
            return null;
        } else {
            return matches.get(0);
        }
    }

    /**
     * Returns a list of items whose names contain prefix delimited by the user
     */
    public <T extends RfStructMember> List<T> getMembersWithPrefix(boolean includeOnlyLastOne, int memberType, Determinant determinant, String contextPackageName, RfStruct contextStruct,
            int mdKind, String prefix, int accessModifier) {
        try {
            // Collects members of memberType from this struct and then its ancestors whose names
            // match prefix under mdKind, filtered by access bits, package and determinant. Results
            // from this struct come before the parent's. Any exception is logged and null is
            // returned.
            if (contextStruct != null) {
                // Bits 4 and 2 are dropped when contextStruct is not like this struct; for example
                // 31 becomes 27 and then 25.
                if ((accessModifier & 4) == 4) {
                    if (!contextStruct.isLike(this.getName())) {
                        /*remove the protected access modifier ==> cannot call protected methods from unrelated structs */
                        accessModifier -= 4;
                    }
                }
                if ((accessModifier & 2) == 2) {
                    if (!contextStruct.isLike(this.getName())) {
                        /*remove the package-protected access modifier ==> cannot call protected methods from unrelated structs */
                        accessModifier -= 2;
                    }
                }
            }
            /*First, collect the fields based on package and determinant provided by the user*/
            List<T> result = null;
            // A null determinant means this struct's transient determinant; the recursive parent
            // call relies on this.
            Determinant effectiveDeterminant = (determinant == null) ? getTransientDeterminant() : determinant;
            // With bit 1 of mdKind set, only the container stored under prefix is read, and the
            // loop returns after the first accepted member.
            List<T> retrievedMembers = (List<T>) collectMembers(getAllMembersOfType(memberType), prefix, (mdKind & 1) != 0);
            if (retrievedMembers != null && !retrievedMembers.isEmpty()) {
                for (T next : retrievedMembers) {
                    /* -- first, filter by access modifiers, package and determinants */
                    int retrievedModifiers = next.getAccessModifier();
                    if ((retrievedModifiers & accessModifier) == 0) {
                        continue;  /* skip this based on modifiers*/
                    }
                    // When the private bit is not requested, the predefined copy and to_string
                    // methods are left out.
                    if ((accessModifier & 1) == 0 && next instanceof RfMethod && ("copy".equals(next.getName()) || "to_string".equals(next.getName()))
                            && next.isPredefined()) { /*special case for 'copy' and 'to_string' builtin methods only*/
                        continue;												 /*we should not allow user to override this method*/
                    }
                    if (contextPackageName != null && next.isPackage() && !next.getPackageName().equals(contextPackageName)) {
                        continue;
                    }
                    if (contextPackageName != null && next.isPrivate() && !next.getPackageName().equals(contextPackageName)) {
                        continue;
                    }
                    /*  -- then filter by prefix */
                    String currentFieldName = next.getName();
                    if (!DVTStringUtil.matchesWithFlags(currentFieldName, prefix, mdKind)) {
                        continue;
                    }
                    /* -- filter by determinant here */
                    if (!includeOnlyLastOne && effectiveDeterminant != null && !effectiveDeterminant.equals(next.getFullName().getDeterminant()) && !effectiveDeterminant.contains(next.getFullName().getDeterminant())) {
                        continue;
                    }
                    // The list is created before the like-parent filters, so a call can return an
                    // empty list instead of null.
                    if (result == null) {
                        result = new NullProtectedList<>();
                    }
                    /*also filter out methods and events that are also found in a like parent*/
                    if (next instanceof RfMethod && ((RfMethod) next).hasMethodInLikeParent()) {
                        continue;
                    }
                    if (next instanceof RfEvent && ((RfEvent) next).hasEventInLikeParent(RfEventLayer.class)) {
                        continue;
                    }
                    result.add(next);
                    if ((mdKind & 1) != 0) {
                        return result;
                    }
                }
            }
            /*Recurse through parent structure inheritance tree*/
            RfStruct parentStruct = getParentStruct();
            if (parentStruct == null) {
                return result;
            }
            /*remove the private bit before searching the parent struct*/
            if ((accessModifier & 1) == 1) {
                accessModifier -= 1;
            }
            // The parent receives a null determinant, so it filters by its own transient
            // determinant, with includeOnlyLastOne false.
            List<T> parentResult = parentStruct.getMembersWithPrefix(false, memberType, null, contextPackageName, contextStruct, mdKind, prefix, accessModifier);
            if (parentResult == null) {
                return result;
            }
            if (result != null) {
                result.addAll(parentResult);
            } else {
                result = parentResult;
            }
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return null;
    }

    public void getStructQualifierCandidates(RfProject project, List<RfStructQualifier> result, String contextPackageName, String structName, String enumName, Determinant determinant,
            int accessModifier, int mdKind, LineInfo position, ParserPath parserPath) {
        RfStructQualifier[] fallback = new RfStructQualifier[1];
        collectQualifierCandidates(project, result, fallback, contextPackageName, structName, enumName, determinant, accessModifier, mdKind, position, parserPath);
        if (result.isEmpty() && fallback[0] != null) {
            result.add(fallback[0]);
        }
    }

    private void collectQualifierCandidates(RfProject project, List<RfStructQualifier> result, RfStructQualifier[] fallback, String contextPackageName, String structName, String enumName,
            Determinant determinant, int accessModifier, int mdKind, LineInfo position, ParserPath parserPath) {
        try {
            if (fields != null && !fields.isEmpty()) {
                boolean fullEnum = (structName != null);
                Collection<ListContainer<RfStructMember>> pool = null;
                if (fullEnum) {
                    ListContainer<RfStructMember> items = this.fields.get(enumName);
                    pool = (items == null) ? Collections.<ListContainer<RfStructMember>>emptyList() : Collections.singletonList(items);
                } else {
                    pool = fields.values();
                }
                for (ListContainer<RfStructMember> molteplicity : pool) {
                    for (RfStructMember item : molteplicity) {
                        if (this.isHiddenFrom(contextPackageName, accessModifier, item)) {
                            continue;
                        }
                        // List-typed fields are skipped.
                        if (item.getAssociatedTypeList() != 0) {
                            continue; /*do not support lists*/
                        }
                        RfType associatedType = item.getAssociatedBaseType();
                        String memberName = item.getName();
                        // In a template struct, a field typed by a template parameter yields a
                        // placeholder enum; in full mode or on a name match it ends the search,
                        // otherwise it is kept only as the fallback.
                        if (this instanceof RfTemplateStruct && associatedType instanceof RfTemplateParam) {
                            if (fullEnum) {
                                RfEnum fakeEnum = new RfEnum(project, structName, null);
                                result.add(new RfStructQualifier(project, fakeEnum, (RfField) item));
                                return;
                            }
                            if (enumName.equals(memberName)) {
                                RfEnum fakeEnum = new RfEnum(project, "TRUE", null);
                                result.add(new RfStructQualifier(project, fakeEnum, (RfField) item));
                                return;
                            }
                            RfEnum fakeEnum = new RfEnum(project, enumName, null);
                            fallback[0] = new RfStructQualifier(project, fakeEnum, (RfField) item);
                            continue;
                        }
                        // Only scalar enum types go on; other types are skipped.
                        if (associatedType == null || !(associatedType instanceof RfScalarType)) {
                            continue;
                        }
                        if (!((RfScalarType) associatedType).isEnumType()) {
                            continue;
                        }
                        String associatedTypeName = associatedType.getName();
                        // Types listed in NOT_ENUMS_FOR_AS_COMPUTED are skipped, except bool.
                        if (!"bool".equals(associatedTypeName) && RfPredefinedScalar.NOT_ENUMS_FOR_AS_COMPUTED.contains(associatedTypeName)) {
                            continue;
                        }
                        item.getDeclaration();
                        List<RfDefElement> definitionLayers = item.getDeclarations();
                        // Fields whose declarations are not visible from parserPath are skipped.
                        if (!project.isVisibleFrom(parserPath, definitionLayers)) {
                            continue;
                        }
                        // The field must belong to the requested determinant; a null determinant,
                        // as in the parent recursion, accepts every field.
                        if (!isMember(determinant, item.getFullName().getDeterminant())) {
                            continue;
                        }
                        // The field named enumName itself: in full mode its item structName is
                        // returned at once; a bool field gives its TRUE item, and any other field
                        // the item named like the field.
                        if (enumName.equals(memberName)) {
                            if (fullEnum) {
                                RfEnum resultEnum = ((RfScalarType) associatedType).getEnum(project, structName, mdKind, parserPath);
                                result.add(new RfStructQualifier(project, resultEnum, (RfField) item));
                                return;
                            }
                            if ("bool".equals(associatedTypeName)) {
                                RfEnum resultItem = ((RfScalarType) associatedType).getEnum(project, "TRUE", mdKind, parserPath);
                                result.add(new RfStructQualifier(project, resultItem, (RfField) item));
                                // The search stops once two candidates are collected, and the
                                // parent is then not visited either.
                                if (result.size() == 2) {
                                    return;
                                }
                            } else {
                                RfEnum resultItem = ((RfScalarType) associatedType).getEnum(project, enumName, mdKind, parserPath);
                                if (resultItem != null) {
                                    result.add(new RfStructQualifier(project, resultItem, (RfField) item));
                                    if (result.size() == 2) {
                                        return;
                                    }
                                }
                            }
                        } else if (!fullEnum) {
                            // For a field with a different name, enumName is tried as one of its
                            // enum items; for example a field color of type color_t with enumName
                            // RED.
                            RfEnum resultItem = ((RfScalarType) associatedType).getEnum(project, enumName, mdKind, parserPath);
                            if (resultItem != null) {
                                result.add(new RfStructQualifier(project, resultItem, (RfField) item));
                                if (result.size() == 2) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            RfStruct parentStruct = getParentStruct();
            if (parentStruct != null) {
                // Ancestors are searched with a null determinant and position; any early return
                // above skips this step.
                parentStruct.getStructQualifierCandidates(project, result, contextPackageName, structName, enumName, null, accessModifier, mdKind, null, parserPath);
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Resolves name to a member visible in determinants, searching the local maps and then the
     * interfaces and parent, and falling back to the enclosing agent for SDL scenarios. A member
     * found but not accessible is remembered and turned into an IllegalAccessError only if nothing
     * accessible turns up. Exceptions are logged and give null.
     */
    @Override
    public RfNamedElement semanticGetMember(RfProject project, Determinant determinants, String packageName, RfStruct contextStruct, String name, EnumSet<IRfNamedElement.ElementKind> elementKinds, int accessModifiers, int referencePosition, ParserPath parserPath, RfNamedElement referenceReceiver) {
        try {
            // copy is never looked up: a new predefined copy method bound to determinants is
            // returned each time.
            if (elementKinds.contains(IRfNamedElement.ElementKind.E_METHOD) && "copy".equals(name)) {
                return RfPredefinedMethod.createCopyMethod(project, this, determinants);
            }
            // In an SLN action, comp resolves to a new field typed by the enclosing component;
            // elsewhere getCompImplicitVariable returns null and the normal lookup continues.
            if (elementKinds.contains(IRfNamedElement.ElementKind.E_FIELD) && "comp".equals(name)) {
                RfPredefinedField field = getCompImplicitVariable(project, 1, name);
                if (field != null) {
                    return field;
                }
            }
            RfStructMember result = null;
            Determinant extraDeterminant = null;
            List<RfStructMember> vars = new ArrayList<>();
            if (elementKinds.contains(IRfNamedElement.ElementKind.E_FIELD) || elementKinds.contains(IRfNamedElement.ElementKind.E_FIELD_TC_ONLY)) {
                if (fieldPropConstraints != null) {
                    ListContainer<RfStructMember> pool = fieldPropConstraints.get(name);
                    if (pool != null && !pool.isEmpty()) {
                        // More than one determinant element means the lookup runs inside a subtype
                        // scope; each property constraint on the name translates the determinant
                        // in turn, and the result later wraps the member that is found.
                        if (determinants != null && determinants.toArray().length > 1) {
                            extraDeterminant = new Determinant(determinants.toArray());
                            /*
                             * This indicates an invocation in one of the sub-types scope, thus apply translations
                             */
                            for (RfStructMember entry : pool) {
                                extraDeterminant = ((RfFieldPropConstraint) entry).translateDeterminant(extraDeterminant);
                            }
                        }
                    }
                }
                // Type constraints go first, so a constrained view of a field is tried before the
                // field itself.
                if (fieldTypeConstraints != null) {
                    ListContainer<RfStructMember> pool = fieldTypeConstraints.get(name);
                    if (pool != null && !pool.isEmpty()) {
                        vars.addAll(OptimizedUtils.listContainerToList(pool, false));
                    }
                }
            }
            if (fields != null && (elementKinds.contains(IRfNamedElement.ElementKind.E_FIELD) || elementKinds.contains(IRfNamedElement.ElementKind.E_FIELD_ONLY))) {
                ListContainer<RfStructMember> pool = fields.get(name);
                if (pool != null && !pool.isEmpty()) {
                    vars.addAll(OptimizedUtils.listContainerToList(pool, false));
                }
            }
            if (events != null && elementKinds.contains(IRfNamedElement.ElementKind.E_EVENT)) {
                ListContainer<RfStructMember> pool = events.get(name);
                if (pool != null && !pool.isEmpty()) {
                    vars.addAll(OptimizedUtils.listContainerToList(pool, false));
                }
            }
            if (methods != null && elementKinds.contains(IRfNamedElement.ElementKind.E_METHOD)) {
                ListContainer<RfStructMember> pool = methods.get(name);
                if (pool != null && !pool.isEmpty()) {
                    vars.addAll(OptimizedUtils.listContainerToList(pool, false));
                }
            }
            // Candidates are tried in the order type constraints, fields, events, methods, and the
            // first one that belongs to the requested determinant and is accessible wins.
            boolean isMember;
            for (RfStructMember item : vars) {
                // The receiver of the reference is skipped so that a member cannot resolve to
                // itself.
                if (item == referenceReceiver) {
                    continue; /*ignore 'this' receiver*/
                }
                // Members declared after referencePosition are dropped.
                item = project.filterDeclaredAfter(item, referencePosition);
                if (item == null) {
                    continue;
                }
                // A list type returns its first accessible candidate without any determinant
                // check.
                if (this instanceof RfListType) {
                    if (isInaccessible(packageName, contextStruct, accessModifiers, item)) {
                        result = item;
                        continue;
                    }
                    /*
                     * This is a member of list type. We must wrap the member with the appropriate values
                     */
                    return wrapWithConstraint(project, item, extraDeterminant);
                }
                Determinant currentLayerDeterminant = item.getFullName().getDeterminant();
                // A member with a parameterized determinant is checked against the determinant of
                // its first layer, if that is a method layer.
                if (currentLayerDeterminant.hasParameters()) {
                    List<RfDefElement> layers = item.getLayers();
                    if (layers != null && !layers.isEmpty() && layers.get(0) instanceof RfMethodLayer) {
                        currentLayerDeterminant = ((RfMethodLayer) layers.get(0)).getDeterminant();
                    }
                }
                isMember = isMember(determinants, currentLayerDeterminant);
                if (!isMember) {
                    continue;
                }
                // An inaccessible match is remembered, and the search goes on for an accessible
                // one.
                if (isInaccessible(packageName, contextStruct, accessModifiers, item)) {
                    result = item;
                    continue;
                }
                return wrapWithConstraint(project, item, extraDeterminant);
            }
            /*
             * If the member was not found, search in parent interfaces and parent type
             */
            List<RfStruct> allSupertypes = getSupertypesAndParent();
            // With no interfaces and no parent, the remembered inaccessible match or the agent
            // fallback decides the result.
            if (allSupertypes == null || allSupertypes.isEmpty()) {
                if (result != null) {
                    return new ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError(project, result);
                } else {
                    if (this.isSDLScenario()) {
                        RfStruct sdlAgent = this.getSDLEnclosingAgent();
                        if (sdlAgent != null) {
                            return sdlAgent.semanticGetMember(project, extraDeterminant, packageName, contextStruct, name, elementKinds, accessModifiers, referencePosition, parserPath, referenceReceiver);
                        }
                    }
                    return null;
                }
            }
            // Interfaces are searched before the parent struct, in getSupertypesAndParent order,
            // and each hit is wrapped with extraDeterminant.
            for (RfStruct parent : allSupertypes) {
                if (parent != null) {
                    RfNamedElement temp = wrapWithConstraint(project, parent.semanticGetMember(project, parent.getDeterminant(), packageName, contextStruct, name, elementKinds, accessModifiers, referencePosition, parserPath, referenceReceiver), extraDeterminant);
                    if (temp != null) {
                        // An access error from a supertype gives way to this level's inaccessible
                        // match, so the error names the closest member.
                        if (temp instanceof ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError) {
                            if (result != null) {
                                return new ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError(project, result);
                            }
                        }
                        return temp;
                    }
                } else if (this.supertype instanceof RfTemplateParam) {
                    // For a null entry while the supertype is a template parameter, the project's
                    // generic struct or unit type is searched in its place.
                    RfStruct subtype = getAnyStructType(project);
                    if (subtype != null) {
                        RfNamedElement temp = subtype.semanticGetMember(project, determinants, packageName, contextStruct, name, elementKinds, accessModifiers, referencePosition, parserPath, referenceReceiver);
                        if (temp != null) {
                            return temp;
                        }
                    }
                    /*
                     * Return ERROR_SCOPE because we don't want to issue errors.
                     */
                    return SemanticWalker.ERROR_SCOPE;
                }
            }
            if (result != null) {
                return new ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError(project, result);
            }
            /*
             * Scenarios fall back to their enclosing agent
             */
            if (this.isSDLScenario()) {
                RfStruct sdlAgent = this.getSDLEnclosingAgent();
                if (sdlAgent != null) {
                    // The agent lookup receives extraDeterminant, which is null unless a
                    // property-constraint translation took place.
                    return sdlAgent.semanticGetMember(project, extraDeterminant, packageName, contextStruct, name, elementKinds, accessModifiers, referencePosition, parserPath, referenceReceiver);
                }
            }
            return null;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    /**
     * Interfaces first, then the parent struct; returns the interface list unchanged when there is
     * no parent.
     */
    private List<RfStruct> getSupertypesAndParent() {
        List<RfStruct> parentInterfaces = getParentInterfaces();
        RfStruct parentStruct = getParentStruct();
        if (parentStruct == null) {
            return parentInterfaces;
        }
        if (parentInterfaces == null || parentInterfaces.isEmpty()) {
            return Collections.singletonList(parentStruct);
        }
        List<RfStruct> result = new ArrayList<>(parentInterfaces.size() + 1);
        result.addAll(parentInterfaces);
        result.add(parentStruct);
        return result;
    }

    /**
     * Chooses the generic type that a template-parameter parent stands for, by mode and by
     * unit-ness, and returns null when that generic type is this struct itself, to avoid searching
     * it twice.
     */
    private RfStruct getAnyStructType(RfProject project) {
        RfStruct result = null;
        if (project.isInSLNMode()) {
            result = project.getTypesUtil().SLN_USER_STRUCT_TYPE();
        } else if (this.isUnit()) {
            result = project.getTypesUtil().ANY_UNIT_TYPE();
        } else {
            result = project.getTypesUtil().ANY_STRUCT_TYPE();
        }
        if (result == this) {
            return null;
        }
        return result;
    }

    /**
     * Example: a protected member (bit 4) requested with bits 31 from a different package, with
     * contextStruct unrelated, passes the bit test and the package test, then fails the protected
     * test, so it is inaccessible. A null contextStruct skips the last test.
     */
    private boolean isInaccessible(String packageName, RfStruct contextStruct, int contextModifiers, RfStructMember item) {
        if ((item.getAccessModifier() & contextModifiers) == 0) {
            return true;
        }
        if (!item.isPackage() && !item.isPrivate() || packageName == null || item.getPackageName().equals(packageName)) {
            if (!item.isProtected() && !item.isPrivate() || contextStruct == null || contextStruct.isLike(this.getName())) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Like isInaccessible but without the protected/contextStruct test; only access bits and
     * package visibility matter.
     */
    private boolean isHiddenFrom(String packageName, int contextModifiers, RfStructMember item) {
        if ((item.getAccessModifier() & contextModifiers) == 0) {
            return true;
        }
        if (!item.isPackage() && !item.isPrivate() || packageName == null || item.getPackageName().equals(packageName)) {
            return false;
        }
        return true;
    }

    protected boolean isMember(Determinant targetDeterminant, Determinant memberDeterminant) {
        return isMemberOf(targetDeterminant, memberDeterminant);
    }

    /**
     * A null on either side counts as a match, so callers that pass no determinant accept every
     * member.
     */
    public static boolean isMemberOf(Determinant targetDeterminant, Determinant memberDeterminant) {
        if (targetDeterminant == null || memberDeterminant == null) {
            return true;
        }
        if (targetDeterminant.equals(memberDeterminant)) {
            return true;
        }
        if (targetDeterminant.contains(memberDeterminant)) {
            return true;
        }
        return false;
    }

    /**
     * Wraps a struct member in an RfPropConstraint whose determinant merges xorDeterminant with
     * the member's associated-type determinant; a null xorDeterminant returns the candidate
     * unchanged.
     */
    private final RfNamedElement wrapWithConstraint(RfProject project, RfNamedElement candidate, Determinant xorDeterminant) {
        if (xorDeterminant == null) {
            return candidate;
        }
        if (candidate instanceof RfStructMember) {
            Determinant currentDeterminant = ((IRfAssociatedType) candidate).getAssociatedTypeDeterminant();
            IRfNamedElement associatedType = ((IRfAssociatedType) candidate).getAssociatedType();
            Determinant newDeterminant = null;
            if (associatedType instanceof RfListType) {
                // For a list type, the list is rebuilt around the same base type, key and depth,
                // carrying the merged determinant.
                int listDepth = ((RfListType) associatedType).getAssociatedTypeList();
                String key = ((RfListType) associatedType).getAssociatedTypeListKey();
                RfType actualType = ((RfListType) associatedType).getAssociatedBaseType();
                newDeterminant = Determinant.merge(xorDeterminant.toArray(), currentDeterminant.toArray());
                associatedType = RfListType.listFromType(project, actualType, newDeterminant, key, listDepth);
            } else {
                newDeterminant = Determinant.merge(xorDeterminant.toArray(), currentDeterminant.toArray());
            }
            RfPropConstraint wrapper = new RfPropConstraint(project, associatedType, newDeterminant, (RfStructMember) candidate);
            return wrapper;
        }
        return candidate;
    }

    @Override
    public List<RfEvent> getEventsWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        // Events matched by prefix; see getMembersWithPrefix for the rules.
        return getMembersWithPrefix(false, EVENT_MEMBER, getTransientDeterminant(), contextPackageName, contextStruct, mdKind, prefix, accessModifier);
    }

    @Override
    public RfEvent getEventWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        List<RfEvent> matches = getEventsWithPrefix(contextPackageName, contextStruct, mdKind, prefix, accessModifier);
        if (matches == null || matches.isEmpty()) {
            return null;
        }
        return matches.get(0);
    }

    @Override
    public List<RfExpect> getExpectsWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        // Expects matched by prefix; see getMembersWithPrefix for the rules.
        return getMembersWithPrefix(false, EXPECT_MEMBER, getTransientDeterminant(), contextPackageName, contextStruct, mdKind, prefix, accessModifier);
    }

    @Override
    public RfExpect getExpectWithPrefix(String contextPackageName, RfStruct contextStruct, int mdKind, String prefix, int accessModifier) {
        List<RfExpect> matches = getExpectsWithPrefix(contextPackageName, contextStruct, mdKind, prefix, accessModifier);
        if (matches == null || matches.isEmpty()) {
            return null;
        }
        return matches.get(0);
    }

    @Override
    public List<RfVar> getVariablesWithPrefix(int idx, int mdKind, String prefix) {
        // A struct scope has no local variables or arguments, so these four lookups return null.
        return null;
    }

    @Override
    public RfVar getVariableWithPrefix(int idx, int mdKind, String prefix) {
        return null;
    }

    @Override
    public List<RfArg> getArgumentsWithPrefix(int mdKind, String prefix) {
        return null;
    }

    @Override
    public RfArg getArgumentWithPrefix(int mdKind, String prefix) {
        return null;
    }

    @Override
    public RfMeImplicitVariable getMeImplicitVariable(int mdKind, String prefix) {
        return this.getMeImplicitVariable(mdKind, getDeterminant(), prefix);
    }

    /**
     * Returns the shared me variable after setting its determinant to transientDeterminant, so
     * every caller gets the same object with the most recent determinant. Returns null when no me
     * variable exists or the prefix does not match me.
     */
    public RfMeImplicitVariable getMeImplicitVariable(int mdKind, Determinant transientDeterminant, String prefix) {
        try {
            if (meVariable == null || meVariable.getFullName() == null) {
                return null;
            }
            if (!DVTStringUtil.matchesWithFlags("me", prefix, mdKind)) {
                return null;
            }
            meVariable.getFullName().setDeterminant(transientDeterminant);
            return meVariable;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    @Override
    public RfPredefinedField getCompImplicitVariable(RfProject project, int mdKind, String prefix) {
        // Builds a new field named comp typed by the enclosing scope, which is cast to RfStruct,
        // on every call.
        try {
            if (!this.isSLNAction() || !DVTStringUtil.matchesWithFlags("comp", prefix, mdKind)) {
                return null;
            }
            IRfScope enclosingComponent = getEnclosingScope();
            RfPredefinedField result = new RfPredefinedField(project, this, "comp", enclosingComponent.getName(), false, true, false, "Parent component");
            result.setAssociatedType((RfStruct) enclosingComponent);
            return result;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }


    @Override
    public List<RfEnum> getEnumsWithPrefix(int mdKind, String prefix) {
        return null;
    }

    @Override
    public RfEnum getEnumWithPrefix(int mdKind, String prefix) {
        return null;
    }

    @Override
    public boolean isInGlobal() {
        // True only for the struct named global.
        return "global".equals(getName());
    }

    @Override
    protected void rearrangeOwnLayers() {
        try {
            // The superclass sorts the struct's own layers first; then the layers of each method,
            // field, event and expect are sorted. Constraint members are not re-sorted here.
            super.rearrangeOwnLayers();
            List<RfStructMember> methods = getMethods();
            for (RfStructMember member : methods) {
                member.ensureSorted();
            }
            List<RfStructMember> fields = getFields();
            for (RfStructMember member : fields) {
                member.ensureSorted();
            }
            List<RfStructMember> events = getEvents();
            for (RfStructMember member : events) {
                member.ensureSorted();
            }
            List<RfStructMember> expects = getExpects();
            for (RfStructMember member : expects) {
                member.ensureSorted();
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    @Override
    protected void removeDirty(RfProject project, RfStruct missMatchPackage, Iterator<RfType> parent) {
        try {
            // Prunes members without layers from every map. A struct left without layers is
            // unlinked from its parent and children and removed through the caller's iterator; a
            // struct whose first layer names another package moves into that package.
            boolean isEmptyNow = hasNoLayers();
            pruneMembers(methods, isEmptyNow);
            pruneMembers(fields, isEmptyNow);
            pruneMembers(fieldTypeConstraints, isEmptyNow);
            pruneMembers(fieldPropConstraints, isEmptyNow);
            pruneMembers(events, isEmptyNow);
            pruneMembers(expects, isEmptyNow);
            pruneMembers(constraints, isEmptyNow);
            if (isEmptyNow) {
                RfStruct parentStruct = this.getParentStruct();
                if (parentStruct != null) {
                    parentStruct.removeChildStruct(this);
                }
                if (this.getChildStructs() != null) {
                    for (RfStruct iter : this.getChildStructs()) {
                        // Children lose their supertype, so no child is left pointing at a removed
                        // struct.
                        iter.supertype = null;
                    }
                }
                parent.remove();
            } else if (!this.matchesScope(missMatchPackage)) {
                RfDefElement firstLayer = getFirstLayer();
                if (firstLayer != null) {
                    /*
                     * This means the package has changed between module AST and its evaluated value.
                     */
                    String actualPackageName = firstLayer.getPackageName();
                    // The struct is added to the package named by its first layer unless a type of
                    // the same name is already there, and it is removed from the current holder in
                    // both cases.
                    if (!actualPackageName.equals(missMatchPackage.getPackageName())) {
                        RfStruct newPackage = project.getPackage(actualPackageName);
                        if (newPackage.getType(this.getName()) == null) {
                            newPackage.addType(this, true);
                        }
                        parent.remove();
                    }
                }
            } else if (this.isSLNComponent() || this.isSDLAgent()) {
                // Components and agents that still have layers are also removed through the
                // iterator here.
                parent.remove();
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * A container is either a List of members or a single member that acts as its own container.
     * Members without layers are removed unless they are local predefined members; an emptied
     * entry is removed from the map.
     */
    protected void pruneMembers(Map<String, ListContainer<RfStructMember>> memberHolder, boolean containsNoLayers) {
        if (memberHolder == null) {
            return;
        }
        Iterator<Map.Entry<String, ListContainer<RfStructMember>>> outerIterator = memberHolder.entrySet().iterator();
        while (outerIterator.hasNext()) {
            Map.Entry<String, ListContainer<RfStructMember>> next = outerIterator.next();
            ListContainer<RfStructMember> molteplicities = next.getValue();
            {
                if (molteplicities instanceof List) {
                    Iterator<RfStructMember> inner = molteplicities.iterator();
                    while (inner.hasNext()) {
                        RfStructMember member = inner.next();
                        if (member.isLocalPredefined() || !member.hasNoLayers()) {
                            continue;
                        }
                        inner.remove();
                        if (molteplicities.isEmpty()) {
                            outerIterator.remove();
                        }
                        // A list shrunk to one member is replaced by that member, which brings the
                        // entry back to the single-member shape.
                        if (molteplicities.size() == 1) { //we can do this optimization here because we shrink the list
                            next.setValue((ListContainer<RfStructMember>) molteplicities.get(0));
                        }
                    }
                } else if (molteplicities instanceof RfStructMember) {
                    RfStructMember member = (RfStructMember) molteplicities;
                    if (!member.isLocalPredefined() && member.hasNoLayers()) {
                        outerIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * True when structName is this struct's name, its parent's name, or the parent name of any
     * ancestor. Example: C like B like A, so isLike("A") fails on C and on C's parent B, and then
     * succeeds at B whose parent is A.
     */
    public boolean isLike(String structName) {
        try {
            if (getName() != null && getName().equals(structName)) {
                return true;
            }
            if (getParentName() != null && getParentName().equals(structName)) {
                return true;
            }
            RfStruct parentStruct = this;
            while ((parentStruct = parentStruct.getParentStruct()) != null) {
                if (parentStruct.getParentName() != null && parentStruct.getParentName().equals(structName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return false;
    }

    @Override
    public RfDefElement getFirstLayer() {
        // Prefers the first layer whose layer kind is 0 and otherwise falls back to the first
        // layer overall; null when there are no layers.
        try {
            if (this.hasNoLayers()) {
                return null;
            }
            List<RfDefElement> layers = this.getLayers();
            {
                RfDefElement first = null;
                for (RfDefElement next : layers) {
                    if (next.getLayerKind() != 0) {
                        continue;
                    }
                    first = next;
                    break;
                }
                if (first != null) {
                    return first;
                }
            }
            return layers.get(0);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return null;
    }

    public void setIsUnit(boolean unit) {
        // Sets the flag directly; getSignature and isUnit read it, while SLN components count as
        // units regardless.
        this.unit = unit;
    }

    public boolean isWhen() {
        // True if any layer is a when layer, with no position cutoff, unlike hasWhenSubtype.
        try {
            if (hasNoLayers()) {
                return false;
            }
            List<RfDefElement> layers = this.getLayers();
            for (RfDefElement next : layers) {
                if (next.isWhen()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return false;
    }

    protected void addEvent(RfEvent member) {
        // Every add method follows this pattern: the map is created lazily as a LinkedHashMap so
        // that insertion order is kept, findMember yields the existing container or an empty
        // placeholder, listHolderAdd returns the updated container, and putContainer stores it
        // only when it is a different object.
        if (events == null) {
            events = new LinkedHashMap<>();
        }
        ListContainer<RfStructMember> molteplicity = this.findMember(events, member.getName());
        ListContainer<RfStructMember> updated = OptimizedUtils.listHolderAdd(molteplicity, member);
        this.putContainer(events, member.getName(), molteplicity, updated);
    }

    protected void addField(RfField member) {
        if (fields == null) {
            fields = new LinkedHashMap<>();
        }
        ListContainer<RfStructMember> molteplicity = this.findMember(fields, member.getName());
        ListContainer<RfStructMember> updated = OptimizedUtils.listHolderAdd(molteplicity, member);
        this.putContainer(fields, member.getName(), molteplicity, updated);
    }

    protected void addFieldTypeConstraint(RfField member) {
        if (fieldTypeConstraints == null) {
            fieldTypeConstraints = new LinkedHashMap<>();
        }
        ListContainer<RfStructMember> molteplicity = this.findMember(fieldTypeConstraints, member.getName());
        ListContainer<RfStructMember> updated = OptimizedUtils.listHolderAdd(molteplicity, member);
        this.putContainer(fieldTypeConstraints, member.getName(), molteplicity, updated);
    }

    protected void addFieldPropConstraint(RfField member) {
        if (fieldPropConstraints == null) {
            fieldPropConstraints = new LinkedHashMap<>();
        }
        ListContainer<RfStructMember> molteplicity = this.findMember(fieldPropConstraints, member.getName());
        ListContainer<RfStructMember> updated = OptimizedUtils.listHolderAdd(molteplicity, member);
        this.putContainer(fieldPropConstraints, member.getName(), molteplicity, updated);
    }

    protected void addMethod(RfMethod member) {
        if (methods == null) {
            methods = new LinkedHashMap<>();
        }
        ListContainer<RfStructMember> molteplicity = this.findMember(methods, member.getName());
        ListContainer<RfStructMember> updated = OptimizedUtils.listHolderAdd(molteplicity, member);
        this.putContainer(methods, member.getName(), molteplicity, updated);
    }

    protected void addExpect(RfExpect member) {
        if (expects == null) {
            expects = new LinkedHashMap<>();
        }
        ListContainer<RfStructMember> molteplicity = this.findMember(expects, member.getName());
        ListContainer<RfStructMember> updated = OptimizedUtils.listHolderAdd(molteplicity, member);
        this.putContainer(expects, member.getName(), molteplicity, updated);
    }

    protected void addConstraint(RfConstraint member) {
        if (constraints == null) {
            constraints = new LinkedHashMap<>();
        }
        ListContainer<RfStructMember> molteplicity = this.findMember(constraints, member.getName());
        ListContainer<RfStructMember> updated = OptimizedUtils.listHolderAdd(molteplicity, member);
        this.putContainer(constraints, member.getName(), molteplicity, updated);
    }

    protected void addSDLRole(RfSDLRoleSM member) {
    }

    protected void addSDLInline(RfSDLInlineSM member) {
        
    }
    
    /**
     * Add the container if not available. Otherwise return the existing one
     */
    protected final <T extends RfNamedElement> ListContainer<T> findMember(Map<String, ListContainer<T>> holder, String key) {
        if (holder == null) {
            return null;
        }
        ListContainer<T> result = holder.get(key);
        if (result == null) {
            // The placeholder is the shared ListContainer.EMPTY instance, so read-style lookups
            // leave empty keys behind in the map.
            result = ListContainer.EMPTY;
            holder.put(key, result);
        }
        return result;
    }

    protected final <T extends RfNamedElement> void putContainer(Map<String, ListContainer<T>> holder, String key, ListContainer<T> originalContainer, ListContainer<T> updatedContainer) {
        //TODO - find a way to ensure that the correct type is inserted inside the expressions
        if (originalContainer == updatedContainer) {
            return;
        }
        if (holder == null) {
            return;
        }
        holder.put(key, updatedContainer);
    }

    /**
     * With skipSameName, only the container under key is returned, and findMember may insert a
     * placeholder; otherwise all containers are flattened in insertion order. A null map gives an
     * empty list.
     */
    private <T extends RfStructMember> List<T> collectMembers(Map<String, ListContainer<T>> holder, final String key, boolean skipSameName) {
        if (holder == null) {
            return Collections.<T>emptyList();
        }
        if (skipSameName) {
            return OptimizedUtils.listContainerToList(findMember(holder, key), false);
        }
        Collection<ListContainer<T>> molteplicities = holder.values();
        List<T> result = new ArrayList<>();
        for (ListContainer<T> molteplicity : molteplicities) {
            result.addAll(OptimizedUtils.listContainerToList(molteplicity, false));
        }
        return result;
    }

    /**
     * Returns the item type name (if any) of this sequence
     */
    public String getSequenceItemName() {
        return this.sequenceItemName;
    }

    /**
     * Returns the item type (if any) of this sequence
     */
    public RfStruct getSequenceItem() {
        // Resolves the item name as a struct in this struct's own package; null without a name or
        // project.
        RfProject project = this.getRfProject_2();
        if (sequenceItemName == null || project == null) {
            return null;
        }
        return (RfStruct) project.getType(getPackageName(), false, STRUCT_TYPE, sequenceItemName, -1);
    }

    /**
     * Returns the sequence driver type name (if any) of this sequence
     */
    public String getSequenceDriverName() {
        return this.sequenceDriverName;
    }

    /**
     * Returns the sequence driver type (if any) of this sequence
     */
    public RfStruct getSequenceDriver() {
        // Resolves the driver name as a struct in this struct's own package.
        RfProject project = this.getRfProject_2();
        if (sequenceDriverName == null || project == null) {
            return null;
        }
        return (RfStruct) project.getType(getPackageName(), false, STRUCT_TYPE, sequenceDriverName, -1);
    }

    /**
     * Returns the sequence kind name of this sequence
     */
    public String getSequenceKindName() {
        return this.sequenceKindName;
    }

    /**
     * Returns the sequence kind of this sequence
     */
    public RfScalarType getSequenceKind() {
        // Resolves the kind name as a scalar type in this struct's own package.
        RfProject project = this.getRfProject_2();
        if (sequenceKindName == null || project == null) {
            return null;
        }
        return (RfScalarType) project.getType(getPackageName(), false, SCALAR_TYPE, sequenceKindName, -1);
    }

    public boolean isSequence() {
        // A sequence is any struct like any_sequence.
        return this.isLike("any_sequence");
    }

    public boolean isSequenceVirtual() {
        // A sequence without an item name counts as virtual.
        if (sequenceItemName == null) {
            return true;
        }
        return false;
    }

    @Override
    public RfField get_field(__etools_string field_name) {
        // Field lookup by name under this struct's determinant, with the ancestor walk of
        // getField.
        return getField(new FullName(field_name.toString(), getDeterminant()));
    }

    @Override
    public EList<RfField> get_fields() {
        // All access bits (31) under this struct's package and determinant; the get_ variants
        // include inherited members, while the get_declared_ variants keep only members whose
        // determinant equals this struct's.
        EList<RfField> result = new EList<>();
        List<RfField> fields = getFields(getPackageName(), getDeterminant(), true, 31);
        result.addAll(fields);
        return result;
    }

    @Override
    public EList<RfField> get_declared_fields() {
        EList<RfField> result = new EList<>();
        List<RfField> fields = getFields(getPackageName(), getDeterminant(), false, 31);
        result.addAll(fields);
        return result;
    }

    @Override
    public RfMethod get_method(__etools_string method_name) {
        return getMethod(new FullName(method_name.toString(), getDeterminant()));
    }

    @Override
    public EList<RfMethod> get_methods() {
        EList<RfMethod> result = new EList<>();
        List<RfMethod> fields = getMethods(getPackageName(), getDeterminant(), true, 31);
        result.addAll(fields);
        return result;
    }

    @Override
    public EList<RfMethod> get_declared_methods() {
        EList<RfMethod> result = new EList<>();
        List<RfMethod> fields = getMethods(getPackageName(), getDeterminant(), false, 31);
        result.addAll(fields);
        return result;
    }

    @Override
    public RfEvent get_event(__etools_string event_name) {
        return getEvent(new FullName(event_name.toString(), getDeterminant()));
    }

    @Override
    public EList<RfEvent> get_events() {
        EList<RfEvent> result = new EList<>();
        List<RfEvent> fields = getEvents(getPackageName(), getDeterminant(), true, 31);
        result.addAll(fields);
        return result;
    }

    @Override
    public EList<RfEvent> get_declared_events() {
        EList<RfEvent> result = new EList<>();
        List<RfEvent> fields = getEvents(getPackageName(), getDeterminant(), false, 31);
        result.addAll(fields);
        return result;
    }

    @Override
    public boolean is_unit() {
        // Returns the raw flag, unlike isUnit, so an SLN component without the flag gives false
        // here.
        return unit;
    }

    @Override
    public RfStruct get_supertype() {
        // Returns the supertype cast to RfStruct as stored, without resolving template parameters.
        return (RfStruct) supertype;
    }

    @Override
    public RfStruct get_sequence_type() {
        // The sequence type is the type of the field parent_sequence, searched through ancestors;
        // a non-struct type gives null.
        RfField sequenceField = this.getField(new FullName("parent_sequence", getDeterminant()));
        if (sequenceField == null) {
            return null;
        }
        RfStruct result = null;
        try {
            RfType type = sequenceField.getAssociatedType();
            if (type instanceof RfStruct) {
                result = (RfStruct) type;
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return result;
    }

    @Override
    public EList<RfWhenSubtype> get_when_subtypes() {
        // One wrapper per distinct subtype determinant, as getSubTypeLayers yields them.
        EList<RfWhenSubtype> result = new EList<>();
        List<RfStructLayer> subtypes = getSubTypeLayers();
        RfProject project = this.getRfProject_2();
        for (RfStructLayer next : subtypes) {
            result.add(new RfWhenSubtype(project, next));
        }
        return result;
    }

    @Override
    public EList<RfStruct> get_all_like_subtypes() {
        // All transitive like children in depth-first pre-order.
        EList<RfStruct> result = new EList<>();
        List<RfStruct> rawResult = new ArrayList<>();
        collectChildSubtypes(this, rawResult);
        result.addAll(rawResult);
        return result;
    }

    /**
     * Appends each child before its own children, recursively.
     */
    protected void collectChildSubtypes(RfStruct struct, List<RfStruct> dest) {
        List<RfStruct> childStructs = struct.getChildStructs();
        if (childStructs == null || childStructs.isEmpty()) {
            return;
        }
        for (RfStruct next : childStructs) {
            dest.add(next);
            collectChildSubtypes(next, dest);
        }
    }

    public RfScalarType get_kind() {
        // Same as getSequenceKind.
        return this.getSequenceKind();
    }

    /**
     * Emits Java source for one partition, 1-based, covering fields [(partition-1)*npartitions,
     * partition*npartitions). Example with 4500 fields and 2000 per class: partition 1 is
     * X__subclass__1 extending the parent's class, partition 2 is X__subclass__2 extending
     * X__subclass__1, and partition 3, the last, is public class X extending X__subclass__2 with
     * fields 4000 to 4499.
     */
    public void toClassEncap(RfProject rfProject, int partition, int npartitions, StringBuilder result, Set<RfType> refered, String className, String classSuffix, RfStruct superTypeInEncap, List<RfStructMember> fields, List<RfStructMember> methods) {
        String extendsType = "";
        String classSuffixToReference = "";
        boolean isLastPartition = false;
        // The last partition is the one whose range reaches the end of the field list; only it
        // keeps the plain class name and carries the methods.
        if (partition * npartitions >= fields.size()) {
            isLastPartition = true;
        }
        if (partition > 1) {
            extendsType = className + "__subclass__" + Integer.toString(partition - 1);
            classSuffixToReference = classSuffix;
        } else if (superTypeInEncap != null) {
            extendsType = superTypeInEncap.javaName();
        } else {
            extendsType = "base_class";
        }
        if (!isLastPartition) {
            className = className + "__subclass__" + Integer.toString(partition);
        }
        StringBuilder clone_deep_methodbody = new StringBuilder();
        StringBuilder clone_copy_methodbody = new StringBuilder();
        if (isLastPartition) {
            result.append("public ");
        }
        result.append("class ").append(className).append(classSuffix).append(" extends ").append(extendsType).append(classSuffixToReference).append(" implements Serializable {\n\n");
        // The serial version is derived from the generated class name, so renaming a partition
        // changes it.
        result.append("    private static final long serialVersionUID = ").append(className.hashCode()).append("L;\n\n");
        // fInstance is the shared default value returned by getDefaultValue.
        result.append("    private static ").append(className).append(" fInstance = new ").append(className).append("();\n");
        result.append("    private transient ").append(className).append(" __etools_me = this;\n");
        StringBuilder initEvolvedClassNewFields_body = new StringBuilder();
        boolean isTemplateStruct = this.isTemplateStruct();
        List<TransientField> tmpFields = new ArrayList<>();
        for (int i = (partition - 1) * npartitions; i < fields.size() && i < partition * npartitions; i++) {
            RfStructMember fieldMember = fields.get(i);
            ClassEncap encap = fieldMember.toClassEncap(rfProject);
            if (encap != null) {
                ((RfField) fieldMember).toClassEncapInitField(false, initEvolvedClassNewFields_body);
                Collection<RfType> classRefered = encap.getRefered();
                if (classRefered != null) {
                    refered.addAll(classRefered);
                }
                // Template structs get no per-field deep copies; clone_deep then relies on the
                // superclass copy.
                if (!isTemplateStruct) {
                    String fieldType = encap.getFieldType();
                    // Boxed numbers, booleans and strings are copied by constructing new values;
                    // any other field type is deep-cloned through its own clone_deep.
                    if (fieldType.equals("_Int") || fieldType.equals("Double")) {
                        clone_deep_methodbody.append("        result.").append(encap.getFieldName()).append(" = new ").append(fieldType).append("(").append(encap.getFieldName()).append(");\n");
                    } else if (fieldType.equals("Boolean")) {
                        clone_deep_methodbody.append("        result.").append(encap.getFieldName()).append(" = new ").append(fieldType).append("(").append(encap.getFieldName()).append(");\n");
                    } else if (fieldType.equals("__etools_string")) {
                        clone_deep_methodbody.append("        result.").append(encap.getFieldName()).append(" = new ").append(fieldType).append("(").append(encap.getFieldName()).append(".toString());\n");
                    } else {
                        clone_deep_methodbody.append("        result.").append(encap.getFieldName()).append(" = (").append(fieldType).append(") ").append(encap.getFieldName()).append(".clone_deep();\n");
                    }
                }
                clone_copy_methodbody.append("        result.").append(encap.getFieldName()).append(" = ").append(encap.getFieldName()).append(";\n");
                result.append("    public ").append(encap.getContent()).append(";\n");
                tmpFields.addAll(encap.getTransientFields());
            }
        }
        /*END PROPERTY GENERATION */
        result.append("\n\n");
        // Without touch methods, every as-computed method of the list passed in is emitted; with
        // touch methods, only methods named in the project settings for this package and struct
        // are emitted, taken from this.getMethods().
        if (isLastPartition) { //always add the touch methods to the last partition
            if (!BuildConfigManager.useTouchMethods(rfProject.getProject())) {
                for (RfStructMember methodMember : methods) {
                    if (!((RfMethod) methodMember).isAsComputedTranslate()) {
                        continue;
                    }
                    ClassEncap encap = methodMember.toClassEncap(rfProject);
                    if (encap != null) {
                        Collection<RfType> classRefered = encap.getRefered();
                        if (classRefered != null) {
                            refered.addAll(classRefered);
                        }
                        result.append("\n    ").append(encap.getContent()).append("\n");
                    }
                }
            } else {
                Set<String> touchMetods = rfProject.getModelManager().getModel().getEProject(rfProject.getProject()).getSettingValues(getPackageName(), getName());
                if (touchMetods != null) {
                    for (RfStructMember methodMember : this.getMethods()) {
                        if (!touchMetods.contains(methodMember.getName())) {
                            continue;
                        }
                        ClassEncap encap = methodMember.toClassEncap(rfProject);
                        if (encap != null) {
                            Collection<RfType> classRefered = encap.getRefered();
                            if (classRefered != null) {
                                refered.addAll(classRefered);
                            }
                            result.append("\n    ").append(encap.getContent()).append("\n");
                        }
                    }
                }
            }
        }
        result.append("\n");
        // Generate the default value
        result.append("    public static ").append(className).append(" getDefaultValue() {\n");
        result.append("        return fInstance;\n");
        result.append("    }\n\n");
        //Generate clone_deep method
        result.append("    public Object clone_deep() throws Exception {\n");
        result.append("        ").append(className).append(" result = (").append(className).append(") super.clone_deep();\n");
        result.append(clone_deep_methodbody);
        result.append("        return result;\n");
        result.append("    }\n\n");
        //Generate clone_copy method
        result.append("    public Object clone_copy() throws Exception {\n");
        result.append("        ").append(className).append(" result = (").append(className).append(") super.clone_copy();\n");
        result.append(clone_copy_methodbody);
        result.append("        return result;\n");
        result.append("    }\n\n");
        // Generate initEvolvedClassNewFields method
        result.append("    private void initEvolvedClassNewFields(Set<String> restoredFields) {\n");
        result.append("        __etools_me = this;\n");
        result.append(initEvolvedClassNewFields_body);
        result.append("    }\n");
        //generate readObject method
        result.append("    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {\n");
        result.append("    \t Set<String> restoredFields = (Set<String>) in.readObject();\n");
        result.append("    \t in.defaultReadObject();\n");
        for (TransientField field : tmpFields) {
            result.append("    \t ").append(field.name).append(" = (").append(field.typeName).append(") __etools_rf_manager.asComputedStore(in.readInt());\n");
        }
        result.append("    \t initEvolvedClassNewFields(restoredFields);\n");
        result.append("    }\n\n");
        //generate writeObject method
        result.append("    private void writeObject(java.io.ObjectOutputStream out) throws IOException {\n");
        result.append("    \t Set<String> existingFields = new HashSet<>();\n");
        result.append("    \t Field[] fields = this.getClass().getDeclaredFields();\n");
        result.append("    \t for (Field field : fields) {\n");
        result.append("            existingFields.add(field.getName());\n"); // add only the names (String)
        result.append("    \t }\n");
        result.append("    \t out.writeObject(existingFields);\n");
        result.append("    \t out.defaultWriteObject();\n");
        for (TransientField field : tmpFields) {
            result.append("    \t out.writeInt(__etools_rf_manager.asComputedStore(").append(field.name).append("));\n");
        }
        result.append("    }\n\n");
        result.append("    public String getName() {\n");
        result.append("        return \"").append(this.getName()).append("\";\n");
        result.append("    }\n\n");
        result.append("    public String getPackageName() {\n");
        result.append("        return \"").append(this.getPackageName()).append("\";\n");
        result.append("    }\n\n");
        result.append("\n}\n\n");
    }

    @Override
    public ClassEncap toClassEncap(RfProject rfProject) {
        // Reflection model types and set names have no generated class, so null is returned for
        // them.
        String structName = this.getName();
        if (SemanticUtils.isSetName(rfProject, structName)) {
            return null;
        }
        if ("rf_package".equals(structName)) {
            return null;
        }
        if ("rf_value_holder".equals(structName)) {
            return null;
        }
        if ("rf_sequence".equals(structName) || "rf_bfm_sequence".equals(structName) || "rf_virtual_sequence".equals(structName)) {
            return null;
        }
        if ("rf_struct".equals(structName) || "rf_like_struct".equals(structName) || "rf_when_subtype".equals(structName)) {
            return null;
        }
        if ("rf_string".equals(structName)) {
            return null;
        }
        if ("rf_value_holder".equals(structName)) {
            return null;
        }
        if ("rf_module".equals(structName)) {
            return null;
        }
        if ("rf_type".equals(structName)) {
            return null;
        }
        if ("rf_list_type".equals(structName)) {
            return null;
        }
        if ("rf_scalar".equals(structName) || "rf_enum".equals(structName) || "rf_enum_item".equals(structName) || "rf_numeric".equals(structName)) {
            return null;
        }
        if ("rf_field".equals(structName) || "rf_event".equals(structName)) {
            return null;
        }
        if ("rf_method".equals(structName)) {
            return null;
        }
        /*variables with declarations*/
        Set<RfType> refered = new HashSet<>();
        // The parent struct is recorded as referenced so that its class is generated as well.
        String javaStructName = this.javaName();
        RfStruct tmpParent = this.getParentStruct();
        if (tmpParent != null) {
            refered.add(tmpParent);
        }
        StringBuilder result = new StringBuilder();
        result.append("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n");
        result.append("import java.io.Serializable;\n");
        result.append("import java.util.*;\n");
        result.append("import static ro.evvono.edt.base.debug.ascomputed.__etools_main_global.*;\n");
        result.append("import java.io.IOException;\n");
        result.append("import java.lang.ClassNotFoundException;\n");
        result.append("import java.lang.reflect.Field;\n");
        result.append("import ro.evvono.edt.base.model.reflection.*;\n");
        result.append("import ro.evvono.edt.base.model.reflection.ascomputed.*;\n");
        result.append("import ro.evvono.etools.eparser.*;\n");
        result.append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n\n");
        List<RfStructMember> visitedMethods = this.getMethods();
        boolean translateMethods = this.javaTranslateMethods(rfProject, visitedMethods);
        List<RfStructMember> visitedFields = getAsComputedUsedFields();
        String javaClassParams = this.javaClassParams();
        // At most 2000 fields go into one generated class; larger structs are split into chained
        // subclasses.
        int fieldsPerClass = 2000;
        int nbFields = (visitedFields == null) ? 0 : (visitedFields.size());
        int currentSubClassNumber = 1;
        // Runs while (k-1)*2000 <= field count, so 0 fields give one pass and 4500 fields give
        // three.
        while (((currentSubClassNumber - 1) * fieldsPerClass) <= nbFields) {
            toClassEncap(rfProject, currentSubClassNumber, fieldsPerClass, result, refered, javaStructName, javaClassParams, tmpParent, visitedFields, visitedMethods);
            currentSubClassNumber++;
        }
        // The source is written as a debug file and also returned inside the ClassEncap together
        // with the referenced types and the translateMethods flag.
        EDTFileUtils.getInstance2().writeDebugFile(rfProject.getProject(), javaStructName, result.toString());
        return new ClassEncap(result.toString(), refered, translateMethods);
    }

    public boolean javaTranslateMethods(RfProject rfProject, List<RfStructMember> visitedMethods) {
        // With touch methods on, no method bodies are translated here. Otherwise each as-computed
        // method with layers and a declaration is translated once (identity set), predefined
        // methods other than to_string are skipped, and the result is true if any layer reported a
        // translation.
        if (BuildConfigManager.useTouchMethods(rfProject.getProject())) {
            return false;
        }
        Set<RfMethod> visitedTemp = Collections.newSetFromMap(new IdentityHashMap<RfMethod, Boolean>());
        boolean translateMethods = false;
        IEProject eProject = rfProject.getPluginConfig().getEModelManager().getModel().getEProject(rfProject.getProject());
        if (eProject == null) {
            return false;
        }
        for (RfStructMember member : visitedMethods) {
            if (member instanceof RfPredefinedMethod && !"to_string".equals(member.getName())) { /*avoid generating predefined methods*/
                continue;
            }
            if (!((RfMethod) member).isAsComputedTranslate()) {
                continue;
            }
            List<RfDefElement> visitedLayers = member.getLayers();
            if (visitedLayers == null || visitedLayers.isEmpty() || member.getDeclaration() == null) {
                continue;
            }
            // The identity set stops the same method object from being translated twice when it is
            // reached through several entries.
            if (visitedTemp.contains(member)) { /*do not emit the same method twice even with different names*/
                continue;
            }
            visitedTemp.add((RfMethod) member);
            for (int i = 0; i < visitedLayers.size(); i++) {
                translateMethods |= ((RfMethodLayer) visitedLayers.get(i)).javaTranslateMethodLayer(rfProject, eProject);
            }
        }
        return translateMethods;
    }

    /**
     * Template structs supply type parameters for the generated class name; a plain struct has
     * none.
     */
    public String javaClassParams() {
        return "";
    }

    @Override
    public String toString() {
        return this.getSignature();
    }

    @Override
    public Object get_key(String fieldName) {
        return this.getField(fieldName);
    }

    @Override
    public String javaName() {
        // Maps reflection-type struct names to the Java model classes that represent them at
        // as-computed time; other names use the superclass rule.
        String structName = this.getName();
        if ("rf_package".equals(structName)) {
            return "RfStruct";
        }
        if ("rf_value_holder".equals(structName)) {
            return "RfValueHolder";
        }
        if ("rf_sequence".equals(structName) || "rf_bfm_sequence".equals(structName) || "rf_virtual_sequence".equals(structName)) {
            return "RfStruct";
        }
        if ("rf_struct".equals(structName) || "rf_like_struct".equals(structName)) {
            return "RfStruct";
        }
        if ("rf_structural_element".equals(structName)) {
            return "RfStruct";
        }
        if ("rf_string".equals(structName)) {
            return "RfStringType";
        }
        if ("rf_value_holder".equals(structName)) {
            return "RfNamedElement";
        }
        if ("rf_module".equals(structName)) {
            return "RfModule";
        }
        if ("rf_method".equals(structName)) {
            return "RfMethod";
        }
        if ("rf_field".equals(structName) || "rf_event".equals(structName)) {
            return "RfField";
        }
        if ("rf_when_subtype".equals(structName)) {
            return "RfWhenSubtype";
        }
        if ("rf_type".equals(structName)) {
            return "RfType";
        }
        if ("rf_scalar".equals(structName) || "rf_bool".equals(structName) || "rf_enum".equals(structName) || "rf_enum_item".equals(structName)) {
            return "RfScalarType";
        }
        if ("rf_macro".equals(structName)) {
            return "IRfType";
        }
        return super.javaName();
    }


    @Override
    public IRfNamedElement getMember(String memberName, Set<Class<? extends IRfNamedElement>> elementsKinds, IRfNamedElement dot, boolean ensureNonTemplate, boolean ensureInstance, boolean ensureAnnotation,
            boolean ensurePartOfPackage, boolean securityCheck) {
        // Packages, components and agents answer with a nested type by name; other structs answer
        // with a local member.
        if (this.kind == RfStruct.KIND.PACKAGE || this.kind == RfStruct.KIND.SLN_COMPONENT || this.kind == RfStruct.KIND.SDL_AGENT) {
            return types.get(memberName);
        } else {
            return this.getLocalMember(elementsKinds, memberName, dot);
        }
    }

    @Override
    public IRfNamedElement elementPathMember(String memberName, boolean ensureNonTemplate, boolean ensureInstance, boolean ensureAnnotation, boolean ensurePartOfPackage, IRfNamedElement base, Set<Class<? extends IRfNamedElement>> elementKinds, IRfNamedElement dot, ParserPath contextPath, int contextPosition) {
        // Splits at the first dot, so everything after it is the member name; for p.q.r the member
        // is q.r. Dashes are turned into spaces in the whole string before the split.
        int lastP = memberName.indexOf(".");
        if (lastP == -1) {
            return null;
        }
        /*if we are here, the last portion is the 'member' */
        memberName = memberName.replace('-', ' '); //replace any user labels in the prefix
        String member = memberName.substring(lastP + 1);
        Determinant determinant = new Determinant(memberName.substring(0, lastP));
        return getLocalMemberExcept(elementKinds, new FullName(member, determinant), dot);
    }

    @Override
    public IRfScope getEnclosingScope() {
        /*
         * SLN: action blocks have access all the component children
         */
        /*
         * SDL: scenario blocks have access to all the agent children
         */
        if ((slnEnclosingComponent == null) && (sdlEnclosingAgent == null)) {
            // A struct with both back-pointers set reports its agent.
            return super.getEnclosingScope();
        } else {
            if (sdlEnclosingAgent == null) {
                return slnEnclosingComponent;
            } else {
                return sdlEnclosingAgent;
            }
        }
    }

    @Override
    public String getPackageName() {
        // Packages, components and agents are their own package name.
        if (this.kind == KIND.SLN_COMPONENT || this.kind == KIND.PACKAGE || this.kind == KIND.SDL_AGENT) {
            return this.getName();
        } else {
            return super.getPackageName();
        }
    }

    @Override
    protected boolean matchesScope(RfStruct other) {
        // A scenario or action matches only the agent or component it is enclosed in, compared by
        // name; a null other gives false.
        if (isSDLScenario()) {
            if ((other != null) && (sdlEnclosingAgent != null) && other.getName().equals(sdlEnclosingAgent.getName())) {
                return true;
            }
            return false;
        } else if (isSLNAction()) {
            if ((other != null) && (slnEnclosingComponent != null) && other.getName().equals(slnEnclosingComponent.getName())) {
                return true;
            }
            return false;
        } else {
            return super.matchesScope(other);
        }
    }

    public boolean isSLNComponent() {
        if (this.kind == KIND.SLN_COMPONENT) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSDLAgent() {
        if (this.kind == KIND.SDL_AGENT) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSDLRole() {
        if (this.kind == KIND.SDL_ROLE) {
            return true;
        } else {
            return false;
        }
    }

    protected void addComponentType(RfStruct type, boolean generateObjects) {
    	// The back-pointer is set before adding, and any nested type of the same name is replaced.
    	type.setSLNEnclosingComponent(this);
        this.addType(type, true);
    }

    protected void addAgentType(RfStruct type) {
    	type.setSDLEnclosingAgent(this);
        this.addType(type, true);
    }

    public RfStruct getSLNAction(String actionName) {
        // Searches this component and then its ancestors by name, and accepts only SLN actions;
        // null for a null name or when this is not a component.
        RfStruct comp = this;
        RfStruct action = null;

        if ((actionName == null) || !this.isSLNComponent()) {
            return null;
        }

        while (action == null && comp != null) {
            RfType next = comp.getType(actionName);
            if (next instanceof RfStruct && ((RfStruct) next).isSLNAction()) {
                action = (RfStruct) next;
            }
            comp = comp.getParentStruct();
        }

        return action;
    }

    public List<RfStruct> getSDLScenarios() {
        // Collects scenarios from this agent and all its ancestors, without removing entries that
        // share a name.
        List<RfStruct> result = new ArrayList<RfStruct>();

        if (!this.isSDLAgent()) {
            return result;
        }
        RfStruct comp = this;

        while (comp != null) {
            Collection<RfType> localTypes = comp.getTypes();
            for (RfType type : localTypes) {
                if (type instanceof RfStruct && ((RfStruct) type).isSDLScenario()) {
                    result.add((RfStruct) type);
                }
            }
            comp = comp.getParentStruct();
        }

        return result;
    }

    public RfStruct getSDLScenario(String scenarioName) {
        // Searches this agent and then its ancestors by name for the first SDL scenario.
        RfStruct agent = this;
        RfStruct scenario = null;

        if ((scenarioName == null) || !this.isSDLAgent()) {
            return null;
        }
        while (scenario == null && agent != null) {
            RfType next = agent.getType(scenarioName);
            if (next instanceof RfStruct && ((RfStruct) next).isSDLScenario()) {
                scenario = (RfStruct) next;
            }
            agent = agent.getParentStruct();
        }
        return scenario;
    }

    public List<RfStruct> getLocalSLNActions() {
        // Actions nested directly in this component only; ancestors are not searched.
        List<RfStruct> result = new ArrayList<RfStruct>();
        RfStruct comp;

        if (!this.isSLNComponent()) {
            return result;
        } else {
            comp = this;
        }

        Collection<RfType> localTypes = comp.getTypes();
        for (RfType type : localTypes) {
            if (type instanceof RfStruct && ((RfStruct) type).isSLNAction()) {
                result.add((RfStruct) type);
            }
        }
        return result;
    }
    
    public List<RfType> getLocalSLNTypes() {
        // Scalar types and actions nested directly in this component.
        List<RfType> result = new ArrayList<RfType>();
        RfStruct comp;

        if (!this.isSLNComponent()) {
            return result;
        } else {
            comp = this;
        }

        Collection<RfType> localTypes = comp.getTypes();
        for (RfType type : localTypes) {
        	if (type instanceof RfScalarType) {
        		result.add(type);
        		continue;
        	}
            if (type instanceof RfStruct && ((RfStruct) type).isSLNAction()) {
                result.add((RfStruct) type);
            }
        }
        return result;
    }
    public List<RfStruct> getLocalSDLScenarios() {
        // Scenarios nested directly in this agent only.
        List<RfStruct> result = new ArrayList<RfStruct>();
        RfStruct agent;

        if (!this.isSDLAgent()) {
            return result;
        } else {
            agent = this;
        }

        Collection<RfType> localTypes = agent.getTypes();
        for (RfType type : localTypes) {
            if (type instanceof RfStruct && ((RfStruct) type).isSDLScenario()) {
                result.add((RfStruct) type);
            }
        }
        return result;
    }

    protected void addPath(ParserPath path) {
        // The struct named main never records parser paths, which keeps it out of the isDirty
        // test.
        if (!parserPaths.contains(path) && !this.getName().equals("main")) {
            parserPaths.add(path);
        }
    }

    protected void removePath(ParserPath path) {
        parserPaths.remove(path);
    }

    public RfType getType(String name) {
        // A component or agent resolves its own name to itself before the nested-type map is
        // searched.
        if (this.isSLNComponent() || this.isSDLAgent()) {
            if (name.equals(this.getName())) {
                return this;
            }
        }
        synchronized (types) {
            RfType result = types.get(name);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public Collection<RfType> getTypes() {
        // The returned values view is live, and the lock covers only fetching it, so iterating it
        // later runs outside the lock.
        synchronized (types) {
            return types.values();
        }
    }
    
    public void rearrangeLayers() {
        // Re-sorts each nested struct's layers while the types map is locked.
        synchronized (types) {
            Collection<RfType> childStructs = types.values();
            Iterator<RfType> iter = childStructs.iterator();
            while (iter.hasNext()) {
                RfType next = iter.next();
                if (next instanceof RfStruct) {
                    ((RfStruct)next).rearrangeOwnLayers();
                }
            }
        }

    }
    


    public void addType(RfType type, boolean replaceOld) {
        // replaceOld overwrites any type of the same name; otherwise an existing type is kept and
        // the new one ignored.
        String name = type.getName();
        if (replaceOld) {
            synchronized (types) {
                types.put(name, type);
            }
        } else {
            if (getType(name) == null) {
                synchronized (types) {
                    types.put(name, type);
                }
            }
        }
    }

    public boolean isDirty() {
        // Dirty means holding no parser paths and no nested types; predefined structs, the struct
        // main, and components or agents that still have definitions are never dirty.
        if (this.isPredefined()) {
            return false;
        }
        if ((this.isSLNComponent() || this.isSDLAgent()) && !this.hasNoDefs(false)) {
            return false;
        }
        if (parserPaths.isEmpty() && types.isEmpty() && !this.getName().equals("main")) {
            return true;
        }
        return false;
    }

    public static boolean isPackageElement(Object element, boolean withComponents) {
        // withComponents also accepts SLN components and SDL agents as packages.
        if (element instanceof RfStruct) {
            if (((RfStruct) element).kind == KIND.PACKAGE) {
                return true;
            }
            if (withComponents && ((RfStruct) element).kind == KIND.SLN_COMPONENT) {
                return true;
            }
            if (withComponents && ((RfStruct) element).kind == KIND.SDL_AGENT) {
                return true;
            }        
        }
        return false;
    }

    public boolean isSLNAction() {
        if (this.kind == KIND.SLN_ACTION) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isSDLScenario() {
        if (this.kind == KIND.SDL_SCENARIO) {
            return true;
        } else {
            return false;
        }
    }
    
    public void setSLNEnclosingComponent(RfStruct component) {
        slnEnclosingComponent = component;
    }

    public void setSDLEnclosingAgent(RfStruct agent) {
        sdlEnclosingAgent = agent;
    }

    public RfStruct getSLNEnclosingComponent() {
        return slnEnclosingComponent;
    }
    
    public RfStruct getSDLEnclosingAgent() {
        return sdlEnclosingAgent;
    }

    public void setSLNCompoundActionBlockLayer(RfActionBlockLayer definition) {
        this.compoundActionBlockLayer = definition;
    }	
	public RfNamedElement slnSemanticGetActionLabel(RfProject  project, String label,  LineInfo position) {
    	// Labels resolve only through the compound action block; null when none is set.
    	if (compoundActionBlockLayer != null) {
    		return compoundActionBlockLayer.slnSemanticGetActionLabel(project, label, position);
    	}
    	return null;
    }
    
    /**
     * Returns the pos-th SDL parameter, counted from 1 in getFields order, so pos 2 is the second
     * parameter; 0 or less gives null. Unlike getSDLParams, repeated names are each counted here.
     */
    public RfField getSDLParam(int pos) {
        if (fields == null) {
            return null;
        }
        int posFound = 0;
        Collection<RfStructMember> allFields = this.getFields();
        for (RfStructMember item : allFields) {
        	if (!(item instanceof RfField)) {
        		continue;
        	}
        	RfField f = (RfField)item; 
            if (f.isSDLParam()) {
            	posFound++;
            
                if (posFound == pos) {
            		return f;	
                }
            }
        }
        return null;
    }

    public RfField getSDLParam(String name) {
        // First SDL parameter with this name in getFields order.
        if (name == null) {
            return null;
        }
        if (fields == null) {
            return null;
        }
        List<RfStructMember> allFields = this.getFields();
        for (RfStructMember item : allFields) {
        	if (!(item instanceof RfField)) {
        		continue;
        	}
        	RfField f = (RfField)item; 
            if (f.isSDLParam()) {
                if ( name.equals(f.getName())) {
                	return f;	
                }
            }
        }
        return null;
    }

    public List<RfField> getSDLParams() {

        List<RfField> result = new ArrayList<RfField>();
   		Set<String> lookup = new HashSet<String>();

        if (fields == null) {
            return result;
        }
        List<RfStructMember> allFields = this.getFields();
        for (RfStructMember item : allFields) {
        	if (!(item instanceof RfField)) {
        		continue;
        	}
        	RfField f = (RfField)item;
            if (f.isSDLParam()) {
                if (!lookup.contains(f.getName())) {
            		result.add(f);
            		lookup.add(f.getName());	
                }
            }
        }
        return result;
    }

    public List<String> getSDLParamNames() {

        List<String> result = new ArrayList<String>();
    	Set<String> lookup = new HashSet<String>();

        if (fields == null) {
            return result;
        }
        List<RfStructMember> allFields = this.getFields();
        for (RfStructMember item : allFields) {
        	if (!(item instanceof RfField)) {
        		continue;
        	}
        	RfField f = (RfField)item; 
            if (f.isSDLParam()) {
                if (!lookup.contains(f.getName())) {
                	result.add(f.getName());	
                	lookup.add(f.getName());
                }
            }
        }
        return result;
    }

    public String getSDLParamsAsString() {

    	StringBuilder sb = new StringBuilder();
    	Set<String> lookup = new HashSet<String>();

        if (fields == null) {
            return "";
        }
        List<RfStructMember> allFields = this.getFields();
        for (RfStructMember item : allFields) {
        	if (!(item instanceof RfField)) {
        		continue;
        	}
        	RfField f = (RfField)item; 
            if (f.isSDLParam()) {
                if (!lookup.contains(f.getName())) {
                	if (sb.length() != 0) {
                		sb.append(", ");
                	}
                	sb.append(f.getName()).append(": ").append(f.getAssociatedTypeName());
                	lookup.add(f.getName());	
                }
            }
        }
        return sb.toString();
    }

    public List<RfSDLInlineSMLayer> getSDLInlineLayers() {
        // SDL inline layers are not modelled here.
        return Collections.emptyList();
    }

    public boolean isSLNToken() {
        if (this.kind == KIND.SLN_TOKEN) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSLNStruct() {
        if (this.kind == KIND.SLN_STRUCT) {
            return true;
        } else {
            return false;
        }
    }


	/**
	 * Hook for implicit when subtypes; nothing is recorded in this class.
	 */
	public void addImplicitWhenSubtypeLayer(RfDefElement layer) {
		//hook
	}
	
	/**
	 * Hook matching addImplicitWhenSubtypeLayer; nothing to remove in this class.
	 */
	public void removeImplicitWhenSubtypeLayer(RfDefElement layer) {
		//hook
	}

    public RfStruct get_exact_subtype_of_instance(IRfType instance) {
    	// Builds a determinant from the runtime values of the instance's scalar fields and returns
    	// the most specific when subtype it falls into, or this struct. A struct with no local
    	// fields returns itself at once, even if ancestors declare fields.
    	if (this.fields == null || this.fields.isEmpty()) {
    		return this;
    	}

    	// Class.getFields returns only public fields, inherited ones included, so generated fields
    	// are found by member.javaName().
    	Field[] jvmFields = instance.getClass().getFields();
    	if (jvmFields == null || jvmFields.length == 0) {
    		return this;
    	}
    	Map<String, Field> fieldsByName = new HashMap<>();
    	
    	for (Field f : jvmFields) {
    		fieldsByName.put(f.getName(), f);
    	}
    	
    	List<String> toJoin = new ArrayList<>();
    	Set<String> alreadyVisitedNames = new HashSet<String>();
    	RfStruct it = this;
    	// continue in a do-while jumps to the condition, so a struct without fields still moves on
    	// to its parent.
    	do {
    		if (it.fields == null || it.fields.isEmpty()) {
    			continue;
    		}
	    	for (ListContainer<RfStructMember> molteplicities : it.fields.values()) {
	    		if (molteplicities == null || molteplicities.isEmpty()) {
	    			continue;
	    		}
	    		for (RfStructMember member : molteplicities) {
	    			String fName = member.getName();
	            	// The first struct to declare a name wins, so a local field hides an
	            	// ancestor's field of the same name.
	            	if (alreadyVisitedNames.contains(fName)) {
	            		continue;
	            	}
	            	alreadyVisitedNames.add(fName);
	            	if (member.getAssociatedTypeList() > 0) {
	            		continue;
	            	}
	            	RfType baseType = member.getAssociatedBaseType();
	            	// Only non-list scalar fields that are not integer aliases contribute; a null
	            	// value or a reflection failure skips the field.
	            	if (baseType instanceof RfScalarType && !((RfScalarType)baseType).isIntegerAlias()) {
	            		Field jvmMember = fieldsByName.get(member.javaName());
	            		if (jvmMember == null) {
	            			continue;
	            		}
	            		try {
	            			jvmMember.setAccessible(true);
	            			Object test = jvmMember.get(instance);
	            			if (test == null) {
	            				continue;
	            			}
	            			// Bool values are upper-cased, so true becomes TRUE.
	            			if ("bool".equals(baseType.getName()) && (test.toString().equals("true") || test.toString().equals("false"))) {
	            				test = test.toString().toUpperCase();
	            			}
	            			// Each element reads value'field; for example a field color whose Java
	            			// value prints as RED gives RED'color, and the struct name is appended
	            			// last.
	            			toJoin.add(test + "'" + fName);
	            		} catch (Exception ignored) {
	            			continue;
	            		}
	            	}
	    		}
	    	}
    	} while ((it = it.getParentStruct()) != null);
    	
    	//add this type
    	toJoin.add(this.getName());
    	
    	Determinant determinant = new Determinant(toJoin.toArray(new String[toJoin.size()]));
    	List<RfStructLayer> subtypeLayers = getSubTypeLayers();
    	
    	RfProject project = this.getRfProject_2();
    	RfStructLayer exact = null;
    	for (RfStructLayer l : subtypeLayers) {
    		Determinant subType = l.getDeterminant();
    		if (subType == null || subType.toArray() == null || subType.toArray().length == 0) {
    			continue;
    		}
    		// A subtype layer matches when the instance determinant contains its determinant
    		// (contains with true).
    		if (determinant.contains(subType, true)) {
    			//we have a match;
    			if (exact == null) {
    				exact = l;
    			} else {
    				//we should keep the most specific one
    				if (subType.contains(exact.getDeterminant(), true)) {
    					// Among several matches, a later one replaces the current choice when its
    					// determinant contains the current one's.
    					exact = l;
    				}
    			}
    		}
    	}
    	
    	if (exact != null) {
    		return new RfWhenSubtype(project, exact);
    	}
    	return this;
    }
    
    public boolean is_contained_in(RfStruct other) {
    	// A null other counts as containing every struct; otherwise this is isLike on other's
    	// name.
    	if (other == null) {
    		return true;
    	}
    	return this.isLike(other.getName());
    }
}
