package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Objective : <br/>
 * Quick fix proposal for declaring an unknown type <br/>
 * 
 */

public class DeclareTypeQuickFix extends BaseAbstractQuickFix {

	/**
	 * constructor
	 * 
	 * @param marker
	 *            the marker
	 * @param viewer
	 *            the text viewer
	 */
	public DeclareTypeQuickFix(final IMarker marker, final ITextViewer viewer) {
		// This type is a placeholder proposal; apply and change creation do nothing.
		super(marker, viewer);
	}

	public String getDisplayString() {
		return new StringBuilder("Declare type '").append(sourcePath)
				.append("'").toString();
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	/**
	 * this quickfix is not yet implemented
	 */
	@Override
	public void finishChange(final IDocument document,
			final boolean editorChanged) {
	}

	@Override
	public void prepareChange(IDocument document,
			boolean editorChanged) throws Exception {
	}

	public IFile[] getAffectedFiles() throws Exception {
		// No file is ever changed, so no affected files are reported.
		return null;
	}

}
