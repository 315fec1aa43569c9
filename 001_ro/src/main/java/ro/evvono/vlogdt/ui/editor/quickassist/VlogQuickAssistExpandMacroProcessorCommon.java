/*
 * Abstract base for the macro-expansion assists; subclasses only choose which text selection
 * getSelection returns. checkPreconditions stores whatever element resolves at the caret and
 * succeeds whenever something resolves. checkContext then decides whether a macro is involved. An
 * empty or blank selection triggers a search for a macro call region around the caret, bounded by
 * SEARCH_LIMIT. Any other text is reduced to a bare macro name and looked up among macros defined
 * before the selection's line in the same file. createProposals always returns one proposal built
 * from the caret offset, not the selection.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Common code for the quick assist to expand macros.
 */
public abstract class VlogQuickAssistExpandMacroProcessorCommon extends VlogAbstractQuickAssistProcessor {

	/**
	 * Bound passed to RfBatchUtils.getCallRegion when looking for a macro call around the caret.
	 */
	protected static final int SEARCH_LIMIT = 1000;

	/** The named element the Quick Assist is processing */
	protected RfNamedElement element;

	protected VlogQuickAssistExpandMacroProcessorCommon(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		try {
			if (!super.checkPreconditions()) {
				return false;
			}
			RfWNamedElementAndScope elementAndScope = RfUtils.findElementAndScope(rfProject, editor, document, offset);
			if (elementAndScope == null) {
				return false;
			}
			// Stored regardless of its kind; nothing here requires it to be related to a macro.
			element = elementAndScope.getRfNamedElement();
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public boolean checkContext() {
		return hasMacroAtSelection();
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

	private boolean hasMacroAtSelection() {
		try {
			ITextSelection selection = getSelection();
			if (selection == null) {
				return false;
			}
			String word = selection.getText();
			int startOffset = selection.getOffset();
			// A negative start offset is treated as having no usable selection.
			if (startOffset < 0) {
				return false;
			}
			ParserPath parserPath = editor.getParserPath();
			if (parserPath == null) {
				return false;
			}
			// Whitespace-only text counts as empty, so the lookup uses the caret offset rather
			// than the selection start.
			if (word == null || word.trim().isEmpty()) {
				// check if the cursor is on a macro.
				if (RfBatchUtils.getCallRegion(rfProject, parserPath, document, offset, SEARCH_LIMIT) == null) {
					return false;
				}
				return true;
			}
			// Name extraction, for example "`FOO(a,b)" gives "FOO(a,b)" and then "FOO". Nested
			// calls cut at the first parenthesis, so "`M(f(x))" gives "M". Text without a leading
			// backtick is used exactly as selected.
			if (word.startsWith("`")) {
				word = word.substring(1);
				if (word.contains("(") && word.endsWith(")")) {
					word = word.substring(0, word.indexOf("("));
				}
			}
			// check if a macro with this name is defined before the selected line
			int startLine = document.getLineOfOffset(startOffset);
			// The line comes from the selection start, so only macros defined before that line can
			// make the assist apply.
			if (rfProject.getMacroBeforeLineInFile(word, parserPath, startLine) != null) {
				return true;
			}
			return false;
		} catch (BadLocationException e) {
			// An offset outside the document is logged and disables the assist.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		// Built from the caret offset field, not from the selection checked above.
		proposals.add(new QuickAssistExpandMacroProposal(file, editor, document, offset));
		return proposals;
	}

	/**
	 * Returns the {@link ITextSelection} which should be processed by this
	 * {@link VlogAbstractQuickAssistProcessor}
	 */
	protected abstract ITextSelection getSelection();

}
