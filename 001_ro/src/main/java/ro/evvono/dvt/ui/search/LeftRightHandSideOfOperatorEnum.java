package ro.evvono.dvt.ui.search;

/**
 * The side of an operator on which a search hit stands.
 */
public enum LeftRightHandSideOfOperatorEnum
{
	LEFT_HAND_MATCH, RIGHT_HAND_MATCH, NEUTRAL_MATCH
}
