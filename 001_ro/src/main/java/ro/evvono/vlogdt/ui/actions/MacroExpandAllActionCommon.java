/*
 * Expand-all variant that treats the whole document as the selection, expands every macro into a
 * separate file with unlimited depth, and keeps the document and cursor offset as state for the
 * expansion call.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.IDefinesProvider;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpander;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

public class MacroExpandAllActionCommon extends MacroExpandAction {
	
	protected ITextEditor editor;
	protected IDocument document;
	/**
	 * Filled with the start offset and passed to expandAll, which may move it into the expanded
	 * text; onDocumentShown reads it.
	 */
	protected AtomicInteger targetOffset = new AtomicInteger();
	

	/**
	 * Fixes the settings so that every instance expands all levels to a file instead of inline.
	 */
	public MacroExpandAllActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.setMaxLevels(Integer.MAX_VALUE);
		this.setInline(false);
		this.setSelectionOnly(true);
	}

	@Override
	protected ISelection selectionOf(ISelectionProvider selectionProvider) {
		this.document = this.getDocument();
		this.targetOffset.set(getCursorOffset());
		// Also stores the document for expandMacroText to use later, so this must run before the
		// background job.
		return new TextSelection(this.document, 0, this.document.getLength());
	}

	/**
	 * Passes the stored document, the editor field and targetOffset to expandAll, along with the
	 * current level limit and parser path.
	 */
	@Override
	protected String expandMacroText(IProgressMonitor pm, IDefinesProvider fileContext, String text,
			RfProject rfProject, String fileContentType, int offsetLine, int endLine,
			ParserPath parserPath) throws VlogException {
		return MacroExpander.expandAll(new MacroScanner(), pm, fileContext, text, rfProject, getMaxLevels(),
				endLine, parserPath, true, false, false, this.document, this.editor, this.targetOffset);
	}
	
	/**
	 * Both messages say "in the current file", because the scope is always the whole document.
	 */
	@Override
	protected String getNoCursorMacroMessage(){
		return "No macro call found in the current file!";
	}

	@Override
	protected String getNoSelectionMacroMessage() {
		return "No macro call found in the current file!";
	}
}
