/*
 * Column label provider for the instance signals table. Each row shows an icon based on the signal
 * type, the variable name as text and the signal's slash-separated path as a tooltip. The name is
 * drawn in bold when it matches the highlight matcher. Elements that are not variables, and
 * variables with no signal such as the placeholders, get the empty icon and an empty tooltip.
 */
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

public class WaveViewerInstanceSignalsViewLabelProvider
		extends
			ColumnLabelProvider {

	WaveViewerInstanceSignalsView view;

	public WaveViewerInstanceSignalsViewLabelProvider(WaveViewerInstanceSignalsView view) {
		this.view = view;
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof DVTVCDHierarchicalVar)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		DVTVCDHierarchicalVar var = (DVTVCDHierarchicalVar) element;
		// Placeholder variables are built with a null signal, so they land here.
		if (var.getSignal() == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		// The icon depends on both the variable type and its signal.
		return DVTVCDUtils.getSignalImage(var.getType(), var.getSignal());
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof DVTVCDHierarchicalVar)) {
			return "";
		}
		DVTVCDHierarchicalVar var = (DVTVCDHierarchicalVar) element;
		return var.getName();
	}

	@Override
	public String getToolTipText(Object element) {
		if (!(element instanceof DVTVCDHierarchicalVar)) {
			return "";
		}
		DVTVCDHierarchicalVar var = (DVTVCDHierarchicalVar) element;
		if (var.getSignal() == null) {
			return "";
		}
		// The path is joined with "/", for example "top/u0/clk".
		return var.getSignal().formatPath("/");
	}

	private StringMatcher highlightMatcher;

	@Override
	public Font getFont(Object element) {
		// Uses getText, so elements that are not variables match against "".
		if (highlightMatcher != null
				&& ViewsUtils.matches(highlightMatcher, getText(element))) {
			FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			// Display.getCurrent returns null off the UI thread, so such calls fall back to the
			// default font.
			Display display = Display.getCurrent();

			// Bold variant of the first font data of the system font; null keeps the viewer's
			// default font.
			return fontRegistry != null && display != null
					? fontRegistry.getBold(display.getSystemFont().getFontData()[0].getName())
					: null;
		}
		return null;
	}

	/**
	 * Null turns off bold highlighting.
	 */
	public void setHighlightMatcher(StringMatcher matcher) {
		highlightMatcher = matcher;

	}
	private StringMatcher filter;
	
	public void setFilter(StringMatcher filter) {
		this.filter = filter;
	}
}
