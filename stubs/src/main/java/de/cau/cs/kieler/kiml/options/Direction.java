package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER layout direction (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum Direction
{
	UNDEFINED, RIGHT, LEFT, DOWN, UP;
}
