/*
 * Base for quick assists that extract a selected range of VHDL text. checkPreconditions records
 * the selection taken from the subclass's getSelection, its scopes and its enclosing function,
 * process or type body. checkContext reads those fields, so it must run after checkPreconditions
 * has succeeded. It then rejects selections that cut through identifiers, cross partitions or
 * overlap a conflicting element.
 */
package ro.evvono.vhdldt.ui.editor.quickassist;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;

public abstract class AbstractQuickAssistExtractProcessorCommon extends VhdlAbstractQuickAssistProcessor{

	/**
	 * Scope at selectionStart; compared by identity with endScope.
	 */
	protected RfDefElement startScope;
	protected RfDefElement endScope;
	/**
	 * Found at selectionStart only; checkContext passes it on when it checks for conflicts.
	 */
	protected RfDefElement enclosingBody; //function, process or type body
	protected String selectedText;
	protected int selectionStart;
	/**
	 * Exclusive end offset: a selection at offset 10 with length 5 gives 15.
	 */
	protected int selectionEnd;
	
	protected AbstractQuickAssistExtractProcessorCommon(ITextViewer sourceViewer) {
		super(sourceViewer);
	}
	
	
	@Override
	protected boolean checkPreconditions() {
		
		if (!super.checkPreconditions())
		{
			return false;
		}
		
		ISelection selection = getSelection();
		
		// An empty selection or one that is not a text selection fails before any field is set.
		if (selection.isEmpty())
		{
			return false;
		}
		
		if (!(selection instanceof ITextSelection))
		{
			return false;
		}
		
		ITextSelection sel = (ITextSelection) selection;
		
		selectedText = sel.getText();
		selectionStart = sel.getOffset();
		selectionEnd = sel.getOffset() + sel.getLength();
		
		//check if selection start and end are inside the same scope
		startScope = (RfDefElement) RfUtils.getRfScope(editor, document, selectionStart);
		endScope = (RfDefElement) RfUtils.getRfScope(editor, document, selectionEnd);
		
		// Comparing by reference means the two offsets must resolve to the very same scope object.
		if (startScope != endScope)
		{
			return false;
		}
		
		//verify if selection is contained in a multiline def structures
		Set<Class<?>> kinds = new HashSet<>();
		kinds.add(RfFunction.class);
		kinds.add(RfProcess.class);
		kinds.add(RfTypeBody.class);

		// A null result means the selection is not inside a function, process or type body, so the
		// assist is not offered.
		enclosingBody = VhdlQuickFixUtil.getInstance().findDeclarationAt(selectionStart, editor, kinds);
		
		if (enclosingBody == null)
		{
			return false;
		}
		
		return true;
	}

	abstract protected ISelection getSelection();
	
	
	@Override
	public boolean checkContext()
	{

		try
		{
			
			// Text made only of whitespace is never extracted.
			if (selectedText.trim().isEmpty())
			{
				return false;
			}
			
			//to simplify a lot of stuff, I consider a selection valid if:
			//- it is at partition boundaries
			//- if the preceding or following char is not a part of a java identifier
			//- it does not contain a comment inside
			
			if (selectionStart > 0 && Character.isJavaIdentifierPart(document.get(selectionStart - 1, 1).charAt(0)))
			{
				// Reached when the character just before the selection is an identifier character,
				// for example selecting "unt" out of "count".
				return false;
			}
			// The end check only runs when selectionEnd is below length minus one, so a selection
			// that ends at the last character is not checked here.
			if (selectionEnd < document.getLength() - 1 && Character.isJavaIdentifierPart(document.get(selectionEnd, 1).charAt(0)))
			{
				return false;
			}
			
	
			// Partition types at both ends are taken from the VHDL partitioning, where the default
			// content type stands for code outside comments and strings.
			String startContentTypeStart = ((IDocumentExtension3)document).getContentType("__vhdl_partitioning", selectionStart, false);
			String startContentTypeEnd = ((IDocumentExtension3)document).getContentType("__vhdl_partitioning", selectionEnd, false);
			
			// The start passes if its own offset or the one before it is in the default partition,
			// or if it is at offset zero.
			if (   !startContentTypeStart.equals("__dftl_partition_content_type")
					   && selectionStart > 0 && !((IDocumentExtension3)document).getContentType("__vhdl_partitioning", selectionStart-1, false).equals("__dftl_partition_content_type")
				  )
			{
				return false;
			}
			
			// The end passes if the offset at the end, just before it or just after it is in the
			// default partition, or if it lies at or past length minus one.
			if (   !startContentTypeEnd.equals("__dftl_partition_content_type") 
					   && selectionEnd < document.getLength() -1 && !((IDocumentExtension3)document).getContentType("__vhdl_partitioning", selectionEnd - 1, false).equals("__dftl_partition_content_type")
					   && !((IDocumentExtension3)document).getContentType("__vhdl_partitioning", selectionEnd + 1, false).equals("__dftl_partition_content_type")
				  )
			{
				return false;
			}
	
			// Both ends must also fall in one partition.
			if (!DVTDocumentUtils.areOffsetsInSamePartition(document, selectionStart, selectionEnd, "__vhdl_partitioning"))
			{
				return false;
			}
				
			// The final test asks DVTQuickAssistUtil whether the range overlaps something in the
			// enclosing body that would block the extraction.
			if (DVTQuickAssistUtil.hasConflictingHid(enclosingBody, selectionStart, selectionEnd))
			{
				return false;
			}
			
			return true;

		} catch (Exception e)
		{
			// Any exception, such as a bad document offset, is logged and the context is treated
			// as invalid.
			DVTLogger.INSTANCE.logError(e);
		}
		return false;

	}
}
