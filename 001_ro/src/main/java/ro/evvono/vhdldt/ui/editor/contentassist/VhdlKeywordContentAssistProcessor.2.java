/*
 * Offers VHDL keyword completions for the identifier being typed before the caret, but only once
 * the manager reports an invocation. The prefix is scanned backwards from the caret and matched
 * case-insensitively against the keyword list from PrefConst. Matches are recased according to the
 * keyword-capitalization format preference and sorted by display string.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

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
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Codeassist for vhdl keywords
 */
public class VhdlKeywordContentAssistProcessor implements IContentAssistProcessor {
	private VhdlContentAssistProcessorManager manager;
	/**
	 * Same ordering as PROPOSAL_COMPARATOR in the manager base class, written raw-typed for
	 * Arrays.sort.
	 */
	private static final Comparator DISPLAY_ORDER = (o, o1) -> {
            ICompletionProposal cp = (ICompletionProposal) o;
            ICompletionProposal cp1 = (ICompletionProposal) o1;
            return cp.getDisplayString().compareTo(cp1.getDisplayString());
        };

	public VhdlKeywordContentAssistProcessor(VhdlContentAssistProcessorManager manager) {
		this.manager = manager;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		if (manager.getInvocationCount() == 0 && (!manager.invoked))
			return null;
		IDocument document = viewer.getDocument();
		if (manager.getEditor() == null)
			return null;
		try {
			ArrayList<ICompletionProposal> completions = new ArrayList<>();
			String prefix = extractPrefix(document, offset);
			// Null means the word follows a dot, so no keywords are offered there; an empty
			// prefix, such as a caret right after whitespace, also yields nothing.
			if ((prefix == null) || (prefix.isEmpty()))
				return null;

			addKeywordProposals(offset, prefix, completions);

			ICompletionProposal[] proposals = new ICompletionProposal[completions.size()];
			completions.toArray(proposals);
			Arrays.sort(proposals, DISPLAY_ORDER);
			return proposals;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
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
		return "No completions available.";
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Walks left to the first non-identifier character, and i == -1 marks the document start. For
	 * example, "sig <= st" with the caret at 9 stops at the space at 6 and returns get(7, 2),
	 * which is "st".
	 */
	private String extractPrefix(IDocument document, int offset) {
		try {
			for (int i = offset-1; i >= -1; i--) {
				if (i==-1)	//beginning of document
					return document.get(i+1, offset-i-1);
				char ch = document.getChar(i);
				if (ch == '.')
					return null;
				if (!Character.isJavaIdentifierPart(ch)) {
					return document.get(i + 1, offset - i - 1);
				}
			}
			return "";
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	private void addKeywordProposals(int offset, String prefix, ArrayList<ICompletionProposal> completions) {
		String[] freeKeywords = PrefConst.getKeywords();
		// The set drops duplicate keywords; HashSet iteration order is unspecified, so the later
		// sort is what makes the output order stable.
		Set<String> uKeywords = new HashSet<>();
		Collections.addAll(uKeywords, freeKeywords);

		int capitalizationKeywords = VhdlPlugin.getInstance().getLsPreferenceStore().getInt("format.capitalization.keywords");
		for (String keyword : uKeywords) {
			keyword = keyword.toLowerCase();
			String lowerPrefix = prefix.toLowerCase();
			// A keyword equal to the prefix is skipped, since completing it would only append a
			// space.
			if ((prefix.length() == 0) || ((keyword.startsWith(lowerPrefix)) && (!keyword.equals(lowerPrefix)))) {
				// 0 keeps the lower-cased keyword, 1 follows the case of the prefix's first letter
				// (prefix "En" gives upper case), 2 forces upper case and 3 lower; any other value
				// behaves like 0.
				switch (capitalizationKeywords) {
					case 0:
						break;
					case 1:
						if(!prefix.isEmpty()) {
							char firstPrefixChar = prefix.charAt(0);
							if(Character.isLowerCase(firstPrefixChar)) {
								keyword = keyword.toLowerCase();
							} else if(Character.isUpperCase(firstPrefixChar)) {
								keyword = keyword.toUpperCase();
							}
						}
						break;
					case 2:
						keyword = keyword.toUpperCase();
						break;
					case 3:
						keyword = keyword.toLowerCase();
						break;
				}

				// The trailing space is part of both the replacement and the cursor position, so
				// the caret lands after it.
				keyword = keyword + " ";

                // Replaces the prefix.length() characters that end at the caret.
                completions.add(new CompletionProposal(keyword, offset - (prefix.length()), prefix.length(), keyword.length(),
                        DVTImages.imageCache.getImage(DVTImages.KEYWORD_OBJ), keyword, null, "Keyword"));
			}
		}
	}
}
