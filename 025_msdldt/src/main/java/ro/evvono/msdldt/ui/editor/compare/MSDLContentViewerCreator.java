package ro.evvono.msdldt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates {@link MSDLTextMergeViewer} instances for comparing MSDL files.
 * 
 */
public class MSDLContentViewerCreator implements IViewerCreator {

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.compare.IViewerCreator#createViewer(org.eclipse.swt.widgets
	 * .Composite, org.eclipse.compare.CompareConfiguration)
	 */
	@Override
	public Viewer createViewer(Composite parent, CompareConfiguration config) {
		// A new viewer is made for each comparison; no instance is shared.
		return new MSDLTextMergeViewer(parent, config);
	}

}
