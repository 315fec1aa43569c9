package ro.evvono.dvt.diagrams.wave;

import java.util.List;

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

/**
 * Applies one colour property, chosen by the action's text, to every selected element.
 */
public class WaveViewerChangeColorAction extends Action {

	private WCanvas canvas;
	private List<WSignalsTableElement> elements;
	private String property;
	Shell shell;
	
	public WaveViewerChangeColorAction(WCanvas canvas,String property,List<WSignalsTableElement> elements,Shell shell) {
		super(property);
		this.canvas = canvas;
		this.property = property;
		this.elements = elements;
		this.shell = shell;
	}
	
	@Override
	public void run() {  
		// Does nothing until the canvas is ready, so no dialog opens on an unready canvas.
		if(!DVTVCDUtils.getInstance().isCanvasReady((Canvas) canvas)){
			return;
		}
		ColorDialog colorDlg = new ColorDialog(shell);
 		RGB selectedColor = colorDlg.open();
 		// A null colour means the dialog was cancelled. Nothing changes and the canvas is not
 		// refreshed.
 		if (selectedColor == null || elements == null) {
 			return;
 		}
 		for (WSignalsTableElement element : elements) {
 			if (element == null) {
 				continue;
 			}
 			if (element instanceof ISignalsTableExpandableElement) {
 				applyColorRecursively(element,selectedColor);
 			} else {
 				applyColor(element,selectedColor);
 			}
 		}
 		DVTVCDUtils.refreshCanvas(canvas);
	}
	
	/**
	 * Colours the element and only its direct children. Deeper descendants keep their colour
	 * because children go through applyColor, not this method.
	 */
	public void applyColorRecursively(WSignalsTableElement iSignalsTableExpandableElement,RGB currentSelectedColor) {
		applyColor(iSignalsTableExpandableElement,currentSelectedColor);
		List<WSignalsTableElement> children = ((ISignalsTableExpandableElement)iSignalsTableExpandableElement).getChildren();
		
		if (children == null || children.isEmpty()) {
			return;
		}

		for (WSignalsTableElement currentChild : children) {
			if (currentChild == null) {
				continue;
			}
			applyColor(currentChild,currentSelectedColor);
		}
	}

	/**
	 * Only "Background Color" applies to every element kind. "Waves Color" needs a signal and
	 * "Text Color" a multi-bit signal. Any other property, or a kind that doesn't match, is
	 * silently ignored.
	 */
	public void applyColor(WSignalsTableElement currentChild,RGB currentSelectedColor) {
		if ("Background Color".equals(property)) {
			currentChild.setBackgroundColor(currentSelectedColor);
		} else if (currentChild instanceof WSignalsTableSignal) {
			if ("Waves Color".equals(property)) {
				((WSignalsTableSignal)currentChild).setWaveColor(currentSelectedColor);
			} else if (currentChild instanceof WSignalsTableMultiBitSignal) {
				if ("Text Color".equals(property)) {
					((WSignalsTableMultiBitSignal)currentChild).setTextColor(currentSelectedColor);
				}
			}
		}
	}
}
