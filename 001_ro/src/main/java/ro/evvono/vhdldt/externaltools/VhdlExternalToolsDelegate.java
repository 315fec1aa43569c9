/*
 * Maps file paths reported by external tools to workspace files of VHDL projects, opens an editor
 * at a reported line, and tests file names against the extensions of the VHDL source content type.
 * One shared instance is created lazily through double-checked locking on a dedicated lock object.
 * getResource tries three lookups in order: an absolute path, a path relative to the project
 * location when the project is in the VHDL model, and finally the converted path exactly as given.
 */
package ro.evvono.vhdldt.externaltools;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.externaltools.IExternalToolsDelegate;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.VhdlProject;
import ro.evvono.vhdldt.utils.VhdlFileUtils;

public class VhdlExternalToolsDelegate implements IExternalToolsDelegate {

	/**
	 * Volatile so a thread that sees a non-null value also sees a fully built instance.
	 */
	private static volatile VhdlExternalToolsDelegate fInstance = null;

	private VhdlExternalToolsDelegate() {
	}

	private final static Object fSyncInstance = new Object();

	public static VhdlExternalToolsDelegate getInstance() {

		if (fInstance == null) {
			synchronized (fSyncInstance) {
				// The second check inside the lock stops two racing threads from each creating an
				// instance.
				if (fInstance == null) {
					fInstance = new VhdlExternalToolsDelegate();
				}
			}
		}
		return fInstance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.externaltools.IExternalToolsDelegate#getResource(org.eclipse.core.resources.IProject,
	 * java.lang.String)
	 */
	public IFile getResource(IProject project, String knownPath) {

		// platform specific
		String customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(knownPath);
		Path path = new Path(customPath);
		if (path.isAbsolute()) {

			File classicFile = new File(customPath);
			IFile candidate = VhdlFileUtils.getInstance().getFile(project, classicFile.getAbsolutePath());
			if (candidate == null) {
				return null;
			}
			return candidate;
		}

		// not absolute path
		// verify if file belongs to a vhdl project
		VhdlProject vhdlProject = (VhdlProject) VhdlModelManager.getInstance().getModel().getVhdlProject(project);
		// A null result means the project is not in the VHDL model, so lookup falls through to the
		// plain path.
		if (vhdlProject != null) {

			// A relative path is resolved against the project location.
			File classicFile = new File(project.getLocation().toFile(), customPath);
			IFile candidate = VhdlFileUtils.getInstance().getFile(project, classicFile.getAbsolutePath());
			if (candidate == null) {
				return null;
			}
			return candidate;
		}

		// The converted path is passed on unresolved, so getFile alone decides how to treat it.
		customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(knownPath);
		IFile candidate = VhdlFileUtils.getInstance().getFile(project, customPath);
		if (candidate == null) {
			return null;
		} else
			return candidate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.externaltools.IExternalToolsDelegate#getBuilderKind()
	 */
	public String getBuilderKind() {

		return "ro.evvono.dvt.vhdldtKind";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.externaltools.IExternalToolsDelegate#openEditor(org.eclipse.core.resources.IProject,
	 * java.lang.String, java.lang.String, int)
	 */
	public void openEditor(IProject project, String workingDirectory, String filePath, int line) {

		// A relative path joins the working directory first, so /tmp/run with a.vhd becomes
		// /tmp/run/a.vhd before conversion.
		if (!Path.fromOSString(filePath).isAbsolute()) {
			filePath = Path.fromOSString(workingDirectory).append(filePath).toOSString();
		}

		filePath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(filePath);

		VhdlFileUtils.getVhdlFileUtils().openPath(project, filePath, line, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.externaltools.IExternalToolsDelegate#hasRelevantContentType(java.lang.String)
	 */
	public boolean hasRelevantContentType(String fileName) {

		// A null name is rejected before the content-type extensions are fetched.
		if (fileName == null) {
			return false;
		}

		String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType(
				"ro.evvono.vhdldt.VhdlSource", false);

		if (DVTFileUtils.getInstance().endsWithAnyExtension(fileExtensions, fileName)) {
			return true;

		}
		return false;
	}

}
