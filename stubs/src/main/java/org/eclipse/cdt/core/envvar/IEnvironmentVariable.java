package org.eclipse.cdt.core.envvar;

/**
 * Stand-in for Eclipse CDT's IEnvironmentVariable (org.eclipse.cdt.core, not on Maven Central).
 */
public interface IEnvironmentVariable {

	String getName();

	String getValue();
}
