/*
 * Editor action that collapses an inline macro expansion back to its original text.
 * collapseExpansion finds the expansion at the caret or at a given offset with the shared
 * expansion scanner, rejects missing, illegal or broken expansions with an error popup, and asks
 * for confirmation when expansions are nested. collapseAt then takes the original text from the
 * document, strips comment markers through reindent, and hands it to the subclass's
 * replaceExpansion. Subclasses also supply the document and may prepare the editor before the
 * collapsibility check.
 */
package ro.evvono.edt.base.ui.actions;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.macroexpansion.MacroExpansionManager;
import ro.evvono.edt.base.ui.macroexpansion.MacroExpansionScanner.Expansion;

public abstract class MacroCollapseInlineExpansionActionCommon extends TextEditorAction {

	protected Shell shell;
	public static final String NO_EXPANSION_MESSAGE = "There is no macro expansion starting at the current cursor position!";
	public static final String BROKEN_EXPANSION_MESSAGE = "The expansion you are trying to collapse has been broken! (DVT pragmas modified/removed)";
	public static final String NESTED_EXPANSIONS_MESSAGE = "There are nested expansions inside the expansion you want to collapse. Do you wish to proceed?";

	protected MacroCollapseInlineExpansionActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		// The offset -1 tells collapseExpansion to use the editor's current cursor.
		collapseExpansion(getTextEditor(), -1);
	}

	public void collapseExpansion(ITextEditor editor, int offset) {
		if (editor == null) {
			return;
		}
		// prepareEditor runs before isCollapsible, so a subclass can set up state that the check
		// depends on.
		prepareEditor(editor);
		if (!isCollapsible()) {
			return;
		}
		IDocument document = getDocument();
		if (document == null) {
			return;
		}
		// The cursor is only read from an AbstractEEditor, so other editors stop here even when an
		// explicit offset is given.
		if (!(editor instanceof AbstractEEditor)) {
			return;
		}
		// For example, offset 120 scans at 120, while -1 scans at the cursor position.
		int caretOffset = (offset == -1) ? ((AbstractEEditor)editor).getCursor() : offset;
		Expansion exp = MacroExpansionManager.getInstance().getExpansionScanner().scan(document, caretOffset);
		if (exp == null || exp.isIllegal()) {
			MacroActionUtils.showErrorPopup(shell, "No expansion detected",NO_EXPANSION_MESSAGE);
			return;
		}
		if (exp.isBroken()) {
			MacroActionUtils.showErrorPopup(shell, "Broken expansion",BROKEN_EXPANSION_MESSAGE);
			return;
		}
		// The confirmation completes asynchronously; collapseAt runs only if the user chose OK,
		// and this branch does not move the selection afterwards.
		if (exp.isNested()) {
			MacroActionUtils.confirmWarning(shell,"Nested expansions detected", NESTED_EXPANSIONS_MESSAGE)
			.thenAccept(res -> {
				if (!res) {
					return;
				}
				collapseAt(document, exp, editor);
			});
		} else {
			// After a direct collapse the caret is placed one character past the expansion start
			// with an empty selection.
			collapseAt(document, exp, editor);
                        ((DVTEditor)editor).selectAndReveal(exp.getStartOffset()+1, 0);
		}
	}

	/**
	 * The original text is read from getOriginalStartOffset with a length of end minus start; for
	 * example original offsets 40 and 95 read 55 characters. A bad range is logged and nothing is
	 * replaced.
	 */
	private void collapseAt(IDocument document, Expansion exp, ITextEditor editor) {
		try {
			String newText = document.get(exp.getOriginalStartOffset(), exp.getOriginalEndOffset() - exp.getOriginalStartOffset());
			newText = reindent(newText, DVTDocumentCommon.getLineSeparator(editor));
			replaceExpansion(document, exp, newText);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Matches a newline, any following whitespace, and a "// " marker, which is the indentation
	 * and comment prefix of a commented line.
	 */
	private static final Pattern commentPattern = Pattern.compile("\n\\s*// ");

	/*
	 * Normalize line separators first, then add a line separator at the beginning
	 * so that the first line is matched by the pattern.
	 */
	private static String reindent(String text, String lineSeparator) {
		text = text.replace("\r\n", "\n").replace("\r", "\n");
		// Example: "a\r\n  // b" becomes "a\n  // b", then "\na\n  // b"; the match "\n  // "
		// turns into "\n", giving "\na\nb"; substring(1) drops the added newline, leaving "a\nb";
		// and the final replace restores the editor's line separator.
		return DVTStringUtil.replaceAll2(commentPattern, (CharSequence) new StringBuilder("\n").append(text).toString(), "\n")
				.substring(1).replace("\n", lineSeparator);

	}

	protected abstract IDocument getDocument();


	protected abstract void replaceExpansion(IDocument doc, Expansion exp, String newText);

	protected abstract void prepareEditor(ITextEditor editor);

	protected abstract boolean isCollapsible();


}
