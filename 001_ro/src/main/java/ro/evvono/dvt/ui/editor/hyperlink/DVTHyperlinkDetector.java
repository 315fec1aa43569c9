package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;

/**
 * Abstract class for detecting hyperlinks.<br>
 */
public abstract class DVTHyperlinkDetector implements IHyperlinkDetector {

    /** The editor the hyperlinks are detected in; set by the subclasses' constructors. */
    protected ITextEditor fTextEditor;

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
