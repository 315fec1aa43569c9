package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): line styles.
 */
public enum LineStyle
{
	SOLID, DASH, DOT, DASHDOT, DASHDOTDOT, CUSTOM;
}
