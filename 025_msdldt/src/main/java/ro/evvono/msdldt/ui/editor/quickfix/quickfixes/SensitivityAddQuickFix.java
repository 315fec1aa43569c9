package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;

/**
 * Quick fix used to add in the sensitivity list of the process
 * a new element
 */
public class SensitivityAddQuickFix extends BaseAbstractQuickFix {
	private IRfDefElement fDeclaration;

	/**
	 * @param marker : the marker which will trigger the quick fix
	 * @param viewer : the viewer
	 */
	public SensitivityAddQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#getDisplayString()
	 */
	public String getDisplayString() {
		return new StringBuilder("Add signal '").append(sourcePath)
				.append("' to sensitivity list").toString();
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#prepareChange
	 * (org.eclipse.jface.text.IDocument, boolean)
	 */
	@SuppressWarnings("unused")
	public void prepareChange(IDocument document, boolean pendingChanges)
			throws Exception {
		// The process is the nearest enclosing RfBlock of the marked element; the declaration to
		// edit is looked up among its declarations.
		RfBlock process = defElement.getNamedElement()
				.getEnclosingScope(RfBlock.class);
		fDeclaration = null;
		for (IRfDefElement defElement : process.getDeclarations()) {
			// Only declarations in the same file as the marker are considered, since the offset is
			// only meaningful within that file.
			if (defElement.getDefFile() == defElement.getDefFile()) {
				// Both bounds are strict, so an offset sitting exactly on the first or last
				// character of a declaration does not match it.
				if (position.getOffset() > defElement.getStartOffset()
						&& position.getOffset() < defElement.getEndOffset()) {
					fDeclaration = defElement;
					break;
				}
			}
		}
		// With no declaration around the offset there is nothing to edit, so the quick fix is
		// aborted here instead of failing later in finishChange.
		if (fDeclaration == null) {
			throw new QuickFixException();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#finishChange(org
	 * .eclipse.jface .text.IDocument, boolean)
	 */
	public void finishChange(IDocument document, boolean pendingChanges)
			throws Exception {
		// Searches forward for ")" within the declaration span; a negative result means none was
		// found and the document is left unchanged.
		final int startOffset = MSDLQuickFixUtil.getForwardOffsetFor(document,
				")", fDeclaration.getStartOffset(), fDeclaration.getEndOffset(),
				false);
		if (startOffset < 0) {
			return;
		}
		// Inserts one character before the found offset, placing ", name" just ahead of the
		// closing parenthesis.
		document.replace(startOffset - 1, 0, new StringBuilder(", ")
				.append(sourcePath).toString());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#getAffectedFiles()
	 */
	public IFile[] getAffectedFiles() throws Exception {
		// The edited file is the one holding the declaration, not necessarily the marker's file.
		final IResource elementResource = fDeclaration.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			final List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			// Returns null instead of an empty array when the resource is not a file.
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}

}
