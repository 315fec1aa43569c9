/*
 * Supplies a source viewer configuration for the debug perspective without formatting or document
 * handling. The constructor keeps neither argument, the formatter, strategy and language getters
 * return null, and the setup, connect, disconnect and reset hooks do nothing.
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
 * Used in Debug perspective
 */
public class VlogDebugSourceViewerConfiguration extends
		VlogSourceViewerConfiguration {

	/**
	 * Constructor
	 * 
	 * @param breakpoint
	 * @param debugViewer
	 */
	public VlogDebugSourceViewerConfiguration(LineBreakpoint breakpoint,
			ISourceViewer debugViewer) {
	}

	@Override
	public IContentFormatter getContentFormatter() {
		// no content formatter is required here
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
	 * No partitioner or position categories are added here, so a document shown through this
	 * configuration keeps whatever setup it already had.
	 */
	@Override
	public void setupDocument(IDocument document) {

	}

	@Override
	public void connectDocument(IDocument document) {

	}

	@Override
	public void disconnectDocument(IDocument document) {

	}

	@Override
	public LanguageKind getLanguage() {
		return null;
	}

	@Override
	public void resetDocument(IDocument document) {
		
	}
}
