package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;

/**
 * Stand-in for Eclipse CDT's ManagedBuildManager (org.eclipse.cdt.managedbuilder.core, not on Maven
 * Central): keeps the managed build settings of the configurations, by project and configuration
 * id.
 */
public class ManagedBuildManager {

	private static final AtomicInteger fIds = new AtomicInteger();
	/**
	 * Kept in memory only, for the life of the JVM; CDT stores these settings in the project's
	 * .cproject file.
	 */
	private static final Map<String, ManagedProject> fProjects = new HashMap<>();

	/**
	 * @return a new id made from the base one, e.g. "0.1"; the name is kept after it when given
	 */
	public static String calculateChildId(String id, String name) {
		return id + "." + fIds.incrementAndGet() + (name == null ? "" : "." + name);
	}

	/**
	 * @return the build settings of the configuration, made on first use
	 */
	public static synchronized IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		IProject project = description.getProjectDescription() == null ? null : description.getProjectDescription().getProject();
		String projectName = project == null ? "" : project.getName();
		// Settings are made for any configuration on first use, unlike CDT, which gives null for
		// one the managed build did not make.
		return fProjects.computeIfAbsent(projectName, p -> new ManagedProject()).getConfiguration(description.getId());
	}

	/**
	 * @return the build settings of the project, or null when none of its configurations has any
	 */
	public static synchronized IManagedBuildInfo getBuildInfo(IProject project) {
		ManagedProject managedProject = fProjects.get(project.getName());
		return managedProject == null ? null : () -> managedProject;
	}

	private static final class ManagedProject implements IManagedProject {
		private final Map<String, Configuration> fConfigurations = new HashMap<>();

		Configuration getConfiguration(String id) {
			return fConfigurations.computeIfAbsent(id, i -> new Configuration());
		}

		@Override
		public IConfiguration[] getConfigurations() {
			List<IConfiguration> result = new ArrayList<>(fConfigurations.values());
			return result.toArray(new IConfiguration[result.size()]);
		}
	}

	/**
	 * The build settings of one configuration; "make" builds until told otherwise.
	 */
	static final class Configuration implements IConfiguration, IBuilder {
		private String fArtifactName;
		private String fBuildCommand = "make";
		private String fBuildArguments = "";
		private String fCleanCommand = "rm -rf";
		private String fBuilderCommand = "make";
		private boolean fManagedBuildOn = true;
		private boolean fAutoBuild = true;
		private boolean fCleanBuild = true;
		private boolean fFullBuild = true;
		private boolean fIncrementalBuild = true;

		@Override
		public String getArtifactName() {
			return fArtifactName;
		}

		@Override
		public void setArtifactName(String name) {
			fArtifactName = name;
		}

		@Override
		public String getBuildCommand() {
			return fBuildCommand;
		}

		@Override
		public void setBuildCommand(String command) {
			fBuildCommand = command;
		}

		@Override
		public String getBuildArguments() {
			return fBuildArguments;
		}

		@Override
		public void setBuildArguments(String arguments) {
			fBuildArguments = arguments;
		}

		@Override
		public String getCleanCommand() {
			return fCleanCommand;
		}

		@Override
		public void setCleanCommand(String command) {
			fCleanCommand = command;
		}

		@Override
		public IBuilder getEditableBuilder() {
			return this;
		}

		@Override
		public String getCommand() {
			return fBuilderCommand;
		}

		@Override
		public void setCommand(String command) {
			fBuilderCommand = command;
		}

		@Override
		public boolean isManagedBuildOn() {
			return fManagedBuildOn;
		}

		@Override
		public void setManagedBuildOn(boolean on) {
			fManagedBuildOn = on;
		}

		@Override
		public void setAutoBuildEnable(boolean enabled) {
			fAutoBuild = enabled;
		}

		@Override
		public void setCleanBuildEnable(boolean enabled) {
			fCleanBuild = enabled;
		}

		@Override
		public void setFullBuildEnable(boolean enabled) {
			fFullBuild = enabled;
		}

		@Override
		public void setIncrementalBuildEnable(boolean enabled) {
			fIncrementalBuild = enabled;
		}

	}
}
