/*
 * A minimal IProject built on Eclipse's internal Container. It reports itself as a project
 * resource that exists and is accessible but not open. Its location is the JVM's working
 * directory, and it names itself DPIC_dummy_project. Most lookups, such as parent, full path,
 * files, folders, adapters and natures, return null, so callers must handle null. The mutators do
 * nothing.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.Set;

import org.eclipse.core.internal.resources.Container;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;

public class DPICProject extends org.eclipse.core.internal.resources.Container implements IProject {

	/**
	 * The constructor is private, so instances come only from here. This method sets the inherited
	 * field c to the new object right after construction.
	 */
	public static DPICProject create(IPath path, IWorkspace workspace) {
		DPICProject obj = new DPICProject(path, workspace);
		((Container) obj).c = obj;
		return obj;
	}

	/**
	 * The workspace argument is ignored, and a null second argument is passed to Container.
	 */
	private DPICProject(IPath path, IWorkspace container) {
		super(path, null);
	}

	@Override
	public int getType() {
		// project resource type
		return 4;
	}

	@Override
	public IContainer getParent() {
		return null;
	}

	@Override
	public IFile getFile(IPath path) {
		return null;
	}

	@Override
	public IPath getFullPath() {
		return null;
	}

	@Override
	public String getName() {
		return "DPIC_dummy_project";
	}

	@Override
	public IPath getLocation() {
		// The working directory is the user.dir system property, so the location depends on where
		// the JVM was started.
		return new Path(System.getProperty("user.dir"));
	}

	@Override
	public boolean isAccessible() {
		// This is true even though isOpen is false. Code that checks only isAccessible or exists
		// will treat the project as usable.
		return true;
	}

	@Override
	public boolean hasNature(String natureId) throws CoreException {
		return false;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public IFolder getFolder(String folderName) {
		return null;
	}

	@Override
	public IProject getProject() {
		// The project is its own project, which matches getType reporting a project resource.
		return this;
	}

	@Override
	public IPath getWorkingLocation(String arg0) {
		return null;
	}

	@Override
	public boolean isOpen() {
		// Always false, and open and close do nothing, so this state never changes.
		return false;
	}

	@Override
	public void setNatures(Set<LanguageKind> nature) {
		// NOP
	}

	@Override
	public Set<String> getNatures() {
		// This returns null rather than an empty set. Callers that iterate over it must check for
		// null first.
		return null;
	}

	@Override
	public Set<LanguageKind> getLanguageKinds() {
		return null;
	}

	@Override
	public IFile getFile(String name) {
		return null;
	}

	@Override
	public void close(Object object) {
		// NOP
	}

	@Override
	public void open(Object object) {
		// NOP
	}

	public void setProject(IProject project) {
		// NOP
	}

	@Override
	public void delete(boolean arg0, boolean arg1, IProgressMonitor arg2) {
		// NOP
	}

	@Override
	public IFolder getFolder(IPath path) {
		return null;
	}
}
