package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's managed build IBuilder (org.eclipse.cdt.managedbuilder.core, not on
 * Maven Central): the command that builds a configuration and when it runs.
 */
public interface IBuilder {

	String getCommand();

	void setCommand(String command);

	boolean isManagedBuildOn();

	void setManagedBuildOn(boolean on) throws CoreException;

	void setAutoBuildEnable(boolean enabled) throws CoreException;

	void setCleanBuildEnable(boolean enabled) throws CoreException;

	void setFullBuildEnable(boolean enabled) throws CoreException;

	void setIncrementalBuildEnable(boolean enabled) throws CoreException;
}
