/*
 * Receives the project, tag and new value of a changed build config setting.
 */
package ro.evvono.dvt.buildconfig;

import org.eclipse.core.resources.IProject;

public interface IBuildConfigChangeListener {

	public void onConfigChanged(IProject project, String configTag, String value);
	
}
