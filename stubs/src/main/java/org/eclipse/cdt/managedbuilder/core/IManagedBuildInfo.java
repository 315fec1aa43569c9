package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for Eclipse CDT's IManagedBuildInfo (org.eclipse.cdt.managedbuilder.core, not on Maven
 * Central).
 */
public interface IManagedBuildInfo {

	IManagedProject getManagedProject();
}
