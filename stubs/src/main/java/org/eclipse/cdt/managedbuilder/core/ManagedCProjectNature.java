package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for Eclipse CDT's ManagedCProjectNature (org.eclipse.cdt.managedbuilder.core, not on
 * Maven Central): the id of the managed build nature.
 */
public class ManagedCProjectNature {

	public static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature";
}
