package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.OptimizedUtils;

public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>,
		IRfScope
{
	/**
	 * Lazily created by addUsedRecordType and keyed by type name, so adding a second type with the
	 * same name replaces the first; being transient, it is empty again after deserialization.
	 */
	protected transient Map<String, RfType> fTransientUsedRecordTypes;
	/**
	 * Holds lower-cased, interned identifier names; every read and write of the set happens under
	 * the lock on this element.
	 */
	protected transient Set<String> fReferencedIdentifierNames;

	protected IRfNamedElement getLocalMember(final Set<IRfNamedElement> checked, final String name, final List<String> nameParts, final boolean forAssignment, final boolean searchInWork, final boolean elaborationOnly,  final Set<Class<? extends IRfNamedElement>> memberElementClasses, final IRfNamedElement lookupElement)
	{
		// Each element is visited at most once in a lookup. Without this check, cyclic scopes or
		// use clauses would recurse without end.
		if(checked.contains(this))
			return null;
		checked.add(this);
		IRfNamedElement member = ((IMembersProvider)pRfEle -> {
			IRfNamedElement member2 = pRfEle.getVisibleMemberInScope(name, memberElementClasses, lookupElement, checked, nameParts, forAssignment, searchInWork, elaborationOnly, false);
			// The element that asked for the lookup is never returned as its own resolution.
			if(member2 == lookupElement)
				member2 = null;
			// Elaboration-only lookups never resolve to an alias that instantiates a subprogram.
			// The check is repeated on the merged result below.
			if(elaborationOnly && member2 instanceof RfAlias && ((RfAlias)member2).isSubprogramInstantiation())
				member2 = null;
			return member2;
		}).getLocalMember(this);

		if(elaborationOnly && member instanceof RfAlias && ((RfAlias)member).isSubprogramInstantiation())
		{
			return null;
		} else {
			return member;
		}
	}

	protected IRfNamedElement getMember(final Set<IRfNamedElement> checked, final String name, final List<String> nameParts, final boolean forAssignment, final boolean searchInWork, final boolean elaborationOnly,  final Set<Class<? extends IRfNamedElement>> memberElementClasses, final IRfNamedElement lookupElement)
	{
		IRfNamedElement member = null;

		member = getLocalMember(checked, name, nameParts, forAssignment, searchInWork, elaborationOnly, memberElementClasses, lookupElement);

		if (member != null && member != lookupElement)
		{
			return member;
		}

		// Use clauses and enclosing scopes are searched only for assignment lookups. Other lookups
		// stop at the local members.
		if (forAssignment)
		{
			member = getMemberInUseClauses(checked, name, nameParts, forAssignment, searchInWork, elaborationOnly, memberElementClasses, lookupElement);

			// A null result from the use clauses is returned here as well, because null differs
			// from lookupElement, so the enclosing scope is reached only when the use clauses
			// resolve to lookupElement itself.
			if (member != lookupElement)
			{
				return member;
			}

			final RfNamedElement enclosingScope = (RfNamedElement) getEnclosingScope();
			if (enclosingScope != null && !checked.contains(enclosingScope))
			{
				member = enclosingScope.getMember(checked, name, nameParts, forAssignment, searchInWork, elaborationOnly, memberElementClasses, lookupElement);
				if (member != null && member != lookupElement)
				{
					return member;
				}
			}
		}

		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(final Collection<T> elements, final Class<T> elementClass, final
		String prefix, final List<String> nameParts, final int searchOption, final boolean sortResults, IRfNamedElement.AccessModifier checkAccessModifiers,
		final IRfElementFilter elementFilter) throws MaxSizeReachedException {

		final Collection<RfNamedElement> allMembers = getMembers();
		if(allMembers == null)
			return;

		for (final RfNamedElement element : allMembers) {
			// A duplicate is not added itself; its members are gathered in its place.
			if (element instanceof RfDuplicate) {
				// A recursive call that adds RfDuplicate members too
				((RfNamedElement) element).getLocalMembers(elements, elementClass, prefix, nameParts, searchOption,
						sortResults, checkAccessModifiers, elementFilter);
				continue;
			}

			// Check for instance of class
			if (element != null && (elementClass == null || elementClass.isInstance(element))
					&& !element.isAnonymous() && elementFilter.validElement(element)) {
				if (prefix != null && !DVTStringUtil.matchesPrefix(element.getName(), prefix, searchOption)) {
					continue;
				}

				((Collection) elements).add(element);

				// The limit is checked with equality right after each add, so a collection that
				// already held more elements than the limit is never stopped.
				if (elementFilter.resultMaxSize() == elements.size()) {
					throw new MaxSizeReachedException();
				}
			}
		}
	}

	public <T extends IRfNamedElement> void getMembers(final Collection<T> elements, final Class<T> elementClass, final
	String prefix, final List<String> nameParts, final int searchOption, int lookupType, final boolean sortResults,
		IRfNamedElement.AccessModifier checkAccessModifiers, final IRfElementFilter elementFilter) throws MaxSizeReachedException
	{
		// Every branch calls the filter, so a null filter fails early here instead of deep inside
		// the search.
		Assert.isNotNull(elementFilter);

		final Set<IRfNamedElement> loopCheck = new HashSet<IRfNamedElement>();

		getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
		loopCheck.add(this);

		// Lookup types 1 and 2 search neither the use clauses nor the enclosing library and scopes
		if (lookupType != 1 && lookupType != 2)
		{
			final List<ImportInfo> wildcardImports = getWildcardUse();
			if (wildcardImports != null)
			{
				for (final ImportInfo rfImport : wildcardImports)
				{
					final IRfNamedElement member = rfImport.getElement();
					if (member instanceof RfPackage)
					{
						((RfPackage) member).getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
					}
					else if (member instanceof RfLibrary)
					{
						((RfLibrary) member).getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
					} else if (member instanceof IRfLibraryElement) {
						((IRfLibraryElement) member).getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
					}
				}
			}

			final List<ImportInfo> explicitImports = getExplicitUse();
			if (explicitImports != null)
			{
				for (final ImportInfo imppkg : explicitImports)
				{
					final IRfNamedElement toAdd = imppkg.getElement();
					if (toAdd != null && (elementClass == null || elementClass.isInstance(toAdd))
							&& elementFilter.validElement(toAdd))
					{
						// Check Prefix
						if (prefix != null && !DVTStringUtil.matchesPrefix(toAdd.getName(), prefix, searchOption))
						{
							continue;
						}
						((Collection) elements).add(toAdd);

						if (elementFilter.resultMaxSize() == elements.size())
						{
							throw new MaxSizeReachedException();
						}
					}
				}
			}

			// Library siblings are offered only when all kinds, or entities, are requested.
			if (elementClass == null || elementClass == RfEntity.class)
			{
				final RfLibrary enclosingLibrary = getEnclosingLibrary();
				if (enclosingLibrary != null)
				{
					enclosingLibrary.getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
				}
			}

			final RfNamedElement scope = (RfNamedElement) getEnclosingScope();
			// loopCheck holds only this element and is rebuilt on each recursive call, so it stops
			// direct self-enclosure only.
			if (scope != null && !loopCheck.contains(scope))
			{
				scope.getMembers(elements, elementClass, prefix, nameParts, searchOption, lookupType, sortResults, checkAccessModifiers, elementFilter);
			}
		}
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> elements, String prefix, final int options, int lookupType, boolean sort,
		IRfNamedElement.AccessModifier checkAccessModifier, IRfElementFilter elementFilter) {
		try {
			// The 8 is OR-ed into the caller's search options before prefix matching. Reaching the
			// size limit is a normal stop, and what was gathered up to then remains in elements.
			getMembers(elements, null, prefix, null, options | 8, lookupType, sort, checkAccessModifier, elementFilter);
		}
		catch(MaxSizeReachedException e) {
			// the result limit was reached
		}
	}

	@Override
	public String getNameForNoDuplicateList() {
		return getName();
	}

	@Override
	public String getElabName(boolean verilogStyle) {
		return getLowerCaseName();
	}

	public IRfNamedElement semanticGetUsedRecordElement(final Set<IRfNamedElement> checked, final String fieldName) {

		IRfNamedElement use = null;
		if(checked.contains(this))
			return null;

		checked.add(this);

		// No use clauses can be declared in methods
		// so we search further up until we reach
		// a class
		if (this instanceof RfProcess || this instanceof RfFunction || this instanceof RfFunctionsHolder
				|| this instanceof RfActionBlock) {
			final RfNamedElement parent = (RfNamedElement) getEnclosingScope();
			return parent.semanticGetUsedRecordElement(checked, fieldName);
		}

		boolean foundChecked = false;

		if (fTransientUsedRecordTypes != null && !fTransientUsedRecordTypes.isEmpty()) {
			foundChecked = true;
		}

		if (getExplicitUse() == null && getWildcardUse() == null && !foundChecked) {
			// No import clauses in current container and no record types
			// so we search in the parent
			final RfNamedElement parent = (RfNamedElement) getEnclosingScope();

			// The search stops at the project and never searches its members.
			if (parent == null || parent instanceof RfProject) {
				return null;
			} else {
				return parent.semanticGetUsedRecordElement(checked, fieldName);
			}
		}

		if (foundChecked) {
			usedTypes:
			for (RfType type : fTransientUsedRecordTypes.values()) {
				Set<RfType> passedTypes = new HashSet<>();
				// List and access types are followed through their associated types to the element
				// type. passedTypes breaks cycles in that chain, and a chain that ends in
				// something other than a type skips that entry.
				while (type instanceof RfListType || type.isAccess()) {
					if (passedTypes.contains(type)) {
						break;
					}
					passedTypes.add(type);
					IRfNamedElement assoc = type.getAssociatedType();
					if (assoc instanceof RfType) {
						type = (RfType) assoc;
					} else {
						continue usedTypes;
					}
				}
				if (type.isRecord()) {
					IRfNamedElement var = type.getLocalMember(RfVariable.class, fieldName);
					if (var != null) {
						return var;
					}

					// A type that lists itself among its used record types would otherwise recurse
					// into itself.
					if (type == this) {
						continue; // Prevents stackoverflow exception
					}

					use = type.semanticGetUsedRecordElement(checked, fieldName);
					if (use != null) {
						return use;
					}
				}
			}
		}

		// Plain blocks hand over to their enclosing scope. Only packages, package bodies,
		// architectures and type bodies go on to their own use clauses.
		if (this instanceof RfBlock && !(this instanceof RfPackage || this instanceof RfPackageBody || this instanceof RfArchitecture || this instanceof RfTypeBody)) {
			return ((RfNamedElement) getEnclosingScope()).semanticGetUsedRecordElement(checked, fieldName);
		}

		List<ImportInfo> uses = getWildcardUse();

		if(uses != null) {
			for (final ImportInfo usedName : uses) {
				IRfNamedElement elem = usedName.getElement();
				if (elem instanceof RfPackage) {
					elem = ((RfPackage)elem).semanticGetUsedRecordElement(checked, fieldName);
				} else if(elem instanceof RfLibrary) {
					elem = ((RfLibrary)elem).semanticGetUsedRecordElement(checked, fieldName);
				} else if(!(elem instanceof RfNamedElement)) {
					elem = null;
				}

				if (elem != null) {
					return elem;
				}
			}
		}

		uses = getExplicitUse();
		if (uses != null) {
			explicitUses:
			for (final ImportInfo useName : uses) {
				IRfNamedElement elem = useName.getElement();
				if (elem != null) {
					if(elem instanceof RfType) {
						RfType type = (RfType) elem;
						Set<RfType> passedTypes = new HashSet<>();
						// An explicitly used type is searched for the field even when it is not a
						// record, and only after its list or access chain has been followed.
						while (type instanceof RfListType || type.isAccess()) {
							if (passedTypes.contains(type)) {
								break;
							}
							passedTypes.add(type);
							IRfNamedElement assoc = type.getAssociatedType();
							if (assoc instanceof RfType) {
								type = (RfType) assoc;
							} else {
								continue explicitUses;
							}
						}

						IRfNamedElement var = type.getLocalMember(RfVariable.class, fieldName);
						if (var != null) {
							return var;
						}
						if (type == this) {
							continue; // Prevents stackoverflow exception
						}
						use = type.semanticGetUsedRecordElement(checked, fieldName);
						if (use != null) {
							return use;
						}

						if(!type.isRecord()) {
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Adds a new VHDL type to the used records list.
	 *
	 * @param type
	 *            the type to add
	 */
	public void addUsedRecordType(final RfType type)
	{
		if (type == null)
		{
			return;
		}

		// No use clauses can be declared in methods
		// so we add the type to the containing class
		if (this instanceof RfProcess || this instanceof RfFunction || this instanceof RfFunctionsHolder
				|| this instanceof RfActionBlock)
		{
			final RfNamedElement parent = (RfNamedElement) getEnclosingScope();
			parent.addUsedRecordType(type);
			return;
		}

		if (fTransientUsedRecordTypes == null) {
			fTransientUsedRecordTypes = new HashMap<String, RfType>();
		}
		fTransientUsedRecordTypes.put(type.getName(), type);
	}

	public int getSemanticErrorSeverityForDuplicate() {
		return 1;
	}

	@Override
	public void addReferenceToIdentifierName(final String name)
	{
		// Names are stored lower-cased because matching ignores case. A predefined element records
		// no references.
		if (name != null && !isPredefined())
		{
			synchronized (this)
			{
				fReferencedIdentifierNames = OptimizedUtils.setAdd(fReferencedIdentifierNames, DVTStringUtil.intern(name.toLowerCase()));
			}
		}
	}

	@Override
	public void addReferenceToIdentifierNameInClosestContainer(final String name)
	{
		IRfNamedElement closestContainer = this.getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
		if (closestContainer != null) {
			closestContainer.addReferenceToIdentifierName(name);
		}
	}

	public void addReferenceToIdentifierName(final DataType dataType)
	{
		if (dataType == null)
		{
			return;
		}

		List<DataTypeChunk> chunks = dataType.getTypeName();
		if (chunks == null || chunks.isEmpty()) {
			return;
		}

		for (int i = 0; i < chunks.size(); i++)
		{
			addReferenceToIdentifierName(((DataTypeChunk)chunks.get(i)).name);
		}
	}

	@Override
	public boolean hasReferenceToIdentifierName(final String name)
	{
		// The null check is done outside the lock. The set is assigned only under the lock, so a
		// null here just means no reference has been recorded yet.
		if(fReferencedIdentifierNames == null)
		{
			return false;
		}

		synchronized (this)
		{
			// A null name throws here, because it is lower-cased before the lookup.
			return fReferencedIdentifierNames.contains(DVTStringUtil.intern(name.toLowerCase()));
		}
	}


	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public String getKindName() {
		return RfKind.of(this).getName();
	}

	private static final Set<Class<? extends IRfNamedElement>> memberClasses;

	private transient RfNamedElement enclosingScope;

	public RfNamedElement getClosestTypeContainer() {
		RfNamedElement scope = this;
		// The outermost scope is returned when no container kind is found before it.
		while (scope.getEnclosingScope() != null) {
			if (scope instanceof RfPackage ||
					scope instanceof RfPackageBody ||
					scope instanceof RfEntity ||
					scope instanceof RfArchitecture ||
					scope instanceof RfType ||
					scope instanceof RfTypeBody ||
					scope instanceof RfComponent ||
					scope instanceof RfLibrary ||
					scope instanceof RfConfiguration) {
				return scope;
			}
			scope = (RfNamedElement)scope.getEnclosingScope();
		}
		return scope;
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	public IRfNamedElement getAssociatedBaseType() {
		return null;
	}

	@Override
	public String elementPathName() {
		return getName();
	}
	@Override
	public IRfNamedElement elementPathMember(String s, final boolean isSeparator, final boolean forAssignment, final boolean searchInWork, final boolean optimized, IRfNamedElement resolvingElement, Set<Class<? extends IRfNamedElement>> memberElementClasses, IRfNamedElement lFromElement, ParserPath path, int dotIndex) {
		IRfNamedElement preResolvedScope = this;

		// For function lookups, the first segment is resolved as a function holder when possible,
		// and the lookup then continues inside that holder.
		if(memberElementClasses != null && memberElementClasses.contains(RfFunction.class)) {
			IRfNamedElement resolved = getMember(RfFunctionsHolder.getSimpleName(s), Collections.<Class<? extends IRfNamedElement>>singleton(RfFunctionsHolder.class), lFromElement, isSeparator, forAssignment, searchInWork, optimized, false);
			if(resolved != null) {
				preResolvedScope = resolved;
			}
		}
		// Block lookups stay in this scope, using the simple block name, and ignore any function
		// holder found above.
		if (memberElementClasses != null && memberElementClasses.contains(RfBlock.class)) {
			return getMember(RfBlock.getSimpleName(s), memberElementClasses, lFromElement, isSeparator, forAssignment, searchInWork, optimized, false);
		}
		return preResolvedScope.getMember(s, memberElementClasses, lFromElement, isSeparator, forAssignment, searchInWork, optimized, false);
	}

	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		return getLocalMembers(RfInstance.class);
	}
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return getLocalMembers(RfBlock.class);
	}
	public List<? extends IRfPortElement> getLocalPorts() {
		return getLocalMembers(RfPort.class);
	}
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return getLocalMembers(RfVariable.class);
	}

	/**
	 * Lazily-evaluated list of the local parameters, filled by populateCachedLists().
	 */
	private transient List<RfNamedElement> cachedMembers;

	/**
	 * Lazily-evaluated list of the port list parameters, filled by populateCachedLists().
	 */
	private transient List<RfNamedElement> cachedLocalMembers;

	/**
	 * Lazily-evaluated list of the local elaboration constants, filled by populateCachedLists().
	 */
	private transient List<RfNamedElement> cachedAllMembers;

	@Override
	public List<? extends RfNamedElement> getLocalParameters() {
		// Double-checked lazy initialization. The fields are not volatile, so a reader that skips
		// the lock relies on the lists being set only once, in populateCachedLists.
		if (cachedMembers != null)
		{
			return cachedMembers;
		}
		synchronized (this)
		{
			if (cachedMembers == null)
			{
				populateCachedLists();
			}
		}
		return cachedMembers;
	}

	@Override
	public List<? extends RfNamedElement> getPortListParameters() {
		if (cachedLocalMembers != null)
		{
			return cachedLocalMembers;
		}

		synchronized (this)
		{
			if (cachedLocalMembers == null)
			{
				populateCachedLists();
			}
		}
		return cachedLocalMembers;
	}

	@Override
	public List<? extends RfNamedElement> getLocalElabConstants() {

		if(cachedAllMembers != null) {
			return cachedAllMembers;
		}

		synchronized (this)
		{
			if(cachedAllMembers == null) {
				populateCachedLists();
			}
		}
		return cachedAllMembers;
	}

	private transient List<RfVariable> arguments;

	public List<RfVariable> getArguments() {
		if (arguments != null) {
			return arguments;
		}
		synchronized (this)
		{
			if (arguments == null)
			{
				populateCachedLists();
			}
		}
		return arguments;
	}

	private transient List<RfVariable> cachedSignals;

	public List<RfVariable> getRecordElements() {
		if (cachedSignals != null)
		{
			return cachedSignals;
		}
		synchronized (this)
		{
			if (cachedSignals == null)
			{
				populateCachedLists();
			}
		}
		return cachedSignals;
	}

	/**
	 * Fills all five caches in one pass. The assignments sit in the finally block, so a lookup
	 * that throws, or a null member map that returns early, still leaves every cache non-null, and
	 * the lazy getters never call this method a second time.
	 */
	private final void populateCachedLists() {

		final List<RfVariable> arguments = new ArrayList<RfVariable>();
		final List<RfVariable> signals = new ArrayList<RfVariable>();
		final List<RfNamedElement> ranked = new ArrayList<RfNamedElement>();
		final List<RfNamedElement> unranked = new ArrayList<RfNamedElement>();
		final List<RfNamedElement> unsorted = new ArrayList<RfNamedElement>();
		final boolean unrankedReporter[] = new boolean[] { true };
		try
		{
			// An architecture's caches begin with the local parameters of its entity, so the
			// entity's generics come before the architecture's own members.
			if (this instanceof RfArchitecture) {
				RfEntity entity = ((RfArchitecture)this).getEntity();
				if(entity != null) {
					List<? extends RfNamedElement> entityParams = entity.getLocalParameters();
					ranked.addAll(entityParams);
					unranked.addAll(entityParams);
					unsorted.addAll(ranked);
				}
			}

			DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);
			if(members == null)
				return;
			for (final RfNamedElement member : (Iterable<RfNamedElement>) members) {
				cacheElement(member, arguments, signals, ranked, unranked, unsorted, unrankedReporter);
				// Members of duplicates and of function holders are flattened into the caches
				// beside the container itself.
				if (member instanceof RfDuplicate) {
					Collection<RfNamedElement> membs = member.getMembers();
					if(membs != null)
						for (RfNamedElement element : membs) {
							cacheElement(element, arguments, signals, ranked, unranked, unsorted, unrankedReporter);
						}
				} else if(member instanceof RfFunctionsHolder) {
					Collection<RfNamedElement> membs2 = member.getMembers();
					if (membs2 != null)
						for (RfNamedElement element : membs2)
						{
							cacheElement(element, arguments, signals, ranked, unranked, unsorted, unrankedReporter);
						}
				}
			}
		}
		finally
		{
			this.arguments = arguments.isEmpty() ? Collections.<RfVariable>emptyList(): arguments;
			this.cachedSignals = signals.isEmpty() ? Collections.<RfVariable>emptyList(): signals;
			this.cachedMembers = ranked.isEmpty() ? Collections.<RfNamedElement>emptyList() : ranked;
			// When no local member was ranked apart from the others, the port list shares the
			// instance of the local parameters list rather than holding an equal copy.
			cachedLocalMembers = unranked.size() == ranked.size() ? cachedMembers : unranked.isEmpty() ? Collections.<RfNamedElement>emptyList(): unranked;
			if(!unsorted.isEmpty())
			{
				// Sorting happens only when unrankedReporter[0] has been cleared. Otherwise the
				// list keeps its collection order and again shares cachedMembers when the sizes
				// match.
				if(!unrankedReporter[0]) {
					Collections.sort(unsorted, new Comparator() {

						public int compareElements(
								RfNamedElement o1,
								RfNamedElement o2) {
							if(o1 == o2) return 0;
							RfNamedElement o1scope = o1.getEnclosingScope();
							RfNamedElement o2scope = o2.getEnclosingScope();
							// Elements declared in an entity sort before all others, which puts
							// inherited entity parameters ahead of architecture members. Within
							// one group, declaration order decides.
							if(DesignUtils.isVHDLEntity(o1scope) && !DesignUtils.isVHDLEntity(o2scope)) {
								return -1;
							} else if(!DesignUtils.isVHDLEntity(o1scope) && DesignUtils.isVHDLEntity(o2scope)) {
								return 1;
							} else

							if(o2.getDeclaration() == null)
							{
								// An element with no declaration compares as later than any
								// element it is checked against. The comparator never returns 0
								// for two distinct elements, so the order of ties depends on the
								// sort.
								return 1;
							}
							return o1.isDeclaredBefore(null, o2) ? -1 : 1;
						}

						@Override
						public int compare(Object o1, Object o2) {
							return compareElements((RfNamedElement)o1, (RfNamedElement)o2);
						}
					});
					cachedAllMembers = unsorted;

				} else {
					cachedAllMembers = unsorted.size() == cachedMembers.size() ? cachedMembers : unsorted;
				}
			} else {
				cachedAllMembers = Collections.emptyList();
			}
		}
	}
}
