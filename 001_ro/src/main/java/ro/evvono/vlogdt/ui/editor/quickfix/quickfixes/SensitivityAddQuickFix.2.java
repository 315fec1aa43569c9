/*
 * Relies on the shared sensitivity-list insertion and only adds one more edit: a "$0" insert at
 * the marker position, and only when the document being edited is the one that triggered the fix.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.InsertEdit;

public class SensitivityAddQuickFix extends SensitivityAddQuickFixCommon {

	public SensitivityAddQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyChange(IDocument document, boolean oneResult) throws Exception {
		if (this.document == triggerDocument) {
			// place cursor after elements
			textChange.addEdit(new InsertEdit(position.getOffset(), "$0"));
		}
	}

}
