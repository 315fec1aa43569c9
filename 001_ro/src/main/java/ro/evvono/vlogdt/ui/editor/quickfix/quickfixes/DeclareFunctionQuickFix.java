package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Quick fix that declares a missing function or task as a snippet proposal.
 */
public class DeclareFunctionQuickFix extends DeclareFunctionQuickFixCommon implements ISnippetQuickProposal {

	public DeclareFunctionQuickFix(IMarker marker, ITextViewer editor, RfNamedElement container, boolean isTask, boolean elementInClassScope, boolean readOnly, RfProject rfProject, IProgressMonitor monitor) {
		super(marker, editor, container, isTask, elementInClassScope, readOnly, rfProject, monitor);
	}

	@Override
	protected String buildInsertText(boolean insertDescription) {
		// The indentation is keyed on the expression identifier when one was resolved, otherwise
		// on the selected-text category.
		String indentation = DVTDocumentUtils.getIndentation(identifier == null ? category : identifier, null);
		// Only the embedded case (insertDescription true) gets the extra indentation after the
		// line's own leading whitespace.
		return DVTDocumentUtils.getLineIndentation(insertOffset, textDocument) + 
				(insertDescription ? indentation : ""); 
	}

	@Override
	public void finishChange(IDocument document, boolean snippet) throws Exception {
		 
		// Any failure while linking or committing is logged and swallowed, so the caller never
		// sees an exception from this method.
		try {
			change.setDocument(sourceDocument);
			// Linked positions are built before commit because they are computed against
			// insertOffset in the not-yet-edited document.
			createLinkedPositions();
			
			change.commit();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	
 
}
