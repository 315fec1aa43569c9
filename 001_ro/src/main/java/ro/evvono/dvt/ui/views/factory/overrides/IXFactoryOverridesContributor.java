package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Provides the factory overrides (from the interpreter's data) to the Factory Overrides view.
 */
public interface IXFactoryOverridesContributor extends IXContributor {

	/** Rebuilds the overrides from the interpreter's data. */
	public void rebuild();

	/** Forces a refresh. */
	public void refresh();

	public boolean hasFailed();

	public void setStatus(boolean status);

	public void setRefreshing(boolean refreshing);

	/**
	 * @return the top elements, leaving out the overrides of the excluded kinds
	 */
	public List<TreePath> getRoots(IProgressMonitor monitor, List<FactoryOverridesViewFilters> excludedFilters);

	/**
	 * Children are computed on demand for one parent, with the caller's project and monitor; the
	 * monitor lets a long computation be cancelled.
	 */
	public List<Object> getChildren(Object parent, IProject project, IProgressMonitor monitor);

	public long getOverridesCount();

	/**
	 * @return the view title for the history item, or null to use the project name
	 */
	public String getTitle(HistoryItem item);
}
