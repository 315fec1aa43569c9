/*
 * Expand-all variant that expands every macro in the whole document and writes the result inline,
 * with unlimited depth. selectionOf records the document and cursor offset, and expandMacroText
 * reads both when it calls MacroExpander.expandAll. The expanded content is applied through
 * applyPlainExpansion.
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

/**
 * Class for the macro expand-all-inline-in-file actions 
 */
public class MacroExpandAllInlineActionCommon extends MacroExpandAction {
	
	protected ITextEditor editor;
	protected IDocument document;
	/**
	 * Seeded with the cursor offset by selectionOf and passed to expandAll as the same object, so
	 * any change made there is visible here.
	 */
	protected AtomicInteger targetOffset = new AtomicInteger();
	

	/**
	 * Fixes the settings so that every instance expands all levels inline.
	 */
	public MacroExpandAllInlineActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.setMaxLevels(Integer.MAX_VALUE);
		this.setInline(true);
		this.setSelectionOnly(true);
	}

	/**
	 * The selection spans the whole document, from offset 0 for getLength() characters, so an
	 * empty document gives an empty selection.
	 */
	@Override
	protected ISelection selectionOf(ISelectionProvider selectionProvider) {
		this.document = this.getDocument();
		this.targetOffset.set(getCursorOffset());
		return new TextSelection(this.document, 0, this.document.getLength());
	}

	/**
	 * Passes the content on unchanged to applyPlainExpansion.
	 */
	@Override
	public void applyExpandedText(final IDocument document, final TextSelection selection, String inlineExpansionContent) {
		this.applyPlainExpansion(document, selection, inlineExpansionContent);
	}

	/**
	 * Same expandAll call as in MacroExpandAllActionCommon, except that the third boolean flag is
	 * true.
	 */
	@Override
	protected String expandMacroText(IProgressMonitor pm, IDefinesProvider fileContext, String text,
			RfProject rfProject, String fileContentType, int offsetLine, int endLine, ParserPath parserPath)
			throws VlogException {
		return MacroExpander.expandAll(new MacroScanner(), pm, fileContext, text, rfProject, getMaxLevels(), endLine,
				parserPath, true, false, true, this.document, this.editor, this.targetOffset);
	}
	
	/**
	 * Both messages name the whole file, because the selection always covers it.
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
