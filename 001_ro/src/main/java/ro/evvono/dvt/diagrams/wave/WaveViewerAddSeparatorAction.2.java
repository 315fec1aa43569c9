package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;

/**
 * Separator action that inserts a labelled separator next to the first selected element, at that
 * element's index plus a fixed offset.
 */
public class WaveViewerAddSeparatorAction extends WaveViewerAddSeparatorActionCommon {

	private String label;
	private int offset;

	public WaveViewerAddSeparatorAction(WCanvas canvas, List<WSignalsTableElement> elements, String label, int offset) {
		super(canvas, null, elements);
		this.label = label;
		this.offset = offset;
	}

	@Override
	public void addSeparator(WCanvas canvas,WSignalsTableElement element, TreeSet<WSignalsTableElement> setToAddSeparator) {
		// A blank or whitespace-only label is replaced by a placeholder name, so the separator is
		// never created with an empty label. A null label would throw here, before the null check
		// below.
		String finalLabel = label.trim();
		if (finalLabel == null || finalLabel.isEmpty()) {
			finalLabel = "__dvt_empty_separator";
		}
		DVTVCDUtils.addSeparator(setToAddSeparator, new WSignalsTableSeparator(element.getIndex() + offset, finalLabel, null));
		
	}
	
}
