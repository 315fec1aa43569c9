package de.cau.cs.kieler.klay.layered.properties;

/**
 * Stand-in for the old KIELER wide nodes strategy (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum WideNodesStrategy
{
	OFF, AGGRESSIVE, CAREFUL;
}
