package ro.evvono.dvt.ui.compare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The side of a compare editor that is a workspace file: it can be edited unless the file is
 * read-only, and saving the side writes the file.
 */
public class FileCompareInputPart implements ICompareInputPart, IEditableContent {

	private final IFile fFile;

	public FileCompareInputPart(IFile file) {
		fFile = file;
	}

	@Override
	public String getName() {
		return fFile.getName();
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getType() {
		String extension = fFile.getFileExtension();
		// The type picks the viewer; a file without an extension gets UNKNOWN_TYPE.
		return extension != null ? extension : ITypedElement.UNKNOWN_TYPE;
	}

	@Override
	public InputStream getContents() throws CoreException {
		return fFile.getContents();
	}

	@Override
	public boolean isEditable() {
		return !fFile.isReadOnly();
	}

	@Override
	public void setContent(byte[] newContent) {
		try {
			// force writes even when the file is out of sync with the disk; keepHistory keeps the
			// old content in local history.
			fFile.setContents(new ByteArrayInputStream(newContent), true, true, null);
		} catch (CoreException e) {
			// A failed write is only logged; the compare editor is not told.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public ITypedElement replace(ITypedElement dest, ITypedElement src) {
		// Returns dest unchanged; edits reach the file only through setContent.
		return dest;
	}
}
