/*
 * Holds a constructor taking single-language projects keyed by name plus a project, and a run
 * method that may throw CoreException; both bodies are empty.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class AutolinkWithoutLinksRestorer
{
	public AutolinkWithoutLinksRestorer(Map<String, IRfSingleLangProject> projectsByName, IProject project) {}
	public void run() throws CoreException {}
}
