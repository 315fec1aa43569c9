package ro.evvono.vlogdt.ui.refactor.scripts;

/**
 * Where an annotate item puts its comment: at the declaration, at the usages, or at both.
 */
public enum ApplyTo {
	/**
	 * BOTH is the default, and it is written as no attribute at all.
	 */
	DECLARATIONS, USAGES, BOTH
}
