/*
 * Resolves file paths reported by external tools into workspace files for the vlog builder kind,
 * opens an editor at a reported line, and decides whether a file name belongs to the VlogSource
 * content type. Only one delegate exists, created lazily by getInstance. getResource is the main
 * path: it normalizes the path, then tries it as absolute, then under each include directory, and
 * finally as given.
 */
package ro.evvono.vlogdt.externaltools;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.externaltools.IExternalToolsDelegate;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public class VlogExternalToolsDelegate implements IExternalToolsDelegate {

	/**
	 * Volatile so that the unlocked first check in getInstance only ever sees a fully constructed
	 * instance.
	 */
	private static volatile VlogExternalToolsDelegate fInstance;

	private VlogExternalToolsDelegate() {
	}

	private static final Object fSyncInstance = new Object();

	/**
	 * The second null check inside the lock keeps two racing threads from both constructing a
	 * delegate.
	 */
	public static VlogExternalToolsDelegate getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new VlogExternalToolsDelegate();
				}
			}
		}
		return fInstance;
	}

	@Override
	public IFile getResource(IProject project, String knownPath) {
		String customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(knownPath);
		Path path = new Path(customPath);
		if (path.isAbsolute()) {
			File classicFile = new File(customPath);
			IFile candidate = VlogFileUtils.getInstance().getFile(project, classicFile.getAbsolutePath());
			if(candidate == null)
				return null;
			return candidate;
		}
			List<String> incDirsPath = BuildConfigManager.getIncdirPaths(project, null);
			String fullFileName = knownPath;
			File classicFile = null;
			// The joined path is normalized by getCrossPlatformPath below, so the OS separator
			// used here is not what reaches getFile.
			String fileSeparator = System.getProperty("file.separator");
			for (int i=0; i<incDirsPath.size(); i++) {
				fullFileName = incDirsPath.get(i) + fileSeparator + knownPath;
				customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(fullFileName);
				classicFile = new File(customPath);
				// Existence is checked on the local filesystem. The first hit ends the search, so
				// later incdirs are not tried even if getFile returns null for that hit.
				if (classicFile.exists()) {
					break;
				} else {
					// Reset so that a loop ending without a match leaves null and falls through to
					// the raw-path lookup.
					classicFile = null;
				}
			}
			if(classicFile != null) {
				IFile candidate = VlogFileUtils.getInstance().getFile(project, classicFile.getAbsolutePath());
				if(candidate == null)
					return null;
				return candidate;
			}
			// relative path not found under any incdir
			customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(knownPath);
			IFile candidate = VlogFileUtils.getInstance().getFile(project, customPath);
			if(candidate == null)
				return null;
			return candidate;
	}

	@Override
	public String getBuilderKind() {
		return "ro.evvono.dvt.vlogdtKind";
	}

	@Override
	public void openEditor(IProject project, String workingDirectory, String filePath, int line) {
		// A relative path from tool output is resolved against the tool's working directory before
		// normalization. The line number is passed through unchanged.
		if (!Path.fromOSString(filePath).isAbsolute())
			filePath = Path.fromOSString(workingDirectory).append(filePath).toOSString();
		filePath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(filePath);
		VlogFileUtils.getInstance().onFileChanged(project, filePath, line);
	}

	@Override
	public boolean hasRelevantContentType(String fileName) {
           // A null name counts as not relevant rather than reaching the extension match.
           if (fileName == null) {
                 return false;
           }
     
           String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType(
                         "ro.evvono.vlogdt.VlogSource", false);
                
           if (DVTFileUtils.getInstance().endsWithAnyExtension(fileExtensions, fileName)) {
                 return true;
           } else {
                 return false;
           }
      }
	

}
