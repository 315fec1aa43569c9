/*
 * Offers a collapse-macro quick assist when the word at the cursor is exactly the inline-expansion
 * start marker. checkContext finds that word, and createProposals returns a single proposal built
 * from the same document and offset.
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
			// The extra character set "@" is passed so the found word can include the leading "@"
			// of the marker.
			IRegion region = VlogWordFinder.getInstance().findWordRegion(document, offset, "@");
			if (region == null) {
				return false;
			}
			String word = document.get(region.getOffset(), region.getLength());
			// The comparison is exact and case-sensitive; text containing the marker as part of a
			// longer word does not match.
			return word.equals("@DVT_EXPAND_MACRO_INLINE_START");
		} catch (BadLocationException e) {
			// A bad region is logged, and the method then falls through to return false.
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		proposals.add(new QuickAssistCollapseMacroProposal(file, editor, document, offset));
		return proposals;
	}

}
