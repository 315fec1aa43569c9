/*
 * Keeps one DVTBuildConsole for all callers: the first call creates it with its project, later
 * calls return it whatever project they pass, and all three getters do the same.
 */
package ro.evvono.dvt.builders;

import org.eclipse.core.resources.IProject;

public class DVTBuildConsoleRegistry
{

	private static DVTBuildConsole instance;

	public static DVTBuildConsole getConsole(IProject project)
	{
		if (instance == null)
			instance = new DVTBuildConsole(project);
		return instance;
	}

	public static DVTBuildConsole getRegistry(IProject project)
	{
		return getConsole(project);
	}

	public static DVTBuildConsole forProject(IProject project)
	{
		return getConsole(project);
	}
}
