package org.eclipse.core.internal.resources;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Resource backed directly by a file-system path; most workspace operations do nothing here.
 * Handle whose identity is its OS path: equals and hashCode ignore the project, and a File and a
 * Folder at the same path are unequal.
 */
public class Resource implements IResource {
	protected String osPath;
	protected IPath location;
	/**
	 * The project; a project's factory method sets it to the project itself after construction.
	 */
	public IProject c;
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
		// An empty path is allowed; any other path must be absolute. osPath is derived from
		// location once, here.
		Assert.isTrue(location.isEmpty() || location.isAbsolute(), "The location must be an absolute path!");
		this.osPath = location.toOSString();
		this.c = project;
		this.location = location;

	}

	@Override
	public IPath getLocation() {
		return location;
	}

	@Override
	public String getName() {
		String crossPlatformPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(osPath);
		// A null from the conversion gives an empty name rather than an exception.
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
	public String getFileExtension() {
		IPath path = getLocation();
		return path == null ? null : path.getFileExtension();
	}

	@Override
	public URI getLocationURI() {
		IPath path = getLocation();
		return path == null ? null : path.toFile().toURI();
	}

	/**
	 * A resource the JVM cannot write, or a missing one, is read-only.
	 */
	@Override
	public ResourceAttributes getResourceAttributes() {
		ResourceAttributes attributes = new ResourceAttributes();
		attributes.setReadOnly(!getLocation().toFile().canWrite());
		return attributes;
	}

	@Override
	public IContainer getParent() {
		if (parent == null) {
			// The parent is cached only when it is a Folder; the project itself is returned fresh
			// each time. The project must be non-null.
			IPath parentPath = location.removeLastSegments(1);
			if (parentPath == null) {
				return null;
			} else if (parentPath.equals(c.getLocation())) {
				// The parent is the project itself
				return c;
			} else {
				parent = new Folder(parentPath, c);
			}
		}
		return parent;
	}

	@Override
	public IProject getProject() {
		return c;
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
		// /a/b/proj/src/x.v give proj/src/x.v: relative to the project's parent folder.
		IPath projectLocation = c.getLocation();
		IPath base = projectLocation.removeLastSegments(1);
		return location.makeRelativeTo(base);
	}

	@Override
	public IPath getProjectRelativePath() {
		// Find relative path of resource to the project root: e.g. project at /work/proj and
		// resource at /work/proj/src/a.v give src/a.v.
		IPath projectLocation = c.getLocation();
		return location.makeRelativeTo(projectLocation);
	}

	/**
	 * Empty bodies: delete, touch, refreshLocal, move, copy, setHidden and both accept methods do
	 * nothing here; File and Folder delete their own file.
	 */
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

	/**
	 * Visits this resource and, while the visitor asks for the members of a container, the files
	 * and folders below its location (the members of the workspace root are its projects); the
	 * member flags are not used.
	 */
	@Override
	public void accept(IResourceProxyVisitor visitor, int memberFlags) throws CoreException {
		if (!visitor.visit(new ResourceProxy(this)) || getType() == FILE)
			return;
		if (getType() == ROOT) {
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
				project.accept(visitor, memberFlags);
			return;
		}
		java.io.File[] children = getLocation().toFile().listFiles();
		if (children == null)
			return;
		for (java.io.File child : children) {
			IPath childLocation = getLocation().append(child.getName());
			Resource member = child.isDirectory() ? new Folder(childLocation, c) : new File(childLocation, c);
			member.accept(visitor, memberFlags);
		}
	}

	/**
	 * A resource as a proxy visitor sees it.
	 */
	private static class ResourceProxy implements IResourceProxy {

		private final Resource resource;

		ResourceProxy(Resource resource) {
			this.resource = resource;
		}

		@Override
		public String getName() {
			return resource.getName();
		}

		@Override
		public int getType() {
			return resource.getType();
		}

		@Override
		public boolean isAccessible() {
			return resource.isAccessible();
		}

		@Override
		public boolean isDerived() {
			return resource.isDerived();
		}

		@Override
		public IResource requestResource() {
			return resource;
		}
	}

	@Override
	public void accept(IResourceVisitor visitor) throws CoreException {
	}

	@Override
	public IMarker createMarker(String type) throws CoreException {
		Marker marker = new Marker(this);
		marker.getMarkerInfo().setType(type);
		Marker.markersByResource.computeIfAbsent(this, r -> Collections.synchronizedList(new ArrayList<>())).add(marker);
		return marker;
	}

	/**
	 * Without the marker type registry a type has no known subtypes, so includeSubtypes only
	 * widens IMarker.MARKER (and a null type) to every marker.
	 */
	@Override
	public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException {
		List<IMarker> found = new ArrayList<>();
		for (Map.Entry<IResource, List<IMarker>> entry : Marker.markersByResource.entrySet()) {
			if (!covers(entry.getKey(), depth))
				continue;
			synchronized (entry.getValue()) {
				for (IMarker marker : entry.getValue()) {
					if (type == null || type.equals(marker.getType()) || (includeSubtypes && IMarker.MARKER.equals(type)))
						found.add(marker);
				}
			}
		}
		return found.toArray(new IMarker[found.size()]);
	}

	@Override
	public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException {
		for (IMarker marker : findMarkers(type, includeSubtypes, depth))
			marker.delete();
	}

	/**
	 * Whether other is this resource or lies under it within depth (DEPTH_ZERO, DEPTH_ONE or
	 * DEPTH_INFINITE), by location.
	 */
	private boolean covers(IResource other, int depth) {
		if (equals(other))
			return true;
		IPath here = getLocation();
		IPath there = other.getLocation();
		if (depth == DEPTH_ZERO || here == null || there == null || here.isEmpty() || !here.isPrefixOf(there))
			return false;
		return depth == DEPTH_INFINITE || there.segmentCount() - here.segmentCount() <= depth;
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
		// Not asked of the project: a project's own project is itself.
		return ResourcesPlugin.getWorkspace();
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
	public void move(IProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {

	}

	@Override
	public void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {

	}

	@Override
	public long getModificationStamp() {
		return 0;
	}

	/**
	 * No adapter factories are registered here, so a resource adapts only to the types it is.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	/**
	 * A resource rule contains the rules of the resources under it.
	 */
	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule instanceof Resource && covers((Resource) rule, DEPTH_INFINITE);
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return contains(rule) || (rule instanceof Resource && ((Resource) rule).contains(this));
	}

}
