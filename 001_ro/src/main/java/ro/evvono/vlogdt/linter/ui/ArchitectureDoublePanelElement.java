/*
 * Wraps either a category name or an RfClass as a node of a two-panel tree. Only String-backed
 * nodes get a child list, so categories hold children and class nodes stay leaves. Each node keeps
 * a current parent, which user edits change, and a separate default parent recorded from the
 * project's categories.
 */
package ro.evvono.vlogdt.linter.ui;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;

import ro.evvono.vlogdt.model.reflection.RfClass;

public class ArchitectureDoublePanelElement {
	private final Object fElement;
	private ArchitectureDoublePanelElement fDefaultParent;
	private ArchitectureDoublePanelElement fParent;
	private ArrayList<ArchitectureDoublePanelElement> fChildren;
	private String fText;
	/**
	 * Any other non-null element gets empty text and no children.
	 */
	public ArchitectureDoublePanelElement(Object element) {
		Assert.isNotNull(element);
		fElement = element;

		if (fElement instanceof String) {
			fText = (String)fElement;
			fChildren = new ArrayList<ArchitectureDoublePanelElement>();
		} else if (fElement instanceof RfClass) {
			fText = ((RfClass)fElement).getName();
		} else {
			fText = "";
		}
	}
	
	public Object getElement() {
		return fElement;
	}
	
	public void setParent(ArchitectureDoublePanelElement parent) {
		fParent = parent;
	}
	
	public ArchitectureDoublePanelElement getParent() {
		return fParent;
	}
	
	public void addChild(ArchitectureDoublePanelElement element) {
		if (fChildren != null) {
			fChildren.add(element);
		}
	}
	
	/**
	 * Returns a fresh array, or null for leaf nodes; childrenCount gives a null-free check.
	 */
	public ArchitectureDoublePanelElement[] getChildren() {
		if (fChildren != null) {
			return fChildren.toArray(new ArchitectureDoublePanelElement[0]);
		}
		return null;
	}
	
	public int childrenCount() {
		if (fChildren != null) {
			return fChildren.size();
		}
		return 0;
	}

	public String getText() {
		return fText;
	}
	
	public void removeChild(ArchitectureDoublePanelElement child) {
		if (fChildren != null) {
			fChildren.remove(child);
		}
	}
	
	public ArchitectureDoublePanelElement getDefaultParent() {
		return fDefaultParent;
	}
	
	public void setAutoParent(ArchitectureDoublePanelElement autoParent) {
		fDefaultParent = autoParent;
	}
}
