package ro.evvono.vhdldt.model.reflection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;

public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

	private static final Set<Class<? extends IRfNamedElement>> MEMBER_CLASSES;

	/** Not serialized. */
	private transient RfNamedElement enclosingScope;

	/** Locally declared members, keyed by their key. */
	protected InsensitiveLinkedMap<RfNamedElement> fMembers;

	/**
	 * The names of the configurations defined into this element.
	 */
	private Set<String> fConfigNames;


	/**
	 * Stores the member first and then points its enclosing scope at this element;
	 * internalAddMember alone leaves the member's back-reference unset.
	 */
	protected void addMember(RfNamedElement member) {
		internalAddMember(member);
		member.setEnclosingScope(this, false);
	}

	/**
	 * Stores member under its key, creating the map on first use. The key lookup goes through
	 * InsensitiveLinkedMap, so keys differing only by case meet the same entry; hasSameKey then
	 * compares with equals.
	 */
	protected void internalAddMember(RfNamedElement member) {
		RfNamedElement m = null;
		String key = member.getKey();

		if (fMembers == null) {
			fMembers = new InsensitiveLinkedMap<RfNamedElement>();
		}
		else {
			m = fMembers.get(key);
		}

		// Configuration keys are recorded both on this scope and on the enclosing library, so the
		// library's set lists configurations from all of its members. This happens before the
		// duplicate check, so a repeated configuration key is still added to both sets, and the
		// sets ignore the repeat.
		if (member instanceof RfConfiguration) {
			Set<String> configs = getConfigNames();
			if (configs == null) {
				configs = new LinkedHashSet<String>();
			}
			configs.add(key);
			setConfigNames(configs);

			RfLibrary library = getEnclosingLibrary();
			if (library != null) {
				configs = library.getConfigNames();
				if (configs == null) {
					configs = new LinkedHashSet<String>();
				}
				configs.add(key);
				library.setConfigNames(configs);
			}
		}

		// A name seen once is stored directly; the second arrival wraps both the old and the new
		// element in an RfDuplicate under the same key, and every later arrival is appended to
		// that RfDuplicate. Lookups then pick among its members by class and position.
		if (m instanceof RfDuplicate) {
			m.addMember(member);
		}
		else if (hasSameKey(m, member)) {
			RfDuplicate duplicate = new RfDuplicate(key);
			// The duplicate shares this scope's set object rather than a copy, so later
			// configuration names added here are also seen through the duplicate.
			duplicate.setConfigNames(getConfigNames());
			duplicate.setEnclosingScope(this, false);
			duplicate.addMember(m);
			duplicate.addMember(member);
			fMembers.put(key, duplicate);
		}
		else {
			fMembers.put(key, member);
		}
	}


	/**
	 * True only when an existing element is present and its key equals the new member's key
	 * exactly.
	 */
	private boolean hasSameKey(RfNamedElement mi, RfNamedElement member) {
		if (mi != null && mi.getKey().equals(member.getKey())) {
			return true;
		}
		else {
			return false;
		}
	}


	public void setConfigNames(Set<String> configs) {
		fConfigNames = configs;
	}


	public Set<String> getConfigNames() {
		return fConfigNames;
	}


	/**
	 * The structure used to store locally defined members of the current element. For a finer control of what is to be
	 * returned you can see {@link #getLocalMember(Class, String)} method.
	 * 
	 * @see #getLocalMember(Class, String)
	 */
	protected DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean returnFirst) {
		return fMembers;
	}


	@Override
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> c) {
		return getLocalMembers(false, c);
	}

	/**
	 * Collects the local members of the requested class, including the matching members of stored duplicates.
	 * Entities are not returned as components, and ports and enums are not returned as variables.
	 * 
	 * @param isSecondIteration
	 *        - passed on to the duplicates
	 * @param c
	 *        The class of the requested elements.
	 * @return - a list of the local requested elements, or null if there are none
	 */
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> List<T> getLocalMembers(boolean isSecondIteration, Class<T> c) {
		if (fMembers == null)
			return null;
		List<T> results = new ArrayList<T>();

		for (RfNamedElement e : fMembers.values()) {
			// These pairs are skipped even though the class test would accept them: an entity is
			// not offered as a component, and a port or enum is not offered as a variable.
			// getLocalMember(Class, String, boolean) applies the same exclusion.
			if ((c == RfComponent.class && e instanceof RfEntity) || (c == RfVariable.class && e instanceof RfPort)
					|| (c == RfVariable.class && e instanceof RfEnum)) {
				continue;
			}

			if (c.isInstance(e)) {
				results.add((T) e);
			}
			else if (e instanceof RfDuplicate) {
				((RfDuplicate) e).getLocalMembers(isSecondIteration, results, c);
			}
		}
		// Callers get null rather than an empty list when nothing matches.
		if (results.isEmpty()) {
			return null;
		}
		return results;
	}


	/**
	 * Finds an {@link RfEnum} declaration among the local members, restricted to the specified typeName string, if
	 * specified.
	 * 
	 * @param identifierName
	 *        - the searched name
	 * @param typeName
	 *        - the type name we are searching for
	 * @param firstMember
	 *        - whether the first element of the search is to be returned
	 * @return {@link RfEnum} reference found on the local member names
	 */
	public RfEnum getLocalEnum(String identifierName, String typeName, boolean firstMember) {
		if (fMembers == null)
			return null;
		RfNamedElement el = fMembers.get(identifierName);
		// A stand-alone enum matches when no type name is given or its parent enum type name
		// matches ignoring case.
		if (el instanceof RfEnum && (typeName == null || typeName.equalsIgnoreCase(((RfEnum) el).getParentEnumTypeName()))) {
			return (RfEnum) el;
		}
		else if (el instanceof RfDuplicate) {
			// if typeName is not set, return first if firstMember true
			if (typeName == null) {
				// will get first from RfDuplicate if firstMember true
				if (firstMember)
					return ((RfDuplicate) el).getFirstMember(RfEnum.class, true);
				else
					return ((RfDuplicate) el).getLastMember(RfEnum.class);
			}
			else {
				// With a type name, the first member of the duplicate whose parent enum type name
				// matches wins, in the duplicate's member order.
				for (Object member : el.getMembers()) {
					if (member instanceof RfEnum
							&& (typeName == null || typeName.equalsIgnoreCase(((RfEnum) member).getParentEnumTypeName()))) {
						return (RfEnum) member;
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * This method will get the first/lastmember in the stored RfDuplicate, can be forced to return the first member of
	 * the Duplicate list (but not recursively)
	 * 
	 * @param <T>
	 * @param c
	 *        - the class of the searched element
	 * @param key
	 *        - the key to search for
	 * @return - the local searches element (null by default)
	 */
	public <T extends IRfNamedElement> T getLocalMember(Class<T> c, String key) {
		return getLocalMember(c, key, false);
	}

	/**
	 * This method will get the first/lastmember in the stored RfDuplicate, can be forced to return the first member of
	 * the Duplicate list (but not recursively)
	 * 
	 * @param <T>
	 * @param c
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> T getLocalMember(Class<T> c, String key, boolean returnFirst) {
		if (fMembers == null) {
			return null;
		}

		if (c == RfEnum.class) {
			String typeName = null;

			// an enum key may carry its type name after '@'
			int pos = key.indexOf('@');
			if (pos > 0) {
				typeName = key.substring(pos + 1);
				key = key.substring(0, pos);
			}
			return (T) getLocalEnum(key, typeName, returnFirst);
		}
		RfNamedElement m = (RfNamedElement) fMembers.get(key);

		// This exclusion is tested on the stored entry itself, so it does not filter members
		// inside an RfDuplicate.
		if ((c == RfComponent.class && m instanceof RfEntity) || (c == RfVariable.class && m instanceof RfPort)
				|| (c == RfVariable.class && m instanceof RfEnum)) {
			return null;
		}
		if (m instanceof RfDuplicate) {
			// for the "standard" package return the first member
			if (c.isInstance(m)) {
				return (T) m;
			}
			else if (c == RfPackage.class && "standard".equals(key)) { // $NON-NLS-1$
				return ((RfDuplicate) m).getFirstMember(c, false);
			}
			else {
				if (returnFirst) {
					return ((RfDuplicate) m).getFirstMember(c, true);
				}
				return ((RfDuplicate) m).getLastMember(c);
			}

		}

		else if (m != null && c.isInstance(m)) {
			return (T) m;
		}
		return null;
	}

	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String key, IRfNamedElement caller) {
		if (fMembers == null) {
			return null;
		}
		RfNamedElement m = (RfNamedElement) fMembers.get(key);
		if (m instanceof RfDuplicate) {
			return ((RfDuplicate) m).getLastMember(classes);
		}
		else if (m != null && (classes == null || classes.contains(m.getClass()))) {
			return m;
		}
		return null;


	}

	/**
	 * swap out an element out of this scope, to make sure we will not be returned by default
	 * 
	 * @param member
	 */
	public void swapElement(RfNamedElement member) {
		// Throws a NullPointerException when no member was ever added, because fMembers is created
		// lazily.
		fMembers.swap(member.getKey());
	}


	/** All use statements. Usually is needed to resolve a reference */
	protected List<ImportInfo>	fExplicitUses;
	protected List<ImportInfo>	fWildcardUses;
	protected List<ImportInfo>	fLibraryClauses;


	public void addWildcardUse(ImportInfo use) {
		if (fWildcardUses == null) {
			fWildcardUses = new ArrayList<ImportInfo>(4);
		}
		fWildcardUses.add(use);
	}

	@Override
	public Set<IRfNamedElement> elabGetAllImportedPackages() {
		// A LinkedHashSet keeps the first-seen order of packages and drops repeats reached through
		// several scopes.
		final Set<IRfNamedElement> allImports = new LinkedHashSet<IRfNamedElement>();
		// The visitor returns true to keep walking. Block elements other than architectures return
		// false, and RfDuplicate entries are passed through without reading their imports. Import
		// entries whose imported element is null are skipped.
		IRfNamedElementVisitor v = element -> {
			if (element instanceof IRfBlockElement && !(element instanceof RfArchitecture)) {
				return false;
			}
			if (element instanceof RfDuplicate) {
				return true;
			}
			List<ImportInfo> allImportsDeclarations = element.getAllImportDeclarations();
			if (allImportsDeclarations == null || allImportsDeclarations.isEmpty()) {
				return true;
			}
			for (ImportInfo imp : allImportsDeclarations) {
				IRfNamedElement impElem = imp.getImportedElement();
				if (impElem == null) {
					continue;
				}
				allImports.add(impElem);
			}
			return true;
		};
		accept(getRfProject(), v);
		return allImports;
	}

	/**
	 * Get the wildcard and explicit import declarations of this scope that are not dirty. The duplicates are not
	 * handled here!
	 */
	public NullProtectedList<ImportInfo> getAllImportDeclarations() {
		// Wildcard uses are listed before explicit uses; null entries and dirty declarations are
		// left out.
		NullProtectedList<ImportInfo> declarations = new NullProtectedList<ImportInfo>();
		List<ImportInfo> wildcardUse = getWildcardUse();
		if (wildcardUse != null && !wildcardUse.isEmpty()) {
			for (ImportInfo impDecl : wildcardUse) {
				if (impDecl != null && !impDecl.isDirty()) {
					declarations.add(impDecl);
				}
			}
		}
		List<ImportInfo> explicitUse = getExplicitUse();
		if (explicitUse != null && !explicitUse.isEmpty()) {
			for (ImportInfo impDecl : explicitUse) {
				if (impDecl != null && !impDecl.isDirty()) {
					declarations.add(impDecl);
				}
			}

		}
		return declarations;
	}


	public List<ImportInfo> getWildcardUse() {
		return fWildcardUses;
	}

	public void addLibraryClause(ImportInfo use) {
		if (fLibraryClauses == null) {
			fLibraryClauses = new ArrayList<ImportInfo>(4);
		}
		fLibraryClauses.add(use);
	}

	public List<ImportInfo> getLibraryClause() {
		return fLibraryClauses;
	}

	public void addExplicitUse(ImportInfo use) {
		if (fExplicitUses == null) {
			fExplicitUses = new ArrayList<ImportInfo>(4);
		}
		fExplicitUses.add(use);
	}

	public List<ImportInfo> getExplicitUse() {
		return fExplicitUses;
	}

	/**
	 * Wildcard uses contribute the imported element when it is a package. Explicit uses contribute
	 * the package enclosing the named element, and a context contributes its own package uses
	 * recursively.
	 */
	protected List<RfPackage> getPackageUses() {
		List<RfPackage> uses = new ArrayList<RfPackage>(4);

		if (fWildcardUses != null) {
			for (ImportInfo u : fWildcardUses) {
				IRfNamedElement element = u.getElement();
				if (element instanceof RfPackage) {
					uses.add((RfPackage) element);
				}
			}
		}
		if (fExplicitUses != null) {
			for (ImportInfo u : fExplicitUses) {
				IRfNamedElement element = u.getElement();
				if (element instanceof RfNamedElement && element.getEnclosingScope() instanceof RfPackage) {
					uses.add((RfPackage) element.getEnclosingScope());
				}
				else if (element instanceof RfContext) {
					uses.addAll(((RfContext) element).getPackageUses());
				}
			}
		}
		return uses;
	}


	/**
	 * Method used to get the list of import declaration that have the specified parameter as reference in the content.
	 * 
	 * @param element
	 *        is the element we are looking for
	 * @return the list of import declaration
	 */
	public List<ImportInfo> getReferencesUses(IRfNamedElement element) {
		List<ImportInfo> uses = new ArrayList<ImportInfo>();
		// A null element returns an empty list rather than null.
		if (element == null) {
			return uses;
		}
		if (fWildcardUses != null) {
			for (ImportInfo u : fWildcardUses) {
				IRfNamedElement importedElem = u.getElement();
				if (element.checkEquals(importedElem)) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElem.getEnclosingScope())) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElem.getEnclosingLibrary())) {
					uses.add(u);
				}
			}
		}
		if (fExplicitUses != null) {
			for (ImportInfo u : fExplicitUses) {
				IRfNamedElement importedElement = u.getElement();
				if (element.checkEquals(importedElement)) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElement.getEnclosingScope())) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElement.getEnclosingLibrary())) {
					uses.add(u);
				}
				else if (importedElement instanceof RfContext) {
					uses.addAll(((RfContext) importedElement).getReferencesUses(element));
				}
			}
		}
		// Library clauses match only on their own element, not on its scopes.
		if (fLibraryClauses != null) {
			for (ImportInfo u : fLibraryClauses) {
				if (element.checkEquals(u.getElement())) {
					uses.add(u);
				}
			}
		}
		return uses;
	}

	@Override
	public List<RfArchitecture> getArchitecturesWithPrefix(String prefix, int max) {
		Map<String, RfArchitecture> result = new LinkedHashMap<String, RfArchitecture>();
		internalGetMembersWithPrefix(result, RfArchitecture.class, prefix, null, false, max, false);
		return new NullProtectedList<RfArchitecture>(result.values());
	}

	@Override
	public RfArchitecture getArchitectureWithPrefix(String prefix, int max) {

		// The single-result variants use a HashMap and take any one entry; the list variants use a
		// LinkedHashMap to keep the order in which members were found.
		Map<String, RfArchitecture> result = new HashMap<String, RfArchitecture>();
		internalGetMembersWithPrefix(result, RfArchitecture.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public RfConfiguration getConfigurationWithPrefix(String prefix, int max) {
		Map<String, RfConfiguration> result = new HashMap<String, RfConfiguration>();
		internalGetMembersWithPrefix(result, RfConfiguration.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfConfiguration> getConfigurationsWithPrefix(String prefix, int max) {
		Map<String, RfConfiguration> result = new LinkedHashMap<String, RfConfiguration>();
		internalGetMembersWithPrefix(result, RfConfiguration.class, prefix, null, false, max, false);
		return new NullProtectedList<RfConfiguration>(result.values());
	}

	@Override
	public List<RfBlock> getBlocksWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfBlock> result = new LinkedHashMap<String, RfBlock>();
		internalGetMembersWithPrefix(result, RfBlock.class, prefix, null, false, max, returnFirst);
		return new NullProtectedList<RfBlock>(result.values());
	}

	@Override
	public RfBlock getBlockWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfBlock> result = new HashMap<String, RfBlock>();
		internalGetMembersWithPrefix(result, RfBlock.class, prefix, null, true, max, returnFirst);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfComponent> getComponentsWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfComponent> result = new LinkedHashMap<String, RfComponent>();
		internalGetMembersWithPrefix(result, RfComponent.class, prefix, null, false, max, returnFirst);
		return new NullProtectedList<RfComponent>(result.values());
	}

	@Override
	public RfComponent getComponentWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfComponent> result = new HashMap<String, RfComponent>();
		internalGetMembersWithPrefix(result, RfComponent.class, prefix, null, true, max, returnFirst);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfInstance> getInstancesWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfInstance> result = new LinkedHashMap<String, RfInstance>();
		internalGetMembersWithPrefix(result, RfInstance.class, prefix, null, false, max, returnFirst);
		return new NullProtectedList<RfInstance>(result.values());
	}

	@Override
	public RfInstance getInstanceWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfInstance> result = new HashMap<String, RfInstance>();
		internalGetMembersWithPrefix(result, RfInstance.class, prefix, null, true, max, returnFirst);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfProcess> getProcessesWithPrefix(String prefix, int max) {
		Map<String, RfProcess> result = new LinkedHashMap<String, RfProcess>();
		internalGetMembersWithPrefix(result, RfProcess.class, prefix, null, false, max, false);
		return new NullProtectedList<RfProcess>(result.values());
	}

	@Override
	public RfProcess getProcessWithPrefix(String prefix, int max) {
		Map<String, RfProcess> result = new HashMap<String, RfProcess>();
		internalGetMembersWithPrefix(result, RfProcess.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int max) {
		// Libraries are not looked up locally; the request goes up the scope chain, and a scope
		// with no parent returns null.
		if (getEnclosingScope() == null) {
			return null;
		}
		return getEnclosingScope().getLibrariesWithPrefix(prefix, max);
	}

	@Override
	public RfLibrary getLibraryWithPrefix(String prefix, int max) {
		if (getEnclosingScope() == null) {
			return null;
		}
		return getEnclosingScope().getLibraryWithPrefix(prefix, max);
	}

	@Override
	public List<RfEntity> getEntitiesWithPrefix(String prefix, int max) {
		Map<String, RfEntity> result = new LinkedHashMap<String, RfEntity>();
		internalGetMembersWithPrefix(result, RfEntity.class, prefix, null, false, max, false);
		return new NullProtectedList<RfEntity>(result.values());
	}

	@Override
	public RfEntity getEntityWithPrefix(String prefix, int max) {
		Map<String, RfEntity> result = new HashMap<String, RfEntity>();
		internalGetMembersWithPrefix(result, RfEntity.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfFunction> getFunctionsWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		// A set is used so that a function reached through more than one holder is listed once.
		Set<RfFunction> result = new LinkedHashSet<RfFunction>();
		List<RfFunctionsHolder> functionsHolder = getFunctionHoldersWithPrefix(prefix, max, searchRcInsensitive);
		if (functionsHolder == null || functionsHolder.isEmpty()) {
			return Collections.emptyList();
		}
		for (RfFunctionsHolder holder : functionsHolder) {
			Collection<RfFunction> members = holder.getLocalMembers(RfFunction.class);
			if (members == null || members.isEmpty()) {
				continue;
			}
			result.addAll(members);
		}
		return new NullProtectedList<RfFunction>(result);
	}

	@Override
	public RfFunction getFunctionWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		RfFunctionsHolder functionsHolder = getFunctionHolderWithPrefix(prefix, max, searchRcInsensitive);
		if (functionsHolder == null) {
			return null;
		}
		Collection<RfFunction> members = functionsHolder.getLocalMembers(RfFunction.class);
		if (members == null || members.isEmpty()) {
			return null;
		}
		// Returns the first function of the first holder found.
		return members.iterator().next();
	}

	@Override
	public List<RfFunctionsHolder> getFunctionHoldersWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		Map<String, RfFunctionsHolder> result = new LinkedHashMap<String, RfFunctionsHolder>();
		internalGetMembersWithPrefix(result, RfFunctionsHolder.class, prefix, null, false, max, searchRcInsensitive);
		return new NullProtectedList<RfFunctionsHolder>(result.values());

	}

	@Override
	public RfFunctionsHolder getFunctionHolderWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		Map<String, RfFunctionsHolder> result = new HashMap<String, RfFunctionsHolder>();
		// Unlike most single-result lookups, this passes false for the sixth argument, as
		// getPackageBodyWithPrefix does. The searchRcInsensitive flag is passed in the last
		// argument slot, the slot other lookups use for returnFirst.
		internalGetMembersWithPrefix(result, RfFunctionsHolder.class, prefix, null, false, max, searchRcInsensitive);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfContext> getContextsWithPrefix(String prefix, int max) {
		Map<String, RfContext> result = new LinkedHashMap<String, RfContext>();
		internalGetMembersWithPrefix(result, RfContext.class, prefix, null, false, max, false);
		return new NullProtectedList<RfContext>(result.values());
	}

	@Override
	public RfContext getContextWithPrefix(String prefix, int max) {
		Map<String, RfContext> result = new HashMap<String, RfContext>();
		internalGetMembersWithPrefix(result, RfContext.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int max) {
		Map<String, RfPackage> result = new LinkedHashMap<String, RfPackage>();
		internalGetMembersWithPrefix(result, RfPackage.class, prefix, null, false, max, false);
		return new NullProtectedList<RfPackage>(result.values());
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int max) {
		Map<String, RfPackage> result = new HashMap<String, RfPackage>();
		internalGetMembersWithPrefix(result, RfPackage.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfPackageBody> getPackageBodiesWithPrefix(String prefix, int max) {
		Map<String, RfPackageBody> result = new LinkedHashMap<String, RfPackageBody>();
		internalGetMembersWithPrefix(result, RfPackageBody.class, prefix, null, false, max, false);
		return new NullProtectedList<RfPackageBody>(result.values());
	}

	@Override
	public RfPackageBody getPackageBodyWithPrefix(String prefix, int max) {
		Map<String, RfPackageBody> result = new HashMap<String, RfPackageBody>();
		internalGetMembersWithPrefix(result, RfPackageBody.class, prefix, null, false, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfTypeBody> getTypeBodiesWithPrefix(String prefix, int max) {
		Map<String, RfTypeBody> result = new LinkedHashMap<String, RfTypeBody>();
		internalGetMembersWithPrefix(result, RfTypeBody.class, prefix, null, false, max, false);
		return new NullProtectedList<RfTypeBody>(result.values());
	}

}
