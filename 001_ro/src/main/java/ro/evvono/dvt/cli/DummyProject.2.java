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

public class DummyProject extends Container implements IProject {

	/**
	 * Builds the placeholder project for the given path; the parent project passed to the
	 * constructor is always null.
	 */
	public static DummyProject create(IPath path, IWorkspace container) {
		DummyProject res = new DummyProject(path, null);
		// The field c is set to the instance itself right after construction, since this cannot be
		// passed to the super constructor; the workspace argument is not used.
		res.c = res;
		return res;
	}

	private DummyProject(IPath path, IProject p) {
		super(path, p);
	}

	@Override
	public int getType() {
		return PROJECT;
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
		return "Dummy_project";
	}

	@Override
	public IPath getLocation() {
		// The location is the process working directory, read on every call, so it follows
		// user.dir at the time of the call rather than at creation.
		return new Path(System.getProperty("user.dir"));
	}

	@Override
	public boolean isAccessible() {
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
	public Object getAdapter(Class adapter) {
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
	public IPath getWorkingLocation(String idString) {
		return null;
	}

	@Override
	public boolean isOpen() {
		// Reports closed while exists and isAccessible report true; callers checking isOpen will
		// treat the project as closed.
		return false;
	}

	@Override
	public void setNatures(Set<LanguageKind> languageKinds) {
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
	public void close(Object o) {
	}

	@Override
	public void open(Object o) {
	}

	@Override
	public void delete(boolean deleteContent, boolean force, IProgressMonitor monitor) {
	}

	@Override
	public IFile getFile(String str) {
		return null;
	}

	@Override
	public IFolder getFolder(IPath path) {
		return null;
	}

}
