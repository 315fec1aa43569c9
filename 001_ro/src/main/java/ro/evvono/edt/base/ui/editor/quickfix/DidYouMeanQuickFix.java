/*
 * Variant of the did-you-mean fix that applies the replacement to the editor document and then
 * appends a $0 marker edit after the marker's span.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.RfModule;

public class DidYouMeanQuickFix extends DidYouMeanQuickFixCommon{
    
    public DidYouMeanQuickFix(IMarker marker, ITextViewer sourceViewer, String replString, Image image, RfModule module)
    {
        super(marker,sourceViewer,replString,image,module);
    }
    

    @Override
    public void finishChange(IDocument document, boolean apply) throws Exception
    {
        try
        {
            textChange.applyToDocument(document);
            // End of the original span; a negative end skips the marker, and the InsertEdit joins
            // the change only after applyToDocument has run. Errors are logged, not rethrown.
            int internalEnd = position.getOffset() + position.getLength();
            if (internalEnd < 0)
                return;
            // insert the $0 marker after the replaced identifier
                textChange.addChildEdit(new InsertEdit(internalEnd, "$0"));

        } catch (Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
