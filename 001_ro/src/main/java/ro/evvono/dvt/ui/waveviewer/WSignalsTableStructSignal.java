/*
 * Multi-dimensional row chosen when metadata is enabled or has attributes. It adds no behaviour,
 * but instanceof checks in getDisplayName stop children prefixing its name.
 */
package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableStructSignal extends WSignalsTableMultiDimensionalSignal implements ISignalsTableExpandableElement, ISignalsTableHierarchialElement {

	public WSignalsTableStructSignal(int i, String label, TreePath path, String type, WSignalElementPath signalPath, int width, String format, WMultiDimensionalMetadata metadata,
			ISignalsTableExpandableElement parent) {
		super(i, label, path, type, signalPath, width, format, metadata, parent);
	}

	public WSignalsTableStructSignal(WSignalsTableStructSignal element) {
		super(element);
	}
}
