/*
 * Supplies the compare framework with a text merge viewer for SLN content, built on the given
 * parent and configuration with section auto-detection switched on.
 */
package ro.evvono.slndt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class SLNContentViewerCreator implements IViewerCreator {

	public Viewer createViewer(Composite parent, CompareConfiguration configuration) {
		return new SLNTextMergeViewer(parent, configuration, true);
	}
}
