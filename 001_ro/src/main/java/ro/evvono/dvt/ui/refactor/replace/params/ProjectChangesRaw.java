package ro.evvono.dvt.ui.refactor.replace.params;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * The replacements in the files of one project.
 */
public class ProjectChangesRaw {

	/**
	 * Used to resolve relative file paths; may be null, and then only absolute paths are found.
	 */
	private final IProject project;
	private final List<SingleFileChangesRaw> filesChanges;

	public ProjectChangesRaw(IProject project, List<SingleFileChangesRaw> filesChanges) {
		this.project = project;
		// The list is kept as given, not copied.
		this.filesChanges = filesChanges;
	}

	public IProject getProject() {
		return project;
	}

	public List<SingleFileChangesRaw> getFilesChanges() {
		return filesChanges;
	}
}
