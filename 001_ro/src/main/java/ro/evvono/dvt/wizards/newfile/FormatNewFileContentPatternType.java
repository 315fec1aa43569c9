package ro.evvono.dvt.wizards.newfile;

/**
 * Types describing what is the contents of the new file content pattern.<br>
 * We are using this types in order to determine what to put in the file when creating it.
 */
public enum FormatNewFileContentPatternType {
    // Possible enum values. ********************************************************************************************
    /** The file is empty. */
    NO_PATTERN,
    /** Put the filename in the contents of the newly created file. */
    FILE_NAME("FILE_NAME");

    // Argument for the enum. ********************************************************************************************
    /** Used for the patterns we have each filled with what kind of string they represent. */
    private String pattern;

    /**
     * Create an enum without setting its pattern.
     */
    FormatNewFileContentPatternType() {
        // NO_PATTERN goes through this constructor, so getPattern returns null for it and callers
        // must handle null rather than an empty string.
        this.pattern = null;
    }

    /**
     * Create a new enum type with the specified pattern which describes the constant we replace with the file name.
     *
     * @param pattern
     *            pattern which we replace with the new file name.
     */
    FormatNewFileContentPatternType(final String pattern) {
        // For FILE_NAME the pattern is the literal "FILE_NAME", which is the same text as the
        // constant's own name.
        this.pattern = pattern;
    }

    /**
     * @return the pattern set for this enum.
     */
    public String getPattern() {
        return this.pattern;
    }
}
