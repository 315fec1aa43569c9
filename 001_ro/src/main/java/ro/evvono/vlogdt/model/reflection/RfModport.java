/*
 * Models a modport: a named view inside an enclosing scope, reached through getEnclosingScope,
 * that exposes only some of that scope's members. Lookups for fields and clocking blocks are
 * forwarded to the enclosing scope, and the results are trimmed to parameters, type parameters,
 * ports declared in the modport itself and the clocking names given to init. A modport function
 * found during a lookup is replaced by the function or field of the design unit that it names. A
 * ".*" wildcard modport function is tried when no ordinary member matches. hasClocking can only
 * return true after init has been called, and deepClean resets that state.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.r2lparser.R2LFilters;

public class RfModport extends RfMembersHolder implements IELDesign, IRfModportElement {

	private static final long serialVersionUID = 1L;
	/**
	 * Names of the clocking blocks this modport lets through; it stays null until init is called,
	 * and while null no clocking block passes hasClocking.
	 */
	protected Set<String> fClockingNames;

	public RfModport(String name, boolean isVlogOne) {
		super(name, isVlogOne);
	}

	public void init(Set<String> clockingNames) {
		// The set is stored without copying, so the clear in deepClean also empties the caller's
		// set.
		fClockingNames = clockingNames;
	}

	@Override
	public String getSignature(RfTypesResolver resolver) {
		return new StringBuilder("modport ").append(getName()).toString();
	}

	@Override
	protected <T extends RfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> mod_source, Map<String, T> result, Class<T> searchClazz, int searchDestination, boolean tryUpperLevels,
			int includeHidden, String prefix, int memberTypes) {
		// Clocking blocks are not held by the modport itself, so both clocking branches ask the
		// enclosing scope and the modport only narrows what comes back.
		RfNamedElement holderScope = getEnclosingScope();

		if (searchClazz == RfClockingBlock.class) {
			// When includeHidden is 1, the lookup is forwarded only if the prefix is itself one of
			// this modport's clocking names, and the superclass is skipped even when nothing is
			// added.
			if (includeHidden == 1) {
				if (hasClocking(prefix)) {
					holderScope.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, tryUpperLevels, includeHidden, prefix, 1);
				}
				return; // do not call super
			} else {
				// The forwarded call can add clocking blocks the modport does not name, so they
				// are removed afterwards. For example, if the enclosing scope has cb1 and cb2 but
				// init was given only cb1, cb2 is dropped. An empty result ends the method without
				// a superclass lookup.
				holderScope.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, tryUpperLevels, includeHidden, prefix, 1);
				/*
				 * keep only the clocking blocks named by the modport
				 */
				if (result != null && !result.isEmpty()) {
					for (Iterator<T> iter = result.values().iterator(); iter.hasNext();) {
						RfNamedElement clock = iter.next();
						if (!hasClocking(clock.getName())) {
							iter.remove();
						}
					}
					return;
				}
			}

		} else {
			if (searchClazz == RfClockingBlock.class) {
				holderScope.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, tryUpperLevels, includeHidden, prefix, memberTypes);
				return;
			}
			// Search classes other than clocking blocks go through the superclass lookup of the
			// modport's own members.
			super.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, tryUpperLevels, includeHidden, prefix, memberTypes);
		}
	}

	@Override
	protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> mod_source, Map<String, Z> result, Class<T> searchClazz, int searchDestination,
			IElementValidator validator, boolean tryUpperLevels, int includeHiddenMembers, String prefix, int memberTypes, int depth, AccessModifier customProtectedAccess, boolean fromUpperScope) {
		// Field searches with destination 0, depth at most 2 and a validator other than
		// RfProject.fVariableValidator are answered by the enclosing scope at depth 1. This is how
		// ports resolve through the modport to the enclosing scope's fields.
		RfNamedElement upperScope = getEnclosingScope();

		// to get ports from interface with modport
		if (searchClazz == RfField.class && searchDestination == 0 && depth <= 2 && validator != RfProject.fVariableValidator) {
			// When includeHiddenMembers is 1, the forwarded lookup runs only if memberTypes is 256
			// or 128, or if the prefix names a port declared in this modport. The superclass is
			// never consulted in this branch.
			if (includeHiddenMembers == 1) {
				if (searchClazz == RfField.class && (memberTypes == 256 || memberTypes == 128) || hasLocalPort(prefix)) {
					upperScope.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, validator, tryUpperLevels, includeHiddenMembers, prefix, memberTypes, 1, customProtectedAccess,
							fromUpperScope);
				}
				return; // do not call super
			} else {
				// The forwarded lookup returns every matching field of the enclosing scope, so the
				// loop below removes the fields this modport does not expose. If nothing was
				// found, the method ends without searching the modport's own members.
				upperScope.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, validator, tryUpperLevels, includeHiddenMembers, prefix, memberTypes, 1, customProtectedAccess,
						fromUpperScope);
				if (result != null && !result.isEmpty()) {
					for (Iterator<Z> iter = result.values().iterator(); iter.hasNext();) {
						IRfNamedElement port = iter.next();
						if (!((RfField) port).isParameter() && !((RfField) port).isTypeParameter() && !hasLocalPort(port.getName())) {
							iter.remove();
						}
					}
					return; // keep only the parameters and the ports listed by the modport
				}
			}

		} else {
			// Deeper field searches (depth 3 or more) and searches driven by fVariableValidator go
			// to the enclosing scope unfiltered and keep the caller's depth.
			if (searchClazz == RfField.class && searchDestination == 0 && (depth >= 3 || validator == RfProject.fVariableValidator)) {
				upperScope.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, validator, tryUpperLevels, includeHiddenMembers, prefix, memberTypes, depth, customProtectedAccess,
						fromUpperScope);
				return; // do not call super
			}
			super.internalGetMembersWithPrefix(mod_source, result, searchClazz, searchDestination, validator, tryUpperLevels, includeHiddenMembers, prefix, memberTypes, depth, customProtectedAccess, fromUpperScope);
		}
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> clazz, String prefixMember, List<String> alreadyVisited, int memberTypes, boolean includeFulltokens,
			AccessModifier customProtectedAccess, IRfElementFilter filter) throws MaxSizeReachedException {
		// Own members are collected first. A duplicate collects its own members, and a modport
		// function is swapped for the design-unit element it names, which for the wildcard is the
		// one matching prefixMember. Each member that is kept must pass the filter and match the
		// prefix under memberTypes.
		Collection<RfNamedElement> modRez = getMembers(false, false);
		if (modRez != null) {
			for (RfNamedElement member : modRez) {
				if (member instanceof RfDuplicate) {
					member.getLocalMembers(result, clazz, prefixMember, alreadyVisited, memberTypes, includeFulltokens, customProtectedAccess, filter);
					continue;
				}
				if (member instanceof RfModportFunction) {
					RfNamedElement element = ((RfModportFunction) member).getDesignUnitElement(prefixMember);
					if (element != null) {
						member = element;
					}
				}
				if (member != null && filter.validElement(member) && (prefixMember == null || DVTStringUtil.matchesWithFlags(member.getName(), prefixMember, memberTypes))) {
					((Collection) result).add(member);

					// The size check runs after each add, so the exception stops the whole
					// collection as soon as the filter's maximum is reached, including the
					// enclosing-scope pass below.
					if (filter.resultMaxSize() == result.size()) {
						throw new MaxSizeReachedException();
					}
				}
			}
		}
		// Members of the enclosing scope are added only if they pass the caller's filter and at
		// least one of three others: the enclosing-scope filter built on this modport, the
		// field-parameter filter or the type-parameter filter.
		IRfElementFilter otherFilter = R2LFilters.anyOfFilters(R2LFilters.enclosingScopeFilter(true, this), R2LFilters.rfFieldParameterFilter(true), R2LFilters.rfFieldTypeParameterFilter(true));

		RfNamedElement parentScope = getEnclosingScope();
		parentScope.getLocalMembers(result, clazz, prefixMember, alreadyVisited, memberTypes, includeFulltokens, customProtectedAccess, R2LFilters.allOfFilters(new IRfElementFilter[] { filter, otherFilter }));
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String otherName, IHid originalHid, ParserPath triggerPath, IRfNamedElement originalResultElement, Set<IRfNamedElement> visited, List<String> errorsSb,
			boolean localUnitsOnly, boolean modBoundariesCross, boolean visibilityEnforced) {
		if (visited != null && visited.contains(this)) {
			return null; // if we are searching in the same scope that was already visited we return null
		}
		IRfNamedElement result = super.semanticGetLocalMember(otherName, originalHid, triggerPath, originalResultElement, visited, errorsSb, localUnitsOnly, modBoundariesCross,
				visibilityEnforced);
		if (result == null) {
			// the search has reached the modport scope so we search in wildcard modport function (for wildcard function modport)
			result = (IRfNamedElement) getLocalMember(RfModportFunction.class, ".*", true);
		}

		// A hit on a modport function is turned into the design-unit element it names. A
		// non-wildcard modport function with no such element is returned unchanged.
		if (result instanceof RfModportFunction) {
			RfNamedElement element = ((RfModportFunction) result).getDesignUnitElement(otherName);
			if (element != null) {
				return element;
			} else if (".*".equals(result.getName())) {
				return null; // search has reached the wildcard modport function and it hasn't found the name that it searches for so we return null to break the search loop in Hid
			}
		}
		return result;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> avCaptii, IRfNamedElement source, Set<IRfNamedElement> mod_source, List<String> sb, boolean includeHidden,
			boolean includeWorkDesign, boolean includeDefs, boolean tryMemberReference) {
		IRfNamedElement result = super.getVisibleMemberInScope(name, avCaptii, source, mod_source, sb, includeHidden, includeWorkDesign, includeDefs, tryMemberReference);
		if (result == null) {
			// the search has reached the modport scope so we search in wildcard modport function (for wildcard function modport)
			result = (IRfNamedElement) getLocalMember(RfModportFunction.class, ".*", true);
		}

		if (result instanceof RfModportFunction) {
			RfNamedElement element = ((RfModportFunction) result).getDesignUnitElement(name);
			// An element equal to the source is not returned here, so a name does not resolve to
			// the element that asked for it.
			if (element != null && element != source) {
				return element;
			} else if (".*".equals(result.getName())) {
				return null; // search has reached the wildcard modport function and it hasn't found the name that it searches for so we return null to break the search loop in Hid
			}
		}

		// When nothing was found, or only the source itself, the name is looked up directly in the
		// enclosing scope. Clocking blocks not named in init are hidden, and so are fields that
		// are not parameters, type parameters or ports declared here. A signal of the enclosing
		// scope that the modport does not list therefore yields null.
		if (result == null || result == source) {

			RfNamedElement modHolder = getEnclosingScope();
			RfNamedElement modportMember = modHolder.getLocalMember(avCaptii, name, source);
			if (modportMember instanceof RfClockingBlock && !hasClocking(name)) {
				return null;
			}
			// get only the port from interface for modport
			if (modportMember instanceof RfField && !((RfField) modportMember).isTypeParameter() && !((RfField) modportMember).isParameter() && !hasLocalPort(name)) {
				return null;
			}
			if (modportMember != null && modportMember != source) {
				return modportMember;
			}
		} else {
			return result;
		}
		return null;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODPORT);
	}

	public boolean hasLocalPort(String name) {
		// Only the modport's own RfPort members are searched, so an enclosing-scope field counts
		// only when the modport declares a port with the same name.
		RfPort port = getLocalMember(RfPort.class, name, false);
		if (port != null) {
			return true;
		}
		return false;
	}

	public boolean hasClocking(String name) {
		if (fClockingNames == null) {
			return false;
		}
		return fClockingNames.contains(name);
	}

	public IRfDesignElement getParentInterface() {
		return (IRfDesignElement) getEnclosingScope();
	}

	@Override
	public RfDefElement getDeclaration() {
		// For a modport inside a specialized element, the declaration comes from the matching
		// element in the generic scope. That scope is skipped if it is null or this modport, since
		// calling this method on itself again would never end.
		if (isMemberOfSpecializedElement()) {
			RfNamedElement scope = getElementInGenericScope();
			if (scope != null && scope != this) {
				return scope.getDeclaration();
			}
		}
		return super.getDeclaration();
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		if (isMemberOfSpecializedElement()) {
			RfNamedElement scope = getElementInGenericScope();
			if (scope != null && scope != this) {
				return scope.getDeclarations();
			}
		}
		return super.getDeclarations();
	}

	@Override
	public boolean hasNoDefs(boolean build) {
		// Delegation to the generic scope happens only when build is false; during a build the
		// modport's own definitions decide.
		if (!build && isMemberOfSpecializedElement()) {
			RfNamedElement scope = getElementInGenericScope();
			if (scope != null && scope != this) {
				return scope.hasNoDefs(build);
			}
		}
		return super.hasNoDefs(build);
	}

	@Override
	public boolean hasLocalMembers() {
		// A modport that lists only clocking blocks still reports members, since those names are
		// kept in fClockingNames and not among the members.
		if (super.hasLocalMembers()) {
			return true;
		}
		return fClockingNames != null && !fClockingNames.isEmpty();
	}

	@Override
	public void deepClean() {
		super.deepClean();
		if (fClockingNames != null) {
			fClockingNames.clear();
		}
		fClockingNames = null;
	}

	@Override
	public IRfInstanceElement xGetInstance() {
		/*
		 * the instance type is named after the modport
		 */
		DataType memberType = new DataType(getName());
		// The instance's data type carries the modport name, and its associated type is set to
		// this modport at once instead of being resolved from that name.
		RfInstance inst = RfInstance.create(getName(), false, memberType, 0, null, null);
		inst.internalSetTransientAssociatedType(this);
		return inst;
	}

}
