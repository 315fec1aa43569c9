/*
 * Separator row in the signals table carrying only the base element's index, label and tree path.
 */
package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableSeparator extends WSignalsTableElement {

	public WSignalsTableSeparator(int index, String label, TreePath path) {
		super(index, label, path);
	}

	public WSignalsTableSeparator(WSignalsTableSeparator element) {
		super(element);
	}

}
