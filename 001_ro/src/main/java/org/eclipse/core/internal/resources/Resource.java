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
 * Resource backed directly by a file-system path; most workspace operations do nothing here.
 */
public class Resource implements IResource {
	protected String osPath;
	protected IPath location;
	protected IProject project;
	private IContainer parent;
	private Map<QualifiedName, Object> sessionProperties = new HashMap<>();

	public Resource(IPath location, IProject project) {
		// An empty path is allowed; any other path must be absolute.
		Assert.isTrue(location.isEmpty() || location.isAbsolute(), "The location must be an absolute path!");
		this.osPath = location.toOSString();
		this.project = project;
		this.location = location;

	}

	@Override
	public IPath getLocation() {
		return location;
	}

	@Override
	public String getName() {
		String crossPlatformPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(osPath);
		if (crossPlatformPath == null) {
			return "";
		}
		return Path.fromOSString(crossPlatformPath).lastSegment();
	}

	@Override
	public boolean exists() {
		return location.toFile().exists();
	}

	@Override
	public IContainer getParent() {
		if (parent == null) {
			// The parent is cached only when it is a Folder; the project itself is returned fresh
			// each time.
			IPath parentPath = location.removeLastSegments(1);
			if (parentPath == null) {
				return null;
			} else if (parentPath.equals(project.getLocation())) {
				return project;
			} else {
				parent = new Folder(parentPath, project);
			}
		}
		return parent;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public boolean isAccessible() {
		return exists();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public IPath getFullPath() {

		// Keeps the project's last segment as the root. For example, /a/b/proj and
		// /a/b/proj/src/x.v give proj/src/x.v.
		IPath projectLocation = project.getLocation();
		IPath base = projectLocation.removeFirstSegments(projectLocation.segmentCount() - 1);
		return location.makeRelativeTo(base);
	}

	@Override
	public IPath getProjectRelativePath() {
		IPath projectLocation = project.getLocation();
		return location.makeRelativeTo(projectLocation);
	}

	@Override
	public void delete(boolean force, IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public boolean isLinked() {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((osPath == null) ? 0 : osPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass, so a File and a Folder with the same path are never equal.
		if (getClass() != obj.getClass())
			return false;
		Resource other = (Resource) obj;
		if (osPath == null) {
			if (other.osPath != null)
				return false;
		} else if (!osPath.equals(other.osPath))
			return false;
		return true;
	}

	@Override
	public void touch(IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public void accept(IResourceProxyVisitor visitor, int memberFlags) throws CoreException {

	}

	@Override
	public void accept(IResourceVisitor visitor) throws CoreException {
	}

	@Override
	public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException {
		return null;
	}

	@Override
	public IPath getRawLocation() {
		return null;
	}

	@Override
	public Object getSessionProperty(QualifiedName key) throws CoreException {
		return sessionProperties.getOrDefault(key, null);
	}

	@Override
	public IWorkspace getWorkspace() {
		return project.getWorkspace();
	}

	@Override
	public boolean isDerived() {
		return false;
	}

	@Override
	public boolean isDerived(int options) {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isHidden(int options) {
		return false;
	}

	@Override
	public boolean isVirtual() {
		return false;
	}

	@Override
	public boolean isLinked(int options) {
		return false;
	}

	@Override
	public boolean isSynchronized(int depth) {
		return true;
	}

	@Override
	public void setHidden(boolean isHidden) throws CoreException {

	}

	@Override
	public void setSessionProperty(QualifiedName key, Object value) throws CoreException {
		sessionProperties.put(key, value);
	}

	@Override
	public void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {

	}

	@Override
	public void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {

	}

	@Override
	public long getModificationStamp() {
		return 0;
	}

}
