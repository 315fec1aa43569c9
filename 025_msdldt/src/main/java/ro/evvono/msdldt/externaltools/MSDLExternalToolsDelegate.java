/*
 * Singleton that lets the shared external-tools layer map file names from tool output to workspace
 * files, open editors at reported lines and tell whether a file name is an MSDL source.
 * getInstance creates the one instance lazily with double-checked locking. getResource tries an
 * absolute path first, then the project location when an MSDL project exists, then the converted
 * name as given.
 */
package ro.evvono.msdldt.externaltools;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.externaltools.IExternalToolsDelegate;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.MSDLProject;
import ro.evvono.msdldt.utils.MSDLFileUtils;

public class MSDLExternalToolsDelegate implements IExternalToolsDelegate {

	/**
	 * volatile lets the unsynchronized first check in getInstance see only a fully constructed
	 * instance.
	 */
	private static volatile MSDLExternalToolsDelegate fInstance = null;

	private MSDLExternalToolsDelegate() {
		// singleton
	}

	private final static Object fSyncInstance = new Object();

	public static MSDLExternalToolsDelegate getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new MSDLExternalToolsDelegate();
				}
			}
		}
		return fInstance;
	}

	@Override
	public IFile getResource(IProject project, String fileName) {
		String verifiedFileName = DVTUtilsCommon.INSTANCE
				.getCrossPlatformPath(fileName);
		Path fileNamePath = new Path(verifiedFileName);

		if (fileNamePath.isAbsolute()) {
			File file = new File(verifiedFileName);
			IFile iFile = MSDLFileUtils.getInstance().getFile(project,
					file.getAbsolutePath());
			if (iFile == null)
				return null;

			return iFile;
		}

		// If an MSDL project exists, a relative name is resolved against the project location.
		MSDLProject msdlProject = (MSDLProject) MSDLModelManager.getInstance()
				.getModel().getMSDLProject(project);

		if (msdlProject != null) {

			File file = new File(project.getLocation().toFile(), verifiedFileName);
			IFile iFile = MSDLFileUtils.getInstance().getFile(project,
					file.getAbsolutePath());

			if (iFile == null)
				return null;

			return iFile;
		}

		// Without an MSDL project, the name is passed to MSDLFileUtils only after path conversion,
		// neither made absolute nor joined to the project location.
		verifiedFileName = DVTUtilsCommon.INSTANCE
				.getCrossPlatformPath(fileName);
		IFile iFile = MSDLFileUtils.getInstance().getFile(project,
				verifiedFileName);
		if (iFile == null)
			return null;

		return iFile;
	}

	@Override
	public String getBuilderKind() {
		return "ro.evvono.dvt.msdldtKind";
	}

	@Override
	public void openEditor(IProject project, String workingDir, String fileName,
			int line) {
		// build full path if necessary
		if (!Path.fromOSString(fileName).isAbsolute()) {
			fileName = Path.fromOSString(workingDir).append(fileName)
					.toOSString();
		}

		fileName = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(fileName);

		MSDLFileUtils.getInstance().openFile(project, fileName, line, null);
	}

	@Override
	public boolean hasRelevantContentType(String fileName) {
		// A null name counts as not relevant. Otherwise the result is true only when the name ends
		// with one of the extensions registered for the source content type.
		if (fileName == null)
			return false;

		String[] fileExtensions = DVTFileUtils.getInstance()
				.getExtensionsForContentType(MSDLPlugin.sourceId, false);

		if (DVTFileUtils.getInstance()
				.endsWithAnyExtension(fileExtensions, fileName)) {
			return true;
		}
		return false;
	}

}
