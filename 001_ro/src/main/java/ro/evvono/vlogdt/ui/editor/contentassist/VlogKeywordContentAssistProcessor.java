/*
 * Offers Verilog/SystemVerilog keyword completions for the identifier typed just before the caret.
 * computeCompletionProposals scans back for that prefix with getPrefixAt, collects every system
 * keyword that extends it, sorts them by display text, and then puts an optional block-ending
 * proposal in front. That ending proposal comes from the model scope at the caret:
 * resolveBlockScope picks the block and getEndKeyword maps it to its closing keyword. All editor,
 * project, file and assist-level state is read from the manager on each call.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class VlogKeywordContentAssistProcessor implements IContentAssistProcessor
{
	/**
	 * Supplies the assist level, the explicit-invocation flag, the editor, the project and the
	 * file that the proposals depend on.
	 */
	private VlogContentAssistProcessorManager manager;

	/**
	 * Instantiates a new keyword content assist processor.
	 * @param manager the content assist processor manager
	 */
	public VlogKeywordContentAssistProcessor(VlogContentAssistProcessorManager manager)
	{
		this.manager = manager;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		// no keyword proposals at this assist level
		if (manager.getAssistLevel() == 0 && !manager.explicitlyInvoked)
			return null;

		final IDocument doc = viewer.getDocument();

		if (manager.getEditor() == null)
			return null;

		try
		{
			final ArrayList<ICompletionProposal> retArray = new ArrayList<ICompletionProposal>();

			String currentPrefix = getPrefixAt(doc, offset);
			// A null prefix (caret after a '.') or an empty one (no identifier characters before
			// the caret) falls through to return null, so no proposals are shown.
			if (currentPrefix != null && currentPrefix.length() != 0)
			{
				addKeywordProposals(offset, currentPrefix, retArray);
				// Sorting happens before the end-block proposal is inserted, so that proposal
				// stays first regardless of its display text.
				Collections.sort(retArray, DISPLAY_ORDER);
				// Create the auto-block proposal
				ICompletionProposal endBlockProposal = createEndBlockProposal(offset, currentPrefix);
				if (endBlockProposal != null)
				{
					retArray.add(0, endBlockProposal);
				}
				return retArray.toArray(new ICompletionProposal[retArray.size()]);
			}
		}
		catch (Exception e)
		{
			// Any failure while building proposals is logged and the processor returns null
			// instead of a partial list.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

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
	 * Gets the identifier prefix before the offset, or null if it follows a '.'.
	 *
	 * @param doc The doc
	 * @param offset the offset
	 *
	 */
	private String getPrefixAt(IDocument doc, int offset)
	{
		try
		{
			int i;
			// The loop runs down to -1 so that an identifier starting at the very beginning of the
			// document is still returned. Example: in "  mod" with offset 5, the scan stops at the
			// space at index 1 and returns get(2, 3) = "mod".
			for (i = offset - 1; i >= -1; i--)
			{
				if (i == -1)
				{
					return doc.get(i + 1, offset - i - 1);
				}

				final char theChar = doc.getChar(i);

				// A dot means member access, where keywords do not apply.
				if (theChar == '.')
				{
					return null;
				}

				// Character.isJavaIdentifierPart also accepts digits and '$', so these count as
				// part of the prefix.
				if (!Character.isJavaIdentifierPart(theChar))
				{
					return doc.get(i + 1, offset - i - 1);
				}
			}
		}
		catch (BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only after a BadLocationException; the empty result makes the caller offer
		// nothing.
		return "";
	}
	
	/**
	 * Adds the keyword proposals.
	 *
	 * @param offset The offset
	 * @param typedPrefix the typed prefix
	 * @param retArray the ret array
	 *
	 */
	private void addKeywordProposals(final int offset, final String typedPrefix, ArrayList<ICompletionProposal> retArray)
	{
		final String[] keywords = PrefConst.getSystemKeywordList();

		// The set drops duplicate entries from the preference list; its iteration order is
		// arbitrary, which is why the caller sorts afterwards.
		final Set<String> allKeywords = new HashSet<String>();
		for (String kw : keywords)
		{
			allKeywords.add(kw);
		}

		for (final String keyword : allKeywords)
		{
			// A keyword typed in full is not proposed again. The replacement region covers exactly
			// the typed prefix, e.g. prefix "en" at offset 10 replaces characters 8 to 10.
			if (keyword.startsWith(typedPrefix) && !keyword.equals(typedPrefix))
			{
				final KeywordProposal key = new KeywordProposal(manager.getEditor(), offset - typedPrefix.length(), typedPrefix.length(), keyword);
				retArray.add(key);
			}
		}
	}

	/**
	 * Creates the end block proposal
	 * @param offset the offset
	 * @param prefix the typed prefix
	 * @return the proposal, or null
	 */
	private ICompletionProposal createEndBlockProposal(int offset, String prefix)
	{
		// Check if the feature is turned on
		if (!VlogPlugin.getInstance().getLspStore().getBoolean("ca.context_end_block"))
		{
			// The block-ending proposal is controlled by the "ca.context_end_block" setting in the
			// LSP store.
			return null;
		}
		// Find block for the current file
		final RfProject project = manager.getProject();
		if (project == null)
		{
			return null;
		}
		final IFile file = manager.getFile();
		if (file == null)
		{
			return null;
		}
		final RfFileDef fileDef = project.getFile(file);
		if (fileDef == null)
		{
			return null;
		}
		// Each missing link in the project, file and scope chain yields no proposal rather than an
		// error.
		final RfDefElement defAtOffset = fileDef.getScope(offset, true);
		if (defAtOffset == null)
		{
			return null;
		}
		final RfNamedElement block = defAtOffset.getNamedElement();
		// Get the proper ending for the current block
		final RfNamedElement resolvedScope = resolveBlockScope(block);
		final String endKeyword = getEndKeyword(resolvedScope);
		if (endKeyword == null)
		{
			return null;
		}
		// Check the prefix
		if (!endKeyword.startsWith(prefix))
		{
			return null;
		}
		
		final KeywordProposal proposal = new KeywordProposal(manager.getEditor(), offset - prefix.length(), prefix.length(), endKeyword, resolvedScope);
		// A proposal that cannot produce a replacement string is dropped.
		if (proposal.getReplacementString() == null)
		{
			return null;
		}
		return proposal;
	}

	/**
	 * Resolves the block scope (an anonymous begin-end block of a for/foreach resolves to the loop)
	 * @param block the block
	 * @return the resolved block
	 */
	private RfNamedElement resolveBlockScope(RfNamedElement block)
	{
		if (!(block instanceof RfActionBlock))
		{
			return block;
		}
		final RfNamedElement enclScope = block.getEnclosingScope();
		// Only an anonymous begin-end block whose direct enclosing scope is a for/foreach action
		// block is redirected to that loop block.
		final boolean isLoopBlock = enclScope instanceof RfActionBlock && ((RfActionBlock)enclScope).isForOrForeach();
		final boolean isAnonBlock = ((RfActionBlock)block).hasBeginEnd() && block.isAnonymous();
		if (isLoopBlock && isAnonBlock)
		{
			return block.getEnclosingScope();
		}
		return block;
	}

	/**
	 * Gets the ending keyword for the current block
	 * @param block the block
	 * @return the ending keyword, or null
	 */
	private String getEndKeyword(RfNamedElement block)
	{
		// The first chain ends after RfFunction, so a function that is neither a task nor a
		// function continues into the later checks.
		if (block instanceof RfChecker)
		{
			return "endchecker";
		}
		else if (block instanceof RfClass)
		{
			return "endclass";
		}
		else if (block instanceof RfClockingBlock)
		{
			return "endclocking";
		}
		else if (block instanceof RfConfiguration)
		{
			return "endconfig";
		}
		else if (block instanceof RfFunction)
		{
			if (((RfFunction)block).isTask())
			{
				return "endtask";
			}
			else if (((RfFunction)block).isFunction())
			{
				return "endfunction";
			}
		}
		if (block instanceof RfCovergroup)
		{
			return "endgroup";
		}
		else if (block instanceof RfInterface)
		{
			return "endinterface";
		}
		else if (block instanceof RfModule)
		{
			return "endmodule";
		}
		else if (block instanceof RfPackage)
		{
			return "endpackage";
		}
		else if (block instanceof RfPrimitive)
		{
			return "endprimitive";
		}
		else if (block instanceof RfProgram)
		{
			return "endprogram";
		}
		else if (block instanceof RfPropertySequence)
		{
			// Property/sequence kinds other than 1 and 2 fall through to the action-block check.
			if (((RfPropertySequence)block).getKind() == 1)
			{
				return "endproperty";
			}
			else if (((RfPropertySequence)block).getKind() == 2)
			{
				return "endsequence";
			}
		}
		if (block instanceof RfActionBlock)
		{
			// Case blocks close with "endcase"; every other action block closes with a plain
			// "end".
			if (((RfActionBlock)block).isCase())
			{
				return "endcase";
			}
			else
			{
				return "end";
			}
		}
		// Null tells createEndBlockProposal that the scope has no known closing keyword.
		return null;
	}	
	

	/**
	 * Orders proposals by String.compareTo on their display strings, which is case-sensitive, so
	 * uppercase text sorts before lowercase.
	 */
	private static final Comparator<ICompletionProposal> DISPLAY_ORDER = new Comparator()
	{
		
	    public int compareDisplayStrings(ICompletionProposal o1, ICompletionProposal o2)
	    {
	    	return o1.getDisplayString().compareTo(o2.getDisplayString());
	    }

		
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareDisplayStrings((ICompletionProposal) o1, (ICompletionProposal) o2);
		}
	};	

}
