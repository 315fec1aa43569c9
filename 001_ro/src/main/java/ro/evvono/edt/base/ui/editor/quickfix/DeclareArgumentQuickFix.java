/*
 * Declares a missing argument in a subprogram and lets the user edit its type in linked mode once
 * the edit is applied.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.RfDefElement;

/**
 * Quick fix for declaring an argument. This declares an argument in a subprogram.
 * 
 */
public class DeclareArgumentQuickFix extends DeclareArgumentQuickFixCommon {
	
	public DeclareArgumentQuickFix(IMarker marker, ITextViewer editor, RfDefElement defElement) {
		super(marker, editor, defElement);
	}
	
	@Override
	public void finishChange(IDocument document, boolean isLastQuickFix) throws Exception {
		try {
			// The order matters: the edit must be in the document before linked mode can map the
			// type region recorded by createEdit, and placeholders are assigned last. Failures are
			// logged and never thrown.
			textChange.applyToDocument(document);
			enterLinkedMode();
			textChange.assignPlaceholders();
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
