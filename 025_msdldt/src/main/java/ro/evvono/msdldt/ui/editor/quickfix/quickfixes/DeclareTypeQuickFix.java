/*
 * Offers a "Declare type '<name>'" proposal with the type icon. Its prepareChange and finishChange
 * leave the document untouched, and getAffectedFiles returns null, so the proposal supplies only
 * its label and image.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class DeclareTypeQuickFix extends BaseAbstractQuickFix {

	public DeclareTypeQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Declare type '").append(sourcePath).append("'").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) {

	}

	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {

		return null;
	}

}
