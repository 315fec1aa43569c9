/*
 * Configures the viewer for formatting previews. It builds the PSS configuration with a null
 * argument and returns null for hyperlink detectors, the hyperlink presenter and text hovers, so
 * the preview gets none of them. Indentation detection does nothing, while tab width and
 * insert-spaces changes pass straight to the inherited setters.
 */
package ro.evvono.pssdt.ui.preferences;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSPreviewSourceViewerConfiguration extends
        PSSSourceViewerConfiguration
{
	public PSSPreviewSourceViewerConfiguration()
	{
		super(null);
	}

	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
		return null;
	}

	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer)
	{
		return null;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType)
	{
		return null;
	}

	public void detectIndentation()
	{
	}

	public void detectIndentation(IDocument document)
	{
	}

	public void refreshTabWidth(int tabWidth)
	{
		setTabSize(tabWidth);
	}

	public void refreshInsertSpaces(boolean insertSpaces)
	{
		setInsertSpaces(insertSpaces);
	}
}
