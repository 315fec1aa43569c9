/*
 * Holds what a sequence tree view shows: an element list and a title fixed at construction, plus
 * an expanded flag that can be changed later.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class UVMSequenceTreeViewInput {
	private List<IDVTElementWrapper> elements;
	
	private boolean expanded;
	
	private final String title;
	
	public UVMSequenceTreeViewInput(boolean expanded, List<IDVTElementWrapper> elements, String title) {
		this.expanded = expanded;
		// Keeps the caller's list reference, so later changes to that list show through
		// getElements.
		this.elements = elements;
		this.title = title;
	}
	
	public List<IDVTElementWrapper> getElements() {
		return elements;
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(boolean newValue) {
		this.expanded = newValue;
	}
	
	public String getTitle() {
		return title;
	}
}
