package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER port constraints (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum PortConstraints
{
	UNDEFINED, FREE, FIXED_SIDE, FIXED_ORDER, FIXED_RATIO, FIXED_POS;
}
