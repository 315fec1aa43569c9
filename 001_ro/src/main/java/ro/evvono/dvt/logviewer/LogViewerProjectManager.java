/*
 * Holds one shared lookup from file path strings to Eclipse projects, which callers register,
 * query and clear by path.
 */
package ro.evvono.dvt.logviewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public enum LogViewerProjectManager {
	INSTANCE;
	private final Map<String, IProject> projects = new HashMap<String, IProject>();
	
	protected void registerProject(String filePath, IProject project) {
		if(filePath == null || project == null) {
			return;
		}
		
		// A repeated path replaces the earlier project, and lookups of unregistered paths return
		// null.
		projects.put(filePath, project);
	}
	
	public IProject getProject(String filePath) {
		if(filePath == null) {
			return null;
		}
		
		return projects.get(filePath);
	}
	
	public void clearProject(String filePath) {
		if(filePath == null) {
			return;
		}
		
		projects.remove(filePath);
	}
	
}
