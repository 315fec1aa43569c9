package com.swtxml.definition;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): a tag that a namespace defines.
 */
public interface ITagDefinition {

	String getName();
}
