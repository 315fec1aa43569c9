package de.cau.cs.kieler.klay.layered.properties;

import java.util.EnumSet;

/**
 * Stand-in for the old KIELER content alignment (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum ContentAlignment
{
	V_TOP, V_CENTER, V_BOTTOM, H_LEFT, H_CENTER, H_RIGHT;

	/**
	 * @return the alignment that centers the content both vertically and horizontally
	 */
	public static EnumSet<ContentAlignment> centerCenter()
	{
		return EnumSet.of(V_CENTER, H_CENTER);
	}
}
