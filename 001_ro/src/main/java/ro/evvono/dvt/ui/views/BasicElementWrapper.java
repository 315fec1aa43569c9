/*
 * Holds a wrapped element in a simple tree: addChild links each child back to this wrapper and
 * appends it to an ordered list that the child-query methods read. getInstanceType returns
 * whatever setInstanceType stored. Most other overrides do nothing or return fixed null, false or
 * zero.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A wrapper around an element that has a list of children.
 */
public class BasicElementWrapper extends IDVTElementWrapper {

	/**
	 * Set when another wrapper's addChild takes this one; null for a root.
	 */
	private BasicElementWrapper parentWrapper;

	/**
	 * List of child wrappers.
	 */
	private List<BasicElementWrapper> children;

	private IRfDesignElement instanceElement;

	public BasicElementWrapper(Object element) {
		super(element);
		children = new ArrayList<BasicElementWrapper>();
	}

	@Override
	public void addChild(IDVTElementWrapper child) {
		((BasicElementWrapper) child).setParentWrapper(this);
		children.add((BasicElementWrapper) child);
	}

	private void setParentWrapper(BasicElementWrapper parentWrapper) {
		this.parentWrapper = parentWrapper;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public void setOverlayStatus(boolean status) {
	}

	@Override
	public boolean getOverlayStatus() {
		return false;
	}

	@Override
	public Object getItem() {
		return null;
	}

	@Override
	public void setExpanded(int expanded) {
	}

	@Override
	public int getExpanded() {
		return 0;
	}

	@Override
	public void setItem(Object item) {
	}

	@Override
	public Object getSelectedElement() {
		return null;
	}

	@Override
	public void setSelectedElement(Object element) {
	}

	public BasicElementWrapper getParentWrapper() {
		return parentWrapper;
	}

	@Override
	public boolean isGrayIcon() {
		return false;
	}

	@Override
	public IRfNamedElement getInstanceType() {
		return instanceElement;
	}

	@Override
	public void setUniqueID(long id) {
	}

	@Override
	public long getUniqueID() {
		return 0;
	}

	@Override
	public String toString() {
		// Children print through their own toString, so the whole subtree is rendered nested, e.g.
		// [a,[[b,[]]]] for a with one leaf child b.
		return "[" + element + "," + children + "]";
	}

	@Override
	public IDVTElementWrapper create() {
		// The new wrapper shares the same element but starts with no children, parent or instance
		// type.
		return new BasicElementWrapper(element);
	}

	@Override
	public <T extends IDVTElementWrapper> void addChildren(List<T> list) {
	}

	@Override
	public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
	}

	@Override
	public void deepClean() {
	}

	@Override
	public boolean getAccessDecoratorEnable() {
		return false;
	}

	@Override
	public List<BasicElementWrapper> getChildren() {
		return children;
	}

	@Override
	public IDVTElementWrapper getFirstChild() {
		if (children == null || children.isEmpty()) {
			return null;
		}
		return children.get(0);
	}

	@Override
	public boolean hasChildren() {
		if (children == null || children.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void removeChild(IDVTElementWrapper child) {
		if (!hasChildren()) {
			return;
		}
		// Removes the first matching entry; a child not in the list leaves it unchanged.
		children.remove(child);
	}

	@Override
	public void setInstanceType(IRfDesignElement element) {
		this.instanceElement = element;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return null;
	}

	@Override
	public void setParent(IDVTElementWrapper parent) {
	}

	@Override
	public IDVTElementWrapper getParent() {
		// Returns the back link set by addChild; setParent does not change it.
		return getParentWrapper();
	}
}
