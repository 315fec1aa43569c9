package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class WaveViewerInstanceSignalsViewLabelProvider extends ColumnLabelProvider {
	WaveViewerInstanceSignalsView view;
	private StringMatcher filter;

	/**
	 * <p>Constructor for WaveViewerInstanceSignalsViewLabelProvider.</p>
	 *
	 * @param view a {@link ro.evvono.dvt.diagrams.wave.WaveViewerInstanceSignalsView} object.
	 */
	public WaveViewerInstanceSignalsViewLabelProvider(WaveViewerInstanceSignalsView view) {
		this.view = view;
	}

	/** {@inheritDoc} */
	@Override
	public Image getImage(Object element) {
		if (!(element instanceof DVTVCDHierarchicalVar)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		DVTVCDHierarchicalVar var = (DVTVCDHierarchicalVar) element;
		// Placeholder rows such as "No signals." have no signal, so they show the blank image.
		if(var.getSignal() == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		
		return DVTVCDUtils.getSignalImage(var.getKind(), var.getPath());
	}

	/** {@inheritDoc} */
	@Override
	public String getText(Object element) {
		if (!(element instanceof DVTVCDHierarchicalVar)) {
			return "";
		}
		DVTVCDHierarchicalVar var = (DVTVCDHierarchicalVar) element;
		return var.getName();
	}

	/** {@inheritDoc} */
	@Override
	public String getToolTipText(Object element) {
		if (!(element instanceof DVTVCDHierarchicalVar)) {
			return "";
		}
		DVTVCDHierarchicalVar var = (DVTVCDHierarchicalVar) element;
		if(var.getPath() == null) {
			return "";
		}
		
		return var.getPath().toPathString("/");
	}
	
	/** {@inheritDoc} */
	@Override
	public Font getFont(Object element) {
		// Only names that match the current filter are shown in bold. A null return keeps the
		// default font.
		if (filter == null || !ViewsUtils.matches(filter, getText(element))) {
			return null;
		}
		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		// Display.getCurrent() is null off the UI thread, so bold is skipped there.
		Display display = Display.getCurrent();
		if (fontRegistry == null || display == null) {
			return null;
		}

		Font defaultFont = display.getSystemFont();
		// Uses the system font's first FontData name as the key for the registry's bold variant.
		return fontRegistry.getBold(defaultFont.getFontData()[0].getName());
	}
	
	public void setFilter(StringMatcher filter) {
		this.filter = filter;
	}
}
