package de.cau.cs.kieler.klay.layered.properties;

/**
 * Stand-in for the old KIELER greedy switch type (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum GreedySwitchType
{
	ONE_SIDED, TWO_SIDED, TWO_SIDED_BEST_OF_UP_OR_DOWN, OFF;
}
