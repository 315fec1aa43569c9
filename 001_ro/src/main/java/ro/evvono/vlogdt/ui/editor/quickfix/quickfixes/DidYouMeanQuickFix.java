package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

public class DidYouMeanQuickFix extends DidYouMeanQuickFixCommon {

	public DidYouMeanQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}
	public DidYouMeanQuickFix(IMarker marker, ITextViewer textViewer, 
			String description, Image image, RfFileDef rfFile, IRfNamedElement namedElement) {
		super(marker, textViewer, description, image, rfFile, namedElement);
	}

	@Override
	public void applyEdit(IDocument document, boolean snippet) throws Exception {
		
		try {
			// Exceptions are ignored, and a negative offset leaves the change without the extra
			// edit.
			change.setDocument(sourceDocument);
			 
			final int closePos = findInsertOffset(textDocument);
			if (closePos < 0) {
				return;
			}
					
			// "$0" marks where the cursor ends after the snippet is applied.
			InsertEdit closeEdit = new InsertEdit(closePos, "$0");
			change.addEdit(closeEdit);
			
		} catch (BadLocationException e) {
		} catch (BadPartitioningException e) {
		}
	}

	
	
}
