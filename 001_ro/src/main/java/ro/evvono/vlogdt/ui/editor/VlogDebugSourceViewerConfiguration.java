/*
 * Source viewer configuration for debugging in which formatting, document setup and the language
 * kind are switched off: every getter returns null and every setup hook does nothing.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Source viewer configuration for Vlog debugging.
 *
 */
public class VlogDebugSourceViewerConfiguration extends
		VlogSourceViewerConfiguration {

	/**
	 * Both arguments are ignored; only the superclass's no-argument constructor runs.
	 */
	public VlogDebugSourceViewerConfiguration(LineBreakpoint bp,
			ISourceViewer viewer) {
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
	public DVTBaseFormattingStrategy getFormattingStrategy() {
		return null;
	}
	/**
	 * These document hooks do nothing, so this configuration installs no partitioner, reconciler
	 * or cleaner on the document.
	 */
	@Override
	public void setDocumentPartitioner(IDocument document) {
	}
	@Override
	public void configureDocument(IDocument document) {
	}
	@Override
	public void configureReconciler(IDocument doc) {
	}
	@Override
	public LanguageKind getLanguageKind() {
		return null;
	}
	@Override
	public void setDocumentCleaner(IDocument document) {
	}
}
