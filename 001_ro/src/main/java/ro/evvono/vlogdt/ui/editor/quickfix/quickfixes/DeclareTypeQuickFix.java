/*
 * Supplies a marker quick fix labelled with the inherited sourcePath and shown with the
 * outline-type icon; its change hooks do nothing and it reports no affected files.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Implements the "declare type" quick fix.
 */
public class DeclareTypeQuickFix extends BaseAbstractQuickFix {

	/**
	 * Passes the marker and viewer unchanged to the base class.
	 */
	public DeclareTypeQuickFix(IMarker marker, ITextViewer editor) {
		super(marker, editor);
	}

	@Override
	public String getDisplayString() {
		return "Declare type '" + sourcePath + "'";
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	public void finishChange(IDocument document, boolean editorChanged) {
		return;
	}

	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		return;
	}

	/**
	 * Returns null rather than an empty array, so callers receive no file list.
	 */
	public IFile[] getAffectedFiles() throws Exception {
		return null;
	}
}
