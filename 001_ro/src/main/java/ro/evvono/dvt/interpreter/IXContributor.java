/*
 * Defines a contributor to the interpreter views, identified by an id, that can be activated,
 * deactivated, refreshed, and have its settings filled and its state restored for a project.
 * Default methods opt out of element adaptation, selection handling and go-to navigation by
 * returning null or false.
 */
package ro.evvono.dvt.interpreter;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.w3c.dom.Element;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public interface IXContributor extends IDVTViewContributor {

	public String getContributorId();
	
	public void refreshView();
	
	public void activate();

	public void deactivate();

	public boolean isApplicableTo(IProject project);

	public void fillSettings(Map<String, String> dst, String name);

	/**
	 * The default null leaves the element unadapted.
	 */
	default public Object adaptElement(Object element) {
		return null;
	}

	public void restoreState(Element element, IProject project, String value);

	default public boolean handleSelectionChanged(SelectionChangedEvent event) {
		return false;
	}

	default public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * @return TreePath for goTo or null if not found
	 */
	default public TreePath findGoToPath(GoToInfo goTo, IRfNamedElement ne) {
		return null;
	}

	default public TreePath findGoToPathInViews(GoToInfo goTo, IInterpreterViews treeViews, IRfNamedElement ne) {
		return null;
	}

	/**
	 * The default null resolves no go-to target for the selected tree path.
	 */
	default public GoToInfo resolveGoToInfo(TreePath selectedTreePath) {
		return null;
	}

}
