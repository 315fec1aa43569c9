package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementFilterAndList;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithScopes;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.r2lparser.R2LFilters;

/**
 * Base class for all Verilog elements with name
 * 
 */
public abstract class RfNamedElement extends RfElement implements
        IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

    protected transient ListContainer<RfDefElement> fDefs;

    public static final class NamedElementWithImportInfo {
        public final IRfNamedElement element;
        public final ImportInfo importInfo;

        public NamedElementWithImportInfo(IRfNamedElement element, ImportInfo importInfo) {
            this.element = element;
            this.importInfo = importInfo;
        }
    }

    private final static Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<Class<? extends IRfNamedElement>>();

    /**
     * Resolves a name through a list of import declarations, following package re-exports
     * recursively. It returns null only when importInfos is null; otherwise it returns a holder
     * whose element is null when nothing matched. Two different matches give an
     * RfAmbiguousElementInfo with a null importInfo. excludedImportElements is shared and mutated
     * across the recursion, so each package is searched at most once per lookup.
     */
    private NamedElementWithImportInfo findImportedElement(//
            Set<IRfNamedElement> excludedImportElements,//
            List<ImportInfo> importInfos,// in wildcards or explicits
            String name,//
            Set<Class<? extends IRfNamedElement>> filterKinds,//
            IMembersProvider importsParent, //
            IRfNamedElement requestElement,//
            IndexInfo indexInfo) {
        if (importInfos == null) {
            return null;
        }

        IRfNamedElement foundElement = null;
        ImportInfo importInfo = null;

        for (ImportInfo info : importInfos) {
            IRfPackageElement pkg = info.getPackage();
            if (pkg == null || excludedImportElements.contains(pkg)) {
                continue;
            }
            // With no index, or for bind instances, the position of the import is not checked;
            // otherwise only imports declared before the usage take part.
            if (indexInfo == null || (requestElement instanceof RfInstance.RfBindInstance) || isDeclaredBeforeUsage(info, indexInfo)) {
                
                // The package itself can also be the match, when the importing parent holds it as
                // a local member.
                IRfNamedElement localImportedElement = importsParent.getLocalMember(pkg);
                if (localImportedElement != null) {
                    if (foundElement != null && foundElement != localImportedElement) {
                        return new NamedElementWithImportInfo(new RfAssociatedType.RfAmbiguousElementInfo(foundElement, localImportedElement, importInfo, info), null);
                    } else {
                        foundElement = localImportedElement;
                        importInfo = info;
                    }
                }

                // The package is marked before its exports are searched, so a package that
                // re-exports itself or a cycle of exports ends the recursion.
                excludedImportElements.add(pkg);

                if (pkg instanceof RfPackage) {
                    RfPackage imported = (RfPackage) pkg;

                    // search in explicit exports !!
                    List<ExplicitImportInfo> explicitExports = ((RfPackage) pkg).getExplicitExports();
                    if (explicitExports != null && !explicitExports.isEmpty()) {
                        for (ExplicitImportInfo explInfo : explicitExports) {
                            IRfNamedElement importedElement = explInfo.getElement();
                            // Elements without definitions are skipped so that they cannot cause a
                            // false ambiguity.
                            if (importedElement == null || importedElement.hasNoDefs(false)) {
                                continue;
                            }

                            if (filterKinds != null && !filterKinds.contains(importedElement.getClass())) {
                                continue;
                            }

                            // Names of Verilog elements are compared case-sensitively; other
                            // element kinds are compared ignoring case.
                            if (importedElement instanceof RfNamedElement) {
                                if (!name.equals(importedElement.getName())) {
                                    continue;
                                }
                            } else {
                                if (!name.equalsIgnoreCase(importedElement.getName())) {
                                    continue;
                                }
                            }

                            // it is an specified element - check for ambiguous
                            if (foundElement != null && foundElement != importedElement) {
                                // ambiguous !!
                                return new NamedElementWithImportInfo(new RfAssociatedType.RfAmbiguousElementInfo(foundElement, importedElement, importInfo, explInfo), null);
                            } else {
                                foundElement = importedElement;
                                importInfo = explInfo;
                            }
                        }
                    }

                    // When the package exports all of its imports, every import declaration is
                    // searched, not only the wildcard exports.
                    List<ImportInfo> wildcardExports = imported.exportAllImports() ? //
                            ((RfPackage) pkg).getAllImportDeclarations() : //
                            ((RfPackage) pkg).getWildcardExports();
                    if (wildcardExports != null && !wildcardExports.isEmpty()) {
                        NamedElementWithImportInfo wildcardItem = findImportedElement(excludedImportElements, wildcardExports, name, filterKinds, importsParent, requestElement, indexInfo);
                        // wildcardExports is not null here, so the recursive call always returns a
                        // holder and wildcardItem needs no null check.
                        if (wildcardItem.element != null) {
                            if (wildcardItem.element instanceof RfAssociatedType.RfAmbiguousElementInfo) {
                                // ambigous
                                return wildcardItem;
                            } else {
                                if (foundElement != null && foundElement != wildcardItem.element) {
                                    // ambiguous
                                    return new NamedElementWithImportInfo(new RfAssociatedType.RfAmbiguousElementInfo(foundElement, wildcardItem.element, importInfo, wildcardItem.importInfo), null);
                                } else {
                                    // The importInfo of the first match is kept, so the reported
                                    // import may be the outer declaration rather than the nested
                                    // one.
                                    foundElement = wildcardItem.element;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new NamedElementWithImportInfo(foundElement, importInfo);
    }

    /**
     * True only for an element with no definitions of its own that is nested, at any depth, inside
     * a specialized type.
     */
    public boolean isMemberOfSpecializedElement() {
        if (fDefs != null && !fDefs.isEmpty()) {
            return false;
        }
        
        RfNamedElement scope = this;
        while ((scope = scope.getEnclosingScope()) != null) {
            if (scope instanceof IRfSpecializedType) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Stops quietly once the filter's result limit is reached; the elements collected up to that
     * point stay in the collection.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> elements,
            String poolLabel, int nameMatchingPolicy, int members,
            boolean translateMacros, AccessModifier accessMod,
            IRfElementFilter filter) {
        try {
            getMembers(elements, null, poolLabel, Arrays.asList(poolLabel),
                    nameMatchingPolicy, members, translateMacros, accessMod,
                    filter);
        } catch (MaxSizeReachedException e) {
            // ignored
        }
    }

    /**
     * Adds the local members that pass the type, anonymity, kind, access, filter and name checks.
     * Duplicates and enums are expanded recursively. It throws MaxSizeReachedException as soon as
     * the collection reaches filter.resultMaxSize(). filter must not be null.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(
            Collection<T> elements, Class<T> memberType, String m, List<String> ms, int nameMatchingPolicy,
            boolean traslateMacros, AccessModifier accessMod,
            IRfElementFilter filter) throws MaxSizeReachedException {
        if (!hasLocalMembers()) {
            return;
        }
        // look for the members
        boolean isEquality = nameMatchingPolicy == 1;
        Collection<RfNamedElement> members = getMembers(isEquality ? m : null,
                false);
        if (members == null || members.isEmpty()) {
            // empty local scope
            return;
        }

        for (RfNamedElement target : members) {
            if (target instanceof RfDuplicate) {
                ((RfDuplicate) target).getLocalMembers(elements, memberType, m, ms, nameMatchingPolicy, traslateMacros, accessMod, filter);
                continue;
            }
            // The duplicate check runs before this null check, which is safe because instanceof is
            // false for null.
            if (target == null) {
                continue;
            }
            if (memberType != null && !memberType.isInstance(target)) {
                continue;
            }
            // Anonymous members are hidden, except covergroups and non-cross coverpoints.
            if (target.isAnonymous() && !(target instanceof RfCovergroup)) {
                if (target instanceof RfCoverpoint) {
                    RfCoverpoint coverpoint = ((RfCoverpoint) target);
                    if (coverpoint != (RfCoverpoint)target || coverpoint.isCross()) {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            
            // Operator precedence groups this as (struct or union) OR (the whole variable/argument
            // condition), so struct and union types are always skipped. Non-static variables are
            // kept when macros are translated or when this is an action block.
            if (target instanceof RfStruct && (((RfStruct) target).isUnion() || ((RfStruct) target).isStruct()) || //
                    !traslateMacros && target instanceof RfField && !(this instanceof RfActionBlock) && //
                            (((RfField) target).isVariable() || ((RfField)target).isArgument() || ((RfField) target).isFromEmbeddedCovergroupDef()) && !target.isObjectStatic()) {
                // unions, structures and non-static variables/arguments are skipped
                continue;
            }

            if (target instanceof RfStruct && ((RfStruct) target).isEnum()) {
                if (!filter.allowEnumElement()) {
                    continue;
                }
                // An enum type is not returned itself; its literals are searched as members of the
                // enum instead.
                target.getLocalMembers(elements, memberType, m, ms, nameMatchingPolicy, traslateMacros, accessMod, filter);
                continue;
            }

            // SHOW_PRIVATE shows everything, SHOW_PROTECTED hides private members, and SHOW_PUBLIC
            // hides private and protected members.
            if (target.isPrivate()
                    && accessMod != AccessModifier.SHOW_PRIVATE) {
                continue;
            }
            if (target.isProtected()
                    && accessMod == AccessModifier.SHOW_PUBLIC) {
                continue;
            }
            // filter the element by the filter object
            if (!filter.validElement(target)) {
                continue;
            }

            // Inside an enum all names in ms are tried. Elsewhere only m is tried, and a null m
            // adds the target unconditionally. A null ms ends the whole scan.
            List<String> difNames = this instanceof RfStruct && ((RfStruct) this).isEnum() ? ms : Collections.singletonList(m);
            if (difNames == null) {
                break;
            }
            for (String name : difNames) {
                // if the name was null or if it matches, just add it
                if (name != null
                        && !DVTStringUtil.matchesWithFlags(target.getName(), name, nameMatchingPolicy)) {
                    continue;
                }
                ((Collection) elements).add(target);
                // The check uses equality, so the limit must be reached exactly one add at a time.
                // A collection that is already above the limit, for example a set that ignored a
                // duplicate, never throws.
                if (filter.resultMaxSize() == elements.size()) {
                    throw new MaxSizeReachedException();
                }
            }
        }
    }

    /**
     * members sets the depth of the search: 1 means local only; 2 means local plus the class
     * parent and interfaces; above 2 it also covers imports and then the enclosing scopes, each
     * under the same rules. filter is mandatory.
     */
    public <T extends IRfNamedElement> void getMembers(Collection<T> elements, Class<T> memberType, String poolLabel, List<String> poolLabels,
            int nameMatchingPolicy, int members, boolean traslateMacros, AccessModifier accessMod, IRfElementFilter filter)
            throws MaxSizeReachedException {
        Assert.isNotNull(filter);
        Set<IRfNamedElement> excludedImportElements = new HashSet<IRfNamedElement>();
        getLocalMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy, traslateMacros, accessMod, filter);
        // Marking this element blocks it from being searched again as a parent or as an import of
        // itself.
        excludedImportElements.add(this);
        if (members == 1) {
            // Only the local
            return;
        }
        // if it is a class, look at the members of its parents
        if (this instanceof RfClass) {
            RfClass clazz = (RfClass) this;
            // look at the parent
            RfClass parent = clazz.getParent();
            // Private members of a parent are never visible, so SHOW_PRIVATE is reduced to
            // SHOW_PROTECTED for the inherited search.
            accessMod = accessMod == AccessModifier.SHOW_PRIVATE ? AccessModifier.SHOW_PROTECTED
                    : accessMod;
            if (parent != null && !excludedImportElements.contains(parent)) {
              excludedImportElements.add(parent);
                // Parents are searched with depth 2, so their own imports and enclosing scopes are
                // not included.
                parent.getMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy,
                        2, traslateMacros, accessMod, filter);
            }
            // and at the interfaces of the parent
            Collection<RfClass> parentInterfaces = clazz.getParentInterfaces();
            if (parentInterfaces != null) {
                for (RfClass parentInterface : parentInterfaces) {
                    if (parentInterface == null || excludedImportElements.contains(parentInterface)) {
                        continue;
                    }
                    excludedImportElements.add(parentInterface);

                    parentInterface.getMembers(elements, memberType, poolLabel, poolLabels,
                            nameMatchingPolicy, 2, traslateMacros, accessMod,
                            filter);
                }
            }
        }
        // Only local and parents
        if (members == 2) {
            return;
        }

        // Explicit imports are added before the wildcard imports, so explicit matches come first
        // in the result order.
        if (members > 2) {
            // get the explicit imports first
            List<ExplicitImportInfo> explicitImportInfos = getExplicitImports();
            if (explicitImportInfos != null && !explicitImportInfos.isEmpty()) {
                for (ExplicitImportInfo importInfo : explicitImportInfos) {
                    IRfNamedElement target = importInfo.getElement();
                    // filter the element by the filter object
                    if (target == null) {
                        continue;
                    }
                    // only elements of appropriate type should be returned
                    if (memberType != null && !memberType.isInstance(target)) {
                        continue;
                    }

                    if (!filter.validElement(target)) {
                        continue;
                    }
                    // With a null poolLabel every explicit import that passes the filter is added.
                    if (poolLabel != null) {
                        if (!DVTStringUtil.matchesWithFlags(target.getName(), poolLabel, nameMatchingPolicy)) {
                            continue;
                        }
                    }

                    ((Collection) elements).add(target);
                    if (filter.resultMaxSize() == elements.size()) {
                        throw new MaxSizeReachedException();
                    }
                }
            }

            // now get the wildcard imports - the import of that package has to
            // resolve names !!!
            List<ImportInfo> wildcardImportInfos = getWildcardImports();
            if (wildcardImportInfos != null && !wildcardImportInfos.isEmpty()) {
                // just go through it, look for the elements and add them
                for (ImportInfo importInfo : wildcardImportInfos) {
                    IRfPackageElement target = importInfo.getPackage();
                    if (target == null || excludedImportElements.contains(target)) {
                        continue;
                    }

                    // go through its local members, and search within
                    target.getLocalMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy, traslateMacros, accessMod, filter);
                }
            }
        }

        // check the scope above only if members > 2
        if (members > 2) {
            // The caller's filter is combined (AND) with any extra restrictions for the outer
            // scopes.
            RfElementFilterAndList currentFilter = new RfElementFilterAndList();
            currentFilter.addElementFilter(filter);

            // From inside a class, members of the enclosing scopes are limited to elements that
            // are not instances or that are static.
            if (this instanceof RfClass){
                currentFilter.addElementFilter(
                        R2LFilters.anyOfFilters(
                                R2LFilters.namedElementInstanceFilter(false),
                                R2LFilters.objectStaticElementFilter(true)
                            )
                        );
            }

            // go up through the scope, until there is no scope up
            RfNamedElement scope = getEnclosingScope();
            // The new excluded set is local to this call, so the walk upward is bounded only by
            // getEnclosingScope eventually returning null.
            if (scope != null && !excludedImportElements.contains(scope)) {
                scope.getMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy, members, traslateMacros, accessMod, currentFilter);
            }
        }
    }

    @Override
    public String getNameForNoDuplicateList() {
        return getName();
    }

    /**
     * Adds a reference to this element in the enclosing library
     */
    public void addReference(String name) {
        RfLibrary library = getEnclosingLibrary();
        if (library == null) {
            return;
        }

        library.addReference(name, this);
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    @Override
    public String getKindName() {
        return RfKind.of(this).getName();
    }

    @Override
    public boolean isNonStandard() {
        return false;
    }

    /**
     * @return the fVirtualFuncNames in cache
     */
    public Set<String> getVirtualFuncNames() {
        NamesCache namesCache = internalGetNamesCache();
        if (namesCache == null) {
            return null;
        }

        return namesCache.fVirtualFuncNames;
    }

    /**
     * @param virtualFuncNames
     *            the virtualFuncNames to set
     */
    public void setVirtualFuncNames(Set<String> virtualFuncNames) {
        // A cache is created only when there is a non-null value to store. Clearing on an element
        // with no cache stores null, which the base setter accepts.
        NamesCache namesCache = internalGetNamesCache();
        if (namesCache == null && virtualFuncNames != null) {
            namesCache = new NamesCache();
        }
        if (namesCache != null) {
            namesCache.fVirtualFuncNames = virtualFuncNames;
        }

        internalSetNamesCache(namesCache);
    }

    @Override
    public String elementPathName() {
        return getName();
    }



    private VlogMacroZone fMacroZone;

    public void setMacroZone(VlogMacroZone macroZone) {
        fMacroZone = macroZone;
    }

    public VlogMacroZone getMacroZone() {
        return fMacroZone;
    }

    @Override
    public int getDeclarationIndex() {
        // -1 means no macro zone has been set.
        return fMacroZone == null ? -1 : fMacroZone.getIndex();
    }
    
    @Override
    public int getInvocNumber() {
        return fMacroZone == null ? -1 : fMacroZone.getInvocNumber();
    }

    /**
     * The base class has no storage for members, imports, names cache or hid holder. Subclasses
     * that store them override both accessors; setting a non-null value on the base class throws.
     */
    protected DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
        return null;
    }

    protected void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
        if (members != null) {
            throw new RuntimeException("internalSetMembers");
        }
    }

    protected ImportsExports internalGetImportsExports() {
        return null;
    }

    public void internalSetImportsExports(ImportsExports importsExports) {
        if (importsExports != null) {
            throw new RuntimeException("internalSetImportsExports");
        }
    }

    protected NamesCache internalGetNamesCache() {
        return null;
    }

    protected void internalSetNamesCache(NamesCache namesCache) {
        if (namesCache != null) {
            throw new RuntimeException("internalSetNamesCache");
        }
    }

    @Override
    public RfNamedElement internalThis() {
        return this;
    }

    protected RfHidHolder internalGetHidHolder() {
        return null;
    }

    protected void internalSetHidHolder(RfHidHolder hidHolder) {
        if (hidHolder != null) {
            throw new RuntimeException("internalSetHidHolder");
        }
    }





    @Override
    public RfNamedElement getNamedElement() {
        return this;
    }
    
    @Override
    public int getInducedParametricDependencyValue() {
        if (this instanceof IRfTypeElement) {
            // Incomplete type elements report 3; complete types and non-types report 1.
            return ((IRfTypeElement)this).isComplete() ? 1 : 3;
        }
        return 1;
    }
    
    protected void elaborateInnerClasses(ELManager manager){
        List<RfClass> cls = getLocalMembers(RfClass.class);
        if(cls != null && !cls.isEmpty()){
            cls.forEach((c) -> (c).elaborateConstants(manager));
        }
    }

    /**
     * get the list of global assignment to compute constants
     */
    protected List<? extends HidOperatorWrapper> getSortedAssignsToComputeConstants(boolean forFuncGraph) {
        if (!forFuncGraph) {
            HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(ELConstants.declarationQualifiers, true);
            this.visitHidMembers(visitor, forFuncGraph);
            List<HidOperatorWrapper> objs = visitor.getObjectsWithPaths();
            if (objs != null && !objs.isEmpty()) {
                if (!visitor.hasSortedResults()) {
                    Collections.sort(objs, HidOperatorVisitorWithPaths.OPERATOR_WRAPPER_COMPARATOR);
                }
                return objs;
            }
        } else {
            HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes(ELConstants.declarationQualifiers, true);
            this.visitHidMembers(visitor, forFuncGraph);
            List<HidOperatorWrapper> objs = visitor.getObjectsWithPaths();
            if (objs != null && !objs.isEmpty()) {
                if (!visitor.hasSortedResults()) {
                    Collections.sort(objs, HidOperatorVisitorWithScopes.OPERATOR_COMPARATOR);
                }
                return objs;
            }
        }
        
        return null;
    }
    
    /**
     * Cancellation exceptions are rethrown. Any other failure is logged and reported as a
     * completed visit (true). False is returned only when the visit of this element's own hid
     * objects stops early.
     */
    private final boolean visitHidMembers(IHidVisitor<?> visitor, boolean forFuncGraph) {
        try {
            if (hasHidObjects() && !getHidHolder().visitHidObject(null, visitor)) {
                return false;
            }

            Collection<RfNamedElement> members = getMembers(true, true);
            if (members != null) {
                for (RfNamedElement member : members) {
                    // For the function graph, functions and action blocks are visited as well;
                    // type aliases and enums are visited in both modes.
                    if (forFuncGraph && (member instanceof RfFunction || member instanceof RfActionBlock)) {
                        member.visitHidObject(null, visitor);
                    } else if ( member instanceof RfTypeAlias || (member instanceof RfStruct && ((RfStruct)member).isEnum())) {
                        // global assigns to be computed
                        member.visitHidObject(null, visitor);
                    }
                }
            }
            return true;
        } catch (BuildCancelException|OperationCanceledException e) {
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return true;
    }

    @Override
    public IRfNamedElement xGetMember(final String name) {
        // "new" is resolved as the constructor rather than as a member of that name.
        if ("new".equals(name)) {
            return xGetConstructor();
        }
        
        RfNamedElement member = getLocalMember(null, name, null);
        if (member != null) {
            return member;
        }

        IRfNamedElement parent = xGetParent();
        if (parent == null) {
            return null;
        }

        // Names not found locally are searched for up the parent chain, one level at a time.
        return parent.xGetMember(name);
    }

    @Override
    public List<? extends IRfNamedElement> xGetLocalParameters() {
        return getLocalParameters();
    }

    @Override
    public IRfNamedElement xGetLocalParameter(String name) {
        
        // 384 and the arguments 1, 1 below are passed through unchanged; enum literals are tried
        // only when no local parameter matches.
        RfField parameter = getLocalParameter(name, 384);
        if (parameter != null) {
            return parameter;
        }
        
        RfField elem = getEnumElementWithPrefix(name, 1, 1);
        if (elem != null) {
            return elem;
        }
        
        return null;
    }

    @Override
    public IRfMethodElement xGetLocalMethod(String name) {
        
        return (IRfMethodElement) getLocalMember(DVTRfUtils.MEMBERS_METHOD, name, null);
    }

    @Override
    public Collection<? extends IRfNamedElement> xGetLocalMembers() {
        // Function calls are left out and duplicates are flattened into their members. Returns
        // null, never an empty list, when there are no local members.
        DVTLinkedHashMap<String, RfNamedElement> collection = getLocalMembers(true);
        
        if (collection != null && !collection.isEmpty()) {
            List<IRfNamedElement> list = new ArrayList<IRfNamedElement>();
            for (IRfNamedElement rfElem : (Iterable<? extends IRfNamedElement>) collection) {
                if (rfElem instanceof RfFunctionCall){
                    continue;
                }
                
                if (rfElem instanceof RfDuplicate) {
                    Collection<? extends IRfNamedElement> members = ((RfDuplicate)rfElem).xGetLocalMembers();
                    if (members != null && !members.isEmpty()){
                        list.addAll(members);
                    }
                    continue;
                }
                
                list.add(rfElem);
            }
            return list;
        }
        return null;
    }

    @Override
    public void xCollectMemberNames(Set<String> collection, boolean includeInherited) {
        DVTLinkedHashMap<String, RfNamedElement> collectionElem = getLocalMembers(true);
        if (collectionElem != null && !collectionElem.isEmpty()) {
            for (RfNamedElement rfElem : collectionElem.values()) {
                if (rfElem.isAnonymous()){
                    continue;
                }
                
                String name = rfElem.getName();
                collection.add(DVTStringUtil.intern(name));
            }
        }
    }
}
