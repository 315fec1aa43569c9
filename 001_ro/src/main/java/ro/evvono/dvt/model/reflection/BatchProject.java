/*
 * Acts as an IProject for batch and language-server runs by extending the Eclipse internal
 * Container. Its location comes from the language server root path while the connection runs,
 * otherwise from the process working directory. During a build its name follows that same root
 * path. It reports itself open, existing and accessible with no parent, and resolves relative file
 * and folder paths against its location. Natures are kept as nature id strings built from language
 * kinds.
 */
package ro.evvono.dvt.model.reflection;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.Container;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSConnectionManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

final class BatchProject extends Container implements IProject
{

	private Set<String> natureIds;

	/**
	 * The private constructor passes an empty path and null, so create then points the inherited
	 * field c at the new instance before returning it.
	 */
	public static BatchProject create()
	{
		final BatchProject project = new BatchProject();
		project.c = project;
		return project;
	}

	private BatchProject()
	{
		super(Path.EMPTY, null);
	}

	@Override
	public IProject getProject()
	{
		return this;
	}

	@Override
	public int getType()
	{
		return IResource.PROJECT;
	}

	@Override
	public String getName()
	{
		// During a build the name is the root path's last segment, e.g. root /work/chip gives
		// chip; otherwise it is a fixed name.
		if(DVTStartupConstants.buildRunning.get())
		{
			final IPath path = new Path(LSManager.INSTANCE.getRootPath());
			return path.lastSegment();
		}
		else
		{
			return "BATCH_PROJECT";
		}
		
	}

	@Override
	public IPath getLocation()
	{
		// getLocation and getFullPath both end here, so the full path is an absolute file system
		// path, not a workspace-relative one.
		return getRawLocation();
	}

	@Override
	public IPath getRawLocation()
	{
		// Choosing by connection state means the location can change between calls once the
		// connection starts or stops.
		if(!LSConnectionManager.INSTANCE.isRunning().get())
		{
			return Path.fromOSString(System.getProperty("user.dir"));
		}
		else
		{
			final String rootPath = LSManager.INSTANCE.getRootPath();
			return Path.fromOSString(rootPath);
		}
	}

	@Override
	public boolean isAccessible()
	{
		return true;
	}

	@Override
	public boolean hasNature(String natureId)
	{
		// Stays false until setNatures has been given a non-null set.
		if (natureIds == null)
			return false;
		return natureIds.contains(natureId);
	}

	@Override
	public boolean exists()
	{
		return true;
	}

	@Override
	public IContainer getParent()
	{
		return null;
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	@Override
	public IPath getWorkingLocation(String id)
	{
		return null;
	}

	@Override
	public Object getSessionProperty(QualifiedName name) throws CoreException
	{
		// The key is compared by reference, so only that exact constant yields TRUE; any other
		// name goes to Container.
		if (name == DVTStartupConstants.batchProjectKey)
		{
			return Boolean.TRUE;
		}
		return super.getSessionProperty(name);
	}

	@Override
	public boolean isOpen()
	{
		return true;
	}

	@Override
	public void setNatures(Set<LanguageKind> natures)
	{
		// A null argument keeps the earlier nature ids; a non-null one replaces them all.
		if (natures == null)
			return;
		natureIds = new HashSet<>();
		for (LanguageKind kind : natures)
		{
			natureIds.add(kind.NATURE_ID);
		}
	}

	@Override
	public Set<String> getNatures()
	{
		// Returns the internal set itself, or null before setNatures.
		return natureIds;
	}

	@Override
	public Set<LanguageKind> getLanguageKinds()
	{
		if (natureIds == null)
			return null;

		// Maps each stored nature id back to its language kind; null when no natures were set.
		return natureIds.stream().map(natureId -> LanguageKind.from(natureId)).collect(Collectors.toSet());
	}

	// stub only
	@Override
	public void close(Object monitor)
	{
	}

	@Override
	public void delete(boolean updateFlags, boolean force, IProgressMonitor progr)
	{
	}

	@Override
	public void open(Object monitor)
	{
	}

	@Override
	public IPath getProjectRelativePath()
	{
		return Path.EMPTY;
	}

	@Override
	public IPath getFullPath()
	{
		return getLocation();
	}

	@Override
	public IFile getFile(String name)
	{
		// The string is read as an OS path and then handled like any IPath.
		return getFile(Path.fromOSString(name));
	}

	@Override
	public IFile getFile(IPath path)
	{
		if (path == null || path.isEmpty())
			return null;
		String lastSegment = path.lastSegment();
		// Names starting with "__vlog__" never resolve to a file.
		if (lastSegment.startsWith("__vlog__"))
			return null;
		IPath resolvedPath = path;
		// A relative path is appended to the location, e.g. location /work and rtl/top.sv give
		// /work/rtl/top.sv.
		if (!path.isAbsolute())
			resolvedPath = getLocation().append(path);
		return new File(resolvedPath, this);
	}

	@Override
	public IFolder getFolder(IPath p)
	{
		// A relative path is resolved against the location; getFolder(String) comes here too.
		if (!p.isAbsolute())
			p = getLocation().append(p);
		return new Folder(p, this);
	}

	@Override
	public IFolder getFolder(String str)
	{
		return getFolder(Path.fromOSString(str));
	}

}
