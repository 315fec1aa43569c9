/*
 * Offers VHDL keywords as completions for the identifier being typed just before the cursor.
 * computeCompletionProposals checks the manager's assist mode, enable flag and editor, and
 * extracts the prefix with getWordPrefix. It then builds one proposal per matching keyword through
 * addKeywordProposals and sorts the result by display string. Keyword casing follows an integer
 * formatting preference, and each proposal inserts the keyword followed by a space. Context
 * information, auto-activation characters and a validator are not provided.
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

public class VhdlKeywordContentAssistProcessor implements IContentAssistProcessor
{

	/**
	 * Source of the assist mode, the proposalsEnabled flag and the editor; it is dereferenced
	 * without a null check.
	 */
	private VhdlContentAssistProcessorManager manager;

	/**
	 * Case-sensitive, but the keywords of one request share the same casing, so this works out
	 * alphabetical.
	 */
	private static final Comparator<ICompletionProposal> DISPLAY_STRING_ORDER = (o1, o2) -> o1.getDisplayString()
			.compareTo(o2.getDisplayString());

	public VhdlKeywordContentAssistProcessor(VhdlContentAssistProcessorManager manager)
	{
		this.manager = manager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		// Nothing is offered when assist mode 0 is combined with disabled proposals; any other
		// mode goes on.
		if(manager.getAssistMode() == 0 && !manager.proposalsEnabled)
		{
			return null;
		}

		IDocument document = viewer.getDocument();

		if(manager.getEditor() == null)
		{
			return null;
		}
		try
		{
			ArrayList<ICompletionProposal> ret = new ArrayList<ICompletionProposal>();

			String wordPrefix = getWordPrefix(document, offset);
			// Null means the word follows a dot. Empty means no identifier characters before the
			// cursor, or a failed document lookup.
			if((wordPrefix == null) || wordPrefix.isEmpty())
			{
				return null;
			}

			addKeywordProposals(offset, wordPrefix, ret);

			ICompletionProposal[] cps = new ICompletionProposal[ret.size()];
			ret.toArray(cps);
			// Sorting is needed because the keywords come from a HashSet with no fixed iteration
			// order.
			Arrays.sort(cps, DISPLAY_STRING_ORDER);

			return cps;
		}
		catch(Exception e)
		{
			// Any failure is logged and ends with null, as if there were no proposals.
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
	 */
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * getCompletionProposalAutoActivationCharacters()
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * getContextInformationAutoActivationCharacters()
	 */
	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage
	 * ()
	 */
	@Override
	public String getErrorMessage()
	{
		// Only this processor reports an error message; the manager returns null.
		return "No completions available.";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * getContextInformationValidator()
	 */
	@Override
	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	/**
	 * Gets the word prefix
	 * 
	 * @return the word prefix
	 */
	private String getWordPrefix(IDocument document, int offset)
	{
		try
		{
			// Scans back from the character before the offset until a non-identifier character.
			// For example, in "a := sig" with offset 8, indices 7, 6 and 5 are identifier
			// characters and index 4 is a space, so get(5, 3) gives "sig".
			for(int i = offset - 1; i >= -1; --i)
			{
				// Reaching -1 means the scan hit the start of the document, so the prefix begins
				// at 0.
				if(i == -1)
				{
					return document.get(i + 1, offset - i - 1);
				}
				char ch = document.getChar(i);
				if(ch == '.')
				{
					// A dot marks member access, where keywords are not offered.
					return null;
				}
				else if(!Character.isJavaIdentifierPart(ch))
				{
					return document.get(i + 1, offset - i - 1);
				}
			}
		}
		catch(BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}

		// Reached only after a BadLocationException.
		return "";
	}

	/**
	 * Gets all keywords to be included in the assist proposals
	 */
	@SuppressWarnings("unchecked")
	private void addKeywordProposals(int offset, String wordPrefix, ArrayList<ICompletionProposal> ret)
	{
		String[] keywords = PrefConst.getKeywords();

		// The set drops duplicate keywords but loses their order.
		Set<String> keywordTemplates = new HashSet<String>();
		Collections.addAll(keywordTemplates, keywords);

		// The value 1 follows the case of the prefix's first character, 2 gives uppercase, and 3
		// or any other value keeps lowercase.
		int capitalizeKeywords = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getInt("format.capitalization.keywords");

		for(String keyword : keywordTemplates)
		{
			String lowercasedKeyword = keyword.toLowerCase();
			String lowercasedWordPrefix = wordPrefix.toLowerCase();
			// Case-insensitive prefix match that skips a keyword equal to the prefix. The prefix
			// "en" would match "entity", but nothing is offered once a keyword is typed in full.
			if((wordPrefix.length() == 0)
					|| (lowercasedKeyword.startsWith(lowercasedWordPrefix) && !lowercasedKeyword
							.equals(lowercasedWordPrefix)))
			{

				String proposalText = lowercasedKeyword;
				switch(capitalizeKeywords)
				{
					case 1: // inspect prefix
					{
						if(!wordPrefix.isEmpty())
						{
							// A first character that is neither lower nor upper case, such as a
							// digit or underscore, keeps the lowercase text.
							char firstCh = wordPrefix.charAt(0);
							if(Character.isLowerCase(firstCh))
							{
								proposalText = lowercasedKeyword;
							}
							else if(Character.isUpperCase(firstCh))
							{
								proposalText = lowercasedKeyword.toUpperCase();
							}
						}
						break;
					}
					case 2: // always uppercase
					{
						proposalText = lowercasedKeyword.toUpperCase();
						break;
					}
					case 3: // always lowercase
					{
						proposalText = lowercasedKeyword;
						break;
					}
					default:
					{
						break;
					}
				}

				// The trailing space is part of the insertion, and the cursor lands after it.
				proposalText += " ";

				// Replaces the typed prefix. For a prefix "ent" at offset 20, the replacement
				// spans 17 to 20 and the cursor moves to the end of the inserted text.
				ret.add(new CompletionProposal(proposalText, offset - wordPrefix.length(), wordPrefix.length(),
						proposalText.length(), DVTImages.imageCache.getImage(DVTImages.KEYWORD_OBJ), proposalText,
						null, "Keyword"));

			}
		}
	}
}
