package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER node label placement (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum NodeLabelPlacement
{
	INSIDE, OUTSIDE, H_LEFT, H_CENTER, H_RIGHT, V_TOP, V_CENTER, V_BOTTOM, H_PRIORITY;

	public static java.util.EnumSet<NodeLabelPlacement> insideCenter()
	{
		return java.util.EnumSet.of(INSIDE, V_CENTER, H_CENTER);
	}

	public static java.util.EnumSet<NodeLabelPlacement> insideTopCenter()
	{
		return java.util.EnumSet.of(INSIDE, V_TOP, H_CENTER);
	}

	public static java.util.EnumSet<NodeLabelPlacement> insideTopLeft()
	{
		return java.util.EnumSet.of(INSIDE, V_TOP, H_LEFT);
	}

	public static java.util.EnumSet<NodeLabelPlacement> outsideBottomCenter()
	{
		return java.util.EnumSet.of(OUTSIDE, V_BOTTOM, H_CENTER);
	}

	public static java.util.EnumSet<NodeLabelPlacement> outsideTopCenter()
	{
		return java.util.EnumSet.of(OUTSIDE, V_TOP, H_CENTER);
	}
}
