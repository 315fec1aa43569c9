package ro.evvono.dvt.ui.views.uvm.hierarchy;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * What the verification library browser shows: the components, the members of the selected
 * component, and whether GUI filters or the search filters hid some of them.
 */
public class XVMBrowserViewInput {

	/**
	 * Both lists are kept as passed, not copied, so later changes to them show through the
	 * getters.
	 */
	private final List<IDVTElementWrapper> componentElements;
	private final List<IDVTElementWrapper> memberElements;
	/**
	 * GUI filtering and search filtering are reported apart, each for the members and for the tree
	 * of components.
	 */
	private final boolean hasGUIFilteredMembers;
	private final boolean hasGUIFilteredTree;
	private final boolean hasSearchedElementFiltered;
	private final boolean hasSearchedMemberFiltered;

	public XVMBrowserViewInput(List<IDVTElementWrapper> componentElements, List<IDVTElementWrapper> memberElements,
			boolean hasGUIFilteredMembers, boolean hasGUIFilteredTree, boolean hasSearchedElementFiltered,
			boolean hasSearchedMemberFiltered) {
		this.componentElements = componentElements;
		this.memberElements = memberElements;
		this.hasGUIFilteredMembers = hasGUIFilteredMembers;
		this.hasGUIFilteredTree = hasGUIFilteredTree;
		this.hasSearchedElementFiltered = hasSearchedElementFiltered;
		this.hasSearchedMemberFiltered = hasSearchedMemberFiltered;
	}

	public List<IDVTElementWrapper> getComponentElements() {
		return componentElements;
	}

	public List<IDVTElementWrapper> getMemberElements() {
		return memberElements;
	}

	public boolean hasGUIFilteredMembers() {
		return hasGUIFilteredMembers;
	}

	public boolean hasGUIFilteredTree() {
		return hasGUIFilteredTree;
	}

	public boolean hasSearchedElementFiltered() {
		return hasSearchedElementFiltered;
	}

	public boolean hasSearchedMemberFiltered() {
		return hasSearchedMemberFiltered;
	}
}
