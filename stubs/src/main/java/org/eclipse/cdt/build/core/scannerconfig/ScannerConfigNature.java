package org.eclipse.cdt.build.core.scannerconfig;

/**
 * Stand-in for Eclipse CDT's ScannerConfigNature (org.eclipse.cdt.managedbuilder.core, not on Maven
 * Central): the id of the old scanner discovery nature.
 */
public class ScannerConfigNature {

	public static final String NATURE_ID = "org.eclipse.cdt.managedbuilder.core.ScannerConfigNature";
}
