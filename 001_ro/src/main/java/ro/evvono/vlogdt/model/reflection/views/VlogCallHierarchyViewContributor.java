/*
 * Concrete call hierarchy contributor whose overrides supply no behavior. Every method either does
 * nothing or returns null or false: no view input, no comment, no state wrapper and no element
 * counts as selectable. Navigation, name filtering and level expansion requests are accepted and
 * ignored.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.CallHierarchyStateWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewInput;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;

public class VlogCallHierarchyViewContributor extends VlogCallHierarchyViewContributorCommon {

	
	@Override
	public CallHierarchyViewInput getInput(CallHierarchyViewInputConfigurator configurator) {
		return null;
	}

	@Override
	public void goToWrapperDeclaration(IDVTElementWrapper wrapper, IProject currentProject) {
	}

	@Override
	public void filterByName(IDVTElementWrapper rootNode, StringMatcher[] patterns, boolean[] flags, UpdateJob updateJob) {
	}

	@Override
	public String getComment(Object element) {
		return null;
	}

	@Override
	public void gotoElement(IProject currentProject, Object element) {
	}

	@Override
	public boolean canGoToDeclarationOnWrapper( IDVTElementWrapper wrapper ) {
		return false;
	}

	@Override
	public boolean isSelectable( Object element, Object viewInput, StringMatcher matcher ) {
		return false;
	}

	@Override
	public void expandXLevels( IDVTElementWrapper wrapper, int requestedLvl, IDVTJob job ) {
		
	}

	@Override
	public void setStateWrapper(CallHierarchyStateWrapper stateWrapper) {
	}

	public CallHierarchyStateWrapper getStateWrapper(IDVTElementWrapper wrapper) {
		return null;
	}



	@Override
	public CallHierarchyStateWrapper buildStateWrapper(IDVTElementWrapper input) {

		return null;
	}
}
