package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.contentasisst.DVTParameterListValidator;

/**
 * Vlog specific context information validator.<br>
 * Significant features:
 * <ul><li>defines its own {@link #isContextInformationValid(int)} method.</li></ul>
 */
@SuppressWarnings("restriction")
public class VlogParameterListValidator extends DVTParameterListValidator {
    
    @Override
    public boolean isContextInformationValid(int position) {
        // valid from the start of the context line up to the end of the context information
        if (contextInformation == null) {
            return false;
        }
        
        try {
            if (position < contextInformation.getContextInformationPosition()) {
                return false;
            }
            
            IDocument document = getDocument();
            if (document == null) {
                return false;
            }

            // The allowed range runs from the start of the line holding contextPosition up to the
            // end of the information.
            IRegion line = document.getLineInformationOfOffset(contextPosition);
            int hideContextOffset = contextInformation.getContextInformationPosition() + contextInformation.getLength();
            if (position < line.getOffset() || position > hideContextOffset) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
	}
}
