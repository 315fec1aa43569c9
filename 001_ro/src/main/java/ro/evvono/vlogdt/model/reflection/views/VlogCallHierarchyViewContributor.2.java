package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.CallHierarchyStateWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewInput;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * A provider for reflection {@link CallHierarchyView}
 *
 */
public class VlogCallHierarchyViewContributor extends VlogCallHierarchyViewContributorCommon {

	@Override
	public CallHierarchyViewInput getInput(CallHierarchyViewInputConfigurator config) {
		return null;
	}

	@Override
	public void expandXLevels(IDVTElementWrapper tree2, int x , IDVTJob callback) {

		
	}

	@Override
	public void gotoElement(IProject project, Object selectedObject) {

	}

	@Override
	public void goToWrapperDeclaration(IDVTElementWrapper elementFromWrapper, IProject project) {

		
	}

	@Override
	public boolean isSelectable(Object selectedObject, Object focusedObject, StringMatcher filter) {
		return false;
	}

	@Override
	public boolean canGoToDeclarationOnWrapper(IDVTElementWrapper focusElement) {

		return false;
	}

	@Override
	public void filterByName(IDVTElementWrapper treeElementWrapper, StringMatcher[] filter, boolean[] fileWithMatch,
			UpdateJob job) {
	}

	@Override
	public CallHierarchyStateWrapper createStateWrapper(IDVTElementWrapper input) {

		return null;
	}

	@Override
	public void setStateWrapper(CallHierarchyStateWrapper stateWrapper) {

	}

	@Override
	public String getComment(Object element) {

		return null;
	}

}
