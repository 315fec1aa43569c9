package ro.evvono.dvt.builders;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.MessageConsole;

/**
 * A message console that belongs to a project.
 */
public class DVTMessageConsole extends MessageConsole {

	private final IProject project;

	public DVTMessageConsole(IProject project, String name) {
		super(name, null);
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
}
