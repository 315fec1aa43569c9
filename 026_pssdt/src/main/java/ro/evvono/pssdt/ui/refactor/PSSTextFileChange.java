package ro.evvono.pssdt.ui.refactor;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * A {@link DVTTextFileChange} for PSS files.
 */
public class PSSTextFileChange extends DVTTextFileChange {

	/**
	 * The rename delegate passes the file's own name as the name of the change.
	 */
	public PSSTextFileChange(String name, IFile file) {
		super(name, file);
	}
}
