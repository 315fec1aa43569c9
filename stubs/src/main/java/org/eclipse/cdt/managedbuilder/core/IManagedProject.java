package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for Eclipse CDT's IManagedProject (org.eclipse.cdt.managedbuilder.core, not on Maven
 * Central): the managed build settings of a project, its configurations.
 */
public interface IManagedProject {

	IConfiguration[] getConfigurations();
}
