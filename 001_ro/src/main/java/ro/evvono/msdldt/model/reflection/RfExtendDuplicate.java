/*
 * Groups the elements attached to it in a list that is created on the first attachment, and makes
 * itself their enclosing scope. Member queries read only that list and filter it by class, name,
 * filter and determinant. Name lookups through this scope skip the list and go straight to the
 * parent scope. It has no signature, determinant, image, scope name or duplicate message of its
 * own.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTArrayList;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Keeps a list with the duplicated extends of an element.
 */
public class RfExtendDuplicate extends RfNamedElement {

	/**
	 * Null until the first onAttached call.
	 */
	private DVTArrayList<RfNamedElement> duplicates;

	public RfExtendDuplicate(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public Determinant getDeterminant() {
		return null;
	}

	@Override
	public Collection<RfNamedElement> getChildMembers() {
		// Both member views return the same live values of the list, or an empty list before
		// anything is attached.
		return duplicates == null ? Collections.<RfNamedElement>emptyList() : duplicates.values();
	}

	@Override
	public Collection<RfNamedElement> getNestedMembers() {
		return duplicates == null ? Collections.<RfNamedElement>emptyList() : duplicates.values();
	}

	protected void removeDuplicate(RfNamedElement duplicate) {
		duplicates.remove(duplicate);
	}

	/**
	 * Creates the list on first use, appends the instance, and points the instance's enclosing
	 * scope at this group.
	 */
	@Override
	protected void onAttached(Determinant d, RfNamedElement instance) {
		if (duplicates == null) {
			duplicates = new DVTArrayList<>();
		}
		duplicates.add(instance);
		instance.setEnclosingScope2(this);
	}

	/**
	 * Returns the first listed element whose exact runtime class is in targetClass, so subclasses
	 * do not match. It must also have a name equal to elemName when one is given, pass the filter,
	 * and have a determinant included by the given determinant. targetClass must not be null here.
	 */
	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> targetClass,
			String elemName, IRfElementFilter filter) {
		if (duplicates == null || duplicates.isEmpty()) {
			return null;
		}
		for (RfNamedElement e : duplicates.values()) {
			if (e == null)
				continue;
			if (!targetClass.contains(e.getClass()))
				continue;
			if (elemName != null && !elemName.equals(e.getName()))
				continue;
			if (filter != null && !filter.validElement(e)) // filter element
				continue;
			if (determinant != null && !determinant.includes(e.getDeterminant()))
				continue; // temporal filter
			return e;
		}
		return null;
	}

	/**
	 * Builds a new list on each call. A null targetClass or determinant turns off that check; the
	 * class test matches exact runtime classes only.
	 */
	@Override
	public Collection<RfNamedElement> getChildMembers(Determinant determinant,
			Set<Class<? extends IRfNamedElement>> targetClass) {
		if (duplicates == null || duplicates.isEmpty()) {
			return Collections.emptyList();
		}
		List<RfNamedElement> result = new ArrayList<>();
		for (RfNamedElement e : duplicates.values()) {
			if (e == null)
				continue;
			if (targetClass != null && !targetClass.contains(e.getClass()))
				continue;
			if (determinant != null && !determinant.includes(e.getDeterminant()))
				continue; // temporal filter
			result.add(e);
		}
		return result;
	}

	/**
	 * Uses isInstance, so subclasses of targetClass match. The name test is skipped when
	 * startingWith is null or empty, and accept must not be null. After each addition, if the
	 * result size equals accept.resultMaxSize(), MaxSizeReachedException ends the collection.
	 * Items already in the result count toward the limit: with a limit of 3 and 2 items present,
	 * the first match throws.
	 */
	@Override
	public <T extends IRfNamedElement> void collectMembersOfType(Collection<T> result, Determinant determinant,
			Class<T> targetClass, String startingWith, int flags, boolean local, IRfElementFilter accept) throws MaxSizeReachedException {
		if (duplicates == null || duplicates.isEmpty()) {
			return;
		}
		for (RfNamedElement e : duplicates.values()) {
			if (e == null)
				continue;
			if (targetClass != null && !targetClass.isInstance(e))
				continue;
			if (!accept.validElement(e))
				continue;
			if (startingWith != null && !startingWith.isEmpty())
				if (!(DVTStringUtil.matchesWithFlags(e.getName(), startingWith, flags)))
					continue;
			result.add((T) e);
			if(result.size() == accept.resultMaxSize())
				throw new MaxSizeReachedException();
		}
	}

	/**
	 * Elements held in the list are therefore not found by name lookup through this scope. With no
	 * parent scope, nothing is added to found.
	 */
	@Override
	protected void lookupInScope(Set<RfNamedElement> processed, Determinant atTimeDet, Set<IRfNamedElement> found,
			String elemName, boolean doPrefixLookup, boolean local,
			Set<Class<? extends IRfNamedElement>> targetClass, IRfElementFilter filter) {
		// delegate the lookup to the parent scope
		RfNamedElement parent = getParentScope();
		if (parent == null) {
			return;
		}
		parent.lookupInScope(processed, atTimeDet, found, elemName, doPrefixLookup, local, targetClass, filter);
	}

	/**
	 * True once at least one element is attached.
	 */
	@Override
	public boolean hasLocalMembers() {
		if (duplicates == null || duplicates.isEmpty())
			return false;
		return true;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getScopeName() {
		return null;
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}

}
