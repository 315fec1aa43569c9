package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER size constraint (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum SizeConstraint
{
	PORTS, PORT_LABELS, NODE_LABELS, MINIMUM_SIZE;
}
