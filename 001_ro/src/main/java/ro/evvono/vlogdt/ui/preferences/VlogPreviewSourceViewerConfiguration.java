/*
 * Configures a preview source viewer on top of the editor configuration, built with null and false
 * passed to the parent constructor. Hyperlink detectors, the hyperlink presenter and text hover
 * all return null, so the preview offers none of them. Indentation detection does nothing, and tab
 * settings are taken only from callers.
 */
package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class VlogPreviewSourceViewerConfiguration extends VlogSourceViewerConfiguration {

	public VlogPreviewSourceViewerConfiguration() {
		super(null, false);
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
	
	public void detectIndentation() {
	}
	
	public void detectIndentation(IDocument document) {
	}
	
	/**
	 * The given width goes unchanged to setTabSize, and no indentation detection runs afterwards
	 * to override it.
	 */
	public void refreshTabWidth(int tabWidth) {
		setTabSize(tabWidth);
	}
	
	public void refreshInsertSpaces(boolean insertSpaces) {
		setInsertSpaces(insertSpaces);
	}
	
}
