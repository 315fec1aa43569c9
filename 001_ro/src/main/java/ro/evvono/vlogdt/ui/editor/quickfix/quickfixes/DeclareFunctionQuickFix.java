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
		// The indentation unit is taken from the editor when one was resolved, otherwise from the
		// source editor.
		String indentation = DVTDocumentUtils.getIndentUnit(editor == null ? sourceEditor : editor, null);
		// Only the embedded case (insertDescription true) gets the extra indentation after the
		// line's own leading whitespace.
		return DVTDocumentUtils.getLineIndent(insertOffset, document) + 
				(insertDescription ? indentation : ""); 
	}

	@Override
	public void finishChange(IDocument document, boolean snippet) throws Exception {
		 
		// Any failure while linking or committing is logged and swallowed, so the caller never
		// sees an exception from this method.
		try {
			textChange.refreshRegions(triggerDocument);
			// Linked positions are built before the tab stops are written because they are computed against
			// insertOffset in the not-yet-edited document.
			createLinkedPositions();
			
			textChange.rewriteWithTabStops();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	
 
}
