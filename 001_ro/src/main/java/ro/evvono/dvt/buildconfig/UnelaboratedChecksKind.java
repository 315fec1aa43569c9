package ro.evvono.dvt.buildconfig;

/**
 * Verissimo unelaborated (compilation) checks kinds
 */
public enum UnelaboratedChecksKind {
	/**
	 * No checks.
	 */
	NONE,
	GENERATE_BLOCKS,
	DISCRETE,
	FULL;
}
