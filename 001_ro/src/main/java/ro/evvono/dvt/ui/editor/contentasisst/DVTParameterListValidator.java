/*
 * Parameter list validator that is given its document explicitly: installWithDocument records it
 * and then runs the shared install, and getDocument returns it.
 */
package ro.evvono.dvt.ui.editor.contentasisst;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;

public abstract class DVTParameterListValidator extends DVTParameterListValidatorCommon {
	
	protected IDocument document;
	
	public void installWithDocument(IContextInformation info, ITextViewer viewer, int offset, IDocument docu) {
		// Set before install runs, so the document is already in place during installation.
		this.document = docu;
		
		install(info, viewer, offset);
	}
	
	@Override
	protected IDocument getDocument() {
		return document;
	}
	
}
