package ro.evvono.dvt.ui.search;

/**
 * How a search hit was found: a plain reference, a reference through a dot-star (wildcard) import,
 * or an implicit reference.
 */
public enum HitType
{
	/**
	 * REGULAR is a direct reference; the others are indirect ways a hit is found.
	 */
	REGULAR, DOTSTAR, IMPLICIT
}
