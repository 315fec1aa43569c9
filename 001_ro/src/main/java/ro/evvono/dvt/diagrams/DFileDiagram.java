package ro.evvono.dvt.diagrams;

import java.io.File;
import java.util.Objects;

import org.eclipse.core.resources.IProject;

/**
 * A diagram whose description is kept in a file of a project.
 */
public abstract class DFileDiagram implements DDiagram {

	private final IProject project;
	private final String name;
	private final String label;
	private final File file;

	protected DFileDiagram(IProject project, String name, String label, File file) {
		this.project = project;
		this.name = name;
		this.label = label;
		this.file = file;
	}

	public IProject getProject() {
		return project;
	}

	@Override
	public IProject getProject2() {
		return project;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * Two file diagrams are equal when they show the same file of the same project.
	 */
	@Override
	public int hashCode() {
		// Name and label are left out so that the hash agrees with equals.
		return Objects.hash(project, file);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact class must match, so diagrams of different subclasses showing the same file
		// are never equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DFileDiagram other = (DFileDiagram) obj;
		return Objects.equals(project, other.project) && Objects.equals(file, other.file);
	}
}
