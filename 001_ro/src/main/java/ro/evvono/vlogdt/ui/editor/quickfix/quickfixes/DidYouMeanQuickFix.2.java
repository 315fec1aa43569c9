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

    public DidYouMeanQuickFix(IMarker marker, ITextViewer editor) {
        super(marker, editor);
    }

    public DidYouMeanQuickFix(IMarker marker, ITextViewer editor, String suggestion, Image image, RfFileDef fileDef, IRfNamedElement matchedFunction) {
        super(marker, editor, suggestion, image, fileDef, matchedFunction);
    }

    /**
     * Adds a "$0" tab-stop marker at the ';' ending the statement, so the cursor lands there;
     * skipped if no ';' is found. Location errors are ignored and leave the change without the
     * cursor stop.
     */
    @Override
    public void finishChange(IDocument document, boolean isTest) throws Exception {
        try {
            textChange.refreshRegions(triggerDocument);

            int lineIndex = findStatementEnd(this.document);
            if (lineIndex < 0) {
                return;
            }

            InsertEdit insertEdit = new InsertEdit(lineIndex, "$0");
            textChange.addEdit(insertEdit);
        } catch (BadLocationException e) {
            // suppress the exception
        } catch (BadPartitioningException e) {
            // suppress the exception
        }
    }
}
