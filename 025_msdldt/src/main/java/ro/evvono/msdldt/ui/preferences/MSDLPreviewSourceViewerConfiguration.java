package ro.evvono.msdldt.ui.preferences;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

/**
 * SourceViewer configuration used in Preferences pages for text snippet
 * preview.<br/>
 */
public class MSDLPreviewSourceViewerConfiguration extends
		MSDLSourceViewerConfiguration {

	/**
	 * Create the configuration
	 */
	public MSDLPreviewSourceViewerConfiguration() {
		// Built with null, so the preview runs with no editor behind it.
		super(null);
	}

	/**
	 * Hyperlinks, presenter and hover are turned off by returning null, which leaves the preview
	 * snippet without navigation or hovers.
	 */
	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return null;
	}

	/**
	 * Empty on purpose so the preview keeps the indentation set through refreshTabWidth and
	 * refreshInsertSpaces instead of guessing from the text.
	 */
	public void detectIndentation() {
	}

	public void detectIndentation(IDocument document) {
	}

	/**
	 * Sets the tab width for this SourceViewerConfiguration.
	 * 
	 * @param tabWidth the new tab width
	 */
	public void refreshTabWidth(int tabWidth) {
		setTabSize(tabWidth);
	}

	/**
	 * Set the insert Spaces property for this SourceViewerConfiguration.
	 * 
	 * @param insertSpaces true if we value should be set to true, false
	 *            otherwise.
	 */
	public void refreshInsertSpaces(boolean insertSpaces) {
		setInsertSpaces(insertSpaces);
	}
}
