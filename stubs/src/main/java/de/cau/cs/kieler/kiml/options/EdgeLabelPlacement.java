package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER edge label placement (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum EdgeLabelPlacement
{
	CENTER, HEAD, TAIL, UNDEFINED;
}
