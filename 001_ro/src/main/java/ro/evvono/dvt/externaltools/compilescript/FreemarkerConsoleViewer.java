package ro.evvono.dvt.externaltools.compilescript;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Console of the template (Freemarker) generation: its messages go to the program's output, named
 * by the project they come from when one is given.
 */
public enum FreemarkerConsoleViewer
{
	INSTANCE;

	public void print(String message, IProject project)
	{
		// With a project the message is logged as, for example, "[proj] done". Without one it is
		// logged as is.
		DVTLogger.INSTANCE.logToOutput(project == null ? message : "[" + project.getName() + "] " + message);
	}
}
