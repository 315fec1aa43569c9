package ro.evvono.dvt.builders;

import java.io.File;
import java.util.Map;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;

import tcl.lang.Util;

/**
 * Enum singleton; the JVM creates INSTANCE once, so every caller shares the same manager.
 */
public enum DVTAutoLinkManager implements DVTAutoLinkManagerCommon
{
	/** The single instance of this Singleton. */
	INSTANCE;
	
	public static DVTAutoLinkManager getInstance()
	{
		return INSTANCE;
	}

	public IFileInfo fetchFileInfo(IPath path)
	{
		File file = path.toFile();
		FileInfo fileInfo = new FileInfo(file.getName());
		long modifyTime = file.lastModified();
		// A zero or negative modification time alone is not taken as absence; the file must also
		// not exist before it is marked missing.
		if (modifyTime <= 0 && !file.exists())
		{
			fileInfo.a(false);
		}
		else
		{
			// FileInfo's one-letter setters are used as they stand; each call here passes a
			// different value of the file.
			fileInfo.a(modifyTime);
			fileInfo.a(true);
			fileInfo.b(file.isDirectory());
			fileInfo.b(file.length());
		}
		return fileInfo;
	}
	
	public IFileInfo fetchFileInfo(String pathString)
	{
		IPath path = Path.fromOSString(pathString);
		return fetchFileInfo(path);
	}

	public static interface IAutoLinkOperation
	{
		public void apply(Map<IPath, LinkDescription> linkDescriptions) throws CoreException;
	}
	
	public void modifyWorkspaceOperation(IProject project, String name, IAutoLinkOperation operation, boolean flag) {
		
	}

	public IFile createAutoLink(IProject project, Path path, Map<String,AutoLinkRoot> autoLinkRoots, Object object, boolean b)
	{
		return null;
	}
	
	public IFileInfo getCachedFileInfo(IPath path) {
		return null;
	}

	public String inverseTranslateAutoLinkedFileFullPath(String fullPath) {
		return null;
	}

	@Override
	public boolean isWindows() {
		return Util.isWindows();
	}

	public void removeFileInfo(IPath path) {
		
	}
}
