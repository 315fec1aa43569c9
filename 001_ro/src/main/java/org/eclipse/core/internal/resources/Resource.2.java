package org.eclipse.core.internal.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Handle whose identity is its OS path: equals and hashCode ignore the project, and a File and a
 * Folder at the same path are unequal.
 */
public class Resource implements IResource
{

	protected String osPath;
	protected IPath location;
	protected IProject project;
	private IContainer parent;
	/**
	 * Per handle, so properties set on one Resource are not seen through an equal one.
	 */
	private Map<QualifiedName, Object> sessionProperties = new HashMap<>();

	/**
	 * @param location absolute (or empty) location of the resource
	 * @param project
	 */
	public Resource(IPath location, IProject project) {
		// Empty or absolute only; osPath is derived from location once, here.
		Assert.isTrue(location.isEmpty() || location.isAbsolute(), "The location must be an absolute path!");
		this.osPath = location.toOSString();
		this.project = project;
		this.location = location;
	}

	@Override
	public IPath getLocation()
	{
		return this.location;
	}

	@Override
	public String getName()
	{
		String osPathForward = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(osPath);
		// A null from the conversion gives an empty name rather than an exception.
		if(osPathForward == null)
		{
			return "";
		}
		return Path.fromOSString(osPathForward).lastSegment();
	}

	@Override
	public boolean exists()
	{
		return location.toFile().exists();
	}

	@Override
	public IContainer getParent()
	{
		// Only Folder parents are cached; when the parent is the project it is returned without
		// being stored. The project must be non-null.
		if(parent==null)
		{
			IPath parentLocation = location.removeLastSegments(1);
			if (parentLocation==null)
			{
				return null;
			}
			if(parentLocation.equals(project.getLocation()))
			{
				// The parent is the project itself
				return project;
			}

			parent=new Folder(parentLocation,project);
		}
		return parent;
	}

	@Override
	public IProject getProject()
	{
	    return project;
	}

	@Override
	public boolean isAccessible()
	{
		return exists();
	}

	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public boolean isLinked()
	{
		return false;
	}

	@Override
	public IPath getFullPath()
	{
		IPath projLocation=project.getLocation();
		// projDir keeps only the project's last segment, e.g. "proj" for a project at /work/proj.
		IPath projDir=projLocation.removeFirstSegments(projLocation.segmentCount()-1);
		return location.makeRelativeTo(projDir);
	}

	@Override
	public IPath getProjectRelativePath()
	{
		// Find relative path of resource to the project root
		IPath projDir=project.getLocation();
		// E.g. project at /work/proj and resource at /work/proj/src/a.v give src/a.v.
		return location.makeRelativeTo(projDir);
	}

	/**
	 * Empty bodies: delete, touch, refreshLocal, move, copy, setHidden and both accept methods do
	 * nothing.
	 */
	@Override
	public void delete(boolean force, IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((osPath == null) ? 0 : osPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Resource other = (Resource) obj;
		if (osPath == null)
		{
			if (other.osPath != null)
				return false;
		}
		else if (!osPath.equals(other.osPath))
			return false;
		return true;
	}

	@Override
	public void touch(IProgressMonitor monitor) throws CoreException
	{
	}

	@Override
	public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException
	{
	}

	@Override
	public void accept(IResourceProxyVisitor visitor, int memberFlags) throws CoreException
	{

	}

	@Override
	public void accept(IResourceVisitor visitor) throws CoreException
	{
	}

	@Override
	public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
	{
		// Returns null, not an empty array; callers must check.
		return null;
	}

	@Override
	public IPath getRawLocation()
	{
		return null;
	}

	@Override
	public Object getSessionProperty(QualifiedName key) throws CoreException
	{
		return this.sessionProperties.getOrDefault(key, null);
	}

	@Override
	public IWorkspace getWorkspace()
	{
		return project.getWorkspace();
	}

	@Override
	public boolean isDerived()
	{
		return false;
	}

	@Override
	public boolean isDerived(int options)
	{
		return false;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	@Override
	public boolean isHidden(int options)
	{
		return false;
	}

	@Override
	public boolean isVirtual()
	{
		return false;
	}

	@Override
	public boolean isLinked(int options)
	{
		return false;
	}

	@Override
	public boolean isSynchronized(int depth)
	{
		return true;
	}

	@Override
	public void setHidden(boolean isHidden) throws CoreException
	{
	}

	@Override
	public void setSessionProperty(QualifiedName key, Object value) throws CoreException
	{
		this.sessionProperties.put(key, value);
	}

	@Override
	public void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException
	{
	}

	@Override
	public void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException
	{
	}

	@Override
	public long getModificationStamp()
	{
		return 0;
	}

}
