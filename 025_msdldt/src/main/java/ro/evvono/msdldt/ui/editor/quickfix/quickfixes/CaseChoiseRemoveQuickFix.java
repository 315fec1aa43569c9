/*
 * Offers "Remove case choice '<name>'" with the block icon. finishChange looks up the line
 * information at the marker position and the element's definition file but keeps neither result,
 * so the document text stays unchanged, and prepareChange does nothing. The affected file comes
 * from the definition element. That element must be an RfDefElement, or the cast throws
 * ClassCastException.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.RfDefElement;

public class CaseChoiseRemoveQuickFix extends BaseAbstractQuickFix {

	public CaseChoiseRemoveQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Remove case choice '").append(sourcePath).append("'").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_BLOCK);
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		document.getLineInformationOfOffset(position.getOffset());
		((RfDefElement) defElement).getDefFile();
	}

	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// The file is that of the definition element this quick fix was created for.
		IResource elementResource = ((RfDefElement) defElement).getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			// Wraps the file in a one-element array; a missing resource or one that is not a file
			// gives null.
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}

}
