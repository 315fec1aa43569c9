/*
 * Groups elements under one shared name as children kept in a lazily created list. Lookups and
 * collection walk that list in insertion order, skip null entries, and filter by exact class,
 * determinant compatibility and an optional filter. Member collection is not answered from the
 * children but passed on to the parent element. The grouping itself has no signature, determinant,
 * image or messages.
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

public class RfExtendDuplicate extends RfNamedElement {

	/**
	 * Stays null until the first addChild, so every reader checks for null before use.
	 */
	private DVTArrayList<RfNamedElement> children;

	public RfExtendDuplicate(final String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}

	@Override
	public Determinant getDeterminant() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public Collection<RfNamedElement> getLocalMembers() {
		// The local and all-member views are the same: the children, or an immutable empty list
		// before any child is added.
		return (children == null) ? Collections.<RfNamedElement> emptyList() : children.values();
	}

	@Override
	public Collection<RfNamedElement> getAllMembers() {
		return (children == null) ? Collections.<RfNamedElement> emptyList() : children.values();
	}

	protected void removeChild(final RfNamedElement namedElem) {
		children.remove(namedElem);
	}

	@Override
	protected void addChild(final Determinant determinant, final RfNamedElement namedElem) {
		if (children == null) {
			children = new DVTArrayList<RfNamedElement>();
		}
		children.add(namedElem);
		// Re-parents the added element, so its getParent now returns this grouping and not its
		// former owner.
		namedElem.setParent(this);
	}

	@Override
	public RfNamedElement findChild(final Determinant determinant,
			final Set<Class<? extends IRfNamedElement>> classesSet, final String childName,
			final IRfElementFilter lookupFilter) {
		if (children == null || children.isEmpty()) {
			return null;
		}
		// Returns the first child in insertion order that passes every check; childName plays no
		// part in the match.
		for (final RfNamedElement child : children.values()) {
			if (child == null) {
				continue;
			}
			// Matches the runtime class exactly, so a subclass of a class in the set does not
			// match.
			if (!classesSet.contains(child.getClass())) {
				continue;
			}

			if ((lookupFilter != null) && !lookupFilter.validElement(child)) {
				continue;
			}

			// A null determinant accepts children of any determinant.
			if ((determinant != null) && !determinant.isCompatible(child.getDeterminant())) {
				continue;
			}
			return child;
		}

		return null;
	}

	@Override
	public Collection<RfNamedElement> getChildren(final Determinant determinant,
			final Set<Class<? extends IRfNamedElement>> classesSet) {
		if (children == null || children.isEmpty()) {
			return Collections.emptyList();
		}
		final List<RfNamedElement> foundList = new ArrayList<RfNamedElement>();
		for (final RfNamedElement child : children.values()) {

			if (child == null) {
				continue;
			}

			// Unlike findChild, a null classesSet here accepts every class.
			if ((classesSet != null) && !classesSet.contains(child.getClass())) {
				continue;
			}

			if ((determinant != null) && !determinant.isCompatible(child.getDeterminant())) {
				continue;
			}

			foundList.add(child);
		}
		return foundList;
	}

	/**
	 * The unchecked cast is backed by classObj.isInstance; with a null classObj any child is added
	 * as T.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfNamedElement> void collectChildren(final Collection<T> namedElemList,
			final Determinant determinant, final Class<T> classObj, final String childName, final int compType,
			final boolean ignoreCalls, final IRfElementFilter filter) throws MaxSizeReachedException {
		if (children == null || children.isEmpty()) {
			return;
		}
		for (final RfNamedElement foundChild : children.values()) {
			if (foundChild == null) {
				continue;
			}

			if ((classObj != null) && !classObj.isInstance(foundChild)) {
				continue;
			}

			if (!filter.validElement(foundChild)) {
				continue;
			}

			// A null or empty childName matches every name; otherwise DVTStringUtil.matches
			// compares using compType.
			if ((childName != null) && !childName.isEmpty()) {
				if (!DVTStringUtil.matches(foundChild.getName(), childName, compType)) {
					continue;
				}
			}

			namedElemList.add((T) foundChild);
			// Test for max size
			if (namedElemList.size() == filter.resultMaxSize()) {
				throw new MaxSizeReachedException();
			}
		}
	}

	@Override
	protected void collectMembers(final Set<RfNamedElement> collectedElements, final Determinant dlr,
			final Set<IRfNamedElement> processedExts, final String memberName, final boolean onlyFirst,
			final boolean includeProtected, final Set<Class<? extends IRfNamedElement>> container_classes,
			final IRfElementFilter filter) {
		// Members are gathered from the parent element, so this grouping adds none of its own
		// children here and with no parent collects nothing.
		final RfNamedElement type = getParent();
		if (type == null) {
			return;
		}
		type.collectMembers(collectedElements, dlr, processedExts, memberName, onlyFirst, includeProtected,
				container_classes, filter);
	}

	@Override
	public boolean hasLocalMembers() {
		if (children == null || children.isEmpty()) {
			return false;
		}

		return true;
	}

}
