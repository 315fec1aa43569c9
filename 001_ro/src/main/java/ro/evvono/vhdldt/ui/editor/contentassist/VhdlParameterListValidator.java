/*
 * Keeps the argument tooltip valid only while the caret stays between the start of the line
 * holding contextPosition and the end of the recorded argument range. A missing context or
 * document, a position before the range start, or any exception makes it invalid.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.contentasisst.DVTParameterListValidator;

public class VhdlParameterListValidator extends DVTParameterListValidator {
	
	@Override
	public boolean isContextInformationValid(int position) {
		
		if (contextInformation == null)
			return false;

		try {
			if (position < contextInformation.getContextInformationPosition())
				return false;

			IDocument document = getDocument();

			if (document == null)
				return false;

			IRegion lineInfo = document.getLineInformationOfOffset(contextPosition);

			int end = contextInformation.getContextInformationPosition() + contextInformation.getLength();

			if (position < lineInfo.getOffset() || position > end)
				return false;

			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
