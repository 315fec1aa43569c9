/*
 * Sets a display radix on the selected multi-bit signals, then passes the canvas to the table view
 * again. For an expandable element whose own radix changed, every element from its flattenElements
 * gets the radix too. radixName is only the action label; radix is the value compared and stored.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Canvas;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;

public class WaveViewerChangeSignalRadixAction extends Action {


	private WaveViewerSignalTableView tableView;
	private WCanvas canvas;
	private List<WSignalsTableElement> elements;
	private String radix;

	public WaveViewerChangeSignalRadixAction(WaveViewerSignalTableView view, WCanvas canvas, String radixName, String radix, List<WSignalsTableElement> elements) {
		super(radixName);
		this.canvas = canvas;
		this.tableView = view;
		this.radix = radix;
		this.elements = elements;
	}

	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().isCanvasActive(canvas)) {
			return;
		}

		if ((elements == null) || (elements.isEmpty())) {
			return;
		}

		for (WSignalsTableElement e : elements) {
			// Descendants are visited only when the parent's radix was actually changed; a false
			// result (not multi-bit, a real format, ENUM on a non-enum signal, or the same radix)
			// leaves them as they are.
			if ((e == null) || (!setRadix(e))) {
				continue;
			}
			if (!(e instanceof ISignalsTableExpandableElement)) {
				continue;
			}
			ISignalsTableExpandableElement expandable = (ISignalsTableExpandableElement) e;
			List<WSignalsTableElement> flattenChildren = expandable.flattenElements();
			if ((flattenChildren == null) || (flattenChildren.isEmpty())) {
				continue;
			}
			for (WSignalsTableElement child : flattenChildren) {
				if (child == null) {
					continue;
				}
				setRadix(child);
			}
		}
		// Runs after every pass through the loop, whether or not any radix changed.
		tableView.setCanvas(canvas);
	}

	/**
	 * Returns true only when a new radix was written, which lets run decide whether to descend
	 * into children.
	 */
	private boolean setRadix(WSignalsTableElement elem) {
		if (!(elem instanceof WSignalsTableMultiBitSignal)) {
			return false;
		}

		WSignalsTableMultiBitSignal signal = (WSignalsTableMultiBitSignal) elem;
		// Signals with the "real" format keep their radix.
		if ("real".equals(signal.getFormat())) {
			return false;
		}

		// ENUM only applies to multi-dimensional signals that report isEnum; any other signal is
		// skipped.
		if ("ENUM".equals(radix)) {
			// Some elements are instances of WSignalsTableMultiBitSignal, but not
			// WSignalsTableMultiDimensionalSignal.
			if (!(signal instanceof WSignalsTableMultiDimensionalSignal)) {
				return false;
			}
			if (!(((WSignalsTableMultiDimensionalSignal) signal).isEnum())) {
				return false;
			}
		}

		String currentRadix = signal.getRadix();
		// Skipping an equal radix keeps the return value meaning changed, not merely allowed.
		if (radix.equals(currentRadix)) {
			return false;
		}
		signal.setRadix(radix);
		return true;
	}

	/**
	 * Makes the same checks as setRadix, except that it reads getType rather than getFormat for
	 * the "real" test.
	 */
	private boolean applyRadix(WSignalsTableElement element) {
		if (!(element instanceof WSignalsTableMultiBitSignal)) {
			return false;
		}

		WSignalsTableMultiBitSignal signal = (WSignalsTableMultiBitSignal) element;

		if ("real".equals(signal.getType())) {
			return false;
			
		}
		
		if ("ENUM".equals(radix)) {
			if (!(signal instanceof WSignalsTableMultiDimensionalSignal)) {
				return false;
			}
			WSignalsTableMultiDimensionalSignal mdSignal = (WSignalsTableMultiDimensionalSignal) signal;
			if ((mdSignal != (WSignalsTableMultiDimensionalSignal) signal) || !mdSignal.isEnum()) {
				return false;
			}
		}
		String signalRadix = signal.getRadix();
		if (radix.equals(signalRadix)) { 
			return false;
		}

		signal.setRadix(radix);
		return true;
	}
}
