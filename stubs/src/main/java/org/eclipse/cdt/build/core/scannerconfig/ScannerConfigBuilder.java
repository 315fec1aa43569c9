package org.eclipse.cdt.build.core.scannerconfig;

/**
 * Stand-in for Eclipse CDT's ScannerConfigBuilder (org.eclipse.cdt.managedbuilder.core, not on
 * Maven Central): the id of the old scanner discovery builder.
 */
public class ScannerConfigBuilder {

	public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.ScannerConfigBuilder";
}
