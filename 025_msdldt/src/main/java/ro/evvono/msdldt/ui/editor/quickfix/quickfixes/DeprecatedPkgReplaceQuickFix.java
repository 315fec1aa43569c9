/*
 * Offers a quick fix that overwrites the marked deprecated package name with a numeric_std name,
 * cased to match the first character of the name being replaced. getDisplayString and finishChange
 * both call getReplacementPackageName, so the label and the edit agree. prepareChange does
 * nothing, and finishChange edits the document it is given directly, at the marker's position.
 * getAffectedFiles reports the single file behind the inherited definition element, or null when
 * that resource is not a file.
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

public class DeprecatedPkgReplaceQuickFix extends BaseAbstractQuickFix {

	public DeprecatedPkgReplaceQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Replace deprecated package '").append(sourcePath).append("' with '")
				.append(getReplacementPackageName()).append("'").toString();
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
	}

	public String getReplacementPackageName() {

		// With no first character to inspect, no case can be chosen, so null is returned.
		if (sourcePath == null || sourcePath.length() == 0) {
			return null;
		}

		// Only the first character decides the case: 'Foo' yields NUMERIC_STD and 'foo' yields
		// numeric_std.
		if (Character.isUpperCase(sourcePath.charAt(0))) {
			return "NUMERIC_STD";
		} else {
			return "numeric_std";
		}
	}

	public void finishChange(IDocument document, boolean editorChanged) throws Exception {

		String replacementPackageName = getReplacementPackageName();

		// Overwrites exactly the marker's range, so the old name is replaced whatever its length.
		document.replace(position.getOffset(), position.getLength(), replacementPackageName);
	}

	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		// no precomputation is necessary
	}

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
