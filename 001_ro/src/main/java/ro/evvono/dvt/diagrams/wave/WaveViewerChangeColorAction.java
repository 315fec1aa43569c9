/*
 * Lets the user pick a color in a dialog and applies it to the selected signal-table elements,
 * then repaints the canvas asynchronously. The colorKind string, which is also the action label,
 * decides which color is set: background on any element, wave color on signals, text color only on
 * multi-bit signals. An expandable element colors itself and each element its flattenElements
 * returns.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Shell;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

public class WaveViewerChangeColorAction extends Action {

	private WCanvas canvas;
	private List<WSignalsTableElement> elements;
	Shell shell;
	private String colorKind;

	public WaveViewerChangeColorAction(WCanvas canvas, String colorKind, List<WSignalsTableElement> elements, Shell shell) {
		super(colorKind);
		this.canvas = canvas;
		this.colorKind = colorKind;
		this.elements = elements;
		this.shell = shell;
	}

	@Override
	public void run() {
		// Returns before the dialog opens, so nothing is asked or changed unless the canvas is
		// active.
		if (!DVTVCDUtils.getInstance().isCanvasActive(canvas)) {
			return;
		}

		ColorDialog colorDialog = new ColorDialog(shell);

		// A null result means the dialog was cancelled, and every color stays as it was.
		RGB rgb = colorDialog.open();
		if (rgb == null) {
			return;
		}

		if (elements == null) {
			return;
		}

		changeColor(rgb);

		DVTVCDUtils.repaintCanvasAsync(canvas);
	}

	private void changeColor(RGB rgb) {
		for (WSignalsTableElement elem : elements) {
			if (elem == null) {
				continue;
			}
			// Expandable elements go through applyColor so their flattened descendants get the
			// same color.
			if (elem instanceof ISignalsTableExpandableElement) {
				applyColor(elem, rgb);
			} else {
				applyColorToElement(elem, rgb);
			}
		}
	}

	public void applyColor(WSignalsTableElement elem, RGB rgb) {
		applyColorToElement(elem, rgb);
		// The cast requires elem to be an ISignalsTableExpandableElement, which changeColor checks
		// before calling.
		List<WSignalsTableElement> list = ((ISignalsTableExpandableElement) elem).flattenElements();
		if ((list == null) || (list.isEmpty())) {
			return;
		}
		for (WSignalsTableElement child : list) {
			if (child == null) {
				continue;
			}
			applyColorToElement(child, rgb);
		}

	}

	public void applyColorToElement(WSignalsTableElement elem, RGB rgb) {
		// The checks cascade: "Background Color" fits any element, the other kinds need a
		// WSignalsTableSignal, and "Text Color" also needs a WSignalsTableMultiBitSignal. For
		// example, "Text Color" on a plain signal returns at the second type check, and any other
		// string sets nothing.
		if ("Background Color".equals(colorKind)) {
			elem.setColor(rgb);
			return;
		}else if( !(elem instanceof WSignalsTableSignal) ) {
			return;
		}
			
		if ("Waves Color".equals(colorKind)) {
			((WSignalsTableSignal) elem).setColor2(rgb);
			return;
		}else if( !(elem instanceof WSignalsTableMultiBitSignal) ) {
			return;
		}
		
		if ("Text Color".equals(colorKind)) {
			((WSignalsTableMultiBitSignal) elem).setColor3(rgb);
			return;
		}
	}
	private String property;
	
	/**
	 * Colors the element and its flattened descendants through applyColor, then walks the direct
	 * children again, sending expandable ones through applyColor as well. The argument must be an
	 * ISignalsTableExpandableElement or the cast throws ClassCastException.
	 */
	public void applyColorRecursively(WSignalsTableElement iSignalsTableExpandableElement,RGB currentSelectedColor) {
		applyColor(iSignalsTableExpandableElement,currentSelectedColor);
		TreeSet<WSignalsTableElement> children = ((ISignalsTableExpandableElement)iSignalsTableExpandableElement).getChildren();
		
		if (children == null || children.isEmpty()) {
			return;
		}

		for (WSignalsTableElement currentChild : children) {
			if (currentChild == null) {
				continue;
			}
			if (currentChild instanceof ISignalsTableExpandableElement) {
				applyColor(currentChild,currentSelectedColor);
			} else {
				applyColorToElement(currentChild,currentSelectedColor);
			}
		}
	}
}
