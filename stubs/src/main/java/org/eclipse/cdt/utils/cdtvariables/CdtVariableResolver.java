package org.eclipse.cdt.utils.cdtvariables;

/**
 * Stand-in for Eclipse CDT's CdtVariableResolver (org.eclipse.cdt.core, not on Maven Central).
 */
public class CdtVariableResolver {

	/**
	 * @return the reference to a build variable, e.g. "${ProjName}"
	 */
	public static String createVariableReference(String name) {
		return "${" + name + "}";
	}
}
