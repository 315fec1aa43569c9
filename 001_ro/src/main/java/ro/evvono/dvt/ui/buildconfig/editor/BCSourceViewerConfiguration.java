/*
 * Viewer configuration for the build config editor. Document setup, reconciling, partitioning and
 * cleaning do nothing, and there is no content formatter. Only content assist is wired, through a
 * processor manager tied to the owning editor.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;

import ro.evvono.dvt.ui.buildconfig.editor.contentassist.BCContentAssistProcessorManager;

/**
 * The build config editor source viewer configuration
 * 
 * 
 */
public class BCSourceViewerConfiguration extends BCSourceViewerConfigurationCommon {

	/**
	 * the configuration Contructor
	 */
	public BCSourceViewerConfiguration() {
	}

	/**
	 * The no-argument constructor leaves editor null, and with a null editor the base class
	 * returns no text hover.
	 */
	public BCSourceViewerConfiguration(BCEditor editor) {
		this.editor = editor;
	}

	@Override
	public void configureDocument(IDocument document) {
		// nothing
	}

	@Override
	public void configureReconciler(IDocument document) {
		// nothing
	}

	@Override
	public IContentAssistant getAssistantForDocument(int sourceViewerType, IDocument document) {
		// A new assistant is made on each call. The processor covers only the one content type
		// named below, and the manager also receives the assistant itself.
		ContentAssistant c = new ContentAssistant();

		c.setContentAssistProcessor(new BCContentAssistProcessorManager(editor, c),
				"__dftl_partition_content_type");

		return c;
	}

	@Override
	public void setDocumentPartitioner(IDocument document) {
	}

	@Override
	public void setDocumentCleaner(IDocument newDocument) {

	}

	@Override
	public IContentFormatter getContentFormatter2() {
		return null;
	}
}
