package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.ui.editor.quickfix.util.PSSQuickFixUtil;

/**
 * Quick fix that deletes a deprecated "use" package statement.
 */
public class DeprecatedPkgRemoveQuickFix extends BaseAbstractQuickFix {

	public DeprecatedPkgRemoveQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Remove deprecated package '").append(sourcePath).append("'").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		// backward search for the 'use' keyword

		int useOffset =
				PSSQuickFixUtil.getBackwardOffsetFor(document, "use", Math.max(0, position.getOffset() - 200), position.getOffset(), true, true);
		if (useOffset < 0)
			return; // nothing to remove

		// forward search for ';'
		int firstNonSpaceOffset = position.getOffset();
		// The ";" must lie within 1000 characters of "use"; a longer statement is left alone.
		int maxOffsetLimit = useOffset + 1000; // heuristic
		// The ";" is searched from the marker, not from "use", so the package name between them is
		// never mistaken for the end.
		int semicolonOffset =
				PSSQuickFixUtil.getForwardOffsetFor(document, ";", firstNonSpaceOffset, maxOffsetLimit, true);
		
		if (semicolonOffset < 0)
			return; // nothing to remove

		// delete from useOffset to semicolon
		document.replace(useOffset, semicolonOffset - useOffset, ""); //$NON-NLS-1$
	}

	/**
	 * Nothing to prepare; finishChange works only from the current document text.
	 */
	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource elementResource = defElement.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}
}
