package ro.evvono.vlogdt.linter.ui;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Single-instance validator for the waiver file before it is written.
 */
public enum WaiverFileValidator {

	INSTANCE;

	/**
	 * Asks editor to perform validate action on the waivers file.
	 *
	 * This ensures that the waiver file can be edited (writeable)
	 * @param project - the selected project
	 * @param waiverFile - the waiver file
	 * @return - true if no errors encountered
	 */
	public boolean validate(IProject project, String waiverFile) {
		try {
			if (waiverFile == null) {
				return false;
			}
			File file = new File(waiverFile);
			if (!file.exists()) {
				// A file that does not exist yet, or lies outside the project, needs no edit
				// validation and is reported as usable.
				return true;
			}
			IFile iFile = DVTFileUtils.getInstance().getFile(project, file.getAbsolutePath());
			if (iFile == null) {
				return true;
			}
			// A CoreException from the edit check is the only way validation fails besides a null
			// path.
			DVTFileModificationValidator.validateFiles(new NullProgressMonitor(), new IFile[] { iFile });
			return true;
		} catch (CoreException ex) {
			return false;
		}
	}

}
