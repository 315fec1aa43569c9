/*
 * Configures the source viewer used in formatting previews. It reuses the VHDL editor
 * configuration but returns null for hyperlink detectors, the hyperlink presenter and text hovers,
 * so the preview offers none of them.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

public class VhdlPreviewSourceViewerConfiguration extends VhdlSourceViewerConfiguration {

	public VhdlPreviewSourceViewerConfiguration() {
		super(null);
	}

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
	 * Both detectIndentation overloads do nothing, so the preview keeps the tab width and spaces
	 * setting given through refreshTabWidth and refreshInsertSpaces.
	 */
	public void detectIndentation() {
	};

	public void detectIndentation(IDocument document) {
	};

	public void refreshTabWidth(int tabWidth) {
		setTabSize(tabWidth);
	}

	public void refreshInsertSpaces(boolean insertSpaces) {
		setInsertSpaces(insertSpaces);
	}
}
