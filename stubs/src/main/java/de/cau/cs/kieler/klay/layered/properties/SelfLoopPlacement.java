package de.cau.cs.kieler.klay.layered.properties;

/**
 * Stand-in for the old KIELER spline self-loop placement (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum SelfLoopPlacement
{
	EQUALLY_DISTRIBUTED, NORTH_STACKED, NORTH_SEQUENCE;
}
