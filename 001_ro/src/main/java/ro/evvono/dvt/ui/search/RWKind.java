package ro.evvono.dvt.ui.search;

/**
 * How a search hit accesses the element it refers to.
 */
public enum RWKind
{
	/**
	 * NONE marks a hit that neither reads nor writes the element.
	 */
	NONE, READ, WRITE, READ_WRITE, GETTER, SETTER
}
