package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.core.resources.IFile;

/**
 * Where a smart copy was taken: the file and the offset in it.
 */
public class SmartCopyPlaceHolder {

	public final IFile file;
	public final int offset;

	/**
	 * Nothing is checked; a null file is kept as given.
	 */
	public SmartCopyPlaceHolder(IFile file, int offset) {
		this.file = file;
		this.offset = offset;
	}
}
