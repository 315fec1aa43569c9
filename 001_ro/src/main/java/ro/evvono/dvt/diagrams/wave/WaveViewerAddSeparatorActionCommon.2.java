package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * Base for separator actions: finds the set that holds the first selected element and hands it to
 * addSeparator.
 */
public abstract class WaveViewerAddSeparatorActionCommon extends Action {
	
	private WCanvas canvas;
	private List<WSignalsTableElement> elements;
	
	protected WaveViewerAddSeparatorActionCommon(WCanvas canvas,String text,List<WSignalsTableElement> elements) {
		super(text);
		this.canvas = canvas;
		this.elements = elements;
	}
	
	@Override
	public void run() {
		// Only the first element decides where the separator goes. An empty list throws here.
		WSignalsTableElement signalElement = elements.get(0);
		TreePath firstTreePath = DVTVCDUtils.getTreePath(signalElement);
		// Elements with no tree path are ignored, and nothing is added.
		if (firstTreePath == null) {
			return;
		}
		Object firstPathElement = firstTreePath.getLastSegment();
		if (firstPathElement == null) {
			// top level element: the separator goes into the viewport's elements
			WViewport viewport = canvas.getViewport();
			addSeparator(canvas,signalElement,viewport.getElements());
			return;
		}
		// A parent that cannot hold children gets no separator.
		if (!(firstPathElement instanceof ISignalsTableExpandableElement)) {
			return;
		}
		addSeparator(canvas,signalElement,((ISignalsTableExpandableElement) firstPathElement).getChildrenSet());
	}
	
	public abstract void addSeparator(WCanvas canvas,WSignalsTableElement element, TreeSet<WSignalsTableElement> setToAddSeparator);
	
}
