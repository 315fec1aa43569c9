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

/**
 * Sets the display radix of the selected multi-bit signals, and of the direct children of
 * expandable ones.
 */
public class WaveViewerChangeSignalRadixAction extends Action {

	private WCanvas canvas;
	private WaveViewerSignalTableView tableView;
	private String radix;
	private List<WSignalsTableElement> elements;

	public WaveViewerChangeSignalRadixAction(WaveViewerSignalTableView tableView,WCanvas canvas, String name, String radix,
			List<WSignalsTableElement> elements) {
		super(name);
		this.canvas = canvas;
		this.tableView = tableView;
		this.radix = radix;
		this.elements = elements;
	}

	@Override
	public void run() {
		if(!DVTVCDUtils.getInstance().isCanvasReady((Canvas) canvas)){
			return;
		}
		if (elements == null || elements.isEmpty()) return;

		for (WSignalsTableElement element : elements) {
			boolean radixApplied = applyRadix(element);
			// Children are updated only when the parent itself changed. If the parent already had
			// this radix, its children are left as they are.
			if (radixApplied && element instanceof ISignalsTableExpandableElement) {
				List<WSignalsTableElement> children = ((ISignalsTableExpandableElement) element).getChildren();
				if (children != null && !children.isEmpty()) {
					for (WSignalsTableElement currentChild : children) {
						if (currentChild == null) {
							continue;
						}
						applyRadix(currentChild);
					}
				}
			}
		}
		tableView.refresh(canvas);
	}

	/**
	 * Returns true only when the radix was actually changed. Non-multi-bit signals, "real"
	 * signals, signals that already have this radix, and "ENUM" on anything but a
	 * multi-dimensional enum are skipped.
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
