package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Contains common functionality of the Wave Viewer Views
 *
 */
public interface IDVTWaveView {
	/**
	 * Returns the names of the HierarchicalVar elements contained in the
	 * HierarchicalScope at the given path
	 * 
	 * @param treePath
	 *            HierarchicalScope
	 * @return List of strings with the HierarchicalVar names, or null if there
	 *         are none
	 */
	public default List<String> listVariableNames(TreePath treePath) {
		// The path element must be a scope; variables are loaded before they are read, so
		// getVariables reflects that load.
		DVTVCDHierarchicalScope scope = (DVTVCDHierarchicalScope) treePath.getElement();
		List<String> variableNames = new ArrayList<String>();
		DVTVCDUtils.loadScopeVariables(treePath, getEditor());
		Set<DVTVCDHierarchicalVar> vars = scope.getVariables();
		if (vars == null || vars.isEmpty()) {
			return null;
		}
		for (DVTVCDHierarchicalVar var : vars) {
			variableNames.add(var.getName());
		}
		return variableNames;
	}

	public WaveDiagramEditor getEditor();

}
