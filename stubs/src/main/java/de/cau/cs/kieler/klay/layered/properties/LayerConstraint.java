package de.cau.cs.kieler.klay.layered.properties;

/**
 * Stand-in for the old KIELER layer constraint (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum LayerConstraint
{
	NONE, FIRST, FIRST_SEPARATE, LAST, LAST_SEPARATE;
}
