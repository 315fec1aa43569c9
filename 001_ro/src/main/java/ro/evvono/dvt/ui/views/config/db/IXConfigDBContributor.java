package ro.evvono.dvt.ui.views.config.db;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Source of config DB call data and navigation for the config DB views.
 */
public interface IXConfigDBContributor extends IXContributor {
	
    String getLabelFor(HistoryItem it);
    
    void reset();
    
	void refreshCache();

	String getElementLabel(Object obj);

    boolean isBusy();
    
    /**
     * ConfigDBViewModel.setPaused passes its paused flag straight through as canStart.
     */
    void setEnabled(boolean canStart);

    /**
     * Returns the root paths for the specified project and filters
     *
     * @param monitor progress monitor
     * @param project the current project
     * @param filters the filter list to be applied to this result
     * @param sgGrouping <code>true</code> for setters&getters grouping
     * @return root paths for the specified project and filters
     */
    List<TreePath> getRootPaths(IProgressMonitor monitor, IProject project, List<ConfigDBViewFilters> filters,
            boolean sgGrouping);

    /**
     * Returns the child elements of the specified element.
     *
     * @param element the element for which child elements are searched
     * @param monitor progress monitor
     * @return child elements information
     */
    List<Object> getChildElements(Object element, IProject project, IProgressMonitor monitor, boolean onlyVisible);
    
    
    /**
     * Navigates to the location of the specified info.
     */
    void goToInfo(XViewsUtils.GoToInfoWithRevealType gt, IInterpreterViews view);
    

    /**
     * Reveals the specified element.
     *
     * @param wrapper
     */
    void revealElement(Object wrapper,IProject project);
    
    
    /**
     * Breadcrumb segments for a call, within the given project and file.
     */
    List<BreadcrumbSegment> getBreadcrumbs(IXXVMConfigDBSetGetCallInfo obj, IProject project, IFile file);
    
    
  
}
