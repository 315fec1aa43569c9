package ro.evvono.pssdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.ui.preferences.PrefConst;

/**
 * Proposes the PSS keywords (as set in the PSS preferences) that start with the identifier typed
 * before the cursor.
 */
public class PSSKeywordContentAssistProcessor implements IContentAssistProcessor {

	private final PSSContentAssistProcessorManager manager;

	public PSSKeywordContentAssistProcessor(PSSContentAssistProcessorManager manager) {
		this.manager = manager;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// Without an editor no keywords are proposed.
		if (manager.getEditor() == null) {
			return null;
		}
		try {
			String wordPrefix = getWordPrefix(viewer.getDocument(), offset);
			// No identifier before the cursor, or a '.' directly before it, gives no keyword
			// proposals.
			if (wordPrefix == null || wordPrefix.isEmpty()) {
				return null;
			}
			List<ICompletionProposal> ret = new ArrayList<>();
			// The sorted set drops duplicate keywords and orders the proposals.
			for (String keyword : new TreeSet<>(List.of(PrefConst.getPSSKeywords()))) {
				// PSS is case sensitive; a keyword equal to the prefix is not proposed.
				if (keyword.startsWith(wordPrefix) && !keyword.equals(wordPrefix)) {
					// The trailing space is part of the inserted text. The cursor ends after it
					// because the cursor position is the full length.
					String proposalText = keyword + " ";
					// Replaces the typed prefix. For "ac" ending at offset 10, offsets 8 to 10
					// become "action ".
					ret.add(new CompletionProposal(proposalText, offset - wordPrefix.length(), wordPrefix.length(),
							proposalText.length(), DVTImages.imageCache.getImage(DVTImages.KEYWORD_OBJ), proposalText,
							null, "Keyword"));
				}
			}
			return ret.toArray(new ICompletionProposal[ret.size()]);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * The identifier before the offset; null when a '.' stands before it (a member, not a keyword
	 * position).
	 */
	private String getWordPrefix(IDocument document, int offset) {
		try {
			int i = offset;
			while (i > 0 && Character.isJavaIdentifierPart(document.getChar(i - 1))) {
				i--;
			}
			if (i > 0 && document.getChar(i - 1) == '.') {
				return null;
			}
			return document.get(i, offset - i);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			// A bad offset is logged and ends with no proposals, the same as an empty prefix.
			return "";
		}
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
