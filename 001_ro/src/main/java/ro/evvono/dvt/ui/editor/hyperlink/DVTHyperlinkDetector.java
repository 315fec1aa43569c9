package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;

/**
 * Abstract class for detecting hyperlinks.<br>
 */
public abstract class DVTHyperlinkDetector implements IHyperlinkDetector {

    /**
     * Always returns null; subclasses override this to supply hyperlinks.
     */
    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region,
            boolean canShowMultipleHyperlinks) {
        return null;
    }

    /**
     * Wraps an action hyperlink together with a label for display.
     */
    protected abstract IDVTHyperlink createHyperlink(IActionHyperlink actionHyperlink, String label);
}
