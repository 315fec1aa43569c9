package ro.evvono.edt.base.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.ui.preferences.PrefConst;

/**
 * The <code>EKeyphraseContentAssistProcessor</code> class handles proposals for 
 * keywords and keyphrases.
 */
public class EKeyphraseContentAssistProcessor
	implements
		IContentAssistProcessor
{

	/**
	 * Keyphrases that must not have a space after them when inserted.
	 */
	private static final Set<String> noSpaceKeyphrases = new HashSet<String>(Arrays.asList("is empty", "is undefined", "is imported"));

	/** The <code>EContentAssistProcessorManager</code>. */
	private EContentAssistProcessorManager manager;


	/**
	 * Constructor
	 * @param manager The <code>EContentAssistProcessorManager</code>.
	 */
	public EKeyphraseContentAssistProcessor(EContentAssistProcessorManager manager)
	{
		this.manager = manager;
	}
	

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		try {
			
			// The preferred maximum keyphrase length depends on SLN-like mode. It bounds how far
			// back readPhrases scans before the caret.
			ArrayList<ICompletionProposal> proposalsList = buildProposals(
					offset, readPhrases(
							viewer.getDocument(), 
							offset, 
							PrefConst.getMaxKeyphraseLength(manager.getConfig().getPlugin(),
									DVTUtilsCommon.INSTANCE.isInSlnLikeMode(manager.getConfig()))));

			ICompletionProposal[] proposals = new ICompletionProposal[proposalsList.size()];
			proposalsList.toArray(proposals);

			// Sorted because buildProposals iterates a HashSet, whose order is unspecified.
			Arrays.sort(proposals, proposalOrder);

			return proposals;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Null is returned only after an exception. A context without keyphrases gives an empty
		// array.
		return null;
	}


	/**
	 * Compares two objects based on their display string.
	 */
	public static final Comparator<ICompletionProposal> proposalOrder = new Comparator() {

	    public int compareDisplayStrings(ICompletionProposal obj, ICompletionProposal obj1) {
	        return obj.getDisplayString().compareTo(obj1.getDisplayString());
	    }

	    @Override
	    public int compare(Object obj, Object obj1) {
	        return compareDisplayStrings((ICompletionProposal)obj, (ICompletionProposal)obj1);
	    }

	};

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	@Override
	public String getErrorMessage()
	{
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}
	
	/**
	 * Helps retrieving all possible phrases related to the given <code>offset</code>.
	 * @param doc The document.
	 * @param offset The given offset.
	 * @param prefixLength Prefix Length.
	 * @return The phrases found before the offset.
	 */
	private ArrayList<String> readPhrases(IDocument doc, int offset, int prefixLength)
	{
		ArrayList<String> phraseList = new ArrayList<String>();
		
		try
		{
			int pos = offset;
			// An offset past the end, or an empty document, gives an empty list, so buildProposals
			// offers nothing. This differs from the "" entry below, which matches every keyphrase.
			if (pos > doc.getLength() || doc.getLength() == 0) 
			{
				return phraseList;
			}
			
			// A caret on an empty line, between two newlines, gets the single "" phrase, so every
			// keyphrase is offered.
			if (pos > 0 && pos < doc.getLength() && doc.getChar(pos) == doc.getChar(pos - 1) &&
					doc.getChar(pos) == '\n') 
			{
				phraseList.add("");
				return phraseList;
			}
			
			// Walks back from offset-1 until a newline, the document start, or the length limit.
			// Example: offset 10 and prefixLength 4 stop at pos 5 at the latest, because 5+4 < 10.
			while (--pos >= 0 && pos + prefixLength >= offset && doc.getChar(pos) != '\n') {}
			
			if (pos < 0)
			{
				pos = 0;
			}

			// Starts at pos+1 with length offset-pos, so the text includes the character at
			// offset. Example: pos 5 and offset 10 give chars 6..10. At the end of the document a
			// newline stands in for that character.
			String line = offset < doc.getLength() ? doc.get(pos + 1, offset-pos) : doc.get(pos + 1, offset-pos-1) + '\n';

			// Applies only when the scan stopped on a character other than a newline.
			if (doc.getChar(pos) != '\n') 
			{
				int c = 0;
				while ((c<line.length()) && Character.isJavaIdentifierPart(line.charAt(c)))
				{
					line = line.substring(c);
					c++;				
				}
			}

			// Scans right to left, and each non-identifier character or index 0 starts a
			// candidate. Each candidate drops the last character, which is the one at offset.
			// Example: "is emX" gives "em" and then "is em", shortest first, so multi-word
			// keyphrases can match.
			for (int k=line.length()-1;k>=0;k--) 
			{
				if (line.charAt(k) != '\n') 
				{
					if (Character.isJavaIdentifierPart(line.charAt(k)) && k!=0) 
					{
						continue;
					}

					String phrase = line.substring(k,line.length()-1).trim();
					if (phrase.length()!=0) 
					{
						phraseList.add(phrase);
					}
				}
			}
			// A line with no usable phrase gets "", which matches every keyphrase.
			if (phraseList.size()==0) 
			{
				phraseList.add("");
			}
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
		return phraseList;
	}

	
	/**
	 * Helps building the proposals.
	 * @param offset The offset.
	 * @param phrases The phrases.
	 * @return The keyphrase proposals.
	 */
	private ArrayList<ICompletionProposal> buildProposals(int offset, ArrayList<String> phrases)
	{
		ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();

		// Without a scope from update(), no keyphrases are proposed.
		if (manager.getScope() == null)
		{
			return proposals;
		}

		String[] keyphrases = null;
		
		boolean inSlnLikeProject = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(manager.getConfig());
		AbstractUIPlugin plugin = manager.getConfig().getPlugin();


		// determines keyphrases to use, depending on the context.
		if (manager.getContextType().equals("ro.evvono.edt.templates.contextType.statement"))
		{
			keyphrases = PrefConst.getKeyphrasesForCategory(plugin, "Statements");
		} 
		else if (manager.getContextType().equals("ro.evvono.edt.templates.contextType.struct_member"))
		{
		    // we assume that a colon means we are declaring a type, so we propose data types 
            if (phrases != null && containsColon(phrases)) {
                keyphrases = PrefConst.getKeyphrasesForCategory(plugin, "Types");
            } else {
                keyphrases = PrefConst.getKeyphrasesForCategory(plugin, "Struct Members");
            }
			
		}
		else if (manager.getContextType().equals("ro.evvono.edt.templates.contextType.action"))
		{
			if (!inSlnLikeProject)
			{
				keyphrases = PrefConst.getKeyphrasesForCategory(plugin, "Actions");
			} 
			else
			{
				// In SLN-like mode, the action list is the raw action preference string joined
				// with the scenario-directive string, then split on ';'.
				String keyphrasesACTION = plugin.getPreferenceStore().getString("e.language.keyphrases.actions");
				String keyphrasesSDLC = plugin.getPreferenceStore().getString("sln.language.keyphrases.scenario_construction_directives");
				keyphrasesACTION += keyphrasesSDLC;
				keyphrases = keyphrasesACTION.split(";");
			}
		}

		// Context types other than statement, struct member and action yield no proposals.
		if (keyphrases == null)
		{
			return proposals;
		}
		
		// we should only insert each keyword once!
		Set<String> insertedKeywords = new HashSet<String>();
		for (String str: keyphrases)
		{
			// The set drops duplicate keyphrases so each is proposed at most once.
			insertedKeywords.add(str);
		}

		for (String key: insertedKeywords)
		{
			boolean found = false;

			// Stops at the first matching phrase, so each keyphrase yields at most one proposal,
			// built from the shortest phrase it extends.
			for (int j=0,n=phrases.size(); j<n && !found; j++)
			{
				String phrase = phrases.get(j);
				// "" matches everything. An exact match is skipped so a fully typed keyphrase is
				// not offered again.
				if (phrase.length() == 0 || (key.startsWith(phrase) && !key.equals(phrase)))
				{
					String toInsert = key;
					
					if (!noSpaceKeyphrases.contains(key))
					{
						toInsert = DVTStringUtil.concat(key, " ");
					}

					// Replaces the typed phrase that ends at offset and leaves the cursor after
					// the insertion. Example: phrase "is em" with key "is empty" replaces 5
					// characters, and the cursor ends 8 characters in.
					proposals.add(new CompletionProposal(
							toInsert, 
							offset -phrase.length(), 
							phrase.length(), 
							toInsert.length(), 
							DVTImages.imageCache.getImage(DVTImages.KEYWORD_OBJ), 
							toInsert, 
							null, 
							"Keyphrase"));
					found = true;
				}
			}
		}

		return proposals;
	}

	
	/**
	 * Checks if the given <code>phrases</code> contain colon.
	 * @param phrases The phrases to check.
	 * @return Whether the phrases contain colon.
	 */
	private boolean containsColon(ArrayList<String> phrases) 
	{
		// A null list counts as having no colon.
		if (phrases == null)
		{
			return false;
		}
		
		for (String phrase: phrases)
		{
			//if a colon is found then we have a struct member declaration
			if (phrase.indexOf(':') >= 0)
			{
				return true;
			}
			
		}
		return false;
	}
}
