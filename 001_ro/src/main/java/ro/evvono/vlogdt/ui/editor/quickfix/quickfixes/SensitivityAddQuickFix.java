/*
 * Concrete sensitivity-list fix; when the edited document is the one that triggered the fix, it
 * adds an InsertEdit of "$0" at the marker position.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.InsertEdit;

public class SensitivityAddQuickFix extends SensitivityAddQuickFixCommon {
	
	public SensitivityAddQuickFix(IMarker m, ITextViewer textViewer) {
		super(m, textViewer);
	}
	
	@Override
	public void finishChange(IDocument doc, boolean forcePrepare) throws Exception {
		// Identity comparison: the edit is added only for that same document object.
		if (document == triggerDocument) {
			textChange.addEdit(new InsertEdit(position.getOffset(), "$0"));
		}
	}
}
