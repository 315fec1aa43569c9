package ro.evvono.dvt.buildconfig;

/**
 * When Verissimo checks run after a build, as given to +dvt_verissimo_lint_on+FULL_BUILD+INCREMENTAL_BUILD.
 */
public enum VerissimoChecksKind {
	FULL_BUILD, INCREMENTAL_BUILD;

	/**
	 * The kind named by the text, ignoring case and surrounding blanks, or null if none matches.
	 */
	public static VerissimoChecksKind from(String name) {
		if (name == null)
			return null;
		String n = name.trim();
		for (VerissimoChecksKind k : values()) {
			// " incremental_build " gives INCREMENTAL_BUILD. An unknown name gives null without
			// logging.
			if (k.name().equalsIgnoreCase(n))
				return k;
		}
		return null;
	}
}
