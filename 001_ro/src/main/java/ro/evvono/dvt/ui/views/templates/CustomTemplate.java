package ro.evvono.dvt.ui.views.templates;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.templates.Template;

/**
 * A code template written by the user, stored in a project (or globally when it has no project).
 */
public class CustomTemplate extends Template {

	/**
	 * Null marks a global template, which lives in its language's global store.
	 */
	private final IProject project;

	public CustomTemplate(Template template, IProject project) {
		// Takes over the name, description, context type and pattern of the given template.
		super(template);
		this.project = project;
	}

	/**
	 * @return the project that stores the template, null for a global template
	 */
	public IProject getProject() {
		return project;
	}
}
