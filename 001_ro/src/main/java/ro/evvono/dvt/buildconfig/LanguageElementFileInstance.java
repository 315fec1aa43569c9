package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.LanguageKind;

/**
 * The lines of a file that a dvt_init gives to one language, shown under the file in the
 * compile order tree.
 */
public class LanguageElementFileInstance {

	/**
	 * The language and the line range are fixed at construction.
	 */
	private final LanguageKind language;
	private final int fromLine;
	private final int toLine;

	/**
	 * Lines are kept as given; nothing here checks that fromLine does not exceed toLine.
	 */
	public LanguageElementFileInstance(LanguageKind language, int fromLine, int toLine) {
		this.language = language;
		this.fromLine = fromLine;
		this.toLine = toLine;
	}

	public LanguageKind getLanguage() {
		return language;
	}

	public int getFromLine() {
		return fromLine;
	}

	public int getToLine() {
		return toLine;
	}
}
