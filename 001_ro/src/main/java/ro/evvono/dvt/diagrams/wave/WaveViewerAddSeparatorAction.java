/*
 * Adds a named separator among the siblings of the first selected element; the inherited run finds
 * that sibling set (the viewport's top-level elements or the parent's children) and calls
 * addSeparator with it.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;

public class WaveViewerAddSeparatorAction extends WaveViewerAddSeparatorActionCommon {


	private String name;
	private int offset;

	public WaveViewerAddSeparatorAction(WCanvas wCanvas, List<WSignalsTableElement> selectedElements, String name,
			int offset) {
		super(wCanvas, null, selectedElements);
		this.name = name;
		this.offset = offset;
	}

	@Override
	public void addSeparator(WCanvas wCanvas, WSignalsTableElement element, TreeSet<WSignalsTableElement> children) {
		// A blank or whitespace-only name falls back to a fixed placeholder, so the separator
		// label is never empty.
		String separatorName = name.trim();
		if ((separatorName == null) || (separatorName.isEmpty())) {
			separatorName = "__dvt_empty_separator";
		}
		// The separator's index is the selected element's index plus the offset: index 4 with
		// offset 1 gives 5.
		WSignalsTableSeparator separator = new WSignalsTableSeparator(element.getIndex() + offset, separatorName, null);
		DVTVCDUtils.insertElementShifting(children, separator);
	}



	private String label;
	
}
