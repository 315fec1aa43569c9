/*
 * Factory the compare framework can call to build a PSS text merge viewer for the given parent and
 * compare configuration.
 */
package ro.evvono.pssdt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Content viewer's creator
 */
public class PSSContentViewerCreator implements IViewerCreator {

	/**
	 * Constructs the content viewer
	 */
	public Viewer createViewer(Composite parent, CompareConfiguration mp) {
		return new PSSTextMergeViewer(parent, mp);
	}

}
