package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Lists the variables of a chosen scope in a table viewer.
 */
public class WaveViewerInstanceSignalsView extends WaveViewerInstanceSignalsViewCommon {

	public WaveViewerInstanceSignalsView() {
		super();
		viewer = new TableViewer();
		labelProvider = new WaveViewerInstanceSignalsViewLabelProvider(this);
	}
	
	/**
	 * Shows the variables of the scope at the end of the given path and returns
	 * the variables listed by the viewer, or null if there are none.
	 */
	public List<DVTVCDHierarchicalVar> getVariablesForPath(TreePath path) {
		if (path == null || !(path.getLastSegment() instanceof DVTVCDHierarchicalScope)) {
			showEmptyState();
			return null;
		}
		scope = ((DVTVCDHierarchicalScope) path.getLastSegment());
		// A null matcher clears any filter, so every variable of the scope is listed.
		applyFilter((StringMatcher) null);
		Object input = viewer.getElements();
		if (!(input instanceof List<?>)) {
			return null;
		}
		// The viewer holds a placeholder result when nothing matches or there are no signals. Both
		// give null rather than an empty list.
		if (noMatchesResult.equals(input) || noSignalsResult.equals(input)) {
			return null;
		}
		List<DVTVCDHierarchicalVar> visibleVariables = new ArrayList<DVTVCDHierarchicalVar>();
		for (Object elem : (((List<?>) input))) {
			// Only hierarchical variables are returned. Any other row in the viewer is skipped.
			if (!(elem instanceof DVTVCDHierarchicalVar)) {
				continue;
			}
			visibleVariables.add(((DVTVCDHierarchicalVar) elem));
		}
		return visibleVariables;
	}
	
	public WaveViewerInstanceSignalsViewLabelProvider getLabelProvider2() {
		return labelProvider;
	}

	@Override
	public void onBuildEvents(BuildEvents events) {

	}

	@Override
	public void refresh() {
	}
	
	@Override
	protected IDVTElementWrapper createElementWrapper(String elemPath) {
		return null;
	}
	
	@Override
	public Object lookupViewProperty(String key) {
		return null;
	}


	@Override
	public void showEmptyState() {
		scope = null;
	}

	@Override
	public void setFilterText(String filterText) {
	}
	

}
