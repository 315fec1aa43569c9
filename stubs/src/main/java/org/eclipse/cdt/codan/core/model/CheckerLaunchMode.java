package org.eclipse.cdt.codan.core.model;

/**
 * Stand-in for Eclipse CDT Codan's CheckerLaunchMode (org.eclipse.cdt.codan.core, not on Maven
 * Central): when a code analysis runs.
 */
public enum CheckerLaunchMode {
	RUN_ON_FULL_BUILD, RUN_ON_INC_BUILD
}
