package de.cau.cs.kieler.klay.layered.p3order;

/**
 * Stand-in for the old KIELER crossing minimization strategy (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum CrossingMinimizationStrategy
{
	LAYER_SWEEP, INTERACTIVE;
}
