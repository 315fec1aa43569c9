/*
 * Acts as an unopened, empty project shell. It reports itself as an existing, accessible project
 * of type PROJECT, but isOpen is false. Its name is fixed and its location is the JVM working
 * directory. Every file, folder, path, nature, language-kind and adapter lookup returns null, and
 * open, close, delete and setNatures do nothing, so callers must handle null results.
 */
package ro.evvono.dvt.cli;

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

/**
 * Dummy project; implements a project which is not opened,
 * it is an empty shell that provides minimal project services
 *
 */
public class DummyProject extends Container implements IProject {
	/**
	 * Initialize a dummy project
	 * 
	 * @param path
	 * @param workspace
	 */
	public static DummyProject create(IPath path, IWorkspace workspace) {
		// The shell is built with a null project because it is its own project (getProject returns
		// this). The self-reference is stored in the inherited field c only after construction,
		// since the object must exist first.
		DummyProject myObj = new DummyProject(path, null);
		myObj.c = myObj;
		return myObj;
	}

	private DummyProject(IPath path, IProject project) {
		super(path, project);
	}

	@Override
	public int getType() {
		return IProject.PROJECT;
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
		// The name is a constant, so every shell reports the same name whatever path it was
		// created with.
		return "Dummy_project";
	}

	@Override
	public IPath getLocation() {
		// A new Path is built from the user.dir system property on each call, so it follows that
		// property rather than the creation path.
		return new Path(System.getProperty("user.dir"));
	}

	@Override
	public boolean isAccessible() {
		// Reporting accessible and existing while isOpen returns false lets callers use the shell
		// without treating it as an opened project.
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
	public IFolder getFolder(String name) {
		return null;
	}

	@Override
	public IProject getProject() {
		return this;
	}

	@Override
	public IPath getWorkingLocation(String id) {
		return null;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public void setNatures(Set<LanguageKind> ids) {
	}

	@Override
	public Set<String> getNatures() {
		return null;
	}

	@Override
	public Set<LanguageKind> getLanguageKinds() {
		return null;
	}

	@Override
	public IFile getFile(String path) {
		return null;
	}

	@Override
	public void close(Object o) {
	}

	@Override
	public void open(Object o) {
	}

	@Override
	public void delete(boolean b, boolean bb, IProgressMonitor p) {
	}

	@Override
	public IFolder getFolder(IPath path) {
		return null;
	}

}
