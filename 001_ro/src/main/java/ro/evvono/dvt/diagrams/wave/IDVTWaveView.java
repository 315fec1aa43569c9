/*
 * Gives wave views a default way to list the variable names of a hierarchical scope, using the
 * editor that each implementer returns from getEditor.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * A common interface used by the wave viewer and group viewer
 */
public interface IDVTWaveView {

	default List<String> getScopeVariableNames(TreePath path) {
		DVTVCDHierarchicalScope scope = (DVTVCDHierarchicalScope) path.getElement();
		List<String> nameList = new ArrayList<String>();

		DVTVCDUtils.addScopeVariables(path, getEditor());

		Set<DVTVCDHierarchicalVar> varList = scope.getVariables();

		// A null or empty variable set yields null, not an empty list, so callers must check for
		// null.
		if (varList == null || varList.isEmpty()) {
			return null;
		}

		for (DVTVCDHierarchicalVar var : varList) {
			nameList.add(var.getName());
		}
		return nameList;
	}

	public WaveDiagramEditor getEditor();
}
