/*
 * Models a VHDL package body that resolves most names by searching its own declarations first and
 * then those of its matching package, which it finds by its own name through the enclosing scope
 * and caches. Member listing, local and use-clause lookups, enum candidates, generic maps and path
 * lookups all follow this body-then-package order, with the body's use clauses searched before the
 * package's. Constant elaboration runs under a reentrant lock. It registers an empty value set up
 * front to cut recursion, then elaborates the package and imports. Under full checks it may
 * resolve hids, and it stores the package's values overlaid with the body's. The semantic enable
 * level only rises until cleanElaborationInfo resets it to zero.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfPackageBody extends RfAssociatedType implements IRfPackageElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Non-fair reentrant lock that serializes elaborateConstants; being reentrant, a recursive
	 * call on the same thread re-acquires it instead of blocking.
	 */
	final private ReentrantLock elabConstantsLock = new ReentrantLock(false);
	
	public RfPackageBody(String name) {
		// A body is created with no data type and an unknown associated-type kind.
		super(name, null, AssocTypeKind.ASSOC_UNKNOWN);
	}

	@Override
	public String getSignature() {
		return "package body " + getName();
	}

	//cache
	private transient RfPackage cachedPackage = null;

	/**
	 * Returns the cached package unless that package now reports no definitions, in which case it
	 * is looked up again by this body's name through the enclosing scope. A null result is not
	 * remembered, so a missing package is searched for on every call; the cache is transient and
	 * deepClean also clears it.
	 */
	@Override
	public RfPackage getPackage() {
		if (cachedPackage != null && !cachedPackage.hasNoDefs(false)) {
			return cachedPackage;
		}
		cachedPackage = getPackageWithPrefix(getName(), 9);
		return cachedPackage;
	}

	@Override
	public IRfPackageElement getPackageBody() {
		return this;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown";
	}

	/**
	 * Lists only the package's members; the body's own declarations are not added here, and
	 * nothing is added when no package is found.
	 */
	@Override
	protected <T extends IRfNamedElement> void internalMXGetMembersWithPrefix(Map<String, T> list, String prefix, boolean bOverloadVerify, int nFlags) {
		RfPackage rfPackage = getPackage();
		if (rfPackage == null) {
			return;
		}
		rfPackage.internalMXGetMembersWithPrefix(list, prefix, bOverloadVerify, nFlags);
	}

	/**
	 * Nothing is done without a manager or once post-elaboration has started.
	 */
	@Override
	public void elaborateConstants(ELManager elabManager) {
		if (elabManager == null) {
			return;
		}
		if (elabManager.isPostElaboration()) {
			return;
		}
		// The lock is taken before the re-entry checks so concurrent callers see the registration
		// made at the next steps.
		elabConstantsLock.lock();
		try {
			//elaborateConstants might be called multiple times recursively
			if (elabManager.isElaborating() && getSemanticEnableRaw() == 3) {
				return;
			}

			if (elabManager.getParamValues(this) != null) { //this instance was already elaborated in current elab. step
				return; //do not elaborate package body constants
			}

			ELParamValues packageBodyValues = ELParamValues.createEmpty(false); //elaborate package body values
			elabManager.addParamValues(RfPackageBody.this, packageBodyValues); //to break recursive elaboration
			//elaborate corresponding package (with it's uses)
			RfPackage rfPackage = getPackage();
			// With no matching package the body still elaborates its own constants; rfPackage
			// stays null and the merge below then uses only the body's values.
			if (rfPackage != null) {
				rfPackage.elaborateConstants(elabManager);
			}

			//set semantic enable and elaborate the corresponding package with uses and dependencies
			byte level = elabManager.getHidEvalLevel();
			// Hids are resolved only while elaborating at hid level 3; any other combination skips
			// straight to computing constants.
			if (!elabManager.isElaborating() || level != 3) {
				//closed elaboration or elaboration of dependencies
			} else {
				/*
				 * resolve hids only in fullChecks mode
				 */
				setSemanticEnable(level); //set semantic enable
				//elaborate constants in imported packages
				elaborateImportedPackages(elabManager);

				/*
				 * resolve hids used in package body declaration
				 */
				RfProject project = getRfProject();
				// The configuration uses the project's tool compatibility setting and the body's
				// own library as the lookup context.
				RfLibrary library = getEnclosingLibrary();
				ConfigInfo configInfo = new ConfigInfo(false, project, library, false, project.getToolCompat());
				// Reads back the values registered for this body (normally the placeholder from
				// above); if none are found, the shared empty case-sensitive set is used as the
				// width-check context.
				ELParamValues elParamValues = elabManager.getParamValues(this);
				if (elParamValues == null) {
					elParamValues = ELParamValues.EMPTY_CASE_SENSITIVE;
				}
				ELWidthCheckContext elCtx = ELWidthCheckContext.ofCommon(elParamValues, null, elabManager);
				configInfo.setElabContext(elCtx);
				FullChecksAndLibs fullChecks = elabManager.getFullChecks();
				// The map goes from library name to the package names selected in that library.
				Map<String, Set<String>> selectedLibraries = fullChecks.getLibraryAndPackageNames(false);
				FullChecksKind fullChecksKind = fullChecks.getFullChecksKind(false);

				// The filter applies only when a selection exists and the library is not
				// predefined. LIBS skips unselected libraries, NOT_LIBS skips selected ones, and
				// PKGS skips libraries with no listed packages. For example, with kind LIBS and
				// only "lib_a" selected, a body in "lib_b" returns. Each such return leaves the
				// whole method, so constants are not computed and the placeholder stays
				// registered.
				if (selectedLibraries != null && !library.isPredefined()) {
					if (fullChecksKind == FullChecksKind.LIBS
							&& !selectedLibraries.containsKey(library.getName())) {
						return;
					} else if (fullChecksKind == FullChecksKind.NOT_LIBS
							&& selectedLibraries.containsKey(library.getName())) {
						return;
					} else {
						Set<String> packages = selectedLibraries.get(library.getName());
						if (fullChecksKind == FullChecksKind.PKGS
								&& (packages == null || packages.isEmpty())) {
							return;
						}

					}
				}
				// Resolves hids in the body's declarations, skipping the members named in the
				// library's constant-elaboration skip set.
				resolveHids(configInfo, true, false, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
			}
			//compute constants
			computeConstants(elabManager, packageBodyValues);

			// The package's values are the ones its own elaborateConstants call registered above.
			ELParamValues packageValues = elabManager.getParamValues(rfPackage);
			// With no package values the body's set is used as is. Otherwise the body's entries
			// are written into the package's set in place. For example, package X=1, Y=2 and body
			// X=5 give X=5, Y=2.
			if (packageValues == null || packageValues.isEmpty()) {
				packageValues = packageBodyValues;
			} else {
				packageValues.putAll(packageBodyValues); //package body's elaborated values shadow the package's elaborated values
			}
			// Replaces the empty placeholder registered at the start with the normalized merged
			// values; later calls in the same step then return early at the registration check.
			elabManager.addParamValues(this, ELUtils.normalizeValues(packageValues)); //set values
		} finally {
			// Unlocked in finally, so the early returns from the library filter also release the
			// lock.
			elabConstantsLock.unlock();
		}
	}

	/**
	 * Runs only at hid level 3. Each imported element that holds constants is elaborated once; the
	 * identity set compares by reference, so two distinct objects that are equal by equals are
	 * both elaborated.
	 */
	@Override
	public void elaborateImportedPackages(ELManager elabManager) {
		if (elabManager.getHidEvalLevel() != 3) {
			return;
		}
		List<ImportInfo> importedPackages = getAllImportDeclarations();
		if (importedPackages != null && !importedPackages.isEmpty()) {
			Set<IRfConstantsHolderElement> elaboratedHolders = Collections
					.newSetFromMap(new IdentityHashMap<IRfConstantsHolderElement, Boolean>());
			for (ImportInfo elem : importedPackages) {
				IRfNamedElement element = elem.getImportedElement();
				if (element instanceof IRfConstantsHolderElement) {
					if (!elaboratedHolders.contains(element)) {
						elaboratedHolders.add((IRfConstantsHolderElement) element);
						((IRfConstantsHolderElement) element).elaborateConstants(elabManager);
					}
				}
			}
		}
	}

	/**
	 * Searches in this order: the body's explicit uses, the body's wildcard uses, then the
	 * package's explicit uses and the package's wildcard uses, returning the first hit. An
	 * explicit use naming a context delegates to that context. A use naming the sought element
	 * returns the element itself.
	 */
	@Override
	protected IRfNamedElement getMemberInUseClauses(Set<IRfNamedElement> checkedScopes, String namePrefix,
			List<String> requestedElements, boolean bOverloadVerify, boolean bOnlyOverloadedSubprg,
			boolean acceptAliasSubprgInst, Set<Class<? extends IRfNamedElement>> allowedTypes,
			IRfNamedElement currentScope) {
		/*
		 * check explicit uses
		 */
		IRfNamedElement memberElement = null;
		List<ImportInfo> useDeclarations = getExplicitUse();
		if (useDeclarations != null)
			for (ImportInfo importInfo : useDeclarations) {
				IRfNamedElement element = importInfo.getElement();
				if (element instanceof RfContext) {
					memberElement = ((RfContext) element).getMember(checkedScopes, namePrefix, requestedElements,
							bOverloadVerify, bOnlyOverloadedSubprg, acceptAliasSubprgInst, allowedTypes, currentScope);
					if (memberElement != null) {
						return memberElement;
					}
				}

				// A null import or one naming the current scope is skipped so a scope never
				// resolves to itself.
				if (element == currentScope || element == null) {
					continue;
				}
				Class<? extends IRfNamedElement> elementType = element.getClass();
				// The check is on the exact runtime class, so a subclass of an allowed type is
				// rejected; a null set allows every type.
				if (allowedTypes != null && !allowedTypes.contains(elementType)) {
					continue;
				}

				boolean bFound = false;
				// Names compare ignoring case, and only RfNamedElement instances can match
				// directly.
				if (element instanceof RfNamedElement && namePrefix.equalsIgnoreCase(element.getName())) {
					bFound = true;
				}
				if (!bFound) {
					// An imported type that does not match by name is searched again in its
					// enclosing scope, for RfEnum members matching namePrefix, with the type's
					// name as the requested element.
					if (element instanceof RfType) {
						memberElement = ((RfType) element).getEnclosingScope().getVisibleMemberInScope(namePrefix,
								Collections.singleton(RfEnum.class), null, checkedScopes,
								Collections.singletonList(element.getName()),
								bOverloadVerify, bOnlyOverloadedSubprg, true, false);
						if (memberElement != null) {
							return memberElement;
						}
					}
					continue;
				}

				return element;
			}

		/*
		 * check wildcard uses
		 */
		List<ImportInfo> wildcardUseDeclarations = getWildcardUse();
		if (wildcardUseDeclarations != null)
			for (ImportInfo importInfo : wildcardUseDeclarations) {
				IRfNamedElement namedElement = importInfo.getElement();
				if (namedElement == null) {
					continue;
				}
				memberElement = namedElement.getVisibleMemberInScope(namePrefix, allowedTypes, currentScope,
						checkedScopes, requestedElements, bOverloadVerify, bOnlyOverloadedSubprg, acceptAliasSubprgInst, false);
				// A hit that is the current scope itself is ignored and the search goes on.
				if (memberElement != null && memberElement != currentScope) {
					return memberElement;
				}
			}

		/*
		 * check a corresponding package
		 */
		RfPackage corrPackage = getPackage();
		// The package's use clauses are reached only after every body clause has failed.
		if (corrPackage != null) {
			useDeclarations = corrPackage.getExplicitUse();
			if (useDeclarations != null)
				for (ImportInfo importInfo : useDeclarations) {
					IRfNamedElement element = importInfo.getElement();
					if (element instanceof RfContext) {
						memberElement = ((RfContext) element).getMember(checkedScopes, namePrefix, requestedElements,
								bOverloadVerify, bOnlyOverloadedSubprg, acceptAliasSubprgInst, allowedTypes, currentScope);
						if (memberElement != null) {
							return memberElement;
						}
					}

					if (element == currentScope || element == null) {
						continue;
					}
					Class<? extends IRfNamedElement> elementType = element.getClass();
					if (allowedTypes != null && !allowedTypes.contains(elementType)) {
						continue;
					}

					boolean bFound = false;
					if (element instanceof RfNamedElement && namePrefix.equalsIgnoreCase(element.getName())) {
						bFound = true;
					}
					if (!bFound) {
						if (element instanceof RfType) {
							memberElement = ((RfType) element).getEnclosingScope().getVisibleMemberInScope(namePrefix,
									Collections.singleton(RfEnum.class), null, checkedScopes,
									Collections.singletonList(element.getName()), bOverloadVerify,
									bOnlyOverloadedSubprg, true, false);
							if (memberElement != null) {
								return memberElement;
							}
						}
						continue;
					}

					return element;
				}

			wildcardUseDeclarations = corrPackage.getWildcardUse();
			if (wildcardUseDeclarations != null)
				for (ImportInfo importInfo : wildcardUseDeclarations) {
					IRfNamedElement namedElement = importInfo.getElement();
					if (namedElement == null) {
						continue;
					}
					memberElement = namedElement.getVisibleMemberInScope(namePrefix, allowedTypes, currentScope,
							checkedScopes, requestedElements, bOverloadVerify, bOnlyOverloadedSubprg, acceptAliasSubprgInst, false);
					if (memberElement != null && memberElement != currentScope) {
						return memberElement;
					}
				}
		}

		return memberElement;
	}

	/**
	 * checkedElements marks this body as visited so cyclic scopes end with null, and it is used
	 * without a null check, so callers must pass a set. The provider closes over the parameters
	 * and runs the same visible-member search first on the body, then on the package. When
	 * acceptAliasSubprgInst is set, a hit that is an alias marked as a subprogram instantiation is
	 * discarded.
	 */
	@Override
	protected IRfNamedElement getLocalMember(Set<IRfNamedElement> checkedElements, final String namePrefix,
			final List<String> requestedElements, final boolean bOverloadVerify, final boolean bOnlyOverloadedSubprg,
			final boolean acceptAliasSubprgInst, final Set<Class<? extends IRfNamedElement>> allowedTypes,
			final IRfNamedElement currentScope) { //search locally

		if (checkedElements.contains(this)) {
			return null; //already checked this scope
		}
		checkedElements.add(this);

		IMembersProvider memProvider = new IMembersProvider() {

			@Override
			public IRfNamedElement getLocalMember(IRfNamedElement realScope) {
				IRfNamedElement el = realScope.getVisibleMemberInScope(namePrefix, allowedTypes, currentScope,
						checkedElements, requestedElements, bOverloadVerify, bOnlyOverloadedSubprg, acceptAliasSubprgInst, false);
				// A match equal to the current scope is turned into null so the caller does not
				// find the scope it is searching from.
				if (el == currentScope) {
					el = null;
				}

				if (acceptAliasSubprgInst && (el instanceof RfAlias) && ((RfAlias) el).isSubprogramInstantiation()) {
					//normal use clauses will not make accessible alias subprograms
					el = null;
				}
				return el;
			}
		};

		/*
		 * check first the package body
		 */
		IRfNamedElement memberElement = memProvider.getLocalMember(this);
		if (acceptAliasSubprgInst && (memberElement instanceof RfAlias) && ((RfAlias) memberElement).isSubprogramInstantiation()) {
			//normal use clauses will not make accessible alias subprograms
			return null;
		}
		if (memberElement != null && memberElement != currentScope) {
			return memberElement;
		}

		/*
		 * check a corresponding package
		 */
		RfPackage corrPackage = getPackage();
		if (corrPackage != null) {
			// The package is searched with the same visited set, so scopes visited from the body
			// are not searched again.
			memberElement = memProvider.getLocalMember(corrPackage);
			if (memberElement != null && memberElement != currentScope) {
				return memberElement;
			}
		}

		return null;
	}

	/**
	 * The superclass is called with alreadyCheckedUse true so it collects only local members. Bit
	 * 0x1 of nFlags sets first-match mode and bit 0x20 sets doc filtering. initialCount is the
	 * list size after that call.
	 */
	@Override
	protected <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetMembersWithPrefix(
			Map<String, Z> list, Class<T> memberType, String namePrefix, String identifier, boolean _bOverloadedElements,
			int nFlags, boolean alreadyCheckedUse) {
		super.internalGetMembersWithPrefix(list, memberType, namePrefix, identifier, _bOverloadedElements, nFlags, true);
		boolean bFirstMatch = (nFlags & 0x1) != 0;
		boolean filterDocs = (nFlags & 0x20) != 0;
		final int MAX_ELEMENTS = 100;
		int initialCount = list.size();
		// Unless RfFunctionsHolder members are requested, collection stops once the body has
		// yielded anything in first-match or overloaded mode, or at least 100 entries with doc
		// filtering. For example, nFlags 0x1 with one body match returns before the package is
		// consulted.
		if (memberType != RfFunctionsHolder.class
				&& ((bFirstMatch || _bOverloadedElements) && initialCount > 0
						|| filterDocs && initialCount >= MAX_ELEMENTS)) {
			return;
		}

		//take also from corresponding package
		RfPackage corrPackage = getPackage();
		// Package members are added with alreadyCheckedUse true, so the package does not search
		// its own use clauses here.
		if (corrPackage != null) {
			corrPackage.internalGetMembersWithPrefix(list, memberType, namePrefix, identifier, _bOverloadedElements, nFlags, true);
		}

		// When the caller has already searched use clauses, the use-clause and enclosing-design
		// stages are skipped.
		if (alreadyCheckedUse) {
			return;
		}
		
		/*
		 * check use clauses for the current package body
		 */
		super.internalGetMemberWithPrefixInUseClauses(list, memberType, namePrefix, identifier, _bOverloadedElements, nFlags, alreadyCheckedUse);
		if (memberType != RfFunctionsHolder.class
				&& ((bFirstMatch || _bOverloadedElements) && initialCount > 0
						|| filterDocs && initialCount >= MAX_ELEMENTS)) {
			return;
		}

		/*
		 * check use clauses for the corresponding package
		 */
		if (corrPackage != null) {
			// The package's use clauses come after the body's.
			corrPackage.internalGetMemberWithPrefixInUseClauses(list, memberType, namePrefix, identifier, _bOverloadedElements, nFlags, alreadyCheckedUse);
		}
		if (memberType != RfFunctionsHolder.class
				&& ((bFirstMatch || _bOverloadedElements) && initialCount > 0
						|| filterDocs && initialCount >= MAX_ELEMENTS)) {
			return;
		}

		/*
		 * check a general design uint and its libraries
		 */
		RfNamedElement enclDesign = getEnclosingScope();
		// The enclosing design unit is searched last.
		if (enclDesign != null) {
			enclDesign.internalGetMembersWithPrefix(list, memberType, namePrefix, identifier, _bOverloadedElements, nFlags, alreadyCheckedUse);
		}
	}

	/**
	 * checkedElements may be null, in which case no visited tracking is done. A hid with a
	 * component-type occurrence limits the search to RfComponent; otherwise the common member
	 * types are allowed. The body is searched before the package, and the package is marked
	 * visited too, returning null if it already was.
	 */
	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath path, IRfNamedElement caller,
			Set<IRfNamedElement> checkedElements, List<String> requestedElements, boolean bOverloadVerify,
			boolean bOnlyOverloadedSubprg,
			boolean acceptAliasSubprgInst) {

		if (checkedElements != null) {
			if (checkedElements.contains(this)) {
				return null; //already checked this scope
			}
			checkedElements.add(this);
		}

		Set<Class<? extends IRfNamedElement>> allowedTypes = null;
		if (hid != null && hid.hasOccurrence(HidQualifierCache.COMPONENT_TYPE)) {
			allowedTypes = Collections.<Class<? extends IRfNamedElement>>singleton(RfComponent.class);
		} else {
			allowedTypes = DVTRfUtils.MEMBERS_OTHERS;
		}

		/*
		 * check first the package body
		 */
		RfNamedElement memberElement = getLocalMember(allowedTypes, name, null);
		if (memberElement != null) {
			return memberElement;
		}

		/*
		 * check a corresponding package
		 */
		RfPackage corrPackage = getPackage();
		if (corrPackage == null) {
			return null;
		}
		if (checkedElements != null) {
			if (checkedElements.contains(corrPackage)) {
				return null; //already checked this scope
			}
			checkedElements.add(corrPackage);
		}

		return corrPackage.getLocalMember(allowedTypes, name, null);
	}

	/**
	 * Unlike getMemberInUseClauses, wildcard uses are searched before explicit ones, first for the
	 * body and then for the package. A wildcard import of a named element searches its local
	 * members. A wildcard import of a library looks up a design unit matching the identifier.
	 */
	@Override
	public IRfNamedElement semanticGetMemberInUseClauses(Set<IRfNamedElement> checkedScopes,
			boolean disableLookInLibrary, String identifier, boolean extractRawContent, boolean isPathPatern, IHid hid) {
		IRfNamedElement memberElement = null;

		/*
		 * check wildcard use clauses
		 */
		List<ImportInfo> wildcardUseDeclarations = getWildcardUse();
		if (wildcardUseDeclarations != null)
			for (ImportInfo importedElement : wildcardUseDeclarations) {
				IRfNamedElement importedElementWC = importedElement.getElement();
				if (importedElementWC instanceof RfNamedElement) {
					memberElement = ((RfNamedElement) importedElementWC).getLocalMember(DVTRfUtils.MEMBERS_OTHERS, identifier, null);
				} else if (importedElementWC instanceof IRfLibraryElement) {
					memberElement = ((IRfLibraryElement) importedElementWC).getDesignWithPrefix(identifier, 9);
				}
				if (memberElement != null) {
					return memberElement;
				}
			}

		/*
		 * check explicit use clauses
		 */
		IRfNamedElement constantMember = null;
		List<ImportInfo> explicitUse = getExplicitUse();
		if (explicitUse != null)
			for (ImportInfo importedElement : explicitUse) {
				IRfNamedElement importedElementEXP = importedElement.getElement();
				if (importedElementEXP instanceof RfContext) {
					constantMember = ((RfContext) importedElementEXP).semanticGetMember(checkedScopes, disableLookInLibrary, identifier, extractRawContent, isPathPatern, hid);
					if (constantMember != null) {
						return constantMember;
					}
				} else if (importedElementEXP instanceof RfNamedElement) {
					// An explicit import whose name matches the identifier, and whose exact class
					// is among the common member types, is itself the result.
					if (DVTStringUtil.matchesWithFlags(importedElementEXP.getName(), identifier, 9)
							&& DVTRfUtils.MEMBERS_OTHERS.contains(importedElementEXP.getClass())) {
						return importedElementEXP;
					}
					// An imported type is searched again in its enclosing scope for RfEnum
					// members, with the type's name as the requested element.
					if (importedElementEXP instanceof RfType) {
						constantMember = ((RfType) importedElementEXP).getEnclosingScope().getVisibleMemberInScope(identifier,
								Collections.singleton(RfEnum.class), null, checkedScopes,
								Collections.singletonList(importedElementEXP.getName()), extractRawContent, isPathPatern, true, false);
						if (constantMember != null) {
							return constantMember;
						}
					}
				}
			}

		/*
		 * check a corresponding package
		 */
		RfPackage corrPackage = getPackage();
		// The package's clauses follow the same wildcard-then-explicit order.
		if (corrPackage != null) {
			/*
			 * check wildcard use clauses
			 */
			wildcardUseDeclarations = corrPackage.getWildcardUse();
			if (wildcardUseDeclarations != null)
				for (ImportInfo importedElement : wildcardUseDeclarations) {
					IRfNamedElement importedElementWC = importedElement.getElement();
					if (importedElementWC instanceof RfNamedElement) {
						memberElement = ((RfNamedElement) importedElementWC).getLocalMember(DVTRfUtils.MEMBERS_OTHERS, identifier, null);
					} else if (importedElementWC instanceof IRfLibraryElement) {
						memberElement = ((IRfLibraryElement) importedElementWC).getDesignWithPrefix(identifier, 9);
					}
					if (memberElement != null) {
						return memberElement;
					}
				}

			/*
			 * check explicit use clauses
			 */
			explicitUse = corrPackage.getExplicitUse();
			if (explicitUse != null)
				for (ImportInfo importedElement : explicitUse) {
					IRfNamedElement importedElementEXP = importedElement.getElement();
					if (importedElementEXP instanceof RfContext) {
						constantMember = ((RfContext) importedElementEXP).semanticGetMember(checkedScopes, disableLookInLibrary, identifier, extractRawContent, isPathPatern, hid);
						if (constantMember != null) {
							return constantMember;
						}
					} else if (importedElementEXP instanceof RfNamedElement) {
						if (DVTStringUtil.matchesWithFlags(importedElementEXP.getName(), identifier, 9)
								&& DVTRfUtils.MEMBERS_OTHERS.contains(importedElementEXP.getClass())) {
							return importedElementEXP;
						}
						if (importedElementEXP instanceof RfType) {
							constantMember = ((RfType) importedElementEXP).getEnclosingScope().getVisibleMemberInScope(identifier,
									Collections.singleton(RfEnum.class), null, checkedScopes,
									Collections.singletonList(importedElementEXP.getName()), extractRawContent, isPathPatern, true, false);
							if (constantMember != null) {
								return constantMember;
							}
						}
					}
				}
		}
		return null;
	}

	/**
	 * Fills the map from the body first and then from the package.
	 */
	@Override
	public void internalGetResolvedGenericMap(Map<String, IRfNamedElement> map) {
		super.internalGetResolvedGenericMap(map);
		RfPackage rfPackage = getPackage();
		if (rfPackage != null) {
			rfPackage.internalGetResolvedGenericMap(map);
		}
	}

	/**
	 * When a package exists, the body pass runs with wildcard checking off and only the package
	 * pass gets checkWildcard. For example, checkWildcard true gives false for the body and true
	 * for the package; with no package, the body gets the caller's value.
	 */
	@Override
	protected void internalGetEnumTypeCandidates(String enumName, List<IRfNamedElement> candidates,
			boolean checkWildcard, boolean checkHid) {
		/*
		 * check the corresponding package
		 */
		RfPackage rfPackage = getPackage();
		super.internalGetEnumTypeCandidates(enumName, candidates, (rfPackage != null) ? false : checkWildcard, checkHid);
		if (rfPackage != null) {
			rfPackage.internalGetEnumTypeCandidates(enumName, candidates, checkWildcard, checkHid);
		}
	}

	/**
	 * Package lookups go through the enclosing scope and give null when the body has none, which
	 * getPackage then returns.
	 */
	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int nFlags) {
		if (getEnclosingScope() == null) {
			return null;
		}
		return getEnclosingScope().getPackagesWithPrefix(prefix, nFlags);
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int nFlags) {
		if (getEnclosingScope() == null) {
			return null;
		}
		return getEnclosingScope().getPackageWithPrefix(prefix, nFlags);
	}

	/**
	 * Transient elaboration level: it only grows through setSemanticEnable and goes back to zero
	 * in cleanElaborationInfo.
	 */
	private transient byte semanticEnableRaw;

	@Override
	public byte getSemanticEnableRaw() {
		return semanticEnableRaw;
	}

	/**
	 * Keeps the highest level seen. For example, at 2, setting 1 leaves 2 and setting 3 gives 3.
	 */
	@Override
	public void setSemanticEnable(byte nEnable) {
		if (nEnable > semanticEnableRaw) {
			semanticEnableRaw = nEnable;
		}
	}

	/**
	 * In this MessageFormat pattern, {0} is the name, {1} a line number printed without grouping,
	 * {2} the location, and each doubled quote prints one quote.
	 */
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_PACKAGE_BODY: Duplicate package body ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.PACKAGE_BLUE);
	}

	/**
	 * Only the semantic level is reset; the cached package is kept.
	 */
	@Override
	public void cleanElaborationInfo() {
		semanticEnableRaw = 0;
	}

	/**
	 * Dropping the cached package makes the next getPackage look it up again.
	 */
	@Override
	public void deepClean() {
		super.deepClean();
		cachedPackage = null;
	}

	/**
	 * The cached package counts as equal to this body.
	 */
	@Override
	public boolean checkEquals(Object anotherElement) {
		if (anotherElement == this || anotherElement == cachedPackage) {
			return true;
		}
		return super.checkEquals(anotherElement);
	}

	@Override
	public String getAssociatedTypeName() {
		return getName();
	}

	/**
	 * Adds the package's uses to the list returned by the superclass, so that list must be
	 * modifiable.
	 */
	@Override
	protected List<RfPackage> getPackageUses() {
		List<RfPackage> list = super.getPackageUses();
		RfPackage pkg = getPackage();
		if (pkg != null) {
			list.addAll(pkg.getPackageUses());
		}
		return list;
	}

	@Override
	public boolean isPackageBody() {
		return true;
	}

	/**
	 * Reads the cache field directly, so it gives null until getPackage has stored a package.
	 */
	@Override
	public IRfNamedElement getImportedSymbol(String symbolName) {
		return cachedPackage != null ? cachedPackage.getImportedSymbol(symbolName) : null;
	}

	/**
	 * Also reads only the cache field, adding nothing before getPackage has found a package.
	 */
	@Override
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> list, String prefix, boolean bOverloadVerify,
			int nFlags) {
		if (cachedPackage == null) {
			return;
		}
		cachedPackage.getMembersWithPrefix(list, prefix, bOverloadVerify, nFlags);
	}

	/**
	 * The package is searched only when the body has no match; it is given a null path and index
	 * -1 instead of the caller's path position.
	 */
	@Override
	public IRfNamedElement elementPathMember(String name, boolean bOverloadVerify, boolean bOnlyOverloadedSubprg,
			boolean isPathPatern, boolean fromGetContextInformation, IRfNamedElement currentScope,
			Set<Class<? extends IRfNamedElement>> acceptedTypes,
			IRfNamedElement originalCaller, ParserPath path, int currentIndex) {
		//check members of the current scope (package body)
		IRfNamedElement element = super.elementPathMember(name, bOverloadVerify, bOnlyOverloadedSubprg, isPathPatern,
				fromGetContextInformation,
				currentScope, acceptedTypes, originalCaller, path, currentIndex);
		if (element != null) {
			return element;
		}
		//check the corresponding package
		RfPackage corrPackage = getPackage();
		if (corrPackage != null) {
			element = corrPackage.elementPathMember(name, bOverloadVerify, bOnlyOverloadedSubprg, isPathPatern,
					fromGetContextInformation,
					currentScope, acceptedTypes, originalCaller, null, -1);
			if (element != null) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Returns a new list with body members before package members when both are non-empty, the
	 * values of one map when only that one has members, and null when neither has any.
	 */
	@Override
	public Collection<? extends IRfNamedElement> xGetLocalMembers() {
		DVTLinkedHashMap<String, RfNamedElement> packageBodyMembers = getLocalMembers(true);
		DVTLinkedHashMap<String, RfNamedElement> packageMembers = null;
		RfPackage corrPackage = getPackage();
		if (corrPackage != null) {
			packageMembers = corrPackage.getLocalMembers(true);
		}
		if (packageBodyMembers != null && !packageBodyMembers.isEmpty()) {
			if (packageMembers != null && !packageMembers.isEmpty()) {
				List<IRfNamedElement> result = new ArrayList<IRfNamedElement>(
						packageBodyMembers.size() + packageMembers.size());
				result.addAll(packageBodyMembers.values());
				result.addAll(packageMembers.values());
				return result;
			}
			return packageBodyMembers.values();
		}
		if (packageMembers != null && !packageMembers.isEmpty()) {
			return packageMembers.values();
		}
		return null;
	}

	/**
	 * Names from body and package are lowercased and interned, anonymous members are skipped, and
	 * names that are already present collapse in the set.
	 */
	@Override
	public void xCollectMemberNames(Set<String> memberNames, boolean includeSuper) {
		DVTLinkedHashMap<String, RfNamedElement> packageBodyMembers = getLocalMembers(true);

		if (packageBodyMembers != null && !packageBodyMembers.isEmpty()) {
			for (RfNamedElement member : packageBodyMembers.values()) {
				if (member.isAnonymous()) {
					continue;
				}
				memberNames.add(DVTStringUtil.intern(member.getName().toLowerCase()));
			}
		}

		DVTLinkedHashMap<String, RfNamedElement> packageMembers = null;
		RfPackage corrPackage = getPackage();
		if (corrPackage != null) {
			packageMembers = corrPackage.getLocalMembers(true);
		}

		if (packageMembers != null && !packageMembers.isEmpty()) {
			for (RfNamedElement member : packageMembers.values()) {
				if (member.isAnonymous()) {
					continue;
				}
				memberNames.add(DVTStringUtil.intern(member.getName().toLowerCase()));
			}
		}
	}


}
