/*
 * Decides whether a parameter-list hint stays valid as the caret moves. The offset must not come
 * before the context information's position, must lie at or after the start of the line holding
 * contextPosition, and must not pass that position plus its length. A missing context information,
 * a missing document or any exception makes the hint invalid.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.contentasisst.DVTParameterListValidator;

public class EParameterListValidator extends DVTParameterListValidator {

    @Override
    public boolean isContextInformationValid(int offset) {

        if (contextInformation == null)
            return false;

        try {

            if (offset < contextInformation.getContextInformationPosition())
                return false;

            IDocument document = getDocument();
            if (document == null)
                return false;
            IRegion lineInfo = document.getLineInformationOfOffset(contextPosition);

            // end of the context information
            int lineEndInfo = contextInformation.getContextInformationPosition() + contextInformation.getLength();

            // With a position of 40 and a length of 15, any offset beyond 55 makes the hint
            // invalid.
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
