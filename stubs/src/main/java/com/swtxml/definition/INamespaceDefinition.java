package com.swtxml.definition;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): the tags of one XML namespace.
 */
public interface INamespaceDefinition {

	/**
	 * The tag of that name, or null when the namespace has none.
	 */
	ITagDefinition getTag(String name);
}
