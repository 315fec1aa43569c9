/*
 * Turns tool-reported file paths into workspace files, opens editors at a given line, and
 * recognises PSS source files by extension. A lazily created singleton serves the callers.
 * getResource resolves a relative path against the project location only when the PSS model knows
 * the project. openEditor resolves a relative path against the supplied working directory instead.
 */
package ro.evvono.pssdt.externaltools;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.externaltools.IExternalToolsDelegate;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.pssdt.model.IPSSProject;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.PSSProject;
import ro.evvono.pssdt.utils.PSSFileUtils;

public class PSSExternalToolsDelegate implements IExternalToolsDelegate {

	// singleton
	private static volatile PSSExternalToolsDelegate fInstance;

	private PSSExternalToolsDelegate() {
	}

	private static final Object fSyncInstance = new Object();

	/**
	 * Double-checked locking: the volatile field lets the unlocked first test see a fully built
	 * instance, and the second test under the lock stops two racing threads from each creating
	 * one.
	 */
	public static PSSExternalToolsDelegate getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new PSSExternalToolsDelegate();
				}
			}
		}
		return fInstance;
	}

	@Override
	public IFile getResource(IProject currentProject, String path) {
		String customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
		Path resourcePath = new Path(customPath);

		if (resourcePath.isAbsolute()) {
			// It's an absolute path
			File f = new File(customPath);
			IFile resource = PSSFileUtils.getInstance().getFile(currentProject, f.getAbsolutePath());
			if (resource == null) {
				return null;
			}
			return resource;
		} else { // It's a relative path

			// The project's model entry only decides whether the project-relative lookup applies;
			// its contents are not read here.
			IPSSProject iPSSProject = PSSModelManager.getInstance().getPSSModel().getPSSProject(currentProject);
			PSSProject pssProject = null;

			if (iPSSProject != null) {
				pssProject = (PSSProject) iPSSProject;
			}

			if (pssProject != null) {
				// A relative path is resolved against the project location.
				File f = new File(currentProject.getLocation().toFile(), customPath);
				IFile resource = PSSFileUtils.getInstance().getFile(currentProject, f.getAbsolutePath());
				if (resource == null) {
					return null;
				}
				return resource;
			}
			// The project has no PSS model entry, so the normalised relative path goes to
			// PSSFileUtils as it is, with no project location prepended.
			customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
			IFile resource = PSSFileUtils.getInstance().getFile(currentProject, customPath);
			if (resource == null) {
				return null;
			}
			return resource;
		}
	}

	@Override
	public String getBuilderKind() {
		return "ro.evvono.dvt.pssdtKind";
	}

	@Override
	public void openEditor(IProject currentProject, String workingDirectory, String path, int line) {
		// Relative paths are made absolute against workingDirectory; for example "a.pss" with
		// working directory "/w" becomes "/w/a.pss" before normalisation.
		if (!Path.fromOSString(path).isAbsolute()) {
			path = Path.fromOSString(workingDirectory).append(path).toOSString();
		}

		path = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
		PSSFileUtils.getInstance().openFile(currentProject, path, line, null);
	}

	@Override
	public boolean hasRelevantContentType(String fileName) {
		if (fileName == null) {
			return false;
		}

		String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.pssdt.PSSSource",
				false);

		if (DVTFileUtils.getInstance().endsWithAnyExtension(fileExtensions, fileName)) {
			return true;
		}
		return false;
	}
}
