/*
 * Offers a quick fix that overwrites the marked text in the current document with one of two fixed
 * package names, picked by the case of the first character of sourcePath. prepareChange does
 * nothing, finishChange replaces the range of position directly, and getAffectedFiles reports the
 * file of defElement.
 */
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

public class DeprecatedPkgReplaceQuickFix extends BaseAbstractQuickFix {

	public DeprecatedPkgReplaceQuickFix(IMarker marker,
			ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder().append("Replace deprecated package '").append(sourcePath).append("' with '")
				.append(getReplacementPackageName()).append("'").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
	}
	
	public String getReplacementPackageName() {
		// A null or empty sourcePath yields null, which getDisplayString then appends as the text
		// 'null'.
		if (sourcePath == null || sourcePath.length() == 0) {
			return null;
		}
		// Only an upper-case first letter counts: sourcePath 'ABC' gives the upper-case name,
		// while 'abc' or '1x' gives the lower-case one.
		if (Character.isUpperCase(sourcePath.charAt(0))) {
			return "NUMERIC_STD";
		} else {
			return "numeric_std";
		}
	}

	@Override
	public void finishChange(IDocument document, boolean updateDocument) throws Exception {
		String replacementPackageName = getReplacementPackageName();
		document.replace(position.getOffset(), position.getLength(), replacementPackageName);
	}

	@Override
	public void prepareChange(IDocument document, boolean updateDocument) throws Exception {
		// no need, it's in the same file.
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource elementResource = defElement.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[] {});
		}
		return null;
	} 

}
