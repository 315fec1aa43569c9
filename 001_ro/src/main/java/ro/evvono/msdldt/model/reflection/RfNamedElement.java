/*
 * Models a named element of a reflection tree: it holds a name with its escape marker stripped, an
 * optional determinant, a lazily sorted list of declarations and a link to its parent scope. Name
 * lookup starts in lookupElement and goes through lookupInScope, which asks the subclass hook
 * getLocalMember first, then the parent classes, then the enclosing scopes. Member collection for
 * prefixes goes from collectElements through collectVisibleMembers to the collectMembersOfType
 * hook. Many interface methods here return null, false or empty defaults, and several final ones
 * only log "Unused API". Loading the class registers element classes in the shared DVTRfUtils
 * member sets.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.util.NoDuplicatesCollectionWrapper;

/**
 * Also a map element whose key is the plain name, so two elements with the same getPlainName
 * collide as keys.
 */
public abstract class RfNamedElement implements Cloneable, IRfNamedElement, IDVTMapElement<String> {

    /**
     * isAnonymous treats a name as anonymous when it starts with this prefix and ends with the
     * suffix, for example "[anonymous:x]".
     */
    public static final String ANONYMOUS_PREFIX = "[anonymous:";
    public static final String ANONYMOUS_SUFFIX = "]";

    /**
     * Stored without the escape marker that the constructor strips.
     */
    private String name;
    /**
     * True only when stripping the marker made the name shorter.
     */
    private boolean escaped;
    /**
     * May be null; getDeterminant then returns RfPackage.TOP_DETERMINANT, but
     * findInheritedDeclaration reads this field as it is.
     */
    private Determinant determinant;
    /**
     * Created lazily by addDeclaration or getDeclarationList and set back to null by deepClean, so
     * getDeclarations can return null.
     */
    private List<RfDefElement> declarations;
    /**
     * Set by addDeclaration and removeDeclaration and cleared only by getSortedDeclarations, which
     * sorts just when it is set.
     */
    private boolean needsSort;
    /**
     * Raw parent link; getParentScope skips RfExtendDuplicate parents, while getProject4 follows
     * this field as it is.
     */
    private RfNamedElement parentScope;
    
    static {
        // Runs once when the class loads; RfPackage is added to both sets.
        DVTRfUtils.MEMBERS_TYPES.add(RfPackage.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfStruct.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfEnumType.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfTypeAlias.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfField.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedField.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfLibrary.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfPackage.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfBlock.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfEnumItem.class);
    }

    public RfNamedElement(String name) {
        // If stripping yields null, escaped stays false.
        String unescaped = DVTStringUtil.stripMarker(name, true);
        this.name = unescaped;
        // the name was escaped if unescaping shortened it
        escaped = unescaped != null && name.length() > unescaped.length();
    }

    /**
     * Defaults for subclasses: declarable, not instanceable and not replaceable.
     */
    public boolean isDeclarable() {
        return true;
    }

    public boolean isInstanceable() {
        return false;
    }

    public boolean isReplaceable() {
        return false;
    }

    /**
     * Reports an error for every earlier declaration of this element that clashes with the given exported one.
     */
    public void reportDuplicates(RfProject project, RfDefElement exportedDecl) {
        // Only an exported declaration can trigger duplicate errors.
        if (exportedDecl == null || !exportedDecl.isExported())
            return;
        // getSortedDeclarations sorts first if anything changed, so "earlier" means earlier in the
        // natural order of RfDefElement.
        List<RfDefElement> decls = getSortedDeclarations();
        // With zero or one declaration nothing can clash.
        if(decls.size() <= 1) {
            return;
        }
        for(RfDefElement d: decls) {
            // The loop stops at the exported declaration, so only declarations ordered before it
            // are reported; if it is not in the list, every declaration is checked.
            if(d == exportedDecl) {
                break;
            }
            // When the exported declaration has a determinant that does not include the other
            // declaration's determinant, the two do not clash.
            if (exportedDecl.getDeterminant() != null && !exportedDecl.getDeterminant().includes(d.getDeterminant())) {
                continue;
            }
            final int startOffset = exportedDecl.getStartOffset();
            // The error covers just the name, for example offset 120 and name "foo" give the range
            // 120 to 123.
            final int endOffset = startOffset + getName().length();
            final int line = exportedDecl.getStartLine();
            final ParserPath path = exportedDecl.getParserPath();
            
            final int refLine = d.getStartLine();
            final ParserPath refPath = d.getParserPath();
            
            // Each clashing earlier declaration adds its own error at the exported declaration's
            // location, pointing back to that earlier declaration's line and path.
            project.addSemanticError(1, getDuplicateMessage(), null, startOffset, endOffset, null, line, path,
                    getName(), refLine, refPath);
            
        }
    }

    /**
     * Filter used when a lookup moves from a class into an enclosing class: only type-like
     * elements, fields, methods and events pass, and then the wrapped filter, if any, decides.
     */
    public static class EnclosingScopeElementFileter implements IRfElementFilter {
        private IRfElementFilter wrappedFilter;

        public EnclosingScopeElementFileter(IRfElementFilter wrappedFilter) {
            // A filter that is already of this kind is not wrapped, so wrappedFilter stays null
            // and only the kind check applies.
            if (wrappedFilter != null && !(wrappedFilter instanceof EnclosingScopeElementFileter)) {
                this.wrappedFilter = wrappedFilter;
            }
        }

        @Override
        public boolean validElement(IRfNamedElement element) {
            if (element instanceof RfPackage || element instanceof RfStruct || element instanceof RfEnumType
                    || element instanceof RfTypeAlias || element instanceof RfPredefinedType || element instanceof RfCovergroup) {
                return wrappedFilter == null || wrappedFilter.validElement(element);
            }
            if (element instanceof RfField) {
                return wrappedFilter == null || wrappedFilter.validElement(element);
            }
            if (element instanceof RfMethod) {
                return wrappedFilter == null || wrappedFilter.validElement(element);
            }
            if (element instanceof RfEvent) {
                return wrappedFilter == null || wrappedFilter.validElement(element);
            }
            // Any other kind of element is rejected whatever the wrapped filter would say.
            return false;
        }
        
        @Override
        public int resultMaxSize() {
            // Without a wrapped filter this reports 0.
            return wrappedFilter == null ? 0 : wrappedFilter.resultMaxSize();
        }

        @Override
		public boolean allowEnumElement() {
			// Without a wrapped filter, enum elements are allowed.
			return wrappedFilter == null ? true : wrappedFilter.allowEnumElement();
		}
    }


    @Override
    public final IRfNamedElement semanticGetMember(String name, IHid context, ParserPath path, IRfNamedElement enclosingScope,
            IRfNamedElement startLocalScope, boolean mightBeStatic, boolean forVisibility, boolean forImports) {
        // Final, so subclasses cannot override it; every call logs an error and returns null.
        DVTLogger.INSTANCE.logError("Unused API");
        return null;
    }

    @Override
    public final IRfNamedElement semanticGetLocalMember(String name, IHid context, ParserPath path,
            IRfNamedElement startLocalScope, Set<IRfNamedElement> foundFrom, List<String> overloadedFunctionNames,
            boolean mightBeEscaped, boolean mightBeStatic, boolean forVisibility) {
        DVTLogger.INSTANCE.logError("Unused API");
        return null;
    }

    /**
     * Clears the declarations so that they will have no references from inner elements like predefined variables or
     * signals. It should be used precauciously because it clears the declaration.
     */
    @Override
    public void deepClean() {
        // Clears the parent link, then each declaration's references, before dropping the list.
        parentScope = null;
        if (declarations != null && !declarations.isEmpty()) {
            for (RfDefElement d : declarations) {
                d.clearReferences();
            }
            declarations.clear();
        }
        // After this, getDeclarations returns null until a declaration is added or
        // getDeclarationList runs again.
        declarations = null;
    }

    public RfNamedElement lookupElement(Determinant asker,
            String name, boolean isEscaped, final boolean mightBeStatic, Set<Class<? extends IRfNamedElement>> restrictMembers,
            IRfElementFilter filter) {
        // Identity-based set, so scopes that are equal but distinct objects are each searched
        // once, and cycles through parents or inheritance end.
        Set<IRfNamedElement> seenScopes = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
        Determinant parentScopeDeterminant = asker;
        // A library searches with the top determinant and a package with its own; any other
        // element uses the asker's determinant.
        if (this instanceof RfLibrary) {
            parentScopeDeterminant = RfPackage.TOP_DETERMINANT;
        } else if (this instanceof RfPackage) {
            RfPackage scope = (RfPackage) this;
            parentScopeDeterminant = scope.getDeterminant();
        }
        // Keeps the order in which results are found, so the first element comes from the scope
        // nearest to this one.
        Set<RfNamedElement> found = new LinkedHashSet<RfNamedElement>();

        lookupInScope(found, parentScopeDeterminant, seenScopes, name, isEscaped, mightBeStatic, restrictMembers, filter);
        if (found.isEmpty()) {
            return null;
        }
        
        Iterator<RfNamedElement> it = found.iterator();
        // Exactly two results give an AmbiguousAccessError only for an escaped name; otherwise the
        // first result is returned.
        if (found.size() == 2) {
            return isEscaped ? new AmbiguousAccessError(it.next(), it.next()) : it.next();
        } else {
            return it.next();
        }
    }

    protected void lookupInScope(Set<RfNamedElement> found, Determinant asker, Set<IRfNamedElement> seenScopes, String name, boolean isEscaped,
            final boolean mightBeStatic, Set<Class<? extends IRfNamedElement>> restrictMembers, IRfElementFilter filter) {
        // Each scope is searched at most once per lookup.
        if (seenScopes.contains(this)) {
            return;
        }
        seenScopes.add(this);

        // Records whether anything had been found before this scope, which the stop check after
        // the search uses.
        boolean empty = found.isEmpty();
        // Base getLocalMember returns null, so only subclasses supply members.
        RfNamedElement myMember = getLocalMember(asker, restrictMembers, name, filter);
        IRfClassType base = null;
        // In a class type with no local match, parent classes are searched in order, and each one
        // is marked as seen so the enclosing-scope walk does not search it again.
        if (myMember == null && (this instanceof IRfClassType)) {
            base = (IRfClassType) this;
            // walk up the inheritance chain until a member is found or a scope repeats
            while (myMember == null && (base = base.getParentClass()) != null && !seenScopes.contains(base)) {
                seenScopes.add(base);
                myMember = base.getLocalMember(asker, restrictMembers, name, filter);
            }
        }
        if (myMember != null) {
            found.add(myMember);
            // An unescaped name stops at the first hit; an escaped name goes on only while exactly
            // one element has been found.
            if (!isEscaped && !found.isEmpty() || found.size() > 1) {
                return;
            }
        }
        // If this call found the first result, the search ends here instead of going on to
        // enclosing scopes.
        if (!found.isEmpty() && empty) {
            return;
        }

        RfNamedElement parentScope = getParentScope();
        // The search never enters the project and never leaves a predefined type.
        if (parentScope == null || parentScope instanceof RfProject || this instanceof RfPredefinedType) {
            return;
        }

        Determinant parentScopeDeterminant = asker;
        // Entering a package switches the search to the top determinant.
        if (parentScope instanceof RfPackage) {
            parentScopeDeterminant = RfPackage.TOP_DETERMINANT;
        }

        // From a nested class, the outer class is searched with EnclosingScopeElementFileter, so
        // only its types, fields, methods and events can match.
        if (this instanceof RfClassType && parentScope instanceof RfClassType) {
            // is a class member
            filter = new EnclosingScopeElementFileter(filter);
        }
        parentScope.lookupInScope(found, parentScopeDeterminant, seenScopes, name, isEscaped, mightBeStatic,
                restrictMembers, filter);
    }

    public RfNamedElement getParentScope() {
        // The call repeats on the duplicate, so a chain of RfExtendDuplicate parents is skipped up
        // to the first other element.
        if (parentScope instanceof RfExtendDuplicate) {
            return parentScope.getParentScope();
        } else {
            return parentScope;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends IRfScopeElement> E getEnclosingScope(Class<E> scopeType) {
        // Starts with this element, so an element of the requested type returns itself; null if no
        // ancestor matches.
        RfNamedElement ns = this;
        do {
            if (scopeType.isInstance(ns)) {
                return (E) ns;
            }
            ns = ns.getParentScope();
        } while (ns != null);
        return null;
    }

    @Override
    public IRfScopeElement getEnclosingScope(Set<?> allowedTypes) {
        // These defaults return null here, including the list-returning ones, so callers must
        // handle null.
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxCount) {
        return null;
    }
    
    @Override
    public IRfNamedElement getSignalWithPrefix(String prefix, int maxCount) {
    	return null;
    }

    @Override
    public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxCount) {
    	return null;
    }
    
    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int maxCount) {
        return null;
    }
    
    @Override
    public IRfPackageElement getPackageWithPrefix(String prefix, int maxCount) {
    	return null;
    }
    
    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxCount) {
        return null;
    }
    
    @Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int maxCount) {
    	return null;
    }
    
    @Override
    public IRfConfiguration getConfigurationWithPrefix(String prefix, int maxCount) {
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxCount) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int maxCount) {
    	return null;
    }

    public RfProject getProject4() {
        // Follows the raw parent chain, so the result is null when that chain ends at an element
        // that does not override this method.
        if (parentScope == null) {
            return null;
        }
        return parentScope.getProject4();
    }


    @Override
    public String getName() {
        return name;
    }


    @Override
	public String getLowerCaseName() {
    	// toLowerCase uses the default locale.
    	return name == null ? null : name.toLowerCase();
    }
    
    @Override
    public String getNameForNoDuplicateList() {
        return getName();
    }

    @Override
    public boolean isEscaped() {
        return escaped;
    }


    
    public RfDefElement getFirstDeclaration() {
        // Returns the first element in the list's current order, which is the sorted order only if
        // sorting happened after the last add or remove.
        return declarations == null || declarations.isEmpty()? null : declarations.get(0);
    }

    @Override
    public String getTooltipSignature(IRfScopeElement asker, ElementPath prefix, Hid context, boolean includeModules) {
        return null;
    }
    
    @Override
    public String getComment() {
        // Returns an empty string rather than null when there is no declaration or comment text.
        RfDefElement decl = getFirstDeclaration();
        if (decl == null)
            return "";
        String text = decl.getCommentText();
        if (text == null)
            return "";
        return text;
    }


    @Override
    public String getRawUntrimmedComment(String begLine) {
        // begLine goes to CommentBlock.toRawUntrimmedString; an empty string is returned when
        // there is no declaration or comment block.
        RfDefElement decl = getFirstDeclaration();
        if (decl == null)
            return "";
        CommentBlock comment = decl.getCommentBlock();
        if (comment == null)
            return "";
        return comment.toRawUntrimmedString(begLine);
    }

    public abstract String getScopeName();

    public abstract String getDuplicateMessage();

    @Override
    public boolean checkEquals(Object compared) {
        // Equal only to itself, by identity.
        if (compared == this)
            return true;
        return false;
    }


    @Override
    public boolean isPredefined() {
        return false;
    }

    
    @Override
    public Image testGetImage(String kind) {
        return null;
    }

    @Override
    public Collection<RfDefElement> getDeclarations() {
        // Returns the live list, which may be null.
        return declarations;
    }

    @Override
    public IResource getFileAdapter() {
        return null;
    }

    public void setEnclosingScope2(RfNamedElement scope) {
        // Sets only the child-to-parent link; the parent does not record the child here.
        this.parentScope = scope;
    }

    @Override
    public RfNamedElement getEnclosingScope() {
        return getParentScope();
    }

    public void addDeclaration(RfDefElement declaration) {
        // Links the declaration back to this element; the same declaration can be added twice.
        declaration.setNamedElement(this);
        if (declarations == null) {
            declarations = new ArrayList<RfDefElement>();
        }
        declarations.add(declaration);
        // Sorting is deferred until getSortedDeclarations.
        needsSort = true;
    }

    /**
     * Sorts the declarations by their natural order.
     */
    private void sortDeclarations() {
        if (declarations == null)
            return;
        // Uses the natural ordering of RfDefElement and does not reset needsSort, so after
        // prepareDeclarations a later getSortedDeclarations still sorts again if the flag was set.
        Collections.sort(declarations);
    }

    protected void prepareDeclarations() {
        sortDeclarations();
    }

    /**
     * Removes a declaration from this element and updates the list of decl.
     */
    protected void removeDeclaration(RfDefElement declaration) {
        // Null or missing inputs make this a no-op; the removed declaration keeps its link back to
        // this element.
        if (declarations == null || declarations.isEmpty() || declaration == null) {
            return;
        }
        // The flag is set even if the declaration was not in the list.
        needsSort = true;
        declarations.remove(declaration);
    }

    public List<RfDefElement> getSortedDeclarations() {
        // Sorts only when flagged and returns the live list, which getDeclarationList creates if
        // needed, so the result is never null.
        if (needsSort)
            sortDeclarations();
        needsSort = false;
        return getDeclarationList();
    }
    
    protected List<RfDefElement> getDeclarationList() {
        if(declarations == null) {
            declarations = new ArrayList<RfDefElement>();
        }
        return declarations;
    }

    @Override
    public boolean hasNoDefs(boolean pkgLevelOnly) {
        // pkgLevelOnly is not used here; the result depends only on whether declarations exist.
        return declarations == null || declarations.isEmpty();
    }

    @Override
    public int getLine() {
        return 0;
    }

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return null;
    }

    @Override
    public List<? extends IRfInstanceElement> getBindInstances(long bindTargetScopeId) {
        return null;
    }

    @Override
    public List<Hid> getHids(HidQualifier[] qualifiers, boolean includeDeclaredSignals) {
        return null;
    }

    @Override
    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean noImplicitClock,
            boolean getMethodCallsToo) {
        return null;
    }

    @Override
    public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
        return false;
    }

    @Override
    public IHidHolder getHidHolder() {
        return null;
    }

    @Override
    public String getNameForDiagram() {
        return getName();
    }

    public Collection<RfNamedElement> getChildMembers(Determinant asker, Set<Class<? extends IRfNamedElement>> restrictMembers) {
        // The child-member accessors return null here; pruneElements and pruneEmptyElements check
        // for null before using them.
        return null;
    }

    public Collection<RfNamedElement> getChildMembers() {
        return null;
    }

    public Collection<RfNamedElement> getNestedMembers() {
        return null;
    }

    public RfNamedElement getLocalMember(Determinant asker,
            Set<Class<? extends IRfNamedElement>> restrictMembers, String name, IRfElementFilter filter) {
        // Lookup hook: lookupInScope, elementPathMember and findInheritedDeclaration get their
        // matches only from subclass versions of this method.
        return null;
    }

    @Override
    public final void getElementsWithPrefix(Collection<IRfNamedElement> toFill, String prefix, int maxCount,
			int levels, boolean includeAllMembers,
			AccessModifier accessModifier, IRfElementFilter filter) {
		// Final; every call only logs an error.
		DVTLogger.INSTANCE.logError("Unused API");
	}

	public final void collectElements(Collection<IRfNamedElement> toFill,
			Determinant asker,
            String prefix, int maxCount, int levels,
            boolean includeAllMembers,
            AccessModifier accessModifier, IRfElementFilter filter) {
        try {
            // The identity set guards against visiting a scope twice, and the wrapper suppresses
            // duplicate results in toFill.
            Set<IRfNamedElement> done = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
            // filter must be non-null, because collectVisibleMembers asserts it; kind is passed as
            // null.
            collectVisibleMembers(done,
                    NoDuplicatesCollectionWrapper.wrap(toFill),
                    asker, null,
                    prefix, maxCount, levels, includeAllMembers, accessModifier, filter);
        } catch (MaxSizeReachedException e) {
            // no problem
        }
    }
    
    @Override
    public final <T extends IRfNamedElement> void getLocalMembers(Collection<T> toFill, Class<T> kind, String prefix, List<String> exportedNames, int maxCount, boolean sort, AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException {
    	DVTLogger.INSTANCE.logError("Unused API");
    }

    public <T extends IRfNamedElement> void collectMembersOfType(Collection<T> toFill, Determinant asker,
            Class<T> kind, String prefix, int maxCount, boolean sort, IRfElementFilter filter)
                    throws MaxSizeReachedException {
    }
    
    /**
     * Collects the members visible from this scope that match the prefix: the local members, the members of the
     * base class and, for more than three levels, the members of the enclosing scopes.
     * 
     * @param done
     * @param toFill
     * @param asker
     * @param kind
     * @param prefix
     * @param maxCount
     * @param levels
     * @param sort
     * @param accessModifier
     * @param filter
     * @throws MaxSizeReachedException
     */
    protected <T extends IRfNamedElement> void collectVisibleMembers(Set<IRfNamedElement> done, Collection<T> toFill,
            Determinant asker, Class<T> kind, String prefix, int maxCount, int levels, boolean sort,
            AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException {
        // Fails with an Assert exception if filter is null.
        Assert.isNotNull(filter);

        // Each scope is visited once, which also ends inheritance or parent cycles.
        if(done.contains(this)) {
            return;
        }
        done.add(this);

        collectMembersOfType(toFill, asker, kind, prefix, maxCount, sort, filter);
        done.add(this);
        
        // avoid these checks if all my local elements fill the collection
        if(levels == 1) {
            return;
        }

        if (this instanceof RfClassType) {
            IRfClassType base = ((RfClassType) this).getParentClass();
            // a class does not contain the private members of the parent
            accessModifier = accessModifier == AccessModifier.SHOW_PRIVATE ? AccessModifier.SHOW_PROTECTED
                    : accessModifier;
            if (base != null) {
                final RfNamedElement ns = (RfNamedElement) base;
                // The base is visited with levels 2, so its own bases are collected too, but not
                // its enclosing scopes.
                ns.collectVisibleMembers(done, toFill, asker, null, prefix, maxCount,
                        2, sort, accessModifier, filter);
            }
        }
        
        // do not overpass the level of a class; going outside the class is no longer "visible"
        if(levels == 2) {
            return;
        }
        
        // With levels 1 only local members are collected; with 2 or 3, local and inherited
        // members; above 3 the walk goes on into enclosing scopes with the same levels value.
        if(levels > 3) {
            RfNamedElement p = this.getParentScope();

            // Same stop rules as lookupInScope: never into the project and never out of a
            // predefined type.
            if (p == null || p instanceof RfProject || this instanceof RfPredefinedType) {
                return;
            }

            // Members of an outer class pass through EnclosingScopeElementFileter, as in
            // lookupInScope.
            if (this instanceof RfClassType && p instanceof RfClassType) {
                // is a class member
                filter = new EnclosingScopeElementFileter(filter);
            }

            p.collectVisibleMembers(done, toFill, asker, kind, prefix, maxCount, levels, sort,
                    accessModifier, filter);
        }
    }

    

    @Override
    public boolean hasLocalMembers() {
        return false;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String prefix,
            Set<Class<? extends IRfNamedElement>> kinds,
            IRfNamedElement originalScope,
            Set<IRfNamedElement> member2owner,
            List<String> overloadedFunctionNames,
            boolean mightBeStatic, boolean forVisibility, boolean mightBeEscaped,
            boolean checkLibLevel) {
        return null;
    }

    @Override
    public Class<? extends IRfNamedElement> getCustomClass() {
        // Returns the runtime class of the element.
        return getClass();
    }

    @Override
    public LibraryPackageScope getLibPkgScope() {
        return null;
    }

    @Override
    public boolean isDirtyElement() {
        return false;
    }

    @Override
    public final Collection<? extends IRfNamedElement> getMembers(boolean includeLocal, boolean sort) {
        // This final method and the next two only log an error and return null.
        DVTLogger.INSTANCE.logError("Unused API");
        return null;
    }

    @Override
    @Deprecated
    public final IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String targetName,
    		IRfNamedElement scope) {
        DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}
    
    @Override
    public final IRfNamedElement getMember(String name,
            Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement asker,
            boolean overpassPackageFromLevels, boolean mustMatchCase, boolean checkLibLevel, boolean mightBeStatic,
            boolean makeTemplateSpecific) {
        DVTLogger.INSTANCE.logError("Unused API");
		return null;
    }

    @Override
    public String printScope() {
        // Produces only the ancestors' names, each followed by '.'.
        StringBuilder b = new StringBuilder();
        appendScopePath(b, false);
        return b.toString();
    }

    public void appendScopePath(StringBuilder b, boolean appendThis) {
        RfNamedElement parentElement = getParentScope();
        // The ancestor directly under the project is left out: for c in struct s in package p
        // under the project, printScope gives "s." and getFullNameLabel gives "s.c".
        if (parentElement instanceof RfProject) {
            return;
        } else if (parentElement != null) {
            parentElement.appendScopePath(b, true);
        }
        // Ancestors with a null or empty name add nothing.
        if (appendThis && name != null && !name.isEmpty()) {
            b.append(name).append('.');
        }
    }

    @Override
    public String getFullNameLabel() {
        return printScope() + getName();
    }

    @Override
	public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the declarations list and the
        // parent with the original.
        return super.clone();
    }

    public void setDeterminant(Determinant determinant) {
        this.determinant = determinant;
    }
    
    public Determinant getDeterminant() {
        // A missing determinant means the top determinant.
        return determinant == null ? RfPackage.TOP_DETERMINANT : determinant;
    }

    @Override
    public boolean hasReferenceToIdentifierName(String name) {
        return false;
    }

    @Override
    public String getKindName() {
        return RfKind.of(this).getName();
    }

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public RfProject getRfProject() {
		return getProject4();
	}

    @Override
	public String elementPathName() {
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String prefix,
			boolean isEscaped, boolean mightBeStatic, boolean forVisibility,
			boolean canCallClass, IRfNamedElement constructGenericOwnerHolder,  Set<Class<? extends IRfNamedElement>> allowedTypes,
			IRfNamedElement askerEntity, ParserPath partialPath, int tokenOffset) {
		// Most parameters are not used: the search is a local lookup with the top determinant and
		// no filter.
		return getLocalMember(RfPackage.TOP_DETERMINANT, allowedTypes, prefix, null);
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	public String getPlainName() {
		return getName();
	}


	@Override
	public boolean isAnonymous(){
		// Requires a non-null name.
		if(name.startsWith(ANONYMOUS_PREFIX) && name.endsWith(ANONYMOUS_SUFFIX)){
			return true;
		}
		return false;
	}

	@Override
    public String getKey() {
        // The map key is the plain name, which here is the name.
        return getPlainName();
    }

    @Override
    public IRfDefElement getDeclaration() {
        return getFirstDeclaration();
    }
	
    // hook for subclasses; does nothing by default
    protected void onAttached(Determinant ppd, RfNamedElement parentMember) {
    }
    
    /**
     * Depth-first: children of containers and extend duplicates are pruned before the parent is
     * checked, and removal goes through the iterator, so the collection must support remove.
     */
    protected void pruneEmptyElements(Iterator<? extends RfNamedElement> findEntryIt, ParserPath parserPath, RfProject p) {
    	while(findEntryIt.hasNext()) {
    		RfNamedElement e = findEntryIt.next();
    		
    		if(e instanceof RfMembersContainer) {
    			Collection<RfNamedElement> l = e.getChildMembers();
    			if(l != null && !l.isEmpty()) {
    				pruneEmptyElements(l.iterator(), parserPath, p);
    			}
    		}
    		if(e instanceof RfExtendDuplicate) {
    			Collection<RfNamedElement> l = e.getChildMembers();
    			if(l != null && !l.isEmpty()) {
    				pruneEmptyElements(l.iterator(), parserPath, p);
    			}
    			// An extend duplicate is removed only when its child collection exists and is
    			// empty after pruning; its own declarations are not checked.
    			if(l != null && l.isEmpty()) {
    				findEntryIt.remove();
    			}
    		} else if (!e.isPredefined() && e.hasNoDefs(false)) {
    			findEntryIt.remove();
    		}
    	}
    }


	protected void pruneElements(ParserPath parserPath, RfProject p) {
		// Starts pruning at this element's direct children; nothing happens if there are none.
		final Collection<RfNamedElement> e = getChildMembers();
		if(e == null || e.isEmpty()) {
			return;
		}
    	Iterator<? extends RfNamedElement> it =e.iterator();
		pruneEmptyElements(it, parserPath, p);
	}

	protected boolean isConflicting(RfNamedElement tested, RfNamedElement setValue) {
		// Default: no element conflicts with another.
		return false;
	}
    
    @Override
    public String toString() {
        return getName() + " : " + super.toString();
    }
    
    public String getEntryName() {
    	// "main" unless the first declaration is exported, in which case that declaration's
    	// normalized name is used.
    	RfDefElement decl = getFirstDeclaration();
    	String mainName = "main";
		if(decl != null) {
			if(decl.isExported()) {
				mainName = decl.getNormalizedName();
			}
		}
		return mainName;
	}
    
    public RfDefElement findInheritedDeclaration() {
        String name = getName();
        // Starts at the nearest enclosing RfStruct, which may be this element, and searches only
        // the parent classes above it.
        IRfClassType scope = getEnclosingScope(RfStruct.class);
        while(scope != null) {
            scope = scope.getParentClass();
            if(scope != null) {
                // Matches only an element of exactly this runtime class and name, using the raw
                // determinant field, which may be null.
                RfNamedElement parentElement = scope.getLocalMember(determinant,
                        Collections.<Class<? extends IRfNamedElement>>singleton(getClass()), name, null);
                if(parentElement != null) {
                    // The nearest parent class with a match wins, and its first declaration is
                    // returned.
                    return parentElement.getFirstDeclaration();
                }
            }
        }
        
        return null;
    }
}
