/*
 * Proposes a replacement name for an unresolved reference. After the base change is built,
 * finishChange refreshes the change's regions against the trigger document and adds the text "$0"
 * at the end of the statement.
 */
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

/**
 * Proposes a replacement name
 */
public class DidYouMeanQuickFix extends DidYouMeanQuickFixCommon {

	public DidYouMeanQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}
	public DidYouMeanQuickFix(IMarker marker, ITextViewer textViewer, 
			String description, Image image, RfFileDef rfFile, IRfNamedElement namedElement) {
		super(marker, textViewer, description, image, rfFile, namedElement);
	}

	@Override
	public void finishChange(IDocument document, boolean isTest) throws Exception {
		
		try {
			textChange.refreshRegions(triggerDocument);
			 
			final int closePos = findStatementEnd(this.document);
			// When no statement end is found, nothing is added; location and partitioning errors
			// are ignored, so the proposal still applies without the marker.
			if (closePos < 0) {
				return;
			}
					
			InsertEdit closeEdit = new InsertEdit(closePos, "$0");
			textChange.addEdit(closeEdit);
			
		} catch (BadLocationException e) {
		} catch (BadPartitioningException e) {
		}
	}

	
	
}
