package ro.evvono.dvt.ui.search;

/**
 * The side of an operator on which a search hit stands.
 */
public enum LeftRightHandSideOfOperatorEnum
{
	/**
	 * Only NEUTRAL_MATCH reports isNeutralMatch as true.
	 */
	LEFT_HAND_MATCH, RIGHT_HAND_MATCH, NEUTRAL_MATCH;

	/**
	 * @return true for a hit that stands on neither side, which matches a hit on any side
	 */
	public boolean isNeutralMatch()
	{
		return this == NEUTRAL_MATCH;
	}
}
