package ro.evvono.dvt.externaltools;

/**
 * A named regular expression applied to a tool's console output.
 */
public class ExternalToolsPattern {

	private final String name;

	/**
	 * Neither value is checked here; null and invalid expressions are accepted.
	 */
	private final String regex;

	public ExternalToolsPattern(String name, String regex) {
		this.name = name;
		this.regex = regex;
	}

	public String getName() {
		return name;
	}

	public String getRegex() {
		return regex;
	}
}
