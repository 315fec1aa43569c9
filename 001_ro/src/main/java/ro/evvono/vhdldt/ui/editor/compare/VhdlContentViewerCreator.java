/*
 * Plugs the VHDL compare viewer into Eclipse compare: every call to createViewer builds a new
 * VhdlTextMergeViewer on the given parent and configuration.
 */
package ro.evvono.vhdldt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the compare viewer for VHDL content.
 */
public class VhdlContentViewerCreator implements IViewerCreator {
	@Override
	public Viewer createViewer(Composite parent, CompareConfiguration configuration) {
		return new VhdlTextMergeViewer(parent, configuration);
	}
}
