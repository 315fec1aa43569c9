package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for Eclipse CDT's managed build IConfiguration (org.eclipse.cdt.managedbuilder.core, not
 * on Maven Central): the build settings of a configuration.
 */
public interface IConfiguration {

	String getArtifactName();

	void setArtifactName(String name);

	String getBuildCommand();

	void setBuildCommand(String command);

	String getBuildArguments();

	void setBuildArguments(String arguments);

	String getCleanCommand();

	void setCleanCommand(String command);

	/**
	 * @return the builder of the configuration, whose settings can be changed
	 */
	IBuilder getEditableBuilder();
}
