package org.eclipse.cdt.core.model;

/**
 * Stand-in for Eclipse CDT's ILanguage (org.eclipse.cdt.core, not on Maven Central): C or C++.
 */
public interface ILanguage {

	String getId();

	String getName();
}
