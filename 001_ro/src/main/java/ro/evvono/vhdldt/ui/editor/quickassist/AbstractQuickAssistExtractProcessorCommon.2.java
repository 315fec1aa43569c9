/*
 * Decides whether an extract quick assist applies to the current text selection.
 * checkPreconditions takes the selection from the subclass's getSelection and records its text and
 * start and end offsets. It then requires both ends to lie in the same reflection scope and inside
 * an enclosing function, process or type body. checkContext uses those recorded fields to reject
 * blank selections, selections that split an identifier, and selections whose ends sit badly in
 * the document partitions or conflict with the enclosing scope. Because checkContext reads fields
 * that checkPreconditions sets, it relies on checkPreconditions having run first.
 */
package ro.evvono.vhdldt.ui.editor.quickassist;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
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

/**
 * Common checks for the quick assists that extract the selected text.
 */
public abstract class AbstractQuickAssistExtractProcessorCommon extends VhdlAbstractQuickAssistProcessor
{
	/**
	 * Reflection scopes found at the selection's start and end offsets; whenever
	 * checkPreconditions returns true, the two are the same object.
	 */
	protected RfDefElement startScope;
	protected RfDefElement endScope;
	/**
	 * Nearest enclosing function, process or type body around the selection start, used by the
	 * conflict check in checkContext.
	 */
	protected RfDefElement enclosingScope;

	protected String selectedText;
	/**
	 * selectionEnd is exclusive (offset plus length), so a 5-character selection at offset 10
	 * gives a start of 10 and an end of 15.
	 */
	protected int selectionStart;
	protected int selectionEnd;

	protected AbstractQuickAssistExtractProcessorCommon(ITextViewer viewer)
	{
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions()
	{
		if (!super.checkPreconditions())
		{
			return false;
		}

		// The selection is built anew by the subclass on each call, so it is read once here and
		// its values are cached in the fields.
		ISelection selection = getSelection();
		if (selection.isEmpty())
		{
			return false;
		}
		if (!(selection instanceof ITextSelection))
		{
			return false;
		}

		ITextSelection selection1 = (ITextSelection) selection;

		selectedText = selection1.getText();
		selectionStart = selection1.getOffset();
		selectionEnd = selection1.getOffset() + selection1.getLength();

		// The comparison is by reference, so a selection that crosses into a nested or sibling
		// scope resolves to two different objects and is refused.
		startScope = (RfDefElement) RfUtils.getRfScope(editor, document, selectionStart);
		endScope = (RfDefElement) RfUtils.getRfScope(editor, document, selectionEnd);
		if (startScope != endScope)
		{
			return false;
		}

		// Only these three element kinds count as an enclosing place for the extraction, and the
		// search starts from the selection start.
		Set<Class> enclosingScopeTypes = new HashSet<Class>();
		enclosingScopeTypes.add(RfFunction.class);
		enclosingScopeTypes.add(RfProcess.class);
		enclosingScopeTypes.add(RfTypeBody.class);
		enclosingScope = VhdlQuickFixUtil.getInstance().findEnclosingScope(selectionStart, editor, enclosingScopeTypes);
		if (enclosingScope == null)
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean checkContext()
	{
		try
		{
			if (selectedText.trim().isEmpty())
			{
				return false;
			}
			// The character just before or just after the selection must not be an identifier
			// character; for example, selecting "ab" out of "abc" is refused because it would cut
			// a name in half.
			if (selectionStart > 0 && Character.isJavaIdentifierPart(document.get(selectionStart - 1, 1).charAt(0)))
			{
				return false;
			}
			if (selectionEnd < document.getLength() - 1
					&& Character.isJavaIdentifierPart(document.get(selectionEnd, 1).charAt(0)))
			{
				return false;
			}

			// An end in a non-default partition is refused when the neighbouring offsets are also
			// non-default, meaning the end lies inside that partition rather than at its edge.
			String contentTypeSelectionStart = ((IDocumentExtension3) document).getContentType(
					"__vhdl_partitioning", selectionStart, false);
			String contentTypeSelectionEnd = ((IDocumentExtension3) document).getContentType(
					"__vhdl_partitioning", selectionEnd, false);
			if (!contentTypeSelectionStart.equals(IDocument.DEFAULT_CONTENT_TYPE)
					&& selectionStart > 0
					&& !((IDocumentExtension3) document).getContentType("__vhdl_partitioning",
							selectionStart - 1, false).equals(IDocument.DEFAULT_CONTENT_TYPE))
			{
				return false;
			}
			if (!contentTypeSelectionEnd.equals(IDocument.DEFAULT_CONTENT_TYPE)
					&& selectionEnd < document.getLength() - 1
					&& !((IDocumentExtension3) document).getContentType("__vhdl_partitioning",
							selectionEnd - 1, false).equals(IDocument.DEFAULT_CONTENT_TYPE)
					&& !((IDocumentExtension3) document).getContentType("__vhdl_partitioning",
							selectionEnd + 1, false).equals(IDocument.DEFAULT_CONTENT_TYPE))
			{
				return false;
			}

			// Besides the per-end checks, both ends must fall in one partition.
			if (!DVTDocumentUtils.areOffsetsInSamePartition(document, selectionStart, selectionEnd,
					"__vhdl_partitioning"))
			{
				return false;
			}

			if (DVTQuickAssistUtil.hasConflictingHid(enclosingScope, selectionStart, selectionEnd))
			{
				return false;
			}

			return true;

		} catch (Exception e)
		{
			// Any exception here is logged, and the assist is treated as not applicable.
			DVTLogger.INSTANCE.logError(e);

		}
		return false;
	}

	protected abstract ISelection getSelection();
}
