/*
 * Severity levels, each holding pipe-separated accepted spellings whose first entry, upper-cased,
 * gives the display name.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum Severity {

	INFO("Info"), NOTE("Note|N"), LINT("Lint"), QUESTION("Q"), WARNING("Warning|W"), ERROR("Error|E"), FATAL("Fatal|F");

	private String name;

	private Severity(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	String[] possibleValues() {
		return name.split("\\|");
	}

	/** Returns the upper-case display name of the severity. */
	public String toDisplayString() {
		// Its only spelling is "Q", which would otherwise display as "Q".
		if (this == QUESTION) {
			return "QUESTION";
		}
		return possibleValues()[0].toUpperCase();
	}
}
