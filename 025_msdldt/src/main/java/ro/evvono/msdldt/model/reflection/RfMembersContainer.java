/*
 * Keeps a scope's members in a map keyed by name and looks them up, lists them and cleans them up.
 * When a second member arrives under a key already in use, addMember puts both into one
 * RfExtendDuplicate wrapper. Each lookup or listing method then delegates to that wrapper instead
 * of handling the entry itself. The members map stays null until the first addMember call, and
 * each reader checks for that null first.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Abstract class for members.
 */
public abstract class RfMembersContainer extends RfNamedElement implements IRfScope {

	public RfMembersContainer(String name) {
		super(name);
	}
	@Override
	public RfNamedElement getNamedElement_2() {
		return this;
	}
	
	public Object clone() throws CloneNotSupportedException {
		RfMembersContainer rfContainer = (RfMembersContainer) super.clone();
		return rfContainer;
	}

	public void removeLayer(RfDefElement layer) {
		super.removeLayer(layer);
	}
	
	@Override
	public void deepClean() {
		// Skips the container itself so that a member entry pointing back at this object does not
		// recurse forever. super.deepClean runs only after all members are cleaned.
		if (members != null && !members.isEmpty()) {
			for (Iterator iterator = members.iterator(); iterator.hasNext();) {
				RfNamedElement member = (RfNamedElement) iterator.next();
				if (member == this) {
					continue;
				}
				member.deepClean();
			}
		}

		super.deepClean();
	}

	public RfNamedElement getLocalMember(final Determinant determinant, Set<Class<? extends IRfNamedElement>> classes, 
			String name, IRfElementFilter elementFilter) {	
		if (members == null) {
			return null;
		}
		RfNamedElement member = members.get(name);
		
		if (member == null) {
			return null;
		}
		
		// A duplicate wrapper applies the class, determinant and filter checks to its own
		// contents, so none of the checks below run for it.
		if(member instanceof RfExtendDuplicate) {
			return member.getLocalMember(determinant, classes, name, elementFilter);
		}
		
		// Matches on the exact runtime class, not instanceof. For example, a set holding only
		// RfMethod.class does not match an RfPredefinedMethod.
		if ((classes.contains(member.getClass())) == false) {
			return null;
		}
		// A null determinant or a null filter accepts every member. Otherwise the member's
		// determinant must be contained in the requested one and the filter must accept it.
		if ((determinant == null) || (determinant.contains(member.getDeterminant()))) {
			if((elementFilter == null) || elementFilter.validElement(member)){
				return member;	
			}
		}
		return null;
	}

	@Override
	protected void addMember(Determinant determinant, RfNamedElement element) {
		if (members == null) {
			members = new DVTLinkedHashMap<String, RfNamedElement>();
		}
		else {
			// Example: adding "foo" twice stores the first element directly. On the second add, a
			// new RfExtendDuplicate("foo") takes both elements and replaces the entry. A third
			// "foo" goes straight into that wrapper through the branch below, and this method sets
			// no determinant or scope on it.
			RfNamedElement existingMember = members.get(element.getKey());
			if(existingMember instanceof RfExtendDuplicate) {
				//existingMember is an RfExtendDuplicate
				existingMember.addMember(determinant, element);
				return;
			}
			if(existingMember != null) {
				//start duplicate member
				RfNamedElement newMember = new RfExtendDuplicate(element.getKey());
				newMember.addMember(existingMember.getDeterminant(), existingMember);
				newMember.addMember(determinant, element);
				members.remove(element.getKey());
				element = newMember;
			}
		}
		// The determinant and enclosing scope are set on whatever gets stored, so after a
		// duplicate starts they land on the wrapper.
		members.put(element.getKey(), element);
		element.setDeterminant(determinant);
		element.setEnclosingScope(this);
	}
	
	public Collection<RfNamedElement> internalGetRawLocalMembers() {
		// Returns the entries as stored, with duplicate wrappers left unexpanded, or an empty list
		// when nothing was ever added.
		return members == null ? Collections.<RfNamedElement>emptyList() : members.values();		
	}
	
	public Collection<RfNamedElement> getLocalMembers() {
		// Returns null, not an empty list, when nothing was ever added. Wrapper entries are
		// expanded into the elements they hold.
		if(members == null) {
			return null;
		}
		List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		for(RfNamedElement member : members.values()) {
			if(member instanceof RfExtendDuplicate) {
				Collection<RfNamedElement> localMembers = member.getLocalMembers();
				if(localMembers != null) {
					result.addAll(localMembers);	
				}
				continue;
			} 
			result.add(member);
		}
		return result;
	}
	
	public boolean hasLocalMembers() {
		// Counts raw entries, so a key holding a duplicate wrapper counts as one member.
		if (members == null || members.isEmpty()) {
			return false;
		}
		return true;
	}

	public Collection<RfNamedElement> getLocalMembers(Determinant determinant, 
			Set<Class<? extends IRfNamedElement>> classes) {
		
		if (members == null) {
			return Collections.emptyList();
		}
		
		List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		for (RfNamedElement member : members.values()) {
			if (member == null) continue;
			if (member instanceof RfExtendDuplicate) {
				result.addAll(member.getLocalMembers(determinant, classes));
			}
			
			if (classes != null && !classes.contains(member.getClass())) {
				continue;
			}

			result.add(member);
		}
		return result;
	}

	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result,
			Determinant determinant, Class<T> clazz, String prefix, int matchType,
			boolean isFirst, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		if(members == null) {
			return;
		}
		for (RfNamedElement member : members.values()) {
			if (member == null) continue;
			if (member instanceof RfExtendDuplicate) {
				member.getLocalMembers(result, determinant, clazz, prefix, matchType, isFirst, elementFilter);
				continue;
			}
			
			if (clazz != null && !clazz.isInstance(member)) { continue; }
			// Unlike getLocalMember, this method calls elementFilter without a null check, so a
			// non-null filter is required.
			if (!elementFilter.validElement(member)) { continue; }
			if ( (prefix == null || prefix.isEmpty()) || 
					DVTStringUtil.matchesWithFlags(member.getName(), prefix, matchType) ) {
					result.add((T) member);
					// Example: with resultMaxSize 10, the tenth match added throws
					// MaxSizeReachedException, and the caller's collection keeps those ten
					// elements.
					if(result.size() == elementFilter.resultMaxSize()) {
						throw new MaxSizeReachedException();
					}
			}
		}	
	}

	protected void swapElement(RfNamedElement element) {
		// Does nothing while no member has been added. Otherwise the key is passed to the map's
		// swap operation.
		if (members != null) {
			members.swap(element.getKey());
		}
	}

	@Override
	
	public Determinant getDeterminant() {
		// A container always reports a null determinant, whatever determinant was set on it.
		return null;
	}

	//Fields

	public DVTLinkedHashMap<String, RfNamedElement> members;
}
