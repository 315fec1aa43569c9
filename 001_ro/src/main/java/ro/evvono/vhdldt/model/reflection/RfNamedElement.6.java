package ro.evvono.vhdldt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTArrayList;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;

/**
 * Base of the VHDL reflection model. A named element owns its members in a case-insensitive map,
 * records use and library clauses, and links to its enclosing scope. Fields marked transient are
 * either rebuilt after restore or recomputed on demand.
 */
public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
    
    private static final Set<Class<? extends IRfNamedElement>> memberClasses;
    
    private String fName;
    
    private String fLowerCaseName;
    
    /**
     * Definitions associated with this element
     */
    private transient ListContainer<RfDefElement> defs;
    
    private transient RfNamedElement enclosingScope;

    private transient IRfNamedElement associatedType;

    protected InsensitiveLinkedMap<RfNamedElement> fMembers;
    
    protected transient Map<String, IRfNamedElement> fTransientResolvedGenericMap;
    
    /**
     * Wildcard use clauses
     */
    protected List<ImportInfo> fWildcardUses;
    
    /**
     * Explicit use clauses
     */
    protected List<ImportInfo> fExplicitUses;

    /**
     * Library clauses
     */
    protected List<ImportInfo> fLibraryClauses;
    
    protected transient RfHidHolder fHidHolder;
    
    private transient Map<String,List<RfEnum>> enumsByName;
    
    private Set<String> fConfigNames;
    
    private transient List<RfNamedElement> cachedMembers; 
    private transient List<RfNamedElement> cachedLocalMembers;
    private transient List<RfNamedElement> cachedAllMembers;
    
    private transient List<RfVariable> arguments;
    
    private transient List<RfVariable> cachedSignals;
    
    private VhdlCompileInfo compileInfo;


    @Override
    public void deepClean(){
	// The project keeps its name after cleaning. Every other element drops it, so toString returns
	// null from then on.
	if (! (this instanceof RfProject)) {
	    fName = null;
	}
	
	if (defs != null) {
	    OptimizedUtils.deepCleanContainer(defs);
	}
	defs = null;
	
	compileInfo = null;
	
	if (fHidHolder != null) {
	    fHidHolder.deepClean();
	}
	fHidHolder = null;
	
	enclosingScope = null;
	
	if (fMembers != null) {
	    fMembers.deepClean();
	}
	fMembers = null;
	
	// The config names are cleared through the setter, and the field is then also nulled directly
	// below.
	setConfigNames(null);
	
	if (fWildcardUses != null) {
	    fWildcardUses.clear();
	}
	if (fExplicitUses != null) {
	    fExplicitUses.clear();
	}
	if (fLibraryClauses != null) {
	    fLibraryClauses.clear();
	}
	
	arguments = null;
	cachedSignals = null;
	cachedMembers = null;
	cachedLocalMembers = null;
	cachedAllMembers = null;
	fConfigNames = null;
	
	// transient
	fTransientResolvedGenericMap = null;
	enumsByName = null;
	associatedType = null;
    }


    @SuppressWarnings("unchecked")
    @Override
    public IRfNamedElement semanticGetMember(String memberName, IHid personalTracker, ParserPath path, IRfNamedElement fileElement, IRfNamedElement returnIfNotFound,
	    boolean ignoreImplicitlyUsed, boolean reportNoMemberError, boolean isJsonRequest) {
	
	// An identity set treats two distinct elements as different even if equals says otherwise, so
	// the cycle check is by instance.
	Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
	return semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed,
		reportNoMemberError, personalTracker);
    }

    
    @SuppressWarnings("unchecked")
    protected IRfNamedElement semanticGetMember(Set<IRfNamedElement> visited, boolean isJsonRequest, String memberName,
	    boolean ignoreImplicitlyUsed, boolean reportNoMemberError, IHid personalTracker) {
	
	// This guards against cycles through use clauses and enclosing scopes. An element already
	// searched yields null instead of recursing forever.
	if(visited.contains(this)) {
	    return null;
	}
	
	IRfNamedElement member = semanticGetLocalMember(memberName, personalTracker, null, null, visited, null,
		ignoreImplicitlyUsed, reportNoMemberError, isJsonRequest);
	if (member != null) {
	    return member;
	}
	
	// check use clauses
	member = semanticGetMemberInUseClauses(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
	
	if (member != null) {
	    return member;
	}
	
	// A context's search stops after its own members and use clauses. Its enclosing scope is never
	// consulted.
	if(this instanceof RfContext) {
	    return member;
	}
	
	
	// search enclosing scope
	RfNamedElement enclosingScope = this.getEnclosingScope();
	// This applies only to a top-level configuration rule, one whose scope is neither a rule nor a
	// configuration. It resolves against its library, then the library's implicit std.standard use
	// clause.
	if(this instanceof RfConfigurationRule && !(enclosingScope instanceof RfConfigurationRule) && !(enclosingScope instanceof RfConfiguration)) {
	    // a top rule of a configuration is searched in its library, not in the enclosing scope
	    RfLibrary library = this.getEnclosingLibrary();
	    if(library != null && ignoreImplicitlyUsed) {
		member =  library.semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
		
		if(member == null) {
		    member =  library.semanticGetMemberInSTDStandardUseClause(memberName);
		}
	    }
	} else  if (ignoreImplicitlyUsed && enclosingScope != null) {
	    member = enclosingScope.semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
	}
	
	return member;
    }


    @SuppressWarnings("unchecked")
    @Override
    public IRfNamedElement semanticGetLocalMember(String memberName, IHid personalTracker, ParserPath path, IRfNamedElement fileElement, Set<IRfNamedElement> visited,
	    List<String> typeHierarchyNames, boolean ignoreImplicitlyUsed, boolean reportNoMemberError, boolean isJsonRequest) {
	
	// A null visited set skips cycle tracking entirely. When a set is given, this element is
	// marked before any lookup.
	if (visited != null) {
	    if(visited.contains(this)) {
		return null;
	    }
	    visited.add(this);
	}
	
	// A component-type occurrence in the tracker narrows the search to components. Every other
	// lookup uses the general member kinds.
	Set<Class<? extends IRfNamedElement>> kinds = (personalTracker != null && personalTracker.hasOccurrence(HidQualifierCache.COMPONENT_TYPE)) ?
		Collections.<Class<? extends IRfNamedElement>>singleton(RfComponent.class) : 
		    DVTRfUtils.MEMBERS_OTHERS;
		
		
		return getLocalMember(kinds, memberName, null);
    }
    
    

    /**
     * Wildcard uses are searched before explicit uses, and the first hit wins.
     * getMemberInUseClauses uses the opposite order.
     */
    public IRfNamedElement semanticGetMemberInUseClauses(Set<IRfNamedElement> visited, boolean isJsonRequest, String memberName, boolean ignoreImplicitlyUsed,
	    boolean reportNoMemberError, IHid personalTracker) {
	
	IRfNamedElement member = null;
	
	// use all use and library packages from wildcards
	List<ImportInfo> wildcardUses = getWildcardUse();
	if (wildcardUses != null) {
	    for (ImportInfo wildcardUse : wildcardUses) {
		IRfNamedElement element = wildcardUse.getElement();
		    
		if(element instanceof RfNamedElement) {
		    
		    RfNamedElement local = ((RfNamedElement) element).getLocalMember(DVTRfUtils.MEMBERS_OTHERS, memberName, null);
		    
		    if(local != null) {
			member = local;
			break;
		    }
		}else if(element instanceof IRfLibraryElement) {
		    // A wildcard import of a library, as in "use lib.all", finds design units rather than
		    // package members. Mode 9 is passed through as given.
		    IRfDesignElement design = ((IRfLibraryElement) element).getDesignWithPrefix(memberName, 9);
		    
		    if(design != null) {
			member = design;
			break;
		    }
		}
	    }
	    
	    if(member != null) {
		return member;
	    }
	}
	    
	// search explicitly used packages
	List<ImportInfo> explicitUses = getExplicitUse();
	if (explicitUses != null) {
	    for (ImportInfo explicitUse : explicitUses) {
		IRfNamedElement element = explicitUse.getElement();

		if( element instanceof RfContext) {
		    member = ((RfContext) element).semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
		    
		    if(member != null) {
			break;
		    }
		}else if(element instanceof RfNamedElement){
		    
		    // check if the imported element is the searched one
		    if(DVTStringUtil.matchesWithFlags(element.getName(), memberName, 9)
			    && DVTRfUtils.MEMBERS_OTHERS.contains(element.getClass())){
			
			member = element;
			break;
		    }
		    
		    // Importing a type also makes its enumeration literals visible. They are looked up in
		    // the type's scope and filtered by the type name.
		    if(element instanceof RfType) {
		        // if type, search for its enum literals
		        RfNamedElement typeEnclosingScope = ((RfType) element).getEnclosingScope();
		        
			member = typeEnclosingScope.getVisibleMemberInScope(memberName, Collections.singleton(RfEnum.class), null, visited, Collections.singletonList(element.getName()), ignoreImplicitlyUsed, reportNoMemberError, true, false);
			
			if(member != null) {
			    break;
			}
		    }
		}
	    }
	}
	
	return member;
    }


    
    /**
     * Only names that resolve to a local configuration are returned. Unresolved names are silently
     * skipped. Null or empty config names give an empty list, never null.
     */
    public List<RfConfiguration> getLocalConfigurations(){
	Set<String> configNames = getConfigNames();
	
	if (configNames == null || configNames.isEmpty()) {
	    return Collections.emptyList();
	}
	
	List<RfConfiguration> result = new ArrayList<RfConfiguration>(configNames.size());
	
	for (String configName : configNames) {
	    RfConfiguration configuration = getLocalMember(RfConfiguration.class, configName);
	    
	    if (configuration != null) {
		result.add(configuration);
	    }
	}
	return result;
    }
    
    @Override
    public String toString() {
	return getName();
    }


    /**
     * This delegates up the scope chain. The top element, with no enclosing scope, returns null
     * instead of an empty list.
     */
    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int mode) {
	RfNamedElement scope = getEnclosingScope();
	
	if (scope == null) {
	    return null;
	}
	
	return scope.getDesignsWithPrefix(prefix, mode);
    }


    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int mode) {
	RfNamedElement scope = getEnclosingScope();
	
	if (scope == null) {
	    return null;
	}
	
	return scope.getDesignWithPrefix(prefix, mode);
    }


    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int mode) {
	return getTypesWithPrefix(prefix, mode, true);
    }


    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int mode) {
	return getTypeWithPrefix(prefix, mode, true);
    }
    
    
    /**
     * This returns false both when no holder exists and when the holder is empty.
     */
    public boolean hasHidObjects() {
        if(fHidHolder == null || fHidHolder.isHidObjectsEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * will return null if no HID has been attached to the object!
     */
    @Override
    public RfHidHolder getHidHolder() {
	    return fHidHolder;
    }
    
    /**
     * Creates the HID holder on first use and returns it.
     */
    public RfHidHolder getOrCreateHidHolder(){
	if(fHidHolder == null) {
	    fHidHolder = new RfHidHolder(this);
	}
	
	return fHidHolder;
    }
    
    public void setHidHolder(RfHidHolder hidHolder){
	this.fHidHolder = hidHolder;
    }

    public void clearOnlyHidOperators() {
	if(fHidHolder != null){
	    fHidHolder.clearOnlyHidOperators();
	}
    }
    
    @Override
    public List<IRfInstanceElement> getBindInstances(long deconUpperBound) {
        return null;
    }

    
    /**
     * Plain Java serialization writes nothing here, and only a persistence stream saves the state.
     * The field order must match readObject exactly.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
	if (!(out instanceof PersistenceOutputStream)) {
	    // do nothing if we are not using persistence
	    return;
	}
	PersistenceBase persistence = ((PersistenceOutputStream) out).getPersistence();

	if (persistence.isSaveCancelled()) {
	    throw new PersistenceCancelException();
	}

	out.writeObject(fName);
	out.writeObject(fLowerCaseName);

	out.writeObject(fWildcardUses);

	out.writeObject(fExplicitUses);

	out.writeObject(fLibraryClauses);

	out.writeObject(fMembers);

	out.writeObject(enumsByName);
	
	// The value comes through the getter, so a subclass may supply the set written.
	out.writeObject(getConfigNames());
	
	out.writeObject(compileInfo);
	
	out.writeObject(defs);
    }

    @SuppressWarnings({ "unchecked" })
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	// Restoring from a non-persistence stream leaves every field at its default, including name
	// and members.
	if (!(in instanceof PersistenceInputStream)) {
	    // do nothing if we are not using persistence
	    return;
	}
	PersistenceBase persistence = ((PersistenceInputStream) in).getPersistence();
	// The benchmark is started here but ended only on success. A cancel or read failure leaves it
	// open.
	persistence.getBenchmark(((PersistenceInputStream) in).getModeWrapper()).begin(this);

	if (persistence.isRestoreCancelled()) {
	    throw new PersistenceCancelException();
	}

	fName = (String) in.readObject();

	fLowerCaseName = (String) in.readObject();

	fWildcardUses = (List<ImportInfo>) in.readObject();

	fExplicitUses = (List<ImportInfo>) in.readObject();
	
	fLibraryClauses = (List<ImportInfo>) in.readObject();

	fMembers = (InsensitiveLinkedMap<RfNamedElement>) in.readObject();

	// The cast to HashMap requires that the persisted enumsByName was a HashMap or null.
	enumsByName = (HashMap<String,List<RfEnum>>) in.readObject();
	
	setConfigNames((Set<String>) in.readObject());
	
	compileInfo = (VhdlCompileInfo) in.readObject();

	defs = (ListContainer<RfDefElement>) in.readObject();
	
	// make the reverse connection from defs to me
	if (defs != null) {
	    for (RfDefElement def : defs) {
		
		if (def == null) {
		    // just in case, do not throw exceptions
		    DVTLogger.INSTANCE.logInfo("[RESTORE] NULL def in " + RfElementPath.path(this).toNiceString());
		} else {
		    def.addNamedElement(this);
		}
	    }
	}
	
	persistence.getBenchmark(((PersistenceInputStream) in).getModeWrapper()).end(this);
    }
    

    public boolean isImplicit(){
    	// This holds only for entities and libraries declared by an implicit definition.
    	return ( ((this instanceof RfEntity) || (this instanceof RfLibrary)) && getDeclaration() instanceof RfImplicitDef);
    }
    
    public int getMemberSelect() {
	return -1;
    }

    
    /**
     * Once cached, the map is returned as is, even on later calls with cache false. It is never
     * invalidated except by deepClean.
     */
    public Map<String, IRfNamedElement> getResolvedGenericMap(boolean cache) {

	if (fTransientResolvedGenericMap != null) {
	    return fTransientResolvedGenericMap;
	}
	Map<String, IRfNamedElement> map = new OptimizedLinkedHashMap<>();

	internalGetResolvedGenericMap(map);

	if (cache) {
	    fTransientResolvedGenericMap = map;
	}
	return map;
    }

    /**
     * Package instances from wildcard uses are applied first, then those from explicit uses, then
     * the whole chain of enclosing scopes outward. Each call adds to the same map.
     */
    protected void internalGetResolvedGenericMap(Map<String, IRfNamedElement> map) {
        List<ImportInfo> wildcardUses = getWildcardUse();
        if (wildcardUses != null) {
            for (ImportInfo wildcardUse : wildcardUses) {
                RfAlias pkgInstance = wildcardUse.getPackageInstance();
                if (pkgInstance != null) {
                    pkgInstance.internalGetLocalResolvedGenericMap(map);
                }
            }
        }

        // search explicitly used packages
        List<ImportInfo> explicitUses = getExplicitUse();
        if (explicitUses != null) {
            for (ImportInfo explicitUse : explicitUses) {
                RfAlias pkgInstance = explicitUse.getPackageInstance();
                if (pkgInstance != null) {
                    pkgInstance.internalGetLocalResolvedGenericMap(map);
                }
            }
        }
        
        // continue in the enclosing scope
        RfNamedElement myEnclosingScope = getEnclosingScope();
        if(myEnclosingScope != null) {
            myEnclosingScope.internalGetResolvedGenericMap(map);
	}
    }


    public static  Map<String, IRfNamedElement> updateGenericMap(IRfNamedElement pkg, Map<String, IRfNamedElement> currentMap, boolean cache) {
	
	if(!(pkg instanceof RfNamedElement)){
	    // no need to update
	    return currentMap;
	}
	
	Map<String, IRfNamedElement> myGenericMap = ((RfNamedElement)pkg).getResolvedGenericMap(cache);

	Map<String, IRfNamedElement> result;
	
	// Only the first non-empty map is kept. A map already holding entries is returned unchanged,
	// and the package's map is ignored.
	if(currentMap == null || currentMap.isEmpty()) {
	    result = myGenericMap;
	}else {
	    return currentMap; // we only get ONE genericMap
	}

	return result;
    }
    

    /**
     * This is a pre-order walk with an optional post-visit. A false from preVisit, visit or
     * postVisit stops the whole traversal and propagates false. Visitor exceptions are wrapped.
     */
    public boolean visitNamedElements(RfProject project, IRfNamedElementVisitor visitor) {

	try {
	    if (visitor instanceof IRfNamedElementVisitor2) {
		if (!((IRfNamedElementVisitor2) visitor).preVisit(this)) {
		    return false;
		}
	    }

	    if (!visitor.visit(this)) {
		return false;
	    }
	} catch (Exception e) {
	    throw new RfNamedElementVisitorException(e);
	}

	Collection<? extends RfNamedElement> myMembers = getMembers();

	// Members are visited only after this element's own visit succeeds. A false from any child
	// aborts before postVisit.
	if (myMembers != null && !visitNamedElement(project, visitor, myMembers)) {
	    return false;
	}

	try {
	    if (visitor instanceof IRfNamedElementVisitor2) {
		if (!((IRfNamedElementVisitor2) visitor).postVisit(this)) {
		    return false;
		}
	    }
	} catch (Exception e) {
	    throw new RfNamedElementVisitorException(e);
	}

	return true;
    }

    public void accept(RfProject project, IRfNamedElementVisitor visitor) {
	visitNamedElements(project, visitor);
    }

    
    protected boolean visitNamedElement(RfProject project,  IRfNamedElementVisitor visitor, Collection<? extends RfNamedElement> elements) {
	if (elements == null || elements.isEmpty()) {
	    return true;
	}
	for (RfNamedElement elem : elements) {
	    if (!elem.visitNamedElements(project, visitor)) {
		return false;
	    }
	}

	return true;
    }
    
    protected boolean visitNamedElement(RfProject project, IRfNamedElementVisitor visitor,
	    DVTArrayList<? extends RfNamedElement> elements) {
	
	if (elements == null || elements.isEmpty()) {
	    return true;
	}
	
	for (RfNamedElement elem : elements.values()) {
	    if (!elem.visitNamedElements(project, visitor)) {
		return false;
	    }
	}

	return true;
    }
    
    
    /**
     * Members are given a new scope with the restore flag set to true. Elements without members
     * are a no-op.
     */
    public void setEnclosingScopeOfChildrenForRestore(IRfNamedElement newEnclosingScope) {
	Collection<? extends RfNamedElement> members = getMembers();
	
	if (members == null) {
	    return;
	}
	
	for (RfNamedElement member : members) {
	    member.setEnclosingScope(newEnclosingScope, true);
	}
    }
    
    
    @Override
    public IRfNamedElement getVisibleMemberInScope(String memberName, Set<Class<? extends IRfNamedElement>> rfClasses, IRfNamedElement expectedMember, Set<IRfNamedElement> searchedScopes,
	    			List<String> path, boolean searchInAllTree, boolean strictArch, boolean strictConf, boolean lookForCaseInsensitiveMember) {
	
	if(fMembers == null) {
	    return null;
	}
	
	String enumType = null;
        // A single-entry path is read as an enumeration type name, so literals of other enum types
        // with the same name are rejected.
        if (path!= null && path.size() == 1) {
            enumType = path.get(0);
        }
	
	RfNamedElement member = fMembers.get(memberName);
	
	
	// A duplicate entry holds several same-named members. The chosen one comes from the duplicate
	// and is not checked against the filters below.
	if(member instanceof RfDuplicate) {
	    
	    return ((RfDuplicate) member).getLastMember(rfClasses, enumType);
	    
	}else if(member != null && (rfClasses == null || rfClasses.contains(member.getClass())) &&
		(enumType == null || !(member instanceof RfEnum) || ((RfEnum)member).getParentEnumTypeName().equals(enumType)) ) {
	    return member;
	}
	
	return null;
    }
    
    @Override
    public Class<? extends RfNamedElement> getCustomClass() {
        return (Class<? extends RfNamedElement>) getClass();
    }
    
    
    @Override
    public IRfNamedElement getMember(String memberName, Set<Class<? extends IRfNamedElement>> rfClasses, IRfNamedElement expectedMember,
	    boolean searchInEnclosingScopes, boolean searchInAllTree, boolean searchInAllUses, boolean strictArch, boolean strictConf) {
	
	// Both the searchInAllUses and strictConf arguments are dropped by this overload.
	Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
	
	return getMember(visited, memberName, null, searchInEnclosingScopes, searchInAllTree, strictArch, rfClasses, expectedMember);
    }

    protected IRfNamedElement getMemberInUseClauses(Set<IRfNamedElement> visited, String memberName, List<String> path, boolean searchInEnclosingScopes, boolean searchInAllTree,
	    boolean searchInAllUses, Set<Class<? extends IRfNamedElement>> rfClasses, IRfNamedElement expectedMember) {
	
	IRfNamedElement member = null;
	
	// search explicitly used packages
	List<ImportInfo> explicitUses = getExplicitUse();
	// Explicit uses come before wildcards here, and the first qualifying match returns at once.
	if (explicitUses != null) {
	    for (ImportInfo explicitUse : explicitUses) {
		IRfNamedElement element = explicitUse.getElement();
		
		if( element instanceof RfContext) {
		    member = ((RfContext) element).getMember(visited, memberName, path, searchInEnclosingScopes, searchInAllTree, searchInAllUses, rfClasses, expectedMember);
		    if(member != null) {
			return member;
		    }
		}
		
		// The expected member is skipped as a direct match so that the lookup can find another
		// element with the same name.
		if(element == expectedMember) {
		    continue;
		}
		
		if(element != null && (rfClasses == null || rfClasses.contains(element.getClass()))) {
		    
		    // check if the imported element is the searched one
		    if(element instanceof RfNamedElement && memberName.equalsIgnoreCase(element.getName())){
			return element;
		    }
		    
		    if(element instanceof RfType) {
		        // if type, search for its enum literals
		        RfNamedElement typeEnclosingScope = ((RfType) element).getEnclosingScope();
		        
			member = typeEnclosingScope.getVisibleMemberInScope(memberName, Collections.singleton(RfEnum.class), null, visited, Collections.singletonList(element.getName()), searchInEnclosingScopes, searchInAllTree, true, false);
			
			if(member != null) {
			    return member;
			}
		    }
		} 
	    }
	}
	
	List<ImportInfo> wildcardUses = getWildcardUse();

	// use all use and library packages from wildcards
	if (wildcardUses != null) {
	    for (ImportInfo wildcardUse : wildcardUses) {
		IRfNamedElement element = wildcardUse.getElement();
		
		if(element != null) {
		    member = element.getVisibleMemberInScope(memberName, rfClasses, expectedMember, visited, path, searchInEnclosingScopes, searchInAllTree, searchInAllUses, false);
		}
		
		// The loop keeps going past a hit equal to expectedMember. If that is the last result, it
		// is still returned.
		if(member != null && member != expectedMember) {
		    break;
		}
	    }
	    
	}
	
	return member;
    }
}
