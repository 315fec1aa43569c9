package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's managed build PropertyManager (org.eclipse.cdt.managedbuilder.core, not
 * on Maven Central): clears the build settings stored for a project.
 */
public class PropertyManager {

	private static final PropertyManager INSTANCE = new PropertyManager();

	public static PropertyManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Puts every configuration of the project back to the settings of a new one.
	 */
	public void clearProperties(IManagedProject project) {
		if (project == null) {
			return;
		}
		for (IConfiguration configuration : project.getConfigurations()) {
			configuration.setArtifactName(null);
			configuration.setBuildCommand("make");
			configuration.setBuildArguments("");
			configuration.setCleanCommand("rm -rf");
			IBuilder builder = configuration.getEditableBuilder();
			builder.setCommand("make");
			try {
				builder.setManagedBuildOn(true);
				builder.setAutoBuildEnable(true);
				builder.setCleanBuildEnable(true);
				builder.setFullBuildEnable(true);
				builder.setIncrementalBuildEnable(true);
			} catch (CoreException e) {
				// the builder keeps its settings
			}
		}
	}
}
