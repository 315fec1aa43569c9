/*
 * Keeps members in an ordered list, so members with the same name can coexist in declaration
 * order. addMember appends each element and makes this object its enclosing scope. Every local
 * lookup scans the list linearly, filtering by name, exact class, package determinant and element
 * filter. internalGetMember does not search locally and delegates to the enclosing scope.
 * getActivities gathers the declarations of activity blocks among the members.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTArrayList;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.util.VisitedCheck;

public class RfExtendDuplicate extends RfNamedElement {

	/**
	 * Created lazily by addMember and null until the first member is added, which is why the
	 * readers check for null.
	 */
	private DVTArrayList<RfNamedElement> listMembers; // local members (keeps the right order)

	public RfExtendDuplicate(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public Collection<RfNamedElement> internalGetRawLocalMembers() {
		// Returns null rather than an empty collection before any member has been added.
		return listMembers == null ? null : listMembers.values();
	}

	@Override
	public Collection<RfNamedElement> getLocalMembers() {
		return listMembers == null ? null : listMembers.values();
	}

	protected void removeMember(RfNamedElement element) {
		// Requires at least one earlier addMember call, since the list does not exist before that.
		listMembers.remove(element);
	}

	@Override
	protected void addMember(String packageName, boolean isExtendLayer, RfNamedElement element) {
		if (listMembers == null) {
			listMembers = new DVTArrayList<RfNamedElement>();
		}
		listMembers.add(element);
		element.setEnclosingScope(this);
	}

	/**
	 * Appends to the caller's list, in member order, the declarations of every member that is an
	 * activity block; the list is not cleared first.
	 */
	public void getActivities(List<RfDefElement> activities) {
		if (listMembers == null || listMembers.isEmpty())
			return;
		for (RfNamedElement member : listMembers) {
			if (member instanceof RfExecBlock && ((RfExecBlock) member).isActivity()) {
				Collection<RfDefElement> declarations = member.getDeclarations();
				if (declarations != null) {
					activities.addAll(declarations);
				}
			}
		}
	}

	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes,
			String name, boolean isAmbiguousCheck, IRfElementFilter elementFilter) {
		if (listMembers == null || listMembers.isEmpty())
			return null;
		RfNamedElement candidate = null;
		for (RfNamedElement member : listMembers.values()) {
			if (member == null) {
				continue;
			}
			// name must not be null, since it is dereferenced for every non-null member.
			if (!name.equals(member.getName())) {
				continue;
			}
			if (classes != null) {
				// Class matching is exact, so a subclass of a listed class is rejected.
				if (!classes.contains(member.getClass())) {
					continue;
				}
			}
			if (elementFilter != null) {
				if (!elementFilter.validElement(member))
					continue;
			}
			if (determinant != null) {
				if (!determinant.contains(member.getPackageName())) {
					continue;
				}
			}
			// With the ambiguity check, a second match returns an AmbiguousAccessError wrapping
			// the first and second matches, and a single match is returned after the loop. Without
			// the check, the first match is returned at once.
			if (isAmbiguousCheck) {
				if (candidate != null) {
					return new AmbiguousAccessError(candidate, member);
				}
				candidate = member;
			} else {
				return member;
			}
		}
		return candidate;
	}

	@Override
	public List<RfNamedElement> getLocalMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes) {
		if (listMembers == null || listMembers.isEmpty())
			return Collections.emptyList();
		List<RfNamedElement> res = new ArrayList<RfNamedElement>();
		for (RfNamedElement member : listMembers.values()) {
			if (member == null) {
				continue;
			}
			if (classes != null) {
				if (!classes.contains(member.getClass())) {
					continue;
				}
			}
			if (determinant != null) {
				if (!determinant.contains(member.getPackageName())) {
					continue;
				}
			}
			res.add(member);
		}
		return res;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Determinant determinant,
			Class<T> clazz, String prefix, int matchType, boolean isFirst, IRfElementFilter elementFilter)
			throws MaxSizeReachedException {
		if (listMembers == null || listMembers.isEmpty())
			return;
		for (RfNamedElement member : listMembers.values()) {
			if (member == null) {
				continue;
			}
			if (clazz != null) {
				if (!clazz.isInstance(member)) {
					continue;
				}
			}
			// Unlike the other lookups here, elementFilter is used without a null check, so
			// callers must supply one.
			if (!elementFilter.validElement(member)) {
				continue;
			}
			// A null or empty prefix accepts every name; otherwise DVTStringUtil matches the name
			// against the prefix using matchType.
			if (prefix != null && !prefix.isEmpty()) {
				if (!DVTStringUtil.matchesWithFlags(member.getName(), prefix, matchType)) {
					continue;
				}
			}
			result.add((T) member);
			// The limit is checked against the collection's total size, so entries already in
			// result count toward the maximum that aborts the walk.
			if (result.size() == elementFilter.resultMaxSize()) {
				throw new MaxSizeReachedException();
			}
		}
	}

	@Override
	public void collectMembersForElab(Map<String, RfNamedElement> result, Determinant determinant,
			Set<Class<? extends IRfNamedElement>> classes, boolean collectPredefined, IRfElementFilter elementFilter) {
		if (listMembers == null || listMembers.isEmpty()) {
			return;
		}
		for (RfNamedElement member : listMembers.values()) {
			if (member == null)
				continue;
			if (classes != null) {
				if (!classes.contains(member.getClass())) {
					continue;
				}
			}
			if (determinant != null) {
				if (!determinant.contains(member.getPackageName()))
					continue;
			}
			// Existing entries win, including those put by earlier callers, so for duplicate names
			// only the first member is kept.
			if (result.containsKey(member.getName()))
				continue;
			result.put(member.getName(), member);
		}
	}

	// delegates the lookup to the enclosing scope
	@Override
	protected void internalGetMember(Set<RfNamedElement> result, RfDefElement lexicalScope, Determinant determinant,
			VisitedCheck visited, String name, boolean isAmbiguousCheck, boolean isTransitiveImport, boolean isFirst,
			Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter filter) {
		// The local list is not consulted here, and with no enclosing scope the result set is left
		// unchanged.
		RfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope == null)
			return;
		enclosingScope.internalGetMember(result, lexicalScope, determinant, visited, name, isAmbiguousCheck,
				isTransitiveImport, isFirst, classes, filter);
	}

	@Override
	public boolean hasLocalMembers() {
		if (listMembers == null || listMembers.isEmpty())
			return false;
		return true;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}
	
}
