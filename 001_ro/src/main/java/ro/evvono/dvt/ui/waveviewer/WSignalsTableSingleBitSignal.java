/*
 * Top-level single-bit signal row labelled with the signal path's full name, with no tree path.
 */
package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableSingleBitSignal extends WSignalsTableSignal {

	public WSignalsTableSingleBitSignal(int index, String label, TreePath path, String type, WSignalElementPath signalPath, String format) {
		super(index, label, path, type, signalPath, format);
	}

	public WSignalsTableSingleBitSignal(WSignalsTableSingleBitSignal element) {
		super(element);
	}

	public static WSignalsTableSingleBitSignal create(int i, AbstractDVTWaveformSignalWrapper wrapper) {
		String type = wrapper.getName();
		WSignalElementPath signalPath = wrapper.getPath();
		String label = signalPath.getFullName();
		String format = wrapper.getType();
		return new WSignalsTableSingleBitSignal(i, label, null, type, signalPath, format);
	}

	/**
	 * Value must not be null. The constructor starts it empty, and setValue(null) would make
	 * toUpperCase throw.
	 */
	@Override
	public String formatValue() {
		return value.toUpperCase();
	}
}
