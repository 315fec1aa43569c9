package de.cau.cs.kieler.klay.layered.properties;

/**
 * Stand-in for the old KIELER content alignment (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum ContentAlignment
{
	V_TOP, V_CENTER, V_BOTTOM, H_LEFT, H_CENTER, H_RIGHT;
}
