package ro.evvono.dvt.ui.views;

import java.util.Comparator;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * An interface that must be used in order to contribute to a DVT view which
 * shows both elements and components.
 *
 */
public interface IDVTViewWithMembersContributor extends IDVTViewContributor {

	/**
	 * @return the IMembersLabelProvider for this contributor
	 */
	public IMembersLabelProvider getMembersViewLabelProvider();

	/**
	 * @param inputObject object for which members' children have to be taken
	 * @return all the children members that must be shown in the member view
	 */
	public MembersViewInput getMembersInput(Object inputObject, StringMatcher matcher);

	/**
	 * Go to the the source code associated with the member child.
	 * 
	 * @param rootViewProject the project of the view requesting the goto action
	 * @param input           the selected member
	 */
	public void gotoSelectedMember(IProject rootViewProject, IDVTElementWrapper input);

	/**
	 * @param element the element for which the named element is requested
	 * @return the first INamedElement that is matched by this element, null if no
	 *         valid reference was found
	 */
	public default IRfNamedElement getMemberNamedElement(Object element) {
		// Returns null by default. Contributors without member resolution yield no named element.
		return null;
	}

	/**
	 * @return the Comparator used to order the members categories of this
	 *         contributor; it can be null if the default comparator is used
	 */
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator();

}
