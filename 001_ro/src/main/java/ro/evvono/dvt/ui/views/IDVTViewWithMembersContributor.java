package ro.evvono.dvt.ui.views;

import java.util.Comparator;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Interface implemented as a delegate for providing data to various common dialogs, 
 * outputs and views.
 * 
 * This contributor extends the basic view contributor with additional data and functionality 
 * used in dialogs and views which provide the possibility of selecting multiple elements from a source.
 *
 * @see IDVTViewContributor
 */
public interface IDVTViewWithMembersContributor extends IDVTViewContributor {


	/**
	 * This method will provide the necessary label provider for members representation.
	 *
	 * @return the members label provider
	 */
	IMembersLabelProvider getMembersViewLabelProvider();

	/**
	 * Gets the members input for the given project object.
	 *
	 * @param projectObject the project object
	 * @param filter the filter
	 * @return the members input
	 */
	MembersViewInput getMembersInput(Object projectObject, StringMatcher filter);
	/**
	 * Goto selected member.
	 *
	 * @param project the project
	 * @param memberElement the member element
	 */
	void gotoSelectedMember(IProject project, IDVTElementWrapper memberElement);


	/**
	 * Gets the members category comparator.
	 *
	 * @return the members category comparator
	 */
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator();
	
	/**
	 * @param object - a viewer's element (presented in tree)
	 * 
	 * This method returns IRfNamedElement that is wrapped in a IDVTElementWrapper
	 * that may be particular to each viewer. 
	 * 
	 * @return - IRfNamedElement of corresponding to an IDVTElementWrapper object
	 */
	public default IRfNamedElement getMemberNamedElement(Object object) {
		// By default no named element is exposed for a viewer element; viewers holding named
		// elements override this.
		return null;
	};
}
