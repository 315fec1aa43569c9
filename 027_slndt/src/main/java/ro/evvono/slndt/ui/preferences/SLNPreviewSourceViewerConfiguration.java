package ro.evvono.slndt.ui.preferences;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Preview mechanism for the Formatting Preference Page.
 * 
 */
public class SLNPreviewSourceViewerConfiguration extends ESourceViewerConfiguration {

	/**
	 * Passes null as the second argument, the same as the syntax preview does.
	 */
	public SLNPreviewSourceViewerConfiguration() {
		super(SLNPluginConfig.getInstance(), null);
	}
	
	// Returns null, as there's no need for a hyperlink detectors
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		return null;
	}
	
	// Returns null, as there's no need for a hyperlink presenter
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		return null;
	}
	
	// Returns null, as there's no need for a text hover
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return null;
	}
	/**
	 * The preview mechanism also allows changes in the TabWidth and Insert spaces properties, 
	 * hence it needs to ignore indentation detector.
	 */
	public void detectIndentation() {
	}
	
	/**
	 * Left empty on purpose, so the document's own indentation never overrides the tab width and
	 * insert-spaces values the user picks in the preview.
	 */
	public void detectIndentation(IDocument document) {
	}

	/**
	 * 
	 * @param tabWidth the value of tab width preferred by the user.
	 */
	public void refreshTabWidth(int tabWidth){
		// Applies a tab width the user chose so the preview shows it at once.
		setTabSize(tabWidth);
	}

	/**
	 * 
	 * @param insertSpaces true if the user wants to add spaces instead of tabs.
	 */
	public void refreshInsertSpaces(boolean insertSpaces){
		// Applies the user's tabs-or-spaces choice to the preview.
		setInsertSpaces(insertSpaces);
	}

}
