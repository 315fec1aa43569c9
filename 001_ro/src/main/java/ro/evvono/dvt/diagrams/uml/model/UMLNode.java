/*
 * Holds one class-like element of the diagram: its element, names, view flags and the member lists
 * shown in its box. refresh fills the fields, methods and nested-member lists from a UMLModel and
 * sorts them by name. The show flags decide which lists are displayed; the toggle methods flip one
 * flag each, and setSelected sets all three at once. After lock is called, refresh does nothing.
 * equals and hashCode use only the name, and copy carries over names and flags but not the member
 * lists or graph links.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class UMLNode implements IUMLElement, IUMLViewSelectable, IUMLViewSelectable2 {

	/**
	 * Sole key for equals and hashCode, so nodes built for different elements but with the same
	 * name compare equal.
	 */
	private final String name;
	private final Object element;

	private boolean visible;
	private boolean marked;
	public boolean active;
	public boolean folded;
	public boolean pinned;
	/**
	 * Set by the language model for interface classes; inheritance edges from a class to an
	 * interface are drawn as implementations.
	 */
	public boolean isInterface;
	private boolean expandable;
	private boolean locked;
	private int index;
	private boolean selected;
	private boolean stale;
	private boolean nested;
	private int depth;
	/** Set by the language model for elements made up for the diagram (no declaration of their own). */
	public boolean auxiliary;
	/** Set while the model walks subtypes, so auxiliary nodes link only to expanded parents. */
	public boolean childrenExpanded;

	/**
	 * refresh points these lists at whatever the model returns when the matching flag is set, and
	 * clears the current list in place otherwise.
	 */
	public List<UMLNodeMember> fields = new ArrayList<UMLNodeMember>();
	public List<UMLNodeMember> methods = new ArrayList<UMLNodeMember>();
	public List<UMLNodeMember> nestedMembers = new ArrayList<UMLNodeMember>();
	private String fullName;
	private String simpleName;

	private final GoToInfo goToInfo;

	/**
	 * Display switches for the three member lists: setSelected sets all three to the selection
	 * state, and each toggle method flips one.
	 */
	public boolean showFields;
	public boolean showMethods;
	public boolean showNested;

	private KNode graphNode;
	private UMLPackage umlPackage;

	public UMLNode(final String name, final Object element,
			final boolean expandable, final GoToInfo goToInfo) {
		this.name = name;
		this.element = element;
		this.expandable = expandable;
		this.goToInfo = goToInfo;
		// Starts empty rather than null, so getFullName can be compared before setFullName is
		// called; simpleName has no default and stays null, which makes toString return null.
		this.fullName = "";
	}

	@Override
	public String getName() {
		return name;
	}

	public Object getElement() {
		return element;
	}

	public void setSimpleName(String name) {
		this.simpleName = name;
	}

	public void setFullName(String name) {
		this.fullName = name;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setPackage(UMLPackage umlPackage) {
		this.umlPackage = umlPackage;
	}

	public UMLPackage getPackage() {
		return this.umlPackage;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isFolded() {
		return folded;
	}

	public boolean isInterface() {
		return isInterface;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public void hide() {
		this.visible = false;
	}

	public void setGraphNode(final KNode node) {
		this.graphNode = node;
	}

	public void refresh(final UMLModel model, final boolean methods,
			final boolean events, final boolean vars) {
		// A locked node keeps its current lists untouched, and nothing in this class clears the
		// flag, so after lock() every refresh returns at once.
		if (locked) {
			return;
		}
		// The vars flag drives fields, methods drives methods and events drives nestedMembers;
		// each list is filtered by the configuration's public-members setting.
		if (vars)
			this.fields = model.listMembers(getElement(),
					model.getConfiguration().isPublicMembers());
		else
			this.fields.clear();
		// The parameter named methods shadows the field, so the list is reached as this.methods.
		if (methods)
			this.methods = model.listOwnMembers(getElement(),
					model.getConfiguration().isPublicMembers());
		else
			this.methods.clear();
		if (events)
			this.nestedMembers = model.listNestedMembers(getElement(),
					model.getConfiguration().isPublicMembers());
		else
			this.nestedMembers.clear();

		// Sorts by name through UMLNodeMember.compareTo; because String comparison is
		// case-sensitive, [size, add, Zeta] becomes [Zeta, add, size].
		Collections.sort(fields);
		Collections.sort(this.methods);
		Collections.sort(this.nestedMembers);
	}

	@Override
	public void setSelected(final boolean selected) {
		// Selecting shows all member lists and deselecting hides them all, overriding any earlier
		// toggles.
		showMethods = showFields = showNested = selected;
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setStale(final boolean stale) {
		this.stale = stale;
	}

	public boolean isNested() {
		return nested;
	}

	public void setNested(final boolean nested) {
		this.nested = nested;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(final int depth) {
		this.depth = depth;
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		// Returns an immutable empty list or one-element set, so callers can iterate without a
		// null check but cannot add to the result.
		if (goToInfo == null) {
			return Collections.emptyList();
		} else {
			return Collections.singleton(goToInfo);
		}
	}

	@Override
	public void toggleMethods() {
		showMethods = !showMethods;
	}

	@Override
	public void toggleFields() {
		showFields = !showFields;
	}

	@Override
	public void toggleEvents() {
		showNested = !showNested;
	}

	public GoToInfo getGoToInfo() {
		return goToInfo;
	}

	public KNode getGraphNode() {
		return graphNode;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(final boolean marked) {
		this.marked = marked;
	}

	public void lock() {
		locked = true;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Copies the names, element, go-to info, lock and view flags. The copy starts with new empty
	 * member lists, no graph node or package, and with selected, stale, nested, auxiliary and
	 * childrenExpanded false and depth 0. It equals the original because equality uses only the
	 * name.
	 */
	public UMLNode copy() {
		final UMLNode res = new UMLNode(name, element, expandable, goToInfo);
		res.visible = visible;
		res.marked = marked;
		res.index = index;
		res.simpleName = simpleName;
		res.active = active;
		res.folded = folded;
		res.expandable = expandable;
		res.fullName = fullName;
		res.locked = locked;
		res.pinned = pinned;
		res.isInterface = isInterface;
		res.showMethods = showMethods;
		res.showNested = showNested;
		res.showFields = showFields;
		return res;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the name only, to match equals; a null name gives 31 * 1 + 0 = 31.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final UMLNode other = (UMLNode) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getSimpleName();
	}
}
