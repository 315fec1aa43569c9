package de.cau.cs.kieler.klay.layered.p2layers;

/**
 * Stand-in for the old KIELER layering strategy (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum LayeringStrategy
{
	NETWORK_SIMPLEX, LONGEST_PATH, INTERACTIVE;
}
