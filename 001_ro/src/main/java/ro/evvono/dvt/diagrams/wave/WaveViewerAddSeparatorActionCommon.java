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


	private WCanvas wCanvas;
	private List<WSignalsTableElement> selectedElements;

	protected WaveViewerAddSeparatorActionCommon(WCanvas wCanvas, String title,
			List<WSignalsTableElement> selectedElements) {
		super(title);
		this.wCanvas = wCanvas;
		this.selectedElements = selectedElements;
	}

	@Override
	public void run() {
		// Only the first selected element is used; the list must not be empty.
		WSignalsTableElement element = selectedElements.get(0);
		TreePath elementPath = DVTVCDUtils.getElementTreePath(element);
		if (elementPath == null) {
			return;
		}
		Object type = elementPath.getElement();
		// A path with no parent element marks a top-level entry, so the separator goes into the
		// viewport's element set.
		if (type == null) {
			// this is a top level element: insert in viewport
			WViewport viewport = wCanvas.getViewport();
			TreeSet<WSignalsTableElement> children = viewport.getElements();
			addSeparator(wCanvas, element, children);
			return;
		}

		// Parents that cannot expand have no child set, so the action does nothing.
		if (!(type instanceof ISignalsTableExpandableElement)) {
			return;
		}
		ISignalsTableExpandableElement eab = (ISignalsTableExpandableElement) type;
		TreeSet<WSignalsTableElement> children = eab.getChildren();

		addSeparator(wCanvas, element, children);
	}

	/**
	 * Add a separator relative to the selected element.
	 * 
	 * @param wCanvas  the parent canvas
	 * @param element  the selected element on which action is done
	 * @param children the elements among which the separator is inserted
	 */
	public abstract void addSeparator(WCanvas wCanvas, WSignalsTableElement element,
			TreeSet<WSignalsTableElement> children);


	
	private WCanvas canvas;
	private List<WSignalsTableElement> elements;
	
}
