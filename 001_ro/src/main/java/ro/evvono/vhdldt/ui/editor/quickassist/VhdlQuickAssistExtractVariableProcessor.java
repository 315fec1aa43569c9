/*
 * Offers the extract-to-local-variable quick assist. checkContext adds to the shared checks: it
 * scans the selection to make sure it holds a single expression. It then runs a type visitor over
 * the enclosing body to get the expression's type and the variables it uses, and records the
 * latest end offset among their declarations. createProposals finds every textual occurrence of
 * the selected text in the body and keeps the ones whose type matches. It builds proposals from
 * the stored type, regions and declaration offset, so it depends on checkContext having succeeded.
 */
package ro.evvono.vhdldt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.editor.quickfix.QuickAssistExtractVariableProposal;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.TypeName;

/**
 * Quick assist processor that extracts the selected expression to a local variable.
 */
public class VhdlQuickAssistExtractVariableProcessor extends AbstractQuickAssistExtractProcessor
{

	/**
	 * The regions of the enclosing scope that will be replaced with the new variable.
	 */
	private List<IRegion> regions;
	/**
	 * The type of the selected expression.
	 */
	private TypeName variableType;
	/**
	 * Highest end offset among the declarations of the variables used in the selection.
	 */
	private int declarationEndOffset = 1;

	public VhdlQuickAssistExtractVariableProcessor(final ITextViewer viewer)
	{
		super(viewer);
	}

	@Override
	public boolean checkContext()
	{
		if (!super.checkContext())
		{
			return false;
		}
		try
		{
			// isValidSelection throws on bad offsets or partitioning, and either exception counts
			// as not applicable.
			if (!isValidSelection(document, selectionStart, selectionEnd, "__vhdl_partitioning"))
			{
				return false;
			}
		} catch (BadLocationException | BadPartitioningException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		// The visitor walks the element tree of the enclosing body and reports the type of the
		// expression spanning the selection; a null type means no typed expression was found, and
		// the assist is refused.
		VhdlSelectionTypeVisitor typeFinder = new VhdlSelectionTypeVisitor(selectionStart, selectionEnd,
				enclosingBody.getRfProject(), document, true);
		enclosingBody.getNamedElement().visitHidObject(null, typeFinder);

		variableType = typeFinder.getTypeName();
		if (variableType == null)
		{
			return false;
		}

		List<RfVariable> variables = typeFinder.getVariables();
		// Keeps the largest declaration end offset; for example, declarations ending at 120 and
		// 340 give 340, which is passed on to each proposal.
		for (RfVariable var : variables)
		{
			if (var.getDeclaration() != null && var.getDeclaration().getEndOffset() > declarationEndOffset)
			{
				declarationEndOffset = var.getDeclaration().getEndOffset();
			}
		}

		return true;
	}

	private boolean isValidSelection(IDocument document, int selectionStart2, int selectionEnd2, String partitioningId)
			throws BadLocationException, BadPartitioningException
	{
		Character firstChar = null;
		Character lastChar = null;
		// Skips whitespace, records the first and last non-blank characters, and refuses any
		// semicolon in the default partition because that would span several statements;
		// semicolons in other partitions are allowed.
		for (int i = selectionStart2; i < selectionEnd2; ++i)
		{
			char temp = document.getChar(i);
			if (Character.isWhitespace(temp))
			{
				continue;
			}
			lastChar = temp;
			if (firstChar == null)
			{
				firstChar = temp;
			}
			String content = ((IDocumentExtension3) document).getContentType(partitioningId, i, false);
			if (content.equals(IDocument.DEFAULT_CONTENT_TYPE))
			{
				if (temp == ';')
				{
					// can't cut multiple instructions
					return false;
				}
			}
		}
		// The first character must be an identifier character, '(', a quote or a line break, and
		// the last must be an identifier character, ')', a quote or a line break; for example, "+
		// b" is refused at its first character.
		if (firstChar != null && !Character.isJavaIdentifierPart(firstChar) && '(' != firstChar && '\n' != firstChar
				&& '\r' != firstChar && '\'' != firstChar && '"' != firstChar)
		{
			return false;
		}
		if (lastChar != null && !Character.isJavaIdentifierPart(lastChar) && ')' != lastChar && '\n' != lastChar
				&& '\r' != lastChar && '\'' != lastChar && '"' != lastChar)
		{
			return false;
		}
		return true;
	}

	/**
	 * Collects the occurrences of the selected text in the enclosing scope that have the same type as the selection
	 * and creates the extract proposals.
	 */
	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals()
	{
		List<DVTAbstractQuickAssistProposal> result = new ArrayList<DVTAbstractQuickAssistProposal>();

		try
		{
			regions = new ArrayList<IRegion>();

			RfDefElement scope = enclosingBody;
			// For a function prototype, the text to search is taken from its implementation's
			// definition element instead.
			if (enclosingBody.getNamedElement() instanceof RfFunction
					&& ((RfFunction) enclosingBody.getNamedElement()).isPrototype())
			{
				scope = ((RfFunction) enclosingBody.getNamedElement()).getImplementation().getDefElement();
			}
			String browseScope = document.get(scope.getStartOffset(), scope.getEndOffset() - scope.getStartOffset());

			// The scope's start offset is passed along with its text, so the returned regions can
			// be compared directly with the selection offsets below.
			List<IRegion> allRegions = DVTQuickAssistUtil.findRegions(selectedText, scope.getStartOffset(), browseScope,
					"__vhdl_partitioning", document);

			for (IRegion region : allRegions)
			{
				// The user's own selection is kept without a type check; any other match is kept
				// only if the visitor, run on that region, yields a type equal to the selection's
				// type.
				if (region.getOffset() == selectionStart && region.getLength() == selectionEnd - selectionStart)
				{
					regions.add(region);
				} else
				{
					VhdlSelectionTypeVisitor typeFinder = new VhdlSelectionTypeVisitor(region.getOffset(),
							region.getOffset() + region.getLength(), project2, document, false);
					enclosingBody.getNamedElement().visitHidObject(null, typeFinder);

					TypeName type = typeFinder.getTypeName();
					if (variableType.equals(type))
					{
						regions.add(region);
					}
				}
			}

			// The proposal with the flag set to true is added only when at least one other
			// occurrence matched, while the proposal with the flag set to false is always added.
			if (regions.size() > 1)
			{
				result.add(new QuickAssistExtractVariableProposal(variableType, enclosingBody, selectionStart,
						selectionEnd, regions, "Extract to local variable", true, file, declarationEndOffset));
			}

			result.add(new QuickAssistExtractVariableProposal(variableType, enclosingBody, selectionStart,
					selectionEnd, regions, "Extract to local variable", false, file, declarationEndOffset));
		} catch (Exception e)
		{
			// Errors are logged, and any proposals built so far are still returned.
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}
}
