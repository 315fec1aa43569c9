package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A file, folder or project handle backed by a location on disk; markers are kept per resource.
 */
public interface IResource extends IAdaptable, ISchedulingRule {

	/**
	 * Distinct bits, so types can be or-ed into a mask and tested with &.
	 */
	int FILE = 1;
	int FOLDER = 2;
	int PROJECT = 4;
	int ROOT = 8;

	/**
	 * Zero covers the resource alone, one adds its direct members, infinite adds all members below
	 * it.
	 */
	int DEPTH_ZERO = 0;
	int DEPTH_ONE = 1;
	int DEPTH_INFINITE = 2;

	/**
	 * Update flags are bits to or together; NONE asks for none of them.
	 */
	int NONE = 0;
	int FORCE = 1;
	int KEEP_HISTORY = 2;
	int ALLOW_MISSING_LOCAL = 16;
	int BACKGROUND_REFRESH = 128;

	void accept(IResourceProxyVisitor visitor, int memberFlags) throws CoreException;

	void accept(IResourceVisitor visitor) throws CoreException;

	void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException;

	IMarker createMarker(String type) throws CoreException;

	void delete(boolean force, IProgressMonitor monitor) throws CoreException;

	/**
	 * depth takes one of the DEPTH constants; includeSubtypes also matches types derived from the
	 * given one.
	 */
	void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException;

	boolean exists();

	/**
	 * Returns the extension of the name, or null when it has none.
	 */
	String getFileExtension();

	IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException;

	/**
	 * Relative to the workspace root, so it starts with the project folder's name.
	 */
	IPath getFullPath();

	IPath getLocation();

	URI getLocationURI();

	long getModificationStamp();

	String getName();

	IContainer getParent();

	IProject getProject();

	IPath getProjectRelativePath();

	IPath getRawLocation();

	ResourceAttributes getResourceAttributes();

	Object getSessionProperty(QualifiedName key) throws CoreException;

	int getType();

	IWorkspace getWorkspace();

	boolean isAccessible();

	boolean isDerived();

	boolean isDerived(int options);

	boolean isHidden();

	boolean isHidden(int options);

	boolean isLinked();

	boolean isLinked(int options);

	boolean isSynchronized(int depth);

	boolean isVirtual();

	void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException;

	/**
	 * Moves (renames) a project to the name and location of the given description.
	 */
	void move(IProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException;

	void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException;

	void setHidden(boolean isHidden) throws CoreException;

	void setSessionProperty(QualifiedName key, Object value) throws CoreException;

	void touch(IProgressMonitor monitor) throws CoreException;
}
