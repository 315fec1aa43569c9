package ro.evvono.vhdldt.model.reflection;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;

public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
	private static final Set<Class<? extends IRfNamedElement>> MEMBER_TYPES;
	private transient ListContainer<RfDefElement> defs;
	private transient RfNamedElement parentElement;
	private transient IRfNamedElement associatedType;
	protected transient RfHidHolder fHidHolder;
	private transient Map<String, List<RfEnum>> enumsByName;

	/* cache support */
	private transient List<RfNamedElement> cachedMembers;
	private transient List<RfNamedElement> cachedLocalMembers;
	private transient List<RfNamedElement> cachedAllMembers;
	private transient List<RfVariable> arguments;
	private transient List<RfVariable> cachedSignals;

	@Override
	public IRfNamedElement getSignalWithPrefix(String pPrefix, int pFlags) {
		RfVariable lResult = getVariableWithPrefix(pPrefix, pFlags, false);
		if (lResult != null) {
			return lResult;
		} else {
			return getPortWithPrefix(pPrefix, pFlags, true);
		}
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String pPrefix, int pFlags) {
		// The null-protected list is used so callers get a list even when nothing matches.
		List<IRfNamedElement> lResult = new NullProtectedList<IRfNamedElement>();

		lResult.addAll(getVariablesWithPrefix(pPrefix, pFlags, false));
		// ports are also searched unless only the first match is wanted and one was already found
		if ((pFlags & 1) == 0 || lResult.isEmpty()) {
			lResult.addAll(getPortsWithPrefix(pPrefix, pFlags, true));
		}

		return lResult;
	}

	/**
	 * Returns all the variables visible from this scope
	 * 
	 * @return collection containing all the variables
	 */
	public Collection<? extends IRfNamedElement> getAllSignals() {
		// Prefix "" with flags 2 matches every variable visible from this scope. Ports are not
		// included.
		return getVariablesWithPrefix("", 2, false);
	}

	@Override
	public RfTypeBody getTypeBodyWithPrefix(String pPrefix, int pFlags) {

		Map<String, RfTypeBody> lResult = new HashMap<String, RfTypeBody>();
		internalGetMembersWithPrefix(lResult, RfTypeBody.class, pPrefix, null, false, pFlags, false);

		// The map is a HashMap, so when there are several matches the one returned is not defined.
		// Single lookups stop at the first match, so this normally holds at most one entry.
		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfPort> getPortsWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {

		// The LinkedHashMap keeps results in discovery order: local members first, then use
		// clauses, then outer scopes.
		Map<String, RfPort> lResult = new LinkedHashMap<String, RfPort>();

		internalGetMembersWithPrefix(lResult, RfPort.class, pPrefix, null, false, pFlags, pSearchAllProject);
		List<RfPort> lResultList = new NullProtectedList<RfPort>(lResult.values());
		return lResultList;
	}

	@Override
	public RfPort getPortWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {

		Map<String, RfPort> lResult = new HashMap<String, RfPort>();
		internalGetMembersWithPrefix(lResult, RfPort.class, pPrefix, null, true, pFlags, pSearchAllProject);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfVariable> getVariablesWithPrefix(String pPrefix, int pFlags, boolean useClausesOnly) {
		Map<String, RfVariable> lResult = new LinkedHashMap<String, RfVariable>();
		internalGetMembersWithPrefix(lResult, RfVariable.class, pPrefix, null, false, pFlags, useClausesOnly);
		List<RfVariable> lVariables = new NullProtectedList<RfVariable>(lResult.values());

		return lVariables;
	}

	@Override
	public RfVariable getVariableWithPrefix(String pPrefix, int pFlags, boolean useClausesOnly) {
		Map<String, RfVariable> lResult = new HashMap<String, RfVariable>();
		internalGetMembersWithPrefix(lResult, RfVariable.class, pPrefix, null, true, pFlags, useClausesOnly);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RfVUnit> getVUnitsWithPrefix(String pPrefix, int iFlags) {

		Map<String, RfVUnit> lResult = new LinkedHashMap<String, RfVUnit>();
		internalGetMembersWithPrefix(lResult, RfVUnit.class, pPrefix, null, false, iFlags, false);

		List<RfVUnit> lResultList = new NullProtectedList<RfVUnit>(lResult.values());
		return lResultList;
	}

	@Override
	public RfVUnit getVUnitWithPrefix(String pPrefix, int iFlags) {

		Map<String, RfVUnit> lResult = new HashMap<String, RfVUnit>();
		internalGetMembersWithPrefix(lResult, RfVUnit.class, pPrefix, null, true, iFlags, false);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String pPrefix, int pFlags,
			boolean pSearchAllProject) {
		Map<String, RfPropertySequence> lResult = new LinkedHashMap<String, RfPropertySequence>();
		internalGetMembersWithPrefix(lResult, RfPropertySequence.class, pPrefix, null, false, pFlags,
				pSearchAllProject);

		List<RfPropertySequence> lResultList = new NullProtectedList<RfPropertySequence>(lResult.values());
		return lResultList;
	}

	@Override
	public RfPropertySequence getPropertySequenceWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {

		Map<String, RfPropertySequence> lResult = new LinkedHashMap<String, RfPropertySequence>();
		internalGetMembersWithPrefix(lResult, RfPropertySequence.class, pPrefix, null, true, pFlags, pSearchAllProject);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	/**
	 * Method used to return a map of the local ports (key: port_name, value: port object)
	 * 
	 * @return map of local ports
	 */
	@SuppressWarnings("unchecked")
	public Map<String, RfPort> mapAllPorts() {

		final List<RfPort> ports = (List<RfPort>) getLocalMembers(RfPort.class);

		if ((ports == null) || ports.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, RfPort> lResult = new LinkedHashMap<String, RfPort>(ports.size());

		for (RfPort lPort : ports) {
			// Keys are lower-case names. A later port with the same name replaces an earlier one.
			lResult.put(lPort.getLowerCaseName(), lPort);
		}
		return lResult;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String pPrefix, int pFlags) {
		return getInstanceWithPrefix(pPrefix, pFlags, true);
	}

	@Override
	public List<RfEnum> getEnumsWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfEnum> lResult = new LinkedHashMap<String, RfEnum>();
		internalGetMembersWithPrefix(lResult, RfEnum.class, pPrefix, null, false, pFlags, false);

		List<RfEnum> lResultList = new NullProtectedList<RfEnum>(lResult.values());
		return lResultList;
	}

	@Override
	public RfEnum getEnumWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfEnum> lResult = new HashMap<String, RfEnum>();
		internalGetMembersWithPrefix(lResult, RfEnum.class, pPrefix, null, true, pFlags, false);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfType> getTypesWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {
		Map<String, RfType> lResult = new LinkedHashMap<String, RfType>();
		internalGetMembersWithPrefix(lResult, RfType.class, pPrefix, null, false, pFlags, pSearchAllProject);

		List<RfType> lResultList = new NullProtectedList<RfType>(lResult.values());
		return lResultList;
	}

	@Override
	public RfType getTypeWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {
		Map<String, RfType> lResult = new HashMap<String, RfType>();
		internalGetMembersWithPrefix(lResult, RfType.class, pPrefix, null, true, pFlags, pSearchAllProject);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfActionBlock> getSequentialStatementsWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfActionBlock> lResult = new LinkedHashMap<String, RfActionBlock>();
		internalGetMembersWithPrefix(lResult, RfActionBlock.class, pPrefix, null, false, pFlags, false);

		List<RfActionBlock> lResultList = new NullProtectedList<RfActionBlock>(lResult.values());
		return lResultList;
	}

	@Override
	public RfActionBlock getSequentialStatementWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfActionBlock> lResult = new HashMap<String, RfActionBlock>();
		internalGetMembersWithPrefix(lResult, RfActionBlock.class, pPrefix, null, true, pFlags, false);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<IRfNamedElement> getOtherLangMembersWithPrefix(String pPrefix, int pFlags) {
		// The map starts small because few foreign-language matches are expected.
		Map<String, IRfNamedElement> lResult = new LinkedHashMap<String, IRfNamedElement>(1);
		internalMXGetMembersWithPrefix(lResult, pPrefix, false, pFlags);

		List<IRfNamedElement> lResultList = new NullProtectedList<IRfNamedElement>(lResult.values());
		return lResultList;
	}

	@Override
	public IRfNamedElement getOtherLangMemberWithPrefix(String pPrefix, int pFlags) {
		Map<String, IRfNamedElement> lResult = new HashMap<String, IRfNamedElement>(1);
		internalMXGetMembersWithPrefix(lResult, pPrefix, true, pFlags);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@SuppressWarnings("unchecked")
	/**
	 * Adds to pResultMap elements that are external and have pPrefix as prefix
	 * @param pResultMap
	 * @param pPrefix
	 * @param stopAtFirst
	 * @param pFlags
	 */
	protected <T extends IRfNamedElement> void internalMXGetMembersWithPrefix(Map<String, T> pResultMap, String pPrefix,
			boolean stopAtFirst, int pFlags) {
		// Wildcard and explicit imports each get their own identity set, so an element reached
		// through both lists is visited twice. Duplicate names are still not added twice, because
		// the map checks its keys.
		List<ImportInfo> lWildUses = getWildcardUse();
		if (lWildUses != null) {
			Set<IRfNamedElement> lChecked = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
			collectFromImports(lChecked, lWildUses, pResultMap, pPrefix, stopAtFirst, pFlags);
		}

		List<ImportInfo> lExplicitUses = getExplicitUse();
		if (lExplicitUses != null) {
			Set<IRfNamedElement> lChecked = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
			collectFromImports(lChecked, lExplicitUses, pResultMap, pPrefix, stopAtFirst, pFlags);
		}

		if (getEnclosingScope() != null) {
			// Recursion climbs every enclosing scope, so an import made in any outer scope is also
			// visible here.
			getEnclosingScope().internalMXGetMembersWithPrefix(pResultMap, pPrefix, stopAtFirst, pFlags);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends IRfNamedElement> void collectFromImports(Set<IRfNamedElement> lChecked,
			List<ImportInfo> pWildUses, Map<String, T> pResultMap, String pPrefix, boolean stopAtFirst, int pFlags) {
		if (pWildUses == null) {
			return;
		}
		// Either the first-match flag bit or the stopAtFirst argument ends the scan at the first
		// direct match. Package and library delegates receive only the argument and the flags, not
		// this combined value.
		boolean lStopAtFirst = (pFlags & 1) != 0;
		for (ImportInfo lImportInfo : pWildUses) {
			IRfNamedElement lElement = lImportInfo.getElement();
			// An imported library entry is looked up again by name through the mixed-language
			// project parent, so the search reaches that other language's library. If nothing is
			// found, the element is null and is skipped.
			if (lElement instanceof RfLibrary) {
				RfProject lProject = getRfProject();
				lElement = lProject.getMixedLangProjectParent().getLibraryWithPrefix(lProject, lElement.getName(), 9);
			}
			// only elements of other languages are collected here
			if (lElement != null && !(lElement instanceof RfNamedElement) && !lChecked.contains(lElement)) {
				lChecked.add(lElement);
				if (lElement instanceof IRfPackageElement) {
					((IRfPackageElement) lElement).getMembersWithPrefix(pResultMap, pPrefix, stopAtFirst, pFlags);
				} else if (lElement instanceof IRfLibraryElement) {
					((IRfLibraryElement) lElement).getMembersWithPrefix(pResultMap, pPrefix, stopAtFirst, pFlags);
				} else {
					// only possible if IRFNamedElement directly
					if (!pResultMap.containsKey(lElement.getName())
							&& DVTStringUtil.matchesWithFlags(lElement.getName(), pPrefix, pFlags | 8)) {
						pResultMap.put(lElement.getName(), (T) lElement);
						if (lStopAtFirst || stopAtFirst) {
							return;
						}
					}
				}
			}
		}
		return;
	}

	@SuppressWarnings("unchecked")
	/**
	 * Similar to {@link #internalGetMembersWithPrefix}, except that only the members declared directly in this
	 * element are searched
	 * @param pResultMap
	 * @param pType
	 * @param pPrefix
	 * @param pEnumTypeName
	 * @param stopAtFirst
	 * @param pFlags
	 */
	protected <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetLocalMembersWithPrefix(
			Map<String, Z> pResultMap, Class<T> pType, String pPrefix, String pEnumTypeName, boolean stopAtFirst,
			int pFlags) {

		boolean lMatchModeFirst = ((pFlags & 1) != 0);

		// exact name lookup: flags are exactly 1, or 9 when the case is ignored (8)
		boolean lMatchExact = pFlags == 1;
		boolean lIgnoredCase = (pFlags & 8) != 0;
		if (lIgnoredCase) {
			// The prefix is lower-cased because names are matched in lower case. Both the exact
			// lookup and the scan rely on this.
			pPrefix = pPrefix.toLowerCase();
			lMatchExact = pFlags == 9;
		}

		T lExactMatch = null;

		if (lMatchExact) {
			lExactMatch = getLocalMember(pType, pPrefix);
			// Implicit members are never returned. An exact match with an enum type filter is kept
			// only if it belongs to that enum type.
			if (lExactMatch != null && !((RfNamedElement) lExactMatch).isImplicit()) {

				if (pEnumTypeName != null && lExactMatch instanceof RfEnum
						&& !((RfEnum) lExactMatch).getParentEnumTypeName().equals(pEnumTypeName)) {
					return;
				}

				if (lExactMatch instanceof RfFunctionsHolder) {
					// A functions holder is keyed by the name plus the current map size, so a
					// second overload with the same name is added beside the first instead of
					// replacing it. For example, with two entries already in the map, "foo" is
					// stored as "foo2".
					pResultMap.put(pPrefix + pResultMap.size(), (Z) lExactMatch);
				} else {
					pResultMap.put(pPrefix, (Z) lExactMatch);
				}

			}
		} else {

			List<? extends IRfNamedElement> lCachedListToIterate;
			lCachedListToIterate = getLocalMembers(pType);
			if (lCachedListToIterate == null) {
				return;
			}

			String lLowerCaseName;
			for (IRfNamedElement was : lCachedListToIterate) {
				// Anonymous and implicit members cannot be found by prefix.
				if (((RfNamedElement) was).isAnonymous() || ((RfNamedElement) was).isImplicit()) {
					continue;
				}

				lLowerCaseName = was.getLowerCaseName();

				if (DVTStringUtil.matchesWithFlags(lLowerCaseName, pPrefix, pFlags | 8)) {
					// overloaded functions share a name, so the key is made unique
					if (was instanceof RfFunctionsHolder) {
						// Overloads share one lower-case name, so the map size is appended to keep
						// each key distinct. Because the suffix depends on the size, repeated
						// scans can add the same holder again under a new key.
						lLowerCaseName += pResultMap.size();
						pResultMap.put(lLowerCaseName, (Z) was);
					} else if (pEnumTypeName == null || (was instanceof RfEnum &&
							((RfEnum) was).getParentEnumTypeName().equals(pEnumTypeName))) {
						pResultMap.put(lLowerCaseName, (Z) was);
					}
					// Without first-match mode the scan goes on through every local member.
					if (!stopAtFirst && !lMatchModeFirst) {
						continue;
					}
					return;
				}
			}
		}

		return;

	}

	/**
	 * Internal method. Fills the supplied resultMap with elements that have the supplied prefix (in the specified mode)
	 * 
	 * @param <Z>
	 *            The type of the result elements
	 * @param <T>
	 *            The type of the elements to be retrieved
	 * @param pResultMap
	 *            (out) map to be filled
	 * @param pType
	 *            the type of the elements to be retrieved
	 * @param pPrefix
	 *            the prefix of the elements to be retrieved
	 * @param stopAtFirst
	 * @param pFlags
	 *            - the match mode to be used
	 */
	@SuppressWarnings("unchecked")
	protected <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetMembersWithPrefix(
			Map<String, Z> pResultMap, Class<T> pType, String pPrefix, String pEnumTypeName, boolean stopAtFirst,
			int pFlags, boolean useClausesOnly) {

		internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst, pFlags);

		boolean lCheckForFirstFound = (pFlags & 1) != 0;
		boolean lCheckForMoreThanOneFound = (pFlags & 0x20) != 0;
		int lMapSize = pResultMap.size();

		// Functions holders never stop the search early, so overloads from use clauses and
		// enclosing scopes are always gathered. Other types return once a first match is found
		// (bit 1 or stopAtFirst), or once 100 entries are collected when flag 0x20 is set.
		if (pType != RfFunctionsHolder.class
				&& (((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) || (lCheckForMoreThanOneFound && lMapSize >= 100))) {
			return;
		}

		if (useClausesOnly && pType == RfFunctionsHolder.class) {
			// With useClausesOnly, only these two names are also searched in the use clauses.
			// Every other name stops after the local members.
			if ("deallocate".equals(pPrefix) || "to_string".equals(pPrefix)) {
				internalGetMemberWithPrefixInUseClauses(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst, pFlags,
						useClausesOnly);
				lMapSize = pResultMap.size();
				if (((lCheckForFirstFound || stopAtFirst) && lMapSize > 0)
						|| (lCheckForMoreThanOneFound && lMapSize >= 100)) {
					return;
				}
			}
		}

		if (useClausesOnly) {
			return;
		}

		// Inside a library, the prefix is passed through the library's name translation before the
		// use clauses and enclosing scopes are searched. The local search above still used the
		// untranslated prefix.
		if (this instanceof RfLibrary) {
			pPrefix = ((RfLibrary) this).translateLibraryName(pPrefix);
		}

		internalGetMemberWithPrefixInUseClauses(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst, pFlags,
				useClausesOnly);

		/*
		 * Entities from the enclosing library
		 */
		if (pType == RfEntity.class) {
			// Entities can be found in the enclosing library even when no use clause imports them.
			// Only the library's own members are searched, with no enum type filter.
			RfLibrary lParentLibrary = getEnclosingLibrary();
			if (lParentLibrary != null) {
				lParentLibrary.internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix,
						/* no Package_Name involved */null, stopAtFirst, pFlags);
				lMapSize = pResultMap.size();
				if (((lCheckForFirstFound || stopAtFirst) && lMapSize > 0)
						|| (lCheckForMoreThanOneFound && lMapSize >= 100)) {
					return;
				}
			}
		}

		// A context is a search root. Its use clauses are searched, but lookup never climbs past
		// it into an enclosing scope. This also keeps the recursion from the explicit-use branch
		// below from walking outward through the context.
		if ((this instanceof RfContext)) {
			return;
		}

		RfNamedElement lEnclosingScope = getEnclosingScope();
		if (lEnclosingScope != null) {
			lEnclosingScope.internalGetMembersWithPrefix(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst,
					pFlags, useClausesOnly);
		}

		return;
	}

	@SuppressWarnings("unchecked")
	public <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetMemberWithPrefixInUseClauses(
			final Map<String, Z> pResultMap, Class<T> pType, String pPrefix, String pEnumTypeName,
			boolean stopAtFirst, final int pFlags, boolean useClausesOnly) {

		boolean lCheckForFirstFound = (pFlags & 1) != 0;
		boolean lCheckForMoreThanOneFound = (pFlags & 0x20) != 0;
		int lMapSize = pResultMap.size();

		List<ImportInfo> lImports = getWildcardUse();
		if (lImports != null) {
			for (ImportInfo lImportInfo : lImports) {
				IRfNamedElement lImportedTarget = lImportInfo.getElement();

				if (lImportedTarget instanceof RfPackage) {
					((RfPackage) lImportedTarget).internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix, null,
							stopAtFirst, pFlags);

				} else if (lImportedTarget instanceof RfLibrary) {
					((RfLibrary) lImportedTarget).internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix, null,
							stopAtFirst, pFlags);

				} else if (lImportedTarget instanceof IRfLibraryElement) {
					// A foreign library element is only asked for designs when entities are
					// wanted. The result is not put into the map.
					if (pType == RfEntity.class) {
						((IRfLibraryElement) lImportedTarget).getDesignWithPrefix(pPrefix, pFlags);
					}
				}

				lMapSize = pResultMap.size();
				if (pType == RfFunctionsHolder.class
						|| (!((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) && (!lCheckForMoreThanOneFound || lMapSize < 100))) {
					continue;
				} else {
					return;
				}
			}
		}

		List<ImportInfo> lExplicitUse = getExplicitUse();

		if (lExplicitUse != null) {
			for (ImportInfo lImportedTarget : lExplicitUse) {
				IRfNamedElement lImportInfo = lImportedTarget.getElement();

				// A context named in a use clause is searched in full, including its own use
				// clauses, as if its contents were imported here.
				if (lImportInfo instanceof RfContext) {
					RfContext lHijackedContext = (RfContext) lImportInfo;
					lHijackedContext.internalGetMembersWithPrefix(pResultMap, pType, pPrefix, pEnumTypeName,
							stopAtFirst, pFlags, useClausesOnly);
					lMapSize = pResultMap.size();
					if (pType == RfFunctionsHolder.class
							|| (!((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) && (!lCheckForMoreThanOneFound || lMapSize < 100))) {
						continue;
					} else {
						return;
					}
				} else {
					String lLowerCaseName = lImportInfo.getName();
					// A named import is added only if it has the requested type and belongs to
					// this model. A key that is already present is kept, so the closer declaration
					// wins.
					if (pType.isInstance(lImportInfo) && lImportInfo instanceof RfNamedElement && !pResultMap.containsKey(lLowerCaseName)
							&& DVTStringUtil.matchesWithFlags(lLowerCaseName, pPrefix, pFlags | 8)) {
						pResultMap.put(lLowerCaseName, (Z) lImportInfo);
						lMapSize = pResultMap.size();
						if (pType == RfFunctionsHolder.class
								|| (!((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) && (!lCheckForMoreThanOneFound || lMapSize < 100))) {
							continue;
						} else {
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public int getLine() {
		RfDefElement lDef = getDeclaration();
		if (lDef != null) {
			return lDef.getStartLine();
		}
		// With no declaration, 0 is returned, which is the same as line 0.
		return 0;
	}

	public int getStartOffset() {
		RfDefElement lDef = getDeclaration();
		if (lDef != null) {
			return lDef.getStartOffset();
		}
		return 0;
	}

	@Override
	public String getComment() {
		RfDefElement lDef = getDeclaration();
		if (lDef == null) {
			// With no declaration, an empty string is returned rather than null.
			return "";
		}
		if (isPredefined()) {
			// Predefined elements get a marker in front of the declaration comment.
			return "PREDEFINED: " + lDef.getDefComment();
		}
		return lDef.getDefComment();
	}

	public String getRawComment() {
		RfDefElement lDef = getDeclaration();
		if (lDef == null) {
			return "";
		}
		if (isPredefined()) {
			return "PREDEFINED: " + lDef.getRawDefComment();
		}
		return lDef.getRawDefComment();
	}

	@Override
	public String getRawUntrimmedComment(String pCommentPrefix) {
		CommentBlock lCommentBlock = getCommentBlock();
		if (lCommentBlock == null) {
			return "";
		}
		if (isPredefined()) {
			return "PREDEFINED: " + lCommentBlock.toRawUntrimmedString(pCommentPrefix);
		}
		return lCommentBlock.toRawUntrimmedString(pCommentPrefix);
	}

	public CommentBlock getCommentBlock() {
		RfDefElement lDef = getDeclaration();
		return lDef != null ? lDef.getCommentBlock() : null;
	}

	@SuppressWarnings("unchecked")
	public void removeDef(RfDefElement pDef) {
		// The caches below are cleared even when there are no defs, so every removal forces a
		// rebuild.
		if (defs != null) {
			defs = OptimizedUtils.listContainerRemove(defs, pDef);
			clearAssociatedTypes();
		}

		arguments = null;

		cachedSignals = null;
		cachedMembers = null;
		cachedLocalMembers = null;
		cachedAllMembers = null;

		enumsByName = null;

		associatedType = null;

		RfFileDef lFileDef = pDef.getDefFile();
		if (lFileDef != null) {
			ParserPath lParserPath = lFileDef.getParserPath();
			// Imports of the removed def's file are marked dirty. The hid holder is invalidated
			// only for a known parser path.
			setImportsDirty(lParserPath);
			if (fHidHolder != null && lParserPath != null) {
				fHidHolder.invalidate(lParserPath);
			}
		}
	}

	/**
	 * Removes the given element from the members of this element
	 * @param pElement
	 */
	public void removeElement(RfNamedElement pElement) {
		Collection members = getMembers();
		if (members != null) {
			for (Iterator iterator = members.iterator(); iterator.hasNext();) {
				Object was = iterator.next();
				// The match is by identity, not equality, so only this exact instance is removed.
				// This needs the member collection to allow removal through its iterator.
				if (was == pElement) {
					iterator.remove();
				}

			}
		}
	}

	@Override
	public boolean checkEquals(Object pObject) {
		// Equality here is identity only.
		if (pObject == this) {
			return true;
		}
		return false;
	}
}
