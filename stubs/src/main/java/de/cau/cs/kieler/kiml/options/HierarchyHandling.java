package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER hierarchy handling (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum HierarchyHandling
{
	INHERIT, INCLUDE_CHILDREN, SEPARATE_CHILDREN;
}
