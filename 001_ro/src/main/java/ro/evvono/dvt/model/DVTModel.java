package ro.evvono.dvt.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The models of the projects and files of one language, created on first request and kept until
 * removed. A language's model gives the factories createIDVTProject and createIDVTFile.
 */
public abstract class DVTModel implements IDVTModel {

	/**
	 * Both maps are guarded by this model's monitor: every method that touches them is
	 * synchronized.
	 */
	private final Map<IProject, IDVTProject> projects = new HashMap<IProject, IDVTProject>();
	private final Map<IFile, IDVTFile> files = new HashMap<IFile, IDVTFile>();

	/**
	 * @return a new model of the project, or null if this language keeps none
	 */
	public IDVTProject createIDVTProject(IProject project) {
		// The base keeps no models, so getProjectModel returns null for it and stores nothing.
		return null;
	}

	/**
	 * @return a new model of the file, or null if this language keeps none
	 */
	public IDVTFile createIDVTFile(IFile file) {
		return null;
	}

	/**
	 * @return the project's model if it was created already, else null
	 */
	@Override
	public synchronized IDVTProject findProjectModel(IProject project) {
		return projects.get(project);
	}

	/**
	 * @return the project's model, created on the first call
	 */
	@Override
	public synchronized IDVTProject getProjectModel(IProject project) {
		if (project == null)
			return null;
		IDVTProject model = projects.get(project);
		if (model == null) {
			model = createIDVTProject(project);
			// A null from the factory is not stored, so the factory is asked again on every later
			// call.
			if (model != null)
				projects.put(project, model);
		}
		return model;
	}

	/**
	 * Drops the project's model and the models of its files.
	 */
	@Override
	public synchronized void removeProject(IProject project) {
		projects.remove(project);
		// File models are matched by their file's project; with a null project only the project
		// entry is removed.
		files.keySet().removeIf(file -> project != null && project.equals(file.getProject()));
	}

	/**
	 * @return the file's model if it was created already, else null
	 */
	@Override
	public synchronized IDVTFile findFileModel(IFile file) {
		return files.get(file);
	}

	/**
	 * @return the file's model, created on the first call
	 */
	@Override
	public synchronized IDVTFile getFileModel(IFile file) {
		if (file == null)
			return null;
		IDVTFile model = files.get(file);
		if (model == null) {
			model = createIDVTFile(file);
			if (model != null)
				files.put(file, model);
		}
		return model;
	}

	@Override
	public synchronized IDVTFile removeFile(IFile file) {
		return files.remove(file);
	}

	@Override
	public IResource getResource() {
		// The model spans the whole workspace, so its resource is the workspace root.
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
