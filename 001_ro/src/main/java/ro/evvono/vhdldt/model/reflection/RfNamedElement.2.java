package ro.evvono.vhdldt.model.reflection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;

public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
	private static final Set<Class<? extends IRfNamedElement>> memberClasses;

	private String fName;
	private String fLowerCaseName;
	private transient ListContainer<RfDefElement> defs;
	private transient IRfNamedElement associatedType;

	protected InsensitiveLinkedMap<RfNamedElement> fMembers;

	protected transient Map<String, IRfNamedElement> fTransientResolvedGenericMap; // not final since we clear it in certain clears of associated types

	/**
	 * imports with all, eg one entity contains 3 imports: 1) use ieee.dirty.all 2) use ieee.clean.all 3) use work.x.all<br/>
	 * Imports with wildcards (e.g. "work.x.all") are often used (also declared explicitly) so a map will not be enough. We will
	 * store imports like: 1) "all", 1) "all", 1) "all", 2) "dirty", 3) "clean", etc
	 */
	protected List<ImportInfo> fWildcardUses;

	/** * explicit imports, eg one entity contains 3 imports: 1) use ieee.dirty.x 2) use ieee.clean.y 3) use work.z<br/>
	 * */
	protected List<ImportInfo> fExplicitUses;
	protected List<ImportInfo> fLibraryClauses;

	private transient Map<String, List<RfEnum>> enumsByName;

	private static final EnumSet<HidFlatteningOption> flatteningOptions;

	protected void internalSetHidHolder(RfHidHolder holder) {
		// Only null is accepted; any holder raises an exception.
		if (holder != null) {
			throw new RuntimeException("internalSetHidHolder");
		}
	}

	protected void internalSetMembers(InsensitiveLinkedMap<RfNamedElement> newMembers) {
		// Only null is accepted; any map raises an exception.
		if (newMembers != null) {
			throw new RuntimeException("internalSetMembers");
		}
	}

	/**
	 * @param deep
	 *            passed on to the duplicates' members
	 * @param expandDuplicates
	 *            if {@code true}, the members of each RfDuplicate are returned in its place
	 */
	@Override
	public Collection<RfNamedElement> getMembers(boolean deep, boolean expandDuplicates) {
		// Returns null, not an empty collection, when no members map exists.
		if (fMembers == null) {
			return null;
		}
		if (!expandDuplicates) {
			return this.fMembers.values();
		}
		Collection<RfNamedElement> values = this.fMembers.values();

		ArrayList<RfNamedElement> allElts = new ArrayList<RfNamedElement>(values.size());
		for (RfNamedElement val : values) {
			// Duplicates are replaced by their own members and are not returned themselves.
			if (val instanceof RfDuplicate) {
				Collection<? extends RfNamedElement> dupMembers = ((RfDuplicate) val).getMembers(deep, true);
				if (dupMembers != null) {
					allElts.addAll(dupMembers);
				}
				continue;
			}
			allElts.add(val);
		}
		return allElts;
	}

	public Collection<RfNamedElement> getMembers() {
		return getMembers(false, false);
	}

	@Override
	public boolean hasLocalMembers() {
		return !(fMembers == null || fMembers.isEmpty());
	}

	protected void removeDirtyElements(ParserPath parserPath, RfProject project) {
		Collection<RfNamedElement> members = getMembers();
		if (members != null) {
			removeDirtyElements(members.iterator(), parserPath, project);
		}
		boolean changed = false;
		if (fWildcardUses != null) {
			changed = removeDirtyImports(project, fWildcardUses.iterator());
		}
		if (fExplicitUses != null) {
			changed |= removeDirtyImports(project, fExplicitUses.iterator());
		}
		if (fLibraryClauses != null) {
			changed |= removeDirtyImports(project, fLibraryClauses.iterator());
		}
		// Resolved types are cleared only when some import was removed, since resolution may
		// depend on it.
		if (changed) {
			clearAssociatedTypes();
		}
	}

	protected boolean removeDirtyImports(RfProject rfProject, Iterator<? extends ImportInfo> iterator) {
		boolean changed = false;
		while (iterator.hasNext()) {
			ImportInfo importInfo = iterator.next();
			if (importInfo.isDirty()) {
				iterator.remove();
				// Each removed import is reported to the project by its explicit name.
				rfProject.setIncrementalChangedImports(true, importInfo.getExplicitName(), this);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * this is to reset any associate type already resolved when incremental
	 */
	protected void clearAssociatedTypes() {
		Collection<RfNamedElement> localMembers = getMembers();
		if (localMembers == null || localMembers.isEmpty()) {
			return;
		}
		for (RfNamedElement member : localMembers) {
			// Only variables and function holders cache resolved types, so only they are reset.
			if (member instanceof RfVariable || member instanceof RfFunctionsHolder) {
				member.clearAssociatedTypes();
			}
		}
		// Fields are reset only when there are local members; with none, the cached types stay.
		fTransientResolvedGenericMap = null;
		associatedType = null;
	}

	/**
	 * Iterate via the elements in a collection, looking for elements that might have been dirtied at a rebuild file. Then,
	 * remove the elements from their container (elements) collection. For the RfDuplicate, try to remove one of the elements, if
	 * any.
	 * 
	 * @param iterator
	 */
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> iterator, ParserPath parserPath, RfProject project) {

		while (iterator.hasNext()) {
			RfNamedElement elt = iterator.next();
			// Predefined elements are never removed.
			if (elt.isPredefined()) {
				continue;
			}

			if (elt instanceof RfLibrary) {
				// delegate to library
				elt.removeDirtyElements(parserPath, project);
				continue;
			}

			if (elt instanceof RfDuplicate) {
				// for rfDuplicate we delegate to it
				elt.removeDirtyElements(parserPath, project);
				Collection<? extends RfNamedElement> rfDupMembers = elt.getMembers();
				// A duplicate left with no members is removed from its container.
				if (rfDupMembers == null || rfDupMembers.isEmpty()) {
					// if not left elements, remove also the RfDuplicate
					iterator.remove();
				}
				continue;
			}

			// normal elements 
			if (elt.isDirtyElement()) {
				// check configs :
				if (getConfigNames() != null && elt instanceof RfConfiguration) {
					Set<String> configNames = getConfigNames();

					boolean removeConfigName = true;
					if (this instanceof RfDuplicate) {
						for (RfNamedElement memb : getMembers()) {
							if (memb == elt) {
								continue;
							}
							if (memb instanceof RfConfiguration) {
								removeConfigName = false;
							}
						}
					}
					if (removeConfigName) {
						// remove config as default
						configNames.remove(elt.getKey());
						RfLibrary enclLibrary = getEnclosingLibrary();
						Set<String> libConfigs = enclLibrary != null ? enclLibrary.getConfigNames() : null;
						if (libConfigs != null && !libConfigs.isEmpty()) {
							libConfigs.remove(elt.getKey());
						}
					}
					iterator.remove();
					continue;
				}

				// A dirty entity that still has an architecture or configuration is kept alive
				// with an implicit def built from that declaration, then its own dirty members are
				// removed.
				if (elt instanceof RfEntity) {
					RfDefElement configOrArch = elt.getArchitectureOrConfigurationDeclaration();
					if (configOrArch == null) {
						iterator.remove();
						continue;
					}
					// add an implicit def so we can continue..
					elt.addDeclaration(new RfImplicitDef(configOrArch.getDefFile(), getName(), configOrArch.getStartInfo()));
					elt.removeDirtyElements(parserPath, project);
				}
				else {
					iterator.remove();
				}
				continue;
			}

			// delegate 
			elt.removeDirtyElements(parserPath, project);
		}
	}

	protected RfDefElement getArchitectureOrConfigurationDeclaration() {
		// only for RfEntity
		return null;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public String getLowerCaseName() {
		return fLowerCaseName;
	}

	@Override
	public String getQualifiedName(IRfScopeElement enclosingScope, ElementPath parsingElementPath, int caller) {
		return fName;
	}

	@Override
	public String getNameForDiagram() {
		final String qualifiedName = getQualifiedName();
		return qualifiedName != null ? qualifiedName.toLowerCase() : null;
	}

	@Override
	public String getKey() {
		// Escaped names are case sensitive, so their key keeps the original case; other names are
		// keyed in lower case.
		return isEscaped() ? fName : fLowerCaseName;
	}

	/**
	 * @return the max number of definitions per element. In some cases we want just 1 def, in others we don't care much about
	 *         duplicates.
	 */
	protected int internalMaxDefSizePerElement() {
		return 4;
	}

	/**
	 * @param def
	 *            (the def file from which we create this element)
	 * @return RfDefElement the added definition, or the first one if the maximum number of definitions was already reached.
	 */
	public RfDefElement addDeclaration(final RfDefElement def) {
		// The def is linked to this element even when it ends up not being stored below.
		def.addNamedElement(this);

		// A lone implicit def is only a placeholder and is replaced so it never coexists with a
		// real definition.
		if (defs != null && defs.size() == 1) {
			// a lone implicit def is replaced by the new one
			Object defObj = defs.get(0);
			if (defObj instanceof RfImplicitDef) {
				defs = OptimizedUtils.listHolderAdd(null, def);
				return def;
			}
		}

		// Once the limit (4 by default) is reached, the new def is dropped and the first def is
		// returned, though the def has already been linked back to this element.
		if (defs != null && defs.size() >= internalMaxDefSizePerElement()) {
			return defs.get(0);
		}
		defs = OptimizedUtils.listHolderAdd(defs, def);
		return def;
	}

	@Override
	public RfDefElement getDeclaration() {
		if (getAllDefsSize() == 0) {
			return null;
		}
		return (RfDefElement) defs.get(0);
	}

	@Override
	public Collection<? extends RfDefElement> getDeclarations() {
		if (defs == null) {
			return Collections.emptyList();
		}
		return OptimizedUtils.listContainerToList(defs, false);
	}

	public int getAllDefsSize() {
		if (defs == null) {
			return 0;
		}
		return defs.size();
	}

	@Override
	public boolean hasNoDefs(boolean ignoreImplicit) {
		int defSize = getAllDefsSize();
		// A single implicit def counts as no definition, whatever the flag says.
		return (defSize == 0 || (defSize == 1 && defs.get(0) instanceof RfImplicitDef));
	}

	@Override
	public IResource getFileAdapter() {
		final RfDefElement decl = getDeclaration();
		if (decl != null) {
			return decl.getFileAdapter();
		}
		return null;
	}

	/**
	 * @param localOnly
	 * @return the generics whose values resolve to a type, keyed by the generic name
	 */
	public Map<String, IRfNamedElement> getLocalResolvedGenericMap(boolean localOnly) {
		Map<String, IRfNamedElement> generics = new HashMap<String, IRfNamedElement>();
		List<IHidOperator> operators = getHidOperators(ELConstants.genericValueQualifiers, false, false);
		if (operators == null || operators.isEmpty()) {
			return Collections.emptyMap();
		}
		for (IHidOperator operator : operators) {
			Set<IHidObject> resolvedRHs = HidUtils.flattenToHids(
					OptimizedUtils.listContainerToList(operator.getRHValues(), false), flatteningOptions);
			// Only generics whose value flattens to exactly one hid that resolves to a type are
			// kept; all others are skipped.
			if (resolvedRHs.size() != 1) {
				continue;
			}
			IHidObject firstRHObject = resolvedRHs.iterator().next();
			if (firstRHObject.getHidKind() != IHidObject.HidKind.HID) {
				continue;
			}
			List<String> rhHid = ((Hid) firstRHObject).getHidNameAsStringList();
			// because hid might have function selection we first get its parts.
			if (rhHid == null) {
				continue;
			}
			IRfNamedElement resolvedType = internalComputeAssociatedType(new DataType(rhHid),
					IRfAssociatedType.AssocTypeKind.ASSOC_TYPE, true);
			if (resolvedType == null) {
				continue;
			}
			Set<IHidObject> lhValues = HidUtils.flattenToHids(operator.getLHValue(), flatteningOptions);
			// The generic name must also flatten to a single hid, used as the map key.
			if (lhValues.size() != 1) {
				continue;
			}
			IHidObject lhValue = lhValues.iterator().next();
			if (!HidUtils.isHid(lhValue)) {
				continue;
			}
			generics.put(HidUtils.toString(lhValue, false, false), resolvedType);
		}
		return generics;
	}

	/**
	 * @param type
	 * @param assocTypeKind
	 * @param localCompute
	 * @return
	 */
	protected IRfNamedElement internalComputeAssociatedType(final DataType type, IRfAssociatedType.AssocTypeKind assocTypeKind,
			boolean localCompute) {
		return internalComputeAssociatedType(type, assocTypeKind, this.getEnclosingScope(), this, this.getRfProject());
	}

	/**
	 * @param type
	 * @param assocTypeKind
	 * @param scope
	 * @param sourceElement
	 * @param rfProject
	 * @return
	 */
	protected static IRfNamedElement internalComputeAssociatedType(final DataType type,
			IRfAssociatedType.AssocTypeKind assocTypeKind, RfNamedElement scope, RfNamedElement sourceElement,
			RfProject rfProject) {
		try {
			if (type == null) {
				return null;
			}

			IRfNamedElement enclScope = scope;

			// Members of an implicit entity are searched from the source element instead of the
			// scope.
			if (enclScope instanceof RfEntity && ((RfEntity) enclScope).isImplicit()) {
				// for an implicit entity resolve from the source element
				enclScope = sourceElement;
			}

			List<DataTypeChunk> typeList = type.getTypeName();
			if (typeList == null || typeList.isEmpty()) {
				return null;
			}
			// we will shrink the ones defined by AssocTypeKind:
			final int size = typeList.size();
			IRfNamedElement elt = enclScope;

			IRfNamedElement possibleEltInstance = null;
			RfAssociatedType.RfUnresolvedInfo unresolvedTypeInfo = null;

			// A fresh copy of the member type set is narrowed per call, so the shared set is not
			// altered; with ASSOC_UNKNOWN every member type stays allowed.
			Set<Class<? extends IRfNamedElement>> memberClasses = new HashSet<Class<? extends IRfNamedElement>>(
					DVTRfUtils.MEMBERS_TYPES);
			if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN) {
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_COMPONENT) {
					memberClasses.remove(RfComponent.class);
				}
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY) {
					memberClasses.remove(RfEntity.class);
				}
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION) {
					memberClasses.remove(RfConfiguration.class);
				}
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_TYPE) {
					memberClasses.remove(RfType.class);
				}
			}

			boolean includeSubtype = false;
			if (size >= 2) {
				DataTypeChunk lastOne = typeList.get(size - 1);
				if ("'subtype".equalsIgnoreCase(lastOne.name)) {
					includeSubtype = true;
				}
			}

			for (int i = 0; i < size && elt != null; i++) {
				possibleEltInstance = null;
				DataTypeChunk nameChunk = typeList.get(i);
				String name = nameChunk.name;
				IRfNamedElement foundInRfProject = null;
				// For a qualified path the first chunk may name a library, so library lookup comes
				// before member lookup.
				if (i == 0 && size > 1) {
					foundInRfProject = scope.getLibraryAndWork(name);
					if (foundInRfProject == null) {
						foundInRfProject = rfProject.getMixedLangProjectParent().getLibraryWithPrefix(rfProject, name, 9);
					}
				}
				if (foundInRfProject == null) {
					// With 'subtype the static member class set is used in place of the
					// kind-narrowed one.
					foundInRfProject = elt
							.getMember(name, includeSubtype ? RfNamedElement.memberClasses : memberClasses, null, i == 0,
									(i == size - 1), false, true, false);
				}

				possibleEltInstance = foundInRfProject;

				if (includeSubtype) {
					if (possibleEltInstance instanceof RfFunctionsHolder && !((RfFunctionsHolder) possibleEltInstance).hasMultipleFunctions()) {
						possibleEltInstance = ((RfFunctionsHolder) possibleEltInstance).getLastDefinedFunction();
					}
					// With 'subtype, a name that is itself a type (directly or through an alias)
					// is dropped so that only objects are followed to their type.
					if (possibleEltInstance instanceof RfType || (possibleEltInstance instanceof RfAlias && ((RfAlias) possibleEltInstance).getTranslatedType() instanceof RfType)) {
						possibleEltInstance = null;
					}
					else if (possibleEltInstance instanceof RfAssociatedType) {
						List<IHidObject> selectsAndArgs = typeList.get(i).getSelectsAndArgs();
						IRfNamedElement eltInstance = possibleEltInstance instanceof IRfFieldElement || possibleEltInstance instanceof RfFunction
								? ((IRfAssociatedTypeElement) possibleEltInstance).getResolvedType(true) : possibleEltInstance;
						if (eltInstance instanceof IRfTypeAliasElement) {
							eltInstance = ((IRfTypeAliasElement) eltInstance).getTranslatedType();
						}
						if (selectsAndArgs != null) {
							List<RfVariable> args = possibleEltInstance instanceof RfFunction ? ((RfFunction) possibleEltInstance)
									.getArguments() : null;
							// the first select holds the call arguments when the function has any
							for (int j = args != null ? (args.isEmpty() ? 0 : 1) : 0; j < selectsAndArgs.size(); j++) {
								IHidObject hidObj = selectsAndArgs.get(j);
								List<IHidObject> flattenedSelectOrCmpd = HidUtils.flattenSelect(hidObj);
								// Each flattened select peels one level off a list type, so a
								// select that flattens to two parts on a list of lists yields the
								// inner element type; a null first part peels nothing.
								int toClear = flattenedSelectOrCmpd.get(0) == null ? 0 : flattenedSelectOrCmpd.size();
								// Peeling stops as soon as the element is no longer a list type,
								// even if selects remain.
								while (eltInstance instanceof RfListType && toClear > 0) {
									eltInstance = ((RfListType) eltInstance).getResolvedType(true);
									if (eltInstance instanceof IRfTypeAliasElement) {
										eltInstance = ((IRfTypeAliasElement) eltInstance).getTranslatedType();
									}
									toClear--;
								}
							}
						}
						possibleEltInstance = eltInstance;
					}
				}

				// Implicit elements never count as a match at any level of the path.
				if (possibleEltInstance instanceof RfNamedElement && ((RfNamedElement) possibleEltInstance).isImplicit()) {
					possibleEltInstance = null;
				}

				// A functions holder is replaced by a function looked up by name from the holder's
				// enclosing scope.
				if (possibleEltInstance instanceof RfFunctionsHolder) {
					possibleEltInstance = ((RfFunctionsHolder) possibleEltInstance).getEnclosingScope().getFunctionWithPrefix(name,
							9, true);
				}

				if (possibleEltInstance == null) {
					if (assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN) {
						possibleEltInstance = rfProject.getMixedLangProjectParent().getDesignWithPrefix(rfProject, name, 9);
					}
				}
				if (possibleEltInstance == null) {
					// if not type entity, try config
					if (assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN) {
						possibleEltInstance = elt.getDesignWithPrefix(name, 1);
						// When resolving as a configuration or unknown kind, designs are tried
						// before configurations, and both lookups here pass 1 where the other
						// prefix lookups pass 9.
						if (possibleEltInstance == null) {
							possibleEltInstance = elt.getConfigurationWithPrefix(name, 1);
						}
					}
				}

				// now try to translate to a RfType if needed:
				if (possibleEltInstance instanceof RfAlias && ((RfAlias) possibleEltInstance).isPackageInstatiation() && i < size - 1) {
					possibleEltInstance = ((RfAlias) possibleEltInstance).getTranslatedType();
				}
				if (possibleEltInstance == null) {
					// we could not resolve entity or config or package
					int off = nameChunk.offset;
					// Unresolved info is kept only for chunks with a known offset; a later
					// unresolved chunk overwrites an earlier one.
					if (off >= 0) {
						unresolvedTypeInfo = new RfAssociatedType.RfUnresolvedInfo(name, i, off, elt);
					}
				}
				elt = possibleEltInstance;

				// With 'subtype the last chunk is the attribute itself, so resolution ends at the
				// chunk before it; e.g. "a.b'subtype" (size 3) returns after chunk index 1.
				if (includeSubtype && i == size - 2) {
					// exit here. if resolved get the resolved type, otherwise exit
					if (elt instanceof RfAssociatedType) {
						IRfNamedElement resolvedEltInstance = ((RfAssociatedType) elt).getResolvedType(true);
						// An unresolved marker is reported as null on this path, not as unresolved
						// info.
						return resolvedEltInstance instanceof RfAssociatedType.RfUnresolvedInfo ? null : resolvedEltInstance;
					}
					else {
						return elt instanceof RfAssociatedType.RfUnresolvedInfo ? null : elt;
					}
				}
			}

			// A single constraint that is a hid on an entity is treated as an architecture name,
			// e.g. "e(rtl)"; the hid is tagged as a formal part either way.
			if (elt instanceof RfEntity) {
				// check if we have formal part
				List<IHidObject> constraints = type.getElementConstraintHidObjects();
				if (constraints != null && constraints.size() == 1) {
					IHidObject constraintObject = constraints.get(0);
					Hid formalPart = HidUtils.isHid(constraintObject) ? (Hid) constraintObject : null;
					if (formalPart != null) {
						formalPart.addQualifier(HidQualifierCache.FORMAL_PART_QUALIFIER);
						String formalPartName = formalPart.getName();
						if (formalPartName != null) {
							// get a possible arch and return it
							IRfNamedElement possibleArch = elt.getMember(formalPartName, Collections.singleton(RfArchitecture.class),
									null, true, true, false, true, false);
							if (possibleArch == null) {
								// -5 is passed as the index of an unresolved architecture,
								// distinct from the chunk indexes 0..size-1 used for path chunks.
								return new RfAssociatedType.RfUnresolvedInfo(formalPartName, -5,
										formalPart.getOccurrence().getOffset(), elt);
							}
							else {
								formalPart.setElement(possibleArch);
								return possibleArch;
							}
						}
					}
				}
			}

			if (elt != null) {
				return elt;
			}

			// now next try all other sources
			elt = scope;
			for (int i = 0; i < typeList.size() && elt != null; i++) {
				possibleEltInstance = null;
				String name = typeList.get(i).name;
				if (i == 0 && size > 1) {
					possibleEltInstance = rfProject.getMixedLangProjectParent().getLibraryWithPrefix(rfProject, name, 9);
				}
				// Chunk 1 is looked up as a package only if chunk 0 matched no library and the
				// path has at least three chunks.
				if (i == 1 && possibleEltInstance == null && size > 2) {
					// 1 or 2 prefixes
					possibleEltInstance = elt.getPackageWithPrefix(name, 9);
				}

				if (possibleEltInstance == null) {
					if (assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_TYPE) {

						// try to find the first part in other langs, as this might be a type
						if (i == 0) {
							possibleEltInstance = sourceElement.getOtherLangMemberWithPrefix(name, 9);
						}
						else {
							// second or more
							possibleEltInstance = elt.getTypeWithPrefix(name, 9);
						}
						if (possibleEltInstance == null) {
							if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_TYPE) {
								// non type
								// try entity or config
								possibleEltInstance = elt.getDesignWithPrefix(name, 9);
								if (possibleEltInstance == null) {
									possibleEltInstance = elt.getConfigurationWithPrefix(name, 9);
								}
							}
						}
					}
				}
				elt = possibleEltInstance;
			}

			// Unresolved info is returned only if the fallback also fails; a fallback hit wins
			// over it.
			if (elt == null && unresolvedTypeInfo != null) {
				return unresolvedTypeInfo;
			}

			return elt;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath parser, Hid hid, boolean lowerCaseTypes) {
		return getSignature();
	}

}
