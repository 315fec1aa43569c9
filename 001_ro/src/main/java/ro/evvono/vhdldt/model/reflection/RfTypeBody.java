/*
 * Models a VHDL protected type body and links it to the protected type declaration that has the
 * same name. Name lookups check the body's own scope first and then fall back to the associated
 * RfType returned by getType. This covers local members, use clauses, element paths and their
 * semantic variants, so members and use clauses of the declaration are visible inside the body.
 * The associated type is cached in a transient field; it is looked up again when the cached one
 * has lost its definitions, and deepClean clears it. Type resolution runs the inherited resolution
 * and then reports a body placed directly in a package and a body with no matching declaration.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Reflection information for "type protected body"
 */
public class RfTypeBody extends RfAssociatedType implements IRfVhdlTypeElement {

	private static final long serialVersionUID = 1L;

	/**
	 * Lookup result for the matching protected type declaration. It is transient, so it is not
	 * serialized and is recomputed lazily by getType after deserialization or deepClean.
	 */
	private transient RfType cachedType = null;

	public RfTypeBody(String name) {
		// The body starts with no associated type and kind ASSOC_UNKNOWN; the link to its
		// declaration is found later, by name, in getType.
		super(name, null, IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN);
	}

	@Override
	public String getSignature() {
		return "type protected body " + getName();
	}

	public RfType getType() {
		// The cache is reused only while the cached type still has definitions; once
		// hasNoDefs(false) reports none, the lookup below runs again.
		if (cachedType != null && !cachedType.hasNoDefs(false)) {
			return cachedType;
		}

		// Searches by the body's own name. A null result is stored too, and because the check
		// above fails on null, every later call repeats the lookup.
		cachedType = getTypeWithPrefix(getName(), 9, false);
		return cachedType;
	}

	@Override
	public String getAssociatedTypeName() {
		// The associated type is identified by the body's own name, as a protected body shares the
		// name of its declaration.
		return getName();
	}

	@Override
	public void deepClean() {
		super.deepClean();
		// Drops the cached declaration so the next getType call looks it up again.
		cachedType = null;
	}

	@Override
	public boolean isAccess() {
		return false;
	}

	@Override
	public boolean isSubtype() {
		return false;
	}

	@Override
	protected void resolveTypes(ConfigInfo config, RfProject project,
								boolean reportError, boolean ignoreWithErrors,
								boolean ignoreSelfReference,
								Set<Class<? extends IRfScopeElement>> selectChild) {
		super.resolveTypes(config, project, reportError, ignoreWithErrors,
				ignoreSelfReference, selectChild);

		// The body-specific checks run after the inherited resolution step, on every resolve call.
		validateProtectedBody(project);
	}

	private void validateProtectedBody(RfProject project) {
		// Predefined bodies are never validated, so no errors are reported on them.
		if (isPredefined()) {
			return;
		}

		String name = getName();
		int sOffset = getStartOffset();
		// The error range covers only the name; a 4-character name starting at offset 100 marks
		// offsets 100 to 104.
		int eOffset = sOffset + name.length();
		int line = getLine();
		ParserPath path = getDeclaration().getParserPath();

		LibraryPackageScope lps = getLibPkgScope();

		// Only a direct package parent triggers this error. The two checks are independent, so a
		// body inside a package with no declaration gets two errors.
		if (getEnclosingScope() instanceof RfPackage) {
			project.addSemanticError(
					1,
					"ILLEGAL_PROTECTED_TYPE_BODY_DECLARATION: Protected type body ''{0}'' not allowed inside package",
					lps, sOffset, eOffset, null, line, path, name);
		}

		if (getType() == null) {
			project.addSemanticError(
					1,
					"MISSING_PROTECTED_TYPE_DECLARATION: Protected type body ''{0}'' does not have corresponding type declaration",
					lps, sOffset, eOffset, null, line, path, name);
		}

	}

	@Override
	public boolean checkEquals(Object obj) {
		if (obj == this) {
			return true;
		}

		// A protected type declaration whose getTypeBody is this exact instance counts as equal,
		// so a declaration and its body compare as the same element.
		if ((obj instanceof RfType)
				&& ((RfType) obj).isProtected()
				&& ((RfType) obj).getTypeBody() == this) {
			return true;
		}

		return super.checkEquals(obj);
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String id, boolean noInheritance, boolean complete, 
			boolean ignoreWithErrors, boolean checkContainerWithError, IRfNamedElement requestor, 
			Set<Class<? extends IRfNamedElement>> selectChild, IRfNamedElement excludeScope, ParserPath callingPath, int maxFilter) {

		IRfNamedElement obj = super.elementPathMember(id, noInheritance, complete, ignoreWithErrors, checkContainerWithError, requestor, selectChild, 
				excludeScope, callingPath, maxFilter);
		if (obj != null) {
			return obj;
		}
		// Names not found through the inherited path lookup are searched in the protected type
		// declaration. That search gets no calling path and -1 as the filter instead of the
		// caller's values.
		RfType scope = getType();
		if (scope != null) {
			obj = scope.elementPathMember(id, noInheritance, complete, ignoreWithErrors, checkContainerWithError, requestor, selectChild, 
					excludeScope, null, -1);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}

	/*
	 * Looks up the member in the use clauses of this body first, then in
	 * those of the associated protected type declaration.
	 */
	@Override
	protected IRfNamedElement getMemberInUseClauses(Set<IRfNamedElement> visitedDecls, String id, List<String> priorityList, 
			boolean noInheritance, boolean complete, boolean ignoreWithErrors,
			Set<Class<? extends IRfNamedElement>> selectedClasses, IRfNamedElement requestor) {
		IRfNamedElement obj = null;
		// Explicit use clauses of the body come first. Each imported element is tried as a
		// context, then matched by name ignoring case, then, if it is a type, searched for
		// enumeration literals.
		List<ImportInfo> usedConstantElements = getExplicitUse();
		if (usedConstantElements != null) {
			for (ImportInfo usedPkgImport : usedConstantElements) {
				IRfNamedElement importedEl = usedPkgImport.getElement();

				if (importedEl instanceof RfContext) {
					obj = ((RfContext) importedEl).getMember(visitedDecls, id,
							priorityList, noInheritance, complete, ignoreWithErrors, 
							selectedClasses, requestor);
					if (obj != null) {
						return obj;
					}
				}

				// The requestor itself is never returned. A null selectedClasses accepts any
				// class; otherwise the element's exact class must be in the set, so subclasses of
				// a listed class do not match.
				if (importedEl != requestor && importedEl != null
						&& (selectedClasses == null || selectedClasses.contains(importedEl.getClass()))) {
					if (importedEl instanceof RfNamedElement) {
						if (id.equalsIgnoreCase(importedEl.getName())) {
							return importedEl;
						}
					}
					if (importedEl instanceof RfType) {
						// For an imported type, the id is searched among RfEnum members of the
						// type's enclosing scope, with the type's name as the only priority entry.
						obj = ((RfType) importedEl).getEnclosingScope().getVisibleMemberInScope(
									id, Collections.singleton(RfEnum.class), null, visitedDecls,
									Collections.singletonList(importedEl.getName()),
								noInheritance, complete, true, false);
						if (obj != null) {
							return obj;
						}
					}
				}
			}
		}

		// Wildcard use clauses of the body are searched next; the first result that is not the
		// requestor ends the loop.
		List<ImportInfo> wildcardElements = getWildcardUse();
		if (wildcardElements != null) {
			for (ImportInfo wildcardUseInfo : wildcardElements) {
				IRfNamedElement visibleUsedElement = wildcardUseInfo.getElement();
				if (visibleUsedElement != null) {
					obj = visibleUsedElement.getVisibleMemberInScope(id, selectedClasses, 
																	requestor, visitedDecls, priorityList, noInheritance, complete, ignoreWithErrors, false);
				}
				if (obj != null && obj != requestor) {
					break;
				}
			}
			if (obj != null && obj != requestor) {
				return obj;
			}
		}

		// The same explicit-then-wildcard search is repeated on the declaration's use clauses, so
		// the body's own clauses take precedence.
		RfType scope = getType();
		if (scope != null) {
			List<ImportInfo> usedConstantElementsType = scope.getExplicitUse();
			if (usedConstantElementsType != null) {
				for (ImportInfo usedPkgImport : usedConstantElementsType) {
					IRfNamedElement importedEl = usedPkgImport.getElement();

					if (importedEl instanceof RfContext) {
						obj = ((RfContext) importedEl).getMember(visitedDecls,
								id, priorityList, noInheritance, complete,
								ignoreWithErrors, selectedClasses, requestor);
						if (obj != null) {
							return obj;
						}
					}

					if (importedEl != requestor && importedEl != null
							&& (selectedClasses == null || selectedClasses
									.contains(importedEl.getClass()))) {
						if (importedEl instanceof RfNamedElement) {
							if (id.equalsIgnoreCase(importedEl.getName())) {
								return importedEl;
							}
						}
						if (importedEl instanceof RfType) {
							obj = ((RfType) importedEl)
									.getEnclosingScope()
									.getVisibleMemberInScope(
											id,
											Collections.singleton(RfEnum.class),
											null,
											visitedDecls,
											Collections.singletonList(importedEl
													.getName()),
											noInheritance, complete, true,
											false);
							if (obj != null) {
								return obj;
							}
						}
					}
				}
			}

			List<ImportInfo> wildcardElementsType = scope.getWildcardUse();
			if (wildcardElementsType != null) {
				for (ImportInfo wildcardUseInfo : wildcardElementsType) {
					IRfNamedElement visibleUsedElement = wildcardUseInfo.getElement();
					if (visibleUsedElement != null) {
						obj = visibleUsedElement.getVisibleMemberInScope(id, 
							selectedClasses, requestor, visitedDecls, priorityList, noInheritance, complete, ignoreWithErrors, false);
					}
					if (obj != null && obj != requestor) {
						return obj;
					}
				}
			}
		}

		return obj;
	}

	/*
	 * Looks up the member locally in this body first, then in the associated
	 * protected type declaration.
	 */
	@Override
	protected IRfNamedElement getLocalMember(Set<IRfNamedElement> visitedDecls, String id, 
			List<String> priorityList, boolean noInheritance, boolean complete, 
			boolean ignoreWithErrors, Set<Class<? extends IRfNamedElement>> selectedClasses, IRfNamedElement requestor) {
		// visitedDecls guards against cycles between body and declaration: a second visit returns
		// null. The set is modified here, so callers must pass a mutable set.
		if(visitedDecls.contains(this))
			return null;
		visitedDecls.add(this);
		
		// Applies the same lookup to the body and to the declaration. It drops the requestor and,
		// when ignoreWithErrors is set, drops aliases that are subprogram instantiations.
		IMembersProvider membersProvider = (container) -> {
			IRfNamedElement member = container.getVisibleMemberInScope(id, selectedClasses,
					requestor, visitedDecls, priorityList,
					noInheritance, complete, ignoreWithErrors, false);
			if (member == requestor)
				member = null;
			
			if(ignoreWithErrors && member instanceof RfAlias && ((RfAlias)member).isSubprogramInstantiation())
				member = null;
			
			return member;
		};
		
		IRfNamedElement obj = membersProvider.getLocalMember(this);
		if(ignoreWithErrors && obj instanceof RfAlias && ((RfAlias)obj).isSubprogramInstantiation())
			return null;
		if (obj != null && obj != requestor) {
			return obj;
		}

		// The declaration is searched only when the body itself yields nothing usable.
		RfType scope = getType();
		if (scope != null) {
			obj = membersProvider.getLocalMember(scope);
			if (obj != null && obj != requestor) {
				return obj;
			}
		}

		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String id, IHid ownerHid, ParserPath callingPath,
											IRfNamedElement requestor, Set<IRfNamedElement> visitedDecls,
											List<String> priorityList, boolean ignoreCase, boolean ignoreWithErrors,
											boolean alreadyPassed) {
		// visitedDecls may be null here, in which case no cycle tracking is done for either the
		// body or the declaration.
		if (visitedDecls != null) {
			if (visitedDecls.contains(this)) {
				return null;
			}
			visitedDecls.add(this);
		}

		Set<Class<? extends IRfNamedElement>> memberClasses;
		
		// If the owner hid has a component-type occurrence, only RfComponent members are searched;
		// otherwise the search covers the MEMBERS_OTHERS class set.
		boolean componentSelected = ownerHid != null
				&& ownerHid.hasOccurrence(HidQualifierCache.COMPONENT_TYPE);
		if (componentSelected) {
			memberClasses = Collections
					.singleton(RfComponent.class);
		} else {
			memberClasses = DVTRfUtils.MEMBERS_OTHERS;
		}
		

		RfNamedElement obj = getLocalMember(memberClasses,
				id, null);
		if (obj != null) {
			return obj;
		}

		// The declaration is marked visited before it is searched; if it was already visited, null
		// is returned without searching it.
		RfType associatedType = getType();
		if (associatedType != null) {
			if (visitedDecls != null) {
				if (visitedDecls.contains(associatedType))
					return null;
				visitedDecls.add(associatedType);
			}
			return associatedType.getLocalMember(memberClasses,
					id, null);
		}

		return null;
	}
	
	@Override
	public IRfNamedElement semanticGetMemberInUseClauses(Set<IRfNamedElement> visitedDecls,
												boolean staticMember, String id, boolean ignoreCase,
												boolean ignoreWithErrors, IHid ownerHid) {
		// Unlike getMemberInUseClauses, wildcard use clauses are searched before explicit ones,
		// both for the body and for the declaration.
		IRfNamedElement obj = null;

		List<ImportInfo> wildcardUsedElements = getWildcardUse();
		if (wildcardUsedElements != null) {
			for (ImportInfo wildcardUseInfo : wildcardUsedElements) {
				IRfNamedElement visibleUsedElement = wildcardUseInfo.getElement();
				// Named elements are searched through their local members limited to
				// MEMBERS_OTHERS; library elements are searched for a design with the given id.
				if (visibleUsedElement instanceof RfNamedElement) {
					obj = ((RfNamedElement) visibleUsedElement).getLocalMember(
							DVTRfUtils.MEMBERS_OTHERS, id, null);
				} else if (visibleUsedElement instanceof IRfLibraryElement) {
					obj = ((IRfLibraryElement) visibleUsedElement).getDesignWithPrefix(id, 9);
				}
				if (obj != null) {
					break;
				}
			}
			if (obj != null) {
				return obj;
			}
		}

		List<ImportInfo> usedConstantElements = getExplicitUse();
		if (usedConstantElements != null) {
			for (ImportInfo usedPkgImport : usedConstantElements) {
				IRfNamedElement importedEl = usedPkgImport.getElement();

				if (importedEl instanceof RfContext) {
					obj = ((RfContext) importedEl).semanticGetMember(
							visitedDecls, staticMember, id, ignoreCase,
							ignoreWithErrors, ownerHid);
					if (obj != null) {
						return obj;
					}
				}

				else if (importedEl instanceof RfNamedElement) {
					// An explicitly imported named element is returned only if its name matches
					// under these flags and its exact class is in MEMBERS_OTHERS.
					if (DVTStringUtil
							.matchesWithFlags(importedEl.getName(), id,
									9)) {
						if (DVTRfUtils.MEMBERS_OTHERS.contains(importedEl
								.getClass())) {
							return importedEl;
						}
					}
				}
				// Not part of the else chain above: an imported type is also searched for
				// enumeration literals when its own name did not match.
				if (importedEl instanceof RfType) {
					obj = ((RfType) importedEl).getEnclosingScope()
							.getVisibleMemberInScope(
									id,
									Collections.singleton(RfEnum.class),
									null,
									visitedDecls,
									Collections.singletonList(importedEl
											.getName()), ignoreCase,
									ignoreWithErrors, true, false);
					if (obj != null) {
						return obj;
					}
				}
			}
		}

		// The declaration's use clauses are searched in the same order, wildcard then explicit,
		// only after the body's clauses found nothing.
		RfType scope = getType();
		if (scope != null) {
			List<ImportInfo> wildcardUsedElementsType = scope.getWildcardUse();
			if (wildcardUsedElementsType != null) {
				for (ImportInfo wildcardUseInfo : wildcardUsedElementsType) {
					IRfNamedElement visibleUsedElement = wildcardUseInfo
							.getElement();
					if (visibleUsedElement instanceof RfNamedElement) {
						obj = ((RfNamedElement) visibleUsedElement).getLocalMember(
								DVTRfUtils.MEMBERS_OTHERS, id, null);
					} else if (visibleUsedElement instanceof IRfLibraryElement) {
						obj = ((IRfLibraryElement) visibleUsedElement)
								.getDesignWithPrefix(id, 
										9);
					}
					if (obj != null) {
						break;
					}
				}
				if (obj != null) {
					return obj;
				}
			}

			List<ImportInfo> usedConstantElementsType = scope
					.getExplicitUse();
			if (usedConstantElementsType != null) {
				for (ImportInfo usedPkgImport : usedConstantElementsType) {
					IRfNamedElement importedEl = usedPkgImport.getElement();

					if (importedEl instanceof RfContext) {
						obj = ((RfContext) importedEl).semanticGetMember(
								visitedDecls, staticMember, id, ignoreCase,
								ignoreWithErrors, ownerHid);
						if (obj != null) {
							return obj;
						}
					}

					else if (importedEl instanceof RfNamedElement) {
						if (DVTStringUtil
								.matchesWithFlags(importedEl.getName(), id,
										9)) {
							if (DVTRfUtils.MEMBERS_OTHERS.contains(importedEl
									.getClass())) {
								return importedEl;
							}
						}
					}
					if (importedEl instanceof RfType) {
						obj = ((RfType) importedEl)
								.getEnclosingScope()
								.getVisibleMemberInScope(
										id,
										Collections.singleton(RfEnum.class),
										null,
										visitedDecls,
										Collections.singletonList(importedEl
												.getName()), ignoreCase,
										ignoreWithErrors, true, false);
						if (obj != null) {
							return obj;
						}
					}
				}
			}
		}

		return obj;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

}
