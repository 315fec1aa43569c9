package de.cau.cs.kieler.klay.layered.p4nodes;

/**
 * Stand-in for the old KIELER node placement strategy (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum NodePlacementStrategy
{
	SIMPLE, INTERACTIVE, LINEAR_SEGMENTS, BRANDES_KOEPF, NETWORK_SIMPLEX;
}
