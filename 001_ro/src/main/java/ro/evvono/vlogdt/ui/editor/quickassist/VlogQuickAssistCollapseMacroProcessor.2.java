/*
 * Offers a collapse-macro proposal when the word at the caret is exactly the inline
 * macro-expansion start marker. checkContext finds the word around the offset and compares its
 * text with the marker; createProposals then builds one proposal from the current file, editor,
 * document and offset.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public class VlogQuickAssistCollapseMacroProcessor extends VlogAbstractQuickAssistProcessor {

	public VlogQuickAssistCollapseMacroProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

	@Override
	public boolean checkContext() {
		try {
			IRegion word = VlogWordFinder.getInstance().findWord(document, offset, "@");
			// A null region means no word was found at the offset.
			if (word == null) {
				return false;
			}
			if (document.get(word.getOffset(), word.getLength()).equals("@DVT_EXPAND_MACRO_INLINE_START")) {
				return true;
			}
		} catch (BadLocationException e) {
			// A bad location is logged and falls through to false, so no proposal is offered.
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> ret = new ArrayList();
		QuickAssistCollapseMacroProposal o = new QuickAssistCollapseMacroProposal(file, editor, document, offset);
		ret.add(o);

		return ret;
	}
}
