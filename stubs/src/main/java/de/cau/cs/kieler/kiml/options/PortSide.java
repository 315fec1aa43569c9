package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER port side (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum PortSide
{
	UNDEFINED, NORTH, EAST, SOUTH, WEST;

	/**
	 * The side facing this one; UNDEFINED stays UNDEFINED.
	 */
	public PortSide opposed()
	{
		switch (this)
		{
		case NORTH:
			return SOUTH;
		case EAST:
			return WEST;
		case SOUTH:
			return NORTH;
		case WEST:
			return EAST;
		default:
			return UNDEFINED;
		}
	}
}
