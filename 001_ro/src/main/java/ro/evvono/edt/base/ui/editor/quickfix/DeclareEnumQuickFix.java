/*
 * Adds a missing enumerated constant and then inserts "$0" after the applied edit.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;

/**
 * Quick fix for declaring an enumerated constant. This new enumerated constant type will be
 * inserted between enum brackets.
 * 
 */
public class DeclareEnumQuickFix extends DeclareEnumQuickFixCommon {

	public DeclareEnumQuickFix(IMarker marker, ITextViewer editor, RfScalarTypeLayer layer) {
		super(marker, editor, layer);
	}

	@Override
	public void finishChange(IDocument document, boolean isLastQuickFix) throws Exception {
		try {
			textChange.applyToDocument(document);
			// The end of the whole applied edit is its offset plus its length.
			int enumEnd = textChange.getEdit().getOffset() + textChange.getEdit().getLength();
			if(enumEnd < 0)
				return;

			// A negative end skips this. Otherwise the literal "$0" goes directly after the
			// inserted constant.
			textChange.addEdit(new InsertEdit(enumEnd, "$0"));
		}
		catch (Exception e) {
			// Errors are logged, not rethrown, so the declaration already applied stays in place.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
}
