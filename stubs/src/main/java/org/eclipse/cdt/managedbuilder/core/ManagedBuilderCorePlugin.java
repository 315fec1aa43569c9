package org.eclipse.cdt.managedbuilder.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for Eclipse CDT's ManagedBuilderCorePlugin (org.eclipse.cdt.managedbuilder.core, not on
 * Maven Central): logs the errors of the managed build.
 */
public class ManagedBuilderCorePlugin {

	private static final Logger LOG = Logger.getLogger("org.eclipse.cdt.managedbuilder.core");

	public static void log(Throwable error) {
		// Java logging, not Eclipse's error log.
		LOG.log(Level.SEVERE, error.getMessage(), error);
	}
}
