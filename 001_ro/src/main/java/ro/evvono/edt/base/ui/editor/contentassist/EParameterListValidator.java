package ro.evvono.edt.base.ui.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.contentasisst.DVTParameterListValidator;

public class EParameterListValidator extends DVTParameterListValidator {

    @Override
    public boolean isContextInformationValid(int offset) {

        // Without installed context information nothing can be valid.
        if (cii == null)
            return false;

        try {

            if (offset < cii.getContextInformationPosition())
                return false;

            IDocument document = getDocument();
            if (document == null)
                return false;
            // The valid range starts at the line where the information was installed and ends at
            // its position plus its length; any offset outside closes the popup.
            IRegion lineInfo = document.getLineInformationOfOffset(installOffset);

            // end of the context information
            int lineEndInfo = cii.getContextInformationPosition() + cii.getLength();

            if ((offset < lineInfo.getOffset()) || (offset > lineEndInfo)) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            return false;
        }
    }
}
