package org.eclipse.cdt.internal.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.CCoreInternals;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;

/**
 * Stand-in for Eclipse CDT's CModelManager (org.eclipse.cdt.core, not on Maven Central): keeps the
 * C model, one C project per project CDT was told of, and drops a project's C model and index when the
 * project is closed or deleted.
 */
public class CModelManager implements ICModel {

	private static final CModelManager INSTANCE = new CModelManager();

	private final Map<String, CProject> fProjects = new HashMap<>();

	public static CModelManager getDefault() {
		return INSTANCE;
	}

	public ICModel getCModel() {
		return this;
	}

	/**
	 * @return the C project of the project
	 */
	public synchronized ICProject create(IProject project) {
		if (project == null) {
			return null;
		}
		CProject cproject = fProjects.get(project.getName());
		if (cproject == null || cproject.getProject() != project) {
			cproject = new CProject(project);
			fProjects.put(project.getName(), cproject);
		}
		return cproject;
	}

	/**
	 * @return the C project of the project with that name, or null when CDT was never told of such
	 *         a project (through {@link #create(IProject)}, its description or its C nature)
	 */
	@Override
	public synchronized ICProject getCProject(String name) {
		// This stub gives null for a name it was never told of, unlike CDT's model, which hands
		// out a C project handle for any name.
		return fProjects.get(name);
	}

	/**
	 * Drops the C model and the index of a project that is being closed or deleted.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() != IResourceChangeEvent.PRE_DELETE && event.getType() != IResourceChangeEvent.PRE_CLOSE) {
			return;
		}
		IResource resource = event.getResource();
		if (resource instanceof IProject) {
			synchronized (this) {
				fProjects.remove(resource.getName());
			}
			CCoreInternals.getPDOMManager().removeProject(resource.getName());
		}
	}

	/**
	 * The C model of a project; two compare equal when they are of the same project.
	 */
	static final class CProject implements ICProject {
		private final IProject fProject;

		CProject(IProject project) {
			fProject = project;
		}

		@Override
		public IProject getProject() {
			return fProject;
		}

		@Override
		public String getElementName() {
			return fProject.getName();
		}

		@Override
		public IResource getResource() {
			return fProject;
		}

		@Override
		public ICProject getCProject() {
			return this;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof CProject && ((CProject) obj).getElementName().equals(getElementName());
		}

		@Override
		public int hashCode() {
			return getElementName().hashCode();
		}

		@Override
		public String toString() {
			return getElementName();
		}
	}
}
