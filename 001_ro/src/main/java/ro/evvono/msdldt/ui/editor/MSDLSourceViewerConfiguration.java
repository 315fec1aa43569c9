package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.formatter.IContentFormatter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Source viewer configuration for M-SDL editors.
 * 
 *
 */
public class MSDLSourceViewerConfiguration extends DVTSourceViewerConfiguration {

	/**
	 * This configuration installs no document setup and provides no formatter.
	 */
	public MSDLSourceViewerConfiguration() {
		
	}

	private MSDLEditor fEditor;

	public MSDLSourceViewerConfiguration(MSDLEditor editor) {
		fEditor = editor;
	}

	public MSDLEditor getEditor() {
		return fEditor;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public void setDocumentPartitioner(IDocument document) {
		
	}

	@Override
	public void setDocumentCleaner(IDocument document) {
		
	}

	@Override
	public void configureDocument(IDocument document) {
		
	}

	@Override
	public DVTBaseFormattingStrategy getFormattingStrategy() {
		return null;
	}

	@Override
	public IContentFormatter getContentFormatter2() {
		return null;
	}

	@Override
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
		return null;
	}

	@Override
	public void configureReconciler(IDocument document) {
		
	}

}
