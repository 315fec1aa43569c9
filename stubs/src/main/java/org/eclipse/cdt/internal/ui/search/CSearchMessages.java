package org.eclipse.cdt.internal.ui.search;

/**
 * Stand-in for Eclipse CDT's CSearchMessages (org.eclipse.cdt.ui, not on Maven Central): texts of
 * the C/C++ search.
 */
public class CSearchMessages {

	public static String ProjectScope = "project";
}
