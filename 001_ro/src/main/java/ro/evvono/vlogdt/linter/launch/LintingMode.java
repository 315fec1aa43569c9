package ro.evvono.vlogdt.linter.launch;

/**
 * Enum representing the Linting modes. Each mode is represented by a String
 * name and String description.
 * 
 */
public enum LintingMode {
	/**
	 * The first string is the display name and is what from() matches against. Renaming it breaks
	 * lookups of stored names.
	 */
	LINT_PROJECT("Lint the project", "Perform a full linting of the specified project."),
	LINT_FILE("Lint the current file", "Perform linting only on the selected file."),
	ALWAYS_ASK("Always ask", "For each linter invocation, specify if you want to lint the project or just a file."),
	DETECT_FROM_SELECTION("Detect from selection", "Determine if the linting is performed on the project or just " +
			"for a file by the current selection.");
	
	private final String fName;
	private final String fDescription;
	
	private LintingMode(String aName, String aDescription) {
		this.fName = aName;
		this.fDescription = aDescription;
	}

	public String getName() {
		return fName;
	}

	public String getDescription() {
		return fDescription;
	}
	
	/**
	 * Get all linting modes.
	 * @return an array containing all linting modes
	 */
	public static LintingMode[] getAllModes() {
		// Same constants and order as values(), but a fresh array each call, so callers may modify
		// it.
		return new LintingMode[] { LINT_PROJECT, LINT_FILE, ALWAYS_ASK, DETECT_FROM_SELECTION };
	}

	/**
	 * Return a linting mode corresponding to a String name
	 * @param aName the name
	 * @return the corresponding LintingMode or null if no mode matches
	 */
	public static LintingMode from(String aName) {
		if (aName == null) {
			return null;
		}
		
		for (LintingMode mode : getAllModes()) {
			// Only the argument is trimmed, and matching is case-sensitive. For example, " Lint
			// the project " gives LINT_PROJECT, while "lint the project" gives null.
			if (mode.getName().equals(aName.trim())) {
				return mode;
			}
		}
		
		return null;
	}
}
