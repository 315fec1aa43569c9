package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Scope whose members are keyed by plain name. When two members share a name, that key holds an
 * RfExtendDuplicate point that contains them all.
 */
public abstract class RfMembersContainer extends RfNamedElement implements IRfScope {

	public DVTLinkedHashMap<String, RfNamedElement> members;

	public RfMembersContainer(String name) {
		super(name);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfMembersContainer clonedElem = (RfMembersContainer) super.clone();
		return clonedElem;
	}

	@Override
	public void removeDeclaration(RfDefElement defElement) {
		super.removeDeclaration(defElement);
	}

	@Override
	public void deepClean() {
		// clean members
		if (members != null && !members.isEmpty()) {
			for (RfNamedElement member : members) {
				// Skipping itself avoids endless recursion if the container is listed among its
				// own members.
				if (member != this) {
					member.deepClean();
				}
			}
		}
		// and execute the base method
		super.deepClean();
	}

	@Override
	public RfNamedElement findLocalElement(Determinant n, Set<Class<? extends IRfNamedElement>> classFilter, String name,
			IRfElementFilter filter) {
		if (members == null) {
			return null;
		}
		RfNamedElement member = members.get(name);
		if (member == null) {
			return null;
		}
		// handle the case where the member is a duplicate point
		if (member instanceof RfExtendDuplicate) {
			// A duplicate point resolves among its own entries. The class filter is not applied to
			// the point itself.
			return member.findLocalElement(n, classFilter, name, filter);
		}
		// The match is on the exact runtime class, so a subclass of a filtered class is rejected.
		// classFilter must not be null.
		if (!classFilter.contains(member.getClass())) {
			return null;
		}
		// A null determinant or a null filter means no check on that criterion.
		if ((n != null) && !n.matches(member.getDeterminant())) {
			return null;
		} else
			if (filter != null && !filter.validElement(member)) {
				return null;
			}
		return member;
	}

	@Override
	protected void onAttached(Determinant n, RfNamedElement element) {
		// if this is the first member create the map
		if (members == null) {
			// The first member goes straight in, with no duplicate check.
			members = new DVTLinkedHashMap<String, RfNamedElement>();
		} else {
			RfNamedElement existingMember = members.get(element.getPlainName());
			if (existingMember instanceof RfExtendDuplicate) {
				existingMember.onAttached(n, element);
				// The duplicate point takes over, so the determinant and enclosing scope are not
				// set on the element here.
				return;
			}
			// check if another element with the same name is registered
			else
				if (existingMember != null) {
					// create a duplicate point
					RfNamedElement duplPoint = new RfExtendDuplicate(element.getPlainName());
					// add the existing element first, then the new one
					duplPoint.onAttached(existingMember.getDeterminant(), existingMember);
					duplPoint.onAttached(n, element);
					// remove the existing element - an object with the same ID
					// will be created
					members.remove(element.getPlainName());
					// change the added member to a duplicate point
					element = duplPoint;
				}
		}
		members.put(element.getPlainName(), element);
		element.setDeterminant(n);
		element.setEnclosingScope2(this);
	}

	@Override
	public Collection<RfNamedElement> getChildMembers() {
		if (members == null) {
			return Collections.emptyList();
		}
		return members.values();
	}

	/**
	 * Returns null when there is no member map, unlike getChildMembers, which returns an empty
	 * list. Duplicate points are flattened into their entries.
	 */
	@Override
	public Collection<RfNamedElement> getNestedMembers() {
		if (members == null) {
			return null;
		}
		List<RfNamedElement> list = new ArrayList<RfNamedElement>();
		for (RfNamedElement member : members.values()) {
			// extend the list with the members of the duplicates
			if (member instanceof RfExtendDuplicate) {
				Collection<RfNamedElement> duplMembers = member.getNestedMembers();
				if (duplMembers != null) {
					list.addAll(duplMembers);
				}
			} else {
				list.add(member);
			}
		}
		return list;
	}

	@Override
	public boolean hasLocalMembers() {
		if (members == null || members.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public Collection<RfNamedElement> findCandidates(Determinant d, Set<Class<? extends IRfNamedElement>> classFilter) {
		if (members == null) {
			return Collections.emptyList();
		}
		List<RfNamedElement> list = new ArrayList<RfNamedElement>();
		for (RfNamedElement member : members.values()) {
			if (member == null) {
				continue;
			} else
				if (member instanceof RfExtendDuplicate) {
					// There is no continue here, so the duplicate point itself is also added if it
					// passes the class filter.
					list.addAll(member.findCandidates(d, classFilter));
				}
			if (classFilter != null && !classFilter.contains(member.getClass())) {
				continue;
			}
			list.add(member);
		}
		return list;
	}

	@Override
	public <T extends IRfNamedElement> void collectMembersOfType(Collection<T> list, Determinant n, Class<T> type, String name,
			int compilerGeneratedMembers, boolean strict, IRfElementFilter filter) throws MaxSizeReachedException {
		// filter must not be null, because it is dereferenced for every member.
		if (members == null) {
			return;
		}
		for (RfNamedElement member : members.values()) {
			if (member == null) {
				continue;
			}
			// extract the members of the duplicate point
			else
				if (member instanceof RfExtendDuplicate) {
					member.collectMembersOfType(list, n, type, name, compilerGeneratedMembers, strict, filter);
					continue;
				}
			// filter by type
			if (type != null && !type.isInstance(member)) {
				continue;
			}
			// filter using the member filter
			if (!filter.validElement(member)) {
				continue;
			}
			// filter by name
			if (name != null && !name.isEmpty()
					&& !DVTStringUtil.matchesWithFlags(member.getName(), name, compilerGeneratedMembers)) {
				continue;
			}
			// put the members in the collection
			list.add((T) member);
			// verify the list max size
			if (list.size() == filter.resultMaxSize()) {
				throw new MaxSizeReachedException();
			}
		}
	}

	protected void swapMember(RfNamedElement element) {
		if (members != null) {
			members.swap(element.getPlainName());
		}
	}

	@Override
	public RfNamedElement getScopeOwner() {
		return this;
	}

	@Override
	public Determinant getDeterminant() {
		// Containers carry no determinant of their own.
		return null;
	}

}
