package ro.evvono.dvt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Class designated to construct a state tree starting from one element of the Call Hierarchy tree view 
 *
 */
public class CallHierarchyStateWrapper {
	private String name;
	private List<CallHierarchyStateWrapper> children;
	private DVTBaseLabelProvider labelProvider;
	
	public CallHierarchyStateWrapper(String name, DVTBaseLabelProvider labelProvider) {
		this.name = name;
		// Always non-null, so hasChildren is only empty when no child was added.
		this.children = new ArrayList<CallHierarchyStateWrapper>();
		this.labelProvider = labelProvider;
	}
	
	public List<CallHierarchyStateWrapper> getChildren() {
		return this.children;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void addChild (CallHierarchyStateWrapper child) {
		this.children.add(child);
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	public boolean hasChildren() {
		if(this.children == null || this.children.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Converts the given element to a string using the label provider and returns the child with that name, if found, or null.
	 */
	public CallHierarchyStateWrapper findPair(IDVTElementWrapper elementToFind) {
		if(this.hasChildren()) {
			for(CallHierarchyStateWrapper child : this.children) {
				if(child != null) {
					String elementAsString = labelProvider.getText(elementToFind);
					if((elementAsString != null) && (elementAsString.equals(child.getName()))) {
						return child;
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}
}
